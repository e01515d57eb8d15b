// Stands in for the ad wrapper (banner, interstitial, rewarded video, offerwall). There is no ad
// network here, so no ad is ever available and nothing is shown; the banner flags keep working.
package com.jalrorel.game.free.montezuma2;

import android.app.Activity;

public class fyberSP {
	public static boolean enableGameBan = false;
	// Set while the in-game banner is wanted; Match3 then moves its HUD aside.
	public static boolean needGameBan = false;
	// How far the HUD moves down for the in-game banner; no banner is ever shown, so 0.
	public static int shiftGameH = 0;

	public void Start(Activity activity) {}

	public static boolean enabledRVdu() { return false; }
	public boolean isVideo() { return false; }
	public boolean isInter() { return false; }
	public boolean showTJOF() { return false; }

	public void showRW(int kind, int amount) {}
	public void showFyberInt(int mode) {}
	public void requestTJOF() {}
	public void requestTJbalans() {}

	public void showMaxBan(int place) {}
	public void hideMaxBan() {}
	public void deinitMaxBan() {}

	public void initMaxBanGame() {
		needGameBan = true;
	}

	public void deinitMaxBanGame() {
		needGameBan = false;
	}

	// Shows the message to the player in the game's own message box.
	public void showErr(String message) {
		Platform.addGameMess(message, false);
	}
}
