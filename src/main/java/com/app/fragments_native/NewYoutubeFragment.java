package com.app.fragments_native;

/**
 * The YouTube player on top of NewFeedDeatilVideoActivity: plays the "yotubeVideoId" argument
 * just as YoutubeFragment does.
 */
public class NewYoutubeFragment extends YoutubeFragment {
}
