/*
 * Keeps the launcher's persistent settings in one private SharedPreferences file, with a static
 * getter and setter per key, so every caller shares the same stored values through whatever
 * Context it passes. Setters write with apply, which updates the in-memory values at once and
 * saves to disk in the background, so a get right after a set already sees the new value. Boolean
 * getters default to false and the notification state to UNKNOWN, which is also what every key
 * reads as after clear.
 */
package com.pelvaro.launcher;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelvaro.launcher.logger.Logger;
import com.pelvaro.launcher.notifications.NotificationState;

import java.util.HashSet;
import java.util.Set;

public class Preferences {
    /**
     * Key names under which values are stored; renaming one makes values saved under the old name
     * unreachable, so its getter falls back to its default.
     */
    private static final String FIRST_TIME_USER = "isFirstTimeUser";
    private static final String CAN_USE_UNTRUSTED_HOSTNAME_VALIDATION = "untrustedHostNameValidation";
    private static final String PREF_AGENT_PACKAGE_NAME = "agentPackageName";
    private static final String PREF_AGENT_ENROLLED = "agentEnrolled";
    private static final String PREF_USER_SKIPPED_NOTIFICATIONS = "hasUserAllowedOrSkippedNotifications";
    private static final Logger logger = Logger.getLogger(Preferences.class.getName());
    /**
     * Every method opens this same file, so all keys live side by side and clear wipes them
     * together.
     */
    private static String SHARED_PREFS_NAME = "AppSettings";
    private static String SHARED_PREFS_IS_COSU = "isCosuEnrolled";
    private static String PREF_READY_FOR_REFRESH = "ReadyForRefresh";
    private static String PREF_REFRESH_NOTIFICATIONS = "refreshNotifications";
    private static String PREF_APPS_LIST = "appsList";

    /**
     * Removes every key in the file, not only those named here; afterwards all flags read false,
     * the agent package falls back to its built-in default and the notification state to UNKNOWN.
     */
    public static void clear(Context context) {
        logger.d("clear all preferences");

        SharedPreferences.Editor editor = context.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.clear();
        editor.apply();
    }

    public static boolean getAgentEnrolled(Context context) {
        logger.d("Getting agent enrolled status");
        return context.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE).getBoolean(PREF_AGENT_ENROLLED, false);
    }

    /**
     * When no name was ever saved, or after clear, the built-in default package name is returned.
     */
    public static String getAgentPackageName(Context context) {
        logger.d("get agent package name");
        return context.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE).getString(PREF_AGENT_PACKAGE_NAME, "com.zenprise");
    }

    /**
     * The agent package goes only into the default set, so it appears when no list was ever saved,
     * while a saved list is used as stored; this app's own package is then always added. Example:
     * with nothing saved and no agent name set, the result holds the default agent package and
     * this app's package; with a saved list of two other apps, it holds those two plus this app's
     * package.
     */
    public static Set<String> getAppsList(Context context) {
        logger.d("get apps list");
        Set<String> apps = new HashSet<>();
        apps.add(getAgentPackageName(context));
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
        // A copy: the set that getStringSet returns is the store's own and must not be changed.
        Set<String> appList = new HashSet<>(sharedPreferences.getStringSet(PREF_APPS_LIST, apps));

        if (!appList.contains(context.getPackageName())) {
            appList.add(context.getPackageName());
        }
        return appList;
    }

    /**
     * The state is stored as its toString text and parsed back by NotificationState.toEnum; a
     * missing key yields the text of UNKNOWN.
     */
    public static NotificationState getNotificationsState(Context context) {
        return NotificationState.toEnum(context.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE).
                getString(PREF_USER_SKIPPED_NOTIFICATIONS, NotificationState.UNKNOWN.toString()));
    }

    /**
     * HomeScreen reads this on resume and, when true, refreshes and then stores false again.
     */
    public static boolean getReadyForRefresh(Context context) {
        logger.d("Get ready for refresh");
        return context.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE).getBoolean(PREF_READY_FOR_REFRESH, false);
    }

    public static boolean isCosuEnrolled(Context context) {
        logger.d("Get cosu enrolled state");
        return context.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE).getBoolean(SHARED_PREFS_IS_COSU, false);
    }

    /**
     * Reads false when never set, so a device counts as not first-time until
     * setIsFirstTimeUser(true) is called.
     */
    public static boolean isFirstTimeUser(Context context) {
        logger.d("Get First Time Enrollment state");
        return context.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE).getBoolean(FIRST_TIME_USER, false);
    }

    /**
     * HomeScreen resets this to false when it refreshes, both on resume and when a notification
     * broadcast arrives.
     */
    public static boolean isRefreshNotificationsNeeded(Context context) {
        logger.d("isRefreshNotificationsNeeded");
        return context.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE).getBoolean(PREF_REFRESH_NOTIFICATIONS, false);
    }

    public static void setAgentEnrolled(Context context, boolean enrolled) {
        logger.d("Setting agent enrolled status to: " + enrolled);

        SharedPreferences.Editor editor = context.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putBoolean(PREF_AGENT_ENROLLED, enrolled);
        editor.apply();
    }

    public static void setAgentPackageName(Context context, String packageName) {
        logger.d("set agent package name");

        SharedPreferences.Editor editor = context.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putString(PREF_AGENT_PACKAGE_NAME, packageName);
        editor.apply();
    }

    /**
     * Replaces the whole saved list; getAppsList adds this app's own package on every read, so
     * callers need not include it.
     */
    public static void setAppsList(Context context, Set<String> appsList) {
        logger.d("set apps list");

        SharedPreferences.Editor editor = context.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putStringSet(PREF_APPS_LIST, appsList);
        editor.apply();
    }

    public static void setCosuEnrolled(Context context, boolean cosuEnrolled) {
        logger.d("Set cosu enrolled state");
        SharedPreferences.Editor editor = context.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putBoolean(SHARED_PREFS_IS_COSU, cosuEnrolled);
        editor.apply();
    }

    public static void setIsFirstTimeUser(Context context, boolean isFirstTimeUser) {
        logger.d("Set First Time Enrollment state: " + isFirstTimeUser);
        SharedPreferences.Editor editor = context.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putBoolean(FIRST_TIME_USER, isFirstTimeUser);
        editor.apply();
    }

    /**
     * Stored as state.toString() so getNotificationsState can parse it back; a null state throws
     * before anything is written.
     */
    public static void setNotificationState(Context context, NotificationState state) {
        SharedPreferences.Editor editor = context.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putString(PREF_USER_SKIPPED_NOTIFICATIONS, state.toString());
        editor.apply();
    }

    public static void setReadyForRefresh(Context context, boolean readyForRefresh) {
        logger.d("Set ready for refresh");

        SharedPreferences.Editor editor = context.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putBoolean(PREF_READY_FOR_REFRESH, readyForRefresh);
        editor.apply();
    }

    public static void setRefreshNotificationsNeeded(Context context, boolean requestNotificationsRefresh) {
        logger.d("Set ready for refresh");

        SharedPreferences.Editor editor = context.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putBoolean(PREF_REFRESH_NOTIFICATIONS, requestNotificationsRefresh);
        editor.apply();
    }
}
