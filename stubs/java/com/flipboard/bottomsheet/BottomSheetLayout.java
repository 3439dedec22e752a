/*
 * Replacement for Flipboard's bottomsheet library, written for this project with the members the
 * app calls: a layout that shows a sheet view at its bottom over a dimmed shade, and hides it on
 * dismissSheet or a tap on the shade.
 */
package com.flipboard.bottomsheet;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

public class BottomSheetLayout extends FrameLayout {

    private View shade;
    private View sheetView;

    public BottomSheetLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void showWithSheetView(View view) {
        dismissSheet();
        shade = new View(getContext());
        shade.setBackgroundColor(Color.argb(128, 0, 0, 0));
        shade.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissSheet();
            }
        });
        addView(shade, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        sheetView = view;
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    public boolean isSheetShowing() {
        return sheetView != null;
    }

    public View getSheetView() {
        return sheetView;
    }

    public void dismissSheet() {
        if (sheetView != null) {
            removeView(shade);
            removeView(sheetView);
            shade = null;
            sheetView = null;
        }
    }
}
