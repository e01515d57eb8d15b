package com.jalrorel.game.free.montezuma2;

import static org.junit.Assert.assertEquals;

import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Town: without the gold an item's buy button leads to the gold shop; with it the item is bought
 * (gold down, level up, drawn, saved), and the rating prompt follows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TownTest
{
	@Test
	public void buyTotem()
	{
		ScreensTest.startToMenu();
		ScreensTest.tapButton(12);
		ScreensTest.on("town", Game.town);
		int price = Town.getItemPrice(0, 0);

		Play.tap(46, 588);	// the blue totem's icon
		ScreensTest.windowUp("cannot pay: buy disabled", 2);
		ScreensTest.tapButton(1);
		ScreensTest.expect("gold shop", () -> ScreensTest.window() instanceof KuMonWnd);
		Play.key(KeyEvent.KEYCODE_BACK);
		ScreensTest.expect("closed", () -> ScreensTest.window() == null);

		Town.gold = price + 50;
		Play.tap(46, 588);
		ScreensTest.windowUp("buy", 1);
		ScreensTest.tapButton(1);
		ScreensTest.expect("bought", () -> ScreensTest.window() == null && Game.town.totem[0] == 1);
		assertEquals(50, Town.gold);
		assertEquals(1, Game.town.level);
		ScreensTest.expect("the totem stands", () -> ScreensTest.pixel(90, 270) == 0x2356a8);

		DataBuffer profile = new DataBuffer(Game.loadData(Game.player.ID));
		for (int i = 0; i < 5; i++) profile.readArray();	// options, awards, quest, endless, puzzle
		DataBuffer town = new DataBuffer(profile.readArray());
		assertEquals("saved gold", 50, town.readInt());
		assertEquals("saved level", 1, town.readInt());
		assertEquals("saved totem", 1, town.readIntArray()[0] & 0x0f);

		ScreensTest.expect("rating prompt after a purchase", () -> ScreensTest.window() instanceof RateUsWnd);
		ScreensTest.tapButton(0);	// closed before rating: no reward
		ScreensTest.expect("closed", () -> ScreensTest.window() == null);
		assertEquals(50, Town.gold);
		Play.tap(1195, 680);
		ScreensTest.on("main menu", Game.menu);
		Gamelet.nadoExit = true;
		Play.idle(300);
	}
}
