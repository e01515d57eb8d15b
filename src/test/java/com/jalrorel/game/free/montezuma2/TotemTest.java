/*
 * Buys the town's first item with exactly its price, closes the rating prompt, goes back to the
 * menu and opens quest level 1 through the map. It then taps totem place 0 and place 7, checks
 * that only the second tap sets usedTotem to 1, and checks that the board's screenshot changed
 * once the board is still again.
 */
package com.jalrorel.game.free.montezuma2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.graphics.Bitmap;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** A totem built in the town is used in a level: a tap raises it, a second tap fires it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TotemTest
{
	/**
	 * Taps the centre of totem rectangle {left, top, right, bottom} shifted by the origin of touch
	 * rectangle 8; r = {10, 20, 50, 60} taps (touch[8][0] + 30, touch[8][1] + 40).
	 */
	static void tapTotem(Match3 m, int place)
	{
		int[] r = m.totemPos[place];
		Play.tap(m.touch[8][0] + (r[0] + r[2]) / 2, m.touch[8][1] + (r[1] + r[3]) / 2);
	}

	@Test
	public void totemFromTheTownFiresInALevel() throws Exception
	{
		ScreensTest.startToMenu();
		ScreensTest.tapButton(12);
		ScreensTest.on("town", Game.town);
		// Exactly the price, so the window with buy enabled (ID 1) opens rather than the disabled
		// one.
		Town.gold = Town.getItemPrice(0, 0);
		Play.tap(46, 588);	// the blue totem's icon
		ScreensTest.windowUp("buy", 1);
		ScreensTest.tapButton(1);
		ScreensTest.expect("rating prompt after the purchase", () -> ScreensTest.window() instanceof RateUsWnd);
		ScreensTest.tapButton(0);
		Play.tap(1195, 680);
		ScreensTest.toMenu();

		QuestLevelTest.tapTo(640, 265, Mapa.class);
		QuestLevelTest.tapTo(240, 129, Match3.class);
		Match3 m = (Match3) GameView.getCurrent();
		Match3Board b = BoardTest.board(m);
		QuestLevelTest.closeHints();
		QuestLevelTest.until(() -> !b.isAnimation, 5000);
		Bitmap before = QuestLevelTest.board(m);

		tapTotem(m, 0);
		Play.idle(800);
		// A hint window (ID 3) may come up after the first tap; BACK closes it so the next tap
		// reaches the totems.
		if (GameView.netWND(3)) Play.key(KeyEvent.KEYCODE_BACK);	// the totem lesson
		assertEquals("not fired on the first tap", 0, m.usedTotem);
		tapTotem(m, 7);
		ScreensTest.expect("fired", () -> m.usedTotem == 1);
		QuestLevelTest.until(() -> !b.isAnimation, 5000);
		assertFalse("the board changed", before.sameAs(QuestLevelTest.board(m)));
		Gamelet.nadoExit = true;
		Play.idle(300);
	}
}
