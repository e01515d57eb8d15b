// Stands in for devtodev analytics' tracking status.
package com.devtodev.analytics.external;

public enum DTDTrackingStatus {
	Enable
}
