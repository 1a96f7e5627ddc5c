/*
 * Drives HomeScreen and the activities it starts under Robolectric, with three installed
 * launchable apps of which two are allowed. The tests check the grid's cells and badges, the badge
 * counts in the app database, notification access state, first-run info, the overlay and lock-task
 * mode of a COSU device, and the swipe to settings. Loader and AsyncTask work runs inline, and
 * idle() drains the main looper, so results are in place when a test asserts.
 */
package com.pelvaro.launcher.activities;

import static com.pelvaro.launcher.TestHelpers.app;
import static com.pelvaro.launcher.TestHelpers.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.WallpaperManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.service.notification.StatusBarNotification;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvaro.launcher.Launcher;
import com.pelvaro.launcher.Preferences;
import com.pelvaro.launcher.R;
import com.pelvaro.launcher.TestHelpers;
import com.pelvaro.launcher.customviews.CustomViewGroup;
import com.pelvaro.launcher.notifications.NotificationListener;
import com.pelvaro.launcher.notifications.NotificationState;
import com.pelvaro.launcher.notifications.provider.AppDatabaseHelper;
import com.pelvaro.launcher.services.LauncherExample;
import com.pelvaro.launcher.settings.SettingsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {
    private AppDatabaseHelper badges;

    @Before
    public void allowTwoApps() {
        // Running AsyncTask work on the calling thread makes the apps loader finish within the
        // idle() that follows each start.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        LauncherExample.installLaunchable("com.example.mail", "Mail");
        LauncherExample.installLaunchable("com.example.maps", "Maps");
        LauncherExample.installLaunchable("com.example.games", "Games");
        // Games is installed but not in the allowed set, which lets tests check that allowed
        // packages alone get a cell.
        Preferences.setAppsList(app(), new HashSet<>(Arrays.asList("com.example.mail", "com.example.maps")));
        // Uses the database that Launcher.onCreate opened, the same one the activity reads, so
        // counts raised here show on the grid.
        badges = new AppDatabaseHelper(((Launcher) app()).getAppDatabase());
    }

    @After
    public void removeOverlay() {
        // The overlay is held in a static field, so it is cleared after each test to keep one
        // test's overlay out of the next.
        BaseActivity.blockingView = null;
    }

    private HomeScreen startHome() {
        // setup() runs create, start, resume and visible. idle() then delivers the loader's result
        // and other posted work.
        HomeScreen home = Robolectric.buildActivity(HomeScreen.class).setup().get();
        idle();
        return home;
    }

    private View cell(HomeScreen home, String label) {
        GridView grid = home.findViewById(R.id.grid);
        // Measuring and laying out with a fixed 1000×2000 box makes the GridView create its child
        // views, which are otherwise absent in a test. It returns null when no child shows the
        // label, which is how an absent app is asserted.
        grid.measure(0, 0);
        grid.layout(0, 0, 1000, 2000);
        for (int i = 0; i < grid.getChildCount(); i++) {
            View cell = grid.getChildAt(i);
            if (label.equals(((TextView) cell.findViewById(R.id.text)).getText().toString())) {
                return cell;
            }
        }
        return null;
    }

    private static String badge(View cell) {
        TextView badge = cell.findViewById(R.id.notification_text);
        // A hidden badge counts as none, so null means the badge is not shown, whatever its text.
        return badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : null;
    }

    private static StatusBarNotification posted(String packageName) {
        Notification notification = new Notification();
        // A posted notification for the package, with id 1 and this process's uid and user.
        return new StatusBarNotification(packageName, packageName, 1, null, Process.myUid(), 0, 0,
                notification, Process.myUserHandle(), System.currentTimeMillis());
    }

    private static boolean swipe(android.app.Activity activity, float fromX, float toX) {
        long now = SystemClock.uptimeMillis();
        // Down and up at the same height, 100 ms apart, so only the horizontal distance fromX −
        // toX varies between calls. The up event's result is returned.
        activity.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, 100, 0));
        return activity.onTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, toX, 100, 0));
    }

    @Test
    public void gridShowsAllowedAppsWithBadgesLogoAndBackground() {
        TestHelpers.setNotificationAccess(true);
        // One raise shows "1". The 150 raises on Maps show "99+", so a count above 99 is capped in
        // the badge text.
        badges.raiseBadgeCount("com.example.mail");
        for (int i = 0; i < 150; i++) {
            badges.raiseBadgeCount("com.example.maps");
        }
        HomeScreen home = startHome();
        View mail = cell(home, "Mail");
        assertNotNull(((ImageView) mail.findViewById(R.id.icon)).getDrawable());
        assertEquals("1", badge(mail));
        assertEquals("99+", badge(cell(home, "Maps")));
        // badge() on null would throw, so this also requires a cell labelled "Kiosk Home". That
        // cell has no badge.
        assertNull(badge(cell(home, "Kiosk Home")));
        // Games is installed but not allowed, so it gets no cell.
        assertNull(cell(home, "Games"));
        assertNotNull(((ImageView) home.findViewById(R.id.toolbar_logo)).getDrawable());
        assertNotNull(home.getWindow().getDecorView().getBackground());
        assertNotNull(shadowOf(WallpaperManager.getInstance(app())).getBitmap(WallpaperManager.FLAG_SYSTEM));
    }

    @Test
    public void homeWhenNotDefaultOpensSetup() {
        // Another home app with a higher-priority HOME filter makes this app not the default home.
        // HomeScreen then starts SetupActivity.
        TestHelpers.installPreferredHome();
        HomeScreen home = startHome();
        assertEquals(SetupActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void clickStartsAppInNewTaskAndClearsBadge() {
        TestHelpers.setNotificationAccess(true);
        badges.raiseBadgeCount("com.example.mail");
        HomeScreen home = startHome();
        View mail = cell(home, "Mail");
        GridView grid = home.findViewById(R.id.grid);
        // The click starts the app's launcher activity in a new task, resets its stored count to
        // 0, and, once the cell is bound again, hides its badge.
        grid.performItemClick(mail, grid.indexOfChild(mail), 0);
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(new ComponentName("com.example.mail", "com.example.mail.MainActivity"), started.getComponent());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertEquals(0, badges.getBadgeCount("com.example.mail"));
        // The click alone doesn't redraw the cell, so getView is called on the same view to bind
        // it again from the adapter.
        grid.getAdapter().getView(grid.indexOfChild(mail), mail, grid);
        assertNull(badge(mail));
    }

    @Test
    public void firstTimeUserSeesInfoOnceAndGotItGoesHome() {
        Preferences.setIsFirstTimeUser(app(), true);
        HomeScreen home = startHome();
        // The flag is cleared as soon as home starts. The info screen is started only after a
        // delay, so the looper is advanced one second before it is checked.
        assertFalse(Preferences.isFirstTimeUser(app()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent info = shadowOf(home).getNextStartedActivity();
        assertEquals(HomeFTUInfoActivity.class.getName(), info.getComponent().getClassName());
        HomeFTUInfoActivity ftu = Robolectric.buildActivity(HomeFTUInfoActivity.class, info).setup().get();
        // Its "got it" button leads back to HomeScreen.
        ftu.findViewById(R.id.got_it_btn).performClick();
        assertEquals(HomeScreen.class.getName(), shadowOf(ftu).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void postedNotificationRaisesTheBadgeOnHome() {
        TestHelpers.setNotificationAccess(true);
        HomeScreen home = startHome();
        assertNull(badge(cell(home, "Mail")));
        NotificationListener listener = Robolectric.buildService(NotificationListener.class).create().get();
        listener.onNotificationPosted(posted("com.example.mail"));
        // The games notification also raises the stored count, though Games has no cell, so
        // counting is not limited to allowed apps.
        listener.onNotificationPosted(posted("com.example.games"));
        // The listener's update reaches the grid through the main looper, so idle() must run
        // before the cell is checked.
        idle();
        assertEquals(1, badges.getBadgeCount("com.example.mail"));
        assertEquals(1, badges.getBadgeCount("com.example.games"));
        assertEquals("1", badge(cell(home, "Mail")));
    }

    @Test
    public void withoutNotificationAccessCountsAreCleared() {
        // Access isn't granted yet. Starting home clears the stored count and marks notifications
        // disallowed, even though the saved state said allowed.
        badges.raiseBadgeCount("com.example.mail");
        Preferences.setNotificationState(app(), NotificationState.NOTIFICATIONS_ALLOWED);
        HomeScreen home = startHome();
        assertEquals(0, badges.getBadgeCount("com.example.mail"));
        assertEquals(NotificationState.NOTIFICATIONS_DISALLOWED, Preferences.getNotificationsState(app()));
        TestHelpers.setNotificationAccess(true);
        assertTrue(home.hasNotificationAccess());
        assertEquals(NotificationState.NOTIFICATIONS_ALLOWED, Preferences.getNotificationsState(app()));
        TestHelpers.setNotificationAccess(false);
        // With access revoked again, this call sets the state to UNKNOWN.
        home.requestToDisableNotification();
        assertFalse(home.hasNotificationAccess());
        assertEquals(NotificationState.UNKNOWN, Preferences.getNotificationsState(app()));
    }

    @Test
    public void defaultHomeBlocksStatusBarAndLocksTask() {
        // Overlay permission, COSU enrolment, device ownership and this package on the lock-task
        // list are all set here. With them, resuming home adds the status-bar overlay and enters
        // lock-task mode.
        ShadowSettings.setCanDrawOverlays(true);
        Preferences.setCosuEnrolled(app(), true);
        DevicePolicyManager dpm = (DevicePolicyManager) app().getSystemService(Context.DEVICE_POLICY_SERVICE);
        ComponentName admin = new ComponentName(app(), HomeScreen.class);
        shadowOf(dpm).setDeviceOwner(admin);
        dpm.setLockTaskPackages(admin, new String[]{app().getPackageName()});
        // Resumed again before the overlay is attached: the overlay is reused
        Robolectric.buildActivity(HomeScreen.class).create().start().postCreate(null).resume().pause().resume().visible();
        idle();
        WindowManager windows = (WindowManager) app().getSystemService(Context.WINDOW_SERVICE);
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews();
        // Exactly one CustomViewGroup is added, although resume runs twice, and it is the one held
        // in BaseActivity.blockingView.
        assertEquals(1, views.stream().filter(view -> view instanceof CustomViewGroup).count());
        assertTrue(views.contains(BaseActivity.blockingView));
        ActivityManager activities = (ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE);
        assertEquals(ActivityManager.LOCK_TASK_MODE_LOCKED, activities.getLockTaskModeState());
    }

    @Test
    public void swipeOpensSettingsOnlyPastThresholdAndBackStaysWhileDefault() {
        HomeScreen home = startHome();
        // A 150-pixel left swipe is handled but starts nothing, and neither does a right swipe. At
        // 151 pixels to the left, settings open, so the distance must be more than 150.
        assertTrue(swipe(home, 400, 250));
        assertNull(shadowOf(home).getNextStartedActivity());
        assertTrue(swipe(home, 100, 400));
        assertNull(shadowOf(home).getNextStartedActivity());
        swipe(home, 400, 249);
        assertEquals(SettingsActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // No other home is installed in this test, and back doesn't finish home.
        home.onBackPressed();
        assertFalse(home.isFinishing());
    }
}
