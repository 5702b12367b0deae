package com.app.model;

import com.app.fragments_native.FeedItem;

/**
 * Feed entry of text view type that holds a cover URL and its FeedItem, both set once in the
 * constructor and read through getters.
 */
public class HeaderItem extends BaseItem {
    private String mCoverUrl;
    private FeedItem feedItem;

    public HeaderItem(String coverUrl, FeedItem feedItem) {
        super(VIEW_TYPE_TEXT);
        mCoverUrl = coverUrl;
        this.feedItem = feedItem;
    }

    public FeedItem getFeedItem() {
        return feedItem;
    }

    public String getCoverUrl() {
        return mCoverUrl;
    }
}
