/*
 * Shows a first-run info screen full screen and, when its Got It button is tapped, opens
 * HomeScreen and closes itself.
 */
package com.pelvaro.launcher.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pelvaro.launcher.R;
import com.pelvaro.launcher.logger.Logger;

/**
 * First time use popup layout
 */
public class HomeFTUInfoActivity extends BaseActivity implements View.OnClickListener {
    private static final Logger logger = Logger.getLogger(HomeFTUInfoActivity.class.getName());

    @Override
    public void onClick(View v) {
        logger.d("onClick: Got It button clicked. Going to the HomeScreen Activity");

        // The popup is finished, so it does not stay below HomeScreen in the task.
        Intent nIntent = new Intent(getApplicationContext(), HomeScreen.class);
        startActivity(nIntent);
        // Slides the opposite way to the animation HomeScreen uses when it opens this screen.
        overridePendingTransition(R.anim.screen_slide_in_left, R.anim.screen_slide_out_right);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        logger.d("onCreate: ");
        super.onCreate(savedInstanceState);
        // The layout set here replaces the one BaseActivity.onCreate set.
        setupFullscreen();
        setContentView(R.layout.activity_home_ftu);
        TextView gotIt = findViewById(R.id.got_it_btn);
        gotIt.setOnClickListener(this);
    }
}
