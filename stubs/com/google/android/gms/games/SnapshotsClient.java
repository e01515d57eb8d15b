// Stands in for Play Games' SnapshotsClient (cloud saves): every call fails, as nobody is signed in.
package com.google.android.gms.games;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class SnapshotsClient {
	// An opened snapshot, or two versions of it that disagree.
	public abstract static class DataOrConflict<T> {
		public abstract boolean isConflict();
		public abstract T getData();
		public abstract SnapshotConflict getConflict();
	}

	public abstract static class SnapshotConflict {
		public abstract Snapshot getSnapshot();
		public abstract Snapshot getConflictingSnapshot();
	}

	public Task<DataOrConflict<Snapshot>> open(String fileName, boolean createIfNotFound) {
		return Tasks.forException(new ApiException(4)); // 4 = SIGN_IN_REQUIRED
	}

	public Task<DataOrConflict<Snapshot>> open(SnapshotMetadata metadata) {
		return Tasks.forException(new ApiException(4));
	}

	public Task<SnapshotMetadata> commitAndClose(Snapshot snapshot, SnapshotMetadataChange change) {
		return Tasks.forException(new ApiException(4));
	}

	public Task<Void> discardAndClose(Snapshot snapshot) {
		return Tasks.forException(new ApiException(4));
	}
}
