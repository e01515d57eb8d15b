// Stands in for Play services' AdvertisingIdClient: there is no advertising id here.
package com.google.android.gms.ads.identifier;

import android.content.Context;

public class AdvertisingIdClient {
	public static Info getAdvertisingIdInfo(Context context) {
		return null;
	}

	public abstract static class Info {
		public abstract String getId();
	}
}
