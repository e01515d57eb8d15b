// Stands in for Play services' Scope: an OAuth scope asked for at sign-in (sign-in never happens here).
package com.google.android.gms.common.api;

public final class Scope {
	public Scope(String uri) {
	}
}
