/*
 * Replacement for the cocosw bottomsheet library in the form the app calls, written for this
 * project: a dialog at the bottom of the screen listing a menu's items (a tap passes the item's
 * id) or a list of strings (a tap passes the position; the selected row carries the checked icon,
 * the others the unchecked one).
 */
package com.cocosw.bottomsheet;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;

public class BottomSheet extends Dialog {

    BottomSheet(Activity activity) {
        super(activity);
    }

    public static class Builder {
        private final Activity activity;
        private final ArrayList<String> titles = new ArrayList<>();
        private final ArrayList<Integer> ids = new ArrayList<>();
        private final ArrayList<Integer> icons = new ArrayList<>();
        private DialogInterface.OnClickListener listener;
        private DialogInterface.OnDismissListener dismissListener;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder sheet(int menuRes) {
            Menu menu = new PopupMenu(activity, new View(activity)).getMenu();
            activity.getMenuInflater().inflate(menuRes, menu);
            for (int i = 0; i < menu.size(); i++) {
                MenuItem item = menu.getItem(i);
                titles.add(String.valueOf(item.getTitle()));
                ids.add(item.getItemId());
                // Each menu item gets 0, which means no drawable, so menu icons are dropped,
                // whereas cocosw's sheet shows the icon that each menu item defines.
                icons.add(0);
            }
            return this;
        }

        public Builder sheet(ArrayList<String> items, int selected, int checkedIcon, int uncheckedIcon) {
            for (int i = 0; i < items.size(); i++) {
                titles.add(items.get(i));
                ids.add(i);
                icons.add(i == selected ? checkedIcon : uncheckedIcon);
            }
            return this;
        }

        public Builder listener(DialogInterface.OnClickListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setOnDismissListener(DialogInterface.OnDismissListener dismissListener) {
            this.dismissListener = dismissListener;
            return this;
        }

        public BottomSheet build() {
            final BottomSheet dialog = new BottomSheet(activity);
            LinearLayout list = new LinearLayout(activity);
            list.setOrientation(LinearLayout.VERTICAL);
            list.setBackgroundColor(Color.WHITE);
            int padding = Math.round(16 * activity.getResources().getDisplayMetrics().density);
            for (int i = 0; i < titles.size(); i++) {
                TextView row = new TextView(activity);
                row.setText(titles.get(i));
                row.setTextColor(Color.rgb(33, 33, 33));
                row.setPadding(padding, padding, padding, padding);
                row.setCompoundDrawablePadding(padding);
                row.setCompoundDrawablesWithIntrinsicBounds(icons.get(i), 0, 0, 0);
                final int which = ids.get(i);
                row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onClick(dialog, which);
                        }
                        dialog.dismiss();
                    }
                });
                list.addView(row);
            }
            ScrollView scroll = new ScrollView(activity);
            scroll.addView(list);
            dialog.setContentView(scroll);
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog.getWindow().setGravity(Gravity.BOTTOM);
            dialog.setOnDismissListener(dismissListener);
            return dialog;
        }

        public BottomSheet show() {
            BottomSheet dialog = build();
            dialog.show();
            return dialog;
        }
    }
}
