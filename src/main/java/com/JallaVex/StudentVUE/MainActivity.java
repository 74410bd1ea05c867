/*
 * Acts as the launch screen: it either shows a district URL picker or goes straight to login, and
 * it turns a server login response into app-wide feature flags. onCreate reads the saved "URL"
 * preference. With a saved URL it sets the server URL, opens LoginActivity and finishes. Without
 * one it shows the picker layout, where the zip button or a right-to-left fling opens
 * URLSearchByZipActivity. Two Handlers run handleUrlResult and handleLoginResponse on the main
 * thread and then dismiss progressDialog; both read shared fields (url_response, district_info,
 * xml_response, the text fields and checkboxes) that must be filled before the matching handler
 * gets a message. Results go out through static AppGlobals setters and the "MyPreferences" store.
 */
package com.JallaVex.StudentVUE;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.JallaVex.StudentVUE.URLWizard.URLSearchByZipActivity;
import com.JallaVex.Ws.WsConnection;

import app.data.AppGlobals;
import app.data.StudentVueDbHelper;
import app.data.XmlParser;

import app.resources.LayoutIds;
import app.resources.ResourceIds;

import java.io.IOException;
import java.util.List;

//This class gets the initial URL from the End User

public class MainActivity extends Activity implements GestureDetector.OnGestureListener {
	WsConnection ws;
	/**
	 * Receives the touches forwarded by onTouchEvent and calls back into this activity's
	 * OnGestureListener methods.
	 */
	private GestureDetector gesture_detector;
	
    /**
     * Private "MyPreferences" store; the keys written here are URL, DISTRICTNAME, UserName and
     * Password.
     */
    SharedPreferences sp;
    EditText url_entered_by_user;
    /**
     * Assigned only in handleLoginResponse, but handleUrlResult also writes through it, so it must
     * already be non-null when a URL result is handled.
     */
    SharedPreferences.Editor sp_editor;
    /**
     * url_passed_by_user is the candidate URL saved when a check succeeds; the other two hold the
     * trimmed credentials read at login.
     */
    String url_passed_by_user, user_name_string, pass_word_string;
    EditText user_name;
    EditText password;
    Intent nextActivity;
    CheckBox remember_user_name_chk_box;
    CheckBox remember_password_chk_box;
    ProgressDialog progressDialog;
    /**
     * Two-slot result of a URL check: [0] is the status, compared case-insensitively with
     * "Success", and [1] is passed with it to showConnectionResult.
     */
    String[] url_response;
    /**
     * Only slot [1] is read here, as the district name saved together with a working URL.
     */
    String[] district_info;    
    /**
     * Raw login response scanned by handleLoginResponse; it must be non-null before loginHandler
     * receives a message.
     */
    String xml_response;
    XmlParser xmlParser = new XmlParser();
    StudentVueDbHelper dbhelp;
    /**
     * Saved district URLs, loaded once at start-up and kept as the raw List that loadUrls returns.
     */
    List my_array;
    /**
     * Stays null unless the picker layout is shown, which keeps the click listener below from
     * being attached on the redirect path.
     */
    ImageButton btnByZip = null;
    /**
     * True only on the branch that shows the picker layout.
     */
    boolean district_picker_active;

	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        ws=new WsConnection(this);
        
        // The single-argument constructor registers this activity as the gesture listener.
        gesture_detector = new GestureDetector(this);
        dbhelp = new StudentVueDbHelper(getBaseContext());
        
        // Any exception from the district import is swallowed, so start-up continues either way.
        try {
        	dbhelp.importDistricts();
        } catch (Exception e) {
			
		}
        
        my_array = AppGlobals.loadUrls(this);
        
        district_picker_active=false;

        // Window features must be requested before setContentView, which is why this runs before
        // the layout choice below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        sp=getSharedPreferences("MyPreferences", MODE_PRIVATE);
        // Both arrays are sized 2 so handleUrlResult can read index 0 and index 1 without a bounds
        // error.
        url_response = new String[2];
        district_info = new String[2];
        // The empty default means a first run, or a store without the key, takes the picker
        // branch.
        String district_url = sp.getString("URL", "");
        
        // A saved URL skips the picker entirely. For example, a stored URL sets the server URL,
        // starts LoginActivity and finishes this activity without setting a layout.
        if (district_url==null || district_url.length()<=0) {
	        requestWindowFeature(Window.FEATURE_NO_TITLE);
	        setContentView(LayoutIds.main);
	        district_picker_active = true;
	        // Only this branch looks up the zip button, because the redirect branch never inflates
	        // a layout.
	        btnByZip = (ImageButton) findViewById(ResourceIds.btn_by_zip);
        } else {
        	AppGlobals.setServerUrl(sp.getString("URL", ""));
        	nextActivity = new Intent(this, LoginActivity.class);        	
        	startActivity(nextActivity);
        	finish();
        }
        if (btnByZip!=null) {
	        btnByZip.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Finishing here takes the picker off the back stack, so leaving the zip
					// search does not return to it.
					nextActivity = new Intent(MainActivity.this, URLSearchByZipActivity.class);
					startActivity(nextActivity);
					finish();
				}
			});
     }
        // Runs on both branches, including after finish() on the redirect path, so a launch link
        // still records its term id.
        handleIntent(getIntent());

    }
    
    /**
     * Records a term id from an incoming link. A VIEW intent with data sets it from the "mpg"
     * query parameter, which is null when the parameter is missing. Any other intent resets it to
     * an empty string. Example: a VIEW link ending in ?mpg=3 sets the term id to "3".
     */
    private void handleIntent(Intent intent) {
        // Get the intent, verify the action and get the query
        String action = intent.getAction();
        Uri uri = intent.getData();

        if (Intent.ACTION_VIEW.equals(action) && uri != null) {
            uri.getLastPathSegment();
            AppGlobals.setTermId(uri.getQueryParameter("mpg"));
            return;
        }
        // Clearing here keeps a term id from an earlier link from carrying over to a plain launch.
        AppGlobals.setTermId("");
    }

	@Override
	protected void onNewIntent(Intent intent) {
	    super.onNewIntent(intent);
	    // Each intent delivered to the running activity is re-read. It is not stored with
	    // setIntent, so getIntent() still returns the first one.
	    handleIntent(intent);
	}    
    


	/**
	 * Any message, whatever its content, triggers the same work: process the URL check result,
	 * then dismiss the progress dialog.
	 */
	Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {

                super.handleMessage(msg);

                handleUrlResult();
                progressDialog.dismiss();  
            }
	    };

	    /**
	     * Same pattern for login: the message contents are ignored and the response is taken from
	     * xml_response.
	     */
	    Handler loginHandler = new Handler() {
	        @Override
	        public void handleMessage(Message msg) {

	            super.handleMessage(msg);

	            handleLoginResponse();
	            progressDialog.dismiss();  
	        }
		    };	    
	    
	        
		    /**
		     * A null status means no check result is present, and nothing changes. On "Success"
		     * (in any case) the URL and district name are written to preferences and AppGlobals
		     * and added to the saved list. Any other status clears the server URL and shows a long
		     * toast.
		     */
		    private void handleUrlResult() {
		    	// check the url
		       if (url_response[0]!=null) {
			    	AppGlobals.showConnectionResult(this, url_response[0], url_response[1]);
			        if (url_response[0].equalsIgnoreCase("Success")) {
			            sp_editor.putString("URL", url_passed_by_user);
			            this.url_entered_by_user.setText(url_passed_by_user);
			            AppGlobals.setServerUrl(url_passed_by_user);
			            sp_editor.putString("DISTRICTNAME", district_info[1]);
			            AppGlobals.setDistrictName(district_info[1]);
			            // commit writes synchronously, before addUrl records the same name and URL
			            // pair in the saved list.
			            sp_editor.commit();
			            AppGlobals.addUrl(this, district_info[1], url_passed_by_user);
			            
			        } else {
			        	AppGlobals.setServerUrl("");
			        	Toast.makeText(getBaseContext(), "Unable to connect to given URL. Please enter valid URL. If you need help finding District URL, please contact your school district.", Toast.LENGTH_LONG).show();                
	        		}
		        }

		    }	    
	    
	    
	    /**
	     * Classifies xml_response by substring search in a fixed order: an RT_ERROR element first,
	     * then a ChildList result, then a timeout exception, then an exception naming an HTML tag,
	     * and otherwise a generic failure. Each failure path shows an "Error" dialog whose Ok
	     * button only cancels it. The ChildList path sets feature flags, saves the chosen
	     * credentials and opens NavigationActivity.
	     */
	    public void handleLoginResponse() {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Error");            	
            	 // Worked example: for ERROR_MESSAGE="Bad password" the value starts 15 characters
            	 // past the match (14 for ERROR_MESSAGE= plus 1 for the opening quote). The cut
            	 // stops at the next quote, giving Bad password.
            	 if (this.xml_response.indexOf("<RT_ERROR")>-1) {
                     	int error_index = xml_response.indexOf("ERROR_MESSAGE=");
                     	String error_message = xml_response.substring(error_index+15);
                     	int final_error = error_message.indexOf("\"");
                     	error_message = error_message.substring(0,final_error);
            			builder.setMessage(error_message);
            			builder.setPositiveButton("Ok",
            		            new DialogInterface.OnClickListener() {
            		                public void onClick(DialogInterface dialog, int id) {
            		                    dialog.cancel();
            		                }
            		            });   
            			builder.create().show();
            		return;
                  } else if (this.xml_response.indexOf("<ChildList")>-1) {
                	  
                	  // Every flag starts false, so a module attribute missing from the response
                	  // leaves its flag off. The parsing below changes a flag only when its
                	  // attribute is present.
                	  AppGlobals.setHelpShown(false);
                	  AppGlobals.setMenuOpen(false);
                	  AppGlobals.setConnected(false);
                	  AppGlobals.setCollapsed(false);
                	  AppGlobals.setAuthenticated(false);
                	  AppGlobals.setAdmin(false);
                	  AppGlobals.setKeyboardShown(false);
                	  AppGlobals.setPremium(false);
                	  AppGlobals.setStarted(false);
                	  AppGlobals.setSaving(false);
                	  AppGlobals.setSynced(false);
                	  AppGlobals.setSaveEnabled(false);
                	  AppGlobals.setNotified(false);
                	  AppGlobals.setBusy(false);
                	  AppGlobals.setReloading(false);
                	  AppGlobals.setNotFound(false);
                	  AppGlobals.setFinished(false);
                	  AppGlobals.setPrinting(false);
                	  AppGlobals.setDialogShown(false);
                	  AppGlobals.setSyncing(false);
                	  AppGlobals.setAutoLogin(false);
                	  AppGlobals.setMessageSent(false);
                	  
                	  // Each value is cut out by skipping the attribute name plus the two
                	  // characters =" and stopping at the next quote; AppVersion is 10 characters,
                	  // so the offset is 12. The text must have the form Name="value". Without a
                	  // closing quote, indexOf gives -1 and substring throws
                	  // StringIndexOutOfBoundsException. An empty value falls back to "9.0", and a
                	  // missing attribute leaves the app version unchanged.
                	  if (this.xml_response.indexOf("AppVersion")>0) {
                		  int app_v = this.xml_response.indexOf("AppVersion");
                		  String app_ver = this.xml_response.substring(app_v+12);
                		  int app_version = app_ver.indexOf("\"");
                		  app_ver = app_ver.substring(0,app_version);
                		  if (app_ver.length()>0)
                			  AppGlobals.setAppVersion(app_ver);
                		  else
                			  AppGlobals.setAppVersion("9.0");            
                	  }
                	  // The name is 19 characters, so the offset is 21. A value of "true" in any
                	  // case sets both Connected and MenuOpen; any other value clears both.
                	  if (this.xml_response.indexOf("ShowGradeBookModule")>0) {
                		  int is_gradebook = this.xml_response.indexOf("ShowGradeBookModule");
                		  String gradebook_state = this.xml_response.substring(is_gradebook+21);
                		  int end_state = gradebook_state.indexOf("\"");
                		  gradebook_state = gradebook_state.substring(0,end_state);
                		  if (gradebook_state.equalsIgnoreCase("true")) {
                			  AppGlobals.setConnected(true);
                			  AppGlobals.setMenuOpen(true);
                		  } else {
                			  AppGlobals.setConnected(false);  
                			  AppGlobals.setMenuOpen(false); 
                		  }
                	  }
                	  
                	  // A 20-character name plus 2 gives 22; this attribute drives the Collapsed
                	  // flag.
                	  if (this.xml_response.indexOf("ShowAttendanceModule")>0) {
                		  int is_attendance = this.xml_response.indexOf("ShowAttendanceModule");
                		  String attendance_state = this.xml_response.substring(is_attendance+22);
                		  int end_state = attendance_state.indexOf("\"");
                		  attendance_state = attendance_state.substring(0,end_state);
                		  if (attendance_state.equalsIgnoreCase("true")) {
                			  AppGlobals.setCollapsed(true);
                		  } else {
                			  AppGlobals.setCollapsed(false);
                		  }
                	  }
                   
                	  // A 25-character name plus 2 gives 27; this attribute drives the
                	  // Authenticated flag.
                	  if (this.xml_response.indexOf("ShowCurrentScheduleModule")>0) {
                		  int is_attendance = this.xml_response.indexOf("ShowCurrentScheduleModule");
                		  String attendance_state = this.xml_response.substring(is_attendance+27);
                		  int end_state = attendance_state.indexOf("\"");
                		  attendance_state = attendance_state.substring(0,end_state);
                		  if (attendance_state.equalsIgnoreCase("true")) {
                			  AppGlobals.setAuthenticated(true);
                		  } else {
                			  AppGlobals.setAuthenticated(false);
                		  }
                	  }                   
                   
                	  // These three were already cleared above; clearing them again here leaves
                	  // them false when their health attributes are absent.
                	  AppGlobals.setAdmin(false);
                	  AppGlobals.setKeyboardShown(false);
                	  AppGlobals.setPremium(false);
                	  
                	  // A 21-character name plus 2 gives 23; this attribute drives Admin.
                	  if (this.xml_response.indexOf("ShowHealthVisitModule")>0) {
                		  int is_attendance = this.xml_response.indexOf("ShowHealthVisitModule");
                		  String attendance_state = this.xml_response.substring(is_attendance+23);
                		  int end_state = attendance_state.indexOf("\"");
                		  attendance_state = attendance_state.substring(0,end_state);
                		  if (attendance_state.equalsIgnoreCase("true")) {
                			  AppGlobals.setAdmin(true);
                		  } else {
                			  AppGlobals.setAdmin(false);
                		  }
                	  }
                   
                	  // A 26-character name plus 2 gives 28; this attribute drives KeyboardShown.
                	  if (this.xml_response.indexOf("ShowHealthConditionsModule")>0) {
                		  int is_attendance = this.xml_response.indexOf("ShowHealthConditionsModule");
                		  String attendance_state = this.xml_response.substring(is_attendance+28);
                		  int end_state = attendance_state.indexOf("\"");
                		  attendance_state = attendance_state.substring(0,end_state);
                		  if (attendance_state.equalsIgnoreCase("true")) {
                			  AppGlobals.setKeyboardShown(true);
                		  } else {
                			  AppGlobals.setKeyboardShown(false);
                		  }
                	  }
                   
                	  // A 28-character name plus 2 gives 30; this attribute drives Premium.
                	  if (this.xml_response.indexOf("ShowHealthImmunizationModule")>0) {
                		  int is_attendance = this.xml_response.indexOf("ShowHealthImmunizationModule");
                		  String attendance_state = this.xml_response.substring(is_attendance+30);
                		  int end_state = attendance_state.indexOf("\"");
                		  attendance_state = attendance_state.substring(0,end_state);
                		  if (attendance_state.equalsIgnoreCase("true")) {
                			  AppGlobals.setPremium(true);
                		  } else {
                			  AppGlobals.setPremium(false);
                		  }
                	  } 
                	  
                	  // A 20-character name plus 2 gives 22; this attribute drives Notified.
                	  if (this.xml_response.indexOf("ShowReportCardModule")>0) {
                		  int is_attendance = this.xml_response.indexOf("ShowReportCardModule");
                		  String attendance_state = this.xml_response.substring(is_attendance+22);
                		  int end_state = attendance_state.indexOf("\"");
                		  attendance_state = attendance_state.substring(0,end_state);
                		  if (attendance_state.equalsIgnoreCase("true")) {
                			  AppGlobals.setNotified(true);
                		  } else {
                			  AppGlobals.setNotified(false);
                		  }
                	  }   
                	  
                	  // A 20-character name plus 2 gives 22; this attribute drives Busy.
                	  if (this.xml_response.indexOf("ShowDisciplineModule")>0) {
                		  int is_attendance = this.xml_response.indexOf("ShowDisciplineModule");
                		  String attendance_state = this.xml_response.substring(is_attendance+22);
                		  int end_state = attendance_state.indexOf("\"");
                		  attendance_state = attendance_state.substring(0,end_state);
                		  if (attendance_state.equalsIgnoreCase("true")) {
                			  AppGlobals.setBusy(true);
                		  } else {
                			  AppGlobals.setBusy(false);
                		  }
                	  }   
                	  
                	  // The name is matched exactly as written, 18 characters plus 2 giving 20. It
                	  // sets Started and HelpShown together.
                	  if (this.xml_response.indexOf("ShowCalenderModule")>0) {
                		  int is_attendance = this.xml_response.indexOf("ShowCalenderModule");
                		  String attendance_state = this.xml_response.substring(is_attendance+20);
                		  int end_state = attendance_state.indexOf("\"");
                		  attendance_state = attendance_state.substring(0,end_state);
                		  if (attendance_state.equalsIgnoreCase("true")) {
                			  AppGlobals.setStarted(true);
                			  AppGlobals.setHelpShown(true);
                		  } else {
                			  AppGlobals.setHelpShown(false);
                			  AppGlobals.setStarted(false);
                		  }
                	  }
                	  
                	  // A 20-character name plus 2 gives 22; this attribute drives Reloading.
                	  if (this.xml_response.indexOf("ShowConferenceModule")>0) {
                		  int is_attendance = this.xml_response.indexOf("ShowConferenceModule");
                		  String attendance_state = this.xml_response.substring(is_attendance+22);
                		  int end_state = attendance_state.indexOf("\"");
                		  attendance_state = attendance_state.substring(0,end_state);
                		  if (attendance_state.equalsIgnoreCase("true")) {
                			  AppGlobals.setReloading(true);
                		  } else {
                			  AppGlobals.setReloading(false);
                		  }
                	  }
                	  
                	  // A 36-character name plus 2 gives 38; this attribute drives Printing.
                	  if (this.xml_response.indexOf("SupportingAndShowCourseHistoryModule")>0) {
                		  int is_attendance = this.xml_response.indexOf("SupportingAndShowCourseHistoryModule");
                		  String attendance_state = this.xml_response.substring(is_attendance+38);
                		  int end_state = attendance_state.indexOf("\"");
                		  attendance_state = attendance_state.substring(0,end_state);
                		  if (attendance_state.equalsIgnoreCase("true")) {
                			  AppGlobals.setPrinting(true);
                		  } else {
                			  AppGlobals.setPrinting(false);
                		  }
                	  }
                	  
                	  // A 23-character name plus 2 gives 25; this attribute drives Saving.
                	  if (this.xml_response.indexOf("ShowCourseRequestModule")>0) {
                		  int is_attendance = this.xml_response.indexOf("ShowCourseRequestModule");
                		  String attendance_state = this.xml_response.substring(is_attendance+25);
                		  int end_state = attendance_state.indexOf("\"");
                		  attendance_state = attendance_state.substring(0,end_state);
                		  if (attendance_state.equalsIgnoreCase("true")) {
                			  AppGlobals.setSaving(true);
                		  } else {
                			  AppGlobals.setSaving(false);
                		  }
                	  } 
                	  
                	  // A 20-character name plus 2 gives 22. Cancelled is not among the flags
                	  // reset at the start of this branch, so when the attribute is absent it
                	  // keeps its earlier value.
                	  if (this.xml_response.indexOf("ShowCoursePlanModule")>0) {
                		  int is_attendance = this.xml_response.indexOf("ShowCoursePlanModule");
                		  String attendance_state = this.xml_response.substring(is_attendance+22);
                		  int end_state = attendance_state.indexOf("\"");
                		  attendance_state = attendance_state.substring(0,end_state);
                		  if (attendance_state.equalsIgnoreCase("true")) {
                			  AppGlobals.setCancelled(true);
                		  } else {
                			  AppGlobals.setCancelled(false);
                		  }
                	  }
                	  
                	  // A 13-character name plus 2 gives 15; this attribute drives Synced.
                	  if (this.xml_response.indexOf("ShowFeeModule")>0) {
                		  int is_attendance = this.xml_response.indexOf("ShowFeeModule");
                		  String attendance_state = this.xml_response.substring(is_attendance+15);
                		  int end_state = attendance_state.indexOf("\"");
                		  attendance_state = attendance_state.substring(0,end_state);
                		  if (attendance_state.equalsIgnoreCase("true")) {
                			  AppGlobals.setSynced(true);
                		  } else {
                			  AppGlobals.setSynced(false);
                		  }
                	  }
                	  
                	  // A 27-character name plus 2 gives 29; this attribute drives SaveEnabled.
                	  if (this.xml_response.indexOf("ShowSchoolInformationModule")>0) {
                		  int is_attendance = this.xml_response.indexOf("ShowSchoolInformationModule");
                		  String attendance_state = this.xml_response.substring(is_attendance+29);
                		  int end_state = attendance_state.indexOf("\"");
                		  attendance_state = attendance_state.substring(0,end_state);
                		  if (attendance_state.equalsIgnoreCase("true")) {
                			  AppGlobals.setSaveEnabled(true);
                		  } else {
                			  AppGlobals.setSaveEnabled(false);
                		  }
                	  }
                	  
                	  // A 17-character name plus 2 gives 19; this attribute drives NotFound.
                	  if (this.xml_response.indexOf("ShowStreamsModule")>0) {
                		  int is_attendance = this.xml_response.indexOf("ShowStreamsModule");
                		  String attendance_state = this.xml_response.substring(is_attendance+19);
                		  int end_state = attendance_state.indexOf("\"");
                		  attendance_state = attendance_state.substring(0,end_state);
                		  if (attendance_state.equalsIgnoreCase("true")) {
                			  AppGlobals.setNotFound(true);
                		  } else {
                			  AppGlobals.setNotFound(false);
                		  }
                	  }
                	  
                	  // A 22-character name plus 2 gives 24; this attribute drives MessageSent.
                	  if (this.xml_response.indexOf("ShowClassWebSiteModule")>0) {
                		  int is_attendance = this.xml_response.indexOf("ShowClassWebSiteModule");
                		  String attendance_state = this.xml_response.substring(is_attendance+24);
                		  int end_state = attendance_state.indexOf("\"");
                		  attendance_state = attendance_state.substring(0,end_state);
                		  if (attendance_state.equalsIgnoreCase("true")) {
                			  AppGlobals.setMessageSent(true);
                		  } else {
                			  AppGlobals.setMessageSent(false);
                		  }
                	  }
                  	  
                	  // A 27-character name plus 2 gives 29; this attribute drives AutoLogin.
                	  if (this.xml_response.indexOf("ShowNamePronunciationModule")>0) {
                		  int is_attendance = this.xml_response.indexOf("ShowNamePronunciationModule");
                		  String attendance_state = this.xml_response.substring(is_attendance+29);
                		  int end_state = attendance_state.indexOf("\"");
                		  attendance_state = attendance_state.substring(0,end_state);
                		  if (attendance_state.equalsIgnoreCase("true")) {
                			  AppGlobals.setAutoLogin(true);
                		  } else {
                			  AppGlobals.setAutoLogin(false);
                		  }
                	  }
                  	
                	  // A 19-character name plus 2 gives 21; this attribute drives Finished.
                	  if (this.xml_response.indexOf("ShowSpecialEdModule")>0) {
                		  int is_attendance = this.xml_response.indexOf("ShowSpecialEdModule");
                		  String attendance_state = this.xml_response.substring(is_attendance+21);
                		  int end_state = attendance_state.indexOf("\"");
                		  attendance_state = attendance_state.substring(0,end_state);
                		  if (attendance_state.equalsIgnoreCase("true")) {
                			  AppGlobals.setFinished(true);
                		  } else {
                			  AppGlobals.setFinished(false);
                		  }
                	  }
                	  
                	  // A 21-character name plus 2 gives 23; this attribute drives DialogShown.
                	  if (this.xml_response.indexOf("ShowTestHistoryModule")>0) {
                		  int is_attendance = this.xml_response.indexOf("ShowTestHistoryModule");
                		  String attendance_state = this.xml_response.substring(is_attendance+23);
                		  int end_state = attendance_state.indexOf("\"");
                		  attendance_state = attendance_state.substring(0,end_state);
                		  if (attendance_state.equalsIgnoreCase("true")) {
                			  AppGlobals.setDialogShown(true);
                		  } else {
                			  AppGlobals.setDialogShown(false);
                		  }
                	  }
                  	
                	  // A 20-character name plus 2 gives 22; this attribute drives Syncing.
                	  if (this.xml_response.indexOf("ShowAssessmentModule")>0) {
                		  int is_attendance = this.xml_response.indexOf("ShowAssessmentModule");
                		  String attendance_state = this.xml_response.substring(is_attendance+22);
                		  int end_state = attendance_state.indexOf("\"");
                		  attendance_state = attendance_state.substring(0,end_state);
                		  if (attendance_state.equalsIgnoreCase("true")) {
                			  AppGlobals.setSyncing(true);
                		  } else {
                			  AppGlobals.setSyncing(false);
                		  }
                	  }
                	  
                	  
                	  // Set only on the successful-login path.
                	  AppGlobals.setIgnoreErrors(true);
                      // A fresh editor is taken here, and handleUrlResult later reuses this same
                      // field.
                      sp_editor = sp.edit();
                      // store the password
                      pass_word_string = password.getText().toString().trim();
                      // The password is stored only when its box is checked. An unchecked box
                      // leaves any earlier saved value in place, because nothing is removed.
                      if (remember_password_chk_box.isChecked()) {
                          sp_editor.putString("Password", pass_word_string);
                      }
                      // store the username
                      user_name_string = user_name.getText().toString().trim();
                      if (remember_user_name_chk_box.isChecked()) {
                         sp_editor.putString("UserName", user_name_string);
                      }
                      // commit writes both values synchronously before the next activity starts.
                      sp_editor.commit();
                      
                      // The whole response string is passed, not a parsed part of it.
                      AppGlobals.setDataVersion(xml_response);

                      // This activity is not finished, so it stays below NavigationActivity in the
                      // back stack.
                      nextActivity = new Intent(this, NavigationActivity.class);

        			  // The bundle is empty, so NavigationActivity gets no extras from it; login
        			  // data travels through AppGlobals.
        			  Bundle dataBundle = new Bundle();

        			   AppGlobals.setDataVersion(xml_response);
        				nextActivity.putExtras(dataBundle);              
                      
                      startActivity(nextActivity);
                      
                      return;
                  } else if (this.xml_response.indexOf("<Exception>The operation timed out")>-1) {
                	  // The raw response text is appended to the message shown to the user.
                	  builder.setMessage("The Network is not available."+this.xml_response);
                      builder.setPositiveButton("Ok",
                             new DialogInterface.OnClickListener() {
                                 public void onClick(DialogInterface dialog, int id) {
                                     dialog.cancel();
                                 }
                             });    
                 	 builder.create().show();
                 	 return;
                  } else if (this.xml_response.indexOf("<Exception>")>-1
                		  && this.xml_response.indexOf("(position:START_TAG <html>")>-1) {
                  	  // Reached when an exception also carries the parser text
                  	  // "(position:START_TAG <html>", meaning an HTML page came back where XML was
                  	  // expected.
                  	  builder.setMessage("Unable to connect to school district server. "
                  			  + "Please check URL, username and password"+this.xml_response);
                      builder.setPositiveButton("Ok",
                             new DialogInterface.OnClickListener() {
                                 public void onClick(DialogInterface dialog, int id) {
                                     dialog.cancel();
                                 }
                             });    
                 	 builder.create().show();
                 	 return;
                  }
                    
                  // Fallback for any response that matches none of the checks above; it uses the
                  // same wording as the HTML case.
                  builder.setMessage("Unable to connect to school district server. "
                		  + "Please check URL, username and password" +this.xml_response);
                  builder.setPositiveButton("Ok",
                         new DialogInterface.OnClickListener() {
                             public void onClick(DialogInterface dialog, int id) {
                                 dialog.cancel();
                             }
                         });    
             	  builder.create().show();	    	
		 }	    
     
 
        @Override
    	public boolean onKeyDown(int keyCode, KeyEvent event) { 
    	    // HOME and BACK end the whole process rather than finishing the activity, so no screen
    	    // of the app is resumed afterwards. Other keys get the default handling.
    	    switch (keyCode) {
    	    	case KeyEvent.KEYCODE_HOME:
    	    	case KeyEvent.KEYCODE_BACK:
                    android.os.Process.killProcess(android.os.Process.myPid());
                    return true;
    	    }
    	    return super.onKeyDown(keyCode, event);
    	}

	@Override
	public boolean onTouchEvent(MotionEvent me) {
		// Returns the detector's result, so a touch counts as handled only when the detector
		// reports it.
		return gesture_detector.onTouchEvent(me);
	}    
    
    /**
     * Only a mostly horizontal right-to-left swipe acts. Vertical travel over 100 pixels returns
     * false at once. Otherwise a leftward move over 6 pixels with horizontal speed over 200 opens
     * URLSearchByZipActivity and finishes. Example: from x=400 to x=150 with velocityX -900 gives
     * 250 > 6 and 900 > 200, so it navigates. The other direction branches do nothing. Exceptions
     * are swallowed and the method still returns true.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		try {
            if (Math.abs(e1.getY() - e2.getY()) > 100)
            	return false;
            // right to left swipe
            if(e1.getX() - e2.getX() > 6 && Math.abs(velocityX) > 200) {
		    	nextActivity = new Intent(this, URLSearchByZipActivity.class);
		    	startActivity(nextActivity);
		    	finish();            	
            }  else if (e2.getX() - e1.getX() > 6 && Math.abs(velocityX) > 200) {
            }
            else if (e1.getY() - e2.getY() > 6 && Math.abs(velocityX) > 200) {
            }  else if (e2.getY() - e1.getY() > 6 && Math.abs(velocityX) > 200) {
            } 
		} catch (Exception e) {
			// nothing
		}
        return true;		
	}
	
	
	@Override
	public boolean onDown(MotionEvent arg0) {
		// Returning true reports the down event to the detector as consumed.
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		// Scrolls are reported as handled without any action.
		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
           // Single taps are reported as handled without any action.
           return true;
    }		
}
