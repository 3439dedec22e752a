/*
 * Robolectric tests of channel reminders, stored as AlarmChannel rows in Realm and scheduled on
 * the AlarmManager. Reminders are set through the Home tab's option sheet or the list's search,
 * each confirmed through the date and time dialogs, or written to Realm directly by reminder().
 * AlarmListActivity, opened from the Home tab, prunes past reminders, schedules the stored future
 * ones and deletes a row together with its alarm. A row opens the player after an interstitial, at
 * once for a paid user, and after a failed ad load. fire() schedules an alarm and delivers it by
 * hand, and the last tests follow its notification's intent through the splash screen whether the
 * app is running or starting cold.
 */
package com.telneno.thaitvlive;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.google.android.gms.ads.AdListener;
import com.telneno.thaitvlive.model.AlarmChannel;
import com.telneno.thaitvlive.notification.AlarmManagerBroadcastReceiver;
import com.telneno.thaitvlive.player.PlayerPhoneActivity;

import io.realm.Realm;

import org.dranonor.widget.persistentsearch.PersistentSearchView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.lang.reflect.Field;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReminderTest extends AppTest {

    /**
     * The scheduled alarms are read from the shadow of this manager.
     */
    private static AlarmManager alarms() {
        return (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
    }

    /**
     * Writes a reminder straight to Realm without scheduling anything; date and time strings are
     * built from `at` and the assertions use only names, counts and trigger times.
     */
    private static void reminder(int contentId, String title, long at) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        AlarmChannel row = new AlarmChannel();
        row.setContent_id(contentId);
        row.setTitle(title);
        row.setDate("date" + at);
        row.setTime("time" + at);
        row.setTimeToMilli(at);
        realm.copyToRealm(row);
        realm.commitTransaction();
    }

    private AlarmListActivity openList() {
        // The Home tab's alarm button starts the list with a plain startActivity, captured here.
        Screens.tab(main, 0).getView().findViewById(R.id.alarm).performClick();
        Intent list = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(AlarmListActivity.class, list).setup().get();
    }

    @Test
    public void aReminderSetFromATabIsListedAndItsAlarmScheduled() {
        // Row 6's option button opens a sheet; its reminder entry opens the date dialog, then the
        // time dialog.
        Screens.clickRow(Screens.tabList(main, 0), 6, R.id.option);
        Screens.clickSheetRow("ตั้งเวลาเตือน");
        // Ten minutes ahead keeps the reminder in the future so the list does not prune it.
        Calendar later = Calendar.getInstance();
        later.add(Calendar.MINUTE, 10);
        Screens.pickDate(main, later);
        Screens.pickTime(main, later);

        AlarmListActivity list = openList();
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        assertEquals(1, rows.getAdapter().getItemCount());
        assertEquals("ไทยพีบีเอส", Screens.rowText(rows, 0, R.id.name));
        // Hours and minutes are zero-padded, e.g. 09:05 gives "เวลา 09:05 น.".
        assertEquals(String.format("เวลา %02d:%02d น.", later.get(Calendar.HOUR_OF_DAY), later.get(Calendar.MINUTE)), Screens.rowText(rows, 0, R.id.time));
        assertEquals(1, shadowOf(alarms()).getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms()).peekNextScheduledAlarm();
        // The alarm fires at exactly the time stored on the row.
        assertEquals(Realm.getDefaultInstance().where(AlarmChannel.class).findFirst().getTimeToMilli(), alarm.triggerAtTime);
    }

    @Test
    public void aPastReminderIsPrunedAndDeleteRemovesARowWithItsAlarm() {
        long now = System.currentTimeMillis();
        // One minute in the past (60000 ms); the others are one and two hours ahead.
        reminder(1, "ช่อง 3 HD", now - 60000);
        reminder(2, "ช่อง 5", now + 3600000);
        reminder(3, "ช่อง 7 HD", now + 7200000);
        AlarmListActivity list = openList();
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        // Opening the list drops the past row from both the list and Realm and schedules the two
        // future ones, since reminder() scheduled none.
        assertEquals(2, rows.getAdapter().getItemCount());
        assertEquals(2, Realm.getDefaultInstance().where(AlarmChannel.class).findAll().size());
        assertEquals(2, shadowOf(alarms()).getScheduledAlarms().size());

        Screens.clickRow(rows, 0, R.id.option);
        PopupWindow popup = shadowOf(list.getApplication()).getLatestPopupWindow();
        // R.id.layout_f1 in the row's popup deletes the first row, the one an hour ahead.
        popup.getContentView().findViewById(R.id.layout_f1).performClick();
        assertEquals(1, rows.getAdapter().getItemCount());
        assertEquals("ช่อง 7 HD", Screens.rowText(rows, 0, R.id.name));
        assertEquals(1, shadowOf(alarms()).getScheduledAlarms().size());
        // The remaining alarm is the two-hour one.
        assertEquals(now + 7200000, shadowOf(alarms()).getNextScheduledAlarm().triggerAtTime);
    }

    @Test
    public void aRowOpensTheChannelAfterTheAdAndForAPaidUserWhileTheAdLoadsOrAfterALoadFailed() throws Exception {
        reminder(9, "เวิร์คพอยท์", System.currentTimeMillis() + 3600000);
        AlarmListActivity list = openList();
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        Screens.clickRow(rows, 0, R.id.layout);
        // Unpaid, the channel opens only once the interstitial has been dealt with, so the test
        // waits for it.
        Server.waitFor(() -> shadowOf(list).peekNextStartedActivityForResult() != null);
        Intent player = shadowOf(list).getNextStartedActivityForResult().intent;
        assertEquals(PlayerPhoneActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(9, player.getIntExtra("exVIDEO", -1));

        // Back from the player a new ad starts loading; a paid user's tap must not wait for it.
        TV.getInstance().setCurrentPaid(list, true);
        shadowOf(list).receiveResult(player, 0, null);
        Screens.clickRow(rows, 0, R.id.layout);
        // A single idle is enough: a paid tap must not wait for the ad that is still loading.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(9, shadowOf(list).getNextStartedActivityForResult().intent.getIntExtra("exVIDEO", -1));

        // Back again, the next interstitial fails to load, then one loads: the tap opens the
        // channel.
        shadowOf(list).receiveResult(player, 0, null);
        // The private interstitial field and its listener are reached by reflection so a load
        // failure can be reported by hand; 3 is passed as the error code.
        Field field = AlarmListActivity.class.getDeclaredField("mPublisherInterstitialAd");
        field.setAccessible(true);
        Object ad = field.get(list);
        Field listener = ad.getClass().getDeclaredField("adListener");
        listener.setAccessible(true);
        ((AdListener) listener.get(ad)).onAdFailedToLoad(3);
        // Lets the failure handling and the load that follows run before the tap.
        shadowOf(Looper.getMainLooper()).idle();
        Screens.clickRow(rows, 0, R.id.layout);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(9, shadowOf(list).getNextStartedActivityForResult().intent.getIntExtra("exVIDEO", -1));
    }

    @Test
    public void aChannelFoundBySearchGetsAReminder() {
        AlarmListActivity list = openList();
        // Reminder dialogs from search open on the list activity itself, so the date and time are
        // picked there.
        list.findViewById(R.id.search).performClick();
        PersistentSearchView search = list.findViewById(R.id.searchview);
        ListView results = Screens.find(search, ListView.class);
        // Every channel is listed before anything is typed.
        assertEquals(20, results.getAdapter().getCount());
        EditText typed = Screens.find(search, EditText.class);
        typed.setText("ช่อง 8");
        // Robolectric reports no focused view unless told; on a device it is the search field.
        shadowOf(list).setCurrentFocus(typed);
        // Position 0 of the results filtered by "ช่อง 8".
        results.performItemClick(null, 0, 0);
        Calendar later = Calendar.getInstance();
        later.add(Calendar.MINUTE, 10);
        Screens.pickDate(list, later);
        Screens.pickTime(list, later);

        RecyclerView rows = list.findViewById(R.id.recyclerView);
        assertEquals(1, rows.getAdapter().getItemCount());
        assertEquals("ช่อง 8", Screens.rowText(rows, 0, R.id.name));
        assertEquals(1, shadowOf(alarms()).getScheduledAlarms().size());
    }

    private Intent fire(int contentId, String title) {
        // Schedules a reminder ten minutes ahead (600000 ms) for the given channel.
        new AlarmManagerBroadcastReceiver().setAlarm(main, contentId, title, System.currentTimeMillis() + 600000);
        PendingIntent alarm = shadowOf(alarms()).getNextScheduledAlarm().operation;
        // Delivers the alarm's saved intent straight to onReceive instead of advancing the clock
        // to its trigger time.
        new AlarmManagerBroadcastReceiver().onReceive(main, shadowOf(alarm).getSavedIntent());
        NotificationManager manager = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals(title, notification.extras.getString(Notification.EXTRA_TITLE));
        // The intent a tap on the notification would send.
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    @Test
    public void theNotificationOpensThePlayerOnTheChannelWhileTheAppRuns() {
        Intent tap = fire(7, "ไทยรัฐทีวี");
        // REORDER_TO_FRONT brings a running task's screen to the front instead of stacking a new
        // copy.
        assertTrue((tap.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
        // With the app running, the splash starts the player on the channel at once and finishes.
        SplashTVActivity splash = Robolectric.buildActivity(SplashTVActivity.class, tap).setup().get();
        Intent player = shadowOf(splash).getNextStartedActivity();
        assertEquals(PlayerPhoneActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(7, player.getIntExtra("exVIDEO", -1));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void theNotificationOpensThePlayerOnTheChannelFromAColdStart() throws Exception {
        Intent tap = fire(8, "อมรินทร์ทีวี");
        // A new process: the splash has not run yet.
        Field started = SplashTVActivity.class.getDeclaredField("activityStarted");
        started.setAccessible(true);
        started.set(null, false);
        SplashTVActivity splash = Robolectric.buildActivity(SplashTVActivity.class, tap).setup().get();
        // From a cold start the splash goes through the main screen, which then starts the player
        // for a result.
        Server.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        MainTabActivity next = Robolectric.buildActivity(MainTabActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        Intent player = shadowOf(next).getNextStartedActivityForResult().intent;
        assertEquals(PlayerPhoneActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(8, player.getIntExtra("exVIDEO", -1));
        next.finish();
    }
}
