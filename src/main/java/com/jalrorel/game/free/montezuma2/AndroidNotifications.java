/*
 * Schedules and cancels a local reminder notification. The create path builds the message text and
 * packs it, with ticker, title, icon and priority, into extras of a broadcast Intent aimed at
 * AndroidNotificationsReceiver. It then asks AlarmManager to deliver that Intent after a delay,
 * and the receiver later turns the extras into the visible notification. Both paths read the
 * static AppCtrl.context, so it must be set before either is called.
 */
package com.jalrorel.game.free.montezuma2;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

public class AndroidNotifications {

    public static final int NOTIFICATION_ID = 888;

    static final String activity_class = "com.jalrorel.game.free.montezuma2.Application";
    static final String ICON   = "anp_bell";
    static final String TICKER = "Montezuma 2 Free";
    static final String TITLE  = "Montezuma 2 Free";


    // UTF-8 encoded emoji
    static final byte[][] emoArr ={
        {-16, -97, -110, -114 },
        {-16, -97, -113, -80 },
        {-16, -97, -111, -71 },
    };

    static public void AndroidNotificationCreate(int id, String text, int millisFromNow,
            boolean vibrations, int textEmoFirst, int textEmoLast) {

        try {
            String str0 = "", str1 = "", str2 = "";

            // -1 means no prefix. Any other value indexes emoArr, so it must be 0..2, or the copy
            // throws and the catch below swallows the whole call.
            if (textEmoFirst != -1) {
                final byte[] ea = new byte[emoArr[textEmoFirst].length];
                for (int i = 0; i < ea.length; i++) {
                    ea[i] = emoArr[textEmoFirst][i];
                }

                // Decoded with the platform default charset, which on Android is UTF-8, matching
                // how the bytes were encoded.
                str0 = new String(ea);
            }


            if (textEmoLast != -1) {
                // emo add
                final byte[] ea = new byte[emoArr[textEmoLast].length];
                for (int i = 0; i < ea.length; i++) {
                    ea[i] = emoArr[textEmoLast][i];
                }

                str2 = new String(ea);
            }

            final String baseMes = text;
            final String mes = str0 + baseMes + str2;
            final String packageName = com.jalrorel.game.free.montezuma2.AppCtrl.context.getPackageName();
            
            final AlarmManager alarmManager = 
                (AlarmManager)(com.jalrorel.game.free.montezuma2.AppCtrl.context.getSystemService(Context.ALARM_SERVICE));
            
            final Intent notificationIntent =
                new Intent(com.jalrorel.game.free.montezuma2.AppCtrl.context, AndroidNotificationsReceiver.class);
            
            // Keys are prefixed with the package name, and the receiver reads the same keys, so
            // any rename must be made on both sides.
            notificationIntent.putExtra(packageName + ".activity",  activity_class);
            notificationIntent.putExtra(packageName + ".id",        NOTIFICATION_ID);
            notificationIntent.putExtra(packageName + ".ticker",    TICKER);
            notificationIntent.putExtra(packageName + ".title",     TITLE);
            notificationIntent.putExtra(packageName + ".text",      mes);
            
            final int resIconId = com.jalrorel.game.free.montezuma2.AppCtrl.context.getResources().getIdentifier(ICON, "drawable", packageName);
            
            notificationIntent.putExtra(packageName + ".icon",      resIconId);
            // The receiver hands this value to setPriority, where 2 is the maximum notification
            // priority and 0 the default.
            int priority = (vibrations) ? 2 : 0;
            notificationIntent.putExtra(packageName + ".priority",  priority);
            
            
            final PendingIntent pendingIntent = createPendingIntentGetBroadCast(com.jalrorel.game.free.montezuma2.AppCtrl.context,
                                                id, notificationIntent,  PendingIntent.FLAG_UPDATE_CURRENT);
                
            // ELAPSED_REALTIME counts from boot and does not wake the device. The id is the
            // PendingIntent request code, so a later call with the same id replaces the earlier
            // alarm and, through FLAG_UPDATE_CURRENT, its extras.
            alarmManager.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + millisFromNow,
                pendingIntent);
        } catch (Throwable thr) {

        }
    }

    static public void AndroidNotificationCancel(int id )
    {
        final Intent notificationIntent =
            new Intent(com.jalrorel.game.free.montezuma2.AppCtrl.context, AndroidNotificationsReceiver.class);
        
        // Rebuilt with the same id and target class so that it matches the scheduled
        // PendingIntent. Extras are not part of that match, which is why they can be left out
        // here.
        final PendingIntent pendingIntent = createPendingIntentGetBroadCast(com.jalrorel.game.free.montezuma2.AppCtrl.context,
                id, notificationIntent, 0);
        
        final AlarmManager alarmManager = 
            (AlarmManager)(com.jalrorel.game.free.montezuma2.AppCtrl.context.getSystemService(Context.ALARM_SERVICE));
        
        alarmManager.cancel(pendingIntent);
                
        NotificationManager manager = 
            (NotificationManager) com.jalrorel.game.free.montezuma2.AppCtrl.context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Also removes a notification that is already shown, always under the fixed
        // NOTIFICATION_ID whatever id was passed.
        manager.cancel(NOTIFICATION_ID);
    
    }

    public static PendingIntent createPendingIntentGetBroadCast(Context context, int id, Intent intent, int flags) {
        return PendingIntent.getBroadcast(context, id, intent, flags | PendingIntent.FLAG_IMMUTABLE);
    }
}
