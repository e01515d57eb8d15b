// Stands in for devtodev analytics: no analytics here, every call does nothing.
package com.devtodev.analytics.external.analytics;

import android.content.Context;

public final class DTDAnalytics {
	public static final DTDAnalytics INSTANCE = new DTDAnalytics();

	private DTDAnalytics() {
	}

	/**
	 * Nothing is set up or sent; every method here returns at once.
	 */
	public void initialize(String appKey, DTDAnalyticsConfiguration configuration, Context context) {
	}

	public void levelUp(int level) {
	}

	public void customEvent(String eventName) {
	}

	public void customEvent(String eventName, DTDCustomEventParameters parameters) {
	}

	public void realCurrencyPayment(String orderId, double price, String productId, String currencyCode) {
	}
}
