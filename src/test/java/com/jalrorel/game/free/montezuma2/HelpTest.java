/*
 * Opens help from main-menu button 5 and walks the pages listed in dConst.help[16] with the arrow
 * taps. It checks each page through Menu.numMenu and each arrow's presence through the pixel
 * colour where it would be drawn. Taps where no arrow is drawn leave the page as it is.
 */
package com.jalrorel.game.free.montezuma2;

import static org.junit.Assert.assertEquals;

import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Help pages: next and previous within the seven pages, the about page, back. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HelpTest
{
	/**
	 * ARROW is the arrow's colour, BG the background seen where no arrow is drawn.
	 */
	static final int ARROW = 0xffd54f, BG = 0x1f3b4d;

	@Test
	public void helpPages()
	{
		ScreensTest.startToMenu();
		int[] pages = dConst.help[16];
		ScreensTest.tapButton(5);
		OptionsTest.page(pages[0]);
		ScreensTest.expect("no previous arrow on the first page", () -> ScreensTest.pixel(440, 650) == BG);
		Play.tap(465, 670);
		Play.idle(200);
		assertEquals(pages[0], Menu.numMenu);

		for (int i = 1; i < pages.length; i++) {
			Play.tap(815, 670);
			OptionsTest.page(pages[i]);
		}
		ScreensTest.expect("previous arrow", () -> ScreensTest.pixel(440, 650) == ARROW);
		ScreensTest.expect("no next arrow on the last page", () -> ScreensTest.pixel(790, 650) == BG);
		Play.tap(815, 670);
		Play.idle(200);
		assertEquals(pages[pages.length - 1], Menu.numMenu);
		Play.tap(465, 670);
		OptionsTest.page(pages[pages.length - 2]);

		// The about page is opened from the next-to-last page, yet BACK from it lands on the first
		// help page.
		Play.tap(125, 665);
		OptionsTest.page(MainMenu.HELP_ABOUT);
		Play.key(KeyEvent.KEYCODE_BACK);	// about goes back to the first help page
		OptionsTest.page(pages[0]);
		Play.tap(1195, 680);
		OptionsTest.page(MainMenu.MENU_MAIN);
		Gamelet.nadoExit = true;
		Play.idle(300);
	}
}
