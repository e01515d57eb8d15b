/*
 * Checked exception that RecordStore throws when a file operation or store lookup fails.
 */
package com.jalrorel.game.free.montezuma2;

public class RecordStoreException extends Exception {
    public RecordStoreException(String strMsg) {
        super(strMsg);
    }
	
    public RecordStoreException() {
    }
}
