package com.pelvaro.launcher;

import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.pelvaro.launcher.logger.Logger;
import com.pelvaro.launcher.notifications.provider.AppsDatabase;

/**
 * The application: holds the context that static callers use and the notifications database.
 */
public class Launcher extends Application {
    private static Context context;
    private SQLiteDatabase appDatabase;

    public static Context getContext() {
        return context;
    }

    public SQLiteDatabase getAppDatabase() {
        return appDatabase;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first: ImageManager's static paths read it when the class loads.
        context = getApplicationContext();
        Logger.initialize(this);
        appDatabase = new AppsDatabase(this).getWritableDatabase();
    }
}
