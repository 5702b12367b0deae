/*
 * Runs a Facebook sign-in and stores the session in shared preferences. The click handler starts
 * the login, and the SDK reports back through onActivityResult to the CallbackManager, whose
 * success callback calls saveSession. saveSession stores the token and gets the profile either at
 * once or from a ProfileTracker; saveProfile then writes the profile, logs analytics and calls
 * goOn. goOn is the single exit for both login and skip, so the choice between returning a result
 * and opening the main screen lives in one place.
 */
package com.app.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.app.custom_classes.FacebookAnalyticsCustomeEvents;
import com.app.local_log.LocalLog;
import com.app.storage.FunctionStack;
import com.app.trendis.MainBottomActivity;
import com.app.trendis.R;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;

/**
 * Facebook sign-in, or skip. Opened for a result (isComesFromMainScreen or isComesFromFeedDetail)
 * it returns result code 989 with extra "action" = "login" or "skip"; otherwise it goes on to the
 * main screen.
 */
public class LoginActivity extends AppCompatActivity {

    private static final String tag = LoginActivity.class.getSimpleName();

    private CallbackManager callbackManager;
    private ProfileTracker profileTracker;
    private ProgressBar progressBar;
    private boolean isComesFromMainScreen;
    private boolean isComesFromFeedDetail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Either flag means a caller waits for a result; both default to false, which sends a
        // fresh start on to the main screen.
        isComesFromMainScreen = getIntent().getBooleanExtra("isComesFromMainScreen", false);
        isComesFromFeedDetail = getIntent().getBooleanExtra("isComesFromFeedDetail", false);
        progressBar = (ProgressBar) findViewById(R.id.progressBarLogin);

        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                saveSession(loginResult.getAccessToken());
            }

            // A cancelled login does nothing, leaving the user on this screen to try again or
            // skip.
            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException error) {
                // Errors are logged locally and shown as a short toast; the screen stays open.
                LocalLog.writeLog(tag, " facebook login: ", error);
                Toast.makeText(getApplicationContext(), R.string.login_failed, Toast.LENGTH_SHORT).show();
            }
        });

        findViewById(R.id.btnFacebookLogin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Offline, the login is not started at all and only a toast is shown.
                if (FunctionStack.isNetworkConnected(getApplicationContext())) {
                    // Only the public_profile read permission is asked for, which covers the id,
                    // name and picture saved later.
                    LoginManager.getInstance().logInWithReadPermissions(LoginActivity.this, Collections.singletonList("public_profile"));
                } else {
                    Toast.makeText(getApplicationContext(), R.string.message_internet_not_available, Toast.LENGTH_SHORT).show();
                }
            }
        });
        findViewById(R.id.txtSkipLogin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goOn("skip");
            }
        });
    }

    /**
     * Stores the token and user id at once, then name and picture from the profile the SDK fetches
     * after every login (waited for when it has not come yet). LOGIN_RESPONSE keeps the profile with
     * the login time ("lastLoggedIn", read by CustomizeNewFragment).
     */
    private void saveSession(AccessToken accessToken) {
        FunctionStack.setSharedString(this, "SP_KEY_FB_ACCESS_TOKEN", accessToken.getToken());
        FunctionStack.setSharedString(this, "SP_KEY_FB_PROFILE_ID", accessToken.getUserId());
        // When the SDK already holds the current profile, it is saved straight away and no tracker
        // is made.
        if (Profile.getCurrentProfile() != null) {
            saveProfile(Profile.getCurrentProfile());
            return;
        }
        // The spinner stays up until a non-null profile arrives; a null one is ignored and the
        // wait goes on.
        progressBar.setVisibility(View.VISIBLE);
        profileTracker = new ProfileTracker() {
            @Override
            protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {
                if (currentProfile != null) {
                    // Tracking stops before saving so the profile is handled once and the tracker
                    // is not left running after the activity finishes.
                    stopTracking();
                    progressBar.setVisibility(View.GONE);
                    saveProfile(currentProfile);
                }
            }
        };
    }

    private void saveProfile(Profile profile) {
        FunctionStack.setSharedString(this, "SP_KEY_FB_PROFILE_NAME", profile.getName());
        // The picture is stored as the URI string of a 200 by 200 pixel image.
        FunctionStack.setSharedString(this, "SP_KEY_FB_PROFILE_PIC", profile.getProfilePictureUri(200, 200).toString());
        try {
            JSONObject login = new JSONObject();
            login.put("id", profile.getId());
            login.put("name", profile.getName());
            login.put("lastLoggedIn", String.valueOf(System.currentTimeMillis()));
            FunctionStack.setSharedString(this, "LOGIN_RESPONSE", login.toString());
        } catch (JSONException e) {
            // A failed JSON build only loses LOGIN_RESPONSE; the analytics and the exit below
            // still run.
            LocalLog.writeLog(tag, " profile: ", e);
        }
        // Each saved profile logs a login event to Firebase and to the Facebook event helper
        // before leaving.
        Bundle bundle = new Bundle();
        bundle.putString("login_action", "login");
        FirebaseAnalytics.getInstance(getApplicationContext()).logEvent("login_event", bundle);
        FacebookAnalyticsCustomeEvents.fbAnalyticIntsance(getApplicationContext()).logLogin_eventEvent("login", "Success");
        goOn("login");
    }

    private void goOn(String action) {
        if (isComesFromMainScreen || isComesFromFeedDetail) {
            Intent data = new Intent();
            data.putExtra("action", action);
            // 989 with the action extra lets the caller tell a login from a skip; no main screen
            // is started in this case.
            setResult(989, data);
        } else {
            startActivity(new Intent(this, MainBottomActivity.class));
        }
        // Finishing in both branches keeps this screen out of the back stack.
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The Facebook login screen returns here, and this forwarding is what lets the
        // CallbackManager fire onSuccess, onCancel or onError.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A tracker still waiting when the activity is destroyed is stopped so it cannot call
        // saveProfile afterwards.
        if (profileTracker != null)
            profileTracker.stopTracking();
    }
}
