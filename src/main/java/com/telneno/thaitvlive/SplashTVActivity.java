/*
 * Runs the app's launch sequence. On a fresh start it configures the default Realm database, shows
 * the splash layout and then chains network calls: token, then content, then online users. Each
 * call starts only from the success callback of the one before it. A failed step shows a retry
 * dialog that restarts the chain from the connectivity check, while a failed content fetch falls
 * back to cached content if any exists. A clip id from the launching intent is held in
 * continueClip and forwarded to whichever activity opens next. The static activityStarted flag
 * lets a relaunch that was reordered to front skip the chain and go straight to a player.
 */
package com.telneno.thaitvlive;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.telneno.thaitvlive.api.ApiControlBaseService;
import com.telneno.thaitvlive.api.ApiSaveContentRealM;
import com.telneno.thaitvlive.api.ApiSaveUserOnlineRealM;
import com.telneno.thaitvlive.api.CallApiService;
import com.telneno.thaitvlive.model.ContentModel;
import com.telneno.thaitvlive.model.TokenResponse;
import com.telneno.thaitvlive.model.UserOnline;
import com.telneno.thaitvlive.player.PlayerPhoneActivity;
import com.telneno.thaitvlive.player.PlayerActivity;
import com.onesignal.OneSignal;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmList;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SplashTVActivity extends Activity {

    /**
     * Static, so it outlives this instance for as long as the process lives; it is set on the
     * first full launch and never reset here, so later launches carrying
     * FLAG_ACTIVITY_REORDER_TO_FRONT take the shortcut branch.
     */
    private static boolean activityStarted;
    private Realm realm;
    /**
     * Clip id parsed from the launching intent; null when none was given, in which case no clip
     * extra is forwarded.
     */
    private Integer continueClip;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Written to shared preferences on every creation, before either branch runs.
        TV.getInstance().setIsOnTV(SplashTVActivity.this, true);

        // Relaunched from a notification while already running: open the clip directly
        if (activityStarted && getIntent() != null && (getIntent().getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0) {
            checkIntentNotification();

            // The isTablet boolean resource picks the player; both receive the clip id as the int
            // extra exVIDEO.
            if (continueClip != null) {
                if (getResources().getBoolean(R.bool.isTablet)) {
                    Intent i = new Intent(SplashTVActivity.this, PlayerActivity.class);
                    i.putExtra("exVIDEO", continueClip);
                    startActivity(i);
                }else{
                    Intent i = new Intent(SplashTVActivity.this, PlayerPhoneActivity.class);
                    i.putExtra("exVIDEO", continueClip);
                    startActivity(i);
                }
            }

            // Finishes whether or not a player was opened, so this shortcut never requests a token
            // or touches Realm.
            finish();

        } else {
            activityStarted = true;

            // Must run before callApiContent and callAPIGetOnlineUser call
            // Realm.getDefaultInstance(), which depend on this default configuration.
            initRealm();
            // Window features must be requested before setContentView, or Android throws at
            // runtime.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.splash_screen);

            checkIntentNotification();

            // Setting the status bar colour needs Lollipop or later; older devices keep the
            // default bar.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = this.getWindow();

                // clear FLAG_TRANSLUCENT_STATUS flag:
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

                // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

                // finally change the color
                window.setStatusBarColor(ContextCompat.getColor(this, R.color.white));
            }

            // The flag defaults to true when unset, so this block runs on the first launch;
            // writing false stops it from running on later launches.
            if (TV.getInstance().isFirstInstallation(SplashTVActivity.this)) {
                OneSignal.setSubscription(true);
                TV.getInstance().setFirstInstallation(SplashTVActivity.this, false);
                TV.getInstance().setCloseNotification(SplashTVActivity.this, false);
            }

            // Despite its name, this call also starts the network chain.
            checkOrientation(this);
        }
    }

    /**
     * Integer.parseInt throws NumberFormatException unless the extra is a decimal integer; for
     * example, "42" becomes 42.
     */
    private void checkIntentNotification() {
        if (getIntent() != null && getIntent().getStringExtra("openClipID") != null) {
            this.continueClip = Integer.parseInt(getIntent().getStringExtra("openClipID"));
            Log.d("TAGG-Splash", "receive clip id : " + continueClip);
        }
    }

    /**
     * Locks orientation while the splash runs; callMainActivity unlocks it before leaving.
     */
    public void checkOrientation(Context context) {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);

        checkInternetAuto();
    }

    /**
     * Entry point of the chain, also reached from both retry dialogs; with no active network no
     * request is sent.
     */
    private void checkInternetAuto() {
        if (isNetworkConnected()) {
            callAPIToken();
        } else {
            Log.d("TAGG", "No Internet Connection");
            showDialogNoConnection();
        }
    }

    private void initRealm() {
        Realm.init(getApplicationContext());
        // deleteRealmIfMigrationNeeded discards stored data rather than migrating when the schema
        // differs from version 1, so the content cache can be empty after such a change.
        RealmConfiguration config = new RealmConfiguration.Builder().name("telneno.thaitvlive.realm").schemaVersion(1).deleteRealmIfMigrationNeeded().build();
        Realm.setDefaultConfiguration(config);
    }

    /**
     * Sends the device's ANDROID_ID, the platform string "android" and a fixed third value as
     * plain-text parts; the returned access token goes into the TV singleton, which both later
     * requests read.
     */
    private void callAPIToken() {
        CallApiService service = ApiControlBaseService.call().retrofit().create(CallApiService.class);
        Call<TokenResponse> call = service.postGetToken(
                RequestBody.create(MediaType.parse("text/plain"), Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)),
                RequestBody.create(MediaType.parse("text/plain"), "android"),
                RequestBody.create(MediaType.parse("text/plain"), "CLIENT_SECRET_PLACEHOLDER"));

        call.enqueue(new Callback<TokenResponse>() {

            @Override
            public void onResponse(Call<TokenResponse> call, Response<TokenResponse> response) {
                // Retrofit leaves the body null for non-2xx responses, so those are handled as
                // failures.
                if (response.body() != null) {
                    TV.getInstance().setToken(response.body().getAccess_token());

                    callApiContent();
                } else {
                    Log.e("TAGG", "Get token body null !!");
                    callApiFailDialog();
                }
            }

            @Override
            public void onFailure(Call<TokenResponse> call, Throwable t) {
                Log.e("TAGG", "Get token fail: " + t.getMessage());
                callApiFailDialog();
            }
        });
    }

    /**
     * Requests content sorted ascending by update_at, using the token stored by callAPIToken, so
     * it must run only after that call succeeds.
     */
    private void callApiContent() {
        CallApiService service = ApiControlBaseService.call().retrofit().create(CallApiService.class);
        Call<RealmList<ContentModel>> call = service.postGetContent(
                RequestBody.create(MediaType.parse("text/plain"), TV.getInstance().getToken()),
                RequestBody.create(MediaType.parse("text/plain"), "asc"),
                RequestBody.create(MediaType.parse("text/plain"), "update_at"));

        call.enqueue(new Callback<RealmList<ContentModel>>() {

            @Override
            public void onResponse(Call<RealmList<ContentModel>> call, final Response<RealmList<ContentModel>> response) {
                if (response.body() != null) {
                    // Saving is delegated to ApiSaveContentRealM; the online-user request starts
                    // only after the save reports success.
                    ApiSaveContentRealM.call().with(SplashTVActivity.this, response.body()).run(new ApiSaveContentRealM.OnCallBack() {

                        @Override
                        public void onSuccess(boolean isSuccess) {
                            if (isSuccess) {
                                callAPIGetOnlineUser();

                            } else {
                                Log.e("TAGG-Splash", "Get Content save realm error");
                                callApiFailDialog();
                            }
                        }
                    });

                } else {
                    Log.e("TAGG-Splash", "Get Content body error");

                    // Fall back to cached content if any exists
                    realm = Realm.getDefaultInstance();
                    // If any ContentModel row is cached, the main screen opens directly and the
                    // online-user step is skipped; with an empty cache the retry dialog appears
                    // instead.
                    ContentModel openCache = realm.where(ContentModel.class).findFirst();
                    realm.close();
                    if (openCache != null)
                        callMainActivity();
                    else
                        callApiFailDialog();
                }
            }

            @Override
            public void onFailure(Call<RealmList<ContentModel>> call, Throwable t) {
                Log.e("TAGG-Splash", "Get Content server error");

                // Uses the same cache fallback as the null-body case above.
                realm = Realm.getDefaultInstance();
                ContentModel openCache = realm.where(ContentModel.class).findFirst();
                realm.close();
                if (openCache != null)
                    callMainActivity();
                else
                    callApiFailDialog();
            }
        });
    }

    /**
     * Non-cancelable, so retry is the only way forward; it re-checks connectivity before any
     * request.
     */
    private void showDialogNoConnection() {
        new MaterialDialog.Builder(this)
                .title(R.string.no_internet)
                .content(R.string.pls_open_internet)
                .cancelable(false)
                .positiveText(R.string.retry)
                .onPositive(new MaterialDialog.SingleButtonCallback() {

                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                        checkInternetAuto();
                    }
                })
                .show();
    }

    /**
     * Only checks that an active network exists, not that the server is reachable; unreachable
     * servers surface later through callApiFailDialog.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null;
    }

    /**
     * Refreshes the default Realm so it reflects the content just committed by the save step, then
     * closes it before the next request.
     */
    private void callAPIGetOnlineUser() {
        realm = Realm.getDefaultInstance();
        realm.refresh();
        realm.close();

        CallApiService service = ApiControlBaseService.call().retrofit().create(CallApiService.class);
        // Uses the same stored token; a successful save of the returned list ends the chain by
        // opening the main screen.
        Call<RealmList<UserOnline>> call = service.postGetOnlineUserAll(RequestBody.create(MediaType.parse("text/plain"), TV.getInstance().getToken()));

        call.enqueue(new Callback<RealmList<UserOnline>>() {

            @Override
            public void onResponse(Call<RealmList<UserOnline>> call, Response<RealmList<UserOnline>> response) {
                if (response.body() != null) {
                    ApiSaveUserOnlineRealM.call().with(SplashTVActivity.this, response.body()).run(new ApiSaveUserOnlineRealM.OnCallBack() {

                        @Override
                        public void onSuccess(boolean isSuccess) {
                            if (isSuccess) {
                                //notify next
                                callMainActivity();
                            } else {
                                //notify error
                                callApiFailDialog();
                                Log.e("TAGG", "RealM Save User Online error");
                            }
                        }
                    });

                } else {
                    callApiFailDialog();
                    Log.e("TAGG", "User Online body error");
                }
            }

            @Override
            public void onFailure(Call<RealmList<UserOnline>> call, Throwable t) {
                callApiFailDialog();
                Log.e("TAGG", "User Online server error");
            }
        });
    }

    /**
     * Releases the orientation lock set in checkOrientation, forwards the clip id as the int extra
     * clip_id when one exists, and finishes so that Back does not return to the splash.
     */
    private void callMainActivity() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

        Intent i = new Intent(SplashTVActivity.this, MainTabActivity.class);
        if (continueClip != null) {
            i.putExtra("clip_id", continueClip);
        }
        Log.d("TAGG-Splash", "start MainTabActivity with : " + continueClip);
        startActivity(i);
        finish();
    }

    /**
     * Shared failure dialog for every step; because retry restarts from the connectivity check and
     * token request, steps that already succeeded run again.
     */
    private void callApiFailDialog() {
        new MaterialDialog.Builder(this)
                .title("พบปัญหาในการดึงข้อมูล")
                .content("กรุณาตรวจสอบ Internet และเชื่อมต่อใหม่อีกครั้ง")
                .cancelable(false)
                .positiveText(R.string.retry)
                .onPositive(new MaterialDialog.SingleButtonCallback() {

                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                        checkInternetAuto();
                    }
                })
                .show();
    }
}
