/*
 * Shows one student's immunization records, loaded from the web service off the main thread.
 * onCreate fills the labels from the "MY_LANGUAGE" preferences and the header from the intent
 * extras. It then opens a progress dialog and starts a worker thread that stores the reply in
 * responseXml and sends an empty message to handler. handler fills listView from the parsed
 * immunizations or shows an error alert, then closes the dialog. onDestroy removes pending
 * messages and nulls progressDialog so a reply that comes too late is ignored.
 */
package com.JallaVex.StudentVUE.Health;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.JallaVex.StudentVUE.NavigationActivity;
import com.JallaVex.Ws.WsConnection;

import app.data.AppGlobals;
import app.data.XmlParser;

import adapters.HealthImmunizationAdapter;

import java.util.List;

import app.resources.DrawableIds;
import app.resources.ResourceIds;
import app.resources.LayoutIds;

/**
 * @name                 HealthImmunizationActivity
 *                       Purpose:  Health Immunization Activity
 */

public class HealthImmunizationActivity extends Activity {

	TextView titleView;
	TextView childNameView;
	TextView gradeView;
	TextView schoolView;


	// Very Important variable to keep the student information
	Bundle extras;
	Intent navIntent;

	//Child variables
	public String myName;
	public String permId;
	public String gender;
	public String gradeLabel;
	public String schoolName;

	/**
	 * Localized compliance labels, filled in onCreate from preferences with English defaults.
	 */
	public String compliantLabel;
	public String notCompliantLabel;
	
	/**
	 * Title of the progress dialog; it is set before the dialog is created.
	 */
	String loadingMessage;


	ImageView photoView;
	Button backButton;
	Button homeButton;


	ListView listView;
	ProgressDialog progressDialog;

	
	// Web Service variables
	WsConnection connection;
	/**
	 * Written by the worker thread just before it sends its message; handler reads it only after
	 * that message arrives.
	 */
	String responseXml;

	/**
	 * These go to getStudentHealthInfo by position, as (loadFlag, loadAll, loadCurrent) = (false,
	 * false, true). They are assigned before the thread starts, so none is null when it is read.
	 */
	Boolean loadAll;
	Boolean loadCurrent;
	Boolean loadFlag;
	
	
	XmlParser parser = new XmlParser();

	/**
	 * Built in a field initializer with the no-arg constructor, so it runs on the looper of the
	 * thread that creates the activity, the main thread, where views and dialogs may be changed.
	 */
	Handler handler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// A null progressDialog means onDestroy has already run. A reply from a worker that
			// outlived the activity is dropped here instead of touching a destroyed screen.
			if (progressDialog == null) {
				return;
			}


			// The first matching test wins. The timeout test has to precede the generic
			// "<Exception>" test, because a timeout reply contains both strings. An exception
			// without the "(position:START_TAG <html>" marker shows no alert and only closes the
			// dialog.
			if (responseXml.indexOf("<StudentHealthData ") > -1) {
				// The immunization rows are parsed from the same health XML and given to the
				// adapter together with the student extras.
				List items = parser.parseImmunizations(responseXml);
				HealthImmunizationAdapter adapter = new HealthImmunizationAdapter(
						HealthImmunizationActivity.this, LayoutIds.healthImmunizationRow,
						items, extras);
				listView.setAdapter(adapter);
				registerForContextMenu(listView);

			} else if(responseXml.indexOf("<Exception>The operation timed out") > -1) {

				AlertDialog.Builder builder = new AlertDialog.Builder(HealthImmunizationActivity.this);
				builder.setTitle("Error");
				builder.setMessage("The Network is unavailable.");
				builder.setPositiveButton("Ok", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.cancel();
					}
				});
				AlertDialog alertGrades = builder.create();
				alertGrades.show();


			} else if (responseXml.indexOf("<Exception>") > -1) {
				// This marker in the exception text means HTML came back where XML was expected,
				// and it is reported as the district server being unavailable.
				if (responseXml.indexOf("(position:START_TAG <html>") > -1) {
					AlertDialog.Builder builder = new AlertDialog.Builder(HealthImmunizationActivity.this);
					builder.setTitle("Error");
					builder.setMessage("School District Server is unavailable.");
					builder.setPositiveButton("Ok", new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							dialog.cancel();
						}
					});
					AlertDialog alertGrades = builder.create();
					alertGrades.show();

				}
			}

			// This runs after every branch, including an unmatched reply, so the dialog always
			// closes once a message is handled.
			progressDialog.dismiss();			
		}			
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(LayoutIds.healthImmunizationScreen);
		
		connection = new WsConnection(this);
		
		titleView = (TextView) findViewById(ResourceIds.titleText);
		childNameView = (TextView) findViewById(ResourceIds.childNameText);
		gradeView = (TextView) findViewById(ResourceIds.gradeText);
		schoolView = (TextView) findViewById(ResourceIds.schoolText);
		photoView = (ImageView) findViewById(ResourceIds.childPhoto);

		backButton = (Button) findViewById(ResourceIds.backButton);
		homeButton = (Button) findViewById(ResourceIds.homeButton);

		
		listView = (ListView) findViewById(ResourceIds.immunizationList);
		
		// Each label comes from the localized "MY_LANGUAGE" preferences and falls back to English
		// when the key is absent.
		SharedPreferences settings = getSharedPreferences("MY_LANGUAGE", MODE_PRIVATE);
		String healthImmunizations = settings.getString("HealthImmunizations", "Immunizations");
		String gradeTitle = settings.getString("GBGrade", "Grade");
		String health = settings.getString("NavHealth", "Health");
		String home = settings.getString("Home", "Home");	

		String xmlMyName = settings.getString("MyName", "Name");
		String xmlPermId = settings.getString("iOS_PermID", "PermID");
		String xmlGender = settings.getString("iOS_Gender", "Gender");
		String xmlLabelSchool = settings.getString("iOS_CurrentSchool", "Current School");

		String xmlLoading = settings.getString("iOS_LoadingPleaseWait",	"Loading... Please Wait");
		
		String compliant = settings.getString("iOS_HealthCompliant",	"Compliant");
		String nonCompliant = settings.getString("iOS_HealthNotCompliant",	"Not Compliant");
		
		
		titleView.setText(healthImmunizations);
		gradeView.setText(gradeTitle);
		backButton.setText(health);
		homeButton.setText(home);

    	myName = xmlMyName;
		permId = xmlPermId;
		gender = xmlGender;
		gradeLabel = gradeTitle;
		schoolName =  xmlLabelSchool;

		loadingMessage = xmlLoading;
	    compliantLabel = compliant;
	    notCompliantLabel = nonCompliant;
		
		// Very Important variable to keep the student information
		extras = getIntent().getExtras();

		// The extras bundle must be non-null, because its getters are called on it directly.
		childNameView.setText(extras.getString("ChildName"));
		// Overwrites the label set above. Example: the label "Grade" and the extra "10" give
		// "Grade:10".
		gradeView.setText(gradeLabel+":"+extras.getString("Grade"));
		schoolView.setText(extras.getString("OrgzName"));

			
		
		String img = extras.getString("Image");

		// A missing or empty Image extra uses the default photo. Otherwise the string is decoded
		// as Base64 (flags 0), turned into a bitmap and cropped to a circle.
		if (img != null && !img.equalsIgnoreCase("")) {
			byte[] b = Base64.decode(img, 0);
			Bitmap bitmap1 = BitmapFactory.decodeByteArray(b, 0, b.length);
			photoView.setImageBitmap(AppGlobals.circleCrop(bitmap1));
		} else {

			// The cast only works if the default photo drawable is a BitmapDrawable.
			Bitmap bitmap = ((BitmapDrawable) ContextCompat.getDrawable(
					getBaseContext(), DrawableIds.defaultStudentPhoto)).getBitmap();
			photoView.setImageBitmap(AppGlobals.circleCrop(bitmap));
		}

		final String schoolCode = AppGlobals.getSchoolCode();
		final String studentGuid = AppGlobals.getStudentGuid();
		loadAll = false;
		loadCurrent = true;
		loadFlag = false;
		
		// Indeterminate and not cancelable, so only handler or onDestroy closes it.
		progressDialog = ProgressDialog.show(HealthImmunizationActivity.this,
				loadingMessage, "", true, false);
		progressDialog.show();
		
		// The blocking web call runs on its own thread. Results come back only through responseXml
		// and the empty message, so no view is touched off the main thread.
		Thread thread = new Thread(new Runnable() {
			public void run() {
				// If the extras have no ChildId, getInt returns 0.
				responseXml = connection.getStudentHealthInfo(extras.getInt("ChildId"),
						schoolCode, studentGuid, loadFlag, loadAll, loadCurrent);
				handler.sendEmptyMessage(0);
			}
		});
		thread.start();
		

		// Making the Buttons Working
		// Back button to previous Screen
		backButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		// Setup for image clicked
		photoView.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// CLEAR_TOP closes the activities above an existing NavigationActivity, this one
				// included, and the forwarded extras keep the same student selected.
				navIntent = new Intent(HealthImmunizationActivity.this,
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
				// Same navigation as a tap on the photo.
				navIntent = new Intent(HealthImmunizationActivity.this,
						NavigationActivity.class);
				navIntent.putExtras(extras);
				navIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(navIntent);
			}
		});

	}

	@Override
	protected void onDestroy() {
		// Pending messages are removed first, then the dialog is dismissed and nulled, so a later
		// message from the worker hits handler's null check and returns.
		handler.removeCallbacksAndMessages(null);
		AppGlobals.dismissSafely(progressDialog);
		progressDialog = null;
		super.onDestroy();
	}

}
