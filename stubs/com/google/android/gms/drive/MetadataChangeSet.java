// Stand-in for Google Drive's MetadataChangeSet: the new entry's title.
package com.google.android.gms.drive;

public class MetadataChangeSet {
	final String title;

	private MetadataChangeSet(String title) {
		this.title = title;
	}

	public static class Builder {
		private String title;

		public Builder b(String title) {
			this.title = title;
			return this;
		}

		public MetadataChangeSet a() {
			return new MetadataChangeSet(title);
		}
	}
}
