// Stand-in for the Facebook Audience Network, which can't be had here: the served 5.1.0 does not run in the Robolectric host. No ad is ever loaded, so none of these is reached.
package com.facebook.ads;

import android.view.View;

import java.util.List;

/**
 * All getters give null or false, unlike a loaded ad.
 */
public class NativeAd {
    public String getAdvertiserName() {
        return null;
    }

    public String getAdBodyText() {
        return null;
    }

    public String getAdSocialContext() {
        return null;
    }

    public boolean hasCallToAction() {
        return false;
    }

    public String getAdCallToAction() {
        return null;
    }

    public String getSponsoredTranslation() {
        return null;
    }

    public void registerViewForInteraction(View view, MediaView mediaView, AdIconView adIconView, List<View> clickableViews) {
    }

    public void unregisterView() {
    }
}
