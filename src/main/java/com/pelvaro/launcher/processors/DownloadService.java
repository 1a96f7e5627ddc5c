/*
 * Downloads one image per request and moves it to the fixed path for its type. As an IntentService
 * it handles queued intents one at a time off the main thread, which is why the blocking download
 * in getGlideFile can run here. Each intent must carry the URL and type extras that ImageManager
 * writes. Failures are only logged, and nothing is reported back to the sender.
 */
package com.pelvaro.launcher.processors;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import com.pelvaro.launcher.logger.Logger;

import java.io.File;

public class DownloadService extends IntentService {
    private static final Logger logger = Logger.getLogger(DownloadService.class.getName());

    public DownloadService() {
        super(DownloadService.class.getName());
    }

    /**
     * A network that is still connecting counts as available. No active network means false.
     */
    private boolean isNetworkAvailable() {
        logger.d("Checking if network is available");
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    public File getFileForType(String downloadType) {
        // Unrecognised types go to a separate unknown.png path, so they never overwrite the
        // background or logo image.
        switch (downloadType) {
            case ImageManager.DOWNLOAD_TYPE_BACKGROUND:
                logger.d("Returning a background path");
                return new File(ImageManager.PATH_BACKGROUND_IMAGE);
            case ImageManager.DOWNLOAD_TYPE_LOGO:
                logger.d("Returning a logo path");
                return new File(ImageManager.PATH_LOGO_IMAGE);
            default:
                logger.d("Unknown downloadType");
                return new File(ImageManager.PATH_UNKNOWN_IMAGE);
        }
    }

    public File getGlideFile(Context context, String downloadUrl) {
        logger.d("Getting File after download");
        File file = null;
        try {
            // get() blocks until Glide has fetched the URL into its disk cache, then returns that
            // cached file. SIZE_ORIGINAL requests the source without resizing. Any failure,
            // including a bad URL or an interruption, is caught and leaves the result null.
            file = Glide.with(context)
                        .download(downloadUrl)
                        .submit(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                        .get();
        } catch (Exception ex) {
            logger.e("Exception occurred downloading " + downloadUrl + " using Glide. ", ex);
        }
        return file;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        logger.d("onHandleIntent");
        File intermediateFile;
        String errorMessage;

        if (intent != null) {
            if (isNetworkAvailable()) {
                String downloadUrl = intent.getStringExtra(ImageManager.DOWNLOAD_URL_KEY);
                String downloadType = intent.getStringExtra(ImageManager.DOWNLOAD_TYPE_KEY);
                logger.d("Downloading: " + downloadType + " from: " + downloadUrl);
                // Only the success path returns early. Every failure branch sets a message and
                // reaches the single error log below.
                if ((intermediateFile = getGlideFile(this, downloadUrl)) != null) {
                    logger.d("Downloaded file was not null. Attempting renaming for: " + downloadType);
                    renameFile(intermediateFile, getFileForType(downloadType));
                    return;
                } else {
                    errorMessage = "File not downloaded";
                }
            } else {
                errorMessage = "Network is not available. Ignoring download request";
            }
        } else {
            errorMessage = "Intent is null";
        }
        logger.e(errorMessage);
    }

    public boolean renameFile(File from, File to) {
        logger.d("Renaming file after download");
        // Moves the cached download to the destination path. renameTo reports failure by returning
        // false rather than throwing.
        return from.renameTo(to);
    }
}
