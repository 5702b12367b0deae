/*
 * RecyclerView adapter for the category screen, showing a shared list of header, sub category and
 * personal rows in list order. getItemViewType hands each item's own view type to createHolder,
 * which inflates the matching row layout, and bindHolder passes the item at that position to the
 * holder's bind. It also gathers the screen's selection: followed sub categories grouped by parent
 * name, and the personal tags read back from the personal row holder.
 */
package com.app.categories;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.app.trendis.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CustomCategoryAdapter extends RecyclerView.Adapter {

    private Activity activity;
    private CategoryInterface listener;
    private ArrayList<CategoryBaseItem> items;
    /**
     * Latest holder created for view type 2; getPersonalCategories reads from it, so it stays null
     * until the personal row has been created.
     */
    private PersonalCategoryViewHolder personalHolder;

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder,
                                 int position) {
        // The cast holds because every holder comes from createHolder, whose cases all return
        // CategoryBaseViewHolder subclasses.
        bindHolder((CategoryBaseViewHolder) holder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
       return createHolder(viewGroup, viewType);
    }

    CustomCategoryAdapter(Activity activity, CategoryInterface listener, ArrayList<CategoryBaseItem> items) {
        this.activity = activity;
        this.items  = items;
        this.listener = listener;
    }

    @NonNull
    public CategoryBaseViewHolder<? extends CategoryBaseItem> createHolder(@NonNull final ViewGroup parent,
                                          int viewType) {
        // viewType comes from getItemViewType, so it is the item's own type: 0 gives a header, 2
        // the personal row, and 1 or any other value a sub category row.
        switch (viewType) {
            case 0:
                return new MainCategoryViewHolder(
                        LayoutInflater.from(parent.getContext())
                                .inflate(R.layout.main_category_tag, parent, false));
            case 1:
                return new SubCategoryViewHolder(
                        this.activity, this.listener,
                        LayoutInflater.from(parent.getContext())
                                .inflate(R.layout.category_item_raw, parent, false));
            case 2:
                // Only this row receives the item list, and the reference is kept so the personal
                // tags can be read back later.
                personalHolder =  new PersonalCategoryViewHolder(
                        this.activity, this.items,
                        LayoutInflater.from(parent.getContext())
                                .inflate(R.layout.custome_category_row_new, parent, false));
                return personalHolder;
            default:
                return new SubCategoryViewHolder(
                        this.activity, this.listener,
                        LayoutInflater.from(parent.getContext())
                                .inflate(R.layout.category_item_raw, parent, false));
        }
    }

    public void bindHolder(@NonNull CategoryBaseViewHolder holder, int position) {
        holder.bind(position, items.get(position));
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return this.items.get(position).getViewType();
    }

    /**
     * Walks every item and groups the ids of followed sub categories under their parent name; for
     * example followed news/a and news/b plus unfollowed sport/c give {news=[a, b]}. Returns an
     * empty map, never null, when nothing is followed, and key order is not fixed since it is a
     * HashMap.
     */
    Map<String, ArrayList<String>> getSelectedSubCategories() {
        Map<String, ArrayList<String>> selectedCategory = new HashMap<>();
        for (CategoryBaseItem item : items) {
            if (item instanceof  SubCategoryItem) {
                SubCategoryItem subItem = (SubCategoryItem) item;
                if(subItem.isFollowed()) {
                    String key = subItem.getParentName();
                    String value  = subItem.getId();
                    if(selectedCategory.containsKey(key)){
                        ArrayList<String> list = selectedCategory.get(key);
                        list.add(value);
                        selectedCategory.put(key, list);
                    } else {
                        ArrayList<String> list = new ArrayList<>();
                        list.add(value);

                        selectedCategory.put(key, list);
                    }
                }
            }
        }
        return selectedCategory;
    }

    ArrayList<String> getPersonalCategories() {
        return this.personalHolder.getSelectedTags();
    }
}
