/*
 * Edits one flex section on small screens: it rebuilds the section from the JSON extra, shows its
 * title, teacher, room, open seats and saved reason, and lets the user save a comment or leave the
 * section. Each action sends an XML request to the web service on a worker thread. responseHandler
 * then parses the reply on the main thread and either shows the error or sets result -1 and
 * finishes, which makes FlexActivity reload. When the ClearSelection extra is true, the removal
 * request goes out as soon as the screen is created.
 */
package com.Fendanix.Modules.Flex;

import torvevex.SectionInfo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.JallaVex.StudentVUE.NavigationActivity;
import com.JallaVex.Ws.WsConnection;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import app.data.AppGlobals;
import app.data.XmlParser;

import app.resources.LayoutIds;
import app.resources.ResourceIds;

import torvevex.TorveVexListing;

import java.lang.reflect.Type;

public class FlexClassActivity extends Activity implements View.OnClickListener
{
	SectionInfo section;
	XmlParser service = new XmlParser();
	WsConnection connection;
	ProgressDialog loadingDialog;
	RelativeLayout backLayout;
	Button closeButton, navigateButton;
	Button saveButton, removeButton;
	TextView nameText, periodText, roomText, seatsText;
	EditText commentsEdit;
	/**
	 * An empty intent, attached only so setResult has data to carry.
	 */
	Intent result;
	Bundle extras;
	
	String username, sessionToken;
	String flexSectionJson;
	String response, request;
	boolean supportingClear;
	boolean clearSelection;

	/**
	 * Created with the activity on the UI thread; handleMessage reads response only after the
	 * worker thread has stored it.
	 */
	Handler responseHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) 
		{
			if(loadingDialog != null)
				loadingDialog.dismiss();
			
			TorveVexListing responseData = service.parseTestScores(response);
			
			// On an error the message is shown and the screen stays open, so the user can retry or
			// back out without the list reloading.
			if(!responseData.getException().isEmpty())
			{
				AppGlobals.showMessage("StudentVUE", responseData.getException(), FlexClassActivity.this);
				return;
			}
			
			result = new Intent();
			// -1 is the value of RESULT_OK, which FlexActivity.onActivityResult matches with
			// request code 0 to reload the schedule.
			setResult(-1, result);
			finish();
		}
	};
	
	@Override
	public void onClick(View view) 
	{
		int id = view.getId();
		if(id == ResourceIds.classBackLayout)
		{
			finish();
		}
		else if(id == ResourceIds.closeButton)
		{
			// Returns to the navigation screen with the same extras. FLAG_ACTIVITY_CLEAR_TOP
			// removes the activities above an existing instance of it on the task's back stack.
			Intent intent = new Intent(view.getContext(), NavigationActivity.class);
			intent.putExtras(extras);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
		else if(id == ResourceIds.cancelButton)
		{
			finish();
		}
		else if(id == ResourceIds.saveButton)
		{
			final String comments = commentsEdit.getText().toString().trim(); 
			// htmlEncode escapes characters such as <, > and & so the user's text stays inside the
			// Comments element. The section ID and date are added as they are.
			request = "<Parms><SectionGU>" + section.getSectionGU() + "</SectionGU><Date>" + section.getDate() + "</Date><Comments>" + TextUtils.htmlEncode(comments) + "</Comments></Parms>"  ; 
			
			new Thread(new Runnable() 
			{
				@Override
				public void run() 
				{
					response = connection.callNamedMethod(username, sessionToken, request, "UpdateTorveVex");
					responseHandler.sendEmptyMessage(0);
				}
			}).start();
		}
		else if(id == ResourceIds.removeButton)
		{
			final String comments =commentsEdit.getText().toString().trim(); 
			// The same request as a save, plus RemoveStudentFromSection set to true, which asks
			// the service to take the student out of the section.
			request = "<Parms><SectionGU>" + section.getSectionGU() + "</SectionGU><Date>" + section.getDate() + "</Date><Comments>" + TextUtils.htmlEncode(comments) + "</Comments><RemoveStudentFromSection>true</RemoveStudentFromSection></Parms>"; 
			
			new Thread(new Runnable() 
			{
				@Override
				public void run() 
				{
					response = connection.callNamedMethod(username, sessionToken, request, "UpdateTorveVex");
					responseHandler.sendEmptyMessage(0);
				}
			}).start();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(LayoutIds.flexClassActivity);
		
		connection = new WsConnection(this);
		
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		extras = getIntent().getExtras();
		username = extras.getString("username");
		sessionToken = AppGlobals.getStudentGuid();
		// This is the JSON that FlexActivity.openClass wrote with Gson, turned back into a
		// SectionInfo just below.
		flexSectionJson = getIntent().getStringExtra("Flex Section");
		supportingClear = extras.getBoolean("SupportingClearButton");
		clearSelection = extras.getBoolean("ClearSelection");
		
		Gson gson = new Gson();
		Type type = new TypeToken<SectionInfo>(){}.getType();
		section = gson.fromJson(flexSectionJson, type);
		
		backLayout = (RelativeLayout)findViewById(ResourceIds.classBackLayout);
		closeButton = (Button)findViewById(ResourceIds.closeButton);
		navigateButton = (Button)findViewById(ResourceIds.cancelButton);
		saveButton = (Button)findViewById(ResourceIds.saveButton);
		removeButton = (Button)findViewById(ResourceIds.removeButton);
		// The remove button shows only when clearing is supported, the student already holds this
		// section, and a teacher did not make the selection. INVISIBLE keeps its space in the
		// layout.
		if(!supportingClear || !section.getSelected() || section.getTeacherSelected())
		{
			removeButton.setVisibility(View.INVISIBLE);
		}
		else removeButton.setVisibility(View.VISIBLE);
			
		nameText = (TextView)findViewById(ResourceIds.titleText);
		periodText = (TextView)findViewById(ResourceIds.teacherText);
		roomText = (TextView)findViewById(ResourceIds.roomText);
		seatsText = (TextView)findViewById(ResourceIds.seatsText);
		commentsEdit = (EditText)findViewById(ResourceIds.commentsEdit);
		
		// Computed as max minus total. For example, 25 and 22 give 3 open seats.
		int openSeats = section.getMaxStudents() - section.getTotalStudents();
		
		nameText.setText(section.getTitle());
		periodText.setText(section.getTeacherName());
		roomText.setText("Room: " + section.getRoomName());
		seatsText.setText("Open Seats: " + openSeats);
		commentsEdit.setText(section.getReason());
		
		backLayout.setOnClickListener(this);
		closeButton.setOnClickListener(this);
		navigateButton.setOnClickListener(this);
		saveButton.setOnClickListener(this);
		removeButton.setOnClickListener(this);
		
		// Sends the removal request at once, using the saved reason that was just placed in the
		// comments box. On success the screen finishes without any further input.
		if(clearSelection)
		{
			final String comments = commentsEdit.getText().toString().trim(); 
			request = "<Parms><SectionGU>" + section.getSectionGU() + "</SectionGU><Date>" + section.getDate() + "</Date><Comments>" + TextUtils.htmlEncode(comments) + "</Comments><RemoveStudentFromSection>true</RemoveStudentFromSection></Parms>"; 
			
			new Thread(new Runnable() 
			{
				@Override
				public void run() 
				{
					response = connection.callNamedMethod(username, sessionToken, request, "UpdateTorveVex");
					responseHandler.sendEmptyMessage(0);
				}
			}).start();
		}
	}
	
}
