/*
 * Builds a tabbed pager of saved albums from category data that FunctionStack returns for
 * "sharepad", with one PlaceholderSharepadFragment per entry, and lets the user add or remove
 * albums through dialogs. Each album change is written to the local DatabaseHandler first. When
 * the device is online, CreateAndDeleteAlbumAsyncTask then posts a JSON body to the create or
 * delete web service through sendJsonPost and shows a toast based on the reply. The host learns of
 * changes through FragmentCommunicator events. loadTabs must fill tabData before a
 * SectionsPagerAdapter is set, since the adapter's count, titles and tags all read that list;
 * refresh repeats this pair.
 */
package com.app.sharepad;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.PopupMenu;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.app.bottom_nav.SmartFragmentStatePagerAdapter;
import com.app.database.DatabaseHandler;
import com.app.storage.ConstantStack;
import com.app.storage.FunctionStack;
import com.app.storage.Webservices;
import com.app.trendis.R;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the saved albums as tabs and lets the user create and delete albums.
 */
public class SavedFragment extends Fragment
{
    /**
     * Read from the arguments in onCreate. getTabTitle and getTabTag choose their rules by
     * comparing it with "sharepad" and "mytrender".
     */
    String fragmentName;
    /**
     * Set only by newInstance and not kept in the arguments, so it may be null; every call site
     * checks it first.
     */
    FragmentCommunicator communicator;
    private ViewPager viewPager;
    private SectionsPagerAdapter pagerAdapter;
    /**
     * Maps from FunctionStack.getCategoryButtons, read by the keys "btnTag", "btnName" and
     * "btnMainCategoryName". While it is null the adapter still reports one page.
     */
    private List<Map<String, Object>> tabData;
    private DatabaseHandler databaseHandler;
    private TabLayout tabLayout;
    /**
     * Given by newInstance or, if that left it null, taken from the context in onAttach. Dialogs,
     * toasts, the database handler and the async task all use it.
     */
    private Activity activity;
    private LinearLayout toolTipLayout;
    private final static String TAG = "SavedFragment";
    /**
     * Static, so the last stored event is shared by every instance. Only album creation writes it.
     */
    private static String lastEvent = "";
    /**
     * Callback through which the fragment tells its host that an album was added or deleted, using
     * the event names "AlbumAdded" and "AlbumDeleted".
     */
    public interface FragmentCommunicator
    {
        public void onFragmentEvent(String event);
    }

    /**
     * Only the name goes into the arguments bundle. The communicator and activity are plain
     * fields, so a fragment that the system recreates from its arguments comes back with the name
     * but without them.
     */
    public static SavedFragment newInstance(String fragmentName, Activity activity, FragmentCommunicator pCommunicator)
    {
        SavedFragment fragment = new SavedFragment();
        Bundle bundle = new Bundle();
        bundle.putString("NAME_OF_FRAGMENT", fragmentName);
        fragment.setArguments(bundle);
        fragment.communicator = pCommunicator;
        fragment.activity = activity;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (getArguments() != null)
        {
            fragmentName = getArguments().getString("NAME_OF_FRAGMENT");
        }
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        // Keeps an activity given to newInstance and otherwise falls back to the attach context,
        // cast to Activity.
        if (activity == null && context != null)
        {
            activity = (Activity) context;
        }
    }

    @Override
    public void setUserVisibleHint(final boolean pIsVisibleToUser)
    {
        super.setUserVisibleHint(pIsVisibleToUser);
        try
        {
            // Waits 80 ms before asking the current page to load, so the pager and adapter set up
            // in onCreateView can be in place. Any exception from scheduling is ignored. A hint
            // given before onCreateView finds no adapter; the pages then load as they are made.
            new Handler().postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    // The hint and the adapter are both read when the delayed task runs, not when
                    // it was posted.
                    if (pIsVisibleToUser && pagerAdapter != null)
                    {
                        // No page may be registered yet for the current item, hence the null check
                        // below.
                        PlaceholderSharepadFragment fragment = (PlaceholderSharepadFragment)
                                pagerAdapter.getRegisteredFragment(viewPager.getCurrentItem());
                        if (fragment != null)
                        {
                            fragment.loadFeeds(null);
                        }
                    }
                }
            },80);
        }catch (Exception e)
        {

        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_saved, container, false);
        ImageView imgAlbum = rootView.findViewById(R.id.imgAddAlbum);
        ImageView imageMenu = rootView.findViewById(R.id.imageMenu);
        toolTipLayout = rootView.findViewById(R.id.LinToolTip);
        viewPager = rootView.findViewById(R.id.container);
        // Created before loadTabs and the adapter, since every page built by getItem is handed
        // this handler.
        databaseHandler = new DatabaseHandler(activity);

        // Must run before the adapter is made, because getCount, getPageTitle and getItem all read
        // tabData.
        loadTabs();

        pagerAdapter = new SectionsPagerAdapter(getChildFragmentManager());
        // Keeps up to two pages on each side of the current one in memory.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(pagerAdapter);

        tabLayout = rootView.findViewById(R.id.tabs);
        // Tab labels come from the adapter's getPageTitle.
        tabLayout.setupWithViewPager(viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {
            }

            @Override
            public void onPageSelected(int position)
            {
            }

            @Override
            public void onPageScrollStateChanged(int state)
            {
            }
        });

        // The add-album image and the menu's save item open the same dialog.
        imgAlbum.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showCreateAlbumDialog();
            }
        });

        imageMenu.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                PopupMenu popupMenu = new PopupMenu(activity, v);
                MenuInflater inflater = popupMenu.getMenuInflater();
                inflater.inflate(R.menu.fragment_itemdetail, popupMenu.getMenu());
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
                {
                    public boolean onMenuItemClick(MenuItem item)
                    {
                        // menu_save opens the create dialog and menu_delete the delete dialog.
                        // Returning false leaves any other id unhandled.
                        switch (item.getItemId())
                        {
                            case R.id.menu_save:
                                showCreateAlbumDialog();
                                return true;
                            case R.id.menu_delete:
                                showDeleteAlbumDialog();
                                return true;
                            default:
                                return false;
                        }
                    }
                });
                popupMenu.show();
            }
        });
        return rootView;
    }

    /**
     * Replaces tabData with a fresh list from FunctionStack. If getCategoryButtons throws, the old
     * list has already been cleared, so the pager has no pages until a later load succeeds; the
     * error is only logged.
     */
    void loadTabs()
    {
        try
        {
            if (tabData != null)
            {
                tabData.clear();
            }
            tabData = FunctionStack.getCategoryButtons(activity, "sharepad");
            ImageButton imageButton = new ImageButton(activity);
            imageButton.setImageDrawable(getResources().getDrawable(R.mipmap.ic_add_new_folder_blue));
            imageButton.setBackground(getResources().getDrawable(R.drawable.unselected_tab_backround));
            // Converts 36 dp to pixels, rounding to nearest. At a density of 2.0, 36 × 2.0 + 0.5 =
            // 72.5, which the cast makes 72.
            int dpValue = (int) (36 * activity.getResources().getDisplayMetrics().density + 0.5f);
            imageButton.setLayoutParams(new LinearLayout.LayoutParams(270, dpValue));
            imageButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Sets the "IS_ADD_ALBUM" flag through FunctionStack before opening the
                    // dialog.
                    FunctionStack.setSharedBoolean(activity, "IS_ADD_ALBUM", true);
                    showCreateAlbumDialog();
                }
            });
        } catch (Exception e)
        {
            Log.e(TAG, "While Add Buttons :" + e.toString());
        }
    }

    /**
     * Create dialog for create album
     */
    public void showCreateAlbumDialog()
    {
        // Any failure while building or showing the dialog is only logged.
        try
        {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
            LayoutInflater inflater = activity.getLayoutInflater();
            View dialogView = inflater.inflate(R.layout.custom_dialogue_layout, null);
            alertDialog.setView(dialogView);
            final EditText albumNameInput = dialogView.findViewById(R.id.edit1);
            alertDialog.setTitle(getResources().getString(R.string.create_folder_message));
            alertDialog.setPositiveButton("Done", new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                    // An empty or blank name shows a toast, and nothing is stored.
                    if (albumNameInput.getText().toString().trim().length() > 0)
                    {
                        // The check and the insert both receive the trimmed text, so "  Trip " and
                        // "Trip" are passed as the same name.
                        if (databaseHandler.albumExists(albumNameInput.getText().toString().trim()))
                        {
                            Toast.makeText(activity, "Album already exists." , Toast.LENGTH_SHORT).show();
                        }
                        else
                        {
                            // The stored name is trimmed, as is the name checked above.
                            final String albName = albumNameInput.getText().toString().trim();
                            // The code treats -1 as a failed insert. In that case no request is
                            // sent, no event is raised and no message is shown.
                            long lastId = databaseHandler.insertAlbum(albName);
                            // Example: "My Trip" becomes "my_trip". This id fills albumId,
                            // albumStore_id and id below, while albumName and title keep the
                            // trimmed typed text.
                            final String tagName = albName.trim().replace(" ", "_").toLowerCase();
                            if (lastId != -1)
                            {
                                if (FunctionStack.isNetworkConnected(SavedFragment.this.activity))
                                {
                                    // Left empty here. postAlbumRequest adds "associatedUserID"
                                    // and the "album" object on the worker thread.
                                    JSONObject jsonBody = new JSONObject();
                                    JSONObject albumJson = new JSONObject();
                                    try
                                    {
                                        albumJson.put("albumId", tagName);
                                        albumJson.put("albumName", albName);
                                        albumJson.put("albumStore_id", tagName);
                                        albumJson.put("id", tagName);
                                        albumJson.put("title", albName);
                                    }
                                    catch (JSONException e)
                                    {
                                        e.printStackTrace();
                                    }
                                    // Sent only when connected; the local row stays either way.
                                    new CreateAndDeleteAlbumAsyncTask(SavedFragment.this, jsonBody,
                                            albumJson, albName).execute(new String[]{Webservices.CREATE_ALBUM});
                                }
                                else
                                {
                                    Toast.makeText(SavedFragment.this.activity,
                                            SavedFragment.this.getResources().getString(R.string.message_internet_not_available),
                                            Toast.LENGTH_SHORT).show();
                                }

                                // The event is raised after a successful local insert, whether or
                                // not the request was sent.
                                SavedFragment.lastEvent = "AlbumAdded";
                                if (communicator != null)
                                {
                                    communicator.onFragmentEvent(lastEvent);
                                }
                            }
                        }
                    }
                    else
                    {
                        Toast.makeText(activity, "Album name couldn't be blank.", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                }
            });
            alertDialog.create().show();
        }
        catch (Exception e)
        {
            Log.e(TAG, e.toString());
        }
    }



    /**
     * Raw AsyncTask shared by album creation and deletion; which of the two it performs follows
     * from the URL passed to execute. It holds the fragment through a WeakReference so that a
     * running request does not keep a closed fragment reachable.
     */
    public static class CreateAndDeleteAlbumAsyncTask extends AsyncTask
    {
        private final WeakReference<SavedFragment> fragmentRef;
        JSONObject jsonBody;
        JSONObject albumJson;
        private final String albumName;
        private String requestUrl;
        String userId = "", accessToken = "";
        /**
         * Reads the profile id and the stored access token at once through the fragment's
         * activity, so the fragment must still be present when the task is made. Deletion passes
         * null for albumJson and albumName.
         */
        CreateAndDeleteAlbumAsyncTask(SavedFragment fragment, JSONObject jsonBody, JSONObject albumJson, String albumName)
        {
            this.fragmentRef = new WeakReference<SavedFragment>(fragment);
            this.jsonBody = jsonBody;
            this.albumJson = albumJson;
            this.albumName = albumName;
            this.userId = FunctionStack.getProfileId(fragmentRef.get().activity);
            this.accessToken = FunctionStack.getSharedString(this.fragmentRef.get().activity, "SP_KEY_FB_ACCESS_TOKEN");
        }

        @Override
        protected String doInBackground(Object[] params)
        {
            // The cast works because execute is given a String[] directly, which becomes the whole
            // params array.
            return postAlbumRequest((String[]) params);
        }

        @Override
        protected void onPostExecute(Object responseMsg)
        {
            // Runs on the main thread with the string built by sendJsonPost.
            handleResponse((String) responseMsg);
        }

        protected String postAlbumRequest(String... urls)
        {
            try
            {
                // For creation the body is still empty at this point, so it ends up holding just
                // these two keys.
                jsonBody.put("associatedUserID", userId);
                jsonBody.put("album", albumJson);
            } catch (JSONException e)
            {
                e.printStackTrace();
            }
            // Kept so that handleResponse can tell a delete from a create by the URL text.
            requestUrl = urls[0];
            // Sent even when the fragment is gone, as the album is already changed locally.
            return sendJsonPost(requestUrl, jsonBody, userId, accessToken);
        }

        protected void handleResponse(String responseMsg)
        {
            // Once the fragment is gone there is no screen to tell.
            if (fragmentRef.get() == null)
            {
                return;
            }
            // Only a reply starting with "{" counts as success. The "404" or "500" text and the
            // empty string that sendJsonPost can return end here with no message.
            if (responseMsg != null && !responseMsg.isEmpty() && responseMsg.startsWith("{"))
            {
                // The branch is chosen from the request URL alone, not from the reply content.
                if (this.requestUrl.contains("delete"))
                {
                    Log.i("Create Album task", responseMsg);
                    Toast.makeText(fragmentRef.get().activity, "Album deleted successfully!!", Toast.LENGTH_SHORT).show();
                } else
                    {
                    try
                    {
                        Log.i("Create Album task", responseMsg);
                        Toast.makeText(fragmentRef.get().activity, "Album created successfully!!", Toast.LENGTH_SHORT).show();
                        // Album data is reloaded only after a create; a delete shows its toast and
                        // stops.
                        FunctionStack.refreshAlbums(fragmentRef.get().activity);
                    } catch (Exception e)
                    {
                        Log.i(TAG, e.toString());
                    }
                }
            }

        }
    }

    /**
     * Builds a tab label. In "sharepad" mode the entry tagged "all" is shown as "All", and other
     * entries or modes use "btnName". Any exception, such as a null fragmentName or a position
     * past the list, returns the default, e.g. "Tab 0" for position 0.
     */
    private String getTabTitle(int position)
    {
        String title = "Tab " + position;
        try
        {
            if (fragmentName.equals("sharepad"))
            {
                title = tabData.get(position).get("btnTag").equals("all") ? "All" : (String) tabData.get(position).get("btnName");
            }
            else
            {
                title = (String) tabData.get(position).get("btnName");
            }
        }
        catch (Exception e)
        {

        }
        return title;
    }

    /**
     * Builds the tag handed to each page. Only in "mytrender" mode does an entry tagged "all" take
     * its main category name instead, with any case of "infotainment" written as "Infotainment".
     * Otherwise the tag is "btnTag", and failures fall back to "Tab " plus the position, as in
     * getTabTitle.
     */
    private String getTabTag(int position)
    {
        String title = "Tab " + position;
        try
        {
            if (fragmentName.equals("mytrender"))
            {
                if (tabData.get(position).get("btnTag").equals("all"))
                {
                    if (tabData.get(position).get("btnMainCategoryName").toString().equalsIgnoreCase("infotainment"))
                    {
                        title = "Infotainment";
                    }
                    else
                    {
                        title = (String) tabData.get(position).get("btnMainCategoryName");
                    }
                }
                else
                {
                    title = (String) tabData.get(position).get("btnTag");
                }

            }
            else
            {
                title = (String) tabData.get(position).get("btnTag");
            }
        }
        catch (Exception e)
        {
        }
        return title;
    }

    /**
     * Posts jsonBody as JSON and returns the reply body as one string, with lines joined without
     * separators. A 404 or 500 status returns just that code as text, an IOException returns what
     * was read so far, and the connection is closed in every case.
     */
    public static String sendJsonPost(String urlString, JSONObject jsonBody, String userId, String accessToken)
    {
        BufferedReader reader = null;
        HttpURLConnection conn = null;
        StringBuilder sb = new StringBuilder();

        try
        {
            URL url = new URL(urlString);
            // The connection is wrapped by Firebase Performance Monitoring so the request is
            // recorded. The cast relies on the URL being http or https.
            conn = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
            conn.setDoInput(true);
            conn.setRequestProperty("Content-Type", "application/json");

            conn.setRequestProperty("Accept", "application/json");
            // The access token and user id are sent as the "sessionid" and "sessionUID" headers,
            // not in the body.
            conn.setRequestProperty("sessionid", accessToken);
            conn.setRequestProperty("sessionUID", userId);

            // Output must be enabled before connecting for the body to be written.
            conn.setDoOutput(true);

            // set the http method to POST
            conn.setRequestMethod("POST");

            // connect to server
            conn.connect();

            // No charset is given, so the platform default encodes the body.
            OutputStreamWriter writer = new OutputStreamWriter(conn.getOutputStream());
            //Write JSON to body of connection
            writer.write(jsonBody.toString());
            writer.flush();
            writer.close();

            // Checking response
            int serverResp = conn.getResponseCode();
            String responseMsg = conn.getResponseMessage();
            Log.e(ConstantStack.TAG, TAG + "code-responseMsg => " + serverResp + " - " + responseMsg);

            // For other error statuses, getInputStream throws an IOException that is caught below,
            // so they return whatever had been appended, which is nothing.
            if (serverResp == 404 || serverResp == 500)
            {
                sb.append(String.valueOf(serverResp));
            } else
            {

                try
                {
                    InputStream is = conn.getInputStream();
                    // Read input stream
                    reader = new BufferedReader(new InputStreamReader(is));
                    String nextLine = "";
                    while ((nextLine = reader.readLine()) != null)
                    {
                        sb.append(nextLine);
                    }
                    Log.e(ConstantStack.TAG, TAG + "resultMessage-" + sb.toString());

                } catch (NullPointerException e)
                {
                    e.printStackTrace();
                }
            }
        } catch (IOException e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (conn != null)
            {
                conn.disconnect();
            }
        }
        return sb.toString();
    }


    private class SectionsPagerAdapter extends SmartFragmentStatePagerAdapter
    {
        SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Each page is built from the tag and title at its position, shares this fragment's
            // tabLayout and databaseHandler, and is created with "saved".
            return PlaceholderSharepadFragment.newInstance(SavedFragment.this.activity,
                    getTabTag(position), tabLayout, getTabTitle(position),
                    databaseHandler, "saved",
                    getTabTitle(position), 0);
        }

        @Override
        public int getCount() {
            // With tabData null the pager still has one page, whose title and tag fall back to
            // "Tab 0".
            return tabData != null ? tabData.size() : 1;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getTabTitle(position);
        }
    }

    // asks for confirmation and deletes the selected album
    public void showDeleteAlbumDialog()
    {
        try
        {
            // The tab's label is compared, not its data, so the "All" label set by getTabTitle is
            // what keeps that entry from being deleted.
            int tabPosition = tabLayout.getSelectedTabPosition();
            TabLayout.Tab tab = tabLayout.getTabAt(tabPosition);
            final String tabName = tab.getText().toString();
            if (tabName != null)
            {
                if (!tabName.equalsIgnoreCase("All"))
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setMessage("Do you want to delete\n" + tabName.toUpperCase() + " album?");
                    builder.setPositiveButton("YES", new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int which) {
                            // The local row is deleted first. The server request follows only
                            // when online; the "AlbumDeleted" event, not stored in lastEvent,
                            // follows in both cases.
                            if (databaseHandler.deleteAlbum(tabName))
                            {
                                if (FunctionStack.isNetworkConnected(SavedFragment.this.activity))
                                {
                                    JSONObject jsonBody = new JSONObject();
                                    try
                                    {
                                        jsonBody.put("albumName", tabName);
                                        // Same id rule as album creation: "My Trip" becomes
                                        // "my_trip".
                                        jsonBody.put("albumId", tabName.trim().replaceAll(" ", "_").toLowerCase());
                                    }
                                    catch (JSONException e)
                                    {
                                        e.printStackTrace();
                                    }
                                    // handleResponse recognises this request as a delete by its
                                    // URL.
                                    new CreateAndDeleteAlbumAsyncTask(SavedFragment.this, jsonBody,
                                            null, null).execute(new String[]{Webservices.DELETE_ALBUM});
                                }
                                else
                                {
                                    Toast.makeText(SavedFragment.this.activity,
                                            SavedFragment.this.getResources().getString(R.string.message_internet_not_available),
                                            Toast.LENGTH_SHORT).show();
                                }
                                if (communicator != null)
                                {
                                    communicator.onFragmentEvent("AlbumDeleted");
                                }
                            }
                        }
                    });
                    builder.setNegativeButton("NO", new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });
                    builder.create().show();
                }
                else
                {
                    Toast.makeText(activity, "You can't delete album All", Toast.LENGTH_SHORT).show();
                }
            }
            else
            {
                Toast.makeText(activity, "Choose album to delete.", Toast.LENGTH_SHORT).show();
            }

        }
        catch (Exception e)
        {

        }
    }

    /**
     * Builds a new adapter and keeps it in pagerAdapter, so pages are recreated from the
     * reloaded tab data.
     */
    public void refresh()
    {
        // loadTabs runs first so that the new adapter counts the reloaded list.
        loadTabs();
        pagerAdapter = new SectionsPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // Tells the pager to rebuild its pages and tab labels from the new adapter.
        pagerAdapter.notifyDataSetChanged();
    }
}
