// Stands in for androidx.core's ActivityCompat (an AAR, which a Maven class path cannot take):
// the permission check, passed to the platform's Context.checkSelfPermission.
package androidx.core.app;

import android.content.Context;

public class ActivityCompat {
	public static int checkSelfPermission(Context context, String permission) {
		return context.checkSelfPermission(permission);
	}
}
