/*
 * Fills small clip rows in a RecyclerView with a title, a logo, update date and one text line that
 * joins up to two category names with the online viewer count. It works on the list handed to its
 * constructor, not a copy, so clearAll and addItems change the caller's list as well. Each bind
 * attaches new OnOptionClick and OnItemClick handlers. These forward the model and its bind-time
 * position to the listener that is set when a tap happens, or do nothing if none is set.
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

public class HomeClipAdapter extends RecyclerView.Adapter<HomeClipAdapter.DataItemViewHolder> {

    /**
     * The empty list here is always replaced by the constructor's argument.
     */
    private ArrayList<ContentModel> mItemList = new ArrayList<>();
    private Context context;
    private iOnEventOptionClick<ContentModel> listenerOption;
    private iOnEventItemClick<ContentModel> listenerItem;

    public HomeClipAdapter(Context context, ArrayList<ContentModel> mItemList) {
        this.context = context;
        // Stores the caller's list itself, so edits the caller makes show up only after a notify
        // call. A null list is kept as is; getItemCount then returns 0, but clearAll and addItems
        // need it non-null.
        this.mItemList = mItemList;
    }

    public void setOnOptionClickEvent(iOnEventOptionClick<ContentModel> listenerOption){
        this.listenerOption = listenerOption;
    }

    public void setOnItemClickEvent(iOnEventItemClick<ContentModel> listenerItem){
        this.listenerItem = listenerItem;
    }

    @Override
    public DataItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without attaching to parent; RecyclerView adds the row itself.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.clip_item_small, parent, false);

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

        String category = "";
        if (model.getCategory() != null) {
            // Only the first two categories are used, so [News, Sport, Drama] gives "News, Sport";
            // an empty list leaves "" and skips the trim.
            int catLen = model.getCategory().size() > 2 ? 2 : model.getCategory().size();
            for (int i = 0; i < catLen; i++)
                category += model.getCategory().get(i).getName() + ", ";
            // Drop the trailing separator
            if (!category.isEmpty())
                category = category.substring(0, category.length() - 2);
        }

        // With viewers, the title reads e.g. "News, Sport • 1,234" followed by a Thai viewers
        // label; with zero, it shows only the categories, which may be empty.
        if (model.getUser_online() > 0) {
            DecimalFormat decim = new DecimalFormat("#,###,###");
            String onlineText = decim.format(model.getUser_online());
            holder.title.setText(category + " • " + onlineText + " คน กำลังดูอยู่");
        } else
            holder.title.setText(category);

        // A null result keeps " - "; 2020-03-05 becomes "05", the month text TV.getConvertMonthTH
        // gives for 3, and 2563.
        Date userDate = TV.getConvertTime(model.getUpdated_at());
        String updated = " - ";
        if(userDate != null) {
            String day = (String) DateFormat.format("dd", userDate);
            String monthTH = TV.getConvertMonthTH(Integer.parseInt((String) DateFormat.format("MM", userDate)));
            // Buddhist era year
            String yearTH = "" + (Integer.parseInt((String) DateFormat.format("yyyy", userDate)) + 543);
            updated = day + " " + monthTH + " " + yearTH;
        }

        Glide.with(context).load(model.getLogo()).into(holder.image);
        holder.update.setText("อัพเดท " + updated);

        // Handlers capture this bind's model and position; the listeners themselves are looked up
        // only when tapped.
        holder.option.setOnClickListener(new OnOptionClick(model, position));
        holder.layout.setOnClickListener(new OnItemClick(model, position));
    }

    @Override
    public int getItemCount() {
        // Returns 0 when the constructor was given a null list.
        return mItemList == null ? 0 : mItemList.size();
    }

    /**
     * Holds the row's child views, found once when the row is inflated.
     */
    class DataItemViewHolder extends RecyclerView.ViewHolder {

        public TextView name;
        public TextView title;
        public TextView update;
        public ImageView image;
        public View option;
        public View layout;

        public DataItemViewHolder(View itemView) {
            super(itemView);

            name = itemView.findViewById(R.id.name);
            title = itemView.findViewById(R.id.title);
            update = itemView.findViewById(R.id.update);
            image = itemView.findViewById(R.id.image);
            option = itemView.findViewById(R.id.option);
            layout = itemView.findViewById(R.id.layout);
        }
    }

    /**
     * Public, so code outside the package can implement it and pass it to setOnOptionClickEvent.
     */
    public interface iOnEventOptionClick<T> {
        void iOnEventOptionClick(View view, T model, int index);
    }

    public interface iOnEventItemClick<T> {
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
            // A missing listener makes the tap a no-op.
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
