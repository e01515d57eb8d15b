package com.jalrorel.game.free.montezuma2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Quest map: level 1 open and the rest locked (taps on locked levels and tabs do nothing), town
 * and back, back to the main menu, level 1 opens the match-3 screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapTest
{
	static final int OPEN = 0x2e6da4, LOCKED = 0x5a5a5a, TAB = 0x6fb0e8;

	@Test
	public void questMap()
	{
		ScreensTest.startToMenu();
		ScreensTest.tapButton(0);
		ScreensTest.expect("map", () -> Game.quest != null);
		ScreensTest.on("map", Game.quest);
		assertEquals(0, Game.gameMode);
		ScreensTest.expect("level 1 open, 2 locked, first tab", () -> ScreensTest.pixel(240, 129) == OPEN
			&& ScreensTest.pixel(340, 129) == LOCKED && ScreensTest.pixel(310, 20) == TAB);

		Play.tap(340, 129);	// level 2: locked
		Play.tap(640, 45);	// second tab: locked
		Play.idle(300);
		assertSame(Game.quest, GameView.getCurrent());
		assertEquals(TAB, ScreensTest.pixel(310, 20));
		assertEquals(OPEN, ScreensTest.pixel(240, 129));

		Play.tap(85, 680);	// town, then BACK returns to the map
		ScreensTest.on("town", Game.town);
		assertTrue(Town.toMap);
		Play.key(KeyEvent.KEYCODE_BACK);
		ScreensTest.on("map again", Game.quest);

		Play.tap(1195, 680);	// back: main menu
		ScreensTest.on("main menu", Game.menu);
		assertEquals(MainMenu.MENU_MAIN, Menu.numMenu);
		ScreensTest.tapButton(0);
		ScreensTest.on("map", Game.quest);

		Play.tap(240, 129);	// level 1
		ScreensTest.expect("level 1", () -> GameView.getCurrent() instanceof Match3);
		assertSame(Game.quest.match3, GameView.getCurrent());
		assertEquals(0, Game.quest.match3.level);
		Gamelet.nadoExit = true;
		Play.idle(300);
	}
}
