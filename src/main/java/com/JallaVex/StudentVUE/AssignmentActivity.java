/*
 * Shows one course's assignment entries for the student whose name, grade, school and photo come
 * from the starting intent's extras. onCreate reads the course from AppGlobals.getClasses() at the
 * Sel_Item index, stores its entries with AppGlobals.setSessions, and displays the first entry. It
 * then wires buttons that pass the shared extras bundle on to the summary, standards, details,
 * home and web screens. showCourseMenu lists the same entries in a popup, and selectCourse swaps
 * the list adapter and records the chosen index. The click handlers read assignmentIndex and
 * selectedIndex, so they always act on the entry picked last.
 */
package com.JallaVex.StudentVUE;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.data.AssignmentAdapter;
import app.data.AssignmentDetails;
import app.data.CourseEntry;
import app.data.GradeItem;
import app.data.AppGlobals;

import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.ResourceIds;

import popup.PopupItem;
import popup.PopupList;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the assignments of one course. The course is chosen by the "Sel_Item" extra, which indexes
 * AppGlobals.getClasses(). Each CourseEntry in that course is an entry the user can switch
 * between.
 */
public class AssignmentActivity extends Activity {

	Intent intent;
	TextView titleView;
	TextView childNameView;
	TextView gradeView;
	TextView schoolNameView;
	TextView periodView;
	TextView courseTitleView;
	TextView assignmentView;
	ImageView studentImage;
	ImageButton navButton;
	ImageButton mailButton;
	Button gradesButton;	
	Button homeButton;
	Button gradeBookButton;
	Button standardsButton;
	Button webViewButton;
	ImageView iconView;
	List standards;
	ListView assignmentList;
	Bundle extras;
	List assignments;
	List courses;
	/**
	 * Index into assignments of the entry the Summary and Standards buttons read. It starts at 0
	 * and selectCourse sets it to the same value as selectedIndex.
	 */
	int assignmentIndex;
	int selectedIndex;
	public String pointsLabel;
	public String scoreLabel;
	/**
	 * Numeric form of the course's cut-off text. It stays 0 when that text is empty and is handed
	 * to the details screen as courseCutOffValueVal.
	 */
	float courseCutOff = 0;
	String staffEmail;
	

	public AssignmentActivity() {
		selectedIndex = 0;
		// Created here rather than in onCreate, so the addAll calls in onCreate and in the
		// standards handler always have a list to fill.
		standards = new ArrayList();
	}

	/**
	 * Builds the course popup from AppGlobals.getSessions(), labelling each entry as
	 * "name(grade)". Each item's id equals its list index, so a popup position maps straight back
	 * to an entry.
	 */
	protected void showCourseMenu(View v)
    {
        // onCreate sets the sessions to this course's entries, so popup positions line up with
        // indexes into assignments unless the sessions are replaced in between.
        List currentClasses = AppGlobals.getSessions();
       
        PopupList popup = new PopupList(this);
        List addedClassesList = new ArrayList();
        
        for(int i = 0; i < currentClasses.size(); i++){
        	
        	CourseEntry elements = (CourseEntry) currentClasses.get(i);
        	addedClassesList.add(elements.getName()+"("+elements.getGrade()+")");
        }
        AppGlobals.measureColumnWidth(this, addedClassesList, false);  
        
        for(int i = 0; i < currentClasses.size(); i++){
        	CourseEntry classEntry = (CourseEntry) currentClasses.get(i);
        	popup.addItem(new PopupItem(i, classEntry.getName()+"("+classEntry.getGrade()+")"));

        }
        
        popup.setActionMenuListener(new PopupList.ActionMenuListener() {
            @Override
            public void onActionSelected(PopupList popup, int position,int ident) {
            	PopupItem newPop = popup.getItem(position);
            	
                // The item's label becomes the header text, and the popup position is used as the
                // entry index.
                selectCourse(newPop.getText(),position);
            }
        });
        popup.show(v);
    }
	
    /**
     * Shows the entry at the popup position, which indexes assignments directly.
     * selectedIndex is the popup position. Item clicks and the standards screen later use it as an
     * index into assignments.
     */
    public void selectCourse(String sessionString,int selectedItem)
    {   
    	selectedIndex = selectedItem;
    	assignmentIndex = selectedItem;
    	assignmentView.setText(sessionString);

		// Only the pass where i equals selectedItem does any work. An out-of-range position leaves
		// the list and the Summary button as they were, but the header text and student id are
		// still set below.
		for(int i = 0; i < assignments.size(); i++){
			CourseEntry courseItem = (CourseEntry) assignments.get(i);
			if (i == selectedItem)
			{   	assignmentList.removeAllViewsInLayout();
			
				AssignmentAdapter adapter = new AssignmentAdapter(this, LayoutIds.assignmentItem, courseItem);		        
				assignmentList.setAdapter(adapter);
				registerForContextMenu(assignmentList);
				// INVISIBLE hides the Summary button but keeps its space, so the button row does
				// not shift between entries.
				gradesButton.setVisibility(courseItem.getGradeList().size() < 1 ? View.INVISIBLE : View.VISIBLE);
				break;
			}
		}  
		// Receives the same label text that onCreate passes for the first entry.
		AppGlobals.setStudentId(sessionString);
				
    } 
	
	protected void onCreate(Bundle savedInstanceState) {
		// Any exception during setup lands in the catch below, which finishes the activity. That
		// covers missing extras, a bad Sel_Item index or a cut-off that Float.parseFloat rejects.
		try{
			super.onCreate(savedInstanceState);
		    requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(LayoutIds.activityAssignment);
	
			titleView = (TextView) findViewById(ResourceIds.titleText);
			childNameView = (TextView) findViewById(ResourceIds.childNameText);
			gradeView = (TextView) findViewById(ResourceIds.gradeText);
			schoolNameView = (TextView) findViewById(ResourceIds.schoolNameText);
			periodView = (TextView) findViewById(ResourceIds.periodText);
			courseTitleView = (TextView) findViewById(ResourceIds.courseTitleText);
			studentImage = (ImageView) findViewById(ResourceIds.studentImage);
			gradesButton = (Button) findViewById(ResourceIds.summaryButton);
			homeButton = (Button) findViewById(ResourceIds.homeButton);
			gradeBookButton = (Button) findViewById(ResourceIds.gradeBookButton);
			standardsButton = (Button) findViewById(ResourceIds.standardsButton);
			webViewButton = (Button) findViewById(ResourceIds.webViewButton);
			
			iconView = (ImageView) findViewById(ResourceIds.headerIcon);
			navButton = (ImageButton) findViewById(ResourceIds.navButton);
			mailButton = (ImageButton) findViewById(ResourceIds.mailButton);
			RelativeLayout chooseStudentButton = (RelativeLayout) findViewById(ResourceIds.chooseCourseLayout);
			iconView.setImageResource(DrawableIds.assignmentIcon);
			standardsButton.setVisibility(View.GONE);

			assignmentList = (ListView) findViewById(ResourceIds.assignmentList);
			
			// Localized strings come from the MY_LANGUAGE preferences, and the English text is the
			// fallback when a key is absent.
			SharedPreferences myLanguage = getSharedPreferences("MY_LANGUAGE",MODE_PRIVATE);			
			String homeworkStr = myLanguage.getString("GBAssignment", "Assignment");
			String summaryStr = myLanguage.getString("Summary", "Summary");
			String homeStr = myLanguage.getString("Home", "Home");
			String gradebookStr = myLanguage.getString("NavGradeBook", "Grade Book");
			String gradeStr = myLanguage.getString("GBGrade","Grade");
			String scoreStr = myLanguage.getString("GBScore", "Score");
			String pointsStr = myLanguage.getString("GBPoints", "Points");

			String assignment="";

			assignmentView = (TextView) findViewById(ResourceIds.assignmentText);
			titleView.setText(homeworkStr);
			gradesButton.setText(summaryStr);
			homeButton.setText(homeStr);
			gradeBookButton.setText(gradebookStr);
			scoreLabel = scoreStr;
			// Points label stays empty when AppGlobals.isAvailable() is true.
			if (AppGlobals.isAvailable())
				pointsLabel ="";
			else
				pointsLabel = pointsStr;
			// If the intent has no extras, getExtras returns null, the next line throws, and the
			// catch closes the screen.
			extras = getIntent().getExtras();
			childNameView.setText(extras.getString("ChildName"));
			gradeView.setText(gradeStr + ":" + extras.getString("Grade"));
			schoolNameView.setText(extras.getString("OrgzName"));
			periodView.setText(extras.getString("SelectedPeriod"));
			
			String image = extras.getString("Image");
			
			// The photo arrives as Base64 text. A null or empty value falls back to the default
			// drawable, and both paths are circle-cropped the same way.
			if(image != null && !image.equalsIgnoreCase("")){
			byte[] decodedString = Base64.decode(image, Base64.DEFAULT);
			Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
			studentImage.setImageBitmap(AppGlobals.circleCrop(decodedByte));
			}
			else{
				
				BitmapDrawable bitmapD = (BitmapDrawable) ContextCompat.getDrawable(getBaseContext(), DrawableIds.defaultStudentImage);
				Bitmap decodedByte = bitmapD.getBitmap();
				
				studentImage.setImageBitmap(AppGlobals.circleCrop(decodedByte));
			}

			
			// Bundle.getInt returns 0 for a missing Sel_Item, so an absent extra selects the first
			// course.
			courses = AppGlobals.getClasses();
			assignments = ((GradeItem) courses.get(extras
					.getInt("Sel_Item"))).getCourseEntries();
					
			// A cut-off of "59.5" becomes 59.5f, and an empty string keeps 0.
			if (((GradeItem) courses.get(extras.getInt("Sel_Item"))).getCutOff().length() >0){
				courseCutOff = Float.parseFloat(((GradeItem) courses.get(extras
					.getInt("Sel_Item"))).getCutOff());
				
			}else{
				courseCutOff = 0;
			}
			
			// Publishes these entries so that showCourseMenu builds its popup from the same list.
			AppGlobals.setSessions(assignments);
			String course = "";
			// The course label is preferred. Without one, the title is "period: teacher", so
			// period 3 gives "3: " followed by the teacher text.
			if (((GradeItem) courses.get(extras.getInt("Sel_Item"))).getLabel() != null)
				course = ((GradeItem) courses.get(extras
					.getInt("Sel_Item"))).getLabel();
			else
				course = ((GradeItem) courses.get(extras
						.getInt("Sel_Item"))).getPeriod() + ": " + ((GradeItem) courses.get(extras
							.getInt("Sel_Item"))).getTeacher();
	
			courseTitleView.setText(course);
	
			// For a first entry named "Q1" with score "88%" and grade "B", the header reads "Q1:
			// 88%(B)". An empty grade drops the parentheses. With no entries, a dialog appears and
			// the header stays empty.
			if (assignments.size() > 0) {
				CourseEntry courseItem = (CourseEntry) assignments.get(0);
				if(courseItem.getGrade().length() >  0)
					assignment = courseItem.getName() + ": " + courseItem.getScore() + "("+courseItem.getGrade()+")";
				else
					assignment = courseItem.getName() + ": " + courseItem.getScore();
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("Message");
				builder.setMessage("No Assignments found.");
				builder.setPositiveButton("Ok",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
							}
						});
				AlertDialog dialog = builder.create();
				dialog.show();
			}
			
			assignmentView.setText(assignment);
			AppGlobals.setStudentId(assignment);
	
			assignmentList.removeAllViewsInLayout();
			// The adapter is only attached when entries exist. Otherwise the list stays empty
			// while the dialog above is shown.
			if (assignments.size() > 0)
			{
				AssignmentAdapter adapter = new AssignmentAdapter(this, LayoutIds.assignmentItem,
						(CourseEntry) assignments.get(0));
		    
				assignmentList.setAdapter(adapter);
				registerForContextMenu(assignmentList);
			}
			// assignmentIndex is 0 until an entry is picked in the course popup, so standards come
			// from the first entry here.
			if (!assignments.isEmpty())
					standards.addAll(((CourseEntry)assignments.get(assignmentIndex)).getStandards());
			if (standards.size() < 1)		    
		    	standardsButton.setVisibility(View.GONE);
			// When scores are hidden, the web-view button is collapsed by zeroing its layout
			// height rather than by changing its visibility.
			if(!((GradeItem)courses.get(extras.getInt("Sel_Item"))).isScoreVisible()){
				LayoutParams params = (LayoutParams) webViewButton.getLayoutParams();
				  params.height = 0;
			}
			
			chooseStudentButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					showCourseMenu(v);
				}
			});
			// Final so the click listener can capture it. It is filled here from the first entry
			// and refilled on each click from the entry picked in the course popup.
			final List gradeList = new ArrayList();
			if (assignments != null && !assignments.isEmpty())
			{
				gradeList.addAll(((CourseEntry)assignments.get(assignmentIndex)).getGradeList());
				if (gradeList.size() < 1)
					gradesButton.setVisibility(View.INVISIBLE);
			}
			// Captured by the click handlers below and sent as the Title extra.
			final String title = course;
			gradesButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Reloads grades from the entry currently chosen, so a pick in the popup after
					// onCreate is reflected here.
					if (!assignments.isEmpty())
					{
						gradeList.clear();
						gradeList.addAll(((CourseEntry)assignments.get(assignmentIndex)).getGradeList());
					}
					if (gradeList.size() < 1)
					{    AlertDialog.Builder builder = new AlertDialog.Builder(AssignmentActivity.this);
			         	builder.setTitle("Message");
			         	builder.setMessage("No Grades Posted");
			         	builder.setPositiveButton("Ok", new DialogInterface.OnClickListener(){
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();					
							}          		
			         	});
			         
			         	AlertDialog dialog = builder.create();
			         	dialog.show();     
			         	return;	
					}
					else
						AppGlobals.setTermList(gradeList);
	
					intent = new Intent(AssignmentActivity.this, GBSummaryDetailsActivity.class);
					// extras is the bundle from the starting intent, so Title and every later key
					// added to it travel with each intent started from this screen.
					extras.putString("Title", title);
					intent.putExtras(extras);
					startActivity(intent);
				}
	
			});
			
			standardsButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) { 
	
					if (!assignments.isEmpty())
					{
						standards.clear();
						standards.addAll(((CourseEntry)assignments.get(assignmentIndex)).getStandards());
					}
					if (standards.size() < 1)
				    {  AlertDialog.Builder builder = new AlertDialog.Builder(AssignmentActivity.this);
			           	builder.setTitle("Message");
			           	builder.setMessage("No Standards present");
			           	builder.setPositiveButton("Ok", new DialogInterface.OnClickListener(){
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();					
							}          		
			           	});
			         
			           	AlertDialog dialog = builder.create();
			           	dialog.show();     
			           	return;	
					}
					// Teachers are loaded from the selectedIndex entry, while standards come from
					// assignmentIndex. selectCourse keeps the two indexes equal.
					AppGlobals.setTeachers(((CourseEntry)assignments.get(selectedIndex)).getAssignments());
					AppGlobals.setCachedClasses(standards);
					intent = new Intent(AssignmentActivity.this,AssignShowAllStandardsDetailsActivity.class);
					extras.putString("Title", title);
					intent.putExtras(extras);
					startActivity(intent);
				}
	
			});
			
			assignmentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The row position is used directly as an index into the chosen entry's
					// assignment list. The item is published through AppGlobals before the details
					// screen opens.
					AssignmentDetails item = (AssignmentDetails)((CourseEntry)assignments.get(selectedIndex)).getAssignments().get(position);
					AppGlobals.setCurrentRegistration(item);
					intent = new Intent(AssignmentActivity.this, AssignDetailsActivity.class);
					extras.putString("Title", title);
					extras.putInt("AssItemSelected", position);	
					extras.putFloat("courseCutOffValueVal", courseCutOff);
					intent.putExtras(extras);
					startActivityForResult(intent, 0);
					
					}
			});
	
			homeButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					intent = new Intent(AssignmentActivity.this, NavigationActivity.class);
					intent.putExtras(extras);
					// FLAG_ACTIVITY_CLEAR_TOP closes the activities above an existing
					// NavigationActivity in the task, this one included, instead of stacking a new
					// copy.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
	
			});
	
			studentImage.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					intent = new Intent(AssignmentActivity.this, NavigationActivity.class);
					intent.putExtras(extras);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
			});
	
			gradeBookButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Returns to the screen that started this one.
					finish();
				}
	
			});
	
		}catch(Exception exp)
		{
			// The return skips the mail and web-view wiring below, which would otherwise run on
			// views and data that were never set up.
			finish();
			return;
			
		}
		
		// Runs only after the setup above succeeded; a failed setup has already finished the screen.
		if(courses != null && courses.get(extras.getInt("Sel_Item"))!= null)
			staffEmail = ((GradeItem) courses.get(extras.getInt("Sel_Item"))).getStaffEmail();
		
		// In debug mode, the mail button is hidden and gets no listener.
		if (AppGlobals.isDebugMode())
		{	mailButton.setVisibility(View.INVISIBLE);
		}
		else
		{
			if(mailButton != null)
				
				mailButton.setOnClickListener(new View.OnClickListener() {		
				public void onClick(View v) {
				
			   		// staffEmail is read at click time, so it holds the value set after setup.
			   		String toMail = staffEmail;
			   		
			   		// The external mail sender is tried first. When it returns false,
			   		// AppGlobals.composeMail builds the message from the course item with empty
			   		// subject and body arguments.
			   		if(!com.Fendanix.Modules.SynergyMail.MailSender.sendMail(AssignmentActivity.this, AppGlobals.getSelectedSort(), toMail))
			   		{
				   		//Composing mail via mail composer
				   		GradeItem item = (GradeItem) courses.get(extras.getInt("Sel_Item"));
				   		AppGlobals.composeMail(item, "", "", AssignmentActivity.this,extras);
			   		}
				}
			});
		}
		
		webViewButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				 
				 intent=new Intent(AssignmentActivity.this,WebViewOnlyActivity.class);
				 // whichScreen tells the web-view screen which page to open. The key is written
				 // into the shared extras bundle.
				 extras.putString("whichScreen", "GRADEBOOK");
				 intent.putExtras(extras);
				 startActivity(intent);
				
			}
		});
	}
}
