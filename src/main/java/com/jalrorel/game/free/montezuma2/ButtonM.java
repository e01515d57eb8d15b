/*
 * A button item that adds a text id and a style to ItemMon; the shorter constructors fill in the
 * defaults (no gap, style 0).
 */
package com.jalrorel.game.free.montezuma2;

public class ButtonM extends ItemMon
{
	public int textID;
	public int style;
	
	public ButtonM(BaseView base, int[] r, int tID, int w) {
		this(base, r[0], r[1], r[2], r[3], tID, 0, 0, w);
	}
	
	public ButtonM(BaseView base, int[] r, int tID, int l, int t, int w) {
		this(base, r[0], r[1], r[2], r[3], tID, l, t, w);
	}
	
	public ButtonM(BaseView base, int x1, int y1, int x2, int y2, int tID, int l, int t, int w) {
		this(base, x1, y1, x2, y2, tID, -1, 0, l, t, w);
	}
	
	public ButtonM(BaseView base, int x1, int y1, int x2, int y2, int tID, int wGap, int s, int l, int t, int w)
	{
		super(base, x1, y1, x2, y2, l, t, w, wGap);
		textID = tID;
		style = s;
	}	
	
	public void setStyle(int s)
	{
		style = s;
	}
	
	/**
	 * Moves the hit rectangle and the anchor point together, so drawing and touch stay lined up.
	 */
	public void shiftX(int d)
	{
		rect[0] += d;
		rect[2] += d;
		point[0] += d;
	}
	
	public void shiftY(int d)
	{
		rect[1] += d;
		rect[3] += d;
		point[1] += d;
	}
}
