package com.JallaVex.StudentVUE;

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
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.Fendanix.Modules.AccountActivation.PrivacyStatementActivity;
import com.Fendanix.Modules.AccountRegistration.AccountRegistrationStep1AgreementActivity;
import com.JallaVex.StudentVUE.ForgotPassword.ForgotPasswordUserEmail;
import com.JallaVex.StudentVUE.URLWizard.URLSearchByZipActivity;
import com.JallaVex.Ws.WsConnection;

import app.data.AppGlobals;

import app.resources.LayoutIds;
import app.resources.ResourceIds;

/**
 * Sign-in to the saved district. The ChildList reply is read by substring search, as the
 * district's other replies are: an RT_ERROR shows its message, a ChildList sets the module flags
 * and the session credentials and opens NavigationActivity, which parses the same reply again
 * for the students. This screen stays below the home screen, so logging out returns here.
 */
public class LoginActivity extends Activity {
    WsConnection ws;
    SharedPreferences sp;
    EditText user_name;
    EditText password;
    CheckBox remember_user_name_chk_box;
    CheckBox remember_password_chk_box;
    Button loginButton, aboutButton, changeDistrictButton;
    TextView districtNameView, forgotPasswordView, activateAccountView, registerView;
    ProgressDialog progressDialog;
    Intent nextActivity;
    String xml_response, user_name_string, pass_word_string;
    String url, district_name, loadingMessage;

    /**
     * Created on the main thread, so the reply is handled where views and dialogs may be touched.
     */
    Handler loginHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            handleLoginResponse();
            progressDialog.dismiss();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(LayoutIds.login);
        ws = new WsConnection(this);
        sp = getSharedPreferences("MyPreferences", MODE_PRIVATE);

        districtNameView = (TextView) findViewById(ResourceIds.districtNameView);
        user_name = (EditText) findViewById(ResourceIds.user_name_input);
        password = (EditText) findViewById(ResourceIds.password_input);
        remember_user_name_chk_box = (CheckBox) findViewById(ResourceIds.remember_user_name_check);
        remember_password_chk_box = (CheckBox) findViewById(ResourceIds.remember_password_check);
        loginButton = (Button) findViewById(ResourceIds.loginButton);
        aboutButton = (Button) findViewById(ResourceIds.aboutButton);
        changeDistrictButton = (Button) findViewById(ResourceIds.change_district_button);
        forgotPasswordView = (TextView) findViewById(ResourceIds.forgot_password_text);
        activateAccountView = (TextView) findViewById(ResourceIds.activate_account_text);
        registerView = (TextView) findViewById(ResourceIds.register_text);

        SharedPreferences language = getSharedPreferences("MY_LANGUAGE", MODE_PRIVATE);
        loadingMessage = language.getString("iOS_LoadingPleaseWait", "Loading... Please Wait");
        loginButton.setText(language.getString("Login", "Login"));

        showIntent(getIntent());

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });

        forgotPasswordView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextActivity = new Intent(LoginActivity.this, ForgotPasswordUserEmail.class);
                nextActivity.putExtra("DistrictName", district_name);
                nextActivity.putExtra("urlstring", url);
                startActivity(nextActivity);
            }
        });

        activateAccountView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextActivity = new Intent(LoginActivity.this, PrivacyStatementActivity.class);
                nextActivity.putExtra("username", user_name.getText().toString().trim());
                nextActivity.putExtra("password", password.getText().toString().trim());
                nextActivity.putExtra("urlstring", url);
                startActivity(nextActivity);
            }
        });

        registerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, AccountRegistrationStep1AgreementActivity.class));
            }
        });

        aboutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, AboutActivity.class));
            }
        });

        // The district search starts this screen again with CLEAR_TOP once a district is picked.
        changeDistrictButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, URLSearchByZipActivity.class));
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        showIntent(intent);
    }

    /**
     * Fills the screen from the saved district and credentials, then from the extras of account
     * activation (user name, password, the two save choices and the server's result), which win.
     */
    private void showIntent(Intent intent) {
        url = sp.getString("URL", "");
        if (url.length() > 0) {
            AppGlobals.setServerUrl(url);
        }
        district_name = sp.getString("DISTRICTNAME", "");
        districtNameView.setText(district_name);

        String savedUserName = sp.getString("UserName", "");
        user_name.setText(savedUserName);
        remember_user_name_chk_box.setChecked(savedUserName.length() > 0);

        // AppGlobals.saveUrl stores the password encrypted and marks it with "encrypted"="1";
        // when its encryption failed it stored the plain text, which is then used as it is.
        String savedPassword = sp.getString("Password", "");
        if (savedPassword.length() > 0 && sp.getString("encrypted", "").equals("1")) {
            try {
                savedPassword = AppGlobals.decryptHex(savedPassword);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        password.setText(savedPassword);
        remember_password_chk_box.setChecked(savedPassword.length() > 0);

        Bundle extras = intent.getExtras();
        if (extras != null && extras.getBoolean("showactivation")) {
            user_name.setText(extras.getString("username", ""));
            password.setText(extras.getString("password", ""));
            remember_user_name_chk_box.setChecked(extras.getBoolean("cb_UserName"));
            remember_password_chk_box.setChecked(extras.getBoolean("cb_Password"));
            String accountResult = extras.getString("account_result", "");
            if (accountResult != null && accountResult.length() > 0) {
                AppGlobals.showMessage("StudentVUE", accountResult, this);
            }
        }
    }

    /**
     * Refuses an empty user name or password; otherwise asks for the ChildList on a worker
     * thread and hands the reply to loginHandler.
     */
    private void login() {
        user_name_string = user_name.getText().toString().trim();
        pass_word_string = password.getText().toString().trim();
        String blank = "";
        if (user_name_string.isEmpty()) {
            blank = "User name cannot be blank";
        } else if (pass_word_string.isEmpty()) {
            blank = "Password cannot be blank";
        }
        if (!blank.isEmpty()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("StudentVUE");
            builder.setMessage(blank);
            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            builder.create().show();
            return;
        }

        progressDialog = ProgressDialog.show(this, loadingMessage, "", true, false);
        new Thread(new Runnable() {
            public void run() {
                xml_response = ws.getChildList(user_name_string, pass_word_string);
                loginHandler.sendEmptyMessage(0);
            }
        }).start();
    }

    /**
     * Value of a quoted attribute of the reply, found by its name as MainActivity's reader does,
     * or null when the reply lacks it. The leading space keeps ShowCourseRequestModule from
     * matching inside SupportingAndShowCourseRequestModule.
     */
    private String attribute(String name) {
        int index = xml_response.indexOf(" " + name + "=\"");
        if (index < 0) {
            return null;
        }
        String value = xml_response.substring(index + name.length() + 3);
        return value.substring(0, value.indexOf("\""));
    }

    private boolean isOn(String name) {
        String value = attribute(name);
        return value != null && value.equalsIgnoreCase("true");
    }

    /**
     * The reply is tested in MainActivity's order: RT_ERROR, then ChildList, then the timeout
     * text, then an html page in an exception; anything else is shown as it came.
     */
    public void handleLoginResponse() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Error");
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        if (xml_response.indexOf("<RT_ERROR") > -1) {
            String error_message = xml_response.substring(xml_response.indexOf("ERROR_MESSAGE=") + 15);
            error_message = error_message.substring(0, error_message.indexOf("\""));
            builder.setMessage(error_message);
            builder.create().show();
            return;
        } else if (xml_response.indexOf("<ChildList") > -1) {
            String app_ver = attribute("AppVersion");
            if (app_ver != null) {
                AppGlobals.setAppVersion(app_ver.length() > 0 ? app_ver : "9.0");
            }
            // Each module flag goes where MainActivity's reader puts it; a flag the reply lacks
            // is off.
            AppGlobals.setConnected(isOn("ShowGradeBookModule"));
            AppGlobals.setMenuOpen(isOn("ShowGradeBookModule"));
            AppGlobals.setCollapsed(isOn("ShowAttendanceModule"));
            AppGlobals.setAuthenticated(isOn("ShowCurrentScheduleModule"));
            AppGlobals.setAdmin(isOn("ShowHealthVisitModule"));
            AppGlobals.setKeyboardShown(isOn("ShowHealthConditionsModule"));
            AppGlobals.setPremium(isOn("ShowHealthImmunizationModule"));
            AppGlobals.setNotified(isOn("ShowReportCardModule"));
            AppGlobals.setBusy(isOn("ShowDisciplineModule"));
            AppGlobals.setStarted(isOn("ShowCalenderModule"));
            AppGlobals.setHelpShown(isOn("ShowCalenderModule"));
            AppGlobals.setReloading(isOn("ShowConferenceModule"));
            AppGlobals.setPrinting(isOn("SupportingAndShowCourseHistoryModule"));
            AppGlobals.setSaving(isOn("ShowCourseRequestModule"));
            AppGlobals.setCancelled(isOn("ShowCoursePlanModule"));
            AppGlobals.setSynced(isOn("ShowFeeModule"));
            AppGlobals.setSaveEnabled(isOn("ShowSchoolInformationModule"));
            AppGlobals.setNotFound(isOn("ShowStreamsModule"));
            AppGlobals.setMessageSent(isOn("ShowClassWebSiteModule"));
            AppGlobals.setAutoLogin(isOn("ShowNamePronunciationModule"));
            AppGlobals.setFinished(isOn("ShowSpecialEdModule"));
            AppGlobals.setDialogShown(isOn("ShowTestHistoryModule"));
            AppGlobals.setSyncing(isOn("ShowAssessmentModule"));
            AppGlobals.setIgnoreErrors(true);

            // Every later call of the session signs in with these two.
            AppGlobals.setSchoolCode(user_name_string);
            AppGlobals.setStudentGuid(pass_word_string);

            // The district's entry keeps the two choices and only the values chosen to be kept;
            // a cleared box forgets the saved value.
            AppGlobals.saveUrl(this, url, district_name,
                    remember_password_chk_box.isChecked() ? 1 : 0,
                    remember_user_name_chk_box.isChecked() ? 1 : 0,
                    remember_password_chk_box.isChecked() ? pass_word_string : "",
                    remember_user_name_chk_box.isChecked() ? user_name_string : "");

            // The whole raw reply is handed over; NavigationActivity parses the students from it.
            AppGlobals.setDataVersion(xml_response);

            // The extras this screen was started with (a push notification's) go on unchanged.
            Bundle dataBundle = new Bundle();
            if (getIntent().getExtras() != null) {
                dataBundle.putAll(getIntent().getExtras());
                getIntent().removeExtra("NotificationMessageID");
            }
            dataBundle.putString("username", user_name_string);
            dataBundle.putString("password", pass_word_string);
            // With more than one student the list comes first; it opens the home screen with the
            // chosen one.
            if (xml_response.indexOf("<Child ") != xml_response.lastIndexOf("<Child ")) {
                nextActivity = new Intent(this, StudentListActivity.class);
            } else {
                nextActivity = new Intent(this, NavigationActivity.class);
            }
            nextActivity.putExtras(dataBundle);
            startActivity(nextActivity);
            return;
        } else if (xml_response.indexOf("<Exception>The operation timed out") > -1) {
            builder.setMessage("The Network is not available." + xml_response);
            builder.create().show();
            return;
        } else if (xml_response.indexOf("<Exception>") > -1
                && xml_response.indexOf("(position:START_TAG <html>") > -1) {
            builder.setMessage("Unable to connect to school district server. "
                    + "Please check URL, username and password" + xml_response);
            builder.create().show();
            return;
        }
        builder.setMessage("Unable to connect to school district server. "
                + "Please check URL, username and password" + xml_response);
        builder.create().show();
    }

    @Override
    protected void onDestroy() {
        AppGlobals.dismissSafely(progressDialog);
        super.onDestroy();
    }
}
