/*
 * Builds the Settings screen from fragment_setting_tab and fills its suggestion list from the
 * SuggestAppDataClient rows in the default Realm. The notification switch stores the inverse of
 * its state through TV and passes the state itself to OneSignal. The fragment listens on the
 * default EventBus from onResume until onStop, and each TriggerSuggestEvent in that time rebuilds
 * the list on the main thread.
 */
package com.telneno.thaitvlive;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.onesignal.OneSignal;
import com.telneno.thaitvlive.event.TriggerSuggestEvent;
import com.telneno.thaitvlive.model.SuggestAppDataClient;

import io.realm.Realm;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The Settings tab: the notification switch, the way to AboutActivity, and the suggested apps
 * that MainTabActivity stores, reloaded whenever it posts TriggerSuggestEvent. A tap on an app
 * opens its store link.
 */
public class SettingTabFragment extends AbstractFragment {

    /**
     * Set in onCreateView and null before it, which onMessageEvent checks.
     */
    private LinearLayout suggestList;

    public static SettingTabFragment newInstance() {
        return new SettingTabFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setting_tab, container, false);
        suggestList = view.findViewById(R.id.suggest_list);

        Switch notificationSwitch = view.findViewById(R.id.notification_switch);
        // The switch shows the opposite of the stored closed flag; it is set before the listener
        // is attached, so this first setChecked stores nothing.
        notificationSwitch.setChecked(!TV.getInstance().isCloseNotification(getActivity()));
        notificationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                TV.getInstance().setCloseNotification(getActivity(), !isChecked);
                OneSignal.setSubscription(isChecked);
            }
        });

        view.findViewById(R.id.about).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), AboutActivity.class));
                // Replaces the default activity transition with the slide-in-from-bottom pair.
                getActivity().overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_bottom);
            }
        });

        fillSuggestApps();
        return view;
    }

    private void fillSuggestApps() {
        // Clears the old rows first, so a rebuild after an event does not list each app twice.
        suggestList.removeAllViews();
        Realm realm = Realm.getDefaultInstance();
        for (final SuggestAppDataClient app : realm.where(SuggestAppDataClient.class).findAll()) {
            View row = LayoutInflater.from(getActivity()).inflate(R.layout.suggest_app_item, suggestList, false);
            ((TextView) row.findViewById(R.id.name)).setText(app.getTitle());
            ((TextView) row.findViewById(R.id.title)).setText(app.getDescription());
            Glide.with(getActivity()).load(app.getImageUrl()).into((ImageView) row.findViewById(R.id.image));
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(app.getLink_playstore())));
                }
            });
            suggestList.addView(row);
        }
        // The Realm is closed only after every row has been built.
        realm.close();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(TriggerSuggestEvent event) {
        if (suggestList != null) {
            fillSuggestApps();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume can run again after a pause with no onStop in between, so the check keeps the
        // fragment from being registered twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onStop() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onStop();
    }
}
