package com.jalrorel.game.free.montezuma2;

/**
 * Match-3 play screen. It keeps score, clock and hint state, and a list of animation tasks. Each
 * task row holds its type in slot 0 and a started flag in slot 1.
 */
public class Match3 extends GameScreen implements Golovo {
    public static boolean nadoADS;
    public static boolean needToVV2;
    public static int gameTimeForADS;
    private String maxCrystalsString;
    private int[] awardParam;
    public int bestCombo;
    public int boardWidth;
    public int boardX;
    public int boardY;
    public int destroyed;
    public int endGame;
    private int frame;
    public int gold;
    private int goldTime;
    private boolean[] hideTotem;
    public int mask;
    public int maxCrystals;
    public int minMoves;
    public int moves;
    private int scoreAdd;
    private int silverTime;
    private boolean superMode;
    private int[][] task;
    public int usedBonus;
    public int usedTotem;
    private int crystalsCount;
    private int currentTotem;
    private int frameDiv;
    public int gameTime;
    private int hintFreeCount;
    private int hintInterval;
    private int hintIntervalMax;
    private int hintTime;
    private int itemSize;
    private int millis;
    private int minutes;
    private int mixCount;
    private int seconds;
    public int score;
    private int superAdd;
    private int superProgress;
    private int taskN;
    private int[] pathX;
    private int[] pathY;
    public int boardTouch;
    public int level;
    public int crystals;
    public Town town;
    private boolean autoHint;
    private boolean forbidTotem;
    private int[] currentTask;
    private Match3Board mb;

    public void addScore(int value) {
        this.scoreAdd += value;
    }

    /**
     * Resets every per-round counter and rebuilds or refills the board. needToVV2 is set only in
     * game mode 0 from level 2 up.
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
        if (Game.pokazPuzz) {
            reinitBoard();
        } else {
            // The board is cleared so initBoard builds a new one. initBoard must assign mb,
            // because the lines below dereference it.
            this.mb = null;
            initBoard();
        }
        // This runs after either branch, so a reused board and a new board both get the current
        // layout and item size.
        this.mb.boardX = this.boardX;
        this.mb.boardY = this.boardY;
        Match3Board.itemSize = this.itemSize;
        boolean z = true;
        Match3Board match3Board = this.mb;
        // fillBoard receives true only in game mode 2.
        if (Game.gameMode != 2) {
            z = false;
        }
        match3Board.fillBoard(z);
        this.moves = 0;
        initScore();
        // Queues the type-2 task that drawAction shows through drawLevelNum.
        addTask(new int[]{2, 3000});
        playSound(2);
    }

    /**
     * Ends a round according to Game.gameMode. Mode 1 advances the level, pays out, saves and
     * continues on this screen. Modes 0 and 2 compute the result tier and open window 0.
     */
    private void gameOver() {
        if (Game.gameMode == 1) { // ENDLESS mode
            this.awardParam[0] = 1;
            Awards.checkAward(25, this.awardParam);
            Game.endlessScore = this.score;
            this.crystals = 0;
            this.crystalsCount = 0;
            initCrystalBar();
            this.level++;
            // The stored endless level is one-based, so level index 9 after the increment is
            // tracked as 10.
            int realLevel = this.level + 1;
            Game.endlessLevel = realLevel;
            if (realLevel == 10) {
                Platform.track("/Infinity/10Levelgain");
            } else if (Game.endlessLevel == 50) {
                Platform.track("/Infinity/50Levelgain");
            }
            // Clamp to the last Levels row, so endless levels past the table reuse that row's
            // parameters.
            int l = this.level > Levels.levels.length - 1 ? Levels.levels.length - 1 : this.level;
            int i = Levels.levels[l][12];
            if (i >= 0) {
                this.town.openBuilding(i, Levels.levels[l][13]);
            }
            initBonus();
            Game.records.addRecord(Game.gameMode, Game.endlessScore);
            Game.saveGame();
            getItemList(l);
            this.mb.initLevelParams(l);
            this.maxCrystals = Levels.levels[l][0];
            if (this.level > l) {
                this.maxCrystals += this.level - l;
            }

            // This formula sets the final crystal target: below level 20 it is (level+1)*5 (3
            // gives 20, 19 gives 100), and from 20 on it is level+81 (20 gives 101).
            int endlessLevel = this.level;
            if (endlessLevel < 20) {
                this.maxCrystals = (endlessLevel + 1) * 5;
            } else {
                this.maxCrystals = endlessLevel + 81;
            }

            // The stored maximum must be read before it is raised below. Otherwise a new record
            // would already equal the current level and always pay 5. A replayed level pays 5.
            // Below level 5 it pays level*5 (3 gives 15). From 5 to 20 it pays 25 + (level-6)/3*5,
            // where the division truncates toward zero: 5 gives 25, 9 gives 30, 20 gives 45. From
            // 21 on it pays 50.
            int savedMaxEndless = HCLib.getGlobalProperty("P_" + Game.player.ID + "_ENDLESS_max_level", -1);
            int currentEndless = this.level;
            int rewardAdd = 50;
            if (savedMaxEndless >= currentEndless) {
                rewardAdd = 5;
            } else if (currentEndless < 5) {
                rewardAdd = currentEndless * 5;
            } else if (currentEndless < 21) {
                rewardAdd = 25 + (currentEndless - 6) / 3 * 5;
            }
            Platform.GameAddProduct(true, rewardAdd, " ", " ", false, false, true);
            // nadoADS is set only from level 2 on, and only when Game.nadoReklamu is 1.
            if (this.level >= 2 && Game.nadoReklamu == 1) {
                nadoADS = true;

            } else {
                nadoADS = false;
            }

            HCLib.setGlobalProperty("P_" + Game.player.ID + "_EML", this.level);
            HCLib.setGlobalProperty("P_" + Game.player.ID + "_EMF", true);
            HCLib.setGlobalProperty("P_" + Game.player.ID + "_EHL", this.level);
            HCLib.setGlobalProperty("P_" + Game.player.ID + "_EHF", true);
            // Re-read here because the property is only ever raised, never lowered.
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
            // Whole seconds are compared with the thresholds, and a time equal to a threshold
            // earns the better tier. endGame and mask use 0, 1 and 2 for the three tiers.
            int time = (this.minutes * 60) + this.seconds;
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
            // A negative stored result sends the level-up event and keeps the full reward. A tier
            // number lower than the stored one (a better time) pays only the difference: the
            // stored tier's reward (column 6, 9 or 10) is subtracted. Any other case pays 40
            // percent, truncated, so 250 becomes 100.
            if (Game.quest.levelTime[this.level] < 0) {
                Application.d2dSendLevelUpEvent(this.level + 1);
            } else if (this.endGame < Game.quest.levelTime[this.level]) {
                int coinsToRemove = Levels.levels[this.level][10];
                if (Game.quest.levelTime[this.level] == 0) {
                    coinsToRemove = Levels.levels[this.level][6];
                } else if (Game.quest.levelTime[this.level] == 1) {
                    coinsToRemove = Levels.levels[this.level][9];
                }
                this.gold -= coinsToRemove;
            } else {
                this.gold = (this.gold * 40) / 100;
            }
            Platform.track("/Adventure/LevelFinish" + this.level);
            showWindow(0);
        } else if (Game.gameMode == 2) {
            playSound(3);
            this.minMoves = Levels.levels[this.level][14];
            if (!Game.pokazPuzz) {
                // A zero maxItems is replaced before the division below, with 64 or a per-level
                // count, so the divisor is never zero.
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
                // Percentage of items cleared: 64 items with 16 left gives 75.
                this.destroyed = ((this.mb.maxItems - this.mb.getItemsLast()) * 100) / this.mb.maxItems;
                // A negative minMoves gives the top tier for any move count, and so does finishing
                // within minMoves.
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
     * Draws every task in task[0..taskN) whose slot 1 is non-zero. Unknown types draw nothing.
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
                            for (j = 1; j < 5; j++) {
                                // Points whose position equals the head position in slot 8 are
                                // skipped, so nothing is drawn over the head.
                                if (this.task[p][8] != this.task[p][j + 9]) {
                                    Loader.drawAnimation(31, 2, GameUtil.getPos(this.task[p][3], this.task[p][6], this.task[p][8], this.task[p][j + 9]), GameUtil.getPos(this.task[p][4], this.task[p][7], this.task[p][8], this.task[p][j + 9]));
                                }
                            }
                            if (this.task[p][8] != this.task[p][9]) {
                                Loader.drawAnimation(5, this.task[p][2], GameUtil.getPos(this.task[p][3], this.task[p][6], this.task[p][8], this.task[p][9]), GameUtil.getPos(this.task[p][4], this.task[p][7], this.task[p][8], this.task[p][9]));
                                break;
                            }
                            break;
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
                            if (this.task[p][6] == 0) {
                                String scoreString = Integer.toString(this.task[p][2]);
                                if (this.task[p][8] > 1) {
                                    // Builds "base X multiplier = product" only when the
                                    // multiplier in slot 8 exceeds 1, for example "50 X 3 = 150".
                                    scoreString = new StringBuilder(String.valueOf(new StringBuilder(String.valueOf(scoreString)).append(" X ").append(Integer.toString(this.task[p][8])).append(" = ").toString())).append(Integer.toString(this.task[p][2] * this.task[p][8])).toString();
                                }
                                Game.imgFnt[1].drawString(scoreString, this.task[p][3], this.task[p][4], 3);
                                break;
                            }
                            break;
                        case 6: {
                            // Each entry owns four consecutive frames, one per direction, drawn
                            // around the centre in slots 3 and 4 with the pathX and pathY offsets
                            // indexed by slot 9.
                            int frameBase = this.task[p][2] << 2;
                            int leftX = this.task[p][3] - this.pathX[this.task[p][9]];
                            // reflect back into the board when past the left edge
                            if (leftX < this.boardX) {
                                // Mirror about boardX: with boardX 10, a leftX of 4 becomes 16.
                                leftX = this.boardX - leftX + this.boardX;
                            }
                            Loader.drawAnimation(23, frameBase, leftX, this.task[p][4]);
                            Loader.drawAnimation(23, frameBase + 1, this.task[p][3], this.task[p][4] - this.pathY[this.task[p][9]]);
                            int rightX = this.task[p][3] + this.pathX[this.task[p][9]];
                            int rightLimit = this.boardX + this.boardWidth - this.itemSize;
                            // reflect back into the board when past the right edge
                            if (rightX > rightLimit) {
                                // Mirror about rightLimit: with rightLimit 200, a rightX of 210
                                // becomes 190.
                                rightX = rightLimit - rightX + rightLimit;
                            }
                            Loader.drawAnimation(23, frameBase + 2, rightX, this.task[p][4]);
                            Loader.drawAnimation(23, frameBase + 3, this.task[p][3], this.task[p][4] + this.pathY[this.task[p][9]]);
                            break;
                        }
                        case 7:
                            Loader.drawAnimation(this.task[p][2], this.task[p][5], this.task[p][3], this.task[p][4]);
                            break;
                        case 8:
                            if (this.task[p][2] == 0) {
                                // The base frame is direction*2, and (frame >> frameDiv) & 1
                                // alternates between two frames every 2^frameDiv frames. Slot 9
                                // offsets the sprite left, up, right or down for direction 0 to 3.
                                Loader.drawAnimation(25, (this.task[p][2] << 1) + ((this.frame >> this.frameDiv) & 1), this.task[p][3] - this.task[p][9], this.task[p][4]);
                            } else if (this.task[p][2] == 1) {
                                Loader.drawAnimation(25, (this.task[p][2] << 1) + ((this.frame >> this.frameDiv) & 1), this.task[p][3], this.task[p][4] - this.task[p][9]);
                            } else if (this.task[p][2] == 2) {
                                Loader.drawAnimation(25, (this.task[p][2] << 1) + ((this.frame >> this.frameDiv) & 1), this.task[p][3] + this.task[p][9], this.task[p][4]);
                            } else if (this.task[p][2] == 3) {
                                Loader.drawAnimation(25, (this.task[p][2] << 1) + ((this.frame >> this.frameDiv) & 1), this.task[p][3], this.task[p][4] + this.task[p][9]);
                            }
                            break;
                        case 9:
                            if (this.task[p][4] == 0) {
                                Loader.drawAnimation(26, this.task[p][5], this.task[p][2], this.task[p][3]);
                            }
                            break;
                        case 10:
                            k = 0;
                            while (k < this.task[p][16]) {
                                // Only slot 16 points are drawn, not a fixed five. The & 7 keeps
                                // the frame in 0 to 7.
                                Loader.drawAnimation(20, this.task[p][8] & 7, GameUtil.getPos(this.task[p][3], this.task[p][5], this.task[p][9], this.task[p][k + 10]), GameUtil.getPos(this.task[p][4], this.task[p][6], this.task[p][9], this.task[p][k + 10]));
                                k++;
                            }
                            break;
                        case 11:
                            for (k = 0; k < 5; k++) {
                                Loader.drawAnimation(this.task[p][2], this.task[p][8] & 7, GameUtil.getPos(this.task[p][3], this.task[p][5], this.task[p][9], this.task[p][k + 10]), GameUtil.getPos(this.task[p][4], this.task[p][6], this.task[p][9], this.task[p][k + 10]));
                            }
                            break;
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
     * Marks the current task started and initialises its per-type progress slots before drawing
     * begins.
     */
    private void initAction() {
        this.currentTask[1] = 1;
        int k;
        switch (this.currentTask[0]) {
            case 0:
                // Path tasks store the straight-line length from start to target. The squared
                // length is 2500 for a 30 by 40 offset.
                this.currentTask[8] = GameUtil.sqrt(((this.currentTask[6] - this.currentTask[3]) * (this.currentTask[6] - this.currentTask[3])) + ((this.currentTask[7] - this.currentTask[4]) * (this.currentTask[7] - this.currentTask[4])));
                for (k = 0; k < 5; k++) {
                    this.currentTask[k + 9] = 0;
                }
                this.currentTask[14] = 0;
                break;
            case 1:
                // Flags the totem in slot 2 while its animation runs. restart clears every flag.
                this.hideTotem[this.currentTask[2]] = true;
                this.currentTask[9] = GameUtil.sqrt(((this.currentTask[5] - this.currentTask[3]) * (this.currentTask[5] - this.currentTask[3])) + ((this.currentTask[6] - this.currentTask[4]) * (this.currentTask[6] - this.currentTask[4])));
                this.currentTask[10] = 0;
                break;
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
                this.currentTask[10] = GameUtil.sqrt(((this.currentTask[8] - this.currentTask[6]) * (this.currentTask[8] - this.currentTask[6])) + ((this.currentTask[9] - this.currentTask[7]) * (this.currentTask[9] - this.currentTask[7])));
                this.currentTask[11] = 0;
                this.currentTask[12] = dConst.var(26);
                this.currentTask[13] = 1;
                break;
            case 5:
                this.currentTask[7] = 0;
                break;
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
            // Type 8 starts on the board edge chosen by the direction in slot 2, keeping the other
            // coordinate. Its travel distance is one boardWidth.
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
                    // The bottom edge is computed with boardWidth too, so the layout treats the
                    // board as square.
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
                // Slot 16 sets how many point slots are cleared, so it must stay no larger than
                // the row length minus 10. The other path types always clear five.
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
}
