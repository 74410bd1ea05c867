/*
 * Shows the student's message list, fetched from a web service with the school code and student
 * GUID. onCreate sets up the views, the translated labels from the "MY_LANGUAGE" preferences and
 * which buttons show, based on the "whichscreen" extra. onResume calls fetchMessages, which shows
 * a progress dialog and runs the request on a new thread. That thread stores the raw reply in the
 * shared response field and signals listHandler, which either builds the list adapter or shows an
 * error alert chosen by substrings of the reply. actionHandler runs the same error checks on
 * update and delete replies and refetches the list when either succeeds.
 */
package com.JallaVex.StudentVUE.Messages;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.JallaVex.Ws.WsConnection;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import app.data.AppGlobals;
import app.data.XmlParser;

import app.resources.LayoutIds;
import app.resources.ResourceIds;
import app.resources.StringKeys;

import java.util.List;

import app.mail.MessageAdapter;
import mail.MailMessage;

public class MessagesActivity extends Activity {
	
	WsConnection connection;
	String userName, password;
	/**
	 * Written by the worker thread and read by the handlers only after they are signalled; each
	 * fetch overwrites it.
	 */
	String response, loadingMessage;
	XmlParser parser = new XmlParser();
	/**
	 * Holds what parseAlerts returns; each element is cast to MailMessage when unread messages are
	 * counted.
	 */
	List messages;
	TextView titleView;
	Button leftButton, closeButton;
	ListView messageList;
	MessageAdapter messageAdapter;
	Gson gson = new Gson();
	ProgressDialog progressDialog;
	/**
	 * Launch extras, kept so they can be passed to the MessageAdapter for each row.
	 */
	Bundle extras;
	String whichScreen;

	@Override
	public void onBackPressed()
	{
		Intent mIntent = getIntent();
		mIntent.putExtra("RESULT", "refresh");
		setResult(RESULT_OK, mIntent);
		finish();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(LayoutIds.messagesActivity);
		connection = new WsConnection(this);
		titleView = (TextView) findViewById(ResourceIds.titleText);
		leftButton = (Button) findViewById(ResourceIds.leftButton);
		closeButton = (Button) findViewById(ResourceIds.closeButton);
		messageList = (ListView) findViewById(ResourceIds.messageList);
		
		// Mode 0 is MODE_PRIVATE; each lookup falls back to the English default when no
		// translation is stored.
		SharedPreferences settings = getSharedPreferences("MY_LANGUAGE", 0);
		settings.getString("NavMessages", "Messages");
		String navString = settings.getString("Navigation", "Navigation");
		settings.getString("Home", "Home");
		String loadingString = settings.getString("iOS_LoadingPleaseWait", "Loading... Please Wait");
		String alertsString = settings.getString(StringKeys.alerts, "Alerts");
		String messageString = settings.getString(StringKeys.message, "Message");
		String closeString = settings.getString(StringKeys.close, "Close");
		String mailboxString = settings.getString(StringKeys.mailbox, "MailBox");
		// The title joins two labels, for example "Alerts/Message".
		titleView.setText(alertsString + "/" + messageString);
		leftButton.setText(navString);
		loadingMessage = loadingString;

		// The school code and student GUID stand in as user name and password for the service
		// call.
		userName = AppGlobals.getSchoolCode();
		password = AppGlobals.getStudentGuid();

		extras = getIntent().getExtras();

		whichScreen = extras.getString("whichscreen");

		closeButton.setText(closeString);
		// Replaces the navigation label set above, so the left button always reads as the mailbox
		// label.
		leftButton.setText(mailboxString);

		// From "navigationScreen" only the left button shows, and from "synergyMailScreen" or with
		// no value only Close shows; any other value leaves both visible.
		if(whichScreen != null){
			if(whichScreen.equalsIgnoreCase("navigationScreen"))
				closeButton.setVisibility(View.INVISIBLE);
			else if(whichScreen.equalsIgnoreCase("synergyMailScreen"))
				leftButton.setVisibility(View.INVISIBLE);
		}
		else
			leftButton.setVisibility(View.INVISIBLE);

		// Both buttons only finish, so unlike back they set no result.
		leftButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {

				MessagesActivity.this.finish();
				
			}
		});

		closeButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {

				MessagesActivity.this.finish();
				
			}
		});
		
	}
	
	public void onResume(){
		super.onResume();
		// Refetching on every resume, including the first start after onCreate, keeps the list
		// current after returning from another screen.
		fetchMessages();
	}
	
	private void fetchMessages(){
		// Indeterminate and not cancelable, so it stays up until a handler dismisses it.
		progressDialog = ProgressDialog.show(this, loadingMessage, "", true, false);
		progressDialog.show();
		new Thread(new Runnable() {
			
			public void run() {
				// The network call runs off the UI thread; the handler then does the UI work on
				// the thread it was created on.
				response = connection.getPxpMessages(0, userName, password);
				listHandler.sendEmptyMessage(0);
			}
		}).start();
	}
	
	Handler listHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(progressDialog != null)
				progressDialog.dismiss();
			// The branches are tried in order; a reply that matches none of them dismisses the
			// dialog and leaves the list as it was.
			if(response.contains("<PXPMessagesData"))
			{
				messages = parser.parseAlerts(response);
				messageAdapter = new MessageAdapter(MessagesActivity.this, LayoutIds.messageRow, messages, extras);
				// Counts unread messages; for example, five messages with two unread store 2
				// through setSelectedIndex.
				int count = 0;
				for(int i = 0; i < messages.size(); i++)
				{
					if(!((MailMessage)messages.get(i)).isRead())
						count++;
				}
				AppGlobals.setSelectedIndex(count);
				messageList.setAdapter(messageAdapter);
				// Lets long presses on the rows open a context menu.
				registerForContextMenu(messageList);
			}
			else if(response.contains("<Exception>The operation timed out")){
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(MessagesActivity.this);
				alertDialog.setTitle("Error");
				alertDialog.setMessage("The Network is unavailable.");
				alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int which) {

						dialog.cancel();
					}
				});
				alertDialog.create().show();
			}
			else if(response.contains("<Exception>") && response.contains("position:START_TAG <html>")){
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(MessagesActivity.this);
				alertDialog.setTitle("Error");
				alertDialog.setMessage("School District Server is not available.");
				alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int which) {

						dialog.cancel();
					}
				});
				alertDialog.create().show();
			}
			else if(response.contains("<RT_ERROR")){
				// skip past ERROR_MESSAGE= and its opening quote
				int startErrorMessageIndex = response.indexOf("ERROR_MESSAGE=") + 15;
				// Ends one character before the first ">", which drops the closing quote; for
				// `<RT_ERROR ERROR_MESSAGE="Bad login">` the alert shows Bad login.
				int endErrorMessageIndex = response.indexOf(">") - 1;
				String test = response.substring(startErrorMessageIndex, endErrorMessageIndex);
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(MessagesActivity.this);
				alertDialog.setTitle("Error");
				alertDialog.setMessage(test);
				alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int which) {

						dialog.cancel();
					}
				});
				alertDialog.create().show();
			}

		}
	};
	
	/**
	 * Handles replies to message update and delete requests. Either confirmation refetches the
	 * list, which shows the progress dialog again, while errors get the same alerts as in
	 * listHandler.
	 */
	Handler actionHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(progressDialog != null)
				progressDialog.dismiss();
			// The match is on the exact confirmation text, so a change in wording on the server
			// falls through to the error checks.
			if(response.contains("<Update>Message updated.</Update>"))
				fetchMessages();
			else if(response.contains("<Delete>Record Deleted.</Delete>"))
				fetchMessages();
			else if(response.contains("<Exception>The operation timed out")){
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(MessagesActivity.this);
				alertDialog.setTitle("Error");
				alertDialog.setMessage("The Network is unavailable.");
				alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int which) {

						dialog.cancel();
					}
				});
				alertDialog.create().show();
			}
			else if(response.contains("<Exception>") && response.contains("position:START_TAG <html>")){
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(MessagesActivity.this);
				alertDialog.setTitle("Error");
				alertDialog.setMessage("School District Server is not available.");
				alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int which) {

						dialog.cancel();
					}
				});
				alertDialog.create().show();
			}
			else if(response.contains("<RT_ERROR")){
				int startErrorMessageIndex = response.indexOf("ERROR_MESSAGE=") + 15;
				int endErrorMessageIndex = response.indexOf(">") - 1;
				String test = response.substring(startErrorMessageIndex, endErrorMessageIndex);
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(MessagesActivity.this);
				alertDialog.setTitle("Error");
				alertDialog.setMessage(test);
				alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int which) {

						dialog.cancel();
					}
				});
				alertDialog.create().show();
			}
		}
	};
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		// Acts only on request code 52 when the result is OK and carries at least one extra.
		if(requestCode == 52 && resultCode == RESULT_OK && data != null && data.getExtras() != null && !data.getExtras().isEmpty())
		{
			data.getStringExtra("MessageData");
			
			new TypeToken<MailMessage>(){}.getType();
			
		}
	}
	
	@Override
	protected void onDestroy() {
		// The worker may not have replied yet when the activity is destroyed, so the progress
		// dialog is passed to dismissSafely before teardown.
		AppGlobals.dismissSafely(progressDialog);
		super.onDestroy();
	}
}
