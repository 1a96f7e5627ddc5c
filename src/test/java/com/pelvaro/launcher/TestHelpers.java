package com.pelvaro.launcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.provider.Settings;

import com.pelvaro.launcher.services.LauncherExample;

import org.robolectric.RuntimeEnvironment;

/** What the tests share: Android's part that the example does not play. */
public class TestHelpers {
    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Another home app, preferred over this one, so that this app is not the default home. */
    public static void installPreferredHome() {
        LauncherExample.installLaunchable("com.example.home", "Other home");
        IntentFilter home = new IntentFilter(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        home.addCategory(Intent.CATEGORY_DEFAULT);
        home.setPriority(100);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(
                new ComponentName("com.example.home", "com.example.home.MainActivity"), home);
    }

    public static void setNotificationAccess(boolean granted) {
        Settings.Secure.putString(app().getContentResolver(), "enabled_notification_listeners",
                granted ? app().getPackageName() + "/.notifications.NotificationListener" : "");
    }
}
