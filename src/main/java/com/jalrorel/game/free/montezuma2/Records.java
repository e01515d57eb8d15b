/*
 * Keeps three static high-score tables, one per tab, each with ten slots holding a name, score and
 * player id. These tables are serialized through DataBuffer and shown on a screen that can list
 * either the local table for the current tab or online scores fetched from YourCraft while
 * etoOnline is set. validate must run before paintUI and the pointer handlers, because it builds
 * the touch, header and row layout they read. Key and touch input switch tabs, go back to the menu
 * or open Game.gpgs leaderboards, and addRecord keeps each table in descending score order.
 */
package com.jalrorel.game.free.montezuma2;

public class Records extends GameScreen {

	/**
	 * Slot count per tab; each of the three static arrays below is indexed [tab][slot], and all
	 * instances share them.
	 */
	public static final int RECORDS = 10;
	public static String recordsName[][] = new String[3][RECORDS];
	public static int recordsScore[][] = new int[3][RECORDS];
	public static int recordsID[][] = new int[3][RECORDS];
	public static boolean etoOnline = false;

	/**
	 * clearRecords only resets the table selected by tab, so tab is stepped through 0..2 to clear
	 * all three before it is set back to 0.
	 */
	public Records() {
		egoKod = "Records";

		for (int i = 0; i < 3; i++) {
			tab = i;
			clearRecords();
		}
		tab = 0;
	}

	/**
	 * Reads 30 entries in the order getData writes them: tab by tab, and within each slot a name,
	 * a score and an id.
	 */
	public Records(byte abyte0[]) {
		egoKod = "Records";
		tab = 0;
		DataBuffer dbuff = new DataBuffer(abyte0);
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < RECORDS; j++) {
				recordsName[i][j] = dbuff.readString();
				recordsScore[i][j] = dbuff.readInt();
				recordsID[i][j] = dbuff.readInt();
			}
		}
	}

	/**
	 * Each entry is five fields (name, int, score, int, id), so the stream is not interchangeable
	 * with the three-field layout of getData.
	 */
	public Records(byte abyte0[], boolean flag) {
		egoKod = "Records";
		selected = -1;
		tab = 0;

		// this format carries two extra ints per entry that are read and discarded
		int skipped[][] = new int[3][RECORDS];
		DataBuffer dbuff = new DataBuffer(abyte0);
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < RECORDS; j++) {
				recordsName[i][j] = dbuff.readString();
				skipped[i][j] = dbuff.readInt();
				recordsScore[i][j] = dbuff.readInt();
				skipped[i][j] = dbuff.readInt();
				recordsID[i][j] = dbuff.readInt();
			}
		}
	}

	/**
	 * Writes the same name, score and id order that the one-argument byte constructor reads back.
	 */
	public byte[] getData() {
		DataBuffer dbuff = new DataBuffer(1064);
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < RECORDS; j++) {
				dbuff.write(recordsName[i][j]);
				dbuff.write(recordsScore[i][j]);
				dbuff.write(recordsID[i][j]);
			}
		}

		return dbuff.getData();
	}

	public void init() {
		start();

	}

	/**
	 * The layout is built only once, while touch is still null, but tab returns to 0 on every
	 * call.
	 */
	public void validate() {
		Loader.init("/d.l", 2);
		if (touch == null) {
			touch = Loader.getAnimationRect(0, Game.stageTouch);
			// Rect 0 keeps its size and is pinned to the bottom-right corner, e.g. Width 480 and
			// rect width 100 give x from 380 to 480.
			touch[0][0] = Width - (touch[0][2] - touch[0][0]);
			touch[0][2] = Width;
			touch[0][1] = Height - (touch[0][3] - touch[0][1]);
			touch[0][3] = Height;

			// Rect 1 is pinned to the bottom-left: its left edge moves to 0 and its height is kept
			// at the bottom.
			touch[1][0] = 0;
			touch[1][1] = Height - (touch[1][3] - touch[1][1]);
			touch[1][3] = Height;

			GameUtil.correctRects(touch, 2, 0, Game.correctStageY);

			header = Loader.getAnimationRect(1, 9);
			row = Loader.getAnimationRect(1, 10);
			// Centres the row: the shift binds after the subtraction, so Width 480 and row width
			// 400 give (480-400)>>1 = 40.
			rowX = Width - row[0][2] >> 1;
			rowH = row[0][3];
			curH = Loader.getAnimationRect(1, 12)[0][3];
			rows = dConst.var(4);
			// The visible row count comes from config but never exceeds the ten stored slots.
			if (rows > 10) {
				rows = RECORDS;
			}
		}

		tab = 0;

		Loader.setFrameStyle(3);
	}

	public void paintUI() {

		ImageFont imgFnt[] = Game.imgFnt;

		if (dConst.var(108) == 1) {
			Loader.drawImage(Game.backImg, 0, 0, 0);
		}

		Loader.drawAnimation(4, Game.stageTouch, 0, 0);
		Loader.drawAnimation(1, tab, touch[2][0], touch[2][1]);

		int i6 = touch[5][1];
		// Mode 0 draws all three tab captions centred in rects 2..4; otherwise only the current
		// tab is labelled, with two arrows beside it.
		if (dConst.var(41) == 0) {
			for (int a = 0; a < 3; a++) {

				int jj = touch[2 + a][0]
						+ ((touch[2 + a][2] - touch[2 + a][0]) >> 1);
				imgFnt[1].drawString(StringManager.getProperty("T" + a), jj, i6,
						1);
			}
		} else {

			int rodX = touch[2][0] + ((touch[2][2] - touch[2][0]) >> 1);
			imgFnt[1].drawString(StringManager.getProperty("T" + tab), rodX,
					i6, 1);
			// The offset follows dConst.sin indexed by frame, so the arrows move apart and
			// together by the same amount each frame.
			int i13 = dConst.var(43) * dConst.sin[frame % dConst.sin.length] / 1024;
			Loader.drawAnimation(1, 13, touch[6][0] - i13, touch[6][1]);
			Loader.drawAnimation(1, 14, touch[7][0] + i13, touch[7][1]);

		}
		int i7 = touch[2][3];
		Loader.drawAnimation(1, 3, rowX, i7);
		Loader.drawAnimation(1, 6, rowX, i7);
		int i8 = (header[0][3] >> 1) + i7;
		imgFnt[1].drawString(StringManager.getProperty("T273"), rowX
				+ header[1][0], i8, 2);
		imgFnt[1].drawString(StringManager.getProperty("T275"), rowX
				+ header[2][0], i8, 2);

		i7 += header[0][3];
		int tx = (rowH >> 1) + dConst.var(105);
		int fntLblId = dConst.var(42);
		// The gap before the name fits a one-digit rank, and it is widened by another digit when
		// ten or more rows can show.
		int nameW = imgFnt[5].stringWidth("0") + dConst.var(98);
		if (dConst.var(4) >= RECORDS) {
			nameW += imgFnt[5].stringWidth("0");
		}

		if (Records.etoOnline) {
			// ik is the first row flagged in YourCraft.ETOT within the rows that are both visible
			// and fetched, or -1 if none is flagged.
			int iii = (rows < YourCraft.KOLVO_SCORES ? rows
					: YourCraft.KOLVO_SCORES);
			int ik = -1;
			for (int i = 0; i < iii; i++) {
				if (YourCraft.ETOT[i]) {
					ik = i;
					break;
				}
			}
			nameW = imgFnt[5].stringWidth("000000") + dConst.var(98);
			for (int i2 = 0; i2 < rows; i2++) {

				// The flagged row is skipped here and drawn last with the taller highlight, so
				// that it paints over its neighbours.
				if (i2 != ik) {

					Loader.drawAnimation(1, 4, rowX, i7);
					if (i2 + 1 == rows) {
						Loader.drawAnimation(1, 8, rowX, i7);
					} else {
						Loader.drawAnimation(1, 7, rowX, i7);
					}

					// Rows past the fetched online count get only their background, with no text.
					if (i2 < YourCraft.KOLVO_SCORES) {
						imgFnt[5].drawString("" + YourCraft.PLACE[i2], rowX
								+ row[1][0], i7 + tx, 2);

						imgFnt[fntLblId].drawString(YourCraft.NAME[i2], rowX
								+ row[1][0] + nameW, i7 + tx, 2);
						imgFnt[fntLblId].drawString(""
								+ YourCraft.SCORE[i2], rowX + row[2][0], i7
								+ tx, 2);
					}

				}
				i7 += rowH;
			}

			if (ik >= 0) {
				// Centres the taller highlight on row ik: with rowH 20 and curH 30 it starts 5
				// pixels above that row's top.
				int i1 = touch[2][3] + header[0][3] + rowH * ik - (curH - rowH)
						/ 2;
				Loader.drawAnimation(1, 5, rowX, i1);
				Loader.drawAnimation(1, 11, rowX, i1);
				int nplace = ik;
				String s1 = "" + YourCraft.PLACE[nplace];
				imgFnt[5].drawString(s1, rowX + row[1][0], i1 + (curH >> 1), 2);
				if (nplace > rows) {
					imgFnt[5].stringWidth(s1);
					dConst.var(98);
				}
				imgFnt[fntLblId].drawString(YourCraft.NAME[nplace], rowX
						+ row[1][0] + nameW, i1 + (curH >> 1), 2);
				imgFnt[fntLblId].drawString("" + YourCraft.SCORE[nplace],
						rowX + row[2][0], i1 + (curH >> 1), 2);
			}

			Loader.drawAnimation(2, selected == 0 ? 1 : 0, touch[0][0],
					touch[0][1]);
		} else {
			// mesto ends as the last row whose id matches the player; parseInt throws
			// NumberFormatException if Game.player.ID is not a decimal integer.
			int mesto = -1;
			int myrec = Integer.parseInt(Game.player.ID);
			for (int i2 = 0; i2 < rows; i2++) {

				if (recordsID[tab][i2] == myrec) {
					mesto = i2;
				} else {

					Loader.drawAnimation(1, 4, rowX, i7);
					if (i2 + 1 == rows) {
						Loader.drawAnimation(1, 8, rowX, i7);
					} else {
						Loader.drawAnimation(1, 7, rowX, i7);
					}
					imgFnt[5]
							.drawString(Integer.toString(i2 + 1), rowX
									+ row[1][0], i7 + tx, 2);

					imgFnt[fntLblId].drawString(recordsName[tab][i2], rowX
							+ row[1][0] + nameW, i7 + tx, 2);
					imgFnt[fntLblId].drawString(Integer
							.toString(recordsScore[tab][i2]), rowX + row[2][0],
							i7 + tx, 2);
				}
				i7 += rowH;
			}

			// The player's row is drawn last with the highlight graphics, using the same vertical
			// centring as the online branch.
			if (mesto >= 0) {
				int i1 = touch[2][3] + header[0][3] + rowH * mesto
						- (curH - rowH) / 2;
				Loader.drawAnimation(1, 5, rowX, i1);
				Loader.drawAnimation(1, 11, rowX, i1);
				String s = Integer.toString(mesto + 1);
				imgFnt[5].drawString(s, rowX + row[1][0], i1 + (curH >> 1), 2);
				imgFnt[fntLblId].drawString(recordsName[tab][mesto], rowX
						+ row[1][0] + nameW, i1 + (curH >> 1), 2);
				imgFnt[fntLblId].drawString(Integer
						.toString(recordsScore[tab][mesto]), rowX + row[2][0],
						i1 + (curH >> 1), 2);
			}

			Loader.drawAnimation(1005, selected == 1 ? 1 : 0, touch[1][0],
					touch[1][1]);
			Loader.drawAnimation(2, selected == 0 ? 1 : 0, touch[0][0],
					touch[0][1]);
		}
	}

	/**
	 * synchronizeStep is -1 when idle; from 0 it shows the sync window, counts one more call, then
	 * fetches scores on the third call and returns to -1.
	 */
	public void process() {
		frame++;

		if (synchronizeStep >= 0) {
			Window.animate = false;
			if (synchronizeStep == 0) {
				if (!GameView.netWND(0)) {
					showWindow(0);
				}
				synchronizeStep++;
			} else if (synchronizeStep >= 2) {
				synchronizeStep = -1;
				// Window animation is off during the sync and restored from config afterwards.
				Window.animate = dConst.var(78) == 1;
				Game.neNadoVMenu = true;
				nError = YourCraft.getScores(tab);
				// On success the online list replaces the local table; any other code shows an
				// error window whose text is chosen by the error number.
				nError = Game.proEr14(nError);
				GameView.closeModal();
				if (nError == 0) {
					etoOnline = true;
				} else {
					GameView.showModal(new Window(this, Width >> 1,
							Height / 3, StringManager.getProperty("T502"),
							StringManager.getProperty("er" + nError),
							new int[] { 104 }, 1));
				}
				Game.neNadoVMenu = false;
			} else {
				synchronizeStep++;
			}
		}
	}

	public void keyPressed(int i) {

		// Converted codes 6, 1 and 0 mean back to menu, previous tab and next tab; each one drops
		// the online view so the local table shows again.
		switch (Gamelet.gameView.convertKey(i)) {
		case 6:
			Game.vibrate();
			etoOnline = false;
			GameView.setCurrent(Game.menu);
			break;

		case 1:
			Game.vibrate();
			etoOnline = false;
			prevTab();
			break;

		case 0:
			Game.vibrate();
			etoOnline = false;
			nextTab();
			break;
		}
	}

	/**
	 * Tabs clamp at 0 and 2 and do not wrap around.
	 */
	private void prevTab() {
		if (tab > 0) {
			tab--;
		}
	}

	private void nextTab() {
		if (tab < 2) {
			tab++;
		}
	}

	public void pointerPressed(int x, int y) {
		selected = Loader.downTouch(touch, x, y);

		// In caption mode rects 2..4 pick tabs directly (hit 4 gives tab 2), and rect 5 counts as
		// the first tab; otherwise rects 6 and 7 are the arrows.
		if (dConst.var(41) == 0) {
			if (selected == 5) {
				selected = 2;
			}
			if (selected > 1 && selected < 5) {
				etoOnline = false;
				tab = selected - 2;
			}

		} else if (selected == 6 && dConst.var(41) == 1) {
			etoOnline = false;
			prevTab();
		} else if (selected == 7 && dConst.var(41) == 1) {
			etoOnline = false;
			nextTab();
		}
		// Any hit on a rect gives feedback, even one that has no action here.
		if (selected >= 0) {
			Game.vibrate();
			Game.playSound(0);
		}
	}

	public void pointerReleased(int x, int y) {
		// A release counts only when it lands on the same rect that was pressed.
		released = Loader.downTouch(touch, x, y);
		if (released != selected) {
			released = -1;
		}

		if (released == 0) {
			etoOnline = false;
			GameView.setCurrent(Game.menu);

		}
		else if (released == 1 && !etoOnline) {
			int rectangleId;
			
			// tabs 1 and 2 map to swapped leaderboard ids
			if(tab == 1)
			{
				rectangleId = 2;
			}else if (tab == 2) {
				rectangleId = 1;
			}else
			{
				rectangleId=tab;
			}
			// When not signed in, the silent sign-in call is passed 3 and the mapped leaderboard
			// id.
			if (Game.gpgs.isSignedIn()) {
				Game.gpgs.ShowLeaderboardsRequested();
			} else {
				Game.gpgs.signInSilently(3,rectangleId);
			}
		}
		// Clears the pressed state so paintUI stops drawing the buttons as pressed.
		selected = -1;
	}

	/**
	 * i is the tab and j the score; tabs 1 and 2 are swapped when the score is sent, the same way
	 * as in pointerReleased.
	 */
	public void addRecord(int i, int j) {

		int i2;
		int leader;
		switch (i) {
		case 1:
			leader = 2;
			break;
		case 2:
			leader = 1;
			break;
		default:
			leader = i;
		}

		Game.gpgs.sendScores(leader, j);

		i2 = Integer.parseInt(Game.player.ID);
		int i3 = -1;
		for (int i4 = 0; i4 < RECORDS; i4++) {
			if (recordsID[i][i4] != i2) {
				continue;
			}

			i3 = i4;
			break;
		}

		// For a new player the entry goes before the first strictly lower score, so it lands after
		// equal scores; if no stored score is lower, nothing is stored.
		if (i3 < 0) {

			for (int l = 0; l < RECORDS; l++) {
				if (j > recordsScore[i][l]) {
					i3 = l;
					break;
				}
			}

			if (i3 >= 0) {
				// Shifts the entries below down one slot, and the last entry is dropped, e.g.
				// scores 50,40,30 with j 35 insert at slot 2.
				for (int j2 = RECORDS - 1; j2 > i3; j2--) {
					recordsName[i][j2] = recordsName[i][j2 - 1];
					recordsScore[i][j2] = recordsScore[i][j2 - 1];
					recordsID[i][j2] = recordsID[i][j2 - 1];
				}

				recordsName[i][i3] = Game.player.name;
				recordsScore[i][i3] = j;
				recordsID[i][i3] = i2;
			}
			return;
		}

		// An existing entry changes only if the new score is at least as high; a lower score
		// leaves the table as it is.
		if (j >= recordsScore[i][i3]) {
			int l2 = i3;

			if (l2 > 0) {
				int top = l2 - 1;
				l2 = 0;
				// Finds the first higher score above the old slot and moves just below it, passing
				// equal scores: with 50,40,30,20, the player at slot 3 and j 45, l2 becomes 1.
				for (int k2 = top; k2 >= 0; k2--) {
					if (j < recordsScore[i][k2]) {
						l2 = k2 + 1;
						break;
					}

				}

			}

			if (l2 < i3) {
				// Shifts the rows between the new and old slot down one, overwriting the player's
				// old slot, so no entry is lost.
				for (; i3 > l2; i3--) {
					recordsName[i][i3] = recordsName[i][i3 - 1];
					recordsScore[i][i3] = recordsScore[i][i3 - 1];
					recordsID[i][i3] = recordsID[i][i3 - 1];
				}

			}

			recordsName[i][l2] = Game.player.name;
			recordsScore[i][l2] = j;
			recordsID[i][l2] = i2;
		}

	}

	/**
	 * Resets only the current tab; an id of -1 matches no parsed player id.
	 */
	public void clearRecords() {
		for (int i = 0; i < RECORDS; i++) {
			recordsName[tab][i] = "PLAYER";
			recordsScore[tab][i] = 0;
			recordsID[tab][i] = -1;
		}
	}

	private void showWindow(int i) {
		if (i == 0) {
			GameView.show(new Window(this, dConst.var(101), Height >> 2,
					StringManager.getProperty("T502"), StringManager
							.getProperty("T314"), 0, 0), 1);

		}
	}

	/**
	 * Every button just closes the modal window.
	 */
	public void modalResult(Window window, int i) {
		GameView.closeModal();
	}

	private static final int WND_SYNC = 0;
	private static final int WND_ERR_YCR = 1;
	private int synchronizeStep = -1;
	private int tab;
	private int frameDiv = 1;
	private int frame;
	private int rows;
	private int rowH;
	private int curH;
	private int rowX;
	private int row[][];
	private int header[][];
	/**
	 * Static, so the last sync result is shared by all instances.
	 */
	private static int nError;

	private void toRecordi() {
		String s = YourCraft.getRecordiURL(tab);
		if (s != null) {
			// If GameView.platformRequest returns true, the application is shut down with
			// destroyApp(false).
			if (GameView.platformRequest(s)) {
				Gamelet.instance.destroyApp(false);
			}
		}
	}
}
