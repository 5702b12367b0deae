/*
 * Hosts the app's main screen: four tab fragments in a pager, switched from a bottom navigation
 * bar. Selecting a tab moves the pager, recolours the status bar and shows or hides a floating
 * action menu that forwards album create and delete requests to the bookmark page. Visited tabs
 * are kept in tabHistory, which onBackPressed walks backwards before asking to exit. While
 * resumed, a one-minute timer may show a one-time rating dialog. Fragment callbacks and activity
 * results hide or restore the navigation bar and refresh the feed fragment.
 */
package com.app.trendis;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.annotation.ColorRes;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;

import com.app.bottom_nav.BottomBarAdapter;
import com.app.bottom_nav.NoSwipePager;
import com.app.custom_classes.OnFragmentInteractionListener;
import com.app.fragments_native.EmptyFragment;
import com.app.fragments_native.MyTrenderFragment;
import com.app.fragments_native.ProfileFragment;
import com.app.fragments_native.RateUsFragment;
import com.app.search.SearchFragmentNew;
import com.app.services.NotificationService;
import com.app.sharepad.SavedFragment;
import com.app.storage.FunctionStack;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigationItem;
import com.bumptech.glide.Glide;
import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MainBottomActivity extends AppCompatActivity implements View.OnClickListener, OnFragmentInteractionListener, MyTrenderFragment.MyTrenderFragmentInterface, SavedFragment.FragmentCommunicator {


    /**
     * One colour resource per navigation item, passed to each AHBottomNavigationItem; every entry
     * is white, so the items do not differ in colour.
     */
    private final int[] tabColors = new int[]{
            R.color.white,
            R.color.white,
            R.color.white,
            R.color.white,
            R.color.white,
            R.color.white,

    };
    private NoSwipePager viewPager;
    private AHBottomNavigation bottomNavigation;
    private BottomBarAdapter pagerAdapter;
    /**
     * Set in onStart and cleared in onPause, and read only by the rating timer's onFinish. A pause
     * followed by a resume without an onStop leaves it false until the next onStart.
     */
    private boolean isStarted;
    private FloatingActionsMenu fabMenu;
    private FloatingActionButton deleteAlbumFab, createAlbumFab;
    /**
     * Set on each timer tick rather than when the timer starts, and cleared on finish and in
     * onPause. onResume starts a new timer only while it is false.
     */
    private boolean isRateUsTimerRunning;
    private RelativeLayout fabBackground;
    /**
     * Keys are tab indexes in order of first visit; the string values are never read. Putting an
     * existing key keeps its old position, so visiting 0, 2, 1, 2 leaves the order 0, 2, 1.
     */
    private Map<Integer, String> tabHistory = new LinkedHashMap<>();

    @Override
    protected void onPause() {
        super.onPause();
        // The running timer is not cancelled here; clearing the flag only lets the next onResume
        // start another one.
        isRateUsTimerRunning = false;
        isStarted = false;
    }

    @Override
    protected void onStart() {
        super.onStart();
        isStarted = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_bottom);
        // Copies the stored id into a static application field before the pager and its fragments
        // are built.
        TrendisApp.feedGerId = FunctionStack.getSharedLong(getApplicationContext(), "FEED_GER_ID");

        // Runs on every onCreate, including recreation after a configuration change.
        startService(new Intent(this, NotificationService.class));
        setStatusBarColor(R.color.ColorStatusBarRED);

        // Assigns viewPager and pagerAdapter, which the FAB and tab listeners below dereference
        // when they fire.
        setupViewPager();

        fabMenu = (FloatingActionsMenu) findViewById(R.id.fabDeleteMenu);
        deleteAlbumFab = (FloatingActionButton) findViewById(R.id.fabDeleteAlbum);
        createAlbumFab = (FloatingActionButton) findViewById(R.id.fabCreatAlbum);
        fabBackground = (RelativeLayout) findViewById(R.id.fabRedBack);

        deleteAlbumFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only when the visible page is a SavedFragment. instanceof is false for
                // null, so a page with no registered fragment is skipped.
                if (pagerAdapter.getRegisteredFragment(viewPager.getCurrentItem()) instanceof SavedFragment) {
                    ((SavedFragment) pagerAdapter.getRegisteredFragment(viewPager.getCurrentItem())).showDeleteAlbumDialog();
                }
                if (fabMenu.isExpanded())
                    fabMenu.collapse();
                // The overlay is hidden even when the menu was already collapsed or the page was
                // not the bookmark page.
                fabBackground.setVisibility(View.GONE);
            }
        });
        createAlbumFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pagerAdapter.getRegisteredFragment(viewPager.getCurrentItem()) instanceof SavedFragment) {
                    ((SavedFragment) pagerAdapter.getRegisteredFragment(viewPager.getCurrentItem())).showCreateAlbumDialog();

                }
                if (fabMenu.isExpanded())
                    fabMenu.collapse();
                fabBackground.setVisibility(View.GONE);
            }
        });
        fabBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fabMenu.isExpanded())
                    fabMenu.collapse();
                fabBackground.setVisibility(View.GONE);
            }
        });
        // Matches the overlay to the menu's state at creation; the update listener keeps it in
        // step afterwards.
        fabBackground.setBackgroundColor(fabMenu.isExpanded() ? getResources().getColor(R.color.BoottomRED) : Color.TRANSPARENT);
        // Ties the two child buttons and the dimming overlay to the menu: visible and tinted while
        // expanded, gone and transparent once collapsed.
        fabMenu.setOnFloatingActionsMenuUpdateListener(new FloatingActionsMenu.OnFloatingActionsMenuUpdateListener() {
            @Override
            public void onMenuExpanded() {
                deleteAlbumFab.setVisibility(View.VISIBLE);
                createAlbumFab.setVisibility(View.VISIBLE);
                fabBackground.setBackgroundColor(getResources().getColor(R.color.BoottomRED));
                fabBackground.setVisibility(View.VISIBLE);
            }

            @Override
            public void onMenuCollapsed() {
                deleteAlbumFab.setVisibility(View.GONE);
                createAlbumFab.setVisibility(View.GONE);
                fabBackground.setBackgroundColor(Color.TRANSPARENT);
                fabBackground.setVisibility(View.GONE);
            }
        });

        // Initialize Bottom Navigation View
        bottomNavigation = (AHBottomNavigation) findViewById(R.id.bottom_navigation);
        // Colours and title mode are set, then the items are added, then tab 0 is selected and
        // recorded, so back pressed on the first tab finds only itself in the history.
        disableTranslucentNavigation();
        setupBottomNavigation(R.color.ColorRED);
        addNavigationItems();
        bottomNavigation.setCurrentItem(0);
        tabHistory.put(0, "MyTrenderTab");
        bottomNavigation.setOnTabSelectedListener(new AHBottomNavigation.OnTabSelectedListener() {
            @Override
            public boolean onTabSelected(int position, boolean wasSelected) {
                // Only tab 2 shows the FAB menu and uses a black status bar; every other branch
                // hides the menu and its overlay and uses the red status bar.
                switch (position) {
                    case 0:
                        // Re-putting a key does not move it in the LinkedHashMap, so the history
                        // keeps first-visit order.
                        tabHistory.put(0, "MyTrenderTab");
                        setInteractive(true);
                        fabMenu.setVisibility(View.GONE);
                        fabBackground.setVisibility(View.GONE);

                        setStatusBarColor(R.color.ColorStatusBarRED);
                        break;
                    case 1:
                        tabHistory.put(1, "SearchTab");
                        setInteractive(true);
                        fabMenu.setVisibility(View.GONE);
                        fabBackground.setVisibility(View.GONE);

                        setStatusBarColor(R.color.ColorStatusBarRED);
                        break;
                    case 2:
                        tabHistory.put(2, "BookmarkTab");
                        setInteractive(false);
                        fabBackground.setVisibility(View.GONE);
                        fabMenu.setVisibility(View.VISIBLE);

                        setStatusBarColor(R.color.black);
                        break;
                    case 3:
                        tabHistory.put(3, "SettingTab");
                        setInteractive(false);
                        fabMenu.setVisibility(View.GONE);
                        fabBackground.setVisibility(View.GONE);

                        setStatusBarColor(R.color.ColorStatusBarRED);
                        break;
                    // Any other position leaves the history unchanged.
                    default:
                        setStatusBarColor(R.color.ColorStatusBarRED);
                        fabMenu.setVisibility(View.GONE);
                        fabBackground.setVisibility(View.GONE);

                        setInteractive(false);
                }
                // The pager is moved only on a real tab change. Reselecting the current tab still
                // reapplies the status bar colour and the FAB menu's visibility.
                if (!wasSelected)
                    viewPager.setCurrentItem(position);


                return true;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Keeps the soft keyboard hidden whenever the screen returns to the front.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // Once the stored done flag is true, no timer is started again.
        if (!FunctionStack.getSharedBoolean(this, "RATE_US_DONE") && !isRateUsTimerRunning) {
            // Runs 60 000 ms with a tick every 1 000 ms. It is not tied to the lifecycle and keeps
            // running after the activity pauses.
            new CountDownTimer(60000, 1000) {

                @Override
                public void onTick(long millisUntilFinished) {
                    isRateUsTimerRunning = true;
                    Log.i("RATE_US_DONE", "running");
                }

                @Override
                public void onFinish() {
                    isRateUsTimerRunning = false;
                    Log.i("RATE_US_DONE", "finish");
                    // isStarted is cleared in onPause, so the dialog is skipped if the activity
                    // went to the background before the minute ran out. The done flag is then not
                    // set, and a later resume tries again. A timer left from an earlier resume may
                    // have shown it already.
                    if (isStarted && !FunctionStack.getSharedBoolean(MainBottomActivity.this, "RATE_US_DONE"))
                        try {
                            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                            ft.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);

                            DialogFragment newFragment = RateUsFragment.newInstance();
                            // Not cancelable, so it closes only through the fragment's own
                            // controls.
                            newFragment.setCancelable(false);
                            newFragment.show(ft, "dialog");
                            // Set only after show returns; if the transaction throws, the empty
                            // catch skips this line and a later resume tries again.
                            FunctionStack.setSharedBoolean(MainBottomActivity.this, "RATE_US_DONE", true);
                        } catch (Exception e) {
                        }
                }
            }.start();
        }
    }

    /**
     * Takes a colour resource id, not a colour value. Before Lollipop it does nothing; a bad id
     * makes ContextCompat.getColor throw, and the exception is caught and printed.
     */
    void setStatusBarColor(int color) {
        try {if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // The window must draw system bar backgrounds, and translucent status must be off, for
            // setStatusBarColor to be applied.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(ContextCompat.getColor(this,
                    color));
        }

        }catch (Exception e){
            e.printStackTrace();
        }
    }


    private void setupViewPager() {
        viewPager = (NoSwipePager) findViewById(R.id.viewpager);
        viewPager.setPagingEnabled(false);
        // With four pages, a limit of five keeps every page's fragment alive. The code below
        // relies on this when it looks up fragments for pages other than the current one.
        viewPager.setOffscreenPageLimit(5);
        pagerAdapter = new BottomBarAdapter(getSupportFragmentManager());
        // Add order fixes the page indexes (0 feed, 1 search, 2 bookmark, 3 settings). It must
        // match the item order in addNavigationItems and the cases in the tab listener.
        pagerAdapter.addFragment(createFragment("Feeds"));
        pagerAdapter.addFragment(createFragment("Search"));
        pagerAdapter.addFragment(createFragment("Bookmark"));
        pagerAdapter.addFragment(createFragment("Settings"));

        viewPager.setAdapter(pagerAdapter);

    }

    @NonNull
    private Fragment createFragment(String title) {
        // Returned as is for any title not matched below.
        Fragment fragment = new EmptyFragment();
        switch (title) {
            //Starting bottom bar fragments

            case "Feeds": {
                // The selected country is read once, at creation; later changes reach this
                // fragment only through DataSetChanged calls.
                fragment = MyTrenderFragment.createInstance(this, "mytrender", FunctionStack.getSharedString(getApplicationContext(), "SELECTED_COUNTRY"));
                break;
            }
            case "Search": {
                fragment = SearchFragmentNew.newInstance(true, "", MainBottomActivity.this);
                break;
            }
            case "Bookmark": {

                fragment = SavedFragment.newInstance("sharepad", this, this);
                break;
            }

            case "Settings": {
                fragment = ProfileFragment.newInstance(null);
                break;
            }
        }

        return fragment;
    }

    public void disableTranslucentNavigation() {
        bottomNavigation.setTranslucentNavigationEnabled(false);
    }

    /**
     * color is a resource id for the first coloured-mode colour. Accent and inactive colours are
     * both white.
     */
    private void setupBottomNavigation(int color) {

        bottomNavigation.setDefaultBackgroundColor(Color.WHITE);
        bottomNavigation.setAccentColor(getColorValue(R.color.white));
        bottomNavigation.setInactiveColor(getColorValue(R.color.white));
        bottomNavigation.setColoredModeColors(getResources().getColor(color), getColorValue(R.color.feed_title_color));
        bottomNavigation.setColored(true);
        bottomNavigation.setTitleState(AHBottomNavigation.TitleState.ALWAYS_SHOW);


    }

    private void addNavigationItems() {

        AHBottomNavigationItem item1 = new AHBottomNavigationItem(R.string.my_trender, R.drawable.ic_rss_feed_bottom_24dp, tabColors[0]);
        AHBottomNavigationItem item2 = new AHBottomNavigationItem(R.string.my_search, R.drawable.ic_search_gray_24dp, tabColors[1]);
        AHBottomNavigationItem item3 = new AHBottomNavigationItem(R.string.my_bookmark, R.drawable.ic_bookmark_border_bottam_24dp, tabColors[2]);
        AHBottomNavigationItem item4 = new AHBottomNavigationItem(R.string.my_setting, R.drawable.ic_red_settings, tabColors[2]);


        bottomNavigation.addItem(item1);
        bottomNavigation.addItem(item2);
        bottomNavigation.addItem(item3);
        bottomNavigation.addItem(item4);
    }

    private int getColorValue(@ColorRes int colorRes) {
        return ContextCompat.getColor(this, colorRes);
    }

    @Override
    public void onClick(View view) {
        // The switch has no cases, so clicks routed here do nothing.
        switch (view.getId()) {

        }

    }

    /**
     * true hides the navigation bar and false restores it. Failures are only logged, so the bar
     * stays as it was.
     */
    @Override
    public void onCustomeFragmentLoaded(boolean loaded) {
        try {
            if (loaded)
                bottomNavigation.hideBottomNavigation();
            else
                bottomNavigation.restoreBottomNavigation();
        } catch (Exception e) {
            Log.e("MainBottomActivity :", e.toString());
       }
    }

    @Override
    public void onButtonActionPerformed(String action) {
        // "remove_welcome" and "done" share one branch; any other action is ignored.
        switch (action) {
            case "remove_welcome":
            case "done":
                try {
                    hideKeyboard();
                    setInteractive(true);
                    bottomNavigation.restoreBottomNavigation();
                    // The feed is refreshed only if it is the visible page. Any exception in this
                    // block is swallowed.
                    if (pagerAdapter.getRegisteredFragment(viewPager.getCurrentItem()) instanceof MyTrenderFragment)
                        ((MyTrenderFragment) pagerAdapter.getRegisteredFragment(viewPager.getCurrentItem())).DataSetChanged();
                } catch (Exception e) {

                }
                break;

        }
    }

    public void hideKeyboard() {
        // With no focused view there is no window token to use, so nothing is hidden.
        if (getCurrentFocus() != null) {

            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputManager != null)
                inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }


    @Override
    public void onFragmentEvent(String event) {
        // The event text is ignored. The bookmark page is refreshed only when it is the visible
        // page.
        if (pagerAdapter.getRegisteredFragment(viewPager.getCurrentItem()) instanceof SavedFragment)
            ((SavedFragment) pagerAdapter.getRegisteredFragment(viewPager.getCurrentItem())).refresh();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Dispatches on the result code, not the request code. 124 and 125 both return to tab 0
        // and refresh. 989 refreshes without changing tab, and only when the extra comingFrom
        // equals "mytrender_settings" ignoring case.
        switch (resultCode) {
            case 124:
                try {
                    if (data != null) {
                        hideKeyboard();
                        setInteractive(true);
                        bottomNavigation.setCurrentItem(0);
                        bottomNavigation.restoreBottomNavigation();
                        // With the pages built in createFragment, only page 0 holds a
                        // MyTrenderFragment, so the checks for pages 1 and 2 fail instanceof.
                        if (pagerAdapter.getRegisteredFragment(0) instanceof MyTrenderFragment)
                            ((MyTrenderFragment) pagerAdapter.getRegisteredFragment(0)).DataSetChanged();
                        if (pagerAdapter.getRegisteredFragment(1) instanceof MyTrenderFragment)
                            ((MyTrenderFragment) pagerAdapter.getRegisteredFragment(1)).DataSetChanged();
                        if (pagerAdapter.getRegisteredFragment(2) instanceof MyTrenderFragment)
                            ((MyTrenderFragment) pagerAdapter.getRegisteredFragment(2)).DataSetChanged();
                    }
                } catch (Exception e) {
                }

                break;
            case 125:
                if (data != null) {
                    try {
                        hideKeyboard();
                        setInteractive(true);
                        bottomNavigation.setCurrentItem(0);
                        bottomNavigation.restoreBottomNavigation();
                        if (pagerAdapter.getRegisteredFragment(0) instanceof MyTrenderFragment)
                            ((MyTrenderFragment) pagerAdapter.getRegisteredFragment(0)).DataSetChanged();
                        if (pagerAdapter.getRegisteredFragment(1) instanceof MyTrenderFragment)
                            ((MyTrenderFragment) pagerAdapter.getRegisteredFragment(1)).DataSetChanged();
                        if (pagerAdapter.getRegisteredFragment(2) instanceof MyTrenderFragment)
                            ((MyTrenderFragment) pagerAdapter.getRegisteredFragment(2)).DataSetChanged();
                    } catch (Exception e) {
                    }
                }
                break;

            case 989:


                if (data != null && data.getExtras() != null) {
                    String commingFrom = data.getExtras().getString("comingFrom");
                    if (commingFrom != null && commingFrom.equalsIgnoreCase("mytrender_settings")) {
                        try {
                            hideKeyboard();
                            setInteractive(true);
                            bottomNavigation.restoreBottomNavigation();
                            if (pagerAdapter.getRegisteredFragment(0) instanceof MyTrenderFragment)
                                ((MyTrenderFragment) pagerAdapter.getRegisteredFragment(0)).DataSetChanged();
                            if (pagerAdapter.getRegisteredFragment(1) instanceof MyTrenderFragment)
                                ((MyTrenderFragment) pagerAdapter.getRegisteredFragment(1)).DataSetChanged();
                            if (pagerAdapter.getRegisteredFragment(2) instanceof MyTrenderFragment)
                                ((MyTrenderFragment) pagerAdapter.getRegisteredFragment(2)).DataSetChanged();
                        } catch (Exception e) {
                        }
                    }
                }
                break;


        }
    }

    @Override
    public void onBackPressed() {
        // Iterates over a reversed copy of the keys, so removing from tabHistory inside the loop
        // is allowed. Example with history 0, 2, 1 and tab 1 showing: 1 is removed, tab 2 is
        // selected, and the loop stops with history 0, 2.
        List<Integer> keys = new ArrayList<>(tabHistory.keySet());
        Collections.reverse(keys);
        for (Integer tab : keys) {
            // tab is an Integer and getCurrentItem returns an int, so == unboxes and compares
            // values.
            if (tab == bottomNavigation.getCurrentItem()) {
                tabHistory.remove(tab);
            } else {
                bottomNavigation.setCurrentItem(tab);
                // True only when stepping back onto tab 0 as its last entry. The exit prompt then
                // appears as tab 0 is reached, and the history still holds 0.
                if (tabHistory.size() == 1 && bottomNavigation.getCurrentItem() == 0) {

                    // The 60 ms delay posts the prompt after the tab switch has been handled.
                    final Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            new AlertDialog.Builder(MainBottomActivity.this)
                                    .setMessage("Are you sure you want to exit?")
                                    .setNegativeButton(android.R.string.no, null)
                                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                                        public void onClick(DialogInterface dialog, int which) {
                                            // Calls the inherited back handling directly, skipping
                                            // this override and its tab history.
                                            MainBottomActivity.super.onBackPressed();
                                            finish();
                                        }
                                    }).create().show();

                        }
                    }, 60);


                }
                break;
            }
        }

        // Empty only after the loop removed the current tab and found no earlier one. Example:
        // history {0} with tab 0 showing becomes empty, and the exit prompt follows. Otherwise the
        // activity is never left without confirmation.
        if(tabHistory.size()==0){
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    new AlertDialog.Builder(MainBottomActivity.this)
                            .setMessage("Are you sure you want to exit?")
                            .setNegativeButton(android.R.string.no, null)
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int which) {
                                    MainBottomActivity.super.onBackPressed();
                                    finish();
                                }
                            }).create().show();

                }
            }, 60);
        }

    }

    @Override
    public void onLoadMore() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Frees Glide's in-memory image cache when the activity is destroyed.
        Glide.get(this).clearMemory();
    }
    private void setInteractive(boolean isInteractive) {
    }

}
