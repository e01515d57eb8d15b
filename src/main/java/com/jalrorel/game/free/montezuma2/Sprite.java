package com.jalrorel.game.free.montezuma2;

/**
 * Only the transform constant is used; no sprites are created.
 */
public class Sprite {
	public static final int TRANS_NONE = 0;
}
