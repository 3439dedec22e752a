/*
 * Replacement for Flipboard's IntentPickerSheetView (see ../BottomSheetLayout.java): lists the
 * activities the PackageManager finds for an intent, keeps those the filter includes, sorts them
 * with the given comparator and calls the listener with the one tapped.
 */
package com.flipboard.bottomsheet.commons;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class IntentPickerSheetView extends LinearLayout {

    public interface OnIntentPickedListener {
        void onIntentPicked(ActivityInfo activityInfo);
    }

    public interface Filter {
        boolean include(ActivityInfo info);
    }

    public static class ActivityInfo {
        public final String label;
        public final ComponentName componentName;

        ActivityInfo(String label, ComponentName componentName) {
            this.label = label;
            this.componentName = componentName;
        }

        public Intent getConcreteIntent(Intent intent) {
            Intent concrete = new Intent(intent);
            concrete.setComponent(componentName);
            return concrete;
        }
    }

    private final Intent intent;
    private final OnIntentPickedListener listener;
    private Filter filter;
    private Comparator<ActivityInfo> sortMethod;

    public IntentPickerSheetView(Context context, Intent intent, String title, OnIntentPickedListener listener) {
        super(context);
        this.intent = intent;
        this.listener = listener;
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);
        TextView titleView = row(title);
        titleView.setTextColor(Color.rgb(117, 117, 117));
        addView(titleView);
    }

    public void setFilter(Filter filter) {
        this.filter = filter;
    }

    public void setSortMethod(Comparator<ActivityInfo> sortMethod) {
        this.sortMethod = sortMethod;
    }

    /** The activities the sheet lists, filtered and sorted. */
    public List<ActivityInfo> getActivityInfos() {
        PackageManager pm = getContext().getPackageManager();
        List<ActivityInfo> infos = new ArrayList<>();
        for (ResolveInfo resolve : pm.queryIntentActivities(intent, 0)) {
            // Each row gets only the label, whereas Flipboard's picker also shows each activity's
            // icon in a grid.
            ActivityInfo info = new ActivityInfo(String.valueOf(resolve.loadLabel(pm)),
                    new ComponentName(resolve.activityInfo.packageName, resolve.activityInfo.name));
            if (filter == null || filter.include(info)) {
                infos.add(info);
            }
        }
        if (sortMethod != null) {
            Collections.sort(infos, sortMethod);
        }
        return infos;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        while (getChildCount() > 1) {
            removeViewAt(1);
        }
        for (final ActivityInfo info : getActivityInfos()) {
            TextView item = row(info.label);
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onIntentPicked(info);
                }
            });
            addView(item);
        }
    }

    private TextView row(String text) {
        TextView view = new TextView(getContext());
        int padding = Math.round(16 * getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        view.setTextColor(Color.rgb(33, 33, 33));
        view.setText(text);
        return view;
    }
}
