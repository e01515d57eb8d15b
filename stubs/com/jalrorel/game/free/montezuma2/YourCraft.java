// Stands in for the online scores and profile service. There is no server here: every request
// answers as when there is no connection, code 1 (text "er1"; Game.proEr14 folds 14 into it).
package com.jalrorel.game.free.montezuma2;

public class YourCraft {
	private static final int NO_CONNECTION = 1;

	public static int UID;

	// The online table fetched by getScores; none is ever fetched, so it stays empty.
	public static int KOLVO_SCORES = 0;
	public static boolean[] ETOT;
	public static String[] NAME;
	public static int[] PLACE;
	public static int[] SCORE;

	public static int registr() { return NO_CONNECTION; }
	public static int sinProc(boolean b) { return NO_CONNECTION; }
	public static int sendScores(int gameMode, int score) { return NO_CONNECTION; }
	public static int getScores(int tab) { return NO_CONNECTION; }
	public static int getAwards() { return NO_CONNECTION; }

	// No service, no page to open.
	public static String getProfileURL() { return null; }
	public static String getRecordiURL(int tab) { return null; }
}
