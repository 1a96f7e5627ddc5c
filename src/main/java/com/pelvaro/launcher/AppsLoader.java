/*
 * Builds the list that the home grid shows: on a background thread it takes each MAIN/LAUNCHER
 * activity whose package WhiteListAppsManager allows, and loads its label and its badge count from
 * the helper. The last result is cached in apps. onStartLoading hands the cached list over at once
 * and starts a new load only when content changed or nothing is cached. Stopping cancels a running
 * load, and reset also drops the cache.
 */
package com.pelvaro.launcher;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.pelvaro.launcher.notifications.provider.AppDatabaseHelper;
import com.pelvaro.launcher.processors.WhiteListAppsManager;

import java.util.ArrayList;
import java.util.Set;

/**
 * Loads the launchable apps whose package is allowed, with their labels and badge counts.
 */
public class AppsLoader extends AsyncTaskLoader<ArrayList<AppModel>> {
    private final AppDatabaseHelper helper;
    /**
     * The last result. It is null before the first load and after reset, and that null makes
     * onStartLoading force a load.
     */
    private ArrayList<AppModel> apps;

    public AppsLoader(Context context, AppDatabaseHelper helper) {
        super(context);
        this.helper = helper;
    }

    @Override
    public ArrayList<AppModel> loadInBackground() {
        Set<String> allowed = new WhiteListAppsManager().getWhiteListApps();
        Intent launchable = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        ArrayList<AppModel> items = new ArrayList<>();
        // queryIntentActivities returns one entry per activity, so an allowed package with two
        // launcher activities gives two items. Packages that aren't allowed are skipped.
        for (ResolveInfo info : getContext().getPackageManager().queryIntentActivities(launchable, 0)) {
            String packageName = info.activityInfo.packageName;
            if (allowed.contains(packageName)) {
                AppModel app = new AppModel(getContext(), info);
                app.loadLabel(getContext());
                app.loadBadgeCount(helper.getBadgeCount(packageName));
                items.add(app);
            }
        }
        return items;
    }

    @Override
    public void deliverResult(ArrayList<AppModel> data) {
        // The result is cached even while the loader is stopped, so the next onStartLoading
        // delivers it without loading again.
        apps = data;
        if (isStarted()) {
            super.deliverResult(data);
        }
    }

    @Override
    protected void onStartLoading() {
        if (apps != null) {
            deliverResult(apps);
        }
        // For example, on the first start apps is null, so a load runs. On a later start after
        // onContentChanged, the cached list is delivered first and then replaced by a fresh load.
        if (takeContentChanged() || apps == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    protected void onReset() {
        onStopLoading();
        apps = null;
    }
}
