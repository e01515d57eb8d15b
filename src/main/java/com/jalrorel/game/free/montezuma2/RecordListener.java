package com.jalrorel.game.free.montezuma2;

/**
 * Told by RecordStore about every added, changed or deleted record.
 */
public interface RecordListener {
	public void recordAdded(RecordStore recordStore, int recordId);

	public void recordChanged(RecordStore recordStore, int recordId);

	public void recordDeleted(RecordStore recordStore, int recordId);
}
