/*
 * Turns a scheduled alarm broadcast into a visible notification. It reads the extras written by
 * AndroidNotifications, falling back to empty strings and zeros when a key or the whole bundle is
 * missing. It then makes sure the reminder channel exists and builds an expanded-text notification
 * whose tap opens the activity named in the extras. The notification is posted under the id
 * carried in the extras.
 */
package com.jalrorel.game.free.montezuma2;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

public class AndroidNotificationsReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        final String packageName = context.getPackageName();
        final Bundle extras = intent.getExtras();

        NotificationCompat.Builder notificationBuilder = null;
        NotificationManager notificationManager = null;

        String activity_class = "";
        int id = 0;
        String ticker = "";
        String title = "";
        String text = "";
        int icon = 0;
        int priority = NotificationCompat.PRIORITY_DEFAULT;

        if (null != extras) {
            activity_class = extras.getString(packageName + ".activity", "");
            id              = extras.getInt(packageName + ".id", 0);
            ticker          = extras.getString(packageName + ".ticker", "");
            title           = extras.getString(packageName + ".title", "");
            text            = extras.getString(packageName + ".text", "");
            icon            = extras.getInt(packageName + ".icon", 0);
            priority        = extras.getInt(packageName + ".priority", NotificationCompat.PRIORITY_DEFAULT);
        }

        // Runs on every broadcast. Creating a channel with an id that already exists updates it
        // rather than adding a second one.
        String CHANNEL_ID = createNotificationChannel(context);

        NotificationCompat.BigTextStyle notiStyle = new NotificationCompat.BigTextStyle();

        notiStyle.bigText(text);
        notiStyle.setBigContentTitle(title);
        notiStyle.setSummaryText(ticker);
        
        // The small icon is looked up by name at delivery time, and the icon id sent in the extras
        // is not used. A missing resource yields 0.
        final int resIconId = context.getResources().getIdentifier(AndroidNotifications.ICON, "drawable", packageName);
        final int captionIcon = context.getResources().getIdentifier("icon", "drawable", packageName);

        notificationBuilder = new NotificationCompat.Builder(context,CHANNEL_ID);
        notificationBuilder.setSmallIcon(resIconId)
            .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), captionIcon))
            .setContentTitle(title)
            .setContentText(text)
            .setDefaults(Notification.DEFAULT_ALL)
            .setTicker(ticker)
            .setPriority(priority)
            .setStyle(notiStyle)
            .setCategory(NotificationCompat.CATEGORY_REMINDER)
        ;
        
        Intent targetIntent = null;
        try {
            // Without extras activity_class is empty, so Class.forName fails and the method
            // returns without posting anything.
            targetIntent = new Intent(context, Class.forName(activity_class));
            targetIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            
        } catch (Exception ex) {
            ex.printStackTrace();
            return;
        }
        
        try {
            // Request code 0 is shared by every notification, so FLAG_UPDATE_CURRENT makes them
            // all reuse one PendingIntent for the tap target.
            PendingIntent pintent = createPendingIntentGetActivity(context, 0, targetIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            notificationBuilder.setContentIntent(pintent);
            notificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            
            // Any exception while building or posting is dropped silently, leaving no notification
            // and no log.
            notificationManager.notify(id, notificationBuilder.build());
        } catch (Exception ex) {
        }
    }

    /**
     * Registers the reminder channel with default importance, no vibration and public lockscreen
     * visibility, and returns its fixed id for the builder.
     */
    public static String createNotificationChannel(Context context) {

        // Create a channel
        String channelName = "Sample Reminder";
        String channelDescription = "Sample Reminder Notifications";
        String CHANNEL_ID = "channel_reminder";

        int importance = NotificationManager.IMPORTANCE_DEFAULT;
        NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, channelName, importance);
        mChannel.setDescription(channelDescription);
        mChannel.enableVibration(false);
        mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.createNotificationChannel(mChannel);

        return CHANNEL_ID;
    }

    public static PendingIntent createPendingIntentGetActivity(Context context, int requestCode, Intent intent, int flags) {
        return PendingIntent.getActivity(context, requestCode, intent, flags | PendingIntent.FLAG_IMMUTABLE);
    }
}
