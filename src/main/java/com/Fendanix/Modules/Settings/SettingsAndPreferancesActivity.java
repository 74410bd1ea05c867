/*
 * Shows a one-tab screen of push-notification preferences and sends changed settings to the web
 * service. onCreate reads the credentials, flags and cut-offs from the launching Intent and builds
 * a FragmentTabHost holding NotificationPrefsFragment. saveNotificationSettings stores the new
 * values in fields, builds an XML parameter string, shows a progress dialog and calls the service
 * on a worker thread. That thread writes the shared response field and signals responseHandler. On
 * the main thread, the handler either copies the values into AppGlobals and closes the screen, or
 * shows an error dialog.
 */
package com.Fendanix.Modules.Settings;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTabHost;

import com.JallaVex.Ws.WsConnection;

import settings.NotificationPrefsFragment;

import app.data.AppGlobals;
import app.data.XmlParser;

import app.resources.BackgroundRes;
import app.resources.DrawableIds;
import app.resources.LayoutIds;

public class SettingsAndPreferancesActivity extends FragmentActivity {
    String username;
    String password;
    String urlString;
    /**
     * Raw reply text from the last service call; the save thread writes it, and responseHandler
     * reads it afterwards.
     */
    String response;
    WsConnection connection;
    XmlParser parser = new XmlParser();
    Bundle extras;
    ProgressDialog progressDialog;

    /**
     * Pending choices: onCreate fills them from the Intent, and saveNotificationSettings
     * overwrites them before the request. responseHandler publishes them to AppGlobals only after
     * a successful reply, so after a failed save they hold values the server did not store.
     */
    boolean notifyAssignment;
    boolean notifyGrades;
    boolean notifyHealth;
    boolean notifyDiscipline;
    boolean notifyAttendance;

    int assignmentCutOff;
    int gradesCutOff;

    private FragmentTabHost tabHost;

    boolean tabFlag = false;

    /**
     * Created while the activity is built on the main thread, so handleMessage runs there and may
     * touch dialogs. The message's what value is ignored, and the outcome is decided only by
     * searching the response text.
     */
    Handler responseHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Success is recognised by this phrase anywhere in the reply. A reply that matches
            // none of the branches below only closes the progress dialog.
            if (response.contains("Notification Settings Updated")) {
                Toast.makeText(getBaseContext(), "Settings saved.", 5).show();
                // store new values
                AppGlobals.setOnline(notifyAssignment);
                AppGlobals.setDataLoaded(notifyGrades);
                AppGlobals.setSearchEnabled(notifyHealth);
                AppGlobals.setFiltered(notifyDiscipline);
                AppGlobals.setBound(notifyAttendance);
                AppGlobals.setMaxItems(assignmentCutOff);
                AppGlobals.setPageSize(gradesCutOff);

                // Only the success branch closes the screen; each error branch leaves it open so
                // the user can save again.
                finish();
            }
            else if(response.contains("<Exception>The operation timed out")){
                // A timeout is tested before the broader html check below, so a timed-out call
                // reports the network rather than the server.
                AlertDialog.Builder builder3 = new AlertDialog.Builder(SettingsAndPreferancesActivity.this);
                builder3.setTitle("Error");
                builder3.setMessage("The Network is unavailable.");
                builder3.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                AlertDialog alert3 = builder3.create();
                alert3.show();
            }
            else if (response.contains("<Exception>") && response.contains("position:START_TAG <html>") ){
                AlertDialog.Builder builder3 = new AlertDialog.Builder(SettingsAndPreferancesActivity.this);
                builder3.setTitle("Error");
                builder3.setMessage("School District Server is not available.");
                builder3.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                AlertDialog alert3 = builder3.create();
                alert3.show();
            }
            else if ((response.contains("<RT_ERROR")) && (AppGlobals.isHelpShown()==true)) {
                // Skips the 14 characters of ERROR_MESSAGE= plus the opening quote, and ends one
                // before the first > in the whole reply. For <RT_ERROR ERROR_MESSAGE="Bad login">
                // this yields Bad login, without quotes.
                int st = response.indexOf("ERROR_MESSAGE=")+15;
                int end = response.indexOf(">")-1;
                String ErrorMessage = response.substring(st, end);

                AlertDialog.Builder builder2 = new AlertDialog.Builder(SettingsAndPreferancesActivity.this);
                builder2.setTitle("Messages Info");
                builder2.setMessage(ErrorMessage);
                builder2.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                AlertDialog alert2 = builder2.create();
                alert2.show();
            }
            // Runs after whichever branch was taken, including after finish() on success, so the
            // dialog from saveNotificationSettings is closed whatever the reply was.
            progressDialog.dismiss();
        }
    };

    private void showNetworkError(){
        AlertDialog.Builder builder2 = new AlertDialog.Builder(SettingsAndPreferancesActivity.this);
        builder2.setTitle("Error");
        builder2.setMessage("The Network is unavailable.");
        builder2.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder2.show();
    }

    /**
     * Callers pass all five flags and both cut-offs, because every value is sent and later
     * published to AppGlobals. The method returns at once, and the result arrives through
     * responseHandler.
     */
    public void saveNotificationSettings(
            boolean notifyAssignment,
            boolean notifyGrades,
            boolean notifyHealth,

            boolean notifyDiscipline,

            boolean notifyAttendance,

            int assignmentCutOff,
            int gradesCutOff){

        String iGrades = ((notifyGrades) ? "true" : "false");
        String iAttendance = ((notifyAttendance) ? "true" : "false");
        String iAssignment = ((notifyAssignment) ? "true" : "false");
        String iDiscipline = ((notifyDiscipline) ? "true" : "false");
        String iHealth = ((notifyHealth) ? "true" : "false");

        // The fields are overwritten before the request is sent, so responseHandler can publish
        // exactly the values that were sent.
        this.notifyAssignment = notifyAssignment;
        this.notifyGrades = notifyGrades;
        this.notifyHealth = notifyHealth;
        this.notifyDiscipline = notifyDiscipline;
        this.notifyAttendance = notifyAttendance;
        this.assignmentCutOff = assignmentCutOff;
        this.gradesCutOff = gradesCutOff;

        // One NotificationListing element carries every setting as an attribute. For example,
        // notifyGrades true and gradesCutOff 70 give Notification_Grades="true" and
        // Notification_Grades_CutOff="70".
        final String params = "<Parms>" +
                "<NotificationListing"+
                " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" "+
                "Notification_Grades=\"" +iGrades+ "\" "+
                "Notification_Assignment=\"" +iAssignment+ "\" "+
                "Notification_Attendance=\"" +iAttendance+ "\" "+
                "Notification_Health=\"" +iHealth+ "\" "+
                "Notification_Discipline=\"" +iDiscipline+ "\" "+
                "Notification_Grades_CutOff=\"" +this.gradesCutOff+ "\" "+
                "Notification_Assignment_CutOff=\"" +this.assignmentCutOff+ "\">"+
                "</NotificationListing></Parms>";

        // Indeterminate and not cancelable, so the user cannot back out mid-request;
        // responseHandler or onDestroy closes it.
        progressDialog = ProgressDialog.show(SettingsAndPreferancesActivity.this, "Saving... Please Wait", "", true, false);
        progressDialog.show();

        try {
            Thread myThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    response = connection.callNamedMethod(username, password, params, "UpdatePushNotePreferences");
                    // Posting only after response is assigned means the handler reads this call's
                    // reply; the value 100 is never checked.
                    responseHandler.sendEmptyMessage(100);
                }
            });
            myThread.start();
        }
        catch(Exception e){
            // Reached only if creating or starting the thread throws; problems during the call
            // itself come back as text in response.
            showNetworkError();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(LayoutIds.settingsAndPreferences);
        connection = new WsConnection(this);
        this.tabHost = (FragmentTabHost)findViewById(android.R.id.tabhost);
        this.tabHost.setup(this, getSupportFragmentManager(), android.R.id.tabcontent);

        // Bundle getters return false, 0 or null for absent keys, so missing extras appear as
        // switched-off notifications and zero cut-offs.
        extras = getIntent().getExtras();
        username = extras.getString("username");
        password = extras.getString("password");
        urlString = extras.getString("urlstring");

        notifyAssignment = extras.getBoolean("NotificationAssignment");
        notifyGrades = extras.getBoolean("NotificationGrades");
        notifyHealth = extras.getBoolean("NotificationHealth");
        notifyDiscipline = extras.getBoolean("NotificationDiscipline");
        notifyAttendance = extras.getBoolean("NotificationAttendance");

        assignmentCutOff = extras.getInt("NotificationAssignmentCutOff");
        gradesCutOff = extras.getInt("NotificationGradesCutOff");

        // Localized labels live in the MY_LANGUAGE preferences; the tab caption falls back to Push
        // Notification.
        SharedPreferences prefs = getSharedPreferences(
                "MY_LANGUAGE", Context.MODE_PRIVATE);
        String MyPush = prefs.getString("MyPush", "Push Notification");

        // Either branch adds one tab, keyed Notification, that shows NotificationPrefsFragment
        // under the MyPush caption.
        if (tabFlag == true){
            this.tabHost.addTab(this.tabHost.newTabSpec("Notification").setIndicator(MyPush,null),
                    NotificationPrefsFragment.class, null);
        }
        else{
            this.tabHost.addTab(this.tabHost.newTabSpec("Notification").setIndicator(MyPush,null),
                    NotificationPrefsFragment.class, null);
        }
        // Resets every tab to the unselected background with black text, so after the highlight
        // below only the current tab looks selected.
        for(int i=0;i<this.tabHost.getTabWidget().getChildCount();i++)
        {
            this.tabHost.getTabWidget().getChildAt(i).setBackgroundResource(BackgroundRes.tabUnselected); // unselected
            TextView tv = (TextView) this.tabHost.getTabWidget().getChildAt(i).findViewById(android.R.id.title); //Unselected Tabs
            tv.setTextColor(Color.parseColor("#000000"));
        }
        this.tabHost.getTabWidget().getChildAt(this.tabHost.getCurrentTab()).setBackgroundResource(DrawableIds.tabSelected); // selected
        TextView tv1 = (TextView) this.tabHost.getCurrentTabView().findViewById(android.R.id.title); //for Selected Tab
        tv1.setTextColor(Color.parseColor("#ffffff"));
        // Repeats the reset-then-highlight pass on each tab change so the highlight follows the
        // selection.
        this.tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

            @Override
            public void onTabChanged(String arg0) {
                for(int i=0;i<tabHost.getTabWidget().getChildCount();i++)
                {
                    tabHost.getTabWidget().getChildAt(i).setBackgroundResource(BackgroundRes.tabUnselected); // unselected
                    TextView tv = (TextView) tabHost.getTabWidget().getChildAt(i).findViewById(android.R.id.title); //Unselected Tabs
                    tv.setTextColor(Color.parseColor("#000000"));
                }
                tabHost.getTabWidget().getChildAt(tabHost.getCurrentTab()).setBackgroundResource(DrawableIds.tabSelected); // selected
                TextView tv = (TextView) tabHost.getCurrentTabView().findViewById(android.R.id.title); //for Selected Tab
                tv.setTextColor(Color.parseColor("#ffffff"));
            }
        });
    }

    @Override
    protected void onDestroy() {
        // progressDialog is null if no save was started, and may still be showing if the activity
        // is destroyed mid-request.
        AppGlobals.dismissSafely(progressDialog);
        super.onDestroy();
    }
}
