package org.dranonor.widget.persistentsearch;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Passes resource 0 because getView inflates its own layout.
 */
public class SearchItemAdapterBackUp extends ArrayAdapter<SearchItem> {
    public SearchItemAdapterBackUp(Context context, ArrayList<SearchItem> searchItems) {
        super(context, 0, searchItems);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        SearchItem searchItem = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.layout_searchitem, parent, false);
        }

        // Both branches set visibility because recycled rows keep the old state. Without the GONE
        // branch, the border would show on any reused row.
        View viewBorder = convertView.findViewById(R.id.view_border);
        if(position == 0) {
            viewBorder.setVisibility(View.VISIBLE);
        } else {
            viewBorder.setVisibility(View.GONE);
        }

        // Lookup view for data population
        TextView textView_title = convertView.findViewById(R.id.textview_title);
        // Populate the data into the template view using the data object
        textView_title.setText(searchItem.getTitle());

        ImageView imageView_icon = convertView.findViewById(R.id.imageview_icon);
        // A supplied icon wins. Otherwise type 0 gets the history icon and every other type gets
        // the search icon. Each path sets an image, so recycled rows never keep a stale one.
        if(searchItem.getIcon() == null) {
            if(searchItem.getType() != 0) {
                imageView_icon.setImageResource(R.drawable.ic_search_black);
            }
            else {
                imageView_icon.setImageResource(R.drawable.ic_history_black);
            }
        }
        else
            imageView_icon.setImageDrawable(searchItem.getIcon());

        // Return the completed view to render on screen
        return convertView;
    }
}
