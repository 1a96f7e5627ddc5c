/*
 * Reads launcher settings from a content provider at a given Uri. One query returns the JSON
 * payload as a string, and a second query on the same Uri finds the agent app's package name,
 * which is stored in Preferences. Both queries pass a contract key as the selection and read the
 * column of that name from the first row.
 */
package com.pelvaro.launcher.properties;

import android.database.Cursor;
import android.net.Uri;

import com.pelvaro.launcher.Launcher;
import com.pelvaro.launcher.Preferences;
import com.pelvaro.launcher.logger.Logger;
import com.pelvaro.launcher.provider.LauncherContract;

public class Fetcher {

    private static final Logger logger = Logger.getLogger(Fetcher.class.getName());

    /**
     * Returns the initial empty payload when the cursor is null, has no rows, lacks the column or
     * throws; a failure is only logged. The package name is fetched and saved afterwards in every
     * case.
     */
    public static String fetchPropertiesFrom(Uri uri) {
        String payload = "";
        Cursor propertiesCursor = Launcher.getContext().getContentResolver().query(uri, null, LauncherContract.LAUNCHER_PROPERTIES_PAYLOAD_KEY, null, null);
        if (propertiesCursor != null) {
            try {
                if (propertiesCursor.moveToFirst()) {
                    payload = propertiesCursor.getString(propertiesCursor.getColumnIndexOrThrow(LauncherContract.LAUNCHER_PROPERTIES_PAYLOAD_KEY));
                    logger.d("fetchProperties returned: " + payload);
                }
            } catch (Exception ex) {
                logger.e("Exception occurred while fetching payload: ", ex);
            } finally {
                logger.d("Closing cursor");
                propertiesCursor.close();
            }
        }
        fetchAndSaveAgentPackageName(uri);
        return payload;
    }

    private static void fetchAndSaveAgentPackageName(Uri uri) {
        // This fixed default is kept when the cursor is null, has no row or the read throws.
        String agentPackageName = "com.zenprise";
        Cursor agentPackageNameCursor = Launcher.getContext().getContentResolver().query(uri, null, LauncherContract.AGENT_PACKAGE_NAME_KEY, null, null);
        if (agentPackageNameCursor != null) {
            try {
                if (agentPackageNameCursor.moveToFirst()) {
                    agentPackageName =  agentPackageNameCursor.getString(agentPackageNameCursor.getColumnIndexOrThrow(LauncherContract.AGENT_PACKAGE_NAME_KEY));
                }
            } catch (Exception ex) {
                logger.e("Exception occurred fetching package name: ", ex);
            } finally {
                logger.d("Closing cursor");
                agentPackageNameCursor.close();
            }
        }
        logger.d("Fetched package name: " + agentPackageName);
        Preferences.setAgentPackageName(Launcher.getContext(), agentPackageName);
    }
}
