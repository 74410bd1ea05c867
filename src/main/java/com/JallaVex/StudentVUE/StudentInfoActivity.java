/*
 * Shows a student's header from the launching intent, then fetches the student's record on a
 * background thread and fills a list with it through handler. When the request fails, handler
 * shows an error dialog chosen by text found in the reply. onCreate first reads many localized
 * labels from the MY_LANGUAGE preferences into public fields, so they are set before the list is
 * built. composeEmail prepares a draft to the teacher or counselor and opens the mail composer.
 * The navigation buttons start the emergency, additional-info and navigation screens, or finish
 * this one.
 */
package com.JallaVex.StudentVUE;

import mail.DetailItem;
import mail.EmailRecipient;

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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.Fendanix.Modules.SynergyMail.SynergyMailComposeActivity;
import com.JallaVex.Ws.WsConnection;

import app.data.EmergencyContactData;
import app.data.AppGlobals;
import app.data.StudentInfoAdapter;
import app.data.XmlParser;

import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.ResourceIds;
import app.resources.StringKeys;

import java.util.ArrayList;

/**
 * Loads the student's details from the server into a list. It stores them in AppGlobals as the
 * profile for StudentAdditionalInfoActivity to show offline.
 */
public class StudentInfoActivity extends Activity {
	
    ListView studentListView;
	TextView titleView;
	TextView childNameView;
	TextView gradeView;
	TextView orgNameView;
	ImageView photoView;
	Button emergencyButton;
	Button backButton;
	Button homeButton;
	Button additionalInfoButton;
	Intent intent;
	
	EmergencyContactData studentInfo;
	
    String response;
    /**
     * Title of the progress dialog shown while the record loads, taken from the
     * iOS_LoadingPleaseWait key.
     */
    String loadingMessage;
    WsConnection connection;
    XmlParser parser = new XmlParser();
    ProgressDialog progressDialog;
	Bundle extras;
	
	/**
	 * These hold localized label text filled once in onCreate from preference keys, not student
	 * data.
	 */
	public String name;
	public String permId;
	public String gender;
	public String gradeLabel;
	public String homeAddress;
	public String lastNameGoesBy;
	public String nickName;
	public String birthDate;
	public String email;
	public String phone;
	public String homeLanguage;
	public String currentSchool;
	public String homeRoomTeacher;
	public String homeRoomTeacherEmail;
	public String homeRoom;
	public String physicianName;
	public String hospitalName;
	public String hospitalPhone;
	public String dentistName;
	public String dentistOffice;
	public String dentistPhone;
	public String homePhone;
	public String workPhone;
	public String otherPhone;
	public String counselorName;
	public String lockerInfoLabel;
	
	/**
	 * Also label text: studentInfoTitle is the screen title and emergencyLabel is the emergency
	 * button text; the others come from the ForgotSendEmail key and the StringKeys contact keys.
	 */
	public String studentInfoTitle;
	public String emergencyLabel;
	public String sendEmailLabel;
	public String contactLabel;
	public String contactEmailLabel;
		
	/**
	 * The checks go in order: a StudentInfo element, a timeout exception, an exception naming an
	 * html start tag, then an RT_ERROR. A reply matching none of these shows nothing. The progress
	 * dialog is dismissed last in every case.
	 */
	Handler handler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			
			super.handleMessage(msg);
			if(response.indexOf("<StudentInfo") > -1) {
				
				studentInfo = parser.parseStudentDetails(response);
				// Whatever the parser returns, null included, is stored in AppGlobals, where
				// StudentAdditionalInfoActivity reads it offline.
				AppGlobals.setProfileInfo(studentInfo);
				// The additional-info button, hidden in onCreate, turns visible (0 is VISIBLE)
				// only when the record exists and has non-empty additional info.
				if((studentInfo != null) && !studentInfo.getAdditionalInfo().isEmpty()) {
					additionalInfoButton.setVisibility(0);
				}
				StudentInfoAdapter ela = new StudentInfoAdapter(StudentInfoActivity.this, LayoutIds.student_info_list_row, studentInfo);
				studentListView.setAdapter(ela);				
				registerForContextMenu(studentListView);
				
			} else if((response.indexOf("<Exception>The operation timed out") > -1)) {
				
				AlertDialog.Builder builder = new AlertDialog.Builder(StudentInfoActivity.this);
	    		builder.setTitle("Error");
	    		builder.setMessage("The Network is unavailable.");
	    		builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
	    			public void onClick(DialogInterface dialog, int which) {
	    				dialog.cancel();
	    			}
	    		});
	    		AlertDialog alert = builder.create();
	    		alert.show();
				
			} else if(response.indexOf("<Exception>") > -1 && response.indexOf("(position:START_TAG <html>") > -1) {
				
				AlertDialog.Builder builder = new AlertDialog.Builder(StudentInfoActivity.this);
	    		builder.setTitle("Error");
	    		builder.setMessage("School District Server is unavailable.");
	    		builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
	    			public void onClick(DialogInterface dialog, int which) {
	    				dialog.cancel();
	    			}
	    		});
	    		AlertDialog alert = builder.create();
	    		alert.show();
				
			} else if(response.indexOf("<RT_ERROR") > -1) {
				
				// Text of the ERROR_MESSAGE attribute, without its quotes
				String errorMessage = response.substring(response.indexOf("ERROR_MESSAGE=") + 15, response.indexOf(">") - 1);
				AlertDialog.Builder builder = new AlertDialog.Builder(StudentInfoActivity.this);
	    		builder.setTitle("Error");
	    		builder.setMessage(errorMessage);
	    		builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
	    			public void onClick(DialogInterface dialog, int which) {
	    				dialog.cancel();
	    			}
	    		});
	    		AlertDialog alert = builder.create();
	    		alert.show();
				
			}
			progressDialog.dismiss();
		}
	};
	
	/**
	 * Builds a draft mail, stores it in AppGlobals, and then opens the compose screen with
	 * request code 1000. The to text goes into the body, not into a recipient. The recipient is
	 * always in group "Teachers", group id "0", whether it is the teacher or the counselor. The
	 * studentInfo parameter hides the field of the same name.
	 */
	public void composeEmail(String to, final EmergencyContactData studentInfo, boolean toTeacher) {
		
		// Example: a child name text of "Student A" gives the subject "RE: Student A".
		String subject = String.format("RE: %s", childNameView.getText().toString());
		Intent intent = new Intent(StudentInfoActivity.this, SynergyMailComposeActivity.class);
        // The compose screen gets the same extras this screen was started with.
        intent.putExtras(extras);

        DetailItem item = new DetailItem();
		// All four lists start empty; only toRecipients gets an entry here.
		item.toRecipients = new ArrayList<>();
		item.ccRecipients = new ArrayList<>();
		item.attachments = new ArrayList<>();
		item.bccRecipients = new ArrayList<>();
		
		// Example: a to value of "Hello" gives two line breaks, then Hello, a line break and the
		// signature from AppGlobals.getMailRecipients().
		item.body = String.format("<BR><BR>%s<BR>%s", to, AppGlobals.getMailRecipients().signature);
		EmailRecipient sentRecepient = new EmailRecipient();
		
		sentRecepient.addressType = "To";
		sentRecepient.groupName = "Teachers";
		sentRecepient.groupId = "0";
		// orgYearGu is the organization id from the report settings, the same for both kinds of
		// recipient.
		sentRecepient.orgYearGu = AppGlobals.getReportSettings().getOrganizationId();
		
		if(toTeacher) {
			
			// For a teacher, both recipientId and staffGu are the teacher id; the counselor branch
			// does the same with the counselor id.
			sentRecepient.recipientId = studentInfo.getTeacherId();
			sentRecepient.staffGu = studentInfo.getTeacherId();
			sentRecepient.role = "Teacher";
			sentRecepient.displayName = studentInfo.getTeacherName();
			
		} else {
			
			sentRecepient.recipientId = studentInfo.getCounselorId();
			sentRecepient.staffGu = studentInfo.getCounselorId();
			sentRecepient.role = "Counselor";
			sentRecepient.displayName = studentInfo.getCounselorName();
			
		}
		item.toRecipients.add(sentRecepient);		
		item.subject = subject;

		// The draft is stored in AppGlobals before the compose screen starts; the intent itself
		// carries only the extras.
		AppGlobals.setPendingMail(item);		
		startActivityForResult(intent, 1000);
	}
	    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(LayoutIds.studentinfo);
		connection = new WsConnection(this);
		
        titleView = (TextView) findViewById(ResourceIds.titleText);
        childNameView = (TextView) findViewById(ResourceIds.childName);
        gradeView = (TextView) findViewById(ResourceIds.grade);
        orgNameView = (TextView) findViewById(ResourceIds.orgName);
        photoView = (ImageView) findViewById(ResourceIds.photo);
        emergencyButton = (Button) findViewById(ResourceIds.emergencyButton);
        backButton = (Button) findViewById(ResourceIds.backButton);
        homeButton = (Button) findViewById(ResourceIds.homeButton);
        additionalInfoButton = (Button) findViewById(ResourceIds.additionalInfoButton);
        // The emergency button is hidden (4 is INVISIBLE), and no code in this class makes it
        // visible again.
        emergencyButton.setVisibility(4);
        
        studentListView = (ListView) findViewById(ResourceIds.infoList);
		
		// Each label is read by key with the English text as its default, and the locals are then
		// copied into the public fields below.
		SharedPreferences sp = getSharedPreferences("MY_LANGUAGE", 0);
		studentInfoTitle = sp.getString("NavStudentInfo", "Student Information");
        String gradeString = sp.getString("GBGrade", "Grade");
        String backString = sp.getString("Navigation", "Navigation");
        String homeString = sp.getString("Home", "Home");
        emergencyLabel = sp.getString("iOS_Emergency", "Emergency");
		
        String name = sp.getString("MyName", "Name");
        String permId = sp.getString("iOS_PermID", "PermID");
        String gender = sp.getString("iOS_Gender", "Gender");
        String homeAddress = sp.getString("MyHomeAddress", "Home Address");
        String lastNameGoesBy = sp.getString("iOS_LastNameGoesBy", "LastName Goes By");        
        String nickName = sp.getString("iOS_NickName", "NickName");
        String birthDate = sp.getString("iOS_BirthDate", "BirthDate");
        String email = sp.getString("iOS_email", "Email");        
        String phone = sp.getString("iOS_Phone", "Phone");
        String homeLanguage = sp.getString("iOS_HomeLanguage", "Home Language");
        String currentSchool = sp.getString("iOS_CurrentSchool", "Current School");
        String homeRoomTeacher = sp.getString("iOS_HomeRoomTeacher", "HomeRoom Teacher");
        String homeRoomTeacherEmail = sp.getString("iOS_HomeRoomTeacherEmail", "HomeRoom Teacher Email");
        String homeRoom = sp.getString("iOS_HomeRoom", "Home Room");
        
        String physicianName = sp.getString("iOS_PhysicianName", "Physician Name");
        String hospitalName = sp.getString("iOS_HospitalName", "Hospital Name");
        String hospitalPhone = sp.getString("iOS_HospitalPhone", "Hospital Phone");
        String dentistName = sp.getString("iOS_DentistName", "Dentist Name");
        String dentistOffice = sp.getString("iOS_DentistOffice", "Dentist Office");
        String dentistPhone = sp.getString("iOS_DentistPhone", "Dentist Phone");
        String loadingPleaseWait = sp.getString("iOS_LoadingPleaseWait", "Loading... Please Wait");
         
        String homePhone = sp.getString("iOS_HomePhone", "Home Phone");
        String workPhone = sp.getString("iOS_WorkPhone", "Work Phone");
        String otherPhone = sp.getString("iOS_OtherPhone", "Other Phone");
        String counselorName = sp.getString("CounselorName", "Counselor Name");
        sendEmailLabel = sp.getString("ForgotSendEmail", "Send Email");
        contactLabel = sp.getString(StringKeys.contactKey, StringKeys.contactDefault);
        contactEmailLabel = sp.getString(StringKeys.contactEmailKey, StringKeys.contactEmailDefault);
		
		titleView.setText(studentInfoTitle);
		// This bare label is replaced below by the label, a colon and the grade once the extras
		// are read.
		gradeView.setText(gradeString);
		backButton.setText(backString);
		homeButton.setText(homeString);
		emergencyButton.setText(emergencyLabel);
		
		this.name = name;
		this.permId = permId;
		this.gender = gender;
		this.gradeLabel = gradeString;
		this.homeAddress = homeAddress;
		this.lastNameGoesBy = lastNameGoesBy;
		this.nickName = nickName;
		this.birthDate = birthDate;
		this.email = email;
		this.phone = phone;
		this.homeLanguage = homeLanguage;
		this.currentSchool = currentSchool;
		this.homeRoomTeacher = homeRoomTeacher;
		this.homeRoomTeacherEmail = homeRoomTeacherEmail;
		this.homeRoom = homeRoom;
		this.physicianName = physicianName;
		this.hospitalName = hospitalName;
		this.hospitalPhone = hospitalPhone;
		this.dentistName = dentistName;
		this.dentistOffice = dentistOffice;
		this.dentistPhone = dentistPhone;
		this.homePhone = homePhone;
		this.workPhone = workPhone;
		this.otherPhone = otherPhone;
		this.counselorName = counselorName;
		this.loadingMessage = loadingPleaseWait;
		lockerInfoLabel = sp.getString("IOS_LOCKERINFO", "Locker Info");
		
		// extras is required: ChildName, Grade, OrgzName, Image and the int ChildId are read from
		// it, and every screen started from here receives it whole.
		extras = getIntent().getExtras();

        String childName = extras.getString("ChildName");
        String grade = extras.getString("Grade");
        String orgName = extras.getString("OrgzName");
        String image = extras.getString("Image");
        
        childNameView.setText(childName);
        // Example: the label "Grade" and the grade "10" give "Grade:10", with no space, unlike
        // "Grade: 10" on the additional-info screen.
        gradeView.setText(gradeLabel+":"+grade);
        orgNameView.setText(orgName);
        // Image is a Base64 photo; null or empty falls back to the app icon, and both go through
        // AppGlobals.circleCrop.
        if((image != null) && (!image.equalsIgnoreCase(""))) {
        	byte[] imageByte = Base64.decode(image, 0);
			Bitmap bm = BitmapFactory.decodeByteArray(imageByte, 0, imageByte.length);
			photoView.setImageBitmap(AppGlobals.circleCrop(bm));
		} else {
			
			Bitmap bm = ((BitmapDrawable) ContextCompat.getDrawable(getBaseContext(), DrawableIds.icon)).getBitmap();
			photoView.setImageBitmap(AppGlobals.circleCrop(bm));
		}
        
		// The school code and the student GUID are the credentials passed to getStudentInfo.
		final String userName = AppGlobals.getSchoolCode();	
		final String password = AppGlobals.getStudentGuid();
		
			// The additional-info button stays hidden (4 is INVISIBLE) until handler finds
			// additional info in the reply.
			additionalInfoButton.setVisibility(4);
			progressDialog = ProgressDialog.show(this, loadingMessage, "", true, false);
			progressDialog.show();		
			// The request runs off the UI thread: it writes response and then messages handler,
			// which does all the view work.
			Thread triggerEvent = new Thread(new Runnable() {
				
				@Override
				public void run() {
					
					// ChildId is read with getInt, so a missing key gives 0.
					response = connection.getStudentInfo(extras.getInt("ChildId"), userName, password);
		    		handler.sendEmptyMessage(0);
				}
			});
			triggerEvent.start();	
		
		emergencyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				
		    	intent = new Intent(StudentInfoActivity.this, EmergencyActivity.class);
		    	intent.putExtras(extras);
		    	startActivityForResult(intent, 0);
			}
		});
		
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				
		    	finish();
			}
		});
		
		// Tapping the photo goes to an existing NavigationActivity with the same extras, clearing
		// the screens above it.
		photoView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				
		    	intent = new Intent(StudentInfoActivity.this, NavigationActivity.class);
		        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		        intent.putExtras(extras);
		        startActivity(intent);
			}
		});
		
		// Home does the same as back here and only finishes this screen; tapping the photo is what
		// returns to NavigationActivity.
		homeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				
		    	finish();
			}
		});
		
		// Opens StudentAdditionalInfoActivity, which can show offline the record that handler
		// stored in AppGlobals.
		additionalInfoButton.setOnClickListener(new View.OnClickListener() {
		
			@Override
			public void onClick(View v) {
				
		    	intent = new Intent(StudentInfoActivity.this, StudentAdditionalInfoActivity.class);
		        intent.putExtras(extras);
		        startActivity(intent);
			}
		});

	}

	@Override
	protected void onDestroy() {
		// Closes the loading dialog, if it is still up, through AppGlobals.dismissSafely when the
		// screen goes away.
		AppGlobals.dismissSafely(progressDialog);
		super.onDestroy();
	}
}
