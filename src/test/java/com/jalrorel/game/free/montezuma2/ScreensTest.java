package com.jalrorel.game.free.montezuma2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Every layout file loads through Loader.init for its screen, and each screen's validate runs on
 * it and draws: the menu pages of m.n, awards (c.l), records (d.l), map (b.l), town (a.l),
 * profiles (f.l) and the five bonus levels (g.l). The other job tests use the helpers here.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreensTest
{
	/** the back buttons' red */
	static final int BACK = 0x9e2b25;

	static void waitFor(BooleanSupplier c)
	{
		for (int i = 0; !c.getAsBoolean() && i < 500; i++) Play.idle(20);
		Play.idle(200);
	}

	/** Waits up to 5 s for c to hold, asserts it, and lets the game finish that tick. */
	static void expect(String what, BooleanSupplier c)
	{
		for (int i = 0; !c.getAsBoolean() && i < 250; i++) Play.idle(20);
		assertTrue(what, c.getAsBoolean());
		Play.idle(100);
	}

	/** Waits for s to be the current screen, validated (it drops touches until then). */
	static void on(String what, GameScreen s)
	{
		expect(what, () -> s != null && GameView.getCurrent() == s && s._isValid());
	}

	/** Waits for the window with this ID. */
	static void windowUp(String what, int id)
	{
		expect(what, () -> window() != null && window().ID == id);
	}

	/** Waits until the main menu page takes taps: buttons built, the sign-in wait over. */
	static void toMenu()
	{
		waitFor(() -> GameView.getCurrent() == Game.menu && Game.menu._isValid() && Menu.numMenu == MainMenu.MENU_MAIN
			&& Game.menu.itemsCount > 0 && !Game.gpgs.needWait());
		assertTrue("main menu", Game.menu.itemsCount > 0 && !Game.gpgs.needWait());
	}

	static void startToMenu()
	{
		Play.start();
		toMenu();
	}

	/** the open window, or null */
	static Window window()
	{
		try {
			Field f = GameView.class.getDeclaredField("window");
			f.setAccessible(true);
			return (Window) f.get(null);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** Taps the centre of the button with this ID of the open window, else of the screen. */
	static void tapButton(int id)
	{
		BaseView v = window() != null ? window() : GameView.getCurrent();
		for (int i = 0; i < v.itemsCount; i++)
			if (v.items[i].ID == id) {
				int[] r = v.items[i].rect;
				Play.tap(v.x + (r[0] + r[2]) / 2, v.y + (r[1] + r[3]) / 2);
				return;
			}
		throw new AssertionError("no button " + id + " on " + v);
	}

	static int pixel(int x, int y)
	{
		return Play.shot().getPixel(x, y) & 0xffffff;
	}

	/** Makes s the current screen, then blanks the last frame so what is checked next is new. */
	static void show(GameScreen s)
	{
		GameView.setCurrent(s);
		on("shown", s);
		Play.screen.eraseColor(0);
	}

	@Test
	public void everyScreenLoadsItsLayout()
	{
		Play.start();
		waitFor(() -> Menu.numMenu == MainMenu.MENU_TITLE);
		expect("title page", () -> pixel(640, 270) == 0x2c6fbb);
		waitFor(() -> Menu.numMenu == MainMenu.MENU_MAIN && Game.menu.itemsCount > 0);
		assertEquals("main page buttons", 14, Game.menu.itemsCount);

		// options, help pages, about, languages, statistics pages: each with its back button
		for (int page : new int[] {3, 4, 9, 10, 11, 12, 13, 14, 5, 8, 15, 16, 17}) {
			show(Game.awards);
			Game.showMenu(page);
			on("menu", Game.menu);
			assertEquals(page, Menu.numMenu);
			Play.screen.eraseColor(0);
			expect("page " + page, () -> pixel(1270, 715) == BACK);
		}
		show(Game.awards);
		expect("awards", () -> pixel(1270, 715) == BACK);
		show(Game.records);
		expect("records", () -> pixel(1270, 715) == BACK);
		Game.showMenu(MainMenu.MENU_MAIN);
		toMenu();
		tapButton(12);	// the town button builds the quest map
		on("town", Game.town);
		Play.screen.eraseColor(0);
		expect("town", () -> pixel(1270, 715) == BACK);
		show(Game.quest);
		expect("map", () -> pixel(1270, 715) == BACK);
		Game.showHeroes();
		waitFor(() -> window() instanceof KeyboardWnd);
		assertSame(Game.heroes, GameView.getCurrent());
		Play.screen.eraseColor(0);
		expect("profiles and the keyboard", () -> window() instanceof KeyboardWnd && pixel(150, 350) == 0x4a3423);
		Play.key(android.view.KeyEvent.KEYCODE_BACK);
		for (int level = 0; level < 5; level++) {
			show(new BonusLevel(level));
			expect("bonus level " + level, () -> pixel(1045, 610) == BACK);
		}
		Gamelet.nadoExit = true;
		Play.idle(300);
	}
}
