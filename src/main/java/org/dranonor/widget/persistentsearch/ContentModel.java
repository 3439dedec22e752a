/*
 * Mutable Serializable bean describing one content item: title, category list, status, counters,
 * logo data and a favorite flag with its timestamp. There is no constructor, so until a setter
 * runs, numbers read as zero, strings and the category list as null, and favorite as false. Each
 * getter returns its field unchanged and each setter only assigns it, with no checks or derived
 * values.
 */
package org.dranonor.widget.persistentsearch;

import java.io.Serializable;
import java.util.ArrayList;

public class ContentModel implements Serializable{
    private String title;
    /**
     * Serializing the model also serializes this list, so each CategoryModel in it must be
     * Serializable as well.
     */
    private ArrayList<CategoryModel> category;
    private int id;
    private int status;
    /**
     * Kept apart from favorite: setFavorite does not touch this value, so callers must update both
     * to keep them in step.
     */
    private long date_fav_timestamp;
    public void setDate_fav_timestamp(long date_fav_timestamp) {
        this.date_fav_timestamp = date_fav_timestamp;
    }

    private boolean favorite;

    public long getDate_fav_timestamp() {
        return date_fav_timestamp;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    private int user_online;
	private String created_at;
	private String updated_at;
	private String description;
	private String logo;
	public int getUser_online() {
		return user_online;
	}
	public String getTitle() {
		return title;
	}
	/**
	 * Returns the stored list itself, so changes made through it show up in this model.
	 */
	public ArrayList<CategoryModel> getCategory() {
		return category;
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
	private int logo_h;
	private int logo_w;
	private int priority;
	private int show_ads;
	private int views;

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
     * Stores the caller's list by reference rather than copying it.
     */
    public void setCategory(ArrayList<CategoryModel> category) {
        this.category = category;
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
}
