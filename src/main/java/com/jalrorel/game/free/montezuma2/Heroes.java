/*
 * Profile screen: it tiles a background, draws the current player's avatar and name, and lets the
 * user add, rename, delete or switch profiles with keys or touch. validate loads layout rectangles
 * once, rebuilds the cursor targets and opens the name keyboard straight away. Dialogs report back
 * through modalResult, which only sets flags (isDelete, synchronizeStep, kudaPosleGdite) or opens
 * further windows; process acts on those flags in later frames. Online registration and sync run
 * as a small step machine in process: step 0 shows the sync window, step 1 waits one frame, step 2
 * does the work and shows the result.
 */
package com.jalrorel.game.free.montezuma2;

public class Heroes extends GameScreen {

	private static final int	WND_DELETE = 0;
	private static final int	WND_KEYBOARD = 1;
	private static final int	WND_ONLINE_MENU = 3;
	private static final int	WND_PRO_YCR = 4;
	private static final int	WND_ERR_YCR = 5;
	private static final int	WND_NADO_REG = 6;
	private static final int	WND_XOTITE_SINX = 7;
	private static final int	WND_SYNC = 8;
	private static int[] onlineMenu;

	private int	bgW;
	private int	bgH;
	private int	iconWidth;
	private int frame;
	private int [][] icons;
	private int	[][] cursorPoints;
	private int	cursorPos;
	private boolean hideCursor;
	private boolean isDelete;

	/**
	 * 1 makes the sync step run registration, 2 makes it run synchronisation.
	 */
	private int kudaPosleGdite;
	/**
	 * -1 means idle; process advances it 0, 1, 2 and then resets it to -1.
	 */
	private int synchronizeStep = -1;
	private static int nError;

	private int frameDiv = 1;

	/**
	 * Menu to return to; a negative value is replaced from MainMenu.numMenu on the next validate,
	 * and it is reset to -1 after leaving.
	 */
	private int numMenu = -1;

	/**
	 * Chooses whether the name keyboard returns to the stats menu or to menu 3.
	 */
	public static boolean fromStat = true;

	public Heroes() {

		kudaPosleGdite = 0;
		egoKod = "Heroes";
		numMenu = -1;
	}

	public void init() {
		start();
	}

	/**
	 * Cursor targets are rectangle centres: three for touch rects 1 to 3 (add, edit, delete), then
	 * one per profile icon, so cursorPos 3 and up means profile cursorPos-3; e.g. a rect from 10
	 * to 30 gives centre 10 + (20 >> 1) = 20.
	 */
	private void updateCursorPoints() {
		int len = Game.profiles.length;
		cursorPoints = new int [len + 3][];

		int i = 0, j = 0;
		for (i = 0, j = 0; i < 3; i++, j++) {
			if (i == 3) {
				cursorPoints[j] = new int [] {
					touch[5][0] + ((touch[5][2] - touch[5][0]) >> 1),
					touch[5][1] + ((touch[5][3] - touch[5][1]) >> 1)
				};
			} else {
				cursorPoints[j] = new int [] {
					touch[i + 1][0] + ((touch[i + 1][2] - touch[i + 1][0]) >> 1),
					touch[i + 1][1] + ((touch[i + 1][3] - touch[i + 1][1]) >> 1)
				};
			}
		}
		for (i = 0; i < len; i++, j++) {
			cursorPoints[j] = new int [] {
				icons[i][0] + ((icons[i][2] - icons[i][0]) >> 1),
				icons[i][1] + ((icons[i][3] - icons[i][1]) >> 1)
			};
		}
	}

	public void validate() {
		Loader.init("/f.l", 5);
		// Rects are loaded only once; touch[0] is anchored to the bottom-right corner, e.g. a
		// 40-wide rect on a 240-wide screen spans 200..240.
		if (touch == null) {
			touch = Loader.getAnimationRect(0, Game.stageTouch);
			touch[0][0] = Width - (touch[0][2] - touch[0][0]);
			touch[0][2] = Width;
			touch[0][1] = Height - (touch[0][3] - touch[0][1]);
			touch[0][3] = Height;
			touch[4][1] = Height - (GameView.stageHeight - touch[4][1]);
			int [][] frameRect = Loader.getAnimationRect(1, 17);
			bgW = frameRect[0][2];
			bgH = frameRect[0][3];
			icons = Loader.getAnimationRect(6, 0);
			frameRect = Loader.getAnimationRect(4, 5);
			iconWidth = frameRect[0][2];
		}
		// Rebuilt on every validate because the profile count may have changed.
		updateCursorPoints();
		isDelete = false;
		if (numMenu < 0) {
			numMenu = MainMenu.numMenu;
		}
		Loader.setFrameStyle(1);
		editProfile();
	}

	public void paintUI() {
		int i, j;
		int oX = 0, oY = 0;
		// One extra column and row cover partial tiles, e.g. Width 240 and bgW 64 give 4 columns
		// reaching 256.
		for (i = 0, j = Width / bgW + 1; i < Height / bgH + 1; i++, oX = 0, oY += bgH) {
			for (int i2 = 0; i2 < j; i2++, oX += bgW) {
				Loader.drawAnimation(1, 17, oX, oY);
			}
		}
		if (dConst.var(86) == 1) {
			Loader.drawAnimation(3, 0, 0, 0);
			Loader.drawAnimation(3, 1, 0, GameView.Height - GameView.stageHeight);
		} else {
			Loader.drawAnimation(3, Game.stageTouch, 0, 0);
		}

		ImageFont[] imgFnt = Game.imgFnt;
		// Avatar frame is the player's sex plus 5, centred on x = 73, with frame 8 drawn over it.
		Loader.drawAnimation(4, Game.profiles[Game.playerNum].sex + 5, 73 - (iconWidth >> 1), 58);
		Loader.drawAnimation(4, 8, 73 - (iconWidth >> 1), 58);
		imgFnt[4].drawString(Game.profiles[Game.playerNum].name, 73, 153, 3);
	}

	public void process() {
		// While a sync is running, process only advances it and returns; deletion and the frame
		// counter wait.
		if ((synchronizeStep >= 0)) {
			Window.animate = false;
			if (synchronizeStep==0){
				// The netWND check keeps the sync window from being opened twice.
				if (!GameView.netWND(WND_SYNC)) showWindow(WND_SYNC);
				synchronizeStep ++;
			} else if (synchronizeStep >= 2) {
				synchronizeStep = -1;
				Window.animate = (dConst.var(78) == 1);
				if (kudaPosleGdite == 1) {
					Game.neNadoVMenu = true;
					int retCode = YourCraft.registr();
					GameView.closeModal();
					// Code 9191 opens the online menu, 0 asks about syncing, and any other code is
					// mapped by proEr14 and shown in the error window.
					if (retCode == 9191) {
						showWindow(WND_ONLINE_MENU);
					} else if (retCode == 0) {
						showWindow(WND_XOTITE_SINX);
					} else {
						nError = Game.proEr14(retCode);
						showWindow(WND_ERR_YCR);
					}
					Game.neNadoVMenu = false;
				} else if (kudaPosleGdite == 2) {
					Game.neNadoVMenu = true;
					// After a sync the error window is shown for whatever code comes back.
					int rC_sinProc = YourCraft.sinProc(true);
					nError = Game.proEr14(rC_sinProc);
					GameView.closeModal();
					showWindow(WND_ERR_YCR);
					Game.neNadoVMenu = false;
				}
			} else {
				synchronizeStep ++;
			}
			return;
		}
		// Deletion is deferred from modalResult to here; cursor targets are rebuilt because the
		// profile count dropped.
		if (isDelete) {
			Game.delProfile(Game.playerNum);
			isDelete = false;
			updateCursorPoints();
		}

		frame++;
	}

	private void selectProfile(int n) {
		// Choosing the current profile opens the stats menu; another valid index saves the current
		// profile, loads the new one and saves the game.
		if (n == Game.playerNum) {
			Game.showMenu(MainMenu.MENU_STAT);
		}
		if (n < Game.profiles.length && n != Game.playerNum) {
			Game.vibrate();
			Game.playSound(0);
			Game.saveProfile(Game.playerNum);
			Game.playerNum = n;
			Game.loadProfile(Game.playerNum);
			Game.save();
		}
	}

	private void addProfile() {
		// The profile count is capped by the number of icon slots.
		if (Game.profiles.length < icons.length) {
			// The default name uses the current count, e.g. with 2 profiles the new one is
			// "PLAYER2".
			Game.addProfile("PLAYER" + Integer.toString(Game.profiles.length), 0);
			updateCursorPoints();
			showWindow(WND_KEYBOARD);
		}
	}

	private void editProfile() {
		showWindow(WND_KEYBOARD);
	}

	private void deleteProfile() {
		// The last remaining profile cannot be deleted.
		if (Game.profiles.length > 1) {
			isDelete = false;
			showWindow(WND_DELETE);
		}
	}

	private void showWindow(int wnd) {
		// The cursor stays hidden until modalResult clears the flag.
		hideCursor = true;
		if (wnd == WND_DELETE) {
			GameView.showModal(new Window(this, Width>>1, Height/3, StringManager.getProperty("T258"), StringManager.getProperty("T259"), new int[] {14, 15}, WND_DELETE));
		} else
		if (wnd == WND_KEYBOARD) {
			KeyboardWnd wndKeyboard = new KeyboardWnd(this, 5, 1);
			wndKeyboard.name = Game.player.name;
			wndKeyboard.tab = Game.player.sex;
			GameView.showModal(wndKeyboard);
		} else
		if (wnd == WND_XOTITE_SINX) {
			GameView.showModal(new Window(this, Width>>1, Height/3, StringManager.getProperty("T502"), StringManager.getProperty("T522"), new int[] {14, 15}, WND_XOTITE_SINX));
		} else
		if (wnd == WND_SYNC) {
			// The sync window is opened with show rather than showModal and passes 0 where the
			// other windows pass a button list.
			GameView.show(new Window(this, dConst.var(101), Height>>2, StringManager.getProperty("T502"), StringManager.getProperty("T314"), 0, WND_SYNC), 1);
		}
	}

	public void keyPressed(int keyCode) {
		int key = Gamelet.gameView.convertKey(keyCode);
		// Key 6 returns to the saved menu, key 4 activates the entry under the cursor, and keys 0
		// to 3 move to the nearest target in that direction.
		if (key == 6) {
			Game.vibrate();
			Game.showMenu(numMenu);
			numMenu = -1;
		} else if (key == 4) {
			if (cursorPos == 0) {
				Game.vibrate();
				addProfile();
			} else if (cursorPos == 1) {
				Game.vibrate();
				editProfile();
			} else if (cursorPos == 2) {
				if (Game.profiles.length > 1) {
					Game.vibrate();
					deleteProfile();
				}
			} else {
				selectProfile(cursorPos - 3);
			}
		} else
		if (key == 1 || key == 0 || key == 2 || key == 3) {
			cursorPos = GameUtil.getNearPoint(cursorPos, key, cursorPoints, new int [] { 1, 1, 1, 1});
		}
	}

	public void pointerPressed(int x, int y) {
		// Delete (3) is disabled with a single profile and rect 5 is ignored; with no button hit,
		// profile icons are tested and a profile is chosen on press.
		selected = Loader.downTouch(touch, x, y);

		if (selected == 3 && Game.profiles.length <= 1) {
			selected = -1;
		}
		if (selected == 5) {
			selected = -1;
		}

		if (selected < 0) {
			int n = Loader.downTouch(icons, x, y);
			if (n >= 0) {
				selectProfile(n);
			}
		}
		if (selected >= 0) {
			Game.vibrate();
			Game.playSound(0);
		}
	}

	public void pointerReleased(int x, int y) {
		released = Loader.downTouch(touch, x, y);
		if (released == 5) {
			selected = -1;
		}
		if (released == 3 && Game.profiles.length <= 1) {
			selected = -1;
		}
		// An action fires only when the release lands on the same rect as the press.
		if (released != selected) {
			released = -1;
		}
		if (released == 0) {
			Game.showMenu(numMenu);
			numMenu = -1;
		} else if (released > 0) {
			if (released == 1) {
				addProfile();
			} else if (released == 2) {
				editProfile();
			} else if (released == 3) {
				deleteProfile();
			}
		}
		selected = -1;
	}

	public void modalResult(Window wnd, int result) {
		hideCursor = false;
		GameView.closeModal();
		// The modal is closed before acting on the result, so a window opened here replaces it.
		if (wnd.ID == WND_DELETE) {
			if (result == 0) {
				isDelete = true;
			}
		} else
		if ((wnd.ID == WND_KEYBOARD)) {
			KeyboardWnd wndKeyboard = (KeyboardWnd) wnd;
			String name = wndKeyboard.name;
			// The cheat only turns on when cheats are allowed and the name matches exactly.
			if (name.equals("IDKFA") && Game.isCheat) {
				Game.setCheatMode();
			}
			Game.player.name = name;
			Game.player.sex = wndKeyboard.tab;
			Game.save();
			if (Heroes.fromStat) {
				Game.showMenu(MainMenu.MENU_STAT);
			} else {
				Game.showMenu(3);
			}

		} else if (wnd.ID == WND_ONLINE_MENU) {
			if (result == 0) {
				// профиль
				showWindow(WND_PRO_YCR);
			} else if (result == Heroes.onlineMenu.length-1 || result == 1048560) {
				// назад

			} else {
				if (Game.player.isReg) {
					Game.neNadoVMenu = true;
					toOnlineProf();
					Game.neNadoVMenu = false;
				} else {
					showWindow(WND_NADO_REG);
				}
			}
		} else if (wnd.ID == WND_PRO_YCR) {
			if (result == 0) {
				// Registration is not run here; process picks it up through synchronizeStep in
				// later frames.
				synchronizeStep = 0;
				kudaPosleGdite = 1;
			} else if (result == 1) {
				showWindow(WND_ONLINE_MENU);
			}
		} else
		if (wnd.ID == WND_NADO_REG) {
			if (result == 0) {
				showWindow(WND_ONLINE_MENU);
			}
		}
		// A separate if: result 0 starts a sync, any other result reopens the online menu.
		if (wnd.ID == WND_XOTITE_SINX) {
			if (result == 0) {
				synchronizeStep = 0;
				kudaPosleGdite = 2;
			} else {
				showWindow(WND_ONLINE_MENU);
			}
		}
	}

	private void toOnlineMenu() {
		showWindow(WND_ONLINE_MENU);
	}

	private void toOnlineProf() {
		String profileURL = YourCraft.getProfileURL();
		if(profileURL != null){
			// When the platform accepts the request, the app is shut down.
			if (GameView.platformRequest(profileURL)) {
				Gamelet.instance.destroyApp(false);
			}
		}
	}
}
