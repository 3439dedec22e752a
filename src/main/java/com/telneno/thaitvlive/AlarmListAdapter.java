/*
 * Binds a list of alarm channels to RecyclerView rows that show the title, a date and a time with
 * Thai labels, and a logo loaded by Glide. Each bound row gets two click listeners, one on the
 * option view and one on the whole row. They pass the item and its bind-time position to whichever
 * callbacks were set through the setters, and taps do nothing while a callback is unset. The
 * constructor keeps the caller's list itself, so clearAll, addItems and removeByIndex also change
 * that list.
 */
package com.telneno.thaitvlive;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.telneno.thaitvlive.model.AlarmChannel;

import java.util.ArrayList;

public class AlarmListAdapter extends RecyclerView.Adapter<AlarmListAdapter.DataItemViewHolder> {

    // adapter configs
    private Context context;
    /**
     * This empty list is replaced in the constructor by the caller's list, which is shared rather
     * than copied.
     */
    private ArrayList<AlarmChannel> mItemList = new ArrayList<>();
    private iOnEventItemClick<AlarmChannel> listenerItem;
    private iOnEventOptionClick<AlarmChannel> listenerOption;

    // initial
    public AlarmListAdapter(Context context, ArrayList<AlarmChannel> dataItemList) {
        this.mItemList = dataItemList;
        this.context = context;
    }

    class DataItemViewHolder extends RecyclerView.ViewHolder {
        public View layout, option;
        public ImageView image;
        public TextView name, date, time;

        public DataItemViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.name);
            date = view.findViewById(R.id.date);
            time = view.findViewById(R.id.time);
            image = view.findViewById(R.id.image);
            option = view.findViewById(R.id.option);
            layout = view.findViewById(R.id.layout);
        }
    }

    // adapter events
    interface iOnEventOptionClick<T> {
        void iOnEventOptionClick(View view, T item, int index);
    }
    public void setOnOptionClickEvent(iOnEventOptionClick<AlarmChannel> listener) {
        this.listenerOption = listener;
    }
    public void setOnItemClickEvent(iOnEventItemClick<AlarmChannel> listener) {
        this.listenerItem = listener;
    }

    /**
     * position must be in 0..size-1, or remove throws IndexOutOfBoundsException. Besides the
     * removal animation, the full refresh rebinds the rows so each click listener gets its shifted
     * position.
     */
    public void removeByIndex(int position) {
        mItemList.remove(position);
        notifyItemRemoved(position);
        notifyDataSetChanged();
    }

    @Override
    public DataItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; passing parent still
        // lets the row's layout params apply.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.clip_item_land_reminder, parent, false);
        DataItemViewHolder vh = new DataItemViewHolder(v);
        return vh;
    }

    public void clearAll() {
        mItemList.clear();
        notifyDataSetChanged();
    }

    public void addItems(ArrayList<AlarmChannel> list) {
        // Appends after the existing rows and refreshes everything; clearAll must run first to
        // replace the contents instead.
        mItemList.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(DataItemViewHolder holder, int position) {

        AlarmChannel model = mItemList.get(position);
        holder.name.setText(model.getTitle());
        // Date and time are wrapped in fixed Thai text, and the model strings are shown unchanged.
        holder.date.setText("วันที่ " +model.getDate());
        holder.time.setText("เวลา "+ model.getTime() +" น.");
        // Glide is given the adapter's context, so image loads follow that context's lifecycle.
        Glide.with(context).load(model.getLogo()).into(holder.image);


        // option click event
        holder.option.setOnClickListener(new OnOptionClick(model, position));

        // item click event
        holder.layout.setOnClickListener(new OnItemClick(model, position));
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return (mItemList == null ? 0 : mItemList.size());
    }

    interface iOnEventItemClick<T> {
        void iOnEventItemClick(View view, T item, int index);
    }

    private class OnItemClick implements View.OnClickListener {
        /**
         * Holds the model and the position captured at bind time. The position is only correct
         * until the list changes and the row is rebound.
         */
        private AlarmChannel model;
        private int index;

        public OnItemClick(AlarmChannel model, int index) {
            this.model = model;
            this.index = index;
        }

        @Override
        public void onClick(View view) {
            if (listenerItem != null) {
                listenerItem.iOnEventItemClick(view, model, index);
            }
        }
    }

    private class OnOptionClick implements View.OnClickListener {
        private AlarmChannel model;
        private int index;

        public OnOptionClick(AlarmChannel model, int index) {
            this.model = model;
            this.index = index;
        }

        @Override
        public void onClick(View view) {
            // The tap is ignored until setOnOptionClickEvent has been called.
            if (listenerOption != null) {
                listenerOption.iOnEventOptionClick(view, model, index);
            }
        }
    }

}
