/*
 * Shows the launcher's settings menu and routes each button tap to a system settings screen, the
 * exit flow, log export or another settings pane. onCreateView picks the layout from COSU
 * enrollment, and initViews, called from onViewCreated, repeats that check so it looks up the
 * Wi-Fi, Bluetooth, password and notifications buttons only when the full layout was inflated.
 * Pane changes go through the SettingsSwitcher host captured in onAttach, so the fragment must
 * live in an activity implementing that interface. onResume keeps the notifications button label
 * in step with the current notification-listener access.
 */
package com.pelvaro.launcher.settings;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.pelvaro.launcher.Preferences;
import com.pelvaro.launcher.R;
import com.pelvaro.launcher.activities.BaseActivity;
import com.pelvaro.launcher.fragments.ExitFragment;
import com.pelvaro.launcher.logger.Logger;
import com.pelvaro.launcher.processors.PasswordManager;

/**
 * This is the Preference fragment in the Settings Activity.
 */

public class PreferencesFragment extends Fragment implements View.OnClickListener {

    private static final Logger logger = Logger.getLogger(PreferencesFragment.class.getName());

    private static final String TAG_FRAGMENT_DIALOG = "exit_dialog";

    /**
     * Host activity captured in onAttach; onClick uses it to swap to the legal notice or privacy
     * policy pane.
     */
    private SettingsSwitcher switcher;

    /**
     * Stays null under COSU enrollment or when the layout has no such button, which is why
     * initViews and onResume check it before use.
     */
    private Button notificationsButton;

    private void exportLogs() {
        logger.i("Exporting the logs from the launcher app.");
        logger.exportLogs(getContext());
    }

    /**
     * Returns a fixed string that initViews puts in the version field.
     */
    private String getVersion() {
        return "24.8.0.1723686189";
    }

    private void initViews(View view) {
        logger.d("initView");

		// Must agree with the layout choice in onCreateView: under COSU enrollment the cosu layout
		// is inflated, and these four buttons are not looked up, so no listeners are attached to
		// them.
		if (!Preferences.isCosuEnrolled(getActivity().getBaseContext())) {
			Button wifi = view.findViewById(R.id.wifi_button);
			Button bluetooth = view.findViewById(R.id.bluetooth_button);
			Button password = view.findViewById(R.id.device_password_button);
			notificationsButton = view.findViewById(R.id.notifications_button);
			wifi.setOnClickListener(this);
			bluetooth.setOnClickListener(this);
			password.setOnClickListener(this);
			if (notificationsButton != null) {
				notificationsButton.setOnClickListener(this);
			}
		}

        // These five views are looked up in both layouts and used without null checks, so each
        // layout has to contain them.
        Button legalNotice = view.findViewById(R.id.legal_notice_button);
        Button privacyPolicy = view.findViewById(R.id.privacy_policy_button);
        TextView version = view.findViewById(R.id.version_value);
        Button exitApp = view.findViewById(R.id.settings_exit_app_button);
        Button logExport = view.findViewById(R.id.settings_export_logs);

        legalNotice.setOnClickListener(this);
        privacyPolicy.setOnClickListener(this);
        exitApp.setOnClickListener(this);
        logExport.setOnClickListener(this);
        version.setText(getVersion());
    }

    /**
     * This method checks if user can exit the launcher without entering any password.
     * If user can exit the launcher without entering any password then launcher closes
     * otherwise a pop dialog comes which asks user to enter password.
     */

    private void requestExitPasswordIfNeeded() {
        // The password check decides between leaving at once and showing the password dialog.
        PasswordManager passwordManager = new PasswordManager();
        boolean canExitWithoutPwd = passwordManager.canExitWithoutPassword();
        if (canExitWithoutPwd) {
            // Notifications and home are disabled before finishing, and the default-launcher
            // change is requested afterwards; the casts require the host to be SettingsActivity.
            logger.i("User can exit without password. Exiting");
            ((SettingsActivity) getActivity()).requestToDisableNotification();
            ((SettingsActivity) getActivity()).disableHome();
            getActivity().finish();
            ((SettingsActivity) getActivity()).requestShToChangeDefaultLauncher();
        } else {
            logger.i("Requesting exit password");
            DialogFragment exitFragment = ExitFragment.newInstance();
            FragmentManager fm = getFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            // Putting the dialog transaction on the back stack lets Back dismiss the dialog;
            // show() commits it under the exit_dialog tag.
            ft.addToBackStack(null);
            exitFragment.show(ft, TAG_FRAGMENT_DIALOG);
        }
    }

    /**
     * Both onAttach overloads do the same capture, so the switcher is set whichever one the
     * platform calls; a host without SettingsSwitcher fails here rather than at the first pane
     * switch.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof SettingsSwitcher) {
            switcher = (SettingsSwitcher) activity;
        } else {
            throw new IllegalArgumentException("Activity must implement " +
                    SettingsSwitcher.class.getSimpleName());
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof SettingsSwitcher) {
            switcher = (SettingsSwitcher) context;
        } else {
            throw new IllegalArgumentException("Activity must implement " +
                    SettingsSwitcher.class.getSimpleName());
        }
    }

    @Override
    public void onClick(View v) {
        // Only the cases that break assign an intent, each non-null; the cases that act in place
        // return early, so startActivity below never receives null.
        Intent intent = null;

        switch (v.getId()) {
            case R.id.wifi_button:
                logger.d("onClick: WiFi settings clicked");
                intent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
                break;

            case R.id.device_password_button:
                logger.d("onClick: Device Password clicked");
                // Raw action string for the system screen that sets a new device password.
                intent = new Intent("android.app.action.SET_NEW_PASSWORD");
                break;

            case R.id.bluetooth_button:
                logger.d("onClick: Bluetooth settings clicked");
                intent = new Intent(android.provider.Settings.ACTION_BLUETOOTH_SETTINGS);
                break;

            case R.id.notifications_button:
                logger.d("onClick: Notifications button clicked");
                // Both branches open the same notification-listener settings screen; access is
                // checked only to log which way the user is expected to toggle it.
                if (((BaseActivity) getActivity()).hasNotificationAccess()) {
                    logger.d("Requesting to disable notifications");
                } else {
                    logger.d("Requesting to enable notifications");
                }
                intent = new Intent(android.provider.Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
                break;

            case R.id.settings_exit_app_button:
                logger.d("onClick: Exit launcher clicked");
                requestExitPasswordIfNeeded();
                return;

            case R.id.settings_export_logs:
                logger.d("onClick: Export logs");
                exportLogs();
                return;

            case R.id.legal_notice_button:
                logger.d("onClick: legal notice clicked");
                switcher.switchSettings(SettingsPanes.LEGAL_NOTICE);
                return;

            case R.id.privacy_policy_button:
                logger.d("onClick: privacy policy clicked");
                switcher.switchSettings(SettingsPanes.PRIVACY_POLICY);
                return;

            default:
                // Unknown ids are logged by number and otherwise ignored.
                logger.d("onClick: " + v.getId());
                return;
        }
        startActivity(intent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        logger.d("onCreateView");
        // COSU-enrolled devices get the reduced layout; initViews repeats this check to know which
        // buttons exist.
        int layout = Preferences.isCosuEnrolled(getActivity().getBaseContext()) ? R.layout.preference_fragment_cosu :
                R.layout.preference_fragment;
        return inflater.inflate(layout, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the label reflects access changed in the notification-listener
        // settings screen that onClick opens.
        if (notificationsButton != null) {
            if (((BaseActivity) getActivity()).hasNotificationAccess()) {
                notificationsButton.setText(getString(R.string.disable_notifications));
            } else {
                notificationsButton.setText(getString(R.string.enable_notifications));
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        logger.d("onViewCreated");
        super.onViewCreated(view, savedInstanceState);
        // Wiring happens here, once the view is inflated, because initViews looks up views in it.
        initViews(view);
    }
}
