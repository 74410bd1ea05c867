/*
 * Shows one standard that the previous screen stored in AppGlobals, with the title and child name
 * taken from the Intent extras. Its assignments fill a list through an inline BaseAdapter that
 * reads the same list object the screen captured. The Done button closes the screen.
 */
package com.JallaVex.StudentVUE;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import app.data.AppGlobals;
import app.data.AttendanceRecord;
import app.data.StandardView;
import app.resources.LayoutIds;
import app.resources.ResourceIds;

/**
 * One standard (AppGlobals.getGradebook()): its subject, description, mark and proficiency, and
 * the assignments graded against it (each read as AssignmentEventHandler stores a
 * StandardAssignmentView: name, type, mark and maximum).
 */
public class AssignShowAllStandardsSingleStdActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(LayoutIds.standardSingleDetails);

        // The extras must be present; AssignStandardsDetailsActivity passes its own extras on, and
        // Title and ChildName come from them.
        Bundle extras = getIntent().getExtras();
        // AssignStandardsDetailsActivity stores the tapped standard with setGradebook just before
        // it starts this screen.
        StandardView standard = AppGlobals.getGradebook();
        ((TextView) findViewById(ResourceIds.titleText)).setText(extras.getString("Title"));
        ((TextView) findViewById(ResourceIds.childNameText)).setText(extras.getString("ChildName"));
        ((TextView) findViewById(ResourceIds.subjectText)).setText(standard.getSubject());
        ((TextView) findViewById(ResourceIds.description_text)).setText(standard.getDescription());
        ((TextView) findViewById(ResourceIds.grade_text)).setText(standard.getMark());
        ((TextView) findViewById(ResourceIds.detail_text)).setText(standard.getProficiency() + " / " + standard.getProficiencyMaxValue());

        // A null assignment list is replaced by an empty one, so the list shows no rows and
        // getCount does not fail.
        final List assignments = standard.getAssignments() != null ? standard.getAssignments() : new ArrayList();
        ListView list = (ListView) findViewById(ResourceIds.list);
        list.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return assignments.size();
            }

            @Override
            public Object getItem(int position) {
                return assignments.get(position);
            }

            @Override
            public long getItemId(int position) {
                // The id is the row position and means nothing outside this list.
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled row is reused as it is, and all four of its texts are set again
                // below, so no text from an earlier row is left.
                if (convertView == null) {
                    convertView = LayoutInflater.from(AssignShowAllStandardsSingleStdActivity.this).inflate(LayoutIds.standard_list_item, parent, false);
                }
                // Each element must be an AttendanceRecord. Its date goes to the title, its period
                // title to the subtitle, its detail to the grade and its period GU to the detail
                // text.
                AttendanceRecord assignment = (AttendanceRecord) assignments.get(position);
                ((TextView) convertView.findViewById(ResourceIds.title_text)).setText(assignment.getDate());
                ((TextView) convertView.findViewById(ResourceIds.subtitle_text)).setText(assignment.getPeriodTitle());
                ((TextView) convertView.findViewById(ResourceIds.grade_text)).setText(assignment.getDetail());
                ((TextView) convertView.findViewById(ResourceIds.detail_text)).setText(assignment.getPeriodGu());
                return convertView;
            }
        });

        Button doneButton = (Button) findViewById(ResourceIds.doneButton);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes this screen and returns to the standards list.
                finish();
            }
        });
    }
}
