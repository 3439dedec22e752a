/*
 * Holds one suggested app's title, description, store link and image URL as a Realm object; the
 * values are set only through the four-argument constructor and read back through getters.
 */
package com.telneno.thaitvlive.model;

import io.realm.RealmObject;

/**
 * A suggested app as stored in Realm by MainTabActivity and listed by SettingTabFragment.
 */
public class SuggestAppDataClient extends RealmObject {

    /**
     * Realm needs a public no-argument constructor to create managed instances.
     */
    public SuggestAppDataClient() {
    }

    public SuggestAppDataClient(String title, String description, String link_playstore, String imageUrl) {
        this.title = title;
        this.description = description;
        this.link_playstore = link_playstore;
        this.imageUrl = imageUrl;
    }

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

    private String title;
    private String description;
    private String link_playstore;
    private String imageUrl;
}
