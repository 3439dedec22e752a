/*
 * Holds one link of a content item, filled by Gson from JSON and stored by Realm under its id
 * primary key. All fields read from JSON are read-only, and link_client is the one writable field.
 */
package com.telneno.thaitvlive.model;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.io.Serializable;

public class ContentLinkModel extends RealmObject implements Serializable {

    public int getContent_id() {
        return content_id;
    }

    public int getId() {
        return id;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public String getCreated_at() {
        return created_at;
    }

    public int getRating() {
        return rating;
    }

    public String getLink() {
        return link;
    }

    public String getQuality() {
        return quality;
    }

    @SerializedName("content_id")
    private int content_id;

    @PrimaryKey
    @SerializedName("id")
    private int id;

    @SerializedName("updated_at")
    private String updated_at;

    @SerializedName("created_at")
    private String created_at;

    @SerializedName("rating")
    private int rating;

    @SerializedName("link")
    private String link;

    @SerializedName("quality")
    private String quality;

    private String link_client;

    public void setLink_Client(String LinkClient) {
        this.link_client = LinkClient;
    }

    public String getLink_Client() {
        return this.link_client;
    }

}
