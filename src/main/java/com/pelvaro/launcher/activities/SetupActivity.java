/*
 * Shows the setup screen and checks, on every resume, whether the launcher is already set up. If
 * it is, the screen goes straight home; if not, it arms the setup button. A button press runs a
 * fixed sequence of BaseActivity calls and then opens WelcomeActivity with the SET_UP_INTENT extra
 * set to true. WelcomeActivity reads that extra after its delay and goes home instead of reopening
 * this screen.
 */
package com.pelvaro.launcher.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.pelvaro.launcher.Launcher;
import com.pelvaro.launcher.Preferences;
import com.pelvaro.launcher.R;
import com.pelvaro.launcher.logger.Logger;

/**
 * SetupActivity creates the landing screen for the launcher app.
 */
public class SetupActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Extra key shared with WelcomeActivity, which reads it with a default of false, so only
     * intents built here take its go-home branch.
     */
    public static final String SET_UP_INTENT = "fromSetupActivity";
    private static final Logger logger = Logger.getLogger(SetupActivity.class.getName());

    private Button setupButton;

    private void setupLauncher() {
        /*
         * If this app is not set to the default Home application, prompt the user to change the settings
         * Else, we are done here, go to home screen (Our app)
         */
        this.enableHome();
        // The click listener is attached only in this branch, so the button does nothing until a
        // resume finds the launcher not enabled. Because onResume calls this, the check runs again
        // whenever the user comes back to the screen.
        if (!isLauncherEnabled()) {
            logger.d("Requesting user to setup launcher");
            setupButton.setOnClickListener(this);
        } else {
            logger.d("setupLauncher: We are the default launcher");
            goHome();
        }
    }

    public void goToWelcomeActivity() {
        logger.d("setupLauncher: We are the default launcher. Launch the welcome screen");
        Intent intent = new Intent(SetupActivity.this, WelcomeActivity.class);
        intent.putExtra(SET_UP_INTENT, true);
        // Starts WelcomeActivity with FLAG_ACTIVITY_NEW_TASK, the same flag WelcomeActivity uses
        // when it opens this screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        overridePendingTransition(R.anim.screen_slide_in_right, R.anim.screen_slide_out_left);
    }


    @Override
    public void onClick(final View v) {
        logger.d("onClick: show chooser");
        // The request to change the default launcher is made only for COSU-enrolled devices. The
        // rest of the sequence runs either way.
        if(Preferences.isCosuEnrolled(Launcher.getContext())) {
            launcherContract.requestShToChangeDefaultLauncher(Launcher.getContext(), false);
        }
        // Order kept as written: the user flag is set, home is disabled and re-enabled with a
        // default-launcher lookup after each, lock task mode is turned on, and only then does the
        // welcome screen open.
        setFTUser(true);
        disableHome();
        getDefaultLauncherPackageName();
        enableHome();
        getDefaultLauncherPackageName();
        setLockTaskMode(true);
        goToWelcomeActivity();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        logger.d("onCreate");
        setContentView(R.layout.activity_setup);

        setupButton = findViewById(R.id.setup_button);

    }

    @Override
    protected void onResume() {
        super.onResume();
        setupLauncher();
    }
}
