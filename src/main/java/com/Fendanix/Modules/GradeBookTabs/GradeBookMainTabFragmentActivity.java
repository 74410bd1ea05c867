/*
 * Builds a screen with two fragment tabs, one for standards and one for assignments, and keeps
 * exactly one tab indicator highlighted. The tab order depends on AppGlobals.isUpdating(): when it
 * is true Standards is added first, otherwise Assignment is, and the first tab added is the one
 * shown at start. Styling works in two passes, first resetting every indicator to the unselected
 * colors and then repainting the current one. The tab-change listener repeats both passes on each
 * switch.
 */
package com.Fendanix.Modules.GradeBookTabs;

import gradebook.GradeBookDetailFragment;
import gradebook.StandardsFragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTabHost;

import app.data.AppGlobals;
import app.data.XmlParser;

import app.resources.LayoutIds;

public class GradeBookMainTabFragmentActivity extends FragmentActivity {

    XmlParser responseParser = new XmlParser();
    /**
     * Kept as a field because the tab-change listener reads it after onCreate returns.
     */
    private FragmentTabHost tabHost;

    boolean initialized = false;

    //-----------------------------------------------------------------TAB VIEW GRADEBOOK ----------------------------------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView and throws if
        // they are requested later.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(LayoutIds.gradeBookMainTab);

        tabHost = findViewById(android.R.id.tabhost);
        // setup must come before any addTab call, because it supplies the fragment manager that
        // creates each tab's fragment class inside the tabcontent container.
        tabHost.setup(this, getSupportFragmentManager(), android.R.id.tabcontent);

        if (AppGlobals.isUpdating()) {

            // The first tab added becomes the current tab, so in this branch Standards is what the
            // user sees first; the null bundle gives the fragment no arguments.
            tabHost.addTab(tabHost.newTabSpec("Standards").setIndicator("Standards", null),
                    StandardsFragment.class, null);

            tabHost.addTab(
                    tabHost.newTabSpec("Assignment").setIndicator("Assignment", null),
                    GradeBookDetailFragment.class, null);
        } else {
            tabHost.addTab(
                    tabHost.newTabSpec("Assignment").setIndicator("Assignment", null),
                    GradeBookDetailFragment.class, null);

            tabHost.addTab(tabHost.newTabSpec("Standards").setIndicator("Standards", null),
                    StandardsFragment.class, null);
        }

        // Each indicator's label is found under android.R.id.title, which is the TextView of the
        // default indicator layout that setIndicator uses for a text label.
        for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {

            tabHost.getTabWidget().getChildAt(i).setBackgroundColor(Color.parseColor("#99D9EA")); // unselected
            TextView tv = tabHost.getTabWidget().getChildAt(i).findViewById(android.R.id.title);
            tv.setTextColor(Color.parseColor("#000000"));

        }

        // getCurrentTab() can serve as a child index because the tab widget holds one indicator
        // per added tab, in the order the tabs were added.
        tabHost.getTabWidget().getChildAt(tabHost.getCurrentTab()).setBackgroundColor(Color.parseColor("#002AE3")); // selected
        TextView tv = tabHost.getCurrentTabView().findViewById(android.R.id.title); //for Selected Tab
        tv.setTextColor(Color.parseColor("#ffffff"));

        tabHost.setOnTabChangedListener(new FragmentTabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                // Resetting every indicator first is what clears the highlight from the tab that
                // was just left.
                for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
                    tabHost.getTabWidget().getChildAt(i).setBackgroundColor(Color.parseColor("#99D9EA")); // unselected
                    TextView tv = tabHost.getTabWidget().getChildAt(i).findViewById(android.R.id.title);
                    tv.setTextColor(Color.parseColor("#000000"));
                }

                tabHost.getTabWidget().getChildAt(tabHost.getCurrentTab()).setBackgroundColor(Color.parseColor("#002AE3")); // selected
                TextView tv = tabHost.getCurrentTabView().findViewById(android.R.id.title); //for Selected Tab
                tv.setTextColor(Color.parseColor("#ffffff"));
            }
        });

    }

}
