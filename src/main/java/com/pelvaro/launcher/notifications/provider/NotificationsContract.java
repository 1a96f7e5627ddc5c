package com.pelvaro.launcher.notifications.provider;

import android.net.Uri;

public class NotificationsContract {
    public final static String AUTHORITY = "com.pelvaro.launcher.notifications";
    public final static Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);
}
