/*
 * Plays one live channel stored in Realm through ExoPlayer and lays the screen out around it for
 * phone or tablet, in portrait or landscape, with banner and pre-roll ads, a recommendation list,
 * favorites, sharing, reminders and a banner-removal purchase. onCreate loads the ContentModel
 * named by EXTRA_VIDEO and builds the views. onResume calls handleOnResume, which on first use has
 * ApiDecodeJN resolve client links; handleLinkForPlay then builds mVideoSource and initExoPlayer
 * prepares a new player from it, so handleLinkForPlay must always run before initExoPlayer. Each
 * prepared player starts timerPlayLink, a 15-second watchdog that ComponentListener cancels on
 * STATE_READY and restarts on buffering or idle; if it runs out, the next link is tried. Layout
 * methods read the shared flags mExoPlayerFullscreen, isPaid, closeBannerPlayer and
 * isPreRollPlaying to decide which banner shows and where the player frame sits.
 */
package com.telneno.thaitvlive.player;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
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
import android.support.v7.widget.DefaultItemAnimator;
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
import com.telneno.thaitvlive.model.ContentModel;
import com.telneno.thaitvlive.notification.AlarmManagerBroadcastReceiver;
import com.telneno.thaitvlive.view.GridSpacingItemDecoration;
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
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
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

/**
 * Implements AdsMediaSource.MediaSourceFactory so the IMA ads source can build content sources
 * through createMediaSource. It implements the two picker listeners so date and time choices come
 * back to onDateSet and onTimeSet. It implements the IMA error and event listeners, whose bodies
 * here only log or do nothing.
 */
public final class PlayerActivity extends AppCompatActivity implements AdsMediaSource.MediaSourceFactory, DatePickerDialog.OnDateSetListener, BottomSheetTimePickerDialog.OnTimeSetListener,
        AdErrorEvent.AdErrorListener, AdEvent.AdEventListener {

    /**
     * Intent extra key holding the int content id that retrieveExtras looks up in Realm; a caller
     * that omits it gets id 0 from getInt, and if no channel has that id the activity finishes.
     */
    public static final String EXTRA_VIDEO = "exVIDEO";
    /**
     * Bundle keys used by onSaveInstanceState and read back in onCreate, so a recreated activity
     * resumes the same window, position and fullscreen flag.
     */
    private final String STATE_RESUME_WINDOW = "resumeWindow";
    private final String STATE_RESUME_POSITION = "resumePosition";
    private final String STATE_PLAYER_FULLSCREEN = "playerFullscreen";
    /**
     * Codes returned by getScreenOrientation for the four display rotations; openFullscreen and
     * closeFullscreen compare against them to decide whether an orientation change must be
     * requested.
     */
    private final int PORTRAIT = 1;
    private final int LANDSCAPE = 2;
    private final int REVERSE_PORTRAIT = 3;
    private final int REVERSE_LANDSCAPE = 4;
    /**
     * Stays null until handleOnResume finds it. closeExo, onDestroy, onBackPressed and the
     * recommendation click handlers set it back to null, which makes the next handleOnResume take
     * the first-use path again: find the view, wire the buttons and decode links.
     */
    private SimpleExoPlayerView mExoPlayerView;
    private View tempRatio;
    /**
     * The non-show views carry countdown and status text written by timerPlayLink and the quality
     * sheet; the _show views carry the channel title with link number and quality.
     * controlTitleClip picks one pair by fullscreen state and by whether playback is ready.
     */
    private TextView exo_prepare_txt, exo_prepare_txt_land, exo_prepare_txt_land_show, exo_prepare_txt_show;
    private View exo_prepare_txt_temp;
    private TextView clip_user_online;
    private TextView clip_title;
    private TextView fav_txt;
    private TextView clip_title_channel;
    private TextView category;
    private ImageView image_channel;
    private RecyclerView clip_recommend_layout;
    private View layout_progress;
    private LinearLayout clip_recommend_layout2;
    /**
     * Used only by createMediaSource, that is for sources the ads media source builds; the main
     * HLS source in handleLinkForPlay gets its own factory with cross-protocol redirects enabled.
     */
    private DataSource.Factory manifestDataSourceFactory;
    private DataSource.Factory mediaDataSourceFactory;
    /**
     * Set true in onPlayerError and cleared each time initExoPlayer builds a player;
     * onPositionDiscontinuity reads it to decide whether a seek should update the resume point.
     */
    private boolean inErrorState;
    /**
     * Created in onCreate only for unpaid users and created again in handleLinkForPlay for each
     * link played with ads allowed, releasing the previous one first; onDestroy releases the last
     * one.
     */
    private ImaAdsLoader adsLoader;
    /**
     * mPublisherAdView is the banner under the player in the normal layout; mPublisherAdView2 sits
     * in publisherAdView2_layout and is shown at the bottom of the screen in fullscreen or phone
     * landscape. Each has its own close button.
     */
    private PublisherAdView mPublisherAdView;
    private PublisherAdView mPublisherAdView2;
    private FrameLayout main_media_frame;
    private View no_ads, reminder, share, quality, add_fav;
    private BottomSheetLayout bottomSheetLayout;
    private ScrollView clip_detail_layout2;
    private RelativeLayout publisherAdView2_layout;
    private NestedScrollView clip_detail_layout;
    private TrendingTabAdapter adapterForPhone;
    private HomeClipAdapter adapterForTablet;
    private ImageView img_fav, player_fav;
    /**
     * True while a phone is in landscape or a tablet user has opened fullscreen; layout code,
     * title selection and the drag strip all depend on it, and it is saved across recreation.
     */
    private boolean mExoPlayerFullscreen = false;
    private ImageView mFullScreenIcon, publisherAdView_close, publisherAdView_close2;
    private FrameLayout mFullScreenButton;
    /**
     * Built by handleLinkForPlay and consumed by prepare in initExoPlayer; it is either a plain
     * HLS source or an AdsMediaSource wrapping one for pre-roll. A player rebuilt after onPause or
     * a live-window error reuses the same object.
     */
    private MediaSource mVideoSource;
    private RelativeLayout player_view_main;
    private View player_quality;
    /**
     * Captured from the player before each release and on errors; initExoPlayer seeks here unless
     * mResumeWindow is C.INDEX_UNSET. The window starts at 0, not C.INDEX_UNSET, so even the first
     * player seeks, to window 0 at position 0.
     */
    private long mResumePosition;
    private int mResumeWindow;
    /**
     * Set by the ticks of both the 3-second orientation timer and the 5-second controller-hide
     * timer in callCountDownPlayController, and cleared by either one's finish or cancel helper.
     */
    private boolean countDownIsRunning = false;
    /**
     * When true, timerPlayLink's onFinish does not switch links. The STATE_READY case sets it and
     * leaves it true after cancelling; BUFFERING, IDLE and initExoPlayer set it back to false
     * before restarting the countdown.
     */
    private boolean resumePlaySameLink = false;
    private RelativeLayout layout2;
    private View layout1;
    private View player_back, player_share;
    /**
     * True while a finger is down on layout1, so the controller-hide timer does not hide the
     * controls in the middle of a drag of frameOther.
     */
    private boolean skipHidePlayView;
    /**
     * Set when the controller appears while frameOther is already raised above y = -10; while
     * true, OnPlayerTouch consumes every touch without moving the strip.
     */
    private boolean blockInitialOther;
    /**
     * Offsets between the view position and the raw touch point at ACTION_DOWN; dY is the base of
     * the drag distance formula in ACTION_MOVE.
     */
    private float dX;
    private float dY;
    /**
     * The strip holding the small recommendation thumbnails in clipLayout, which the user drags up
     * over the player in phone landscape; at rest it is translated down so only its top 50 px
     * show.
     */
    private View frameOther;
    /**
     * temp_view_no_ads is shown for three seconds on each handleOnResume and hidden by
     * timerHideView; temp_view is shown while a pre-roll is expected or playing and hidden when it
     * ends or is skipped.
     */
    private View temp_view_no_ads;
    private View temp_view;
    /**
     * frameOther's y when the current drag began, captured on the first ACTION_MOVE because
     * isLastY is true then; every move of that drag is measured from it.
     */
    private float last_dY;
    private boolean countDownUserOnlineIsRunning = false;
    private boolean isSetAbove = false;
    /**
     * Holds the date picked in onDateSet; onTimeSet adds hour and minute and callAlarmEvent turns
     * it into the alarm time in milliseconds.
     */
    private Calendar currentDateCalendar;
    /**
     * Thai display strings for the chosen reminder date and time, stored unchanged on the
     * AlarmChannel record.
     */
    private String currentDate, currentTime;
    /**
     * Filled by exactLink with one entry per link that received a decoded client link; qualityList
     * labels the rows of the quality sheet, and the picked row position is used directly as
     * currentLinkIndex.
     */
    private ArrayList<String> qualityList = new ArrayList<>();
    private ArrayList<Integer> qualityIDList = new ArrayList<>();
    private ComponentListener componentListener;
    private boolean countDownPlayerIsRunning = false;
    /**
     * The channel whose reminder is being set, held from setReminderChannel through both pickers
     * until callAlarmEvent reads it.
     */
    private ContentModel currentModelPicker;
    private LinearLayout clipLayout;
    private boolean countDownHideViewIsRunning = false;
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * True until the first ACTION_DOWN, which records frameOther's rest position and drag limits
     * once; nothing sets it back, so those limits come from the first touch only.
     */
    private boolean isOriginalY = true;
    private boolean isLastY = true;
    /**
     * top_dY_view is the highest y the strip may reach (rest y minus height plus 50).
     * top_dY_view_min is rest y minus half the height, the line that decides on release whether
     * the strip snaps down or up.
     */
    private float top_dY_view;
    private float top_dY_view_min;
    /**
     * True from when handleLinkForPlay prepares a pre-roll path until OnAdsCompleteCallback runs;
     * the layout methods hide every banner and close button while it is true.
     */
    private boolean isPreRollPlaying;
    /**
     * Opened in onCreate and closed in onDestroy or onBackPressed. exactLink, the favorite writes
     * and callAlarmEvent assign a fresh default instance to this field for their transactions, and
     * later queries use whatever instance it holds.
     */
    private Realm realm;
    private ContentModel contentItem;
    /**
     * Index into contentItem.getContentlink() for the link now playing; timerPlayLink moves it
     * forward, the quality sheet sets it, and switching channel resets it to 0.
     */
    private int currentLinkIndex = 0;
    private ArrayList<ContentModel> recommendList = new ArrayList<>();
    /**
     * Rest y of frameOther recorded on the first touch; drags never move the strip below it and a
     * short release animates back to it.
     */
    private float dY_view;
    /**
     * True when the user bought banner removal or the channel's show_ads is 0; handleLinkForPlay
     * then always skips pre-roll, and banner branches treat it like a closed banner.
     */
    private boolean isPaid;
    /**
     * Set when the user taps no-ads before billing has initialized; onBillingInitialized then
     * clears it and runs the owned-product check on their behalf.
     */
    private boolean requestPurchase;
    /**
     * Set by onBillingInitialized; until then checkAvailBill only records the request.
     */
    private boolean readyToPurchase;
    private BillingProcessor bp;
    /**
     * When true, banners stay hidden even for unpaid users. The close buttons set it for the
     * 15-minute timerCloseAds period, a skipped-ads link sets it, and handleLinkForPlay,
     * timerCloseAds and OnAdsCompleteCallback clear it again for unpaid users.
     */
    private boolean closeBannerPlayer;
    private boolean closeBannerPlayerIsRunning;
    /**
     * Runs for 15 minutes (15 * 60 * 1000 = 900000 ms) after the user closes a banner. On finish
     * banners come back through callShowAds, unless the activity is finishing or the user has paid
     * meanwhile, in which case closeBannerPlayer stays true.
     */
    private CountDownTimer timerCloseAds = new CountDownTimer(15 * 60 * 1000, 1000) {
        public void onTick(long millisUntilFinished) {
            closeBannerPlayerIsRunning = true;
        }

        public void onFinish() {
            closeBannerPlayerIsRunning = false;
            closeBannerPlayer = false;
            if (PlayerActivity.this.isFinishing() || TV.getInstance().getCurrentPaid(PlayerActivity.this)) {
                closeBannerPlayer = true;
            } else {
                callShowAds();
            }
        }
    };
    /**
     * Reports the viewer to the server every 30 minutes (1800000 ms) and restarts itself. It stops
     * without reporting when there is no channel, the activity is finishing or TV has no token.
     */
    private CountDownTimer timerUserOnline = new CountDownTimer(30 * 60 * 1000, 1000) {
        public void onTick(long millisUntilFinished) {
            countDownUserOnlineIsRunning = true;
        }

        public void onFinish() {
            countDownUserOnlineIsRunning = false;
            if (contentItem == null) return;
            if (PlayerActivity.this.isFinishing()) return;
            if (TV.getInstance().getToken() == null) return;
            callApiUserOnline();
            // Restarting the same timer from its own onFinish makes the report repeat every 30
            // minutes while the conditions above hold.
            start();
        }
    };
    private float dynamic_last_dY;
    /**
     * After openFullscreen or closeFullscreen forces an orientation on a phone, this releases the
     * lock after 3 seconds by returning to SCREEN_ORIENTATION_UNSPECIFIED, so sensor rotation
     * works again.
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
     * A 15-second watchdog on the current link. Each tick shows the link number, its quality and
     * the seconds left; if the timer finishes without being cancelled by STATE_READY, it tears the
     * player down and tries the next link.
     */
    private CountDownTimer timerPlayLink = new CountDownTimer(15000, 1000) {
        public void onTick(long millisUntilFinished) {
            // Wraps the index before get() uses it: with 3 links and an index of 3, 3 + 1 > 3, so
            // it resets to 0.
            if (currentLinkIndex + 1 > contentItem.getContentlink().size()) {
                currentLinkIndex = 0;
            }
            layout_progress.setVisibility(View.VISIBLE);
            // With index 0, a quality of 720 and 12000 ms left, this reads "Prepare link NO.1
            // (720p) ... 12".
            String s = "Prepare link NO." + (currentLinkIndex + 1) + " (" + contentItem.getContentlink().get(currentLinkIndex).getQuality() + "p) ... " + (millisUntilFinished / 1000);
            exo_prepare_txt.setText(s);
            exo_prepare_txt_land.setText(s);
            countDownPlayerIsRunning = true;
        }

        public void onFinish() {
            if (!isFinishing()) {
                countDownPlayerIsRunning = false;
                // The flag is true after STATE_READY cancelled the countdown; in that state no
                // link switch happens.
                if (!resumePlaySameLink) {
                    // Moves to the next link. With 3 links and index 2 the index becomes 3, and
                    // handleLinkForPlay then wraps 3 back to 0, so links are tried round robin.
                    if (currentLinkIndex > contentItem.getContentlink().size()) {
                        currentLinkIndex = 0;
                    } else {
                        currentLinkIndex += 1;
                    }
                    String s = "Switching to link NO." + (currentLinkIndex + 1);
                    exo_prepare_txt.setText(s);
                    exo_prepare_txt_land.setText(s);
                    // The listener is detached before stop() so the old player's move to idle
                    // cannot restart the countdown through ComponentListener; the position is
                    // saved so the new player seeks to the same point.
                    if (mExoPlayerView.getPlayer() != null) {
                        mResumeWindow = mExoPlayerView.getPlayer().getCurrentWindowIndex();
                        mResumePosition = Math.max(0, mExoPlayerView.getPlayer().getContentPosition());
                        mExoPlayerView.getPlayer().removeListener(componentListener);
                        mExoPlayerView.getPlayer().stop();
                        mExoPlayerView.getPlayer().release();
                        mExoPlayerView.setPlayer(null);
                    }
                    // A decode request still running would call handleLinkForPlay and
                    // initExoPlayer again when it answers and replace the source built below.
                    if (apiDecodeJN != null && apiDecodeJN.getAsyncTaskIsRunning()) {
                        apiDecodeJN.cancel();
                    }
                    // true skips pre-roll, so a fallback link starts its stream directly.
                    handleLinkForPlay(currentLinkIndex, true);
                    initExoPlayer();
                }
            }
        }
    };
    /**
     * Hides temp_view_no_ads three seconds after handleOnResume shows it; a new resume cancels and
     * restarts it so the view stays up a full three seconds.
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
     * The link-decoding request in flight; it is cancelled before a new one starts, when
     * timerPlayLink switches links and in closeExo.
     */
    private ApiDecodeJN apiDecodeJN;

    /**
     * Loads the channel named by the intent into contentItem and finishes the activity when no
     * channel has that id. The online timer is restarted before the null check, but its onFinish
     * returns early while contentItem is null.
     */
    private void retrieveExtras() {
        // getExtras() is null when the intent carries no extras, so the activity must be started
        // with EXTRA_VIDEO set.
        int contentID = getIntent().getExtras().getInt(EXTRA_VIDEO);
        contentItem = realm.where(ContentModel.class).equalTo("id", contentID).findFirst();
        if (countDownUserOnlineIsRunning) {
            timerUserOnline.cancel();
        }
        timerUserOnline.start();
        if (contentItem == null) {
            finish();
            return;
        }
        //analytic channel
        setAnalyticCurrentChannel(contentItem.getTitle());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // retrieveExtras runs before any view is set, so a missing channel finishes the activity
        // before layout work.
        super.onCreate(savedInstanceState);

        // Analytics
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // A black status bar is only set from API 21, where setStatusBarColor exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.black));
        }

        realm = Realm.getDefaultInstance();
        // refresh() lets the lookup in retrieveExtras see data written by other threads just
        // before this activity started.
        realm.refresh();
        retrieveExtras();
        if (contentItem == null) {
            return;
        }

        // A channel with no links gets a dialog that cannot be cancelled and whose only button
        // finishes the activity; no content view is set, and onResume skips player setup because
        // it checks the same link count.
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
                    }).show();
            return;
        }

        // The tablet layout adds a second recommendation column and a detail scroll view; on
        // phones those two fields stay null, and only tablet branches touch them.
        if (getResources().getBoolean(R.bool.isTablet)) {
            setContentView(R.layout.player_activity4);
            clip_recommend_layout2 = findViewById(R.id.clip_recommend_layout2);
            clip_detail_layout2 = findViewById(R.id.clip_detail_layout2);
        } else {
            setContentView(R.layout.player_activity3);
        }
        // Created once and reused: every new player gets the same listener, and each release path
        // removes it first.
        componentListener = new ComponentListener();
        player_view_main = findViewById(R.id.player_view_main);

        // Restores values from a previous instance; with no saved state the fields keep their
        // defaults (window 0, position 0, not fullscreen).
        if (savedInstanceState != null) {
            mResumeWindow = savedInstanceState.getInt(STATE_RESUME_WINDOW);
            mResumePosition = savedInstanceState.getLong(STATE_RESUME_POSITION);
            mExoPlayerFullscreen = savedInstanceState.getBoolean(STATE_PLAYER_FULLSCREEN);
        }

        // Banners start hidden; unpaid users first see them once handleLinkForPlay resolves the
        // pre-roll decision or timerCloseAds finishes.
        closeBannerPlayer = true;
        isPaid = TV.getInstance().getCurrentPaid(PlayerActivity.this);
        // A show_ads value of 0 makes the channel behave as if the user had paid: no ads loader,
        // no billing, no banners.
        if (contentItem.getShow_ads() == 0) {
            isPaid = true;
            closeBannerPlayer = true;
        }

        // Only unpaid users get an ads loader and a BillingProcessor; for paid users bp stays null
        // and the no-ads button gets no listener in handleMenu.
        if (!isPaid) {
            String adTagUrl = getString(R.string.ad_tag_url);
            adsLoader = new ImaAdsLoader(this, Uri.parse(adTagUrl));
            initBilling();
        }

        // Factories for createMediaSource; only the media factory gets a bandwidth meter, so
        // segment loads feed bandwidth estimates while manifest loads do not.
        manifestDataSourceFactory = new DefaultDataSourceFactory(this,
                Util.getUserAgent(this, getString(R.string.app_name)));
        mediaDataSourceFactory = new DefaultDataSourceFactory(this,
                Util.getUserAgent(this, getString(R.string.app_name)), new DefaultBandwidthMeter());

        mPublisherAdView = findViewById(R.id.publisherAdView);
        mPublisherAdView2 = findViewById(R.id.publisherAdView2);
        temp_view = findViewById(R.id.temp_view);
        publisherAdView_close = findViewById(R.id.publisherAdView_close);
        publisherAdView_close2 = findViewById(R.id.publisherAdView_close2);
        // The two close buttons start the same 15-minute banner pause; the second one also
        // rebuilds the recommendation list.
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
        // The progress overlay stays visible from here until the player reaches STATE_READY or
        // link decoding fails.
        layout_progress.setVisibility(View.VISIBLE);
        frameOther = findViewById(R.id.frame_other);
        clipLayout = findViewById(R.id.other_clip_list);

        // Touches on layout1 drag the recommendation strip frameOther; see OnPlayerTouch.
        layout1.setOnTouchListener(new OnPlayerTouch());

        // Tablets show recommendations in a 4-column grid with 10 dp spacing and hide the drag
        // strip; phones use a single column and keep the strip for landscape.
        if (getResources().getBoolean(R.bool.isTablet)) {
            frameOther.setVisibility(View.GONE);

            GridLayoutManager manager = new GridLayoutManager(this, 4);
            clip_recommend_layout.setLayoutManager(manager);
            clip_recommend_layout.setHasFixedSize(true);
            clip_recommend_layout.addItemDecoration(new GridSpacingItemDecoration(4, dpToPx(10), true, 0));
            clip_recommend_layout.setItemAnimator(new DefaultItemAnimator());
            clip_recommend_layout.setNestedScrollingEnabled(false);
        } else {
            frameOther.setVisibility(View.VISIBLE);

            GridLayoutManager manager = new GridLayoutManager(this, 1);
            clip_recommend_layout.setLayoutManager(manager);
            clip_recommend_layout.setHasFixedSize(true);
            clip_recommend_layout.setNestedScrollingEnabled(false);
        }

        // All three need the views found above: fillData fills texts and starts the recommendation
        // request, handleMenu wires buttons, and handleViewMove sets the starting layout.
        fillData();
        handleMenu();
        handleViewMove();
    }

    /**
     * Fills the channel details from contentItem and then reloads recommendations; the channel
     * switch handlers call it again after replacing contentItem and resetting currentLinkIndex.
     */
    private void fillData() {
        // The favorite label text is the same in both states; only the icon and text color show
        // the difference.
        if (contentItem.isFavorite()) {
            img_fav.setImageDrawable(getResources().getDrawable(R.drawable.ico_favorite_active));
            fav_txt.setTextColor(getResources().getColor(R.color.colorAccent));
            fav_txt.setText("ช่องโปรด");
        } else {
            img_fav.setImageDrawable(getResources().getDrawable(R.drawable.ico_favorite));
            fav_txt.setText("ช่องโปรด");
            fav_txt.setTextColor(getResources().getColor(R.color.text_black));
        }

        String categoryDesc = "";
        if (contentItem.getCategory() != null) {
            // Joins at most two category names. For categories News, Sport and Drama this builds
            // "News, Sport, " and cuts the last two characters to "News, Sport"; an empty list
            // leaves "" without calling substring.
            int length = contentItem.getCategory().size() > 2 ? 2 : contentItem.getCategory().size();
            for (int i = 0; i < length; i++) {
                categoryDesc += contentItem.getCategory().get(i).getName() + ", ";
            }
            int categorySize = categoryDesc.length();
            categoryDesc = categoryDesc.equals("") ? "" : categoryDesc.substring(0, categorySize - 2);
        }
        category.setText(categoryDesc);

        exo_prepare_txt_show.setVisibility(View.GONE);
        exo_prepare_txt_land_show.setVisibility(View.GONE);
        // get(currentLinkIndex) needs the index below the link count; every caller resets it to 0
        // for a new channel, and onCreate has already rejected channels without links.
        String clipTitleText = contentItem.getTitle() + " - " + "ลิงค์ที่ " + (currentLinkIndex + 1) + "(" + contentItem.getContentlink().get(currentLinkIndex).getQuality() + "p)" + " - " + "อัพเดทล่าสุด " + getUpdateClip(contentItem.getUpdated_at());
        clip_title.setText(clipTitleText);

        String clipTitleShowText = contentItem.getTitle() + " - " + "ลิงค์ที่ " + (currentLinkIndex + 1) + "(" + contentItem.getContentlink().get(currentLinkIndex).getQuality() + "p) ";
        exo_prepare_txt_show.setText(clipTitleShowText);
        exo_prepare_txt_land_show.setText(exo_prepare_txt_show.getText());

        // The viewer line appears only for a count of 1 or more; the pattern adds grouping, so
        // 12345 prints as "12,345".
        if (contentItem.getUser_online() > 0) {
            clip_user_online.setVisibility(View.VISIBLE);
            DecimalFormat formatter = new DecimalFormat("#,###,###");
            String s = formatter.format(contentItem.getUser_online());
            clip_user_online.setText(s + " คน กำลังดูอยู่");
        } else {
            clip_user_online.setVisibility(View.GONE);
        }
        // Glide is not started for a finishing activity, which would have no valid lifecycle to
        // attach the load to.
        if (!isFinishing()) {
            Glide.with(PlayerActivity.this).load(contentItem.getLogo()).into(image_channel);
        }
        clip_title_channel.setText(contentItem.getTitle());

        handleAddOtherList();
    }

    /**
     * Sets the starting layout for the device type and current orientation. Phone landscape makes
     * the player fill the screen with the bottom banner when allowed; phone portrait sizes the
     * frame from tempRatio; tablet landscape splits the width between player and details.
     */
    private void handleViewMove() {
        PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();
        if (!getResources().getBoolean(R.bool.isTablet)) {
            //phone
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            // Aligning top and bottom to tempRatio gives the media frame that view's height, which
            // fixes the player's box in the normal layout.
            layoutParams.addRule(RelativeLayout.ALIGN_TOP, tempRatio.getId());
            layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, tempRatio.getId());
            main_media_frame.setLayoutParams(layoutParams);

            publisherAdView2_layout.setVisibility(View.GONE);
            mPublisherAdView2.setVisibility(View.GONE);
            if (getResources().getBoolean(R.bool.isLand)) {//landscape
                // Phone landscape is always treated as fullscreen; there is no windowed landscape
                // layout on phones.
                mExoPlayerFullscreen = true;
                controlTitleClip(true, true);
                if (!isPaid && !closeBannerPlayer) {
                    mPublisherAdView2.loadAd(adRequest);
                    mPublisherAdView2.setAdListener(new OnAds2Listener());
                    RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    publisherAdView2_layout.setLayoutParams(layoutParams2);
                    mPublisherAdView2.setVisibility(View.VISIBLE);
                    publisherAdView2_layout.setVisibility(View.VISIBLE);
                } else {
                    mPublisherAdView2.setVisibility(View.GONE);
                    publisherAdView2_layout.setVisibility(View.GONE);
                }

                ViewGroup.LayoutParams main_layoutParams = player_view_main.getLayoutParams();
                main_layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                main_layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                player_view_main.setLayoutParams(main_layoutParams);

            } else {//portrait

                // The drag strip is only used in phone landscape, so portrait hides it.
                frameOther.setVisibility(View.GONE);

                if (player_view_main != null) {
                    ViewGroup.LayoutParams main_layoutParams = player_view_main.getLayoutParams();
                    main_layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    main_layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    player_view_main.setLayoutParams(main_layoutParams);
                    clip_recommend_layout.setVisibility(View.VISIBLE);
                }

                RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                publisherAdView2_layout.setLayoutParams(layoutParams2);

                RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT);
                layoutParams1.addRule(RelativeLayout.ALIGN_TOP, tempRatio.getId());
                layoutParams1.addRule(RelativeLayout.ALIGN_BOTTOM, tempRatio.getId());
                layoutParams1.setMargins(0, 0, 0, 0);
                // Adding ABOVE the banner container keeps the frame clear of the bottom banner if
                // that container becomes visible.
                layoutParams1.addRule(RelativeLayout.ABOVE, publisherAdView2_layout.getId());
                main_media_frame.setLayoutParams(layoutParams1);

                mPublisherAdView2.setVisibility(View.GONE);
                publisherAdView2_layout.setVisibility(View.GONE);

                // A paid user who also has banners closed never sees the first banner or its close
                // button here.
                if (isPaid && closeBannerPlayer) {
                    mPublisherAdView.setVisibility(View.GONE);
                    publisherAdView_close.setVisibility(View.GONE);
                }


            }
        } else {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            layoutParams.addRule(RelativeLayout.ALIGN_TOP, tempRatio.getId());
            layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, tempRatio.getId());
            main_media_frame.setLayoutParams(layoutParams);

            if (isPaid && closeBannerPlayer) {
                mPublisherAdView.setVisibility(View.GONE);
                publisherAdView_close.setVisibility(View.GONE);
            }
            if (getResources().getBoolean(R.bool.isLand)) {//landscape

                if (player_view_main != null) {
                    frameOther.setVisibility(View.GONE);

                    DisplayMetrics displayMetrics = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                    // Splits a landscape tablet in two halves, shifted by clip_width_land dp. For
                    // a 2048 px screen and 100 dp at density 2 (200 px) the player gets 1024 + 200
                    // = 1224 px and the details 1024 - 200 = 824 px, together the full width.
                    int width = displayMetrics.widthPixels / 2;

                    int mainWidth = width + dpToPx(getResources().getInteger(R.integer.clip_width_land));
                    int clipWidth = width - dpToPx(getResources().getInteger(R.integer.clip_width_land));

                    ViewGroup.LayoutParams main_layoutParams = player_view_main.getLayoutParams();
                    main_layoutParams.width = mainWidth;
                    main_layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    player_view_main.setLayoutParams(main_layoutParams);
                    clip_recommend_layout.setVisibility(View.GONE);

                    ViewGroup.LayoutParams clip_layoutParams2 = clip_detail_layout2.getLayoutParams();
                    clip_layoutParams2.width = clipWidth;
                    clip_layoutParams2.height = ViewGroup.LayoutParams.MATCH_PARENT;
                    clip_detail_layout2.setLayoutParams(clip_layoutParams2);

                }
            } else {//portrait

                if (player_view_main != null) {
                    ViewGroup.LayoutParams main_layoutParams = player_view_main.getLayoutParams();
                    main_layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    main_layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    player_view_main.setLayoutParams(main_layoutParams);
                    clip_recommend_layout.setVisibility(View.VISIBLE);

                    ViewGroup.LayoutParams clip_layoutParams2 = clip_detail_layout2.getLayoutParams();
                    clip_layoutParams2.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    clip_layoutParams2.height = ViewGroup.LayoutParams.MATCH_PARENT;
                    clip_detail_layout2.setLayoutParams(clip_layoutParams2);

                }
            }
        }
    }

    /**
     * Only unpaid users get a no-ads listener, so for paid users the button does nothing.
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
     * Called when timerCloseAds finishes, to load the banners again. The second banner is
     * requested only for a fullscreen tablet or a phone in landscape; on phones the whole layout
     * is then rebuilt through handleViewMoveAfterConfigChange.
     */
    private void callShowAds() {
        if (getResources().getBoolean(R.bool.isTablet)) {

            PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();
            mPublisherAdView.loadAd(adRequest);
            // The listener decides on load whether the banner really shows, by checking isPaid and
            // closeBannerPlayer at that time.
            mPublisherAdView.setAdListener(new OnAdsListener());

            if (mExoPlayerFullscreen) {
                mPublisherAdView2.loadAd(adRequest);
                mPublisherAdView2.setAdListener(new OnAds2Listener());
            }

        } else {

            PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();
            mPublisherAdView.loadAd(adRequest);
            mPublisherAdView.setAdListener(new OnAdsListener());

            if (getResources().getBoolean(R.bool.isLand)) {
                mPublisherAdView2.loadAd(adRequest);
                mPublisherAdView2.setAdListener(new OnAds2Listener());
            }

            handleViewMoveAfterConfigChange();
        }
    }

    @Override
    public void onAdError(AdErrorEvent adErrorEvent) {
        // Only logs; an ad error changes no player or layout state here.
        Log.e("TAGG", "IMA Error");
    }

    @Override
    public void onAdEvent(AdEvent adEvent) {

    }

    // Formats the update date as "dd <Thai month> <Buddhist year>"
    private String getUpdateClip(String updatedAt) {
        // A date TV.getConvertTime cannot read gives null, and the result is then " - " instead of
        // an exception.
        Date date = TV.getConvertTime(updatedAt);
        String day;
        if (date != null) {
            String D = (String) DateFormat.format("dd", date);
            String M = TV.getConvertMonthTH(Integer.parseInt((String) DateFormat.format("MM", date)));
            String Y = "" + (Integer.parseInt((String) DateFormat.format("yyyy", date)) + 543);
            day = D + " " + M + " " + Y;
        } else {
            day = " - ";
        }
        return day;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the values captured when the player was last released, since onPause records them
        // before releasing it.
        outState.putInt(STATE_RESUME_WINDOW, mResumeWindow);
        outState.putLong(STATE_RESUME_POSITION, mResumePosition);
        outState.putBoolean(STATE_PLAYER_FULLSCREEN, mExoPlayerFullscreen);
        super.onSaveInstanceState(outState);
    }

    /**
     * The quality button in the details and the one in the player controller share this listener,
     * and both open the same link picker.
     */
    private class OnQualityClick implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            bottomSheetQuality();
        }
    }

    private class OnNoAdsClick implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            checkAvailBill();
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

    private class OnAddFavClick implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            callEventFav();
        }
    }

    /**
     * Closing a banner hides banners for 15 minutes; a running pause is restarted, so the period
     * counts from the latest close.
     */
    private class OnUserCloseAds implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            closeBannerPlayer = true;
            if (closeBannerPlayerIsRunning) timerCloseAds.cancel();
            timerCloseAds.start();
            handleViewMoveAfterConfigChange();
        }
    }

    /**
     * Also rebuilds the recommendation list before relaying out, so the strip is refilled when the
     * fullscreen banner disappears.
     */
    private class OnUserCloseAds2 implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            closeBannerPlayer = true;
            if (closeBannerPlayerIsRunning) timerCloseAds.cancel();
            timerCloseAds.start();
            handleAddOtherList();
            frameOther.invalidate();
            handleViewMoveAfterConfigChange();
        }
    }

    /**
     * Enters fullscreen. On a phone it only requests landscape, swaps the icon, sets the flag and
     * shows the landscape title; the layout itself is left to the orientation change. On a tablet
     * the screen does not rotate, so the layout is rearranged here for portrait or landscape.
     */
    private void openFullscreen() {

        boolean isLandOpen = false;
        if (!getResources().getBoolean(R.bool.isTablet)) {

            // Landscape is requested only when the display is not already in one of the landscape
            // rotations; only then does the 3-second timer release the lock.
            if (getScreenOrientation(PlayerActivity.this) != LANDSCAPE &&
                    getScreenOrientation(PlayerActivity.this) != REVERSE_LANDSCAPE) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                isLandOpen = true;
            }

            mFullScreenIcon.setImageDrawable(ContextCompat.getDrawable(PlayerActivity.this, R.drawable.ico_minimal_screen_player));
            mExoPlayerFullscreen = true;
            controlTitleClip(true, true);

            if (isLandOpen) {
                if (countDownIsRunning) {
                    timer.cancel();
                }
                timer.start();
            }

        } else {

            Log.d("TAGG", "Tablet open fullscreen");

            mFullScreenIcon.setImageDrawable(ContextCompat.getDrawable(PlayerActivity.this, R.drawable.ico_minimal_screen_player));
            mExoPlayerFullscreen = true;
            controlTitleClip(true, true);

            // A tablet shows the fullscreen banner only when the user has not paid or closed
            // banners and the first banner is on screen at that moment.
            if (isPaid || closeBannerPlayer) {
                publisherAdView2_layout.setVisibility(View.GONE);
                mPublisherAdView2.setVisibility(View.GONE);
                publisherAdView_close2.setVisibility(View.GONE);
            } else {//ยังไม่จ่ายค่าโฆษณา
                if (mPublisherAdView.isShown()) {
                    PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();
                    mPublisherAdView2.loadAd(adRequest);
                    mPublisherAdView2.setAdListener(new OnAds2Listener());
                } else {
                    publisherAdView2_layout.setVisibility(View.GONE);
                    mPublisherAdView2.setVisibility(View.GONE);
                    publisherAdView_close2.setVisibility(View.GONE);
                }
            }

            if (!getResources().getBoolean(R.bool.isLand)) {//potrait

                Log.d("TAGG", "LOAD ADS Portrait");

                // Places the banner under a 16:9 player in tablet portrait. For a 1536 x 2048 px
                // screen: half the height is 1024, 1536 / 1.778 is about 863.9, half of that
                // truncates to 431, so the banner's top margin is 1024 + 431 + 10 = 1465 px.
                DisplayMetrics displayMetrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                int screenWidth = displayMetrics.widthPixels;
                int width = displayMetrics.heightPixels / 2;
                double height = (double) screenWidth / 1.778;
                int fixHeight = (int) (height / 2);

                //calculate size
                RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT);
                layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                layoutParams2.setMargins(0, width + fixHeight + 10, 0, 0);
                layoutParams1.setMargins(0, 0, 0, 0);
                main_media_frame.setLayoutParams(layoutParams1);
                main_media_frame.setPadding(0, 0, 0, 0);
                // Fixed-width resize keeps the picture at full width and lets its height follow
                // the video's aspect ratio.
                mExoPlayerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH);

                publisherAdView2_layout.setLayoutParams(layoutParams2);

                if (isPaid || closeBannerPlayer) {
                    mPublisherAdView2.setVisibility(View.GONE);
                    publisherAdView2_layout.setVisibility(View.GONE);
                    publisherAdView_close2.setVisibility(View.GONE);
                } else {//ยังไม่จ่ายค่าโฆษณา
                    // While a pre-roll is expected or playing every banner is hidden and temp_view
                    // covers the player area.
                    if (isPreRollPlaying) {
                        temp_view.setVisibility(View.VISIBLE);
                        mPublisherAdView.setVisibility(View.GONE);
                        publisherAdView_close.setVisibility(View.GONE);
                        mPublisherAdView2.setVisibility(View.GONE);
                        publisherAdView2_layout.setVisibility(View.GONE);
                        publisherAdView_close2.setVisibility(View.GONE);
                    } else {
                        mPublisherAdView2.setVisibility(View.VISIBLE);
                        publisherAdView2_layout.setVisibility(View.VISIBLE);
                    }
                }

            } else {//landscape

                Log.d("TAGG", "LOAD ADS Land");

                RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT);
                layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                player_view_main.setLayoutParams(layoutParams1);

                // The single | evaluates both boolean fields and gives the same result as ||.
                if (isPaid | closeBannerPlayer) {
                    mPublisherAdView2.setVisibility(View.GONE);
                    publisherAdView2_layout.setVisibility(View.GONE);
                    publisherAdView_close2.setVisibility(View.GONE);
                    main_media_frame.setLayoutParams(layoutParams1);
                    main_media_frame.setPadding(0, 0, 0, 0);
                } else {
                    if (isPreRollPlaying) {
                        temp_view.setVisibility(View.VISIBLE);
                        mPublisherAdView.setVisibility(View.GONE);
                        publisherAdView_close.setVisibility(View.GONE);
                        mPublisherAdView2.setVisibility(View.GONE);
                        publisherAdView2_layout.setVisibility(View.GONE);
                        publisherAdView_close2.setVisibility(View.GONE);
                    } else {
                        RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                                RelativeLayout.LayoutParams.WRAP_CONTENT);
                        layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        publisherAdView2_layout.setLayoutParams(layoutParams2);
                        mPublisherAdView2.setVisibility(View.VISIBLE);
                        publisherAdView2_layout.setVisibility(View.VISIBLE);

                        DisplayMetrics displayMetrics = new DisplayMetrics();
                        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                        // The close button sits half the screen width plus 160 dp from the left;
                        // for a 2048 px screen at density 2 that is 1024 + 320 = 1344 px.
                        int width = displayMetrics.widthPixels / 2;

                        int mainWidth = width + dpToPx(getResources().getInteger(R.integer.clip_width_land));
                        int margin = dpToPx(160) + width;
                        if (getResources().getBoolean(R.bool.isTablet) && getResources().getBoolean(R.bool.isLand) && !mExoPlayerFullscreen) {
                            margin = (mainWidth / 2) + dpToPx(160);
                        }

                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(dpToPx(16), dpToPx(16));
                        params.setMargins(margin, 0, 0, 0);
                        publisherAdView_close2.setLayoutParams(params);
                        publisherAdView2_layout.invalidate();

                        main_media_frame.setPadding(0, 0, 0, 0);


                        // The banner container has no height until it is laid out, so the frame is
                        // placed ABOVE it once the next layout pass completes; the listener
                        // removes itself first so this runs only once.
                        publisherAdView2_layout.getViewTreeObserver().addOnGlobalLayoutListener(
                                new ViewTreeObserver.OnGlobalLayoutListener() {
                                    @Override
                                    public void onGlobalLayout() {
                                        publisherAdView2_layout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                        int height = publisherAdView2_layout.getHeight();

                                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                                                RelativeLayout.LayoutParams.MATCH_PARENT);
                                        layoutParams.addRule(RelativeLayout.ABOVE, publisherAdView2_layout.getId());

                                        main_media_frame.setLayoutParams(layoutParams);
                                    }
                                });

                    }
                }

                if (mExoPlayerView != null) {
                    mExoPlayerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);
                }
            }
        }
    }

    /**
     * Leaves fullscreen: the frame goes back to the tempRatio box and the fullscreen banner is
     * hidden. Phones request portrait and release the lock after 3 seconds; tablets reload the
     * first banner when allowed and redo the split or full-width layout for their orientation.
     */
    private void closeFullscreen() {
        Log.d("TAGG", "closeFull");

        //main media frame
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.ALIGN_TOP, tempRatio.getId());
        layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, tempRatio.getId());
        main_media_frame.setLayoutParams(layoutParams);
        publisherAdView2_layout.setVisibility(View.GONE);
        mPublisherAdView2.setVisibility(View.GONE);
        publisherAdView_close2.setVisibility(View.GONE);

        if (!getResources().getBoolean(R.bool.isTablet)) {

            boolean isVertical = false;
            // Portrait is requested only when the display is not already in a portrait rotation;
            // only then does the timer run to release the lock.
            if (getScreenOrientation(PlayerActivity.this) != PORTRAIT &&
                    getScreenOrientation(PlayerActivity.this) != REVERSE_PORTRAIT) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                isVertical = true;
            }

            mExoPlayerFullscreen = false;
            controlTitleClip(false, true);
            mFullScreenIcon.setImageDrawable(ContextCompat.getDrawable(PlayerActivity.this, R.drawable.ico_fullscreen_player));

            if (isVertical) {
                if (countDownIsRunning) {
                    timer.cancel();
                }
                timer.start();
            }

        } else {

            mExoPlayerFullscreen = false;
            controlTitleClip(false, true);
            mFullScreenIcon.setImageDrawable(ContextCompat.getDrawable(PlayerActivity.this, R.drawable.ico_fullscreen_player));
            main_media_frame.setPadding(0, 0, 0, 0);

            PublisherAdRequest adRequest2 = new PublisherAdRequest.Builder().build();
            if (!isPaid && !closeBannerPlayer) {
                mPublisherAdView.setVisibility(View.VISIBLE);
                mPublisherAdView.loadAd(adRequest2);
                mPublisherAdView.setAdListener(new OnAdsListener());
            } else {
                mPublisherAdView.setVisibility(View.GONE);
                publisherAdView_close.setVisibility(View.GONE);
            }

            if (getResources().getBoolean(R.bool.isLand)) {//landscape

                if (player_view_main != null) {
                    frameOther.setVisibility(View.GONE);

                    DisplayMetrics displayMetrics = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                    int width = displayMetrics.widthPixels / 2;

                    int mainWidth = width + dpToPx(getResources().getInteger(R.integer.clip_width_land));
                    int clipWidth = width - dpToPx(getResources().getInteger(R.integer.clip_width_land));
                    ViewGroup.LayoutParams main_layoutParams = player_view_main.getLayoutParams();
                    main_layoutParams.width = mainWidth;
                    main_layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    player_view_main.setLayoutParams(main_layoutParams);
                    clip_recommend_layout.setVisibility(View.GONE);

                    ViewGroup.LayoutParams clip_layoutParams2 = clip_detail_layout2.getLayoutParams();
                    clip_layoutParams2.width = clipWidth;
                    clip_layoutParams2.height = ViewGroup.LayoutParams.MATCH_PARENT;
                    clip_detail_layout2.setLayoutParams(clip_layoutParams2);

                }
            } else {//portrait

                if (player_view_main != null) {
                    ViewGroup.LayoutParams main_layoutParams = player_view_main.getLayoutParams();
                    main_layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    main_layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    player_view_main.setLayoutParams(main_layoutParams);
                    clip_recommend_layout.setVisibility(View.VISIBLE);

                    ViewGroup.LayoutParams clip_layoutParams2 = clip_detail_layout2.getLayoutParams();
                    clip_layoutParams2.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    clip_layoutParams2.height = ViewGroup.LayoutParams.MATCH_PARENT;
                    clip_detail_layout2.setLayoutParams(clip_layoutParams2);

                }
            }
        }
    }

    /**
     * Must run after mExoPlayerView is found, because the fullscreen button, its icon and layout2
     * live inside the player's controller view. The button toggles between openFullscreen and
     * closeFullscreen by the current flag.
     */
    private void initFullscreenButton() {
        PlaybackControlView controlView = mExoPlayerView.findViewById(R.id.exo_controller);
        mFullScreenIcon = controlView.findViewById(R.id.exo_fullscreen_icon);
        mFullScreenButton = controlView.findViewById(R.id.exo_fullscreen_button);
        layout2 = controlView.findViewById(R.id.layout2);

        mFullScreenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("TAGG", "initFullscreenButton mExoPlayerFullscreen: " + mExoPlayerFullscreen);
                if (!mExoPlayerFullscreen) {
                    openFullscreen();
                } else {
                    closeFullscreen();
                }
            }
        });

        // When TV reports it is running on a TV, the fullscreen icon is hidden.
        if (TV.getInstance().checkOnTV(this)) {
            mFullScreenIcon.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onPause() {
        // The link countdown starts again with the player in onResume.
        timerPlayLink.cancel();
        countDownPlayerIsRunning = false;
        // The player is released but mExoPlayerView keeps its reference, so onResume takes the
        // re-init path and prepares a new player from the same mVideoSource without decoding links
        // again.
        if (mExoPlayerView != null && mExoPlayerView.getPlayer() != null) {
            mResumeWindow = mExoPlayerView.getPlayer().getCurrentWindowIndex();
            mResumePosition = Math.max(0, mExoPlayerView.getPlayer().getContentPosition());
            mExoPlayerView.getPlayer().removeListener(componentListener);
            mExoPlayerView.getPlayer().stop();
            mExoPlayerView.getPlayer().release();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {

        // Player setup runs only for a channel with links, which matches the early return in
        // onCreate for channels without them.
        if (contentItem.getContentlink() != null && contentItem.getContentlink().size() != 0) {

            // Logged on every resume, so returning from the background counts as another player
            // event.
            setAnalyticPlayer();

            // hide navigation on Lollipop
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = this.getWindow();
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(ContextCompat.getColor(this, R.color.black));
                // Immersive sticky flags hide status and navigation bars; a swipe shows them
                // briefly, after which they hide again.
                getWindow().getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            }

            handleOnResume();
        }

        super.onResume();
    }

    /**
     * Shared by onResume and the channel switch handlers. It shows the no-ads cover for three
     * seconds, starts or rebuilds playback, and then applies the layout for the device and
     * orientation.
     */
    private void handleOnResume() {
        if (countDownHideViewIsRunning) {
            timerHideView.cancel();
        }
        temp_view_no_ads.setVisibility(View.VISIBLE);
        timerHideView.start();

        // A null view means a first start or a new channel: the buttons are wired and links are
        // decoded from scratch. Otherwise only a new player is built from the existing source.
        if (mExoPlayerView == null) {
            mExoPlayerView = findViewById(R.id.exoplayer);
            initFullscreenButton();
            initPlayerButton();
            hideSystemUi();
            exactLink();
        } else {
            hideSystemUi();
            initExoPlayer();
        }

        if (!getResources().getBoolean(R.bool.isTablet)) {//phone

            // A phone in landscape is always treated as fullscreen: the minimize icon shows and
            // the bottom banner is placed when allowed.
            if (getResources().getBoolean(R.bool.isLand)) {//landscape
                Log.d("TAGG", "createHorizontalLayout");
                if (mFullScreenIcon != null) {
                    mFullScreenIcon.setImageDrawable(ContextCompat.getDrawable(PlayerActivity.this, R.drawable.ico_minimal_screen_player));
                }
                mExoPlayerFullscreen = true;
                controlTitleClip(true, true);

                RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                publisherAdView2_layout.setLayoutParams(layoutParams2);

                if (!isPaid && !closeBannerPlayer) {
                    mPublisherAdView2.setVisibility(View.VISIBLE);
                    publisherAdView2_layout.setVisibility(View.VISIBLE);

                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                            RelativeLayout.LayoutParams.MATCH_PARENT);
                    // While the container is not shown its height may still be 0, in which case
                    // the bottom margin adds nothing.
                    if (!publisherAdView2_layout.isShown()) {
                        int height = publisherAdView2_layout.getHeight();
                        layoutParams.setMargins(0, 0, 0, height);
                    }
                    layoutParams.addRule(RelativeLayout.ABOVE, publisherAdView2_layout.getId());
                    main_media_frame.setLayoutParams(layoutParams);

                    //'เปลี่ยนการอ้างอิงปุ่ม fullscreen'
                    DisplayMetrics displayMetrics = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                    int width = displayMetrics.widthPixels / 2;
                    // Places the close button at half the screen width plus 160 dp; for a 1080 px
                    // wide phone at density 3 that is 540 + 480 = 1020 px.
                    int margin = dpToPx(160) + width;

                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(dpToPx(16), dpToPx(16));
                    params.setMargins(margin, 0, 0, 0);
                    publisherAdView_close2.setLayoutParams(params);
                } else {
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                            RelativeLayout.LayoutParams.MATCH_PARENT);
                    layoutParams.setMargins(0, 0, 0, 0);
                    main_media_frame.setLayoutParams(layoutParams);

                    mPublisherAdView2.setVisibility(View.GONE);
                    publisherAdView2_layout.setVisibility(View.GONE);
                    publisherAdView_close2.setVisibility(View.GONE);
                }

            } else {
                Log.d("TAGG", "createVerticalLayout");
                //portrait
                if (mFullScreenIcon != null) {
                    mFullScreenIcon.setImageDrawable(ContextCompat.getDrawable(PlayerActivity.this, R.drawable.ico_fullscreen_player));
                }
                mExoPlayerFullscreen = false;
                controlTitleClip(false, true);
                mPublisherAdView2.setVisibility(View.GONE);
                publisherAdView2_layout.setVisibility(View.GONE);
                publisherAdView_close2.setVisibility(View.GONE);
            }
        } else {//tablet
            if (getResources().getBoolean(R.bool.isLand)) {//landscape
                // A tablet in fullscreen keeps its fullscreen layout; the split is only redone in
                // the normal layout.
                if (player_view_main != null && !mExoPlayerFullscreen) {
                    frameOther.setVisibility(View.GONE);

                    DisplayMetrics displayMetrics = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                    int width = displayMetrics.widthPixels / 2;

                    int mainWidth = width + dpToPx(getResources().getInteger(R.integer.clip_width_land));
                    int clipWidth = width - dpToPx(getResources().getInteger(R.integer.clip_width_land));

                    ViewGroup.LayoutParams main_layoutParams = player_view_main.getLayoutParams();
                    main_layoutParams.width = mainWidth;
                    main_layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    player_view_main.setLayoutParams(main_layoutParams);
                    clip_recommend_layout.setVisibility(View.GONE);

                    ViewGroup.LayoutParams clip_layoutParams2 = clip_detail_layout2.getLayoutParams();
                    clip_layoutParams2.width = clipWidth;
                    clip_layoutParams2.height = ViewGroup.LayoutParams.MATCH_PARENT;
                    clip_detail_layout2.setLayoutParams(clip_layoutParams2);

                }
            } else {//portrait
                frameOther.setVisibility(View.GONE);
                if (player_view_main != null && !mExoPlayerFullscreen) {
                    ViewGroup.LayoutParams main_layoutParams = player_view_main.getLayoutParams();
                    main_layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    main_layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    player_view_main.setLayoutParams(main_layoutParams);
                    clip_recommend_layout.setVisibility(View.VISIBLE);

                    ViewGroup.LayoutParams clip_layoutParams2 = clip_detail_layout2.getLayoutParams();
                    clip_layoutParams2.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    clip_layoutParams2.height = ViewGroup.LayoutParams.MATCH_PARENT;
                    clip_detail_layout2.setLayoutParams(clip_layoutParams2);

                }
            }
        }
    }

    /**
     * Wires the back, share, quality and favorite buttons inside the player controller; like
     * initFullscreenButton, it needs mExoPlayerView found first.
     */
    private void initPlayerButton() {
        PlaybackControlView controlView = mExoPlayerView.findViewById(R.id.exo_controller);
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
     * Asks ApiDecodeJN for the client links of the current channel and stores them on its Realm
     * link objects. On success playback starts with pre-roll allowed; on failure the progress
     * overlay is hidden and a Thai error toast is shown.
     */
    private void exactLink() {

        layout_progress.setVisibility(View.VISIBLE);
        // Only one decode request is kept; an older one is cancelled so its answer cannot start a
        // second player.
        if (apiDecodeJN != null && apiDecodeJN.getAsyncTaskIsRunning()) {
            apiDecodeJN.cancel();
        }

        apiDecodeJN = ApiDecodeJN.call();
        apiDecodeJN.with(PlayerActivity.this, contentItem.getId()).run(new ApiDecodeJN.OnCallBack() {
            @Override
            public void onSuccess(boolean status, ArrayList<String> results) {

                if (status) {

                    realm = Realm.getDefaultInstance();
                    // The link objects are managed by Realm, so setLink_Client must run inside a
                    // transaction.
                    realm.beginTransaction();

                    qualityList.clear();
                    qualityIDList.clear();
                    for (int i = 0; i < results.size(); i++) {

                        // For 3 links and results [a, null, c], link 0 gets a, link 1 gets "" and
                        // link 2 gets c; the quality list then holds two entries. Results beyond
                        // the link count are ignored.
                        if (results.get(i) == null && i < contentItem.getContentlink().size()) {
                            contentItem.getContentlink().get(i).setLink_Client("");
                        } else {

                            if (i < contentItem.getContentlink().size()) {
                                contentItem.getContentlink().get(i).setLink_Client(results.get(i));
                                qualityList.add(contentItem.getContentlink().get(i).getQuality() + " p");
                                qualityIDList.add(contentItem.getContentlink().get(i).getId());
                            }
                        }
                    }

                    realm.commitTransaction();
                    realm.close();

                    // false allows a pre-roll on the first link of each channel; later switches
                    // from the watchdog or the quality sheet pass true.
                    handleLinkForPlay(currentLinkIndex, false);
                    initExoPlayer();
                } else {
                    layout_progress.setVisibility(View.GONE);
                    Toast.makeText(PlayerActivity.this, "พบข้อผิดพลาดในการดึงข้อมูล", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Builds mVideoSource for the link at index and sets the titles. Paid users and skipped-ads
     * requests get a plain HLS source; otherwise a new IMA loader is made and, when the pre-roll
     * check in TV allows it, the stream is wrapped in AdsMediaSource. initExoPlayer must follow to
     * play the result.
     */
    private void handleLinkForPlay(int index, boolean skipAds) {

        // With 3 links and currentLinkIndex 3, both it and index become 0; this is what makes the
        // watchdog's increment wrap.
        if (currentLinkIndex >= contentItem.getContentlink().size()) {
            currentLinkIndex = 0;
            index = 0;
        }

        // Paid users never get pre-roll, whatever the caller passed.
        if (isPaid) {
            skipAds = true;
        }

        String clipTitleText = contentItem.getTitle() + " - " + "ลิงค์ที่ " + (currentLinkIndex + 1) + "(" + contentItem.getContentlink().get(currentLinkIndex).getQuality() + "p)" + " - " + "อัพเดทล่าสุด " + getUpdateClip(contentItem.getUpdated_at());
        clip_title.setText(clipTitleText);

        String clipTitleShowText = contentItem.getTitle() + " - " + "ลิงค์ที่ " + (currentLinkIndex + 1) + "(" + contentItem.getContentlink().get(currentLinkIndex).getQuality() + "p) ";
        exo_prepare_txt_show.setText(clipTitleShowText);
        exo_prepare_txt_land_show.setText(exo_prepare_txt_show.getText());

        String userAgent = Util.getUserAgent(PlayerActivity.this, getString(R.string.app_name));
        // The last argument allows redirects between http and https, which ExoPlayer blocks by
        // default.
        DefaultHttpDataSourceFactory httpDataSourceFactory = new DefaultHttpDataSourceFactory(userAgent, null, DefaultHttpDataSource.DEFAULT_CONNECT_TIMEOUT_MILLIS, DefaultHttpDataSource.DEFAULT_READ_TIMEOUT_MILLIS, true);
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(PlayerActivity.this, null, httpDataSourceFactory);
        // This source is only used as the content wrapped by AdsMediaSource; the other branches
        // build their own copy from the same URI.
        MediaSource hlsSource = new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(contentItem.getContentlink().get(index).getLink_Client()));

        if (skipAds) {
            // A skipped-ads link hides banners and the pre-roll cover, then reapplies the layout
            // for the current orientation.
            closeBannerPlayer = true;
            isPreRollPlaying = false;
            temp_view.setVisibility(View.GONE);
            mVideoSource = new HlsMediaSource.Factory(dataSourceFactory)
                    .createMediaSource(Uri.parse(contentItem.getContentlink().get(index).getLink_Client()));
            handleViewMoveAfterConfigChange();

        } else {

            closeBannerPlayer = false;
            // A new loader is made for each ad-enabled link, with a completion callback that ends
            // the pre-roll state.
            if (adsLoader != null) {
                adsLoader.release();
            }
            String adTagUrl = getString(R.string.ad_tag_url);
            adsLoader = new ImaAdsLoader(this, Uri.parse(adTagUrl));
            adsLoader.setCompleteListener(new OnAdsCompleteCallback());

            // The ads need the player's overlay frame; while it exists banners are hidden and the
            // pre-roll flag set before deciding whether to wrap the source.
            if (mExoPlayerView.getOverlayFrameLayout() != null) {
                temp_view.setVisibility(View.VISIBLE);
                mPublisherAdView.setVisibility(View.GONE);
                publisherAdView_close.setVisibility(View.GONE);
                mPublisherAdView2.setVisibility(View.GONE);
                publisherAdView2_layout.setVisibility(View.GONE);
                publisherAdView_close2.setVisibility(View.GONE);
                isPreRollPlaying = true;
                if (TV.getInstance().readyToShowPreRollAds(PlayerActivity.this)) {
                    //pre rolls ads
                    mVideoSource = new AdsMediaSource(
                            hlsSource,
                            PlayerActivity.this,
                            adsLoader,
                            mExoPlayerView.getOverlayFrameLayout(),
                            null,
                            null);

                } else {
                    // No pre-roll this time: the pre-roll state is undone, and an unpaid user's
                    // banners are allowed again because closeBannerPlayer becomes isPaid, which is
                    // false for them.
                    isPreRollPlaying = false;
                    closeBannerPlayer = isPaid;
                    temp_view.setVisibility(View.GONE);
                    mVideoSource = new HlsMediaSource.Factory(dataSourceFactory)
                            .createMediaSource(Uri.parse(contentItem.getContentlink().get(index).getLink_Client()));
                    handleViewMoveAfterConfigChange();
                }

            } else {
                // Without an overlay frame for the ads, the whole activity is recreated.
                recreate();
            }
        }
    }

    /**
     * Builds a fresh SimpleExoPlayer with adaptive track selection, attaches it to the view, seeks
     * to the saved point and prepares mVideoSource. It ends by restarting the 15-second link
     * watchdog. It does nothing while mExoPlayerView is null.
     */
    private void initExoPlayer() {
        if (mExoPlayerView == null) return;

        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        TrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory(bandwidthMeter);
        DefaultTrackSelector trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);
        DefaultLoadControl loadControl = new DefaultLoadControl();
        DefaultRenderersFactory rendererFactory = new DefaultRenderersFactory(this);
        SimpleExoPlayer player = ExoPlayerFactory.newSimpleInstance(rendererFactory, trackSelector, loadControl);
        mExoPlayerView.setPlayer(player);

        mExoPlayerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);

        // True unless clearResumePosition ran after a behind-live-window error; prepare then
        // resets to the default position, the live edge, instead of seeking.
        boolean haveResumePosition = mResumeWindow != C.INDEX_UNSET;
        if (haveResumePosition) {
            player.seekTo(mResumeWindow, mResumePosition);
        }
        // The second argument resets the position only when there is no resume point; the third
        // keeps state such as the manifest, so the seek above is kept.
        player.prepare(mVideoSource, !haveResumePosition, false);

        inErrorState = false;
        mExoPlayerView.getPlayer().setPlayWhenReady(true);
        mExoPlayerView.setControllerVisibilityListener(new OnExoControlListener());
        mExoPlayerView.getPlayer().addListener(componentListener);

        // A countdown still running from the previous player is cancelled so the new one starts
        // from the full 15 seconds.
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
     * Records the current window and position without releasing the player; negative positions
     * clamp to 0.
     */
    private void updateResumePosition() {
        if (mExoPlayerView != null && mExoPlayerView.getPlayer() != null) {
            mResumeWindow = mExoPlayerView.getPlayer().getCurrentWindowIndex();
            mResumePosition = Math.max(0, mExoPlayerView.getPlayer().getContentPosition());
        }
    }

    /**
     * Marks both values unset so the next initExoPlayer starts at the stream's default position
     * instead of a saved one.
     */
    private void clearResumePosition() {
        mResumeWindow = C.INDEX_UNSET;
        mResumePosition = C.TIME_UNSET;
    }

    /**
     * The guard uses countDownIsRunning, which the 3-second orientation timer also sets, so the
     * flag can be true while this hide timer is not running.
     */
    private void cancelCountDownPlayController() {
        if (countDownIsRunning && countDownTimer != null) {
            countDownTimer.cancel();
            countDownIsRunning = false;
        }
    }

    private void cancelCountDownUserOnline() {
        if (countDownUserOnlineIsRunning && timerUserOnline != null) {
            timerUserOnline.cancel();
            countDownUserOnlineIsRunning = false;
        }
    }

    /**
     * Also sets closeBannerPlayer, so banners stay hidden during teardown even when the pause had
     * finished.
     */
    private void cancelCountDownCloseAds() {
        if (closeBannerPlayerIsRunning && timerCloseAds != null) {
            timerCloseAds.cancel();
        }
        closeBannerPlayer = true;
    }

    private void cancelCountDownHideView() {
        if (countDownHideViewIsRunning && timerHideView != null) {
            timerHideView.cancel();
            countDownHideViewIsRunning = false;
        }
    }

    private CountDownTimer countDownTimer;

    /**
     * Hides the player controller after 5 seconds unless a drag is in progress. Each call creates
     * a new timer, so callers cancel the previous one first.
     */
    private void callCountDownPlayController() {
        countDownTimer = new CountDownTimer(5000, 1000) {

            public void onTick(long millisUntilFinished) {
                countDownIsRunning = true;
            }

            public void onFinish() {
                countDownIsRunning = false;
                if (!skipHidePlayView) {
                    if (mExoPlayerView != null) {
                        mExoPlayerView.hideController();
                    }
                }
            }
        }.start();
    }

    /**
     * Called by AdsMediaSource to build sources for the URIs it is given; the type comes from the
     * URI's extension or pattern, and a type outside DASH, HLS and other throws.
     */
    @Override
    public MediaSource createMediaSource(Uri uri, @Nullable Handler handler, @Nullable MediaSourceEventListener listener) {
        int type = Util.inferContentType(uri);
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
            default: {
                throw new IllegalStateException("Unsupported type: " + type);
            }
        }
    }

    /**
     * Must list the same types createMediaSource handles.
     */
    @Override
    public int[] getSupportedTypes() {
        return new int[]{C.TYPE_DASH, C.TYPE_HLS, C.TYPE_OTHER};
    }

    /**
     * Closes Realm, releases the player and any decode request, stops the ad-pause, online and
     * hide-view timers and releases the ads loader. timerPlayLink was already cancelled in
     * onPause.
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

        mExoPlayerView = null;
        super.onDestroy();
    }

    /**
     * On a tablet in fullscreen, back only leaves fullscreen. Otherwise it does the same teardown
     * as onDestroy, except releasing the ads loader, and finishes.
     */
    @Override
    public void onBackPressed() {
        if (getResources().getBoolean(R.bool.isTablet) && mExoPlayerFullscreen) {
            closeFullscreen();
        } else {
            realm.close();
            closeExo();

            cancelCountDownCloseAds();
            cancelCountDownUserOnline();
            cancelCountDownHideView();

            mExoPlayerView = null;
            finish();
        }
    }

    /**
     * Saves the position, then stops and releases the player and nulls the view; any exception is
     * printed so teardown continues. A running decode request is cancelled even when there is no
     * player.
     */
    private void closeExo() {
        if (mExoPlayerView != null && mExoPlayerView.getPlayer() != null) {

            try {
                mResumeWindow = mExoPlayerView.getPlayer().getCurrentWindowIndex();
                mResumePosition = Math.max(0, mExoPlayerView.getPlayer().getContentPosition());
                mExoPlayerView.getPlayer().removeListener(componentListener);
                mExoPlayerView.getPlayer().stop();
                mExoPlayerView.getPlayer().release();
                mExoPlayerView.setPlayer(null);

                mExoPlayerView = null;

                cancelCountDownPlayController();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // A link request still running is dropped with the player, even before it has one.
        if (apiDecodeJN != null && apiDecodeJN.getAsyncTaskIsRunning()) {
            apiDecodeJN.cancel();
        }
    }

    /**
     * The parameter hides the field of the same name, so the caller's value decides which pair is
     * used. Fullscreen uses the landscape views and hides the back button; skip2sec true shows the
     * title view, false shows the countdown text.
     */
    private void controlTitleClip(boolean mExoPlayerFullscreen, boolean skip2sec) {

        if (mExoPlayerFullscreen) {
            exo_prepare_txt.setVisibility(View.GONE);
            exo_prepare_txt_show.setVisibility(View.GONE);
            if (player_back != null) player_back.setVisibility(View.GONE);

            if (skip2sec) {
                exo_prepare_txt_land.setVisibility(View.GONE);
                exo_prepare_txt_land_show.setVisibility(View.VISIBLE);
            } else {
                exo_prepare_txt_land.setVisibility(View.VISIBLE);
                exo_prepare_txt_land_show.setVisibility(View.GONE);
            }

        } else {
            exo_prepare_txt_land.setVisibility(View.GONE);
            exo_prepare_txt_land_show.setVisibility(View.GONE);
            if (player_back != null) player_back.setVisibility(View.VISIBLE);

            if (skip2sec) {
                exo_prepare_txt.setVisibility(View.GONE);
                exo_prepare_txt_show.setVisibility(View.VISIBLE);
            } else {
                exo_prepare_txt.setVisibility(View.VISIBLE);
                exo_prepare_txt_show.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Converts dp to pixels by the display density and truncates; 160 dp at density 2.0 gives 320
     * px.
     */
    protected int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    /**
     * Only source errors are checked; it walks the cause chain so a BehindLiveWindowException
     * wrapped at any depth still counts.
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
     * Sets the immersive flags on the player view; mExoPlayerView must be non-null when this runs.
     */
    @SuppressLint("InlinedApi")
    private void hideSystemUi() {
        mExoPlayerView.setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /**
     * Maps the display rotation to the codes above; ROTATION_270 and any other value map to
     * REVERSE_LANDSCAPE.
     */
    public int getScreenOrientation(Context activity) {
        int rotation = ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getOrientation();
        switch (rotation) {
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
     * Relays out the screen for the new orientation. A phone in landscape becomes fullscreen with
     * the bottom banner when allowed, and a phone in portrait returns to the tempRatio box with
     * the top banner. Tablets keep or redo fullscreen, or re-split the width.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {//landscape
            Log.d("TAGG", "landscape");
            if (!getResources().getBoolean(R.bool.isTablet)) {

                PublisherAdRequest adRequest2 = new PublisherAdRequest.Builder().build();

                // Phone landscape shows the drag strip; its thumbnails sit 50 px into view until
                // dragged up.
                frameOther.setVisibility(View.VISIBLE);
                mExoPlayerFullscreen = true;
                controlTitleClip(true, true);

                //size screen
                ViewGroup.LayoutParams layoutParams1 = player_view_main.getLayoutParams();
                layoutParams1.width = ViewGroup.LayoutParams.MATCH_PARENT;
                layoutParams1.height = ViewGroup.LayoutParams.MATCH_PARENT;
                player_view_main.setLayoutParams(layoutParams1);

                RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                publisherAdView2_layout.setLayoutParams(layoutParams2);


                if (!isPaid && !closeBannerPlayer) {
                    if (isPreRollPlaying) {
                        temp_view.setVisibility(View.VISIBLE);
                        mPublisherAdView.setVisibility(View.GONE);
                        publisherAdView_close.setVisibility(View.GONE);
                        mPublisherAdView2.setVisibility(View.GONE);
                        publisherAdView2_layout.setVisibility(View.GONE);
                        publisherAdView_close2.setVisibility(View.GONE);

                        // With no banner at the bottom the controller needs no bottom padding.
                        layout2.setPadding(0, 0, 0, 0);
                        RelativeLayout.LayoutParams layoutParams3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                                RelativeLayout.LayoutParams.MATCH_PARENT);
                        layoutParams3.setMargins(0, 0, 0, 0);
                        main_media_frame.setLayoutParams(layoutParams3);

                    } else {
                        mPublisherAdView2.loadAd(adRequest2);
                        mPublisherAdView2.setAdListener(new OnAds2Listener());
                        // 50 px of bottom padding keeps the controller clear of the bottom banner.
                        layout2.setPadding(0, 0, 0, 50);

                        mPublisherAdView2.setVisibility(View.VISIBLE);
                        publisherAdView2_layout.setVisibility(View.VISIBLE);


                        RelativeLayout.LayoutParams layoutParams3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                                RelativeLayout.LayoutParams.MATCH_PARENT);
                        main_media_frame.setLayoutParams(layoutParams3);
                    }
                } else {
                    layout2.setPadding(0, 0, 0, 0);

                    mPublisherAdView2.setVisibility(View.GONE);
                    publisherAdView2_layout.setVisibility(View.GONE);
                    publisherAdView_close2.setVisibility(View.GONE);

                    RelativeLayout.LayoutParams layoutParams3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                            RelativeLayout.LayoutParams.MATCH_PARENT);
                    layoutParams3.setMargins(0, 0, 0, 0);
                    main_media_frame.setLayoutParams(layoutParams3);
                }

                if (mExoPlayerView != null) {
                    mExoPlayerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);
                }

                mFullScreenIcon.setImageDrawable(ContextCompat.getDrawable(PlayerActivity.this, R.drawable.ico_minimal_screen_player));
            } else {
                if (player_view_main != null && !mExoPlayerFullscreen) {
                    frameOther.setVisibility(View.GONE);

                    DisplayMetrics displayMetrics = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                    int width = displayMetrics.widthPixels / 2;

                    int mainWidth = width + dpToPx(getResources().getInteger(R.integer.clip_width_land));
                    int clipWidth = width - dpToPx(getResources().getInteger(R.integer.clip_width_land));

                    ViewGroup.LayoutParams main_layoutParams = player_view_main.getLayoutParams();
                    main_layoutParams.width = mainWidth;
                    main_layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    player_view_main.setLayoutParams(main_layoutParams);
                    clip_recommend_layout.setVisibility(View.GONE);

                    ViewGroup.LayoutParams clip_layoutParams2 = clip_detail_layout2.getLayoutParams();
                    clip_layoutParams2.width = clipWidth;
                    clip_layoutParams2.height = ViewGroup.LayoutParams.MATCH_PARENT;
                    clip_detail_layout2.setLayoutParams(clip_layoutParams2);

                    // For a 2048 px screen with clip_width_land of 100 dp at density 2, width is
                    // 1024 and mainWidth 1224, so a non-fullscreen landscape tablet puts the close
                    // button at 612 + 320 = 932 px.
                    int mainWidth_orientation = width + dpToPx(getResources().getInteger(R.integer.clip_width_land));
                    int margin;
                    if (getResources().getBoolean(R.bool.isTablet) && getResources().getBoolean(R.bool.isLand) && !mExoPlayerFullscreen) {
                        margin = (mainWidth_orientation / 2) + dpToPx(160);
                    } else {
                        margin = dpToPx(160) + width;
                    }
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(dpToPx(16), dpToPx(16));
                    params.setMargins(margin, 0, 0, 0);
                    publisherAdView_close.setLayoutParams(params);
                    publisherAdView_close.setVisibility(View.VISIBLE);

                } else if (player_view_main != null && mExoPlayerFullscreen) {
                    // A tablet already in fullscreen redoes the fullscreen layout for the new
                    // orientation.
                    openFullscreen();
                }
            }
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {//portrait
            Log.d("TAGG", "portrait");
            if (!getResources().getBoolean(R.bool.isTablet)) {

                frameOther.setVisibility(View.GONE);

                //main media frame
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT);
                layoutParams.addRule(RelativeLayout.ALIGN_TOP, tempRatio.getId());
                layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, tempRatio.getId());
                layoutParams.setMargins(0, 0, 0, 0);

                main_media_frame.setLayoutParams(layoutParams);
                layout2.setPadding(0, 0, 0, 0);

                publisherAdView2_layout.setVisibility(View.GONE);
                mPublisherAdView2.setVisibility(View.GONE);
                publisherAdView_close2.setVisibility(View.GONE);

                if (player_view_main != null) {
                    ViewGroup.LayoutParams layoutParams1 = player_view_main.getLayoutParams();
                    layoutParams1.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    layoutParams1.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    player_view_main.setLayoutParams(layoutParams1);
                    clip_recommend_layout.setVisibility(View.VISIBLE);
                }

                PublisherAdRequest adRequest2 = new PublisherAdRequest.Builder().build();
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
                        mPublisherAdView.loadAd(adRequest2);
                        mPublisherAdView.setAdListener(new OnAdsListener());
                    }

                } else {
                    mPublisherAdView.setVisibility(View.GONE);
                    publisherAdView2_layout.setVisibility(View.GONE);
                    publisherAdView_close.setVisibility(View.GONE);
                }

                if (!isSetAbove) {
                    isSetAbove = true;
                    layoutParams.addRule(RelativeLayout.ABOVE, publisherAdView2_layout.getId());
                    layoutParams.setMargins(0, 0, 0, 0);
                } else {
                    layoutParams.addRule(RelativeLayout.ABOVE, publisherAdView2_layout.getId());
                    layoutParams.setMargins(0, 0, 0, 0);
                }

                if (mExoPlayerView != null) {
                    mExoPlayerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);
                }

                mFullScreenIcon.setImageDrawable(ContextCompat.getDrawable(PlayerActivity.this, R.drawable.ico_fullscreen_player));
            } else {
                frameOther.setVisibility(View.GONE);
                if (player_view_main != null && !mExoPlayerFullscreen) {
                    ViewGroup.LayoutParams main_layoutParams = player_view_main.getLayoutParams();
                    main_layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    main_layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    player_view_main.setLayoutParams(main_layoutParams);
                    clip_recommend_layout.setVisibility(View.VISIBLE);

                    ViewGroup.LayoutParams clip_layoutParams2 = clip_detail_layout2.getLayoutParams();
                    clip_layoutParams2.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    clip_layoutParams2.height = ViewGroup.LayoutParams.MATCH_PARENT;
                    clip_detail_layout2.setLayoutParams(clip_layoutParams2);

                    DisplayMetrics displayMetrics = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                    // In tablet portrait the close button sits half the screen width plus 160 dp
                    // from the left.
                    int margin = displayMetrics.widthPixels / 2 + dpToPx(160);
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(dpToPx(16), dpToPx(16));
                    params.setMargins(margin, 0, 0, 0);
                    publisherAdView_close.setLayoutParams(params);
                    publisherAdView_close.setVisibility(View.VISIBLE);

                } else if (player_view_main != null && mExoPlayerFullscreen) {
                    openFullscreen();
                }
            }
        }
    }

    /**
     * Relays out like onConfigurationChanged, but decides the orientation from the R.bool.isLand
     * resource instead of a Configuration and also reloads banners. It is called whenever the ad
     * state changes: pre-roll end, skipped ads, a closed banner or the end of the banner pause.
     */
    private void handleViewMoveAfterConfigChange() {
        if (getResources().getBoolean(R.bool.isLand)) {//landscape

            Log.d("TAGG", "handleViewMoveAfterConfigChange landscape");

            if (!getResources().getBoolean(R.bool.isTablet)) {

                PublisherAdRequest adRequest2 = new PublisherAdRequest.Builder().build();

                frameOther.setVisibility(View.VISIBLE);
                mExoPlayerFullscreen = true;

                if (!isPaid && !closeBannerPlayer) {
                    mPublisherAdView2.loadAd(adRequest2);
                    mPublisherAdView2.setAdListener(new OnAds2Listener());
                }


                controlTitleClip(true, true);

                //size screen
                ViewGroup.LayoutParams layoutParams1 = player_view_main.getLayoutParams();
                layoutParams1.width = ViewGroup.LayoutParams.MATCH_PARENT;
                layoutParams1.height = ViewGroup.LayoutParams.MATCH_PARENT;
                player_view_main.setLayoutParams(layoutParams1);

                RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                publisherAdView2_layout.setLayoutParams(layoutParams2);


                if (!isPaid && !closeBannerPlayer) {

                    layout2.setPadding(0, 0, 0, 50);

                    mPublisherAdView2.setVisibility(View.VISIBLE);
                    publisherAdView2_layout.setVisibility(View.VISIBLE);
                    //'เปลี่ยนการอ้างอิงปุ่ม fullscreen'
                    DisplayMetrics displayMetrics = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                    int width = displayMetrics.widthPixels / 2;
                    int margin = dpToPx(160) + width;

                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(dpToPx(16), dpToPx(16));
                    params.setMargins(margin, 0, 0, 0);
                    publisherAdView_close2.setLayoutParams(params);

                    RelativeLayout.LayoutParams layoutParams3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                            RelativeLayout.LayoutParams.MATCH_PARENT);
                    if (!isSetAbove) {
                        isSetAbove = true;
                        layoutParams3.addRule(RelativeLayout.ABOVE, publisherAdView2_layout.getId());
                        // Only the first call here adds a bottom margin equal to the banner
                        // container's height; later calls use a margin of 0.
                        layoutParams3.setMargins(0, 0, 0, publisherAdView2_layout.getHeight());
                    } else {
                        layoutParams3.addRule(RelativeLayout.ABOVE, publisherAdView2_layout.getId());
                        layoutParams3.setMargins(0, 0, 0, 0);
                    }
                    main_media_frame.setLayoutParams(layoutParams3);

                } else {
                    layout2.setPadding(0, 0, 0, 0);

                    mPublisherAdView2.setVisibility(View.GONE);
                    publisherAdView2_layout.setVisibility(View.GONE);
                    publisherAdView_close2.setVisibility(View.GONE);

                    RelativeLayout.LayoutParams layoutParams3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                            RelativeLayout.LayoutParams.MATCH_PARENT);
                    layoutParams3.setMargins(0, 0, 0, 0);
                    main_media_frame.setLayoutParams(layoutParams3);
                }


                if (mExoPlayerView != null) {
                    mExoPlayerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);
                }

                mFullScreenIcon.setImageDrawable(ContextCompat.getDrawable(PlayerActivity.this, R.drawable.ico_minimal_screen_player));

            } else {
                PublisherAdRequest adRequest2 = new PublisherAdRequest.Builder().build();

                if (player_view_main != null && !mExoPlayerFullscreen) {
                    frameOther.setVisibility(View.GONE);

                    DisplayMetrics displayMetrics = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                    int width = displayMetrics.widthPixels / 2;

                    int mainWidth = width + dpToPx(getResources().getInteger(R.integer.clip_width_land));
                    int clipWidth = width - dpToPx(getResources().getInteger(R.integer.clip_width_land));

                    ViewGroup.LayoutParams main_layoutParams = player_view_main.getLayoutParams();
                    main_layoutParams.width = mainWidth;
                    main_layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    player_view_main.setLayoutParams(main_layoutParams);
                    clip_recommend_layout.setVisibility(View.GONE);

                    ViewGroup.LayoutParams clip_layoutParams2 = clip_detail_layout2.getLayoutParams();
                    clip_layoutParams2.width = clipWidth;
                    clip_layoutParams2.height = ViewGroup.LayoutParams.MATCH_PARENT;
                    clip_detail_layout2.setLayoutParams(clip_layoutParams2);

                    // A non-fullscreen landscape tablet shows the first banner beside the player
                    // when allowed.
                    if(!isPaid && !closeBannerPlayer){
                        mPublisherAdView.setVisibility(View.VISIBLE);
                        mPublisherAdView.loadAd(adRequest2);
                        mPublisherAdView.setAdListener(new OnAdsListener());
                    } else {
                        mPublisherAdView.setVisibility(View.GONE);
                        publisherAdView_close.setVisibility(View.GONE);
                    }


                } else if (player_view_main != null && mExoPlayerFullscreen) {
                    openFullscreen();
                }
            }
        } else {
            Log.d("TAGG", "handleViewMoveAfterConfigChange portrait");
            if (!getResources().getBoolean(R.bool.isTablet)) {
                frameOther.setVisibility(View.GONE);

                //main media frame
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT);
                layoutParams.addRule(RelativeLayout.ALIGN_TOP, tempRatio.getId());
                layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, tempRatio.getId());
                layoutParams.setMargins(0, 0, 0, 0);

                main_media_frame.setLayoutParams(layoutParams);
                layout2.setPadding(0, 0, 0, 0);

                publisherAdView2_layout.setVisibility(View.GONE);
                mPublisherAdView2.setVisibility(View.GONE);
                publisherAdView_close2.setVisibility(View.GONE);

                if (player_view_main != null) {
                    ViewGroup.LayoutParams layoutParams1 = player_view_main.getLayoutParams();
                    layoutParams1.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    layoutParams1.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    player_view_main.setLayoutParams(layoutParams1);
                    clip_recommend_layout.setVisibility(View.VISIBLE);
                }

                PublisherAdRequest adRequest2 = new PublisherAdRequest.Builder().build();
                mExoPlayerFullscreen = false;
                controlTitleClip(false, true);

                // Phone portrait shows the first banner when the user has not paid or closed
                // banners.
                if (!isPaid && !closeBannerPlayer) {
                    mPublisherAdView.setVisibility(View.VISIBLE);
                    mPublisherAdView.loadAd(adRequest2);
                    mPublisherAdView.setAdListener(new OnAdsListener());
                } else {
                    mPublisherAdView.setVisibility(View.GONE);
                    publisherAdView2_layout.setVisibility(View.GONE);
                    publisherAdView_close.setVisibility(View.GONE);
                }

                if (!isSetAbove) {
                    isSetAbove = true;
                    layoutParams.addRule(RelativeLayout.ABOVE, publisherAdView2_layout.getId());
                    layoutParams.setMargins(0, 0, 0, 0);
                } else {
                    layoutParams.addRule(RelativeLayout.ABOVE, publisherAdView2_layout.getId());
                    layoutParams.setMargins(0, 0, 0, 0);
                }

                if (mExoPlayerView != null) {
                    mExoPlayerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);
                }

                mFullScreenIcon.setImageDrawable(ContextCompat.getDrawable(PlayerActivity.this, R.drawable.ico_fullscreen_player));
            } else {
                PublisherAdRequest adRequest2 = new PublisherAdRequest.Builder().build();
                frameOther.setVisibility(View.GONE);
                if (player_view_main != null && !mExoPlayerFullscreen) {
                    ViewGroup.LayoutParams main_layoutParams = player_view_main.getLayoutParams();
                    main_layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    main_layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    player_view_main.setLayoutParams(main_layoutParams);
                    clip_recommend_layout.setVisibility(View.VISIBLE);

                    ViewGroup.LayoutParams clip_layoutParams2 = clip_detail_layout2.getLayoutParams();
                    clip_layoutParams2.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    clip_layoutParams2.height = ViewGroup.LayoutParams.MATCH_PARENT;
                    clip_detail_layout2.setLayoutParams(clip_layoutParams2);

                    if (!isPaid && !closeBannerPlayer) {
                        mPublisherAdView.setVisibility(View.VISIBLE);
                        mPublisherAdView.loadAd(adRequest2);
                        mPublisherAdView.setAdListener(new OnAdsListener());
                    } else {
                        mPublisherAdView.setVisibility(View.GONE);
                        publisherAdView_close.setVisibility(View.GONE);
                    }

                } else if (player_view_main != null && mExoPlayerFullscreen) {
                    openFullscreen();
                }
            }
        }
    }

    /**
     * Handles the no-ads button. With billing ready, an account that already owns the
     * banner-removal product gets a dialog and a restart as paid; otherwise the purchase flow
     * starts. Before billing is ready the request is only recorded.
     */
    private void checkAvailBill() {
        if (readyToPurchase) {
            List<String> productIDList = bp.listOwnedProducts();
            if (productIDList.size() != 0) {//เคย
                boolean isFound = false;
                // The loop does not stop at a match; any match in the owned list sets the flag.
                for (String id : productIDList) {
                    if (id.equals("remove.banner.01")) {
                        isFound = true;
                    }
                }

                if (isFound) {//เคย
                    new MaterialDialog.Builder(this)
                            .title("Remove banners")
                            .content("บัญชีของท่านเคยชำระเงินแล้ว")
                            .cancelable(false)
                            .positiveText(R.string.confirm)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    dialog.dismiss();
                                    // The paid flag is stored in TV before restarting, so the new
                                    // activities read it through getCurrentPaid.
                                    TV.getInstance().setCurrentPaid(PlayerActivity.this, true);
                                    Intent intent = new Intent(getApplicationContext(), SplashTVActivity.class);
                                    intent.putExtra("contentID", contentItem.getId());
                                    intent.putExtra("contentTitle", contentItem.getTitle());
                                    // These flags clear the task, so this player and everything
                                    // below it are closed and the splash screen starts fresh with
                                    // the channel id and title.
                                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(intent);
                                }
                            }).show();
                } else {//ยังไม่เคยจ่ายดัง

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
     * Creates the BillingProcessor and asks Google Play for owned purchases. Its handler shows the
     * paid dialog after a purchase and, once billing is ready, runs a purchase request the user
     * made earlier.
     */
    private void initBilling() {
        // Unavailable billing is only logged; the processor is still created.
        if (!BillingProcessor.isIabServiceAvailable(this)) {
            Log.e("NO GOOGLE PLAY", "In-app billing service is unavailable, please upgrade Android Market/Play to version >= 3.9.16");
        }
        bp = new BillingProcessor(this, "YOUR_BASE64_LICENSE_KEY", new BillingProcessor.IBillingHandler() {
            @Override
            public void onProductPurchased(@NonNull String productId, @Nullable TransactionDetails details) {
                // A finished purchase gives the same dialog and paid restart as an already-owned
                // product.
                new MaterialDialog.Builder(PlayerActivity.this)
                        .title("Remove banners")
                        .content("ชำระเงินสำเร็จ")
                        .cancelable(false)
                        .positiveText(R.string.confirm)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                dialog.dismiss();
                                TV.getInstance().setCurrentPaid(PlayerActivity.this, true);
                                Intent intent = new Intent(getApplicationContext(), SplashTVActivity.class);
                                intent.putExtra("contentID", contentItem.getId());
                                intent.putExtra("contentTitle", contentItem.getTitle());
                                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                            }
                        }).show();
            }

            // Only logs the owned products and subscriptions; the paid flag is not changed here.
            @Override
            public void onPurchaseHistoryRestored() {
                Log.d("TAGG", "onPurchaseHistoryRestored");
                for (String sku : PlayerActivity.this.bp.listOwnedProducts())
                    Log.d("", "Owned Managed Product: " + sku);
                for (String sku : PlayerActivity.this.bp.listOwnedSubscriptions())
                    Log.d("", "Owned Subscription: " + sku);
            }

            @Override
            public void onBillingError(int errorCode, @Nullable Throwable error) {

            }

            // Sets the ready flag first, so taps after this go straight through checkAvailBill; a
            // tap made earlier is replayed here with the same owned-product logic.
            @Override
            public void onBillingInitialized() {

                readyToPurchase = true;
                if (requestPurchase) {
                    requestPurchase = false;
                    List<String> productIDList = bp.listOwnedProducts();
                    if (productIDList.size() != 0) {//เคย
                        boolean isFound = false;
                        for (String id : productIDList) {
                            if (id.equals("remove.banner.01")) {
                                isFound = true;
                            }
                        }
                        if (isFound) {//เคย
                            new MaterialDialog.Builder(PlayerActivity.this)
                                    .title("Remove banners")
                                    .content("บัญชีของท่านเคยชำระเงินแล้ว")
                                    .cancelable(false)
                                    .positiveText(R.string.confirm)
                                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                            dialog.dismiss();
                                            TV.getInstance().setCurrentPaid(PlayerActivity.this, true);
                                            Intent intent = new Intent(getApplicationContext(), SplashTVActivity.class);
                                            intent.putExtra("contentID", contentItem.getId());
                                            intent.putExtra("contentTitle", contentItem.getTitle());
                                            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                            startActivity(intent);
                                        }
                                    }).show();
                        } else {//ยังไม่เคยจ่ายดัง

                            bp.purchase(PlayerActivity.this, "remove.banner.01");
                        }

                    } else {
                        bp.purchase(PlayerActivity.this, "remove.banner.01");
                    }
                }
            }
        });
        // Refreshes the owned-purchase list from Google Play, which listOwnedProducts reads.
        bp.loadOwnedPurchasesFromGoogle();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("TAGG", "onActivityResult in PlayerActivity");
        // A result code of 0 (RESULT_CANCELED) returns at once without reaching bp or super.
        if (resultCode == 0) return;
        if (!bp.handleActivityResult(requestCode, resultCode, data))
            super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Listener for the first banner: a load shows it and places its close button only if the user
     * has not paid or closed banners meanwhile; failure or close hides both.
     */
    private class OnAdsListener extends AdListener {

        @Override
        public void onAdLoaded() {
            // The flags are checked again because a load can finish after the user paid or closed
            // banners.
            if (!isPaid && !closeBannerPlayer) {
                mPublisherAdView.setVisibility(View.VISIBLE);
                int width = getResources().getBoolean(R.bool.isTablet) ? dpToPx(746) : dpToPx(338);
                DisplayMetrics displayMetrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                int w = displayMetrics.widthPixels / 2;

                int mainWidth = w + dpToPx(getResources().getInteger(R.integer.clip_width_land));
                // For a 1080 px wide phone at density 3 the close button sits 540 + 480 = 1020 px
                // from the left; a non-fullscreen landscape tablet uses half the player width
                // instead of half the screen.
                int margin = w + dpToPx(160);
                if (getResources().getBoolean(R.bool.isTablet) && getResources().getBoolean(R.bool.isLand) && !mExoPlayerFullscreen) {
                    margin = (mainWidth / 2) + dpToPx(160);
                }

                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(dpToPx(16), dpToPx(16));
                params.setMargins(margin, 0, 0, 0);
                publisherAdView_close.setLayoutParams(params);
                publisherAdView_close.setVisibility(View.VISIBLE);
            } else {
                mPublisherAdView.setVisibility(View.GONE);
                publisherAdView_close.setVisibility(View.GONE);
            }
            super.onAdLoaded();
        }

        @Override
        public void onAdFailedToLoad(int i) {
            mPublisherAdView.setVisibility(View.GONE);
            publisherAdView_close.setVisibility(View.GONE);
            super.onAdFailedToLoad(i);
        }

        @Override
        public void onAdClosed() {
            mPublisherAdView.setVisibility(View.GONE);
            publisherAdView_close.setVisibility(View.GONE);
            super.onAdClosed();
        }
    }

    /**
     * Same as OnAdsListener for the fullscreen banner, which also shows or hides its container.
     */
    private class OnAds2Listener extends AdListener {

        @Override
        public void onAdLoaded() {
            if (!isPaid && !closeBannerPlayer) {
                mPublisherAdView2.setVisibility(View.VISIBLE);
                publisherAdView2_layout.setVisibility(View.VISIBLE);

                //'เปลี่ยนการอ้างอิงปุ่ม fullscreen'
                DisplayMetrics displayMetrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                int width = displayMetrics.widthPixels / 2;
                int mainWidth = width + dpToPx(getResources().getInteger(R.integer.clip_width_land));
                int margin = dpToPx(160) + width;
                if (getResources().getBoolean(R.bool.isTablet) && getResources().getBoolean(R.bool.isLand) && !mExoPlayerFullscreen) {
                    margin = (mainWidth / 2) + dpToPx(160);
                }

                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(dpToPx(16), dpToPx(16));
                params.setMargins(margin, 0, 0, 0);
                publisherAdView_close2.setLayoutParams(params);
                publisherAdView_close2.setVisibility(View.VISIBLE);

            } else {
                mPublisherAdView2.setVisibility(View.GONE);
                publisherAdView2_layout.setVisibility(View.GONE);
                publisherAdView_close2.setVisibility(View.GONE);
            }
            super.onAdLoaded();
        }

        @Override
        public void onAdFailedToLoad(int i) {
            mPublisherAdView2.setVisibility(View.GONE);
            publisherAdView2_layout.setVisibility(View.GONE);
            publisherAdView_close2.setVisibility(View.GONE);
            super.onAdFailedToLoad(i);
        }

        @Override
        public void onAdClosed() {
            mPublisherAdView2.setVisibility(View.GONE);
            publisherAdView2_layout.setVisibility(View.GONE);
            publisherAdView_close2.setVisibility(View.GONE);
            super.onAdClosed();
        }
    }

    /**
     * Called when the pre-roll finishes. It records the closed pre-roll in TV, clears the pre-roll
     * state, allows banners for unpaid users and reapplies the layout.
     */
    private class OnAdsCompleteCallback implements ImaAdsLoader.iOnEventComplete {

        @Override
        public void iOnEventComplete(boolean status) {
            Log.d("TAGG", "ImaAdsLoader.iOnEventComplete: " + status);
            TV.getInstance().setClosePreRollAds(PlayerActivity.this, true);
            isPreRollPlaying = false;
            closeBannerPlayer = isPaid;
            temp_view.setVisibility(View.GONE);
            handleViewMoveAfterConfigChange();
        }
    }

    /**
     * Posts the user's token and the channel id as text/plain parts; the response is only logged,
     * so a failed report is not retried before the next 30-minute tick.
     */
    private void callApiUserOnline() {

        CallApiService callApiService = ApiControlBaseService.call().retrofit().create(CallApiService.class);
        callApiService.postAddUserOnlineEvery30Min(
                RequestBody.create(MediaType.parse("text/plain"), TV.getInstance().getToken()),
                RequestBody.create(MediaType.parse("text/plain"), "" + contentItem.getId())
        ).enqueue(new Callback<ResponseBody>() {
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
     * Rebuilds the recommendation views. The adapter is bound to recommendList, which is cleared
     * and then filled from the ids ApiGenerateRecommend returns (10 on phones, 12 on tablets),
     * each looked up in Realm and also added as a thumbnail to the drag strip.
     */
    private void handleAddOtherList() {
        clipLayout.removeAllViewsInLayout();

        if (getResources().getBoolean(R.bool.isTablet)) {

            adapterForTablet = new HomeClipAdapter(this, recommendList);
            adapterForTablet.setOnItemClickEvent(new OnItemRecommendClick());
            adapterForTablet.setOnOptionClickEvent(new OnOptionRecommendClick());
            clip_recommend_layout.setAdapter(adapterForTablet);
            clip_recommend_layout.requestLayout();
            clip_recommend_layout2.removeAllViewsInLayout();
        } else {

            adapterForPhone = new TrendingTabAdapter(this, recommendList);
            adapterForPhone.setOnItemClickEvent(new OnItemPhoneRecommendClick());
            adapterForPhone.setOnOptionClickEvent(new OnOptionPhoneRecommendClick());
            clip_recommend_layout.setAdapter(adapterForPhone);
            clip_recommend_layout.requestLayout();
        }


        int otherSize = 10;
        if (getResources().getBoolean(R.bool.isTablet)) {
            otherSize = 12;
        }


        // The list is cleared after the adapter is bound, so the adapter shows the new items as
        // the callback adds them.
        recommendList.clear();
        ApiGenerateRecommend.call().with(PlayerActivity.this, otherSize).run(new ApiGenerateRecommend.OnCallBack() {
            @Override
            public void onSuccess(ArrayList<Integer> contentIds) {

                for (int i = 0; i < contentIds.size(); i++) {
                    ContentModel item = realm.where(ContentModel.class).equalTo("id", contentIds.get(i)).sort("user_online", Sort.DESCENDING).findFirst();
                    recommendList.add(item);

                    // Each recommendation gets a thumbnail in the drag strip as well as a row in
                    // the adapter; tablets also get a full item view in the second column.
                    clipLayout.addView(handleArticleSmallView(item));

                    if (getResources().getBoolean(R.bool.isTablet)) {
                        clip_recommend_layout2.addView(handleArticleView(item));
                        adapterForTablet.notifyDataSetChanged();
                    } else {
                        adapterForPhone.notifyDataSetChanged();
                    }
                }

                // Lowers the strip so only its top 50 px show; for a 400 px strip the translation
                // is 350 px.
                frameOther.setTranslationY(frameOther.getHeight() - 50);
            }
        });
    }

    /**
     * Builds one thumbnail for the drag strip; tapping it switches to that channel through
     * OnSubListClick.
     */
    private View handleArticleSmallView(final ContentModel item) {
        View dynamicView = LayoutInflater.from(PlayerActivity.this)
                .inflate(R.layout.view_clip_small, null);
        ImageView clip = dynamicView.findViewById(R.id.clip);
        View layout = dynamicView.findViewById(R.id.layout);

        if (!isFinishing()) {
            Glide.with(PlayerActivity.this).load(item.getLogo()).into(clip);
        }
        layout.setOnClickListener(new OnSubListClick(item));
        return dynamicView;
    }

    /**
     * Builds a full item view for the tablet's second column, with name, up to two categories,
     * viewer count, update date and logo; the option button opens the favorite sheet and the body
     * switches channel.
     */
    private View handleArticleView(final ContentModel item) {

        final View dynamicView = LayoutInflater
                .from(PlayerActivity.this)
                .inflate(R.layout.clip_item_land_small_image,
                        null);
        final TextView name = (TextView) dynamicView
                .findViewById(R.id.name);
        final TextView title = (TextView) dynamicView
                .findViewById(R.id.title);
        final TextView update = (TextView) dynamicView
                .findViewById(R.id.update);
        final TextView online = (TextView) dynamicView
                .findViewById(R.id.online);
        final ImageView img = (ImageView) dynamicView
                .findViewById(R.id.image);
        final RelativeLayout option = dynamicView.findViewById(R.id.option);
        final View layout = dynamicView.findViewById(R.id.layout);

        name.setText(item.getTitle());
        if (item.getUser_online() > 0) {
            online.setVisibility(View.VISIBLE);
            DecimalFormat formatter = new DecimalFormat("#,###,###");
            String s = formatter.format(item.getUser_online());
            online.setText(s + " คน กำลังดูอยู่");
        } else {
            online.setVisibility(View.GONE);
        }

        String text = "";
        if (item.getCategory() != null) {
            // Joins at most two category names as in fillData; for News and Sport this gives
            // "News, Sport".
            int length = item.getCategory().size() > 2 ? 2 : item.getCategory().size();
            for (int i = 0; i < length; i++) {
                text += item.getCategory().get(i).getName() + ", ";
            }
            int textSize = text.length();
            text = text.isEmpty() ? "" : text.substring(0, textSize - 2);
        }
        title.setText(text);

        Date date = TV.getConvertTime(item.getUpdated_at());
        String day = "";
        if (date != null) {
            String D = (String) DateFormat.format("dd", date);
            String Y = (String) DateFormat.format("yyyy", date);
            String M = (String) DateFormat.format("MM", date);
            M = "" + TV.getConvertMonthTH(Integer.parseInt(M));
            // Adding 543 turns the year into the Thai display year, as getUpdateClip does.
            Y = "" + (Integer.parseInt(Y) + 543);
            day = D + " " + M + " " + Y;
        } else {
            day = " - ";
        }

        if (!isFinishing()) {
            Glide.with(getApplicationContext()).load(item.getLogo()).into(img);
        }
        update.setText("อัพเดท " + day);

        option.setOnClickListener(new OnOptionSubListClick(item));
        layout.setOnClickListener(new OnLayoutClick(item));
        return dynamicView;
    }

    /**
     * Switches to another channel without leaving the activity. The player is released and the
     * view nulled, the lists are cleared, contentItem is replaced and the link index reset;
     * fillData and handleOnResume then reload details and decode the new channel's links.
     */
    private class OnSubListClick implements View.OnClickListener {

        private ContentModel itemTemp;

        public OnSubListClick(ContentModel item) {
            this.itemTemp = item;
        }

        @Override
        public void onClick(View v) {

            if (mExoPlayerView != null && mExoPlayerView.getPlayer() != null) {
                mResumeWindow = mExoPlayerView.getPlayer().getCurrentWindowIndex();
                mResumePosition = Math.max(0, mExoPlayerView.getPlayer().getContentPosition());
                mExoPlayerView.getPlayer().removeListener(componentListener);
                mExoPlayerView.getPlayer().stop();
                mExoPlayerView.getPlayer().release();
                mExoPlayerView.setPlayer(null);
                // Nulling the view makes handleOnResume take the first-use path, which runs
                // exactLink for the new channel.
                mExoPlayerView = null;
            }

            cancelCountDownPlayController();
            clipLayout.removeAllViewsInLayout();
            clip_recommend_layout.removeAllViewsInLayout();

            if (getResources().getBoolean(R.bool.isTablet)) {
                clip_recommend_layout2.removeAllViewsInLayout();
            }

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
     * Same switch as OnSubListClick for the tablet item views, except that the second column is
     * not cleared here.
     */
    private class OnLayoutClick implements View.OnClickListener {

        private ContentModel itemTemp;

        public OnLayoutClick(ContentModel item) {
            this.itemTemp = item;
        }

        @Override
        public void onClick(View v) {

            if (mExoPlayerView != null && mExoPlayerView.getPlayer() != null) {
                mResumeWindow = mExoPlayerView.getPlayer().getCurrentWindowIndex();
                mResumePosition = Math.max(0, mExoPlayerView.getPlayer().getContentPosition());
                mExoPlayerView.getPlayer().removeListener(componentListener);
                mExoPlayerView.getPlayer().stop();
                mExoPlayerView.getPlayer().release();
                mExoPlayerView.setPlayer(null);
                mExoPlayerView = null;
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

    private class OnOptionRecommendClick implements HomeClipAdapter.iOnEventOptionClick<ContentModel> {
        @Override
        public void iOnEventOptionClick(View v, ContentModel item, int position) {
            bottomSheetDialog(item.getId());
        }
    }

    /**
     * Same channel switch for a tap on a tablet adapter row.
     */
    private class OnItemRecommendClick implements HomeClipAdapter.iOnEventItemClick<ContentModel> {
        @Override
        public void iOnEventItemClick(View v, ContentModel item, int position) {

            if (mExoPlayerView != null && mExoPlayerView.getPlayer() != null) {
                mResumeWindow = mExoPlayerView.getPlayer().getCurrentWindowIndex();
                mResumePosition = Math.max(0, mExoPlayerView.getPlayer().getContentPosition());
                mExoPlayerView.getPlayer().removeListener(componentListener);
                mExoPlayerView.getPlayer().stop();
                mExoPlayerView.getPlayer().release();
                mExoPlayerView.setPlayer(null);
                mExoPlayerView = null;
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

    private class OnOptionPhoneRecommendClick implements TrendingTabAdapter.iOnEventOptionClick<ContentModel> {
        @Override
        public void iOnEventOptionClick(View v, ContentModel item, int position) {
            bottomSheetDialog(item.getId());
        }
    }

    /**
     * Same channel switch for a tap on a phone adapter row. Unlike the other switch handlers, it
     * also treats a show_ads of 0 as paid, and nothing sets isPaid back to false for later
     * channels.
     */
    private class OnItemPhoneRecommendClick implements TrendingTabAdapter.iOnEventItemClick<ContentModel> {
        @Override
        public void iOnEventItemClick(View v, ContentModel item, int position) {

            if (mExoPlayerView != null && mExoPlayerView.getPlayer() != null) {
                mResumeWindow = mExoPlayerView.getPlayer().getCurrentWindowIndex();
                mResumePosition = Math.max(0, mExoPlayerView.getPlayer().getContentPosition());
                mExoPlayerView.getPlayer().removeListener(componentListener);
                mExoPlayerView.getPlayer().stop();
                mExoPlayerView.getPlayer().release();
                mExoPlayerView.setPlayer(null);
                mExoPlayerView = null;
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
     * Finishes without the teardown in onBackPressed; onPause and onDestroy release the player and
     * timers.
     */
    private class OnPlayerBackClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            PlayerActivity.this.finish();
        }
    }

    /**
     * Drives the link watchdog from player states. Buffering and idle restart the 15-second
     * countdown and show the status text; ready cancels it, shows the title and hides the progress
     * overlay. A link that stays in buffering for 15 seconds is therefore replaced.
     */
    private class ComponentListener extends Player.DefaultEventListener {

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

            switch (playbackState) {
                case Player.STATE_BUFFERING:
                    // The running countdown is cancelled so the restart below begins again from 15
                    // seconds.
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
                    // Ready cancels the countdown and leaves resumePlaySameLink true, so no link
                    // switch follows.
                    if (countDownPlayerIsRunning) {
                        countDownPlayerIsRunning = false;
                        if (timerPlayLink != null) {
                            resumePlaySameLink = true;
                            timerPlayLink.cancel();
                        }
                    }
                    layout_progress.setVisibility(View.GONE);
                    break;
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
                case Player.STATE_ENDED:
                    // no op
                    break;
                default:
                    break;
            }
        }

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
         * Sorts decoder errors into messages, which are only logged. A behind-live-window error
         * clears the resume point and builds a new player at the live edge from the same source;
         * any other error only saves the position.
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
                    if (decoderInitializationException.decoderName == null) {
                        if (decoderInitializationException.getCause() instanceof MediaCodecUtil.DecoderQueryException) {
                            errorString = getString(R.string.error_querying_decoders);
                        } else if (decoderInitializationException.secureDecoderRequired) {
                            errorString = "error_no_secure_decoder";
                        } else {
                            errorString = "error_no_decoder";
                        }
                    } else {
                        errorString = "error_instantiating_decoder";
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
     * When the controller appears it shows the title unless status text is on screen, records
     * whether frameOther is already raised, and restarts the 5-second hide timer. When it hides,
     * frameOther drops back to its 50 px peek and the title is hidden.
     */
    private class OnExoControlListener implements PlaybackControlView.VisibilityListener {
        @Override
        public void onVisibilityChange(int visibility) {
            if (visibility == View.VISIBLE) {
                if (mExoPlayerFullscreen) {
                    if (!exo_prepare_txt_land.isShown()) {
                        exo_prepare_txt_land_show.setVisibility(View.VISIBLE);

                        // A strip already raised above y = -10 blocks dragging through
                        // blockInitialOther while the controller is up.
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
                frameOther.setTranslationY(frameOther.getHeight() - 50);
                if (mExoPlayerFullscreen) {
                    exo_prepare_txt_land_show.setVisibility(View.GONE);
                } else {
                    exo_prepare_txt_show.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Lets the user drag frameOther up and down over the player. Moves are clamped between the
     * rest y and the fully raised y, and on release the strip animates over one second to fully
     * raised or back to rest, depending on whether it passed half its height.
     */
    private class OnPlayerTouch implements View.OnTouchListener {

        @Override
        public boolean onTouch(View view, MotionEvent event) {

            if (blockInitialOther) return true;

            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    dX = view.getX() - event.getRawX();
                    dY = view.getY() - event.getRawY();
                    skipHidePlayView = true;
                    if (isOriginalY) {
                        isOriginalY = false;
                        dY_view = frameOther.getY();
                        // For a strip resting at y = 1000 with height 400, top_dY_view is 1000 -
                        // 350 = 650 (fully raised, 50 px kept) and top_dY_view_min is 1000 - 200 =
                        // 800.
                        top_dY_view = dY_view - (frameOther.getHeight() - 50);//frameOther stuck 50px on screen hide
                        top_dY_view_min = dY_view - (frameOther.getHeight() / 2);
                        dynamic_last_dY = frameOther.getY();
                    }

                    break;
                case MotionEvent.ACTION_MOVE:

                    // Upward finger travel when the view sits at y = 0: pressing at rawY 300 gives
                    // dY = -300; moving to 250 gives 600 - 550 = 50, moving to 350 gives 600 - 650
                    // = -50. A ±10 px dead zone ignores small moves.
                    double dis = ((Math.abs(dY) * 2) - Math.abs(dY - event.getRawY()));

                    if (isLastY) {
                        isLastY = false;
                        last_dY = frameOther.getY();
                    }

                    if (dis > 10) {//up

                        // Using the earlier numbers, a 300 px drag up from 1000 gives 700, which
                        // is within 650..1000, so the strip moves to 700.
                        dynamic_last_dY = last_dY - ((float) dis);

                        if (dynamic_last_dY >= top_dY_view && ((float) dis) < frameOther.getHeight() &&
                                dynamic_last_dY <= dY_view) {
                            frameOther.setY(last_dY - ((float) dis));
                        }

                    } else if (dis < -10) {//down
                        dynamic_last_dY = last_dY - ((float) dis);

                        if (dynamic_last_dY <= dY_view && frameOther.getY() < dY_view &&
                                ((float) dis) > -frameOther.getHeight()) {
                            frameOther.setY(last_dY - ((float) dis));
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:

                    skipHidePlayView = false;
                    isLastY = true;

                    // Released at 900 (at or below the 800 line) the strip animates 100 px back
                    // down to 1000; released at 700 it animates 50 px up to 650; above 650 nothing
                    // moves.
                    if (dynamic_last_dY >= top_dY_view_min) {

                        if (dynamic_last_dY <= dY_view) {
                            frameOther.animate().translationYBy((dY_view) - dynamic_last_dY).setDuration(1000).setInterpolator(new AccelerateDecelerateInterpolator()).withStartAction(new Runnable() {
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

                    } else if (dynamic_last_dY >= top_dY_view) {
                        frameOther.animate().translationYBy(-(dynamic_last_dY - top_dY_view)).setDuration(1000).setInterpolator(new AccelerateDecelerateInterpolator()).withStartAction(new Runnable() {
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

                    break;
                default:
                    // Other actions are not consumed, so they reach views below.
                    return false;
            }

            return true;
        }
    }

    /**
     * Shows the decoded link qualities with the current one checked. Picking a different row
     * switches to that link at once with ads skipped; dismissing the sheet restores the black
     * status bar and immersive mode.
     */
    private void bottomSheetQuality() {

        final BottomSheet bottomSheet = new BottomSheet.Builder(this).sheet(qualityList, currentLinkIndex, R.drawable.if_check, R.drawable.if_uncheck)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            Window window = PlayerActivity.this.getWindow();
                            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                            window.setStatusBarColor(ContextCompat.getColor(PlayerActivity.this, R.color.black));
                            getWindow().getDecorView().setSystemUiVisibility(
                                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

                        }
                        hideSystemUi();
                    }
                })
                .listener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Picking the link already playing only closes the sheet.
                        if (currentLinkIndex != which) {
                            currentLinkIndex = which;

                            if (mExoPlayerFullscreen) {
                                controlTitleClip(true, false);
                            } else {
                                controlTitleClip(false, false);
                            }

                            layout_progress.setVisibility(View.VISIBLE);
                            String s = "Switching to link NO." + (currentLinkIndex + 1);
                            exo_prepare_txt.setText(s);
                            exo_prepare_txt_land.setText(s);

                            // The view must not be null here; the sheet is only reachable from
                            // buttons that exist after the view was found.
                            if (mExoPlayerView.getPlayer() != null) {
                                mResumeWindow = mExoPlayerView.getPlayer().getCurrentWindowIndex();
                                mResumePosition = Math.max(0, mExoPlayerView.getPlayer().getContentPosition());
                                mExoPlayerView.getPlayer().removeListener(componentListener);
                                mExoPlayerView.getPlayer().stop();
                                mExoPlayerView.getPlayer().release();
                                mExoPlayerView.setPlayer(null);
                            }
                            handleLinkForPlay(currentLinkIndex, true);
                            initExoPlayer();
                        }
                    }
                }).build();
        bottomSheet.show();
    }

    /**
     * Logs a favorite event with the channel title under the "channel" key.
     */
    private void setAnalyticFav(String title) {
        Bundle bundle = new Bundle();
        bundle.putString("channel", title);
        mFirebaseAnalytics.logEvent("favorite_channel", bundle);
    }

    /**
     * Logs a bare Player event with no parameters.
     */
    private void setAnalyticPlayer() {
        mFirebaseAnalytics.logEvent("Player", null);
    }

    /**
     * Logs channel_stats with the channel title once per launch.
     */
    private void setAnalyticCurrentChannel(String title) {
        Bundle bundle = new Bundle();
        bundle.putString("channel", title);
        mFirebaseAnalytics.logEvent("channel_stats", bundle);
    }

    /**
     * Logs an alarm event with a fixed "YES" value each time a reminder is saved.
     */
    private void setAnalyticSetAlarm() {
        Bundle bundle = new Bundle();
        bundle.putString("alarm", "YES");
        mFirebaseAnalytics.logEvent("alarm", bundle);
    }

    /**
     * Shows the option sheet for a recommended channel, with share, reminder, close and either
     * remove or add favorite depending on its stored state. The favorite change is written to
     * Realm only; the favorite icons of the channel now playing are not updated.
     */
    private void bottomSheetDialog(int currentID) {

        // The id must exist in Realm; the lookup result is used without a null check.
        final ContentModel cm = realm.where(ContentModel.class).equalTo("id", currentID).findFirst();
        if (cm.isFavorite()) {

            final BottomSheet bottomSheet = new BottomSheet.Builder(this)
                    .setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                Window window = PlayerActivity.this.getWindow();
                                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                                window.setStatusBarColor(ContextCompat.getColor(PlayerActivity.this, R.color.black));
                                getWindow().getDecorView().setSystemUiVisibility(
                                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                                | View.SYSTEM_UI_FLAG_FULLSCREEN
                                                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

                            }
                            hideSystemUi();
                        }
                    })
                    .sheet(R.menu.menu_bottom_item_un_fav)
                    .listener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            switch (which) {
                                case R.id.share:
                                    setShareChannel(cm);
                                    dialog.dismiss();
                                    break;
                                case R.id.clock:
                                    setReminderChannel(cm);
                                    dialog.dismiss();
                                    break;
                                case R.id.un_fav:
                                    realm = Realm.getDefaultInstance();
                                    realm.beginTransaction();
                                    ContentModel content_f = realm.where(ContentModel.class).equalTo("id", cm.getId()).findFirst();
                                    // A removed favorite gets timestamp 0 along with the false
                                    // flag.
                                    content_f.setDate_fav_timestamp(0);
                                    content_f.setFavorite(false);
                                    realm.commitTransaction();
                                    realm.close();

                                    dialog.dismiss();
                                    Toast.makeText(PlayerActivity.this, "ลบรายการสำเร็จ", Toast.LENGTH_SHORT).show();
                                    break;

                                case R.id.close:
                                    dialog.dismiss();
                                    break;
                            }
                        }
                    })
                    .build();
            bottomSheet.show();
        } else {
            final BottomSheet bottomSheet = new BottomSheet.Builder(this)
                    .setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                Window window = PlayerActivity.this.getWindow();
                                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                                window.setStatusBarColor(ContextCompat.getColor(PlayerActivity.this, R.color.black));
                                getWindow().getDecorView().setSystemUiVisibility(
                                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                                | View.SYSTEM_UI_FLAG_FULLSCREEN
                                                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

                            }
                            hideSystemUi();
                        }
                    })
                    .sheet(R.menu.menu_bottom_item)
                    .listener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            switch (which) {
                                case R.id.share:
                                    setShareChannel(cm);
                                    dialog.dismiss();
                                    break;
                                case R.id.clock:
                                    setReminderChannel(cm);
                                    dialog.dismiss();
                                    break;
                                case R.id.add_fav:

                                    realm = Realm.getDefaultInstance();
                                    realm.beginTransaction();
                                    ContentModel content_f = realm.where(ContentModel.class).equalTo("id", cm.getId()).findFirst();

                                    setAnalyticFav(content_f.getTitle());

                                    // The favorite time is stored as the current epoch
                                    // milliseconds.
                                    content_f.setDate_fav_timestamp(Calendar.getInstance().getTimeInMillis());
                                    content_f.setFavorite(true);

                                    realm.commitTransaction();
                                    realm.close();

                                    dialog.dismiss();

                                    Toast.makeText(PlayerActivity.this, "เพิ่มรายการสำเร็จ", Toast.LENGTH_SHORT).show();
                                    break;
                                case R.id.close:
                                    dialog.dismiss();
                                    break;
                            }
                        }
                    })
                    .build();
            bottomSheet.show();
        }

    }

    /**
     * Toggles the current channel's favorite: the icons and label change first, then the Realm
     * write and a toast follow. player_fav must already be wired by initPlayerButton.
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
     * Looks the channel up again by id inside the transaction and clears both the flag and the
     * timestamp.
     */
    private void callUnFavorite() {
        realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        ContentModel content_f = realm.where(ContentModel.class).equalTo("id", contentItem.getId()).findFirst();
        content_f.setDate_fav_timestamp(0);
        content_f.setFavorite(false);

        realm.commitTransaction();
        realm.close();

        Toast.makeText(PlayerActivity.this, "ลบรายการสำเร็จ", Toast.LENGTH_SHORT).show();
    }

    /**
     * Sets the flag and stamps the current epoch milliseconds on the same record.
     */
    private void callFavorite() {
        realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        ContentModel content_f = realm.where(ContentModel.class).equalTo("id", contentItem.getId()).findFirst();
        content_f.setDate_fav_timestamp(Calendar.getInstance().getTimeInMillis());
        content_f.setFavorite(true);
        realm.commitTransaction();
        realm.close();

        Toast.makeText(PlayerActivity.this, "เพิ่มรายการสำเร็จ", Toast.LENGTH_SHORT).show();
    }


    /**
     * Builds a Thai share message with the channel title and a store listing link made from this
     * app's package name.
     */
    private void setShareChannel(ContentModel item) {
        callShareDialog(PlayerActivity.this, "รับชม " + item.getTitle() + " ได้ทาง ThaiTVLive \n" + "https://play.google.com/store/apps/details?id=" + getPackageName());
    }

    /**
     * Shows a share sheet for a text/plain ACTION_SEND intent; picking an app dismisses the sheet
     * and starts that app with the concrete intent.
     */
    protected void callShareDialog(Context context, String STR) {

        final Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_TEXT, STR);
        shareIntent.setType("text/plain");

        final IntentPickerSheetView intentPickerSheet = new IntentPickerSheetView(context, shareIntent, "Share with...", new IntentPickerSheetView.OnIntentPickedListener() {
            @Override
            public void onIntentPicked(IntentPickerSheetView.ActivityInfo activityInfo) {
                bottomSheetLayout.dismissSheet();
                startActivity(activityInfo.getConcreteIntent(shareIntent));
            }
        });


        intentPickerSheet.setFilter(new IntentPickerSheetView.Filter() {
            @Override
            public boolean include(IntentPickerSheetView.ActivityInfo info) {
                // Apps whose package starts with com.android are left out of the sheet.
                return !info.componentName.getPackageName().startsWith("com.android");
            }
        });


        intentPickerSheet.setSortMethod(new Comparator<IntentPickerSheetView.ActivityInfo>() {
            @Override
            public int compare(IntentPickerSheetView.ActivityInfo lhs, IntentPickerSheetView.ActivityInfo rhs) {
                // Comparing rhs to lhs sorts labels in reverse order, so "Mail" comes before
                // "Chat".
                return rhs.label.compareTo(lhs.label);
            }
        });


        bottomSheetLayout.showWithSheetView(intentPickerSheet);
    }

    /**
     * Starts the reminder chain: date picker, then time picker, then callAlarmEvent for this
     * channel.
     */
    private void setReminderChannel(ContentModel item) {
        currentModelPicker = item;
        callDatePicker();
    }

    private void callDatePicker() {
        Calendar now = Calendar.getInstance();
        DatePickerDialog dpd = DatePickerDialog.newInstance(
                this,
                now.get(Calendar.YEAR),
                now.get(Calendar.MONTH),
                now.get(Calendar.DAY_OF_MONTH)
        );
        // Dates before today cannot be picked.
        dpd.setMinDate(now);
        dpd.show(getSupportFragmentManager(), "DateDialog");
    }

    private void callTimePicker() {
        Calendar now = Calendar.getInstance();
        // The time picker follows the device's 12- or 24-hour setting and starts at the current
        // time.
        GridTimePickerDialog.newInstance(this, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), DateFormat.is24HourFormat(this))
                .show(getSupportFragmentManager(), "TimeDialog");
    }

    /**
     * Restores immersive mode after the picker closes. On confirm it stores the chosen day in a
     * calendar and as a Thai display string, then opens the time picker; a cancel ends the chain.
     */
    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth, boolean confirmed) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = PlayerActivity.this.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(PlayerActivity.this, R.color.black));
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

        }
        hideSystemUi();

        if (confirmed) {
            // A new GregorianCalendar starts at the current time, so hour, minute and seconds stay
            // those of now until onTimeSet sets hour and minute.
            Calendar calendar = new GregorianCalendar();
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, monthOfYear);
            calendar.set(Calendar.DATE, dayOfMonth);

            // Days below 10 get a leading zero, so 5 becomes "05"; monthOfYear is 0-based, so 1 is
            // added before the month name lookup.
            String D = dayOfMonth < 10 ? "0" + dayOfMonth : "" + dayOfMonth;
            String M = TV.getConvertMonthTH(monthOfYear + 1);
            String Y = "" + (year + 543);
            currentDate = D + " " + M + " " + Y;
            currentDateCalendar = calendar;
            callTimePicker();
        }
    }

    /**
     * On confirm it sets hour and minute on the calendar from onDateSet, builds the HH:mm text and
     * saves the alarm; a cancel ends the chain.
     */
    @Override
    public void onTimeSet(ViewGroup viewGroup, int hourOfDay, int minute, boolean confirmed) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = PlayerActivity.this.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(PlayerActivity.this, R.color.black));
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

        }
        hideSystemUi();

        if (confirmed) {

            // Zero-pads both parts, so hour 7 and minute 5 give "07:05".
            String h = hourOfDay < 10 ? "0" + hourOfDay : "" + hourOfDay;
            String m = minute < 10 ? "0" + minute : "" + minute;
            String time = h + ":" + m;
            currentDateCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
            currentDateCalendar.set(Calendar.MINUTE, minute);
            currentTime = time;
            callAlarmEvent();
        }
    }

    /**
     * Schedules the reminder broadcast for the chosen time, then stores an AlarmChannel record
     * with the channel's id, texts and the same millisecond time, and confirms with a Thai toast.
     */
    private void callAlarmEvent() {
        //call alarm
        setAnalyticSetAlarm();
        // Seconds and milliseconds come from when the date was picked, because only hour and
        // minute were set afterward.
        long alarmTimeMillis = currentDateCalendar.getTimeInMillis();
        new AlarmManagerBroadcastReceiver().setAlarm(this, currentModelPicker.getId(), currentModelPicker.getTitle(), alarmTimeMillis);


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
        // copyToRealm inserts a new record each time, so setting two reminders gives two records.
        realm.copyToRealm(alarmChannel);
        realm.commitTransaction();
        realm.close();

        Toast.makeText(PlayerActivity.this, "ตั้งเวลาเรียบร้อยแล้ว", Toast.LENGTH_SHORT).show();
    }

}
