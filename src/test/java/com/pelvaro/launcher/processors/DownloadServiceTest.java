/*
 * Tests of the image download service against a local HTTP server that makes PNGs of any requested
 * size. Each test downloads by type and URL, then checks which image file was written, or what
 * HomeScreen and LogoManager show from those files. Setup and teardown both clear the stored
 * images, and teardown also resets Glide, so no test sees another's files or cache.
 */
package com.pelvaro.launcher.processors;

import static com.pelvaro.launcher.TestHelpers.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.pelvaro.launcher.R;
import com.pelvaro.launcher.TestHelpers;
import com.pelvaro.launcher.activities.HomeScreen;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {
    /**
     * A new server is made before each test and stopped after it.
     */
    private HttpServer server;

    /** Serves /WIDTHxHEIGHT.png as a PNG of that size. */
    @Before
    public void serveImages() throws Exception {
        TestHelpers.clearImages();
        // Port 0 lets the system pick a free port. download() reads it back through
        // getAddress().getPort() to build each URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The path is turned into two numbers. For "/300x200.png", the slash, the letters
            // (including 'x') and the dot become spaces, giving " 300 200    ". Trimming and
            // splitting on runs of spaces then yields ["300", "200"].
            String[] size = exchange.getRequestURI().getPath().replaceAll("[/a-z.]", " ").trim().split(" +");
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(new BufferedImage(Integer.parseInt(size[0]), Integer.parseInt(size[1]), BufferedImage.TYPE_INT_RGB), "png", png);
            // The exact body length is sent, since the PNG is fully encoded before the headers go
            // out.
            exchange.sendResponseHeaders(200, png.size());
            try (OutputStream body = exchange.getResponseBody()) {
                png.writeTo(body);
            }
        });
        server.start();
    }

    @After
    public void stop() {
        server.stop(0);
        // Glide is torn down so that images decoded in one test are not served from its cache in
        // the next.
        Glide.tearDown();
        TestHelpers.clearImages();
    }

    /**
     * Runs the service the way the system would: an intent carrying the download type and the
     * server URL, a created service, and onHandleIntent called on a worker thread through the
     * helper.
     */
    private void download(String type, String path) throws InterruptedException {
        Intent intent = new Intent(app(), DownloadService.class)
                .putExtra(ImageManager.DOWNLOAD_TYPE_KEY, type)
                .putExtra(ImageManager.DOWNLOAD_URL_KEY, "http://127.0.0.1:" + server.getAddress().getPort() + path);
        // create() only builds the service. The intent is handled by the explicit onHandleIntent
        // call below, not by a start command.
        DownloadService service = Robolectric.buildService(DownloadService.class, intent).create().get();
        TestHelpers.onWorkerThread(() -> service.onHandleIntent(intent));
    }

    @Test
    public void downloadedBackgroundAndLogoShowOnHome() throws Exception {
        download(ImageManager.DOWNLOAD_TYPE_BACKGROUND, "/300x200.png");
        download(ImageManager.DOWNLOAD_TYPE_LOGO, "/100x200.png");
        assertTrue(new File(ImageManager.PATH_BACKGROUND_IMAGE).exists());
        assertTrue(new File(ImageManager.PATH_LOGO_IMAGE).exists());

        HomeScreen home = Robolectric.buildActivity(HomeScreen.class).setup().get();
        // Lets the main looper finish the asynchronous image loads before the views are read.
        TestHelpers.idle();
        Drawable background = home.getWindow().getDecorView().getBackground();
        // The window background keeps the served 300 px width.
        assertEquals(300, ((BitmapDrawable) background).getBitmap().getWidth());
        Drawable logo = ((ImageView) home.findViewById(R.id.toolbar_logo)).getDrawable();
        // The 100x200 logo is shown as a 40x40 bitmap.
        assertEquals(40, ((BitmapDrawable) logo).getBitmap().getHeight());
        assertEquals(40, ((BitmapDrawable) logo).getBitmap().getWidth());
    }

    @Test
    public void smallLogoKeepsItsSizeAndUnknownTypeGoesAside() throws Exception {
        download(ImageManager.DOWNLOAD_TYPE_LOGO, "/60x109.png");
        // A 60x109 logo comes back from LogoManager with its 109 px height unchanged.
        assertEquals(109, new LogoManager().getLogo().getIntrinsicHeight());
        // A type that matches neither background nor logo is written to the unknown-image path.
        // The background file stays absent.
        download("banner", "/10x10.png");
        assertTrue(new File(ImageManager.PATH_UNKNOWN_IMAGE).exists());
        assertFalse(new File(ImageManager.PATH_BACKGROUND_IMAGE).exists());
    }

    @Test
    public void noNetworkDownloadsNothing() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the download writes no file.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        download(ImageManager.DOWNLOAD_TYPE_BACKGROUND, "/300x200.png");
        assertFalse(new File(ImageManager.PATH_BACKGROUND_IMAGE).exists());
    }
}
