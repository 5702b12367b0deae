/*
 * Stores the app's albums, bookmarked feeds, liked feeds and notifications in a local SQLite
 * database, and creates or migrates its schema. Feed rows keep the whole feed JSON as text in
 * feedItem, keyed by that JSON's "id", and the read methods parse it back into FeedItem or
 * NotificationItem objects. Albums and bookmarks are linked through albumTag, a lower-cased,
 * underscore-joined form of the album name that insert, rename and lookup each rebuild from a
 * name. Most public methods open the writable database, do one operation and close it, and several
 * send a broadcast after a change. An upgrade from below version 3 may start a background server
 * request whose result handler clears the Facebook login when the request URL contains "logout".
 */
package com.app.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.Toast;

import com.app.app_intro.PrefManager;
import com.app.fragments_native.FeedItem;
import com.app.local_log.LocalLog;
import com.app.notifications.NotificationItem;
import com.app.storage.ConstantStack;
import com.app.storage.FunctionStack;
import com.app.storage.Webservices;
import com.app.trendis.R;
import com.facebook.login.LoginManager;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class DatabaseHandler extends SQLiteOpenHelper
{
	/**
	 * Prefix passed to Log and LocalLog on the failure paths of this class.
	 */
	private String logTag = "DatabaseHandler :";
	/**
	 * Kept for shared preferences, resources, toasts and broadcasts, and read by the background
	 * request through its weak reference to this handler.
	 */
	private final Context context;
    /**
     * Read once from the "DEVICE_LOCALITY" preference when this instance is built, then sent as a
     * header on each server request; later changes to that preference are not seen by this
     * instance.
     */
    private String locality;

	public DatabaseHandler(Context context)
	{
		// Schema version 8. Each "oldVersion < n" block in onUpgrade brings an older file up to that step,
		// so raising this number needs a matching block there and the same change in onCreate.
		super(context, "trendisDBManager", null, 8);
		this.context = context;
        locality = FunctionStack.getSharedString(this.context, "DEVICE_LOCALITY");
	}

	/**
	 * Runs only when no database file exists yet and builds all four tables directly in their
	 * version-8 shape, so a fresh install runs none of the onUpgrade steps.
	 */
	@Override
	public void onCreate(SQLiteDatabase db)
	{
		// SQLite assigns _id because it is an INTEGER PRIMARY KEY. The readers use positions 0, 1
		// and 2 for _id, albumName and albumTag, so this column order has to stay.
		String CREATE_ALBUM_TABLE = "CREATE TABLE sharepad_albums("
										+ "_id INTEGER PRIMARY KEY,"
										+ "albumName TEXT,"
										+ "albumTag TEXT,"
										+ "created_at"
										+ " DATETIME DEFAULT CURRENT_TIMESTAMP"
										+ ")";

		// The feed's JSON id is the text primary key, so bookmarking the same feed twice makes
		// insert return -1. getBookmarkedFeeds reads 0 as _id, 1 as albumTag and 2 as feedItem by
		// position. saved_type 0 marks an ordinary bookmark and 1 marks a video save.
		String CREATE_FEED_TABLE = "CREATE TABLE bookmarked_feeds("
										+ "_id TEXT PRIMARY KEY,"
										+ "albumTag TEXT,"
										+ "feedItem TEXT,"
										+ "mediaType TEXT,"
										+ "country TEXT,"
										+ "saved_type INTEGER DEFAULT 0,"
										+ "created_at"
										+ " DATETIME DEFAULT CURRENT_TIMESTAMP"
										+ ")";

        // One row per feed id. has_like holds the like state, and every write from this class sets
        // has_sync back to 0.
        String CREATE_LIKE_FEED_TABLE = "CREATE TABLE like_feeds("
                + "_id TEXT PRIMARY KEY,"
                + "feedItem TEXT,"
                + "has_like INTEGER DEFAULT 0,"
                + "has_sync INTEGER DEFAULT 0,"
                + "created_at"
                + " DATETIME DEFAULT CURRENT_TIMESTAMP"
                + ")";

		// has_read and has_deleted are declared boolean, which SQLite stores as the integers 0 and
		// 1; the queries below filter on those numbers.
		String CREATE_NOTIFI_FEED_TABLE = "CREATE TABLE notifications_feeds("
										+ "_id TEXT PRIMARY KEY,"
										+ "feedItem TEXT,"
										+ "mediaType TEXT,"
										+ "has_read boolean DEFAULT 0,"
										+ "has_deleted boolean DEFAULT 0,"
										+ "saved_type INTEGER DEFAULT 0,"
										+ "created_at"
										+ " DATETIME DEFAULT CURRENT_TIMESTAMP"
										+ ")";

		db.execSQL(CREATE_ALBUM_TABLE);
		db.execSQL(CREATE_FEED_TABLE);
        db.execSQL(CREATE_LIKE_FEED_TABLE);
		db.execSQL(CREATE_NOTIFI_FEED_TABLE);

		// A freshly created database stores IS_NEW_USER as false, while a completed upgrade stores
		// it as true.
		FunctionStack.setSharedBoolean(context, "IS_NEW_USER", false);
	}

	/**
	 * The steps add up. Each "oldVersion < n" block runs for every older file, in order. Example:
	 * a file at version 2 runs all four blocks, while a file at version 6 skips the first two and
	 * only creates like_feeds and notifications_feeds.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion)
	{
		String TAG = "onUpgrade ";

        try
		{
			// SQLite's ADD COLUMN does not accept CURRENT_TIMESTAMP as a default, so the upgrade
			// time is inlined as a constant string. Every existing row therefore gets that same
			// timestamp.
			String ALTER_CREATION_TIME_IN_ALBUM_TABLE = "ALTER TABLE sharepad_albums"
											+ " ADD COLUMN created_at"
											+ " DATETIME DEFAULT '" + currentDateTime() + "'";
			String ALTER_CREATION_TIME_IN_BOOKMARKS_TABLE = "ALTER TABLE bookmarked_feeds"
					+ " ADD COLUMN created_at"
					+ " DATETIME DEFAULT '" + currentDateTime() + "'";

			if (oldVersion < 3)
            {
                sqLiteDatabase.execSQL(ALTER_CREATION_TIME_IN_ALBUM_TABLE);
                sqLiteDatabase.execSQL(ALTER_CREATION_TIME_IN_BOOKMARKS_TABLE);

                boolean isInternetAvailable = FunctionStack.isNetworkConnected(context);

                if (isInternetAvailable)
                {
                    String sessionAccessToken = FunctionStack.getSharedString(context, "SP_KEY_FB_ACCESS_TOKEN");

                    // The request is sent only when the device is online, the stored token is
                    // longer than 4 characters and a Facebook session is active. It runs
                    // asynchronously, so the schema upgrade neither waits for it nor depends on
                    // its outcome.
                    if (sessionAccessToken.length() > 4 && FunctionStack.isFacebookLoggedIn())
                    {
                        String endPointMigrate = Webservices.getMigrateEndpoint(false);
                        new HttpAsyncTaskLogout(DatabaseHandler.this).execute(endPointMigrate);
                    }
                }
                else
                {
					// This is reached only on the version-below-3 path when the device is offline.
					// The migrate call is skipped, not retried. The database may be opened off the
					// main thread, so the toast is shown from the main looper.
					final String message = context.getResources().getString(R.string.message_internet_not_available);
					new Handler(Looper.getMainLooper()).post(new Runnable()
					{
						@Override
						public void run()
						{
							Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
						}
					});
                }
            }

			// Existing bookmarks receive saved_type 0 and so keep matching the ordinary-bookmark
			// filter in getBookmarkedFeeds.
			if (oldVersion < 6)
			{
				String alterSavedTypeInBookmarkTable = "ALTER TABLE bookmarked_feeds"
						+ " ADD COLUMN saved_type INTEGER DEFAULT 0";
				sqLiteDatabase.execSQL(alterSavedTypeInBookmarkTable);
			}

            // This DDL and the like_feeds DDL in onCreate must stay identical, or upgraded and
            // fresh installs end up with different schemas.
            if (oldVersion < 7)
            {
                String createQuery = "CREATE TABLE like_feeds("
                        + "_id TEXT PRIMARY KEY,"
                        + "feedItem TEXT,"
                        + "has_like INTEGER DEFAULT 0,"
                        + "has_sync INTEGER DEFAULT 0,"
                        + "created_at"
                        + " DATETIME DEFAULT CURRENT_TIMESTAMP"
                        + ")";
                sqLiteDatabase.execSQL(createQuery);
            }

            if (oldVersion < 8)
            {
                String createQuery = "CREATE TABLE notifications_feeds("
                                        + "_id TEXT PRIMARY KEY,"
                                        + "feedItem TEXT,"
                                        + "mediaType TEXT,"
                                        + "has_read boolean DEFAULT 0,"
                                        + "has_deleted boolean DEFAULT 0,"
										+ "saved_type INTEGER DEFAULT 0,"
										+ "created_at"
										+ " DATETIME DEFAULT CURRENT_TIMESTAMP" + ")";
                sqLiteDatabase.execSQL(createQuery);
            }

            // This runs on any version change, not only on one that ran a schema step. It resets
            // the intro through PrefManager and sets the four listed preference flags to false.
            if (oldVersion < newVersion)
            {
                new PrefManager(context).resetIntro();
                FunctionStack.setSharedBoolean(context, "SP_HELP_MYTRENDER", false);
                FunctionStack.setSharedBoolean(context, "humor", false);
                FunctionStack.setSharedBoolean(context, "sharepad", false);
                FunctionStack.setSharedBoolean(context, "card_detail", false);
            }

		    // Reached only after every step above succeeded; a failing step throws first.
		    FunctionStack.setSharedBoolean(context, "IS_NEW_USER", true);
		}
		catch (Exception e)
		{
			// A failing step ends the remaining steps. The exception is passed on, so
			// SQLiteOpenHelper rolls the upgrade back without recording the new version, and the
			// steps are attempted again on the next open.
			LocalLog.writeLog(logTag, TAG, e);
			throw e;
		}
	}

    /**
     * Sends the request on a background thread and handles the status code on the main thread. It
     * holds the handler through a WeakReference, so a pending request does not keep the handler
     * and its context alive; both phases stop early once the handler is gone.
     */
    private static class HttpAsyncTaskLogout extends AsyncTask<String, Void, Integer>
    {
        private final WeakReference<DatabaseHandler> handlerRef;
        /**
         * Set in doInBackground and read in onPostExecute to decide whether to clear the login;
         * AsyncTask runs these in that order.
         */
        String url = "";

        HttpAsyncTaskLogout(DatabaseHandler handler)
        {
            handlerRef = new WeakReference<>(handler);
        }

        @Override
        protected Integer doInBackground(String... requestParams)
        {
            return sendLogoutRequest(requestParams);
        }

        @Override
        protected void onPostExecute(Integer code)
        {
            handleLogoutResult(code);
        }

        protected Integer sendLogoutRequest(String... params)
        {
            url = params[0];
            // The handler may have been collected since the request was started; nothing is sent.
            if (handlerRef.get() == null)
            {
                // 404 is the same code sendServerRequest uses for failure; onPostExecute then also
                // returns early because the handler is gone.
                return 404;
            }
            // sendServerRequest reads only accessToken and userId from this object and puts them
            // in headers. The name is packed but not used there, and no request body is written.
            JSONObject parent = new JSONObject();

            try
            {
                parent.put("userId", FunctionStack.getSharedString(handlerRef.get().context, "SP_KEY_FB_PROFILE_ID"));
                parent.put("name", FunctionStack.getSharedString(handlerRef.get().context, "SP_KEY_FB_PROFILE_NAME"));
                parent.put("accessToken", FunctionStack.getSharedString(handlerRef.get().context, "SP_KEY_FB_ACCESS_TOKEN"));
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }

            return handlerRef.get().sendServerRequest(params[0], parent);
        }

        protected void handleLogoutResult(Integer code)
        {
            if (handlerRef.get() == null)
            {
                return;
            }
            // Any code other than 404 and 500 takes the success branch. Example: 401 or 503 is
            // logged as a success, while an IOException, which sendServerRequest reports as 404,
            // shows the failure toast.
            if (code != 404 && code != 500)
            {
                Log.e(ConstantStack.LOG_TAG, "SUCCESS RESULT-" + code);

                // Only a URL containing "logout" clears the Facebook session and the stored
                // profile keys; any other URL only logs the code.
                if (url.contains("logout"))
                {
                    LoginManager.getInstance().logOut();

                    FunctionStack.setSharedString(handlerRef.get().context, "SP_KEY_FB_ACCESS_TOKEN", "");
                    FunctionStack.setSharedString(handlerRef.get().context, "SP_KEY_FB_PROFILE_ID", "");
                    FunctionStack.setSharedString(handlerRef.get().context, "SP_KEY_FB_PROFILE_NAME", "");
                    FunctionStack.setSharedString(handlerRef.get().context, "SP_KEY_FB_ACCESS_TOKEN", "");
                }
            }
            else
            {
                // onPostExecute runs on the main thread, so the toast is shown directly.
                Toast.makeText(handlerRef.get().context, "Process could not be completed.", Toast.LENGTH_SHORT).show();
            }
        }
    }

	/**
	 * Opens an instrumented HTTP connection with session and locality headers, sends it, reads and
	 * logs the body when the status is neither 404 nor 500, and returns only the status code. Any
	 * IOException, including a malformed URL, leaves the default 404 as the result. The method
	 * blocks, so it is called from the AsyncTask's background thread.
	 */
	private Integer sendServerRequest(final String serverUrl, JSONObject jsonParams)
    {
        StringBuilder resultMessage = new StringBuilder();
        InputStream inputStream;
        URL url;
        HttpURLConnection urlConnection = null;
        int code = 404;

        String sessionAccessToken = null, sessionUserUID = null;

        // If a key is missing, the matching header value stays null.
        try
        {
            sessionAccessToken = jsonParams.getString("accessToken");
            sessionUserUID = jsonParams.getString("userId");
        }
        catch (JSONException e1)
        {
            e1.printStackTrace();
        }

        try
        {
            url = new URL(serverUrl);
            // FirebasePerfUrlConnection.instrument wraps the connection so Firebase Performance
            // records its timing.
            urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
            urlConnection.setDoInput(true);
            urlConnection.setRequestProperty("Content-Type", "application/json");
            urlConnection.setRequestProperty("Accept", "application/json");
            urlConnection.setRequestProperty("sessionid", sessionAccessToken);
            urlConnection.setRequestProperty("sessionUID", sessionUserUID);
            urlConnection.setRequestProperty("DEVICE_LOCALITY", locality);

            // Logout and migrate endpoints are plain GET requests
            if (serverUrl.contains("logout") || serverUrl.contains("migrate?"))
            {
                urlConnection.setDoOutput(false);
                urlConnection.setRequestMethod("GET");
            }
            else
            {
                urlConnection.setDoOutput(true);
                // Neither branch writes a request body; the JSON values travel only as headers.
                urlConnection.setRequestMethod("POST");
            }

            urlConnection.connect();

            Log.e(ConstantStack.LOG_TAG, urlConnection.getRequestMethod() + "-" + serverUrl);

            code = urlConnection.getResponseCode();
            String responseMsg = urlConnection.getResponseMessage();
            Log.e(ConstantStack.LOG_TAG, "code-responseMsg => " + code + " - " + responseMsg);

            if (code != 404 && code != 500)
            {
                try
                {
                    inputStream = urlConnection.getInputStream();
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                    String temp;
                    while ((temp = bufferedReader.readLine()) != null)
                    {
                        resultMessage.append(temp);
                    }

                    Log.e(ConstantStack.LOG_TAG, "resultMessage-" + resultMessage);
                }
                catch (NullPointerException e)
                {
                    e.printStackTrace();
                }
            }
            else
            {
                // resultMessage is only logged or kept locally; callers receive just the code.
                resultMessage.append(String.valueOf(code));
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        finally
        {
            // Disconnecting in finally releases the connection whether or not reading succeeded.
            if (urlConnection != null)
            {
                urlConnection.disconnect();
            }
        }

        return code;
    }

	/**
	 * Returns the new row id, -1 when SQLite rejects the insert, or 0 when an exception is
	 * swallowed before insert returns. Tag example: " My Trip " becomes " my trip " after
	 * lower-casing, "my trip" after trimming and "my_trip" after the space is replaced. albumTag
	 * has no unique constraint, so albumExists is the available check for duplicates.
	 */
	public long insertAlbum(String albumName)
	{
		long result = 0;
		SQLiteDatabase db = null;

		try
		{
			db = this.getWritableDatabase();

			ContentValues values = new ContentValues();
			values.put("albumName", albumName);
			values.put("albumTag", albumName.toLowerCase().trim().replace(" ", "_"));
			values.put("created_at", currentDateTime());

			result = db.insert("sharepad_albums", null, values);
		}
		catch (Exception e)
		{

		}
		finally
		{
			if (db != null)
			{
				db.close();
			}
		}

		return result;
	}

	/**
	 * Local time as "yyyy-MM-dd HH:mm:ss", the text shape SQLite's date functions compare against.
	 * A new formatter is built on each call, so no formatter is shared between threads.
	 */
	public static String currentDateTime()
	{
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		return dateFormat.format(new Date());
	}

	/**
	 * The argument goes through the same tag rule as insertAlbum, so passing the album name works.
	 * db.delete returns a row count, so the result is true whenever the call returns, including
	 * when zero rows match. Bookmarks carrying that tag are left in place.
	 */
	public boolean deleteAlbum(String albumId)
	{
		SQLiteDatabase db = this.getWritableDatabase();
		String albumTag = albumId.trim().toLowerCase().replace(" ", "_");
		long result = db.delete("sharepad_albums", "albumTag = ?", new String[]{albumTag});

		return result != -1;
	}

	/**
	 * The order matters. Bookmarks are retagged first, while the subquery can still find the old
	 * tag in sharepad_albums; updating the album row first would make the subquery return the new
	 * tag, and no bookmark would move. Example: album 5 tagged "trip" renamed to "Summer Trip"
	 * moves its bookmarks to "summer_trip", then row 5 takes the new name and tag.
	 */
	public void updateAlbum(String albumName, String albumId)
	{
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put("albumName", albumName);
		// Renaming also rewrites the tag, and the album's bookmarks move to the new tag with it.
		values.put("albumTag", albumName.toLowerCase().trim().replace(" ", "_"));
		db.execSQL("UPDATE bookmarked_feeds SET albumTag = ? WHERE albumTag = (SELECT albumTag FROM sharepad_albums WHERE _id = ?)",
				new Object[]{values.getAsString("albumTag"), albumId});

		db.update("sharepad_albums", values, "_id=?", new String[]{String.valueOf(albumId)});
	}

	/**
	 * Returns the upper-cased, trimmed names of albums whose derived tag differs from the
	 * argument's tag. Column 1 is albumName. Example: an argument of "My Trip" leaves out an album
	 * named "my trip". Any error returns the names collected so far.
	 */
	public List<String> getAlbumsExcept(String exceptAlbumName)
	{
		List<String> albumsList = null;
		SQLiteDatabase db = null;

		try
		{
		    albumsList = new ArrayList<>();
		    String selectQuery = "SELECT * FROM sharepad_albums";
		    db = this.getWritableDatabase();
		    Cursor cursor = db.rawQuery(selectQuery, null);

		    if (cursor.moveToFirst())
            {
				do
				{
				    String tempName = cursor.getString(1);
					String albumTag = tempName.toLowerCase().trim().replace(" ", "_");
					exceptAlbumName = exceptAlbumName.toLowerCase().trim().replace(" ", "_");

					if (!albumTag.equals(exceptAlbumName))
                    {
                        albumsList.add(tempName.toUpperCase().trim());
                    }
				}
				while (cursor.moveToNext());
			}

			cursor.close();

		}
		catch (Exception e)
		{
		    Log.e(logTag, e.getMessage());
		}
		finally
		{
		    if (db != null && db.isOpen())
            {
                db.close();
            }
		}

		return albumsList;
	}

	/**
	 * Names come back upper-cased and trimmed, in the order the table returns them. The list is
	 * empty when there are no rows, and an error returns the names collected so far.
	 */
	public List<String> getAllAlbumNames()
	{
		List<String> albumsList = null;
		SQLiteDatabase db = null;

		try
		{
			albumsList = new ArrayList<>();
			String selectQuery = "SELECT * FROM sharepad_albums";
			db = this.getWritableDatabase();
			Cursor cursor = db.rawQuery(selectQuery, null);

			if (cursor.moveToFirst())
			{
				do
				{
					String tempName = cursor.getString(1);
					albumsList.add(tempName.toUpperCase().trim());
				}
				while (cursor.moveToNext());
			}

			cursor.close();

		}
		catch (Exception e)
		{
			Log.e(logTag, e.getMessage());
		}
		finally
		{
			if (db != null && db.isOpen())
			{
				db.close();
			}
		}

		return albumsList;
	}

	/**
	 * Rows keep table order, except that an album named "All" in any letter case is moved to the
	 * front; if several exist, the last one read ends up first. A non-numeric _id text stops the
	 * loop, and the albums read before it are returned.
	 */
	public List<SharepadAlbumDataset> getAllAlbums()
	{
		List<SharepadAlbumDataset> albumsList = null;
        SQLiteDatabase db = null;

		try
        {
			albumsList = new ArrayList<>();
			String selectQuery = "SELECT * FROM sharepad_albums";
			db = this.getWritableDatabase();
			Cursor cursor = db.rawQuery(selectQuery, null);
			
			if (cursor.moveToFirst())
            {
				do
                {
					SharepadAlbumDataset spAlbum = new SharepadAlbumDataset();
					spAlbum.setId(Integer.parseInt(cursor.getString(0)));
					spAlbum.setTitle(cursor.getString(1));
					spAlbum.setTag(cursor.getString(2));


					Log.e("", "getAllAlbums: " + Integer.parseInt(cursor.getString(0))
											+ "-" + cursor.getString(1)
											+ "-" + cursor.getString(2));

					if (cursor.getString(1).equalsIgnoreCase("All"))
                    {
						albumsList.add(0, spAlbum);
					}
					else
                    {
						albumsList.add(spAlbum);
					}
				}
				while (cursor.moveToNext());
			}
			
			cursor.close();
		}
		catch (Exception e)
		{
            Log.e(logTag, e.getMessage());
        }
		finally
        {
            if (db != null && db.isOpen())
            {
                db.close();
            }
        }

		return albumsList;
	}

    /**
     * The tag is lower-cased and underscore-joined here but not trimmed. Example: " Trip" becomes
     * "_trip" here, while insertAlbum stores "trip". Any error returns false.
     */
    public boolean albumExists(String albumName)
    {
        boolean recordExists = false;
        SQLiteDatabase db = null;

        try
        {
            db = this.getWritableDatabase();
            Cursor cursor = db.query("sharepad_albums", null, "albumTag=?",
									new String[]{albumName.toLowerCase().replace(" ", "_")},
									null, null, null);
            recordExists = cursor.getCount() > 0;

            cursor.close();
        }
        catch (Exception e)
        {
			Log.e(logTag, e.getMessage());
		}
        finally
        {
            if (db != null && db.isOpen())
            {
                db.close();
            }
        }

        return recordExists;
    }

    /**
     * Matches on the numeric _id passed as text; any error returns false.
     */
    public boolean albumIdExists(String albumId)
    {
        boolean recordExists = false;
        SQLiteDatabase db = null;

        try
        {
            db = this.getWritableDatabase();
            Cursor cursor = db.query("sharepad_albums", null, "_id=?", new String[]{albumId}, null, null, null);
            recordExists = cursor.getCount() > 0;

            cursor.close();
        }
        catch (Exception e)
        {
			Log.e(logTag, e.getMessage());
		}
        finally
        {
            if (db != null && db.isOpen())
            {
                db.close();
            }
        }

        return recordExists;
    }

	/**
	 * The key is the feed JSON's "id" ("-1" when absent), and created_at comes from getCreatedAt.
	 * A feed id that already exists makes insert return -1, so the method returns false and sends
	 * no broadcast. On success, ACTION_FEEDS_UPDATED goes out through the passed context's
	 * sendBroadcast.
	 */
	public boolean insertBookmarkedFeed(Context context, JSONObject feedObject, String mediaType,
											String countryTag, String albumTag, int isVideoTagTarget)
	{
        boolean isFeedInserted = false;

		try
		{
			SQLiteDatabase db = this.getWritableDatabase();

			String feedTag = "-1";

			try
            {
				feedTag = feedObject.getString("id");
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}

            String feedCreationTime = getCreatedAt(feedObject);

			ContentValues values = new ContentValues();
			values.put("_id", feedTag);
			values.put("albumTag", albumTag);
			values.put("feedItem", feedObject.toString());
			values.put("mediaType", mediaType);
			values.put("country", countryTag);
			values.put("created_at", feedCreationTime);
            values.put("saved_type", isVideoTagTarget);

            long id = db.insert("bookmarked_feeds", null, values);

            if (id != -1)
            {
                Intent intent = new Intent();
                intent.setAction(ConstantStack.ACTION_FEEDS_UPDATED);
                context.sendBroadcast(intent);

                db.close();
                isFeedInserted = true;
            }
            else
            {
                db.close();
            }
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

        return isFeedInserted;
	}

	/**
	 * Writes has_liked into the caller's JSON object before storing it. created_at here is epoch
	 * milliseconds as text, unlike the date strings in the other tables. A second insert for the
	 * same id fails on the primary key; existing rows are changed through updateLikeFeed.
	 */
	public void insertLikeFeed(Context context, JSONObject feedObject, int isLiked)
	{
		try
		{
			SQLiteDatabase db = this.getWritableDatabase();

			String feedTag = "-1";

			try
			{
				feedTag = feedObject.getString("id");
				feedObject.put("has_liked", isLiked);
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}

			if (feedTag.equals("-1"))
			{
			}

			String feedCreationTime = String.valueOf(System.currentTimeMillis());

			ContentValues values = new ContentValues();
			values.put("_id", feedTag);
			values.put("feedItem", feedObject.toString());
			values.put("created_at", feedCreationTime);
			values.put("has_like", isLiked);
			values.put("has_sync", 0);

			long id = db.insert("like_feeds", null, values);

			if (id != -1)
			{
                Intent intent = new Intent();
                intent.setAction(ConstantStack.ACTION_FEEDS_UPDATED);
                context.sendBroadcast(intent);
				db.close();
			}
			else
			{
				db.close();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}

	/**
	 * The feed JSON's "id" is the key. The boolean deleteTag is bound as 1 or 0, matching the
	 * numeric filters on has_deleted. A duplicate id makes insert return -1 and the method return
	 * false.
	 */
	public boolean insertNotificationFeed(JSONObject feedObject, String mediaType, int saveTag, int readTag, boolean deleteTag)
	{
        boolean isFeedInserted = false;

		try
		{
			SQLiteDatabase db = this.getWritableDatabase();

			String NOTI_ID = "-1";

			try
            {
				NOTI_ID = feedObject.getString("id");
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}

            String NOTI_TIME = getCreatedAt(feedObject);

			ContentValues values = new ContentValues();
			values.put("_id", NOTI_ID);
			values.put("has_read", readTag);
			values.put("has_deleted", deleteTag);
			values.put("feedItem", feedObject.toString());
			values.put("mediaType", mediaType);
			values.put("created_at", NOTI_TIME);
			values.put("saved_type", saveTag);

            long id = db.insert("notifications_feeds", null, values);

            if (id != -1)
            {
                db.close();
                isFeedInserted = true;
            }
            else
            {
                db.close();
            }
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

        return isFeedInserted;
	}

	/**
	 * Sets has_read on the row whose _id matches. An unknown id changes no row and raises no
	 * error.
	 */
	public void markNotificationAsRead(String feedId, int markAsRead)
	{
		try
		{
		    Log.i("markAsRead Feed id", "" + feedId);

			SQLiteDatabase db = this.getWritableDatabase();

			ContentValues values = new ContentValues();

			values.put("has_read", markAsRead);
			long id = db.update("notifications_feeds", values, "_id=?", new String[]{String.valueOf(feedId)});

			if (id != -1)
			{
                db.close();
                Log.i("markAsReadNotifiFeed", "" + id);
			}
            else
            {
                db.close();
            }
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Sets has_deleted on the matching row; getAllNotifications then hides the row and the unread
	 * count stops counting it.
	 */
	public void markNotificationAsDeleted(String feedId, int markAsDeleted)
	{
		try
		{
			SQLiteDatabase db = this.getWritableDatabase();

			ContentValues values = new ContentValues();

			values.put("has_deleted", markAsDeleted);
			long id = db.update("notifications_feeds", values, "_id=?", new String[]{String.valueOf(feedId)});

			if (id != -1)
			{
                db.close();
                Log.i("markAsDeletedNotiFeed", "" + id);
			}
            else
            {
                db.close();
            }
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * date('now','-3 day') yields a bare UTC "YYYY-MM-DD", and created_at is compared as text.
	 * Example: with a cutoff of D-3, a row stamped "D-3 14:00:00" sorts after "D-3" and is kept,
	 * while a row from D-4 is removed. Returns true whenever delete returns.
	 */
	public boolean deleteOldNotifications()
	{
        boolean isDeleted = false;
        SQLiteDatabase db = null;

		try
		{
			db = this.getWritableDatabase();

			long deletedRows = db.delete("notifications_feeds", "created_at <= date('now','-3 day')", null);

			if (deletedRows != -1)
			{
                isDeleted = true;
			}
			else
			{
                db.close();
			}
		}
		catch (Exception e)
		{
            Log.e(logTag, e.getMessage());
		}
		finally
        {
            if (db != null && db.isOpen())
            {
                db.close();
            }
        }

        return isDeleted;
	}

	/**
	 * Sets has_sync back to 0 so the new state counts as unsynced. The broadcast goes out even
	 * when no row matched.
	 */
	public void updateLikeFeed(Context context, String feedTag, int isLiked)
	{
		try
		{
			SQLiteDatabase db = this.getWritableDatabase();

			ContentValues values = new ContentValues();
			values.put("has_like", isLiked);
			values.put("has_sync", 0);

			long id = db.update("like_feeds", values, "_id=?", new String[]{String.valueOf(feedTag)});

			if (id != -1)
			{
                Intent intent = new Intent();
                intent.setAction(ConstantStack.ACTION_FEEDS_UPDATED);
                context.sendBroadcast(intent);

                db.close();
			}
            else
            {
				db.close();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Unlike the other change methods, this one notifies through LocalBroadcastManager with its
	 * own action string. It returns true whenever delete returns, including when zero rows match.
	 */
	public boolean deleteLikeFeed(Context context, String feedId)
	{
		SQLiteDatabase db = null;
        boolean isFeedDeleted = false;

		try
		{
			db = this.getWritableDatabase();
			long result = db.delete("like_feeds", "_id = ?", new String[]{feedId});

			if (result != -1)
			{
				Intent intent = new Intent("LIKE_DISLIKE_BRODCAST");
				LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                isFeedDeleted = true;
			}
			else
            {
                db.close();
            }
		}
		catch (Exception e)
		{
			Log.e(logTag, e.getMessage());
		}
		finally
		{
			if (db != null && db.isOpen())
			{
				db.close();
			}
		}

		return isFeedDeleted;
	}

    /**
     * Returns has_like for the feed, or -1 when no row exists or the read fails. _id is the
     * primary key, so the loop sees at most one row.
     */
    public int getLikeStatus(String feedTag)
    {
		int isLiked = -1;
		SQLiteDatabase db = null;

		try
		{
			db = this.getWritableDatabase();
			String selectQuery = "select * from like_feeds where _id=?";
			Log.w("Select query-", "Select query-" + selectQuery);

			Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(feedTag)});

			if (cursor.moveToFirst())
            {
				do
                {
					try
                    {
					    isLiked = cursor.getInt(cursor.getColumnIndex("has_like"));
					}
					catch (Exception e)
					{
						e.printStackTrace();
						isLiked = -1;
					}
				}
				while (cursor.moveToNext());
			}

			cursor.close();
		}
		catch (Exception e)
		{
			Log.e(logTag, e.getMessage());
		}
		finally
		{
			if (db != null && db.isOpen())
			{
				db.close();
			}
		}

        return isLiked;
    }

	/**
	 * Uses the feed's createdDateTime and falls back to the current time. Example: {} throws on
	 * the missing key and {"createdDateTime":""} hits the empty check; both give the current time.
	 */
	private String getCreatedAt(JSONObject fObject)
	{
		String feedCreationTime;
		try
        {
			feedCreationTime = fObject.getString("createdDateTime");
			
			if (feedCreationTime != null && feedCreationTime.equalsIgnoreCase(""))
			{
				feedCreationTime = currentDateTime();
			}
		}
		catch (Exception e)
		{
			feedCreationTime = currentDateTime();
		}
		return feedCreationTime;
	}

	/**
	 * Removes album rows only; bookmarks keep their albumTag values.
	 */
	public void deleteAllAlbums()
	{
		SQLiteDatabase db = null;

		try
        {
			db = this.getWritableDatabase();
			db.execSQL("delete from sharepad_albums");
		}
		catch (Exception e)
		{
        }
		finally
        {
            if (db != null)
            {
                db.close();
            }
        }
	}
	
	/**
	 * Removes every bookmark but leaves the albums.
	 */
	public void deleteAllBookmarks()
	{
		SQLiteDatabase db = null;

		try
		{
			db = this.getWritableDatabase();
			db.execSQL("delete from bookmarked_feeds");
		}
		catch (Exception e)
		{
		}
		finally
		{
			if (db != null)
			{
				db.close();
			}
		}
	}

    /**
     * Sends ACTION_FEEDS_UPDATED and returns true whenever delete returns, including when no row
     * has that id.
     */
    public boolean deleteBookmarkedFeed(Context context, String feedTag)
    {
		SQLiteDatabase db = null;
        boolean isFeedDeleted = false;

		try
		{
            db = this.getWritableDatabase();
			long result = db.delete("bookmarked_feeds", "_id = ?", new String[]{feedTag});

			if (result != -1)
			{
                Intent intent = new Intent();
                intent.setAction(ConstantStack.ACTION_FEEDS_UPDATED);
                context.sendBroadcast(intent);

                isFeedDeleted = true;
			}
			else
            {
                db.close();
            }
		}
		catch (Exception e)
		{
			Log.e(logTag, e.getMessage());
		}
		finally
		{
			if (db != null && db.isOpen())
			{
				db.close();
			}
		}

		return isFeedDeleted;
	}
    
    /**
     * Counts unread, undeleted photo, video and link notifications by building the FeedItem list
     * and taking its size. A row whose JSON lacks title, thumbURL or mediaType throws
     * JSONException and is left out of the count. The list exists before the database opens, so a
     * failure returns the count reached so far, or 0.
     */
    public long getUnreadNotificationCount()
    {
    	SQLiteDatabase db = null;
    	List<FeedItem> feedItems = null;

		try
		{
			feedItems = new ArrayList<>();
			db = this.getWritableDatabase();

			String selectQuery = "SELECT  * FROM notifications_feeds";
			String whereCondition = " WHERE "
									+ "has_read=0 "
									+ "AND has_deleted!=1 "
									+ "AND ( " 	+ "mediaType = 'photo' OR "
										+ "mediaType = 'video' OR "
										+ "mediaType = 'link' " + ")";

			Log.e("whereCondition","whereCondition-" + whereCondition);

			selectQuery+= whereCondition + " ORDER BY created_at DESC";

			Log.w("Select query-", "Select query-" + selectQuery);
	
			Cursor cursor = db.rawQuery(selectQuery, null);
	
			if (cursor.moveToFirst())
            {
				do
                {
					int fId = cursor.getColumnIndex("_id");
					int fObjIndex = cursor.getColumnIndex("feedItem");
					try
					{
						String feedObjectStr = cursor.getString(fObjIndex);
						JSONObject feedObject = new JSONObject(feedObjectStr);
						FeedItem feedItem = new FeedItem();
						feedItem.set_id(cursor.getString(fId));
						feedItem.setTitle(feedObject.getString("title"));
						feedItem.setImageUrl(feedObject.getString("title"));
						feedItem.setThumbnailUrl(feedObject.getString("thumbURL"));
						feedItem.setType(feedObject.getString("mediaType"));
						feedItem.setJsonObject(feedObject);
						feedItems.add(feedItem);
					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}
				}
				while (cursor.moveToNext());
			}
	
			cursor.close();
		}
		catch (Exception e)
		{
			Log.e(logTag, e.getMessage());
		}
		finally
		{
			if (db != null && db.isOpen())
			{
				db.close();
			}
		}
    	
    	return feedItems.size();
    }

	/**
	 * A videoTagId of 0 selects ordinary photo, video and link bookmarks; any other value selects
	 * only video saves. The tag "all" searches every album, and any other tag is bound as a
	 * parameter. Example: ("travel", 1) runs WHERE albumTag = ? AND ( mediaType = 'video' AND
	 * saved_type=1 ) ORDER BY created_at DESC.
	 */
	public List<FeedItem> getBookmarkedFeeds(String albumTag, int videoTagId)
	{
        List<FeedItem> feedItems = null;
        SQLiteDatabase db = null;

		try
		{
			String selectQuery;
			String[] selectionArgs = null;
			String whereCondition;

			if (videoTagId == 0)
            {
				whereCondition = "saved_type=0 "
								 + "AND ( " 	+ "mediaType = 'photo'"
								 + " OR " 		+ "mediaType = 'video'"
								 + " OR " 		+ "mediaType = 'link'" + " )";
			}
			else
            {
				whereCondition = "mediaType = 'video'"
							+ " AND "
							+ "saved_type=1";
			}

			feedItems = new ArrayList<>();
			db = this.getWritableDatabase();

			Log.e("whereCondition","whereCondition-" + whereCondition);

			if (albumTag.equals("all"))
            {
				selectQuery = "SELECT  * FROM bookmarked_feeds WHERE " + whereCondition;
			}
			else
            {
				selectQuery = "SELECT  * FROM bookmarked_feeds"
							+ " WHERE albumTag = ?"
							+ " AND ( " + whereCondition + " ) ";
				selectionArgs = new String[]{albumTag};
			}

			selectQuery+= " ORDER BY created_at DESC";

			Log.w("Select query-", "Select query-" + selectQuery);
	
			Cursor cursor = db.rawQuery(selectQuery, selectionArgs);
	
			if (cursor.moveToFirst())
            {
				do
                {
					try
					{
						// Positions 0, 1 and 2 are _id, albumTag and feedItem, taken from the
						// table's column order. A row whose JSON lacks a read key is skipped, and
						// the loop goes on.
						String feedObjectStr = cursor.getString(2);
						JSONObject feedObject = new JSONObject(feedObjectStr);
						FeedItem feedItem = new FeedItem();
						feedItem.set_id(cursor.getString(0));
						feedItem.setAlbumName(cursor.getString(1));
						feedItem.setTitle(feedObject.getString("title"));
						feedItem.setImageUrl(feedObject.getString("imageURL"));
						feedItem.setThumbnailUrl(feedObject.getString("thumbURL"));
						feedItem.setIsVisible(false);
						feedItem.setType(feedObject.getString("mediaType"));
						feedItem.setJsonObject(feedObject);
						feedItems.add(feedItem);
					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}
				}
				while (cursor.moveToNext());
			}

			cursor.close();

		}
		catch (Exception e)
		{
			Log.e(logTag, e.getMessage());
		}
		finally
		{
			if (db != null && db.isOpen())
			{
				db.close();
			}
		}
		
		return feedItems;
	}

	/**
	 * Returns every notification not marked deleted, newest first by the text of created_at. Only
	 * rows with has_deleted = 0 get here, and Boolean.parseBoolean("0") is false, so setDeleted
	 * always receives false.
	 */
	public List<NotificationItem> getAllNotifications()
	{
		List<NotificationItem> feedItems = null;
		SQLiteDatabase db = null;

		try
		{
			feedItems = new ArrayList<>();
			db = this.getWritableDatabase();

			String selectQuery = "SELECT * FROM notifications_feeds";
			String whereCondition = " WHERE has_deleted = 0 ";

			Log.e("whereCondition","whereCondition-" + whereCondition);

			selectQuery+= whereCondition + " ORDER BY created_at DESC";

			Log.w("Select query-", "Select query-" + selectQuery);

			Cursor cursor = db.rawQuery(selectQuery, null);

			if (cursor.moveToFirst())
            {
				do
                {
					int fId = cursor.getColumnIndex("_id");
					int fObjIndex = cursor.getColumnIndex("feedItem");
					try
					{
						String feedObjectStr = cursor.getString(fObjIndex);
						JSONObject feedObject = new JSONObject(feedObjectStr);

						NotificationItem feedItem = new NotificationItem();
						feedItem.set_id(cursor.getString(fId));
						feedItem.setTitle(feedObject.getString("title"));
						feedItem.setImageUrl(feedObject.getString("title"));
						feedItem.setThumbnailUrl(feedObject.getString("thumbURL"));
						feedItem.setType(feedObject.getString("mediaType"));
						feedItem.setJsonObject(feedObject);
						feedItem.setMainCategory(feedObject.optString("category"));
						feedItem.setSubCategory(feedObject.optString("subcategory"));
						feedItem.setDeleted(Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("has_deleted"))));

						int isReadTag = cursor.getInt(cursor.getColumnIndex("has_read"));
						Log.e("getAllNoti readTag", isReadTag + "");
						feedItem.setReadStatus(isReadTag);

						feedItems.add(feedItem);
					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}
				}
				while (cursor.moveToNext());
			}

			cursor.close();
		}
		catch (Exception e)
		{
			Log.e(logTag, e.getMessage());
		}
		finally
		{
			if (db != null && db.isOpen())
			{
				db.close();
			}
		}

		return feedItems;
	}

    /**
     * True when a bookmark row with this feed id exists; any error returns false.
     */
    public boolean isBookmarked(String feedTag)
    {
        boolean recordExists = false;
        SQLiteDatabase db = null;

        try
        {
            db = this.getWritableDatabase();
            Cursor cursor = db.query("bookmarked_feeds", null, "_id=?", new String[]{feedTag}, null, null, null);
            recordExists = cursor.getCount() > 0;

            cursor.close();
        }
        catch (Exception e)
        {
			Log.e(logTag, e.getMessage());
		}
        finally
        {
            if (db != null && db.isOpen())
            {
                db.close();
            }
        }

        return recordExists;
    }
    
    /**
     * "trash" is stored as the tag "all". update returns a row count, so the result is true
     * whenever the call returns, even when no row has that id.
     */
    public boolean moveBookmarkToAlbum(String feedId, String newAlbumId)
    {
    	boolean bookmarkMoved = false;
    	SQLiteDatabase db = null;

		try
		{
			if (newAlbumId.equals("trash"))
            {
				newAlbumId = "all";
			}

			db = this.getWritableDatabase();

			ContentValues values = new ContentValues();
			values.put("albumTag", newAlbumId);

			int isUpdated = db.update("bookmarked_feeds", values, "_id = ?", new String[]{feedId});

			if (isUpdated != -1)
            {
				bookmarkMoved = true;
			}

		}
		catch (Exception e)
		{
            Log.e(logTag, e.getMessage());
        }
		finally
        {
            if (db != null && db.isOpen())
            {
                db.close();
            }
        }

        return bookmarkMoved;
    }

	/**
	 * Opens the readable database and returns the bookmark's albumTag (column 1) lower-cased and
	 * trimmed, or "" when the id is not found or an error occurs.
	 */
	public String getBookmarkAlbumTag(String feedId)
	{
		String albumTag = "";
		SQLiteDatabase db = null;
		Cursor cursor = null;

		try
		{
			db = this.getReadableDatabase();
			cursor = db.query("bookmarked_feeds", null, "_id=?", new String[]{feedId}, null, null, null);

			if (cursor.moveToFirst())
			{
				albumTag = cursor.getString(1).toLowerCase().trim();
			}
		}
		catch (Exception e)
		{
			Log.e(logTag, e.getMessage());
		}
		finally
		{
			if (db != null && db.isOpen())
			{
				if (cursor != null)
				{
					cursor.close();
				}

				db.close();
			}
		}

		return albumTag;
	}
}
