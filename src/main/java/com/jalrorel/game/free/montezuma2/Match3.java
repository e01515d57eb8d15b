/*
 * Runs a match-three level session around the Match3Board held in mb. validate lays out the HUD
 * once from animation rectangles. process, driven by Game.deltaT, advances the clock, score
 * roll-up, combos, the super bar, lessons and ad prompts, and paintUI then draws the landscape or
 * portrait screen. Effects and delayed actions go through a pooled task queue: addTask fills a
 * 20-int slot, taskAction runs initAction once and processAction on later frames, drawAction
 * renders live slots, and deleteTask compacts finished ones. Input handlers feed mb, the totems
 * and the buttons, and showWindow dialogs report back through modalResult.
 */
package com.jalrorel.game.free.montezuma2;

import com.devtodev.analytics.external.analytics.DTDCustomEventParameters;

public class Match3 extends GameScreen implements Golovo
{
	/**
	 * The low four bits of an item type. isLine and showRedHint shift the masked value right by
	 * one to get a colour index, so types 4 and 5 both mean colour 2; the lowest bit is tested on
	 * its own elsewhere in this class.
	 */
	private static final int TILE_COLOR_MASK = 0x000f;
	/**
	 * Set to -8 by both constructors, validate and restart; pointerPressed vibrates only for hits
	 * that differ from it.
	 */
	public int boardTouch;

	/**
	 * Screen position of the board's top-left cell. validate computes it from the field origin
	 * plus the first area rectangle of animation 11, copies it into mb, and every item's own x and
	 * y is added to it when drawing.
	 */
	public int boardX;
	public int boardY;
	/**
	 * Side of the square board in pixels, 8 * itemSize once validate has run, and used for both
	 * width and height.
	 */
	public int boardWidth;
	
	/**
	 * Origin of the board frame, taken from the top-left corner of touch rectangle 1 before
	 * validate resizes that rectangle to the board.
	 */
	private int gameFieldX, gameFieldY;

  /**
   * Side of one cell in pixels, read from animation 15. validate also copies it into the static
   * sizes of Match3Board and Match3Item, and restart copies it again after building a new board.
   */
  private int itemSize;

  /**
   * Row index into Levels.levels. In endless mode it grows past the table, so most lookups clamp
   * it to the last row first.
   */
  public int level;
  public String levelString;

  private int scoreX, scoreY;
  /**
   * Points already counted. The HUD shows score + globalScore, and points not yet counted wait in
   * scoreAdd.
   */
  public int score;
  /**
   * Base added to the displayed score, chosen by initScore from the game mode.
   */
  public int globalScore;
  /**
   * Points queued by addScore and totems. process moves them into score a slice per frame, so the
   * shown number rolls up instead of jumping.
   */
  private int scoreAdd;
  /**
   * Sum of the slices counted since scoreAdd last reached zero. process hands it to award check 21
   * and clears it once the queue is empty.
   */
  private int scoreTmp;
  private String scoreString;

  /**
   * Top-left of the crystal block, taken from touch rectangle 10 and moved down by the banner
   * shift when needGameBanTut is set.
   */
  private int crystalBlockX, crystalBlockY;
  private int crystalText1X, crystalText1Y;
  private int crystalText2X, crystalText2Y;

  /**
   * crystalBarMax is the bar's full length in pixels along its fill axis, crystalBarH is the
   * target length for the landed crystal count, and crystalBarCurH is the drawn length that
   * process grows toward the target by crystalBarSpeed per frame; reaching crystalBarMax calls
   * gameOver.
   */
  private int crystalBarX, crystalBarY;
  private int crystalBarMax;
  private int crystalBarH;
  private int crystalBarCurH;
  private int crystalBarSpeed;

  /**
   * Per-combo totals of matched items, crystals, frozen cells and bonuses. calcScore adds to them
   * and reports them to award checks; process clears them when it closes the combo.
   */
  private int comboCrystals;
  private int comboItems;
  private int comboFrozen;
  /**
   * Count of scoring frames within one combo window. calcScore raises it outside puzzle mode and
   * adds 100 points per step above one.
   */
  private int combo;
  private int comboBonus;
  /**
   * comboStart becomes true from the second match of a chain, so only chains get the closing text.
   * checkCombo is set on every match and asks process to close the combo once the window has
   * passed.
   */
  private boolean comboStart;
  private boolean checkCombo;
  /**
   * Milliseconds since the last match or move start; process closes the combo once this exceeds
   * 1100.
   */
  public long comboTime;
  private final int comboTimeMax = 1100;
  /**
   * Largest combo closed by process during this level; restart clears it.
   */
  public int bestCombo;

  /**
   * Super bar rectangle on screen, taken from the second area rectangle of animation 11 in
   * validate.
   */
  private int superBarX;
  private int superBarY;
  private int superBarW;
  private int superBarH;

  /**
   * True while the bar is full and draining. It doubles match points in calcScore and blocks
   * further filling.
   */
  private boolean superMode;
  /**
   * Bar fill in percent scaled by 1024 (percent << 10). Full is 0x19000 = 100 << 10 = 102400, and
   * half is 0xC800 = 51200.
   */
  private int superProgress;
  /**
   * Pending fill steps; process turns one step per frame into superProgressInc percent of bar.
   */
  private int superAdd;

  /**
   * -1 while playing. gameOver sets 0, 1 or 2 for the result bracket; modalResult sets 3 when the
   * player gives up from window 1 or 19, and 4 when help is opened from the pause menu outside
   * endless mode.
   */
  public int endGame;

  /**
   * Number of valid entries at the front of itemList and bonusList.
   */
  public int itemNum;
  public int bonusNum;

  /**
   * Side of a bonus sprite. bonusOffs = (itemSize - bonusSize) / 2 centres it in a cell; for
   * example 64 and 52 give 6.
   */
  public int bonusSize;
  private int bonusOffs;

  /**
   * Top-left of the totem panel; the totemPos rectangles are relative to it.
   */
  public int totemX, totemY;

  /**
   * totemTouch holds absolute hit rectangles built from totemPos in validate. In totemPos, entries
   * 0 to 6 are resting places and entry 7 + t is where totem t sits while raised; selectTotem
   * slides totems between the two.
   */
  private int totemTouch[][];
  public int totemPos[][];

  /**
   * Random offset added to the raised totem each frame while dConst.var(60) is 1.
   */
  public int totemShakeX, totemShakeY;

  /**
   * Offsets that centre explosion and lightning sprites in a cell: half the size difference, as
   * with bonusOffs.
   */
  private int explosionOffs;
  private int lightingOffs;

  /**
   * Count of totem activations this level; restart clears it, and usedBonus too.
   */
  public int usedTotem;
  public int usedBonus;

  /**
   * Compared with minMoves when a puzzle ends; restart sets it to zero.
   */
  public int moves;
  public int minMoves;
  /**
   * Result bracket written by gameOver, 0 being best.
   */
  public int mask;
  /**
   * Percent of puzzle items cleared, computed in gameOver from maxItems and getItemsLast.
   */
  public int destroyed;

  /**
   * Elapsed play clock. millis collects Game.deltaT and carries into seconds and minutes, gameTime
   * is the same elapsed time in whole seconds, and gameTimeTotal is the threshold the current
   * clock type runs up to.
   */
  private int minutes, seconds;
  private int millis;
  private long deltaT;
  public int gameTime;
  private int gameTimeTotal;
  /**
   * Formatted elapsed time drawn on the clock, rebuilt by updateTimeString.
   */
  public String timeString;

  /**
   * Triangle coordinates built by drawSectorHi_. Each triangle uses six ints (three points), so 30
   * ints hold up to five, and cTime counts how many were filled.
   */
  public static int[] sTime = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,	0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
  public  static int cTime = 0;
  /**
   * Award index cycled by testAwards_; it wraps at the number of awards.
   */
  private static int iii = 0;

  /**
   * Reward computed by gameOver for the result window.
   */
  public int gold;
  /**
   * Playback state of the stored puzzle moves: -1 idle, 0 armed by whatever starts the show, 1
   * playing. process moves it from 0 to 1, and back to -1 after the last move.
   */
  public static int proigr = -1;
  /**
   * Thresholds in elapsed seconds. Finishing by goldTime gives bracket 0, by silverTime bracket 1,
   * and later bracket 2; bronTime is derived in init and drives the bronze clock.
   */
  private int goldTime;
  private int silverTime;
  private int bronTime;

  /**
   * Capacity of the task pool; deleteTask copies exactly 200 references back, which matches this
   * size.
   */
  private static final int MAX_TASK = 200;
  /**
   * Slot length; addTask allocates its slots as 20 ints.
   */
  private static final int TASK_SIZE = 20;

  /**
   * taskN is the number of slots in use at the front of task; taskTmp is scratch space for the
   * compaction in deleteTask.
   */
  private int taskN;
  private int[][] task;
  private int[][] taskTmp;

  /**
   * Slot that initAction or processAction works on; taskAction sets it before each call.
   */
  private int[] currentTask;

  /**
   * Task type codes stored at slot index 0, with -1 marking a finished slot. The switches in this
   * class use the same values as literals.
   */
  public static final int TASK_NONE = -1;
  public static final int TASK_ADD_CRYSTAL = 0;
  public static final int TASK_MOVE_TOTEM = 1;
  public static final int TASK_SHOW_LEVEL = 2;
  public static final int TASK_SHOW_AWARD = 3;
  public static final int TASK_SHOW_TEXT = 4;
  public static final int TASK_SHOW_SCORE = 5;
  public static final int TASK_EXPLOSION = 6;
  public static final int TASK_DETONATION = 7;
  public static final int TASK_FIREPOST = 8;
  public static final int TASK_SOLIDARITY = 9;
  public static final int TASK_DEC_TIME = 10;
  public static final int TASK_FLY_BONUS = 11;
  public static final int TASK_FLY_SNAKE = 12;
  public static final int TASK_CHANGE_ITEM = 13;
  public static final int TASK_FIREBALL = 14;

  /**
   * Index of the raised totem, or -1 when none is raised.
   */
  private int currentTotem;
  private Match3Board mb;
  Match3Solution match3;

  /**
   * Window IDs passed to showWindow and read back as w.ID in modalResult; those methods compare
   * the same values as literals.
   */
  private static final int WND_RESULTS = 0;
  private static final int WND_REPLAY = 1;
  private static final int WND_MENU = 2;
  private static final int WND_HINT = 3;
  private static final int WND_ERR_YCR = 7;
  private static final int WND_VIP_REG = 6;
  private static final int WND_SEND_RESULT = 5;
  private static final int WND_XOTITE_SINX = 8;

  private static final int WND_SYNC = 10;
  private static final int WND_BUY_MIN = 12;

  public static final int WND_BUY_HINT = 14;
  private static final int WND_LOCK = 16;
  private static final int WND_BUY_NET_GOLD = 17;
  private static final int WND_BUY_LEVEL = 18;
  public static final int WND_VV1 = 19;
  public static final int WND_VV2 = 20;
  private static final int WND_LOCK_HD = 21;
  private static final int WND_NET_ROLIKA = 22;
  private static final int WND_NET_INTER = 23;
  private static final int WND_TETKA2 = 25;
  private static final int WND_TETKA1 = 24;
  public static final int WND_YOO_EMA = 26;

  /**
   * Set when window 24 opens at the end of a level, so that closing window 25 ends the level
   * instead of returning to play.
   */
  public static boolean TETKA_END_LEVEL;
  /**
   * Toggled at each playback step. True means the next step selects the move's own cell and then
   * waits 40 frames; false means it selects the neighbour and advances. drawBoard shows the
   * direction arrow only while this is false.
   */
  public static boolean nadoXodit = false;
  /**
   * Set in validate when the banner layout is used. It moves the crystal block, the gold counter
   * and several HUD rectangles by the banner shift.
   */
  public static boolean needGameBanTut;

  /**
   * Set by endless gameOver from level 2 on when Game.nadoReklamu is 1; process consumes it once
   * by opening window 24.
   */
  public static boolean nadoADS = false;

  /**
   * Frame counter from 0 to 5 that cycles the solution border through three colours, two frames
   * each.
   */
  public static int forPokazPuzz = 0;
  /**
   * Seconds of quest play counted while Game.nadoReklamu is not 0. It is compared with
   * Game.skokaSekDoInter before window 24 opens, and cleared when window 24 or 25 closes.
   */
  public static int gameTimeForADS = 0;

  /**
   * kadrXod counts frames until the next playback step, and nomXod indexes the next move in
   * xodi[puzzLevel]; both are -1 when idle.
   */
  public static int kadrXod = -1;
  public static int nomXod = -1;
  /**
   * Button text IDs for the window 16 dialog: one or two entries, depending on
   * Game.PURCHASE_ENABLED[5].
   */
  public static int[] lsButtons;
  /**
   * Result code of the last network call; window 7 shows the string named "er" plus this value.
   */
  private static int nError;

  public static final int WND_BUY_MIX = 13;

  /**
   * Crystal target of the level; maxCrystalsString holds its text.
   */
  public int maxCrystals;
  private String maxCrystalsString;
  /**
   * crystals counts crystals already sent flying (addTask refuses more once it reaches
   * maxCrystals), while crystalsCount counts those that have landed and are shown on the bar.
   */
  private int crystalsCount;
  public int crystals;
  private String crystalsCountString;
  /**
   * Row of xodi that playback reads; the touch build of level 20 uses row 40.
   */
  public static int puzzLevel;
  /**
   * Price shown by window 17 when the player lacks gold.
   */
  private static int skoka_net_gold;

  /**
   * Set once a video reward is requested, so pressing the button again does nothing; showWindow
   * clears it when a purchase or reward window opens.
   */
  private boolean FyberRWDisabled = false;
  /**
   * -1 when idle; values 0 to 2 step process through the network action chosen by kudaPosleGdite.
   */
  private int synchronizeStep = -1;
  private int kudaPosleGdite = 0;
  
  /**
   * needToVV2 allows window 20 once per level from level 2 on in quest mode. toVV2 is a flag that
   * initClock sets when the clock type drops and that process clears every frame.
   */
  public static boolean needToVV2;
  public static boolean toVV2;
  
  /**
   * Free uses per level, reset to 1 by restart; they are spent before bought counts and the stored
   * global count.
   */
  private int mixCount = 1;
  private int hintFreeCount = 1;


  /**
   * Size of the text frame from animation 27, used to place award banners and lessons 12 and 13.
   */
  private int textFrameWidth;
  private int textFrameHeight;

  /**
   * Flags read by the next validate: show the level banner, and play the start sound once.
   */
  private boolean showLevelNumber;
  /**
   * Set while an award banner task runs; checkLesson uses it to trigger lesson 12 or 13.
   */
  private boolean showAward;
  private boolean newLevel;

  /**
   * Copy of Awards.awards[i][0], taken by pushAwards each frame before the board runs and compared
   * by testAwards afterwards.
   */
  private byte[] awards;

  /**
   * Percent added per superAdd step; at 5, twenty steps fill an empty bar.
   */
  private int superProgressInc = 5;

  /**
   * Argument array for Awards.checkAward; index 0 carries the value being reported.
   */
  private int[] awardParam = new int[10];

  /**
   * True while a pick-up slide task is in flight, so another pick-up is refused until
   * processAction lands it.
   */
  private boolean forbidTotem;

  /**
   * Totems hidden at their resting place while a slide task draws them in motion.
   */
  private boolean[] hideTotem = new boolean[7];

  /**
   * itemList holds the colour indices allowed on this level (filled by getItemList); bonusList
   * holds the bonus types 0 to 5 that the town owns.
   */
  public int[] itemList = new int[8];
  public int[] bonusList = new int[6];
  /**
   * Index buffer for mb queries and totem effects, one entry per board cell.
   */
  private int[] tmpList = new int[64];

  /**
   * frame >> frameDiv advances sprite animations once every two frames when frameDiv is 1.
   */
  private int frameDiv = 1;
  private int frame;

  /**
   * Keypad cursor cell, 0 to 7 on each axis. oldX and oldY hold the press point that
   * pointerDragged measures from.
   */
  private int cursorFrame;
  private int cursorX;
  private int cursorY;
  private int oldX;
  private int oldY;

  /**
   * Centre of the menu button text.
   */
  private int menuButtonX;
  private int menuButtonY;

  /**
   * Copy of touch rectangle 3, used to place the hint icon.
   */
  public int[] hintButton;

  /**
   * hintInterval is the remaining cooldown in ms, and hintIntervalMax is its full length, used for
   * the fill; process resets hintIntervalMax to 0 when the cooldown ends.
   */
  private int hintInterval;
  private int hintIntervalMax;

  /**
   * True when hints were requested automatically; process then queries them again while hintTime
   * runs.
   */
  private boolean autoHint;

  /**
   * Index into mb.moves of the hint drawn when hintCount is 1, or -1.
   */
  private int hint = -1;

  /**
   * Lesson being shown, or -1. checkLesson runs its full checks only once every lessonCheckTime
   * ms.
   */
  public int currentLesson = -1;
  private static final int lessonCheckTimeMax = 500;
  private int lessonCheckTime = lessonCheckTimeMax;

  public Town town;

  /**
   * Per-step offsets for the four pieces of an explosion task; the step index stops at the last
   * entry.
   */
  private int[] pathX = new int[] { 5, 10, 15, 20, 25, 30, 35, 40, 45, 50 };
  private int[] pathY = new int[] { 5, 10, 15, 20, 25, 30, 35, 40, 45, 50 };

  /**
   * init marks each row empty by setting its first entry to -1.
   */
  private int[][] path = new int[16][10];

  /**
   * Countdown in ms for window 16, set from LOCK_TIME seconds.
   */
  public static long removeADinterval = 3000;

  public static long removeADtime = 3000;

  /**
   * Music track IDs; validate picks one at random once per instance.
   */
  private int[] music = new int[] { 2, 3, 4 };
  private int curMusic;
  /**
   * Highest-priority sound requested this frame, or -1 if none; playSound() plays it and clears
   * it.
   */
  private int curSound;

  /**
   * Clock rectangle, taken from touch rectangle 6; the text centre comes from rectangle 9.
   */
  private int clockX;
  private int clockY;
  private int clockW;
  private int clockH;
  /**
   * Offscreen image and pixel buffer for drawSectorHi, created at clock size on first use.
   */
  private Image clockBuf;
  public int clockCenterX;
  public int clockCenterY;
  private int[] rgbBuf;
  /**
   * 2 gold, 1 silver, 0 bronze, set by initClock; clock frames are chosen as clockType << 1.
   */
  private int clockType;

  /**
   * Static, so that every instance redraws its static parts after validate or a closed window.
   */
  private static boolean updateBackground;

  /**
   * Super bar drain per frame outside super mode, in the same 1024-scaled units; taken from level
   * column 11.
   */
  private int dust_out_speed;

  /**
   * hintCount is how many moves drawBoard marks, hintTime the remaining display time in ms, and
   * totemCombination the number of activations since the totem was raised.
   */
  private int hintCount;
  private int hintTime;
  private int totemCombination;

  public static final int TT_LEVEL = 0;
  public static final int TT_COMBO = 1;
  public static final int TT_SUPERMODE = 2;
  public static final int TT_NOMOVES = 3;
  
  /**
   * Builds itemList from the bit mask in column 1 of the level row: a clear bit i allows colour i.
   * Only the low seven bits are read. Example: mask 65 (bits 0 and 6 set) gives itemList
   * {1,2,3,4,5} and itemNum 5.
   */
  private void getItemList( int levelIndex )
  {
    int mask_ = Levels.levels[levelIndex][1];
    itemNum = 0;
    for ( int i = 0; i < 7; i++ )
    {
      if ( ( mask_ & 1 ) == 0 )
      {
        itemList[itemNum++] = i;
      }
      mask_ = mask_ >> 1;
    }
  }
  
  /**
   * Rebuilds the current board in place from the level layout and its bonus placements; restart
   * uses it while a puzzle solution is shown. Cells without a placement stay -1 in the 64-cell
   * bonus array.
   */
  private void reinitBoard() {
	  int bonusID = Levels.levels[level][15];
      byte bonusData[] = new byte[64];
      for ( int i = 0; i < bonusData.length; i++ )
      {
    	  bonusData[i] = -1;
      }
      // The source holds byte pairs: a cell byte, then the value stored for that cell.
      byte[] b = Levels.bonusData[bonusID];
      if ( b != null )
      {
        int len = b.length >> 1;
        for ( int i = 0; i < len; i++ )
        {
          int j = i << 1;
          byte cell = b[j++];
          // Index = (cell >> 3) * 8 + (cell & 7), so the high bits pick a group of eight and the
          // low three bits pick an entry within it; for cell 19 this is 2 * 8 + 3 = 19.
          bonusData[( ( cell >> 3 ) * 8 ) + ( cell & 0x07 )] = b[j++];
        }
      }
      // The last flag tells mb whether puzzle mode is active.
      this.mb.reinit( level, Levels.levelsData[bonusID], bonusData, Game.gameMode == 2 );
  }

  /**
   * Starts a fresh level: it clamps the level for the dust speed, builds the board, formats the
   * zeroed clock, and reports 0 to award checks 5 and 16.
   */
  public Match3( Town town, int level )
  {
    egoKod = "Match3";

    this.town = town;
    boardTouch = -8;
    this.level = level;
    // Endless levels past the end of the table reuse the last row.
    int levelIndex = level >= Levels.levels.length ? Levels.levels.length - 1 : level;
    dust_out_speed = Levels.levels[levelIndex][11];
    initBoard();
    updateTimeString();
    awardParam[0] = 0;
	Awards.checkAward( 5, awardParam );
    awardParam[0] = 0;
	Awards.checkAward( 16, awardParam );
  }

  /**
   * Restores a session saved by getData. The reads must match getData's write order exactly:
   * shield flag, mix count, free hints, level, crystal count, board bytes, bonus bytes, minutes,
   * seconds, score.
   */
  public Match3( Town town, byte[] data )
  {
    egoKod = "Match3";

    this.town = town;
    boardTouch = -8;
	DataBuffer dis = new DataBuffer( data );
	boolean steelShield = dis.readBoolean();
	this.mixCount = dis.read();
	this.hintFreeCount = dis.read();
    level = dis.read();
    // Both counters get the saved count, so the bar and the flight cap start from the same value.
    crystals = crystalsCount = dis.readShort();
    int levelIndex = level >= Levels.levels.length ? Levels.levels.length - 1 : level;
    dust_out_speed = Levels.levels[levelIndex][11];
	  byte mboard[] = dis.readArray();
	  byte[] bonusData = dis.readArray();
	  // mb is built with the clamped level index and with the puzzle flag off, and the saved
	  // shield flag is applied afterwards.
	  mb = new Match3Board( this, levelIndex, mboard, bonusData, false );
	  mb.steelShield = steelShield;
    minutes = dis.readShort();
    seconds = dis.readByte();
    // Elapsed seconds rebuilt from the saved clock; for example 2 minutes 5 seconds gives 125.
    gameTime = minutes * 60 + seconds;
    // The ad timer restarts at zero on every resume.
    gameTimeForADS = 0;
    score = dis.readInt();
    updateTimeString();
  }
  
  /**
   * Creates a fresh board for the current level. Levels with a bonusID of 0 or more get a fixed
   * layout and bonus placements; the rest get nulls for both, and mb fills them itself.
   */
  private void initBoard()
  {
    int levelIndex = level >= Levels.levels.length ? Levels.levels.length - 1 : level;
    int bonusID = Levels.levels[levelIndex][15];
    if ( bonusID >= 0 )
    {
      byte bonusData[] = new byte[64];
      for ( int i = 0; i < bonusData.length; i++ )
      {
        bonusData[i] = -1;
      }
      byte[] b = Levels.bonusData[bonusID];
      if ( b != null )
      {
        int len = b.length >> 1;
        for ( int i = 0; i < len; i++ )
        {
          int j = i << 1;
          byte cell = b[j++];
          bonusData[( ( cell >> 3 ) * 8 ) + ( cell & 0x07 )] = b[j++];
        }
      }
      // Passes the unclamped level, and turns the puzzle flag on in game mode 2.
      this.mb = new Match3Board( this, level, Levels.levelsData[bonusID], bonusData, Game.gameMode == 2 );
    }
    else
    {
      this.mb = new Match3Board( this, level, null, null, false );
    }
  }

  /**
   * Serialises the resumable state in the order the byte-array constructor reads it, so any new
   * field must be written and read at the same position. Level, mix and hint counts are cut to a
   * byte, and crystals and minutes to a short.
   */
  public byte[] getData()
  {
	  DataBuffer dos = new DataBuffer( 516 );
	  dos.write( mb.steelShield );
	  dos.write( (byte) this.mixCount );
	  dos.write( (byte) this.hintFreeCount );
	  dos.write( (byte) level );
	  dos.write( (short) crystals );
	  // mb.boardState and mb.bonusState are written as arrays, matching the readArray calls on
	  // restore.
	  dos.write( mb.boardState );
	  dos.write( mb.bonusState );
	  dos.write( (short) minutes );
	  dos.write( (byte) seconds );
	  dos.write( score );
      return dos.getData();
  }

  /**
   * Sets level targets and time thresholds, allocates the task pool, and flags the banner and
   * start sound for the next validate.
   */
  @Override
  public void init()
  {
    // -1 lets validate pick a random track and means no sound is queued.
    this.curMusic = -1;
	this.curSound = -1;
	// Endless mode reads thresholds from the clamped row, because its level can pass the table.
	if ( Game.gameMode == 1 )
	{
	  int l = this.level > Levels.levels.length - 1 ? Levels.levels.length - 1 : this.level;
	  this.maxCrystals = Levels.levels[l][0];
	  if ( this.level > l ) this.maxCrystals += this.level - l;
	  // Endless crystal target: below level 20 it is (level + 1) * 5, so level 3 needs 20; from
	  // level 20 on it is level + 81, so level 25 needs 106.
	  if ( this.level < 20 )
	  {
		this.maxCrystals = ( this.level + 1 ) * 5;
	  }
	  else
	  {
		this.maxCrystals = this.level + 81;
	  }
	  // Thresholds come from minute and second columns; 2 and 30 give 150 seconds.
	  this.goldTime = Levels.levels[l][4] * 60 + Levels.levels[l][5];
	  this.silverTime = Levels.levels[l][7] * 60 + Levels.levels[l][8];
	}
	else
	{
	  this.maxCrystals = Levels.levels[this.level][0];
	  this.goldTime = Levels.levels[this.level][4] * 60 + Levels.levels[this.level][5];
	  this.silverTime = Levels.levels[this.level][7] * 60 + Levels.levels[this.level][8];
	}
	this.maxCrystalsString = Integer.toString( this.maxCrystals );
	// time bonus in percent from the town upgrade
	int crystalUpgrade = this.town.upgrade[2] > 0 ? Town.upgradeParam[2][this.town.upgrade[2] - 1] : 0;
	// The town upgrade stretches both thresholds by a percent, with integer rounding down: at 20
	// percent, 150 seconds becomes 180.
	this.goldTime += this.goldTime * crystalUpgrade / 100;
	this.silverTime += this.silverTime * crystalUpgrade / 100;
	// Bronze time is silver plus 10 percent, raised to the next multiple of 5 (by a full 5 when it
	// is already a multiple) and capped at silver + 60. Silver 180 gives 198, then 200; silver 700
	// gives 770, then 775, capped to 760.
	this.bronTime = silverTime;
	this.bronTime += bronTime / 10;
	this.bronTime += 5 - ( bronTime % 5 );
	if ( this.bronTime - this.silverTime > 60 ) this.bronTime = this.silverTime + 60;
	// initClock needs the thresholds above to be set first.
	initClock();
    // The pool holds references only; addTask allocates each slot the first time it is used.
    task = new int[MAX_TASK][];
    taskTmp = new int[MAX_TASK][];
    if ( Game.gameMode == 1 )
    {
      int l = this.level > Levels.levels.length - 1 ? Levels.levels.length - 1 : this.level;
      getItemList( l );
    }
    else
    {
      getItemList( this.level );
    }
    for ( int i = 0; i < path.length; i++ )
    {
      path[i][0] = -1;
    }
    currentTotem = -1;

    // Sized like Awards.awards, so testAwards can compare index by index.
    awards = new byte[Awards.awards.length];

    initScore();
    initBonus();
    
    // validate consumes both flags: it queues the level banner and plays start sound 2 once.
    showLevelNumber = true;
    newLevel = true;
    start();
  }

  /**
   * Lists the bonus types (0 to 5) with a positive town stock; selBonus draws from this list.
   */
  private void initBonus()
  {
    bonusNum = 0;
    for ( int i = 0; i < 6; i++ )
    {
      if ( town.bonus[i] <= 0 ) continue;
      bonusList[bonusNum++] = i;
    }
  }

  /**
   * globalScore comes from the mode: the quest total in mode 0, 0 in endless, the puzzle total in
   * mode 2. Other modes keep the previous value.
   */
  private void initScore()
  {
	  if ( Game.gameMode == 0)
		  globalScore = Game.questScore;
	  else if ( Game.gameMode == 1)
		  globalScore = 0;
	  else if ( Game.gameMode == 2)
		  globalScore = Game.puzzleScore;

    scoreString = Integer.toString( score + globalScore );
  }

  /**
   * Scales the bar to the landed count and snaps the drawn length to it, so nothing animates. For
   * example max 300, count 12 and target 40 give 90. maxCrystals must not be zero.
   */
  private void initCrystalBar()
  {
    this.crystalBarH = this.crystalBarMax * this.crystalsCount / this.maxCrystals;
    this.crystalBarCurH = this.crystalBarH;

    this.crystalsCountString = Integer.toString( this.crystalsCount );
  }

    /**
     * Draw order: field frame, grid when showing a solution, super bar, items with overlays, hint
     * arrows, selection cursor, then the playback arrow.
     */
    private void drawBoard()
    {


        int x = boardX;
        int y = boardY;
        if(!Game.isStaticDraw)
            Loader.drawAnimation(11, 1, gameFieldX, gameFieldY);
        // While a solution is shown, a grey grid is drawn every 7 pixels across the board.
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
        // Slowed frame counter for cursor and hint animations.
        int frm = frame >> frameDiv;
        int sel = mb.selectedItem;
        for(int i = 0; i < cnt; i++)
        {
            Match3Item item = items[i];
            if(item == null)
                continue;
            int xi = item.x;
            int yi = item.y;
            // With keypad input the selected item jitters by a random pixel or so on each axis.
            if(!Game.isTouch && sel >= 0 && item == items[sel])
            {
                xi += GameUtil.getRandom(3) - 1;
                yi += GameUtil.getRandom(3) - 1;
            }
            int type = item.type;
            int clr = item.frame >> frameDiv;
            // Items without a bonus use animation 16, frame (type >> 1) * 8 plus the colour phase;
            // type 5 with phase 3 gives 2 * 8 + 3 = 19. Other items draw their type directly from
            // animation 4.
            if(item.bonus == 0)
                Loader.drawAnimation(16, (type >> 1 << 3) + (clr & 7), xi + x + bonusOffs, yi + y + bonusOffs);
            else
                Loader.drawAnimation(4, type, xi + x, yi + y);
            // A bonus adds animation 16 + bonus: bonus 3 adds a level frame 8 + bonusLevel, and
            // bonus 1 adds a two-frame blink at 8 + 2 * bonusLevel. Without a bonus, frozen items
            // get frame 15 and odd types get a ten-frame overlay.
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
            // Items in action 4 get a six-frame effect on top.
            if(item.action == 4)
                Loader.drawAnimation(22, frm % 6, xi + x, yi + y);
        }

        int xi = frm & 3;
        // With hintCount 1 only mb.moves[hint] is marked; otherwise the first hintCount moves are.
        // The arrow is animation 9 minus the direction, and the cell is column moves[i][1] and row
        // moves[i][0].
        if(hintCount > 0)
        {
            if(hintCount == 1)
                Loader.drawAnimation(9 - mb.moves[hint][2], xi, x + mb.moves[hint][1] * itemSize, y + mb.moves[hint][0] * itemSize);
            else
            {
                for(int i = 0; i < hintCount; i++)
                    Loader.drawAnimation(9 - mb.moves[i][2], xi, x + mb.moves[i][1] * itemSize, y + mb.moves[i][0] * itemSize);

            }
        }
        // Touch input and the solution show put the cursor on the selected item; keypad input puts
        // it on the cursor cell.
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
        // The playback arrow appears after the move's own cell was selected, that is, while
        // nadoXodit is false.
        if(Game.pokazPuzz && sel >= 0 && items[sel] != null && !nadoXodit)
        {

            int ax = 0;
            int ay = 0;
            int yi = 0;
            // Directions 0 and 1 use the horizontal arrow and 2 and 3 the vertical one; 1 and 3
            // also shift back a full cell, so the arrow covers the cell before the move's cell.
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

    /**
     * Super progress is percent << 10, so the filled width is superBarW * progress / 100 >> 10. At
     * 0x19000 this is W * 102400 / 100 >> 10 = W, and at 0xC800 it is W / 2. dConst.var(81)
     * chooses a horizontal clip (0) or a vertical clip from the bottom.
     */
    private void drawSuperBar()
    {

        Loader.drawAnimation(11, 2, superBarX, superBarY);
        if(Game.pokazPuzz)
        {
            // While a solution is shown, the bar is always drawn full and blinking.
            if(dConst.var(81) == 0)
                Loader.drawAnimationClip(11, 3 + (frame >> frameDiv & 1), superBarX, superBarY, (superBarW * 0x19000) / 100 >> 10, superBarH, -1);
            else
            {
                // Vertical variant: the clip height is the filled share of superBarH, measured up
                // from the bar's bottom edge.
                int a = (0x19000 * superBarH) / 100 >> 10;
                Loader.canvasClip(0, superBarY + superBarH - a, Width, a);
                Loader.drawAnimation(11, 3 + (frame >> frameDiv & 1), superBarX, superBarY);
                Loader.canvasRestore();
            }
            // Three nested rectangles in a colour that changes every two frames frame the board
            // during the show.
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
            Loader.g.drawRect(boardX, boardY, boardWidth - 1, boardWidth - 1);
            Loader.g.drawRect(boardX + 1, boardY + 1, boardWidth - 3, boardWidth - 3);
            Loader.g.drawRect(boardX + 2, boardY + 2, boardWidth - 5, boardWidth - 5);
            if(++forPokazPuzz > 5)
                forPokazPuzz = 0;
        } else
        if(superProgress > 0)
            if(dConst.var(81) == 0)
            {
                // In super mode the bar alternates between two frames; otherwise it shows one
                // still frame.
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

    /**
     * On each call it reads remote settings, fills price and count placeholders in texts, and
     * loads the resource pack. On the first call, while touch is null, it lays out every HUD
     * element; every call then refreshes the level string, music and the pending banner.
     */
    @Override
    public void validate()
    {
        if(fyberSP.enableGameBan)
        {
            // Property keys end in "a" for test group 1 and in "b" otherwise; the banner is turned
            // on or off to match the setting.
            boolean adsBanners = HCLib.getGlobalProperty("Ads_banners_lvl_".concat(HCLib.getGlobalProperty("AMPL_test_group", 0) != 1 ? "b" : "a"), 0) == 1;
            if(adsBanners && !fyberSP.needGameBan)
                Game.fyber.initMaxBanGame();
            else
            if(!adsBanners && fyberSP.needGameBan)
                Game.fyber.deinitMaxBanGame();
        }
        // Uses per video reward and the seconds between level breaks, with defaults 2, 2 and 120.
        Game.skokaPEREMESH = HCLib.getGlobalProperty("shuffles_per_rv_".concat(HCLib.getGlobalProperty("AMPL_test_group", 0) != 1 ? "b" : "a"), 2);
        Game.skokaPODSKAZ = HCLib.getGlobalProperty("hints_per_rv_".concat(HCLib.getGlobalProperty("AMPL_test_group", 0) != 1 ? "b" : "a"), 2);
        Game.skokaSekDoInter = HCLib.getGlobalProperty("lvl_break_timeout_".concat(HCLib.getGlobalProperty("AMPL_test_group", 0) != 1 ? "b" : "a"), 120);
        // In T537, %pp% becomes the price (default 30) and %nn% the count, so "%nn% for %pp%"
        // becomes "2 for 30". The filled text is stored back, so later calls find no placeholders
        // and read the price only while %pp% is still present.
        String ss = StringManager.getProperty("T537");
        int iap = ss.indexOf("%pp%");
        if(iap != -1)
        {
            Game.skokaPEREMESHgold = HCLib.getGlobalProperty("Bonus_price", 30);
            ss = (new StringBuilder()).append(ss.substring(0, iap)).append(Game.skokaPEREMESHgold).append(ss.substring(iap + "%pp%".length())).toString();
        }
        int ind = ss.indexOf("%nn%");
        StringManager.setProperty("T537", ind != -1 ? (new StringBuilder()).append(ss.substring(0, ind)).append(Game.skokaPEREMESH).append(ss.substring(ind + "%nn%".length())).toString() : ss);
        StringManager.setProperty("T544", (new StringBuilder()).append(StringManager.getProperty("T609")).append(" ").append(Game.skokaPEREMESH).toString());
        ss = StringManager.getProperty("T547");
        ind = ss.indexOf("%nn%");
        StringManager.setProperty("T547", ind != -1 ? (new StringBuilder()).append(ss.substring(0, ind)).append(Game.skokaPEREMESH).append(ss.substring(ind + "%nn%".length())).toString() : ss);
        // T536, T543 and T546 get the same treatment for hints, using the hint count and price.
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
        // Screens at least 1280 wide that are not 720 tall load /e.l; the rest load /h.l.
        if(GameView.Width >= 1280 && GameView.Height != 720)
            Loader.init("/e.l", 5);
        else
            Loader.init("/h.l", 5);
        updateBackground = true;
        // The layout is built only while touch is null, so a later validate keeps the shifted
        // rectangles instead of shifting them again.
        if(touch == null)
        {
            if(Game.orientation == 0)
            {
                // Landscape layout: at exactly 1280 by 720, layout 0 of animation 0 is used;
                // otherwise Game.stageTouch picks it.
                touch = Loader.getAnimationRect(0, GameView.Width == 1280 && GameView.Height == 720 ? 0 : Game.stageTouch);
                totemPos = Loader.getAnimationRect(12, 0);
                needGameBanTut = false;
                if (fyberSP.needGameBan)
                {
                    // move HUD elements aside to make room for the in-game banner
                    needGameBanTut = true;
                    // Both corners of each rectangle move by the same amount, so rectangles shift
                    // without resizing: 4 and 5 go right 120 and down 150, while 6 and 9 go left
                    // 80 and up 30.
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
            // Keeps the menu rectangles 0 and 7 (and 8 when dConst.var(85) is 1) at the same
            // distance from the bottom of the real screen. With a stage height of 480 and a top of
            // 430, difY is 50, so on a 540-high screen the top becomes 490.
            if(dConst.var(84) == 1)
            {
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
                // The board field and crystal block move by Game.correctStageY.
                touch[1][1] += Game.correctStageY;
                touch[10][1] += Game.correctStageY;
            }
            // Every size below comes from animation 15: rectangle 0 gives the cell, 1 the bonus, 2
            // the explosion and 4 the lightning sprite.
            itemSize = Loader.getAnimationRect(15, 0)[0][2];
            Match3Board.itemSize = itemSize;
            Match3Item.itemSize = itemSize;
            Match3Item.maxSpeed = dConst.itemSpeed[16];
            // StringManager.uskor makes items move four times faster.
            if(StringManager.uskor)
                Match3Item.maxSpeed <<= 2;
            bonusSize = Loader.getAnimationRect(15, 1)[0][2];
            bonusOffs = (itemSize - bonusSize) / 2;
            explosionOffs = (itemSize - Loader.getAnimationRect(15, 2)[0][2]) / 2;
            lightingOffs = (itemSize - Loader.getAnimationRect(15, 4)[0][2]) / 2;
            // From here on, positions depend on itemSize and the field origin, so these lines must
            // run after it is set.
            boardWidth = 8 * itemSize;
            int areaRect[][] = Loader.getAnimationRect(11, 0);
            gameFieldX = touch[1][0];
            gameFieldY = touch[1][1];
            boardX = gameFieldX + areaRect[0][0];
            boardY = gameFieldY + areaRect[0][1];
            // Touch rectangle 1 is resized to the board, so a tap inside the board hits index 1.
            touch[1][2] = boardX + boardWidth;
            touch[1][3] = boardY + boardWidth;
            boardTouch = -8;
            mb.boardX = boardX;
            mb.boardY = boardY;
            superBarX = gameFieldX + areaRect[1][0];
            superBarY = gameFieldY + areaRect[1][1];
            // Width and height are right minus left and bottom minus top.
            superBarW = areaRect[1][2] - areaRect[1][0];
            superBarH = areaRect[1][3] - areaRect[1][1];
            crystalBlockX = touch[10][0];
            crystalBlockY = touch[10][1];
            if (needGameBanTut)
                crystalBlockY += fyberSP.shiftGameH;
            // dConst.var(32) picks the vertical (38) or horizontal (39) crystal block, and
            // crystalBarMax is the bar length along its fill axis.
            areaRect = Loader.getAnimationRect(38 + dConst.var(32), 0);
            crystalBarMax = dConst.var(32) != 0 ? areaRect[0][2] - areaRect[0][0] : areaRect[0][3] - areaRect[0][1];
            crystalBarX = crystalBlockX + areaRect[0][0];
            crystalBarY = crystalBlockY + areaRect[0][1];
            // Text positions are rectangle centres: left plus half the width.
            crystalText1X = crystalBlockX + areaRect[1][0] + (areaRect[1][2] - areaRect[1][0] >> 1);
            crystalText1Y = crystalBlockY + areaRect[1][1] + (areaRect[1][3] - areaRect[1][1] >> 1);
            crystalText2X = crystalBlockX + areaRect[2][0] + (areaRect[2][2] - areaRect[2][0] >> 1);
            crystalText2Y = crystalBlockY + areaRect[2][1] + (areaRect[2][3] - areaRect[2][1] >> 1);
            // With the banner, the bar loses the same length that the block moved down.
            if (needGameBanTut)
                crystalBarMax -= fyberSP.shiftGameH;
            // initCrystalBar needs crystalBarMax, so it must run after the lines above.
            initCrystalBar();
            clockX = touch[6][0];
            clockY = touch[6][1];
            clockCenterX = touch[9][0] + (touch[9][2] - touch[9][0] >> 1);
            clockCenterY = touch[9][1] + (touch[9][3] - touch[9][1] >> 1);
            clockW = touch[6][2] - touch[6][0];
            clockH = touch[6][3] - touch[6][1];
            // The hint button position is copied so drawGameButtons can place the icon from it.
            hintButton = (new int[] {touch[3][0], touch[3][1], touch[3][2], touch[3][3]});
            menuButtonX = touch[0][0] + (touch[0][2] - touch[0][0] >> 1);
            menuButtonY = touch[0][1] + (touch[0][3] - touch[0][1] >> 1);
            scoreX = touch[5][0] + (touch[5][2] - touch[5][0] >> 1);
            scoreY = touch[5][1] + (touch[5][3] - touch[5][1] >> 1);
            totemX = touch[8][0];
            totemY = touch[8][1];
            int cnt = totemPos.length;
            totemTouch = new int[cnt][4];
            // Hit rectangles become absolute by adding the panel origin to both corners.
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
            // The board is filled only after its position and the cell size are known.
            mb.fillBoard(Game.gameMode == 2);
        }

        updateLevelString();
        // Endless level number stored one-based.
        if(Game.gameMode == 1)
            Game.endlessLevel = level + 1;
        Loader.setFrameStyle(2);
        Loader.setFrameStyle(1, 34);
        endGame = -1;
        // Window 20 is allowed only in quest mode from level 2 on.
        if(Game.gameMode == 0 && level >= 2)
            needToVV2 = true;
        else
            needToVV2 = false;
        // The track is chosen once per instance, because curMusic stays set after this.
        if(curMusic < 0)
            curMusic = music[GameUtil.getRandom( music.length)];
        Game.playMusic(curMusic);
        if (newLevel)
        {
            newLevel = false;
            playSound(2);
        }
        if (showLevelNumber)
        {
            // Task 2 shows the level banner for 3000 ms.
            addTask(new int[] {2, 3000});
            showLevelNumber = false;
        }
    }
	
  /**
   * Horizontal variant: the fill is clipped to crystalBarCurH pixels from the bar's left edge, so
   * it grows left to right.
   */
  private void drawCrystalBarH() {
	  
	int                 tmpX            = this.crystalBarX;
	int                 tmpH            = this.crystalBarCurH;
	
	if (!Game.isStaticDraw) {
		Loader.drawAnimation(39, 1, this.crystalBlockX, this.crystalBlockY);
	}
	// The clip spans the full height but starts at the bar x, so only the width limits the fill.
	Loader.canvasClip(tmpX, 0, tmpH, Height);
	Loader.drawAnimation(39, 2, this.crystalBarX, this.crystalBarY);
	Loader.canvasRestore();
	
	Game.imgFnt[3].drawString(this.crystalsCountString, this.crystalText1X, this.crystalText1Y, Graphics.VCENTER | Graphics.HCENTER);
	Game.imgFnt[3].drawString(this.maxCrystalsString, this.crystalText2X, this.crystalText2Y, Graphics.VCENTER | Graphics.HCENTER);
  }

  /**
   * Vertical variant: the fill is clipped from the bottom. With max 300 and current 90, the clip
   * starts 210 pixels below crystalBarY.
   */
  private void drawCrystalBarV() {
	  
	int                 tmpH            = this.crystalBarCurH;
	
	if (!Game.isStaticDraw) {
		Loader.drawAnimation(38, 1, this.crystalBlockX, this.crystalBlockY);
	}
	Loader.canvasClip(0, this.crystalBarY + this.crystalBarMax - tmpH, Width, tmpH);
	Loader.drawAnimation(38, 2, this.crystalBarX, this.crystalBarY);
	Loader.canvasRestore();
	
	Game.imgFnt[3].drawString(this.crystalsCountString, this.crystalText1X, this.crystalText1Y, Graphics.VCENTER | Graphics.HCENTER);
	Game.imgFnt[3].drawString(this.maxCrystalsString, this.crystalText2X, this.crystalText2Y, Graphics.VCENTER | Graphics.HCENTER);
  }

  /**
   * Draws the clock face into an offscreen buffer, erases the elapsed sector with magenta, turns
   * magenta pixels transparent and blits the result. The buffer is created at the clock size, so w
   * and h must not exceed clockW and clockH.
   */
  private void drawSectorHi( int tmpX, int tmpY, int w, int h, int sweep ) {
    if( this.clockBuf == null ) {
      this.clockBuf = Image.createImage( this.clockW, this.clockH );
      this.rgbBuf = new int[ this.clockW * this.clockH ];
    }

    // draw on clockBuf image
    Graphics origG = Game.getGraphics();
    Graphics g = this.clockBuf.getGraphics();
    Game.setGraphics( g );
    // Magenta is the transparency key: the whole buffer starts in it, and the arc is painted in
    // it.
    Loader.setColor( 0xFFFF00FF );
    Loader.fillRect( 0, 0, w, h );
    // The argument is the elapsed angle; the arc needs the remaining angle.
    sweep = 360 - sweep;
    /* draw background */
    if( this.clockType == 0 ) {
      Loader.drawAnimation( 10, 4, 0, 0 );
    } else {
      Loader.drawAnimation( 10, ( ( this.clockType-1 ) << 1 ), 0, 0 );
    }
    Loader.setColor( 0xFFFF00FF );
    // The arc is inset 5 pixels and starts at 90 degrees.
    Loader.fillArc( 5, 5, w - 10, h - 10, 90, sweep );

    // magenta pixels become transparent
    this.clockBuf.getRGB( this.rgbBuf, 0, w, 0, 0, w, h );
    int count = this.rgbBuf.length;
    for( int i = 0; i < count; i++ ) {
      if( this.rgbBuf[ i ] == 0xFFFF00FF ) {
        this.rgbBuf[ i ] = 0;
      }
    }
    // The original graphics target must be restored before drawing to the screen.
    Game.setGraphics( origG );
    
    // draw image onto screen
    Loader.drawRGB( this.rgbBuf, 0, w, tmpX, tmpY,
                    w, h, true );
  }
  
  /**
   * Draws the clock frame for its type and, in quest mode, the elapsed-time sector, then the net,
   * the light, the stopped icon and either the undo icon or the time text.
   */
  private void drawClock() {
    int     tmpX    = this.clockX, tmpY = this.clockY;
    int     sweep   = 0;

    Loader.drawAnimation( 10, ( this.clockType<<1 ), tmpX, tmpY );
    
    if( Game.gameMode == 0 ) {
      if( this.clockType > 0 ) {
        // The gold clock sweeps over goldTime: with goldTime 150 and gameTime 75 it shows 180
        // degrees. The silver clock sweeps over the gap between the thresholds: gold 150, silver
        // 180 and time 165 also give 180.
        if( this.gameTime <= this.goldTime ) {
          sweep = 360 * this.gameTime / this.goldTime;
        } else {
      	  sweep = 360 * ( this.gameTime - this.goldTime ) / ( this.silverTime - this.goldTime );
        }
        drawSectorHi_( tmpX, tmpY, this.clockW, this.clockH, sweep );
      }
      if( this.clockType == 0 ) {
        // The bronze clock shows its progress toward bronTime only from level 8 on.
        if( this.level >= 8 ) {
          sweep = 360 * ( this.gameTime - this.silverTime ) / ( this.bronTime - this.silverTime );
          drawSectorHi_( tmpX, tmpY, this.clockW, this.clockH, sweep );
        }
      }
    }

    // draw net
    Loader.drawAnimation( 10, 6, tmpX, tmpY );

    // draw light
    Loader.drawAnimation( 10, this.clockType+7, tmpX, tmpY );

    // draw stopped icon
    Loader.drawAnimation( 10, ( this.clockType<<1 )+1, tmpX, tmpY );

    // draw undo icon in puzzle mode, time string otherwise
    if (Game.gameMode == 2) {
      // Puzzle mode shows the undo icon instead of the time, but only while an undo exists and no
      // solution is shown.
      if (this.mb.hasUndo() && !Game.pokazPuzz) {
        Loader.drawAnimation(10, 10, tmpX, tmpY);
      }
    } else {
      Game.imgFnt[3].drawString( this.timeString, this.clockCenterX,
                                 this.clockCenterY, Graphics.VCENTER | Graphics.HCENTER );
    }
  }
  
  /**
   * Splits the elapsed angle, counted clockwise from 12 o'clock, into up to five triangles from
   * the clock centre to the frame edge, and stores them in sTime with their count in cTime.
   * Example: w = h = 100 at (0,0) and sweep 30 give (50,0), (78,0), (50,50), since 50 * tan 30 is
   * about 28.
   */
  private void drawSectorHi_( int tmpX, int tmpY, int w, int h, int sweep ) {
    cTime = 0;
    if (sweep < 45) {
      sTime[0] = ( w >> 1 ) + tmpX;    //    ____
      sTime[1] = tmpY;                 // mid|/  |
      sTime[2] = (int) ( ( h >> 1 ) * Math.tan( Math.toRadians( sweep ) ) ) + sTime[0];
      sTime[3] = tmpY;
      sTime[4] = sTime[0];
      sTime[5] = ( h >> 1 ) + tmpY;
      cTime++;
    } else {
      // From 45 degrees on, the first triangle covers the whole top-right half edge, and the next
      // ones continue from the corner.
      sTime[0] = ( w >> 1 ) + tmpX;    //    ____
      sTime[1] = tmpY;                 //    |  /|
      sTime[2] = tmpX + w;
      sTime[3] = tmpY;
      sTime[4] = sTime[0];
      sTime[5] = ( h >> 1 ) + tmpY;
      cTime = 1;
      // Below 135 degrees, the point runs down the right edge at centreY + w/2 * tan(sweep - 90);
      // at 90 degrees this is the centre height.
      if (sweep < 135) {
        sTime[6] = sTime[2];
        sTime[7] = tmpY;      
        sTime[8] = sTime[2];
        sTime[9] = (int) ( ( w >> 1 ) * Math.tan( Math.toRadians( sweep - 90 ) ) ) + sTime[5];
        sTime[10] = sTime[0];
        sTime[11] = sTime[5];
        cTime++;
      } else {
        sTime[6] = sTime[2];
        sTime[7] = tmpY;      
        sTime[8] = sTime[2];
        sTime[9] = tmpY + h;
        sTime[10] = sTime[0];
        sTime[11] = sTime[5];
        cTime++;
        // Below 225 degrees, the point runs left along the bottom edge at centreX - h/2 *
        // tan(sweep - 180).
        if (sweep < 225) {
          sTime[12] = sTime[8];                 //    ____
          sTime[13] = tmpY + h;                 //    |\  |
          sTime[14] = sTime[0] - (int) ( ( h >> 1 ) * Math.tan( Math.toRadians( sweep - 180 ) ) );
          sTime[15] = tmpY + h;
          sTime[16] = sTime[4];
          sTime[17] = sTime[5];
          cTime++;
        } else {
          sTime[12] = sTime[8];                 //    ____
          sTime[13] = tmpY + h;                 //    | \ |
          sTime[14] = tmpX;
          sTime[15] = tmpY + h;
          sTime[16] = sTime[4];
          sTime[17] = sTime[5];
          cTime++;
          // Below 315 degrees, the point runs up the left edge.
          if (sweep < 315) {
            sTime[18] = tmpX;                     //    ____
            sTime[19] = tmpY + h;                 //    |/ \|
            sTime[20] = tmpX;
            sTime[21] = sTime[5] - (int) ( ( w >> 1 ) * Math.tan( Math.toRadians( sweep - 270 ) ) );
            sTime[22] = sTime[0];
            sTime[23] = sTime[5];
            cTime++;
          } else {
            sTime[18] = tmpX;                     //    ____
            sTime[19] = tmpY + h;                 //    | / |
            sTime[20] = tmpX;
            sTime[21] = tmpY;
            sTime[22] = sTime[0];
            sTime[23] = sTime[5];
            cTime++;
            // The last piece closes along the top toward the centre; tan(sweep - 360) is negative,
            // so the x lies left of centre, and 360 closes it exactly.
            if (sweep < 360) {                      //    ____
              sTime[24] = tmpX;                     //    |  \|
              sTime[25] = tmpY;
              sTime[26] = (int) ( ( h >> 1 ) * Math.tan( Math.toRadians( sweep - 360 ) ) ) + sTime[0];
              sTime[27] = tmpY;
              sTime[28] = sTime[0];
              sTime[29] = sTime[5];
              cTime++;
            } else {                                //    ____
              sTime[24] = tmpX;                     //    |\/|
              sTime[25] = tmpY;
              sTime[26] = sTime[0];
              sTime[27] = tmpY;
              sTime[28] = sTime[0];
              sTime[29] = sTime[5];
              cTime++;
            }
          }
        }
      }
    }
    // The highlighted frame is drawn only when at least one triangle was built, and it follows the
    // clock type the same way drawSectorHi does.
    if( cTime > 0 ) {
      if( this.clockType == 0 ) {
        Loader.drawAnimationHi( 10, 4, tmpX, tmpY );
      } else {
        Loader.drawAnimationHi( 10, ( ( this.clockType-1 ) << 1 ), tmpX, tmpY );
      }
    }
  }

  /** draw totems, the current one with shake offset */
  private void drawTotems() {
    int           tmpX = this.totemX, tmpY = this.totemY;

    // The panel background is skipped in static drawing, because drawStatic paints it.
    if( !Game.isStaticDraw ) {
      Loader.drawAnimation( 12, 1, tmpX, tmpY );
    }
    if( Game.gameMode != 2 ) {
      for( int i = 0; i < 7; i++ ) {
        // Skips the raised totem, any totem hidden by a slide task, and any the town does not own
        // (level 0).
        if( ( this.currentTotem != i ) && ( this.hideTotem[i] != true ) && ( this.town.totem[i] > 0 ) ) {
          Loader.drawAnimation( 12, i+2, this.totemPos[i][0] + tmpX, this.totemPos[i][1] + tmpY );
        }
      }
      if ( this.currentTotem >= 0 ) {
        Loader.drawAnimation( 12, this.currentTotem + 2,
                              this.totemPos[7 + this.currentTotem][0] + tmpX + this.totemShakeX,
                              this.totemPos[7 + this.currentTotem][1] + tmpY + this.totemShakeY );
      }
    }
  }

  /**
   * Portrait variant on animation 36. Unlike the landscape version, it skips the panel background
   * in puzzle mode too.
   */
  private void drawTotemsH() {
	    int           tmpX = this.totemX, tmpY = this.totemY;

	    if( Game.gameMode != 2 ) {
		    if( !Game.isStaticDraw ) {
		        Loader.drawAnimation( 36, 1, tmpX, tmpY );
		    }
	      for( int i = 0; i < 7; i++ ) {
	        if( ( this.currentTotem != i ) && ( this.hideTotem[i] != true ) && ( this.town.totem[i] > 0 ) ) {
	          Loader.drawAnimation( 36, i+2, this.totemPos[i][0] + tmpX, this.totemPos[i][1] + tmpY );
	        }
	      }
	      if ( this.currentTotem >= 0 ) {
	        Loader.drawAnimation( 36, this.currentTotem + 2,
	                              this.totemPos[7 + this.currentTotem][0] + tmpX + this.totemShakeX,
	                              this.totemPos[7 + this.currentTotem][1] + tmpY + this.totemShakeY );
	      }
	    }
  }

  private void drawLevelNum(int parTextTracing) {
    int     tmpX = this.boardX + ( this.boardWidth >> 1 );
    int     tmpY = this.boardY + ( this.boardWidth >> 1 );
    // The font tracing is overridden only for this string and restored afterwards, so the banner's
    // spacing animation does not leak into other text.
    int     prom = Game.imgFnt[0].tracing;
    if (parTextTracing > 0) {
      Game.imgFnt[0].tracing = parTextTracing;
    }
    Game.imgFnt[0].drawString(this.levelString, tmpX, tmpY, Graphics.VCENTER| Graphics.HCENTER);
    Game.imgFnt[0].tracing = prom;
  }

  private void drawAward( int parName ) {
    int tmpX = this.boardX + ( ( this.boardWidth - this.textFrameWidth ) >> 1 );
    // The frame sits 10 pixels above the bottom of the board, centred horizontally.
    int tmpY = ( this.boardY + this.boardWidth ) - this.textFrameHeight - 10;
    int textX = this.boardX + ( this.boardWidth >> 1 );
    int textY = tmpY + ( this.textFrameHeight >> 1 );
    
    Loader.drawAnimation( 27, 1, tmpX, tmpY );
    // Award names are every second text ID from 125: award 3 reads T131.
    String msg = StringManager.getProperty("T" + ( 125 + ( parName << 1 ) ) );
    int width = this.textFrameWidth - dConst.AWARD_BOX_MINUS_KUB;
    // Text wider than the frame is raised by half a line, since the block text then wraps to a
    // second line.
    if ( Game.imgFnt[dConst.var(106)].stringWidth(msg) > width ) {
      textY = textY - ( Game.imgFnt[dConst.var(106)].getHeight() >> 1 );
    }
    Loader.drawBlockText( msg, dConst.var(106), textX + dConst.AWARD_BOX_SDVIG, textY, Graphics.VCENTER | Graphics.HCENTER, width , 0 );
  }

  /**
   * Same tracing save-and-restore as drawLevelNum, for flying text tasks.
   */
  private void drawText( int tmpX, int tmpY, int textId, int parTextTracing ) {
    int prom = Game.imgFnt[0].tracing;
    if (parTextTracing > 0) {
      Game.imgFnt[0].tracing = parTextTracing;
    }

    Game.imgFnt[0].drawString( StringManager.getProperty("T" + textId ), tmpX, tmpY, Graphics.VCENTER | Graphics.HCENTER );
    Game.imgFnt[0].tracing = prom;
  }

  /**
   * Two layouts, chosen by dConst.var(51): the first draws counts beside the buttons plus a gold
   * counter; the second draws puzzle and undo buttons or small counters.
   */
  private void drawGameButtons() {
    if (dConst.var(51) == 0) {
      // mix tiles button
      Loader.drawAnimation(7, (selected == 2) ? 1 : 0, touch[2][0], touch[2][1]);
      if ( Game.gameMode == 2 ) {
        if ( Game.isTouch ) {
          Loader.drawAnimation(7, 4, touch[2][0], touch[2][1]);
        }
      } else {
        // Mix count shown = free uses + bought uses + stored global count, clamped at 0 for
        // display.
        int gm = mixCount + Game.pokupCntMix + HCLib.getGlobalProperty("GLOB_MIX", 0);
        if (gm < 0) {
          gm = 0;
        }
        Loader.drawAnimation(7, 2, this.touch[2][0] - 15, this.touch[2][1]);
        Game.imgFnt[1].drawString("  " + gm, 
            this.touch[2][0] + ((this.touch[2][2] - this.touch[2][0]) >> 1) - 5, 
            this.touch[2][1] + ((this.touch[2][3] - this.touch[2][1]) >> 1), Graphics.VCENTER | Graphics.LEFT);
        }
   
      // hint button
      if( Game.gameMode == 2 ) {
        // In puzzle mode the hint button looks pressed during a show; when the solution is bought
        // the camera image is drawn, otherwise frame 3.
        boolean isButtonPressed = selected == 3 || Game.pokazPuzz;
        // puzzle hint button
        Loader.drawAnimation( 7, ( isButtonPressed ) ? 1 : 0, touch[3][0], touch[3][1] );
        if(! Game.pokazPuzz ) {
          if (Game.pokupPuzzleLevels[level]) {
            if (Game.kameraImg != null) {
              // Large screens that are not 720 tall shift the image 5 pixels right.
              int sdvig = (GameView.Width >= 1280 && GameView.Height != 720) ? 5 : 0;
              Loader.drawImage(Game.kameraImgOld, hintButton[0] + ((this.touch[2][2] - this.touch[2][0]) >> 1) + sdvig,
                  this.touch[2][1] + ((this.touch[2][3] - this.touch[2][1]) >> 1), Graphics.VCENTER | Graphics.HCENTER);
            }
          } else {
            Loader.drawAnimation( 7, 3, hintButton[0], hintButton[1] );
          }
        }
      } else {
        // The button looks pressed during the cooldown.
        boolean isButtonPressed = ( selected == 3 ) || ( this.hintInterval > 0 );

        // hint button
        Loader.drawAnimation( 7, ( isButtonPressed ) ? 1 : 0, touch[3][0], touch[3][1] );
        if ( this.hintInterval > 0 ) {
          // Fill = elapsed share of the cooldown: max 10000 with 2500 left gives 75 percent of the
          // button width.
          int     percent = ( this.hintIntervalMax - this.hintInterval ) * 100 / this.hintIntervalMax;
          Loader.drawAnimation( 7, 0, touch[3][0], touch[3][1], percent * ( touch[3][2] - touch[3][0] ) / 100, -1, -1 );
        }
        if( this.hintInterval == 0 ) {
          Loader.drawAnimation( 7, 3, hintButton[0] - 15, hintButton[1] );
          // Hint count shown = free + bought, clamped at 0.
          Game.imgFnt[1].drawString("  " + ( ( this.hintFreeCount + Game.pokupCntHint < 0 ) ? 0 : ( this.hintFreeCount + Game.pokupCntHint ) ),
              this.hintButton[0] + ((this.touch[2][2] - this.touch[2][0]) >> 1) - 5, 
              this.touch[2][1] + ((this.touch[2][3] - this.touch[2][1]) >> 1), Graphics.VCENTER | Graphics.LEFT);
        }
      }
      
      // golds button
      String str = "" + ( ( Town.gold + Game.pokupCntGold < 0 ) ? 0 : ( Town.gold + Game.pokupCntGold ) );
      // The coin and the number are centred on one column: the wider of the two half-widths sets
      // that column.
      int maxWidth = Math.max( Game.monetaImg.getWidth() / 2, Game.imgFnt[3].stringWidth(str) / 2 );
      if (needGameBanTut) {
    	  Loader.drawImage(Game.monetaImg, maxWidth-Game.monetaImg.getWidth() / 2+2, fyberSP.shiftGameH+2, 0);
          Game.imgFnt[3].drawString(str, 
                  maxWidth + 2, Game.monetaImg.getHeight() + fyberSP.shiftGameH + 4, Graphics.TOP | Graphics.HCENTER); 
      } else {
    	  Loader.drawImage(Game.monetaImg, maxWidth-Game.monetaImg.getWidth() / 2+2, 2, 0);
          Game.imgFnt[3].drawString( str, 
                  maxWidth + 2, Game.monetaImg.getHeight() + 4, Graphics.TOP | Graphics.HCENTER); 
      }
      
    } else {
      // hint button
      if( Game.gameMode == 2 ) {
        // puzzle hint button
        Loader.drawAnimation( 7, 6, touch[2][0], touch[2][1] );
        // undo button
        Loader.drawAnimation( 7, ( ( this.mb.hasUndo() && !Game.pokazPuzz ) ? 8 : 7 ), touch[3][0], touch[3][1] );
      } else {
        // Same mix total as above, drawn as a bare number at the button corner.
        int gm = mixCount + Game.pokupCntMix + HCLib.getGlobalProperty("GLOB_MIX", 0);          
        if (gm < 0) {
          gm = 0;
        }
        // mix tiles button    
        Loader.drawAnimation( 7, ( ( ( gm > 0 ) && ! this.mb.isAnimation ) ? 1 : 0 ), touch[2][0], touch[2][1] );
        Game.imgFnt[3].drawString( "" + gm, touch[2][0], touch[2][1], Graphics.TOP | Graphics.LEFT );

        // hint button
        Loader.drawAnimation( 7, ( ( ( ( this.hintInterval > 0 ) || this.mb.isAnimation ) ? 0 : 1 ) + 2 ), touch[3][0], touch[3][1] );
        if ( this.hintInterval > 0 ) {
          int     percent = ( this.hintIntervalMax - this.hintInterval ) * 100 / this.hintIntervalMax;
          Loader.drawAnimation( 7, 3, touch[3][0], touch[3][1], percent * ( touch[3][2] - touch[3][0] ) / 100, -1, -1 );
        }
        if( this.hintInterval == 0 ) {
          Game.imgFnt[3].drawString( "" + ( ( this.hintFreeCount + Game.pokupCntHint < 0 ) ? 0 : ( this.hintFreeCount + Game.pokupCntHint ) ), 
                                        touch[3][0], touch[3][1], Graphics.TOP | Graphics.LEFT );
        }
      }
    }

    // The folder button is part of the static layer, so it is drawn here only in dynamic mode.
    if(! Game.isStaticDraw ) {
      // folder button
      Loader.drawAnimation( 13, Game.orientation, touch[7][0], touch[7][1] );
      if (dConst.var(50) == 0) {
        Game.imgFnt[1].drawString(StringManager.getProperty( "T" + 201 ),
                                  this.menuButtonX, this.menuButtonY,
                                  Graphics.VCENTER | Graphics.HCENTER );
      }
    }
  }

  /**
   * Paints the background, panel, crystal block, board frame and folder button only while
   * updateBackground is set.
   */
  private void drawStatic() {
    Graphics origG = Game.getGraphics();
    if( updateBackground ) {
      
      if (dConst.var(108) == 1) {
        Loader.drawImage(Game.backImg, 0, 0, 0);
      }

      /** draw background and inns (only for static draw) */
      if ( Game.orientation == 0 ) {
        Loader.drawAnimation( 14, 0, 0, 0 );
        // inns guy
        Loader.drawAnimation( 3, 0, touch[4][0], touch[4][1] );
        Loader.drawAnimation( 3, Game.player.sex + 1, touch[4][0], touch[4][1] );
      } else {
        Loader.drawAnimation( 41, 0 , 0, 0 );
        Loader.drawAnimation( 40, 0, touch[4][0], touch[4][1] );
      }
      /** draw totems (only for static draw) */
      if ( Game.orientation == 0 ) {
        Loader.drawAnimation(12, 1, this.totemX, this.totemY);
      } else {
    	Loader.drawAnimation(36, 1, this.totemX, this.totemY);
      }
      /** draw crystals collection (only for static draw) */
      if (needGameBanTut) {
    	  // With the banner, the crystal block is clipped to 722 minus the shift in height, and a
    	  // closing strip is drawn at its new bottom.
    	  Loader.canvasClip(0, crystalBlockY, Width, 722-fyberSP.shiftGameH);
          Loader.drawAnimation( dConst.var(32)+38, 1, this.crystalBlockX, this.crystalBlockY );
          Loader.canvasRestore();
          Loader.drawLeftCollection(6, 977, 282, 44, 11, this.crystalBlockX + 16, crystalBlockY+722-fyberSP.shiftGameH-11);
        } else {
            Loader.drawAnimation( dConst.var(32)+38, 1, this.crystalBlockX, this.crystalBlockY );
        }
      
      /** draw gamebord frame */
      Loader.drawAnimation( 11, 1, this.gameFieldX, this.gameFieldY);
      Loader.drawAnimation( 11, 5, this.gameFieldX, this.gameFieldY);
      
    	// folder button
    	Loader.drawAnimation( 13, Game.orientation, touch[7][0], touch[7][1] );
        if (dConst.var(50) == 0) {
          Game.imgFnt[1].drawString(StringManager.getProperty( "T" + 201 ),
                                  this.menuButtonX, this.menuButtonY,
                                  Graphics.VCENTER | Graphics.HCENTER );
        }

      Game.setGraphics( origG );
    }
  }
  
  private void drawLandscape() {
    // Static mode leaves the background to drawStatic; dynamic mode repaints it every frame.
    if( Game.isStaticDraw ) {
      drawStatic();
    } else {
      if (dConst.var(108) == 1) {
        Loader.drawImage(Game.backImg, 0, 0, 0);
      }
        /** draw background and inns (only for dynamical redraw) */
        Loader.drawAnimation( 14, 0, 0, 0 );
        // inns guy
        Loader.drawAnimation( 3, 0, touch[4][0], touch[4][1] );
        Loader.drawAnimation( 3, Game.player.sex + 1, touch[4][0], touch[4][1] );
      }
    // draw score
    Game.imgFnt[3].drawString( this.scoreString, this.scoreX, this.scoreY, Graphics.VCENTER | Graphics.HCENTER );
    drawClock();
    drawBoard();
    if (dConst.var(32) == 0) {
      drawCrystalBarV();
    } else {
      drawCrystalBarH();
    }
    drawTotems();
    drawGameButtons();
    drawAction();
  }

    private void drawPortrait()
    {
        if( Game.isStaticDraw )
        {
            drawStatic();
        }
        else
        {
            if( dConst.var(108)==1 )
            {
            Loader.drawImage(Game.backImg, 0, 0, 0);
            }
            Loader.drawAnimation(41, 0, 0, 0);
            Loader.drawAnimation(40, 0, touch[4][0], touch[4][1]);
        }
        ImageFont[]  imgFnt = Game.imgFnt;
        // Portrait clock: a horizontal bar from touch rectangle 9, filled by elapsed share in
        // quest mode.
        Loader.drawAnimation(37, clockType+3, touch[9][0], touch[9][1]);

        if( Game.gameMode==0 && clockType>0 )
        {
            int currWidth=touch[9][2]-touch[9][0];
            if( gameTime<=goldTime )
            {
                // Fill width scales like the landscape sweep: gold 150, time 75 and a 200-pixel
                // bar give 100.
                currWidth=gameTime*currWidth/goldTime;
            }
            else
            {
                currWidth=(gameTime-goldTime)*(touch[9][2]-touch[9][0])/
                              (silverTime-goldTime);
            }
            Loader.drawAnimation(37, clockType+2, touch[9][0], touch[9][1],currWidth,-1,-1);
        }
        Loader.drawAnimation(37, clockType, clockX, clockY);
        Game.imgFnt[3].drawString(timeString, clockCenterX, clockCenterY, 3);
        imgFnt[3].drawString(scoreString,scoreX,scoreY,3);

        if (dConst.var(32) == 0)
            drawCrystalBarV();
        else
            drawCrystalBarH();
        drawTotemsH();
        drawBoard();
        drawGameButtons();

        drawAction();
    }

    @Override
    public void paintUI()
    {
        if (Game.orientation == 0)
            drawLandscape();
        else
            drawPortrait();
    }

    @Override
    public void process()
    {
        // Network chain: step 0 opens the waiting window unless it is already up, step 1 lets one
        // more frame pass, and step 2 runs the action chosen by kudaPosleGdite.
        if( synchronizeStep>=0 )
        {
            Window.animate = false;
            switch( synchronizeStep )
            {
                case 0:
                    if( !GameView.netWND(10) )
                    {
                        showWindow(10);
                    }
                    synchronizeStep++;
                    return;
                case 1:
                    synchronizeStep++;
                    return;
                case 2:
                default:
                    synchronizeStep = -1;
                    Window.animate = dConst.var(78)==1;
                    // Actions 1, 3 and 5 send the score; result 202 also records it locally, and
                    // every path ends on window 7 showing the code.
                    if( kudaPosleGdite==1 )
                    {
                        Game.neNadoVMenu = true;
                        nError = YourCraft.sendScores(Game.gameMode,score);
                        nError = Game.proEr14(nError);
                        if( nError==202 )
                        {
                            Game.records.addRecord(Game.gameMode,score);   
                        }
                        GameView.closeModal();
                        showWindow(7);
                        Game.neNadoVMenu = false;
                    }
                    else if( kudaPosleGdite==2 )
                    {
                        Game.neNadoVMenu = true;
                        // Action 2 registers. Result 9191 restarts the chain with action 3,
                        // another non-zero result shows the error, and success restarts it with
                        // action 5.
                        nError = YourCraft.registr();
                        nError = Game.proEr14(nError);
                        if( nError==9191 )
                        {
                           synchronizeStep = 0;
                           kudaPosleGdite = 3;
                           return;
                        }
                        else if( nError!=0 )
                        {
                            GameView.closeModal();
                            showWindow(7);
                            Game.neNadoVMenu = false;
                            return;
                        }
                        synchronizeStep = 0;
                        kudaPosleGdite = 5;
                    }
                    else if( kudaPosleGdite==3 )
                    {
                        Game.neNadoVMenu = true;
                        nError = YourCraft.sendScores(Game.gameMode,score);
                        nError = Game.proEr14(nError);
                        if( nError==202 )
                        {
                            Game.records.addRecord(Game.gameMode,score);   
                        }
                        GameView.closeModal();
                        showWindow(7);
                        Game.neNadoVMenu = false;
                    }
                    else if( kudaPosleGdite==4 )
                    {
                        Game.neNadoVMenu = true;
                        // Action 4 runs the sync call and shows its result.
                        nError = YourCraft.sinProc(true);
                        nError = Game.proEr14(nError);
                        GameView.closeModal();
                        showWindow(7);
                        Game.neNadoVMenu=false;
                    }
                    else if( kudaPosleGdite==5 )
                    {
                        Game.neNadoVMenu = true;
                        nError = YourCraft.sendScores(Game.gameMode,score);
                        nError = Game.proEr14(nError);
                        if( nError==202 )
                        {
                            Game.records.addRecord(Game.gameMode,score);   
                        }
                        GameView.closeModal();
                        showWindow(7);
                        Game.neNadoVMenu=false;
                    }
                    return;
            }
        }
        else
        {
            // At most one second is counted per frame and the rest carries over: 950 + 120 ms
            // counts a second and leaves 70.
            deltaT = Game.deltaT;
            millis = (int)(millis + deltaT);
            if (millis >= 1000)
            {
                millis -= 1000;
                seconds++;
                gameTime++;
                // The ad timer counts only in quest mode while ads are enabled.
                if (Game.gameMode == 0 && Game.nadoReklamu!=0)
                    gameTimeForADS += 1;
                if (Game.gameMode == 0)
                    Game.questTime++;
                else if (Game.gameMode == 2)
                    Game.puzzleTime++;
                // Passing the current threshold switches the clock type.
                if (Game.gameMode == 0 && gameTime > gameTimeTotal) {
                    initClock();
                }
                // Award check 23 runs once per elapsed second.
                Awards.checkAward(23, null);
                if (seconds >= 60) {
                    seconds -= 60;
                    minutes++;
                }

                updateTimeString();
            }
            if (cursorFrame > 0)
                cursorFrame++;

            // The award snapshot is taken before the board step, so testAwards below sees changes
            // made during this frame.
            pushAwards();
            // mb.next returning 1 opens window 1. Otherwise, in quest mode, a bronze clock from
            // level 8 on past bronTime opens window 19, and a clock drop after two minutes opens
            // window 20 once.
            if (mb.next(deltaT) == 1) {
                showWindow(1);
            }else if( Game.gameMode==0 && clockType==0 && level>=8 && gameTime>bronTime )
            {
                showWindow(19);
            }
            else if( Game.gameMode==0 && toVV2 && gameTime>120 && needToVV2 )
            {
                needToVV2=false;
                showWindow(20);
            }

            // toVV2 lasts only the frame in which initClock set it.
            toVV2=false;
            // calcScore reads mb.group, which the board step above filled.
            calcScore();
            if( !Game.pokazPuzz )
            {
                // The combo closes after more than 1100 ms without a match: 9 or more shows text
                // 206, 6 to 8 shows 205, 4 or 5 shows 204, and smaller chains show none.
                if (checkCombo && comboTime > 1100)
                {
                    this.checkCombo = false;
                    if (this.comboStart)
                    {
                        if (this.combo >= 9) {
                            addTask(new int[]{ 4, 1, 206, 3000 });
                        } else if (this.combo >= 6) {
                            addTask(new int[]{ 4, 1, 205, 3000 });
                        } else if (this.combo >= 4) {
                            addTask(new int[]{ 4, 1, 204, 3000 });
                        }
                        if(combo>this.bestCombo) bestCombo=combo;
                    }
                    combo = 0;
                    this.comboStart = false;
                    this.comboItems = 0;
                    this.comboCrystals = 0;
                    comboBonus = 0;
                    this.comboFrozen = 0;
                    comboTime = 0L;
                }
                // calcScore and startMove reset this clock on each match or move.
                comboTime += deltaT;
            }
            else
            {
                // No combos are tracked while a solution is shown.
                this.checkCombo = false;
                combo = 0;
                this.comboStart = false;
                this.comboItems = 0;
                this.comboCrystals = 0;
                comboBonus = 0;
                this.comboFrozen = 0;
                comboTime = 0L;
            }
            // Hints are dropped while the board animates, because their cells may move.
            if (mb.isAnimation)
            {
                hint = -1;
                hintCount = 0;
            }
            // plays back the stored moves of the shown puzzle
            if( Game.gameMode==2 && Game.pokazPuzz && (!mb.isAnimation || (Game.isTouch&&Game.puzzle.match3.level==20)) )
            {
                // The first idle frame arms playback: proigr 0 becomes 1, starting at move 0 after
                // 10 frames.
                if( !mb.isAnimation && nomXod==-1 && proigr==0 )
                {
                    proigr=1;
                    nomXod=0;
                    kadrXod=10;
                    // The touch build of level 20 plays row 40 of xodi.
                    if( Game.isTouch && Game.puzzle.match3.level==20 )
                    {
                        puzzLevel=40;
                    }
                    else
                    {
                        puzzLevel=Game.puzzle.match3.level;
                    }
                }

                if( proigr==1 )
                {
                    if (nomXod >= 0 && nomXod < xodi[puzzLevel].length)
                    {
                        if( kadrXod==0 )
                        {
                            // Cell centre: the board origin plus the cell offset plus 1 pixel, so
                            // the point falls inside the cell.
                            pX=Game.puzzle.match3.boardX+xodi[puzzLevel][nomXod][0]*Match3Item.itemSize+1;
                            pY=Game.puzzle.match3.boardY+xodi[puzzLevel][nomXod][1]*Match3Item.itemSize+1;
                            // First half of a move: select the own cell and wait 40 frames.
                            if( nadoXodit )
                            {
                                kadrXod=40;
                            }
                            else
                            {
                                // Second half: shift to the neighbour (0 right, 1 left, 2 down, 3
                                // up), select it and move on after 10 frames.
                                kadrXod=10;
                                switch(xodi[puzzLevel][nomXod][2])
                                {
                                    case 0:
                                        pX+=Match3Item.itemSize;
                                    break;
                                    case 1:
                                        pX-=Match3Item.itemSize;
                                    break;
                                    case 2:
                                        pY+=Match3Item.itemSize;
                                    break;
                                    case 3:
                                        pY-=Match3Item.itemSize;
                                    break;
                                }
                                nomXod++;
                                // After the last move, playback stops and all three counters
                                // return to -1.
                                if (nomXod == xodi[puzzLevel].length)
                                {
                                    proigr = -1;
                                    nomXod = -1;
                                    kadrXod = -1;
                                }
                            }
                            nadoXodit=!nadoXodit;
                            cursorFrame=2;
                            // selectItem takes board-relative coordinates, so the board origin is
                            // subtracted.
                            mb.selectItem(pX-boardX,pY-boardY);
                        }
                        else
                        {
                            kadrXod--;
                        }
                    }
                }
            }
            // When the display time runs out, the hint marks disappear.
            if( hintTime>0 )
            {
                hintTime -= deltaT;
                if( hintTime<=0 )
                {
                    hintTime = 0;
                    hint = -1;
                    hintCount = 0;
                }
            }
            if( hintInterval>0 )
            {
                hintInterval -= deltaT;
                if( hintInterval<=0 )
                {
                    hintInterval = 0;
                    // Resetting the maximum lets the next showHint record a new full cooldown
                    // length.
                    hintIntervalMax = 0;
                }
            }
            // Automatic hints are queried again while their display time runs but none are marked.
            if( hintTime>0 )
            {
                if( hintCount==0 && autoHint )
                {
                    showHint(100,hintTime,hintInterval,true);
                }
            }

            taskAction();

            // Slice size: 10 while 50 or fewer points wait, otherwise a fifth rounded to the
            // nearest 10, with at least 10. 430 waiting gives 86, which rounds to 90; 120 gives
            // 24, which rounds to 20. The last slice is capped at what remains, so 7 waiting gives
            // 7.
            if( scoreAdd>0 )
            {
                int deltaScore = 10;
                if (scoreAdd > 50) {
                    deltaScore = scoreAdd / 5;
                    int n = deltaScore % 10;
                    if(n>0){
                        if(n>=5) deltaScore=deltaScore-n+10;
                        else deltaScore-=n;
                    }
                    if (deltaScore < 10) {
                        deltaScore = 10;
                    }
                }
                if( scoreAdd<deltaScore )
                {
                    deltaScore = scoreAdd;
                }
                score += deltaScore;
                scoreTmp += deltaScore;
                scoreAdd -= deltaScore;
                // Award 21 gets the whole batch once it is fully counted.
                if( scoreAdd<=0 )
                {
                    awardParam[0] = scoreTmp;
                    scoreTmp = 0;
                    Awards.checkAward(21,awardParam);
                }
                scoreString = Integer.toString(score+globalScore);
            }

            if( currentTotem>=0 )
            {
                if( dConst.var(60)==1 )
                {
                    totemShakeX = GameUtil.getRandom(3)-2;
                    totemShakeY = GameUtil.getRandom(3)-2;
                }
            }

            // The bar grows toward its target; on reaching full length the level ends (quest) or
            // advances (endless) through gameOver.
            if( crystalBarCurH<crystalBarH )
            {
                crystalBarCurH += crystalBarSpeed;
                if( crystalBarCurH>=crystalBarH )
                    crystalBarCurH = crystalBarH;

                if( crystalBarCurH >= crystalBarMax )
                    gameOver();
            }
            else if( crystalBarCurH>=crystalBarMax &&
                     Game.gameMode==0 &&
                     GameView.inGame() )
            {
                // Even with no growth pending, a full bar in quest mode calls gameOver while
                // GameView.inGame() holds.
                gameOver();
            }

            // Each frame one pending step adds superProgressInc << 10, 5120 at 5 percent, so an
            // empty bar fills in 20 steps.
            if( superAdd>0 && !Game.pokazPuzz )
            {
                superProgress += superProgressInc<<10;
                --superAdd;
                // On filling: the value is capped, pending steps are dropped, super mode starts,
                // award checks 5 and 17 run, text 203 flies in and sound 4 plays.
                if( superProgress>=0x19000 )
                {
                    superProgress = 0x19000;
                    superAdd = 0;
                    superMode = true;
                    awardParam[0] = 1;
                    Awards.checkAward(5,awardParam);
                    Awards.checkAward(17,null);
                    addTask(new int[] {4, 2, 203, 3000});
                    playSound(0x04);
                }
            }
            else if( superProgress>0 )
            {
                if( superMode )
                {
                    int superLvl = town.upgradeLevel[1];
                    if( superLvl>0 )
                    {
                        // The drain empties a full bar over the upgrade's duration in ms, or over
                        // 10000 ms without the upgrade. With 40 ms frames and 10000, that is 40 *
                        // 102400 / 10000 = 409 per frame, about 250 frames in total.
                        int deltaSuperProgress = (int)(((deltaT*0x19000L))/Town.upgradeParam[1][superLvl-1]);
                        superProgress -= deltaSuperProgress;
                    }
                    else
                    {
                        int deltaSuperProgress = (int)((deltaT*0x19000L)/10000L);
                        superProgress -= deltaSuperProgress;
                    }
                }
                else
                {
                    // Outside super mode the bar leaks dust_out_speed per frame.
                    superProgress -= dust_out_speed;
                }
                // Super mode ends when the bar empties.
                if( superProgress<=0 )
                {
                    if( superMode )
                    {
                        superMode = false;
                    }
                    superProgress = 0;
                }
            }

            testAwards();
            checkLesson(deltaT);
            
            // Lesson 24 is shown on the first endless start, until its window sets the property to
            // false.
            if( Game.gameMode==1 &&
                HCLib.getGlobalProperty("P_"+Game.player.ID+"_ENDLESS_first_start", true) &&
                !Game.isAMmess &&
                !Platform.isGameMess
              )
            {
                showLesson( 24 );
            }

            // An endless level-up schedules window 24, and it opens only when no lesson is
            // showing.
            if(Game.gameMode==1 && !Game.isAMmess && !Platform.isGameMess&&currentLesson== -1 && nadoADS){
            	nadoADS=false;
                if(Game.canStartLockScreenHD()) {
                	Match3.TETKA_END_LEVEL=false;
                    showWindow(24);
                }
            }

            // In quest mode the interval window opens once gameTimeForADS exceeds
            // Game.skokaSekDoInter seconds and no other window is up.
            if(Game.gameMode==0 && Game.nadoReklamu==1 && !Game.isAMmess && !Platform.isGameMess&& GameView.notWnd() && gameTimeForADS>Game.skokaSekDoInter && Game.canStartLockScreenHD()){
            	Match3.TETKA_END_LEVEL=false;
                showWindow(24);
            }
            frame++;

            // Plays the highest-priority sound requested this frame, once.
            playSound();
        }
    }

    /**
     * Debug path for Game.isCheat: touch hit 4 ends the level, and hit 9 in quest mode moves the
     * clock to the end of the current bracket.
     */
    private void cheat()
    {
        if( selected==4 )
        {
            {
                gameOver();
            }
            selected=-1;
        }
        else if( selected==9 )
        {
            // In bronze time neither branch applies, so only minutes and seconds are rebuilt from
            // gameTime.
            if( Game.gameMode==0 )
            {
                if( gameTime<=goldTime )
                {
                    gameTime = goldTime;
                    gameTimeTotal = goldTime;
                }
                else if( gameTime<=silverTime )
                {
                    gameTime = silverTime;
                    gameTimeTotal = silverTime;
                }
                minutes = gameTime/60;
                seconds = gameTime%60;
                selected=-1;
            }
        }
    }

    /**
     * Debug path for key 12: marks the next award as earned and queues its banner, wrapping at the
     * number of awards.
     */
    private void testAwards_()
    {
        int awardsCount=awards.length;
        iii++;
        if( iii>=awardsCount ) iii=0;
        Awards.awards[iii][0]=1;
        Awards.awards[iii][1]=Awards.AWARDS[iii][0];
        addTask(new int[]
        {
            3, iii, 2500
        });
    }

    public void startMove()
    {
        this.comboTime = 0L;
    }

    /**
     * Asks mb for possible moves and marks up to amount of them for time ms. The next manual
     * request is blocked for timeInterval ms. Returns whether any move exists.
     */
    public boolean showHint(int amount, int time, int timeInterval, boolean auto)
    {
        autoHint = auto;
        hintTime = time;
        hintInterval = timeInterval;
        // The full length is recorded only when no cooldown is in progress, so the fill keeps its
        // original scale.
        if( hintIntervalMax==0 )
        {
            hintIntervalMax = timeInterval;
        }
        boolean rt = mb.getMoves();
        if (rt) {
            hintCount = 0;
            int[][] moves = mb.moves;
            int hintN = moves.length;
            // Entries with a negative first value are unused, so only the rest are counted.
            for (int i = 0; i < hintN; i++) {
                if (moves[i][0] >= 0)
                    hintCount++;
            }
            if (hintCount > amount) {
                hintCount = amount;
            }
            hint = 0;
            playSound(11);
        }else if( !auto ){
            // A manual request that finds nothing does not start a cooldown.
            hintInterval=0;
        }
        return rt;
    }

    /**
     * Restores the previous puzzle board and derives the crystal count from it: target 10 with 4
     * remaining gives 6. Running tasks are dropped and the super bar is cleared.
     */
    private void undo()
    {
        mb.undo();
        crystals = maxCrystals-mb.getCrystals();
        crystalsCount = crystals;
        // Flying effects would refer to cells from the undone board, so the queue is emptied.
        taskN = 0;

        superMode = false;
        superProgress = 0;
        superAdd = 0;

        initCrystalBar();
        scoreString=Integer.toString(score+globalScore);
    }

    /**
     * Records each award's state flag, for comparison by testAwards later in the frame.
     */
    private void pushAwards()
    {
        int awardsCount=awards.length;
        for (int i = 0; i < awardsCount; i++)
            awards[i] = (byte)Awards.awards[i][0];
    }

    private void testAwards()
    {
        final int[][] awardsTest=Awards.awards;
        int awardsCount=awards.length;
        for (int i = 0; i < awardsCount; i++) {
            // Any award whose flag changed since pushAwards queues a 2500 ms banner.
            if (awards[i] != awardsTest[i][0]) {
                addTask(new int[]{3, i, 2500});
            }
        }
    }


	/**
	 * Totem control: an invalid or unowned t drops the raised totem; the raised one activates; any
	 * other is picked up after the raised one is dropped, unless a pick-up slide is in flight.
	 * Outside puzzle mode only.
	 */
	public void selectTotem( int t ) {

		if ( Game.gameMode != 2 )
			if ( t < 0 || t >= 0 && town.totem[ t ] < 1 ) {

				// drop totem
				if ( currentTotem >= 0 ) {

					// totem sliding
					int[] total = new int[8];
					// Slide task layout: type 1, totem, start x and y, end x and y, 300 ms, and
					// pick flag 0 meaning a return to rest.
					total[0] = 1;
					total[1] = currentTotem;
					total[2] = totemX + totemPos[currentTotem + 7][0];
					total[3] = totemY + totemPos[currentTotem + 7][1];
					total[4] = totemX + totemPos[currentTotem][0];
					total[5] = totemY + totemPos[currentTotem][1];
					total[6] = 300;
					total[7] = 0;

					addTask( total );
					currentTotem = -1;

				}
			} else if ( currentTotem == t ) {

				// activate totem
				// try to combine totem
				int lvl = town.totem[ t ];
				// Pick-up sets 1, and each activation adds 1. A totem at level 3 or more stays
				// raised through its first activation (count 2) and drops on the second (count 3);
				// lower levels drop after one activation, always at count 2.
				totemCombination++;

				if ( lvl >= 3 ) {

					if ( totemCombination > 2 ) {

						// totem sliding
						int[] total = new int[8];
						total[0] = 1;
						total[1] = currentTotem;
						total[2] = totemX + totemPos[currentTotem + 7][0];
						total[3] = totemY + totemPos[currentTotem + 7][1];
						total[4] = totemX + totemPos[currentTotem][0];
						total[5] = totemY + totemPos[currentTotem][1];
						total[6] = 300;
						total[7] = 0;
						addTask( total );
						currentTotem = -1;

					}
				} else {
					// totem sliding
					int[] total = new int[8];
					total[0] = 1;
					total[1] = currentTotem;
					total[2] = totemX + totemPos[currentTotem + 7][0];
					total[3] = totemY + totemPos[currentTotem + 7][1];
					total[4] = totemX + totemPos[currentTotem][0];
					total[5] = totemY + totemPos[currentTotem][1];
					total[6] = 300;
					total[7] = 0;
					addTask( total );
					currentTotem = -1;

				}

				// activate totem
				activateTotem( t, totemCombination );

			} else {

				// try to pick up another totem

				if ( currentTotem >= 0 ) {

					// totem sliding
					int[] total = new int[8];
					total[0] = 1;
					total[1] = currentTotem;
					total[2] = totemX + totemPos[currentTotem + 7][0];
					total[3] = totemY + totemPos[currentTotem + 7][1];
					total[4] = totemX + totemPos[currentTotem][0];
					total[5] = totemY + totemPos[currentTotem][1];
					total[6] = 300;
					total[7] = 0;
					addTask( total );
					currentTotem = -1;

				}

				// forbidTotem is true while a previous pick-up is still sliding.
				if ( !forbidTotem ) {

					// totem sliding
					int[] total = new int[8];
					total[0] = 1;
					total[1] = t;
					total[2] = totemX + totemPos[t][0];
					total[3] = totemY + totemPos[t][1];
					total[4] = totemX + totemPos[t + 7][0];
					total[5] = totemY + totemPos[t + 7][1];
					total[6] = 300;
					// Pick flag 1 makes processAction set currentTotem when the slide lands.
					total[7] = 1;
					addTask( total );
					totemCombination = 1;

					playSound( 16 );

				}

			}

	}//public void selectTotem( int t )


	/**
	 * Applies totem t at its town level; lvl is the activation count from selectTotem (2 first, 3
	 * second). Each case queues flying effects from the raised totem to their targets; then award
	 * check 16 runs.
	 */
	private void activateTotem( int t, int lvl ) {

		// Tag passed to mb's kill calls to mark the source of the kills.
		int tag = 30 + t;
		int currentLev = town.totem[ t ];
		usedTotem++;

		switch ( t ) {
		case 0: {

			// Totem 0 at level 3 or more, on its second activation, sets the steel shield;
			// otherwise it kills items of type 7, and of type 79 too from level 2, with a particle
			// to each cell.
			if ( currentLev >= 3 && lvl == 3 ) {

				mb.steelShield = true;

			} else {

				int index = mb.killItemsType( 7, tag, tmpList );

				for ( int i = 0; i < index; i++ ) {

					Match3Item chip = ( mb.items[ tmpList[ i ] ] );

					int[] total = new int[7];
					total[0] = 12;
					total[1] = 28;
					total[2] = totemX + totemPos[t + 7][0];
					total[3] = totemY + totemPos[t + 7][1];
					total[4] = chip.x + boardX;
					total[5] = chip.y + boardY;
					total[6] = 500;
					addTask( total );

				}

				if ( currentLev >= 2 ) {
					index = mb.killItemsType( 79, tag, tmpList );

					for ( int i = 0; i < index; i++ ) {

						Match3Item chip = ( mb.items[ tmpList[ i ] ] );

						int[] total = new int[7];
						total[0] = 12;
						total[1] = 28;
						total[2] = totemX + totemPos[t + 7][0];
						total[3] = totemY + totemPos[t + 7][1];
						total[4] = chip.x + boardX;
						total[5] = chip.y + boardY;
						total[6] = 500;
						addTask( total );

					}
				}

			}

			break;
		}

		case 1: {

			// Totem 1 sends fireballs: 2 at level 1, 4 at level 2, at level 3 a random 1 to 4 of
			// detonation level 1 with the rest at level 0, and 4 of level 1 at level 4.
			int amount = 4;

			int count3 = 0;

			if ( currentLev == 2 ) {

				count3 = 0;

			} else if ( currentLev == 3 ) {

				count3 = GameUtil.getRandom( 4 ) + 1;
				amount -= count3;

			} else if ( currentLev == 4 ) {

				count3 = 4;
				amount = 0;

			} else {

				amount = 2;
				count3 = 0;

			}

			if ( amount > 0 ) {

				int count2 = mb.getItems( amount, tmpList );

				for ( int i = 0; i < count2; i++ ) {

					Match3Item mi = ( mb.items[ tmpList[ i ] ] );
					// Chosen items sleep until their fireball lands and processAction detonates
					// them.
					mi.sleep();

					int[] total = new int[9];
					total[0] = 14;
					total[1] = tmpList[ i ];
					total[2] = 0;
					total[3] = 29;
					total[4] = totemX + totemPos[t + 7][0];
					total[5] = totemY + totemPos[t + 7][1];
					total[6] = mi.x + boardX;
					total[7] = mi.y + boardY;
					total[8] = 500;
					addTask( total );

				}

			}

			if ( count3 > 0 ) {

				int count2 = mb.getItems( count3, tmpList );

				for ( int i = 0; i < count2; i++ ) {

					Match3Item mi = ( mb.items[ tmpList[ i ] ] );
					mi.sleep();

					int[] total = new int[9];
					total[0] = 14;
					total[1] = tmpList[ i ];
					total[2] = 1;
					total[3] = 28;
					total[4] = totemX + totemPos[t + 7][0];
					total[5] = totemY + totemPos[t + 7][1];
					total[6] = mi.x + boardX;
					total[7] = mi.y + boardY;
					total[8] = 500;
					addTask( total );

				}
			}
			break;
		}

		case 2: {

			// Totem 2 adds seconds: 15 at level 1 and 20 at level 2; level 3 gives 45, then 60,
			// and level 4 gives 60, then 90. A second activation happens only at level 3 or more.
			int bonus = 0;

			if ( currentLev == 1 ) {

				bonus = 15;

			} else if ( currentLev == 2 ) {

				bonus = 20;

			} else if ( currentLev == 3 ) {

				if ( lvl == 2 ) {

					bonus = 45;

				} else if ( lvl == 3 ) {

					bonus = 60;

				}

			} else if ( currentLev == 4 ) {

				if ( lvl == 2 ) {

					bonus = 60;

				} else if ( lvl == 3 ) {

					bonus = 90;

				}

			}

			// add time
			playSound( 12 );

			int[] total = new int[9];
			total[0] = 10;
			total[1] = bonus;
			total[2] = totemX + totemPos[t + 7][0];
			total[3] = totemY + totemPos[t + 7][1];
			total[4] = clockCenterX - ( bonusSize >> 1 );
			total[5] = clockCenterY - ( bonusSize >> 1 );
			total[6] = 450;
			// Three particles, each lagging 25 percent more than the one before, fly to the clock;
			// decTime runs when the last arrives.
			total[7] = 3;
			total[8] = 25;
			addTask( total );

			break;
		}

		case 3: {

			// Totem 3 picks one allowed colour and recolours items to it; colour index c becomes
			// type c << 1, so colour 3 gives type 6.
			int color = itemList[ GameUtil.getRandom( itemNum ) ] << 1;


			// The number of items comes from the town table per level; mb.getItems may return
			// fewer.
			int amount = Town.totemParam[ t ][ currentLev - 1 ];

			if ( amount > 0 )
				amount = mb.getItems( amount, tmpList );

			for ( int i = 0; i < amount; i++ ) {

				Match3Item item = ( mb.items[ tmpList[ i ] ] );
				item.sleep();

				int[] total = new int[10];
				total[0] = 13;
				total[1] = tmpList[ i ];
				total[2] = color;
				total[3] = 30;
				total[4] = color >> 1;
				total[5] = totemX + totemPos[t + 7][0];
				total[6] = totemY + totemPos[t + 7][1];
				total[7] = lightingOffs + item.x + boardX;
				total[8] = lightingOffs + item.y + boardY;
				total[9] = 1000;
				addTask( total );

			}

			break;
		}

		case 4: {

			// Totem 4 kills type 47 items, clears frozen cells, then turns chosen items into their
			// odd-type variant (1 | type).
			int count = mb.killItemsType( 47, tag, tmpList );

			// totem explosion
			for ( int i = 0; i < count; i++ ) {

				Match3Item chip = ( mb.items[ tmpList[ i ] ] );

				int[] total = new int[7];
				total[0] = 12;
				total[1] = 28;
				total[2] = totemX + totemPos[t + 7][0];
				total[3] = totemY + totemPos[t + 7][1];
				total[4] = chip.x + boardX;
				total[5] = chip.y + boardY;
				total[6] = 500;
				addTask( total );

			}

			mb.killFrozen( tmpList );
			int bonus = Town.totemParam[ t ][ currentLev - 1 ];

			if ( bonus > 0 )
				bonus = mb.getItems( bonus, tmpList );

			for ( int i = 0; i < bonus; i++ ) {

				Match3Item item = ( mb.items[ tmpList[ i ] ] );
				item.sleep();

				int[] total = new int[10];
				total[0] = 13;
				total[1] = tmpList[ i ];
				total[2] = 1 | item.type;
				total[3] = 5;
				total[4] = item.type >> 1;
				total[5] = totemX + totemPos[t + 7][0];
				total[6] = totemY + totemPos[t + 7][1];
				total[7] = lightingOffs + item.x + boardX;
				total[8] = lightingOffs + item.y + boardY;
				total[9] = 1000;
				addTask( total );

			}

			break;
		}

		case 5: {

			// Totem 5 adds a score bonus from the town table, and from level 2 outside super mode
			// also queues 100 bar steps, enough to fill the bar.
			scoreAdd += Town.totemParam[ t ][ currentLev - 1 ];

			// score task

			int[] total = new int[7];
			total[0] = 12;
			total[1] = 28;
			total[2] = totemX + totemPos[t + 7][0];
			total[3] = totemY + totemPos[t + 7][1];
			total[4] = scoreX;
			total[5] = scoreY;
			total[6] = 300;
			addTask( total );

			if ( currentLev > 1 && !superMode ) {

				superAdd = 100;

				total = new int[7];
				total[0] = 12;
				total[1] = 28;
				total[2] = totemX + totemPos[t + 7][0];
				total[3] = totemY + totemPos[t + 7][1];
				total[4] = superBarX;
				total[5] = superBarY;
				total[6] = 300;
				addTask( total );

			}
			break;
		}

		case 6: {
			int bonusIndex;
			// Totem 6 places bonuses chosen by selBonus at the owned stock minus one as bonus
			// level; more bonuses at higher levels, and a second-group pick at level 4 or on the
			// second activation at level 3.
			if ( currentLev == 1 ) {

				bonusIndex = selBonus( true );

				addBonus( t, bonusIndex, town.bonus[ bonusIndex ] - 1 );

			} else if ( currentLev == 2 ) {

				bonusIndex = selBonus( true );

				addBonus( t, bonusIndex, town.bonus[ bonusIndex ] - 1 );

				bonusIndex = selBonus( true );

				addBonus( t, bonusIndex, town.bonus[ bonusIndex ] - 1 );

			} else if ( currentLev == 3 ) {

				if ( lvl == 2 ) {

					bonusIndex = selBonus( true );

					addBonus( t, bonusIndex, town.bonus[ bonusIndex ] - 1 );

					bonusIndex = selBonus( true );

					addBonus( t, bonusIndex, town.bonus[ bonusIndex ] - 1 );

				} else if ( lvl == 3 ) {

					bonusIndex = selBonus( true );

					addBonus( t, bonusIndex, town.bonus[ bonusIndex ] - 1 );

					bonusIndex = selBonus( false );

					addBonus( t, bonusIndex, town.bonus[ bonusIndex ] - 1 );

				}

			} else if ( currentLev == 4 ) {

				bonusIndex = selBonus( true );

				addBonus( t, bonusIndex, town.bonus[ bonusIndex ] - 1 );

				bonusIndex = selBonus( false );

				addBonus( t, bonusIndex, town.bonus[ bonusIndex ] - 1 );

			}
			break;
		}

		}

		awardParam[ 0 ] = 1;

		// check for micellaneous awards
		Awards.checkAward( 16, awardParam );

	}//end activateTotem( )


	/**
	 * Splits owned bonuses into types {0,1,3} and {2,4,5}. If either group is empty it picks from
	 * all owned ones; otherwise independent picks from the first group and false picks from the
	 * second. For owned {0,2,3}, independent returns 0 or 3.
	 */
	public int selBonus( boolean independent ) {

		int j2 = 0;

		int gt = 0;
		int lt = 0;

		for ( int i = 0; i < bonusNum; i++ ) {

			int type = bonusList[ i ];
			if ( type == 0 || type == 1 || type == 3 )
				lt++;

			if ( type == 2 || type == 4 || type == 5 )
				gt++;
		}

		if ( gt == 0 || lt == 0 ) {

			int index = GameUtil.getRandom( bonusNum );
			return ( bonusList[ index ] );

		}

		if ( independent ) {

			int[] bnsKind = new int[lt];

			for ( int i = 0; i < bonusNum; i++ ) {

				int type = bonusList[ i ];
				if ( type == 0 || type == 1 || type == 3 )
					bnsKind[ j2++ ] = type;

			}

			int index = GameUtil.getRandom( lt );
			return ( bnsKind[ index ] );

		} else {

			int[] bnsKind = new int[gt];

			for ( int i = 0; i < bonusNum; i++ ) {

				int type = bonusList[ i ];
				if ( type == 2 || type == 4 || type == 5 )
					bnsKind[ j2++ ] = type;

			}

			int index = GameUtil.getRandom( gt );
			return ( bnsKind[ index ] );
		}

	}//public int selBonus( boolean independent )


	/**
	 * mb.addBonus writes the chosen cell index into tmpList[0], negative when nothing was placed;
	 * a particle flies there only on success.
	 */
	private void addBonus( int t, int bonusType, int count ) {

		int bonusLevel = count;

		mb.addBonus( bonusType, bonusLevel, tmpList );

		if ( tmpList[ 0 ] >= 0 ) {

			Match3Item chip = ( mb.items[ tmpList[ 0 ] ] );

			int[] total = new int[7];
			total[0] = 12;
			total[1] = 28;
			total[2] = totemX + totemPos[t + 7][0];
			total[3] = totemY + totemPos[t + 7][1];
			total[4] = chip.x + boardX;
			total[5] = chip.y + boardY;
			total[6] = 500;
			addTask( total );

		}

	}//private void addBonus( int t, int bonusType, int count )


	/**
	 * Gives time back by removing seconds from the elapsed clock, floored at zero: 2:30 minus 45
	 * gives 1:45, and 1:10 minus 90 gives 0:00. The partial second restarts.
	 */
	public void decTime( int seconds ) {

		int totalForSec = minutes * 60 + this.seconds - seconds;

		if ( totalForSec < 0 )
			totalForSec = 0;

		minutes = totalForSec / 60;
		this.seconds = totalForSec % 60;
		gameTime = totalForSec;

		// The clock type may rise again, for example from silver back to gold.
		initClock();
		updateTimeString();

		millis = 0;

	}


	/**
	 * Quest mode: type 2 until goldTime, 1 until silverTime, 0 after, and gameTimeTotal takes the
	 * next threshold. Other modes always use the gold clock. A drop from gold to silver or from
	 * silver to bronze sets toVV2.
	 */
	private void initClock() {

		int prevType = clockType;

		// clock types: 2 gold, 1 silver, 0 bronze
		if ( Game.gameMode == 0 ) {

			if ( gameTime < goldTime ) {

				gameTimeTotal = goldTime;
				clockType = 2;

			} else if ( gameTime < silverTime ) {

				gameTimeTotal = silverTime;
				clockType = 1;

			} else {

				// Bronze keeps the previous gameTimeTotal, so process calls initClock every second
				// from then on.
				clockType = 0;

			}

		} else {

			clockType = 2;

		}

		if ( Game.gameMode == 0 && ( prevType == 2 && clockType == 1 || prevType == 1 && clockType == 0 ) )
			toVV2 = true;
		else
			toVV2 = false;

	}//private void initClock()


	private void updateTimeString() {

		timeString = GameUtil.formatTimeString( minutes * 60 + seconds );

	}


	/**
	 * Builds the level label: the show prefix during a solution, the usual prefix otherwise, then
	 * chapter-stage in quest and puzzle modes or a plain number in endless mode.
	 */
	private void updateLevelString() {

		if ( Game.pokazPuzz )
			levelString = StringManager.getProperty( "T524" ) + " ";
		else
			levelString = StringManager.getProperty( "T110" ) + " ";

		if ( Game.gameMode == 0 ) {

			int r = level;

			// Quest levels are folded into 0 to 39 and shown as eight stages per chapter: level 53
			// becomes 13, shown as "2-6".
			if ( r >= 80 )
				r -= 80;
			else if ( r >= 40 )
				r -= 40;

			levelString += ( Integer.toString( ( r >> 3 ) + 1 ) + "-" );

			levelString += ( Integer.toString( ( r & 7 ) + 1 ) );

		} else if ( Game.gameMode == 2 ) {

			levelString += ( Integer.toString( ( level >> 3 ) + 1 ) + "-" );

			levelString += ( Integer.toString( ( level & 7 ) + 1 ) );

		} else {

			// Endless levels are shown one-based.
			levelString += ( Integer.toString( level + 1 ) );

		}

	}//private void updateLevelString()


	// calc points, check for awards
	private void calcScore() {

		// Each row of mb.group describes one matched group: [0] negative if unused, [1] size, [2]
		// crystals, [3] multiplier, [4] bonuses, [5] frozen, [6] and [7] position.
		int[][] list = mb.group;
		int total = 0;
		int totalRed = 0;
		int pointsAdd = 0;

		for ( int i = 0; i < list.length; i++ ) {

			int item = list[ i ][ 0 ];

			if ( item < 0 )
				continue;

			int part = list[ i ][ 1 ];
			total += part;

			part = list[ i ][ 2 ];
			totalRed += part;

			comboItems += list[ i ][ 1 ];
			comboCrystals += list[ i ][ 2 ];
			comboBonus += list[ i ][ 4 ];
			comboFrozen += list[ i ][ 5 ];

			// Points: 50 below size 3, else (size - 2) * 100; +50 per crystal; +50 per bonus when
			// more than one; +100 per combo step above one; all doubled in super mode. Size 5, one
			// crystal, combo 3 gives 300 + 50 + 200 = 550.
			if ( list[ i ][ 1 ] < 3 )
				pointsAdd = 50;
			else
				pointsAdd = ( list[ i ][ 1 ] - 2 ) * 100;

			if ( list[ i ][ 2 ] > 0 )
				pointsAdd += ( list[ i ][ 2 ] * 50 );

			if ( list[ i ][ 4 ] > 1 )
				pointsAdd += ( ( list[ i ][ 4 ] ) * 50 );

			if ( combo > 1 ) {

				int mult = ( combo - 1 );
				pointsAdd += ( mult * 100 );

			}

			if ( superMode )
				pointsAdd += pointsAdd;

			// add score
			// score task
			int[] total2 = new int[7];
			total2[0] = 5;
			total2[1] = pointsAdd;
			// The score takes the points times the multiplier, while the floating text shows both
			// numbers.
			addScore( total2[ 1 ] * list[ i ][ 3 ] );
			total2[2] = list[ i ][ 3 ];
			total2[3] = list[ i ][ 6 ];
			total2[4] = list[ i ][ 7 ];
			total2[5] = 1500;
			// A one-frame delay before the score text starts rising.
			total2[6] = 1;
			addTask( total2 );

			awardParam[ 0 ] = list[ i ][ 1 ];
			Awards.checkAward( 6, awardParam );
		}//for ( int i = 0; i < list.length

		// Only frames with at least one match count toward combos and the super bar.
		if ( total > 0 && !Game.pokazPuzz ) {

			// Puzzle mode never raises the combo.
			if ( Game.gameMode != 2 )
				combo++;

			if ( combo >= 2 && !comboStart )
				comboStart = true;

			checkCombo = true;
			comboTime = 0;

			// Outside super mode each matched item adds one bar step.
			if ( !superMode )
				superAdd += total;

			// check for consecutive and mixed combo

			awardParam[ 0 ] = total;
			Awards.checkAward( 3, awardParam );
			Awards.checkAward( 18, awardParam );

			if ( totalRed > 0 ) {
				awardParam[ 0 ] = totalRed;
				Awards.checkAward( 2, awardParam );
			}

			awardParam[ 0 ] = comboItems;
			Awards.checkAward( 0, awardParam );
			Awards.checkAward( 4, awardParam );

			awardParam[ 0 ] = comboCrystals;
			Awards.checkAward( 1, awardParam );

			awardParam[ 0 ] = comboFrozen;
			Awards.checkAward( 7, awardParam );

			awardParam[ 0 ] = comboBonus;
			Awards.checkAward( 8, awardParam );

		}//if ( total > 0 )

	}

    public void addScore(int value) {
        this.scoreAdd += value;
    }

    /**
     * Restarts the level without a new layout pass: it clears counters, clock, hints, tasks and
     * crystals, builds or reinitialises the board, reapplies the stored position and cell size,
     * refills it and queues the banner.
     */
    public void restart() {
        if (Game.gameMode == 0 && this.level >= 2) {
            needToVV2 = true;
        } else {
            needToVV2 = false;
        }
        this.boardTouch = -8;
        this.score = 0;
        this.bestCombo = 0;
        this.destroyed = 0;
        this.usedBonus = 0;
        this.usedTotem = 0;
        this.superMode = false;
        this.superProgress = 0;
        this.superAdd = 0;
        this.currentTotem = -1;
        for (int i = 0; i < this.hideTotem.length; i++) {
            this.hideTotem[i] = false;
        }

        this.forbidTotem = false;
        this.mixCount = 1;
        this.hintFreeCount = 1;
        this.millis = 0;
        this.seconds = 0;
        this.minutes = 0;
        this.gameTime = 0;
        gameTimeForADS = 0;
        initClock();
        updateTimeString();
        this.autoHint = false;
        this.hintTime = 0;
        this.hintInterval = 0;
        this.hintIntervalMax = 0;
        this.taskN = 0;
        this.crystals = 0;
        this.crystalsCount = 0;
        initCrystalBar();
        this.endGame = -1;
        // While a solution is shown the board is reinitialised in place; otherwise a fresh one is
        // built.
        if (Game.pokazPuzz) {
            reinitBoard();
        } else {
            this.mb = null;
            initBoard();
        }
        // A new board has none of the layout fields, so they are copied again before fillBoard.
        this.mb.boardX = this.boardX;
        this.mb.boardY = this.boardY;
        Match3Board.itemSize = this.itemSize;
        boolean z = true;
        Match3Board match3Board = this.mb;
        if (Game.gameMode != 2) {
            z = false;
        }
        match3Board.fillBoard(z);
        this.moves = 0;
        initScore();
        addTask(new int[]{2, 3000});
        playSound(2);
    }

    /**
     * Ends the level. Endless mode advances in place to the next level and shows the banner; quest
     * mode rates the time and opens the result window; puzzle mode rates moves and cleared share,
     * then opens the result window.
     */
    private void gameOver() {
        if (Game.gameMode == 1) { // ENDLESS mode
            this.awardParam[0] = 1;
            Awards.checkAward(25, this.awardParam);
            // The endless score is saved before the level changes, and the crystal bar is emptied.
            Game.endlessScore = this.score;
            this.crystals = 0;
            this.crystalsCount = 0;
            initCrystalBar();
            this.level++;
            int realLevel = this.level + 1;
            // Both tracking checks compare the one-based number.
            Game.endlessLevel = realLevel;
            if (realLevel == 10) {
                Platform.track("/Infinity/10Levelgain");
            } else if (Game.endlessLevel == 50) {
                Platform.track("/Infinity/50Levelgain");
            }
            int l = this.level > Levels.levels.length - 1 ? Levels.levels.length - 1 : this.level;
            int i = Levels.levels[l][12];
            // A non-negative column 12 opens a town building with the value from column 13.
            if (i >= 0) {
                this.town.openBuilding(i, Levels.levels[l][13]);
            }
            initBonus();
            Game.records.addRecord(Game.gameMode, Game.endlessScore);
            Game.saveGame();
            getItemList(l);
            // Item colours and mb parameters switch to the new row; the board is not refilled
            // here.
            this.mb.initLevelParams(l);
            this.maxCrystals = Levels.levels[l][0];
            if (this.level > l) {
                this.maxCrystals += this.level - l;
            }

            int endlessLevel = this.level;
            if (endlessLevel < 20) {
                this.maxCrystals = (endlessLevel + 1) * 5;
            } else {
                this.maxCrystals = endlessLevel + 81;
            }

            int savedMaxEndless = HCLib.getGlobalProperty("P_" + Game.player.ID + "_ENDLESS_max_level", -1);
            int currentEndless = this.level;
            int rewardAdd = 50;
            // Reward: 5 if this level was reached before; otherwise level * 5 below 5, then 25 +
            // (level - 6) / 3 * 5 below 21, else 50. Level 5 gives 25, since -1 / 3 is 0, and
            // level 20 gives 45.
            if (savedMaxEndless >= currentEndless) {
                rewardAdd = 5;
            } else if (currentEndless < 5) {
                rewardAdd = currentEndless * 5;
            } else if (currentEndless < 21) {
                rewardAdd = 25 + (currentEndless - 6) / 3 * 5;
            }
            Platform.GameAddProduct(true, rewardAdd, " ", " ", false, false, true);
            if (this.level >= 2 && Game.nadoReklamu == 1) {
                nadoADS = true;

            } else {
                nadoADS = false;
            }

            // Stores the current level with a true flag as the per-level mark for the free mix and
            // hint offers.
            HCLib.setGlobalProperty("P_" + Game.player.ID + "_EML", this.level);
            HCLib.setGlobalProperty("P_" + Game.player.ID + "_EMF", true);
            HCLib.setGlobalProperty("P_" + Game.player.ID + "_EHL", this.level);
            HCLib.setGlobalProperty("P_" + Game.player.ID + "_EHF", true);
            // Keeps the best endless level reached.
            int maxLevel2 = HCLib.getGlobalProperty("P_" + Game.player.ID + "_ENDLESS_max_level", -1);
            if (this.level > maxLevel2) {
                HCLib.setGlobalProperty("P_" + Game.player.ID + "_ENDLESS_max_level", this.level);
            }
            HCLib.setGlobalProperty("P_" + Game.player.ID + "_ENDLESS_time", this.gameTime);
            HCLib.saveGlobalProperties();
            this.maxCrystalsString = Integer.toString(this.maxCrystals);
            updateLevelString();
            addTask(new int[]{2, 3000});
        } else if (Game.gameMode == 0) {
            Game.saveGame();
            playSound(3);
            int time = (this.minutes * 60) + this.seconds;
            // Bracket by elapsed time: 0 by goldTime, 1 by silverTime, else 2; the reward comes
            // from level column 6, 9 or 10.
            if (time <= this.goldTime) {
                this.gold = Levels.levels[this.level][6];
                this.mask = 0;
                this.endGame = 0;
            } else if (time <= this.silverTime) {
                this.gold = Levels.levels[this.level][9];
                this.mask = 1;
                this.endGame = 1;
            } else {
                this.gold = Levels.levels[this.level][10];
                this.mask = 2;
                this.endGame = 2;
            }
            // A negative stored bracket means a first finish, which sends the level-up event; the
            // reward is paid in full.
            if (Game.quest.levelTime[this.level] < 0) {
                Application.d2dSendLevelUpEvent(this.level + 1);
            } else if (this.endGame < Game.quest.levelTime[this.level]) {
                // A better bracket than before pays only the difference from the earlier reward:
                // silver 30 earlier and gold 50 now gives 20.
                int coinsToRemove = Levels.levels[this.level][10];
                if (Game.quest.levelTime[this.level] == 0) {
                    coinsToRemove = Levels.levels[this.level][6];
                } else if (Game.quest.levelTime[this.level] == 1) {
                    coinsToRemove = Levels.levels[this.level][9];
                }
                this.gold -= coinsToRemove;
            } else {
                // Repeating an equal or worse bracket pays 40 percent, rounded down.
                this.gold = (this.gold * 40) / 100;
            }
            Platform.track("/Adventure/LevelFinish" + this.level);
            showWindow(0);
        } else if (Game.gameMode == 2) {
            playSound(3);
            this.minMoves = Levels.levels[this.level][14];
            if (!Game.pokazPuzz) {
                // maxItems defaults to a full board of 64, with set counts for some levels.
                if (this.mb.maxItems == 0) {
                    this.mb.maxItems = 64;
                    switch (this.level) {
                        case 1:
                            this.mb.maxItems = 30;
                            break;
                        case 11:
                            this.mb.maxItems = 46;
                            break;
                        case 13:
                            this.mb.maxItems = 36;
                            break;
                        case 15:
                            this.mb.maxItems = 36;
                            break;
                        case 17:
                            this.mb.maxItems = 33;
                            break;
                        case 24:
                            this.mb.maxItems = 57;
                            break;
                        case 26:
                            this.mb.maxItems = 36;
                            break;
                        case 28:
                            this.mb.maxItems = 50;
                            break;
                        case 31:
                            this.mb.maxItems = 48;
                            break;
                    }
                }
                // Percent cleared: 64 items with 16 left gives 75.
                this.destroyed = ((this.mb.maxItems - this.mb.getItemsLast()) * 100) / this.mb.maxItems;
                // Bracket 0 when the puzzle was solved within minMoves, or when the level sets no
                // minimum (negative).
                if (this.moves <= this.minMoves || this.minMoves < 0) {
                    this.mask = 0;
                    this.endGame = 0;
                } else {
                    this.mask = 1;
                    this.endGame = 1;
                }
            }
            Platform.track("/Puzzle/LevelFinish" + this.level);
            showWindow(0);
        }
    }

    /**
     * Draws every started task (index 1 not zero) by type; slots still waiting for initAction are
     * skipped. Moving tasks place their sprites with GameUtil.getPos, given the start, end, path
     * length and distance travelled.
     */
    private void drawAction() {
        int startX;
        int startY;
        int j;
        int k;
        if (this.taskN != 0) {
            for (int p = 0; p < this.taskN; p++) {
                int type = this.task[p][0];
                if (this.task[p][1] != 0) {
                    switch (type) {
                        case 0:
                            // Crystal flight: four trail sprites and the lead crystal, each drawn
                            // only until it arrives.
                            for (j = 1; j < 5; j++) {
                                if (this.task[p][8] != this.task[p][j + 9]) {
                                    Loader.drawAnimation(31, 2, GameUtil.getPos(this.task[p][3], this.task[p][6], this.task[p][8], this.task[p][j + 9]), GameUtil.getPos(this.task[p][4], this.task[p][7], this.task[p][8], this.task[p][j + 9]));
                                }
                            }
                            if (this.task[p][8] != this.task[p][9]) {
                                Loader.drawAnimation(5, this.task[p][2], GameUtil.getPos(this.task[p][3], this.task[p][6], this.task[p][8], this.task[p][9]), GameUtil.getPos(this.task[p][4], this.task[p][7], this.task[p][8], this.task[p][9]));
                                break;
                            }
                            break;
                        // Slide: the totem's frame on the panel animation for the current
                        // orientation.
                        case 1:
                            Loader.drawAnimation(Game.orientation == 0 ? 12 : 36, this.task[p][2] + 2, GameUtil.getPos(this.task[p][3], this.task[p][5], this.task[p][9], this.task[p][10]), GameUtil.getPos(this.task[p][4], this.task[p][6], this.task[p][9], this.task[p][10]));
                            break;
                        case 2:
                            drawLevelNum(this.task[p][4]);
                            break;
                        case 3:
                            drawAward(this.task[p][2]);
                            break;
                        case 4:
                            drawText(GameUtil.getPos(this.task[p][6], this.task[p][8], this.task[p][10], this.task[p][11]), GameUtil.getPos(this.task[p][7], this.task[p][9], this.task[p][10], this.task[p][11]), this.task[p][3], this.task[p][12]);
                            break;
                        case 5:
                            // The score text appears only after its delay has run out, with
                            // "points X multiplier = total" when the multiplier exceeds 1.
                            if (this.task[p][6] == 0) {
                                String scoreString = Integer.toString(this.task[p][2]);
                                if (this.task[p][8] > 1) {
                                    scoreString = new StringBuilder(String.valueOf(new StringBuilder(String.valueOf(scoreString)).append(" X ").append(Integer.toString(this.task[p][8])).append(" = ").toString())).append(Integer.toString(this.task[p][2] * this.task[p][8])).toString();
                                }
                                Game.imgFnt[1].drawString(scoreString, this.task[p][3], this.task[p][4], 3);
                                break;
                            }
                            break;
                        // Four explosion pieces spread by pathX and pathY while the centre falls.
                        case 6: {
                            int frameBase = this.task[p][2] << 2;
                            int leftX = this.task[p][3] - this.pathX[this.task[p][9]];
                            // reflect back into the board when past the left edge
                            if (leftX < this.boardX) {
                                // Mirrors back inside the board: with boardX 100 and a piece at
                                // 90, it is drawn at 110.
                                leftX = this.boardX - leftX + this.boardX;
                            }
                            Loader.drawAnimation(23, frameBase, leftX, this.task[p][4]);
                            Loader.drawAnimation(23, frameBase + 1, this.task[p][3], this.task[p][4] - this.pathY[this.task[p][9]]);
                            int rightX = this.task[p][3] + this.pathX[this.task[p][9]];
                            int rightLimit = this.boardX + this.boardWidth - this.itemSize;
                            // reflect back into the board when past the right edge
                            if (rightX > rightLimit) {
                                rightX = rightLimit - rightX + rightLimit;
                            }
                            Loader.drawAnimation(23, frameBase + 2, rightX, this.task[p][4]);
                            Loader.drawAnimation(23, frameBase + 3, this.task[p][3], this.task[p][4] + this.pathY[this.task[p][9]]);
                            break;
                        }
                        case 7:
                            Loader.drawAnimation(this.task[p][2], this.task[p][5], this.task[p][3], this.task[p][4]);
                            break;
                        // The fire sprite moves from its start by the distance travelled: 0 left,
                        // 1 up, 2 right, 3 down.
                        case 8:
                            if (this.task[p][2] == 0) {
                                Loader.drawAnimation(25, (this.task[p][2] << 1) + ((this.frame >> this.frameDiv) & 1), this.task[p][3] - this.task[p][9], this.task[p][4]);
                            } else if (this.task[p][2] == 1) {
                                Loader.drawAnimation(25, (this.task[p][2] << 1) + ((this.frame >> this.frameDiv) & 1), this.task[p][3], this.task[p][4] - this.task[p][9]);
                            } else if (this.task[p][2] == 2) {
                                Loader.drawAnimation(25, (this.task[p][2] << 1) + ((this.frame >> this.frameDiv) & 1), this.task[p][3] + this.task[p][9], this.task[p][4]);
                            } else if (this.task[p][2] == 3) {
                                Loader.drawAnimation(25, (this.task[p][2] << 1) + ((this.frame >> this.frameDiv) & 1), this.task[p][3], this.task[p][4] + this.task[p][9]);
                            }
                            break;
                        // Drawn only after its delay count reaches zero.
                        case 9:
                            if (this.task[p][4] == 0) {
                                Loader.drawAnimation(26, this.task[p][5], this.task[p][2], this.task[p][3]);
                            }
                            break;
                        // One particle per entry in task[16], each with its own progress.
                        case 10:
                            k = 0;
                            while (k < this.task[p][16]) {
                                Loader.drawAnimation(20, this.task[p][8] & 7, GameUtil.getPos(this.task[p][3], this.task[p][5], this.task[p][9], this.task[p][k + 10]), GameUtil.getPos(this.task[p][4], this.task[p][6], this.task[p][9], this.task[p][k + 10]));
                                k++;
                            }
                            break;
                        case 11:
                            for (k = 0; k < 5; k++) {
                                Loader.drawAnimation(this.task[p][2], this.task[p][8] & 7, GameUtil.getPos(this.task[p][3], this.task[p][5], this.task[p][9], this.task[p][k + 10]), GameUtil.getPos(this.task[p][4], this.task[p][6], this.task[p][9], this.task[p][k + 10]));
                            }
                            break;
                        // Lead sprite in its toggling frame, plus five trail sprites in frame 2.
                        case 12:
                            startX = GameUtil.getPos(this.task[p][3], this.task[p][5], this.task[p][9], this.task[p][10]);
                            startY = GameUtil.getPos(this.task[p][4], this.task[p][6], this.task[p][9], this.task[p][10]);
                            if (this.task[p][9] != this.task[p][10]) {
                                Loader.drawAnimation(this.task[p][2], this.task[p][8], startX, startY);
                            }
                            for (k = 0; k < 5; k++) {
                                Loader.drawAnimation(this.task[p][2], 2, GameUtil.getPos(this.task[p][3], this.task[p][5], this.task[p][9], this.task[p][k + 10]), GameUtil.getPos(this.task[p][4], this.task[p][6], this.task[p][9], this.task[p][k + 10]));
                            }
                            break;
                        // Lightning glow and the new item sprite at the lead, with trail sprites
                        // behind.
                        case 13:
                            startX = GameUtil.getPos(this.task[p][3], this.task[p][5], this.task[p][9], this.task[p][10]);
                            startY = GameUtil.getPos(this.task[p][4], this.task[p][6], this.task[p][9], this.task[p][10]);
                            Loader.drawAnimation(31, (this.frame >> this.frameDiv) & 1, startX, startY);
                            Loader.drawAnimation(this.task[p][2], this.task[p][8], startX, startY);
                            for (k = 1; k < 5; k++) {
                                if (this.task[p][9] != this.task[p][k + 10]) {
                                    Loader.drawAnimation(31, 2, GameUtil.getPos(this.task[p][3], this.task[p][5], this.task[p][9], this.task[p][k + 10]), GameUtil.getPos(this.task[p][4], this.task[p][6], this.task[p][9], this.task[p][k + 10]));
                                }
                            }
                            break;
                        case 14:
                            startX = GameUtil.getPos(this.task[p][3], this.task[p][5], this.task[p][9], this.task[p][10]);
                            startY = GameUtil.getPos(this.task[p][4], this.task[p][6], this.task[p][9], this.task[p][10]);
                            if (this.task[p][9] != this.task[p][10]) {
                                Loader.drawAnimation(this.task[p][2], this.task[p][8], startX, startY);
                            }
                            for (k = 0; k < 5; k++) {
                                Loader.drawAnimation(this.task[p][2], 2, GameUtil.getPos(this.task[p][3], this.task[p][5], this.task[p][9], this.task[p][k + 10]), GameUtil.getPos(this.task[p][4], this.task[p][6], this.task[p][9], this.task[p][k + 10]));
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * First-frame setup: marks the slot started and fills derived fields, chiefly the straight
     * path length sqrt(dx² + dy²) (300 and 400 give 500) and zeroed progress counters.
     */
    private void initAction() {
        // Marking the slot started here means processAction runs from the next frame on.
        this.currentTask[1] = 1;
        int k;
        switch (this.currentTask[0]) {
            case 0:
                this.currentTask[8] = GameUtil.sqrt(((this.currentTask[6] - this.currentTask[3]) * (this.currentTask[6] - this.currentTask[3])) + ((this.currentTask[7] - this.currentTask[4]) * (this.currentTask[7] - this.currentTask[4])));
                for (k = 0; k < 5; k++) {
                    this.currentTask[k + 9] = 0;
                }
                this.currentTask[14] = 0;
                break;
            case 1:
                // The slid totem is hidden at rest until the slide lands.
                this.hideTotem[this.currentTask[2]] = true;
                this.currentTask[9] = GameUtil.sqrt(((this.currentTask[5] - this.currentTask[3]) * (this.currentTask[5] - this.currentTask[3])) + ((this.currentTask[6] - this.currentTask[4]) * (this.currentTask[6] - this.currentTask[4])));
                this.currentTask[10] = 0;
                break;
            // Banner: elapsed time 0, tracing starting at dConst.var(25), shrinking.
            case 2:
                this.currentTask[3] = 0;
                this.currentTask[4] = dConst.var(25);
                this.currentTask[5] = -1;
                break;
            case 3:
                this.currentTask[4] = 0;
                break;
            case 4:
                this.currentTask[5] = 0;
                // Text path from the start height set by addTask to the target height.
                this.currentTask[10] = GameUtil.sqrt(((this.currentTask[8] - this.currentTask[6]) * (this.currentTask[8] - this.currentTask[6])) + ((this.currentTask[9] - this.currentTask[7]) * (this.currentTask[9] - this.currentTask[7])));
                this.currentTask[11] = 0;
                this.currentTask[12] = dConst.var(26);
                this.currentTask[13] = 1;
                break;
            case 5:
                this.currentTask[7] = 0;
                break;
            // Explosion: frame 0, first fall step 2, path step 0.
            case 6:
                this.currentTask[7] = 0;
                this.currentTask[8] = 2;
                this.currentTask[9] = 0;
                break;
            case 7:
                this.currentTask[5] = 0;
                this.currentTask[6] = 0;
                this.currentTask[7] = 0;
                break;
            // Fire: the end point is the board edge in the move direction, and the run length is
            // the full board width.
            case 8:
                if (this.currentTask[2] == 0) {
                    this.currentTask[6] = this.boardX;
                    this.currentTask[7] = this.currentTask[4];
                } else if (this.currentTask[2] == 1) {
                    this.currentTask[6] = this.currentTask[3];
                    this.currentTask[7] = this.boardY;
                } else if (this.currentTask[2] == 2) {
                    this.currentTask[6] = (this.boardX + this.boardWidth) - this.itemSize;
                    this.currentTask[7] = this.currentTask[4];
                } else if (this.currentTask[2] == 3) {
                    this.currentTask[6] = this.currentTask[3];
                    this.currentTask[7] = (this.boardY + this.boardWidth) - this.itemSize;
                }
                this.currentTask[8] = this.boardWidth;
                this.currentTask[9] = 0;
                break;
            case 9:
                this.currentTask[5] = 0;
                this.currentTask[6] = 0;
                break;
            case 10:
                this.currentTask[8] = 0;
                this.currentTask[9] = GameUtil.sqrt(((this.currentTask[5] - this.currentTask[3]) * (this.currentTask[5] - this.currentTask[3])) + ((this.currentTask[6] - this.currentTask[4]) * (this.currentTask[6] - this.currentTask[4])));
                for (k = 0; k < this.currentTask[16]; k++) {
                    this.currentTask[k + 10] = 0;
                }
                break;
            case 11:
                this.currentTask[8] = 0;
                this.currentTask[9] = GameUtil.sqrt(((this.currentTask[5] - this.currentTask[3]) * (this.currentTask[5] - this.currentTask[3])) + ((this.currentTask[6] - this.currentTask[4]) * (this.currentTask[6] - this.currentTask[4])));
                for (k = 0; k < 5; k++) {
                    this.currentTask[k + 10] = 0;
                }
                break;
            case 12:
                this.currentTask[8] = 0;
                this.currentTask[9] = GameUtil.sqrt(((this.currentTask[5] - this.currentTask[3]) * (this.currentTask[5] - this.currentTask[3])) + ((this.currentTask[6] - this.currentTask[4]) * (this.currentTask[6] - this.currentTask[4])));
                for (k = 0; k < 5; k++) {
                    this.currentTask[k + 10] = 0;
                }
                break;
            case 13:
                this.currentTask[9] = GameUtil.sqrt(((this.currentTask[5] - this.currentTask[3]) * (this.currentTask[5] - this.currentTask[3])) + ((this.currentTask[6] - this.currentTask[4]) * (this.currentTask[6] - this.currentTask[4])));
                for (k = 0; k < 5; k++) {
                    this.currentTask[k + 10] = 0;
                }
                break;
            case 14:
                this.currentTask[8] = 0;
                this.currentTask[9] = GameUtil.sqrt(((this.currentTask[5] - this.currentTask[3]) * (this.currentTask[5] - this.currentTask[3])) + ((this.currentTask[6] - this.currentTask[4]) * (this.currentTask[6] - this.currentTask[4])));
                for (k = 0; k < 5; k++) {
                    this.currentTask[k + 10] = 0;
                }
                break;
            default:
                break;
        }
    }

   /**
    * Advances one started task by a frame. Moving types step by deltaT * length / duration, at
    * least 1 pixel. The trail elements move 10, 20, 30 and 40 percent slower: a step of 50 gives
    * 50, 45, 40, 35, 30. Setting index 0 to -1 ends the task.
    */
   private void processAction() {
         switch (this.currentTask[0]) {
            case 0:
            {
               int step = (int)(this.deltaT * this.currentTask[8] / this.currentTask[5]);
               if(step == 0) {
                  step = 1;
               }
               // each of the five trail elements lags a little behind the previous one
               this.currentTask[9] += step;
               this.currentTask[10] += step - step * 10 / 100;
               this.currentTask[11] += step - step * 20 / 100;
               this.currentTask[12] += step - step * 30 / 100;
               this.currentTask[13] += step - step * 40 / 100;
               boolean flag = true;
               for(int i = 0; i < 5; i++) {
                  if(this.currentTask[9 + i] >= this.currentTask[8]) {
                     this.currentTask[9 + i] = this.currentTask[8];
                  } else {
                     flag = false;
                  }
               }
               // When the lead crystal arrives (once, through flag 14): the landed count rises,
               // the bar retargets, the bar speed is set, and sound 11 plays.
               if(this.currentTask[9] == this.currentTask[8] && this.currentTask[14] == 0) {
                  this.currentTask[14] = 1;
                  this.crystalsCountString = Integer.toString(++this.crystalsCount);
                  this.awardParam[0] = 1;
                  Awards.checkAward(19, null);
                  this.crystalBarH = this.crystalBarMax * this.crystalsCount / this.maxCrystals;
                  // Speed in pixels per frame: a gap of 30 with 40 ms frames gives 1.2, which
                  // rounds down to 1; the minimum is 1 anyway.
                  this.crystalBarSpeed = (int)((long)(this.crystalBarH - this.crystalBarCurH) * this.deltaT / 1000L);
                  if(this.crystalBarSpeed < 1) {
                     this.crystalBarSpeed = 1;
                  }

                  this.playSound(11);
               }
               // The task ends only when the lead and all four trail elements have arrived.
               if(flag) {
                  this.currentTask[0] = -1;
               }
            }
            break;
            case 1:
               int dt = (int)((long)this.currentTask[9] * this.deltaT / (long)this.currentTask[7]);
               if(dt == 0) {
                  dt = 1;
               }
               this.currentTask[10] += dt;
               if(this.currentTask[10] >= this.currentTask[9]) {
                  this.currentTask[0] = -1;

                  // A pick-up slide makes this totem the raised one and allows new pick-ups.
                  if(this.currentTask[8] == 1) {
                     this.currentTotem = this.currentTask[2];
                     this.forbidTotem = false;
                  }

                  this.hideTotem[this.currentTask[2]] = false;
               }
            break;
            case 2:
               // Ends after its duration. Meanwhile the tracing swings between the font's own
               // tracing and dConst.var(25), one unit per frame.
               this.currentTask[3] = (int)((long)this.currentTask[3] + this.deltaT);
               if(this.currentTask[3] >= this.currentTask[2]) {
                  this.currentTask[0] = -1;
               }

               this.currentTask[4] += this.currentTask[5];
               if(this.currentTask[4] >= Game.imgFnt[0].tracing) {
                  if(this.currentTask[4] <= dConst.var(25)) {
                     return;
                  }

                  this.currentTask[5] = -1;
                  return;
               }

               this.currentTask[4] = Game.imgFnt[0].tracing;
               this.currentTask[5] = 1;
            break;
            case 3:
               this.currentTask[4] = (int)((long)this.currentTask[4] + this.deltaT);
               this.showAward = true;
               if(this.currentTask[4] >= this.currentTask[3]) {
                  this.currentTask[0] = -1;
               }
            break;
            case 4:
            {
               // Text task: the position follows task[9] * deltaT over a fifth of the duration,
               // and after arrival the tracing pulses like the banner.
               this.currentTask[5] = (int)((long)this.currentTask[5] + this.deltaT);
               if(this.currentTask[5] >= this.currentTask[4]) {
                  this.currentTask[0] = -1;
               }

               int step = (int)((long)this.currentTask[9] * this.deltaT / (long)(this.currentTask[4] / 5));
               int target = this.currentTask[10];
               if(this.currentTask[11] < target) {
                  this.currentTask[11] += step;
                  if(this.currentTask[11] >= target) {
                     this.currentTask[11] = target;
                  }
               }

               if(this.currentTask[11] >= target) {
                  this.currentTask[12] += this.currentTask[13];
                  if(this.currentTask[12] >= Game.imgFnt[0].tracing) {
                     if(this.currentTask[12] <= dConst.var(26)) {
                        return;
                     }

                     this.currentTask[13] = -1;
                     return;
                  }

                  this.currentTask[12] = Game.imgFnt[0].tracing;
                  this.currentTask[13] = 1;
               }
            break;
            }
            case 5:
               // Counts down the delay, then rises 2 pixels a frame until its duration ends.
               if(this.currentTask[6] > 0) {
                  this.currentTask[6] += -1;
               } else {
                  this.currentTask[7] = (int)((long)this.currentTask[7] + this.deltaT);
                  this.currentTask[4] += -2;
                  if(this.currentTask[7] >= this.currentTask[5]) {
                     this.currentTask[0] = -1;
                  }
               }
            break;
            case 6:
               // Falls faster each frame (steps 2, 6, 10 ...) until it passes the screen height.
               this.currentTask[4] += this.currentTask[8];
               this.currentTask[8] += 4;
               if(this.currentTask[9] < this.pathX.length - 1) {
                  this.currentTask[9]++;
               }
               if(this.currentTask[4] >= this.currentTask[6]) {
                  this.currentTask[0] = -1;
               }
            break;
            case 7:
               // Advances one animation frame every second frame and ends after frame 7.
               if((++this.currentTask[7] & 1) == 0 && ++this.currentTask[5] > 7) {
                  this.currentTask[5] = 7;
                  this.currentTask[0] = -1;
               }
            break;
            case 8:
            {
               // Ends after the full run, or once the position passes the board edge in its
               // direction.
               int step = (int)(this.deltaT * this.currentTask[8] / this.currentTask[5]);
               this.currentTask[9] += step;
               if(this.currentTask[9] >= this.currentTask[8]) {
                  this.currentTask[0] = -1;
               }
               // stop early once the target coordinate is passed in the move direction
               int direction = this.currentTask[2];
               if(direction == 0) {
                  if(this.currentTask[3] - this.currentTask[9] < this.currentTask[6]) {
                     this.currentTask[0] = -1;
                  }
               } else if(direction == 1) {
                  if(this.currentTask[4] - this.currentTask[9] < this.currentTask[7]) {
                     this.currentTask[0] = -1;
                  }
               } else if(direction == 2) {
                  if(this.currentTask[3] + this.currentTask[9] > this.currentTask[6]) {
                     this.currentTask[0] = -1;
                  }
               } else if(direction == 3) {
                  if(this.currentTask[4] + this.currentTask[9] > this.currentTask[7]) {
                     this.currentTask[0] = -1;
                  }
               }
            }
            break;
            case 9:
               // Every other frame: first counts the delay down, then advances the frame up to 7.
               if((this.currentTask[6] + 1 & 1) == 0) {
                  if(this.currentTask[4] > 0) {
                     this.currentTask[4]--;
                  } else if(++this.currentTask[5] > 7) {
                     this.currentTask[5] = 7;
                     this.currentTask[0] = -1;
                  }
               }

               ++this.currentTask[6];
            break;
            case 10:
            {
               boolean done = true;

               // Frame counter for the particle sprite.
               ++this.currentTask[8];
               int step = (int)(this.deltaT * this.currentTask[9] / this.currentTask[7]);
               if(step == 0) {
                  step = 1;
               }
               for(int i = 0; i < this.currentTask[16]; i++) {
                  if(this.currentTask[10 + i] < this.currentTask[9]) {
                     // Particle i lags by task[17] * i percent: at 25 percent with a step of 40,
                     // the steps are 40, 30, 20.
                     this.currentTask[10 + i] += step - this.currentTask[17] * step * i / 100;
                     if(this.currentTask[10 + i] >= this.currentTask[9]) {
                        this.currentTask[10 + i] = this.currentTask[9];
                     }
                     done = false;
                  }
               }

               // When every particle has arrived, the bonus seconds are given back through
               // decTime.
               if(done) {
                  this.currentTask[0] = -1;
                  this.decTime(this.currentTask[2]);
               }
            }
            break;
            case 11:
            {
               boolean done = true;

               ++this.currentTask[8];
               int step = (int)(this.deltaT * this.currentTask[9] / this.currentTask[7]);
               if(step == 0) {
                  step = 1;
               }
               this.currentTask[10] += step;
               this.currentTask[11] += step - step * 10 / 100;
               this.currentTask[12] += step - step * 20 / 100;
               this.currentTask[13] += step - step * 30 / 100;
               this.currentTask[14] += step - step * 40 / 100;
               for(int i = 0; i < 5; i++) {
                  if(this.currentTask[10 + i] >= this.currentTask[9]) {
                     this.currentTask[10 + i] = this.currentTask[9];
                  } else {
                     done = false;
                  }
               }

               if(done) {
                  this.currentTask[0] = -1;
               }
            }
            break;
            case 12:
            {
               boolean done = true;

               // The lead frame toggles between 0 and 1.
               if(++this.currentTask[8] > 1) {
                  this.currentTask[8] = 0;
               }
               int step = (int)(this.deltaT * this.currentTask[9] / this.currentTask[7]);
               if(step == 0) {
                  step = 1;
               }
               this.currentTask[10] += step;
               this.currentTask[11] += step - step * 10 / 100;
               this.currentTask[12] += step - step * 20 / 100;
               this.currentTask[13] += step - step * 30 / 100;
               this.currentTask[14] += step - step * 40 / 100;
               for(int i = 0; i < 5; i++) {
                  if(this.currentTask[10 + i] >= this.currentTask[9]) {
                     this.currentTask[10 + i] = this.currentTask[9];
                  } else {
                     done = false;
                  }
               }

               if(done) {
                  this.currentTask[0] = -1;
               }
            }
            break;
            case 13:
            {
               boolean done = true;

               int step = (int)(this.deltaT * this.currentTask[9] / this.currentTask[7]);
               if(step == 0) {
                  step = 1;
               }
               this.currentTask[10] += step;
               this.currentTask[11] += step - step * 10 / 100;
               this.currentTask[12] += step - step * 20 / 100;
               this.currentTask[13] += step - step * 30 / 100;
               this.currentTask[14] += step - step * 40 / 100;
               for(int i = 0; i < 5; i++) {
                  if(this.currentTask[10 + i] >= this.currentTask[9]) {
                     this.currentTask[10 + i] = this.currentTask[9];
                  } else {
                     done = false;
                  }
               }

               if(done) {
                  this.currentTask[0] = -1;
                  // On arrival the target item takes its new type; odd types also play sound 10.
                  mb.items[this.currentTask[16]].changeType(this.currentTask[17]);
                  if((this.currentTask[17] & 1) == 1) {
                     this.playSound(10);
                  }
               }
            }
            break;
            case 14:
            {
               boolean done = true;

               if(++this.currentTask[8] > 1) {
                  this.currentTask[8] = 0;
               }
               int step = (int)(this.deltaT * this.currentTask[9] / this.currentTask[7]);
               if(step == 0) {
                  step = 1;
               }
               this.currentTask[10] += step;
               this.currentTask[11] += step - step * 10 / 100;
               this.currentTask[12] += step - step * 20 / 100;
               this.currentTask[13] += step - step * 30 / 100;
               this.currentTask[14] += step - step * 40 / 100;
               for(int i = 0; i < 5; i++) {
                  if(this.currentTask[10 + i] >= this.currentTask[9]) {
                     this.currentTask[10 + i] = this.currentTask[9];
                  } else {
                     done = false;
                  }
               }

               if(done) {
                  this.currentTask[0] = -1;
                  Match3Item item = mb.items[this.currentTask[16]];
                  // The fireball detonates only if the item still exists, is on the board, is not
                  // frozen, carries no bonus, and has an even type other than 14.
                  if(item != null && item.y >= 0 && !item.frozen && item.bonus < 0 && item.type != 14 && (item.type & 1) != 1) {
                     mb.detonate(item, this.currentTask[17]);
                  }
               }
            }
            break;
            default:
            break;
         }
   }

   /**
    * Runs every slot that was present when the frame began; tasks added during the loop start on
    * the next frame. Finished slots are compacted once, after the loop.
    */
   private void taskAction() {
      int taskNTmp = this.taskN;
      if(taskNTmp != 0) {
         boolean flag = false;
         for(int i = 0; i < taskNTmp; i++) {
            currentTask = this.task[i];
            if(currentTask[0] == -1) {
               flag = true;
            } else {
               // Setup on the first frame, stepping on later ones.
               if(currentTask[1] == 0) {
                  initAction();
               } else if(currentTask[1] == 1) {
                  processAction();
               }
            }
         }
         if(flag) {
            this.deleteTask();
         }
      }
   }

   /**
    * Takes the slot after the last active one, allocating it the first time, and copies the
    * caller's parameters into the fixed slot positions for each type. The slot stays marked -1
    * while it is filled, and is counted only at the end.
    */
   public void addTask(int[] _p) {
      int[] newTask = this.task[this.taskN];
      if(newTask == null) {
         newTask = new int[20];
         this.task[this.taskN] = newTask;
      }
      newTask[0] = -1;
      switch(_p[0]) {
         case 0:
            // Crystal flights stop once the target is reached; the slot is then left uncounted.
            if(this.crystals >= this.maxCrystals) {
               return;
            }
            ++this.crystals;
            newTask[2] = _p[1];
            newTask[3] = _p[2] + this.boardX;
            newTask[4] = _p[3] + this.boardY;
            newTask[5] = _p[4];
            newTask[6] = this.crystalText1X;
            newTask[7] = this.crystalText1Y;
         break;
         case 1:
            newTask[2] = _p[1];
            newTask[3] = _p[2];
            newTask[4] = _p[3];
            newTask[5] = _p[4];
            newTask[6] = _p[5];
            newTask[7] = _p[6];
            newTask[8] = _p[7];
            // A pick-up slide blocks further pick-ups until it lands.
            this.forbidTotem = newTask[8] == 1;
         break;
         case 2:
            newTask[2] = _p[1];
         break;
         case 3:
            newTask[2] = _p[1];
            newTask[3] = _p[2];
         break;
         case 4:
         {
            newTask[2] = _p[1];
            newTask[3] = _p[2];
            newTask[4] = _p[3];
            int x = this.boardX + (this.boardWidth >> 1);
            int fontHeight = Game.imgFnt[0].getHeight();
            // Subtraction binds tighter than the shift, so this is (Height - fontHeight) / 2: 480
            // and 40 give 220.
            int y = Height - fontHeight >> 1;
            int sx;
            // Style 1 starts at the top and stops one line above centre; style 2 starts at the
            // bottom and stops 1.5 lines below centre.
            if(newTask[2] == 1) {
               y -= fontHeight;
               sx = 0;
            } else if(newTask[2] == 2) {
               sx = Height;
               y += fontHeight + (fontHeight >> 1);
            } else {
               sx = 0;
            }
            newTask[6] = x;
            newTask[7] = sx;
            newTask[8] = x;
            newTask[9] = y;
         }
         break;
         case 5:
            newTask[2] = _p[1];
            // Score text: points, multiplier, position at the cell centre, duration, delay.
            newTask[8] = _p[2];
            newTask[3] = _p[3] + this.boardX + (this.itemSize >> 1);
            newTask[4] = _p[4] + this.boardY + (this.itemSize >> 1);
            newTask[5] = _p[5];
            newTask[6] = _p[6];
         break;
         case 6:
            newTask[2] = _p[1];
            newTask[3] = _p[2] + this.boardX;
            newTask[4] = _p[3] + this.boardY;
            newTask[5] = _p[4];
            // The explosion falls until the screen height.
            newTask[6] = Height;
         break;
         case 7:
            newTask[2] = _p[1];
            newTask[3] = _p[2] + this.explosionOffs + this.boardX;
            newTask[4] = _p[3] + this.explosionOffs + this.boardY;
         break;
         case 8:
            // Fire: direction, start cell with bonus offset, duration.
            newTask[2] = _p[3];
            newTask[3] = _p[1] + this.bonusOffs + this.boardX;
            newTask[4] = _p[2] + this.bonusOffs + this.boardY;
            newTask[5] = _p[4];
         break;
         case 9:
            newTask[2] = _p[1] + this.explosionOffs + this.boardX;
            newTask[3] = _p[2] + this.explosionOffs + this.boardY;
            newTask[4] = _p[3];
         break;
         case 10:
            newTask[2] = _p[1];
            newTask[3] = _p[2];
            newTask[4] = _p[3];
            newTask[5] = _p[4];
            newTask[6] = _p[5];
            newTask[7] = _p[6];
            newTask[16] = _p[7];
            newTask[17] = _p[8];
         break;
         case 11:
            newTask[2] = _p[1];
            newTask[3] = _p[2];
            newTask[4] = _p[3];
            newTask[5] = _p[4];
            newTask[6] = _p[5];
            newTask[7] = _p[6];
         break;
         case 12:
            newTask[2] = _p[1];
            newTask[3] = _p[2];
            newTask[4] = _p[3];
            newTask[5] = _p[4];
            newTask[6] = _p[5];
            newTask[7] = _p[6];
         break;
         // The caller's order differs from the slot layout: cell and new type go to 16 and 17, the
         // sprite to 2 and 8.
         case 13:
            newTask[2] = _p[3];
            newTask[8] = _p[4];
            newTask[3] = _p[5];
            newTask[4] = _p[6];
            newTask[5] = _p[7];
            newTask[6] = _p[8];
            newTask[7] = _p[9];
            newTask[16] = _p[1];
            newTask[17] = _p[2];
         break;
         case 14:
            newTask[16] = _p[1];
            newTask[17] = _p[2];
            newTask[2] = _p[3];
            newTask[3] = _p[4];
            newTask[4] = _p[5];
            newTask[5] = _p[6];
            newTask[6] = _p[7];
            newTask[7] = _p[8];
         break;
         default:
         break;
      }
      // The type is written last, so the slot is valid only once it is complete.
      newTask[0] = _p[0];
      newTask[1] = 0;
      this.taskN += 1;
   }

   /**
    * Stable compaction: active slots move to the front in their order, finished ones go after them
    * so their arrays are reused, and taskN becomes the active count.
    */
   private void deleteTask() {
      int taskN = this.taskN;
      if(taskN != 0) {
         int n = 0;
         for(int i = 0; i < taskN; i++) {
            final int _t[] = this.task[i];
            if (_t[0] != -1) {
               this.taskTmp[n++] = _t;
            }
         }

         this.taskN = n;

         // finished tasks go after the active ones so their arrays get reused
         for(int i = 0; i < taskN; i++) {
            final int _t[] = this.task[i];
            if (_t[0] == -1) {
               this.taskTmp[n++] = _t;
            }
         }

         // The whole pool is copied back, matching MAX_TASK.
         for (int i = 0; i < 200; i++) {
            this.task[i] = this.taskTmp[i];
         }
      }
   }

   /**
    * Keeps the highest-priority request of the frame; an equal priority keeps the earlier one.
    */
   public void playSound(int _sound) {
      if (this.curSound >= 0) {
         if (Game.soundPriority[_sound] > Game.soundPriority[this.curSound])
            this.curSound = _sound;
      } else {
         this.curSound = _sound;
      }
   }

   /**
    * Plays and clears the pending sound; process calls it once per frame.
    */
   public void playSound() {
      if (this.curSound < 0) {
         return;
      }
      Game.playSound(this.curSound);
      this.curSound = -1;
   }

   @Override
   public void pointerPressed(int sx, int sy) {
      // Index of the touch rectangle under the finger, or no match; pointerReleased acts only if
      // the release hits the same one.
      selected = Loader.downTouch(touch, sx, sy);
      if(Game.isCheat && !Game.pokazPuzz) {
         this.cheat();
      } else if(selected != boardTouch && (selected == 0 || selected == 2 || selected == 3)) {
         Game.vibrate();
      }
      if(!Game.pokazPuzz) {
         if(selected == 1) { // touch[1] is the board
            cursorFrame = 2;
            // The board gets pX and pY relative to the board, and a successful selection stores
            // the press point for dragging.
            mb.selectItem(pX - boardX, pY - boardY);
            if(mb.selectedItem >= 0) {
               oldX = sx;
               oldY = sy;
            }
         } else {
            // A press outside the board with an item selected still records the start point, so a
            // drag can continue from it.
            if(mb.selectedItem >= 0) {
               if(mb.items[mb.selectedItem] != null) {
                  oldX = sx;
                  oldY = sy;
               }
            }
         }
      }
   }

   /**
    * Mixes the board, then spends from free uses first, bought uses next, and the stored global
    * count last, clamped at 0.
    */
   private void mixPressed() {
      if(mb.mixBoard()) {
         if(Game.gameMode == 0)
            Platform.track("/UseShuffle/Level1");
         else
            Platform.track("/UseShuffle/Level2");
         if(mixCount > 0) {
            mixCount--;
         } else {
            if(Game.pokupCntMix > 0) {
               Game.pokupCntMix--;
            } else {
               int mixCount = HCLib.getGlobalProperty("GLOB_MIX", 0);
               HCLib.setGlobalProperty("GLOB_MIX", --mixCount >= 0 ? mixCount : 0);
               HCLib.saveGlobalProperties();
            }
         }
         playSound(1);
      }
   }

   private boolean hintPressed() {
      if(Game.gameMode != 2 && hintInterval == 0) {
         // Manual hint: one move, shown for 5 s, then 10 s of cooldown. A use is spent only when a
         // move was found.
         boolean result = showHint(1, 5000, 10000, false);
         if(result) {
            if(Game.gameMode == 0)
               Platform.track("/UseHint/Level1");
            else
               Platform.track("/UseHint/Level2");
            if(hintFreeCount > 0) {
               hintFreeCount--;
            } else
               Game.pokupCntHint--;
         }
         return result;
      } else {
         return false;
      }
   }

	@Override
	public void pointerDragged(int tx, int ty) {
		if (!Game.pokazPuzz) {
		Match3Item[] items = mb.items;
		int s = mb.selectedItem;
		if (s < 0)
			return;
		if (items[s] == null)
			return;
		// Dragging: once the finger travels half a cell on either axis, the neighbour in the
		// dominant direction is selected, which completes the swap. With 60-pixel cells, 40 right
		// and 10 down select the cell to the right.
		int ox = tx - oldX;
		int oy = ty - oldY;
		// drag shorter than half an item: nothing to do
		if (GameUtil.abs(ox) < itemSize >> 1 && GameUtil.abs(oy) < itemSize >> 1)
			return;
		if (GameUtil.abs(ox) > GameUtil.abs(oy)) {
			int x = items[s].x + (itemSize >> 1) + GameUtil.sign(ox) * itemSize;
			if (ox != 0) {
			mb.selectItem(x, items[s].y + (itemSize >> 1));
			}
		} else {
			int y = items[s].y + (itemSize >> 1) + GameUtil.sign(oy) * itemSize;
			if (oy != 0) {
				mb.selectItem(items[s].x + (itemSize >> 1), y);
			}
		}
		}
	}

	@Override
	public void pointerReleased(int x, int y) {
		// Release acts only on the rectangle that was pressed.
		released = Loader.downTouch(touch, x, y);
		if (released != selected) {
			released = -1;
		}
		if(released == 0) {
			showWindow(2);
		} else if (released == 9 && !Game.pokazPuzz) {
			// Undo button, puzzle mode only, when an undo exists.
			if ((Game.gameMode == 2) && mb.hasUndo()) {
				undo();
				Game.playSound(0);
			}
		} else if (released == 8 && !Game.pokazPuzz) { // totems: a resting one is picked up, the raised one fires
			int t = Loader.downTouch(totemTouch, x, y);
			// Hits on raised-position rectangles (index 7 or more) mean the raised totem.
			selectTotem(t >= 7 ? currentTotem : t);
		}		
		if (released == 2) { // mix button
			// In puzzle mode the mix button restarts the level, rearming playback during a show.
			if (Game.gameMode == 2) {
				if (!mb.isAnimation) {
					if (Game.pokazPuzz) {
						restart();
						Match3.proigr = 0;
						Match3.nomXod = -1;
						Match3.kadrXod = -1;
						Match3.nadoXodit = true;
					} else {
						restart();
					}
				}
			} else {	
				// With uses left the board mixes. Otherwise window 17 opens when gold is short,
				// unless this is the free offer; else purchase window 13 opens.
				if(mixCount + Game.pokupCntMix + HCLib.getGlobalProperty("GLOB_MIX", 0) > 0) {
					mixPressed();
				} else {
					// Free offer: the stored level matches this level and its flag is still true,
					// per mode.
					boolean isFreeIntro = (((Game.gameMode == 0) && (HCLib.getGlobalProperty("P_" + Game.player.ID + "_QML", -1) == level) && (HCLib.getGlobalProperty("P_" + Game.player.ID + "_QMF", true))) || ((Game.gameMode == 1) && (HCLib.getGlobalProperty("P_" + Game.player.ID + "_EML", -1) == level) && (HCLib.getGlobalProperty("P_" + Game.player.ID + "_EMF", true))));
					if((Town.gold + Game.pokupCntGold) < Game.skokaPEREMESHgold && !isFreeIntro) {
						Match3.skoka_net_gold = Game.skokaPEREMESHgold;
					    showWindow(17);
					} else {
						showWindow(13);
					}
				}	
			}
		} else if (released == 3) { // hint button
			
			if (Game.gameMode == 2) {
				if (!Game.pokazPuzz) {
					// Bought solution: it saves the board and undo position, then restarts into
					// the show with playback armed.
					if (Game.pokupPuzzleLevels[level]) {
						mb.selectedItem = -1;
						if (!mb.isAnimation) {
							mb.saveBoard();
						}
						Game.saveGame();
						Game.undoPos = mb.undoPos;
						Game.pokazPuzz = true;
						updateLevelString();
						restart();
						Match3.proigr = 0;
						Match3.nomXod = -1;
						Match3.kadrXod = -1;
						Match3.nadoXodit = true;
					} else {
						// Solution price by level: 30, 50 from 10, 80 from 20, 100 from 30.
						int loteryprice = 30;
						if (level>= 30){
							loteryprice = 100;
						} else if (level >= 20) {
							loteryprice = 80;
						} else if (level >= 10) {
							loteryprice = 50;
						}
						if(Town.gold + Game.pokupCntGold >= loteryprice) { 
							showWindow(18);
						} else {
							Match3.skoka_net_gold = loteryprice;
							showWindow(17);
						}
					}
					
		        }
			} else {
				// Same flow for hints, with window 14 and the hint price.
				if(hintFreeCount + Game.pokupCntHint > 0) {
					if (hintPressed()) {// Вычислит подсказку
					awardParam[0] = 0;
					Awards.checkAward(9, awardParam);
					}
				} else {
					
					
					boolean isFreeIntro = (((Game.gameMode == 0) && (HCLib.getGlobalProperty("P_" + Game.player.ID + "_QHL", -1) == level) && (HCLib.getGlobalProperty("P_" + Game.player.ID + "_QHF", true))) || ((Game.gameMode == 1) && (HCLib.getGlobalProperty("P_" + Game.player.ID + "_EHL", -1) == level) && (HCLib.getGlobalProperty("P_" + Game.player.ID + "_EHF", true))));
					
					if((Town.gold + Game.pokupCntGold) < Game.skokaPODSKAZgold && !isFreeIntro) {
						Match3.skoka_net_gold = Game.skokaPODSKAZgold;
					    showWindow(17);
					} else {
						showWindow(14);
					}	
				}
			}
		}
		// Press state clears after every release.
		selected = -1;
	}
	
	@Override
	public void keyPressed(int key) {
		if (key != 0) {

			int s = mb.selectedItem;
			Match3Item[] items = mb.items;

			int half = itemSize >> 1;

			// The converted key codes decide the action: 0 right, 1 left, 2 up, 3 down, 4 select,
			// 6 or 8 menu, and 7, 11 and 12 the debug actions in cheat mode.
			key = Gamelet.gameView.convertKey(key);
			if (key == 7 && Game.isCheat) {
				gameOver();
			} else if (key == 11 && Game.isCheat) {
				// cheat: jump to gold reward time
				if (gameTime <= goldTime) {
					gameTime = goldTime;
					gameTimeTotal = goldTime;
				}
				// cheat: jump to silver reward time
				else if (gameTime <= silverTime) {
					gameTime = silverTime;
					gameTimeTotal = silverTime;
				}
				minutes = gameTime / 60;
				seconds = gameTime % 60;
			} else if (key == 12 && Game.isCheat) {
				testAwards_();
			} else if (key == 6 || key == 8) {
				Game.vibrate();
				showWindow(2);
			} else if (key == 4){
				Game.vibrate();
				mb.selectItem(cursorX * itemSize + half, cursorY * itemSize + half);
				// Pressing select on the already selected cell deselects it.
				if (s == mb.selectedItem) mb.selectedItem = -1; // deselect
			} else if (key == 1){
				// The cursor stays within 0 to 7. With an item selected, moving also selects the
				// neighbour, which swaps toward it.
				if (cursorX > 0) {
					if (s >= 0 && items[s] != null) {
						mb.selectItem((cursorX-1) * itemSize + half, cursorY * itemSize + half);
					}
					cursorX--;
				}
			} else if (key == 0) {
				if (cursorX < 7) {
					if (s >= 0 && items[s] != null) {
						mb.selectItem((cursorX+1) * itemSize + half, cursorY * itemSize + half);
					}
					cursorX++;
				}
			} else if (key == 2) {
				if (cursorY > 0) {
					if (s >= 0 && items[s] != null) {
						mb.selectItem(cursorX * itemSize + half, (cursorY-1) * itemSize + half);
					}
					cursorY--;
				}
			} else if (key == 3) {
				if (cursorY < 7) {
					if (s >= 0 && items[s] != null) {
						mb.selectItem(cursorX * itemSize + half, (cursorY+1) * itemSize + half);
					}
					cursorY++;
				}
			}

		}
	}

	/**
	 * Opens the modal for a window ID; button IDs and texts are string numbers, and the ID passed
	 * last is returned as w.ID to modalResult.
	 */
	public void showWindow(int wnd_id) {
		selected = -1;
		if(wnd_id == 0) { //  result window
			GameView.showModal(new ResultWnd(this, 0, 0));
		} else if (wnd_id == 1) {
			if (Game.gameMode == 0){
				GameView.showModal(new Window(this,dConst.var(80), Height/3,  StringManager.getProperty("T283"), StringManager.getProperty("T580"), new int[] {117, 285, 18}, dConst.var(67), 1));
			} else {
				GameView.showModal(new Window(this,dConst.var(80), Height/3,  StringManager.getProperty("T202"), StringManager.getProperty("T261"), new int[] {117, 285, 262}, dConst.var(67), 1));
			}
		} else if (wnd_id == 2) { //  pause game
			// Keypad builds pass no window for pause; touch builds build button sets per mode,
			// with restart, help and exit options and, during a show, a leave option returning 13.
			if (!Game.isTouch)
				GameView.showModal(null);
			else {
				if (Game.gameMode == 1) {
					int[] noGoalButtons = new int[] {116, 5, 201};
					GameView.showModal(new Window(this, noGoalButtons, new int[]{0,2,3}, new int[]{0,0,0}, 1, 1, 2));
				} else {
					if (Game.gameMode == 0) {
						int[] buttons = new int[] {116, 117, 5, 201};
						GameView.showModal(new Window(this, buttons, new int[]{0,1,2,3}, new int[]{0,0,0,0}, 1, 1, 2));
					} else {
						if (Game.pokazPuzz) {
							int[] buttons = new int[] {116, 526, 525, 201};
							GameView.showModal(new Window(this, buttons, new int[]{0,1,13,3}, new int[]{0,0,0,0}, 1, 1, 2));
						} else {
							int[] buttons = new int[] {116, 117, 5, 201};
							GameView.showModal(new Window(this, buttons, new int[]{0,1,2,3}, new int[]{0,0,0,0}, 1, 1, 2));
						}
					}
				}
			}
		} else if (wnd_id == 5) {//  game over
			if (Game.gameMode == 1) {
				String s = StringManager.getProperty("T515");
				int pos = s.indexOf("%ss%");
				// %ss% in T515 is replaced by the score.
				if (pos != -1)
					s = s.substring(0, pos) + score + s.substring(pos +"%ss%".length());

				GameView.showModal(new Window(this, Width >> 1, Height/3,  StringManager.getProperty("T7"), s, new int[] {14, 15},5));
			}
		} else if (wnd_id == 6) {
			GameView.showModal(new Window(this, Width >> 1, Height/3,  StringManager.getProperty("T502"), StringManager.getProperty("T514"), new int[] {14, 15},6));
		} else if (wnd_id == 7) { // show error
			GameView.showModal(new Window(this, Width >> 1, Height/3,  StringManager.getProperty("T502"), StringManager.getProperty("er"+nError), new int[] {104},7));
		} else if (wnd_id == 8) {
			GameView.showModal(new Window(this, Width >> 1, Height/3,  StringManager.getProperty("T502"), StringManager.getProperty("T522"), new int[] {14, 15},8));
		} else if (wnd_id == 10) {
			GameView.show(new Window(this,dConst.var(101), Height >> 2,  StringManager.getProperty("T502"), StringManager.getProperty("T314"), 0,10), 1);
		} else if (wnd_id == 13) {
			// The three purchase variants: free offer with enough gold, paid with enough gold, and
			// video only when gold is short.
			boolean isFreeIntro = (((Game.gameMode == 0) && (HCLib.getGlobalProperty("P_" + Game.player.ID + "_QML", -1) == level) && (HCLib.getGlobalProperty("P_" + Game.player.ID + "_QMF", true))) || ((Game.gameMode == 1) && (HCLib.getGlobalProperty("P_" + Game.player.ID + "_EML", -1) == level) && (HCLib.getGlobalProperty("P_" + Game.player.ID + "_EMF", true))));
			int price = Game.skokaPEREMESHgold;
			FyberRWDisabled = false;
			if(Town.gold + Game.pokupCntGold >= price && isFreeIntro) {
				GameView.showModal(new MiHiWnd(this, Width >> 1, 350, StringManager.getProperty("T544"), 583, true, true, 13));
			} else {
				if(Town.gold + Game.pokupCntGold >= price) {
					GameView.showModal(new MiHiWnd(this, Width >> 1, 350, StringManager.getProperty("T544"), 583, false, true, 13));
				} else {
				    GameView.showModal(
				        new MiHiWnd(this, Width >> 1, 350, StringManager.getProperty("T544"), 583, true, false, 13));
				}
			}			
		} else if (wnd_id == 18) { // lottery
			int loteryprice = 30;
			if (level>= 30){
				loteryprice = 100;
			} else if (level >= 20) {
				loteryprice = 80;
			} else if (level >= 10) {
				loteryprice = 50;
			}
			//make text
			String s = StringManager.getProperty("T565");
			int pos = s.indexOf("%pp%");
			if (pos != -1)
				s = s.substring(0, pos) + loteryprice + s.substring(pos +"%pp%".length());
			
			// T700 is used as a scratch text holding the filled lottery message.
			StringManager.setProperty("T700", s);
			GameView.showModal(new Window(this, Width >> 1, Height/3,  StringManager.getProperty("T564"), StringManager.getProperty("T700"), new int[] {18, 105},18));
		} else if (wnd_id == 17) {
			GameView.showModal(new Window(this, Width >> 1, Height/3,  StringManager.getProperty("T16"), StringManager.getProperty("T101")+" "+skoka_net_gold+"^"+StringManager.getProperty("T563"), new int[] {104},17));
		} else if (wnd_id == 14) {
			boolean isFreeIntro = (((Game.gameMode == 0) && (HCLib.getGlobalProperty("P_" + Game.player.ID + "_QHL", -1) == level) && (HCLib.getGlobalProperty("P_" + Game.player.ID + "_QHF", true))) || ((Game.gameMode == 1) && (HCLib.getGlobalProperty("P_" + Game.player.ID + "_EHL", -1) == level) && (HCLib.getGlobalProperty("P_" + Game.player.ID + "_EHF", true))));
			int price = Game.skokaPODSKAZgold;
			FyberRWDisabled = false;
			if(Town.gold + Game.pokupCntGold >= price && isFreeIntro) {
				GameView.showModal(new MiHiWnd(this, Width >> 1, 350, StringManager.getProperty("T543"), 584, true, true, 14));
			} else {
				if(Town.gold + Game.pokupCntGold >= price) {
					GameView.showModal(new MiHiWnd(this, Width >> 1, 350, StringManager.getProperty("T543"), 584, false, true, 14));
				} else {
				    GameView.showModal(
				        new MiHiWnd(this, Width >> 1, 350, StringManager.getProperty("T543"), 584, true, false, 14));
				}
			}
		} else if (wnd_id == 12) {
			Window win = new Window(this, Width >> 1, Height/3,  StringManager.getProperty("T283"), StringManager.getProperty("T535"), new int[] {18, 105},12);
			GameView.showModal(win);
		} else if (wnd_id == 16) { //  lock screen
			// Countdown in ms from LOCK_TIME seconds (default 3); the button label is replaced
			// with the formatted time.
			removeADtime = removeADinterval = (StringManager.getProperty("LOCK_TIME",3) * 1000);
			StringManager.setProperty("T700", StringManager.getProperty("T116"));
			Window.animate = false;
			Window win;
			if (Game.PURCHASE_ENABLED[5]) {
				lsButtons = new int[2];
				lsButtons[0] = 700;
				lsButtons[1] = 578;
				win = new Window(this,lsButtons,new int[] {0,1},new int[] {0,0},1,1,16);
			} else {
				lsButtons = new int[1];
				lsButtons[0] = 700;
				win = new Window(this,lsButtons,new int[] {0},new int[] {0},1,1,16);
			}
			StringManager.setProperty("T700", GameView.getTime(removeADtime));
			GameView.showModal(win);
			Game.startLockScreen();
		} else if (wnd_id == 21) {
			Window.animate = false;
			GameView.showModal(new noAdsWnd(this, Width / 3, 350, 21, 0));
		} else if (wnd_id == 24) {
			GameView.showModal(new noAdsWnd(this, 800, 240*15/8, 24, 1));
		} else if (wnd_id == 25) {
			Window.animate = false;
			GameView.showModal(new noAdsWnd(this, 800, 480, 25, 2));
		} else if (wnd_id == 22 || wnd_id == 23) {
			String msg = StringManager.getProperty(wnd_id == 22 ? "T566" : "T598");
			GameView.showModal(
					new Window(this, Width >> 1, Height/3,  StringManager.getProperty("T16"), msg, new int[] {104}, 22));
		} else if (wnd_id == 19) {
			//  video reward
			FyberRWDisabled = false;
			GameView
					.showModal(new VVWnd(this, Width - Width/3, 350, StringManager
							.getProperty("T283"), 585, 5, 19));
		} else if (wnd_id == 20) {
			//  video reward
			FyberRWDisabled = false;
			// The reward variant depends on whether the clock is silver.
			GameView
					.showModal(new VVWnd(this, Width - Width/3, 350, StringManager
							.getProperty("T283"), 586, clockType != 1 ? 4 : 3, 20));
		} else if (wnd_id == 26) {
			GameView.showModal(
					new Window(this,true, Width >> 1, Height/3,  StringManager.getProperty("T603"), StringManager.getProperty("T604"), new int[] {14}, null, null, 0, 0, 26));
		}
	}

    /**
     * Handles a closed dialog by its ID and button. Button value 1048560 is handled like the first
     * or the closing option throughout.
     */
    @Override
    public void modalResult(Window w, int modal) {
        // Any closed window forces a static redraw.
        updateBackground = true;
        if (w.ID == 0) {
            if (modal == 0 || modal == 1048560) {
                // Closing results during a show returns to the player's saved board instead of
                // leaving the level.
                if (Game.pokazPuzz) {
                    Game.pokazPuzz = false;
                    updateLevelString();
                    GameView.closeModal();
                    mb.undoPos = Game.undoPos;
                    if (mb.undoPos > 0) {
                        undo();
                    } else {
                        restart();
                    }
                    mb.selectedItem = -1;
                    return;
                }
                // Ads before leaving: puzzle mode always tries window 24; quest mode only after
                // gameTimeForADS exceeds 4/3 of the interval, for example 160 seconds when the
                // interval is 120.
                if (Game.nadoReklamu == 1 && (Game.gameMode != 0 || this.level >= 2 || Game.quest.levelTime[2] >= 0)
                        && !Game.smotreliRV) {
                    // Show ad before end game
                    GameView.closeModal();
                    if (Game.gameMode == 2) {
                        if (Game.canStartLockScreenHD()) {
                            TETKA_END_LEVEL = true;
                            showWindow(24);
                            return;
                        }
                        Game.endGame(); return;
                    } else if (Game.gameMode == 0 && Match3.gameTimeForADS > (Game.skokaSekDoInter * 100 / 75)) {
                        if (Game.canStartLockScreenHD()) {
                            TETKA_END_LEVEL = true;
                            showWindow(24);
                            return;
                        }
                        Game.endGame(); return;
                    } else {
                        Game.endGame();
                        return;
                    }
                } else {
                    Game.endGame();
                    return;
                }
            } else if (modal == 1) {
                // Replay button restarts the same level.
                restart();
                GameView.closeModal();
            }
        } else if (w.ID == 1) {
            if (modal == 0) {
                restart();
                GameView.closeModal();
            } else if (modal == 1 || modal == 1048560) {
                endGame = 3;
                Game.endGame();
            } else if (modal == 2 && Game.gameMode == 2) {
                undo();
                GameView.closeModal();
            } else if (modal == 2 && Game.gameMode != 2) {
                // Buy 2 more minutes for 50 gold
                GameView.closeModal();
                // Buying 2 minutes for 50 gold moves the elapsed clock back 120 seconds, which can
                // raise the clock type again.
                if (Town.gold + Game.pokupCntGold >= 50) {
                    Game.playSound(1);
                    this.gameTime -= 120;
                    this.minutes -= 2;
                    this.initClock();
                    this.updateTimeString();
                    minusPrice(50);
                    Game.save();
                    GameView.closeModal();
                } else {
                    Match3.skoka_net_gold = 50;
                    showWindow(17);
                }
            }
        } else if (w.ID == 19) {
            if (modal == 1) {
                restart();
                GameView.closeModal();
            } else if (modal == 0 || modal == 1048560) {
                endGame = 3;
                if (Game.nadoReklamu == 1 && (this.level >= 2 || Game.quest.levelTime[2] >= 0) && !Game.smotreliRV) {
                    GameView.closeModal();
                    if (Game.gameMode == 0 && gameTimeForADS > (Game.skokaSekDoInter * 100 / 75)) {
                        if (Game.canStartLockScreenHD()) {
                            TETKA_END_LEVEL = true;
                            showWindow(24);
                            return;
                        }
                        Game.endGame(); return;
                    } else {
                        Game.endGame();
                        return;
                    }
                } else {
                    Game.endGame();
                    return;
                }
            } else if (modal == 2) {
                // Buy 2 more minutes for 50 gold
                GameView.closeModal();
                if (Town.gold + Game.pokupCntGold >= 50) {
                    Game.playSound(1);
                    this.gameTime -= 120;
                    this.minutes -= 2;
                    this.initClock();
                    this.updateTimeString();
                    minusPrice(50);
                    Game.save();
                    GameView.closeModal();
                } else {
                    Match3.skoka_net_gold = 50;
                    showWindow(17);
                }
            } else if (modal == 3 && !FyberRWDisabled) {
                // Video reward for time: the seconds come from the test-group setting (default
                // 30), and the flag blocks a second request.
                if (fyberSP.enabledRVdu()) {
                    int maxSeconds = HCLib.getGlobalProperty("lvl_add_time_" +
                            (HCLib.getGlobalProperty("AMPL_test_group", 0) == 1 ? "a" : "b"), 30);
                    Game.fyber.showRW(5, maxSeconds);
                    FyberRWDisabled = true;
                } else if (AppCtrl.haveNetworkConnection()) {
                    showWindow(22);
                } else {
                    showWindow(23);
                }
            }
        } else if (w.ID == 20) {
            if (modal == 0 || modal == 1048560) {
                GameView.closeModal();
            } else if (modal == 1) {
                GameView.closeModal();
                if (Town.gold + Game.pokupCntGold >= 50) {
                    Game.playSound(1);
                    this.gameTime -= 120;
                    this.minutes -= 2;
                    this.initClock();
                    this.updateTimeString();
                    minusPrice(50);
                    Game.save();
                    GameView.closeModal();
                } else {
                    Match3.skoka_net_gold = 50;
                    showWindow(17);
                }
            } else if (modal == 2 && !FyberRWDisabled) {
                if (fyberSP.enabledRVdu()) {
                    int maxSeconds = HCLib.getGlobalProperty("lvl_add_time_" +
                            (HCLib.getGlobalProperty("AMPL_test_group", 0) == 1 ? "a" : "b"), 30);
                    Game.fyber.showRW(5, maxSeconds);
                    FyberRWDisabled = true;
                } else if (AppCtrl.haveNetworkConnection()) {
                    showWindow(22);
                } else {
                    showWindow(23);
                }
            }
        } else if (w.ID == 2) {
            if (modal == 0 || modal == 1048560) {
                GameView.closeModal();
            } else if (modal == 1) {
                // Restart, rearming playback during a show.
                if (Game.pokazPuzz) {
                    restart();
                    proigr = 0;
                    nomXod = -1;
                    kadrXod = -1;
                    nadoXodit = true;
                } else {
                    restart();
                }
                GameView.closeModal();
            } else if (modal == 2) {
                if (Game.gameMode != 1) {
                    endGame = 4;
                }
                Platform.track("/HelpLook");
                Game.pauseGame(4);
            } else if (modal == 3) {
                if (Game.gameMode == 1) {
                    awardParam[0] = 0;
                    Awards.checkAward(25, awardParam);
                    GameView.closeModal();
                    // Marks the per-player flag the first time endless mode is left this way.
                    if (HCLib.getGlobalProperty("SLALI_" + Game.player.ID, 0) == 0) {
                        HCLib.setGlobalProperty("SLALI_" + Game.player.ID, 1);
                        HCLib.saveGlobalProperties();
                    }
                    Game.pauseGame();
                } else if (Game.pokazPuzz) {
                    // Leaving a show from pause restores the player's board and returns to menu 2.
                    Game.pokazPuzz = false;
                    updateLevelString();
                    proigr = -1;
                    nomXod = -1;
                    kadrXod = -1;
                    nadoXodit = false;
                    mb.undoPos = Game.undoPos;
                    if (mb.undoPos > 0) {
                        undo();
                    } else {
                        restart();
                    }
                    mb.selectedItem = -1;
                    MainMenu.numMenu = 2;
                    GameView.setCurrent(Game.menu);
                } else {
                    Game.pauseGame();
                }
            } else if (modal == 13 && Game.pokazPuzz) {
                Game.pokazPuzz = false;
                proigr = -1;
                nomXod = -1;
                kadrXod = -1;
                nadoXodit = false;
                updateLevelString();
                mb.undoPos = Game.undoPos;
                if (mb.undoPos > 0) {
                    undo();
                } else {
                    restart();
                }
                mb.selectedItem = -1;
                GameView.closeModal();
            }
        } else if (w.ID == 12) {
            if (modal == 1 || modal == 1048560) {
                GameView.closeModal();
            } else if (modal == 0) {
                Game.playSound(1);
                this.gameTime -= 120;
                this.minutes -= 2;
                this.initClock();
                this.updateTimeString();
                minusPrice(50);
                Game.save();
                GameView.closeModal();
            }
        } else if (w.ID == 13) {
            // Mix item purchase
            boolean boughtMixer = Game.gameMode == 0 &&
                    HCLib.getGlobalProperty("P_" + Game.player.ID + "_QML", -1) == this.level &&
                    HCLib.getGlobalProperty("P_" + Game.player.ID + "_QMF", true) ||
                    Game.gameMode == 1 &&
                    HCLib.getGlobalProperty("P_" + Game.player.ID + "_EML", -1) == this.level &&
                    HCLib.getGlobalProperty("P_" + Game.player.ID + "_EMF", true);
            int canBuyMix = 0;
            // canBuyMix is 1 for the free offer with enough gold, 2 when gold is short and 0
            // otherwise. Gold buys with button 2 in case 1 or button 1 in case 0, and button 1
            // starts a video in cases 1 and 2.
            if (Town.gold + Game.pokupCntGold >= Game.skokaPEREMESHgold && boughtMixer) {
                canBuyMix = 1;
            } else if (Town.gold + Game.pokupCntGold < Game.skokaPEREMESHgold) {
                canBuyMix = 2;
            }
            if (modal == 0 || modal == 1048560) {
                GameView.closeModal();
            } else if (((modal == 2 && canBuyMix == 1) || (modal == 1 && canBuyMix == 0)) && !FyberRWDisabled) {
                Game.playSound(1);
                Game.pokupCntMix += Game.skokaPEREMESH;
                minusPrice(Game.skokaPEREMESHgold);
                Game.save();
                GameView.closeModal();
            } else if (modal == 1 && (canBuyMix == 1 || canBuyMix == 2) && !FyberRWDisabled) {
                if (fyberSP.enabledRVdu()) {
                    Game.fyber.showRW(2, Game.skokaPEREMESH);
                    FyberRWDisabled = true;
                } else if (AppCtrl.haveNetworkConnection()) {
                    showWindow(22);
                } else {
                    showWindow(23);
                }
            }
        } else if (w.ID == 17) {
            GameView.closeModal();
        } else if (w.ID == 14) {
            // Hint purchase
            boolean boughtHint = Game.gameMode == 0 &&
                    HCLib.getGlobalProperty("P_" + Game.player.ID + "_QHL", -1) == this.level &&
                    HCLib.getGlobalProperty("P_" + Game.player.ID + "_QHF", true) ||
                    Game.gameMode == 1 &&
                    HCLib.getGlobalProperty("P_" + Game.player.ID + "_EHL", -1) == this.level &&
                    HCLib.getGlobalProperty("P_" + Game.player.ID + "_EHF", true);
            // Same rules as window 13, for hints.
            int canBuyHint = 0;
            if (Town.gold + Game.pokupCntGold >= Game.skokaPODSKAZgold && boughtHint) {
                canBuyHint = 1;
            } else if (Town.gold + Game.pokupCntGold < Game.skokaPODSKAZgold) {
                canBuyHint = 2;
            }
            if (modal == 0 || modal == 1048560) {
                GameView.closeModal();
            } else if (((modal == 2 && canBuyHint == 1) || (modal == 1 && canBuyHint == 0)) && !FyberRWDisabled) {
                Game.playSound(1);
                Game.pokupCntHint += Game.skokaPODSKAZ;
                minusPrice(Game.skokaPODSKAZgold);
                Game.save();
                GameView.closeModal();
            } else if (modal == 1 && (canBuyHint == 1 || canBuyHint == 2) && !FyberRWDisabled) {
                if (fyberSP.enabledRVdu()) {
                    Game.fyber.showRW(3, Game.skokaPODSKAZ);
                    FyberRWDisabled = true;
                } else if (AppCtrl.haveNetworkConnection()) {
                    showWindow(22);
                } else {
                    showWindow(23);
                }
            }
        } else if (w.ID == 18) {
            // Buy puzzle solution
            if (modal == 1 || modal == 1048560) {
                GameView.closeModal();
            } else if (modal == 0) {
                Game.playSound(1);
                // Records the bought solution, charges the level price and reports it as an
                // analytics event before starting the show.
                Game.pokupPuzzleLevels[this.level] = true;
                int price = 30;
                if (this.level >= 30) price = 100;
                else if (this.level >= 20) price = 80;
                else if (this.level >= 10) price = 50;
                minusPrice(price);
                DTDCustomEventParameters params = new DTDCustomEventParameters();
                params.add("level", this.level + 1);
                Application.SendD2DEvent("buy_puzzle_solution", params);
                Game.saveGame();
                if (Game.gpgs != null && Game.gpgs.isSignedIn()) {
                    Game.gpgs.processSave();
                }
                GameView.closeModal();
                mb.selectedItem = -1;
                if (!mb.isAnimation) {
                    mb.saveBoard();
                }
                Game.saveGame();
                Game.undoPos = mb.undoPos;
                Game.pokazPuzz = true;
                updateLevelString();
                restart();
                proigr = 0;
                nomXod = -1;
                kadrXod = -1;
                nadoXodit = true;
            }
        } else if (w.ID == 3) {
            // Lesson window
            GameView.closeModal();
            // A closed lesson is recorded as seen; lesson 24 also clears the endless first-start
            // property.
            if (this.currentLesson >= 0 && this.currentLesson < Game.lessons.length) {
                if (this.currentLesson == 24) {
                    HCLib.setGlobalProperty("P_" + Game.player.ID + "_ENDLESS_first_start", false);
                    HCLib.saveGlobalProperties();
                }
                Game.lessons[this.currentLesson] = 1;
                // After lesson 0 in a keypad build, lesson 23 follows unless it was already seen
                // or a show is running.
                if (this.currentLesson != 0 || Game.isTouch ||
                    Game.lessons[23] != 0 || Game.pokazPuzz) {
                    this.currentLesson = -1;
                } else {
                    this.showLesson(23);
                }
                if (modal == 1) {
                    Game.pauseGame();
                }
            }
        } else if (w.ID == 5) {
            GameView.closeModal();
            if (modal == 0) {
                // Registered players send the score through the network chain; others see window 6
                // first.
                if (Game.player.isReg) {
                    this.synchronizeStep = 0;
                    this.kudaPosleGdite = 1;
                } else {
                    showWindow(6);
                }
            } else if (modal == 1) {
                Game.pauseGame();
            }
        } else if (w.ID == 6) {
            GameView.closeModal();
            if (modal == 0) {
                this.synchronizeStep = 0;
                this.kudaPosleGdite = 2;
            } else if (modal == 1) {
                this.synchronizeStep = 0;
                this.kudaPosleGdite = 3;
            }
        } else if (w.ID == 7) {
            GameView.closeModal();
            Game.pauseGame();
        } else if (w.ID == 8) {
            GameView.closeModal();
            if (modal == 0) {
                this.synchronizeStep = 0;
                this.kudaPosleGdite = 4;
            } else {
                Game.pauseGame();
            }
        } else if (w.ID == 16) {
            if (modal == 0 || modal == 1048560) {
                // The lock window closes only after its countdown has run out.
                if (Match3.removeADtime < 0) {
                    GameView.closeModal();
                    Window.animate = dConst.var(78) == 1;
                    if (Game.gameMode != 1) {
                        Game.endGame(); return;
                    }
                }
            } else if (modal == 1) {
                if (!Game.androidMarketShop(5)) return;
                GameView.closeModal();
                Window.animate = dConst.var(78) == 1;
                if (Game.gameMode != 1) {
                    Game.endGame();
                }
            }
        } else if (w.ID == 21) {
            if (modal == 0 || modal == 1048560) {
                GameView.closeModal();
                Window.animate = dConst.var(78) == 1;
                if (Game.gameMode != 1) {
                    Game.endGame(); return;
                }
            } else if (modal == 1) {
                if (!Game.androidMarketShop(5)) return;
                GameView.closeModal();
                Window.animate = dConst.var(78) == 1;
                if (Game.gameMode != 1) {
                    Game.endGame();
                }
            }
        } else if (w.ID == 24) {
            Window.animate = false;
            GameView.closeModal();
            // Window 24 calls the per-mode ad routine, then window 25 opens; quest mode restarts
            // its ad timer.
            if (Game.gameMode == 1) {
                Game.fyber.showFyberInt(1);
            } else if (Game.gameMode == 2) {
                Game.fyber.showFyberInt(2);
            } else if (Game.gameMode == 0) {
                gameTimeForADS = 0;
                Game.fyber.showFyberInt(0);
            }
            showWindow(25);
        } else if (w.ID == 25) {
            if (modal == 0 || modal == 1048560 || modal == 2) {
                GameView.closeModal();
                gameTimeForADS = 0;
                Window.animate = dConst.var(78) == 1;
                // At the end of a level, closing window 25 ends the level; the buy button also
                // sets Mapa.nadoPokupat first.
                if (Match3.TETKA_END_LEVEL) {
                    Match3.TETKA_END_LEVEL = false;
                    Game.endGame();
                    return;
                }
            } else if (modal == 1) {
                gameTimeForADS = 0;
                GameView.closeModal();
                Window.animate = dConst.var(78) == 1;
                if (Match3.TETKA_END_LEVEL) {
                    Mapa.nadoPokupat = true;
                    Match3.TETKA_END_LEVEL = false;
                    Game.endGame();
                    return;
                }
                if (!Game.androidMarketShop(5)) return;
            }
        } else if (w.ID == 22 || w.ID == 23) {
            if (modal == 0 || modal == 1048560) {
                GameView.closeModal();
            }
        } else if (w.ID == 26) {
            GameView.closeModal();
            if (modal == 0 || modal == 1048560) {
                // The first button stores "*" as the email and goes on to the pending purchase;
                // the second asks for an email.
                HCLib.setGlobalProperty("Yoo_Email", "*");
                HCLib.saveGlobalProperties();
                if (Game.pokupDialEma >= 0) {
                    Game.androidMarketShop(Game.pokupDialEma);
                }
            } else if (modal == 1) {
                yooProc.setEmail(null, Game.pokupDialEma);
            }
        }
    }

	// Checks whether two neighbours of (x, y), chosen by the direction, have the given colour
	private boolean isLine(int direction, int x, int y, int color)
	{
		// x and y are the first and second board indices. Each case checks the pairs of cells that
		// would complete a line of three with the cell, but leaves out the pair toward the side
		// the tile came from. Cells off the board are skipped, and empty cells (negative) never
		// match.
		int a,b;

		switch ( direction )
		{
		// Direction 0 (tile moved along the second index): checks the next two on that index, and
		// the first-index lines before, around and after.
		case 0:
			
			if ( (y+2) < 8 )
			{
				a = mb.board[x][y+1];
				b = mb.board[x][y+2];
				if ( a >=0 && b >=0 && ((mb.items[a].type & TILE_COLOR_MASK) >>1 ) == color && ((mb.items[b].type & TILE_COLOR_MASK) >>1 ) == color )
					return true;
			}
			
			if ( (x-2) >=0 )
			{
				a = mb.board[x-2][y];
				b = mb.board[x-1][y];
				if ( a >=0 && b >=0 && ((mb.items[a].type & TILE_COLOR_MASK) >>1 ) == color && ((mb.items[b].type & TILE_COLOR_MASK) >>1 ) == color )
					return true;
			}

			if ( (x+1) < 8 && (x-1) >=0 )
			{
				a = mb.board[x-1][y];
				b = mb.board[x+1][y];
				if ( a >=0 && b >=0 && ((mb.items[a].type & TILE_COLOR_MASK) >>1 ) == color && ((mb.items[b].type & TILE_COLOR_MASK) >>1 ) == color )
					return true;
			}

			if ( (x+2) < 8 )
			{
				a = mb.board[x+1][y];
				b = mb.board[x+2][y];
				if ( a >=0 && b >=0 && ((mb.items[a].type & TILE_COLOR_MASK) >>1) == color && ((mb.items[b].type & TILE_COLOR_MASK) >>1) == color )
					return true;
			}
			
			break;
		
		// Direction 1 (tile moved along the first index): checks the next two on the first index,
		// and the second-index lines before, around and after.
		case 1:
			
			if ( (x+2) < 8 )
			{
				a = mb.board[x+1][y];
				b = mb.board[x+2][y];
				if ( a >=0 && b >=0 && ((mb.items[a].type & TILE_COLOR_MASK) >>1 ) == color && ((mb.items[b].type & TILE_COLOR_MASK) >>1 ) == color )
					return true;
			}
			
			if ( (y-2) >=0 )
			{
				a = mb.board[x][y-2];
				b = mb.board[x][y-1];
				if ( a >=0 && b >=0 && ((mb.items[a].type & TILE_COLOR_MASK) >>1 ) == color && ((mb.items[b].type & TILE_COLOR_MASK) >>1 ) == color )
					return true;
			}

			if ( (y+1) < 8 && (y-1) >=0 )
			{
				a = mb.board[x][y-1];
				b = mb.board[x][y+1];
				if ( a >=0 && b >=0 && ((mb.items[a].type & TILE_COLOR_MASK) >>1 ) == color && ((mb.items[b].type & TILE_COLOR_MASK) >>1 ) == color )
					return true;
			}

			if ( (y+2) < 8 )
			{
				a = mb.board[x][y+1];
				b = mb.board[x][y+2];
				if ( a >=0 && b >=0 && ((mb.items[a].type & TILE_COLOR_MASK) >>1) == color && ((mb.items[b].type & TILE_COLOR_MASK) >>1) == color )
					return true;
			}

			break;

		// Direction 2 (neighbour moved back along the second index): checks the two before on that
		// index and the first-index lines.
		case 2:
			
			if ( (y-2) >=0 )
			{
				a = mb.board[x][y-2];
				b = mb.board[x][y-1];
				if ( a >=0 && b >=0 && ((mb.items[a].type & TILE_COLOR_MASK) >>1 ) == color && ((mb.items[b].type & TILE_COLOR_MASK) >>1 ) == color )
					return true;
			}
			
			if ( (x-2) >=0 )
			{
				a = mb.board[x-2][y];
				b = mb.board[x-1][y];
				if ( a >=0 && b >=0 && ((mb.items[a].type & TILE_COLOR_MASK) >>1 ) == color && ((mb.items[b].type & TILE_COLOR_MASK) >>1 ) == color )
					return true;
			}

			if ( (x+1) < 8 && (x-1) >=0 )
			{
				a = mb.board[x-1][y];
				b = mb.board[x+1][y];
				if ( a >=0 && b >=0 && ((mb.items[a].type & TILE_COLOR_MASK) >>1 ) == color && ((mb.items[b].type & TILE_COLOR_MASK) >>1 ) == color )
					return true;
			}

			if ( (x+2) < 8 )
			{
				a = mb.board[x+1][y];
				b = mb.board[x+2][y];
				if ( a >=0 && b >=0 && ((mb.items[a].type & TILE_COLOR_MASK) >>1) == color && ((mb.items[b].type & TILE_COLOR_MASK) >>1) == color )
					return true;
			}
			
			break;
			
		// Direction 3 (neighbour moved back along the first index): checks the two before on the
		// first index and the second-index lines.
		case 3:
			
			if ( (x-2) >=0 )
			{
				a = mb.board[x-2][y];
				b = mb.board[x-1][y];
				if ( a >=0 && b >=0 && ((mb.items[a].type & TILE_COLOR_MASK) >>1 ) == color && ((mb.items[b].type & TILE_COLOR_MASK) >>1 ) == color )
					return true;
			}
			
			if ( (y-2) >=0 )
			{
				a = mb.board[x][y-2];
				b = mb.board[x][y-1];
				if ( a >=0 && b >=0 && ((mb.items[a].type & TILE_COLOR_MASK) >>1 ) == color && ((mb.items[b].type & TILE_COLOR_MASK) >>1 ) == color )
					return true;
			}

			if ( (y+1) < 8 && (y-1) >=0 )
			{
				a = mb.board[x][y-1];
				b = mb.board[x][y+1];
				if ( a >=0 && b >=0 && ((mb.items[a].type & TILE_COLOR_MASK) >>1 ) == color && ((mb.items[b].type & TILE_COLOR_MASK) >>1 ) == color )
					return true;
			}

			if ( (y+2) < 8 )
			{
				a = mb.board[x][y+1];
				b = mb.board[x][y+2];
				if ( a >=0 && b >=0 && ((mb.items[a].type & TILE_COLOR_MASK) >>1) == color && ((mb.items[b].type & TILE_COLOR_MASK) >>1) == color )
					return true;
			}
			
			break;
		}
		return false;
	}
	
	/**
	 * Looks for a move that makes a line of colour 2 and marks it as the only hint. Lesson 7 uses
	 * it. Returns false when no such move exists.
	 */
	private boolean showRedHint()
	{
		if ( !mb.getMoves() )
			return false;
		
		int hintColor = 2;
		
		int l = mb.moves.length;
		int moves = 0;
		for ( int i = 0; i < l; i++ )
			if ( mb.moves[i][0] >= 0 )
				moves++;
		
		if ( moves > 0 )
		{
			for ( int i = 0; i < moves; i++ )
			{
				// Move entries are first index, second index and direction (0 along the second
				// index, 1 along the first).
				int which = mb.board[mb.moves[i][0]][mb.moves[i][1]];
				
				if ( which >= 0 )
				{
					int color = mb.items[which].type & TILE_COLOR_MASK;

					// If the moving tile has colour 2, its destination is checked as a line.
					if ( color >> 1 == hintColor )
					{
						if ( mb.moves[i][2] == 0 )
						{
							if ( isLine( 0, mb.moves[i][0], mb.moves[i][1]+1, hintColor ) )
							{
								hint = i;
								hintCount = 1;
								return true;
							}
						}
						else if ( mb.moves[i][2] == 1 )
						{
							if ( isLine( 1, mb.moves[i][0]+1, mb.moves[i][1], hintColor ) )
							{
								hint = i;
								hintCount = 1;
								return true;
							}
						}
					}
					else
					{
						// Otherwise the neighbour must be colour 2, and it is checked at the
						// move's own cell.
						if ( mb.moves[i][2] == 0 )
						{
							int color2 = mb.board[mb.moves[i][0]][mb.moves[i][1]+1];
							if ( color2 >= 0 && (mb.items[color2].type & TILE_COLOR_MASK) >>1 == hintColor )
							{
								if ( isLine( 2, mb.moves[i][0], mb.moves[i][1], hintColor ) )
								{
									hint = i;
									hintCount = 1;
									return true;
								}
							}
						}
						else if ( mb.moves[i][2] == 1 )
						{
							int color2 = mb.board[mb.moves[i][0]+1][mb.moves[i][1]];
							if ( color2 >= 0 && (mb.items[color2].type & TILE_COLOR_MASK) >>1 == hintColor )
							{
								if ( isLine( 3, mb.moves[i][0], mb.moves[i][1], hintColor ) )
								{
									hint = i;
									hintCount = 1;
									return true;
								}
							}
						}
					}
				}
			}
		}
		return false;
	}
	
	/**
	 * Opens at most one lesson per call. It does nothing during a show, while a lesson is up, or
	 * from quest level 18 on. Award lessons are checked every frame; the rest only every
	 * lessonCheckTime ms, and only while no task runs.
	 */
	private void checkLesson(long delta)
	{
		if ( Game.pokazPuzz )
			return;
		
		if ( currentLesson >= 0 )
			return;
		
		if ( Game.questLevel >= 18 )
			return;
		
		byte lessons[] = Game.lessons;

		// dConst.var(0) picks award lesson 12 or 13, shown while an award banner runs.
		if ( dConst.var(0) == 0 )
		{
			if ( showAward && lessons[12] == 0 )
			{
				showLesson( 12 );
				return;
			}
		}
		else
		{
			if ( showAward && lessons[13] == 0 )
			{
				showLesson( 13 );
				return;
			}
		}
		
		lessonCheckTime -= delta;

		if ( lessonCheckTime > 0 )
			return;
		
		// Default gap of 500 ms; some lessons below set 20000 to space the next one out.
		lessonCheckTime = 500;

		if ( taskN > 0 )
			return;
		
		if ( Game.gameMode == 0 )
		{
			boolean show = true;
			
			// Level 0: lesson 0 needs a hint to point at, so one is requested first.
			if ( level == 0 && ! mb.isAnimation && lessons[0] == 0 )
			{
				showHint( 1, 5000, 5000, false );
				
				if ( hintCount > 0 )
				{
					showLesson( 0 );
					show = false;
				}
			}
			
			// Tutorial chain: each of lessons 1 to 4 needs the previous one seen, and 3 and 4 only
			// in touch builds.
			if ( show && level == 0 && lessons[1] == 0 && lessons[0] > 0 && mb.getItemsByMask( 0x008f, tmpList ) > 0 )
			{
				showLesson( 1 );
				show = false;
			}
			
			if ( show && level < 2 && lessons[2] == 0 && lessons[1] > 0 )
			{
				showLesson( 2 );
				lessonCheckTime = 20000;
				show = false;
			}
			

			if ( show && level < 2 && lessons[3] == 0 && lessons[2] > 0 && Game.isTouch )
			{
				showLesson( 3 );
				lessonCheckTime = 20000;
				show = false;
			}
			
			if ( show && level < 2 && lessons[4] == 0 && lessons[3] > 0 && Game.isTouch )
			{
				showLesson( 4 );
				show = false;
			}
			
			// Lesson 5 opens once the super bar is at least half full.
			if ( show && lessons[5] == 0 && superProgress >= 0xC800 )
			{
				showLesson( 5 );
				show = false;
			}
			
			// Lesson 7 needs level 2, totem 1 raised and a colour-2 move; it also marks lesson 6
			// as seen.
			if ( show && level == 2 && lessons[7] == 0 && ! mb.isAnimation && currentTotem == 1 && showRedHint() )
			{
				lessons[6] = 1;
				Game.lessons[6] = 1;
				showLesson( 7 );
				show = false;
			}

			// Lessons 15 to 22 each point at the first item found by its mask; the else chain
			// shows one per check.
			if ( show && ! mb.isAnimation && lessons[15] == 0 && mb.getItemsByMask( 0x0007, tmpList ) > 0 )
			{
				showLesson( 15 );
				show = false;
			}
			else if ( show && ! mb.isAnimation && lessons[16] == 0 && mb.getItemsByMask( 0x010f, tmpList ) > 0 )
			{
				showLesson( 16 );
				show = false;
			}
			else if ( show && ! mb.isAnimation && lessons[17] == 0 && mb.getItemsByMask( 0x001f, tmpList ) > 0 )
			{
				showLesson( 17 );
				show = false;
			}
			else if ( show && ! mb.isAnimation && lessons[18] == 0 && mb.getItemsByMask( 0x005f, tmpList ) > 0 )
			{
				showLesson( 18 );
				show = false;
			}
			else if ( show && ! mb.isAnimation && lessons[19] == 0 && mb.getItemsByMask( 0x003f, tmpList ) > 0 )
			{
				showLesson( 19 );
				show = false;
			}
			else if ( show && ! mb.isAnimation && lessons[20] == 0 && mb.getItemsByMask( 0x007f, tmpList ) > 0 )
			{
				showLesson( 20 );
				show = false;
			}
			else if ( show && ! mb.isAnimation && lessons[21] == 0 && mb.getItemsByMask( 0x009f, tmpList ) > 0 )
			{
				showLesson( 21 );
				show = false;
			}
			else if ( show && ! mb.isAnimation && lessons[22] == 0 && mb.getItemsByMask( 0x00bf, tmpList ) > 0 )
			{
				showLesson( 22 );
			}
			
		}
		else if ( Game.gameMode == 2 )
		{
			// Puzzle level 0 in touch builds: lesson 8 first, then lesson 9 once an undo exists.
			if ( level == 0 && ! mb.isAnimation && lessons[8] == 0 && Game.isTouch )
			{
				showLesson( 8 );
				return;
			}
			if ( level == 0 && ! mb.isAnimation && lessons[9] == 0 && mb.hasUndo() && Game.isTouch )
			{
				showLesson( 9 );
			}
		}
	}

	
	/**
	 * Opens the lesson window anchored at the element it explains. Nothing happens while the game
	 * is paused or for lesson numbers it has no anchor for.
	 */
	private void showLesson( int lesson )
	{
		if ( Game.paused )
			return;
				
		currentLesson = lesson;

		int textX;
		int textY;

		// Lessons 0, 6 and 23 point at the hinted cell, so hint must be valid.
		if ( lesson == 0 || lesson == 23 )
		{
			textX = boardX + mb.moves[hint][1]*itemSize + itemSize/2;
			textY = boardY + mb.moves[hint][0]*itemSize + itemSize/2;
		}
		else if ( lesson == 1 )
		{				
			// Item lessons point at the first cell that the mask query stored in tmpList.
			textX = boardX + mb.items[tmpList[0]].x + itemSize/2;
			textY = boardY + mb.items[tmpList[0]].y + itemSize/2;
		}
		else if ( lesson == 2 )
		{
			textX = crystalText2X;
			textY = crystalText2Y;
		}
		else if ( lesson == 3 )
		{
			textX = touch[2][0]+ (touch[2][2]-touch[2][0])/2;
			textY = touch[2][1]+ (touch[2][3]-touch[2][1])/2;
		}
		else if ( lesson == 4 )
		{
			textX = touch[3][0]+ (touch[3][2]-touch[3][0])/2;
			textY = touch[3][1]+ (touch[3][3]-touch[3][1])/2;
		}
		else if ( lesson == 5 )
		{
			textX = superBarX + superBarW/2;
			textY = superBarY + superBarH/2;
		}
		else if ( lesson == 6 )
		{
			textX = boardX + mb.moves[hint][1]*itemSize + itemSize/2;
			textY = boardY + mb.moves[hint][0]*itemSize + itemSize/2;
		}
		else if ( lesson == 7 )
		{
			// Lesson 7 points at the raised position of totem 1.
			textX = totemTouch[8][0]+ (totemTouch[8][2]-totemTouch[8][0])/2;
			textY = totemTouch[8][1]+ (totemTouch[8][3]-totemTouch[8][1])/2;
		}
		else if ( lesson == 8 )
		{
			textX = touch[2][0]+ (touch[2][2]-touch[2][0])/2;
			textY = touch[2][1]+ (touch[2][3]-touch[2][1])/2;
		}
		else if ( lesson == 9 )
		{
			textX = clockCenterX;
			textY = clockCenterY;
		}
		else if ( lesson == 12 || lesson == 13 )
		{
			// Award lessons sit over the award frame and use a different window layout.
			int pad = 10;
			
			textX = boardX + ((boardWidth-textFrameWidth)>>1) + (boardWidth>>1);
			textY = boardY+boardWidth - textFrameHeight-pad + (textFrameHeight>>1);
			GameView.showModal( new HintWnd(this, textX, textY,
							dConst.var(95), dConst.var(96), Game.lessonsText[currentLesson], 42, 
							lesson == 12 ? 43 : -1, new int[]{104}, new int[]{0}, 3 ) );
			return;
		}
		else if ( lesson == 15 )
		{
			textX = boardX + mb.items[tmpList[0]].x + itemSize/2;
			textY = boardY + mb.items[tmpList[0]].y + itemSize/2;
		}
		else if ( lesson == 16 )
		{
			textX = boardX + mb.items[tmpList[0]].x + itemSize/2;
			textY = boardY + mb.items[tmpList[0]].y + itemSize/2;
		}		
		else if ( lesson == 17 )
		{
			textX = boardX + mb.items[tmpList[0]].x + itemSize/2;
			textY = boardY + mb.items[tmpList[0]].y + itemSize/2;
		}
		else if ( lesson == 18 )
		{
			textX = boardX + mb.items[tmpList[0]].x + itemSize/2;
			textY = boardY + mb.items[tmpList[0]].y + itemSize/2;
		}
		else if ( lesson == 19 )
		{
			textX = boardX + mb.items[tmpList[0]].x + itemSize/2;
			textY = boardY + mb.items[tmpList[0]].y + itemSize/2;
		}
		else if ( lesson == 20 )
		{
			textX = boardX + mb.items[tmpList[0]].x + itemSize/2;
			textY = boardY + mb.items[tmpList[0]].y + itemSize/2;
		}
		else if ( lesson == 21 )
		{
			textX = boardX + mb.items[tmpList[0]].x + itemSize/2;
			textY = boardY + mb.items[tmpList[0]].y + itemSize/2;
		}
		else if ( lesson == 22 )
		{
			textX = boardX + mb.items[tmpList[0]].x + itemSize/2;
			textY = boardY + mb.items[tmpList[0]].y + itemSize/2;
		}
		else if ( lesson == 24 )
		{
			textX = superBarX + superBarW/2;
			textY = superBarY + superBarH/2;
		}
		else
			return;
		
		GameView.showModal( new HintWnd(this, textX, textY,
				dConst.var(95), dConst.var(96), Game.lessonsText[currentLesson], 42, 3 ) );
	}
	
	/**
	 * Empties the crystal bar, the task queue and the super bar, and lowers any raised totem.
	 */
	public void clearCrystalBar()
	{
		crystalsCount = 0;
		crystals = 0;
		taskN = 0;
		superMode = false;
		superProgress = 0;
		superAdd = 0;

		initCrystalBar();

		// maxCrystals must not be zero here.
		crystalBarH = crystalBarMax*crystalsCount/maxCrystals;
		crystalBarCurH = crystalBarH;
		currentTotem = -1;
	}
	
	public void toMenu()
	{
		showWindow( 2 );
	}
	
	@Override
	public void otmenaHint()
	{
		currentLesson = -1;
	}


	/**
	 * Leaves a solution show: it restores the saved undo position when there is one, or restarts
	 * otherwise.
	 */
	public void otmenaPokazPuzz()
	{
		mb.undoPos = Game.undoPos;
		
		if ( mb.undoPos > 0 )
			undo();
		else
			restart();
		
		mb.selectedItem = -1;
	}

    /**
     * Добавление перемешиваний.
     * <p>
     * Воспроизводит звук, увеличивает счётчик перемешиваний в зависимости от
     * режима игры и сохраняет в Global Properties текущий уровень и флаг.
     * После сохранения глобальных свойств и состояния игры при необходимости
     * закрывает текущую модальную форму и показывает окно 2.
     *
     * @param num       не используется.
     * @param isSkokaet если true, закрыть модальную форму и показать окно.
     */
    public boolean addMix(int num, boolean isSkokaet) {
        Game.playSound(1);

        // Quest mode adds to this level's free uses, while endless mode adds to the bought count.
        // The stored level and false flag end the free offer for this level.
        if (Game.gameMode == 0) {
            mixCount += Game.skokaPEREMESH;

            HCLib.setGlobalProperty("P_" + Game.player.ID + "_QML", level);
            HCLib.setGlobalProperty("P_" + Game.player.ID + "_QMF",
                    false);
        } else if (Game.gameMode == 1) {
            Game.pokupCntMix += Game.skokaPEREMESH;

            HCLib.setGlobalProperty("P_" + Game.player.ID + "_EML", level);
            HCLib.setGlobalProperty("P_" + Game.player.ID + "_EMF", false);
        }
        HCLib.saveGlobalProperties();

        Game.save();

        if (isSkokaet) {
            // закрываем текущее окно
            GameView.closeModal();

            showWindow(2);
        }

        return true;
    }

    /**
     * Добавление подсказок.
     * <p>
     * Воспроизводит звук, увеличивает счётчик подсказок в зависимости от
     * режима игры и сохраняет в Global Properties текущий уровень и флаг.
     * После сохранения глобальных свойств и состояния игры при необходимости
     * закрывает текущую модальную форму и показывает окно 2.
     *
     * @param num       не используется.
     * @param isSkokaet если true, закрыть модальную форму и показать окно.
     */
    public boolean addHint(int num, boolean isSkokaet) {
        Game.playSound(1);

        // Same split as addMix: per-level free hints in quest mode, bought hints in endless mode.
        if (Game.gameMode == 0) {
            hintFreeCount += Game.skokaPODSKAZ;

            // сохранение в Global Properties текущего уровня и флага
            HCLib.setGlobalProperty("P_" + Game.player.ID + "_QHL", level);
            HCLib.setGlobalProperty("P_" + Game.player.ID + "_QHF",
                    false);
        } else if (Game.gameMode == 1) {
            Game.pokupCntHint += Game.skokaPODSKAZ;

            // сохранение в Global Properties текущего уровня и флага
            HCLib.setGlobalProperty("P_" + Game.player.ID + "_EHL", level);
            HCLib.setGlobalProperty("P_" + Game.player.ID + "_EHF", false);
        }

        HCLib.saveGlobalProperties();

        Game.save();

        if (isSkokaet) {
            // закрываем текущее окно
            GameView.closeModal();

            showWindow(2);
        }

        return true;
    }

    /**
     * Добавление времени.
     * <p>
     * Уменьшает затраченное время на заданное число секунд, обновляет часы,
     * сохраняет игру и закрывает текущую модальную форму; при необходимости
     * закрывает ещё одну и показывает окно 2.
     *
     * @param num       количество добавляемого времени в секундах.
     * @param isSkokaet если true, закрыть ещё одну модальную форму и показать окно.
     */
    public boolean addTime(int num, boolean isSkokaet) {
        // Minutes and seconds are reduced separately, so seconds may go negative (1:10 minus 30
        // gives 1 and -20). The shown time uses minutes * 60 + seconds, which still reads 0:40.
        gameTime -= num;
        minutes -= num / 60;
        seconds -= num % 60;

        initClock();
        updateTimeString();

        Game.save();

        // закрываем текущее окно
        GameView.closeModal();

        if (isSkokaet) {
            // закрываем следующее окно
            GameView.closeModal();

            showWindow(2);
        }

        return true;
    }

    /**
     * Списание суммы: сначала из золота города, остаток из купленного золота.
     */
    public static void minusPrice(int num) {
        // Charges town gold first, then bought gold for the rest: gold 20 and bought 40 at price
        // 50 leave bought 10 and gold 0. If the two together fall short, both become 0.
        if (Town.gold >= num) {
            Town.gold -= num;
        } else {
            if (Town.gold + Game.pokupCntGold >= num) {
                Game.pokupCntGold -= (num - Town.gold);
                Town.gold = 0;
            } else {
                Game.pokupCntGold = 0;
                Town.gold = 0;
            }
        }
    }

}
