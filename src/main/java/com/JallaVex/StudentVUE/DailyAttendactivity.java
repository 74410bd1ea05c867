/*
 * Shows a student's daily attendance. onCreate fills the header from the launching intent's extras
 * and from localized labels in the MY_LANGUAGE preferences, draws the student photo, then opens a
 * blocking progress dialog and fetches attendance on a background thread. That thread stores the
 * raw XML reply in response and posts an empty message to mHandler. mHandler runs on the main
 * thread, slices the reply by string search, stores the totals and the parsed absence rows in
 * AppGlobals, and binds the list view. Known error replies become alert dialogs, and the buttons
 * open legend and summary screens with the same extras bundle or close the screen.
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
import android.graphics.drawable.Drawable;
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

import com.JallaVex.Ws.WsConnection;

import app.data.AppGlobals;
import app.data.DailyAttendanceAdapter;
import app.data.XmlParser;

import java.util.List;

import app.resources.DrawableIds;
import app.resources.ResourceIds;
import app.resources.LayoutIds;

public class DailyAttendactivity extends Activity {
	TextView childName, grade, orgz, teacherT;
	ImageView studentImage;
	Button legendsButton, summaryButton, homeButton,navigationButton;
	ListView attendlistview;
	/**
	 * Intent extras from the launching screen; the same bundle goes to the adapter and to every
	 * screen started here, and gains TeacherName once the reply is parsed.
	 */
	Bundle extras;
	Intent intent;
	ProgressDialog dialog;
	WsConnection webService;
	XmlParser parser = new XmlParser();
	/**
	 * Raw XML reply, written by the worker thread just before it posts its message, and read only
	 * in mHandler.
	 */
	String response;
	/**
	 * Created on the main thread with no looper argument, so handleMessage runs on that thread and
	 * may touch views; it handles the single message the worker sends after setting response.
	 */
	Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String xmlRegisterResponse = response;
            if(xmlRegisterResponse.indexOf("<Attendance") > -1){
            	// Takes the Attendance opening tag, from '<Attendance' through the first '>' in
            	// the reply, so the attribute search below stays inside it.
            	String attendaceString = xmlRegisterResponse.substring(xmlRegisterResponse.indexOf("<Attendance"), (xmlRegisterResponse.indexOf(">")) + 1);
            	// 17 is the length of HomeroomTeacher=" so the cut starts at the value, and the
            	// next line stops at its closing quote, e.g. HomeroomTeacher="ABC" gives ABC.
            	String hrString = attendaceString.substring((attendaceString.indexOf("HomeroomTeacher=\"")+17));
            	hrString = hrString.substring(0, hrString.indexOf("\""));
            	teacherT.setText("Teacher: " + hrString);
            	// Written into the shared extras bundle, so screens opened after this point also
            	// receive the teacher name.
            	extras.putString("TeacherName", hrString);
            	// Each fragment runs from its opening tag through its closing tag; the added
            	// number is the closing tag's length, e.g. 11 for </Absences>, so the strings
            	// stored below keep their markup.
            	String absences = xmlRegisterResponse.substring(xmlRegisterResponse.indexOf("<Absences>"), (xmlRegisterResponse.indexOf("</Absences>") + 11));
            	String totalexcused = xmlRegisterResponse.substring(xmlRegisterResponse.indexOf("<TotalExcused>"), (xmlRegisterResponse.indexOf("</TotalExcused>") + 15));
            	String totaltardy = xmlRegisterResponse.substring(xmlRegisterResponse.indexOf("<TotalTardies>"), (xmlRegisterResponse.indexOf("</TotalTardies>") + 15));
            	String totalunexcused = xmlRegisterResponse.substring(xmlRegisterResponse.indexOf("<TotalUnexcused>"), (xmlRegisterResponse.indexOf("</TotalUnexcused>") + 17));
            	String totalacts = xmlRegisterResponse.substring(xmlRegisterResponse.indexOf("<TotalActivities>"), (xmlRegisterResponse.indexOf("</TotalActivities>") + 18));
            	List attendanceList = parser.parseAbsences(absences);
            	AppGlobals.setAbsences(attendanceList);
            	AppGlobals.setTotalExcused(totalexcused);
            	AppGlobals.setTotalTardies(totaltardy);
            	AppGlobals.setTotalUnexcused(totalunexcused);
            	AppGlobals.setTotalActivities(totalacts);
            
            	@SuppressWarnings("rawtypes")
				DailyAttendanceAdapter adapter = new DailyAttendanceAdapter(DailyAttendactivity.this, LayoutIds.dailyAttendanceItem, attendanceList, extras);
	 	        attendlistview.setAdapter(adapter);
	 	        registerForContextMenu(attendlistview);  
            }else{
            	// Tested before the generic exception case below, which also requires an html
            	// start tag in the message.
            	if(xmlRegisterResponse.indexOf("<Exception>The operation timed out") > -1){
            		AlertDialog.Builder builder2 = new AlertDialog.Builder(DailyAttendactivity.this);
                    builder2.setTitle("Error");
                    builder2.setMessage("The network is unavailable.");
                    builder2.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                             dialog.cancel();
                        }
                   });
                   AlertDialog alert11 = builder2.create();
                   alert11.show();	
            	}else{
            		// An exception that reports a parse position at an html start tag is shown as
            		// the district server being down; a reply matching none of these branches
            		// shows nothing.
            		if(xmlRegisterResponse.indexOf("<Exception>") > -1 && xmlRegisterResponse.indexOf("(position:START_TAG <html>") > -1){
            			AlertDialog.Builder builder2 = new AlertDialog.Builder(DailyAttendactivity.this);
                        builder2.setTitle("Error");
                        builder2.setMessage("School District Server is unavailable.");
                        builder2.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                 dialog.cancel();
                            }
                       });
                       AlertDialog alert11 = builder2.create();
                       alert11.show();	
            		}
            	}
            }
            // Reached after every branch, so the progress dialog from onCreate closes whether or
            // not data arrived.
            dialog.dismiss();
        }
	};

	@Override
	protected void onCreate(Bundle savedInstanceState){
		 super.onCreate(savedInstanceState);
		 requestWindowFeature(Window.FEATURE_NO_TITLE);
		 setContentView(LayoutIds.dailyAttendance);
		 webService = new WsConnection(DailyAttendactivity.this);
		 childName =(TextView) findViewById(ResourceIds.childName);
		 grade =(TextView) findViewById(ResourceIds.grade);
		 orgz =(TextView) findViewById(ResourceIds.orgzName);
		 teacherT = (TextView) findViewById(ResourceIds.teacherName);
		 studentImage = (ImageView) findViewById(ResourceIds.studentImage);
		 legendsButton = (Button) findViewById(ResourceIds.legendsButton);
		 summaryButton = (Button) findViewById(ResourceIds.summaryButton);
		 homeButton = (Button) findViewById(ResourceIds.homeButton);
		 navigationButton = (Button) findViewById(ResourceIds.navigationButton);
		 attendlistview = (ListView) findViewById(ResourceIds.attendanceList);
		 
		 SharedPreferences preferences = getSharedPreferences("MY_LANGUAGE", MODE_PRIVATE);
		 String home = preferences.getString("Home", "Home");
		 String legend = preferences.getString("Legend","Legend");
		 String summary = preferences.getString("Summary","Summary");
		 String  navi = preferences.getString("Navigation", "Navigation");
		 String gradeLbl = preferences.getString("GBGrade", "Grade");
		 String loadingPRchild = preferences.getString("iOS_LoadingPleaseWait","Loading... Please Wait");
	
		 legendsButton.setText(legend);
		 summaryButton.setText(summary);
		 homeButton.setText(home);
		 navigationButton.setText(navi);
		 
		 // Must be non-null: the header, the fetch (ChildId) and every button read from this
		 // bundle.
		 extras = getIntent().getExtras();
		 childName.setText(extras.getString("ChildName"));
		 grade.setText(gradeLbl + ":"+ extras.getString("Grade"));
		 orgz.setText(extras.getString("OrgzName"));
		 
		 
		 //get image
		 String studImage = extras.getString("Image");
		 // The Image extra is Base64 text; its decoded bytes become a bitmap that goes through
		 // AppGlobals.prepareStudentImage, and an absent or empty string falls back to the default
		 // drawable.
		 if( studImage != null && (!studImage.equalsIgnoreCase(""))){
		    byte[] arrayB;
		    arrayB = Base64.decode(studImage, Base64.DEFAULT);
		    Bitmap bitMap = BitmapFactory.decodeByteArray(arrayB, 0, arrayB.length);
		    bitMap = AppGlobals.prepareStudentImage(bitMap);
		    studentImage.setImageBitmap(bitMap);
		 }else{
			 Drawable img = ContextCompat.getDrawable(getBaseContext(), DrawableIds.defaultStudentImage);
			 // The cast requires the default student image resource to load as a BitmapDrawable.
			 Bitmap b = ((BitmapDrawable)img).getBitmap(); 
			 b = AppGlobals.prepareStudentImage(b);
			 studentImage.setImageBitmap(b); 
		 }
		 final String schoolCode = AppGlobals.getSchoolCode();
		 final String studentGuid = AppGlobals.getStudentGuid();
		
		 // The arguments make the dialog indeterminate and not cancelable, so the user waits until
		 // mHandler dismisses it.
		 dialog = ProgressDialog.show(DailyAttendactivity.this, loadingPRchild, "", true, false);
		 dialog.show();
		 // The network call runs off the main thread; its result reaches the views only through
		 // mHandler.
		 new Thread(new Runnable(){
		     public void run() {
		    	 response = webService.getDailyAttendance(extras.getInt("ChildId"), schoolCode,studentGuid);
		         mHandler.sendEmptyMessage(0);
		     }
		 }).start(); 
		 
		 legendsButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
			        intent = new Intent(DailyAttendactivity.this, LegendsActivity.class);
			        intent.putExtras(extras);
			        startActivityForResult(intent, 1); 
				}
			});
		 summaryButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
			        intent = new Intent(DailyAttendactivity.this, DailyAttendSummaryactivity.class);
			        intent.putExtras(extras);
			        startActivityForResult(intent, 1); 
			        
				}
			});
		
		 homeButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Home and Navigation both just finish this activity, returning to the screen
					// beneath it.
					finish();
				}
			});
		 studentImage.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
			        intent = new Intent(DailyAttendactivity.this, NavigationActivity.class);
			        intent.putExtras(extras);
			        // CLEAR_TOP finishes any activities above an existing NavigationActivity in
			        // the task, so that screen ends up on top instead of being stacked again.
			        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			        startActivity(intent);  			        
				}
			});
		 navigationButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
	 }
}
