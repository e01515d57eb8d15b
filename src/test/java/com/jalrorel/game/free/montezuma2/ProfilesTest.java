package com.jalrorel.game.free.montezuma2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The player's name: the keyboard from the options page (letters, delete, an empty name is
 * refused, eight letters at most, enter saves) and from the statistics page's edit icon (BACK
 * keeps the name typed).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfilesTest
{
	// keys on the screen: letter j of the keyboard's first row, delete, enter
	static void letter(int j) { Play.tap(230 + 90 * j, 475); }
	static void delete() { Play.tap(770, 655); }
	static void enter() { Play.tap(950, 655); }

	static KeyboardWnd keyboard()
	{
		ScreensTest.expect("keyboard", () -> ScreensTest.window() instanceof KeyboardWnd);
		assertSame(Game.heroes, GameView.getCurrent());
		return (KeyboardWnd) ScreensTest.window();
	}

	@Test
	public void renamePlayer()
	{
		ScreensTest.startToMenu();
		ScreensTest.tapButton(4);
		OptionsTest.page(MainMenu.MENU_OPTIONS);
		Play.tap(460, 525);	// player name
		KeyboardWnd k = keyboard();
		assertEquals("PLAYER", k.name);
		for (int i = 0; i < 6; i++) delete();
		ScreensTest.expect("deleted", () -> k.name.isEmpty());
		enter();
		Play.idle(200);
		assertSame("an empty name is refused", k, ScreensTest.window());
		for (int j = 0; j < 10; j++) letter(j);
		ScreensTest.expect("eight letters at most", () -> k.name.equals("ABCDEFGH"));
		delete();
		enter();
		ScreensTest.expect("back on the options", () -> GameView.getCurrent() == Game.menu && Game.menu._isValid() && Menu.numMenu == MainMenu.MENU_OPTIONS);
		assertEquals("ABCDEFG", Game.player.name);
		Game.load();
		assertEquals("saved", "ABCDEFG", Game.player.name);

		Play.tap(1195, 680);
		OptionsTest.page(MainMenu.MENU_MAIN);
		ScreensTest.tapButton(9);	// statistics
		OptionsTest.page(MainMenu.MENU_STAT);
		Play.tap(815, 670);
		OptionsTest.page(dConst.stat[16][1]);
		Play.tap(1200, 125);	// edit-name icon
		KeyboardWnd k2 = keyboard();
		letter(7);
		ScreensTest.expect("typed", () -> k2.name.equals("ABCDEFGH"));
		Play.key(KeyEvent.KEYCODE_BACK);
		ScreensTest.expect("back on the statistics", () -> GameView.getCurrent() == Game.menu && Game.menu._isValid() && Menu.numMenu == MainMenu.MENU_STAT);
		assertEquals("ABCDEFGH", Game.player.name);
		Gamelet.nadoExit = true;
		Play.idle(300);
	}
}
