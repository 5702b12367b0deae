/*
 * Sends analytics events for user actions. Each log method passes an event name, usually with a
 * Bundle of parameters, to the Facebook AppEventsLogger. Most methods also send a matching Kochava
 * Tracker event, and several add a Firebase Analytics event with a smaller parameter set.
 * Instances come only from fbAnalyticIntsance, and the stored context serves the Firebase and
 * device-id lookups. Facebook and Kochava keys mostly come from the shared constants, while
 * Firebase uses its own snake_case keys.
 */
package com.app.custom_classes;

import android.content.Context;
import android.os.Bundle;

import com.app.storage.FunctionStack;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.kochava.base.Tracker;

public class FacebookAnalyticsCustomeEvents {

    /**
     * Created in the constructor and used by the logging methods of this instance.
     */
    private AppEventsLogger logger = null;

    private Context mContext;
    /**
     * These display-style keys are shared by the Facebook bundles and the Kochava custom fields,
     * so both services receive the same parameter names.
     */
    private static final String CONTENT_NAME = "Content Name";
    private static final String SHARE_TO = "Share To";
    private static final String CONTENT_SOURCE = "Source";
    private static final String CONTENT_CATEGORY = "Category";
    private static final String CUSTOM_CATEGORY = "Custom Category";
    private static final String PERSONAL_CATEGORY = "Personal Category";
    private static final String CHANNEL_NAME = "Channel Name";
    private static final String SEARCH_QUEARY = "Search Query";
    private static final String CONTENT_ID = "Content Id";
    private static final String CONTENT_TYPE = "Content Type";
    private static final String COUNTRY = "Country";
    private static final String DEVICE_ID = "Device Id";

    /**
     * Private, so callers must go through fbAnalyticIntsance.
     */
    private FacebookAnalyticsCustomeEvents(Context context) {
        this.mContext = context;
        logger = AppEventsLogger.newLogger(context);
    }

    /**
     * The tutorial begin and end events carry no parameters and go to Facebook only.
     */
    public void logTutorial_beginEvent() {
        logger.logEvent("TutorialBegin");
    }

    public void logTutorial_endEvent() {
        logger.logEvent("TutorialEnd");
    }


    /**
     * Builds a new instance on every call, so each call also creates a new AppEventsLogger.
     */
    public static FacebookAnalyticsCustomeEvents fbAnalyticIntsance(Context context) {
        return new FacebookAnalyticsCustomeEvents(context);
    }

    public void logLogin_eventEvent(String valueToSum, String valueName) {
    }

    /**
     * Sends the value under "Custom Category" to both Facebook and Kochava with the event name
     * CustomCategory.
     */
    public void logCustomizeEvent(String value) {
        Bundle bundle = new Bundle();
        bundle.putString(CUSTOM_CATEGORY, value);
        logger.logEvent("CustomCategory", bundle);
        Tracker.sendEvent(new Tracker.Event("CustomCategory")
                .addCustom(CUSTOM_CATEGORY, value)
                .setName("CustomCategory")
        );
    }

    /**
     * Same pattern as logCustomizeEvent, using the "Personal Category" key and the
     * PersonalCategory event name.
     */
    public void logPersonalizeEvent(String value) {
        Bundle bundle = new Bundle();
        bundle.putString(PERSONAL_CATEGORY, value);
        logger.logEvent("PersonalCategory", bundle);
        Tracker.sendEvent(new Tracker.Event("PersonalCategory")
                .addCustom(PERSONAL_CATEGORY, value)
                .setName("PersonalCategory")
        );
    }

    /**
     * Facebook only: the value goes under main_category and the key under sub_category.
     */
    public void logCategoryEvent(String value, String key) {
        Bundle bundle = new Bundle();
        bundle.putString("main_category", value);
        bundle.putString("sub_category", key);

        logger.logEvent("Category", bundle);
    }

    /**
     * Sends all seven arguments to Facebook and Kochava. The Firebase event keeps only source,
     * content type, share target and category, renamed to feed_type, media_type, shared_to and
     * category.
     */
    public void logShare_contentEvent(String source, String contentType, String shareTo, String category, String contentId, String contentName, String channelName) {
        Bundle bundle = new Bundle();
        bundle.putString(CONTENT_ID, contentId);
        bundle.putString(CONTENT_NAME, contentName);
        bundle.putString(CHANNEL_NAME, channelName);
        bundle.putString(CONTENT_SOURCE, source);
        bundle.putString(CONTENT_TYPE, contentType);
        bundle.putString(SHARE_TO, shareTo);
        bundle.putString(CONTENT_CATEGORY, category);
        logger.logEvent("ShareContent", bundle);

        Tracker.sendEvent(new Tracker.Event("ShareContent")
                .addCustom(CONTENT_ID, contentId)
                .addCustom(CONTENT_NAME, contentName)
                .addCustom(CHANNEL_NAME, channelName)
                .addCustom(CONTENT_SOURCE, source)
                .addCustom(CONTENT_TYPE, contentType)
                .addCustom(SHARE_TO, shareTo)
                .addCustom(CONTENT_CATEGORY, category)
                .setName("ShareContent")
        );

        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
        if (mFirebaseAnalytics != null) {
            Bundle param = new Bundle();
            param.putString("feed_type", source);
            param.putString("media_type", contentType);
            param.putString("shared_to", shareTo);
            param.putString("category", category);
            mFirebaseAnalytics.logEvent("ShareContent", param);
        }
    }

    /**
     * Uses the context argument, not the stored one, for the device id and the Firebase instance.
     * The query goes under "Query" for Facebook, under the "Search Query" constant for Kochava,
     * and under search_keyword for Firebase.
     */
    public void logSearch_contentEvent(Context context, String searchQuery) {
        Bundle bundle = new Bundle();
        bundle.putString("Query", searchQuery);
        logger.logEvent("SearchContent", bundle);

        Tracker.sendEvent(new Tracker.Event("SearchContent")
                .addCustom(SEARCH_QUEARY, searchQuery)
                .addCustom(DEVICE_ID, FunctionStack.getAndroidId(context))
                .setName("SearchContent")
        );

        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        if (mFirebaseAnalytics != null) {
            Bundle param = new Bundle();
            param.putString("search_keyword", searchQuery);
            mFirebaseAnalytics.logEvent("SearchContent", param);
        }

    }

    /**
     * Facebook only. The literal "Country" key has the same text as the COUNTRY constant.
     */
    public void logFilter_typeEvent(String contentType, String country) {
        Bundle bundle = new Bundle();
        bundle.putString(CONTENT_TYPE, contentType);
        bundle.putString("Country", country);
        logger.logEvent("Filter", bundle);
    }

    /**
     * Facebook and Kochava get every argument. The Firebase event uses a fixed category string
     * instead of the category argument and leaves out id, name and channel.
     */
    public void logBookmark_contentEvent(String contentType, String source, String category, String contentId, String contentName, String channelName) {
        Bundle bundle = new Bundle();
        bundle.putString(CONTENT_ID, contentId);
        bundle.putString(CONTENT_NAME, contentName);
        bundle.putString(CHANNEL_NAME, channelName);
        bundle.putString(CONTENT_TYPE, contentType);
        bundle.putString(CONTENT_SOURCE, source);
        bundle.putString(CONTENT_CATEGORY, category);
        logger.logEvent("BookmarkContent", bundle);

        Tracker.sendEvent(new Tracker.Event("BookmarkContent")
                .addCustom(CONTENT_ID, contentId)
                .addCustom(CONTENT_NAME, contentName)
                .addCustom(CHANNEL_NAME, channelName)
                .addCustom(CONTENT_SOURCE, source)
                .addCustom(CONTENT_TYPE, contentType)
                .addCustom(CONTENT_CATEGORY, category)
                .setName("BookmarkContent")
        );
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);

        if (mFirebaseAnalytics != null) {
            Bundle param = new Bundle();
            param.putString("feed_type", source);
            param.putString("media_type", contentType);
            param.putString("category", "My Trender");
            mFirebaseAnalytics.logEvent("BookmarkContent", param);
        }
    }

    /**
     * Goes to Facebook and Kochava only, and only Kochava also gets the device id.
     */
    public void logDownload_contentEvent(String source, String category, String contentId, String contentName, String channelName) {
        Bundle bundle = new Bundle();
        bundle.putString(CONTENT_ID, contentId);
        bundle.putString(CONTENT_NAME, contentName);
        bundle.putString(CHANNEL_NAME, channelName);
        bundle.putString(CONTENT_SOURCE, source);
        bundle.putString(CONTENT_CATEGORY, category);
        logger.logEvent("DownloadContent", bundle);

        Tracker.sendEvent(new Tracker.Event("DownloadContent")
                .addCustom(CONTENT_ID, contentId)
                .addCustom(CONTENT_NAME, contentName)
                .addCustom(CHANNEL_NAME, channelName)
                .addCustom(CONTENT_SOURCE, source)
                .addCustom(CONTENT_CATEGORY, category)
                .addCustom(DEVICE_ID, FunctionStack.getAndroidId(mContext))
                .setName("DownloadContent")
        );

    }

    /**
     * The contentName argument is stored under the channel_name key, and buttonValue is sent as an
     * int to both services.
     */
    public void logLike_DislikeEvent(String contentName, int buttonValue) {
        Bundle bundle = new Bundle();
        bundle.putString("channel_name", contentName);
        bundle.putInt("Like Value", buttonValue);
        logger.logEvent("LikeDislikeContent", bundle);
        Tracker.sendEvent(new Tracker.Event("LikeDislikeContent").addCustom("channel_name", contentName)
                .addCustom("Like Value", buttonValue).setName("LikeDislikeContent")
        );
    }

    /**
     * Adds the device id for both Facebook and Kochava. The Firebase event sends the category
     * argument under both category and sub_category.
     */
    public void logView_contentEvent(String source, String contentType, String category, String contentId, String contentName, String channelName) {
        Bundle bundle = new Bundle();
        bundle.putString(CONTENT_ID, contentId);
        bundle.putString(CONTENT_NAME, contentName);
        bundle.putString(CHANNEL_NAME, channelName);
        bundle.putString(CONTENT_SOURCE, source);
        bundle.putString(CONTENT_TYPE, contentType);
        bundle.putString(CONTENT_CATEGORY, category);
        bundle.putString(DEVICE_ID, FunctionStack.getAndroidId(mContext));
        logger.logEvent("ViewContent", bundle);

        Tracker.sendEvent(new Tracker.Event("ViewContent")
                .addCustom(CONTENT_ID, contentId)
                .addCustom(CONTENT_NAME, contentName)
                .addCustom(CHANNEL_NAME, channelName)
                .addCustom(CONTENT_SOURCE, source)
                .addCustom(CONTENT_TYPE, contentType)
                .addCustom(CONTENT_CATEGORY, category)
                .addCustom(DEVICE_ID, FunctionStack.getAndroidId(mContext))
                .setName("ViewContent")
        );

        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
        if (mFirebaseAnalytics != null) {
            Bundle param = new Bundle();
            param.putString("feed_type", source);
            param.putString("media_type", contentType);
            param.putString("category", category);
            param.putString("sub_category", category);
            mFirebaseAnalytics.logEvent("ViewContent", param);
        }
    }

    /**
     * Firebase gets only the feed type and media type, while Facebook and Kochava also get the
     * category.
     */
    public void logClick_deeplinkEvent(String source, String contentType, String category) {
        Bundle bundle = new Bundle();
        bundle.putString(CONTENT_SOURCE, source);
        bundle.putString(CONTENT_TYPE, contentType);
        bundle.putString(CONTENT_CATEGORY, category);
        logger.logEvent("DeepLinkView", bundle);
        Tracker.sendEvent(new Tracker.Event("DeepLinkView")
                .addCustom(CONTENT_SOURCE, source)
                .addCustom(CONTENT_TYPE, contentType)
                .addCustom(CONTENT_CATEGORY, category)
                .setName("DeepLinkView"));

        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
        if (mFirebaseAnalytics != null) {
            Bundle param = new Bundle();
            param.putString("feed_type", source);
            param.putString("media_type", contentType);
            mFirebaseAnalytics.logEvent("DeepLinkView", param);
        }
    }

    /**
     * Carries the same six arguments as the view event but without a device id. Firebase again
     * receives only the feed type and media type.
     */
    public void logClick_notificationEvent(String source, String contentType, String category, String contentId, String contentName, String channelName) {

        Bundle bundle = new Bundle();
        bundle.putString(CONTENT_ID, contentId);
        bundle.putString(CONTENT_NAME, contentName);
        bundle.putString(CHANNEL_NAME, channelName);
        bundle.putString(CONTENT_SOURCE, source);
        bundle.putString(CONTENT_TYPE, contentType);
        bundle.putString(CONTENT_CATEGORY, category);
        logger.logEvent("NotificationView", bundle);

        Tracker.sendEvent(new Tracker.Event("NotificationView")
                .addCustom(CONTENT_ID, contentId)
                .addCustom(CONTENT_NAME, contentName)
                .addCustom(CHANNEL_NAME, channelName)
                .addCustom(CONTENT_SOURCE, source)
                .addCustom(CONTENT_TYPE, contentType)
                .addCustom(CONTENT_CATEGORY, category)
                .setName("NotificationView")
        );

        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
        if (mFirebaseAnalytics != null) {
            Bundle param = new Bundle();
            param.putString("feed_type", source);
            param.putString("media_type", contentType);
            mFirebaseAnalytics.logEvent("NotificationView", param);
        }
    }
}
