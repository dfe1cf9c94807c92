// Stand-in for Google Drive (a server): one in-memory tree of folders for the process.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;

import java.util.List;

public class DriveApi {
	/**
	 * Kept in memory for the process only; nothing reaches Google Drive.
	 */
	private final DriveFolder root = new DriveFolder("My Drive");

	public DriveFolder b(GoogleApiClient client) {
		return root;
	}

	public static class MetadataBufferResult {
		private final List<Metadata> children;

		MetadataBufferResult(List<Metadata> children) {
			this.children = children;
		}

		/** The in-memory listing never fails. */
		public Status b() {
			return new Status(Status.SUCCESS);
		}

		public List<Metadata> c() {
			return children;
		}
	}
}
