/*
 * Holds one banner attached to a content item, filled by Gson from JSON under the @SerializedName
 * keys and stored by Realm. It has getters only, so its values arrive through Gson or Realm rather
 * than through code in this class.
 */
package com.telneno.thaitvlive.model;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.io.Serializable;

public class ContentBannerModel extends RealmObject implements Serializable {

    public String getCreated_at() {
        return created_at;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public int getId() {
        return id;
    }

    public int getContent_id() {
        return content_id;
    }

    public int getImg_h() {
        return img_h;
    }

    public int getImg_w() {
        return img_w;
    }

    public String getBanner_img() {
        return banner_img;
    }

    public String getBanner_link() {
        return banner_link;
    }

    public String getBanner_title() {
        return banner_title;
    }

    public String getDevice() {
        return device;
    }

    @SerializedName("created_at")
    private String created_at;

    @SerializedName("updated_at")
    private String updated_at;

    /**
     * As the Realm primary key, id must be unique among stored banners.
     */
    @PrimaryKey
    @SerializedName("id")
    private int id;

    /**
     * content_id is a plain int column. Realm's actual link from a content item is ContentModel's
     * content_banner list, and nothing here checks that the two agree.
     */
    @SerializedName("content_id")
    private int content_id;

    @SerializedName("img_h")
    private int img_h;

    @SerializedName("img_w")
    private int img_w;

    @SerializedName("banner_img")
    private String banner_img;

    @SerializedName("banner_link")
    private String banner_link;

    @SerializedName("banner_title")
    private String banner_title;

    @SerializedName("device")
    private String device;

}
