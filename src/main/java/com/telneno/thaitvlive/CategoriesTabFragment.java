/*
 * Shows the content items of one category in a RecyclerView and lets the user pick the category,
 * open an item, favorite it, share it or set a reminder for it. Loading is a chain of three
 * asynchronous calls: fillDataCategoryAPI fetches the categories and picks one,
 * callAPIGetContentByID fetches that category's items, and callAPIGetOnlineUser merges online
 * counts, sorts by priority and fills the adapter. On phones the list sits in a sectioned adapter
 * whose single header shows the category and opens a popup picker. On tablets a side ListView
 * holds the categories instead. The parallel lists filterList and filterModelList, the index
 * currentCatIndex, the id currentCatID and the shared realm field are the state these steps pass
 * between them.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import br.com.zbra.androidlinq.Linq;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.cocosw.bottomsheet.BottomSheet;
import com.telneno.thaitvlive.api.ApiControlBaseService;
import com.telneno.thaitvlive.api.ApiSaveUserOnlineRealM;
import com.telneno.thaitvlive.api.CallApiService;
import com.telneno.thaitvlive.event.ShareDialogEvent;
import com.telneno.thaitvlive.event.TriggerAdsEvent;
import com.telneno.thaitvlive.model.AlarmChannel;
import com.telneno.thaitvlive.model.CategoryModel;
import com.telneno.thaitvlive.model.ContentModel;
import com.telneno.thaitvlive.model.UserOnline;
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
import io.realm.RealmList;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.dranonor.widget.persistentsearch.PersistentSearchView;
import org.dranonor.widget.persistentsearch.SearchItem;
import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements both picker listeners so that a reminder runs date picker, then time picker, then
 * callAlarmEvent, all using fields of this fragment.
 */
public class CategoriesTabFragment extends AbstractFragment implements DatePickerDialog.OnDateSetListener, BottomSheetTimePickerDialog.OnTimeSetListener {
    /**
     * Bundle keys for the current category id and the first visible list position, written in
     * onSaveInstanceState and read back in onCreateView.
     */
    private static final String SAVE_STATE_ID = "saveSTATEID";
    private static final String SAVE_STATE_POSITION = "saveSTATEPosition";

    private View view;

    private SwipeRefreshLayout swipeRefreshLayout;
    private EndlessRecyclerViewScrollListener scrollListener;
    private RecyclerView recyclerView;
    private ProgressBar progress;
    private SectionedGridRecyclerViewAdapter mSectionedAdapter;
    private GridLayoutManager gridLayoutManager;
    private CategoriesTabAdapter adapter;
    private ContactListLeftAdapter adapterCate;
    private ListView list_category;
    private View list_category_layout;
    private View logo;

    private PersistentSearchView mSearchView;
    private View mSearchTintView;
    private View searchIcon;
    private View alarm;

    private PopupWindow popupWindow;
    /**
     * Holds exactly one section, at index 0; its title is kept equal to the current category name,
     * and every category change rewrites it.
     */
    private List<SectionedGridRecyclerViewAdapter.Section> sections;

    /**
     * Id of the category whose items are shown or being loaded; set at the start of
     * callAPIGetContentByID, before the request finishes.
     */
    private int currentCatID;
    private String currentCatName;
    /**
     * Items currently shown; after each load this reference is replaced by a new list sorted by
     * priority, so code that holds the old reference does not see later contents.
     */
    private List<ContentModel> listItem = new ArrayList<>();
    /**
     * filterModelList and filterList are filled together in the same loop, so position i in one
     * matches position i in the other; the popup and tablet list clicks rely on that.
     */
    private ArrayList<CategoryModel> filterModelList = new ArrayList<CategoryModel>();
    private ArrayList<String> filterList = new ArrayList<String>();
    private Realm realm;
    /**
     * Restored from saved state only; every later load scrolls back to this same position.
     */
    private int lastVisibleItem = 0;
    /**
     * The pending reminder is carried across the picker callbacks in these fields: onDateSet fills
     * the calendar and date text, onTimeSet adds the time, and callAlarmEvent reads them all with
     * currentModelPicker.
     */
    private Calendar currentDateCalendar;
    private String currentDate;
    private String currentTime;
    private ContentModel currentModelPicker;

    private View toolbar_main_layout;
    /**
     * Index into filterModelList of the selected category; pull-to-refresh and the tablet
     * selection marker both depend on it staying in range of that list.
     */
    private int currentCatIndex;

    private FirebaseAnalytics mFirebaseAnalytics;


    public CategoriesTabFragment() {
    }

    /**
     * Arguments are set to an empty bundle; all state comes from saved instance state or from
     * network loads.
     */
    public static CategoriesTabFragment newInstance() {
        CategoriesTabFragment fragment = new CategoriesTabFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance opened here is replaced in callAPIGetOnlineUser and closed in onDestroy;
        // refresh brings it up to date before first use.
        realm = Realm.getDefaultInstance();
        realm.refresh();
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_cate_tab, container, false);


        logo = view.findViewById(R.id.logo);
        list_category_layout = view.findViewById(R.id.list_category_layout);
        list_category = view.findViewById(R.id.list_category);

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


        // The content adapter is built over listItem, which is empty at this point and filled
        // after the load chain finishes.
        adapter = new CategoriesTabAdapter(getActivity(), listItem);
        // Span count 1 gives a single-column list.
        gridLayoutManager = new GridLayoutManager(getActivity(), 1);

        adapter.setOnItemClickEvent(new OnItemClick());
        adapter.setOnOptionClickEvent(new OnOptionClick());

        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setHasFixedSize(true);

        this.sections = new ArrayList<SectionedGridRecyclerViewAdapter.Section>();
        // The placeholder title "-" is shown until the categories load and fillDataCategoryAPI
        // sets the real name.
        this.sections.add(new SectionedGridRecyclerViewAdapter.Section(0, "-"));

        // Tablets use the plain adapter because categories are chosen from the side list; phones
        // wrap it so the header section can open the category popup.
        if (getResources().getBoolean(R.bool.isTablet)) {
            recyclerView.setAdapter(adapter);
        } else {

            //Add your adapter to the sectionAdapter
            SectionedGridRecyclerViewAdapter.Section[] dummy = new SectionedGridRecyclerViewAdapter.Section[sections.size()];
            mSectionedAdapter = new SectionedGridRecyclerViewAdapter(getActivity(), R.layout.section, recyclerView, adapter);
            mSectionedAdapter.setSections(sections.toArray(dummy));
            mSectionedAdapter.setOnFilterClickEvent(new OnFilterClick());
            //Apply this adapter to the RecyclerView

            recyclerView.setAdapter(mSectionedAdapter);
        }


        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh);
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.black));
        // Offsets for the pull-to-refresh spinner differ per device type so it clears the phone
        // toolbar; values are start and end pixel offsets.
        if (getResources().getBoolean(R.bool.isTablet)) {
            swipeRefreshLayout.setProgressViewOffset(false, 0, 250);
        } else {
            swipeRefreshLayout.setProgressViewOffset(false, 50, 300);
        }
        swipeRefreshLayout.setOnRefreshListener(new OnPullToRefresh());

        // onLoadMore requests nothing, so there is no paging; the listener only hides the toolbar
        // on scroll one way and shows it the other way.
        scrollListener = new EndlessRecyclerViewScrollListener(gridLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
            }

            @Override
            public void onHide() {
                hideViews();
            }

            @Override
            public void onShow() {
                showViews();
            }
        };

        // Adds the scroll listener to RecyclerView
        recyclerView.addOnScrollListener(scrollListener);

        // After recreation the saved id is passed on, so fillDataCategoryAPI reselects that
        // category and the list later scrolls to the saved position.
        if (savedInstanceState != null) {
            currentCatID = savedInstanceState.getInt(SAVE_STATE_ID, 0);
            lastVisibleItem = savedInstanceState.getInt(SAVE_STATE_POSITION, 0);
            progress.setVisibility(View.VISIBLE);
            listItem.clear();
            adapter.clearAll();
            // Without a token no request is sent.
            if (TV.getInstance().getToken() != null)
                fillDataCategoryAPI(currentCatID);
        } else {
            progress.setVisibility(View.VISIBLE);
            adapter.clearAll();
            listItem.clear();
            if (TV.getInstance().getToken() != null) {
                // The id -1 tells fillDataCategoryAPI to pick the category named "Digital TV"
                // instead of matching an id.
                fillDataCategoryAPI(-1);
            }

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
     * Opens the category popup once, on phones with a token, and clears the first-run flag first
     * so it never shows twice. Any exception, such as getResources failing when the fragment is
     * not attached, is swallowed.
     */
    public void callFirstDialog() {
        try {
            if (!getResources().getBoolean(R.bool.isTablet) && TV.getInstance().getToken() != null) {
                if (TV.getInstance().isFirstCategory(getActivity())) {
                    TV.getInstance().setFirstCategory(getActivity(), false);
                    // A null TextView makes popupWindowFilter use its fixed screen position and
                    // makes the chosen name go to the section title.
                    popupWindowFilter(logo, 0, null);
                }
            }
        } catch (Exception e) {

        }
    }

    private void setUpSearchView() {

        // Tapping the tint overlay behind the search box closes the editing state, which in turn
        // fades the tint out.
        mSearchTintView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mSearchView.cancelEditing();

            }

        });
        // The home button only shows a toast.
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
                setAnalyticSearch();
                //Use this to tint the screen
                mSearchTintView.setVisibility(View.VISIBLE);
                // The tint becomes visible first so the alpha fade-in can be seen; the analytics
                // event is logged on every open.
                mSearchTintView.animate().alpha(1.0f).setDuration(300).setListener(new SimpleAnimationListener()).start();

            }

            @Override
            public void onSearchEditClosed() {
                // Visibility is set to GONE only once the fade finishes; hiding it earlier would
                // cut the animation, and leaving it visible would keep catching taps.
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
                // Returns true only when it closed an active edit, so a back press then does
                // nothing else.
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
                // Suggestions are only logged; returning false leaves handling to the search view.
                Log.d("onSuggestion", searchItem.getTitle());
                return false;
            }

            @Override
            public void onSearchCleared() {
            }

        });

    }

    private void openSearch() {


        // The search view is positioned from the search icon before it opens.
        mSearchView.setStartPositionFromMenuItem(searchIcon);
        mSearchView.openSearch();

    }



    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(SAVE_STATE_ID, currentCatID);
        // The scroll position is saved only when the adapter has items; otherwise onCreateView
        // reads the default 0.
        if (adapter != null && adapter.getItemCount() != 0) {
            outState.putInt(SAVE_STATE_POSITION, gridLayoutManager.findFirstVisibleItemPosition());
        }

    }

    /**
     * Loads all categories, rebuilds both filter lists and picks one index: a category whose id
     * equals currentCat, or, when currentCat is -1, the one named "Digital TV"; with no match it
     * stays 0. Because && binds tighter than ||, for ids 3, 7, 9 with names A, Digital TV, C,
     * currentCat 9 gives index 2, -1 gives 1, and 5 gives 0. It then loads that category's
     * content.
     */
    private void fillDataCategoryAPI(final int currentCat) {
        final CallApiService service = ApiControlBaseService.call().retrofit().create(CallApiService.class);
        RequestBody body = RequestBody.create(MediaType.parse("text/plain"), TV.getInstance().getToken());
        Call<ArrayList<CategoryModel>> call2 = service.postGetCategoryAll(body);
        call2.enqueue(new Callback<ArrayList<CategoryModel>>() {
            @Override
            public void onResponse(Call<ArrayList<CategoryModel>> call, Response<ArrayList<CategoryModel>> response) {
                if (response.body() != null) {
                    if (response.body().size() != 0) {
                        // Both lists are cleared together to keep their positions aligned; this
                        // happens only on a non-empty response, so an empty or failed response
                        // keeps the previous categories.
                        filterList.clear();
                        filterModelList.clear();
                        CategoryModel current;
                        int index = 0;
                        for (int i = 0; i < response.body().size(); i++) {
                            current = response.body().get(i);
                            filterList.add(current.getName());
                            filterModelList.add(current);

                            if (current.getId() == currentCat || currentCat == -1 && (current.getName().equals("Digital TV"))) {
                                index = i;
                            }
                        }
                        // The tablet side list is built only while the fragment is attached,
                        // because getResources needs an activity.
                        if (getActivity() != null) {
                            if (getResources().getBoolean(R.bool.isTablet)) {
                                // Marks the picked category so the side list draws it selected;
                                // OnItemCategoryClick later clears this flag by currentCatIndex.
                                filterModelList.get(index).setSelect(true);
                                categoryForTablet();
                            }

                        }
                        currentCatIndex = index;
                        // The header title is set before the content request so it shows while
                        // items load.
                        sections.get(0).setTitle(filterModelList.get(currentCatIndex).getName());
                        callAPIGetContentByID(filterModelList.get(currentCatIndex).getId(), filterModelList.get(currentCatIndex).getName());

                    } else {
                        progress.setVisibility(View.GONE);
                        swipeRefreshLayout.setRefreshing(false);
                        if (isAdded())
                            Toast.makeText(getActivity(), "ไม่พบข้อมูล", Toast.LENGTH_SHORT).show();
                    }

                } else {
                    progress.setVisibility(View.GONE);
                    swipeRefreshLayout.setRefreshing(false);
                    if (isAdded())
                        Toast.makeText(getActivity(), "พบข้อผิดพลาดในการดึงข้อมูล", Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onFailure(Call<ArrayList<CategoryModel>> call, Throwable t) {
                progress.setVisibility(View.GONE);
                swipeRefreshLayout.setRefreshing(false);
                if (isAdded())
                    Toast.makeText(getActivity(), "พบข้อผิดพลาดในการดึงข้อมูล", Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Records id and name first, so a later refresh repeats this category even if the request
     * fails. Keeps only items with status 1 before asking for online counts; for statuses 1, 0, 1
     * two items go on. An all-filtered list still goes on and ends as an empty list.
     */
    private void callAPIGetContentByID(final int id, final String name) {
        currentCatID = id;
        currentCatName = name;
        adapter.setCurrentCatName(name);
        final CallApiService service = ApiControlBaseService.call().retrofit().create(CallApiService.class);
        RequestBody body = RequestBody.create(MediaType.parse("text/plain"), TV.getInstance().getToken());
        Call<RealmList<ContentModel>> call2 = service.postGetContentByCatID(id, body);
        call2.enqueue(new Callback<RealmList<ContentModel>>() {
            @Override
            public void onResponse(Call<RealmList<ContentModel>> call, Response<RealmList<ContentModel>> response) {
                if (response.body() != null) {
                    if (response.body().size() != 0) {

                        List<ContentModel> body = Linq.stream(response.body())
                                .where(c -> c.getStatus() == 1)
                                .toList();
                        callAPIGetOnlineUser(body);

                    } else {
                        progress.setVisibility(View.GONE);
                        swipeRefreshLayout.setRefreshing(false);
                        if (isAdded())
                            Toast.makeText(getActivity(), "ไม่พบข้อมูล", Toast.LENGTH_SHORT).show();
                    }

                } else {
                    progress.setVisibility(View.GONE);
                    swipeRefreshLayout.setRefreshing(false);
                    if (isAdded())
                        Toast.makeText(getActivity(), "พบข้อผิดพลาดในการดึงข้อมูล", Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onFailure(Call<RealmList<ContentModel>> call, Throwable t) {
                progress.setVisibility(View.GONE);
                swipeRefreshLayout.setRefreshing(false);
                if (isAdded())
                    Toast.makeText(getActivity(), "พบข้อผิดพลาดในการดึงข้อมูล", Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * getActiveNetworkInfo returns null when no network is active, which counts as unavailable
     * here.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Swaps the shared realm field for a fresh, refreshed instance; bottomSheetDialog queries this
     * new instance and onDestroy closes it. Then fetches online counts for all content and merges
     * them into body.
     */
    private void callAPIGetOnlineUser(final List<ContentModel> body) {
        realm.close();
        realm = Realm.getDefaultInstance();
        realm.refresh();
        final CallApiService service = ApiControlBaseService.call().retrofit().create(CallApiService.class);
        RequestBody body2 = RequestBody.create(MediaType.parse("text/plain"), TV.getInstance().getToken());
        Call<RealmList<UserOnline>> call2 = service.postGetOnlineUserAll(body2);
        call2.enqueue(new Callback<RealmList<UserOnline>>() {
            @Override
            public void onResponse(Call<RealmList<UserOnline>> call, Response<RealmList<UserOnline>> response) {

                if (response.body() != null) {
                    // Online users are stored through the helper first; the list is built in its
                    // callback whether or not the save succeeded, and a failure is only logged.
                    ApiSaveUserOnlineRealM.call().with(getActivity(), response.body()).run(new ApiSaveUserOnlineRealM.OnCallBack() {
                        @Override
                        public void onSuccess(boolean is) {
                            if (!is) {
                                Log.e("TAGG", "Category Save User Online Error");
                            }


                            progress.setVisibility(View.GONE);
                            swipeRefreshLayout.setRefreshing(false);
                            // Cleared before filling so items from an earlier load are not
                            // duplicated.
                            listItem.clear();
                            for (ContentModel con : body) {
                                // For each content item, the first UserOnline whose content id
                                // equals the item's id supplies its online count; an item with
                                // none keeps the count it came with.
                                List<UserOnline> users = Linq.stream(response.body())
                                        .where(t -> t.getContent_id() == con.getId())
                                        .toList();
                                if (!users.isEmpty())
                                    con.setUser_online(users.get(0).getOnline());
                                listItem.add(con);
                            }

                            // Sorts ascending by priority into a new list, for example priorities
                            // 3, 1, 2 become 1, 2, 3.
                            listItem = Linq.stream(listItem).orderBy(a -> a.getPriority()).toList();

                            adapter.clearAll();
                            adapter.addItems(listItem);

                            adapter.notifyDataSetChanged();

                            // Scrolls to the saved first visible position; it is 0 unless state
                            // was restored.
                            recyclerView.scrollToPosition(lastVisibleItem);
                        }
                    });

                } else {
                    // With no online data the items keep the counts they arrived with and are only
                    // sorted and shown.
                    progress.setVisibility(View.GONE);
                    swipeRefreshLayout.setRefreshing(false);
                    listItem.addAll(body);
                    listItem = Linq.stream(listItem).orderBy(a -> a.getPriority()).toList();

                    adapter.clearAll();
                    adapter.addItems(listItem);

                }
            }

            @Override
            public void onFailure(Call<RealmList<UserOnline>> call, Throwable t) {
                progress.setVisibility(View.GONE);
                swipeRefreshLayout.setRefreshing(false);
                // The list is filled only while the fragment is attached; the spinners stop either
                // way.
                if (isAdded()) {
                    listItem.addAll(body);
                    listItem = Linq.stream(listItem).orderBy(a -> a.getPriority()).toList();

                    adapter.clearAll();
                    adapter.addItems(listItem);
                }
            }
        });
    }

    /**
     * Opens the tapped item by wrapping a player intent, carrying the content id under "exVIDEO",
     * in a TriggerAdsEvent posted on the default EventBus; the intent is not started here. Tablets
     * get PlayerActivity and phones PlayerPhoneActivity.
     */
    private class OnItemClick implements CategoriesTabAdapter.iOnEventItemClick<ContentModel> {

        @Override
        public void iOnEventItemClick(View view, ContentModel object, int position) {
            setAnalyticItemHomeClick();
            if (getResources().getBoolean(R.bool.isTablet)) {
                Intent go = new Intent(getActivity(), PlayerActivity.class);
                go.putExtra("exVIDEO", object.getId());
                TriggerAdsEvent event = new TriggerAdsEvent(go);
                EventBus.getDefault().post(event);

            } else {

                Intent go = new Intent(getActivity(), PlayerPhoneActivity.class);
                go.putExtra("exVIDEO", object.getId());
                TriggerAdsEvent event = new TriggerAdsEvent(go);
                EventBus.getDefault().post(event);

            }
        }
    }

    private class OnOptionClick implements CategoriesTabAdapter.iOnEventOptionClick<ContentModel> {

        @Override
        public void iOnEventOptionClick(View view, ContentModel object, int position) {
            // false marks the sheet as opened from the main list, which picks the favorite
            // analytics event.
            bottomSheetDialog(object.getId(), false);
        }
    }

    private class OnPullToRefresh implements SwipeRefreshLayout.OnRefreshListener {

        @Override
        public void onRefresh() {
            // Reloads only the current category's content and reuses the category list from the
            // last load; without one, the categories are loaded again.
            swipeRefreshLayout.setRefreshing(true);
            adapter.clearAll();
            // Resets the scroll listener's page state along with clearing the items.
            scrollListener.clearCurrentPage();
            listItem.clear();
            if (TV.getInstance().getToken() != null && filterModelList.isEmpty()) {
                fillDataCategoryAPI(currentCatID);
            } else if (TV.getInstance().getToken() != null) {
                // Uses currentCatIndex into filterModelList, so it must still point at the
                // category whose id is currentCatID.
                adapter.setCurrentCatName(filterModelList.get(currentCatIndex).getName());
                callAPIGetContentByID(currentCatID, filterModelList.get(currentCatIndex).getName());
            } else {
                // Without a token nothing loads, so the spinner is stopped at once.
                swipeRefreshLayout.setRefreshing(false);
            }
        }
    }

    /**
     * Handles a pick in the category popup. tv is the header TextView on phones, or null when the
     * popup came from callFirstDialog; either way the section title ends up with the new name,
     * since it is set again below. position indexes both filter lists, which must be aligned.
     */
    private class onFilterClickListener implements AdapterView.OnItemClickListener {
        private TextView tv;

        public onFilterClickListener(TextView tv) {
            this.tv = tv;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            swipeRefreshLayout.setRefreshing(true);
            adapter.clearAll();
            scrollListener.clearCurrentPage();
            listItem.clear();
            if (tv != null)
                tv.setText(filterList.get(position));
            else
                sections.get(0).setTitle(filterList.get(position));
            setAnalyticChooseCat(filterList.get(position));
            sections.get(0).setTitle(filterModelList.get(position).getName());
            adapter.setCurrentCatName(filterModelList.get(position).getName());
            currentCatIndex = position;
            callAPIGetContentByID(filterModelList.get(position).getId(), filterModelList.get(position).getName());
            // Dismisses the popup stored in the field by popupWindowFilter; each new popup
            // replaces that field.
            popupWindow.dismiss();

        }

    }

    private class OnFilterClick implements SectionedGridRecyclerViewAdapter.iOnEventItemClick {

        @Override
        public void iOnEventItemClick(View view, int position, TextView tv) {
            // The header passes its own TextView so the picked name can be written straight into
            // it.
            popupWindowFilter(view, position, tv);


        }
    }

    private class OnAlarmClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Intent go = new Intent(getActivity(), AlarmListActivity.class);
            startActivity(go);
            // The slide-in animation replaces the default transition for the alarm list.
            getActivity().overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_bottom);
        }
    }

    private class OnItemSearchClick implements PersistentSearchView.iOnPSEventItemClick<org.dranonor.widget.persistentsearch.ContentModel> {

        @Override
        public void iOnPSEventItemClick(View itemView, org.dranonor.widget.persistentsearch.ContentModel object, int position) {
            // Logs two events: the picked title under "search", then the page under
            // "channel_acquisition".
            setAnalyticItemSearchClickWithTitle(object.getTitle());
            setAnalyticItemSearchClick();
            if (getResources().getBoolean(R.bool.isTablet)) {
                Intent go = new Intent(getActivity(), PlayerActivity.class);
                go.putExtra("exVIDEO", object.getId());
                TriggerAdsEvent event = new TriggerAdsEvent(go);
                EventBus.getDefault().post(event);

            } else {
                Intent go = new Intent(getActivity(), PlayerPhoneActivity.class);
                go.putExtra("exVIDEO", object.getId());
                TriggerAdsEvent event = new TriggerAdsEvent(go);
                EventBus.getDefault().post(event);
            }
        }
    }

    private class OnOptionItemSearchClick implements PersistentSearchView.iOnPSEventOptionClick<org.dranonor.widget.persistentsearch.ContentModel> {

        @Override
        public void iOnPSEventOptionClick(View itemView, org.dranonor.widget.persistentsearch.ContentModel object, int position) {
            // true marks the sheet as opened from search, which picks the search favorite event.
            bottomSheetDialog(object.getId(), true);
        }
    }

    /**
     * Builds the tablet side list from filterModelList with a header row and shows its container;
     * selection flags on the models drive how rows are drawn.
     */
    private void categoryForTablet() {
        adapterCate = new ContactListLeftAdapter(getActivity(), filterModelList);
        adapterCate.setOnItemClickEvent(new OnItemCategoryClick());
        View header = getLayoutInflater().inflate(R.layout.clip_item_cat_header, null);
        list_category.addHeaderView(header);
        list_category.setAdapter(adapterCate);
        list_category_layout.setVisibility(View.VISIBLE);
    }

    /**
     * Moves the selection flag from the old index to the clicked one before redrawing, so exactly
     * one category shows selected, then loads the clicked category.
     */
    private class OnItemCategoryClick implements ContactListLeftAdapter.iOnItemAdapterClick<CategoryModel> {

        @Override
        public void onItemEvent(View view, final CategoryModel object, final int position) {
            progress.setVisibility(View.VISIBLE);
            adapter.clearAll();
            scrollListener.clearCurrentPage();
            listItem.clear();
            filterModelList.get(currentCatIndex).setSelect(false);
            currentCatIndex = position;
            filterModelList.get(currentCatIndex).setSelect(true);
            adapterCate.notifyDataSetChanged();
            sections.get(0).setTitle(filterModelList.get(position).getName());
            adapter.setCurrentCatName(filterModelList.get(position).getName());
            callAPIGetContentByID(filterModelList.get(position).getId(), filterModelList.get(position).getName());

        }
    }

    /**
     * Shows the category list in a popup. With tv null it opens at fixed point (30, 270), drawn at
     * (10, 320) after the -20/+50 offsets; otherwise at the anchor's screen position, so a view at
     * (100, 200) gives (80, 250).
     */
    private void popupWindowFilter(View view, int position, final TextView tv) {
        Point p = null;
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        p = new Point();
        if (tv == null) {
            p.x = 30;
            p.y = 270;
        } else {
            p.x = location[0];
            p.y = location[1];
        }

        // A new popup is created each time and kept in the field so onFilterClickListener can
        // dismiss it.
        popupWindow = new PopupWindow(getActivity());

        // This local ArrayAdapter hides the fragment's adapter field inside this method; it shows
        // the names in filterList.
        ArrayAdapter adapter = new ArrayAdapter(getActivity(), R.layout.clip_item_popup, filterList);

        ListView categoryListView = new ListView(getActivity());
        categoryListView.setAdapter(adapter);
        categoryListView.setDividerHeight(0);


        categoryListView.setOnItemClickListener(new onFilterClickListener(tv));

        // Set content view
        popupWindow.setFocusable(true);
        popupWindow.setWidth(dpToPx(160));
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.shadow_small_width));

        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setContentView(categoryListView);

        popupWindow.showAtLocation(categoryListView, Gravity.NO_GRAVITY, p.x - 20, p.y + 50);

    }

    /**
     * Slides the phone toolbar back to its resting place; the animator starts on its own without
     * start().
     */
    private void showViews() {
        if (!getResources().getBoolean(R.bool.isTablet)) {
            toolbar_main_layout.animate()
                    .translationY(0)
                    .setInterpolator(new DecelerateInterpolator(2));
        }
    }

    /**
     * Moves the toolbar up by its own height so it slides fully off screen; tablets keep it fixed.
     */
    private void hideViews() {
        if (!getResources().getBoolean(R.bool.isTablet)) {
            toolbar_main_layout.animate()
                    .translationY(-(toolbar_main_layout.getHeight()))
                    .setInterpolator(new AccelerateInterpolator(2));
        }
    }

    /**
     * Acts only when isNegativeButtonClick is true. Builds a calendar from now with the picked
     * day, month and year, so hour and minute stay current until onTimeSet. The display day is
     * zero-padded, 5 becoming "05", and the zero-based month is raised by one before conversion.
     */
    @Override
    public void onDateSet(DatePickerDialog dialog, int year, int monthOfYear, int dayOfMonth, boolean isNegativeButtonClick) {
        if (isNegativeButtonClick) {
            Calendar c = new GregorianCalendar();
            c.set(Calendar.YEAR, year);
            c.set(Calendar.MONTH, monthOfYear);
            c.set(Calendar.DAY_OF_MONTH, dayOfMonth);

            String d = dayOfMonth < 10 ? "0" + dayOfMonth : dayOfMonth + "";
            String m = TV.getConvertMonthTH(monthOfYear + 1);
            // Buddhist calendar year
            String y = (year + 543) + "";

            String date = d + " " + m + " " + y;

            Log.d("TAGG", "You picked the following date: " + date);
            currentDate = date;
            currentDateCalendar = c;
            callTimePicker();
        }
    }

    @Override
    public void onTimeSet(ViewGroup viewGroup, int hourOfDay, int minute, boolean isNegativeButtonClick) {
        if (isNegativeButtonClick) {

            String h = hourOfDay < 10 ? "0" + hourOfDay : hourOfDay + "";
            String min = minute < 10 ? "0" + minute : minute + "";
            String time = h + ":" + min;

            currentDateCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
            currentDateCalendar.set(Calendar.MINUTE, minute);

            Log.d("TAGG", "You picked the following time: " + time);
            // The alarm must be at least four minutes ahead
            if (Calendar.getInstance().getTimeInMillis() + 240000 > currentDateCalendar.getTimeInMillis()) {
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
     * Logs the alarm event, with the search variant when the search view is shown, schedules the
     * alarm for the picked item at the calendar's time, then saves a matching AlarmChannel row
     * holding the same millis plus the date and time text.
     */
    private void callAlarmEvent() {
        if (mSearchView.isShown()) {
            setAnalyticSetAlarmSearch();
        } else {
            setAnalyticSetAlarm();
        }

        long alarmTimeMillis = currentDateCalendar.getTimeInMillis();

        AlarmManagerBroadcastReceiver alarm = new AlarmManagerBroadcastReceiver();
        alarm.setAlarm(getActivity(), currentModelPicker.getId(), currentModelPicker.getTitle(), alarmTimeMillis);

        // Opens a Realm instance into the shared field for this write and closes it after commit.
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

        realm.copyToRealm(alarmChannel);
        realm.commitTransaction();
        realm.close();
        Toast.makeText(getActivity(), "ตั้งเวลาเรียบร้อยแล้ว", Toast.LENGTH_SHORT).show();
    }

    /**
     * Builds the share text from the item title and a store link made from the app's package name,
     * and posts it as a ShareDialogEvent for a subscriber to show.
     */
    private void setShareChannel(ContentModel current) {
        String strTitle = "รับชม " + current.getTitle() + " ได้ทาง ThaiTVLive \n" + "https://play.google.com/store/apps/details?id=" + getActivity().getPackageName();
        ShareDialogEvent event = new ShareDialogEvent(strTitle);
        EventBus.getDefault().post(event);
    }

    private void setReminderChannel(ContentModel current) {
        // Keeps the item for callAlarmEvent, which runs only after both pickers finish.
        currentModelPicker = current;
        callDatePicker();


    }

    private void callDatePicker() {
        Calendar now = Calendar.getInstance();
        DatePickerDialog dpd = DatePickerDialog.newInstance(
                this,
                now.get(Calendar.YEAR), // Initial year selection
                now.get(Calendar.MONTH), // Initial month selection
                now.get(Calendar.DAY_OF_MONTH) // Inital day selection
        );
        // Days before today cannot be picked; time is checked later in onTimeSet.
        dpd.setMinDate(now);
        dpd.show(getFragmentManager(), "DateDialog");
    }

    private void callTimePicker() {
        Calendar now = Calendar.getInstance();
        GridTimePickerDialog.newInstance(
                this,
                now.get(Calendar.HOUR_OF_DAY),  // Initial hour selection
                now.get(Calendar.MINUTE),       // Initial minute selection
                DateFormat.is24HourFormat(getActivity())
        ).show(getFragmentManager(), "TimeDialog");
    }

    /**
     * Looks the item up in the shared realm by id and shows one of two sheets by its favorite
     * flag. Both have reminder, share and close; a favorite gets remove, which zeroes the
     * timestamp and clears the flag, and others get add, which stamps the current time. Each write
     * runs in a transaction on a freshly opened instance.
     */
    private void bottomSheetDialog(final int cid, final boolean isSearch) {
        final ContentModel contentModel = realm.where(ContentModel.class)
                .equalTo("id", cid)
                .findFirst();
        if (contentModel.isFavorite()) {

            new BottomSheet.Builder(getActivity()).sheet(R.menu.menu_bottom_item_un_fav).listener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {

                        case R.id.clock:
                            setReminderChannel(contentModel);
                            dialog.dismiss();
                            break;
                        case R.id.un_fav:
                            realm = Realm.getDefaultInstance();
                            realm.beginTransaction();
                            ContentModel delete = realm.where(ContentModel.class)
                                    .equalTo("id", contentModel.getId())
                                    .findFirst();
                            delete.setDate_fav_timestamp(0L);
                            delete.setFavorite(false);
                            realm.commitTransaction();
                            realm.close();
                            dialog.dismiss();
                            Toast.makeText(getActivity(), "ลบรายการสำเร็จ", Toast.LENGTH_SHORT).show();
                            break;
                        case R.id.share:
                            setShareChannel(contentModel);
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
                            realm = Realm.getDefaultInstance();
                            realm.beginTransaction();
                            ContentModel unique = realm.where(ContentModel.class)
                                    .equalTo("id", contentModel.getId())
                                    .findFirst();
                            // Picks the analytics event by where the sheet was opened; it is
                            // logged inside the open transaction.
                            if (isSearch) {
                                setAnalyticFavSearch(unique.getTitle());
                            } else {
                                setAnalyticFav(unique.getTitle());
                            }
                            unique.setDate_fav_timestamp(Calendar.getInstance().getTimeInMillis());
                            unique.setFavorite(true);
                            realm.commitTransaction();
                            realm.close();
                            dialog.dismiss();
                            Toast.makeText(getActivity(), "เพิ่มรายการสำเร็จ", Toast.LENGTH_SHORT).show();
                            break;

                        case R.id.clock:
                            setReminderChannel(contentModel);
                            dialog.dismiss();
                            break;
                        case R.id.share:
                            setShareChannel(contentModel);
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
     * Logs the favorite title under "favorite_channel" with key "channel".
     */
    private void setAnalyticFav(String title) {
        Bundle params = new Bundle();
        params.putString("channel", title);
        mFirebaseAnalytics.logEvent("favorite_channel", params);
    }


    @Override
    public void onResume() {
        // Logs the category screen event on every resume, before the superclass call.
        setAnalyticCategory();
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Closes whichever instance the realm field holds at this point.
        realm.close();
        super.onDestroy();
    }

    private void setAnalyticCategory() {
        mFirebaseAnalytics.logEvent("Category", null);
    }

    private void setAnalyticItemHomeClick() {
        Bundle params = new Bundle();
        params.putString("page", "Category");
        mFirebaseAnalytics.logEvent("channel_acquisition", params);
    }

    private void setAnalyticSetAlarm() {
        Bundle params = new Bundle();
        params.putString("alarm", "YES");
        mFirebaseAnalytics.logEvent("alarm", params);
    }

    private void setAnalyticChooseCat(String cat) {
        Bundle params = new Bundle();
        params.putString("channel", cat);
        mFirebaseAnalytics.logEvent("categories", params);
    }

    /**
     * Same event name and key as setAnalyticFav, so favorites from search and from the list are
     * logged alike.
     */
    private void setAnalyticFavSearch(String title) {
        Bundle params = new Bundle();
        params.putString("channel", title);
        mFirebaseAnalytics.logEvent("favorite_channel", params);
    }

    private void setAnalyticSearch() {
        mFirebaseAnalytics.logEvent("Search", null);
    }

    /**
     * Logs a picked search result's title under "search"; setAnalyticItemSearchClick logs the page
     * separately.
     */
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

    /**
     * Same event and parameter as setAnalyticSetAlarm, so alarms set from search are logged alike.
     */
    private void setAnalyticSetAlarmSearch() {
        Bundle params = new Bundle();
        params.putString("alarm", "YES");
        mFirebaseAnalytics.logEvent("alarm", params);
    }
}
