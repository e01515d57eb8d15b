package com.jalrorel.game.free.montezuma2;

public class Match3 extends GameScreen
  implements Golovo
{
    public static int forPokazPuzz;
    private static boolean updateBackground;
    public static boolean nadoXodit = false;
    public static boolean needGameBanTut;
    public static boolean needToVV2;
    public static int puzzLevel;

    private int explosionOffs;
    private int bonusOffs;
    private int lightingOffs;
    private int crystalText1X;
    private int crystalText1Y;
    private int crystalText2X;
    private int crystalText2Y;
    private int cursorX;
    private int cursorY;
    private int clockX;
    private int clockY;
    private int clockW;
    private int clockH;
    private int frameDiv;
    private int hintCount;
    private int hint;
    private int superBarX;
    private int superBarY;
    private int superBarW;
    private int superBarH;
    private int superProgress;
    private int crystalBlockX;
    private int crystalBlockY;
    private int crystalBarX;
    private int crystalBarY;
    private int crystalBarMax;
    private int menuButtonX;
    private int menuButtonY;
    private int scoreX;
    private int scoreY;
    private int frame;
    private int[] music;
    private int gameFieldX;
    private int gameFieldY;
    private boolean superMode;
    private Match3Board mb;
    private int[][] totemTouch;
    private int textFrameWidth;
    private int textFrameHeight;
    private int curMusic;
    private int itemSize;
    private boolean newLevel;
    private boolean showLevelNumber;
    public int[][] totemPos;
    public int endGame;
    public int boardX;
    public int boardY;
    public int boardTouch;
    public int level;
    public int[] hintButton;
    public int clockCenterX;
    public int clockCenterY;
    public int boardWidth;
    public int bonusSize;
    public int totemX;
    public int totemY;
    public static int nomXod = -1;

    private void drawBoard()
    {


        int x = boardX;
        int y = boardY;
        if(!Game.isStaticDraw)
            Loader.drawAnimation(11, 1, gameFieldX, gameFieldY);
        if(Game.pokazPuzz)
        {
            Loader.g.setColor(0xaaaaaa);
            Loader.g.setStrokeStyle(1);
            for(int i = boardY; i < boardY + boardWidth; i += 7)
                Loader.g.drawLine(boardX, i, boardX + boardWidth, i);

            for(int i = boardX; i < boardX + boardWidth; i += 7)
                Loader.g.drawLine(i, boardY, i, boardY + boardWidth);

        }
        drawSuperBar();
        Match3Item items[] = mb.items;
        int cnt = items.length;
        // The animation clock is slowed by a power of two set by frameDiv.
        int frm = frame >> frameDiv;
        int sel = mb.selectedItem;
        for(int i = 0; i < cnt; i++)
        {
            Match3Item item = items[i];
            if(item == null)
                continue;
            int xi = item.x;
            int yi = item.y;
            // With keyboard input, the selected item gets a fresh random offset on each axis every
            // frame, so it shakes in place.
            if(!Game.isTouch && sel >= 0 && item == items[sel])
            {
                xi += GameUtil.getRandom(3) - 1;
                yi += GameUtil.getRandom(3) - 1;
            }
            int type = item.type;
            int clr = item.frame >> frameDiv;
            // Every pair of types shares a block of 8 frames. For example, type 5 gives (5 >> 1)
            // << 3 = 16, so its frames run from 16 to 23.
            if(item.bonus == 0)
                Loader.drawAnimation(16, (type >> 1 << 3) + (clr & 7), xi + x + bonusOffs, yi + y + bonusOffs);
            else
                Loader.drawAnimation(4, type, xi + x, yi + y);
            // This is the same test as bonus > 0. Zero and negative bonuses fall through to the
            // frozen and odd-type overlays.
            if(item.bonus >= 0 && item.bonus != 0)
            {
                int ax = xi + x + bonusOffs;
                int ay = yi + y + bonusOffs;
                if(item.bonus == 3)
                {
                    Loader.drawAnimation(item.bonus + 16, clr & 7, ax, ay);
                    Loader.drawAnimation(item.bonus + 16, item.bonusLevel + 8, ax, ay);
                } else
                {
                    Loader.drawAnimation(item.bonus + 16, clr & 7, ax, ay);
                    if(item.bonus == 1)
                        Loader.drawAnimation(item.bonus + 16, (clr & 1) + 8 + (item.bonusLevel << 1), ax, ay);
                }
            } else
            if(item.frozen)
                Loader.drawAnimation(4, 15, xi + x, yi + y);
            else
            if((type & 1) == 1)
                Loader.drawAnimation(4, 16 + clr % 10, xi + x, yi + y);
            if(item.action == 4)
                Loader.drawAnimation(22, frm % 6, xi + x, yi + y);
        }

        // xi is reused here as a 4-frame cycle for the hint and cursor markers.
        int xi = frm & 3;
        if(hintCount > 0)
        {
            // A single hint shows only moves[hint]. Otherwise the first hintCount moves are shown.
            // moves[i][0] is the row, [1] is the column, and 9 minus [2] picks the arrow
            // animation.
            if(hintCount == 1)
                Loader.drawAnimation(9 - mb.moves[hint][2], xi, x + mb.moves[hint][1] * itemSize, y + mb.moves[hint][0] * itemSize);
            else
            {
                for(int i = 0; i < hintCount; i++)
                    Loader.drawAnimation(9 - mb.moves[i][2], xi, x + mb.moves[i][1] * itemSize, y + mb.moves[i][0] * itemSize);

            }
        }
        if(Game.isTouch)
        {

            if(sel >= 0 && items[sel] != null)
                Loader.drawAnimation(6, xi, x + items[sel].x + bonusOffs, y + items[sel].y + bonusOffs);
        }
        else if(Game.pokazPuzz)
        {

            if(sel >= 0 && items[sel] != null)
                Loader.drawAnimation(6, xi, x + items[sel].x + bonusOffs, y + items[sel].y + bonusOffs);

        }
        else
            Loader.drawAnimation(6, xi, x + cursorX * itemSize + bonusOffs, y + cursorY * itemSize + bonusOffs);
        // nomXod starts at -1, so this block needs a step index of 0 or more before a puzzle item
        // is selected, or the xodi lookup throws. xodi steps hold the column in [0] and the row in
        // [1], which is the reverse of mb.moves.
        if(Game.pokazPuzz && sel >= 0 && items[sel] != null && !nadoXodit)
        {

            int ax = 0;
            int ay = 0;
            int yi = 0;
            // Directions 0 and 1 draw animation 9 and directions 2 and 3 draw animation 8.
            // Directions 1 and 3 also pull the arrow back one extra item.
            switch(xodi[puzzLevel][nomXod][2])
            {
                case 0:
                    ax -= dConst.STRELKI_PUZZ_SDVIG;
                    yi = 0;
                    break;

                case 2:
                    yi = 1;
                    ay -= dConst.STRELKI_PUZZ_SDVIG;
                    break;

                case 1:
                    yi = 0;
                    ax -= Match3Item.itemSize + dConst.STRELKI_PUZZ_SDVIG;
                    break;

                case 3:
                    yi = 1;
                    ay -= Match3Item.itemSize + dConst.STRELKI_PUZZ_SDVIG;
                    break;
            }
            Loader.drawAnimation(9 - yi, xi, x + xodi[puzzLevel][nomXod][0] * Match3Item.itemSize + ax, y + xodi[puzzLevel][nomXod][1] * Match3Item.itemSize + ay);
        }
    }

    private void drawSuperBar()
    {

        Loader.drawAnimation(11, 2, superBarX, superBarY);
        if(Game.pokazPuzz)
        {
            // When var(81) is 0, the bar fills left to right by clipping its width. Otherwise it
            // fills bottom to top through a canvas clip.
            if(dConst.var(81) == 0)
                Loader.drawAnimationClip(11, 3 + (frame >> frameDiv & 1), superBarX, superBarY, (superBarW * 0x19000) / 100 >> 10, superBarH, -1);
            else
            {
                int a = (0x19000 * superBarH) / 100 >> 10;
                // The clip spans the full canvas width and only the bottom a pixels. It must be
                // paired with canvasRestore, or later drawing stays clipped.
                Loader.canvasClip(0, superBarY + superBarH - a, Width, a);
                Loader.drawAnimation(11, 3 + (frame >> frameDiv & 1), superBarX, superBarY);
                Loader.canvasRestore();
            }
            // The frame color changes every two draws. forPokazPuzz wraps at 5, which keeps it
            // inside the cases handled here.
            switch(forPokazPuzz)
            {
                case 0:
                case 1:
                    Loader.g.setColor(0x5b4307);
                    break;

                case 2:
                case 3:
                    Loader.g.setColor(0xb88731);
                    break;

                case 4:
                case 5:
                    Loader.g.setColor(0xecb158);
                    break;
            }
            // Three nested rectangles, each 1 pixel inward, form a 3-pixel border around the
            // board.
            Loader.g.drawRect(boardX, boardY, boardWidth - 1, boardWidth - 1);
            Loader.g.drawRect(boardX + 1, boardY + 1, boardWidth - 3, boardWidth - 3);
            Loader.g.drawRect(boardX + 2, boardY + 2, boardWidth - 5, boardWidth - 5);
            if(++forPokazPuzz > 5)
                forPokazPuzz = 0;
        } else
        if(superProgress > 0)
            if(dConst.var(81) == 0)
            {
                if(superMode)
                    Loader.drawAnimationClip(11, 3 + (frame >> frameDiv & 1), superBarX, superBarY, (superBarW * superProgress) / 100 >> 10, superBarH, -1);
                else
                    Loader.drawAnimationClip(11, 3, superBarX, superBarY, (superBarW * superProgress) / 100 >> 10, superBarH, -1);
            } else
            {
                int a = (superBarH * superProgress) / 100 >> 10;
                Loader.canvasClip(0, superBarY + superBarH - a, Width, a);
                if(superMode)
                    Loader.drawAnimation(11, 3 + (frame >> frameDiv & 1), superBarX, superBarY);
                else
                    Loader.drawAnimation(11, 4, superBarX, superBarY);
                Loader.canvasRestore();
            }
    }

    @Override
    public void validate()
    {
        if(fyberSP.enableGameBan)
        {
            // The key suffix is "a" for test group 1 and "b" for every other group. The banner is
            // switched only when this setting differs from the current needGameBan state.
            boolean adsBanners = HCLib.getGlobalProperty("Ads_banners_lvl_".concat(HCLib.getGlobalProperty("AMPL_test_group", 0) != 1 ? "b" : "a"), 0) == 1;
            if(adsBanners && !fyberSP.needGameBan)
                Game.fyber.initMaxBanGame();
            else
            if(!adsBanners && fyberSP.needGameBan)
                Game.fyber.deinitMaxBanGame();
        }
        Game.skokaPEREMESH = HCLib.getGlobalProperty("shuffles_per_rv_".concat(HCLib.getGlobalProperty("AMPL_test_group", 0) != 1 ? "b" : "a"), 2);
        Game.skokaPODSKAZ = HCLib.getGlobalProperty("hints_per_rv_".concat(HCLib.getGlobalProperty("AMPL_test_group", 0) != 1 ? "b" : "a"), 2);
        Game.skokaSekDoInter = HCLib.getGlobalProperty("lvl_break_timeout_".concat(HCLib.getGlobalProperty("AMPL_test_group", 0) != 1 ? "b" : "a"), 120);
        String ss = StringManager.getProperty("T537");
        int iap = ss.indexOf("%pp%");
        if(iap != -1)
        {
            // The price is refreshed only while the template still holds %pp%.
            Game.skokaPEREMESHgold = HCLib.getGlobalProperty("Bonus_price", 30);
            ss = (new StringBuilder()).append(ss.substring(0, iap)).append(Game.skokaPEREMESHgold).append(ss.substring(iap + "%pp%".length())).toString();
        }
        int ind = ss.indexOf("%nn%");
        // Only the first placeholder is replaced. The result overwrites T537, so a later call
        // finds no placeholder and keeps the values from the first call.
        StringManager.setProperty("T537", ind != -1 ? (new StringBuilder()).append(ss.substring(0, ind)).append(Game.skokaPEREMESH).append(ss.substring(ind + "%nn%".length())).toString() : ss);
        // This is rebuilt from T609 every time, so the count here always follows the current
        // skokaPEREMESH.
        StringManager.setProperty("T544", (new StringBuilder()).append(StringManager.getProperty("T609")).append(" ").append(Game.skokaPEREMESH).toString());
        ss = StringManager.getProperty("T547");
        ind = ss.indexOf("%nn%");
        StringManager.setProperty("T547", ind != -1 ? (new StringBuilder()).append(ss.substring(0, ind)).append(Game.skokaPEREMESH).append(ss.substring(ind + "%nn%".length())).toString() : ss);
        ss = StringManager.getProperty("T536");
        iap = ss.indexOf("%pp%");
        if(iap != -1)
        {
            Game.skokaPODSKAZgold = HCLib.getGlobalProperty("Bonus_price", 30);
            ss = (new StringBuilder()).append(ss.substring(0, iap)).append(Game.skokaPODSKAZgold).append(ss.substring(iap + "%pp%".length())).toString();
        }
        ind = ss.indexOf("%nn%");
        StringManager.setProperty("T536", ind != -1 ? (new StringBuilder()).append(ss.substring(0, ind)).append(Game.skokaPODSKAZ).append(ss.substring(ind + "%nn%".length())).toString() : ss);
        StringManager.setProperty("T543", (new StringBuilder()).append(StringManager.getProperty("T610")).append(" ").append(Game.skokaPODSKAZ).toString());
        ss = StringManager.getProperty("T546");
        ind = ss.indexOf("%nn%");
        StringManager.setProperty("T546", ind != -1 ? (new StringBuilder()).append(ss.substring(0, ind)).append(Game.skokaPODSKAZ).append(ss.substring(ind + "%nn%".length())).toString() : ss);
        // 1280x720 uses the same set as smaller screens, and only other widths of 1280 or more
        // load e.l.
        if(GameView.Width >= 1280 && GameView.Height != 720)
            Loader.init("/e.l", 5);
        else
            Loader.init("/h.l", 5);
        updateBackground = true;
        // The layout is built only on the first call. Later calls skip it, so the banner shift and
        // the board fill happen once per instance. mb must already exist here.
        if(touch == null)
        {
            if(Game.orientation == 0)
            {
                // At exactly 1280x720, rect set 0 is used whatever the stage.
                touch = Loader.getAnimationRect(0, GameView.Width == 1280 && GameView.Height == 720 ? 0 : Game.stageTouch);
                totemPos = Loader.getAnimationRect(12, 0);
                needGameBanTut = false;
                if (fyberSP.needGameBan)
                {
                    // move HUD elements aside to make room for the in-game banner
                    needGameBanTut = true;
                    // Both corners of each rect move by the same amount, so the size is kept.
                    // Rects 4 and 5 move right and down, and rects 6 and 9 move left and up.
                    touch[4][0] += 120;
                    touch[4][1] += 150;
                    touch[4][2] += 120;
                    touch[4][3] += 150;
                    touch[5][0] += 120;
                    touch[5][1] += 150;
                    touch[5][2] += 120;
                    touch[5][3] += 150;
                    touch[6][0] -= 80;
                    touch[6][1] -= 30;
                    touch[6][2] -= 80;
                    touch[6][3] -= 30;
                    touch[9][0] -= 80;
                    touch[9][1] -= 30;
                    touch[9][2] -= 80;
                    touch[9][3] -= 30;
                }
            }
            else
            {
                touch = Loader.getAnimationRect(35, 0);
                totemPos = Loader.getAnimationRect(36, 0);
            }
            if(dConst.var(84) == 1)
            {
                // Rects 0 and 7 keep their distance from the stage bottom but snap to the real
                // screen bottom. For example, stageHeight 800, top 740 and Height 900 give difY 60
                // and a rect from 840 to 900.
                int difY = GameView.stageHeight - touch[7][1];
                touch[0][1] = Height - difY;
                touch[0][3] = Height;
                touch[7][1] = Height - difY;
                touch[7][3] = Height;
                if(dConst.var(85) == 1)
                {
                    difY = GameView.stageHeight - touch[8][1];
                    touch[8][1] = Height - difY;
                    touch[8][3] = Height;
                }
                touch[1][1] += Game.correctStageY;
                touch[10][1] += Game.correctStageY;
            }
            // The item size is shared through static fields with the board and item classes. It
            // must be set before fillBoard runs.
            itemSize = Loader.getAnimationRect(15, 0)[0][2];
            Match3Board.itemSize = itemSize;
            Match3Item.itemSize = itemSize;
            Match3Item.maxSpeed = dConst.itemSpeed[16];
            // This quadruples the speed.
            if(StringManager.uskor)
                Match3Item.maxSpeed <<= 2;
            bonusSize = Loader.getAnimationRect(15, 1)[0][2];
            // This offset centers a smaller sprite in a cell. For example, itemSize 64 and
            // bonusSize 56 give 4.
            bonusOffs = (itemSize - bonusSize) / 2;
            explosionOffs = (itemSize - Loader.getAnimationRect(15, 2)[0][2]) / 2;
            lightingOffs = (itemSize - Loader.getAnimationRect(15, 4)[0][2]) / 2;
            // The board is always 8 items wide and square.
            boardWidth = 8 * itemSize;
            int areaRect[][] = Loader.getAnimationRect(11, 0);
            gameFieldX = touch[1][0];
            gameFieldY = touch[1][1];
            boardX = gameFieldX + areaRect[0][0];
            boardY = gameFieldY + areaRect[0][1];
            // The board touch rect is resized to the exact board area.
            touch[1][2] = boardX + boardWidth;
            touch[1][3] = boardY + boardWidth;
            boardTouch = -8;
            mb.boardX = boardX;
            mb.boardY = boardY;
            superBarX = gameFieldX + areaRect[1][0];
            superBarY = gameFieldY + areaRect[1][1];
            superBarW = areaRect[1][2] - areaRect[1][0];
            superBarH = areaRect[1][3] - areaRect[1][1];
            crystalBlockX = touch[10][0];
            crystalBlockY = touch[10][1];
            if (needGameBanTut)
                crystalBlockY += fyberSP.shiftGameH;
            areaRect = Loader.getAnimationRect(38 + dConst.var(32), 0);
            // When var(32) is not 0 the bar length is the rect width, otherwise its height. The
            // same value also picks the layout animation.
            crystalBarMax = dConst.var(32) != 0 ? areaRect[0][2] - areaRect[0][0] : areaRect[0][3] - areaRect[0][1];
            crystalBarX = crystalBlockX + areaRect[0][0];
            crystalBarY = crystalBlockY + areaRect[0][1];
            // Shift binds looser than subtraction, so this is the left edge plus half the width.
            crystalText1X = crystalBlockX + areaRect[1][0] + (areaRect[1][2] - areaRect[1][0] >> 1);
            crystalText1Y = crystalBlockY + areaRect[1][1] + (areaRect[1][3] - areaRect[1][1] >> 1);
            crystalText2X = crystalBlockX + areaRect[2][0] + (areaRect[2][2] - areaRect[2][0] >> 1);
            crystalText2Y = crystalBlockY + areaRect[2][1] + (areaRect[2][3] - areaRect[2][1] >> 1);
            // The bar is shortened by the same amount the block moved down. It must happen before
            // initCrystalBar reads crystalBarMax.
            if (needGameBanTut)
                crystalBarMax -= fyberSP.shiftGameH;
            initCrystalBar();
            clockX = touch[6][0];
            clockY = touch[6][1];
            clockCenterX = touch[9][0] + (touch[9][2] - touch[9][0] >> 1);
            clockCenterY = touch[9][1] + (touch[9][3] - touch[9][1] >> 1);
            clockW = touch[6][2] - touch[6][0];
            clockH = touch[6][3] - touch[6][1];
            hintButton = (new int[] {touch[3][0], touch[3][1], touch[3][2], touch[3][3]});
            menuButtonX = touch[0][0] + (touch[0][2] - touch[0][0] >> 1);
            menuButtonY = touch[0][1] + (touch[0][3] - touch[0][1] >> 1);
            scoreX = touch[5][0] + (touch[5][2] - touch[5][0] >> 1);
            scoreY = touch[5][1] + (touch[5][3] - touch[5][1] >> 1);
            totemX = touch[8][0];
            totemY = touch[8][1];
            int cnt = totemPos.length;
            totemTouch = new int[cnt][4];
            // Totem rects are relative to the totem origin, so they are converted to screen
            // coordinates here for hit tests.
            for(int i = 0; i < cnt; i++)
            {
                totemTouch[i][0] = totemPos[i][0] + totemX;
                totemTouch[i][1] = totemPos[i][1] + totemY;
                totemTouch[i][2] = totemPos[i][2] + totemX;
                totemTouch[i][3] = totemPos[i][3] + totemY;
            }

            areaRect = Loader.getAnimationRect(27, 0);
            textFrameWidth = areaRect[0][2];
            textFrameHeight = areaRect[0][3];
            mb.fillBoard(Game.gameMode == 2);
        }

        updateLevelString();
        if(Game.gameMode == 1)
            Game.endlessLevel = level + 1;
        Loader.setFrameStyle(2);
        Loader.setFrameStyle(1, 34);
        endGame = -1;
        if(Game.gameMode == 0 && level >= 2)
            needToVV2 = true;
        else
            needToVV2 = false;
        // A negative curMusic means no track was chosen yet. After that the chosen track is kept
        // across later calls.
        if(curMusic < 0)
            curMusic = music[GameUtil.getRandom( music.length)];
        Game.playMusic(curMusic);
        // newLevel and showLevelNumber are one-shot flags, cleared so the sound and task fire only
        // once.
        if (newLevel)
        {
            newLevel = false;
            playSound(2);
        }
        if (showLevelNumber)
        {
            addTask(new int[] {2, 3000});
            showLevelNumber = false;
        }
    }

}
