/*
 * Handles the logo the same way as the background. A logo URL starts an asynchronous download to
 * the fixed logo path, and no URL deletes any stored logo. getLogo returns the stored file, or the
 * built-in default when there is none.
 */
package com.pelvaro.launcher.processors;

import android.graphics.drawable.Drawable;

import com.pelvaro.launcher.logger.Logger;
import com.pelvaro.launcher.model.Logo;
import com.pelvaro.launcher.processors.interfaces.ILogoManager;

import java.io.File;

public class LogoManager extends ImageManager implements ILogoManager {
    private final Logger logger = Logger.getLogger(LogoManager.class.getName());

    @Override
    public boolean cleanup() {
        return deleteFileIfPresent(PATH_LOGO_IMAGE);
    }

    @Override
    public boolean downloadLogo(Logo logo) {
        if (isLogoPresent(logo)) {
            return downloadLogo(logo.getUrl());
        } else {
            // Returns false when there is no URL and no stored logo, because nothing was deleted.
            return deleteFileIfPresent(PATH_LOGO_IMAGE);
        }
    }

    @Override
    public Drawable getLogo() {
        if (new File(PATH_LOGO_IMAGE).exists()) {
            return Drawable.createFromPath(PATH_LOGO_IMAGE);
        } else {
            logger.d("logo is not present, use default one.");
            return getDefault(DEFAULT_LOGO);
        }
    }

    @Override
    public boolean isLogoPresent(Logo logo) {
        return logo != null && logo.getUrl() != null;
    }
}
