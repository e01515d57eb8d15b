/*
 * Lays out and paints a window with a close area at the top right and six 190 by 66 buttons in two
 * rows of three. The constructor computes shared column and row positions into static fields and
 * registers the seven buttons as items 0 to 6; paintUI then highlights whichever index selected
 * holds. The first top button is marked FREE with a camera image, and its reward icons depend on
 * the ads_place global property. The other five show a gold count from Game.skokaGOLD and a price
 * from Game.getPrice.
 */
package com.jalrorel.game.free.montezuma2;

public class KuMonWnd extends Window {

    /**
     * Static, so the most recently built window's id and layout are shared by all instances.
     */
    private static int winID;
    private static int xKnop1, xKnop2, xKnop3, yKnop1, yKnop2;

    public KuMonWnd(GameScreen screen, int x, int y, String title, int iWinID){
        super(screen, x, y, title, null, 0, iWinID );
        winID = iWinID;

        // Item 0 is a 100 by 100 area starting 53 left of the right edge; items 1 to 6 follow row
        // by row, left to right, matching selected values 1 to 6 in paintUI.
        addButton(Width-53, 0, 100, 100, -1);
        ((ButtonM)items[0]).setStyle( -1 );

        // Splits the spare width into four equal gaps around three 190-wide buttons: Width 970
        // gives gap 100 and columns at 100, 390 and 680.
        xKnop1 = (Width-570)/4;
        xKnop2 = xKnop1 + 190 + xKnop1;
        xKnop3 = xKnop2 + 190 + xKnop1;
        // The top row is centred in the space left over after two 66-high rows, and the bottom row
        // ends a sixth of that space above the bottom; Height 432 gives rows at 150 and 316.
        yKnop1 = (Height-132)/2;
        yKnop2 = Height-66-(Height-132)/6;

        addButton(xKnop1,yKnop1,190,66,-1);
        ((ButtonM)items[1]).setStyle( -1 );
        
        addButton(xKnop2,yKnop1,190,66,-1);
        ((ButtonM)items[2]).setStyle( -1 );
        
        addButton(xKnop3,yKnop1,190,66,-1);
        ((ButtonM)items[3]).setStyle( -1 );
        
        addButton(xKnop1,yKnop2,190,66,-1);
        ((ButtonM)items[4]).setStyle( -1 );
        
        addButton(xKnop2,yKnop2,190,66,-1);
        ((ButtonM)items[5]).setStyle( -1 );
        
        addButton(xKnop3,yKnop2,190,66,-1);
        ((ButtonM)items[6]).setStyle( -1 );
    }

    public void paintUI(){
        { // CROSS
            // The close graphic is skipped when Game.crest is null; while item 0 is selected it is
            // drawn scaled from its 49 by 48 region instead.
            if (Game.crest != null) {
                if ( selected == 0) {
                    Loader.g.drawRegionWithScale( Game.crest, 0,0,49,48,0, Width-53, 0, 20,15,15);
                } else {
                    Loader.drawImage(Game.crest, Width-41, 12, 20);
                }
            }
        }

        // With ads_place 0 one icon and the Reward_per_video amount (default 30) are shown;
        // otherwise three icons and no number.
        if (HCLib.getGlobalProperty("ads_place",0) == 0) {
            Game.imgFnt[4].drawString(""+HCLib.getGlobalProperty("Reward_per_video",30), xKnop1+98, yKnop1-40, 24);
            Loader.g.drawRegionWithScale( Game.Img[6], 446,524,69,72,0, xKnop1+110, yKnop1-55, 20,7,7);
        } else{
            Loader.g.drawRegionWithScale( Game.Img[6], 446,524,69,72,0, xKnop1+32, yKnop1-55, 20,7,7);
            Loader.g.drawRegionWithScale( Game.Img[6], 446,524,69,72,0, xKnop1+71, yKnop1-55, 20,7,7);
            Loader.g.drawRegionWithScale( Game.Img[6], 446,524,69,72,0, xKnop1+110, yKnop1-55, 20,7,7);
        }
        drawZelKnopWithScale(selected == 1, xKnop1, yKnop1, 18, 12, false);
        Loader.g.drawRegionWithScale( Game.kameraImg, 0,0,Game.kameraImg.getWidth(),Game.kameraImg.getHeight(),0, xKnop1+30, yKnop1+13, 20,12,12);
        Game.imgFnt[5].drawString("FREE", xKnop1+120, yKnop1+33, 3);

        Game.imgFnt[4].drawString(""+Game.skokaGOLD[3], xKnop2+98, yKnop1-40, 24);
        Loader.g.drawRegionWithScale( Game.Img[6], 446,524,69,72,0, xKnop2+110, yKnop1-55, 20,7,7);
        drawZelKnopWithScale(selected == 2, xKnop2, yKnop1, 18, 12, true);
        Game.imgFnt[5].drawString(Game.getPrice(8), xKnop2+95, yKnop1+33, 3);

        Game.imgFnt[4].drawString(""+Game.skokaGOLD[4], xKnop3+98, yKnop1-40, 24);
        Loader.g.drawRegionWithScale( Game.Img[6], 446,524,69,72,0, xKnop3+110, yKnop1-55, 20,7,7);
        drawZelKnopWithScale(selected == 3, xKnop3, yKnop1, 18, 12, true);
        Game.imgFnt[5].drawString(Game.getPrice(9), xKnop3+95, yKnop1+33, 3);

        Game.imgFnt[4].drawString(""+Game.skokaGOLD[0], xKnop1+98, yKnop2-40, 24);
        Loader.g.drawRegionWithScale( Game.Img[6], 446,524,69,72,0, xKnop1+110, yKnop2-55, 20,7,7);
        drawZelKnopWithScale(selected == 4, xKnop1, yKnop2, 18, 12, true);
        // When Game.isAcveAction is true for this slot, the regular price gets Game.redLine drawn
        // over it and a second price appears at the lower right; the three bottom slots use prices
        // 10, 6 and 7 for this.
        if (Game.isAcveAction(0)) {
            Game.imgFnt[5].drawString(Game.getPrice(0), xKnop1+30, yKnop2+10, 20);
    	    Loader.drawImage(Game.redLine, xKnop1+35, yKnop2+15, 20);
            Game.imgFnt[5].drawString(Game.getPrice(10), xKnop1+160, yKnop2+56, 40);
        } else Game.imgFnt[5].drawString(Game.getPrice(0), xKnop1+95, yKnop2+33, 3);

        Game.imgFnt[4].drawString(""+Game.skokaGOLD[1], xKnop2+98, yKnop2-40, 24);
        Loader.g.drawRegionWithScale( Game.Img[6], 446,524,69,72,0, xKnop2+110, yKnop2-55, 20,7,7);
        drawZelKnopWithScale(selected == 5, xKnop2, yKnop2, 18, 12, true);
        if (Game.isAcveAction(1)) {
            Game.imgFnt[5].drawString(Game.getPrice(1), xKnop2+30, yKnop2+10, 20);
    	    Loader.drawImage(Game.redLine, xKnop2+35, yKnop2+15, 20);
            Game.imgFnt[5].drawString(Game.getPrice(6), xKnop2+160, yKnop2+56, 40);
        } else Game.imgFnt[5].drawString(Game.getPrice(1), xKnop2+95, yKnop2+33, 3);

        Game.imgFnt[4].drawString(""+Game.skokaGOLD[2], xKnop3+98, yKnop2-40, 24);
        Loader.g.drawRegionWithScale( Game.Img[6], 446,524,69,72,0, xKnop3+110, yKnop2-55, 20,7,7);
        drawZelKnopWithScale(selected == 6, xKnop3, yKnop2, 18, 12, true);
        if (Game.isAcveAction(2)) {
            Game.imgFnt[5].drawString(Game.getPrice(2), xKnop3+30, yKnop2+10, 20);
    	    Loader.drawImage(Game.redLine, xKnop3+35, yKnop2+15, 20);
            Game.imgFnt[5].drawString(Game.getPrice(7), xKnop3+160, yKnop2+56, 40);
        } else Game.imgFnt[5].drawString(Game.getPrice(2), xKnop3+95, yKnop2+33, 3);
    }

    /**
     * Draws a button background from Game.Img[6], taking the source region at y 672 or 950 by
     * weapon; when act is set, two overlay pieces are added at fractions of the scale parts. With
     * xPart 18 and yPart 12, as every caller passes, they land at x+21 and x+93, both at y+6.
     */
    void drawZelKnopWithScale(boolean act, int x, int y, int xPart, int yPart, boolean weapon) {
        if (weapon) {
            if ( act ) {
                Loader.g.drawRegionWithScale( Game.Img[6],32,672,106,55,0, x, y, 20,xPart,yPart);
                Loader.g.drawRegionWithScale( Game.Img[6],458,672,41,45,0, x+xPart*12/10, y+yPart*5/10, 20,xPart,yPart);
                Loader.g.drawRegionWithScale( Game.Img[6],678,672,42,45,0, x+xPart*52/10, y+yPart*5/10, 20,xPart,yPart);
            } else Loader.g.drawRegionWithScale( Game.Img[6],32,672,106,55,0, x, y, 20,xPart,yPart);
        } else {
            if ( act ) {
                Loader.g.drawRegionWithScale( Game.Img[6],6,950,106,55,0, x, y, 20,xPart,yPart);
                Loader.g.drawRegionWithScale( Game.Img[6],125,950,41,45,0, x+xPart*12/10, y+yPart*5/10, 20,xPart,yPart);
                Loader.g.drawRegionWithScale( Game.Img[6],174,950,42,45,0, x+xPart*52/10, y+yPart*5/10, 20,xPart,yPart);
            } else Loader.g.drawRegionWithScale( Game.Img[6],6,950,106,55,0, x, y, 20,xPart,yPart);
        }
    }
}
