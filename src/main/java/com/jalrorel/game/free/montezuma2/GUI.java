package com.jalrorel.game.free.montezuma2;

/**
 * Dialogs, wait screens and images shown over the game, with the events and drawing they need
 * from it. DefaultGUI implements it.
 */
public interface GUI {
	public WindowController showMessageBox(Label title, Label message, ButtonRu[] buttons, int defaultButtonIndex, OnResultListener onCloseListener);

	public WindowController showMessageBox(Label title, Label message, ButtonRu[] buttons, OnResultListener onCloseListener);

	public WindowController showSelectBox(Label title, Label message, ButtonRu[] items, boolean isSingleChoice, ButtonRu okButton, ButtonRu cancelButton, OnResultListener onCloseListener);

	public WindowController showProfileManager(OnResultListener onCloseListener);

	public WindowController showArticlesButton(int articles_qty, int posX, int posY, int prefferedWidth, int prefferedHeight, OnResultListener onPressListener, OnResultListener onCloseListener);

	public WindowController showWaitScreen(Label message, OnResultListener onCloseListener);

	public WindowController showAnimation(AsyncImage img, int posX, int posY, int anchor, boolean boolRand, OnResultListener onCloseListener, OnResultListener onClickListener);

	public void onUpdate();

	public void onDisplayResize(int width, int height);

	/**
	 * type 0 press, 1 release, 2 drag. True when the GUI used the event.
	 */
	public boolean onPointerEvent(int type, int x, int y);

	/**
	 * type 0 press, 1 release, 2 repeat. True when the GUI used the event.
	 */
	public boolean onKeyEvent(int type, int keyCode);

	public boolean isActive();

	public void setAppOnBackground(boolean isAppOnBackground);

	public boolean isAppOnBackground();

	public void onDraw(RenderContext context);
}
