/*
 * Builds and draws a centred dialog for one item: a fixed title, a wrapped description chosen by
 * the item number, a level line and a price line, plus one button. The constructor sizes the frame
 * to fit the description and the content height, then centres it in the parent and adds the
 * button. getContentHeight and paintUI walk the same vertical layout, so the measured height
 * matches what is drawn.
 */
package com.jalrorel.game.free.montezuma2;

public class DependenceWnd extends Window {

    private int item;
    private int ptr;
    private String levelString, priceString;

    public DependenceWnd(GameScreen parent, int x, int y, int item, int level, int anchor, int type) {
        super(parent, x, y, null, null, anchor, type);
        this.item = item;
        // Picks the description string: item 2 gives key "T30".
        ptr = 20 + item * 5;
        // Size
        int[] sz = getFrameParam();
        frameW = sz[0];
        frameH = sz[1];
        // The one-line width of the description plus the frame is a lower bound for the width,
        // which then goes through Loader.getFrameWidth.
        int tlen = Game.imgFnt[0].stringWidth(StringManager.getProperty("T" + ptr)) + frameW;
        Width = Loader.getFrameWidth(Width > tlen ? Width : tlen, parent.getWidth(), anchor);
        // Measured only after Width is final, because the wrapped height depends on the width.
        int contentHeight = getContentHeight();
        int minHeight = contentHeight;
        minHeight += frameH;
        minHeight += Game.imgFnt[4].getHeight();
        // The minimum height adds the frame and one more line of font 4 to the content.
        Height = Loader.getFrameHeight(Height > minHeight ? Height : minHeight, parent.getHeight(), anchor);
        // Centres the frame in the parent: with parent width 240 and Width 200, x becomes 20.
        this.x = (parent.getWidth() - Width) >> 1;
        this.y = (parent.getHeight() - Height) >> 1;
        calcOffset();
        
        // Buttons
        int sz2[] = getButtonsParam();
        tlen = Loader.getButtonWidth(Game.imgFnt[5], StringManager.getProperty("T104"));
        addButton(new int[]{0, frameH, tlen, sz2[3]}, 104, tlen >> 1, 0, Graphics.BOTTOM | Graphics.HCENTER);

        levelString = StringManager.getProperty("T100") + " " + Integer.toString(level);
        // The price for the shown level is looked up with level-1.
        priceString = StringManager.getProperty("T101") + " " + Integer.toString(Town.getItemPrice(item, level - 1));
        // Centres the content vertically: Height 200, content 150 and frameH 20 give textY 15.
        textY = (Height - contentHeight - frameH) >> 1;
    }

    @Override
    protected int getContentHeight() {
        // Each step below must match the advances in paintUI, or the drawn text would not fit the
        // height.
        int h = Game.imgFnt[4].getHeight(); // name caption
        h += (Game.imgFnt[4].getHeight() >> 2);
        // description
        int f = dConst.var(66);
        h += Loader.getBlockTextHeight(StringManager.getProperty("T" + ptr), f,
                textX, 0, 0, Width - frameW, 0) * Game.imgFnt[f].getHeight();
        h += Game.imgFnt[4].getHeight() >> 1;
        h += Game.imgFnt[4].getHeight(); // level
        h += Game.imgFnt[4].getHeight(); // price
        return h;
    }

    @Override
    public void paintUI() {
        int xm = Width >> 1;
        int currentY = textY;
        // title
        Game.imgFnt[4].drawString(StringManager.getProperty("T257"), xm, currentY, Graphics.HCENTER); // name caption
        currentY += Game.imgFnt[4].getHeight() + (Game.imgFnt[4].getHeight() >> 2);
        // dependence description
        int f = dConst.var(66);
        // Repeats the wrap measurement from getContentHeight, to move currentY past the wrapped
        // text.
        int dif = Loader.getBlockTextHeight(StringManager.getProperty("T" + ptr), f,
                textX, 0, 0, Width - frameW, 0) * Game.imgFnt[f].getHeight();
        Loader.drawBlockText(StringManager.getProperty("T" + ptr), f, Width >> 1, currentY, Graphics.HCENTER, Width - frameW, 0);
        currentY += dif;
        currentY += Game.imgFnt[4].getHeight() >> 1;
        // level and price
        Game.imgFnt[4].drawString(levelString, xm, currentY, Graphics.HCENTER);
        currentY += Game.imgFnt[4].getHeight();
        Game.imgFnt[4].drawString(priceString, xm, currentY, Graphics.HCENTER);
    }
}
