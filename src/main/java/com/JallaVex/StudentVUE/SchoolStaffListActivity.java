/*
 * Lists a school's staff and drafts mail to a chosen member. onCreate fetches the same
 * StudentSchoolInfo reply as the school info screen on a worker thread, using the ChildId extra
 * and the global school code and student GUID. handler runs on the main thread and hands the
 * parsed result to SchoolStaffAdapter. composeMail builds a draft with one To recipient, stores it
 * through AppGlobals.setPendingMail and only then starts the compose screen, passing these same
 * extras.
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
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.Fendanix.Modules.SynergyMail.SynergyMailComposeActivity;
import com.JallaVex.Ws.WsConnection;

import app.data.AppGlobals;
import app.data.SchoolStaffAdapter;
import app.data.StaffMember;
import app.data.XmlParser;
import app.resources.LayoutIds;
import app.resources.ResourceIds;
import mail.DetailItem;
import mail.EmailRecipient;

import java.util.ArrayList;

/**
 * The school's staff (from the StudentSchoolInfo reply), one row each with call and mail buttons
 * (SchoolStaffAdapter).
 */
public class SchoolStaffListActivity extends Activity {

    ListView listView;
    ProgressDialog progressDialog;
    WsConnection connection;
    XmlParser parser = new XmlParser();
    String response;
    Bundle extras;

    /**
     * Bound to the main thread at construction; it reads response, which the worker assigns before
     * sending the message.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A reply without StudentSchoolInfoListing goes to showServerError and no adapter is
            // set, so the list stays empty.
            if (response.indexOf("<StudentSchoolInfoListing") > -1) {
                listView.setAdapter(new SchoolStaffAdapter(SchoolStaffListActivity.this, LayoutIds.staffRow,
                        parser.parseCourseList(response)));
            } else {
                AppGlobals.showServerError(response, SchoolStaffListActivity.this);
            }
            progressDialog.dismiss();
        }
    };

    /**
     * Drafts a mail to one staff member and opens the compose screen (request code 1000). The
     * draft is handed over through AppGlobals.setPendingMail.
     */
    public void composeMail(StaffMember staff, String message, String subject) {
        Intent intent = new Intent(this, SynergyMailComposeActivity.class);
        intent.putExtras(extras);
        DetailItem data = new DetailItem();
        // All four lists start empty rather than null; only toRecipients gets an entry below.
        data.toRecipients = new ArrayList<>();
        data.ccRecipients = new ArrayList<>();
        data.bccRecipients = new ArrayList<>();
        data.attachments = new ArrayList<>();
        // The body starts with two HTML line breaks, then the message, another break and the
        // global signature; for example, message "Hi" gives "<BR><BR>Hi<BR>" followed by the
        // signature.
        data.body = String.format("<BR><BR>%s<BR>%s", message, AppGlobals.getMailRecipients().signature);

        // The single To recipient takes the staff member's title, name, e-mail and staff GU, filed
        // under group "Staff" with group id "0".
        EmailRecipient recipient = new EmailRecipient();
        recipient.addressType = "To";
        recipient.groupName = "Staff";
        recipient.groupId = "0";
        recipient.role = staff.getTitle();
        recipient.displayName = staff.getName();
        recipient.address = staff.getEmail();
        recipient.staffGu = staff.getStaffGu();
        data.toRecipients.add(recipient);
        data.subject = subject;
        // Set before startActivityForResult, so the draft is already stored when the compose
        // screen starts.
        AppGlobals.setPendingMail(data);
        startActivityForResult(intent, 1000);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(LayoutIds.schoolStaffList);
        connection = new WsConnection(this);

        TextView titleView = (TextView) findViewById(ResourceIds.titleText);
        Button backButton = (Button) findViewById(ResourceIds.backButton);
        listView = (ListView) findViewById(ResourceIds.list);

        SharedPreferences settings = getSharedPreferences("MY_LANGUAGE", MODE_PRIVATE);
        titleView.setText(settings.getString("iOS_SchoolStaff", "Staff"));
        backButton.setText(settings.getString("NavSchoolInfo", "School Information"));
        String loadingMessage = settings.getString("iOS_LoadingPleaseWait", "Loading... Please Wait");

        extras = getIntent().getExtras();
        final String schoolCode = AppGlobals.getSchoolCode();
        final String studentGuid = AppGlobals.getStudentGuid();
        // Not cancelable; only handler's dismiss or onDestroy closes it.
        progressDialog = ProgressDialog.show(this, loadingMessage, "", true, false);
        new Thread(new Runnable() {
            public void run() {
                response = connection.getStudentSchoolInfo(extras.getInt("ChildId"), schoolCode, studentGuid);
                handler.sendEmptyMessage(0);
            }
        }).start();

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
