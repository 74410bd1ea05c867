/*
 * Shows the grade calculation summary for one class. The header holds the student name and the
 * class title from the intent extras. Below it an inline BaseAdapter over AppGlobals.getTermList()
 * builds one row per GradeCalculation. The list is read once when the screen is created, and Done
 * closes the screen.
 */
package com.JallaVex.StudentVUE;

import android.app.Activity;
import android.content.SharedPreferences;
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
import app.data.GradeCalculation;
import app.resources.LayoutIds;
import app.resources.ResourceIds;

/**
 * The grade calculation summary of one class's grading term (AppGlobals.getTermList()): per
 * assignment type its weight, points earned and possible, weighted percentage and mark. The
 * extra "Title" names the class.
 */
public class GBSummaryDetailsActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(LayoutIds.gbSummaryDetails);

        Bundle extras = getIntent().getExtras();
        SharedPreferences language = getSharedPreferences("MY_LANGUAGE", MODE_PRIVATE);
        ((TextView) findViewById(ResourceIds.titleText)).setText(language.getString("Summary", "Summary"));
        ((TextView) findViewById(ResourceIds.childNameText)).setText(extras.getString("ChildName"));
        ((TextView) findViewById(ResourceIds.subtitleView)).setText(extras.getString("Title"));

        // A null term list is replaced with an empty one, so the adapter reports zero rows instead
        // of failing on size(). The list is raw, so each element is cast to GradeCalculation in
        // getView.
        final List rows = AppGlobals.getTermList() != null ? AppGlobals.getTermList() : new ArrayList();
        ListView list = (ListView) findViewById(ResourceIds.list);
        list.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return rows.size();
            }

            @Override
            public Object getItem(int position) {
                return rows.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Recycled row views are reused and a row is only inflated when the list offers
                // none. Every field is set again below, so no text from a previous row remains.
                if (convertView == null) {
                    // Inflating with the parent and false takes the parent's layout params without
                    // attaching the row, which ListView does itself.
                    convertView = LayoutInflater.from(GBSummaryDetailsActivity.this).inflate(LayoutIds.gbSummaryRow, parent, false);
                }
                GradeCalculation row = (GradeCalculation) rows.get(position);
                ((TextView) convertView.findViewById(ResourceIds.title_text)).setText(row.getType());
                ((TextView) convertView.findViewById(ResourceIds.subtitle_text)).setText(row.getWeight());
                ((TextView) convertView.findViewById(ResourceIds.detail_text)).setText(row.getPoints() + " / " + row.getPointsPossible());
                ((TextView) convertView.findViewById(ResourceIds.status_text)).setText(row.getWeightedPct());
                ((TextView) convertView.findViewById(ResourceIds.grade_text)).setText(row.getMark());
                return convertView;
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
