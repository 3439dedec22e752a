/*
 * Inserts full-width header rows into a wrapped adapter's list by keeping a sorted array of
 * Section markers, each holding the wrapped position it sits before and its own position in the
 * combined list. setSections computes those combined positions, and every later lookup (header
 * test, view type, binding, span size) goes through sectionAt or sectionedPositionToPosition to
 * tell headers apart and map the other rows back to wrapped positions. Header rows have view type
 * 0, wrapped view types are shifted up by one, and any change in the wrapped adapter refreshes the
 * whole list.
 */
package com.telneno.thaitvlive;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Comparator;

/**
 * Wraps an adapter and puts a header row (the given section layout) above the rows of each
 * section. The header spans the whole grid, a tap on its title calls the filter listener, and
 * every change of the wrapped adapter shows here. The wrapped adapter is bound with its own
 * positions.
 */
public class SectionedGridRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type of header rows; wrapped view types are reported one higher so they never equal it,
     * and onCreateViewHolder shifts them back.
     */
    private static final int SECTION_TYPE = 0;

    private final Context context;
    private final int sectionResourceId;
    private final RecyclerView.Adapter baseAdapter;
    /**
     * Starts empty, so the wrapped rows show unchanged until setSections is called; it is kept
     * sorted by firstPosition.
     */
    private Section[] sections = new Section[0];
    private iOnEventItemClick onFilterClickEvent;

    public SectionedGridRecyclerViewAdapter(Context context, int sectionResourceId, RecyclerView recyclerView,
                                            RecyclerView.Adapter baseAdapter) {
        this.context = context;
        this.sectionResourceId = sectionResourceId;
        this.baseAdapter = baseAdapter;

        // Every wrapped change, ranged ones included, becomes a full refresh, because the ranges
        // arrive in wrapped positions while the headers shift those rows in this list.
        baseAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyDataSetChanged();
            }
        });

        // Only a grid that is set on the RecyclerView before this adapter is built gets the span
        // lookup, which makes a header take the full span count and each other cell one span.
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            final GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return isSectionHeaderPosition(position) ? layoutManager.getSpanCount() : 1;
                }
            });
        }
    }

    public static class Section {
        int firstPosition;
        int sectionedPosition;
        CharSequence title;

        public Section(int firstPosition, CharSequence title) {
            this.firstPosition = firstPosition;
            this.title = title;
        }

        public void setTitle(CharSequence title) {
            this.title = title;
        }
    }

    public interface iOnEventItemClick {
        void iOnEventItemClick(View view, int position, TextView titleText);
    }

    public void setOnFilterClickEvent(iOnEventItemClick onFilterClickEvent) {
        this.onFilterClickEvent = onFilterClickEvent;
    }

    /** Keeps the given Section objects, so a later setTitle on one of them shows on rebind. */
    public void setSections(Section[] sections) {
        this.sections = sections.clone();
        // The sort is stable, so sections with the same firstPosition keep the order they were
        // given in and show as consecutive headers.
        Arrays.sort(this.sections, new Comparator<Section>() {
            @Override
            public int compare(Section a, Section b) {
                return a.firstPosition - b.firstPosition;
            }
        });
        for (int i = 0; i < this.sections.length; i++) {
            // Each earlier header pushes a section down one row: firstPositions 0 and 3 give
            // sectionedPositions 0 and 4, with wrapped rows 0 to 2 at rows 1 to 3.
            this.sections[i].sectionedPosition = this.sections[i].firstPosition + i;
        }
        notifyDataSetChanged();
    }

    private Section sectionAt(int position) {
        for (Section section : sections) {
            if (section.sectionedPosition == position) {
                return section;
            }
        }
        return null;
    }

    public boolean isSectionHeaderPosition(int position) {
        return sectionAt(position) != null;
    }

    /**
     * Subtracts one for every header at or above the given row: with headers at 0 and 4, row 5
     * passes both and maps to wrapped row 3, while row 2 passes one and maps to 1.
     */
    public int sectionedPositionToPosition(int sectionedPosition) {
        int offset = 0;
        for (Section section : sections) {
            if (section.sectionedPosition > sectionedPosition) {
                break;
            }
            offset--;
        }
        return sectionedPosition + offset;
    }

    static class SectionViewHolder extends RecyclerView.ViewHolder {
        final TextView title;

        SectionViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.section_text);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == SECTION_TYPE) {
            return new SectionViewHolder(LayoutInflater.from(context).inflate(sectionResourceId, parent, false));
        }
        // Undoes the plus one added in getItemViewType, so the wrapped adapter gets back its own
        // view type.
        return baseAdapter.onCreateViewHolder(parent, viewType - 1);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof SectionViewHolder) {
            final SectionViewHolder sectionHolder = (SectionViewHolder) holder;
            // A SectionViewHolder is created only for SECTION_TYPE, so sectionAt finds a section
            // at this position, and the title is read again on each bind.
            sectionHolder.title.setText(sectionAt(position).title);
            sectionHolder.title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (onFilterClickEvent != null) {
                        onFilterClickEvent.iOnEventItemClick(view, position, sectionHolder.title);
                    }
                }
            });
        } else {
            baseAdapter.onBindViewHolder(holder, sectionedPositionToPosition(position));
        }
    }

    @Override
    public int getItemViewType(int position) {
        return isSectionHeaderPosition(position) ? SECTION_TYPE
                : baseAdapter.getItemViewType(sectionedPositionToPosition(position)) + 1;
    }

    @Override
    public int getItemCount() {
        // Each section adds one row, whether or not its firstPosition lies within the wrapped
        // count.
        return baseAdapter.getItemCount() + sections.length;
    }
}
