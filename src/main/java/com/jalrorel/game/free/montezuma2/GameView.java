/*
 * Runs the game's main canvas: a background thread loops every INTERVAL milliseconds, calling
 * process() to advance state and then repaint(), which draws through paintHD. All state is static,
 * so other classes can call the static helpers. The canvas holds one current GameScreen, and a
 * screen change requested through setCurrent only happens at the end of a tick. At most two
 * windows are tracked, the open one and the one it covered. Key and pointer events go first to
 * HCLib, then to the open window if there is one, otherwise to the current screen when it reports
 * itself valid.
 */
package com.jalrorel.game.free.montezuma2;


/**
 * Canvas events and the worker thread both read and write the same static fields, such as current,
 * window and fade.
 */
public final class GameView extends Canvas implements Runnable, CommandListener {

	/**
	 * Used only by paint_: copyOffscreen asks for one render of the current screen into Game's
	 * offscreen buffer, after which showOffscreen makes paint_ draw that buffer instead of
	 * repainting the screen.
	 */
	private static boolean showOffscreen;
	private static boolean copyOffscreen;

	/**
	 * Logical key codes returned by convertKey; -1 there means the raw key matched none of them.
	 */
	public static final byte KEY_RIGHT = 0;
	
	public static final byte KEY_LEFT = 1;

	public static final byte KEY_UP = 2;

	public static final byte KEY_DOWN = 3;

	public static final byte KEY_SELECT = 4;

	public static final byte KEY_CHANGE = 5;

	public static final byte KEY_BACK = 6;
        
        public static final byte KEY_CHEAT = 7;
        
        public static final byte KEY_SOFTLEFT = 8;
        
        public static final byte KEY_MIX = 9;
        
        public static final byte KEY_HINT = 10;
        
        public static final byte KEY_CHEAT_TIME = 11;
        
        public static final byte KEY_CHEAT_AWARD = 12;

	/**
	 * Raw device codes for the soft keys; convertKey maps either left code to KEY_SOFTLEFT and
	 * either right code to KEY_BACK, and commandAction feeds them to keyPressed.
	 */
	public static int KEY_LEFTSOFT;
	public static int KEY_RIGHTSOFT;
	public static int KEY_LEFTSOFT2;
	public static int KEY_RIGHTSOFT2;

	/**
	 * androidProcessKey compares incoming key codes against these two values, and ANDROID_KEY_BACK
	 * is also passed to windows as a modal result.
	 */
	private static final int ANDROID_KEY_BACK =	0x000FFFF0;
	private static final int ANDROID_KEY_MENU =	0x000FFFF1;

	public static final int TIME_FOR_MESS = 120;

	/**
	 * Per-frame change of fade in paint_, which works on a 0..255 scale; paintHD steps by 1 on a
	 * 0..15 scale instead.
	 */
	public static int fadeStep;

	/**
	 * The run loop continues only while this field still holds the thread executing it, so
	 * assigning another value ends the loop after its current tick.
	 */
	private volatile Thread thread = null;

	/**
	 * Target tick length in milliseconds; run sleeps for whatever part of it process and repaint
	 * did not use.
	 */
	public static final long INTERVAL = 50;

	/**
	 * In WM_MODAL the screen under a window is not processed; in WM_STAY_ON_TOP it keeps running
	 * with _process(true).
	 */
	public static final int WM_MODAL = 0;

	public static final int WM_STAY_ON_TOP = 1;

	private static GameScreen current;

	/**
	 * Pending screen set by setCurrent; process swaps it in after the tick's own processing, so a
	 * screen never changes in the middle of a tick.
	 */
	private static GameScreen nextScreen;
        
        /**
         * Each row is a {width, height} pair; row 0 is zero-sized.
         */
        public static int[][] STAGE_SIZE;
        
        static{
            
            int[][] stage_size = new int[12][];
            
            stage_size[0] = new int[]{0,0};
            stage_size[1] = new int[]{128,128};
            stage_size[2] = new int[]{128,160};
            stage_size[3] = new int[]{176,220};
            stage_size[4] = new int[]{208,208};
            stage_size[5] = new int[]{240,320};
            stage_size[6] = new int[]{400,240};
            stage_size[7] = new int[]{352,416};
            stage_size[8] = new int[]{220,220};
            stage_size[9] = new int[]{640,360};
            stage_size[10] = new int[]{480,320};
            stage_size[11] = new int[]{854,480};
            
            STAGE_SIZE = stage_size;
        }
        
        /**
         * The constructor overwrites Width and Height with the canvas size; they centre the wait
         * logo and the message boxes.
         */
        public static int Width = 480;
        public static int Height = 320;
        public static int realWidth = 480;
        public static int realHeight = 320;
        public static int stageWidth = 480;
        public static int stageHeight = 320;

	/**
	 * Mode of the window shown last, read by process to decide whether the current screen keeps
	 * running.
	 */
	private static int windowMode;

	private static int modalResult;

	private static Window window;

	private Graphics gr;

	/**
	 * Only one level is kept: showing a third window replaces this with the second, so the first
	 * cannot be restored by closeModal.
	 */
	private static Window previousWindow = null;

	public static boolean isActive;

	/**
	 * isFirst makes the first showNotify set isStart, and run does nothing until isStart is true.
	 */
	private static boolean isFirst = true;

	public static boolean isInited = false;

	public static boolean isStart =false;

	private int screenX;

	private int screenY;

	/**
	 * paintHD moves fade one step per frame toward fadeTo on a 0..15 scale; show and closeModal
	 * set both to start a dimming or an undimming.
	 */
	public static int fade = 0xFF;

	public static int fadeTo = 0xff;
        
        /**
         * Set once so that HCLib.downloadActionsParams runs only on the first tick where the
         * market and details are ready.
         */
        public static boolean isActPramInited;

	/**
	 * Start of the current tick; run writes it and paintHD copies it into lastTime after computing
	 * Game.deltaT.
	 */
	long startTime;

	private long lastTime;

	public static GameScreen getCurrent() {
		return (current);
	}
        
        public static boolean notWnd(){
            return (window == null);
        }

	/**
	 * Only records the request; process performs the swap. Passing the screen that is already
	 * current does nothing.
	 */
	public static void setCurrent(GameScreen screen) {
		if (screen == current) {
			return;
		}
		nextScreen = screen;
	}

	public static void showModal(Window window) {
		show(window, WM_MODAL);
	}

	/**
	 * Opens a window over the current screen, stores the window it replaces in previousWindow,
	 * starts the dimming fade and, when no window was open before, updates the banner.
	 */
	public static void show(Window window, int windowMode) {
		if (window == null) {
			return;
		}
		// Either of these guards returns without opening anything and without touching
		// previousWindow or the fade.
		if (Game.konec&&Game.nepause)return;
		
		// While paused a hint window is not opened; the current screen's otmenaHint is called
		// instead.
		if(Game.paused && (window instanceof HintWnd)){
		    current.otmenaHint();
		    return;
		}
		if(Game.paused && (window instanceof DependenceWnd)){
		    return;
		}

		// Records whether this is the first window over the screen; the banner is only changed in
		// that case.
		boolean prevNull;

		if (GameView.window != null) {
			previousWindow = GameView.window;
			prevNull = false;
		} else {
			previousWindow = null;
			prevNull = true;
		}
		GameView.windowMode = windowMode;
		// Starts fade at 15 and targets 3; with isFade on, paintHD then darkens by one step per 50
		// ms frame, reaching its final level after 12 frames.
		GameView.fadeTo = 3;
		GameView.fade = 15;
		GameView.window = window;
                // The else below belongs to the inner if: with no prior window and nadoReklamu
                // equal to 1, a hint window or a Heroes screen hides the banner and anything else
                // shows it with mode 1. Otherwise the banner is left as it is.
                if (prevNull && Game.nadoReklamu == 1)
                if (!(window instanceof HintWnd) && !(current instanceof Heroes)){
                    if ((current instanceof Town) || (current instanceof Mapa) || (current instanceof Match3)){
                        Game.fyber.hideMaxBan();
                        // On these three screens the banner is hidden, then shown again after a 50
                        // ms pause on the calling thread.
                        try{Thread.sleep(50);}catch(InterruptedException e){}
                        Game.fyber.showMaxBan(1);
                    }else{
                        Game.fyber.showMaxBan(1);
                    }
                }else{
                    Game.fyber.hideMaxBan();
                }
            
	}

	/**
	 * Passes the result to the window's owner, which decides what to do; nothing happens when no
	 * window is open.
	 */
	public static void modalResult(int result) {
		if (window == null) {
			return;
		}
		window.getOwner().modalResult(window, result);
	}

	/**
	 * Closes one level: if a covered window exists it becomes the open window again, without any
	 * fade or banner change.
	 */
	public static void closeModal() {
		if (previousWindow != null) {
			window = previousWindow;
			previousWindow = null;
		} else {
			// The reverse of show's fade: fade runs from 3 up to 15, where paintHD stops drawing
			// the overlay.
			fadeTo = 15;
			fade = 3;
			window = null;
                        // With no window left, the banner mode depends on the screen: 0 for Town
                        // or Mapa, 2 for Match3, hidden for any other screen.
                        if(Game.nadoReklamu == 1)
                            if ((current instanceof Town) || (current instanceof Mapa)){
                                Game.fyber.hideMaxBan();
                                try{Thread.sleep(50);}catch(InterruptedException e){}
                                Game.fyber.showMaxBan(0);
                            }else if (current instanceof Match3){
                                Game.fyber.hideMaxBan();
                                try{Thread.sleep(50);}catch(InterruptedException e){}
                                Game.fyber.showMaxBan(2);
                            }else{
                                Game.fyber.hideMaxBan();
                            }
		}
    }
        /**
         * Checks both the open window and the covered one, so it is true while a window with this
         * ID sits under another.
         */
        public static boolean netWND(int id){
            if (window!=null && window.ID==id)return true;
            if (previousWindow!=null && previousWindow.ID==id)return true;
            return false;
        }
        /**
         * Maps a raw key to a KEY_ constant, checking soft keys first, then digit codes, then the
         * platform game action; 0 and unmatched keys give -1.
         */
        public int convertKey(int key) {
		int k = -1;
		if(key==KEY_LEFTSOFT||key==KEY_LEFTSOFT2)k = KEY_SOFTLEFT;
		else
		if(key==KEY_RIGHTSOFT||key==KEY_RIGHTSOFT2)k = KEY_BACK;
		if (k == -1 && key != 0) {
			int gu=0;
			// If getGameAction throws, gu stays 0 and only the digit codes can still match.
			try {
				gu=getGameAction(key);
			} catch (Exception e) {
			}
			// 48 to 57 are the character codes of the digits 0 to 9, the values of Canvas.KEY_NUM0
			// to KEY_NUM9. Digits are tested before game actions, so 52 gives KEY_LEFT even when
			// it has another game action. With cheats off, 48, 49 and 51 fall through to the
			// game-action tests.
			if (Game.isCheat&&key==48)k=KEY_CHEAT;else
                        if (Game.isCheat&&key==49)k=KEY_CHEAT_TIME;else
                        if (Game.isCheat&&key==51)k=KEY_CHEAT_AWARD;else
                        if(key==52)k=KEY_LEFT;else
			if(key==54)k=KEY_RIGHT;else
			if(key==50)k=KEY_UP;else
			if(key==56)k=KEY_DOWN;else
			if(key==53)k=KEY_SELECT;else
                        if (key==55)k=KEY_MIX;else 
                        if (key==57)k=KEY_HINT;else
			if(gu==Canvas.LEFT)k=KEY_LEFT;else
			if(gu==Canvas.FIRE)k=KEY_SELECT;else
			if(gu==Canvas.RIGHT)k=KEY_RIGHT;else 
			if(gu==Canvas.DOWN)k=KEY_DOWN;else
			if(gu==Canvas.UP)k=KEY_UP;
		}
		return k;
	}
        
	/**
	 * Worker loop: it clears the cached wait logo, calls Gamelet.EventsOnResume once, then runs
	 * one tick per pass. Any exception ends the loop after its stack trace is printed.
	 */
	public void run() {
            try {
                this.waitLogoImg = null;
                Gamelet.EventsOnResume();
                while(Thread.currentThread() == thread)
                {
                        // Game.currentTimeMillis and startTime share the tick's start, so every
                        // part of the game reads the same time during a tick.
                        Game.currentTimeMillis = startTime = System.currentTimeMillis();

                    if(isStart){
                        // Game.init runs once, on the first tick after showNotify has set isStart.
                        if (!isInited){                          
                            Game.init();
                            isInited = true;
                            isActive = true;
                        }
                        
                        // Ends the thread right after requesting exit, so no further tick runs.
                        if(Gamelet.nadoExit){
                            Gamelet.instance.exit();
                            return;
                        }
                        
                        if (!isActPramInited && Game.androidMarket != null && !Game.detailki.isEmpty()){
                            isActPramInited = true;
                            HCLib.downloadActionsParams();
                        }

                        // Pending purchases are processed only once the main menu is initialised
                        // and painting and no market message is on screen. With none pending, a
                        // flag from the Market sets the rate-us state for the session.
                        if (Game.androidMarket != null && Game.AM_PURCHASES!=null && MainMenu.vseInited && !Game.isAMmess && MainMenu.paintMainMenu){
                            if (Game.AM_PURCHASES.size()>0) Game.processAMPurchases();
                            else if (Market.kupiliForRM){
                                 Market.kupiliForRM = false;
                                 RateUsWnd.flagRateInSess = 2;
                            }
                        }
                            
                        // The yooProc helper is created lazily on the first tick that has the main
                        // menu ready, then driven every tick.
                        if (MainMenu.vseInited && MainMenu.paintMainMenu){
                            if (Game.yoo == null) Game.yoo = new yooProc(AppCtrl.context);
                            Game.yoo.yooProcess();
                        }
                        
                        process();

                        repaint();
                        // The sleep covers the rest of the 50 ms interval: a tick that took 20 ms
                        // sleeps 30, and a tick that took 50 ms or more does not sleep.
                        long delta = System.currentTimeMillis() - startTime;
                        if (delta < INTERVAL) {
                            synchronized(this) {
                                Thread.sleep(INTERVAL - delta);
                            }
                        }
                    }
                  }
                  }catch (Exception e){
                   e.printStackTrace();
                  }
	}

	/**
	 * Turns the two soft commands into soft-key presses, swapping left and right when
	 * bInvertCommands is set.
	 */
	public void commandAction(Command c, Displayable d) {
		if (c == Soft1Command) 
			if(bInvertCommands) keyPressed(KEY_RIGHTSOFT);
			else                keyPressed(KEY_LEFTSOFT);
		else 
		if (c == Soft2Command) 
			if(bInvertCommands) keyPressed(KEY_LEFTSOFT);
			else                keyPressed(KEY_RIGHTSOFT);

	}
	
	boolean bInvertCommands = false;
	Command Soft1Command = new Command("",Command.OK, 1);
	Command Soft2Command = new Command("",Command.SCREEN, 2);
        
	/**
	 * Switches to full screen, clears both screen references, reads the canvas size into Width and
	 * Height and starts the worker thread right away.
	 */
	public GameView() {
            
            setFullScreenMode(true);

		current = null;
		nextScreen = null;

		Width = getWidth();
		Height = getHeight();

		// gr has not been assigned yet at this point; paintHD stores the real Graphics in Game
		// when Game still has none.
		Game.setGraphics(gr);

		thread = new Thread(this);
                thread.start();
	}


	/**
	 * HCLib, then SocialNetworks, may consume the press. Otherwise androidProcessKey runs, and the
	 * key is still forwarded to the window or the screen afterwards.
	 */
	protected void keyPressed(int key) {
            
            if(HCLib.keyEvent(0, key)) return;
            if(SocialNetworks.setKey(key, true, this)) return;

            androidProcessKey(key, true);

            if (window != null) window._keyPressed(key);
            else if (current != null && current._isValid()) current._keyPressed(key);
	}

	/**
	 * Follows the same order as keyPressed, except that SocialNetworks is not consulted.
	 */
	protected void keyReleased(int key) {
            if(HCLib.keyEvent(1, key)) return;

            androidProcessKey(key, false);

            if (window != null) window._keyReleased(key);
            else if (current != null && current._isValid()) current._keyReleased(key);
	}

	/**
	 * Repeats skip androidProcessKey, so back and menu actions happen only on press and release.
	 */
	protected void keyRepeated(int key) {
            if(HCLib.keyEvent(2, key)) return;

            if (window != null) window._keyRepeated(key);
            else if (current != null && current._isValid()) current._keyRepeated(key);
	}

	/**
	 * Converts device pixels to logical coordinates: with scaleX 2.0, a touch at x 300 becomes
	 * 150. Presses are dropped while a market or game message is shown.
	 */
	protected void pointerPressed(int x, int y) {
            x = (int)(x/AppCtrl.scaleX);
            y = (int)(y/AppCtrl.scaleY);
            
            if(HCLib.pointerEvent(0, x, y)) return;
            if(Game.isAMmess) return;
            if(Platform.isGameMess) return;
            
            if (window != null) window._pointerPressed(x, y);
            else if (current != null && current._isValid()) current._pointerPressed(x, y);
	}

	protected void pointerDragged(int x, int y) {
            x = (int)(x/AppCtrl.scaleX);
            y = (int)(y/AppCtrl.scaleY);

            if(HCLib.pointerEvent(2, x, y)) return;
            if (window != null) window._pointerDragged(x, y);
            else if (current != null && current._isValid()) current._pointerDragged(x, y);
	}

	protected void pointerReleased(int x, int y) {
            x = (int)(x/AppCtrl.scaleX);
            y = (int)(y/AppCtrl.scaleY);
            
            // A release while a market message is shown only dismisses it.
            if(HCLib.pointerEvent(1, x, y)) return;
            if(Game.isAMmess) { Game.isAMmess = false; Game.strAMmess = null; return; }
            if(Platform.isGameMess){
                // isGameMessTap2 absorbs one release; after that, each release moves to the next
                // game message.
                if (Platform.isGameMessTap2){
                   Platform.isGameMessTap2= false;
                   return;
                }
                Platform.GameNextMess();
                return;
            }
            
            if (window != null) window._pointerReleased(x, y);
            else if (current != null && current._isValid()) current._pointerReleased(x, y);
	}

	public static boolean platformRequest(String s) {
		try {
			return Gamelet.instance.platformRequest(s);
		} catch (Exception c) {
			return false;
		}
	}

	/**
	 * Losing visibility pauses the game; showNotify resumes it through Game.start.
	 */
	protected void hideNotify() {
		Game.setPause();
	}

	public void showNotify() {
            if(isFirst)
            {
                isStart = true;
                isFirst = false;    
            }

            Game.start();
	}

	/**
	 * One logic step: it counts down the overlay messages, updates the T700 timer text, starts the
	 * music after its delay, runs the window and screen, then performs any pending screen swap.
	 */
	private void process() {
            // While HCLib reports it is busy, the whole step is skipped after a 5 ms sleep.
            if(HCLib.update()) {
                Utils.sleep(5);
                return;
            }
            // Each message stays up for a number of ticks: stepAMmess is decreased once per tick
            // and the message is dropped when it goes below zero.
            if (Game.isAMmess){
                Game.stepAMmess--;
                if (Game.stepAMmess<0){
                    Game.isAMmess=false;
                    Game.strAMmess = null;
                }
            }
            // Game messages only count down while no market message is shown; at zero, the next
            // queued one is shown.
            if (!Game.isAMmess && Platform.isGameMess){
                Platform.stepGameMess--;
                if (Platform.stepGameMess<0) Platform.GameNextMess();
            }
            // While the window with ID 16 is open over Match3 or BonusLevel, removeADtime is
            // reduced by the milliseconds since lastTime and shown in T700. Once it is negative,
            // T700 takes the text of T116.
            if ((current instanceof Match3 || current instanceof BonusLevel) && (window != null && window.ID == 16)){
                if (Match3.removeADtime>=0){
                    int time = (int)(System.currentTimeMillis()-lastTime);
                    Match3.removeADtime-=time;
                    StringManager.setProperty("T700", getTime(Match3.removeADtime));
                }else StringManager.setProperty("T700", StringManager.getProperty("T116"));
            }
            // Music starts after TickBeforeSound unpaused ticks; a negative value keeps it from
            // ever starting.
            if (Game.startMusic){
                if (!Game.paused){
                    if (Game.TickBeforeSound == 0){
                        if (Game.musicManager!=null){
                            SoundManager.SoundIsOn = true;
                            Game.isOption[0] = 0;
                            Game.setSoundOptions(Game.nadoMusic, Game.isOption[1]==1?true:false,Game.isOption[4],Game.isOption[5]);
                        }
                        Game.startMusic = false;
                    }
                    else if (Game.TickBeforeSound>0) Game.TickBeforeSound--;
                }    
            }
            
            if (window != null) window._process();

            // With no window the screen runs normally; under a WM_STAY_ON_TOP window it runs with
            // true; under a modal window it does not run.
            if (current != null) {
                    if (window == null) {
				current._process(false);
			} else if (windowMode == WM_STAY_ON_TOP) {
				current._process(true);
			}
		}
		// Swap order: invalidate the old screen, close one window level, then validate the new
		// screen and reset the clocks so the next deltaT does not include the time spent
		// switching.
		if (current != nextScreen) {
			if (current != null) current._invalidate();
			if (window != null) closeModal();
			current = nextScreen;
			if (current != null) current._validate();
                                Game.currentTimeMillis = startTime = System.currentTimeMillis();
                                lastTime = startTime;
		}
                
                // Pending action parameters are re-read only on the main menu or on a Town screen
                // with no window open.
                if((current instanceof MainMenu || (current instanceof Town && window == null))&& HCLib.actInited && HCLib.needToReInitAct){
                    HCLib.needToReInitAct = false;
                    HCLib.reInitActionsParams();
                    HCLib.readServerParams();
                }
	}

	/**
	 * HCLib can block the game picture, but its own overlay is drawn every frame.
	 */
	public void paint(Graphics gr) {
            if(!HCLib.isScreenBlocked()) {
                 paintHD(gr);
            } 
            
            HCLib.draw(gr);
	}


	/**
	 * Alternative paint path with 0..255 fading and an optional offscreen snapshot; paint itself
	 * calls paintHD.
	 */
	public void paint_(Graphics gr) {
            
            this.gr = gr;

            if (Game.getGraphics() == null) {
		Game.setGraphics(this.gr);
            }

            Game.deltaT = this.startTime-this.lastTime;
            this.lastTime = this.startTime;
            
            if (current != null && !showOffscreen) {
                    // Renders the screen once into the offscreen buffer, then keeps showing that
                    // buffer while showOffscreen stays true.
                    if (copyOffscreen) {
                            // update the offscreen buffer
                            copyOffscreen = false;
                            showOffscreen = true;
                            Graphics m_saveG = Game.getGraphics();
                            Game.setOffscreen();
                            current.paint();
                            if (Game.isFade) {
                                gr.drawARGB(0x80, 0, 0, 0);
                            }
                            Game.setGraphics(m_saveG);
                    } else {
                            current.paint();
                    }
	    }

            if (showOffscreen) {
                    // draw the offscreen buffer
                    Game.drawOffscreen();
            }
            
        // Moves fade toward fadeTo by fadeStep, clamped to 0..255, and darkens the frame with
        // alpha 255 - fade.
        if (Game.isFade){
            if (fade != fadeTo) {
                if (fade > fadeTo) {
                    fade -= fadeStep;
                    if (fade <= fadeTo) fade = fadeTo;
                    if (fade < 0) fade = 0;
                } else {
                    fade += fadeStep;
                    if (fade >= fadeTo) fade = fadeTo;
                    if (fade > 255) fade = 255;
                }
            }
            if (fade != 255) gr.drawARGB(255 - fade, 0, 0, 0);
        }
		if (window != null) window.paint();
                        
            if (Game.isAMmess) drawAMmess(this.gr);
            if (!Game.isAMmess && Platform.isGameMess) drawGameMess(this.gr);
	}
        
	/**
	 * Draws one frame: the screen, the fade overlay, then the window, then any market or game
	 * message on top.
	 */
	public void paintHD(Graphics gr) {
            this.gr = gr;
            if (Game.getGraphics() == null) {
		Game.setGraphics(this.gr);
            }
            
            Game.deltaT = this.startTime-this.lastTime;
            this.lastTime = this.startTime;

            // Restores Game's graphics after the screen paints, in case the screen switched Game
            // to another target.
            if (current != null){
                
                Graphics m_saveG = Game.getGraphics();
                current.paint();
                Game.setGraphics(m_saveG);
            }
	    
        // Fade steps by 1 within 0..15, and the overlay is drawn only for 1 to 14. After show, for
        // example, fade goes 15, 14 and so on down to 3, drawing drawImageFade(1) through
        // drawImageFade(12).
        if (Game.isFade){
            if (fade != fadeTo) {
                if (fade > fadeTo) {
                    fade -= 1;
                    if (fade <= fadeTo) fade = fadeTo;
                    if (fade < 0) fade = 0;
                } else {
                    fade += 1;
                    if (fade >= fadeTo) fade = fadeTo;
                    if (fade > 15) fade = 15;
                }
            }
            if (fade != 0 && fade >= 1 && fade < 15) gr.drawImageFade(15-fade);
        }
		if (window != null) window.paint();
            
            if (Game.isAMmess) drawAMmess(this.gr);
            if (!Game.isAMmess && Platform.isGameMess) drawGameMess(this.gr);
	}
        
        /**
         * Returns 1 for Match3 and 2 for BonusLevel, only when no window is open; any other case
         * gives 0.
         */
        public static int isGame(){
            if (current instanceof Match3 && window == null) return 1;
            if ((current instanceof BonusLevel) && window == null) return 2;
            return 0;
        }
        /**
         * Stays true during a pending switch to another Match3 instance, and becomes false once a
         * switch to any other screen is pending.
         */
        public static boolean inGame(){
            if (current instanceof Match3 && (nextScreen == null || nextScreen instanceof Match3)) return true;
            return false;
        }
        public static boolean isMainMenu(){
            if (current instanceof MainMenu) return true;
            return false;
        }
         public static boolean isTown(){
            if ((current instanceof Town)) return true;
            return false;
        }
        /**
         * Only a ResultWnd open over Match3 can take the coins; false otherwise.
         */
        public static boolean addToResultWnd(int coins){
            if (current instanceof Match3){
                if (window!=null){
                    if (window instanceof ResultWnd)
                        return ((ResultWnd)(window)).addCoint(coins);
                }
            }
            return false;
        }
        /**
         * Over Match3, an open window other than ID 13 refuses the mix. Window 13 gets addMix(mix,
         * true), and no window gets addMix(mix, false).
         */
        public static boolean addToMixWnd(int mix){
            if (current instanceof Match3){
                if (window != null && window.ID != 13) return false;
                if ((current instanceof Match3) && window != null && window.ID == 13) return ((Match3)current).addMix(mix,true);
                return ((Match3)current).addMix(mix,false);
            }
            return false;
        }
        /**
         * Same rule as addToMixWnd, using window ID 14 and addHint.
         */
        public static boolean addToHintWnd(int hint){
            if (current instanceof Match3){
                if (window != null && window.ID != 14) return false;
                if ((current instanceof Match3) && window != null && window.ID == 14) return ((Match3)current).addHint(hint,true);    
                return ((Match3)current).addHint(hint,false);
            }
            return false;
        }
        /**
         * No window blocks this one: window ID 19 or 20 gets addTime(time, true), and anything
         * else gets false as the flag.
         */
        public static boolean addToVVWnd(int time){
            if (current instanceof Match3){
                if ((current instanceof Match3) && window != null && (window.ID == 19 || window.ID == 20)) return ((Match3)current).addTime(time,true);
                return ((Match3)current).addTime(time,false);
            }
            return false;
        }
        
	/**
	 * Handles the platform back and menu codes per screen, doing nothing while the game is ending,
	 * not yet initialised or told to stay out of the menu. Where a screen has no window open, back
	 * is turned into a tap near the bottom-right corner; where a window is open, the release sends
	 * ANDROID_KEY_BACK to its owner as a modal result.
	 */
	public static void androidProcessKey(int key, boolean press) {
            if (Game.konec || Game.nepause || !isInited || Game.neNadoVMenu) return;
            
            int game = isGame();
            // During play the press is swallowed and the release leaves the level. BonusLevel
            // saves and opens the menu at entry 2. Match3 saves unless pokazPuzz is set, then
            // calls toMenu on the match3 of the active game mode.
            if (game >0 && (key==ANDROID_KEY_MENU || key==ANDROID_KEY_BACK)){
                if (!press){
                    if (game == 2){
                         Game.saveGame();
                         Game.menu.numMenu = 2;
                         setCurrent(Game.menu);
                    } else {
                        if (!Game.pokazPuzz) Game.saveGame();
                        if ((Game.gameMode == 0)) Game.quest.match3.toMenu();
                        else if (Game.gameMode == 2) Game.puzzle.match3.toMenu();
                        else Game.match3.toMenu();
                    }
                }
                return;
            }
            
            // without an open window, a tap near the bottom-right corner is simulated
            if (key==ANDROID_KEY_BACK && (current instanceof Awards)){
                if (window == null){
                    if (press){
                        // The tap uses device pixel sizes, which pointerPressed then divides by
                        // the scale, so it lands 2 device pixels inside the corner.
                        Gamelet.gameView.pointerPressed(AppCtrl.WIDTHPIXELS-2, AppCtrl.HEIGHTPIXELS-2);
                    }else {
                        Gamelet.gameView.pointerReleased(AppCtrl.WIDTHPIXELS-2, AppCtrl.HEIGHTPIXELS-2);
                    }
                }else if (window!=null){
                    if (!press) window.getOwner().modalResult(window, ANDROID_KEY_BACK);
                }
                return;
            }
            
            // On BonusLevel with a window open, back only closes that window's flow; with no
            // window open the back key does nothing here.
            if (key==ANDROID_KEY_BACK && (current instanceof BonusLevel)){
                if (window!=null && !press) window.getOwner().modalResult(window, ANDROID_KEY_BACK);
                return;
            }
            
            if (key==ANDROID_KEY_BACK && (current instanceof Heroes)){
                if (window == null){
                    if (press){
                        Gamelet.gameView.pointerPressed(AppCtrl.WIDTHPIXELS-2, AppCtrl.HEIGHTPIXELS-2);
                    }else {
                        Gamelet.gameView.pointerReleased(AppCtrl.WIDTHPIXELS-2, AppCtrl.HEIGHTPIXELS-2);
                    }
                }else if (window!=null){
                    if (!press) window.getOwner().modalResult(window, ANDROID_KEY_BACK);
                }
                return;
            }
            
            if (key==ANDROID_KEY_BACK && (current instanceof Mapa)){
                if (window == null){
                    if (press){
                        Gamelet.gameView.pointerPressed(AppCtrl.WIDTHPIXELS-2, AppCtrl.HEIGHTPIXELS-2);
                    }else {
                        Gamelet.gameView.pointerReleased(AppCtrl.WIDTHPIXELS-2, AppCtrl.HEIGHTPIXELS-2);
                    }
                }else if (window!=null){
                    if (!press) window.getOwner().modalResult(window, ANDROID_KEY_BACK);
                }
                return;
            }
            
            if (key==ANDROID_KEY_BACK && (current instanceof Match3)){
                if (window!=null && !press && !press) window.getOwner().modalResult(window, ANDROID_KEY_BACK);
                return;
            }
            
            // From here on the branches do not test the key, so any key reaching them on Records,
            // Town or Menu produces the simulated corner tap or the modal result.
            if (current instanceof Records){
                if (window == null){
                    if (press){
                        Gamelet.gameView.pointerPressed(AppCtrl.WIDTHPIXELS-2, AppCtrl.HEIGHTPIXELS-2);
                    }else {
                        Gamelet.gameView.pointerReleased(AppCtrl.WIDTHPIXELS-2, AppCtrl.HEIGHTPIXELS-2);
                    }
                }else if (window!=null){
                    if (!press) window.getOwner().modalResult(window, ANDROID_KEY_BACK);
                }
                return;
            }
            
            if (current instanceof Town){
                if (window == null){
                    if (press){
                        Gamelet.gameView.pointerPressed(AppCtrl.WIDTHPIXELS-2, AppCtrl.HEIGHTPIXELS-2);
                    }else {
                        Gamelet.gameView.pointerReleased(AppCtrl.WIDTHPIXELS-2, AppCtrl.HEIGHTPIXELS-2);
                    }
                }else if (window!=null){
                    if (!press) window.getOwner().modalResult(window, ANDROID_KEY_BACK);
                }
                return;
            }
            
            if (current instanceof Menu){
                if (window == null){
                    // While a game services sign-in is pending, back cancels the wait and resets
                    // timeLogin instead of tapping.
                    if ((Game.gpgs!=null && Game.gpgs.needWait()) && Game.timeLogin!=-1){
                        Game.gpgs.endWait(); 
                        Game.timeLogin = -1;
                        return;
                    }
                    if (press){
                        Gamelet.gameView.pointerPressed(AppCtrl.WIDTHPIXELS-2, AppCtrl.HEIGHTPIXELS-2);
                    }else {
                        Gamelet.gameView.pointerReleased(AppCtrl.WIDTHPIXELS-2, AppCtrl.HEIGHTPIXELS-2);
                    }
                }else if (window!=null && !press){
                    window.getOwner().modalResult(window, ANDROID_KEY_BACK);
                }
                return;
            }
	}
        
        /**
         * Takes milliseconds and formats them as mm:ss: 125000 becomes 125 seconds, so m=2 and
         * s=5, which gives "02:05". Minutes are not capped at 59.
         */
        public static String getTime(long timesec){	
        timesec = (timesec/1000);
        int m = (int)timesec/60;
        int s = (int)timesec - m*60;

        return addZero(m, 2)+":"+addZero(s, 2);
    }
    /**
     * Left-pads with zeros up to s digits; longer values are kept whole, so addZero(123, 2) gives
     * "123".
     */
    public static String addZero(long time, int s){
    String a = new Long(time).toString();
    String res = "";
    int count = s - a.length();
    if (a.length()<s){
            for (int j=0;j<count;j++) res+="0";
    }
    res+=a;
    return res;
    }
    private Image waitLogoImg = null;
    /**
     * Loads the logo lazily and caches it; run clears the cache when the thread starts.
     */
    public void drawWaitLogo() {
        if((this.waitLogoImg) == null) try{ this.waitLogoImg = Image.createImage("/img/l"+Integer.toString(0)+".png");}catch(Exception e){}
        Loader.drawImage(this.waitLogoImg, (Width-this.waitLogoImg.getWidth())>>1, (Height-this.waitLogoImg.getHeight())>>1, 0);
    }	
    public static void setScreen(Displayable d) {
		Display.getDisplay(Gamelet.instance).setCurrent(d);
    }
    public static boolean isAwardSN(){
        if ((current instanceof Awards) && window != null && window.ID == 4) return true;
        return false;
    }
    /**
     * Draws the market message as a rounded box three quarters of the screen wide, with text
     * narrowed by 10 pixels on each side; any exception skips the drawing for that frame.
     */
    public static void drawAMmess(Graphics gr){
        if (Game.strAMmess == null) return;
        try{
                 int nWidth = (Width>>2)*3;
                 int x = 10;
                 int border = 2; 
                 String sText = Game.strAMmess;
                 int nTextWidth =  nWidth - (x<<1);                                  
                 int textHeight = Loader.getBlockTextHeight(sText,  4, 0, 1000, 0x11, nTextWidth, 0);
                 int fontHeight = Game.imgFnt[4].getHeight() + Game.imgFnt[4].baseline;         
                                  
		 // textHeight is multiplied by fontHeight, which leaves one blank line above and below the
		 // text. With 3 lines and a font height of 20, the box is 100 high and the text starts 20
		 // below its top.
		 int height = (textHeight + 2)*fontHeight;
		 // The subtraction binds tighter than the shift, so this is (Width - nWidth) / 2: with
		 // Width 480, nWidth is 360 and X is 60.
		 int X = Width - nWidth >> 1;
		 int Y = Height - height >> 1;  
		 
		 gr.setColor(0x5B4307);
		 gr.fillRoundRect(X-border, Y-border
				                ,nWidth+(border<<1), height+(border<<1)
				                ,20, 20);
		 
		 gr.setColor(0xECB158);    		    
		 gr.fillRoundRect(X, Y, nWidth, height,
				          20, 20);
		 
		 Loader.drawBlockText(sText, 4, X + (nWidth>>1),
		 Y + (height - (textHeight * fontHeight) >>1), 0x11, nTextWidth,0);
        }catch(Exception e){}
    }
    /**
     * Same layout as drawAMmess, showing the slova text of the first queued Nagrada.
     */
    public static void drawGameMess(Graphics gr){
        if (Platform.vGameMess.size() == 0) return;
        try{
                 String sText = ((Nagrada)Platform.vGameMess.elementAt(0)).slova;
                 int nWidth =  (Width >> 2)*3;
                 int x = 10;
                 int border = 2; 
                 int nTextWidth =  nWidth - (x<<1);                                  
                 int textHeight = Loader.getBlockTextHeight(sText,  4, 0, 1000, 0x11, nTextWidth, 0);
                 int fontHeight =  Game.imgFnt[4].getHeight() + Game.imgFnt[4].baseline;         
                                  
		 int height = (textHeight + 2)*fontHeight;
		 int X = Width - nWidth >> 1;
		 int Y = Height - height >> 1;  
		 
		 gr.setColor(0x5B4307);
		 gr.fillRoundRect(X-border, Y-border
				                ,nWidth+(border<<1), height+(border<<1)
				                ,20, 20);
		 
		 gr.setColor(0xECB158);    		    
		 gr.fillRoundRect(X, Y, nWidth, height,
				          20, 20);
		 
		 Loader.drawBlockText(sText, 4, X + (nWidth>>1),
		 Y + (height - (textHeight * fontHeight) >>1), 0x11, nTextWidth,0);
        }catch(Exception e){}
    }
    /**
     * When the window with ID 2 is open over Match3, one level is closed and the screen's
     * showWindow(2) opens it again.
     */
    public static void isPuzzleMenu(){
        if ((current instanceof Match3) && window != null && window.ID == 2){
            closeModal();
            ((Match3)current).showWindow(2);
        }
    }
}
