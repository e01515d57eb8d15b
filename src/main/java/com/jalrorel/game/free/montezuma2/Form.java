package com.jalrorel.game.free.montezuma2;

/**
 * A Screen holding Items one below the other.
 */
public class Form extends Screen {

	// Screen's own action codes end at 6.
	private static final byte ACT_APPEND = 7;

	public Form(String title) {
		super();
		setTitle(title);
	}

	/**
	 * Adds the item's view at the end, on the UI thread, and returns its index.
	 */
	public int append(Item item) {
		item.container = this;
		action(ACT_APPEND, item);
		return layoutScreen.getChildCount() - 1;
	}

	@Override
	protected void onAction(byte action, Object param) {
		if (action == ACT_APPEND)
			layoutScreen.addView(((Item) param).getView());
	}
}
