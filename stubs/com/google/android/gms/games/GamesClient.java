// Stands in for Play Games' GamesClient: every call fails, as nobody is signed in.
package com.google.android.gms.games;

import android.view.View;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GamesClient {
	public Task<Void> setGravityForPopups(int gravity) {
		return Tasks.forException(new ApiException(4)); // 4 = SIGN_IN_REQUIRED
	}

	public Task<Void> setViewForPopups(View view) {
		return Tasks.forException(new ApiException(4));
	}
}
