// Stands in for the YooMoney payment screen. It cannot run here, so every payment is cancelled
// at once: nothing is paid and yooProc releases its lock.
package com.jalrorel.game.free.montezuma2;

import android.app.Activity;

public class YMoneyTokenizeActivity {
	public static void Tokenize(Activity activity, String sku, String name, String descr, float price, boolean sandbox) {
		yooProc.TokenCanceled(sku);
	}
}
