// Stands in for Play Games' SnapshotMetadataChange: what a commit changes in a cloud save's metadata.
package com.google.android.gms.games.snapshot;

public final class SnapshotMetadataChange {
	private SnapshotMetadataChange() {
	}

	public static final class Builder {
		public Builder setDescription(String description) {
			return this;
		}

		public SnapshotMetadataChange build() {
			return new SnapshotMetadataChange();
		}
	}
}
