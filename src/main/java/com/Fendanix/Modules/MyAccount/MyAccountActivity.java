/*
 * Shows and saves the signed-in user's account data. onCreate reads the credentials from the
 * intent and fetches the account on a worker thread. loadHandler then parses the reply on the main
 * thread and either shows an error alert or builds the tabs in showTabs. Saving runs the other
 * way: buildSaveRequest turns a MyAccountData into request XML, saveData sends it on another
 * worker thread, and saveHandler checks the reply. The field responseText passes each reply from a
 * worker to its handler and is written just before the message is sent; saveData relies on
 * onCreate having already set wsConnection and the credentials.
 */
package com.Fendanix.Modules.MyAccount;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTabHost;

import com.JallaVex.Ws.WsConnection;

import app.data.AppGlobals;
import app.data.RequestBuilder;
import app.data.XmlParser;

import app.resources.LayoutIds;
import app.resources.ResourceIds;

import java.util.Iterator;

public class MyAccountActivity extends FragmentActivity {
    Bundle extras;
    /**
     * Taken from the intent extras in onCreate and passed with every web-service call.
     */
    String urlString, username, password;
    Button navButton;
    SharedPreferences preferences;
    ProgressDialog progressDialog;
    WsConnection wsConnection;
    /**
     * Null until loadHandler gets a reply without an error; buildSaveRequest reads its at-risk
     * marks.
     */
    protected MyAccountData accountData;
    /**
     * responseText is written by each worker thread and read by the handler that thread then
     * messages; the label strings come from the MY_LANGUAGE preferences.
     */
    String responseText, navigationLabel, myAccountLabel, myInfoLabel, notifyLabel;
    XmlParser xmlParser = new XmlParser();
    private FragmentTabHost tabHost;


    /**
     * The handler is created during construction on the main thread, so the no-argument Handler
     * binds to the main looper and its messages run where views may be touched.
     */
    Handler loadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (progressDialog != null)
                progressDialog.dismiss();
            // Any non-empty errorMessage shows a fixed alert instead of the server's own text, and
            // the tabs are never built; a null or "" errorMessage counts as success.
            MyAccountHandler handler = xmlParser.parseMyAccount(responseText);
            if (handler.errorMessage != null && !handler.errorMessage.isEmpty()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(MyAccountActivity.this);
                builder.setTitle("Error");
                builder.setMessage("Data is not available. Please contact your school or use web browser.");
                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Cancelling only closes the alert; the activity stays open with no tabs.
                        dialog.cancel();
                    }
                });
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            } else {
                accountData = handler.data;
                showTabs(accountData);
            }

        }
    };

    Handler saveHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            // saveData assigns progressDialog before it starts the thread that posts this message,
            // so the dialog exists when this runs.
            progressDialog.dismiss();
            // The reply is checked against three error patterns in turn: a timed-out exception, an
            // exception that also contains a START_TAG <html> position, and an RT_ERROR element.
            // Any match shows the server error and skips the success alert.
            if (responseText.indexOf("<Exception>The operation timed out") > -1) {
                AppGlobals.showServerError(responseText, MyAccountActivity.this);
            } else if (responseText.indexOf("<Exception>") > -1 && responseText.indexOf("(position:START_TAG <html>") > -1) {
                AppGlobals.showServerError(responseText, MyAccountActivity.this);
            } else if (responseText.indexOf("<RT_ERROR") > -1) {
                AppGlobals.showServerError(responseText, MyAccountActivity.this);
            } else {
                // 109 is the code saveData posts, so a reply that matches none of the error
                // patterns leads to the success alert.
                if (msg.what == 109) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(MyAccountActivity.this);
                    builder.setTitle("StudentVUE");
                    builder.setMessage("Data successfully saved.");
                    builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            // Pressing Ok also finishes the activity, which closes the account
                            // screen.
                            finish();
                        }
                    });
                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                }
            }
        }
    };

    /**
     * Runs only after a successful load, so the tab host stays empty until data arrives, and My
     * Info is always the first tab. A Notify tab is added in two cases. When
     * AppGlobals.isSubmitting() is true, it uses NotificationSettingsFragment whatever the account
     * flags say. Otherwise it uses MyAccountNotifyFragment, but only if notifyEnabled and
     * hasAnyNotifyChecked() are both true. For example, isSubmitting false with notifyEnabled true
     * but all five category flags false leaves just My Info.
     */
    private void showTabs(MyAccountData accountData) {

        tabHost = findViewById(android.R.id.tabhost);
        tabHost.setup(this, getSupportFragmentManager(), android.R.id.tabcontent);
        tabHost.addTab(tabHost.newTabSpec("My Info").setIndicator(myInfoLabel, null),
                MyAccountFragment.class, null);
        if (accountData.isNotifyEnabled() && accountData.hasAnyNotifyChecked() && !AppGlobals.isSubmitting()) {
            tabHost.addTab(tabHost.newTabSpec("Notify").setIndicator(notifyLabel, null),
                    MyAccountNotifyFragment.class, null);
        } else if (AppGlobals.isSubmitting()) {
            tabHost.addTab(tabHost.newTabSpec("Notify").setIndicator(notifyLabel, null),
                    NotificationSettingsFragment.class, null);
        }
        // Uses the same two-pass styling as the listener below: reset every indicator, then
        // highlight the current one.
        for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
            tabHost.getTabWidget().getChildAt(i).setBackgroundColor(Color.parseColor("#99D9EA")); // unselected
            TextView tv = tabHost.getTabWidget().getChildAt(i).findViewById(android.R.id.title);
            tv.setTextColor(Color.parseColor("#000000"));
        }
        // getCurrentTab() indexes the tab widget because the widget holds one indicator per added
        // tab, in the order added.
        tabHost.getTabWidget().getChildAt(tabHost.getCurrentTab()).setBackgroundColor(Color.parseColor("#002AE3")); // selected
        TextView tv = tabHost.getCurrentTabView().findViewById(android.R.id.title);
        tv.setTextColor(Color.parseColor("#ffffff"));
        tabHost.setOnTabChangedListener(new FragmentTabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
                    tabHost.getTabWidget().getChildAt(i).setBackgroundColor(Color.parseColor("#99D9EA")); // unselected
                    TextView tv = tabHost.getTabWidget().getChildAt(i).findViewById(android.R.id.title);
                    tv.setTextColor(Color.parseColor("#000000"));
                }

                tabHost.getTabWidget().getChildAt(tabHost.getCurrentTab()).setBackgroundColor(Color.parseColor("#002AE3")); // selected
                TextView tv = tabHost.getCurrentTabView().findViewById(android.R.id.title);
                tv.setTextColor(Color.parseColor("#ffffff"));
            }
        });
    }

    /**
     * Adds fields to the builder in a fixed order: names, employer, language, six e-mail addresses
     * and the paperless setting. These are followed by one of two notification layouts, then the
     * gradebook settings, and finally the phone listings as a single XML fragment passed to build.
     */
    public String buildSaveRequest(final MyAccountData data) {
        RequestBuilder requestBuilder = new RequestBuilder();

        requestBuilder.add("FirstName", data.firstName);

        requestBuilder.add("LastName", data.lastName);

        requestBuilder.add("Employer", data.employer);

        requestBuilder.add("PrimaryLanguageCode", data.primaryLanguageCode);

        requestBuilder.add("EMail", data.email);

        requestBuilder.add("EMail1", data.email1);

        requestBuilder.add("EMail2", data.email2);

        requestBuilder.add("EMail3", data.email3);

        requestBuilder.add("EMail4", data.email4);

        requestBuilder.add("EMail5", data.email5);

        requestBuilder.addBoolean("PaperlessReportcardSetting", data.paperlessReportcardSetting);

        // Per-channel notification settings

        if (AppGlobals.isSubmitting()) {
            // With AppGlobals.isSubmitting() true, the request carries the UseNewMyAccountSettings
            // flag and 28 per-channel booleans, covering seven categories by Email, SMS, Voice and
            // Push. It also carries the class and assignment percentage strings.
            requestBuilder.addBoolean("UseNewMyAccountSettings", true);

            requestBuilder.addBoolean("NotifyAttendanceEmail", data.notifyAttendanceEmail);

            requestBuilder.addBoolean("NotifyAttendanceSMS", data.notifyAttendanceSms);

            requestBuilder.addBoolean("NotifyAttendanceVoice", data.notifyAttendanceVoice);

            requestBuilder.addBoolean("NotifyAttendancePush", data.notifyAttendancePush);

            requestBuilder.addBoolean("NotifyHealthEmail", data.notifyHealthEmail);

            requestBuilder.addBoolean("NotifyHealthSMS", data.notifyHealthSms);

            requestBuilder.addBoolean("NotifyHealthVoice", data.notifyHealthVoice);

            requestBuilder.addBoolean("NotifyHealthPush", data.notifyHealthPush);

            requestBuilder.addBoolean("NotifyDisciplineEmail", data.notifyDisciplineEmail);

            requestBuilder.addBoolean("NotifyDisciplineSMS", data.notifyDisciplineSms);

            requestBuilder.addBoolean("NotifyDisciplineVoice", data.notifyDisciplineVoice);

            requestBuilder.addBoolean("NotifyDisciplinePush", data.notifyDisciplinePush);

            requestBuilder.addBoolean("NotifyGradeClassEmail", data.notifyGradeClassEmail);

            requestBuilder.addBoolean("NotifyGradeClassSMS", data.notifyGradeClassSms);

            requestBuilder.addBoolean("NotifyGradeClassVoice", data.notifyGradeClassVoice);

            requestBuilder.addBoolean("NotifyGradeClassPush", data.notifyGradeClassPush);

            requestBuilder.addBoolean("NotifyGradebookEmail", data.notifyGradebookEmail);

            requestBuilder.addBoolean("NotifyGradebookSMS", data.notifyGradebookSms);

            requestBuilder.addBoolean("NotifyGradebookVoice", data.notifyGradebookVoice);

            requestBuilder.addBoolean("NotifyGradebookPush", data.notifyGradebookPush);

            requestBuilder.addBoolean("NotifyGradeAssignmentEmail", data.notifyGradeAssignmentEmail);

            requestBuilder.addBoolean("NotifyGradeAssignmentSMS", data.notifyGradeAssignmentSms);

            requestBuilder.addBoolean("NotifyGradeAssignmentVoice", data.notifyGradeAssignmentVoice);

            requestBuilder.addBoolean("NotifyGradeAssignmentPush", data.notifyGradeAssignmentPush);

            requestBuilder.addBoolean("NotifyGradesEmail", data.notifyGradesEmail);

            requestBuilder.addBoolean("NotifyGradesSMS", data.notifyGradesSms);

            requestBuilder.addBoolean("NotifyGradesVoice", data.notifyGradesVoice);

            requestBuilder.addBoolean("NotifyGradesPush", data.notifyGradesPush);

            requestBuilder.add("NotifyGradeClassPercentage", data.notifyGradeClassPercentage);

            requestBuilder.add("NotifyGradeAssignmentPercentage", data.notifyGradeAssignmentPercentage);
        } else {
            // Otherwise only the five per-category chk flags are sent, and the per-channel values
            // are left out.
            requestBuilder.addBoolean("chkNotifyAttendance", data.chkNotifyAttendance);

            requestBuilder.addBoolean("chkNotifyDiscipline", data.chkNotifyDiscipline);

            requestBuilder.addBoolean("chkNotifyGrade", data.chkNotifyGrade);

            requestBuilder.addBoolean("chkNotifyHealth", data.chkNotifyHealth);

            requestBuilder.addBoolean("chkNotifyGradebook", data.chkNotifyGradebook);
        }

        // These three fields are sent in both notification layouts.
        requestBuilder.addBoolean("chkNotifyGBGradesBelow", data.chkNotifyGBGradesBelow);

        requestBuilder.add("NotifyGradebookDay", data.notifyGradebookDay);

        requestBuilder.add("NotifyGradebookDayValue", data.notifyGradebookDayValue);

        // Exactly one threshold goes out: the selected at-risk mark when the account has a
        // non-empty mark list, and the gradebook percentage otherwise.
        if (accountData.getAtRiskMarks() != null && !accountData.getAtRiskMarks().isEmpty()) {
            requestBuilder.add("NotifyGradebookAtRiskMark", data.getAtRiskMark());
        } else {
            requestBuilder.add("NotifyGradebookPercentage", data.notifyGradebookPercentage);
        }
        // phoneXml collects one element per listing, separated by single spaces; the first element
        // gets no leading space, so two listings give "<UpdateMyAccountPhoneListing .../>
        // <UpdateMyAccountPhoneListing .../>".
        String phoneXml = "";
        // The raw iterator's elements are cast to PhoneListing, so any other type in the list
        // throws ClassCastException.
        Iterator iterator = data.phoneListing.iterator();

        while (iterator.hasNext()) {
            PhoneListing listing = (PhoneListing) iterator.next();
            // Boolean flags are written as the literals true and false, while every string field
            // goes through attr.
            String primaryphone = listing.primaryPhone ? "true" : "false";
            String contactphone = listing.contactPhone ? "true" : "false";
            String notlisted = listing.notListed ? "true" : "false";
            String value = "<UpdateMyAccountPhoneListing Delete=\"" + attr(listing.deletePhone) + "\" Type" +
                    "=\"" + attr(listing.phoneType) + "\" TypeCode=\"" + attr(listing.phoneTypeCode) + "\" Phone" +
                    "=\"" + attr(listing.phoneNumber) + "\" Extension=\"" + attr(listing.phoneExtension) +
                    "\" NotListed=\"" + notlisted + "\" Primary=\"" + primaryphone +
                    "\" Contact=\"" + contactphone + "\" PersonPhoneGU=\"" + attr(listing.personPhoneGu) +
                    "\"/>";
            if (phoneXml.length() != 0) {
                value = phoneXml + " " + value;
            }
            phoneXml = value;
        }


        // Secondary listings are appended to the same phoneXml after the primary ones, so both
        // lists end up inside one PhoneNumbers element, in that order.
        iterator = data.secondaryPhoneListing.iterator();

        while (iterator.hasNext()) {
            PhoneListing listing = (PhoneListing) iterator.next();
            String primaryphone = listing.primaryPhone ? "true" : "false";
            String contactphone = listing.contactPhone ? "true" : "false";
            String notlisted = listing.notListed ? "true" : "false";
            String value = "<UpdateMyAccountPhoneListing Delete=\"" + attr(listing.deletePhone) + "\" Type" +
                    "=\"" + attr(listing.phoneType) + "\" TypeCode=\"" + attr(listing.phoneTypeCode) + "\" Phone" +
                    "=\"" + attr(listing.phoneNumber) + "\" Extension=\"" + attr(listing.phoneExtension) +
                    "\" NotListed=\"" + notlisted + "\" Primary=\"" + primaryphone +
                    "\" Contact=\"" + contactphone + "\" PersonPhoneGU=\"" + attr(listing.personPhoneGu) +
                    "\"/>";
            if (phoneXml.length() != 0) {
                value = phoneXml + " " + value;
            }
            phoneXml = value;
        }

        // When both lists are empty, the fragment is just an empty PhoneNumbers element; the third
        // argument to build is an empty string.
        return requestBuilder.build("PXPUpdateMyAccountData", "<PhoneNumbers>" + phoneXml + "</PhoneNumbers>", "");

    }

    /**
     * Escapes a value for use inside a double-quoted attribute: htmlEncode turns <, >, & and
     * quotes into entities, so "A&B" becomes "A&amp;B". String.valueOf writes a null value as the
     * text null.
     */
    private static String attr(String value) {
        return TextUtils.htmlEncode(String.valueOf(value));
    }


    /**
     * Sends requestXml as UpdateMyAccountData on a worker thread, then has saveHandler run with
     * code 109. The credentials are copied into final locals when the call is made, for the worker
     * to use.
     */
    public void saveData(final String requestXml) {
        progressDialog = ProgressDialog.show(this, "Saving..", "", true, false);
        progressDialog.show();
        final String user = username;
        final String pass = password;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The blocking call runs off the main thread. The reply must be stored before the
                // message below is sent, so that the handler reads it.
                responseText = wsConnection.callNamedMethod(user, pass, requestXml, "UpdateMyAccountData");
                saveHandler.sendEmptyMessage(109);
            }
        }).start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(LayoutIds.myAccount);
        wsConnection = new WsConnection(this);
        // The launching intent must carry extras with username, password and urlstring;
        // getExtras() returns null when the intent has none.
        extras = getIntent().getExtras();
        username = extras.getString("username");
        password = extras.getString("password");
        urlString = extras.getString("urlstring");
        navButton = findViewById(ResourceIds.navigationButton);
        TextView titleText = findViewById(ResourceIds.headerTitle);
        // Every label is looked up in the MY_LANGUAGE preferences and falls back to its English
        // default when the key is absent.
        preferences = getSharedPreferences("MY_LANGUAGE", MODE_PRIVATE);
        navigationLabel = preferences.getString("Navigation", "Navigation");
        navButton.setText(navigationLabel);
        myAccountLabel = preferences.getString("MyAccount", "My Account");
        titleText.setText(myAccountLabel);
        myInfoLabel = preferences.getString("MyAccount_MyInfo", "My Info");
        notifyLabel = preferences.getString("MyAccount_Notify", "Notify");

        // "00" is sent when no language code has been saved.
        String languageCode = preferences.getString("SELECTED_LANGUAGE_CODE", "00");
        String dialogMessage = preferences.getString("iOS_LoadingPleaseWait", "Loading... Please Wait");
        // The last argument makes the dialog non-cancelable, so it stays up until loadHandler
        // dismisses it.
        progressDialog = ProgressDialog.show(this, dialogMessage, "", true, false);
        progressDialog.show();

        new Thread(new Runnable() {
            @Override
            public void run() {
                // The load request carries only the language code inside a Parms element.
                String getuserDetail = "<Parms>" +
                        "<LanguageCode>" + languageCode + "</LanguageCode></Parms>";
                responseText = wsConnection.callNamedMethod(username, password, getuserDetail, "GetMyAccountData");
                // loadHandler does not read the message code.
                loadHandler.sendEmptyMessage(0);
            }
        }).start();

        navButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Dismisses the loading or saving dialog through AppGlobals before the activity goes away.
        AppGlobals.dismissSafely(progressDialog);
        super.onDestroy();
    }
}
