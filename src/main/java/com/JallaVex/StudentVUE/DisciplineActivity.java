/*
 * Shows a student's discipline incidents and detention hours. onCreate reads localized labels from
 * the MY_LANGUAGE preferences, fills the header and photo from the intent extras, opens a blocking
 * progress dialog, and starts a worker thread that stores the web service's XML reply in response
 * and signals mHandler. On the main thread mHandler does one of two things: it binds the parsed
 * incident rows to the list and shows their count, or it turns a timeout, an HTML-page exception
 * or an RT_ERROR reply into an alert. It then dismisses the dialog. The detention total, served
 * hours and remaining balance are worked out in onCreate from the extras alone, apart from the
 * fetch.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.JallaVex.Ws.WsConnection;

import app.data.AppGlobals;
import app.data.DisciplineAdapter;
import app.data.XmlParser;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.List;

import app.resources.DrawableIds;
import app.resources.ResourceIds;
import app.resources.LayoutIds;

public class DisciplineActivity extends Activity{
	public SharedPreferences prefs;
	/**
	 * Localized labels copied from preferences in onCreate; gradeLabel also prefixes the grade
	 * shown in the header.
	 */
	public String nameText, permIdText, gender, gradeLabel, currentSchool;
	TextView childName, grade, orgz, disctitle,disCount,detentionHoursTotal,servedL, balanceLabel,
	titleR, balanceRL,balanceRH, incidents, servedR;
	RelativeLayout balanceRela;
	ImageView studentImage;
	Button backButton, homeButton;
	ListView listview;
	Bundle extras;
	Intent intent;
	ProgressDialog dialog;
	WsConnection webService;
	XmlParser parser = new XmlParser();
	/**
	 * response is written by the worker thread and read by mHandler; loadingMessage becomes the
	 * progress dialog's title.
	 */
	String response, loadingMessage;
	/**
	 * Bound to the main thread, so the list, the count and any alert are set there after the
	 * worker's single message.
	 */
	Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String xmlRegisterResponse = response;
            // A StudentDisciplineListing opening tag marks a data reply, and the whole reply is
            // handed to parseRooms.
            if(xmlRegisterResponse.indexOf("<StudentDisciplineListing ") > -1){
            	List disciplineRoomList = parser.parseRooms(xmlRegisterResponse);
	 	        DisciplineAdapter adapter = new DisciplineAdapter(DisciplineActivity.this, LayoutIds.disciplineItem, disciplineRoomList, extras);
	 	        listview.setAdapter(adapter);    	
	 	        registerForContextMenu(listview);
	 	        // The incident count shown is the number of rows the adapter holds.
	 	        disCount.setText(String.valueOf(adapter.getCount()));
            }else{
        		if(xmlRegisterResponse.indexOf("<Exception>The operation timed out") > -1){
	            		AlertDialog.Builder builder2 = new AlertDialog.Builder(DisciplineActivity.this);
	                    builder2.setTitle("Error");
	                    builder2.setMessage("The Network is unavailable.");
	                    builder2.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
	                        public void onClick(DialogInterface dialog, int id) {
	                             dialog.cancel();
	                        }
	                   });
	                   AlertDialog alert11 = builder2.create();
	                   alert11.show();	
	            	}else{
	            		// An exception that reports a parse position at an html start tag is shown
	            		// as the district server being down.
	            		if(xmlRegisterResponse.indexOf("<Exception>") > -1 && xmlRegisterResponse.indexOf("(position:START_TAG <html>") > -1){
	            			AlertDialog.Builder builder2 = new AlertDialog.Builder(DisciplineActivity.this);
	                        builder2.setTitle("Error");
	                        builder2.setMessage("School District Server is unavailable.");
	                        builder2.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
	                            public void onClick(DialogInterface dialog, int id) {
	                                 dialog.cancel();
	                            }
	                       });
	                       AlertDialog alert11 = builder2.create();
	                       alert11.show();	
	            		}else{
	            			if(xmlRegisterResponse.indexOf("<RT_ERROR") > -1){
			            		// 15 skips ERROR_MESSAGE= (14 characters) plus the opening quote,
			            		// and the end stops one before the first '>' in the reply, e.g.
			            		// ERROR_MESSAGE="Denied"> gives Denied; that first '>' must close
			            		// this tag.
			            		String errorText = xmlRegisterResponse.substring(xmlRegisterResponse.indexOf("ERROR_MESSAGE=") + 15, (xmlRegisterResponse.indexOf(">") -1));
				            		AlertDialog.Builder builder2 = new AlertDialog.Builder(DisciplineActivity.this);
				                    builder2.setTitle("Error");
				                    builder2.setMessage(errorText);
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
            }
            // Dismissed after every branch, including a reply that matched none of them and showed
            // nothing.
            dialog.dismiss();
        }
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		 super.onCreate(savedInstanceState);
		 requestWindowFeature(Window.FEATURE_NO_TITLE);
		 setContentView(LayoutIds.discipline);
		 webService = new WsConnection(DisciplineActivity.this);
		 disctitle =(TextView) findViewById(ResourceIds.pageTitle);
		 childName =(TextView) findViewById(ResourceIds.childName);
		 grade =(TextView) findViewById(ResourceIds.grade);
		 orgz =(TextView) findViewById(ResourceIds.orgzName);
		 studentImage = (ImageView) findViewById(ResourceIds.studentImage);
		 // The navigation button is held as backButton; both it and Home just finish the activity.
		 backButton = (Button) findViewById(ResourceIds.navigationButton);
		 homeButton = (Button) findViewById(ResourceIds.homeButton);
		 disCount = (TextView)findViewById(ResourceIds.disciplineCount );
		 detentionHoursTotal = (TextView)findViewById(ResourceIds.detentionHoursTotalLabel );
		 balanceLabel = (TextView)findViewById(ResourceIds.detentionHoursTotal );
		 servedL = (TextView)findViewById(ResourceIds.servedLabel );
		 servedR = (TextView)findViewById(ResourceIds.served );
		 titleR = (TextView)findViewById(ResourceIds.balanceLabel );
		 balanceRL = (TextView)findViewById(ResourceIds.balance );
		 balanceRH = (TextView)findViewById(ResourceIds.balanceDetail );
		 incidents = (TextView)findViewById(ResourceIds.incidentsLabel);
		 balanceRela = (RelativeLayout)findViewById(ResourceIds.balanceLayout );
		 listview = (ListView) findViewById(ResourceIds.disciplineList);
		 
		 prefs = getSharedPreferences("MY_LANGUAGE", MODE_PRIVATE);
		 String disciplinePG = prefs.getString("NavDiscipline",  "Discipline");
		 // This local label shadows the grade TextView field, which is why the view is reached as
		 // this.grade below.
		 String grade = prefs.getString("GBGrade", "Grade");
		 String navi = prefs.getString("Navigation", "Navigation");
		 String home = prefs.getString("Home", "Home");
		 String name = prefs.getString("MyName", "Name");
		 String pemrid = prefs.getString("iOS_PermID", "PermID");
		 String gender = prefs.getString("iOS_Gender", "Gender");
		 String current = prefs.getString("iOS_CurrentSchool", "Current School");
		 String loadingPRchild = prefs.getString("iOS_LoadingPleaseWait","Loading... Please Wait");
		 String stotal = prefs.getString("IOS_TOTAL_INCIDENTS","Total Incidents");
		 String dtotal = prefs.getString("IOS_TOTAL_DETENTION_HOURS","Total");
		 String sServed = prefs.getString("IOS_SERVED","Served");
		 String sBalance = prefs.getString("IOS_DETENTIONBALANCE","Balance");
		 
		 disctitle.setText(disciplinePG);
		 // Replaced below by the label joined with the student's grade from extras.
		 this.grade.setText(grade);
		 backButton.setText(navi);
		 homeButton.setText(home);
		 nameText = name;
		 permIdText = pemrid;
		 this.gender = gender;
		 this.gradeLabel = grade;
		 currentSchool = current;
		 loadingMessage = loadingPRchild;
		 incidents.setText(stotal);
		 detentionHoursTotal.setText(dtotal);
		 servedL.setText(sServed);
		 titleR.setText(sBalance);
		
		 
		 extras = getIntent().getExtras();
		 childName.setText(extras.getString("ChildName"));
		 // Uses gradeLabel, the preference value stored above, e.g. "Grade" and "10" give
		 // Grade:10.
		 this.grade.setText(gradeLabel + ":"+ extras.getString("Grade"));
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
		
		 // The dialog is indeterminate and not cancelable, so the user waits until mHandler
		 // dismisses it.
		 dialog = ProgressDialog.show(DisciplineActivity.this, loadingMessage, "", true, false);
		 dialog.show();
		 // The network call runs off the main thread; its result reaches the views only through
		 // mHandler.
		 new Thread(new Runnable(){
		     public void run() {
		    	 response = webService.getDiscipline(extras.getInt("ChildId"), schoolCode,studentGuid);
		         mHandler.sendEmptyMessage(0);
		     }
		 }).start(); 
		 
		backButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		 studentImage.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
			        intent = new Intent(DisciplineActivity.this, NavigationActivity.class);
			        intent.putExtras(extras);
			        // CLEAR_TOP finishes any activities above an existing NavigationActivity in
			        // the task, so that screen ends up on top instead of being stacked again.
			        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			        startActivity(intent);  			        
				}
			});
		 homeButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		  
		//balance handle
		 String balance = extras.getString("DiscDetHoursTotal");
		 // Detention hours arrive as text in extras; an empty value hides its label and value, and
		 // text that does not parse as a number counts as 0.
		 String served = extras.getString("DiscDetHoursServed");
		 Double balancetotal = 0.0;
		 Double servedtotal = 0.0;
		 if(balance.isEmpty()){
			 detentionHoursTotal.setVisibility(View.INVISIBLE);
			 balanceLabel.setVisibility(View.INVISIBLE);
		 }else{
			 balanceLabel.setText(balance);
			 try{
				 balancetotal = Double.parseDouble(balance);
			 }catch(NumberFormatException np){
				 balancetotal = 0.0;
			 }
		 }
		 if (served.isEmpty()){
			 servedL.setVisibility(View.INVISIBLE);
			 servedR.setVisibility(View.INVISIBLE);
		 }else{
			 servedR.setText(served);
			 try{
				 servedtotal = Double.parseDouble(served);
			 }catch(NumberFormatException np){
				 servedtotal = 0.0;
			 }
		 }
		 // The balance row is hidden only when both values are empty; otherwise a missing side
		 // counts as 0, e.g. total 4 with served empty gives 4.00.
		 if(balance.isEmpty() && served.isEmpty()){
			 balanceRL.setVisibility(View.INVISIBLE);
			 balanceRH.setVisibility(View.INVISIBLE);
			 titleR.setVisibility(View.INVISIBLE);
		 }else{
			 Double total = 0.0;
			 // Balance is total minus served; zero or below shows 0.00, otherwise #.00 formatting
			 // applies, e.g. 5.5 - 2 = 3.5 shows 3.50, while 3 - 2.5 shows .50 because # drops a
			 // leading zero.
			 total = balancetotal - servedtotal;
			 NumberFormat formatter = new DecimalFormat("#.00"); 
			 if(total <=0){
				 balanceRL.setText("0.00");
			 }else{
				 balanceRL.setText(String.valueOf(formatter.format(total)));
			 }
		 }
	}

	@Override
	protected void onDestroy() {
		// Hands the progress dialog to AppGlobals.dismissSafely before super, since the activity
		// can be destroyed before mHandler has dismissed it.
		AppGlobals.dismissSafely(dialog);
		super.onDestroy();
	}
}
