/*
 * Base for category list rows, holding the fixed integer view type the adapter uses to pick a row
 * layout.
 */
package com.app.categories;

abstract class CategoryBaseItem {

    private final int viewType;

    CategoryBaseItem(int viewType) {
        this.viewType = viewType;
    }

    int getViewType() {
        return viewType;
    }
}
