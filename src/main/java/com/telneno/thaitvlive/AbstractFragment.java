/*
 * Base fragment with helpers that read resources, convert dp to pixels and check for an active
 * network. Each helper goes through getResources or getActivity, so the fragment must be attached.
 */
package com.telneno.thaitvlive;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.annotation.ColorRes;
import android.support.annotation.DimenRes;
import android.support.annotation.IntegerRes;
import android.support.v4.app.Fragment;
import android.util.TypedValue;

public class AbstractFragment extends Fragment {

    public int dimen(@DimenRes int resId) {
        // The float dimension is truncated, so 10.7px becomes 10.
        return (int) getResources().getDimension(resId);
    }

    public int color(@ColorRes int resId) {
        return getResources().getColor(resId);
    }

    public int integer(@IntegerRes int resId) {
        return getResources().getInteger(resId);
    }

    protected boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // Only tests that an active network exists; its connected state is not read.
        return (info != null);
    }

    protected int dpToPx(int value) {
        // Rounds instead of truncating: 10 dp at density 2.625 gives 26.25, returned as 26.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, this.getResources().getDisplayMetrics()));
    }
}
