/*
 * Gift window with a close button in the top-right corner, wrapped text, an icon showing
 * Application.pushGift, and a centred confirm button. Button position, label, text and winID are
 * static, so building a second PushGift changes what any existing one paints.
 */
package com.jalrorel.game.free.montezuma2;

public class PushGift extends Window {
	private static int xKnop, yKnop;
	private static String buttName;
	private static String txtDlin;
	private static int winID;
	public PushGift(GameScreen gs, int x, int y, String header, String txt, String butName,int winID) {
		super(gs, x, y, header, null, 0,winID);
		this.winID=winID;
		this.buttName=butName;
		this.txtDlin=txt;
		addButton(Width-53, 0, 100, 100, -1);
    	((ButtonM)items[0]).setStyle(-1);
		// The confirm button is 190x66 and centred horizontally; its top sits at Height minus a
		// sixth of (Height - 132), minus 15, minus its height. For Height 432 that is 432 - 50 -
		// 15 - 66 = 301.
		xKnop=(Width-190)/2;
		yKnop=Height-(Height-132)/6-15-66;
        addButton(xKnop, yKnop, 190, 66, -1);
    	((ButtonM)items[1]).setStyle(-1);
	}

	@Override
	public void paintUI() { //window context Graphics
		// Index 0 is the close button: drawn scaled at the corner when selected, otherwise drawn
		// plain and offset by 12 px.
		if(Game.crest != null){
			if(selected == 0) Loader.g.drawRegionWithScale(Game.crest, 0, 0, 49, 48, Graphics.TRANS_NONE, Width-53, 0,20, 15, 15);
			else Loader.drawImage(Game.crest, Width-53+12, 12, 20);
		}
		
		Loader.drawBlockText(txtDlin, 4, Width>>1,100, 1, Width-200, 0);
		
		Loader.g.drawRegionWithScale(Game.Img[6], 446, 524, 69, 72, Graphics.TRANS_NONE, xKnop+50, yKnop-75, 20,7,7);
		Game.imgFnt[0].drawString(""+Application.pushGift,xKnop+50+60,yKnop-70 ,20);
		drawZelKnopWithScale(selected == 1, xKnop,yKnop,18,12);
		Game.imgFnt[5].drawString(buttName,xKnop+95,yKnop+33, Graphics.HCENTER | Graphics.VCENTER);
	}

	/**
	 * a and u are passed as the two trailing arguments of drawRegionWithScale and also set the
	 * offsets of the two side pieces drawn only when b is true; with a = 18 and u = 12 those
	 * pieces sit 21 and 93 px right of x and 6 px below y.
	 */
	void drawZelKnopWithScale(boolean b, int x, int y,int a,int u) { 
		
		if (b) {
			Loader.g.drawRegionWithScale(Game.Img[6], 32, 672, 106, 55, Graphics.TRANS_NONE, x, y,	20,a,u);
			Loader.g.drawRegionWithScale(Game.Img[6], 458, 672, 41, 45, Graphics.TRANS_NONE,
					x + a*12/10, y+u*5/10,
					Graphics.TOP | Graphics.LEFT,a,u);
			Loader.g.drawRegionWithScale(Game.Img[6], 678, 672, 42, 45, Graphics.TRANS_NONE,
					x +a* 52 / 10, y+u*5/10,
					Graphics.TOP | Graphics.LEFT,a,u);
		} else {
			Loader.g.drawRegionWithScale(Game.Img[6], 32, 672, 106, 55, Graphics.TRANS_NONE, x, y,20,a,u);
		}
	}
}
