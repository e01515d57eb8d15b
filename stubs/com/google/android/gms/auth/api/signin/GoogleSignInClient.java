// Stands in for Google sign-in's client: signing in always fails (no Google accounts here).
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {
	GoogleSignInClient() {
	}

	public Task<GoogleSignInAccount> silentSignIn() {
		return Tasks.forException(new ApiException(4)); // 4 = SIGN_IN_REQUIRED
	}

	public Task<Void> signOut() {
		return Tasks.forResult(null);
	}

	public Intent getSignInIntent() {
		return new Intent();
	}
}
