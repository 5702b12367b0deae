/*
 * Drives LoginActivity's Facebook sign-in under Robolectric without any real Facebook traffic. The
 * SDK's login screen is never run: sdkAnswers builds the LoginClient.Result that the screen would
 * return through reflection and delivers it as the activity result. The tests then check the
 * stored preferences, the next screen, toasts and the skip paths. open must run first, because
 * facebook and sdkAnswers act on the login field it sets.
 */
package com.app.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.Parcelable;
import android.widget.TextView;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.app.FirstRun;
import com.app.ServerRule;
import com.app.Taps;
import com.app.trendis.MainBottomActivity;
import com.app.trendis.MainDrawerActivity;
import com.app.trendis.R;
import com.facebook.AccessToken;
import com.facebook.FacebookActivity;
import com.facebook.FacebookSdk;
import com.facebook.Profile;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.concurrent.Executor;

import static com.app.FirstRun.pref;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @Rule
    public ServerRule server = new ServerRule();

    private Executor sdkExecutor;
    private LoginActivity login;

    @Before
    public void keepFacebookOffline() {
        FirstRun.splashDone();
        // The SDK's own requests (profile fetch, events) run on its executor: nothing reaches Facebook.
        sdkExecutor = FacebookSdk.getExecutor();
        // Commands are dropped, not queued, so tasks the SDK submits during a test never run later
        // either.
        FacebookSdk.setExecutor(new Executor() {
            public void execute(Runnable command) {
            }
        });
    }

    @After
    public void signOut() {
        // The SDK keeps the token and profile as current values across tests, so clearing them
        // stops one test's sign-in from leaking into the next.
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
        FacebookSdk.setExecutor(sdkExecutor);
    }

    private LoginActivity open(boolean fromMainScreen) {
        // setup() takes the activity through create, start and resume. The extra decides which
        // path Skip takes, as the skip test shows.
        login = Robolectric.buildActivity(LoginActivity.class, new Intent().putExtra("isComesFromMainScreen", fromMainScreen)).setup().get();
        return login;
    }

    /** Taps the Facebook button and returns the SDK's login screen request. */
    private ShadowActivity.IntentForResult facebook() {
        login.findViewById(R.id.btnFacebookLogin).performClick();
        // Returns null when the click starts no activity, which the offline test relies on.
        return shadowOf(login).getNextStartedActivityForResult();
    }

    /** What the SDK's login screen hands back: a LoginClient.Result for the request it was given. */
    private void sdkAnswers(ShadowActivity.IntentForResult sdk, int resultCode, String factory, Object... args) throws Exception {
        // The request the SDK packed into the login intent is the first argument every
        // LoginClient.Result factory needs.
        Parcelable request = sdk.intent.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
        Method result = null;
        // A factory is picked by name and by a parameter count of the request plus args. If
        // several match, the last one found wins. If none match, result stays null and the next
        // line throws NullPointerException.
        for (Method m : Class.forName("com.facebook.login.LoginClient$Result").getDeclaredMethods())
            if (m.getName().equals(factory) && m.getParameterTypes().length == args.length + 1) result = m;
        result.setAccessible(true);
        // The args are shifted one place so the request comes first.
        Object[] all = new Object[args.length + 1];
        all[0] = request;
        System.arraycopy(args, 0, all, 1, args.length);
        // Passing the original intent lets the activity see its own request code in
        // onActivityResult.
        shadowOf(login).receiveResult(sdk.intent, resultCode,
                new Intent().putExtra("com.facebook.LoginFragment:Result", (Parcelable) result.invoke(null, all)));
        // Runs the callbacks the SDK and the activity posted to the main thread while handling the
        // result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void facebookSignInStoresTheProfileAndShowsItInTheAppScreens() throws Exception {
        open(false);
        ShadowActivity.IntentForResult sdk = facebook();
        assertEquals(FacebookActivity.class.getName(), sdk.intent.getComponent().getClassName());

        // The user id 1001 given here reappears as the stored profile id and inside the picture
        // URL checked below.
        AccessToken token = new AccessToken("token-1001", FacebookSdk.getApplicationId(), "1001",
                Collections.singletonList("public_profile"), null, null, null, null, null);
        sdkAnswers(sdk, Activity.RESULT_OK, "createTokenResult", token);
        // A token alone does not close the screen; it waits for the profile.
        assertFalse(login.isFinishing());
        // the profile the SDK fetches after the login arrives
        Profile.setCurrentProfile(new Profile("1001", "Ann", null, "Lee", "Ann Lee", null));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("token-1001", pref("SP_KEY_FB_ACCESS_TOKEN"));
        assertEquals("1001", pref("SP_KEY_FB_PROFILE_ID"));
        assertEquals("Ann Lee", pref("SP_KEY_FB_PROFILE_NAME"));
        // The stored value is the failure message, so a mismatch shows the actual URL.
        assertTrue(pref("SP_KEY_FB_PROFILE_PIC"), pref("SP_KEY_FB_PROFILE_PIC").contains("/1001/picture"));
        assertTrue(new JSONObject(pref("LOGIN_RESPONSE")).has("lastLoggedIn"));
        assertEquals(MainBottomActivity.class.getName(), ServerRule.nextScreen().getComponent().getClassName());
        assertTrue(login.isFinishing());

        MainBottomActivity main = Robolectric.buildActivity(MainBottomActivity.class).setup().get();
        ((AHBottomNavigation) main.findViewById(R.id.bottom_navigation)).setCurrentItem(3);
        FirstRun.layout(main);
        assertEquals("Ann Lee", ((TextView) main.findViewById(R.id.txtViewUserName)).getText().toString());
        assertNotNull(Taps.text(main.getWindow().getDecorView(), "Sign Out"));

        // The drawer screen reads the same stored profile name.
        MainDrawerActivity drawer = Robolectric.buildActivity(MainDrawerActivity.class).setup().get();
        assertEquals("Ann Lee", ((TextView) drawer.findViewById(R.id.txtViewUserName)).getText().toString());
    }

    @Test
    public void cancelledOrFailedSignInStaysOnTheScreenAndStoresNothing() throws Exception {
        open(false);
        // A cancel leaves the screen open.
        sdkAnswers(facebook(), Activity.RESULT_CANCELED, "createCancelResult", "user cancelled");
        assertFalse(login.isFinishing());
        // The error result arrives with RESULT_OK, yet it must still be treated as a failure and
        // answered with the toast.
        sdkAnswers(facebook(), Activity.RESULT_OK, "createErrorResult", "failed", "no connection");
        assertEquals("Facebook login failed, please try again.", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        // Nothing was stored: the key reads back as the text "null".
        assertEquals("null", pref("SP_KEY_FB_ACCESS_TOKEN"));
        assertNull(AccessToken.getCurrentAccessToken());
    }

    @Test
    public void offlineTheFacebookButtonOnlySaysSo() {
        ConnectivityManager cm = (ConnectivityManager) FirstRun.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Every network the ConnectivityManager reports is replaced by a disconnected one, so the
        // screen's connectivity check fails.
        for (NetworkInfo n : cm.getAllNetworkInfo())
            shadowOf(cm).setNetworkInfo(n.getType(), ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, n.getType(), 0, false, NetworkInfo.State.DISCONNECTED));
        open(false);
        // No login screen is started; only the toast appears.
        assertNull(facebook());
        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void skipGoesToTheMainScreenOrBackToTheCaller() throws Exception {
        // Without the main-screen flag, Skip starts the main screen and closes the login.
        open(false).findViewById(R.id.txtSkipLogin).performClick();
        assertEquals(MainBottomActivity.class.getName(), ServerRule.nextScreen().getComponent().getClassName());
        assertTrue(login.isFinishing());

        // When opened from the main screen, Skip instead returns result code 989 with action
        // "skip" to the caller.
        open(true).findViewById(R.id.txtSkipLogin).performClick();
        assertEquals(989, shadowOf(login).getResultCode());
        assertEquals("skip", shadowOf(login).getResultIntent().getStringExtra("action"));
        assertTrue(login.isFinishing());
        // Skipping stores no profile.
        assertEquals("null", pref("SP_KEY_FB_PROFILE_NAME"));
    }
}
