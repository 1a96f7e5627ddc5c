package com.pelvaro.launcher.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.pelvaro.launcher.R;
import com.pelvaro.launcher.logger.Logger;

/**
 * WelcomeActivity shows the default welcome screen and options for setting up the launcher
 */
public class WelcomeActivity extends BaseActivity {
    private static final Logger logger = Logger.getLogger(WelcomeActivity.class.getName());
    //Duration till which the welcome screen is shown without any user interaction
    private static final int TIMER = 3000;
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        logger.d("onCreate");
        // setTheme must come before super.onCreate so the theme applies to the window and the
        // views inflated from it.
        setTheme(R.style.AppTheme_Default);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.welcome_activity);

    }

    /**
     * Method to handle the activity intent received.
     * This method will handle the request from a Setup screen or just the default launching of the welcome screen
     */
    void getActivityIntent() {
        logger.d("getActivityIntent method call");
        /*
         * If the intent came from the setup screen ("fromSetupActivity" is true), go home
         * Else we are the default launched activity, we have to launch the setup screen here
         */
        boolean fromSetup = getIntent().getBooleanExtra(SetupActivity.SET_UP_INTENT, false);
        // A plain launch has no extra, so the flag defaults to false and the setup screen opens;
        // only SetupActivity sets it to true.
        if (fromSetup) {
            goHome();
        } else {
            logger.d("will launch the Set up Activity.");
            Intent intent = new Intent(WelcomeActivity.this.getApplicationContext(), SetupActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            overridePendingTransition(R.anim.screen_slide_in_right, R.anim.screen_slide_out_left);
        }
    }

    @Override
    protected void onPause() {
        handler.removeCallbacksAndMessages(null);
        super.onPause();
    }

    @Override
    protected void onResume() {
        logger.d("onResume");
        super.onResume();

        //Schedule the default launching of the setup screen after a pre-configured delay
        logger.d("Created a handler to start the SetupActivity/HomeScreenActivity after milliseconds :" + TIMER);
        // Each onResume posts one delayed call on the main thread; onPause removes it, so only a
        // screen still shown after 3000 ms moves on.
        handler.postDelayed(this::getActivityIntent, TIMER);
    }
}
