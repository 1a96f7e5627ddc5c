/*
 * Coordinates applying a parsed LauncherConfig. Callers build an engine around the config, attach
 * the logo, background, password and whitelist managers and a config processor through chained
 * setters, then call execute. execute passes each config section, with its manager, to the config
 * processor in a fixed order, records two device flags in Preferences, and reports whether every
 * section succeeded. The engine only holds references; the processing itself happens in the
 * processor and managers.
 */
package com.pelvaro.launcher.processors;

import com.pelvaro.launcher.Launcher;
import com.pelvaro.launcher.Preferences;
import com.pelvaro.launcher.logger.Logger;
import com.pelvaro.launcher.model.LauncherConfig;
import com.pelvaro.launcher.processors.interfaces.IConfigProcessor;
import com.pelvaro.launcher.processors.interfaces.IPasswordManager;
import com.pelvaro.launcher.processors.interfaces.IWhiteListAppsManager;

/**
 * Public API to engage manager(s) of Launcher
 */
public class ProcessEngine {
    private Logger logger = Logger.getLogger(ProcessEngine.class.getName());
    private LauncherConfig launcherConfig;
    private LogoManager logoManager;
    private BackgroundManager backgroundManager;
    private IPasswordManager passwordManager;
    private IWhiteListAppsManager whiteListAppsManager;
    private IConfigProcessor configProcessor;

    public ProcessEngine(LauncherConfig launcherConfig) {
        this.launcherConfig = launcherConfig;
    }

    /**
     * Throws IllegalArgumentException before any section is processed if anything is unset, so a
     * missing manager never leaves a partly applied config. Every section is attempted even if an
     * earlier one fails, because each result is stored before the results are combined.
     */
    public boolean execute() {
        logger.d("Executing");

        // The config is checked here along with the managers because it is dereferenced for each
        // section below.
        if (logoManager == null
                || backgroundManager == null
                || passwordManager == null
                || configProcessor == null
                || whiteListAppsManager == null
                || launcherConfig == null) {
            throw new IllegalArgumentException("One or more managers missing. Add Logo, Background, Password, WhiteList managers and Config Processor along with LauncherConfig");
        }

        boolean isBackgroundProcessSuccess = configProcessor.processBackground(backgroundManager, launcherConfig.getBackground());

        logger.i("Processing of Background successful? " + isBackgroundProcessSuccess);

        boolean isLogoProcessingSuccess = configProcessor.processLogo(logoManager, launcherConfig.getLogo());

        logger.d("Processing of Logo successful? " + isLogoProcessingSuccess);

        boolean isPasswordProcessingSuccess = configProcessor.processPassword(passwordManager, launcherConfig.getPassword());

        logger.i("Processing of Password successful? " + isPasswordProcessingSuccess);


        boolean isWhiteListAppsProcessingSuccess = configProcessor.processWhiteListApps(whiteListAppsManager, launcherConfig.getApps());

        logger.i("Processing of WhiteList apps successful? " + isWhiteListAppsProcessingSuccess);

        // Both preference writes happen whatever the results above, so the ready-for-refresh flag
        // is set even when a section failed; the COSU flag is copied from the config.
        Preferences.setReadyForRefresh(Launcher.getContext(), true);

        Preferences.setCosuEnrolled(Launcher.getContext(), launcherConfig.getIsCosu());

        // True only when all four sections succeed; for example, background true and logo false
        // gives false, even though password and whitelist were still applied.
        return isBackgroundProcessSuccess
                && isLogoProcessingSuccess
                && isPasswordProcessingSuccess
                && isWhiteListAppsProcessingSuccess;
    }

    /**
     * Each setter stores its argument, including null, and returns this for chaining; a null only
     * skips the log line and makes execute throw later.
     */
    public ProcessEngine setBackgroundManager(BackgroundManager backgroundManager) {
        if (backgroundManager != null)
            logger.d("Setting background manager: " + backgroundManager.getClass().getSimpleName());
        this.backgroundManager = backgroundManager;
        return this;
    }

    public ProcessEngine setConfigProcessor(IConfigProcessor configProcessor) {
        if (configProcessor != null)
            logger.d("Setting config processor: " + configProcessor.getClass().getSimpleName());
        this.configProcessor = configProcessor;
        return this;
    }

    public ProcessEngine setLogoManager(LogoManager logoManager) {
        if (logoManager != null)
            logger.d("Setting logo manager: " + logoManager.getClass().getSimpleName());
        this.logoManager = logoManager;
        return this;
    }

    public ProcessEngine setPasswordManager(IPasswordManager passwordManager) {
        if (passwordManager != null)
            logger.d("Setting password manager: " + passwordManager.getClass().getSimpleName());
        this.passwordManager = passwordManager;
        return this;
    }

    public ProcessEngine setWhiteListAppsManager(IWhiteListAppsManager whiteListAppsManager) {
        if (whiteListAppsManager != null)
            logger.d("Setting whitelist manager: " + whiteListAppsManager.getClass().getSimpleName());
        this.whiteListAppsManager = whiteListAppsManager;
        return this;
    }
}
