/*
 * Shows one native Facebook ad in a RecyclerView row. Each bind takes the next ad from the
 * NativeAdsManager passed in by the caller, inflates a new ad layout into the row's container,
 * fills its text, icon and media views, and registers them so the ad can track clicks. The context
 * chooses the variant: inside NewFeedDeatilVideoActivity the full variant also shows and registers
 * a call-to-action button, and anywhere else the compact variant leaves it out.
 */
package com.app.holder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.feed_detail.NewFeedDeatilVideoActivity;
import com.app.model.AdvItem;
import com.app.trendis.R;
import com.facebook.ads.AdIconView;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdsManager;

import java.util.ArrayList;
import java.util.List;

public class AdvViewHolder extends BaseViewHolder<AdvItem> {

    private Context mContext;
    /**
     * Shared ad source supplied by the caller; every bind takes a new ad from it, so binding the
     * same row again can show a different ad.
     */
    private NativeAdsManager nativeAdMgr;
    /**
     * Container looked up once in the constructor; its children are replaced on every bind, so it
     * only ever holds the current ad view.
     */
    private NativeAdLayout nativeAdLayout;

    public AdvViewHolder(Context context, View itemView, NativeAdsManager adsManager) {
        super(itemView);
        mContext = context;
        nativeAdMgr = adsManager;
        nativeAdLayout = itemView.findViewById(R.id.native_ad_container);
    }

    @Override
    public void onBind(int position, AdvItem item) {
        // The ad variant depends only on the host context's class, not on the item or the
        // position.
        if (mContext instanceof NewFeedDeatilVideoActivity) {
            inflateAdFull(nativeAdMgr);
        } else {
            inflateAd(nativeAdMgr);
        }
    }

    private void inflateAdFull(NativeAdsManager nativeAdMgr) {
        NativeAd nativeAd = nativeAdMgr.nextNativeAd();
        // Clears any earlier view registration of this ad, so the registerViewForInteraction call
        // at the end attaches it only to the newly inflated view.
        nativeAd.unregisterView();

        LayoutInflater inflater = LayoutInflater.from(mContext);
        // attachToRoot is false so the container supplies layout params only. The view then
        // replaces the ad of the holder's previous bind.
        LinearLayout adView = (LinearLayout) inflater.inflate(R.layout.native_ad_layout, nativeAdLayout, false);
        nativeAdLayout.removeAllViews();
        nativeAdLayout.addView(adView);

        LinearLayout linAdvIconContainer = adView.findViewById(R.id.linAdvIconContainer);
        linAdvIconContainer.setVisibility(View.VISIBLE);

        LinearLayout adChoicesContainer = adView.findViewById(R.id.ad_choices_container);
        // The options view is built from this ad and the outer container, and the choices
        // container is emptied first so repeated binds don't stack several options views.
        AdOptionsView adOptionsView = new AdOptionsView(mContext, nativeAd, nativeAdLayout);
        adChoicesContainer.removeAllViews();
        adChoicesContainer.addView(adOptionsView, 0);

        AdIconView nativeAdIcon = adView.findViewById(R.id.native_ad_icon);
        nativeAdIcon.setVisibility(View.VISIBLE);
        TextView nativeAdTitle = adView.findViewById(R.id.native_ad_title);
        MediaView nativeAdMedia = adView.findViewById(R.id.native_ad_media);
        TextView nativeAdSocialContext = adView.findViewById(R.id.native_ad_social_context);
        TextView nativeAdBody = adView.findViewById(R.id.native_ad_body);
        TextView sponsoredLabel = adView.findViewById(R.id.native_ad_sponsored_label);
        Button nativeAdCallToAction = adView.findViewById(R.id.native_ad_call_to_action);

        nativeAdTitle.setText(nativeAd.getAdvertiserName());
        nativeAdBody.setText(nativeAd.getAdBodyText());
        nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
        // INVISIBLE rather than GONE keeps the button's space, so the layout doesn't shift between
        // ads with and without a call to action.
        nativeAdCallToAction.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
        sponsoredLabel.setText(nativeAd.getSponsoredTranslation());


        // Title, body, button and media respond to clicks; the icon is passed to the registration
        // call on its own.
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdBody);
        clickableViews.add(nativeAdCallToAction);
        clickableViews.add(nativeAdMedia);

        // Ties the whole ad view, with its media and icon views, to this ad for impressions and
        // clicks.
        nativeAd.registerViewForInteraction(adView, nativeAdMedia, nativeAdIcon, clickableViews);
    }

    /**
     * Same steps as inflateAdFull, but the call-to-action button is neither filled nor made
     * clickable, so only title, body and media are registered.
     */
    private void inflateAd(NativeAdsManager nativeAdMgr) {
        NativeAd nativeAd = nativeAdMgr.nextNativeAd();
        nativeAd.unregisterView();

        LayoutInflater inflater = LayoutInflater.from(mContext);
        LinearLayout adView = (LinearLayout) inflater.inflate(R.layout.native_ad_layout, nativeAdLayout, false);
        nativeAdLayout.removeAllViews();
        nativeAdLayout.addView(adView);

        LinearLayout linAdvIconContainer = adView.findViewById(R.id.linAdvIconContainer);
        linAdvIconContainer.setVisibility(View.VISIBLE);

        LinearLayout adChoicesContainer = adView.findViewById(R.id.ad_choices_container);
        AdOptionsView adOptionsView = new AdOptionsView(mContext, nativeAd, nativeAdLayout);
        adChoicesContainer.removeAllViews();
        adChoicesContainer.addView(adOptionsView, 0);

        AdIconView nativeAdIcon = adView.findViewById(R.id.native_ad_icon);
        nativeAdIcon.setVisibility(View.VISIBLE);
        TextView nativeAdTitle = adView.findViewById(R.id.native_ad_title);
        MediaView nativeAdMedia = adView.findViewById(R.id.native_ad_media);
        TextView nativeAdSocialContext = adView.findViewById(R.id.native_ad_social_context);
        TextView nativeAdBody = adView.findViewById(R.id.native_ad_body);
        TextView sponsoredLabel = adView.findViewById(R.id.native_ad_sponsored_label);

        nativeAdTitle.setText(nativeAd.getAdvertiserName());
        nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
        nativeAdBody.setText(nativeAd.getAdBodyText());
        sponsoredLabel.setText(nativeAd.getSponsoredTranslation());
        sponsoredLabel.setText(nativeAd.getSponsoredTranslation());

        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdBody);
        clickableViews.add(nativeAdMedia);

        nativeAd.registerViewForInteraction(adView, nativeAdMedia, nativeAdIcon, clickableViews);
    }
}
