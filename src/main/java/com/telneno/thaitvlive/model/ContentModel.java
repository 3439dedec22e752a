/*
 * Describes one content item as Gson reads it from JSON and Realm stores it, keyed by id. Its
 * categories, banners and links are held as Realm lists, and its view record as a single linked
 * object. Besides the fields read from JSON it keeps local state: an online-user count and a
 * favorite flag with its own timestamp. Every field has a plain getter and setter, and on an
 * object managed by Realm those setters work only inside a write transaction.
 */
package com.telneno.thaitvlive.model;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.io.Serializable;

public class ContentModel extends RealmObject implements Serializable {

    /**
     * The timestamp is set separately from setFavorite, so a caller marking a favorite must set
     * both; nothing here clears it when favorite goes false.
     */
    public void setDate_fav_timestamp(long date_fav_timestamp) {
        this.date_fav_timestamp = date_fav_timestamp;
    }

    public long getDate_fav_timestamp() {
        return date_fav_timestamp;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public int getUser_online() {
        return user_online;
    }

    public String getTitle() {
        return title;
    }

    public RealmList<CategoryModel> getCategory() {
        return category;
    }

    public RealmList<ContentBannerModel> getContent_banner() {
        return content_banner;
    }

    public RealmList<ContentLinkModel> getContentlink() {
        return contentlink;
    }

    public ContentViewModel getContentview() {
        return contentview;
    }

    public int getId() {
        return id;
    }

    public int getLogo_h() {
        return logo_h;
    }

    public int getLogo_w() {
        return logo_w;
    }

    public int getPriority() {
        return priority;
    }

    public int getShow_ads() {
        return show_ads;
    }

    public int getStatus() {
        return status;
    }

    public int getViews() {
        return views;
    }

    public String getCreated_at() {
        return created_at;
    }

    public String getDescription() {
        return description;
    }

    public String getLogo() {
        return logo;
    }

    public String getUpdated_at() {
        return updated_at;
    }


    public void setTitle(String title) {
        this.title = title;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * On a managed object, assigning a new list replaces every stored link in category with the
     * given items.
     */
    public void setCategory(RealmList<CategoryModel> category) {
        this.category = category;
    }

    public void setContent_banner(RealmList<ContentBannerModel> content_banner) {
        this.content_banner = content_banner;
    }

    public void setContentlink(RealmList<ContentLinkModel> contentlink) {
        this.contentlink = contentlink;
    }

    /**
     * contentview is a to-one link, so it is null until a view record is attached.
     */
    public void setContentview(ContentViewModel contentview) {
        this.contentview = contentview;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public void setLogo_h(int logo_h) {
        this.logo_h = logo_h;
    }

    public void setLogo_w(int logo_w) {
        this.logo_w = logo_w;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setShow_ads(int show_ads) {
        this.show_ads = show_ads;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }

    public void setViews(int views) {
        this.views = views;
    }

    public void setUser_online(int user_online) {
        this.user_online = user_online;
    }


    @SerializedName("title")
    private String title;

    //Primary key
    @PrimaryKey
    @SerializedName("id")
    private int id;

    @SerializedName("status")
    private int status;

    //Realm
    @SerializedName("category")
    private RealmList<CategoryModel> category;

    //Realm
    @SerializedName("content_banner")
    private RealmList<ContentBannerModel> content_banner;

    //Realm
    @SerializedName("contentlink")
    private RealmList<ContentLinkModel> contentlink;

    //Realm
    @SerializedName("contentview")
    private ContentViewModel contentview;

    @SerializedName("created_at")
    private String created_at;

    @SerializedName("description")
    private String description;

    @SerializedName("logo")
    private String logo;

    @SerializedName("logo_h")
    private int logo_h;

    @SerializedName("logo_w")
    private int logo_w;

    @SerializedName("priority")
    private int priority;

    @SerializedName("show_ads")
    private int show_ads;

    @SerializedName("updated_at")
    private String updated_at;

    @SerializedName("views")
    private int views;

    private int user_online;

    private boolean favorite;

    private long date_fav_timestamp;

}
