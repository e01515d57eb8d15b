/*
 * Shows the end-of-level results window for a Match3 screen (game mode 0 or 2) or a BonusLevel
 * screen and counts each result up row by row. The constructor reads final values from the parent
 * screen into the max* fields, sizes and centres the window and adds its buttons. Each process()
 * call advances one step of the matching process* state machine, which turns on show* flags and
 * fills the display strings. paintUI() draws only the rows whose flags are set. modalResult()
 * either jumps straight to the final values or handles the buttons, including the TriKno video
 * button and the gold reward added through addCoint().
 */
package com.jalrorel.game.free.montezuma2;

public class ResultWnd extends Window
{
	/**
	 * Shared by all instances and counted up by process() while TriKno is set; paintUI_konec()
	 * draws the hint only while it is below 100, so setting it to 100 hides the hint and setting
	 * it to 0 starts it.
	 */
	private static int frame=100;
	
    private boolean TriKnoDisabled=false;
    private int TriKnoX=0;
    private int TriKnoY=0;
    private int StrelX=0;
    private int StrelY=0;

	private static final int WND_NET_ROLIKA		= 22;
	private static final int WND_NET_INTER		= 23;

	/**
	 * Size of animation 27's first frame, read once and cached for every later window; a zero
	 * product means it has not been read yet.
	 */
	private static int box27W;
	private static int box27H;
	
	/** Определяет, какой набор данных (а значит, какое окно) отображается.  */
	private final int WND_MATCH3 = 0;
	private final int WND_BONUS_LEVEL = 1;
	private final int WND_PUZZLE=2;
	private final int DELAY=200;
	
	// Флаги показа результатов
	private boolean showScore;
	private boolean showTime;
	private boolean showGold;
	private boolean showCombo;
	private boolean showItems;
	private boolean showBonus;
	private boolean showTotem;
	private boolean showAccuracy;
	private boolean showMoves;
	private boolean showMinMoves;
	private boolean showMask;
	
	
	/**
	 * counter holds the value shown so far, counterAdd how much is still to be added; see
	 * counter() for the step size.
	 */
	private int counter;        // Счетчик тикающих величин
	private int counterAdd;     // Количество оставшихся прибавлений к счетчику
	
	// Конечные, максимальные значения
	private int maxScore;
	private int maxGold;
	private int maxCombo;
	private int maxItems;
	private int maxBonus;
	private int maxTotem;
	private int maxAccuracy;
	private int maxMoves;
	private int minMoves;

	// Текущие величины
	private int score;
	private int combo;
	private int gold;
	private int items_;
	private int bonus;
	private int totem;
	private int accuracy;
	private int moves;
	
	
	private boolean TriKno=false;
	
	private String scoreString="";
	private String time="";
	private String goldString="";
	private String bestCombo="";
	private String destroyed="";
	private String usedBonus="";
	private String usedTotem="";
	private String accuracyString="";
	private String movesString="";
	private String minMovesString="";
		
	// состояние пошагового вывода анимации	
	private int step;
	/**
	 * Step that the pause at step 50/51 jumps to when it ends.
	 */
	private int nextStep;
	/** Задержка в мс., которая должна пройти для перехода к следующему шагу отобрадения результатов.  */
	private int delay;
		
	// вертикальное смещение результатов
	private int offsY;
	
	// номер иконки маски и размеры иконок
	private int timeIcon;
	private int iconW;
	private int iconH;
	
	/**
	 * Chooses both the draw method in paintUI() and the state machine in process(); it stays
	 * WND_MATCH3 when the parent is neither Match3 nor BonusLevel.
	 */
	private int type=WND_MATCH3;
	

	public ResultWnd( GameScreen parent, int type, int attribute_ )
	{
		// The parent-sized frame is only a default; the Match3 and BonusLevel branches below
		// replace Width and Height.
		super( parent, Loader.getFrameWidth( parent.getWidth(), parent.getWidth(), 0 ),
		Loader.getFrameHeight( parent.getHeight(), parent.getHeight(), 0 ),
		StringManager.getProperty( (Game.pokazPuzz) ?  "T524" :  "T260" ), null,        
        0, attribute_ );

		// Hides the TriKno hint until the Match3 count-up reaches step 14 or is skipped, since
		// both reset frame to 0.
		frame=100;
		
		int[] r;
		
		if( p instanceof Match3 )
		{
			// не меняется ни при каких условиях
			if(box27W*box27H==0){box27W=Loader.getAnimationRect(27, 0)[0][2];box27H=Loader.getAnimationRect(27, 0)[0][3];}
			
			r = Loader.getAnimationRect( 33, 0 )[0];
			iconW = r[2];
			iconH = r[3];

			Match3 m3Gui = (Match3)p;
	        maxScore = m3Gui.score;
			time = m3Gui.timeString;
			timeIcon = m3Gui.mask;
			
			if (Game.gameMode==0)
			{
				// Устанавливаем размеры окна.
				Width = Loader.getFrameWidth( dConst.var( 9 ), 0, 0 );
				Height = Loader.getFrameHeight( dConst.var( 10 ), 0, 0 );
				this.type = WND_MATCH3;
				
				// Устанавливаем максимальные значения для всех результатов.
				maxGold = m3Gui.gold;
				maxCombo = m3Gui.bestCombo;
				maxItems = m3Gui.destroyed;
				maxBonus = m3Gui.usedBonus;		
				maxTotem = m3Gui.usedTotem;
				offsY = dConst.var( 33 );
				
				// TriKno is only ever set here, so it is true only for a Match3 parent in game
				// mode 0; addCoint() relies on that for its cast.
				if(m3Gui.level==2 || Game.quest.levelTime[2]>=0)
				{TriKno=true;TriKnoDisabled=false;}
				
			}
			else if(Game.gameMode==2)
			{
				Width = Loader.getFrameWidth( dConst.var( 13 ), 0, 0 );
				Height = Loader.getFrameHeight( dConst.var( 14 ), 0, 0 );
				this.type = WND_PUZZLE;
				
				// Устанавливаем максимальные значения для всех результатов.
				maxMoves = m3Gui.moves;
				minMoves = m3Gui.minMoves;
				maxItems = m3Gui.destroyed;

				if (minMoves < 0) timeIcon = 0;

				offsY = dConst.var( 35 );

				// Takes off the height of the mask icon row and two text rows, which
				// drawPuzzleResults() leaves out when Game.pokazPuzz is set.
				if (Game.pokazPuzz) {
					int offsY_=iconH+(Game.imgFnt[dConst.var( 5 )].getHeight()<<1);
					Height-=offsY_;}
			}
		}
		else if( p instanceof BonusLevel )
		{
			Width = Loader.getFrameWidth( dConst.var( 11 ), parent.getWidth(), 0 );
			Height = Loader.getFrameHeight( dConst.var( 12 ), parent.getHeight(), 0 );
			this.type = WND_BONUS_LEVEL;
			
			maxScore = ( (BonusLevel)p ).score;
			time = ( (BonusLevel)p ).timeString;
			maxAccuracy = ( (BonusLevel)p ).accuracy;
			offsY = dConst.var( 34 );
		}
		
		// Центрируем окно по центру экрана.
		x = (parent.getWidth() - Width) >> 1;
		y = (parent.getHeight() - Height) >> 1;

		r = getButtonsParam();
		
		int w =  Loader.getButtonWidth( Game.imgFnt[5], StringManager.getProperty( "T117" ) ) + r[2];
		int h = r[3];		
		int x=dConst.var( 36 )>>1;
		
		if (dConst.var(89) !=0 && !Game.pokazPuzz)
		{
			if (TriKno)
			{
				// items[0] sits at Width - 53, the same x at which paintUI() draws Game.crest when
				// it is selected.
				addButton(Width - 60 + 7, 0, 100, 100, -1);
				((ButtonM)items[0]).setStyle(-1);
				addButton( x, 0, w, h, 117, 0, frameH, 33);
				addButton(-x, 0, w, h, 574,-1,1, w, frameH, 33);
				// The hint box is centred on Width/2 - x - w/2, the same point StrelX uses as the
				// arrow anchor; for Width 300, x 40, w 100 and box27W 120 the box starts at 150 -
				// 40 - 50 - 60 = 0.
				TriKnoX=(Width/2)-x-(w/2)-(ResultWnd.box27W/2);
				// Puts the bottom of the hint box h + frameH above the window bottom, shifted down
				// by offsY.
				TriKnoY=offsY+(Height-h-frameH-ResultWnd.box27H);
				StrelX=(Width/2)-x-(w/2);
				StrelY=offsY+(Height-h-(h/2));
				kolvoKnop=3;
			}
			else
			{
				addButton(Width - 60 + 7, 0, 100, 100, -1);
				((ButtonM)items[0]).setStyle(-1);
				addButton( 0, 0, w, h, 117, w>>1, frameH, 33);
				kolvoKnop=2;
			}
		}
		else
		{
			addButton(Width - 60 + 7, 0, 100, 100, -1);
			((ButtonM)items[0]).setStyle(-1);
			kolvoKnop=1;
			// Without the extra buttons, modalResult() and paintUI_konec() must not touch items[1]
			// or items[2], and clearing TriKno keeps them away from those buttons.
			TriKno=false;
		}
	}
	
	private void drawIcon(int x, int y, int type) {
		Loader.drawAnimation(33, type+1, x, y);
	}



	private void drawMatch3Results()
	{
		// Координаты для отрисовки.
		int pivotX = Width >> 1;
		// The label column is inset from the left by frameW shifted right by dConst.var(46), and
		// the value column is inset the same amount from the right edge.
		int columnOnePos = frameW >> dConst.var( 46 );
		int columnTwoPos = Width - columnOnePos;
		int pivotY = frameH + offsY;
		ImageFont arial = Game.imgFnt[dConst.var( 5 )];
		ImageFont verdana = Game.imgFnt[4];
		
		int fontHeightA = arial.getHeight();
		int fontHeightV = verdana.getHeight();
		pivotY += (fontHeightV >> 1);
		
		
		// Счет.
		if( showScore )
		{
			StringManager.getProperty( "ILANG", 0 );
			
			verdana.drawString( StringManager.getProperty( "T263" ), pivotX, pivotY, 10 );
			arial.drawString( scoreString, pivotX, pivotY, 2 );
		}
		// Each row moves pivotY down even while it is hidden, so rows appearing later in the
		// count-up never shift the ones above.
		pivotY += fontHeightA;
		// Текущее время.
		if( showTime )
		{
			StringManager.getProperty( "ILANG", 0 );
			
			verdana.drawString( StringManager.getProperty( "T264" ), pivotX >> 1, pivotY, 3 );
		}
		// Текущие голды.
		if( showGold )
		{
			verdana.drawString( StringManager.getProperty( "T265" ), pivotX + (pivotX >> 1), pivotY, 3 );
		}
		pivotY += (fontHeightV * 2) / 3;
		
		// Определяем общую длину изображения и текста времени, чтобы можно было отцентрировать.
		int timeGoldXCenterOffs = arial.stringWidth( " " );
		// На время.
		if( showTime )
		{
			// Отрисовывает значение времени.
			drawIcon( (pivotX - (iconW + timeGoldXCenterOffs + arial.stringWidth( time )) >> 1), pivotY, timeIcon );
			arial.drawString( time, (pivotX - (iconW + timeGoldXCenterOffs + arial.stringWidth( time )) >> 1) + iconW + timeGoldXCenterOffs, pivotY + (iconH >> 1), 2 );
		}
		// На голда.
		if( showGold )
		{
			// Рисуем значок голды.
			drawIcon( pivotX + ((pivotX - (iconW + timeGoldXCenterOffs + arial.stringWidth( "000" ))) >> 1), pivotY, 3 );
			
			// Отрисовывает количество голды.
			arial.drawString( goldString, pivotX + ((pivotX - (iconW + timeGoldXCenterOffs + arial.stringWidth( "000" ))) >> 1) + iconW + timeGoldXCenterOffs, pivotY + (iconH >> 1), 2 );
		}
		pivotY += (iconH + (fontHeightV * 2) / 3);
		
		if( showCombo )
		{
			verdana.drawString( StringManager.getProperty( "T266" ), columnOnePos, pivotY, 2 );
			arial.drawString( bestCombo, columnTwoPos, pivotY, 10 );
		}
		pivotY += fontHeightA;
		
		if( showItems )
		{
			 verdana.drawString( StringManager.getProperty( "T267" ), columnOnePos, pivotY, 2 );
			 arial.drawString( destroyed, columnTwoPos, pivotY, 10 );
		}
		pivotY += fontHeightA;
		
		if( showBonus )
		{
			verdana.drawString( StringManager.getProperty( "T268" ), columnOnePos, pivotY, 2 );
			arial.drawString( usedBonus, columnTwoPos, pivotY, 10 );
		}
		pivotY += fontHeightA;
		
		if( showTotem )
		{
			verdana.drawString( StringManager.getProperty( "T269" ), columnOnePos, pivotY, 2 );
			arial.drawString( usedTotem, columnTwoPos, pivotY, 10 );
		}
	}
	
	private void drawBonusResults()
	{
		// Координаты для отрисовки.
		int pivotX = Width >> 1;
		int columnOnePos = frameW >> dConst.var( 46 );
		int columnTwoPos = Width - columnOnePos;
		int pivotY = frameH + offsY;
		// Values use font dConst.var(8) here, whereas the Match3 and Puzzle layouts use
		// dConst.var(5).
		ImageFont arial = Game.imgFnt[dConst.var( 8 )];
		ImageFont verdana = Game.imgFnt[4];
		int fontHeightA = arial.getHeight();
		int fontHeightV = verdana.getHeight();
		pivotY += fontHeightV;
		
		// Счет.
		if( showScore )
		{
			StringManager.getProperty( "ILANG", 0 );
			verdana.drawString( StringManager.getProperty( "T263" ), pivotX, pivotY, 10 );
			arial.drawString( scoreString, pivotX, pivotY, 2 );
		}
		pivotY += fontHeightA;
		
		// Время на прохождение.
		if( showTime )
		{
			verdana.drawString( StringManager.getProperty( "T264" ), columnOnePos, pivotY, 2 );
			arial.drawString( time, columnTwoPos, pivotY, 10 );
		}
		pivotY += fontHeightA;
		
		// Точность.
		if( showAccuracy )
		{
			verdana.drawString( StringManager.getProperty( "T270" ), columnOnePos, pivotY, 2 );
			arial.drawString( accuracyString, columnTwoPos, pivotY, 10 );
		}
	}
	
	private void drawPuzzleResults()
	{
		// Координаты для отрисовки.
		int pivotX = Width >> 1;
		int columnOnePos = frameW >> dConst.var( 46 );
		int columnTwoPos = Width - columnOnePos;
		int pivotY = frameH + offsY;
		ImageFont arial = Game.imgFnt[dConst.var( 5 )];
		ImageFont verdana = Game.imgFnt[4];
		int fontHeightA = arial.getHeight();
		int fontHeightV = verdana.getHeight();
		pivotY += fontHeightV;
		
		// Счет.
		if( showScore )
		{
			StringManager.getProperty( "ILANG", 0 );
			verdana.drawString( StringManager.getProperty( "T263" ), pivotX, pivotY, 10 );
			arial.drawString( scoreString, pivotX, pivotY, 2 );
		}
		pivotY += fontHeightA;
		
		// Количество ходов.
		if( showMoves )
		{
			verdana.drawString( StringManager.getProperty( "T271" ), columnOnePos, pivotY, 2 );
			arial.drawString( movesString, columnTwoPos, pivotY, 10 );
		}
		pivotY += fontHeightA;
		
		// Идеальное количество ходов.
		if( showMinMoves )
		{
			// Wraps the label within the gap between the two columns less the width of "000", so a
			// long label stays clear of the right-aligned value.
			int moveSizeX = (columnTwoPos - columnOnePos) - verdana.stringWidth( "000" );
			
			StringManager.getProperty( "ILANG", 0 );
			Loader.drawBlockText( StringManager.getProperty( "T272" ), 4, columnOnePos, pivotY, 2, moveSizeX, 0 );
			arial.drawString( minMovesString, columnTwoPos, pivotY, 10 );
		}
		
		// With Game.pokazPuzz set, processPuzzle() also jumps from step 5 straight to 12, so the
		// mask, time and items rows are never turned on.
		if (!Game.pokazPuzz) {
			
			pivotY += fontHeightV;
			
			// Рисует маску для режима Puzzle.
			if( showMask )
			{
				drawIcon( ((Width - iconW) >> 1), pivotY, timeIcon );
			}
			pivotY += iconH + (fontHeightA >> 1);
			
			// Время на прохождение.
			if( showTime )
			{
				verdana.drawString( StringManager.getProperty( "T264" ), columnOnePos, pivotY, 2 );
				arial.drawString( time, columnTwoPos, pivotY, 10 );
			}
			pivotY += fontHeightA;
			
			
			if( showItems )
			{
				verdana.drawString( StringManager.getProperty( "T267" ), columnOnePos, pivotY, 2 );
				arial.drawString( destroyed, columnTwoPos, pivotY, 10 );
			}
		}
	}
	
	public void paintUI()
	{
		// Draws the row set for the window kind chosen in the constructor; the frame and buttons
		// come from Window.
		if( type == WND_MATCH3 ) drawMatch3Results();
		else if (type == WND_BONUS_LEVEL) drawBonusResults();
		else if (type == WND_PUZZLE) drawPuzzleResults();

		if (null != Game.crest)
		{
			// When items[0] is selected the crest is drawn scaled over that button's spot at Width
			// - 53; otherwise it is drawn at a fixed offset.
			if (selected == 0)
			{
				Loader.g.drawRegionWithScale(Game.crest, 0, 0, 49, 48, 0, Width - 53, 0, 20, 15, 15);
			}
			else
			{
				Loader.drawImage(Game.crest, Width - 41, 12, 20);
			}
		}
	}


	
	/**
	 * Adds one step of the count-up to counter and returns true once nothing is left; at 0 or
	 * below it returns true at once and leaves counter alone. Up to 10 left the step is 1, from 11
	 * to 50 it is 10, and above 50 it is a fifth of the rest rounded to the nearest 10 and at
	 * least 10. For 1234 left: 1234 / 5 = 246, the last digit 6 rounds up to 250, leaving 984;
	 * next 984 / 5 = 196, which rounds to 200.
	 */
	private boolean counter()
	{
		int a;
		if( counterAdd > 0 )
		{
			a=counterAdd;
			int b=10;
			if(a<=10)b=1;if(a>50){a/=5;int c=a%10;if(c>0){if(c>=5)a+=b;a-=c;}if(a<b)a=b;}else a=b;
			
			// Шаг не может превышать остаток
			if( a > counterAdd )
			a = counterAdd;
			counter += a;

			counterAdd -= a;
		}	
		return (counterAdd <= 0);
	}
	
	
	/**
	 * Every state machine runs step 50 next, which sets delay to DELAY and moves to step 51; step
	 * 51 takes Game.deltaT off each call and then goes to the saved step, so the pause is DELAY
	 * whatever value is passed here.
	 */
	private void nextStep(int step, int delay)
	{
		this.step = 50;   // Перейти на 50 шаг, который подготовит нас к выполнению нового шага.
		nextStep = step;
		this.delay = delay;
	}
	
	
	/**
	 * Runs one Match3 step per call: each result row has a show step that primes
	 * counter/counterAdd from its max value and a count step that repeats until counter()
	 * finishes. Step 14 has no case and is the finished state that modalResult() tests for.
	 */
	private void processMatch3()
	{
		switch( step )
		{
			
		case 50:
		
			delay=DELAY;
			step=51;
			return;
			
		
		case 51:
			
			// Game.deltaT is taken as elapsed milliseconds, so a 200 ms pause lasts as many calls
			// as it takes to use that up.
			delay = (int)(delay - Game.deltaT);
			if( delay <= 0) step = nextStep;
			return;
			
			
		case 0:		// Шаг показа счета.
			showScore = true;
			counter = 0;
			counterAdd = maxScore;
			step = 1;
			break;
			
			
		case 1:		// Подсчитываем очки.
			
			if(counter()){nextStep(2,DELAY);}
			score = counter;
			// The display string is rebuilt on every call, so each partial count is shown as it
			// goes.
			scoreString = "   " + score;
			break;
			
		case 2:		// Шаг показа время.

			showTime=true;		
			step = 3;
			break;
			
		case 3:
			// Пауза после показа времени.
			nextStep(4,DELAY);
			break;
			
			
		case 4:		// Шаг показа текущих голда.
			
			showGold = true;
			counter = 0;
			counterAdd = maxGold;
			step = 5;
			
			break;
			
			
		case 5:		// Шаг подсчета голдов.
			if(counter()){nextStep(6,DELAY);}
			
			gold = counter;
			goldString = Integer.toString( gold );
			break;
			
			
		case 6:		// Шаг показа количества комбо.
			showCombo = true;
			counter = 0;
			counterAdd = maxCombo;
			step = 7;
			break;
			
			
		case 7:		// Шаг подсчета комбо.

			if(counter()){nextStep(8,DELAY);}
			
			combo = counter;
			bestCombo = Integer.toString( combo );
			break;
			
			
		case 8:		// Шаг показа уничтоженных предметов.
			showItems = true;
			counter = 0;
			counterAdd = maxItems;
			step = 9;
			break;
			
			
		case 9:	// Подсчет уничтоженных предметов.

			if(counter()){nextStep(10,DELAY);}
			
			items_ = counter;
			destroyed = Integer.toString( items_ );
			break;
			
			
		case 10:	// Шаг показа использованных бонусов.
			showBonus = true;
			counter = 0;
			counterAdd = maxBonus;
			step = 11;
			break;
			
			
		case 11:	// Подсчет использванных бонусов.

			if(counter()){nextStep(12,DELAY);}
			
			bonus = counter;
			usedBonus = Integer.toString( bonus );
			break;
			
			
		case 12:	// Шаг показа использованных тотемов.
			showTotem = true;
			counter = 0;
			counterAdd = maxTotem;
			step = 13;
			break;
			
			
		case 13:	// Подсчет использованных тотемов.

			// The last count ends in step 14 without a pause and resets frame, which starts the
			// TriKno hint drawn by paintUI_konec().
			if(counter()){step = 14;frame=0;}
			
			totem = counter;
			usedTotem = Integer.toString( totem );
			break;
		}
	}
	
	
	/**
	 * Bonus-level steps follow the same pattern as processMatch3(); step 6 has no case and is the
	 * finished state that modalResult() checks.
	 */
	private void processBonus()
	{
		switch( step )
		{
		
		case 0:		// Шаг показа счета.
			showScore = true;
			counter = 0;
			counterAdd = maxScore;
			step = 1;
			break;
			
			
		case 1:		// Шаг подсчета счета.
			
			if(counter()){nextStep(2,DELAY);}
			
			score = counter;
			scoreString = "   " + score;
			break;
			
			
		case 2:		// Шаг показа времени.
			showTime = true;
			step = 3;
			break;
			
			
		case 3:		// Пауза перед показом точности.
			
			nextStep( 4, DELAY );
			break;
			
		
		case 4:		// Шаг показа точности.
			showAccuracy = true;
			counter = 0;
			counterAdd = maxAccuracy;
			step = 5;
			break;
			
			
		case 5:		// Шаг подсчета точности.

			// Accuracy counts up toward maxAccuracy with the same steps as the other rows, and "%"
			// is added only to the displayed string.
			if( counter() ) step = 6;
			accuracy = counter;
			accuracyString = Integer.toString( accuracy ) + "%";
			break;
		
		case 50:

			delay = DELAY;
			step = 51;
			break;
			
		// Пауза
		case 51:
			delay = (int)(delay - Game.deltaT);
			if( delay <= 0) step = nextStep;
			break;

		}
	}
	
	
	/**
	 * Puzzle steps follow the same pattern; step 12 has no case and is the finished state, reached
	 * either after the items count or straight from step 5 under Game.pokazPuzz.
	 */
	private void processPuzzle()
	{
		// Базовые данные процесса анимации.
		switch( step )
		{
		
		
		case 50:
			delay = DELAY;
			step = 51;
			break;
			
			case 51:
				delay = (int)(delay - Game.deltaT);
				if( delay <= 0) step = nextStep;
				break;
			
			
		case 0:		// Шаг показа счета.
			showScore = true;
			counter = 0;
			counterAdd = maxScore;
			step = 1;
			break;
			
			
		case 1:		// Шаг подсчета счета.
			
			if(counter()){nextStep(2,DELAY);}
			
			score = counter;
			scoreString = "   " + score;
			break;
			
			
		case 2:		// Шаг показа количества ходов.
			showMoves = true;
			counter = 0;
			counterAdd = maxMoves;
			step = 3;
			break;
			
			
		case 3:		// Шаг подсчета количества ходов.

			if(counter()){nextStep(4,DELAY);}
			
			moves = counter;
			movesString = Integer.toString( moves );
			break;
			
			
		case 4:		// Шаг показа идеального количества ходов.
			// The ideal-moves row stays hidden when minMoves is 0 or negative, and it is shown at
			// once instead of being counted up.
			showMinMoves =  minMoves > 0;
			minMovesString = Integer.toString( minMoves );
			step = 5;
			break;
			
			
		case 5:		// Переход к показу маски или к завершению.
			
			if (Game.pokazPuzz){nextStep(12,DELAY);}
			
			else{
			nextStep(6,DELAY);}
			
			break;
			
			
		case 6:		// Шаг показа пройденного уровня.
			showMask = true;
			step = 7;
			break;
			
			
		case 7:		// Пауза после показа маски.
			nextStep( 8, DELAY );
			break;
			
			
		case 8:		// Шаг показа времени прохождения.
			showTime = true;
			step = 9;
			break;
			
			
		case 9:		// Пауза после показа времени прохождения.
			nextStep( 10, DELAY );
			
			break;
			
			
		case 10:	// Шаг показа уничтоженных предметов..
			showItems = true;
			counter = 0;
			counterAdd = maxItems;
			step = 11;
			break;
			
			
		case 11:	// Шаг анимации подсчета уничтоженных предметов.

			if(counter()){step=12;}
			
			items_ = counter;
			destroyed = Integer.toString( items_ ) + "%";
			
			break;
		}
	}
	

	
	/**
	 * Window's own processing runs first, then frame ticks for the TriKno hint, then one step of
	 * the results animation.
	 */
	public void process() {
		
		super.process();

		if (TriKno)
		{frame++;}
		
		if (type == WND_MATCH3) {
			processMatch3();
		}
		else if (type == WND_BONUS_LEVEL) processBonus();
		else if (type == WND_PUZZLE) processPuzzle();
		
}



	
	public void modalResult( int cmd )
	{
		// While results are still counting, the first press of any button shows every final value
		// at once and is used up; only later presses reach the button handling below.
		if( type == WND_MATCH3 && step != 14 )
		{
			showScore = showTime = showGold = showCombo = showItems = showBonus = showTotem = true;
			scoreString = "   " + maxScore;
			goldString = Integer.toString( maxGold );
			bestCombo = Integer.toString( maxCombo );
			destroyed = Integer.toString( maxItems );
			usedBonus = Integer.toString( maxBonus );
			usedTotem = Integer.toString( maxTotem );
			step = 14;
			
			// Skipping also starts the TriKno hint, just as finishing the count at step 13 does.
			frame=0;
			
			return;
		}
		else if( type == WND_BONUS_LEVEL && step != 6 )
		{
			showScore = showTime = showAccuracy = true;
			scoreString = "   " + maxScore;
			accuracyString = Integer.toString( maxAccuracy ) + "%";
			step = 6;
			return;
		}
		else if( type == WND_PUZZLE && step != 12 )
		{
			showScore = true;
			scoreString = "   " + maxScore;
			showMoves = true;
			movesString = Integer.toString( maxMoves );
			
			showMinMoves =  minMoves > 0;
			minMovesString = Integer.toString( minMoves );
			
			showMask = true;
			showTime = true;
			showItems = true;
			
			destroyed = Integer.toString( maxItems ) + "%";
			step = 12;
			return;
		}
		else if( ((TriKno && (TriKnoDisabled || ((ButtonM)items[1]).style == -1)) && cmd == 1) || 
				 ((TriKno && (TriKnoDisabled || ((ButtonM)items[2]).style == -1)) && cmd == 2))
		{return;}
		else if(TriKno && cmd == 2)
		{
			// When Game.fyber reports a video is available, it is shown with maxGold and the video
			// button is turned off; items[1] is moved 96 to the left.
			if (Game.fyber.isVideo()) 
			{
				Game.smotreliRV=true;
				Game.fyber.showRW(1, maxGold);
				TriKnoDisabled=true;
				((ButtonM)items[2]).setStyle(-1);
				((ButtonM)items[1]).shiftX(-96);
			}
			else
			{
				// With no video available, one of two notice windows is shown depending on whether
				// a network connection exists.
				if( AppCtrl.haveNetworkConnection() ){
					showWindow(WND_NET_ROLIKA);
				}
				else
				{
					showWindow(WND_NET_INTER);
				}
			}
			
			return;
		}
		
		super.modalResult( cmd );
	}
	

	
	/**
	 * Draws the TriKno hint box, its text and a bobbing arrow for 100 process() ticks after the
	 * count-up ends or is skipped, plus Game.kameraImg while items[2] has style 1.
	 */
	public void paintUI_konec() {
		
		if (TriKno)
		{
			if(frame<100)
			{
				Loader.drawAnimation(27, 1, TriKnoX, TriKnoY, -1, -1, -6);
			
				String _TQS=StringManager.getProperty("T575");
				// Text is wrapped to 95% of the box width, for example 190 for a box 200 wide.
				int iw_=box27W-(box27W/20);
				int lines_=Loader.getBlockTextHeight(_TQS, 4, 0, 1000, 17, iw_, 0);
				int text_spaces_ = (lines_ - 1 ) * Game.imgFnt[4].baseline;
				int h_=Game.imgFnt[4].getHeight()*lines_+text_spaces_;
				// Vertical centring: the text block is lines_ font heights tall plus one baseline
				// gap between each pair of lines, and half of that is taken off the box centre.
				Loader.drawBlockText(_TQS, 4, TriKnoX+(ResultWnd.box27W/2), TriKnoY+(box27H/2)-(h_/2), 17, iw_, 0);
			
				int arr_h=Loader.getAnimationRect(42, 0)[0][3];
				// dy is a fixed offset of four times dConst.var(94); dy1 scales that value by a
				// dConst.sin entry divided by 1024, so for var(94) 3 and an entry of 512 the arrow
				// sits 12 + 1 = 13 right of StrelX and 13 higher.
				int dy=dConst.var(94)<<2;int dy1=(dConst.var(94)*dConst.sin[frame%dConst.sin.length])/(int)1024;
				Loader.drawAnimation(42, 4, StrelX+dy+dy1, StrelY-arr_h-dy-dy1);
			}
			if (((ButtonM)items[2]).style == 1) {
				Loader.g.drawRegionWithScale(Game.kameraImg,0,0,Game.kameraImg.getWidth(),Game.kameraImg.getHeight(),0,175,460,20,7,7);
			}


		}
		
		
	}
	
	
	
	/**
	 * Only the two network command values open a notice; each builds a modal Window with a third
	 * of the parent's height and half its width, and the commands differ only in the message text.
	 */
	private void showWindow(int command) {
		String _TCS = "";
		
		if (command == WND_NET_ROLIKA || command == WND_NET_INTER) {
			if (command == WND_NET_ROLIKA) {
				_TCS = StringManager.getProperty("T566");
			} else {
				_TCS = StringManager.getProperty("T598");
			}
			
			GameView.showModal(new Window(p, true, p.Width >> 1, p.Height / 3, StringManager.getProperty("T16"), _TCS, null, null, null, 0, 0, WND_NET_ROLIKA));
		}
		
		
	}
	
	/**
	 * Adds cash to both maxGold and the Match3 screen's gold and updates the shown string at once,
	 * for example maxGold 40 and cash 20 show "60". It returns false and changes nothing when
	 * TriKno is off. Because items[2] is left at style -1, modalResult() keeps ignoring that
	 * button afterwards.
	 */
	public boolean addCoint(int cash)
	{
		if (TriKno)
		{
			TriKnoDisabled=false;
			goldString = Integer.toString(maxGold+=cash);
			((Match3)p).gold+=cash;
			((ButtonM)items[2]).setStyle(-1);
			return true;
		}
		return false;
	}
	
}
