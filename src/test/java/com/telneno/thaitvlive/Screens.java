package com.telneno.thaitvlive;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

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
        return launchController().get();
    }

    public static ActivityController<MainTabActivity> launchController() throws Exception {
        final SplashTVActivity splash = Robolectric.buildActivity(SplashTVActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        Server.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainTabActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<MainTabActivity> main = Robolectric.buildActivity(MainTabActivity.class, next).setup();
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

    /**
     * Scrolls a list to a row and lays it out; a second pass takes in the rows a load-more on that
     * scroll added, as the next frame does on a device.
     */
    private static void show(RecyclerView list, int position) {
        list.scrollToPosition(position);
        for (int pass = 0; pass < 2; pass++) {
            list.requestLayout();
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 4000);
        }
    }

    /** Clicks a view of the row a RecyclerView shows at an adapter position. */
    public static void clickRow(RecyclerView list, int position, int viewId) {
        show(list, position);
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(viewId).performClick();
    }

    /** The text of a view of the row a RecyclerView shows at an adapter position. */
    public static String rowText(RecyclerView list, int position, int viewId) {
        show(list, position);
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(viewId)).getText().toString();
    }

    /** The names of a list's rows from an adapter position on. */
    public static List<String> names(RecyclerView list, int first) {
        List<String> names = new ArrayList<>();
        for (int i = first; i < list.getAdapter().getItemCount(); i++) {
            names.add(rowText(list, i, R.id.name));
        }
        return names;
    }

    /** Clicks the row of the open bottom sheet dialog whose text is given. */
    public static void clickSheetRow(String text) {
        Dialog sheet = ShadowDialog.getLatestDialog();
        ArrayList<View> found = new ArrayList<>();
        sheet.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    /** Confirms the date dialog at the day of the given time. */
    public static void pickDate(FragmentActivity activity, Calendar day) {
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("DateDialog");
        AlertDialog alert = (AlertDialog) dialog.getDialog();
        find(alert.getWindow().getDecorView(), DatePicker.class).updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Confirms the time dialog at the given time. */

    public static void pickTime(FragmentActivity activity, Calendar time) {
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("TimeDialog");
        AlertDialog alert = (AlertDialog) dialog.getDialog();
        TimePicker picker = find(alert.getWindow().getDecorView(), TimePicker.class);
        picker.setCurrentHour(time.get(Calendar.HOUR_OF_DAY));
        picker.setCurrentMinute(time.get(Calendar.MINUTE));
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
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
