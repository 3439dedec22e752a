package org.dranonor.widget.persistentsearch;

import android.graphics.drawable.Drawable;

/**
 * One row of the search suggestions: its title, the channel it stands for, and its type (0 for a
 * history row, any other for a search result).
 */
public class SearchItem {

    private final String title;
    private final ContentModel content;
    private final int type;

    public SearchItem(String title, ContentModel content, int type) {
        this.title = title;
        this.content = content;
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public ContentModel getContent() {
        return content;
    }

    public int getType() {
        return type;
    }

    /** Rows carry no icon of their own, so the list picks one by type. */
    public Drawable getIcon() {
        return null;
    }
}
