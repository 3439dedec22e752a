/*
 * Binds a list of ContentModel items to rows inflated from clip_item_land, showing each item's
 * title, up to two category names, a grouped viewer count and a day, month and Buddhist-era year,
 * with the logo loaded by Glide. The constructor keeps the caller's list itself, so clearAll and
 * addItems change that same list and then redraw every row. Taps on a row's layout view or its
 * option view go to the listeners set through setOnItemClickEvent and setOnOptionClickEvent,
 * together with the bound item and its position. A tap that comes before a listener is set is
 * ignored.
 */
package com.telneno.thaitvlive;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.telneno.thaitvlive.model.ContentModel;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;

public class TrendingTabAdapter extends RecyclerView.Adapter<TrendingTabAdapter.DataItemViewHolder> {

    /**
     * The constructor replaces this initial list. getItemCount copes with null, but clearAll,
     * addItems and onBindViewHolder use the list without a null check, so callers must pass a
     * non-null list.
     */
    private ArrayList<ContentModel> mItemList = new ArrayList<>();
    private Context context;
    private iOnEventItemClick<ContentModel> listenerItem;

    /**
     * Called for a tap on the whole row. The index is the adapter position the row had when it was
     * last bound.
     */
    public interface iOnEventItemClick<T> {
        void iOnEventItemClick(View v, T obj, int index);
    }

    private iOnEventOptionClick<ContentModel> listenerOption;

    public interface iOnEventOptionClick<T> {
        void iOnEventOptionClick(View v, T obj, int index);
    }

    /**
     * Looks up each child view once per inflated row, so binding does not search the layout again.
     * Each id must exist in clip_item_land.
     */
    class DataItemViewHolder extends RecyclerView.ViewHolder {
        public TextView name;
        public TextView title;
        public TextView update;
        public TextView online;
        public ImageView image;
        public View option;
        public View layout;

        public DataItemViewHolder(View itemView) {
            super(itemView);
            this.name = itemView.findViewById(R.id.name);
            this.title = itemView.findViewById(R.id.title);
            this.update = itemView.findViewById(R.id.update);
            this.online = itemView.findViewById(R.id.online);
            this.image = itemView.findViewById(R.id.image);
            this.option = itemView.findViewById(R.id.option);
            this.layout = itemView.findViewById(R.id.layout);
        }

    }

    /**
     * Stores a reference, not a copy. Later changes made by the caller appear here after a notify
     * call.
     */
    public TrendingTabAdapter(Context context, ArrayList<ContentModel> list) {
        this.mItemList = list;
        this.context = context;
        notifyDataSetChanged();
    }

    public void setOnOptionClickEvent(iOnEventOptionClick<ContentModel> listenerOption) {
        this.listenerOption = listenerOption;
    }

    public void setOnItemClickEvent(iOnEventItemClick<ContentModel> listenerItem) {
        this.listenerItem = listenerItem;
    }

    @Override
    public DataItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row view to the parent itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.clip_item_land, parent, false);
        return new DataItemViewHolder(v);
    }

    public void clearAll() {
        mItemList.clear();
        this.notifyDataSetChanged();
    }

    /**
     * Appends to the end of the list without checking for duplicates, then redraws every row
     * rather than only the new range.
     */
    public void addItems(ArrayList<ContentModel> lst) {
        mItemList.addAll(lst);
        notifyDataSetChanged();
    }


    @Override
    public void onBindViewHolder(DataItemViewHolder holder, final int position) {
        final ContentModel model = mItemList.get(position);
        holder.name.setText(model.getTitle());

        // A count of zero or less hides the view with GONE, so it takes no space. For example,
        // 1234567 is formatted as "1,234,567" and followed by the Thai label.
        if (model.getUser_online() > 0) {
            holder.online.setVisibility(View.VISIBLE);
            DecimalFormat formatter = new DecimalFormat("#,###,###");
            String onlineText = formatter.format(model.getUser_online());
            holder.online.setText(onlineText + " คน กำลังดูอยู่");

        } else {
            holder.online.setVisibility(View.GONE);
        }
        if (model.getCategory() != null) {
            // show at most the first two category names
            int length = model.getCategory().size() > 2 ? 2 : model.getCategory().size();
            String name = "";
            for (int i = 0; i < length; i++) {
                name = name + model.getCategory().get(i).getName() + ", ";
            }
            // Drops the trailing ", " left by the loop. For example, categories News, Sport and
            // Drama become "News, Sport". An empty category list leaves name as "", which is
            // shorter than 2 and so is used unchanged.
            String cat_name = name.length() >= 2 ? name.substring(0, name.length() - 2) : name;
            holder.title.setText(cat_name);
        } else {
            holder.title.setText("");
        }

        Date date_up = TV.getConvertTime(model.getUpdated_at());
        // Shown when the update time cannot be converted and the result is null.
        String datetime = " - ";
        if (date_up != null) {
            // day, Thai month name and Buddhist-era year
            datetime = (String) DateFormat.format("dd", date_up);
            // The month number comes from the two-digit "MM" text, so the value passed in is
            // between 1 and 12.
            String month = TV.getConvertMonthTH(Integer.parseInt((String) DateFormat.format("MM", date_up)));
            // The Gregorian year from "yyyy" is raised by 543 to give the Buddhist-era year.
            String year = (Integer.parseInt((String) DateFormat.format("yyyy", date_up)) + 543) + "";
            datetime = datetime + " " + month + " " + year;
        }

        // Glide uses the context given to the constructor, not the row view's context.
        Glide.with(context).load(model.getLogo()).into(holder.image);
        holder.update.setText("อัพเดท " + datetime);
        // Each bind installs new listeners, so a recycled row always reports the item it was bound
        // to last.
        holder.option.setOnClickListener(new OnOptionClick(model, position));
        holder.layout.setOnClickListener(new OnItemClick(model, position));
    }


    /**
     * Keeps the item and position from bind time. It reads listenerOption only when the tap
     * happens, so a listener set after binding still receives taps.
     */
    private class OnOptionClick implements View.OnClickListener {
        private ContentModel model;
        private int index;

        public OnOptionClick(ContentModel model, int index) {
            this.model = model;
            this.index = index;
        }

        @Override
        public void onClick(View v) {
            if (listenerOption != null)
                listenerOption.iOnEventOptionClick(v, model, index);
        }


    }


    private class OnItemClick implements View.OnClickListener {
        private ContentModel model;
        private int index;

        public OnItemClick(ContentModel model, int index) {
            this.model = model;
            this.index = index;
        }

        @Override
        public void onClick(View v) {
            if (listenerItem != null) {
                listenerItem.iOnEventItemClick(v, model, index);
            }
        }

    }

    @Override
    public int getItemCount() {
        return (mItemList == null) ? 0 : mItemList.size();
    }
}
