/*
 * Robolectric tests drive the main tab screen that the shared test base puts in `main`, the same
 * way a user does: selecting bottom-navigation tabs, tapping list rows, closing the banner,
 * opening the share sheet and using the settings tab. Where the screen reaches its state later,
 * the test hands a condition to Server.waitFor before it asserts. Two tests replace `main` through
 * `controller.recreate()`, and later lookups in the same test must use that new activity. One test
 * points the suggested-apps request at a throwaway loopback HttpServer through a system property.
 */
package com.telneno.thaitvlive;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.sun.net.httpserver.HttpServer;
import com.flipboard.bottomsheet.BottomSheetLayout;
import com.flipboard.bottomsheet.commons.IntentPickerSheetView;
import com.telneno.thaitvlive.event.ShareDialogEvent;
import com.telneno.thaitvlive.event.TriggerTabEvent;
import com.telneno.thaitvlive.player.PlayerPhoneActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * NATIVE graphics mode makes Robolectric measure and draw with its native graphics support instead
 * of no-op stubs.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainScreenTest extends AppTest {

    /**
     * Tab indices received by onTab while this instance is registered on the default EventBus;
     * JUnit builds a new instance for each test, so the list starts empty in each one.
     */
    private final List<Integer> tabs = new ArrayList<>();

    @Subscribe
    public void onTab(TriggerTabEvent event) {
        tabs.add(event.getTab());
    }

    @Test
    public void aTabSwitchesThePagerAndAChannelOpensAfterTheInterstitialOrWithoutIt() throws Exception {
        // Registering just around the tab change limits `tabs` to the TriggerTabEvent that
        // selection posts; the assertion on tabs.get(0) relies on delivery having happened before
        // unregister.
        EventBus.getDefault().register(this);
        ((AHBottomNavigation) main.findViewById(R.id.bottom_navigation)).setCurrentItem(1);
        EventBus.getDefault().unregister(this);
        assertEquals(1, ((ViewPager) main.findViewById(R.id.view_pager)).getCurrentItem());
        assertEquals(1, (int) tabs.get(0));

        // Row 1 of the Home list (tab 0) is the channel stored with id 1, which is why exVIDEO is
        // expected to be 1 below.
        Screens.clickRow(Screens.tabList(main, 0), 1, R.id.layout);
        // The interstitial shows first and reports closed; then the player opens for result 234.
        assertTrue(shadowOf(main).peekNextStartedActivity() == null);
        Server.waitFor(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
        Intent player = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(PlayerPhoneActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(1, player.getIntExtra("exVIDEO", -1));
        // The interstitial just shown makes readyToShowAds report false, so the next tap cannot
        // show one.
        assertFalse(TV.getInstance().readyToShowAds(main));

        // Back from the player the next interstitial loads; a channel asked for before it arrives
        // opens when it does, without the ad, since none may show yet.
        shadowOf(main).receiveResult(player, 0, null);
        // The tap on row 2 comes straight after the result, before the next interstitial has
        // arrived.
        Screens.clickRow(Screens.tabList(main, 0), 2, R.id.layout);
        Server.waitFor(() -> shadowOf(main).peekNextStartedActivityForResult().intent.getIntExtra("exVIDEO", -1) == 2);
    }

    @Test
    public void theBannerCloseHidesItAndGivesThePagerItsSpaceBack() {
        View banner = main.findViewById(R.id.publisherAdView);
        View close = main.findViewById(R.id.publisherAdView_close);
        assertEquals(View.VISIBLE, banner.getVisibility());
        // One click must hide both the banner and its own close button.
        close.performClick();
        assertEquals(View.GONE, banner.getVisibility());
        assertEquals(View.GONE, close.getVisibility());
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) main.findViewById(R.id.view_pager).getLayoutParams();
        // With the banner gone, the pager's bottom margin is main.dpToPx(56) pixels.
        assertEquals(main.dpToPx(56), params.bottomMargin);
        // The close is remembered: TV now reports the home banner as not ready for this context.
        assertFalse(TV.getInstance().readyToShowBannerHome(main));
    }

    @Test
    public void aSuggestedAppWithoutItsDetailsIsLeftOut() throws Exception {
        // Port 0 lets the system pick a free port, read back with getAddress().getPort(); backlog
        // 0 takes the system default.
        HttpServer apps = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        apps.createContext("/recommended_app", exchange -> {
            // Two entries: the first has no "acf" object at all, the second has one with a title,
            // so exactly one row is expected.
            byte[] body = "[{}, {\"acf\": {\"title\": \"ThaiRadio Live\"}}]".getBytes(StandardCharsets.UTF_8);
            // Sending the exact body length gives a fixed-length response rather than a chunked
            // one.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        apps.start();
        // Set before the recreate below, so the activity built there requests from this server.
        System.setProperty(MainTabActivity.SUGGEST_URL_PROPERTY, "http://127.0.0.1:" + apps.getAddress().getPort() + "/");
        try {
            // recreate() returns a new activity, so `main` is reassigned and all views are looked
            // up again from it.
            main = controller.recreate().get();
            ((AHBottomNavigation) main.findViewById(R.id.bottom_navigation)).setCurrentItem(4);
            LinearLayout list = Screens.tab(main, 4).getView().findViewById(R.id.suggest_list);
            // One row, not two: the entry without its details adds nothing to the list.
            Server.waitFor(() -> list.getChildCount() == 1);
            assertEquals("ThaiRadio Live", ((TextView) list.getChildAt(0).findViewById(R.id.name)).getText().toString());
        } finally {
            // In finally so the port is released even when an assertion fails; 0 means stop
            // without waiting for open exchanges.
            apps.stop(0);
        }
    }

    /**
     * Builds a resolved share target whose activity name is the package plus ".Share", e.g.
     * "org.beta" gives "org.beta.Share", the component asserted after the click.
     */
    private static ResolveInfo app(String packageName, String label) {
        ResolveInfo info = new ResolveInfo();
        info.nonLocalizedLabel = label;
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".Share";
        return info;
    }

    @Test
    public void theShareSheetLeavesOutAndroidAppsAndSortsLabelsDescending() {
        // The resolve infos below are returned only for queries that match this ACTION_SEND
        // text/plain intent.
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain");
        // A package under com.android, expected to be missing from the sheet.
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(send, app("com.android.mms", "Messaging"));
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(send, app("org.alpha", "Alpha"));
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(send, app("org.beta", "Beta"));

        // Posting the event is enough to open the sheet; its text is what the chosen app must
        // receive.
        EventBus.getDefault().post(new ShareDialogEvent("รับชม ช่อง 3 HD"));
        BottomSheetLayout sheet = main.findViewById(R.id.bottomsheet);
        IntentPickerSheetView picker = (IntentPickerSheetView) sheet.getSheetView();
        List<String> labels = new ArrayList<>();
        for (IntentPickerSheetView.ActivityInfo info : picker.getActivityInfos()) {
            labels.add(info.label);
        }
        // Descending by label: Beta comes before Alpha, and Messaging is absent.
        assertEquals("[Beta, Alpha]", labels.toString());

        // This click must start Beta's share activity with the posted text and close the sheet.
        picker.getChildAt(1).performClick();
        Intent shared = shadowOf(main).getNextStartedActivity();
        assertEquals(new ComponentName("org.beta", "org.beta.Share"), shared.getComponent());
        assertEquals("รับชม ช่อง 3 HD", shared.getStringExtra(Intent.EXTRA_TEXT));
        assertFalse(sheet.isSheetShowing());
    }

    @Test
    public void settingsShowTheSuggestedAppsKeepTheNotificationSwitchAndOpenAbout() throws Exception {
        ((AHBottomNavigation) main.findViewById(R.id.bottom_navigation)).setCurrentItem(4);
        View settings = Screens.tab(main, 4).getView();
        LinearLayout apps = settings.findViewById(R.id.suggest_list);
        // Two rows come from the default server the test base serves; the first is the app checked
        // by name, the second opens its store page.
        Server.waitFor(() -> apps.getChildCount() == 2);
        assertEquals("ThaiRadio Live", ((TextView) apps.getChildAt(0).findViewById(R.id.name)).getText().toString());
        apps.getChildAt(1).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=com.telneno.lottery",
                shadowOf(main).getNextStartedActivity().getData().toString());

        Switch notification = settings.findViewById(R.id.notification_switch);
        assertTrue(notification.isChecked());
        // Turning the switch off is stored through TV, which is what the recreated activity reads
        // back.
        notification.performClick();
        assertTrue(TV.getInstance().isCloseNotification(main));
        // After the recreate the switch shows the stored flag, not the layout default.
        main = controller.recreate().get();
        Switch again = Screens.tab(main, 4).getView().findViewById(R.id.notification_switch);
        assertFalse(again.isChecked());

        Screens.tab(main, 4).getView().findViewById(R.id.about).performClick();
        Intent about = shadowOf(main).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());
        // The about screen is built from the exact intent the settings tab started.
        AboutActivity screen = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
        assertTrue(((TextView) screen.findViewById(R.id.detail)).getText().toString().contains("support@app.example"));
        screen.findViewById(R.id.back).performClick();
        // The back view finishes the about activity instead of navigating elsewhere.
        assertTrue(screen.isFinishing());
    }
}
