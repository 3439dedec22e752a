package com.telneno.thaitvlive.model;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;

import java.io.Serializable;

/**
 * Stored by Realm and filled by Gson from a content's "contentview" object.
 */
public class ContentViewModel extends RealmObject implements Serializable {

    @SerializedName("content_id")
    private int content_id;

    @SerializedName("views")
    private int views;

    @SerializedName("created_at")
    private String created_at;

    @SerializedName("updated_at")
    private String updated_at;
}
