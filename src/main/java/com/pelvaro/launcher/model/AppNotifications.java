/*
 * A stored row holding one package's badge count, its app name and a pending-notification flag.
 * The empty constructor lets rows be built when read back.
 */
package com.pelvaro.launcher.model;

/**
 * Cupboard entity: the badge count of one package.
 */
public class AppNotifications {
    public Long _id;
    public String packageName;
    public String appName;
    public int badgeCount;
    public boolean isNotificationPending;

    public AppNotifications() {
    }

    public AppNotifications(String packageName, String appName, int badgeCount) {
        this.packageName = packageName;
        this.appName = appName;
        this.badgeCount = badgeCount;
    }
}
