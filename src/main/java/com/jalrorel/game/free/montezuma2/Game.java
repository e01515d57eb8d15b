/*
 * Acts as the game's static hub, and its state lives entirely in static fields shared by every
 * screen. init runs first: it reads properties and stage constants, loads the global record and
 * the current profile, picks a language, and sets up fonts, sound, ads, analytics and the purchase
 * queue. Progress is stored in two places: one global record written by save and read by load, and
 * one record per profile written by saveProfile and read by loadProfile. saveGame first snapshots
 * the live game object into bytes and then writes both records. startGame, endGame and the pause
 * methods move between screens through GameView.setCurrent. Store purchases are queued, persisted,
 * and applied one at a time on a background thread.
 */
package com.jalrorel.game.free.montezuma2;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public final class Game {
	private static Graphics g;
	public static final byte LANDSCAPE    		= 0;    // горизонтальная ориентация
	public static final byte PORTRAIT     		= 1;    // вертикальная ориентация
	public static final boolean DEBUGPR		 		= false;
	public static final boolean DEBUGpokazPuzz		= false;
	public static final boolean AdmobCHEAT		 	= false;
	public static final boolean bFullscreenBannerOnScreen	= false;
	public static final boolean needGPGS = true; // Google Play Game Services
	
	public static void setGraphics(Graphics _g) {
		g = _g;
		Loader.g = _g;
	}
	public static final Graphics getGraphics() {
		return g;
	}
	
	/**
	 * Creates the screen-sized offscreen image only on the first call, then makes its Graphics the
	 * drawing target for both Game and Loader. drawOffscreen copies that image onto whatever g
	 * holds at that moment, so g must be pointed back at the screen's Graphics before
	 * drawOffscreen is called.
	 */
	public static void setOffscreen() {
		if (offscreen == null) {
			offscreen = Image.createImage(GameView.Width, GameView.Height);
			offscreenGr = offscreen.getGraphics();
		}
		setGraphics(offscreenGr);
	}
	
	public static void drawOffscreen() {
		g.drawImage(offscreen, 0, 0, 0);
	}
	
	/**
	 * These ids are indices into PURCHASE_SKUs and PURCHASE_ENABLED, and they are not in price
	 * order: 100 gold is index 8 and 300 gold is index 9. processAMPurchases relies on these exact
	 * numbers when it maps an id to an amount in skokaGOLD.
	 */
	public static final int pokupIdDengi1 = 0;  // Bank 1000 gold
	public static final int pokupIdDengi2 = 1;  // Bank 3000 gold
	public static final int pokupIdDengi01 = 9;  // Bank 300 gold
	public static final int pokupIdDengi00 = 8;  // Bank 100 gold
	public static final int pokupIdDengi3  = 2;  // Bank 5000 gold
	public static final int pokupIdMode1   = 3;  // Unlock Adventure
	public static final int pokupIdMode2   = 4;  // Unlock Puzzle
	public static final int pokupIdReklama = 5;  // Remove ads
	public static final int pokupIdDengi1_d = 10; // Bank 1000 gold, discount
	public static final int pokupIdDengi2_d = 6; // Bank 3000 gold, discount
	public static final int pokupIdDengi3_d = 7; // Bank 5000 gold, discount
	public static final int skokaMINUTAgold = 50;

	public static final int OPTION_MUSIC        = 0;
	public static final int OPTION_SOUND        = 1;
	public static final int OPTION_VIBRA        = 2;
	public static final int OPTION_LANG         = 3;
	public static final int OPTION_MUSIC_VOLUME = 4;
	public static final int OPTION_SOUND_VOLUME = 5;

	public static Image pesok 	= null;
	public static boolean init0ended = false;
	
	public static boolean isFade    = false;
	public static boolean bVIBRATE = false;
	public static boolean konec = false;
	public static boolean nepause = false;
	public static boolean neNadoVMenu = false;
	public static boolean IMAGE_FONT          = true;
	public static ImageFont[] imgFnt = null;
	public static boolean isTouch = false;

	public static boolean isCheat     = false;
	public static boolean isCheatMode = false;
	public static boolean isVolumeEnable = false;
	public static boolean isBonusEnable  = false;
	public static boolean isFadeLogo     = false;
	public static boolean isScrollAbout = false;
	public static boolean isStaticAbout = false;

	public static boolean startMusic = false;
	public static boolean nadoMusic = false;

	/**
	 * Index layout, matching the OPTION_ constants: 0 music on, 1 sound on, 2 vibration, 3
	 * language index, 4 music volume, 5 sound volume. A language of -1 means no language has been
	 * chosen yet, which init treats as a first run. The whole array is saved in each profile and
	 * replaced by loadProfile.
	 */
	public static byte[] isOption = new byte[] { 1, 1, 1, -1, 50, 50 };
	
	// как часто показывать inter
	public static int skokaSekDoInter = 120;	// в сек.
	// переходы
	public static int skokaPEREMESH = 2;		// сколько ст. в куче
	public static int skokaPEREMESHgold = 50; 	// сколько золота стоит 1 перемешивание
	public static int pokupCntMix = 0;    		// сколько купили ст.
	// подсказки
	public static int skokaPODSKAZ = 2;			// сколько ст. в куче
	public static int skokaPODSKAZgold = 50;  	// сколько золота стоит 1 подсказка
	public static int pokupCntHint = 0;   		// сколько купили ст.
	// голда
	public static int pokupCntGold = 0;			// сколько купили голды

	public static boolean needDefFont = false;
	public static String abc = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789!?,.:;@#$%^&*(){}[]_|-+=/\\ ";
	public static Image[] knopiDeneg = null;

	public static int playerNum = 0;
	public static Profile player;
	public static Profile[] profiles;
	
	public final static int COLOR_LIGHT = 0x990000;
	public final static int COLOR_WHITE = 0xFFFFFF;
	public final static int COLOR_BLACK = 0x000000;

	public static final byte GM_QUEST   = 0;
	public static final byte GM_ENDLESS = 1;
	public static final byte GM_PUZZLE  = 2;

	public static final byte MODE_MENU   	 = 0;
	public static final byte MODE_AWARDS 	 = 1;
	public static final byte MODE_RECORDS 	 = 2;
	public static final byte MODE_MAP 		 = 3;
	public static final byte MODE_TOWN 		 = 4;
	public static final byte MODE_GAME 		 = 5;
	public static final byte MODE_BONUSLEVEL = 6;

	public static int mode = 0; // главная
	
	public static int correctStageX = 0;
	public static int correctStageY = 0;
	public static int stageTouch = 0;
	public static int orientation = 0;

	public static long currentTimeMillis;
	public static long deltaT;
	public static int undoPos;

	public static int questTime  = 0;
	public static int endlessTime  = 0;
	public static int puzzleTime  = 0;

	public static int questScore  = 0;
	public static int endlessScore  = 0;
	public static int puzzleScore  = 0;

	public static int questLevel  = 0;
	public static int endlessLevel  = 0;
	public static int puzzleLevel  = 0;

	public static int greenMask = 0;   // количество
	public static int yelloMask = 0;   // количество
	public static int blueMask  = 0;   // количество

	public static int FONT_NUM;
	public static int LOGO_NUM;
	public static int LOGO_TIME;
	public static int LANG_NUM;
	
	public static Mapa puzzle;
	public static byte[] puzzleData;
	public static Mapa quest;
	public static byte[] questData;
	public static Match3 match3;
	public static byte[] endlessData;

	public static Awards awards;
	public static Records records;
	public static Town town;
	public static Town endlessTown;
	public static MainMenu menu;
	public static Heroes heroes;
	public static fyberSP fyber;
	public static GPGS gpgs;

	public static final String RSNAMEFREE = "montefree";
	
	/**
	 * init may overwrite images[5][2] with 9, depending on screen size, so this entry is not fixed
	 * after startup.
	 */
	public static int[][] images = new int[][] {
		{ -1, -1,  2, 3, 4, 5, 6 },
		{ -1,  3,  4, -1, -1, -1, -1 },
		{ -1,  3,  4, -1, -1, -1, -1 },
		{ -1,  3,  4, 6, -1, -1, -1 },
		{ -1,  3,  5, -1, -1, -1, -1 },
		{ -1,  3,  6, 7, -1, -1, -1 },
		{ -1,  3,  8, 6, 5, -1, -1 }
												 };
	public static int[][] extImages = new int[][] {{ -1,  1, -1, -1, -1, -1, -1 }};

	public static Image backImg     = null;
	public static Image backMenuImg = null;

	public static int[]  imgName       	 = null;
	public static Image[] Img          = null;
	public static Image   offscreen     = null;
	public static Graphics offscreenGr  = null;

	public static boolean isStaticDraw = false;
	
	public static int gameMode = -1;
	
	public static final byte SOUND_CLICK 			= 0;
	public static final byte SOUND_BUY_MIX_ADDHINT 	= 1;
	public static final byte SOUND_LEVEL_START 		= 2;
	public static final byte SOUND_LEVEL_END 		= 3;
	public static final byte SOUND_SUPERMODE		= 4;
	public static final byte SOUND_ADD_BONUS 		= 5;
	public static final byte SOUND_BONUS_DETONATION = 6;
	public static final byte SOUND_CAP_CLICK 		= 7;
	public static final byte SOUND_CAP_DROP 		= 8;
	public static final byte SOUND_CAP_DESTROY 		= 9;
	public static final byte SOUND_FLY_GEM 			= 10;
	public static final byte SOUND_ADDGEM_HINT		= 11;
	public static final byte SOUND_BONUS_TIME 		= 12;
	public static final byte SOUND_BONUS_SOLIDARITY = 13;
	public static final byte SOUND_BONUS_FIREPOST 	= 14;
	public static final byte SOUND_BONUS_MULTIPLIER = 15;
	public static final byte SOUND_SELECT_TOTEM		= 16;
	public static final byte SOUND_COMBO2 			= 17;
	public static final byte SOUND_COMBO3 			= 18;
	public static final byte SOUND_COMBO4 			= 19;
	public static final byte SOUND_COMBO5 			= 20;
	public static final byte SOUND_COMBO6 			= 21;
	public static final byte SOUND_COMBO7 			= 22;

	
	public static boolean paused = false;
	public static int TickBeforeSound = 0;
	private static final String AM_RS_NAME = "AM_RS_NAME";

	public static final byte MUSIC_MENU  = 0;
	public static final byte MUSIC_MAP   = 1;
	public static final byte MUSIC_GAME1 = 2;
	public static final byte MUSIC_GAME2 = 3;
	public static final byte MUSIC_GAME3 = 4;
	public static final byte MUSIC_BONUS = 5;

	/**
	 * Indexed by the MUSIC_ ids 0..5. loop holds the per-track value that playMusic passes to
	 * musicManager.play, and it is -1 for every track.
	 */
	private static String [] musicNames = new String[] { "/m/0", "/m/1", "/m/2", "/m/3", "/m/4", "/m/5"};

	private static int[] loop = new int[] {-1, -1, -1, -1, -1, -1};

	public static int currentMusic = -1;
	public static int currentPlayMusic = -1;

	public static SoundManager musicManager;
	public static SoundPoolManager  soundManager;

	/**
	 * soundMode is set from dConst.var(79) in init. initSound creates musicManager for SM_MUSIC
	 * and SM_MUSIC_AND_SOUNDS, and creates the sound pool only for SM_MUSIC_AND_SOUNDS, so the
	 * SM_MUSIC_OR_SOUNDS value creates neither manager there.
	 */
	private static final int SM_MUSIC = 0;
	private static final int SM_MUSIC_OR_SOUNDS = 1;
	private static final int SM_MUSIC_AND_SOUNDS = 2;
	private static int soundMode = SM_MUSIC;

	/**
	 * There are 16 sound files, indexed by SOUND_ ids 0..15, and soundLength gives each file's
	 * duration at the same index. playSound drops any id above 15, so SOUND_SELECT_TOTEM and the
	 * combo ids 16..22 have no file here.
	 */
	private static String[] soundNames = new String[]{
		"/s/0.ogg",
		"/s/1.ogg",
		"/s/2.ogg",
		"/s/3.ogg",
		"/s/4.ogg",
		"/s/5.ogg",
		"/s/6.ogg",
		"/s/7.ogg",
		"/s/8.ogg",
		"/s/9.ogg",
		"/s/10.ogg",
		"/s/11.ogg",
		"/s/12.ogg",
		"/s/13.ogg",
		"/s/14.ogg",
		"/s/15.ogg"
	};

    // длительность звуков в мс
    private static int[] soundLength = new int[] {
		200,
		1500,
		3000,
		4000,
		3000,
		600,
		800,
		100,
		50,
		200,
		1200,
		1500,
		2200,
		400,
		400,
		400
	};
    
    /**
     * Holds 23 entries, one for each SOUND_ constant 0..22, which is more entries than there are
     * sound files.
     */
    public static int[] soundPriority = new int[] { 
		0,
		0,
		6,
		6,
		5,
		2,
		4,
		0,
		0,
		1,
		3,
		4,
		4,
		4, 
		4,
		4,
		0,
		2,
		2,
		2,
		2,
		2,
		2
	};
   
	/**
	 * Holds 32 per-profile lesson flags, saved by saveProfile and cleared by initNewGame.
	 * lessonsText maps a lesson index to a string number and has 25 entries, so only the first 25
	 * flags have text.
	 */
	public static byte[] lessons = new byte[32];
	public static final int[] lessonsText = new int[] {
		297,    //  0 about game
		298,    //  1 help quest
		299,    //  2 help puzzle
		300,    //  3 about balance
		301,    //  4 about two stones
		302,    //  5 about set town
		303,    //  6 about using totem
		304,    //  7 about bonus etc 
		306,    //  8 about using bombs
		307,    //  9 about using line bonus
		305,    // 10 about using bloc breaker
		308,    // 11 about upgrade witaminki
		319,    // 12 about witaminki always generate
		320,    // 13 about gold
		321,    // 14 about gem
		322,    // 15 about gem fall
		323,    // 16 about gem same colour generation
		324,    // 17 about combo
		325,    // 18 combo recommend
		326,    // 19 about blue witaminka
		327,    // 20 about yellow witaminka
		328,    // 21 about green witaminka
		329,    // 22 about skull
		330,	// 23 about turks
		577     // 24 turbo mode
	};

	/**
	 * Builds FONT_NUM fonts, and the code indexes slots 0..5 directly, so FONT_NUM must be at
	 * least 6 (init sets it to 6 first). When needDefFont is set, each of the six fonts is built
	 * by hand, passing its colours to init. Otherwise every font loads from "/f<i>/" and the
	 * colours are assigned afterwards. Font 2 is marked image-only in both paths.
	 */
	public static void getFont() {
		imgFnt = new ImageFont[FONT_NUM];
		if (needDefFont) {
			imgFnt[0] = new ImageFont();
			imgFnt[0].fontColor  = ImageFont.font01Color;
			imgFnt[0].ramkaColor = ImageFont.ramka01Color;
			imgFnt[0].init("/f0/", true, ImageFont.font01Color, ImageFont.ramka01Color);
			imgFnt[1] = new ImageFont();
			imgFnt[1].fontColor  = ImageFont.font01Color;
			imgFnt[1].ramkaColor = ImageFont.ramka01Color;
			imgFnt[1].init("/f1/", true, ImageFont.font01Color, ImageFont.ramka01Color);
			imgFnt[2] = new ImageFont();
			imgFnt[2].onlyImageFont = true;
			imgFnt[2].init("/f2/", false, 0, 0);
			imgFnt[3] = new ImageFont();
			imgFnt[3].fontColor  = ImageFont.font3Color;
			imgFnt[3].ramkaColor = ImageFont.ramka3Color;
			imgFnt[3].init("/f3/", true, ImageFont.font3Color, ImageFont.ramka3Color);
			imgFnt[4] = new ImageFont();
			imgFnt[4].fontColor  = ImageFont.font4Color;
			imgFnt[4].ramkaColor = ImageFont.ramka4Color;
			imgFnt[4].init("/f4/", true, ImageFont.font4Color, ImageFont.ramka4Color);
			imgFnt[5] = new ImageFont();
			imgFnt[5].fontColor  = ImageFont.font5Color;
			imgFnt[5].ramkaColor = ImageFont.ramka5Color;
			imgFnt[5].init("/f5/", true, ImageFont.font5Color, ImageFont.ramka5Color);
			return;
		}
		for (int i = 0; i < imgFnt.length; i++) {
			imgFnt[i] = new ImageFont();
			imgFnt[i].init("/f" + Integer.toString(i) + "/");
		}
		imgFnt[0].fontColor  = ImageFont.font01Color;
		imgFnt[0].ramkaColor = ImageFont.ramka01Color;
		imgFnt[1].fontColor  = ImageFont.font01Color;
		imgFnt[1].ramkaColor = ImageFont.ramka01Color;
		imgFnt[2].onlyImageFont = true;
		imgFnt[3].fontColor  = ImageFont.font3Color;
		imgFnt[3].ramkaColor = ImageFont.ramka3Color;
		imgFnt[4].fontColor  = ImageFont.font4Color;
		imgFnt[4].ramkaColor = ImageFont.ramka4Color;
		imgFnt[5].fontColor  = ImageFont.font5Color;
		imgFnt[5].ramkaColor = ImageFont.ramka5Color;
	}

	/**
	 * Runs once at startup, and the order of its steps matters. Properties must be loaded before
	 * anything reads them. dConst.setData must run before any dConst.var call. load must run
	 * before loadProfile. Language strings must be loaded before the fonts are built, because
	 * extra characters change abc. init0ended is set only after every step has run.
	 */
	public static void init()
	{
		System.out.println("!!! 2026.05.15r");
		dConst.Init();
		try{
			StringManager.init(
			"translate", true
		);
		}catch(Exception ee){
			ee.printStackTrace();
		}
		Platform.initMarketKey();

		// Soft-key codes come from properties, with -6 and -7 as defaults, and each second code
		// defaults to the first one.
		GameView.KEY_LEFTSOFT 	= StringManager.getProperty("LSK1", -6);
		GameView.KEY_LEFTSOFT2 	= StringManager.getProperty("LSK2", GameView.KEY_LEFTSOFT);
		GameView.KEY_RIGHTSOFT 	= StringManager.getProperty("RSK1", -7);
		GameView.KEY_RIGHTSOFT2 = StringManager.getProperty("RSK2", GameView.KEY_RIGHTSOFT);
		
		bVIBRATE = StringManager.getProperty("VIBRA",0)==1;

		//шаг прокрутки для тачскрина\стилуса
		prokrutStep = StringManager.getProperty("TSS", 1);
		// Ускорение медленной-древней графики и анимаций
		StringManager.uskor = StringManager.getProperty("USKOR", 0)==1;
		// Turning on USKOR sets both the minimum and maximum board delay to 100, which fixes the
		// delay at one value.
		if( StringManager.uskor ){
			Match3Board.processDelayMax = 100;
			Match3Board.processDelayMin = 100;
		}
		
		
		initAndroidMarket();
		//Проверить включён ли FREE много игр.
		if(StringManager.getProperty("WJ").equals("1")){
			 String dmgu =  StringManager.getProperty("DMGU");
			 if(!dmgu.startsWith("http://")&& !dmgu.startsWith("market://")){
				 try{
					 StringManager.setProperty("DMGU", Gamelet.instance.getAppProperty(dmgu));
				 	StringManager.isMoreGame = true;
				 }catch(Exception ee){
					 StringManager.isMoreGame = false;
				 }
			 }else{
				 StringManager.isMoreGame = true;
			 }
		}

		int i; int j;
		// Each price row has four tiers. Row 2 of the totem and upgrade tables and row 4 of the
		// bonus table get the higher tier. The assignments after these loops then override totem
		// row 2 and bonus row 4, so totemPrice[2] ends as 150, 300, 400, 500, while
		// upgradePrice[2] keeps 150, 180, 300, 450.
		for(i=0; i < Town.totemPrice.length; i++){
			if( i==2 ){
				Town.totemPrice[i][0] = 150;
				Town.totemPrice[i][1] = 180;
				Town.totemPrice[i][2] = 300;
				Town.totemPrice[i][3] = 450;
			}else{
				Town.totemPrice[i][0] = 100;
				Town.totemPrice[i][1] = 150;
				Town.totemPrice[i][2] = 240;
				Town.totemPrice[i][3] = 360;
			}
				
		}
		for(i=0; i < Town.bonusPrice.length; i++){
			if( i==4 ){
				Town.bonusPrice[i][0] = 150;
				Town.bonusPrice[i][1] = 180;
				Town.bonusPrice[i][2] = 300;
				Town.bonusPrice[i][3] = 450;
			}else{
				Town.bonusPrice[i][0] = 100;
				Town.bonusPrice[i][1] = 150;
				Town.bonusPrice[i][2] = 240;
				Town.bonusPrice[i][3] = 360;
			}
		}
		for(i=0; i < Town.upgradePrice.length; i++){
			if( i==2 ){
				Town.upgradePrice[i][0] = 150;
				Town.upgradePrice[i][1] = 180;
				Town.upgradePrice[i][2] = 300;
				Town.upgradePrice[i][3] = 450;
			}else{
				Town.upgradePrice[i][0] = 100;
				Town.upgradePrice[i][1] = 150;
				Town.upgradePrice[i][2] = 240;
				Town.upgradePrice[i][3] = 360;
			}
		}
		Town.totemPrice[2][0] = 150;
		Town.totemPrice[2][1] = 300;
		Town.totemPrice[2][2] = 400;
		Town.totemPrice[2][3] = 500;
		Town.bonusPrice[4][0] = 150;
		Town.bonusPrice[4][1] = 300;
		Town.bonusPrice[4][2] = 400;
		Town.bonusPrice[4][3] = 500;
		
		// stage.d holds an int count followed by that many ints. These become the dConst table
		// that every dConst.var(n) call below reads.
		byte[] fnt = Loader.readData("stage.d");
		DataBuffer db = new DataBuffer(fnt);
		i = db.readInt();
		int dat[] = new int[i];
		for (j = 0; j < dat.length; j++) {
			dat[j] = db.readInt();
		}
		dConst.setData(dat);
		FONT_NUM    = 6;
		LOGO_NUM    = 2;
		LOGO_TIME   = 20;
		isTouch     = dConst.var(70) == 1;
		isCacheImg  = true;
		isVolumeEnable = dConst.var(72) == 1;
		isBonusEnable  = dConst.var(73) == 1;
		orientation	   = dConst.var(74);
		isStaticDraw   = dConst.var(75) == 1;
		isFade         = dConst.var(76) == 1;
		isFadeLogo     = dConst.var(77) == 1;
		Window.animate = dConst.var(78) == 1;
		soundMode	   = dConst.var(79);
		// isFadeLogo is read from var(77) above, but this line always forces it to false.
		isFadeLogo     = false;
		
		isScrollAbout  = dConst.var(63) == 1;
		isStaticAbout = StringManager.getProperty("DRABO",0)==1;
		isCheat		   = false;
		townList       = StringManager.getProperty("LITOW",0)==1;
		
		try{
		
			// The stage is centred horizontally. For example, a stage width of 800 on a 720-wide
			// screen gives correctStageX = 40. Vertical centring is applied only when var(1) is 0;
			// otherwise the offset stays 0.
			GameView.stageWidth		= dConst.var(68);
			GameView.stageHeight	= dConst.var(69);
			correctStageX   = (GameView.stageWidth - GameView.Width)/2;
			correctStageY   = dConst.var(1)==0?(GameView.Height - GameView.stageHeight)/2:0;
			stageTouch      = 1;
			// Example: a 1280x720 screen takes the else branch, gets sprite position 9, and keeps
			// stageTouch at 1. An 800x480 screen also gets 9, but its stageTouch becomes 0. A
			// 1920x1080 screen keeps the default sprite position and stageTouch stays 1.
			if( GameView.Width >= 1280 && GameView.Height != 720 ){
				// большие экраны оставляют позицию спрайта по умолчанию
			}else{
				images[5][2] = 9;   				// Позиция лычки (спрайта)
				if( GameView.Width < 1280 ){
					stageTouch = 0;
				}
			}
		}catch(Exception Ex){
			Ex.printStackTrace();
		}		
	
		
		int langIndex = -1;
		try { 
	        // load creates the profiles array and sets playerNum (or adds a default profile), so
	        // it must run before loadProfile indexes profiles.
	        load();
			loadProfile(playerNum);
	        if( dConst.var(108) == 1 ) backImg  = Image.createImage("/img/bg.png");
			backMenuImg  = Image.createImage("/img/menuback.png");
			pesok= Image.createImage("/img/pesok.png");
			// These six images are loaded only while crest is null. If one of them fails, the
			// remaining ones in the block stay null, and the exception is only printed.
			if( crest ==null){
				try {
					crest   = Image.createImage("/img/crestic.png");		// логотип "крест". 
					redFignia = Image.createImage("/img/noAds.png");
					redLine = Image.createImage("/img/rl.png");
					birka = Image.createImage("/img/birka.png");
					stars = Image.createImage("/img/stars.png");
					tolpa = Image.createImage("/img/pic.png");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			try{
				monetaImg = Image.createImage("/img/m.png");
			} catch (Throwable e) {}
			try{
				kameraImg = Image.createImage("/img/kam.png");
				kameraImgOld = Image.createImage("/img/kamOld.png");
			} catch (Throwable e) {}
		} catch (Exception e) {
			e.printStackTrace();
		}

		SocialNetworks.setEnable(
		StringManager.getProperty("SOCIALNET_ENABLED", 0)!=0, 
		StringManager.getProperty("SOCIALNET_URL_ACH"), 
		StringManager.getProperty("SOCIALNET_URL_HS")
		);
		if (SocialNetworks.isEnable()) {
			isBFT = true;
		}
		GameView.setCurrent(menu = new MainMenu());

		// If the LANGUAGES value equals its own key name, a single language is used. Otherwise the
		// comma-separated codes fill langs, and each code's menu label and ILANG number are read
		// from the LANG_ and ILANG_ properties.
		String lps = StringManager.getProperty("LANGUAGES");
		if (lps.equals("LANGUAGES")) {
			LANG_NUM = 1;
			if (isOption[3] == -1) isOption[3] = 0;
			loadStrings(-1);
		} else {
			StringManager.langs = StringManager.SplitValue(lps, ',');
			StringManager.langMenu = new String[LANG_NUM = StringManager.langs.length];
			
			StringManager.nLangMenu = new int[LANG_NUM];
			for (i = 0; i < LANG_NUM; i++) {
				StringManager.langMenu[i] = StringManager
						.getProperty("LANG_" + StringManager.langs[i]);
				StringManager.nLangMenu[i] = StringManager.getProperty("ILANG_" + StringManager.langs[i], 0);
			}
			// A language of -1 marks a first run. This block picks a language, turns music and
			// sound on, starts menu music, names the player, and saves both the profile and the
			// global record.
			if (isOption[3] == -1) {
				String ll = "en";
				try {
					ll = System.getProperty("microedition.locale");
				} catch (Exception ee) {
				}
				// If the device locale matches a code, that index is used. An "en" entry seen
				// before any match is remembered as the fallback. For example, with langs ru,en,de
				// and locale de the result is 2; with locale fr it is 1; if there is no match and
				// no en, it is 0.
				for (i = 0; i < LANG_NUM; i++) {
					if (StringManager.langs[i].equals(ll)) {
						isOption[3] = (byte) i;
						break;
					} else if (StringManager.langs[i].equals("en")) {
						langIndex = i;
					}
				}
				if (isOption[3] < 0) isOption[3] = (byte) langIndex;
				if (isOption[3] < 0) isOption[3] = 0;
				isOption[0] = 1;
				isOption[1] = 1;
				initSound();
				playMusic(MUSIC_MENU);
				saveProfile(playerNum);
				player.name = "PLAYER";
				player.sex  = 1;
				save();
				MainMenu.vseInited = true;
			}
			loadStrings(isOption[3]);
		}
		
		HCLib.init(StringManager.getProperty("GAME_ID", 0), StringManager.getProperty("PROV_ID", 0), StringManager.getProperty("PORT_ID", 0), Gamelet.strVersion, StringManager.getProperty("langID"), 232);
		// The analytics URL property falls back to DEFAULT_URL.
		AppCtrl.appcontrol.analit.init(
			StringManager.getProperty("ENABLE_PROP", false) || StringManager.getProperty("HCANALYTICS_ENABLED", false),
			StringManager.getProperty("WJ").equals("1"),
			StringManager.getProperty("URL_PROP", new String(DEFAULT_URL))
		);
	
		//трекер старта
		trackStartApp();
		
		if( StringManager.getProperty("BOFF",false)){
			 nadoReklamu=0;
		}
		// The A/B group is stored as a global property. Any value other than 1 or 2 is replaced by
		// 1 + GameUtil.getRandom(2) and saved, so later launches reuse the same group. Group 1 is
		// reported as "a" and anything else as "b".
		int tG = HCLib.getGlobalProperty("AMPL_test_group",0);
		if(tG!=1 && tG!=2){
			tG = 1+GameUtil.getRandom(2);
			HCLib.setGlobalProperty("AMPL_test_group", tG);
			HCLib.saveGlobalProperties();
		}
		Application.setD2DSomeUserProp("test_group", tG==1 ? "a" : "b");
		
		fyber = new fyberSP();
		fyber.Start(AppCtrl.context);
		
		needDefFont = false;
		// проверка лейбалов на доп-шрифты
		if (LANG_NUM==1 && StringManager.getProperty("ILANG", 0)==9) {
			abc += StringManager.getDopChars("t0", abc, null);
			needDefFont = true;
		} else if (LANG_NUM>1) {
			for (i = 0; i < LANG_NUM; i++) {
				if (StringManager.nLangMenu[i]==9) {
					abc += StringManager.getDopChars("t0", abc, StringManager.langs[i]);
					needDefFont = true;
				}
			}
		}
		getFont();
		
		knopiDeneg    = new Image [6];
		String knop = null;
		// Screens 400 wide or narrower use the small button set with X 120. The Y offset is 20
		// below 400, 33 at exactly 480, and 0 otherwise. So a 400-wide screen gets small buttons
		// at X 120 and Y 0.
		if(GameView.Width<= 400){
			knop = "/FREE/small/";
			Town.knopiDenegX = 120;
		}else{
			knop = "/FREE/big/";
			Town.knopiDenegX = 150;
		}
		if(GameView.Width<400){
			Town.knopiDenegY = 20;
		}else if(GameView.Width==480){
			Town.knopiDenegY = 33;
		}else{
			Town.knopiDenegY = 0;
		}
		// If any of the six button images fails to load, knopiDeneg is set to null, so callers see
		// either all six buttons or none.
		try {
			for( i=0; i<6; i++){
				knopiDeneg[i]=Image.createImage(knop+(i+1)+".png");
			}
			Thread.sleep(50);
		}  catch (Throwable e) {
			knopiDeneg=null;
		}
		
		//Получить serverparams
		HCLib.downloadServerParams();
		gpgs = new GPGS();
		init0ended = true;
		
	}
	
	/**
	 * Resets all per-profile progress: saved game bytes, scores, masks, levels, times and lessons
	 * are cleared, live game objects are dropped, and fresh Awards and Town objects are created.
	 * Nothing is written to storage here.
	 */
	private static void initNewGame() {
		questData   = null;
		endlessData = null;
		puzzleData  = null;
		questScore   = 0;
		endlessScore = 0;
		puzzleScore  = 0;
		greenMask = 0;
		yelloMask = 0;
		blueMask  = 0;
		questLevel   = 0;
		endlessLevel = 0;
		puzzleLevel  = 0;
		questTime    = 0;
		endlessTime  = 0;
		puzzleTime   = 0;
		quest   = null;
		match3  = null;
		awards  = new Awards();
		puzzle  = null;
		town    = new Town();
		endlessTown = new Town();
		lessons = new byte[32];
	}

	/**
	 * Starts over from empty progress in puzzle mode, with isCheatMode set. The cleared progress
	 * is not saved here.
	 */
	public static void setCheatMode() {
		initNewGame();
		isCheatMode     = true;
		player.gameMode = GM_PUZZLE;
	}
	
	/**
	 * The global record layout is: ad flag, three purchase counters, the two unlock flags, UID,
	 * puzzle-level purchase flags, records, the profile count, each profile's data, and the
	 * current player index. load reads the same fields in the same order, so any change here must
	 * be mirrored there.
	 */
	public static void save() {
		DataBuffer db = new DataBuffer(4249);
		
		db.write(nadoReklamu);
		db.write(pokupCntMix);
		db.write(pokupCntHint);
		db.write(pokupCntGold);
		db.write(byePuzz);
		db.write(byeEndl);
		db.write(YourCraft.UID);

		db.write(pokupPuzzleLevels);
				
		db.write(records.getData());

		int i, n = profiles.length;

		// The profile count and playerNum are both written as single bytes, and load reads them
		// back with db.read().
		db.write((byte) n);
		for (i = 0; i < n; i++) {
			db.write(profiles[i].getData());
		}
		db.write((byte) playerNum);
		saveData(RSNAMEFREE, db.getData());
	}

	/**
	 * Saves the current profile's progress before switching, then appends a new profile and makes
	 * it current. It resets progress and gold to 0, then writes the global record and the new
	 * profile's record.
	 */
	public static void addProfile(String name, int sex) {
		int i, n;
		Profile[] profs;
		if (profiles == null) {
			// The first profile gets a UID taken from the low 31 bits of the current time, which
			// keeps the value non-negative.
			YourCraft.UID = (int)(0x7FFFFFFFL & System.currentTimeMillis());
			n     = 1;
			profs = new Profile[n];
			profs[0] = new Profile(name, sex);
			profiles = profs;
			playerNum = 0;
		} else {
			saveProfile(playerNum);
			n     = profiles.length;
			profs = new Profile[n + 1];
			for (i = 0; i < n; i++) {
				profs[i] = profiles[i];
			}
			profs[n] = new Profile(name, sex);
			profiles = profs;
			playerNum = n;
		}
		initNewGame();
		player = profiles[playerNum];
		Town.gold = 0;
		save();
		saveProfile(playerNum);
	}

	/**
	 * Does nothing when fewer than two profiles exist. Otherwise it drops index num, switches to
	 * the first remaining profile, saves, and loads that profile's progress.
	 */
	public static void delProfile(int num) {
		int i, j, n = profiles.length;
		if (n < 2) return;
		Profile[] profs = new Profile[n - 1];

		for (i = j = 0; i < n; i++) {
			if (i != num) {
				profs[j++] = profiles[i];
			}
		}
		profiles  = profs;
		player    = profs[0];
		playerNum = 0;
		save();
		loadProfile(playerNum);
	}

	/**
	 * Reads the profile's record, keyed by its ID, in the exact order saveProfile writes it. Live
	 * game objects are dropped so that startGame rebuilds them from the restored bytes. player is
	 * taken from the static Game.playerNum field, not from the parameter, so callers pass the
	 * current playerNum.
	 */
	public static void loadProfile(int playerNum) {
		byte[] dat = null;
		nadoSynProc = false;
		dat = loadData(profiles[playerNum].ID);
		// A record shorter than 2 bytes counts as missing, and the profile is then reset and
		// rewritten.
		if( dat != null && dat.length < 2)
			dat = null;
		if (dat != null) {
			DataBuffer db = new DataBuffer(dat);
			// The old language and music flag are kept so that sound options and strings are
			// reapplied only when the loaded options differ. Strings are reloaded only when more
			// than one language exists.
			byte oldLang = isOption[3];
			byte oldSound = isOption[0];
			isOption  	= db.readArray();
			awards 		= new Awards(db.readArray());
			quest 		= null;
			match3 		= null;
			puzzle 		= null;
			questData 	= db.readArray();
			endlessData = db.readArray();
			puzzleData 	= db.readArray();
			town 		= new Town(db.readArray());
			endlessTown = new Town(db.readArray());
			questScore  = db.readInt();
			endlessScore= db.readInt();
			puzzleScore = db.readInt();
			greenMask   = db.readInt();
			yelloMask   = db.readInt();
			blueMask    = db.readInt();
			questLevel   = db.readInt();
			endlessLevel = db.readInt();
			puzzleLevel  = db.readInt();
			questTime    = db.readInt();
			endlessTime  = db.readInt();
			puzzleTime   = db.readInt();
			lessons 	= db.readArray();
			player 		= profiles[Game.playerNum];
			if( oldSound != isOption[0]) {
				setSoundOptions(isOption[0] == 1, isOption[1] == 1, isOption[4], isOption[5]);
			}	
			if (oldLang != isOption[3] && LANG_NUM>1) {
				loadStrings(isOption[3]);
			}
		} else {
			initNewGame();
			saveProfile(Game.playerNum);
			player = profiles[Game.playerNum];
		}
		System.gc();		
	}
	
	/**
	 * Writes the profile record in the field order loadProfile reads. A null awards or town is
	 * written as a null array. It stores the saved game bytes as they are; saveGame is what
	 * refreshes them from the live game first.
	 */
	public static void saveProfile(int playerNum) {
		DataBuffer db = new DataBuffer(8204);
		db.write(isOption);
		db.write(awards  		!= null ? awards.getData() : (byte[]) null);
		db.write(questData);
		db.write(endlessData);
		db.write(puzzleData);
		db.write(town    		!= null ? town.getData() : (byte[]) null);
		db.write(endlessTown	!= null ? endlessTown.getData() : (byte[]) null);
		db.write(questScore);
		db.write(endlessScore);
		db.write(puzzleScore);
		db.write(greenMask);
		db.write(yelloMask);
		db.write(blueMask);
		db.write(questLevel);
		db.write(endlessLevel);
		db.write(puzzleLevel);
		db.write(questTime);
		db.write(endlessTime);
		db.write(puzzleTime);
		db.write(lessons);
		saveData(profiles[playerNum].ID, db.getData());
		System.gc();
	}
	
	/**
	 * Same layout as saveProfile, but it first refreshes questData and puzzleData from the live
	 * quest and puzzle objects. endlessData is written unchanged.
	 */
	public static void saveProfile_(int playerNum) {
		DataBuffer db = new DataBuffer(8204);
		db.write(isOption);
		db.write(awards != null ? awards.getData() : (byte[]) null);
		if (quest != null) {
			questData = quest.getData();
		}
		db.write(questData);
		db.write(endlessData);
		if (puzzle != null) {
			puzzleData = puzzle.getData();
		}
		db.write(puzzleData);
		db.write(town != null ? town.getData() : (byte[]) null);
		db.write(endlessTown != null ? endlessTown.getData() : (byte[]) null);
		db.write(questScore);
		db.write(endlessScore);
		db.write(puzzleScore);
		db.write(greenMask);
		db.write(yelloMask);
		db.write(blueMask);
		db.write(questLevel);
		db.write(endlessLevel);
		db.write(puzzleLevel);
		db.write(questTime);
		db.write(endlessTime);
		db.write(puzzleTime);
		db.write(lessons);
		
		saveData(profiles[playerNum].ID, db.getData());
		
		System.gc();		
	}
	
	/**
	 * Each id is a store holding one record. The first write adds it, and later writes overwrite
	 * record 1. Every failure is swallowed, so a failed save leaves the old data in place without
	 * any signal.
	 */
	public static void saveData(String id, byte[] dat) {
		try {
			RecordStore rs = RecordStore.openRecordStore(id, true);
			try {
				if (rs.getNumRecords() == 0) {
					rs.addRecord(dat, 0, dat.length);
				} else {
					rs.setRecord(1, dat, 0, dat.length);
				}
			} catch (Exception ee) {
			}
			rs.closeRecordStore();
		} catch (Exception e) {
		}
		System.gc();		
	}

	/**
	 * Opening with create=true means a missing store is created empty. The method returns null
	 * when record 1 is absent or any step fails, and callers treat null as no saved data.
	 */
	public static byte[] loadData(String id) {
		byte[] dat = null;
		try {
			RecordStore rs = RecordStore.openRecordStore(id, true);
			try {
				dat = rs.getRecord(1);
			} catch (Exception ee) {
			}
			rs.closeRecordStore();
		} catch (Exception e) {
		}
		return dat;
	}

	/**
	 * Loads the mode's level file. It then reuses the existing game object if there is one, builds
	 * it from saved bytes if those exist, or starts fresh, and makes it the current screen.
	 * nadoSynProc, igrali and smotreliRV are set for every mode.
	 */
	public static void startGame(int gm) {
		nadoSynProc = true;
		smotreliRV=false;
		igrali=true;
		
		gameMode    = gm;
		if (gameMode == GM_QUEST) {
			Levels.loadLevels("quest.dat");
			if (quest == null) {
				if (questData != null) {
					quest = new Mapa(questData);
				} else {
					quest = new Mapa(gameMode);
				}
			}
			GameView.setCurrent(quest);
		} else if (gameMode == GM_ENDLESS) {
			Levels.loadLevels("endless.dat");
			if (match3 == null) {
				if (endlessData != null) {
					match3 = new Match3(endlessTown, endlessData);
				} else {
					// A fresh endless game gets a new Town and resets four per-player global
					// properties, whose keys are built from the player ID.
					endlessTown = null;
					endlessTown = new Town();
					match3 = new Match3(endlessTown, 0);
					HCLib.setGlobalProperty("P_"+player.ID+"_EML", 0);
					HCLib.setGlobalProperty("P_"+player.ID+"_EMF", true);
					HCLib.setGlobalProperty("P_"+player.ID+"_EHL", 0);
					HCLib.setGlobalProperty("P_"+player.ID+"_EHF", true);
				}
			}
			// The endless game time is stored globally under a per-player key and saved
			// immediately, whether the game was resumed or new.
			HCLib.setGlobalProperty("P_"+ player.ID + "_ENDLESS_time", match3.gameTime);
			HCLib.saveGlobalProperties();
			
			Match3.nadoADS = false;
			GameView.setCurrent(match3);
		} else if (gameMode == GM_PUZZLE) {
			Levels.loadLevels("puzzle.dat");
			// After loading, column 14 of several puzzle levels is overwritten. Level 20 gets 4 on
			// touch devices and 7 otherwise.
			Levels.levels[10][14] = 6;
			Levels.levels[11][14] = 7;
			Levels.levels[14][14] = 6;
			Levels.levels[15][14] = 6;
			Levels.levels[20][14] = isTouch ? 4 : 7;
			Levels.levels[22][14] = 9;
			Levels.levels[24][14] = 5;
			Levels.levels[25][14] = 10;
			Levels.levels[26][14] = 8;
			Levels.levels[27][14] = 10;
			Levels.levels[30][14] = 10;
			if (puzzle == null) {
				if (puzzleData != null) {
					puzzle = new Mapa(puzzleData);
				} else {
					puzzle = new Mapa(gameMode);
				}
			}
			GameView.setCurrent(puzzle);
		}
	}
	
	/**
	 * Quest and puzzle modes return to their map screen. Endless mode saves, discards match3 so
	 * the next startGame builds it again from endlessData, and returns to the menu.
	 */
	public static void endGame() {
		smotreliRV=false;
		int n = gameMode;
		switch (n) {
			case GM_QUEST: {
				GameView.setCurrent(quest);
			} break;
			
			case GM_ENDLESS: {
				saveGame();
				match3 = null;
				GameView.setCurrent(menu);
			} break;
			
			case GM_PUZZLE: {
				GameView.setCurrent(puzzle);
			} break;
			
		}
	}
	
	/**
	 * Turns the live game for the current mode into bytes (endless also copies its time), then
	 * writes the profile and the global record. A negative gameMode skips the snapshot, but both
	 * saves still run.
	 */
	public static void saveGame() {
		int n = gameMode;
		if (n >= 0) {
			if (n == GM_QUEST && quest != null) {
				questData = quest.getData();
			} else if (n == GM_ENDLESS && match3 != null) {
				endlessTime = match3.gameTime;
				endlessData = match3.getData();
			} else if (n == GM_PUZZLE && puzzle != null) {
				puzzleData = puzzle.getData();
			}
		}
		saveProfile(playerNum);
		save();
	}

	/**
	 * Turns on the sound, pool and vibration flags. It then creates the managers that soundMode
	 * calls for: only SM_MUSIC applies the SOUND_PRIORITY property. Finally it applies the stored
	 * on/off flags and volumes.
	 */
	public static void initSound() {
		try {
			SoundManager.SoundIsOn = true;
		} catch (Exception ex) {
		}
		SoundPoolManager.SoundIsOn = true;
		SoundManager.VibraIsOn = true;		
			
			
		if (soundMode == SM_MUSIC || soundMode == SM_MUSIC_AND_SOUNDS) {
			currentMusic = currentPlayMusic = -1;
			
			if( soundMode == SM_MUSIC_AND_SOUNDS ){
				musicManager = new SoundManager(Gamelet.instance, 
							null, 
							musicNames,
							StringManager.getProperty("SMTYPE", 0),
							false);
			}
			if( soundMode == SM_MUSIC ){
				musicManager = new SoundManager(Gamelet.instance, 
						null, 
						musicNames,
						StringManager.getProperty("SMTYPE", 0),
						false);
				musicManager.setPriority(StringManager.getProperty("SOUND_PRIORITY"));
			}
		}
		
		if (soundMode == SM_MUSIC_AND_SOUNDS) {
			soundManager = new SoundPoolManager(soundNames, soundLength);
			soundManager.init();
		}

		setSoundOptions(isOption[0] == 1, isOption[1] == 1, isOption[4], isOption[5]);
	}

	/**
	 * Returns without sound when the sound option is off, or when the id is above 15, the last
	 * index of soundNames. It also does nothing when no sound pool was created.
	 */
	public static void playSound(int id) {
		if (isOption[1] == 0 || id>15) return;
		if (soundManager != null) soundManager.play(id);
	}

	/**
	 * Releases both managers, ignoring any errors, and nulls them so that the play and stop calls
	 * become no-ops until initSound runs again.
	 */
	public static void destroySound() {
		if (musicManager != null) {
			try {
				musicManager.destroy();
			} catch (Exception ex2) {
			}
		}
		if (soundManager != null) {
			try {
				soundManager.destroy();
			} catch (Exception eex) {
			}
		}
		musicManager = null;
		soundManager = null;
	    System.gc();
	}

	public static void setVibraOptions(boolean hasVibration) {
		isOption[2] = (byte) (hasVibration ? 1 : 0);
	}

	/**
	 * Vibration needs both the VIBRA property read in init and the vibration option to be set.
	 */
	public static void vibrate() {
		if (bVIBRATE && isOption[2] != 0) {
			SoundManager.vibrate(100);
		}
	}
    
	/**
	 * If the global record is missing or shorter than 2 bytes, empty records are created along
	 * with a default profile, and addProfile also saves them. Otherwise the fields are read in the
	 * order save writes them, and player is set from the stored index.
	 */
	public static void load() {
		int i, n;
		byte[] dat = null;
		dat = loadData(RSNAMEFREE);
		if (dat == null || dat.length < 2) {
			playerNum = 0;
			records   = new Records();
			addProfile("PLAYER", 0);
		} else {
			DataBuffer db = new DataBuffer(dat);
			nadoReklamu = db.readByte();
			pokupCntMix = db.readInt();
			pokupCntHint= db.readInt();
			pokupCntGold= db.readInt();
			byePuzz     = db.readBoolean();
			byeEndl     = db.readBoolean();
			YourCraft.UID =	db.readInt();
			
			pokupPuzzleLevels = db.readBoolArray();
			
			dat = db.readArray();
			records = new Records(dat);
			n = db.read();
			profiles = new Profile[n];
			for (i = 0; i < n; i++) {
				profiles[i] = new Profile(db.readArray());
			}
			playerNum = db.read();
			player    = profiles[playerNum];
		}
	}

	public static void showHeroes() {
		if( heroes == null) heroes = new Heroes();
		GameView.setCurrent(heroes);
	}
	
	/**
	 * A negative value selects menu page 2.
	 */
	public static void showMenu(int numMenu) {
		if (numMenu < 0) {
			MainMenu.numMenu = 2;
		} else {
			MainMenu.numMenu = numMenu;
		}
		GameView.setCurrent(menu);
	}

	/**
	 * Refreshes server parameters and loads the translation strings. If the language index is -1
	 * or out of range, it is reset to 0 and saved. Any exception is swallowed, leaving the
	 * previous strings in place.
	 */
	public static void loadStrings(int num) {
		HCLib.readServerParams();
		Town.goldMenuInited = false;
		try {
			if (num == -1 || isOption[3] < 0 || isOption[3] >= LANG_NUM) {
				isOption[3] = 0;
				save();
			}
			StringManager.init("trans", isOption[3], true);
			// Appends the version and provider id to T238 each time this runs.
			StringManager.setProperty("T238", StringManager.getProperty("T238") + " " + Gamelet.strVersion + " (" + StringManager.getProperty("PROV_ID") + ")");
			String	T535 = StringManager.getProperty("T535");
			// Replaces the first %pp% in T535 with 50, joining the text before the marker, 50, and
			// the text after it. If there is no marker, the text is left unchanged.
			int n = T535.indexOf("%pp%");
			if(n!=-1){
				T535 = T535.substring(0,n)+"50"+T535.substring(n+"%pp%".length());
			}
			StringManager.setProperty("T535", T535);
			
			// ILANG 9 turns off the image font for text.
			IMAGE_FONT = StringManager.getProperty("ILANG", 0)==9 ? false:true;
			
			initSNLocalizations();
		} catch (Exception e) {
		}
	}
	
	/**
	 * Resumes after setPause. It rebuilds the sound pool that setPause destroyed, and sets a
	 * 5-tick countdown and the startMusic flag, both read elsewhere before music restarts.
	 */
	public static void start() {
		paused = false;
		TickBeforeSound = 5;
		startMusic = true;
		if( soundManager != null )
			soundManager.init();
	    System.gc();
	}
	
	/**
	 * Pauses at most once until start runs. It does nothing before the view is ready, when konec
	 * is set, or when nepause is set. It releases the sound pool and silences music.
	 */
	public static void setPause() {
		if (!GameView.isInited || konec || nepause) return;
		if (paused) return;
		paused = true;
		if( soundManager != null )
			soundManager.destroy();
	
		
		if (!GameView.isInited || menu == null) return;
		stopSound();
		SoundManager.SoundIsOn = false;
		// No screen change happens when the menu page is below 2, when neNadoVMenu is set, or when
		// isGame returns 0. A value of 2 saves and shows menu page 2. Any other value saves unless
		// pokazPuzz is set, then sends the active game back to its menu.
		int n = GameView.isGame();
		
		if (MainMenu.numMenu < 2 || neNadoVMenu || n == 0) return;
		if (n == 2) { 
			saveGame();
			MainMenu.numMenu = 2;
			GameView.setCurrent(menu);
		} else {
			if(!pokazPuzz)
				saveGame();
			if (gameMode == GM_QUEST) {
				if (quest.match3 != null) {
					quest.match3.toMenu();
				} else {
					GameView.setCurrent(menu);
				}
			} 
			else if (gameMode == GM_PUZZLE) {
				puzzle.match3.toMenu();
			} else {
				match3.toMenu();
			}
		}
	}
	
	/**
	 * Saves unless pokazPuzz is set, then shows the menu; a negative numMenu selects page 2.
	 */
	public static void pauseGame(int numMenu) {
		
		if(!pokazPuzz)
			saveGame();
		
		if (numMenu < 0) {
			MainMenu.numMenu = 2;
		} else {
			MainMenu.numMenu = numMenu;
		}
		GameView.setCurrent(menu);
	}
	
	public static void pauseGame() {
		pauseGame(-1);
	}
	
	/**
	 * Volumes are always stored, but they are pushed to the managers only in SM_MUSIC_AND_SOUNDS
	 * mode. Switching music from off to on replays currentMusic, and switching it off stops all
	 * sound. The last assignments set both flags directly from the arguments, and nadoMusic
	 * mirrors the music flag.
	 */
	public static void setSoundOptions(boolean eMus, boolean eSnd, int musLev, int sndLev) {
		isOption[4] = (byte) musLev;
		isOption[5] = (byte) sndLev;
		if (soundMode == SM_MUSIC_AND_SOUNDS) {
			if (musicManager != null) {
				musicManager.setVolume(musLev);
			}
			if (soundManager != null) {
				soundManager.setVolume(sndLev);
			}
		}
		if (eMus) {
			if (isOption[0] == 0) {
				isOption[0] = 1;
				if (currentMusic >= 0) playMusic(currentMusic);
			}
		} else {
			Game.stopSound();
		}
		if (eSnd) {
			if (isOption[1] == 0) {
				isOption[1] = 1;
			}
		}
		isOption[0] = (byte) (eMus ? 1 : 0);
		isOption[1] = (byte) (eSnd ? 1 : 0);

		nadoMusic = isOption[0] == 1 ? true : false;
	}
	
	/**
	 * Always records the requested track, or track 0 when ZVUK1 is 1, even when music is off. That
	 * way setSoundOptions can start the right track later. A track already playing is not
	 * restarted, and a 50 ms pause separates stop and play.
	 */
	public static void playMusic(int id) {
		currentMusic = id;
		if( StringManager.getProperty("ZVUK1", 0)==1)
			currentMusic = 0;

		if (isOption[0] == 0) return;
		if (musicManager == null) return;
		if (currentMusic != currentPlayMusic) {
			stopSound();
			try{
				Thread.sleep(50);
			}catch (Exception ex) {};
			musicManager.play(currentMusic, loop[currentMusic]);
		}
		currentPlayMusic = currentMusic;
	}

	/**
	 * Setting currentPlayMusic to -1 makes the next playMusic call start its track even if it is
	 * the same id.
	 */
	public static void stopSound() {
		currentPlayMusic = -1;
		if (musicManager != null) {
			musicManager.stop(); 
		}
		if (soundManager != null) {
			soundManager.stop(); 
		}
	}
	
	/**
	 * Every element is cast to String, so a non-String element throws ClassCastException.
	 */
	public static String[] vector2strArray(Vector v) {
		int i, n = v.size();
		String[] res = new String[n];
		for (i = 0; i < n; i++) {
			res[i] = (String) v.elementAt(i);
		}
		return res;
	}
	
	private static void initSNLocalizations() {
		SocialNetworks.initLocalization(
        StringManager.getProperty("langID"),
        StringManager.getProperty("FRNDT", ""),
		StringManager.getProperty("T316"),
		StringManager.getProperty("T511"),
		StringManager.getProperty("T104"),
		StringManager.getProperty("T105"),
		StringManager.getProperty("sms_fail"),
		StringManager.getProperty("sms_ok")
		);
    	SocialNetworks.initLockedImage(
    	StringManager.getProperty("SOCIALNET_LIST"),
    	"/social_networks",
    	true
    	);
	}
	
	/**
	 * Always sets the two stop flags in preferences. Only when ads were still on does it also
	 * clear nadoReklamu, save, and turn off the banners, so repeated calls do no more than rewrite
	 * the flags.
	 */
	public static void otklReklamu() {
		vServOff();
		
		if( nadoReklamu==1 ){
	        nadoReklamu = 0;
			save();
			fyber.deinitMaxBan();
			fyberSP.enableGameBan = false;
			fyberSP.needGameBan = false;
		}
	}
	
	
	public static void vServOff() {
		SharedPreferences msubs = AppCtrl.context.getSharedPreferences("gamePrefs", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = msubs.edit();
		editor.putBoolean("stopPreAd", true);
		editor.putBoolean("stopPostAd", true);
		editor.commit();
	}

	
	public static void startLockScreen() {
		fyber.showFyberInt(0);
	}

	
	/**
	 * Every check resets Match3.removeADtime to -1 before asking fyber whether an interstitial is
	 * ready.
	 */
	public static boolean canStartLockScreenHD() {
		Match3.removeADtime = -1;
		
		return fyber.isInter();
	}
	
	//buy
	public static String getPrice(int actId){
		
		// Looks up the SKU's details and returns the big or small price string followed by the
		// currency. The test group is read from AMP_test_group and normalised to a or b, and it
		// selects the ym_prices_notax_ key: 0 picks cenaBigStr, anything else picks cenaSmallStr.
		// A missing SKU, null details or any exception returns an empty string.
		String res = "";
		try{
			if( detailki.containsKey( PURCHASE_SKUs[actId]) ){
				Tovar tt = (Tovar)Game.detailki.get(PURCHASE_SKUs[actId]);
				if( tt != null ){
					String _group = HCLib.getGlobalProperty("AMP_test_group", "a");
					_group =  _group.equalsIgnoreCase("b") ? "b" : "a";
					if( HCLib.getGlobalProperty("ym_prices_notax_"+(!_group.equalsIgnoreCase("b") ? "a" : "b"), 0)==0 ){
						res = tt.cenaBigStr+" "+tt.valuta;
					}else{
						res = tt.cenaSmallStr+" "+tt.valuta;
					}
				}
				
			}
		}catch(Exception ee){
		}
		return res;
	}

	/**
	 * True only for the 1000, 3000 and 5000 gold ids, when the action type is 1 and the price
	 * string is longer than 3 characters. An unknown price therefore gives false.
	 */
	public static boolean isAcveAction(int indAc){
		if ((indAc != pokupIdDengi1) && (indAc != pokupIdDengi2) && (indAc != pokupIdDengi3)) return false;
		if( HCLib.getActiaType(indAc)!=1 )
			return false;
		
		return getPrice(indAc).length()>3 ? true:false;
	}
    
	//android market
	private static final byte[] DEFAULT_URL = {'h', 't', 't', 'p', ':', '/', '/', 'e', 'v', 'e', 'n', 't', 's', '.', 'e', 'x', 'a', 'm', 'p', 'l', 'e', '/', 'g', 'a', 'm', 'e', '_', 'e', 'v', 'e', 'n', 't', '/'};
	/**
	 * Prevents a second worker thread from starting while one is running. AM_PURCHASES is both the
	 * queue and the lock for every read and write of it.
	 */
	private static boolean bAMPurchasesProcessing = false;
	public final static Vector AM_PURCHASES = new Vector();
	public static String androidMarket = null;
	/**
	 * Index mapping used by processAMPurchases: ids 0 and 10 map to 1000, ids 1 and 6 map to 3000,
	 * ids 2 and 7 map to 5000, id 8 maps to 100, and id 9 maps to 300.
	 */
	public static int skokaGOLD[]= new int[] { 1000, 3000, 5000, 100, 300 };	// сколько голды продаётся в покупочках
	public static boolean byeEndl = false;
	public static boolean byePuzz = false;

	protected static boolean[] PURCHASE_ENABLED = new boolean[] { true, true, true, true, true, true, true, true, true, true, true };
	public static String[]  PURCHASE_SKUs    = new String[] { 
		"com.jalrorel.game.montezuma2free.coins1000",			// 0  +1000 gold
		"com.jalrorel.game.montezuma2free.coins3000",			// 1  +3000 gold
		"com.jalrorel.game.montezuma2free.coins5000",			// 2  +5000 gold
		"com.jalrorel.game.montezuma2free.unlockadventure", 	// 3  Unlock Adventure
		"com.jalrorel.game.montezuma2free.unlockpuzzle", 		// 4  Unlock Puzzle
		"com.jalrorel.game.montezuma2free.removeads", 			// 5  Remove ads
		"com.jalrorel.game.montezuma2free.coins3000_d",		// 6  +3000 gold
		"com.jalrorel.game.montezuma2free.coins5000_d",		// 7  +5000 gold
		"com.jalrorel.game.montezuma2free.coins100",			// 8  +100 gold
		"com.jalrorel.game.montezuma2free.coins300",  			// 9  +300 gold
		"com.jalrorel.game.montezuma2free.coins1000_d"  		// 10 +1000 gold
	};

/**
*	Возвращает индекс sku в PURCHASE_SKUs или -1.
*/
public static int getIdBySku (final String sku) {
	// Returns the position of the first equal entry, so ret always matches i. A null or empty sku
	// returns -1.
	if (PURCHASE_SKUs!=null && PURCHASE_SKUs.length>0 && sku!=null && sku.length()>0) {
		int ret = 0;
		for (int i=0; i<PURCHASE_SKUs.length; i++) {
			if (sku.equals(PURCHASE_SKUs[i])) return ret;
			ret++;
		}
	}
	return -1;
}

/**
 * Only results 0 and 4 are queued and persisted, and the entry is marked as purchased only when
 * the result is 0. An unknown SKU is still queued with id -1. It returns true when nothing is
 * queued, and otherwise returns whether the queue was saved.
 */
public final static boolean addAMPurchase(String pokG, final int result) {
	synchronized (AM_PURCHASES) {
		boolean success = true; // флаг успешности
		if( result == 0 || result == 4 ){
			int pokupId = getIdBySku (pokG);
			AM_PURCHASES.addElement(new PokupMarket( result==0?true:false, pokG, pokupId ));
			success = saveAMPurchases(); // попытка сохранить.
		}
		return success;
	}
}
/**
*	Запускает поток обработчика очереди
*/
public final static void processAMPurchases() {
	// Each call handles at most the first queued entry. Remaining entries wait for later calls,
	// and a call made while a worker runs returns at once.
	if (bAMPurchasesProcessing) {
		return;
	}
	bAMPurchasesProcessing = true;
	(new Thread(new Runnable() {
		public void run() {
			try {
				PokupMarket amp;
				synchronized (AM_PURCHASES) {
					if (AM_PURCHASES.size()<=0) {
						return;
					}
					amp = (PokupMarket) AM_PURCHASES.elementAt(0);
				}
				// The entry is removed and the shortened queue is persisted before the reward is
				// applied.
				synchronized (AM_PURCHASES) {
					AM_PURCHASES.removeElement(amp);
					saveAMPurchases();
				}
				if (amp != null) {
					int i = 0;
					String bUkrs =  "";
					String bZVUK =  "";
					boolean diz01 = false;
						
					// Gold is granted only for purchased entries with ids 0..2 or 6..10.
					if( amp.pokupId>=0 && amp.pur && (amp.pokupId<=2 || (amp.pokupId>=6 && amp.pokupId<=10)) ){
						// индекс в skokaGOLD
						int numF= amp.pokupId;
						// For example, id 7 gives i = 2, adding 5000 to pokupCntGold, and id 8
						// gives i = 3, adding 100. Ids 0..2 fall through to i = numF.
						i = 4;
						if( amp.pokupId==6 ) i = 1;
						else if( amp.pokupId==7 ) i = 2; 
						else if( amp.pokupId==10 ) i = 0; 
						else if( amp.pokupId==8 ) i = 3;
						else if( amp.pokupId==9 ) i = 4;
						else i = numF; 
						
						Game.pokupCntGold += Game.skokaGOLD[i];
						bZVUK = "";
						if( bZVUK.length() > 1 )
							bZVUK += ", ";
						bZVUK = StringManager.getProperty("T545");
						int k = bZVUK.indexOf("%nn%");
						if(k!=-1){
							bZVUK = bZVUK.substring(0,k)+Game.skokaGOLD[i]+bZVUK.substring(k+"%nn%".length());
							}
						diz01 = true;
					}else if( amp.pokupId==3 && !byeEndl ){
						byeEndl = true;
						if( bUkrs.length() > 1 )
							bUkrs += ", ";
						bUkrs += StringManager.getProperty("T1");
					}else if( amp.pokupId==4 && !byePuzz ){
						byePuzz = true;
						if( bUkrs.length() > 1 )
							bUkrs += ", ";
						bUkrs += StringManager.getProperty("T2");
					}else if( amp.pur && amp.pokupId==5 && Game.nadoReklamu!=0 ){
						diz01 = true;
						Town.gold += 300;
						if( bZVUK.length() > 1 )
							bZVUK += ", ";
						bZVUK = StringManager.getProperty("T545");
						i = bZVUK.indexOf("%nn%");
						if(i!=-1)
							bZVUK = bZVUK.substring(0,i)+300+bZVUK.substring(i+"%nn%".length());
					}
					// любая обработанная покупка отключает рекламу
					Game.otklReklamu();
					// The message lines are joined with '^' and shown for 120 steps. Both records
					// are saved and, when signed in, the save is synced through gpgs.
					if( diz01 || bUkrs.length() > 0){
						isAMmess = true;
						stepAMmess = 120;
						strAMmess = StringManager.getProperty("T532");
						if( diz01 ) strAMmess += "^" + bZVUK;
						if( bUkrs.length() > 0 ) strAMmess += "^" + bUkrs;
						save();
						saveProfile(playerNum);
						if( gpgs != null && gpgs.isSignedIn() )
							gpgs.processSave();
					}
				}
				// The flag stays set for 2 seconds after each entry is handled, so calls made in
				// that window return without starting a thread.
				try {
					Thread.sleep(2000L);
				} catch (Exception e) {
				}
			} finally {
				bAMPurchasesProcessing = false;
			}
		}
	})).start();
	Thread.yield();
}

/**
*	Сохранить очередь на покупку в RMS.
*/
private final static boolean saveAMPurchases() {
	// The format is an int count, then for each entry a boolean, a UTF SKU and an int id;
	// loadAMPurchases reads the same format. Returns true only after the record is written.
	synchronized (AM_PURCHASES) {
		byte[] dat;
		RecordStore rms = null;
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			int size = AM_PURCHASES.size();
			dos.writeInt(size);
			for (int i=0; i<size; i++) {
				PokupMarket amp = (PokupMarket) AM_PURCHASES.elementAt(i);
				dos.writeBoolean(amp.pur);
				dos.writeUTF(amp.sku);
				dos.writeInt(amp.pokupId);
			}
			dat = baos.toByteArray();
			try {
				dos.close();
			} catch (Exception e) {
			}
			try {
				// The store is deleted and recreated so the queue is always record 1, the record
				// loadAMPurchases reads.
				RecordStore.deleteRecordStore(AM_RS_NAME);
			} catch (Exception e) {
			}
			rms = RecordStore.openRecordStore(AM_RS_NAME, true);
			rms.addRecord(dat, 0, dat.length);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (rms != null ) {
				try {
					rms.closeRecordStore();
				} catch (Exception e) {
				}
			}
		}
		return false;
	}
}

/**
*	Загружаем очередь на покупку из RMS.
*/
private final static void loadAMPurchases() {
	// Appends saved entries to the current queue without clearing it first. A missing store
	// (opened without create) or bad data is ignored, leaving any entries already read.
	synchronized (AM_PURCHASES) {
		RecordStore rms = null;
		try {
			rms = RecordStore.openRecordStore(AM_RS_NAME, false);
			byte[] errData = rms.getRecord(1);
			DataInputStream dis = new DataInputStream(new ByteArrayInputStream(errData));
			int size = dis.readInt();
			for (int i=0; i<size; i++) {
				PokupMarket amp = new PokupMarket(dis.readBoolean(), dis.readUTF(), dis.readInt());
				AM_PURCHASES.addElement(amp);
			}
			try {
				dis.close();
			} catch (Exception e) {
			}
		} catch (Exception e) {
		} finally {
			if (rms != null ) {
				try {
					rms.closeRecordStore();
				} catch (Exception e) {
				}
			}
		}
	}
}

public static yooProc yoo = null;
/**
 * Holds -1, or the SKU index waiting on an email prompt opened by androidMarketShop.
 */
public static int pokupDialEma = -1;
public static long timeLogin = -1;

//Android market
private final static void initAndroidMarket() {
	// Restores the saved purchase queue before the store connection is set up.
	loadAMPurchases();
	try {
		// по SKU: 1 для пакетов монет, 0 для разблокировок и отключения рекламы
		if (AppCtrl._market3Enabled && Market.getInstance().init( PURCHASE_SKUs, new int[] {1, 1, 1, 0, 0, 0, 1, 1, 1, 1, 1} ) ) {
			// androidMarket is only a non-null marker that androidMarketShop_ checks before
			// starting a purchase.
			androidMarket = "*";
		}
	} catch (Exception ignore) {
	}
}
/**
 * Maps each SKU to its Tovar details, which getPrice and the yoo purchase path read.
 */
public static Map<String, Tovar> detailki = new HashMap<>();

/**
*	Вызывает покупку артефакта по id в списке SKU для AndroidMarket.
*/
public static boolean androidMarketShop (int id) {
	// An id outside the SKU table returns true without doing anything. With no network, an error
	// is shown and true is returned. Without a store connection it returns false.
	if (id >= 0 && id < PURCHASE_SKUs.length) {
		if( !AppCtrl.haveNetworkConnection() ) {
			Game.fyber.showErr(StringManager.getProperty("T606"));
            return true;
		}
		pokupDialEma = -1;
		// In yoo mode, if no email is stored, the id is remembered and the current screen's email
		// window is opened. On any other screen the email is set to "*" and the purchase goes
		// ahead. The Tovar passed on may be null when no details are loaded.
		if( yooProc.YOO_STATE == 2) {
			//Если нет email аккаунта 
			if(HCLib.getGlobalProperty("Yoo_Email", "").length()==0){
				//Сохранить покупаемый id
				pokupDialEma = id;
				if( GameView.isMainMenu() ) {
					menu.showWindow(27);
    		        return true;
				} else if( GameView.isTown() ) {
					town.showWindow(15);
    		        return true;
    		    } else if( GameView.getCurrent() instanceof Mapa ) {
					((Mapa)GameView.getCurrent()).showWindow(20);
					return true;
    		    }  else if( GameView.getCurrent() instanceof Match3 ) {
					((Match3)GameView.getCurrent()).showWindow(26);
					return true;
    		    }else{
					//Сохранить Email
					HCLib.setGlobalProperty("Yoo_Email", "*");
					HCLib.saveGlobalProperties();
				}
				
			}
			String bu = Game.PURCHASE_SKUs[id];
			Tovar tt = (Tovar)detailki.get(bu);
			if( bu != null ){
				yoo.yooKupit( bu, tt );
			}
			return true;
		}
		if( androidMarket != null) {
			if (id >= 0 && id < PURCHASE_SKUs.length) {
				return Game.androidMarketShop_( id );
			}
		}
		return false;
	}
	return true;
}

/**
 * Tracks the attempt and returns whatever Market.start returns for the SKU.
 */
protected final static boolean androidMarketShop_(int id) {
	if( androidMarket != null) {
		String pid = PURCHASE_SKUs [id];
		if( pid != null) {
			Utils.track("iap", "play,"+id);
			return Market.getInstance().start( pid );
		}
	}
	return false;
}

//трекер старта
public static void trackStartApp(){
	// The nefst preference marks whether a start has already been tracked. On the first run it
	// requests notification permission, tracks a first-start event and sets the flag; later runs
	// track a normal start.
	SharedPreferences mSP = AppCtrl.context.getSharedPreferences("apfnfst", Context.MODE_PRIVATE);
    boolean nefst = mSP.getBoolean("nefst", false);
    Utils.debug_print("!!! nefst = "+nefst, false);
	if( nefst ){
		Utils.track("app_start");
	}else{
		EnableNotifications33();

		Utils.track("AppFirstStart");
		SharedPreferences.Editor editor = mSP.edit();
		editor.putBoolean("nefst", true);
		editor.commit();
	}
}

/**
 * Runs on the UI thread. On API 33 and later it requests POST_NOTIFICATIONS with request code 1
 * when the permission is not already granted.
 */
public static void EnableNotifications33() {
	AppCtrl.context.runOnUiThread(new Runnable() {
		@Override
		public void run() {
			if (Build.VERSION.SDK_INT >= 33) { // Build.VERSION_CODES.TIRAMISU
				if (ActivityCompat.checkSelfPermission(AppCtrl.context,
						android.Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {

					AppCtrl.context.requestPermissions(new String[]{
							android.Manifest.permission.POST_NOTIFICATIONS}, 1);
				}
			}
		}
	});
}

public static void debugPrint(String msg) {
	if (DEBUGPR) {
		System.out.println(msg);
	}
}

	public static Image crest = null;

	public static Image redFignia = null;
	public static Image birka = null;
	public static Image redLine = null;
	public static Image stars = null;
	public static Image tolpa = null;

	public static boolean igrali = false;
	public static boolean smotreliRV = false;

	public static Image kameraImg = null;
	public static Image kameraImgOld = null;
	public static Image monetaImg = null;
	/**
	 * 1 shows ads. It is saved in the global record and cleared by otklReklamu or the BOFF
	 * property.
	 */
	public static byte nadoReklamu = 1; // при 1 идёт реклама
	
	/**
	 * Holds 40 puzzle-level purchase flags, stored in the global record.
	 */
	public static boolean[] pokupPuzzleLevels     = new boolean[40];
	public static boolean pokazPuzz = false;
	public static boolean townList = false;

	public static int prokrutStep = 1;
	
	public static boolean nadoSynProc = false;
	
	public static boolean isCacheImg;
	public static boolean isBFT = false;
	public static boolean isAMmess = false;
	public static int stepAMmess = 0;
	public static String strAMmess = null;
	
	/**
	 * Maps 14 to 1 and returns every other value unchanged.
	 */
	public static int proEr14(int rr){ return rr==14 ? 1 : rr;}
}
