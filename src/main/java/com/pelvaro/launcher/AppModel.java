/*
 * Wraps one installed application for the launcher grid, caching its label, icon and notification
 * badge count. Icon and label lookups share mMounted, which records whether the APK at sourceDir
 * was found. While it is false, each call rechecks the file and reloads. A ResolveInfo, when
 * present, takes precedence over the ApplicationInfo for both icon and label.
 */
package com.pelvaro.launcher;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;

import java.io.File;

public class AppModel {
    public AppModel(Context context, ApplicationInfo info) {
        mContext = context;
        mInfo = info;

        mApkFile = new File(info.sourceDir);
    }

    /**
     * Uses the ApplicationInfo of the resolved activity, then keeps the ResolveInfo so that icon
     * and label come from the activity entry.
     */
    public AppModel(Context context, ResolveInfo rInfo) {
        this(context, rInfo.activityInfo.applicationInfo);
        resolveInfo = rInfo;
    }

    public ApplicationInfo getAppInfo() {
        return mInfo;
    }

    public String getApplicationPackageName(){
        return getAppInfo().packageName;
    }

    public int getBadgeCount(){
        return mBadgeCount;
    }

    /**
     * With a ResolveInfo, the icon is reloaded through the PackageManager on every call. Otherwise
     * mMounted starts false, so with an existing APK the first call loads the icon, the second
     * reloads it and sets mMounted, and later calls return the cached Drawable. A missing APK
     * gives the system default app icon and leaves mIcon as it was.
     */
    public Drawable getIcon() {
        if (resolveInfo != null){
            mIcon = resolveInfo.loadIcon(mContext.getPackageManager());
            return mIcon;
        }

        if (mIcon == null) {
            if (mApkFile.exists()) {
                mIcon = mInfo.loadIcon(mContext.getPackageManager());
                return mIcon;
            } else {
                mMounted = false;
            }
        } else if (!mMounted) {
            // If the app wasn't mounted but is now mounted, reload
            // its icon.
            if (mApkFile.exists()) {
                mMounted = true;
                mIcon = mInfo.loadIcon(mContext.getPackageManager());
                return mIcon;
            }
        } else {
            return mIcon;
        }

        return mContext.getResources().getDrawable(
                android.R.drawable.sym_def_app_icon);
    }

    public String getLabel() {
        return mAppLabel;
    }

    public ResolveInfo getResolveInfo(){
        return resolveInfo;
    }

    /**
     * Negative counts are clamped, so -3 stores 0 and 5 stores 5.
     */
    public void loadBadgeCount(int badgeCount){
        mBadgeCount = badgeCount > 0 ? badgeCount : 0;
    }

    public void loadLabel(Context context) {
        if (resolveInfo != null){
            CharSequence myLabel = resolveInfo.loadLabel(context.getPackageManager());
            if (myLabel != null){    //get label for resolveInfo
                mAppLabel = myLabel.toString();
                return;

            }
        }
        // Reloads when no label is cached or the APK was missing last time. An absent APK, or a
        // null label from the PackageManager, falls back to the package name.
        if (mAppLabel == null || !mMounted) {
            if (!mApkFile.exists()) {
                mMounted = false;
                mAppLabel = mInfo.packageName;    //get package name overall
            } else {
                mMounted = true;
                CharSequence label = mInfo.loadLabel(context.getPackageManager());
                mAppLabel = label != null ? label.toString() : mInfo.packageName;
            }
        }
    }

    private final ApplicationInfo mInfo;
    private final Context mContext;
    private ResolveInfo resolveInfo;

    private String mAppLabel;
    private Drawable mIcon;
    private boolean mMounted;
    private final File mApkFile;
    private int mBadgeCount;
}
