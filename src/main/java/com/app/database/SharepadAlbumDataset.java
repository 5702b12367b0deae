package com.app.database;

/**
 * One row of sharepad_albums: the title is the album name, the tag its albumTag.
 */
public class SharepadAlbumDataset {
    /**
     * These are plain holders with no defaults, so the strings stay null until set.
     */
    private int id;
    private String title, tag;

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }
}
