package com.app.categories;

/**
 * A keyword the user added as a personal category. Callers read the keyword both as name and as
 * categoryName.
 */
public class PersonalCategoryEntity {
    public String mainCategoryName;
    public String name;
    public String categoryName;
    public String mediaType;
    public boolean selected;

    public PersonalCategoryEntity(String mainCategoryName, String name, String mediaType, boolean selected) {
        this.mainCategoryName = mainCategoryName;
        this.name = name;
        // This is copied once. Later changes to name do not update categoryName, nor the reverse.
        this.categoryName = name;
        this.mediaType = mediaType;
        this.selected = selected;
    }
}
