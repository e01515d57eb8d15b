/*
 * Whenever Firebase refreshes the instance ID token, fetches the current token and registers it
 * with Tapjoy.
 */
package com.jalrorel.game.free.montezuma2;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.tapjoy.Tapjoy;

public class FCMTokenService extends FirebaseInstanceIdService 
{
    @Override
    public void onTokenRefresh() 
    {
    	System.out.println("!!! onTokenRefresh()");
    	String deviceToken = FirebaseInstanceId.getInstance().getToken();
    	// getToken() may return null, for example before a token exists, so Tapjoy is only ever
    	// given a non-null token.
    	if (deviceToken != null)
    	{
            Tapjoy.setDeviceToken(deviceToken);
    		System.out.println("!!! onTokenRefresh() token set");
    	}
    }
}
