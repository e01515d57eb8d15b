package com.jalrorel.game.free.montezuma2;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The start: runs the game in its Android host (Robolectric) and plays a script of player steps.
 * <pre>mvn -q test -Dtest=Play -Dsurefire.failIfNoSpecifiedTests=false -Dplay.script=FILE -Dplay.out=DIR</pre>
 * Script lines: tap X Y, drag X1 Y1 X2 Y2, key back|menu, wait MS, shot NAME ('#' starts a comment).
 * It does the host's part only: the surface the game draws on, the main looper, and input through
 * the view's own handlers. Tests use the same helpers.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Play
{
	static final int W = 1280, H = 720;
	static final Bitmap screen = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);

	/** Plays the surface's part: Robolectric's own SurfaceHolder hands out no canvas. */
	static final SurfaceHolder surface = surface(screen);

	/** A surface whose canvas draws into the bitmap b. */
	static SurfaceHolder surface(Bitmap b)
	{
		return new SurfaceHolder() {
			public void addCallback(Callback c) {}
			public void removeCallback(Callback c) {}
			public boolean isCreating() { return false; }
			public void setType(int type) {}
			public void setFixedSize(int w, int h) {}
			public void setSizeFromLayout() {}
			public void setFormat(int format) {}
			public void setKeepScreenOn(boolean on) {}
			public android.graphics.Canvas lockCanvas() { return new android.graphics.Canvas(b); }
			public android.graphics.Canvas lockCanvas(Rect dirty) { return lockCanvas(); }
			public void unlockCanvasAndPost(android.graphics.Canvas c) {}
			public Rect getSurfaceFrame() { return new Rect(0, 0, b.getWidth(), b.getHeight()); }
			public Surface getSurface() { return null; }
		};
	}

	static ActivityController<Application> activity;

	/** Starts the activity, gives the view its surface and waits until Game.init has run. */
	static void start()
	{
		ShadowLog.stream = System.out;
		// the host's media player plays every sound file as half a second of silence
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(500, 0));
		activity = Robolectric.buildActivity(Application.class).setup();
		AppCtrl.midletView.surfHolder = surface;
		AppCtrl.midletView.surfaceCreated(surface);
		for (int t = 0; !Game.init0ended && t < 60000; t += 20) idle(20);
		if (!Game.init0ended) throw new IllegalStateException("Game.init did not finish");
	}

	/** Lets the game thread run for ms while the main looper works off what it was sent. */
	static void idle(long ms)
	{
		for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; ) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			try { Thread.sleep(10); } catch (InterruptedException e) { return; }
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void touch(int action, int x, int y)
	{
		long t = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
		AppCtrl.midletView.dispatchTouchEvent(e);
		e.recycle();
	}

	static void tap(int x, int y)
	{
		touch(MotionEvent.ACTION_DOWN, x, y);
		idle(150);
		touch(MotionEvent.ACTION_UP, x, y);
		idle(150);
	}

	static void drag(int x1, int y1, int x2, int y2)
	{
		touch(MotionEvent.ACTION_DOWN, x1, y1);
		idle(100);
		for (int i = 1; i <= 8; i++) {
			touch(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 8, y1 + (y2 - y1) * i / 8);
			idle(50);
		}
		touch(MotionEvent.ACTION_UP, x2, y2);
		idle(150);
	}

	static void key(int keyCode)
	{
		AppCtrl.midletView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		idle(150);
		AppCtrl.midletView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
		idle(150);
	}

	/** A copy of the last frame the game drew. */
	static Bitmap shot()
	{
		synchronized (surface) {
			return screen.copy(Bitmap.Config.ARGB_8888, false);
		}
	}

	@Test
	public void play() throws Exception
	{
		File out = new File(System.getProperty("play.out", "target/play"));
		out.mkdirs();
		start();
		for (String line : Files.readAllLines(new File(System.getProperty("play.script")).toPath())) {
			String[] a = line.trim().split("\\s+");
			if (a[0].isEmpty() || a[0].startsWith("#")) continue;
			System.out.println("play: " + line.trim());
			switch (a[0]) {
			case "tap": tap(Integer.parseInt(a[1]), Integer.parseInt(a[2])); break;
			case "drag": drag(Integer.parseInt(a[1]), Integer.parseInt(a[2]), Integer.parseInt(a[3]), Integer.parseInt(a[4])); break;
			case "key": key(a[1].equals("menu") ? KeyEvent.KEYCODE_MENU : KeyEvent.KEYCODE_BACK); break;
			case "wait": idle(Long.parseLong(a[1])); break;
			case "shot":
				try (FileOutputStream f = new FileOutputStream(new File(out, a[1] + ".png"))) {
					shot().compress(Bitmap.CompressFormat.PNG, 100, f);
				}
				break;
			default: throw new IllegalArgumentException("unknown step: " + line);
			}
		}
		Gamelet.nadoExit = true;
		idle(500);
	}
}
