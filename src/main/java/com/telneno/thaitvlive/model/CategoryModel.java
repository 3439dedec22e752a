/*
 * Describes one category as Gson reads it from JSON and Realm stores it, keyed by id. Apart from
 * the selection flag it has no setters, so its values come only through Gson or Realm.
 */
package com.telneno.thaitvlive.model;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.io.Serializable;

public class CategoryModel extends RealmObject implements Serializable {

    public String getCreated_at() {
        return created_at;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public int getId() {
        return id;
    }

    public String getDescription() {
        return description;
    }

    public int getStatus() {
        return status;
    }

    public String getName() {
        return name;
    }

    public PivotCategory getPivot() {
        return pivot;
    }

    @SerializedName("created_at")
    private String created_at;

    @SerializedName("updated_at")
    private String updated_at;

    /**
     * As the Realm primary key, id must be unique among stored categories; inserting a second
     * object with an existing id fails unless an update-style Realm call is used.
     */
    @PrimaryKey
    @SerializedName("id")
    private int id;

    @SerializedName("description")
    private String description;

    @SerializedName("status")
    private int status;

    @SerializedName("name")
    private String name;

    @SerializedName("pivot")
    private PivotCategory pivot;

    public int getCount() {
        return count;
    }

    @SerializedName("count")
    private int count;

    private boolean isSelect;

    public void setSelect(boolean select) {
        isSelect = select;
    }

    public boolean isSelect() {
        return isSelect;
    }
}
