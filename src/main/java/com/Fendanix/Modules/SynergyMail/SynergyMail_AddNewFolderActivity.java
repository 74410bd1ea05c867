/*
 * Screen that takes a folder name and asks the web service to create a new mail folder for the
 * child named in the launching intent. Pressing save checks that the name is not blank.
 * createFolder then builds the request, shows a progress dialog and calls the service on a worker
 * thread. The thread stores the reply in the response field and signals responseHandler, which
 * reads it on the main thread. On success the activity returns RESULT_OK with a refresh flag; on
 * known failures it shows an alert.
 */
package com.Fendanix.Modules.SynergyMail;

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
import android.widget.EditText;
import android.widget.TextView;

import com.JallaVex.Ws.WsConnection;

import app.data.RequestBuilder;
import app.data.AppGlobals;

import app.resources.LayoutIds;
import app.resources.ResourceIds;
import app.resources.StringKeys;

import logging.Logger;

public class SynergyMail_AddNewFolderActivity extends Activity {
    Button							saveButton;
    Button							cancelButton;
    ProgressDialog 					progressDialog;
    EditText 						folderNameInput;
    String							errorTitle;
    String							invalidNameMessage;
    WsConnection 					wsConnection			=	null;
    String 							gu;
    String 							token;
    Bundle							extras;
    String 							loadingMessage;
    String 							response;
    
    void createFolder(String folderName) {
    	RequestBuilder rb = new RequestBuilder();
    	// For a new folder the folder GUID is left empty and Delete is false, and the ChildId
    	// extra becomes the childIntID element.
    	rb.add("SmFolderGU","");
    	rb.add("FolderName",folderName);
    	rb.add("Delete","false");
        String guValue = gu;
        String tokenValue = token;
        String request = rb.build("SynergyEmailFolder", "<childIntID>"+extras.getInt("ChildId")+"</childIntID>");
        Logger.log(request);

        // The dialog is not cancelable, so it stays up until responseHandler dismisses it after
        // the reply.
        progressDialog = ProgressDialog.show(this,loadingMessage, "", true, false);
        progressDialog.show();
        Thread td = new Thread(new Runnable() {
            public void run() {
                // The reply is stored before the message is sent, so the handler sees this call's
                // response.
                response = wsConnection.callNamedMethod(guValue, tokenValue, request, "UpdateSynergyMailFolder");
                responseHandler.sendEmptyMessage(0);
            }
        });
        td.start();
    }
    
    /**
     * Created on the main thread, so handleMessage runs there and may touch views and dialogs.
     */
    Handler responseHandler	=	new Handler() {
   		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
    		// A reply containing the folder list counts as success, and the launching screen
    		// receives RESULT_OK with RESULT=refresh in the same intent.
    		if(response.contains("FolderListViewXML")) {
    			Intent i = getIntent();
    			i.putExtra("RESULT", "refresh");
    			setResult(Activity.RESULT_OK,i);
    			finish();
    		} else if(response.contains("<Exception>The operation timed out")) {
    			AlertDialog.Builder builder	= new AlertDialog.Builder(SynergyMail_AddNewFolderActivity.this);
    			builder.setTitle("Error");
    			builder.setMessage("The Network is unavailable.");
    			builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
    				public void onClick(DialogInterface dialog, int which) {
    					dialog.cancel();
    				}
    			});
    			AlertDialog alert	= builder.create();
    			alert.show();
    		} else if(response.contains("<Exception>") && response.contains("position:START_TAG <html>")) {
    			AlertDialog.Builder builder	= new AlertDialog.Builder(SynergyMail_AddNewFolderActivity.this);
    			builder.setTitle("Error");
    			builder.setMessage("School District Server is not available.");
    			builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
    				public void onClick(DialogInterface dialog, int which) {
    					dialog.cancel();
    				}
    			});
    			AlertDialog alert	= builder.create();
    			alert.show();
    		} else if(response.contains("<RT_ERROR")) {
    			String errMsg	=	response;
    			// Takes the text from just past the quote after ERROR_MESSAGE= up to the character
    			// before the first '>'. For <RT_ERROR ERROR_MESSAGE="Bad name"> the start index is
    			// 10+15=25 and the end is the closing quote, which gives Bad name.
    			errMsg	=	errMsg.substring(errMsg.indexOf("ERROR_MESSAGE=")+15,response.indexOf(">")-1);
    			
    			AlertDialog.Builder builder	= new AlertDialog.Builder(SynergyMail_AddNewFolderActivity.this);
    			builder.setTitle(errorTitle);
    			builder.setMessage(errMsg);
    			builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
    				public void onClick(DialogInterface dialog, int which) {
    					dialog.cancel();
    				}
    			});
    			AlertDialog alert	= builder.create();
    			alert.show();
    		}
    		// Runs for every reply, including success after finish() and replies that match none
    		// of the checks, where nothing else is shown.
    		progressDialog.dismiss();
   		}	
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(LayoutIds.synergyMailAddNewFolder);
        wsConnection			=	new WsConnection(this);
        cancelButton 			= 	(Button) 		findViewById(ResourceIds.backButton);
        saveButton				=	(Button) 		findViewById(ResourceIds.saveButton);
        folderNameInput			=	(EditText)		findViewById(ResourceIds.folderNameInput);
        TextView headerLabel	=	(TextView)		findViewById(ResourceIds.folderNameHeader);
        TextView contentLabel	=	(TextView)		findViewById(ResourceIds.folderNameLabel);
        
        // Labels come from the stored language strings and fall back to the English defaults given
        // here.
        SharedPreferences languagePreferences	= getSharedPreferences("MY_LANGUAGE",MODE_PRIVATE);
        String mLoadingTitle 					= languagePreferences.getString("iOS_LoadingPleaseWait","Loading... Please Wait");
        String mCancel 							= languagePreferences.getString("MyCancel","Cancel");
        String mEnterFolderName 				= languagePreferences.getString(StringKeys.ENTER_FOLDER_NAME,"Enter Folder Name");
        String mSave 							= languagePreferences.getString(StringKeys.SAVE,"Save");
        errorTitle 								= languagePreferences.getString("RptAbs_Error","Error");
        invalidNameMessage 						= languagePreferences.getString(StringKeys.INVALID_FOLDER_NAME,"Please enter a valid folder name.");
        
        loadingMessage		=	mLoadingTitle;
        extras 				= 	getIntent().getExtras();        
        gu					=	AppGlobals.getSchoolCode();
        token				=	AppGlobals.getStudentGuid();
        
        cancelButton.setText(mCancel);
        saveButton.setText(mSave);
        headerLabel.setText(mEnterFolderName);
        contentLabel.setText(mEnterFolderName);
        
        cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
        
        saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// A name that is empty after trimming is rejected without a network call, while a
				// valid name is sent untrimmed.
				if(folderNameInput.getText().toString().trim().length() == 0) {
					AlertDialog.Builder builder	= new AlertDialog.Builder(SynergyMail_AddNewFolderActivity.this);
					builder.setTitle(errorTitle);
					builder.setMessage(invalidNameMessage);
					builder.setPositiveButton("Ok", null);
					builder.create().show();
					return;
				}
				createFolder(folderNameInput.getText().toString());
			}
        });
    }    

    @Override
    protected void onDestroy() {
        // Dismisses a dialog that may still be showing if the screen closes before the reply
        // arrives.
        AppGlobals.dismissSafely(progressDialog);
        super.onDestroy();
    }
}
