package com.jalrorel.game.free.montezuma2;

/**
 * Base of the game canvases. MidletView feeds it keys and touches in device pixels and paints it
 * through MidletView.draw; getWidth and getHeight give the game-space size.
 */
public abstract class Canvas extends Displayable {

	// Game actions
	public static final int UP = 1;
	public static final int DOWN = 6;
	public static final int LEFT = 2;
	public static final int RIGHT = 5;
	public static final int FIRE = 8;

	// Key codes as MidletView delivers them
	public static final int KEY_NUM2 = 50;
	public static final int KEY_NUM4 = 52;
	public static final int KEY_NUM5 = 53;
	public static final int KEY_NUM6 = 54;
	public static final int KEY_NUM8 = 56;

	/**
	 * Size in device pixels, written by MidletView for the current canvas and by onSetCurrent.
	 * 0 until known.
	 */
	int iWidth = 0;
	int iHeight = 0;

	protected Canvas() {
		super();
	}

	protected abstract void paint(Graphics g);

	protected void keyPressed(int keyCode) {
	}

	protected void keyReleased(int keyCode) {
	}

	protected void pointerPressed(int x, int y) {
	}

	protected void pointerReleased(int x, int y) {
	}

	protected void pointerDragged(int x, int y) {
	}

	protected void showNotify() {
	}

	protected void hideNotify() {
	}

	protected void sizeChanged(int w, int h) {
	}

	/**
	 * Window focus of the view: gaining it shows the canvas again, losing it hides it.
	 */
	void setStateCurrent(boolean current) {
		if (current)
			showNotify();
		else
			hideNotify();
	}

	/**
	 * The view always covers the whole screen, so there is nothing to switch.
	 */
	public void setFullScreenMode(boolean mode) {
	}

	/**
	 * Game-space width: the device width divided by AppCtrl.scaleX (1280 on the 1280x720 host).
	 * Before the canvas has its own size, the screen width is used.
	 */
	public int getWidth() {
		int w = iWidth > 0 ? iWidth : AppCtrl.WIDTHPIXELS;
		return (int) (w / AppCtrl.scaleX);
	}

	public int getHeight() {
		int h = iHeight > 0 ? iHeight : AppCtrl.HEIGHTPIXELS;
		return (int) (h / AppCtrl.scaleY);
	}

	/**
	 * Digits 2/8/4/6/5 and the D-pad give UP/DOWN/LEFT/RIGHT/FIRE; any other code gives 0.
	 */
	public int getGameAction(int keyCode) {
		switch (keyCode) {
		case KEY_NUM2:
		case 19:
			return UP;
		case KEY_NUM8:
		case 20:
			return DOWN;
		case KEY_NUM4:
		case 21:
			return LEFT;
		case KEY_NUM6:
		case 22:
			return RIGHT;
		case KEY_NUM5:
		case 23:
			return FIRE;
		}
		return 0;
	}

	/**
	 * Paints at once on the calling thread, if this canvas is the current one and the view exists.
	 */
	public void repaint() {
		MidletView view = AppCtrl.midletView;
		if (view != null && Display.getDisplay(null).getCurrent() == this)
			view.draw(this);
	}

	/**
	 * Takes the view's size when it is known, then tells the canvas it is shown.
	 */
	protected void onSetCurrent() {
		MidletView view = AppCtrl.midletView;
		if (view != null && view.iWidth > 0 && view.iHeight > 0) {
			iWidth = view.iWidth;
			iHeight = view.iHeight;
		}
		showNotify();
	}

	protected void onUnsetCurrent() {
		hideNotify();
	}
}
