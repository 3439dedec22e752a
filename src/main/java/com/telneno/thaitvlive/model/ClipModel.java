/*
 * Holds one clip's name, title, image URL, update text and online text, and implements Parcelable
 * so it can pass between Android components. writeToParcel packs four strings into one array, and
 * the Parcel constructor unpacks them in the same order.
 */
package com.telneno.thaitvlive.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ClipModel implements Parcelable {

    private String name;
    private String title;
    private String imgUrl;
    private String update;


    private String online;

    public String getOnline() {
        return online;
    }


    public String getTitle() {
        return title;
    }

    public String getName() {
        return name;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getUpdate() {
        return update;
    }

    public void setUpdate(String update) {
        this.update = update;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }


    public ClipModel(String name, String title, String imgUrl, String update, String online) {
        this.name = name;
        this.title = title;
        this.imgUrl = imgUrl;
        this.update = update;
        this.online = online;
    }

    /**
     * The array must match the length and order that writeToParcel uses: name, title, imgUrl,
     * update. Online is not in the array, so a clip rebuilt here has a null online.
     */
    public ClipModel(Parcel in) {
        String[] data = new String[4];
        in.readStringArray(data);
        this.name = data[0];
        this.title = data[1];
        this.imgUrl = data[2];
        this.update = data[3];
    }

    /**
     * Android calls this CREATOR to rebuild ClipModel instances and arrays from a Parcel, and it
     * delegates to the Parcel constructor.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {

        @Override
        public ClipModel createFromParcel(Parcel source) {
            return new ClipModel(source);
        }

        @Override
        public ClipModel[] newArray(int size) {
            return new ClipModel[size];
        }
    };

    /**
     * Zero means the parcel holds no file descriptors or other special objects.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringArray(new String[]{this.name,
                this.title,
                this.imgUrl,
                this.update
        });
    }
}
