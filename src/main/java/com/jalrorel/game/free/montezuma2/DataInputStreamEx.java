/*
 * Reads strings and string arrays written as an int prefix followed by data, where a negative
 * prefix stands for null.
 */
package com.jalrorel.game.free.montezuma2;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * DataInputStream that reads the null-capable strings and string arrays of DataOutputStreamEx.
 */
public class DataInputStreamEx extends DataInputStream {

	public DataInputStreamEx(InputStream in) {
		super(in);
	}

	public String readXUTF() throws IOException {
		int n = readInt();
		if (n < 0)
			return null;
		byte[] b = new byte[n];
		// readFully blocks until all n bytes arrive, and throws EOFException if the stream ends
		// first.
		readFully(b);
		return new String(b, "UTF-8");
	}

	public String[] readXUTFs() throws IOException {
		int n = readInt();
		// Any negative count, not just -1, gives null.
		if (n < 0)
			return null;
		String[] a = new String[n];
		for (int i = 0; i < n; i++)
			a[i] = readXUTF();
		return a;
	}
}
