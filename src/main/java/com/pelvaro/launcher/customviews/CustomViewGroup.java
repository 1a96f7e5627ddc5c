package com.pelvaro.launcher.customviews;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.pelvaro.launcher.logger.Logger;

/**
 * Custom viewgroup to intercept touch events
 */
public class CustomViewGroup extends ViewGroup {

    private static final Logger logger = Logger.getLogger(CustomViewGroup.class.getName());

    public CustomViewGroup(final Context context) {
        super(context);
    }

    /**
     * Returning true sends every touch to this group's own onTouchEvent, so child views never
     * receive touches.
     */
    @Override
    public boolean onInterceptTouchEvent(final MotionEvent event) {
        logger.v("Intercepted touch event");
        //Intercept all touch events from view groups / child views
        return true;
    }

    //This prevents the views from being re-positioned
    @Override
    protected void onLayout(final boolean changed, final int l, final int t, final int r, final int b) {
    }
}
