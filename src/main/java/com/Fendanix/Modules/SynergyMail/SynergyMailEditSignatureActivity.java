/*
 * Edits the mail signatures for new messages and for replies, plus the forward-email setting. On
 * open, onCreate fills the fields from the FolderListResult held in AppGlobals and takes its
 * labels from the "MY_LANGUAGE" preferences, with English defaults. saveSignature converts the
 * text to HTML, builds an XML request and calls the server on a background thread. When the call
 * returns, responseHandler runs on the main thread and reads the shared response field. On success
 * it updates the cached FolderListResult and finishes with a refresh result; otherwise it shows an
 * error dialog.
 */
package com.Fendanix.Modules.SynergyMail;

import mail.FolderListResult;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.JallaVex.Ws.WsConnection;

import app.data.AppGlobals;
import app.data.RequestBuilder;

import logging.Logger;

import app.resources.StringKeys;
import app.resources.DrawableIds;
import app.resources.ResourceIds;
import app.resources.LayoutIds;

//*=================================================================
//*
//* This class is for Synergy Mail Edit signature activity screen
//*
//*=================================================================
public class SynergyMailEditSignatureActivity extends Activity implements View.OnFocusChangeListener {

	/**
	 * Created in onCreate; saveSignature calls it from a worker thread.
	 */
	WsConnection connection;
	ProgressDialog progressDialog ;
	Bundle extras;
	String sessionId;
	String sessionToken;
	/**
	 * Written by the worker thread before it sends the empty message, then read by
	 * responseHandler.
	 */
	String response;
	String loadingMessage;
	Button saveButton;
	Button cancelButton;
	CheckBox forwardCheckBox;
	TextView forwardAddressView;
	TextView forwardLabel;
	EditText newSignatureEditText;
	EditText replyEditText;
	
	
	//*=================================================================
	//*
	//* This method is called to save the signature data entered by user
	//*
	//*=================================================================
	void saveSignature()
	{
		final RequestBuilder data = new RequestBuilder();
		
		// Html.toHtml keeps the text styling. The same HTML is written back into the cache on
		// success, and onCreate reads it with Html.fromHtml.
		data.addParameter("NewSignature", AppGlobals.encodeValue(Html.toHtml(newSignatureEditText.getText()),false));
		data.addParameter("ReplySignature", AppGlobals.encodeValue(Html.toHtml(replyEditText.getText()),false));
		
		if (forwardCheckBox.isChecked())
		{
			data.addParameter("ForwardEmailSetting", "true");
		}
		else
		{
			data.addParameter("ForwardEmailSetting", "false");
		}
		
		// These locals capture the session values at the moment Save is pressed, for use inside
		// the Runnable.
		final String sessionIdLocal = sessionId;
		final String sessionTokenLocal = sessionToken;
		
		// Bundle.getInt returns 0 when "ChildId" is absent, so the request then carries 0 as the
		// child id.
		final String xml = data.buildXml("SynergyMailSignatureXML", "<childIntID>" + extras.getInt("ChildId") + "</childIntID>");
		
		Logger.log(xml);
		
		// The dialog is indeterminate and not cancelable, which blocks input until the handler
		// dismisses it.
		progressDialog = ProgressDialog.show(this, loadingMessage, "", true, false);
		progressDialog.show();
		
		// The network call runs off the main thread, and its result is handed back through
		// responseHandler.
		new Thread(new Runnable()
		{
			public void run()
			{
				response = connection.callNamedMethod(sessionIdLocal, sessionTokenLocal, xml, "SynergyMailSaveSignatures");
				responseHandler.sendEmptyMessage(0);
			}
		}).start();
	}
	
	/**
	 * The no-argument Handler binds to the Looper of the thread that builds the activity, which is
	 * the main thread, so the dialogs and toasts in handleMessage run on the UI thread.
	 */
	Handler responseHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			
			// The branches are checked in order, and this text (or the saved SynergyMailSignatureXML
			// record) in the response is taken as a successful save. A response that matches no
			// branch only dismisses the progress dialog, with no message shown.
			if (response.contains("org.ksoap2.serialization.SoapObject cannot be cast to org.ksoap2.serialization.SoapPrimitive") || response.contains("<SynergyMailSignatureXML"))
			{
				// -1 is Activity.RESULT_OK. The "RESULT" extra set to "refresh" is passed back to
				// the caller.
				Intent intent = getIntent();
				intent.putExtra("RESULT", "refresh");
				setResult(-1, intent);

				// The cached object is updated in place, so later reads of
				// AppGlobals.getFolderListResult see the new signatures without reloading.
				FolderListResult signature = AppGlobals.getFolderListResult();
				signature.signature = Html.toHtml(newSignatureEditText.getText());
				signature.replySignature = Html.toHtml(replyEditText.getText());
				
				if (forwardCheckBox.isChecked())
				{
					signature.forwardEmail = true;
				}
				else
				{
					signature.forwardEmail = false;
				}
				
				Toast.makeText(SynergyMailEditSignatureActivity.this, "Signature Saved!", Toast.LENGTH_SHORT).show();
				finish();
			}
			else if (response.contains("<Exception>The operation timed out"))
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(SynergyMailEditSignatureActivity.this);

				builder.setTitle("Error");
				
				builder.setMessage("The Network is unavailable.");
				builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() 
				{
					public void onClick(DialogInterface dialog, int which) 
					{						
						dialog.cancel();
					}
				});

				builder.create().show();
			}
			else if (response.contains("<Exception>") && response.contains("position:START_TAG <html>"))
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(SynergyMailEditSignatureActivity.this);

				builder.setTitle("Error");
				
				builder.setMessage("School District Server is not available.");
				builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() 
				{
					public void onClick(DialogInterface dialog, int which) 
					{						
						dialog.cancel();
					}
				});

				builder.create().show();
			}
			else if (response.contains("<RT_ERROR"))
			{
				// The message text is taken from after the opening quote up to the quote before
				// the first ">". For example, <RT_ERROR ERROR_MESSAGE="Bad input"> yields Bad
				// input.
				String errorMessage = response.substring(response.indexOf("ERROR_MESSAGE=") + "ERROR_MESSAGE=".length() + 1, response.indexOf(">") - 1);
				
				AlertDialog.Builder builder = new AlertDialog.Builder(SynergyMailEditSignatureActivity.this);

				builder.setTitle("Error");
				builder.setMessage(errorMessage);
				builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() 
				{
					public void onClick(DialogInterface dialog, int which) 
					{						
						dialog.cancel();
					}
				});

				builder.create().show();
			}
			
			// Runs after every branch, including the success branch that has already called
			// finish().
			progressDialog.dismiss();
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(LayoutIds.synergy_mail_edit_signature);
		connection = new WsConnection(this);
		
		cancelButton = (Button)findViewById(ResourceIds.close_button);
		saveButton = (Button)findViewById(ResourceIds.save_button);
		replyEditText = (EditText)findViewById (ResourceIds.reply_signature_edit);
		newSignatureEditText = (EditText)findViewById (ResourceIds.new_signature_edit);
		forwardCheckBox = (CheckBox)findViewById (ResourceIds.forward_checkbox);
		forwardAddressView = (TextView)findViewById (ResourceIds.forward_address_text);
		forwardLabel = (TextView)findViewById (ResourceIds.forward_label);
		TextView newMessageLabel = (TextView) findViewById(ResourceIds.new_message_label);
		TextView repliesLabel = (TextView) findViewById(ResourceIds.replies_label);
		TextView titleLabel = (TextView) findViewById(ResourceIds.title_text);
		String loading, myCancel, editSignatures, save, newMessageTxt, replyTxt, forwardTxt;
		// Each label is looked up in the saved language strings, with the English text used as the
		// fallback.
		SharedPreferences preferences = getSharedPreferences("MY_LANGUAGE", Context.MODE_PRIVATE);
		loading = preferences.getString("iOS_LoadingPleaseWait", "Loading... Please Wait");
		myCancel = preferences.getString("MyCancel", "Cancel");
		editSignatures = preferences.getString(StringKeys.EDIT_SIGNATURES, "Edit Signatures");
		save = preferences.getString(StringKeys.SAVE, "Save");
		newMessageTxt = preferences.getString(StringKeys.NEW_MESSAGE, "New Message");
		replyTxt = preferences.getString(StringKeys.REPLIES_FORWARDS, "Replies/Forwards");
		forwardTxt = preferences.getString(StringKeys.ENABLE_FORWARDING, "Enable Forwarding");
		
		loadingMessage = loading;
		extras = getIntent().getExtras();
		// The school code is what is sent as the session id in callNamedMethod.
		sessionId = AppGlobals.getSchoolCode();
		sessionToken = AppGlobals.getSessionToken();
		
		FolderListResult signature = AppGlobals.getFolderListResult();
		
		newSignatureEditText.setText(Html.fromHtml(signature.signature));
		replyEditText.setText(Html.fromHtml(signature.replySignature));
		cancelButton.setText(myCancel);
		saveButton.setText(save);
		titleLabel.setText(editSignatures);
		forwardLabel.setText(forwardTxt);
		newMessageLabel.setText(newMessageTxt);
		repliesLabel.setText(replyTxt);
		
		// The starting backgrounds are set by hand here. The focus listeners are attached further
		// down and only change the backgrounds on later focus changes.
		newSignatureEditText.requestFocus();
		newSignatureEditText.setBackgroundResource(DrawableIds.edit_text_focused);
		replyEditText.setBackgroundResource(DrawableIds.edit_text_normal);
		
		FolderListResult folderInfo = AppGlobals.getFolderListResult();
		
		// The forwarding checkbox, address and label are hidden when forwarding is off or there is
		// no forward address. INVISIBLE keeps their space in the layout.
		if (!folderInfo.forwardingEnabled || folderInfo.forwardAddress.length() == 0)
		{
			forwardCheckBox.setVisibility(View.INVISIBLE);
			forwardAddressView.setVisibility(View.INVISIBLE);
			forwardLabel.setVisibility(View.INVISIBLE);
		}
		
		if (signature.forwardEmail)
		{
			forwardCheckBox.setChecked(true);
		}
		else
		{
			forwardCheckBox.setChecked(false);
		}
		
		// The address text is filled in even when the row is hidden.
		forwardAddressView.setText(signature.forwardAddress);
		
		cancelButton.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				finish();
			}
		});
		
		saveButton.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				saveSignature();
			}
		});
		
		replyEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() 
		{
			public void onFocusChange(View v, boolean hasFocus) 
			{
				if (hasFocus)
				{
					replyEditText.setBackgroundResource(DrawableIds.edit_text_focused);
				}
				else
				{
					replyEditText.setBackgroundResource(DrawableIds.edit_text_normal);
				}
			}
		});
		
		newSignatureEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() 
		{
			public void onFocusChange(View v, boolean hasFocus) 
			{
				if (hasFocus)
				{
					newSignatureEditText.setBackgroundResource(DrawableIds.edit_text_focused);
				}
				else
				{
					newSignatureEditText.setBackgroundResource(DrawableIds.edit_text_normal);
				}
			}
		});
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) 
	{
		if (v == newSignatureEditText && hasFocus)
		{
			newSignatureEditText.setBackgroundResource(DrawableIds.edit_text_focused);
		}
		else
		{
			newSignatureEditText.setBackgroundResource(DrawableIds.edit_text_normal);
		}
		
		if (v == replyEditText && hasFocus)
		{
			replyEditText.setBackgroundResource(DrawableIds.edit_text_focused);
		}
		else
		{
			replyEditText.setBackgroundResource(DrawableIds.edit_text_normal);
		}
	}

	@Override
	protected void onDestroy()
	{
		// Closes a progress dialog that is still showing if the screen is destroyed while a save
		// is in progress.
		AppGlobals.dismissSafely(progressDialog);
		super.onDestroy();
	}
}
