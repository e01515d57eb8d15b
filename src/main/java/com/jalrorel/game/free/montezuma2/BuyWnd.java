/*
 * Builds and draws a shop window for one town item. The constructor reads the item's level from
 * the Town and fills the level, price and description strings, either for the level already owned
 * (WN_INFO) or for the next one (buy modes). It then sizes and centers the window and adds Close,
 * or Buy and Close, buttons in a row or a vertical stack chosen by dConst.var(44).
 * getContentHeight and paintUI step through the same sections, so the height used for sizing
 * matches what is drawn.
 */
package com.jalrorel.game.free.montezuma2;

public class BuyWnd extends Window {
    private static final int B_CLOSE = 0;
    private static final int B_BUY = 1;
    private static final int B_BUYSMS = 2;
    private static final int B_FREE = 3;
	/**
	 * Window modes: WN_INFO shows the owned level with one Close button, while WN_BUY and
	 * WN_BUY_DISABLED are handled alike here, showing the next level with Buy and Close.
	 */
	public static final int WN_INFO = 0;
	public static final int WN_BUY = 1;
	public static final int WN_BUY_DISABLED = 2;
    private int item;
    private int ptr;
	private int iconW, iconH;
	private int level;
    public BuyWnd(Town town, int type, int align, int height, int item,
    	int textMargin, int dist) {
        super(town, align, height, null, null, textMargin, dist);
        this.item = item;
        // Each item owns five string keys starting at 20 + 5 * item: T+ptr is the title and
        // T+(ptr+n) is the text for level n. E.g. item 2 gives ptr 30, title T30 and level-3 text
        // T33.
        this.ptr = item * 5 + 20;

        int[] iconSize = town.getIconSize(item);
        iconW = iconSize[0];
        iconH = iconSize[1];
        level = ((Town) town).getItemLevel(item);

        // Info mode shows the current level and the price at index level - 1, while buy modes show
        // level + 1 and the price at index level. E.g. at level 2, info shows price index 1 and
        // text T(ptr+2), and buy shows price index 2 and text T(ptr+3).
        if (type == WN_INFO) {
        	levelString = StringManager.getProperty("T100") + " " + Integer.toString(level);
        	priceString = StringManager.getProperty("T101") + " " + Integer.toString(Town.getItemPrice(item,  level - 1));
        	infoString = StringManager.getProperty("T" + (ptr + level));
        } else {// WN_BUY, WN_BUY_DISABLED
        	levelString = StringManager.getProperty("T100") + " " + Integer.toString(level + 1);
        	priceString = StringManager.getProperty("T101") + " " + Integer.toString(Town.getItemPrice(item,  level));
        	infoString = StringManager.getProperty("T" + (ptr + level + 1));

        }


        // Must come after the strings are set, because getContentHeight measures infoString and
        // the ptr title.
        int contentHeight = getContentHeight();
        int shape = dConst.var(44); // button layout
        int buttonsParam[] = getButtonsParam();

        // available button width
        int buttonWidth = Loader.getButtonWidth(Game.imgFnt[5], StringManager.getProperty("T19"));
        // Every button gets one shared width, the widest needed by labels T19, T18 and T555.
        int bw = Loader.getButtonWidth(Game.imgFnt[5], StringManager.getProperty("T18"));
        if (buttonWidth < bw) {
        	buttonWidth = bw;
        }
        bw = Loader.getButtonWidth(Game.imgFnt[5], StringManager.getProperty("T555"));
        if (buttonWidth < bw) {
        	buttonWidth = bw;
        }

        // widen buttons for the vertical layout
        int screenWidth = Width;
        if (shape == 1) {
            if (buttonWidth < screenWidth * 2 / 3)
                buttonWidth = Loader.getButtonWidth(screenWidth * 2 / 3, screenWidth);
        }

        // calc window HEIGHT
        int buttonHeight = buttonsParam[3];
        int buttionGap = dConst.var(36);
        int buttonsHeight = 0;
        // Base height is the frame, the content and one font-4 line, and a vertical stack adds its
        // buttons beyond the first. E.g. two buttons 40 high with gap 8 give buttonsHeight 88 and
        // add 48.
        int preferHeight = frameH + contentHeight + Game.imgFnt[4].getHeight();
        if (shape == 1) { // vertical list of buttons
            int buttonCount = 2; // initial buttons count
            if (type == WN_INFO) {
            	buttonCount = 1; // initial buttons count
            }
            buttonsHeight = buttonCount * buttonHeight + (buttonCount - 1) * buttionGap;
            preferHeight += buttonsHeight - buttonHeight;
        }
        if (height >= preferHeight) preferHeight = height;
        Height = Loader.getFrameHeight(preferHeight, town.getHeight(), textMargin);

        // calc window POSITION
        y = (town.getHeight() - Height) >> 1; // center by y

        calcOffset();

        int buttonY = 0;
        int buttonId;

        int buttonWidth2 = (buttonWidth >> 1);

        // create buttons
        if (shape == 0) {
        	int y0 = this.frameH;
            textY = (Height - contentHeight - this.frameH) >> 1; // shift down

            if (type == WN_INFO) { // one button - CLOSE
                buttonId = B_CLOSE;
                buttonY = y0;
                addButton(0, buttonY, buttonWidth,
                         buttonHeight,
                         19, buttonId, buttonWidth2, 0, 0x21);
            } else {
                buttonY = y0;
                buttonId = B_BUY; // BUY button id
                int dx = -buttionGap;
                addButton(dx, buttonY, buttonWidth,
                         buttonHeight,
                         555, buttonId, 0, buttonWidth, 0, 0x21);

                buttonId = B_CLOSE; // CANCEL button id
                dx = buttionGap;
                addButton(dx, buttonY, buttonWidth,
                         buttonHeight,
                         19, buttonId, 0, 0, 0, 0x21);
                kolvoKnop = 2;
            }
        } else {
        	// y0 is the top of the button stack. E.g. Height 300, frameH 20, buttonHeight 40 and
        	// buttonsHeight 88 give y0 = 232, and the content is centered in the 232 pixels above
        	// it.
        	int y0 = Height - this.frameH + buttonHeight - buttonsHeight;
            textY = (y0 - contentHeight) >> 1; // shift down

            buttonY = y0;
            if (type == WN_INFO) {
                buttonId = B_CLOSE;
            	addButton(0, buttonY,
            			buttonWidth, buttonHeight,
            			19, buttonId,
            			buttonWidth2, 0, 1);
            } else {
            	buttonId = B_BUY; // BUY button id
            	addButton(0, buttonY,
            			buttonWidth, buttonHeight,
            			555, buttonId,
            			0, buttonWidth2, 0, 1);
            	buttonY += buttonHeight + buttionGap;

            	buttonId = B_CLOSE; // CANCEL button id
            	addButton(0, buttonY,
            			buttonWidth, buttonHeight,
            			19, buttonId,
            			buttonWidth2, 0, 1);
            }
        }
        textY += dConst.var(45); // shift down
    }

    private String infoString;
    private String priceString;
    private String levelString;

    /**
     * Must advance by the same amounts as paintUI so that the window height set in the constructor
     * fits the drawn text.
     */
    @Override
    protected int getContentHeight() {
    	// 1. title
    	// 2. level and price next to the icon
    	// 3. information
    	int h = 0;

		// #1
		int font = dConst.var(66);
		h += Loader.getBlockTextHeight(StringManager.getProperty("T" + ptr), font,
				(int) textX, 0, 0,
				Width - frameW, 0)
			* Game.imgFnt[font].getHeight();
		h += (Game.imgFnt[4].getHeight() >> 1);

		// #2
		h += ((iconH >> 1) - Game.imgFnt[4].getHeight());
		// Together with the line above, the icon section adds iconH / 2, which is also what
		// paintUI advances at every level.
		h += Game.imgFnt[4].getHeight();

		// #3

		// information about level/price
		h += Game.imgFnt[4].getHeight() + (Game.imgFnt[4].getHeight() >> 1);

		// and number of lines
		h += (Game.imgFnt[4].getHeight() >> 1); // extra space
		// Measured with the same centered x, flag 0x1 and width that paintUI draws with, so the
		// wrapped line counts agree.
		h += Loader.getBlockTextHeight(infoString, 4,
				(int) (Width >> 1), h, 0x1,
				Width - frameW, 0)
			* Game.imgFnt[4].getHeight();

        return h;
    }

    @Override
    public void paintUI() {
        int buttonTextY = textY;

        ImageFont[] fonts = Game.imgFnt;
        int spaceWidth = fonts[4].stringWidth(" ");
        int h = 0;

        // #1 draw title
		int font = dConst.var(66);
		h = Loader.getBlockTextHeight(StringManager.getProperty("T" + ptr), font,
				(int) textX, 0, 0,
				Width - frameW, 0)
			* fonts[font].getHeight();

		Loader.drawBlockText(StringManager.getProperty("T" + ptr), font,
				(int) (Width >> 1), buttonTextY, 0x1,
				Width - frameW, 0);

    	h += (fonts[4].getHeight() >> 1);
    	buttonTextY += h;

    	// #2 icon and level/price
    	h = 0;
		int w = 0;
		// Centers the icon, two spaces and the level text as one group. E.g. Width 240, iconW 40,
		// space 4 and level text 60 give w = 108 and labelX = 66.
		w += iconW + (spaceWidth << 1);
		w += fonts[4].stringWidth(levelString);
    	w = Width - w;
    	w >>= 1;
    	int labelX = w;

		drawIcon(labelX, buttonTextY);
    	// Below level 4 the level and price lines straddle the icon's vertical middle. From level
    	// 4 up only the level line is drawn, half a line above the middle. Either way h reaches
    	// iconH / 2 after the next step.
    	h += (iconH >> 1) - (level < 4 ? fonts[4].getHeight() : (fonts[4].getHeight() >> 1));
    	labelX += iconW + (spaceWidth << 1);

    	fonts[4].drawString(levelString, labelX, buttonTextY + h, 0);

    	h += level < 4 ? fonts[4].getHeight() : (fonts[4].getHeight() >> 1);
    	if (level < 4) fonts[4].drawString(priceString, labelX, buttonTextY + h, 0);

    	buttonTextY += h;
    	h = fonts[4].getHeight() + (fonts[4].getHeight() >> 1) + (fonts[4].getHeight() >> 1); // spacing
    	buttonTextY += h;

    	// #3 information
		Loader.drawBlockText(infoString, 4, (int) (Width >> 1), buttonTextY, 0x1,
			Width - frameW, 0);
    }

    /**
     * Draws a background frame and then the item picture, choosing frames by index range 0-6, 7-12
     * and 13 up, with separate animation sets when the town type is not 0. In type 0, items 0-6
     * use frame 8 + 2i; e.g. item 3 uses frame 14.
     */
    private void drawIcon(int x, int y) {
    	int ii = item;
    	if (((Town) p).type == 0) {
	    	if (ii < 7) {
	    		// background
	        	Loader.drawAnimation(3, 1, x, y);
	        	// item icon
	        	int id = 8 + ii * 2;
	    		Loader.drawAnimation(3, id, x, y);
	    	} else if (ii < 13) {
	    		ii -= 7;
	        	Loader.drawAnimation(3, 3, x, y);
	        	// bonus icon
	    		if (ii == 3) {
	        		Loader.drawAnimation(3, 3, x, y);
	    			// Slot 3 takes its frame from the town's bonus value, and a bonus of 4 is
	    			// shown with the same frame as 3.
	    			int bonus = ((Town) p).bonus[ii];
	    			if (bonus == 4) bonus--;
		        	int id = 39 + bonus;
		    		Loader.drawAnimation(3, id, x, y);
	    		} else {
		        	int id = 22 + ii * 2;
		    		Loader.drawAnimation(3, id, x, y);
	    		}

	    		if (ii == 1) {
	    			int bonus = ((Town) p).bonus[ii];
	    			if (bonus == 4) bonus--;
		        	int id = 43 + bonus;
		    		Loader.drawAnimation(3, id, x, y);
	    		}
	    	} else {
	        	Loader.drawAnimation(3, 5, x, y);
	        	// bonus icon
	    		ii -= 13;
	        	int id = 34 + ii * 2;
	    		Loader.drawAnimation(3, id, x, y);
	    	}
    	} else {
    		if (ii < 7) {
	    		// background
	        	Loader.drawAnimation(29, 0, x, y);
	        	// item icon
	    		Loader.drawAnimation(ii + 4, 1, x, y);
	    	} else if (ii < 13) {
	    		ii -= 7;
	        	Loader.drawAnimation(29, 2, x, y);
	        	// bonus icon
	    		Loader.drawAnimation(item + 4, ((Town) p).bonus[ii], x, y);
	    	} else {
	        	Loader.drawAnimation(29, 4, x, y);
	        	// bonus icon
	    		Loader.drawAnimation(ii + 4, 1, x, y);
	    	}
    	}
    }
}
