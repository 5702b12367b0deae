/*
 * Holds one sub-category row's data: parent name, name, id, slug, image URL and a followed flag.
 * Only the followed flag can change after construction. The constructor passes 1 to the base
 * class.
 */
package com.app.categories;

public class SubCategoryItem extends CategoryBaseItem {

    private String name;
    private String id;
    private String slug;
    private String imageUrl;
    private boolean followed;
    private String parentName;


    SubCategoryItem(String parentName, String name, String id, String slug, String imageUrl, boolean isFollowed) {
        super(1);
        this.parentName = parentName;
        this.name = name;
        this.id = id;
        this.slug = slug;
        this.imageUrl = imageUrl;
        this.followed = isFollowed;
    }

    String getParentName() {
        return parentName;
    }

    String getName() {
        return name;
    }

    String getId() {
        return id;
    }

    boolean isFollowed() {
        return followed;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    /**
     * The follow button calls this, and bind reads the flag back, so the toggled state survives a
     * rebind.
     */
    void setFollowed(boolean followed) {
        this.followed = followed;
    }
}
