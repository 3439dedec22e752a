package com.telneno.thaitvlive;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

/**
 * The sectioned adapter with a header that only shows a title: the Trending list sets no filter
 * listener on it.
 */
public class SectionedTempViewAdapter extends SectionedGridRecyclerViewAdapter {

    public SectionedTempViewAdapter(Context context, int sectionResourceId, RecyclerView recyclerView,
                                    RecyclerView.Adapter baseAdapter) {
        super(context, sectionResourceId, recyclerView, baseAdapter);
    }
}
