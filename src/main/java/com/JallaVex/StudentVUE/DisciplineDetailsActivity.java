/*
 * Shows a student's discipline detail screen: a header with the child's name, grade, school and
 * photo taken from the launching intent's extras, above a list filled from the ScheduleEntry held
 * in AppGlobals. Every caption is read from the "MY_LANGUAGE" shared preferences with an English
 * fallback, and the discipline captions are kept in public fields. Back closes the screen, while
 * the photo and the home button open NavigationActivity with the same extras. emailTeacher turns
 * one ScheduleEntry into a mail draft addressed to its teacher, stores it in AppGlobals and then
 * opens the mail composer.
 */
package com.JallaVex.StudentVUE;

import mail.DetailItem;
import mail.EmailRecipient;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.Fendanix.Modules.SynergyMail.SynergyMailComposeActivity;
import com.JallaVex.Ws.WsConnection;

import app.data.AppGlobals;
import app.data.ScheduleEntry;
import app.data.ScheduleEntryAdapter;
import app.data.XmlParser;

import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.ResourceIds;

import java.util.ArrayList;

public class DisciplineDetailsActivity extends Activity {


    XmlParser                state         = new XmlParser();


    WsConnection             wsConnection;

    /**
     * Localized captions; each one is assigned in onCreate from the language preferences and stays
     * null until then.
     */
    public String            nameLabel, permIdLabel, genderLabel, gradeLabel, incidentDateLabel, referredByLabel,
                                     staffNameLabel, emailLabel, locationLabel, schoolLabel, incidentContextCodeLabel,
                                     roleLabel, descriptionLabel ,commentsLabel;

    Handler                  handler       = new Handler() {};

    // local Vars
    TextView                 detailView, childNameView, gradeView, orgzNameView;
    ImageView                photoView;
    Button                   backButton, homeButton;
    Bundle                   extras;
    Intent   navIntent;

    ListView                 listView;

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before setContentView, because Android rejects window feature requests once
        // content has been added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(LayoutIds.disciplineDetails);

        wsConnection = new WsConnection(this);

        detailView = (TextView) this.findViewById(ResourceIds.headerTitle);
        childNameView = (TextView) this.findViewById(ResourceIds.childName);
        gradeView = (TextView) this.findViewById(ResourceIds.childGrade);
        orgzNameView = (TextView) this.findViewById(ResourceIds.orgzName);
        photoView = (ImageView) this.findViewById(ResourceIds.childPhoto);

        backButton = (Button) this.findViewById(ResourceIds.backToDiscipline);
        homeButton = (Button) this.findViewById(ResourceIds.homeButton);
        listView = (ListView) findViewById(ResourceIds.disciplineList);

        // lang stuff
        SharedPreferences languagePrefs = getSharedPreferences("MY_LANGUAGE", 0);
        // Each getString returns its second argument when the key is absent, so an empty
        // preference file still yields English captions.
        String titleLabel = languagePrefs.getString("NavDisciplineDetails", "Details");
        String gradeTxt = languagePrefs.getString("GBGrade", "Grade");
        String backLbl = languagePrefs.getString("NavDiscipline", "Discipline");
        String homeTxt = languagePrefs.getString("Home", "Home");
        nameLabel = languagePrefs.getString("MyName", "Name");
        permIdLabel = languagePrefs.getString("iOS_PermID", "PermID");
        genderLabel = languagePrefs.getString("iOS_Gender", "Gender");
        String disciplineDetail = languagePrefs.getString("DisciplineDetail", "Discipline Detail");
        String incidentDate = languagePrefs.getString("iOS_DisciplineIncidentDate", "Incident Date");
        String incidentReferredBy = languagePrefs.getString("iOS_DisciplineReferredBy", "Referred By");
        String incidentStaff = languagePrefs.getString("iOS_DisciplineStaffName", "Staff Name");
        String incidentEmail = languagePrefs.getString("iOS_email", "Email");
        String incidentLocation = languagePrefs.getString("iOS_DisciplineLocation", "Location");
        String incidentSchool = languagePrefs.getString("iOS_DisciplineSchool", "School");
        String incidentCode = languagePrefs.getString("iOS_DisciplineIncidentContextCode", "Incident Context Code");
        String incidentRole = languagePrefs.getString("iOS_DisciplineRole", "Role");
        String incidentDescription = languagePrefs.getString("GBDescription", "Description");

        commentsLabel = languagePrefs.getString("GRDComments", "Comments");

        detailView.setText(disciplineDetail);
        // The bare caption set here is replaced at the gradeView line further down, once the Grade
        // extra has been read.
        gradeView.setText(gradeTxt);
        backButton.setText(backLbl);
        homeButton.setText(homeTxt);

        gradeLabel = gradeTxt;

        descriptionLabel=incidentDescription;

        roleLabel = incidentRole;
        incidentContextCodeLabel = incidentCode;
        schoolLabel = incidentSchool;
        locationLabel = incidentLocation;
        emailLabel = incidentEmail;
        staffNameLabel = incidentStaff;
        referredByLabel = incidentReferredBy;
        incidentDateLabel = incidentDate;
        // The activity must be started with an extras bundle: getExtras() returns null otherwise,
        // and the reads below, the mail intent and the navigation intents all use this bundle.
        extras = getIntent().getExtras();

        childNameView.setText(extras.getString("ChildName"));
        // Joins the caption and the extra, for example "Grade" and "10" give "Grade:10"; if the
        // extra is missing, Java string concatenation shows "Grade:null".
        gradeView.setText(this.gradeLabel + ":" + extras.getString("Grade"));
        orgzNameView.setText(extras.getString("OrgzName"));

        String imageString = extras.getString("Image");
        // A null or empty Image extra falls back to the bundled default photo, and that drawable
        // must be a BitmapDrawable for the cast to succeed.
        if (imageString == null || imageString.equalsIgnoreCase("")) {
            Bitmap imageB = ((BitmapDrawable) ContextCompat.getDrawable(
                    super.getBaseContext(), DrawableIds.defaultPhoto)).getBitmap();
            photoView.setImageBitmap(AppGlobals.circleCrop(imageB));
        } else {
            // Otherwise the extra is read as Base64 image bytes: Base64.decode throws
            // IllegalArgumentException on malformed text, and decodeByteArray returns null for
            // bytes it cannot decode.
            byte[] decodedString = Base64
                    .decode(imageString, Base64.DEFAULT);
            Bitmap imageB = BitmapFactory.decodeByteArray(decodedString, 0,
                    decodedString.length);
            photoView.setImageBitmap(AppGlobals.circleCrop(imageB));
        }

        // The list gets its rows from the single shared ScheduleEntry, rendered with the
        // discipline detail row layout.
        ScheduleEntry scheduleEntry=AppGlobals.getScheduleEntries();
        ScheduleEntryAdapter scheduleEntryAdapter = new ScheduleEntryAdapter(this, LayoutIds.disciplineDetailRow,scheduleEntry);

        listView.setAdapter(scheduleEntryAdapter);
        // A long press on a list row asks this activity for a context menu.
        this.registerForContextMenu(listView);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navIntent = new Intent(DisciplineDetailsActivity.this,
                        NavigationActivity.class);
                // The same extras are forwarded so the navigation screen receives the child name,
                // grade, school and image again.
                navIntent.putExtras(extras);
                startActivity(navIntent);
            }
        });

        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the photo click, this sets FLAG_ACTIVITY_CLEAR_TOP, so when
                // NavigationActivity is already in the task, every activity above it, this one
                // included, is finished.
                navIntent = new Intent(DisciplineDetailsActivity.this,
                        NavigationActivity.class);
                navIntent.putExtras(extras);
                navIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(navIntent);
            }
        });

    }

    /**
     * Builds the draft in AppGlobals before starting the composer with request code 1000. The
     * subject is the entry's course name. There is one To recipient, filled from the entry's
     * teacher name, email and staff id.
     */
    public void emailTeacher(ScheduleEntry scheduleEntry){
        Intent mailIntent = new Intent(this, SynergyMailComposeActivity.class);
        mailIntent.putExtras(extras);


        DetailItem item = new DetailItem();

        // Recipient and attachment lists start out empty, not null, so only the one teacher entry
        // below is present.
        item.toRecipients = new ArrayList<EmailRecipient>();
        item.ccRecipients = new ArrayList<EmailRecipient>();
        item.bccRecipients = new ArrayList<EmailRecipient>();
        item.attachments = new ArrayList<>();

        // Set Mail
        AppGlobals.getDraftMail();
        // Two HTML line breaks come before the signature, which leaves blank space above it for
        // the message.
        item.body = "<BR><BR>"
                + AppGlobals.getMailRecipients().signature;

        EmailRecipient r = new EmailRecipient();
        r.addressType = "To";
        r.groupName = "Teachers";
        r.groupId = "0";
        r.orgYearGu = AppGlobals.getReportSettings().getEmail();

        r.displayName=scheduleEntry.getTeacherName();
        r.role ="Teacher";
        r.address = scheduleEntry.getTeacherEmail();
        r.staffGu = scheduleEntry.getStaffGu();
        item.toRecipients.add(r);

        item.subject =scheduleEntry.getCourseName();

        // The draft travels through AppGlobals rather than the intent, so it is stored before the
        // composer is started.
        AppGlobals.setPendingMail(item);
        startActivityForResult(mailIntent, 1000);
    }

}
