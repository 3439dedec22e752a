/*
 * Read-only holder that Gson fills from one app object of the recommended_app reply, with a getter
 * for each of its four fields.
 */
package com.telneno.thaitvlive.model;

import com.google.gson.annotations.SerializedName;

/**
 * A suggested app as the recommended_app reply gives it.
 */
public class SuggestAppDataJSON {

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getLink_playstore() {
        return link_playstore;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    @SerializedName("title")
    private String title;

    @SerializedName("description")
    private String description;

    @SerializedName("link_playstore")
    private String link_playstore;

    /**
     * The JSON key is "image", held here as imageUrl.
     */
    @SerializedName("image")
    private String imageUrl;
}
