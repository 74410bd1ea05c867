/*
 * Shows the signed-in user's account details from the hosting MyAccountActivity, lets the primary
 * email be edited, and sends the whole account record back to the web service. onCreateView fills
 * the labels from the activity's preferences and the values from activity.accountData, then wires
 * a change-password button and a save button. Saving copies the email field into accountData,
 * turns the record into XML in buildUpdateRequest, and runs the service call on a worker thread in
 * sendUpdate. The worker stores the reply in the response field, and responseHandler reads it back
 * on the fragment's thread. A password change runs in ChangePasswordActivity and reports back
 * through onActivityResult, which closes the host activity with a result.
 */
package com.Fendanix.Modules.MyAccount;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.Fendanix.Modules.ChangePassword.ChangePasswordActivity;
import com.JallaVex.Ws.WsConnection;

import app.data.AppGlobals;
import app.data.RequestBuilder;
import app.data.XmlParser;

import java.util.List;

import app.resources.BackgroundRes;
import app.resources.ResourceIds;
import app.resources.LayoutIds;

public class MyAccountFragment extends Fragment
{

	/**
	 * Its tag acts as a switch for emailWatcher: while the tag is non-null, text changes do not
	 * enable the save button.
	 */
	View rootView;
	
	MyAccountActivity activity;

	TextView nameLabel;
	TextView nameView;
	
	TextView userIdLabel;
	TextView userIdView;
	
	TextView homeAddressLabel;
	TextView homeAddressView;
	
	TextView phoneNumbersLabel;
	TextView phoneNumbersView;

	TextView emailInstructionsView;
	TextView primaryEmailView;
	
	Bundle arguments;
	
	//data
	String response;
	String loadingMessage;
	String languageCode;
	String userName="";
	String existingPassword="";
	/**
	 * Shared with the host activity when present; the save handler writes the edited email into it
	 * before the request is built.
	 */
	MyAccountData accountData;
	String lastRequest = "";
	
	Button saveButton;
	Button changePasswordButton;
	
	TextView mailAddressLabel;
	TextView mailAddressView;

	EditText emailField;

	/**
	 * Created by sendUpdate and dismissed by responseHandler or onDestroy; null until the first
	 * save.
	 */
	ProgressDialog progressDialog;
	WsConnection connection;

	
	XmlParser helper = new XmlParser();
	/**
	 * Bound to the looper of the thread that constructs the fragment, it reads response, which the
	 * worker in sendUpdate assigns before posting message 109. The error markers are checked in
	 * order, and each match ends handling after AppGlobals.showServerError, so the success dialog
	 * appears only when none of them is found.
	 */
	Handler responseHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			// Dismissed before any check so the dialog closes on errors as well as on success.
			progressDialog.dismiss();
			
			if( response.indexOf("<Exception>The operation timed out")>-1 )
			{
				AppGlobals.showServerError(response, activity);
				return;
			}
			
			// Matches only when both markers are present; an exception without the HTML start-tag
			// text falls through to the later checks.
			if( response.indexOf("<Exception>")>-1 && response.indexOf("(position:START_TAG <html>")>-1 )
			{ AppGlobals.showServerError(response, activity); return; }
			
			if(response.indexOf("<RT_ERROR")>-1) 
			{
				AppGlobals.showServerError(response, activity);
				return;
			}
			
			// 109 is the only code sendUpdate posts; after a successful save, tapping Ok closes
			// the host activity.
			if (msg.what==109)
			{
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
				alertDialog.setTitle("StudentVUE");
				alertDialog.setMessage("Data successfully saved.");
				alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						activity.finish();
					}
				});
				alertDialog.create().show();
			}
		}
	};



	/**
	 * Only afterTextChanged acts: any change, including a programmatic setText, enables the save
	 * button while rootView has no tag.
	 */
	private TextWatcher emailWatcher = new TextWatcher()
	{
		public void afterTextChanged(Editable s)
		{
			if(  rootView.getTag() == null)
			{
				enableSaveButton();
			}
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{
		}

		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
		}
	};
	
	
	//for change password
	private void finishWithResult()
	{
		// Tells the caller of MyAccountActivity that the password changed, through the extra
		// PasswordChanged set to the string true, then closes it.
		Intent returnIntent = new Intent();
		returnIntent.putExtra("PasswordChanged", "true");
		activity.setResult(Activity.RESULT_OK, returnIntent);
		activity.finish();
	}
	/**
	 * Restores the enabled look that onCreateView replaced with gray text.
	 */
	private void enableSaveButton()
	{
		saveButton.setEnabled(true);
		saveButton.setTextColor(getResources().getColor(BackgroundRes.buttonText));
	}
	
	
	/**
	 * Builds the PXPUpdateMyAccountData request from every editable field of accountData, so
	 * unchanged fields are sent too. Text fields go through addField and booleans through addFlag.
	 * Phone listings are written by hand into one PhoneNumbers element, which is passed as the
	 * second argument to buildRequest.
	 */
	String buildUpdateRequest(MyAccountData accountData)
	{
		RequestBuilder req = new RequestBuilder();
		req.addField("FirstName", accountData.firstName);
		req.addField("LastName", accountData.lastName);
		req.addField("Employer", accountData.employer);
		req.addField("PrimaryLanguageCode", accountData.primaryLanguageCode);
		req.addField("EMail", accountData.email);
		req.addField("EMail1", accountData.email1);
		req.addField("EMail2", accountData.email2);
		req.addField("EMail3", accountData.email3);
		req.addField("EMail4", accountData.email4);
		req.addField("EMail5", accountData.email5);
		req.addFlag("PaperlessReportcardSetting", accountData.paperlessReportcardSetting);
		req.addFlag("chkNotifyAttendance", accountData.chkNotifyAttendance);
		req.addFlag("chkNotifyDiscipline", accountData.chkNotifyDiscipline);
		req.addFlag("chkNotifyGrade", accountData.chkNotifyGrade);
		req.addFlag("chkNotifyHealth", accountData.chkNotifyHealth);
		req.addFlag("chkNotifyGradebook", accountData.chkNotifyGradebook);
		req.addFlag("chkNotifyGBGradesBelow", accountData.chkNotifyGBGradesBelow);
		req.addField("NotifyGradebookDay", accountData.notifyGradebookDay);
		req.addField("NotifyGradebookDayValue", accountData.notifyGradebookDayValue);
		req.addField("NotifyGradebookPercentage", accountData.notifyGradebookPercentage);

		//update phone
		String phoneInfo = "";
		// Each listing becomes one self-closing element; the boolean attributes are written as the
		// strings true and false, while Delete is written with whatever deletePhone holds.
		for (PhoneListing phone : (List<PhoneListing>) accountData.phoneListing)
		{

			String primary = phone.primaryPhone ? "true": "false";
			String contact = phone.contactPhone ? "true": "false";
			String notListed = phone.notListed ? "true": "false";
			
			String tmp;
			
			
			tmp= "<UpdateMyAccountPhoneListing Delete=\"" + phone.deletePhone + "\" " + 
					"Type=\"" + phone.phoneType + "\" " + 
					"TypeCode=\"" + phone.phoneTypeCode +"\" " + 
					"Phone=\"" + phone.phoneNumber + "\" " +
					"Extension=\"" + phone.phoneExtension + "\" " +
					"NotListed=\"" + notListed + "\" " + 
					"Primary=\"" + primary + "\" " +				
					"Contact=\"" + contact + "\" "+
					"PersonPhoneGU=\"" + phone.personPhoneGu +
					"\"/>";
			// Joins elements with a single space: after phones A and B the text is "<A/> <B/>".
			// With no listings at all, the wrapper becomes an empty <PhoneNumbers></PhoneNumbers>.
			if (phoneInfo.length() != 0)
				tmp = phoneInfo + " " + tmp;

			phoneInfo = tmp;
		}

		//old phone listings
		for (PhoneListing phone : (List<PhoneListing>) accountData.secondaryPhoneListing)
		{

			// Secondary listings use the same format and are appended after all primary ones, so
			// the request keeps primary-first order.
			String primary = phone.primaryPhone ? "true": "false";
			String contact = phone.contactPhone ? "true": "false";
			String notListed = phone.notListed ? "true": "false";
			
			String tmp;
			tmp= "<UpdateMyAccountPhoneListing Delete=\"" + phone.deletePhone + "\" " +
					"Type=\"" + phone.phoneType + "\" " + 
					"TypeCode=\"" + phone.phoneTypeCode +"\" " + 
					"Phone=\"" + phone.phoneNumber + "\" " +
					"Extension=\"" + phone.phoneExtension + "\" " +
					"NotListed=\"" + notListed + "\" " +
					"Primary=\"" + primary + "\" " +				
					"Contact=\"" + contact + "\" " +
					"PersonPhoneGU=\"" + phone.personPhoneGu +
					"\"/>";
			if (phoneInfo.length() != 0)
				tmp = phoneInfo + " " + tmp;

			phoneInfo = tmp;	
		}

		phoneInfo = "<PhoneNumbers>" + phoneInfo + "</PhoneNumbers>";
		String xmlData = req.buildRequest("PXPUpdateMyAccountData", phoneInfo, "");

		return xmlData;
	}

	void sendUpdate(final String xmlData)
	{
		// Shown before the thread starts; it cannot be cancelled, so it stays up until
		// responseHandler or onDestroy dismisses it.
		progressDialog = ProgressDialog.show(activity, "Saving..", "", true, false);
		progressDialog.show();

		// The credentials are read on the calling thread and captured as finals for the worker.
		final String userId = AppGlobals.getSchoolCode();
		final String password = AppGlobals.getStudentGuid();

		new Thread(new Runnable() {
			@Override
			public void run() {
				final String xml = xmlData;
				// The blocking service call runs off the main thread. response must be assigned
				// before the message is posted, because the handler reads the field directly.
				response = connection.callService(userId, password, xml, "UpdateMyAccountData");
				responseHandler.sendEmptyMessage(109);
			}

		}).start();
	}

	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// 100 is the request code the change-password button passes to startActivityForResult;
		// cancelled results and other codes are ignored.
		if( requestCode==100 && resultCode==Activity.RESULT_OK )
		{			
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
			 
			// Setting Dialog Title
			alertDialog.setTitle("StudentVUE");

			// Setting Dialog Message
			alertDialog.setMessage("Password successfully changed. Please login using new password.");

			// Setting Positive Button
			alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int which) {
			            dialog.cancel();
			            finishWithResult();
			        }
			});
			// Showing Alert Message
			alertDialog.create().show();
		}	
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);		
	}

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) 
	{		
		View view = inflater.inflate(LayoutIds.myAccountFragment, container, false);
		// The cast requires the host to be a MyAccountActivity; its preferences and accountData
		// are read below.
		activity = (MyAccountActivity)getActivity();
		
		connection = new WsConnection(this.activity);
		
		changePasswordButton = (Button) view.findViewById(ResourceIds.changePasswordButton);
		saveButton = (Button) view.findViewById(ResourceIds.updateButton);
		nameLabel = (TextView)view.findViewById(ResourceIds.nameLabel);
		nameView = (TextView)view.findViewById(ResourceIds.nameValue);
		userIdLabel = (TextView)view.findViewById(ResourceIds.userIdLabel);
		userIdView = (TextView)view.findViewById(ResourceIds.userIdValue);
		homeAddressLabel = (TextView)view.findViewById(ResourceIds.homeAddressLabel);
		homeAddressView = (TextView)view.findViewById(ResourceIds.homeAddressValue);
		mailAddressLabel = (TextView)view.findViewById(ResourceIds.mailAddressLabel);
		mailAddressView = (TextView)view.findViewById(ResourceIds.mailAddressValue);
		phoneNumbersLabel = (TextView)view.findViewById(ResourceIds.phoneNumbersLabel);
		phoneNumbersView = (TextView)view.findViewById(ResourceIds.phoneNumbersValue);
		emailInstructionsView = (TextView)view.findViewById(ResourceIds.emailInstructions);
		primaryEmailView = (TextView)view.findViewById(ResourceIds.primaryEmailLabel);
		emailField = (EditText)view.findViewById(ResourceIds.emailEdit);
		
		rootView = view;
		// The tag is set only while the watcher is registered and is cleared right after, so later
		// edits reach enableSaveButton.
		rootView.setTag("EditText");
		emailField.addTextChangedListener(emailWatcher);
		rootView.setTag(null);
		
		SharedPreferences prefs = activity.preferences;

		prefs.getString("Navigation", "Navigation");
		String name = prefs.getString("MyName", "Name");
		nameLabel.setText(name);
		
		String userID = prefs.getString("MyUserID", "User ID");
		userIdLabel.setText(userID);
		
		String homeAddress = prefs.getString("MyHomeAddress", "Home Address");
		homeAddressLabel.setText(homeAddress);
		
		String mailAddress = prefs.getString("MyMailAddress", "Mail Address");
		mailAddressLabel.setText(mailAddress);

		String phoneNumbers = prefs.getString("MyPhoneNumbers", "Phone Numbers");
		phoneNumbersLabel.setText(phoneNumbers);
		
		String instructions = prefs.getString("MyEmailInstructionsStudent", "Email: Please enter your primary email address that is used by teachers/administrators to contact you as well as the email address used for password retrieval.");
		emailInstructionsView.setText(instructions);
		
		String primaryEmail = prefs.getString("MyPrimaryEmail", "Primary Email");
		primaryEmailView.setText(primaryEmail);

		
		String updateBtnTitle = prefs.getString("Update", "Update");
		String changePasswordBtnTitle = prefs.getString("ChangePassword", "Change Password");
		prefs.getString("iOS_CurrentSchool", "Current School");
		String loadingPleaseWait = prefs.getString("iOS_LoadingPleaseWait", "Loading... Please Wait");
		languageCode = prefs.getString("SELECTED_LANGUAGE_CODE", "");
		
		// An empty stored code falls back to 00.
		if( languageCode.length()==0 )
			languageCode = "00";
		
		saveButton.setText(updateBtnTitle);
		changePasswordButton.setText(changePasswordBtnTitle);
		loadingMessage = loadingPleaseWait;
		
		arguments = activity.getIntent().getExtras();		
		userName = AppGlobals.getSchoolCode();
		existingPassword = AppGlobals.getStudentGuid();
		lastRequest = "";

		accountData = activity.accountData;

		// When data exists, setting emailField fires emailWatcher and enables the save button,
		// which is why the button is disabled again at the end of this branch. It becomes active
		// only after the user edits the email.
		if( accountData != null )
		{
			nameView.setText(accountData.formattedName);
			// Address and phone values pass through Html.fromHtml, so markup in them is shown
			// formatted.
			mailAddressView.setText( Html.fromHtml(accountData.mailAddress) );
			homeAddressView.setText(Html.fromHtml(accountData.homeAddress));
			userIdView.setText(accountData.userId);
			phoneNumbersView.setText(Html.fromHtml(accountData.phoneNumbers));
			emailField.setText(accountData.email);

			// Without notifications, the email controls are hidden with INVISIBLE, which keeps
			// their layout space. With notifications but email disabled, the field stays visible
			// but read-only.
			if( !accountData.notifyEnabled)
			{
				//hide email
				primaryEmailView.setVisibility(View.INVISIBLE);
				emailField.setVisibility(View.INVISIBLE);
				emailInstructionsView.setVisibility(View.INVISIBLE);
			}
			else if( !accountData.emailEnabled )
			{
				//set email read only
				emailField.setEnabled(false);
			}

			saveButton.setEnabled(false);
			saveButton.setTextColor(Color.GRAY);
		}
		else
		{
			// An empty record keeps the save handler's email assignment from throwing
			// NullPointerException.
			accountData = new MyAccountData();
			AppGlobals.showMessageDialog("My Account", "Data not available", activity);
		}
		
		changePasswordButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Passes the district name, server URL and credentials to ChangePasswordActivity
				// and flags the launch source; the result arrives in onActivityResult with code
				// 100.
				Intent changePasswordIntent = new Intent(activity, ChangePasswordActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("DistrictName", AppGlobals.getDistrictName(activity));
				bundle.putString("DistrictURL", AppGlobals.loadServerUrl(activity));
				bundle.putString("ExistingPassword", AppGlobals.getStudentGuid());
				bundle.putString("CurrentUserName", AppGlobals.getSchoolCode());
				bundle.putBoolean("LaunchedFromMyAccount", true);
				changePasswordIntent.putExtras(bundle);
				startActivityForResult(changePasswordIntent, 100);		
			}
		});


		saveButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{

				// The field's text is copied into the shared record first, so the request carries
				// the edited email.
				accountData.email = emailField.getText().toString();

				String xmlData = buildUpdateRequest(accountData);
				sendUpdate(xmlData);

			}
		});

		
		return view;
	}

	@Override
	public void onDestroy()
	{
		// Hands progressDialog, which is still null if no save ran, to AppGlobals.dismissSafely
		// before the fragment is destroyed.
		AppGlobals.dismissSafely(progressDialog);
		super.onDestroy();
	}
}
