// Stands in for Google sign-in. There are no Google accounts here: nobody is ever signed in.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {
	private GoogleSignIn() {
	}

	public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
		return new GoogleSignInClient();
	}

	public static GoogleSignInAccount getLastSignedInAccount(Context context) {
		return null;
	}

	// The sign-in screen cannot run here, so its result is always a failure.
	public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
		return Tasks.forException(new ApiException(4)); // 4 = SIGN_IN_REQUIRED
	}
}
