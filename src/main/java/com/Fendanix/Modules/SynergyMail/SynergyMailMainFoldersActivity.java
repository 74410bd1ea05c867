/*
 * Shows the mail folder list and opens folders by calling the SynergyMailGetData web method on a
 * worker thread. loadFolder picks one of three request shapes (folder counts, a folder by GUID, or
 * a standard folder by name), stores the reply in the shared response field and posts code 1005,
 * 1006 or 1007 to the handler, which parses it on the UI thread. A 1005 reply fills the list and,
 * when a term id is set, loads the Inbox. 1006 and 1007 replies record the chosen folder in
 * AppGlobals and open SynergyMailSelectedFolderActivity. OK results from the child screens reload
 * the counts or redraw the cached list.
 */
package com.Fendanix.Modules.SynergyMail;

import mail.FolderAdapter;
import mail.FolderInfo;
import mail.FolderListResult;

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
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.JallaVex.StudentVUE.Messages.MessagesActivity;
import com.JallaVex.Ws.WsConnection;

import app.data.AppGlobals;
import app.data.XmlParser;

import java.util.List;

import app.resources.LayoutIds;
import app.resources.ResourceIds;
import app.resources.StringKeys;

public class SynergyMailMainFoldersActivity extends Activity { 

	/**
	 * Set from the launching intent on each loadFolder call, changed by openMessages, and passed
	 * to every child activity. The button listeners rely on the loadFolder call in onCreate having
	 * set it.
	 */
	Bundle extras;
	WsConnection connection ;
	Intent intent;
	/**
	 * Written by the loader thread and read by the handler after the matching message arrives; a
	 * later load replaces it.
	 */
	String response;
	ProgressDialog progressDialog;
	Button closeButton;
	TextView titleView;
	XmlParser parser = new XmlParser();
	ImageButton addFolderButton;
	ImageButton editSignatureButton;
	ListView folderList;
	String loadingMessage;
	/**
	 * Empty unless a language is selected. When set, the GUID and by-name requests add a
	 * LanguageCode element.
	 */
	String languageCode = "";
	
	public String closeLabel;
	public String inboxLabel;
	public String sentLabel;
	public String draftsLabel;
	public String trashLabel;
	public String outboxLabel;
	public String alertsLabel;
	
	
	
	/**
	 * Used by the add-folder and edit-signature screens, so their OK results reach case 2 of
	 * onActivityResult and reload the counts.
	 */
	private final int defaultRequestCode = 2;
	
	/**
	 * The no-argument Handler binds to the looper of the thread that builds the activity, the UI
	 * thread, so messages sent from the loader thread are handled where views and dialogs may be
	 * touched.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The progress dialog from loadFolder is dismissed first, whatever the reply holds.
			AppGlobals.dismissSafely(progressDialog);
			
			if((msg.what==1005)||(msg.what==1006)||(msg.what==1007))
			{
				// Only a reply with the mail data root element is parsed; anything else goes to
				// the error checks below.
				if (response.contains("<SynergyMailDataXML")) 
				{
					FolderInfo curSyngMailFolder = null;
					curSyngMailFolder = AppGlobals.getMailSettings();
					
					FolderListResult requestor_folderlist = null;
					
					// The GUID reply passes the stored folder's GUID to the parser; the other two
					// codes pass an empty string.
					if(msg.what==1006){
						// Folder received by folder Guid
						requestor_folderlist = parser.parseFolderList(response, curSyngMailFolder.guid);
						
					}
					else if(msg.what==1007){
						// Folder received by folder type (Inbox, Sent, Draft, Outbox, Archive)
						requestor_folderlist = parser.parseFolderList(response, "");
					}
					else{
						requestor_folderlist = parser.parseFolderList(response, "");
					}
					
					List<FolderInfo> folders = requestor_folderlist.getFolders();
					
					// The whole parsed result is cached so onActivityResult can rebuild the list
					// later without a network call.
					AppGlobals.setMailRecipients(requestor_folderlist);				
					
					
					if(msg.what==1006)
					{
						// Replaces the stored folder with the freshly parsed entry that has the
						// same GUID, ignoring case. If none matches, the old entry stays and the
						// folder screen still opens.
						for(FolderInfo item : folders) 
						{
							if(item.guid.equalsIgnoreCase(curSyngMailFolder.guid))
							{
								AppGlobals.setMailSettings(item);
								break;
							}					
						}	
						intent = new Intent(SynergyMailMainFoldersActivity.this, SynergyMailSelectedFolderActivity.class);				
						intent.putExtras(extras);
						startActivityForResult(intent, 1);
					}
					else if(msg.what==1007)
					{
						// Same as the GUID case but matched on folder name, because by-name
						// requests have no GUID to compare.
						for(FolderInfo item : folders) 
						{
							if(item.name.equalsIgnoreCase(curSyngMailFolder.name))
							{
								AppGlobals.setMailSettings(item);
								break;
							}					
						}	
						intent = new Intent(SynergyMailMainFoldersActivity.this, SynergyMailSelectedFolderActivity.class);				
						intent.putExtras(extras);
						startActivityForResult(intent, 1);
					}
					else
					{
						// Counts reply: the list is redrawn and the folder rows get a context
						// menu.
						FolderAdapter adpater = new	FolderAdapter(SynergyMailMainFoldersActivity.this, LayoutIds.folderItem, folders, extras);
						folderList.setAdapter(adpater);	
						
						registerForContextMenu(folderList);
						
						// Auto-opening needs a non-null, non-empty term id. With a null id, the
						// list is only shown.
						if(AppGlobals.getTermId()!=null)
						{					
							if(AppGlobals.getTermId().length()>0)
							{
																
								// Takes the first folder named Inbox, in any case, as current. The
								// loadFolder below then uses the GUID path if it has one, else the
								// by-name path, and either way ends by opening the folder screen.
								for(FolderInfo item : folders)
								{
									if(item.name.equalsIgnoreCase("Inbox"))
									{
										curSyngMailFolder = item;
										AppGlobals.setMailSettings(item);
										break;
									}
								}	
								// Falls back to the current folder when no Inbox is listed
								loadFolder(curSyngMailFolder,false);
							} 
						}
					}
				}				
				else
				{					
					// A timeout text in the reply becomes a network alert. An HTML start tag
					// inside an exception means a web page came back in place of XML.
					if (response.contains("<Exception>The operation timed out")) 
					{
						AlertDialog.Builder builder = new AlertDialog.Builder(SynergyMailMainFoldersActivity.this);
						builder.setTitle("Error");            
						builder.setMessage("The Network is unavailable.");					
						builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {                   
							@Override
							public void onClick(DialogInterface dialog, int which)
							{	
								dialog.cancel();						
							}
						});
						AlertDialog welcomeScreen = builder.create();
						welcomeScreen.show();
					}
					else if(response.contains("<Exception>") && response.contains("position:START_TAG <html>")){
						AlertDialog.Builder builder = new AlertDialog.Builder(SynergyMailMainFoldersActivity.this);
						builder.setTitle("Error");            
						builder.setMessage("School District Server is not available.");					
						builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {                   
							@Override
							public void onClick(DialogInterface dialog, int which)
							{	
								dialog.cancel();						
							}
						});
						AlertDialog welcomeScreen = builder.create();
						welcomeScreen.show();
						return;
					}
					else if (response.contains("<RT_ERROR")) {
						// Server error text is shown only when AppGlobals reports help as shown;
						// otherwise the error passes without an alert.
						if(AppGlobals.isHelpShown())
						{		
							int index = response.indexOf("ERROR_MESSAGE=");
							int endIndex = response.indexOf(">");
							// Skips the opening quote and drops the closing one, so the message
							// must be the last attribute of the first tag. E.g. <RT_ERROR
							// ERROR_MESSAGE="Bad login"> gives start index+15 at B and end at the
							// quote before '>', yielding Bad login.
							String errorMessage = response.substring(index + "ERROR_MESSAGE=".length() + 1, endIndex-1);
							AlertDialog.Builder builder = new AlertDialog.Builder(SynergyMailMainFoldersActivity.this);
							builder.setTitle("Synergy Mail");            
							builder.setMessage(errorMessage);            
							builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {                   
								@Override
								public void onClick(DialogInterface dialog, int which)
								{	
									dialog.cancel();						
								}
							});
							AlertDialog welcomeScreen = builder.create();
							welcomeScreen.show();
						}				
					}
				}			
			}
			else
			{
				// Any other message code only reports errors
				if (response.contains("<Exception>The operation timed out")) 
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(SynergyMailMainFoldersActivity.this);
					builder.setTitle("Error");            
					builder.setMessage("The Network is unavailable.");					
					builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {                   
						@Override
						public void onClick(DialogInterface dialog, int which)
						{	
							dialog.cancel();						
						}
					});
					AlertDialog welcomeScreen = builder.create();
					welcomeScreen.show();
				}
				else if(response.contains("<Exception>") && response.contains("position:START_TAG <html>")){
					AlertDialog.Builder builder = new AlertDialog.Builder(SynergyMailMainFoldersActivity.this);
					builder.setTitle("Error");            
					builder.setMessage("School District Server is not available.");					
					builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {                   
						@Override
						public void onClick(DialogInterface dialog, int which)
						{	
							dialog.cancel();						
						}
					});
					AlertDialog welcomeScreen = builder.create();
					welcomeScreen.show();
				}
				else if (response.contains("<RT_ERROR")) {
					// Same extraction as above, but this alert is shown without checking
					// isHelpShown.
					int index = response.indexOf("ERROR_MESSAGE=");
					int endIndex = response.indexOf(">");
					String errorMessage = response.substring(index + "ERROR_MESSAGE=".length() + 1, endIndex-1);
					AlertDialog.Builder builder = new AlertDialog.Builder(SynergyMailMainFoldersActivity.this);
					builder.setTitle("Error");            
					builder.setMessage(errorMessage);            
					builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {                   
						@Override
						public void onClick(DialogInterface dialog, int which)
						{	
							dialog.cancel();						
						}
					});
					AlertDialog welcomeScreen = builder.create();
					welcomeScreen.show();
				}
			}
		}
	};
	
	/**
	 * Opens the messages screen with request code 4, which onActivityResult ignores.
	 */
	void openMessages()
	{
		intent = new Intent(SynergyMailMainFoldersActivity.this,MessagesActivity.class);
		// The marker is written into the shared extras bundle, so later child intents built from
		// extras carry it too.
		extras.putString("whichscreen", "synergyMailScreen");
		intent.putExtras(extras);
		startActivityForResult(intent,4);	
	}
	
	/**
	 * Only an ALERTS folder with a GUID goes to the messages screen. Every other folder,
	 * UserFolder included, is reloaded through loadFolder without the counts flag.
	 */
	public void openCurrentFolder() {
		FolderInfo curFolder = AppGlobals.getMailSettings();
		if(curFolder.name.equalsIgnoreCase("ALERTS") && curFolder.guid.length()>0)
		{				
			openMessages();				
		}
		else if(curFolder.name.equalsIgnoreCase("UserFolder") && curFolder.guid.length()>0){
			loadFolder(curFolder, false);
		}
		else {					
			loadFolder(curFolder, false);
		}
	}
	
	/**
	 * The branch order sets the request kind. A folder with a GUID is fetched by GUID (1006).
	 * Otherwise loadForParent fetches counts (1005). A standard folder without a GUID is fetched
	 * by name (1007). Any other folder only clears the dialog.
	 */
	public void loadFolder(FolderInfo folder, boolean loadForParent) {
		String schoolCode = AppGlobals.getSchoolCode();
		String username = AppGlobals.getStudentGuid();
		FolderInfo curSyncMailFolderInfo = folder;
		// Reread on each call; the worker thread reads ChildId from it.
		extras = getIntent().getExtras();
		
		// Indeterminate, non-cancelable dialog. It stays until the handler or the fallback post
		// below dismisses it.
		progressDialog = ProgressDialog.show(SynergyMailMainFoldersActivity.this,loadingMessage, "",true,false);
		progressDialog.show();
		// The network call runs off the UI thread; views are only touched through the handler.
		Thread thread = new Thread(new Runnable(){
		
			@Override
			public void run() 
			{
				String paramsForTransc = "";
				
				// E.g. a folder with GUID abc and no language gives FolderGU abc, Skip 0, Take 20,
				// so at most the first 20 messages are requested.
				if (curSyncMailFolderInfo != null && curSyncMailFolderInfo.guid.length() > 0) 
				{
					if(languageCode.length()>0)
					{
						paramsForTransc = "<Parms><ChildIntID>" + extras.getInt("ChildId") +
												  "</ChildIntID><LanguageCode>" + 
												  languageCode + "</LanguageCode><FolderGU>" +
												   curSyncMailFolderInfo.guid + "</FolderGU><LoadMessageBody>false</LoadMessageBody><Skip>"
												   + "0" + "</Skip><Take>20" + "</Take></Parms>";
					}
					else
					{
						paramsForTransc = "<Parms><ChildIntID>" + extras.getInt("ChildId") +
												  "</ChildIntID><FolderGU>" + 
								                    curSyncMailFolderInfo.guid + "</FolderGU><LoadMessageBody>false</LoadMessageBody><Skip>"
								                    + "0" + "</Skip><Take>20" + "</Take></Parms>";
					}
					// The response field is assigned before the message is sent, so the handler
					// reads this reply.
					response = connection.callNamedMethod(schoolCode, username,  paramsForTransc, "SynergyMailGetData");
					
					
					handler.sendEmptyMessage(1006);
										
				}
				else {
					// Counts-only request with no folder element, used for the first load and for
					// refreshes.
					if(loadForParent) {
						if(languageCode.length()>0)
						{
							paramsForTransc = "<Parms><ChildIntID>" + extras.getInt("ChildId") +
												  "</ChildIntID><GetCountsOnly>true</GetCountsOnly><LoadMessageBody>false</LoadMessageBody><Skip>"
												   + "0" + "</Skip><Take>20" + "</Take></Parms>";
						}
						else
						{
							paramsForTransc = "<Parms><ChildIntID>" + extras.getInt("ChildId") +
													  "</ChildIntID><GetCountsOnly>true</GetCountsOnly><LoadMessageBody>false</LoadMessageBody><Skip>"
													   + "0" + "</Skip><Take>20" + "</Take></Parms>";
						}
						response = connection.callNamedMethod(schoolCode, username,  paramsForTransc, "SynergyMailGetData");				
						
						handler.sendEmptyMessage(1005);
					}
					else {
						// Standard folders without a GUID are requested by name, put in the
						// FolderGU element. E.g. a folder named Sent sends FolderGU Sent and is
						// answered with 1007.
						if(curSyncMailFolderInfo!=null && 
								(curSyncMailFolderInfo.name.equalsIgnoreCase("Inbox") || 
								curSyncMailFolderInfo.name.equalsIgnoreCase("Sent") ||
								curSyncMailFolderInfo.name.equalsIgnoreCase("Draft") ||
								curSyncMailFolderInfo.name.equalsIgnoreCase("Outbox") ||
								curSyncMailFolderInfo.name.equalsIgnoreCase("Archive"))) {
							
							if(languageCode.length()>0)
							{
								paramsForTransc = "<Parms><ChildIntID>" + extras.getInt("ChildId") +
													  "</ChildIntID><LanguageCode>" + 
													  languageCode + "</LanguageCode><GetCountsOnly>false</GetCountsOnly><LoadMessageBody>false</LoadMessageBody><FolderGU>"
													   + curSyncMailFolderInfo.name + "</FolderGU><Skip>"
													   + "0" + "</Skip><Take>20" + "</Take></Parms>";
							}
							else
							{
								paramsForTransc = "<Parms><ChildIntID>" + extras.getInt("ChildId") +
														  "</ChildIntID><GetCountsOnly>false</GetCountsOnly><LoadMessageBody>false</LoadMessageBody><FolderGU>"
														   + curSyncMailFolderInfo.name + "</FolderGU><Skip>"
														   + "0" + "</Skip><Take>20" + "</Take></Parms>";
							}
							response = connection.callNamedMethod(schoolCode, username,  paramsForTransc, "SynergyMailGetData");
							
							
							handler.sendEmptyMessage(1007);
						}
						else {
							// No request is made here. The dialog is dismissed through the handler
							// so the dismissal runs on the UI thread.
							handler.post(new Runnable() {
								@Override
								public void run() {
									AppGlobals.dismissSafely(progressDialog);
								}
							});
						}
					}
				}	
				
			}
			
		});
		
		thread.start();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);	
		
		switch (requestCode) 
		{		
			case 1:				
				if(resultCode == RESULT_OK) {
					FolderInfo curSyncMailFolder = AppGlobals.getMailSettings();
					
					// Only a RESULT extra equal to refresh, in any case, acts.
					String resultMailbox = data.getStringExtra("RESULT");
					if(resultMailbox.equalsIgnoreCase("refresh"))
					{						
						// A current folder with a GUID triggers a fresh counts load. Otherwise the
						// list is redrawn from the folder list cached by the handler.
						if(curSyncMailFolder.guid.length()>0)
						{
							loadFolder(null,true);
						}
						else
						{
							List<FolderInfo> folders = AppGlobals.getMailRecipients().getFolders();
							
							FolderAdapter adpater = new	FolderAdapter(SynergyMailMainFoldersActivity.this, LayoutIds.folderItem, folders, extras);
							folderList.setAdapter(adpater);	
						}
					}
				}
				break;		
			// Case 2 covers both buttons that use defaultRequestCode.
			case 2:		
			case 3:						
				if(resultCode == RESULT_OK) {
					loadFolder(null,true);		
				}
				break;		
			// Other codes, including 4 from the messages screen, need no action.
			default:
				break;
		}
			
	}

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		// Window features must be requested before setContentView, so this order is required.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(LayoutIds.mainFolders);
		connection = new WsConnection(this);
		titleView = (TextView) findViewById(ResourceIds.titleText);
		closeButton = (Button) findViewById(ResourceIds.closeButton);
		addFolderButton = (ImageButton) findViewById(ResourceIds.addFolderButton);
		editSignatureButton = (ImageButton) findViewById(ResourceIds.editSignatureButton);
		folderList = (ListView) findViewById(ResourceIds.folderList);
		String mainScreenTitle = "";
		String pleasewaitMsg = "";
		
		// Translated labels are read from the MY_LANGUAGE preferences, with English defaults when
		// a key is absent.
		SharedPreferences getPrefs = getSharedPreferences("MY_LANGUAGE",MODE_PRIVATE);
		mainScreenTitle = getPrefs.getString(StringKeys.mailboxTitle, "Mailbox");
		pleasewaitMsg = getPrefs.getString("iOS_LoadingPleaseWait", "Loading... Please Wait");
		languageCode = getPrefs.getString("SELECTED_LANGUAGE_CODE", "");
		
		closeLabel = getPrefs.getString(StringKeys.close, "Close");
		inboxLabel = getPrefs.getString(StringKeys.inbox, "Inbox");
		sentLabel = getPrefs.getString(StringKeys.sent, "Sent");
		draftsLabel = getPrefs.getString(StringKeys.drafts, "Drafts");
		trashLabel = getPrefs.getString(StringKeys.trash,  "Trash");
		outboxLabel = getPrefs.getString(StringKeys.outbox, "Outbox");
		alertsLabel = getPrefs.getString(StringKeys.alerts, "Alerts");
		
		titleView.setText(mainScreenTitle);		
		loadingMessage = pleasewaitMsg;
		// Starts the counts load once the views exist. This also sets extras, which the button
		// listeners below pass on.
		loadFolder(null,true);
		
		closeButton.setText(closeLabel);
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		addFolderButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				intent = new Intent(SynergyMailMainFoldersActivity.this, SynergyMail_AddNewFolderActivity.class);				
				intent.putExtras(extras);
				startActivityForResult(intent, defaultRequestCode);				
			}
		});
		
		editSignatureButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				intent = new Intent(SynergyMailMainFoldersActivity.this, SynergyMailEditSignatureActivity.class);
				intent.putExtras(extras);
				startActivityForResult(intent, defaultRequestCode);				
			}
		});		
	}
    
	@Override
	protected void onDestroy() {
		// Dismissed before super.onDestroy so the dialog window is not left attached to a
		// destroyed activity.
		AppGlobals.dismissSafely(progressDialog);
		super.onDestroy();
	}
}
