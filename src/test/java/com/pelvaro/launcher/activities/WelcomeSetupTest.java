/*
 * Robolectric tests of the first-run path. Together they check that the welcome screen opens setup
 * after its three-second delay, or goes home when it was opened from setup. They also check that
 * the setup button marks the user as first-time, enables HomeScreen and reopens welcome with the
 * set-up flag. When no other preferred home has been installed, setup goes home at once.
 */
package com.pelvaro.launcher.activities;

import static com.pelvaro.launcher.TestHelpers.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.pelvaro.launcher.Preferences;
import com.pelvaro.launcher.R;
import com.pelvaro.launcher.TestHelpers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class WelcomeSetupTest {
    @Test
    public void welcomeOpensSetupAfterThreeSeconds() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // Idling 2900 ms stays 100 ms short of three seconds, so nothing may have started yet. The
        // next 100 ms brings the clock to exactly 3000 ms, which checks the delay from both sides.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertNull(shadowOf(welcome).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(SetupActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void welcomeFromSetupGoesHome() {
        // The SET_UP_INTENT extra set to true is the same flag the setup button puts on the intent
        // it starts. With it, the same three-second wait ends at a home intent instead of at
        // SetupActivity.
        Intent fromSetup = new Intent(app(), WelcomeActivity.class).putExtra(SetupActivity.SET_UP_INTENT, true);
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, fromSetup).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(shadowOf(welcome).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void setupButtonMakesThisAppHome() {
        // Without this helper, setup goes straight home on creation, as the last test shows. The
        // assertNull that follows depends on it.
        TestHelpers.installPreferredHome();
        SetupActivity setup = Robolectric.buildActivity(SetupActivity.class).setup().get();
        assertNull(shadowOf(setup).getNextStartedActivity());
        setup.findViewById(R.id.setup_button).performClick();
        assertTrue(Preferences.isFirstTimeUser(app()));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app().getPackageManager()
                .getComponentEnabledSetting(new ComponentName(app(), HomeScreen.class)));
        Intent next = shadowOf(setup).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra(SetupActivity.SET_UP_INTENT, false));
    }

    @Test
    public void setupGoesHomeAtOnceWhenAlreadyDefault() {
        // No preferred home is installed here, so a home-category intent is already queued once
        // setup() returns.
        SetupActivity setup = Robolectric.buildActivity(SetupActivity.class).setup().get();
        assertTrue(shadowOf(setup).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
    }
}
