// Stand-in for a Google Drive folder, held in memory.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.List;

public class DriveFolder {
	private static int lastId;
	/** Set by a test: the Drive is full and creates no folder. */
	public static boolean full;

	final String title;
	private final DriveId id = new DriveId("folder" + ++lastId);
	private final List<DriveFolder> children = new ArrayList<DriveFolder>();

	DriveFolder(String title) {
		this.title = title;
	}

	/** Lists the children. */
	public PendingResult<DriveApi.MetadataBufferResult> a(GoogleApiClient client) {
		// Only folders appear here, never files, unlike a real Drive listing.
		List<Metadata> list = new ArrayList<Metadata>();
		for (DriveFolder child : children) {
			list.add(new Metadata(child));
		}
		return new PendingResult<DriveApi.MetadataBufferResult>(new DriveApi.MetadataBufferResult(list));
	}

	/** Creates a folder in this one. */
	public PendingResult<DriveFolderResult> a(GoogleApiClient client, MetadataChangeSet changes) {
		DriveFolder folder = null;
		if (!full) {
			folder = new DriveFolder(changes.title);
			children.add(folder);
		}
		return new PendingResult<DriveFolderResult>(new DriveFolderResult(folder));
	}

	public DriveId a() {
		return id;
	}

	public static class DriveFolderResult {
		private final DriveFolder folder;

		DriveFolderResult(DriveFolder folder) {
			this.folder = folder;
		}

		public Status b() {
			return new Status(folder != null ? Status.SUCCESS : Status.ERROR);
		}

		public DriveFolder a() {
			return folder;
		}
	}
}
