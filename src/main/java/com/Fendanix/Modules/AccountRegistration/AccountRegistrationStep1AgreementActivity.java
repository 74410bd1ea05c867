/*
 * Fetches the registration agreement from the web service and shows it. onCreate opens a progress
 * dialog the user cannot cancel and calls GETACKTEXT on a worker thread. That thread stores the
 * raw reply in responseText and posts an empty message. The handler then runs on the main thread,
 * parses the reply, fills the WebView and labels, and dismisses the dialog.
 */
package com.Fendanix.Modules.AccountRegistration;

import app.agreement.AgreementResponse;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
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

public class AccountRegistrationStep1AgreementActivity extends Activity {

    WsConnection connection;
    ProgressDialog progressDialog;
    XmlParser serviceHelper = new XmlParser();
    /**
     * The worker thread writes responseText; the handler reads it only after receiving the message
     * the thread sends next.
     */
    String responseText, loadingText;
    TextView titleView, headerView, subtitleView;
    Button loginButton, agreeButton;
    /**
     * The Handler is built while the activity is constructed on the main thread, so handleMessage
     * runs there and may touch views.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // A reply without the AckStatment marker is shown as-is as an error, and the screen
            // stays open with the agree button still hidden.
            if (responseText.indexOf("AckStatment") > -1) {
                AgreementResponse agreement = serviceHelper.parseMessages(responseText);

                // Empty HTML means there is no agreement to show, so the message is displayed and
                // the screen closes. Title, subtitle and button text are replaced only by
                // non-empty values, so the layout's defaults stay otherwise.
                if (agreement.content.html.length() > 0) {
                    WebView webView = findViewById(ResourceIds.agreementWebView);
                    webView.loadDataWithBaseURL("", agreement.content.html, "text/html", "UTF-8", "");
                    agreeButton.setVisibility(View.VISIBLE);
                    if (agreement.content.subtitle.length() > 0)
                        subtitleView.setText(agreement.content.subtitle);
                    if (agreement.content.title.length() > 0)
                        titleView.setText(agreement.content.title);
                    if (agreement.content.buttonText.length() > 0)
                        agreeButton.setText(agreement.content.buttonText);
                } else {
                    AppGlobals.showServerError("Your school district is not supporting registration using app. Please use web browser to complete your registration.", AccountRegistrationStep1AgreementActivity.this);
                    finish();
                }
            } else {
                AppGlobals.showServerError(responseText, AccountRegistrationStep1AgreementActivity.this);
            }

            // This runs on every branch, including after finish(), so the dialog is dismissed
            // whatever the reply.
            progressDialog.dismiss();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Hide Title Bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Set Layout for Screen from XML File
        setContentView(LayoutIds.activityAccountRegistrationAgreement);
        connection = new WsConnection(this);

        titleView = (TextView) findViewById(ResourceIds.agreementTitleText);
        loginButton = (Button) findViewById(ResourceIds.loginButton);
        headerView = (TextView) findViewById(ResourceIds.agreementHeaderText);
        subtitleView = (TextView) findViewById(ResourceIds.agreementSubtitleText);
        agreeButton = (Button) findViewById(ResourceIds.agreeButton);
        // The agree button is hidden until the handler has agreement HTML to show.
        agreeButton.setVisibility(View.INVISIBLE);
        // The login label and loading text come from the "MY_LANGUAGE" preferences, with the
        // English strings given here as fallbacks.
        SharedPreferences sharedPrefs = getSharedPreferences("MY_LANGUAGE", Context.MODE_PRIVATE);
        String loginString = sharedPrefs.getString("Login", "Login");
        loadingText = sharedPrefs.getString("iOS_LoadingPleaseWait", "Loading... Please Wait");

        loginButton.setText(loginString);

        progressDialog = ProgressDialog.show(AccountRegistrationStep1AgreementActivity.this, loadingText, "", true, false);
        progressDialog.show();
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The call passes empty credentials and Parent 0 and blocks; the handler message
                // is sent only after it returns.
                responseText = connection.callNamedMethod("", "", "<Parms><Parent>0</Parent></Parms>", "GETACKTEXT");
                handler.sendEmptyMessage(0);
            }
        });
        thread.start();

        // Listeners for Buttons on Screen
        loginButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        agreeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed through AppGlobals in case the screen is destroyed while the
        // request is still running.
        AppGlobals.dismissSafely(progressDialog);
        super.onDestroy();
    }
}
