package com.pelvaro.launcher.services;

import android.app.IntentService;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.net.Uri;
import android.os.Build;

import com.pelvaro.launcher.Preferences;
import com.pelvaro.launcher.logger.Logger;
import com.pelvaro.launcher.model.LauncherConfig;
import com.pelvaro.launcher.notifications.Notification;
import com.pelvaro.launcher.processors.BackgroundManager;
import com.pelvaro.launcher.processors.Cleaner;
import com.pelvaro.launcher.processors.ConfigProcessor;
import com.pelvaro.launcher.processors.LogoManager;
import com.pelvaro.launcher.processors.PasswordManager;
import com.pelvaro.launcher.processors.ProcessEngine;
import com.pelvaro.launcher.processors.WhiteListAppsManager;
import com.pelvaro.launcher.properties.Fetcher;
import com.pelvaro.launcher.properties.ParseLauncherConfig;

/**
 * IntentService runs each intent on one worker thread, one at a time, so a wipe and a
 * configuration request handled here never overlap.
 */
public class ContentQueryingService extends IntentService {

	private static final Logger logger = Logger.getLogger(ContentQueryingService.class.getName());

	public ContentQueryingService() {
		super(ContentQueryingService.class.getName());
	}


	/**
	 * In this method,
	 * 1. We are fetching the Payload at the provided uri
	 * 2. we are parsing the payload to LauncherConfig and
	 * 3. Process the returned object via ProcessEngine
	 */
	private void configureLauncher(Intent intent) {
		// Unless "uriExtra" is present and non-empty, this method does nothing: no enrollment
		// flag, no fetch, no processing.
		String uri = intent.getStringExtra("uriExtra");
		logger.d("onHandleIntent: uriString is: " + uri);

		if (uri != null && !(uri.isEmpty())) {
			logger.d("onHandleIntent: uri string was not null");

			Uri uriObj = Uri.parse(uri);
			logger.d("Setting agent enrollment status to true");
			// The enrolled flag is set before fetching, so it stays set even if the fetch, the
			// parse or the processing then throws.
			Preferences.setAgentEnrolled(this, true);

			logger.d("Fetching payload from WH");
			String payload = Fetcher.fetchPropertiesFrom(uriObj);
			logger.d("Parsing received payload");
			LauncherConfig launcherConfig = ParseLauncherConfig.from(payload);

			logger.d("Processing payload");
			ProcessEngine processEngine = new ProcessEngine(launcherConfig);
			processEngine.setConfigProcessor(new ConfigProcessor())
					.setBackgroundManager(new BackgroundManager())
					.setLogoManager(new LogoManager())
					.setPasswordManager(new PasswordManager())
					.setWhiteListAppsManager(new WhiteListAppsManager())
					.execute();
		} else {
			logger.d("URI string was null");
		}
	}

	/**
	 * Wipes off all the launcher data cached on the device.
	 */
	private void initiateWipe() {
		logger.d("initiateWipe: ");
		new Cleaner().tidyUp();
	}

	@Override
	public void onCreate() {
		// startForeground runs before super.onCreate() and uses id 101 on every API level that
		// gets it; below API 26 the service is never moved to the foreground.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			// For API level 33 and above, specify FOREGROUND_SERVICE_TYPE_DATA_SYNC
			startForeground(101, Notification.foregroundServiceNotification(this), ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// For API level 26 to 32, use the default foreground service start
			startForeground(101, Notification.foregroundServiceNotification(this));
		}
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * @param intent : On receiving the wipe request we clear all the data
	 * from the device. Otherwise perform the configuration received from
	 * WH via the uriString.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {

		logger.d("onHandleIntent: handling intent");

		// This extra picks the action: "launcherProperties" configures, "wipeLauncherConfig"
		// wipes, and any other value is only logged.
		final String launcherCommunication = intent.getStringExtra("launcherCommunication");

		switch (launcherCommunication) {
			case "launcherProperties":
				logger.d("Configuring launcher");
				configureLauncher(intent);
				break;

			case "wipeLauncherConfig":
				logger.d("Initiating wipe");
				initiateWipe();
				break;

			default:
				logger.d("Unknown configuration");
		}
	}

}
