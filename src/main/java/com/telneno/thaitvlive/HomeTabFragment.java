/*
 * Shows the home grid of channels read from the local Realm store and pages them into a
 * RecyclerView in fixed-size batches as the user scrolls. contentModels holds the full sorted
 * query result (by priority in recommend mode, by title otherwise), listItem holds the prefix
 * shown so far, and fillData moves the next batch across using startContentIndex and
 * amountContentIndex. Pull-to-refresh, the section filter popup and state restore all clear these
 * lists and indexes before reloading. Item taps post player intents over EventBus, and the option
 * sheet toggles favorites, shares, or runs a date picker then a time picker that schedules an
 * alarm and saves an AlarmChannel row.
 */
package com.telneno.thaitvlive;

import android.animation.Animator;
import android.app.ActivityOptions;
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
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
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
import com.telneno.thaitvlive.view.GridSpacingItemDecoration;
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
 * Acts as its own listener for both pickers, so the reminder flow is date first, then time, then
 * the alarm is set.
 */
public class HomeTabFragment extends AbstractFragment implements DatePickerDialog.OnDateSetListener, BottomSheetTimePickerDialog.OnTimeSetListener{

    /**
     * Bundle key under which isRecommendMode is kept across recreation.
     */
    private static final String SAVE_STATE = "saveSTATE";
    private View view;
    private PersistentSearchView mSearchView;
    private View mSearchTintView;
    private View searchIcon;
    private View toolbar_main_layout;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    /**
     * Opened in onCreate and closed in onDestroy; several handlers reassign it to a fresh default
     * instance and close that one after their transaction.
     */
    private Realm realm;
    private HomeClipAdapter adapter;
    /**
     * Wraps adapter and adds one section header at position 0, whose title shows the current sort
     * mode.
     */
    private SectionedGridRecyclerViewAdapter mSectionedAdapter;
    private ProgressBar progress;
    private View alarm;
    /**
     * Set by the reminder flow: currentDate and currentDateCalendar come from onDateSet,
     * currentTime from onTimeSet, and currentModelPicker from the option sheet.
     */
    private String currentTime;
    private String currentDate;
    /**
     * onTimeSet writes hour and minute into this calendar, so onDateSet must have run first in the
     * same flow.
     */
    private Calendar currentDateCalendar;
    private ContentModel currentModelPicker;
    /**
     * Rows currently handed to the adapter; always a prefix of contentModels, grown one batch at a
     * time by fillData.
     */
    private ArrayList<ContentModel> listItem = new ArrayList<>();
    /**
     * Empty array sized to sections, used only so toArray returns a typed Section array.
     */
    private SectionedGridRecyclerViewAdapter.Section[] dummy;
    private List<SectionedGridRecyclerViewAdapter.Section> sections = new ArrayList<>();
    /**
     * Batch size for each fillData call, read from the home_content_item_loadmore integer
     * resource.
     */
    private int countGlobalLoadMore;
    private EndlessRecyclerViewScrollListener scrollListener;
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Index in contentModels of the next row to copy into listItem; advances by one per copied
     * row.
     */
    private int startContentIndex = 0;
    /**
     * Exclusive end index of the batch fillData is copying; reset to zero together with
     * startContentIndex whenever the list restarts.
     */
    private int amountContentIndex = 0;
    /**
     * True sorts by priority and shows the home_f1 title; false sorts by title and shows home_f2.
     * Saved in onSaveInstanceState.
     */
    private boolean isRecommendMode = true;
    /**
     * Full sorted result of active (status 1) channels that listItem is paged from.
     */
    private List<ContentModel> contentModels = new ArrayList<>();

    public static HomeTabFragment newInstance() {
        HomeTabFragment fragment = new HomeTabFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Opens the Realm instance the fragment keeps until onDestroy; refresh brings it up to the
     * latest committed data before the first query.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        realm = Realm.getDefaultInstance();
        realm.refresh();
        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
    }

    /**
     * Builds the grid, section header, swipe refresh and endless scroll wiring, then either
     * rebuilds the list from the saved sort mode or loads fresh in recommend mode.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_home_tab, container, false);
        searchIcon = view.findViewById(R.id.search);
        mSearchView=view.findViewById(R.id.searchview);
        mSearchView.setOnPSItemClickEvent(new OnItemSearchClick());
        mSearchView.setOnPSOptionClickEvent(new OnOptionItemSearchClick());
        mSearchTintView = view.findViewById(R.id.view_search_tint);
        alarm = view.findViewById(R.id.alarm);
        progress = view.findViewById(R.id.progress);
        recyclerView = view.findViewById(R.id.recyclerView);
        toolbar_main_layout = view.findViewById(R.id.toolbar_main_layout);
        adapter = new HomeClipAdapter(getActivity(),listItem);
        // Column count comes from a resource and is forced to 6 when TV.getInstance().checkOnTV
        // reports a TV; the same count is passed to the spacing decoration so spacing matches the
        // columns.
        int spanCount = getResources().getInteger(R.integer.home_content_item);

        if(TV.getInstance().checkOnTV(getActivity())){
            spanCount = 6;
        }

        GridLayoutManager linearLayout = new GridLayoutManager(getActivity(),spanCount);
        adapter.setOnItemClickEvent(new OnItemClick());
        adapter.setOnOptionClickEvent(new OnOptionClick());
        alarm.setOnClickListener(new OnAlarmClick());
        recyclerView.setLayoutManager(linearLayout);
        recyclerView.setHasFixedSize(true);

        int spacingInPixels = dpToPx(10);
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(spanCount, spacingInPixels, true, 1));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // Must be read before fillData runs, since every batch size depends on it.
        countGlobalLoadMore =getResources().getInteger(R.integer.home_content_item_loadmore);

        // Cleared first so a recreated view does not stack a second header section.
        sections.clear();
        sections.add(new SectionedGridRecyclerViewAdapter.Section(0,getString(R.string.home_f1)));
        dummy = new SectionedGridRecyclerViewAdapter.Section[sections.size()];
        mSectionedAdapter = new
                SectionedGridRecyclerViewAdapter(getActivity(),R.layout.section, recyclerView ,adapter);
        mSectionedAdapter.setSections(sections.toArray(dummy));
        mSectionedAdapter.setOnFilterClickEvent(new OnFilterItemClick());
        recyclerView.setAdapter(mSectionedAdapter);

        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh);
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.black));
        // Spinner starts 50 px and settles 300 px from the top, without scaling.
        swipeRefreshLayout.setProgressViewOffset(false,50,300);
        swipeRefreshLayout.setOnRefreshListener(new OnPullToRefresh());

        // Scroll callbacks route paging to handleLoadMore and hide or show the toolbar with the
        // scroll direction.
        scrollListener = new EndlessRecyclerViewScrollListener(linearLayout) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                handleLoadMore(page,totalItemsCount);
            }

            @Override
            public void onHide() {hideViews();}

            @Override
            public void onShow() {showViews();}
        };
        recyclerView.addOnScrollListener(scrollListener);

        // On recreation only the sort mode is restored; the channel list is re-queried from Realm
        // and the first batch is shown without the loading spinner.
        if(savedInstanceState!=null){
            isRecommendMode = savedInstanceState.getBoolean(SAVE_STATE,true);
            RealmResults<ContentModel> dataModels;
            if(isRecommendMode){
                sections.get(0).setTitle(getString(R.string.home_f1));
                dataModels = realm.where(ContentModel.class).equalTo("status",1).sort("priority", Sort.ASCENDING).findAll();
            }else{
                sections.get(0).setTitle(getString(R.string.home_f2));
                dataModels = realm.where(ContentModel.class).equalTo("status",1).sort("title", Sort.ASCENDING).findAll();
            }
            listItem.clear();
            contentModels.clear();
            contentModels.addAll(dataModels);
            progress.setVisibility(View.GONE);
            fillData();
        }else{
            progress.setVisibility(View.VISIBLE);
            adapter.clearAll();
            startContentIndex = 0;
            amountContentIndex = 0;
            listItem.clear();
            contentModels.clear();
            isRecommendMode = true;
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

    /**
     * Wires the search overlay: the tint view dims the screen while editing and tapping it cancels
     * the edit.
     */
    private void setUpSearchView() {
        mSearchTintView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel and close the search
                mSearchView.cancelEditing();
            }
        });
        mSearchView.setHomeButtonListener(new PersistentSearchView.HomeButtonListener() {
            @Override
            public void onHomeButtonClick() {
                // Just an example, show a Toast.
                Toast.makeText(getActivity(), "Menu click", Toast.LENGTH_LONG).show();
            }
        });
        mSearchView.setSuggestionBuilder(new SampleSuggestionsBuilder(getActivity()));

        mSearchView.setSearchListener(new PersistentSearchView.SearchListener() {
            @Override
            public void onSearchEditOpened() {
                // Use this to tint the screen
                setAnalyticSearch();
                mSearchTintView.setVisibility(View.VISIBLE);
                mSearchTintView.animate().alpha(1.0f).setDuration(300).setListener(new SimpleAnimationListener()).start();
            }

            @Override
            public void onSearchEditClosed() {
                // Use this to un-tint the screen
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
                if (mSearchView.isEditing()) {
                    mSearchView.cancelEditing();
                    return true;
                }
                return false;
            }

            @Override
            public void onSearchExit() {

            }

            @Override
            public void onSearchTermChanged(String term) {
            }

            @Override
            public void onSearch(String string) {
            }

            @Override
            public boolean onSuggestion(SearchItem searchItem) {
                Log.d("onSuggestion", searchItem.getTitle());
                return false;
            }

            @Override
            public void onSearchCleared() {

            }


        });
    }



    /**
     * Anchors the search view's start position to the search icon before opening it.
     */
    private void openSearch(){
        mSearchView.setStartPositionFromMenuItem(searchIcon);
        mSearchView.openSearch();
    }

    /**
     * Reads active channels from the local Realm in the current sort order and appends them to
     * contentModels, then shows the first batch. Callers clear contentModels and reset the indexes
     * first; otherwise rows would be appended after the old ones.
     */
    private void fillDataAPI() {
        // Stops both loading indicators before the synchronous query runs.
        progress.setVisibility(View.GONE);
        swipeRefreshLayout.setRefreshing(false);
        RealmResults<ContentModel> dataModels;

        if(isRecommendMode) {
            dataModels = realm.where(ContentModel.class).equalTo("status", 1).sort("priority", Sort.ASCENDING).findAll();
        }else{
            dataModels = realm.where(ContentModel.class).equalTo("status", 1).sort("title", Sort.ASCENDING).findAll();
        }

        contentModels.addAll(dataModels);
        fillData();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the sort mode is saved; rows and paging indexes are rebuilt on restore.
        outState.putBoolean(SAVE_STATE,isRecommendMode);
    }

    /**
     * Loads another page while some of contentModels is not shown yet.
     */
    private void handleLoadMore(int page, int totalItemsCount) {
        if(listItem.size()<contentModels.size()) {
            // Item count is taken before fillData appends so the inserted range covers only the
            // new rows; e.g. 10 shown and 10 appended notifies positions 10 to 19.
            int positionStart = adapter.getItemCount();
            fillData();
            adapter.notifyItemRangeInserted(positionStart, listItem.size()-positionStart);
        }
    }

    /**
     * Slides the toolbar up by its own height so it is fully off screen, accelerating as it goes.
     */
    private void hideViews() {
        toolbar_main_layout.animate().translationY(-toolbar_main_layout.getHeight()).setInterpolator(new AccelerateInterpolator(2));
    }

    private void showViews() {
        toolbar_main_layout.animate().translationY(0).setInterpolator(new DecelerateInterpolator(2));
    }

    /**
     * Copies the next batch of up to countGlobalLoadMore rows from contentModels into listItem and
     * refreshes the adapter. Trace with 25 rows and a batch of 10: the first call sets the end to
     * 10 and copies rows 0 to 9; the second sets it to 20 and copies 10 to 19; the third has 5
     * left, takes the shorter branch and sets the end to 25, copying 20 to 24. startContentIndex
     * ends equal to the batch end each time.
     */
    private void fillData() {
        // Any call that shows data ends a pending pull-to-refresh spinner.
        if(swipeRefreshLayout.isRefreshing()) swipeRefreshLayout.setRefreshing(false);

        if(amountContentIndex<=contentModels.size()){
            if((contentModels.size() - startContentIndex)>=countGlobalLoadMore){
                amountContentIndex = startContentIndex + countGlobalLoadMore;
            }else{
                amountContentIndex = startContentIndex + (contentModels.size() - amountContentIndex);
            }
        }else{
            // An end past the list size is clamped to the size so get(i) stays in range.
            amountContentIndex = contentModels.size();
        }

        for (int i = startContentIndex; i < amountContentIndex; i ++) {
            listItem.add(contentModels.get(i));
            startContentIndex++;
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * True only when an active network exists and reports itself connected; a null active network
     * gives false.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Stores the picked day for the reminder and chains to the time picker; acts only when the
     * trailing hourOfDay flag is true. monthOfYear is zero-based as Calendar.MONTH expects, so one
     * is added before converting it to a month name, and the displayed year is the picked year
     * plus 543.
     */
    @Override
    public void onDateSet(DatePickerDialog dialog, int year, int monthOfYear, int dayOfMonth, boolean hourOfDay) {
        if(hourOfDay) {
            Calendar calendar = new GregorianCalendar();
            calendar.set(Calendar.YEAR,year);
            calendar.set(Calendar.MONTH,monthOfYear);
            calendar.set(Calendar.DAY_OF_MONTH,dayOfMonth);

            // Pads the day to two digits, so 5 becomes "05".
            String d = dayOfMonth < 10 ? "0" + dayOfMonth : "" + dayOfMonth;
            String m = TV.getConvertMonthTH(monthOfYear+1);
            String y = "" + (year+543);

            String date = d+" "+m+" "+y;
            Log.d("TAGG", "You picked the following date: " + date);
            currentDate = date;
            currentDateCalendar = calendar;

            callTimePicker();
        }
    }

    /**
     * Completes the reminder: merges the picked time into currentDateCalendar, rejects times too
     * close to now, otherwise saves currentTime and sets the alarm. Acts only when the trailing
     * hour flag is true.
     */
    @Override
    public void onTimeSet(ViewGroup viewGroup, int hourOfDay, int minute, boolean hour) {
        if(hour) {
            String h = hourOfDay < 10 ? "0" + hourOfDay : "" + hourOfDay;
            String m = minute < 10 ? "0" + minute : "" + minute;
            String finalTime = h + ":" + m;
            currentDateCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
            currentDateCalendar.set(Calendar.MINUTE, minute);
            Log.d("TAGG", "You picked the following time: " + finalTime);

            Calendar nowCalendar = Calendar.getInstance();
            // The picked time must be at least 4 minutes (240000 ms) ahead of now; e.g. at 10:00 a
            // pick of 10:03 is refused and 10:04 is accepted.
            long minTime = nowCalendar.getTimeInMillis()+(60000*4);
            long pickedTime = currentDateCalendar.getTimeInMillis();
            if(minTime>pickedTime){
                // The dialog cannot be dismissed by tapping outside; its only button reopens the
                // time picker, keeping the date already stored.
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
                        }).show();
            }else{
                currentTime = finalTime;
                callAlarmEvent();
            }
        }
    }

    /**
     * Schedules the alarm for currentModelPicker at currentDateCalendar and saves a matching
     * AlarmChannel row so the alarm list can show it. Needs currentModelPicker, currentDate and
     * currentTime set by the earlier picker steps.
     */
    private void callAlarmEvent() {
        // A visible search view means the reminder came from search, which chooses the analytics
        // call; both calls log the same event and parameter.
        if(mSearchView.isShown()) {
            setAnalyticSetAlarmSearch();
        }else{
            setAnalyticSetAlarm();
        }
        long alarmTimeMillis = currentDateCalendar.getTimeInMillis();
        AlarmManagerBroadcastReceiver alarm = new AlarmManagerBroadcastReceiver();
        alarm.setAlarm(getActivity(),currentModelPicker.getId(),currentModelPicker.getTitle(), alarmTimeMillis);

        // Replaces the shared realm field with a fresh default instance, writes the row in one
        // transaction and closes that instance.
        realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        AlarmChannel dataModel = new AlarmChannel();
        dataModel.setContent_id(currentModelPicker.getId());
        dataModel.setDescription(currentModelPicker.getDescription());
        dataModel.setLogo(currentModelPicker.getLogo());
        dataModel.setTitle(currentModelPicker.getTitle());
        dataModel.setDate(currentDate);
        dataModel.setTime(currentTime);
        dataModel.setTimeToMilli(alarmTimeMillis);
        realm.copyToRealm(dataModel);
        realm.commitTransaction();
        realm.close();

        Toast.makeText(getActivity(), "ตั้งเวลาเรียบร้อยแล้ว", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onResume() {
        // Logs the Home screen event on every resume, before the superclass handler.
        setAnalyticHome();
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Closes the instance held in the realm field.
        realm.close();
        super.onDestroy();
    }

    /**
     * Looks up the channel by id and shows one of two option sheets chosen by its favorite flag;
     * isSearchAnalytic chooses which favorite analytics call is made. Clock and share entries
     * behave the same in both sheets.
     */
    private void bottomSheetDialog(int id, final boolean isSearchAnalytic) {
        final ContentModel dModel = realm.where(ContentModel.class).equalTo("id",id).findFirst();
        if(dModel.isFavorite()){
            new BottomSheet.Builder(getActivity()).sheet(R.menu.menu_bottom_item_un_fav).listener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    switch (i) {
                        case R.id.un_fav:
                            // Un-favoriting re-queries the row inside its own transaction and
                            // resets the favorite timestamp to 0 together with the flag.
                            realm = Realm.getDefaultInstance();
                            realm.beginTransaction();
                            ContentModel currentContent = realm.where(ContentModel.class).equalTo("id",dModel.getId()).findFirst();
                            currentContent.setDate_fav_timestamp(0);
                            currentContent.setFavorite(false);
                            realm.commitTransaction();
                            realm.close();
                            dialogInterface.dismiss();
                            Toast.makeText(getActivity(),"ลบรายการสำเร็จ",Toast.LENGTH_SHORT).show();
                            break;
                        case R.id.clock:
                            setReminderChannel(dModel);
                            dialogInterface.dismiss();
                            break;
                        case R.id.share:
                            setShareChannel(dModel);
                            dialogInterface.dismiss();
                            break;
                        case R.id.close:
                            dialogInterface.dismiss();
                            break;
                    }
                }
            }).show();
        }else{
            new BottomSheet.Builder(getActivity()).sheet(R.menu.menu_bottom_item).listener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    switch (i){
                        case R.id.add_fav:
                            // Favoriting stamps the current time in milliseconds, which lets
                            // favorites be ordered by when they were added.
                            realm = Realm.getDefaultInstance();
                            realm.beginTransaction();
                            ContentModel currentContent = realm.where(ContentModel.class).equalTo("id",dModel.getId()).findFirst();
                            if(isSearchAnalytic){
                                setAnalyticFavSearch(currentContent.getTitle());
                            }else{
                                setAnalyticFav(currentContent.getTitle());
                            }
                            currentContent.setDate_fav_timestamp(Calendar.getInstance().getTimeInMillis());
                            currentContent.setFavorite(true);
                            realm.commitTransaction();
                            realm.close();
                            dialogInterface.dismiss();
                            Toast.makeText(getActivity(),"เพิ่มรายการสำเร็จ",Toast.LENGTH_SHORT).show();
                            break;
                        case R.id.clock:
                            setReminderChannel(dModel);
                            dialogInterface.dismiss();
                            break;
                        case R.id.share:
                            setShareChannel(dModel);
                            dialogInterface.dismiss();
                            break;
                        case R.id.close:
                            dialogInterface.dismiss();
                            break;
                    }
                }
            }).show();
        }
    }

    /**
     * Builds a share message from the channel title and a store listing address derived from the
     * package name, and posts it as a ShareDialogEvent for an EventBus subscriber to show.
     */
    private void setShareChannel(ContentModel currentModel) {
        String shareBody = "รับชม "+currentModel.getTitle()+" ได้ทาง ThaiTVLive \n" + "https://play.google.com/store/apps/details?id="+getActivity().getPackageName();
        ShareDialogEvent shareDialogEvent = new ShareDialogEvent(shareBody);
        EventBus.getDefault().post(shareDialogEvent);
    }

    /**
     * Remembers the channel the reminder is for, since the picker callbacks only receive date and
     * time.
     */
    private void setReminderChannel(ContentModel dModel) {
        currentModelPicker = dModel;
        callDatePicker();
    }

    /**
     * Opens the date picker on today with today as the earliest selectable day; the result arrives
     * in onDateSet.
     */
    private void callDatePicker() {
        // Initialize a new instance of DatePickerDialog
        // call back method . frag. must handle the event
        Calendar now = Calendar.getInstance();
        DatePickerDialog dpd = DatePickerDialog.newInstance(
                HomeTabFragment.this,
                now.get(Calendar.YEAR),
                now.get(Calendar.MONTH),
                now.get(Calendar.DAY_OF_MONTH)
        );

        dpd.setMinDate(now);
        dpd.show(getFragmentManager(), "DateDialog");
    }

    /**
     * Opens a grid time picker starting at the current time, in 24-hour form when the device
     * setting uses it; the result arrives in onTimeSet.
     */
    private void callTimePicker() {
        // Initialize a new instance of time picker dialog fragment
        Calendar now = Calendar.getInstance();
        GridTimePickerDialog tpd = GridTimePickerDialog.newInstance(
                HomeTabFragment.this,
                now.get(Calendar.HOUR_OF_DAY),
                now.get(Calendar.MINUTE),
                DateFormat.is24HourFormat(getActivity())
        );

        tpd.show(getFragmentManager(), "TimeDialog");
    }

    /**
     * Shows the sort popup just below and left of the tapped header view and wires its two
     * choices. Each choice sets the mode, updates both the header TextView and section 0's stored
     * title, re-queries Realm and restarts paging from the top. pos is not used.
     */
    private void showFilterPopup(View v,final int pos,final TextView titleView){
        int[] location = new int[2] ;

        // Get the x, y location and store it in the location[] array
        // location[0] = x, location[1] = y.
        v.getLocationOnScreen(location);

        //Initialize the Point with x, and y positions
        Point point = new Point();
        // Screen coordinates from getLocationOnScreen; the popup is placed 20 px left and 50 px
        // below this point.
        point.x = location[0];
        point.y = location[1];

        LayoutInflater layoutInflater
                = (LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.home_popup_option, null);
        View layoutF1 = popupView.findViewById(R.id.layout_f1);
        View layoutF2 = popupView.findViewById(R.id.layout_f2);

        final PopupWindow changeStatusPopUp = new PopupWindow(getActivity());
        changeStatusPopUp.setContentView(popupView);
        changeStatusPopUp.setBackgroundDrawable(getResources().getDrawable(R.drawable.shadow_small_width));
        changeStatusPopUp.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        changeStatusPopUp.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable so the popup takes input while shown.
        changeStatusPopUp.setFocusable(true);
        changeStatusPopUp.showAtLocation(popupView, Gravity.NO_GRAVITY,point.x-20,point.y+50);

        layoutF1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                titleView.setText(getString(R.string.home_f1));
                sections.get(0).setTitle(getString(R.string.home_f1));
                isRecommendMode = true;
                swipeRefreshLayout.setRefreshing(true);
                changeStatusPopUp.dismiss();

                RealmResults<ContentModel> dataModels;
                // isRecommendMode was just set to true, so the query sorts by priority.
                if(isRecommendMode) {
                    dataModels = realm.where(ContentModel.class).equalTo("status", 1).sort("priority", Sort.ASCENDING).findAll();
                }else{
                    dataModels = realm.where(ContentModel.class).equalTo("status", 1).sort("title", Sort.ASCENDING).findAll();
                }
                // Indexes, the scroll listener's page count and both lists are reset together so
                // fillData starts again from row 0.
                startContentIndex = 0;
                amountContentIndex = 0;
                scrollListener.clearCurrentPage();
                listItem.clear();
                contentModels.clear();
                contentModels.addAll(dataModels);
                progress.setVisibility(View.GONE);
                fillData();
            }
        });

        layoutF2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                titleView.setText(getString(R.string.home_f2));
                sections.get(0).setTitle(getString(R.string.home_f2));
                isRecommendMode = false;
                swipeRefreshLayout.setRefreshing(true);
                changeStatusPopUp.dismiss();

                RealmResults<ContentModel> dataModels;
                // isRecommendMode was just set to false, so the query sorts by title.
                if(isRecommendMode) {
                    dataModels = realm.where(ContentModel.class).equalTo("status", 1).sort("priority", Sort.ASCENDING).findAll();
                }else{
                    dataModels = realm.where(ContentModel.class).equalTo("status", 1).sort("title", Sort.ASCENDING).findAll();
                }
                startContentIndex = 0;
                amountContentIndex = 0;
                scrollListener.clearCurrentPage();
                listItem.clear();
                contentModels.clear();
                contentModels.addAll(dataModels);
                progress.setVisibility(View.GONE);
                fillData();
            }
        });
    }

    /**
     * Opens the player for a tapped grid item: PlayerActivity on tablets, PlayerPhoneActivity
     * otherwise, with the channel id as the exVIDEO extra. The intent is posted as a
     * TriggerAdsEvent instead of being started here.
     */
    private class OnItemClick implements HomeClipAdapter.iOnEventItemClick<ContentModel>{
        @Override
        public void iOnEventItemClick(View view, ContentModel data, int pos) {
            // Takes a fresh default instance into the realm field and opens a transaction around
            // the analytics and event post, committing and closing it afterwards.
            realm = Realm.getDefaultInstance();
            realm.beginTransaction();

            setAnalyticItemHomeClick();
            if(getResources().getBoolean(R.bool.isTablet)){
                final Intent i = new Intent(getActivity(), PlayerActivity.class);
                i.putExtra("exVIDEO",data.getId());
                TriggerAdsEvent triggerAdsEvent = new TriggerAdsEvent(i);
                EventBus.getDefault().post(triggerAdsEvent);
            }else{
                final Intent i = new Intent(getActivity(), PlayerPhoneActivity.class);
                i.putExtra("exVIDEO",data.getId());
                TriggerAdsEvent triggerAdsEvent = new TriggerAdsEvent(i);
                EventBus.getDefault().post(triggerAdsEvent);
            }
            realm.commitTransaction();
            realm.close();
        }
    }

    /**
     * Same player launch as a grid tap but for a search result, logging the search-click events
     * with the result title first.
     */
    private class OnItemSearchClick implements PersistentSearchView.iOnPSEventItemClick<org.dranonor.widget.persistentsearch.ContentModel>{
        @Override
        public void iOnPSEventItemClick(View view, org.dranonor.widget.persistentsearch.ContentModel data, int pos) {
            setAnalyticItemSearchClickWithTitle(data.getTitle());
            setAnalyticItemSearchClick();
            if(getResources().getBoolean(R.bool.isTablet)){
                final Intent i = new Intent(getActivity(), PlayerActivity.class);
                i.putExtra("exVIDEO",data.getId());
                TriggerAdsEvent triggerAdsEvent = new TriggerAdsEvent(i);
                EventBus.getDefault().post(triggerAdsEvent);
            }else{
                final Intent i = new Intent(getActivity(), PlayerPhoneActivity.class);
                i.putExtra("exVIDEO",data.getId());
                TriggerAdsEvent triggerAdsEvent = new TriggerAdsEvent(i);
                EventBus.getDefault().post(triggerAdsEvent);
            }
        }
    }

    /**
     * Option taps from search open the sheet with search-flavored favorite analytics.
     */
    private class OnOptionItemSearchClick implements PersistentSearchView.iOnPSEventOptionClick<org.dranonor.widget.persistentsearch.ContentModel>{
        @Override
        public void iOnPSEventOptionClick(View view, org.dranonor.widget.persistentsearch.ContentModel data, int pos) {
            bottomSheetDialog(data.getId(),true);
        }
    }

    /**
     * Option taps from the grid open the sheet with home-flavored favorite analytics.
     */
    private class OnOptionClick implements HomeClipAdapter.iOnEventOptionClick<ContentModel>{
        @Override
        public void iOnEventOptionClick(View view, ContentModel data, int pos) {
            bottomSheetDialog(data.getId(),false);
        }
    }

    /**
     * Clears the adapter, lists, indexes and scroll page count, then reloads from Realm;
     * fillDataAPI turns the spinner off again.
     */
    private class OnPullToRefresh implements SwipeRefreshLayout.OnRefreshListener{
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
     * Opens the alarm list screen with slide-in and slide-out bottom animations.
     */
    private class OnAlarmClick implements View.OnClickListener{
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(getActivity(), AlarmListActivity.class);
            Bundle b = ActivityOptions.makeCustomAnimation(getActivity(),
                    R.anim.slide_in_bottom,
                    R.anim.slide_out_bottom).toBundle();
            startActivity(intent,b);
        }
    }

    /**
     * Header filter taps open the sort popup anchored at the tapped view.
     */
    private class OnFilterItemClick implements SectionedGridRecyclerViewAdapter.iOnEventItemClick{
        @Override
        public void iOnEventItemClick(View view, int pos, TextView titleText) {
            showFilterPopup(view,pos,titleText);
        }
    }


    /**
     * Logs a favorite_channel event with the channel title.
     */
    private void setAnalyticFav(String title){
        Bundle bundle = new Bundle();
        bundle.putString("channel", title);
        mFirebaseAnalytics.logEvent("favorite_channel", bundle);
    }

    private void setAnalyticHome(){
        mFirebaseAnalytics.logEvent("Home", null);
    }

    /**
     * Logs a channel_acquisition event tagged with page Home.
     */
    private void setAnalyticItemHomeClick(){
        Bundle bundle = new Bundle();
        bundle.putString("page", "Home");
        mFirebaseAnalytics.logEvent("channel_acquisition", bundle);
    }

    private void setAnalyticSetAlarm(){
        Bundle bundle = new Bundle();
        bundle.putString("alarm", "YES");
        mFirebaseAnalytics.logEvent("alarm", bundle);
    }

    /**
     * Logs the same favorite_channel event and parameter as setAnalyticFav.
     */
    private void setAnalyticFavSearch(String title){
        Bundle bundle = new Bundle();
        bundle.putString("channel", title);
        mFirebaseAnalytics.logEvent("favorite_channel", bundle);
    }

    private void setAnalyticSearch(){
        mFirebaseAnalytics.logEvent("Search", null);
    }

    /**
     * Logs a search event carrying the picked result's title.
     */
    private void setAnalyticItemSearchClickWithTitle(String title){
        Bundle bundle = new Bundle();
        bundle.putString("channel", title);
        mFirebaseAnalytics.logEvent("search", bundle);
    }

    /**
     * Logs a channel_acquisition event tagged with page Search.
     */
    private void setAnalyticItemSearchClick(){
        Bundle bundle = new Bundle();
        bundle.putString("page", "Search");
        mFirebaseAnalytics.logEvent("channel_acquisition", bundle);
    }

    /**
     * Logs the same alarm event and parameter as setAnalyticSetAlarm.
     */
    private void setAnalyticSetAlarmSearch(){
        Bundle bundle = new Bundle();
        bundle.putString("alarm", "YES");
        mFirebaseAnalytics.logEvent("alarm", bundle);
    }
}
