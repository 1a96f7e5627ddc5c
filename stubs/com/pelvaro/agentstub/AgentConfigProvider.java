/*
 * Stand-in for the device-management agent's content provider (authority
 * LauncherContract.AUTHORITY). The agent commands devices and is not rebuilt: this plain provider
 * only stores what it is given and hands it back, for the tests and the example.
 */
package com.pelvaro.agentstub;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.pelvaro.launcher.provider.LauncherContract;

import java.util.HashMap;
import java.util.Map;

public class AgentConfigProvider extends ContentProvider {
    private final Map<String, String> values = new HashMap<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    /** Keeps every value under its key: the payload, the agent's package, the exit key and salt. */
    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        for (String key : contentValues.keySet()) {
            values.put(key, contentValues.getAsString(key));
        }
        return uri;
    }

    /**
     * The setDefaultLauncher path answers one row "SUCCESS"; otherwise the selection is a key, and
     * the answer is one row holding its value in a column of that name, or no row.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (LauncherContract.LAUNCHER_COSU_MODE_URI.equals(uri.getLastPathSegment())) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"result"});
            cursor.addRow(new Object[]{"SUCCESS"});
            return cursor;
        }
        MatrixCursor cursor = new MatrixCursor(new String[]{selection});
        if (values.containsKey(selection)) {
            cursor.addRow(new Object[]{values.get(selection)});
        }
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues contentValues, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
