/*
 * Acts as the launcher's home screen: it shows the apps grid fragment, applies the custom logo and
 * wallpaper, and opens settings on a long right-to-left swipe. Each onResume first runs
 * BaseActivity's checks, then, when the app has notification listener access, listens for local
 * "app-notifications" broadcasts that trigger a refresh; onPause removes that receiver. It also
 * starts lock task mode when none is active, shows the first-run popup once after a one-second
 * delay, and sends the user to setup when this app is not the default home. Refresh flags stored
 * in Preferences are cleared as they are acted on.
 */
package com.pelvaro.launcher.activities;

import android.app.ActivityManager;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pelvaro.launcher.AppsGridFragment;
import com.pelvaro.launcher.Preferences;
import com.pelvaro.launcher.R;
import com.pelvaro.launcher.customviews.CustomToolbar;
import com.pelvaro.launcher.logger.Logger;
import com.pelvaro.launcher.settings.SettingsActivity;

public class HomeScreen extends BaseActivity {
    private static String TAG_FRAGMENT_APPSGRID = "appsGrid";
    private static final Logger logger = Logger.getLogger(HomeScreen.class.getName());
    /**
     * Swipe distance in dp; onTouchEvent turns it into pixels for the screen's density.
     */
    private static final float GESTURE_THRESHOLD_DP = 150.0f;
    private static final int ONE_SECOND_DELAY = 1000;
    private float initialXPos;

    /**
     * Refreshes only for broadcasts whose notifications extra is true and whose package name is
     * not empty; a missing package name comes back null, and "".equalsIgnoreCase(null) is false,
     * so it passes too. The stored flag is cleared because this refresh already covers it.
     */
    private BroadcastReceiver appNotificationsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getBooleanExtra("notifications", false)) {
                String packageName = intent.getStringExtra("packageName");
                if (!"".equalsIgnoreCase(packageName)) {
                    logger.d("Received notification from: " + packageName);
                    actionRefresh();
                    Preferences.setRefreshNotificationsNeeded(HomeScreen.this, false);
                }
            }
        }
    };

    private CustomToolbar toolbar;

    /**
     * Reapplies logo and wallpaper, then reloads the grid if the fragment sits in its container;
     * before showAppsGridFragment has added it, only the UI part runs.
     */
    private void actionRefresh() {
        logger.d("actionRefresh");
        customizeLauncherUI();

        AppsGridFragment fragment = (AppsGridFragment) getFragmentManager().findFragmentById(R.id.ctx_home_fragment);
        if (fragment != null) {
            fragment.reloadApps();
        }
    }

    private void setLauncherLogo() {
        logger.d("setLauncherLogo");
        setLauncherLogo(toolbar);

        // set the toolbar
        setSupportActionBar(toolbar);
    }

    /**
     * Adds the fragment only when none is found under its tag, so later resumes keep the same
     * instance; the commit is applied asynchronously.
     */
    private void showAppsGridFragment() {
        logger.d("showAppsGridFragment: ");
        FragmentManager fragmentManager = getFragmentManager();
        Fragment appsGridFragment = fragmentManager.findFragmentByTag(TAG_FRAGMENT_APPSGRID);

        if (appsGridFragment == null) {
            logger.i("showAppsGridFragment() create AppsGridFragment now.");
            appsGridFragment = AppsGridFragment.newInstance();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.ctx_home_fragment, appsGridFragment, TAG_FRAGMENT_APPSGRID);
            fragmentTransaction.commit();
        }
    }

    protected void customizeLauncherUI() {
        logger.d("customizeLauncherUI");
        setLauncherLogo();
        setLauncherBackground();
    }

    /**
     * Back is ignored while this app is the default home, so the home screen cannot be left with
     * it.
     */
    @Override
    public void onBackPressed() {
        logger.i("onBackPressed()");
        if (!isLauncherEnabled()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        logger.i("onCreate()");
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_home_screen);
        toolbar = findViewById(R.id.toolbar);
        customizeLauncherUI();
    }

    @Override
    public void onNewIntent(Intent intent) {
        logger.i("onNewIntent()");
        super.onNewIntent(intent);
    }

    /**
     * Access is checked again here, the same test onResume used before registering.
     */
    @Override
    protected void onPause() {
        if (hasNotificationAccess()) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(appNotificationsReceiver);
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        logger.i("onResume()");
        super.onResume();
        if (hasNotificationAccess()) {
            LocalBroadcastManager.getInstance(this).registerReceiver(appNotificationsReceiver, new IntentFilter("app-notifications"));
        }

        ActivityManager activityManager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
        // Requested only when no lock task mode is active; setLockTaskMode itself does nothing
        // unless the device is COSU-enrolled.
        if (activityManager.getLockTaskModeState() == ActivityManager.LOCK_TASK_MODE_NONE ) {
            logger.d("Device is not in LockTaskMode, enabling lock task on Secure Launcher");
            setLockTaskMode(true);
        }

        // Launch FTU activity if it is Fist Time User.
        if (isFTUser()) {
            // The popup starts 1000 ms later on the main thread; the flag is cleared at once, so a
            // resume within that second does not post another.
            Handler setFTUDelay = new Handler();
            logger.d("Created a handler to start the HomeFTUInfoActivity after milliseconds :"+ONE_SECOND_DELAY);
            setFTUDelay.postDelayed(()->{
                Intent ftuIntent = new Intent(getApplicationContext(), HomeFTUInfoActivity.class);
                startActivity(ftuIntent);
                overridePendingTransition(R.anim.screen_slide_in_right, R.anim.screen_slide_out_left);
            }, ONE_SECOND_DELAY);
            setFTUser(false);
        }

        // When another app is the default home, setup opens and no refresh or grid work is done.
        if (!isLauncherEnabled()) {
            logger.d("onResume: Launcher is disabled. Going to setup screen");
            gotoSetup();
        } else {
            // Each flag gives its own refresh, so with both set the UI refreshes twice in one
            // resume.
            if (Preferences.getReadyForRefresh(this)) {
                actionRefresh();
                Preferences.setReadyForRefresh(this, false);
            }

            if (Preferences.isRefreshNotificationsNeeded(this)) {
                logger.d("Refreshing notifications requested");

                Preferences.setRefreshNotificationsNeeded(this, false);
                actionRefresh();
            }

            showAppsGridFragment();
        }
    }

    /**
     * ACTION_DOWN is consumed so the later ACTION_UP reaches this method. On ACTION_UP the
     * threshold is 150 dp in pixels, rounded: with density 2.0, 150 × 2.0 + 0.5 = 300.5, cast to
     * 300. Only a right-to-left move longer than that opens SettingsActivity; shorter moves and
     * left-to-right swipes are consumed with no action.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                initialXPos = event.getX();
                return true;
            }
            case MotionEvent.ACTION_UP: {
                float currentX = event.getX();
                float scale = getResources().getDisplayMetrics().density;
                int threshold = (int) (GESTURE_THRESHOLD_DP * scale + 0.5f);
                if (Math.abs(currentX - initialXPos) > threshold) {
                    if (currentX < initialXPos) {
                        logger.d("Right to Left swipe detected on Settings, launch HomeScreen");
                        startActivity(new Intent(this, SettingsActivity.class));
                        overridePendingTransition(R.anim.screen_slide_in_right, R.anim.screen_slide_out_left);
                        return true;
                    }
                }
                return true;
            }
        }
        // Other actions, such as ACTION_MOVE, go to the default handling.
        return super.onTouchEvent(event);
    }
}
