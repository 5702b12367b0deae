/*
 * Shows a two-button dialog whose layout supplies both buttons. "Rate now" sends the user to this
 * app's store listing, trying the store app's market URI first and the web page when no activity
 * handles that URI. Either button then dismisses the dialog.
 */
package com.app.fragments_native;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.app.trendis.R;

/**
 * "Rate us" prompt: "Rate now" opens the app's store page, "Not now" closes it. Hosts may make it
 * non-cancelable, so these buttons are the way out.
 */
public class RateUsFragment extends DialogFragment {

    public static RateUsFragment newInstance() {
        return new RateUsFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the DialogFragment adds the returned view to its own
        // window.
        View view = inflater.inflate(R.layout.fragment_rate_us, container, false);
        Button btnRateNow = view.findViewById(R.id.btnRateNow);
        Button btnRateLater = view.findViewById(R.id.btnRateLater);
        btnRateNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The package name comes from the running app, so the listing opened is always
                // this app's own.
                String packageName = v.getContext().getPackageName();
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                } catch (ActivityNotFoundException e) {
                    // No store app: the store page in the browser.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
                }
                // Reached once either start call succeeds, so the dialog closes with the store
                // page on its way.
                dismiss();
            }
        });
        btnRateLater.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return view;
    }
}
