/*
 * A plain model that pairs a name and an item tag with an int thumbnail. The no-argument
 * constructor leaves both strings null and the thumbnail 0.
 */
package com.app.custom_classes;

public class Album {
    private String name,itemTag;
    private int thumbnail;

    public Album() {
    }
    public Album(String name,String itemTag, int thumbnail) {
        this.name = name;
        this.itemTag= itemTag;
        this.thumbnail = thumbnail;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getItemTag() {
        return itemTag;
    }

    public void setItemTag(String itemTag) {
        this.itemTag = itemTag;
    }

    public int getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(int thumbnail) {
        this.thumbnail = thumbnail;
    }
}
