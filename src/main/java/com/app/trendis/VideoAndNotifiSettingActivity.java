/*
 * Binds one radio group and two switches to stored preferences through FunctionStack. Each control
 * is first set from the stored value and only then gets its listener, so opening the screen writes
 * nothing, and every later change is saved at once with no save button. The radio group stores the
 * count as text, and the switches store booleans.
 */
package com.app.trendis;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.app.storage.FunctionStack;

/**
 * Settings read elsewhere: NO_OF_NOTI_IN_DAY (NotificationService, default 1 a day) and
 * LIKE_SOUND / DISLIKE_SOUND (sound on like / dislike in the feed detail screens).
 */
public class VideoAndNotifiSettingActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_notifi_setting);
        setTitle(R.string.title_settings);
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Rows 0..2 of the group stand for 1..3 notifications a day.
        RadioGroup notiPerDay = (RadioGroup) findViewById(R.id.radioGroupNotiPerDay);
        // The stored text "null" marks a count never chosen, which shows as 1 a day.
        String stored = FunctionStack.getSharedString(this, "NO_OF_NOTI_IN_DAY");
        // The stored text must be a number from 1 to 3: for example "3" gives perDay 3 and checks
        // child 2, the third row.
        int perDay = stored.equalsIgnoreCase("null") ? 1 : Integer.parseInt(stored);
        ((RadioButton) notiPerDay.getChildAt(perDay - 1)).setChecked(true);
        notiPerDay.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The count comes from the checked row's place in the group, not from its id: the
                // second row, index 1, is saved as "2".
                int index = group.indexOfChild(group.findViewById(checkedId));
                FunctionStack.setSharedString(VideoAndNotifiSettingActivity.this, "NO_OF_NOTI_IN_DAY", String.valueOf(index + 1));
            }
        });

        bindSwitch(R.id.switchLikeSound, "LIKE_SOUND");
        bindSwitch(R.id.switchDislikeSound, "DISLIKE_SOUND");
    }

    /**
     * Shows the boolean stored under key and saves every toggle under that same key.
     */
    private void bindSwitch(int id, final String key) {
        SwitchCompat switchView = (SwitchCompat) findViewById(id);
        switchView.setChecked(FunctionStack.getSharedBoolean(this, key));
        switchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                FunctionStack.setSharedBoolean(VideoAndNotifiSettingActivity.this, key, isChecked);
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
