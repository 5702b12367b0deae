package com.app.model;

/**
 * Feed entry for an ad slot; it holds only the ad view type.
 */
public class AdvItem extends BaseItem {
    public AdvItem(String videoUrl) {
        super(VIEW_TYPE_ADV);
    }
}
