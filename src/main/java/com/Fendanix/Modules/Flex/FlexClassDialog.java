/*
 * Edits one flex section inside a dialog on larger screens, working like FlexClassActivity but
 * tied to the FlexActivity that opens it. The constructor stores the section and flags and takes
 * the owner's intent extras; onCreate fills the views and wires the buttons. submitComments builds
 * the update request, with an optional removal flag, and sends it on a worker thread. On success
 * responseHandler refreshes the owner by calling loadSchedule and closes the dialog; on an error
 * it shows the message and leaves the dialog open.
 */
package com.Fendanix.Modules.Flex;

import torvevex.TorveVexListing;
import torvevex.SectionInfo;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.JallaVex.Ws.WsConnection;

import app.data.AppGlobals;
import app.data.XmlParser;

import app.resources.LayoutIds;
import app.resources.ResourceIds;

public class FlexClassDialog extends Dialog implements View.OnClickListener
{
	SectionInfo section;
	XmlParser service = new XmlParser();
	WsConnection connection;
	/**
	 * The activity that opened the dialog; the dialog uses its context for messages and its
	 * loadSchedule to refresh after a successful update.
	 */
	FlexActivity owner;
	Bundle extras;
	Button cancelButton, saveButton;
	TextView nameText, gradeText, roomText, seatsText;
	EditText commentsEdit;

	String username, sessionToken;
	String response, request;
	/**
	 * Holds the remove button, despite the name; supportingClearFlag is the boolean that decides
	 * whether it shows.
	 */
	Button supportingClear;
	boolean supportingClearFlag;
	boolean clearSelection;

	public FlexClassDialog(FlexActivity activity, SectionInfo section, boolean supportingClear, boolean clearSelection)
	{
		super(activity);
		// Called here because a window feature has to be requested before content is set, which
		// happens in onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		owner = activity;
		connection = new WsConnection(owner);
		// The owner's extras provide the "username" entry that onCreate reads.
		extras = owner.getIntent().getExtras();
		this.section = section;
		this.supportingClearFlag = supportingClear;
		this.clearSelection = clearSelection;
	}

	/**
	 * A field initializer, so it runs during construction on the thread that creates the dialog,
	 * which is the UI thread when FlexActivity.openClass builds it.
	 */
	Handler responseHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			TorveVexListing responseData = service.parseTestScores(response);

			if(!responseData.getException().isEmpty())
			{
				AppGlobals.showMessage("StudentVUE", responseData.getException(), owner);
				return;
			}

			// The reload shows the owner's progress dialog and refetches the schedule, then this
			// dialog closes.
			owner.loadSchedule();
			dismiss();
		}
	};
	
	private void submitComments(boolean remove)
	{
		final String comments = commentsEdit.getText().toString().trim();

		StringBuilder b = new StringBuilder();
		b.append("<Parms>");
		b.append("<SectionGU>");
		b.append(section.getSectionGU());
		b.append("</SectionGU>");
		b.append("<Date>");
		b.append(section.getDate());
		b.append("</Date>");
		b.append("<Comments>");
		// htmlEncode escapes characters such as <, > and & so the comment text stays inside its
		// element.
		b.append(TextUtils.htmlEncode(comments));
		b.append("</Comments>");

		// Only a removal adds this element, so a save and a removal differ by this tag alone.
		if(remove) b.append("<RemoveStudentFromSection>true</RemoveStudentFromSection>");
		
		b.append("</Parms>");
		request = b.toString();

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
	
	@Override public void onClick(View view)
	{
		int id = view.getId();
		if(id == ResourceIds.cancelButton)
		{
			cancel();
		}
		else if(id == ResourceIds.removeButton)
		{
			submitComments(true);
		}
		else if(id == ResourceIds.saveButton)
		{
			submitComments(false);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds.flexClassDialog);

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		username = extras.getString("username");
		sessionToken = AppGlobals.getStudentGuid();

		cancelButton = (Button)findViewById(ResourceIds.cancelButton);
		saveButton = (Button)findViewById(ResourceIds.saveButton);
		supportingClear = (Button)findViewById(ResourceIds.removeButton);
		// The remove button shows only when clearing is supported and the student already holds
		// this section. INVISIBLE keeps its space in the layout.
		if(!supportingClearFlag || !section.getSelected())
		{
			supportingClear.setVisibility(View.INVISIBLE);
		}
		else supportingClear.setVisibility(View.VISIBLE);

		nameText = (TextView)findViewById(ResourceIds.titleText);
		gradeText = (TextView)findViewById(ResourceIds.teacherText);
		roomText = (TextView)findViewById(ResourceIds.roomText);
		seatsText = (TextView)findViewById(ResourceIds.seatsText);
		commentsEdit = (EditText)findViewById(ResourceIds.commentsEdit);

		// Max minus total. For example, 30 and 28 show 2 open seats.
		int openSeats = section.getMaxStudents() - section.getTotalStudents();

		nameText.setText(section.getTitle());
		gradeText.setText(section.getTeacherName());
		roomText.setText("Room: " + section.getRoomName());
		seatsText.setText("Open Seats: " + openSeats);
		commentsEdit.setText(section.getReason());

		cancelButton.setOnClickListener(this);
		saveButton.setOnClickListener(this);
		supportingClear.setOnClickListener(this);
		
		// Sends the removal request as soon as the dialog is created, using the saved reason as
		// the comment. On success the owner reloads and the dialog closes by itself.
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
