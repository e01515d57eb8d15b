// Stands in for devtodev analytics' user card (no analytics here, nothing is kept).
package com.devtodev.analytics.external.people;

public final class DTDUserCard {
	public static final DTDUserCard INSTANCE = new DTDUserCard();

	private DTDUserCard() {
	}

	public void set(String key, String value) {
	}

	public void set(String key, long value) {
	}
}
