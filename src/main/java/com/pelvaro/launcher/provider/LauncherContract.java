/*
 * Holds the key strings shared with the content provider that supplies launcher configuration,
 * builds Uris under its authority, and asks the provider to change the default launcher. Fetcher
 * uses the payload and package-name keys as query selections.
 */
package com.pelvaro.launcher.provider;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.pelvaro.launcher.logger.Logger;

public class LauncherContract {

    public static final String LAUNCHER_PROPERTIES_PAYLOAD_KEY = "launcherProperties";
    public static final String LAUNCHER_WIPE_CONFIG = "wipeLauncherConfig";
    public static final String AGENT_PACKAGE_NAME_KEY = "agentPackageNameKey";
    public static final String LAUNCHER_COMMUNICATION_KEY = "launcherCommunication";
    public static final String LAUNCHER_EXIT_KEY = "launcherExitKey";
    public static final String LAUNCHER_EXIT_SALT_KEY = "launcherSaltKey";
    public static final String LAUNCHER_AS_DEFAULT = "setCitrixLauncherAsDefault";
    public static final String LAUNCHER_HOMESCREEN = "com.pelvaro.launcher.activities.HomeScreen";
    public static final String LAUNCHER_COSU_MODE_URI = "setDefaultLauncher";
    public static final String LAUNCHER_TRUST_CERTS = "launcherTrustCerts";
    public static final String AUTHORITY = "com.pelvaro.work.launcher.v1.LauncherConfigProvider";
    public static final String CONTENT_URI = "ConfigProperties";
    public static final String URI = "uriExtra";

    private static final Logger logger = Logger.getLogger(LauncherContract.class.getName());

    public static Uri getUri(String uriType){
        String commandType = CONTENT_URI;
        switch (uriType){
            case LAUNCHER_COSU_MODE_URI:
                commandType=LAUNCHER_COSU_MODE_URI;
                break;
        }

        return new Uri.Builder().scheme("content").authority(AUTHORITY)
                .appendPath(commandType).build();
    }

    /**
     * Queries the default-launcher path. When isCosu is false, the selection arguments name the
     * default-launcher key and the home screen activity; when it is true, they are null. Success
     * means the first column of the first row equals SUCCESS; anything else, including a null or
     * empty cursor, is only logged. Exceptions are caught and logged, and the cursor is closed in
     * every case, so the method neither returns a result nor throws.
     */
    public void requestShToChangeDefaultLauncher(Context context, boolean isCosu) {
        Cursor dataCursor = null;
        String[] selectionArgs = isCosu ? null : new String[]{LAUNCHER_AS_DEFAULT,LAUNCHER_HOMESCREEN};
        try {
            logger.i("Requesting the SecureHub to change the default Launcher.");
            dataCursor = context.getContentResolver()
                    .query(LauncherContract.getUri(LAUNCHER_COSU_MODE_URI), null, null,
                            selectionArgs, null);
            if (dataCursor != null && dataCursor.moveToFirst() && "SUCCESS".equals(dataCursor.getString(0))) {
                logger.i(isCosu ? "Secure Hub" : "Launcher app has been set as default Launcher.");
            } else {
                logger.e(isCosu ? "Secure Hub" : "Launcher app has not been set as default Launcher");
            }

        } catch (Exception exception) {
            logger.e("An Exception has occurred when requesting the Secure Hub to change the default Launcher." + exception.getMessage());
        } finally {
            if (dataCursor != null) {
                dataCursor.close();
            }
        }
    }
}
