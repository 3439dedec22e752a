/*
 * Robolectric tests for the home and trending tabs at pager positions 0 and 1 and for actions
 * started from them: search opening the player, the options sheet toggling favourites, and setting
 * reminders. Lists are read from position 1, after the section header, and checked against Realm
 * records and the viewer counts the ContentServer holds. The reminder test uses the real clock: it
 * picks the current time first and then a time ten minutes later.
 */
package com.telneno.thaitvlive;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.telneno.thaitvlive.model.AlarmChannel;
import com.telneno.thaitvlive.model.ContentModel;
import com.telneno.thaitvlive.player.PlayerPhoneActivity;

import io.realm.Realm;

import org.dranonor.widget.persistentsearch.PersistentSearchView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeTrendingTest extends AppTest {

    @Test
    public void homeListsChannelsByPriorityAndTheHeaderSortsThemByName() {
        RecyclerView home = Screens.tabList(main, 0);
        // A page of 20, then the rest as the list scrolls: every active channel once.
        List<String> byPriority = Screens.names(home, 1);
        // 24 rows, one for each active channel, with none missing after the paged loading.
        assertEquals(24, byPriority.size());
        assertEquals("ช่อง 3 HD", byPriority.get(0));
        assertEquals("ช่อง 5", byPriority.get(1));

        TextView header = (TextView) home.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.section_text);
        header.performClick();
        PopupWindow popup = shadowOf(main.getApplication()).getLatestPopupWindow();
        // The layout_f2 item in the header popup selects ordering by name; the header text then
        // switches to that mode's label.
        popup.getContentView().findViewById(R.id.layout_f2).performClick();

        List<String> byName = Screens.names(home, 1);
        assertEquals(main.getString(R.string.home_f2), header.getText().toString());
        assertEquals(24, byName.size());
        // The set size rules out duplicates, and comparing the list with a naturally sorted copy
        // shows it was already in String order.
        assertEquals(24, new HashSet<>(byName).size());
        List<String> sorted = new ArrayList<>(byName);
        java.util.Collections.sort(sorted);
        assertEquals(sorted, byName);
    }

    @Test
    public void trendingListsChannelsByViewersMostFirst() {
        ((AHBottomNavigation) main.findViewById(R.id.bottom_navigation)).setCurrentItem(1);
        RecyclerView trending = Screens.tabList(main, 1);
        // Scans ids 1 to 24 for the highest count. The comparison is strict, so on a tie the
        // lowest id wins: with counts 10, 40, 40 for ids 1 to 3, most is 40 and top is id 2's
        // title. If every count were 0, top would stay null.
        int most = 0;
        String top = null;
        for (int id = 1; id <= 24; id++) {
            if (server.online(id) > most) {
                most = server.online(id);
                top = Realm.getDefaultInstance().where(ContentModel.class).equalTo("id", id).findFirst().getTitle();
            }
        }
        assertEquals(top, Screens.rowText(trending, 1, R.id.name));
        // Only the start of the online text is checked, so any suffix after the count is allowed.
        assertTrue(Screens.rowText(trending, 1, R.id.online).startsWith(String.valueOf(most)));
        List<String> all = Screens.names(trending, 1);
        assertEquals(24, all.size());
        assertEquals(24, new HashSet<>(all).size());
    }

    @Test
    public void aTabThePagerAttachesAgainShowsTheSameListFromTheTop() {
        // Detaching and reattaching with commitNow destroys and rebuilds each tab's view
        // synchronously; the names must match those read before.
        for (int position = 0; position < 2; position++) {
            Fragment tab = Screens.tab(main, position);
            List<String> before = Screens.names(Screens.tabList(main, position), 1);
            main.getSupportFragmentManager().beginTransaction().detach(tab).commitNow();
            main.getSupportFragmentManager().beginTransaction().attach(tab).commitNow();
            assertEquals(before, Screens.names(Screens.tabList(main, position), 1));
        }
    }

    @Test
    public void aSearchResultOpensThePlayer() throws Exception {
        View tab = Screens.tab(main, 0).getView();
        tab.findViewById(R.id.search).performClick();
        PersistentSearchView search = tab.findViewById(R.id.searchview);
        // Tapping search puts the view into editing mode and shows the tint overlay behind it.
        assertTrue(search.isEditing());
        assertEquals(View.VISIBLE, tab.findViewById(R.id.view_search_tint).getVisibility());

        Screens.find(search, EditText.class).setText("ช่อง 7");
        ListView results = Screens.find(search, ListView.class);
        // The query matches exactly one channel.
        assertEquals(1, results.getAdapter().getCount());
        results.performItemClick(results.getAdapter().getView(0, null, results), 0, 0);
        // The player starts asynchronously, so the test polls until a started-for-result intent
        // exists.
        Server.waitFor(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
        Intent player = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(PlayerPhoneActivity.class.getName(), player.getComponent().getClassName());
        // exVIDEO carries the channel id, 3 for the matched channel.
        assertEquals(3, player.getIntExtra("exVIDEO", -1));

        // Tapping the tint closes the search.
        tab.findViewById(R.id.view_search_tint).performClick();
        assertFalse(search.isEditing());
    }

    @Test
    public void theOptionsSheetAddsAndRemovesAFavourite() {
        RecyclerView home = Screens.tabList(main, 0);
        // The same row's option button is used twice: first the add action, then the remove
        // action, each confirmed by its toast.
        Screens.clickRow(home, 2, R.id.option);
        Screens.clickSheetRow("เพิ่มในช่องโปรด");
        // The channel is looked up once and checked again after the removal.
        ContentModel channel = Realm.getDefaultInstance().where(ContentModel.class).equalTo("id", 2).findFirst();
        assertTrue(channel.isFavorite());
        assertEquals("เพิ่มรายการสำเร็จ", ShadowToast.getTextOfLatestToast());

        Screens.clickRow(home, 2, R.id.option);
        Screens.clickSheetRow("ลบจากช่องโปรด");
        assertFalse(channel.isFavorite());
        assertEquals("ลบรายการสำเร็จ", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aReminderLessThanFourMinutesAheadIsRefusedThenOneLaterIsSet() {
        Screens.clickRow(Screens.tabList(main, 0), 1, R.id.option);
        Screens.clickSheetRow("ตั้งเวลาเตือน");
        // Choosing the current date and time gives a reminder with no lead time, which the app
        // refuses before storing anything.
        Screens.pickDate(main, Calendar.getInstance());
        Screens.pickTime(main, Calendar.getInstance());

        MaterialDialog refused = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("ระบุเวลาไม่ถูกต้อง", refused.getTitleView().getText().toString());
        assertEquals(0, Realm.getDefaultInstance().where(AlarmChannel.class).findAll().size());
        // After the refusal is confirmed, only a new time is picked; the date chosen earlier is
        // kept.
        refused.getActionButton(DialogAction.POSITIVE).performClick();

        Calendar later = Calendar.getInstance();
        // Ten minutes ahead is past the limit, so this pick succeeds.
        later.add(Calendar.MINUTE, 10);
        Screens.pickTime(main, later);
        AlarmChannel reminder = Realm.getDefaultInstance().where(AlarmChannel.class).findFirst();
        assertEquals(1, reminder.getContent_id());
        // The time is stored as zero-padded 24-hour HH:mm; for example 9:05 in the morning becomes
        // "09:05".
        assertEquals(String.format("%02d:%02d", later.get(Calendar.HOUR_OF_DAY), later.get(Calendar.MINUTE)), reminder.getTime());
        assertEquals("ตั้งเวลาเรียบร้อยแล้ว", ShadowToast.getTextOfLatestToast());
        AlarmManager alarms = (AlarmManager) main.getSystemService(Context.ALARM_SERVICE);
        // The next alarm scheduled with AlarmManager fires at the reminder's millisecond time.
        assertEquals(reminder.getTimeToMilli(), shadowOf(alarms).getNextScheduledAlarm().triggerAtTime);
    }
}
