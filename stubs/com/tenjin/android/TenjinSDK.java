// Stands in for the Tenjin attribution SDK: no attribution here, every call does nothing.
package com.tenjin.android;

import android.content.Context;

public final class TenjinSDK {
	private static final TenjinSDK instance = new TenjinSDK();

	public enum AppStoreType {
		googleplay
	}

	private TenjinSDK() {
	}

	public static TenjinSDK getInstance(Context context, String apiKey) {
		return instance;
	}

	public void setAppStore(AppStoreType type) {
	}

	public void connect() {
	}

	public void transaction(String productId, String currencyCode, int quantity, double unitPrice, String purchaseData, String dataSignature) {
	}
}
