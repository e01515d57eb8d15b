package com.jalrorel.game.free.montezuma2;

import static org.junit.Assert.assertNotEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Achievements: the three tabs list all / received / pending awards, the list scrolls, back. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AwardsTest
{
	// row backgrounds: received, pending, empty; the first award's icon
	static final int GOT = 0x3f5a3f, PENDING = 0x3b4a5a, EMPTY = 0x2a2a2a, ICON = 0xd62828;

	static void rows(String tab, int first, int second)
	{
		ScreensTest.expect(tab, () -> ScreensTest.pixel(700, 168) == first && ScreensTest.pixel(700, 268) == second);
	}

	@Test
	public void awardTabs()
	{
		ScreensTest.startToMenu();
		Awards.checkAward(Awards.AWARD_1, new int[] {10});	// ten gems in one move
		ScreensTest.tapButton(6);
		ScreensTest.on("awards", Game.awards);
		rows("all", GOT, PENDING);
		ScreensTest.expect("its icon", () -> ScreensTest.pixel(200, 126) == ICON);

		Play.tap(640, 44);
		rows("received", GOT, EMPTY);
		Play.tap(880, 44);
		rows("not received", PENDING, PENDING);
		assertNotEquals(ICON, ScreensTest.pixel(200, 126));

		Play.tap(400, 44);
		rows("all again", GOT, PENDING);
		Play.drag(640, 450, 640, 150);	// scroll down the list
		rows("scrolled", PENDING, PENDING);

		Play.tap(1195, 680);
		ScreensTest.on("main menu", Game.menu);
		Gamelet.nadoExit = true;
		Play.idle(300);
	}
}
