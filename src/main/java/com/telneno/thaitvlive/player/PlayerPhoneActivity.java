/*
 * Plays one live TV channel, loaded from Realm by the id extra in the launching intent, in an
 * ExoPlayer view with optional IMA pre-roll ads and banner ads around it. onCreate loads the
 * channel and wires the views, and playback starts in onResume through handleOnResume, which
 * either fetches fresh stream links (exactLink, then handleLinkForPlay and initExoPlayer) or
 * rebuilds the player on the existing source. A 15-second countdown restarts whenever the player
 * idles or buffers; if it runs out before STATE_READY, it advances currentLinkIndex and rebuilds
 * the player on the next link. Flags shared across timers, listeners and layout methods (isPaid,
 * closeBannerPlayer, isPreRollPlaying, mExoPlayerFullscreen) decide which banners, covers and
 * title texts show in the landscape and portrait arrangements. Channel switches from the
 * recommendation views, favourites, sharing, alarm reminders, the ad-removal purchase and a
 * half-hourly viewer report hang off click handlers and timers.
 */
package com.telneno.thaitvlive.player;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.bumptech.glide.Glide;
import com.cocosw.bottomsheet.BottomSheet;
import com.telneno.thaitvlive.HomeClipAdapter;
import com.telneno.thaitvlive.R;
import com.telneno.thaitvlive.SplashTVActivity;
import com.telneno.thaitvlive.TV;
import com.telneno.thaitvlive.TrendingTabAdapter;
import com.telneno.thaitvlive.api.ApiControlBaseService;
import com.telneno.thaitvlive.api.ApiGenerateRecommend;
import com.telneno.thaitvlive.api.CallApiService;
import com.telneno.thaitvlive.model.AlarmChannel;
import com.telneno.thaitvlive.model.CategoryModel;
import com.telneno.thaitvlive.model.ContentLinkModel;
import com.telneno.thaitvlive.model.ContentModel;
import com.telneno.thaitvlive.notification.AlarmManagerBroadcastReceiver;
import com.flipboard.bottomsheet.BottomSheetLayout;
import com.flipboard.bottomsheet.commons.IntentPickerSheetView;
import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.mediacodec.MediaCodecRenderer;
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;
import com.google.android.exoplayer2.source.BehindLiveWindowException;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.source.ads.AdsMediaSource;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlaybackControlView;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.philliphsu.bottomsheetpickers.date.DatePickerDialog;
import com.philliphsu.bottomsheetpickers.time.BottomSheetTimePickerDialog;
import com.philliphsu.bottomsheetpickers.time.grid.GridTimePickerDialog;

import io.realm.Realm;
import io.realm.Sort;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Implements AdsMediaSource.MediaSourceFactory so the IMA ad source can ask this activity for ad
 * media through createMediaSource. It also implements the bottom-sheet date and time listeners
 * that drive the reminder flow, and the IMA error and event listeners. Most state lives in fields
 * shared between lifecycle callbacks, timers, click handlers and player listeners.
 */
public final class PlayerPhoneActivity extends AppCompatActivity implements AdsMediaSource.MediaSourceFactory, DatePickerDialog.OnDateSetListener, BottomSheetTimePickerDialog.OnTimeSetListener, AdErrorEvent.AdErrorListener, AdEvent.AdEventListener {
    /**
     * Bundle keys written by onSaveInstanceState and read back in onCreate, so a recreated
     * activity resumes at the same window, position and fullscreen state.
     */
    private final String STATE_RESUME_WINDOW = "resumeWindow";
    private final String STATE_RESUME_POSITION = "resumePosition";
    private final String STATE_PLAYER_FULLSCREEN = "playerFullscreen";
    public static final String EXTRA_VIDEO = "exVIDEO";
    /**
     * Orientation codes returned by getScreenOrientation. openFullscreen and closeFullscreen
     * compare against them to decide whether a forced rotation, and the 3-second unlock timer, is
     * needed.
     */
    private final int PORTRAIT = 1;
    private final int LANDSCAPE = 2;
    private final int REVERSE_PORTRAIT = 3;
    private final int REVERSE_LANDSCAPE = 4;
    /**
     * System UI flags re-applied to the decor view in onResume and whenever a sheet or picker
     * closes, so the status and navigation bars stay hidden around the player. hideSystemUi
     * applies the same five flags to the player view itself.
     */
    private static final int FULLSCREEN_UI_FLAGS = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_FULLSCREEN
            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
    /**
     * Reminder state. onDateSet fills the date text and calendar, and onTimeSet adds the hour,
     * minute and time text. callAlarmEvent reads all three, so they are only complete after both
     * pickers have reported, in that order.
     */
    private Calendar currentDateCalendar;
    private String currentDate;
    private String currentTime;
    /**
     * Realm opened in onCreate and closed in onDestroy or onBackPressed. The favourite, link and
     * alarm writers reassign this field to a default instance and close it once their transaction
     * commits.
     */
    private Realm realm;
    /**
     * Channel whose reminder is being set. setReminderChannel stores it and callAlarmEvent reads
     * it after the two pickers finish.
     */
    private ContentModel currentModelPicker;
    /**
     * Drag geometry for the recommendation panel frameOther, captured by OnPlayerTouch. dY_view is
     * the resting Y and top_dY_view the highest Y the panel may reach. top_dY_view_min is the
     * half-way threshold that picks the snap direction, and last_dY is the Y when the current move
     * began.
     */
    private float dY_view, last_dY, top_dY_view, top_dY_view_min;
    private TextView exo_prepare_txt_land, exo_prepare_txt_land_show;
    /**
     * Measured height of frameOther in pixels. One-shot layout listeners refresh it whenever the
     * panel is shown or the controls toggle, and OnPlayerTouch uses it to bound the drag.
     */
    private long frameHeight;

    private BottomSheetLayout bottomSheetLayout;
    private LinearLayout clipLayout;
    private TextView category;
    private View frameOther;
    private View add_fav;
    private TextView fav_txt;
    private TextView clip_user_online;
    private LinearLayout clip_recommend_layout2;
    private ImageView img_fav;
    private ImageView player_fav;
    private TextView clip_title_channel;
    private ImageView image_channel;
    private RelativeLayout layout2;
    /**
     * Data source factories used only by createMediaSource, which builds the ad media the IMA
     * source asks for. The media factory also carries a bandwidth meter.
     */
    private DataSource.Factory manifestDataSourceFactory;
    private DataSource.Factory mediaDataSourceFactory;
    private FirebaseAnalytics mFirebaseAnalytics;
    private View no_ads;
    private ScrollView clip_detail_layout2;
    private PublisherAdView mPublisherAdView, mPublisherAdView2;
    private RelativeLayout publisherAdView2_layout, player_view_main;
    private ImageView publisherAdView_close, publisherAdView_close2;
    private View temp_view;
    private View temp_view_no_ads;
    private View reminder;
    private View share;
    /**
     * When true, OnPlayerTouch consumes every touch without moving the panel. OnExoControlListener
     * sets it when the controls appear while the panel is pulled above Y -10.
     */
    private boolean blockInitialOther;
    /**
     * Offset between the touched view and the raw touch point, taken on ACTION_DOWN. dY is the
     * reference that OnPlayerTouch measures drag distance from.
     */
    private float dX;
    private float dY;
    private View exo_prepare_txt_temp;
    private View quality;
    private View player_quality;
    /**
     * Parallel lists rebuilt in exactLink. They hold a label such as "720 p" and the link id for
     * each link that came back non-null. bottomSheetQuality shows the labels and uses the picked
     * position as the new currentLinkIndex.
     */
    private ArrayList<String> qualityList = new ArrayList<>();
    private ArrayList<Integer> qualityIDList = new ArrayList<>();
    /**
     * Media source built by handleLinkForPlay and prepared by initExoPlayer, so initExoPlayer must
     * run after handleLinkForPlay has set it for the current link. It holds either a plain HLS
     * source or HLS wrapped in an AdsMediaSource.
     */
    private MediaSource mVideoSource;
    private View player_back;
    private View player_share;

    private PlayerView playerView;
    private ComponentListener componentListener;
    private FrameLayout mFullScreenButton;
    private ImageView mFullScreenIcon;
    /**
     * countDownIsRunning is shared by the orientation-unlock timer and the controller auto-hide
     * countdown, and countDownUserOnlineIsRunning tracks timerUserOnline. resumePlaySameLink is
     * read by timerPlayLink when it finishes, and only a false value lets it switch links.
     */
    private boolean mExoPlayerFullscreen = false, countDownIsRunning = false, resumePlaySameLink = false, countDownUserOnlineIsRunning = false;
    /**
     * skipHidePlayView is true while a finger is down on the player area, so the 5-second
     * countdown does not hide the controls mid-drag.
     */
    private boolean skipHidePlayView, isSetAbove = false;
    private TextView exo_prepare_txt, exo_prepare_txt_show;
    private FrameLayout main_media_frame;
    private View layout1;
    private RecyclerView clip_recommend_layout;
    private View tempRatio;
    private NestedScrollView clip_detail_layout;
    private View layout_progress;
    private HomeClipAdapter adapterForTablet;
    private TrendingTabAdapter adapterForPhone;
    /**
     * IMA ads loader. onCreate creates one for unpaid users, handleLinkForPlay replaces it each
     * time a pre-roll is requested, and onDestroy releases it.
     */
    private ImaAdsLoader adsLoader;
    /**
     * The billing processor exists only for unpaid users, because initBilling is called only then.
     * readyToPurchase turns true in onBillingInitialized. requestPurchase remembers a purchase tap
     * made before that, so onBillingInitialized can finish it.
     */
    private BillingProcessor bp;
    private boolean readyToPurchase;
    private boolean requestPurchase;
    private ContentModel contentItem;
    private TextView clip_title;
    /**
     * Resume point, saved whenever a player is released and restored from saved state.
     * C.INDEX_UNSET in mResumeWindow means there is no resume point. The default 0 still counts as
     * one, so the first initExoPlayer seeks to window 0 at position 0.
     */
    private long mResumePosition;
    private int mResumeWindow;
    /**
     * Set true by onPlayerError and false by initExoPlayer. While it is true, seeks update the
     * resume point through onPositionDiscontinuity.
     */
    private boolean inErrorState;
    private boolean countDownPlayerIsRunning, countDownHideViewIsRunning;
    /**
     * While isOriginalY is true, the next ACTION_DOWN recaptures the panel's resting geometry;
     * layout changes that can move the panel reset it. While isLastY is true, the next ACTION_MOVE
     * records last_dY, so this happens once per gesture, and ACTION_UP sets it back.
     */
    private boolean isOriginalY = true;
    private boolean isLastY = true;
    /**
     * Link request in flight. It is cancelled while running before a new request, on a timed link
     * switch and on teardown.
     */
    private ApiDecodeJN apiDecodeJN;
    /**
     * The Y the panel would reach at the latest move, or its final Y after a snap animation.
     * ACTION_UP compares it with top_dY_view_min to pick the snap direction.
     */
    private float dynamic_last_dY;
    /**
     * Position in contentItem's link list being played. It starts at 0 for each channel and wraps
     * back to 0 wherever it reaches the list size.
     */
    private int currentLinkIndex = 0;
    /**
     * Recommended channels loaded by handleAddOtherList and shown through adapterForPhone.
     */
    private ArrayList<ContentModel> recommendList = new ArrayList<>();
    /**
     * True hides the banner ads. It is set by a close tap (for 15 minutes, through timerCloseAds),
     * by paid or no-ad channels, by a link played without pre-roll, and by teardown. The pre-roll
     * path and the end of timerCloseAds set it back to false for unpaid users.
     */
    private boolean closeBannerPlayer;
    /**
     * True from the moment a pre-roll source is built until OnAdsCompleteCallback runs. Rotations
     * in that window show the cover view instead of banners.
     */
    private boolean isPreRollPlaying;
    /**
     * Stored purchase flag, forced true for channels whose show_ads is 0. It gates the ads loader,
     * billing, banners and pre-rolls.
     */
    private boolean isPaid;
    /**
     * Tracks timerCloseAds, so it is cancelled before a restart.
     */
    private boolean closeBannerPlayerIsRunning;

    /**
     * Reads the channel id extra, loads that ContentModel from Realm and restarts the 30-minute
     * user-online timer. If no row matches, the activity finishes and contentItem stays null;
     * onCreate checks this before inflating anything.
     */
    private void retrieveExtras() {
        int exContentID = getIntent().getExtras().getInt(EXTRA_VIDEO);
        contentItem = realm.where(ContentModel.class).equalTo("id", exContentID).findFirst();

        // Cancelling before start makes the timer count a fresh 30 minutes for this channel.
        if (countDownUserOnlineIsRunning) {
            timerUserOnline.cancel();
        }
        timerUserOnline.start();

        if (contentItem != null) {
            // Logs the channel title to analytics, or an empty string when the title is null.
            setAnalyticCurrentChannel(contentItem.getTitle() != null ? contentItem.getTitle() : "");
        } else {
            finish();
        }
    }

    /**
     * Loads the channel, then either shows a blocking dialog when it has no links, or inflates the
     * layout, decides the ad setup, binds views and lays them out. Playback itself starts in
     * onResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // On Lollipop and later, the window draws its own bar backgrounds and the status bar is
        // set to black.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // clear FLAG_TRANSLUCENT_STATUS flag:
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // finally change the color
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.black));
        }
        realm = Realm.getDefaultInstance();
        // refresh brings this thread's Realm up to date with writes made elsewhere before the
        // channel lookup.
        realm.refresh();

        retrieveExtras();
        // retrieveExtras has already called finish. Returning here skips every view lookup,
        // because no layout was set.
        if (contentItem == null) {
            return;
        }

        // A channel with no links never gets a layout. The dialog finishes the activity, and
        // onResume skips playback because it checks for links first.
        if (contentItem.getContentlink().size() == 0) {
            new MaterialDialog.Builder(this)
                    .title("ไม่พบลิงค์")
                    .content("อาจจะมีผู้ที่รับชมช่องนี้มากเกินไป กรุณาเข้าชมใหม่อีกครั้ง ในภายหลัง")
                    .cancelable(false)
                    .positiveText("ตกลง")
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            dialog.dismiss();
                            finish();
                        }
                    })
                    .show();
        } else {
            setContentView(R.layout.player_activity3_new);

            componentListener = new ComponentListener();

            player_view_main = findViewById(R.id.player_view_main);

            // Restores the resume point and fullscreen flag written by onSaveInstanceState. On a
            // fresh start these keep their defaults: window 0, position 0, not fullscreen.
            if (savedInstanceState != null) {
                mResumeWindow = savedInstanceState.getInt(STATE_RESUME_WINDOW);
                mResumePosition = savedInstanceState.getLong(STATE_RESUME_POSITION);
                mExoPlayerFullscreen = savedInstanceState.getBoolean(STATE_PLAYER_FULLSCREEN);
            }

            //-------   AD Check--------
            closeBannerPlayer = true;
            // Banners start hidden; handleLinkForPlay decides later whether they show, once it
            // knows if a pre-roll plays. A channel with show_ads 0 is treated exactly like a paid
            // user.
            isPaid = TV.getInstance().getCurrentPaid(PlayerPhoneActivity.this);
            if (contentItem.getShow_ads() == 0) {
                isPaid = true;
                closeBannerPlayer = true;
            }

            // Only unpaid users get an IMA loader and billing. The no-ads handler in handleMenu
            // relies on bp existing, which is why it is attached under the same condition.
            if (!isPaid) {
                String adTagUrl = getString(R.string.ad_tag_url);
                adsLoader = new ImaAdsLoader(this, Uri.parse(adTagUrl));
                adsLoader.requestAds(player_view_main);

                initBilling();
            }

            // These factories feed createMediaSource, which AdsMediaSource calls for ad media. The
            // stream itself uses its own HTTP factory in handleLinkForPlay.
            manifestDataSourceFactory =
                    new DefaultDataSourceFactory(this, Util.getUserAgent(this, getString(R.string.app_name)));
            mediaDataSourceFactory =
                    new DefaultDataSourceFactory(this, Util.getUserAgent(this, getString(R.string.app_name)), new DefaultBandwidthMeter());

            mPublisherAdView = findViewById(R.id.publisherAdView);
            mPublisherAdView2 = findViewById(R.id.publisherAdView2);
            temp_view = findViewById(R.id.temp_view);
            publisherAdView_close = findViewById(R.id.publisherAdView_close);
            publisherAdView_close2 = findViewById(R.id.publisherAdView_close2);
            // Each close button suppresses banners for 15 minutes through timerCloseAds.
            publisherAdView_close.setOnClickListener(new OnUserCloseAds());
            publisherAdView_close2.setOnClickListener(new OnUserCloseAds2());

            PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();
            if (!isPaid && !closeBannerPlayer) {
                mPublisherAdView.setVisibility(View.VISIBLE);
                mPublisherAdView.loadAd(adRequest);
                mPublisherAdView.setAdListener(new OnAdsListener());
            }

            temp_view_no_ads = findViewById(R.id.temp_view_no_ads);

            bottomSheetLayout = findViewById(R.id.bottomsheet);

            publisherAdView2_layout = findViewById(R.id.publisherAdView2_layout);

            clip_detail_layout = findViewById(R.id.clip_detail_layout);
            clip_title = findViewById(R.id.clip_title);
            clip_user_online = findViewById(R.id.clip_user_online);
            fav_txt = findViewById(R.id.fav_txt);

            no_ads = findViewById(R.id.no_ads);
            reminder = findViewById(R.id.reminder);
            share = findViewById(R.id.share);
            quality = findViewById(R.id.quality);
            add_fav = findViewById(R.id.add_fav);
            img_fav = findViewById(R.id.img_fav);
            image_channel = findViewById(R.id.image_channel);
            clip_title_channel = findViewById(R.id.clip_title_channel);
            category = findViewById(R.id.category);

            clip_recommend_layout = findViewById(R.id.clip_recommend_layout);

            exo_prepare_txt_temp = findViewById(R.id.exo_prepare_txt_temp);
            exo_prepare_txt_temp.setVisibility(View.GONE);
            exo_prepare_txt = findViewById(R.id.exo_prepare_txt);
            exo_prepare_txt_show = findViewById(R.id.exo_prepare_txt_show);
            exo_prepare_txt_land = findViewById(R.id.exo_prepare_txt_land);
            exo_prepare_txt_land_show = findViewById(R.id.exo_prepare_txt_land_show);

            tempRatio = findViewById(R.id.tempRatio);
            main_media_frame = findViewById(R.id.main_media_frame);
            layout1 = findViewById(R.id.layout1);
            layout_progress = findViewById(R.id.layout_progress);
            layout_progress.setVisibility(View.VISIBLE);
            frameOther = findViewById(R.id.frame_other);
            clipLayout = findViewById(R.id.other_clip_list);

            frameOther.setVisibility(View.VISIBLE);
            // Measures frameOther after its first layout. The listener removes itself, so it runs
            // once per registration.
            frameOther.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    frameOther.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    frameHeight = frameOther.getHeight();
                }
            });

            // Dragging on the player area slides the recommendation panel; see OnPlayerTouch.
            layout1.setOnTouchListener(new OnPlayerTouch());

            // A one-column grid behaves as a vertical list. Nested scrolling is turned off for the
            // recommendation list.
            int columns = 1;
            GridLayoutManager layoutManager = new GridLayoutManager(this, columns);
            clip_recommend_layout.setLayoutManager(layoutManager);
            clip_recommend_layout.setHasFixedSize(true);
            clip_recommend_layout.setNestedScrollingEnabled(false);

            // Order matters: fillData needs the bound views, handleMenu attaches the detail-area
            // click handlers, and handleViewMove sizes the player and banner areas for the
            // configuration's layout.
            fillData();
            handleMenu();
            handleViewMove();
        }
    }

    /**
     * Writes the current channel into the detail views and prepare texts, then reloads the
     * recommendations. It runs on create and after every channel switch, so it sees a new
     * contentItem and a currentLinkIndex just reset to 0.
     */
    private void fillData() {
        if (contentItem.isFavorite()) {
            img_fav.setImageDrawable(getResources().getDrawable(R.drawable.ico_favorite_active));
            fav_txt.setTextColor(getResources().getColor(R.color.colorAccent));
            fav_txt.setText("ช่องโปรด");
        } else {
            img_fav.setImageDrawable(getResources().getDrawable(R.drawable.ico_favorite));
            fav_txt.setText("ช่องโปรด");
            fav_txt.setTextColor(getResources().getColor(R.color.text_black));
        }

        // Category text joins the first two category names. [News, Sports, Kids] builds "News,
        // Sports, ", and cutting the last two characters gives "News, Sports". One category gives
        // its name alone, and none gives an empty string.
        String cateName = "";
        if (contentItem.getCategory() != null) {
            if (contentItem.getCategory().size() > 1) {
                String listTemp = "";
                for (int i = 0; i < 2; i++) {
                    CategoryModel item = contentItem.getCategory().get(i);
                    listTemp = listTemp + item.getName() + ", ";
                }
                int test = listTemp.length();
                if (!listTemp.isEmpty()) {
                    cateName = listTemp.substring(0, test - 2);
                }
            } else if (!contentItem.getCategory().isEmpty()) {
                cateName = contentItem.getCategory().get(0).getName();
            }
        }
        category.setText(cateName);

        exo_prepare_txt_show.setVisibility(View.GONE);
        exo_prepare_txt_land_show.setVisibility(View.GONE);

        // Wraps an index left past the end of the link list before it is used to read the quality;
        // for example, index 3 with 3 links becomes 0.
        if (currentLinkIndex >= contentItem.getContentlink().size()) {
            currentLinkIndex = 0;
        }
        // Shows the title, the 1-based link number with its quality and the last-update date from
        // getUpdateClip. For link index 0 with quality 720, the middle part reads "1(720p)".
        clip_title.setText(contentItem.getTitle() + " - ลิงค์ที่ " + (currentLinkIndex + 1) + "(" + contentItem.getContentlink().get(currentLinkIndex).getQuality() + "p" + ")" + " - อัพเดทล่าสุด " + getUpdateClip(contentItem.getUpdated_at()));

        exo_prepare_txt_show.setText(contentItem.getTitle() + " - ลิงค์ที่ " + (currentLinkIndex + 1) + "(" + contentItem.getContentlink().get(currentLinkIndex).getQuality() + "p" + ") ");
        exo_prepare_txt_land_show.setText(exo_prepare_txt_show.getText());

        // The viewer count uses grouping separators, so 12345 shows as 12,345. A count of 0 or
        // less hides the line.
        if (contentItem.getUser_online() > 0) {
            clip_user_online.setVisibility(View.VISIBLE);
            DecimalFormat df = new DecimalFormat("#,###,###");
            clip_user_online.setText(df.format(contentItem.getUser_online()) + " คน กำลังดูอยู่");
        } else {
            clip_user_online.setVisibility(View.GONE);
        }
        // Image loads are skipped once the activity is finishing.
        if (!isFinishing()) {
            Glide.with(PlayerPhoneActivity.this).load(contentItem.getLogo()).into(image_channel);
        }
        clip_title_channel.setText(contentItem.getTitle());

        handleAddOtherList();
    }

    /**
     * Sets the first layout for the configuration selected by the isLand resource. The media frame
     * is pinned to tempRatio's top and bottom after tempRatio's first layout, because the
     * alignment rules need a laid-out anchor. Landscape makes the player fill the screen and may
     * load the bottom banner. Portrait hides the recommendation panel, wraps the player height and
     * later stacks the media frame above the bottom banner area.
     */
    private void handleViewMove() {
        PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();

        tempRatio.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                tempRatio.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                params.addRule(RelativeLayout.ALIGN_TOP, tempRatio.getId());
                params.addRule(RelativeLayout.ALIGN_BOTTOM, tempRatio.getId());
                main_media_frame.setLayoutParams(params);
            }
        });

        publisherAdView2_layout.setVisibility(View.GONE);
        mPublisherAdView2.setVisibility(View.GONE);
        // isLand is a resource boolean, so it reflects the configuration the resources were loaded
        // for, not a live reading of the display rotation.
        if (getResources().getBoolean(R.bool.isLand)) {
            mExoPlayerFullscreen = true;
            controlTitleClip(true, true);

            if (!isPaid && !closeBannerPlayer) {
                mPublisherAdView2.loadAd(adRequest);
                mPublisherAdView2.setAdListener(new OnAds2Listener());

                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                publisherAdView2_layout.setLayoutParams(params);
                mPublisherAdView2.setVisibility(View.VISIBLE);
                publisherAdView2_layout.setVisibility(View.VISIBLE);
            } else {
                mPublisherAdView2.setVisibility(View.GONE);
                publisherAdView2_layout.setVisibility(View.GONE);
            }
            ViewGroup.LayoutParams layoutParams = player_view_main.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            player_view_main.setLayoutParams(layoutParams);

        } else {
            frameOther.setVisibility(View.GONE);
            if (player_view_main != null) {
                ViewGroup.LayoutParams layoutParams = player_view_main.getLayoutParams();
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                player_view_main.setLayoutParams(layoutParams);

                clip_recommend_layout.setVisibility(View.VISIBLE);
            }
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            publisherAdView2_layout.setLayoutParams(params);

            // After the banner area is laid out, the media frame keeps tempRatio's bounds and is
            // also placed above the banner area.
            publisherAdView2_layout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    publisherAdView2_layout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                    params.addRule(RelativeLayout.ALIGN_TOP, tempRatio.getId());
                    params.addRule(RelativeLayout.ALIGN_BOTTOM, tempRatio.getId());
                    params.setMargins(0, 0, 0, 0);
                    params.addRule(RelativeLayout.ABOVE, publisherAdView2_layout.getId());
                    main_media_frame.setLayoutParams(params);
                }
            });

            mPublisherAdView2.setVisibility(View.GONE);
            publisherAdView2_layout.setVisibility(View.GONE);

            // Paid or no-ad channels hide the top banner and its close button outright.
            if (isPaid && closeBannerPlayer) {
                mPublisherAdView.setVisibility(View.GONE);
                publisherAdView_close.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Wires the detail-area buttons. Paid users get no no-ads handler, since they have no billing
     * processor.
     */
    private void handleMenu() {
        if (!isPaid) {
            no_ads.setOnClickListener(new OnNoAdsClick());
        }
        reminder.setOnClickListener(new OnRemindClick());
        share.setOnClickListener(new OnShareClick());
        quality.setOnClickListener(new OnQualityClick());
        add_fav.setOnClickListener(new OnAddFavClick());
    }

    /**
     * Runs when the 15-minute banner suppression ends for an unpaid user. It reloads the top
     * banner and, in the landscape layout, the bottom one. It then re-lays out the views with
     * closeBannerPlayer already false, so the banner areas come back.
     */
    private void callShowAds() {
        PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();
        mPublisherAdView.loadAd(adRequest);
        mPublisherAdView.setAdListener(new OnAdsListener());

        if (getResources().getBoolean(R.bool.isLand)) {
            mPublisherAdView2.loadAd(adRequest);
            mPublisherAdView2.setAdListener(new OnAds2Listener());
        }

        handleViewMoveAfterConfigChange();
    }

    /**
     * Close button on the top banner: hides banners, (re)starts the 15-minute timer, then re-lays
     * out so the banner area disappears.
     */
    private class OnUserCloseAds implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            closeBannerPlayer = true;
            if (closeBannerPlayerIsRunning) {
                timerCloseAds.cancel();
            }
            timerCloseAds.start();

            handleViewMoveAfterConfigChange();
        }
    }

    /**
     * Close button on the bottom landscape banner. It works like the top one but also resets
     * isOriginalY, because removing the banner moves the panel. It then reloads the
     * recommendations and redraws the panel.
     */
    private class OnUserCloseAds2 implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            closeBannerPlayer = true;
            if (closeBannerPlayerIsRunning) {
                timerCloseAds.cancel();
            }
            isOriginalY = true;
            timerCloseAds.start();

            handleViewMoveAfterConfigChange();
            handleAddOtherList();
            frameOther.invalidate();
        }
    }

    private class OnPlayerBackClick implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            finish();
        }
    }

    private class OnShareClick implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            setShareChannel(contentItem);
        }
    }

    private class OnRemindClick implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            setReminderChannel(contentItem);

        }
    }

    private class OnNoAdsClick implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            checkAvailBill();
        }
    }

    private class OnQualityClick implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            bottomSheetQuality();
        }
    }

    private class OnAddFavClick implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            callEventFav();
        }
    }

    @Override
    public void onAdError(AdErrorEvent error) {
        Log.e("TAGG", "IMA Error");
    }

    /**
     * Formats a channel's update timestamp as day, month name and year, with 543 added to the
     * Gregorian year. 5 March 2019 gives "05", the month name that TV.getConvertMonthTH returns
     * for 3, and "2562". An unparsable string yields " - ".
     */
    private String getUpdateClip(String timeStr) {
        String time;
        Date date = TV.getConvertTime(timeStr);

        if (date != null) {
            String formattedDateDay = (String) DateFormat.format("dd", date);
            String formattedDateMonth = TV.getConvertMonthTH(Integer.parseInt((String) DateFormat.format("MM", date)));
            int thaiYear = Integer.parseInt((String) DateFormat.format("yyyy", date)) + 543;

            String formattedDateYear = "" + thaiYear;
            time = formattedDateDay + " " + formattedDateMonth + " " + formattedDateYear;
        } else {
            time = " - ";
        }
        return time;
    }

    /**
     * Puts the player view into sticky immersive mode with the bars hidden. It is re-applied after
     * every sheet, picker and resume in this class, so playerView must already be bound.
     */
    @SuppressLint("InlinedApi")
    private void hideSystemUi() {
        playerView.setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        );
    }

    /**
     * Rebuilds both recommendation displays: the strip of logo tiles in clipLayout and the list
     * adapter. The list is cleared before the request. Each success appends the looked-up channels
     * to the list and the strip, notifies the adapter, and then pushes the panel down so only its
     * top 50 pixels remain visible.
     */
    private void handleAddOtherList() {
        clipLayout.removeAllViewsInLayout();

        adapterForPhone = new TrendingTabAdapter(PlayerPhoneActivity.this, recommendList);
        adapterForPhone.setOnItemClickEvent(new OnItemPhoneRecommendClick());
        adapterForPhone.setOnOptionClickEvent(new OnOptionPhoneRecommendClick());
        clip_recommend_layout.setAdapter(adapterForPhone);
        clip_recommend_layout.requestLayout();

        recommendList.clear();
        // Asks ApiGenerateRecommend for 10 recommended channel ids; only a success callback is
        // handled here.
        ApiGenerateRecommend.call().with(PlayerPhoneActivity.this,10).run(new ApiGenerateRecommend.OnCallBack() {
            @Override
            public void onSuccess(final ArrayList<Integer> resultIDList) {
                        for (int i = 0; i < resultIDList.size(); i++) {
                            // Each returned id is resolved to the stored ContentModel, keeping the
                            // server's order in the list and the strip.
                            ContentModel item = realm.where(ContentModel.class).equalTo("id", resultIDList.get(i)).sort("user_online", Sort.DESCENDING).findFirst();
                            recommendList.add(item);
                            clipLayout.addView(handleArticleSmallView(item));
                            adapterForPhone.notifyDataSetChanged();
                        }
                        frameOther.getViewTreeObserver().addOnGlobalLayoutListener(
                                new ViewTreeObserver.OnGlobalLayoutListener() {
                                    @Override
                                    public void onGlobalLayout() {
                                        frameOther.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                        // A panel 400 pixels tall is shifted down 350, leaving its
                                        // top 50 pixels showing as a handle for dragging.
                                        frameOther.setTranslationY(frameOther.getHeight() - 50);
                                    }
                                });
                    }

        });
    }

    /**
     * Builds one logo tile for the strip. Tapping it switches playback to that channel through
     * OnSubListClick.
     */
    private View handleArticleSmallView(ContentModel item) {
        View view = LayoutInflater.from(this).inflate(R.layout.view_clip_small, null);

        ImageView image_small = view.findViewById(R.id.clip);
        View layout = view.findViewById(R.id.layout);

        if (!isFinishing()) {
            Glide.with(PlayerPhoneActivity.this).load(item.getLogo()).into(image_small);
        }
        layout.setOnClickListener(new OnSubListClick(item));

        return view;
    }

    /**
     * Builds a full channel row with the name, up to two category names joined by ", ", viewer
     * count, update date and logo. The option area opens the channel's action sheet, and the row
     * switches playback through OnLayoutClick.
     */
    private View handleArticleView(ContentModel item) {
        View topView = LayoutInflater.from(PlayerPhoneActivity.this).inflate(R.layout.clip_item_land_small_image, null);
        TextView name = topView.findViewById(R.id.name);
        TextView title = topView.findViewById(R.id.title);
        TextView update = topView.findViewById(R.id.update);
        TextView online = topView.findViewById(R.id.online);
        ImageView image = topView.findViewById(R.id.image);
        RelativeLayout option = topView.findViewById(R.id.option);
        View layout = topView.findViewById(R.id.layout);

        name.setText(item.getTitle());

        if (item.getUser_online() > 0) {
            online.setVisibility(View.VISIBLE);
            DecimalFormat df = new DecimalFormat("#,###,###");
            online.setText(df.format(item.getUser_online()) + " คน กำลังดูอยู่");
        } else {
            online.setVisibility(View.GONE);
        }

        if (item.getCategory() != null) {
            int loopTime = (item.getCategory().size() > 2 ? 2 : item.getCategory().size());
            String listTemp = "";
            for (int i = 0; i < loopTime; i++) {
                CategoryModel temp = item.getCategory().get(i);
                listTemp = listTemp + temp.getName() + ", ";
            }
            title.setText(listTemp.substring(0, listTemp.length() - 2));

        } else {
            title.setText("");
        }

        String time;
        Date date = TV.getConvertTime(item.getUpdated_at());
        if (date != null) {
            String formattedDateDay = (String) DateFormat.format("dd", date);
            String formattedDateMonth = TV.getConvertMonthTH(Integer.parseInt((String) DateFormat.format("MM", date)));
            int thaiYear = Integer.parseInt((String) DateFormat.format("yyyy", date)) + 543;

            String formattedDateYear = "" + thaiYear;
            time = formattedDateDay + " " + formattedDateMonth + " " + formattedDateYear;
        } else {
            time = " - ";
        }

        if (!isFinishing()) {
            Glide.with(getApplicationContext()).load(item.getLogo()).into(image);
        }

        update.setText("อัพเดท " + time);

        option.setOnClickListener(new OnOptionSubListClick(item));
        layout.setOnClickListener(new OnLayoutClick(item));
        return topView;
    }

    /**
     * Switches playback to another channel inside this activity. The current player is released
     * and playerView set to null, so handleOnResume goes through exactLink and fetches fresh links
     * for the new channel. The link index restarts at 0, and the user-online timer restarts for
     * the new channel.
     */
    private class OnLayoutClick implements View.OnClickListener {
        private ContentModel itemTemp;

        public OnLayoutClick(ContentModel itemTemp) {
            this.itemTemp = itemTemp;
        }

        @Override
        public void onClick(View v) {
            if (playerView != null) {
                if (playerView.getPlayer() != null) {
                    mResumeWindow = playerView.getPlayer().getCurrentWindowIndex();
                    mResumePosition = Math.max(0, playerView.getPlayer().getContentPosition());
                    playerView.getPlayer().removeListener(componentListener);
                    playerView.getPlayer().stop();
                    playerView.getPlayer().release();
                    playerView.setPlayer(null);
                    playerView = null;
                }
            }

            cancelCountDownPlayController();

            clipLayout.removeAllViewsInLayout();
            clip_recommend_layout.removeAllViewsInLayout();

            contentItem = realm.where(ContentModel.class).equalTo("id", itemTemp.getId()).findFirst();
            currentLinkIndex = 0;

            if (countDownUserOnlineIsRunning) {
                timerUserOnline.cancel();
            }
            timerUserOnline.start();
            fillData();

            handleOnResume();
        }
    }

    private class OnOptionSubListClick implements View.OnClickListener {
        private ContentModel item;

        public OnOptionSubListClick(ContentModel item) {
            this.item = item;
        }

        @Override
        public void onClick(View v) {
            bottomSheetDialog(item.getId());
        }
    }

    /**
     * Same channel switch as OnLayoutClick, attached to the logo tiles in the strip.
     */
    private class OnSubListClick implements View.OnClickListener {
        private ContentModel itemTemp;

        public OnSubListClick(ContentModel itemTemp) {
            this.itemTemp = itemTemp;
        }

        @Override
        public void onClick(View v) {
            if (playerView != null) {
                if (playerView.getPlayer() != null) {
                    mResumeWindow = playerView.getPlayer().getCurrentWindowIndex();
                    mResumePosition = Math.max(0, playerView.getPlayer().getContentPosition());
                    playerView.getPlayer().removeListener(componentListener);
                    playerView.getPlayer().stop();
                    playerView.getPlayer().release();
                    playerView.setPlayer(null);
                    playerView = null;
                }
            }

            cancelCountDownPlayController();

            clipLayout.removeAllViewsInLayout();
            clip_recommend_layout.removeAllViewsInLayout();

            contentItem = realm.where(ContentModel.class).equalTo("id", itemTemp.getId()).findFirst();
            currentLinkIndex = 0;

            if (countDownUserOnlineIsRunning) {
                timerUserOnline.cancel();
            }
            timerUserOnline.start();
            fillData();

            handleOnResume();
        }
    }

    /**
     * Saves the resume fields as last recorded by a player release, plus the fullscreen flag.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt(STATE_RESUME_WINDOW, mResumeWindow);
        outState.putLong(STATE_RESUME_POSITION, mResumePosition);
        outState.putBoolean(STATE_PLAYER_FULLSCREEN, mExoPlayerFullscreen);
        super.onSaveInstanceState(outState);
    }

    /**
     * Forces landscape only when the display is in neither landscape rotation. In that case the
     * 3-second timer then sets the requested orientation back to unspecified, so the forced
     * orientation is released and the sensor can rotate the screen again.
     */
    private void openFullscreen() {
        boolean callTimer = false;

        if (getScreenOrientation(PlayerPhoneActivity.this) != LANDSCAPE && getScreenOrientation(PlayerPhoneActivity.this) != REVERSE_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            callTimer = true;
        }

        mFullScreenIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ico_minimal_screen_player));
        mExoPlayerFullscreen = true;

        controlTitleClip(true, true);
        if (callTimer) {
            if (countDownIsRunning) {
                timer.cancel();
            }
            timer.start();
        }
    }

    /**
     * Mirror of openFullscreen. It re-pins the media frame to tempRatio and hides the bottom
     * banner pieces. It forces portrait when not already in a portrait rotation and shows the text
     * overlays for the windowed layout.
     */
    private void closeFullscreen() {
        Log.d("TAGG", "closeFull");
        tempRatio.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                tempRatio.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                params.addRule(RelativeLayout.ALIGN_TOP, tempRatio.getId());
                params.addRule(RelativeLayout.ALIGN_BOTTOM, tempRatio.getId());
                main_media_frame.setLayoutParams(params);
            }
        });
        publisherAdView2_layout.setVisibility(View.GONE);
        mPublisherAdView2.setVisibility(View.GONE);
        publisherAdView_close2.setVisibility(View.GONE);


        boolean callTimer = false;
        if (getScreenOrientation(PlayerPhoneActivity.this) != PORTRAIT && getScreenOrientation(PlayerPhoneActivity.this) != REVERSE_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            callTimer = true;
        }
        mExoPlayerFullscreen = false;
        controlTitleClip(false, true);

        mFullScreenIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ico_fullscreen_player));
        if (callTimer) {
            if (countDownIsRunning) {
                timer.cancel();
            }
            timer.start();
        }
    }

    /**
     * Finds the fullscreen toggle inside the controller layout. The toggle reads
     * mExoPlayerFullscreen, which the layout methods also set, so a tap flips away from the state
     * the views were last laid out for. On TV devices the icon is hidden.
     */
    private void initFullscreenButton() {
        PlaybackControlView controlView = playerView.findViewById(R.id.exo_controller);
        mFullScreenIcon = controlView.findViewById(R.id.exo_fullscreen_icon);
        mFullScreenButton = controlView.findViewById(R.id.exo_fullscreen_button);
        layout2 = controlView.findViewById(R.id.layout2);
        mFullScreenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d("TAGG", "initFullscreenButton mExoPlayerFullscreen: " + mExoPlayerFullscreen);

                if (!mExoPlayerFullscreen) {
                    openFullscreen();
                } else {
                    closeFullscreen();
                }
            }
        });

        // Hide the fullscreen toggle on TV devices
        if (TV.getInstance().checkOnTV(PlayerPhoneActivity.this)) {
            mFullScreenIcon.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onPause() {
        // The link countdown starts again with the player in onResume.
        timerPlayLink.cancel();
        // The player is stopped and released but left attached to playerView. On return,
        // handleOnResume sees a non-null playerView and builds a fresh player on the same
        // mVideoSource instead of refetching links.
        countDownPlayerIsRunning = false;
        if (playerView != null) {
            if (playerView.getPlayer() != null) {
                mResumeWindow = playerView.getPlayer().getCurrentWindowIndex();
                mResumePosition = Math.max(0, playerView.getPlayer().getContentPosition());
                playerView.getPlayer().removeListener(componentListener);
                playerView.getPlayer().stop();
                playerView.getPlayer().release();
            }
        }

        super.onPause();
    }

    /**
     * Playback restarts only for a channel that has links. The no-link case from onCreate has no
     * layout and skips everything here.
     */
    @Override
    protected void onResume() {
        if (contentItem.getContentlink() != null && contentItem.getContentlink().size() != 0) {
            setAnalyticPlayer();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                // clear FLAG_TRANSLUCENT_STATUS flag:
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                // finally change the color
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(ContextCompat.getColor(this, R.color.black));
                getWindow().getDecorView().setSystemUiVisibility(FULLSCREEN_UI_FLAGS);
            }

            handleOnResume();
        }


        super.onResume();
    }

    /**
     * Shows the no-ads cover for 3 seconds. It then either binds the player view and fetches links
     * (first run, or after a channel switch left playerView null), or rebuilds the player on the
     * existing source. Finally it lays out the fullscreen landscape or windowed portrait
     * arrangement.
     */
    private void handleOnResume() {
        if (countDownHideViewIsRunning) {
            timerHideView.cancel();
        }
        temp_view_no_ads.setVisibility(View.VISIBLE);
        timerHideView.start();

        if (playerView == null) {
            playerView = findViewById(R.id.player_view);
            playerView.requestFocus();

            initFullscreenButton();
            initPlayerButton();
            hideSystemUi();

            exactLink();
        } else {
            hideSystemUi();
            initExoPlayer();
        }

        // Landscape resources: fullscreen icon and titles, with the banner area at the parent
        // bottom and the video stacked above it when banners are allowed.
        if (getResources().getBoolean(R.bool.isLand)) {
            Log.d("TAGG", "createHorizontalLayout");
            if (mFullScreenIcon != null) {
                mFullScreenIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ico_minimal_screen_player));
            }
            mExoPlayerFullscreen = true;

            controlTitleClip(true, true);

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            publisherAdView2_layout.setLayoutParams(params);

            if (!isPaid && !closeBannerPlayer) {
                mPublisherAdView2.setVisibility(View.VISIBLE);
                publisherAdView2_layout.setVisibility(View.VISIBLE);

                publisherAdView2_layout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        publisherAdView2_layout.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                        // If the banner area is not yet on screen, a bottom margin equal to its
                        // height keeps the video clear of where the banner will appear.
                        if (!publisherAdView2_layout.isShown()) {
                            params.setMargins(0, 0, 0, publisherAdView2_layout.getHeight());
                        }

                        params.addRule(RelativeLayout.ABOVE, publisherAdView2_layout.getId());
                        main_media_frame.setLayoutParams(params);
                    }
                });

                DisplayMetrics displaymetrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
                int fsize = (displaymetrics.widthPixels / 2) + dpToPx(160);
                RelativeLayout.LayoutParams lpClose = new RelativeLayout.LayoutParams(dpToPx(16), dpToPx(16));

                // The close button can only be placed right of the banner once the banner is laid
                // out, hence the one-shot listener.
                mPublisherAdView2.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        mPublisherAdView2.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        lpClose.addRule(RelativeLayout.RIGHT_OF, mPublisherAdView2.getId());
                        publisherAdView_close2.setLayoutParams(lpClose);
                        publisherAdView_close2.setVisibility(View.VISIBLE);
                    }
                });

            } else {
                // No banner allowed: the media frame fills the parent with no margins, and all
                // bottom banner pieces are hidden.
                RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                params2.setMargins(0, 0, 0, 0);
                main_media_frame.setLayoutParams(params2);

                mPublisherAdView2.setVisibility(View.GONE);
                publisherAdView2_layout.setVisibility(View.GONE);
                publisherAdView_close2.setVisibility(View.GONE);
            }


        } else {
            // Portrait resources: windowed icon and titles, and no bottom banner.
            Log.d("TAGG", "createVerticalLayout");
            if (mFullScreenIcon != null) {
                mFullScreenIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ico_fullscreen_player));
            }
            mExoPlayerFullscreen = false;

            controlTitleClip(false, true);

            mPublisherAdView2.setVisibility(View.GONE);
            publisherAdView2_layout.setVisibility(View.GONE);
            publisherAdView_close2.setVisibility(View.GONE);
        }
    }

    /**
     * Binds the back, share, quality and favourite buttons inside the controller; the favourite
     * icon reflects the channel's current state. It runs only right after playerView has been
     * bound.
     */
    private void initPlayerButton() {
        PlaybackControlView controlView = playerView.findViewById(R.id.exo_controller);
        player_back = controlView.findViewById(R.id.player_back);
        player_share = controlView.findViewById(R.id.player_share);
        player_quality = controlView.findViewById(R.id.player_quality);
        player_fav = controlView.findViewById(R.id.player_fav);

        if (contentItem.isFavorite()) {
            player_fav.setImageDrawable(getResources().getDrawable(R.drawable.if_ic_fav));
        } else {
            player_fav.setImageDrawable(getResources().getDrawable(R.drawable.if_ic_unfav));
        }

        player_back.setOnClickListener(new OnPlayerBackClick());
        player_share.setOnClickListener(new OnShareClick());
        player_quality.setOnClickListener(new OnQualityClick());
        player_fav.setOnClickListener(new OnAddFavClick());
    }

    /**
     * Fetches playable links for the channel, stores them on its content links and starts
     * playback. Any request still running is cancelled first, and the spinner stays up until the
     * player reaches READY.
     */
    private void exactLink() {
        layout_progress.setVisibility(View.VISIBLE);
        if (apiDecodeJN != null && apiDecodeJN.getAsyncTaskIsRunning()) {
            apiDecodeJN.cancel();
        }

        apiDecodeJN = ApiDecodeJN.call();
        apiDecodeJN.with(PlayerPhoneActivity.this, contentItem.getId()).run(new ApiDecodeJN.OnCallBack() {
            @Override
            public void onSuccess(boolean success, ArrayList<String> linkLst) {
                // On success, each returned link is written into the content link at the same
                // position. With 3 stored links and a reply [a, null, c, d], links 0 and 2 get a
                // and c, link 1 gets an empty string, and d is ignored. That gives two quality
                // entries.
                if (success) {
                    // The link writes go inside a Realm transaction because contentItem's links
                    // are managed Realm objects.
                    realm = Realm.getDefaultInstance();
                    realm.beginTransaction();
                    qualityList.clear();
                    qualityIDList.clear();
                    for (int i = 0; i < linkLst.size(); i++) {
                        if (linkLst.get(i) != null) {
                            if (i < contentItem.getContentlink().size()) {
                                contentItem.getContentlink().get(i).setLink_Client(linkLst.get(i));
                                qualityList.add(contentItem.getContentlink().get(i).getQuality() + " p");
                                qualityIDList.add(contentItem.getContentlink().get(i).getId());
                            }
                        } else if (i < contentItem.getContentlink().size()) {
                            contentItem.getContentlink().get(i).setLink_Client("");
                        }
                    }
                    realm.commitTransaction();
                    realm.close();

                    // false marks this as the channel's first load, the one case where a pre-roll
                    // may play.
                    handleLinkForPlay(currentLinkIndex, false);
                    initExoPlayer();
                } else {
                    // On failure, the spinner is hidden and a toast shown. No player is built and
                    // no link countdown starts.
                    layout_progress.setVisibility(View.GONE);
                    Toast.makeText(PlayerPhoneActivity.this, "พบข้อผิดพลาดในการดึงข้อมูล", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Builds mVideoSource for the given link index and decides whether a pre-roll ad wraps it. A
     * pre-roll is considered only when isChange is false and the user is not paid; link switches
     * and paid users get plain HLS. Callers must follow this with initExoPlayer.
     */
    private void handleLinkForPlay(int index, boolean isChange) {
        // Out-of-range indexes wrap to link 0, for example 3 with 3 links.
        if (currentLinkIndex >= contentItem.getContentlink().size()) {
            currentLinkIndex = 0;
            index = 0;
        }

        boolean withOutAds = isChange;
        if (isPaid) {
            withOutAds = true;
        }

        clip_title.setText(contentItem.getTitle() + " - ลิงค์ที่ " + (currentLinkIndex + 1) + "(" + contentItem.getContentlink().get(currentLinkIndex).getQuality() + "p" + ")" + " - อัพเดทล่าสุด " + getUpdateClip(contentItem.getUpdated_at()));
        exo_prepare_txt_show.setText(contentItem.getTitle() + " - ลิงค์ที่ " + (currentLinkIndex + 1) + "(" + contentItem.getContentlink().get(currentLinkIndex).getQuality() + "p" + ") ");
        exo_prepare_txt_land_show.setText(exo_prepare_txt_show.getText());

        String final_link = contentItem.getContentlink().get(index).getLink_Client();
        String userAgent = Util.getUserAgent(PlayerPhoneActivity.this, getString(R.string.app_name));
        // HTTP source with the app user agent, default timeouts and cross-protocol redirects
        // allowed, so a link that redirects between HTTP and HTTPS still loads.
        DefaultHttpDataSourceFactory httpDataSourceFactory = new DefaultHttpDataSourceFactory(userAgent, null, DefaultHttpDataSource.DEFAULT_CONNECT_TIMEOUT_MILLIS, DefaultHttpDataSource.DEFAULT_READ_TIMEOUT_MILLIS, true);
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(PlayerPhoneActivity.this, null, httpDataSourceFactory);
        HlsMediaSource hlsMediaSource = new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(final_link));

        // Plain stream: banners are suppressed too, because closeBannerPlayer is set true here,
        // and the pre-roll cover is removed before the layout is redone.
        if (withOutAds) {
            closeBannerPlayer = true;
            isPreRollPlaying = false;
            temp_view.setVisibility(View.GONE);
            mVideoSource = new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(final_link));
            handleViewMoveAfterConfigChange();
        } else {
            // Pre-roll path: a fresh loader is requested for each attempt, and its completion
            // callback restores the banners and layout.
            closeBannerPlayer = false;
            if (adsLoader != null) {
                adsLoader.release();
            }
            String adTagUrl = getString(R.string.ad_tag_url);
            adsLoader = new ImaAdsLoader(this, Uri.parse(adTagUrl));
            adsLoader.requestAds(player_view_main);

            adsLoader.setCompleteListener(new OnAdsCompleteCallback());

            // The ad source needs the player's overlay frame; without one, the activity is
            // recreated.
            if (playerView == null || playerView.getOverlayFrameLayout() == null) {
                recreate();
            } else {
                temp_view.setVisibility(View.VISIBLE);

                mPublisherAdView.setVisibility(View.GONE);
                publisherAdView_close.setVisibility(View.GONE);

                mPublisherAdView2.setVisibility(View.GONE);
                publisherAdView2_layout.setVisibility(View.GONE);
                publisherAdView_close2.setVisibility(View.GONE);

                isPreRollPlaying = true;
                // When TV does not allow a pre-roll now, the plain stream is used and
                // closeBannerPlayer becomes isPaid. That is false in this branch, so banners are
                // allowed.
                if (TV.getInstance().readyToShowPreRollAds(this)) {
                    // AdsMediaSource plays the IMA ad before the HLS content. It draws the ad UI
                    // into the player's overlay frame and builds ad media through this activity's
                    // createMediaSource.
                    mVideoSource = new AdsMediaSource(hlsMediaSource, this, adsLoader, playerView.getOverlayFrameLayout(), null, null);
                } else {
                    isPreRollPlaying = false;
                    closeBannerPlayer = isPaid;
                    temp_view.setVisibility(View.GONE);
                    mVideoSource = new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(final_link));
                    handleViewMoveAfterConfigChange();
                }
            }
        }
    }

    /**
     * Reacts to the playback controls showing or hiding; a visibility of 0 is View.VISIBLE.
     */
    private class OnExoControlListener implements PlaybackControlView.VisibilityListener {
        @Override
        public void onVisibilityChange(int visibility) {
            // Controls shown: the panel is remeasured, and the channel title appears if the
            // countdown text is not visible. Panel drags are blocked while the panel is pulled
            // above Y -10. The 5-second auto-hide restarts with skipHidePlayView cleared.
            if (visibility == 0) {
                frameOther.getViewTreeObserver().addOnGlobalLayoutListener(
                        new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                frameOther.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                frameHeight = frameOther.getHeight();
                            }
                        });

                if (mExoPlayerFullscreen) {
                    if (!exo_prepare_txt_land.isShown()) {
                        exo_prepare_txt_land_show.setVisibility(View.VISIBLE);

                        if (frameOther.getY() < -10) {
                            blockInitialOther = true;
                        } else {
                            blockInitialOther = false;
                        }
                    } else {
                        exo_prepare_txt_land_show.setVisibility(View.GONE);
                    }
                } else {
                    if (!exo_prepare_txt.isShown()) {
                        exo_prepare_txt_show.setVisibility(View.VISIBLE);

                        if (frameOther.getY() < -10) {
                            blockInitialOther = true;
                        } else {
                            blockInitialOther = false;
                        }
                    } else {
                        exo_prepare_txt_show.setVisibility(View.GONE);
                    }
                }

                cancelCountDownPlayController();

                skipHidePlayView = false;
                callCountDownPlayController();

            } else {
                // Controls hidden: the drag listener is reattached, the panel is pushed back to
                // its 50-pixel peeking position and the title overlays are hidden.
                layout1.setOnTouchListener(new OnPlayerTouch());

                frameOther.getViewTreeObserver().addOnGlobalLayoutListener(
                        new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                frameOther.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                frameOther.setTranslationY(frameOther.getHeight() - 50);
                                frameHeight = frameOther.getHeight();
                            }
                        });

                if (mExoPlayerFullscreen) {
                    exo_prepare_txt_land_show.setVisibility(View.GONE);
                } else {
                    exo_prepare_txt_show.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Drives the 15-second link countdown from player state. IDLE and BUFFERING restart it and
     * show the countdown text; READY stops it, shows the channel title and hides the spinner. If
     * the state stays short of READY for 15 seconds, timerPlayLink switches to the next link.
     */
    private class ComponentListener extends Player.DefaultEventListener {
        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            switch (playbackState) {
                // Any running countdown is cancelled and a fresh one started, so each IDLE or
                // BUFFERING report gets a full 15 seconds. resumePlaySameLink ends false either
                // way.
                case Player.STATE_IDLE:
                    if (countDownPlayerIsRunning) {
                        countDownPlayerIsRunning = false;
                        if (timerPlayLink != null) {
                            resumePlaySameLink = true;
                            timerPlayLink.cancel();
                        }
                    }
                    resumePlaySameLink = false;
                    if (mExoPlayerFullscreen) {
                        controlTitleClip(true, false);
                    } else {
                        controlTitleClip(false, false);
                    }
                    timerPlayLink.start();
                    break;
                case Player.STATE_BUFFERING:
                    if (countDownPlayerIsRunning) {
                        countDownPlayerIsRunning = false;
                        if (timerPlayLink != null) {
                            resumePlaySameLink = true;
                            timerPlayLink.cancel();
                        }
                    }
                    resumePlaySameLink = false;
                    if (mExoPlayerFullscreen) {
                        controlTitleClip(true, false);
                    } else {
                        controlTitleClip(false, false);
                    }
                    timerPlayLink.start();
                    break;
                case Player.STATE_READY:
                    if (mExoPlayerFullscreen) {
                        controlTitleClip(true, true);
                    } else {
                        controlTitleClip(false, true);
                    }

                    if (countDownPlayerIsRunning) {
                        countDownPlayerIsRunning = false;
                        if (timerPlayLink != null) {
                            resumePlaySameLink = true;
                            timerPlayLink.cancel();
                        }
                    }
                    layout_progress.setVisibility(View.GONE);
                    break;
                case Player.STATE_ENDED:

                    break;
            }
        }

        /**
         * Only seeks made while in the error state update the resume point.
         */
        @Override
        public void onPositionDiscontinuity(int reason) {
            if (inErrorState) {
                // This will only occur if the user has performed a seek whilst in the error state. Update the
                // resume position so that if the user then retries, playback will resume from the position to
                // which they seeked.
                updateResumePosition();
            }
        }

        /**
         * Logs a readable name for decoder setup failures, then either restarts from the live edge
         * or records the resume point. For a stream that fell behind its live window, the resume
         * point is cleared, so initExoPlayer prepares without seeking and starts from the source's
         * default position. Other errors leave the player idle, which starts the link countdown
         * through onPlayerStateChanged.
         */
        @Override
        public void onPlayerError(ExoPlaybackException e) {
            Log.e("TAGG-Player", "eee: " + e.getMessage());

            temp_view.setVisibility(View.GONE);

            String errorString = null;
            if (e.type == ExoPlaybackException.TYPE_RENDERER) {
                Exception cause = e.getRendererException();
                if (cause instanceof MediaCodecRenderer.DecoderInitializationException) {
                    // Special case for decoder initialization failures.
                    MediaCodecRenderer.DecoderInitializationException decoderInitializationException =
                            (MediaCodecRenderer.DecoderInitializationException) cause;
                    // A null decoderName means no decoder could be chosen: the decoder query
                    // failed, a secure decoder was required, or none exists. A name means the
                    // chosen decoder failed to start. These strings are only logged.
                    if (decoderInitializationException.decoderName == null) {
                        if (decoderInitializationException.getCause() instanceof MediaCodecUtil.DecoderQueryException) {
                            errorString = getString(R.string.error_querying_decoders);
                        } else if (decoderInitializationException.secureDecoderRequired) {
                            errorString =
                                    "error_no_secure_decoder";
                        } else {
                            errorString =
                                    "error_no_decoder";
                        }
                    } else {
                        errorString =
                                "error_instantiating_decoder";
                    }
                }
            }
            if (errorString != null) {
                Log.e("TAGG-Player", errorString);
            }
            inErrorState = true;
            Log.e("TAGG-PLAYER", "isBehindLiveWindow(e):: " + isBehindLiveWindow(e));
            if (isBehindLiveWindow(e)) {
                clearResumePosition();
                initExoPlayer();
            } else {
                updateResumePosition();
            }
        }
    }

    /**
     * Creates a SimpleExoPlayer with adaptive track selection and default load control and
     * renderers, attaches it to playerView, seeks to the resume point when one is set and prepares
     * mVideoSource. Playback starts automatically, and the 15-second link countdown restarts for
     * the new player. It does nothing while playerView is null.
     */
    private void initExoPlayer() {
        if (playerView == null) {
            return;
        }

        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        TrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory(bandwidthMeter);
        DefaultTrackSelector trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);
        DefaultLoadControl loadControl = new DefaultLoadControl();

        DefaultRenderersFactory defaultRenderersFactory = new DefaultRenderersFactory(this);

        SimpleExoPlayer exoPlayer = ExoPlayerFactory.newSimpleInstance(defaultRenderersFactory, trackSelector, loadControl);
        playerView.setPlayer(exoPlayer);

        playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);

        // C.INDEX_UNSET is the no-resume marker. After clearResumePosition there is no seek and
        // prepare resets the position; a saved window 0 at 12000 ms seeks there, and prepare keeps
        // it.
        boolean haveResumePosition = mResumeWindow != C.INDEX_UNSET;
        if (haveResumePosition) {
            exoPlayer.seekTo(mResumeWindow, mResumePosition);
        }

        exoPlayer.prepare(mVideoSource, !haveResumePosition, false);
        inErrorState = false;

        playerView.getPlayer().setPlayWhenReady(true);
        playerView.setControllerVisibilityListener(new OnExoControlListener());
        playerView.getPlayer().addListener(componentListener);

        if (countDownPlayerIsRunning) {
            countDownPlayerIsRunning = false;
            if (timerPlayLink != null) {
                resumePlaySameLink = true;
                timerPlayLink.cancel();
            }
        }
        resumePlaySameLink = false;

        timerPlayLink.start();
    }

    /**
     * Records the current window and position, clamping a negative position to 0.
     */
    private void updateResumePosition() {
        if (playerView != null) {
            if (playerView.getPlayer() != null) {
                mResumeWindow = playerView.getPlayer().getCurrentWindowIndex();
                mResumePosition = Math.max(0, playerView.getPlayer().getContentPosition());
            }
        }
    }

    /**
     * Marks the resume point as unset, so the next initExoPlayer does not seek.
     */
    private void clearResumePosition() {
        mResumeWindow = C.INDEX_UNSET;
        mResumePosition = C.TIME_UNSET;
    }

    /**
     * Cancels the controller auto-hide countdown. countDownIsRunning is shared with the
     * orientation timer, so it is cleared only when countDownTimer exists.
     */
    private void cancelCountDownPlayController() {
        if (countDownIsRunning) {
            if (countDownTimer != null) {
                countDownTimer.cancel();
                countDownIsRunning = false;
            }
        }
    }

    private void cancelCountDownUserOnline() {
        if (countDownUserOnlineIsRunning) {
            if (timerUserOnline != null) {
                timerUserOnline.cancel();
                countDownUserOnlineIsRunning = false;
            }
        }
    }

    /**
     * Besides stopping the 15-minute timer, this leaves banners suppressed during teardown.
     */
    private void cancelCountDownCloseAds() {
        if (closeBannerPlayerIsRunning) {
            if (timerCloseAds != null) {
                timerCloseAds.cancel();
            }
        }
        closeBannerPlayer = true;
    }

    private void cancelCountDownHideView() {
        if (countDownHideViewIsRunning) {
            if (timerHideView != null) {
                timerHideView.cancel();
                countDownHideViewIsRunning = false;
            }
        }
    }

    private CountDownTimer countDownTimer;

    /**
     * Starts a new 5-second countdown that hides the controller at the end, unless a drag is in
     * progress. Its ticks only mark it as running.
     */
    private void callCountDownPlayController() {
        countDownTimer = new CountDownTimer(5000, 1000) {
            public void onTick(long millisUntilFinished) {
                countDownIsRunning = true;
            }

            public void onFinish() {
                countDownIsRunning = false;
                if (!skipHidePlayView) {
                    if (playerView != null) {
                        playerView.hideController();
                    }
                }
            }
        }.start();
    }

    /**
     * Hides the no-ads cover view 3 seconds after handleOnResume shows it.
     */
    private CountDownTimer timerHideView = new CountDownTimer(3000, 1000) {
        public void onTick(long millisUntilFinished) {
            countDownHideViewIsRunning = true;
        }

        public void onFinish() {
            countDownHideViewIsRunning = false;
            temp_view_no_ads.setVisibility(View.GONE);
        }
    };

    /**
     * Releases a forced orientation 3 seconds after openFullscreen or closeFullscreen requested
     * it, handing rotation back to the sensor.
     */
    private CountDownTimer timer = new CountDownTimer(3000, 1000) {
        public void onTick(long millisUntilFinished) {
            countDownIsRunning = true;
        }

        public void onFinish() {
            countDownIsRunning = false;
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
    };

    /**
     * Reports the viewer to the server every 30 minutes (1,800,000 ms). On finish it posts and
     * restarts itself, but only while a channel is loaded, the activity is not finishing and a
     * token exists.
     */
    private CountDownTimer timerUserOnline = new CountDownTimer(1800000, 1000) {
        public void onTick(long millisUntilFinished) {
            countDownUserOnlineIsRunning = true;
        }

        public void onFinish() {
            countDownUserOnlineIsRunning = false;
            if (contentItem != null && !isFinishing() && TV.getInstance().getToken() != null) {
                callApiUserOnline();
                start();
            }
        }
    };

    /**
     * 15-minute (900,000 ms) banner suppression after a close tap. On finish, banners are
     * re-enabled and reloaded through callShowAds. If the activity is finishing or the user has
     * paid meanwhile, they stay suppressed instead.
     */
    private CountDownTimer timerCloseAds = new CountDownTimer(900000, 1000) {
        public void onTick(long millisUntilFinished) {
            closeBannerPlayerIsRunning = true;
        }

        public void onFinish() {
            closeBannerPlayerIsRunning = false;
            closeBannerPlayer = false;

            if (!isFinishing() && !TV.getInstance().getCurrentPaid(PlayerPhoneActivity.this)) {
                callShowAds();
            } else {
                closeBannerPlayer = true;
            }
        }
    };

    // Switches to the next link when the current one isn't ready within the countdown
    private CountDownTimer timerPlayLink = new CountDownTimer(15000, 1000) {
        // Each second shows the spinner and a countdown such as "Prepare link NO.2 (720p) ... 14";
        // 14300 ms left prints 14 because of integer division. The index is wrapped first, so the
        // quality lookup stays in range.
        public void onTick(long millisUntilFinished) {
            if (currentLinkIndex >= contentItem.getContentlink().size()) {
                currentLinkIndex = 0;
            }
            layout_progress.setVisibility(View.VISIBLE);
            String txtPre = "Prepare link NO." + (currentLinkIndex + 1) + " (" + contentItem.getContentlink().get(currentLinkIndex).getQuality() + "p" + ")";
            exo_prepare_txt.setText(txtPre + " ... " + (millisUntilFinished / 1000));
            exo_prepare_txt_land.setText(txtPre + " ... " + (millisUntilFinished / 1000));
            countDownPlayerIsRunning = true;
        }

        // Advances to the next link and rebuilds the player on it without a pre-roll. With 3
        // links, index 2 becomes 3 here, because only values above the size reset to 0;
        // handleLinkForPlay then wraps 3 back to 0. The player is released but playerView kept,
        // and a running link request is cancelled.
        public void onFinish() {
            if (!isFinishing()) {
                countDownPlayerIsRunning = false;
                if (!resumePlaySameLink) {
                    if (currentLinkIndex > contentItem.getContentlink().size()) {
                        currentLinkIndex = 0;
                    } else {
                        currentLinkIndex = currentLinkIndex + 1;
                    }

                    String txtPre = "Switching to link NO." + (currentLinkIndex + 1);
                    exo_prepare_txt.setText(txtPre);
                    exo_prepare_txt_land.setText(txtPre);

                    if (playerView.getPlayer() != null) {
                        mResumeWindow = playerView.getPlayer().getCurrentWindowIndex();
                        mResumePosition = Math.max(0, playerView.getPlayer().getContentPosition());
                        playerView.getPlayer().removeListener(componentListener);
                        playerView.getPlayer().stop();
                        playerView.getPlayer().release();
                        playerView.setPlayer(null);
                    }


                    if (apiDecodeJN != null && apiDecodeJN.getAsyncTaskIsRunning()) {
                        apiDecodeJN.cancel();
                    }

                    handleLinkForPlay(currentLinkIndex, true);
                    initExoPlayer();
                }
            }
        }
    };

    /**
     * Called by AdsMediaSource for ad media. The content type is inferred from the URI, so an .mpd
     * URI becomes DASH, an .m3u8 URI HLS, and an unrecognised one a progressive stream. A
     * SmoothStreaming URI throws.
     */
    @Override
    public MediaSource createMediaSource(Uri uri, @Nullable Handler handler, @Nullable MediaSourceEventListener listener) {
        @C.ContentType int type = Util.inferContentType(uri);
        switch (type) {
            case C.TYPE_DASH:
                return new DashMediaSource.Factory(new DefaultDashChunkSource.Factory(mediaDataSourceFactory), manifestDataSourceFactory)
                        .createMediaSource(uri, handler, listener);
            case C.TYPE_HLS:
                return new HlsMediaSource.Factory(mediaDataSourceFactory)
                        .createMediaSource(uri, handler, listener);
            case C.TYPE_OTHER:
                return new ExtractorMediaSource.Factory(mediaDataSourceFactory)
                        .createMediaSource(uri, handler, listener);
            default:
                throw new IllegalStateException("Unsupported type: " + type);
        }
    }

    /**
     * Lists the three types that createMediaSource can build.
     */
    @Override
    public int[] getSupportedTypes() {
        return new int[]{C.TYPE_DASH, C.TYPE_HLS, C.TYPE_OTHER};
    }

    /**
     * Teardown: closes the Realm, releases the player and cancels any link request, stops the
     * banner, user-online and cover timers, and releases the ads loader. timerPlayLink has already
     * been cancelled in onPause.
     */
    @Override
    protected void onDestroy() {
        realm.close();
        closeExo();

        cancelCountDownCloseAds();
        cancelCountDownUserOnline();
        cancelCountDownHideView();
        if (adsLoader != null) {
            adsLoader.release();
        }
        playerView = null;

        super.onDestroy();
    }

    /**
     * A back press runs the same teardown as onDestroy, without the ads loader release, then
     * finishes.
     */
    @Override
    public void onBackPressed() {
        realm.close();
        closeExo();

        cancelCountDownCloseAds();
        cancelCountDownUserOnline();
        cancelCountDownHideView();
        playerView = null;

        finish();
    }

    /**
     * Saves the resume point, releases and detaches the player, then clears playerView. Any
     * exception during this is only printed.
     */
    private void closeExo() {
        if (playerView != null) {
            if (playerView.getPlayer() != null) {
                try {
                    mResumeWindow = playerView.getPlayer().getCurrentWindowIndex();
                    mResumePosition = Math.max(0, playerView.getPlayer().getContentPosition());
                    playerView.getPlayer().removeListener(componentListener);
                    playerView.getPlayer().stop();
                    playerView.getPlayer().release();
                    playerView.setPlayer(null);
                    playerView = null;

                    cancelCountDownPlayController();


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // A link request still running is dropped with the player, even before it has one.
        if (apiDecodeJN != null && apiDecodeJN.getAsyncTaskIsRunning()) {
            apiDecodeJN.cancel();
        }
    }

    /**
     * Chooses which text overlays show. The first flag selects the landscape pair and hides the
     * back button, or the portrait pair and shows it. Within the pair, a true second flag shows
     * the channel title and hides the countdown text, and false does the reverse. Buffering in
     * portrait calls (false, false) and shows exo_prepare_txt.
     */
    private void controlTitleClip(boolean isFullscreen, boolean isLand) {
        if (isFullscreen) {
            exo_prepare_txt.setVisibility(View.GONE);
            exo_prepare_txt_show.setVisibility(View.GONE);

            if (player_back != null) {
                player_back.setVisibility(View.GONE);
            }
            if (isLand) {
                exo_prepare_txt_land.setVisibility(View.GONE);
                exo_prepare_txt_land_show.setVisibility(View.VISIBLE);
            } else {
                exo_prepare_txt_land.setVisibility(View.VISIBLE);
                exo_prepare_txt_land_show.setVisibility(View.GONE);
            }
        } else {
            exo_prepare_txt_land.setVisibility(View.GONE);
            exo_prepare_txt_land_show.setVisibility(View.GONE);

            if (player_back != null) {
                player_back.setVisibility(View.VISIBLE);
            }
            if (isLand) {
                exo_prepare_txt.setVisibility(View.GONE);
                exo_prepare_txt_show.setVisibility(View.VISIBLE);
            } else {
                exo_prepare_txt.setVisibility(View.VISIBLE);
                exo_prepare_txt_show.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Maps the display rotation to this class's codes; ROTATION_270 falls to the default and gives
     * REVERSE_LANDSCAPE. Rotation is measured from the device's natural orientation.
     */
    public int getScreenOrientation(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        switch (windowManager.getDefaultDisplay().getOrientation()) {
            case Surface.ROTATION_0:
                return PORTRAIT;
            case Surface.ROTATION_90:
                return LANDSCAPE;
            case Surface.ROTATION_180:
                return REVERSE_PORTRAIT;
            default:
                return REVERSE_LANDSCAPE;
        }
    }

    /**
     * Rearranges views after a rotation the activity handles itself. Landscape shows the panel and
     * fills the screen with the player. For unpaid users with banners allowed, it either keeps the
     * cover during a pre-roll or loads the bottom banner and stacks the video above it. Portrait
     * hides the panel, pins the video to tempRatio and reloads the top banner unless a pre-roll is
     * playing.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Log.d("TAGG", "landscape");
            PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();
            frameOther.setVisibility(View.VISIBLE);
            frameOther.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    frameOther.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    frameHeight = frameOther.getHeight();
                }
            });

            layout1.setOnTouchListener(new OnPlayerTouch());
            mExoPlayerFullscreen = true;
            controlTitleClip(true, true);

            ViewGroup.LayoutParams layoutParams = player_view_main.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            player_view_main.setLayoutParams(layoutParams);

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            publisherAdView2_layout.setLayoutParams(params);

            if (!isPaid && !closeBannerPlayer) {
                // During a pre-roll, the cover shows and every banner piece is hidden. The media
                // frame fills the parent without padding.
                if (isPreRollPlaying) {
                    temp_view.setVisibility(View.VISIBLE);

                    mPublisherAdView.setVisibility(View.GONE);
                    publisherAdView_close.setVisibility(View.GONE);

                    mPublisherAdView2.setVisibility(View.GONE);
                    publisherAdView2_layout.setVisibility(View.GONE);
                    publisherAdView_close2.setVisibility(View.GONE);

                    layout2.setPadding(0, 0, 0, 0);
                    RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                    params2.setMargins(0, 0, 0, 0);
                    main_media_frame.setLayoutParams(params2);
                } else {
                    mPublisherAdView2.loadAd(adRequest);
                    mPublisherAdView2.setAdListener(new OnAds2Listener());

                    // The 50-pixel bottom padding lifts the controller, so its buttons stay above
                    // the banner.
                    layout2.setPadding(0, 0, 0, 50);
                    mPublisherAdView2.setVisibility(View.VISIBLE);
                    publisherAdView2_layout.setVisibility(View.VISIBLE);

                    publisherAdView2_layout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            publisherAdView2_layout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                            params.addRule(RelativeLayout.ABOVE, publisherAdView2_layout.getId());
                            params.setMargins(0, 0, 0, 0);

                            main_media_frame.setLayoutParams(params);
                        }
                    });

                    DisplayMetrics displaymetrics = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
                    RelativeLayout.LayoutParams lpClose = new RelativeLayout.LayoutParams(dpToPx(16), dpToPx(16));

                    mPublisherAdView2.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            mPublisherAdView2.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            lpClose.addRule(RelativeLayout.RIGHT_OF, mPublisherAdView2.getId());
                            publisherAdView_close2.setLayoutParams(lpClose);
                            publisherAdView_close2.setVisibility(View.VISIBLE);
                        }
                    });
                }
            } else {
                layout2.setPadding(0, 0, 0, 0);
                mPublisherAdView2.setVisibility(View.GONE);
                publisherAdView2_layout.setVisibility(View.GONE);
                publisherAdView_close2.setVisibility(View.GONE);

                RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                params2.setMargins(0, 0, 0, 0);
                main_media_frame.setLayoutParams(params2);
            }
            if (playerView != null) {
                playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);
            }
            mFullScreenIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ico_minimal_screen_player));
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            Log.d("TAGG", "portrait");
            frameOther.setVisibility(View.GONE);

            tempRatio.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    tempRatio.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                    params.addRule(RelativeLayout.ALIGN_TOP, tempRatio.getId());
                    params.addRule(RelativeLayout.ALIGN_BOTTOM, tempRatio.getId());
                    params.setMargins(0, 0, 0, 0);
                    main_media_frame.setLayoutParams(params);
                }
            });

            layout2.setPadding(0, 0, 0, 0);
            publisherAdView2_layout.setVisibility(View.GONE);
            mPublisherAdView2.setVisibility(View.GONE);
            publisherAdView_close2.setVisibility(View.GONE);

            if (player_view_main != null) {
                ViewGroup.LayoutParams layoutParams = player_view_main.getLayoutParams();
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                player_view_main.setLayoutParams(layoutParams);

                clip_recommend_layout.setVisibility(View.VISIBLE);
            }

            PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();
            mExoPlayerFullscreen = false;
            controlTitleClip(false, true);

            if (!isPaid && !closeBannerPlayer) {
                if (isPreRollPlaying) {
                    temp_view.setVisibility(View.VISIBLE);

                    mPublisherAdView.setVisibility(View.GONE);
                    publisherAdView_close.setVisibility(View.GONE);

                    mPublisherAdView2.setVisibility(View.GONE);
                    publisherAdView2_layout.setVisibility(View.GONE);
                    publisherAdView_close2.setVisibility(View.GONE);
                } else {
                    mPublisherAdView.setVisibility(View.VISIBLE);
                    mPublisherAdView.loadAd(adRequest);
                    mPublisherAdView.setAdListener(new OnAdsListener());
                }
            } else {
                mPublisherAdView.setVisibility(View.GONE);
                publisherAdView2_layout.setVisibility(View.GONE);
                publisherAdView_close.setVisibility(View.GONE);
            }

            if (playerView != null) {
                playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);
            }
            mFullScreenIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ico_fullscreen_player));
        }
    }

    /**
     * Same arrangement as onConfigurationChanged, but keyed on the isLand resource. It serves
     * callers that change ad state without a rotation: pre-roll completion, banner close,
     * plain-stream start and the end of banner suppression. It also resets isOriginalY, so the
     * next drag re-reads the panel position.
     */
    private void handleViewMoveAfterConfigChange() {
        if (getResources().getBoolean(R.bool.isLand)) {
            Log.d("TAGG", "handleViewMoveAfterConfigChange landscape");
            PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();
            frameOther.setVisibility(View.VISIBLE);
            frameOther.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    frameOther.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    frameHeight = frameOther.getHeight();
                }
            });

            isOriginalY = true;
            layout1.setOnTouchListener(new OnPlayerTouch());
            mExoPlayerFullscreen = true;

            if (!isPaid && !closeBannerPlayer) {
                mPublisherAdView2.loadAd(adRequest);
                mPublisherAdView2.setAdListener(new OnAds2Listener());
            }

            controlTitleClip(true, true);

            ViewGroup.LayoutParams layoutParams = player_view_main.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            player_view_main.setLayoutParams(layoutParams);

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            publisherAdView2_layout.setLayoutParams(params);

            if (!isPaid && !closeBannerPlayer) {
                layout2.setPadding(0, 0, 0, 50);
                mPublisherAdView2.setVisibility(View.VISIBLE);
                publisherAdView2_layout.setVisibility(View.VISIBLE);

                DisplayMetrics displaymetrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
                int fsize = (displaymetrics.widthPixels / 2) + dpToPx(160);

                RelativeLayout.LayoutParams lpClose = new RelativeLayout.LayoutParams(dpToPx(16), dpToPx(16));

                mPublisherAdView2.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        mPublisherAdView2.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        lpClose.addRule(RelativeLayout.RIGHT_OF, mPublisherAdView2.getId());
                        publisherAdView_close2.setLayoutParams(lpClose);
                        publisherAdView_close2.setVisibility(View.VISIBLE);
                    }
                });

                publisherAdView2_layout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        publisherAdView2_layout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                        params.addRule(RelativeLayout.ABOVE, publisherAdView2_layout.getId());
                        params.setMargins(0, 0, 0, 0);

                        main_media_frame.setLayoutParams(params);
                    }
                });

            } else {
                layout2.setPadding(0, 0, 0, 0);
                mPublisherAdView2.setVisibility(View.GONE);
                publisherAdView2_layout.setVisibility(View.GONE);
                publisherAdView_close2.setVisibility(View.GONE);

                RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                params2.setMargins(0, 0, 0, 0);
                main_media_frame.setLayoutParams(params2);
            }
            if (playerView != null) {
                playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);
            }
            mFullScreenIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ico_minimal_screen_player));
        } else {
            Log.d("TAGG", "handleViewMoveAfterConfigChange portrait");
            frameOther.setVisibility(View.GONE);


            tempRatio.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    tempRatio.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                    params.addRule(RelativeLayout.ALIGN_TOP, tempRatio.getId());
                    params.addRule(RelativeLayout.ALIGN_BOTTOM, tempRatio.getId());
                    params.setMargins(0, 0, 0, 0);
                    main_media_frame.setLayoutParams(params);
                }
            });

            layout2.setPadding(0, 0, 0, 0);
            publisherAdView2_layout.setVisibility(View.GONE);
            mPublisherAdView2.setVisibility(View.GONE);
            publisherAdView_close2.setVisibility(View.GONE);

            if (player_view_main != null) {
                ViewGroup.LayoutParams layoutParams = player_view_main.getLayoutParams();
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                player_view_main.setLayoutParams(layoutParams);

                clip_recommend_layout.setVisibility(View.VISIBLE);
            }

            PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();
            mExoPlayerFullscreen = false;
            controlTitleClip(false, true);

            if (!isPaid && !closeBannerPlayer) {
                mPublisherAdView.setVisibility(View.VISIBLE);
                mPublisherAdView.loadAd(adRequest);
                mPublisherAdView.setAdListener(new OnAdsListener());
            } else {
                mPublisherAdView.setVisibility(View.GONE);
                publisherAdView2_layout.setVisibility(View.GONE);
                publisherAdView_close.setVisibility(View.GONE);
            }

            if (playerView != null) {
                playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);
            }
            mFullScreenIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ico_fullscreen_player));
        }
    }

    /**
     * Converts dp to whole pixels: 16 dp is 32 px at density 2.0 and 24 px at density 1.5, with
     * the cast dropping any fraction.
     */
    protected int dpToPx(int dp) {
        Resources r = getResources();
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
    }

    /**
     * Drags the recommendation panel with a vertical swipe on the player area and snaps it open or
     * closed when the finger lifts. It returns true for down, move and up so the gesture stays
     * with this view; other actions return false.
     */
    private class OnPlayerTouch implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (blockInitialOther) {
                return true;
            }

            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // When layout1 sits at Y 0, dY is minus the raw touch Y, so a touch at raw Y
                    // 800 gives dY -800.
                    dX = v.getX() - event.getRawX();
                    dY = v.getY() - event.getRawY();

                    skipHidePlayView = true;
                    // The panel's resting geometry is read once and reused until isOriginalY is
                    // reset. With a resting Y of 600 and a height of 400, the top limit is 600 -
                    // 350 = 250 and the half-way threshold is 600 - 200 = 400.
                    if (isOriginalY) {
                        isOriginalY = false;
                        dY_view = frameOther.getY();
                        top_dY_view = dY_view - (frameHeight - 50);
                        top_dY_view_min = dY_view - (frameHeight / 2);

                        dynamic_last_dY = frameOther.getY();
                    }


                    break;

                case MotionEvent.ACTION_MOVE:
                    // distance is how far the finger has moved up from the touch-down point. With
                    // dY -800 and the finger now at 700, 1600 - 1500 gives 100.
                    float distance = (Math.abs(dY) * 2) - Math.abs(dY - event.getRawY());

                    if (isLastY) {
                        isLastY = false;
                        last_dY = frameOther.getY();
                    }

                    // Beyond a 10-pixel dead zone, an upward drag moves the panel up by distance
                    // as long as it stays between the top limit and its resting Y.
                    if (distance > 10) {
                        dynamic_last_dY = last_dY - distance;
                        if (dynamic_last_dY >= top_dY_view && distance < frameHeight && dynamic_last_dY <= dY_view) {
                            frameOther.setY(last_dY - distance);
                        }
                    } else if (distance < -10) {
                        // Past the same dead zone, a downward drag moves the panel back only while
                        // it is above its resting Y.
                        dynamic_last_dY = last_dY - distance;
                        if (dynamic_last_dY <= dY_view && frameOther.getY() < dY_view && distance > -frameHeight) {
                            frameOther.setY(last_dY - distance);
                        }
                    }

                    break;

                case MotionEvent.ACTION_UP:

                    skipHidePlayView = false;
                    isLastY = true;
                    // Snap on release, with resting Y 600, top limit 250 and threshold 400. A
                    // release at Y 450 (450 - 30 = 420, at least 400) slides back to 600. A
                    // release at Y 300 slides up to 250. Each animation lasts 1 second.
                    if (dynamic_last_dY - 30 >= top_dY_view_min) {
                        if (dynamic_last_dY <= dY_view) {
                            frameOther.animate()
                                    .translationYBy(dY_view - dynamic_last_dY)
                                    .setDuration(1000)
                                    .setInterpolator(new AccelerateDecelerateInterpolator())
                                    .withStartAction(new Runnable() {
                                        @Override
                                        public void run() {
                                        }
                                    });
                            frameOther.animate().withEndAction(new Runnable() {
                                @Override
                                public void run() {
                                    // Records where the panel stopped, so the next gesture starts
                                    // from it.
                                    dynamic_last_dY = frameOther.getY();
                                }
                            });
                            frameOther.animate().start();
                        }
                    } else {
                        if (dynamic_last_dY >= top_dY_view) {
                            frameOther.animate()
                                    .translationYBy(-(dynamic_last_dY - top_dY_view))
                                    .setDuration(1000)
                                    .setInterpolator(new AccelerateDecelerateInterpolator())
                                    .withStartAction(new Runnable() {
                                        @Override
                                        public void run() {

                                        }
                                    });
                            frameOther.animate().withEndAction(new Runnable() {
                                @Override
                                public void run() {
                                    dynamic_last_dY = frameOther.getY();
                                }
                            });
                            frameOther.animate().start();
                        }
                    }

                    break;

                default:
                    return false;
            }
            return true;
        }
    }

    /**
     * Bottom banner listener. A banner can finish loading after banners were suppressed, so
     * visibility is checked again, and the close button is placed right of the laid-out banner. A
     * failed load hides the banner, its area and its close button.
     */
    private class OnAds2Listener extends AdListener {
        @Override
        public void onAdLoaded() {
            if (!isPaid && !closeBannerPlayer) {
                mPublisherAdView2.setVisibility(View.VISIBLE);
                publisherAdView2_layout.setVisibility(View.VISIBLE);

                DisplayMetrics displaymetrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
                int fsize = (displaymetrics.widthPixels / 2) + dpToPx(160);
                RelativeLayout.LayoutParams lpClose = new RelativeLayout.LayoutParams(dpToPx(16), dpToPx(16));

                mPublisherAdView2.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        mPublisherAdView2.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        lpClose.addRule(RelativeLayout.RIGHT_OF, mPublisherAdView2.getId());
                        publisherAdView_close2.setLayoutParams(lpClose);
                        publisherAdView_close2.setVisibility(View.VISIBLE);
                    }
                });
            } else {
                mPublisherAdView2.setVisibility(View.GONE);
                publisherAdView2_layout.setVisibility(View.GONE);
                publisherAdView_close2.setVisibility(View.GONE);
            }
            super.onAdLoaded();
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            mPublisherAdView2.setVisibility(View.GONE);
            publisherAdView2_layout.setVisibility(View.GONE);
            publisherAdView_close2.setVisibility(View.GONE);
            super.onAdFailedToLoad(errorCode);
        }

        @Override
        public void onAdClosed() {

            super.onAdClosed();
        }
    }

    /**
     * Top banner listener. On load, if banners are still allowed, it shows the banner and puts the
     * 16 dp close button at a left margin of half the screen width plus 160 dp. On a
     * 1080-pixel-wide screen at density 3 that is 540 + 480 = 1020 px.
     */
    private class OnAdsListener extends AdListener {
        @Override
        public void onAdLoaded() {
            if (!isPaid && !closeBannerPlayer) {
                mPublisherAdView.setVisibility(View.VISIBLE);

                DisplayMetrics displaymetrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
                int fsize = (displaymetrics.widthPixels / 2) + dpToPx(160);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(dpToPx(16), dpToPx(16));
                params.setMargins(fsize, 0, 0, 0);

                publisherAdView_close.setLayoutParams(params);
                publisherAdView_close.setVisibility(View.VISIBLE);
            } else {
                mPublisherAdView.setVisibility(View.GONE);
                publisherAdView_close.setVisibility(View.GONE);
            }
            super.onAdLoaded();
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            mPublisherAdView.setVisibility(View.GONE);
            publisherAdView_close.setVisibility(View.GONE);
            super.onAdFailedToLoad(errorCode);
        }

        @Override
        public void onAdClosed() {
            super.onAdClosed();
        }
    }

    /**
     * True only for source errors whose cause chain contains a BehindLiveWindowException, meaning
     * playback fell behind the live window.
     */
    private static boolean isBehindLiveWindow(ExoPlaybackException e) {
        if (e.type != ExoPlaybackException.TYPE_SOURCE) {
            return false;
        }
        Throwable cause = e.getSourceException();
        while (cause != null) {
            if (cause instanceof BehindLiveWindowException) {
                return true;
            }
            cause = cause.getCause();
        }
        return false;
    }

    /**
     * Sets up in-app billing for the ad-removal product. When billing becomes ready, a purchase
     * tap made earlier is completed with the same owned check as checkAvailBill. A new purchase
     * and a found earlier purchase both store the paid flag and restart the app at the splash
     * screen with this channel's id and title, clearing the task.
     */
    private void initBilling() {
        // An unavailable billing service is only logged; the processor is still created.
        if (!BillingProcessor.isIabServiceAvailable(this)) {
            Log.e("NO GOOGLE PLAY", "In-app billing service is unavailable, please upgrade Android Market/Play to version >= 3.9.16");
        }

        bp = new BillingProcessor(this,
                "YOUR_PLAY_LICENSE_KEY",
                new BillingProcessor.IBillingHandler() {
                    @Override
                    public void onProductPurchased(@NonNull String productId, @Nullable TransactionDetails details) {
                        new MaterialDialog.Builder(PlayerPhoneActivity.this)
                                .title("Remove banners")
                                .content("ชำระเงินสำเร็จ")
                                .cancelable(false)
                                .positiveText(R.string.confirm)
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                        dialog.dismiss();

                                        TV.getInstance().setCurrentPaid(PlayerPhoneActivity.this, true);

                                        Intent intent = new Intent(getApplicationContext(), SplashTVActivity.class);
                                        intent.putExtra("contentID", contentItem.getId());
                                        intent.putExtra("contentTitle", contentItem.getTitle());
                                        // CLEAR_TASK with NEW_TASK replaces the whole task, so
                                        // this player and everything below it restart under the
                                        // new paid state.
                                        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        startActivity(intent);
                                    }
                                })
                                .show();
                    }

                    @Override
                    public void onPurchaseHistoryRestored() {
                        Log.d("TAGG", "onPurchaseHistoryRestored");
                        for (String sku : bp.listOwnedProducts())
                            Log.d("", "Owned Managed Product: " + sku);
                        for (String sku : bp.listOwnedSubscriptions())
                            Log.d("", "Owned Subscription: " + sku);
                    }

                    @Override
                    public void onBillingError(int errorCode, @Nullable Throwable error) {

                    }

                    @Override
                    public void onBillingInitialized() {
                        readyToPurchase = true;
                        if (requestPurchase) {
                            requestPurchase = false;
                            List<String> ownedListAvail = bp.listOwnedProducts();

                            if (ownedListAvail.size() != 0) {
                                // A local flag, separate from the isPaid field, set when the owned
                                // list contains the ad-removal product.
                                boolean isPaid = false;
                                for (String name : ownedListAvail) {
                                    if (name.equals("remove.banner.01")) {
                                        isPaid = true;
                                    }
                                }
                                if (isPaid) {
                                    new MaterialDialog.Builder(PlayerPhoneActivity.this)
                                            .title("Remove banners")
                                            .content("บัญชีของท่านเคยชำระเงินแล้ว")
                                            .cancelable(false)
                                            .positiveText(R.string.confirm)
                                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                                @Override
                                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                    dialog.dismiss();

                                                    TV.getInstance().setCurrentPaid(PlayerPhoneActivity.this, true);

                                                    Intent intent = new Intent(getApplicationContext(), SplashTVActivity.class);
                                                    intent.putExtra("contentID", contentItem.getId());
                                                    intent.putExtra("contentTitle", contentItem.getTitle());
                                                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                                    startActivity(intent);
                                                }
                                            })
                                            .show();
                                } else {
                                    bp.purchase(PlayerPhoneActivity.this, "remove.banner.01");
                                }
                            } else {
                                bp.purchase(PlayerPhoneActivity.this, "remove.banner.01");
                            }
                        }
                    }
                });

        // Asks the library to load the account's owned purchases, which listOwnedProducts then
        // reports.
        bp.loadOwnedPurchasesFromGoogle();
    }

    /**
     * Handles the no-ads tap. Once billing is ready, an already-owned ad-removal product is
     * confirmed and the app restarted as paid; otherwise the purchase flow starts. Before billing
     * is ready, the tap is remembered in requestPurchase and finished by onBillingInitialized.
     */
    private void checkAvailBill() {
        if (readyToPurchase) {
            List<String> ownedListAvail = bp.listOwnedProducts();

            if (ownedListAvail.size() != 0) {
                boolean isPaid = false;
                for (String name : ownedListAvail) {
                    if (name.equals("remove.banner.01")) {
                        isPaid = true;
                    }
                }
                if (isPaid) {
                    new MaterialDialog.Builder(PlayerPhoneActivity.this)
                            .title("Remove banners")
                            .content("บัญชีของท่านเคยชำระเงินแล้ว")
                            .cancelable(false)
                            .positiveText(R.string.confirm)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    dialog.dismiss();

                                    TV.getInstance().setCurrentPaid(PlayerPhoneActivity.this, true);

                                    Intent intent = new Intent(getApplicationContext(), SplashTVActivity.class);
                                    intent.putExtra("contentID", contentItem.getId());
                                    intent.putExtra("contentTitle", contentItem.getTitle());
                                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(intent);
                                }
                            })
                            .show();
                } else {
                    bp.purchase(this, "remove.banner.01");
                }
            } else {
                bp.purchase(this, "remove.banner.01");
            }
        } else {
            requestPurchase = true;
        }
    }

    /**
     * Cancelled results return early. Others go to the billing processor first and reach the
     * superclass only when it does not handle them.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("TAGG", "onActivityResult in PlayerActivity");
        if (resultCode == Activity.RESULT_CANCELED) {
            return;
        }
        if (!bp.handleActivityResult(requestCode, resultCode, data))
            super.onActivityResult(requestCode, resultCode, data);
    }

    private class OnOptionPhoneRecommendClick implements TrendingTabAdapter.iOnEventOptionClick<ContentModel> {
        @Override
        public void iOnEventOptionClick(View view, ContentModel item, int position) {
            bottomSheetDialog(item.getId());
        }
    }

    private class OnOptionRecommendClick implements HomeClipAdapter.iOnEventOptionClick<ContentModel> {
        @Override
        public void iOnEventOptionClick(View view, ContentModel item, int position) {
            bottomSheetDialog(item.getId());
        }
    }

    /**
     * Channel switch from the recommendation list, with the same steps as OnLayoutClick. In
     * addition, a channel with show_ads 0 turns isPaid and closeBannerPlayer on. Nothing in this
     * class turns isPaid back off, so later channels in this activity also play without ads.
     */
    private class OnItemPhoneRecommendClick implements TrendingTabAdapter.iOnEventItemClick<ContentModel> {
        @Override
        public void iOnEventItemClick(View view, ContentModel item, int position) {
            if (playerView != null) {
                if (playerView.getPlayer() != null) {
                    mResumeWindow = playerView.getPlayer().getCurrentWindowIndex();
                    mResumePosition = Math.max(0, playerView.getPlayer().getContentPosition());
                    playerView.getPlayer().removeListener(componentListener);
                    playerView.getPlayer().stop();
                    playerView.getPlayer().release();
                    playerView.setPlayer(null);
                    playerView = null;
                }
            }

            cancelCountDownPlayController();
            clipLayout.removeAllViewsInLayout();
            clip_recommend_layout.removeAllViewsInLayout();

            contentItem = realm.where(ContentModel.class).equalTo("id", item.getId()).findFirst();
            currentLinkIndex = 0;

            if (contentItem.getShow_ads() == 0) {
                isPaid = true;
                closeBannerPlayer = isPaid;
            }

            if (countDownUserOnlineIsRunning) {
                timerUserOnline.cancel();
            }
            timerUserOnline.start();

            fillData();
            handleOnResume();
        }
    }

    /**
     * Channel switch for HomeClipAdapter items; unlike the phone variant, it leaves isPaid
     * unchanged.
     */
    private class OnItemRecommendClick implements HomeClipAdapter.iOnEventItemClick<ContentModel> {
        @Override
        public void iOnEventItemClick(View view, ContentModel item, int position) {
            if (playerView != null) {
                if (playerView.getPlayer() != null) {
                    mResumeWindow = playerView.getPlayer().getCurrentWindowIndex();
                    mResumePosition = Math.max(0, playerView.getPlayer().getContentPosition());
                    playerView.getPlayer().removeListener(componentListener);
                    playerView.getPlayer().stop();
                    playerView.getPlayer().release();
                    playerView.setPlayer(null);
                    playerView = null;
                }
            }

            cancelCountDownPlayController();
            clipLayout.removeAllViewsInLayout();
            clip_recommend_layout.removeAllViewsInLayout();

            contentItem = realm.where(ContentModel.class).equalTo("id", item.getId()).findFirst();
            currentLinkIndex = 0;

            if (countDownUserOnlineIsRunning) {
                timerUserOnline.cancel();
            }
            timerUserOnline.start();

            fillData();
            handleOnResume();
        }
    }

    /**
     * Flips the favourite state. It updates the detail icon and text and the player control icon
     * first, then writes the new state to Realm.
     */
    private void callEventFav() {
        if (contentItem.isFavorite()) {
            img_fav.setImageDrawable(getResources().getDrawable(R.drawable.ico_favorite));
            player_fav.setImageDrawable(getResources().getDrawable(R.drawable.if_ic_unfav));
            fav_txt.setText("ช่องโปรด");
            fav_txt.setTextColor(getResources().getColor(R.color.text_black));
            callUnFavorite();
        } else {
            img_fav.setImageDrawable(getResources().getDrawable(R.drawable.ico_favorite_active));
            player_fav.setImageDrawable(getResources().getDrawable(R.drawable.if_ic_fav));
            fav_txt.setTextColor(getResources().getColor(R.color.colorAccent));
            fav_txt.setText("ช่องโปรด");
            callFavorite();
        }
    }

    /**
     * Re-queries the channel by id and, inside a transaction, clears its favourite flag and sets
     * its timestamp to 0.
     */
    private void callUnFavorite() {
        realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        ContentModel item = realm.where(ContentModel.class).equalTo("id", contentItem.getId()).findFirst();
        item.setDate_fav_timestamp(0);
        item.setFavorite(false);
        realm.commitTransaction();
        realm.close();

        Toast.makeText(this, "ลบรายการสำเร็จ", Toast.LENGTH_SHORT).show();
    }

    /**
     * Marks the channel as a favourite, with the current time in epoch milliseconds as its
     * timestamp.
     */
    private void callFavorite() {
        realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        ContentModel item = realm.where(ContentModel.class).equalTo("id", contentItem.getId()).findFirst();
        item.setDate_fav_timestamp(Calendar.getInstance().getTimeInMillis());
        item.setFavorite(true);
        realm.commitTransaction();
        realm.close();

        Toast.makeText(this, "เพิ่มรายการสำเร็จ", Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows the quality labels with the current index checked. Picking a different entry shows the
     * spinner and switching text, releases the player but keeps playerView, and rebuilds the
     * player on that link without a pre-roll. Picking the current entry only closes the sheet.
     */
    private void bottomSheetQuality() {
        new BottomSheet.Builder(this)
                .sheet(qualityList, currentLinkIndex, R.drawable.if_check, R.drawable.if_uncheck)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            Window window = getWindow();
                            // clear FLAG_TRANSLUCENT_STATUS flag:
                            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                            // finally change the color
                            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                            window.setStatusBarColor(ContextCompat.getColor(PlayerPhoneActivity.this, R.color.black));
                            getWindow().getDecorView().setSystemUiVisibility(FULLSCREEN_UI_FLAGS);
                        }
                        hideSystemUi();
                    }
                })
                .listener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        if (currentLinkIndex != which) {
                            currentLinkIndex = which;

                            if (mExoPlayerFullscreen) {
                                controlTitleClip(true, false);
                            } else {
                                controlTitleClip(false, false);
                            }

                            layout_progress.setVisibility(View.VISIBLE);
                            String txtPreQuality = "Switching to link NO." + (currentLinkIndex + 1);
                            exo_prepare_txt.setText(txtPreQuality);
                            exo_prepare_txt_land.setText(txtPreQuality);


                            if (playerView.getPlayer() != null) {
                                mResumeWindow = playerView.getPlayer().getCurrentWindowIndex();
                                mResumePosition = Math.max(0, playerView.getPlayer().getContentPosition());
                                playerView.getPlayer().removeListener(componentListener);
                                playerView.getPlayer().stop();
                                playerView.getPlayer().release();
                                playerView.setPlayer(null);
                            }

                            handleLinkForPlay(currentLinkIndex, true);
                            initExoPlayer();
                        }
                    }
                }).show();
    }

    /**
     * Action sheet for any channel id. Favourites get the menu with remove and others the menu
     * with add; both offer reminder and share. The listener receives menu item ids.
     */
    private void bottomSheetDialog(final int id) {
        final ContentModel cm = realm.where(ContentModel.class).equalTo("id", id).findFirst();

        if (cm.isFavorite()) {
            new BottomSheet.Builder(this)
                    .setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                Window window = getWindow();
                                // clear FLAG_TRANSLUCENT_STATUS flag:
                                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                                // finally change the color
                                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                                window.setStatusBarColor(ContextCompat.getColor(PlayerPhoneActivity.this, R.color.black));
                                getWindow().getDecorView().setSystemUiVisibility(FULLSCREEN_UI_FLAGS);
                            }
                            hideSystemUi();
                        }
                    })
                    .sheet(R.menu.menu_bottom_item_un_fav)
                    .listener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case R.id.close:
                                    dialog.dismiss();
                                    break;
                                case R.id.clock:
                                    setReminderChannel(cm);
                                    dialog.dismiss();

                                    break;
                                case R.id.share:
                                    setShareChannel(cm);
                                    dialog.dismiss();

                                    break;
                                case R.id.un_fav:
                                    realm = Realm.getDefaultInstance();
                                    realm.beginTransaction();
                                    ContentModel result = realm.where(ContentModel.class).equalTo("id", cm.getId()).findFirst();
                                    result.setDate_fav_timestamp(0);
                                    result.setFavorite(false);
                                    realm.commitTransaction();
                                    realm.close();

                                    dialog.dismiss();
                                    Toast.makeText(PlayerPhoneActivity.this, "ลบรายการสำเร็จ", Toast.LENGTH_SHORT).show();

                                    break;
                            }
                        }
                    }).show();
        } else {
            new BottomSheet.Builder(this)
                    .setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                Window window = getWindow();
                                // clear FLAG_TRANSLUCENT_STATUS flag:
                                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                                // finally change the color
                                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                                window.setStatusBarColor(ContextCompat.getColor(PlayerPhoneActivity.this, R.color.black));
                                getWindow().getDecorView().setSystemUiVisibility(FULLSCREEN_UI_FLAGS);
                            }
                            hideSystemUi();
                        }
                    })
                    .sheet(R.menu.menu_bottom_item)
                    .listener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            switch (which) {
                                case R.id.close:
                                    dialog.dismiss();
                                    break;
                                case R.id.clock:
                                    setReminderChannel(cm);
                                    dialog.dismiss();

                                    break;

                                case R.id.share:
                                    setShareChannel(cm);
                                    dialog.dismiss();

                                    break;

                                // Logs the favourite event to analytics, then stores the flag and
                                // current time in a transaction.
                                case R.id.add_fav:
                                    realm = Realm.getDefaultInstance();
                                    realm.beginTransaction();
                                    ContentModel result = realm.where(ContentModel.class).equalTo("id", cm.getId()).findFirst();
                                    setAnalyticFav(result.getTitle());
                                    result.setDate_fav_timestamp(Calendar.getInstance().getTimeInMillis());
                                    result.setFavorite(true);
                                    realm.commitTransaction();
                                    realm.close();

                                    dialog.dismiss();
                                    Toast.makeText(PlayerPhoneActivity.this, "เพิ่มรายการสำเร็จ", Toast.LENGTH_SHORT).show();

                                    break;
                            }
                        }
                    }).show();
        }
    }

    /**
     * Builds the share text from the channel title and the app's store listing address, derived
     * from the package name.
     */
    private void setShareChannel(ContentModel item) {
        callShareDialog(PlayerPhoneActivity.this, "รับชม " + item.getTitle() + " ได้ทาง ThaiTVLive \n" + "https://play.google.com/store/apps/details?id=" + getPackageName());
    }

    /**
     * Shows a share picker in the bottom sheet layout for a plain-text ACTION_SEND. Apps whose
     * package starts with "com.android" are filtered out. The rest are sorted by label in reverse
     * order, since rhs is compared to lhs, so "Mail" comes before "Chat". Picking an app closes
     * the sheet and launches it with the text.
     */
    protected void callShareDialog(Context context, String shareContent) {
        final Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareContent);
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
                return !info.componentName.getPackageName()
                        .startsWith("com.android");
            }
        });
        intentPickerSheet.setSortMethod(new Comparator<IntentPickerSheetView.ActivityInfo>() {
            @Override
            public int compare(IntentPickerSheetView.ActivityInfo lhs, IntentPickerSheetView.ActivityInfo rhs) {
                return rhs.label.compareTo(lhs.label);
            }
        });
        // Show using an existing BottomSheetLayout.
        bottomSheetLayout.showWithSheetView(intentPickerSheet);
    }

    /**
     * Starts the reminder flow for this channel: date picker, then time picker, then
     * callAlarmEvent.
     */
    private void setReminderChannel(ContentModel item) {
        currentModelPicker = item;
        callDatePicker();
    }

    /**
     * Opens on today, with today as the earliest selectable date.
     */
    private void callDatePicker() {
        final Calendar calMin = Calendar.getInstance();
        DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(PlayerPhoneActivity.this, calMin.get(Calendar.YEAR), calMin.get(Calendar.MONTH), calMin.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.setMinDate(calMin);
        datePickerDialog.show(getSupportFragmentManager(), "DateDialog");
    }

    /**
     * Opens on the current time, in 24-hour form when the device setting uses it.
     */
    private void callTimePicker() {
        Calendar localCalendar = Calendar.getInstance();

        int hour = localCalendar.get(Calendar.HOUR_OF_DAY);
        int minute = localCalendar.get(Calendar.MINUTE);
        GridTimePickerDialog gridTimePickerDialog = GridTimePickerDialog.newInstance(PlayerPhoneActivity.this, hour, minute, DateFormat.is24HourFormat(this));
        gridTimePickerDialog.show(getSupportFragmentManager(), "TimeDialog");
    }

    /**
     * Restores the fullscreen UI after the picker. When fromCallback is true, it records the date
     * and opens the time picker; the calendar keeps today's time fields until onTimeSet overwrites
     * hour and minute. For example, 5 March 2019 gives "05", the month name for 3 (monthOfYear is
     * 0-based, hence + 1) and 2562.
     */
    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth, boolean fromCallback) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // clear FLAG_TRANSLUCENT_STATUS flag:
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // finally change the color
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.black));
            getWindow().getDecorView().setSystemUiVisibility(FULLSCREEN_UI_FLAGS);
        }
        hideSystemUi();

        if (fromCallback) {
            Calendar myCalendar2 = new GregorianCalendar();
            myCalendar2.set(Calendar.YEAR, year);
            myCalendar2.set(Calendar.MONTH, monthOfYear);
            myCalendar2.set(Calendar.DAY_OF_MONTH, dayOfMonth);

            String formattedDateDay = dayOfMonth < 10 ? "0" + dayOfMonth : dayOfMonth + "";
            String formattedDateMonth = TV.getConvertMonthTH(monthOfYear + 1);
            int thaiYear = year + 543;
            String formattedDateYear = thaiYear + "";
            String time = formattedDateDay + " " + formattedDateMonth + " " + formattedDateYear;

            currentDate = time;
            currentDateCalendar = myCalendar2;
            callTimePicker();
        }
    }

    /**
     * Restores the fullscreen UI. When fromCallback is true, it sets hour and minute on the
     * calendar from onDateSet, formats them zero-padded (9:05 gives "09:05") and schedules the
     * alarm. Seconds and milliseconds stay as they were when onDateSet built the calendar.
     */
    @Override
    public void onTimeSet(ViewGroup viewGroup, int hourOfDay, int minute, boolean fromCallback) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // clear FLAG_TRANSLUCENT_STATUS flag:
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // finally change the color
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.black));
            getWindow().getDecorView().setSystemUiVisibility(FULLSCREEN_UI_FLAGS);
        }
        hideSystemUi();

        if (fromCallback) {
            String hourStr = hourOfDay < 10 ? "0" + hourOfDay : hourOfDay + "";
            String minuteStr = minute < 10 ? "0" + minute : minute + "";
            String time = hourStr + ":" + minuteStr;

            currentDateCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
            currentDateCalendar.set(Calendar.MINUTE, minute);
            currentTime = time;
            callAlarmEvent();
        }
    }

    /**
     * Schedules the alarm through AlarmManagerBroadcastReceiver with the channel id, title and
     * trigger time. It then stores an AlarmChannel row holding the display date and time and the
     * same millisecond value.
     */
    private void callAlarmEvent() {
        setAnalyticSetAlarm();
        long alarmTimeMillis = currentDateCalendar.getTimeInMillis();

        new AlarmManagerBroadcastReceiver().setAlarm(PlayerPhoneActivity.this, currentModelPicker.getId(), currentModelPicker.getTitle(), alarmTimeMillis);

        realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        AlarmChannel alarm = new AlarmChannel();
        alarm.setContent_id(currentModelPicker.getId());
        alarm.setDescription(currentModelPicker.getDescription());
        alarm.setLogo(currentModelPicker.getLogo());
        alarm.setTitle(currentModelPicker.getTitle());
        alarm.setDate(currentDate);
        alarm.setTime(currentTime);
        alarm.setTimeToMilli(alarmTimeMillis);
        realm.copyToRealm(alarm);
        realm.commitTransaction();
        realm.close();

        Toast.makeText(this, "ตั้งเวลาเรียบร้อยแล้ว", Toast.LENGTH_SHORT).show();
    }

    /**
     * Posts the session token and channel id as plain-text parts. Success and failure are only
     * logged.
     */
    private void callApiUserOnline() {
        Retrofit retrofit = ApiControlBaseService.call().retrofit();
        CallApiService service = retrofit.create(CallApiService.class);

        RequestBody tokenRQ;
        RequestBody contentIdRQ;

        tokenRQ = RequestBody.create(MediaType.parse("text/plain"), TV.getInstance().getToken());
        contentIdRQ = RequestBody.create(MediaType.parse("text/plain"), contentItem.getId() + "");

        Call<ResponseBody> call = service.postAddUserOnlineEvery30Min(tokenRQ, contentIdRQ);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                Log.d("TAGG", "update user online");
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e("TAGG", "call user online fail");
            }
        });
    }

    /**
     * Analytics helpers for a favourite added, the player resuming, a channel opened and an alarm
     * set. Each sends at most one string parameter.
     */
    private void setAnalyticFav(String channelTitle) {
        Bundle bundle_stats3 = new Bundle();
        bundle_stats3.putString("channel", channelTitle);
        mFirebaseAnalytics.logEvent("favorite_channel", bundle_stats3);
    }

    private void setAnalyticPlayer() {
        mFirebaseAnalytics.logEvent("Player", null);
    }

    private void setAnalyticCurrentChannel(String channelTitle) {
        Bundle bundle_stats5 = new Bundle();
        bundle_stats5.putString("channel", channelTitle);
        mFirebaseAnalytics.logEvent("channel_stats", bundle_stats5);
    }

    private void setAnalyticSetAlarm() {
        Bundle bundle_stats5 = new Bundle();
        bundle_stats5.putString("alarm", "YES");
        mFirebaseAnalytics.logEvent("alarm", bundle_stats5);
    }

    @Override
    public void onAdEvent(AdEvent adEvent) {

    }

    /**
     * Runs when the pre-roll ends or fails; isError says which and is only logged. It records the
     * pre-roll as closed through TV, re-enables banners for unpaid users, removes the cover and
     * re-lays out the views.
     */
    private class OnAdsCompleteCallback implements ImaAdsLoader.iOnEventComplete {
        @Override
        public void iOnEventComplete(boolean isError) {
            Log.d("TAGG", "ImaAdsLoader.iOnEventComplete: " + isError);
            TV.getInstance().setClosePreRollAds(PlayerPhoneActivity.this, true);

            isPreRollPlaying = false;
            closeBannerPlayer = isPaid;

            temp_view.setVisibility(View.GONE);

            handleViewMoveAfterConfigChange();
        }
    }
}
