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
 * Endless and puzzle modes: locked at the start (an offer to buy, nothing opens), open once the
 * quest has got far enough: the puzzle map with its first row, an endless level.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ModesTest
{
	static final int OPEN = 0x2e6da4, LOCKED = 0x5a5a5a;

	@Test
	public void lockedThenOpen()
	{
		ScreensTest.startToMenu();
		assertEquals(LOCKED, ScreensTest.pixel(500, 450));
		ScreensTest.tapButton(1);
		ScreensTest.windowUp("endless offer", MainMenu.WND_NA1FREE);
		ScreensTest.tapButton(1);	// cancel
		ScreensTest.expect("closed", () -> ScreensTest.window() == null);
		ScreensTest.tapButton(2);
		ScreensTest.windowUp("puzzle offer", MainMenu.WND_NA2FREE);
		Play.key(KeyEvent.KEYCODE_BACK);
		ScreensTest.expect("closed", () -> ScreensTest.window() == null);
		assertSame(Game.menu, GameView.getCurrent());

		Game.player.gameMode = 2;	// what the quest map sets on reaching level 16
		ScreensTest.expect("puzzle open", () -> ScreensTest.pixel(500, 450) == OPEN);
		ScreensTest.tapButton(2);
		ScreensTest.expect("puzzle map", () -> Game.puzzle != null);
		ScreensTest.on("puzzle map", Game.puzzle);
		assertEquals(2, Game.gameMode);
		ScreensTest.expect("first row open, second locked", () -> ScreensTest.pixel(940, 129) == OPEN
			&& ScreensTest.pixel(240, 239) == LOCKED);

		Play.key(KeyEvent.KEYCODE_BACK);
		ScreensTest.on("main menu", Game.menu);
		ScreensTest.tapButton(1);
		ScreensTest.expect("endless level", () -> GameView.getCurrent() instanceof Match3);
		assertEquals(1, Game.gameMode);
		// endless goes on past the last row of its table, which the later levels reuse
		assertEquals(Levels.levels.length, new Match3(Game.endlessTown, Levels.levels.length).level);
		Gamelet.nadoExit = true;
		Play.idle(300);
	}
}
