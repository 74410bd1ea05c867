/*
 * Builds the student picker. It parses the student list for the current data version, clears the
 * global downloading flag and last error, and shows each student through StudentListAdapter with
 * the intent's extras. Logout finishes this screen, and login opens MainActivity on top of it.
 */
package com.JallaVex.StudentVUE;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.data.AppGlobals;
import app.data.StudentListAdapter;
import app.data.XmlParser;

import app.resources.LayoutIds;
import app.resources.ResourceIds;

import java.util.List;

public class StudentListActivity extends Activity {
	
	Button loginButton;
	Button logoutButton;
	TextView titleView;
	Intent intent;
	List students;
	RelativeLayout layout;
	XmlParser parser = new XmlParser();
	
	/**
	 * Localized text for showing events, read from the iOS_ShowEvents key and kept in a public
	 * field.
	 */
	public String showEventsLabel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(LayoutIds.student_list);
		
		loginButton = (Button) findViewById(ResourceIds.loginButton);
		logoutButton = (Button) findViewById(ResourceIds.logoutButton);
		titleView = (TextView) findViewById(ResourceIds.titleText);
		layout = (RelativeLayout) findViewById(ResourceIds.studentListLayout);
		ListView listView = (ListView) findViewById(ResourceIds.studentList);
		
		SharedPreferences sp = getSharedPreferences("MY_LANGUAGE", 0);
        String student_List = sp.getString("iOS_StudentList", "Student List");
        String login = sp.getString("Login", "Login");
        String logout = sp.getString("Logout", "Logout");
        String showEvents = sp.getString("iOS_ShowEvents", "Show Events");
		
		Bundle extras = getIntent().getExtras();
		
		String district = AppGlobals.getDataVersion();
		// The list is parsed from the data version held in AppGlobals, with this activity as the
		// context.
		students = parser.parseStudentList(district, this);

		// Both values are reset each time this list is created, so an earlier download state or
		// error does not carry over.
		AppGlobals.setDownloading(false);
		AppGlobals.setLastError(null);
		
		titleView.setText(student_List);
		loginButton.setText(login);
		logoutButton.setText(logout);
		
		showEventsLabel = showEvents;
		// extras is null when the intent has none, and it is passed to the adapter as it is.
		listView.setAdapter(new StudentListAdapter(this, LayoutIds.studentListRow, students, extras));
				
		registerForContextMenu(listView);
        
        logoutButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				
		        finish();
			}
		});
		
		loginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				
				intent = new Intent(StudentListActivity.this, MainActivity.class);
				// MainActivity starts on top, and this list stays in the back stack beneath it.
				startActivity(intent);
			}
		});
	}
}
