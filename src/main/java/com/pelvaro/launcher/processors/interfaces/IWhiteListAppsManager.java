/*
 * Contract for saving, reading and clearing the set of allowed app ids.
 */
package com.pelvaro.launcher.processors.interfaces;

import com.pelvaro.launcher.model.Apps;

import java.util.List;
import java.util.Set;

public interface IWhiteListAppsManager {

    boolean cleanup();

    Set<String> getWhiteListApps();

    boolean saveWhiteListApps(List<Apps> apps);

}
