/*
 * Serializable record of a view count for one content item, all fixed by the constructor; only the
 * two timestamp strings have getters, while content_id and views do not.
 */
package org.dranonor.widget.persistentsearch;

import java.io.Serializable;

public class ContentViewModel implements Serializable{
    private int content_id;
    private int views;

    private String created_at;
    private String updated_at;

    public ContentViewModel(int content_id, int views, String created_at, String updated_at) {
        this.content_id = content_id;
        this.views = views;
        this.created_at = created_at;
        this.updated_at = updated_at;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public String getCreated_at() {
        return created_at;
    }
}
