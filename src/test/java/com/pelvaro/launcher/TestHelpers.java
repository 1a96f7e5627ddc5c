package com.pelvaro.launcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.provider.Settings;

import com.pelvaro.launcher.processors.ImageManager;
import com.pelvaro.launcher.services.LauncherExample;

import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** What the tests share: Android's part that the example does not play. */
public class TestHelpers {
    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs on a worker thread, as IntentService runs onHandleIntent, and waits for it. */
    public static void onWorkerThread(Runnable work) throws InterruptedException {
        Thread worker = new Thread(work);
        worker.start();
        worker.join();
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

    /**
     * ImageManager's paths are fixed when the class loads, in the first test's files folder, which
     * Robolectric removes after that test: keep the folder, without images.
     */
    public static void clearImages() {
        for (String path : new String[]{ImageManager.PATH_BACKGROUND_IMAGE, ImageManager.PATH_LOGO_IMAGE, ImageManager.PATH_UNKNOWN_IMAGE}) {
            new File(path).getParentFile().mkdirs();
            new File(path).delete();
        }
    }

    public static void setNotificationAccess(boolean granted) {
        Settings.Secure.putString(app().getContentResolver(), "enabled_notification_listeners",
                granted ? app().getPackageName() + "/.notifications.NotificationListener" : "");
    }
}
