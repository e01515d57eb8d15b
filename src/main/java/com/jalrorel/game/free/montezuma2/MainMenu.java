package com.jalrorel.game.free.montezuma2;

public class MainMenu extends Menu {

    /**
     * Set in the constructor to the first entry of the stat screen table, so mainMenuSelect can
     * open the first statistics page without indexing the table itself.
     */
    public static int MENU_STAT;
    //--------------------------------------------------------------------------------
    public static final int MENU_LOGO    = 0;
    public static final int MENU_TITLE   = 1;
    public static final int MENU_MAIN    = 2;
    public static final int MENU_OPTIONS = 3;
    public static final int MENU_HELP1   = 4;
    public static final int OPTIONS_LANG = 8;
    public static final int MENU_HELP2    = 9;
    public static final int MENU_HELP3    = 10;
    public static final int MENU_HELP4    = 11;
    public static final int MENU_HELP5    = 12;
    public static final int MENU_HELP6    = 13;
    public static final int MENU_HELP7    = 14;
    public static final int HELP_ABOUT    = 5;
    //--------------------------------------------------------------------------------
    public static final int WND_CONTINUE = 0;
    public static final int WND_CONTINUE_EL = 18;
    public static final int WND_EXIT     = 1;
    public static final int WND_SOUNDS   = 3;
    public static final int WND_NA1      = 4;
    public static final int WND_NA2      = 5;
    public static final int WND_NA1FREE = 12;
    public static final int WND_NA2FREE = 13;
    private static final int WND_GPGS_LOAD = 26;
    private static final int WND_KU_MON = 21;
    private static final int WND_VIP_REG = 8;
    private static final int WND_XOTITE_SINX = 10;
    private static final int WND_ERR_YCR = 9;
    private static final int WND_SYNC = 11;
    private static final int WND_NET_ROLIKA = 22;
    private static final int WND_NET_INTER = 25;
    private static final int WND_PUSH_GIFT = 23;
    private static final int WND_RATE_US = 24;
    private static final int WND_TO_GLOBSCR = 17;
    public static final int WND_MORE_GAME = 19;
    public static final int WND_YOO_EMA = 27;
    public static final int WND_PRO_YOO = 28;
    //--------------------------------------------------------------------------------
    private int[][] progressBar;
    /**
     * Single touch rectangle placed one row slot below options row 4, built with the options
     * layout; a hit on it is reported as selection 25 and handled by optionMenuSelect.
     */
    private static int[][] yooRect;
    /**
     * Fixed screen rectangle of the edit-name button on stat screens; presses inside it that hit
     * nothing else become selection 25.
     */
    private static int[] editNameRect = new int[] {1170, 93, 1239, 162};
    /**
     * ID of the town button, given out in initMenuButtons after the optional social buttons, so it
     * is 12 without them and 15 with them; -1 before the buttons exist.
     */
    private static int townButtID = -1;
    private static int kupitButtID = -1;
    /**
     * Coin animation state on the gold button: -1 when idle, otherwise the frame 0 to 5 being
     * shown.
     */
    private static int frameDeneg = -1;
    /**
     * Keyboard cursor over the options rows, 1-based from 1 to 4; rows that are not available are
     * skipped in menuKey.
     */
    public static int optionMenuSel = 1;
    /**
     * Keyboard cursor over languages, 1-based: row langMenuSel - 1 is highlighted and picking it
     * sends option id langMenuSel + 149, which optionMenuSelect turns into language index
     * langMenuSel - 1.
     */
    public static int langMenuSel = 1;
    /**
     * Frame count after which the logo screen moves to the title; compared with isFlash in process
     * and set in toMenu.
     */
    private static int allTimeLogo = -1;
    /**
     * Result code of the last sync or registration call; WND_ERR_YCR shows the text "er" followed
     * by this number.
     */
    private static int nError;
    public static boolean vseInited;
    /**
     * Sync step machine: -1 is idle, 0 opens the sync window, 1 only passes a frame, 2 runs the
     * blocking call picked by kudaPosleGdite.
     */
    private int synchronizeStep = -1;
    /**
     * What the sync step machine does at step 2: 1 syncs, 2 registers and on success restarts with
     * 3, 3 syncs after a registration.
     */
    private int kudaPosleGdite = 0;
    /**
     * Logo being shown: -1 is the image loaded in toMenu, 0 and up load /img/l<n>.png in
     * drawIntroLogo.
     */
    private int curLogo = -1;
    /**
     * Frame counter raised once per process call and never reset; it times the logo screen and
     * sets the 50-frame period of the coin animation.
     */
    private int isFlash = 0;
    private final int MAX_BUTTERFLY = 5;
    private Particle[] butterfly;
    private int animButterfly = -1;
    /**
     * Phase index into dConst.sin for each bobbing button, matched by position with but; the start
     * values are three apart so the buttons do not move in step.
     */
    private int[] di = {0, 3, 6, 9, 12};
    /**
     * Button IDs that bob up and down in drawButton; position i here uses phase di[i].
     */
    private int[] but = {4, 5, 6, 7, 10};

    /**
     * State of the pulsing picture drawn while the sign-in wait is active: razmer is the scale in
     * tenths, rasteet tells whether it grows, voshli counts shrink cycles and ono with onoStep
     * holds a pause.
     */
    static boolean rasteet = true;
    static boolean ono = false;
    static int onoStep = 44;
    static int razmer = 10;
    static int voshli = 0;

    /**
     * Set once the main menu has been painted without the sign-in wait overlay.
     */
    public static boolean paintMainMenu;

    /**
     * Text ids of the scrolling about screen, one per row; the -1 entry pairs with type 3 and
     * draws the icon instead of text.
     */
    private int[] ABOUT_TEXT =  {237,  -1,  238,  239,  240,  241, 242,   243,  244,  245,   246, 247,  248,  249,   291,  292,  252,  253};
    /**
     * Row type for each ABOUT_TEXT entry; drawAbout maps type 0 to 3 to the row height
     * dConst.var(54) to dConst.var(57).
     */
    private int[] ABOUT_TEXT_TYPE = {0,  3,    1,    2,    1,    2,    1,    2,    1,    1,     2,     1,    1,    2,     1,    2,    1,    1};
    /**
     * Font slot per row, looked up through dConst.var to get the index into Game.imgFnt.
     */
    private int[] ABOUT_TEXT_FONT = {61,  -1, 62,   62,   62,   62,   62,   62,   62,   62,  62,    62,   62,   62,    62,   62,    62,    62};
    /**
     * Current top of the about text; -50000 means start again from the bottom edge of the about
     * box.
     */
    private int aboutY = -50000;
    private int aboutIcon = -1;
    /**
     * Number of main-menu slots; initMenuButtons builds a button or list entry for each slot and
     * the list drawing loops over this count.
     */
    private int menuCount = 12;

    /**
     * Screen ids of the help pages in page order; helpPtr indexes into it and help[0] is the first
     * page.
     */
    private int [] help;
    private int helpLen;
    private int [] stat;
    private int statLen;

    private int animLang;
    private ButtonM[] buttons;
    private ButtonM[] modeButtons;
    /**
     * Present only in the list layout (dConst.var(0) not 0); the button layout uses modeButtons
     * instead.
     */
    private List list;
    /**
     * Clip rectangle of the main-menu list as corners, shifted down by the difference between
     * screen and stage height.
     */
    private int[] listClip;
    /**
     * Pixels of scroll still to do; negative moves rows up or left, positive down or right, used
     * up a little each frame by the draw methods.
     */
    private int listDY;
    /**
     * Index of the first fully visible list row; moved at once when the selection leaves the
     * visible rows, while listDY animates the movement.
     */
    private int listOfs;
    /**
     * Step of the current scroll animation; starts at 2 and doubles every frame, so long scrolls
     * end quickly.
     */
    private int listSpeed;
    private int listX;
    private int listY;
    private int rowCount;
    private int rowH;
    private int rowStep;
    private int rowW;
    private int[][] helpCoord;
    private int[][] helpFrame;
    /**
     * Index of the current help page in help; reset to 0 when entering the first help page.
     */
    private int helpPtr;
    private int[][] langCoord;
    private int[][] langFrame;
    private int[][] optionsCoord;
    private int[][] optionsFrame;
    private int[][] statCoord;
    private int[][] statFrame;
    private int statPtr;
    private boolean menuInited;
    private boolean nadoSoundTut;
    /**
     * Title progress in percent, 0 to 100, derived from progressTime in process and used as the
     * bar's drawn width share.
     */
    private int progress;
    private int progressTime;
    /**
     * Set while the options layout is first built from a non-zero item; onDrawMenuText hides all
     * texts until process clears it on the next frame.
     */
    private boolean skipFrame;

    /**
     * Loads row 16 of the help and stat tables and exposes the first stat screen as MENU_STAT.
     */
    public MainMenu() {
        help = dConst.help[16];
        helpLen = help.length;
        stat = dConst.stat[16];
        statLen = stat.length;
        MainMenu.MENU_STAT = stat[0];
    }

    /**
     * Only allocates the butterfly slots; toMenu(MENU_MAIN) fills them through initButterflies,
     * and drawing or moving them before that would find empty slots.
     */
    @Override
    public void init() {
        butterfly = new Particle[MAX_BUTTERFLY];
        numMenu = MENU_LOGO;
    }

    @Override
    public void validate() {
        // Resets the pulsing wait picture so every return to the menu starts a fresh cycle.
        rasteet = true;
        razmer = 10;
        ono = false;
        onoStep = 33;
        voshli = 0;
        
        // Restarts the sign-in wait timer, so process ends the wait GPGS.TIME_LOGIN milliseconds
        // after this point.
        if (Game.gpgs != null && Game.gpgs.needWait()) {
	        Game.timeLogin = System.currentTimeMillis();
        }

        // retGame stays -1 unless the menu opens on the first help page, in which case helpBack
        // starts the current game mode again instead of going to the main menu.
        retGame = -1;
        if (numMenu == MENU_HELP1) {
            retGame = Game.gameMode;
        }
        // Buttons are refreshed before toMenu because the player's unlocked modes or purchases may
        // have changed while another screen was shown.
        updateButtons();
        toMenu(numMenu);
        Game.playMusic(0);
    }

    // enable game mode buttons
    private void updateButtons() {
        // Before initMenuButtons has added items, itemsCount is 0 and modeButtons is still null,
        // so nothing is done. Mode i is enabled when the player's gameMode is at least i, e.g.
        // gameMode 1 enables story and endless; bought modes are enabled anyway.
        if (itemsCount == 0) {
            return;
        }

        if (dConst.var(0) == 0) {
            for (int i = 0; i < 3; ++i) {
                modeButtons[i].enabled = Game.player.gameMode >= i;
            }
            if (Game.byeEndl) {
                modeButtons[1].enabled = true;
            }
            if (Game.byePuzz) {
                modeButtons[2].enabled = true;
            }
        } else {
            // In the list layout column 2 of each row is its enabled flag and is also the
            // animation frame drawn for it, so rows 1 and 2 are forced to the enabled frame here.
            if (list != null) {
                for (int i = 0; i < 3; ++i) {
                    list.items[i][2] = Game.player.gameMode >= i ? 1 : 0;
                }
                list.items[1][2] = 1;
                list.items[2][2] = 1;
            }
        }
    }
    /**
     * Animation id whose rectangles give the main-menu button positions; set from animModel[0] in
     * initMenuButtons.
     */
    private int animMainButton;
    
    /**
     * Builds the main-menu items once, from paintUI after animModel is loaded. In the button
     * layout it adds three mode buttons, plain buttons for the other slots, optional social
     * buttons, then the town and gold buttons; in the list layout it adds one scrolling list and,
     * on touch devices with horizontal scrolling, two arrow buttons.
     */
    private void initMenuButtons() {
        int[][] rects = null;
        animMainButton = animModel[0];
        // At exactly 1280x720 the stage-0 rectangles are used and moved right, 42 pixels for the
        // three mode buttons and 84 for rectangle 3; other screens use the rectangles of the
        // current touch stage.
        if (GameView.Width == 1280 && GameView.Height == 720) 
        {
        	rects = Loader.getAnimationRect(animMainButton, 0);
        }
        else
        {
        	rects = Loader.getAnimationRect(animMainButton, Game.stageTouch);
        }
        if(GameView.Width == 1280 && GameView.Height == 720)
        {
        	for(int i = 0; i<3; i++)
        	{
        		rects[i][0] = rects[i][0] + 42;
        		rects[i][2] = rects[i][2] + 42;
        	}
        	rects[3][0] = rects[3][0] + 84;
        	rects[3][2] = rects[3][2] + 84;
        }
        
        modeButtons = new ButtonM[3];
        final int usedMenuCount = menuCount;
        // Slots 0 to 2 become mode buttons; slot 8 without the more-games option and slots 10 and
        // 11 are placed at -100, -100 so they exist with an ID but cannot be seen; slot 11 takes
        // the size of rectangle 3; all others use their own rectangle.
        if (dConst.var(0) == 0) {
            for (int i = 0; i < usedMenuCount; i++) {
            	if(i < 3)
            	{
            		modeButtons[i] = new ButtonM(
                            this,
                            rects[i][0],
                            rects[i][1],
                            rects[i][2] - rects[i][0],
                            rects[i][3] - rects[i][1],
                            i, 0, 0, 0);
            		addItem(modeButtons[i], i);
            	}
            	else if (i == 8 && !StringManager.isMoreGame) {
            		addButton(-100, -100, rects[i][2] - rects[i][0], rects[i][3] - rects[i][1], i);
            	}
            	else if (i == 10) {
            		addButton(-100, -100, rects[i][2] - rects[i][0], rects[i][3] - rects[i][1], i);
		        }
		        else if (i == 11) {
		        	addButton(-100, -100, rects[3][2] - rects[3][0], rects[3][3] - rects[3][1], i);
		        }
            	else
            	{
            		addButton(rects[i][0],rects[i][1],rects[i][2] - rects[i][0], rects[i][3] - rects[i][1], i);
            	}
                
            }
            
            // Social buttons get IDs 12 to 14 at x 5, each on the row of a mode button; the
            // counter carries on so the town and gold IDs come after them.
            int buttonID = 12;
            if (Game.isBFT) {
                for (int j = 0; j < 3; j++) {
                	addButton((5), rects[j][1], SocialNetworks.snRasmer[0], SocialNetworks.snRasmer[1], buttonID);
                	buttonID++;
                }
            }
            
            townButtID = buttonID;
            // The town button sits left of rectangle 3 by one and a half times the gap between
            // that rectangle's left edge and x 1280; e.g. a left edge of 1100 gives a gap of 180,
            // a shift of 270 and x 830.
            addButton(rects[3][0] - ((1280 - rects[3][0])  + ((1280 - rects[3][0]) >> 1)), rects[3][1], rects[3][2] - rects[3][0], rects[3][3] - rects[3][1], townButtID);

            buttonID++;
            kupitButtID = buttonID;
            // Gold button at a fixed place near the top right; drawButton recognises it by
            // kupitButtID and draws the gold counter on it.
            addButton(1050, 20, 200, 70, kupitButtID);

        } else {
            // The list is clipped to rectangle 0 of frame 1 of animModel[2]; the same
            // stage-to-screen height difference is added to the list and arrow rectangles so they
            // stay inside the clip.
            listClip = Loader.getAnimationRect(animModel[2], 1)[0];
            // correct rows by the difference between screen and stage height
            int yCorrect = GameView.Height - GameView.stageHeight;
            listClip[1] += yCorrect;
            listClip[3] += yCorrect;
            // extract rect
            rowH = rects[0][3] - rects[0][1];
            rowW = rects[0][2] - rects[0][0];

            // With dConst.var(38) 0 the list is vertical, showing as many rows as there are
            // rectangles, spaced by the distance between the first two; otherwise it is horizontal
            // with one row per page and a step of the full clip width.
            if (dConst.var(38) == 0) {
                rowCount = rects.length;
                rowStep = rects[1][1] - rects[0][1];
            } else {
                rowCount = 1;
                rowStep = listClip[2] - listClip[0];
                // create buttons for horizontal scroll
                if (Game.isTouch) {
                    // The arrow buttons get IDs 100 and 101, which drawButton skips and
                    // mainMenuSelect turns into previous and next item.
                    buttons = new ButtonM[2];
                    buttons[0] = new ButtonM(
                            this,
                            rects[1][0],
                            rects[1][1] + yCorrect,
                            rects[1][2] - rects[1][0],
                            rects[1][3] - rects[1][1],
                            -1, 100, -1, 0, 0, 0);
                    buttons[1] = new ButtonM(
                            this,
                            rects[2][0],
                            rects[2][1] + yCorrect,
                            rects[2][2] - rects[2][0],
                            rects[2][3] - rects[2][1],
                            -1, 101, -1, 0, 0, 0);
                    addItem(buttons[0]);
                    addItem(buttons[1]);
                }
            }
            // create list
            list = new List(
                    this,
                    rects[0][0],
                    rects[0][1] + yCorrect,
                    rects[0][2] - rects[0][0],
                    rects[0][3] - rects[0][1],
                    dConst.var(38), 0, 0, 0);

            // List entries go in as a text key and an ID: slot 8 adds text 315 with ID 9 (stats),
            // slot 9 adds text 288 with ID 8 only when more games are offered, slots 3, 10 and 11
            // are skipped, and exit (3) is appended last so it is always the final row.
            for (int i = 0; i < usedMenuCount; ++i) {

            	if(i == 8)
            	{
            		list.add(315, 9);
            	}
            	else if(i == 9)
            	{
            		if(StringManager.isMoreGame)
            		list.add(288, 8);
            	}
            	else if(i != 10 && i != 11 && i != 3)
            	{
            		list.add(i, i);
            	}
	        }
	        list.add(3, 3);
	        addItem(list, 0);
        }
        
        // Applies the enabled flags now that the items exist; the earlier calls returned early.
        updateButtons();
    }

    // draw button
    @Override
    protected void drawButton(ButtonM button, int stage /*menu item*/) {
        // IDs 100 and up are the list arrows and are not drawn here; nothing is drawn unless the
        // main menu is shown. Social buttons show no image when snMenuButtons holds -1, and the
        // pressed image sits snSocialNetworks.length entries after the normal one; any exception
        // while drawing them skips the button.
        int buttonId = button.ID;
        if (buttonId >= 100) {
            return;
        }
        if (numMenu != MENU_MAIN) {
            return;
        }

        try 
        {
        	if(Game.isBFT && (buttonId == 12 || buttonId == 13 || buttonId == 14))
        	{
        		int id = buttonId - 12;
        		if(SocialNetworks.snMenuButtons[id] == -1) 
        		{
        			return;
        		}

        		if(stage == 1)
        		{
        			Loader.drawImage(SocialNetworks.snImageData[SocialNetworks.snMenuButtons[id] + SocialNetworks.snSocialNetworks.length], button.rect[0], button.rect[1], 20);
        		}
        		else
        		{
        			Loader.drawImage(SocialNetworks.snImageData[SocialNetworks.snMenuButtons[id]], button.rect[0], button.rect[1], 20);
        		}
        		return;
        	}
        	else if (buttonId== 11) {
				return;
        	}
        } catch (Exception e) {
            return;
        }

        // The gold button shows two collection pieces, the sum of Town.gold and Game.pokupCntGold
        // with negative totals shown as 0, the coin animation, and a badge while action 1 or 2 is
        // active.
        if (buttonId == kupitButtID) {
        	Loader.drawLeftCollection(5, 640, 180, 107, 51, button.rect[0] + 80, button.rect[1]);
        	Loader.drawLeftCollection(5, 695, 180, 63, 51, button.rect[0] + 162, button.rect[1]);
        	int gold = Town.gold + Game.pokupCntGold;
        	int goldX = dConst.var(6) + button.rect[0] + 80;
        	int goldY = dConst.var(7) + button.rect[1];
        	Game.imgFnt[dConst.var(17)].drawString(Integer.toString(gold < 0 ? 0 : gold), goldX, goldY, 2);
        	if (Game.knopiDeneg != null) {
        		// the coin animation starts every 50 frames and runs 6 frames
        		if (frameDeneg == -1) {
        			if (isFlash % 50 == 0) {
        				frameDeneg = 0;
        			}
        		} else if (++frameDeneg > 5) {
        			frameDeneg = -1;
        		}
        		Loader.drawImage(Game.knopiDeneg[frameDeneg == -1 ? 0 : frameDeneg], button.rect[0], button.rect[1], 20);
        	}
        	if (Game.isAcveAction(1) || Game.isAcveAction(2)) {
        		Loader.drawImage(Game.birka, button.rect[0] + 50, button.rect[1] + 30, 20);
        	}
        	return;
        }

        // Mode buttons use frame 1 normal and 2 pressed, other buttons 7 and 8; a mode button the
        // player has not reached uses frame 0 unless bought, e.g. endless with gameMode 0 and no
        // purchase gets frame 0.
        stage = (stage == 1) ? 1 : 0;
        int frame = stage + 1;
        if(buttonId >= 3)
        {
        	frame = stage + 7;
        }
        else if(buttonId > 0 && Game.player.gameMode < buttonId)
        {
        	if((buttonId == 1 && !Game.byeEndl) || (buttonId == 2 && !Game.byePuzz))
            	frame = 0;
		}
        
        int offY = 0;
        
        // A bobbing button that is not selected is moved by dConst.var(31) times the sine table
        // value divided by 1024; the phase still advances while it is selected and wraps to 0 at
        // the end of the table.
        int length = but.length;
        for (int i = 0; i < length; i++) {
        	if (buttonId == but[i]) {
            	if(selected != buttonId) //not selected
            		offY = (dConst.var(31) * dConst.sin[di[i]]) / 1024;
            	if (++di[i] >= dConst.sin.length) {
    	            di[i] = 0;
                }
        	}
        }
        
        Loader.drawAnimation(animModel[3], frame, button.rect[0], button.rect[1] + offY );
        
        // Mode buttons get their caption centred in the button from the text key "T" plus the
        // button's text ID, then drawing stops.
        if(buttonId < 3)
        {
        	int fontNum = buttonId >= 3 ? 1 : 0;
        	Game.imgFnt[fontNum].drawString(StringManager.getProperty("T" + button.textID),
        			button.rect[0]+((button.rect[2]-button.rect[0])>>1),
        			button.rect[1]+((button.rect[3]-button.rect[1])>>1),
        			3);
        	return;
        }
        // Slot 11 gets no icon; the town button gets a collection picture at a fixed offset; every
        // other button gets icon frame ID plus 6 over its background, e.g. ID 4 uses frame 10.
        if (buttonId != 11) {
	        if(buttonId == townButtID) {
	        	Loader.drawLeftCollection(4, 67, 468, 76, 68, button.rect[0] + 18, button.rect[1] + offY +16);
	        	return;
	        }
        	Loader.drawAnimation(animModel[3], buttonId + 6, button.rect[0], button.rect[1] + offY); 
        }
    }
    /**
     * Centre points of the language rows, from index 1, used by GameUtil.getNearPoint for key
     * navigation in the grid layout.
     */
    private int[][] langPoints;
    /**
     * Language touch rectangles: index 0 is the back button from langCoord, indexes 1 and up are
     * the rows, so a touch index matches langMenuSel numbering.
     */
    private int [][] langRect;

    /**
     * Top-left of the list background, stored while onDrawMenuAnimation draws main-menu item 2 in
     * the list layout; the list clip rectangles are offset by it.
     */
    private int menuX;
    private int menuY;

    // draw vertical options list
    protected void drawListV(List list, int stage/*menu item*/) {
        // row count in list without scroll
        final int usedMenuCount = menuCount;
        // Draws the vertical list. When the selection moves above the visible rows they are moved
        // so it becomes the first; when it moves below, so it becomes the last. The jump in rows
        // times rowStep is added to listDY and eased out over the next frames.
        int x = list.rect[0];
        int y = list.rect[1];
        int txtX = x + ((list.rect[2] - list.rect[0]) >> 1);
        int txtY = (rowH >> 1);
        // step from one row to another
        int rowStep = this.rowStep;
        // number of rows on single page of list
        int useCnt = rowCount;
        // set count of visible rows to minimum
        int minLimit = Math.min(usedMenuCount, useCnt);
        // recalculate list.selected's offset
        if (list.selected >= 0 && list.selected < listOfs) {
            if (listDY == 0) {
                listSpeed = 2;
            }
            // The distance is added to what is left of a running scroll, so fast repeated moves
            // add up instead of breaking the animation.
            listDY += (listOfs - list.selected) * rowStep;
            listOfs = list.selected;
        } else if (list.selected >= listOfs + minLimit) {
            if (listDY == 0) {
                listSpeed = 2;
            }
            listDY -= (list.selected - (listOfs + minLimit) + 1) * rowStep;
            listOfs = list.selected - minLimit + 1;
        }
        // Each frame moves listY by listSpeed toward the target and doubles the speed; an
        // overshoot is taken back. E.g. listDY -80 moves 2, 4, 8, 16, 32 (62 in total), then 64
        // would pass the target by 46, so 46 is added back and listY ends exactly 80 higher.
        if (listDY != 0) {
            if (listDY < 0) {
                listDY += listSpeed;
                listY -= listSpeed;
                if (listDY > 0) {
                    listY += listDY;
                    listDY = 0;
                }
            } else if (listDY > 0) {
                listDY -= listSpeed;
                listY += listSpeed;
                if (listDY < 0) {
                    listY += listDY;
                    listDY = 0;
                }
            }
            listSpeed += listSpeed;
        }
        // calculate offset due to scrolling
        y += listY;
        
        // Clips vertically to the list area, offset by the stored menu background position, across
        // the full width so row text is never cut at the sides.
        Loader.canvasClip(0, menuY + listClip[1], Menu.Width, listClip[3] - listClip[1]);
        // draw items
        for (int i = 0; i < menuCount; ++i) {
			// Only rows that overlap the clip band are drawn; the others are still stepped past so
			// later rows keep their places.
			if (y + rowH > menuY + listClip[1] && y < menuY + listClip[3]) {
				// The row frame is its enabled flag (0 or 1), plus 1 for the selected row when the
				// pressed stage is drawn.
				int row = (stage == 0) ? list.items[i][2] : list.items[i][2] + ((list.selected == i) ? 1 : 0);
				Loader.drawAnimation(animModel[3], row, x, y);
				Game.imgFnt[0].drawString(StringManager.getProperty("T" + list.items[i][0]), txtX, y + txtY, 3);
			}
            y += rowStep;
        }
        Loader.canvasRestore();
    }

    /**
     * Draws the horizontal list, where every row fills one page. Any change of selection moves
     * listOfs straight to it and eases listX by the rows jumped times the page width, with the
     * same doubling speed and overshoot correction as the vertical list.
     */
    protected void drawListH(List list, int stage/*menu item*/) {
        int usedMenuCount = menuCount;
        int x = list.rect[0];
        int y = list.rect[1];
        int txtX = rowW >> 1;
        int txtY = (rowH >> 1) + y + dConst.var(93);
        int rowStep = this.rowStep;
        if (list.selected >= 0) {
        	if (list.selected < listOfs) {
	            if (listDY == 0) {
	                listSpeed = 2;
	            }
                if (list.selected - listOfs == usedMenuCount - 1){
                    listDY += this.rowStep;
                } else {
                    listDY += (listOfs - list.selected) * rowStep;
                }
	            listOfs = list.selected;
	        } else if (list.selected > listOfs) {
	            if (listDY == 0) {
	                listSpeed = 2;
	            }
	            listDY -= (list.selected - listOfs) * rowStep;
	            listOfs = list.selected;
	        }
        }
        if (listDY != 0) {
            if (listDY < 0) {
                listDY += listSpeed;
                listX -= listSpeed;
                if (listDY > 0) {
                    listX += listDY;
                    listDY = 0;
                }
            } else if (listDY > 0) {
                listDY -= listSpeed;
                listX += listSpeed;
                if (listDY < 0) {
                    listX += listDY;
                    listDY = 0;
                }
            }
            listSpeed += listSpeed;
        }
        x += listX;
        // Clips horizontally to the list area offset by menuX, over the full height.
        Loader.canvasClip(menuX+listClip[0], 0, listClip[2] - listClip[0], Menu.Height);
        // draw items
        for (int i = 0; i < usedMenuCount; ++i) {
        	if (x + rowW > menuX+listClip[0] && x < menuX+listClip[2]) {
				int frame = list.items[i][2];
				// While the menu-level selection is 2, an enabled row is drawn with frame 2
				// instead of 1.
				if(frame == 1 && selected == 2)
				{
					frame++;
				}
			    Loader.drawAnimation(animModel[3], frame, x, y);
			    Game.imgFnt[0].drawString(StringManager.getProperty("T" + list.items[i][0]), txtX + x, txtY, 3);
			}
            x += rowStep;
        }
        Loader.canvasRestore();
    }

    /**
     * Orientation follows dConst.var(38), the same switch initMenuButtons used to build the list.
     */
    protected void drawList(List list, int stage/*menu item*/) {
        if (dConst.var(38) == 0) {
            drawListV(list, stage);
        } else {
            drawListH(list, stage);
        }
    }

    /**
     * Items are drawn only on the main menu; the more-games button (ID 8) is left out when that
     * option is off, matching its removal from selection in the pointer handlers.
     */
    @Override
    protected void drawItem(ItemMon item, int stage/*menu item*/) {
        if (numMenu != MENU_MAIN) {
            return;
        }
        if (item instanceof ButtonM) {
            if (((ButtonM) item).ID == 8 && !StringManager.isMoreGame) {
                return;
            }
            drawButton((ButtonM) item, stage);
        } else if (item instanceof List) {
            drawList((List) item, stage);
        }
    }
    /**
     * Layout and scroll state of the scrolling language list, filled by drawLang the first time it
     * runs; langClip is x, y, width, height, unlike listClip.
     */
    private int langRowStep;
    private int langRowH;
    private int langRowCount;
    private int langListY;
    private int langListOfs;
    private int langListSpeed;
    private int langListDY;
    private int langX;
    private int langY;
    private int[] langClip;
    private int langArrow1X;
    private int langArrow2X;
    private int langArrow1Y;
    private int langArrow2Y;

    /**
     * Draws the scrolling language list with the same follow-selection and easing scheme as the
     * main list, keyed on langMenuSel - 1 and the lang fields.
     */
    protected void drawLangList() {
        int count = Game.LANG_NUM;

        int x = langRect[1][0];
        int y = langRect[1][1];
        int txtX = x + ((langRect[1][2] - langRect[1][0]) >> 1);
        int txtY = (langRowH >> 1);
        int rowStep = this.langRowStep;
        int useCnt = langRowCount;
        // set count of visible rows to minimum
        int minLimit = Math.min(count, useCnt);
        // recalculate selected language offset
        if (langMenuSel-1 < langListOfs) {
            if (langListDY == 0) {
                langListSpeed = 2;
            }
            // The jump in rows is turned into pixels with the language row step; e.g. going from
            // row 5 to row 2 with 3 visible rows and a step of 60 moves 3 rows and adds 180.
            langListDY += (langListOfs - (langMenuSel-1)) * rowStep;
            langListOfs =  langMenuSel-1;
        } else if (langMenuSel-1 >= langListOfs + minLimit) {
            if (langListDY == 0) {
                langListSpeed = 2;
            }
            langListDY -= (langMenuSel-1 - (langListOfs + minLimit) + 1) * rowStep;
            langListOfs = langMenuSel-1 - minLimit + 1;
        }
        if (langListDY != 0) {
            if (langListDY < 0) {
                langListDY += langListSpeed;
                langListY -= langListSpeed;
                if (langListDY > 0) {
                    langListY += langListDY;
                    langListDY = 0;
                }
            } else if (langListDY > 0) {
                langListDY -= langListSpeed;
                langListY += langListSpeed;
                if (langListDY < 0) {
                    langListY += langListDY;
                    langListDY = 0;
                }
            }
            langListSpeed += langListSpeed;
        }
        // calculate offset due to scrolling
        y += langListY;

        // draw items
        Loader.canvasClip(langClip[0], langClip[1], langClip[2], langClip[3]);
        for (int i = 0; i < count; ++i) {
			// Rows are drawn only when they overlap the clip, tested with langClip as top and
			// height; the highlighted row uses frame 1 of animModel[5].
			if (y + langRowH > langClip[1] && y < langClip[1] + langClip[3]) {
				int row = ((langMenuSel-1) == i) ? 1 : 0;
				Loader.drawAnimation(animModel[5], row, x, y);
				Game.imgFnt[1].drawString(StringManager.langMenu[i], txtX, y + txtY, 3);
			}
            y += rowStep;
        }
        Loader.canvasRestore();
    }

    /**
     * On first use builds the language layout from animModel[4] and the back-button rectangle in
     * langCoord, which onDrawMenuAnimation fills while paintUI draws the items just before this.
     * dConst.var(87) picks a fixed grid (0) or a scrolling list (1) with arrows.
     */
    private void drawLang() {
        if (langRect == null) {
            animLang = animModel[4];
            final int[][] rects = Loader.getAnimationRect(animLang, 0);
            // In the grid layout the first rectangle's first two values are taken as width and
            // height to centre the grid on the screen.
            if (dConst.var(87) == 0) {
                langX = (Menu.Width - rects[0][0]) >> 1;
                langY = (Menu.Height - rects[0][1]) >> 1;
            } else {

                // The scrolling layout centres rectangle 0 and places both arrows relative to it;
                // the clip runs from rectangle 3's top to rectangle 4's bottom, with equal margins
                // at both sides.
                final int lw = rects[0][2];
                final int lh = rects[0][3];
                final int lx = (Menu.Width  - lw) >> 1;
                final int ly = (Menu.Height - lh) >> 1;

                langArrow1X = lx + rects[1][0];
                langArrow1Y = ly + rects[1][1];
                langArrow2X = lx + rects[2][0];
                langArrow2Y = ly + rects[2][1];

                langClip = new int[4];
                langClip[0] =  lx;
                langClip[1] = ly + rects[3][1];
                langClip[2] = Menu.Width - lx * 2;
                langClip[3] = rects[4][3] - rects[3][1];

                langX = (Menu.Width - rects[0][2]) >> 1;
                langY = (Menu.Height - rects[0][3] ) >> 1;
            }

            // extract rects
            final int[][] rects1 = Loader.getAnimationRect(animLang, 1);
            // Scrolling rows take their count, height and step from frame 1; the step is the
            // distance between the first two row tops.
            if (dConst.var(87) == 1) {
                langRowCount = rects1.length;
                langRowH = rects1[0][3] - rects1[0][1];
                langRowStep = rects1[1][1] - rects1[0][1];
            }


            // count of items and rectangles
            final int count = rects1.length;
            // One extra slot so index 0 can hold the back button and row rectangles start at index
            // 1.
            langRect   = new int[count + 1][];
            langPoints = new int[count + 1][];

            // set rects with offset
            for (int i = 0; i < count; ) {
                langRect[i + 1] = new int[4];
                langRect[i + 1][0] = rects1[i][0] + langX;
                langRect[i + 1][1] = rects1[i][1] + langY;
                langRect[i + 1][2] = rects1[i][2] + langX;
                langRect[i + 1][3] = rects1[i][3] + langY;
                //  calculate center points of rect's
                if(i < Game.LANG_NUM)
                {
                	langPoints[i + 1] = new int[2];
                	langPoints[i + 1][0] = langRect[i + 1][0] + ((langRect[i + 1][2] - langRect[i + 1][0]) >> 1);
                	langPoints[i + 1][1] = langRect[i + 1][1] + ((langRect[i + 1][3] - langRect[i + 1][1]) >> 1);

                } 

                ++i;
            }
            // Index 0 is shared with langCoord, so a touch on the back button reports 0 from
            // either table.
            langRect[0] = langCoord[0];
        }
        // The grid highlight follows langMenuSel with keys and the touched index with touch; both
        // count from 1, matching the row indexes.
        if (dConst.var(87) == 0) { 
            final int count = Game.LANG_NUM;
        
            for (int i = 1; i <= count; ++i) {
            	boolean row = !Game.isTouch ? langMenuSel == i : i == selected;
            	Loader.drawAnimation(animModel[5], row ? 1 : 0, langRect[i][0],  langRect[i][1]);
    			Game.imgFnt[1].drawString(StringManager.langMenu[i-1], 
    					langRect[i][0] + ((langRect[i][2] - langRect[i][0]) >> 1), 
    					langRect[i][1] + ((langRect[i][3] - langRect[i][1]) >> 1),
    					3);
            }
        } else {
            // The up arrow is shown when rows are hidden above, the down arrow when rows remain
            // below the visible ones.
            if (langListOfs > 0) {
                Loader.drawAnimation(animModel[6] ,0, langArrow1X, langArrow1Y);
            }
            if (langListOfs + langRowCount < Game.LANG_NUM) {
                Loader.drawAnimation(animModel[6] ,1, langArrow2X, langArrow2Y);
            }

            Loader.canvasClip(langClip[0], langClip[1], langClip[2], langClip[3]);
            drawLangList();
            Loader.canvasRestore();
        }
    }

    // draw menu
    @Override
    public void paintUI() {
        // Paints the background for the current screen, then the framework items, then the
        // screen's own overlays, so the overlays sit on top of the items.
        try {
            // On the logo screen the background colour comes from the ProvColor property only
            // while the first image (curLogo -1) is shown; later logos use 0.
            if (numMenu == MENU_LOGO) {
                Loader.drawBackground((curLogo == -1) ? StringManager.getProperty("ProvColor", 0) : 0);
                drawIntroLogo();
                return;
            }
            // draw menu backgrounds
            if (numMenu == MENU_TITLE) {
                Loader.drawBackground(0);
            }
            
            		
            // With dConst.var(108) 1 every screen except the title and main menu gets Game.backImg
            // as its backdrop.
            if(dConst.var(108) == 1)
            {
            	if(numMenu != MENU_TITLE && numMenu != MENU_MAIN) 
            	{
            		Loader.drawImage(Game.backImg, 0, 0, 0);
            	}
            }
            
            if (numMenu == MENU_MAIN && Game.backMenuImg != null) {
            	Loader.drawImage(Game.backMenuImg, 0, 0, 0);
            }

            // draw menu items
            Loader.drawItemMenu(this, numMenu);

            // The main-menu items are built on the first main-menu paint once animModel has at
            // least 9 entries, because animModel[8] is later needed for the butterflies.
            if (numMenu == MENU_MAIN ) {
                if (animModel != null && animModel.length >= 9 && !menuInited) {
                    initMenuButtons();
                    menuInited = true;
                }
            } else if (numMenu == HELP_ABOUT) {
                if(Game.isScrollAbout)
                {
            		drawAbout();
                }
                else if(Game.isStaticAbout)
                {
            		drawStaticAbout();
                }
            }
            else if (numMenu == OPTIONS_LANG)
            {
            	drawLang();
            }
            else if(isStatScreen(numMenu))
            {
            	// The edit-name button on stat screens uses collection frame 17 when pressed
            	// (selection 25) and frame 18 otherwise, with its icon drawn on top.
            	if(selected == 25)
                {
	            	Loader.drawCollection(3, 17, editNameRect[0], editNameRect[1] + 2);
                }
            	else
            	{
	            	Loader.drawCollection(3, 18, editNameRect[0] + 2, editNameRect[1] + 4);
            	}
            	Loader.drawCollection(3, 26, editNameRect[0] + 13, editNameRect[1] + 15);
            }
            else if ((numMenu == MENU_OPTIONS) && (yooProc.YOO_STATE == 2) && (yooRect != null))
            {
            	// The extra options button exists only in YOO_STATE 2 after the options layout is
            	// built; it is drawn pressed while selection 25 is held and labelled with text 603
            	// centred in it.
            	int stage = ((selected==25)) ? 1 : 0;
            	Loader.drawAnimation(14, stage, yooRect[0][0], yooRect[0][1]);
            	Loader.drawBlockText(StringManager.getProperty("T603"), 1, 
            			yooRect[0][0] + (( yooRect[0][2] -  yooRect[0][0])/2), 
            			yooRect[0][1] + (( yooRect[0][3] -  yooRect[0][1])/2), 3, yooRect[0][2] -  yooRect[0][0], 0);
            }
        } catch (Exception e) {
        	// Any drawing exception is printed and dropped, so one failed frame leaves the menu
        	// loop running.
        	e.printStackTrace();
        }
    }

    /**
     * Static, so the WND_PRO_YOO message is shown at most once while the process lives.
     */
    public static boolean pokazaliYOO;

    /**
     * Draws over the finished menu: butterflies on the main menu and, while the sign-in wait is
     * active, a darkened screen with a pulsing picture that also blocks the pointer handlers.
     */
    @Override
    public void onAfterPaintUI() {
        if (numMenu == MENU_MAIN) {
        	drawButterfly();

		if(Game.gpgs!=null && Game.gpgs.needWait())
			{
				Loader.g.drawImageFade(15);// затемнение экрана

				// A pause holds the picture at its smallest size for onoStep frames, counted down
				// from 33 until it drops below 0.
				if(ono)
				{
					if(--onoStep < 0)
					{
						ono = false;
					}
				}
				else if(rasteet)
				{
					// The scale grows one tenth per frame from 10 to 22 and then shrinks back;
					// each return to 10 counts a cycle, and from the third return on every cycle
					// ends in a pause because voshli stays at 2.
					if(++razmer > 22)
					{
						rasteet = false;
						razmer = 22;
					}
				}
				else 
				{
					if(--razmer < 10)
					{
						rasteet = true;
						razmer = 10;
						if(voshli >= 2)
						{
							ono = true;
							onoStep = 33;
						}
						else
						{
							voshli++;
						}
					}
				}

				// The 70x70 picture is scaled by razmer tenths and kept centred on 640, 376; e.g.
				// razmer 22 gives 154 pixels and a top-left of 598, 334.
				Loader.g.drawRegionWithScale(Game.pesok, 0, 0, 70, 70, 0, 640 - ((razmer*70/10)-70)/2, 376 - ((razmer*70/10)-70)/2, 20, razmer, razmer);
			}
			else if(!paintMainMenu)
			{
				// Raised only on a frame where the wait is not active.
				paintMainMenu = true;
			}
        }
    }

    // general menu logic
    @Override
    public void process() {

        // The counter rises before anything else, so the logo time and coin period count every
        // frame, including the ones spent in the sync steps.
        ++isFlash;

        // "live" in modal dialog
        if (synchronizeStep >= 0) {
            // While the step machine runs nothing else is processed; window animation is off and
            // step 1 only advances, giving the sync window one frame to appear before the blocking
            // call at step 2.
            Window.animate = false;
            switch (synchronizeStep) {
                case 0: {
                    if (!GameView.netWND(WND_SYNC)) {
                        showWindow(WND_SYNC);
                    }
                    // The window is opened only when GameView does not already show WND_SYNC, so a
                    // restarted machine does not stack a second one.
                    ++synchronizeStep;
                    return;
                }
                case 2: {
                    synchronizeStep = -1;
                    Window.animate = (dConst.var(78) == 1);
                    // Modes 1 and 3 run a sync, refresh the mode buttons with what it returned,
                    // and always report the result in WND_ERR_YCR, whose answer leads on to the
                    // exit question.
                    if (kudaPosleGdite == 1) {
                        Game.neNadoVMenu = true;
                        nError = YourCraft.sinProc(true);
                        nError = Game.proEr14(nError);
                        updateButtons();
                        GameView.closeModal();
                        showWindow(WND_ERR_YCR);
                        Game.neNadoVMenu = false;
                    } else if (kudaPosleGdite == 2) {
                        // Registration: result 9191 closes everything and asks about exiting, 0
                        // restarts the machine with mode 3 so a fresh sync window is shown before
                        // syncing, any other code is reported in WND_ERR_YCR.
                        Game.neNadoVMenu = true;
                        nError = YourCraft.registr();
                        nError = Game.proEr14(nError);

                        if (nError != 9191) {
                            if (nError == 0) {
                                synchronizeStep = 0;
                                kudaPosleGdite = 3;
                                return;
                            } else {
                                GameView.closeModal();
                                showWindow(WND_ERR_YCR);
                                Game.neNadoVMenu = false;
                                return;
                            }
                        } else {
                            Game.neNadoVMenu = false;
                            GameView.closeModal();
                            showWindow(WND_EXIT);
                            return;
                        }
                    } else if (kudaPosleGdite == 3) {

                        Game.neNadoVMenu = true;
                        nError = YourCraft.sinProc(true);
                        nError = Game.proEr14(nError);
                        updateButtons();
                        GameView.closeModal();
                        showWindow(WND_ERR_YCR);
                        Game.neNadoVMenu = false;
                    }
                    return;
                }
            }
            ++synchronizeStep;
            return;
        } else if (numMenu == MENU_LOGO) {
            // done?
            if (isFlash >= allTimeLogo) {
                // The logo screen ends when the frame counter reaches the total set in toMenu.
                toMenu(MENU_TITLE);
            }
        } else if (numMenu == MENU_TITLE) {
            // increase progress
            progressTime += Game.deltaT;
            // The title bar fills over 2000 ms of deltaT; e.g. 1000 ms gives 50 percent. At 2000
            // ms it is clamped to 100 and the main menu opens.
            if (progressTime < 2000) {
                progress = (((progressTime << 12) * 100) / 2000) >> 12;
            } else {
                progressTime = 2000;
                progress = 100;
                toMenu(MENU_MAIN);
                // Sound is set up and music started only the first time the title finishes,
                // because vseInited is static.
                if (!vseInited) {
                    Game.initSound();
                    Game.playMusic(0);
                    vseInited = true;
                }
            }
        } else {
            // Main-menu frame logic: move the butterflies, end the sign-in wait after
            // GPGS.TIME_LOGIN milliseconds, then open at most one pending window per check, each
            // guarded by GameView.notWnd() so it never covers another window.
            if (numMenu == MENU_MAIN) {
	            // butterflies
	            moveButterfly();
	            // The timeout fires only while a start time is set; clearing timeLogin to -1 keeps
	            // it from firing again.
	            if (Game.gpgs != null && Game.gpgs.needWait())
	            {
	            	if(Game.timeLogin != -1 && System.currentTimeMillis() - Game.timeLogin > GPGS.TIME_LOGIN)
	            	{
	            		Game.gpgs.endWait();
		            	Game.timeLogin = -1;
			        }
	            }
				
	            if(GameView.notWnd())
	            {
	            	if(Game.gpgs != null && Game.gpgs.isSignedIn())
	            	{
	            		if(Game.gpgs.needLoad())
	            		{
	            			showWindow(WND_GPGS_LOAD);
	            		}
	            	}
	            }
	            
	            if(GameView.notWnd())
	            {
	        		if(Application.pushGift > 0)
	        		{
	                	showWindow(WND_PUSH_GIFT);
	        		}
	            }
	           
	            // The YOO_STATE 2 message is shown once, and not while another game message is
	            // pending.
	            if (!pokazaliYOO && !Game.isAMmess && !Platform.isGameMess && GameView.notWnd() && yooProc.YOO_STATE == 2)
	            {
	            	pokazaliYOO = true;
	            	showWindow(WND_PRO_YOO);
	            }
	            
	            // The rating window needs a session request and an unrated game; flagRateInSess 2
	            // shows it at once, 1 only after postroiliTime has passed. All three fields are
	            // cleared first so it appears once per request.
	            if (!Game.isAMmess && !Platform.isGameMess && GameView.notWnd() && RateUsWnd.needRateInSess && !HCLib.getGlobalProperty("RATED_GAME", false)
	            		&& (RateUsWnd.flagRateInSess == 2
	            				|| (RateUsWnd.flagRateInSess == 1 && RateUsWnd.postroiliTime != 0
	            						&& RateUsWnd.postroiliTime < System.currentTimeMillis())))
	            {
	            	RateUsWnd.needRateInSess = false;
	            	RateUsWnd.flagRateInSess = 0;
	            	RateUsWnd.postroiliTime = 0;
	            	showWindow(WND_RATE_US);
	            }
            }

            // Cleared every frame outside the step machine, logo and title, so texts hidden while
            // the options layout was built show again on the next frame.
            skipFrame = false;
        }
    }
    /**
     * Back button and frame positions for the about screen, built once in onDrawMenuAnimation like
     * the other screens' Coord and Frame pairs.
     */
    private int[][] aboutCoord;
    private int[][] aboutFrame;
    /**
     * About text area; rectangle 0 is turned into x, y, width, height by onDrawMenuAnimation, and
     * drawAbout reads rectangle 1's width for the icon.
     */
    private int[][] aboutBox;
    private int[][] suppRect = null;

    /**
     * Scrolls the credit rows upward inside the about box; each row's height is a dConst value
     * picked by its type, and only rows that overlap the box are drawn.
     */
    private void drawAbout()
    {
    	// A reset position starts the text at the bottom edge of the box.
    	if(aboutY == -50000)
    	{
    		aboutY = aboutBox[0][1]+ aboutBox[0][3];
    	}
    	
    	ImageFont imfnt[] = Game.imgFnt;
		
    	Loader.canvasClip(aboutBox[0][0], aboutBox[0][1], aboutBox[0][2], aboutBox[0][3]);
    	
    	int yOff = 0;
    	
    	int off = 0;
    	for (int i = 0, len = ABOUT_TEXT.length; i < len; ++i) {
        	if( ABOUT_TEXT_TYPE[i] == 0)
            	off = dConst.var(54);
            else if( ABOUT_TEXT_TYPE[i] == 1)
                off = dConst.var(55);
            else if( ABOUT_TEXT_TYPE[i] == 2)
                off = dConst.var(56);
            else if(ABOUT_TEXT_TYPE[i] == 3)
            	off = dConst.var(57);
        	// A row is drawn when its band from aboutY + yOff to that plus its height overlaps the
        	// box, so rows enter and leave partly visible.
        	if( aboutY+yOff + off >= aboutBox[0][1] && aboutY + yOff<= aboutBox[0][1]+aboutBox[0][3])
    		{
        		if(ABOUT_TEXT_TYPE[i] != 3)
					imfnt[dConst.var(ABOUT_TEXT_FONT[i])].drawString(StringManager.getProperty("T" + ABOUT_TEXT[i]), Menu.Width >> 1, aboutY+yOff, 17);
        		else
        		{
            		Loader.drawAnimation(aboutIcon, 0, (Menu.Width - (aboutBox[1][2] - aboutBox[1][0]))>>1, aboutY+yOff);
                }
			}
        	yOff += off;
    	}

    	Loader.canvasRestore();
    	
		// Moves up by Game.prokrutStep pixels per frame.
		aboutY -= Game.prokrutStep;
		
		// Once the bottom of the last row has gone above the box, the position resets and the
		// credits start again from the bottom.
		if (aboutY + yOff < aboutBox[0][1]) {
			aboutY = -50000;
    	}
    }
    
    /**
     * Draws a fixed about page: title, icon, subtitle and the TABO block text at set distances
     * below the box top, with the block wrapped to the box width.
     */
    private void drawStaticAbout() {
    	Loader.canvasClip(aboutBox[0][0], aboutBox[0][1], aboutBox[0][2], aboutBox[0][3]);

    	final int top = aboutBox[0][1];
    	
    	Game.imgFnt[0].drawString(StringManager.getProperty("T237"), Menu.Width >> 1, top+100, 17);
    	final int[][] rects = Loader.getAnimationRect(aboutIcon, 0);
		final int lw = rects[0][2] - rects[0][0];
		Loader.drawAnimation(24, 0, (Menu.Width - lw) >> 1, top+155);
		Game.imgFnt[4].drawString(StringManager.getProperty("T238"), Menu.Width >> 1, top+255, 17);

		final String aboutText = StringManager.getProperty("TABO");
		Loader.drawBlockText(aboutText, 4, Menu.Width >> 1, top+295, 1, aboutBox[0][2], 5);

    	Loader.canvasRestore();
    }
    
    /**
     * Linear scan of the help table; any page id there counts as a help screen.
     */
    private boolean isHelpScreen(int screen) {
    	for (int i = 0, len = helpLen; i < len; ++i) {
    		if (screen == help[i]) {
    			return true;
    		}
    	}
    	return false;
    }

    /**
     * Linear scan of the stat table, used the same way as isHelpScreen.
     */
    private boolean isStatScreen(int screen) {
        for (int i = 0, len = statLen; i < len; ++i) {
            if (screen == stat[i]) {
                return true;
            }
        }
        return false;
    }

    /**
     * Called for each item of a screen; returns the frame to draw or -1 to skip the item, and may
     * move it by rewriting data[1] (x) and data[2] (y) before the caller draws it. It also builds
     * each screen's cached layout the first time one of its items is drawn.
     */
    @Override
    public int onDrawMenuAnimation(int menuNumber, int itemNumber, int frame, int[] data) {

    	int correctStageX = Game.correctStageX;
	    int correctStageY = Game.correctStageY;
	    
	    int stage = Game.stageTouch;
	    boolean draw = true;

        // On the title screen, item 0 is drawn here with an odd frame when ILANG is not 0 and an
        // even frame otherwise, two frames per stage.
        if (menuNumber == 1) {
            if (itemNumber == 0) {
                if (progressBar == null) {
                    progressBar = Loader.getAnimationRect(data[0], 4 + stage);
                    progressBar[0][1] += correctStageY;
                }
                frame = (StringManager.getProperty("ILANG", 0) != 0) ? (stage * 2 + 1) : (stage * 2 );
                Loader.drawAnimation(data[0], frame, data[1], data[2] + correctStageY);
                draw = false;
            } else if (itemNumber == 1) {
                // The bar is drawn clipped to progress percent of its width; e.g. a 400-pixel bar
                // at 25 percent shows 100 pixels.
                Loader.drawAnimation(data[0], frame,
                    progressBar[0][0], progressBar[0][1], (progressBar[0][2] - progressBar[0][0]) * progress / 100, -1, -1);
                draw = false;
            }
        }

        // On the main menu, items using animation 3 are never drawn here because drawButton draws
        // those frames itself.
        if (menuNumber == MENU_MAIN) {
            draw = (data[0] != 3);
            if (itemNumber == 2) {
            	// The background is moved left by the stage-to-screen width difference; in the
            	// list layout frames 2 and 3 are drawn too, and their position is stored as menuX,
            	// menuY for the list clips.
            	data[1] -= GameView.stageWidth - GameView.Width;
                Loader.drawAnimation(data[0], 0, data[1], data[2]);
                if (dConst.var(0) == 1) {
                    Loader.drawAnimation(data[0], 2, menuX = data[1], menuY = data[2]);
                    Loader.drawAnimation(data[0], 3, data[1], data[2]);
                }
                draw = false;
            } else if (itemNumber == 3) {
                draw = false;
            } else if (itemNumber == 4) {
                // Item 4's frame is the player's sex value.
                frame = Game.player.sex;
            } else if (itemNumber == 5) {
                if (Loader.animFrame[0] < 0) {
                    Loader.setFrameStyle(data[0]);
                }
                draw = false;
            } else if (itemNumber == 8) {
                draw = false;
            }
        }

        // init options coordinates
        if (menuNumber == MENU_OPTIONS && itemNumber == dConst.var(99) && optionsCoord == null) {
            // The options layout is built once: rectangle 0 (back) is moved to the bottom-right
            // corner and the rest are moved down by correctStageY. sliderPos copies rectangle 9,
            // the music slider track.
            optionsCoord = Loader.getAnimationRect(data[0], stage);
            // right align
            optionsCoord[0][0] = Menu.Width - (optionsCoord[0][2] - optionsCoord[0][0]);
            // bottom align
            optionsCoord[0][1] = Menu.Height - (optionsCoord[0][3] - optionsCoord[0][1]);
            optionsCoord[0][3] = Menu.Height;

            GameUtil.correctRects(optionsCoord, 1, 0, correctStageY);
            optionsFrame = Loader.getPosFromAnimation(data[0], stage + 2, data[1], data[2]);
            optionsFrame[0][1] += correctStageY;
            sliderPos = new int[4];
            sliderPos[0] = optionsCoord[9][0];
            sliderPos[1] = optionsCoord[9][1];
            sliderPos[2] = optionsCoord[9][2];
            sliderPos[3] = optionsCoord[9][3];
            // Texts drawn on this frame would use a half-built layout, so they are hidden until
            // process clears the flag.
            skipFrame = itemNumber != 0;


            // The extra button copies row 4's rectangle moved down by the distance between rows 3
            // and 4; e.g. tops of 300 and 380 put it at 460.
            yooRect = new int[1][4];
            yooRect[0][0] = optionsCoord[2 + 2][0];
            yooRect[0][1] = optionsCoord[2 + 2][1] + (optionsCoord[2 + 2][1] - optionsCoord[2 + 1][1]);
            yooRect[0][2] = optionsCoord[2 + 2][2];
            yooRect[0][3] = optionsCoord[2 + 2][3] + (optionsCoord[2 + 2][3] - optionsCoord[2 + 1][3]);

        } else if (menuNumber == help[0] && itemNumber == 0 && helpCoord == null) {
            // The help layout is built like the options one, but the other rectangles are moved
            // down by twice correctStageY.
            helpCoord = Loader.getAnimationRect(data[0], stage);
            // right align
            helpCoord[0][0] = Menu.Width - (helpCoord[0][2] - helpCoord[0][0]);
            // bottom align
            helpCoord[0][1] = Menu.Height - (helpCoord[0][3] - helpCoord[0][1]);
            helpCoord[0][3] = Menu.Height;

            GameUtil.correctRects(helpCoord, 1, 0, correctStageY * 2);
            helpFrame = Loader.getPosFromAnimation(data[0], stage + 2, data[1], data[2]);
            helpFrame[0][1] += correctStageY;
        } else if (menuNumber == HELP_ABOUT && itemNumber == 0 && aboutCoord == null) {
        	// suppRect is reset with the about layout. The scrolling about box comes from frame 4;
        	// the static box is the screen inset on both sides by the frame's offset.
        	aboutCoord = Loader.getAnimationRect(data[0], stage);
        	suppRect = null;

        	aboutCoord[0][0] = Menu.Width - (aboutCoord[0][2] - aboutCoord[0][0]);
        	aboutCoord[0][1] = Menu.Height - (aboutCoord[0][3] - aboutCoord[0][1]);
			aboutCoord[0][3] = Menu.Height;
        	
			aboutFrame = Loader.getPosFromAnimation(data[0], stage + 2, data[1], data[2]);
			
        	aboutFrame[0][1] += correctStageY;
			if(Game.isScrollAbout)
			{
				aboutBox = Loader.getAnimationRect(data[0], 4);
				aboutBox[0][2] -= aboutBox[0][0];
				aboutBox[0][3] -= aboutBox[0][1];
				aboutBox[0][1] += correctStageY;
			}
			else if(Game.isStaticAbout)
			{
				aboutBox = new int[1][4];

				aboutBox[0][0] = aboutFrame[0][0];
				aboutBox[0][1] = aboutFrame[0][1];
				aboutBox[0][2] = Menu.Width - (aboutFrame[0][0] << 1);
				aboutBox[0][3] = Menu.Height - (aboutFrame[0][1] << 1);
			}
        } else if (menuNumber == OPTIONS_LANG && itemNumber == 0 && langCoord == null) {
            // The language back and arrow rectangles are built like the options ones and read by
            // drawLang as langRect[0].
            langCoord = Loader.getAnimationRect(data[0], stage);
            // right align
            langCoord[0][0] = Menu.Width - (langCoord[0][2] - langCoord[0][0]);
            // bottom align
            langCoord[0][1] = Menu.Height - (langCoord[0][3] - langCoord[0][1]);
            langCoord[0][3] = Menu.Height;

            GameUtil.correctRects( langCoord, 1, 0, correctStageY);
            langFrame = Loader.getPosFromAnimation(data[0], stage + 2, data[1], data[2]);
            langFrame[0][1] += correctStageY;
        }
        else if (menuNumber == stat[0] && itemNumber == 0 && statCoord == null) {
        	// Stat pages share one layout, built when the first stat page draws and moved down by
        	// twice correctStageY.
        	statCoord = Loader.getAnimationRect(data[0], stage);
            // right align
        	statCoord[0][0] = Menu.Width - (statCoord[0][2] - statCoord[0][0]);
            // bottom align
        	statCoord[0][1] = Menu.Height - (statCoord[0][3] - statCoord[0][1]);
        	statCoord[0][3] = Menu.Height;

            GameUtil.correctRects(statCoord, 1, 0, correctStageY * 2);
            statFrame = Loader.getPosFromAnimation(data[0], stage + 2, data[1], data[2]);
            statFrame[0][1] += correctStageY;
        }

        // Options items are skipped until the layout exists, because the positioning code below
        // reads optionsCoord.
        if(menuNumber == MENU_OPTIONS && optionsCoord == null)
        {
        	return -1;
        }
        
        boolean isHelpScreen = isHelpScreen(menuNumber);
        boolean isStatScreen = isStatScreen(menuNumber);
        
        // On these screens item 3 is the back button and item 2 the frame, both placed from the
        // cached layout; the back button shows pressed only when touched with selection 0.
        if (menuNumber == MENU_OPTIONS || menuNumber == HELP_ABOUT || menuNumber == OPTIONS_LANG || isHelpScreen || isStatScreen) {
            // set positions
            if (itemNumber == 3) {
                stage = (Game.isTouch && selected == 0) ? 1 : 0;
                if (menuNumber == MENU_OPTIONS) {
                    data[1] = optionsCoord[0][0];
                    data[2] = optionsCoord[0][1];
                } else if (isHelpScreen) {
                	data[1] = helpCoord[0][0];
                    data[2] = helpCoord[0][1];
                }
                else if (menuNumber == HELP_ABOUT) {
                	data[1] = aboutCoord[0][0];
                    data[2] = aboutCoord[0][1];
                }
                else if (menuNumber == OPTIONS_LANG) {
                	data[1] = langCoord[0][0];
                    data[2] = langCoord[0][1];
                }
                else if (isStatScreen) {
                    data[1] = statCoord[0][0];
                    data[2] = statCoord[0][1];
                }
            } else if (itemNumber == 2) {
                // The frame always uses stage 0.
                stage = 0;
                if (menuNumber == MENU_OPTIONS) {
                    data[1] = optionsFrame[0][0];
                    data[2] = optionsFrame[0][1];
                } else if (isHelpScreen) {
                	data[1] = helpFrame[0][0];
                    data[2] = helpFrame[0][1];
                }
                else if (menuNumber == HELP_ABOUT) {
                	data[1] = aboutFrame[0][0];
                    data[2] = aboutFrame[0][1];
                }
                else if (menuNumber == OPTIONS_LANG) {
                	data[1] = langFrame[0][0];
                    data[2] = langFrame[0][1];
                }
                else if (isStatScreen) {
                    data[1] = statFrame[0][0];
                    data[2] = statFrame[0][1];
                }
            }
            else if (itemNumber != 1) {
	            if (isHelpScreen) {
	                if (itemNumber == 4) {
	                    stage = (selected == 1) ? 1 : 0;
	                } else if (itemNumber == 5) {
	                    // The left and right arrows on help pages are hidden on the first and last
	                    // page and otherwise moved to their rectangles 2 and 3.
	                    if (helpPtr != 0) {
	                        data[1] = helpCoord[2][0];
	                        stage = frame;
	                    } else {
	                        stage = frame;
	                        draw = false;
	                    }
	                }
	                else if (itemNumber == 6) {
	                    if (helpPtr != (helpLen - 1)) {
	                        data[1] = helpCoord[3][0];
	                        stage = frame;
	                    } else {
	                        stage = frame;
	                        draw = false;
	                    }
	                }
	                else if (itemNumber > 6) {
	                	// Further help items are moved by the stage corrections and drawn with
	                	// their own frame.
	                	data[1] -= correctStageX;
			            data[2] += correctStageY;
	                    stage = frame;
	                }
	                else {
	                    stage = frame;
	                }
	            }
	            else if ((menuNumber == HELP_ABOUT) & (itemNumber == 4)) {
			        // In both about modes item 4 is the icon: its animation id is stored for
			        // drawAbout and drawStaticAbout, and -1 keeps the framework from drawing it.
			        if (Game.isScrollAbout || Game.isStaticAbout) {
			            aboutIcon = data[0];
			            stage = -1;
			        }
			        else {
		            	data[1] -= correctStageX;
		            	data[2] += correctStageY;
		                stage = frame;
			        }
	            }
	            else if ( menuNumber == OPTIONS_LANG && (itemNumber == 4 || itemNumber == 5))
	            {
		            	// Items 4 to 6 of the language screen are not drawn here because drawLang
		            	// draws the rows and arrows.
		            	stage = frame;
		            	draw = false;
	            }
	            else if( menuNumber == OPTIONS_LANG && (itemNumber == 6 ))
	            {
	            	stage = frame;
	            	draw = false;
	            }
	            else if (isStatScreen) {
	            	if (itemNumber == 4) {
			            // The stat page arrows follow the same first-page and last-page rule as
			            // help, using statPtr; item 6 shows the player's sex frame.
			            if (statPtr == 0) {
	            			stage = frame;
	            			draw = false;
			            } else {
			                data[1] = statCoord[2][0];
			                stage = frame;
			            }
	            	} else if (itemNumber == 5) {
			            if (statPtr == statLen - 1) {
	            			stage = frame;
	            			draw = false;
			            } else {
			                data[1] = statCoord[3][0];
			                stage = frame;
			            }
	            	}
	            	else if (itemNumber == 6) {
			            stage = Game.player.sex;
			        	data[1] -= correctStageX;
			            data[2] += correctStageY;
	            	}
	            	else if (itemNumber == 7) {
			        	data[1] -= correctStageX;
			            data[2] += correctStageY;
			            stage = frame;
	            	}
	            	else stage = frame;
			        
	            } else {
	                stage = frame;
	            }
            }
        } else {
            stage = frame;
        }

        if (menuNumber == MENU_OPTIONS) {
            // Items 4 to 7 sit on options rows 1 to 4 and are highlighted by touch selection or by
            // optionMenuSel; item 5 (vibration) is hidden when the device cannot vibrate.
            if (itemNumber >= 4 && itemNumber <= 7) {
                data[1] = optionsCoord[itemNumber - 3][0];
                data[2] = optionsCoord[itemNumber - 3][1];
                stage = (Game.isTouch ? (selected == itemNumber - 3) : (itemNumber - 3 == optionMenuSel)) ? 1 : 0;

		        if (!Game.bVIBRATE && itemNumber == 5) {
                    draw = false;
		        }
            } else if (itemNumber == 8) {
                // Items 8, 9, 10 and 12 sit on rectangles 10, 5, 6 and 11; the toggles show frame
                // 0 when their option is 1 and frame 1 otherwise.
                data[1] = optionsCoord[10][0];
                data[2] = optionsCoord[10][1];
                stage = (Game.isTouch ? (selected == 10) : (10 == optionMenuSel)) ? 1 : 0;
            } else if (itemNumber == 9) {
                data[1] = optionsCoord[5][0];
                data[2] = optionsCoord[5][1];
		        stage = Game.isOption[0] == 1 ? 0 : 1;
            } else if (itemNumber == 10) {
                data[1] = optionsCoord[6][0];
                data[2] = optionsCoord[6][1];
                stage = (Game.isOption[2] == 1) ? 0 : 1;

                if (!Game.bVIBRATE) {
                    draw = false;
                }
            } else if (itemNumber == 11) {
            	
                // Slider knob rectangles are read once; slider[1][2] is taken as the knob width.
                if (slider == null) {
                    slider = Loader.getAnimationRect(data[0], 0);
                }
                if (Game.isVolumeEnable) {
	                // music level
	                data[1] = optionsCoord[9][0];
	                data[2] = optionsCoord[9][1];
	                Loader.drawAnimation(data[0], 1, data[1], data[2]);
	                stage = Game.isOption[0] == 1 ? 2 : 3;
	                // The knob is moved along the track by (track width - knob width) times level
	                // / 100; e.g. a 300 track, 40 knob and level 50 give 130. The knob frame is 2
	                // while the option is on and 3 when off.
	                int musicOffset = (optionsCoord[9][2] - optionsCoord[9][0] - slider[1][2]) * Game.isOption[4] / 100;
	                Loader.drawAnimation(data[0], stage, data[1] + musicOffset, data[2]);
	                // sound level
	                data[1] = optionsCoord[12][0];
	                data[2] = optionsCoord[12][1];
	                Loader.drawAnimation(data[0], 1, data[1], data[2]);
	                stage = Game.isOption[1] == 1 ? 2 : 3;
	                int soundOffset = (optionsCoord[12][2] - optionsCoord[12][0] - slider[1][2]) * Game.isOption[5] / 100;
	                Loader.drawAnimation(data[0], stage, data[1] + soundOffset, data[2]);
                }
                draw = false;
            } else if (itemNumber == 12) {
                data[1] = optionsCoord[11][0];
                data[2] = optionsCoord[11][1];
                stage = (Game.isOption[1] != 1) ? 1 : 0;
            }
        }

        if (draw == false) {
            return -1;
        }

        // -1 from any branch that cleared draw hides the item; otherwise the chosen frame is
        // returned.
        return stage;
    }

    /**
     * Called for each text item; data[0] is the font, data[1] the text id (-1 hides it), data[2]
     * and data[3] the position. A non-null return replaces the text.
     */
    @Override
    public String onDrawMenuText(int menuNumber, int itemNumber, int[] data) {
    	// Font 2 is always drawn with font 4.
    	if(data[0] == 2)
    	{
    		data[0] = 4;
    	}
    	
		// Texts whose data[5] is neither 1 nor 4 are moved left by correctStageX; the player-name
		// branch adds it back.
		if(data[5] != 1 && data[5] != 4) {
			data[2] -= Game.correctStageX;
		}

        // Texts are hidden while the options layout is new or missing, and text 9 when the device
        // cannot vibrate.
        if (skipFrame || (menuNumber == MENU_OPTIONS && optionsCoord == null)) {
            data[1] = -1;
            return null;
        }

        if (!Game.bVIBRATE && data[1] == 9) {
            data[1] = -1;
            return null;
        }

        boolean isStatScreen = isStatScreen(menuNumber);
        String result = null;
        if (menuNumber == MENU_MAIN) {
            // Main-menu item 0 shows the player's name; in cheat mode the test group (A when
            // AMPL_test_group is 1, B otherwise) is added.
            if (itemNumber == 0) {
            	data[2] += Game.correctStageX;
                result = Game.player.name;
                if (Game.isCheat) {
                	result = result + " (" + (HCLib.getGlobalProperty("AMPL_test_group", 0) == 1 ? "A" : "B") + ")";
                }
            }
        } else if (menuNumber == MENU_OPTIONS && (itemNumber >= 1 && itemNumber <= 4)) {
			// Options captions 1 to 4 are centred in rows 1 to 4: y is the row top plus half of
			// what the row height leaves after the font height.
			data[2] = optionsCoord[itemNumber][0] + ((optionsCoord[itemNumber][2] - optionsCoord[itemNumber][0]) >> 1);
			data[3] = optionsCoord[itemNumber][1] + ((optionsCoord[itemNumber][3] - optionsCoord[itemNumber][1] - Game.imgFnt[data[0]].getHeight()) >> 1);
		} else if (menuNumber == MENU_OPTIONS && itemNumber == 5) {
            // dConst.var(90) switches the name row: 0 hides text 186 and the name, otherwise both
            // are drawn in font 4 on rectangles 7 and 8.
            if (dConst.var(90) == 0) {
                data[1] = -1;
            } else {
			    data[0] = 4;
			    data[1] = 186;
			    data[2] = optionsCoord[7][0];
			    data[3] = optionsCoord[7][1] + ((optionsCoord[7][3] - optionsCoord[7][1] - Game.imgFnt[data[0]].getHeight()) >> 1);
            }
        } else if (menuNumber == MENU_OPTIONS && itemNumber == 6) {
            if (dConst.var(90) != 0) {
			    data[0] = 4;
			    data[2] = optionsCoord[8][0];
			    data[3] = optionsCoord[8][1] + ((optionsCoord[8][3] - optionsCoord[8][1] - Game.imgFnt[data[0]].getHeight()) >> 1);
			    result = Game.player.name;
            } else {
                data[1] = -1;
            }
        } else if (menuNumber == MENU_OPTIONS && itemNumber == 7) {
			data[2] = optionsCoord[10][0] + ((optionsCoord[10][2] - optionsCoord[10][0]) >> 1);
			data[3] = optionsCoord[10][1] + ((optionsCoord[10][3] - optionsCoord[10][1] - Game.imgFnt[data[0]].getHeight()) >> 1);
        } else if (isHelpScreen(menuNumber) && itemNumber == 1) {
            // Help and stat pages show a counter like "2 / 5" from the 0-based pointer.
            result = Integer.toString(helpPtr + 1) + " / " + Integer.toString(helpLen);
        }
        else if (isStatScreen && itemNumber == 1) {
            result = Integer.toString(statPtr + 1) + " / " + Integer.toString(statLen);
        }
        else if (isStatScreen && itemNumber == 2) {
            result = Game.player.name;
			data[3] += Game.correctStageY;
        }
        else if (isStatScreen && statPtr == 0 && itemNumber == 9) {
			// Quest rank text is chosen by questLevel / 40; e.g. level 85 gives key T108.
			result = StringManager.getProperty("T" + (Game.questLevel / 40 + 106));
			data[3] += Game.correctStageY;
        }
        else if (isStatScreen && statPtr == 0 && itemNumber == 10) {
			result = GameUtil.formatTimeStringDHM(Game.questTime);
			data[3] += Game.correctStageY;
        }
        else if (isStatScreen && statPtr == 0 && itemNumber == 11) {
			result = Integer.toString(Game.questScore);
			data[3] += Game.correctStageY;
        }
        else if (isStatScreen && statPtr == 0 && itemNumber == 12) {
			// Town progress in percent of 64 levels and puzzle progress of 40; e.g. town level 32
			// shows 50%.
			result = Integer.toString(Game.town.level * 100 / 64) + "%";
			data[3] += Game.correctStageY;
        }
        else if (isStatScreen && statPtr == 0 && itemNumber == 13) {
			result = Integer.toString(Game.greenMask);
			data[3] += Game.correctStageY;
        }
        else if (isStatScreen && statPtr == 0 && itemNumber == 14) {
			result = Integer.toString(Game.yelloMask);
			data[3] += Game.correctStageY;
        }
        else if (isStatScreen && statPtr == 0 && itemNumber == 15) {
			result = Integer.toString(Game.blueMask);
			data[3] += Game.correctStageY;
        }
        else if (isStatScreen && statPtr == 1 && itemNumber == 8) {
			result = GameUtil.formatTimeStringDHM(Game.endlessTime);
			data[3] += Game.correctStageY;
        }
        else if (isStatScreen && statPtr == 1 && itemNumber == 9) {
			result = Integer.toString(Game.endlessScore);
			data[3] += Game.correctStageY;
        }
        else if (isStatScreen && statPtr == 1 && itemNumber == 10) {
			result = Integer.toString(Game.endlessLevel);
			data[3] += Game.correctStageY;
        }
        else if (isStatScreen && statPtr == 2 && itemNumber == 8) {
			result = GameUtil.formatTimeStringDHM(Game.puzzleTime);
			data[3] += Game.correctStageY;
        }
        else if (isStatScreen && statPtr == 2 && itemNumber == 9) {
			result = Integer.toString(Game.puzzleScore);
			data[3] += Game.correctStageY;
        }
        else if (isStatScreen && statPtr == 2 && itemNumber == 10) {
			result = Integer.toString(Game.puzzleLevel * 100 / 40) + "%";
			data[3] += Game.correctStageY;
        }
        else {
        	// All texts without their own branch are moved down by correctStageY, like the stat
        	// texts.
        	data[3] += Game.correctStageY;
        }
        if(menuNumber == HELP_ABOUT)
			{
				// In either about mode only item 0 is drawn by the framework; the other texts are
				// drawn by drawAbout or drawStaticAbout.
				if( (Game.isScrollAbout ||Game.isStaticAbout )&& itemNumber > 0)
				{
				data[1] = -1;
				return null;
				}
			}
        return result;
    }

    // create a list of butterflies with initial parameters
    public void initButterflies() {
        // Fills every butterfly slot with a fresh particle; called each time the main menu is
        // entered, so positions start over.
        for (int i = 0; i < butterfly.length; ++i) {
            butterfly[i] = new Particle();
            initButterfly(butterfly[i]);
        }
    }

    // initialize single butterfly
    public void initButterfly(Particle b) {
        // new coordinates
        int xSpeed = GameUtil.int2Fixed((Menu.Width >> 7) + GameUtil.getRandom(Menu.Width >> 5));
        // Speeds are in fixed point: a base of Width/128 plus a random part up to Width/32 in x
        // (Height in y), with a random sign; on a 1280-wide screen that is 10 plus up to 40.
        xSpeed = (GameUtil.getRandom(20) < 10) ? -xSpeed : xSpeed;
        // A butterfly starts up to 50 pixels off the side it flies in from: left of 0 when moving
        // right, right of Width when moving left; y is random over the height.
        int x = (xSpeed > 0) ? - GameUtil.int2Fixed(GameUtil.getRandom(50)) : GameUtil.int2Fixed(Menu.Width + GameUtil.getRandom(50));
        int ySpeed = GameUtil.int2Fixed((Menu.Height >> 7) + GameUtil.getRandom(Menu.Height >> 5));
        ySpeed = (GameUtil.getRandom(20) < 10) ? -ySpeed : ySpeed;
        int y = GameUtil.int2Fixed(GameUtil.getRandom(Menu.Height));
        // default velocity
        int v = GameUtil.int2Fixed(1);

        // The velocity factor is 1 in fixed point, so the integer speeds equal the integer parts
        // of xSpeed and ySpeed; their vector length vx is used to scale the last particle
        // parameter as 4000 / vx.
        int xSpeedInt = GameUtil.fixed2Int(GameUtil.fixMul(xSpeed, v));
        int ySpeedInt = GameUtil.fixed2Int(GameUtil.fixMul(ySpeed, v));

        // length of the speed vector
        int vx = GameUtil.sqrt(xSpeedInt * xSpeedInt + ySpeedInt * ySpeedInt);


        // set parameters in structure
        b.setParam(
                x,
                y,
                xSpeed,
                ySpeed,
                0, 0,
                GameUtil.getRandom(3) * 10,
                5,
                GameUtil.int2Fixed(4000 / vx) / 1000);
    }

    // draw butterflies
    private void drawButterfly() {
    // The animation id is taken from animModel[8] on first use and nothing is drawn until that
    // many models are loaded; butterflies moving right use frames 5 higher.
    if (animButterfly < 0) {
        if (animModel == null || animModel.length < 9) {
            return;
        }
        animButterfly = animModel[8];
    }
    for (int i = 0; i < MAX_BUTTERFLY; ++i) {
        Particle b = butterfly[i];
        int x = GameUtil.fixed2Int(b.getX());
        int y = GameUtil.fixed2Int(b.getY());
        // draw animation frame
        Loader.drawAnimation(animButterfly, b.getFrame() + ((b.getSpeedX() > 0) ? 5 : 0), x, y);
    }
    }

    // move butterflies
    private void moveButterfly() {
        // deltaT milliseconds become a fixed-point time in seconds for Particle.update.
        int strip = GameUtil.int2Fixed((int) Game.deltaT) / 1000;
        for (int i = 0; i < MAX_BUTTERFLY; ++i) {
            Particle b = butterfly[i];
            b.update(strip);
            // get coordinates
            int x = GameUtil.fixed2Int(b.getX());
            int y = GameUtil.fixed2Int(b.getY());
            // bound check
            if ((x < -50) || (y < -50) || (x > Menu.Width + 50) || (y > Menu.Height + 50)) {
                // A butterfly more than 50 pixels outside the screen on any side is reset and
                // enters again from an edge.
                initButterfly(b);
            }
        }
    }

    /**
     * Loads the current logo when needed, centres it, optionally fades it, and after
     * Game.LOGO_TIME frames moves to the next logo; process ends the screen by the total set in
     * toMenu.
     */
    public void drawIntroLogo() {
        if (logoImg == null) {
            loadLogo(curLogo);
        }
        Loader.drawImage(logoImg, (Menu.Width - logoImg.getWidth()) >> 1, (Menu.Height - logoImg.getHeight()) >> 1, 0);
        if (Game.isFadeLogo) {
            Platform.forLogo(logoTime, Loader.g);
        }
        if (++logoTime >= Game.LOGO_TIME) {
            ++curLogo;
            logoTime = 0;
        	logoImg = null;
        }
    }

    /**
     * Frames the current logo has been shown.
     */
    private int logoTime;
    private Image logoImg;

    /**
     * Loads /img/l<n>.png; a load failure leaves logoImg as it was.
     */
    private void loadLogo(int logoNum) {
        try {
            final String logoName = "/img/l" + Integer.toString(logoNum) + ".png";
            logoImg = Image.createImage(logoName);
        } catch (Exception e) {
            // ignore exceptions
        }
    }

    /**
     * Music slider track as corners, copied from options rectangle 9; getSliderPos uses it for
     * both sliders.
     */
    public int[] sliderPos;
    public int[][] slider;
    /**
     * Set when a press starts close to a slider knob; allows dragging, and the release is handled
     * by optionMenuSelect.
     */
    private boolean isSliderPressed;

    /**
     * Maps a pointer x to a level 0 to 100 along the track, clamped at both ends; e.g. track 200
     * to 500 and x 350 give 50, x 600 gives 100.
     */
    private int getSliderPos(int xp) {
	    xp = (xp < sliderPos [0]) ? sliderPos [0] : xp;
        // cut offset
	    xp = xp - sliderPos [0];
        int max = sliderPos [2] - sliderPos [0];
        xp = (xp > max) ? max : xp;
	    xp = (xp * 100) / max;
        return xp;
    }

    @Override
    public void pointerPressed(int x, int y) {
    	// All pointer input is ignored while the sign-in wait overlay is shown.
    	if (Game.gpgs != null && Game.gpgs.needWait()) return;

        if (numMenu == MENU_MAIN) {
            super.pointerPressed(x, y);
            // The framework's main-menu selection is cleared for the hidden more-games button and
            // for social buttons without an image, so nothing reacts to them.
            if (selected == 8 && !StringManager.isMoreGame) {
                selected = -1;
            }
            if (Game.isBFT && ((selected == 12 && SocialNetworks.snMenuButtons[0] == -1)
            		||( (selected == 13) && SocialNetworks.snMenuButtons[1] == -1)
            		||( (selected == 14) && SocialNetworks.snMenuButtons[2] == -1) )) {
            	selected = -1;
            }
        } else if (numMenu == MENU_OPTIONS) {
            // Options hits are tested against the cached rectangles; the language row is disabled
            // with only one language and the vibration row on devices without vibration.
            selected = Loader.downTouch(optionsCoord, x, y);
            if (Game.LANG_NUM == 1 && selected == 3) {
                selected = -1;
            }
            if (!Game.bVIBRATE && selected == 2) {
                selected = -1;
            }
            // A slider is grabbed only when its sound is on and the press lands within 10 levels
            // of the current value; e.g. level 60 is grabbed by a press at 55 but not at 75.
            if (selected == 9) {
                if (Game.isVolumeEnable && Game.isOption[0] == 1) {
                    int pos = getSliderPos(x);
                    int raz = Game.isOption[4] - pos;
                    if (raz > -10 && raz < 10) {
                        isSliderPressed = true;
                    }
                }
            } else if (selected == 12) {
                if (Game.isVolumeEnable && Game.isOption[1] == 1) {
                    int pos = getSliderPos(x);
                    int raz = Game.isOption[5] - pos;
                    if (raz > -10 && raz < 10) {
                        isSliderPressed = true;
                    }
                }
            }

            // The extra button is tested only when no options rectangle was hit.
            if (selected == -1)	{
            	if ((yooProc.YOO_STATE == 2) && (yooRect != null))	{
            		selected = (Loader.downTouch(yooRect, x, y) == 0)    ? 25 : -1;
            	}
            }
        } else if (isHelpScreen(numMenu)) {
            // The page arrows act on press: helpMenuSelect turns the page at once, and on the
            // first or last page it stays put while the highlight is cleared.
            selected = Loader.downTouch(helpCoord, x, y);
            if (selected == 2) { // helpLeft
		    	if (numMenu == help[0]) {
		    		selected = -1;
		    	}
		        helpMenuSelect(1);
            } else if (selected == 3) {
		    	if (numMenu == help[helpLen - 1]) {
		    		selected = -1;
		    	}
		        helpMenuSelect(0);
	        }
        }
      	else if(numMenu == HELP_ABOUT)
      	{
      		selected = Loader.downTouch(aboutCoord, x, y);
      	}
        else if (numMenu != 6 && numMenu != 7) {
	        // Screens 6 and 7 take no pointer input here. On the language screen the back and
	        // arrow rectangles are tried first, then the rows, so 0 means back and 1 and up a
	        // language.
	        if(numMenu == OPTIONS_LANG)
	        {
	        	selected = Loader.downTouch(langCoord, x, y);
	        	if(selected < 0)
	        	{
	        		selected = Loader.downTouch(langRect, x, y);
	        	}
	        }
	        else if(isStatScreen(numMenu))
	        {
	        	selected = Loader.downTouch(statCoord, x, y);
	        	// On stat screens the edit-name rectangle counts as selection 25, and the page
	        	// arrows turn pages on press as in help.
	        	if(selected == -1 && Loader.PointInRect(x, y, editNameRect))
	        	{
	        		selected = 25;
	        	}
	            if (selected == 2) { // statsLeft
			    	if (numMenu == stat[0]) {
			    		selected = -1;
			    	}
			        statMenuSelect(1);
	            } else if (selected == 3) {
			    	if (numMenu == stat[statLen - 1]) {
			    		selected = -1;
			    	}
			        statMenuSelect(0);
		        }
	        }
        }
        
        // Any hit gives a click sound and a vibration.
        if (selected >= 0) {
            Game.playSound(0);
            Game.vibrate();
        }
    }

    /**
     * While a knob is held, dragging sets the level of the held slider at once, keeping the other
     * level and both on/off flags.
     */
    @Override
    public void pointerDragged(int x, int y) {
    	if (Game.gpgs != null && Game.gpgs.needWait()) return;

    	if (numMenu == MENU_OPTIONS) {
            if (isSliderPressed) {
                if (selected == 9) {
                    Game.setSoundOptions(Game.isOption[0] == 1, Game.isOption[1] == 1, getSliderPos(x), Game.isOption[5]);
                } else if (selected == 12) {
                    Game.setSoundOptions(Game.isOption[0] == 1, Game.isOption[1] == 1, Game.isOption[4], getSliderPos(x));
    	        }
    	    }
    	}
    }

    @Override
    public void pointerReleased(int x, int y) {
        if (Game.gpgs != null && Game.gpgs.needWait()) return;

        if (numMenu == MENU_MAIN) {
            super.pointerReleased(x, y);
            if (selected == 8 && !StringManager.isMoreGame) {
                selected = -1;
            }
        } else if (numMenu == MENU_OPTIONS) {
            // An options control acts only if the release lands on the same control as the press;
            // sliders are finished by optionMenuSelect(9) or (12).
            int cur = Loader.downTouch(optionsCoord, x, y);
            if (cur == -1
            		&& (yooProc.YOO_STATE == 2)
            		&& (yooRect != null)) {
            	cur = (Loader.downTouch(yooRect, x, y) == 0) ? 25 : -1;
            }
            selected = (cur == selected) ? selected : -1;
            if (selected != -1) {
                optionMenuSelect(selected);
            }
        } else if (isHelpScreen(numMenu)) {
            // Help back opens the previous screen through helpBack; help options opens the about
            // screen.
            selected = (Loader.downTouch(helpCoord, x, y) == selected) ? selected : -1;
            if (selected == 0) { // helpBack
                helpMenuSelect(6);
            } else if (selected == 1) { // helpOptions
                helpMenuSelect(8);
            }
        } else if (numMenu == HELP_ABOUT) { // helpAbout
            selected = (Loader.downTouch(aboutCoord, x, y) == selected) ? selected : -1;
            if (selected == 0) {
				Platform.track("/HelpLook");
            	toMenu(MENU_HELP1);
            }
            else if(selected == 1)
            {
	            StringManager.toSupport();
            }
        } else if (numMenu == OPTIONS_LANG) { // back
        	// The language screen acts on the pressed index without a second hit test: 0 goes
        	// back, 1 to LANG_NUM become option ids 150 and up.
        	if(selected == 0)
            {
        		toMenu(MENU_OPTIONS);
            }
            else if (selected > 0 && selected <= Game.LANG_NUM) {
                optionMenuSelect(selected + 149);
            }
        } else if (isStatScreen(numMenu)) {
            // Stat screens use the same press-and-release match; 25 opens the hero screen, marked
            // as opened from the stats.
            int cur = Loader.downTouch(statCoord, x, y);
        	if(cur == -1 && Loader.PointInRect(x, y, editNameRect))
        	{
        		cur = 25;
        	}
            selected = (cur == selected) ? selected : -1;
            if (selected == 0) {
                statMenuSelect(6);
            } else if (selected == 1) { // statsOptions
                statMenuSelect(8);
            }
	        else if (selected == 25) { // editName
            	Heroes.fromStat = true;
            	Game.showHeroes();
            }
        }
        
        // The selection is always cleared after a release, so no control stays highlighted.
        selected = -1;
    }

    /**
     * Handle action after cancel in help screen
     */
    private void helpBack() {
        // Without a stored game mode help returns to the main menu, otherwise it restarts that
        // mode.
        if (retGame < 0) {
            toMenu(MENU_MAIN);
        } else {
            Game.startGame(retGame);
        }
    }

    /**
     * Framework callback for a pressed main-menu item; buttons report their ID and the list its
     * selected row's ID, both handled by mainMenuSelect.
     */
    @Override
    public void onItemPressed(ItemMon item) {
        if (numMenu != MENU_MAIN) {
            return;
        }
        if (item instanceof ButtonM) {
            if (selected == 8 && !StringManager.isMoreGame) {
                return;
            }
            mainMenuSelect(((ButtonM) item).ID);
        } else if (item instanceof List) {
            mainMenuSelect(((List) item).getSelectedID());
        }
    }

    /**
     * The main menu leaves keys to the framework; other screens get the converted key in menuKey,
     * and keyCode is cleared so it is not handled twice.
     */
    @Override
    public void keyPressed(int key) {
        if (numMenu == MENU_MAIN) {
            super.keyPressed(key);
            return;
        }
        key = convertKey(key);
        menuKey(key);
        keyCode = 0;
    }

    /**
     * Handle a converted key press outside the main menu
     *
     * @param key
     */
    public void menuKey(int key) {
    	// Keys used below: 6 is back, 4 is select, 2 and 3 move up and down, 0 and 1 turn pages
    	// forward and back.
    	if(numMenu == MENU_MAIN)
    	{
    		return;
    	}
    	else if (numMenu == MENU_OPTIONS) {
            if (key == 6) { // back
                Game.vibrate();
                toMenu(MENU_MAIN);
            }
            // Moving down skips rows that do not exist; e.g. without vibration, down from row 1
            // lands on 3, or on 4 when there is also only one language. Moving up skips in reverse
            // order.
            if (key == 3 && (optionMenuSel < 4)) {
                ++optionMenuSel;
            	if (!Game.bVIBRATE && optionMenuSel == 2) {
            		++optionMenuSel;
            	}
            	if (Game.LANG_NUM == 1 && optionMenuSel == 3) {
                    ++optionMenuSel;
            	}
            } else if (key == 2 && optionMenuSel > 1) {
            	--optionMenuSel;
            	if (Game.LANG_NUM == 1 && optionMenuSel == 3) {
            		--optionMenuSel;
            	}
            	if (!Game.bVIBRATE && optionMenuSel == 2) {
            		--optionMenuSel;
            	}
            }
            if (key == 4) {
                Game.vibrate();
                optionMenuSelect(optionMenuSel);
            }
            return;
        }
    	else if (isHelpScreen(numMenu)) {
            helpMenuSelect(key);
    		return;
    	}
    	else if (numMenu == HELP_ABOUT) {
            if (key == 6) { // back to menu
                Game.vibrate();
        		Platform.track("/HelpLook");
                toMenu(MENU_HELP1);
    	        return;
            }
    	}
    	else if (isStatScreen(numMenu)) {
            statMenuSelect(key);
        	return;
    	}
    	else if (numMenu == OPTIONS_LANG)
        {
    		if (key == 6) { // back to menu
                Game.vibrate();
                toMenu(MENU_OPTIONS);
                return;
            }
    		
    		if (key == 4) { // choose language
                Game.vibrate();
                optionMenuSelect(149 + langMenuSel);
                return;
            }
    		
    		  // In the grid layout the nearest centre in the key's direction becomes the new
    		  // selection; in the list layout the keys step through 1 to LANG_NUM.
    		  if (dConst.var(87) == 0) {
    			  langMenuSel = GameUtil.getNearPoint(langMenuSel, key, langPoints, new int[] {1, 1, 1, 1});
    	            return;
    	        } else {
    	            if (key == 3 && langMenuSel < Game.LANG_NUM) {
    	                ++langMenuSel;
    	            } else if (key == 2 && langMenuSel > 1) {
    	                --langMenuSel;
    	            }
    	        }
    	        return;
        }
    }


    /**
     * Acts on a main-menu ID from a button, a list row or a key. IDs 0 to 2 are the play modes, 3
     * to 9 the screens and windows marked below, 12 to 14 social links, 100 and 101 list paging,
     * then the town and gold buttons.
     */
    private void mainMenuSelect(int selMenuID) {

    	if (selMenuID == 0) { // story
    		Game.startGame(selMenuID);
        } else if (selMenuID == 1) { // endless
        	// Endless is locked until the player's gameMode is above 0 or it is bought; a locked
        	// press offers the purchase window when that product can be bought, else an info
        	// window.
        	if (Game.player.gameMode <= 0 && !Game.byeEndl)
        	{
            	if (Game.PURCHASE_ENABLED[3]) {
            		showWindow(WND_NA1FREE);
            	} else {
            		showWindow(WND_NA1);
            	}
        	}
        	else if (Game.match3 == null && Game.endlessData == null) {
        		// With no saved endless game a new one starts; otherwise the SLALI_<player id>
        		// flag is set once and the continue window asks whether to continue.
        		Platform.track("/Infinity/GameStart");
        		Application.SendD2DEvent("endless_mode_start");
        		Game.startGame(selMenuID);
        	}
        	else
        	{
        		if (Game.match3 != null) {
        			if (HCLib.getGlobalProperty("SLALI_" + Game.player.ID, 0) == 0) {
        			    HCLib.setGlobalProperty("SLALI_" + Game.player.ID, 1);
        			    HCLib.saveGlobalProperties();
        			}
        		}
            	else if (Game.endlessData != null && HCLib.getGlobalProperty("SLALI_" + Game.player.ID, 0) == 0) {
	        		this.getLevFrom(Game.endlessData);
	        		HCLib.setGlobalProperty("SLALI_" + Game.player.ID, 1);
	        		HCLib.saveGlobalProperties();
        		}
        		showWindow(WND_CONTINUE);
        	}
        } else if (selMenuID == 2) { // puzzle
            // Puzzle follows the same rule, locked until gameMode is above 1 or it is bought.
            if (Game.player.gameMode <= 1 && !Game.byePuzz)
            {
            	if (Game.PURCHASE_ENABLED[4]) {
            		showWindow(WND_NA2FREE);
            	} else {
            		showWindow(WND_NA2);
            	}
            }
            else
            {
                Game.startGame(selMenuID);
            }
        } else if (selMenuID == 3) { // exit
            showWindow(WND_EXIT);
        } else if (selMenuID == 4) { // options
        	toMenu(MENU_OPTIONS);
        } else if (selMenuID == 5) { // help
            Platform.track("/HelpLook");
            toMenu(MENU_HELP1);
        } else if (selMenuID == 6) { // achievements
            Platform.track("/AchivmentsLook");
            GameView.setCurrent(Game.awards);
        } else if (selMenuID == 7) { // leaderboards
			Platform.track("/ScoresLook");
			if (Game.gpgs != null) {
	        	if (Game.gpgs.isSignedIn()) {
	    			Game.gpgs.ShowLeaderboardsRequested();
	        	} else {
	        		Game.gpgs.signInSilently(3, -1);
	        	}
			}
        }
        else if (selMenuID == 8 && StringManager.isMoreGame) {
            showWindow(WND_MORE_GAME);
        }
        else if (Game.isBFT && (selMenuID == 12 || selMenuID == 13 || selMenuID == 14))
        {
        	// The link comes from the SOCIALNET_0 to SOCIALNET_2 properties; the app is closed
        	// only when the platform accepts the request.
        	final String url = StringManager.getProperty("SOCIALNET_" + (selMenuID - 12));
        	if(url != null)
        	{
        		if(GameView.platformRequest(url))
        		Gamelet.instance.destroyApp(false);
        	}
        }
        else if (selMenuID == 9) { // stats
            statPtr = 0;
            Game.showMenu(MENU_STAT);
        } else if (selMenuID == 100) {
            list.prevItem();
        } else if (selMenuID == 101) {
            list.nextItem();
        }
        else if(selMenuID == townButtID)
        {
            // The town needs the quest map: it is made from saved data when there is some, else a
            // new map 0.
            Levels.loadLevels("quest.dat");
            if (Game.quest == null) {
            	if (Game.questData != null) {
            		Game.quest = new Mapa(Game.questData);
            	} else {
            		Game.quest = new Mapa(0);
            	}
            }
            Town.toMap = false;
            GameView.setCurrent(Game.town);
        }
        else if(selMenuID == kupitButtID)
		{
        	// The gold button opens an 800x400 shop window whose answer comes back as WND_KU_MON.
        	int h = 400;
        	KuMonWnd w = new KuMonWnd(this, 800, h, StringManager.getProperty("T562"), WND_KU_MON);
        	GameView.showModal(w);
		}
    }
    
    /**
     * Applies an options action by id: 0 to 4 are the rows, 9 and 12 slider releases, 10 the sound
     * toggle, 25 the extra button, and 150 and up a language index plus 150.
     */
    private void optionMenuSelect(int optionId) {
        if (optionId == 0) { // back
            toMenu(MENU_MAIN);
            Game.saveProfile(Game.playerNum);
        } else if (optionId == 1) { // music
            // Each toggle flips one on/off flag and passes the other flag and both levels through
            // unchanged.
            Game.setSoundOptions(Game.isOption[0] != 1, Game.isOption[1] == 1, Game.isOption[4], Game.isOption[5]);
        } else if (optionId == 2) { // vibration
		    Game.setVibraOptions(Game.isOption[2] != 1);
        } else if (optionId == 3) { // language
            toMenu(OPTIONS_LANG);
        } else if (optionId == 4) { // rename hero
            Heroes.fromStat = false;
	        Game.showHeroes();
        } else if (optionId == 9 && isSliderPressed) { // music slider released
			// A slider release saves the level already set while dragging and frees the knob; the
			// sound slider also plays a sample at the new level.
			Game.setSoundOptions(Game.isOption[0] == 1, Game.isOption[1] == 1, Game.isOption[4], Game.isOption[5]);
    		isSliderPressed = false;
		} else if (optionId == 10) { // sound
            Game.setSoundOptions(Game.isOption[0] == 1, Game.isOption[1] != 1, Game.isOption[4], Game.isOption[5]);
        } else if (optionId == 12 && isSliderPressed) { // sound slider released
            Game.setSoundOptions(Game.isOption[0] == 1, Game.isOption[1] == 1, Game.isOption[4], Game.isOption[5]);

            Game.playSound(0);
            isSliderPressed = false;
    	}
    	else if (optionId >= 150)
    	{
    		// e.g. option 151 selects language index 1. Strings are reloaded and the profile saved
    		// only when the language really changed and more than one exists; otherwise the old
    		// value is restored.
    		byte oldIsO3 = Game.isOption[3];
    		Game.isOption[3] = (byte) (optionId - 150);
	        if (oldIsO3 != Game.isOption[3] && Game.LANG_NUM > 1) {
                Game.loadStrings(Game.isOption[3]);
                Game.saveProfile(Game.playerNum);
		        toMenu(MENU_OPTIONS);
            } else {
                Game.isOption[3] = oldIsO3;
		        toMenu(MENU_OPTIONS);
                return;
            }
    	}
    	else if (optionId == 25)
    	{
    		if (yooProc.YOO_STATE == 2) 
    		{
    			if (yooRect != null) 
    			{
    				Game.pokupDialEma = -1;
    				
    				// Without a stored address the address window opens. A stored value shorter
    				// than 2 characters, such as the "*" saved when that window was declined, is
    				// passed on as null.
    				String oldEmail = HCLib.getGlobalProperty("Yoo_Email", "");
    				if (oldEmail.length() == 0) 
    				{
        				showWindow(WND_YOO_EMA);
    				}
    				else 
    				{
        				if (oldEmail.length() < 2) {
        					oldEmail = null;
        				}
        				yooProc.setEmail(oldEmail, Game.pokupDialEma);
    				}
    			}
    		} 
    		return;
    	}
    }

    /**
     * Keys 6 and 8 leave for the previous screen or the about screen; keys 0 and 1 move one page,
     * clamped at the ends, and re-enter the page even when it did not change.
     */
    private void helpMenuSelect(int key) {
        if (key == 6) {
            Game.vibrate();
            helpBack();
        } else if (key == 8) {
            Game.vibrate();
            toMenu(HELP_ABOUT);
        } else if (key == 0) {
            Game.vibrate();
            if (helpPtr < helpLen - 1) {
                ++helpPtr;
            }
            toMenu(help[helpPtr]);
        } else if (key == 1) {
            Game.vibrate();
            if (helpPtr > 0) {
                --helpPtr;
            }
            toMenu(help[helpPtr]);
        }
    }

    /**
     * Same paging as help but without vibration; back always returns to the main menu.
     */
    private void statMenuSelect(int key) {
        if (key == 6) {
            Game.vibrate();
            toMenu(MENU_MAIN);
        } else if (key == 0) {
            if (statPtr < statLen - 1) {
                ++statPtr;
            }
            toMenu(stat[statPtr]);
        } else if (key == 1) {
            if (statPtr > 0) {
                --statPtr;
            }
            toMenu(stat[statPtr]);
        }
    }

    /**
     * Game mode helpBack restarts, or -1 to return to the main menu; set in validate.
     */
    private int retGame;

    /**
     * Open a dialog window with the given ID.
     *
     * @param id window ID
     */
    public void showWindow(int id) {
        // Each id builds its own window with title, text and button text ids; the id is passed
        // into the window so modalResult can tell the answers apart.
        if (id == WND_CONTINUE) {
            GameView.showModal(new Window(this, Menu.Width >> 1, Menu.Height / 3,
                    StringManager.getProperty("T" + dConst.var(47)),
                    StringManager.getProperty("T115"),
                    new int[] {116, 117, 105}, dConst.var(24), WND_CONTINUE));
        } else if (id == WND_CONTINUE_EL) {
    		// The prompt shows the stored endless maximum level plus 1; the first two %nn% marks
    		// are filled, e.g. a stored 4 shows 5.
    		int maxlev = HCLib.getGlobalProperty("P_" + Game.player.ID + "_ENDLESS_max_level", -1) + 1;
			String wt = StringManager.getProperty("T579");
			int i = wt.indexOf("%nn%");
            if (i != -1) {
            	wt = wt.substring(0, i) + maxlev + wt.substring(i + "%nn%".length());
            }
			i = wt.indexOf("%nn%");
            String qt = (i != -1) ? (wt.substring(0, i) + (maxlev ) + wt.substring(i + "%nn%".length())) : wt;
            GameView.showModal(new Window(this, Menu.Width >> 1, Menu.Height / 3,
                    StringManager.getProperty("T" + dConst.var(47)),
                    qt, new int[] {117, 105}, dConst.var(24), WND_CONTINUE_EL));
        } else if (id == WND_EXIT) {
        	// Some windows first set frame style 7, but only when no frame style is set yet.
        	if (Loader.animFrame[0] < 0) {
        		Loader.setFrameStyle(7);
        	}
            GameView.showModal(new Window(this, Menu.Width >> 1, Menu.Height / 3,
                    StringManager.getProperty("T3"),
                    StringManager.getProperty("T13"),
                    new int[] {14, 15}, WND_EXIT));
        } else if (id == WND_MORE_GAME) {
            GameView.showModal(new Window(this, Menu.Width >> 1, Menu.Height / 3,
            		StringManager.getProperty("T288"),
                    StringManager.getProperty("T581"),
                    new int[] {14, 15}, id));
	    } else if (id == WND_SOUNDS) {
        	if (Loader.animFrame[0] < 0) {
	    		Loader.setFrameStyle(7);
	    	}
            GameView.showModal(new Window(this, Menu.Width >> 1, Menu.Height / 3,
                    StringManager.getProperty("T111"),
                    StringManager.getProperty("T520"),
                    new int[] {14, 15}, WND_SOUNDS));
        } else if ((id == WND_NA1) || (id == WND_NA2)) {
        	GameView.showModal(new Window(this, Menu.Width >> 1, Menu.Height / 3,
                    StringManager.getProperty((id == WND_NA1) ? "T1" : "T2"),
                    StringManager.getProperty((id == WND_NA1) ? "T295" : "T296"),
                    new int[] {104}, id));
        } else if ((id == WND_NA1FREE) || (id == WND_NA2FREE)) {
        	GameView.showModal(new Window(this, Menu.Width >> 1, Menu.Height / 3,
                    StringManager.getProperty((id == WND_NA1FREE) ? "T1" : "T2"),
                    StringManager.getProperty((id == WND_NA1FREE) ? "T538" : "T539"),
                    new int[] {18, 105}, id));
	    } else if (id == WND_XOTITE_SINX) {
	    	GameView.showModal(new Window(this, Menu.Width >> 1, Menu.Height / 3,
	    			StringManager.getProperty("T502"),
	    			StringManager.getProperty("T522"),
	    			new int[] {14, 15}, WND_XOTITE_SINX));
	    } else if (id == WND_VIP_REG) {
	    	GameView.showModal(new Window(this, Menu.Width >> 1, Menu.Height / 3,
	    			StringManager.getProperty("T502"),
	    			StringManager.getProperty("T514"),
	    			new int[] {14, 15}, WND_VIP_REG));
        } else if (id == WND_ERR_YCR) {
		    GameView.showModal(new Window(this, Menu.Width >> 1, Menu.Height / 3,
			        StringManager.getProperty("T502"),
			        StringManager.getProperty("er" + nError),
			        new int[] {104}, WND_ERR_YCR));
	    } else if (id == WND_SYNC) {
	    	// The sync window has no buttons and uses GameView.show with layer 1; process checks
	    	// for it by id.
	    	GameView.show(new Window(this, dConst.var(101), Menu.Height>>2,
	    			StringManager.getProperty("T502"),
                    StringManager.getProperty("T314"),
                    0, WND_SYNC), 1);
	    } else if (id == WND_TO_GLOBSCR) {
	    	GameView.showModal(new Window(this, Menu.Width >> 1, Menu.Height / 3,
	    			StringManager.getProperty("T502"),
	    			StringManager.getProperty("GLOB_SCR_QWE"),
	    			new int[] {14, 15}, WND_TO_GLOBSCR));
	    } else if (id == WND_GPGS_LOAD) {
        	// Each placeholder is replaced at its first occurrence: first the T599 marks with the
        	// values held by GPGS, then, when the player has quest progress, T600 is appended and
        	// its marks, now the first ones left, get the local values. "^" joins the parts.
        	String te = StringManager.getProperty("T599");
        	int i = te.indexOf("%d%");
            if (i != -1) {
                te = te.substring(0, i) + GPGS.kada + te.substring(i + "%d%".length());
            }
            i = te.indexOf("%n1%");
            if (i != -1) {
                te = te.substring(0, i) + GPGS.questLevel_ + te.substring(i + "%n1%".length());
            }
            i = te.indexOf("%n2%");
            if (i != -1) {
                te = te.substring(0, i) + GPGS.puzzleLevel_ + te.substring(i + "%n2%".length());
            }
            i = te.indexOf("%n3%");
            if (i != -1) {
                te = te.substring(0, i) + (GPGS.gold_t + GPGS.pokupCntGold_) +  te.substring(i + "%n3%".length());
            }
				
				if(Game.questLevel > 0)
				{
					te += "^";
					te += StringManager.getProperty("T600");
					i = te.indexOf("%n1%");
		            if (i != -1) {
		                te = te.substring(0, i) + Game.questLevel + te.substring(i + "%n1%".length());
		            }
		            i = te.indexOf("%n2%");
		            if (i != -1) {
		                te = te.substring(0, i) + Game.puzzleLevel +  te.substring(i + "%n2%".length());
		            }
		            i = te.indexOf("%n3%");
		            if (i != -1) {
		                te = te.substring(0, i) + (Town.gold + Game.pokupCntGold) +  te.substring(i + "%n3%".length());
		            }
		            
				}

				te += "^";
				te += StringManager.getProperty("T601");
				
			GameView.showModal(new Window(this, Menu.Width >> 1,
					Menu.Height - Menu.Height / 4,
					StringManager.getProperty("T602"), te,
					new int[]{14, 15}, id));

	    }
        else if(id == WND_NET_ROLIKA || id == WND_NET_INTER)
		{
			// Both network messages are shown with the id WND_NET_ROLIKA and modalResult does
			// nothing for either.
			String text = StringManager.getProperty((id == WND_NET_ROLIKA) ? "T566" : "T598");
        	
			GameView.showModal(new Window(this, Menu.Width >> 1, Menu.Height / 3,
					StringManager.getProperty("T16"),
					text,
					new int[] {104}, WND_NET_ROLIKA));
		}
        else if(id == WND_PUSH_GIFT)
        {
        	if (Loader.animFrame[0] < 0) {
        		Loader.setFrameStyle(7);
        	}
        	GameView.showModal(new PushGift(this, (Menu.Width)/2, 350,
                    StringManager.getProperty("T591"),
                    StringManager.getProperty("T592"),
                    StringManager.getProperty("T593"), id));
        }
        else if(id == WND_RATE_US)
        {
            GameView.showModal(new RateUsWnd(this, id));
        }
        else if (id == WND_YOO_EMA) {
        	if (Loader.animFrame[0] < 0) {
        		Loader.setFrameStyle(7);
        	}
        	GameView.showModal(new Window(this, true, Menu.Width >> 1, Menu.Height / 3,
                    StringManager.getProperty("T603"),
                    StringManager.getProperty("T604"),
                    new int[] {14},
                    null, null,
                    0, 0,
                    WND_YOO_EMA));
        }
        else if (id == WND_PRO_YOO) {
        	if (Loader.animFrame[0] < 0) {
        		Loader.setFrameStyle(7);
        	}
        	GameView.showModal(new Window(this, false, Menu.Width >> 1, Menu.Height / 3,
                    StringManager.getProperty("T603"),
                    StringManager.getProperty("T607"),
                    new int[] {104},
                    null, null,
                    0, 0,
                    WND_PRO_YOO));
        }
    }

    /**
     * Handle result of dialog window
     *
     * @param wnd <code>Dialog</code>
     * @param res dialog result
     */
    @Override
    public void modalResult(Window wnd, int res) {
    	// Every window except rating is closed first, so a window opened below is not closed at
    	// once; the rating window's answer goes to RateUsWnd.obrab.
    	if(wnd.ID != WND_RATE_US)
		GameView.closeModal();
        if (wnd.ID == WND_CONTINUE) {
            // Continue resumes the saved endless game. Starting over asks again through
            // WND_CONTINUE_EL when an endless maximum level is stored, otherwise clears the saved
            // game and score and starts.
            if (res == 0) { // continue
	        	Application.SendD2DEvent("endless_mode_start");
                Game.startGame(1);
            } else if (res == 1) {
            	if (HCLib.getGlobalProperty("P_" + Game.player.ID + "_ENDLESS_max_level", -1) > 0) {
                	showWindow(WND_CONTINUE_EL);
                } else {
	        		Game.match3 = null;
	        		Game.endlessData = null;
	        		Game.endlessScore = 0;
	        		Application.SendD2DEvent("endless_mode_start");
                	Game.startGame(1);
                }
            }
        }
        else if (wnd.ID == WND_CONTINUE_EL) {
            if (res == 0) { // start over
	            Game.match3 = null;
	            Game.endlessData = null;
	            Game.endlessScore = 0;
                Application.SendD2DEvent("endless_mode_start");
	        	Game.startGame(1);
            }
        }
        else if (wnd.ID == WND_EXIT) {
            // Answer 0 only sets Gamelet.nadoExit.
            if (res == 0) {
	            Gamelet.nadoExit = true;
            }
        }
        else if (wnd.ID == WND_MORE_GAME) {
            if (res == 0) {
    			if (GameView.platformRequest(StringManager.getProperty("DMGU"))) {
			        Gamelet.instance.destroyApp(true);
    			}
            }
        }
        else if (wnd.ID == WND_SOUNDS) {
            // Answer 0 turns music, sounds and vibration off and saves; either way sound is set up
            // and the menu music started.
            if( res == 0) {
                Game.isOption[0] = 0;
                Game.isOption[1] = 0;
                Game.isOption[2] = 0;
                Game.saveProfile(Game.playerNum);
		    }
            Game.initSound();
            Game.playMusic(0);
        } else if (wnd.ID == WND_XOTITE_SINX) {
            // Agreeing to sync starts the step machine in mode 1 for registered players and asks
            // about registration for others; declining leads to the exit question, as do error
            // windows.
            if( res == 0) {
                if (Game.player.isReg) {
                    synchronizeStep = 0;
                    kudaPosleGdite  = 1;
                } else {
		            showWindow(WND_VIP_REG);
		        }
            } else {
                showWindow(WND_EXIT);
            }
        } else if (wnd.ID == WND_ERR_YCR) {
		    showWindow(WND_EXIT);
        } else if (wnd.ID == WND_VIP_REG) {
		    // Agreeing to register starts the step machine in mode 2.
		    if( res == 0) {
                synchronizeStep = 0;
                kudaPosleGdite  = 2;
		    } else if (res == 1) {
		        showWindow(WND_EXIT);
		    }
	    } else if (wnd.ID == WND_NA1FREE) {
		    if (res == 0) {
		        Game.androidMarketShop(3);
		    }
        } else if (wnd.ID == WND_NA2FREE) {
		    if (res == 0) {
		        Game.androidMarketShop(4);
		    }
	    } else if (wnd.ID == WND_TO_GLOBSCR) {
            if (res == 0) {
                String url = StringManager.getProperty("GLOB_SCR_URL");
                if (GameView.platformRequest(url)) {
                	Gamelet.instance.destroyApp(false);
                }
            }
        } else if (wnd.ID == WND_KU_MON) {
        	// Answer 0 and 1048560 do nothing. Case 1 chooses between two calls by the ads_place
        	// property; when neither call succeeds a message window follows, WND_NET_ROLIKA with a
        	// network connection and WND_NET_INTER without.
        	if(res != 0 &&  res != 1048560)
        	{
        		switch(res)
        		{
				case 1:
					if(HCLib.getGlobalProperty("ads_place", 0) == 0)
					{
						if(fyberSP.enabledRVdu())
						{
					        Game.fyber.showRW(0, 0);
                        }
						else if (AppCtrl.haveNetworkConnection())
						{
							showWindow(WND_NET_ROLIKA);
						}
						else
						{
							showWindow(WND_NET_INTER);
						}
					}
					else
					{
						if(!Game.fyber.showTJOF())
                        {
							if (AppCtrl.haveNetworkConnection())
							{
								showWindow(WND_NET_ROLIKA);
							}
							else
							{
								showWindow(WND_NET_INTER);
							}
                        }
					}
					break;
				case 2:
					if(Game.androidMarketShop(8))
					{
						Game.playSound(1);
					}
					break;
				case 3:
                    if (Game.androidMarketShop(9)) {
                        Game.playSound(1);
                    }
                    break;
                case 4:
					// Cases 2 to 6 buy shop products; 4 to 6 switch to other product numbers while
					// the matching getActiaType value is 1, and a successful purchase plays sound
					// 1.
					if(Game.androidMarketShop(HCLib.getActiaType(0) == 1 ? 10 : 0))
					{
						Game.playSound(1);
					}
					break;
				case 5:
					if(Game.androidMarketShop(HCLib.getActiaType(1) == 1 ? 6 : 1))
					{
						Game.playSound(1);
					}
					break;
				case 6:
					if(Game.androidMarketShop(HCLib.getActiaType(2) == 1 ? 7: 2))
					{
						Game.playSound(1);
					}
					break;
        		}
        	}
        } else if (wnd.ID == WND_NET_ROLIKA || wnd.ID == WND_NET_INTER || wnd.ID == WND_PRO_YOO) {
        	return;
        } else if (wnd.ID == WND_PUSH_GIFT) {
        	// The pending push gift is granted and cleared, so process does not show it again.
        	Platform.GameAddProduct(true, Application.pushGift, " ", " ", false, false);
            Application.pushGift = 0;
        } else if(wnd.ID == WND_RATE_US ) {
        	RateUsWnd.obrab(res);
        } else if (wnd.ID == WND_GPGS_LOAD) {
        	// Answer 0 calls loadDA and any other answer loadNET, both only while signed in;
        	// otherwise the load is cancelled.
        	if(res == 0)
	        {
        		if(Game.gpgs != null && Game.gpgs.isSignedIn())
        		{
        			Game.gpgs.loadDA();
        		}
        		else
        		{
        			GPGS.processLoadCancel();
        		}
	        }
	        else
	        {
	        	if(Game.gpgs != null && Game.gpgs.isSignedIn())
        		{
        			Game.gpgs.loadNET();
        		}
	        	else
        		{
	        		GPGS.processLoadCancel();
        		}
	        }
        } else if (wnd.ID == WND_YOO_EMA) {
        	// Answer 1 passes no address on; 0 and 1048560 store "*" so the window is not asked
        	// again and resume the purchase waiting in pokupDialEma when it is set.
        	if (res != 0 && res != 1048560) {
	        	if (res == 1) {
	                yooProc.setEmail(null, Game.pokupDialEma);
	        	}
	        } else {
				HCLib.setGlobalProperty("Yoo_Email", "*");
				HCLib.saveGlobalProperties();
		
		        if (Game.pokupDialEma >= 0) {
		            Game.androidMarketShop(Game.pokupDialEma);
		        }
			}
        }
    }
    
    /**
     * Switches screens between stop and start. Ids above 100 mean the same screen with Game.Img
     * dropped, e.g. 102 opens the main menu. The entered screen's own state is reset before
     * numMenu changes.
     */
    public void toMenu(int id) {
    	stop();
        if (id > 100) {
            id -= 100;
            Game.Img = null;
        }
        // If /prov.png loads it is shown first and the logo total gets one extra LOGO_TIME;
        // otherwise logos start at 0 with LOGO_NUM times LOGO_TIME frames.
        if (id == MENU_LOGO) {
	        try {
	            logoImg = Image.createImage("/prov.png");
	            allTimeLogo = (Game.LOGO_NUM + 1) * Game.LOGO_TIME;
	        } catch (Exception e) {
	            curLogo = 0;
	            allTimeLogo = Game.LOGO_NUM * Game.LOGO_TIME;
	        }
        } else if (id == MENU_TITLE) {
            logoImg = null;
            progress = 0;
        } else if (id == MENU_MAIN) {
            initButterflies();
        } else if (id == MENU_OPTIONS) {
            // The options cursor is reset only when coming from the main menu, so returning from
            // the language screen keeps it.
            if (numMenu == MENU_MAIN) {
              	optionMenuSel = 1;
            }
        } else if (id == help[0]) {
            helpPtr = 0;
        } else if (id == HELP_ABOUT) {
        	aboutY = -50000;
        }
        else if (id == OPTIONS_LANG) {
        	// The language cursor starts on the current language, 1-based.
        	langMenuSel = Game.isOption[3] + 1;
        }
		else if (id == stat[0]) {
		    statPtr = 0;
		}
        numMenu = id;
        // Every screen except the logo loads its items from /m.n.
        if(numMenu > MENU_LOGO) {
            Loader.init( "/m.n", 0, numMenu);
        }
	    
	    start();
    }

    /**
     * Skips a boolean and two single reads of the buffer and returns the third read.
     */
    private int getLevFrom(byte[] bb) {
	    DataBuffer dis = new DataBuffer(bb);
	    dis.readBoolean();
	    dis.read();
	    dis.read();
	    return dis.read();
    }
}
