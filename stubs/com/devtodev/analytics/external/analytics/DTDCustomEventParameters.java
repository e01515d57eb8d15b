// Stands in for devtodev analytics' event parameters (no analytics here, nothing is kept).
package com.devtodev.analytics.external.analytics;

public final class DTDCustomEventParameters {
	public void add(String key, long value) {
	}

	public void add(String key, String value) {
	}
}
