// Stands in for Play Billing's ProductDetails: a product on sale. The stand-in client finds none.
package com.android.billingclient.api;

import java.util.List;

/**
 * Abstract and never subclassed here, so no instance can exist; in Play Billing these come from
 * the store's answer.
 */
public abstract class ProductDetails {
	public abstract String getProductId();
	public abstract String getDescription();
	public abstract String getProductType();
	public abstract OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails();
	public abstract List<SubscriptionOfferDetails> getSubscriptionOfferDetails();

	public abstract static class OneTimePurchaseOfferDetails {
		public abstract String getFormattedPrice();
		public abstract String getPriceCurrencyCode();
		public abstract long getPriceAmountMicros();
	}

	public abstract static class SubscriptionOfferDetails {
		public abstract String getOfferId();
		public abstract List<String> getOfferTags();
		public abstract String getOfferToken();
		public abstract String getBasePlanId();
		public abstract PricingPhases getPricingPhases();
	}

	public abstract static class PricingPhases {
		public abstract List<PricingPhase> getPricingPhaseList();
	}

	public abstract static class PricingPhase {
		public abstract String getFormattedPrice();
		public abstract String getPriceCurrencyCode();
		public abstract long getPriceAmountMicros();
	}
}
