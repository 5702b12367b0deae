/*
 * Binds a sub-category item to a row that shows its name, an image and a follow button. bind
 * styles the button from the item's followed flag. It loads the image through Glide, using a
 * placeholder found by looking up a drawable name derived from the image URL. It then installs a
 * click handler that flips the flag, restyles the button and reports the item to the listener.
 */
package com.app.categories;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.custom_classes.GlideApp;
import com.app.trendis.R;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class SubCategoryViewHolder extends CategoryBaseViewHolder<SubCategoryItem> {

    private TextView nameText;
    private Button followButton;
    private ImageView imageView;
    private CategoryInterface listener;
    private Context context;

    SubCategoryViewHolder(Context context, CategoryInterface listener, View itemView) {
        super(itemView);
        this.context = context;
        this.listener = listener;

        initViews(itemView);
    }

    private void initViews(View parent) {
        nameText = parent.findViewById(R.id.textSubcateName);
        imageView = parent.findViewById(R.id.imageCategory);
        followButton = parent.findViewById(R.id.btnFollow);
    }

    @Override
    public void bind(int position, final SubCategoryItem item) {
        this.nameText.setText(item.getName());
        // Followed items get the filled background with white "Following"; others get the outline
        // background with red "Follow". The click handler repeats this styling after it toggles
        // the flag.
        Drawable btnDrawable = (item.isFollowed() ? context.getResources().getDrawable(R.drawable.button_red_outline_filled) : context.getResources().getDrawable(R.drawable.button_red_outline));
        followButton.setBackground(btnDrawable);
        if (item.isFollowed()) {
            followButton.setTextColor(context.getResources().getColor(R.color.white));
            followButton.setText("Following");
        } else {
            followButton.setTextColor(context.getResources().getColor(R.color.filter_card_red));
            followButton.setText("Follow");
        }

        // The placeholder name comes from the image file name, so a bundled drawable with a
        // matching name shows while the remote image loads.
        String placeholderFile = getPlaceholderName(item.getImageUrl());
        Drawable placeholderImage = getPlaceholderImage(context, placeholderFile);
        // Skips the memory cache, but DiskCacheStrategy.ALL keeps both the original and the
        // transformed image on disk.
        GlideApp.with(context).load(item.getImageUrl())
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(placeholderImage)
                .into(imageView);

        // Each bind replaces the previous listener, so the handler always acts on the item
        // currently bound.
        followButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                item.setFollowed(!item.isFollowed());
                Drawable btnDrawable = (item.isFollowed() ? context.getResources().getDrawable(R.drawable.button_red_outline_filled) : context.getResources().getDrawable(R.drawable.button_red_outline));
                followButton.setBackground(btnDrawable);
                if (item.isFollowed()) {
                    followButton.setTextColor(context.getResources().getColor(R.color.white));
                    followButton.setText("Following");
                } else {
                    followButton.setTextColor(context.getResources().getColor(R.color.filter_card_red));
                    followButton.setText("Follow");
                }
                // Passes true as the first argument for both follow and unfollow.
                listener.onCategoryAction(true, item);
            }
        });
    }

    /**
     * Turns the last path segment into a drawable name: "images/sports.png" gives "cate_sports",
     * and "images/a.b.png" gives "cate_a.b". A segment with no dot, or with its first dot at index
     * 0, gives "cate_ic_t_logo". A null URL throws; the exception is logged and the default
     * "ic_t_logo" is kept.
     */
    private String getPlaceholderName(String imageUrl) {
        String place_holder = "ic_t_logo";
        try {
            String fileName = imageUrl.substring(imageUrl.lastIndexOf('/') + 1);
            place_holder = "cate_" + (((fileName.indexOf(".")) > 0) ? fileName.substring(0, (fileName.lastIndexOf("."))) : "ic_t_logo");
        } catch (Exception ex) {
            Log.i("getPlaceHolderName", ex.toString());
        }
        return place_holder;
    }

    /**
     * Looks the name up among the app's drawables. getIdentifier returns 0 for an unknown name,
     * getDrawable then throws, and the catch falls back to ic_t_logo.
     */
    private Drawable getPlaceholderImage(Context context, String placeHolderName) {
        Drawable placeholderImage;
        try {
            placeholderImage = context.getResources().getDrawable(context.getResources().getIdentifier(placeHolderName, "drawable", context.getPackageName()));
        } catch (Exception ex) {
            Log.i("GetPlaceHolderImage", ex.toString());
            placeholderImage = context.getResources().getDrawable(R.drawable.ic_t_logo);
        }
        return placeholderImage;
    }
}
