/*
 * Builds a hint popup that shows a text string, an optional icon beneath it and an animated arrow
 * pointing at a given screen point. The constructor picks the screen quadrant holding the point,
 * grows the height to fit text and icon, and places the window diagonally away from the point. It
 * then clamps the window on screen and optionally lays out a centred row of buttons. process
 * advances a frame counter that paintUI_konec turns into a sine-based bob of the arrow, while
 * pointerReleased closes the window early for a few scene-specific touch zones.
 */
package com.jalrorel.game.free.montezuma2;

public class HintWnd extends Window {
	private int frame;
	private int arrow;
	private int arrowW, arrowH;
	private int icon;
	private int quad;
	private int textH;
	private int iconW, iconH;
	private int arrowX, arrowY;

	public HintWnd(GameScreen p, int x, int y, int wndHeight, int wndWidth, int infoId, int arrow, int icon, int[] btnText, int[] btnId, int black) {
		super(p, wndHeight, wndWidth, null, StringManager.getProperty("T"+infoId), 1, black);
		
		// With -1, none of the scenePict branches in pointerReleased match until something else
		// assigns it.
		this.scenePict = -1;
		
		this.arrow = arrow;
		// Entries 2 and 3 of the first rectangle of animation frame 0 give the arrow's width and
		// height.
		int arrowRect[] = Loader.getAnimationRect(arrow, 0)[0];
		arrowW = arrowRect[2];
		arrowH = arrowRect[3];
		
		this.icon = icon;
		
		int sw = p.getWidth(), sh = p.getHeight();
		
		// pick the screen quadrant the arrow points into
		if (x<sw/2) {
			// Quadrants run clockwise: 0 top-left, 1 top-right, 2 bottom-right, 3 bottom-left; on
			// a 480x800 screen, x=100, y=500 gives 3.
			if (y<sh/2)	quad = 0; else quad = 3;
		} else {
			if (y<sh/2)	quad = 1; else quad = 2;
		}

        textH = getContentHeight();
        
		// The minimum is the text plus one and a half frame heights, e.g. textH=100, frameH=20
		// gives 130; a larger wndWidth replaces it.
		int minH = textH+frameH+(frameH/2);

		if (wndWidth > minH) minH = wndWidth; 
		
		this.Height = Loader.getFrameHeight( minH, p.getHeight(), style); 

        if (icon >= 0) {
			int r[] = Loader.getAnimationRect(icon, 0)[0];
			iconW = r[2];
			iconH = r[3];
			
			// Grows in whole frameH steps until at least half a frame is left below text and icon,
			// e.g. Height=140, frameH=20, text 80, icon 40: 0<10, so 160, giving 20.
			while ( ((Height-frameH) - (textH + iconH))   <   (frameH>>1) ) {
				Height += frameH;
			}
		}

				
		// arrowX/arrowY are relative to the window origin, and By pulls the arrow tip back toward
		// the window corner.
		int By = dConst.var(94)<<1;
		if (quad==0) {
			this.x = arrowW + x;
			this.y = arrowH + y;
			arrowX = -arrowW+By;
			arrowY = -arrowH+By;
		} else if (quad==1) {
			this.x = x - arrowW - this.Width;
			this.y = arrowH + y;
			arrowX = this.Width-By;
			arrowY = -arrowH+By;
		} else if (quad==2) {
			this.x = x - arrowW - this.Width;
			this.y = y - arrowH - this.Height;
			arrowX = this.Width-By;
			arrowY = this.Height-By;
		} else {
			this.x = arrowW + x;
			this.y = y - arrowH - this.Height;
			arrowX = -arrowW+By;
			arrowY = this.Height-By;
		}
		// keep the window on screen, shifting the arrow along with it
		if (this.x < 0)	{
			// The window moves right by the overshoot and the arrow moves left by the same amount,
			// so it still points at the same screen spot.
			arrowX += this.x;
			this.x = 0;
		} else if ( (this.x + this.Width) > sw ) {
			int w = this.x + this.Width - sw;
			arrowX += w;
			this.x -= w;
		}
		if (this.y < 0)	{
			arrowY += this.y;
			this.y = 0;
		} else if ( (this.y + this.Height) > sh ) {
			int h = this.y + this.Height - sh;
			arrowY += h;
			this.y -= h;
		}

        // Buttons sit in one row starting at minus half the block width; with the bottom|hcenter
        // anchor that centres the row.
        if (btnText != null && btnId != null) {
    		int result[] = getButtonsParam();
			int h = result[3];
			int btnWidth = getMaxButtonWidth( btnText );
			int space = dConst.var(36);
			int btnX = -( getButtonBlockWidth( btnText ) >> 1 );
			int btnY = frameH;
			
			kolvoKnop = btnText.length;
			for( int i=0; i<btnText.length; ++i) {
				int _id;
				if (btnId == null) _id = -1;
				else _id = btnId[i];
				this.addButton(btnX, btnY, btnWidth, h, btnText[i], _id, 0, 0, 33 ); // anchor: bottom | hcenter
				btnX += btnWidth+space;
			}
			int w = Width - frameW;
			
	        int textFullHeight = Loader.getBlockTextHeight( text, 4, Width>>1, y, 1, w, 0 ) * Game.imgFnt[4].getHeight();   
	        // frameH is reserved for the button row, e.g. Height=200, text 60, no icon, frameH=20
	        // gives textY=60.
	        textY = (Height-textFullHeight-iconH-(frameH))>>1;

		} else {
			int w = Width - frameW;
	        int textFullHeight = Loader.getBlockTextHeight( text, 4, Width>>1, y, 1, w, 0 ) * Game.imgFnt[4].getHeight();   
			// iconH stays 0 when there is no icon, so only the text is centred.
			textY = (Height-textFullHeight-iconH)>>1;
		}
		

	}

	
	/**
	 * Builds a hint with no icon and one button, text 104, id 0.
	 */
	public HintWnd(GameScreen p, int x, int y, int wndHeight, int wndWidth, int infoId, int arrow, int black) {
		this(p, x, y, wndHeight, wndWidth, infoId, arrow, -1, new int[]{104}, new int[]{0}, black);
	}

	
	/**
	 * The line count from getBlockTextHeight for font 4 at this width, times that font's line
	 * height.
	 */
	protected int getContentHeight() {
		int w = Width - frameW;
        return Loader.getBlockTextHeight( text, 4, Width>>1, y, 1, w, 0 ) * Game.imgFnt[4].getHeight();
	}

	public void paintUI() {

    	int w = Width - frameW;
		Loader.drawBlockText(text, 4, Width>>1, textY, 1, w, 0);
		
		// The icon is centred horizontally just below the text block, using frame 1.
		if (icon>=0) Loader.drawAnimation(icon, 1, (Width-iconW)>>1, textY+textH);
	}
	
	public void paintUI_konec() {
		if (p instanceof Match3 && ((Match3) p).currentLesson == 24) {
			return;
		}
		
		// Offsets the arrow by var(94) scaled by the sine table entry for the current frame over
		// 1024; quads 0 and 2 move along one diagonal, 1 and 3 along the other.
		int dx = (dConst.var(94) * dConst.sin[frame%dConst.sin.length])/1024;
		
		if (quad==0 || quad==2) Loader.drawAnimation(arrow, quad+1, arrowX + dx, arrowY + dx);
		else Loader.drawAnimation(arrow, quad+1, arrowX + dx, arrowY - dx);
	}

	/**
	 * Called once per tick; the counter only drives the arrow bob.
	 */
	public void process() {
		frame++;
	}

	/**
	 * For scenes 110, 111 and 114, a release on the matching touch zone of the quest or town
	 * layout closes the window with that scene number; otherwise Window handles it.
	 */
	public void pointerReleased(int x, int y) {
		if (scenePict==110) {
			if ( Loader.downTouch(Game.quest.touch, x, y) == 1 ) {
				modalResult(110);
				return;
			}
		}
		
		if (scenePict==111) {
			if ( Loader.downTouch(Game.town.touch, x, y) == 8 ) {
				modalResult(111);
				return;
			}
		}
		
		if (scenePict==114) {
			if ( Loader.downTouch(Game.town.touch, x, y) == 8 ) {
				modalResult(114);
				return;
			}
		}

		
		super.pointerReleased(x, y);
	}

}
