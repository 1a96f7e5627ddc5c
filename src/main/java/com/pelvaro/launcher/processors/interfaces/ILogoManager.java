/*
 * Contract for handling a configured logo: check presence, download, return it as a Drawable,
 * clear it.
 */
package com.pelvaro.launcher.processors.interfaces;

import android.graphics.drawable.Drawable;

import com.pelvaro.launcher.model.Logo;

public interface ILogoManager {

    boolean isLogoPresent(Logo logo);

    boolean downloadLogo(Logo logo);

    Drawable getLogo();

    boolean cleanup();
}
