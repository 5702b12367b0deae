/*
 * Gathers static helpers that the app's screens call directly: they read and write values in one
 * private SharedPreferences file named "myPrefs", write bitmaps to PNG files and return
 * FileProvider Uris, start share intents and Facebook share dialogs, build category button lists,
 * and format counts, dates and relative times. That preferences file is the state many methods
 * share: SELECTED_COUNTRY picks the sports buttons and the default feed types, the photo, video
 * and link flags feed getFeedTypes, and the counters, help flags and tag lists are stored there
 * too. A typical image share runs saveSharedImage, which writes the picture under the app's files
 * and returns a content Uri string, and then shareFile, which attaches that Uri with read
 * permission granted to the receiving app.
 */
package com.app.storage;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.customtabs.CustomTabsIntent;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;

import com.app.database.DatabaseHandler;
import com.app.database.SharepadAlbumDataset;
import com.app.local_log.LocalLog;
import com.app.trendis.R;
import com.app.trendis.ShareActivity;
import com.app.trendis.TrendisApp;
import com.facebook.AccessToken;
import com.facebook.ads.ExtraHints;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;

import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.NavigableMap;
import java.util.TimeZone;
import java.util.TreeMap;

import org.joda.time.Interval;
import org.joda.time.Period;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every member is static, including the nested span class, so the helpers are called on the class
 * itself and no instance state is kept.
 */
public class FunctionStack {
    /**
     * The setters store the SharedPreferences and Editor they open in these two fields; each
     * setter assigns both before using them, so no call depends on what an earlier call left
     * behind.
     */
    private static SharedPreferences prefs;
    private static SharedPreferences.Editor prefsEditor;
    /**
     * These hold platform permission names, the kind of string hasPermission checks with the
     * system and isPermissionDenied uses as a preference key when one is passed in.
     */
    public static String storagePermission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    public static String accountsPermission = Manifest.permission.GET_ACCOUNTS;
    /**
     * countryNames, countryCodes and countryFlags are parallel arrays: index 0 is India and index
     * 1 the United States in all three, so an entry added to one needs a matching entry at the
     * same index in the other two.
     */
    public static final String[] countryNames = { "India(IN)", "United States(US)"};
    public static final String[] countryCodes = { "IN", "US"};
    public static final int[] countryFlags = { R.drawable.flag_india, R.drawable.flag_us };
    /**
     * Maps the lower bound of each magnitude to its suffix; the static block below fills it and
     * formatCount reads it, relying on floorEntry returning the largest bound not above a value.
     */
    private static final NavigableMap<Long, String> countSuffixes = new TreeMap<>();
    private static ArrayList<Integer> cachedIds = new ArrayList<>();
    private static ArrayList<Integer> cachedIdsAlt = new ArrayList<>();

    /**
     * saves a bitmap as a png in the app's "shared" files directory
     *
     * @param context Context Object
     * @param resource bitmap to save
     * @param sourceName Source Name of the image
     * @param shouldDeleteTemp true to use the "temp" file prefix instead of a dated one
     * @return string uri
     * @throws IOException
     */
    @NonNull
    public static String saveSharedImage(Context context, Bitmap resource, String sourceName, boolean shouldDeleteTemp) throws IOException {
        // directory to store shared content ->contextFilesShared
        File dir = new File(context.getFilesDir(), "shared");
        // createTempFile below throws an IOException when the directory is missing, so
        // files/shared is made on first use; mkdirs also creates any missing parents.
        if (!dir.exists()) {
            dir.mkdirs();
        }
        String currentDateFilter = LocalLog.formatDate(System.currentTimeMillis()-172800000);
        currentDateFilter= "Img_"+currentDateFilter+"_"+sourceName;

        // With shouldDeleteTemp true the name starts with temp, which never matches the Img_
        // pattern that deleteOldTempImages keeps, so the file just created is removed by that
        // cleanup and then recreated by the FileOutputStream in writeBitmapPng, and the returned
        // Uri still names a written file. With false the name is Img_, today's formatDate text, an
        // underscore and sourceName, which the cleanup keeps as long as formatDate gives the same
        // text in both calls.
        String tempFielPrefix="temp";
        if(shouldDeleteTemp==false){
            String currentDate = LocalLog.formatDate(System.currentTimeMillis());
            tempFielPrefix="Img_"+currentDate+"_"+sourceName;
        }

        // createTempFile puts a generated number between the prefix and .png, so repeated saves
        // from the same source get distinct names; it also requires a prefix of at least three
        // characters, which both the temp and the Img_ forms meet.
        File file = File.createTempFile(tempFielPrefix, ".png", dir);

        //recreate the temp file if it already exists
        if(file.exists()){
            // createTempFile has already created the empty file, so exists() is true here and the
            // file is deleted and recreated empty before the cleanup and the write.
            file.delete();
            file.createNewFile();
        }
        //delete files in dir whose names don't carry today's date
        FunctionStack.deleteOldTempImages(dir,tempFielPrefix,currentDateFilter);
        //write bitmap to file ->file
        writeBitmapPng(file, resource);
        //return uri for retrieval
        return FileProvider.getUriForFile(
                context,
                "com.app.trendis.myfileprovider",
                file).toString();
    }

    /**
     * writes a bitmap to a file
     * @param file file path
     * @param resource bitmap file
     */
    private static void writeBitmapPng(File file, Bitmap resource) {
        // Opening the stream creates or truncates the file. If it can't be opened, the
        // FileNotFoundException is only printed and saveSharedImage still returns a Uri for a file
        // that holds no image data.
        FileOutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(file);
            // PNG is lossless, so compress ignores the quality value of 100 and writes every pixel
            // exactly.
            resource.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            // Runs on both the success and the failure path; a null stream left by a failed open
            // is skipped by closeQuietly.
            closeQuietly(outputStream);
        }
    }

    /**
     * deletes files in the directory whose names don't carry today's date
     * @param dir directory path to where temp files are stored
     */
    private static void deleteOldTempImages(File dir, String tempFielPrefix, String datePrefix) {
        // Today's date text, computed again here, decides what stays: the filter lists every file
        // in dir whose whole name does not match Img_, that text, anything, then .png, and each
        // listed file is deleted. For example, a temp file or an Img_ file from an earlier day is
        // removed, while one carrying today's Img_ prefix stays.
        try {
            String currentDate = LocalLog.formatDate(System.currentTimeMillis());
            FilenameFilter filter = new FilenameFilter()
            {
                public boolean accept(File dir, String name)
                {
                    // matches() has to cover the whole name, so a file with today's prefix but an
                    // extension other than .png is deleted too.
                    return !name.matches("Img_"+currentDate+".*\\.png");
                }
            };

            // listFiles returns null when dir can't be listed; the loop then throws a
            // NullPointerException that the outer catch logs, no file is deleted, and
            // saveSharedImage carries on.
            for (File f: dir.listFiles(filter))
            {
                // A file in the listing can be gone by the time the loop reaches it; that case is
                // only logged.
                if (f.exists())
                {
                    Log.i("Temp file delete ", f.getAbsolutePath());

                    // Delete the file
                    f.delete();
                }
                else
                {
                    Log.i("File exist in ",  f.getAbsolutePath());
                }
            }
        }catch (Exception e)
        {
            // Any failure during cleanup is logged and swallowed so that the save itself still
            // goes ahead.
            Log.d("FunctionStack",e.toString());
        }

    }

    /**
     * Closes a stream while hiding any IOException from close(); a null argument, as from a stream
     * that failed to open, is a no-op.
     */
    private static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException ex) {
        }
    }

    /**
     * Scales dp by densityDpi over the 160 dpi baseline and truncates toward zero: 8 dp at 480 dpi
     * gives 8 * 3 = 24 px, and 1.5 dp at 240 dpi gives 2.25, returned as 2.
     */
    public static int dpToPx(float dp, Context context){
        return (int) (dp * ((float) context.getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT));
    }

    /**
     * Returns the default display's height in physical pixels, not dp, as reported by getMetrics;
     * a null WindowManager throws here.
     */
    public static int getScreenHeight(Context context) {

        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(metrics);
        int dpHeight = Math.round(metrics.heightPixels / metrics.density);
        return metrics.heightPixels;
    }

    /**
     * A missing WindowManager is tolerated here: metrics then keeps its zero fields and 0 is
     * returned, so a caller dividing by the width has to expect that value.
     */
    public static int getScreenWidth(Context context) {

        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if(windowManager!=null){
            windowManager.getDefaultDisplay().getMetrics(metrics);
        }

        return metrics.widthPixels;
    }

    static {
        // Each bound is 1000 times the one before; the last, E at 10^18, is the highest a long can
        // reach, since Long.MAX_VALUE is about 9.22 * 10^18, so every value of 1000 or more finds
        // a bound.
        countSuffixes.put(1000L, "k");
        countSuffixes.put(1000000L, "M");
        countSuffixes.put(1000000000L, "G");
        countSuffixes.put(1000000000000L, "T");
        countSuffixes.put(1000000000000000L, "P");
        countSuffixes.put(1000000000000000000L, "E");
    }

    /**
     * Makes a range of text clickable by forwarding the click to the View.OnClickListener given at
     * construction; the listener must not be null, because onClick calls it without a check.
     */
    public static class InternalURLSpan extends ClickableSpan {
        View.OnClickListener mListener;

        public InternalURLSpan(View.OnClickListener listener) {
            mListener = listener;
        }

        @Override
        public void onClick(View widget) {
            mListener.onClick(widget);
        }
    }

    /**
     * Shortens a count to at most one decimal and a one-letter suffix, truncating rather than
     * rounding. Long.MIN_VALUE has no positive counterpart in a long, so it is swapped for
     * -Long.MAX_VALUE; the negative path then formats Long.MAX_VALUE as 92 tenths of E, giving
     * -9.2E.
     */
    public static String formatCount(long value) {
        //Long.MIN_VALUE == -Long.MIN_VALUE so we need an adjustment here
        if (value == Long.MIN_VALUE) return formatCount(-Long.MAX_VALUE);
        // Negative counts reuse the positive path with a leading minus: -1550 becomes "-" plus
        // formatCount(1550), which is -1.5k.
        if (value < 0) return "-" + formatCount(-value);
        // Values up to 999 are printed unchanged, so floorEntry below always finds a bound of at
        // least 1000 and never returns null.
        if (value < 1000) return Long.toString(value); //deal with easy case

        Map.Entry<Long, String> e = countSuffixes.floorEntry(value);
        Long divideBy = e.getKey();
        String suffix = e.getValue();

        // Dividing by a tenth of the bound keeps one extra digit, so truncated is ten times the
        // shortened value: 1550 / 100 = 15, 12345 / 100 = 123, 2000 / 100 = 20 and 1999 / 100 =
        // 19.
        long truncated = value / (divideBy / 10); //the number part of the output times 10
        // A decimal is shown only when the shortened value is under 10 and its tenths digit is not
        // zero: 15 gives 1.5 against 1, so 1.5k; 20 gives 2.0, equal to 2, so 2k; 123 is 100 or
        // more, so 12k; 1999 gives 1.9k because digits are cut, not rounded.
        boolean hasDecimal = truncated < 100 && (truncated / 10d) != (truncated / 10);
        return hasDecimal ? (truncated / 10d) + suffix : (truncated / 10) + suffix;
    }

    /**
     * True when the text contains .mp4, .3gp or .m3u8 anywhere and in lower case, so an extension
     * inside a query string counts while an upper-case .MP4 does not; null gives false.
     */
    public static boolean isVideoUrl(String url) {
        boolean status = false;
        try {
            if (url != null && url.contains(".mp4") ||
                    (url != null && url.contains(".3gp")) || (url != null && url.contains(".m3u8"))){
                status =  true;
            }
        } catch (Exception e) {
            LocalLog.writeLog("FunctionStack", "", e);
            Log.e("FunctionStack", e.toString());
        }
        return status;
    }

    /**
     * Returns the country field of the JSON object stored under DEVICE_LOCALITY, defaulting to US.
     * When that key was never written, getSharedString yields the text null, which JSONObject
     * rejects as not an object, so the exception is logged and US is returned; a missing country
     * field ends the same way. A null context skips the lookup without logging.
     */
    public static String getDeviceCountry(Context con) {
        //default country is US
        String country="US";

        try{
            if(con!=null){
                String locality=getSharedString(con,"DEVICE_LOCALITY");
                JSONObject jobj= new JSONObject(locality);
                country=jobj.getString("country");
            }
        } catch(Exception e) {
            LocalLog.writeLog("FunctionStack","While getDeviceCountry",e);
        }

        return country;
    }

    /**
     * Builds an http link to the share host with the path pv, articleId and a segment, and the
     * source in the s query parameter. fileType is compared with Photo and video ignoring case; in
     * either branch a known site origin found in sourcelink is swapped for a two-letter code and
     * isAnchor chooses the segment. A null argument or any other failure is logged and null is
     * returned.
     */
    public static String buildDeepLink(String articleId, String sourcelink, boolean isAnchor, String fileType) {
        Uri.Builder url = new Uri.Builder();
        String deepLink = null;
        try {
            if (fileType.equalsIgnoreCase("Photo")) {
                // Branches are tried in order and the first origin contained anywhere in
                // sourcelink wins; replaceAll then swaps every occurrence, so a Photo source of
                // the facebook origin followed by /page/posts/1 is sent as fb/page/posts/1.
                if (sourcelink.contains("https://www.facebook.com"))  {
                    sourcelink = sourcelink.replaceAll("https://www.facebook.com", "fb");
                    // appendPath and appendQueryParameter percent-encode their values, so slashes
                    // inside articleId or the shortened source can't add path segments or further
                    // parameters. For this Photo case isAnchor gives op, otherwise p.
                    url.scheme("http").authority("www.sharefeed.example").appendPath("pv").appendPath(articleId)
                            .appendPath(isAnchor ? "op" : "p")
                            .appendQueryParameter("s", sourcelink);
                } else if (sourcelink.contains("http://www.youtube.com")) {
                    // In the Photo branch the youtube origin and the final fallback use the video
                    // segments ov and v rather than op and p.
                    sourcelink = sourcelink.replaceAll("http://www.youtube.com", "yb");

                    url.scheme("http").authority("www.sharefeed.example").appendPath("pv").appendPath(articleId)
                            .appendPath(isAnchor ? "ov" : "v")
                            .appendQueryParameter("s", sourcelink);
                } else if (sourcelink.contains("https://twitter.com")) {
                    sourcelink = sourcelink.replaceAll("https://twitter.com", "tw");
                    url.scheme("http").authority("www.sharefeed.example").appendPath("pv").appendPath(articleId)
                            .appendPath(isAnchor ? "op" : "p")
                            .appendQueryParameter("s", sourcelink);
                } else if (sourcelink.contains("https://www.instagram.com")) {
                    sourcelink = sourcelink.replaceAll("https://www.instagram.com", "ig");
                    // This branch and the next two use an upper-case P when not anchored, while
                    // the facebook and twitter Photo branches use a lower-case p; the segment text
                    // is sent exactly as written.
                    url.scheme("http").authority("www.sharefeed.example").appendPath("pv").appendPath(articleId)
                            .appendPath(isAnchor ? "op" : "P")
                            .appendQueryParameter("s", sourcelink);
                } else if (sourcelink.contains("https://www.reddit.com")) {
                    sourcelink = sourcelink.replaceAll("https://www.reddit.com", "rt");
                    url.scheme("http").authority("www.sharefeed.example").appendPath("pv").appendPath(articleId)
                            .appendPath(isAnchor ? "op" : "P")
                            .appendQueryParameter("s", sourcelink);
                } else if (sourcelink.contains("https://www.pinterest.com")) {
                    sourcelink = sourcelink.replaceAll("https://www.pinterest.com", "pi");
                    url.scheme("http").authority("www.sharefeed.example").appendPath("pv").appendPath(articleId)
                            .appendPath(isAnchor ? "op" : "P")
                            .appendQueryParameter("s", sourcelink);
                } else {
                    // A Photo source with no known origin is passed through without shortening.
                    url.scheme("http").authority("www.sharefeed.example").appendPath("pv").appendPath(articleId)
                            .appendPath(isAnchor ? "ov" : "v")
                            .appendQueryParameter("s", sourcelink);
                }
            } else if (fileType.equalsIgnoreCase("video")) {
                // For video every branch, known origin or not, uses ov when anchored and v
                // otherwise; only the origin code put into s differs.
                if (sourcelink.contains("https://www.facebook.com")) {
                    sourcelink = sourcelink.replaceAll("https://www.facebook.com", "fb");
                    url.scheme("http").authority("www.sharefeed.example").appendPath("pv").appendPath(articleId)
                            .appendPath(isAnchor ? "ov" : "v")
                            .appendQueryParameter("s", sourcelink);
                } else if (sourcelink.contains("http://www.youtube.com")) {
                    sourcelink = sourcelink.replaceAll("http://www.youtube.com", "yb");
                    url.scheme("http").authority("www.sharefeed.example").appendPath("pv").appendPath(articleId)
                            .appendPath(isAnchor ? "ov" : "v")
                            .appendQueryParameter("s", sourcelink);
                } else if (sourcelink.contains("https://twitter.com")) {
                    sourcelink = sourcelink.replaceAll("https://twitter.com", "tw");
                    url.scheme("http").authority("www.sharefeed.example").appendPath("pv").appendPath(articleId)
                            .appendPath(isAnchor ? "ov" : "v")
                            .appendQueryParameter("s", sourcelink);
                } else if (sourcelink.contains("https://www.instagram.com")) {
                    sourcelink = sourcelink.replaceAll("https://www.instagram.com", "ig");
                    url.scheme("http").authority("www.sharefeed.example").appendPath("pv").appendPath(articleId)
                            .appendPath(isAnchor ? "ov" : "v")
                            .appendQueryParameter("s", sourcelink);
                } else if (sourcelink.contains("https://www.reddit.com")) {
                    sourcelink = sourcelink.replaceAll("https://www.reddit.com", "rt");
                    url.scheme("http").authority("www.sharefeed.example").appendPath("pv").appendPath(articleId)
                            .appendPath(isAnchor ? "ov" : "v")
                            .appendQueryParameter("s", sourcelink);
                }else if (sourcelink.contains("https://www.pinterest.com")) {
                    sourcelink = sourcelink.replaceAll("https://www.pinterest.com", "pi");
                    url.scheme("http").authority("www.sharefeed.example").appendPath("pv").appendPath(articleId)
                            .appendPath(isAnchor ? "ov" : "v")
                            .appendQueryParameter("s", sourcelink);
                } else {
                    url.scheme("http").authority("www.sharefeed.example").appendPath("pv").appendPath(articleId)
                            .appendPath(isAnchor ? "ov" : "v")
                            .appendQueryParameter("s", sourcelink);
                }
            }
            // Reached only when nothing above threw; url has been filled only when fileType was
            // Photo or video.
            deepLink = url.build().toString();
        } catch (Exception e) {
            LocalLog.writeLog("FunctionStack","GetDeepLinkUsingSourcelink :",e);
        }
        return deepLink;
    }

    /**
     * Reads a flag from myPrefs, returning false for a key that was never written; the value is
     * logged on every call.
     */
    public static boolean getSharedBoolean(Context context, String key) {
        SharedPreferences sharedPref = context.getSharedPreferences("myPrefs", Context.MODE_PRIVATE);
        boolean value=sharedPref.getBoolean(key, false);
        Log.e("getFeeds-SHARED for "+key,"->"+value);
        return value;
    }

    /**
     * A plain substring test: an empty key gives true, and a null keyword throws a
     * NullPointerException to the caller since nothing here catches it.
     */
    public static boolean containsKeyword(String keyword, String key) {

        boolean value=keyword.contains(key);
        Log.e("getFeeds-SHARED for "+key,"->"+value);
        return value;
    }

    /**
     * apply() updates the in-memory preferences at once and writes to disk in the background, so a
     * getSharedBoolean right after this call sees the new value. There is no exception handling
     * here, so a null context throws to the caller.
     */
    public static void setSharedBoolean(Context context, String key, boolean bool) {
        prefs = context.getSharedPreferences("myPrefs", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        prefsEditor.putBoolean(key, bool);
        prefsEditor.apply();
        Log.e("set-SHARED PREFE for "+key,"->"+bool);
    }

    /**
     * Passing null as str removes the key, so a later getSharedString returns its null text
     * default; savePersonalizedTags stores null this way when no tag survives its filtering.
     */
    public static void setSharedString(Context context, String key, String str) {
        try{
            prefs = context.getSharedPreferences("myPrefs", Context.MODE_PRIVATE);
            prefsEditor = prefs.edit();
            prefsEditor.putString(key, str);
            Log.e("set-SHARED PREFE for "+key,"->"+str);
            prefsEditor.apply();

        }catch(Exception e){
            LocalLog.writeLog("FunctionStack","setSP_for_StringKey :"+key,e);
        }
    }

    /**
     * Works like storeSharedLong except that failures, such as a null context, are logged through
     * LocalLog instead of thrown.
     */
    public static void setSharedLong(Context context, String key, long ln) {
        try{
            prefs = context.getSharedPreferences("myPrefs", Context.MODE_PRIVATE);
            prefsEditor = prefs.edit();
            prefsEditor.putLong(key, ln);
            Log.e("set-SHARED PREFE for "+key,"->"+ln);
            prefsEditor.apply();

        }catch(Exception e){
            LocalLog.writeLog("FunctionStack","setSP_for_StringKey :"+key,e);
        }
    }

    /**
     * Returns 0 for a key never written and on any failure; incrementCount and getCount build
     * their counters on that default.
     */
    public static long getSharedLong(Context context, String key) {
        long value=0L;
        try{
            SharedPreferences sp = context.getSharedPreferences("myPrefs", Context.MODE_PRIVATE);
            value=sp.getLong(key, 0L);

        }catch(Exception e){
            e.printStackTrace();
        }
        Log.e("getFeeds-PREFE for "+key,"->"+value);
        return value;
    }

    /**
     * The default is the four-letter text null, not a null reference, so callers test for that
     * text: getProfileId compares against it, and getDeviceCountry's JSON parse fails on it.
     */
    public static String getSharedString(Context context, String key) {
        String value;
        try{
            SharedPreferences sp = context.getSharedPreferences("myPrefs", Context.MODE_PRIVATE);
            value=sp.getString(key, "null");
        }catch(Exception e) {
            value="null";
            e.printStackTrace();
        }
        Log.e("getFeeds-PREFE for "+key,"->"+value);

        return value;
    }

    /**
     * Package-private counterpart of getSharedLong with the same file and the same 0 default,
     * which it also returns when the read fails.
     */
    static long readSharedLong(Context con, String key) {
        long ln=0L;
        try {
            SharedPreferences sharedPref = con.getSharedPreferences("myPrefs", Context.MODE_PRIVATE);
            ln=sharedPref.getLong(key, 0L);
        }catch (Exception e) {
            ln=0L;
            e.printStackTrace();
        }
        Log.e("getFeeds-SHAREDfor "+key,"->"+ln);
        return ln;
    }

    /**
     * Writes without a try block, so unlike setSharedLong a null context throws to the caller.
     */
    public static void storeSharedLong(Context context, String key, long value) {
        prefs = context.getSharedPreferences("myPrefs", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        prefsEditor.putLong(key, value);
        Log.e("set-SHARED PREFE for "+key,"->"+value);
        prefsEditor.apply();
    }

    /**
     * Returns true at the first network whose state is CONNECTED, and false when none is, when the
     * service is unavailable or when the list is null; which network is connected is not reported.
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null)  {
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null)
                for (NetworkInfo networkInfo : info) {
                    if (networkInfo.getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
        }
        return false;
    }

    /**
     * Opens the Facebook SDK share dialog for a link in web mode; when canShow says link content
     * can't be shown, nothing happens and the caller is not told.
     */
    public static void shareLinkDialog(Activity activity, String urlToShare) {
        ShareDialog shareDialog = new ShareDialog(activity);

        if (ShareDialog.canShow(ShareLinkContent.class)) {
            ShareLinkContent linkContent = new ShareLinkContent.Builder()
                    .setContentUrl(Uri.parse(urlToShare))
                    .build();

            shareDialog.show(linkContent, ShareDialog.Mode.WEB);
        }
    }

    /**
     * Same flow for a single photo built from a bitmap with a fixed caption; the result is true
     * only when canShow allowed the dialog and show was called.
     */
    public static boolean sharePhotoDialog(Activity activity, Bitmap bitmapToShare) {
        boolean shown = false;
        ShareDialog shareDialog = new ShareDialog(activity);

        if (ShareDialog.canShow(SharePhotoContent.class)) {
            SharePhoto photo = new SharePhoto.Builder()
                    .setCaption("Share Via " + activity.getResources().getString(R.string.message_share_via))
                    .setBitmap(bitmapToShare)
                    .build();
            ArrayList<SharePhoto> photos = new ArrayList<>();
            photos.add(photo);
            SharePhotoContent sharePhotoContent = new SharePhotoContent.Builder().addPhotos(photos).build();

            shareDialog.show(sharePhotoContent);
            shown = true;
        }
        return shown;
    }


    /**
     * Returns the first ExtraHints keyword, in the fixed order below, whose String.valueOf text
     * appears anywhere in likes, so when likes mentions several the earlier one wins. With no
     * match HEALTH_FITNESS is returned, and a null likes throws.
     */
    public static String getKeywordCategory(String likes){
        if(likes.contains(String.valueOf(ExtraHints.Keyword.CLOTHING))){
            return String.valueOf(ExtraHints.Keyword.CLOTHING);
        }
        else if(likes.contains(String.valueOf(ExtraHints.Keyword.FOOD_DRINK))){
            return String.valueOf(ExtraHints.Keyword.FOOD_DRINK);
        }
        else if(likes.contains(String.valueOf(ExtraHints.Keyword.MOVIES))){
            return String.valueOf(ExtraHints.Keyword.MOVIES);
        }
        else if(likes.contains(String.valueOf(ExtraHints.Keyword.HUMOR))){
            return String.valueOf(ExtraHints.Keyword.HUMOR);
        }
        else if(likes.contains(String.valueOf(ExtraHints.Keyword.BEAUTY))){
            return String.valueOf(ExtraHints.Keyword.BEAUTY);
        }
        else if(likes.contains(String.valueOf(ExtraHints.Keyword.CELEBRITIES))){
            return String.valueOf(ExtraHints.Keyword.CELEBRITIES);
        }
        else if(likes.contains(String.valueOf(ExtraHints.Keyword.COMIC_BOOKS))){
            return String.valueOf(ExtraHints.Keyword.COMIC_BOOKS);
        }
        else if(likes.contains(String.valueOf(ExtraHints.Keyword.ENTERTAINMENT))){
            return String.valueOf(ExtraHints.Keyword.ENTERTAINMENT);
        }
        else if(likes.contains(String.valueOf(ExtraHints.Keyword.HEALTH_FITNESS))){
            return String.valueOf(ExtraHints.Keyword.HEALTH_FITNESS);
        }
        else if(likes.contains(String.valueOf(ExtraHints.Keyword.MUSIC))){
            return String.valueOf(ExtraHints.Keyword.MUSIC);
        }
        else if(likes.contains(String.valueOf(ExtraHints.Keyword.FASHION))){
            return String.valueOf(ExtraHints.Keyword.FASHION);
        }
        else if(likes.contains(String.valueOf(ExtraHints.Keyword.HOBBIES))){
            return String.valueOf(ExtraHints.Keyword.HOBBIES);
        }
        else if(likes.contains(String.valueOf(ExtraHints.Keyword.NEWS))){
            return String.valueOf(ExtraHints.Keyword.NEWS);
        }
        else if(likes.contains(String.valueOf(ExtraHints.Keyword.SPORTS))){
            return String.valueOf(ExtraHints.Keyword.SPORTS);
        }
        else if(likes.contains(String.valueOf(ExtraHints.Keyword.TELEVISION))){
            return String.valueOf(ExtraHints.Keyword.TELEVISION);
        }
        else if(likes.contains(String.valueOf(ExtraHints.Keyword.PHOTOGRAPHY))){
            return String.valueOf(ExtraHints.Keyword.PHOTOGRAPHY);
        }
        else if(likes.contains(String.valueOf(ExtraHints.Keyword.TRAVEL))){
            return String.valueOf(ExtraHints.Keyword.TRAVEL);
        }
        else if(likes.contains(String.valueOf(ExtraHints.Keyword.TECHNOLOGY))){
            return String.valueOf(ExtraHints.Keyword.TECHNOLOGY);
        }
        else if(likes.contains(String.valueOf(ExtraHints.Keyword.FASHION))){
            return String.valueOf(ExtraHints.Keyword.FASHION);
        }
        return String.valueOf(ExtraHints.Keyword.HEALTH_FITNESS);

    }

    /**
     * Like shareLinkDialog but with a fixed title and description, and with the same URL used both
     * as the content link and as the preview image.
     */
    public static void shareLinkWithTitle(Activity activity, String urlToShare) {
        ShareDialog shareDialog = new ShareDialog(activity);

        if (ShareDialog.canShow(ShareLinkContent.class)) {
            ShareLinkContent linkContent = new ShareLinkContent.Builder()
                    .setContentTitle("Your Title")
                    .setContentDescription("Share Via " + activity.getResources().getString(R.string.message_share_via))
                    .setContentUrl(Uri.parse(urlToShare))
                    .setImageUrl(Uri.parse(urlToShare))
                    .build();

            shareDialog.show(linkContent, ShareDialog.Mode.WEB);
        }
    }

    /**
     * Returns the buttons of one category as maps holding btnName as the label, btnTag as the tag
     * and, for sub-categories, btnMainCategoryName as the parent. For mytrender the tags are the
     * top-level category names and no parent is set; sharepad buttons have no parent either. An
     * unknown catName gives an empty list, and a null one throws because a String switch can't
     * take null.
     */
    public static List<Map<String, Object>> getCategoryButtons(Context context, String catName) {

        List<Map<String, Object>> dataList = new ArrayList<>();

        TypedArray a = context.getResources().obtainTypedArray(R.array.settings_array_image);

        int mColors[] = context.getResources().getIntArray(R.array.settings_array_colors);

        switch (catName) {
            case "mytrender": {
                {
                    Map<String, Object> dataMap = new HashMap<>();
                    dataMap.put("btnName", "Humor");
                    dataMap.put("btnTag", "humor");
                    dataList.add(dataMap);
                }

                {
                    Map<String, Object> dataMap = new HashMap<>();
                    dataMap.put("btnName", "Sports");
                    dataMap.put("btnTag", "sports");
                    dataList.add(dataMap);
                }

                {
                    Map<String, Object> dataMap = new HashMap<>();
                    dataMap.put("btnName", "Entertainment");
                    dataMap.put("btnTag", "entertainment");
                    dataList.add(dataMap);
                }


                {
                    Map<String, Object> dataMap = new HashMap<>();
                    dataMap.put("btnName", "News");
                    // The News button carries the infotainment tag, the same pairing
                    // getCategoryDisplayName uses when it turns all under infotainment back into
                    // News.
                    dataMap.put("btnTag", "infotainment");
                    dataList.add(dataMap);
                }

                {
                    Map<String, Object> dataMap = new HashMap<>();
                    dataMap.put("btnName", "Lifestyle");
                    dataMap.put("btnTag", "lifestyle");
                    dataList.add(dataMap);
                }

                break;
            }
            case "humor": {
                {
                    // Each sub-category list starts with an All button tagged all;
                    // getCategoryDisplayName turns all plus the parent name into the parent's
                    // label.
                    Map<String, Object> dataMap = new HashMap<>();
                    dataMap.put("btnName", "All");
                    dataMap.put("btnTag", "all");
                    dataMap.put("btnMainCategoryName", catName);
                    dataList.add(dataMap);
                }
                {
                    Map<String, Object> dataMap = new HashMap<>();
                    dataMap.put("btnName", "Comics");
                    dataMap.put("btnTag", "comics");
                    dataMap.put("btnMainCategoryName", catName);
                    dataList.add(dataMap);
                }
                {
                    Map<String, Object> dataMap = new HashMap<>();
                    dataMap.put("btnName", "Funny");
                    dataMap.put("btnTag", "dailyhumor");
                    dataMap.put("btnMainCategoryName", catName);
                    dataList.add(dataMap);
                }
                {
                    Map<String, Object> dataMap = new HashMap<>();
                    dataMap.put("btnName", "Pranks");
                    dataMap.put("btnTag", "gags");
                    dataMap.put("btnMainCategoryName", catName);
                    dataList.add(dataMap);
                }
                break;
            }

            case "sports": {
                // The sports list depends on the stored country: IN and US get the same nine tags
                // in different orders, and any other value, including the null text returned when
                // no country was saved, matches no case and leaves the list empty.
                String country=getSharedString(context,"SELECTED_COUNTRY");
                    switch(country) {

                        case "IN": {
                            {
                                Map<String, Object> dataMap = new HashMap<>();
                                dataMap.put("btnName", "All");
                                dataMap.put("btnTag", "all");
                                dataMap.put("btnMainCategoryName", catName);
                                dataList.add(dataMap);
                            }

                            {
                                Map<String, Object> dataMap = new HashMap<>();
                                dataMap.put("btnName", "Cricket");
                                dataMap.put("btnTag", "cricket");
                                dataMap.put("btnMainCategoryName", catName);
                                dataList.add(dataMap);
                            }

                            {
                                Map<String, Object> dataMap = new HashMap<>();
                                dataMap.put("btnName", "Soccer");
                                dataMap.put("btnTag", "soccer");
                                dataMap.put("btnMainCategoryName", catName);
                                dataList.add(dataMap);
                            }


                            {
                                Map<String, Object> dataMap = new HashMap<>();
                                dataMap.put("btnName", "Tennis");
                                dataMap.put("btnTag", "tennis");
                                dataMap.put("btnMainCategoryName", catName);
                                dataList.add(dataMap);
                            }

                            {
                                Map<String, Object> dataMap = new HashMap<>();
                                dataMap.put("btnName", "Golf");
                                dataMap.put("btnTag", "golf");
                                dataMap.put("btnMainCategoryName", catName);
                                dataList.add(dataMap);
                            }

                            {
                                Map<String, Object> dataMap = new HashMap<>();
                                dataMap.put("btnName", "Basketball");
                                // This tag is capitalised, unlike the others, and
                                // getCategoryDisplayName matches the same capitalised Basketball,
                                // so the two have to change together.
                                dataMap.put("btnTag", "Basketball");
                                dataMap.put("btnMainCategoryName", catName);
                                dataList.add(dataMap);
                            }

                            {
                                Map<String, Object> dataMap = new HashMap<>();
                                dataMap.put("btnName", "Baseball");
                                dataMap.put("btnTag", "baseball");
                                dataMap.put("btnMainCategoryName", catName);
                                dataList.add(dataMap);
                            }

                            {
                                Map<String, Object> dataMap = new HashMap<>();
                                dataMap.put("btnName", "Fights");
                                dataMap.put("btnTag", "fights");
                                dataMap.put("btnMainCategoryName", catName);
                                dataList.add(dataMap);
                            }

                            {
                                Map<String, Object> dataMap = new HashMap<>();
                                dataMap.put("btnName", "American Football");
                                dataMap.put("btnTag", "american_football");
                                dataMap.put("btnMainCategoryName", catName);
                                dataList.add(dataMap);
                            }
                            break;
                        }

                        case "US":
                            {

                                {
                                    Map<String, Object> dataMap = new HashMap<>();
                                    dataMap.put("btnName", "All");
                                    dataMap.put("btnTag", "all");
                                    dataMap.put("btnMainCategoryName", catName);
                                    dataList.add(dataMap);
                                }

                                {
                                    Map<String, Object> dataMap = new HashMap<>();
                                    dataMap.put("btnName", "American Football");
                                    dataMap.put("btnTag", "american_football");
                                    dataMap.put("btnMainCategoryName", catName);
                                    dataList.add(dataMap);
                                }

                                {
                                    Map<String, Object> dataMap = new HashMap<>();
                                    dataMap.put("btnName", "Basketball");
                                    dataMap.put("btnTag", "Basketball");
                                    dataMap.put("btnMainCategoryName", catName);
                                    dataList.add(dataMap);
                                }

                                {
                                    Map<String, Object> dataMap = new HashMap<>();
                                    dataMap.put("btnName", "Cricket");
                                    dataMap.put("btnTag", "cricket");
                                    dataMap.put("btnMainCategoryName", catName);
                                    dataList.add(dataMap);
                                }

                                {
                                    Map<String, Object> dataMap = new HashMap<>();
                                    dataMap.put("btnName", "Fights");
                                    dataMap.put("btnTag", "fights");
                                    dataMap.put("btnMainCategoryName", catName);
                                    dataList.add(dataMap);
                                }

                                {
                                    Map<String, Object> dataMap = new HashMap<>();
                                    dataMap.put("btnName", "Soccer");
                                    dataMap.put("btnTag", "soccer");
                                    dataMap.put("btnMainCategoryName", catName);
                                    dataList.add(dataMap);
                                }

                                {
                                    Map<String, Object> dataMap = new HashMap<>();
                                    dataMap.put("btnName", "Baseball");
                                    dataMap.put("btnTag", "baseball");
                                    dataMap.put("btnMainCategoryName", catName);
                                    dataList.add(dataMap);
                                }


                                {
                                    Map<String, Object> dataMap = new HashMap<>();
                                    dataMap.put("btnName", "Golf");
                                    dataMap.put("btnTag", "golf");
                                    dataMap.put("btnMainCategoryName", catName);
                                    dataList.add(dataMap);
                                }

                                {
                                    Map<String, Object> dataMap = new HashMap<>();
                                    dataMap.put("btnName", "Tennis");
                                    dataMap.put("btnTag", "tennis");
                                    dataMap.put("btnMainCategoryName", catName);
                                    dataList.add(dataMap);
                                }

                                break;
                            }

                    }

                break;
            }
            case "entertainment": {
                {
                    Map<String, Object> dataMap = new HashMap<>();
                    dataMap.put("btnName", "All");
                    dataMap.put("btnTag", "all");
                    dataMap.put("btnMainCategoryName", catName);
                    dataList.add(dataMap);
                }
                {
                    Map<String, Object> dataMap = new HashMap<>();
                    dataMap.put("btnName", "Movies");
                    dataMap.put("btnTag", "movies");
                    dataMap.put("btnMainCategoryName", catName);
                    dataList.add(dataMap);
                }
                {
                    Map<String, Object> dataMap = new HashMap<>();
                    dataMap.put("btnName", "Music");
                    dataMap.put("btnTag", "music");
                    dataMap.put("btnMainCategoryName", catName);
                    dataList.add(dataMap);
                }
                {
                    Map<String, Object> dataMap = new HashMap<>();
                    dataMap.put("btnName", "Celebrity");
                    dataMap.put("btnTag", "celebrity");
                    dataMap.put("btnMainCategoryName", catName);
                    dataList.add(dataMap);
                }
                break;
            }
            case "infotainment": {
                {
                    Map<String, Object> dataMap = new HashMap<>();
                    dataMap.put("btnName", "All");
                    dataMap.put("btnTag", "all");
                    dataMap.put("btnMainCategoryName", catName);
                    dataList.add(dataMap);
                }
                {
                    Map<String, Object> dataMap = new HashMap<>();
                    dataMap.put("btnName", "Daily News");
                    dataMap.put("btnTag", "dailynews");
                    dataMap.put("btnMainCategoryName", catName);
                    dataList.add(dataMap);
                }
                {
                    Map<String, Object> dataMap = new HashMap<>();
                    dataMap.put("btnName", "Interesting");
                    dataMap.put("btnTag", "interesting");
                    dataMap.put("btnMainCategoryName", catName);
                    dataList.add(dataMap);
                }
                {
                    Map<String, Object> dataMap = new HashMap<>();
                    dataMap.put("btnName", "Auto");
                    dataMap.put("btnTag", "auto");
                    dataMap.put("btnMainCategoryName", catName);
                    dataList.add(dataMap);
                }

                {
                    Map<String, Object> dataMap = new HashMap<>();
                    dataMap.put("btnName", "Tech");
                    // Also capitalised; getCategoryDisplayName has a lower-case tech case that
                    // this doesn't match, but its default returns the tag unchanged, so the label
                    // still comes out as Tech.
                    dataMap.put("btnTag", "Tech");
                    dataMap.put("btnMainCategoryName", catName);
                    dataList.add(dataMap);
                }
                break;
            }
            case "lifestyle": {
                {
                    Map<String, Object> dataMap = new HashMap<>();
                    dataMap.put("btnName", "All");
                    dataMap.put("btnTag", "all");
                    dataMap.put("btnMainCategoryName", catName);
                    dataList.add(dataMap);
                }


                {
                    Map<String, Object> dataMap = new HashMap<>();
                    dataMap.put("btnName", "Travel");
                    dataMap.put("btnTag", "travel");
                    dataMap.put("btnMainCategoryName", catName);
                    dataList.add(dataMap);
                }
                {
                    Map<String, Object> dataMap = new HashMap<>();
                    dataMap.put("btnName", "Health");
                    dataMap.put("btnTag", "health");
                    dataMap.put("btnMainCategoryName", catName);
                    dataList.add(dataMap);
                }
                {
                    Map<String, Object> dataMap = new HashMap<>();
                    dataMap.put("btnName", "Food");
                    dataMap.put("btnTag", "food");
                    dataMap.put("btnMainCategoryName", catName);
                    dataList.add(dataMap);
                }

                {
                    Map<String, Object> dataMap = new HashMap<>();
                    dataMap.put("btnName", "Beauty");
                    dataMap.put("btnTag", "beauty");
                    dataMap.put("btnMainCategoryName", catName);
                    dataList.add(dataMap);
                }

                {
                    Map<String, Object> dataMap = new HashMap<>();
                    dataMap.put("btnName", "Inspiring");
                    dataMap.put("btnTag", "quotes");
                    dataMap.put("btnMainCategoryName", catName);
                    dataList.add(dataMap);
                }

                {
                    Map<String, Object> dataMap = new HashMap<>();
                    dataMap.put("btnName", "Workout");
                    dataMap.put("btnTag", "workout");
                    dataMap.put("btnMainCategoryName", catName);
                    dataList.add(dataMap);
                }
                break;
            }
            case "sharepad": {
                // Sharepad buttons come from the album table rather than fixed entries: an All
                // album is inserted when albumExists reports none, then each album from
                // getAllAlbums adds its title as the label and its tag.
                DatabaseHandler dbHandler = new DatabaseHandler(context);
                if (!dbHandler.albumExists("All")) {
                    dbHandler.insertAlbum("All");
                }
                List<SharepadAlbumDataset> albums = dbHandler.getAllAlbums();
                for (int i = 0; i < albums.size(); i++) {
                    Map<String, Object> dataMap = new HashMap<>();
                    dataMap.put("btnName", albums.get(i).getTitle());
                    dataMap.put("btnTag", albums.get(i).getTag());
                    dataList.add(dataMap);
                }
                break;
            }


        }
        // obtainTypedArray returns a pooled object that has to be recycled after use; this runs
        // for every catName, including those that add no buttons.
        a.recycle();

        return dataList;
    }


    /**
     * Flat list of sub-category buttons from all five top-level categories, each with its parent
     * in btnMainCategoryName; the entries are not grouped by parent, and only lifestyle and sports
     * have an All entry here. Labels can differ from getCategoryButtons: the soccer tag is
     * labelled Football here and Soccer there.
     */
    public static List<Map<String, Object>> getAllButtons(Context context) {



        List<Map<String, Object>> dataList = new ArrayList<>();

        {
            Map<String, Object> dataMap = new HashMap<>();
            dataMap.put("btnName", "Funny");
            dataMap.put("btnTag", "dailyhumor");
            dataMap.put("btnMainCategoryName", "humor");
            dataList.add(dataMap);
        }
        {
            Map<String, Object> dataMap = new HashMap<>();
            dataMap.put("btnName", "Pranks");
            dataMap.put("btnTag", "gags");
            dataMap.put("btnMainCategoryName", "humor");
            dataList.add(dataMap);
        }

        {
            Map<String, Object> dataMap = new HashMap<>();
            dataMap.put("btnName", "Cricket");
            dataMap.put("btnTag", "cricket");
            dataMap.put("btnMainCategoryName", "sports");
            dataList.add(dataMap);
        }

        {
            Map<String, Object> dataMap = new HashMap<>();
            dataMap.put("btnName", "Football");
            dataMap.put("btnTag", "soccer");
            dataMap.put("btnMainCategoryName", "sports");
            dataList.add(dataMap);
        }

        {
            Map<String, Object> dataMap = new HashMap<>();
            dataMap.put("btnName", "Movies");
            dataMap.put("btnTag", "movies");
            dataMap.put("btnMainCategoryName", "entertainment");
            dataList.add(dataMap);
        }
        {
            Map<String, Object> dataMap = new HashMap<>();
            dataMap.put("btnName", "Celebrity");
            dataMap.put("btnTag", "celebrity");
            dataMap.put("btnMainCategoryName", "entertainment");
            dataList.add(dataMap);
        }

        {
            Map<String, Object> dataMap = new HashMap<>();
            dataMap.put("btnName", "Daily News");
            dataMap.put("btnTag", "dailynews");
            dataMap.put("btnMainCategoryName", "infotainment");
            dataList.add(dataMap);
        }

        {
            Map<String, Object> dataMap = new HashMap<>();
            dataMap.put("btnName", "Tech");
            dataMap.put("btnTag", "Tech");
            dataMap.put("btnMainCategoryName", "infotainment");
            dataList.add(dataMap);
        }

        {
            Map<String, Object> dataMap = new HashMap<>();
            dataMap.put("btnName", "Travel");
            dataMap.put("btnTag", "travel");
            dataMap.put("btnMainCategoryName", "lifestyle");
            dataList.add(dataMap);
        }
        {
            Map<String, Object> dataMap = new HashMap<>();
            dataMap.put("btnName", "Health");
            dataMap.put("btnTag", "health");
            dataMap.put("btnMainCategoryName", "lifestyle");
            dataList.add(dataMap);
        }
        {
            Map<String, Object> dataMap = new HashMap<>();
            dataMap.put("btnName", "Food");
            dataMap.put("btnTag", "food");
            dataMap.put("btnMainCategoryName", "lifestyle");
            dataList.add(dataMap);
        }

        {
            Map<String, Object> dataMap = new HashMap<>();
            dataMap.put("btnName", "Beauty");
            dataMap.put("btnTag", "beauty");
            dataMap.put("btnMainCategoryName", "lifestyle");
            dataList.add(dataMap);
        }
        {
            Map<String, Object> dataMap = new HashMap<>();
            dataMap.put("btnName", "Auto");
            dataMap.put("btnTag", "auto");
            dataMap.put("btnMainCategoryName", "infotainment");
            dataList.add(dataMap);
        }


        {
            Map<String, Object> dataMap = new HashMap<>();
            dataMap.put("btnName", "Interesting");
            dataMap.put("btnTag", "interesting");
            dataMap.put("btnMainCategoryName", "infotainment");
            dataList.add(dataMap);
        }
        {
            Map<String, Object> dataMap = new HashMap<>();
            dataMap.put("btnName", "All");
            dataMap.put("btnTag", "all");
            dataMap.put("btnMainCategoryName", "lifestyle");
            dataList.add(dataMap);
        }

        {
            Map<String, Object> dataMap = new HashMap<>();
            dataMap.put("btnName", "Music");
            dataMap.put("btnTag", "music");
            dataMap.put("btnMainCategoryName", "entertainment");
            dataList.add(dataMap);
        }


        {
            Map<String, Object> dataMap = new HashMap<>();
            dataMap.put("btnName", "Comics");
            dataMap.put("btnTag", "comics");
            dataMap.put("btnMainCategoryName", "humor");
            dataList.add(dataMap);
        }

        {
            Map<String, Object> dataMap = new HashMap<>();
            dataMap.put("btnName", "All");
            dataMap.put("btnTag", "all");
            dataMap.put("btnMainCategoryName", "sports");
            dataList.add(dataMap);
        }

        {
            Map<String, Object> dataMap = new HashMap<>();
            dataMap.put("btnName", "Tennis");
            dataMap.put("btnTag", "tennis");
            dataMap.put("btnMainCategoryName", "sports");
            dataList.add(dataMap);
        }

        {
            Map<String, Object> dataMap = new HashMap<>();
            dataMap.put("btnName", "Fights");
            dataMap.put("btnTag", "fights");
            dataMap.put("btnMainCategoryName", "sports");
            dataList.add(dataMap);
        }

        {
            Map<String, Object> dataMap = new HashMap<>();
            dataMap.put("btnName", "Basketball");
            dataMap.put("btnTag", "Basketball");
            dataMap.put("btnMainCategoryName", "sports");
            dataList.add(dataMap);
        }


        {
            Map<String, Object> dataMap = new HashMap<>();
            dataMap.put("btnName", "Golf");
            dataMap.put("btnTag", "golf");
            dataMap.put("btnMainCategoryName", "sports");
            dataList.add(dataMap);
        }

        {
            Map<String, Object> dataMap = new HashMap<>();
            dataMap.put("btnName", "American Football");
            dataMap.put("btnTag", "american_football");
            dataMap.put("btnMainCategoryName", "sports");
            dataList.add(dataMap);
        }

        {
            Map<String, Object> dataMap = new HashMap<>();
            dataMap.put("btnName", "Baseball");
            dataMap.put("btnTag", "baseball");
            dataMap.put("btnMainCategoryName", "sports");
            dataList.add(dataMap);
        }

        return dataList;
    }



    /**
     * Hides the soft keyboard through the focused view's window token; with no activity or no
     * focused view nothing happens.
     */
    public static void hideKeyboard(Activity activity) {
        if (activity != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            //Find the currently focused view, so we can grab the correct window token from it.
            View view = activity.getCurrentFocus();
            if (view != null) {
                // A flags value of 0 hides the keyboard whether it was opened by the user or by
                // the app.
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    /**
     * Returns false as soon as an entry matches; String.matches reads postVal as a regular
     * expression over the whole entry, which for plain words such as photo is an exact comparison.
     */
    private static Boolean isNotInList(ArrayList<String> postList, String postVal) {
        Boolean stats = true;
        for (String val : postList) {
            if (val.matches(postVal)) {
                stats = false;
                break;
            }
        }
        return stats;
    }

    /**
     * Joins the enabled feed types into a comma list in the fixed order photo, video, link: with
     * photo and link set and video unset the result is photo,link. When none is set the defaults
     * from getDefaultFeedTypes are used, and that call also writes all three flags back.
     */
    public static String getFeedTypes(Context con) {
        ArrayList<String> posTypes = new ArrayList<String>();
        if (getSharedBoolean(con, "photo")) {
            if (isNotInList(posTypes, "photo")) {
                posTypes.add("photo");
            }
        }
        if (getSharedBoolean(con, "video")) {
            if (isNotInList(posTypes, "video")) {
                posTypes.add("video");
            }
        }
        if (getSharedBoolean(con, "link")) {
            if (isNotInList(posTypes, "link")) {
                posTypes.add("link");
            }
        }

        // A separator is added only between entries, so a single enabled type gives no comma.
        String postTypes = "";
        for (int i = 0; i < posTypes.size(); i++) {
            if (i == 0) {
                postTypes = posTypes.get(i);
            } else {
                postTypes = postTypes + "," + posTypes.get(i);
            }
        }
        //set default post type if something wrong happened with Shared Preferences
        if(postTypes.equals("")) {
            // Can still return null, since getDefaultFeedTypes fills in types only for IN and US.
            postTypes = getDefaultFeedTypes(con);
        }
        return postTypes;
    }

    /**
     * Tests the search flags, which are separate from the feed flags, from the full set down to
     * single types, and returns the first combination that is fully set. When no search flag is
     * set the starting value stays, so all off and all on both give photo,video,link.
     */
    public static String getSearchTypes(Context con) {
        String searchType = "photo,video,link";
        try {
            if (getSharedBoolean(con, "photo_search")
                    && getSharedBoolean(con, "video_search")
                    && getSharedBoolean(con, "link_search")) {
                searchType = "photo,video,link";
            } else if (getSharedBoolean(con, "photo_search")
                    && getSharedBoolean(con, "video_search")) {
                searchType = "photo,video";
            } else if (getSharedBoolean(con, "photo_search")
                    && getSharedBoolean(con, "link_search")) {
                searchType = "photo,link";
            } else if (getSharedBoolean(con, "video_search")
                    && getSharedBoolean(con, "link_search")) {
                searchType = "video,link";
            } else if (getSharedBoolean(con, "photo_search")) {
                searchType = "photo";
            } else if (getSharedBoolean(con, "video_search")) {
                searchType = "video";
            } else if (getSharedBoolean(con, "link_search")) {
                searchType = "link";
            }
        }catch (Exception ignored) {

        }

        return searchType;
    }

    /**
     * For IN or US turns on all three feed flags and returns photo,video,link; for any other
     * stored country, including the null text for one never saved, nothing is written and null is
     * returned.
     */
    private static String getDefaultFeedTypes(Context con) {
        String postTypes = null;
        String country=getSharedString(con,"SELECTED_COUNTRY");

        switch(country) {
            case "IN":
                setSharedBoolean(con,"photo",true);
                setSharedBoolean(con,"video",true);
                setSharedBoolean(con,"link",true);
                postTypes="photo,video,link";
                    break;
            case "US":
                setSharedBoolean(con,"photo",true);
                setSharedBoolean(con,"video",true);
                setSharedBoolean(con,"link",true);
                postTypes="photo,video,link";
                    break;
        }

        return postTypes;
    }

    /**
     * Looks up the _data column of a content Uri, which holds a file path for media store entries.
     * A missing cursor, a missing column or an empty cursor each throws inside the try, so null
     * comes back; the cursor is closed in every case.
     */
    public static String getPathFromUri(Context context, Uri uri) {
        String result = null;
        String[] proj = {"_data"};
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, proj, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow("_data");
            cursor.moveToFirst();
            result = cursor.getString(column_index);
        } catch (Exception ignored) {
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return result;
    }

    /**
     * Treats its argument as a file-system path, not a Uri: a content Uri string names no existing
     * file and gives null, as does a file that BitmapFactory can't decode.
     */
    public static Bitmap decodeBitmapFile(String uri) {
        try {
            File imgFile = new File(uri);

            if (imgFile.exists()) {
                return BitmapFactory.decodeFile(uri);
            } else {
                return null;
            }
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Reads the picture behind a content Uri, such as the FileProvider Uri saveSharedImage
     * returns. Null if it can't be read.
     */
    public static Bitmap getBitmapFromUri(Context context, Uri uri) {
        // decodeStream finishes before finally runs, so the stream is closed only after the
        // picture has been read; an undecodable stream gives null without an exception.
        InputStream in = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            return null;
        } finally {
            closeQuietly(in);
        }
    }

    /**
     * A view's drawing cache keeps the empty margins around the picture transparent; share
     * targets show those in any colour, so the picture is put on the black it was seen on.
     */
    public static Bitmap prepareShareBitmap(Bitmap bitmap) {
        // The new bitmap has the source's size and the ARGB_8888 format; filling it with black
        // before drawing at 0,0 makes transparent pixels black and blends partly transparent ones
        // over black. The source is neither changed nor recycled, so the caller owns both bitmaps
        // afterwards.
        Bitmap prepared = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        android.graphics.Canvas canvas = new android.graphics.Canvas(prepared);
        canvas.drawColor(android.graphics.Color.BLACK);
        canvas.drawBitmap(bitmap, 0, 0, null);
        return prepared;
    }

    /**
     * shareLink is a content type: "Video", "link" or "". In the installed app, "Video" sends s as
     * plain text. Every other case opens ShareActivity with a twitter share URL, s encoded as its
     * url parameter. When the app is not installed and the type is anything else, nothing
     * happens.
     */
    public static void shareToTwitter(Context mContext, String s, String shareLink) {
        // Installation is checked first; shareLink is compared ignoring case, so video and Video
        // take the same branch, and a null shareLink throws.
        if (isPackageInstalled("com.twitter.android", mContext)) {
            if (shareLink.equalsIgnoreCase("Video")) {
                // Sends s as plain text straight to the twitter package; if that package has no
                // matching activity, startActivity throws to the caller.
                Intent twitterIntent = new Intent();
                twitterIntent.setAction(Intent.ACTION_SEND);
                twitterIntent.putExtra(Intent.EXTRA_TEXT, s);
                twitterIntent.setType("text/plain");
                twitterIntent.setPackage("com.twitter.android");
                mContext.startActivity(twitterIntent);
            } else if (shareLink.equalsIgnoreCase("link")) {

                    // Uri.encode percent-encodes s, so characters such as & or ? inside the shared
                    // link stay within the url parameter instead of starting new parameters.
                    String url = "https://twitter.com/share?url=" + Uri.encode(s) + "&text=Shared via :www.sharefeed.example";
                    // The share page is handed to ShareActivity under the weblink extra;
                    // FLAG_ACTIVITY_NEW_TASK allows this start from a context that is not an
                    // activity.
                    Intent twiList = new Intent(mContext, ShareActivity.class);
                    twiList.putExtra("weblink", url);
                    twiList.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(twiList);
            }else if (shareLink.equalsIgnoreCase("")) {
                String url = "https://twitter.com/share?url=" + Uri.encode(s) + "&text=Shared via :www.sharefeed.example";
                Intent twiList = new Intent(mContext, ShareActivity.class);
                twiList.putExtra("weblink", url);
                twiList.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(twiList);
            }else {
                String url = "https://twitter.com/share?url=" + Uri.encode(s) + "&text=Shared via :www.sharefeed.example";
                Intent twiList = new Intent(mContext, ShareActivity.class);
                twiList.putExtra("weblink", url);
                twiList.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(twiList);
            }
        } else {
            // Without the app, an empty type and link both open the share page with the text
            // parameter added.
            if (shareLink.equalsIgnoreCase("")) {
                String url = "https://twitter.com/share?url=" + Uri.encode(s) + "&text=Shared via :www.sharefeed.example";
                Intent twiList = new Intent(mContext, ShareActivity.class);
                twiList.putExtra("weblink", url);
                twiList.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(twiList);
            }
            else if (shareLink.equalsIgnoreCase("video")){
                // Without the app, a video share builds the share page address with the url
                // parameter alone, leaving out the text parameter the other cases add.
                String url = "https://twitter.com/share?url=" + Uri.encode(s);
                Intent twiList = new Intent(mContext, ShareActivity.class);
                twiList.putExtra("weblink", url);
                twiList.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(twiList);
            }else if (shareLink.equalsIgnoreCase("link")) {
                String url = "https://twitter.com/share?url=" + Uri.encode(s) + "&text=Shared via :www.sharefeed.example";
                Intent twiList = new Intent(mContext, ShareActivity.class);
                twiList.putExtra("weblink", url);
                twiList.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(twiList);

            }
        }
    }

    /**
     * Returns true when an intent was started without an exception, which includes opening the
     * store page when WhatsApp is missing; a null context or any exception gives false.
     */
    public static boolean shareToWhatsapp(Context mContext, String s,String shareLink,boolean appendShareMessage) {
        boolean launched = false;
        if (mContext == null) {
            return launched;
        }
        try {
            if (isPackageInstalled("com.whatsapp", mContext)) {
                // A video share sends s unchanged; for any other type the share-via string from
                // resources is added on its own line when appendShareMessage is true, otherwise s
                // goes alone.
                if (shareLink.equalsIgnoreCase("video")) {
                    Intent whatsappIntent = new Intent();
                    whatsappIntent.setAction(Intent.ACTION_SEND);
                    whatsappIntent.putExtra(Intent.EXTRA_TEXT, s);
                    whatsappIntent.setPackage("com.whatsapp");
                    whatsappIntent.setType("text/plain");
                    whatsappIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(whatsappIntent);
                } else if (shareLink.equalsIgnoreCase("")) {
                    Intent whatsappIntent = new Intent();
                    whatsappIntent.setAction(Intent.ACTION_SEND);
                    if (appendShareMessage) {
                        whatsappIntent.putExtra(Intent.EXTRA_TEXT, s + "\n" + mContext.getResources().getString(R.string.message_share_via_whatsapp));
                    } else {
                        whatsappIntent.putExtra(Intent.EXTRA_TEXT, s);
                    }
                    whatsappIntent.setPackage("com.whatsapp");
                    whatsappIntent.setType("text/plain");
                    whatsappIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(whatsappIntent);
                }
                else {
                        Intent whatsappIntent = new Intent();
                        whatsappIntent.setAction(Intent.ACTION_SEND);
                        if (appendShareMessage) {
                            whatsappIntent.putExtra(Intent.EXTRA_TEXT, s + "\n" + mContext.getResources().getString(R.string.message_share_via_whatsapp));
                        } else {
                            whatsappIntent.putExtra(Intent.EXTRA_TEXT, s);
                        }
                        whatsappIntent.setPackage("com.whatsapp");
                        whatsappIntent.setType("text/plain");
                        whatsappIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(whatsappIntent);
                }
            } else {
                try {
                    // When the app is missing, the store listing opens through the market scheme;
                    // if no app handles that, the store's web page is tried, and a failure there
                    // is caught by the outer block and gives false.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.whatsapp"));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent);
                } catch (ActivityNotFoundException anfe) {
                    mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.whatsapp")));
                }
            }
            // Set only after the chosen startActivity call returned, so false means no intent was
            // started.
            launched = true;
        } catch (Exception ignored) {

        }
        return launched;
    }

    /**
     * Asks the PackageManager for the package; a NameNotFoundException means it can't be found and
     * false is returned, while other exceptions are not caught here.
     */
    public static boolean isPackageInstalled(String packagename, Context context) {
        PackageManager pm = context.getPackageManager();
        boolean appInstalled;
        try {
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            appInstalled = true;
        } catch (PackageManager.NameNotFoundException exception) {
            appInstalled = false;
        }
        return appInstalled;
    }

    /**
     * Starts a plain ACTION_SEND with the app name as subject and no chooser; a null context does
     * nothing.
     */
    public static void shareText(Context context,String s) {
        if (context != null) {
            String appName = context.getApplicationContext().getResources().getString(R.string.app_name);
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_SUBJECT, appName);
            intent.putExtra(Intent.EXTRA_TEXT, s);
            context.startActivity(intent);
        }
    }

    /**
     * Attaches the content Uri together with a text body made of the share-via string and a Source
     * line; a null context does nothing.
     */
    public static void shareFile(Context context,String filePath, String source) {

        if(context!=null){
            String appName = context.getApplicationContext().getResources().getString(R.string.app_name);

            String shareBody = context.getResources().getString(R.string.message_share_via)+"\n"+
                    "Source: "+source;
            Intent i = new Intent(Intent.ACTION_SEND);
            // FLAG_GRANT_READ_URI_PERMISSION lets the receiving app read the FileProvider Uri,
            // which it couldn't open otherwise; NEW_TASK allows a start from a context that is not
            // an activity.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            i.setType("application/octet-stream");
            // filePath is the content Uri string saveSharedImage returns
            i.putExtra(Intent.EXTRA_STREAM, Uri.parse(filePath));
            i.putExtra(Intent.EXTRA_SUBJECT, appName);
            i.putExtra(Intent.EXTRA_TEXT, shareBody);
            context.startActivity(i);
        }
    }

    /**
     * Turns a button tag, passed in as btnName, into its display label; all takes the label of the
     * parent in catName, so all with infotainment gives News. Matching is case-sensitive, and a
     * tag without a case, such as dailynews or workout, is returned as it is.
     */
    public static String getCategoryDisplayName(String catName, String btnName) {
        String dispName;
        switch (btnName) {
            case "all":
                switch (catName) {
                    case "humor":
                        dispName = "Humor";
                        break;
                    case "sports":
                        dispName = "Sports";
                        break;
                    case "entertainment":
                        dispName = "Entertainment";
                        break;
                    case "infotainment":
                        dispName = "News";
                        break;
                    case "lifestyle":
                        dispName = "Lifestyle";
                        break;
                    default:
                        // All under a parent without a case here, such as sharepad, stays as the
                        // text all.
                        dispName = btnName;
                        break;
                }
                break;

            case "dailyhumor":
                dispName = "Funny";
                break;

            case "comics":
                dispName = "Comics";
                break;

            case "gags":
                dispName = "Pranks";
                break;

            case "cricket":
                dispName = "Cricket";
                break;

            case "soccer":
                dispName = "Soccer";
                break;

            case "movies":
                dispName = "Movies";
                break;

            case "celebrity":
                dispName = "Celebrity";
                break;

            case "travel":
                dispName = "Travel";
                break;

            case "health":
                dispName = "Health";
                break;

            case "food":
                dispName = "Food";
                break;

            case "beauty":
                dispName = "Beauty";
                break;

            case "tennis":
                dispName = "Tennis";
                break;

            case "golf":
                dispName = "Golf";
                break;

            case "Basketball":
                dispName = "Basketball";
                break;

            case "fights":
                dispName = "Fights";
                break;

            case "music":
                dispName = "Music";
                break;

            case "auto":
                dispName = "Auto";
                break;

            case "american_football":
                dispName = "American Football";
                break;

            case "baseball":
                dispName = "Baseball";
                break;


            case "interesting":
                dispName = "Interesting";
                break;

            case "tech":
                dispName = "Tech";
                break;

            default:
                dispName = btnName;
                break;
        }
        return dispName;
    }

    /**
     * Writes a PNG under the Images folder of TrendisApp.appDirectory and returns its path, or
     * null when writing fails. With tmpImg true the fixed name temp.png is reused, so each call
     * replaces the previous temporary image; otherwise the current time in milliseconds names the
     * file.
     */
    public static String saveBitmap(Bitmap bitmap, boolean tmpImg)
    {
        File path = new File( TrendisApp.appDirectory+"Images/" );
        if ( !path.exists() )
            path.mkdirs();

        File file;
        if ( tmpImg )
            file = new File(path.getAbsolutePath()+"/temp.png");
        else
            file = new File(path.getAbsolutePath()+"/"+System.currentTimeMillis()+".png");

        String finalPath = null;
        try
        {
            OutputStream fOutputStream = new FileOutputStream( file );
            bitmap.compress( Bitmap.CompressFormat.PNG, 100, fOutputStream );
            fOutputStream.flush();
            fOutputStream.close();
            // finalPath is set only after the stream was flushed and closed, so a non-null result
            // names a fully written file.
            finalPath = file.getPath();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return finalPath;
    }

    /**
     * Reads a whole asset as UTF-8 text: the buffer is sized by available() and filled by a single
     * read call. An IOException, such as from a missing asset, gives null.
     */
    public static String readAssetText(Context context, String path) {
        String text = null;
        try {
            AssetManager am = context.getAssets();
            Log.d("FunctionStack", "path "+path);
            InputStream is = am.open(path);


            int size = is.available();

            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();

            text = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }

        return text;
    }

    /**
     * Shows the offline notice only when isNetworkConnected reports no connection. Pressing RETRY
     * checks again; if still offline a new notice is made, anchored on the pressed action view, so
     * the user can keep retrying until a connection is found.
     */
    public static void showOfflineSnackbar(final View view, final Context context) {
        final Snackbar bar = Snackbar.make(view, "You are offline!", Snackbar.LENGTH_LONG)
                .setAction("RETRY", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Back online: returning is enough, because pressing a Snackbar action
                        // dismisses it.
                        if (FunctionStack.isNetworkConnected(context)) {
                            return;
                        }
                        showOfflineSnackbar(v, context);
                    }
                });
        if (!FunctionStack.isNetworkConnected(context)) {
            bar.show();
        }
    }

    @SuppressLint("HardwareIds")
    public static String getAndroidId(Context context) {
        // Returns the ANDROID_ID secure setting, the fallback identifier that getProfileId uses.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Prefers the stored Facebook profile id and falls back to the ANDROID_ID when the key holds
     * the null text of an unwritten key or an empty string.
     */
    public static String getProfileId(Context context) {
        String fb_id = FunctionStack.getSharedString(context, "SP_KEY_FB_PROFILE_ID");
        if (fb_id.equals("null") || fb_id.equals("")) {
            return FunctionStack.getAndroidId(context);
        } else {
            return FunctionStack.getSharedString(context, "SP_KEY_FB_PROFILE_ID");
        }
    }

    /**
     * Does not ask the system: it reads the boolean stored under the permission's own name, so a
     * permission whose key was never written counts as denied. hasPermission below is the check
     * against the system.
     */
    public static boolean isPermissionDenied(Context context, String permission) {
        return !FunctionStack.getSharedBoolean(context, permission);
    }

    /**
     * Inflates the help layout for a screen name without a parent, so the root's layout parameters
     * apply only once the caller attaches the view; an unknown name returns null.
     */
    public static View getHelpLayout(Activity activity, String screen) {
        View view = null;
        LayoutInflater mInflater = activity.getLayoutInflater();
        switch (screen) {
            case "card_detail":
                view = mInflater.inflate(R.layout.help_layout_card_detail, null);
                break;
            case "sharepad":
                view = mInflater.inflate(R.layout.help_layout_sharepad, null);
                break;
            case "mytrender":
                view = mInflater.inflate(R.layout.help_layout_mytrender, null);
                break;
            case "SWAP_TUTORIAL":
                view = mInflater.inflate(R.layout.help_webview_mytrender, null);
                break;
        }
        return view;
    }

    /**
     * Records that the help for a category was shown by setting its SP_HELP_ flag; any other
     * category, or null, writes nothing.
     */
    public static void markHelpShown(Context context, String category) {
        if (category != null) {
            if (category.equals("mytrender")) {
                FunctionStack.setSharedBoolean(context, "SP_HELP_MYTRENDER", true);
            } else if (category.equals("humor")) {
                FunctionStack.setSharedBoolean(context, "SP_HELP_HUMOR", true);
            } else if (category.equals("sharepad")) {
                FunctionStack.setSharedBoolean(context, "SP_HELP_SHAREPAD", true);
            } else if (category.equals("card_detail")) {
                FunctionStack.setSharedBoolean(context, "SP_HELP_CARD_DETAIL", true);
            }
        }
    }

    /**
     * Asks the system whether the permission is granted. Below API 23 the version test is false
     * and checkSelfPermission is not called, so the result is false there; any exception is logged
     * and also gives false.
     */
    public static boolean hasPermission(Context context, String permission) {
        try {
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
        } catch (Exception e) {
            Log.e("FunctionStack", e.toString());
        }
        return false;
    }

    /**
     * Opens this app's page in the system settings through the package: Uri; NO_HISTORY and
     * EXCLUDE_FROM_RECENTS keep that screen off the back stack and out of the recents list once it
     * is left.
     */
    private static void openAppSettings(Activity context) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setData(Uri.parse("package:" + context.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        context.startActivity(intent);
    }

    /**
     * Parses with formatStr in UTC and Locale.US, and on a ParseException tries again with the ISO
     * form that has milliseconds and a literal Z. Returns null when both fail; an invalid pattern
     * or a null text is caught by the outer block and also gives null.
     */
    public static Date parseDate(String dateTimeStr, String formatStr) {
        Date date = null;
        try {
            SimpleDateFormat format = new SimpleDateFormat(formatStr, Locale.US);
            TimeZone utc = TimeZone.getTimeZone("UTC");
            format.setTimeZone(utc);
            try {
                date = format.parse(dateTimeStr);
                System.out.println(date);
            } catch (ParseException e) {
                e.printStackTrace();
                // The fallback runs only after a ParseException; an invalid formatStr throws
                // IllegalArgumentException from the constructor and goes straight to the outer
                // catch.
                format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
                format.setTimeZone(utc);
                try {
                    date = format.parse(dateTimeStr);
                    System.out.println(date);
                } catch (ParseException e1) {
                    e1.printStackTrace();
                }
            }
        } catch (Exception e) {
            Log.e("FunctionStack", e.toString());
        }
        return date;
    }

    /**
     * Formats the current time in UTC with the given pattern and parses it back, dropping every
     * field the pattern lacks: with yyyy-MM-dd the result is midnight UTC of the current day.
     */
    public static Date getCurrentDate(String dateTimeFormat) {
        Date date = null;
        try {
            SimpleDateFormat format = new SimpleDateFormat(dateTimeFormat, Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            date = new Date();
            String formattedDate = format.format(date);
            date = parseDate(formattedDate, dateTimeFormat);
        } catch (Exception e) {
            Log.e("FunctionStack", e.toString());
        }
        return date;
    }

    public static String getHostName(String url) {
        String domain;
        try {
            URI uri = new URI(url);
            domain = uri.getHost();
            if (domain != null) {
                return domain.startsWith("www.") ? domain.substring(4) : domain;
            }
        } catch (Exception e) {
            return "";
        }
        return domain;
    }

    /**
     * Describes the gap between two dates by its largest non-zero unit, dropping the rest: one
     * month and twenty days gives 1 month ago. Joda's standard period keeps weeks apart from days,
     * so ten days is 1 week and 3 days and reads 1 week ago. Under a minute, a start after the end
     * (Interval throws) or a null date gives an empty string.
     */
    public static String timeAgo(Date startDate, Date endDate) {
        String timeDiff = "";
        try {
            Period p = new Interval(startDate.getTime(), endDate.getTime()).toPeriod();
            long ys = p.getYears();
            long ms = p.getMonths();
            long ws = p.getWeeks();
            long ds = p.getDays();
            long hs = p.getHours();
            long mis = p.getMinutes();
            System.out.printf("%d years, %d months, %d days, %d hours, %d minutes, %d seconds%n", p.getYears(), p.getMonths(), p.getDays(), p.getHours(), p.getMinutes(), p.getSeconds());
            if (ys > 0) {
                if (ys == 1) {
                    timeDiff = "1 year ago";
                } else {
                    timeDiff = ys + " years ago";
                }
            } else if (ms > 0) {
                if (ms == 1) {
                    timeDiff = "1 month ago";
                } else {
                    timeDiff = ms + " months ago";
                }
            } else if (ws > 0) {
                if (ws == 1) {
                    timeDiff = "1 week ago";
                } else {
                    timeDiff = ws + " weeks ago";
                }
            } else if (ds > 0) {
                if (ds == 1) {
                    timeDiff = "1 day ago";
                } else {
                    timeDiff = ds + " days ago";
                }
            } else if (hs > 0) {
                if (hs == 1) {
                    timeDiff = "1 hour ago";
                } else {
                    timeDiff = hs + " hours ago";
                }
            } else if (mis > 0) {
                if (mis == 1) {
                    timeDiff = "1 min ago";
                } else {
                    timeDiff = mis + " min ago";
                }
            } else {
                timeDiff = "";
            }

        } catch (Exception e) {
            Log.e("FunctionStack", e.toString());
        }
        return timeDiff;
    }

    /**
     * check is any application is enabled or not
     *
     * @param context Context Object
     * @return Boolean
     */
    public static boolean isAppEnabled(Context context, String pakagename) {
        // Reads ApplicationInfo.enabled for the package; a package that can't be found counts as
        // not enabled.
        boolean status;
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(pakagename, 0);
            status = ai.enabled;
            return status;
        } catch (PackageManager.NameNotFoundException e) {
            status = false;
        }
        return status;
    }

    /**
     * get app version name
     *
     * @param context Context Object
     * @return String app version name, or empty if not found
     */
    public static String getAppVersionName(Context context) {
        // Looks up this app's own package, so the empty string is returned only if that lookup
        // fails.
        String versionName;
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            versionName = "";
        }
        return versionName;
    }

    /**
     * get particular category icon resource id
     *
     * @param context  Context Object
     * @param category name of category
     * @return drawable resource id
     */
    public static int getIconForCategory(Context context, String category) {
        //for condition matching remove blank space and convert to lowercase
        if (category != null) {
            category = category.replaceAll(" ", "").toLowerCase();
        }
        // Any category other than sharepad, after spaces are removed and letters lowered, gets the
        // bookmark icon: Share Pad becomes sharepad and gets the delete icon, and a null category
        // keeps the bookmark.
        int resId = R.drawable.ic_bookmark_red;
        if (category != null) {
            switch (category) {
                case "sharepad":
                    resId = R.mipmap.ic_delete;
                    break;
            }
        }
        return resId;
    }

    /**
     * True whenever the Facebook SDK holds a current access token; the token's expiry is not
     * checked here.
     */
    public static boolean isFacebookLoggedIn() {
        boolean status = false;
        try {
            if (AccessToken.getCurrentAccessToken() != null) {
                status = true;
            }
        } catch (Exception e) {
            LocalLog.writeLog("FunctionStack", " CheckFbLoginStatus :", e);
        }
        return status;
    }

    /**
     * This method will create app directory if not exists
     */
    public static void createAppDirectory() {
        // mkdirs also creates any missing parents; a failure is only logged.
        try {
            File directory = new File(TrendisApp.appDirectory);
            if (!directory.exists()) {
                directory.mkdirs();
            }
        } catch (Exception e) {
            Log.e("FunctionStack", e.toString());
        }
    }

    /**
     * Shows a dialog that can't be cancelled, so back presses and outside taps don't close it:
     * btnChangeSetting opens the app's settings page and leaves the dialog up, and only
     * btnContinue dismisses it.
     */
    public static void showAppSettingsDialog(final Activity context) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        final LayoutInflater inflater = context.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_for_app_info, null);
        builder.setView(dialogView);
        Button btnChangeSetting = dialogView.findViewById(R.id.btnChangeSetting);
        btnChangeSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAppSettings(context);
            }
        });

        // The dialog is created before btnContinue's listener is set, because that listener
        // captures dlg.
        final AlertDialog dlg = builder.create();
        Button btnContinue = dialogView.findViewById(R.id.btnContinue);
        btnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });

        dlg.setCancelable(false);
        dlg.show();
    }

    /**
     * this method will open custom tab for an URL
     *
     * @param context Context Object
     * @param url     URL to open
     */
    public static void openCustomTab(Context context, String url) {
        // Opens url in a Custom Tab with the app's red toolbar colours; the exit animations play
        // when the tab is closed and the user comes back.
        Uri uri = Uri.parse(url);
        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
        builder.setToolbarColor(ContextCompat.getColor(context, R.color.ColorRED));
        builder.setSecondaryToolbarColor(ContextCompat.getColor(context, R.color.ColorMRED));
        builder.setExitAnimations(context, android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        CustomTabsIntent customTabsIntent = builder.build();
        customTabsIntent.launchUrl(context, uri);
    }

    /**
     * Save subcategory selection to preferences
     *
     * @param context           Application context
     * @param subCategoryResult whole json done response
     */
    public static void saveSubcategorySelection(final Context context, String subCategoryResult) {
        // Keeps only the preferences array of the response, wrapped in a new object with that
        // single key, and stores its text under SETTING_SUBCATEGORY_SELECTION_JSON. An empty array
        // leaves the stored value unchanged, and a malformed response or a missing key is only
        // logged.
        try {
            Log.i("preferences result", subCategoryResult);
            JSONObject json = new JSONObject(subCategoryResult);
            JSONArray prefArr = json.getJSONArray("preferences");
            if (prefArr.length() > 0) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("preferences", prefArr);
                setSharedString(context, "SETTING_SUBCATEGORY_SELECTION_JSON", String.valueOf(jsonObject));
            }
        } catch (Exception e) {
            Log.e("FunctionStack", e.toString());
        }
    }

    /**
     * Save personalized tags to preferences as a comma separated string
     *
     * @param context      Application context
     * @param onDoneResult onDone response
     */
    public static void savePersonalizedTags(Context context, String onDoneResult) {
        // Stores the personalized array as comma-separated text under PERSONALIZED_TAGS, skipping
        // entries that are empty after trimming, the text null, and any entry equal, ignoring
        // case, to the tag kept just before it; repeats further apart are kept. An empty array
        // leaves the stored value as it was.
        try {
            JSONObject json = new JSONObject(onDoneResult);
            JSONArray prefArr = json.getJSONArray("personalized");
            if (prefArr.length() > 0) {
                StringBuilder tagList = new StringBuilder();
                int prefSize = prefArr.length(), index = 0;
                String previous = "";
                String obj;
                for (int i = 0; i < prefSize; i++) {
                    obj = prefArr.get(i).toString();
                    obj = obj.trim();
                    // skip empty, "null" and repeats of the previous tag
                    if (!obj.isEmpty() && !obj.equalsIgnoreCase("null") && !previous.equalsIgnoreCase(obj)) {
                        tagList.append(obj);
                        // index counts every entry, skipped or not, and stays below prefSize
                        // inside the loop, so with two or more entries each kept tag is followed
                        // by a comma: [a, b] gives a,b, and a single entry [a] gives a.
                        // splitToJsonArray drops the trailing empty piece when the text is read
                        // back.
                        if (prefSize != 1 && index != prefSize) {
                            tagList.append(",");
                        }
                        previous = obj;
                    }
                    index++;
                }
                String interests = tagList.toString();
                // When every entry was skipped, null is stored, which removes the key;
                // getSharedString then returns its null text, and splitToJsonArray turns that into
                // an empty array.
                if (interests.isEmpty()) {
                    FunctionStack.setSharedString(context, ConstantStack.PERSONALIZED_TAGS, null);
                } else {
                    FunctionStack.setSharedString(context, ConstantStack.PERSONALIZED_TAGS, interests);
                }
            }
        } catch (Exception e) {
            Log.e("FunctionStack", e.toString());
        }
    }

    /**
     * create a json array from comma separated string
     *
     * @param commaSeparated comma separated string
     * @return JSONArray object
     */
    public static JSONArray splitToJsonArray(String commaSeparated) {
        // Splits on commas without trimming and keeps each piece that is neither empty nor the
        // text null in any case: a,,null,b, gives [a, b], and spaces around a piece stay part of
        // it. String.split already drops trailing empty pieces; a null argument throws.
        JSONArray jsonArray = new JSONArray();
        String[] split = commaSeparated.split(",");
        for (String str : split) {
            if (!str.equalsIgnoreCase("null") && !str.isEmpty()) {
                jsonArray.put(str);
            }
        }
        return jsonArray;
    }

    /**
     * Adds one to the counter for Shared, Read or Watched, starting from 0 when it was never set;
     * the Watched counter is stored under Watch_count. Any other type does nothing, and a null
     * type throws from the String switch.
     */
    public static void incrementCount(Context context, String type) {
        switch (type) {
            case "Shared":
                //Shared Count
                long shareCount;
                shareCount = FunctionStack.getSharedLong(context, "Shared_count");
                FunctionStack.setSharedLong(context, "Shared_count", ++shareCount);
                break;
            case "Read":
                //Read Count
                long readCount;
                readCount = FunctionStack.getSharedLong(context, "Read_count");
                FunctionStack.setSharedLong(context, "Read_count", ++readCount);
                break;
            case "Watched":
                //Watch Count
                long watchCount;
                watchCount = FunctionStack.getSharedLong(context, "Watch_count");
                FunctionStack.setSharedLong(context, "Watch_count", ++watchCount);
                break;
        }
    }

    /**
     * Reads the same counters incrementCount writes, under the same keys; an unknown type gives 0.
     */
    public static long getCount(Context context, String type) {
        long count = 0;
        switch (type) {
            case "Shared":
                //Shared Count
                count = FunctionStack.getSharedLong(context, "Shared_count");
                break;
            case "Read":
                //Read Count
                count = FunctionStack.getSharedLong(context, "Read_count");
                break;
            case "Watched":
                //Watch Count
                count = FunctionStack.getSharedLong(context, "Watch_count");
                break;
        }
        return count;
    }

    // Tells the open screens that the saved albums changed.
    public static void refreshAlbums(Context context) {
        // The broadcast carries no extras, only the ConstantStack.ACTION_FEEDS_UPDATED action that
        // receivers register for.
        context.sendBroadcast(new Intent(ConstantStack.ACTION_FEEDS_UPDATED));
    }

}
