package com.jalrorel.game.free.montezuma2;

public class Menu extends GameScreen {
	public static int numMenu;

	public int[] animModel;

	public Menu() {
		egoKod = "Menu";
	}

	/**
	 * Returning currentCounter leaves the animation counter unchanged.
	 */
	public int onDrawMenuAnimation(int size, int id, int currentCounter, int[] mas) {
		return currentCounter;
	}

	public String onDrawMenuText(int size, int id, int[] mas) {
		return null;
	}
}
