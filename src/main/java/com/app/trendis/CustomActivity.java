package com.app.trendis;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.app.categories.CustomizeNewFragment;
import com.app.custom_classes.OnFragmentInteractionListener;
import com.app.login.LoginActivity;
import com.app.storage.FunctionStack;

/**
 * Interest picker. From "welcome" it goes on to login or the main screen; from the other callers
 * it returns result code 124 (done) or 125 (back) with "comingFrom" echoed, as their
 * onActivityResult switches on the result code.
 */
public class CustomActivity extends AppCompatActivity implements OnFragmentInteractionListener {

    /**
     * This is null when the caller sets no extra. isFromWelcome is then false, so the screen
     * answers with a result code.
     */
    private String comingFrom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom);
        comingFrom = getIntent().getStringExtra("comingFrom");

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Only non-welcome callers get an Up arrow. Up goes through onBackPressed, so it also sets
        // 125.
        if (!isFromWelcome() && getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // After recreation the fragment manager restores the old fragment; replacing it here would
        // build a fresh one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.custom_container, CustomizeNewFragment.newInstance(this, this))
                    .commit();
        }
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        // A fragment restored by the system has lost the activity and listener set by newInstance.
        if (fragment instanceof CustomizeNewFragment)
            ((CustomizeNewFragment) fragment).setDependencies(this, this);
    }

    private boolean isFromWelcome() {
        // The check is null-safe and ignores case, so "Welcome" counts too.
        return "welcome".equalsIgnoreCase(comingFrom);
    }

    private Intent resultData() {
        Intent data = new Intent();
        data.putExtra("comingFrom", comingFrom);
        return data;
    }

    @Override
    public void onButtonActionPerformed(String buttonText) {
        // Button texts other than "done" do nothing.
        if (!"done".equals(buttonText))
            return;
        if (isFromWelcome()) {
            String name = FunctionStack.getSharedString(this, "SP_KEY_FB_PROFILE_NAME");
            Intent intent;
            // The literal text "null" counts as having no name, the same as null or empty, and
            // leads to login.
            if (name == null || name.isEmpty() || name.equalsIgnoreCase("null")) {
                intent = new Intent(this, LoginActivity.class);
                intent.putExtra("isComesFromMainScreen", false);
            } else {
                intent = new Intent(this, MainBottomActivity.class);
            }
            startActivity(intent);
        } else {
            setResult(124, resultData());
        }
        // This runs in both branches. The welcome path starts the next screen and does not come
        // back here.
        finish();
    }

    @Override
    public void onBackPressed() {
        // The selection is saved as it is chosen (personal keywords on leaving, in the fragment's
        // onPause), so the caller refreshes.
        if (!isFromWelcome())
            setResult(125, resultData());
        // A welcome caller gets no result set here, so it receives the default RESULT_CANCELED.
        super.onBackPressed();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Required by the listener interface; this screen needs nothing here.
     */
    @Override
    public void onLoadMore() {
    }

    @Override
    public void onCustomeFragmentLoaded(boolean showloader) {
    }
}
