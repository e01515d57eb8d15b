/*
 * Tracks and shows the game's 29 awards: the static AWARDS table fixes each award's progress
 * target and points, and the static awards array holds each award's earned flag and progress.
 * checkAward updates that array from gameplay events, and getData and the byte-array constructor
 * save and restore it. The screen lists the awards in three tabs (all, earned, not earned) through
 * an index array built by sortAwards, and paintUI draws it as a clipped list of rows. The list
 * scrolls by drag or keys, and process snaps it to whole rows after release. A change in the total
 * score sets needSort, so the next paint rebuilds the list, and process also runs a step-driven
 * sync flow started from the modal windows.
 */
package com.jalrorel.game.free.montezuma2;

import java.lang.reflect.Array;

public class Awards extends GameScreen {
	public static final int AWARD_1 = 0;
	public static final int AWARD_2 = 1;
	public static final int AWARD_3 = 2;
	public static final int AWARD_4 = 3;
	public static final int AWARD_5 = 4;
	public static final int AWARD_6 = 5;
	public static final int AWARD_7 = 6;
	public static final int AWARD_8 = 7;
	public static final int AWARD_9 = 8;
	public static final int AWARD_10 = 9;
	public static final int AWARD_11 = 10;
	public static final int AWARD_12 = 11;
	public static final int AWARD_13 = 12;
	public static final int AWARD_14 = 13;
	public static final int AWARD_15 = 14;
	public static final int AWARD_16 = 15;
	public static final int AWARD_17 = 16;
	public static final int AWARD_18 = 17;
	public static final int AWARD_19 = 18;
	public static final int AWARD_20 = 19;
	public static final int AWARD_21 = 20;
	public static final int AWARD_22 = 21;
	public static final int AWARD_23 = 22;
	public static final int AWARD_24 = 23;
	public static final int AWARD_25 = 24;
	public static final int AWARD_26 = 25;
	public static final int AWARD_27 = 26;
	public static final int AWARD_28 = 27;
	public static final int AWARD_29 = 28;
	
	//цель прогресса (0 - без шкалы), очки за награду
	public static int[][] AWARDS =
	{
		{0,15},
		{0,20},
		{0,20},
		{0,15},
		{0,20},
		{0,30},
		{0,10},
		{0,25},
		{0,15},
		{0,20},
		{0,20},
		{30, 15},
		{0,15},
		{20,10},
		{0,20},
		{0,15},
		{0,15},
		{60,20},
		{10000,25},
		{2500,20},
		{0,20},
		{1000000, 20},
		{40, 25},
		{5, 30},
		{0,20},
		{0, 30},
		{0,20},
		{0,25},
		{0,30},
	}; 

	/**
	 * Visible list area as left, top, right, bottom; set in validate and used for clipping, hit
	 * tests and the scroller.
	 */
	private int[] scrollBox;
	/**
	 * Static and shared with checkAward: per award, [0] is 1 once earned and [1] is the progress
	 * count shown against the target in AWARDS.
	 */
	public static int[][] awards;
	private int oldDy;
	private boolean fScroll, isScroll;
	public int scrollY;
	private int sY, oldY, speed;
	private int scrollMax;
	/**
	 * Running sum for AWARD_3 within a 5000 ms window opened by the first event; crystalsTime is
	 * that window's start. destroy and destroyTime do the same for AWARD_4.
	 */
	private static int crystals;
	private static long crystalsTime;
	private static int destroy;
	private static long destroyTime;
	private int rows, rowX, rowY;
	private int rowW, rowH;
	private int tableX;
	private int textX, textY;
	private int infoX, infoY, infoW;
	private int progX, progY, progW, progTextX, progTextY;
	private int scoreX, scoreY;
	private int frame;
	public int tab;
	public static boolean updateBackground = false;
	private static boolean needSort;
	private static int globalScore;
	private static final int WND_XOTITE_SINX = 0;
	private static final int WND_VIP_REG = 1;
	private static final int WND_ERR_YCR = 2;
	private static final int WND_SYNC = 3;
	private static int nError;
	/**
	 * -1 when no sync is running; otherwise process counts it up each tick and does the network
	 * work once it reaches 2.
	 */
	private int synchronizeStep = -1;
	/**
	 * What the sync does at step 2: 1 fetches awards, 2 registers and then chains to 3, and 3
	 * fetches awards.
	 */
	private int kudaPosleGdite = 0;
	/**
	 * Award indices for the current tab in display order; null when the tab has nothing to list.
	 */
	private int[] sort;
	private int scrollerX, scrollerSize;
	private static int globalScoreX, globalScoreY;
	private int frameDiv = 1;
	private int scrollHeight;
	
	public Awards() {
		egoKod = "Awards";
		tab = 0;
		globalScore = 0;
		awards = new int [AWARDS.length][2];//получена, прогресс
	}
	
	/**
	 * Writes, for each award in table order, its earned flag as one byte and then its progress as
	 * an int; the byte-array constructor reads them back in the same order.
	 */
	public byte [] getData(){
		DataBuffer db = new DataBuffer(256);
		
		int length = AWARDS.length;
		for (int i=0;i<length;i++){
			db.write((byte)awards[i][0]);
			db.write(awards[i][1]);
		}
		
		return db.getData();
	}

	/**
	 * Restores the shared awards array from data written by getData, then sums the points of
	 * earned awards into the score.
	 */
	public Awards(byte [] data){
		egoKod = "Awards";
		tab = 0;
		DataBuffer db = new DataBuffer(data);
		
		int length = AWARDS.length;
		awards = new int [length][2];//получена, прогресс
		globalScore = 0;
		
		for (int i=0;i<length;i++){
			awards[i][0] = db.read();
			awards[i][1] = db.readInt();
			
		}
		
		//пересчет количества очков за награды
		for (int i=0;i<length;i++){
			if (awards[i][0] == 1)
			{
				globalScore += AWARDS[i][1];
			}
		}
	}

	/**
	 * When constant 73 is 0, adds 5 points to four awards in the shared static table, so every
	 * later score sum reads the raised values, and then recomputes the total.
	 */
	public void init() {
		int length = awards.length;
		
		if (dConst.var(73) == 0)
		{
			AWARDS[AWARD_12][1] += 5;
			AWARDS[AWARD_13][1] += 5;
			AWARDS[AWARD_14][1] += 5;
			AWARDS[AWARD_17][1] += 5;
		}
		
		//пересчет количества очков за награды
		globalScore = 0;
		for (int i=0;i<length;i++){
			if (awards[i][0] == 1)
			{
				globalScore += AWARDS[i][1];
			}
		}
		
		start();
	}
	
	/**
	 * Builds the layout once from the loaded animation rectangles, while touch is still null.
	 * Every call then resets the tab and scroll state and lists all awards.
	 */
	public void validate() {
		Loader.init("/c.l", 1);
		
		updateBackground = true;
		
		if (touch == null){
			touch = Loader.getAnimationRect(0, Game.stageTouch);
			// Moves rectangle 0 to the bottom-right corner, keeping its width and height;
			// rectangle 5 is moved to the bottom edge the same way.
			touch[0][0] = Width-(touch[0][2]-touch[0][0]);
			touch[0][2] = Width;
			touch[0][1] = Height-(touch[0][3]-touch[0][1]);
			touch[0][3] = Height;
			
			touch[5][1] = Height-(touch[5][3]-touch[5][1]);
			touch[5][3] = Height;
			GameUtil.correctRects(touch, 1, 0, Game.correctStageY);
			touch[5][1] -= Game.correctStageY;
			touch[5][3] -= Game.correctStageY;
			
			int [][] frames = Loader.getAnimationRect(3, 0);
			// Subtraction binds tighter than the shift, so this centres the table: (Width - table
			// width) / 2.
			tableX = Width-frames[0][2]>>1;
			//--------------------------------------------------------------------
			rows = dConst.var(3);
			frames = Loader.getAnimationRect(3, 1);
			rowX = tableX+frames[0][0];
			rowY = touch[2][3]+frames[0][1];
			rowW = frames[0][2]-frames[0][0];
			rowH = frames[0][3]-frames[0][1];

			textX = tableX+frames[1][0];
			textY = frames[1][1]-frames[0][1];
			infoX = textX;
			infoY = frames[2][1]-frames[0][1];

			progX = tableX+frames[3][0];
			progY = frames[3][1]-frames[0][1];
			progW = frames[3][2]-frames[3][0];

			progTextX = progX+(progW>>1);
			progTextY = progY+(frames[3][3]-frames[3][1]>>1);

			scoreX = rowX+frames[4][0]+(frames[4][2]-frames[4][0]>>1);
			scoreY = infoY;
			
			// With several rows, the description width ends a space and half a two-digit width
			// before the score column. A single row instead centres the text and widens the
			// description.
			if(rows>1){
				infoW = scoreX-(Game.imgFnt[0].stringWidth("00")/2)-Game.imgFnt[0].stringWidth(" ")-rowX-frames[1][0];
			}
			else {
				textX = Width>>1;
				infoX = Width>>1;
				infoW = frames[0][2]+frames[0][0]-(frames[2][0]<<1);
				scoreY = frames[4][1]-frames[0][1]+(frames[4][3]-frames[4][1]>>1);
			}
			
			scoreX += dConst.var(82);
			scoreY += dConst.var(83);
			//--------------------------------------------------------------------
			scrollBox = new int [4];
			scrollBox[0] = rowX;
			scrollBox[1] = rowY;
			scrollBox[2] = scrollBox[0]+rowW;
			scrollBox[3] = scrollBox[1]+(rowH*rows);
			
			frames = Loader.getAnimationRect(3, 2);
			scrollerX = tableX+frames[0][0];
			scrollerSize = frames[0][3]-frames[0][1];
			// Distance the scroller thumb can travel: the list height minus the thumb height.
			scrollHeight = scrollBox[3]-scrollBox[1]-scrollerSize;
			
			globalScoreX = dConst.var(97);
			globalScoreY = Height-(Game.imgFnt[0].getHeight()>>1);
		}
		
		tab = 0;
		fScroll = false;
		isScroll = false;
		scrollY = 0;
		speed = 0;
		
		sortAwards(0);
		
		Loader.setFrameStyle(6);
	}

	/**
	 * Builds the sort list for tab 0 (all), 1 (earned) or 2 (not earned), skipping index 10 when
	 * constant 73 is 0, and resets scrollY to 0. Tabs 1 and 2 count first and then fill an array
	 * of exactly that size.
	 */
	private void sortAwards(int tab) {
		sort = null;
		scrollY = 0;
		int length = AWARDS.length;
		
		if (tab == 0)
		{
			// Index 10 is dropped below, so the array is one shorter; for example 29 gives 28.
			if (dConst.var(73) == 0) length--;
			sort = new int[length];
			
			int iSort = 0;
			for (int aw=0;aw<AWARDS.length;aw++)
			{
				if (aw == 10 && dConst.var(73) == 0) continue;
				sort[iSort++] = aw;
			}
		}
		else if (tab == 1)
		{
			int[][] awards = Awards.awards;
			
			int iSort = 0;
			for (int aw=0;aw<length;aw++)
			{
				if (awards[aw][0] != 1) continue;
				if (dConst.var(73) == 0 && aw == 10) continue;
				iSort++;
			}
			
			if (iSort > 0)
			{
				sort = new int[iSort];
				
				iSort = 0;
				for (int aw=0;aw<length;aw++)
				{
					if (awards[aw][0] != 1) continue;
					if (dConst.var(73) == 0 && aw == 10) continue;
					sort[iSort++] = aw;
				}
			}
		}
		else
		{
			int[][] awards = Awards.awards;
			
			int iSort = 0;
			for (int aw=0;aw<length;aw++)
			{
				if (awards[aw][0] != 0) continue;
				if (dConst.var(73) == 0 && aw == 10) continue;
				iSort++;
			}
			
			if (iSort > 0)
			{
				sort = new int[iSort];
				
				iSort = 0;
				for (int aw=0;aw<length;aw++)
				{
					if (awards[aw][0] != 0) continue;
					if (dConst.var(73) == 0 && aw == 10) continue;
					sort[iSort++] = aw;
				}
			}
		}
		
		// Scrolling is allowed only past the rows that fit: 28 entries with 4 rows give scrollMax
		// = 24 * rowH, and fewer entries than rows give 0.
		int max = sort != null ? sort.length-rows : 0;
		if (max < 0) max = 0;
		scrollMax = rowH*max;
	}
	
	/**
	 * Draws the tab strip when updateBackground is set, then the visible rows, the scroller, the
	 * page counter, the total score and the menu button.
	 */
	public void paintUI() {
		ImageFont [] imgFnt = Game.imgFnt;
		
		// needSort is set by toGlobalScore when the score changes, so the earned and not-earned
		// tabs are rebuilt here before drawing.
		if (needSort) {
			needSort = false;
			sortAwards(tab);
		}
		
		if (updateBackground){
			Graphics g = Game.getGraphics();
			
			if (dConst.var(108) == 1)
			{
				Loader.drawImage(Game.backImg, 0, 0, 0);
			}
			
			Loader.drawAnimation(4, Game.stageTouch, 0, 0);
			Loader.drawAnimation(1, tab, touch[1][0], touch[1][1]);
			
			// With constant 41 at 0, all three tab labels T121 to T123 are drawn over rectangles 1
			// to 3. Otherwise only the current tab's label is drawn, and the two arrow frames
			// below sway with the frame counter.
			if (dConst.var(41) == 0)
			{
				for (int i=0;i<3;i++){
					imgFnt[1].drawString(StringManager.getProperty("T"+(121+i)), touch[i+1][0]+(touch[i+1][2]-touch[i+1][0]>>1), touch[4][1], 1);
				}
			}
			else
			{
				imgFnt[1].drawString(StringManager.getProperty("T"+(121+tab)), touch[1][0]+(touch[1][2]-touch[1][0]>>1), touch[4][1], 1);
			}
			
			Loader.drawAnimation(1, 38, tableX, touch[2][3]);
			
			Game.setGraphics(g);
		}

		if (dConst.var(41) == 1)
		{
			// Sine table value times constant 43, divided by 1024; the arrows move in opposite
			// directions.
			int offs = dConst.var(43)*dConst.sin[frame%dConst.sin.length]/1024;
			Loader.drawAnimation(1, 39, touch[6][0]-offs, touch[6][1]);
			Loader.drawAnimation(1, 40, touch[7][0]+offs, touch[7][1]);
		}
		
		// First visible row and the pixel offset into it. With rowH 60 and scrollY 130 this gives
		// row 2, offset 10, and drawing starts 10 px above rowY.
		int iRow = scrollY/rowH;
		int oRow = scrollY%rowH;
		int drawY = rowY-oRow;
		
		int[][] awards = Awards.awards;
		int draw = rows;
		int al = 0, sa = 1;
		int[] sort;
		if (rows == 1)
		{
			al = 1;
			sa = 3;
		}
		
		// A partly scrolled first row leaves part of one more row visible, so one extra row is
		// drawn.
		if (oRow != 0) draw++;
		
		int lengthSort = (sort = this.sort) != null ? sort.length : 0;
		int jRow;
		
		Loader.canvasClip(scrollBox[0], scrollBox[1], scrollBox[2]-scrollBox[0], scrollBox[3]-scrollBox[1]);
		for (int i=0;i<draw;i++)
		{
			jRow = iRow+i;
			if (jRow >= lengthSort) break;
			if (jRow > 28) break;
			
			int award = this.sort[jRow];
			
			int gotAwardBg = awards[award][0] == 1 ? 1 : 0;
			
			Loader.drawAnimation(1, 3+gotAwardBg, tableX, drawY);
			
			//----------------------------------------------------------------------------
			
			if (gotAwardBg == 1)
			{
				Loader.drawAnimation(1, 8+award, tableX, drawY);//картинка
			}
			
			// Title and description keys are two per award: award 3 uses T131 and T132.
			imgFnt[dConst.var(88)].drawString(StringManager.getProperty("T"+(125+(award<<1))), textX, textY+drawY,al);
			
			Loader.drawBlockText(StringManager.getProperty("T"+(126+(award<<1))), 5, infoX, drawY+infoY, al, infoW, 0);
			
			imgFnt[0].drawString(Integer.toString(AWARDS[award][1]), scoreX, scoreY+drawY, sa);
			
			//----------------------------------------------------------------------------

			if ((AWARDS[award][0]) > 0)
			{
				Loader.drawAnimation(1, 6, tableX, drawY);//фон прогресс-бара
				
				int s = awards[award][1];
				// AWARD_24 counts up to 18000 in checkAward and is shown divided by 3600, so 18000
				// reads as 5, its target.
				if (award == AWARD_24) s = s/3600;
				
				// Bar width in pixels; the product is taken as long because a target of 1000000
				// times the bar width overflows an int. With progW 200 and progress 500000 of
				// 1000000, the width is 100.
				int progress =  (int)((long)progW*(s)/(AWARDS[award][0]));
				
				Loader.canvasClip(progX, scrollBox[1], progress, scrollBox[3]-scrollBox[1]);
				Loader.drawAnimation(1, 7, progX, progY+drawY);//шкала прогресс-бара
				Loader.canvasRestore();
				
				// Index 21 (AWARD_22), or constant 28 set to 1, shows only the count; otherwise
				// the text is count/target.
				String str = award != 21 && dConst.var(28) != 1 ? Integer.toString(s)+"/"+Integer.toString((AWARDS[award][0])) : Integer.toString(s);
				imgFnt[3].drawString(str, progTextX, progTextY+drawY+dConst.var(15), 3);
			}
			drawY += rowH;
		}
		// Fills the remaining slots with the placeholder frame when the tab lists fewer awards
		// than fit.
		if (lengthSort < rows)
		{
			for (int i=0,l=rows-lengthSort;i<l;i++)
			{
				Loader.drawAnimation(1, 5, tableX, drawY);//заглушка
				drawY += rowH;
			}
		}
		Loader.canvasRestore();
		//-------------------------------------------------------------------------------------

		if (scrollMax > 0)
		{
			// Thumb position is proportional: with scrollHeight 200 and scrollY at half of
			// scrollMax, it sits 100 px below the list top.
			Loader.drawAnimation(1, 37, scrollerX, scrollBox[1]+(scrollHeight*scrollY/scrollMax));
		}
		
		if (rows == 1 && this.sort != null)
		{
			imgFnt[1].drawString(Integer.toString(iRow+1)+" / "+Integer.toString(this.sort.length), Width>>1, touch[8][1], 1);
		}
		
		String str = StringManager.getProperty("T"+(dConst.var(102)));
		imgFnt[dConst.var(18)].drawString(str, globalScoreX,globalScoreY, 2);
		imgFnt[dConst.var(19)].drawString(Integer.toString(globalScore),
				globalScoreX+imgFnt[dConst.var(18)].stringWidth((StringManager.getProperty("T"+(dConst.var(102)))+" ")),
				globalScoreY, 2);

		Loader.drawAnimation(2, selected == 0 ? 1 : 0, touch[0][0], touch[0][1]);//кнопка в меню
	}
	
	/**
	 * Runs one tick of the sync flow while it is active, and otherwise either the drag scroll or
	 * the snap to a row boundary.
	 */
	public void process() {
		// Sync ticks return early below, so scrolling and the frame counter stand still while a
		// sync runs.
		if (synchronizeStep >= 0){
			Window.animate = false;
			if (synchronizeStep == 0){
				if (!GameView.netWND(WND_SYNC)){
					showWindow(WND_SYNC);
				}
				synchronizeStep++;
			}
			else if (synchronizeStep >= 2){
				synchronizeStep = -1;
				Window.animate = dConst.var(78) == 1;

				// Targets 1 and 3 fetch awards and show the result window. Target 2 registers and,
				// on error code 0, restarts the steps with target 3, so the fetch follows on later
				// ticks.
				if (kudaPosleGdite == 1){
					Game.neNadoVMenu = true;
					nError = YourCraft.getAwards();
					nError = Game.proEr14(nError);
					GameView.closeModal();
					showWindow(WND_ERR_YCR);
					Game.neNadoVMenu = false;
				}
				else if (kudaPosleGdite == 2){
					Game.neNadoVMenu = true;
					nError = YourCraft.registr();
					nError = Game.proEr14(nError);
					// Code 9191 only closes the waiting window, without showing a result.
					if (nError != 9191){
						if (nError == 0){
							synchronizeStep = 0;
							kudaPosleGdite = 3;
						}
						else{
							GameView.closeModal();
							showWindow(WND_ERR_YCR);
							Game.neNadoVMenu = false;
						}
					}
					else{
						GameView.closeModal();
						Game.neNadoVMenu = false;
					}
				} else if (kudaPosleGdite == 3){
					Game.neNadoVMenu = true;
					nError = YourCraft.getAwards();
					nError = Game.proEr14(nError);
					GameView.closeModal();
					showWindow(WND_ERR_YCR);
					Game.neNadoVMenu = false;
				}
			}
			else synchronizeStep++;
			return;
		}
		
		if (fScroll)
		{
			// Finger moving up makes dy positive and scrolls the list down. The last non-zero dy
			// is kept in oldDy, which sets the snap direction after release.
			int dy = oldY-sY;
			if (dy != 0) oldDy = dy;
			// Scrolling starts only after more than 10 px of movement, and oldY is reset then, so
			// those first pixels are not applied.
			if (!isScroll && GameUtil.abs(dy) > 10)
			{
				isScroll = true;
				oldY = sY;
			}
			if (isScroll)
			{
				scrollY += dy;
				if (scrollY < 0)
				{
					scrollY = 0;
				}
				else
				if (scrollY >= scrollMax)
				{
					scrollY = scrollMax;
				}
				oldY = sY;
			}
		}
		else
		{
			// Snap after release: the step starts at the last drag delta and doubles each tick
			// until it would cross a row edge, then scrollY jumps to that edge. With rowH 60,
			// offset 10 and oldDy -4, the offset goes to 6, then 6 - 8 ≤ 0 snaps it to 0.
			int oRow = scrollY%rowH;
			
			if (oRow == 0)
			{
				speed = 0;
			}
			else
			{
				// When oldDy is 0, speed stays 0 and a partly scrolled row is left where it is.
				if (speed == 0) speed = oldDy;
				if (speed != 0)
				{
					if (oRow+speed <= 0)
					{
						scrollY = scrollY-oRow;
						speed = 0;
					}
					else
					if (oRow+speed >= rowH)
					{
						scrollY = scrollY+(rowH-oRow);
						speed = 0;
					}
					else
					{
						scrollY += speed;
					}

					if (scrollY < 0)
					{
						scrollY = 0;
					}
					else
					if (scrollY >= scrollMax)
					{
						scrollY = scrollMax;
					}
					
					if (speed != 0) speed *= 2;
				}
			}
		}
		// Drives the arrow sway in paintUI.
		frame++;
	}
	
	/**
	 * Bounds are inclusive on all four sides.
	 */
	private boolean inScrollBox(int x, int y)
	{
		return x >= scrollBox[0] & y >= scrollBox[1] & x <= scrollBox[2] & y <= scrollBox[3];
	}
	
	public void keyRepeated(int key) {
		_keyPressed(key);
	}
	
	/**
	 * Converted key 6 returns to the menu and keys 1 and 0 switch to the previous or next tab.
	 */
	public void keyPressed(int key) {
		int k = Gamelet.gameView.convertKey(key);
		if (k == 6)
		{
			Game.vibrate();
			
			GameView.setCurrent(Game.menu);
		}
		
		else if (k == 1)
		{
			Game.vibrate();
			prevTab();
		}
		else if (k == 0)
		{
			Game.vibrate();
			nextTab();
		}
		
		else if (k == 2)
		{
			// Up and down keys move rowH/16 pixels, 4 px for rowH 64, and set oldDy so the snap
			// after the move keeps that direction.
			oldDy = -4;
			scrollY -= rowH>>4;
			if (scrollY < 0) scrollY = 0;
		}
		else if (k == 3)
		{
			oldDy = 4;
			scrollY += rowH>>4;
			if (scrollY >= scrollMax) scrollY = scrollMax;
		}
	}
	
	/**
	 * Tabs are clamped to 0 to 2. Re-sorting also resets scrollY, and the strip is redrawn on the
	 * next paint.
	 */
	private void prevTab()
	{
		if (tab > 0) tab--;
		sortAwards(tab);
		updateBackground = true;
	}
	
	private void nextTab()
	{
		if (tab < 2) tab++;
		sortAwards(tab);
		updateBackground = true;
	}
	
	/**
	 * Records the touched rectangle as selected for pointerReleased, switches tabs at once, and
	 * otherwise begins drag tracking inside the list.
	 */
	public void pointerPressed(int x, int y) {
		selected = Loader.downTouch(touch, x, y);
		// Rectangle 5 is ignored when pressed.
		if (selected == 5) selected = -1;
		
		if (dConst.var(41) == 0)
		{
			// Rectangle 4 counts as rectangle 1, and rectangles 1 to 3 select tabs 0 to 2.
			if (selected == 4) selected = 1;
			
			if (selected > 0 && selected < 4)
			{
				updateBackground = true;
				tab = selected-1;
				sortAwards(tab);
			}
		}
		else if (selected == 6 && dConst.var(41) == 1)
		{
			prevTab();
		}
		else if (selected == 7 && dConst.var(41) == 1)
		{
			nextTab();
		}
		
		if (selected >= 0)
		{
			Game.vibrate();
			Game.playSound(0);
		}
		
		// Any new touch stops a running snap.
		speed = 0;
		
		if (selected < 0)
		{
			// A drag starts only when the press is inside the list box; sY and oldY both start at
			// the press position, so the first process tick sees no movement.
			fScroll = inScrollBox(x, y);
			sY = y;
			oldY = y;
			
			if (!fScroll) Game.playSound(0);
		}
	}
	
	public void pointerDragged(int x, int y) {
		if (fScroll)
		{
			// Leaving the list box ends the drag, and process then snaps even while the finger is
			// still down.
			fScroll = inScrollBox(x, y);
			sY = y;
		}
	}
	
	/**
	 * Ends a drag and acts only when the release lands on the same rectangle as the press;
	 * rectangle 0 returns to the menu.
	 */
	public void pointerReleased(int x, int y) {
		if (fScroll)
		{
			sY = y;
			fScroll = false;
			isScroll = false;
		}
		
		released = Loader.downTouch(touch, x, y);
		if (released < 0)
		{
			sY = y;
			oldY = y;
			
			if (!fScroll) Game.playSound(0);
		}
		
		if (released == 5) released = -1;
		if (released != selected) released = -1;
		if (released == 0)
		{
			GameView.setCurrent(Game.menu);
		}
		else if (released == 5)
		{
			showWindow(WND_XOTITE_SINX);
		}

		selected = -1;
	}
	
	/**
	 * Applies one gameplay event to an award's flag or progress; param holds the event values that
	 * case reads. Awards not yet earned that reach their goal are marked earned, and the total is
	 * then recomputed.
	 */
	public static void checkAward(int award, int[] param) {
		// No award is updated while Game.pokazPuzz is set.
		if (Game.pokazPuzz) return;
		
		int s;
		long t = Game.currentTimeMillis;
		int oldGlobalScore = globalScore;

		switch (award)
		{
			case AWARD_1:
				if (awards[award][0] == 0 && param[0] >= 10)
					awards[award][0] = 1;
			break;

			case AWARD_2:
				if (awards[award][0] == 0 && param[0] >= 10)
					awards[award][0] = 1;
			break;

			case AWARD_3: if (awards[award][0] == 0)
			{
				// Sums events within 5000 ms of the first: 4 at t=0 and 7 at t=3000 give 11 and
				// earn it. If the second event comes at t=6000, the window restarts at 7.
				if (crystals == 0 || t-crystalsTime > 5000)
				{
					crystals = param[0];
					crystalsTime = t;
				}
				else
				{
					crystals += param[0];
					if (crystals >= 10) awards[award][0] = 1;
				}
			}
			break;

			case AWARD_4: if (awards[award][0] == 0)
			{
				if (destroy == 0 || t-destroyTime > 5000)
				{
					destroy = param[0];
					destroyTime = t;
				}
				else
				{
					destroy += param[0];
					if (destroy >= 25) awards[award][0] = 1;
				}
			}
			break;

			case AWARD_5:
				if (awards[award][0] == 0 && param[0] >= 40)
					awards[award][0] = 1;
			break;

			case AWARD_6:
				if (awards[award][0] == 0)
				{
					// A zero value resets this streak; otherwise each call adds one, and the award
					// is earned at 5. AWARD_10, AWARD_17 and AWARD_26 work the same way with 15,
					// 50 and 15.
					if (param[0] == 0)
					{
						awards[award][1] = 0;
					}
					else
					if (awards[award][1] < 5 && ++awards[award][1] >= 5)
						awards[award][0] = 1;
				}
			break;

			case AWARD_7:
				if (awards[award][0] == 0 && param[0] >= 7)
					awards[award][0] = 1;
			break;

			case AWARD_8:
				if (awards[award][0] == 0 && param[0] >= 5)
					awards[award][0] = 1;
			break;

			case AWARD_9:
				if (awards[award][0] == 0 && param[0] >= 7)
					awards[award][0] = 1;
			break;

			case AWARD_10: if (awards[award][0] == 0)
			{
				if (param[0] == 0)
				{
					awards[award][1] = 0;
				}
				else
				if (awards[award][1] < 15 && ++awards[award][1] == 15)
					awards[award][0] = 1;
			}
			break;

			case AWARD_11:
				if (awards[award][0] == 0 && param[0] <= 60)
					awards[award][0] = 1;
			break;

			case AWARD_12: if (awards[award][0] == 0)
			{
				if (awards[award][1] < 30 && ++awards[award][1] == 30)
					awards[award][0] = 1;
			}
			break;

			// Progress is how many of the first three values are at least 1, stored again on each
			// call until it reaches 3. AWARD_15 and AWARD_16 do the same over 6 and 7 values.
			case AWARD_13: if (awards[award][1] < 3)
			{
				s = 0;
				for (int i=0;i<3;i++) if (param[i] >= 1) s++;
				awards[award][1] = s;
				if (s == 3) awards[award][0] = 1;
			}
			break;

			case AWARD_14: if (awards[award][0] == 0)
			{
				if (awards[award][1] < 20 && ++awards[award][1] == 20)
					awards[award][0] = 1;
			}
			break;

			case AWARD_15: if (awards[award][1] < 6)
			{
				s = 0;
				for (int i=0;i<6;i++) if (param[i] >= 1) s++;
				awards[award][1] = s;
				if (s == 6) awards[award][0] = 1;
			}
			break;

			case AWARD_16: if (awards[award][1] < 7)
			{
				s = 0;
				for (int i=0;i<7;i++) if (param[i] >= 1) s++;
				awards[award][1] = s;
				if (s == 7) awards[award][0] = 1;
			}
			break;
			
			case AWARD_17:
				if (awards[award][0] == 0)
				{
					if (param[0] == 0)
					{
						awards[award][1] = 0;
					}
					else
					if (awards[award][1] < 50 && ++awards[award][1] >= 50)
						awards[award][0] = 1;
				}
			break;

			case AWARD_18: if (awards[award][0] == 0)
			{
				if (awards[award][1] < 60 && ++awards[award][1] >= 60)
				{
					awards[award][0] = 1;
				}
			}
			break;

			// Adds the value and caps progress at the target once reached; AWARD_22 does the same
			// with 1000000.
			case AWARD_19:
				if (awards[award][1] < 10000)
				{
					awards[award][1] += param[0];
					if (awards[award][1] >= 10000)
					{
						awards[award][0] = 1;
						awards[award][1] = 10000;
					}
				}
				
				break;

			case AWARD_20: if (awards[award][1] < 2500)
			{
				if (++awards[award][1] >= 2500)
				{
					awards[award][0] = 1;
					awards[award][1] = 2500;
				}
			}
			break;

			case AWARD_21: if (awards[award][0] == 0)
			{
				if (awards[award][1] < 40 && ++awards[award][1] == 40)
					awards[award][0] = 1;
			}
			break;

			case AWARD_22: if (awards[award][0] == 0)
			{
				awards[award][1] += param[0];
				if (awards[award][1] >= 1000000)
				{
					awards[award][0] = 1;
					awards[award][1] = 1000000;
				}
			}
			break;

			case AWARD_23: if (awards[award][0] == 0)
			{
				// Progress takes the latest value, not the highest one seen.
				awards[award][1] = param[0];
				if(awards[award][1] >= 40)
					awards[award][0] = 1;
			}
			break;

			case AWARD_24: if (awards[award][0] == 0)
			{
				if (awards[award][1] < 18000 && ++awards[award][1] == 18000)
					awards[award][0] = 1;
			}
			break;
				
			case AWARD_25: if (awards[award][0] == 0)
			{
				// Earned only when every value is at least 3; otherwise the method returns at
				// once, before any rescoring.
				for (int i=0;i<param.length;i++) if (param[i] < 3) return;
				awards[award][0] = 1;
			}
			break;
			
			case AWARD_26: if (awards[award][0] == 0)
			{
				if (param[0] == 0)
				{
					awards[award][1] = 0;
				}
				else
				if (awards[award][1] < 15 && ++awards[award][1] == 15)
					awards[award][0] = 1;
			}
			break;
			
			case AWARD_27: if (awards[award][0] == 0)
			{
				awards[award][0] = 1;
			}
			break;
			
			case AWARD_28: if (awards[award][0] == 0)
			{
				awards[award][0] = 1;
			}
			break;
			
			case AWARD_29: if (awards[award][0] == 0)
			{
				if (awards[award][1] < 120 && ++awards[award][1] == 120)
					awards[award][0] = 1;
			}
			break;
		}
		
		// Any score change also sets awardNadoSlat on a registered player.
		toGlobalScore();
		
		if (oldGlobalScore != globalScore && Game.player.isReg)
		{
			Game.player.awardNadoSlat = true;
		}
	}
	
	//--------------------------------------------------------------------------------------------------------
	private void showWindow(int slWindow){
		// Both modal questions offer buttons 14 and 15; the sync window uses GameView.show with no
		// buttons.
		if (slWindow == WND_XOTITE_SINX){
           GameView.showModal(new Window(this, Width>>1, Height/3, StringManager.getProperty("T502"), StringManager.getProperty("T512"), 
        		   new int[]{14, 15}, WND_XOTITE_SINX));
		}
		else if (slWindow == WND_VIP_REG){
			GameView.showModal(new Window(this, Width>>1, Height/3, StringManager.getProperty("T502"), StringManager.getProperty("T514"), 
					new int[]{14, 15}, WND_VIP_REG));//зарегистрироваться?
		}
		else if (slWindow == WND_SYNC){
			GameView.show(new Window(this, dConst.var(101), Height>>2, StringManager.getProperty("T502"), StringManager.getProperty("T314"), 0, WND_SYNC), 1);
		}
	}
	
	/**
	 * Result 0 on the first question starts a fetch for a registered player, or asks to register
	 * otherwise.
	 */
	public void modalResult(Window window, int result) {
		GameView.closeModal();
		updateBackground = true;

		if (window.ID == WND_XOTITE_SINX){
			if (result == 0) {
				if (Game.player.isReg){
					synchronizeStep = 0;
					kudaPosleGdite = 1;
				}else{
					showWindow(WND_VIP_REG);
				}
			}
		}
		else if(window.ID == WND_VIP_REG && result == 0){
			// Target 2 registers first and then fetches.
			synchronizeStep = 0;
			kudaPosleGdite = 2;
		}
	}
	//--------------------------------------------------------------------------------------------------------
	
	public static void toGlobalScore() {
		// Sums the points of earned awards from the shared table and always requests a strip
		// redraw; a changed total also requests a re-sort.
		int oldGlobalScore = globalScore;
		
		globalScore = 0;
		int length = AWARDS.length;
		for (int i=0;i<length;i++)
		{
			if (awards[i][0] == 1)
			{
				globalScore += AWARDS[i][1];
			}
		}
		
		updateBackground = true;
		if (oldGlobalScore != globalScore) needSort = true;
	}
	
	/**
	 * Returns the visible slot under y, counted from the list top without scrollY: top 100, rowH
	 * 60 and y 230 give 2.
	 */
	private int inRow(int x, int y)
	{
		y -= scrollBox[1];
		return y/rowH;
	}
}
