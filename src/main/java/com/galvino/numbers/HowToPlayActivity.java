/*
 * Shows the how-to-play slides in a ViewPager fed by DotPagerAdapter, with a row of indicator dots
 * kept in step with the page. The row is rebuilt from scratch on creation and again on each page
 * selection.
 */
package com.galvino.numbers;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

/**
 * The help slides of DotPagerAdapter, with one dot per slide; the current slide's dot is dark.
 */
public class HowToPlayActivity extends Activity {

    private LinearLayout dotsLayout;
    private DotPagerAdapter dotPagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_how_to_play);
        ViewPager slideViewPager = findViewById(R.id.slide_view_pager);
        dotsLayout = findViewById(R.id.dots_layout);
        dotPagerAdapter = new DotPagerAdapter(this);
        slideViewPager.setAdapter(dotPagerAdapter);
        // The listener fires only when the page changes, so the first page's dots must be drawn
        // here.
        showDots(0);
        slideViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showDots(position);
            }
        });
    }

    private void showDots(int current) {
        // Clearing first keeps dots from piling up on each change. With three slides and position
        // 1, the row reads light, dark, light.
        dotsLayout.removeAllViews();
        for (int i = 0; i < dotPagerAdapter.getCount(); i++) {
            TextView dot = new TextView(this);
            dot.setText("\u2022");
            dot.setTextSize(35);
            dot.setTextColor(i == current ? Color.DKGRAY : Color.LTGRAY);
            dotsLayout.addView(dot);
        }
    }
}
