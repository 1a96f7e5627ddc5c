/*
 * Lists the panes SettingsActivity can show; names double as back-stack names.
 */
package com.pelvaro.launcher.settings;

public enum SettingsPanes {
    PREFERENCE,
    PRIVACY_POLICY,
    LEGAL_NOTICE

}
