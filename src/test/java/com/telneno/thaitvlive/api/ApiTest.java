/*
 * Robolectric tests that call the app's Retrofit service against the local content server from
 * Server.start(), which also empties Realm, and check what the app's save tasks write to Realm.
 * Each test first gets an access token. It then fetches the channel list and hands it to
 * ApiSaveContentRealM, waiting on the main looper until the save reports back. The tests cover a
 * resave that keeps a favourite's local fields, viewer counts copied onto stored channels, and the
 * refusal of a wrong token or an empty secret.
 */
package com.telneno.thaitvlive.api;

import com.telneno.thaitvlive.Server;
import com.telneno.thaitvlive.model.ContentModel;
import com.telneno.thaitvlive.model.TokenResponse;
import com.telneno.thaitvlive.model.UserOnline;

import io.realm.Realm;
import io.realm.RealmList;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

import retrofit2.Response;
import server.ContentServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ApiTest {

    private ContentServer server;
    private CallApiService service;

    @Before
    public void setUp() throws Exception {
        server = Server.start();
        // Created after Server.start(), which is what sets the base URL system property to this
        // test's server address.
        service = ApiControlBaseService.call().retrofit().create(CallApiService.class);
    }

    @After
    public void tearDown() {
        // Every setUp starts a new server, so each one is stopped here.
        server.stop();
    }

    private static RequestBody text(String value) {
        return RequestBody.create(MediaType.parse("text/plain"), value);
    }

    private String token() throws Exception {
        // body() is null when the server refuses the request, as aWrongTokenGetsNoData shows for
        // an empty secret, so this line only works with accepted credentials.
        return service.postGetToken(text("device"), text("android"), text("secret")).execute().body().getAccess_token();
    }

    private void save(RealmList<ContentModel> list) throws Exception {
        // Stays null until the save task calls back with true or false, which is how waitFor knows
        // the save has finished.
        final AtomicReference<Boolean> saved = new AtomicReference<>();
        ApiSaveContentRealM.call().with(RuntimeEnvironment.getApplication(), list).run(saved::set);
        // waitFor runs the main looper so that a callback posted there can arrive, and it fails
        // the test after 15 seconds.
        Server.waitFor(() -> saved.get() != null);
        // A save that reports false fails the test here, not silently.
        assertTrue(saved.get());
    }

    @Test
    public void channelsAreStoredAndAFavouriteKeepsItsLocalState() throws Exception {
        String token = token();
        save(service.postGetContent(text(token), text("asc"), text("update_at")).execute().body());

        Realm realm = Realm.getDefaultInstance();
        // The count the server's data is expected to give; the same 25 is checked again after the
        // resave.
        assertEquals(25, realm.where(ContentModel.class).findAll().size());
        ContentModel channel = realm.where(ContentModel.class).equalTo("id", 3).findFirst();
        assertEquals("ช่อง 7 HD", channel.getTitle());
        assertEquals(3, channel.getContentlink().size());
        assertEquals("Digital TV", channel.getCategory().get(0).getName());

        // Only stored state is changed: channel 3 becomes a favourite with local values, and
        // channel 4 gets a count but stays a plain channel.
        realm.beginTransaction();
        channel.setFavorite(true);
        channel.setDate_fav_timestamp(1234L);
        channel.setUser_online(77);
        realm.where(ContentModel.class).equalTo("id", 4).findFirst().setUser_online(88);
        realm.commitTransaction();

        // The same list is saved a second time, so any local field that survives must have been
        // kept by the save task.
        save(service.postGetContent(text(token), text("asc"), text("update_at")).execute().body());
        ContentModel favourite = realm.where(ContentModel.class).equalTo("id", 3).findFirst();
        assertTrue(favourite.isFavorite());
        assertEquals(1234L, favourite.getDate_fav_timestamp());
        assertEquals(77, favourite.getUser_online());
        // A row that is not a favourite takes the server's values.
        assertEquals(0, realm.where(ContentModel.class).equalTo("id", 4).findFirst().getUser_online());
        // Still 25 after the resave, so saved rows replace the rows that have the same id rather
        // than adding to them.
        assertEquals(25, realm.where(ContentModel.class).findAll().size());
    }

    @Test
    public void viewerCountsAreWrittenOntoStoredChannels() throws Exception {
        String token = token();
        save(service.postGetContent(text(token), text("asc"), text("update_at")).execute().body());
        // Registers a viewer on channel 6, so the server has a count for it before all counts are
        // fetched.
        service.postAddUserOnlineEvery30Min(text(token), text("6")).execute();

        RealmList<UserOnline> counts = service.postGetOnlineUserAll(text(token)).execute().body();
        final AtomicReference<Boolean> saved = new AtomicReference<>();
        ApiSaveUserOnlineRealM.call().with(RuntimeEnvironment.getApplication(), counts).run(saved::set);
        Server.waitFor(() -> saved.get() != null);

        Realm realm = Realm.getDefaultInstance();
        assertEquals(server.online(6), realm.where(ContentModel.class).equalTo("id", 6).findFirst().getUser_online());
        // The server's count for channel 6 follows this formula: 6 * 53 = 318, 318 % 400 = 318,
        // plus 1 gives 319.
        assertEquals((6 * 53) % 400 + 1, server.online(6));
    }

    @Test
    public void aWrongTokenGetsNoData() throws Exception {
        token();
        Response<RealmList<ContentModel>> content = service.postGetContent(text("not-a-token"), text("asc"), text("update_at")).execute();
        // A token the server did not issue gets HTTP 401 and no body, not an empty list.
        assertEquals(401, content.code());
        assertNull(content.body());
        // Even with a valid token fetched above, an empty secret still yields no token body.
        Response<TokenResponse> noSecret = service.postGetToken(text("device"), text("android"), text("")).execute();
        assertNull(noSecret.body());
    }
}
