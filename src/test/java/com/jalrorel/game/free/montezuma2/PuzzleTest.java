package com.jalrorel.game.free.montezuma2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Puzzle 1: a solution bought for gold plays itself and solves the board, then the player's own board is back. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PuzzleTest
{
	@Test
	public void boughtSolutionSolvesTheBoard() throws Exception
	{
		Play.start();
		QuestLevelTest.until(() -> GameView.getCurrent() instanceof MainMenu && Menu.numMenu == MainMenu.MENU_MAIN, 30000);
		// what the quest brings first: puzzle mode open (quest level 16) and gold
		Game.player.gameMode = Game.GM_PUZZLE;
		Town.gold = 100;
		Play.idle(500);
		QuestLevelTest.tapTo(640, 485, Mapa.class);
		Play.idle(500);
		QuestLevelTest.tapTo(240, 129, Match3.class);
		Match3 m = (Match3) GameView.getCurrent();
		QuestLevelTest.closeHints();
		// one move of the player's own
		QuestLevelTest.swap(m, QuestLevelTest.move(BoardTest.board(m)), true);
		QuestLevelTest.closeHints();
		assertEquals(1, m.moves);
		String own = BoardTest.rows(BoardTest.board(m));

		// the solution button (touch 3): 30 gold for the first puzzles
		int[] solution = QuestLevelTest.at(m, 3, -1);
		Play.tap(solution[0], solution[1]);
		QuestLevelTest.until(() -> GameView.netWND(18), 2000);
		assertTrue("buy window", GameView.netWND(18));
		Play.idle(500);
		Play.tap(574, 444);
		QuestLevelTest.until(() -> Game.pokazPuzz, 3000);
		assertTrue(Game.pokazPuzz);
		assertTrue(Game.pokupPuzzleLevels[0]);
		assertEquals(70, Town.gold);
		QuestLevelTest.until(() -> GameView.netWND(0), 20000);
		assertTrue("solved", GameView.netWND(0));
		assertEquals(0, BoardTest.board(m).getCrystals());
		assertEquals(Golovo.xodi[0].length, m.moves);

		// leaving the replay brings back the board as the player left it
		Play.key(KeyEvent.KEYCODE_BACK);
		Play.idle(1000);
		assertFalse(Game.pokazPuzz);
		assertTrue(GameView.notWnd());
		assertEquals(own, BoardTest.rows(BoardTest.board(m)));
		assertEquals(1, m.moves);
		Gamelet.nadoExit = true;
		Play.idle(300);
	}
}
