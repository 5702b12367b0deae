/*
 * An ArrayAdapter of ItemData that inflates the row layout given as groupId and fills its img and
 * txt views from the item at that position. The dropdown reuses the same code, so the closed
 * spinner and the open list show identical rows.
 */
package com.app.trendis;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Share spinner adapter: each row shows the target's icon and label.
 */
public class SpinnerAdapter extends ArrayAdapter<ItemData> {
    /**
     * The row layout resource, inflated whenever no recycled view is given.
     */
    private int groupId;
    private LayoutInflater inflater;

    public SpinnerAdapter(Context context, int groupId, int id, ArrayList<ItemData> list) {
        super(context, groupId, id, list);
        this.groupId = groupId;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is refilled in place instead of inflating a new one.
        View itemView = convertView != null ? convertView : inflater.inflate(groupId, parent, false);
        ItemData item = getItem(position);
        ((ImageView) itemView.findViewById(R.id.img)).setImageResource(item.getImageId());
        ((TextView) itemView.findViewById(R.id.txt)).setText(item.getText());
        return itemView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // Same row layout for the open list as for the closed spinner.
        return getView(position, convertView, parent);
    }
}
