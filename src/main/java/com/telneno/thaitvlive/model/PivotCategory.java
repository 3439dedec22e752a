package com.telneno.thaitvlive.model;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;

import java.io.Serializable;

/**
 * Stored by Realm and filled by Gson: the link row between a content and one of its categories.
 */
public class PivotCategory extends RealmObject implements Serializable {

    @SerializedName("content_id")
    private int content_id;

    @SerializedName("category_id")
    private int category_id;
}
