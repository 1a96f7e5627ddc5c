/*
 * Base class for background and logo handling. It holds the fixed storage paths, the intent keys
 * shared with DownloadService, and helpers that delete a stored image, request a download and load
 * a built-in default drawable. The paths are computed from the app's files directory when the
 * class is first loaded, so Launcher.getContext() must already return a context by then.
 */
package com.pelvaro.launcher.processors;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;

import com.pelvaro.launcher.Launcher;
import com.pelvaro.launcher.R;
import com.pelvaro.launcher.logger.Logger;

import java.io.File;

public class ImageManager {
    public final static String PATH_BACKGROUND_IMAGE = Launcher.getContext().getFilesDir().toString() + "/background.png";
    public final static String PATH_LOGO_IMAGE = Launcher.getContext().getFilesDir().toString() + "/logo.png";
    public final static String PATH_UNKNOWN_IMAGE = Launcher.getContext().getFilesDir().toString() + "/unknown.png";
    public final int DEFAULT_LOGO = R.drawable.citrix_launcher_tag;
    public final int DEFAULT_BACKGROUND = R.drawable.bg_authflow;

    public static final String DOWNLOAD_URL_KEY = "downloadUrl";
    public static final String DOWNLOAD_TYPE_KEY = "downloadType";

    public static final String DOWNLOAD_TYPE_BACKGROUND = "background";
    public static final String DOWNLOAD_TYPE_LOGO = "logo";

    private final Logger logger = Logger.getLogger(ImageManager.class.getName());

    /**
     * Starts DownloadService with the type and URL as extras and returns true at once. The result
     * only says the request was sent, not that any file arrived.
     */
    private boolean downloadImage(String downloadType, String downloadUrl) {
        logger.d("Calling download service to download image of type: " + downloadType + " from " + downloadUrl);
        Intent downloadServiceIntent = new Intent(Launcher.getContext(), DownloadService.class);
        downloadServiceIntent.putExtra(ImageManager.DOWNLOAD_TYPE_KEY, downloadType);
        downloadServiceIntent.putExtra(ImageManager.DOWNLOAD_URL_KEY, downloadUrl);
        Launcher.getContext().startService(downloadServiceIntent);
        return true;
    }

    protected boolean deleteFileIfPresent(final String fileToDelete) {
        logger.d("Attempting to delete file");

        File base = new File(fileToDelete);
        // A missing path or a directory counts as nothing to delete and gives false. Callers get
        // true only when an existing non-directory file was actually removed.
        if (!base.exists() || base.isDirectory()) {
            logger.d("File does not exist to delete. Returning false");
            return false;
        } else {
            logger.d("File exists. Deleting");
        }

        return base.delete();
    }

    protected boolean downloadBackground(final String downloadUrl) {
        logger.d("Downloading Background");
        return downloadImage(ImageManager.DOWNLOAD_TYPE_BACKGROUND, downloadUrl);
    }

    protected boolean downloadLogo(final String downloadUrl) {
        logger.d("Downloading Logo");
        return downloadImage(ImageManager.DOWNLOAD_TYPE_LOGO, downloadUrl);
    }

    protected Drawable getDefault(int defaultDrawable) {
        int version = Build.VERSION.SDK_INT;
        logger.d("Returning default for: " + defaultDrawable + " and build version is: " + version);

        // The two-argument getDrawable resolves the resource with no theme applied. The SDK
        // version above is only logged.
        return Launcher.getContext().getResources().getDrawable(defaultDrawable, null);
    }
}
