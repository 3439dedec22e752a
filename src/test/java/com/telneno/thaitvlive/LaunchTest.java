/*
 * Robolectric tests for app start-up from SplashTVActivity. They manage their own ContentServer
 * instead of extending AppTest, so each test controls how and when the app is launched. The cases
 * are a normal launch that stores channels and viewer counts, no network, a broken content
 * response when channels are already stored, and a stopped server followed by a retry. Native
 * graphics mode makes views render for real, which the screenshot in the first test needs.
 */
package com.telneno.thaitvlive;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.telneno.thaitvlive.model.ContentModel;

import io.realm.Realm;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import server.ContentServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchTest {

    /**
     * Two tests replace this server partway through; tearDown stops whichever one is current.
     */
    private ContentServer server;

    @Before
    public void setUp() throws Exception {
        server = Server.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void launchStoresChannelsAndCountsThenOpensTheMainScreen() throws Exception {
        MainTabActivity main = Screens.launch();

        Realm realm = Realm.getDefaultInstance();
        // Realm holds all 25 channels, including the inactive one, while home lists 24.
        assertEquals(25, realm.where(ContentModel.class).findAll().size());
        assertEquals(server.online(3), realm.where(ContentModel.class).equalTo("id", 3).findFirst().getUser_online());
        assertNotNull(TV.getInstance().getToken());

        AHBottomNavigation navigation = main.findViewById(R.id.bottom_navigation);
        // The navigation bar and the pager each have five entries.
        assertEquals(5, navigation.getItemsCount());
        assertEquals(5, ((ViewPager) main.findViewById(R.id.view_pager)).getAdapter().getCount());
        RecyclerView home = Screens.tabList(main, 0);
        // The section header and the channels with status 1: a page of 20, and the rest as that
        // page's end is already on screen.
        assertEquals(1 + 24, home.getAdapter().getItemCount());
        Screens.shot(main, "target/main-screen.png");
    }

    @Test
    public void noNetworkShowsTheNoInternetDialog() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info the splash sees no connection; its dialog appears during
        // setup, so no wait is needed.
        shadowOf(cm).setActiveNetworkInfo(null);
        Robolectric.buildActivity(SplashTVActivity.class).setup();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.no_internet), dialog.getTitleView().getText().toString());
    }

    @Test
    public void contentServerErrorWithStoredChannelsStillOpensTheMainScreen() throws Exception {
        Screens.launch();
        // The first launch has already stored the channels the second splash relies on.
        server.stop();
        // A server whose channel data is broken: the token call works and the content call fails.
        File broken = new File("target/broken-data.json");
        // The file is rewritten on every run; its only channel entry has nothing but an id.
        Files.write(broken.toPath(), "{\"categories\":[],\"channels\":[{\"id\":1}],\"suggested\":[]}".getBytes("UTF-8"));
        server = Server.serve(broken);
        SplashTVActivity splash = Robolectric.buildActivity(SplashTVActivity.class).setup().get();
        Server.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        assertEquals(MainTabActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void serverDownWithNothingStoredShowsTheFailureDialogWhoseRetryTriesAgain() throws Exception {
        // The server is stopped before any launch in this test, so the first fetch fails.
        server.stop();
        SplashTVActivity splash = Robolectric.buildActivity(SplashTVActivity.class).setup().get();
        Server.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        MaterialDialog failure = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("พบปัญหาในการดึงข้อมูล", failure.getTitleView().getText().toString());

        // A new server is started before the retry button is pressed, so the second attempt
        // succeeds and opens MainTabActivity.
        server = Server.start();
        failure.getActionButton(DialogAction.POSITIVE).performClick();
        Server.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        assertEquals(MainTabActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }
}
