package com.jalrorel.game.free.montezuma2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The first bonus level, open from quest level 8: find every object (a miss lowers the accuracy),
 * the results, back on the map with the bonus recorded and saved.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BonusLevelTest
{
	@Test
	public void findAllObjects() throws Exception
	{
		ScreensTest.startToMenu();
		ScreensTest.tapButton(0);
		ScreensTest.expect("map", () -> Game.quest != null);
		ScreensTest.on("map", Game.quest);
		Play.tap(1040, 129);	// the first row's bonus button: locked
		Play.idle(300);
		assertSame(Game.quest, GameView.getCurrent());

		Game.quest.level = Game.questLevel = 8;	// eight quest levels done
		Play.tap(1040, 129);
		ScreensTest.expect("bonus level", () -> GameView.getCurrent() instanceof BonusLevel && GameView.getCurrent()._isValid());
		BonusLevel b = (BonusLevel) GameView.getCurrent();
		assertEquals(4, b.level);
		ScreensTest.windowUp("first the how-to", 1);
		ScreensTest.tapButton(0);
		ScreensTest.expect("closed", () -> ScreensTest.window() == null);

		Field f = BonusLevel.class.getDeclaredField("touchObj");
		f.setAccessible(true);
		int[][] obj = (int[][]) f.get(b);
		Play.tap(1270, 20);	// nothing there
		Play.tap((obj[0][0] + obj[0][2]) / 2, (obj[0][1] + obj[0][3]) / 2);
		// saved while the found object still flies to its panel: restored, it counts as found
		Field show = BonusLevel.class.getDeclaredField("show");
		show.setAccessible(true);
		assertTrue(((boolean[]) show.get(new BonusLevel(b.getData())))[0]);
		for (int i = 1; i < obj.length; i++) Play.tap((obj[i][0] + obj[i][2]) / 2, (obj[i][1] + obj[i][3]) / 2);
		ScreensTest.expect("results", () -> ScreensTest.window() instanceof ResultWnd);
		assertEquals(obj.length * 100 / (obj.length + 1), b.accuracy);

		Play.key(KeyEvent.KEYCODE_BACK);
		ScreensTest.on("map", Game.quest);
		assertEquals("row 0's bonus done", 0, Game.quest.bonusLevelTime[0]);
		assertEquals("saved", 0, new Mapa(Game.questData).bonusLevelTime[0]);
		Gamelet.nadoExit = true;
		Play.idle(300);
	}
}
