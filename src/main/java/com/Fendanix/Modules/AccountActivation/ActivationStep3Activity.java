/*
 * Final activation screen. The user chooses a username and password, which are sent with studentGu
 * to the server's COMPLETEACTIVATION method on a background thread. Text watchers hold the trimmed
 * inputs and enable Submit once all three are filled and both passwords have at least 6
 * characters. Whether the passwords match is checked only when Submit is clicked. The two save
 * checkboxes decide which username and password are forwarded. If the reply contains AcctResult
 * and parses to a non-null result, LoginActivity opens with the extras plus the account result.
 * RT_ERROR replies show a dialog.
 */
package com.Fendanix.Modules.AccountActivation;

import app.lookup.LookupListHandler;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.TextView;

import com.JallaVex.StudentVUE.LoginActivity;
import com.JallaVex.Ws.WsConnection;

import app.data.AppGlobals;
import app.data.XmlParser;

import app.resources.LayoutIds;
import app.resources.ResourceIds;

public class ActivationStep3Activity extends Activity {

	Button backButton, submitButton, loginButton;
	TextView titleLabel, welcomeLabel;
	EditText usernameInput, passwordInput, confirmPasswordInput;
	CheckBox saveUsernameCheck, savePasswordCheck;
	Intent loginIntent;
	WsConnection connection;
	LookupListHandler result;
	XmlParser helper = new XmlParser();
	String usernameText = "";
	String passwordText = "";
	String confirmPasswordText = "";
	Bundle args;
	String response;
	/**
	 * username and password first hold the extras values and are later changed by the save
	 * checkboxes: checked copies the typed text, unchecked sets "". If a box is never toggled, its
	 * field keeps the incoming value. These fields go to LoginActivity, not to the server.
	 */
	String username, password, loadingMessage;
	String serverUrl;
	String formattedName, studentGu, accountResult;
	ProgressDialog progressDialog;

	/**
	 * Example: a password of "abc123" (6 characters) with a confirmation of "abc12" (5 characters)
	 * keeps Submit disabled. Two different 6-character passwords enable it, because equality is
	 * checked only in the click handler.
	 */
	private void updateSubmitButton()
	{
		if ((!usernameText.isEmpty()) && (!passwordText.isEmpty()) && (!confirmPasswordText.isEmpty()))
		{
			if ((passwordText.length() < 6) || (confirmPasswordText.length() < 6))
				submitButton.setEnabled(false);
			else
				submitButton.setEnabled(true);
		}
		else
			submitButton.setEnabled(false);
	}

	/**
	 * Uses the same pattern as step 2: a non-cancelable progress dialog, then the server call on a
	 * new thread, with the reply handed to responseHandler.
	 */
	private void submitAccount()
	{
		progressDialog = ProgressDialog.show(ActivationStep3Activity.this, loadingMessage, "", true, false);
		progressDialog.show();
		new Thread(new Runnable() {
			public void run() {
				// usernameText and passwordText are html-encoded. studentGu from the extras fills
				// parentgu, and the email element is always sent empty.
				String params = "<Parms><Parent>0</Parent><username>" + TextUtils.htmlEncode(usernameText) + "</username><password>" + TextUtils.htmlEncode(passwordText) + "</password><parentgu>" + studentGu + "</parentgu><email></email></Parms>";
				// Authenticates with the step 2 username and password from the extras bundle, which
				// the save checkboxes do not change.
				response = connection.callNamedMethod(args.getString("username"), args.getString("password"), params, "COMPLETEACTIVATION");
				responseHandler.sendEmptyMessage(0);
			}
		}).start();
	}

	/**
	 * Success is detected by the AcctResult substring. Any reply without it or <RT_ERROR only
	 * dismisses the progress dialog.
	 */
	Handler responseHandler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			super.handleMessage(message);
			if (response.indexOf("AcctResult") > -1)
			{
				result = helper.parseAccountResult(response);
				if (result != null)
				{
					// accountResult is read from AppGlobals.getAuthCode after parseAccountResult
					// returns, not from result.
					accountResult = AppGlobals.getAuthCode();
					loginIntent = new Intent(ActivationStep3Activity.this, LoginActivity.class);
					// Overwrites the incoming username and password keys with the checkbox-chosen
					// values. LoginActivity therefore gets the new text, "", or the original
					// extras values, following the rules on these fields.
					args.putString("username", username);
					args.putString("password", password);
					args.putString("urlstring", serverUrl);
					// cb_UserName and cb_Password carry the checkbox states. whichscreen and
					// showactivation are fixed values on this path.
					args.putBoolean("cb_UserName", saveUsernameCheck.isChecked());
					args.putBoolean("cb_Password", savePasswordCheck.isChecked());
					args.putString("account_result", accountResult);
					args.putString("whichscreen", "CreateAccount");
					args.putBoolean("showactivation", true);
					loginIntent.putExtras(args);
					// CLEAR_TOP finishes the activation screens above an existing LoginActivity,
					// so Back does not return to them.
					loginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(loginIntent);
				}
			}
			else
			{
				if (response.indexOf("<RT_ERROR") > -1)
				{
					// Value of the ERROR_MESSAGE attribute, without its quotes
					String errorMessage = response.substring(response.indexOf("ERROR_MESSAGE=") + 15, response.indexOf(">") - 1);
					// This check uses the same error text as step 2 but shows a different message.
					if (errorMessage.equalsIgnoreCase("GetDataFromServer is not a valid method."))
					{

						AlertDialog.Builder dialog = new AlertDialog.Builder(ActivationStep3Activity.this);
						dialog.setTitle("Error");
						dialog.setMessage("Something went wrong, did not update data.");
						dialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
							}
						});
						dialog.create().show();
					}
					else
						AppGlobals.showServerError(response, ActivationStep3Activity.this);
				}
			}
			// Runs on every branch, including a reply with neither marker.
			progressDialog.dismiss();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(LayoutIds.activation_step3);
		connection = new WsConnection(this);

		titleLabel = (TextView) findViewById(ResourceIds.step3_title);
		welcomeLabel = (TextView) findViewById(ResourceIds.instructions_text);
		backButton = (Button) findViewById(ResourceIds.back_button);
		submitButton = (Button) findViewById(ResourceIds.next_button);
		loginButton = (Button) findViewById(ResourceIds.cancel_button);
		usernameInput = (EditText) findViewById(ResourceIds.username_input);
		passwordInput = (EditText) findViewById(ResourceIds.password_input);
		confirmPasswordInput = (EditText) findViewById(ResourceIds.confirm_password_input);
		saveUsernameCheck = (CheckBox) findViewById(ResourceIds.save_username_check);
		savePasswordCheck = (CheckBox) findViewById(ResourceIds.save_password_check);

		titleLabel.setText("Step 3 of 3: Create username and password");

		// The extras must carry username, password, urlstring, formattedName and studentGU.
		// ActivationStep2Activity adds the last two, and urlstring arrives through the reused
		// bundle.
		args = getIntent().getExtras();
		username = args.getString("username");
		password = args.getString("password");
		serverUrl = args.getString("urlstring");
		formattedName = args.getString("formattedName");
		studentGu = args.getString("studentGU");
		welcomeLabel.setText("Welcome " + formattedName + ". To complete your account activation you will need to create your username and password. Remember that passwords are case sensitive. Your password can consist of numbers and letters and must be a minimum of 6 characters in length");

		backButton.setOnClickListener(new OnClickListener() {	
			public void onClick(View v) {
				finish();
			}
		});

		loginButton.setOnClickListener(new OnClickListener() {	
			public void onClick(View v) {
				loginIntent = new Intent(ActivationStep3Activity.this, LoginActivity.class);
				loginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(loginIntent);
			}
		});

		submitButton.setOnClickListener(new OnClickListener() {	
			public void onClick(View v) {
				// The trimmed passwords are compared case-sensitively. A mismatch shows a dialog
				// and sends nothing to the server.
				if (passwordText.equals(confirmPasswordText))
					submitAccount();
				else
				{
					AlertDialog.Builder dialog = new AlertDialog.Builder(ActivationStep3Activity.this);
					dialog.setTitle("Message");
					dialog.setMessage("Passwords do not match.");
					dialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					});
					dialog.create().show();
				}
			}
		});

		saveUsernameCheck.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Copies the username as typed at the moment the box is checked. Later edits to
				// the field are not picked up until the box is toggled again.
				if (isChecked == false)
					username = "";
				else
					username = usernameText;
			}
		});

		savePasswordCheck.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The password box behaves the same way: its value is captured when the box is
				// checked, and unchecking clears it to "".
				if (isChecked == false)
					password = "";
				else
					password = passwordText;
			}
		});

		usernameInput.addTextChangedListener(new TextWatcher() {	
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				usernameText = usernameInput.getText().toString().trim();
				updateSubmitButton();
			}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			public void afterTextChanged(Editable s) {}
		});

		passwordInput.addTextChangedListener(new TextWatcher() {	
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Passwords are trimmed like the username, so leading and trailing spaces do not
				// count toward the 6-character minimum and are not sent.
				passwordText = passwordInput.getText().toString().trim();
				updateSubmitButton();
			}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			public void afterTextChanged(Editable s) {}
		});

		confirmPasswordInput.addTextChangedListener(new TextWatcher() {	
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				confirmPasswordText = confirmPasswordInput.getText().toString().trim();
				updateSubmitButton();
			}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			public void afterTextChanged(Editable s) {}
		});
	}

	@Override
	protected void onDestroy() {
		// Closes any progress dialog still showing when the activity is destroyed.
		AppGlobals.dismissSafely(progressDialog);
		super.onDestroy();
	}
}
