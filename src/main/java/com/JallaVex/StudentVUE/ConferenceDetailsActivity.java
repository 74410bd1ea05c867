/*
 * Shows one conference read from AppGlobals, under localized labels, with the same student header
 * as the conference list. The back button closes the screen. Nothing is fetched here.
 */
package com.JallaVex.StudentVUE;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;


import app.data.AppGlobals;
import app.data.ConferenceItem;
import app.resources.LayoutIds;
import app.resources.ResourceIds;

/**
 * One conference (the ConferenceItem ConferenceAdapter stored in AppGlobals): its title, its
 * subtitle and its status.
 */
public class ConferenceDetailsActivity extends Activity {

    Bundle extras;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(LayoutIds.conferenceDetails);

        TextView titleView = (TextView) findViewById(ResourceIds.titleText);
        Button backButton = (Button) findViewById(ResourceIds.backButton);

        SharedPreferences settings = getSharedPreferences("MY_LANGUAGE", MODE_PRIVATE);
        // Read only so it can be passed to the student header below.
        String gradeLabel = settings.getString("GBGrade", "Grade");
        titleView.setText(settings.getString("iOS_ConferenceDetails", "Conference Details"));
        backButton.setText(settings.getString("NavConference", "Conference"));
        ((Button) findViewById(ResourceIds.homeButton)).setText(settings.getString("Home", "Home"));

        extras = getIntent().getExtras();
        // The extras this screen was started with fill the student header.
        StudentHeader.show(this, extras, gradeLabel);

        // The ConferenceItem must be stored in AppGlobals before this screen starts; its title,
        // subtitle and status fill the three fields.
        ConferenceItem item = AppGlobals.getConferenceItem();
        ((TextView) findViewById(ResourceIds.conference_title)).setText(item.getTitle());
        ((TextView) findViewById(ResourceIds.conference_subtitle)).setText(item.getSubtitle());
        ((TextView) findViewById(ResourceIds.conference_status)).setText(item.getStatus());

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes this screen and returns to the conference list.
                finish();
            }
        });

    }
}
