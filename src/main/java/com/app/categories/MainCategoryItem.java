/*
 * Header row item for one main category, carrying view type 0 and a name; the label is stored but
 * only the name has a getter.
 */
package com.app.categories;

public class MainCategoryItem extends CategoryBaseItem {

    private String name;
    private String label;

    MainCategoryItem(String name, String label) {
        // view type 0: main category header
        super(0);
        this.name = name;
        this.label = label;
    }

    String getName() {
        return this.name;
    }
}
