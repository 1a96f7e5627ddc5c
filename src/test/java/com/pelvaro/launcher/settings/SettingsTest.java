/*
 * Robolectric tests of SettingsActivity. They cover the buttons that open system settings screens,
 * swipe and back, the COSU layout, the legal notice and privacy panes across recreation, the exit
 * flow with and without a passcode, and log export. openSettings() builds the activity and idles
 * the main looper before any view is read. Exit checks look at whether HomeScreen's component was
 * disabled. Some tests prepare Preferences, the provider or installed apps first, because the exit
 * path reads them.
 */
package com.pelvaro.launcher.settings;

import static com.pelvaro.launcher.TestHelpers.app;
import static com.pelvaro.launcher.TestHelpers.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.pelvaro.launcher.Preferences;
import com.pelvaro.launcher.R;
import com.pelvaro.launcher.activities.HomeScreen;
import com.pelvaro.launcher.customviews.CustomToolbar;
import com.pelvaro.launcher.provider.LauncherContract;
import com.pelvaro.launcher.services.LauncherExample;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.zip.ZipInputStream;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Idling lets work posted during creation finish before the test touches the views.
     */
    private static SettingsActivity openSettings() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        idle();
        return settings;
    }

    /**
     * Each call takes the next started activity off the queue, so every click has to be read back
     * in turn.
     */
    private static String clickAndGetAction(SettingsActivity settings, int button) {
        settings.findViewById(button).performClick();
        return shadowOf(settings).getNextStartedActivity().getAction();
    }

    /**
     * Exit is detected by HomeScreen's component being explicitly disabled.
     */
    private static boolean homeDisabled() {
        return app().getPackageManager().getComponentEnabledSetting(new ComponentName(app(), HomeScreen.class))
                == PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
    }

    @Test
    public void buttonsOpenSystemScreensAndSwipeOrBackReturn() {
        SettingsActivity settings = openSettings();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, clickAndGetAction(settings, R.id.wifi_button));
        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, clickAndGetAction(settings, R.id.bluetooth_button));
        // The device-password button starts the "android.app.action.SET_NEW_PASSWORD" action.
        assertEquals("android.app.action.SET_NEW_PASSWORD", clickAndGetAction(settings, R.id.device_password_button));
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, clickAndGetAction(settings, R.id.notifications_button));
        // In the default test state the notifications button shows the enable-notifications text.
        assertEquals(settings.getString(R.string.enable_notifications), ((TextView) settings.findViewById(R.id.notifications_button)).getText());
        assertEquals("24.8.0.1723686189", ((TextView) settings.findViewById(R.id.version_value)).getText());

        long now = SystemClock.uptimeMillis();
        // A touch moves from x=100 to x=251 at the same height, 151 px to the right within 100 ms.
        // The activity treats it as a swipe and starts HomeScreen.
        settings.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
        settings.onTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 251, 100, 0));
        assertEquals(HomeScreen.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        // Back with no pane open finishes the activity.
        settings.onBackPressed();
        assertTrue(settings.isFinishing());
    }

    @Test
    public void cosuLayoutHasNoSystemButtons() {
        Preferences.setCosuEnrolled(app(), true);
        SettingsActivity settings = openSettings();
        // The COSU layout has no wifi button but still shows the version.
        assertNull(settings.findViewById(R.id.wifi_button));
        assertEquals("24.8.0.1723686189", ((TextView) settings.findViewById(R.id.version_value)).getText());
    }

    @Test
    public void legalNoticeAndPrivacyPolicyPanes() {
        // The controller is kept so that the same activity can be recreated below.
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        controller.get().findViewById(R.id.legal_notice_button).performClick();
        idle();
        // Rotation keeps the shown pane and the back stack
        SettingsActivity settings = controller.recreate().get();
        idle();
        // Two back-stack entries survive recreation, and the legal-notice mode is restored.
        assertEquals(2, settings.getFragmentManager().getBackStackEntryCount());
        assertEquals(SettingsPanes.LEGAL_NOTICE, settings.getDisplayMode());
        WebView page = settings.findViewById(R.id.webview_content);
        // The legal notice is loaded as inline HTML data, not from a URL.
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("<h2>Legal notice</h2>"));
        assertEquals("Legal notice", ((CustomToolbar) settings.findViewById(R.id.toolbar)).getToolbarText().toString());

        // Back pops the pane, as Android's Activity.onBackPressed does (Robolectric's shadow only finishes)
        settings.getFragmentManager().popBackStackImmediate();
        settings.findViewById(R.id.privacy_policy_button).performClick();
        idle();
        page = settings.findViewById(R.id.webview_content);
        // The privacy policy pane loads the URL from resources instead of inline data.
        assertEquals(settings.getString(R.string.privacy_policy_url), shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void exitWithoutPasscodeWhenAgentMissing() {
        // The agent is marked enrolled, but no agent package is set or installed, so exit needs no
        // passcode.
        Preferences.setAgentEnrolled(app(), true);
        SettingsActivity settings = openSettings();
        settings.findViewById(R.id.settings_exit_app_button).performClick();
        // No dialog opens. HomeScreen is disabled, the activity finishes and a home intent is
        // started.
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(homeDisabled());
        assertTrue(settings.isFinishing());
        assertTrue(shadowOf(settings).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void exitAsksPasscodeWhenAgentEnrolled() throws Exception {
        // Sets up an enrolled, installed agent and stores the exit key with its salt through the
        // provider, so exit will ask for the passcode.
        LauncherExample.registerAgent(LauncherExample.payload(false));
        LauncherExample.installLaunchable("com.pelvaro.agent", "Agent");
        Preferences.setAgentPackageName(app(), "com.pelvaro.agent");
        Preferences.setAgentEnrolled(app(), true);
        ContentValues exitKey = new ContentValues();
        exitKey.put(LauncherContract.LAUNCHER_EXIT_KEY, LauncherExample.exitKey());
        exitKey.put(LauncherContract.LAUNCHER_EXIT_SALT_KEY, LauncherExample.SALT);
        app().getContentResolver().insert(LauncherContract.getUri(LauncherContract.CONTENT_URI), exitKey);
        SettingsActivity settings = openSettings();
        settings.findViewById(R.id.settings_exit_app_button).performClick();
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText passcode = dialog.findViewById(R.id.exit_edit_passcode);
        // A wrong passcode shows the error and leaves HomeScreen enabled.
        passcode.setText("1111");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.exit_text_error).getVisibility());
        assertFalse(homeDisabled());
        // Changing the text hides the error again before any click. The passcode padded with
        // spaces is then accepted, although validatePassword rejects a trailing space, so the
        // dialog trims its input first.
        passcode.setText(" " + LauncherExample.PASSCODE + " ");
        assertEquals(View.INVISIBLE, dialog.findViewById(R.id.exit_text_error).getVisibility());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(homeDisabled());
        assertTrue(settings.isFinishing());
    }

    @Test
    public void exportLogsSharesZipOfLogLines() throws Exception {
        SettingsActivity settings = openSettings();
        settings.findViewById(R.id.settings_export_logs).performClick();
        // Export starts an ACTION_SEND of type application/zip whose stream is a content URI.
        Intent send = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("application/zip", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        try (InputStream in = app().getContentResolver().openInputStream(uri); ZipInputStream zip = new ZipInputStream(in)) {
            // Every zip entry is copied into one buffer, so the log line may be in any entry.
            while (zip.getNextEntry() != null) {
                zip.transferTo(text);
            }
        }
        // The log must hold the line that SettingsActivity writes on creation.
        assertTrue(text.toString("UTF-8").contains("SettingsActivity::onCreate"));
    }
}
