// Stand-in for Google Drive's DriveId; its string form is the folder's id.
package com.google.android.gms.drive;

public class DriveId {
	private final String resourceId;

	DriveId(String resourceId) {
		this.resourceId = resourceId;
	}

	public String b() {
		return resourceId;
	}

	public static DriveId a(String encoded) {
		return new DriveId(encoded);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof DriveId && ((DriveId) o).resourceId.equals(resourceId);
	}
}
