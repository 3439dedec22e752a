/*
 * Binds content items to landscape RecyclerView rows. Each row shows the item title, an update
 * date with a Buddhist-era year, an optional online-viewer count, an optional category heading and
 * a logo loaded by Glide. The heading comes from setCurrentCatName and is the same for every row.
 * Each row's option view and whole layout get click listeners that forward the model and the
 * bind-time position to the registered callbacks. The constructor keeps the caller's list, so
 * clearAll and addItems change it as well.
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
import java.util.List;

public class CategoriesTabAdapter extends RecyclerView.Adapter<CategoriesTabAdapter.DataItemViewHolder> {

    // adapter configs
    private Context context;
    private List<ContentModel> mItemList = new ArrayList<>();
    private iOnEventItemClick<ContentModel> listenerItem;
    private iOnEventOptionClick<ContentModel> listenerOption;
    /**
     * Shared by all rows. Null and empty both hide the title view, and binding turns null into an
     * empty string.
     */
    private String currentCatName;

    // initial
    public CategoriesTabAdapter(Context context, List<ContentModel> dataItemList) {
        this.mItemList = dataItemList;
        this.context = context;
    }

    class DataItemViewHolder extends RecyclerView.ViewHolder {
        public View layout, option;
        public ImageView image;
        public TextView name, title, update, online;

        public DataItemViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.name);
            title = view.findViewById(R.id.title);
            update = view.findViewById(R.id.update);
            online = view.findViewById(R.id.online);
            image = view.findViewById(R.id.image);
            option = view.findViewById(R.id.option);
            layout = view.findViewById(R.id.layout);
        }
    }

    // adapter events
    interface iOnEventOptionClick<T> {
        void iOnEventOptionClick(View view, T item, int index);
    }
    public void setOnOptionClickEvent(iOnEventOptionClick<ContentModel> listener) {
        this.listenerOption = listener;
    }
    public void setOnItemClickEvent(iOnEventItemClick<ContentModel> listener) {
        this.listenerItem = listener;
    }
    public void setCurrentCatName(String text) {
        // Rows already on screen keep their old title until they are bound again.
        this.currentCatName = text;
    }

    @Override
    public DataItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.clip_item_land, parent, false);
        DataItemViewHolder vh = new DataItemViewHolder(v);
        return vh;
    }

    public void clearAll() {
        mItemList.clear();
        notifyDataSetChanged();
    }

    public void addItems(List<ContentModel> list) {
        mItemList.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(DataItemViewHolder holder, int position) {

        ContentModel model = mItemList.get(position);
        // update date in Thai format, Buddhist era year
        String date = " - ";
        // When the conversion gives null, the update date stays as " - ".
        Date selectedDate = TV.getConvertTime(model.getUpdated_at());
        if(selectedDate != null) {
            String day = (String) DateFormat.format("dd", selectedDate);
            String month = (String) DateFormat.format("MM", selectedDate);
            // Month text such as "03" parses to 3 and is passed to TV.getConvertMonthTH, whose
            // result goes between day and year.
            int selected = Integer.parseInt(month);
            String monthTh = TV.getConvertMonthTH(selected);
            String year = (String) DateFormat.format("yyyy", selectedDate);
            int selectedYear = Integer.parseInt(year);
            // The Buddhist-era year is the Gregorian year plus 543. So 5 March 2020 shows as 05,
            // then the month text, then 2563.
            int yearTh = selectedYear+543;
            date = day + " " +monthTh+" "+ yearTh;
        }

        // viewers online
        if(model.getUser_online() > 0 ){
            holder.online.setVisibility(View.VISIBLE);
            // Groups digits in threes: 1234567 shows as 1,234,567 and 950 as 950. A count of zero
            // or less hides the view instead.
            DecimalFormat myFormatter = new DecimalFormat("#,###,###");
            String output = myFormatter.format(model.getUser_online());
            holder.online.setText(output + " คน กำลังดูอยู่");
        }else{
            holder.online.setVisibility(View.GONE);
        }

        // Null is stored back as an empty string, so later binds take the same hidden branch.
        if(currentCatName == null || currentCatName.isEmpty()) {
            currentCatName = "";
            holder.title.setText(currentCatName);
            holder.title.setVisibility(View.GONE);
        }else {
            holder.title.setText(currentCatName);
            holder.title.setVisibility(View.VISIBLE);
        }
        holder.name.setText(model.getTitle());
        // The Thai label goes before the formatted date, or before " - " when no date could be
        // built.
        holder.update.setText("อัพเดท "+date);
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
         * Model and position are fixed when the row binds, so the index passed to the callback is
         * only correct until the list changes and the row is bound again.
         */
        private ContentModel model;
        private int index;

        public OnItemClick(ContentModel model, int index) {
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
        private ContentModel model;
        private int index;

        public OnOptionClick(ContentModel model, int index) {
            this.model = model;
            this.index = index;
        }

        @Override
        public void onClick(View view) {
            if (listenerOption != null) {
                listenerOption.iOnEventOptionClick(view, model, index);
            }
        }
    }

}
