/*
 * Holder for a main category header: it finds the title view once at creation and on each bind
 * shows the item's name with its first letter upper-cased.
 */
package com.app.categories;

import android.view.View;
import android.widget.TextView;

import com.app.trendis.R;

public class MainCategoryViewHolder extends CategoryBaseViewHolder<MainCategoryItem> {

    private TextView titleView;

    MainCategoryViewHolder(View view) {
        super(view);
        bindViews(view);
    }

    private void bindViews(View view) {
        titleView = (TextView) view.findViewById(R.id.textMainCateName);
    }

    @Override
    public void bind(int position, MainCategoryItem item) {
        // For example "sports" becomes "Sports" and "newsFeed" becomes "NewsFeed"; only the first
        // character changes.
        String title = item.getName().substring(0, 1).toUpperCase() + item.getName().substring(1);
        titleView.setText(title);
    }
}
