/*
 * Writes and reads numbers, strings and arrays in one byte array through a single cursor, pos,
 * which both reads and writes advance. A buffer built with a capacity is filled by write calls and
 * its bytes taken with getData. A buffer built from bytes starts at position 0 for reading.
 * Nothing in the bytes marks a value's type, so values must be read back in the same order and
 * with the same types they were written.
 */
package com.jalrorel.game.free.montezuma2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Byte buffer for saves and data files, big-endian like java.io.DataInput/DataOutput. Strings are
 * in writeUTF form; arrays carry an int length first (-1 = null). Reading past the end gives 0s.
 */
public class DataBuffer
{
	/**
	 * May be longer than size; put swaps it for a larger copy when it is full.
	 */
	private byte[] data;
	/** read/write position */
	private int pos;
	/** bytes written */
	private int size;

	public DataBuffer(int capacity)
	{
		data = new byte[capacity];
	}

	public DataBuffer(byte[] data)
	{
		// The array is kept as it is, not copied, and all of it counts as written.
		this.data = data != null ? data : new byte[0];
		size = this.data.length;
	}

	/**
	 * @return the bytes written so far
	 */
	public byte[] getData()
	{
		// Only the first size bytes are copied, so spare capacity is left out.
		byte[] res = new byte[size];
		System.arraycopy(data, 0, res, 0, size);
		return res;
	}

	private void put(int b)
	{
		if (pos >= data.length)
		{
			// Doubling keeps appends cheap; the floor of 16 matters for an empty array, where
			// doubling 0 would give 0.
			byte[] nd = new byte[Math.max(16, data.length * 2)];
			System.arraycopy(data, 0, nd, 0, data.length);
			data = nd;
		}
		// The cast keeps the low 8 bits, which is why write(int) can pass unmasked shifted values.
		data[pos++] = (byte)b;
		// Reads can leave pos below size, so size is the highest position reached.
		if (pos > size)
			size = pos;
	}

	private int get()
	{
		// The 0xFF mask gives 0..255. Past the end it returns 0 and leaves pos where it is.
		return pos < data.length ? data[pos++] & 0xFF : 0;
	}

	public void write(byte v)
	{
		put(v);
	}

	public void write(short v)
	{
		// High byte first: 0x1234 is stored as 0x12 then 0x34.
		put(v >> 8);
		put(v);
	}

	public void write(int v)
	{
		// For example, 258 (0x00000102) is stored as 00 00 01 02.
		put(v >> 24);
		put(v >> 16);
		put(v >> 8);
		put(v);
	}

	public void write(boolean v)
	{
		put(v ? 1 : 0);
	}

	/**
	 * As DataOutputStream.writeUTF; null is written as "".
	 */
	public void write(String v)
	{
		try
		{
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			// writeUTF adds a 2-byte length before the modified UTF-8 bytes, so "" takes two zero
			// bytes.
			new DataOutputStream(bos).writeUTF(v != null ? v : "");
			byte[] b = bos.toByteArray();
			for (int i = 0; i < b.length; i++)
				put(b[i]);
		}
		catch (IOException e)
		{
			// longer than 65535 bytes: nothing written
		}
	}

	public void write(byte[] v)
	{
		if (v == null)
		{
			write(-1);
			return;
		}
		write(v.length);
		for (int i = 0; i < v.length; i++)
			put(v[i]);
	}

	public void write(int[] v)
	{
		if (v == null)
		{
			write(-1);
			return;
		}
		write(v.length);
		for (int i = 0; i < v.length; i++)
			write(v[i]);
	}

	public void write(boolean[] v)
	{
		if (v == null)
		{
			write(-1);
			return;
		}
		write(v.length);
		for (int i = 0; i < v.length; i++)
			write(v[i]);
	}

	/**
	 * The first count values as bytes, read back with readArray().
	 */
	public void writeMy(int[] v, int count)
	{
		// put keeps only each value's low byte, and readArray returns signed bytes, so 200 comes
		// back as -56.
		write(count);
		for (int i = 0; i < count; i++)
			put(v[i]);
	}

	/**
	 * @return next byte, unsigned 0..255
	 */
	public int read()
	{
		return get();
	}

	public byte readByte()
	{
		return (byte)get();
	}

	public short readShort()
	{
		// Java evaluates the operands left to right, so the first byte read is the high one.
		return (short)((get() << 8) | get());
	}

	public int readInt()
	{
		return (get() << 24) | (get() << 16) | (get() << 8) | get();
	}

	public boolean readBoolean()
	{
		return get() != 0;
	}

	public String readString()
	{
		// The mask turns the length into 0..65535 rather than a negative short.
		int len = readShort() & 0xFFFF;
		// The two length bytes go back in front so that DataInputStream.readUTF can parse the
		// usual writeUTF layout.
		byte[] b = new byte[len + 2];
		b[0] = (byte)(len >> 8);
		b[1] = (byte)len;
		for (int i = 0; i < len; i++)
			b[i + 2] = (byte)get();
		try
		{
			return new DataInputStream(new ByteArrayInputStream(b)).readUTF();
		}
		catch (IOException e)
		{
			// Malformed UTF bytes give an empty string; the cursor has still moved past them.
			return "";
		}
	}

	public byte[] readArray()
	{
		int n = readInt();
		// The writer's -1 means null; any other negative count also gives null.
		if (n < 0)
			return null;
		byte[] v = new byte[n];
		for (int i = 0; i < n; i++)
			v[i] = (byte)get();
		return v;
	}

	public int[] readIntArray()
	{
		int n = readInt();
		if (n < 0)
			return null;
		int[] v = new int[n];
		for (int i = 0; i < n; i++)
			v[i] = readInt();
		return v;
	}

	public boolean[] readBoolArray()
	{
		int n = readInt();
		if (n < 0)
			return null;
		boolean[] v = new boolean[n];
		for (int i = 0; i < n; i++)
			v[i] = get() != 0;
		return v;
	}
}
