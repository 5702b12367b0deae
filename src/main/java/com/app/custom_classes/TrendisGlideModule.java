/*
 * Configures Glide for the app: images decode as ARGB_8888 by default, and the disk cache lives in
 * a folder named Trendis.
 */
package com.app.custom_classes;

import android.content.Context;
import android.support.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.cache.ExternalPreferredCacheDiskCacheFactory;
import com.bumptech.glide.module.AppGlideModule;
import com.bumptech.glide.request.RequestOptions;

public class TrendisGlideModule extends AppGlideModule {

    @Override
    public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
        builder.setDefaultRequestOptions(new RequestOptions().format(DecodeFormat.PREFER_ARGB_8888));
        // 250 * 1024 * 1024 gives a 262,144,000-byte cache, placed on external storage when
        // available.
        builder.setDiskCache(new ExternalPreferredCacheDiskCacheFactory(context, "Trendis", 250 * 1024 * 1024));
    }

    /**
     * Adds no components, so Glide's default loaders and decoders stay in use.
     */
    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
    }
}
