/*
 * Robolectric tests of the rules behind configuration and exit. They cover how ProcessEngine
 * checks its parts and runs its steps, and how a payload parses, including when it is malformed.
 * They also cover passcode checks, when exit needs a passcode, the allowed-apps list, the image
 * Cleaner, badge counts and the parsing of notification states. State lives in Preferences, the
 * content provider, the app database and the image files, and tests set or clear whatever they
 * rely on.
 */
package com.pelvaro.launcher.processors;

import static com.pelvaro.launcher.TestHelpers.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentValues;

import com.pelvaro.launcher.Launcher;
import com.pelvaro.launcher.Preferences;
import com.pelvaro.launcher.TestHelpers;
import com.pelvaro.launcher.model.Apps;
import com.pelvaro.launcher.model.LauncherConfig;
import com.pelvaro.launcher.model.Password;
import com.pelvaro.launcher.notifications.NotificationState;
import com.pelvaro.launcher.notifications.provider.AppDatabaseHelper;
import com.pelvaro.launcher.properties.ParseLauncherConfig;
import com.pelvaro.launcher.provider.LauncherContract;
import com.pelvaro.launcher.services.LauncherExample;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    /**
     * An Apps entry that carries only an app id, which is all the allowed-apps list reads in these
     * tests.
     */
    private static Apps allowed(String id) {
        Apps app = new Apps();
        app.setAppid(id);
        return app;
    }

    /**
     * Wires all five processors. A test can then null out one of them with its setter to check the
     * engine's argument checks.
     */
    private static ProcessEngine engine(LauncherConfig config) {
        return new ProcessEngine(config).setConfigProcessor(new ConfigProcessor())
                .setBackgroundManager(new BackgroundManager()).setLogoManager(new LogoManager())
                .setPasswordManager(new PasswordManager()).setWhiteListAppsManager(new WhiteListAppsManager());
    }

    /**
     * The parsed config has one allowed app, COSU on and a password, but no background or logo.
     * That is why those two steps fail when the engine runs.
     */
    private static LauncherConfig config() {
        LauncherConfig config = ParseLauncherConfig.from("{\"apps\":[{\"appid\":\"com.example.mail\"}],\"isCosu\":true,"
                + "\"password\":{\"encodedPassword\":\"E\",\"salt\":\"s\"}}");
        // Confirms the parser read the app id, so the later assertions are not running on an empty
        // config.
        assertEquals("com.example.mail", config.getApps().get(0).getAppid());
        return config;
    }

    /**
     * Inserts an exit key and its salt through the launcher's content provider. The passcode check
     * then reads them from there.
     */
    private static void storeExitKey(String key) {
        ContentValues values = new ContentValues();
        values.put(LauncherContract.LAUNCHER_EXIT_KEY, key);
        values.put(LauncherContract.LAUNCHER_EXIT_SALT_KEY, LauncherExample.SALT);
        app().getContentResolver().insert(LauncherContract.getUri(LauncherContract.CONTENT_URI), values);
    }

    @Test
    public void engineRefusesMissingPartsBeforeAnyStepAndFailsWhenOneStepFails() throws Exception {
        LauncherExample.registerAgent("");
        try {
            // With the logo manager missing, the engine throws IllegalArgumentException. The
            // allowed apps are not saved and the refresh flag stays off, so the check runs before
            // any step.
            engine(config()).setLogoManager(null).execute();
            fail();
        } catch (IllegalArgumentException expected) {
            assertFalse(Preferences.getAppsList(app()).contains("com.example.mail"));
            assertFalse(Preferences.getReadyForRefresh(app()));
        }
        try {
            // A null config is rejected the same way, again without setting the refresh flag.
            engine(null).execute();
            fail();
        } catch (IllegalArgumentException expected) {
            assertFalse(Preferences.getReadyForRefresh(app()));
        }
        // With no image files present, the cleanup-style background and logo steps have nothing to
        // delete.
        TestHelpers.clearImages();
        // no background or logo in the payload, and none to delete: those steps fail, the rest run
        assertFalse(engine(config()).execute());
        // The other steps still ran: the allowed app was saved, COSU enrollment was set and a
        // refresh was requested, even though execute() returned false.
        assertTrue(Preferences.getAppsList(app()).contains("com.example.mail"));
        assertTrue(Preferences.isCosuEnrolled(app()));
        assertTrue(Preferences.getReadyForRefresh(app()));
    }

    @Test
    public void malformedPayloadGivesAnEmptyConfig() {
        // A truncated payload does not throw. It parses to a config with no apps, COSU off and no
        // password.
        LauncherConfig config = ParseLauncherConfig.from("{\"apps\":[{\"appid\":");
        assertTrue(config.getApps().isEmpty());
        assertFalse(config.getIsCosu());
        assertNull(config.getPassword());
    }

    @Test
    public void passcodeIsHashedWithSaltAfterItInUpperCaseHex() throws Exception {
        LauncherExample.registerAgent("");
        PasswordManager passwords = new PasswordManager();
        Password password = new Password();
        password.setEncodedPassword(LauncherExample.exitKey());
        password.setSalt(LauncherExample.SALT);
        // Saves the example exit key with its salt. The plain passcode then validates, but the
        // passcode with one trailing space does not.
        assertTrue(passwords.savePassword(password));
        assertTrue(passwords.validatePassword(LauncherExample.PASSCODE));
        assertFalse(passwords.validatePassword(LauncherExample.PASSCODE + " "));
        // Once the lowercased form of the same key is inserted through the provider, the correct
        // passcode no longer validates, so the key comparison is case-sensitive.
        storeExitKey(LauncherExample.exitKey().toLowerCase());
        assertFalse(passwords.validatePassword(LauncherExample.PASSCODE));
    }

    @Test
    public void exitNeedsPasscodeOnlyWithEnrolledAgentOrCosu() {
        PasswordManager passwords = new PasswordManager();
        Preferences.setAgentPackageName(app(), "com.pelvaro.agent");
        Preferences.setAgentEnrolled(app(), true);
        // An agent package name that is marked enrolled but not installed still allows exit
        // without a passcode.
        assertTrue(passwords.canExitWithoutPassword());
        LauncherExample.installLaunchable("com.pelvaro.agent", "Agent");
        // Installing a launchable app under that package makes the passcode required.
        assertFalse(passwords.canExitWithoutPassword());
        Preferences.setAgentEnrolled(app(), false);
        // Turning agent enrollment off allows exit again. Turning COSU on makes the passcode
        // required even without an enrolled agent.
        assertTrue(passwords.canExitWithoutPassword());
        Preferences.setCosuEnrolled(app(), true);
        assertFalse(passwords.canExitWithoutPassword());
    }

    @Test
    public void allowedAppsAlwaysHoldThisAppAndSavingReplacesThem() {
        // With nothing saved, the list holds "com.zenprise" and this app's own package.
        assertEquals(new HashSet<>(Arrays.asList("com.zenprise", app().getPackageName())), Preferences.getAppsList(app()));
        WhiteListAppsManager allowed = new WhiteListAppsManager();
        // The duplicate id is accepted. The second save replaces the first list rather than adding
        // to it.
        allowed.saveWhiteListApps(Arrays.asList(allowed("com.example.mail"), allowed("com.example.mail"), allowed("com.example.maps")));
        allowed.saveWhiteListApps(Collections.singletonList(allowed("com.example.maps")));
        // The getter adds this app's package, while the stored "appsList" set in "AppSettings"
        // holds only the saved id.
        assertEquals(new HashSet<>(Arrays.asList("com.example.maps", app().getPackageName())), allowed.getWhiteListApps());
        assertEquals(Collections.singleton("com.example.maps"), app().getSharedPreferences("AppSettings", 0).getStringSet("appsList", null));
        // Saving null leaves only this app's own package.
        allowed.saveWhiteListApps(null);
        assertEquals(Collections.singleton(app().getPackageName()), allowed.getWhiteListApps());
    }

    @Test
    public void cleanerSucceedsOnlyWhenEveryImageWasThereAndAlwaysAsksRefresh() throws Exception {
        TestHelpers.clearImages();
        assertTrue(new File(ImageManager.PATH_LOGO_IMAGE).createNewFile());
        // Only the logo exists, so tidyUp() returns false. It still deletes the logo and requests
        // a refresh.
        assertFalse(new Cleaner().tidyUp());
        assertFalse(new File(ImageManager.PATH_LOGO_IMAGE).exists());
        assertTrue(Preferences.getReadyForRefresh(app()));
        assertTrue(new File(ImageManager.PATH_BACKGROUND_IMAGE).createNewFile());
        assertTrue(new File(ImageManager.PATH_LOGO_IMAGE).createNewFile());
        // With both the background and the logo present, tidyUp() returns true.
        assertTrue(new Cleaner().tidyUp());
    }

    @Test
    public void badgeCountsRiseAndClear() {
        // Badge counts live in the app database that the Launcher application holds, so app() is
        // cast to Launcher to reach it.
        AppDatabaseHelper badges = new AppDatabaseHelper(((Launcher) app()).getAppDatabase());
        assertEquals(0, badges.getBadgeCount("com.example.mail"));
        badges.raiseBadgeCount("com.example.mail");
        badges.raiseBadgeCount("com.example.mail");
        badges.raiseBadgeCount("com.example.maps");
        // A null package name is not counted and returns 0.
        assertEquals(0, badges.raiseBadgeCount(null));
        assertEquals(2, badges.getBadgeCount("com.example.mail"));
        // Two raises give a count of 2 and mark a notification as pending. Clearing resets both
        // without touching the other package's count of 1.
        assertTrue(badges.getAppWithPackageName("com.example.mail").isNotificationPending);
        badges.clearBadgeCount("com.example.mail");
        assertEquals(0, badges.getBadgeCount("com.example.mail"));
        assertFalse(badges.getAppWithPackageName("com.example.mail").isNotificationPending);
        assertEquals(1, badges.getBadgeCount("com.example.maps"));
        // clearAll() resets every package, including the one that was not cleared on its own.
        badges.clearAll();
        assertEquals(0, badges.getBadgeCount("com.example.maps"));
    }

    @Test
    public void unknownNotificationStatesReadAsUnknown() {
        assertEquals(NotificationState.NOTIFICATIONS_SKIPPED, NotificationState.toEnum("NOTIFICATIONS_SKIPPED"));
        // The lookup is exact and case-sensitive: the lowercase name and null both map to UNKNOWN.
        assertEquals(NotificationState.UNKNOWN, NotificationState.toEnum("notifications_skipped"));
        assertEquals(NotificationState.UNKNOWN, NotificationState.toEnum(null));
    }
}
