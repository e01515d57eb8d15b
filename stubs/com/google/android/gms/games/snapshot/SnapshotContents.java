// Stands in for Play Games' SnapshotContents: the bytes of a cloud save.
package com.google.android.gms.games.snapshot;

import java.io.IOException;

public interface SnapshotContents {
	boolean writeBytes(byte[] content);
	byte[] readFully() throws IOException;
}
