/*
 * Shows one student's health conditions, loaded from the web service in the background. onCreate
 * fills the labels from the "MY_LANGUAGE" preferences and the student header from the intent
 * extras. It then opens a progress dialog and starts a worker thread that stores the service reply
 * in responseXml and sends an empty message to handler. On the main thread, handler either fills
 * listView from the parsed XML or shows an error alert, then closes the dialog. onDestroy drops
 * pending messages and nulls progressDialog, so a reply that arrives late is ignored.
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

import adapters.HealthConditionAdapter;

import java.util.List;

import app.resources.DrawableIds;
import app.resources.ResourceIds;
import app.resources.LayoutIds;

/**
 * @name                 HealthConditionActivity
 *                       Purpose:  Health Conditions Activity
 */

public class HealthConditionActivity extends Activity {

	TextView titleView;
	TextView childNameView;
	TextView gradeView;
	TextView schoolView;
	TextView startDateView;
	TextView endDateView;
	TextView conditionCodeView;
	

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
	 * Localized title for the progress dialog; it has to be assigned before the dialog is created
	 * in onCreate.
	 */
	String loadingMessage;
	public String comments;

	ImageView photoView;
	Button backButton;
	Button homeButton;


	ListView listView;
	ProgressDialog progressDialog;

	/**
	 * These three flags go to getStudentHealthInfo by position, as (includeCurrentYear,
	 * isCancelled, includeAllYears) = (true, false, false). onCreate sets them before the worker
	 * thread starts, so the thread never reads a null.
	 */
	Boolean isCancelled;
	Boolean includeAllYears;
	Boolean includeCurrentYear;
	
	// Web Service variables
	WsConnection connection;
	/**
	 * The worker thread writes this just before it posts its message, and handler reads it only
	 * when that message arrives, so handler never sees it before the call has returned.
	 */
	String responseXml;

	XmlParser parser = new XmlParser();

	/**
	 * The no-arg constructor runs in a field initializer, which ties the handler to the looper of
	 * the thread that builds the activity, the main thread. That is what lets handleMessage set
	 * adapters and show dialogs.
	 */
	Handler handler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// progressDialog is null only after onDestroy. A message posted by a worker that
			// finishes after the activity is gone stops here, so no list or alert is built on a
			// destroyed activity.
			if (progressDialog == null) {
				return;
			}


			// The tests run in order and the first match wins. The timeout test must come before
			// the generic "<Exception>" test, because a timeout reply also contains "<Exception>".
			// Example: a reply with "<Exception>The operation timed out" shows the network alert.
			// A reply with "<Exception>" but no "(position:START_TAG <html>" shows nothing and
			// only closes the dialog.
			if (responseXml.indexOf("<StudentHealthData ") > -1) {
				// The parsed rows and the student extras are handed to the adapter, which builds
				// each list row.
				List items = parser.parseHealthConditions(responseXml);
				HealthConditionAdapter adapter = new HealthConditionAdapter(
						HealthConditionActivity.this, LayoutIds.healthConditionRow,
						items, extras);
				listView.setAdapter(adapter);
				registerForContextMenu(listView);

			} else if(responseXml.indexOf("<Exception>The operation timed out") > -1) {

				AlertDialog.Builder builder = new AlertDialog.Builder(HealthConditionActivity.this);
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
				// This parser position marker in the exception text means an HTML page came back
				// where XML was expected, and it is reported as the district server being
				// unavailable.
				if (responseXml.indexOf("(position:START_TAG <html>") > -1) {
					AlertDialog.Builder builder = new AlertDialog.Builder(HealthConditionActivity.this);
					builder.setTitle("Error");
					builder.setMessage("School District Server is unavilable.");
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

			// This runs after every branch, including a reply that matched none, so the dialog
			// always closes once a message is handled.
			progressDialog.dismiss();			
		}			
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(LayoutIds.healthConditionScreen);
		
		connection = new WsConnection(this);
		
		titleView = (TextView) findViewById(ResourceIds.titleText);
		childNameView = (TextView) findViewById(ResourceIds.childNameText);
		gradeView = (TextView) findViewById(ResourceIds.gradeText);
		schoolView = (TextView) findViewById(ResourceIds.schoolText);
		photoView = (ImageView) findViewById(ResourceIds.childPhoto);

		backButton = (Button) findViewById(ResourceIds.backButton);
		homeButton = (Button) findViewById(ResourceIds.homeButton);

		startDateView = (TextView) findViewById(ResourceIds.startDateHeader);
		endDateView  = (TextView) findViewById(ResourceIds.endDateHeader);
		conditionCodeView  = (TextView) findViewById(ResourceIds.conditionCodeHeader);
		listView = (ListView) findViewById(ResourceIds.conditionList);
		
		// "MY_LANGUAGE" holds localized UI strings. Each getString returns its English default
		// when the key is missing.
		SharedPreferences settings = getSharedPreferences("MY_LANGUAGE", MODE_PRIVATE);
		String healthConditionSummary = settings.getString("HealthConditionSummary", "Health Condition Summary");
		String gradeTitle = settings.getString("GBGrade", "Grade");
		String health = settings.getString("NavHealth", "Health");
		String home = settings.getString("Home", "Home");	
		
		String xmlMyName = settings.getString("MyName", "Name");
		String xmlPermId = settings.getString("iOS_PermID", "PermID");
		String xmlGender = settings.getString("iOS_Gender", "Gender");
		String xmlLabelSchool = settings.getString("iOS_CurrentSchool", "Current School");

		String xmlLoading = settings.getString("iOS_LoadingPleaseWait",	"Loading... Please Wait");
		
		String startDate = settings.getString("iOS_HealthStartDate",	"Start Date");
		String endDate = settings.getString("iOS_HealthEndDate",	"End Date");
		String conditionCode = settings.getString("iOS_HealthConditionCode",	"Condition Code");
		
		// This local has the same name as the field, which is why the assignment below uses
		// this.comments.
		String comments = settings.getString("GRDComments",	"Comments");
		
		titleView.setText(healthConditionSummary);
		gradeView.setText(gradeTitle);
		backButton.setText(health);
		homeButton.setText(home);

		myName = xmlMyName;
		permId = xmlPermId;
		gender = xmlGender;
		gradeLabel = gradeTitle;
		schoolName =  xmlLabelSchool;

		loadingMessage = xmlLoading;
		this.comments = comments;
		
		// Very Important variable to keep the student information
		extras = getIntent().getExtras();

		// getIntent().getExtras() must be non-null, because getString is called on it directly.
		// The starting screen has to pass a bundle with ChildName, Grade, OrgzName, Image and
		// ChildId.
		childNameView.setText(extras.getString("ChildName"));
		// Replaces the plain label set earlier. Example: the label "Grade" and the extra "7" give
		// "Grade:7".
		gradeView.setText(gradeLabel+":"+extras.getString("Grade"));
		schoolView.setText(extras.getString("OrgzName"));

		startDateView.setText(startDate);
		endDateView.setText(endDate);
		conditionCodeView.setText(conditionCode);

		String img = extras.getString("Image");

		// A null or empty Image extra falls back to the default photo. Any other value is read as
		// Base64 (flags 0, Base64.DEFAULT) image bytes, decoded to a bitmap and passed through
		// circleCrop.
		if (img != null && !img.equalsIgnoreCase("")) {
			byte[] b = Base64.decode(img, 0);
			Bitmap bitmap1 = BitmapFactory.decodeByteArray(b, 0, b.length);
			photoView.setImageBitmap(AppGlobals.circleCrop(bitmap1));
		} else {

			// The cast requires the default photo drawable to be bitmap-backed; any other drawable
			// type throws ClassCastException.
			Bitmap bitmap = ((BitmapDrawable) ContextCompat.getDrawable(
					getBaseContext(), DrawableIds.defaultStudentPhoto)).getBitmap();
			photoView.setImageBitmap(AppGlobals.circleCrop(bitmap));
		}

		// These are read on the main thread and captured as finals by the worker runnable below.
		final String schoolCode = AppGlobals.getSchoolCode();
		final String studentGuid = AppGlobals.getStudentGuid();
		isCancelled = false;
		includeAllYears = false;
		includeCurrentYear = true;
		
		// Indeterminate and not cancelable, so the user cannot close it; only the handler
		// or onDestroy dismisses it.
		progressDialog = ProgressDialog.show(HealthConditionActivity.this,
				loadingMessage, "", true, false);
		progressDialog.show();
		
		// The web call blocks, so it runs on a plain thread. The thread touches no views; it hands
		// its result back through responseXml and an empty message, and all UI work stays in
		// handler.
		Thread thread = new Thread(new Runnable() {
			public void run() {
				// If the extras have no ChildId, Bundle.getInt returns 0.
				responseXml = connection.getStudentHealthInfo(extras.getInt("ChildId"),
						schoolCode, studentGuid, includeCurrentYear, isCancelled, includeAllYears);
				handler.sendEmptyMessage(0);
			}
		});
		thread.start();
		

		// Making the Buttons Working
		// Back button to previous Screen
		backButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Closes this screen and returns to the activity below it in the back stack.
				finish();
			}
		});

		// Setup for image clicked
		photoView.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// FLAG_ACTIVITY_CLEAR_TOP closes every activity above an existing
				// NavigationActivity in the task, this one included. Passing extras on keeps the
				// same student shown there.
				navIntent = new Intent(HealthConditionActivity.this,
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
				navIntent = new Intent(HealthConditionActivity.this,
						NavigationActivity.class);
				navIntent.putExtras(extras);
				navIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(navIntent);
			}
		});

	}

	@Override
	protected void onDestroy() {
		// The order matters. Queued messages are removed first, then the dialog is dismissed, then
		// the field is nulled so handler's null check rejects any message the still-running worker
		// posts later.
		handler.removeCallbacksAndMessages(null);
		AppGlobals.dismissSafely(progressDialog);
		progressDialog = null;
		super.onDestroy();
	}

}
