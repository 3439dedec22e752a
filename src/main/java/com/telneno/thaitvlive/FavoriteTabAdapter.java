/*
 * Binds favourite content items into RecyclerView rows that show a title, a logo loaded by Glide,
 * up to two category names, a Thai-formatted update date and an online viewer count. The adapter
 * keeps its own copy of the items, and clearAll, addItems and removeByIndex edit that copy before
 * telling the view to refresh. Taps on a row's option view or on the row itself go through
 * OnOptionClick and OnItemClick. These pass the model and the position it was bound at to
 * whichever listener is set when the tap happens.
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

public class FavoriteTabAdapter extends RecyclerView.Adapter<FavoriteTabAdapter.DataItemViewHolder> {

    /**
     * Rows are read only from this list; it starts empty and is never reassigned, so the null
     * check in getItemCount never fires here.
     */
    private List<ContentModel> mItemList = new ArrayList<>();
    private Context context;
    /**
     * Both listeners may stay null, and taps are then ignored.
     */
    private iOnEventOptionClick<ContentModel> listenerOption;
    private iOnEventItemClick<ContentModel> listenerItem;

    public FavoriteTabAdapter(Context context, List<ContentModel> mItemList) {
        // Copies the caller's items instead of keeping the reference, so later changes to the
        // caller's list are not seen; a null list throws here.
        this.mItemList.addAll(mItemList);
        this.context = context;
    }

    public void setOnOptionClickEvent(iOnEventOptionClick<ContentModel> listenerOption){
        this.listenerOption = listenerOption;
    }

    public void setOnItemClickEvent(iOnEventItemClick<ContentModel> listenerItem){
        this.listenerItem = listenerItem;
    }

    /**
     * Index must lie in 0..size-1, or List.remove throws before any notification is sent.
     */
    public void removeByIndex(int index){
        mItemList.remove(index);
        notifyItemRemoved(index);
        notifyDataSetChanged();
    }

    @Override
    public DataItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without attaching to parent, because RecyclerView adds the row itself.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.clip_item_land, parent, false);

        return new DataItemViewHolder(itemView);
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
        final ContentModel model = mItemList.get(position);

        holder.name.setText(model.getTitle());

        Glide.with(context).load(model.getLogo()).into(holder.image);

        String genres = "";
        if (model.getCategory() != null) {
            // Caps the genre text at the first two categories, so names [News, Sport, Drama] give
            // "News, Sport"; an empty list leaves an empty string, which the trim below skips.
            int length = model.getCategory().size() > 2 ? 2 : model.getCategory().size();
            for (int i = 0; i < length; i++)
                genres += model.getCategory().get(i).getName() + ", ";
            // Drop the trailing separator
            if (!genres.isEmpty())
                genres = genres.substring(0, genres.length() - 2);
            holder.title.setText(genres);
        } else
            holder.title.setText("");

        // If the conversion returns null, the text stays " - ". Otherwise a date of 2020-03-05
        // becomes "05", whatever TV.getConvertMonthTH returns for 3, and 2563.
        Date userDate = TV.getConvertTime(model.getUpdated_at());
        String updated = " - ";
        if(userDate != null) {
            String day = (String) DateFormat.format("dd", userDate);
            String monthTH = TV.getConvertMonthTH(Integer.parseInt((String) DateFormat.format("MM", userDate)));
            // Buddhist era year
            String yearTH = "" + (Integer.parseInt((String) DateFormat.format("yyyy", userDate)) + 543);
            updated = day + " " + monthTH + " " + yearTH;
        }

        holder.title.setText(genres);
        holder.update.setText("อัพเดท " + updated);

        // Zero or negative counts set the view to GONE so it takes no space; 1234567 is shown as
        // "1,234,567", using the default locale's grouping separator.
        if (model.getUser_online() > 0) {
            holder.online.setVisibility(View.VISIBLE);
            DecimalFormat decim = new DecimalFormat("#,###,###");
            String onlineText = decim.format(model.getUser_online());
            holder.online.setText(onlineText + " คน กำลังดูอยู่");
        } else
            holder.online.setVisibility(View.GONE);


        // New handlers are made on each bind and capture this model and position. The listener
        // fields are read only on a tap, so a listener set after binding still works.
        holder.option.setOnClickListener(new OnOptionClick(model, position));
        holder.layout.setOnClickListener(new OnItemClick(model, position));
    }

    @Override
    public int getItemCount() {
        return mItemList == null ? 0 : mItemList.size();
    }

    /**
     * Looks up the row's child views once per inflated row, so binding does not repeat
     * findViewById.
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

            name = itemView.findViewById(R.id.name);
            title = itemView.findViewById(R.id.title);
            update = itemView.findViewById(R.id.update);
            online = itemView.findViewById(R.id.online);
            image = itemView.findViewById(R.id.image);
            option = itemView.findViewById(R.id.option);
            layout = itemView.findViewById(R.id.layout);
        }
    }

    /**
     * Receives the tapped view, the row's model and the position captured at bind time.
     */
    interface iOnEventOptionClick<T> {
        void iOnEventOptionClick(View view, T model, int index);
    }

    interface iOnEventItemClick<T> {
        void iOnEventItemClick(View view, T model, int index);
    }

    private class OnOptionClick implements View.OnClickListener {
        private ContentModel model;
        private int index;

        OnOptionClick(ContentModel model, int index) {
            this.model = model;
            this.index = index;
        }

        @Override
        public void onClick(View view) {
            // The listener is checked at tap time, not when the handler is built.
            if (listenerOption != null)
                listenerOption.iOnEventOptionClick(view, model, index);
        }
    }

    private class OnItemClick implements View.OnClickListener {
        private ContentModel model;
        private int index;

        OnItemClick(ContentModel model, int index) {
            this.model = model;
            this.index = index;
        }

        @Override
        public void onClick(View view) {
            if (listenerItem != null)
                listenerItem.iOnEventItemClick(view, model, index);
        }
    }

}
