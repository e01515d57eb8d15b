/*
 * Builds and draws a centred window for one award: a title, an animated icon, a wrapped
 * description and the social-network buttons below them. The constructor does all the layout once.
 * It sizes the window in frame-sized steps, centres it, places the buttons and stores the offsets
 * that paintUI later draws at. process does nothing.
 */
package com.jalrorel.game.free.montezuma2;

public class SNWnd extends Window
{
	private int awardNom;
	private int infoW;
	private int nazY;
	private int iconX;
	private int iconY;
	private int infoY;
	
	public SNWnd(GameScreen listener, int posX, int posY, int awardNum,int inputNonBlock)
	{
		super(listener, posX, posY, StringManager.getProperty("T502"), null, 0, inputNonBlock);
		awardNom = awardNum;
		int buttonsW = SocialNetworks.getButtonsW();
		// The window widens to fit the buttons first, then shrinks while it is wider than p.
		// Because the shrink runs last, p's width takes precedence.
		while (buttonsW > Width)
			Width += frameW;
		while (Width > p.getWidth())
			Width -= (int)(frameW);
		infoW =Width- frameW;
		// Text keys come from the award number: the title key is (awardNum<<1)+125 and the
		// description key is +126, so award 3 uses T131 and T132. The height is the value
		// getBlockTextHeight returns, plus one, times the line height of font 4.
		int infoH = (Loader.getBlockTextHeight(StringManager.getProperty("T" + ((awardNum << 1) + 126)), 4, Width >> 1, y, 1, infoW, 0) + 1) * Game.imgFnt[4].getHeight();
		int[][] animR = Loader.getAnimationRect (1, awardNom + 8);
		int animH = animR[0][3];
		int knopH = SocialNetworks.getButtonHeight(0) + (SocialNetworks.getButtonHeight(0) >> 1);
		int fullH = Game.imgFnt[dConst.var(88)].getHeight() + infoH + animH + knopH + frameH;
		// grow the window in frame-sized steps until the content fits
		while (fullH > Height)
			Height += frameH;
		x = (p.getWidth() - Width) >> 1;
		y = (p.getHeight() - Height) >> 1;
		SocialNetworks.ustanKnopXY(x, y, x,  Height - knopH);

		nazY = (frameH);
		
		iconX = (int)(Width - animR[0][2]) >> 1;
		// The icon sits half a font-4 line below the title, and the description starts half a line
		// below the icon.
		iconY = (int)(nazY + Game.imgFnt[dConst.var(88)].getHeight() + (Game.imgFnt[4].getHeight() >> 1));
		infoY = (int)(iconY + animH + (Game.imgFnt[4].getHeight() >> 1));
	}
	 
	public void process(){
		
	}
	
	public void paintUI(){

		Game.imgFnt[dConst.var(88)].drawString(StringManager.getProperty("T"
				+ ((awardNom << 1) + 125)), (int)(Width >> 1), (int)(nazY), Graphics.TOP | Graphics.HCENTER);
		Loader.drawAnimation(1, awardNom + 8, iconX, iconY);
		Loader.drawBlockText(StringManager.getProperty("T"
				+ ((awardNom << 1) + 126)), 4, Width >> 1, infoY, Graphics.TOP | Graphics.HCENTER, infoW, 0);
		SocialNetworks.draw(Game.getGraphics());
	}
}
