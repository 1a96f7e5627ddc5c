/*
 * Turns a stored name back into a state. Null, or text that does not exactly match a constant
 * name, gives UNKNOWN instead of throwing.
 */
package com.pelvaro.launcher.notifications;

public enum NotificationState {
    NOTIFICATIONS_SKIPPED,
    NOTIFICATIONS_ALLOWED,
    NOTIFICATIONS_DISALLOWED,
    UNKNOWN;

    public static NotificationState toEnum(String value) {
        try {
            return NotificationState.valueOf(value);
        } catch (Exception e) {
            return NotificationState.UNKNOWN;
        }
    }
}
