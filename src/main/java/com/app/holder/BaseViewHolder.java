/*
 * Base for RecyclerView holders that each bind one kind of BaseItem through onBind, given the
 * item's position.
 */
package com.app.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.app.model.BaseItem;

public abstract class BaseViewHolder<T extends BaseItem> extends RecyclerView.ViewHolder {

    public BaseViewHolder(View view) {
        super(view);
    }

    public abstract void onBind(int position, T t);
}
