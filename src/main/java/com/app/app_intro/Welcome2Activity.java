/*
 * Shows the welcome page once. Its button records that the page was seen and forwards the user to
 * the first setup step still missing. After starting that screen the activity finishes, so back
 * never returns to it.
 */
package com.app.app_intro;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.app.custom_classes.SettingPreferencesHelper;
import com.app.login.LoginActivity;
import com.app.storage.FunctionStack;
import com.app.trendis.CustomActivity;
import com.app.trendis.MainBottomActivity;
import com.app.trendis.R;

/**
 * Welcome page shown once after the splash; "Get started" marks it seen and routes on as the
 * splash does: interests if none are selected, then login if no profile name, else main screen.
 */
public class Welcome2Activity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome2);
        findViewById(R.id.btnGetStarted).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // PrefManager's getter defaults to false, so storing true here is the only thing
                // that marks this page as seen.
                new PrefManager(getApplicationContext()).setFirstTimeLaunchWelcome2(true);
                goOn();
            }
        });
    }

    private void goOn() {
        Intent intent;
        String name = FunctionStack.getSharedString(this, "SP_KEY_FB_PROFILE_NAME");
        if (SettingPreferencesHelper.newInstance(getApplicationContext()).getSizeForSelectedCategorySize() == 0) {
            intent = new Intent(this, CustomActivity.class);
            intent.putExtra("comingFrom", "welcome");
        } else if (name == null || name.isEmpty() || name.equalsIgnoreCase("null")) {
            intent = new Intent(this, LoginActivity.class);
            intent.putExtra("isComesFromMainScreen", false);
        } else {
            intent = new Intent(this, MainBottomActivity.class);
        }
        startActivity(intent);
        // Finishing takes this page off the back stack.
        finish();
    }
}
