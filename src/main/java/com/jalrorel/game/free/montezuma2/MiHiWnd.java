/*
 * A message window that shows a text block looked up by id, a close button in the top-right corner
 * and one or two wide action buttons under the text. The constructor adds the buttons to items,
 * and paintUI draws the crest, the text and the button faces, picking the highlighted look from
 * selected. txtID, winID, xKnop1 and xKnop2 are static, so every instance shares them: each new
 * window overwrites the text id and button positions that every other instance then paints with.
 */
package com.jalrorel.game.free.montezuma2;

public class MiHiWnd extends Window
{
	private boolean kn1, kn2;
	private static int txtID;
	private static int xKnop1, xKnop2;
	private static int winID;
	/**
	 * Vertical offset applied to every row: the text is drawn at shi+170 and the buttons at
	 * shi+280.
	 */
	private static int shi = -13;
	
	
	public MiHiWnd(GameScreen gS, int x, int y, String name_, int id_, boolean kn1_,  boolean kn2_, int loc) 
	{
		super(gS, x, y, name_, null, 0,loc);
		txtID = id_;
		winID = loc;
		kn1 = kn1_;
		kn2 = kn2_;
		// items[0] is the close area at the top-right; paintUI draws the crest there.
		addButton(Width-53, 0, 100, 100, -1);
		((ButtonM)items[0]).setStyle(-1);		
		
		if (kn1 && kn2)
		{
			
			int knopS = 212;
			
			// Spaces two 212-wide buttons with three equal gaps, e.g. Width 700: xKnop1 =
			// (700-424)/3 = 92, xKnop2 = 700-212-92 = 396, leaving 92 px on the left, between and
			// on the right.
			xKnop1 = (Width - (2*knopS))/3;
			xKnop2 = Width-knopS - xKnop1;
			
			addButton(xKnop1, shi+280, knopS, 66, -1);
			((ButtonM)items[1]).setStyle(-1);
			addButton(xKnop2, shi+280, knopS, 66, -1);
			((ButtonM)items[2]).setStyle(-1);
		}
		else
		{
			// A single button is centred, e.g. Width 700 gives (700-212)/2 = 244.
			xKnop1 = (Width - 212)/2;
			
			// Both branches add the same button as items[1]; kn1 only decides which face paintUI
			// draws on it.
			if (kn1)	
			{
				addButton(xKnop1, shi+280, 212, 66, -1);
				((ButtonM)items[1]).setStyle(-1);
			}
			else 		
			{
				addButton(xKnop1, shi+280, 212, 66, -1);
				((ButtonM)items[1]).setStyle(-1);
			}
		}
		
		
	}
	public void paintUI()
	{
		if (Game.crest != null)
		{
			// While the close button is selected (index 0) the crest is drawn scaled from its
			// 49x48 region; otherwise the plain image is drawn.
			if(selected == 0)Loader.g.drawRegionWithScale(Game.crest, 0, 0, 49, 48,0 , (Width-53) , 0, 0x14, 15, 15);
			else  Loader.drawImage(Game.crest, Width-41, 12, 20);
		}
		// The text comes from the string property "T" plus the id, centred at half the width and
		// wrapped to Width minus frameW.
		Loader.drawBlockText(StringManager.getProperty("T"+txtID), 4, Width>>1, shi+170, 17, Width-frameW,-0);
		
		if (kn1 && kn2)
		{
			Loader.draw_Animation_With_Scale(7, (selected == 1)?7:6,xKnop1 , shi+280,0x14, 12);
			Loader.g.drawRegionWithScale(Game.kameraImg, 0, 0, Game.kameraImg.getWidth(), Game.kameraImg.getHeight(), 0,xKnop1+30 , shi+293, 0x14, 12, 12);
			Game.imgFnt[5].drawString("FREE",xKnop1+120 , shi+313, 3);
			
			// The second button is items[2], so its highlighted frame is chosen by selected == 2.
			Loader.draw_Animation_With_Scale(7, (selected == 2)?1:0,xKnop2 , shi+280,0x14, 12);
			Loader.draw_Animation_With_Scale(33, 4,xKnop2+64 , shi+287,7, 7);
			Game.imgFnt[5].drawString("30",xKnop2+148 , shi+313, 10);
		}
		else 
		{
			if ( kn1 )
			{
				Loader.draw_Animation_With_Scale(7, (selected == 1)?7:6,xKnop1 , shi+280,0x14, 12);
				Loader.g.drawRegionWithScale(Game.kameraImg, 0, 0, Game.kameraImg.getWidth(), Game.kameraImg.getHeight(), 0,xKnop1+30 , shi+293, 0x14, 12, 12);
				Game.imgFnt[5].drawString("FREE",xKnop1+120, shi+313, 3);
			}
			else 
			{
				// With kn1 false the second-style face sits on items[1], so its highlight checks
				// selected == 1.
				Loader.draw_Animation_With_Scale(7, (selected == 1)?1:0,xKnop1 , shi+280,0x14, 12);
				Loader.draw_Animation_With_Scale(33, 4,xKnop1+64 , shi+287,7, 7);
				Game.imgFnt[5].drawString("30",xKnop1+148 , shi+313, 10);
			}
		}

	}
}
