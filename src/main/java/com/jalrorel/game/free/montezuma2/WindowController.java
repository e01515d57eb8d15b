/*
 * Declares position, size, anchor, refresh and close calls for a controllable window.
 */
package com.jalrorel.game.free.montezuma2;

public interface WindowController{
	public int getX();
	public int getY();
	public int getWidth();
	public int getHeight();
	public int getAnchor();
	public void setPosition(int x,int y,int anchor);
	public void refresh();
	public void close();
}
