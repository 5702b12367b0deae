package com.app.trendis;

/**
 * One entry of the share spinner: the target's label and its icon.
 */
public class ItemData {
    private String text;
    /**
     * setImageResource takes an int, so a null here throws NullPointerException when the row is
     * drawn.
     */
    private Integer imageId;

    public ItemData(String text, Integer imageId) {
        this.text = text;
        this.imageId = imageId;
    }

    public String getText() {
        return text;
    }

    public Integer getImageId() {
        return imageId;
    }
}
