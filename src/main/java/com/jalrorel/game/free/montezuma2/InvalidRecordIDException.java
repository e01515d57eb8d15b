/*
 * Signals a record-store failure caused by an invalid record ID, with optional message.
 */
package com.jalrorel.game.free.montezuma2;

public class InvalidRecordIDException extends RecordStoreException {

    public InvalidRecordIDException(String data) {
        super(data);
    }

    public InvalidRecordIDException() {
    }

}
