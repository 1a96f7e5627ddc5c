/*
 * Lets settings fragments read and change which pane their host activity shows.
 */
package com.pelvaro.launcher.settings;

public interface SettingsSwitcher {
    SettingsPanes getDisplayMode();
    void switchSettings(SettingsPanes settingsPane);
}
