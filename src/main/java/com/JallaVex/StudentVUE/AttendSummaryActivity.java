/*
 * Shows a grid of attendance totals for the child named in the Intent extras. onCreate fills the
 * header (name, school, grade, photo) from the extras and takes captions from the MY_LANGUAGE
 * preferences. It then reads five XML fragments and two numbers from the AppGlobals slots that
 * AttendanceActivity's message handler writes through the matching setters. Each fragment is
 * parsed with parseSubjects, and all of them go to an AttendSummaryAdapter on a GridView whose
 * column count and width come from one of those numbers. The screen therefore needs that handler
 * to have processed an attendance response before this activity is opened.
 */
package com.JallaVex.StudentVUE;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.data.AppGlobals;
import app.data.AttendSummaryAdapter;
import app.data.XmlParser;

import java.util.List;

import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.ResourceIds;

public class AttendSummaryActivity extends Activity {
	TextView childNameView;
	TextView gradeView;
	TextView orgNameView;
	TextView summaryView;
	TextView periodView;
	ImageView photoView;
	GridView gridView;
	Button doneButton;
	Bundle extras;
	public String periodLabel;
	
	String periodKeyOne;
	String periodKeyTwo;
	String periodKeyThree;
	String periodKeyFour;
	String periodKeyFive;

    XmlParser xmlParser = new XmlParser();	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(LayoutIds.attendSummary);
		
		childNameView = (TextView) findViewById(ResourceIds.childName);
		gradeView = (TextView) findViewById(ResourceIds.grade);
		orgNameView = (TextView) findViewById(ResourceIds.orgName);
		photoView = (ImageView) findViewById(ResourceIds.photo);
		gridView = (GridView) findViewById(ResourceIds.summaryGrid);
		doneButton = (Button) findViewById(ResourceIds.doneButton);
		summaryView = (TextView) findViewById(ResourceIds.title);
		periodView = (TextView) findViewById(ResourceIds.period);

		
		extras = this.getIntent().getExtras();
		
		childNameView.setText(extras.getString("ChildName"));
		orgNameView.setText(extras.getString("OrgzName"));
		
		/* Set captions */
		
		SharedPreferences labels = getSharedPreferences("MY_LANGUAGE", 0);
		String doneLabel = labels.getString("iOS_Done", "Done");
		String gradeLabel = labels.getString("GBGrade", "Grade");
		// Kept in a public field; perioLabel below reads the same Period key for the on-screen
		// caption.
		periodLabel = labels.getString("Period", "Period");
		String summaryLabel = labels.getString("Summary", "Summary");
		String perioLabel = labels.getString("Period", "Period");

		summaryView.setText(summaryLabel);
		doneButton.setText(doneLabel);
		gradeView.setText(gradeLabel + ":" +  extras.getString("Grade"));
		periodView.setText(perioLabel); 
		
        // A missing or empty Image extra falls back to the default photo drawable; otherwise the
        // text is Base64-decoded into bitmap bytes. Both paths crop the bitmap to a circle.
        String encodedPhoto = extras.getString("Image");
        Bitmap bitmap;
        if (encodedPhoto == null || encodedPhoto.equalsIgnoreCase("")) {
        	BitmapDrawable bp = (BitmapDrawable) ContextCompat.getDrawable(getBaseContext(), DrawableIds.defaultPhoto);
        	bitmap = bp.getBitmap();
            photoView.setImageBitmap(AppGlobals.circleCrop(bitmap));
        }
        else {
       		byte[] imageData = Base64.decode(encodedPhoto, Base64.DEFAULT);
    		bitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
            photoView.setImageBitmap(AppGlobals.circleCrop(bitmap));
        }
        
		// These slots hold the TotalActivities, TotalExcused, TotalTardies, TotalUnexcused and
		// TotalUnexcusedTardies fragments in that order, each with its own tags, as stored by
		// AttendanceActivity's handler.
		periodKeyOne = AppGlobals.getLanguage();
		periodKeyTwo = AppGlobals.getSessionId();
		periodKeyThree = AppGlobals.getAccountId();
		periodKeyFour = AppGlobals.getPhotoUrl();
		periodKeyFive = AppGlobals.getApiKey();
		
		List periodOne = xmlParser.parseSubjects(periodKeyOne);
		List periodTwo = xmlParser.parseSubjects(periodKeyTwo);
		List periodThree = xmlParser.parseSubjects(periodKeyThree);
		List periodFour = xmlParser.parseSubjects(periodKeyFour);
		List periodFive = xmlParser.parseSubjects(periodKeyFive);

		// total comes from the student-name slot and periodName from the period-name slot, which
		// the handler fills from the parser's getStudentId and getDistrict. Both must be decimal
		// integer text, or parseInt throws NumberFormatException and onCreate fails.
		int total = Integer.parseInt(AppGlobals.getStudentName());
		int periodName = Integer.parseInt(AppGlobals.getPeriodName());
		
		DisplayMetrics scrMetrics = this.getApplicationContext().getResources().getDisplayMetrics();
		// This scales by the display density factor. For example, density 2.0 gives 2.0, so
		// periodName 7 yields 8 columns × 70 × 2.0 = 1120 pixels.
		float multiplier = scrMetrics.density;
		int widthToSet =  Math.round((periodName + 1) * 70 * multiplier);
		ViewGroup.LayoutParams lparams = gridView.getLayoutParams();
		lparams.width = widthToSet;
		
		this.gridView.setLayoutParams(lparams);
		// The column count uses the same periodName + 1 as the width above, so each column gets 70
		// dp.
		this.gridView.setNumColumns(periodName + 1);
		// The adapter takes the lists in slot order, with total placed between periodFour and
		// periodFive.
		AttendSummaryAdapter attendSummaryListAdapter = new AttendSummaryAdapter(this, LayoutIds.attendSummary, periodOne, periodTwo, periodThree, periodFour, total, periodFive);
		this.gridView.setAdapter(attendSummaryListAdapter);
		
		doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// Only closes this screen; no result is set for the startActivityForResult caller.
            	finish();
            }
		});
	}
	
}
