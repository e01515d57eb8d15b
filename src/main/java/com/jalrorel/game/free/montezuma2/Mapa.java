/*
 * Runs the level-selection map for the match-three modes. It lays out three tabs of 40 level
 * buttons in 5 rows of 8, plus one bonus button per row on the first adventure tab, and turns key
 * or touch input into a pending index that process() starts as a Match3 or BonusLevel screen. When
 * validate() runs after such a screen, its endGame status is folded into levelTime,
 * bonusLevelTime, scores, awards and the unlock frontier in level, and the game is saved. Touch
 * input hits the rectangles in touch and mask, built in loadData, while keys walk cursorPoints,
 * whose slots 0-2 are tabs, 3-42 levels and 43-47 bonus buttons. An unfinished session is kept
 * through getData and the byte[] constructor and offered back in a continue window. process() also
 * runs a step machine for score sending, registration and sync, plus deferred shop, gift and
 * rate-us windows.
 */
package com.jalrorel.game.free.montezuma2;

import com.devtodev.analytics.external.analytics.DTDCustomEventParameters;

public class Mapa extends GameScreen
{
	// идентификаторы дополнительных кнопок
	private static final int BUT1 = 20001;
	private static final int BUT3 = 20003;

	// идентификаторы окон
	public static final int WND_NEWMODE_EL = 14;
	private static final int WND_HINT = 6;
	public static final int WND_CONTINUE = 2;
	public static final int WND_DEPENDENCE = 5;
	private static final int WND_XOTITE_SINX = 10;
	private static final int WND_VIP_REG = 8;
	private static final int WND_SEND_RESULT = 7;
	private static final int WND_ERR_YCR = 9;
	private static final int WND_SYNC = 11;
	private static final int WND_PUSH_GIFT = 15;
	private static final int WND_RATE_US = 16; 
	private static final int WND_KU_MON = 17;
	private static final int WND_NET_ROLIKA = 18;
	private static final int WND_NET_INTER = 19;
	public static final int WND_YOO_EMA = 20;

	// коды клавиш после convertKey
	private static final int KEY_RIGHT = 0;
	private static final int KEY_LEFT = 1;
	private static final int KEY_DOWN = 2;
	private static final int KEY_UP = 3;
	private static final int KEY_FIRE = 4;
	private static final int KEY_STAR = 6;
	private static final int KEY_BACK = 8;

	// сколько в строке кнопок
	private static final int COLS = 8;
	// три табы
	private static final int TABS = 3;
	// пять строк
	private static final int ROWS = 5;

	/**
	 * Level last started by newGame or last finished; validate reads it back from match3.level.
	 */
	public int currentLevel;
	
	/**
	 * Unlock frontier: levels with index up to this value may be started. Adventure indexes 0-119
	 * span the tabs, tab t covering t*40 to t*40+39.
	 */
	public int level;
	/**
	 * Moves past 0 only through init, validate and selectTab, and those set 1 or 2 only in
	 * adventure or when the frontier allows it.
	 */
	private int tab;
	// 0 - приключения
	// 1 - выживание (endless)
	// 2 - пазлы (puzzle)
	private int mode;
	/**
	 * Row strip rectangle from loader animation 1; [0][2] is its width and [0][3] its height,
	 * giving rowX and rowH.
	 */
	private int[][] row;
	/**
	 * 45 screen rectangles: slots 0-39 are the level buttons of the shown tab in row order, 40-44
	 * the bonus buttons of rows 0-4; 40-44 stay all zero when no bonus column is laid out.
	 */
	private int[][] mask;
	private int rowH;

	/**
	 * Left edge that centres the rows: (Width - row width) / 2.
	 */
	private int rowX;

	/**
	 * Keyboard targets as {x, y} button centres, indexed by cursorPos; entries for buttons that
	 * cannot be chosen stay null.
	 */
	private int[][] cursorPoints;
	/**
	 * Slot in cursorPoints; FIRE turns it into toGame = cursorPos - 3.
	 */
	private int cursorPos;
	/**
	 * Set by showWindow so paintUI draws no cursor under a window; modalResult clears it.
	 */
	private boolean hideCursor;
	// дополнительная кнопка
	private static int[] nBut1Rect = {10, 10, 222, 76};
	// кнопка денег
	private static int[] nBut3Rect = {1050, 10, 1250, 80};	
	public static final int WND_NEWMODE = 0;
	/**
	 * Last code from the network calls, kept so modalResult can offer sync on 202 after the error
	 * window closes.
	 */
	private static int nError;
	
	// кадр анимации кнопки денег
	private static int frameDeneg = -1; 
	/**
	 * Requirement of the requested level from Levels.levels columns 12 and 13; shown by
	 * DependenceWnd when the town does not meet it.
	 */
	private int buildingID;
	
	private int buildingLevel;

	/**
	 * Live session screens, set by newGame or continueGame and dropped once validate has used
	 * their result.
	 */
	private BonusLevel bonusLevel;
	public Match3 match3;
	/**
	 * Serialized unfinished sessions from the byte[] constructor; continueGame turns them back
	 * into live screens.
	 */
	private byte[] bonusLevelData;
	private byte[] match3Data;
	/**
	 * Set when the match came back with endGame 4: validate re-enters it at once, paintUI draws
	 * nothing, and process spends one tick clearing it.
	 */
	private boolean forceContinue;
	/**
	 * Static shop request; process opens androidMarketShop(5) on the first tick with no window or
	 * message showing, then clears it.
	 */
	public static boolean nadoPokupat;

	/**
	 * Bumped on every process call; the coin animation starts when it is a multiple of 50.
	 */
	private int isFlash = 0;
	
	/**
	 * -1 idle; 0 shows the sync window, 1 waits one tick, 2 runs the action chosen by
	 * kudaPosleGdite.
	 */
	private int synchronizeStep = -1;
	/**
	 * Action for step 2: 1, 3 and 5 send scores, 2 registers, 4 synchronises.
	 */
	private int kudaPosleGdite = 0;
	
	// результат прохождения уровней
	public int[] levelTime = new int[120];
	/**
	 * Per bonus row 0-4: -1 not done, 0 done.
	 */
	public int[] bonusLevelTime = new int[5];
	
	/**
	 * Scratch parameter array handed to Awards.checkAward.
	 */
	private int[] awardParam = new int[10];
	// делитель скорости мигания курсора
	private int frameDiv = 1;
	/**
	 * Lesson whose hint window is up, or -1.
	 */
	private int currentLesson = -1;
	
	/**
	 * Counts only ticks outside the sync machine and forceContinue; drives cursor blink and arrow
	 * swing.
	 */
	private int frame;
	
	/**
	 * Pending start request as a mask slot (0-39 level on the shown tab, 40-44 bonus row), or -1;
	 * input sets it and the next process consumes it.
	 */
	private int toGame;
	/**
	 * All results start at -1 (never finished); in puzzle mode 2 a frontier of 7 opens the whole
	 * first row of 8.
	 */
	public Mapa(int mode)
	{	
		egoKod = "Mapa";
		this.mode = mode;
		if (mode == 2) {
			level = 7;
		}
		toGame = -1;
		tab = 0;
		
		int n = levelTime.length;
		for (int i = 0; i < n; i++) {
			levelTime[i] = -1;
		}
		n = bonusLevelTime.length;
		for (int i = 0; i < n; i++) {
			bonusLevelTime[i] = -1;
		}
	}
	
	/**
	 * Reads fields in the order getData writes them; tab stays 0 until init derives it from level.
	 */
	public Mapa(byte[] data)
	{
		egoKod = "Mapa";
		toGame = -1;
		DataBuffer cur = new DataBuffer(data);
		mode = cur.read();
		level = cur.read();
		levelTime = cur.readIntArray();
		bonusLevelTime = cur.readIntArray();
		match3Data = cur.readArray();
		bonusLevelData = cur.readArray();
	}
	
	/**
	 * Writes mode, level, both result arrays and any session state; a bonus session is written
	 * only in mode 0, and null is passed when there is none so the field order stays fixed. mode
	 * and level go out as single bytes, and 120 fits in a Java byte.
	 */
	public byte[] getData()
	{
		DataBuffer buf = new DataBuffer(8196);
		buf.write((byte) mode);
		buf.write((byte) level);
		buf.write(levelTime);
		buf.write(bonusLevelTime);
		buf.write(match3 != null ? match3.getData() : null);
		buf.write(mode == 0 ? (bonusLevel != null ? bonusLevel.getData() : null) : null);
		return buf.getData();
	}
	
	public void init()
	{		
		// Cheat mode opens everything: all 120 adventure levels or all 40 puzzle levels.
		if (Game.isCheatMode)
		{
			switch (mode) {
			case 0:
				level = 40 * TABS;
				break;
			case 2:
				level = 40;
				break;
			}
		}
		
		tab = 0;
		// Shows the tab holding the frontier, e.g. level 85 gives tab 2 and level 40 gives tab 1.
		if (mode == 0) {
			if (level >= COLS * ROWS * 2) {
				tab = 2;
			} else if (level >= COLS * ROWS) {
				tab = 1;
			}
		}

		if (mode == 2) {
			// Cursor on the first button of the frontier's row: level 13 gives (13 & 0xF8) + 3 =
			// 11.
			cursorPos = (level & 0xF8) + 3;
		}
		start();
	}
	
	/**
	 * Builds cursorPoints for the shown tab: 3 tab slots and 40 level slots always, plus 5 bonus
	 * slots on adventure tab 0 with bonuses on; then places cursorPos on the frontier level.
	 */
	private void updateCursorPoints()
	{
		int n = 3 + COLS * ROWS;
		if (Game.gameMode == 0) {
			if (tab == 0) {
				if (Game.isBonusEnable) {
					n += ROWS;
				}
			}
		}
		this.cursorPoints = new int[n][];
		
		int j = 0;
		if (Game.gameMode == 0) {
			// кнопки табов
			for (int i = 2; i < 5; i++) {
				int val = i - 2;
				// With dConst.var(41) == 1 only slot 0 is filled, the single tab label that left
				// and right switch in keyPressed.
				if (dConst.var(41) == 1) {
					if (val > 0) {
						break;
					}
				}
				int coor[] = null;
				// Tabs 1 and 2 become targets at the same frontiers selectTab requires, 40 and 80.
				if (val == 1) {
					if (level >= COLS * ROWS) {
						coor = new int[] { 
								touch[i][0] + ((touch[i][2] - touch[i][0]) >> 1), 
								touch[i][1] + ((touch[i][3] - touch[i][1]) >> 1)
						};
					}							
				} else if (val == 2) {
					if (level >= COLS * ROWS * 2) {
						coor =  new int[] { 
								touch[i][0] + ((touch[i][2] - touch[i][0]) >> 1), 
								touch[i][1] + ((touch[i][3] - touch[i][1]) >> 1)
						};
					}
				} else {
					coor = new int[] { 
							touch[i][0] + ((touch[i][2] - touch[i][0]) >> 1), 
							touch[i][1] + ((touch[i][3] - touch[i][1]) >> 1)
					};						
				}
				if (coor != null) {
					this.cursorPoints[j] = coor;
				}				
				// j advances even for null entries so tab k always stays at slot k.
				j++;
			}
		}
		
		// кнопки уровней всегда начинаются после трёх кнопок табов
		j = 3;
		// Absolute index of the tab's first level, because enabled compares against the frontier.
		int fromLevel = tab * COLS * ROWS;
		
		for (int i = 0; i < COLS * ROWS; i++) {
			if (enabled(fromLevel + i)) {
				this.cursorPoints[j] = new int[] { 
						mask[i][0] + ((mask[i][2] - mask[i][0]) >> 1), 
						mask[i][1] + ((mask[i][3] - mask[i][1]) >> 1) 
				};
			} 
			j++;
		}
		// кнопки бонусных уровней
		if (Game.gameMode == 0) {
			if (tab == 0) {
				if (Game.isBonusEnable) {
					for (int i = 0; i < ROWS; i++) {
						int coor[] = null;
						// A bonus is reachable once the frontier has passed its row: level 17
						// gives 17 >> 3 = 2, so rows 0 and 1.
						if ((level >> 3) > i) {
							coor = new int[] { 
									mask[40+i][0] + ((mask[40+i][2] - mask[40+i][0]) >> 1), 
									mask[40+i][1] + ((mask[40+i][3] - mask[40+i][1]) >> 1) 
							};
						}
						if (coor != null) {
							this.cursorPoints[j] = coor;
						}
						j++;
					}						
				}
			}								
		}
				
		if (Game.gameMode == 0) {
			if (level >= COLS * ROWS * 2) {
				// Cursor lands on the frontier within its tab: level 53 gives 3 + 53 - 40 = 16.
				cursorPos = 3 + level - COLS * ROWS * 2;
			} else if (level >= COLS * ROWS) {
				cursorPos = 3 + level - COLS * ROWS;
			} else {
				cursorPos = 3 + level;
			}
		}
		// A frontier of 120 gives 43, past the last level slot, so it is clamped to 42.
		if (cursorPos > 3 + COLS * ROWS - 1) {
			cursorPos = 3 + COLS * ROWS - 1;
		}
	}
	
	public void validate()
	{
		int n;
		int m;
		int k;
		int j;
		int val;
		int idb; // индекс кнопки бонуса
		
		// Refreshes balance and offer data each time the map is validated.
		if (Game.fyber != null) {
			Game.fyber.requestTJbalans();
			Game.fyber.requestTJOF();
		}
		// endGame 0-2 marks a finished level, 0 being the best result.
		if (match3 != null && match3.endGame >= 0 && match3.endGame < 3) {
			
			currentLevel = match3.level;
			
			int status = match3.endGame;
			if (Game.gameMode == 0) {
				// A first status-0 finish checks awards 11, 13 and 28; a replay checks 13 and 28
				// only if the old best was 1 or 2.
				if (status == 0) {
					Game.greenMask++;
					
					n = levelTime[currentLevel];
					if (n < 0) {
						Awards.checkAward(11, null);
						Awards.checkAward(13, null);
						Awards.checkAward(28, null);
					} else if (n > 0) {
						Awards.checkAward(13, null);
						Awards.checkAward(28, null);
					}
				} else if (status == 1) {
					Game.yelloMask++;
					
					n = levelTime[currentLevel];
					// Status 1 checks award 11 on a first finish or when it beats an old 2.
					if (n < 0 || n > 1) {
						Awards.checkAward(11, null);
					}
				} else {
					Game.blueMask++;
				}
				
				awardParam[0] = 1;
				Awards.checkAward(9, awardParam);	
			}
			
			n = levelTime[currentLevel];
			// Keeps the lowest status: an old 1 followed by a 2 stays 1.
			if (n < 0 || status < n) {
				levelTime[currentLevel] = status;
			}
			
			if (Game.gameMode == 0) {
				Game.questScore += match3.score;
				Game.records.addRecord(Game.gameMode, Game.questScore);
				Game.town.gold += match3.gold;
				
				// Only finishing the frontier level itself advances it; replays leave it alone.
				// Finishing level 7 at frontier 7 makes it 8 and may offer the endless-mode
				// window.
				if (currentLevel == level) {
					Game.questLevel = ++level;
					Game.town.openBuildings(level);
					if ((level == 8) && (Game.byeEndl == false) && (Game.player.gameMode < 1)) {
						Game.player.gameMode = 1;
						showWindow(WND_NEWMODE_EL);
					} else if ((level == 16) && (Game.byePuzz == false)) {
						Game.player.gameMode = 2;
						showWindow(WND_NEWMODE);
					}
					
					if (level == 40) {
						Awards.checkAward(26, null);
					}
					if (level == 120) {
						Awards.checkAward(27, null);
					}
					
					// The tab follows the new frontier, so finishing level 39 moves the map to tab
					// 1.
					if (level >= COLS * ROWS * 2) {
						tab = 2;
					} else if (level >= COLS * ROWS) {
						tab = 1;
					} else {
						tab = 0;
					}
				}
				m = Game.questScore;
				if (Game.gpgs != null) {
					if (Game.gpgs.isSignedIn()) {
						Game.gpgs.processSave();
					}
				}
			} else if (Game.gameMode == 2) {
				k = 0;
				j = 0;
				// Over the 40 puzzle levels, k counts finished ones and j those with status 0.
				for (int i = 0; i < COLS * ROWS; i++) {
					val = levelTime[i];
					if (val >= 0) {
						k++;
					}
					if (val == 0) {
						j++;
					}
				}
				Game.puzzleLevel = k;
				int screnNum = 7;
				Game.puzzleScore += match3.score;
				Game.records.addRecord(Game.gameMode, Game.puzzleScore);
				k = level;
				if (Game.isCheatMode) {
					level = 40;
				} else {
					// Opens puzzle rows of 8 by finished count: 9 finished gives 7 + 8 = 15, so
					// rows 0 and 1; capped at 40.
					level = screnNum + (Game.puzzleLevel & 0xF8);
				}
				if (level > 40) {
					level = 40;
				}
				// The cursor jumps to the start of a newly opened row only when the frontier grew.
				if (level > k) {
					cursorPos = 3 + (level & 0xF8);
				}
					
				Awards.checkAward(20, null);
				awardParam[0] = j;
				Awards.checkAward(22, awardParam);

				m = Game.puzzleScore;
				if (Game.gpgs != null) {
					if (Game.gpgs.isSignedIn()) {
						Game.gpgs.processSave();
					}
				}
			}
			
			// Dropping the session here keeps the continue window from being offered for a
			// finished level.
			match3 = null;
			match3Data = null;
			Game.saveGame();
		} else if (match3 != null && match3.endGame == 3) {
			match3 = null;
			match3Data = null;
			Game.saveGame();
		} else if (match3 != null && match3.endGame == 4) {
			forceContinue = true;
		} else if (match3 == null && bonusLevel != null && bonusLevel.endGame >= 0) {
			// Maps the bonus screen's id back to its row, the inverse of newGame's table: row 1
			// starts id 2, and id 2 maps back to 1.
			switch (bonusLevel.level) {
			case 0: idb = 4; break;
			case 1: idb = 3; break;
			case 2: idb = 1; break;
			case 3: idb = 2; break;								
			case 4: idb = 0; break;								
			default: idb = bonusLevel.level; break;
			}
			// The first finish of row 4's bonus switches the map to tab 1.
			if (idb == 4) {
				if (bonusLevelTime[idb] < 0) {
					tab = 1;
				}
			}
			bonusLevelTime[idb] = 0;
			awardParam[0] = bonusLevel.gameTime;
			Awards.checkAward(10, awardParam);
			bonusLevel = null;
			bonusLevelData = null;
			Game.saveGame();
		}
		
		// Skips layout because the match screen is made current again at once.
		if (forceContinue) {
			continueGame();
			return;
		}
		
		// loadData must run first, since updateCursorPoints reads mask and touch.
		loadData();
		updateCursorPoints();
		
		// A leftover session, live or restored from bytes, is offered back before anything else.
		if (match3 != null || match3Data != null) {
			showWindow(WND_CONTINUE);
		} else if (bonusLevel != null || bonusLevelData != null) {
			showWindow(WND_CONTINUE);
		}
		Game.playMusic(1);
	}

	/**
	 * Initialises the loader on every call, but builds touch and mask only while touch is still
	 * null.
	 */
	private void loadData()
	{
		Loader.init("/b.l", 3);
		if (touch == null) 
		{
			touch = Loader.getAnimationRect(0, Game.stageTouch);
			// touch[0] keeps its size and is pinned to the bottom-right corner; touch[1] below is
			// pinned to the bottom-left.
			touch[0][0] = Width  - (touch[0][2] - touch[0][0]);
			touch[0][2] = Width;
			touch[0][1] = Height - (touch[0][3] - touch[0][1]);
			touch[0][3] = Height;
			
			touch[1][0] = 0;
			touch[1][1] = Height - (touch[1][3] - touch[1][1]);
			touch[1][3] = Height;
			
			GameUtil.correctRects(touch, 2, 0, Game.correctStageY);
			row = Loader.getAnimationRect(1, 1);
			rowX = (Width - row[0][2]) >> 1;
			rowH = row[0][3];
			int[][] rect = null;
			int column = COLS;
			// The bonus layout (animation 0) carries a ninth column; otherwise animation 2
			// supplies 8 columns.
			if (mode == 0 && Game.isBonusEnable) {
				rect = Loader.getAnimationRect(1, 0);
				column++;
			} else {
				rect = Loader.getAnimationRect(1, 2);
			}
			mask = new int[COLS * ROWS + ROWS][4];
			// Rows start right under the tab strip, one rowH apart.
			int y = touch[2][3];
			for (int r = 0, j = 0; r < ROWS; r++, y += rowH) {
				for (int c = 0; c < column; c++) {
					int m;
					// бонусная кнопка строки хранится после кнопок уровней
					if (c == COLS) {
						// The ninth column writes to slot 40 + r and then restores j to the next
						// level slot: row 0 fills 0-7, then 40, and row 1 resumes at 8.
						m = j;
						j = 40 + r;
					} else {
						m = j + 1;
					}
					mask[j][0] = rowX + rect[c][0];
					mask[j][1] = y + rect[c][1];
					mask[j][2] = rowX + rect[c][2];
					mask[j][3] = y + rect[c][3];
					j = m;
					
				}
			}
		}
		Loader.setFrameStyle(3);
		Loader.setFrameStyle(1, 7);
	}

	public void paintUI()
	{
		// Draws nothing while the match screen is being re-entered.
		if (forceContinue) {
			return;
		}
		
		if (dConst.var(108) == 1) {
			Loader.drawImage(Game.backImg, 0, 0, 0);
		}
		Loader.drawAnimation(6, Game.stageTouch, 0, 0);
		int i = 0;
		if (Game.gameMode == 0) {
			// кнопки табов
			Loader.drawAnimation(2, tab, touch[2][0], touch[2][1]);				
			// Tab labels share the baseline touch[5][1].
			i = touch[5][1];
			// With all tabs visible, unreached tabs get lock overlay frame 22 unless cheat mode is
			// on.
			if (dConst.var(41) == 0) {
				if (!Game.isCheatMode) {
					if (level < COLS * ROWS) {
						Loader.drawAnimation(2, 22, touch[3][0], touch[3][1]);
					}
					if (level < COLS * ROWS * 2) {
						Loader.drawAnimation(2, 22, touch[4][0], touch[4][1]);
					}
				}
				for (int k = 0; k < 3; k++) {
					int x = touch[2 + k][0] + ((touch[2 + k][2] - touch[2 + k][0]) >> 1);
					Game.imgFnt[1].drawString(StringManager.getProperty("T" + (106 + k)), 
							x, i, 1);
				}
			} else {				
				int xTab = touch[2][0] + ((touch[2][2] - touch[2][0]) >> 1);
				Game.imgFnt[1].drawString(StringManager.getProperty("T" + (106 + tab)), 
						xTab, i, 1);
				int swing = 0;
				// The arrows swing only when there is a second tab and either input is touch or
				// the cursor is on the tab slot; the offset is dConst.var(43) * sin / 1024.
				if ((Game.isTouch || cursorPos == 0) && (level >= COLS * ROWS)) {
					int j = frame % dConst.sin.length;
					swing = dConst.var(43) * dConst.sin[j] / 1024;
				}
				boolean offArrows[] = new boolean[] {false, false};
				// offArrows[0] is the left arrow and [1] the right: tab 1 always shows left, and
				// shows right once the frontier reaches 80.
				switch (tab) {
				case 0:
					if (level >= COLS * ROWS) {
						offArrows[1] = true;
					}
					break;
				case 1:
					if (level >= COLS * ROWS * 2) {
						offArrows[0] = true;
						offArrows[1] = true;
					} else {
						offArrows[0] = true;
					}
					break;
				case 2:
					offArrows[0] = true;
					break;
				}				
				if (offArrows[0]) {
					Loader.drawAnimation(2, 23, touch[6][0] - swing, 
							touch[6][1]);
				}
				if (offArrows[1]) {
					Loader.drawAnimation(2, 24, touch[7][0] + swing, 
							touch[7][1]);
				}
			}
		}
		
		i = 0;
		// i is the absolute index of the first level on the shown tab and advances with each
		// button.
		switch (tab) {
		case 0:
			i = 0;
			break;
		case 1:
			i = COLS * ROWS;
			break;
		case 2:
			i = COLS * ROWS * 2;
			break;
		}
		int y = touch[2][3];
		int n = 0;
		for (int r = 0; r < ROWS; r++, y += rowH)
		{
			int id = 3;
			
			// Row frame 4 replaces 3 in cheat mode, when the row's bonus is done (adventure tab 0
			// with bonuses), or when every level of the row is below the frontier: tab 1 at level
			// 57 gives (57 - 40) / 8 = 2, rows 0 and 1.
			if (Game.isCheatMode) {
				id = 4;
				
			} else {
				if (tab == 0) {
					if (mode == 0) {
						if (Game.isBonusEnable) {
								
							if (bonusLevelTime[r] >= 0) {
								id = 4;
								
							}
						} else {
							if (((level - (i)) / COLS) > r) {
								id = 4;
								
							}
						}
					} else {
						if (((level - (i)) / COLS) > r) {
							id = 4;
							
						}
					}
				} else {
					if (((level - (i)) / COLS) > r) {
						id = 4;
						
					}
				}
			}
			Loader.drawAnimation(2, id, rowX, y);
			Loader.drawAnimation(2, r + 5, rowX, y);
			// j walks mask slots 0-39 across rows, carried from row to row through n.
			int j = n;
			
			for (int c = 0; c < COLS; c++) {
				
				// Frame 10 marks a locked button, 11 an open one never finished, and 12 + status a
				// finished one.
				if (enabled(i)) {
					int t = levelTime[i];
					if (t < 0) {
						Loader.drawAnimation(2, 11, mask[j][0], mask[j][1]);
					} else {
						Loader.drawAnimation(2, 0x0C + t, mask[j][0], mask[j][1]);
					}
					
				} else {
					Loader.drawAnimation(2, 10, mask[j][0], mask[j][1]);
				}
				j++;
				if (tab > 0) {
					if ((c == COLS) && (mode == 0)) {
						continue;
					}
				}
				i++;
			}
			if (tab == 0 && mode == 0) {
				if (Game.isBonusEnable) {
					// Bonus row frame 15 + r once the frontier passed row r, overlaid with 21 when
					// done; locked rows draw frame 20.
					if ((level >> 3) > r) {
						Loader.drawAnimation(2, 15 + r, rowX, y);
						if (bonusLevelTime[r] >= 0) {
							Loader.drawAnimation(2, 21, rowX, y);
						}
						
					} else {
						Loader.drawAnimation(2, 20, rowX, y);
					}
				}								
			}
			n = j;
		}

		if (!Game.isTouch && !hideCursor) {
			// With frameDiv 1, c flips every 4 ticks, so the cursor blinks.
			int d = frame >> frameDiv;
			int c = (d >> 1) & 0x01;
			int[] pos = cursorPoints[cursorPos];
			Loader.drawAnimation(8, c, pos[0], pos[1]);
		}
		
		if (mode == 0) {
			// The town button exists only in adventure mode; frame 1 while pressed.
			Loader.drawAnimation(5, (selected == 1) ? 1 : 0, touch[1][0], touch[1][1]);
		}
		
		Loader.drawAnimation(4, (selected == 0) ? 1 : 0, touch[0][0], touch[0][1]);
		// The pressed extra button draws two more image regions over the base.
		if (selected == BUT1) {
			Loader.g.drawRegionWithScale(Game.Img[6], 6, 950, 106, 55, 0, nBut1Rect[0], nBut1Rect[1], 20, 20, 12);
			Loader.g.drawRegionWithScale(Game.Img[6], 125, 950, 41, 45, 0, nBut1Rect[0] + 24, nBut1Rect[1] + 6, 20, 20, 12);
			Loader.g.drawRegionWithScale(Game.Img[6], 174, 950, 42, 45, 0, nBut1Rect[0] + 104, nBut1Rect[1] + 6, 20, 20, 12);			
		} else {
			Loader.g.drawRegionWithScale(Game.Img[6], 6, 950, 106, 55, 0, nBut1Rect[0], nBut1Rect[1], 20, 20, 12);
		}
		int gold;
		
		Loader.drawLeftCollection(5, 640, 180, 107, 51, nBut3Rect[0] + 80, nBut3Rect[1]);
		Loader.drawLeftCollection(5, 695, 180, 63, 51, nBut3Rect[0] + 162, nBut3Rect[1]);
		
		// Shown gold adds Game.pokupCntGold to the town gold and is clamped to 0 for display.
		gold = Town.gold + Game.pokupCntGold;

		n = nBut3Rect[0] + 80 + dConst.var(6);
		int j = nBut3Rect[1] + dConst.var(7);
		
		Game.imgFnt[dConst.var(17)].drawString(Integer.toString((gold < 0) ? 0 : gold), n, j, 2);
		if (Game.knopiDeneg != null)
		{
			// The coin animation starts when isFlash is a multiple of 50 and runs frames 0-5, one
			// per paint.
			if (frameDeneg == -1)
			{
				if (isFlash % 50 == 0)
					frameDeneg = 0;
			}
			else
			{
				frameDeneg++;
				if (frameDeneg > 5)
					frameDeneg = -1;
			}				
			Loader.drawImage(Game.knopiDeneg[frameDeneg == -1 ? 0 : frameDeneg], nBut3Rect[0], nBut3Rect[1], 20);
		}
		// A tag image is drawn over the money button while action 1 or 2 is active.
		if (Game.isAcveAction(1) || Game.isAcveAction(2)) {
			Loader.drawImage(Game.birka, nBut3Rect[0] + 50, nBut3Rect[1] + 30, 20);
		}

		Loader.g.drawRegionWithScale(Game.kameraImg, 0, 0, Game.kameraImg.getWidth(), Game.kameraImg.getHeight(), 0, nBut1Rect[0] + 45, nBut1Rect[1] + 13, 20, 12, 12);
		
		Loader.g.drawRegionWithScale(Game.Img[6], 683, 730, 49, 39, 0, nBut1Rect[0] + 114, nBut1Rect[1] + 10, 20, 12, 12);
		Game.imgFnt[5].drawString("2", nBut1Rect[0] + 144, nBut1Rect[1] + 32, 3);
	}

	public void paintTownButt(int y, int d)
	{
		Loader.drawAnimation(5, 0, touch[1][0], touch[1][1]);
	}
	
	/**
	 * Tests an index against the frontier. On tab 0, indexes 40-44 are bonus rows: index 42 needs
	 * level >= (42 - 40 + 1) << 3 = 24 and bonuses on. Other indexes must be absolute and at most
	 * level.
	 */
	private boolean enabled(int lev) 
	{
		boolean res = false;
		if (tab == 0) {
			if (lev >= COLS * ROWS) {
				int bLev = ((lev - COLS * ROWS + 1) << 3);
				if (bLev <= level) {
					if (Game.isBonusEnable) {
						res = true;
					}
				}
			} else {
				if (lev <= level) {
					res = true;
				}										
			}						
		} else {
			if (lev <= level) {
				res = true;
			}
		}
		return res;
	}
	
	/**
	 * Tab 0 is always allowed, tab 1 needs level >= 40 and tab 2 level >= 80; any other value,
	 * such as -1 or 3 from the arrows, leaves tab unchanged. With keys, the cursor is reset to
	 * slot 0 in arrow mode or to the first level button.
	 */
	private void selectTab(int val) 
	{
		if (val == 0) {
			tab = val;
		}
		
		if (val == 1 && level >= COLS * ROWS) {
			tab = val;
		} else if (val == 2 && (level >= COLS * ROWS * 2)) {
			tab = val;
		}

		if (!Game.isTouch) {
			updateCursorPoints();
			if (dConst.var(41) == 1) {
				cursorPos = 0;
			} else {
				cursorPos = 3;
			}
		}	
	}
	
	public void process()
	{
		isFlash++;

		// The sync machine takes over process; nothing below runs until it returns to -1.
		if (synchronizeStep >= 0)
		{
			// отключаем анимацию окон на время синхронизации
			Window.animate = false;
			if (synchronizeStep == 0)
			{
				
				// The window is shown only if not already up, as step 0 can be re-entered from
				// registration.
				if (!GameView.netWND(WND_SYNC))
					showWindow(WND_SYNC);

				// идем дальше
				++synchronizeStep;
			}
			else if (synchronizeStep >= 2)
			{
				// конец - перейдем к следующему окну
				synchronizeStep = -1;
				
				// Window animation is restored from dConst.var(78) once the network step is over.
				Window.animate = (dConst.var(78) == 1);
				if (kudaPosleGdite == 1)
				{
					Game.neNadoVMenu = true;
					int act = 0;
					if (Game.gameMode == 0)
						act = Game.questScore;
					else if (Game.gameMode == 2)
						act = Game.puzzleScore;
					else if (Game.gameMode == 1)
						act = Game.endlessScore;
					
					// The blocking network calls run one tick after the sync window was shown.
					nError = YourCraft.sendScores(Game.gameMode, act);
					nError = Game.proEr14(nError);
					Window wnd = new Window(this, Width >> 1, Height / 3, StringManager.getProperty("T502"), StringManager.getProperty("er" + nError), new int[] { 104 }, WND_ERR_YCR);
					GameView.closeModal();
					GameView.showModal(wnd);
					Game.neNadoVMenu = false;
				}
				else if (kudaPosleGdite == 2)   // регистрация
				{
					Game.neNadoVMenu = true;
					nError = YourCraft.registr();
					nError = Game.proEr14(nError);
					// Code 9191 after registration loops back to step 0 to send scores; 0 loops
					// back with action 5; any other code shows the error window.
					if (nError != 9191)
					{
						if (nError == 0)
						{
							synchronizeStep = 0;
							kudaPosleGdite = 5;
						}
						else
						{
							Window wnd = new Window(this, Width >> 1, Height / 3, StringManager.getProperty("T502"), StringManager.getProperty("er" + nError), new int[] { 104 }, WND_ERR_YCR);
							GameView.closeModal();
							GameView.showModal(wnd);
							Game.neNadoVMenu = false;
						}
					}
					else // отправляем результаты
					{
						synchronizeStep = 0;
						kudaPosleGdite = 3;
					}
				}
				else if (kudaPosleGdite == 3)
				{
					Game.neNadoVMenu = true;
					int act = 0;
					if (Game.gameMode == 0)
						act = Game.questScore;
					else if (Game.gameMode == 2)
						act = Game.puzzleScore;
					else if (Game.gameMode == 1)
						act = Game.endlessScore;
					
					nError = YourCraft.sendScores(Game.gameMode, act);
					nError = Game.proEr14(nError);
					Window wnd = new Window(this, Width >> 1, Height / 3, StringManager.getProperty("T502"), StringManager.getProperty("er" + nError), new int[] { 104 }, WND_ERR_YCR);
					GameView.closeModal();
					GameView.showModal(wnd);
					Game.neNadoVMenu = false;
				}		
				else if (kudaPosleGdite == 4)
				{
					// синхронизация
					Game.neNadoVMenu = true;
					nError = YourCraft.sinProc(true);
					nError = Game.proEr14(nError);
					Window wnd = new Window(this, Width >> 1, Height / 3, StringManager.getProperty("T502"), StringManager.getProperty("er" + nError), new int[] { 104 }, WND_ERR_YCR);
					GameView.closeModal();
					GameView.showModal(wnd);
					Game.neNadoVMenu = false;
				}
				else if (kudaPosleGdite == 5)
				{
					// после регистрации отправляем результаты
					Game.neNadoVMenu = true;
					int act = 0;
					if (Game.gameMode == 0)
						act = Game.questScore;
					else if (Game.gameMode == 2)
						act = Game.puzzleScore;
					else if (Game.gameMode == 1)
						act = Game.endlessScore;
					
					nError = YourCraft.sendScores(Game.gameMode, act);
					nError = Game.proEr14(nError);
					Window wnd = new Window(this, Width >> 1, Height / 3, StringManager.getProperty("T502"), StringManager.getProperty("er" + nError), new int[] { 104 }, WND_ERR_YCR);
					GameView.closeModal();
					GameView.showModal(wnd);
					Game.neNadoVMenu = false;
				}
				return;				
			}
			else
			{
				// идем дальше
				++synchronizeStep;
			}
			return;
		}		
		
		// Swallows the tick after validate re-entered the match.
		if (forceContinue) {
			forceContinue = false;
			return;
		}
		if (toGame >= 0) {
			if (mode == 0) {
				if (tab == 0) {
					// Locked slots, such as a bonus row not yet reached, are ignored.
					if (enabled(toGame)) {
						if (toGame >= COLS * ROWS) {
							newGame(toGame);
						} else {
							buildingID = Levels.levels[toGame][12];
							buildingLevel = Levels.levels[toGame][13];
							// A negative building id means the level has no building requirement.
							if (buildingID >= 0) {	
								if (Game.town.getItemLevel(buildingID) >= buildingLevel) {
									newGame(toGame);
								} else {
									showWindow(WND_DEPENDENCE);
								}
							} else {
								newGame(toGame);
							}
						}							
					}
				} else {
					// Off tab 0, toGame is relative to the tab: slot 5 on tab 1 starts level 45 if
					// it is at most level.
					if (toGame + tab * COLS * ROWS <= level) {
						newGame(toGame += tab * COLS * ROWS);
					}
				}
			} else if (mode == 2) {
				if (toGame <= level) {
					newGame(toGame);
				}
			}
			toGame = -1;
		}
		
		// Touch releases are consumed within one tick.
		released = -1;
		
		if (GameView.notWnd()) {
			if (Application.pushGift > 0) {
				showWindow(WND_PUSH_GIFT);
			}
		}
		
		if (nadoPokupat) {
			if (!Game.isAMmess && !Platform.isGameMess && GameView.notWnd()) {
				nadoPokupat = false;
				Game.androidMarketShop(5);
			}
		}
		
		// окно оценки игры
		if (!Game.isAMmess && !Platform.isGameMess && GameView.notWnd()) {
			if (RateUsWnd.needRateInSess) {
				if (!HCLib.getGlobalProperty("RATED_GAME", false)) {
					if (RateUsWnd.flagRateInSess == 2) {
						// показываем сразу
						
						RateUsWnd.needRateInSess = false;
						RateUsWnd.flagRateInSess = 0;
						RateUsWnd.postroiliTime = 0;
						showWindow(WND_RATE_US);
							
					} else if (RateUsWnd.flagRateInSess == 1) {
						// показываем после окончания таймера
						if (RateUsWnd.postroiliTime != 0 && RateUsWnd.postroiliTime < System.currentTimeMillis()) {
							RateUsWnd.needRateInSess = false;
							RateUsWnd.flagRateInSess = 0;
							RateUsWnd.postroiliTime = 0;
							showWindow(WND_RATE_US);
						}
					}
				}
			}
		}
		frame++;
	}
	
	/**
	 * The parameter level hides the field: inside, it is the index to start, not the frontier.
	 * Sends start analytics, then creates and shows the session screen.
	 */
	private void newGame(int level)
	{
		// обнуляем счетчик времени игры
		Match3.gameTimeForADS = 0;
		if (Game.gameMode == 0) {
			// Tracking covers normal levels: everything below 40 on tab 0 and every level on other
			// tabs.
			if (tab == 0 && level < COLS * ROWS || tab != 0)
			{
				Platform.track("/Adventure/LevelStart" + level);
				HCLib.setGlobalProperty("P_" + Game.player.ID + "_QML", level);
				HCLib.setGlobalProperty("P_" + Game.player.ID + "_QMF", true);
				HCLib.setGlobalProperty("P_" + Game.player.ID + "_QHL", level);
				HCLib.setGlobalProperty("P_" + Game.player.ID + "_QHF", true);
				HCLib.saveGlobalProperties();
			}
			else
			{
				// Bonus starts are tracked under the bonus id, using the same row-to-id table as
				// below.
				if (tab == 0 && level >= COLS * ROWS && level <= COLS * ROWS + 4) {
					int mm = level - COLS * ROWS;
					switch (mm) {
					case 0: mm = 4; break;
					case 1: mm = 2; break;
					case 2: mm = 3; break;
					case 3: mm = 1; break;								
					case 4: mm = 0; break;								
					}
					Platform.track("/Adventure/BonusLevelStart" + mm);	
				}					
			}
		} else if (Game.gameMode == 2) {
			Platform.track("/Puzzle/LevelStart" + level);
			DTDCustomEventParameters prop = new DTDCustomEventParameters();
			// Puzzle levels are reported 1-based, so index 0 is sent as 1.
			prop.add("level",level+1);
			Application.SendD2DEvent("puzzle_start",prop);
		} 
		currentLevel = level;
		match3 = null;
		bonusLevel = null;
		// Old sessions are dropped before the new screen is built.
		System.gc();
		GameScreen next = null;
		if (this.tab == 0) {
			if (level < COLS * ROWS) {
				next = match3 = new Match3(Game.town, currentLevel);
			} else {
				// Bonus row r maps to bonus id 4, 2, 3, 1, 0 for r = 0-4; validate maps it back.
				int mm = level - 40;
				switch (mm) {
				case 0: mm = 4; break;
				case 1: mm = 2; break;
				case 2: mm = 3; break;
				case 3: mm = 1; break;								
				case 4: mm = 0; break;								
				}
				next = bonusLevel = new BonusLevel(mm);
			}
		} else {
			next = match3 = new Match3(Game.town, currentLevel);
		}
		GameView.setCurrent(next);
	}
	
	/**
	 * Prefers a live match, then saved match bytes, then a live bonus, then saved bonus bytes;
	 * with none of them it does nothing.
	 */
	private void continueGame()
	{
		if (match3 != null) {
			GameView.setCurrent(match3);
		} else if (match3Data != null) {
			match3 = new Match3(Game.town, match3Data);
			GameView.setCurrent(match3);
		} else if (bonusLevel != null) {
			GameView.setCurrent(bonusLevel);
		} else if (bonusLevelData != null) {
			bonusLevel = new BonusLevel(bonusLevelData);
			GameView.setCurrent(bonusLevel);
		}
	}
	
	/**
	 * Discards every session and saves, so the continue window is not offered again.
	 */
	public void killGame()
	{
		match3 = null;
		match3Data = null;
		bonusLevel = null;
		bonusLevelData = null;
		Game.saveGame();
	}
	
	public void keyPressed(int k)
	{
		k = Gamelet.gameView.convertKey(k);
		switch (k)
		{
			default:
			break;
			case KEY_LEFT:
			case KEY_RIGHT:
			case KEY_UP:
			case KEY_DOWN:
			{
				boolean fl = true;
				// Without arrow mode the cursor jumps to the nearest non-null target in the
				// pressed direction.
				if (dConst.var(41) != 1) {
					cursorPos = GameUtil.getNearPoint(cursorPos, k, cursorPoints, new int[] {1, 1, 1, 1});
				} else {
					// On the tab-label slot, left and right switch tabs; up leaves it, trying left
					// if up found nothing.
					if (cursorPos == 0) {
						if (k == KEY_LEFT) {
							if (tab > 0) {
								selectTab(tab - 1);
							}
						}
						if (k == KEY_RIGHT) {
							if (tab < TABS - 1) {
								selectTab(tab + 1);
							}
						}
						if (k == KEY_UP) {
							cursorPos = GameUtil.getNearPoint(cursorPos, k, cursorPoints, new int[] {1, 1, 1, 1});
							if (cursorPos == 0) {
								cursorPos = GameUtil.getNearPoint(cursorPos, KEY_LEFT, cursorPoints, new int[] {1, 1, 1, 1});
							}
						}
						fl = false;
					} else if ((cursorPos > TABS - 1) && (cursorPos < COLS + TABS) && (k == KEY_DOWN)) {
						if (Game.gameMode == 0) {
							cursorPos = 0;
						}
						fl = false;
					}					
					if (fl) {
						cursorPos = GameUtil.getNearPoint(cursorPos, k, cursorPoints, new int[] {1, 1, 1, 1});						
					}
				}
			}
			break;
			case KEY_FIRE:
			{
				Game.vibrate();
				// In arrow mode slot 0 gives toGame -3, which process ignores; slots 43-47 give
				// 40-44, the bonus rows.
				if (cursorPos < 3 && dConst.var(41) != 1) {
					selectTab(cursorPos);
				} else {
					toGame = cursorPos - 3;
				}
			}
			break;
			case KEY_BACK:
			{
				// Back returns to the town only in adventure mode.
				if (mode == 0) {
					Game.vibrate();
					Town.nadoPokaz++;
					Town.toMap = true;
					GameView.setCurrent(Game.town);
				}
			}
			break;
			case KEY_STAR:
			{
				Game.vibrate();
				MainMenu.numMenu = 2;
				GameView.setCurrent(Game.menu);
			}
			break;
		}
	}

	public void pointerPressed(int x, int y)
	{		
		
		// A level is requested on press already; the next process starts it.
		toGame = Loader.downTouch(mask, x, y);
		// Off tab 0, bonus slots are not buttons.
		if (tab > 0 && toGame >= COLS * ROWS) {
			toGame = -1;
		}
		
		if (toGame < 0) {
			selected = Loader.downTouch(touch, x, y);
		}
		
		if (toGame < 0 && selected < 0)
		{
			if (Loader.PointInRect(x, y, nBut1Rect)) {
				selected = BUT1;
			} 	
			else if (Loader.PointInRect(x, y, nBut3Rect))
			{
				selected = BUT3;
			}

			// The extra and money buttons act on release; press only gives feedback.
			if (selected > 0)
			{
				Game.vibrate();
				Game.playSound(0);
				return;
			}
		
		}
		
		if (selected >= 0) {
			Game.vibrate();
			Game.playSound(0);
		}
		// With tab buttons shown, touch 5 counts as tab 0 and touch 2-4 select tabs 0-2.
		if (dConst.var(41) == 0) {
			if (selected == 5) {
				selected = 2;
			}
			if (selected > 1 && Game.gameMode == 0) {
				int val = selected - 2;
				selected = -1;
				selectTab(val);
			}
		} else {
			// In arrow mode touch 6 and 7 step tabs; selectTab ignores steps past either end.
			if (selected == 6 && dConst.var(41) == 1) {
				selectTab(tab - 1);
				return;
			}
			if (selected == 7 && dConst.var(41) == 1) {
				selectTab(tab + 1);
			}
		}
	}
	
	public void pointerReleased(int x, int y)
	{
		released = Loader.downTouch(touch, x, y);
		if (released < 0)
		{
			if (Loader.PointInRect(x, y, nBut1Rect))
			{
				released = BUT1;
			}
			else if (Loader.PointInRect(x, y, nBut3Rect))
			{
				released = BUT3;
			}

			if (released > 0)
			{
				Game.vibrate();
				Game.playSound(0);
				selected = -1;
				if (released == BUT1)
				{
					// The extra button calls showRW(4, 0) when enabledRVdu() allows it, else shows
					// a message window chosen by network state.
					if (fyberSP.enabledRVdu()) {
						Game.fyber.showRW(4, 0);
					} else
					if (AppCtrl.haveNetworkConnection()) {
						showWindow(WND_NET_ROLIKA);
					} else {
						showWindow(WND_NET_INTER);						
					}
				} else
				if (released == BUT3)
				{
					GameView.showModal(new KuMonWnd(this, 800, 400, StringManager.getProperty("T562"), WND_KU_MON));					
				}
				return;
			}
		}
		
		// A release counts only on the button that was pressed.
		if (released != selected)
		{
			released = -1;
		}
		if (released == 0)
		{
			Game.pauseGame();
		}
		else if (released == 1)
		{
			if (mode == 0) {
				Town.nadoPokaz++;
				Town.toMap = true;
				GameView.setCurrent(Game.town);
			}
		}
		selected = -1;
	}
	
		
	/**
	 * Builds and shows the window for an id; ids not listed show nothing but still hide the
	 * cursor.
	 */
	public void showWindow(int idwnd)
	{
		hideCursor = true;
		if (idwnd == WND_NEWMODE)
		{
			Window wnd = new Window(this, Width >> 1, Height / 3, 
					StringManager.getProperty("T102"), StringManager.getProperty("T103"), new int[] { 104 }, WND_NEWMODE);
			GameView.showModal(wnd);
			return;
		} else if (idwnd == WND_NEWMODE_EL) {
			Window wnd = new Window(this, Width >> 1, Height / 3, StringManager.getProperty("T102"), 
					StringManager.getProperty("T567"), new int[]{ 568, 569 }, WND_NEWMODE_EL);
			GameView.showModal(wnd);
			return;
		} else if (idwnd == WND_CONTINUE) {
			Window wnd = new Window(this, Width >> 1, Height / 3, StringManager.getProperty("T112"), 
					StringManager.getProperty("T113"), new int[]{ 14, 15 }, WND_CONTINUE);
			GameView.showModal(wnd);
			return;
		} else if (idwnd == WND_DEPENDENCE) {
			Window wnd = new DependenceWnd(this, dConst.var(52), dConst.var(53),
					buildingID, buildingLevel, 1, WND_DEPENDENCE);
			GameView.showModal(wnd);
			return;
		} else if (idwnd == WND_SYNC) {
			Window wnd = new Window(this, dConst.var(101), Height >> 2, 
					StringManager.getProperty("T502"), StringManager.getProperty("T314"), 0, WND_SYNC);
			GameView.show(wnd, 1);
			return; 
		} else if (idwnd == WND_PUSH_GIFT) {
			Window wnd = new PushGift(this, Width / 2, 350, 
					StringManager.getProperty("T591"), StringManager.getProperty("T592"), 
					StringManager.getProperty("T593"), WND_PUSH_GIFT);
			GameView.showModal(wnd);
			return; 
		} else if (idwnd == WND_RATE_US) {
			Window wnd = new RateUsWnd(this, WND_RATE_US);
			GameView.showModal(wnd);
			return; 
		} else if (idwnd == WND_NET_ROLIKA || idwnd == WND_NET_INTER) {
			// Both network messages share WND_NET_ROLIKA as window id and differ only in text.
			String sss = StringManager.getProperty(idwnd == WND_NET_ROLIKA ? "T566" : "T598");
			Window wnd = new Window(this, Width >> 1, Height / 3, StringManager.getProperty("T16"), 
					sss, 
					new int[]{ 104 }, WND_NET_ROLIKA);
			GameView.showModal(wnd);
		} else if (idwnd == WND_YOO_EMA) {
			Window wnd = new Window(this, true, Width >> 1, Height / 3, StringManager.getProperty("T603"), 
					StringManager.getProperty("T604"), new int[]{ 14 }, null, null, 0, 0, WND_YOO_EMA);
			GameView.showModal(wnd);
			return; 
			
		}
	}
	
	/**
	 * Handles a closed window by id; every path clears toGame so no level starts from input under
	 * the window.
	 */
	public void modalResult(Window wnd, int res)
	{
		toGame = -1;
		hideCursor = false;
		int idwnd = wnd.ID;
		// The rate-us window is not closed here; RateUsWnd.obrab handles its result.
		if (idwnd != WND_RATE_US) {
			GameView.closeModal();
		}
		switch (idwnd)
		{
			case WND_KU_MON:
				// Code 1048560 is treated like 0, as in WND_YOO_EMA.
				if (res == 0 || res == 1048560) {// окно закрыто
					
				} else if (res == 1) { // первая кнопка - просмотр рекламы
					// The ads_place property picks between showRW and showTJOF, each falling back
					// to a network message window.
					if (HCLib.getGlobalProperty("ads_place", 0) == 0) {
						if (fyberSP.enabledRVdu()) {
							Game.fyber.showRW(0, 0);
						} else
						if (AppCtrl.haveNetworkConnection()) {
							showWindow(WND_NET_ROLIKA);
						} else {
							showWindow(WND_NET_INTER);						
						}
					} else {
						if (!Game.fyber.showTJOF()) {
							if (AppCtrl.haveNetworkConnection()) {
								showWindow(WND_NET_ROLIKA);
							} else {
								showWindow(WND_NET_INTER);							
							}						
						}
					}
				} else if (res == 2) {
					// A successful shop call plays sound 1.
					if (Game.androidMarketShop(8)) {
						
						Game.playSound(1);
					}
				} else if (res == 3) {
					if (Game.androidMarketShop(9)) {
						
						Game.playSound(1);
					}
				} else if (res == 4) {
					// Results 4-6 switch product ids when the matching HCLib.getActiaType slot is
					// 1: 4 gives 10 or 0, 5 gives 6 or 1, 6 gives 7 or 2.
					if (Game.androidMarketShop(HCLib.getActiaType(0) == 1 ? 10 : 0)) {
						
						Game.playSound(1);
					}
				} else if (res == 5) {
					if (Game.androidMarketShop(HCLib.getActiaType(1) == 1 ? 6 : 1)) {
						
						Game.playSound(1);
					}
				} else if (res == 6) {
					if (Game.androidMarketShop(HCLib.getActiaType(2) == 1 ? 7 : 2)) {
						
						Game.playSound(1);
					}
				}
			break;
			case WND_RATE_US:
				RateUsWnd.obrab(res);
			break;
			case WND_PUSH_GIFT:
				// Grants the gift product and clears it so process does not show the window again.
				Platform.GameAddProduct(true, Application.pushGift, " ", " ", false, false);
				Application.pushGift = 0;
				return;
			case WND_CONTINUE:
				// Button 0 resumes the session; any other result discards it.
				if (res == 0) {
					continueGame();
					// обнуляем счетчик времени игры
					Match3.gameTimeForADS = 0;
				} else {
					killGame();
				}
				return;
			case WND_DEPENDENCE:
				// Lesson 10 is offered once, while questLevel is below 18; otherwise the player is
				// sent to the town.
				if (Game.lessons[10] == 0 && Game.questLevel < 18) {
					showLesson(10);
					return;
				}
				if (mode == 0) {
					Town.nadoPokaz = 0;
					Town.toMap = true;
					GameView.setCurrent(Game.town);
				}
				return;
			case WND_HINT:
				// The lesson is marked seen however the hint closed; result 110 in adventure goes
				// to the town.
				Game.lessons[currentLesson] = 1;
				currentLesson = -1;
				if (res == 110) {
					if (mode == 0) {
						Town.nadoPokaz++;
						Town.toMap = true;
						GameView.setCurrent(Game.town);
						return;
					}
				}
				return;
			case WND_NEWMODE_EL:
				// Result 1 grants product 50, resets endless state and starts mode 1.
				if (res == 1) {
					Platform.GameAddProduct(true, 50, " ", " ", false, false);
					Game.match3 = null;
					Game.endlessData = null;
					Game.endlessScore = 0;
					Game.startGame(1);
					return;
				}
				return;
			case WND_XOTITE_SINX:
				if (res == 0)
				{
					// синхронизация
					synchronizeStep = 0;
					kudaPosleGdite = 4;
					return;
				}
				return;
			
			case WND_ERR_YCR:
				if (res == 0)
				{
					// Error 202 for a registered player offers sync, leading to action 4.
					if (Game.player.isReg && nError == 202)
					{
						// предлагаем синхронизацию
						Window wnd1 = new Window(this, Width >> 1, Height / 3, StringManager.getProperty("T502"), 
								StringManager.getProperty("T522"), new int[] { 14, 15 }, WND_XOTITE_SINX);
						GameView.showModal(wnd1);
						return;
					}
				}
				return;
			case WND_VIP_REG:
				if (res == 0)
				{
					// регистрация
					synchronizeStep = 0;
					kudaPosleGdite = 2;
					return;
				}
				else if (res == 1)
				{
					// отправка результатов
					synchronizeStep = 0;
					kudaPosleGdite = 3;
					return;
				}
				return;
			case WND_SEND_RESULT:
				// Registered players send at once (action 1); others choose between registering
				// (2) and sending (3).
				if (res == 0)
				{
					// отправляем результаты
					if (Game.player.isReg)
					{
						synchronizeStep = 0;
						kudaPosleGdite = 1;
						return;
					}

					// запрашиваем у игрока действие
					Window wnd1 = new Window(this, Width >> 1, Height / 3, StringManager.getProperty("T502"), 
							StringManager.getProperty("T514"), new int[] { 14, 15 }, WND_VIP_REG);
					GameView.showModal(wnd1);
					return;
				}
				return;
			case WND_YOO_EMA:
				// Closing stores "*" as Yoo_Email and goes on to the pending purchase if one is
				// set.
				if (res == 0 || res == 1048560) {
					HCLib.setGlobalProperty("Yoo_Email", "*");
					HCLib.saveGlobalProperties();
					if (Game.pokupDialEma >= 0) {
						Game.androidMarketShop(Game.pokupDialEma);
					}
				} else if (res == 1) {
					yooProc.setEmail(null, Game.pokupDialEma);
				}
				return;
		}
	}

	/**
	 * Does nothing while paused. Only lesson 10 has a window, anchored at the centre of the town
	 * button, and it is shown only if not yet seen.
	 */
	private void showLesson(int n)
	{
		if (Game.paused)
			return;
		currentLesson = n;
		if (n == 10) {
			if (Game.lessons[10] == 0) {
				int x = touch[1][0] + ((touch[1][2] - touch[1][0]) / 2);
				int y = touch[1][1] + ((touch[1][3] - touch[1][1]) / 2);
				Window wnd1 = new HintWnd(this, 
						x, y, dConst.var(95), dConst.var(96), Game.lessonsText[n], 9, -1, null, null, WND_HINT);
				((HintWnd) wnd1).setScenePict(110);
				GameView.showModal(wnd1);
			}
		}
	}

	
	/**
	 * Clears the lesson without marking it seen, so it can be shown again.
	 */
	public void otmenaHint()
	{		
		currentLesson = -1;
		return;
	}
}
