// Stands in for Play services' Result (only used as a type argument here).
package com.google.android.gms.common.api;

public interface Result {
}
