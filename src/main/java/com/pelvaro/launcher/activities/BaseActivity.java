/*
 * Provides shared behavior for the launcher's activities: it works out whether this app is the
 * default home app and, while it is, lays a thin overlay window across the top of the screen so
 * the status bar cannot be pulled down. The overlay view sits in a static field shared by every
 * activity that extends this class; disableStatusBar adds it, enableStatusBar removes it, and
 * onResume picks one of the two each time an activity comes to the front. onResume also checks
 * notification listener access, records the result in Preferences and clears stored notification
 * counts when access is missing, using the database helper made in onCreate. Other helpers switch
 * the HomeScreen component on or off, start or stop lock task mode on COSU-enrolled devices, and
 * apply the wallpaper and logo.
 */
package com.pelvaro.launcher.activities;

import android.app.WallpaperManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.pelvaro.launcher.Launcher;
import com.pelvaro.launcher.Preferences;
import com.pelvaro.launcher.R;
import com.pelvaro.launcher.customviews.CustomToolbar;
import com.pelvaro.launcher.customviews.CustomViewGroup;
import com.pelvaro.launcher.logger.Logger;
import com.pelvaro.launcher.notifications.NotificationState;
import com.pelvaro.launcher.notifications.provider.AppDatabaseHelper;
import com.pelvaro.launcher.processors.BackgroundManager;
import com.pelvaro.launcher.processors.LogoManager;
import com.pelvaro.launcher.provider.LauncherContract;
import com.pelvaro.launcher.util.Utils;

import java.io.IOException;

public class BaseActivity extends AppCompatActivity {
    private static final Logger logger = Logger.getLogger(BaseActivity.class.getName());
    public LauncherContract launcherContract = new LauncherContract();
    /**
     * Static so one overlay outlives the activity that added it and any subclass instance can
     * remove it; null means none is held.
     */
    protected static CustomViewGroup blockingView = null;
    /**
     * Built in onCreate and used in onResume, so it is null until onCreate has run.
     */
    private AppDatabaseHelper helper;

    /**
     * A BitmapDrawable holding a bitmap gives back that same bitmap object, so changing the result
     * changes the drawable's bitmap too. Any other drawable is drawn into a new ARGB_8888 bitmap
     * of its intrinsic size; one with no intrinsic size, such as a plain color, gets a 1×1 bitmap.
     * A null drawable gives null.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        } else if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable)drawable;
            if (bitmapDrawable.getBitmap() != null) {
                logger.d("Get bitmap from drawable directly.");
                return bitmapDrawable.getBitmap();
            }
        }

        Bitmap bitmap;
        if (drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        } else {
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(bitmap);
        // Bounds must match the canvas before drawing, or the drawable paints into whatever bounds
        // it already had.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Gives up the home role: the overlay is removed first so the status bar works again, any
     * saved preferred-activity choice for this package is cleared so it stops being the default
     * home, and HomeScreen is disabled so it cannot be picked as home. DONT_KILL_APP keeps the
     * running process alive through the component change.
     */
    public void disableHome() {
        logger.d("disabling home");
        enableStatusBar();

        PackageManager pm = getPackageManager();
        pm.clearPackagePreferredActivities(getPackageName());
        ComponentName activity = new ComponentName(this, HomeScreen.class);
        pm.setComponentEnabledSetting(activity, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
    }

    /**
     * Without permission to draw over other apps this does nothing, so the status bar stays
     * usable.
     */
    protected void disableStatusBar() {
        if (Settings.canDrawOverlays(this)) {
            logger.d("blockingView: " + blockingView);
            // A view without a parent was never added or has left its window, so a new overlay is
            // added. One that was added is reused, even before it is attached.
            if (blockingView == null || blockingView.getParent() == null) {
                logger.i("Disabling status bar");

                WindowManager manager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);

                WindowManager.LayoutParams localLayoutParams = new WindowManager.LayoutParams();
                // From Android O, apps must use TYPE_APPLICATION_OVERLAY for such windows; earlier
                // versions take TYPE_SYSTEM_ERROR.
                localLayoutParams.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
                localLayoutParams.gravity = Gravity.TOP;
                localLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |

                        // this is to enable the notification to receive touch events
                        WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |

                        // Draws over status bar
                        WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;

                localLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                // Height is 40 scaled pixels minus lengthOfReduce, which is 40 raw pixels: with
                // scaledDensity 2.75 that is (int) 110.0 - 40 = 70 px, and with scaledDensity 1.0
                // it is 0.
                localLayoutParams.height = (int) (40 * getResources().getDisplayMetrics().scaledDensity) - lengthOfReduce;

                // Transparent, so the overlay catches touches on the status bar area without being
                // seen.
                localLayoutParams.format = PixelFormat.TRANSPARENT;

                // The view is made from this activity but added through the application's
                // WindowManager, the same one enableStatusBar removes it through.
                blockingView = new CustomViewGroup(this);
                manager.addView(blockingView, localLayoutParams);
            } else {
                logger.i("Already disabled status bar");
            }
        }
    }

    /**
     * Only makes HomeScreen able to answer the home intent again; it does not make this app the
     * default.
     */
    public void enableHome() {
        logger.d("enabling home");
        PackageManager pm = getPackageManager();
        ComponentName activity = new ComponentName(this, HomeScreen.class);
        pm.setComponentEnabledSetting(activity, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
    }

    /**
     * Does nothing when no overlay is held; clearing the field after removal lets the next
     * disableStatusBar add a fresh one.
     */
    protected void enableStatusBar() {
        if (blockingView != null) {
            WindowManager manager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
            logger.i("enabling status bar");
            manager.removeView(blockingView);
            blockingView = null;
        }
    }

    /**
     * Asks the package manager which activity would handle the home intent and returns its
     * package; isLauncherEnabled compares this against the app's own package.
     */
    public String getDefaultLauncherPackageName() {
        logger.d("getting default launcher package name");
        Intent homeIntent = new Intent(Intent.ACTION_MAIN);
        homeIntent.addCategory(Intent.CATEGORY_HOME);
        ResolveInfo resolveInfo = getPackageManager().resolveActivity(homeIntent, 0);

        final String currentHomePackage = resolveInfo.activityInfo.packageName;
        logger.i("Default package name is: " + currentHomePackage);
        return currentHomePackage;
    }

    /**
     * Fires the home intent, so whichever app is the default home opens; NEW_TASK lets it start in
     * its own task.
     */
    public void goHome() {
        logger.d("going home");
        Intent newIntent = new Intent(Intent.ACTION_MAIN);
        newIntent.addCategory(Intent.CATEGORY_HOME);
        newIntent.addCategory(Intent.CATEGORY_DEFAULT);
        newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(newIntent);
        overridePendingTransition(R.anim.screen_slide_in_right, R.anim.screen_slide_out_left);
    }

    /**
     * CLEAR_TASK with NEW_TASK empties the current task first, so Back from setup does not return
     * to the launcher screens.
     */
    protected void gotoSetup() {
        logger.d("Going to setup activity as launcher is not configured yet");
        Intent intent = new Intent(this, SetupActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    /**
     * Reads the secure setting listing enabled notification listeners and checks whether this
     * package's name appears in it. It also updates the stored state: granted access records
     * ALLOWED, while missing access records DISALLOWED only once the user has already made a
     * choice, so an UNKNOWN state stays UNKNOWN.
     */
    public boolean hasNotificationAccess() {
        String enabledNotificationListeners =
                Settings.Secure.getString(this.getContentResolver(), "enabled_notification_listeners");
        boolean hasAccess = enabledNotificationListeners != null && enabledNotificationListeners.contains(getPackageName());
        if (hasAccess) {
            Preferences.setNotificationState(this, NotificationState.NOTIFICATIONS_ALLOWED);
        } else if (hasUserAllowedOrSkippedNotifications()) {
            Preferences.setNotificationState(this, NotificationState.NOTIFICATIONS_DISALLOWED);
        }
        logger.d("Notification Access granted? " + hasAccess);

        return hasAccess;
    }

    /**
     * True once any state other than UNKNOWN is stored; requestToDisableNotification makes it
     * false again.
     */
    public boolean hasUserAllowedOrSkippedNotifications() {
        return !NotificationState.UNKNOWN.equals(Preferences.getNotificationsState(this));
    }

    /**
     * The listener keeps the overlay in step with the system UI: when the fullscreen flag clears
     * and the status bar can show, the overlay is added, and when fullscreen returns it is
     * removed.
     */
    public void ifFullScreen() {
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                    disableStatusBar();
                } else {
                    enableStatusBar();
                }
            }
        });
    }

    /**
     * Reads through the application context, so it sees the same flag setFTUser writes.
     */
    public boolean isFTUser() {
        logger.d("Checking if its first time User");

        if (Preferences.isFirstTimeUser(Launcher.getContext())) {
            logger.d("Is FTUser");
            return true;
        }

        return false;
    }

    /**
     * True only when this app is the one the home intent currently resolves to.
     */
    public boolean isLauncherEnabled() {
        boolean isLauncherEnabled = getPackageName().equals(getDefaultLauncherPackageName());
        logger.i("isLauncherEnabled? " + isLauncherEnabled);
        return isLauncherEnabled;
    }

    /**
     * The application object must be a Launcher; the helper built here is what onResume uses to
     * clear notification counts.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        logger.d("onCreate");
        setContentView(R.layout.activity_base);
        helper =  new AppDatabaseHelper(((Launcher)getApplication()).getAppDatabase());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        logger.d("onDestroy");
    }

    /**
     * Runs on every return to the front: the overlay is shown only while this app is the default
     * home, and stored notification counts are wiped whenever listener access is missing.
     */
    @Override
    protected void onResume() {
        super.onResume();
        logger.d("onResume");
        if (isLauncherEnabled()) {
            disableStatusBar();
        } else {
            enableStatusBar();
        }

        if (!hasNotificationAccess()) {
            logger.i("Launcher has no notification access. Clearing the notification counts");
            helper.clearAll();
        }
    }

    /**
     * The contract request is made only on COSU-enrolled devices; the home intent is fired in
     * every case.
     */
    public void requestShToChangeDefaultLauncher() {
        logger.d("Calling the LauncherContract requestShToChangeDefaultLauncher method");

        if (Preferences.isCosuEnrolled(Launcher.getContext())) {
            launcherContract.requestShToChangeDefaultLauncher(Launcher.getContext(), true);
        }

        goHome();
    }

    public void requestToDisableNotification() {
        Preferences.setNotificationState(this, NotificationState.UNKNOWN);
    }

    public void setFTUser(boolean firstTimeUser) {

        Preferences.setIsFirstTimeUser(Launcher.getContext(), firstTimeUser);

    }

    /**
     * Takes the drawable from BackgroundManager, sets a display-sized bitmap of it as the system
     * wallpaper, then uses the same drawable as this window's background. Both steps share the
     * try, so an IOException from the wallpaper leaves the window background unchanged.
     */
    protected void setLauncherBackground() {
        logger.d("setLauncherBackground");
        BackgroundManager bgManager = new BackgroundManager();
        Drawable wallPaperDraw = bgManager.getBackground();

        Bitmap bitmap = Utils.resizeBitmapByDisplay(drawableToBitmap(wallPaperDraw));
        WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);

        try {
            wallpaperManager.setBitmap(bitmap);
            getWindow().setBackgroundDrawable(wallPaperDraw);
        } catch (IOException e) {
            logger.e("setLauncherBackground: IOException occurred: ", e);
        }
    }

    /**
     * Logos at most 109 px tall are passed to the toolbar as they are.
     */
    protected void setLauncherLogo(CustomToolbar toolbar) {
        logger.d("setLauncherLogo");
        LogoManager logoManager = new LogoManager();
        Drawable logo = logoManager.getLogo();
        // scale logos taller than 109 px down to 40dp
        if (logo.getIntrinsicHeight() > 109) {
            logger.d("Resize the customized logo.");
            Bitmap logoBitmap = drawableToBitmap(logo);
            int width = Utils.dip2px(40, getResources().getDisplayMetrics());
            // Scaled to a square of width by width, so a logo that is not square has its
            // proportions changed.
            logoBitmap = Bitmap.createScaledBitmap(logoBitmap, width, width, true);
            toolbar.setToolBarImage(logoBitmap);
        } else {
            toolbar.setToolBarImage(logo);
        }
    }

    /**
     * Acts only on COSU-enrolled devices that have a device policy service. Lock task starts when
     * mode is true and this package is permitted lock task mode; in every other case, including
     * mode false, it is stopped.
     */
    public void setLockTaskMode(boolean mode) {
        Context context = Launcher.getContext();
        boolean isCosuEnrolled = Preferences.isCosuEnrolled(context);
        DevicePolicyManager devicePolicyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);

        if ((devicePolicyManager != null) && isCosuEnrolled) {
            logger.d("set lock task?  " + devicePolicyManager.isLockTaskPermitted(context.getPackageName()) + ", " + mode);

            if (devicePolicyManager.isLockTaskPermitted(context.getPackageName()) && mode) { // this app whitelisted
                logger.i("Enabling lock task on Secure Launcher");
                startLockTask();
            } else {
                logger.i("Disabling lock task on Secure Launcher");
                stopLockTask();
            }
        }
    }

    /**
     * Hides the status bar for this window by setting only the fullscreen flag, which also clears
     * any other system UI flags set before.
     */
    protected void setupFullscreen() {
        logger.d("setup Fullscreen");
        View decorView = getWindow().getDecorView();
        int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN;
        decorView.setSystemUiVisibility(uiOptions);
    }

    /**
     * Raw pixels taken off the overlay height in disableStatusBar; as an instance field it is set
     * when the activity is constructed, before any method reads it.
     */
    private int lengthOfReduce = 40;
}
