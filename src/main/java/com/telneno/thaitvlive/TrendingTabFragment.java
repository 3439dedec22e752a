/*
 * Shows content items with status 1 from Realm, most-online first, in a RecyclerView wrapped in a
 * one-section adapter, revealing countGlobalLoadMore items at a time as the list scrolls.
 * contentModels holds the whole query result and listItem the revealed prefix; two index fields
 * track how far the reveal has gone, and pull-to-refresh resets all of them and queries again.
 * Tapping an item posts the player intent on EventBus. The option sheet toggles favorite, shares,
 * or sets a reminder through a date picker, then a time picker, then callAlarmEvent, with the
 * picked values kept in fields between those steps.
 */
package com.telneno.thaitvlive;

import android.animation.Animator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.cocosw.bottomsheet.BottomSheet;
import com.telneno.thaitvlive.event.ShareDialogEvent;
import com.telneno.thaitvlive.event.TriggerAdsEvent;
import com.telneno.thaitvlive.model.AlarmChannel;
import com.telneno.thaitvlive.model.ContentModel;
import com.telneno.thaitvlive.notification.AlarmManagerBroadcastReceiver;
import com.telneno.thaitvlive.player.PlayerPhoneActivity;
import com.telneno.thaitvlive.player.PlayerActivity;
import com.telneno.thaitvlive.search.SampleSuggestionsBuilder;
import com.telneno.thaitvlive.search.SimpleAnimationListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.philliphsu.bottomsheetpickers.date.DatePickerDialog;
import com.philliphsu.bottomsheetpickers.time.BottomSheetTimePickerDialog;
import com.philliphsu.bottomsheetpickers.time.grid.GridTimePickerDialog;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import org.dranonor.widget.persistentsearch.PersistentSearchView;
import org.dranonor.widget.persistentsearch.SearchItem;
import org.greenrobot.eventbus.EventBus;

/**
 * The fragment itself is handed to the date and time pickers as their listener, so their results
 * come back through onDateSet and onTimeSet below.
 */
public class TrendingTabFragment extends AbstractFragment implements DatePickerDialog.OnDateSetListener,
        BottomSheetTimePickerDialog.OnTimeSetListener {

    private View toolbar_main_layout;
    /**
     * Page size read from resources in onCreateView; each fillData call reveals at most this many
     * items.
     */
    private int countGlobalLoadMore;
    private ProgressBar progress;
    private RecyclerView recyclerView;
    private View view;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * The list given to the adapter's constructor; fillData appends to it and then notifies the
     * adapter, so it must only grow through fillData or be cleared together with the index fields.
     */
    private ArrayList<ContentModel> listItem = new ArrayList<ContentModel>();
    /**
     * Kept in a field so pull-to-refresh can reset its page count with clearCurrentPage.
     */
    private EndlessRecyclerViewScrollListener scrollListener;
    private TrendingTabAdapter adapter;
    /**
     * Opened in onCreate and closed in onDestroy; used for the list queries and for looking up the
     * tapped item in bottomSheetDialog.
     */
    private Realm realm;
    private static final String SAVE_STATE = "saveSTATE";
    private FirebaseAnalytics mFirebaseAnalytics;
    private View searchIcon;
    private PersistentSearchView mSearchView;
    private View mSearchTintView;
    private View alarm;
    /**
     * Full ordered query result that listItem is paged from; it is cleared before every reload so
     * the indexes stay valid.
     */
    private List<ContentModel> contentModels = new ArrayList<ContentModel>();
    /**
     * Index in contentModels of the next item to copy into listItem; after each fillData loop it
     * equals amountContentIndex.
     */
    private int startContentIndex = 0;
    /**
     * End bound (exclusive) of the most recent batch copied by fillData.
     */
    private int amountContentIndex = 0;
    /**
     * Date text from onDateSet, later saved on the AlarmChannel together with currentTime.
     */
    private String currentDate;
    /**
     * Created in onDateSet and completed with hour and minute in onTimeSet; its millis become the
     * alarm time, so onDateSet must run before onTimeSet.
     */
    private Calendar currentDateCalendar;
    /**
     * Item chosen from the option sheet; callAlarmEvent reads its id, title, description and logo
     * after both pickers finish.
     */
    private ContentModel currentModelPicker;
    private String currentTime;

    public TrendingTabFragment() {
    }

    /**
     * Attaches an empty arguments Bundle; no arguments are read back.
     */
    public static TrendingTabFragment newInstance() {
        TrendingTabFragment fragment = new TrendingTabFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This instance stays open for the fragment's whole life; refresh brings it up to the
        // latest committed data before the first query.
        realm = Realm.getDefaultInstance();
        realm.refresh();
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_home_tab, container, false);
        searchIcon = view.findViewById(R.id.search);

        mSearchView = view.findViewById(R.id.searchview);
        mSearchView.setOnPSItemClickEvent(new OnItemSearchClick());
        mSearchView.setOnPSOptionClickEvent(new OnOptionItemSearchClick());
        mSearchTintView = view.findViewById(R.id.view_search_tint);
        alarm = view.findViewById(R.id.alarm);
        alarm.setOnClickListener(new OnAlarmClick());
        progress = view.findViewById(R.id.progress);
        recyclerView = view.findViewById(R.id.recyclerView);
        toolbar_main_layout = view.findViewById(R.id.toolbar_main_layout);

        // Built before the views are filled, so fillData can notify it as soon as data arrives.
        adapter = new TrendingTabAdapter(getActivity(), listItem);

        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 1);
        adapter.setOnItemClickEvent(new OnItemClick());
        adapter.setOnOptionClickEvent(new OnOptionClick());

        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setHasFixedSize(true);

        // For example, a value of 10 makes every load-more reveal up to ten more items.
        countGlobalLoadMore = getResources().getInteger(R.integer.home_content_item_loadmore);

        // Wraps the item adapter in a sectioned adapter with one header at position 0; the empty
        // array only gives toArray the element type and size.
        List<SectionedTempViewAdapter.Section> sections = new ArrayList<>();
        sections.add(new SectionedTempViewAdapter.Section(0, "Section 1"));
        SectionedTempViewAdapter.Section[] dummy = new SectionedTempViewAdapter.Section[sections.size()];
        SectionedTempViewAdapter mSectionedAdapter = new SectionedTempViewAdapter(getActivity(), R.layout.sectiontemp, recyclerView, adapter);
        mSectionedAdapter.setSections(sections.toArray(dummy));
        recyclerView.setAdapter(mSectionedAdapter);

        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh);
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.black));
        // Spinner is not scaled and moves between 50 and 300 pixels from the top.
        swipeRefreshLayout.setProgressViewOffset(false, 50, 300);

        swipeRefreshLayout.setOnRefreshListener(new OnPullToRefresh());

        // Load-more calls fill the list further, while hide and show slide the toolbar with the
        // scroll direction.
        scrollListener = new EndlessRecyclerViewScrollListener(gridLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // Triggered only when new data needs to be appended to the list
                TrendingTabFragment.this.handleLoadMore(page, totalItemsCount);
            }

            @Override
            public void onHide() {
                TrendingTabFragment.this.hideViews();
            }

            @Override
            public void onShow() {
                TrendingTabFragment.this.showViews();
            }
        };

        recyclerView.addOnScrollListener(scrollListener);

        // On a restored state the list is rebuilt from Realm at once without showing the progress
        // bar.
        if (savedInstanceState != null) {
            RealmResults<ContentModel> result = realm.where(ContentModel.class).
                    equalTo("status", 1).sort("user_online", Sort.DESCENDING).findAll();
            listItem.clear();
            contentModels.clear();
            // The restored list keeps at most the first 30 query results; with fewer, all of them
            // are kept.
            if (result.size() < 30) {
                for (int i = 0; i < result.size(); i++)
                    contentModels.add(result.get(i));
            } else {
                for (int i = 0; i < 30; i++)
                    contentModels.add(result.get(i));
            }

            progress.setVisibility(View.GONE);
            fillData();
        } else {
            // On a fresh start the adapter, both indexes and both lists are reset before the full
            // query runs.
            progress.setVisibility(View.VISIBLE);
            adapter.clearAll();
            startContentIndex = 0;
            amountContentIndex = 0;
            listItem.clear();
            contentModels.clear();
            fillDataAPI();
        }

        setUpSearchView();

        searchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSearch();
            }
        });

        return view;
    }

    /**
     * Wires the tint overlay, suggestions and edit callbacks; the search, clear, term-change and
     * exit callbacks do nothing.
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
                Toast.makeText(getActivity(), "Menu click", Toast.LENGTH_LONG).show();
            }
        });
        mSearchView.setSuggestionBuilder(new SampleSuggestionsBuilder(getActivity()));
        mSearchView.setSearchListener(new PersistentSearchView.SearchListener() {

            @Override
            public void onSearch(String string) {
            }

            @Override
            public void onSearchCleared() {
            }

            @Override
            public void onSearchTermChanged(String term) {
            }

            @Override
            public void onSearchExit() {
            }

            // Only logs the title; returning false leaves handling of the suggestion to the search
            // view.
            @Override
            public boolean onSuggestion(SearchItem searchItem) {
                Log.d("onSuggestion", searchItem.getTitle());

                return false;
            }

            @Override
            public void onSearchEditOpened() {
                //Use this to tint the screen
                setAnalyticSearch();
                mSearchTintView.setVisibility(View.VISIBLE);
                // The tint is made visible first and then faded from its current alpha to fully
                // opaque over 300 ms.
                mSearchTintView.animate().alpha(1.0f).setDuration(300).setListener(new SimpleAnimationListener()).start();
            }

            @Override
            public void onSearchEditClosed() {
                //Use this to un-tint the screen
                mSearchTintView.animate().alpha(0.0f).setDuration(300).setListener(new SimpleAnimationListener() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // Hidden only after the fade-out ends, so the tint stays on screen during
                        // the animation and stops catching taps once it is gone.
                        mSearchTintView.setVisibility(View.GONE);
                    }
                }).start();
            }

            // Returning true consumes the back press only while editing; otherwise back is left to
            // the activity.
            @Override
            public boolean onSearchEditBackPressed() {
                if (mSearchView.isEditing()) {
                    mSearchView.cancelEditing();
                    return true;
                }

                return false;
            }
        });

    }

    /**
     * Starts the open animation from the search icon's position before opening.
     */
    private void openSearch() {
        // For menu items not part of a Toolbar/Actionbar
        mSearchView.setStartPositionFromMenuItem(searchIcon);
        mSearchView.openSearch();
    }

    /**
     * page and totalItemsCount are ignored; paging state lives in the two index fields instead.
     */
    private void handleLoadMore(int page, int totalItemsCount) {

        // More items are appended while some of contentModels is not shown yet; once all are
        // shown, scrolling adds nothing.
        if (listItem.size() < contentModels.size()) {
            // The item count before appending marks where the inserted range begins.
            int curSize = adapter.getItemCount();
            fillData();
            adapter.notifyItemRangeInserted(curSize, listItem.size() - curSize);
        }

    }

    /**
     * Slides the toolbar up by exactly its own height, moving it fully off the top edge.
     */
    private void hideViews() {

        toolbar_main_layout.animate().translationY(-toolbar_main_layout.getHeight()).setInterpolator(new AccelerateInterpolator(2));

    }

    private void showViews() {

        // Returns the toolbar to its resting position.
        toolbar_main_layout.animate().translationY(0).setInterpolator(new DecelerateInterpolator(2));

    }

    /**
     * Reveals the next batch of contentModels into listItem and stops any pull-to-refresh spinner.
     * For 25 items and a page size of 10, calls give ends 10, 20, 25, and then 25 again, so a
     * fourth call copies nothing.
     */
    private void fillData() {

        if (swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }

        // The end bound is capped at the list size; when it is already past the size, the next
        // branch clamps it.
        if (amountContentIndex <= contentModels.size()) {
            if (contentModels.size() - startContentIndex >= countGlobalLoadMore) {
                amountContentIndex = startContentIndex + countGlobalLoadMore;
            } else {
                // With start equal to the previous end, this reaches exactly the list size; for
                // example start 20 with size 25 gives 20 + 5 = 25.
                amountContentIndex = startContentIndex + (contentModels.size() - amountContentIndex);
            }
        } else {
            amountContentIndex = contentModels.size();
        }

        // startContentIndex moves forward with every copy, so the next call resumes where this one
        // stopped.
        for (int i = startContentIndex; i < amountContentIndex; i++) {
            listItem.add(contentModels.get(i));
            startContentIndex++;
        }

        adapter.notifyDataSetChanged();
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Hides both loading indicators, appends every matching Realm row in the same order as the
     * restore path, and reveals the first batch; callers must clear contentModels and reset the
     * indexes first.
     */
    private void fillDataAPI() {
        progress.setVisibility(View.GONE);
        swipeRefreshLayout.setRefreshing(false);
        RealmResults<ContentModel> result = realm.where(ContentModel.class).
                equalTo("status", 1).sort("user_online", Sort.DESCENDING).findAll();
        contentModels.addAll(result);
        fillData();
    }

    // for Date Picker
    @Override
    public void onDateSet(DatePickerDialog dialog, int year, int monthOfYear, int dayOfMonth, boolean withTime) {
        // Only acts when withTime is true; it saves the picked date and then opens the time
        // picker.
        if (withTime) {
            // A new calendar starts at the current moment, so hour, minute and seconds stay at the
            // time of picking until onTimeSet overwrites hour and minute.
            Calendar selectCalendar = new GregorianCalendar();
            selectCalendar.set(Calendar.YEAR, year);
            selectCalendar.set(Calendar.MONTH, monthOfYear);
            selectCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            String sdayOfMonth = "";
            if (dayOfMonth < 10)
                sdayOfMonth = "0" + dayOfMonth;
            else
                sdayOfMonth = "" + dayOfMonth;
            // monthOfYear is zero-based, so one is added before the month name lookup; days below
            // 10 get a leading zero, so 7 becomes "07".
            String sMonthTH = TV.getConvertMonthTH((monthOfYear + 1));
            // Thai Buddhist era year
            String syear = "" + ((year + 543));
            String date = sdayOfMonth + " " + sMonthTH + " " + syear;
            Log.d("TAGG", "You picked the following date: " + date);

            currentDate = date;
            currentDateCalendar = selectCalendar;
            callTimePicker();
        }
    }

    // for Time Picker
    @Override
    public void onTimeSet(ViewGroup viewGroup, int hourOfDay, int minute, boolean withTime) {
        // Pads both parts to two digits, so 9 and 5 give "09:05", writes them into
        // currentDateCalendar, and accepts the result only when it is far enough ahead.
        if (withTime) {
            String hour = "";
            String mins = "";
            if (hourOfDay < 10)
                hour = "0" + hourOfDay;
            else
                hour = "" + hourOfDay;
            if (minute < 10)
                mins = "0" + minute;
            else
                mins = "" + minute;
            String time = hour + ":" + mins;

            currentDateCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
            currentDateCalendar.set(Calendar.MINUTE, minute);

            Log.d("TAGG", "You picked the following time: " + time);


            final Calendar c = Calendar.getInstance();
            // the alarm must be at least 4 minutes ahead
            long minTime = c.getTimeInMillis() + 60 * 4 * 1000;
            long selectTime = currentDateCalendar.getTimeInMillis();
            // For example, if it is 10:00 now and 10:02 is picked, the minimum is 10:04, so the
            // dialog asks again; only the time picker reopens and the picked date is kept.
            if (minTime > selectTime) {
                new MaterialDialog.Builder(getActivity())
                        .title("ระบุเวลาไม่ถูกต้อง")
                        .content("ท่านระบุเวลาย้อนหลังหรือใกล้เคียงกับเวลาปัจจุบัน มากเกินไป กรุณาระบุใหม่อีกครั้ง")
                        .cancelable(false)
                        .positiveText("ระบุเวลาใหม่")
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                dialog.dismiss();
                                // Reopening the picker brings the result back into onTimeSet, so
                                // the check repeats until an accepted time is picked.
                                callTimePicker();
                            }
                        })
                        .show();
            } else {
                currentTime = time;
                callAlarmEvent();
            }

        }
    }

    /**
     * Schedules the reminder and records it in Realm; it relies on currentModelPicker,
     * currentDateCalendar, currentDate and currentTime all being set by the picker flow.
     */
    private void callAlarmEvent() {
        // The open search view decides which analytics helper logs the alarm.
        if (mSearchView.isShown()) {
            setAnalyticSetAlarmSearch();
        } else {
            setAnalyticSetAlarm();
        }
        long alarmTimeMillis = currentDateCalendar.getTimeInMillis();

        AlarmManagerBroadcastReceiver alarm = new AlarmManagerBroadcastReceiver();

        alarm.setAlarm(getActivity(), currentModelPicker.getId(), currentModelPicker.getTitle(), alarmTimeMillis);

        // Realm default instances are counted per thread, so this open is balanced by the close
        // below and the instance opened in onCreate stays usable.
        realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        AlarmChannel alarmChannel = new AlarmChannel();
        alarmChannel.setContent_id(currentModelPicker.getId());
        alarmChannel.setDescription(currentModelPicker.getDescription());
        alarmChannel.setLogo(currentModelPicker.getLogo());
        alarmChannel.setTitle(currentModelPicker.getTitle());
        alarmChannel.setDate(currentDate);
        alarmChannel.setTime(currentTime);
        alarmChannel.setTimeToMilli(alarmTimeMillis);
        // The write happens inside the transaction; the AlarmChannel stores both the display
        // strings and the millisecond time.
        realm.copyToRealm(alarmChannel);
        realm.commitTransaction();
        realm.close();

        Toast.makeText(getActivity(), "ตั้งเวลาเรียบร้อยแล้ว", Toast.LENGTH_SHORT).show();
    }

    /**
     * Picks the tablet or phone player from a resource flag and passes the item id as "exVIDEO".
     */
    private class OnItemClick implements TrendingTabAdapter.iOnEventItemClick<ContentModel> {
        @Override
        public void iOnEventItemClick(View view, ContentModel channel, int position) {
            setAnalyticItemHomeClick();

            if (getResources().getBoolean(R.bool.isTablet)) {
                Intent intent = new Intent(TrendingTabFragment.this.getActivity(),
                        PlayerActivity.class);
                intent.putExtra("exVIDEO", channel.getId());
                // The activity is not started here; the intent travels inside a TriggerAdsEvent on
                // the default EventBus for a subscriber to launch.
                TriggerAdsEvent event = new TriggerAdsEvent(intent);
                EventBus.getDefault().post(event);
            } else {
                Intent intent = new Intent(TrendingTabFragment.this.getActivity(),
                        PlayerPhoneActivity.class);
                intent.putExtra("exVIDEO", channel.getId());
                TriggerAdsEvent event = new TriggerAdsEvent(intent);
                EventBus.getDefault().post(event);
            }

        }
    }

    /**
     * Opens the option sheet for a list item; false marks it as not coming from search.
     */
    private class OnOptionClick implements TrendingTabAdapter.iOnEventOptionClick<ContentModel> {
        @Override
        public void iOnEventOptionClick(View view, ContentModel channel, int position) {

            bottomSheetDialog(channel.getId(), false);
        }
    }

    /**
     * Search results open the same sheet, with true selecting the search analytics helper when a
     * favorite is added.
     */
    private class OnOptionItemSearchClick implements PersistentSearchView.iOnPSEventOptionClick<org.dranonor.widget.persistentsearch.ContentModel> {

        @Override
        public void iOnPSEventOptionClick(View view, org.dranonor.widget.persistentsearch.ContentModel event, int position) {
            bottomSheetDialog(event.getId(), true);

        }
    }

    private class OnItemSearchClick implements PersistentSearchView.iOnPSEventItemClick<org.dranonor.widget.persistentsearch.ContentModel> {


        @Override
        public void iOnPSEventItemClick(View view, org.dranonor.widget.persistentsearch.ContentModel event, int position) {
            // Logs the tapped title and the search acquisition before routing to the player the
            // same way as a list tap.
            setAnalyticItemSearchClickWithTitle(event.getTitle());
            setAnalyticItemSearchClick();

            if (getResources().getBoolean(R.bool.isTablet)) {
                Intent intent = new Intent(TrendingTabFragment.this.getActivity(),
                        PlayerActivity.class);
                intent.putExtra("exVIDEO", event.getId());
                TriggerAdsEvent event1 = new TriggerAdsEvent(intent);
                EventBus.getDefault().post(event1);
            } else {
                Intent intent = new Intent(TrendingTabFragment.this.getActivity(),
                        PlayerPhoneActivity.class);
                intent.putExtra("exVIDEO", event.getId());
                TriggerAdsEvent event1 = new TriggerAdsEvent(intent);
                EventBus.getDefault().post(event1);
            }
        }
    }

    /**
     * The share text holds the channel title and a store link built from the app's package name;
     * the event goes out on EventBus rather than opening a share dialog here.
     */
    private void setShareChannel(ContentModel channel) {
        String shareBody = "รับชม " + channel.getTitle() + " ได้ทาง ThaiTVLive \n" +
                "https://play.google.com/store/apps/details?id=" + getActivity().getPackageName();
        ShareDialogEvent event = new ShareDialogEvent(shareBody);
        EventBus.getDefault().post(event);

    }

    /**
     * The channel must be saved before the pickers open, because callAlarmEvent reads it only
     * after both picks finish.
     */
    private void setReminderChannel(ContentModel channel) {
        currentModelPicker = channel;
        callDatePicker();
    }

    /**
     * Opens on today's date, and the minimum date of today blocks picking an earlier day.
     */
    private void callDatePicker() {
        final Calendar c = Calendar.getInstance();
        DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(
                TrendingTabFragment.this,
                c.get(Calendar.YEAR),
                c.get(Calendar.MONTH),
                c.get(Calendar.DAY_OF_MONTH)
        );
        datePickerDialog.setMinDate(c);
        datePickerDialog.show(getFragmentManager(), "DateDialog");
    }

    /**
     * Starts at the current hour and minute and follows the device's 12- or 24-hour setting.
     */
    private void callTimePicker() {
        final Calendar c = Calendar.getInstance();
        GridTimePickerDialog.newInstance(
                TrendingTabFragment.this,
                c.get(Calendar.HOUR_OF_DAY),
                c.get(Calendar.MINUTE),
                android.text.format.DateFormat.is24HourFormat(getActivity())
        ).show(getFragmentManager(), "TimeDialog");
    }

    /**
     * Resets both indexes, the adapter, the scroll listener's page count and both lists before
     * querying again, so fillData starts again from index 0.
     */
    private class OnPullToRefresh implements SwipeRefreshLayout.OnRefreshListener {
        @Override
        public void onRefresh() {
            startContentIndex = 0;
            amountContentIndex = 0;
            swipeRefreshLayout.setRefreshing(true);
            adapter.clearAll();
            scrollListener.clearCurrentPage();
            listItem.clear();
            contentModels.clear();
            fillDataAPI();
        }
    }

    /**
     * The item's current favorite flag chooses between the remove-favorite sheet and the
     * add-favorite sheet; the share, reminder and close entries act the same in both.
     */
    private void bottomSheetDialog(final int id, boolean isSearch) {
        final ContentModel cm = realm.where(ContentModel.class).equalTo("id", id).findFirst();
        if (cm.isFavorite()) {
            new BottomSheet.Builder(getActivity()).sheet(R.menu.menu_bottom_item_un_fav).listener(new
                                                                                                          DialogInterface.OnClickListener() {
                                                                                                              @Override
                                                                                                              public void onClick(DialogInterface dialog, int which) {
                                                                                                                  switch (which) {
                                                                                                                      case R.id.un_fav:
                                                                                                                          // Each change re-queries the item by id inside a
                                                                                                                          // write transaction on a newly counted instance,
                                                                                                                          // which is closed again right after commit.
                                                                                                                          realm = Realm.getDefaultInstance();
                                                                                                                          realm.beginTransaction();
                                                                                                                          ContentModel model = realm.where(ContentModel.class).equalTo("id", cm.getId()).findFirst();
                                                                                                                          // Removing a favorite clears both the flag and its
                                                                                                                          // timestamp to 0.
                                                                                                                          model.setDate_fav_timestamp(0);
                                                                                                                          model.setFavorite(false);
                                                                                                                          realm.commitTransaction();
                                                                                                                          realm.close();
                                                                                                                          dialog.dismiss();
                                                                                                                          Toast.makeText(getActivity(), "ลบรายการสำเร็จ",
                                                                                                                                  Toast.LENGTH_SHORT).show();
                                                                                                                          break;
                                                                                                                      case R.id.share:
                                                                                                                          setShareChannel(cm);
                                                                                                                          dialog.dismiss();
                                                                                                                          break;
                                                                                                                      case R.id.clock:
                                                                                                                          setReminderChannel(cm);
                                                                                                                          dialog.dismiss();
                                                                                                                          break;
                                                                                                                      case R.id.close:
                                                                                                                          dialog.dismiss();
                                                                                                                          break;
                                                                                                                  }
                                                                                                              }
                                                                                                          }
            ).show();
        } else {
            new BottomSheet.Builder(getActivity()).sheet(R.menu.menu_bottom_item).listener(new
                                                                                                   DialogInterface.OnClickListener() {
                                                                                                       @Override
                                                                                                       public void onClick(DialogInterface dialog, int which) {
                                                                                                           switch (which) {
                                                                                                               case R.id.add_fav:
                                                                                                                   realm = Realm.getDefaultInstance();
                                                                                                                   realm.beginTransaction();
                                                                                                                   ContentModel model = realm.where(ContentModel.class).equalTo("id", cm.getId()).findFirst();
                                                                                                                   // isSearch only chooses which analytics helper logs
                                                                                                                   // the title.
                                                                                                                   if (isSearch) {
                                                                                                                       setAnalyticFavSearch(model.getTitle());
                                                                                                                   } else {
                                                                                                                       setAnalyticFav(model.getTitle());
                                                                                                                   }
                                                                                                                   // The current time in milliseconds is stored as the
                                                                                                                   // favorite timestamp.
                                                                                                                   model.setDate_fav_timestamp(Calendar.getInstance().getTimeInMillis());
                                                                                                                   model.setFavorite(true);
                                                                                                                   realm.commitTransaction();
                                                                                                                   realm.close();
                                                                                                                   dialog.dismiss();
                                                                                                                   Toast.makeText(getActivity(), "เพิ่มรายการสำเร็จ",
                                                                                                                           Toast.LENGTH_SHORT).show();
                                                                                                                   break;
                                                                                                               case R.id.share:
                                                                                                                   setShareChannel(cm);
                                                                                                                   dialog.dismiss();
                                                                                                                   break;
                                                                                                               case R.id.clock:
                                                                                                                   setReminderChannel(cm);
                                                                                                                   dialog.dismiss();
                                                                                                                   break;
                                                                                                               case R.id.close:
                                                                                                                   dialog.dismiss();
                                                                                                                   break;
                                                                                                           }
                                                                                                       }
                                                                                                   }
            ).show();
        }
    }

    @Override
    public void onResume() {
        setAnalyticTrending();
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Releases the instance opened in onCreate.
        realm.close();
        super.onDestroy();
    }

    /**
     * Each analytics helper logs one Firebase event, with a title or page name as its parameter
     * where one is given.
     */
    private void setAnalyticFav(String title) {
        Bundle params = new Bundle();
        params.putString("channel", title);
        mFirebaseAnalytics.logEvent("favorite_channel", params);
    }

    private void setAnalyticTrending() {
        mFirebaseAnalytics.logEvent("Trending", null);
    }

    private void setAnalyticItemHomeClick() {
        Bundle params = new Bundle();
        params.putString("page", "Trending");
        mFirebaseAnalytics.logEvent("channel_acquisition", params);
    }

    private void setAnalyticSetAlarm() {
        Bundle params = new Bundle();
        params.putString("alarm", "YES");
        mFirebaseAnalytics.logEvent("alarm", params);
    }

    private void setAnalyticFavSearch(String title) {
        Bundle params = new Bundle();
        params.putString("channel", title);
        mFirebaseAnalytics.logEvent("favorite_channel", params);
    }

    private void setAnalyticSearch() {
        mFirebaseAnalytics.logEvent("Search", null);
    }

    private void setAnalyticItemSearchClickWithTitle(String title) {
        Bundle params = new Bundle();
        params.putString("channel", title);
        mFirebaseAnalytics.logEvent("search", params);
    }

    private void setAnalyticItemSearchClick() {
        Bundle params = new Bundle();
        params.putString("page", "Search");
        mFirebaseAnalytics.logEvent("channel_acquisition", params);
    }

    private void setAnalyticSetAlarmSearch() {
        Bundle params = new Bundle();
        params.putString("alarm", "YES");
        mFirebaseAnalytics.logEvent("alarm", params);
    }

    /**
     * Opens the alarm list with slide-in and slide-out animations, which must be set right after
     * startActivity to apply to that transition.
     */
    private class OnAlarmClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getActivity(),
                    AlarmListActivity.class);
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.slide_in_bottom,
                    R.anim.slide_out_bottom);
        }
    }
}
