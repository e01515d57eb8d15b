/*
 * Loads a packed big-endian binary resource into one static byte buffer, and draws sprites,
 * animations, menus, text and frames from it through the static Graphics g. init reads the buffer,
 * fills the eight offset tables in ptr and loads the images for the current mode. Most readers
 * then save the shared cursor index, seek through a ptr table, decode fields with getByte/getInt
 * and restore the cursor, so they can nest inside one another. Clip changes go through a small
 * push/pop stack. A camera built from setParamFocus, setFocus and calcVelocity yields
 * velocityX/velocityY, the scroll offsets that drawLevel subtracts from positions.
 */
package com.jalrorel.game.free.montezuma2;

import java.io.DataInputStream;
import java.io.IOException;

public final class Loader
{
    /**
     * Size of the buffer readData allocates. A longer resource is cut at this many bytes, and the
     * tail past a shorter one stays zero.
     */
    private static final int MAX_BYTE = 12000;
    /**
     * Every drawing method writes through this, so it must be set before the first draw call.
     */
    public static Graphics g;
    /**
     * Current frame number per animation slot, indexed by record position k in drawLevel and
     * drawItemMenu. init resets it, and so does drawItemMenu when the shown item changes. Sixteen
     * entries bound the slot count.
     */
    private static int[] cadrAnim = new int[16];
    /**
     * Scratch for one menu text record: font, text id, x, y, anchor, align code, width, spacing.
     * It is handed to menu.onDrawMenuText, which may read or change it.
     */
    private static int[] textParam = new int[16];
    /**
     * Ten bytes read after a menu item's text records. key[8] is the menu to switch to (0xff for
     * none) and key[9] is the countdown of draws before that switch.
     */
    public static int[] key = new int[10];
    /**
     * Scroll offsets written by calcVelocity and subtracted from level positions by drawLevel.
     */
    public static int velocityX, velocityY;
    /**
     * Set when a new menu item starts, so that drawItemMenu reads the key bytes only on its first
     * draw of that item.
     */
    private static boolean isKey = true;
    /**
     * Starts at -1, which no item number matches, so the first drawItemMenu call counts as an item
     * change.
     */
    private static int lastItem = -1;
    /**
     * Animation number of the frame style in each of four slots. -1 means no style, and
     * drawButton, drawFrame and the size helpers then do nothing or pass sizes through.
     */
    public static int[] animFrame = {-1,-1,-1,-1};
    /**
     * Per style slot, from frame 16 of the style animation: [0] tile width, [1] tile height, [2]
     * top of part 1, [3] height of part 1.
     */
    private static int[][] frameParam = new int[4][4];
    /**
     * Button geometry from frame 15 of style slot 0: [0] and [1] cap widths (both take part 0's
     * width), [2] middle step width, [3] height. It holds 10s until a style is set.
     */
    private static int[] buttonParams = {10,10,10,10};
    /**
     * Stack of saved clip rectangles four deep. clipPtr is the next free slot, so nesting deeper
     * than four overflows the array.
     */
    private static int[][] clipRect = new int[4][4];
    /**
     * Rows of anim number, x, y and cadrAnim slot for layers that drawLevel defers to
     * drawLevelPrev.
     */
    private static int[][] prev_layer = new int[4][4];
    private static int prevN = 0;
    /**
     * Level size in pixels, read by init only in mode 5. calcVelocity clamps the scroll range with
     * these values.
     */
    public static int widthLevel, heightLevel;
    /**
     * Eight offset tables read by init. The code here uses table 0 for collections (9-byte sprite
     * records), 1 for mosaics, 2 for animations, 4 for level layers and menu items, 5 for level
     * size and 6 for walls.
     */
    public static int[][] ptr = new int[8][];
    private static byte[] data;
    /**
     * Shared read cursor into data. A method that seeks must put it back before returning, because
     * callers may be partway through a record.
     */
    private static int index;
    /**
     * Touch square filled by getTouchRect. The same array comes back on every call, so each call
     * overwrites the last result.
     */
    private static int[] downBox = new int[4];
    private static int[] r = new int[4];
    /**
     * Scratch for intersect. Its result is this very array, so a later intersect call overwrites
     * it.
     */
    private static int[] inter = new int[4];
    private static int clipPtr;
    /**
     * Camera state: current focus point, target point, focus box size, per-call easing speed and
     * the align code last applied by setFocus.
     */
    private static int focusX, focusY, focusWidth, focusHeight,
        focusSlow, focusNewX, focusNewY, focusType;
    /**
     * Positions of each mosaic part from the last drawMosaic made while isGetMosaicPos was set.
     */
    public static int[][] getMosaicPos;
    public static boolean isGetMosaicPos;
    public static final int FOCUS_LEFT = 1;
    public static final int FOCUS_CENTER = 0;
    public static final int FOCUS_RIGHT = 2;
    private static final int FOCUS_ALIGN = 0;
    private static int newSlowDirect;
    private static int currentSlowDirect;
    private static final int STEP_DIRECT = 0;
    /**
     * When nonzero, a screen y limit: parts starting at or below it are skipped, and parts
     * crossing it are cut to end there.
     */
    public static int isCut;

    /**
     * Passes j = -1, so this overload always takes the image list from Game.images.
     */
    public static void init(String name, int i) {
        init(name, i, -1);
    }

    /**
     * Order matters. Reset the styles, read the buffer, skip the header, pick and load images,
     * then read the ptr tables, since everything after the header is located through them. j == 1
     * selects the extended image list, and only for mode 0.
     */
    public static void init(String name, int i, int j)
    {
        animFrame[0] = animFrame[1] = animFrame[2] = animFrame[3] = -1;
        data = readData(name);
        index = 0;
        // The first byte is read and ignored.
        getByte();
        Game.mode = i;

        if (Game.Img == null) {
            Game.Img = new Image[11];
        }

        // Compound assignment keeps the old index, so getByte's own increment is lost. With index
        // 1 and a byte value of 3, index becomes 4: the length byte counts itself among the bytes
        // skipped.
        index += getByte();

        if ((i == 0) && (j == 1))
            Game.imgName = Game.extImages[i];
        else {
            Game.imgName = Game.images[i];
        }
        loadImg(Game.imgName);
        // Each table is a count byte followed by that many 16-bit offsets into data.
        for(int k = 0; k < ptr.length; k++) {
            ptr[k] = new int[getByte()];
            for(int l = 0; l < ptr[k].length; l++) {
                ptr[k][l] = getInt();
            }
        }

        // Only mode 5 carries a level size, stored at the offset held by the first entry of table
        // 5.
        if (Game.mode == 5) {
            index = ptr[5][0];
            widthLevel = getInt();
            heightLevel = getInt();
        }
        for(int i1 = 0; i1 < cadrAnim.length; i1++)
            cadrAnim[i1] = 0;
    }


    /**
     * Drops the images and the buffer. init must run again before any reader or draw method
     * touches data.
     */
    public static void clear(){
        Game.Img = null;
        data = null;
        System.gc();
    }

    /**
     * imgName holds indexes into Game.Img, with negative values meaning none. Unless images are
     * cached, slots not listed are released first. Missing slots then load from "/img/" plus the
     * letter 'a' + index, so index 2 loads "/img/c.png". A failed load prints a stack trace and
     * leaves the slot null, and drawCollection skips null slots.
     */
    public static void loadImg(int[] imgName)
    {
        if (!Game.isCacheImg){
            boolean[] imgTmp = new boolean[Game.Img.length];
            for (int i = 0; i < imgName.length; i++){
                // A non-negative entry must be below Game.Img.length, or this throws.
                if (imgName[i] >= 0){
                    imgTmp[imgName[i]] = true;
                }
            }
            for (int i = 0; i < imgTmp.length; i++){
                if (!imgTmp[i]){
                    Game.Img[i] = null;
                }
            }
            System.gc();
        }
        for(int i = 0; i < imgName.length; i++){
            if (imgName[i] != -1 && Game.Img[imgName[i]] == null)
                try
                {
                    Game.Img[imgName[i]] = Image.createImage("/img/" + (char)(imgName[i] + 'a') + ".png");
                }
                catch(Exception ex)
                {
                    ex.printStackTrace();
                }
        }
    }

    /**
     * readFully throws EOFException when the resource is shorter than the buffer. The empty catch
     * swallows it, so the bytes already read stay in b and the rest stay zero. Any other failure
     * also returns the buffer as filled so far.
     */
    public static byte[] readData(String fileName)
    {
        byte[] b = new byte[MAX_BYTE];
        DataInputStream inputStream = null;
        try{
            inputStream = new DataInputStream(Platform.getResourceAsStream(fileName));
            inputStream.readFully(b);
        }catch (Exception e){
        }finally{
            if (inputStream != null){
                try {
                    inputStream.close();
                } catch (IOException ex) {
                }
            }
        }
        return b;
    }

    /**
     * Unsigned byte value 0..255; advances the cursor by one.
     */
    private static int getByte()
    {
        return data[index++] & 0xff;
    }

    /**
     * Java evaluates operands left to right, so the high byte is read first: bytes 0x01, 0x2C give
     * 300. The range is 0..65535, and negative offsets cannot be stored.
     */
    private static int getInt()
    {
        return (getByte() << 8) + getByte();
    }

    /**
     * Reads an 8-byte placement record: id byte, align byte, 16-bit height, x, y. With align 1, y
     * counts from the bottom edge: height 40, y 10 and a screen height of 320 give 320 - 40 - 10 =
     * 270.
     */
    private static int[] getData()
    {
        int dt[] = new int[3];
        dt[0] = getByte();
        int align = getByte();
        int temp = getInt();
        dt[1] = getInt();
        dt[2] = getInt();
        if (align == 1)
        {
            dt[2] = GameView.Height - temp - dt[2];
        }
        return dt;
    }

    /**
     * Pushes the current clip before setting the new one. Each call must be matched by one
     * canvasRestore.
     */
    public static final void canvasClip(int x, int y, int width, int height)
    {
        clipRect[clipPtr][0] = g.getClipX();
        clipRect[clipPtr][1] = g.getClipY();
        clipRect[clipPtr][2] = g.getClipWidth();
        clipRect[clipPtr][3] = g.getClipHeight();
        clipPtr++;
        g.setClip(x, y, width, height);
    }

    /**
     * Pops the most recent canvasClip. A pop with nothing pushed indexes -1 and throws.
     */
    public static final void canvasRestore()
    {
        int[] tmp = clipRect[--clipPtr];
        g.setClip(tmp[0], tmp[1], tmp[2], tmp[3]);
    }

    public static void drawCollection(int i, int j, int x, int y)
    {
        drawCollection(i, j, x, y, -1, -1);
    }

    /**
     * A collection record sits at ptr[0][i] + j * 9: name byte, then source x, y, width and height
     * in the atlas image Game.imgName[i]. A clip value of -1 means none. clipWidth can only narrow
     * the width, but clipHeight replaces the height even when larger.
     */
    public static void drawCollection(int i, int j, int x, int y, int clipWidth, int clipHeight)
    {
        int tempPtr = index;
        index = ptr[0][i] + j * 9;
        getByte();//name
        int cx = getInt();
        int cy = getInt();
        int sw = getInt();
        int sh = getInt();

        if (clipWidth >= 0 && clipWidth < sw) {
            sw = clipWidth;
        }

        if (clipHeight >= 0) {
            sh = clipHeight;
        }
        // Restored before the early returns below so that every path leaves the cursor unchanged.
        index = tempPtr;

        // Skips sprites wholly off screen. A sprite that only overlaps an edge is still drawn.
        if(x + sw < 0 || y + sh < 0 || x > GameView.Width || y > GameView.Height) {
            index = tempPtr;
            return;
        }
        if (isCut != 0){
            if (y >= isCut){
                return;
            }
            // isCut 200, y 180 and height 50 leave 20 rows.
            if (y + sh > isCut){
                sh = isCut - y;
            }
        }
        int n = Game.imgName[i];
        if(n >= 0 && Game.Img[n] != null)
        {
            // Trims rows below the screen: y 300, height 40 and a screen height of 320 draw 20
            // rows.
            int overheightLevel = y + sh - GameView.Height;
            if (overheightLevel > 0){
                g.drawRegion(Game.Img[n], cx, cy, sw, sh - overheightLevel, 0, x, y, 0);
            } else {
                g.drawRegion(Game.Img[n], cx, cy, sw, sh, 0, x, y, 0);
            }
        }
    }

    /**
     * Same decoding, culling and trimming as drawCollection, but type_scale and scale are passed
     * on to drawRegionWithScale. Culling and isCut use the unscaled source size.
     */
    public static void drawCollectionWithScale(int i, int j, int x, int y, int clipWidth, int clipHeight, int type_scale, int scale){
        int temp = index;
        index = ptr[0][i] + j * 9;
        getByte();//name
        int cx = getInt();
        int cy = getInt();
        int sw = getInt();
        int sh = getInt();
        if (clipWidth >= 0 && clipWidth < sw) {
            sw = clipWidth;
        }
        if (clipHeight >= 0) {
            sh = clipHeight;
        }
        index = temp;
        if(x + sw < 0 || y + sh < 0 || x > GameView.Width || y > GameView.Height) {
            index = temp;
            return;
        }
        if (isCut != 0){
            if (y >= isCut){
                return;
            }
            if (y + sh > isCut){
                sh = isCut - y;
            }
        }
        int n = Game.imgName[i];
        if(n >= 0 && Game.Img[n] != null)
        {
            int overheightLevel = y + sh - GameView.Height;
            if (overheightLevel > 0){
                g.drawRegionWithScale(Game.Img[n], cx, cy, sw, sh - overheightLevel, 0, x, y, 0, type_scale, scale);
            } else {
                g.drawRegionWithScale(Game.Img[n], cx, cy, sw, sh, 0, x, y, 0, type_scale, scale);
            }
        }
    }

    /**
     * Mosaic record: a count byte, then 7-byte entries of collection type, frame, x and y. With
     * isGetMosaicPos set, each part's position is also kept in getMosaicPos.
     */
    public static void drawMosaic(int i, int x, int y)
    {
        // Part positions are offsets from x, y. The cursor is restored after the loop because
        // drawCollection also seeks.
        int tempP = index;
        index = ptr[1][i];
        int length = getByte();

        // A new array sized to the part count replaces the old one on each call while the flag is
        // set.
        if (isGetMosaicPos){
            getMosaicPos = new int[length][2];
        }
        for(int k = 0; k < length; k++)
        {
            int type = getByte();
            int frame = getInt();
            int posX = getInt() + x;
            int posY = getInt() + y;
            if (isGetMosaicPos){
                getMosaicPos[k][0] = posX;
                getMosaicPos[k][1] = posY;
            }
            drawCollection(type, frame, posX, posY);
        }
        index = tempP;
    }

    /**
     * The -1 arguments mean no clip and all parts.
     */
    public static int drawAnimation(int animNumber, int frameNumber, int x, int y)
    {
        return drawAnimation(animNumber, frameNumber, x, y, -1, -1, -1);
    }

    public static int draw_Animation_With_Scale(int animNumber, int frameNumber, int x, int y, int type_scale, int scale) {
        return draw_Animation_With_Scale(animNumber, frameNumber, x, y, -1, -1, -1, type_scale, scale);
    }

    public static int drawAnimationTopLeft(int animNumber, int frameNumber, int x, int y)
    {
        return drawAnimationTopLeft(animNumber, frameNumber, x, y, -1, -1, -1);
    }

    /**
     * Layout at ptr[2][n]: frame count byte, one byte not read here, then 3 bytes per frame
     * (16-bit first-part index, part count), then 7-byte parts (collection, frame, x, y). A frame
     * number past the end restarts at 0. Returns the next frame, wrapping: with 4 frames, 1 gives
     * 2 and 3 gives 0.
     */
    public static int drawAnimation(int animNumber, int frameNumber, int x, int y, int clipWidth, int clipHeight, int partNumber)
    {
        boolean isGlobus = false;
        boolean isStrelku = false;
        // Above 2000 the last part becomes dConst.strelkiID[frame] at dConst.strelkiPos. Above
        // 1000 it becomes dConst.globusID[frame]. The offset is removed before the lookup.
        if(animNumber > 2000)
        {
            animNumber -= 2000;
            isStrelku = true;
        } else
        if(animNumber > 1000)
        {
            animNumber -= 1000;
            isGlobus = true;
        }
        int ind = index;
        index = ptr[2][animNumber];
        int numF = getByte();
        if(frameNumber >= numF) {
            frameNumber = 0;
        }
        int indTemp = index + frameNumber * 3, position = indTemp + 1;
        // The part count is read as a signed byte, so counts above 127 come out negative and draw
        // nothing.
        int numParts = data[indTemp + 3];

        // A partNumber from 0 up to numParts limits drawing to that many leading parts, so 0 draws
        // none. Below -1 it skips a single part instead: -3 skips part 3.
        if (partNumber >= 0 && partNumber != -1 && partNumber < numParts) {
            numParts = partNumber;
        }
        // skip the frame table, then 7 bytes per part record
        index = ptr[2][animNumber] + 2 + numF * 3 + (((data[position] & 0xff) << 8) + (data[indTemp + 2] & 0xff)) * 7;
        for(int k = 0; k < numParts; k++)
        {
            int indexMas = getByte();
            int dnumber = getInt();
            int posX = getInt() + x;
            int posY = getInt() + y;
            if(isGlobus && k == numParts - 1)
            {
                dnumber = dConst.globusID[frameNumber];
            }
            if(isStrelku && k == numParts - 1)
            {
                dnumber = dConst.strelkiID[frameNumber];
                posX = dConst.strelkiPos[0] + x;
                posY = dConst.strelkiPos[1] + y;
            }
            // The skip comes after the record has been read, so the cursor stays aligned with the
            // next part.
            if (partNumber < -1 && k == -partNumber){
                continue;
            }
            drawCollection(indexMas, dnumber, posX, posY, clipWidth, clipHeight);
        }
        index = ind;
        return frameNumber < numF - 1 ? frameNumber + 1 : 0;
    }

    /**
     * Part offsets are scaled by type_scale / 10 across and scale / 10 down, so offset 20 with
     * type_scale 15 becomes 30. Any partNumber other than -1 that is below the part count becomes
     * the count, so negative values draw nothing. Any Throwable restores the cursor and returns
     * frame 0.
     */
    public static int draw_Animation_With_Scale(int animNumber, int frameNumber, int x, int y, int clipWidth, int clipHeight, int partNumber, int type_scale, int scale){
        boolean isGlobus = false;
        boolean isStrelku = false;
        if(animNumber > 2000)
        {
            animNumber -= 2000;
            isStrelku = true;
        } else
        if(animNumber > 1000)
        {
            animNumber -= 1000;
            isGlobus = true;
        }
        int ind = index;
        try {
            index = ptr[2][animNumber];
            int numF = getByte();
            if(frameNumber >= numF){
                frameNumber = 0;
            }
            int indTemp = index + frameNumber * 3, position = indTemp + 1;
            int numParts = data[indTemp + 3];
            if (partNumber != -1 && partNumber < numParts) {
                numParts = partNumber;
            }
            index = ptr[2][animNumber] + 2 + numF * 3 + (((data[position] & 0xff) << 8) + (data[indTemp + 2] & 0xff)) * 7;
            for(int k = 0; k < numParts; k++) {
                int indexMas = getByte();
                int dnumber = getInt();
                int posX = getInt() * type_scale / 10 + x;
                int posY = getInt() * scale / 10 + y;
                if(isGlobus && k == numParts - 1) {
                    dnumber = dConst.globusID[frameNumber];
                }
                if(isStrelku && k == numParts - 1) {
                    dnumber = dConst.strelkiID[frameNumber];
                    posX = dConst.strelkiPos[0] + x;
                    posY = dConst.strelkiPos[1] + y;
                }
                drawCollectionWithScale(indexMas, dnumber, posX, posY, clipWidth, clipHeight, type_scale, scale);
            }
            index = ind;
            return frameNumber < numF - 1 ? ++frameNumber : 0;
        }catch (Throwable e) {
            index = ind;
        }
        return 0;
    }

    /**
     * Reads each part's offsets but discards them, so every part is drawn at x, y itself.
     * animNumber takes no 1000/2000 offset here.
     */
    public static int drawAnimationTopLeft(int animNumber, int frameNumber, int x, int y, int clipWidth, int clipHeight, int partNumber)
    {
        int tempP = index;
        index = ptr[2][animNumber];
        int numF = getByte();
        if(frameNumber >= numF) {
            frameNumber = 0;
        }
        int indTemp = index + frameNumber * 3, position = indTemp + 1;
        int numParts = data[indTemp + 3];

        if (partNumber != -1 && partNumber < numParts) {
            numParts = partNumber;
        }
        index = ptr[2][animNumber] + 2 + numF * 3 + (((data[position] & 0xff) << 8) + (data[indTemp + 2] & 0xff)) * 7;
        for(int k = 0; k < numParts; k++)
        {
            int indexMas = getByte();
            int dnumber = getInt();
            getInt();
            getInt();
            drawCollection(indexMas, dnumber, x, y, clipWidth, clipHeight);
        }
        index = tempP;
        return frameNumber < numF - 1 ? frameNumber + 1 : 0;
    }

    /**
     * One clip rectangle of clipWidth by clipHeight at x, y covers the whole frame, and the parts
     * themselves are drawn unclipped. Arguments evaluate left to right, so the x offset is read
     * before the y offset.
     */
    public static int drawAnimationClip(int animNumber, int frameNumber, int x, int y, int clipWidth, int clipHeight, int partNumber){
        int tempP = index;
        index = ptr[2][animNumber];
        int numF = getByte();
        if(frameNumber >= numF) {
            frameNumber = 0;
        }
        int indTemp = index + frameNumber * 3, position = indTemp + 1;
        int numParts = data[indTemp + 3];

        if (partNumber != -1 && partNumber < numParts) {
            numParts = partNumber;
        }
        index = ptr[2][animNumber] + 2 + numF * 3 + (((data[position] & 0xff) << 8) + (data[indTemp + 2] & 0xff)) * 7;
        canvasClip(x, y, clipWidth, clipHeight);
        for(int k = 0; k < numParts; k++)
        {
            int indexMas = getByte();
            int dnumber = getInt();
            drawCollection(indexMas, dnumber, x + getInt(), y + getInt(), -1, -1);
        }
        canvasRestore();
        index = tempP;
        return frameNumber < numF - 1 ? frameNumber + 1 : 0;
    }

    /**
     * Draws s wrapped to width w and returns the number of lines drawn, or 1 for an unwrapped
     * string. '^' forces a line break. Words split at spaces only with the image font; otherwise
     * each '^' segment is one word. A word wider than w breaks at its last '|', else at its last
     * '~', which becomes '`' and shows as '-' when it ends a line, else one character shorter.
     * Lines step by font height + baseline + space.
     */
    public static int drawBlockText(String s, int fontNumber, int x, int y, int align, int w, int space)
    {
        ImageFont fnt = Game.imgFnt[fontNumber];
        boolean useGraphic = Game.IMAGE_FONT;
        int line = 0;
        // && binds tighter than ||, so any '^', '~' or '|' forces the wrapping path even for short
        // text.
        boolean part = fnt.stringWidth(s) >= w && (s.indexOf(" ", 0) != -1 || !useGraphic) || s.indexOf("^", 0) != -1
                || s.indexOf("~", 0) != -1 || s.indexOf("|", 0) != -1;
        if(part)
        {
            String v[] = StringManager.SplitValue(s, '^');
            int space1 = 0;
            for(int i = 0; i < v.length; i++)
            {
                String tv = v[i];
                boolean isLast = false;
                String str = "";
                int strWidth = 0;
                int indStr = 0;

                while(!isLast)
                {
                    // 0x20 is the space character. A value of -1 marks the last word of the
                    // segment.
                    int num = tv.indexOf(0x20, indStr);
                    if (!useGraphic) {
                        num = -1;
                    }
                    if(num == -1)
                    {
                        num = tv.length();
                        isLast = true;
                    }
                    String tmp = tv.substring(indStr, num);
                    // Width of the pending line plus a space and the next word, or of the word
                    // alone when the line is empty.
                    int tmpWidth1 = strWidth != 0 ? strWidth + fnt.stringWidth(" " + tmp) : strWidth + fnt.stringWidth(tmp);
                    if(tmpWidth1 > w)
                    {
                        // The word does not fit, so the pending line is drawn first, if it has any
                        // width.
                        if(fnt.stringWidth(str) > 0){
                        	if (str.endsWith("`")){
                        		str = str.substring(0, str.length() - 1) + "-";
                        	}
                        	line++;
                        	fnt.drawString(str, x, y + space1, align);
                        	space1 += fnt.getHeight() + fnt.baseline + space;
                        }
                        tmpWidth1 = fnt.stringWidth(tmp);
                        if(tmpWidth1 > w)
                        {
                            // Shrinks the word until it fits, moving the break point back each
                            // pass. A leading '~' or '|' is stepped over before the search.
                            for(; tmpWidth1 > w; tmpWidth1 = fnt.stringWidth(tmp))
                            {
                                String tSubStr = tv.substring(indStr, num);
                                if(tSubStr.startsWith("~") || tSubStr.startsWith("|")) {
                                    tSubStr = tv.substring(++indStr, num);
                                }
                                int last = tSubStr.lastIndexOf('|');
                                if(last != -1) {
                                    num = last + indStr;
                                } else{
                                	last = tSubStr.lastIndexOf('~');
                                	if (last != -1){
                                		// The '~' is replaced by '`' in tv itself, so the marker
                                		// survives into the drawn piece and becomes '-' at the
                                		// line end.
                                		tv = tv.substring(0, last + indStr) + "`" + tv.substring(last + indStr + 1);
                                		num = last + indStr + 1;
                                	}else{
                                		num--;
                                	}
                                }
                                isLast = false;
                                tmp = tv.substring(indStr, num);
                            }
                            // Backs up one so that indStr = num + 1 resumes just after the break
                            // point.
                            num--;
                        }
                        tmpWidth1 = fnt.stringWidth(tmp);
                        if(isLast)
                        {
                        	if (tmp.endsWith("`")){
                        		tmp = tmp.substring(0, tmp.length() - 1) + "-";
                        	}
                        	line++;
                            fnt.drawString(tmp, x, y + space1, align);
                            space1 += fnt.getHeight() + fnt.baseline + space;
                        }
                    } else
                    {
                        // The word fits and joins the pending line, which is drawn only at the
                        // segment's last word.
                        if (strWidth == 0) {
                            tmp = str + tmp;
                        } else {
                            tmp = str + " " + tmp;
                        }
                        if(isLast)
                        {
                        	if (tmp.endsWith("`")){
                        		tmp = tmp.substring(0, tmp.length() - 1) + "-";
                        	}
                        	line++;
                            fnt.drawString(tmp, x, y + space1, align);
                            space1 += fnt.getHeight() + fnt.baseline + space;
                        }
                    }
                    // The next word starts one past the space or break point.
                    indStr = num + 1;
                    str = tmp;
                    strWidth = tmpWidth1;
                }
            }
        } else
        {
            fnt.drawString(s, x, y, align);
            return 1;
        }
        return line;
    }

    /**
     * Walks the text exactly as drawBlockText does but only counts lines, so the two must be
     * changed together. Returns a line count, not pixels. It is 0 for null and 1 when no wrapping
     * applies. x, y and align are not used.
     */
    public static int getBlockTextHeight(String s, int fontNumber, int x, int y, int align, int w, int space)
    {
    	if (s == null){
    		return 0;
    	}
        ImageFont fnt = Game.imgFnt[fontNumber];
        boolean useGraphic = Game.IMAGE_FONT;
        int line = 0;
        boolean isPart = fnt.stringWidth(s) >= w && (s.indexOf(" ", 0) != -1 || !useGraphic) || s.indexOf("^", 0) != -1
                || s.indexOf("~", 0) != -1 || s.indexOf("|", 0) != -1;
        if(isPart)
        {
            String v[] = StringManager.SplitValue(s, '^');
            for(int i = 0; i < v.length; i++)
            {
                String tv = v[i];
                boolean isLast = false;
                String str = "";
                int strWidth = 0;
                int indStr = 0;

                while(!isLast)
                {
                    int num = tv.indexOf(0x20, indStr);
                    if (!useGraphic) {
                        num = -1;
                    }
                    if(num == -1)
                    {
                        num = tv.length();
                        isLast = true;
                    }
                    String tmp = tv.substring(indStr, num);
                    int tmpWidth1 = strWidth != 0 ? strWidth + fnt.stringWidth(" " + tmp) : strWidth + fnt.stringWidth(tmp);
                    if(tmpWidth1 > w)
                    {
                        if(fnt.stringWidth(str) > 0){
                        	if (str.endsWith("`")){
                        		str = str.substring(0, str.length() - 1) + "-";
                        	}
                        	line++;
                        }
                        tmpWidth1 = fnt.stringWidth(tmp);
                        if(tmpWidth1 > w)
                        {
                            for(; tmpWidth1 > w; tmpWidth1 = fnt.stringWidth(tmp))
                            {
                                String tSubStr = tv.substring(indStr, num);
                                if(tSubStr.startsWith("~") || tSubStr.startsWith("|")) {
                                    tSubStr = tv.substring(++indStr, num);
                                }
                                int last = tSubStr.lastIndexOf('|');
                                if(last != -1) {
                                    num = last + indStr;
                                } else{
                                	last = tSubStr.lastIndexOf('~');
                                	if (last != -1){
                                		tv = tv.substring(0, last + indStr) + "`" + tv.substring(last + indStr + 1);
                                		num = last + indStr + 1;
                                	}else{
                                    	num--;
                                	}
                                }
                                isLast = false;
                                tmp = tv.substring(indStr, num);
                            }
                            num--;
                        }
                        tmpWidth1 = fnt.stringWidth(tmp);
                        if(isLast)
                        {
                        	if (tmp.endsWith("`")){
                        		tmp = tmp.substring(0, tmp.length() - 1) + "-";
                        	}
                        	line++;
                        }
                    } else
                    {
                        if (strWidth == 0) {
                            tmp = str + tmp;
                        } else {
                            tmp = str + " " + tmp;
                        }
                        if(isLast)
                        {
                        	if (tmp.endsWith("`")){
                        		tmp = tmp.substring(0, tmp.length() - 1) + "-";
                        	}
                        	line++;
                        }
                    }
                    str = tmp;
                    strWidth = tmpWidth1;
                    indStr = num + 1;
                }
            }
        } else
        {
            return 1;
        }
        return line;
    }

    /**
     * A full-view clip is pushed so that the fill covers the whole screen whatever clip is active,
     * then the previous clip is restored.
     */
    public static void drawBackground(int color){
        g.setColor(color);
        canvasClip(0, 0, GameView.Width, GameView.Height);
        g.fillRect(0, 0, GameView.Width, GameView.Height);
        canvasRestore();
    }

    /**
     * These helpers forward directly to g.
     */
    public static void setColor(int color){
        g.setColor(color);
    }

    public static void fillArc(int x, int y, int width, int height, int startAngle, int arcAngle){
        g.fillArc(x, y, width, height, startAngle, arcAngle);
    }

    public static void fillRect(int x, int y, int width, int height){
        g.fillRect(x, y, width, height);
    }

    public static void drawImage(Image image, int x, int y, int anchor){
        g.drawImage(image, x, y, anchor);
    }

    public static void drawRGB(int[] rgbData, int offset, int scanlength, int x, int y, int width, int height, boolean processAlpha){
        g.drawRGB(rgbData, offset, scanlength, x, y, width, height, processAlpha);
    }

    /**
     * Draws the layers drawLevel deferred and advances their frame slots. It must run after
     * drawLevel, because drawLevel rebuilds prev_layer. Positions already include the scroll
     * offset at the time drawLevel ran.
     */
    public static void drawLevelPrev()
    {
        for(int k = 0; k < prevN; k++)
        {
            cadrAnim[prev_layer[k][3]] = drawAnimation(prev_layer[k][0], cadrAnim[prev_layer[k][3]], prev_layer[k][1], prev_layer[k][2]);
        }
    }

    /**
     * Draws mosaic 0 shifted by the scroll, then the layer list at ptr[4][0]. The list is a count
     * byte followed by 15-byte records: anim byte, x, y, a draw flag byte and 9 more bytes. In
     * mode 5, layer 1 is deferred to drawLevelPrev. With isRec set, layers draw but their frame
     * counters do not advance.
     */
    public static void drawLevel(int level, boolean isRec)
    {
        int tempP = index;
        drawMosaic(0, -velocityX, -velocityY);
        index = ptr[4][0];
        int p = getByte();
        // A fresh four-row table on every call, so only this call's deferred layers remain.
        prev_layer = new int[4][4];
        prevN = 0;
        for(int k = 0; k < p; k++)
        {
            int animNumber = getByte();
            int x = getInt();
            int y = getInt();
            // Peeks at the flag byte without moving the cursor. The skip of 10 then passes the
            // flag and the rest of the record.
            boolean drawNow = data[index] == 1;

            index += 10;
            // The record index k is the cadrAnim slot, so a level may have at most 16 layers.
            int buff = cadrAnim[k];
            boolean draw = false;
            if(k == 1 && Game.mode == 5)
            {
                prev_layer[prevN][0] = animNumber;
                prev_layer[prevN][1] = x - velocityX;
                prev_layer[prevN][2] = y - velocityY;
                prev_layer[prevN][3] = k;
                prevN++;
                draw = true;
            }
            if(drawNow && !draw)
            {
                buff = drawAnimation(animNumber, buff, x - velocityX, y - velocityY);
                if (!isRec){
                    cadrAnim[k] = buff;
                }
            }
        }
        index = tempP;
    }

    /**
     * Returns the absolute position of each part in the frame, as part offset plus
     * offsetX/offsetY. frameNumber is reused to hold the part count.
     */
    public static int[][] getPosFromAnimation(int animNumber, int frameNumber, int offsetX, int offsetY){
        int temp = index;
        index = ptr[2][animNumber];
        int length = getByte();
        if (frameNumber >= length){
            frameNumber = 0;
        }
        int indTemp = index + frameNumber * 3;
        frameNumber = data[indTemp + 3];
        index = ptr[2][animNumber] + 2 + length * 3 + (((data[indTemp + 1] & 0xFF) << 8) + (data[indTemp + 2] & 0xFF)) * 7;
        int[][] retValue = new int[frameNumber][2];
        for (int i = 0; i < frameNumber; i ++){
            getByte();
            getInt();
            int xForPos = getInt() + offsetX;
            int yForPos = getInt() + offsetY;
            retValue[i][0] = xForPos;
            retValue[i][1] = yForPos;
        }
        index = temp;
        return retValue;
    }

    /**
     * Returns each part's box as [left, top, right, bottom] from its offset and its collection's
     * source size. The frame number is not range-checked here.
     */
    public static int[][] getAnimationRect(int animNumber, int frameNumber)
    {
        int temp = index;
        index = ptr[2][animNumber];
        int length = getByte();
        int indexPos = index + frameNumber * 3;
        int rects[][] = new int[data[indexPos + 3]][4];
        index = ptr[2][animNumber] + 2 + length * 3 + (((data[indexPos + 1] & 0xFF) << 8) + (data[indexPos + 2] & 0xFF)) * 7;

        for(int m = 0; m < rects.length; m++)
        {
            int type = getByte();
            int frame = getInt();
            int x = getInt();
            int y = getInt();
            int sizeColl[] = getSizeColl(type, frame);
            rects[m][0] = x;
            rects[m][1] = y;
            rects[m][2] = x + sizeColl[0];
            rects[m][3] = y + sizeColl[1];
        }

        index = temp;
        return rects;
    }

    /**
     * Returns the source width and height of a collection frame, skipping its name byte and atlas
     * x, y.
     */
    public static int[] getSizeColl(int type, int frame)
    {
        int temp = index;
        index = ptr[0][type] + frame * 9;
        getByte();
        getInt();
        getInt();
        int size[] = {
            getInt(), getInt()
        };
        index = temp;
        return size;
    }

    /**
     * Overlap of two [left, top, right, bottom] boxes, or null when it is empty. (0,0,10,10) and
     * (5,5,20,20) give (5,5,10,10). The result is the shared inter array.
     */
    public static int[] intersect(int[] a, int[] b)
    {
        if(a[0] < b[0])
        {
            inter[0] = b[0];
        } else
        {
            inter[0] = a[0];
        }
        if(a[1] < b[1])
        {
            inter[1] = b[1];
        } else
        {
            inter[1] = a[1];
        }
        if(a[2] > b[2])
        {
            inter[2] = b[2];
        } else
        {
            inter[2] = a[2];
        }
        if(a[3] > b[3])
        {
            inter[3] = b[3];
        } else
        {
            inter[3] = a[3];
        }
        if(inter[0] >= inter[2] || inter[1] >= inter[3])
        {
            return null;
        } else
        {
            return inter;
        }
    }

    /**
     * Area of a [left, top, right, bottom] box.
     */
    public static int getS(int[] r1)
    {
        return (r1[2] - r1[0]) * (r1[3] - r1[1]);
    }

    /**
     * Square centered on the point with half-size delta / 2, or 15 when delta is not positive.
     * delta 20 gives x-10..x+10.
     */
    public static int[] getTouchRect(int x, int y, int delta)
    {
        int dxy;
        if(delta > 0)
        {
            dxy = delta >> 1;
        } else
        {
            dxy = 15;
        }
        downBox[0] = x - dxy;
        downBox[1] = y - dxy;
        downBox[2] = x + dxy;
        downBox[3] = y + dxy;
        return downBox;
    }

    public static int downTouch(int animNumber, int x, int y)
    {
        return downTouch(animNumber, 0, x, y);
    }

    /**
     * Tests every part of the frame against a 30×30 touch square. Returns the part whose box is
     * most covered by the square, or -1 when none overlaps. The frame number is not range-checked.
     * getSizeColl restores the cursor, so the part loop continues correctly.
     */
    public static int downTouch(int animNumber, int frameNumber, int x, int y)
    {
        int temp = index, indTemp;
        index = ptr[2][animNumber];
        int length = getByte();
        indTemp = index + frameNumber * 3;
        frameNumber = data[indTemp + 3];
        index = ptr[2][animNumber] + 2 + length * 3 + (((data[indTemp + 1] & 0xff) << 8) + (data[indTemp + 2] & 0xff)) * 7;
        getTouchRect(x, y, 0);
        int retValue = -1;
        int maxValue = 0;
        for(int j = 0; j < frameNumber; j++)
        {
            int type = getByte();
            int frame = getInt();
            int rx = getInt();
            int ry = getInt();
            int size[] = getSizeColl(type, frame);
            r[0] = rx;
            r[1] = ry;
            r[2] = rx + size[0];
            r[3] = ry + size[1];
            if(intersect(r, downBox) != null)
            {
                int ras = getS(r);
                int interS = getS(inter);
                if(interS > 0)
                {
                    // Overlap as a fixed-point share of the part's area. long keeps interS * 65536
                    // from overflowing. Overlap 100 on area 400 gives 16384 * 100. Only the
                    // comparison matters, and ties keep the earlier part.
                    int proc = (int)((((long)interS * 65536L) / (long)ras) * 100L);
                    if(proc > maxValue)
                    {
                        maxValue = proc;
                        retValue = j;
                    }
                }
            }
        }

        index = temp;
        return retValue;
    }

    /**
     * Same choice as above, over boxes the caller supplies as [left, top, right, bottom].
     */
    public static int downTouch(int colls[][], int x, int y)
    {
        getTouchRect(x, y, 0);
        int retValue = -1;
        int maxValue = 0;
        int len = colls.length;
        int coll[];
        for(int j = 0; j < len; j++)
        {
            coll = colls[j];
            r[0] = coll[0];
            r[1] = coll[1];
            r[2] = coll[2];
            r[3] = coll[3];
            if(intersect(r, downBox) != null)
            {
                int ras = getS(r);
                int interS = getS(inter);
                if(interS > 0)
                {
                    int proc = (int)((((long)interS * 65536L) / (long)ras) * 100L);
                    if(proc > maxValue)
                    {
                        maxValue = proc;
                        retValue = j;
                    }
                }
            }
        }

        return retValue;
    }

    /**
     * Item record at ptr[4][number]: mosaic placements, animation placements, 10-byte text
     * records, then 10 key bytes. The menu's callbacks may skip or replace each animation frame
     * and each text.
     */
    public static void drawItemMenu(Menu menu, int number)
    {
        int temp = index;
        index = ptr[4][number];
        int length = getByte();
        for(int k = 0; k < length; k++)
        {
            int a[] = getData();
            drawMosaic(a[0], a[1], a[2]);
        }

        length = getByte();

        // A new item resets all frame slots and arranges for its key bytes to be read.
        if (lastItem != number){
            for(int k = 0; k < cadrAnim.length; k++){
                cadrAnim[k] = 0;
            }
            lastItem = number;
            isKey = true;
        }

        for(int k = 0; k < length; k++)
        {
            int a[] = getData();
            // A negative return skips the animation. Otherwise that frame is drawn, and the next
            // frame is kept for the following call.
            int buff = menu.onDrawMenuAnimation(number, k, cadrAnim[k], a);
            if (buff >= 0){
                cadrAnim[k] = drawAnimation(a[0], buff, a[1], a[2]);
            }
            // Reallocated whenever the animation count changes, then filled with each slot's
            // animation number.
            if (menu.animModel == null || (menu.animModel != null && menu.animModel.length != length)){
                menu.animModel = new int[length];
            }
            menu.animModel[k] = a[0];
        }

        length = Loader.getByte();
        for(int k = 0; k < length; k++)
        {
            textParam[0] = getByte();    //font
            textParam[1] = getByte();    //ID
            textParam[2] = Loader.getInt(); //x
            textParam[3] = Loader.getInt(); //y
            textParam[4] = getByte(); //anchor
            textParam[5] = Loader.getByte(); //align botton
            textParam[6] = Loader.getInt();  //w
            textParam[7] = getByte();

            // Align codes 3 to 5 measure y from the bottom, 1 and 4 offset x from the center, 2
            // and 5 measure x from the right. Code 5 with x 20 and width 240 gives x 220.
            if(textParam[5] >= 3) {
                textParam[3] = GameView.Height - textParam[3];
            }
            if(textParam[5] == 1 || textParam[5] == 4) {
                textParam[2] += (GameView.Width >> 1);
            }
            if(textParam[5] == 2 || textParam[5] == 5) {
                textParam[2] = GameView.Width - textParam[2];
            }
            // The stored spacing byte is overridden, so menu text lines always use a spacing of
            // -1.
            textParam[7] = -1;

            // Text from the callback wins. Otherwise, when the id is non-negative, the string
            // property "T" + id is drawn.
            String text = menu.onDrawMenuText(number, k, textParam);
            if (text != null){
                Loader.drawBlockText(text, textParam[0], textParam[2], textParam[3], textParam[4], textParam[6], textParam[7]);
            }else{
                if (textParam[1] >= 0){
                    int ILANG = StringManager.getProperty("ILANG", 0);
                    // For ILANG 5, 6 or 9, text id 252 is shifted 70 pixels left.
                    if ((ILANG == 5 || ILANG == 6 || ILANG == 9) && textParam[1] == 252){
                        textParam[2] = textParam[2] - 70;
                    }
                    Loader.drawBlockText(StringManager.getProperty("T" + textParam[1]), textParam[0], textParam[2], textParam[3], textParam[4], textParam[6], textParam[7]);
                }
            }
        }
        // On later draws of the same item the key bytes are not read again. That is harmless
        // because the cursor is restored below.
        if (isKey){
            for(int k = 0; k < key.length; k++)
            {
                key[k] = getByte();
            }
            isKey = false;
        }
        // Unless key[8] is 0xff, each draw counts key[9] down. When it reaches 0 or less,
        // Menu.numMenu becomes key[8]. With key[9] = 3, the switch comes on the third draw.
        int buttons = key[8];
        if(buttons != 0xff)
        {
            if(--key[9] <= 0)
            {
                Menu.numMenu = buttons;
            }
        }

        index = temp;
    }

    /**
     * Frame 15 of the style animation must have at least two parts: part 0 gives the cap width and
     * height, part 1 the middle step.
     */
    private static void updateButtonParams(int animType){
    	int[][] buttonRect = getAnimationRect(animFrame[animType], 15);
    	buttonParams[0] = buttonParams[1] = buttonRect[0][2] - buttonRect[0][0];
    	buttonParams[2] = buttonRect[1][2] - buttonRect[1][0];
    	buttonParams[3] = buttonRect[0][3] - buttonRect[0][1];
    }

    /**
     * Frame 16 must have at least two parts. Part 0 gives the tile size, part 1 its top and
     * height. The button geometry is then refreshed from frame 15.
     */
    public static void setFrameStyle(int animType, int animation)
    {
        animFrame[animType] = animation;
        int[][] buttonRect = getAnimationRect(animation, 16);
        frameParam[animType][0] = buttonRect[0][2] - buttonRect[0][0];
        frameParam[animType][1] = buttonRect[0][3] - buttonRect[0][1];
        frameParam[animType][2] = buttonRect[1][1];
        frameParam[animType][3] = buttonRect[1][3] - buttonRect[1][1];
        updateButtonParams(animType);
    }

    public static void setFrameStyle(int animation)
    {
        setFrameStyle(0, animation);
    }

    /**
     * Returns the internal array, not a copy, or null for a negative slot or a slot without a
     * style.
     */
    public static int[] getFrameParam(int animType)
    {
        if (animType < 0){
            return null;
        }
        if (animFrame[animType] < 0){
            return null;
        }
        return frameParam[animType];
    }

    public static int[] getButtonsParam(){
        return buttonParams;
    }

    /**
     * Clamps w to limit, rounds it up to a whole number of tiles, and steps back one tile if that
     * passes the limit. Tile 16 and limit 60: w 50 rounds to 64 and ends at 48. With no limit, 50
     * gives 64.
     */
    public static int getFrameWidth(int w, int limit, int animType)
    {
        if (limit > 0 && w > limit) {
            w = limit;
        }
        if(animType < 0 || animFrame[animType] < 0) {
            return w;
        }
        animType = frameParam[animType][0];
        int offset = w % animType;
        if(offset > 0) {
            w += animType - offset;
        }
        if (limit > 0 && w > limit) {
            w -= animType;
        }
        return w;
    }

    /**
     * Same rounding as getFrameWidth, using the tile height.
     */
    public static int getFrameHeight(int h, int limit, int animType)
    {
        if (limit > 0 && h > limit) {
            h = limit;
        }
        if(animType < 0 || animFrame[animType] < 0) {
            return h;
        }
        animType = frameParam[animType][1];
        int offset = h % animType;
        if(offset > 0) {
            h += animType - offset;
        }
        if (limit > 0 && h > limit) {
            h -= animType;
        }
        return h;
    }

    /**
     * Rounds the middle part, between the caps, up to whole steps, and drops a step if the result
     * passes limit. Caps 10, step 8: w 45 gives middle 25, then 32, then 52. With limit 50 it
     * gives 44.
     */
    public static int getButtonWidth(int w, int limit){
        int left = buttonParams[0];
        int right = buttonParams[1];
        w = w - left - right;
        int step = buttonParams[2];
        int offset = w % step;
        if(offset > 0) {
            w += step - offset;
        }
        w += left + right;
        if (w > limit){
            w = w - step;
        }
        return w;
    }

    /**
     * Uses labelWidth / step - 1 middle steps, at least 1. Step 8 and a label 40 wide give 4
     * steps: 20 + 32 = 52.
     */
    public static int getButtonWidth(ImageFont font, String label){
        int w = buttonParams[0] + buttonParams[1];
        int strLen = font.stringWidth(label);
        int step = buttonParams[2];
        int offeset = strLen / step - 1;
        if (offeset <= 0) offeset = 1;
        w += offeset * step;
        return w;
    }

    /**
     * state * 3 is added to base frame 9, or 17 for left_right 1, or 23 for left_right 2. The base
     * frame is the left cap, base + 1 the right cap and base + 2 the middle. left_right 1 with
     * state 1 uses frames 20 to 22. The label is drawn with font 5 at the center.
     */
    public static void drawButton(int x, int y, int w, int h, String label, int left_right, int state){
        if(animFrame[0] < 0){
            return;
        }
        state *= 3;
        if(left_right == 1) {
            state += 17;
        } else
        if(left_right == 2){
            state += 23;
        }else{
            state += 9;
        }
        drawAnimation(animFrame[0], state, x, y);
        int posX = x + buttonParams[0];
        // Integer division drops any leftover width, so the right cap follows the last whole step.
        int stepCol = (w - buttonParams[0] - buttonParams[1]) / buttonParams[2];
        for(int i = 0; i < stepCol; i++) {
            drawAnimation(animFrame[0], state + 2, posX, y);
            posX += buttonParams[2];
        }
        drawAnimation(animFrame[0], state + 1, posX, y);
        if (label != null){
            Game.imgFnt[5].drawString(label, x + (w >> 1), y + (h >> 1), 3);
        }
    }

    /**
     * Nine-slice box from style slot animFrameType. Frames 0, 2, 4, 6 are the corners, 1, 3, 5, 7
     * the top, right, bottom and left edges, and 8 the fill. Size is cut down to whole tiles: w
     * 100 with tile 16 gives 96, so 4 edge tiles. Returns null in every case.
     */
    public static int[] drawFrame(int x, int y, int w, int h, int animFrameType)
    {
        if(animFrame[animFrameType] < 0) {
            return null;
        }
        int[] a = frameParam[animFrameType];
        int frame = animFrame[animFrameType];
        int cols = a[0];
        int rows = a[1];
        w -= w % cols;
        h -= h % rows;
        drawAnimation(frame, 0, x, y);
        int right = x + w - cols;
        drawAnimation(frame, 2, right, y);
        int bottom = y + h - rows;
        drawAnimation(frame, 4, right, bottom);
        drawAnimation(frame, 6, x, bottom);
        int stepCol = w / cols - 2;
        for(int col = 1; col <= stepCol; col++) {
            int posX = col * cols + x;
            drawAnimation(frame, 1, posX, y);
            drawAnimation(frame, 5, posX, bottom);
        }
        int stepRow = h / rows - 2;
        for(int row = 1; row <= stepRow; row++) {
            int posY = row * rows + y;
            drawAnimation(frame, 7, x, posY);
            drawAnimation(frame, 3, right, posY);
        }
        int posX = x + cols;
        int startY = y + rows;
        for(int col = 0; col < stepCol; col++) {
            int savePosY = startY;
            for(int row = 0; row < stepRow; row++) {
                drawAnimation(frame, 8, posX, savePosY);
                savePosY += rows;
            }
            posX += cols;
        }

        return null;
    }

    /**
     * Jumps the focus to the point with no easing.
     */
    public static void initFocus(int x, int y){
        focusNewX = x;
        focusNewY = y;
        focusX = x;
        focusY = y;
    }

    /**
     * With easing speed 0 the focus jumps. Otherwise only the target moves, and calcVelocity eases
     * toward it. Minus binds tighter than shift, so align 0 gives (Width - focusWidth) / 2.
     */
    public static void setFocus(int x, int y, int align)
    {
        if(focusSlow == 0)
        {
            focusNewX = x;
            focusNewY = y;
            focusX = x;
            focusY = y;
        } else
        {
            focusNewX = x;
            focusNewY = y;
        }
        if(focusType != align)
        {
            focusType = align;
            if(align == 0) {
                newSlowDirect = GameView.Width - focusWidth >> 1;
            } else
            if(align == 1) {
                newSlowDirect = GameView.Width - focusWidth;
            } else
            if(align == 2) {
                newSlowDirect = 0;
            }
        }
    }

    /**
     * focusType is set directly, so a following setFocus with the same align leaves newSlowDirect
     * unchanged.
     */
    public static void setParamFocus(int w, int h, int slow, int align)
    {
        focusWidth = w;
        focusHeight = h;
        focusSlow = slow;
        focusType = align;
    }
    /**
     * Call once per frame. The focus moves toward its target by the easing speed, then the scroll
     * is the focus minus the margin that centers the focus box. Focus 300, box 40, width 240: 300
     * - 100 = 200, clamped to widthLevel 400 - 240 = 160. A level narrower than the view gets a
     * negative offset: 200 - 240 >> 1 = -20 centers it.
     */
    public static void calcVelocity()
    {
        if(currentSlowDirect != newSlowDirect) {
            currentSlowDirect = slowEffect(currentSlowDirect, newSlowDirect, FOCUS_ALIGN);
        }
        if(focusX != focusNewX) {
            focusX = slowEffect(focusX, focusNewX, focusSlow);
        }
        velocityX = focusX - (GameView.Width - focusWidth >> 1);
        if(velocityX < 0) {
            velocityX = 0;
        }
        if(velocityX > widthLevel - GameView.Width) {
            velocityX = widthLevel - GameView.Width;
        }
        if(focusY != focusNewY) {
            focusY = slowEffect(focusY, focusNewY, focusSlow);
        }
        velocityY = focusY - (GameView.Height - focusHeight >> 1);
        if(velocityY < 0) {
            velocityY = 0;
        }
        if(velocityY > heightLevel - GameView.Height) {
            velocityY = heightLevel - GameView.Height;
        }
        if(widthLevel < GameView.Width) {
            velocityX = widthLevel - GameView.Width >> 1;
        }
        if(heightLevel < GameView.Height) {
            velocityY = heightLevel - GameView.Height >> 1;
        }
    }

    /**
     * Flat array of 5 ints per wall record: two 16-bit values, then three bytes. Wall j occupies
     * result[5j] to result[5j + 4].
     */
    public static int[] getAllWall()
    {
        int temp = index;
        index = ptr[6][0];
        int length = getByte();

        int result[] = new int[length * 5];
        for(int i = 0, j = 0; j < length; j++)
        {
            result[i] = getInt();
            result[i + 1] = getInt();
            result[i + 2] = getByte();
            result[i + 3] = getByte();
            result[i + 4] = getByte();
            i += 5;
        }

        index = temp;
        return result;
    }

    /**
     * Same frame layout as drawAnimation, but each part draws through drawCollectionHi. Arguments
     * evaluate left to right, so the fields are read in record order. Returns the next frame,
     * wrapping to 0.
     */
    public static int drawAnimationHi(int number, int frameNumber, int posX, int posY)
    {
        int tempP = index;
        index = ptr[2][number];
        int length = getByte();
        if(frameNumber >= length) {
            frameNumber = 0;
        }
        int indTemp = index + frameNumber * 3;
        int numParts = data[indTemp + 3];
        index = ptr[2][number] + 2 + length * 3 + (((data[indTemp + 1] & 0xFF) << 8) + (data[indTemp + 2] & 0xFF)) * 7;
        for(int k = 0; k < numParts; k++) {
            drawCollectionHi(getByte(), getInt(), getInt() + posX, getInt() + posY);
        }
        index = tempP;
        return --length > frameNumber ? ++frameNumber : 0;

    }

    /**
     * Same decoding, culling and trimming as drawCollection, with no clip arguments. It draws
     * through drawImageTR and passes on Match3.cTime and Match3.sTime.
     */
    public static void drawCollectionHi(int typeCol, int frame, int posX, int posY)
    {
        int tempP = index;
        index = ptr[0][typeCol] + frame * 9;
        getByte();//name
        int cx = getInt();
        int cy = getInt();
        int sw = getInt();
        int sh = getInt();
        index = tempP;
        if(posX + sw < 0 || posY + sh < 0 || posX > GameView.Width || posY > GameView.Height) {
            index = tempP;
            return;
        }
        if (isCut != 0){
            if (posY >= isCut){
                return;
            }
            if (posY + sh > isCut){
                sh = isCut - posY;
            }
        }
        int n = Game.imgName[typeCol];
        if(n >= 0 && Game.Img[n] != null) {
            int overheightLevel = posY + sh - GameView.Height;
            if (overheightLevel > 0){
                g.drawImageTR(Game.Img[n], cx, cy, sw, sh - overheightLevel, posX, posY, Match3.cTime, Match3.sTime);
            } else {
                g.drawImageTR(Game.Img[n], cx, cy, sw, sh, posX, posY, Match3.cTime, Match3.sTime);
            }
        }
    }

    /**
     * Draws the given atlas region directly, with no culling, isCut or null check.
     */
    public static void drawLeftCollection(int id, int cx, int cy, int sw, int sh, int posX, int posY){
        g.drawRegion(Game.Img[id], cx, cy, sw, sh, 0, posX, posY, 0);
    }

    /**
     * Comparisons are strict, so points on an edge are outside. A null box returns false.
     */
    public static boolean PointInRect(int x, int y, int[] rect)
    {
        if(rect == null) {
            return false;
        } else
        {
            return x > rect[0] && x < rect[2] && y > rect[1] && y < rect[3];
        }
    }

    /**
     * Steps cur toward to by speed without overshooting. cur 10, to 25, speed 8 gives 18, then 25,
     * since 26 would pass the target.
     */
    public static int slowEffect(int cur, int to, int speed)
    {
        if(to == cur) {
            return to;
        }
        if(to > cur) {
            int tmp = cur + speed;
            if(to > tmp) {
                return tmp;
            }
        } else
        if(to < cur) {
            int tmp = cur - speed;
            if(to < tmp) {
                return tmp;
            }
        }
        return to;
    }
}
