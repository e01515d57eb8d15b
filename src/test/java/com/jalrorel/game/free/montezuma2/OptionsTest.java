/*
 * Drives the options page by taps and checks the result three ways. These are Game.isOption, the
 * switch colour at 685,165, and the first array of the profile that Game.loadData returns for the
 * player, whose bytes 0, 1 and 3 follow isOption's. page waits until Menu.numMenu shows the
 * expected page, and HelpTest uses it too.
 */
package com.jalrorel.game.free.montezuma2;

import static org.junit.Assert.assertEquals;

import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Options page: music and sound switches, language page (second language and back), saved on leaving. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OptionsTest
{
	static final int ON = 0x2e8b57, OFF = 0x9e2b25;

	static void page(int id)
	{
		ScreensTest.expect("page " + id, () -> Menu.numMenu == id);
	}

	@Test
	public void optionsAndLanguage()
	{
		ScreensTest.startToMenu();
		ScreensTest.tapButton(4);
		page(MainMenu.MENU_OPTIONS);
		// T4 in the first language, kept to tell the languages apart later.
		String english = StringManager.getProperty("T4");
		assertEquals(1, Game.isOption[0]);
		ScreensTest.expect("music on", () -> ScreensTest.pixel(685, 165) == ON);

		Play.tap(460, 165);	// music off
		ScreensTest.expect("music off", () -> Game.isOption[0] == 0 && ScreensTest.pixel(685, 165) == OFF);
		Play.tap(460, 255);	// sound off
		ScreensTest.expect("sound off", () -> Game.isOption[1] == 0);

		Play.tap(460, 435);
		page(MainMenu.OPTIONS_LANG);
		// Picking the language already in use returns to the options page and changes no text.
		Play.tap(480, 230);	// the language in use: nothing changes
		page(MainMenu.MENU_OPTIONS);
		assertEquals(english, StringManager.getProperty("T4"));
		Play.tap(460, 435);
		page(MainMenu.OPTIONS_LANG);
		Play.tap(800, 230);	// the second language
		page(MainMenu.MENU_OPTIONS);
		assertEquals(1, Game.isOption[3]);
		ScreensTest.expect("texts of the second language", () -> !english.equals(StringManager.getProperty("T4")));

		Play.tap(1195, 680);	// back: main menu, profile saved
		page(MainMenu.MENU_MAIN);
		// Leaving by the back button has written the profile: bytes 0 and 1 hold music and sound
		// off, byte 3 the second language.
		byte[] saved = new DataBuffer(Game.loadData(Game.player.ID)).readArray();
		assertEquals(0, saved[0]);
		assertEquals(0, saved[1]);
		assertEquals(1, saved[3]);

		ScreensTest.tapButton(4);
		page(MainMenu.MENU_OPTIONS);
		Play.tap(460, 435);
		page(MainMenu.OPTIONS_LANG);
		Play.key(KeyEvent.KEYCODE_BACK);	// BACK on the language page: options
		page(MainMenu.MENU_OPTIONS);
		Play.tap(460, 435);
		page(MainMenu.OPTIONS_LANG);
		Play.tap(480, 230);	// first language again
		page(MainMenu.MENU_OPTIONS);
		assertEquals(0, Game.isOption[3]);
		assertEquals(english, StringManager.getProperty("T4"));
		// Nothing has left the options page here, yet the stored byte 3 is already 0, so picking a
		// language saves the profile by itself.
		assertEquals(0, new DataBuffer(Game.loadData(Game.player.ID)).readArray()[3]);
		Gamelet.nadoExit = true;
		Play.idle(300);
	}
}
