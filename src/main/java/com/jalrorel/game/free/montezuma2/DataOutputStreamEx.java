package com.jalrorel.game.free.montezuma2;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * DataOutputStream that can also write null strings and string arrays (read back by
 * DataInputStreamEx). A string is an int byte count (-1 for null) and its UTF-8 bytes; an array is
 * an int count (-1 for null) and its strings.
 */
public class DataOutputStreamEx extends DataOutputStream {

	public DataOutputStreamEx(OutputStream out) {
		super(out);
	}

	public void writeXUTF(String s) throws IOException {
		if (s == null) {
			writeInt(-1);
			return;
		}
		byte[] b = s.getBytes("UTF-8");
		writeInt(b.length);
		write(b);
	}

	public void writeXUTFs(String[] a) throws IOException {
		if (a == null) {
			writeInt(-1);
			return;
		}
		writeInt(a.length);
		for (int i = 0; i < a.length; i++)
			writeXUTF(a[i]);
	}
}
