package com.JallaVex.StudentVUE;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.data.AppGlobals;
import app.data.ConferenceItem;
import app.resources.DrawableIds;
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
        TextView childNameView = (TextView) findViewById(ResourceIds.childNameText);
        TextView gradeView = (TextView) findViewById(ResourceIds.gradeText);
        TextView schoolView = (TextView) findViewById(ResourceIds.schoolText);
        ImageView photoView = (ImageView) findViewById(ResourceIds.childPhoto);
        Button backButton = (Button) findViewById(ResourceIds.backButton);
        Button homeButton = (Button) findViewById(ResourceIds.homeButton);

        SharedPreferences settings = getSharedPreferences("MY_LANGUAGE", MODE_PRIVATE);
        String gradeLabel = settings.getString("GBGrade", "Grade");
        titleView.setText(settings.getString("iOS_ConferenceDetails", "Conference Details"));
        backButton.setText(settings.getString("NavConference", "Conference"));
        homeButton.setText(settings.getString("Home", "Home"));

        extras = getIntent().getExtras();
        childNameView.setText(extras.getString("ChildName"));
        gradeView.setText(gradeLabel + ":" + extras.getString("Grade"));
        schoolView.setText(extras.getString("OrgzName"));
        String img = extras.getString("Image");
        if (img != null && !img.equalsIgnoreCase("")) {
            byte[] b = Base64.decode(img, 0);
            photoView.setImageBitmap(AppGlobals.circleCrop(BitmapFactory.decodeByteArray(b, 0, b.length)));
        } else {
            Bitmap bitmap = ((BitmapDrawable) ContextCompat.getDrawable(
                    getBaseContext(), DrawableIds.defaultStudentPhoto)).getBitmap();
            photoView.setImageBitmap(AppGlobals.circleCrop(bitmap));
        }

        ConferenceItem item = AppGlobals.getConferenceItem();
        ((TextView) findViewById(ResourceIds.conference_title)).setText(item.getTitle());
        ((TextView) findViewById(ResourceIds.conference_subtitle)).setText(item.getSubtitle());
        ((TextView) findViewById(ResourceIds.conference_status)).setText(item.getStatus());

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent navIntent = new Intent(ConferenceDetailsActivity.this, NavigationActivity.class);
                navIntent.putExtras(extras);
                navIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(navIntent);
            }
        });
    }
}
