package com.telneno.thaitvlive;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.robolectric.Robolectric;

import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: starts the app as the launcher does and reaches into its screens.
 */
public final class Screens {

    private Screens() {
    }

    /** Runs SplashTVActivity until it starts the main screen, then opens that screen. */
    public static MainTabActivity launch() throws Exception {
        final SplashTVActivity splash = Robolectric.buildActivity(SplashTVActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        Server.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainTabActivity.class.getName(), next.getComponent().getClassName());
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class, next).setup().get();
        Server.waitFor(() -> true);
        return main;
    }

    /** The fragment the main screen's pager shows at a tab (FragmentPagerAdapter tags end in ":position"). */
    public static Fragment tab(MainTabActivity main, int position) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment.getTag() != null && fragment.getTag().endsWith(":" + position)) {
                return fragment;
            }
        }
        throw new AssertionError("no tab " + position);
    }

    public static RecyclerView tabList(MainTabActivity main, int position) {
        return tab(main, position).getView().findViewById(R.id.recyclerView);
    }

    /** Clicks a view of the row a RecyclerView shows at an adapter position. */
    public static void clickRow(RecyclerView list, int position, int viewId) {
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(viewId).performClick();
    }

    /** Draws the activity's window into a PNG file to look at. */
    public static void shot(Activity activity, String path) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
