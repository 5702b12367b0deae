package com.app.custom_classes;

import com.bumptech.glide.request.RequestOptions;

/**
 * The RequestOptions type GlideRequests keeps as its default options. The app adds no options of
 * its own. (Written by hand in place of Glide's generated class.)
 */
public final class GlideOptions extends RequestOptions {
}
