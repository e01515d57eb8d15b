/*
 * A hidden-object bonus level: tapping an object on the background hides it and starts a fly
 * animation to its slot on the panel, and only when that animation ends is the object marked
 * shown. Objects are split into five groups per level by frameCount, and a group counts as
 * complete once all its objects are shown. When every object is shown, the level records score,
 * accuracy and time and opens the results window. init must run before process, because the task
 * arrays it creates are used by addTask and taskAction; validate must load touchObj before the
 * hide and show arrays are sized from it.
 */
package com.jalrorel.game.free.montezuma2;

public class BonusLevel extends GameScreen
{
	/**
	 * Tap rectangles of the level's objects, each as left, top, right, bottom; the index is the
	 * object id used by hide, show and the tasks.
	 */
	private int[][] touchObj;
	private int[][] posObj;
	/**
	 * Per-object offsets of each slot inside the panel, added to the panel origin touch[3] to get
	 * the fly target.
	 */
	private int[][] posObjPart;
	private boolean levelComplete;
	private int hint;
	private int hintTime;
	private final int hintTimeMax = 5000;
	private int frame;
	private int frameDiv = 1;
	/**
	 * Object count per group, one row per level; groups take consecutive object ids, so in level 1
	 * group 2 covers ids 10 to 14 (4+6 ids come before it).
	 */
	private int[][] frameCount = new int[][] {
			{5,4,4,4,4},
			{4,6,5,5,5},
			{4,4,4,4,4},
			{3,4,4,4,5},
			{4,4,5,5,4}
	};
	private int[] arrowSize;
	/**
	 * hide is set on the tap; show is set only when that object's fly animation ends.
	 */
	private boolean[] hide;
	private boolean[] show;
	private boolean[] complete = new boolean[5];
	private boolean pressed;
	
	private final int
	ANIM_BUTTON_PAUSE = 1,
	ANIM_BUTTON = 2,
	ANIM_HIDEN_POS = 3,
	ANIM_OBJECTS = 8,
	ANIM_PANEL = 13,
	ANIM_ARROW = 14,
	ANIM_FRAME = 16,
	ANIM_PARTICLES = 17;
	
	public static final int 
	TASK_NONE 		=	-1,
	TASK_OPEN_OBJECT	=	0;
	
	public int level;
	
	private long millis;
 
	private int[][] task;
	private int[][] taskTmp;
	private int taskN;
	private static final int TASK_SIZE = 16;
	private static final int MAX_TASK = 20;
	private int[] currentTask;
	
	private int[] scores = new int[] {1000, 1000, 1000, 1000, 1000};
	private long deltaT;
	public int score;
	public int gameTime;
	public int accuracy;
	public String timeString;
	public int endGame;
	
	private int click;
	public Image backImg;
	
	private boolean showInfo;
	
	private static final int WND_RESULTS 	= 0;
	private static final int WND_INFO 		= 1;
	private static final int WND_REPLAY 		= 2;
	private static final int WND_LOCK		 = 16;
	private static final int WND_LOCK_HD 	= 17;	 
	
	/**
	 * showInfo makes validate open the info window once, and it does so only for level 4.
	 */
	public BonusLevel(int level)
	{
		egoKod = "BonusLevel";
		this.level = level;
		showInfo = true;
	}
	
	/**
	 * Restores the state written by getData in the same order; touchObj is loaded later in
	 * validate.
	 */
	public BonusLevel(byte[] data) 
	{
		egoKod = "BonusLevel";
		DataBuffer db = new DataBuffer(data);
		level = db.readInt();
		gameTime = db.readInt();
		click = db.readInt();
		
		int size = db.read();
		hide = new boolean[size];
		show = new boolean[size];
		
		// bit 0: hidden, bit 1: shown
		for (int i=0; i<size; i++)
		{
			int v = db.read();
			
			hide[i] = (v & 1) == 1;
			// The task list is not saved, so an object hidden while its animation was still
			// running is restored as shown.
			show[i] = (v & 2) == 2 || hide[i];
		}			
	}
	
	/**
	 * Writes level, time, click count, then one flag byte per object (bit 0 hidden, bit 1 shown);
	 * the count is cast to a byte, so it must stay below 256 to read back.
	 */
	public byte[] getData()
	{
		DataBuffer db = new DataBuffer(512);
		
		db.write(level);
		db.write(gameTime);
		db.write(click);
		
		int size = touchObj.length;
		db.write((byte) size);
		
		for (int i=0; i<size; i++)
		{
			int v = (hide[i] ? 1 : 0);
			if (show[i])
				v |= 2;
			
			db.write((byte) v);
		}		
		
		return db.getData();
	}
	
	public void init()
	{
		task = new int[20][];
		taskTmp = new int[20][];
		updateTimeString();
		start();
	}
	
	@Override
	public void validate() {		
		Loader.clear();

		if (backImg == null)
			backImg = loadBackground("/imgBig/bl" + Integer.toString(level + 1) + ".png");

		// Loader is cleared above, so its data is reloaded on every validate, while the rectangles
		// below are read only on the first pass.
		Loader.init("/g.l", 6);
		
		if (touch == null)
		{
			touch = Loader.getAnimationRect(0, Game.stageTouch);
			touchObj = Loader.getAnimationRect(3 + level, Game.stageTouch);
			for (int i=0; i<touchObj.length; i++)
			{
				// Keeps objects on screen: with Width 480 and a right edge of 500, d is 25, so the
				// rectangle moves left until its right edge is 475.
				if (touchObj[i][2] > Width)
				{
					int d = touchObj[i][2] - (Width - 5);
					touchObj[i][0] -= d;
					touchObj[i][2] -= d;
				}
			}
			posObj = Loader.getAnimationRect(ANIM_PANEL, 0);
			posObjPart = Loader.getAnimationRect(ANIM_OBJECTS + level, 0);
			int[][] arrow = Loader.getAnimationRect(ANIM_ARROW, 0);
			arrowSize = new int[] {arrow[0][2], arrow[0][3]};
		}
		
		hint = -1;
		
		if (hide == null)
		{
			hide = new boolean[touchObj.length];
			show = new boolean[touchObj.length];
		}
		
		checkObjects();
		
		Loader.setFrameStyle(ANIM_FRAME);
		endGame = -1;
		
		// The info window also starts a hint at once, the first object not yet hidden.
		if ((level == 4) && showInfo)
		{
			hint = getHint();			
			
			if (hint >= 0)
				hintTime = hintTimeMax;
						
			showInfo = false;
			showWindow(WND_INFO);
		}
		
		Game.playMusic(5);		
	}

	private Image loadBackground(String name)
	{
		try
		{
			// Scales the image to the screen size; on any failure the app is destroyed and null is
			// returned.
			return Image.createRGBImage(GameUtil.resizeImg(Image.createImage(name), Width, Height), Width, Height, false);
		}
		catch(Throwable t)
		{
			Gamelet.instance.destroyApp(false);
		}
		return null;
	}
	
	@Override
	public void paintUI() {
		Loader.drawImage(backImg, 0, 0, 0);
		int size = touchObj.length;	
		for (int i=0; i<size; i++)
		{
			if (hide[i])
				continue;
			
			Loader.drawAnimationTopLeft(ANIM_OBJECTS + level, i+1, touchObj[i][0], touchObj[i][1]);
		}
		
		if (hint >= 0)
		{
			// Centres the arrow over the object and puts it just above the top edge; its frame
			// runs through 1 to 4, changing every two ticks.
			int x = touchObj[hint][0] + ((touchObj[hint][2] - touchObj[hint][0]) - arrowSize[0]) / 2;
			Loader.drawAnimation(ANIM_ARROW, (((frame >> frameDiv) & 3) + 1), x, touchObj[hint][1] - arrowSize[1]); 
		}
		
		Loader.drawAnimation(ANIM_PANEL, level + 1, touch[3][0], touch[3][1]);
		for (int i=0; i<size; i++)
		{
			if (!show[i])
				continue;
			
			Loader.drawAnimation(ANIM_OBJECTS + level, i + 1, touch[3][0], touch[3][1]);
		}
		
		for (int i=0; i<5; i++)
		{
			if (complete[i])
				Loader.drawAnimation(ANIM_PARTICLES, ((frame + i) >> frameDiv) % 11, touch[3][0] + posObj[i][0], touch[3][1] + posObj[i][1]);
		}
		
		Loader.drawAnimation(ANIM_BUTTON_PAUSE, (selected == 0 ? 1 : 0), touch[0][0], touch[0][1]);
		Loader.drawAnimation(ANIM_BUTTON, (selected == 1 ? 1 : 0), touch[1][0], touch[1][1]);
		Loader.drawAnimation(ANIM_BUTTON, 2, touch[1][0], touch[1][1]);
		Loader.drawAnimation(ANIM_BUTTON, (selected == 2 || hintTime > 0 ? 1 : 0), touch[2][0], touch[2][1]);
		
		if (hintTime == 0)
		{
			Loader.drawAnimation(ANIM_BUTTON, 3, touch[2][0], touch[2][1]);
		}
		
		if (hintTime > 0)
		{
			// Fill width of the hint button as elapsed share times its width: with 2500 ms left of
			// 5000 and a 100-pixel button, hp is 50.
			int hp = (100 * (hintTimeMax - hintTime) / hintTimeMax) * (touch[2][2] - touch[2][0]) / 100;
			Loader.drawAnimation(ANIM_BUTTON, 0, touch[2][0], touch[2][1], hp, -1, -1);
		}
		
		drawAction();
	}	

	@Override
	public void process() {
		deltaT = Game.deltaT;
		
		// Only one second is taken off per call, so a long frame carries the rest over into the
		// next calls.
		millis += deltaT;
		
		if (millis >= 1000L)
		{
			millis -= 1000L;
			
			if (!levelComplete)
				gameTime++;
		}
		
		// A running hint counts down and clears the arrow when it reaches zero; hintTime zero is
		// what lets the hint button work again.
		if (hintTime > 0)
		{
			hintTime -= deltaT;
			
			if (hintTime <= 0)
			{
				hintTime = 0;
				hint = -1;
			}
		}
		
		if (!levelComplete)
		{
			int size = touchObj.length;
			boolean all = true;
			for (int i=0; i<size; i++)
			{
				if (!show[i])
				{
					all = false;
					break;
				}				
			}
			
			if (all)
			{
				endGame = 0;
				levelComplete = true;
				score = scores[level];
				// Accuracy compares objects to all counted taps, misses included: 21 objects in 28
				// taps gives 75.
				accuracy = touchObj.length * 100 / click;
				updateTimeString();
				Game.playSound(3);
				showWindow(WND_RESULTS);
			}
		}
		
		taskAction();		
		
		if (keyCode != 0)
		{
			switch (Gamelet.gameView.convertKey(keyCode)) 
			{
			case 6: GameView.setCurrent(Game.menu); break;
			}
			
			keyCode = 0;
		}		
		
		frame++;
	}
	
	private void updateTimeString()
	{
		timeString = GameUtil.formatTimeString(gameTime);
	}	
	
	private void restart()
	{
		levelComplete = false;
		gameTime = 0;
		int size = touchObj.length;	
		for (int i=0; i<size; i++)
		{
			hide[i] = false;
			show[i] = false;
		}
		
		for (int i=0; i<5; i++)
			complete[i] = false;
		
		hintTime = 0;
		hint = -1;
		click = 0;
		clearAllTask();
	}
	
	private int getHint()
	{
		int size = touchObj.length;	
		for (int i=0; i<size; i++)
		{
			if (!hide[i])
				return i;
		}
		
		return -1;
	}
	
	/**
	 * Finds group k by summing the counts of the groups before it, then tests that each of its
	 * objects is shown.
	 */
	private boolean checkOject(int k)
	{
		int start = 0;
		for (int i=0; i<k; i++)
			start += frameCount[level][i];
		
		int n = frameCount[level][k];
		for (int i=0; i<n; i++)
			{
				if (!show[start + i])
					return false;
			}
		
		return true;
	}
	
	private void checkObjects()
	{
		// A group once complete is not checked again.
		for (int i=0; i<5; i++)
		{
			if (!complete[i])
				complete[i] = checkOject(i);
		}
	}	
	
	private void drawAction()
	{
		if (taskN == 0) return;
		for (int i=0; i<taskN; i++)
		{
			int[] t = task[i];
			switch (t[0])
			{
			case TASK_OPEN_OBJECT:
				int j = t[2];
				// Half the object's size, so an object drawn by its top-left corner is centred on
				// the path point.
				int tx = touchObj[j][2] - touchObj[j][0];
				int ty = touchObj[j][3] - touchObj[j][1];
				tx = tx >> 1;
				ty = ty >> 1;
				for (int k=1; k<5; k++)
				{
					// Drops trailing sparkles that have already reached the end of the path.
					if (t[9] == t[10 + k]) continue;
					int x = GameUtil.getPos(t[3], t[5], t[9], t[10 + k]);
					int y = GameUtil.getPos(t[4], t[6], t[9], t[10 + k]);
					Loader.drawAnimation(15, ((frame >> frameDiv) %3), x - tx, y - ty);
				}
				
				int x = GameUtil.getPos(t[3], t[5], t[9], t[10]);
				int y = GameUtil.getPos(t[4], t[6], t[9], t[10]);
				Loader.drawAnimationTopLeft(ANIM_OBJECTS + level, t[2]+1, x - tx, y - ty);
				// Once the main piece arrives it is also drawn with sparkle frames 3 and 4 until
				// the trail catches up.
				if (t[10] == t[9])
					Loader.drawAnimation(15, ((frame >> frameDiv) & 1) + 3, x - tx, y - ty);
				break;
			}
		}
	}
	
	/**
	 * Marks the task as running and works out the path length, which is the finish line for the
	 * five progress values in slots 10 to 14.
	 */
	private void initAction()
	{
		currentTask[1] = 1;
		
		switch(currentTask[0])
		{
		case TASK_OPEN_OBJECT:
			currentTask[9] = GameUtil.sqrt(
					(currentTask[5] - currentTask[3]) * (currentTask[5] - currentTask[3]) + 
					(currentTask[6] - currentTask[4]) * (currentTask[6] - currentTask[4]));
			for (int i=0; i<5; i++)
				currentTask[10 + i] = 0;								
			break;
		}
	}	
	
	private void processAction()
	{
		switch(currentTask[0])
		{
		case TASK_OPEN_OBJECT:			
			// Converts elapsed time to distance so the main piece covers the path in slot 7
			// milliseconds: length 300, deltaT 50 and duration 1000 give dt 15, and the trails add
			// 14, 12, 10 and 8, so they fall further behind.
			int dt = (int) (((long)currentTask[9] * deltaT) / (long)currentTask[7]) ;
			currentTask[10] += dt;
			currentTask[11] += dt - 12 * dt / 100;  
			currentTask[12] += dt - 24 * dt / 100; 
			currentTask[13] += dt - 36 * dt / 100;
			currentTask[14] += dt - 48 * dt / 100;
			boolean end = true;
			for (int i=0; i<5; i++)
			{
				// Each progress value is clamped to the path length, and the task ends only when
				// all five have arrived.
				if (currentTask[i + 10] >= currentTask[9])
				{
					currentTask[i + 10] = currentTask[9];
				}
				else
					end = false;
			}
			
			if (end)
			{
				// Marking the task TASK_NONE lets taskAction compact it away on the same tick.
				currentTask[0] = TASK_NONE;
				show[currentTask[2]] = true;
				checkObjects();
			}
			break;
			
		}
	}	
	
	/**
	 * Runs every task by its state in slot 1: 0 sets it up, 1 moves it; finished tasks are removed
	 * after the loop so the loop indexes stay valid.
	 */
	private void taskAction()
	{
		if (taskN == 0) return;
		boolean del = false;
		for (int i=0; i<taskN; i++)
		{
			currentTask = task[i];
			if (currentTask[0] == TASK_NONE)
			{
				del = true;
				continue;
			}
			
			switch (currentTask[1])
			{
			case 0: initAction(); break;
			case 1: processAction(); break;
			}
		}	
		
		if (del)
			deleteTask();
	}	
	
	/**
	 * Copies the request into a pooled 16-slot task, shifting each field up by one: id, start x
	 * and y, end x and y, duration.
	 */
	public void addTask(int[] t)
	{
		int[] nt = task[taskN];
		
		if (nt == null)
		{
			nt = new int[TASK_SIZE];
			task[taskN] = nt;
		}
		
		// The type is written last, with TASK_NONE set while the fields are filled in.
		nt[0] = TASK_NONE;
		
		switch(t[0])
		{
		case TASK_OPEN_OBJECT:
			nt[2] = t[1];
			nt[3] = t[2];
			nt[4] = t[3];
			nt[5] = t[4];
			nt[6] = t[5];
			nt[7] = t[6];
			break;
		}
		
		nt[0] = t[0];
		nt[1] = 0;
		
		taskN++;
	}
	
	/**
	 * Moves active tasks to the front in their order and finished ones after them, so addTask
	 * reuses the arrays of finished tasks.
	 */
	private void deleteTask()
	{
		if (taskN == 0) return;
		int k = 0;
		int n = 0;
		for (int i=0; i<taskN; i++)
		{
			if (task[i][0] != TASK_NONE)
				taskTmp[k++] = task[i];
		}
		
		n = taskN;
		taskN = k;
		for (int i=0; i<n; i++)
		{
			if (task[i][0] == TASK_NONE)
				taskTmp[k++] = task[i];
		}
		
		for (int i=0; i<MAX_TASK; i++)
			task[i] = taskTmp[i];	
		
	}
	
	/**
	 * Keeps the arrays for reuse and only marks them finished.
	 */
	private void clearAllTask()
	{
		for (int i=0; i<MAX_TASK; i++)
			if (task[i] != null)
				task[i][0] = TASK_NONE;
		
		taskN = 0;
	}	
	
	private void showWindow(int id)
	{
		Window wnd;
		
		switch(id)
		{
		case WND_RESULTS:
			wnd = new ResultWnd(this, 0, 0);
			GameView.showModal(wnd);
			break;
		case WND_INFO:
			wnd = new Window(this, Width >> 1, Height / 3, StringManager.getProperty("T118"), StringManager.getProperty("T119"), new int[] {104}, 1);
			GameView.showModal(wnd);
			break;
		case WND_REPLAY:
			wnd = new Window(this, Width >> 1, Height / 3, StringManager.getProperty("T117"), StringManager.getProperty("T282"), new int[] {14, 15}, 2);
			GameView.showModal(wnd);
			break;			
		case WND_LOCK:
			// LOCK_TIME is in seconds and is scaled to milliseconds for the countdown.
			Match3.removeADinterval = StringManager.getProperty("LOCK_TIME", 3) * 1000;
			Match3.removeADtime = Match3.removeADinterval;
			// T700 holds the T116 text while the window is built, then is replaced by the time
			// left.
			StringManager.setProperty("T700", StringManager.getProperty("T116"));
			Window.animate = false;
			// A second button is added only when purchase option 5 is enabled.
			if(Game.PURCHASE_ENABLED[5])
			{
				Match3.lsButtons = new int[2];
				Match3.lsButtons[0] = 700;
				Match3.lsButtons[1] = 578;
				wnd = new Window(this, Match3.lsButtons, new int[] {0, 1}, new int[] {0,0}, 1, 0, WND_LOCK);
			}
			else
			{
				Match3.lsButtons = new int[1];
				Match3.lsButtons[0] = 700;
				wnd = new Window(this, Match3.lsButtons, new int[] {0}, new int[] {0}, 1, 0, WND_LOCK);
			}
			StringManager.setProperty("T700", GameView.getTime(Match3.removeADtime));
			GameView.showModal(wnd);
			Game.startLockScreen();
			break;
		case WND_LOCK_HD:
			Window.animate = false;
			wnd = new noAdsWnd(this, Width / 3, 350, WND_LOCK_HD, 0);
			GameView.showModal(wnd);
			break;			
		}		
	}

	public void pointerPressed(int x, int y) {
		selected = Loader.downTouch(touch, x, y);
		if (selected <= 0)
		{
			// Object taps are tested only when no button, or button 0, was hit; they use pX and
			// pY, not x and y.
			int id = Loader.downTouch(touchObj, pX, pY);
			if (id >= 0 && !hide[id])
			{
				Game.vibrate();
				Game.playSound(0);
				
				int[] t = new int[7];
				t[0] = TASK_OPEN_OBJECT;
				
				// The fly path runs from the object's centre to the centre of its panel slot, over
				// 1000 ms.
				int rw = (touchObj[id][2] - touchObj[id][0]) >> 1;
				int rh = (touchObj[id][3] - touchObj[id][1]) >> 1;
				
				int ex = touch[3][0] + posObjPart[id][0] + rw;
				int ey = touch[3][1] + posObjPart[id][1] + rh;
				
				t[1] = id;
				t[2] = touchObj[id][0] + rw;
				t[3] = touchObj[id][1] + rh;
				t[4] = ex;
				t[5] = ey;
				t[6] = 1000;
				addTask(t);
				
				hide[id] = true;
				hint = -1;
				selected = -1;
				
				Game.playSound(10);
				
				click++;		
			}
			else if (selected == 0)
			{
				Game.vibrate();
				Game.playSound(0);
			}
			else
			{
				// A tap that hits neither a button nor a visible object still counts, which lowers
				// accuracy.
				click++;
			}
		}		
		
		if (selected > 0)
		{
			Game.vibrate();
			Game.playSound(0);
		}
		
	}

	public void pointerReleased(int x, int y) {
		// A button acts only if the release lands on the same button that was pressed.
		released = Loader.downTouch(touch, x, y);
		if (released != selected)
			released = -1;
		
		if (released == 0)
		{
			Game.pauseGame();
		}
		else if (released == 1)
		{
			showWindow(WND_REPLAY);
		}
		else if ((released == 2) && (hintTime == 0))
		{
			hint = getHint();			
			
			if (hint >= 0)
			{
				hintTime = hintTimeMax;
				Game.playSound(11);
			}
		}
		
		selected = -1;
	}

	public void modalResult(Window wnd, int result) {
		
		if (wnd.ID == WND_RESULTS)	
		{
			// 1048560 is handled the same way as 0 here and in the lock windows.
			if ((result == 0) || (result == 1048560))
			{
				if (Game.nadoReklamu == 1)
				{
					GameView.closeModal();
					Game.endGame();
				}
				else
					Game.endGame();
			}
			else if (result == 1)
			{
				restart();
				GameView.closeModal();
			}				
		}
		else if (wnd.ID == WND_INFO)
		{
			GameView.closeModal();
		}
		else if (wnd.ID == WND_REPLAY)
		{
			if(result == 0)
			{
				restart();
			}
			GameView.closeModal();		
		}	
		else if(wnd.ID == WND_LOCK)
		{
			if(result == 0 || result == 1048560)
			{
				// The lock window ends the game only after its countdown has passed zero.
				if(Match3.removeADtime < 0)
				{
					GameView.closeModal();
					Window.animate = dConst.var(78) == 1;
					Game.endGame();
				}
			}
			else if(result == 1)
			{
				// The window closes only when the purchase call returns true.
				if(Game.androidMarketShop(5))
				{
					GameView.closeModal();
					Window.animate = dConst.var(78) == 1;
					Game.endGame();
				}
			}
		}
		else if(wnd.ID == WND_LOCK_HD)
		{
			if(result == 0 || result == 1048560)
			{
				GameView.closeModal();
				Window.animate = dConst.var(78) == 1;
				Game.endGame();
			}
			else if(result == 1)
			{
				if(Game.androidMarketShop(5))
				{
					GameView.closeModal();
					Window.animate = dConst.var(78) == 1;
					Game.endGame();
				}
			}
		}
		
	}
}
