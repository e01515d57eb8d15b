// Stands in for Play Games' SnapshotMetadata: a cloud save's name and time.
package com.google.android.gms.games.snapshot;

public interface SnapshotMetadata {
	String getUniqueName();
	long getLastModifiedTimestamp();
}
