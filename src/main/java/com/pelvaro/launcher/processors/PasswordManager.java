/*
 * Stores and checks the launcher's exit password through the config properties content provider.
 * savePassword writes the already encoded password and its salt exactly as the payload provides
 * them. validatePassword reads both back, hashes the typed password with the salt appended using
 * SHA-256, and compares the uppercase hex result with the stored value. Whether exit needs a
 * password at all depends on the agent package being installed and enrolled, and on a separate
 * stored flag.
 */
package com.pelvaro.launcher.processors;

import android.content.ContentValues;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;

import com.pelvaro.launcher.Launcher;
import com.pelvaro.launcher.Preferences;
import com.pelvaro.launcher.logger.Logger;
import com.pelvaro.launcher.model.Password;
import com.pelvaro.launcher.processors.interfaces.IPasswordManager;
import com.pelvaro.launcher.provider.LauncherContract;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

/**
 * This password Manager handles password saving and verification
 * relies on salt and sha256
 */
public class PasswordManager implements IPasswordManager {
    private final Logger logger = Logger.getLogger(PasswordManager.class.getName());

    // Character arrays for hex characters
    private static final char[] HEX = {'0','1','2','3','4','5','6','7','8','9','A','B','C','D','E','F'};

    /**
     * Queries the config properties content provider for the given key, returns an empty string if not found
     */
    private String getValueFromWH (String key) {
        logger.d("getValueFromWH: Requested to fetch: " + key);
        // The key is passed as the selection string, and the value is read from the column of the
        // same name in the first row. No row, a missing column or any cursor error leaves the
        // empty string.
        Cursor cursor = Launcher.getContext().getContentResolver().query(LauncherContract.getUri("ConfigProperties"), null, key, null, null);
        String value = "";
        try {
            if(cursor != null && cursor.moveToFirst())
            {
                value = cursor.getString(cursor.getColumnIndexOrThrow(key));
                logger.d("getValueFromWH: Successfully fetched ");
            }
        } catch (Exception e) {
            logger.e("getValueFromWH: Exception occurred fetching from cursor: " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return value;
    }

    /**
     * Generates sha256 digest of the given input byte array
     */
    private String sha256 (byte[] input) {
        StringBuilder encoded = new StringBuilder(1024);
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
            byte[] hash = messageDigest.digest(input);

            // Each byte becomes two hex digits, high half first. Masking before the shift keeps
            // the index between 0 and 15 even for negative bytes: -1 (0xFF) gives "FF" and 0x3C
            // gives "3C". A 32-byte digest yields 64 characters.
            for (byte b : hash) {
                encoded.append(HEX[(b & 0xf0) >> 4]);
                encoded.append(HEX[(b & 0x0f)]);
            }

        } catch (NoSuchAlgorithmException e) {
            logger.e("sha256: ", e);
            return "";
        }
        return encoded.toString();
    }

    @Override
    public boolean canExitWithoutPassword() {
        // Exit without a password is allowed only when the agent is missing or not yet enrolled,
        // and isCosuEnrolled is false. For example, an installed and enrolled agent always
        // requires the password.
        return (!isAgentInstalled() || !isAgentEnrolled()) && !Preferences.isCosuEnrolled(Launcher.getContext());
    }

    public boolean isAgentEnrolled() {
        boolean enrollComplete = Preferences.getAgentEnrolled(Launcher.getContext());
        logger.d("isAgentEnrolled: " + enrollComplete);
        return enrollComplete;
    }

    public boolean isAgentInstalled() {
        final List<ApplicationInfo> apps = Launcher.getContext().getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);
        final String packageName = Preferences.getAgentPackageName(Launcher.getContext());

        if(packageName != null) {
            for (ApplicationInfo app : apps) {
                if (packageName.equals(app.packageName)) {
                    logger.i("Agent is installed");
                    return true;
                }
            }
        }

        logger.i("Agent is not installed");
        return false;
    }

    /**
     * Saves the encoded password and salt into the config properties content provider; a missing
     * password stores nothing and returns false.
     */
    @Override
    public boolean savePassword(final Password password) {
        if (password == null) {
            logger.i("Password was not present in payload");
            return false;
        }
        logger.i("Saving password");
        String salt = password.getSalt();
        String encodedPwd = password.getEncodedPassword();

        ContentValues values = new ContentValues();
        // Values are stored unchanged under the two keys that validatePassword reads back. The
        // method returns true once the insert is issued, whatever the provider does with it.
        values.put("launcherExitKey", encodedPwd);
        values.put("launcherSaltKey", salt);
        Launcher.getContext().getContentResolver().insert(LauncherContract.getUri("ConfigProperties"), values);
        return true;
    }

    /**
     * Validates the given password string with the one stored in the config properties content provider
     */
    @Override
    public boolean validatePassword(String password) {

        logger.d("Validating user entered password");
        String encodedPwd = getValueFromWH("launcherExitKey");
        String salt = getValueFromWH("launcherSaltKey");
        // The salt is appended, not prepended. For a match, the stored value must be the uppercase
        // hex SHA-256 of the password followed by the salt; for example, "abc" with salt "xy"
        // hashes the bytes of "abcxy".
        String input = password + salt;
        String encodedInputPwd  = sha256(input.getBytes());

        return (encodedPwd != null && encodedPwd.equals(encodedInputPwd));
    }
}
