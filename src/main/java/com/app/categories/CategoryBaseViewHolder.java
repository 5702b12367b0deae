/*
 * RecyclerView holder base for category rows, typed by the item class it shows; each subclass
 * fills its views in bind from the position and item.
 */
package com.app.categories;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class CategoryBaseViewHolder<T extends CategoryBaseItem>
        extends RecyclerView.ViewHolder {

    CategoryBaseViewHolder(View itemView) {
        super(itemView);
    }

    public abstract void bind(int position, T item);
}
