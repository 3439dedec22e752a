/*
 * Shows the user's favorite channels from the local Realm database in a single-column list under
 * one filter header, and lets the user play, unfavorite, share or set a reminder for a channel.
 * Each reload (first creation, restore, pull-to-refresh, the header filter and a TriggerTabEvent)
 * ends in fillDataAPI, which clears listItem and the adapter and re-queries favorites with status
 * 1, sorted by favorite time or by title according to isDateAddMode. Playback and sharing are not
 * started here: the intent or share text is wrapped in an event and posted on the default
 * EventBus. A reminder follows a fixed chain: the option sheet stores the channel, the date picker
 * stores the day, the time picker checks the time, and callAlarmEvent schedules the alarm and
 * saves an AlarmChannel row. A search view over the list offers the same play and option actions
 * for search results.
 */
package com.telneno.thaitvlive;

import android.animation.Animator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.cocosw.bottomsheet.BottomSheet;
import com.telneno.thaitvlive.event.ShareDialogEvent;
import com.telneno.thaitvlive.event.TriggerAdsEvent;
import com.telneno.thaitvlive.event.TriggerTabEvent;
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
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The fragment is itself the listener for both pickers, so the date and time chosen for a reminder
 * come back through onDateSet and onTimeSet on this instance.
 */
public class FavoriteTabFragment extends AbstractFragment implements DatePickerDialog.OnDateSetListener, BottomSheetTimePickerDialog.OnTimeSetListener {
    /**
     * Rows currently shown, kept in the same order as the adapter's items so that an index in one
     * is the same row in the other; only fillDataAPI fills it and only unfavoriting removes single
     * rows.
     */
    private List<ContentModel> listItem;
    private RecyclerView recyclerView;
    private PersistentSearchView mSearchView;
    private FavoriteTabAdapter adapter;
    private Realm realm;
    private GridLayoutManager gridLayoutManager;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ProgressBar progress;
    private PopupWindow popupWindow;
    private EndlessRecyclerViewScrollListener scrollListener;
    private View toolbar_main_layout;
    private View view, alarm, empty_layout;
    private TextView empty_text;
    private View searchIcon;
    private View mSearchTintView;
    /**
     * Header list for the sectioned adapter; its only entry sits at position 0, and its title
     * names the active sort and is rewritten on restore and on each filter pick.
     */
    private List<SectionedGridRecyclerViewAdapter.Section> sections;
    /**
     * Holds the picked day from onDateSet; onTimeSet then sets hour and minute on it, so it must
     * be set before the time picker reports.
     */
    private Calendar currentDateCalendar;
    /**
     * Display strings copied into the saved AlarmChannel; currentTime is only assigned once the
     * picked time passes the check in onTimeSet.
     */
    private String currentDate, currentTime;
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Channel the pending reminder is for; set by setReminderChannel and read by callAlarmEvent at
     * the end of the picker chain.
     */
    private ContentModel currentModelPicker;
    /**
     * Labels for the filter popup, rebuilt each time it opens; position 0 means sort by favorite
     * time and position 1 sort by title, the mapping onFilterClickListener relies on.
     */
    private ArrayList<String> filterList = new ArrayList<>();

    public FavoriteTabFragment() {
        // Created here so the list exists before onCreateView passes it to the adapter.
        listItem = new ArrayList<>();
    }

    public static FavoriteTabFragment newInstance() {
        FavoriteTabFragment fragment = new FavoriteTabFragment();
        // An empty Bundle is set so getArguments returns a non-null value.
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment's own Realm instance, used by fillDataAPI and bottomSheetDialog and closed
        // in onDestroy; refresh brings it to the latest written data before the first query.
        realm = Realm.getDefaultInstance();
        realm.refresh();
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_home_tab, container, false);

        searchIcon = view.findViewById(R.id.search);
        mSearchView = view.findViewById(R.id.searchview);
        mSearchView.setOnPSItemClickEvent(new OnItemSearchClick());
        mSearchView.setOnPSOptionClickEvent(new OnOptionItemSearchClick());
        mSearchTintView = view.findViewById(R.id.view_search_tint);

        alarm = view.findViewById(R.id.alarm);
        alarm.setOnClickListener(new OnAlarmClick());

        empty_layout = view.findViewById(R.id.empty_layout);
        empty_text = view.findViewById(R.id.empty_text);

        progress = view.findViewById(R.id.progress);
        recyclerView = view.findViewById(R.id.recyclerView);
        toolbar_main_layout = view.findViewById(R.id.toolbar_main_layout);

        adapter = new FavoriteTabAdapter(getActivity(), listItem);
        // Span count 1 gives a single-column grid.
        gridLayoutManager = new GridLayoutManager(getActivity(), 1);


        adapter.setOnItemClickEvent(new OnItemClick());
        adapter.setOnOptionClickEvent(new OnOptionClick());
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        sections = new ArrayList<SectionedGridRecyclerViewAdapter.Section>();
        // The one header is placed at adapter position 0 and starts with the favorite-time label,
        // matching the default isDateAddMode of true.
        sections.add(new SectionedGridRecyclerViewAdapter.Section(0, getString(R.string.fav_f1)));
        // Array sized to the section count so toArray fills it in place.
        SectionedGridRecyclerViewAdapter.Section[] dummy = new SectionedGridRecyclerViewAdapter.Section[sections.size()];

        SectionedGridRecyclerViewAdapter mSectionedAdapter = new SectionedGridRecyclerViewAdapter(getActivity(), R.layout.section, recyclerView, adapter);
        mSectionedAdapter.setSections(sections.toArray(dummy));
        // A click on the header's filter opens popupWindowFilter anchored at that view.
        mSectionedAdapter.setOnFilterClickEvent(new OnFilterClick());

        recyclerView.setAdapter(mSectionedAdapter);

        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh);
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.black));
        // Offsets are raw pixels: the spinner starts 50 px down and can be pulled to 300 px.
        swipeRefreshLayout.setProgressViewOffset(false, 50, 300);
        swipeRefreshLayout.setOnRefreshListener(new OnPullToRefresh());

        // The listener is used only to slide the toolbar in and out while scrolling; onLoadMore
        // does nothing because fillDataAPI loads all favorites at once.
        scrollListener = new EndlessRecyclerViewScrollListener(gridLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
            }

            @Override
            public void onShow() {
                showViews();
            }

            @Override
            public void onHide() {
                hideViews();
            }
        };
        // Adds the scroll listener to RecyclerView
        recyclerView.addOnScrollListener(scrollListener);

        // On restore the sort mode is read back (default true) and the header title set to match
        // it before loading, so label and order agree after recreation.
        if (savedInstanceState != null) {
            isDateAddMode = savedInstanceState.getBoolean(SAVE_STATE, true);
            sections.get(0).setTitle(getString(isDateAddMode ? R.string.fav_f1 : R.string.fav_f2));
            // The refresh spinner is shown, but fillDataAPI runs synchronously and hides it again
            // before returning.
            swipeRefreshLayout.setRefreshing(true);
            progress.setVisibility(View.VISIBLE);
            adapter.clearAll();
            listItem.clear();
            fillDataAPI();
        } else {

            // Fresh start: the list is loaded in the default sort by favorite time.
            progress.setVisibility(View.VISIBLE);
            adapter.clearAll();
            listItem.clear();
            fillDataAPI();
        }

        setUpSearchView();
        searchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openSearch();
            }
        });


        return view;
    }

    private void setUpSearchView() {
        // Tapping the dimmed tint behind the search view ends editing.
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
            public void onSearchEditOpened() {
                // The tint is made VISIBLE first so its 300 ms fade-in can be seen.
                setAnalyticSearch();
                mSearchTintView.setVisibility(View.VISIBLE);
                mSearchTintView.animate().alpha(1.0f).setDuration(300).setListener(new SimpleAnimationListener()).start();
            }

            @Override
            public void onSearchEditClosed() {
                // The tint is hidden only when the fade-out ends, so it stays visible while fading
                // and afterwards no longer takes taps.
                mSearchTintView.animate().alpha(0.0f).setDuration(300).setListener(new SimpleAnimationListener() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        mSearchTintView.setVisibility(View.GONE);
                    }
                }).start();
            }

            @Override
            public boolean onSearchEditBackPressed() {
                // Returning true tells the search view Back was used to end editing; false lets
                // Back go on as usual.
                if (mSearchView.isEditing()) {
                    mSearchView.cancelEditing();
                    return true;
                } else {
                    return false;
                }
            }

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
            public boolean onSuggestion(SearchItem searchItem) {
                Log.d("onSuggestion", searchItem.getTitle());
                return false;
            }

            @Override
            public void onSearchExit() {

            }
        });
    }

    private void openSearch() {
        // The search view's opening starts from the search icon's position.
        mSearchView.setStartPositionFromMenuItem(searchIcon);
        mSearchView.openSearch();
    }

    private void hideViews() {
        // Moves the toolbar up by its own height so it is fully off its place; the accelerate
        // factor 2 makes it speed up as it leaves.
        toolbar_main_layout.animate().translationY(-toolbar_main_layout.getHeight()).setInterpolator(new AccelerateInterpolator(2));
    }

    private void showViews() {
        // Returns the toolbar to its resting position, slowing as it arrives.
        toolbar_main_layout.animate().translationY(0).setInterpolator(new DecelerateInterpolator(2));
    }

    /**
     * Bundle key under which the sort mode survives recreation.
     */
    private static final String SAVE_STATE = "saveSTATE";
    /**
     * True sorts favorites by date_fav_timestamp, newest first; false sorts them by title in
     * ascending order.
     */
    private boolean isDateAddMode = true;

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putBoolean(SAVE_STATE, isDateAddMode);
    }

    /**
     * Rebuilds the list from Realm: clears both lists, stops any spinner, runs the query for the
     * current sort, toggles the empty view, then fills listItem and the adapter with the same
     * results and redraws. It does no network work.
     */
    private void fillDataAPI() {
        listItem.clear();
        adapter.clearAll();

        // Stopped here because callers such as pull-to-refresh and onMessageEvent turn the spinner
        // on just before calling.
        if (swipeRefreshLayout.isRefreshing())
            swipeRefreshLayout.setRefreshing(false);
        progress.setVisibility(View.GONE);

        RealmResults<ContentModel> results;
        // Only rows with favorite true and status 1 are shown; a favorite whose status is any
        // other value stays hidden in either sort.
        if (isDateAddMode)
            results = realm.where(ContentModel.class).equalTo("favorite", true).equalTo("status", 1).sort("date_fav_timestamp", Sort.DESCENDING).findAll();
        else
            results = realm.where(ContentModel.class).equalTo("favorite", true).equalTo("status", 1).sort("title", Sort.ASCENDING).findAll();
        // With no matching rows the empty layout and its message are shown; the list below is then
        // filled with nothing.
        if (results.size() == 0) {
            empty_layout.setVisibility(View.VISIBLE);
            empty_text.setText("คุณยังไม่ได้บันทึกช่องโปรด");
        } else {
            empty_layout.setVisibility(View.GONE);
        }


        // Both lists receive the same results in the same order, which the unfavorite action needs
        // when it removes the same index from each.
        listItem.addAll(results);
        adapter.addItems(results);
        adapter.notifyDataSetChanged();

    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Opens the sort menu as a popup near the tapped header view; choosing an entry is handled by
     * onFilterClickListener with the header's TextView.
     */
    private void popupWindowFilter(View v, final int index, TextView tv) {
        int[] location = new int[2];
        // Screen coordinates of the tapped view; the popup is then placed 20 px left of and 50 px
        // below that point.
        v.getLocationOnScreen(location);

        final Point anchorPoint = new Point();
        anchorPoint.x = location[0];
        anchorPoint.y = location[1];

        popupWindow = new PopupWindow(getActivity());
        // Cleared before adding so the list always holds exactly the two labels in the order that
        // matches popup positions.
        filterList.clear();
        filterList.add(getString(R.string.fav_f1));
        filterList.add(getString(R.string.fav_f2));
        ArrayAdapter<String> listAdapter = new ArrayAdapter<String>(getActivity(), R.layout.clip_item_popup, filterList);
        ListView popupListView = new ListView(getActivity());
        popupListView.setAdapter(listAdapter);
        popupListView.setDividerHeight(0);


        popupListView.setOnItemClickListener(new onFilterClickListener(tv));
        // Focusable so the popup takes focus and key input such as Back while open.
        popupWindow.setFocusable(true);
        // Width is 160 dp converted to pixels; height wraps the two rows.
        popupWindow.setWidth(dpToPx(160));
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.shadow_small_width));
        popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);

        // Set content view
        popupWindow.setContentView(popupListView);

        // Show anchored to button
        popupWindow.showAtLocation(popupListView, Gravity.NO_GRAVITY, anchorPoint.x - 20, anchorPoint.y + 50);
    }

    @Override
    public void onResume() {
        // Checked first because onResume can run again without onStop in between, and EventBus
        // rejects registering the same subscriber twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // A Favorite analytics event is logged on every resume.
        setAnalyticFavorite();
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Closes the instance opened in onCreate.
        realm.close();
        super.onDestroy();
    }

    @Override
    public void onStop() {
        // Unregistered in onStop, so TriggerTabEvent posts made while the fragment is stopped are
        // not received.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onStop();
    }

    /**
     * Delivered on the main thread because it touches views; the adapter check skips events that
     * arrive before onCreateView has built the list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(TriggerTabEvent event) {
        if (adapter != null) {
            swipeRefreshLayout.setRefreshing(true);
            adapter.clearAll();
            // Resets the scroll listener's page count along with the lists.
            scrollListener.clearCurrentPage();
            listItem.clear();
            fillDataAPI();
        }
    }

    /**
     * Ignores the callback unless a date was set, then keeps the day for the reminder and opens
     * the time picker. The label is zero-padded day, month text and year shifted by 543, e.g. day
     * 5 gives "05".
     */
    @Override
    public void onDateSet(DatePickerDialog dialog, int year, int monthOfYear, int dayOfMonth, boolean dateSet) {
        if (dateSet) {
            // Starts from the current moment and changes only year, month and day, so seconds and
            // milliseconds stay from now; onTimeSet later overwrites hour and minute.
            Calendar calendar = new GregorianCalendar();
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, monthOfYear);
            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);


            String textDay = dayOfMonth < 10 ? "0" + dayOfMonth : "" + dayOfMonth;
            // monthOfYear is zero-based, so 1 is added before passing the month number to
            // TV.getConvertMonthTH.
            String textMonth = TV.getConvertMonthTH((monthOfYear + 1));
            // Thai Buddhist Era year
            String textYear = "" + (year + 543);
            String date = textDay + " " + textMonth + " " + textYear;
            Log.d("TAGG", "You picked the following date: " + date);
            currentDate = date;
            currentDateCalendar = calendar;
            callTimePicker();
        }
    }

    /**
     * Accepts the picked time only if it is more than four minutes ahead; otherwise it blocks with
     * a dialog and reopens the time picker while keeping the picked day.
     */
    @Override
    public void onTimeSet(ViewGroup viewGroup, int hourOfDay, int minute, boolean dateSet) {
        if (dateSet) {
            // Hour and minute are zero-padded to two digits, e.g. 9 and 5 give "09:05".
            String textHourOfDay = hourOfDay < 10 ? "0" + hourOfDay : "" + hourOfDay;
            String textMinute = minute < 10 ? "0" + minute : "" + minute;
            String time = textHourOfDay + ":" + textMinute;

            currentDateCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
            currentDateCalendar.set(Calendar.MINUTE, minute);

            Log.d("TAGG", "You picked the following time: " + time);
            // 240000 ms is four minutes. Now 20:00 and a pick of 20:03 on today's date gives 20:03
            // < 20:04, so it is rejected; a pick of 20:10 passes.
            long realTime = Calendar.getInstance().getTimeInMillis() + 240000;
            if (realTime > currentDateCalendar.getTimeInMillis()) {
                // Not cancelable, so the only way out is the button, which reopens the time picker
                // with the same day still in currentDateCalendar.
                new MaterialDialog.Builder(getActivity())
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
                        })
                        .show();


            } else {
                currentTime = time;
                callAlarmEvent();
            }

        }

    }

    /**
     * Last step of the reminder chain; relies on currentModelPicker, currentDateCalendar,
     * currentDate and currentTime all being set by the steps before it.
     */
    private void callAlarmEvent() {
        // The event is picked by whether the search view is currently on screen.
        if (mSearchView.isShown()) {
            setAnalyticSetAlarmSearch();
        } else {
            setAnalyticSetAlarm();
        }

        long alarmTimeMillis = currentDateCalendar.getTimeInMillis();
        // The alarm is scheduled with the channel id, title and the absolute time in milliseconds
        // before the row is saved.
        new AlarmManagerBroadcastReceiver().setAlarm(getActivity(), currentModelPicker.getId(), currentModelPicker.getTitle(), alarmTimeMillis);
        // The write uses a fresh default instance stored in the realm field and closed right after
        // the commit.
        realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        // The row stores both the display strings and the millisecond time, plus the channel's id,
        // description, logo and title.
        AlarmChannel alarmChannel = new AlarmChannel();
        alarmChannel.setContent_id(currentModelPicker.getId());
        alarmChannel.setDescription(currentModelPicker.getDescription());
        alarmChannel.setLogo(currentModelPicker.getLogo());
        alarmChannel.setTitle(currentModelPicker.getTitle());
        alarmChannel.setDate(currentDate);
        alarmChannel.setTime(currentTime);
        alarmChannel.setTimeToMilli(alarmTimeMillis);
        realm.copyToRealm(alarmChannel);
        realm.commitTransaction();
        realm.close();

        Toast.makeText(getActivity(), "ตั้งเวลาเรียบร้อยแล้ว", Toast.LENGTH_SHORT).show();
    }

    /**
     * Handles a pick in the sort popup; it keeps the header TextView so the visible label can be
     * changed.
     */
    private class onFilterClickListener implements AdapterView.OnItemClickListener {
        private TextView tv;

        public onFilterClickListener(TextView tv) {
            this.tv = tv;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
            // Both the header TextView and the section's title are updated so the label stays
            // right when the header is redrawn.
            tv.setText(filterList.get(position));
            sections.get(0).setTitle(filterList.get(position));

            // Position 0 is the favorite-time entry and anything else the title entry, matching
            // the order in filterList.
            if (position == 0) {
                isDateAddMode = true;
            } else {
                isDateAddMode = false;
            }
            // Reloads in the new order, then closes the popup.
            fillDataAPI();
            popupWindow.dismiss();
        }
    }

    /**
     * Plays a tapped favorite: the player activity is chosen by the isTablet resource, the channel
     * id goes under "exVIDEO", and the intent is wrapped in a TriggerAdsEvent and posted instead
     * of being started here.
     */
    private class OnItemClick implements FavoriteTabAdapter.iOnEventItemClick<ContentModel> {
        @Override
        public void iOnEventItemClick(View v, ContentModel obj, int index) {
            setAnalyticItemHomeClick();
            if (getResources().getBoolean(R.bool.isTablet)) {
                Intent intent = new Intent(getActivity(), PlayerActivity.class);
                intent.putExtra("exVIDEO", obj.getId());
                TriggerAdsEvent triggerAdsEvent = new TriggerAdsEvent(intent);
                EventBus.getDefault().post(triggerAdsEvent);
            } else {
                Intent intent = new Intent(getActivity(), PlayerPhoneActivity.class);
                intent.putExtra("exVIDEO", obj.getId());
                TriggerAdsEvent triggerAdsEvent = new TriggerAdsEvent(intent);
                EventBus.getDefault().post(triggerAdsEvent);
            }
        }
    }

    /**
     * Opens the option sheet for a list row; isSearch is false so no search analytics are logged
     * on add.
     */
    private class OnOptionClick implements FavoriteTabAdapter.iOnEventOptionClick<ContentModel> {
        @Override
        public void iOnEventOptionClick(View v, ContentModel obj, int index) {
            bottomSheetDialog(obj.getId(), index, false);
        }
    }

    private class OnFilterClick implements SectionedGridRecyclerViewAdapter.iOnEventItemClick {
        @Override
        public void iOnEventItemClick(View v, int index, TextView tv) {
            popupWindowFilter(v, index, tv);
        }
    }

    /**
     * Pull-to-refresh clears everything, resets the scroll page count and reloads from Realm.
     */
    private class OnPullToRefresh implements SwipeRefreshLayout.OnRefreshListener {
        @Override
        public void onRefresh() {
            swipeRefreshLayout.setRefreshing(true);
            adapter.clearAll();
            scrollListener.clearCurrentPage();
            listItem.clear();
            fillDataAPI();
        }
    }

    private class OnAlarmClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Opens the alarm list with a slide-in-from-bottom animation.
            Intent intent = new Intent(getActivity(), AlarmListActivity.class);
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_bottom);
        }
    }

    private class OnItemSearchClick implements PersistentSearchView.iOnPSEventItemClick<org.dranonor.widget.persistentsearch.ContentModel> {
        @Override
        public void iOnPSEventItemClick(View v, org.dranonor.widget.persistentsearch.ContentModel obj, int index) {
            // Two events are logged: one with the channel title and one acquisition event tagged
            // with the Search page.
            setAnalyticItemSearchClickWithTitle(obj.getTitle());
            setAnalyticItemSearchClick();

            if (getResources().getBoolean(R.bool.isTablet)) {
                Intent intent = new Intent(getActivity(), PlayerActivity.class);
                intent.putExtra("exVIDEO", obj.getId());
                TriggerAdsEvent triggerAdsEvent = new TriggerAdsEvent(intent);
                EventBus.getDefault().post(triggerAdsEvent);
            } else {
                Intent intent = new Intent(getActivity(), PlayerPhoneActivity.class);
                intent.putExtra("exVIDEO", obj.getId());
                TriggerAdsEvent triggerAdsEvent = new TriggerAdsEvent(intent);
                EventBus.getDefault().post(triggerAdsEvent);
            }

        }
    }

    /**
     * Opens the same option sheet for a search result; isSearch true makes add-to-favorite log a
     * favorite_channel event.
     */
    private class OnOptionItemSearchClick implements PersistentSearchView.iOnPSEventOptionClick<org.dranonor.widget.persistentsearch.ContentModel> {
        @Override
        public void iOnPSEventOptionClick(View v, org.dranonor.widget.persistentsearch.ContentModel obj, int index) {
            bottomSheetDialog(obj.getId(), index, true);
        }
    }

    /**
     * Looks up the channel by id in the fragment's Realm and shows the unfavorite sheet for a
     * favorite or the add sheet otherwise; both sheets also offer share, reminder and close.
     */
    private void bottomSheetDialog(final int id, final int index, final boolean isSearch) {
        final ContentModel cm = realm.where(ContentModel.class).equalTo("id", id).findFirst();
        if (cm.isFavorite()) {
            new BottomSheet.Builder(getActivity()).sheet(R.menu.menu_bottom_item_un_fav).listener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case R.id.un_fav:
                            Log.d("TAGG", "Fav index: " + index);
                            // The row is found by its channel, since a search result's index is
                            // its place in the results; the same row is removed from listItem and
                            // the adapter so both lists stay aligned.
                            int row = listItem.indexOf(cm);
                            listItem.remove(row);
                            adapter.removeByIndex(row);
                            // Unfavoriting zeroes the favorite timestamp and clears the flag in a
                            // write on a fresh instance; the visible list is already updated
                            // above, so no reload is needed.
                            realm = Realm.getDefaultInstance();
                            realm.beginTransaction();
                            ContentModel contentModel = realm.where(ContentModel.class).equalTo("id", cm.getId()).findFirst();
                            contentModel.setDate_fav_timestamp(0);
                            contentModel.setFavorite(false);
                            realm.commitTransaction();
                            realm.close();
                            dialog.dismiss();
                            Toast.makeText(getActivity(), "ลบรายการสำเร็จ", Toast.LENGTH_SHORT).show();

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
            }).show();
        } else {
            new BottomSheet.Builder(getActivity()).sheet(R.menu.menu_bottom_item).listener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case R.id.add_fav:
                            // Adding stamps the current time so the channel sorts first in the
                            // favorite-time order; the visible list is not reloaded here, so the
                            // new row appears on the next fillDataAPI.
                            realm = Realm.getDefaultInstance();
                            realm.beginTransaction();
                            ContentModel contentModel = realm.where(ContentModel.class).equalTo("id", cm.getId()).findFirst();

                            if (isSearch) setAnalyticFavSearch(contentModel.getTitle());


                            contentModel.setDate_fav_timestamp(Calendar.getInstance().getTimeInMillis());
                            contentModel.setFavorite(true);
                            realm.commitTransaction();
                            realm.close();

                            dialog.dismiss();
                            Toast.makeText(getActivity(), "เพิ่มรายการสำเร็จ", Toast.LENGTH_SHORT).show();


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
            }).show();
        }
    }



    /**
     * Builds share text from the channel title and a store page address made from this app's
     * package name, and posts it as a ShareDialogEvent on EventBus.
     */
    private void setShareChannel(ContentModel cm) {
        String shareText = "รับชม " + cm.getTitle() + " ได้ทาง ThaiTVLive " + "\n" + "https://play.google.com/store/apps/details?id=" + getActivity().getPackageName();
        ShareDialogEvent shareDialogEvent = new ShareDialogEvent(shareText);
        EventBus.getDefault().post(shareDialogEvent);
    }

    /**
     * Stores the channel first because the picker callbacks carry only the date and time.
     */
    private void setReminderChannel(ContentModel cm) {
        currentModelPicker = cm;
        callDatePicker();
    }

    /**
     * Opens on today's date with today as the minimum, so earlier days cannot be chosen; the
     * result arrives in onDateSet.
     */
    private void callDatePicker() {
        Calendar now = Calendar.getInstance();
        DatePickerDialog dpd = DatePickerDialog.newInstance(
                FavoriteTabFragment.this,
                now.get(Calendar.YEAR), // Initial year selection
                now.get(Calendar.MONTH), // Initial month selection
                now.get(Calendar.DAY_OF_MONTH) // Initial day selection
        );
        dpd.setMinDate(now);
        dpd.show(getFragmentManager(), "DateDialog");


    }

    /**
     * Opens at the current hour and minute in the device's 12 or 24 hour setting; the result
     * arrives in onTimeSet, and the invalid-time dialog calls this again.
     */
    private void callTimePicker() {
        Calendar now = Calendar.getInstance();
        GridTimePickerDialog gtpd = GridTimePickerDialog.newInstance(
                FavoriteTabFragment.this,
                now.get(Calendar.HOUR_OF_DAY),
                now.get(Calendar.MINUTE),
                DateFormat.is24HourFormat(getActivity())
        );
        gtpd.show(getFragmentManager(), "TimeDialog");
    }

    private void setAnalyticFavorite() {
        // Logged with no parameters on each resume.
        mFirebaseAnalytics.logEvent("Favorite", null);
    }

    private void setAnalyticItemHomeClick() {
        Bundle bundle = new Bundle();
        // Tagged with page Favorite, while a search tap logs the same event name with page Search.
        bundle.putString("page", "Favorite");
        mFirebaseAnalytics.logEvent("channel_acquisition", bundle);
    }

    private void setAnalyticSetAlarm() {
        // Logged when a reminder is set while the search view is hidden.
        Bundle bundle = new Bundle();
        bundle.putString("alarm", "YES");
        mFirebaseAnalytics.logEvent("alarm", bundle);
    }

    private void setAnalyticFavSearch(String title) {
        Bundle bundle = new Bundle();
        // Records the title of a channel added to favorites from search results.
        bundle.putString("channel", title);
        mFirebaseAnalytics.logEvent("favorite_channel", bundle);
    }

    private void setAnalyticSearch() {
        // Logged each time search editing opens.
        mFirebaseAnalytics.logEvent("Search", null);
    }

    private void setAnalyticItemSearchClickWithTitle(String title) {
        Bundle bundle = new Bundle();
        // Records the title of a channel tapped in search results.
        bundle.putString("channel", title);
        mFirebaseAnalytics.logEvent("search", bundle);
    }

    private void setAnalyticItemSearchClick() {
        Bundle bundle = new Bundle();
        bundle.putString("page", "Search");
        mFirebaseAnalytics.logEvent("channel_acquisition", bundle);
    }

    private void setAnalyticSetAlarmSearch() {
        // Logged when a reminder is set while the search view is shown.
        Bundle bundle = new Bundle();
        bundle.putString("alarm", "YES");
        mFirebaseAnalytics.logEvent("alarm", bundle);
    }
}
