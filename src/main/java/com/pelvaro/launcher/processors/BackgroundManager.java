/*
 * Manages the background image stored at a fixed file path. A payload with a URL starts an
 * asynchronous download to that path, and a payload without one deletes the file. Reads fall back
 * to the built-in default when no file is there.
 */
package com.pelvaro.launcher.processors;

import android.graphics.drawable.Drawable;

import com.pelvaro.launcher.logger.Logger;
import com.pelvaro.launcher.model.Background;
import com.pelvaro.launcher.processors.interfaces.IBackgroundManager;

import java.io.File;

public class BackgroundManager extends ImageManager implements IBackgroundManager {
    private final Logger logger = Logger.getLogger(BackgroundManager.class.getName());

    @Override
    public boolean cleanup() {
        logger.d("Cleaning up background");
        return deleteFileIfPresent(PATH_BACKGROUND_IMAGE);
    }

    @Override
    public boolean downloadBackground(Background background) {
        if (isBackgroundPresent(background)) {
            logger.d("Background was present. Downloading");
            // True here only means the request was sent to the download service. The file appears
            // later, if at all.
            return downloadBackground(background.getUrl());
        } else {
            logger.d("Background was not present in payload");
            return deleteFileIfPresent(PATH_BACKGROUND_IMAGE);
        }
    }

    @Override
    public Drawable getBackground() {
        logger.d("Getting background");
        // Checked on every call, so a finished download is picked up the next time the background
        // is requested.
        if (new File(PATH_BACKGROUND_IMAGE).exists()) {
            logger.d("Background file exists. Returning it");
            return Drawable.createFromPath(PATH_BACKGROUND_IMAGE);
        } else {
            logger.d("Background file does not exist. Returning default background");
            return getDefault(DEFAULT_BACKGROUND);
        }
    }

    @Override
    public boolean isBackgroundPresent(Background background) {
        return background != null && background.getUrl() != null;
    }
}
