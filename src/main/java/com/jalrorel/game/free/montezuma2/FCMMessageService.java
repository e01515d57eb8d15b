/*
 * Receives Firebase Cloud Messaging pushes and passes each message's key-value data map to Tapjoy
 * with the application context.
 */
package com.jalrorel.game.free.montezuma2;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.tapjoy.Tapjoy;

public class FCMMessageService extends FirebaseMessagingService 
{
    private static final String TAG = "FCM Service";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) 
    {
    	// Only the data payload is forwarded; no notification fields are read or shown here.
    	Tapjoy.setReceiveRemoteNotification(getApplicationContext(), remoteMessage.getData());    
    }
}
