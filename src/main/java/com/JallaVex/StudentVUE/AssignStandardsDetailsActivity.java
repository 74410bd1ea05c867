/*
 * Chooses one of two sources of standards from an Intent flag, shows them through
 * StandardsAdapter, and fills the subtitle from the matching source. A tap stores the chosen
 * StandardView in AppGlobals and starts the single-standard screen, passing on the same extras.
 */
package com.JallaVex.StudentVUE;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import app.data.AppGlobals;
import app.data.StandardView;
import app.data.StandardsAdapter;
import app.resources.LayoutIds;
import app.resources.ResourceIds;

/**
 * The standards one assignment is scored against: those of the selected gradebook assignment
 * (AppGlobals.getCurrentRegistration()), or, when opened from the calendar ("LaunchFromCalender"
 * = 1), those of the calendar assignment (AppGlobals.getStandards()). A row opens that standard.
 */
public class AssignStandardsDetailsActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(LayoutIds.assignStandardsDetails);

        // The extras are held in a final local so the click listener can pass them on unchanged.
        final Bundle extras = getIntent().getExtras();
        ((TextView) findViewById(ResourceIds.titleText)).setText(extras.getString("Title"));
        ((TextView) findViewById(ResourceIds.childNameText)).setText(extras.getString("ChildName"));

        final List standards;
        // A missing key reads as 0, so the gradebook branch handles it like any value other than
        // 1.
        if (extras.getInt("LaunchFromCalender") == 1) {
            // Null from getStandards becomes an empty list; the gradebook branch uses the
            // registration's list as it is returned.
            standards = AppGlobals.getStandards() != null ? AppGlobals.getStandards() : new ArrayList();
            ((TextView) findViewById(ResourceIds.subtitleView)).setText(extras.getString("MeasureName"));
        } else {
            standards = AppGlobals.getCurrentRegistration().getStandards();
            ((TextView) findViewById(ResourceIds.subtitleView)).setText(AppGlobals.getCurrentRegistration().getMeasure());
        }

        ListView list = (ListView) findViewById(ResourceIds.list);
        // courseCutOffValueVal is read as a float; if it is missing, 0.0 is passed to the adapter.
        list.setAdapter(new StandardsAdapter(this, LayoutIds.standard_list_item, standards, extras.getFloat("courseCutOffValueVal")));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Stored for AssignShowAllStandardsSingleStdActivity, which reads it back with
                // getGradebook in its onCreate.
                AppGlobals.setGradebook((StandardView) standards.get(position));
                Intent intent = new Intent(AssignStandardsDetailsActivity.this, AssignShowAllStandardsSingleStdActivity.class);
                // Copies every extra, so Title and ChildName reach the next screen.
                intent.putExtras(extras);
                startActivity(intent);
            }
        });

        Button doneButton = (Button) findViewById(ResourceIds.doneButton);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
