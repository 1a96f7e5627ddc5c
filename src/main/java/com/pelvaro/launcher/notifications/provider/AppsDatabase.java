/*
 * Opens the app's notification database. Cupboard creates or upgrades the tables for the entity
 * types registered with it, which here is the per-app notification record.
 */
package com.pelvaro.launcher.notifications.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pelvaro.launcher.model.AppNotifications;

import static nl.qbusict.cupboard.CupboardFactory.cupboard;

public class AppsDatabase extends SQLiteOpenHelper {

    private final static String DATABASE_NAME = "AppsDatabase.db";
    private final static int DATABASE_VERSION = 1;

    static {
        // The static block runs before any instance exists, so onCreate and onUpgrade already see
        // the registered entity.
        cupboard().register(AppNotifications.class);
    }

    public AppsDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        cupboard().withDatabase(db).createTables();
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        cupboard().withDatabase(db).upgradeTables();
    }
}
