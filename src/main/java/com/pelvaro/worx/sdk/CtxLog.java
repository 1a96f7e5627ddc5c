package com.pelvaro.worx.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The app's log. Each line (time, level, tag, message) goes to logcat and/or the current log file,
 * as the target says. Levels and targets are bit masks: Error 1, Warning 2, Info 4, Detail 8,
 * Verbose 16; logcat 1, file 2. The current file rolls over at the largest size, and only the newest
 * files are kept. A setting whose second argument is true is also saved, and outlives a restart.
 */
public class CtxLog {
    public static final int LEVEL_ERROR = 1;
    public static final int LEVEL_WARNING = 2;
    public static final int LEVEL_INFO = 4;
    public static final int LEVEL_DETAIL = 8;
    public static final int LEVEL_VERBOSE = 16;
    public static final int TARGET_LOGCAT = 1;
    public static final int TARGET_FILE = 2;

    private static final String SETTINGS = "CtxLogSettings";
    private static final String KEY_ENABLED = "enabled";
    private static final String KEY_LEVEL = "level";
    private static final String KEY_TARGET = "target";
    private static final String KEY_FILE_SIZE = "maxFileSize";
    private static final String KEY_FILE_COUNT = "maxFileCount";
    private static final String KEY_PERF_LEVEL = "perfLoggerLevel";
    private static final String FILE_PREFIX = "log_";
    private static final String FILE_SUFFIX = ".txt";
    private static final String EXPORT_FOLDER = "log_export";
    private static final String EXPORT_FILE = "logs.zip";
    private static final long MEGABYTE = 1024 * 1024;
    /** Logcat's priority and the file's letter of each level, by the level's bit. */
    private static final int[] PRIORITIES = {Log.ERROR, Log.WARN, Log.INFO, Log.DEBUG, Log.VERBOSE};
    private static final char[] LETTERS = {'E', 'W', 'I', 'D', 'V'};

    private static Context context;
    private static File logFolder;
    private static boolean enabled = true;
    private static int level = LEVEL_ERROR | LEVEL_WARNING | LEVEL_INFO | LEVEL_DETAIL;
    private static int target = TARGET_LOGCAT | TARGET_FILE;
    private static int maxFileSize = 2;
    private static int maxFileCount = 5;
    private static int perfLoggerLevel;

    public static void Detail(String app, String message) {
        write(LEVEL_DETAIL, app, message, null);
    }

    public static void Error(String app, String message) {
        write(LEVEL_ERROR, app, message, null);
    }

    public static void Info(String app, String message) {
        write(LEVEL_INFO, app, message, null);
    }

    public static void Warning(String app, String message) {
        write(LEVEL_WARNING, app, message, null);
    }

    public static void Verbose(String app, String message) {
        write(LEVEL_VERBOSE, app, message, null);
    }

    /** Error with a throwable, whose stack trace follows the message. */
    public static void Error(String app, String message, Throwable throwable) {
        write(LEVEL_ERROR, app, message, throwable);
    }

    /**
     * Sets the context and the log folder ("logs" under the app's files folder, or its external
     * files folder), with the saved settings or the defaults.
     */
    public static synchronized void initialize(Context ctx, boolean external) {
        context = ctx.getApplicationContext();
        logFolder = new File(external ? context.getExternalFilesDir(null) : context.getFilesDir(), "logs");
        logFolder.mkdirs();
        SharedPreferences saved = settings();
        enabled = saved.getBoolean(KEY_ENABLED, true);
        level = saved.getInt(KEY_LEVEL, LEVEL_ERROR | LEVEL_WARNING | LEVEL_INFO | LEVEL_DETAIL);
        target = saved.getInt(KEY_TARGET, TARGET_LOGCAT | TARGET_FILE);
        perfLoggerLevel = saved.getInt(KEY_PERF_LEVEL, 0);
    }

    /** The app's largest file size in MB; a saved setting wins. */
    public static synchronized void setDefaultMaxFileSize(int megabytes) {
        maxFileSize = context == null ? megabytes : settings().getInt(KEY_FILE_SIZE, megabytes);
    }

    /** The app's number of files kept; a saved setting wins. */
    public static synchronized void setDefaultMaxFileCount(int count) {
        maxFileCount = context == null ? count : settings().getInt(KEY_FILE_COUNT, count);
    }

    /**
     * Zips the log files, oldest first, into the export folder and returns the zip; null before
     * initialize() or when the zip can't be written.
     */
    public static synchronized File exportLogs() {
        if (context == null) {
            return null;
        }
        File folder = new File(context.getFilesDir(), EXPORT_FOLDER);
        folder.mkdirs();
        File zip = new File(folder, EXPORT_FILE);
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            for (File file : logFiles()) {
                out.putNextEntry(new ZipEntry(file.getName()));
                try (InputStream in = new FileInputStream(file)) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                }
                out.closeEntry();
            }
        } catch (IOException e) {
            Log.e(CtxLog.class.getSimpleName(), "Can't export the logs", e);
            return null;
        }
        return zip;
    }

    /** Deletes the log files last written before this time (milliseconds since 1970). */
    public static synchronized void setLogClearingTime(long time) {
        for (File file : logFiles()) {
            if (file.lastModified() < time) {
                file.delete();
            }
        }
    }

    public static synchronized void setLogEnabled(boolean isEnabled, boolean save) {
        enabled = isEnabled;
        if (save && context != null) {
            settings().edit().putBoolean(KEY_ENABLED, isEnabled).apply();
        }
    }

    public static synchronized void setLogLevel(int logLevel, boolean save) {
        level = logLevel;
        saveInt(KEY_LEVEL, logLevel, save);
    }

    public static synchronized void setLogTarget(int logTarget, boolean save) {
        target = logTarget;
        saveInt(KEY_TARGET, logTarget, save);
    }

    public static synchronized void setMaxFileCount(int count, boolean save) {
        maxFileCount = count;
        saveInt(KEY_FILE_COUNT, count, save);
        removeOldFiles();
    }

    public static synchronized void setMaxFileSize(int megabytes, boolean save) {
        maxFileSize = megabytes;
        saveInt(KEY_FILE_SIZE, megabytes, save);
    }

    public static synchronized void setPerfLoggerLevel(int perfLevel, boolean save) {
        perfLoggerLevel = perfLevel;
        saveInt(KEY_PERF_LEVEL, perfLevel, save);
    }

    private static void saveInt(String key, int value, boolean save) {
        if (save && context != null) {
            settings().edit().putInt(key, value).apply();
        }
    }

    private static SharedPreferences settings() {
        return context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
    }

    private static synchronized void write(int lineLevel, String app, String message, Throwable throwable) {
        if (!enabled || (level & lineLevel) == 0) {
            return;
        }
        int bit = Integer.numberOfTrailingZeros(lineLevel);
        if (throwable != null) {
            message = message + '\n' + Log.getStackTraceString(throwable);
        }
        if ((target & TARGET_LOGCAT) != 0) {
            Log.println(PRIORITIES[bit], app, message);
        }
        if ((target & TARGET_FILE) != 0 && logFolder != null) {
            String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
            byte[] line = (time + ' ' + LETTERS[bit] + '/' + app + ": " + message + '\n')
                    .getBytes(StandardCharsets.UTF_8);
            try (FileOutputStream out = new FileOutputStream(currentFile(line.length), true)) {
                out.write(line);
            } catch (IOException e) {
                Log.e(CtxLog.class.getSimpleName(), "Can't write the log file", e);
            }
        }
    }

    /** The newest file, or a new one when the line would take the newest past the largest size. */
    private static File currentFile(int lineLength) {
        List<File> files = logFiles();
        if (files.isEmpty()) {
            return new File(logFolder, FILE_PREFIX + 1 + FILE_SUFFIX);
        }
        File newest = files.get(files.size() - 1);
        if (newest.length() > 0 && newest.length() + lineLength > maxFileSize * MEGABYTE) {
            File next = new File(logFolder, FILE_PREFIX + (number(newest) + 1) + FILE_SUFFIX);
            try {
                next.createNewFile();
            } catch (IOException e) {
                return newest;
            }
            removeOldFiles();
            return next;
        }
        return newest;
    }

    private static void removeOldFiles() {
        List<File> files = logFiles();
        for (int i = 0; i < files.size() - Math.max(maxFileCount, 1); i++) {
            files.get(i).delete();
        }
    }

    /** The log files, oldest first. */
    private static List<File> logFiles() {
        File[] found = logFolder == null ? null
                : logFolder.listFiles((dir, name) -> name.matches(FILE_PREFIX + "\\d+\\" + FILE_SUFFIX));
        List<File> files = found == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(found));
        files.sort((first, second) -> Long.compare(number(first), number(second)));
        return files;
    }

    private static long number(File file) {
        String name = file.getName();
        return Long.parseLong(name.substring(FILE_PREFIX.length(), name.length() - FILE_SUFFIX.length()));
    }
}
