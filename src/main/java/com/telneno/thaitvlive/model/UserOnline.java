package com.telneno.thaitvlive.model;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;

import java.io.Serializable;

/**
 * Filled by Gson from useronline/all: how many viewers one content id has.
 */
public class UserOnline extends RealmObject implements Serializable {

    public int getContent_id() {
        return content_id;
    }

    public int getOnline() {
        return online;
    }

    @SerializedName("content_id")
    private int content_id;

    @SerializedName("online")
    private int online;
}
