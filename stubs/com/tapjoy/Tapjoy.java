// Stands in for the Tapjoy SDK: no offerwall here, every call does nothing.
package com.tapjoy;

import android.app.Activity;
import android.content.Context;

import java.util.Map;

public final class Tapjoy {
	private Tapjoy() {
	}

	public static void onActivityStart(Activity activity) {
	}

	public static void onActivityStop(Activity activity) {
	}

	public static void setReceiveRemoteNotification(Context context, Map<String, String> data) {
	}

	public static void setDeviceToken(String token) {
	}
}
