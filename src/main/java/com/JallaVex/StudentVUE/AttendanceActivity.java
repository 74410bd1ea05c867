/*
 * Shows a child's attendance list, with links to the legend, summary, navigation and time tracker
 * screens. onCreate fills captions and the header from the MY_LANGUAGE preferences and the Intent
 * extras. It then shows a non-cancelable progress dialog and starts a worker thread that calls
 * getAttendance and posts message 0. messageHandler runs on the main thread: it cuts the
 * Attendance node and five total elements out of responseXml, stores them and several parsed
 * values in AppGlobals, and fills the ListView, or else shows an error alert. The year picker
 * classes reuse responseXml, ringProgressDialog and messageHandler to reload the list for another
 * year.
 */
package com.JallaVex.StudentVUE;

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
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.JallaVex.Ws.WsConnection;

import app.data.AppGlobals;
import app.data.AppSettings;
import app.data.AttendanceAdapter;
import app.data.XmlParser;

import java.util.List;

import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.ResourceIds;
import app.resources.StringKeys;

public class AttendanceActivity extends Activity {

	WsConnection wsConnection;
	TextView titleView;
	TextView childNameView;
	TextView gradeView;
	TextView orgNameView;
	TextView yearView;
	ImageView photoView;
	Button legendButton;
	Button summaryButton;
	Button homeButton;
	Button navigationButton;
	Button timeTrackerButton;
	RelativeLayout yearLayout;
	Bundle extras;
	Intent intent;
	/**
	 * YearSelectListener replaces this dialog for each reload; messageHandler and onDestroy
	 * dismiss whichever dialog the field holds at that moment.
	 */
	ProgressDialog ringProgressDialog;
	/**
	 * Written on worker threads, both here and by the fetch tasks, just before they post to
	 * messageHandler, which reads it on the main thread.
	 */
	String responseXml;
	ListView attendanceList;
	/**
	 * May be null. Its org years drive the year row and the popup, and hasTimeTracker decides
	 * whether the time tracker button is shown.
	 */
	AppSettings orgYears;
	List yearNames;
	String loadingTitle;
	/**
	 * Starts as the OrgzName extra and is updated by YearSelectListener; it is handed to each new
	 * AttendanceAdapter.
	 */
	String currentYear;
	/**
	 * Set in onDestroy so that messageHandler ignores a reply that arrives after the activity is
	 * destroyed.
	 */
	private boolean destroyed;

    XmlParser xmlParser = new XmlParser();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(LayoutIds.attendance);
		
		wsConnection = new WsConnection(AttendanceActivity.this);
		
		titleView = (TextView) findViewById(ResourceIds.title);
		childNameView = (TextView) findViewById(ResourceIds.childName);
		gradeView = (TextView) findViewById(ResourceIds.grade);
		orgNameView = (TextView) findViewById(ResourceIds.orgName);
		yearView = (TextView) findViewById(ResourceIds.year);
		photoView = (ImageView) findViewById(ResourceIds.photo);
		legendButton = (Button) findViewById(ResourceIds.legendButton);
		summaryButton = (Button) findViewById(ResourceIds.summaryButton);
		homeButton = (Button) findViewById(ResourceIds.homeButton);
		navigationButton = (Button) findViewById(ResourceIds.navigationButton);
		timeTrackerButton = (Button) findViewById(ResourceIds.timeTrackerButton);
		attendanceList = (ListView) findViewById(ResourceIds.attendanceList);
		yearLayout = (RelativeLayout) findViewById(ResourceIds.yearLayout);
		
		/* Set captions */
		SharedPreferences languageLabels = getSharedPreferences("MY_LANGUAGE", 0);
		// Each caption falls back to the English default when its key is missing from MY_LANGUAGE.
		String title = languageLabels.getString("NavAttendance", "Attendance");
		String legendLabel = languageLabels.getString("Legend", "Legend");
		String summaryLabel = languageLabels.getString("Summary", "Summary");
		String navigationLabel = languageLabels.getString("Navigation", "Navigation");
		String homeLabel = languageLabels.getString("Home", "Home");
		String loadingTitleText = languageLabels.getString("iOS_LoadingPleaseWait", "Loading... Please Wait");
		String gradeLabel  = languageLabels.getString("GBGrade", "Grade");
		String timeTracker = languageLabels.getString("TimeTracker", StringKeys.timeTrackerLabel);
		
		extras = this.getIntent().getExtras();
		
		titleView.setText(title);
		legendButton.setText(legendLabel);
		summaryButton.setText(summaryLabel);
		navigationButton.setText(navigationLabel);
		homeButton.setText(homeLabel);
		loadingTitle = loadingTitleText;
		gradeView.setText(gradeLabel + ":" +  extras.getString("Grade"));

		/* Set the Text Views */
		extras = this.getIntent().getExtras();
		childNameView.setText(extras.getString("ChildName"));
		orgNameView.setText(extras.getString("OrgzName"));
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
        yearView.setText(extras.getString("OrgzName")); // Default Year

		final String schoolCode = AppGlobals.getSchoolCode();
		final String studentGuid = AppGlobals.getStudentGuid();
		orgYears = AppGlobals.getReportSettings();
		// OrgzName doubles as the name of the default year: it is the first year label and popup
		// entry 0.
		currentYear = extras.getString("OrgzName");
		
		if (orgYears != null) {  // If no Years, set the HEIGHT of the relative layout to 0
			if (orgYears.getOrgYears() == null  || orgYears.getOrgYears().size() == 0) {
				ViewGroup.LayoutParams lp = yearLayout.getLayoutParams();
				lp.height = 0;
			}
		}
		else {
			ViewGroup.LayoutParams lp = yearLayout.getLayoutParams();
			lp.height = 0;
		}
		
		// The button is made visible only when report settings exist and report a time tracker.
		if (orgYears != null && orgYears.hasTimeTracker()) {
			// Time Tracker Button
			timeTrackerButton.setText(timeTracker);
			timeTrackerButton.setVisibility(View.VISIBLE);
		}
		
		/* Return Data and Fill out List */
		ringProgressDialog = ProgressDialog.show(AttendanceActivity.this, loadingTitle, " ", true, false);
		// The dialog is indeterminate and not cancelable. Only messageHandler and onDestroy dismiss
		// it, so every fetch must end by posting a message.
		ringProgressDialog.show();
		
		// The network call runs off the main thread. The message carries no data, so the reply
		// travels through responseXml.
		new Thread(new Runnable() {
        	public void run() {
        		responseXml = wsConnection.getAttendance(extras.getInt("ChildId"), schoolCode, studentGuid);
        		messageHandler.sendEmptyMessage(0);
        	}
        }).start();

		/* Button Listeners */
		legendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				intent = new Intent(AttendanceActivity.this, LegendsActivity.class);
				intent.putExtras(extras);
				startActivityForResult(intent, 1);
			}
		});

		summaryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// messageHandler sets the server key from the parsed attendance XML. 'Period' in
				// any case opens the period grid summary; anything else opens the daily summary.
				if (AppGlobals.getServerKey().equalsIgnoreCase("Period")) {
					intent = new Intent(AttendanceActivity.this, AttendSummaryActivity.class);
					intent.putExtras(extras);
					startActivityForResult(intent, 1);
				} 
				else  {
					intent = new Intent(AttendanceActivity.this, DailyAttendSummaryactivity.class);
					intent.putExtras(extras);
					startActivityForResult(intent, 1);
				}
			}
		});

		homeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {      
                intent = new Intent(AttendanceActivity.this, NavigationActivity.class);
            	intent.putExtras(extras);
            	// CLEAR_TOP finishes the activities above an existing NavigationActivity in the
            	// task, this one included.
            	intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            	startActivity(intent);             
            }
        });

		navigationButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		/* Year Dropdown Listener */
		yearLayout.setOnClickListener(new YearPickerClickListener(AttendanceActivity.this, schoolCode, studentGuid));
		timeTrackerButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				intent = new Intent(AttendanceActivity.this, WebViewOnlyActivity.class);
				// This writes into the shared extras bundle, so whichScreen also rides along on
				// every later Intent built from extras on this screen.
				extras.putString("whichScreen", "TIMETRACKER");
				intent.putExtras(extras);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onDestroy() {
		// The flag is set first because removeCallbacksAndMessages only drops messages already
		// queued. A worker that is still running can post later, and the handler's check catches
		// that message.
		destroyed = true;
		messageHandler.removeCallbacksAndMessages(null);
		AppGlobals.dismissSafely(ringProgressDialog);
		super.onDestroy();
	}

	  /* Handler for XML returned */
	  Handler messageHandler = new Handler() {
		  @Override
		  public void handleMessage(Message msg) {
			  super.handleMessage(msg);
			  if (destroyed) {
				  return;
			  }
			  // Checks run in this order: a successful Attendance payload, a timeout, an HTML page
			  // in place of XML, then a server RT_ERROR. A reply that matches none of them only
			  // dismisses the dialog.
			  if (responseXml.indexOf("<Attendance") > -1) {
				  // Cut out the attendance node and its totals
				  String attendanceNodeXml = responseXml.substring(responseXml.indexOf("<Attendance"),responseXml.indexOf("</Attendance>")+13);
				  String totalExcused = responseXml.substring(responseXml.indexOf("<TotalExcused>"),	responseXml.indexOf("</TotalExcused>")+15);
				  String totalTardies = responseXml.substring(responseXml.indexOf("<TotalTardies>"),	responseXml.indexOf("</TotalTardies>")+15);
				  String totalUnexcused = responseXml.substring(responseXml.indexOf("<TotalUnexcused>"),  responseXml.indexOf("</TotalUnexcused>")+17);
				  String totalActivity = responseXml.substring(responseXml.indexOf("<TotalActivities>"), responseXml.indexOf("</TotalActivities>")+18);	
				  String totalUnexcusedTardies = responseXml.substring(responseXml.indexOf("<TotalUnexcusedTardies>"), responseXml.indexOf("</TotalUnexcusedTardies>")+24);
				  
				  /* Parse returned XML */
				  List reportCardList = xmlParser.parseStudentInfo(attendanceNodeXml);
				  String studentName = xmlParser.getStudentName();
				  String studentId = xmlParser.getStudentId();
				  String organization = xmlParser.getOrganization();
				  String perioName = xmlParser.getDistrict();
				  String school = xmlParser.getSchool();
				  
				  // The slots are used as they stand: session id holds TotalExcused, account id
				  // TotalTardies, photo URL TotalUnexcused, language TotalActivities and API key
				  // TotalUnexcusedTardies. Server key holds the student name, student name the
				  // student id, grade level the organization, and period name the district.
				  // AttendSummaryActivity reads these back through the matching getters, and the
				  // summary button reads the server key.
				  AppGlobals.setCourses(reportCardList);
				  AppGlobals.setSessionId(totalExcused);
				  AppGlobals.setAccountId(totalTardies);
				  AppGlobals.setPhotoUrl(totalUnexcused);
				  AppGlobals.setLanguage(totalActivity);
				  AppGlobals.setApiKey(totalUnexcusedTardies);
				  AppGlobals.setServerKey(studentName);
				  AppGlobals.setStudentName(studentId);
				  AppGlobals.setGradeLevel(organization);
				  AppGlobals.setPeriodName(perioName);
				  
				  // A response with no school value hides the year row after the list has loaded.
				  if (school == null || school.isEmpty()) {	
					  ViewGroup.LayoutParams lp = yearLayout.getLayoutParams();
					  lp.height = 0;
				  }
				  
				  AttendanceAdapter attendanceListAdapter = new AttendanceAdapter(AttendanceActivity.this, reportCardList, extras, AppGlobals.getServerKey(), AppGlobals.getStudentName(), AppGlobals.getPeriodName(), currentYear);		  
				  attendanceList.setAdapter(attendanceListAdapter);
				  registerForContextMenu(attendanceList);			   
			  }
			  else if (responseXml.indexOf("<Exception>The operation timed out") > -1) {
		            AlertDialog.Builder alertDialog = new AlertDialog.Builder(AttendanceActivity.this);
		            alertDialog.setTitle("Error"); 
		            alertDialog.setMessage("The Network is unavailable."); 
		            alertDialog.setPositiveButton("Ok", 
		                    new DialogInterface.OnClickListener() {
		                        @Override
		                        public void onClick(DialogInterface dialog, int which) {
		                        	dialog.cancel();
		                        }
		                    }); 
		   
		                   // Showing Alert Message 
		                   alertDialog.create().show();
			  } 
			  else if (responseXml.indexOf("<Exception>") > -1 && responseXml.indexOf("(position:START_TAG <html>") > -1) {
		            AlertDialog.Builder alertDialog = new AlertDialog.Builder(AttendanceActivity.this);
		            alertDialog.setTitle("Error"); 
		            alertDialog.setMessage("School District Server is unavailable.");  
		            alertDialog.setPositiveButton("Ok", 
		                    new DialogInterface.OnClickListener() {
		                        @Override
		                        public void onClick(DialogInterface dialog, int which) {
		                        	dialog.cancel();
		                        }
		                    }); 
		   
		                   // Showing Alert Message 
		                   alertDialog.create().show();
			  } 
			  else if (responseXml.indexOf("<RT_ERROR") > -1) {
				  // The message starts 15 characters past the start of ERROR_MESSAGE=, which skips
				  // the 14-character key and its opening quote. It ends one character before the
				  // first '>' in the reply, which drops the closing quote. For <RT_ERROR
				  // ERROR_MESSAGE="Bad login"> this gives Bad login, but it only works when
				  // ERROR_MESSAGE is the tag's last attribute and no '>' appears earlier in the
				  // reply.
				  String errorMsg = responseXml.substring(responseXml.indexOf("ERROR_MESSAGE=")+15, responseXml.indexOf(">")-1);
		            AlertDialog.Builder alertDialog = new AlertDialog.Builder(AttendanceActivity.this);  
		            alertDialog.setTitle("Error"); 
		            alertDialog.setMessage(errorMsg);  
		            alertDialog.setPositiveButton("Ok", 
		                    new DialogInterface.OnClickListener() {
		                        @Override
		                        public void onClick(DialogInterface dialog, int which) {
		                        	dialog.cancel();
		                        }
		                    }); 
		   
		                   // Showing Alert Message 
		                   alertDialog.create().show();
			  }
			  // Runs after every branch, including a reply that matched none, and dismisses the
			  // dialog the field currently holds.
			  ringProgressDialog.dismiss();
		  }
	  };
}
