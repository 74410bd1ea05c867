/*
 * Builds an events screen with up to two tabs, one for district events and one for school events,
 * and shows only those that have content. onCreate decides which from the district events held in
 * AppGlobals, the notes in the first parsed settings item and the useSMMessage extra. It then
 * styles the tab strip so the current tab stands out, and the same styling runs again on every tab
 * change. returnWithModule hands a module name back to the calling activity and closes this one.
 * clearEventKeys deletes one preference key per loaded district event.
 */
package com.JallaVex.StudentVUE;

import events.DistrictEventsFragment;
import app.events.EventsFragment;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Window;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTabHost;

import app.data.AppGlobals;
import app.data.AppSettings;
import app.data.DistrictEvent;
import app.data.GradebookSummaryResult;
import app.data.XmlParser;

import app.resources.BackgroundRes;
import app.resources.DrawableIds;
import app.resources.LayoutIds;

import java.util.List;

public class EventsActivity extends FragmentActivity {

    private FragmentTabHost tabHost;
    XmlParser state = new XmlParser();
    Bundle extras;
    /**
     * Set once in onCreate; showBothTabs is true only when both other flags are true.
     */
    boolean hasSchoolEvents=false, hasDistrictEvents=false, showBothTabs=false;
    SharedPreferences prefs;
    /**
     * Shared by onCreate, which loads it, and clearEventKeys, which does nothing while it is still
     * null.
     */
    GradebookSummaryResult districtEvents=null;
    List items;

    /**
     * The caller receives RESULT_OK and reads the chosen module name from the "module" extra of
     * the result intent.
     */
    public  void returnWithModule(String moduleName) {
        Intent resultIntent = new Intent();
        resultIntent.putExtra("module", moduleName);
        setResult(Activity.RESULT_OK, resultIntent);
        finish();
    }

    public  void clearEventKeys() {
        // Null events or an empty list leave the preferences untouched.
        if(districtEvents!=null && districtEvents.getEvents()!=null && !districtEvents.getEvents().isEmpty()) {
            SharedPreferences prefs = getSharedPreferences("MY_LANGUAGE", 0);
            SharedPreferences.Editor editor = prefs.edit();
            for (DistrictEvent event : (List<DistrictEvent>) districtEvents.getEvents()) {
                // Each district event's id is a key in the language preferences, and removing an
                // absent key is harmless.
                editor.remove(event.getId());
            }
            // commit() writes synchronously, so the keys are gone when this method returns.
            editor.commit();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(LayoutIds.events);
        prefs = getSharedPreferences("MY_LANGUAGE", 0);
        String districtEvent = prefs.getString("IOS_DISTRICTEVENTS", "District Events");
        String schoolEvent = prefs.getString("IOS_SCHOOLEVENTS", "School Events");

        extras = getIntent().getExtras();
        // The first parsed item must be an AppSettings, since it is cast without a check; an empty
        // list would throw at get(0).
        items = state.parseEmergencyContacts(AppGlobals.getDataVersion(), EventsActivity.this);
        // getBoolean returns false when the key is absent, so without this extra only non-empty
        // notes enable the school tab.
        boolean useSMMessage=extras.getBoolean("useSMMessage");
        AppSettings appSettings=(AppSettings)items.get(0);
        districtEvents=AppGlobals.getProfileSettings();
        if(districtEvents!=null && districtEvents.getEvents()!=null && (!districtEvents.getEvents().isEmpty()))
            hasDistrictEvents=true;
        if((appSettings.getNotes()!=null && !appSettings.getNotes().isEmpty()) ||useSMMessage)
            hasSchoolEvents=true;
        if(hasDistrictEvents && hasSchoolEvents)
            showBothTabs=true;
        tabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        tabHost.setup(this, getSupportFragmentManager(), android.R.id.tabcontent);
        // Both: the district tab is first and therefore selected at the start. One: only that tab.
        // Neither: no tabs at all. The district fragment gets no arguments, while the school
        // fragment receives the intent extras.
        if(showBothTabs) {
            // The localized caption doubles as the tab's tag, so onTabChanged receives the caption
            // text as tabId.
            tabHost.addTab(tabHost.newTabSpec(districtEvent).setIndicator(districtEvent, null),
                    DistrictEventsFragment.class, null);
            tabHost.addTab(tabHost.newTabSpec(schoolEvent).setIndicator(schoolEvent, null),
                    EventsFragment.class, extras);
        }
        else if(hasSchoolEvents) {
            tabHost.addTab(tabHost.newTabSpec(schoolEvent).setIndicator(schoolEvent, null),
                    EventsFragment.class, extras);
        }
        else if(hasDistrictEvents) {
            tabHost.addTab(tabHost.newTabSpec(districtEvent).setIndicator(districtEvent, null),
                    DistrictEventsFragment.class, null);
        }

        // Resets every tab to the plain background with black title text before the current tab is
        // highlighted.
        for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
            tabHost.getTabWidget().getChildAt(i).setBackgroundResource(BackgroundRes.tabBackground);
            TextView tv = (TextView) tabHost.getTabWidget().getChildAt(i).findViewById(android.R.id.title);
            tv.setTextColor(Color.parseColor("#000000"));
        }
        // With no tabs there is no child view to highlight, so the selected styling is skipped.
        if (tabHost.getTabWidget().getChildCount() > 0) {
            tabHost.getTabWidget().getChildAt(tabHost.getCurrentTab()).setBackgroundResource(DrawableIds.selectedTab);
            TextView tv = (TextView) tabHost.getCurrentTabView().findViewById(android.R.id.title);
            tv.setTextColor(Color.parseColor("#ffffff"));
        }
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

            @Override
            public void onTabChanged(String tabId) {
                // Restyles the whole strip on every change: all tabs go back to plain, and then
                // only the newly current tab gets the selected background and white text.
                for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
                    tabHost.getTabWidget().getChildAt(i).setBackgroundResource(BackgroundRes.tabBackground);
                    TextView tv = (TextView) tabHost.getTabWidget().getChildAt(i).findViewById(android.R.id.title);
                    tv.setTextColor(Color.parseColor("#000000"));
                }
                tabHost.getTabWidget().getChildAt(tabHost.getCurrentTab()).setBackgroundResource(DrawableIds.selectedTab);
                TextView tv = (TextView) tabHost.getCurrentTabView().findViewById(android.R.id.title);
                tv.setTextColor(Color.parseColor("#ffffff"));

            }

        });

    }
}
