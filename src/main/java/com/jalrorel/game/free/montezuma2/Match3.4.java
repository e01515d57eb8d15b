package com.jalrorel.game.free.montezuma2;

public class Match3 extends GameScreen
implements Golovo
{
    public static int kadrXod = -1;
    public static int nomXod  = -1;
    public static int proigr  = -1;
    public static int puzzLevel;
    public static boolean toVV2;
    public static boolean needToVV2;
    public static int gameTimeForADS;
    public static boolean nadoADS;
    public static boolean nadoXodit;
    public static boolean TETKA_END_LEVEL;
    private static int iii =0;
    private static int nError;
    private int synchronizeStep = -1;
    private int kudaPosleGdite = 0;
    public int level;
    private int hint;
    private int hintTime;
    private int hintInterval;
    private int hintIntervalMax;
    private int hintCount;
    private int frame;
    public int gameTime;
    private int gameTimeTotal;
    public int score;
    public int globalScore;
    public int crystals;
    public int maxCrystals;
    private int crystalsCount;
    private long deltaT;
    private int millis;
    public  Town town;
    private int seconds;
    private int minutes;
    public  String timeString;
    private byte[] awards;
       Match3Solution match3;
    private boolean autoHint;
    private int bronTime;
    private int silverTime;
    private int goldTime;
    private int cursorFrame;
    private int crystalBarMax;
    private int crystalBarH;
    private int crystalBarCurH;
    private int crystalBarSpeed;
    private int clockType;
    private int clockX;
    private int clockY;
    public int clockCenterX;
    public int clockCenterY;
    private String scoreString;
    private int scoreX;
    private int scoreY;
    private int superProgress;
    private int superProgressInc;
    private int scoreTmp;
    private boolean superMode;
    private int superAdd;
    private int scoreAdd;
    private int[] awardParam;
    private int currentTotem;
    private int combo;
    private boolean checkCombo;
    private int dust_out_speed;
    public int totemShakeX;
    public int totemShakeY;
    public long comboTime;
    private int comboItems;
    private int comboCrystals;
    private int comboBonus;
    private int comboFrozen;
    private boolean comboStart;
    public int bestCombo;
    public int currentLesson;
    private int itemSize;
    public int boardX;
    public int boardY;
    private int taskN;
    private Match3Board mb;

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
        Loader.drawAnimation(37, clockType+3, touch[9][0], touch[9][1]);

        if( Game.gameMode==0 && clockType>0 )
        {
            // The bar fills toward goldTime and then restarts for the span up to silverTime. With
            // a 200 px width and goldTime 60, time 30 gives 100 px. With silverTime 120, time 90
            // gives 30*200/60 = 100 px.
            int currWidth=touch[9][2]-touch[9][0];
            if( gameTime<=goldTime )
            {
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
        // Orientation 0 is landscape. Any other value draws the portrait layout.
        if (Game.orientation == 0)
            drawLandscape();
        else
            drawPortrait();
    }

    @Override
    public void process()
    {
        // Handshake state machine. Step 0 opens window 10 unless it is already up, step 1 waits
        // one frame, and step 2 makes the blocking call. So the call always runs at least two
        // frames after the window was requested. Window animation stays off until step 2 finishes.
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
                    // kudaPosleGdite chooses the follow-up: 1, 3 and 5 send the score, 2 registers
                    // and then sends, and 4 syncs. Each ends on window 7 except a restarted
                    // handshake.
                    if( kudaPosleGdite==1 )
                    {
                        Game.neNadoVMenu = true;
                        nError = YourCraft.sendScores(Game.gameMode,score);
                        nError = Game.proEr14(nError);
                        // The score is added to the local records only when the send returns 202.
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
                        nError = YourCraft.registr();
                        nError = Game.proEr14(nError);
                        // On 9191 the handshake restarts from step 0 and sends the score next as
                        // case 3. Any other non-zero error ends on window 7 without sending.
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
                        // A successful registration restarts the handshake so the score send is
                        // case 5.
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
            deltaT = Game.deltaT;
            // The remainder above 1000 ms is kept, so no time is lost. At most one second is
            // counted per frame, and a long frame is caught up over the following frames.
            millis = (int)(millis + deltaT);
            if (millis >= 1000)
            {
                millis -= 1000;
                seconds++;
                gameTime++;
                // gameTimeForADS counts only quest seconds while ads are enabled, and it is
                // compared with Game.skokaSekDoInter below.
                if (Game.gameMode == 0 && Game.nadoReklamu!=0)
                    gameTimeForADS += 1;
                if (Game.gameMode == 0)
                    Game.questTime++;
                else if (Game.gameMode == 2)
                    Game.puzzleTime++;
                if (Game.gameMode == 0 && gameTime > gameTimeTotal) {
                    initClock();
                }
                Awards.checkAward(23, null);
                if (seconds >= 60) {
                    seconds -= 60;
                    minutes++;
                }

                updateTimeString();
            }
            if (cursorFrame > 0)
                cursorFrame++;

            pushAwards();
            // Only one window can be chosen per frame. The board result comes first, then the
            // window-19 time limit, then window 20.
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

            // toVV2 lasts a single frame. It has to be set again before each check.
            toVV2=false;
            calcScore();
            if( !Game.pokazPuzz )
            {
                // A combo is closed once 1100 ms pass without startMove() resetting comboTime.
                // Tiers are 9+ for 206, 6+ for 205 and 4+ for 204, and below 4 nothing is shown.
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
                // The increment comes after the check, so the frame that closes a combo restarts
                // counting from this frame's deltaT.
                comboTime += deltaT;
            }
            else
            {
                this.checkCombo = false;
                combo = 0;
                this.comboStart = false;
                this.comboItems = 0;
                this.comboCrystals = 0;
                comboBonus = 0;
                this.comboFrozen = 0;
                comboTime = 0L;
            }
            // While the board animates, any hint is dropped, so an auto hint is searched again
            // afterwards.
            if (mb.isAnimation)
            {
                hint = -1;
                hintCount = 0;
            }
            // plays back the stored moves of the shown puzzle
            if( Game.gameMode==2 && Game.pokazPuzz && (!mb.isAnimation || (Game.isTouch&&Game.puzzle.match3.level==20)) )
            {
                // Playback starts only when proigr is 0. It runs while proigr is 1, and the -1
                // values set at the end stop it.
                if( !mb.isAnimation && nomXod==-1 && proigr==0 )
                {
                    proigr=1;
                    nomXod=0;
                    kadrXod=10;
                    // On touch, level 20 plays the move list stored at index 40. It also keeps
                    // playing during animation, per the condition above.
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
                        // kadrXod is a frame countdown between steps. Each move needs two steps,
                        // alternated by nadoXodit. One selects the cell itself and is followed by
                        // 40 frames. The other selects the neighbour in direction 0..3 (+x, -x,
                        // +y, -y), is followed by 10 frames and advances nomXod.
                        if( kadrXod==0 )
                        {
                            // The +1 puts the point inside the cell rather than on its edge.
                            // selectItem takes board-relative coordinates, hence pX-boardX.
                            pX=Game.puzzle.match3.boardX+xodi[puzzLevel][nomXod][0]*Match3Item.itemSize+1;
                            pY=Game.puzzle.match3.boardY+xodi[puzzLevel][nomXod][1]*Match3Item.itemSize+1;
                            if( nadoXodit )
                            {
                                kadrXod=40;
                            }
                            else
                            {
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
                                if (nomXod == xodi[puzzLevel].length)
                                {
                                    proigr = -1;
                                    nomXod = -1;
                                    kadrXod = -1;
                                }
                            }
                            nadoXodit=!nadoXodit;
                            cursorFrame=2;
                            mb.selectItem(pX-boardX,pY-boardY);
                        }
                        else
                        {
                            kadrXod--;
                        }
                    }
                }
            }
            // hintTime and hintInterval are millisecond countdowns. When hintTime expires it
            // clears the shown hint, and when hintInterval expires it clears hintIntervalMax.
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
                    hintIntervalMax = 0;
                }
            }
            if( hintTime>0 )
            {
                // An auto hint is looked up again whenever it was cleared while its time is still
                // running.
                if( hintCount==0 && autoHint )
                {
                    showHint(100,hintTime,hintInterval,true);
                }
            }

            taskAction();

            if( scoreAdd>0 )
            {
                // The score rolls up over several frames. Each step is a fifth of the rest,
                // rounded to the nearest 10, never below 10 and never above the rest. For example,
                // 237 pending gives 47, which rounds to 50, leaving 187. 40 pending goes up in
                // steps of 10.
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
                // Award 21 receives the total added during this roll-up, not the running score.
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

            // The bar grows toward crystalBarH by crystalBarSpeed per frame, and gameOver() runs
            // as soon as it reaches crystalBarMax. In quest mode a bar already at max also ends
            // the game, once in game.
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
                gameOver();
            }

            if( superAdd>0 && !Game.pokazPuzz )
            {
                // Progress is kept with 10 fractional bits. The cap 0x19000 is 100<<10 = 102400,
                // and reaching it switches on super mode.
                superProgress += superProgressInc<<10;
                --superAdd;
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
                        // In super mode the full scale drains over upgradeParam[1][level-1] ms, or
                        // over 10000 ms without the upgrade. A 16 ms frame at 10000 ms removes
                        // 16*102400/10000 = 163.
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
                    // Outside super mode progress drops by a fixed dust_out_speed per frame,
                    // whatever the frame length.
                    superProgress -= dust_out_speed;
                }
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
            
            if( Game.gameMode==1 &&
                HCLib.getGlobalProperty("P_"+Game.player.ID+"_ENDLESS_first_start", true) &&
                !Game.isAMmess &&
                !Platform.isGameMess
              )
            {
                showLesson( 24 );
            }

            if(Game.gameMode==1 && !Game.isAMmess && !Platform.isGameMess&&currentLesson== -1 && nadoADS){
            	nadoADS=false;
                if(Game.canStartLockScreenHD()) {
                	Match3.TETKA_END_LEVEL=false;
                    showWindow(24);
                }
            }

            if(Game.gameMode==0 && Game.nadoReklamu==1 && !Game.isAMmess && !Platform.isGameMess&& GameView.notWnd() && gameTimeForADS>Game.skokaSekDoInter && Game.canStartLockScreenHD()){
            	Match3.TETKA_END_LEVEL=false;
                showWindow(24);
            }
            frame++;

            playSound();
        }
    }

    private void cheat()
    {
        // Debug shortcuts. Button 4 ends the game. Button 9 in quest mode moves the clock to the
        // next time threshold, gold or silver, and rebuilds minutes and seconds from it.
        if( selected==4 )
        {
            {
                gameOver();
            }
            selected=-1;
        }
        else if( selected==9 )
        {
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

    private void testAwards_()
    {
        // Marks each award as earned in turn, cycling through the list, and queues its message.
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

    public boolean showHint(int amount, int time, int timeInterval, boolean auto)
    {
        autoHint = auto;
        hintTime = time;
        hintInterval = timeInterval;
        // hintIntervalMax keeps the first interval until the countdown in process() clears it.
        if( hintIntervalMax==0 )
        {
            hintIntervalMax = timeInterval;
        }
        boolean rt = mb.getMoves();
        if (rt) {
            hintCount = 0;
            int[][] moves = mb.moves;
            int hintN = moves.length;
            for (int i = 0; i < hintN; i++) {
                // Only entries with a non-negative first value are real moves, and the count is
                // capped at amount.
                if (moves[i][0] >= 0)
                    hintCount++;
            }
            if (hintCount > amount) {
                hintCount = amount;
            }
            hint = 0;
            playSound(11);
        }else if( !auto ){
            hintInterval=0;
        }
        return rt;
    }

    private void undo()
    {
        mb.undo();
        // Crystals are recounted from the restored board. Pending tasks, super mode and the
        // crystal bar are reset to match it.
        crystals = maxCrystals-mb.getCrystals();
        crystalsCount = crystals;
        taskN = 0;

        superMode = false;
        superProgress = 0;
        superAdd = 0;

        initCrystalBar();
        scoreString=Integer.toString(score+globalScore);
    }

    private void pushAwards()
    {
        // The snapshot is taken at the start of the frame. testAwards() later queues a message for
        // every award whose state changed in between.
        int awardsCount=awards.length;
        for (int i = 0; i < awardsCount; i++)
            awards[i] = (byte)Awards.awards[i][0];
    }

    private void testAwards()
    {
        final int[][] awardsTest=Awards.awards;
        int awardsCount=awards.length;
        for (int i = 0; i < awardsCount; i++) {
            if (awards[i] != awardsTest[i][0]) {
                addTask(new int[]{3, i, 2500});
            }
        }
    }
}
