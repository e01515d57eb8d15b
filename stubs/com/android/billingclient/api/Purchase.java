// Stands in for Play Billing's Purchase: something the player bought. The stand-in client has none.
package com.android.billingclient.api;

import java.util.List;

public abstract class Purchase {
	public @interface PurchaseState {
		int PURCHASED = 1;
	}

	public abstract List<String> getProducts();
	public abstract int getPurchaseState();
	public abstract boolean isAcknowledged();
	public abstract String getPurchaseToken();
	public abstract long getPurchaseTime();
	public abstract String getPackageName();
	public abstract String getOriginalJson();
	public abstract String getSignature();
	public abstract String getOrderId();
}
