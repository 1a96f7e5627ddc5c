/*
 * Robolectric tests that drive the app's file logger through log-config broadcasts and read back
 * the files under files/logs. Each configure call sends one integer extra and then idles, so the
 * receiver has applied the setting before the next logger call. The tests cover level filtering,
 * the enable flag and target, rollover with a file-count limit that holds after re-initialization,
 * and deletion of files older than a clearing time.
 */
package com.pelvaro.worx.sdk;

import static com.pelvaro.launcher.TestHelpers.app;
import static com.pelvaro.launcher.TestHelpers.idle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.pelvaro.launcher.activities.HomeScreen;
import com.pelvaro.launcher.logger.Logger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CtxLogTest {
    private static final Logger logger = Logger.getLogger(CtxLogTest.class);

    private static String logText() throws Exception {
        StringBuilder text = new StringBuilder();
        for (File file : logFiles()) {
            text.append(new String(Files.readAllBytes(file.toPath()), "UTF-8"));
        }
        return text.toString();
    }

    /**
     * The name sort puts log_2 before log_3, so logText joins the files in that order.
     */
    private static File[] logFiles() {
        File[] files = new File(app().getFilesDir(), "logs").listFiles();
        Arrays.sort(files);
        return files;
    }

    private static void configure(String key, int value) {
        app().sendBroadcast(new Intent(LogBroadcastActions.getLogConfigAction()).putExtra(key, value));
        idle();
    }

    @Test
    public void appLinesReachTheFileAsTheBroadcastSettingsSay() throws Exception {
        // setup runs HomeScreen's onCreate before any broadcast, so this line shows that the
        // default settings write timestamped info lines to the file.
        Robolectric.buildActivity(HomeScreen.class).setup();
        assertTrue(logText().matches("(?s).*\\d\\d:\\d\\d:\\d\\d\\.\\d{3} I/KioskHome: com\\.pelvaro\\.launcher\\.activities\\.HomeScreen::onCreate\\(\\).*"));

        // The level is a bitmask: with debug and verbose left out, only the info line of the next
        // three reaches the file.
        configure("CtxLogLevel", CtxLog.LEVEL_ERROR | CtxLog.LEVEL_WARNING | CtxLog.LEVEL_INFO);
        logger.d("detail line");
        logger.i("info line");
        logger.v("verbose line");
        // With logging disabled, nothing is written, not even an error line.
        configure("CtxLogEnable", 0);
        logger.e("error line");
        String text = logText();
        assertFalse(text.contains("detail line"));
        assertTrue(text.contains("I/KioskHome: com.pelvaro.worx.sdk.CtxLogTest::info line"));
        assertFalse(text.contains("verbose line"));
        assertFalse(text.contains("error line"));

        // With the target set to logcat only, re-enabling still keeps this error line out of the
        // file.
        configure("CtxLogTarget", CtxLog.TARGET_LOGCAT);
        configure("CtxLogEnable", 1);
        logger.e("logcat only");
        assertFalse(logText().contains("logcat only"));
    }

    @Test
    public void filesRollOverAndOnlyTheNewestAreKeptAfterRestart() throws Exception {
        configure("CtxLogMaxFileSize", 1);
        configure("CtxLogMaxFileCount", 2);
        char[] kilobyte = new char[1000];
        Arrays.fill(kilobyte, 'x');
        // About 2.6 MB of lines at 1 MB per file fill log_0 to log_2 and start log_3; with a count
        // of 2, the assertions expect only log_2 and log_3 to remain.
        for (int i = 0; i < 2600; i++) {
            logger.i(i + new String(kilobyte));
        }
        File[] files = logFiles();
        assertArrayEquals(new String[]{"log_2.txt", "log_3.txt"}, new String[]{files[0].getName(), files[1].getName()});
        assertEquals(2, files.length);
        assertTrue(files[0].length() <= 1024 * 1024);
        assertTrue(logText().contains("2599x"));

        // The broadcast's settings are saved: a restart keeps them over the app's defaults
        Logger.initialize(app());
        // Over 1 MB more rolls into log_4, and two files remain.
        for (int i = 0; i < 1100; i++) {
            logger.i(new String(kilobyte));
        }
        assertEquals("log_4.txt", logFiles()[1].getName());
        assertEquals(2, logFiles().length);
    }

    @Test
    public void clearingTimeDeletesOlderFiles() throws Exception {
        logger.i("before clearing");
        File old = logFiles()[0];
        // The file is backdated one minute, before the clearing time of one second ago.
        assertTrue(old.setLastModified(System.currentTimeMillis() - 60_000));
        app().sendBroadcast(new Intent(LogBroadcastActions.getLogConfigAction())
                .putExtra("CtxLogClearingTime", System.currentTimeMillis() - 1000));
        idle();
        assertFalse(old.exists());
        logger.i("after clearing");
        // Removing everything up to the last "::" leaves only the newest message, so equality
        // shows the earlier line was deleted with its file.
        assertEquals("after clearing", logText().trim().replaceAll("(?s).*::", ""));
    }
}
