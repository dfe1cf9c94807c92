// Stand-in for a Drive entry's metadata; the in-memory Drive holds folders and trashes nothing.
package com.google.android.gms.drive;

public class Metadata {
	private final DriveFolder folder;

	Metadata(DriveFolder folder) {
		this.folder = folder;
	}

	public String c() {
		return folder.title;
	}

	/** Whether it is a folder. */
	public boolean d() {
		return true;
	}

	/** Whether it is trashed. */
	public boolean e() {
		return false;
	}

	public DriveId a() {
		return folder.a();
	}
}
