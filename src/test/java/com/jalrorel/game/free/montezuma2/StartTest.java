/*
 * Runs Play.start's activity steps one at a time to look at start-up midway. After resume it finds
 * the thread running Gamelet.startApp by scanning all stack traces, and checks that thread is off
 * the main looper and that Game.init has not ended. Then it makes the activity visible, gives the
 * view its surface and waits for Game.init0ended and the main menu. The first menu frame is judged
 * by comparing it with an earlier screenshot and by counting sampled colours.
 */
package com.jalrorel.game.free.montezuma2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.os.Looper;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The start-up chain: Application -> AppCtrl -> Gamelet.startApp -> Game.init -> main menu. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest
{
	/** the thread now running Gamelet.startApp, or null */
	static Thread startAppThread()
	{
		// Returns the first thread whose stack has a Gamelet.startApp frame; null before that
		// thread starts or once startApp has returned.
		for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet())
			for (StackTraceElement s : e.getValue())
				if (s.getClassName().equals(Gamelet.class.getName()) && s.getMethodName().equals("startApp"))
					return e.getKey();
		return null;
	}

	static int colours(Bitmap b)
	{
		Set<Integer> c = new HashSet<Integer>();
		// Samples every eighth pixel both ways: a 1280x720 shot gives 160 x 90 = 14400 samples,
		// and distinct ARGB values are counted.
		for (int y = 0; y < b.getHeight(); y += 8)
			for (int x = 0; x < b.getWidth(); x += 8)
				c.add(b.getPixel(x, y));
		return c.size();
	}

	@Test
	public void startsIntoMainMenu()
	{
		// Every media data source gets a 500 ms duration and no preparation delay, so the shadowed
		// MediaPlayer has media info for any sound the game loads.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(500, 0));
		// Play.start's steps, with a look in between: resumed but not yet laid out, startApp
		// waits for the view's size on a thread other than the UI thread
		ActivityController<Application> ac = Robolectric.buildActivity(Application.class).create().start().postCreate(null).resume();
		Thread t = null;
		// Up to 200 sleeps of 10 ms, about 2 s, for startApp's thread to appear.
		for (int i = 0; t == null && i < 200; i++) {
			Utils.sleep(10);
			t = startAppThread();
		}
		assertTrue("startApp is running", t != null);
		assertNotEquals(Looper.getMainLooper().getThread(), t);
		assertFalse(Game.init0ended);

		ac.visible();
		AppCtrl.midletView.surfHolder = Play.surface;
		AppCtrl.midletView.surfaceCreated(Play.surface);
		// Up to 3000 idles of 20 ms, about 60 s, for Game.init to finish.
		for (int i = 0; !Game.init0ended && i < 3000; i++) Play.idle(20);
		assertTrue("Game.init ran to its end", Game.init0ended);
		assertEquals(1280, AppCtrl.WIDTHPIXELS);
		assertSame(Gamelet.gameView, AppCtrl.getCurrentCanvas());

		// logo pages, then the main menu's first frame on the screen
		Bitmap logo = Play.shot();
		for (int i = 0; !(GameView.getCurrent() instanceof MainMenu && Menu.numMenu == MainMenu.MENU_MAIN) && i < 1000; i++) Play.idle(20);
		assertTrue("main menu", GameView.getCurrent() instanceof MainMenu && Menu.numMenu == MainMenu.MENU_MAIN);
		Play.idle(500);
		Bitmap menu = Play.shot();
		assertFalse("a new frame", menu.sameAs(logo));
		// More than 20 distinct sampled colours rules out a blank or single-colour frame.
		assertTrue("not blank: " + colours(menu), colours(menu) > 20);
		Gamelet.nadoExit = true;
		Play.idle(300);
	}
}
