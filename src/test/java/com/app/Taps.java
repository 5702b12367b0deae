package com.app;

import android.app.Activity;
import android.view.View;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** Finds what a user sees in a screen, to tap it. */
public class Taps {

    /** The shown view whose text is the given one, searched from root; null if none. */
    public static TextView text(View root, String text) {
        // Hidden views and everything under them are skipped, as the user cannot see or tap them.
        if (root.getVisibility() != View.VISIBLE) return null;
        // The match is exact and case-sensitive on the whole text. contentEquals also works for
        // styled text that is not a String.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return (TextView) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = text(((ViewGroup) root).getChildAt(i), text);
                // The search is depth-first, and the first match in child order wins.
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The shown view with the text, in the activity or in one of its popup windows. */
    public static TextView text(Activity activity, String text) {
        // Idling first lets pending work, such as a popup opening, show before the search.
        shadowOf(Looper.getMainLooper()).idle();
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews();
        // Windows are searched from the most recently added one, so a popup's text wins over the
        // same text in the activity beneath it.
        for (int i = windows.size() - 1; i >= 0; i--) {
            TextView found = text(windows.get(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** The list row (child of the RecyclerView) that shows the text. */
    public static View row(View root, String text) {
        // The text must be shown inside a RecyclerView, or the walk up never finds the list.
        View v = text(root, text);
        while (!(v.getParent() instanceof android.support.v7.widget.RecyclerView)) v = (View) v.getParent();
        return v;
    }

    /** Lets background work run until the latest toast reads text, for up to 10 s; returns the latest toast. */
    public static String toast(String text) throws InterruptedException {
        // There are up to 100 settles of 100 ms, about 10 s. After a timeout the latest toast may
        // differ from text, so callers should assert on the return value.
        for (int i = 0; i < 100 && !text.equals(ShadowToast.getTextOfLatestToast()); i++) ServerRule.settle(100);
        return ShadowToast.getTextOfLatestToast();
    }

    /** Taps the shown view with the text in the activity or its popups. */
    public static void tap(Activity activity, String text) {
        tap(text(activity, text));
    }

    /** Taps the shown view with the text under root. */
    public static void tap(View root, String text) {
        tap(text(root, text));
    }

    /** Taps a list item, or the nearest clickable view holding v. */
    private static void tap(View v) {
        while (!v.isClickable() && !(v.getParent() instanceof AdapterView)) v = (View) v.getParent();
        // After the walk, v is either clickable or a direct child of an AdapterView. Such list
        // rows are tapped through performItemClick with the row's position and id.
        if (v.isClickable()) {
            v.performClick();
        } else {
            AdapterView<?> list = (AdapterView<?>) v.getParent();
            int position = list.getPositionForView(v);
            list.performItemClick(v, position, list.getItemIdAtPosition(position));
        }
        // Idling runs what the click posted to the main thread before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
