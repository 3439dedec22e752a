/*
 * Holds one scheduled channel entry that Gson fills from JSON under the @SerializedName keys and
 * Realm persists as a RealmObject, while Serializable lets it pass whole through Java
 * serialization. Each field has a plain getter and setter, and no method links one field to
 * another.
 */
package com.telneno.thaitvlive.model;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;

import java.io.Serializable;

public class AlarmChannel extends RealmObject implements Serializable {

    public long getTimeToMilli() {
        return timeToMilli;
    }

    public int getContent_id() {
        return content_id;
    }

    public String getLogo() {
        return logo;
    }

    public String getDescription() {
        return description;
    }

    public String getTitle() {
        return title;
    }

    public String getDate() {
        return date;
    }

    public String getTime() {
        return time;
    }

    public void setContent_id(int content_id) {
        this.content_id = content_id;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setTime(String time) {
        this.time = time;
    }

    /**
     * Nothing here derives timeToMilli from date and time, so a caller that changes one must
     * update the others to keep them consistent.
     */
    public void setTimeToMilli(long timeToMilli) {
        this.timeToMilli = timeToMilli;
    }

    @SerializedName("content_id")
    private int content_id;

    @SerializedName("logo")
    private String logo;

    @SerializedName("description")
    private String description;

    @SerializedName("title")
    private String title;

    @SerializedName("date")
    private String date;

    @SerializedName("time")
    private String time;

    @SerializedName("timeToMilli")
    private long timeToMilli;


}
