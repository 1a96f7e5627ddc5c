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
     * Only JsonParseException is caught. On malformed JSON the method returns an empty
     * LauncherConfig instead of null, whose fields may be unset, so execute can still run against
     * defaults. Other exceptions propagate.
     */
    public static LauncherConfig from(String payload) {
        try {
            logger.d("Parsing payload");
            return new GsonBuilder().create().fromJson(payload, LauncherConfig.class);
        } catch (JsonParseException ex) {
            logger.e("Error occurred parsing: ", ex);
            return new LauncherConfig();
        }
    }
}
