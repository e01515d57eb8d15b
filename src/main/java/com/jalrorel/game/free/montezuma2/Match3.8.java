package com.jalrorel.game.free.montezuma2;

public class Match3 extends GameScreen implements Golovo {

	public static boolean nadoXodit = false;
	private int cursorX,cursorY;

	public static int[] lsButtons;
	private Match3Board mb;
	public int score;
	private int mixCount;
	private int hintFreeCount;
	public int gameTime;
	private int gameTimeTotal;
	public int level;
	public static int nomXod = -1;
	public static int kadrXod = -1;
	public static int proigr = -1;
	private int oldX,oldY;
	private int goldTime;
	private int silverTime;
	private int minutes;
	private int clockType;
	private int seconds;
	private int itemSize;
	public static long removeADtime = 1000 * 3;
	public static long removeADinterval = 1000 * 3;
	private boolean FyberRWDisabled = false;
	private static int skoka_net_gold;
	private static int nError;
	private int[] awardParam;

	@Override
	public void pointerDragged(int tx, int ty) {
		if (!Game.pokazPuzz) {
		Match3Item[] items = mb.items;
		int s = mb.selectedItem;
		if (s < 0)
			return;
		if (items[s] == null)
			return;
		int ox = tx - oldX;
		int oy = ty - oldY;
		// drag shorter than half an item: nothing to do
		if (GameUtil.abs(ox) < itemSize >> 1 && GameUtil.abs(oy) < itemSize >> 1)
			return;
		// The dominant axis wins, and a tie goes vertical. With itemSize 64, a drag of 40 right
		// and 10 down targets x + 32 + 64, the centre of the right-hand neighbour.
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
		released = Loader.downTouch(touch, x, y);
		// A release only counts on the same control that was pressed. Otherwise it is cleared to
		// -1.
		if (released != selected) {
			released = -1;
		}
		if(released == 0) {
			showWindow(2);
		} else if (released == 9 && !Game.pokazPuzz) {
			if ((Game.gameMode == 2) && mb.hasUndo()) {
				undo();
				Game.playSound(0);
			}
		}		
		if (selected == 2) { // mix button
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
				// Remaining mixes come from three sources: the level count, purchased mixes and
				// the GLOB_MIX global property.
				if(mixCount + Game.pokupCntMix + HCLib.getGlobalProperty("GLOB_MIX", 0) > 0) {
					mixPressed();
				} else {
					// The intro is free only if the per-player stored level equals this level and
					// its flag is still true. Mode 0 uses the Q keys and mode 1 the E keys. Mode 2
					// is never free.
					boolean isFreeIntro = (((Game.gameMode == 0) && (HCLib.getGlobalProperty("P_" + Game.player.ID + "_QML", -1) == level) && (HCLib.getGlobalProperty("P_" + Game.player.ID + "_QMF", true))) || ((Game.gameMode == 1) && (HCLib.getGlobalProperty("P_" + Game.player.ID + "_EML", -1) == level) && (HCLib.getGlobalProperty("P_" + Game.player.ID + "_EMF", true))));
					// The "not enough gold" window appears only when gold plus purchased gold
					// falls short and this is not the free intro. Otherwise the offer window 13
					// decides.
					if((Town.gold + Game.pokupCntGold) < Game.skokaPEREMESHgold && !isFreeIntro) {
						Match3.skoka_net_gold = Game.skokaPEREMESHgold;
					    showWindow(17);
					} else {
						showWindow(13);
					}
				}	
			}
		} else if (selected == 3) { // hint button
			
			if (Game.gameMode == 2) {
				if (!Game.pokazPuzz) {
					// Order matters here. The board, game and undo position are saved before
					// pokazPuzz is set and the level restarts. The board is saved only when no
					// animation is running.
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
						// Resets the replay state (proigr 0, nomXod and kadrXod -1) and starts the
						// replay stepping.
						Match3.proigr = 0;
						Match3.nomXod = -1;
						Match3.kadrXod = -1;
						Match3.nadoXodit = true;
					} else {
						// Lottery price tiers are 30 below level 10, then 50 for 10–19, 80 for
						// 20–29 and 100 from 30. The same table is repeated in showWindow(18) and
						// must stay in step.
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
				if(hintFreeCount + Game.pokupCntHint > 0) {
					// The award is checked only when a hint was actually produced.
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
		// Clears the press so a later release cannot fire this button again.
		selected = -1;
	}
	
	@Override
	public void keyPressed(int key) {
		// A raw key of 0 is ignored. After conversion, 0 moves the cursor right.
		if (key != 0) {

			int s = mb.selectedItem;
			Match3Item[] items = mb.items;

			int half = itemSize >> 1;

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
				// For example, 125 seconds gives 2 minutes and 5 seconds.
				minutes = gameTime / 60;
				seconds = gameTime % 60;
			} else if (key == 12 && Game.isCheat) {
				testAwards_();
			} else if (key == 6 || key == 8) {
				Game.vibrate();
				showWindow(2);
			} else if (key == 4){
				Game.vibrate();
				// Cursor cells become pixel centres, cursorX * itemSize + half. Pressing the same
				// cell again deselects it.
				mb.selectItem(cursorX * itemSize + half, cursorY * itemSize + half);
				if (s == mb.selectedItem) mb.selectedItem = -1; // deselect
			} else if (key == 1){
				// The cursor stays within 0..7 on both axes. If an item is selected, the neighbour
				// is selected before the cursor moves.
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

	public void showWindow(int wnd_id) {
		// Any pending press is dropped before a window opens.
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
			// Without touch input, pause shows an empty modal.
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
				// Only the first %ss% is replaced. Without it, the text is shown as is.
				int pos = s.indexOf("%ss%");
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
			boolean isFreeIntro = (((Game.gameMode == 0) && (HCLib.getGlobalProperty("P_" + Game.player.ID + "_QML", -1) == level) && (HCLib.getGlobalProperty("P_" + Game.player.ID + "_QMF", true))) || ((Game.gameMode == 1) && (HCLib.getGlobalProperty("P_" + Game.player.ID + "_EML", -1) == level) && (HCLib.getGlobalProperty("P_" + Game.player.ID + "_EMF", true))));
			int price = Game.skokaPEREMESHgold;
			FyberRWDisabled = false;
			// Both MiHiWnd flags are set only for the affordable free intro. Gold alone clears the
			// first flag, and a shortage clears the second.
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
			
			// T700 is a shared text slot that the lock screen also writes.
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
			// LOCK_TIME is read in seconds, defaulting to 3, so 3 gives 3000 ms. It resets both
			// the remaining time and the interval.
			removeADtime = removeADinterval = (StringManager.getProperty("LOCK_TIME",3) * 1000);
			StringManager.setProperty("T700", StringManager.getProperty("T116"));
			Window.animate = false;
			Window win;
			// The second lock-screen button is added only when purchase 5 is enabled.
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
			// T700 is replaced by the formatted remaining time after the window is built.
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
			// Passes 3 when clockType is 1, otherwise 4.
			GameView
					.showModal(new VVWnd(this, Width - Width/3, 350, StringManager
							.getProperty("T283"), 586, clockType != 1 ? 4 : 3, 20));
		} else if (wnd_id == 26) {
			GameView.showModal(
					new Window(this,true, Width >> 1, Height/3,  StringManager.getProperty("T603"), StringManager.getProperty("T604"), new int[] {14}, null, null, 0, 0, 26));
		}
	}
	
}
