/*
 * Screen where the user follows sub categories and personal keywords. onCreateView loads the
 * master category JSON and stored choices, flattens them into a list of one personal row, headers
 * and sub category rows, and shows it through CustomCategoryAdapter. On Done it requires at least
 * two followed sub categories, then stores the selection as JSON, stores the personal tags, posts
 * the combined preferences in the background and logs one analytics event per followed id.
 * Activity, listener and context are fields set from outside or by the lifecycle and cleared on
 * detach and destroy.
 */
package com.app.categories;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.app.custom_classes.FacebookAnalyticsCustomeEvents;
import com.app.custom_classes.OnFragmentInteractionListener;
import com.app.custom_classes.SettingPreferencesHelper;
import com.app.local_log.LocalLog;
import com.app.services.HttpAsyncTaskSaveMyTrenderPref;
import com.app.storage.ConstantStack;
import com.app.storage.FunctionStack;
import com.app.storage.Webservices;
import com.app.trendis.R;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomizeNewFragment extends Fragment implements CategoryInterface {

    /**
     * Set in onAttach and cleared in onDetach; toasts, analytics and the network check all use it.
     */
    private Context context;
    /**
     * Maps each main category name to an array of sub category objects; read by
     * buildCategoryItems.
     */
    private JSONObject masterJson;
    private Activity activity;
    private CustomCategoryAdapter categoryAdapter;
    private SettingPreferencesHelper prefsHelper;
    private FloatingActionButton fab;
    private OnFragmentInteractionListener listener;
    /**
     * Stored selection string read when the view is created; it decides which sub categories start
     * followed.
     */
    private String selectedPref;
    private final String tag = CustomizeNewFragment.class.getSimpleName();
    private JSONObject payload = null;

    public final String comesFromKey = "comesFrom";
    /**
     * Built once per onCreateView and handed to the adapter as the same list, so the adapter shows
     * exactly these items.
     */
    private ArrayList<CategoryBaseItem> categoryItems = null;

    /**
     * Dependencies go into fields, not arguments, so a fragment the system recreates through its
     * empty constructor starts without them until setDependencies is called.
     */
    public static CustomizeNewFragment newInstance(Activity activity, OnFragmentInteractionListener listener) {
        CustomizeNewFragment fragment = new CustomizeNewFragment();
        fragment.activity = activity;
        fragment.listener = listener;
        return fragment;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        outState.putString(comesFromKey, "");
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    /**
     * Fills only the dependencies that are still null, so values given to newInstance are never
     * replaced.
     */
    public void setDependencies(Activity activity, OnFragmentInteractionListener listener) {
        if(this.activity == null) {
            this.activity = activity;
        }
        if(this.listener == null) {
            this.listener = listener;
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View rootView=inflater.inflate(R.layout.fragment_new_customize, container, false);
        payload = new JSONObject();
        prefsHelper = SettingPreferencesHelper.newInstance(activity);
        categoryItems = new ArrayList<>();
        JSONArray preferences = new JSONArray();
        try {
            payload.put("preferences", preferences);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        selectedPref = prefsHelper.userSelectedPref();
        Button buttonDone = (Button) rootView.findViewById(R.id.btnCustomeDone);
        // Same checks and saving as onDoneClicked, but this button also tells the listener "done"
        // before logging analytics.
        buttonDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("DONE", "Done click performed");
                LocalLog.writeLog(tag,"Done click performed",null);

                Map<String, ArrayList<String>> list = categoryAdapter.getSelectedSubCategories();
                // At least two ids must be followed in total across all parents; {news=[a]} counts
                // 1 and is refused, {news=[a], sport=[b]} counts 2 and passes.
                int size = countSelected(list);
                if(list == null || size <= 1) {
                    Toast.makeText(context, "Please follow 2 or more category!!", Toast.LENGTH_LONG).show();
                } else {
                    if (listener != null) {
                        // saveSelection runs first, and submitSelection then builds the request
                        // from the preference string it reads through userSelectedPref.
                        saveSelection(list);
                        ArrayList<String>  categories = categoryAdapter.getPersonalCategories();
                        if (categories != null) {
                            prefsHelper.savePersonalCategory(categories);
                        }
                        submitSelection();
                        listener.onButtonActionPerformed("done");
                        sendAnalytics(list);
                    } else {
                        Log.i("DONE", "mListener is null");
                        Toast.makeText(context, "Something went wrong, Please restart the app!", Toast.LENGTH_LONG).show();
                        LocalLog.writeLog(tag,"mListener is null",null);
                    }
                }
            }
        });
        // The master JSON must be loaded before buildCategoryItems, which iterates its keys.
        masterJson = prefsHelper.getMasterJSONOject();
        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        buildCategoryItems();
        // The fragment itself is passed as the rows' CategoryInterface, so their actions arrive in
        // onCategoryAction.
        categoryAdapter = new CustomCategoryAdapter(this.activity, this, categoryItems);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(
                context, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(categoryAdapter);

        fab = (FloatingActionButton) rootView.findViewById(R.id.fabScroll);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Scrolls smoothly to the last item of the list, 50 ms after the tap.
                view.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        recyclerView.smoothScrollToPosition(categoryItems.size() - 1);
                    }
                }, 50);


            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Scrolling down (positive dy) hides the button and scrolling up shows it again; a
                // dy of 0 changes nothing.
                if (dy > 0 && fab.getVisibility() == View.VISIBLE) {
                    fab.hide();
                } else if (dy < 0 && fab.getVisibility() != View.VISIBLE) {
                    fab.show();
                }
            }
        });

        return rootView;
    }

    /**
     * Sums the id list sizes across all parents, so an empty or null map counts 0.
     */
    private int countSelected(Map<String, ArrayList<String>> categories) {
        int count = 0;
        if (categories != null) {
            for (Map.Entry<String, ArrayList<String>> entry : categories.entrySet()) {
                ArrayList <String > list = entry.getValue();
                if(list.size() > 0) {
                    count  +=list.size();
                }
            }
        }
        return count;
    }

    /**
     * Builds the list in display order: the personal row first, then for each master key a header
     * followed by that key's sub categories. Any exception ends the build silently, keeping only
     * the items added so far; one thrown before the personal row leaves the list empty.
     */
    private void buildCategoryItems() {
        try {
            String version = FunctionStack.getAppVersionName(activity);
            Iterator<String> mainCategories = masterJson.keys();
            String personalCategories = prefsHelper.getSavedPersonalCategory();
            ArrayList<PersonalCategoryEntity> entities = new ArrayList<>();
            // The saved personal string is comma separated, with empty or "null" meaning none;
            // empty pieces are skipped, so "a,,b" yields two entities.
            if (!personalCategories.isEmpty() && !personalCategories.equalsIgnoreCase("null")) {
                String[] subCateList = personalCategories.split(",");
                for (String subCate : subCateList) {
                    if (!subCate.isEmpty()) {
                        entities.add (new PersonalCategoryEntity("Personalise", subCate, "photo,video,link",true));
                    }
                }
            }
            // The personal row is added even with no saved tags, and always at position 0.
            categoryItems.add(new PersonalCategoryItem(entities));
            while (mainCategories.hasNext()) {
                String mainCategory = mainCategories.next();
                categoryItems.add(new MainCategoryItem(mainCategory, mainCategory));
                JSONArray subCategories = masterJson.getJSONArray(mainCategory);
                int subCateCount = subCategories.length();
                for (int i = 0; i < subCateCount; i++) {
                    JSONObject subCategory = subCategories.getJSONObject(i);
                    String subCatName = subCategory.getString("subCatName");
                    // A field whose key is the prefix plus the current app version name overrides
                    // the display name for that version only.
                    if (subCategory.has("trendis_a_v" + version)){
                        subCatName = subCategory.getString("trendis_a_v" + version);}
                    String subCatId = subCategory.getString("subCatId");
                    String mediaType = subCategory.getString("mediaType");
                    String imageURL = subCategory.getString("imageURL");
                    // Whether a row starts followed comes from the stored selection string, looked
                    // up by main category and sub category id.
                    boolean isPreselected = prefsHelper.isThisCategoryPreSelected(selectedPref, mainCategory, subCatId);
                    categoryItems.add(new SubCategoryItem(
                            mainCategory, subCatName,
                            subCatId, mediaType,
                            imageURL, isPreselected));
                }
            }
        } catch (Exception e){}
    }

    /**
     * Sends one event per followed id, to Firebase Analytics under "Customized" and to the custom
     * event logger; the first exception stops the remaining events and is written to the local
     * log.
     */
    private void sendAnalytics(Map<String, ArrayList<String>> categories) {
        try {
            for (Map.Entry<String, ArrayList<String>> entry : categories.entrySet()) {
                ArrayList<String> list = entry.getValue();
                for (int i = 0; i < list.size(); i++) {
                    String subCatName = list.get(i);
                    FirebaseAnalytics mAnalytic = FirebaseAnalytics.getInstance(context);
                    if (mAnalytic != null) {
                        Bundle bundle = new Bundle();
                        bundle.putString("Customized", subCatName);
                        FirebaseAnalytics.getInstance(context).logEvent("Customized", bundle);
                    }
                    FacebookAnalyticsCustomeEvents.fbAnalyticIntsance(context).logCustomizeEvent(subCatName);
                }
            }
        } catch (Exception ex) {
            LocalLog.writeLog(tag,"SendCustomeCatgeAnalyticEvents :",ex);
        }
    }

    /**
     * Serialises the selection as {"preferences":[{"category":"news","subCategories":["a","b"]}]}
     * and stores it as a string; on a JSON error it only logs, and nothing is stored.
     */
    private void saveSelection(Map<String, ArrayList<String>> categories) {
        try {
            JSONObject perf = new JSONObject();
            JSONArray preferences = new JSONArray();
            for (Map.Entry<String, ArrayList<String>> entry : categories.entrySet()) {
                String key = entry.getKey();
                ArrayList<String> list = entry.getValue();
                JSONObject cate = new JSONObject();
                JSONArray subCategories = new JSONArray();
                for (int i = 0; i < list.size(); i++) {
                    subCategories.put(list.get(i));
                }
                cate.put("category", key);
                cate.put("subCategories", subCategories);
                preferences.put(cate);
            }
            perf.put("preferences", preferences);
            prefsHelper.saveUserSelectionString(perf+"");
        } catch (JSONException e) {
            Log.e("AddSelectedTagInTemp", e.toString());
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onDetach() {
        // Context and payload are cleared here, so code running after detach sees a null context.
        super.onDetach();
        context = null;
        payload = null;
    }

    /**
     * Posts the user's preferences in the background. Without a network connection it only shows a
     * toast and returns, so nothing is sent; any other exception is written to the local log.
     */
    public void submitSelection() {
        try {
            if (!FunctionStack.isNetworkConnected(context)) {
                Toast.makeText(context, getResources().getString(R.string.message_internet_not_available),Toast.LENGTH_SHORT).show();
                return;
            }
            String preferences = SettingPreferencesHelper.newInstance(context).userSelectedPref();

            String personalized = FunctionStack.getSharedString(context,ConstantStack.PERSONALIZED_CATEGORIES_KEY);
            JSONArray personalizedCate = null;
            // A stored value of "null" means no personalised tags, and the field is then left out
            // of the request.
            if(!personalized.equalsIgnoreCase("null")) {
               personalizedCate =  FunctionStack.splitToJsonArray(personalized);
            }
            String deviceId = FunctionStack.getAndroidId(context);
            String fbaccountId = FunctionStack.getSharedString(context, "SP_KEY_FB_PROFILE_ID");
            String accessToken = FunctionStack.getSharedString(context, "SP_KEY_FB_ACCESS_TOKEN");
            // Without a stored profile id, the device id is sent as the user id.
            if(fbaccountId.isEmpty() || fbaccountId.equalsIgnoreCase("null")) {
                fbaccountId = deviceId;
            }
            JSONObject pref = null;
            // A parse failure here is only printed: the request still goes out, with pref as far
            // as it was built, or null if the stored string itself did not parse.
            try {
                pref = new JSONObject(preferences);

                if (personalizedCate != null) {
                    pref.put("personalized", personalizedCate);
                }

                pref.put("deviceId", deviceId);
                pref.put("userId", fbaccountId);

                String loginResponse = FunctionStack.getSharedString(context, "LOGIN_RESPONSE");

                // lastLoggedIn is copied from the stored login response when one exists; if that
                // response lacks the field, getString throws and the field is left out.
                if (!loginResponse.equalsIgnoreCase("null")) {
                    JSONObject loginJson = new JSONObject(loginResponse);
                    String lastLoggedIn = loginJson.getString("lastLoggedIn");
                    pref.put("lastLoggedIn", lastLoggedIn);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            String deviceLocality = FunctionStack.getSharedString(context, "DEVICE_LOCALITY");
            // The request runs as an async task against the save preferences URL, so this returns
            // before the server answers.
            new HttpAsyncTaskSaveMyTrenderPref(deviceLocality, fbaccountId, accessToken, pref).execute(Webservices.getSavePreferencesUrl());
        } catch (Exception e) {
            LocalLog.writeLog(tag,"",e);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        activity = null;
    }

    /**
     * Applies the two-selection rule, then saves, stores personal tags, submits and logs
     * analytics, like the Done button but without notifying the listener.
     */
    public void onDoneClicked() {
        Map<String, ArrayList<String>> list = categoryAdapter.getSelectedSubCategories();
        int size = countSelected(list);
        if(list == null || size <= 1) {
            Toast.makeText(context, "Please follow 2 or more category!!", Toast.LENGTH_LONG).show();
        } else {
            if (listener != null) {
                saveSelection(list);
                ArrayList<String>  categories = categoryAdapter.getPersonalCategories();
                if (categories != null) {
                    prefsHelper.savePersonalCategory(categories);
                }
                submitSelection();
                sendAnalytics(list);
            } else {
                Log.i("DONE", "mListener is null");
                Toast.makeText(context, "Something went wrong, Please restart the app!", Toast.LENGTH_LONG).show();
                LocalLog.writeLog(tag,"mListener is null",null);
            }
        }
    }

    /**
     * A done action runs the full save without notifying the listener; any other action only tells
     * the listener "done", with nothing saved.
     */
    @Override
    public void onCategoryAction(boolean isDone, Object object) {
        if (isDone) {
            onDoneClicked();
        } else {
            listener.onButtonActionPerformed("done");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Followed sub categories are saved and sent as they are tapped, and Done saves the rest.
        // Leaving the screen runs the same save only for personal keywords changed since, so a
        // pause neither sends the selection again nor warns about it.
        String saved = prefsHelper.getSavedPersonalCategory();
        // Personal tags are joined with commas and compared with the saved string, "null" read as
        // empty; tags [a, b] against saved "a,b" match and nothing happens, while [a, b, c] runs
        // onDoneClicked with its two-selection check and toast.
        if (!TextUtils.join(",", categoryAdapter.getPersonalCategories()).equals(saved.equalsIgnoreCase("null") ? "" : saved))
            this.onDoneClicked();
    }
}
