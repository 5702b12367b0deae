/*
 * Splash screen shown at launch: it starts crash reporting and analytics, makes sure a country is
 * stored, loads that country's configuration JSON, sets up the user's category selection and then
 * opens the next screen. When no country is stored, GetMyCoutryTask looks it up from the device's
 * IP address, saves it through setDefaultCountry and then calls proceedToNextScreen.
 * proceedToNextScreen downloads the configuration with LoadCategoryFromServer when online, or
 * reads the bundled asset when offline. Both paths save the configuration, create or migrate the
 * selection, and route to Welcome2Activity, CustomActivity, LoginActivity or MainBottomActivity.
 * The background tasks reach the activity through weak references.
 */
package com.app.trendis;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.app.app_intro.PrefManager;
import com.app.app_intro.Welcome2Activity;
import com.app.custom_classes.BadgeUtils;
import com.app.custom_classes.SettingPreferencesHelper;
import com.app.database.DatabaseHandler;
import com.app.login.LoginActivity;
import com.app.storage.FunctionStack;
import com.app.storage.Webservices;
import com.appsflyer.AppsFlyerLib;
import com.crashlytics.android.Crashlytics;
import com.crittercism.app.Crittercism;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import io.fabric.sdk.android.Fabric;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Welcome extends AppCompatActivity
{
  /**
   * Package-visible so LoadCategoryFromServer can hide it once the configuration request has
   * finished.
   */
  ProgressBar progressBar;
  private FirebaseAnalytics firebaseAnalytics;
  /**
   * Set to "Loading..." by GetMyCoutryTask before the country lookup starts.
   */
  private TextView loadingMessageView;
  
  
  
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    
    Fabric.with(this, new Crashlytics());
    setContentView(R.layout.activity_splash_new);
    
    // just start database
    new DatabaseHandler(getApplicationContext());
    progressBar = (ProgressBar)findViewById(R.id.progressBarConfiguration);
    
    // Finish if launched again from the launcher on top of an existing task.
    if(!isTaskRoot())
    {
      final Intent intent = getIntent();
      final String intentAction = intent.getAction();
      if(intent.hasCategory(Intent.CATEGORY_LAUNCHER) && intentAction != null && intentAction.equals(Intent.ACTION_MAIN))
      {
        finish();
        return;
      }
    }
    
    Crittercism.initialize(getApplicationContext(), getResources().getString(R.string.CRITTERCISM_APP_ID));
    loadingMessageView = (TextView)findViewById(R.id.textLoadingMessage);
    
    try
    {
      firebaseAnalytics = FirebaseAnalytics.getInstance(this);
      firebaseAnalytics.setAnalyticsCollectionEnabled(true);
      // The minimum session is 10000 ms, or 10 s; the timeout is 30 * 60 * 1000 = 1,800,000 ms, or
      // 30 minutes.
      firebaseAnalytics.setMinimumSessionDuration(10000L);
      firebaseAnalytics.setSessionTimeoutDuration(30L * 60 * 1000);
      AppsFlyerLib.getInstance().startTracking(getApplication(), "YOUR_APPSFLYER_DEV_KEY");
      
      // An unset country reads back as the text "null". In that case the IP lookup runs first and
      // routes when it finishes; otherwise routing starts at once.
      if(FunctionStack.getSharedString(this, "SELECTED_COUNTRY").equals("null"))
      {
        if(FunctionStack.isNetworkConnected(getApplicationContext()))
        {
          new GetMyCoutryTask(this).execute();
        }
        else
        {
          // With no stored country and no network, the splash closes instead of routing.
          Toast.makeText(this, "Please check your internet connection or try again later", Toast.LENGTH_LONG).show();
          finish();
        }
      }
      else
      {
        proceedToNextScreen(this);
      }
    }
    catch(Exception e)
    {
      // Any failure during this setup or routing is only logged; the badge reset below still runs.
      Log.e("Cong: ", e.toString());
    }
    // Runs on every path through onCreate except the early finish for a repeated launcher start,
    // including after finish() has been called.
    BadgeUtils.resetBadgeCount(this);
  }
  
  @Override
  protected void onDestroy()
  {
    super.onDestroy();
  }
  
  /**
   * Creates the app folder, then either starts the download, which routes when it completes, or
   * does the configuration setup and routing here from the bundled asset. The offline branch
   * mirrors LoadCategoryFromServer.onPostExecute, so a change to one usually belongs in the other.
   */
  private void proceedToNextScreen(final Activity activity)
  {
    try
    {
      File folder = new File(TrendisApp.appFolderPath);
      if(!folder.exists())
      {
        folder.mkdirs();
      }
    }
    catch(Exception e)
    {
      Log.e("Cong: ", e.getMessage());
    }
    if(FunctionStack.isNetworkConnected(Welcome.this))
    {
      // The server file name matches the asset name, for example "default_in.json" for a stored
      // "IN".
      new LoadCategoryFromServer(this).execute(Webservices.getConfigurationUrl(getCountryConfigFileName()));
    }
    else
    {
      String appSettingJSONFileString = getLocalConfigString();
  
      SettingPreferencesHelper.newInstance(this).saveAppSettingJSONFileString(appSettingJSONFileString);
  
      String oldConfigurationPrefrence = FunctionStack.getSharedString(this, "SETTING_SUBCATEGORY_SELECTION_JSON");
      // First run means no legacy selection is stored and configuration is not marked done, so
      // defaults are created. Otherwise the legacy selection is converted, once, guarded by the
      // migration flag.
      if(oldConfigurationPrefrence.equalsIgnoreCase("null") && !SettingPreferencesHelper.newInstance(this).hasConfigurationDone(this))
      {
        setupDefaultConfiguration();//first time
      }
      else
      {
          if(!SettingPreferencesHelper.newInstance(this).hasMigrationDone(this))
          {
            migratePreferences(oldConfigurationPrefrence);
          }
      }
     
      // Welcome2Activity opens when a configuration string was read and PrefManager's
      // isFirstTimeLaunchWelcome2 returns false. Otherwise the saved category selection decides
      // the next screen.
      if((appSettingJSONFileString != null) && (!new PrefManager(getApplicationContext()).isFirstTimeLaunchWelcome2()))
      {
        Intent intent = new Intent(activity, Welcome2Activity.class);
        activity.startActivity(intent);
        activity.finish();
      }
      else
      {
        int size = SettingPreferencesHelper.newInstance(getApplicationContext()).getSizeForSelectedCategorySize();
        // No selected categories sends the user to CustomActivity to pick them, tagged as coming
        // from "welcome".
        if(size == 0 )
        {
          Intent intent = new Intent(getApplicationContext(), CustomActivity.class);
          intent.putExtra("comingFrom", "welcome");
          startActivity(intent);
          finish();
        }
        else{
        String sp_key_fb_profile_name = FunctionStack.getSharedString(activity, "SP_KEY_FB_PROFILE_NAME");
        // A profile name that is missing, empty or the text "null" counts as logged out, so
        // LoginActivity opens; otherwise the main screen does.
        if(sp_key_fb_profile_name == null || sp_key_fb_profile_name.isEmpty() || sp_key_fb_profile_name.equalsIgnoreCase("null"))
        {
          Intent intent = new Intent(activity, LoginActivity.class);
          intent.putExtra("isComesFromMainScreen", false);
          activity.startActivity(intent);
          activity.finish();
          
        }
          else
          {
                Intent intent = new Intent(getApplicationContext(), MainBottomActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
          }
        }
      }
    }
  }
  /**
   * Converts the legacy subcategory selection into the current format for this app version and
   * saves it in place of the old value.
   */
  private void migratePreferences(String oldConfigurationPrefrence)
  {
    try
    {
      String updatedPreferneces = "";
      // A legacy value stored as a bare JSON array is wrapped as an object before conversion, for
      // example "[1,2]" becomes {"preferences":[1,2]}. Other values pass through unchanged.
      if(oldConfigurationPrefrence.startsWith("["))
      {
         JSONArray oldArray = new JSONArray(oldConfigurationPrefrence);
         JSONObject oldPref = new JSONObject();
         oldPref.put("preferences", oldArray);
         oldConfigurationPrefrence = oldPref.toString();
      }
      
        String appVersion = FunctionStack.getAppVersionName(this);
        // Convert the old selection string to the new format
         updatedPreferneces = SettingPreferencesHelper.newInstance(this).getNewConfigueString(appVersion, oldConfigurationPrefrence);
        SettingPreferencesHelper.newInstance(this).saveUserSelectionString(updatedPreferneces);
        // The flag is set only after the converted string is saved, so a throw from parsing or
        // conversion goes to the catch below instead.
        SettingPreferencesHelper.newInstance(this).setMigrationDone(this, true);
      
    }
    catch(Exception e)
    {
      e.printStackTrace();
      // Any parse or conversion error drops the legacy selection and applies the defaults instead,
      // so startup is never left without a configuration. The migration is then done, and is not
      // tried again on the defaults.
      setupDefaultConfiguration();
      SettingPreferencesHelper.newInstance(this).setMigrationDone(this, true);
    }
  }
  /**
   * Builds the default selection for the current app version, stores it, and marks configuration
   * done. Later starts then take the migration branch in place of this one.
   */
  private void setupDefaultConfiguration()
  {
    JSONArray userSelectionArray = SettingPreferencesHelper.newInstance(this).getUserAppPrefJSONArray(FunctionStack.getAppVersionName(this));
    SettingPreferencesHelper.newInstance(this).createUserPreSelectionPref(userSelectionArray);
    SettingPreferencesHelper.newInstance(this).setConfigurationDone(this, true);
    
  }
  
  /**
   * Turns the stored country into a lowercase file name, for example "IN" becomes
   * "default_in.json". An unset country becomes "default_us.json". The same name is used for the
   * server request and the bundled asset.
   */
  private String getCountryConfigFileName()
  {
    String fileName = FunctionStack.getSharedString(this, "SELECTED_COUNTRY");
    if(fileName.equalsIgnoreCase("null"))
    {
      fileName = "us";
    }
    fileName = "default_" + fileName.toLowerCase() + ".json";
    return fileName;
  }

  private String getLocalConfigString()
  {
    // Reads the bundled asset with that name. It is used offline and whenever the downloaded text
    // is not a JSON object.
    return FunctionStack.readAssetText(this, getCountryConfigFileName());
  }
  
  /**
   * Writes only while no country is stored, so a country saved earlier is kept. Any code other
   * than IN or US maps to US, for example "GB" is saved as "US".
   */
  private static void setDefaultCountry(Context context, String country)
  {
    
    switch(country)
    {
      case "IN":
        if(FunctionStack.getSharedString(context, "SELECTED_COUNTRY").equals("null"))
        {
          FunctionStack.setSharedString(context, "SELECTED_COUNTRY", "IN");
        }
        break;
      case "US":
        if(FunctionStack.getSharedString(context, "SELECTED_COUNTRY").equals("null"))
        {
          FunctionStack.setSharedString(context, "SELECTED_COUNTRY", "US");
        }
        break;
      
      default:
        if(FunctionStack.getSharedString(context, "SELECTED_COUNTRY").equals("null"))
        {
          FunctionStack.setSharedString(context, "SELECTED_COUNTRY", "US");
        }
        break;
    }
  }
  
  /**
   * Looks up the device's location by IP on a background thread. Back on the main thread it stores
   * the country, records it for analytics and continues with proceedToNextScreen.
   */
  private static class GetMyCoutryTask extends AsyncTask<Void, Void, String>
  {
    private final WeakReference<Welcome> welcomeRef;
    
    GetMyCoutryTask(Welcome welcome)
    {
      welcomeRef = new WeakReference<>(welcome);
    }
    
    @Override protected void onPreExecute()
    {
      super.onPreExecute();
      welcomeRef.get().loadingMessageView.setText("Loading...");
    }
    
    @Override
    protected String doInBackground(Void... params)
    {
      
      StringBuilder responseString = new StringBuilder();
      HttpURLConnection urlConnection = null;
      // Plain GET to an IP-lookup service; a JSON object with a "country" field is expected.
      final String GET_LOCATION = "http://ipinfo.io";
      try
      {
        
      
        URL url = new URL(GET_LOCATION);
        urlConnection = (HttpURLConnection)FirebasePerfUrlConnection.instrument(url.openConnection());
        // 10 * 1000 = 10,000 ms, or a 10 s connect timeout.
        urlConnection.setConnectTimeout(10 * 1000);
        
      
          urlConnection.setDoInput(true);
          urlConnection.setRequestProperty("Content-Type", "application/json");
          urlConnection.setRequestProperty("Accept", "application/json");

        urlConnection.setRequestMethod("GET");
        urlConnection.connect();
        try
        {
          InputStream in = urlConnection.getInputStream();
          
          BufferedReader streamReader = new BufferedReader(new InputStreamReader(in));
          String inputStr;
          // Lines are joined without separators, which leaves JSON content intact.
          while((inputStr = streamReader.readLine()) != null)
          {
            responseString.append(inputStr);
          }
        }
        catch(NullPointerException e)
        {
          e.printStackTrace();
        }
        
      }
      catch(IOException e)
      {
        if(welcomeRef.get() != null)
        {
          // On a network failure the country defaults to US here. The text read so far, often
          // empty, is still returned and judged in onPostExecute.
          setDefaultCountry(welcomeRef.get().getApplicationContext(), "US");
        }
      }
      finally
      {
        if(urlConnection != null)
        {
          urlConnection.disconnect();
        }
      }
      return responseString.toString();
    }
    
    @Override
    protected void onPostExecute(String result)
    {
      super.onPostExecute(result);
      // The splash may have been destroyed while the lookup was running. There is then nothing
      // left to route, so the task stops.
      if(welcomeRef.get() == null)
      {
        return;
      }
      
      // Anything that is not a JSON object, including the empty text returned after a failure,
      // falls back to US.
      if(result == null || !result.startsWith("{"))
      {
        setDefaultCountry(welcomeRef.get().getApplicationContext(), "US");
      }
      else
      {
        String countryCode;
        try
        {
          JSONObject obj = new JSONObject(result);
          countryCode = obj.getString("country");
          // The full lookup response is kept under DEVICE_LOCALITY. If "country" is absent,
          // getString throws before this save, and US is used.
          FunctionStack.setSharedString(welcomeRef.get().getApplicationContext(), "DEVICE_LOCALITY", obj.toString());
        }
        catch(JSONException e)
        {
          countryCode = "US";
        }
        
        setDefaultCountry(welcomeRef.get(), countryCode);
        // Firebase is null if its setup in onCreate threw before getInstance returned, so the
        // property is then skipped.
        if(welcomeRef.get().firebaseAnalytics != null)
        {
          welcomeRef.get().firebaseAnalytics.setUserProperty( "Country", countryCode);
        }
      }
      
      // Reached on every path that still has the activity, whether or not the lookup succeeded.
      welcomeRef.get().proceedToNextScreen(welcomeRef.get());
    }
  }
  
  /**
   * Downloads the configuration for the stored country, sending device time zone and app details
   * as headers. It falls back to the bundled asset, then runs the same selection setup and routing
   * as the offline branch of proceedToNextScreen.
   */
  public static class LoadCategoryFromServer extends AsyncTask<String, Void, String>
  {
    String responseBody = null;
    private final WeakReference<Welcome> welcomeRef;
    
    LoadCategoryFromServer(Welcome welcome)
    {
      welcomeRef = new WeakReference<>(welcome);
    }
    
    /**
     * Finds the default zone's ID among all available IDs and formats that zone's offset. It
     * returns "GMT+5:30" when no ID matches or an error occurs.
     */
    private String getUtcOffset()
    {
      String displayTimeZone = "GMT+5:30";
      String strTimezone;
      try
      {
        strTimezone = TimeZone.getDefault().getID();
        Log.i("UTC_offsetID", strTimezone);
        for(String temp : TimeZone.getAvailableIDs())
        {
          if(strTimezone.equalsIgnoreCase(temp))
          {
            TimeZone tz = TimeZone.getTimeZone(temp);
            displayTimeZone = formatGmtOffset(tz);
            break;
          }
        }
        Log.i("UTC_offset", displayTimeZone);
      }
      catch(Exception e)
      {
        displayTimeZone = "GMT+5:30";
      }
      return displayTimeZone;
    }
    
    /**
     * Uses the raw offset, which excludes daylight saving. For example, 19,800,000 ms gives 5 h
     * and 330 - 300 = 30 min, so "GMT+5:30". For -12,600,000 ms, -210 - (-180) = -30, whose
     * absolute value is 30, so "GMT-3:30". An offset of 0 gives "GMT0:00".
     */
    @SuppressLint("DefaultLocale") private String formatGmtOffset(TimeZone tz)
    {
      String displayTimeZone = "GMT+5:30";
      long numOfhr;
      long numOfminute;
      try
      {
        numOfhr = TimeUnit.MILLISECONDS.toHours(tz.getRawOffset());
        numOfminute = TimeUnit.MILLISECONDS.toMinutes(tz.getRawOffset()) - TimeUnit.HOURS.toMinutes(numOfhr);
        numOfminute = Math.abs(numOfminute);
        
        // Negative hours print their own minus sign through %d, so only positive offsets need the
        // explicit "+".
        if(numOfhr > 0)
        {
          displayTimeZone = String.format("GMT+%d:%02d", numOfhr, numOfminute);
        }
        else
        {
          displayTimeZone = String.format("GMT%d:%02d", numOfhr, numOfminute);
        }
      }
      catch(Exception e)
      {
        Log.i("displayTimeZone", e.toString());
      }
      return displayTimeZone;
    }
    
    /**
     * Returns the long standard-time name of the default zone (daylight false), or an empty string
     * if the lookup throws. The Calendar zone above is only logged.
     */
    private String getTimeZoneName()
    {
      String timezoneName = "";
      try
      {
        Calendar cal = Calendar.getInstance();
        TimeZone tz = cal.getTimeZone();
        Log.d("Time zone", "=" + tz.getDisplayName());
        
        TimeZone timeZone = TimeZone.getDefault();
        timezoneName = timeZone.getDisplayName(false, TimeZone.LONG);
        Log.i("Timezone", timezoneName);
      }
      catch(Exception e)
      {
        timezoneName = "";
      }
      return timezoneName;
    }
    
    @Override
    protected String doInBackground(String... uri)
    {
      StringBuilder responseString = new StringBuilder();
      HttpURLConnection urlConnection = null;
      // The splash may have been destroyed before the request started; onPostExecute then stops.
      if(welcomeRef.get() == null)
      {
        return null;
      }
      
      try
      {
        URL url = new URL(uri[0]);
        urlConnection = (HttpURLConnection)FirebasePerfUrlConnection.instrument(url.openConnection());
        urlConnection.setConnectTimeout(10 * 1000);
        
          urlConnection.setDoInput(true);
          urlConnection.setRequestProperty("Content-Type", "application/json");
          urlConnection.setRequestProperty("Accept", "application/json");
          // DEVICE_LOCALITY is sent as an empty header; the other headers describe the device's
          // zone, offset, app version and platform.
          urlConnection.setRequestProperty("DEVICE_LOCALITY", "");
          urlConnection.setRequestProperty("timezone", getTimeZoneName());
          urlConnection.setRequestProperty("UTC_offset", getUtcOffset());
          urlConnection.setRequestProperty("app_code", "live");
          urlConnection.setRequestProperty("app_version", FunctionStack.getAppVersionName(welcomeRef.get()));
          urlConnection.setRequestProperty("app_platform", "Android");
        urlConnection.setRequestMethod("GET");
        urlConnection.connect();
        try
        {
          InputStream in = urlConnection.getInputStream();
          
          BufferedReader streamReader = new BufferedReader(new InputStreamReader(in));
          String inputStr;
          while((inputStr = streamReader.readLine()) != null)
          {
            responseString.append(inputStr);
          }
        }
        catch(NullPointerException e)
        {
          e.printStackTrace();
        }
        
      }
      catch(IOException e)
      {
        if(welcomeRef.get() != null)
        {
          responseBody = welcomeRef.get().getLocalConfigString();
        }
      }
      finally
      {
        if(urlConnection != null)
        {
          urlConnection.disconnect();
        }
      }
      // The returned text is whatever was read from the stream. An empty result counts as invalid
      // in onPostExecute and leads to the bundled asset.
      responseBody = responseString.toString();
      return responseBody;
    }
    
    @Override
    protected void onPostExecute(String result)
    {
      super.onPostExecute(result);
      if(welcomeRef.get() == null)
      {
        return;
      }
      if(welcomeRef.get().progressBar != null)
      {
        // The request has finished, so the configuration progress indicator is removed before
        // routing.
        welcomeRef.get().progressBar.setVisibility(View.GONE);
      }
      // A null result or one that is not a JSON object is replaced by the bundled asset before it
      // is saved.
      if((result == null) || (!result.startsWith("{")))
      {
        result = welcomeRef.get().getLocalConfigString();
      }
      
      SettingPreferencesHelper.newInstance(welcomeRef.get()).saveAppSettingJSONFileString(result);
      String oldConfigurationPrefrence = FunctionStack.getSharedString(welcomeRef.get(), "SETTING_SUBCATEGORY_SELECTION_JSON");
      // Same first-run or migration choice as the offline branch of proceedToNextScreen.
      if(oldConfigurationPrefrence.equalsIgnoreCase("null") && !SettingPreferencesHelper.newInstance(welcomeRef.get()).hasConfigurationDone(welcomeRef.get()))
      {
        welcomeRef.get().setupDefaultConfiguration();//first time
      }
      else
      {
        if(!SettingPreferencesHelper.newInstance(welcomeRef.get()).hasMigrationDone(welcomeRef.get()))
        {
          welcomeRef.get().migratePreferences(oldConfigurationPrefrence);
        }
      }
      // Same routing rules as proceedToNextScreen's offline branch: Welcome2Activity first, then
      // CustomActivity when no categories are selected, then login or the main screen depending on
      // the stored profile name.
      if((result != null) && !new PrefManager(welcomeRef.get().getApplicationContext()).isFirstTimeLaunchWelcome2())
      {
        Intent i = new Intent(welcomeRef.get(), Welcome2Activity.class);
        welcomeRef.get().startActivity(i);
        welcomeRef.get().finish();
      }
      else
      {
        int size = SettingPreferencesHelper.newInstance(welcomeRef.get().getApplicationContext()).getSizeForSelectedCategorySize();
        if(size == 0 )
        {
          Intent intent = new Intent(welcomeRef.get().getApplicationContext(), CustomActivity.class);
          intent.putExtra("comingFrom", "welcome");
          welcomeRef.get().
              startActivity(intent);
          welcomeRef.get().finish();
        }
        else {
          String sp_key_fb_profile_name = FunctionStack.getSharedString(welcomeRef.get(), "SP_KEY_FB_PROFILE_NAME");
          if (sp_key_fb_profile_name == null || sp_key_fb_profile_name.isEmpty() || sp_key_fb_profile_name.equalsIgnoreCase("null")) {
            Intent intent = new Intent(welcomeRef.get(), LoginActivity.class);
            intent.putExtra("isComesFromMainScreen", false);
            welcomeRef.get().startActivity(intent);
            welcomeRef.get().finish();
          } else {
            Intent intent = new Intent(welcomeRef.get().getApplicationContext(), MainBottomActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            welcomeRef.get().startActivity(intent);
            welcomeRef.get().finish();
          }
        }
      }
    }
    
  }
  
}
