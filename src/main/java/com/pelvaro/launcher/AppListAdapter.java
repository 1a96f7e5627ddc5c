/*
 * Backs a list of installed apps in which each row shows an AppModel's icon and label, plus a
 * notification badge when the model's badge count is positive. setData replaces the whole
 * contents, and getView reuses recycled rows, so every field of a row is rewritten on each bind.
 */
package com.pelvaro.launcher;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvaro.launcher.logger.Logger;
import com.pelvaro.launcher.notifications.NotificationListener;

import java.util.ArrayList;
import java.util.Collection;

public class AppListAdapter extends ArrayAdapter<AppModel> {
    private final LayoutInflater mInflater;

    public AppListAdapter(Context context) {
        super(context, android.R.layout.simple_list_item_2);
        mInflater = LayoutInflater.from(context);
    }

    /**
     * ArrayAdapter.addAll(Collection) exists only from API 11, hence the target annotation. The
     * override only logs before delegating.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void addAll(Collection<? extends AppModel> aCollection) {
        logger.d("addAll");
        super.addAll(aCollection);
    }

    /**
     * Clears first so old entries never mix with new ones. Passing null leaves the adapter empty.
     */
    public void setData(ArrayList<AppModel> data) {
        logger.d("setData");
        clear();
        if (data != null) {
            addAll(data);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        // Inflates only when no recycled view is given. attachToRoot is false because the
        // AdapterView adds the row itself.
        if (view == null) {
            view = mInflater.inflate(R.layout.list_item_icon_text, parent, false);
        }

        AppModel item = getItem(position);

        ((ImageView)  view.findViewById(R.id.icon)).setImageDrawable(
                item.getIcon());
        ((TextView)   view.findViewById(R.id.text)).setText(item.getLabel());

        logger.d("Model is for: " + item.getLabel());

        int pendingNotificationsCount = item.getBadgeCount();
        logger.d("Pending notifications count: " + pendingNotificationsCount);

        // The badge is shown or hidden on every bind, since a recycled row may still carry the
        // previous app's badge.
        if (pendingNotificationsCount > 0) {

            String pendingNotificationsCountStr = "";
            logger.d("Marking the view to visible and setting the string");
            view.findViewById(R.id.notification_text).setVisibility(View.VISIBLE);
            // Counts above MAX_ALLOWED_NOTIFICATION_COUNT show the fixed over-limit string instead
            // of the number. The 10sp text size is set only on the numeric path, so an over-limit
            // row keeps whatever size the view already had.
            if (pendingNotificationsCount > NotificationListener.MAX_ALLOWED_NOTIFICATION_COUNT){
                pendingNotificationsCountStr = NotificationListener.NOTIFICATION_STRING_OVER_MAX_ALLOWED;
            } else {
                ((TextView) view.findViewById(R.id.notification_text))
                        .setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
                pendingNotificationsCountStr = String.valueOf(pendingNotificationsCount);
            }

            ((TextView) view.findViewById(R.id.notification_text))
                    .setText(pendingNotificationsCountStr);

        } else {
            logger.d("Marking the view to invisible");
            // INVISIBLE rather than GONE keeps the badge's space reserved in the row layout.
            view.findViewById(R.id.notification_text).setVisibility(View.INVISIBLE);
        }

        return view;
    }

    Logger logger = Logger.getLogger(AppListAdapter.class.getSimpleName());
}
