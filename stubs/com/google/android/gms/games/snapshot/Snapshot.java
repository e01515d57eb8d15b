// Stands in for Play Games' Snapshot: one cloud save, its metadata and its contents.
package com.google.android.gms.games.snapshot;

public interface Snapshot {
	SnapshotMetadata getMetadata();
	SnapshotContents getSnapshotContents();
}
