/*
 * Item for the personal row with view type 2, holding the personal category entities built from
 * the saved tags.
 */
package com.app.categories;

import java.util.ArrayList;

class PersonalCategoryItem extends CategoryBaseItem {

    private ArrayList<PersonalCategoryEntity> entities;

    PersonalCategoryItem(ArrayList<PersonalCategoryEntity> entities) {
        // view type 2: personal category row
        super(2);
        this.entities = entities;
    }

    ArrayList<PersonalCategoryEntity> getEntities() {
        return this.entities;
    }
}
