package com.pelvaro.launcher.services;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.GridView;

import com.pelvaro.agentstub.AgentConfigProvider;
import com.pelvaro.launcher.AppModel;
import com.pelvaro.launcher.R;
import com.pelvaro.launcher.activities.HomeScreen;
import com.pelvaro.launcher.provider.LauncherContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.security.MessageDigest;
import java.time.Duration;

/**
 * The start: plays Android's and the agent's part. The agent's stand-in holds a config payload
 * (two allowed apps, an exit passcode hash and salt) and starts ContentQueryingService; then the
 * app's MAIN/LAUNCHER activity opens, and the activities that it starts are followed, as Android
 * would, until HomeScreen shows its grid, whose labels are printed.
 */
@RunWith(RobolectricTestRunner.class)
public class LauncherExample {
    public static final String PASSCODE = "2468";
    public static final String SALT = "s4lt";

    /** Registers the agent's stand-in provider and stores the agent's payload and package in it. */
    public static void registerAgent(String payload) {
        Robolectric.setupContentProvider(AgentConfigProvider.class, LauncherContract.AUTHORITY);
        ContentValues values = new ContentValues();
        values.put(LauncherContract.LAUNCHER_PROPERTIES_PAYLOAD_KEY, payload);
        values.put(LauncherContract.AGENT_PACKAGE_NAME_KEY, "com.pelvaro.agent");
        RuntimeEnvironment.getApplication().getContentResolver().insert(LauncherContract.getUri(LauncherContract.CONTENT_URI), values);
    }

    /** Installs an app with one MAIN/LAUNCHER activity, as the package installer would. */
    public static void installLaunchable(String packageName, String label) {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.sourceDir = "/data/app/" + packageName + "/base.apk";
        shadowOf(pm).installPackage(info);
        ComponentName main = new ComponentName(packageName, packageName + ".MainActivity");
        ActivityInfo activity = shadowOf(pm).addActivityIfNotPresent(main);
        activity.nonLocalizedLabel = label;
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(pm).addIntentFilterForActivity(main, filter);
    }

    /** The exit key as the agent computes it: SHA-256 of passcode and salt, in upper-case hex. */
    public static String exitKey() throws Exception {
        StringBuilder hash = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest((PASSCODE + SALT).getBytes("UTF-8"))) {
            hash.append(String.format("%02X", b));
        }
        return hash.toString();
    }

    /** The payload that the agent hands over, allowing two apps, with the exit passcode's hash. */
    public static String payload(boolean isCosu) throws Exception {
        return "{\"version\":1,\"isCosu\":" + isCosu + ",\"apps\":["
                + "{\"appid\":\"com.example.mail\",\"displayName\":\"Mail\"},"
                + "{\"appid\":\"com.example.maps\",\"displayName\":\"Maps\"}],"
                + "\"password\":{\"encodedPassword\":\"" + exitKey() + "\",\"salt\":\"" + SALT + "\"}}";
    }

    /** Starts the activity that Android resolves the intent to, and runs it up to resumed. */
    public static Activity follow(Intent intent) throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        ActivityInfo target = app.getPackageManager().resolveActivity(intent, 0).activityInfo;
        return Robolectric.buildActivity(Class.forName(target.name).asSubclass(Activity.class), intent).setup().get();
    }

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Loaders deliver on the main looper, which this example runs.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        registerAgent(payload(false));
        installLaunchable("com.example.mail", "Mail");
        installLaunchable("com.example.maps", "Maps");
        installLaunchable("com.example.games", "Games");

        Intent configure = new Intent(app, ContentQueryingService.class)
                .putExtra(LauncherContract.LAUNCHER_COMMUNICATION_KEY, LauncherContract.LAUNCHER_PROPERTIES_PAYLOAD_KEY)
                .putExtra(LauncherContract.URI, LauncherContract.getUri(LauncherContract.CONTENT_URI).toString());
        ContentQueryingService service = Robolectric.buildService(ContentQueryingService.class, configure).create().get();
        Thread worker = new Thread(() -> service.onHandleIntent(configure));
        worker.start();
        worker.join();

        Activity current = follow(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        while (!(current instanceof HomeScreen)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            current = follow(shadowOf(current).getNextStartedActivity());
        }
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = current.findViewById(R.id.grid);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            System.out.println("Home shows: " + ((AppModel) grid.getAdapter().getItem(i)).getLabel());
        }
    }
}
