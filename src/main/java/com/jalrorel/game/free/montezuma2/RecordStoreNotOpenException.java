/*
 * Subclass of RecordStoreException that adds no state; it is built with or without a message
 * string.
 */
package com.jalrorel.game.free.montezuma2;

public class RecordStoreNotOpenException extends RecordStoreException {

	public RecordStoreNotOpenException(String paramString) {
		super(paramString);
	}
	public RecordStoreNotOpenException() {

	}
}
