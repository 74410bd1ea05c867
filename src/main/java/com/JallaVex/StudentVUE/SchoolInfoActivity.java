/*
 * Shows one student's school details and opens that school's staff list. onCreate reads the row
 * labels from the "MY_LANGUAGE" preferences and fills the student header. It then hides the staff
 * button, shows a blocking progress dialog and fetches the school info on a worker thread, using
 * the ChildId extra and the global school code and student GUID. The worker stores the reply in
 * response and then messages handler, which runs on the main thread. handler builds six
 * label/value rows from the parsed reply and shows the staff button only when the reply lists
 * staff. The same extras go on to the staff screen and to Home.
 */
package com.JallaVex.StudentVUE;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;


import com.JallaVex.Ws.WsConnection;

import app.data.AppGlobals;
import app.data.ClassResult;
import app.data.XmlParser;
import app.resources.LayoutIds;
import app.resources.ResourceIds;

/**
 * The student's school: name, principal, address, phone and web site as labelled rows, and a
 * button to the school's staff list (SchoolStaffListActivity).
 */
public class SchoolInfoActivity extends Activity {

    ListView listView;
    Button staffButton;
    ProgressDialog progressDialog;
    WsConnection connection;
    XmlParser parser = new XmlParser();
    String response;
    Bundle extras;
    /**
     * Localized row labels, read in onCreate before the fetch starts, so they are set by the time
     * handler builds the rows.
     */
    String schoolLabel, principalLabel, emailLabel, addressLabel, phoneLabel, webSiteLabel;

    /**
     * Created during construction on the main thread, so handleMessage runs there and may touch
     * views; the worker assigns response before sending the message, and that message is the only
     * signal that the reply is ready.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The reply counts only if it contains the StudentSchoolInfoListing element; any other
            // text goes to showServerError and the list stays unset.
            if (response.indexOf("<StudentSchoolInfoListing") > -1) {
                ClassResult school = parser.parseCourseList(response);
                // Array order fixes the on-screen order: position 0 is the school name and
                // position 5 the web site.
                final String[][] rows = {
                    {schoolLabel, school.getSchoolName()},
                    {principalLabel, school.getPrincipal()},
                    {emailLabel, school.getPrincipalEmail()},
                    {addressLabel, school.getAddress()},
                    {phoneLabel, school.getPhone()},
                    {webSiteLabel, school.getUrl()}
                };
                // getView is overridden because each row fills two text views, label and value,
                // from the rows array, which the plain adapter would not do.
                listView.setAdapter(new ArrayAdapter<String[]>(SchoolInfoActivity.this, LayoutIds.classListItem, rows) {
                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        View v = convertView;
                        // Reuses a recycled row when the list supplies one and inflates a new row
                        // only otherwise.
                        if (v == null) {
                            v = getLayoutInflater().inflate(LayoutIds.classListItem, null);
                        }
                        ((TextView) v.findViewById(ResourceIds.labelText)).setText(rows[position][0]);
                        ((TextView) v.findViewById(ResourceIds.valueText)).setText(rows[position][1]);
                        return v;
                    }
                });
                // Stays hidden when the parsed staff list is empty, so this button never opens the
                // staff screen for a school with no staff entries.
                staffButton.setVisibility(school.getStaffList().isEmpty() ? View.INVISIBLE : View.VISIBLE);
            } else {
                AppGlobals.showServerError(response, SchoolInfoActivity.this);
            }
            // Dismissed in both branches, so the non-cancelable dialog ends once the reply has
            // been handled.
            progressDialog.dismiss();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(LayoutIds.schoolInfo);
        connection = new WsConnection(this);

        TextView titleView = (TextView) findViewById(ResourceIds.titleText);
        Button backButton = (Button) findViewById(ResourceIds.backButton);
        staffButton = (Button) findViewById(ResourceIds.detailsButton);
        listView = (ListView) findViewById(ResourceIds.list);

        SharedPreferences settings = getSharedPreferences("MY_LANGUAGE", MODE_PRIVATE);
        String gradeLabel = settings.getString("GBGrade", "Grade");
        titleView.setText(settings.getString("NavSchoolInfo", "School Information"));
        backButton.setText(settings.getString("Navigation", "Navigation"));
        ((Button) findViewById(ResourceIds.homeButton)).setText(settings.getString("Home", "Home"));
        staffButton.setText(settings.getString("iOS_SchoolStaff", "Staff"));
        schoolLabel = settings.getString("iOS_DisciplineSchool", "School");
        principalLabel = settings.getString("iOS_Principal", "Principal");
        emailLabel = settings.getString("iOS_email", "Email");
        addressLabel = settings.getString("iOS_Address", "Address");
        phoneLabel = settings.getString("iOS_Phone", "Phone");
        webSiteLabel = settings.getString("iOS_WebSite", "Web Site");
        String loadingMessage = settings.getString("iOS_LoadingPleaseWait", "Loading... Please Wait");

        extras = getIntent().getExtras();
        StudentHeader.show(this, extras, gradeLabel);

        // Hidden until handler decides from the reply whether there is any staff to show.
        staffButton.setVisibility(View.INVISIBLE);
        final String schoolCode = AppGlobals.getSchoolCode();
        final String studentGuid = AppGlobals.getStudentGuid();
        // Indeterminate and not cancelable, so the user waits on this screen until handler
        // dismisses it.
        progressDialog = ProgressDialog.show(this, loadingMessage, "", true, false);
        new Thread(new Runnable() {
            public void run() {
                response = connection.getStudentSchoolInfo(extras.getInt("ChildId"), schoolCode, studentGuid);
                handler.sendEmptyMessage(0);
            }
        }).start();

        staffButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SchoolInfoActivity.this, SchoolStaffListActivity.class);
                // Passes the same extras, so the staff screen reads the same ChildId for its own
                // fetch.
                intent.putExtras(extras);
                startActivityForResult(intent, 0);
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    @Override
    protected void onDestroy() {
        // Covers a dialog still showing when the screen is destroyed before the reply arrives.
        AppGlobals.dismissSafely(progressDialog);
        super.onDestroy();
    }
}
