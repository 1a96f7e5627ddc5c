package com.pelvaro.worx.sdk;

/**
 * Actions of the broadcasts that configure the log; the manifest's receiver filters on them.
 */
public class LogBroadcastActions {
    private static final String LOG_CONFIG_ACTION = "com.pelvaro.worx.sdk.LOG_CONFIG";

    public static String getLogConfigAction() {
        return LOG_CONFIG_ACTION;
    }
}
