package com.pelvaro.launcher.properties;

import com.pelvaro.launcher.logger.Logger;
import com.pelvaro.launcher.model.LauncherConfig;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

/**
 * Parses the JSON payload and returns a LauncherConfig object.
 */
public class ParseLauncherConfig {
    private static Logger logger = Logger.getLogger(ParseLauncherConfig.class);

    /**
     * Only JsonParseException is caught. On malformed or empty JSON the method returns an empty
     * LauncherConfig instead of null (Gson gives null for an empty payload), whose fields may be
     * unset, so execute can still run against defaults. Other exceptions propagate.
     */
    public static LauncherConfig from(String payload) {
        try {
            logger.d("Parsing payload");
            LauncherConfig config = new GsonBuilder().create().fromJson(payload, LauncherConfig.class);
            return config != null ? config : new LauncherConfig();
        } catch (JsonParseException ex) {
            logger.e("Error occurred parsing: ", ex);
            return new LauncherConfig();
        }
    }
}
