/*
 * Contract for handling a configured background: check presence, download, return it as a
 * Drawable, and clear it.
 */
package com.pelvaro.launcher.processors.interfaces;

import android.graphics.drawable.Drawable;

import com.pelvaro.launcher.model.Background;

public interface IBackgroundManager {

    boolean isBackgroundPresent(Background background);

    boolean downloadBackground(Background background);

    Drawable getBackground();

    boolean cleanup();
}
