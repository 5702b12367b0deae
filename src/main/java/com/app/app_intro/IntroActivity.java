/*
 * Runs the intro slides in a ViewPager with one page per entry of the intro title array. The
 * description, image and background colour for a slide come from parallel resource arrays at the
 * same index. showPage redraws the dot row and both buttons whenever the selected page changes.
 * Next moves forward until the last slide, where it turns into the finishing button and Skip
 * disappears. Both exits go through finishIntro, which saves the flag and logs the end event
 * before closing.
 */
package com.app.app_intro;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.custom_classes.FacebookAnalyticsCustomeEvents;
import com.app.trendis.R;

/**
 * Help slides: Skip or Got it on the last slide closes them and clears the first-launch flag.
 */
public class IntroActivity extends AppCompatActivity {

    private ViewPager viewPager;
    private LinearLayout dotsLayout;
    private Button btnSkip, btnNext;
    private String[] titles, descriptions;
    private TypedArray images, colors;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);
        // Runs on every creation, so a configuration change such as rotation logs another begin
        // event.
        FacebookAnalyticsCustomeEvents.fbAnalyticIntsance(getApplicationContext()).logTutorial_beginEvent();

        titles = getResources().getStringArray(R.array.intro_titles);
        descriptions = getResources().getStringArray(R.array.intro_descriptions);
        // TypedArrays hold their resources until they are recycled in onDestroy. titles.length
        // sets the page count and is the index range for the other three arrays, so each of them
        // needs at least that many entries.
        images = getResources().obtainTypedArray(R.array.intro_images);
        colors = getResources().obtainTypedArray(R.array.intro_colors);

        viewPager = (ViewPager) findViewById(R.id.view_pager);
        dotsLayout = (LinearLayout) findViewById(R.id.layoutDots);
        btnSkip = (Button) findViewById(R.id.btn_skip);
        btnNext = (Button) findViewById(R.id.btn_next);

        viewPager.setAdapter(new IntroPagerAdapter());
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showPage(position);
            }
        });
        // ViewPager does not report the initial page to onPageSelected, so page 0's dots and
        // buttons are drawn here.
        showPage(0);

        btnSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishIntro();
            }
        });
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: with 4 slides, from index 2 next is 3 and the pager moves on; from
                // index 3 next is 4, which is not below 4, so the intro finishes.
                int next = viewPager.getCurrentItem() + 1;
                if (next < titles.length)
                    viewPager.setCurrentItem(next);
                else
                    finishIntro();
            }
        });
    }

    private void showPage(int position) {
        // The dots are rebuilt rather than recoloured, so their count always matches
        // titles.length.
        dotsLayout.removeAllViews();
        for (int i = 0; i < titles.length; i++) {
            TextView dot = new TextView(this);
            dot.setText("\u2022");
            dot.setTextSize(30);
            dot.setTextColor(ContextCompat.getColor(this, i == position ? R.color.white : R.color.intro_dot_inactive));
            dotsLayout.addView(dot);
        }
        boolean last = position == titles.length - 1;
        btnNext.setText(last ? R.string.intro_got_it : R.string.intro_next);
        btnSkip.setVisibility(last ? View.GONE : View.VISIBLE);
    }

    private void finishIntro() {
        // PrefManager writes with apply, so the flag is saved asynchronously while the activity
        // goes on to close.
        new PrefManager(getApplicationContext()).setFirstTimeLaunch(false);
        FacebookAnalyticsCustomeEvents.fbAnalyticIntsance(getApplicationContext()).logTutorial_endEvent();
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Recycled only here because the adapter reads both arrays each time the pager creates a
        // page.
        images.recycle();
        colors.recycle();
    }

    /**
     * Pages are plain views. instantiateItem adds the inflated slide to the container and returns
     * the view itself as its key, isViewFromObject matches by identity, and destroyItem removes
     * that same view.
     */
    private class IntroPagerAdapter extends PagerAdapter {

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            View view = LayoutInflater.from(IntroActivity.this).inflate(R.layout.intro_slide, container, false);
            // 0 is the fallback colour and drawable id when an entry cannot be read.
            view.setBackgroundColor(colors.getColor(position, 0));
            ((ImageView) view.findViewById(R.id.slide_image)).setImageResource(images.getResourceId(position, 0));
            ((TextView) view.findViewById(R.id.slide_title)).setText(titles[position]);
            ((TextView) view.findViewById(R.id.slide_description)).setText(descriptions[position]);
            container.addView(view);
            return view;
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }
    }
}
