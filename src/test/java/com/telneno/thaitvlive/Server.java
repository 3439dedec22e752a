package com.telneno.thaitvlive;

import android.os.Looper;
import android.provider.Settings;

import com.telneno.thaitvlive.api.ApiControlBaseService;
import com.telneno.thaitvlive.model.AlarmChannel;
import com.telneno.thaitvlive.model.ContentModel;
import com.telneno.thaitvlive.model.SuggestAppDataClient;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.concurrent.Callable;

import server.ContentServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: the content server of stubs/ on a free port with the app pointed at it, a fresh
 * Realm store for each test, and a wait that runs the main looper until a condition holds.
 */
public final class Server {

    private Server() {
    }

    /** The server on the app's data, with an empty Realm. */
    public static ContentServer start() throws Exception {
        freshRealm();
        return serve(new File("stubs/server/data.json"));
    }

    /** The server on the given data file; Realm keeps what it holds. */
    public static ContentServer serve(File data) throws Exception {
        // Every device has an ANDROID_ID, which the token request sends; Robolectric's has none.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "test-device");
        ContentServer server = new ContentServer(0, data).start();
        System.setProperty(ApiControlBaseService.BASE_URL_PROPERTY, server.apiUrl());
        System.setProperty(MainTabActivity.SUGGEST_URL_PROPERTY, server.suggestUrl());
        return server;
    }

    /** The app's Realm configuration with every table emptied, as on a new install. */
    public static void freshRealm() {
        Realm.setDefaultConfiguration(new RealmConfiguration.Builder().name("telneno.thaitvlive.realm").build());
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        realm.where(ContentModel.class).findAll().deleteAllFromRealm();
        realm.where(AlarmChannel.class).findAll().deleteAllFromRealm();
        realm.where(SuggestAppDataClient.class).findAll().deleteAllFromRealm();
        realm.commitTransaction();
        realm.close();
    }

    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("condition not met in time");
    }
}
