/*
 * Starts a password reset. The screen shows labels from the "MY_LANGUAGE" preferences, takes the
 * district name and URL string from the launching intent's extras, and sends the entered user name
 * or email to the web service on a background thread. The worker thread saves the raw reply in a
 * field and posts an empty message to responseHandler. The handler then runs on the main thread,
 * dismisses the progress dialog, and either shows the parsed error or opens the new-password
 * screen. Cancel and back both return to the login screen.
 */
package com.JallaVex.StudentVUE.ForgotPassword;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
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

public class ForgotPasswordUserEmail extends Activity {
    String cancelLabel;
    Button backButton;
    TextView districtView,cancelView,sendEmailView,haveCodeView,userNameLabelView,headingView;
    EditText userNameOrEmailInput;
    Bundle extras;
    Intent intent;
    String userNameOrEmail;
    String urlString;
    String loadingMessage;
    String sendEmailLabel;
    String userNameOrEmailLabel;
    String haveCodeLabel;
    String headingMessage;
    SharedPreferences languagePrefs;
    WsConnection wsConnection;
    ProgressDialog progressDialog;
    /**
     * Written by the worker thread and read by responseHandler. The handler only runs after the
     * worker has posted its message, so the reply is stored before it is read.
     */
    String response;
    XmlParser parser = new XmlParser();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(LayoutIds.forgotPasswordUserEmail);
        wsConnection= new WsConnection(this);
        languagePrefs = getSharedPreferences("MY_LANGUAGE", 0);
        // Each label falls back to its English default when the language preferences have no value
        // for that key.
        loadingMessage=languagePrefs.getString("iOS_LoadingPleaseWait", "Loading... Please Wait");
        cancelLabel=languagePrefs.getString("MyCancel", "Cancel");
        sendEmailLabel=languagePrefs.getString("ForgotSendEmail", "Send Email");
        haveCodeLabel=languagePrefs.getString("ForgotPasswordIAlreadyHaveCode", "I already have a code");
        userNameOrEmailLabel=languagePrefs.getString("ForgotPasswordEmailOrUserName", "User Name or Email");
        headingMessage=languagePrefs.getString("ForgotPasswordHeadingMessage","Enter your email address or user name and we will email you instructions to change your password.");
        districtView=(TextView)findViewById(ResourceIds.districtNameView);
        cancelView=(TextView) findViewById(ResourceIds.cancelView);
        sendEmailView=(TextView) findViewById(ResourceIds.sendEmailView);
        haveCodeView=(TextView)findViewById(ResourceIds.haveCodeView);
        userNameLabelView=(TextView)findViewById(ResourceIds.userNameLabelView);
        headingView=(TextView)findViewById(ResourceIds.headingView);
        userNameOrEmailInput=(EditText)findViewById(ResourceIds.userNameOrEmailInput);
        backButton=(Button)findViewById(ResourceIds.backButton);
        cancelView.setText(cancelLabel);
        sendEmailView.setText(sendEmailLabel);
        haveCodeView.setText(haveCodeLabel);
        userNameLabelView.setText(userNameOrEmailLabel);
        headingView.setText(headingMessage);

        // onCreate expects the launching intent to carry extras. The district name comes from
        // them, and the whole bundle is forwarded unchanged to the new-password screen.
        extras=getIntent().getExtras();
        districtView.setText(extras.getString("DistrictName"));
        urlString=extras.getString("urlstring");
        sendEmailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog is indeterminate and not cancelable (the true, false arguments), so
                // the user cannot dismiss it. Only the blank-input branch below or responseHandler
                // closes it.
                progressDialog = ProgressDialog.show(ForgotPasswordUserEmail.this,
                        loadingMessage, "", true, false);
                progressDialog.show();
                userNameOrEmail=userNameOrEmailInput.getText().toString().trim();
                // Because of the trim above, input of only spaces counts as blank. The early
                // return stops the request from being sent.
                if(userNameOrEmail.isEmpty()){
                    progressDialog.dismiss();
                    AlertDialog.Builder builder=new AlertDialog.Builder(ForgotPasswordUserEmail.this);
                    builder.setTitle("StudentVUE");
                    builder.setMessage("User name or email cannot be blank.");
                    builder.setPositiveButton("Ok",new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,int which) {
                            dialog.cancel();
                        }
                    });
                    AlertDialog alert=builder.create();
                    alert.show();
                    return;
                }
                // htmlEncode keeps the input from breaking the XML envelope; for example "a<b&c"
                // is sent as "a&lt;b&amp;c".
                final String  requestXml="<Parms><UserNameOrEmail>"+TextUtils.htmlEncode(userNameOrEmail)+"</UserNameOrEmail><Student>true</Student></Parms>";
                // The network call blocks, so it runs off the main thread. Views and dialogs may
                // only be touched on the main thread, which is why the result goes back through
                // responseHandler instead of being handled here.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The request body is the XML built above, and SHOW_GET_FORGOT_PASSWORD
                        // names the service method.
                        response= wsConnection.callNamedMethod("","",requestXml,"SHOW_GET_FORGOT_PASSWORD");
                        responseHandler.sendEmptyMessage(0);
                    }
                }).start();

            }
        });

        haveCodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips sending an email and opens the new-password screen directly, passing the
                // same extras as a successful request does.
                intent=new Intent(ForgotPasswordUserEmail.this,ForgotPasswordNewPassword.class);
                intent.putExtras(extras);
                startActivity(intent);

            }
        });
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent=new Intent(ForgotPasswordUserEmail.this,LoginActivity.class);
                // With FLAG_ACTIVITY_CLEAR_TOP, if a login activity is already in the back stack,
                // the activities above it, including this one, are finished instead of a new login
                // screen being stacked on top.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);

            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Behaves the same as the cancel label.
                intent=new Intent(ForgotPasswordUserEmail.this,LoginActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);

            }
        });
    }
    // Shows the service's error, or moves on once a token was issued
    Handler responseHandler =new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Runs on every reply, so the loading dialog closes whether the request succeeded or
            // not.
            progressDialog.dismiss();
            // The error check comes first, so a reply containing both tags is treated as an error.
            // A reply with neither tag only closes the dialog, shows nothing, and leaves the user
            // on this screen.
            if(response.indexOf("<RT_ERROR")>-1){
                // The error text shown to the user comes from the reply's parsed errorMessage and
                // not from a fixed string.
                String msgReponse=parser.parseSettings(response).errorMessage;
                AlertDialog.Builder builder=new AlertDialog.Builder(ForgotPasswordUserEmail.this);
                builder.setTitle("StudentVUE");
                builder.setMessage(msgReponse);
                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                AlertDialog alert=builder.create();
                alert.show();
            }else if(response.indexOf("<TokenData")>-1){
                intent=new Intent(ForgotPasswordUserEmail.this,ForgotPasswordNewPassword.class);
                intent.putExtras(extras);
                startActivity(intent);
            }

        }

    };

    @Override
    protected void onDestroy() {
        // Hands the progress dialog to the shared helper before super.onDestroy, so a dialog left
        // open by a request still in flight does not outlive the activity's window.
        AppGlobals.dismissSafely(progressDialog);
        super.onDestroy();
    }
}
