package com.jalrorel.game.free.montezuma2;

import com.devtodev.analytics.external.analytics.DTDCustomEventParameters;

/**
 * Game screen for a match-3 level. modalResult dispatches on the window's ID and then on the
 * pressed button index; most windows treat 1048560 the same as button 0.
 */
public class Match3 extends GameScreen implements Golovo {
    public int level;
    public int currentLesson;
    private int minutes;
    public int gameTime;
    public int endGame;
    public static boolean nadoXodit;
    public static int proigr = -1;
    public static int nomXod = -1;
    public static int kadrXod = -1;
    private boolean FyberRWDisabled = false;
    public static long removeADtime = 3000L;
    private static int skoka_net_gold;
    private static boolean updateBackground;
    private Match3Board mb;
    private int synchronizeStep = -1;
    private int kudaPosleGdite = 0;
    public static int gameTimeForADS;
    private int[] awardParam;
    public static boolean TETKA_END_LEVEL;

    @Override
    public void modalResult(Window w, int modal) {
        // Set for every modal result, before any window-specific branch runs, including the
        // branches that return early.
        updateBackground = true;
        if (w.ID == 0) {
            if (modal == 0 || modal == 1048560) {
                if (Game.pokazPuzz) {
                    Game.pokazPuzz = false;
                    updateLevelString();
                    GameView.closeModal();
                    // The undo position saved in Game is copied back to the board first, so that
                    // undo() or restart() works from it; zero or less means there is nothing to
                    // undo, so the level restarts.
                    mb.undoPos = Game.undoPos;
                    if (mb.undoPos > 0) {
                        undo();
                    } else {
                        restart();
                    }
                    mb.selectedItem = -1;
                    return;
                }
                // An ad before leaving runs only when nadoReklamu is 1 and no rewarded video was
                // watched. In mode 0 it also needs level 2 or later, or levelTime[2] of at least
                // 0.
                if (Game.nadoReklamu == 1 && (Game.gameMode != 0 || this.level >= 2 || Game.quest.levelTime[2] >= 0)
                        && !Game.smotreliRV) {
                    // Show ad before end game
                    GameView.closeModal();
                    if (Game.gameMode == 2) {
                        if (Game.canStartLockScreenHD()) {
                            // This flag makes window 25 end the level once the ad flow closes. If
                            // the ad screen cannot start, the level ends at once.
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
                // Affordability counts Town.gold plus pokupCntGold. gameTime and minutes drop
                // together, 120 for 2 minutes, so the clock and the time string stay in step.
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
                    // Records the missing price before window 17 is shown.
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
                if (fyberSP.enabledRVdu()) {
                    // The time limit comes from a global property chosen by test group: group 1
                    // reads "lvl_add_time_a", any other reads "_b"; the default is 30.
                    int maxSeconds = HCLib.getGlobalProperty("lvl_add_time_" +
                            (HCLib.getGlobalProperty("AMPL_test_group", 0) == 1 ? "a" : "b"), 30);
                    Game.fyber.showRW(5, maxSeconds);
                    // Set after a rewarded video starts, so further video buttons on this screen
                    // fall through with no effect.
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
                if (Game.pokazPuzz) {
                    restart();
                    // These four statics always change together. 0/-1/-1/true is set when entering
                    // the puzzle-solution state, and -1/-1/-1/false when leaving it.
                    proigr = 0;
                    nomXod = -1;
                    kadrXod = -1;
                    nadoXodit = true;
                } else {
                    restart();
                }
                GameView.closeModal();
            } else if (modal == 2) {
                // Mode 1 leaves endGame unchanged.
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
                    // Written and saved only on the first time for each player ID.
                    if (HCLib.getGlobalProperty("SLALI_" + Game.player.ID, 0) == 0) {
                        HCLib.setGlobalProperty("SLALI_" + Game.player.ID, 1);
                        HCLib.saveGlobalProperties();
                    }
                    Game.pauseGame();
                } else if (Game.pokazPuzz) {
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
                    // Leaving this state goes to the main menu instead of resuming play.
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
            // 0 means enough gold and not bought on this level. 1 means enough gold and already
            // bought here. 2 means not enough gold.
            int canBuyMix = 0;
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
            // Same 0/1/2 encoding as the mix purchase, using the hint properties and price.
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
                Game.pokupPuzzleLevels[this.level] = true;
                // Price tiers by zero-based level: 0-9 cost 30, 10-19 cost 50, 20-29 cost 80, and
                // 30 or more cost 100.
                int price = 30;
                if (this.level >= 30) price = 100;
                else if (this.level >= 20) price = 80;
                else if (this.level >= 10) price = 50;
                minusPrice(price);
                DTDCustomEventParameters params = new DTDCustomEventParameters();
                // The event reports the level one-based.
                params.add("level", this.level + 1);
                Application.SendD2DEvent("buy_puzzle_solution", params);
                // The purchase is saved at once. A second save follows after the board and undo
                // position are stored.
                Game.saveGame();
                if (Game.gpgs != null && Game.gpgs.isSignedIn()) {
                    Game.gpgs.processSave();
                }
                GameView.closeModal();
                mb.selectedItem = -1;
                // The board is saved only while no animation runs. undoPos is then stored in Game,
                // so leaving the solution state can restore it.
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
            // Guards the index into Game.lessons; -1 means no lesson is active.
            if (this.currentLesson >= 0 && this.currentLesson < Game.lessons.length) {
                if (this.currentLesson == 24) {
                    HCLib.setGlobalProperty("P_" + Game.player.ID + "_ENDLESS_first_start", false);
                    HCLib.saveGlobalProperties();
                }
                Game.lessons[this.currentLesson] = 1;
                // After lesson 0 on a non-touch device, lesson 23 follows, unless it was already
                // seen or pokazPuzz is set.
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
                if (Game.player.isReg) {
                    // Registered players start the step sequence at 0. kudaPosleGdite (1 to 4)
                    // selects where it leads afterwards.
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
                // Closing does nothing until removeADtime has gone negative.
                if (Match3.removeADtime < 0) {
                    GameView.closeModal();
                    // Window animation is restored from the dConst setting after the ad windows
                    // turn it off.
                    Window.animate = dConst.var(78) == 1;
                    if (Game.gameMode != 1) {
                        Game.endGame(); return;
                    }
                }
            } else if (modal == 1) {
                // If the shop call returns false, the window stays open.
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
            // Animation is off while the ad window sequence runs. Windows 16, 21 and 25 restore
            // it.
            Window.animate = false;
            GameView.closeModal();
            if (Game.gameMode == 1) {
                Game.fyber.showFyberInt(1);
            } else if (Game.gameMode == 2) {
                Game.fyber.showFyberInt(2);
            } else if (Game.gameMode == 0) {
                // Only mode 0 resets the ad timer here; window 25 resets it again for every mode.
                gameTimeForADS = 0;
                Game.fyber.showFyberInt(0);
            }
            showWindow(25);
        } else if (w.ID == 25) {
            if (modal == 0 || modal == 1048560 || modal == 2) {
                GameView.closeModal();
                gameTimeForADS = 0;
                Window.animate = dConst.var(78) == 1;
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
                    // At the end of a level, button 1 sets Mapa.nadoPokupat and ends the level
                    // instead of opening the shop from here.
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
                // Button 0 stores "*" as the e-mail and goes on to the pending shop item, if its
                // index is 0 or more.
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
}
