/*
 * Converts density-independent values to pixels and stretches bitmaps to the current usable screen
 * size, logging each computed value through one static logger. resizeBitmapByDisplay looks up the
 * window service through Launcher.getContext(), so that context must be set before it is called.
 */
package com.pelvaro.launcher.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Insets;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.WindowMetrics;

import com.pelvaro.launcher.Launcher;
import com.pelvaro.launcher.logger.Logger;

public class Utils {
    private static final Logger logger = Logger.getLogger(Utils.class.getName());

    public static int dip2px(int dipValue, DisplayMetrics displayMetrics){
        // Multiplying before dividing keeps integer precision, and the result truncates:
        // densityDpi 480 and 10 dip give 4800 / 160 = 30 px.
        int px = displayMetrics.densityDpi * dipValue / DisplayMetrics.DENSITY_DEFAULT;
        logger.d("Convert dip: " + dipValue + "to px: " + px);
        return px;
    }

    public static Bitmap resizeBitmapByDisplay(Bitmap wallpaperBitmap) {
        int screenHeight, screenWidth;
        WindowManager windowManager = (WindowManager) Launcher.getContext()
                .getSystemService(Context.WINDOW_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            logger.d("Get screen size when API >= 30");
            WindowMetrics windowMetrics = windowManager.getCurrentWindowMetrics();
            WindowInsets windowInsets = windowMetrics.getWindowInsets();
            // Insets are taken ignoring visibility, so system bar space is subtracted even while
            // the bars are hidden.
            Insets insets = windowInsets.getInsetsIgnoringVisibility(WindowInsets.Type.systemBars());
            screenWidth = windowMetrics.getBounds().width() - insets.left - insets.right;
            screenHeight = windowMetrics.getBounds().height() - insets.top - insets.bottom;
        } else {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            windowManager.getDefaultDisplay().getMetrics(displayMetrics);
            screenWidth = displayMetrics.widthPixels;
            screenHeight = displayMetrics.heightPixels;
        }

        logger.d("createScaledBitmap based on screenWidth " + screenWidth + " screenHeight " + screenHeight);
        // Width and height are set independently, so the aspect ratio is not kept; true enables
        // filtering when scaling.
        return Bitmap.createScaledBitmap(wallpaperBitmap, screenWidth, screenHeight, true);
    }
}
