// Stand-in for the Facebook Audience Network, which can't be had here: the served 5.1.0 does not run in the Robolectric host. No ad ever fills: each load ends in a "No Fill" error.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class NativeAdsManager {
    private Listener listener;

    public NativeAdsManager(Context context, String placementId, int numAdsRequested) {
    }

    public void setExtraHints(String extraHints) {
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    // As in the SDK, the result reaches the listener after the caller returns.
    public void loadAds() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null)
                    listener.onAdError(new AdError(1001, "No Fill"));
            }
        });
    }

    /**
     * Always null here; in the SDK it hands out loaded ads.
     */
    public NativeAd nextNativeAd() {
        return null;
    }

    public interface Listener {
        void onAdsLoaded();

        void onAdError(AdError error);
    }
}
