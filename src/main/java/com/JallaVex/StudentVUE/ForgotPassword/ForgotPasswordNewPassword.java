/*
 * Sets a new password from a user name, a verification code and a password typed twice, checking
 * the input locally before anything is sent. onCreate loads localized labels from the MY_LANGUAGE
 * preferences and the district name from the launching intent, then wires Close, Cancel and Change
 * Password. Change Password validates the fields, builds a Parms XML request, encrypts it through
 * WsConnection and calls SHOW_GET_FORGOT_PASSWORD_UPDATE on a worker thread. The worker thread
 * stores the reply in response and signals responseHandler. The handler shows the server's error
 * or token message, and after a successful token result, closing the dialog returns to
 * LoginActivity.
 */
package com.JallaVex.StudentVUE.ForgotPassword;

import app.messages.MessageResult;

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
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.JallaVex.StudentVUE.LoginActivity;
import com.JallaVex.Ws.WsConnection;

import app.data.AppGlobals;
import app.data.XmlParser;

import app.assessments.AssessmentsHandler;

import app.resources.LayoutIds;
import app.resources.ResourceIds;

public class ForgotPasswordNewPassword extends Activity {
    EditText userNameField, verificationCodeField, newPasswordField, confirmPasswordField;
    Button closeButton;
    String userName, verificationCode, newPassword, confirmPassword;
    ProgressDialog loadingDialog;
    TextView districtNameView, cancelView, changePasswordView, headingView, verificationCodeView;
    Bundle extras;
    Intent loginIntent;
    /**
     * languageCode is sent unchanged as LanguageCode in the request.
     */
    String languageCode, loadingMessage, cancelLabel, changePasswordLabel, headingMessage, successMessage,
            accountDisabledMessage, codeExpiredMessage, codeUsedMessage, notMatchingMessage, verificationCodeLabel,
            serviceUrl;
    WsConnection wsConnection;
    /**
     * errorMessage doubles as the validation result: empty means the input passed. Every error
     * dialog resets it to empty when it closes, so the next tap starts from a clean state.
     */
    String response, errorMessage = "";
    SharedPreferences pref;
    XmlParser helper = new XmlParser();
    AlertDialog.Builder alertBuilder;

    /**
     * Runs on the main thread. It dismisses the progress dialog first, then handles an RT_ERROR
     * reply or a TokenData reply. Any other reply only removes the spinner and shows nothing.
     */
    Handler responseHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            loadingDialog.dismiss();
            AlertDialog.Builder b = new AlertDialog.Builder(ForgotPasswordNewPassword.this);
            b.setTitle("StudentVUE");
            if (response.indexOf("<RT_ERROR") > -1) {
                // parseError supplies the text to show. Closing the dialog by Ok or Back clears
                // the confirm field, so the user must retype it.
                MessageResult message = helper.parseError(response);
                errorMessage = message.text;
                b.setMessage(errorMessage);
                b.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        errorMessage = "";
                        confirmPasswordField.setText("");
                        dialog.cancel();
                    }
                });
                b.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        confirmPasswordField.setText("");
                        errorMessage = "";
                    }
                });
                AlertDialog dialog = b.create();
                dialog.show();
            } else if (response.indexOf("<TokenData") > -1) {
                // parseTokenData yields a success flag and a message. When the message is empty,
                // no dialog is shown for either outcome.
                AssessmentsHandler pageViewHandler = helper.parseTokenData(response);
                if (!pageViewHandler.message.isEmpty()) {
                    // A failed token result is handled like an error: the confirm field is cleared
                    // and the user stays on this screen.
                    if (!pageViewHandler.success) {
                        b.setMessage(pageViewHandler.message);
                        b.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                confirmPasswordField.setText("");
                                errorMessage = "";
                                dialog.cancel();
                            }
                        });
                        b.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                confirmPasswordField.setText("");
                                errorMessage = "";
                            }
                        });
                        AlertDialog dialog = b.create();
                        dialog.show();
                    } else {
                        b.setMessage(pageViewHandler.message);
                        // Ok opens LoginActivity and then removes the dismiss listener before
                        // cancelling, so LoginActivity is started once rather than twice.
                        // FLAG_ACTIVITY_CLEAR_TOP makes an existing LoginActivity in the task come
                        // forward and closes the activities above it.
                        b.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                loginIntent = new Intent(ForgotPasswordNewPassword.this, LoginActivity.class);
                                loginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(loginIntent);
                                ((AlertDialog) dialog).setOnDismissListener(null);
                                dialog.cancel();

                            }
                        });
                        // Covers dismissal by Back, which skips the Ok handler but should still
                        // return to login.
                        b.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {

                                loginIntent = new Intent(ForgotPasswordNewPassword.this, LoginActivity.class);
                                loginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(loginIntent);

                            }
                        });
                        AlertDialog dialog = b.create();
                        dialog.show();
                    }
                }

            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Has to precede setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(LayoutIds.forgot_password_new_password);
        wsConnection = new WsConnection(this);
        pref = getSharedPreferences("MY_LANGUAGE", 0);
        // Each string falls back to its English default when the key is absent from the
        // MY_LANGUAGE preferences.
        loadingMessage = pref.getString("iOS_LoadingPleaseWait", "Loading... Please Wait");
        loadingMessage = pref.getString("iOS_LoadingPleaseWait", "Loading... Please Wait");
        cancelLabel = pref.getString("MyCancel", "Cancel");
        changePasswordLabel = pref.getString("ChangePassword", "Change Password");
        headingMessage = pref.getString("ForgotPasswordHeadingMessage2", "Enter your user name, verification code and " +
                "new password.");
        successMessage = pref.getString("forgotPasswordErrorCode0Success", "We have successfully updated your " +
                "password.");
        accountDisabledMessage = pref.getString("ForgotPasswordErrorCode100AccountDisabled", "Your account is " +
                "disabled. Please contact your school district.");
        codeExpiredMessage = pref.getString("ForgotPasswordErrorCode101CodeExpired", "The information provided is not" +
                " matching. The verification code may be expired.");
        codeUsedMessage = pref.getString("ForgotPasswordErrorCode102CodeAlreadyUsed", "The information provided is not" +
                " matching. The verification code may be already used.");
        notMatchingMessage = pref.getString("ForgotPasswordErrorCode103NotMatching", "The information provided is not" +
                " matching.");
        verificationCodeLabel = pref.getString("ForgotPassword_VerificationCode", "Verification Code");
        // Defaults to 00 when no language code has been stored.
        languageCode = pref.getString("SELECTED_LANGUAGE_CODE", "00");

        districtNameView = findViewById(ResourceIds.district_name);
        cancelView = findViewById(ResourceIds.cancel_text);
        changePasswordView = findViewById(ResourceIds.change_password_text);
        headingView = findViewById(ResourceIds.heading_text);
        verificationCodeView = findViewById(ResourceIds.verification_code_label);

        cancelView.setText(cancelLabel);
        changePasswordView.setText(changePasswordLabel);
        headingView.setText(headingMessage);
        verificationCodeView.setText(verificationCodeLabel);

        userNameField = findViewById(ResourceIds.user_name_input);
        verificationCodeField = findViewById(ResourceIds.verification_code_input);
        newPasswordField = findViewById(ResourceIds.new_password_input);
        confirmPasswordField = findViewById(ResourceIds.confirm_password_input);

        closeButton = findViewById(ResourceIds.close_button);

        // The launching intent must carry extras; DistrictName fills the header and urlstring is
        // kept in serviceUrl.
        extras = getIntent().getExtras();

        districtNameView.setText(extras.getString("DistrictName"));
        serviceUrl = extras.getString("urlstring");

        closeButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        cancelView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Cancel returns to LoginActivity, clearing activities above it when one is
                // already in the task.
                loginIntent = new Intent(ForgotPasswordNewPassword.this, LoginActivity.class);
                loginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(loginIntent);
            }
        });
        changePasswordView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The spinner is shown before validation and dismissed below if validation fails,
                // so it stays up only when a request is sent.
                loadingDialog = ProgressDialog.show(ForgotPasswordNewPassword.this, loadingMessage, "", true, false);
                loadingDialog.show();
                // All four inputs are trimmed, so a field of only spaces counts as empty and outer
                // spaces in a password are dropped.
                userName = userNameField.getText().toString().trim();
                verificationCode = verificationCodeField.getText().toString().trim();
                newPassword = newPasswordField.getText().toString().trim();
                confirmPassword = confirmPasswordField.getText().toString().trim();
                alertBuilder = new AlertDialog.Builder(ForgotPasswordNewPassword.this);
                alertBuilder.setTitle("StudentVUE");
                // The checks run in order and only the first failure is reported. For example, abc
                // typed in both password fields passes the match check, then fails the
                // six-character minimum.
                if (userName.isEmpty()) {
                    errorMessage = "User name cannot be blank";
                } else if (verificationCode.isEmpty()) {
                    errorMessage = "Verification Code is required";
                } else if (newPassword.isEmpty()) {
                    errorMessage = "New Password is required";
                } else if (confirmPassword.isEmpty()) {
                    errorMessage = "Confirm New Password is required";
                } else if (!newPassword.equals(confirmPassword)) {
                    errorMessage = "Confirm New Password must match New Password";
                } else if (newPassword.length() < 6 || confirmPassword.length() < 6) {
                    errorMessage = "Password must be at least 6 characters in length";
                } else {
                    // The typed values go through AppGlobals.escapeXml before being concatenated
                    // into the Parms XML, where Student is fixed to true.
                    String escapedPassword = AppGlobals.escapeXml(newPassword, false);
                    String escapedUserName = AppGlobals.escapeXml(userName, false);
                    String escapedCode = AppGlobals.escapeXml(verificationCode, false);
                    String request = "<Parms><UserName>" + escapedUserName + "</UserName><Student>true</Student><Password>" +
                            escapedPassword + "</Password><Code>" + escapedCode + "</Code><LanguageCode>" + languageCode +
                            "</LanguageCode></Parms>";
                    // The whole Parms XML is encrypted by WsConnection and sent as a single
                    // parameter, with empty user and key arguments.
                    final String encryptedParams = wsConnection.encryptParam(request);
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // The network call runs off the main thread; the reply is stored in
                            // response and the empty message wakes responseHandler on the main
                            // thread.
                            response = wsConnection.callNamedMethod("", "", encryptedParams, "SHOW_GET_FORGOT_PASSWORD_UPDATE");
                            responseHandler.sendEmptyMessage(0);
                        }
                    });
                    thread.start();
                }
                // A non-empty errorMessage at this point means validation failed: the spinner is
                // closed and the message is shown instead of sending anything.
                if (!errorMessage.isEmpty()) {
                    loadingDialog.dismiss();
                    alertBuilder.setMessage(errorMessage);
                    alertBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            errorMessage = "";
                            dialog.cancel();
                        }
                    });
                    alertBuilder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            errorMessage = "";
                        }
                    });
                    AlertDialog dialog = alertBuilder.create();
                    dialog.show();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The progress dialog can still be open if the Activity is destroyed mid-request, so it
        // goes to AppGlobals.dismissSafely first.
        AppGlobals.dismissSafely(loadingDialog);
        super.onDestroy();
    }
}
