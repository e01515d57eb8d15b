// Stands in for the decoder of hidden strings. None is written: it returns its
// input's bytes unchanged.
package com.jalrorel.game.free.montezuma2;

public class UtilsM {
	public static byte[] hexToBytes(String hex, int key, boolean b) {
		return hex.getBytes();
	}
}
