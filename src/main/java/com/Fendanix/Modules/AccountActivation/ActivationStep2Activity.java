/*
 * Second activation screen. It collects a first name, last name and activation key, then sends
 * them to the server's PROCESSACTIVATIONKEY method on a background thread. The reply comes back
 * through responseHandler on the UI thread. Text watchers keep the trimmed field values in fields
 * and enable Next only when all three are filled. If the reply contains ParentOrStudentData and
 * XmlParser parses it to a non-null result, the screen adds values from AppGlobals to the incoming
 * extras bundle and starts ActivationStep3Activity. An RT_ERROR reply shows a dialog instead. The
 * username and password passed in the extras authenticate the call.
 */
package com.Fendanix.Modules.AccountActivation;

import app.lookup.LookupHandler;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.JallaVex.StudentVUE.LoginActivity;
import com.JallaVex.Ws.WsConnection;

import app.data.AppGlobals;
import app.data.XmlParser;

import app.resources.LayoutIds;
import app.resources.ResourceIds;

public class ActivationStep2Activity extends Activity {

	Button backButton, nextButton, loginButton;
	TextView stepLabel, headerLabel;
	EditText firstNameInput, lastNameInput, activationKeyInput;
	Intent nextIntent;
	WsConnection connection;
	LookupHandler result;
	XmlParser parser = new XmlParser();
	/**
	 * These hold the trimmed text of the three inputs. They start as "", not null, so the isEmpty
	 * checks in updateNextButton work before any watcher has run.
	 */
	String firstName = "";
	String lastName = "";
	String activationKey = "";
	Bundle args;
	/**
	 * The worker thread in startActivation writes this field. responseHandler reads it after the
	 * worker posts its message.
	 */
	String response;
	String username, password, loadingMessage;
	String formattedName, studentGu;
	ProgressDialog progressDialog;
	
	/**
	 * Next is enabled only when every field has at least one non-space character. For example, a
	 * key typed as "   " trims to "", so Next stays disabled.
	 */
	private void updateNextButton()
	{
		if ((!firstName.isEmpty()) && (!lastName.isEmpty()) && (!activationKey.isEmpty()))
			nextButton.setEnabled(true);
		else
			nextButton.setEnabled(false);
	}
	
	/**
	 * Shows an indeterminate, non-cancelable progress dialog, then makes the server call on a new
	 * thread. callNamedMethod returns the reply string directly rather than through a callback.
	 */
	private void startActivation()
	{
		progressDialog = ProgressDialog.show(ActivationStep2Activity.this, loadingMessage, "", true, false);
		progressDialog.show();
		new Thread(new Runnable() {		
			public void run() {
				// Each user value goes through TextUtils.htmlEncode so XML-special characters
				// cannot break the request. For example, "Smith & Co" is sent as "Smith &amp; Co".
				// Parent is always 0 here.
				String params = "<Parms><Parent>0</Parent><ActivationKey>" + TextUtils.htmlEncode(activationKey) + "</ActivationKey><Firstname>" + TextUtils.htmlEncode(firstName) + "</Firstname><Lastname>" + TextUtils.htmlEncode(lastName) + "</Lastname></Parms>";
				response = connection.callNamedMethod(username, password, params, "PROCESSACTIVATIONKEY");
				// The empty message hands the reply to responseHandler. It was created as a field
				// while the activity was built, so it runs on the UI thread, where dialogs and
				// startActivity are allowed.
				responseHandler.sendEmptyMessage(0);
			}
		}).start();
	}
	
	/**
	 * Branches on substrings of the raw reply. ParentOrStudentData means success and <RT_ERROR
	 * means a server error. A reply with neither marker shows nothing. The progress dialog is
	 * dismissed on every path.
	 */
	Handler responseHandler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			super.handleMessage(message);
			if (response.indexOf("ParentOrStudentData") > -1)
			{
				result = parser.parseParentOrStudentData(response);
				if (result != null)
				{
					// formattedName and studentGu are read from AppGlobals after
					// parseParentOrStudentData returns, not from result itself.
					formattedName = AppGlobals.getServerVersion();
					studentGu = AppGlobals.getStudentNumber();
					nextIntent = new Intent(ActivationStep2Activity.this, ActivationStep3Activity.class);
					// The incoming extras bundle is reused, so keys it already holds, such as
					// urlstring from the privacy screen, also reach step 3.
					args.putString("username", username);
					args.putString("password", password);
					args.putString("formattedName", formattedName);
					args.putString("studentGU", studentGu);
					nextIntent.putExtras(args);
					startActivity(nextIntent);
				}
			}
			else
			{
				if (response.indexOf("<RT_ERROR") > -1)
				{
					// Value of the ERROR_MESSAGE attribute, without its quotes
					String errorMessage = response.substring(response.indexOf("ERROR_MESSAGE=") + 15, response.indexOf(">") - 1);
					// Only this exact message, compared ignoring case, gets the friendly dialog.
					// Any other RT_ERROR goes to AppGlobals.showServerError with the full reply.
					if (errorMessage.equalsIgnoreCase("GetDataFromServer is not a valid method."))
					{
						AlertDialog.Builder dialog = new AlertDialog.Builder(ActivationStep2Activity.this);
						dialog.setTitle("Error");
						dialog.setMessage("Data is not available. Please contact your school.");
						dialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
							}
						});
						dialog.create().show();
					}
					else
						AppGlobals.showServerError(response, ActivationStep2Activity.this);
				}
			}
			progressDialog.dismiss();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(LayoutIds.activation_step2);
		connection = new WsConnection(this);
		
		backButton = (Button) findViewById(ResourceIds.back_button);
		nextButton = (Button) findViewById(ResourceIds.next_button);
		loginButton = (Button) findViewById(ResourceIds.cancel_button);
		stepLabel = (TextView) findViewById(ResourceIds.step2_title);
		headerLabel = (TextView) findViewById(ResourceIds.instructions_text);
		firstNameInput = (EditText) findViewById(ResourceIds.first_name_input);
		lastNameInput = (EditText) findViewById(ResourceIds.last_name_input);
		activationKeyInput = (EditText) findViewById(ResourceIds.activation_key_input);
		
		// The loading text comes from the MY_LANGUAGE preferences. It falls back to the English
		// text when the key is absent.
		SharedPreferences language = getSharedPreferences("MY_LANGUAGE",0);
		loadingMessage = language.getString("iOS_LoadingPleaseWait", "Loading... Please Wait");
		
		// The extras must carry username and password. args is kept because responseHandler adds
		// to it and forwards it.
		args = getIntent().getExtras();
		username = args.getString("username");
		password = args.getString("password");
		
		stepLabel.setText("Step 2 of 3: Activation Key");
		
		backButton.setOnClickListener(new OnClickListener() {	
			public void onClick(View v) {
				finish();
			}
		});
		
		nextButton.setOnClickListener(new OnClickListener() {	
			public void onClick(View v) {
				startActivation();
			}
		});
		
		loginButton.setOnClickListener(new OnClickListener() {	
			public void onClick(View v) {
				// FLAG_ACTIVITY_CLEAR_TOP finishes the activities above an existing LoginActivity
				// in the task, so the activation screens are closed on the way back.
				nextIntent = new Intent(ActivationStep2Activity.this, LoginActivity.class);
				nextIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(nextIntent);
			}
		});
		
		firstNameInput.addTextChangedListener(new TextWatcher() {	
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				firstName = firstNameInput.getText().toString().trim();
				updateNextButton();
			}		
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			public void afterTextChanged(Editable s) {}
		});
		
		lastNameInput.addTextChangedListener(new TextWatcher() {	
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				lastName = lastNameInput.getText().toString().trim();
				updateNextButton();
			}		
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			public void afterTextChanged(Editable s) {}
		});
		
		activationKeyInput.addTextChangedListener(new TextWatcher() {	
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The key is upper-cased and then trimmed, so the server receives it in upper
				// case. For example, " ab12 " becomes "AB12".
				activationKey = activationKeyInput.getText().toString().toUpperCase().trim();
				updateNextButton();
			}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			public void afterTextChanged(Editable s) {}
		});
	}

	@Override
	protected void onDestroy() {
		// Closes any progress dialog still showing before the activity goes away.
		AppGlobals.dismissSafely(progressDialog);
		super.onDestroy();
	}
}
