/*
 * Shows a dialog window with a close button at the top right and either three (winID 19) or two
 * 212-by-66 action buttons along one row. The constructor computes the button positions into
 * static fields, which paintUI then reads. It draws the close icon, a pair of mirrored images
 * picked by mordaID, the body text from property "T"+txtID, and the labels, icons and highlighted
 * frames of each button. Because the layout state is static, constructing another VVWnd overwrites
 * it for every instance.
 */
package com.jalrorel.game.free.montezuma2;

public class VVWnd extends Window {
    private static int xKnop1;
    private static int xKnop2;
    private static int xKnop3;
    
    private static int shiftMord;
    /**
     * Vertical offset added to every row drawn and to the action buttons.
     */
    private static int shi = -13;
    private static int txtID;
    private static int mordaID;
    private static int winID;
    
    public VVWnd(GameScreen mr, int x, int y, String h, int txtForWindow, int mordaID, int _winID){
    super(mr, x, y, h, null, 0, _winID);
    txtID = txtForWindow;
    VVWnd.mordaID = mordaID;
    winID = _winID;
    // Centres on the title, then moves 60 left, e.g. Width 900 and title width 300 give 240.
    // paintUI mirrors the right image to 900 - 240 - 42 = 618.
    shiftMord = ((Width - Game.imgFnt[0].stringWidth(h)) >> 1) - 60;
    // items[0] is the close button; the action buttons become items[1] onward, matching the
    // selected values tested in paintUI.
    addButton(Width - 53, 0, 100, 100, -1);
    ((ButtonM)items[0]).setStyle(-1);
    if(winID == 19){
        // Three 212-wide buttons take 636 pixels, and the rest is split into four equal gaps, e.g.
        // Width 900 gives x = 66, 344 and 622 with 66-pixel gaps.
        xKnop1 = (Width - 636) / 4;
        xKnop2 = (Width / 2) - 106;
        xKnop3 = (Width - 212) - xKnop1;
        addButton(xKnop1, shi + 280, 212, 66, -1);
        ((ButtonM)items[1]).setStyle(-1);
        addButton(xKnop2, shi + 280, 212, 66, -1);
        ((ButtonM)items[2]).setStyle(-1);
        addButton(xKnop3, shi + 280, 212, 66, -1);
        ((ButtonM)items[3]).setStyle(-1);
    }else {
        // Two buttons take 424 pixels with three gaps, e.g. Width 904 gives x = 160 and 532,
        // leaving 160 on each side and between them.
        xKnop1 = (Width - 424) / 3;
        xKnop2 = (Width - 212) - xKnop1;
        addButton(xKnop1, shi + 280, 212, 66, -1);
        ((ButtonM)items[1]).setStyle(-1);
        addButton(xKnop2, shi + 280, 212, 66, -1);
        ((ButtonM)items[2]).setStyle(-1);
    }
 }
    @Override
    public void paintUI() {
        
    // With selected 0, a scaled region is drawn at the close button's origin; otherwise the image
    // is drawn offset 12 pixels inside it.
    if (Game.crest != null){
       if (selected == 0){
           Loader.g.drawRegionWithScale(Game.crest, 0, 0, 49,48, Sprite.TRANS_NONE, Width - 53, 0, 20, 15, 15);
       }else{
           Loader.drawImage(Game.crest, Width - 41, 12, 20);
       }
    }
    // A mordaID other than 3, 4 or 5 draws no images.
    switch(mordaID){
    case 3://image 88, 524, width 66, height 77;
        Loader.g.drawRegionCroPro(Game.Img[6], shiftMord, 5, 42, 53, 88, 524, 66, 77);
        Loader.g.drawRegionCroPro(Game.Img[6], Width-shiftMord-42, 5, 42, 53, 88, 524, 66, 77);
        break;
    case 4://image 371, 524, width 73, height 77;
        Loader.g.drawRegionCroPro(Game.Img[6], shiftMord, 5, 42, 53, 371, 524, 73, 77);
        Loader.g.drawRegionCroPro(Game.Img[6], Width-shiftMord-42, 5, 42, 53, 371, 524, 73, 77);
        break;
   case 5://image 156, 524, width 60, height 76;
        Loader.g.drawRegionCroPro(Game.Img[6], shiftMord, 5, 42, 53, 156, 524, 60, 76);
        Loader.g.drawRegionCroPro(Game.Img[6], Width-shiftMord-42, 5, 42, 53, 156, 524, 60, 76);
        break;
    }
        Loader.drawBlockText(StringManager.getProperty("T"+txtID), 4,Width >> 1, shi + 100,17,Width-frameW,0);
    if(winID == 19){
        Loader.drawLeftCollection(4, 161, 604, 56, 53,xKnop1 + 78, shi + 177);
        Loader.drawLeftCollection(4, 522, 541, 57, 56, xKnop2 + 39, shi + 177);//Embossing to the buttons
        Game.imgFnt[4].drawString("2" + StringManager.getProperty("T588"), xKnop2 + 39 + 77, shi + 205, 6);        
        Loader.drawLeftCollection(4, 522, 541, 57, 56, xKnop3 + 39, shi + 177);
        int tLvlAddTime = 30;
        // The property name depends on AMPL_test_group: 1 selects "lvl_add_time_a", and any other
        // value selects "lvl_add_time_b". 30 is passed as the fallback, and the result is
        // truncated to int.
        String testGroupName = "lvl_add_time_" + (HCLib.getGlobalProperty("AMPL_test_group", 0) == 1? "a" : "b");
        tLvlAddTime = (int)(HCLib.getGlobalProperty(testGroupName, tLvlAddTime));
        Game.imgFnt[4].drawString(tLvlAddTime + StringManager.getProperty("T608"), xKnop3 + 39 + 77, shi + 205, 6);
        // Each button frame switches from frame 0 to 1 when its index is selected; the last button
        // uses frames 6 and 7 instead.
        Loader.draw_Animation_With_Scale(7, (selected == 1)? 1 : 0, xKnop1, shi+280, 20, 12);
        Game.imgFnt[5].drawString(StringManager.getProperty("T117"), xKnop1 + 106 , shi + 313, 3);
        Loader.draw_Animation_With_Scale(7, (selected == 2)? 1 : 0, xKnop2, shi+280, 20, 12);
        Loader.draw_Animation_With_Scale(33, 4, xKnop2 + 64 ,shi+287, 7, 7);//koins 50
        Game.imgFnt[5].drawString("50", xKnop2 + 106+ 42, shi + 313, 10);
        Loader.draw_Animation_With_Scale(7, (selected == 3)? 7 : 6, xKnop3, shi+280, 20, 12);
        Loader.g.drawRegionWithScale(Game.kameraImg, 0, 0, Game.kameraImg.getWidth(), 
                         Game.kameraImg.getHeight(), Sprite.TRANS_NONE, xKnop3 + 30, shi+293, 20, 12, 12);
        Game.imgFnt[5].drawString("FREE", xKnop3 + 106+ 14, shi + 313, 3);                
    }else{
        Loader.drawLeftCollection(4, 522, 541, 57, 56, xKnop1 + 39, shi + 177);//Embossing to the buttons
        Game.imgFnt[4].drawString("2" + StringManager.getProperty("T588"), xKnop1 + 39 + 77, shi + 205, 6);        
        Loader.drawLeftCollection(4, 522, 541, 57, 56, xKnop2 + 39, shi + 177);
        int tLvlAddTime = 30;
        String testGroupName = "lvl_add_time_" + (HCLib.getGlobalProperty("AMPL_test_group", 0) == 1? "a" : "b");
        tLvlAddTime = (int)(HCLib.getGlobalProperty(testGroupName, tLvlAddTime));
        Game.imgFnt[4].drawString(tLvlAddTime + StringManager.getProperty("T608"), xKnop2 + 39 + 77, shi + 205, 6);
        Loader.draw_Animation_With_Scale(7, (selected == 1)? 1 : 0, xKnop1, shi+280, 20, 12);
        Loader.draw_Animation_With_Scale(33, 4, xKnop1 + 64 ,shi+287, 7, 7);//koins 50
        Game.imgFnt[5].drawString("50", xKnop1 + 106+ 42, shi + 313, 10);
        Loader.draw_Animation_With_Scale(7, (selected == 2)? 7 : 6, xKnop2, shi+280, 20, 12);
        Loader.g.drawRegionWithScale(Game.kameraImg, 0, 0, Game.kameraImg.getWidth(), 
                         Game.kameraImg.getHeight(), Sprite.TRANS_NONE, xKnop2 + 30, shi+293, 20, 12, 12);
        Game.imgFnt[5].drawString("FREE", xKnop2 + 106+ 14, shi + 313, 3);
    }

 }   
    
}
