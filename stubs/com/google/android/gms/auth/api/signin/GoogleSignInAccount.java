// Stands in for Google sign-in's account (nobody is ever signed in, so there is none).
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
	private GoogleSignInAccount() {
	}
}
