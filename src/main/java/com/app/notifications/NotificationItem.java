/*
 * Mutable holder for one stored notification: every field is filled through a setter, and only
 * readStatus, the JSON object and the main and sub categories have getters to read them back.
 */
package com.app.notifications;

import org.json.JSONObject;

/**
 * One stored push notification. readStatus is 1 once read.
 */
public class NotificationItem {
    private String _id, title, imageUrl, thumbnailUrl, type, subCategory, mainCategory;
    private boolean deleted;
    /**
     * Holds 0, the default for an int field, until setReadStatus is called.
     */
    private int readStatus;
    /**
     * Keeps the whole JSON record alongside the separate fields; it is null until setJsonObject is
     * called.
     */
    private JSONObject jsonObject;

    public void set_id(String _id) {
        this._id = _id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public int getReadStatus() {
        return readStatus;
    }

    public void setReadStatus(int readStatus) {
        this.readStatus = readStatus;
    }

    public JSONObject getJsonObject() {
        return jsonObject;
    }

    public void setJsonObject(JSONObject jsonObject) {
        this.jsonObject = jsonObject;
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
}
