/*
 * Hosts a five-tab screen where a bottom navigation bar drives a ViewPager of fragments, with a
 * banner ad and an interstitial ad for users whose getCurrentPaid check is false. Requests to open
 * another screen arrive as TriggerAdsEvent posts on the EventBus. The target intent is held in
 * currentIntent until the interstitial is shown and closed, fails to load or is skipped, and is
 * then started with request code 234, whose result reloads the interstitial. The pager's bottom
 * margin switches between 56 dp and 106 dp wherever the banner is shown or hidden, and the close
 * button is placed from the screen width. During setup a list of suggested apps is fetched with
 * Retrofit, written into Realm and announced with a TriggerSuggestEvent, and EventBus delivery
 * runs only between onResume and onStop.
 */
package com.telneno.thaitvlive;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigationAdapter;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigationItem;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigationViewPager;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.telneno.thaitvlive.api.CallApiService;
import com.telneno.thaitvlive.api.CustomInterceptor;
import com.telneno.thaitvlive.event.ShareDialogEvent;
import com.telneno.thaitvlive.event.TriggerAdsEvent;
import com.telneno.thaitvlive.event.TriggerSuggestEvent;
import com.telneno.thaitvlive.event.TriggerTabEvent;
import com.telneno.thaitvlive.model.SuggestAppDataClient;
import com.telneno.thaitvlive.model.SuggestAppDataJSON;
import com.telneno.thaitvlive.model.SuggestAppResponse;
import com.telneno.thaitvlive.player.PlayerPhoneActivity;
import com.telneno.thaitvlive.player.PlayerActivity;
import com.flipboard.bottomsheet.BottomSheetLayout;
import com.flipboard.bottomsheet.commons.IntentPickerSheetView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;

import hotchemi.android.rate.AppRate;
import hotchemi.android.rate.OnClickButtonListener;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class MainTabActivity extends AppCompatActivity {

    /**
     * System property read in callAPISuggestion to override the suggestion service base URL; when
     * it is unset the built-in default is used.
     */
    public static final String SUGGEST_URL_PROPERTY = "thaitvlive.suggest.url";

    private int[] tabColors;
    private AHBottomNavigation bottomNavigation;
    private AHBottomNavigationAdapter navigationAdapter;
    /**
     * Filled once in initUI; the order of its five items must match the positions mapped in
     * MainPagerAdapter.getItem, because a tab's index is passed straight to the pager.
     */
    private ArrayList<AHBottomNavigationItem> bottomNavigationItems = new ArrayList<>();
    private AHBottomNavigationViewPager viewPager;
    private MainPagerAdapter adapter;
    private BottomSheetLayout bottomSheetLayout;
    /**
     * Null for paid users unless initPublisherInterstitialAd runs; each call of that method
     * replaces it with a new ad that loads on its own.
     */
    private PublisherInterstitialAd mPublisherInterstitialAd;
    private PublisherAdView mPublisherAdView;
    /**
     * Intent waiting to be started once the interstitial flow ends; the paths that start it with
     * request code 234 also set it back to null.
     */
    private Intent currentIntent;
    /**
     * Set when the last interstitial failed to load and cleared when one loads; while set,
     * callInterstitialAds starts the pending intent at once.
     */
    private boolean interstitialIsFail;
    /**
     * Set when a launch was requested before the interstitial had loaded, so
     * OnInterstitialAdsListener.onAdLoaded acts on the pending intent.
     */
    private boolean requestLoadAndShow;
    /**
     * True after onPause or onStop; onResume reads it so the banner layout is rebuilt only on a
     * return, not on the first resume after onCreate.
     */
    private boolean callOnPauseOrStop;

    /**
     * Main-thread handler; onDestroy removes anything queued on it.
     */
    private Handler handler = new Handler();
    private static final String EX_POSITION = "exPosition";
    private boolean isExit = false;
    private boolean isFirstPage = true;
    private Realm realm;
    /**
     * Fragment of the last selected tab, updated in the tab listener and used by onActivityResult
     * to forward results to SettingTabFragment.
     */
    private Fragment currentFragment;

    private ImageView publisherAdView_close;
    /**
     * Overlay shown by showProgressDialog and hidden by hideProgressDialog.
     */
    private View loading;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // isFirstPage is stored in the saved state under the EX_POSITION key.
        outState.putBoolean(EX_POSITION, isFirstPage);
    }

    /**
     * Sets up the window, layout and ads before any view work: the layout must be inflated before
     * findViewById, and the banner views must exist before fillData sizes the pager around them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        // setStatusBarColor only takes effect with the translucent-status flag cleared and system
        // bar backgrounds drawn, which is why both flags are changed first.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.black));
        }

        // The isTablet resource picks the layout; both layouts must provide every id looked up
        // below, since the later calls use the views without null checks.
        if (getResources().getBoolean(R.bool.isTablet)) {
            // call tablet method
            setContentView(R.layout.activity_tab_tv);
        } else {
            // call phone method
            setContentView(R.layout.activity_tab);
        }


        loading = findViewById(R.id.loading);
        publisherAdView_close = findViewById(R.id.publisherAdView_close);

        mPublisherAdView = findViewById(R.id.publisherAdView);

        // Paid users load neither ad, so mPublisherInterstitialAd stays null; if
        // callInterstitialAds is reached later it creates one on demand.
        if (!TV.getInstance().getCurrentPaid(this)) {
            initPublisherInterstitialAd();
            PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();
            mPublisherAdView.loadAd(adRequest);
            mPublisherAdView.setAdListener(new OnAdsListener());
        }


        bottomSheetLayout = findViewById(R.id.bottomsheet);

        // Dismissing the banner records it through setCloseBannerHome, shrinks the pager's bottom
        // margin to 56 dp and hides both the banner and this button.
        publisherAdView_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TV.getInstance().setCloseBannerHome(MainTabActivity.this, true);
                CoordinatorLayout.LayoutParams views = new CoordinatorLayout.LayoutParams(CoordinatorLayout.LayoutParams.MATCH_PARENT, CoordinatorLayout.LayoutParams.MATCH_PARENT);
                views.setMargins(0, 0, 0, dpToPx(56));
                viewPager.setLayoutParams(views);
                mPublisherAdView.setVisibility(View.GONE);
                publisherAdView_close.setVisibility(View.GONE);
            }
        });

        // The loading view fades in here, and fillData hides it again as its first step, since all
        // setup below runs synchronously.
        showProgressDialog();

        fillData();

        // Runs after fillData so the pager and ads are set up before a clip passed in the launch
        // extras opens the player on top.
        retrieveExtrasClipFromNotification();

        handleRating();
    }

    /**
     * Configures AppRate to count launches with no install-day wait, prompting after five launches
     * and reminding three days after the later button; monitor() records this launch and the
     * following call shows the dialog only when those conditions hold.
     */
    private void handleRating() {
        AppRate.with(this)
                .setInstallDays(0)
                .setLaunchTimes(5)
                .setRemindInterval(3)
                .setShowLaterButton(true)
                .setDebug(false)
                .setOnClickButtonListener(new OnClickButtonListener() {
                    @Override
                    public void onClickButton(int which) {
                        Log.d(MainTabActivity.class.getName(), Integer.toString(which));
                    }
                }).monitor();

        // Show a dialog if meets conditions
        AppRate.showRateDialogIfMeetsConditions(this);
    }

    /**
     * A clip_id extra opens the player straight away with that id passed as exVIDEO; the isTablet
     * resource chooses PlayerActivity, and phones get PlayerPhoneActivity.
     */
    protected void retrieveExtrasClipFromNotification() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Boxing to Integer lets a missing key become null, so no player opens; a present key
            // is read with getInt.
            Integer clipId = extras.containsKey("clip_id") ? extras.getInt("clip_id") : null;
            if (clipId != null) {
                if (getResources().getBoolean(R.bool.isTablet)) {
                    // call tablet method
                    Intent intent = new Intent(this, PlayerActivity.class);
                    intent.putExtra("exVIDEO", clipId);
                    // Request code 234 makes onActivityResult reload the interstitial for non-paid
                    // users.
                    startActivityForResult(intent, 234);
                    // The launch intent is dropped from the activity once its clip has been handed
                    // to the player.
                    setIntent(null);
                } else {
                    // call phone method
                    Intent intent = new Intent(this, PlayerPhoneActivity.class);
                    intent.putExtra("exVIDEO", clipId);
                    startActivityForResult(intent, 234);
                    setIntent(null);
                }
            }
        }
    }

    /**
     * Builds and starts loading a new interstitial; results arrive in OnInterstitialAdsListener,
     * so isLoaded stays false until that load completes.
     */
    private void initPublisherInterstitialAd() {
        PublisherAdRequest request = new PublisherAdRequest.Builder().build();
        mPublisherInterstitialAd = new PublisherInterstitialAd(MainTabActivity.this);
        mPublisherInterstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
        mPublisherInterstitialAd.setAdListener(new OnInterstitialAdsListener());
        mPublisherInterstitialAd.loadAd(request);
    }

    /**
     * Builds the tabs, then sizes the pager: 56 dp of bottom margin when no banner will show and
     * 106 dp when it will, the extra 50 dp making room for the banner. Example at density 2.625:
     * 56 dp becomes 147 px and 106 dp rounds to 278 px.
     */
    private void fillData() {
        hideProgressDialog();

        initUI();

        // No banner is shown for paid users or when readyToShowBannerHome is false; the view stays
        // in the layout but is gone.
        if (TV.getInstance().getCurrentPaid(this) || !TV.getInstance().readyToShowBannerHome(this)) {
            CoordinatorLayout.LayoutParams views = new CoordinatorLayout.LayoutParams(CoordinatorLayout.LayoutParams.MATCH_PARENT, CoordinatorLayout.LayoutParams.MATCH_PARENT);
            views.setMargins(0, 0, 0, dpToPx(56));
            viewPager.setLayoutParams(views);
            publisherAdView_close.setVisibility(View.GONE);
            mPublisherAdView.setVisibility(View.GONE);
        } else {
            if (getResources().getBoolean(R.bool.isTablet)) {
                // call tablet method
                CoordinatorLayout.LayoutParams views = new CoordinatorLayout.LayoutParams(CoordinatorLayout.LayoutParams.MATCH_PARENT, CoordinatorLayout.LayoutParams.MATCH_PARENT);
                views.setMargins(0, 0, 0, dpToPx(106));
                viewPager.setLayoutParams(views);
            } else {
                // call phone method
                CoordinatorLayout.LayoutParams views = new CoordinatorLayout.LayoutParams(CoordinatorLayout.LayoutParams.MATCH_PARENT, CoordinatorLayout.LayoutParams.MATCH_PARENT);
                views.setMargins(0, 0, 0, dpToPx(106));
                viewPager.setLayoutParams(views);
            }

            mPublisherAdView.setVisibility(View.VISIBLE);
            // Place the close button beside the banner, kept inside the screen
            DisplayMetrics displaymetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            int width = displaymetrics.widthPixels;
            // Example: a 1080 px wide screen at density 3 gives 540 + 480 = 1020, which fits; an
            // 800 px screen at the same density gives 880, so the button moves to 800 - 54 = 746.
            int displayCloseHalf = (width / 2) + dpToPx(160);
            if (displayCloseHalf > width) {
                displayCloseHalf = width - dpToPx(18);
            }
            // A 16 by 16 dp button whose left margin is the computed offset, so its left edge sits
            // at that x position.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(dpToPx(16), dpToPx(16));
            lp.setMargins(displayCloseHalf, 0, 0, 0);

            publisherAdView_close.setLayoutParams(lp);
        }

    }

    /**
     * True only when an active network exists and reports itself connected.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A null token removes every pending callback and message, so nothing queued on handler
        // runs after destruction.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Styles the navigation bar, builds the five tabs and the pager, wires the bar to the pager,
     * then starts the suggestion request.
     */
    private void initUI() {
        // createFromAsset throws if the font file is missing from the assets folder.
        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/SukhumvitSet_Medium.ttf");
        bottomNavigation = findViewById(R.id.bottom_navigation);
        bottomNavigation.setDefaultBackgroundColor(Color.parseColor("#FFFFFF"));
        bottomNavigation.setAccentColor(Color.parseColor("#52BDD0"));
        bottomNavigation.setInactiveColor(Color.parseColor("#606060"));
        // Starts on tab 0, matching the pager's initial page.
        bottomNavigation.setCurrentItem(0);
        // Titles are drawn at 11 sp for the active tab and 9 sp for the others.
        bottomNavigation.setTitleTextSizeInSp(11f, 9f);
        bottomNavigation.setTitleTypeface(typeface);
        bottomNavigation.setBehaviorTranslationEnabled(false);
        bottomNavigation.setTitleState(AHBottomNavigation.TitleState.ALWAYS_SHOW);


        viewPager = findViewById(R.id.view_pager);

        AHBottomNavigationItem item1 = new AHBottomNavigationItem(R.string.menu_1, R.drawable.ico_home, R.color.gray0);
        AHBottomNavigationItem item2 = new AHBottomNavigationItem(R.string.menu_2, R.drawable.ico_tranding, R.color.gray0);
        AHBottomNavigationItem item3 = new AHBottomNavigationItem(R.string.menu_3, R.drawable.ico_categories, R.color.gray0);
        AHBottomNavigationItem item4 = new AHBottomNavigationItem(R.string.menu_4, R.drawable.ico_favorite, R.color.gray0);
        AHBottomNavigationItem item5 = new AHBottomNavigationItem(R.string.menu_5, R.drawable.ico_settings, R.color.gray0);


        bottomNavigationItems.add(item1);
        bottomNavigationItems.add(item2);
        bottomNavigationItems.add(item3);
        bottomNavigationItems.add(item4);
        bottomNavigationItems.add(item5);


        bottomNavigation.addItems(bottomNavigationItems);
        bottomNavigation.setTranslucentNavigationEnabled(true);
        // The tab index is posted as a TriggerTabEvent before the pager moves, and the same index
        // selects the page.
        bottomNavigation.setOnTabSelectedListener(new AHBottomNavigation.OnTabSelectedListener() {
            @Override
            public boolean onTabSelected(int position, boolean wasSelected) {

                if (currentFragment == null)
                    currentFragment = adapter.getRegisteredFragment(position);

                TriggerTabEvent eventBus = new TriggerTabEvent(position);
                EventBus.getDefault().post(eventBus);

                // Passing false jumps straight to the page without a scroll animation.
                viewPager.setCurrentItem(position, false);
                // getRegisteredFragment returns null for a page that has not been instantiated
                // yet.
                currentFragment = adapter.getRegisteredFragment(position);
                return true;
            }
        });


        // A limit of 4 with five pages means every page is within range of any selected one, so
        // all five fragments are created and kept, and getRegisteredFragment can find each tab's
        // fragment.
        viewPager.setOffscreenPageLimit(4);
        adapter = new MainPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Page 2 holds the categories tab; its fragment gets callFirstDialog each time
                // that page is selected, unless it is not registered yet or the activity is
                // finishing.
                if (position == 2) {
                    CategoriesTabFragment fragmentCategories = (CategoriesTabFragment) adapter.getRegisteredFragment(position);
                    if (fragmentCategories != null) {
                        if (!isFinishing()) {
                            fragmentCategories.callFirstDialog();
                        }
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        bottomNavigation.setVisibility(View.VISIBLE);

        callAPISuggestion();

    }


    /**
     * Returns the selected page index, from 0 to 4, not a fragment.
     */
    public int getCurrentFragment() {
        return viewPager.getCurrentItem();
    }

    /**
     * Adapter for the five tabs that also remembers each live fragment by position.
     * instantiateItem is hooked instead of getItem because FragmentPagerAdapter reuses a fragment
     * already held by the FragmentManager, for example after recreation, without calling getItem;
     * hooking instantiateItem registers those too.
     */
    public class MainPagerAdapter extends FragmentPagerAdapter {
        /**
         * Built when the adapter is constructed, from the enclosing activity's string resources;
         * its length sets getCount to 5.
         */
        private final String[] TITLES = {getString(R.string.menu_1), getString(R.string.menu_2), getString(R.string.menu_3), getString(R.string.menu_4), getString(R.string.menu_5)};
        SparseArray<Fragment> registeredFragments = new SparseArray<>();

        MainPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            registeredFragments.put(position, fragment);
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removed before the superclass detaches it, so a lookup does not return a fragment
            // that is leaving the pager.
            registeredFragments.remove(position);
            super.destroyItem(container, position, object);
        }

        public Fragment getRegisteredFragment(int position) {
            return registeredFragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return TITLES[position];
        }

        @Override
        public int getCount() {
            return TITLES.length;
        }

        @Override
        public Fragment getItem(int position) {

            AbstractFragment fragment;
            switch (position) {
                case 0:
                    fragment = HomeTabFragment.newInstance();
                    break;
                case 1:
                    fragment = TrendingTabFragment.newInstance();
                    break;
                case 2:
                    fragment = CategoriesTabFragment.newInstance();
                    break;
                case 3:
                    fragment = FavoriteTabFragment.newInstance();
                    break;
                case 4:
                    fragment = SettingTabFragment.newInstance();
                    break;
                default:
                    fragment = null;
            }
            return fragment;
        }
    }

    /**
     * Shows the loading overlay with a 200 ms fade-in from the animations library.
     */
    private void showProgressDialog() {
        loading.setVisibility(View.VISIBLE);
        YoYo.with(Techniques.FadeIn).duration(200).playOn(loading);
    }

    private void hideProgressDialog() {
        loading.setVisibility(View.GONE);
    }

    /**
     * Delivered on the main thread, and only while the activity is registered, between onResume
     * and onStop.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ShareDialogEvent event) {
        callShareDialog(MainTabActivity.this, event.getShareText());
    }

    /**
     * Offers shareText as plain text through a bottom-sheet app picker attached to
     * bottomSheetLayout instead of the system chooser.
     */
    protected void callShareDialog(final Context context, final String shareText) {

        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, shareText);
        intent.setType("text/plain");

        final IntentPickerSheetView intentPickerSheet = new IntentPickerSheetView(context, intent, "Share with...", new IntentPickerSheetView.OnIntentPickedListener() {
            @Override
            public void onIntentPicked(IntentPickerSheetView.ActivityInfo activityInfo) {
                // The sheet is dismissed before the chosen app starts; getConcreteIntent points
                // the shared intent at the picked component.
                bottomSheetLayout.dismissSheet();
                startActivity(activityInfo.getConcreteIntent(intent));
            }
        });


        intentPickerSheet.setFilter(new IntentPickerSheetView.Filter() {
            @Override
            public boolean include(IntentPickerSheetView.ActivityInfo info) {
                // Drops every target whose package name starts with com.android.
                return !info.componentName.getPackageName().startsWith("com.android");
            }
        });

        intentPickerSheet.setSortMethod(new Comparator<IntentPickerSheetView.ActivityInfo>() {
            @Override
            public int compare(IntentPickerSheetView.ActivityInfo lhs, IntentPickerSheetView.ActivityInfo rhs) {
                // Comparing rhs to lhs reverses the natural order, so labels sort descending: Beta
                // is listed before Alpha.
                return rhs.label.compareTo(lhs.label);
            }
        });
        bottomSheetLayout.showWithSheetView(intentPickerSheet);
    }


    /**
     * Registers for events and, when returning from a pause or stop, redoes the banner layout the
     * way fillData does and requests a fresh banner.
     */
    @Override
    public void onResume() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        if (callOnPauseOrStop) {
            if (TV.getInstance().getCurrentPaid(this) || !TV.getInstance().readyToShowBannerHome(this)) {
                CoordinatorLayout.LayoutParams views = new CoordinatorLayout.LayoutParams(CoordinatorLayout.LayoutParams.MATCH_PARENT, CoordinatorLayout.LayoutParams.MATCH_PARENT);
                views.setMargins(0, 0, 0, dpToPx(56));
                viewPager.setLayoutParams(views);
                mPublisherAdView.setVisibility(View.GONE);
                publisherAdView_close.setVisibility(View.GONE);

            } else {
                if (getResources().getBoolean(R.bool.isTablet)) {
                    // call tablet method
                    CoordinatorLayout.LayoutParams views = new CoordinatorLayout.LayoutParams(CoordinatorLayout.LayoutParams.MATCH_PARENT, CoordinatorLayout.LayoutParams.MATCH_PARENT);
                    views.setMargins(0, 0, 0, dpToPx(106));
                    viewPager.setLayoutParams(views);
                } else {
                    // call phone method
                    CoordinatorLayout.LayoutParams views = new CoordinatorLayout.LayoutParams(CoordinatorLayout.LayoutParams.MATCH_PARENT, CoordinatorLayout.LayoutParams.MATCH_PARENT);
                    views.setMargins(0, 0, 0, dpToPx(106));
                    viewPager.setLayoutParams(views);
                }

                mPublisherAdView.setVisibility(View.VISIBLE);
                // A new banner request is made on each return; OnAdsListener.onAdLoaded later
                // shows the close button and settles the final layout.
                PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();
                mPublisherAdView.loadAd(adRequest);
                mPublisherAdView.setAdListener(new OnAdsListener());

                int displayCloseHalf;
                RelativeLayout.LayoutParams lp;
                // In landscape the offset is half the width plus 160 dp with no clamp; the
                // portrait branch pulls it back to 18 dp from the right edge when it would pass
                // the width.
                if (getResources().getBoolean(R.bool.isLand)) {
                    DisplayMetrics displaymetrics = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
                    displayCloseHalf = (displaymetrics.widthPixels / 2) + dpToPx(160);
                    lp = new RelativeLayout.LayoutParams(dpToPx(16), dpToPx(16));
                    lp.setMargins(displayCloseHalf, 0, 0, 0);
                    publisherAdView_close.setLayoutParams(lp);
                } else {
                    DisplayMetrics displaymetrics = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
                    int width = displaymetrics.widthPixels;
                    displayCloseHalf = (width / 2) + dpToPx(160);
                    if (displayCloseHalf > width) {
                        displayCloseHalf = width - dpToPx(18);
                    }
                    lp = new RelativeLayout.LayoutParams(dpToPx(16), dpToPx(16));
                    lp.setMargins(displayCloseHalf, 0, 0, 0);
                    publisherAdView_close.setLayoutParams(lp);
                }
            }
        }

        // Cleared before super.onResume so that only the next pause or stop sets it again.
        callOnPauseOrStop = false;
        super.onResume();
    }

    @Override
    public void onStop() {
        // Unregistering means events posted while the activity is stopped are not delivered to it.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        callOnPauseOrStop = true;
        super.onStop();
    }

    @Override
    protected void onPause() {
        // Set on pause as well, so coming back from a pause without a stop also rebuilds the
        // banner layout.
        callOnPauseOrStop = true;
        super.onPause();
    }

    /**
     * Converts dp with the current display density and rounds to the nearest pixel: 16 dp at
     * density 1.5 is 24 px, and 18 dp at density 2.625 is 47.25, rounded to 47.
     */
    protected int dpToPx(int dp) {
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
        return Math.round(px);
    }


    /**
     * Carries the intent of the screen to open. Non-paid users go through the interstitial flow;
     * paid users get the intent started at once with code 234, holding it in currentIntent only
     * for that call.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(TriggerAdsEvent event) {
        if (!TV.getInstance().getCurrentPaid(this)) {
            callInterstitialAds(event.getIntent());
        } else {
            currentIntent = event.getIntent();
            startActivityForResult(currentIntent, 234);
            currentIntent = null;

        }
    }

    /**
     * Stores the intent as pending, then picks a path: a loaded ad is shown if readyToShowAds
     * allows it, leaving onAdClosed to start the intent; a loaded ad that may not be shown starts
     * the intent now; an ad still loading sets requestLoadAndShow so onAdLoaded can act. With no
     * ad object, one is created and the intent stays pending until a listener callback starts it.
     */
    private void callInterstitialAds(Intent currentIntent) {
        this.currentIntent = currentIntent;
        if (mPublisherInterstitialAd != null) {
            Log.d("TAGG-GG", "mPublisherInterstitialAd.isLoaded() : " + mPublisherInterstitialAd.isLoaded());
            if (mPublisherInterstitialAd.isLoaded()) {
                if (!TV.getInstance().getCurrentPaid(MainTabActivity.this) && TV.getInstance().readyToShowAds(MainTabActivity.this)) {
                    mPublisherInterstitialAd.show();
                } else {
                    startActivityForResult(this.currentIntent, 234);
                    this.currentIntent = null;
                }
            } else {
                requestLoadAndShow = true;
            }
            // interstitialIsFail holds until an interstitial loads again; meanwhile every request
            // launches at once, the pending intent is cleared here and a later onAdClosed finds
            // nothing to open.
            if (interstitialIsFail) {
                startActivityForResult(this.currentIntent, 234);
                this.currentIntent = null;
            }
        } else {
            Log.d("TAGG-GG", "The interstitial wasn't loaded yet.");
            initPublisherInterstitialAd();
        }
    }

    /**
     * Code 234 marks a return from a screen this activity launched, and non-paid users get a new
     * interstitial loading for the next launch. Results are then passed to SettingTabFragment when
     * it is the current tab's fragment.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 234) {
            if (!TV.getInstance().getCurrentPaid(MainTabActivity.this)) {
                initPublisherInterstitialAd();
            }
        }

        if (currentFragment instanceof SettingTabFragment) {
            ((SettingTabFragment) currentFragment).onActivityResult(requestCode, resultCode, data);
        }

    }

    /**
     * Ends the interstitial flow from the ad's callbacks; those that start a pending intent use
     * code 234 and clear currentIntent.
     */
    private class OnInterstitialAdsListener extends AdListener {
        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            // A successful load ends the mode in which callInterstitialAds launches without
            // waiting.
            interstitialIsFail = false;
            // requestLoadAndShow is never cleared here, so once set, every later load with a pending
            // intent may show the ad; when no ad may be shown, the pending intent opens at once.
            if (requestLoadAndShow) {
                if (currentIntent != null) {
                    if (!TV.getInstance().getCurrentPaid(MainTabActivity.this) && TV.getInstance().readyToShowAds(MainTabActivity.this)) {
                        mPublisherInterstitialAd.show();
                    } else {
                        startActivityForResult(currentIntent, 234);
                        currentIntent = null;
                    }
                }
            }
        }

        @Override
        public void onAdClosed() {
            Log.d("TAGG", "The interstitial onAdClosed.");
            super.onAdClosed();
            // The close is recorded with setCloseInterstitialAds before the pending screen opens.
            TV.getInstance().setCloseInterstitialAds(MainTabActivity.this, true);
            if (currentIntent != null) {
                startActivityForResult(currentIntent, 234);
                currentIntent = null;
            }

        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            Log.d("TAGG", "The interstitial onAdFailedToLoad : " + errorCode);
            super.onAdFailedToLoad(errorCode);
            // The pending screen opens although no ad was shown, and the failure flag then makes
            // later requests launch without waiting.
            if (currentIntent != null) {
                startActivityForResult(currentIntent, 234);
                currentIntent = null;
            }
            interstitialIsFail = true;
        }
    }

    /**
     * Banner callbacks that keep the pager margin, the banner and its close button in step with
     * whether the banner is showing.
     */
    private class OnAdsListener extends AdListener {
        @Override
        public void onAdLoaded() {


            // The conditions are checked again at load time, because the user may have become paid
            // or closed the banner after the request started.
            if (!TV.getInstance().getCurrentPaid(MainTabActivity.this) && TV.getInstance().readyToShowBannerHome(MainTabActivity.this)) {
                if (getResources().getBoolean(R.bool.isTablet)) {
                    // call tablet method
                    CoordinatorLayout.LayoutParams views = new CoordinatorLayout.LayoutParams(CoordinatorLayout.LayoutParams.MATCH_PARENT, CoordinatorLayout.LayoutParams.MATCH_PARENT);
                    views.setMargins(0, 0, 0, dpToPx(106));
                    viewPager.setLayoutParams(views);
                } else {
                    // call phone method
                    CoordinatorLayout.LayoutParams views = new CoordinatorLayout.LayoutParams(CoordinatorLayout.LayoutParams.MATCH_PARENT, CoordinatorLayout.LayoutParams.MATCH_PARENT);
                    views.setMargins(0, 0, 0, dpToPx(106));
                    viewPager.setLayoutParams(views);
                }

                mPublisherAdView.setVisibility(View.VISIBLE);
                publisherAdView_close.setVisibility(View.VISIBLE);

                int displayCloseHalf;
                RelativeLayout.LayoutParams lp;
                if (getResources().getBoolean(R.bool.isLand)) {
                    DisplayMetrics displaymetrics = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
                    displayCloseHalf = (displaymetrics.widthPixels / 2) + dpToPx(160);
                    lp = new RelativeLayout.LayoutParams(dpToPx(16), dpToPx(16));
                    lp.setMargins(displayCloseHalf, 0, 0, 0);
                    publisherAdView_close.setLayoutParams(lp);
                } else {
                    DisplayMetrics displaymetrics = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
                    int width = displaymetrics.widthPixels;
                    displayCloseHalf = (width / 2) + dpToPx(160);
                    if (displayCloseHalf > width) {
                        displayCloseHalf = width - dpToPx(18);
                    }
                    lp = new RelativeLayout.LayoutParams(dpToPx(16), dpToPx(16));
                    lp.setMargins(displayCloseHalf, 0, 0, 0);
                    publisherAdView_close.setLayoutParams(lp);
                }
            } else {
                // Otherwise the loaded banner is hidden and the pager gets back the 50 dp it had
                // reserved.
                CoordinatorLayout.LayoutParams views = new CoordinatorLayout.LayoutParams(CoordinatorLayout.LayoutParams.MATCH_PARENT, CoordinatorLayout.LayoutParams.MATCH_PARENT);
                views.setMargins(0, 0, 0, dpToPx(56));
                viewPager.setLayoutParams(views);
                mPublisherAdView.setVisibility(View.GONE);
                publisherAdView_close.setVisibility(View.GONE);

            }


            super.onAdLoaded();
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            // A failed load hides the banner and its button and leaves only the 56 dp margin for
            // the navigation bar.
            mPublisherAdView.setVisibility(View.GONE);
            publisherAdView_close.setVisibility(View.GONE);
            CoordinatorLayout.LayoutParams views = new CoordinatorLayout.LayoutParams(CoordinatorLayout.LayoutParams.MATCH_PARENT, CoordinatorLayout.LayoutParams.MATCH_PARENT);
            views.setMargins(0, 0, 0, dpToPx(56));
            viewPager.setLayoutParams(views);

            Log.d("TAGG", "Banner Ads load Fail");
            super.onAdFailedToLoad(errorCode);
        }

        @Override
        public void onAdClosed() {
            // Called when the user comes back from the ad's overlay; the banner is then hidden
            // with the same collapse used after a failed load.
            mPublisherAdView.setVisibility(View.GONE);
            publisherAdView_close.setVisibility(View.GONE);

            CoordinatorLayout.LayoutParams views = new CoordinatorLayout.LayoutParams(CoordinatorLayout.LayoutParams.MATCH_PARENT, CoordinatorLayout.LayoutParams.MATCH_PARENT);
            views.setMargins(0, 0, 0, dpToPx(56));
            viewPager.setLayoutParams(views);

            Log.d("TAGG", "Banner Ads is close");
            super.onAdClosed();
        }
    }


    /**
     * Fetches the suggested-app list asynchronously, replaces the stored SuggestAppDataClient rows
     * with it, then posts TriggerSuggestEvent(true) so subscribers can read the new rows.
     */
    private void callAPISuggestion() {

        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        httpClient.addInterceptor(new CustomInterceptor());
        // Both timeouts are 10 minutes, so a stalled request can wait that long before onFailure
        // runs.
        OkHttpClient client = httpClient.readTimeout(10, TimeUnit.MINUTES).connectTimeout(10, TimeUnit.MINUTES).build();
        // Retrofit requires the base URL to end in a slash, so a value set through
        // SUGGEST_URL_PROPERTY must end with one; the path from getSuggestion is resolved against
        // it.
        Retrofit.Builder builder = new Retrofit.Builder().baseUrl(System.getProperty(SUGGEST_URL_PROPERTY, "https://apps.example/wp-json/wp/v2/")).addConverterFactory(GsonConverterFactory.create()).client(client);

        Retrofit retrofit = builder.build();
        CallApiService service = retrofit.create(CallApiService.class);
        Call<ArrayList<SuggestAppResponse>> call = service.getSuggestion();

        call.enqueue(new Callback<ArrayList<SuggestAppResponse>>() {
            // On Android, Retrofit runs this callback on the main thread, so the Realm writes and
            // the EventBus post happen there.
            @Override
            public void onResponse(Call<ArrayList<SuggestAppResponse>> call, Response<ArrayList<SuggestAppResponse>> response) {

                // Retrofit leaves the body null for a non-2xx response, which lands in the log
                // branch below.
                if (response.body() != null) {
                    // Old rows are deleted only when the new list is non-empty, so an empty
                    // response keeps the previous suggestions.
                    if (response.body().size() != 0) {
                        realm = Realm.getDefaultInstance();
                        RealmResults<SuggestAppDataClient> dataClientRealmResults = realm.where(SuggestAppDataClient.class).findAll();
                        realm.beginTransaction();
                        if (dataClientRealmResults.size() != 0)
                            dataClientRealmResults.deleteAllFromRealm();
                        realm.commitTransaction();
                        realm.close();
                    }


                    // Each transaction opens and closes its own Realm instance; the realm field is
                    // reassigned every time and closed after commit.
                    realm = Realm.getDefaultInstance();
                    realm.beginTransaction();

                    for (int i = 0; i < response.body().size(); i++) {
                        // An item without its details is skipped.
                        SuggestAppDataJSON dataJSON = response.body().get(i).getAcf();
                        if (dataJSON == null)
                            continue;
                        SuggestAppDataClient dataClient = new SuggestAppDataClient(dataJSON.getTitle(), dataJSON.getDescription(), dataJSON.getLink_playstore(), dataJSON.getImageUrl());
                        // copyToRealm stores a managed copy of the row inside the open
                        // transaction.
                        realm.copyToRealm(dataClient);
                    }
                    realm.commitTransaction();
                    realm.close();

                    // Posted even when the list was empty or every item was skipped.
                    TriggerSuggestEvent eventBus = new TriggerSuggestEvent(true);
                    EventBus.getDefault().post(eventBus);
                } else {
                    Log.e("TAGG", "onFailure load suggest app body null!");
                }

            }

            // Network or parsing errors are only logged; the stored suggestions stay as they were
            // and no event is posted.
            @Override
            public void onFailure(Call<ArrayList<SuggestAppResponse>> call, Throwable t) {
                Log.e("TAGG", "onFailure load suggest app : " + t.getMessage());
            }
        });
    }


}
