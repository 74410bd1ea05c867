/*
 * Shows a student's header (name, grade, school, photo) taken from the launching intent. Online,
 * it asks the server for an auth token on a background thread and then opens the student page in a
 * WebView with that token. Offline, it lists the profile held in AppGlobals in an expandable list
 * instead. requestToken starts the worker thread, which stores the reply in response and then
 * posts to handler, which picks a branch by the tags the reply contains. progressDialog is shared:
 * requestToken shows it, handler dismisses it and may show a new one for the page load, and
 * PageWebClient closes that one.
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
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.JallaVex.Ws.WsConnection;

import app.gradebook.ResponseHandler;

import app.data.ClassListAdapter;
import app.data.EmergencyContactData;
import app.data.AppGlobals;
import app.data.XmlParser;

import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.ResourceIds;

public class StudentAdditionalInfoActivity extends Activity {
	
	RelativeLayout layout;
	TextView titleView;
	TextView childNameView;
	TextView gradeView;
	TextView orgNameView;
	ImageView photoView;
	Button backButton;
	Button homeButton;
    /**
     * Written by the worker thread in requestToken before it sends the empty message, and read by
     * handler only after that message arrives.
     */
    String response;
    WsConnection connection;
    XmlParser parser = new XmlParser();
		
	EmergencyContactData studentInfo;
    ExpandableListView expandableList;
	ProgressDialog progressDialog;
	Bundle extras;
	
	/**
	 * userName and password are filled in onCreate, but requestToken reads its own copies from
	 * AppGlobals; baseUrl and accessGu are the values handler uses to build the page address.
	 */
	String userName = "";	
	String password = "";
	String baseUrl = "";
	String accessGu = "";

	/**
	 * Created while the activity is built on the main thread, so handleMessage runs there and may
	 * touch views; the message carries no data, and the reply is read from response.
	 */
	Handler handler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			
			super.handleMessage(msg);
			// A reply that comes after the screen is gone (closed or rotated) has no window to show in.
			if (isDestroyed()) {
				return;
			}
			// Closes the "Loading.." dialog from requestToken before any branch runs, so it goes
			// away even when the reply matches no case.
			progressDialog.dismiss();
			
			// Replies are told apart by tag text alone, and an AuthToken element is checked before
			// RT_ERROR. A reply with neither tag, or a token reply whose authToken is null, shows
			// nothing further.
			if(response.indexOf("<AuthToken") > -1) {
				
				ResponseHandler responseUnit = parser.parseAuthToken(response);
				if(responseUnit.authToken != null) {
					
					WebView webView = (WebView) findViewById(ResourceIds.webView);
					webView.getSettings().setJavaScriptEnabled(true);
					webView.getSettings().setLoadWithOverviewMode(true);
					webView.getSettings().setUseWideViewPort(true);
					webView.getSettings().setBuiltInZoomControls(true);
					webView.getSettings().setDisplayZoomControls(false);
					webView.setWebViewClient(new PageWebClient());
					
					String token = responseUnit.authToken;
					
					// The address is baseUrl followed by /PXP2_Student.aspx, with the token and
					// the AccessGU extra as the token and AGU query values.
					String url = baseUrl + "/PXP2_Student.aspx?token="+token+"&AGU="+accessGu;
					// This second dialog replaces the reference in progressDialog;
					// PageWebClient.onPageFinished dismisses it when the page is done.
					progressDialog = ProgressDialog.show(StudentAdditionalInfoActivity.this, "Loading Page..", "", true, false);
					webView.loadUrl(url);
					
				}
			} else if(response.indexOf("<RT_ERROR") > -1) {
				
				// Text of the ERROR_MESSAGE attribute, without its quotes
				String errorMessage = response.substring(response.indexOf("ERROR_MESSAGE=") + 15, response.indexOf(">") - 1);
				// Only this one server message gets a fixed text; any other RT_ERROR goes to
				// AppGlobals.showServerError with the whole reply.
				if(errorMessage.equalsIgnoreCase("GetTokenFromWebServer is not a valid method.")) {
					
	    		    AlertDialog.Builder builder = new AlertDialog.Builder(StudentAdditionalInfoActivity.this);
		    		builder.setTitle("Error");
		    		builder.setMessage("Data is not available. Please contact your school.");
		    		builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
		    			public void onClick(DialogInterface dialog, int which) {
		    				dialog.cancel();
		    			}
		    		});
		    		AlertDialog alert = builder.create();
		    		alert.show();
		    		
				} else {
					AppGlobals.showServerError(response, StudentAdditionalInfoActivity.this);
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(LayoutIds.studentadditionalinfo);
		
		layout = (RelativeLayout) findViewById(ResourceIds.additionalInfoLayout);
		connection = new WsConnection(this);
		
		titleView = (TextView) findViewById(ResourceIds.titleText);
		childNameView = (TextView) findViewById(ResourceIds.childName);
		gradeView = (TextView) findViewById(ResourceIds.grade);
		orgNameView = (TextView) findViewById(ResourceIds.orgName);
		photoView = (ImageView) findViewById(ResourceIds.photo);
		backButton = (Button) findViewById(ResourceIds.navigationButton);
		
		homeButton = (Button) findViewById(ResourceIds.homeButton);
		expandableList = (ExpandableListView) findViewById(ResourceIds.infoList);
				
		// Labels come from the MY_LANGUAGE preferences by key, with English defaults when a key is
		// absent.
		SharedPreferences sp = getSharedPreferences("MY_LANGUAGE", 0);
		String title = sp.getString("IOS_ADDITIONAL_INFORMATION", "Additional Information");
		String moreInfoTitle = sp.getString("NavStudentInfo", "Student Information");
		String gradeInfo = sp.getString("GBGrade", "Grade");
		String home = sp.getString("Home", "Home");
		String back = sp.getString("Navigation", "Navigation");
		
		titleView.setText(title);
		backButton.setText(back);
		homeButton.setText(home);
		
		// extras must be present: ChildName, Grade, OrgzName, Image and AccessGU are read from it,
		// and the home button passes it on whole.
		extras = getIntent().getExtras();
        String childName = extras.getString("ChildName");
        // Example: the label "Grade" and the extra "7" give "Grade: 7".
        String grade = gradeInfo+": "+extras.getString("Grade");
        String orgName = extras.getString("OrgzName");
        String image = extras.getString("Image");
		
    	userName = AppGlobals.getSchoolCode();
    	password = AppGlobals.getStudentGuid();
    	baseUrl = AppGlobals.loadServerUrl(getApplicationContext());
		accessGu = extras.getString("AccessGU");
        
        childNameView.setText(childName);
        gradeView.setText(grade);
        orgNameView.setText(orgName);
        // Image is a Base64 photo; when it is null or empty the app icon is used instead, and both
        // paths are cropped to a circle by AppGlobals.circleCrop.
        if((image != null) && (!image.equalsIgnoreCase(""))) {
        	byte[] imageByte = Base64.decode(image, 0);
			Bitmap bm = BitmapFactory.decodeByteArray(imageByte, 0, imageByte.length);
			photoView.setImageBitmap(AppGlobals.circleCrop(bm));
		} else {
			
			Bitmap bm = ((BitmapDrawable) ContextCompat.getDrawable(getBaseContext(), DrawableIds.icon)).getBitmap();
			photoView.setImageBitmap(AppGlobals.circleCrop(bm));
		}
        
		// Online, the list layout is hidden (4 is INVISIBLE) while the page loads. Offline, it is
		// shown (0 is VISIBLE) with the profile that StudentInfoActivity stored in AppGlobals.
		if(AppGlobals.isNetworkOk()) {
			
			// The two branches set the texts differently: online the title is the
			// student-information label, while offline the title is the additional-information
			// label and the back button carries the student-information label.
			titleView.setText(moreInfoTitle);
			backButton.setText(back);
	   		layout.setVisibility(4);
	   		
			// The arguments are fixed: an empty url and password, and usertype "parent", so
			// IsParentStudent is sent as 0.
			requestToken("", "parent", "");
			
		} else {
			
			titleView.setText(title);
			backButton.setText(moreInfoTitle);
			layout.setVisibility(0);
			
			studentInfo = AppGlobals.getProfileInfo();
			ClassListAdapter ela = new ClassListAdapter(this, studentInfo);
			expandableList.setAdapter(ela);
			registerForContextMenu(expandableList);
			// Every group is expanded so the whole profile shows without taps.
			for(int i = 0 ; i < ela.getGroupCount() ; i++) {
				expandableList.expandGroup(i);
			}	
		}

		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
		        finish();
			}
		});
		
		homeButton.setOnClickListener(new View.OnClickListener() {
		
			@Override
			public void onClick(View v) {
				
		        // CLEAR_TOP returns to an existing NavigationActivity in the task, closing the
		        // screens above it, and hands back the same extras.
		        Intent intent = new Intent(StudentAdditionalInfoActivity.this, NavigationActivity.class);
		        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		        intent.putExtras(extras);
		        startActivity(intent);
			}
		});
	}
	
	/**
	 * Dismisses the page-load dialog when the WebView finishes, and returns false so every link
	 * keeps loading inside this WebView.
	 */
	private class PageWebClient extends WebViewClient {
		@Override
		public void onPageFinished(WebView view, String url){
			progressDialog.dismiss();
		};    
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			
			return false;
		}
	}
	
	/**
	 * url and encryptedPWD are not read. A usertype of "student" maps IsParentStudent to 1, and
	 * any other value maps it to 0. The blocking network call runs on a new thread, and only
	 * handler touches views afterward.
	 */
	void requestToken(String url, final String usertype, final String encryptedPWD) {

		final String userName = AppGlobals.getSchoolCode();	
		final String password = AppGlobals.getStudentGuid();	
				
		String isParentStudentString = "";
 		if(usertype.equalsIgnoreCase("student")) {
 			isParentStudentString = "1";
 		} else {
 			isParentStudentString = "0";
 		}
 		
		final String isParentStudent = isParentStudentString;		 		
 		
		progressDialog = ProgressDialog.show(this, "Loading..", "", true, false);
		progressDialog.show();		
		Thread triggerEvent = new Thread(new Runnable() {
			
			@Override
			public void run() {
				
				// The request is a Parms XML block holding the school code as Username, a request
				// for a class-website token, the user type, the 0 or 1 flag, and document and
				// assignment ids fixed at 1.
				String parameters = "<Parms><Username>"+userName+"</Username><TokenForClassWebSite>true</TokenForClassWebSite><Usertype>"+usertype+"</Usertype><IsParentStudent>"+isParentStudent+"</IsParentStudent><DocumentID>1</DocumentID><AssignmentID>1</AssignmentID></Parms>";
				// The school code and the student GUID are passed as the credentials for the token
				// call.
				response = connection.generateAuthToken(userName, password, parameters);
				handler.sendEmptyMessage(0);
			}
		});
		triggerEvent.start();	

	}			

	@Override
	protected void onDestroy() {
		// Dismisses whichever dialog progressDialog last pointed to, through
		// AppGlobals.dismissSafely, before the window goes away.
		AppGlobals.dismissSafely(progressDialog);
		super.onDestroy();
	}
}
