package com.pelvaro.launcher.logger;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.pelvaro.worx.sdk.CtxLog;

import java.io.File;

/**
 * Wrapper for logger util functions from CtxLog
 */
public class Logger {

    /**
     * Every message goes under this one app tag; the class identity is carried in the message
     * prefix.
     */
    private static final String APP_NAME = "KioskHome";
    private static final String SEPARATOR = "::";
    private static final String FILE_TYPE = "application/zip";
    private static final int DEFAULT_MAX_LOG_FILE_SIZE = 2;
    private static final int DEFAULT_MAX_LOG_FILE_COUNT = 5; //in counts
    private String TAG;

    /**
     * @param TAG : Class name + Separator
     */
    public Logger(final String TAG) {
        this.TAG = TAG;
    }

    /**
     * Static method to get a logger instance with the custom TAG
     */
    public static Logger getLogger(final Class c) {
        // The prefix is the class name plus "::". For example, onCreate from SetupActivity is
        // logged as "com.pelvaro.launcher.activities.SetupActivity::onCreate".
        return new Logger(c.getName() + SEPARATOR);
    }

    /**
     * Static method to get a logger instance with the custom TAG
     */
    public static Logger getLogger(final String tag) {
        // Same format as the Class overload, so getLogger(X.class.getName()) and
        // getLogger(X.class) give equal prefixes.
        return new Logger(tag + SEPARATOR);
    }

    /**
     * Initialization method for the logger
     */
    public static void initialize(final Context ctx) {
        CtxLog.initialize(ctx, false);
        CtxLog.setDefaultMaxFileSize(DEFAULT_MAX_LOG_FILE_SIZE);
        CtxLog.setDefaultMaxFileCount(DEFAULT_MAX_LOG_FILE_COUNT);
    }

    /**
     * Wrapper method for CtxLog Debug
     */
    public void d(final String message) {
        CtxLog.Detail(APP_NAME, TAG + message);
    }

    /**
     * Wrapper method for CtxLog Error
     */
    public void e(final String message) {
        CtxLog.Error(APP_NAME, TAG + message);
    }

    /**
     * Wrapper method for CtxLog Error with Throwable parameter
     */
    public void e(final String message, final Throwable throwable) {
        CtxLog.Error(APP_NAME, TAG + message, throwable);
    }

    /**
     * Method to export the logs
     */
    public void exportLogs(Context context) {

        //Create the send intent
        Intent sendIntent = new Intent(Intent.ACTION_SEND);

        File logFile = CtxLog.exportLogs();
        // When there is no log file, no intent is started and the call does nothing.
        if (logFile != null && logFile.exists()) {
            // The authority is the package name plus ".provider". It must match a declared
            // FileProvider, or getUriForFile throws IllegalArgumentException.
            Uri uri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", logFile);
            sendIntent.setType(FILE_TYPE);
            sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
            // The read grant lets the receiving app open the content URI without access to the
            // file itself.
            sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            sendIntent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
            context.startActivity(sendIntent);
        }
    }

    /**
     * Method to get the current custom TAG
     */
    public String getTAG() {
        return TAG;
    }

    /**
     * Wrapper method for CtxLog Info
     */
    public void i(final String message) {
        CtxLog.Info(APP_NAME, TAG + message);
    }

    /**
     * Wrapper method for CtxLog Verbose
     */
    public void v(final String message) {
        CtxLog.Verbose(APP_NAME, TAG + message);
    }

    /**
     * Wrapper method for CtxLog Warning
     */
    public void w(final String message) {
        CtxLog.Warning(APP_NAME, TAG + message);
    }

}
