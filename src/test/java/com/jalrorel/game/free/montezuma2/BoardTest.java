package com.jalrorel.game.free.montezuma2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Board rules through the real Match3 and Match3Board, without starting the game. */
@RunWith(RobolectricTestRunner.class)
public class BoardTest
{
	static final int S = 80;
	// no line and no move; ONE_MOVE (one cell changed) has one move: (6,4) with (7,4), after which
	// the quest board may have none left and shuffle itself
	static final String NO_MOVE = "abcdeabc/cdeabcde/eabcdeab/bcdeabcd/deabcdea/abcdeabc/cdeabcde/eabcdeab";
	static final String ONE_MOVE = "abcdeabc/cdeabcde/eabcdeab/bcdeabcd/deabcdea/abcdeabc/cdeabcde/eabbdeab";

	/** A level of the given file as Match3 sets it up (init), with its board not yet filled. */
	static Match3 level(String file, int mode, int level) throws Exception
	{
		AppCtrl.context = Robolectric.buildActivity(Activity.class).get();
		Game.gameMode = mode;
		Levels.loadLevels(file);
		new Awards();
		Game.imgFnt = new ImageFont[] {new ImageFont()};
		Match3 m = new Match3(new Town(), level);
		m.init();
		// what Match3.validate sets from the layout
		Match3Board.itemSize = Match3Item.itemSize = S;
		dConst.Init();
		Match3Item.maxSpeed = dConst.itemSpeed[16];
		return m;
	}

	static Field mb() throws Exception
	{
		Field f = Match3.class.getDeclaredField("mb");
		f.setAccessible(true);
		return f;
	}

	static Match3Board board(Match3 m) throws Exception
	{
		return (Match3Board) mb().get(m);
	}

	/** rows as tools/Levels writes puzzles: a-g gem, A-G crystal, h-n steel, '*' joker, '.' empty */
	static byte[] cells(String rows)
	{
		byte[] b = new byte[64];
		String s = rows.replace("/", "");
		for (int i = 0; i < 64; i++) {
			char c = s.charAt(i);
			b[i] = (byte) (c == '.' ? -1 : c == '*' ? 14 : c >= 'h' ? c - 'h' << 1 | 0x10 : c >= 'a' ? c - 'a' << 1 : c - 'A' << 1 | 1);
		}
		return b;
	}

	static String rows(Match3Board b)
	{
		StringBuilder s = new StringBuilder();
		for (int r = 0; r < 8; r++) {
			if (r > 0) s.append('/');
			for (int c = 0; c < 8; c++) {
				int n = b.board[r][c];
				Match3Item it = n < 0 ? null : b.items[n];
				s.append(it == null ? '.' : it.type == 14 ? '*' : (char) ((it.frozen ? 'h' : (it.type & 1) == 1 ? 'A' : 'a') + (it.type >> 1)));
			}
		}
		return s.toString();
	}

	/** Runs frames until the board rests; returns 1 if any frame reported no move left. */
	static int rest(Match3Board b)
	{
		int res = 0;
		for (int i = 0; i < 2000 && (i < 3 || b.isAnimation); i++)
			res |= b.next(GameView.INTERVAL);
		assertFalse("board rests", b.isAnimation);
		return res;
	}

	static void tapTap(Match3Board b, int r1, int c1, int r2, int c2)
	{
		b.selectItem(c1 * S + S / 2, r1 * S + S / 2);
		b.selectItem(c2 * S + S / 2, r2 * S + S / 2);
	}

	@Test
	public void swaps() throws Exception
	{
		Match3 m = level("quest.dat", 0, 0);
		byte[] bonus = new byte[64];
		Arrays.fill(bonus, (byte) -1);
		bonus[0] = Town.BONUS_SOLIDARITY | 1 << 3;
		Match3Board b = new Match3Board(m, 0, cells(ONE_MOVE), bonus, false);
		mb().set(m, b);
		b.fillBoard(false);
		assertEquals(0, rest(b));
		// no line: both gems go back, nothing counted
		tapTap(b, 0, 0, 0, 1);
		rest(b);
		assertEquals(ONE_MOVE, rows(b));
		assertEquals(0, m.moves);
		// the line b-b-b in the bottom row goes, its column and the others refill from the top
		Match3Item[] line = {b.items[b.board[7][2]], b.items[b.board[7][3]], b.items[b.board[6][4]]};
		tapTap(b, 6, 4, 7, 4);
		rest(b);
		assertEquals(1, m.moves);
		assertTrue("removed: " + m.destroyed, m.destroyed >= 3);
		assertEquals(64, b.getItemsLast());
		for (int i = 0; i < 64; i++) {
			assertTrue(b.board[i >> 3][i & 7] >= 0);
			for (Match3Item it : line) assertNotEquals(it, b.items[b.board[i >> 3][i & 7]]);
		}
		// a saved game comes back as it was
		Match3 saved = new Match3(new Town(), m.getData());
		saved.init();
		Match3Board again = board(saved);
		again.fillBoard(false);
		rest(again);
		assertEquals(rows(b), rows(again));
		assertArrayEquals(b.bonusState, again.bonusState);
		assertTrue(Arrays.toString(again.bonusState).contains("10"));
		// a shuffle keeps the gems, leaves no line and a move
		String before = rows(b);
		assertTrue(b.mixBoard());
		rest(b);
		assertNotEquals(before, rows(b));
		assertEquals(sorted(before), sorted(rows(b)));
		assertTrue(b.getMoves());
	}

	static String sorted(String s)
	{
		char[] c = s.toCharArray();
		Arrays.sort(c);
		return new String(c);
	}

	@Test
	public void noMoveLeft() throws Exception
	{
		// quest: the board reshuffles itself
		Match3 m = level("quest.dat", 0, 0);
		Match3Board b = new Match3Board(m, 0, cells(NO_MOVE), null, false);
		b.fillBoard(false);
		assertFalse(b.getMoves());
		assertEquals(0, rest(b));
		assertTrue(b.getMoves());
		assertEquals(sorted(NO_MOVE), sorted(rows(b)));
		// puzzle with a crystal left: reported
		m = level("puzzle.dat", 2, 0);
		b = new Match3Board(m, 0, cells(NO_MOVE.replace("eabcdeab/bcde", "eabcdeab/Bcde")), null, true);
		b.fillBoard(true);
		assertEquals(1, rest(b));
	}

	@Test
	public void puzzleUndo() throws Exception
	{
		Match3 m = level("puzzle.dat", 2, 0);
		Match3Board b = new Match3Board(m, 0, cells(ONE_MOVE.replace("abcdeabc/c", "Abcdeabc/c")), null, true);
		b.fillBoard(true);
		rest(b);
		String start = rows(b);
		assertFalse(b.hasUndo());
		tapTap(b, 6, 4, 7, 4);
		rest(b);
		// no refill in a puzzle: the gems above fall, the top of those columns stays empty
		assertEquals(61, b.getItemsLast());
		assertTrue(rows(b), rows(b).startsWith("Ab...abc/"));
		assertTrue(b.hasUndo());
		assertEquals(1, m.moves);
		b.undo();
		rest(b);
		assertEquals(start, rows(b));
		assertEquals(0, m.moves);
		assertFalse(b.hasUndo());
	}

	@Test
	public void storedSolutionsSolveThePuzzles() throws Exception
	{
		for (int l = 0; l < 40; l++) {
			Match3 m = level("puzzle.dat", 2, l);
			Match3Board b = board(m);
			b.fillBoard(true);
			rest(b);
			for (int[] x : Golovo.xodi[l]) {
				int c = x[0] + (x[2] == 0 ? 1 : x[2] == 1 ? -1 : 0), r = x[1] + (x[2] == 2 ? 1 : x[2] == 3 ? -1 : 0);
				tapTap(b, x[1], x[0], r, c);
				rest(b);
			}
			assertEquals("crystals left on puzzle " + l, 0, b.getCrystals());
			assertEquals("crystals collected on puzzle " + l, m.maxCrystals, m.crystals);
			assertEquals("moves on puzzle " + l, Golovo.xodi[l].length, m.moves);
			assertTrue("within the level's moves " + l, m.moves <= Levels.levels[l][Levels.PARAM_MOVES_TO_WIN]);
		}
		assertTrue(Arrays.deepEquals(Golovo.xodi[20], Golovo.xodi[40]));
	}
}
