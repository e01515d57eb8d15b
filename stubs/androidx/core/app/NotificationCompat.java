// Stands in for androidx.core's NotificationCompat (an AAR, which a Maven class path cannot take):
// a thin wrapper over the platform's Notification.Builder and Notification.BigTextStyle.
package androidx.core.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;

public class NotificationCompat {
	public static final int PRIORITY_DEFAULT = 0;
	public static final String CATEGORY_REMINDER = "reminder";

	public abstract static class Style {
		abstract Notification.Style platform();
	}

	public static class BigTextStyle extends Style {
		private final Notification.BigTextStyle style = new Notification.BigTextStyle();

		@Override
		Notification.Style platform() {
			return style;
		}

		public BigTextStyle bigText(CharSequence text) {
			style.bigText(text);
			return this;
		}

		public BigTextStyle setBigContentTitle(CharSequence title) {
			style.setBigContentTitle(title);
			return this;
		}

		public BigTextStyle setSummaryText(CharSequence text) {
			style.setSummaryText(text);
			return this;
		}
	}

	public static class Builder {
		private final Notification.Builder builder;

		/**
		 * Uses the platform's channel constructor, which needs API 26; androidx's Builder also
		 * runs on older levels and ignores the channel there.
		 */
		public Builder(Context context, String channelId) {
			builder = new Notification.Builder(context, channelId);
		}

		public Builder setSmallIcon(int icon) {
			builder.setSmallIcon(icon);
			return this;
		}

		public Builder setLargeIcon(Bitmap icon) {
			builder.setLargeIcon(icon);
			return this;
		}

		public Builder setContentTitle(CharSequence title) {
			builder.setContentTitle(title);
			return this;
		}

		public Builder setContentText(CharSequence text) {
			builder.setContentText(text);
			return this;
		}

		public Builder setDefaults(int defaults) {
			builder.setDefaults(defaults);
			return this;
		}

		public Builder setTicker(CharSequence ticker) {
			builder.setTicker(ticker);
			return this;
		}

		public Builder setPriority(int priority) {
			builder.setPriority(priority);
			return this;
		}

		/**
		 * A null style throws NullPointerException in this stub, unlike androidx, where
		 * setStyle(null) clears the style.
		 */
		public Builder setStyle(Style style) {
			builder.setStyle(style.platform());
			return this;
		}

		public Builder setCategory(String category) {
			builder.setCategory(category);
			return this;
		}

		public Builder setContentIntent(PendingIntent intent) {
			builder.setContentIntent(intent);
			return this;
		}

		public Notification build() {
			return builder.build();
		}
	}
}
