package com.jalrorel.game.free.montezuma2;

import android.graphics.Bitmap;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * MIDP drawing over an android.graphics.Canvas. Coordinates are game pixels: every operation is
 * scaled by getScaleX/getScaleY and cut to the clip, which this class keeps itself so that
 * setClip can also widen it. Colours are always opaque.
 */
public class Graphics {

	// Anchors
	public static final int HCENTER = 1;
	public static final int VCENTER = 2;
	public static final int LEFT = 4;
	public static final int RIGHT = 8;
	public static final int TOP = 16;
	public static final int BOTTOM = 32;
	public static final int BASELINE = 64;

	public static final int TRANS_NONE = 0;

	// MIDP stroke styles
	private static final int SOLID = 0;
	private static final int DOTTED = 1;

	/**
	 * The target. GraphicsCanvas sets it; MidletViewCanvas replaces it every frame.
	 */
	protected android.graphics.Canvas canvas = null;

	/**
	 * Holds the current colour. No anti-aliasing, so filled shapes keep the exact colour.
	 */
	protected final Paint paint = new Paint();

	/**
	 * The accumulated translate, in game pixels.
	 */
	protected int iTranslateX = 0;
	protected int iTranslateY = 0;

	/**
	 * Clip in untranslated game pixels; bClip false means the whole target.
	 */
	private boolean bClip = false;
	private int iClipX, iClipY, iClipW, iClipH;

	private int iStrokeStyle = SOLID;
	private Font font = null;

	private final Rect rectSrc = new Rect();
	private final RectF rectDst = new RectF();
	private final Path path = new Path();
	private static final DashPathEffect DOTS = new DashPathEffect(new float[] { 1, 1 }, 0);

	public Graphics() {
		// A new Paint anti-aliases by default.
		paint.setAntiAlias(false);
		paint.setColor(0xFF000000);
	}

	/**
	 * Scale from game pixels to target pixels. 1 here; the screen's GraphicsCanvas overrides it.
	 */
	protected float getScaleX() {
		return 1f;
	}

	protected float getScaleY() {
		return 1f;
	}

	/**
	 * Every drawing operation runs between begin and end: begin saves the target, scales it and
	 * applies the clip. False when there is no target.
	 */
	protected boolean begin() {
		if (canvas == null)
			return false;
		canvas.save();
		float sx = getScaleX(), sy = getScaleY();
		if (sx != 1f || sy != 1f)
			canvas.scale(sx, sy);
		if (bClip) {
			int x = iClipX - iTranslateX, y = iClipY - iTranslateY;
			canvas.clipRect(x, y, x + iClipW, y + iClipH);
		}
		return true;
	}

	protected void end() {
		canvas.restore();
	}

	/*-------- colour, font, stroke --------*/

	public void setColor(int rgb) {
		paint.setColor(0xFF000000 | rgb);
	}

	public void setFont(Font f) {
		font = f;
	}

	public void setStrokeStyle(int style) {
		iStrokeStyle = style;
	}

	/*-------- translate and clip --------*/

	/**
	 * Moves the origin. The target follows at once, so the change applies to the drawing that
	 * comes next.
	 */
	public void translate(int x, int y) {
		iTranslateX += x;
		iTranslateY += y;
		if (canvas != null)
			canvas.translate(x * getScaleX(), y * getScaleY());
	}

	/**
	 * Replaces the clip, so it can be widened again.
	 */
	public void setClip(int x, int y, int width, int height) {
		bClip = true;
		iClipX = x + iTranslateX;
		iClipY = y + iTranslateY;
		iClipW = width;
		iClipH = height;
	}

	public int getClipX() {
		return (bClip ? iClipX : 0) - iTranslateX;
	}

	public int getClipY() {
		return (bClip ? iClipY : 0) - iTranslateY;
	}

	public int getClipWidth() {
		if (bClip)
			return iClipW;
		return canvas == null ? 0 : (int) (canvas.getWidth() / getScaleX());
	}

	public int getClipHeight() {
		if (bClip)
			return iClipH;
		return canvas == null ? 0 : (int) (canvas.getHeight() / getScaleY());
	}

	/*-------- shapes --------*/

	public void fillRect(int x, int y, int width, int height) {
		if (width <= 0 || height <= 0 || !begin())
			return;
		canvas.drawRect(x, y, x + width, y + height, paint);
		end();
	}

	/**
	 * Covers width+1 by height+1 pixels, as in MIDP.
	 */
	public void drawRect(int x, int y, int width, int height) {
		if (width < 0 || height < 0 || !begin())
			return;
		stroke(true);
		canvas.drawRect(x + 0.5f, y + 0.5f, x + width + 0.5f, y + height + 0.5f, paint);
		stroke(false);
		end();
	}

	public void drawLine(int x1, int y1, int x2, int y2) {
		if (!begin())
			return;
		stroke(true);
		canvas.drawLine(x1 + 0.5f, y1 + 0.5f, x2 + 0.5f, y2 + 0.5f, paint);
		// MIDP draws both end points; Android's line may leave them out.
		canvas.drawPoint(x1 + 0.5f, y1 + 0.5f, paint);
		canvas.drawPoint(x2 + 0.5f, y2 + 0.5f, paint);
		stroke(false);
		end();
	}

	/**
	 * arcWidth and arcHeight are the corner diameters.
	 */
	public void fillRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
		if (width <= 0 || height <= 0 || !begin())
			return;
		rectDst.set(x, y, x + width, y + height);
		canvas.drawRoundRect(rectDst, arcWidth / 2f, arcHeight / 2f, paint);
		end();
	}

	/**
	 * MIDP angles: 0 is 3 o'clock and positive angles turn counter-clockwise, the other way round
	 * from Android, so the sector is mirrored into Android's angles.
	 */
	public void fillArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
		if (width <= 0 || height <= 0 || !begin())
			return;
		if (arcAngle < 0) {
			startAngle += arcAngle;
			arcAngle = -arcAngle;
		}
		rectDst.set(x, y, x + width, y + height);
		// Counter-clockwise from startAngle is, in Android's clockwise angles, from
		// -(startAngle + arcAngle) clockwise over arcAngle.
		canvas.drawArc(rectDst, -startAngle - arcAngle, arcAngle, true, paint);
		end();
	}

	// Switches the paint to outline drawing in the current stroke style, and back.
	private void stroke(boolean on) {
		paint.setStyle(on ? Paint.Style.STROKE : Paint.Style.FILL);
		paint.setPathEffect(on && iStrokeStyle == DOTTED ? DOTS : null);
	}

	/*-------- images --------*/

	public void drawImage(Image img, int x, int y, int anchor) {
		int w = img.getWidth(), h = img.getHeight();
		drawBitmap(img.bitmap, 0, 0, w, h, anchorX(x, w, anchor), anchorY(y, h, anchor), w, h);
	}

	public void drawRegion(Image img, int x_src, int y_src, int width, int height, int transform, int x_dest, int y_dest, int anchor) {
		drawRegionWithScale(img, x_src, y_src, width, height, transform, x_dest, y_dest, anchor, 10, 10);
	}

	/**
	 * drawRegion whose result is scaled by scaleX10/10 horizontally and scaleY10/10 vertically
	 * (15 means 1.5 times). The anchor applies to the scaled size.
	 */
	public void drawRegionWithScale(Image img, int x_src, int y_src, int width, int height, int transform, int x_dest, int y_dest, int anchor, int scaleX10, int scaleY10) {
		if (width <= 0 || height <= 0)
			return;
		Bitmap bmp = img.bitmap;
		if (transform != TRANS_NONE) {
			// The transformed region is cut out into its own bitmap first.
			bmp = Image.createImage(img, x_src, y_src, width, height, transform).bitmap;
			x_src = y_src = 0;
			width = bmp.getWidth();
			height = bmp.getHeight();
		}
		int w = width * scaleX10 / 10, h = height * scaleY10 / 10;
		drawBitmap(bmp, x_src, y_src, width, height, anchorX(x_dest, w, anchor), anchorY(y_dest, h, anchor), w, h);
	}

	/**
	 * Fills the destination rectangle with the source region, scaled with its proportions kept
	 * until it covers the rectangle; what sticks out is cropped evenly on both sides.
	 */
	public void drawRegionCroPro(Image img, int x_dest, int y_dest, int w_dest, int h_dest, int x_src, int y_src, int w_src, int h_src) {
		if (w_dest <= 0 || h_dest <= 0 || w_src <= 0 || h_src <= 0)
			return;
		float scale = Math.max((float) w_dest / w_src, (float) h_dest / h_src);
		int w = Math.min(w_src, Math.round(w_dest / scale));
		int h = Math.min(h_src, Math.round(h_dest / scale));
		drawBitmap(img.bitmap, x_src + (w_src - w) / 2, y_src + (h_src - h) / 2, w, h, x_dest, y_dest, w_dest, h_dest);
	}

	/**
	 * Draws a region at (x_dest, y_dest) showing only what lies inside the first triCount
	 * triangles of tri (x, y of three corners each, in the same coordinates as the destination).
	 */
	public void drawImageTR(Image img, int x_src, int y_src, int width, int height, int x_dest, int y_dest, int triCount, int[] tri) {
		if (width <= 0 || height <= 0 || triCount <= 0 || !begin())
			return;
		path.reset();
		for (int i = 0; i < triCount; i++) {
			int k = i * 6;
			path.moveTo(tri[k], tri[k + 1]);
			path.lineTo(tri[k + 2], tri[k + 3]);
			path.lineTo(tri[k + 4], tri[k + 5]);
			path.close();
		}
		canvas.clipPath(path);
		rectSrc.set(x_src, y_src, x_src + width, y_src + height);
		rectDst.set(x_dest, y_dest, x_dest + width, y_dest + height);
		canvas.drawBitmap(img.bitmap, rectSrc, rectDst, paint);
		end();
	}

	/**
	 * With processAlpha, the alpha byte of each pixel counts (0 is transparent); without it every
	 * pixel is opaque.
	 */
	public void drawRGB(int[] rgbData, int offset, int scanlength, int x, int y, int width, int height, boolean processAlpha) {
		if (width <= 0 || height <= 0)
			return;
		Bitmap bmp = Bitmap.createBitmap(width, height, processAlpha ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
		bmp.setPixels(rgbData, offset, scanlength, 0, 0, width, height);
		drawBitmap(bmp, 0, 0, width, height, x, y, width, height);
		bmp.recycle();
	}

	// Draws the source rectangle of bmp into the destination rectangle; sizes in pixels.
	private void drawBitmap(Bitmap bmp, int sx, int sy, int sw, int sh, int dx, int dy, int dw, int dh) {
		if (dw <= 0 || dh <= 0 || !begin())
			return;
		rectSrc.set(sx, sy, sx + sw, sy + sh);
		rectDst.set(dx, dy, dx + dw, dy + dh);
		canvas.drawBitmap(bmp, rectSrc, rectDst, paint);
		end();
	}

	private static int anchorX(int x, int width, int anchor) {
		if ((anchor & HCENTER) != 0)
			return x - width / 2;
		if ((anchor & RIGHT) != 0)
			return x - width;
		return x;
	}

	// Images have no baseline; BASELINE is taken as BOTTOM.
	private static int anchorY(int y, int height, int anchor) {
		if ((anchor & VCENTER) != 0)
			return y - height / 2;
		if ((anchor & (BOTTOM | BASELINE)) != 0)
			return y - height;
		return y;
	}

	/*-------- overlays --------*/

	/**
	 * Covers the whole target with the colour, over what is drawn; the clip is not applied.
	 */
	public void drawARGB(int a, int r, int g, int b) {
		if (canvas != null)
			canvas.drawARGB(a, r, g, b);
	}

	/**
	 * Darkens the whole target: level 0 leaves it as it is, 15 is the darkest (alpha 180 black).
	 */
	public void drawImageFade(int level) {
		if (level > 0)
			drawARGB(Math.min(level, 15) * 12, 0, 0, 0);
	}

	/*-------- text --------*/

	/**
	 * Draws the character with the current font in the current colour.
	 */
	public void drawChar(char character, int x, int y, int anchor) {
		Font f = font != null ? font : Font.getDefaultFont();
		if (!begin())
			return;
		String str = String.valueOf(character);
		Paint p = f.paint;
		p.setColor(paint.getColor());
		int w = f.stringWidth(str);
		x = anchorX(x, w, anchor);
		Paint.FontMetrics fm = p.getFontMetrics();
		float base;
		if ((anchor & BASELINE) != 0)
			base = y;
		else if ((anchor & BOTTOM) != 0)
			base = y - fm.descent;
		else if ((anchor & VCENTER) != 0)
			base = y - (fm.ascent + fm.descent) / 2;
		else
			base = y - fm.ascent;
		canvas.drawText(str, x, base, p);
		end();
	}

	/*-------- transforms --------*/

	/**
	 * Fills m for a MIDP transform code (mirror first, then a clockwise turn), for
	 * Bitmap.createBitmap(src, x, y, w, h, m, ...), which moves the result back to the origin
	 * itself; so src is not needed for an offset.
	 */
	public static void fillTransformMatrix(Matrix m, int transform, Bitmap src) {
		m.reset();
		switch (transform) {
		case 2: // TRANS_MIRROR
		case 7: // TRANS_MIRROR_ROT90
		case 1: // TRANS_MIRROR_ROT180
		case 4: // TRANS_MIRROR_ROT270
			m.setScale(-1, 1);
			break;
		}
		switch (transform) {
		case 5: // TRANS_ROT90
		case 7:
			m.postRotate(90);
			break;
		case 3: // TRANS_ROT180
		case 1:
			m.postRotate(180);
			break;
		case 6: // TRANS_ROT270
		case 4:
			m.postRotate(270);
			break;
		}
	}
}
