package com.pelvaro.launcher;

import android.app.Application;
import android.app.LoaderManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.Loader;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;

import com.pelvaro.launcher.logger.Logger;
import com.pelvaro.launcher.notifications.provider.AppDatabaseHelper;

import java.util.ArrayList;

/**
 * Shows the installed apps in a grid that is fed by a single loader with id 0.
 */
public class AppsGridFragment extends GridFragment implements LoaderManager.LoaderCallbacks<ArrayList<AppModel>> {

    // This is the Adapter being used to display the list's data.
    private AppListAdapter mAdapter;

    public static AppsGridFragment newInstance() {
        return new AppsGridFragment();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        logger.d("onActivityCreated");

        // Give some text to display if there is no data.
        setEmptyText(getActivity().getResources().getString(R.string.empty_homescreen));

        // Create an empty adapter we will use to display the loaded data.
        mAdapter = new AppListAdapter(getActivity());
        // The adapter starts empty and is filled in onLoadFinished.
        setGridAdapter(mAdapter);

        // Start out with a progress indicator.
        setGridShown(false);

        Application app = getActivity().getApplication();
        // This cast throws ClassCastException unless the Application is a Launcher.
        SQLiteDatabase appDb = ((Launcher) app).getAppDatabase();
        // The helper must exist before initLoader, because onCreateLoader passes it to AppsLoader.
        notificationsDbHelper = new AppDatabaseHelper(appDb);

        // Prepare the loader.  Either re-connect with an existing one,
        // or start a new one.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        logger.i("AppsGridFragment onCreate()");
        // The retained instance keeps mAdapter and the helper across configuration changes.
        super.onCreate(savedInstanceState);

        // Tell the framework to try to keep this fragment around
        // during a configuration change.
        setRetainInstance(true);
    }

    @Override
    public Loader<ArrayList<AppModel>> onCreateLoader(int id, Bundle args) {
        logger.d("onCreateLoader");
        // This is called when a new Loader needs to be created.  Only one
        // Loader is used, so the ID is ignored.
        return new AppsLoader(getActivity(), notificationsDbHelper);
    }

    @Override
    public void onDestroy() {
        logger.i("AppsGridFragment onDestroy()");
        super.onDestroy();
    }

    @Override public void onGridItemClick(GridView l, View v, int position, long id) {
        AppModel model = (AppModel)getGridAdapter().getItem(position);
        if (model != null) {
            ResolveInfo resolveinfo = model.getResolveInfo();
            // With a ResolveInfo, the explicit activity is launched. Otherwise the package's
            // launch intent is used. If there is none, nothing happens and the badge is kept.
            if (resolveinfo != null) {
                String componentName=resolveinfo.activityInfo.name;
                logger.d("onGridItemClick: " + componentName);
                if (componentName != null){
                    String packageName = resolveinfo.activityInfo.packageName;
                    // The badge is cleared in the database and in the model before launching, so
                    // the grid no longer shows the count.
                    notificationsDbHelper.clearBadgeCount(packageName);
                    model.loadBadgeCount(0);
                    // Flag that the notifications icon needs refreshing
                    Preferences.setRefreshNotificationsNeeded(getActivity(), true);
                    Intent intent = new Intent();
                    intent.setComponent(new ComponentName(packageName, componentName));
                    // The app starts in its own task rather than the launcher's.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            } else {
                String packageName = model.getApplicationPackageName();
                PackageManager manager = getActivity().getPackageManager();
                Intent i = manager.getLaunchIntentForPackage(packageName);
                if (i != null) {
                    notificationsDbHelper.clearBadgeCount(packageName);
                    model.loadBadgeCount(0);
                    // Flag that the notifications icon needs refreshing
                    Preferences.setRefreshNotificationsNeeded(getActivity(), true);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(i);
                }
            }
        }
    }

    @Override public void onGridItemLongClick(GridView l, View v, int position, long id) {
        AppModel model = (AppModel)getGridAdapter().getItem(position);
        if (model != null) {
            logger.d("onGridItemLongClick: id is:" + id);
            logger.d("onGridItemLongClick: position is: " + position);
        }
    }

    @Override
    public void onLoadFinished(Loader<ArrayList<AppModel>> loader, ArrayList<AppModel> apps) {
        logger.d("onLoadFinished");
        // Set the new data in the adapter.
        mAdapter.setData(apps);

        // The list should now be shown.
        if (isResumed()) {
            // Animate only when the fragment is resumed; otherwise show the grid without
            // animation.
            setGridShown(true);
        } else {
            setGridShownNoAnimation(true);
        }
    }

    @Override
    public void onLoaderReset(Loader<ArrayList<AppModel>> arg0) {
        // The loader's data is no longer valid, so the adapter is emptied through setData(null).
        logger.d("onLoaderReset");
        // Clear the data in the adapter.
        mAdapter.setData(null);
    }

    public void refreshView(){
        logger.d("refreshView");
        // Detach and attach rebuild this fragment's view. commit() runs the transaction
        // asynchronously.
        getFragmentManager()
                .beginTransaction()
                .detach(this)
                .attach(this)
                .commit();
    }

    public void reloadApps(){
        logger.d("reloadApps");
        // This discards the current loader and starts a new one under the same id 0 used by
        // initLoader.
        getLoaderManager().restartLoader(0, null, this);
    }

    private final Logger  logger = Logger.getLogger(AppsGridFragment.class.getName());
    private AppDatabaseHelper notificationsDbHelper;
}
