// Stands in for Play Games' LeaderboardsClient: every call fails or is dropped, as nobody is signed in.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class LeaderboardsClient {
	public Task<Intent> getLeaderboardIntent(String leaderboardId) {
		return Tasks.forException(new ApiException(4)); // 4 = SIGN_IN_REQUIRED
	}

	public Task<Intent> getAllLeaderboardsIntent() {
		return Tasks.forException(new ApiException(4));
	}

	public void submitScore(String leaderboardId, long score) {
	}
}
