/*
 * Tests of ContentQueryingService, which acts on a communication key that names an action and on
 * the launcher provider's URI. handle() runs one intent on a worker thread, as the service would.
 * The configure tests read the agent's payload and check what the service saved to Preferences and
 * the provider, and which download services it started. The wipe test checks that saved config and
 * image files are removed. The last test checks the foreground notification set up on creation.
 */
package com.pelvaro.launcher.services;

import static com.pelvaro.launcher.TestHelpers.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.pelvaro.launcher.Preferences;
import com.pelvaro.launcher.TestHelpers;
import com.pelvaro.launcher.processors.DownloadService;
import com.pelvaro.launcher.processors.ImageManager;
import com.pelvaro.launcher.processors.PasswordManager;
import com.pelvaro.launcher.provider.LauncherContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class ContentQueryingServiceTest {
    /**
     * The communication key picks the action, and the provider URI is passed as a string extra.
     * The service is only created, and onHandleIntent is called directly on a worker thread.
     */
    private static void handle(String communication) throws InterruptedException {
        Intent intent = new Intent(app(), ContentQueryingService.class)
                .putExtra(LauncherContract.LAUNCHER_COMMUNICATION_KEY, communication)
                .putExtra(LauncherContract.URI, LauncherContract.getUri(LauncherContract.CONTENT_URI).toString());
        ContentQueryingService service = Robolectric.buildService(ContentQueryingService.class, intent).create().get();
        TestHelpers.onWorkerThread(() -> service.onHandleIntent(intent));
    }

    @Test
    public void configureAppliesTheAgentsPayload() throws Exception {
        // Adds background and logo URLs by replacing the version field of the example payload.
        // They are never fetched, because Robolectric only records the started download services,
        // which the test then reads.
        String payload = LauncherExample.payload(true).replace("\"version\":1,",
                "\"background\":{\"url\":\"http://127.0.0.1:9/bg.png\"},\"logo\":{\"url\":\"http://127.0.0.1:9/logo.png\"},");
        LauncherExample.registerAgent(payload);
        handle(LauncherContract.LAUNCHER_PROPERTIES_PAYLOAD_KEY);

        assertTrue(Preferences.getAgentEnrolled(app()));
        assertEquals("com.pelvaro.agent", Preferences.getAgentPackageName(app()));
        // Both payload apps are saved, and this app's own package is added.
        assertEquals(new HashSet<>(Arrays.asList("com.example.mail", "com.example.maps", app().getPackageName())),
                Preferences.getAppsList(app()));
        assertTrue(Preferences.isCosuEnrolled(app()));
        assertTrue(Preferences.getReadyForRefresh(app()));
        // The passcode validates against the password taken from the payload.
        assertTrue(new PasswordManager().validatePassword(LauncherExample.PASSCODE));
        // getNextStartedService() removes intents in the order they were started, so the
        // background download must be queued before the logo.
        Intent background = shadowOf(app()).getNextStartedService();
        assertEquals(DownloadService.class.getName(), background.getComponent().getClassName());
        assertEquals(ImageManager.DOWNLOAD_TYPE_BACKGROUND, background.getStringExtra(ImageManager.DOWNLOAD_TYPE_KEY));
        assertEquals("http://127.0.0.1:9/bg.png", background.getStringExtra(ImageManager.DOWNLOAD_URL_KEY));
        assertEquals("http://127.0.0.1:9/logo.png", shadowOf(app()).getNextStartedService().getStringExtra(ImageManager.DOWNLOAD_URL_KEY));
    }

    @Test
    public void configureGoesOnWithoutPasswordAndWithEmptyOrMalformedPayload() throws Exception {
        // A payload with no password still saves its apps and COSU enrollment.
        LauncherExample.registerAgent("{\"version\":2,\"isCosu\":true,\"apps\":[{\"appid\":\"com.example.mail\"}]}");
        handle(LauncherContract.LAUNCHER_PROPERTIES_PAYLOAD_KEY);
        assertTrue(Preferences.getAppsList(app()).contains("com.example.mail"));
        assertTrue(Preferences.isCosuEnrolled(app()));
        // The empty payload and the truncated one are each handled in turn, with the payload
        // string as the failure message.
        for (String payload : new String[]{"", "{\"apps\": ["}) {
            // The refresh flag is reset first, so the check below shows that this run set it.
            Preferences.setReadyForRefresh(app(), false);
            LauncherExample.registerAgent(payload);
            handle(LauncherContract.LAUNCHER_PROPERTIES_PAYLOAD_KEY);
            assertTrue(payload, Preferences.getReadyForRefresh(app()));
            // COSU turns off, so the config left by the previous run was cleared even though
            // nothing new could be parsed.
            assertFalse(payload, Preferences.isCosuEnrolled(app()));
        }
    }

    @Test
    public void wipeClearsConfigAndImages() throws Exception {
        Preferences.setCosuEnrolled(app(), true);
        Preferences.setAppsList(app(), new HashSet<>(Arrays.asList("com.example.mail")));
        TestHelpers.clearImages();
        assertTrue(new File(ImageManager.PATH_BACKGROUND_IMAGE).createNewFile());
        assertTrue(new File(ImageManager.PATH_LOGO_IMAGE).createNewFile());
        // The wipe action removes COSU enrollment, the saved apps and both image files, then
        // requests a refresh.
        handle(LauncherContract.LAUNCHER_WIPE_CONFIG);

        assertFalse(Preferences.isCosuEnrolled(app()));
        assertFalse(Preferences.getAppsList(app()).contains("com.example.mail"));
        assertFalse(new File(ImageManager.PATH_BACKGROUND_IMAGE).exists());
        assertFalse(new File(ImageManager.PATH_LOGO_IMAGE).exists());
        assertTrue(Preferences.getReadyForRefresh(app()));
    }

    @Test
    public void runsInForegroundWithNotificationOnItsChannel() {
        // No intent is handled here, so the foreground notification comes from creation alone.
        ContentQueryingService service = Robolectric.buildService(ContentQueryingService.class).create().get();
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("foregroundservicenotificationchannel", notification.getChannelId());
        // The service runs in the foreground under notification id 101.
        assertEquals(101, shadowOf(service).getLastForegroundNotificationId());
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one channel is registered, the one the notification uses.
        assertEquals(1, manager.getNotificationChannels().size());
        assertEquals("Kiosk Home", notification.extras.getString(Notification.EXTRA_TITLE));
    }
}
