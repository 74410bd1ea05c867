/*
 * Collects the current password and the new one twice, and checks on the UI thread that the two
 * new entries match. It then sends a ChangePassword call on a background thread, authenticated
 * with the user name and existing password from the intent extras. The worker stores the raw reply
 * in response and signals responseHandler, which closes the progress dialog and either finishes
 * with RESULT_OK or shows the server error. Cancel finishes with RESULT_CANCELED.
 */
package com.Fendanix.Modules.ChangePassword;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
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

import app.data.AppGlobals;
import app.resources.LayoutIds;
import app.resources.ResourceIds;

/**
 * Changes the signed-in user's password: the current password, the new one twice, and a
 * ChangePassword request. On success the screen returns RESULT_OK (MyAccount then signs out).
 */
public class ChangePasswordActivity extends Activity {

    EditText currentPasswordField, newPasswordField, confirmPasswordField;
    ProgressDialog loadingDialog;
    WsConnection wsConnection;
    Bundle extras;
    /**
     * response is written by the worker thread just before it signals responseHandler, which then
     * reads it.
     */
    String response, loadingMessage, notMatchingMessage;

    /**
     * The no-argument Handler is tied to the thread that constructs the activity, the main thread,
     * so handleMessage may touch the dialog and finish the screen.
     */
    Handler responseHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            loadingDialog.dismiss();
            // Success is judged only by a ChangePasswordResult element appearing somewhere in the
            // reply. Any other reply goes to showServerError and the screen stays open for another
            // try.
            if (response.indexOf("<ChangePasswordResult") > -1) {
                setResult(RESULT_OK);
                finish();
            } else {
                AppGlobals.showServerError(response, ChangePasswordActivity.this);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(LayoutIds.changePassword);
        wsConnection = new WsConnection(this);

        TextView titleView = (TextView) findViewById(ResourceIds.titleText);
        TextView districtNameView = (TextView) findViewById(ResourceIds.district_name);
        currentPasswordField = (EditText) findViewById(ResourceIds.password_input);
        newPasswordField = (EditText) findViewById(ResourceIds.new_password_input);
        confirmPasswordField = (EditText) findViewById(ResourceIds.confirm_password_input);
        Button saveButton = (Button) findViewById(ResourceIds.save_button);
        Button cancelButton = (Button) findViewById(ResourceIds.cancel_button);

        // Labels come from the MY_LANGUAGE preferences, with English defaults when a key is
        // absent. The title and save button share the ChangePassword key.
        SharedPreferences pref = getSharedPreferences("MY_LANGUAGE", MODE_PRIVATE);
        titleView.setText(pref.getString("ChangePassword", "Change Password"));
        saveButton.setText(pref.getString("ChangePassword", "Change Password"));
        cancelButton.setText(pref.getString("Cancel", "Cancel"));
        currentPasswordField.setHint(pref.getString("iOS_CurrentPassword", "Current Password"));
        newPasswordField.setHint(pref.getString("iOS_NewPassword", "New Password"));
        confirmPasswordField.setHint(pref.getString("iOS_ConfirmPassword", "Confirm Password"));
        loadingMessage = pref.getString("iOS_LoadingPleaseWait", "Loading... Please Wait");
        notMatchingMessage = pref.getString("iOS_PasswordsDoNotMatch", "The new passwords do not match.");

        // The intent must carry extras. DistrictName is read here, and CurrentUserName and
        // ExistingPassword are read on save, so a missing bundle throws at the getString call.
        extras = getIntent().getExtras();
        districtNameView.setText(extras.getString("DistrictName"));

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String current = currentPasswordField.getText().toString();
                final String newPassword = newPasswordField.getText().toString();
                // Only the two new entries are compared, exactly and with case. The current
                // password is not checked locally, and two empty new fields count as matching and
                // go to the server.
                if (!newPassword.equals(confirmPasswordField.getText().toString())) {
                    new AlertDialog.Builder(ChangePasswordActivity.this)
                            .setTitle("Error")
                            .setMessage(notMatchingMessage)
                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            })
                            .show();
                    // Returning here keeps the progress dialog and request from starting while the
                    // entries differ.
                    return;
                }
                final String userName = extras.getString("CurrentUserName");
                final String password = extras.getString("ExistingPassword");
                // Indeterminate and not cancelable, so the user waits until responseHandler
                // dismisses it.
                loadingDialog = ProgressDialog.show(ChangePasswordActivity.this, loadingMessage, "", true, false);
                new Thread(new Runnable() {
                    public void run() {
                        // The call authenticates with the stored existing password, while the
                        // typed current password travels in the Parms body next to the new one.
                        String params = "<Parms><CurrentPassword>" + AppGlobals.escapeXml(current, false)
                                + "</CurrentPassword><NewPassword>" + AppGlobals.escapeXml(newPassword, false)
                                + "</NewPassword></Parms>";
                        response = wsConnection.callNamedMethod(userName, password, params, "ChangePassword");
                        responseHandler.sendEmptyMessage(0);
                    }
                }).start();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The screen can close while the request is still running, so the dialog is dismissed here
        // rather than left attached to a destroyed activity.
        AppGlobals.dismissSafely(loadingDialog);
        super.onDestroy();
    }
}
