package com.app.model;

/**
 * Base for feed items. Each subclass fixes one of the four view-type constants in its constructor,
 * and getViewType returns it unchanged.
 */
public abstract class BaseItem {
    public static final int VIEW_TYPE_TEXT = 0;
    public static final int VIEW_TYPE_PICTURE = 1;
    public static final int VIEW_TYPE_VIDEO = 2;
    public static final int VIEW_TYPE_ADV = 3;

    private final int mViewType;

    /**
     * Package-private, so only classes in com.app.model can subclass it.
     */
    BaseItem(int viewType) {
        mViewType = viewType;
    }

    public int getViewType() {
        return mViewType;
    }
}
