/*
 * A base menu screen that copies the view size into static fields on construction and supplies
 * default drawing hooks that subclasses can override.
 */
package com.jalrorel.game.free.montezuma2;

public class Menu extends GameScreen {
	public static int numMenu;

	public int[] animModel;
	// Screen size of the menu pages, read as Menu.Width/Menu.Height.
	public static int Width, Height;

	public Menu() {
		egoKod = "Menu";
		Width = GameView.Width; Height = GameView.Height;
	}

	/**
	 * This default draws nothing and returns currentCounter unchanged.
	 */
	public int onDrawMenuAnimation(int size, int id, int currentCounter, int[] mas) {
		return currentCounter;
	}

	public String onDrawMenuText(int size, int id, int[] mas) {
		return null;
	}
}
