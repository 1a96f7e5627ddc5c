/*
 * Creates a silent notification channel, registers it with the system notification manager, then
 * builds and posts a notification on that channel and returns it to the caller. The channel must
 * be registered before the post, because the built notification refers to the channel only by its
 * id.
 */
package com.pelvaro.launcher.notifications;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

import com.pelvaro.launcher.R;
import com.pelvaro.launcher.logger.Logger;

public class Notification {
    private static final Logger logger = Logger.getLogger(Notification.class.getName());
    private static String FOREGROUNDSERVICE_CHANNEL_ID = "foregroundservicenotificationchannel";
    private static String FOREGROUNDSERVICE_CHANNEL_NAME = "Foreground Service Channel";

    public static android.app.Notification foregroundServiceNotification(Context context) {
        // The channel plays no sound
        NotificationChannel channel = new NotificationChannel(FOREGROUNDSERVICE_CHANNEL_ID, FOREGROUNDSERVICE_CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
        // Passing null for both the sound and its audio attributes makes every post on this
        // channel silent, even at default importance.
        channel.setSound(null, null);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.createNotificationChannel(channel);

        android.app.Notification notification =
                new android.app.Notification.Builder(context)
                        .setSmallIcon(R.drawable.citrix_launcher)
                        .setWhen(System.currentTimeMillis())
                        .setAutoCancel(true)
                        .setOngoing(false)
                        .setContentTitle(context.getText(R.string.app_name))
                        .setChannelId(FOREGROUNDSERVICE_CHANNEL_ID)
                        .build();

        logger.d("Notification should show up");
        // Because the id is fixed at 101, each call replaces the notification posted earlier
        // instead of adding another one.
        notificationManager.notify(101 /* Foreground Service Identifier */, notification);

        return notification;
    }
}
