/*
 * Watches notifications posted system-wide while this app is the default home screen. For each
 * post it records a badge count per package in the app database and, for packages in the stored
 * apps list, sends a local broadcast. It then plays the notification's own sound and clears the
 * status bar. The database handle comes from the application in onCreate and is reused by every
 * later post callback. Removal callbacks only log.
 */
package com.pelvaro.launcher.notifications;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.sqlite.SQLiteDatabase;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pelvaro.launcher.Launcher;
import com.pelvaro.launcher.Preferences;
import com.pelvaro.launcher.logger.Logger;
import com.pelvaro.launcher.notifications.provider.AppDatabaseHelper;

/**
 * App notifications are managed through NotificationListenerService in this class
 */
public class NotificationListener extends NotificationListenerService {

    public final static String ACTION_NOTIFICATIONS = "action.com.citrix.launcher.notifications";

    public final static int MAX_ALLOWED_NOTIFICATION_COUNT = 99;
    /**
     * Built by string concatenation from the cap, so it reads "99+", and changing the cap changes
     * this text too.
     */
    public final static String NOTIFICATION_STRING_OVER_MAX_ALLOWED= MAX_ALLOWED_NOTIFICATION_COUNT + "+";

    private SQLiteDatabase db;
    private Logger logger = Logger.getLogger(NotificationListener.class.getSimpleName());

    /**
     * Receivers listen for this broadcast: action "app-notifications" with a true "notifications"
     * flag and the posting package's name, so a receiver can refresh just that app's badge.
     */
    private Intent getBadgeUpdateIntent(final StatusBarNotification statusBarNotification) {
        final Intent intent = new Intent("app-notifications");
        intent.putExtra("notifications", true);
        intent.putExtra("packageName", statusBarNotification.getPackageName());

        return intent;
    }

    /**
     * Resolves which activity would handle a plain HOME intent and returns its package, which is
     * the home screen the system currently uses.
     */
    private String getDefaultLauncherPackageName() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        ResolveInfo resolveInfo = getPackageManager().resolveActivity(intent, 0);

        return resolveInfo.activityInfo.packageName;
    }

    /**
     * Both notification callbacks return early when this check is false.
     */
    private boolean isLauncherEnabled() {
        return getPackageName().equals(getDefaultLauncherPackageName());
    }

    /**
     * Uses the sound set on the posted notification itself. Notifications with no sound URI, or
     * whose URI yields no Ringtone, are skipped quietly.
     */
    private void playNotificationSound(final StatusBarNotification statusBarNotification) {
        Uri sound = statusBarNotification.getNotification().sound;
        if (sound == null) {
            logger.d("No notification sound was found.");
            return;
        }
        Ringtone ringtone = RingtoneManager.getRingtone(this, sound);
        if (ringtone == null) {
            logger.d("Ringtone was null. Not playing");
            return;
        }
        logger.d("Playing ringtone for notification");
        ringtone.play();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The cast assumes the application class is Launcher.
        db = ((Launcher)getApplication()).getAppDatabase();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onListenerConnected() {
        super.onListenerConnected();
    }

    @Override
    public void onListenerDisconnected() {
        super.onListenerDisconnected();
    }

    @Override
    public void onNotificationPosted(final StatusBarNotification statusBarNotification) {

        if (!isLauncherEnabled()) {
            logger.d("Disabling processing of notifications as we are not default Launcher");
            return;
        }

        logger.d("Notification posted for: " + statusBarNotification.getPackageName() + " isClearable? "
                + statusBarNotification.isClearable() + " isOngoing? " + statusBarNotification.isOngoing()
                + " tag: " + statusBarNotification.getTag());


        // Only notifications that are clearable or not ongoing raise the badge count

        if (statusBarNotification.isClearable() || !statusBarNotification.isOngoing()) {
            // Update our internal list of those notifications that are eligible to be displayed.
            AppDatabaseHelper appDatabaseHelper = new AppDatabaseHelper(db);
            // For example, an ongoing notification the user cannot clear is skipped, but an
            // ongoing one that is clearable still raises the count. The count is stored in the
            // database, so it remains after the status bar is cleared below.
            appDatabaseHelper.raiseBadgeCount(statusBarNotification.getPackageName());
        }

        // Raise an internal local broadcast that there are notifications pending for the received package.
        // This broadcast is only raised for those packages in our internal list

        if (Preferences.getAppsList(this).contains(statusBarNotification.getPackageName())) {
            // LocalBroadcastManager delivers only to receivers registered at this moment, so the
            // stored flag keeps a record that a refresh is needed.
            Preferences.setRefreshNotificationsNeeded(this, true);

            LocalBroadcastManager.getInstance(this).sendBroadcast(getBadgeUpdateIntent(statusBarNotification));
        }

        // Runs for every post from any package, whether or not it raised a badge or was broadcast.
        playNotificationSound(statusBarNotification);

        // Dismiss all notifications from the status bar
        cancelAllNotifications();
    }

    @Override
    public void onNotificationRemoved(final StatusBarNotification statusBarNotification) {
        // Removals are only logged and never lower a badge count. This includes the removals
        // caused by cancelAllNotifications in onNotificationPosted.
        if (!isLauncherEnabled()) {
            return;
        }

        logger.d("Notification removed for: " + statusBarNotification.getPackageName() + " isClearable? "
                + statusBarNotification.isClearable() + " isOngoing? " + statusBarNotification.isOngoing()
                + " tag: " + statusBarNotification.getTag());
    }
}
