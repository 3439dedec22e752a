/*
 * Holds one link attached to a content item by content_id, with its quality label, rating and
 * created and updated times kept as plain strings; every value comes from the constructor and the
 * class is Serializable.
 */
package org.dranonor.widget.persistentsearch;

import java.io.Serializable;

public class ContentLinkModel implements Serializable{
	private int id;
	private int content_id;
	private String link;
	private String quality;
    private int rating;
	private String created_at;
	private String updated_at;

	public ContentLinkModel(int id, int content_id, String link,
			String quality, int rating, String created_at, String updated_at) {
		super();
		this.id = id;
		this.content_id = content_id;
		this.link = link;
		this.quality = quality;
        this.rating = rating;
		this.created_at = created_at;
		this.updated_at = updated_at;
	}

	public int getContent_id() {
		return content_id;
	}

	public int getId() {
		return id;
	}

	public String getUpdated_at() {
		return updated_at;
	}

	public String getCreated_at() {
		return created_at;
	}

    public int getRating() {
        return rating;
    }

	public String getLink() {
		return link;
	}

	public String getQuality() {
		return quality;
	}

	/**
	 * Only the link can be changed after construction; all other fields keep their constructor
	 * values.
	 */
	public void setLink(String link) {
		this.link = link;
	}
}
