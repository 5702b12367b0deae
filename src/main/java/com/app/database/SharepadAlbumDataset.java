package com.app.database;

/**
 * One row of sharepad_albums: the title is the album name, the path its tag.
 */
public class SharepadAlbumDataset {
    private int id;
    private String title, path;

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
