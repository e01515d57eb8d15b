package com.jalrorel.game.free.montezuma2;

import android.graphics.Paint;
import android.graphics.Typeface;

/**
 * A font is an anti-aliased Paint; the size is in pixels. Graphics.drawChar draws with this
 * Paint, so stringWidth measures what is drawn.
 */
public class Font {

	private static Font defaultFont = null;

	public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	/**
	 * face is not used (every face is the default typeface); style bits 1 and 2 are bold and italic.
	 */
	public Font(int face, int style, int size) {
		paint.setTypeface(Typeface.defaultFromStyle(style & (Typeface.BOLD | Typeface.ITALIC)));
		paint.setTextSize(size);
	}

	public int stringWidth(String str) {
		return (int) Math.ceil(paint.measureText(str));
	}

	/**
	 * The plain font at Android's default text size plus MidletAppConfig.DEFAULT_FONT_SIZE_ADD.
	 */
	public static synchronized Font getDefaultFont() {
		if (defaultFont == null)
			defaultFont = new Font(0, 0, (int) new Paint().getTextSize() + MidletAppConfig.DEFAULT_FONT_SIZE_ADD);
		return defaultFont;
	}
}
