/*
 * Tests the lcdui layer on Robolectric's native graphics: Graphics draws into an Image and the
 * result is read back from its Bitmap. Probe canvases log how Display switches between them and
 * which game action a key gives. A MidletViewCanvas painting into a 640x360 bitmap shows scaling
 * and key routing from the view. The box helper finds the bounding box of one exact colour, and
 * most drawing asserts are written with it.
 */
package com.jalrorel.game.free.montezuma2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.SurfaceHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The lcdui layer: Graphics rules, Display switching, keys and painting through the view. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LcduiTest
{
	/**
	 * Full ARGB as Bitmap.getPixel returns it; setColor is given plain RGB, and the drawn pixels
	 * come out opaque.
	 */
	static final int RED = 0xFFFF0000, GREEN = 0xFF00FF00, BLUE = 0xFF0000FF;

	/** "x0,y0,x1,y1": the box of the pixels of that colour, "" when there are none */
	static String box(Bitmap b, int colour)
	{
		int x0 = 99999, y0 = 99999, x1 = -1, y1 = -1;
		for (int y = 0; y < b.getHeight(); y++)
			for (int x = 0; x < b.getWidth(); x++)
				if (b.getPixel(x, y) == colour) {
					x0 = Math.min(x0, x); y0 = Math.min(y0, y);
					x1 = Math.max(x1, x); y1 = Math.max(y1, y);
				}
		// x1 stays -1 only when no pixel matched; otherwise the corners are inclusive, e.g. a 4x2
		// block drawn at 20,20 yields "20,20,23,21".
		return x1 < 0 ? "" : x0 + "," + y0 + "," + x1 + "," + y1;
	}

	static void clear(Graphics g)
	{
		// The clip is reset first so a clip narrowed by the previous step can't keep the black
		// fill out.
		g.setClip(0, 0, 40, 40);
		g.setColor(0);
		g.fillRect(0, 0, 40, 40);
	}

	@Test
	public void anchorsClipAndShapes()
	{
		Image src = Image.createImage(4, 2);
		src.getGraphics().setColor(0xFF0000);
		src.getGraphics().fillRect(0, 0, 4, 2);
		Image img = Image.createImage(40, 40);
		Graphics g = img.getGraphics();
		Bitmap b = img.bitmap;

		clear(g);
		g.drawImage(src, 20, 20, 0);
		assertEquals("20,20,23,21", box(b, RED));
		clear(g);
		// Centring shifts by half the size: x = 20 - 4/2 = 18, y = 20 - 2/2 = 19.
		g.drawImage(src, 20, 20, Graphics.HCENTER | Graphics.VCENTER);
		assertEquals("18,19,21,20", box(b, RED));
		clear(g);
		// RIGHT|BOTTOM puts the far corner at the anchor: 20 - 4 = 16 and 20 - 2 = 18.
		g.drawImage(src, 20, 20, Graphics.RIGHT | Graphics.BOTTOM);
		assertEquals("16,18,19,19", box(b, RED));
		// scales in tenths; the anchor applies to the scaled size
		clear(g);
		// 20 and 15 tenths make the 4x2 image 8x3; centred at 20,20 it starts at x 16 and y 20 -
		// 3/2 = 19.
		g.drawRegionWithScale(src, 0, 0, 4, 2, Graphics.TRANS_NONE, 20, 20, Graphics.HCENTER | Graphics.VCENTER, 20, 15);
		assertEquals("16,19,23,21", box(b, RED));

		// clip in translated coordinates; saved, narrowed, and widened again
		clear(g);
		g.translate(5, 5);
		g.setClip(0, 0, 10, 10);
		int cx = g.getClipX(), cy = g.getClipY(), cw = g.getClipWidth(), ch = g.getClipHeight();
		// Clip coordinates read back relative to the translated origin.
		assertEquals("0,0,10,10", cx + "," + cy + "," + cw + "," + ch);
		g.setClip(2, 2, 3, 3);
		g.setColor(0x0000FF);
		g.fillRect(-5, -5, 40, 40);
		// The narrowed clip 2,2,3,3 lies at 7..9 on the bitmap after the 5,5 translation.
		assertEquals("7,7,9,9", box(b, BLUE));
		// Restoring the saved values widens the clip again, so setClip replaces the clip rather
		// than intersecting with it.
		g.setClip(cx, cy, cw, ch);
		g.setColor(0x00FF00);
		g.fillRect(-5, -5, 40, 40);
		assertEquals("5,5,14,14", box(b, GREEN));
		g.translate(-5, -5);
		// Translating back leaves the clip where it was on the bitmap and reports it from the new
		// origin.
		assertEquals(5, g.getClipX());

		// MIDP arcs turn counter-clockwise from 3 o'clock: 0..90 is the top-right quadrant
		clear(g);
		g.setColor(0xFF0000);
		g.fillArc(0, 0, 20, 20, 0, 90);
		// Screen y grows downward, so 15,5 lies in the upper-right quadrant.
		assertEquals(RED, b.getPixel(15, 5));
		assertEquals(0xFF000000, b.getPixel(5, 5));
		assertEquals(0xFF000000, b.getPixel(15, 15));
		assertEquals(0xFF000000, b.getPixel(5, 15));
		// drawRect covers width+1 x height+1, outline only
		clear(g);
		g.setColor(0x00FF00);
		g.drawRect(22, 22, 4, 3);
		assertEquals("22,22,26,25", box(b, GREEN));
		assertEquals(0xFF000000, b.getPixel(24, 23));
	}

	static class Probe extends Canvas
	{
		final String name;
		final StringBuilder log;
		int color = 0xFF0000, action = -1;
		Probe(String name, StringBuilder log) { this.name = name; this.log = log; }
		protected void paint(Graphics g) { g.setColor(color); g.fillRect(100, 100, 200, 100); }
		/**
		 * Logging getCurrent here shows whether the new canvas is already current when showNotify
		 * runs.
		 */
		protected void showNotify() { log.append(name + "+" + (Display.getDisplay(null).getCurrent() == this) + " "); }
		protected void hideNotify() { log.append(name + "- "); }
		protected void keyPressed(int keyCode) { action = getGameAction(keyCode); }
	}

	@Test
	public void displaySwitchingAndGameActions()
	{
		StringBuilder log = new StringBuilder();
		Probe a = new Probe("a", log), b = new Probe("b", log);
		Display d = Display.getDisplay(null);
		assertSame(d, Display.getDisplay(Gamelet.instance));
		d.setCurrent(a);
		// The repeated setCurrent(a) adds nothing to the log: a is shown once, with no hide in
		// between.
		d.setCurrent(a);
		assertSame(a, AppCtrl.getCurrentCanvas());
		d.setCurrent(b);
		d.setCurrent(null);
		assertEquals("a+true a- b+true b- ", log.toString());
		assertNull(AppCtrl.getCurrentCanvas());

		// Numeric keys 2, 8, 4, 6, 5 and the Android D-pad codes 19 to 23 (up, down, left, right,
		// centre) map to game actions; the last two codes map to none and give 0.
		int[][] map = { {Canvas.KEY_NUM2, Canvas.UP}, {Canvas.KEY_NUM8, Canvas.DOWN}, {Canvas.KEY_NUM4, Canvas.LEFT},
				{Canvas.KEY_NUM6, Canvas.RIGHT}, {Canvas.KEY_NUM5, Canvas.FIRE}, {19, Canvas.UP}, {20, Canvas.DOWN},
				{21, Canvas.LEFT}, {22, Canvas.RIGHT}, {23, Canvas.FIRE}, {1048561, 0}, {1048560, 0} };
		for (int[] m : map)
			assertEquals("key " + m[0], m[1], a.getGameAction(m[0]));
	}

	@Test
	public void canvasPaintedThroughView()
	{
		final Bitmap screen = Bitmap.createBitmap(640, 360, Bitmap.Config.ARGB_8888);
		SurfaceHolder holder = Play.surface(screen);
		MidletViewCanvas v = new MidletViewCanvas(RuntimeEnvironment.getApplication());
		AppCtrl.midletView = v;
		v.surfHolder = holder;
		v.surfaceCreated(holder);
		v.onSizeChanged(640, 360, 0, 0); // half the stage: drawing is scaled by 0.5

		Probe c = new Probe("c", new StringBuilder()), other = new Probe("o", new StringBuilder());
		other.color = 0x0000FF;
		Display.getDisplay(null).setCurrent(c);
		// The canvas keeps the 1280x720 size whatever the view's size.
		assertEquals(1280, c.getWidth());
		assertEquals(720, c.getHeight());
		c.repaint();
		// The probe's 200x100 rectangle at 100,100 lands at 50..149 by 50..99 at half scale.
		assertEquals("50,50,149,99", box(screen, RED));
		other.repaint(); // not current: not painted
		assertEquals("", box(screen, BLUE));

		// keys reach the current canvas through the view's key map
		v.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
		assertEquals(Canvas.LEFT, c.action);
		v.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_8));
		// KEYCODE_8 gives DOWN, as KEY_NUM8 does in the map above.
		assertEquals(Canvas.DOWN, c.action);
		// Clears the statics set here so later tests don't see this view or canvas.
		Display.getDisplay(null).setCurrent(null);
		AppCtrl.midletView = null;
	}
}
