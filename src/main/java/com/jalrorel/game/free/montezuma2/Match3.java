package com.jalrorel.game.free.montezuma2;

public class Match3 extends GameScreen implements Golovo
{
	public int boardTouch;

	public int boardX;
	public int boardY;
	public int boardWidth;
	
	private int gameFieldX, gameFieldY;

  private int itemSize;

  public int level;
  public String levelString;

  private int scoreX, scoreY;
  public int score;
  public int globalScore;
  private int scoreAdd;
  private int scoreTmp;
  private String scoreString;

  private int crystalBlockX, crystalBlockY;
  private int crystalText1X, crystalText1Y;
  private int crystalText2X, crystalText2Y;

  private int crystalBarX, crystalBarY;
  private int crystalBarMax;
  private int crystalBarH;
  private int crystalBarCurH;
  private int crystalBarSpeed;

  private int comboCrystals;
  private int comboItems;
  private int comboFrozen;
  private int combo;
  private int comboBonus;
  private boolean comboStart;
  private boolean checkCombo;
  public long comboTime;
  private final int comboTimeMax = 1100;
  public int bestCombo;

  private int superBarX;
  private int superBarY;
  private int superBarW;
  private int superBarH;

  private boolean superMode;
  private int superProgress;
  private int superAdd;

  public int endGame;

  public int itemNum;
  public int bonusNum;

  public int bonusSize;
  private int bonusOffs;

  public int totemX, totemY;

  private int totemTouch[][];
  public int totemPos[][];

  public int totemShakeX, totemShakeY;

  private int explosionOffs;
  private int lightingOffs;

  public int usedTotem;
  public int usedBonus;

  public int moves;
  public int minMoves;
  public int mask;
  public int destroyed;

  private int minutes, seconds;
  private int millis;
  private long deltaT;
  public int gameTime;
  private int gameTimeTotal;
  public String timeString;

  public static int[] sTime = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,	0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
  public  static int cTime = 0;
  private static int iii = 0;

  public int gold;
  public static int proigr = -1;
  private int goldTime;
  private int silverTime;
  private int bronTime;

  private static final int MAX_TASK = 200;
  private static final int TASK_SIZE = 20;

  private int taskN;
  private int[][] task;
  private int[][] taskTmp;

  private int[] currentTask;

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

  private int currentTotem;
  private Match3Board mb;
  Match3Solution match3;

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

  public static boolean TETKA_END_LEVEL;
  public static boolean nadoXodit = false;
  public static boolean needGameBanTut;

  public static boolean nadoADS = false;

  public static int forPokazPuzz = 0;
  public static int gameTimeForADS = 0;

  public static int kadrXod = -1;
  public static int nomXod = -1;
  public static int[] lsButtons;
  private static int nError;

  public static final int WND_BUY_MIX = 13;

  public int maxCrystals;
  private String maxCrystalsString;
  private int crystalsCount;
  public int crystals;
  private String crystalsCountString;
  public static int puzzLevel;
  private static int skoka_net_gold;

  private boolean FyberRWDisabled = false;
  private int synchronizeStep = -1;
  private int kudaPosleGdite = 0;
  
  public static boolean needToVV2;
  public static boolean toVV2;
  
  private int mixCount = 1;
  private int hintFreeCount = 1;


  private int textFrameWidth;
  private int textFrameHeight;

  private boolean showLevelNumber;
  private boolean showAward;
  private boolean newLevel;

  private byte[] awards;

  private int superProgressInc = 5;

  private int[] awardParam = new int[10];

  private boolean forbidTotem;

  private boolean[] hideTotem = new boolean[7];

  public int[] itemList = new int[8];
  public int[] bonusList = new int[6];
  private int[] tmpList = new int[64];

  private int frameDiv = 1;
  private int frame;

  private int cursorFrame;
  private int cursorX;
  private int cursorY;
  private int oldX;
  private int oldY;

  private int menuButtonX;
  private int menuButtonY;

  public int[] hintButton;

  private int hintInterval;
  private int hintIntervalMax;

  private boolean autoHint;

  private int hint = -1;

  public int currentLesson = -1;
  private static final int lessonCheckTimeMax = 500;
  private int lessonCheckTime = lessonCheckTimeMax;

  public Town town;

  private int[] pathX = new int[] { 5, 10, 15, 20, 25, 30, 35, 40, 45, 50 };
  private int[] pathY = new int[] { 5, 10, 15, 20, 25, 30, 35, 40, 45, 50 };

  private int[][] path = new int[16][10];

  public static long removeADinterval = 3000;

  public static long removeADtime = 3000;

  private int[] music = new int[] { 2, 3, 4 };
  private int curMusic;
  private int curSound;

  private int clockX;
  private int clockY;
  private int clockW;
  private int clockH;
  private Image clockBuf;
  public int clockCenterX;
  public int clockCenterY;
  private int[] rgbBuf;
  private int clockType;

  private static boolean updateBackground;

  private int dust_out_speed;

  private int hintCount;
  private int hintTime;
  private int totemCombination;

  public static final int TT_LEVEL = 0;
  public static final int TT_COMBO = 1;
  public static final int TT_SUPERMODE = 2;
  public static final int TT_NOMOVES = 3;
  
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
  
  private void reinitBoard() {
	  int bonusID = Levels.levels[level][15];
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
          // Each pair of bytes is (cell, value); the cell packs row in the high bits and column in
          // the low three, so 19 means row 2, column 3, slot 19 of the 8x8 board. A trailing odd
          // byte is ignored, and cells with no pair stay -1.
          bonusData[( ( cell >> 3 ) * 8 ) + ( cell & 0x07 )] = b[j++];
        }
      }
      this.mb.reinit( level, Levels.levelsData[bonusID], bonusData, Game.gameMode == 2 );
  }

  public Match3( Town town, int level )
  {
    egoKod = "Match3";

    this.town = town;
    boardTouch = -8;
    this.level = level;
    // Levels past the end of the table take their dust speed from the last row.
    int levelIndex = level >= Levels.levels.length ? Levels.levels.length - 1 : level;
    dust_out_speed = Levels.levels[levelIndex][11];
    initBoard();
    updateTimeString();
    awardParam[0] = 0;
	Awards.checkAward( 5, awardParam );
    awardParam[0] = 0;
	Awards.checkAward( 16, awardParam );
  }

  public Match3( Town town, byte[] data )
  {
    egoKod = "Match3";

    this.town = town;
    boardTouch = -8;
	// Reads fields in the order getData writes them; crystals and the displayed crystal count both
	// start from the saved value.
	DataBuffer dis = new DataBuffer( data );
	boolean steelShield = dis.readBoolean();
	this.mixCount = dis.read();
	this.hintFreeCount = dis.read();
    level = dis.read();
    crystals = crystalsCount = dis.readShort();
    int levelIndex = level >= Levels.levels.length ? Levels.levels.length - 1 : level;
    dust_out_speed = Levels.levels[levelIndex][11];
	  byte mboard[] = dis.readArray();
	  byte[] bonusData = dis.readArray();
	  mb = new Match3Board( this, levelIndex, mboard, bonusData, false );
	  // The shield flag is applied after the board is built from the saved state.
	  mb.steelShield = steelShield;
    minutes = dis.readShort();
    seconds = dis.readByte();
    // Total elapsed seconds rebuilt from the saved minutes and seconds.
    gameTime = minutes * 60 + seconds;
    gameTimeForADS = 0;
    score = dis.readInt();
    updateTimeString();
  }
  
  private void initBoard()
  {
    int bonusID = Levels.levels[level][15];
    // A negative bonus id means the level has no preset layout or bonus cells, so the board is
    // built empty of both.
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
          // Same cell unpacking as in reinitBoard: row times 8 plus column.
          bonusData[( ( cell >> 3 ) * 8 ) + ( cell & 0x07 )] = b[j++];
        }
      }
      this.mb = new Match3Board( this, level, Levels.levelsData[bonusID], bonusData, Game.gameMode == 2 );
    }
    else
    {
      this.mb = new Match3Board( this, level, null, null, false );
    }
  }

  /**
   * Field order here must match the reading constructor exactly; changing one side alone corrupts
   * saved games.
   */
  public byte[] getData()
  {
	  DataBuffer dos = new DataBuffer( 516 );
	  dos.write( mb.steelShield );
	  dos.write( (byte) this.mixCount );
	  dos.write( (byte) this.hintFreeCount );
	  dos.write( (byte) level );
	  dos.write( (short) crystals );
	  dos.write( mb.boardState );
	  dos.write( mb.bonusState );
	  dos.write( (short) minutes );
	  dos.write( (byte) seconds );
	  dos.write( score );
      return dos.getData();
  }

  @Override
  public void init()
  {
    this.curMusic = -1;
	this.curSound = -1;
	if ( Game.gameMode == 1 )
	{
	  // Levels past the end of the table reuse its last row.
	  int l = this.level > Levels.levels.length - 1 ? Levels.levels.length - 1 : this.level;
	  this.maxCrystals = Levels.levels[l][0];
	  if ( this.level > l ) this.maxCrystals += this.level - l;
	  // In this mode the crystal target is recomputed from the level number alone, replacing the
	  // table value above: level 3 needs 20 crystals, level 20 needs 101.
	  if ( this.level < 20 )
	  {
		this.maxCrystals = ( this.level + 1 ) * 5;
	  }
	  else
	  {
		this.maxCrystals = this.level + 81;
	  }
	  // Limits are held in seconds: minutes from one column times 60, plus seconds from the next.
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
	// Town upgrade percentage stretches both limits, with integer truncation: gold 120 s and a 10%
	// upgrade give 132 s.
	this.goldTime += this.goldTime * crystalUpgrade / 100;
	this.silverTime += this.silverTime * crystalUpgrade / 100;
	this.bronTime = silverTime;
	// The bronze limit starts as the silver time plus 10%, truncated: silver 180 gives 198.
	this.bronTime += bronTime / 10;
	// Rounds the bronze time up to the next multiple of 5, and always adds at least 1: 198 becomes
	// 200, and an exact 110 becomes 115.
	this.bronTime += 5 - ( bronTime % 5 );
	// The bronze limit never exceeds the silver time by more than 60 seconds.
	if ( this.bronTime - this.silverTime > 60 ) this.bronTime = this.silverTime + 60;
	initClock();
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
    // A -1 in the first slot marks a path as unused.
    for ( int i = 0; i < path.length; i++ )
    {
      path[i][0] = -1;
    }
    // -1 means no totem is selected.
    currentTotem = -1;

    awards = new byte[Awards.awards.length];

    initScore();
    initBonus();
    
    showLevelNumber = true;
    newLevel = true;
    start();
  }

  private void initBonus()
  {
    bonusNum = 0;
    for ( int i = 0; i < 6; i++ )
    {
      if ( town.bonus[i] <= 0 ) continue;
      bonusList[bonusNum++] = i;
    }
  }

  private void initScore()
  {
	  // A game mode other than 0, 1 or 2 leaves globalScore unchanged.
	  if ( Game.gameMode == 0)
		  globalScore = Game.questScore;
	  else if ( Game.gameMode == 1)
		  globalScore = 0;
	  else if ( Game.gameMode == 2)
		  globalScore = Game.puzzleScore;

    // The shown score includes the score carried over from the mode's running total.
    scoreString = Integer.toString( score + globalScore );
  }

  private void initCrystalBar()
  {
    // Bar height is proportional to collected crystals, truncated: max height 100, 7 of 20
    // crystals gives 35. maxCrystals must be nonzero here.
    this.crystalBarH = this.crystalBarMax * this.crystalsCount / this.maxCrystals;
    this.crystalBarCurH = this.crystalBarH;

    this.crystalsCountString = Integer.toString( this.crystalsCount );
  }

}
