/*
 * Feeds category names to an AdapterView through BaseAdapter, one text view per row. The selected
 * category is drawn on a gray background and the others on white. A tap on a row's text view goes
 * to the callback set by setOnItemClickEvent, along with the category and its position. The list
 * from the constructor is used directly, so clearAll empties the caller's list.
 */
package com.telneno.thaitvlive;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telneno.thaitvlive.model.CategoryModel;

import java.util.ArrayList;

public class ContactListLeftAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<CategoryModel> resultList = new ArrayList<>();

    public ContactListLeftAdapter(Context context, ArrayList<CategoryModel> categoryModels) {
        mContext = context;
        resultList = categoryModels;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows.
        return (resultList == null ? 0 : resultList.size());
    }

    @Override
    public CategoryModel getItem(int position) {
        return resultList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they do not stay tied to a category when the list changes.
        return position;
    }

    // adapter events
    public interface iOnItemAdapterClick<T> {
        void onItemEvent(View view, T item, int position);
    }
    private iOnItemAdapterClick<CategoryModel> optionListener;
    public void setOnItemClickEvent(iOnItemAdapterClick<CategoryModel> listener) {
        this.optionListener = listener;
    }
    public void clearAll() {
        // No change notification is sent here, so a shown list updates only when the adapter is
        // next notified or redrawn.
        resultList.clear();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final CategoryModel item = getItem(position);
        Context context = parent.getContext();
        // A new row is inflated on every call and convertView is not used, so each row's holder
        // and listener are created fresh.
        View itemView = LayoutInflater.from(context).inflate(R.layout.clip_item_cat, parent, false);
        DataItemViewHolder dataItemViewHolder = new DataItemViewHolder(itemView);

        // Set item views based on the data model
        dataItemViewHolder.textView.setText(item.getName());

        // on item click event
        dataItemViewHolder.textView.setOnClickListener(new OnItemAdapterClickListener(item, position));

        // This adapter only reads isSelect and never changes it, so the gray row follows whatever
        // the models hold when the list is drawn.
        if(item.isSelect()) {
            dataItemViewHolder.textView.setBackgroundColor(context.getResources().getColor(R.color.gray300));
        }else {
            dataItemViewHolder.textView.setBackgroundColor(context.getResources().getColor(R.color.white));
        }



        return itemView;
    }

    private class OnItemAdapterClickListener implements View.OnClickListener {
        private CategoryModel item;
        private int position;

        public OnItemAdapterClickListener(CategoryModel item, int position) {
            this.item = item;
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            if (optionListener != null) {
                optionListener.onItemEvent(view, item, position);
            }
        }
    }

    static class DataItemViewHolder {
        public TextView textView;

        public DataItemViewHolder(View itemView) {
            this.textView = itemView.findViewById(R.id.textView);
        }
    }

}
