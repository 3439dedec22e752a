/*
 * Robolectric tests for the favourites tab at pager position 3. Favourites are either written
 * straight into the default Realm by favourites() or marked through the options sheet on the home
 * tab. The tests then read channel names from the tab's list, after the header at position 0. The
 * sort mode is switched from the header popup and must stay in effect after the activity is
 * recreated.
 */
package com.telneno.thaitvlive;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.telneno.thaitvlive.model.ContentModel;

import io.realm.Realm;

import org.dranonor.widget.persistentsearch.PersistentSearchView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FavouriteTest extends AppTest {

    /** Marks channels favourite in the given order, the last one newest. */
    private static void favourites(int... ids) {
        // All updates share one write transaction. findFirst must find every id, or setFavorite
        // throws NullPointerException. Example: favourites(5, 1, 3) stamps ids 5, 1, 3 with 1000,
        // 1001, 1002, so id 3 counts as newest.
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        for (int i = 0; i < ids.length; i++) {
            ContentModel channel = realm.where(ContentModel.class).equalTo("id", ids[i]).findFirst();
            channel.setFavorite(true);
            channel.setDate_fav_timestamp(1000 + i);
        }
        realm.commitTransaction();
    }

    private RecyclerView openTab() {
        ((AHBottomNavigation) main.findViewById(R.id.bottom_navigation)).setCurrentItem(3);
        return Screens.tabList(main, 3);
    }

    private void sortByName(RecyclerView list) {
        Screens.rowText(list, 0, R.id.section_text);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.section_text).performClick();
        // Row 1 of the popup is the by-name mode, as the sorted result in
        // favouritesShowNewestFirstOrByName shows.
        PopupWindow popup = shadowOf(main.getApplication()).getLatestPopupWindow();
        ((ListView) popup.getContentView()).performItemClick(null, 1, 1);
    }

    @Test
    public void aChannelMarkedInHomeShowsAfterATabSwitch() {
        View tab = Screens.tab(main, 3).getView();
        // Before any favourite exists, the tab shows its empty layout.
        assertEquals(View.VISIBLE, tab.findViewById(R.id.empty_layout).getVisibility());

        // Row 3 of the home list is the channel expected in favourites; the sheet action is found
        // by its label.
        Screens.clickRow(Screens.tabList(main, 0), 3, R.id.option);
        Screens.clickSheetRow("เพิ่มในช่องโปรด");
        RecyclerView list = openTab();
        assertEquals("[ช่อง 7 HD]", Screens.names(list, 1).toString());
        // After the switch the empty layout is hidden, because the list now has a row.
        assertEquals(View.GONE, tab.findViewById(R.id.empty_layout).getVisibility());
    }

    @Test
    public void favouritesShowNewestFirstOrByName() {
        favourites(5, 1, 3);
        RecyclerView list = openTab();
        // Newest first gives ids 3, 1, 5, the reverse of the order they were marked in.
        assertEquals("[ช่อง 7 HD, ช่อง 3 HD, ช่อง 9 MCOT HD]", Screens.names(list, 1).toString());
        sortByName(list);
        assertEquals("[ช่อง 3 HD, ช่อง 7 HD, ช่อง 9 MCOT HD]", Screens.names(list, 1).toString());
    }

    @Test
    public void removingAFavouriteFromASearchResultRemovesThatChannelsRow() {
        favourites(5, 1, 3);
        RecyclerView list = openTab();
        View tab = Screens.tab(main, 3).getView();
        tab.findViewById(R.id.search).performClick();
        PersistentSearchView search = tab.findViewById(R.id.searchview);
        Screens.find(search, EditText.class).setText("MCOT");
        ListView results = Screens.find(search, ListView.class);
        // The result row is built directly from the search adapter, and its option button opens
        // the sheet for that channel.
        results.getAdapter().getView(0, null, results).findViewById(R.id.option).performClick();
        Screens.clickSheetRow("ลบจากช่องโปรด");

        // Removing the favourite drops the row from the tab's list, which the test reads without
        // reopening the tab, and clears the flag stored in Realm.
        assertEquals("[ช่อง 7 HD, ช่อง 3 HD]", Screens.names(list, 1).toString());
        assertFalse(Realm.getDefaultInstance().where(ContentModel.class).equalTo("id", 5).findFirst().isFavorite());
    }

    @Test
    public void theSortModeSurvivesARecreate() {
        favourites(5, 1, 3);
        sortByName(openTab());
        // recreate returns a new activity, so the list is looked up again from main. The header
        // showing the fav_f2 label proves that the by-name mode was restored.
        main = controller.recreate().get();
        RecyclerView list = Screens.tabList(main, 3);
        assertEquals(main.getString(R.string.fav_f2), Screens.rowText(list, 0, R.id.section_text));
        assertEquals("[ช่อง 3 HD, ช่อง 7 HD, ช่อง 9 MCOT HD]", Screens.names(list, 1).toString());
    }
}
