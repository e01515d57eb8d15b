// Stands in for Play Billing's BillingClient. There is no Play Store here: the client connects,
// finds no products and no purchases (the game stays unpaid) and cannot start a purchase.
// Answers come on the main thread, as the real client's do.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

public class BillingClient {
	public @interface BillingResponseCode {
		int OK = 0;
		int USER_CANCELED = 1;
		int BILLING_UNAVAILABLE = 3;
		int ITEM_ALREADY_OWNED = 7;
		int ITEM_NOT_OWNED = 8;
	}

	public @interface ProductType {
		String INAPP = "inapp";
		String SUBS = "subs";
	}

	private static final Handler main = new Handler(Looper.getMainLooper());
	private boolean ready;

	public static Builder newBuilder(Context context) {
		return new Builder();
	}

	public static final class Builder {
		public Builder setListener(PurchasesUpdatedListener listener) { return this; }
		public Builder enablePendingPurchases(PendingPurchasesParams params) { return this; }
		public Builder enableAutoServiceReconnection() { return this; }
		/**
		 * The listener and all options are dropped, so onPurchasesUpdated is never called here.
		 */
		public BillingClient build() { return new BillingClient(); }
	}

	private static BillingResult ok() {
		return new BillingResult(BillingResponseCode.OK, "");
	}

	public void startConnection(final BillingClientStateListener listener) {
		// Setup always succeeds on a later main-loop turn with no service behind it, and
		// onBillingServiceDisconnected is never called.
		main.post(() -> {
			ready = true;
			listener.onBillingSetupFinished(ok());
		});
	}

	public boolean isReady() {
		return ready;
	}

	public void endConnection() {
		ready = false;
	}

	public void queryProductDetailsAsync(QueryProductDetailsParams params, final ProductDetailsResponseListener listener) {
		main.post(() -> listener.onProductDetailsResponse(ok(), new QueryProductDetailsResult(new ArrayList<ProductDetails>())));
	}

	public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
		// Fails at once with BILLING_UNAVAILABLE and shows nothing, where Play Billing opens its
		// purchase screen.
		return new BillingResult(BillingResponseCode.BILLING_UNAVAILABLE, "No Play Store on this device");
	}

	public void queryPurchasesAsync(QueryPurchasesParams params, final PurchasesResponseListener listener) {
		main.post(() -> listener.onQueryPurchasesResponse(ok(), new ArrayList<Purchase>()));
	}

	public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener listener) {
		main.post(() -> listener.onAcknowledgePurchaseResponse(new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "")));
	}

	public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener listener) {
		main.post(() -> listener.onConsumeResponse(new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, ""), params.purchaseToken));
	}
}
