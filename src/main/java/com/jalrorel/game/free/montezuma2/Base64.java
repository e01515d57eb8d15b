/*
 * Turns a byte array into padded Base64 text using java.util.Base64's encoder.
 */
package com.jalrorel.game.free.montezuma2;

/**
 * Standard Base64 (with padding).
 */
public final class Base64
{
	public static String encode(byte[] data)
	{
		return java.util.Base64.getEncoder().encodeToString(data);
	}
}
