/*
 * Drives the app's launch flow under Robolectric and records each screen it reaches. start runs a
 * FeedServer, routes HTTP to it through the JVM proxy properties, then builds each activity the
 * previous one started, one after another, up to six. After each wait, show prints the screen's
 * class and visible texts and draws it into a PNG; collect supplies those texts by walking the
 * view tree depth first. The server and the proxy properties are process-wide state shared by
 * every screen in the run.
 */
package com.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.trendis.Welcome;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import stubs.server.FeedServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start, not a test: opens the launcher activity with the server stand-in running, follows the
 * activities it starts as a phone would, prints each screen's activity and visible texts and saves a
 * picture of it to target/screens/. Run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Port 0 is passed and the real port is read back from server.port(); the proxy properties
        // are set before any activity exists, so JDK HTTP clients that honour them reach this
        // server from the first request.
        FeedServer server = FeedServer.start(0);
        System.setProperty("http.proxyHost", "localhost");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        File screens = new File("target/screens");
        // The result of mkdirs is ignored; if the folder already exists, pictures with the same
        // step number and class name are overwritten.
        screens.mkdirs();
        // The component is set explicitly to Welcome, so the class lookup in the loop has a class
        // name to load.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), Welcome.class);
        // The loop stops when a screen starts nothing within the wait, or after the sixth screen,
        // so a flow that keeps starting activities still ends.
        for (int n = 1; intent != null && n <= 6; n++) {
            // asSubclass throws ClassCastException if the intent targets a class that is not an
            // Activity.
            Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
            // Cleared so the wait loop can tell whether this screen started anything at all.
            intent = null;
            // Up to 100 polls with 100 ms sleeps, about 10 s; each idles the main looper so
            // results posted by background work run, and both started-activity queues are checked
            // so a start recorded on either one is seen.
            for (int i = 0; i < 100 && intent == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                if (intent == null) intent = shadowOf(activity).getNextStartedActivity();
                if (intent == null) Thread.sleep(100);
            }
            // The screen is shown after the wait, so its texts and picture include what background
            // work posted, even when it has already started the next screen.
            show(n, activity, screens);
        }
        server.stop();
    }

    private static void show(int n, Activity activity, File dir) throws Exception {
        View root = activity.getWindow().getDecorView();
        System.out.println("== Screen " + n + ": " + activity.getClass().getName());
        StringBuilder texts = new StringBuilder();
        collect(root, texts);
        System.out.print(texts);
        int w = 1080, h = 1920;
        // Exact specs force the decor view to 1080×1920 whatever it asks for; without this measure
        // and layout the views have no size and draw nothing.
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The name joins a two-digit step number and the simple class name, e.g. 01-Welcome.png
        // for the first screen.
        File file = new File(dir, String.format("%02d-%s.png", n, activity.getClass().getSimpleName()));
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("   picture: " + file);
    }

    /**
     * Pre-order walk: a view that is not VISIBLE is skipped along with its whole subtree, so texts
     * inside hidden containers are left out; buttons and edit fields are included because they are
     * TextViews.
     */
    private static void collect(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append("   \"").append(((TextView) view).getText()).append("\"\n");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
