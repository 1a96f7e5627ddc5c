package com.pelvaro.launcher.processors;

import com.pelvaro.launcher.Launcher;
import com.pelvaro.launcher.Preferences;
import com.pelvaro.launcher.logger.Logger;
import com.pelvaro.launcher.processors.interfaces.ICleaner;

public class Cleaner implements ICleaner {
    private final Logger logger = Logger.getLogger(Cleaner.class.getName());

    @Override
    public boolean tidyUp() {
        boolean isClean;

        // Clear the existing config settings
        Preferences.clear(Launcher.getContext());

        // & does not short-circuit: every cleanup runs, and each returns false when its file was
        // already absent.
        isClean = (new WhiteListAppsManager().cleanup()
                & new BackgroundManager().cleanup()
                & new LogoManager().cleanup());

        logger.d("Tidying up: " + isClean);

        // Mark the launcher as ready for a refresh
        Preferences.setReadyForRefresh(Launcher.getContext(), true);

        return isClean;
    }
}
