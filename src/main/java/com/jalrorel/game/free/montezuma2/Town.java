/*
 * Runs the town screen, where the player spends gold on 16 items: totems at combined indices 0-6,
 * bonuses at 7-12 and upgrades at 13-15. Each item has a built level and a separate unlocked
 * level. The screen has two layouts chosen by type. Type 0 draws buildings over a background and
 * is driven by touch rects and a keyboard cursor grid. Any other type shows a scrolling list
 * ordered by the sort array. validate must run before any drawing or input, because it loads the
 * rects that every other method indexes. A tap or key becomes a 1-based index for processSelected,
 * which opens a BuyWnd. modalResult then calls buyBuilding, which charges the gold, starts the
 * display animations and saves; getData and the byte[] constructor persist the levels.
 */
package com.jalrorel.game.free.montezuma2;


public class Town extends GameScreen {
	/**
	 * Totem ids are used directly as combined indices 0-6 and as rows of the totem tables.
	 */
	public static final int TOTEM_BLUE = 0, TOTEM_RED = 1, TOTEM_ORANGE = 2, TOTEM_WHITE = 3, TOTEM_GREEN = 4, TOTEM_YELLO = 5, TOTEM_VIOLET = 6;
	/**
	 * Bonus ids are offsets inside the bonus arrays; the combined index adds 7, so
	 * BONUS_MULTIPLIER is item 10.
	 */
	public static final int BONUS_DETONATION = 0, BONUS_FIREPOST = 1, BONUS_SOLIDARITY = 2, BONUS_MULTIPLIER = 3, BONUS_TIME_DESCREASE = 4, BONUS_HINT = 5;
	/**
	 * Upgrade ids are offsets inside the upgrade arrays; the combined index adds 13.
	 */
	public static final int UPGRADE_TREASURES = 0, UPGRADE_MERCY_OF_GODS = 1, UPGRADE_PRICELESS_TIME = 2;
	/**
	 * The row is the totem and the column is its current built level 0-3, read as the cost of the
	 * next step. For example, a totem at level 2 pays totemPrice[i][2] = 200 to reach level 3.
	 */
	public static int[][] totemPrice = {{80, 120, 200, 300}, {80, 120, 200, 300}, {80, 120, 200, 300},
			{80, 120, 200, 300}, {80, 120, 200, 300}, {80, 120, 200, 300}, {80, 120, 200, 300}};
	public static int[][] bonusPrice = {{80, 120, 200, 300}, {80, 120, 200, 300}, {80, 120, 200, 300},
			{80, 120, 200, 300}, {80, 120, 200, 300}, {80, 120, 200, 300}};
	public static int[][] upgradePrice = {{80, 120, 200, 300}, {80, 120, 200, 300}, {80, 120, 200, 300}};
	/**
	 * These per-item, per-level value tables are laid out like the price tables.
	 */
	public static final int[][] totemParam = {{0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}, {6, 9, 12, 15}, {0, 3, 7, 10}, {1000, 1500, 2500, 3000}, {9, 36, 56, 83}};
	public static final int[][] bonusParam = {{0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}, {3, 5, 7, 10}, {10, 15, 20, 25}, {15000, 20000, 25000, 30000}};
	public static final int[][] upgradeParam = {{5, 6, 7, 8}, {15000, 20000, 25000, 30000}, {10, 15, 50, 60}};
	/**
	 * Holds the string ids of the gold purchase menu, built once in validate. Its last entry is
	 * always 105.
	 */
	static int[] goldMenuTXT;
	public static boolean goldMenuInited = false;
	/**
	 * For each totem, this row lists the progress levels at which unlocked levels 1-4 open;
	 * openBuildings matches its argument against these values.
	 */
	public static final int[][] totemDependence = {{25, 41, 70, 96},
											       {2 , 23, 27, 77},
											       {7 , 17, 47, 81},
											       {24, 33, 63, 85},
											       {9 , 20, 38, 76},
											       {21, 30, 58, 87},
											       {9 , 36, 56, 83}};
	public static final int[][] bonusDependence = {{1 , 8, 29, 60},
											       {12, 21, 43, 91},
											       {3 , 16, 45, 80},
											       {14, 35, 68, 90},
											       {6 , 26, 66, 88},
											       {14, 49, 74, 93}};
	public static final int[][] upgradeDependence = {{2 , 12, 22, 32},
											         {5 , 15, 25, 35},
											         {3 , 13, 23, 33}};
	/**
	 * Picks where the back action goes: the quest map when true, otherwise the main menu with
	 * numMenu set to 2.
	 */
	public static boolean toMap = true;
	/**
	 * Window ids passed to showWindow and compared against wnd.ID in modalResult.
	 */
	private final static int
	                         WND_INFO = 0, WND_BUY = 1, WND_BUY_DISABLED = 2, WND_NOTAVAILABLE = 3, WND_HINT = 5,
	                         WND_BUYZOLO = 7, WND_BUYZOLO3 = 9, WND_BUYZOLO_ = 10, WND_RATE_US = 13, WND_NET_ROLIKA = 11, WND_KU_MON = 12, WND_NET_INTER = 14;
	public static final int WND_YOO_EMA = 15;
	/**
	 * rasteet, razmer, ono, onoStep and voshli drive the pulsing of the highlighted quest icon in
	 * drawTown. razmer is a scale in tenths and moves between 10 and 22.
	 */
	static boolean rasteet = true, ono = false;
	static int onoStep = 44, razmer = 10, voshli = 0;
	/**
	 * Shared across instances. Every affordability check and display adds Game.pokupCntGold to it.
	 */
	public static int gold;
	public Image backImg;
	private int lx, ly;
	public int type, level;

	private int[][] levelPos;
	private int[] buildingY, fallingSpeed;

	/**
	 * The plain arrays hold built levels and the *Level arrays hold unlocked levels. An unlocked
	 * level above the built level marks an item as waiting for its next step, both when it is
	 * drawn and when the list is ordered.
	 */
	public int[] totem = new int[7], bonus = new int[6], upgrade = new int[3];
	public int[] totemLevel = new int[7], bonusLevel = new int[6], upgradeLevel = new int[3];

	/**
	 * goldTmp is the gold figure on screen and goldAdd is the amount it still has to count down
	 * after a purchase.
	 */
	private int goldTmp, goldAdd, goldX, goldY, counter = 0, toBuy;

	public static boolean hideCursor;
	/**
	 * Holds the shop button rect as {left, top, right, bottom}, used for both drawing and hit
	 * testing.
	 */
	private static int[] nBut3Rect = {1050, 3, 1250, 73};
	public static int knopiDenegX = 0, knopiDenegY = 0;
	/**
	 * Set to -1 while the shop button is idle, otherwise holds the running animation frame 0-5.
	 */
	private static int frameDeneg = -1;
	/**
	 * Once this reaches 3 or more, validate opens the window of a randomly chosen item.
	 */
	public static int nadoPokaz = 0;

	/**
	 * A lazily allocated scratch buffer for getPokazId, sized for all 16 items.
	 */
	private static int[] veschi = null;

	private int curWnd = -1;
	private int oldWnd;
	/**
	 * Shift applied to frame so that icon animations run at half the frame rate.
	 */
	private int frameDiv = 1;

	private int frame, counterTut = 0, frameTut;
	private int cursorPos;

	/**
	 * Hit rects of the buildings in the type 0 layout, indexed by combined item index.
	 */
	private int[][] building;

	public int currentLesson = -1;
	/**
	 * Centers of keyboard targets. Slots that are null are skipped by GameUtil.getNearPoint.
	 */
	private int[][] cursorPoints;

	private int rowY, rowH, rowW, rowX, iconY;

	private int textY;
	private int tableX, rows, iconH;
	private int textX, textW;
	private int[] scrollBox;
	/**
	 * scrollY is the list offset in pixels, between 0 and scrollMax. sY is the latest pointer y
	 * and oldY the y already applied to the scroll.
	 */
	private int scrollY, scrollerX, scrollMax, sY, oldY;
	private int scrollerSize;
	private int speed, scrollHeight;

	/**
	 * fScroll is set while a press that began inside the list is held. isScroll is set once that
	 * press has moved more than 10 px. needSelect marks a press that should select a row on
	 * release.
	 */
	private boolean fScroll, isScroll, needSelect;

	/**
	 * Display order of the 16 combined indices. Until sortList or sortListMy rebuilds it, this
	 * fixed order also sets the drawing order of the buildings.
	 */
	private static int[] sort = {13,14,5,6,10,11,3,0,12,2,8,9,1,15,4,7};
	private int oldDy, iconW;

	/**
	 * Builds an empty town with every level at zero. The static gold field is left untouched.
	 */
	public Town() {
		egoKod = "Town";
		level = 0;
		for (int i = 0; i < 7; i++) {totem[i] = 0; totemLevel[i] = 0;}
		for (int i = 0; i < 6; i++) {bonus[i] = 0; bonusLevel[i] = 0;}
		for (int i = 0; i < 3; i++) {upgrade[i] = 0; upgradeLevel[i] = 0;}
	}

	/**
	 * Reads gold, level and the three arrays in the order getData writes them. The loops expect at
	 * least 7, 6 and 3 entries.
	 */
	public Town(byte[] data) {
		egoKod = "Town";
		DataBuffer buf = new DataBuffer(data);
		gold = buf.readInt();
		level = buf.readInt();
		totem = buf.readIntArray();
		bonus = buf.readIntArray();
		upgrade = buf.readIntArray();
		for (int i = 0; i < 7; i++) {
			// Each packed entry keeps the built level in its low 4 bits and the unlocked level
			// above them; negative values are clamped to 0 first. For example, 0x32 gives an
			// unlocked level of 3 and a built level of 2, and the next line raises the unlocked
			// level to at least the built level.
			if (totem[i] < 0) totem[i] = 0;
			totemLevel[i] = totem[i] >> 4;
			totem[i] = totem[i] & 0x0f;
			if (totemLevel[i] < totem[i]) totemLevel[i] = totem[i];
		}
		for (int i = 0; i < 6; i++) {
			if (bonus[i] < 0) bonus[i] = 0;
			bonusLevel[i] = bonus[i] >> 4;
			bonus[i] = bonus[i] & 0x0f;
			if (bonusLevel[i] < bonus[i]) bonusLevel[i] = bonus[i];
		}
		for (int i = 0; i < 3; i++) {
			if (upgrade[i] < 0) upgrade[i] = 0;
			upgradeLevel[i] = upgrade[i] >> 4;
			upgrade[i] = upgrade[i] & 0x0f;
			if (upgradeLevel[i] < upgrade[i]) upgradeLevel[i] = upgrade[i];
		}
	}

	/**
	 * Is sent to save data
	 */
	public byte[] getData() {
		// Packs each unlocked level into bits 4 and up of its built-level entry, writes the data,
		// then masks the arrays back to 4 bits so the in-memory state is as before. For example, a
		// built level of 2 with an unlocked level of 3 is written as 2 | 48 = 50.
		DataBuffer buf = new DataBuffer(512);
		for (int i = 0; i < 7; i++) totem[i] |= totemLevel[i] << 4;
		for (int i = 0; i < 6; i++) bonus[i] |= bonusLevel[i] << 4;
		for (int i = 0; i < 3; i++) upgrade[i] |= upgradeLevel[i] << 4;
		buf.write(gold);
		buf.write(level);
		buf.write(totem);
		buf.write(bonus);
		buf.write(upgrade);
		for (int i = 0; i < 7; i++) totem[i] &= 0x0f;
		for (int i = 0; i < 6; i++) bonus[i] &= 0x0f;
		for (int i = 0; i < 3; i++) upgrade[i] &= 0x0f;
		return buf.getData();
	}

	@Override
	public void init() {
		// Type 0 is the town picture and any other value is the list; Game.townList forces the
		// list.
		type = dConst.var(58);
		if (Game.townList) type = 1;

		buildingY = new int[16];
		fallingSpeed = new int[16];

		// Cheat mode sets gold and unlocks every item to level 4, but leaves the built levels
		// unchanged.
		if (Game.isCheatMode) {
			gold = 20000;
			for (int i = 0; i < 7; i++) totemLevel[i] = 4;
			for (int i = 0; i < 6; i++) bonusLevel[i] = 4;
			for (int i = 0; i < 3; i++) upgradeLevel[i] = 4;
		}
		start();
	}

	/**
	 * The first touch.length - 1 slots are centers of touch rects 1 and up, skipping rect 0, the
	 * back button. Sixteen building slots follow, in combined index order.
	 */
	private void updateCursorPoints() {
		int drawCount = touch.length;
		int count = building.length;

		cursorPoints = new int[drawCount - 1 + count][];

		int i = 0;
		for(int j = 1; j < drawCount; j++)
			cursorPoints[i++] = new int[]{touch[j][0] + (touch[j][2] - touch[j][0] >> 1),
					touch[j][1] + (touch[j][3] - touch[j][1] >> 1)};
		// A skipped building still uses up its slot (i++ below), so if touch holds 17 rects,
		// building j always sits at slot 16 + j. keyPressed relies on this mapping when it turns a
		// cursor position back into an item.
		for(int j = 0; j < count; j++) {
			// only built items that are not waiting for an upgrade get a cursor point
			if(!(j<7 ? totem[j] <= 0 || totemLevel[j] > totem[j] :
				j < 13 ? bonus[j - 7] <= 0 || bonusLevel[j - 7] > bonus[j - 7] :
					upgrade[j - 13] <= 0 || upgradeLevel[j - 13] > upgrade[j - 13]))
					cursorPoints[i++] = new int[]{levelPos[j][0] + (levelPos[j][2] - levelPos[j][0] >> 1),
							levelPos[j][1] + (levelPos[j][3] - levelPos[j][1] >> 1)};
			else i++;
		}

		// The cursor starts on the first non-null slot, or stays at -1 if every slot is null.
		cursorPos = -1;
		for(int j = 0; j < i; j++)
			if(cursorPoints[j] != null) {cursorPos = j; break;}
	}

	@Override
	public void validate() {
		Loader.init("/a.l", 4);
		// The gold menu texts are built once per process, since the flag is static. Each of
		// T801-T803 is template T545 with %nn% replaced by the matching Game.skokaGOLD amount.
		if(!goldMenuInited){
			String mess = StringManager.getProperty("T545");
			int ind = mess.indexOf("%nn%");
			if(ind != -1) {
				mess = mess.substring(0, ind) + Game.skokaGOLD[0] + mess.substring(ind + "%nn%".length());
			}
			StringManager.setProperty("T801", mess);


			mess = StringManager.getProperty("T545");
			ind = mess.indexOf("%nn%");
			if(ind != -1) {
				mess = mess.substring(0, ind) + Game.skokaGOLD[1] + mess.substring(ind + "%nn%".length());
			}
			StringManager.setProperty("T802", mess);

			mess = StringManager.getProperty("T545");
			ind = mess.indexOf("%nn%");
			if(ind != -1) {
				mess = mess.substring(0, ind) + Game.skokaGOLD[2] + mess.substring(ind + "%nn%".length());
			}
			StringManager.setProperty("T803", mess);

			// The length is the number of enabled purchases plus one for the trailing 105 entry.
			// With all three enabled the array becomes {801, 802, 803, 105}; with none it is just
			// {105}.
			int lengthTNVD = Game.PURCHASE_ENABLED[0]?2:1;
			lengthTNVD = Game.PURCHASE_ENABLED[1]?lengthTNVD+1:lengthTNVD;
			lengthTNVD = Game.PURCHASE_ENABLED[2]?lengthTNVD+1:lengthTNVD;
			goldMenuTXT = new int[lengthTNVD];

			int tk = 0;

			if(Game.PURCHASE_ENABLED[0])
				goldMenuTXT[tk++] = 801;
			if(Game.PURCHASE_ENABLED[1])
				goldMenuTXT[tk++] = 802;
			if(Game.PURCHASE_ENABLED[2])
				goldMenuTXT[tk++] = 803;
			goldMenuTXT[tk] = 105;

			goldMenuInited = true;
		}
		// The rects are loaded only on the first validate. Rect 0, the back button, is moved to
		// the bottom-right corner and keeps its size.
		if (touch == null) {
			touch = Loader.getAnimationRect(0, Game.stageTouch);
			// If stage set 1 has no rects, set 0 is used instead.
			if (touch.length == 0 && Game.stageTouch == 1)
				touch = Loader.getAnimationRect(0, 0);
			touch[0][0] = Width - (touch[0][2] - touch[0][0]);
			touch[0][2] = Width;
			touch[0][1] = Height - (touch[0][3] - touch[0][1]);
			touch[0][3] = Height;
			// In the town layout, the icon rects from index 1, the buildings and the level badges
			// are shifted by Game.correctStageY. Building 14 keeps its unshifted top on screens
			// narrower than 1280 or exactly 720 high.
			if (type == 0) {
				GameUtil.correctRects(touch, 1, 0, Game.correctStageY);
				building = Loader.getAnimationRect(0, Game.stageTouch + 2);
				int t = building[14][1];
				GameUtil.correctRects(building, 0, 0, Game.correctStageY);
				if((GameView.Width < 1280)||(GameView.Height == 720))
					building[14][1] = t;
				levelPos = Loader.getAnimationRect(0, Game.stageTouch + 4);
				GameUtil.correctRects(levelPos, 0, 0, Game.correctStageY);
				// lx and ly are half the size of a level badge, used to center the level number on
				// it.
				lx = levelPos[0][2] - levelPos[0][0] >> 1;
				ly = levelPos[0][3] - levelPos[0][1] >> 1;
				if(Game.townList) {
					goldX = 42;
					goldY = 17;
				} else {
					goldX = dConst.var(6);
					goldY = dConst.var(7);
				}
				// Building 10, which is BONUS_MULTIPLIER, and its badge are moved 23 px to the
				// right.
				building[10][0] += 23;
				levelPos[10][0] += 23;
				levelPos[10][2] += 23;
			} else {
				// In the list layout, rect 1 is pinned to the bottom-left corner, rect 2 (the list
				// panel) is shifted down, and rect 3 keeps its distance from the bottom of the
				// stage.
				touch[1][0] = 0;
				touch[1][1] = Height - (touch[1][3] - touch[1][1]);
				touch[1][3] = Height;

				touch[2][1] += Game.correctStageY;
				touch[2][3] += Game.correctStageY;
				touch[3][1] = Height - (GameView.stageHeight - touch[3][1]);
				touch[3][3] = Height - (GameView.stageHeight - touch[3][3]);

				// Frame 0 of animation 25 supplies the row rect [0], icon [1], level badge [2] and
				// text area [3]. Offsets are taken relative to the row rect.
				int[][] listRows = Loader.getAnimationRect(25, 0);

				tableX = touch[2][0];
				rows = dConst.var(64);
				if(Game.townList)
					rows = 8;
				rowX = tableX + listRows[0][0];
				rowY = touch[2][1] + listRows[0][1];
				rowW = listRows[0][2] - listRows[0][0];
				rowH = listRows[0][3] - listRows[0][1];
				iconY = listRows[1][1] - listRows[0][1];
				iconW = listRows[1][2] - listRows[1][0];
				iconH = listRows[1][3] - listRows[1][1];
				lx = listRows[2][0] - listRows[0][0] + (listRows[2][2] - listRows[2][0] >> 1);
				ly = listRows[2][1] - listRows[0][1] + (listRows[2][3] - listRows[2][1] >> 1);
				textX = tableX + listRows[3][0];
				textY = listRows[3][1] - listRows[0][1];
				textW = listRows[2][0] - listRows[3][0];

				scrollBox = new int[4];
				scrollBox[0] = rowX;
				scrollBox[1] = rowY;
				scrollBox[2] = scrollBox[0] + rowW;
				scrollBox[3] = rowY + rowH*rows;

				// The range lets the last of the 16 rows end at the bottom of the box. For
				// example, with 8 visible rows of 100 px, scrollMax = 800.
				scrollMax = rowH*(16-rows);

				int[][] scrollBar = Loader.getAnimationRect(25, 3);
				scrollerX = tableX + scrollBar[0][0];
				scrollerSize = scrollBar[0][3] - scrollBar[0][1];

				// The distance the scroller thumb travels between the top and the bottom of the
				// list box.
				scrollHeight = scrollBox[3] - scrollBox[1] - scrollerSize;
				// When dConst.var(91) is 0, the gold text is anchored to the corner of panel 3;
				// otherwise it is anchored to the panel's center. drawList picks the matching
				// alignment, 2 or 3.
				if (dConst.var(91) == 0) {
					if(Game.townList) {
						goldX = touch[3][0] + 42;
						goldY = touch[3][1] + 17;
					} else {
						goldX = touch[3][0] + dConst.var(6);
						goldY = touch[3][1] + dConst.var(7);
					}
				} else {
					if(Game.townList) {
						goldX = touch[3][0] + (touch[3][2] - touch[3][0]>>1) + 42;
						goldY = touch[3][1] + (touch[3][3] - touch[3][1]>>1) + 17;
					} else {
						goldX = touch[3][0] + (touch[3][2] - touch[3][0]>>1) + dConst.var(6);
						goldY = touch[3][1] + (touch[3][3] - touch[3][1]>>1) + dConst.var(7);
					}
				}
			}
		}

		// Each validate starts the list at the top with no drag or snap in progress.
		fScroll = isScroll = false;
		scrollY = speed = 0;
		// The background is loaded once. A failed load leaves backImg null.
		if (type == 0 && backImg == null)
			try {
				backImg = Image.createImage("/img/b1.png");
			} catch (Exception e) {
			}
		for (int i = 0; i < 16; i++) {
			buildingY[i] = 0;
		}
		// The counter starts at the full total, so no countdown is pending.
		goldTmp = gold+Game.pokupCntGold;
		goldAdd = 0;

		if (type == 0) {
			updateCursorPoints();
			int newPos;
			// On these quest levels the cursor jumps to the quest target. This happens only when
			// the target item (column 12 of the level row) equals the listed slot and is still
			// below the level in column 13. Slots 0-15 are the icons, so slot and item index
			// coincide.
			if (Game.quest.level == 9 || Game.quest.level == 17 ||
				Game.quest.level == 25 || Game.quest.level == 28 || Game.quest.level == 31) {
				int newIndex = Levels.levels[Game.quest.level][12];
				int newLevel = Levels.levels[Game.quest.level][13];
				newPos = Game.quest.level == 9 ? 7 : Game.quest.level == 31 ? 7 : Game.quest.level == 17 ? 9 :
						Game.quest.level == 25 ? 3 :
							Game.quest.level == 28 ? 11 : 0;
				if (newIndex >= 0 && newIndex == newPos && getItemLevel(newIndex) < newLevel) cursorPos = newPos;
			}
		} else {
			// In the list, cursorPos is a row position, not an item index.
			cursorPos = 0;
			sortListMy();
		}

		Loader.setFrameStyle(1);
		Loader.setFrameStyle(1, 22);

		// This auto-open returns early, before the lesson and pulse state below are reset.
		// getPokazId returns -1, and clears nadoPokaz, while a quest target is still pending.
		if (nadoPokaz >= 3) {
			int pokaz = getPokazId();
			if (pokaz != -1) {
				nadoPokaz = 0;
				processSelected(pokaz+1);
				return;
			}
		}
		// The lesson appears the first time bonus 0 is unlocked but not yet built.
		if (Game.lessons[11] == 0 && bonusLevel[0] > bonus[0]) showLesson(11);
		// Restart the pulse of the highlighted icon from its smallest size, with no pause pending.
		rasteet = true;
		razmer = 10;
		ono = false;
		onoStep = 33;
		voshli = 0;
		if (!testIcons() && nadoPokaz >= 3) {
			int pokaz = getPokazId();
			if (pokaz != -1) {
				nadoPokaz = 0;
				processSelected(pokaz+1);
			}
		}
	}

	/**
	 * Rebuilds sort in three passes. First come items whose unlocked level exceeds the built
	 * level, then built items that are up to date, then items with both levels at 0. With
	 * non-negative levels each item matches exactly one pass, so sort stays a permutation of 0-15.
	 * For example, totemLevel[3] = 2 and totem[3] = 1 puts totem 3 in the first group.
	 */
	private void sortList() {
		int lev, up, index = 0;
		for (int i = 0; i < 16; i++) {
			if (i < 7) {
				lev = totemLevel[i];
				up = totem[i];
				if (lev <= up) continue;
				sort[index++] = i;
			} else if (i < 13) {
				lev = bonusLevel[i-7];
				up = bonus[i-7];
				if (lev <= up) continue;
				sort[index++] = i;
			} else {
				lev = upgradeLevel[i-13];
				up = upgrade[i-13];
				if (lev <= up) continue;
				sort[index++] = i;
			}
		}
		if (index < 16) {
			for (int i = 0; i < 16; i++) {
				if (i < 7) {
					lev = totemLevel[i];
					up = totem[i];
					if (lev > up || up <= 0) continue;
					sort[index++] = i;
				} else if (i < 13) {
					lev = bonusLevel[i-7];
					up = bonus[i-7];
					if (lev > up || up <= 0) continue;
					sort[index++] = i;
				} else {
					lev = upgradeLevel[i-13];
					up = upgrade[i-13];
					if (lev > up || up <= 0) continue;
					sort[index++] = i;
				}
			}
		}
		if (index < 16) {
			for (int i = 0; i < 16; i++) {
				if (i < 7) {
					lev = totemLevel[i];
					up = totem[i];
					if (lev >= 1 || up >= 1) continue;
					sort[index++] = i;
				} else if (i < 13) {
					lev = bonusLevel[i-7];
					up = bonus[i-7];
					if (lev >= 1 || up >= 1) continue;
					sort[index++] = i;
				} else {
					lev = upgradeLevel[i-13];
					up = upgrade[i-13];
					if (lev >= 1 || up >= 1) continue;
					sort[index++] = i;
				}
			}
		}
	}

	/**
	 * Requires backImg to be loaded, because its size is read before the null-free drawing code.
	 */
	private void drawTown() {
		int loveX, loveY;
		int imgWidth = backImg.getWidth(), imgHeight = backImg.getHeight();
		loveX = 0;
		loveY = 0;
		// Background alignment flags
		int anch = dConst.var(27);
		// The bits of dConst.var(27) pick placement: bit 1 centers horizontally, 2 centers
		// vertically, 8 aligns right and 0x20 aligns bottom. Later tests override earlier ones.
		if ((anch & 1) == 1) {
			loveX = Width - imgWidth >> 1;
		}
		if ((anch & 2) == 2) {
			loveY = Height - imgHeight >> 1;
		}
		if ((anch & 8) == 8) {
			loveX = Width - imgWidth;
		}
		if ((anch & 0x20) == 0x20) {
			loveY = Height - imgHeight;
		}
		Loader.drawImage(backImg, loveX, loveY, 0);
		ImageFont fnt = Game.imgFnt[dConst.var(16)];
		int b, cf;
		// Only built items are drawn, in sort order. Totems and bonuses add their drop offset
		// buildingY; upgrades are drawn without it. Each item gets a badge showing its built
		// level.
		for (int i = 0; i < 16; i++) {
			b = sort[i];
			loveX = building[b][0];
			loveY = building[b][1];
			if (b < 7) {
				cf = totem[b];
				if (cf <= 0) continue;
				Loader.drawAnimation(b+4, totem[b], loveX, loveY + buildingY[b]);
				Loader.drawAnimation(3, 47, levelPos[b][0], levelPos[b][1]);
				fnt.drawString(Integer.toString(totem[b]), levelPos[b][0] + lx, levelPos[b][1] + ly, 3);
			} else if (b < 13) {
				cf = bonus[b-7];
				if (cf <= 0) continue;
				Loader.drawAnimation(b+4, bonus[b-7], loveX, loveY + buildingY[b]);
				Loader.drawAnimation(3, 47, levelPos[b][0], levelPos[b][1]);
				fnt.drawString(Integer.toString(bonus[b-7]), levelPos[b][0] + lx, levelPos[b][1] + ly, 3);
			} else {
				cf = upgrade[b-13];
				if (cf <= 0) continue;
				Loader.drawAnimation(b+4, upgrade[b-13], loveX, loveY);
				Loader.drawAnimation(3, 47, levelPos[b][0], levelPos[b][1]);
				fnt.drawString(Integer.toString(upgrade[b-13]), levelPos[b][0] + lx, levelPos[b][1] + ly, 3);
			}
		}
		// While a quest target is pending, the other icons are drawn first and the target is drawn
		// scaled on top. The scaled pass is skipped while a lesson window is active.
		if (testIcons()) {
			for (int i = 0; i < 16; i++)
				// Not highlighted
				drawIcon(touch[i+1][0], touch[i+1][1], i, 1);
			if (currentLesson == -1) {
				for (int i = 0; i < 16; i++)
					// Highlighted
					drawIcon(touch[i+1][0], touch[i+1][1], i, 2);
				// razmer grows from 10 to 22 and back, one step per frame. voshli counts the
				// returns to 10. From the third return on, each cycle is followed by a pause of 34
				// frames while onoStep counts from 33 down past 0. voshli is never reset here, so
				// after that point every cycle pauses.
				if (ono) {
					onoStep--;
					if (onoStep < 0) {
						ono = false;
					}
				} else {
					if (rasteet) {
						razmer++;
						if (razmer > 22) {
							rasteet = false;
							razmer = 22;
						}
					} else {
						razmer--;
						if (razmer < 10) {
							rasteet = true;
							razmer = 10;
							if (voshli >= 2) {
								ono = true;
								onoStep = 33;
							} else {
								voshli++;
							}
						}
					}
				}
			}
		} else {
			for (int i = 0; i < 16; i++)
				// Other
				drawIcon(touch[i+1][0], touch[i+1][1], i, 0);
		}

		// The gold count is drawn 80 px right of the shop button and shown as 0 when negative.
		Loader.drawAnimation(20, 0, nBut3Rect[0] + 80, nBut3Rect[1]);

		fnt = Game.imgFnt[dConst.var(17)];// New font
		fnt.drawString(Integer.toString(goldTmp < 0 ? 0 : goldTmp), dConst.var(6) + nBut3Rect[0] + 80, dConst.var(7) + nBut3Rect[1], 2);
		// The keyboard cursor alternates between two frames every four frames, since frameDiv is
		// 1.
		if(!Game.isTouch && !hideCursor && (cursorPos >= 0))
			Loader.drawAnimation(24, (frame >> frameDiv >> 1) & 1, cursorPoints[cursorPos][0],	cursorPoints[cursorPos][1]);
	}

	/**
	 * Returns true only when the current quest level is valid, its target item (column 12) lies in
	 * 0-15, and that item is still below the level in column 13.
	 */
	public boolean testIcons() {
		boolean show;
		int lvl, index;
		show = false;
		if (Game.quest.level < 0 || Game.quest.level >= Levels.levels.length) return false;
		index = Levels.levels[Game.quest.level][12];
		lvl = Levels.levels[Game.quest.level][13];
		for (int i = 0; i < 16; i++) {
			if (index >= 0 && index == i) {
				if (getItemLevel(index) < lvl) {
					show = true;
				}
			}
		}
		return show;
	}

	public void drawIcon(int loveX, int loveY, int index, int mode) {
		// Animation 23 has 11 frames and runs at half the frame rate. relax alternates the icon
		// background as counter crosses multiples of 4, but only for the quest target.
		int frame = this.frame >> frameDiv, relax = 0, lvl, index2;
		boolean flag = false;
		frame %= 11;
		if (Game.quest.level >= 0 && Game.quest.level < Levels.levels.length) {
			index2 = Levels.levels[Game.quest.level][12];
			lvl = Levels.levels[Game.quest.level][13];
			if (index2 >= 0 && index2 == index) {
				if (getItemLevel(index2) < lvl) {
					flag = true;
					relax = counter >> 2 & 1;
				}
			}
		}
		// mode 1 draws only the items that are not highlighted, mode 2 only the highlighted one
		if (flag && mode == 1) return;
		if (!flag && mode == 2) return;
		int xx, yy;
		// Shifts the origin so that scaling by razmer/10 grows around the icon center. For
		// example, a 100 px wide icon at razmer 22 becomes 220 px wide, and xx = loveX - 60.
		xx = loveX - ((touch[index+1][2] - touch[index+1][0])*razmer/10 - (touch[index+1][2] - touch[index+1][0]))/2;
		yy = loveY - ((touch[index+1][3] - touch[index+1][1])*razmer/10 - (touch[index+1][3] - touch[index+1][1]))/2;
		if (type == 0) {
			if (index < 7) {
				// In the town layout an icon appears only while its item is unbuilt or waiting for
				// an unlocked step.
				if (totemLevel[index] > totem[index] || totem[index] == 0) {
					if (mode == 0) {
						Loader.drawAnimation(3, relax == 0 ? 1 : 48, loveX, loveY);
						Loader.drawAnimation(3, 1, loveX, loveY);
						Loader.drawAnimation(3, index*2 + 8, loveX, loveY);
						Loader.drawAnimation(23, frame, loveX, loveY);
					} else if (mode == 1) {
						Loader.drawAnimation(3, 1, loveX, loveY);
						Loader.drawAnimation(3, index*2 + 8, loveX, loveY);
					} else if (mode == 2) {
						Loader.draw_Animation_With_Scale(3, relax == 0 ? 1 : 48, xx, yy, razmer, razmer);
						Loader.draw_Animation_With_Scale(3, index*2 + 8, xx, yy, razmer, razmer);
						Loader.draw_Animation_With_Scale(23, frame, xx, yy, razmer, razmer);
					}
				}
			} else if (index < 13) {
				int b = index - 7;
				if (bonusLevel[b] > bonus[b] || bonus[b] == 0) {
					if (mode == 0) {
						Loader.drawAnimation(3, relax == 0 ? 3 : 49, loveX, loveY);
						// The multiplier icon frame follows its built level (39 + level). The
						// firepost adds an overlay frame, 43 + level.
						if (b == BONUS_MULTIPLIER) {
							Loader.drawAnimation(3, bonus[b] + 39, loveX, loveY);
						} else
							Loader.drawAnimation(3, 22 + b*2, loveX, loveY);
						if (b == BONUS_FIREPOST)
							Loader.drawAnimation(3, 43 + bonus[b], loveX, loveY);
						Loader.drawAnimation(23, frame, loveX, loveY);
					} else if (mode == 1) {
						Loader.drawAnimation(3, 3, loveX, loveY);
						if (b == BONUS_MULTIPLIER) {
							Loader.drawAnimation(3, bonus[b] + 39, loveX, loveY);
						} else
							Loader.drawAnimation(3, 22 + b*2, loveX, loveY);
						if (b == BONUS_FIREPOST)
							Loader.drawAnimation(3, 43 + bonus[b], loveX, loveY);
					} else if (mode == 2) {
						Loader.draw_Animation_With_Scale(3, relax == 0 ? 3 : 49, xx, yy, razmer, razmer);
						if (b == BONUS_MULTIPLIER) {
							Loader.draw_Animation_With_Scale(3, bonus[b] + 39, xx, yy, razmer, razmer);
						} else
							Loader.draw_Animation_With_Scale(3, 22 + b*2, xx, yy, razmer, razmer);
						if (b == BONUS_FIREPOST)
							Loader.draw_Animation_With_Scale(3, 43 + bonus[b], xx, yy, razmer, razmer);
						Loader.draw_Animation_With_Scale(23, frame, xx, yy, razmer, razmer);
					}
				}
			} else {
				int u = index - 13;
				if (upgradeLevel[u] > upgrade[u] || upgrade[u] == 0) {
					if (mode == 0) {
						Loader.drawAnimation(3, relax == 0 ? 5 : 50, loveX, loveY);
						Loader.drawAnimation(3, 5, loveX, loveY);
						Loader.drawAnimation(3, 34 + u*2, loveX, loveY);
						Loader.drawAnimation(23, frame, loveX, loveY);
					} else if (mode == 1) {
						Loader.drawAnimation(3, 5, loveX, loveY);
						Loader.drawAnimation(3, 34 + u*2, loveX, loveY);
					} else if (mode == 2) {
						Loader.draw_Animation_With_Scale(3, relax == 0 ? 5 : 50, xx, yy, razmer, razmer);
						Loader.draw_Animation_With_Scale(3, 34 + u*2, xx, yy, razmer, razmer);
						Loader.draw_Animation_With_Scale(23, frame, xx, yy, razmer, razmer);
					}
				}
			}
		} else {
			// Outside the town layout, the item's own animation is drawn at its built level.
			// Unbuilt totems and bonuses fall back to animations 4 and 11, and the shimmer is
			// added while a step is waiting.
			if (index < 7) {
				if (totem[index] > 0) Loader.drawAnimation(index+4, totem[index], loveX, loveY);
				else Loader.drawAnimation(4, totem[index], loveX, loveY); 
				if (totemLevel[index] > totem[index]) {
					Loader.drawAnimation(23, frame, loveX, loveY);
				}
			} else if (index < 13) {
				if (bonus[index-7] > 0) Loader.drawAnimation(index+4, bonus[index-7], loveX, loveY);
				else Loader.drawAnimation(11, bonus[index-7], loveX, loveY);
				if (bonusLevel[index-7] > bonus[index-7]) {
					Loader.drawAnimation(23, frame, loveX, loveY);
				}
			} else {
				if (upgrade[index-13] > 0) Loader.drawAnimation(index+4, upgrade[index-13], loveX, loveY);
				else Loader.drawAnimation(index+4, upgrade[index-13], loveX, loveY);
				if (upgradeLevel[index-13] > upgrade[index-13]) {
					Loader.drawAnimation(23, frame, loveX, loveY);
				}
			}
		}
	}

	private void drawList() {
		// The list background is centered vertically, using 400 px in townList mode and
		// dConst.var(65) otherwise.
		if(Game.townList)
			Loader.drawAnimation(26, 0, 0, (Height - 400) / 2);
		else
			Loader.drawAnimation(26, 0, 0, (Height-dConst.var(65)) / 2);
		Loader.drawAnimation(25, 5, touch[2][0], touch[2][1]);
		ImageFont fnt = Game.imgFnt[dConst.var(16)],
				  fnt2 = Game.imgFnt[Game.townList ? 1 : dConst.var(59)];// font of the item descriptions

		// row is the first visible row and offsetY how far it is scrolled out. For example,
		// scrollY = 150 with rowH = 100 gives row 1 drawn 50 px above rowY, plus one extra row.
		int curY, level, up, cur, textH, row = scrollY/rowH,
				offsetY = scrollY%rowH, imax, i = 0, addY = 0, fr = frame >> frameDiv, relax;
		curY = rowY - offsetY;
		imax = offsetY == 0 ? rows : rows + 1;
		Loader.canvasClip(scrollBox[0], scrollBox[1], (scrollBox[2] - scrollBox[0]), (scrollBox[3] - scrollBox[1]));

		int addX = rowX;
		fr %= 11;

		while (true) {
			// With scrollY kept within scrollMax, row + i stays at most 15. The extra row is drawn
			// only when offsetY is nonzero, and then row is at most 15 - rows.
			if (i == imax || row + i > 16) break;

			// The cursor is compared with the list position, not with the item index stored in
			// sort.
			Loader.drawAnimation(25, (row + i == cursorPos) ? 2 : 1, addX, curY);
			addY = iconY + curY;

			relax = 0;
			if (Game.quest.level >= 0 && Game.quest.level < Levels.levels.length) {
				int index, lv;
				index = Levels.levels[Game.quest.level][12];
				lv = Levels.levels[Game.quest.level][13];
				if (index >= 0 && index == sort[row + i] && getItemLevel(index) < lv) {
					relax = counter >> 2 & 1;
				}
			}

			if (sort[row + i] < 7) {
				level = totem[sort[row + i]];
				up = totemLevel[sort[row + i]];
				// An untouched totem shows only its plain frame. Otherwise the card is drawn, the
				// item is shown at its unlocked level with the shimmer while a step waits, and the
				// number appears only once built.
				if (up == 0 && level == 0) {
					Loader.drawAnimation(4, level, addX, addY);
				} else {
					Loader.drawAnimation(29, relax, addX, addY);
					if (up > level) {
						Loader.drawAnimation(sort[row + i] + 4, up, addX, addY);
						Loader.drawAnimation(23, fr, addX, addY);
					} else Loader.drawAnimation(sort[row + i] + 4, level, addX, addY);
					if (level > 0) fnt.drawString(Integer.toString(level), addX + lx, curY + ly, 3);
				}
			} else if (sort[row + i] < 13) {
				level = bonus[sort[row + i]-7];
				up = bonusLevel[sort[row + i]-7];
				if (up == 0 && level == 0) {
					Loader.drawAnimation(11, level, addX, addY);
				} else {
					// Bonus rows use card frames 2 and 3, so relax shifts between them just as it
					// does between 0 and 1 for totems.
					Loader.drawAnimation(29, relax + 2, addX, addY);
					if (up > level) {
						Loader.drawAnimation(sort[row + i] + 4, up, addX, addY);
						Loader.drawAnimation(23, fr, addX, addY);
					} else Loader.drawAnimation(sort[row + i] + 4, level, addX, addY);
					if (level > 0) fnt.drawString(Integer.toString(level), addX + lx, curY + ly, 3);
				}
			} else {
				// An upgrade gets card frame 4 only once built. A waiting upgrade also draws frame
				// 1 of its own animation, with the shimmer over it.
				level = upgrade[sort[row + i]-13];
				if (level > 0) {
					Loader.drawAnimation(29, 4, addX, addY);
					Loader.drawAnimation(sort[row + i] + 4, upgrade[sort[row + i]-13], addX, addY);
					fnt.drawString(Integer.toString(upgrade[sort[row + i]-13]), addX + lx, curY + ly, 3);
				} else {
					Loader.drawAnimation(sort[row + i] + 4, level, addX, addY);
				}
				cur = upgradeLevel[sort[row + i]-13];
				level = upgrade[sort[row + i]-13];
				if (cur > level) {
					Loader.drawAnimation(sort[row + i] + 4, 1, addX, addY);
					Loader.drawAnimation(23, fr, addX, addY);
				}
			}
			// Each item's description key is "T" + (20 + item * 5); for example, item 7 reads T55.
			// The text is centered vertically using line count times font height.
			textH = Loader.getBlockTextHeight(StringManager.getProperty("T"+(20+sort[row + i]*5)), Game.townList ? 1 : dConst.var(59), textX, 0, 0, textW, 0)*fnt2.getHeight();
			Loader.drawBlockText(StringManager.getProperty("T"+(20+sort[row + i]*5)), Game.townList ? 1 : dConst.var(59), textX, curY + (rowH - textH >> 1), 0, textW, 0);
			curY += rowH;
			i++;
		}

		Loader.canvasRestore();

		// The thumb position is proportional to scrollY. The guard skips the division when every
		// row fits and scrollMax is 0.
		if (scrollMax > 0)
			Loader.drawAnimation(25, 4, scrollerX, scrollBox[1] + scrollY*scrollHeight/scrollMax);

		Loader.drawAnimation(20, 0, touch[3][0], touch[3][1]);

		int align = (dConst.var(91)==1) ? 3 : 2;

		fnt = Game.imgFnt[dConst.var(17)];// New font
		fnt.drawString(Integer.toString(goldTmp < 0 ? 0 : goldTmp), goldX, goldY, align);


		// Rect 1 is drawn pressed while it is the selected touch target.
		Loader.drawAnimation(27, selected == 1 ? 1 : 0, touch[1][0], touch[1][1]);
	}

	@Override
	public void paintUI() {
		if (type == 0) drawTown();
		else drawList();
		if(Game.knopiDeneg != null){
			if(frameDeneg == -1){
				if(frame%50 == 0)
					frameDeneg = 0;
			}else{
				frameDeneg++;
				if(frameDeneg > 5){
					frameDeneg = -1;
				}
			}

			int num = frameDeneg == -1 ? 0 : frameDeneg;
			Loader.drawImage(Game.knopiDeneg[num], nBut3Rect[0], nBut3Rect[1], 20);
			if(Game.isAcveAction(1) || Game.isAcveAction(2))
				Loader.drawImage(Game.birka, nBut3Rect[0]+50, nBut3Rect[1]+30, 20);
		}
		drawProgress();
		// The back button is hidden while a window is shown, and drawn pressed while rect 0 is
		// selected.
		if(!hideCursor)
			Loader.drawAnimation(2, selected == 0 ? 1 : 0, touch[0][0], touch[0][1]);
	}

	/**
	 * Three bar segments fill in turn. The first fills over levels 1-15 as (level - 1) / 14; for
	 * example, level 8 fills width * 7 / 14, half the bar. The second fills from 17 over 14 steps,
	 * the third from 33 over 30. The end marker is then chosen from 0, below 16, below 32, below
	 * 64, or above, and 64 equals 16 items bought up to 4 steps each.
	 */
	private void drawProgress() {
		// Draw progressbar
		int loveX = 0, loveY = 0;
		if (type == 0) {
			loveX = 3;
			loveY = 0;
		} else {
			loveX = touch[4][0];
			loveY = touch[4][1];
		}
		Loader.drawAnimation(21, 0, loveX, loveY);
		int width = dConst.var(21);
		if (level > 0) {
			if (level - 1 > 14)
				Loader.drawAnimation(21, 1, loveX, loveY, width, -1, -1);
			else
				Loader.drawAnimation(21, 1, loveX, loveY, width*(level-1)/14, -1, -1);
		}
		if (level > 16) {
			if (level - 17 > 14)
				Loader.drawAnimation(21, 2, loveX, loveY, width, -1, -1);
			else
				Loader.drawAnimation(21, 2, loveX, loveY, width*(level-17)/14, -1, -1);
		}
		if (level > 32) {
			if (level - 33 > 30)
				Loader.drawAnimation(21, 3, loveX, loveY, width, -1, -1);
			else
				Loader.drawAnimation(21, 3, loveX, loveY, width*(level-33)/30, -1, -1);
		}
		if (level == 0) {
			Loader.drawAnimation(21, 4, loveX, loveY);
		} else if (level < 16) {
			Loader.drawAnimation(21, 5, loveX, loveY);
		} else if (level < 32) {
			Loader.drawAnimation(21, 6, loveX, loveY);
		} else if (level < 64) {
			Loader.drawAnimation(21, 7, loveX, loveY);
		} else {
			Loader.drawAnimation(21, 8, loveX, loveY);
		}
	}

	@Override
	public void process() {
		// counter grows on two of every four frames, when bit 1 of frame is set.
		frame++;
		counter += frame >> frameDiv & 1;

		if (type == 0) {
			long deltaT = Game.deltaT;
			// After a purchase, buildingY starts negative and falls. The speed grows by Height * 4
			// px per second, scaled by deltaT in ms. Once the building reaches 0 it is clamped
			// there and the speed is reset for the next drop.
			for (int i = 0; i < 16; i++) {
				if (buildingY[i] < 0) {
					buildingY[i] += fallingSpeed[i]*deltaT/1000;
					fallingSpeed[i] += Height*4*deltaT/1000;
					if (buildingY[i] >= 0) {
						buildingY[i] = 0;
						fallingSpeed[i] = 1;
					}
				}
			}
		} else if (fScroll) {
			// dy is positive when the pointer moved up, which scrolls the content down. oldDy
			// keeps the last nonzero move so the snap below can continue in that direction.
			int dy = oldY - sY;

			if(dy!=0)
				oldDy = dy;

			// Scrolling starts only after more than 10 px of movement; such a press no longer
			// counts as a tap.
			if (!isScroll && GameUtil.abs(dy) > 10) {
				isScroll = true;
				needSelect = false;
				oldY = sY;
			}

			if (isScroll) {
				scrollY += dy;
				if (scrollY < 0) scrollY = 0;
				else if (scrollY >= scrollMax) scrollY = scrollMax;

				oldY = sY;
			}
		} else {
			// When not dragging and aligned to a row, the cursor is kept within the visible rows:
			// 8 rows when townList is set, otherwise 4.
			int offsetY = scrollY%rowH;
			if (offsetY == 0) {
				speed = 0;
				int row = scrollY/rowH;
				int rowsAdd = (Game.townList ? 7 : 3);
				if (cursorPos < row) cursorPos = row;
				else if (cursorPos > row + rowsAdd) cursorPos = row + rowsAdd;
			} else {
				// When not aligned, the snap starts from oldDy and doubles every frame until it
				// reaches a row boundary in its direction. For example, with rowH 100, offset 30
				// and oldDy 4, the offset goes 34, 42, 58, 90, then the step of 64 would pass 100,
				// so it snaps to the boundary and stops.
				if (speed == 0) speed = oldDy;
				if (speed != 0) {
					if (speed + offsetY <= 0) {
						scrollY -= offsetY;
						speed = 0;
					} else if (speed + offsetY >= rowH) {
						scrollY += rowH - offsetY;
						speed = 0;
					} else scrollY += speed;

					if (scrollY < 0) scrollY = 0;
					else if (scrollY >= scrollMax) scrollY = scrollMax;
					if (speed != 0) {
						speed = speed<<1;
					}
				}
			}
		}
		
		// The shown gold drops by 50 per frame while more than 50 remain, then by 10, never by
		// more than what is left. For example, 120 takes steps of 50, 50, 10 and 10.
		if (goldAdd > 0) {
			int div = goldAdd > 50 ? 50 : 10;
			div = goldAdd < div ? goldAdd : div; 
			goldTmp -= div; goldAdd -= div;
			if (goldAdd <= 0) goldAdd = 0;
		} else {
			if(goldTmp != gold+Game.pokupCntGold)
				goldTmp = gold+Game.pokupCntGold;
		}

		// The rating prompt opens once per session, only when no other message or window is up and
		// the game is not rated. It needs flag 2, or flag 1 once the timer set by a purchase has
		// passed; the flags are cleared so it does not repeat.
		if (!Game.isAMmess && !Platform.isGameMess && GameView.notWnd() && RateUsWnd.needRateInSess && !HCLib.getGlobalProperty("RATED_GAME", false)) {
			if (RateUsWnd.flagRateInSess == 2 || (RateUsWnd.flagRateInSess == 1 &&
					RateUsWnd.postroiliTime != 0 && RateUsWnd.postroiliTime < System.currentTimeMillis())) {
				RateUsWnd.needRateInSess = false;
				RateUsWnd.flagRateInSess = 0;
				RateUsWnd.postroiliTime = 0;
				showWindow(WND_RATE_US);
				return;
			}
		}
	}

	/**
	 * In the town the size comes from the item's touch rect; in the list every icon has the same
	 * size.
	 */
	public int[] getIconSize(int index) {
		int iconSize[] = new int[2];
		if (type == 0) {
			iconSize[0] = touch[index+1][2] - touch[index+1][0];
			iconSize[1] = touch[index+1][3] - touch[index+1][1];
		} else {
			iconSize[0] = iconW;
			iconSize[1] = iconH;
		}
		return iconSize;
	}

	/**
	 * Get item's level
	 */
	public int getItemLevel(int index) {
		if (index < 7) return totem[index];
		if (index < 13) return bonus[index-7];
		return upgrade[index-13];
	}

	/**
	 * Open building on this level
	 * @param index - building index
	 * @param level - building level
	 */
	public void openBuilding(int index, int level) {
		if (index < 7) {
			if (totem[index] < level) totem[index] = level;
		} else if (index < 13) {
			if (bonus[index-7] < level) bonus[index-7] = level;
		} else if (upgrade[index-13] < level){
			upgrade[index-13] = level;
		}
	}

	/**
	 * Open buildings on this level
	 */
	public void openBuildings(int level) {
		for (int i = 0; i < 7; i++) {
			for (int j = 0; j < 4; j++) {
				if (totemDependence[i][j] == level) {
					if (totemLevel[i] < j + 1) totemLevel[i] = j + 1;
					break;
				}
			}
		}
		for (int i = 0; i < 6; i++) {
			for (int j = 0; j < 4; j++) {
				if (bonusDependence[i][j] == level) {
					if (bonusLevel[i] < j + 1) bonusLevel[i] = j + 1;
					break;
				}
			}
		}
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 4; j++) {
				if (upgradeDependence[i][j] == level) {
					if (upgradeLevel[i] < j + 1) upgradeLevel[i] = j + 1;
					break;
				}
			}
		}
	}

	/**
	 * Collects all 16 built levels for the award check that spans every category.
	 */
	private int[] getAllLevels() {
		int[] result = new int[16];
		for (int i = 0; i < 16; i++) result[i] = getItemLevel(i);
		return result;
	}

	/**
	 * lev must be 0-3, the current built level of the item whose next step is priced.
	 */
	public static int getItemPrice(int index, int lev) {
		if (index < 7) return totemPrice[index][lev];
		if (index < 13) return bonusPrice[index-7][lev];
		return upgradePrice[index-13][lev];
	}

	/**
	 * In the town, the new building starts above its final place by its rect's bottom coordinate
	 * and falls in process. In the list, the rows are reordered instead. Every purchase is saved,
	 * and also pushed to Game.gpgs when signed in.
	 */
	private void buyBuilding(int index) {
		if (index < 7) buyTotem(index);
		else if (index < 13) buyBonus(index - 7);
		else buyUpgrade(index - 13);
		if (type == 0) {
			buildingY[index] = -building[index][3];
			fallingSpeed[index] = 1;
			int pos = cursorPos;
			updateCursorPoints();
			if (pos < 16 && cursorPoints[pos] == null) pos += 16;
			cursorPos = pos;
		} else {
			sortList();
		}
		Game.playSound(1);
		Game.saveGame();
		// saving progress to GooglePlayGames
		if (Game.gpgs != null && Game.gpgs.isSignedIn())
			Game.gpgs.processSave();
	}

	/**
	 * Buys nothing at level 4. The price of the current level is charged through
	 * Match3.minusPrice. goldAdd grows so that the shown gold counts down. The total purchase
	 * count level increases, which drives drawProgress. Lesson 10 is marked done and the rating
	 * timer is set 2 s ahead.
	 */
	private void buyTotem(int index) {
		int price;
		int top = totem[index]; 
		if (top < 4) {
			price = totemPrice[index][top];
			Match3.minusPrice(price);
			Platform.track("/BuyForGold/GOODSTOWN_" + index + "_" + (totem[index]+1));
			goldAdd += price;
			top = totem[index];
			totem[index] = top + 1;
			RateUsWnd.flagRateInSess = 1;
			RateUsWnd.postroiliTime = System.currentTimeMillis() + 2000;
			level++;
			Game.lessons[10] = 1;
			Awards.checkAward(15, totem);
			Awards.checkAward(24, getAllLevels());
		}
	}

	private void buyBonus(int index) {
		int price;
		int top = bonus[index]; 
		if (top < 4) {
			price = bonusPrice[index][top];
			Match3.minusPrice(price);
			Platform.track("/BuyForGold/GOODSTOWN_" + (index+7) + "_" + (bonus[index]+1));
			goldAdd += price;
			top = bonus[index];
			bonus[index] = top + 1;
			RateUsWnd.flagRateInSess = 1;
			RateUsWnd.postroiliTime = System.currentTimeMillis() + 2000;
			level++;
			Game.lessons[10] = 1;
			Awards.checkAward(14, bonus);
			Awards.checkAward(24, getAllLevels());
		}
	}

	private void buyUpgrade(int index) {
		int price;
		int top = upgrade[index]; 
		if (top < 4) {
			price = upgradePrice[index][top];
			Match3.minusPrice(price);
			Platform.track("/BuyForGold/GOODSTOWN_" + (index+13) + "_" + (upgrade[index]+1));
			goldAdd += price;
			top = upgrade[index];
			upgrade[index] = top + 1;
			RateUsWnd.flagRateInSess = 1;
			RateUsWnd.postroiliTime = System.currentTimeMillis() + 2000;
			level++;
			Game.lessons[10] = 1;
			Awards.checkAward(12, upgrade);
			Awards.checkAward(24, getAllLevels());
		}
	}

	/**
	 * selected is a 1-based combined index. In the town, values above touch.length come from
	 * building taps and have touch.length subtracted. For example, with 17 touch rects, building 3
	 * arrives as 3 + 18 = 21 and becomes 4, which is item 3.
	 */
	public void processSelected(int selected) {
		int wnd = WND_BUY_DISABLED;
		toBuy = -1;

		if (type == 0 && selected > touch.length) {
			selected -= touch.length;
		}

		// Level 4 opens the info window. An affordable next step, counting Game.pokupCntGold,
		// opens the buy window; otherwise the disabled buy window opens.
		if (selected < 8) {
			if (totem[selected-1] != 4) {
				if (gold+Game.pokupCntGold >= totemPrice[selected-1][totem[selected-1]]) wnd = WND_BUY;
			} else wnd = WND_INFO;
		} else if (selected < 14) {
			if (bonus[selected-8] != 4) {
				if (gold+Game.pokupCntGold >= bonusPrice[selected-8][bonus[selected-8]]) wnd = WND_BUY;
			} else wnd = WND_INFO;
		} else {
			if (upgrade[selected-14] != 4) {
				if (gold+Game.pokupCntGold >= upgradePrice[selected-14][upgrade[selected-14]]) wnd = WND_BUY;
			} else wnd = WND_INFO;
		}

		if (wnd >= 0) {
			Game.vibrate();
			Game.playSound(0);
			toBuy = selected-1;
			showWindow(wnd);
		}
	}

	@Override
	public void keyRepeated(int keyCode) {
		if(type == 1)
			_keyPressed(keyCode);
	}

	@Override
	public void keyPressed(int arg0) {
		// Key 6 leaves the screen. Keys 4, and 8 outside the town, select. Keys 0-3 move the town
		// cursor to the nearest point in that direction; in the list, 2 and 3 move up and down.
		int keyCode = Gamelet.gameView.convertKey(arg0);
		if (keyCode == 6) {
			Game.vibrate();
			if (toMap) GameView.setCurrent(Game.quest);
			else {
				MainMenu.numMenu = 2;
				GameView.setCurrent(Game.menu);
			}
			return;
		}
		if (keyCode != 4 && (keyCode != 8 || type == 0)) {
			if (type == 0) {
				if (keyCode == 1 || keyCode == 0 || keyCode == 2 || keyCode == 3) {
					cursorPos = GameUtil.getNearPoint(cursorPos, keyCode, cursorPoints, new int[]{1,1,1,1});
					return;
				}
			} else {
				if (keyCode == 2) {
					// Moves are ignored while a snap is running. Moving past the visible rows
					// nudges scrollY by rowH / 16 and sets oldDy, so the snap in process finishes
					// scrolling to the next row.
					if (cursorPos > 0 && speed == 0) {
						cursorPos--;
						if (cursorPos < scrollY/rowH) {
							oldDy = -4;
							scrollY -= (rowH>>4);
							if (scrollY < 0) scrollY = 0;
						}
					}
				} else if (keyCode == 3) {
					if (cursorPos < 16 - 1 && speed == 0) {
						cursorPos++;
						if (cursorPos >= scrollY/rowH + rows) {
							oldDy = 4;
							scrollY += (rowH>>4);
							if (scrollY >= scrollMax) scrollY = scrollMax;
						}
					}
				}
			}
		} else {
			// Cursor slots below 16 are icons, which become items directly in the town or through
			// sort in the list. Higher slots are buildings, and are offset so that processSelected
			// subtracts touch.length back to the item.
			if (cursorPos < 16) {
				if (type == 0) {
					selected = cursorPos+1;
				} else {
					selected = (sort[cursorPos])+1;
				}
			} else {
				selected = (cursorPos-15)+touch.length;
			}
			if(selected > 0)
			processSelected(selected);
		}
	}

	private boolean inScrollBox(int x, int y) {
		return (x >= scrollBox[0] & y >= scrollBox[1] & x <= scrollBox[2] & y <= scrollBox[3]);
	}

	@Override
	public void pointerPressed(int x, int y) {
		if(Game.knopiDeneg != null){
			if (Loader.PointInRect(x, y, nBut3Rect) == true) {
				showWindow(WND_BUYZOLO);
				return;
			}
		}
		if (type == 0) {
			selected = Loader.downTouch(touch, x, y);
			if (selected == 0) {
				Game.vibrate();
				Game.playSound(0);
			}
			// A building hit is offset by touch.length + 1, so processSelected can tell it apart
			// from an icon hit.
			if (selected < 0) {
				selected = Loader.downTouch(building, x, y);
				if (selected >= 0) selected += touch.length + 1;
			}
			if (selected > 0) {
				processSelected(selected);
			}
		} else {
			selected = Loader.downTouch(touch, x, y);
			if (selected == 0) {
				Game.vibrate();
				Game.playSound(0);
			}
			speed = 0;
			// Rect 2 is the list panel. A press inside the scroll box starts a possible drag and
			// moves the cursor to the touched row. For example, scrollY 150, rowH 100 and y 120 px
			// below the box top give row 1 + 1 = 2.
			if (selected == 2) {
				if (fScroll = inScrollBox(x, y)) {
					needSelect = true;
					cursorPos = scrollY/rowH + (y-scrollBox[1])/rowH;
				}
				oldY = sY = y;
				Game.vibrate();
				if (!fScroll) Game.playSound(0);
			}
		}
	}

	@Override
	public void pointerDragged(int x, int y) {
		// Leaving the box ends the drag, and process then snaps to a row.
		if (fScroll) {
			if (!(fScroll = inScrollBox(x, y))) isScroll = false;
			sY = y;
		}
	}

	@Override
	public void pointerReleased(int x, int y) {

		// A release acts only on the same rect the press hit.
		released = Loader.downTouch(touch, x, y);
		if (released != selected) released = -1;
		if (released == 0) {
			if (toMap) GameView.setCurrent(Game.quest);
			else {
				MainMenu.numMenu = 2;
				GameView.setCurrent(Game.menu);
			}
		}
		if (type == 1) {
			if (fScroll) {
				sY = y;
				fScroll = false;
				isScroll = false;
			}
			// Rect 1, or a tap in the list without dragging, opens the window for the cursor row.
			if (released == 1 || needSelect) {
				processSelected((sort[cursorPos])+1);
			}
		}
		selected = -1;
		needSelect = false;
	}

	public void showWindow(int t) {
		// The cursor is hidden while any window is shown, until modalResult clears it.
		hideCursor = true;
		oldWnd = curWnd;
		if (t == WND_INFO) {
			GameView.showModal(new BuyWnd(this, 0, dConst.var(22), dConst.var(23), toBuy, 1, 0));
		} else if (t == WND_BUY) {
			// Screens 320 and 240 px high get fixed window widths of 440 and 310.
			int sw = (GameView.Height == 320) ? 440 : (GameView.Height == 240) ? 310 : dConst.var(22);
			GameView.showModal(new BuyWnd(this, 1, sw, dConst.var(23), toBuy, 1, 1));
		} else if (t == WND_BUY_DISABLED) {
			int sw = (GameView.Height == 320) ? 440 : (GameView.Height == 240) ? 310 : dConst.var(22);
			GameView.showModal(new BuyWnd(this, 2, sw, dConst.var(23), toBuy, 1, 2));
		} else if (t == WND_NOTAVAILABLE) {
			GameView.showModal(new Window(this, Width >> 1, Height/3, StringManager.getProperty("T16"), StringManager.getProperty("T17"), new int[]{104}, WND_NOTAVAILABLE));
		} else if (t == WND_BUYZOLO || t == WND_BUYZOLO_) {
			KuMonWnd wnd = new KuMonWnd(this, 800, 400, StringManager.getProperty("T562"), WND_KU_MON);
			GameView.showModal(wnd);
		} else if(t == WND_BUYZOLO3){
			GameView.showModal(new Window(this, 0, 0, StringManager.getProperty("T562"), null, goldMenuTXT, null, null, 1, 0, WND_BUYZOLO3));
		} else if (t == WND_NET_ROLIKA || t == WND_NET_INTER){
			String logoclick = StringManager.getProperty(t == WND_NET_ROLIKA ? "T566" : "T598");
			Window wnd;
			wnd = new Window(this, (Width >> 1), (Height/3), StringManager.getProperty("T16"), logoclick, new int[]{104}, WND_NET_ROLIKA);
			GameView.showModal(wnd);
		} else if (t == WND_RATE_US) {
			RateUsWnd wnd = new RateUsWnd(this, WND_RATE_US);
			GameView.showModal(wnd);
		} else if (t == WND_YOO_EMA) {
			Window wnd = new Window(this, true, (Width >> 1), (Height/3), StringManager.getProperty("T603"), StringManager.getProperty("T604"), new int[]{14}, null, null, 0, 0, WND_YOO_EMA);
			GameView.showModal(wnd);
		}
		curWnd = t;
	}

	@Override
	public void modalResult(Window wnd, int modalResult) {
		hideCursor = false;
		// The rating window is not closed here; RateUsWnd.obrab receives its result below.
		if (wnd.ID != WND_RATE_US) GameView.closeModal();
		if (wnd.ID == WND_INFO) {

		} else if (wnd.ID == WND_BUY) {
			if (modalResult == 1) {
				buyBuilding(toBuy);
			}
		} else if (wnd.ID == WND_BUY_DISABLED) {
			if (modalResult == 1) {
				this.showWindow(WND_BUYZOLO_);
			}
		} else if (wnd.ID == WND_NOTAVAILABLE) {
			showWindow(WND_BUY_DISABLED); // Show disabled purchase window
		} else if (wnd.ID == WND_HINT) {
			// Hint window
			Game.lessons[currentLesson] = 1;
			if (currentLesson == 11) showLesson(14);
			else if (currentLesson == 14) {
				currentLesson = -1;
				processSelected(8);
			} else currentLesson = -1;
		} else if (wnd.ID == WND_BUYZOLO) {
			// The third result, opening the gold menu, is offered only when a store is present, at
			// least one purchase is enabled and the menu texts are built. Results 0 and 1 fall
			// back to a network message when their ad call shows nothing.
			if(Game.androidMarket != null && (Game.PURCHASE_ENABLED[0]||Game.PURCHASE_ENABLED[1]||Game.PURCHASE_ENABLED[2]) && goldMenuInited){
				if(modalResult == 0){
					if(!Game.fyber.showTJOF()){
						if(AppCtrl.haveNetworkConnection())
							showWindow(WND_NET_ROLIKA);
						else
							showWindow(WND_NET_INTER);					
					}
				} else if (modalResult == 1){
					if(Game.fyber.enabledRVdu()){
						Game.fyber.showRW(0, 0);
					} else {
						if(AppCtrl.haveNetworkConnection())
							showWindow(WND_NET_ROLIKA);
						else
							showWindow(WND_NET_INTER);	
					}
				} else if(modalResult == 2){
					this.showWindow(WND_BUYZOLO3);
				}
			} else 	
				if (modalResult == 0) {
					if (!Game.fyber.showTJOF()) {
						if(AppCtrl.haveNetworkConnection())
							showWindow(WND_NET_ROLIKA);
						else
							showWindow(WND_NET_INTER);	
					}
				} else if (modalResult == 1) {
					
					if(Game.fyber.enabledRVdu()){
						Game.fyber.showRW(0, 0);
					} else {
						if(AppCtrl.haveNetworkConnection())
							showWindow(WND_NET_ROLIKA);
						else
							showWindow(WND_NET_INTER);	
					}
				}
		} else if (wnd.ID == WND_BUYZOLO3) {
			// Result 1048560 buys nothing. Otherwise the result indexes goldMenuTXT, so the
			// trailing 105 entry matches none of the cases.
			if(modalResult != 1048560){
				int txt = Town.goldMenuTXT[modalResult];
				if(txt == 801) {
					if(Game.androidMarketShop(0))
						Game.playSound(1);
				} else if(txt == 802) {
					if(Game.androidMarketShop(1))
						Game.playSound(1);
				} else if(txt == 803) {
					if(Game.androidMarketShop(2))
						Game.playSound(1);
				}
			}
		} else if (wnd.ID == WND_KU_MON) {
			// Result 1 plays an ad, picked by the ads_place global property. Results 2-6 start
			// shop purchases, and 4-6 switch to another item number when HCLib.getActiaType
			// reports 1.
			if(modalResult != 0 && modalResult != 1048560){
				if (modalResult == 1){
					if(HCLib.getGlobalProperty("ads_place", 0) == 0){
						if(Game.fyber.enabledRVdu()){
							Game.fyber.showRW(0, 0);
						}else{
							if (AppCtrl.haveNetworkConnection())
								showWindow(WND_NET_ROLIKA);
							else
								showWindow(WND_NET_INTER);	
						}
					}else{
						if(!Game.fyber.showTJOF()){
							if(AppCtrl.haveNetworkConnection())
								showWindow(WND_NET_ROLIKA);
							else
								showWindow(WND_NET_INTER);	
						}
					}
				}else if(modalResult == 2){
					if(Game.androidMarketShop(8))
						Game.playSound(1);
				}else if(modalResult == 3){
					if(Game.androidMarketShop(9))
						Game.playSound(1);
				}else if(modalResult == 4){
					if(Game.androidMarketShop(HCLib.getActiaType(0)==1 ? 10 : 0))
						Game.playSound(1);
				}else if(modalResult == 5){
					if(Game.androidMarketShop(HCLib.getActiaType(1)==1 ? 6 : 1))
						Game.playSound(1);
				}else if(modalResult == 6){
					if(Game.androidMarketShop(HCLib.getActiaType(2)==1 ? 7 : 2))
						Game.playSound(1);
				}
			}
		} else if(wnd.ID == WND_RATE_US) {
			RateUsWnd.obrab(modalResult);
		} else if(wnd.ID == WND_YOO_EMA) {
			// Results 0 and 1048560 store "*" as the email and resume any pending purchase. Result
			// 1 asks yooProc for an email instead.
			if ((modalResult == 0) || (modalResult == 1048560)) {
				HCLib.setGlobalProperty("Yoo_Email", "*"); HCLib.saveGlobalProperties();
				if (Game.pokupDialEma >= 0) Game.androidMarketShop(Game.pokupDialEma);
			} else if (modalResult == 1) {
				yooProc.setEmail(null, Game.pokupDialEma);
			}
		}
	}

	/**
	 * Only lessons 11 and 14 show, each only until marked done. The hint points at the first list
	 * row or at touch rect 8, the icon of bonus 0. frameTut and counterTut snapshot the animation
	 * for paintBonus0.
	 */
	public void showLesson(int i) {
		if (Game.paused) return;
		int x = 0, y = 0;
		currentLesson = i;
		if (i == 11 && Game.lessons[11] == 0) {
			if (type != 0) {
				x = rowX + iconW/2;
				y = rowY + iconH/2;
			} else {
				x = touch[8][0] + (touch[8][2] - touch[8][0])/2;
				y = touch[8][1] + (touch[8][3] - touch[8][1])/2;
			}
		} else if (i == 14 && Game.lessons[14] == 0) {
			if (type != 0) {
				x = rowX + iconW/2;
				y = rowY + iconH/2;
			} else {
				x = touch[8][0] + (touch[8][2] - touch[8][0])/2;
				y = touch[8][1] + (touch[8][3] - touch[8][1])/2;
			}
		} else return;
		int alignY = type == 0 ? 25 : 28;
		if (i == 11) {
			frameTut = frame;
			counterTut = counter;
			HintWnd hintWnd = new HintWnd(this, x, y, dConst.var(95), dConst.var(96), Game.lessonsText[i], alignY, -1, null, null, WND_HINT);
			hintWnd.setScenePict(111);
			GameView.showModal(hintWnd);
		} else if (i == 14) {
			frameTut = frame;
			counterTut = counter;
			HintWnd hintWnd = new HintWnd(this, x, y, dConst.var(95), dConst.var(96), Game.lessonsText[i], alignY, -1, null, null, WND_HINT);
			hintWnd.setScenePict(114);
			GameView.showModal(hintWnd);
		} else {
			GameView.showModal(new HintWnd(this, x, y, dConst.var(95), dConst.var(96), Game.lessonsText[i], alignY, WND_HINT));
		}
	}

	/**
	 * Follows the same three-pass rule as sortList. On quest levels 9, 17, 28 and 31, waiting
	 * bonuses lead the first pass; on level 25, waiting totems lead in reverse order.
	 */
	private void sortListMy() {
		int lev, up, index = 0;
		if (Game.quest.level == 9 || Game.quest.level == 17 ||
			Game.quest.level == 28 || Game.quest.level == 31) {
			for (int i = 7; i < 13; i++) {
				lev = bonusLevel[i-7];
				up = bonus[i-7];
				if (lev <= up) continue;
				sort[index++] = i;
			}
			for (int i = 0; i < 7; i++) {
				lev = totemLevel[i];
				up = totem[i];
				if (lev <= up) continue;
				sort[index++] = i;
			}
			for (int i = 13; i < 16; i++) {
				lev = upgradeLevel[i-13];
				up = upgrade[i-13];
				if (lev <= up) continue;
				sort[index++] = i;
			}

		} else if (Game.quest.level == 25) {
			for (int i = 6; i >= 0; i--) {
				lev = totemLevel[i];
				up = totem[i];
				if (lev <= up) continue;
				sort[index++] = i;
			}
			for (int i = 7; i < 13; i++) {
				lev = bonusLevel[i-7];
				up = bonus[i-7];
				if (lev <= up) continue;
				sort[index++] = i;
			}
			for (int i = 13; i < 16; i++) {
				lev = upgradeLevel[i-13];
				up = upgrade[i-13];
				if (lev <= up) continue;
				sort[index++] = i;
			}
		} else {
			for (int i = 0; i < 16; i++) {
				if (i < 7) {
					lev = totemLevel[i];
					up = totem[i];
					if (lev <= up) continue;
					sort[index++] = i;
				} else if (i < 13) {
					lev = bonusLevel[i-7];
					up = bonus[i-7];
					if (lev <= up) continue;
					sort[index++] = i;
				} else {
					lev = upgradeLevel[i-13];
					up = upgrade[i-13];
					if (lev <= up) continue;
					sort[index++] = i;
				}
			}
		}
		if (index < 16) {
			for (int i = 0; i < 16; i++) {
				if (i < 7) {
					lev = totemLevel[i];
					up = totem[i];
					if (lev > up || up <= 0) continue;
					sort[index++] = i;
				} else if (i < 13) {
					lev = bonusLevel[i-7];
					up = bonus[i-7];
					if (lev > up || up <= 0) continue;
					sort[index++] = i;
				} else {
					lev = upgradeLevel[i-13];
					up = upgrade[i-13];
					if (lev > up || up <= 0) continue;
					sort[index++] = i;
				}
			}
		}
		if (index < 16) {
			for (int i = 0; i < 16; i++) {
				if (i < 7) {
					lev = totemLevel[i];
					up = totem[i];
					if (lev >= 1 || up >= 1) continue;
					sort[index++] = i;
				} else if (i < 13) {
					lev = bonusLevel[i-7];
					up = bonus[i-7];
					if (lev >= 1 || up >= 1) continue;
					sort[index++] = i;
				} else {
					lev = upgradeLevel[i-13];
					up = upgrade[i-13];
					if (lev >= 1 || up >= 1) continue;
					sort[index++] = i;
				}
			}
		}
	}

	@Override
	public void otmenaHint() {
		currentLesson = -1;
	}

	/**
	 * Returns -1 and clears nadoPokaz while a quest target is pending. Otherwise it returns a
	 * random combined index among items below level 4, taken in sort order, or -1 when none
	 * remain.
	 */
	private int getPokazId() {
		int index, lv;
		if (Game.quest.level >= 0 && Game.quest.level < Levels.levels.length) {
			index = Levels.levels[Game.quest.level][12];
			lv = Levels.levels[Game.quest.level][13];
			if (index >= 0 && getItemLevel(index) < lv) {
				nadoPokaz = 0;
				return -1;
			}
		}
		if (veschi == null) veschi = new int[16];
		int count = 0, unit;
		for (int i = 0; i < 16; i++) {
			if (sort[i] < 7) {
				if (totem[sort[i]] < 4) veschi[count++] = sort[i];
			} else if (sort[i] < 13) {
				if (bonus[sort[i]-7] < 4) veschi[count++] = sort[i];
			} else {
				if (upgrade[sort[i]-13] < 4) veschi[count++] = sort[i];
			}
		}
		if (count < 1) return -1;
		unit = GameUtil.getRandom(count);
		return veschi[unit];
	}

	/**
	 * Draws the bonus 0 icon at touch rect 8 with its own frame counters, stepped like process
	 * does. A nonzero loveX enables the blinking background.
	 */
	public void paintBonus0(int loveX) {
		int fr = frameTut;
		fr >>= frameDiv;
		fr %= 11;
		int relax = 0;
		relax = loveX != 0 ? (counterTut >> 2&1) : 0;
		Loader.drawAnimation(3, relax == 0 ? 3 : 49, touch[8][0], touch[8][1]);
		Loader.drawAnimation(3, 22, touch[8][0], touch[8][1]);
		Loader.drawAnimation(23, fr, touch[8][0], touch[8][1]);
		frameTut++;counterTut += frameTut >> frameDiv & 1;
	}

}
