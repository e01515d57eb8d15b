// Stands in for devtodev analytics' configuration (no analytics here).
package com.devtodev.analytics.external.analytics;

import com.devtodev.analytics.external.DTDTrackingStatus;

public final class DTDAnalyticsConfiguration {
	public void setUserId(String userId) {
	}

	public void setTrackingAvailability(DTDTrackingStatus status) {
	}
}
