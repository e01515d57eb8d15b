/*
 * Draws text from a glyph atlas image and a .dat table of per-glyph positions and widths, which
 * one of the init methods must load before any drawing or measuring. Each character's index in
 * sFont selects its entry in the parallel offset and width arrays. Spaces advance by spaceWidth,
 * while '~', '|' and characters missing from the table are skipped without advancing. The colored
 * init also builds a second atlas at runtime from Game.abc with an outlined system font.
 * drawString and stringWidth switch to that atlas for strings with characters outside the
 * testStringNumbers set, unless onlyImageFont or Game.IMAGE_FONT is set.
 */
package com.jalrorel.game.free.montezuma2;

import java.io.DataInputStream;

public final class ImageFont {

    /**
     * When true, the outside-the-numeric-set test is skipped, so drawString and stringWidth keep
     * using the loaded atlas even after a colored init.
     */
    public boolean onlyImageFont = false;

    public String sFont;
    private Image pImageFont;

    public String sFontDef;
    private Image pImageFontDef;

    public int fontColor = 0;
    public int ramkaColor = 0xffffff;

    public static int font01Color = 0xf3b011;
    public static int ramka01Color = 0;

    public static int font3Color = 0x3a1f02;
    public static int ramka3Color = 0xfff000;

    public static int font4Color = 0x533d19;
    public static int ramka4Color = 0xac9452;

    public static int font5Color = 0xffffff;
    public static int ramka5Color = 0x201803;

    /**
     * Glyph metrics read from the .dat file; index i of each array belongs to the i-th character
     * appended to sFont.
     */
    private byte fontLetterHeight;
    private int[] fontLetterOffsetX;
    private int[] fontLetterOffsetY;
    private byte[] fontLetterWidth;

    /**
     * Metrics for the runtime atlas built by the colored init, indexed by position in sFontDef.
     */
    private int[] fontLetterOffsetXDef;
    private int[] fontLetterOffsetYDef;
    private byte[] fontLetterWidthDef;

    public int baseline = 2;
    public int tracing = 0;
    private int spaceWidth = 2;

    /**
     * Set only by the colored init; it enables the runtime-atlas path for strings that fail
     * testStringNumbers.
     */
    private boolean needDefFont = false;

    /**
     * Loads the atlas image and metric table from path; the .dat layout is a count byte, tracing,
     * spaceWidth, baseline and height bytes, then one UTF string, two ints and a width byte per
     * glyph.
     */
    public void init(String path) {
        try {
            pImageFont = Image.createImage(path + "font_0.png");
            StringBuffer sBuf = new StringBuffer();

            DataInputStream is = new DataInputStream(Platform.getResourceAsStream(path + "font_0.dat"));
            try {
                // Masked so a count byte above 127 reads as 128..255 rather than negative.
                int arrSize = is.readByte() & 0xff;
                tracing = is.readByte();

                spaceWidth = is.readByte() & 0xff;
                baseline = is.readByte();
                fontLetterHeight = is.readByte();

                fontLetterOffsetY = new int[arrSize];
                fontLetterOffsetX = new int[arrSize + 1];
                fontLetterWidth = new byte[arrSize + 1];

                for (int i = 0; i < arrSize; i++) {
                    sBuf.append(is.readUTF());
                    fontLetterOffsetX[i] = is.readInt();
                    fontLetterOffsetY[i] = is.readInt();
                    fontLetterWidth[i] = is.readByte();
                }
                is.close();
            } catch (Exception e) {

            }
            // Runs even after a read error, so sFont holds only the glyphs read before the failure
            // and lookups of the rest return -1 and are skipped.
            sFont = sBuf.toString();
        } catch (Exception e) {
        }
    }

    /**
     * Anchor bits shift the start point before drawing: 1 centers on x, 8 right-aligns, 2 centers
     * on y, 32 puts y at the bottom, and 64 places y on the baseline by moving up height minus
     * baseline.
     */
    public void drawString(String sString, int x, int y, int anchor) {

        boolean onlyDigit = true;
        if (!onlyImageFont && !Game.IMAGE_FONT) {
            onlyDigit = testStringNumbers(sString);
        }

        Graphics pG = Game.getGraphics();

        // The loaded atlas is used unless a colored init happened and the string holds a character
        // outside the numeric set.
        if (!needDefFont || onlyDigit) {

            // Width is measured with the same atlas choice as this branch, so the alignment
            // matches the glyphs drawn.
            if ((anchor & 1) == 1) { x -= stringWidth(sString) >> 1; }
            if ((anchor & 2) == 2) { y -= getHeight() >> 1; }
            if ((anchor & 8) == 8) { x -= stringWidth(sString); }
            if ((anchor & 64) == 64) { y -= getHeight() - baseline; }
            if ((anchor & 32) == 32) { y -= getHeight(); }

            for (int i = 0; i < sString.length(); i++) {
                if (sString.charAt(i) == ' ') {
                    x += spaceWidth;
                    continue;
                }
                if (sString.charAt(i) == '~') {
                    continue;
                }
                if (sString.charAt(i) == '|') {
                    continue;
                }
                int letterPos = sFont.indexOf(sString.charAt(i));

                if (letterPos == -1) {
                    continue;
                }
                // Each glyph is cut from the atlas at its stored offset with its own width and the
                // shared letter height, then x advances by that width plus tracing.
                pG.drawRegion(pImageFont, fontLetterOffsetX[letterPos],  fontLetterOffsetY[letterPos], fontLetterWidth[letterPos], getHeight(), 0, x, y, 0);
                x += fontLetterWidth[letterPos] + tracing;
            }
        } else {
            if ((anchor & 1) == 1) { x -= stringWidth(sString) >> 1; }
            if ((anchor & 2) == 2) { y -= getHeight() >> 1; }
            if ((anchor & 8) == 8) { x -= stringWidth(sString); }
            if ((anchor & 64) == 64) { y -= getHeight() - baseline; }
            if ((anchor & 32) == 32) { y -= getHeight(); }

            for (int i = 0; i < sString.length(); i++) {
                if (sString.charAt(i) == ' ') {
                    x += spaceWidth;
                    continue;
                }
                if (sString.charAt(i) == '~') {
                    continue;
                }
                if (sString.charAt(i) == '|') {
                    continue;
                }
                int letterPos = sFontDef.indexOf(sString.charAt(i));
                if (letterPos == -1) {
                    continue;
                }
                // Runtime-atlas cells include a one-pixel outline on each side, hence the height
                // plus 2; their widths already carry the extra 2.
                pG.drawRegion(pImageFontDef, fontLetterOffsetXDef[letterPos],  fontLetterOffsetYDef[letterPos], fontLetterWidthDef[letterPos], getHeight() + 2, 0, x, y, 0);
                x += fontLetterWidthDef[letterPos] + tracing;
            }
        }

    }

    public int getHeight() {
        return fontLetterHeight;
    }

    /**
     * Sums glyph widths plus tracing per drawn glyph and spaceWidth per space, so tracing also
     * follows the last glyph. Example: "12 3" with widths 5, tracing 1 and spaceWidth 2 gives
     * 6+6+2+6 = 20.
     */
    public int stringWidth(String sString) {
        boolean onlyDigit = true;
        if (!onlyImageFont && !Game.IMAGE_FONT) {
            onlyDigit = testStringNumbers(sString);
        }
        int min_x = 0;

        if (!needDefFont || onlyDigit) {
            for (int i = 0; i < sString.length(); i++) {
                if (sString.charAt(i) == ' ') {
                    min_x += spaceWidth;
                    continue;
                }
                if (sString.charAt(i) == '~') {
                    continue;
                }
                if (sString.charAt(i) == '|') {
                    continue;
                }
                int letterPos = sFont.indexOf(sString.charAt(i));
                if (letterPos == -1) {
                    continue;
                }
                min_x += fontLetterWidth[letterPos];
                min_x += tracing;
            }
        } else {
            for (int i = 0; i < sString.length(); i++) {
                if (sString.charAt(i) == ' ') {
                    min_x += spaceWidth;
                    continue;
                }
                if (sString.charAt(i) == '~') {
                    continue;
                }
                if (sString.charAt(i) == '|') {
                    continue;
                }
                int letterPos = sFontDef.indexOf(sString.charAt(i));
                if (letterPos == -1) {
                    continue;
                }
                min_x += fontLetterWidthDef[letterPos];
                min_x += tracing;
            }
        }
        return min_x;
    }

    /**
     * Loads the image font like init(path) and, when colored is true, renders Game.abc into a new
     * atlas with glyphs in color outlined in borderColor.
     */
    public void init(String path, boolean colored, int color, int borderColor) {
        try {
            pImageFont = Image.createImage(path + "font_0.png");
            StringBuffer sBuf = new StringBuffer();

            DataInputStream is = new DataInputStream(Platform.getResourceAsStream(path + "font_0.dat"));
            try {
                int arrSize = is.readByte() & 0xff;
                tracing = is.readByte();

                spaceWidth = is.readByte();
                baseline = is.readByte();
                fontLetterHeight = is.readByte();

                fontLetterOffsetY = new int[arrSize];
                fontLetterOffsetX = new int[arrSize];
                fontLetterWidth = new byte[arrSize];

                for (int i = 0; i < arrSize; i++) {
                    sBuf.append(is.readUTF());
                    fontLetterOffsetX[i] = is.readInt();
                    fontLetterOffsetY[i] = is.readInt();
                    fontLetterWidth[i] = is.readByte();
                }
                is.close();
            } catch (Exception e) {

            }
            sFont = sBuf.toString();
        } catch (Exception e) {
        }

        if (colored) {
            needDefFont = colored;
            sFontDef = new String(Game.abc);

            int letterC = sFontDef.length();
            fontLetterOffsetXDef = new int[letterC];
            fontLetterOffsetYDef = new int[letterC];
            fontLetterWidthDef = new byte[letterC];

            // Text size is set to the full letter height, matching the cell height used for row
            // spacing below.
            Font pfont = new Font(64, 0, fontLetterHeight - 2);
            pfont.paint.setTextSize(fontLetterHeight);

            int height = 128;
            int w = 512;
            // Starting x at the full width forces the first character to wrap onto the first row
            // at (2, 2).
            int temp_x = w;
            int temp_y = -1;

            // measure the glyph atlas height for a 512 px wide texture
            for (int i = 0; i < sFontDef.length(); i++) {
                char ch = sFontDef.charAt(i);
                int cw = pfont.stringWidth(String.valueOf(ch));
                // This first pass only lays out cells to measure the total height: each glyph
                // takes cw+4 pixels across and each row fontLetterHeight+4 down.
                boolean reply = (temp_x + cw > w);
                if (reply) {
                    if (temp_y == -1) {
                        temp_y = 2;
                        temp_x = 2;
                    } else {
                        temp_y += (fontLetterHeight + 4);
                        temp_x = 2;
                    }
                }
                temp_x += (cw + 4);
            }
            // Final height is the last row's top plus 4 plus one letter height. Example: height 20
            // and 100 glyphs of width 16 fit 25 per row, giving rows at 2, 26, 50, 74 and a total
            // of 98.
            temp_y += 4;
            temp_y += fontLetterHeight;

            // The atlas height is rounded up to a power of two: under 128 stays 128, under 256
            // becomes 256, 256..511 makes a 512 square, 512..1023 gives 512x1024, and 1024 or more
            // repeats the layout at width 1024. The 98 from the example keeps 512x128.
            if (temp_y >= 128) {
                if (temp_y < 256) {
                    height = 256;
                } else if (temp_y >= 512) {
                    if (temp_y < 1024) {
                        height = 1024;
                    } else {
                        // too tall, measure again for a 1024 px wide texture
                        height = w = 1024;
                        temp_x = 1024;
                        temp_y = -1;
                        for (int i = 0; i < sFontDef.length(); i++) {
                            char ch = sFontDef.charAt(i);
                            int cw = pfont.stringWidth(String.valueOf(ch));
                            boolean reply = (temp_x + cw > w);

                            if (reply) {
                                if (temp_y == -1) {
                                    temp_y = 2;
                                    temp_x = 2;
                                } else {
                                    temp_y += (fontLetterHeight + 4);
                                    temp_x = 2;
                                }
                            }
                            temp_x += (cw + 4);
                        }
                        temp_y += 4;
                        temp_y += fontLetterHeight;

                        if (temp_y < 128) {
                            height = 128;
                            w = 1024;
                        } else if (temp_y < 256) {
                            height = 256;
                            w = 1024;
                        } else if (temp_y >= 512) {
                            height = w = 1024;
                        } else {
                            height = 512;
                            w = 1024;
                        }
                    }
                } else {
                    height = w;
                }
            }

            // The drawing pass below must repeat the measuring layout exactly, or glyphs would
            // fall outside the sized texture.
            pImageFontDef = Image.createImageTr(w, height);

            Graphics pG2 = pImageFontDef.getGraphics();
            pG2.setFont(pfont);

            temp_x = w;
            temp_y = -1;

            for (int i = 0; i < sFontDef.length(); i++) {
                char ch = sFontDef.charAt(i);
                int cw = pfont.stringWidth(String.valueOf(ch));
                boolean reply = (temp_x + cw > w);

                if (reply) {
                    if (temp_y == -1) {
                        temp_y = 2;
                        temp_x = 2;
                    } else {
                        temp_y += (fontLetterHeight + 4);
                        temp_x = 2;
                    }
                }
                pG2.setColor(borderColor);
                // Four one-pixel offset copies in borderColor form the outline; the fill color
                // drawn last covers the centre.
                pG2.drawChar(ch, temp_x - 1, temp_y, Graphics.TOP | Graphics.LEFT);
                pG2.drawChar(ch, temp_x, temp_y - 1, Graphics.TOP | Graphics.LEFT);
                pG2.drawChar(ch, temp_x + 1, temp_y, Graphics.TOP | Graphics.LEFT);
                pG2.drawChar(ch, temp_x, temp_y + 1, Graphics.TOP | Graphics.LEFT);

                pG2.setColor(color);
                pG2.drawChar(ch, temp_x, temp_y, Graphics.TOP | Graphics.LEFT);

                // Stored cells start one pixel left and above the glyph and are 2 wider, so
                // drawString copies the outline with the glyph.
                fontLetterOffsetXDef[i] = temp_x - 1;
                fontLetterOffsetYDef[i] = temp_y - 1;
                fontLetterWidthDef[i] = (byte) (cw + 2);

                temp_x += (cw + 4);

            }
        }
    }
    
    /**
     * Returns true only when every character is a digit or one of "K/[]$:X+ "; an empty string
     * returns true. Strings that pass are drawn from the loaded atlas even after a colored init.
     */
    public static boolean testStringNumbers(String sString) {
        int l = sString.length();
        for (int i = 0; i < l; i++) {
            if ("0123456789K/[]$:X+ ".indexOf(sString.charAt(i)) < 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Draws with the loaded atlas at a scale given in tenths: ver scales widths and advances, hor
     * scales heights and baseline; ver equal to 15 uses a 1.5 factor for every measure.
     */
    public void drawStringScale(String sString, int x, int y, int anchor, int ver, int hor) {
        if (!onlyImageFont && !Game.IMAGE_FONT) {
            testStringNumbers(sString);
        }

        Graphics pG = Game.getGraphics();

        // needDefFont is cleared only while measuring so the width comes from the loaded atlas
        // this method draws with, then restored.
        boolean defFont = needDefFont;
        needDefFont = false;
        int w0 = stringWidth(sString);
        needDefFont = defFont;

        // The 1.5 factor is computed as v + (v >> 1), so a width of 41 gives 41 + 20 = 61.
        int sw = w0 + (w0 >> 1);
        int h = getHeight() + (getHeight() >> 1);
        int b = baseline + (baseline >> 1);
        int d = spaceWidth + (spaceWidth >> 1);

        // Integer division truncates: a width of 40 at ver 25 gives 100, and a spaceWidth of 3 at
        // ver 12 gives 3.
        if (ver != 15) {
            sw = (w0 * ver) / 10;
            h = (getHeight() * hor) / 10;
            b = (baseline * hor) / 10;
            d = (spaceWidth * ver) / 10;
        }

        if ((anchor & 1) == 1) { x -= sw >> 1; }
        if ((anchor & 8) == 8) { x -= sw; }
        if ((anchor & 64) == 64) { y -= h - b; }
        if ((anchor & 32) == 32) { y -= h; }

        for (int i = 0; i < sString.length(); i++) {
            if (sString.charAt(i) == ' ') {
                x += d;
                continue;
            }
            if (sString.charAt(i) == '~') {
                continue;
            }
            if (sString.charAt(i) == '|') {
                continue;
            }
            int letterPos = sFont.indexOf(sString.charAt(i));
            if (letterPos == -1) {
                continue;
            }
            pG.drawRegionWithScale(pImageFont, fontLetterOffsetX[letterPos], fontLetterOffsetY[letterPos], fontLetterWidth[letterPos], getHeight(), 0, x, y, 0, ver, hor);

            // The advance mirrors the scaling used for sw, so anchored placement and the drawn run
            // stay in step.
            if (ver == 15) {
                x += (fontLetterWidth[letterPos] + (fontLetterWidth[letterPos] >> 1));
                x += (tracing + (tracing >> 1));
            } else {
                x += ((fontLetterWidth[letterPos] * ver) / 10);
                x += ((tracing * ver) / 10);
            }
        }

    }
}
