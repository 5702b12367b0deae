/*
 * Bottom sheet that files a feed item into a named album. onCreate takes the item's JSON from the
 * "feedObject" argument. onCreateView fills the spinner from the stored album names, parses the
 * item with InItData and shows its title, source and type. The album dialog saves a new album
 * locally, reloads the spinner and, when online, sends the album to the server. The create button
 * inserts the bookmark row, starts the bookmark request, sends a local broadcast and closes the
 * sheet.
 */
package com.app.fragments_native;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.app.database.DatabaseHandler;
import com.app.storage.FunctionStack;
import com.app.storage.StartAsyncWebservice;
import com.app.storage.Webservices;
import com.app.trendis.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BottomSheetBookmarkFragment extends BottomSheetDialogFragment {

    private static final String TAG = "BottomSheetBookmarkFragment";
    private TextView txtFeedTittle, txtFeedSource, txtFeedType, textCreateAlbum;
    private Button btnCreateBookmark;
    /**
     * userSelectedAlbum holds the spinner's current text and is the album createBookmark files
     * under; the other strings come from the JSON in josnObjString.
     */
    private String josnObjString, feedId, mediaType, feedType, feedTitle, userSelectedAlbum;
    private JSONObject jsonObject;
    private Spinner spinAlbums;
    private DatabaseHandler dbHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            final Bundle extras = getArguments();
            josnObjString = extras.getString("feedObject");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.bottom_sheet_bookmark, container, false);

        // -------> InIt Widget
        txtFeedTittle = (TextView) rootView.findViewById(R.id.txtFeedTittle);
        txtFeedSource = (TextView) rootView.findViewById(R.id.txtFeedSource);
        txtFeedType = (TextView) rootView.findViewById(R.id.txtFeedType);
        textCreateAlbum = (TextView) rootView.findViewById(R.id.textCreateAlbum);
        spinAlbums = (Spinner) rootView.findViewById(R.id.spinAlbums);
        btnCreateBookmark = (Button) rootView.findViewById(R.id.btnCreateBookmark);

        // The handler is created first because loadOldCreatedAlbums reads album names through it.
        dbHandler = new DatabaseHandler(getActivity());
        loadOldCreatedAlbums(getActivity());
        // InItData must run before bindDataToWidgets, which shows the fields it sets.
        InItData();
        bindDataToWidgets();

        // -------> Event Listeners
        textCreateAlbum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addButtonDialog(getActivity());
            }
        });

        btnCreateBookmark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // createBookmark catches its own exceptions, so the broadcast, toast and dismiss
                // below run whether or not the insert succeeded.
                createBookmark(getActivity());

                fireLoaclBrodCast(getActivity());

                Toast.makeText(getActivity(), "Bookmark created successfully!!", Toast.LENGTH_SHORT).show();
                dismiss();
            }
        });

        spinAlbums.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The spinner's text becomes the album name; createBookmark normalizes it later.
                userSelectedAlbum = parent.getItemAtPosition(position).toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // With no selection the name falls back to "All", which createBookmark stores as
                // "all".
                userSelectedAlbum = "All";
            }
        });

        return rootView;
    }

    /**
     * The intent carries only the action string, so receivers learn that something changed but not
     * which item. Only receivers registered with LocalBroadcastManager in this process get it.
     */
    private void fireLoaclBrodCast(Context mContext) {
        try {
            Intent intent = new Intent("LIKE_DISLIKE_BRODCAST");
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }

    private void createBookmark(Context mContext) {
        try {

            // The name is trimmed, lowercased, then spaces become underscores: " Road Trip "
            // becomes "road_trip". Any exception here or below is logged and ends the method, so
            // the later steps are skipped.
            String albumName = userSelectedAlbum.trim().toLowerCase().replace(" ", "_");

            // The local row is written first, whatever the network state; the request below has no
            // listener, so its result is not handled here.
            dbHandler.insertBookmarkedFeed(mContext, jsonObject, mediaType, "SELECTED_COUNTRY", albumName, 0);

            // getBookmarkUrl(false) is the add call, the same one BottomOptionsFragment makes when
            // an item is not yet stored; the body is the unparsed argument string.
            new StartAsyncWebservice(mContext, null, false).execute(Webservices.getBookmarkUrl(false), josnObjString);

        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }

    private void bindDataToWidgets() {
        txtFeedTittle.setText(feedTitle);
        // With a null field, string concatenation shows "Source | null" or "Type | null".
        txtFeedSource.setText("Source | " + feedType);
        txtFeedType.setText("Type | " + mediaType);
    }

    private void InItData() {
        try {
            // A missing key throws into the catch and leaves that field, and the ones read after
            // it, null.
            if (!josnObjString.isEmpty()) {
                jsonObject = new JSONObject(josnObjString);
                feedTitle = jsonObject.getString("title");
                feedId = jsonObject.getString("id");
                mediaType = jsonObject.getString("mediaType");
                feedType = jsonObject.getString("feedType");
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }


    private void loadOldCreatedAlbums(Context mContext) {
        try {
            List<String> array = dbHandler.getAllAlbumNames();
            // An empty or null list is replaced by a single "All" entry, so the spinner has one
            // choice.
            if (array == null || array.size() == 0) {
                array = new ArrayList<String>();
                array.add("All");
            }
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_list_item_1, array);
            // Setting a new adapter is how the list is refreshed after an album is added.
            spinAlbums.setAdapter(adapter);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }

    public void addButtonDialog(final Activity mContext) {
        try {
            AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
            final View customView = mContext.getLayoutInflater().inflate(R.layout.custom_dialogue_layout, null);
            alert.setView(customView);
            final EditText edt = (EditText) customView.findViewById(R.id.edit1);
            alert.setTitle(getResources().getString(R.string.create_folder_message));

            alert.setPositiveButton("Done", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    // An empty field only shows a toast; the dialog still closes, as AlertDialog
                    // buttons do by default.
                    if (edt.getText().toString().length() > 0) {
                        if (!dbHandler.albumExists(edt.getText().toString())) {
                            String albumName = edt.getText().toString().trim();
                            // The spinner is reloaded right after the local insert, so the new
                            // album appears even if the server request is never made.
                            long rowId = dbHandler.insertAlbum(albumName);
                            loadOldCreatedAlbums(getActivity());
                            // This applies the same steps as createBookmark in another order, with
                            // the same result: "Road Trip" gives "road_trip". The id sent here
                            // therefore equals the name createBookmark stores when "Road Trip" is
                            // chosen.
                            String albumId = albumName.trim().replace(" ", "_").toLowerCase();


                            // The server is told only when the local insert returned a row id
                            // other than -1.
                            if (rowId != -1) {
                                if (FunctionStack.isNetworkConnected(mContext)) {
                                    // The album is sent wrapped with the profile id under
                                    // "associatedUserID". Its id, albumId and albumStore_id all
                                    // carry the normalized name, and albumName and title carry the
                                    // display name.
                                    JSONObject jsonObject = new JSONObject();
                                    JSONObject album = new JSONObject();

                                    try {
                                        album.put("albumId", albumId);
                                        album.put("albumName", albumName);
                                        album.put("albumStore_id", albumId);
                                        album.put("id", albumId);
                                        album.put("title", albumName);
                                        jsonObject.put("associatedUserID", FunctionStack.getProfileId(mContext));
                                        jsonObject.put("album", album);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    // Sent as SavedFragment sends a new album.
                                    new StartAsyncWebservice(mContext, null, false).execute(Webservices.CREATE_ALBUM, jsonObject.toString());

                                } else {
                                    // Offline, the album stays in the local database and no
                                    // request is queued for later.
                                    Toast.makeText(mContext, getResources().getString(R.string.message_internet_not_available), Toast.LENGTH_SHORT).show();
                                }
                            }
                        } else {
                            Toast.makeText(mContext, "Album already exists.", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(mContext, "Album name couldn't be blank.", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            // Cancel does nothing beyond the dialog's default dismissal.
            alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                }
            });
            alert.create().show();
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }
}
