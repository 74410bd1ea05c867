/*
 * Shows attendance detail for one student, with the header filled from the intent extras and an
 * optional day-code banner. onCreate groups the records from AppGlobals.getAttendance() by course
 * key, keeping each key in the order it first appears. It then flattens the groups into one list,
 * so records of the same course sit next to each other, and hands that list with the extras to
 * AttendanceDetailAdapter. The buttons open the legend, the summary or home, or close this screen,
 * and each passes the same extras on.
 */
package com.JallaVex.StudentVUE;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.data.AttendanceDetailAdapter;
import app.data.AttendanceEntry;
import app.data.AttendanceRecord;
import app.data.AppGlobals;

import resources.AttendanceGroup;
import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.ResourceIds;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AttendDetailActivity extends Activity {

	TextView titleView;
	TextView chosenSchoolView;
	TextView childNameView;
	TextView gradeView;
	TextView schoolNameView;
	TextView periodView;
	ImageView studentImage;
	Button legendButton;
	Button summaryButton;
	Button homeButton;
	Button closeButton;
	RelativeLayout dayCodeLayout;
	ImageView dayCodeIcon;
	TextView dayCodeDescView;
	ListView attendanceList;
	Bundle extras;
	Intent intent;
	String detailsForLabel;
	public String teacherLabel;
	public String courseLabel;
	public String periodLabel;
	public String dayCodeType,dayCodeDesc;
	
	/**
	 * Holds one AttendanceGroup per distinct course key. It is rebuilt on each onCreate.
	 */
	private List groups;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		groups = new ArrayList();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(LayoutIds.activityAttendDetail);
		titleView = (TextView) findViewById(ResourceIds.titleText);
		childNameView = (TextView) findViewById(ResourceIds.childNameText);
		gradeView = (TextView) findViewById(ResourceIds.gradeText);
		schoolNameView = (TextView) findViewById(ResourceIds.schoolNameText);
		periodView = (TextView) findViewById(ResourceIds.periodText);
		studentImage = (ImageView) findViewById(ResourceIds.studentImage);
		legendButton = (Button) findViewById(ResourceIds.legendButton);
		summaryButton = (Button) findViewById(ResourceIds.summaryButton);
		homeButton = (Button) findViewById(ResourceIds.homeButton);
		closeButton = (Button) findViewById(ResourceIds.attendanceButton);
		chosenSchoolView = (TextView) findViewById(ResourceIds.chosenSchoolText);
		attendanceList = (ListView) findViewById(ResourceIds.attendanceList);
		dayCodeDescView = (TextView) findViewById(ResourceIds.dayCodeDescText);
		dayCodeIcon = (ImageView) findViewById(ResourceIds.dayCodeIcon);
		dayCodeLayout = (RelativeLayout) findViewById(ResourceIds.dayCodeLayout);
		
		// Localized labels come from the MY_LANGUAGE preferences, with English defaults when a key
		// is absent.
		SharedPreferences myLanguage = getSharedPreferences(
				"MY_LANGUAGE", MODE_PRIVATE);
		String detailsStr = myLanguage.getString("iOS_AttDetails", "Details");
		String legendStr = myLanguage.getString("Legend", "Legend");
		String summaryStr = myLanguage.getString("Summary", "Summary");
		String attendanceStr = myLanguage.getString("NavAttendance", "Attendance");	
		String teacherStr = myLanguage.getString("Teacher", "Teacher");
		String courseStr = myLanguage.getString("Course", "Course");
		String periodStr = myLanguage.getString("Period", "Period");
		String homeStr = myLanguage.getString("Home", "Home");
		String studentGradeStr = myLanguage.getString("GBGrade", "Grade");
		String detailsForStr = myLanguage.getString("iOS_DetailsFor", "Details For");

		titleView.setText(detailsStr);
		legendButton.setText(legendStr);
		summaryButton.setText(summaryStr);
		closeButton.setText(attendanceStr);
		teacherLabel = teacherStr;
		courseLabel = courseStr;
		periodLabel = periodStr;
		homeButton.setText(homeStr);
		detailsForLabel = detailsForStr;

		extras = getIntent().getExtras();
		childNameView.setText(extras.getString("ChildName"));
		gradeView.setText(studentGradeStr + ":" + extras.getString("Grade"));
		schoolNameView.setText(extras.getString("OrgzName"));
		chosenSchoolView.setText(extras.getString("ChosenSchool"));

		// Type and description of the all-day code that drive the banner below.
		dayCodeType = extras.getString("AllDayCodeType");
		dayCodeDesc = extras.getString("AllDayCodeDesc");
		
		String image = extras.getString("Image");
		
		// A null or empty Base64 photo falls back to the default drawable. Both paths are
		// circle-cropped.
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
		
		int newInt = extras.getInt("ItemIndex");
		
		AttendanceEntry entry = (AttendanceEntry) AppGlobals.getCourses().get(newInt);
		List attendances = AppGlobals.getAttendance();

		// Group the attendance items by their course key
		for (Iterator iter = attendances.iterator(); iter.hasNext();) {
			AttendanceRecord element = (AttendanceRecord) iter.next();
			// Stays -1 when no existing group has this record's course key. The search is linear,
			// so the cost grows with records times groups.
			int groupIndex = -1;

			for (int i = 0; i < groups.size(); i++)
				if (((AttendanceGroup) groups.get(i)).getKey().equals(
						element.getCourseKey())) {
					groupIndex = i;
					break;
				}

			if (groupIndex >= 0)
				((AttendanceGroup) groups.get(groupIndex)).getItems().add(
						element);
			else {
				List items = new ArrayList();
				items.add(element);
				// A new group starts with this record, and its key keeps its first-seen position
				// in groups.
				groups.add(new AttendanceGroup(element.getCourseKey(), items));
			}
		}
	
		// An empty description collapses the banner by zeroing its height. Otherwise the icon is
		// matched on the type's file name, ignoring case, and an empty or unmatched type keeps the
		// layout's icon.
		if (dayCodeDesc.isEmpty())
			dayCodeLayout.getLayoutParams().height = 0;
		else
		{   if(!dayCodeType.isEmpty())
				{
				if (dayCodeType.equalsIgnoreCase("icon_activity.gif"))
					dayCodeIcon.setImageResource(DrawableIds.iconActivity);
				else if (dayCodeType.equalsIgnoreCase("icon_excused.gif"))
					dayCodeIcon.setImageResource(DrawableIds.iconExcused);
				else if (dayCodeType.equalsIgnoreCase("icon_unexcused.gif"))
				    dayCodeIcon.setImageResource(DrawableIds.iconUnexcused);
				else if (dayCodeType.equalsIgnoreCase("icon_tardy.gif")  || dayCodeType.equalsIgnoreCase("icon_unxtardy.gif"))
					dayCodeIcon.setImageResource(DrawableIds.iconTardy);
				}
			dayCodeDescView.setText(dayCodeDesc);
	    }
	
		// For records with keys A, B and A in that order, the groups are A:[r1, r3] and B:[r2], so
		// this list becomes r1, r3, r2.
		List attenandance = new ArrayList();
		for (Iterator iter = groups.iterator(); iter.hasNext();) {
			AttendanceGroup element = (AttendanceGroup) iter.next();
			for (int i = 0; i < element.getItems().size(); i++)
				attenandance.add(element.getItems().get(i));
		}

		// The adapter also receives the extras, so it can read the same intent values shown in the
		// header.
		AttendanceDetailAdapter adapter = new AttendanceDetailAdapter(this,
				LayoutIds.attendanceItem, attenandance, extras);
		attendanceList.setAdapter(adapter);
		registerForContextMenu(attendanceList);

		legendButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				intent = new Intent(AttendDetailActivity.this, LegendsActivity.class);
				intent.putExtras(extras);
				startActivity(intent);
			}
		});

		summaryButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				intent = new Intent(AttendDetailActivity.this, AttendSummaryActivity.class);
				intent.putExtras(extras);
				startActivity(intent);

			}
		});

		closeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Returns to the screen that started this one.
				finish();
			}
		});

		homeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				intent = new Intent(AttendDetailActivity.this, NavigationActivity.class);
				// CLEAR_TOP reuses an existing NavigationActivity in the task and closes the
				// screens above it.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtras(extras);
				startActivity(intent);

			}
		});

        studentImage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
		
				intent = new Intent(AttendDetailActivity.this, NavigationActivity.class);
				intent.putExtras(extras);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);

			}
		});
	}
}
