/*
 * Robolectric tests of the phone and tablet players, each reached as a user would: a Home row is
 * tapped on the main screen, the intent it starts for a result is captured, and that activity is
 * built and set up. waitForPlaying treats a channel as playing only when the ExoPlayer is ready,
 * the progress view is gone and the title begins with the expected channel and link. Link fallback
 * is timed by idling the main looper past fifteen seconds, both while paused and while in front.
 * Other tests cover categories, a missing channel, the quality sheet, favourites, the
 * other-channels list, the viewer heartbeat and the remove-ads button.
 */
package com.telneno.thaitvlive;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;
import com.telneno.thaitvlive.model.ContentModel;
import com.telneno.thaitvlive.player.PlayerActivity;
import com.telneno.thaitvlive.player.PlayerPhoneActivity;

import io.realm.Realm;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest extends AppTest {

    /** Taps a Home row as a user would and starts the player the main screen opens. */
    private <T extends FragmentActivity> ActivityController<T> start(Class<T> type, int row) throws Exception {
        // Row indices are adapter positions in the Home tab's list; row 1 is the channel stored
        // with id 1.
        Screens.clickRow(Screens.tabList(main, 0), row, R.id.layout);
        Server.waitFor(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        // Checks which player the main screen chose; with the sw600dp qualifier it picks
        // PlayerActivity, otherwise PlayerPhoneActivity.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup() takes the activity through create, start and resume, so playback begins as on a
        // device; the controller is returned for tests that pause and resume it.
        return Robolectric.buildActivity(type, intent).setup();
    }

    private <T extends FragmentActivity> T open(Class<T> type, int row) throws Exception {
        return start(type, row).get();
    }

    /**
     * Taps the first of the listed other channels whose first link plays (the list is drawn at
     * random) and waits for that channel to play from its first link.
     */
    private static void playAnotherChannel(FragmentActivity player, int viewId, int listed) throws Exception {
        RecyclerView others = player.findViewById(R.id.clip_recommend_layout);
        // The count differs by player: 10 on the phone, 12 on the tablet.
        Server.waitFor(() -> others.getAdapter().getItemCount() == listed);
        int row = 0;
        // ช่อง 5 is passed over because its first link fails, as the dead-link tests show.
        while (Screens.rowText(others, row, R.id.name).equals("ช่อง 5")) {
            row++;
        }
        String next = Screens.rowText(others, row, R.id.name);
        Screens.clickRow(others, row, R.id.layout);
        // The prefix ends in "(" so link 1 matches "…ลิงค์ที่ 1(720p)" and never a title such as
        // "…ลิงค์ที่ 10(".
        waitForPlaying(player, viewId, next + " - ลิงค์ที่ 1(");
    }

    private static void waitForPlaying(FragmentActivity player, int viewId, String title) throws Exception {
        PlayerView view = player.findViewById(viewId);
        // The ready state alone is not enough; the progress view must also be gone before the
        // title is read.
        Server.waitFor(() -> view.getPlayer() != null && view.getPlayer().getPlaybackState() == Player.STATE_READY
                && player.findViewById(R.id.layout_progress).getVisibility() == View.GONE);
        String shown = ((TextView) player.findViewById(R.id.clip_title)).getText().toString();
        // The title shown is used as the failure message.
        assertTrue(shown, shown.startsWith(title));
    }

    @Test
    public void thePhonePlayerPlaysTheFirstLink() throws Exception {
        PlayerPhoneActivity player = open(PlayerPhoneActivity.class, 1);
        waitForPlaying(player, R.id.player_view, "ช่อง 3 HD - ลิงค์ที่ 1(720p)");
        assertEquals("Digital TV", ((TextView) player.findViewById(R.id.category)).getText().toString());
    }

    @Test
    public void bothCategoriesOfATwoCategoryChannelShow() throws Exception {
        // Row 13 holds a channel with two categories, joined with ", ".
        PlayerPhoneActivity player = open(PlayerPhoneActivity.class, 13);
        assertEquals("Digital TV, ข่าว", ((TextView) player.findViewById(R.id.category)).getText().toString());
    }

    @Test
    public void aChannelWithoutACategoryOpens() throws Exception {
        Realm realm = Realm.getDefaultInstance();
        // Realm only allows changes to a stored object inside a write transaction.
        realm.beginTransaction();
        realm.where(ContentModel.class).equalTo("id", 1).findFirst().getCategory().clear();
        realm.commitTransaction();
        PlayerPhoneActivity player = open(PlayerPhoneActivity.class, 1);
        // An empty category list shows as empty text instead of stopping the player from opening.
        assertEquals("", ((TextView) player.findViewById(R.id.category)).getText().toString());
    }

    @Test
    public void aChannelNoLongerStoredClosesEitherPlayer() {
        for (Class<? extends FragmentActivity> type : Arrays.asList(PlayerPhoneActivity.class, PlayerActivity.class)) {
            // No channel is stored with id 999; create() alone must already finish each player,
            // and destroy() then ends it before the next type is built.
            ActivityController<? extends FragmentActivity> player = Robolectric.buildActivity(type, new Intent(main, type).putExtra("exVIDEO", 999)).create();
            assertTrue(player.get().isFinishing());
            player.destroy();
        }
    }

    /** A paused player leaves its dead link alone; back in front, it gives way to the next. */
    private void pausedOnADeadLink(Class<? extends FragmentActivity> type, int viewId) throws Exception {
        // Row 2 is ช่อง 5, whose first link fails and leaves the player in STATE_IDLE.
        ActivityController<? extends FragmentActivity> controller = start(type, 2);
        FragmentActivity player = controller.get();
        PlayerView view = player.findViewById(viewId);
        Server.waitFor(() -> view.getPlayer() != null && view.getPlayer().getPlaybackState() == Player.STATE_IDLE);
        controller.pause();
        // Sixteen seconds is past the fifteen-second wait; while paused the title must still name
        // link 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        assertTrue(((TextView) player.findViewById(R.id.clip_title)).getText().toString().startsWith("ช่อง 5 - ลิงค์ที่ 1("));
        // Resuming builds a new player, which fails on link 1 again before its own countdown
        // starts.
        controller.resume();
        // The new player's countdown starts over once its link has failed again.
        Server.waitFor(() -> view.getPlayer().getPlaybackState() == Player.STATE_IDLE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        // Link 2 is the 480p stream that plays.
        waitForPlaying(player, viewId, "ช่อง 5 - ลิงค์ที่ 2(480p)");
    }

    @Test
    public void thePausedPhonePlayerWaitsToTryTheNextLink() throws Exception {
        pausedOnADeadLink(PlayerPhoneActivity.class, R.id.player_view);
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void thePausedTabletPlayerWaitsToTryTheNextLink() throws Exception {
        pausedOnADeadLink(PlayerActivity.class, R.id.exoplayer);
    }

    @Test
    public void aDeadLinkGivesWayToTheNextAfterFifteenSeconds() throws Exception {
        PlayerPhoneActivity player = open(PlayerPhoneActivity.class, 2);
        PlayerView view = player.findViewById(R.id.player_view);
        Server.waitFor(() -> view.getPlayer() != null && view.getPlayer().getPlaybackState() == Player.STATE_IDLE);
        // The progress view stays up while the dead link waits for its time to run out.
        assertEquals(View.VISIBLE, player.findViewById(R.id.layout_progress).getVisibility());
        // Sixteen seconds of main-looper time passes the fifteen-second limit, so link 2 is tried.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        waitForPlaying(player, R.id.player_view, "ช่อง 5 - ลิงค์ที่ 2(480p)");
    }

    @Test
    public void theQualitySheetPlaysTheChosenLink() throws Exception {
        PlayerPhoneActivity player = open(PlayerPhoneActivity.class, 3);
        waitForPlaying(player, R.id.player_view, "ช่อง 7 HD - ลิงค์ที่ 1(720p)");
        player.findViewById(R.id.quality).performClick();
        // The sheet labels the quality "240 p" while the title shows "240p"; it is link 3 of this
        // channel.
        Screens.clickSheetRow("240 p");
        waitForPlaying(player, R.id.player_view, "ช่อง 7 HD - ลิงค์ที่ 3(240p)");
    }

    @Test
    public void theFavouriteButtonTogglesTheChannel() throws Exception {
        PlayerPhoneActivity player = open(PlayerPhoneActivity.class, 1);
        player.findViewById(R.id.add_fav).performClick();
        // A stored Realm object is live, so this one reference shows the flag after both clicks
        // without a new query.
        ContentModel channel = Realm.getDefaultInstance().where(ContentModel.class).equalTo("id", 1).findFirst();
        assertTrue(channel.isFavorite());
        assertEquals("เพิ่มรายการสำเร็จ", ShadowToast.getTextOfLatestToast());
        player.findViewById(R.id.add_fav).performClick();
        assertFalse(channel.isFavorite());
        assertEquals("ลบรายการสำเร็จ", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anotherChannelFromTheListPlaysInItsPlace() throws Exception {
        PlayerPhoneActivity player = open(PlayerPhoneActivity.class, 3);
        waitForPlaying(player, R.id.player_view, "ช่อง 7 HD");
        player.findViewById(R.id.quality).performClick();
        // Choosing link 3 first shows that the channel picked next starts on its own first link
        // rather than keeping this choice.
        Screens.clickSheetRow("240 p");
        // Ten other channels, drawn from all the stored ones; a new channel starts on its first
        // link.
        playAnotherChannel(player, R.id.player_view, 10);
    }

    @Test
    public void theViewerHeartbeatReachesTheServerAfterThirtyMinutes() throws Exception {
        // The server's online count for channel 1 before the player opens, so that exactly one
        // heartbeat can be checked.
        int before = server.online(1);
        PlayerPhoneActivity player = open(PlayerPhoneActivity.class, 1);
        waitForPlaying(player, R.id.player_view, "ช่อง 3 HD");
        // Thirty-one minutes of looper time passes the thirty-minute heartbeat once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(31));
        Server.waitFor(() -> server.online(1) == before + 1);
    }

    @Test
    public void removeAdsLeavesTheAppUnpaidWithoutBilling() throws Exception {
        PlayerPhoneActivity player = open(PlayerPhoneActivity.class, 1);
        player.findViewById(R.id.no_ads).performClick();
        // Runs the work the click posted before the paid flag is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Without billing no purchase completes, so the user stays unpaid and the banner keeps
        // showing.
        assertFalse(TV.getInstance().getCurrentPaid(player));
        assertEquals(View.VISIBLE, player.findViewById(R.id.publisherAdView).getVisibility());
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void theTabletPlayerPlaysAndSwitchesChannel() throws Exception {
        PlayerActivity player = open(PlayerActivity.class, 3);
        waitForPlaying(player, R.id.exoplayer, "ช่อง 7 HD - ลิงค์ที่ 1(720p)");
        player.findViewById(R.id.quality).performClick();
        Screens.clickSheetRow("240 p");
        waitForPlaying(player, R.id.exoplayer, "ช่อง 7 HD - ลิงค์ที่ 3(240p)");
        // The tablet lists 12 other channels against the phone's 10.
        playAnotherChannel(player, R.id.exoplayer, 12);
    }
}
