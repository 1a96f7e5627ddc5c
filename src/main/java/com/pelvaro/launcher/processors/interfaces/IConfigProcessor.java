/*
 * Contract that applies each part of a launcher configuration through its matching manager, one
 * method per part, each returning whether that part was applied; ProcessEngine calls all four in
 * turn.
 */
package com.pelvaro.launcher.processors.interfaces;

import com.pelvaro.launcher.model.Apps;
import com.pelvaro.launcher.model.Background;
import com.pelvaro.launcher.model.Logo;
import com.pelvaro.launcher.model.Password;

import java.util.List;

public interface IConfigProcessor {

    boolean processBackground(IBackgroundManager backgroundManager, Background background);
    boolean processLogo(ILogoManager logoMgr, Logo logo);
    boolean processPassword(IPasswordManager passwordManager, Password password);
    boolean processWhiteListApps(IWhiteListAppsManager whiteListAppsManager, List<Apps> apps);
}
