package com.app.model;

import com.app.fragments_native.FeedItem;

/**
 * Feed entry of picture view type that holds a feed ID, a cover URL and the FeedItem behind it.
 * All three are set once in the constructor and are only read through getters.
 */
public class PicItem extends BaseItem {

    private String mCoverUrl;
    private FeedItem feedItem;
    private String feedId;

    public PicItem(String feedId, String coverUrl, FeedItem feedItem) {
        super(VIEW_TYPE_PICTURE);
        mCoverUrl = coverUrl;
        this.feedItem = feedItem;
        this.feedId = feedId;
    }

    public FeedItem getFeedItem() {
        return feedItem;
    }

    public String getCoverUrl() {
        return mCoverUrl;
    }

    public String getFeedId() {
        return feedId;
    }
}
