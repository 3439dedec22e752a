/*
 * Robolectric tests for the category tab at pager position 2. Each test starts from the app and
 * content server that AppTest sets up, switches the bottom navigation to that tab, and polls the
 * list adapter until rows arrive. Several tests start a second ContentServer on
 * stubs/server/data.json so that requests are refused. Those tests must then put BASE_URL_PROPERTY
 * back to the first server's apiUrl, or later requests would go to the stopped server. Category
 * choices are read from Robolectric's latest popup window, so a pick has to happen before any
 * other popup is shown.
 */
package com.telneno.thaitvlive;

import android.graphics.drawable.ColorDrawable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.telneno.thaitvlive.api.ApiControlBaseService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import server.ContentServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CategoriesTest extends AppTest {

    /**
     * Selects the third navigation item and waits until the adapter holds more than the single
     * header row, so callers get a list with channels already loaded rather than an empty one.
     */
    private RecyclerView openTab() throws Exception {
        ((AHBottomNavigation) main.findViewById(R.id.bottom_navigation)).setCurrentItem(2);
        RecyclerView list = Screens.tabList(main, 2);
        Server.waitFor(() -> list.getAdapter().getItemCount() > 1);
        return list;
    }

    /**
     * Clicks every row of the latest popup's ListView whose adapter item equals the given name;
     * with no match nothing is clicked. The loop does not stop at a match, so duplicate names
     * would each be clicked.
     */
    private PopupWindow pickFromPopup(String category) {
        PopupWindow popup = shadowOf(main.getApplication()).getLatestPopupWindow();
        ListView choices = (ListView) popup.getContentView();
        for (int i = 0; i < choices.getAdapter().getCount(); i++) {
            if (category.equals(choices.getAdapter().getItem(i))) {
                choices.performItemClick(null, i, i);
            }
        }
        return popup;
    }

    @Test
    public void digitalTvChannelsShowWithTheirViewerCountsByPriority() throws Exception {
        RecyclerView list = openTab();
        // Position 0 is the section header naming the current category; channel rows start at
        // position 1, which is why names are read from 1.
        assertEquals("Digital TV", Screens.rowText(list, 0, R.id.section_text));
        List<String> names = Screens.names(list, 1);
        // Channels 1 to 15, 18 and 21 to 25 are in Digital TV; 25 has status 0.
        assertEquals(20, names.size());
        assertEquals("ช่อง 3 HD", names.get(0));
        // The server holds no viewer record for this one.
        assertEquals("ช่อง 9 MCOT HD", names.get(4));
        assertEquals("เอ็นบีที", names.get(19));
        // Each channel row also carries its category name in R.id.title.
        assertEquals("Digital TV", Screens.rowText(list, 1, R.id.title));
        // The expected text is the server's viewer count for channel id 1 followed by a fixed
        // suffix, so the first channel row must be the channel with id 1.
        assertEquals(server.online(1) + " คน กำลังดูอยู่", Screens.rowText(list, 1, R.id.online));
    }

    @Test
    public void choosingAnotherCategoryFromTheHeaderLoadsItsChannels() throws Exception {
        RecyclerView list = openTab();
        // The first-time popup opened with the tab; this pick is from the header's popup.
        shadowOf(main.getApplication()).getLatestPopupWindow().dismiss();
        // Clicking the header's text opens the category popup that pickFromPopup then reads.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.section_text).performClick();
        pickFromPopup("ข่าว");
        // One header row plus five channel rows is the count the stub data gives this category;
        // waiting for an exact count avoids reading the old category's rows.
        Server.waitFor(() -> list.getAdapter().getItemCount() == 1 + 5);
        assertEquals("ข่าว", Screens.rowText(list, 0, R.id.section_text));
        assertEquals("นิวส์ 1", Screens.rowText(list, 2, R.id.name));
    }

    @Test
    public void theFirstTimeCategoryPopupShowsOnce() throws Exception {
        // The flag is true before the tab has been opened. Opening the tab shows the popup and
        // clears the flag, so leaving through tab 0 and coming back must not show it again.
        assertTrue(TV.getInstance().isFirstCategory(main));
        openTab();
        PopupWindow first = shadowOf(main.getApplication()).getLatestPopupWindow();
        assertTrue(first.isShowing());
        assertFalse(TV.getInstance().isFirstCategory(main));
        first.dismiss();

        ((AHBottomNavigation) main.findViewById(R.id.bottom_navigation)).setCurrentItem(0);
        ((AHBottomNavigation) main.findViewById(R.id.bottom_navigation)).setCurrentItem(2);
        PopupWindow latest = shadowOf(main.getApplication()).getLatestPopupWindow();
        // If a new popup had been shown on the second visit, it would be the latest one and
        // showing.
        assertFalse(latest.isShowing());
    }

    @Test
    public void channelsStillShowWhenTheViewerCountCallFails() throws Exception {
        RecyclerView list = openTab();
        // The category is picked before the second server starts. The finally block restores the
        // base URL, which shows that starting that server redirects the app's later requests.
        pickFromPopup("กีฬา");
        // The category's channels come from this server; the counts are then asked of a server
        // that never issued the app's token, which refuses them.
        ContentServer other = Server.serve(new File("stubs/server/data.json"));
        try {
            // Header plus three rows shows that the channel list is drawn even though the viewer
            // count request was refused.
            Server.waitFor(() -> list.getAdapter().getItemCount() == 1 + 3);
            assertEquals("ทรูโฟร์ยู", Screens.rowText(list, 1, R.id.name));
        } finally {
            other.stop();
            System.setProperty(ApiControlBaseService.BASE_URL_PROPERTY, server.apiUrl());
        }
    }

    @Test
    public void aPullAfterTheCategoriesFailedToLoadLoadsThemAgain() throws Exception {
        // Back on a server that never issued the app's token, the categories are refused.
        ContentServer other = Server.serve(new File("stubs/server/data.json"));
        // Recreating the activity makes it request the categories again, this time from the
        // refusing server; the error toast marks that the failure has been handled.
        main = controller.recreate().get();
        Server.waitFor(() -> "พบข้อผิดพลาดในการดึงข้อมูล".equals(ShadowToast.getTextOfLatestToast()));
        other.stop();
        System.setProperty(ApiControlBaseService.BASE_URL_PROPERTY, server.apiUrl());
        SwipeRefreshLayout pull = Screens.tab(main, 2).getView().findViewById(R.id.swipe_refresh);
        // SwipeRefreshLayout keeps its listener in the private field mListener; reading it
        // reflectively and calling onRefresh triggers what a pull gesture would, without
        // simulating touches.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(pull)).onRefresh();
        RecyclerView list = Screens.tabList(main, 2);
        // Once the base URL points at the original server again, the reload gives the same header
        // plus 20 rows as the first test.
        Server.waitFor(() -> list.getAdapter().getItemCount() == 1 + 20);
        assertEquals("Digital TV", Screens.rowText(list, 0, R.id.section_text));
    }

    @Test
    public void leavingBeforeARefusedChannelLoadAnswersShowsNothing() throws Exception {
        openTab();
        SwipeRefreshLayout pull = Screens.tab(main, 2).getView().findViewById(R.id.swipe_refresh);
        ContentServer other = Server.serve(new File("stubs/server/data.json"));
        try {
            pickFromPopup("กีฬา");
            // The refresh spinner shows that the channel request is still in flight when the
            // activity is torn down.
            assertTrue(pull.isRefreshing());
            controller.pause().stop().destroy();
            // The test passes if the spinner stops after destroy without anything throwing.
            Server.waitFor(() -> !pull.isRefreshing());
        } finally {
            other.stop();
            System.setProperty(ApiControlBaseService.BASE_URL_PROPERTY, server.apiUrl());
        }
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void onATabletTheSideListChoosesTheCategory() throws Exception {
        // The sw600dp qualifier selects the tablet layout, where the category side list is
        // visible.
        RecyclerView list = openTab();
        View tab = Screens.tab(main, 2).getView();
        assertEquals(View.VISIBLE, tab.findViewById(R.id.list_category_layout).getVisibility());
        ListView side = tab.findViewById(R.id.list_category);
        // A header row, then the three categories; the selected one is marked.
        assertEquals(4, side.getAdapter().getCount());
        // Position 1 is the first category, which starts selected with the gray300 background.
        assertEquals(main.getResources().getColor(R.color.gray300), rowColor(side, 1));
        side.getAdapter().getView(3, null, side).findViewById(R.id.textView).performClick();
        // On this layout the channel list has no header row: it holds three channels, and the
        // first of them is at position 0.
        Server.waitFor(() -> list.getAdapter().getItemCount() == 3);
        assertEquals("ทรูโฟร์ยู", Screens.rowText(list, 0, R.id.name));
        // The selection moves: the old row turns white and the clicked row at position 3 gets
        // gray300.
        assertEquals(main.getResources().getColor(R.color.white), rowColor(side, 1));
        assertEquals(main.getResources().getColor(R.color.gray300), rowColor(side, 3));
    }

    /**
     * Builds a fresh row view from the adapter and reads its background colour. The cast throws
     * ClassCastException if the background is not a ColorDrawable.
     */
    private static int rowColor(ListView side, int position) {
        TextView row = side.getAdapter().getView(position, null, side).findViewById(R.id.textView);
        return ((ColorDrawable) row.getBackground()).getColor();
    }
}
