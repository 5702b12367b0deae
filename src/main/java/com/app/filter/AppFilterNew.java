/*
 * Runs a filter screen where the user toggles three media types (photo, video, article) and picks
 * India or US, and saves the choices through FunctionStack shared values on Apply. The intent's
 * isComingFromSearch flag chooses between two key sets. Search mode reads and writes photo_search,
 * video_search, link_search, IN_SEARCH and US_SEARCH. Feed mode uses photo, video, link and
 * SELECTED_COUNTRY, and also logs a filter_type analytics event. onCreate must read the extras
 * before initViews, which wires handlers by mode, and the restore methods run after it because
 * they paint the views it looks up.
 */
package com.app.filter;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.custom_classes.FacebookAnalyticsCustomeEvents;
import com.app.storage.FunctionStack;
import com.app.trendis.R;
import com.google.firebase.analytics.FirebaseAnalytics;

public class AppFilterNew extends Activity {
    /**
     * Selection flags for video and article; the card tap handlers flip them, refreshMediaCards
     * and the restore methods paint from them, and Apply saves them. They stay false until a
     * restore method loads the stored values.
     */
    private boolean videoSelected = false, articleSelected = false;
    /**
     * Color resource ids used as defaults; onCreate replaces them with the headerColor and
     * footerColor extras when those are present.
     */
    int footerColor = R.color.ColorLTRED;
    int headerColor = R.color.ColorRED;
    private ImageView photoMediaImage;
    private TextView photoMediaText;
    private ImageView articleMediaImage;
    private TextView videoMediaText;
    private TextView articleMediaText;
    private ImageView articleCheckImage;
    private ImageView photoCheckImage;
    private ImageView videoMediaImage;
    private ImageView videoCheckImage;
    private boolean photoSelected = false;
    CardView photoCard;
    CardView videoCard;
    CardView articleCard;
    CardView indiaCard;
    CardView usCard;
    /**
     * The US and India flags are kept exclusive by the country tap handler; in search mode they
     * are also loaded from US_SEARCH and IN_SEARCH.
     */
    private boolean usSelected = false;
    /**
     * Country card last tapped, null until a country card is clicked; in feed mode Apply writes
     * SELECTED_COUNTRY only when this is set, so without a tap the stored country stays as it was.
     */
    CardView selectedCard;
    private boolean indiaSelected = false;
    /**
     * Set once from the isComingFromSearch extra, false by default; it decides which restore
     * method runs and which keys Apply writes.
     */
    private boolean fromSearch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_filter_dialog);
        // Each extra falls back to the current field value, so a launch without extras keeps the
        // default colors and feed mode.
        if (getIntent() != null) {
            headerColor = getIntent().getIntExtra("headerColor", headerColor);
            footerColor = getIntent().getIntExtra("footerColor", footerColor);
            fromSearch = getIntent().getBooleanExtra("isComingFromSearch",false);
        }

        // Must come after the extras are read, since initViews branches on fromSearch; the restore
        // calls must come after it because they use the views it finds.
        initViews();
        if (fromSearch)
            restoreSearchFilters(null, null);
        else {
            // Feed mode loads the media flags from photo, video and link, then selectCountry with
            // both arguments null paints the stored country, writing US first if the stored value
            // is neither IN nor US.
            restoreFilters(null, null);
            selectCountry(null, null);
        }
    }

    void initViews() {

        try {
            // Tapping the outer container closes the screen without saving; the try block keeps a
            // missing container from stopping setup, while the lookups below have no such guard.
            RelativeLayout containerLayout = findViewById(R.id.relFilterUiContaner);
            containerLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
        } catch (Exception e) {

        }

        photoCard=findViewById(R.id.cardViewPhoto);
        videoCard=findViewById(R.id.cardViewVideo);
        articleCard=findViewById(R.id.cardViewArticle);

        photoMediaImage = findViewById(R.id.imgPhotoMedia);
        photoCheckImage = findViewById(R.id.imgPhotoCheck);
        videoMediaImage = findViewById(R.id.imgVideoMedia);
        videoCheckImage = findViewById(R.id.imgVideoCheck);
        articleMediaImage = findViewById(R.id.imgArticleMedia);
        articleCheckImage = findViewById(R.id.imgArticleCheck);

        TextView tTitle = findViewById(R.id.textTitle);

        photoMediaText = findViewById(R.id.txtMediaPhoto);
        videoMediaText = findViewById(R.id.txtVideoMedia);
        articleMediaText = findViewById(R.id.txtArticleMedia);

        indiaCard=findViewById(R.id.cardViewIndia);
        usCard =findViewById(R.id.cardViewUS);

        CardView btnApply= findViewById(R.id.btnApply);

        // Both branches install the same toggle handlers on the three media cards.
        if (fromSearch)
            setupSearchClicks();
        else
            setupMediaClicks();

        // A tapped country card is kept for Apply and shown selected.
        View.OnClickListener countryClick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedCard = (CardView) view;
                // Comparing the view against each card keeps at most one country flag true; e.g.
                // tapping US sets usSelected true and indiaSelected false, so US turns
                // filter_card_red and India white.
                indiaSelected = view == indiaCard;
                usSelected = view == usCard;
                indiaCard.setCardBackgroundColor(getResources().getColor(indiaSelected ? R.color.filter_card_red : R.color.white));
                usCard.setCardBackgroundColor(getResources().getColor(usSelected ? R.color.filter_card_red : R.color.white));
            }
        };
        indiaCard.setOnClickListener(countryClick);
        usCard.setOnClickListener(countryClick);

        btnApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Search mode stores all five flags as they are under the search keys; the country
                // flags are written even when no card was tapped, so values loaded by
                // restoreSearchFilters carry over.
                if (fromSearch) {
                    FunctionStack.setSharedBoolean(AppFilterNew.this, "photo_search", photoSelected);
                    FunctionStack.setSharedBoolean(AppFilterNew.this, "video_search", videoSelected);
                    FunctionStack.setSharedBoolean(AppFilterNew.this, "link_search", articleSelected);
                    FunctionStack.setSharedBoolean(AppFilterNew.this, "US_SEARCH", usSelected);
                    FunctionStack.setSharedBoolean(AppFilterNew.this, "IN_SEARCH", indiaSelected);
                    finish();
                } else {
                    // Feed mode maps the tapped card's id to a country code; selectCountry both
                    // writes SELECTED_COUNTRY and repaints, e.g. tapping India then Apply stores
                    // IN.
                    if (selectedCard != null) {
                        switch (selectedCard.getId()) {
                            case R.id.cardViewIndia:
                                selectCountry("IN", indiaCard);
                                break;
                            case R.id.cardViewUS:
                                selectCountry("US", usCard);
                                break;
                        }
                    }
                    FunctionStack.setSharedBoolean(AppFilterNew.this, "photo", photoSelected);
                    FunctionStack.setSharedBoolean(AppFilterNew.this, "video", videoSelected);
                    FunctionStack.setSharedBoolean(AppFilterNew.this, "link", articleSelected);
                    try {
                        // Reads back the country written just above, or the earlier one if no card
                        // was tapped, and sends it with the feed type string to Firebase and to
                        // the Facebook helper. Any exception here is swallowed, so the screen
                        // still closes.
                        String country = FunctionStack.getSharedString(AppFilterNew.this, "SELECTED_COUNTRY");
                        String type = FunctionStack.getFeedTypes(AppFilterNew.this);
                        if (FirebaseAnalytics.getInstance(AppFilterNew.this) != null) {
                            Bundle bundle = new Bundle();
                            bundle.putString("filter_type", type);
                            bundle.putString("country", country);
                            FirebaseAnalytics.getInstance(AppFilterNew.this).logEvent("filter_type", bundle);
                        }
                        FacebookAnalyticsCustomeEvents.fbAnalyticIntsance(AppFilterNew.this).logFilter_typeEvent(type, country);
                    } catch (Exception ee) {

                    }
                }
                // Runs after either branch, so feed mode closes here once saving and logging are
                // done.
                finish();
            }
        });

    }

    /**
     * Each media card flips its own flag, then repaints through refreshMediaCards and passes
     * itself so the at-least-one rule there can undo the flip.
     */
    void setupMediaClicks(){
        photoCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                photoSelected = !photoSelected;
                refreshMediaCards(photoCard);

            }
        });

        videoCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                videoSelected = !videoSelected;
                refreshMediaCards(videoCard);

            }
        });

        articleCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                articleSelected = !articleSelected;
                refreshMediaCards(articleCard);

            }
        });
    }

    /**
     * Installs handlers identical to setupMediaClicks; the mode only matters for the keys Apply
     * writes and for which restore method runs.
     */
    void setupSearchClicks(){
        photoCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                photoSelected = !photoSelected;
                refreshMediaCards(photoCard);

            }
        });

        videoCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                videoSelected = !videoSelected;
                refreshMediaCards(videoCard);

            }
        });

        articleCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                articleSelected = !articleSelected;
                refreshMediaCards(articleCard);

            }
        });
    }



    /**
     * Repaints all three media cards from the flags rather than only selCard, so icon, check mark,
     * text color and background always match the current flags. selCard is the card just toggled
     * and is used only by the rule at the end.
     */
    public void refreshMediaCards(CardView selCard) {
        photoMediaImage.setImageDrawable(photoSelected ? getResources().getDrawable(R.drawable.ic_photo_media_unselected) : getResources().getDrawable(R.drawable.ic_photo_media_selected));

        photoCheckImage.setImageDrawable(photoSelected ? getResources().getDrawable(R.drawable.ic_checked_green) : getResources().getDrawable(R.drawable.ic_media_unselected));

        videoMediaImage.setImageDrawable(videoSelected ? getResources().getDrawable(R.drawable.ic_video_media_unselected) : getResources().getDrawable(R.drawable.ic_video_media_selected));

        videoCheckImage.setImageDrawable(videoSelected ? getResources().getDrawable(R.drawable.ic_checked_green) : getResources().getDrawable(R.drawable.ic_media_unselected));

        articleMediaImage.setImageDrawable(articleSelected ? getResources().getDrawable(R.drawable.ic_article_media_unselected) : getResources().getDrawable(R.drawable.ic_article_media_selected));

        articleCheckImage.setImageDrawable(articleSelected ? getResources().getDrawable(R.drawable.ic_checked_green) : getResources().getDrawable(R.drawable.ic_media_unselected));

        // A check mark is hidden, not only swapped, when its type is off.
        photoCheckImage.setVisibility(photoSelected ? View.VISIBLE : View.GONE);
        videoCheckImage.setVisibility(videoSelected ? View.VISIBLE : View.GONE);
        articleCheckImage.setVisibility(articleSelected ? View.VISIBLE : View.GONE);


        // Selected types get white text on a filter_card_red card; unselected ones get
        // filter_card_red text on a white card.
        photoMediaText.setTextColor(photoSelected ? getResources().getColor(R.color.white) : getResources().getColor(R.color.filter_card_red));
        videoMediaText.setTextColor(videoSelected ? getResources().getColor(R.color.white) : getResources().getColor(R.color.filter_card_red));
        articleMediaText.setTextColor(articleSelected ? getResources().getColor(R.color.white) : getResources().getColor(R.color.filter_card_red));

        photoCard.setCardBackgroundColor(photoSelected?getResources().getColor(R.color.filter_card_red):getResources().getColor(R.color.white));
        videoCard.setCardBackgroundColor(videoSelected?getResources().getColor(R.color.filter_card_red):getResources().getColor(R.color.white));
        articleCard.setCardBackgroundColor(articleSelected?getResources().getColor(R.color.filter_card_red):getResources().getColor(R.color.white));

        // at least one media type must stay selected
        if(!photoSelected&&!videoSelected&&!articleSelected)
            selCard.performClick();
    }

    /**
     * With both arguments null, paints whatever SELECTED_COUNTRY holds; otherwise it writes
     * country and paints that. The card argument takes part only in the null check.
     */
    void selectCountry(String country, CardView card) {
        if (country == null && card == null) {
            if (FunctionStack.getSharedString(this, "SELECTED_COUNTRY").equals("IN")) {
                indiaCard.setCardBackgroundColor(getResources().getColor(R.color.filter_card_red));
                usCard.setCardBackgroundColor(getResources().getColor(R.color.white));
            } else if (FunctionStack.getSharedString(this, "SELECTED_COUNTRY").equals("US")) {
                usCard.setCardBackgroundColor(getResources().getColor(R.color.filter_card_red));
                indiaCard.setCardBackgroundColor(getResources().getColor(R.color.white));
            } else {
                // Any stored value other than IN or US is replaced by US and the method calls
                // itself once; the second call matches the US branch, so it cannot recurse again.
                FunctionStack.setSharedString(this, "SELECTED_COUNTRY", "US");
                selectCountry(null, null);
            }
        } else {
            // The code is stored before it is checked, so a value other than IN or US is saved but
            // leaves both cards' colors unchanged.
            FunctionStack.setSharedString(this, "SELECTED_COUNTRY", country);
            if (country != null && country.equals("IN")) {
                indiaCard.setCardBackgroundColor(getResources().getColor(R.color.filter_card_red));
                usCard.setCardBackgroundColor(getResources().getColor(R.color.white));
            } else if (country != null && country.equals("US")) {
                usCard.setCardBackgroundColor(getResources().getColor(R.color.filter_card_red));
                indiaCard.setCardBackgroundColor(getResources().getColor(R.color.white));
            }

        }

    }

    /**
     * Loads the feed-mode media flags from photo, video and link and paints each card to match;
     * the body runs only when both arguments are null, which is how onCreate calls it. Country
     * state is left to selectCountry.
     */
    void restoreFilters(String country, CardView card) {
        if (country == null && card == null) {
            if (FunctionStack.getSharedBoolean(this, "photo")) {
                photoSelected = true;
                photoMediaImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_photo_media_unselected));
                photoCheckImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_checked_green));
                photoCheckImage.setVisibility(View.VISIBLE);
                photoMediaText.setTextColor(getResources().getColor(R.color.white));
            } else {
                photoSelected = false;
                photoMediaImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_photo_media_selected));
                photoCheckImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_media_unselected));
                photoCheckImage.setVisibility(View.GONE);
                photoMediaText.setTextColor(getResources().getColor(R.color.filter_card_red));
            }

            if (FunctionStack.getSharedBoolean(this, "video")) {
                videoSelected = true;
                videoMediaImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_video_media_unselected));
                videoCheckImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_checked_green));
                videoCheckImage.setVisibility(View.VISIBLE);
                videoMediaText.setTextColor(getResources().getColor(R.color.white));
            } else {
                videoSelected = false;
                videoMediaImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_video_media_selected));
                videoCheckImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_checked_green));
                videoCheckImage.setVisibility(View.GONE);
                videoMediaText.setTextColor(getResources().getColor(R.color.filter_card_red));
            }

            if (FunctionStack.getSharedBoolean(this, "link")) {
                articleSelected = true;
                articleMediaImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_article_media_unselected));
                articleCheckImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_checked_green));
                articleCheckImage.setVisibility(View.VISIBLE);
                articleMediaText.setTextColor(getResources().getColor(R.color.white));
            } else {
                articleSelected = false;
                articleMediaImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_article_media_selected));
                articleCheckImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_media_unselected));
                articleCheckImage.setVisibility(View.GONE);
                articleMediaText.setTextColor(getResources().getColor(R.color.filter_card_red));
            }

            // Backgrounds are set once all three flags are known; unlike refreshMediaCards,
            // nothing here forces one type to stay selected, so all three may load as off.
            photoCard.setCardBackgroundColor(photoSelected?getResources().getColor(R.color.filter_card_red):getResources().getColor(R.color.white));
            videoCard.setCardBackgroundColor(videoSelected?getResources().getColor(R.color.filter_card_red):getResources().getColor(R.color.white));
            articleCard.setCardBackgroundColor(articleSelected?getResources().getColor(R.color.filter_card_red):getResources().getColor(R.color.white));
        }
    }

    /**
     * Search-mode counterpart of restoreFilters using the _search keys. It also loads the two
     * country flags, because search mode makes no selectCountry call.
     */
    void restoreSearchFilters(String country, CardView card) {
        if (country == null && card == null) {
            if (FunctionStack.getSharedBoolean(this, "photo_search")) {
                photoSelected = true;
                photoMediaImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_photo_media_unselected));
                photoCheckImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_checked_green));
                photoCheckImage.setVisibility(View.VISIBLE);
                photoMediaText.setTextColor(getResources().getColor(R.color.white));
            } else {
                photoSelected = false;
                photoMediaImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_photo_media_selected));
                photoCheckImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_media_unselected));
                photoCheckImage.setVisibility(View.GONE);
                photoMediaText.setTextColor(getResources().getColor(R.color.filter_card_red));
            }

            if (FunctionStack.getSharedBoolean(this, "video_search")) {
                videoSelected = true;
                videoMediaImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_video_media_unselected));
                videoCheckImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_checked_green));
                videoCheckImage.setVisibility(View.VISIBLE);
                videoMediaText.setTextColor(getResources().getColor(R.color.white));
            } else {
                videoSelected = false;
                videoMediaImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_video_media_selected));
                videoCheckImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_media_unselected));
                videoCheckImage.setVisibility(View.GONE);
                videoMediaText.setTextColor(getResources().getColor(R.color.filter_card_red));
            }

            if (FunctionStack.getSharedBoolean(this, "link_search")) {
                articleSelected = true;
                articleMediaImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_article_media_unselected));
                articleCheckImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_checked_green));
                articleCheckImage.setVisibility(View.VISIBLE);
                articleMediaText.setTextColor(getResources().getColor(R.color.white));
            } else {
                articleSelected = false;
                articleMediaImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_article_media_selected));
                articleCheckImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_media_unselected));
                articleCheckImage.setVisibility(View.GONE);
                articleMediaText.setTextColor(getResources().getColor(R.color.filter_card_red));
            }

            photoCard.setCardBackgroundColor(photoSelected?getResources().getColor(R.color.filter_card_red):getResources().getColor(R.color.white));
            videoCard.setCardBackgroundColor(videoSelected?getResources().getColor(R.color.filter_card_red):getResources().getColor(R.color.white));
            articleCard.setCardBackgroundColor(articleSelected?getResources().getColor(R.color.filter_card_red):getResources().getColor(R.color.white));

            // The search country flags are restored too, so Apply keeps them unless a card is tapped.
            indiaSelected = FunctionStack.getSharedBoolean(this, "IN_SEARCH");
            usSelected = FunctionStack.getSharedBoolean(this, "US_SEARCH");
            // Each country card is painted from its own flag, so both or neither may show
            // filter_card_red if that is what the stored values say.
            indiaCard.setCardBackgroundColor(getResources().getColor(indiaSelected ? R.color.filter_card_red : R.color.white));
            usCard.setCardBackgroundColor(getResources().getColor(usSelected ? R.color.filter_card_red : R.color.white));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Runs on every pause, including when Apply or an outside tap finishes the screen, so the
        // flag is set once the screen has been shown and left.
        FunctionStack.setSharedBoolean(this, "isFilterUsedBefore", true);
    }
}
