/*
 * Callback from the category list to its screen: a flag says whether the action is done, with an
 * untyped object alongside.
 */
package com.app.categories;

public interface CategoryInterface {
    void onCategoryAction(boolean done, Object object);
}
