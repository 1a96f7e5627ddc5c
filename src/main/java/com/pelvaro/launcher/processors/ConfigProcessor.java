/*
 * Applies each part of a configuration payload by passing it to the manager the caller supplies
 * and returning that manager's result unchanged. Callers can therefore pass any implementation of
 * the matching interface.
 */
package com.pelvaro.launcher.processors;

import com.pelvaro.launcher.model.Apps;
import com.pelvaro.launcher.model.Background;
import com.pelvaro.launcher.model.Logo;
import com.pelvaro.launcher.model.Password;
import com.pelvaro.launcher.processors.interfaces.IBackgroundManager;
import com.pelvaro.launcher.processors.interfaces.IConfigProcessor;
import com.pelvaro.launcher.processors.interfaces.ILogoManager;
import com.pelvaro.launcher.processors.interfaces.IPasswordManager;
import com.pelvaro.launcher.processors.interfaces.IWhiteListAppsManager;

import java.util.List;

public class ConfigProcessor implements IConfigProcessor {

    @Override
    public boolean processBackground(IBackgroundManager backgroundManager, Background background) {
        // With BackgroundManager, a null background or null URL deletes the stored image instead,
        // and the result is the outcome of that deletion.
        return backgroundManager.downloadBackground(background);
    }

    @Override
    public boolean processLogo(ILogoManager logoManager, Logo logo) {
        return logoManager.downloadLogo(logo);
    }

    @Override
    public boolean processPassword(IPasswordManager passwordManager, Password password) {
        // With PasswordManager, a null password stores nothing and yields false.
        return passwordManager.savePassword(password);
    }

    @Override
    public boolean processWhiteListApps(IWhiteListAppsManager whiteListAppsManager, List<Apps> appsList) {
        return whiteListAppsManager.saveWhiteListApps(appsList);
    }
}
