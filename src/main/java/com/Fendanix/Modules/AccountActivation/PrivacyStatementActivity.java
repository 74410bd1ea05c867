/*
 * First activation screen. In onCreate it fetches the acknowledgement text from the server's
 * GETACKTEXT method on a background thread, authenticated by the username and password in the
 * incoming extras. responseHandler shows the title and HTML body when the reply contains
 * AckStatment and parses to a non-null result. Continue re-puts username, password and urlstring
 * into the same extras and forwards them to ActivationStep2Activity; Back finishes the screen.
 */
package com.Fendanix.Modules.AccountActivation;

import app.lookup.LookupItemHandler;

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
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.JallaVex.Ws.WsConnection;

import app.data.AppGlobals;
import app.data.XmlParser;

import app.resources.LayoutIds;
import app.resources.ResourceIds;

public class PrivacyStatementActivity extends Activity {

	Button backButton, nextButton;
	TextView titleLabel;
	WebView statementView;
	WsConnection connection;
	LookupItemHandler result;
	XmlParser helper = new XmlParser();
	String username, password;
	String response;
	Bundle args;
	String serverUrl;
	String loadingMessage;
	ProgressDialog progressDialog;
	
	/**
	 * Runs on the UI thread once the worker posts its message. It branches on substrings of the
	 * reply and dismisses the progress dialog on every path.
	 */
	Handler responseHandler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			super.handleMessage(message);
			if (response.indexOf("AckStatment") > -1)
			{
				result = helper.parseAckStatement(response);
				
				if (result != null)
				{
					// The title and HTML body come from AppGlobals.getSourceUrl and
					// getEncryptedKey after parseAckStatement returns, not from result itself.
					String title = AppGlobals.getSourceUrl();
					titleLabel.setText(title);
					
					String htmlText = AppGlobals.getEncryptedKey();
					// The body is rendered as UTF-8 HTML with empty base and history URLs.
					statementView.loadDataWithBaseURL("", htmlText, "text/html", "UTF-8", "");
				}
			}
			else
			{
				if (response.indexOf("<RT_ERROR") > -1)
				{
					// Value of the ERROR_MESSAGE attribute, without its quotes
					String errorMessage = response.substring(response.indexOf("ERROR_MESSAGE=") + 15, response.indexOf(">") - 1);
					// Only this exact message, compared ignoring case, gets the friendly dialog.
					// Any other RT_ERROR goes to AppGlobals.showServerError.
					if (errorMessage.equalsIgnoreCase("GetSpecialEdData is not a valid method."))
					{

						AlertDialog.Builder dialog = new AlertDialog.Builder(PrivacyStatementActivity.this);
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
						AppGlobals.showServerError(response, PrivacyStatementActivity.this);
				}
			}
			progressDialog.dismiss();
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(LayoutIds.privacy_statement);
		connection = new WsConnection(this);
		
		titleLabel = (TextView) findViewById(ResourceIds.privacy_title);
		statementView = (WebView) findViewById(ResourceIds.privacy_web_view);
		backButton = (Button) findViewById(ResourceIds.cancel_button);
		nextButton = (Button) findViewById(ResourceIds.continue_button);
		
		SharedPreferences language = getSharedPreferences("MY_LANGUAGE",0);
		loadingMessage = language.getString("iOS_LoadingPleaseWait", "Loading... Please Wait");
		
		args = getIntent().getExtras();
		username = args.getString("username");
		password = args.getString("password");
		serverUrl = args.getString("urlstring");

		
		// The request starts in onCreate, before the button listeners are attached. The
		// non-cancelable dialog covers the screen until the reply arrives.
		progressDialog = ProgressDialog.show(PrivacyStatementActivity.this, loadingMessage, "", true, false);
		progressDialog.show();
		new Thread(new Runnable() {		
			public void run() {
				String params = "<Parms><Parent>0</Parent></Parms>";
				response = connection.callNamedMethod(username, password, params, "GETACKTEXT");
				responseHandler.sendEmptyMessage(0);
			}
		}).start();
		
		backButton.setOnClickListener(new OnClickListener() {	
			public void onClick(View v) {
				finish();
			}
		});
		
		// Continue does not depend on whether the statement loaded; it only forwards the extras.
		nextButton.setOnClickListener(new OnClickListener() {	
			public void onClick(View v) {
				Intent intent = new Intent(PrivacyStatementActivity.this, ActivationStep2Activity.class);
				args.putString("username", username);
				args.putString("password", password);
				args.putString("urlstring", serverUrl);
				intent.putExtras(args);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Closes any progress dialog still showing when the activity is destroyed.
		AppGlobals.dismissSafely(progressDialog);
		super.onDestroy();
	}
}
