package com.app.storage;

/**
 * Log tags, broadcast actions, preference keys and share labels used across the app.
 */
public class ConstantStack {

    public static final String LOG_TAG = "Trendis";
    /**
     * Holds the same text as LOG_TAG, so either name can be used.
     */
    public static final String TAG = "Trendis";

    // Sent after a bookmark or like row changes.
    public static final String ACTION_FEEDS_UPDATED = "com.app.trendis.ACTION_FEEDS_UPDATED";

    // The user's personal keywords, comma separated, in "myPrefs": saved by the interests screen,
    // sent to the server with the selection, and replaced by the tags the server gives back.
    public static final String PERSONALIZED_CATEGORIES_KEY = "PERSONALIZED_CATEGORIES";
    /**
     * Both aliases name the same preference, so all three names read and write one value.
     */
    public static final String personalCategoryKey = PERSONALIZED_CATEGORIES_KEY;
    public static final String PERSONALIZED_TAGS = PERSONALIZED_CATEGORIES_KEY;

    // Cleared on logout.
    public static final String PREF_KEY_USER_DATA = "PREF_KEY_USER_DATA";
    public static final String KEY_SP_PRIMARY_COUNTRY = "KEY_SP_PRIMARY_COUNTRY";

    // Share spinner labels; the selection handlers compare the trimmed text with them.
    public static final String SHARE_FACEBOOK = "Facebook";
    public static final String SHARE_TWITTER = "Twitter";
    public static final String SHARE_WHATSAPP = "WhatsApp";
    public static final String SHARE_EMAIL = "Email";
    /**
     * These are aliases of the SHARE_ labels. Changing a label changes what both names compare
     * against.
     */
    public static final String FACEBOOK = SHARE_FACEBOOK;
    public static final String TWITTER = SHARE_TWITTER;
    public static final String WHATSAPP = SHARE_WHATSAPP;
    public static final String EMAIL = SHARE_EMAIL;

    public static final String FB_NATIVE_AD_PLACEMENT_ID = "YOUR_PLACEMENT_ID";
}
