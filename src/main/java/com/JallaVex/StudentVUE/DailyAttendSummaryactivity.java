/*
 * Shows the daily attendance summary. The student header comes from the intent extras: name,
 * grade, organization and a Base64 photo cropped to a circle. A six-column grid is filled by
 * SummaryGridAdapter from session values in AppGlobals, and a Done button closes the screen. Texts
 * come from the MY_LANGUAGE preferences, with English defaults when a key is absent.
 */
package com.JallaVex.StudentVUE;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.data.AppGlobals;
import app.data.SummaryGridAdapter;
import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.ResourceIds;

/**
 * The daily attendance summary: the year's totals of excused, tardy, unexcused, activity and
 * unexcused-tardy days, from the totals nodes the attendance screen stored in AppGlobals.
 */
public class DailyAttendSummaryactivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(LayoutIds.dailyAttendSummary);

        // The extras are read without a null check, so the caller must supply them. The grade line
        // joins label and value, so "Grade" and "10" give "Grade:10".
        Bundle extras = getIntent().getExtras();
        SharedPreferences language = getSharedPreferences("MY_LANGUAGE", MODE_PRIVATE);
        ((TextView) findViewById(ResourceIds.title)).setText(language.getString("Summary", "Summary"));
        ((TextView) findViewById(ResourceIds.childName)).setText(extras.getString("ChildName"));
        ((TextView) findViewById(ResourceIds.grade)).setText(language.getString("GBGrade", "Grade") + ":" + extras.getString("Grade"));
        ((TextView) findViewById(ResourceIds.orgName)).setText(extras.getString("OrgzName"));

        ImageView photoView = (ImageView) findViewById(ResourceIds.photo);
        String photo = extras.getString("Image");
        Bitmap bitmap;
        // A missing or empty photo string falls back to the bundled default drawable, so
        // circleCrop gets the default picture instead of an attempt to decode nothing.
        if (photo == null || photo.equalsIgnoreCase("")) {
            bitmap = ((BitmapDrawable) ContextCompat.getDrawable(getBaseContext(), DrawableIds.defaultPhoto)).getBitmap();
        } else {
            byte[] data = Base64.decode(photo, Base64.DEFAULT);
            bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        }
        photoView.setImageBitmap(AppGlobals.circleCrop(bitmap));

        GridView grid = (GridView) findViewById(ResourceIds.summaryGrid);
        // The column count is set in code, so the grid is split six ways whatever the layout file
        // declares.
        grid.setNumColumns(6);
        grid.setAdapter(new SummaryGridAdapter(this, LayoutIds.dailyAttendSummary, AppGlobals.getLanguage(),
                AppGlobals.getSessionId(), AppGlobals.getAccountId(), AppGlobals.getPhotoUrl(), AppGlobals.getApiKey()));

        Button doneButton = (Button) findViewById(ResourceIds.doneButton);
        doneButton.setText(language.getString("Done", "Done"));
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Done only finishes this screen, which returns to whichever screen started it.
                finish();
            }
        });
    }
}
