package com.telneno.thaitvlive;

import org.junit.After;
import org.junit.Before;
import org.robolectric.android.controller.ActivityController;

import server.ContentServer;

/**
 * Base of the screen tests: the content server runs and the app has been started from the
 * launcher up to its main screen.
 */
public abstract class AppTest {

    protected ContentServer server;
    protected ActivityController<MainTabActivity> controller;
    protected MainTabActivity main;

    @Before
    public void startApp() throws Exception {
        server = Server.start();
        controller = Screens.launchController();
        main = controller.get();
    }

    @After
    public void stopApp() {
        main.finish();
        server.stop();
    }
}
