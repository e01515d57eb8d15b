/*
 * Holds an on-screen element's hit rectangle and centre, placed relative to the BaseView's size
 * through anchor flags, plus input handlers that return false unless overridden.
 */
package com.jalrorel.game.free.montezuma2;

public class ItemMon
{
	protected BaseView p;
	public int rect[];
	public int point[] = new int[2];
	public int ID;
	public boolean enabled;
	public boolean isVisible;

	public boolean pointerPressed(int x, int y) {
		return false;
	}

	public boolean pointerReleased(int x, int y) {
		return false;
	}

	public boolean pointerDragged(int x, int y) {
		return false;
	}

	public boolean keyPressed(int key) {
		return false;
	}

	public boolean keyReleased(int key) {
		return false;
	}

	public boolean keyRepeated(int key) {
		return false;
	}

	/**
	 * z resolves x and y: RIGHT measures x from the right edge, HCENTER from the middle, and
	 * BOTTOM or VCENTER likewise for y; dx and dy then shift the box. Example: width 240, HCENTER,
	 * x 10, box width 40, dx 20 gives rect left 110, right 150, centre x 130.
	 */
	public ItemMon(BaseView pScreen, int x, int y, int width, int height, int dx, int dy, int z, int id)
	{
		p = pScreen;
		ID = id;
		enabled = true;
		isVisible = true;
		int screenW = p.Width;
		int screenH = p.Height;

		if((z & Graphics.RIGHT) == Graphics.RIGHT)
			x = screenW - x;
		else if((z & Graphics.HCENTER) == Graphics.HCENTER)
		{
			x = (screenW >> 1) + x;
		}
		if((z & Graphics.BOTTOM) == Graphics.BOTTOM)
			y = screenH - y;
		else if((z & Graphics.VCENTER) == Graphics.VCENTER)
			y = (screenH >> 1) + y;

		// rect holds left, top, right and bottom edges, not a width and height.
		rect = new int[4]; 
		rect[0] = x - dx;
		rect[1] = y - dy;
		rect[2] = x - dx + width;
		rect[3] = y - dy + height;

		point[0] = rect[0] + (width >> 1);
		point[1] = rect[1] + (height >> 1);
	}

}
