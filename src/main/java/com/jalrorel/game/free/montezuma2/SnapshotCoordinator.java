package com.jalrorel.game.free.montezuma2;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps track of which cloud-save snapshots are open, so that a snapshot is opened again only
 * after it has been closed (committed or discarded). The work itself is done by the
 * SnapshotsClient it is handed.
 */
public class SnapshotCoordinator {
	private static final SnapshotCoordinator instance = new SnapshotCoordinator();

	// Names of the open snapshots, each with the tasks waiting for it to close.
	private final Map<String, List<TaskCompletionSource<Result>>> opened = new HashMap<>();

	public static SnapshotCoordinator getInstance() {
		return instance;
	}

	// Completes once the named snapshot is closed, at once if it is not open. The result is null.
	public synchronized Task<Result> waitForClosed(String name) {
		List<TaskCompletionSource<Result>> waiting = opened.get(name);
		if (waiting == null)
			return Tasks.forResult(null);
		TaskCompletionSource<Result> done = new TaskCompletionSource<>();
		waiting.add(done);
		return done.getTask();
	}

	// Marks the name open; false if it already is.
	private synchronized boolean setOpen(String name) {
		if (opened.containsKey(name))
			return false;
		opened.put(name, new ArrayList<TaskCompletionSource<Result>>());
		return true;
	}

	public synchronized void setClosed(String name) {
		List<TaskCompletionSource<Result>> waiting = opened.remove(name);
		if (waiting != null)
			for (TaskCompletionSource<Result> done : waiting)
				done.setResult(null);
	}

	// A snapshot that fails to open is not open.
	public Task<SnapshotsClient.DataOrConflict<Snapshot>> open(SnapshotsClient client, final String name, boolean createIfNotFound) {
		if (!setOpen(name))
			return Tasks.forException(new IllegalStateException(name + " is already open"));
		return client.open(name, createIfNotFound).addOnFailureListener(e -> setClosed(name));
	}

	public Task<SnapshotsClient.DataOrConflict<Snapshot>> open(SnapshotsClient client, SnapshotMetadata metadata) {
		final String name = metadata.getUniqueName();
		if (!setOpen(name))
			return Tasks.forException(new IllegalStateException(name + " is already open"));
		return client.open(metadata).addOnFailureListener(e -> setClosed(name));
	}

	// The snapshot counts as closed once the commit is over, whether it worked or not.
	public Task<SnapshotMetadata> commitAndClose(SnapshotsClient client, Snapshot snapshot, SnapshotMetadataChange change) {
		final String name = snapshot.getMetadata().getUniqueName();
		return client.commitAndClose(snapshot, change).addOnCompleteListener(t -> setClosed(name));
	}

	// closeAll also closes every other open snapshot: the one opened when the caller has no
	// snapshot to hand back (snapshot null, e.g. it could not be read), which is then not discarded.
	public Task<Void> discardAndClose(SnapshotsClient client, Snapshot snapshot, final boolean closeAll) {
		final String name = snapshot != null ? snapshot.getMetadata().getUniqueName() : null;
		Task<Void> task = snapshot != null ? client.discardAndClose(snapshot) : Tasks.<Void>forResult(null);
		return task.addOnCompleteListener(t -> {
			if (closeAll)
				closeAll();
			else if (name != null)
				setClosed(name);
		});
	}

	private synchronized void closeAll() {
		for (String name : new ArrayList<>(opened.keySet()))
			setClosed(name);
	}
}
