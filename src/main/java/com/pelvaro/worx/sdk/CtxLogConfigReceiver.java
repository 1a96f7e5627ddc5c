/*
 * Applies logging settings carried as intent extras to CtxLog when a broadcast with the
 * log-configuration action arrives. onReceive filters on the action from LogBroadcastActions, and
 * applyLogSettings checks each key with hasExtra, so settings whose extra is absent keep their
 * current values.
 */
package com.pelvaro.worx.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class CtxLogConfigReceiver extends BroadcastReceiver {
    private static final String logTag = CtxLogConfigReceiver.class.getName();

    private void applyLogSettings(Context context, Intent intent) {
        if (intent.hasExtra("CtxLogClearingTime")) {
            // The default arguments in these getters only matter when the key exists with a
            // different type, since absent keys are skipped.
            CtxLog.setLogClearingTime(intent.getLongExtra("CtxLogClearingTime", 0L));
        }

        if (intent.hasExtra("CtxLogEnable")) {
            // Only the value 1 enables logging; any other integer disables it.
            CtxLog.setLogEnabled(intent.getIntExtra("CtxLogEnable", 0) == 1, true);
        }

        if (intent.hasExtra("CtxLogMaxFileCount")) {
            CtxLog.setMaxFileCount(intent.getIntExtra("CtxLogMaxFileCount", 5), true);
        }

        if (intent.hasExtra("CtxLogMaxFileSize")) {
            CtxLog.setMaxFileSize(intent.getIntExtra("CtxLogMaxFileSize", 2), true);
        }

        if (intent.hasExtra("CtxLogLevel")) {
            CtxLog.setLogLevel(intent.getIntExtra("CtxLogLevel", 15), true);
        }

        if (intent.hasExtra("CtxLogTarget")) {
            CtxLog.setLogTarget(intent.getIntExtra("CtxLogTarget", 3), true);
        }

        if (intent.hasExtra("CtxPerfLoggerLevel")) {
            CtxLog.setPerfLoggerLevel(intent.getIntExtra("CtxPerfLoggerLevel", 0), true);
        }

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals(LogBroadcastActions.getLogConfigAction())) {
            applyLogSettings(context, intent);
        }

    }
}
