/*
 * Shows the immunization summary for one student without any network call. onCreate fills the
 * header from the localized "MY_LANGUAGE" preferences and the intent extras, and shows the student
 * photo or a default one. It then takes the ImmunizationSummary held by AppGlobals, builds the
 * detail list from it, and sets the header text, sub-text, compliance icon and background from its
 * values. Back closes the screen; the compliance icon and home both open NavigationActivity with
 * the same extras.
 */
package com.JallaVex.StudentVUE.Health;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.JallaVex.StudentVUE.NavigationActivity;
import com.JallaVex.Ws.WsConnection;

import app.data.AppGlobals;
import app.data.XmlParser;

import adapters.ImmunizationSummary;
import adapters.ImmunizationDetailsAdapter;

import app.resources.BackgroundRes;
import app.resources.DrawableIds;
import app.resources.ResourceIds;
import app.resources.LayoutIds;

/**
 * @name                 HealthImmunizationDetailsActivity
 *                       Purpose:  Health Immunization Details Activity
 */

public class HealthImmunizationDetailsActivity extends Activity {

	TextView titleView;
	TextView childNameView;
	TextView gradeView;
	TextView schoolView;
	TextView summaryTopView;
	TextView summaryBottomView;

	// Very Important variable to keep the student information
	Bundle extras;
	Intent navIntent;

	//Child variables
	public String myName;
	public String permId;
	public String gender;
	public String gradeLabel;
	/**
	 * Its background is replaced only when the summary reports non-compliance.
	 */
	RelativeLayout rootLayout;

	ImageView photoView;
	Button backButton;
	Button homeButton;

	ListView listView;


	// Web Service variables
	WsConnection connection = new WsConnection(this);

	XmlParser parser = new XmlParser();

	static Handler handler = new Handler() {};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(LayoutIds.immunizationDetailsScreen);
		
		titleView = (TextView) findViewById(ResourceIds.titleText);
		childNameView = (TextView) findViewById(ResourceIds.childNameText);
		gradeView = (TextView) findViewById(ResourceIds.gradeText);
		schoolView = (TextView) findViewById(ResourceIds.schoolText);
		photoView = (ImageView) findViewById(ResourceIds.childPhoto);

		backButton = (Button) findViewById(ResourceIds.backButton);
		homeButton = (Button) findViewById(ResourceIds.homeButton);

		
		listView = (ListView) findViewById(ResourceIds.immunizationDetailList);
		rootLayout = (RelativeLayout) findViewById(ResourceIds.detailsLayout);
		
		SharedPreferences settings = getSharedPreferences("MY_LANGUAGE", MODE_PRIVATE);
		// Each label falls back to its English default when the key is missing from the
		// "MY_LANGUAGE" preferences.
		String immunizationSummary = settings.getString("HealthImmunizaitonSummary", "Immunization Summary");
		String gradeTitle = settings.getString("GBGrade", "Grade");
		String healthImmunizations = settings.getString("HealthImmunizations", "Immunizations");
		String home = settings.getString("Home", "Home");
		
		String xmlMyName = settings.getString("MyName", "Name");
		String xmlPermId = settings.getString("iOS_PermID", "PermID");
		String xmlGender = settings.getString("iOS_Gender", "Gender");
		String compliant = settings.getString("iOS_HealthCompliant",	"Compliant");
		String nonCompliant = settings.getString("iOS_HealthNotCompliant",	"Not Compliant");

		
		titleView.setText(immunizationSummary);
		gradeView.setText(gradeTitle);
		// The back label is the literal "Back", not a preference string like the home label.
		backButton.setText("Back");
		homeButton.setText(home);

		myName = xmlMyName;
		permId = xmlPermId;
		gender = xmlGender;
		gradeLabel = gradeTitle;
		
		// Very Important variable to keep the student information
		extras = getIntent().getExtras();

		// The extras bundle must be non-null, because its getters are called directly.
		childNameView.setText(extras.getString("ChildName"));
		// Example: the label "Grade" and the extra "5" give "Grade:5". This replaces the plain
		// label set above.
		gradeView.setText(gradeLabel+":"+extras.getString("Grade"));
		schoolView.setText(extras.getString("OrgzName"));

		String img = extras.getString("Image");

		// A null or empty Image extra falls back to the default photo; any other value is decoded
		// as Base64 (flags 0) image bytes and cropped by circleCrop.
		if (img != null && !img.equalsIgnoreCase("")) {
			byte[] b = Base64.decode(img, 0);
			Bitmap bitmap1 = BitmapFactory.decodeByteArray(b, 0, b.length);
			photoView.setImageBitmap(AppGlobals.circleCrop(bitmap1));
		} else {
			// The cast requires the default drawable to be bitmap-backed.
			Bitmap bitmap = ((BitmapDrawable) ContextCompat.getDrawable(
					getBaseContext(), DrawableIds.defaultStudentPhoto)).getBitmap();
			photoView.setImageBitmap(AppGlobals.circleCrop(bitmap));
		}

		
		// Reads the summary held by AppGlobals instead of calling the web service, so this
		// screen shows no loading dialog. It must be non-null, since its getters are called below.
		ImmunizationSummary summary = AppGlobals.getDbHelper();

		// The adapter takes the whole summary object and builds the detail rows from it.
		ImmunizationDetailsAdapter adapter = new ImmunizationDetailsAdapter(
				this, LayoutIds.immunizationDetailRow, summary);
		
		listView.setAdapter(adapter);
		registerForContextMenu(listView);
		
		summaryTopView = (TextView) findViewById(ResourceIds.summaryTopText);
		summaryTopView.setText(summary.getHeaderText());
		summaryBottomView = (TextView) findViewById(ResourceIds.summaryBottomText);
		summaryBottomView.setText(summary.getSubText());
		
		ImageView statusView = (ImageView) findViewById(ResourceIds.complianceIcon);

		// The comparison ignores case. "true" or "TRUE" gives the compliant icon; any other value,
		// such as "false" or "", gives the not-compliant icon.
		if(summary.getCompliant().equalsIgnoreCase("true")) {
			statusView.setImageResource(DrawableIds.compliantIcon);
		}
		else {
			statusView.setImageResource(DrawableIds.notCompliantIcon);
		}
		


		
		// Making the Buttons Working
		// Back button to previous Screen
		backButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Returns to the screen that started this one.
				finish();
			}
		});

		// Setup for status icon clicked
		statusView.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// Here the compliance icon, not the photo, opens NavigationActivity; photoView has
				// no click listener on this screen. CLEAR_TOP closes the activities above an
				// existing NavigationActivity, and the extras keep the same student.
				navIntent = new Intent(HealthImmunizationDetailsActivity.this,
						NavigationActivity.class);
				navIntent.putExtras(extras);
				navIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(navIntent);
			}
		});

		// home button to Child Navigation Activity
		homeButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Same navigation as a tap on the compliance icon.
				navIntent = new Intent(HealthImmunizationDetailsActivity.this,
						NavigationActivity.class);
				navIntent.putExtras(extras);
				navIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(navIntent);
			}
		});

		// The background changes only when the value is exactly "false", ignoring case. A value
		// such as "unknown" gets the not-compliant icon above but keeps the default background.
		if(summary.getCompliant().equalsIgnoreCase("false")) {
			rootLayout.setBackgroundResource(BackgroundRes.notCompliantBackground);
		}
		
	}


}
