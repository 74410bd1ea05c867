/*
 * Shows a student's class schedule, or a list of video meetings when the service returns one, and
 * lets the user switch terms, email a teacher or join a meeting. onCreate starts a worker thread
 * that fetches the schedule XML into responseXml, and loadHandler then parses it on the main
 * thread, builds the term picker entries and sets the list adapter. Picking a term runs
 * switchTerm, which resolves the ids, fetches again on another thread and hands off to
 * refreshHandler. Worker threads and handlers share the response strings, the term lists and the
 * id fields, and each handler reads them only after its thread has posted.
 */
package com.JallaVex.StudentVUE;

import mail.DetailItem;

import mail.EmailRecipient;

import app.schedule.ScheduleInfo;
import app.schedule.VideoCallResponse;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog.Builder;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.Fendanix.Modules.SynergyMail.SynergyMailComposeActivity;
import com.Fendanix.Modules.SynergyMail.MailSender;
import com.JallaVex.Ws.WsConnection;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import app.data.AppGlobals;
import app.data.AppSettings;
import app.data.ScheduleResponse;
import app.data.NamedEntry;
import app.data.ClassScheduleAdapter;
import app.data.ResultHolder;
import app.data.TeacherInfo;
import app.data.XmlParser;
import app.data.CourseRecord;
import app.data.ClassScheduleAdapter2;
import app.data.ScheduleData;

import popup.PopupItem;
import popup.PopupList;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import app.resources.DrawableIds;
import app.resources.ResourceIds;
import app.resources.LayoutIds;

public class ClassScheduleActivity extends Activity {
    /**
     * Meeting list result from the first load. Its message doubles as the name of the meeting
     * pseudo-term, and refreshHandler reuses it without parsing it again.
     */
    ResultHolder termInfo;
    XmlParser dataParser = new XmlParser();
    String responseXml;
    public String teacherLabel;
    public String roomLabel;
    public String periodLabel;
    public String loadingMessage;
    public String additionalStaffLabel;
    String todayLabel;
    public String timeLabel;
    /**
     * Terms from the attendance summary. switchTerm resolves currentTermId against this list.
     */
    List termList;
    int selectedIndex;
    Bundle extras;
    String todayDate;
    String currentTermId;
    String scheduleTermId;
    String currentTermName;
    ScheduleInfo scheduleMeeting;
    String meetingResponse;
    String scheduleTermLabel;
    String currentTermLabel;
    boolean firstRun = true;
    String serviceUser;
    String servicePassword;
    ProgressDialog progressDialog;
    ClassScheduleAdapter2 classAdapter;
    ClassScheduleAdapter meetingAdapter;
    /**
     * Entries shown in the term picker, in this order: the optional meeting pseudo-entry, the
     * summary terms, then any schedule entries whose names are not already present.
     */
    List termItems;
    /**
     * Scan position used by switchTerm's worker thread. It is a field because an anonymous
     * Runnable cannot assign a local variable of the enclosing method.
     */
    int scanIndex;

    /**
     * This Handler is created during field initialization on the main thread, so it binds to the
     * main looper and handleMessage runs there. It processes the first fetch that onCreate posts.
     */
    @SuppressLint("HandlerLeak")
    Handler loadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            CourseRecord courseInfo = dataParser.parseStaff(responseXml);

            // The branches are tried in order: a schedule document, a timeout exception, an
            // exception wrapping an HTML page, then a server RT_ERROR. A response that matches
            // none of them only dismisses the progress dialog.
            if (responseXml.indexOf("<StudentClassSchedule") > -1) {
                // Skip the attribute name and its opening quote
                currentTermName = responseXml.substring(responseXml.indexOf("TermIndexName=") + 15, responseXml.indexOf(">"));
                // The end index is the first '>' in the whole response, so the slice still carries
                // the closing quote, and this replace removes it. Any other quote in the name is
                // removed as well.
                currentTermName = currentTermName.replace("\"", "");
                termView = (TextView) findViewById(ResourceIds.termText);
                termView.setText(currentTermName);
                AppGlobals.setSessionKey(currentTermName);

                ScheduleResponse attendanceInfo = dataParser.parseAttendanceSummary(responseXml);
                List reportCards = attendanceInfo.getReportCards();
                AppGlobals.setReportCards(reportCards);
                termList = attendanceInfo.getTerms();
                termInfo = attendanceInfo.getTermInfo();
                // Name precedence: the meeting list's message when the list has items, else the
                // summary's current term, else today's date in MM/dd/yyyy form. The header is set
                // again because the earlier setText showed the raw attribute value.
                if (termInfo != null && termInfo.getItems() != null && !termInfo.getItems().isEmpty()) {
                    currentTermName = termInfo.getMessage();
                } else if (attendanceInfo.currentTerm != null) {
                    currentTermName = attendanceInfo.currentTerm.getName();
                } else {
                    currentTermName = todayDate;
                }

                termView.setText(currentTermName);
                AppGlobals.setSessionKey(currentTermName);

                termItems = new ArrayList();
                classScheduleData = dataParser.parseAttendanceDetails(responseXml);
                if (termInfo != null && termInfo.getItems() != null && !termInfo.getItems().isEmpty()) {
                    // Pseudo-entry that selects the meeting list instead of a term
                    NamedEntry favorite = new NamedEntry();
                    favorite.setName(termInfo.getMessage());

                    favorite.setId("-1");
                    termItems.add(favorite);
                }

                // Names are compared ignoring case, and the loop does not stop at a match, so when
                // two terms share a name the later one's id wins.
                if (termList != null && !termList.isEmpty()) {
                    for (Object item : termList) {
                        NamedEntry term = (NamedEntry) item;
                        termItems.add(term);
                        if (term.getName().equalsIgnoreCase(currentTermName)) {
                            currentTermId = term.getId();
                            currentTermLabel = term.getName();
                        }
                    }
                }

                List classItems = null;
                if (classScheduleData != null) {
                    // Schedule entries are merged by name, ignoring case. An entry whose name is
                    // already listed is not added twice, but it is still checked against
                    // currentTermName. classItems takes classScheduleData.extras only if some
                    // entry matches, and stays null otherwise.
                    for (NamedEntry term : (List<NamedEntry>) classScheduleData.entries) {
                        boolean exists = false;
                        for (NamedEntry item : (List<NamedEntry>) termItems) {
                            if (item.getName().equalsIgnoreCase(term.getName())) {
                                exists = true;
                            }
                        }

                        if (!exists) {
                            termItems.add(term);
                        }

                        if (term.getName().equalsIgnoreCase(currentTermName)) {
                            scheduleTermId = term.getId();
                            scheduleTermLabel = term.getName();
                            classItems = classScheduleData.extras;
                        }
                    }
                }

                AppGlobals.setFavorites(termItems);

                BaseAdapter adapter = null;
                // Adapter choice: if the header differs (ignoring case) from the meeting message,
                // the class adapter is used; if it equals that message and there are meeting
                // items, the meeting adapter is used. Example: a message of Meetings with two
                // items makes currentTermName Meetings above, so the first load shows the
                // meetings. When termInfo is null, no adapter is set.
                if (termInfo != null) {
                    if (!termView.getText().toString().equalsIgnoreCase(termInfo.getMessage())) {
                        if (classScheduleData != null && classScheduleData.period != null) {
                            classAdapter = new ClassScheduleAdapter2(ClassScheduleActivity.this, LayoutIds.classScheduleRow, reportCards, classItems, organizationView.getText().toString(), classScheduleData.period);
                        } else {
                            // Without schedule data or a period, the class adapter gets null class
                            // items and an empty period string.
                            classAdapter = new ClassScheduleAdapter2(ClassScheduleActivity.this, LayoutIds.classScheduleRow, reportCards, null, organizationView.getText().toString(), "");
                        }

                        adapter = classAdapter;
                    } else if (termInfo.getItems() != null && !termInfo.getItems().isEmpty()) {
                        meetingAdapter = new ClassScheduleAdapter(ClassScheduleActivity.this, termInfo.getItems(), scheduleMeeting, appSettings.getMeetingOption());

                        adapter = meetingAdapter;
                    }
                }

                // The list gets an adapter, and is registered for the context menu, only when one
                // was chosen; otherwise it keeps whatever it showed before.
                if (adapter != null) {
                    classListView.setAdapter(adapter);
                    registerForContextMenu(classListView);
                }


                // courseInfo comes from the same response through parseStaff. A non-empty
                // getGrade() text is shown in a message dialog.
                if (!courseInfo.getGrade().isEmpty()) {
                    AppGlobals.showMessage("StudentVUE", courseInfo.getGrade(), ClassScheduleActivity.this);
                }
            } else if (responseXml.indexOf("<Exception>The operation timed out") > -1) {
                Builder builder = new Builder(ClassScheduleActivity.this);
                builder.setTitle("Error");
                builder.setMessage("The Network is unavailable.");
                builder.setPositiveButton("Ok", new OnClickListener() {
                   public void onClick(DialogInterface dialog, int which) {
                       dialog.cancel();
                   }
                });
                builder.create().show();
            } else if (responseXml.indexOf("<Exception>") > -1 && responseXml.indexOf("(position:START_TAG <html>") > -1) {
                Builder builder = new Builder(ClassScheduleActivity.this);
                builder.setTitle("Error");
                builder.setMessage("School District Server is unavailable.");
                builder.setPositiveButton("Ok", new OnClickListener() {
                   public void onClick(DialogInterface dialog, int which) {
                       dialog.cancel();
                   }
                });
                builder.create().show();
            } else if (responseXml.indexOf("<RT_ERROR") > -1) {
                // Same slicing as the term name: +15 skips ERROR_MESSAGE= and its opening quote,
                // and stopping one character before the first '>' drops the closing quote. The
                // message is kept in currentTermName.
                currentTermName = responseXml.substring(responseXml.indexOf("ERROR_MESSAGE=") + 15, responseXml.indexOf(">") - 1);

                Builder builder = new Builder(ClassScheduleActivity.this);
                builder.setTitle("Message");
                builder.setMessage(currentTermName);
                builder.setPositiveButton("Ok", new OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Confirming opens NavigationActivity with the same extras and finishes
                        // this screen.
                        navigationIntent = new Intent(ClassScheduleActivity.this, NavigationActivity.class);
                        navigationIntent.putExtras(extras);
                        startActivity(navigationIntent);
                        dialog.cancel();
                        finish();
                    }
                });
                builder.create().show();
            }

            // This runs after every branch, including an unrecognized response, so the dialog
            // opened before the fetch is always dismissed.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }
    };

    /**
     * Handles the fetch started by switchTerm, on the main thread like loadHandler. It repeats
     * most of loadHandler's work, but it keeps termInfo from the first load and reads the term
     * name from the header that switchTerm set.
     */
    @SuppressLint("HandlerLeak")
    Handler refreshHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            CourseRecord courseInfo = dataParser.parseStaff(responseXml);
            classListView.removeAllViewsInLayout();

            List reportCards;
            ScheduleResponse attendanceInfo = dataParser.parseAttendanceSummary(responseXml);

            reportCards = attendanceInfo.getReportCards();
            AppGlobals.setReportCards(reportCards);
            termList = attendanceInfo.getTerms();

            classScheduleData = dataParser.parseAttendanceDetails(responseXml);
            termItems = new ArrayList();

            classScheduleData = dataParser.parseAttendanceDetails(responseXml);

            // The meeting pseudo-entry is built from the termInfo of the first load, so it stays
            // first in the picker after every switch.
            if (termInfo != null && termInfo.getItems() != null && !termInfo.getItems().isEmpty()) {
                NamedEntry favorite = new NamedEntry();
                favorite.setName(termInfo.getMessage());
                favorite.setId("-1");
                termItems.add(favorite);
            }

            // When the header (the picked name) is not the meeting message, the term name comes
            // from the new response's current term, or is empty if there is none. Picking the
            // meeting entry keeps the meeting message.
            if (termInfo != null) {
                if (!termView.getText().toString().equalsIgnoreCase(termInfo.getMessage())) {
                    currentTermName = attendanceInfo.currentTerm != null ? attendanceInfo.currentTerm.getName() : "";
                } else {
                    currentTermName = termInfo.getMessage();
                }
            }

            // Fallback for an empty name: the schedule data's description, or the meeting message
            // when there is no schedule data or the header is the meeting entry.
            if (currentTermName.isEmpty()) {
                if (!termView.getText().toString().equalsIgnoreCase(termInfo.getMessage())) {
                    if (classScheduleData != null) {
                        currentTermName = classScheduleData.description;
                    } else {
                        currentTermName = termInfo.getMessage();
                    }
                } else {
                    currentTermName = termInfo.getMessage();
                }
            }

            // Same matching as the first load: names are compared ignoring case, and the last
            // match wins.
            for (Object term : termList) {
                NamedEntry item = (NamedEntry) term;
                termItems.add(item);
                if (item.getName().equalsIgnoreCase(currentTermName)) {
                    currentTermId = item.getId();
                    currentTermLabel = item.getName();
                }
            }

            List classItems = null;
            if (classScheduleData != null) {
                for (NamedEntry item : (List<NamedEntry>) classScheduleData.entries) {
                    boolean exists = false;
                    for (NamedEntry existing : (List<NamedEntry>) termItems) {
                        if (existing.getName().equalsIgnoreCase(item.getName())) {
                            exists = true;
                        }
                    }

                    if (!exists) {
                        termItems.add(item);
                    }

                    if (item.getName().equalsIgnoreCase(currentTermName)) {
                        scheduleTermId = item.getId();
                        scheduleTermLabel = item.getName();
                        classItems = classScheduleData.extras;
                    }
                }
            }

            AppGlobals.setFavorites(termItems);

            BaseAdapter adapter = null;
            // Same adapter choice as the first load, driven by the header text.
            if (!termView.getText().toString().equalsIgnoreCase(termInfo.getMessage())) {
                if (classScheduleData != null && classScheduleData.period != null) {
                    classAdapter = new ClassScheduleAdapter2(ClassScheduleActivity.this, LayoutIds.classScheduleRow, reportCards, classItems, organizationView.getText().toString(), classScheduleData.period);
                } else {
                    classAdapter = new ClassScheduleAdapter2(ClassScheduleActivity.this, LayoutIds.classScheduleRow, reportCards, null, organizationView.getText().toString(), "");
                }

                adapter = classAdapter;
            } else if (termInfo.getItems() != null && !termInfo.getItems().isEmpty()) {
                meetingAdapter = new ClassScheduleAdapter(ClassScheduleActivity.this, termInfo.getItems(), scheduleMeeting, appSettings.getMeetingOption());
                adapter = meetingAdapter;
            }

            if (adapter != null) {
                classListView.setAdapter(adapter);
                registerForContextMenu(classListView);
            }

            if (!courseInfo.getGrade().isEmpty()) {
                AppGlobals.showMessage("StudentVUE", courseInfo.getGrade(), ClassScheduleActivity.this);
            }
        }
    };

    /**
     * Handles the reply to GetOrJoinStudentVideoMeetings posted from showMeetingOptions. It runs
     * on the main thread because the Handler is created there.
     */
    @SuppressLint("HandlerLeak")
    Handler meetingHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            VideoCallResponse meetingResponseModel = dataParser.parseDocuments(meetingResponse);

            // A non-empty error message is reported before the success flag is checked, and either
            // failure stops here without starting anything.
            if (!meetingResponseModel.getErrorMessage().isEmpty()) {
                AppGlobals.showMessage("StudentVUE", meetingResponseModel.getErrorMessage(), ClassScheduleActivity.this);
                return;
            }
            if (!meetingResponseModel.isSuccess()) {
                AppGlobals.showMessage("StudentVUE", meetingResponseModel.getMessage(), ClassScheduleActivity.this);
                return;
            }

            // The mobile URI is tried first. When no installed app resolves it, a toast is shown
            // and the same intent is pointed at the web URI instead.
            Intent meetingIntent = new Intent("android.intent.action.VIEW");
            meetingIntent.setData(Uri.parse(meetingResponseModel.getMobileUri()));
            if (meetingIntent.resolveActivity(getPackageManager()) != null) {
                startActivity(meetingIntent);
            } else {
                Toast.makeText(ClassScheduleActivity.this, "Zoom has not been installed, opening browser...", Toast.LENGTH_SHORT).show();
                meetingIntent.setData(Uri.parse(meetingResponseModel.getWebUri()));
                startActivity(meetingIntent);
            }
        }
    };

    /**
     * Schedule details parsed from the latest response. switchTerm reads its entries and room on a
     * worker thread to build the next request.
     */
    ScheduleData classScheduleData;
    String requestParams;
    TextView childNameView;
    TextView gradeView;
    TextView organizationView;
    ImageView photoView;
    TextView navTitleView;
    TextView termView;
    Button backButton;
    Button homeButton;
    RelativeLayout termPickerLayout;

    Intent navigationIntent;
    ListView classListView;

    private static final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();

    /**
     * Builds a draft with empty copy, blind-copy and attachment lists plus one teacher recipient,
     * stores it with AppGlobals.setPendingMail, and opens the compose screen with request code
     * 1000. Only this activity's extras travel in the intent.
     */
    public void composeEmailToTeacher(String subject, String emailBody, TeacherInfo staffInfo, String teacherTitle, String teacherAlias, String teacherEmail) {
        Intent composeIntent = new Intent(this, SynergyMailComposeActivity.class);
        composeIntent.putExtras(extras);

        DetailItem mailMessage = new DetailItem();
        mailMessage.bccRecipients = new ArrayList();
        mailMessage.toRecipients = new ArrayList();
        mailMessage.ccRecipients = new ArrayList();
        mailMessage.attachments = new ArrayList();
        // The body is two HTML line breaks, the subject argument, another break, then the
        // signature from AppGlobals.getMailRecipients().
        mailMessage.body = String.format("<BR><BR>%s<BR>%s", subject, AppGlobals.getMailRecipients().signature);

        EmailRecipient recipient = new EmailRecipient();
        recipient.addressType = "To";
        recipient.groupName = "Teachers";
        recipient.groupId = "0";
        recipient.orgYearGu = AppGlobals.getReportSettings().getRecipientSource();

        // An explicit teacherEmail wins. staffInfo is read only when it is empty; the meeting
        // callers pass no staffInfo, so their teacher keeps just the name.
        if (!teacherEmail.isEmpty() || staffInfo == null) {
            // Both branches prefix the subject the same way: for child Ann and title Math, it
            // becomes RE: Ann - Math.
            teacherTitle = String.format("RE: %s - %s", childNameView.getText().toString(), teacherTitle);
            recipient.displayName = teacherAlias;
            recipient.address = teacherEmail;
        } else {
            teacherTitle = String.format("RE: %s - %s", childNameView.getText().toString(), teacherTitle);
            recipient.displayName = staffInfo.getName();
            recipient.address = staffInfo.getAddress();
        }

        recipient.role = "Teacher";
        mailMessage.toRecipients.add(recipient);

        mailMessage.subject = teacherTitle;
        AppGlobals.setPendingMail(mailMessage);

        startActivityForResult(composeIntent, 1000);
    }

    /**
     * Called from the term picker with the chosen name. It updates the header, empties the class
     * adapter and shows a spinner, then on a worker thread finds the chosen entry, resolves its
     * ids and fetches again. refreshHandler finishes the job.
     */
    public void switchTerm(final String sessionKey) {
        termView.setText(sessionKey);

        if (classAdapter != null) {
            classAdapter.clearItems();
        }

        // Indeterminate and not cancelable, so the user waits until refreshHandler dismisses it.
        progressDialog = ProgressDialog.show(this, loadingMessage, "", true, false);
        progressDialog.show();

        new Thread(new Runnable() {
            public void run() {
                scanIndex = 0;
                NamedEntry selectedTerm = null;
                // Linear search by name, ignoring case. If nothing matches, selectedTerm is left
                // on the last entry examined and ids are resolved for that entry. With an empty
                // list it stays null and every id stays empty.
                while (scanIndex < termItems.size()) {
                    selectedTerm = (NamedEntry) termItems.get(scanIndex);
                    if (sessionKey.equalsIgnoreCase(selectedTerm.getName())) {
                        selectedIndex = scanIndex;
                        break;
                    }

                    scanIndex++;
                }

                // Ids are reset before the lookup, so a term missing from a list sends an empty id
                // instead of the previous term's id. The meeting pseudo-entry matches neither list
                // unless a term shares its name, so its request carries empty ids, like the first
                // load.
                currentTermId = "";
                currentTermLabel = "";
                scheduleTermId = "";
                scheduleTermLabel = "";
                String courseSection = "";
                if (selectedTerm != null) {
                    for (NamedEntry term : (List<NamedEntry>) termList) {
                        if (term.getName().equalsIgnoreCase(selectedTerm.getName())) {
                            currentTermId = term.getId();
                            currentTermLabel = term.getName();
                            break;
                        }
                    }

                    if (classScheduleData != null) {
                        for (NamedEntry term : (List<NamedEntry>) classScheduleData.entries) {
                            if (term.getName().equalsIgnoreCase(selectedTerm.getName())) {
                                scheduleTermId = term.getId();
                                scheduleTermLabel = term.getName();
                                // The course section is taken from the schedule data only when a
                                // schedule entry matches; otherwise it is sent empty.
                                courseSection = classScheduleData.room;
                                break;
                            }
                        }
                    }
                }

                // The worker thread stores the reply in the shared field before posting, so
                // refreshHandler reads the new response.
                responseXml = wsConnection.getStudentClassList(extras.getInt("ChildId"), AppGlobals.getSchoolCode(),
                        AppGlobals.getStudentGuid(), "" + currentTermId, false, scheduleTermId, courseSection);
                refreshHandler.sendEmptyMessage(0);
            }
        }).start();

        // This runs on the caller's thread right away, before the fetch completes.
        AppGlobals.setSessionKey(sessionKey);
    }

    WsConnection wsConnection;
    AppSettings appSettings;

    /**
     * Offers three actions for a meeting row. The which argument indexes the actions array, so the
     * label order and the switch cases must stay in step.
     */
    public void showMeetingOptions(final String title, final String teacherAlias, final String teacherEmail, final String recipientAddress, final String meetingId) {
        String[] actions = new String[]{"Email Teacher", "Join Meeting", "Cancel"};
        Builder dialog = new Builder(this);
        dialog.setTitle("StudentVUE");
        dialog.setItems(actions, new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        // If MailSender.sendMail returns false, the in-app compose screen opens
                        // instead. It gets no staff info and an empty subject, so the teacher
                        // alias and email are used.
                        if (!MailSender.sendMail(ClassScheduleActivity.this, AppGlobals.getSelectedSort(), recipientAddress)) {
                            composeEmailToTeacher("", "", null, title, teacherAlias, teacherEmail);
                        }
                        dialog.cancel();
                        break;
                    case 1:
                        // meetingId goes into the SectionGU element. The text is written with XML
                        // entities and passed through AppGlobals.unescapeXml before it is sent.
                        requestParams = "&lt;Parms&gt;&lt;Languagecode&gt;&lt;/Languagecode&gt;&lt;SectionGU&gt;" + meetingId + "&lt;/SectionGU&gt;&lt;/Parms&gt;";
                        requestParams = AppGlobals.unescapeXml(requestParams);

                        new Thread(new Runnable() {
                            public void run() {
                                // serviceUser and servicePassword were set in onCreate to the
                                // school code and student GUID. The reply lands in
                                // meetingResponse, and meetingHandler then runs on the main
                                // thread.
                                meetingResponse = wsConnection.callNamedMethod(serviceUser, servicePassword, requestParams, "GetOrJoinStudentVideoMeetings");
                                meetingHandler.sendEmptyMessage(0);
                            }
                        }).start();
                        dialog.cancel();
                        break;
                    case 2:
                        dialog.cancel();
                        break;
                }
            }
        });

        dialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Feature id 1 is Window.FEATURE_NO_TITLE, and it must be requested before setContentView.
        requestWindowFeature(1);
        setContentView(LayoutIds.activityClassSchedule);

        wsConnection = new WsConnection(this);
        appSettings = AppGlobals.getReportSettings();

        classListView = (ListView) findViewById(ResourceIds.classList);
        // Localized labels come from the MY_LANGUAGE preferences, opened in private mode, and each
        // lookup falls back to the English default shown.
        SharedPreferences prefs = this.getSharedPreferences("MY_LANGUAGE", 0);

        String navigationTitle = prefs.getString("Navigation", "Navigation");
        String homeLabel = prefs.getString("Home", "Home");
        prefs.getString("iOS_Change", "Change");
        prefs.getString("NavClassSchedule", "Class Schedule");
        // These locals shadow the public label fields of the same names; they are copied into
        // those fields further down.
        String teacherLabel = prefs.getString("Teacher", "Teacher");
        String roomLabel = prefs.getString("Room", "Room");
        String periodLabel = prefs.getString("Period", "Period");
        String loadingTitle = prefs.getString("iOS_LoadingPleaseWait", "Loading... Please Wait");
        String gradeTitle = prefs.getString("GBGrade", "Grade");
        String additionalStaffTitle = prefs.getString("AdditionalStaffName", "Additional Staff");
        String synergyMail = prefs.getString("NavClassSchedule", "Class Schedule");
        String timeTitle = prefs.getString("Time", "Time");
        todayLabel = prefs.getString("iOS_CalToday", "Today");
        prefs.getString("MyCancel", "Cancel");

        childNameView = (TextView) findViewById(ResourceIds.childName);
        gradeView = (TextView) findViewById(ResourceIds.grade);
        organizationView = (TextView) findViewById(ResourceIds.organizationName);
        photoView = (ImageView) findViewById(ResourceIds.studentPhoto);
        navTitleView = (TextView) findViewById(ResourceIds.navigationTitle);
        backButton = (Button) findViewById(ResourceIds.backButton);
        homeButton = (Button) findViewById(ResourceIds.homeButton);
        termView = (TextView) findViewById(ResourceIds.termText);
        termPickerLayout = (RelativeLayout) findViewById(ResourceIds.termPicker);

        // Extras are required: they are dereferenced directly and reused for every outgoing intent
        // and for the ChildId in each request.
        extras = getIntent().getExtras();
        Gson gson = new Gson();

        // An optional ScheduleInfo passed as JSON. Gson fills it and the meeting adapter receives
        // it; it stays null when the extra is absent.
        if (extras.getString("ScheduleMeeting") != null) {
            Type locationType = new TypeToken<ScheduleInfo>() {
            }.getType();
            scheduleMeeting = (ScheduleInfo) gson.fromJson(extras.getString("ScheduleMeeting"), locationType);
        }

        childNameView.setText(extras.getString("ChildName"));
        organizationView.setText(extras.getString("OrgzName"));
        backButton.setText(navigationTitle);
        homeButton.setText(homeLabel);
        navTitleView.setText(synergyMail);
        this.teacherLabel = teacherLabel;
        this.roomLabel = roomLabel;
        this.periodLabel = periodLabel;
        loadingMessage = loadingTitle;
        gradeView.setText(gradeTitle + ":" + extras.getString("Grade"));
        additionalStaffLabel = additionalStaffTitle;
        timeLabel = timeTitle;

        // todayDate is the last fallback for the term name in loadHandler.
        DateFormat df = new SimpleDateFormat("MM/dd/yyyy");
        todayDate = df.format(Calendar.getInstance().getTime());

        // The picker lists termItems by name, in order. Each popup item id equals its position,
        // and choosing an item calls switchTerm with its title.
        termPickerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List labels = new ArrayList();
                PopupList popupMenu = new PopupList(v.getContext());

                for (Object term : termItems) {
                    labels.add(((NamedEntry) term).getName());
                }

                AppGlobals.measureColumnWidth(ClassScheduleActivity.this, labels, false);

                for (int i = 0; i < labels.size(); i++) {
                    PopupItem item = new PopupItem(i, (String) labels.get(i));
                    popupMenu.addItem(item);
                }

                popupMenu.setOnActionItemClickListener(new PopupList.ActionMenuListener() {
                    @Override
                    public void onItemClick(PopupList popupMenu, int position, int actionId) {
                        PopupItem selectedItem = popupMenu.getItem(position);
                        termView.setText(selectedItem.getTitle());
                        switchTerm(selectedItem.getTitle());
                    }
                });
                popupMenu.show(v);
            }
        });

        String photo64 = extras.getString("Image");
        // With no photo, the default drawable is used; otherwise the Base64 text is decoded with
        // default flags into a bitmap. Either way, the image is cropped to a circle.
        if (photo64 == null || photo64.equalsIgnoreCase("")) {
            Bitmap picture = ((BitmapDrawable) ContextCompat.getDrawable(getBaseContext(), DrawableIds.defaultStudentPhoto)).getBitmap();
            photoView.setImageBitmap(AppGlobals.circleCrop(picture));
        } else {
            byte[] decodedString = Base64.decode(photo64, Base64.DEFAULT);
            Bitmap picture = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
            photoView.setImageBitmap(AppGlobals.circleCrop(picture));
        }

        final String schoolCode = AppGlobals.getSchoolCode();
        final String studentGuid = AppGlobals.getStudentGuid();
        // These values are reused as the credentials for the meeting request in
        // showMeetingOptions.
        serviceUser = schoolCode;
        servicePassword = studentGuid;
        progressDialog = ProgressDialog.show(this, loadingMessage, "", true, false);
        progressDialog.show();

        // The first fetch sends empty term, schedule and section values, and loadHandler reads the
        // result on the main thread.
        new Thread(new Runnable() {
            public void run() {
                responseXml = wsConnection.getStudentClassList(extras.getInt("ChildId"), schoolCode, studentGuid, "", false, "", "");
                loadHandler.sendEmptyMessage(0);
            }
        }).start();

        // Back and home both just finish this activity, while the photo opens NavigationActivity
        // on top of it with the same extras.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigationIntent = new Intent(ClassScheduleActivity.this, NavigationActivity.class);
                navigationIntent.putExtras(ClassScheduleActivity.this.extras);
                startActivity(navigationIntent);
            }
        });

        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Dismisses any open progress dialog before the activity is destroyed.
        AppGlobals.dismissSafely(progressDialog);
        super.onDestroy();
    }
}
