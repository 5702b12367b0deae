/*
 * Holds one parsed feed entry for a list row. A few values are copied out of the feed JSON so they
 * can be read directly, and the tab's main and sub-category are stored alongside them. A flag
 * records whether the row's share view is open, and the whole JSON object stays available for
 * anything else. Nothing is validated or derived: each getter returns exactly what a caller set,
 * and a string that was never set stays null.
 */
package com.app.fragments_native;

import org.json.JSONObject;

/**
 * One feed row: a few fields taken out of the feed JSON, plus the JSON itself.
 */
public class FeedItem {
    private String _id, title, imageUrl, thumbnailUrl, type, albumName, subCategory, mainCategory, gifURL;
    private boolean isVisible;
    private JSONObject jsonObject;

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    /**
     * The media type: photo, video or link.
     */
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setAlbumName(String albumName) {
        this.albumName = albumName;
    }

    /**
     * Whether the row's share view is open.
     */
    public boolean getIsVisible() {
        return isVisible;
    }

    public void setIsVisible(boolean isVisible) {
        this.isVisible = isVisible;
    }

    public String getSubCategory() {
        return subCategory;
    }

    public void setSubCategory(String subCategory) {
        this.subCategory = subCategory;
    }

    public String getMainCategory() {
        return mainCategory;
    }

    public void setMainCategory(String mainCategory) {
        this.mainCategory = mainCategory;
    }

    public void setGifURL(String gifURL) {
        this.gifURL = gifURL;
    }

    /**
     * The full object lets callers read keys that were not copied into fields.
     */
    public JSONObject getJsonObject() {
        return jsonObject;
    }

    public void setJsonObject(JSONObject jsonObject) {
        this.jsonObject = jsonObject;
    }
}
