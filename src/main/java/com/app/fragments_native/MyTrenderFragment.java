/*
 * Shows a tabbed pager of feed pages: a fixed highlight tab first, then the user's personal
 * categories, then preselected categories, each page created by the nested adapter's getItem as a
 * PlaceholderFragment. addButtons builds the shared data list of tab maps, and the getter helpers
 * read it by position to derive titles, API names, main category names and media types; it also
 * stores the listed categories with a timestamp in shared preferences. Selecting a tab loads the
 * new page, tells the host whether to hide its bottom bar, and pauses video on the page left
 * behind. The selected country is cached in CountryFilter and compared with shared preferences on
 * visibility changes, so a change reloads the current page. Host callbacks go through
 * MyTrenderFragmentInterface.
 */
package com.app.fragments_native;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.app.bottom_nav.SmartFragmentStatePagerAdapter;
import com.app.categories.CustomizeNewFragment;
import com.app.categories.PersonalCategoryEntity;
import com.app.config.RemoteConfig;
import com.app.custom_classes.OnFragmentInteractionListener;
import com.app.custom_classes.SettingPreferencesHelper;
import com.app.storage.FunctionStack;
import com.app.trendis.CustomActivity;
import com.app.trendis.MainDrawerActivity;
import com.app.trendis.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyTrenderFragment extends Fragment implements OnFragmentInteractionListener {

    /**
     * Static, so all instances share it and it holds the hint from the latest setUserVisibleHint
     * call of any of them.
     */
    public static boolean isMyTrenderVisibleToUser;
    private static final String NAME_OF_FRAGMENT_KEY = "NAME_OF_FRAGMENT";
    private final String TAG = MyTrenderFragment.class.getSimpleName();
    private Activity mainDrawerActivity;
    /**
     * One map per tab, with the keys btnName, btnTag, mediaType and btnMainCategoryName; the
     * highlight entry also carries image and color. It is null until addButtons runs, and until
     * then the adapter reports four pages.
     */
    private List<Map<String, Object>> data;
    private SectionsPagerAdapter mSectionsPagerAdapter;
    private String nameOfFragment;
    private ViewPager mViewPager;
    private MyTrenderFragmentInterface mListener;
    private Activity activityContext;
    /**
     * The country last applied to the pages; hasCountryFilterChange compares it with the stored
     * selection and updates it.
     */
    private String CountryFilter;
    private TabLayout tabLayout;

    /**
     * The activity must implement MyTrenderFragmentInterface, because the cast below throws
     * ClassCastException otherwise. The name is kept in the arguments and decides in the getters
     * whether tabs tagged all are renamed.
     */
    public static MyTrenderFragment createInstance(Activity mainDrawerActivity, String name, String countryFilter) {
        MyTrenderFragment fragment = new MyTrenderFragment();
        Bundle args = new Bundle();
        args.putString(NAME_OF_FRAGMENT_KEY, name);
        fragment.setArguments(args);
        // These fields are set only in this factory, not saved in arguments; a fragment rebuilt by
        // the system takes them from the activity it is attached to, in onAttach.
        fragment.mainDrawerActivity = mainDrawerActivity;
        fragment.activityContext = mainDrawerActivity;
        fragment.CountryFilter = countryFilter;
        fragment.mListener = (MyTrenderFragmentInterface) mainDrawerActivity;
        return fragment;
    }

    public MyTrenderFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The factory's activity is kept if one was given; the attach context is used only as a
        // fallback, for a fragment the system rebuilt.
        if (activityContext == null && context != null) {
            activityContext = (Activity) context;
            mainDrawerActivity = activityContext;
            // A rebuilt fragment starts from the stored selection, so its first visibility check
            // finds no change.
            CountryFilter = FunctionStack.getSharedString(context, "SELECTED_COUNTRY");
            // The instanceof test leaves mListener null for a host without the interface; each
            // callback checks for null.
            if (context instanceof MyTrenderFragmentInterface) mListener = (MyTrenderFragmentInterface) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments nameOfFragment stays null, and the title and API-name getters then
        // fall back to "Tab n".
        if (getArguments() != null) {
            nameOfFragment = getArguments().getString(NAME_OF_FRAGMENT_KEY);
        }
    }

    /**
     * Called when the fragment moves from hidden to visible or vice versa.
     * If the selected country changed meanwhile, the current page is reloaded once the fragment is visible again.
     * @param isVisibleToUser
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        isMyTrenderVisibleToUser = isVisibleToUser;
        // Runs on every hint change, including a hide, so CountryFilter is synced each time; a
        // reload happens only when the change is first seen on a visible, resumed call.
        boolean countryChanged = hasCountryFilterChange();
        // isResumed means onCreateView has run, so mViewPager and the adapter exist.
        if (isResumed() && isVisibleToUser && countryChanged) {
            int currentTabPosition = mViewPager.getCurrentItem();
            Fragment fragment = mSectionsPagerAdapter.getRegisteredFragment(currentTabPosition);
            if (fragment instanceof PlaceholderFragment)
                ((PlaceholderFragment) fragment).ReloadCurrentPageOnCountryChange();
        }
    }

    /**
     * Check if country filter got changed
     */
    private boolean hasCountryFilterChange() {
        String selectedCountry = FunctionStack.getSharedString(getActivity(), "SELECTED_COUNTRY");
        // Returns false when either value is null, so a missing stored selection never triggers a
        // reload; a difference only in case, such as "in" against "IN", also counts as unchanged.
        if (selectedCountry != null && CountryFilter != null) {
            boolean countryChanged = !CountryFilter.equalsIgnoreCase(selectedCountry);
            if (countryChanged)
                CountryFilter = selectedCountry;
            return countryChanged;
        }
        return false;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflator, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View viewOfFragment = inflator.inflate(R.layout.fragment_my_trender, container, false);
        try {
            mViewPager = viewOfFragment.findViewById(R.id.container);
            addButtons();

            mSectionsPagerAdapter = new SectionsPagerAdapter(getChildFragmentManager());
            // Keeps two pages on each side of the current one alive, so with the highlight tab
            // selected, tabs 1 and 2 are built as well.
            mViewPager.setOffscreenPageLimit(2);
            mViewPager.setAdapter(mSectionsPagerAdapter);

            ImageView imgAddYourInterest = (ImageView) viewOfFragment.findViewById(R.id.imgAddYourInterest);
            tabLayout = (TabLayout) viewOfFragment.findViewById(R.id.tabs);
            // Creates one tab per adapter page, with titles from getPageTitle.
            tabLayout.setupWithViewPager(mViewPager);
            if (mSectionsPagerAdapter != null)
                mSectionsPagerAdapter.notifyDataSetChanged();

            imgAddYourInterest.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent(activityContext, CustomActivity.class);
                    i.putExtra("comingFrom", "MyTrenderNew");
                    // Started from the activity, so the result arrives in the activity's
                    // onActivityResult under ProfileFragment.SETTING_REQUEST_CODE.
                    activityContext.startActivityForResult(i, ProfileFragment.SETTING_REQUEST_CODE);
                }
            });


            /**
             * Attach lister to the tab layout the perform necessary actions based on the selected tab
             */
            tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    int position = tab.getPosition();
                    /**
                     * Hide keyboard first when switching between the tabs
                     */
                    if (mainDrawerActivity != null) {
                        FunctionStack.hideKeyboard(mainDrawerActivity);
                    }

                    /**
                     * The bottom bar is hidden only while a customize page is shown; feed pages keep it
                     * */
                    if (mSectionsPagerAdapter.getRegisteredFragment(position) instanceof CustomizeNewFragment) {
                        if (mListener != null) mListener.onCustomeFragmentLoaded(true);
                    } else {
                        if (mListener != null) mListener.onCustomeFragmentLoaded(false);
                    }

                    /**
                     * Removes the swipe tutorial overlay the first time the user switches tabs
                     */
                    if (!FunctionStack.getSharedBoolean(activityContext, "SWAP_TUTORIAL")) {
                        FunctionStack.setSharedBoolean(activityContext, "SWAP_TUTORIAL", true);
                        if (mListener != null) {
                            mListener.onButtonActionPerformed("remove_welcome");
                            MainDrawerActivity.isSyncing = true;
                        }
                    }

                    /**
                     * Load data of the selected tab if it is a PlaceholderFragment
                     */
                    Fragment fragment = mSectionsPagerAdapter.getRegisteredFragment(position);
                    // instanceof is false for null, so a page that has not been built or
                    // registered yet is skipped here.
                    if (fragment instanceof PlaceholderFragment) {
                        ((PlaceholderFragment) fragment).loadDataInFragment();
                    }

                    Fragment fragmentmanage = mSectionsPagerAdapter.getRegisteredFragment(position);
                    if (fragmentmanage instanceof CustomizeNewFragment) {
                        ((CustomizeNewFragment) fragmentmanage).setDependencies(mainDrawerActivity, MyTrenderFragment.this);
                    }
                    // Records the selected tab index in a static field of MainDrawerActivity.
                    MainDrawerActivity.pageNumber = position;
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                    final int position = tab.getPosition();
                    // The pause is posted with a 10 ms delay on a Handler created on this thread,
                    // so it runs after the tab change has been handled; the position is captured
                    // as final for the runnable.
                    new Handler().postDelayed(
                            new Runnable() {
                                public void run() {
                                    Fragment fragment = mSectionsPagerAdapter.getRegisteredFragment(position);
                                    if (fragment instanceof PlaceholderFragment) {
                                        ((PlaceholderFragment) fragment).pauseVideoIfRunning();
                                    }
                                }
                            },
                            10);
                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {

                }
            });

        } catch (Exception e) {
            // Any failure while wiring the pager is only logged, and the inflated view is returned
            // anyway, possibly without an adapter or listeners.
            Log.e(TAG, e.getMessage());
        }
        return viewOfFragment;
    }

    /**
     * Implemented by the host activity: the boolean tells whether a customize page is showing, and
     * the string names an action such as remove_welcome.
     */
    public interface MyTrenderFragmentInterface {
        public void onCustomeFragmentLoaded(boolean value);

        public void onButtonActionPerformed(String action);
    }

    private class SectionsPagerAdapter extends SmartFragmentStatePagerAdapter {

        SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // getItem is called to instantiate the fragment for the given page.
            SettingPreferencesHelper settingPreferencesHelper = SettingPreferencesHelper.newInstance(mainDrawerActivity);
            String appVersion = FunctionStack.getAppVersionName(mainDrawerActivity);
            // Both names come from the data entry at the tab's own position and are passed to the
            // new page, together with its media type.
            String mainCategoryName = getMainCategoryName(position);
            String subCategoryApiName = getSubcategoryApiName(position);

            RemoteConfig remoteConfig = new RemoteConfig();
            remoteConfig.showTrending = settingPreferencesHelper.checkFeedTitleDisplayState(subCategoryApiName, appVersion);
            remoteConfig.showCategories = settingPreferencesHelper.checkFeedSocialIconDisplayState(subCategoryApiName, appVersion);
            remoteConfig.showSearch = settingPreferencesHelper.checkFeedActionFooterIconDisplayState(subCategoryApiName, appVersion);


            // Read when the page is created, so pages built later use the current selection; pages
            // that already exist rely on the reload in setUserVisibleHint.
            final String selectedCountryCode = FunctionStack.getSharedString(activityContext, "SELECTED_COUNTRY");
            String mediaTypeNew = getMediaType(position);
            return PlaceholderFragment.newInstance(MyTrenderFragment.this, activityContext, selectedCountryCode, mainCategoryName, subCategoryApiName, mediaTypeNew);
        }

        @Override
        public int getCount() {
            // Four pages are reported until data is built; for those positions each helper falls
            // back to "Tab n" or the default media type.
            return data != null ? data.size() : 4;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getSubcategoryTitleName(position);
        }
    }

    /**
     * Rebuilds data in tab order. Example: with personal categories P1 and P2 and preselected S1
     * to S3, the list becomes Top 10, P1, P2, S1, S2, S3, because each personal entry is inserted
     * at the next index after the highlight.
     */
    void addButtons() {
        data = new ArrayList<Map<String, Object>>();
        String appVersionName = FunctionStack.getAppVersionName(mainDrawerActivity);
        // The empty list created above is replaced by the stored preselected categories, which
        // form the tail of the tabs.
        data = SettingPreferencesHelper.newInstance(getActivity()).getPreselectedCategories(appVersionName);

        Map<String, Object> mapHashTag = new HashMap<>();
        mapHashTag.put("btnName", "Top 10");
        mapHashTag.put("btnTag", "highlight");
        mapHashTag.put("mediaType", "photo,video,link");
        mapHashTag.put("btnMainCategoryName", "Highlight");
        // Only the highlight entry carries an image and a color.
        mapHashTag.put("image", this.getResources().getDrawable(R.drawable.image_loading_error));
        mapHashTag.put("color", this.getResources().getColor(R.color.color_humor_dailyhumor));
        data.add(0, mapHashTag);

        ArrayList<PersonalCategoryEntity> personalCategoryForMyTrender = SettingPreferencesHelper.newInstance(mainDrawerActivity).getPersonalCategoryForMyTrender();

        if (personalCategoryForMyTrender != null) {
            int position = 1;
            for (PersonalCategoryEntity cate : personalCategoryForMyTrender) {
                Map<String, Object> map = new HashMap<>();
                map.put("btnName", cate.categoryName);
                map.put("btnTag", cate.categoryName);
                map.put("mediaType", cate.mediaType);
                map.put("btnMainCategoryName", cate.mainCategoryName);
                data.add(position, map);
                position++;
            }
        }

        // Every tab but the highlight one, as "subcategory:maincategory" with the time it was listed:
        // the categories NotificationService picks its trending feeds from.
        JSONArray categoryDates = new JSONArray();
        // Starts at 1 to skip the highlight tab. An entry with btnTag "news" and main category
        // "Infotainment" gives the key news:Infotainment.
        for (int i = 1; i < data.size(); i++) {
            try {
                categoryDates.put(new JSONObject().put(getSubcategoryApiName(i) + ":" + getMainCategoryName(i), getCurrentDateTime()));
            } catch (JSONException e) {
                Log.e(TAG, e.toString());
            }
        }
        // Each rebuild replaces the stored list, so it follows the current tabs.
        FunctionStack.setSharedString(getActivity(), "SP_KEY_DATE_FOR_SELECTED_CATEGORIES", categoryDates.toString());
    }

    /**
     * Formats the current time with the pattern and parses it back, which drops milliseconds. The
     * returned text is the Date's own toString form, not the pattern's form, and it is null if
     * parsing fails.
     */
    String getCurrentDateTime() {
        SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);

        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        String date_String = formatter.format(new Date());

        Log.v("Current Date String is:", "" + date_String);
        Date stringToDate = null;
        try {
            stringToDate = simpleDate.parse(date_String);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return stringToDate != null ? stringToDate.toString() : null;

    }


    /**
     * Passes the flag on to the host; it is dropped when no listener is set.
     */
    @Override
    public void onCustomeFragmentLoaded(boolean value) {
        if (mListener != null) {
            mListener.onCustomeFragmentLoaded(value);
        }
    }

    @Override
    public void onLoadMore() {

        // Index 1 is the first tab after Top 10, which is the first personal category when there
        // is one.
        if (mViewPager != null)
            mViewPager.setCurrentItem(1);
    }

    /**
     * Forwards the action name to the host unchanged, or drops it when no listener is set.
     */
    @Override
    public void onButtonActionPerformed(String action) {
        if (mListener != null) {
            mListener.onButtonActionPerformed(action);
        }
    }

    /**
     * Rebuilds the tab list and installs a new adapter, so every page is created again from the
     * new data; does nothing before onCreateView has set mViewPager.
     */
    public void DataSetChanged() {
        if (mViewPager != null) {
            addButtons();
            mSectionsPagerAdapter = new SectionsPagerAdapter(getChildFragmentManager());
            mViewPager.setAdapter(mSectionsPagerAdapter);
            mSectionsPagerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Falls back to "Tab n" when anything throws, such as a null nameOfFragment or a position past
     * the end of the list. In the mytrender fragment a tab tagged all shows its main category
     * name, with Infotainment and Sports normalized in case.
     */
    private String getSubcategoryTitleName(int position) {
        String temp = "Tab " + position;
        try {
            if (nameOfFragment.equals("mytrender")) {
                // The tag is compared case-sensitively here but case-insensitively in
                // getSubcategoryApiName, so a tag of "ALL" takes its title from btnName while its
                // API name is still derived from the main category.
                if (data.get(position).get("btnTag").equals("all")) {
                    temp = data.get(position).get("btnMainCategoryName").toString();
                    if (temp.equalsIgnoreCase("infotainment")) temp = "Infotainment";
                    else if (temp.equalsIgnoreCase("sports")) temp = "Sports";
                    else temp = (String) data.get(position).get("btnMainCategoryName");
                } else {
                    temp = (String) data.get(position).get("btnName");
                }
            } else {
                temp = (String) data.get(position).get("btnName");
            }
        } catch (Exception e) {
        }

        return temp;
    }

    /**
     * Differs from the title only for sports: an entry tagged all with main category SPORTS gets
     * the title Sports but the API name all. Other entries tagged all use the main category, and
     * the rest use btnTag.
     */
    private String getSubcategoryApiName(int position) {
        String temp = "Tab " + position;
        try {
            if (nameOfFragment.equals("mytrender")) {
                if (data.get(position).get("btnTag").toString().equalsIgnoreCase("all")) {
                    temp = data.get(position).get("btnMainCategoryName").toString();
                    if (temp.equalsIgnoreCase("infotainment"))
                        temp = "Infotainment";
                    else if (temp.equalsIgnoreCase("sports"))
                        temp = "all";
                    else temp = (String) data.get(position).get("btnMainCategoryName");
                } else {
                    temp = (String) data.get(position).get("btnTag");
                }
            } else {
                temp = (String) data.get(position).get("btnTag");
            }
        } catch (Exception e) {
        }

        return temp;
    }

    /**
     * The fallback applies only when the lookup throws; an entry without a btnMainCategoryName key
     * yields null, since casting a null value succeeds.
     */
    private String getMainCategoryName(int position) {
        String temp = "Tab " + position;
        try {
            temp = (String) data.get(position).get("btnMainCategoryName");
        } catch (Exception e) {
        }
        return temp;
    }

    /**
     * The default applies only when the lookup throws; an entry without a mediaType key yields
     * null.
     */
    private String getMediaType(int position) {
        String mediaType = "photo,video,link";
        try {
            mediaType = (String) data.get(position).get("mediaType");
        } catch (Exception e) {
        }
        return mediaType;
    }
}
