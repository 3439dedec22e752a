/*
 * Shows the stored channel reminders from Realm in a one-column list, lets the user add a reminder
 * for a channel through a date picker and then a time picker, and deletes reminders from a popup
 * on each row. Loads and additions go through prepareData, which purges past rows, cancels the
 * scheduled alarm through AlarmManagerBroadcastReceiver and registers one again for each remaining
 * row, then copies the rows into alarmChannels and listItem for the adapter. Tapping a row builds
 * a player intent and routes it through callInterstitialAds, which keeps it in currentIntent until
 * the ad listener or a skip launches it. Search results and their option sheet feed the same
 * reminder flow and also offer favorite and share actions.
 */
package com.telneno.thaitvlive;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.cocosw.bottomsheet.BottomSheet;
import com.telneno.thaitvlive.model.AlarmChannel;
import com.telneno.thaitvlive.model.ContentModel;
import com.telneno.thaitvlive.notification.AlarmManagerBroadcastReceiver;
import com.telneno.thaitvlive.player.PlayerPhoneActivity;
import com.telneno.thaitvlive.player.PlayerActivity;
import com.telneno.thaitvlive.search.SampleSuggestionsBuilder;
import com.telneno.thaitvlive.search.SimpleAnimationListener;
import com.flipboard.bottomsheet.BottomSheetLayout;
import com.flipboard.bottomsheet.commons.IntentPickerSheetView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.philliphsu.bottomsheetpickers.date.DatePickerDialog;
import com.philliphsu.bottomsheetpickers.time.BottomSheetTimePickerDialog;
import com.philliphsu.bottomsheetpickers.time.grid.GridTimePickerDialog;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.List;

import org.dranonor.widget.persistentsearch.PersistentSearchView;
import org.dranonor.widget.persistentsearch.SearchItem;

/**
 * Implements both picker callbacks, so onDateSet and onTimeSet receive the results of the dialogs
 * opened by callDatePicker and callTimePicker.
 */
public class AlarmListActivity extends AppCompatActivity
        implements DatePickerDialog.OnDateSetListener,
        BottomSheetTimePickerDialog.OnTimeSetListener {

    private Toolbar toolbar;
    private TextView txtToolbar;
    private View back;

    /**
     * Channel the reminder is being set for; written by setReminderChannel and read by
     * callAlarmEvent after both pickers have returned.
     */
    private ContentModel currentModelPicker;

    /**
     * Display date built in onDateSet from the zero-padded day, the month text from
     * TV.getConvertMonthTH and the year plus 543. It is stored on the saved AlarmChannel row.
     */
    private String currentDate;

    /**
     * Zero-padded hour and minute joined by a colon; assigned only after the picked time passes
     * the lead-time check in onTimeSet.
     */
    private String currentTime;

    /**
     * Picked day, created in onDateSet; onTimeSet then sets hour and minute on it, so the date
     * picker must run before the time picker or this is still null there.
     */
    private Calendar currentDateCalendar;

    /**
     * Realm instance held by the activity. Several methods close it and assign a new instance, and
     * onDestroy closes whichever instance is current.
     */
    private Realm realm;


    private RecyclerView recyclerView;

    private ProgressBar progress;

    /**
     * Backing list given to the adapter; fillData appends the rows of alarmChannels to it.
     */
    private ArrayList<AlarmChannel> listItem = new ArrayList<>();

    private AlarmListAdapter adapter;

    private BottomSheetLayout bottomSheetLayout;

    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Player intent waiting for the ad to close, fail or be skipped; each path that starts it also
     * sets it to null, so a tap starts the player at most once.
     */
    private Intent currentIntent;

    /**
     * Set when a row is tapped before the interstitial has loaded, so onAdLoaded acts on the
     * waiting intent.
     */
    private boolean requestLoadAndShow;

    /**
     * True after the latest load failed and false after one succeeds; while true,
     * callInterstitialAds launches a waiting player directly.
     */
    private boolean interstitialIsFail;

    private View empty_layout;

    private PublisherInterstitialAd mPublisherInterstitialAd;

    private PersistentSearchView mSearchView;
    private View mSearchTintView;

    private View searchIcon;

    private FirebaseAnalytics mFirebaseAnalytics;

    private static final String SAVE_STATE = "saveSTATE";

    /**
     * Rows read by prepareData. They are appended to listItem in the same order, which lets the
     * delete popup remove the same position from both lists.
     */
    private List<AlarmChannel> alarmChannels = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_reminder);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // Opened before the first load because prepareData starts by closing the current instance.
        realm = Realm.getDefaultInstance();

        setStatusBarColor(this, R.color.black);

        initPublisherInterstitialAd();

        progress = findViewById(R.id.progress);
        bottomSheetLayout = findViewById(R.id.bottomsheet);
        empty_layout = findViewById(R.id.empty_layout);
        mSearchView = findViewById(R.id.searchview);
        mSearchView.setOnPSItemClickEvent(new OnItemSearchClick());
        mSearchView.setOnPSOptionClickEvent(new OnOptionItemSearchClick());
        mSearchTintView = findViewById(R.id.view_search_tint);

        back = findViewById(R.id.back);
        searchIcon = findViewById(R.id.search);

        recyclerView = findViewById(R.id.recyclerView);
        adapter = new AlarmListAdapter(this, listItem);

        // A span count of 1 gives a single column.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 1);

        adapter.setOnItemClickEvent(new OnItemClick());
        adapter.setOnOptionClickEvent(new OnOptionClick());
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        swipeRefreshLayout = findViewById(R.id.swipe_refresh);
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.black));
        swipeRefreshLayout.setProgressViewOffset(false, 0, 250);
        swipeRefreshLayout.setOnRefreshListener(new OnPullToRefresh());

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.slide_in_top, R.anim.slide_out_top);
            }
        });

        // The bar stays visible until prepareData hides it at the end of the load.
        progress.setVisibility(View.VISIBLE);
        // Both branches empty the lists and reload from Realm; no list state is read from the
        // bundle.
        if (savedInstanceState != null) {
            adapter.clearAll();
            listItem.clear();
            prepareData();
        } else {
            adapter.clearAll();
            listItem.clear();
            prepareData();
        }

        setUpSearchView();

        searchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSearch();
            }
        });
    }

    /**
     * Builds a new interstitial object and starts loading it. It is called from onCreate, when no
     * ad object exists and after the player returns, so a fresh ad is loading for the next tap.
     */
    private void initPublisherInterstitialAd() {
        PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();
        mPublisherInterstitialAd = new PublisherInterstitialAd(this);
        mPublisherInterstitialAd.setAdUnitId("/16403602/thaitvlive_android_interstitial");
        mPublisherInterstitialAd.setAdListener(new OnInterstitialAdsListener());
        mPublisherInterstitialAd.loadAd(adRequest);
    }

    /**
     * Remembers the player intent so it can be launched after the ad closes, after a load failure
     * or right away. Paid users, or those TV says are not ready for ads, skip the ad. If the ad is
     * still loading, requestLoadAndShow lets onAdLoaded show it when it arrives.
     */
    private void callInterstitialAds(Intent intent) {
        currentIntent = intent;
        if (mPublisherInterstitialAd != null ) {
            Log.d("TAGG-GG", "mPublisherInterstitialAd.isLoaded() : "+mPublisherInterstitialAd.isLoaded());
            if (mPublisherInterstitialAd.isLoaded()) {
                // Paid users, and users for whom TV.readyToShowAds returns false, go straight to
                // the player. Request code 234 is the code onActivityResult checks to start a new
                // ad load.
                if (TV.getInstance().getCurrentPaid(this) || !TV.getInstance().readyToShowAds(this)) {
                    startActivityForResult(currentIntent, 234);
                    currentIntent = null;
                } else {
                    mPublisherInterstitialAd.show();
                }
            } else {
                // The ad is not loaded yet, so onAdLoaded decides between showing it and launching
                // the player once it arrives.
                requestLoadAndShow = true;
            }

            // While the last load has failed, a tap still pending launches the player directly, so
            // a missing ad never blocks playback.
            if (interstitialIsFail && currentIntent != null) {
                startActivityForResult(currentIntent, 234);
                currentIntent = null;
            }
        } else {
            Log.d("TAGG-GG", "The interstitial wasn't loaded yet.");
            initPublisherInterstitialAd();
        }
    }

    /**
     * Ad callbacks that finish the deferred launch started by callInterstitialAds; each path that
     * starts the player also clears currentIntent.
     */
    private class OnInterstitialAdsListener extends AdListener {
        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            // A successful load clears the failure flag, so later taps wait for the ad again.
            interstitialIsFail = false;
            if (requestLoadAndShow) {
                if (currentIntent != null) {
                    if (TV.getInstance().getCurrentPaid(AlarmListActivity.this) || !TV.getInstance().readyToShowAds(AlarmListActivity.this)) {
                        startActivityForResult(currentIntent, 234);
                        currentIntent = null;
                    } else {
                        mPublisherInterstitialAd.show();
                    }
                }
            }
        }

        @Override
        public void onAdClosed() {
            Log.d("TAGG", "The interstitial onAdClosed.");
            super.onAdClosed();
            // Records in TV that an interstitial was closed, then starts the waiting player.
            TV.getInstance().setCloseInterstitialAds(AlarmListActivity.this, true);
            if (currentIntent != null) {
                startActivityForResult(currentIntent, 234);
                currentIntent = null;
            }
        }

        @Override
        public void onAdFailedToLoad(int i) {
            Log.d("TAGG", "The interstitial onAdFailedToLoad : "+i);
            super.onAdFailedToLoad(i);
            if (currentIntent != null) {
                startActivityForResult(currentIntent, 234);
                currentIntent = null;
            }
            // The flag is set after the launch, so the next tap in callInterstitialAds sees the
            // failure and opens the player without waiting.
            interstitialIsFail = true;
        }
    }

    /**
     * Connects the persistent search view: tapping the tint view behind it cancels editing,
     * entering edit mode fades the tint in and logs an event, and leaving search reloads the alarm
     * list.
     */
    private void setUpSearchView() {
        mSearchTintView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSearchView.cancelEditing();
            }
        });


        mSearchView.setHomeButtonListener(new PersistentSearchView.HomeButtonListener() {
            @Override
            public void onHomeButtonClick() {

            }
        });

        mSearchView.setSuggestionBuilder(new SampleSuggestionsBuilder(this, true));

        mSearchView.setSearchListener(new PersistentSearchView.SearchListener() {

            @Override
            public void onSearchExit() {
                // Shows the spinner before reloading; prepareData turns it off again.
                swipeRefreshLayout.setRefreshing(true);
                adapter.clearAll();
                listItem.clear();
                prepareData();
            }

            @Override
            public boolean onSuggestion(SearchItem searchItem) {
                Log.d("onSuggestion", searchItem.getTitle());
                return false;
            }

            @Override
            public void onSearchEditOpened() {
                setAnalyticSearch();
                mSearchTintView.setVisibility(View.VISIBLE);
                // Tint becomes visible first, then fades in over 300 ms.
                mSearchTintView.animate().alpha(1.0f).setDuration(300).setListener(new SimpleAnimationListener()).start();
            }

            @Override
            public void onSearchEditClosed() {
                mSearchTintView.animate().alpha(0.0f).setDuration(300).setListener(new SimpleAnimationListener() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // Visibility changes to GONE only when the fade ends, so the tint stays
                        // drawn while it animates out.
                        mSearchTintView.setVisibility(View.GONE);
                    }
                }).start();
            }

            @Override
            public boolean onSearchEditBackPressed() {
                // While editing, back only cancels the edit and the press is consumed; otherwise
                // it is passed on.
                if (mSearchView.isEditing()) {
                    mSearchView.cancelEditing();
                    return true;
                }
                return false;
            }

            @Override
            public void onSearchTermChanged(String term) {
            }

            @Override
            public void onSearch(String query) {
            }

            @Override
            public void onSearchCleared() {
            }
        });
    }

    private void openSearch() {
        mSearchView.setStartPositionFromMenuItem(searchIcon);
        mSearchView.openSearch();
    }

    @Override
    public void onBackPressed() {
        // Leaves with the same slide animations as the back button.
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_top, R.anim.slide_out_top);
    }

    protected void setStatusBarColor(Activity activity, int colorResId) {
        // Runs only on Lollipop and later, where Window.setStatusBarColor exists; older versions
        // keep their default status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            // clear FLAG_TRANSLUCENT_STATUS flag:
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // finally change the color
            window.setStatusBarColor(ContextCompat.getColor(activity, colorResId));
        }
    }

    /**
     * Deletes every stored alarm whose timeToMilli is already past, then hands each remaining row
     * to setAlarm again after one cancelAlarm call. The scheduled set is rebuilt from the database
     * on every load. The Realm opened for the read stays open until the next load or onDestroy,
     * because remainingAlarms is live and is copied into alarmChannels afterwards.
     */
    private void prepareData() {

        // Empties the row list and the adapter before the new read; fillData later appends the
        // remaining rows to listItem.
        alarmChannels.clear();
        adapter.clearAll();

        swipeRefreshLayout.setRefreshing(false);
        // Cutoff is the current time in milliseconds. Any row with timeToMilli below it is deleted
        // inside one write transaction.
        long mills = Calendar.getInstance().getTimeInMillis();
        realm.close();
        realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        RealmResults<AlarmChannel> outOfDateItem = realm.where(AlarmChannel.class).
                lessThan("timeToMilli", mills).
                findAll();
        if (outOfDateItem != null && outOfDateItem.size() != 0) {
            outOfDateItem.deleteAllFromRealm();
        }
        realm.commitTransaction();
        realm.close();

        realm = Realm.getDefaultInstance();
        RealmResults<AlarmChannel> remainingAlarms = realm.where(AlarmChannel.class).findAll();

        AlarmManagerBroadcastReceiver alarm = new AlarmManagerBroadcastReceiver();
        alarm.cancelAlarm(AlarmListActivity.this);

        // With no rows left the empty layout is shown and nothing is registered after the cancel
        // call.
        if (remainingAlarms.size() == 0) {
            empty_layout.setVisibility(View.VISIBLE);
        } else {
            for (AlarmChannel alarmChannel: remainingAlarms) {
                alarm.setAlarm(this,
                        alarmChannel.getContent_id(),alarmChannel.getTitle(),
                        alarmChannel.getTimeToMilli());
            }
            empty_layout.setVisibility(View.GONE);
        }

        progress.setVisibility(View.GONE);
        alarmChannels.addAll(remainingAlarms);
        fillData();
    }


    /**
     * Appends every row of alarmChannels to listItem in order and refreshes the adapter. It does
     * not clear listItem itself, and it stops the spinner if a refresh started it.
     */
    private void fillData() {

        if (swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }

        for (int i = 0; i < alarmChannels.size(); i++) {
            AlarmChannel s = alarmChannels.get(i);
            listItem.add(s);
        }
        adapter.notifyDataSetChanged();
    }


    /**
     * Row tap: builds a player intent with the channel id under exVIDEO and passes it through the
     * ad gate.
     */
    private class OnItemClick implements AlarmListAdapter.iOnEventItemClick<AlarmChannel> {

        @Override
        public void iOnEventItemClick(View itemView, AlarmChannel item, int position) {
            int videoId = item.getContent_id();
            // The isTablet resource chooses PlayerActivity on tablets and PlayerPhoneActivity
            // otherwise.
            if (getResources().getBoolean(R.bool.isTablet)) {
                Intent it = new Intent(AlarmListActivity.this, PlayerActivity.class);
                it.putExtra("exVIDEO",  videoId);
                callInterstitialAds(it);

            } else  {
                Intent it = new Intent(AlarmListActivity.this, PlayerPhoneActivity.class);
                it.putExtra("exVIDEO", videoId);
                callInterstitialAds(it);
            }
        }
    }

    /**
     * Search result tap: logs two analytics events, looks up the full ContentModel by id, hides
     * the keyboard, starts the reminder flow for that channel and closes the search.
     */
    private class OnItemSearchClick implements PersistentSearchView.iOnPSEventItemClick<org.dranonor.widget.persistentsearch.ContentModel> {

        @Override
        public void iOnPSEventItemClick(View itemView, org.dranonor.widget.persistentsearch.ContentModel item, int position) {
            setAnalyticItemSearchClickWithTitle(item.getTitle());
            setAnalyticItemSearchClick();
            ContentModel searchContentModel = realm.where(ContentModel.class).equalTo("id", item.getId()).findFirst();
            hideSoftKeyboard(AlarmListActivity.this);
            setReminderChannel(searchContentModel);
            mSearchView.closeSearch();
        }
    }

    /**
     * Option button on a search result opens the action sheet with isSearch true, so adding a
     * favorite there is also logged.
     */
    private class OnOptionItemSearchClick implements PersistentSearchView.iOnPSEventOptionClick<org.dranonor.widget.persistentsearch.ContentModel> {

        @Override
        public void iOnPSEventOptionClick(View itemView, org.dranonor.widget.persistentsearch.ContentModel item, int position) {
            bottomSheetDialog(item.getId(), true);
        }
    }

    /**
     * Option button on an alarm row opens the delete popup anchored to that view, together with
     * the row's adapter position.
     */
    private class OnOptionClick implements AlarmListAdapter.iOnEventOptionClick<AlarmChannel> {

        @Override
        public void iOnEventOptionClick(View itemView, AlarmChannel item, int position) {
            showFilterPopup(itemView, item, position);
        }
    }

    /**
     * Hides the soft keyboard using the window token of the view that currently has focus.
     */
    private void hideSoftKeyboard(Activity activity) {
        InputMethodManager inputMethodManager =
                (InputMethodManager) activity.getSystemService(
                        Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(
                activity.getCurrentFocus().getWindowToken(), 0);
    }

    /**
     * Looks up the channel by id and shows one of two action sheets depending on isFavorite.
     * Favorites get a remove-favorite entry and other channels an add-favorite entry; both sheets
     * offer reminder, share and close.
     */
    private void bottomSheetDialog(int channelId, boolean isSearch) {
        ContentModel cm = realm.where(ContentModel.class).equalTo("id", channelId).findFirst();

        if (cm.isFavorite()) {

            new BottomSheet.Builder(this).sheet(R.menu.menu_bottom_item_un_fav).listener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case R.id.clock:
                            setReminderChannel(cm);
                            dialog.dismiss();
                            break;
                        case R.id.un_fav:
                            // Opens a new Realm into the field for this write and closes it
                            // afterwards. The favorite timestamp is reset to 0 together with the
                            // flag.
                            realm = Realm.getDefaultInstance();
                            realm.beginTransaction();
                            ContentModel unContentModel = realm.where(ContentModel.class).equalTo("id", cm.getId()).findFirst();
                            unContentModel.setDate_fav_timestamp(0);
                            unContentModel.setFavorite(false);
                            realm.commitTransaction();
                            realm.close();
                            dialog.dismiss();
                            Toast.makeText(AlarmListActivity.this, "ลบรายการสำเร็จ", Toast.LENGTH_SHORT).show();
                            break;
                        case R.id.share:
                            setShareChannel(cm);
                            dialog.dismiss();
                            break;
                        case R.id.close:
                            dialog.dismiss();
                            break;
                    }
                }
            }).show();
        } else {
            new BottomSheet.Builder(this).sheet(R.menu.menu_bottom_item).listener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case R.id.add_fav:
                            realm = Realm.getDefaultInstance();
                            realm.beginTransaction();
                            ContentModel unContentModel = realm.where(ContentModel.class).equalTo("id", cm.getId()).findFirst();
                            // Favorites added from search also log a favorite_channel event with
                            // the title.
                            if (isSearch) {
                                setAnalyticFavSearch(unContentModel.getTitle());
                            }
                            // Stores the moment of adding as the favorite timestamp.
                            unContentModel.setDate_fav_timestamp(Calendar.getInstance().getTimeInMillis());
                            unContentModel.setFavorite(true);
                            realm.commitTransaction();
                            realm.close();
                            dialog.dismiss();
                            Toast.makeText(AlarmListActivity.this, "เพิ่มรายการสำเร็จ", Toast.LENGTH_SHORT).show();
                            break;
                        case R.id.clock:
                            setReminderChannel(cm);
                            dialog.dismiss();
                            break;
                        case R.id.share:
                            setShareChannel(cm);
                            dialog.dismiss();
                            break;
                        case R.id.close:
                            dialog.dismiss();
                            break;
                    }
                }
            }).show();
        }
    }

    /**
     * Share text is the channel title followed by a store listing URL built from this app's
     * package name.
     */
    private void setShareChannel(ContentModel cm) {
        String url = "รับชม "+cm.getTitle()+" ได้ทาง ThaiTVLive \nhttps://play.google.com/store/apps/details?id="+getPackageName();
        callShareDialog(this,url);
    }

    /**
     * Wraps the text in an ACTION_SEND intent of type text/plain and lists the apps that can take
     * it in the bottom sheet. Picking one dismisses the sheet and starts that app with a concrete
     * intent.
     */
    protected void callShareDialog(Context context, String text) {
        final Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_TEXT, text);
        shareIntent.setType("text/plain");
        IntentPickerSheetView intentPickerSheet = new IntentPickerSheetView(context, shareIntent, "Share with...", new IntentPickerSheetView.OnIntentPickedListener() {
            @Override
            public void onIntentPicked(IntentPickerSheetView.ActivityInfo activityInfo) {
                bottomSheetLayout.dismissSheet();
                startActivity(activityInfo.getConcreteIntent(shareIntent));
            }
        });

        intentPickerSheet.setFilter(new IntentPickerSheetView.Filter() {
            @Override
            public boolean include(IntentPickerSheetView.ActivityInfo info) {
                // Apps whose package name starts with com.android are left out of the list.
                return !info.componentName.getPackageName().startsWith("com.android");
            }
        });

        // Sort activities in reverse order
        intentPickerSheet.setSortMethod(new Comparator<IntentPickerSheetView.ActivityInfo>() {
            @Override
            public int compare(IntentPickerSheetView.ActivityInfo lhs, IntentPickerSheetView.ActivityInfo rhs) {
                // Comparing rhs to lhs reverses the natural order: labels A, B and C are listed as
                // C, B, A.
                return rhs.label.compareTo(lhs.label);
            }
        });

        // Show the sheet
        bottomSheetLayout.showWithSheetView(intentPickerSheet);
    }

    /**
     * Starts the reminder flow: remembers the channel, then the date picker's result opens the
     * time picker, and its result saves the alarm.
     */
    private void setReminderChannel(ContentModel cm) {
        currentModelPicker = cm;
        callDatePicker();
    }

    private void callDatePicker() {
        Calendar now = Calendar.getInstance();
        DatePickerDialog dpd = DatePickerDialog.newInstance(
                AlarmListActivity.this,
                now.get(Calendar.YEAR),
                now.get(Calendar.MONTH),
                now.get(Calendar.DAY_OF_MONTH)
        );
        // Minimum date is today, so earlier days cannot be chosen.
        dpd.setMinDate(now);
        dpd.show(getSupportFragmentManager(), "DateDialog");
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth, boolean isNone) {
        if (isNone) {
            Calendar calendar = new GregorianCalendar();
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, monthOfYear);
            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            String dayString;
            if (dayOfMonth < 10) {
                dayString = "0" + dayOfMonth;
            } else {
                dayString = dayOfMonth+"";
            }
            String monthString = TV.getConvertMonthTH(monthOfYear+1);

            // Buddhist Era year
            String yearString = (year+543) + "";
            String dateString = dayString +" "+ monthString +" "+ yearString;
            Log.d("TAGG", "You picked the following date: "+dateString);
            currentDate = dateString;
            currentDateCalendar = calendar;
            callTimePicker();

        }
    }

    /**
     * Opens the grid time picker at the current hour and minute, in 24-hour mode when the device
     * uses it. It is also reopened from the invalid-time dialog, and the picked date is kept.
     */
    private void callTimePicker() {
        Calendar now = Calendar.getInstance();
        GridTimePickerDialog tpd = GridTimePickerDialog.newInstance(
                AlarmListActivity.this,
                now.get(Calendar.HOUR_OF_DAY),
                now.get(Calendar.MINUTE),
                DateFormat.is24HourFormat(this)
        );
        tpd.show(getSupportFragmentManager(), "TimeDialog");
    }

    @Override
    public void onTimeSet(ViewGroup viewGroup, int hourOfDay, int minute, boolean isNone) {
        if (isNone) {
            String hourString;
            String minuteString;
            if (hourOfDay < 10) {
                hourString = "0" + hourOfDay;
            } else {
                hourString = hourOfDay+"";
            }
            if (minute < 10) {
                minuteString = "0" + minute;
            } else {
                minuteString = minute+"";
            }

            String timeString = hourString + ":" + minuteString;
            // Hour and minute are set on the picked day, while seconds and milliseconds keep their
            // values from when onDateSet created the calendar. The check below needs a lead of
            // 240000 ms: at 10:00 a pick of 10:03 is refused and 10:05 is accepted.
            currentDateCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
            currentDateCalendar.set(Calendar.MINUTE, minute);
            Log.d("TAGG", "You picked the following time: "+timeString);
            // the alarm must be at least four minutes ahead
            if ((Calendar.getInstance().getTimeInMillis()+240000) > currentDateCalendar.getTimeInMillis()) {
                // Dialog cannot be cancelled; its only button dismisses it and reopens the time
                // picker.
                new MaterialDialog.Builder(this)
                        .title("ระบุเวลาไม่ถูกต้อง")
                        .content("ท่านระบุเวลาย้อนหลังหรือใกล้เคียงกับเวลาปัจจุบัน มากเกินไป กรุณาระบุใหม่อีกครั้ง")
                        .cancelable(false)
                        .positiveText("ระบุเวลาใหม่")
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                dialog.dismiss();
                                callTimePicker();
                            }
                        }).show();
            } else {
                currentTime = timeString;
                callAlarmEvent();
            }
        }
    }

    /**
     * Registers the alarm for the picked channel and time, stores a matching AlarmChannel row with
     * the display date, time and millisecond time, then reloads. prepareData then cancels and
     * registers again every stored alarm, including this one.
     */
    private void callAlarmEvent() {
        setAnalyticSetAlarmSearch();
        long alarmTimeMillis = currentDateCalendar.getTimeInMillis();

        AlarmManagerBroadcastReceiver alarm = new AlarmManagerBroadcastReceiver();

        alarm.setAlarm(this,
                currentModelPicker.getId(),currentModelPicker.getTitle(),
                alarmTimeMillis);

        // The field receives a new Realm for this write and it is closed afterwards; prepareData
        // opens its own instance.
        realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        AlarmChannel item = new AlarmChannel();
        item.setContent_id(currentModelPicker.getId());
        item.setDescription(currentModelPicker.getDescription());
        item.setLogo(currentModelPicker.getLogo());
        item.setTitle(currentModelPicker.getTitle());
        item.setDate(currentDate);
        item.setTime(currentTime);
        item.setTimeToMilli(alarmTimeMillis);
        realm.copyToRealm(item);
        realm.commitTransaction();
        realm.close();
        Toast.makeText(this, "ตั้งเวลาเรียบร้อยแล้ว", Toast.LENGTH_SHORT).show();
        prepareData();
    }

    /**
     * Shows the delete popup at the option view's screen position, moved 20 px left and 50 px
     * down.
     */
    private void showFilterPopup(View anchor, AlarmChannel model2, int position) {
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        Point anchorPoint = new Point();
        anchorPoint.x = location[0];
        anchorPoint.y = location[1];

        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.delete_popup_option, null);

        View layout_f1 = popupView.findViewById(R.id.layout_f1);

        PopupWindow changeStatusPopUp = new PopupWindow(this);
        changeStatusPopUp.setContentView(popupView);
        changeStatusPopUp.setBackgroundDrawable(getResources().getDrawable(R.drawable.shadow_small_width));
        changeStatusPopUp.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        changeStatusPopUp.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        changeStatusPopUp.setFocusable(true);
        changeStatusPopUp.showAtLocation(popupView, Gravity.NO_GRAVITY, (anchorPoint.x - 20), anchorPoint.y + 50);

        layout_f1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row is matched by content_id, date and time; if several rows match,
                // findFirst deletes only the first one.
                realm = Realm.getDefaultInstance();
                realm.beginTransaction();
                AlarmChannel contentModel = realm.where(AlarmChannel.class)
                        .equalTo("content_id", model2.getContent_id())
                        .equalTo("date", model2.getDate())
                        .equalTo("time", model2.getTime())
                        .findFirst();
                if (contentModel != null) {
                    contentModel.deleteFromRealm();
                }
                realm.commitTransaction();
                realm.close();

                // Same cancel-then-register pass as in prepareData, so the scheduled alarms follow
                // the table after the delete.
                AlarmManagerBroadcastReceiver alarm = new AlarmManagerBroadcastReceiver();
                alarm.cancelAlarm(AlarmListActivity.this);

                // reschedule the remaining alarms
                realm = Realm.getDefaultInstance();
                RealmResults<AlarmChannel> remainingAlarms = realm.where(AlarmChannel.class).findAll();
                for (AlarmChannel alarmChannel: remainingAlarms) {
                    alarm.setAlarm(AlarmListActivity.this,
                            alarmChannel.getContent_id(),alarmChannel.getTitle(),
                            alarmChannel.getTimeToMilli());
                }
                realm.close();

                changeStatusPopUp.dismiss();
                // position must be the same index in listItem and in alarmChannels. fillData fills
                // both in the same order, so they line up until either list is changed elsewhere.
                listItem.remove(position);
                alarmChannels.remove(position);
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 234) {
            initPublisherInterstitialAd();
        }
    }

    @Override
    protected void onDestroy() {
        // Closes the instance currently held in the field, which is the last one a method
        // assigned.
        realm.close();
        super.onDestroy();
    }

    /**
     * Pull-to-refresh shows the spinner, empties both lists and reloads; prepareData stops the
     * spinner.
     */
    private class OnPullToRefresh implements SwipeRefreshLayout.OnRefreshListener {

        @Override
        public void onRefresh() {
            swipeRefreshLayout.setRefreshing(true);
            adapter.clearAll();
            listItem.clear();

            prepareData();
        }
    }

    private void setAnalyticFavSearch(String channelName) {
        Bundle bundle = new Bundle();
        bundle.putString("channel", channelName);
        mFirebaseAnalytics.logEvent("favorite_channel", bundle);
    }

    /**
     * Logged each time search editing opens, with no parameters.
     */
    private void setAnalyticSearch() {
        mFirebaseAnalytics.logEvent("Search", null);
    }

    /**
     * Logs the picked result's title under the event name search, which differs from the event
     * above by letter case.
     */
    private void setAnalyticItemSearchClickWithTitle(String channelName) {
        Bundle b = new Bundle();
        b.putString("channel", channelName);
        mFirebaseAnalytics.logEvent("search", b);
    }

    /**
     * Records that a channel was reached from the search page.
     */
    private void setAnalyticItemSearchClick() {
        Bundle bundle = new Bundle();
        bundle.putString("page", "Search");
        mFirebaseAnalytics.logEvent("channel_acquisition", bundle);
    }

    /**
     * Logged each time a reminder is saved, whether the channel came from search or from the
     * action sheet.
     */
    private void setAnalyticSetAlarmSearch() {
        Bundle bundle = new Bundle();
        bundle.putString("alarm", "YES");
        mFirebaseAnalytics.logEvent("alarm", bundle);
    }

}
