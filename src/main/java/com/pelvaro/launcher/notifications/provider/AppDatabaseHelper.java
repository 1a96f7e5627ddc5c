/*
 * Reads and updates per-package notification records through Cupboard, using a database handle
 * supplied by the caller. Every lookup goes through getAppWithPackageName, which inserts a fresh
 * record with count 0 when none exists. This means counts can be read, raised or cleared even for
 * a package never seen before.
 */
package com.pelvaro.launcher.notifications.provider;

import android.database.sqlite.SQLiteDatabase;

import com.pelvaro.launcher.logger.Logger;
import com.pelvaro.launcher.model.AppNotifications;

import java.util.List;

import static nl.qbusict.cupboard.CupboardFactory.cupboard;

public class AppDatabaseHelper {

    private SQLiteDatabase db;
    private Logger logger = Logger.getLogger(AppDatabaseHelper.class.getSimpleName());

    public AppDatabaseHelper(SQLiteDatabase db) {
        this.db = db;
    }

    /**
     * Clears each stored record in turn, with one lookup and one write per package, setting its
     * count to 0 and pending to false.
     */
    public void clearAll() {
        logger.i("Clearing notifications for all apps");
        List<AppNotifications> allApps = cupboard().withDatabase(db).query(AppNotifications.class).list();

        for (AppNotifications app : allApps) {
            clearBadgeCount(app.packageName);
        }
    }

    /**
     * Returns the id that Cupboard's put reports for the stored record. When the package name is
     * null it returns 0 without touching the database.
     */
    public long clearBadgeCount(final String packageName) {
        if (packageName != null) {
            logger.d("Clearing badge count for: " + packageName);

            AppNotifications app = getAppWithPackageName(packageName);
            app.badgeCount = 0;
            app.isNotificationPending = false;

            return cupboard().withDatabase(db).put(app);
        }

        return 0;
    }

    public AppNotifications getAppWithPackageName(final String packageName) {
        AppNotifications appNotifications = cupboard().withDatabase(db).query(AppNotifications.class).withSelection("packageName = ?", packageName).get();

        if (appNotifications == null) {
            logger.d("App with packageName: " + packageName + " was not present in database. Creating one");

            appNotifications = new AppNotifications(packageName, "", 0);
            cupboard().withDatabase(db).put(appNotifications);
        }

        return appNotifications;
    }

    public int getBadgeCount(final String packageName) {
        return getAppWithPackageName(packageName).badgeCount;
    }

    /**
     * Example: a stored count of 2 becomes 3, and the record is marked pending. The same null rule
     * as clearBadgeCount applies.
     */
    public long raiseBadgeCount(final String packageName) {
        if (packageName != null) {
            AppNotifications app = getAppWithPackageName(packageName);
            app.badgeCount++;
            app.isNotificationPending = true;

            return cupboard().withDatabase(db).put(app);
        }

        return 0;
    }
}
