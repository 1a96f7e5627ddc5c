/*
 * Keeps the whitelist of app ids in Preferences: saving replaces the stored set, reading returns
 * it, and cleanup stores null in its place.
 */
package com.pelvaro.launcher.processors;

import com.pelvaro.launcher.Launcher;
import com.pelvaro.launcher.Preferences;
import com.pelvaro.launcher.logger.Logger;
import com.pelvaro.launcher.model.Apps;
import com.pelvaro.launcher.processors.interfaces.IWhiteListAppsManager;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class WhiteListAppsManager implements IWhiteListAppsManager {

    private Logger logger = Logger.getLogger(WhiteListAppsManager.class.getName());

    @Override
    public boolean cleanup() {
        logger.i("Cleaning up White-List apps");
        Preferences.setAppsList(Launcher.getContext(), null);
        return true;
    }

    @Override
    public Set<String> getWhiteListApps() {
        logger.i("Getting white-list apps");
        return Preferences.getAppsList(Launcher.getContext());
    }

    /**
     * Always writes a set and returns true: a null or empty list stores an empty set, so an
     * earlier whitelist is cleared rather than kept. Ids go into a HashSet, so two entries with
     * the same id collapse into one.
     */
    @Override
    public boolean saveWhiteListApps(List<Apps> apps) {
        Set<String> appIds = new HashSet<>();

        if (apps == null || apps.isEmpty()) {
            logger.i("No white-list apps to save.");
        } else {
            logger.i("Saving white-list apps: " + apps.toString());
            for (Apps app : apps) {
                appIds.add(app.getAppid());
            }
        }
        Preferences.setAppsList(Launcher.getContext(), appIds);
        return true;
    }
}
