/*
 * Hosts the settings panes in one container and swaps them through the SettingsSwitcher calls its
 * fragments make. Each switch records the pane in currentPane and commits a replace transaction
 * whose back stack name is the pane name. That name lets onCreate recover the shown pane after
 * recreation and lets onBackPressed treat the last entry as the root. A rightward swipe past a
 * density-scaled threshold opens the home screen, and finish plays a slide-out transition.
 */
package com.pelvaro.launcher.settings;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;

import com.pelvaro.launcher.R;
import com.pelvaro.launcher.activities.BaseActivity;
import com.pelvaro.launcher.activities.HomeScreen;
import com.pelvaro.launcher.logger.Logger;

/**
 * This Activity manages various settings relevant to the launcher application
 */

public class SettingsActivity extends BaseActivity
        implements SettingsSwitcher {

    private static final Logger logger = Logger.getLogger(SettingsActivity.class.getName());

    /**
     * Swipe distance in density-independent pixels; onTouchEvent converts it to physical pixels
     * for the device.
     */
    private static final float GESTURE_THRESHOLD_DP = 150.0f;

    /**
     * Fragments read this through getDisplayMode while building their views, so it must be set
     * before the fragment is loaded.
     */
    private SettingsPanes currentPane;
    /**
     * X position recorded on ACTION_DOWN and compared on ACTION_UP.
     */
    private float initialXPos;

    private void loadFragment(Fragment fragment, SettingsPanes settingsPane) {
        logger.d("loadFragment: loading " + settingsPane.name());
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        // Tag and back stack name are both the enum name, since toString is not overridden;
        // onCreate relies on this to turn the name back into a pane with valueOf.
        fragmentTransaction.replace(R.id.settingsContainer, fragment, settingsPane.toString());

        fragmentTransaction.addToBackStack(settingsPane.toString());
        // Allows the commit even after the activity's state is saved, at the cost that this
        // transaction may be missing from a later restore.
        fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    public void finish() {
        super.finish();
        // On pressing the "Back (Arrow)" button, we want to go back to homescreen activity
        logger.d("onClick: Back button clicked on Settings. Going to the HomeScreen Activity");
        overridePendingTransition(R.anim.screen_slide_in_left,
                R.anim.screen_slide_out_right);
    }

    @Override
    public SettingsPanes getDisplayMode() {
        logger.d("getDisplayMode: Current display mode is: " + this.currentPane);
        return this.currentPane;
    }

    @Override
    public void onBackPressed() {
        // The first pane is itself on the back stack, so popping the last entry would leave an
        // empty container; the activity finishes instead.
        if (getFragmentManager().getBackStackEntryCount() <= 1) {
            logger.d("onBackPressed: Nothing in the stack. Exit activity");
            finish();
        } else {
            logger.d("onBackPressed: Going back");
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        logger.d("onCreate: ");
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings);

        this.currentPane = SettingsPanes.PREFERENCE;
        // A recreated activity keeps its restored back stack; its top entry names the shown pane.
        if (savedInstanceState == null) {
            switchSettings(this.currentPane);
        } else {
            FragmentManager fragmentManager = getFragmentManager();
            // Example: after PRIVACY_POLICY is opened from PREFERENCE the stack holds two entries,
            // so entry 1, named "PRIVACY_POLICY", becomes the current pane.
            this.currentPane = SettingsPanes.valueOf(fragmentManager.getBackStackEntryAt(fragmentManager.getBackStackEntryCount() - 1).getName());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                this.initialXPos = event.getX();
                return true;

            case MotionEvent.ACTION_UP:
                // Only a rightward move longer than the threshold counts; leftward or shorter
                // moves are still consumed, with no action.
                float currentX = event.getX();
                // Example: with density 2.0, 150 * 2.0 + 0.5 = 300.5, cast to 300 px; adding 0.5
                // before the cast rounds to the nearest pixel.
                float density = getResources().getDisplayMetrics().density;

                // Convert to pixels
                int gestureThresholdPx = (int) (GESTURE_THRESHOLD_DP * density + 0.5f);

                // Given action is to the right
                if (Math.abs(currentX - initialXPos) > gestureThresholdPx && currentX > initialXPos) {
                    logger.d("Left to Right swipe detected on Settings, launch HomeScreen");
                    // Start next Activity
                    Intent intent = new Intent(this, HomeScreen.class);
                    startActivity(intent);

                    // Do Activity transitions
                    overridePendingTransition(R.anim.screen_slide_in_left,
                            R.anim.screen_slide_out_right);
                }
                return true;
        }

        // Other actions, such as ACTION_MOVE, go to the default handling.
        return super.onTouchEvent(event);
    }

    @Override
    public void switchSettings(SettingsPanes settingsPane) {
        Fragment fragmentSettings;

        // Both web panes share WebViewFragment, which reads getDisplayMode to choose its content.
        switch (settingsPane) {
            case LEGAL_NOTICE:
            case PRIVACY_POLICY:
                logger.d("switchSettings: Displaying WebViewFragment");
                fragmentSettings = new WebViewFragment();
                break;

            case PREFERENCE:
                logger.d("switchSettings: Displaying PreferenceFragment");
                fragmentSettings = new PreferencesFragment();
                break;

            default:
                fragmentSettings = new PreferencesFragment();
                break;

        }

        // Set before loading so that the new fragment sees this pane when it calls getDisplayMode
        // during view creation.
        this.currentPane = settingsPane;
        logger.d("switchSettings: current pane is: " + this.currentPane.name());
        loadFragment(fragmentSettings, this.currentPane);
    }
}
