package com.jalrorel.game.free.montezuma2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.view.KeyEvent;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Quest level 1 played by touch: from the main menu to its result, and the map after it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QuestLevelTest
{
	static void until(BooleanSupplier c, int ms)
	{
		for (int t = 0; !c.getAsBoolean() && t < ms; t += 100) Play.idle(100);
	}

	/** taps (x, y) until the screen c is up */
	static void tapTo(int x, int y, Class<?> c)
	{
		for (int i = 0; !c.isInstance(GameView.getCurrent()) && i < 20; i++) {
			Play.tap(x, y);
			Play.idle(400);
		}
		assertTrue(c.getSimpleName(), c.isInstance(GameView.getCurrent()));
	}

	/** closes the first lessons' hint windows (HintWnd) the way a player may: BACK */
	static void closeHints()
	{
		until(() -> GameView.netWND(3), 10000);
		for (int quiet = 0; quiet < 20; quiet++) {
			Play.idle(100);
			if (GameView.netWND(3)) {
				Play.key(KeyEvent.KEYCODE_BACK);
				quiet = 0;
			}
		}
	}

	/** {row, col, dir} of a move on the resting board, by a solver of the test's own */
	static int[] move(Match3Board b)
	{
		int[][] area = new int[8][8], permitted = new int[8][8], moves = new int[112][3];
		for (int i = 0; i < 64; i++) {
			int n = b.board[i >> 3][i & 7];
			Match3Item it = n < 0 ? null : b.items[n];
			area[i >> 3][i & 7] = it == null ? Match3Solution.UNUSED : it.type == 14 ? Match3Solution.UNIVERSAL : it.type >> 1;
			permitted[i >> 3][i & 7] = it == null || it.frozen ? -1 : 0;
		}
		new Match3Solution(8).getMove(area, permitted, moves);
		return moves[0][0] < 0 ? null : moves[0];
	}

	/** screen centre of cell (row, col), or of touch rectangle n when col < 0 */
	static int[] at(Match3 m, int row, int col)
	{
		if (col < 0) return new int[] {(m.touch[row][0] + m.touch[row][2]) / 2, (m.touch[row][1] + m.touch[row][3]) / 2};
		return new int[] {m.boardX + col * Match3Item.itemSize + Match3Item.itemSize / 2, m.boardY + row * Match3Item.itemSize + Match3Item.itemSize / 2};
	}

	/** swaps the gems of a move {row, col, dir}: tap-tap or drag */
	static void swap(Match3 m, int[] mv, boolean drag)
	{
		int[] a = at(m, mv[0], mv[1]), b = at(m, mv[0] + mv[2], mv[1] + 1 - mv[2]);
		if (drag) {
			Play.drag(a[0], a[1], b[0], b[1]);
		} else {
			Play.tap(a[0], a[1]);
			Play.tap(b[0], b[1]);
		}
	}

	static Bitmap board(Match3 m)
	{
		return Bitmap.createBitmap(Play.shot(), m.boardX, m.boardY, 8 * Match3Item.itemSize, 8 * Match3Item.itemSize);
	}

	@Test
	public void questLevelByTouch() throws Exception
	{
		Play.start();
		until(() -> GameView.getCurrent() instanceof MainMenu && Menu.numMenu == MainMenu.MENU_MAIN, 30000);
		Play.idle(500);
		tapTo(640, 265, Mapa.class);
		Play.idle(500);
		int level2 = Play.shot().getPixel(340, 129);
		tapTo(240, 129, Match3.class);
		Match3 m = (Match3) GameView.getCurrent();
		Match3Board b = BoardTest.board(m);
		closeHints();

		// the pause window: touch 0, then BACK goes on with the level
		int[] menu = at(m, 0, -1);
		Play.tap(menu[0], menu[1]);
		until(() -> GameView.netWND(2), 5000);
		assertTrue("pause window", GameView.netWND(2));
		Play.key(KeyEvent.KEYCODE_BACK);
		assertTrue(GameView.notWnd());

		// a press on the mix button that is released off it mixes nothing
		java.lang.reflect.Field mixes = Match3.class.getDeclaredField("mixCount");
		mixes.setAccessible(true);
		int[] mix = at(m, 2, -1), cell = at(m, 4, 4);
		Play.drag(mix[0], mix[1], cell[0], cell[1]);
		Play.idle(300);
		assertEquals(1, mixes.getInt(m));

		// moves by tap-tap and by drag in turn until the crystals are in
		int score = 0;
		for (int k = 0; k < 100 && !GameView.netWND(0); k++) {
			if (GameView.netWND(3)) {
				Play.key(KeyEvent.KEYCODE_BACK);
				continue;
			}
			until(() -> !b.isAnimation, 5000);
			int[] mv = move(b);
			assertTrue("a move", mv != null);
			Bitmap before = board(m);
			int moves = m.moves;
			swap(m, mv, k % 2 == 1);
			Play.idle(1200);
			if (m.moves == moves) continue; // a hint window took the touch
			assertFalse("the board changed", before.sameAs(board(m)));
			int prev = score;
			until(() -> {
				if (GameView.netWND(3)) Play.key(KeyEvent.KEYCODE_BACK);
				return m.score > prev || GameView.netWND(0);
			}, 3000);
			// the score counts up while play goes on: not under the result window
			assertTrue("score " + m.score, m.score > score || GameView.netWND(0));
			score = m.score;
		}
		until(() -> GameView.netWND(0), 5000);
		assertTrue("result window", GameView.netWND(0));
		assertEquals(m.maxCrystals, m.crystals);
		assertTrue(m.endGame >= 0 && m.endGame <= 2);

		// leaving: the map takes the result and opens level 2
		Play.key(KeyEvent.KEYCODE_BACK);
		until(() -> GameView.getCurrent() instanceof Mapa, 5000);
		Play.idle(1000);
		assertTrue(GameView.getCurrent() instanceof Mapa);
		assertEquals(1, Game.quest.level);
		assertEquals(m.endGame, Game.quest.levelTime[0]);
		assertEquals(m.gold, Town.gold);
		assertNotEquals("level 2's button", level2, Play.shot().getPixel(340, 129));
		Gamelet.nadoExit = true;
		Play.idle(300);
	}
}
