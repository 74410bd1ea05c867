/*
 * Runs the main navigation screen. It picks one child from the parsed account data, fills in the
 * header, builds the expandable module list, and starts background requests whose replies come
 * back to three handlers as message codes. Worker threads store each reply in a field, or put it
 * in msg.obj for the video calls, before they post a code. The handlers then parse the reply on
 * their own thread and update views, update AppGlobals state or start other screens. At startup,
 * loadAllModuleRecords leads to loadStudentData and a rebuilt list. The hall pass path runs
 * loadVelneRexData, a status or button reply, a hall pass screen, and onActivityResult back to
 * loadVelneRexData, with launchExtras as the bundle every started screen receives.
 */
package com.JallaVex.StudentVUE;

import app.velnerex.VelneRexData;

import app.velnerex.VelneRexRecord;

import app.velnerex.VelneRexStatus;

import app.attendance.AttendanceHandler;

import app.schedule.ScheduleResponse;

import app.schedule.VideoCallResponse;

import app.messages.MessageResult;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.Fendanix.Modules.Acknowledgment.AcknowledgmentActivity;
import com.Fendanix.Modules.Acknowledgment.AcknowledgmentHandler;
import com.Fendanix.Modules.Flex.FlexActivity;
import com.Fendanix.Modules.MyAccount.MyAccountActivity;
import com.Fendanix.Modules.Settings.SettingsAndPreferancesActivity;
import com.Fendanix.Modules.StudentVelneRex.VelneRexActiveActivity;
import com.Fendanix.Modules.StudentVelneRex.StudentVelneRexActivity;
import com.Fendanix.Modules.StudentIdentification.StudentIDActivity;
import com.Fendanix.Modules.SynergyMail.SynergyMailMainFoldersActivity;
import com.Fendanix.StudentVUE.NamePronunciation.NamePronunciationActivity;
import com.JallaVex.StudentVUE.Health.HealthMainActivity;
import com.JallaVex.Ws.WsConnection;

import app.data.AppGlobals;
import app.data.AppSettings;
import app.data.DisplaySettings;
import app.data.DistrictEvent;
import app.data.DistrictEventAdapter;
import app.data.GradebookSummaryResult;
import app.data.MailResponse;
import app.data.NameValueRecord;
import app.data.NavigationAdapter;
import app.data.RequestBuilder;
import app.data.SectionGroup;
import app.data.XmlParser;

import app.resources.DrawableIds;
import resources.EmergencyReportDialog;
import app.resources.LayoutIds;
import resources.PronunciationDialog;
import app.resources.ResourceIds;
import app.resources.StringKeys;

import logging.Logger;

import mail.MailMessage;

import popup.PopupItem;
import popup.PopupList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * The handlers are created in the constructor, so they bind to the thread that constructs the
 * activity. Worker threads only store replies and post codes; all view work happens inside
 * handleMessage.
 */
public class NavigationActivity extends Activity {
    /**
     * Request codes for started screens, and also message codes for mainHandler (100 to 116).
     * velneRexResultCode is compared with resultCode, not requestCode, so it must differ from
     * RESULT_OK.
     */
    private final int namePronunciationRequestCode = 1000;
    public static int pxpMessagesCode = 100;
    public static int soundFileCode = 101;
    public static int allModuleRecordsCode = 102;
    public static int deviceRegistrationCode = 104;
    public static int synergyMailCode = 105;
    public static int logoutCode = 106;
    public static int passwordChangedCode = 107;
    public static int emergencyReportCode = 108;
    public static int acknowledgmentCode = 109;
    public static int velneRexDataCode = 110;
    /**
     * Copied from the chosen child's settings in onCreate. A value above zero shows the flex
     * prompt, unless AppGlobals.isDirty already returns true.
     */
    public int flexMissingCount = 0;
    /**
     * Set to true by synergyHandler when the mail settings reply reports mail support, and passed
     * on by openEvents as the useSMMessage extra. It stays false until that reply arrives.
     */
    boolean useSmMessage;

    public static int videoMeetingsCode = 111;
    public static int videoJoinCode = 112;
    public static int velneRexStatusCode = 113;
    public static int velneRexButtonCode = 114;
    public static int velneRexActivityCode = 115;
    public static  int velneRexResultCode = 116;

    /**
     * Localized labels read from the MY_LANGUAGE preferences in onCreate. Each one falls back to
     * an English default when its key is missing.
     */
    public String calendarLabel;
    public String classScheduleLabel;
    public String attendanceLabel;
    public String gradeBookLabel;
    public String studentInfoLabel;
    public String schoolInfoLabel;
    public String disciplineLabel;
    public String synergyMailLabel;
    public String conferenceLabel;
    public String feeLabel;
    public String healthLabel;
    public String classWebsitesLabel;
    public String dailyAssignmentLabel;
    public String classNotesLabel;
    public String specialEdLabel;

    public String courseHistoryLabel;
    public String coursePlanLabel;
    public String courseRequestLabel;
    public String testHistoryLabel;

    public String customTabLabel;
    public String stateTestLabel;
    public String mtssLabel;
    public String homeSchoolLabel;
    public String assessmentLabel;
    public String torveVexLabel;
    public String reportCardLabel;
    public String documentsLabel;
    public String messagesLabel;
    /**
     * Replaced every time showModuleList runs. The pxp message and mail count replies call
     * notifyDataSetChanged on it, so showModuleList must have run before those replies are
     * handled.
     */
    NavigationAdapter childAdapter;
    /**
     * At most one countdown runs at a time: updateVelneRexViews cancels the old timer before
     * starting a new one, and onDestroy cancels the last one.
     */
    CountDownTimer velneRexCountdown;

    /**
     * Set only in onActivityResult. It decides whether the next velneRexButtonCode reply reopens
     * the active pass screen.
     */
    private boolean forceRefresh = false;
    /**
     * This list only grows. Each allModuleRecordsCode reply appends its parsed records to it, and
     * every new NavigationAdapter receives the whole list.
     */
    ArrayList moduleRecords = new ArrayList();
    /**
     * Stops spinning in showModuleList, in the videoMeetingsCode branch, and in loadVideoMeetings
     * when there is nothing to load.
     */
    SwipeRefreshLayout refreshLayout;

    TextView navigationLabelView;
    TextView studentNameView;
    TextView gradeView;
    TextView orgzView;
    ImageView studentPhotoView;
    Button logoutButton;
    ImageButton namePronunciationButton;
    ImageButton notificationButton;
    ImageButton concurrentSchoolButton;
    ExpandableListView groupListView;
    ImageButton menuButton;
    Button studentIdButton;
    Button requestVelneRexButton;
    Button velneRexStatusButton;
    Button signInButton;
    ImageButton aboutButton;
    LinearLayout velneRexActiveLayout;
    TextView velneRexTextView;
    TextView countdownView;
    TextView rotationView;

    /**
     * Answer state for the emergency dialog, reset each time showEmergencyReportDialog opens it.
     * The Answered flags tell an untouched question apart from an answer of No.
     */
    boolean atSchoolYes;
    boolean atSchoolAnswered;
    boolean areYouSafeYes;
    boolean areYouSafeAnswered;
    String emergencyComment;
    /**
     * Shared by the requests started from loadStudentData, loadVelneRexData and
     * registerDeviceToken. Each start dismisses the previous dialog, and mainHandler or
     * synergyHandler dismisses it on the next reply of any kind.
     */
    ProgressDialog progressDialog;
    /**
     * Used by logout, loadAllModuleRecords and the emergency submit. mainHandler dismisses it on
     * every message, together with progressDialog.
     */
    ProgressDialog secondaryProgressDialog;
    List children;
    AnimationDrawable pulseAnimation;
    Dialog languageDialog;
    Dialog emergencyDialog;
    Intent intent;
    /**
     * Created in onCreate and shared by every worker thread, so onCreate must run before any
     * request method.
     */
    WsConnection wsConnection;
    /**
     * Each reply field is written by a worker thread just before it posts its code, and read by
     * the handler after the message arrives. So every field holds only the latest reply of its
     * kind.
     */
    String soundFileResponse;
    String pxpMessagesResponse;
    String allModuleRecordsResponse;
    String registrationResponse;
    String schoolName = "";
    String loadingTitle;
    String loadingMessage = "Loading";
    public String studentGu;
    /**
     * Both values are read once, when the activity object is constructed and before onCreate.
     * Methods that call AppGlobals.getSchoolCode and getStudentGuid again see any later change;
     * code that uses these fields does not.
     */
    final String username = AppGlobals.getSchoolCode();
    final String password = AppGlobals.getStudentGuid();
    String rotationCode = "";
    /**
     * Read in onCreate from MyPreferences, with an empty string as the default. The value 1
     * suppresses the new app prompt.
     */
    String doNotRemindNewApp;

    /**
     * Keeps the soundFileCode reply from showing the name prompt more than once in one activity
     * instance.
     */
    int namePromptCount = 0;

    /**
     * Sent as LanguageCode in the video meeting, module record and acknowledgment requests. It is
     * an empty string when no language code is stored.
     */
    String languageCode;
    /**
     * Starts as the launch intent's extras. It gathers the credentials, server address and chosen
     * child fields, and every screen started from here copies it.
     */
    Bundle launchExtras;

    String synergyMailResponse;
    String emergencyResponse;
    String velneRexDataResponse;
    String mailSettingsResponse;
    String videoRequestBody;
    String velneRexRangeResponse;
    String velneRexStudentResponse;
    String velneRexButtonResponse;

    String acknowledgementsResponse;
    AcknowledgmentHandler acknowledgments;
    /**
     * A single parser instance shared by all three handlers. It is used only on the handler
     * thread.
     */
    XmlParser parser = new XmlParser();
    /**
     * Decides whether the menu lists the Events entry. onCreate sets it from the child's event
     * list and the district events, and synergyHandler may change it later.
     */
    private boolean showConcurrentButton;
    /**
     * Parsed in onCreate and also read by synergyHandler, so the mail settings reply must arrive
     * after onCreate has parsed it.
     */
    GradebookSummaryResult districtEvents;

    String gradeWord;
    ProgressDialog loadingProgressDialog;
    /**
     * Parsed in onCreate and read by openSettings, so the settings screen can only open after
     * onCreate has reached that parse.
     */
    DisplaySettings notificationSettings;


    /**
     * acknowledgmentsHandler handles code 0 from the acknowledgment request, synergyHandler
     * handles code 50 from the mail settings request, and mainHandler handles every other code.
     */
    Handler acknowledgmentsHandler;
    Handler mainHandler;
    Handler synergyHandler;

    /**
     * All three handlers are built here, before onCreate, so they exist before any worker thread
     * started in onCreate can post to them.
     */
    public NavigationActivity(){
        acknowledgmentsHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                // The reply is parsed only when it contains the acknowledgment root element. Any
                // other text, including an error reply, leaves the screen as it is.
                if(acknowledgementsResponse.indexOf("<ParentAcknowledgementMain") > -1)
                {
                    acknowledgments = parser.parseAcknowledgments(acknowledgementsResponse);
                    // The acknowledgment screen opens only when there is at least one item. The
                    // items reach that screen through AppGlobals.setMessages, not through the
                    // intent.
                    if(acknowledgments != null && acknowledgments.items != null && acknowledgments.items.size() > 0)
                    {
                        AppGlobals.setMessages(acknowledgments.items);
                        intent = new Intent(NavigationActivity.this, AcknowledgmentActivity.class);
                        // The credentials are added to the launch extras before the bundle is
                        // passed to the acknowledgment screen as its extras.
                        Bundle data = getIntent().getExtras();
                        data.putString("username", username);
                        data.putString("password", password);
                        intent.putExtras(data);
                        startActivityForResult(intent, acknowledgmentCode);
                    }
                }
                else
                {
                    acknowledgementsResponse.indexOf("<RT_ERROR");
                }

                // Runs for every reply, so the loading dialog started at the end of onCreate
                // closes whether or not acknowledgments were found.
                loadingProgressDialog.dismiss();

            }
        };

        mainHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                // An exception in any branch is logged and the rest of that message is skipped.
                // The handler still receives later messages.
                try {
                    super.handleMessage(msg);

                    // Every message closes both progress dialogs, whatever its code. The first
                    // reply to arrive therefore ends the spinner, even if other requests started
                    // together are still running.
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    if (secondaryProgressDialog != null) {
                        secondaryProgressDialog.dismiss();
                    }

                    // A non-empty message in the parsed reply is shown as an error, and the return
                    // ends handling of this message. An empty or missing reply falls through
                    // without any notice.
                    if (msg.what == emergencyReportCode) {
                        emergencyDialog.dismiss();
                        if (emergencyResponse != null && emergencyResponse.length() > 0) {
                            MessageResult result = parser.parseMessageResult(emergencyResponse);
                            if (result.message.length() > 0) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(NavigationActivity.this);
                                builder.setTitle("StudentVUE: Error");
                                builder.setMessage(result.message);
                                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });
                                builder.create().show();
                                return;
                            }
                        }
                    }

                    // Cookies are cleared before finish, and this branch is reached from the
                    // logout button, the back button and a password change.
                    if (msg.what == logoutCode) {
                        wsConnection.clearCookies();
                        finish();
                    }

                    // An empty SoundContent attribute means the server holds no recording. The
                    // prompt then runs only if no recording is flagged in the preferences and it
                    // has not already run in this instance. Any other content switches the button
                    // to the recorded icon.
                    if (soundFileResponse != null && msg.what == soundFileCode) {
                        if (soundFileResponse.indexOf("<SoundFileData ") > -1) {
                            if (soundFileResponse.contains("SoundContent=\"\"")) {
                                SharedPreferences prefs = getSharedPreferences("MY_LANGUAGE", MODE_PRIVATE);
                                boolean recorded = prefs.getBoolean("UserHasNamePronunciationRecording", false);
                                if (namePromptCount == 0 && recorded == false) {
                                    promptNamePronunciation();
                                    namePromptCount = 1;
                                }
                            } else {
                                namePronunciationButton.setBackgroundResource(DrawableIds.namePronunciationRecorded);
                            }
                        }
                    }

                    // This reply drives startup: loadStudentData starts the remaining requests,
                    // and the module list is rebuilt only when the reply contains records.
                    if (allModuleRecordsResponse != null && msg.what == allModuleRecordsCode) {
                        launchExtras.putString("username", username);
                        loadStudentData();
                        if (allModuleRecordsResponse.indexOf("<AllModuleRecordData ") > -1) {
                            moduleRecords.addAll(parser.parseModuleRecords(allModuleRecordsResponse));
                            if (moduleRecords.size() > 0) {
                                showModuleList(null);
                            }
                        }
                    }

                    // Counts the unread messages in the reply. For example, five messages with two
                    // unread stores 2 through AppGlobals.setSelectedIndex, and the adapter then
                    // redraws.
                    if (pxpMessagesResponse != null && msg.what == pxpMessagesCode) {
                        if (pxpMessagesResponse.contains("<PXPMessagesData")) {
                            int countUnread = 0;
                            List messages = parser.parsePxpMessages(pxpMessagesResponse);
                            for (int k = 0; k < messages.size(); k++) {
                                if (((MailMessage) messages.get(k)).isRead() == false)
                                    countUnread++;
                            }
                            AppGlobals.setSelectedIndex(countUnread);
                            childAdapter.notifyDataSetChanged();
                        } else if (pxpMessagesResponse.contains("<Exception>The operation timed out")) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(NavigationActivity.this);
                            builder.setTitle("Error");
                            builder.setMessage("The Network is unavailable.");
                            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
                            builder.create().show();
                        } else if (pxpMessagesResponse.contains("<Exception>") && pxpMessagesResponse.contains("position:START_TAG <html>")) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(NavigationActivity.this);
                            builder.setTitle("Error");
                            builder.setMessage("School District Server is not available.");
                            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
                            builder.create().show();
                        } else if (pxpMessagesResponse.contains("<RT_ERROR")) {
                            AppGlobals.isHelpShown();
                        }
                    }
                    // Stores the inbox count, or 0 for any count of zero or less (-1 becomes 0),
                    // along with the mail recipients. It then opens the mail folders when a term
                    // id is set. Request code 1 lets onActivityResult open a module chosen there.
                    if (synergyMailResponse != null && msg.what == synergyMailCode) {
                        if (synergyMailResponse.contains("SynergyMailInboxCountXML")) {
                            AttendanceHandler resSynergy = parser.parseInboxCount(synergyMailResponse);
                            int count = resSynergy.inboxCount;
                            if (count > 0) {
                                AppGlobals.setSelectedPage(count);
                            } else {
                                AppGlobals.setSelectedPage(0);
                            }


                            AppGlobals.setMailRecipients(resSynergy.mailRecipients);

                            childAdapter.notifyDataSetChanged();
                            if (AppGlobals.getTermId() != null && AppGlobals.getTermId().length() > 0) {
                                intent = new Intent(NavigationActivity.this, SynergyMailMainFoldersActivity.class);
                                intent.putExtras(getIntent().getExtras());
                                startActivityForResult(intent, 1);
                            }
                        } else if (synergyMailResponse.contains("<Exception>The operation timed out")) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(NavigationActivity.this);
                            builder.setTitle("Error");
                            builder.setMessage("The Network is unavailable.");
                            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
                            builder.create().show();
                        } else if (synergyMailResponse.contains("<Exception>") && synergyMailResponse.contains("position:START_TAG <html>")) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(NavigationActivity.this);
                            builder.setTitle("Error");
                            builder.setMessage("School District Server is not available.");
                            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
                            builder.create().show();
                        } else if (synergyMailResponse.contains("<RT_ERROR")) {
                            AppGlobals.isHelpShown();
                        }
                    }

                    // A successful registration is silent. Only the timeout and html replies
                    // produce a dialog.
                    if (msg.what == deviceRegistrationCode) {
                        if (registrationResponse != null) {
                            if (registrationResponse.contains("<Exception>The operation timed out")) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(NavigationActivity.this);
                                builder.setTitle("Error");
                                builder.setMessage("The Network is unavailable.");
                                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });
                                builder.create().show();
                            } else if (registrationResponse.contains("<Exception>") && registrationResponse.contains("position:START_TAG <html>")) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(NavigationActivity.this);
                                builder.setTitle("Error");
                                builder.setMessage("School District Server is not available.");
                                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });
                                builder.create().show();
                            } else {
                                registrationResponse.contains("<RT_ERROR");
                            }
                        }
                    }
                    if (msg.what == velneRexDataCode) {
                        if (velneRexDataResponse != null) {
                            parser.parsePxpMessages(velneRexDataResponse);
                        }
                    }
                    if (msg.what == videoMeetingsCode) {
                        // A reply with a message leaves the list, so the pull-to-refresh spinner stops here.
                        refreshLayout.setRefreshing(false);
                        // The video meeting reply travels in msg.obj, not in a field. The list is
                        // rebuilt with the meetings only when the parsed reply has an empty
                        // message.
                        String meetingsReply = (String) msg.obj;
                        if (meetingsReply != null) {
                            ScheduleResponse scheduleCheck = parser.parseVideoMeetings(meetingsReply);
                            if (scheduleCheck.getMessage().isEmpty()) {
                                showModuleList(scheduleCheck);
                            }
                        }
                    }
                    // An error message takes priority over the success flag. A failed join shows
                    // the reply's message, and a successful join opens the mobile link.
                    if (msg.what == videoJoinCode){
                        String joinReply = (String) msg.obj;
                        if (joinReply != null){
                            VideoCallResponse response = parser.parseVideoMeetingJoin(joinReply);
                            if (!response.getErrorMessage().isEmpty()){
                                AppGlobals.showMessage("StudentVUE", response.getErrorMessage(), NavigationActivity.this);
                            } else {
                                if (!response.isSuccess()) {
                                    AppGlobals.showMessage("StudentVUE", response.getMessage(), NavigationActivity.this);
                                } else {
                                    String url = response.getMobileUri();
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    intent.setData(Uri.parse(url));
                                    // resolveActivity returns null when no installed activity
                                    // accepts the mobile link. In that case the same intent is
                                    // sent again with the web link.
                                    if (intent.resolveActivity(getPackageManager()) != null ) {
                                        startActivity(intent);
                                    } else {
                                        Toast.makeText(NavigationActivity.this, "Zoom has not been installed, opening browser...", Toast.LENGTH_SHORT).show();
                                        intent.setData(Uri.parse(response.getWebUri()));
                                        startActivity(intent);
                                    }
                                }
                            }
                        }
                    }
                    // One worker thread stored both replies before posting this code. If either
                    // parse returns null the branch does nothing. An error in the student reply is
                    // shown before one in the range reply, and only two clean replies open the
                    // request screen.
                    if(msg.what == velneRexStatusCode)
                    {
                        VelneRexData studentHallPasses = parser.parseHallPasses(velneRexStudentResponse);
                        VelneRexData syncleHallPasses = parser.parseHallPasses(velneRexRangeResponse);
                        if (studentHallPasses != null && syncleHallPasses != null)
                            if (studentHallPasses.getErrorMessage().length() > 0) {
                                AppGlobals.showMessageDialog("StudentVUE", studentHallPasses.getErrorMessage(), NavigationActivity.this);
                            } else if (syncleHallPasses.getErrorMessage().length() > 0)
                            {
                                AppGlobals.showMessageDialog("StudentVUE", syncleHallPasses.getErrorMessage(), NavigationActivity.this);
                            }
                            else
                            {
                                // The request screen reads the two parsed replies through
                                // AppGlobals, not through its intent extras.
                                AppGlobals.setAssignments(studentHallPasses);
                                AppGlobals.setReportCard(syncleHallPasses);
                                openVelneRexRequest();
                            }
                    }
                    // This is the reply to a single refresh request. An error is shown in a dialog
                    // and leaves the current course and assignment untouched.
                    if (msg.what == velneRexButtonCode)
                    {
                        VelneRexData getRecords = parser.parseHallPasses(velneRexButtonResponse);
                        if (getRecords != null)
                        {
                            if (getRecords.getErrorMessage().length() > 0)
                                AppGlobals.showMessageDialog("StudentVUE", getRecords.getErrorMessage(), NavigationActivity.this);
                            else
                            {

                                // An empty or missing record list clears both the selected course
                                // and the current assignment, so updateVelneRexViews falls back to
                                // the request button.
                                if (getRecords.getRecords() != null && getRecords.getRecords().size() > 0)
                                    AppGlobals.selectCurrentAssignment(getRecords);
                                else
                                {
                                    AppGlobals.setSelectedCourse(null);
                                    AppGlobals.setCurrentAssignment(null);
                                }

                                // Opens the active pass screen only when a course is selected and
                                // either a forced refresh was requested (result
                                // velneRexResultCode) or AppGlobals reports a finished sync. Any
                                // other case just redraws the hall pass views.
                                if ((forceRefresh || AppGlobals.isSyncDone()) && AppGlobals.getSelectedCourse() != null)
                                {
                                    // The sync flag is cleared before the screen opens, so only a
                                    // new AppGlobals.setSyncDone(true) or a forced refresh reopens
                                    // it.
                                    AppGlobals.setSyncDone(false);
                                    openActiveVelneRex();
                                }
                                else
                                    updateVelneRexViews();
                            }
                        }
                    }
                } catch (Exception e)
                {
                    // Logs the exception together with its stack trace.
                    Log.e("Method that broke:", "mainHandler.handleMessage()", e);
                }
            }
        };

        // The reply is read from mailSettingsResponse. progressDialog is set to null after
        // dismissal, so the next request method skips its own dismiss.
        synergyHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if(progressDialog != null)
                {
                    progressDialog.dismiss();
                    progressDialog = null;
                }

                // Code 50 comes only from the offline branch of loadStudentData, which posts it
                // after storing mailSettingsResponse.
                if (msg.what == 50) {

                    MailResponse mailResponse = parser.parseMailSettings(mailSettingsResponse);
                    if (!mailResponse.getErrorMessage().isEmpty()){
                        AppGlobals.showMessage("StudentVUE", mailResponse.getErrorMessage(), NavigationActivity.this);
                    } else {
                        if (mailResponse.isSupportingSynergyMail()) {
                            List mailRecipiants = mailResponse.getMessages();
                            AppSettings studentSettings = AppGlobals.getReportSettings();
                            // The Events entry is turned on when any recipient group has items. It
                            // is turned off only when the child's event list and the district
                            // events are both empty; otherwise it keeps the value set in onCreate.
                            if (mailRecipiants != null && !mailRecipiants.isEmpty() && hasGroupItems(mailRecipiants)){
                                showConcurrentButton = true;
                            } else {
                                if (studentSettings.getEventList() == null || studentSettings.getEventList().isEmpty()){
                                    if (districtEvents.getDistrictEvents() == null || districtEvents.getDistrictEvents().isEmpty()) {
                                        showConcurrentButton = false;
                                    }
                                }
                            }
                            // Set whenever mail is supported, whatever the recipient check
                            // decided.
                            useSmMessage = true;
                        }
                    }
                }
            }
        };
    }
    /**
     * Builds a fresh adapter from moduleRecords, the launch extras, and the video meetings when
     * they are given; null means no meetings. It then sets the group expansion and click rules
     * again, so it can run any number of times.
     */
    private void showModuleList(ScheduleResponse zoomSchedule) {
        refreshLayout.setRefreshing(false);
        childAdapter = new NavigationAdapter(this, zoomSchedule, launchExtras, AppGlobals.isFirstRun(), moduleRecords);
        groupListView.setAdapter(childAdapter);

        for (int i = 0; i < childAdapter.getGroupCount(); ++i) {
            // Groups whose id is 20 start expanded. Their position in the list does not matter.
            long id = childAdapter.getGroupId(i);
            if (id == 20)
                groupListView.expandGroup(i);
        }
        // The last group is always expanded, and the listener below returns true for clicks on it.
        // That consumes the click, so the group cannot collapse.
        groupListView.expandGroup(childAdapter.getGroupCount() - 1);

        groupListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                if (groupPosition == childAdapter.getGroupCount() - 1)
                    return true;
                return false;
            }
        });

        registerForContextMenu(groupListView);
    }

    /**
     * Returns false when notifications are off for the app, when any channel has IMPORTANCE_NONE
     * on API 26 or later, or when the check throws. With no channels, the app-level setting alone
     * decides.
     */
    private boolean areNotificationsEnabled() {
        boolean isEnabled = true;

        try
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationManager notificationManager =
                        (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                isEnabled = notificationManager.areNotificationsEnabled();
                if (!isEnabled)
                    return false;

                // One blocked channel is enough to return false. For example, two channels with
                // one set to IMPORTANCE_NONE make the whole check fail.
                List<NotificationChannel> channels = notificationManager.getNotificationChannels();
                for (NotificationChannel channel : channels) {
                    if (channel.getImportance() == NotificationManager.IMPORTANCE_NONE) {
                        return false;
                    }
                }
            } else {
                NotificationManagerCompat manager = NotificationManagerCompat.from(this);
                if (!manager.areNotificationsEnabled())
                    return false;
            }
        }
        catch (Exception ex)
        {
            Log.e("Method that broke:", "AreNotificationsEnabled()");
            return false;
        }
        return true;
    }


    /**
     * Needs AppGlobals report settings, which onCreate sets when at least one child was parsed. A
     * true argument runs one refresh request; false runs the two requests that lead to the request
     * screen.
     */
    private void loadVelneRexData(final boolean secondRequest)
    {
        final String finalUserName, finalPassword, getHallPasses, getVelneRexRange, someVelneRexData;
        // Replaces any running progress dialog with a new one that cannot be cancelled.
        if (progressDialog != null)
            progressDialog.dismiss();
        progressDialog = ProgressDialog.show(this, loadingTitle, "", true, false);
        progressDialog.show();
        finalUserName = AppGlobals.getSchoolCode();
        finalPassword = AppGlobals.getStudentGuid();
        AppSettings settings = AppGlobals.getReportSettings();
        String student_GU = settings.getStudentGu();
        String student_SSY = settings.getStudentSchoolYearGu();
        // The shared prefix is closed in three ways: with the scheduled passes flag, with seven
        // days of history, or bare. For example, child 7 starts every body with
        // <Parms><ChildIntID>7</ChildIntID>.
        String xml_StudentInfo = "<Parms><ChildIntID>" + launchExtras.getInt("ChildId") + "</ChildIntID>" +
                "<StudentGU>" + student_GU + "</StudentGU>" +
                "<StudentSSY>" + student_SSY + "</StudentSSY>";
        getHallPasses = xml_StudentInfo + "<GetOnlyScheduedPases>true</GetOnlyScheduedPases></Parms>";
        final String sendXML_HallPasses = getHallPasses;
        getVelneRexRange = xml_StudentInfo + "<GetLastXDaysHistory>7</GetLastXDaysHistory></Parms>";
        final String sendXML_VelneRexRange = getVelneRexRange;
        someVelneRexData = xml_StudentInfo + "</Parms>";
        final String sendXML_SomeVelneRexData = someVelneRexData;

        Thread th = new Thread(new Runnable() {
            public void run() {
                // With secondRequest set, one request refreshes the current pass, and the reply
                // arrives as velneRexButtonCode. Otherwise two requests run one after the other on
                // the same thread, and a single velneRexStatusCode is sent only after both
                // responses are stored, so the handler always has both.
                if (secondRequest) {
                    velneRexButtonResponse = wsConnection.request(finalUserName, finalPassword, sendXML_SomeVelneRexData, "GetVelneRexData");
                    mainHandler.sendEmptyMessage(velneRexButtonCode);
                }
                else {
                    velneRexStudentResponse = wsConnection.request(finalUserName, finalPassword, sendXML_HallPasses, "GetVelneRexData");
                    velneRexRangeResponse = wsConnection.request(finalUserName, finalPassword, sendXML_VelneRexRange, "GetVelneRexData");
                    mainHandler.sendEmptyMessage(velneRexStatusCode);
                }

            }
        });
        th.start();
    }
    /**
     * Reads the shown child's settings (AppGlobals.getReportSettings), so children must hold at least one AppSettings.
     * Nothing is sent when that child has no video meetings.
     */
    private void loadVideoMeetings() {
        final String finalUserName, finalPassword, sendXML_GetVideoMeeting;
        finalUserName = AppGlobals.getSchoolCode();
        finalPassword = AppGlobals.getStudentGuid();
        AppSettings settings = AppGlobals.getReportSettings();
        if (settings.hasVideoMeetings()) {
            // The request carries only the language code. The reply goes to videoMeetingsCode
            // inside msg.obj.
            sendXML_GetVideoMeeting = "<Parms><LanguageCode>" + languageCode + "</LanguageCode></Parms>";
            Thread th = new Thread(new Runnable() {
                public void run() {
                    String reply = wsConnection.request(finalUserName, finalPassword, sendXML_GetVideoMeeting, "GetOrJoinStudentVideoMeetings");
                    mainHandler.sendMessage(mainHandler.obtainMessage(videoMeetingsCode, reply));
                }
            });
            th.start();
        } else {
            // Nothing to reload, so a pull-to-refresh ends at once.
            refreshLayout.setRefreshing(false);
        }
    }
    /**
     * Copies the current report settings into launchExtras before starting the active pass screen,
     * so that screen sees the selected child. The result comes back to onActivityResult under
     * velneRexActivityCode.
     */
    private void openActiveVelneRex()
    {
        AppSettings settings = AppGlobals.getReportSettings();
        launchExtras.putString("ChildName", settings.getChildName());
        launchExtras.putString("OrgzName", settings.getOrganizationName());
        launchExtras.putString("Grade", settings.getGrade());
        launchExtras.putInt("ChildId", settings.getChildId());
        launchExtras.putString("Image", settings.getImage());
        launchExtras.putString("ChildPermID", settings.getPermId());
        // Joins the school names with commas, with none after the last. For example, schools A and
        // B give Concurrently Enrolled: A, B. With no concurrent schools, ConcurrentSch keeps any
        // value it already had.
        if (settings.getConcurrentSchools() != null && settings.getConcurrentSchools().size() > 0) {
            String someString = "Concurrently Enrolled: ";
            for (int iCount = 0; iCount < settings.getConcurrentSchools().size(); iCount++) {
                NameValueRecord nameValue = (NameValueRecord) settings.getConcurrentSchools()
                        .get(iCount);
                someString += nameValue.getName();
                if (iCount < settings.getConcurrentSchools().size() - 1)
                    someString += ", ";
            }
            launchExtras.putString("ConcurrentSch", someString);
        }
       intent = new Intent(NavigationActivity.this, VelneRexActiveActivity.class);
        intent.putExtras(launchExtras);
        startActivityForResult(intent, velneRexActivityCode);
    }
    private void openVelneRexRequest()
    {
        intent = new Intent(NavigationActivity.this, StudentVelneRexActivity.class);
        // ButtonSelected is removed because launchExtras is shared. A value left by
        // openVelneRexQueue would otherwise reach the request screen.
        launchExtras.remove("ButtonSelected");
        intent.putExtras(launchExtras);
        startActivityForResult(intent, velneRexActivityCode);
    }
    /**
     * Shares velneRexActivityCode with the other hall pass screens, so every one of them returns
     * through the same refresh in onActivityResult.
     */
    private void openVelneRexQueue()
    {
        intent = new Intent(NavigationActivity.this, StudentVelneRexActivity.class);
        // The queue and request screens are the same activity. The ButtonSelected extra is the
        // only difference between the two launches.
        launchExtras.putInt("ButtonSelected", 1004);
        intent.putExtras(launchExtras);
        startActivityForResult(intent, velneRexActivityCode);
    }
    /**
     * Starts every follow-up request after the module records arrive. Several branches can run
     * together, and each one replaces progressDialog, so only the newest dialog is held and the
     * first reply dismisses it.
     */
    private void loadStudentData() {
        final String finalUserName;
        final String finalPassword;

        finalUserName = AppGlobals.getSchoolCode();
        finalPassword = AppGlobals.getStudentGuid();

        // In this branch two threads run together: the inbox count goes to mainHandler as
        // synergyMailCode, and the messages reply goes to synergyHandler as code 50.
        if (AppGlobals.isOffline()) {
            if (progressDialog != null)
                progressDialog.dismiss();
            progressDialog = ProgressDialog.show(this, loadingTitle, "", true, false);
            progressDialog.show();
            Thread th = new Thread(new Runnable() {
                public void run() {
                    String xml = "<Parms><ChildIntID>" + launchExtras.getInt("ChildId") + "</ChildIntID></Parms>";
                    synergyMailResponse = wsConnection.request(finalUserName, finalPassword, xml, "SynergyMailGetInboxCount");
                    mainHandler.sendEmptyMessage(synergyMailCode);
                }
            });

            th.start();
            Thread th2 = new Thread(new Runnable() {
                public void run() {
                    // Uses the instance credential fields and child id 0, unlike the inbox request
                    // beside it, which reads AppGlobals again.
                    mailSettingsResponse = wsConnection.getPxpMessages(0, username, password);
                    synergyHandler.sendEmptyMessage(50);
                }
            });

            th2.start();
        } else if (AppGlobals.isHelpShown()) {
            if (progressDialog != null)
                progressDialog.dismiss();
            progressDialog = ProgressDialog.show(this, loadingTitle, "", true, false);
            progressDialog.show();
            Thread pthread = new Thread(new Runnable() {
                public void run() {
                    pxpMessagesResponse = wsConnection.getPxpMessages(0, finalUserName, finalPassword);
                    mainHandler.sendEmptyMessage(pxpMessagesCode);
                }
            });
            pthread.start();
        }

        // The sound file request runs only under AppGlobals.isAutoLogin. Otherwise the name button
        // is hidden and no name prompt can follow.
        if (AppGlobals.isAutoLogin()) {
            if (progressDialog != null)
                progressDialog.dismiss();
            progressDialog = ProgressDialog.show(this, loadingTitle, "", true, false);
            progressDialog.show();
            Thread th = new Thread(new Runnable() {
                public void run() {
                    soundFileResponse = wsConnection.getSoundFile(launchExtras.getInt("ChildId"), username, password);
                    mainHandler.sendEmptyMessage(soundFileCode);
                }
            });
            th.start();
        } else {
            namePronunciationButton.setVisibility(View.INVISIBLE);
        }

        // Requests hall pass data with the current child id. The reply arrives as
        // velneRexDataCode.
        if (AppGlobals.isSyncing()) {
            if (progressDialog != null)
                progressDialog.dismiss();
            progressDialog = ProgressDialog.show(this, loadingTitle, "", true, false);
            progressDialog.show();
            Thread th3 = new Thread(new Runnable() {
                public void run() {
                    velneRexDataResponse = wsConnection.getPxpMessages(launchExtras.getInt("ChildId"), username, password);
                    mainHandler.sendEmptyMessage(velneRexDataCode);
                }
            });
            th3.start();
        }
        // Video meetings load only when at least one child was parsed, because loadVideoMeetings
        // reads that child's settings.
        if(children == null || children.isEmpty())
            return;
        loadVideoMeetings();
    }

    /**
     * Every element must be a SectionGroup, or the cast throws. Returns true as soon as one group
     * has items, and false for an empty list.
     */
    private boolean hasGroupItems(List recipients) {
        for (Object recipient: recipients) {
            SectionGroup group = (SectionGroup) recipient;
            if (group.getItems() != null && group.getItems().size() > 0)
                return true;
        }
        return false;
    }
    /**
     * Chooses one of three states from AppGlobals. A course whose projected end is still ahead
     * shows the room and countdown. Otherwise a current assignment shows the status button, and
     * otherwise the request button shows. With no report settings, nothing changes.
     */
    private void updateVelneRexViews()
    {
        AppSettings settings = AppGlobals.getReportSettings();
        VelneRexRecord currentCourse = AppGlobals.getSelectedCourse();
        VelneRexRecord currentAssignment = AppGlobals.getCurrentAssignment();
        boolean inSession = false;
        long remainingSeconds = 0;
        if (settings != null)
        {
           if (currentCourse != null) {
                Date endDate = currentCourse.getProjectedEndDate();
                final Calendar now = Calendar.getInstance();
                final long nowTime = now.getTimeInMillis();
                if (endDate != null) {
                    // The difference is in milliseconds. For example, an end 90 seconds ahead
                    // gives 90000, which puts the pass in session and sets the timer length. A
                    // null end date, or an end already past, leaves the pass out of session.
                    remainingSeconds = endDate.getTime() - nowTime;
                    if (remainingSeconds > 0)
                        inSession = true;
                }
            }
            if (inSession)
            {
                velneRexActiveLayout.setVisibility(View.VISIBLE);
                requestVelneRexButton.setVisibility(View.INVISIBLE);
                velneRexStatusButton.setVisibility(View.INVISIBLE);
                String timerText = AppGlobals.formatDuration(remainingSeconds);
                countdownView.setText(timerText);
                velneRexTextView.setText(currentCourse.getRoomName());
                // Cancelling first keeps an older timer from writing to countdownView after the
                // new one starts.
                if (velneRexCountdown != null)
                    velneRexCountdown.cancel();
                AppGlobals.setLastSyncTime(remainingSeconds);
                // Ticks once per second. Each tick rewrites the text and stores the remaining
                // milliseconds through AppGlobals.setLastSyncTime.
                velneRexCountdown = new CountDownTimer(remainingSeconds, 1000) {

                    public void onTick(long millisUntilFinished) {
                        String timerText = AppGlobals.formatDuration(millisUntilFinished);
                        countdownView.setText(timerText);
                        AppGlobals.setLastSyncTime(millisUntilFinished);
                    }

                    public void onFinish() {
                        countdownView.setText("Expired");
                    }
                }.start();
            } else if (currentAssignment != null)
            {
                velneRexActiveLayout.setVisibility(View.INVISIBLE);
                velneRexStatusButton.setVisibility(View.VISIBLE);
                // Only the in-queue status changes the label. Any other status keeps whatever text
                // the button already has.
                if (currentAssignment.getStatus().equals(VelneRexStatus.IN_QUEUE))
                    velneRexStatusButton.setText("Hall Pass In Queue");
                requestVelneRexButton.setVisibility(View.INVISIBLE);
            }
            else
            {
                requestVelneRexButton.setVisibility(View.VISIBLE);
                velneRexActiveLayout.setVisibility(View.INVISIBLE);
                velneRexStatusButton.setVisibility(View.INVISIBLE);
            }
        }
    }

    private void showNewAppPrompt()
    {
        // Shows only when AppGlobals allows it and the stored value is not 1, compared without
        // regard to case.
        if (AppGlobals.shouldShowNewAppPrompt() && (!doNotRemindNewApp.equalsIgnoreCase("1")))
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(NavigationActivity.this);
            builder.setTitle("StudentVUE (New)");
            builder.setMessage("We are excited to announce the availability of StudentVUE(New) app with improved functionality.  \n\n Would you like to download StudentVUE(New) app?");
            builder.setPositiveButton("Do not remind me again", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    SharedPreferences settings = getSharedPreferences("MyPreferences", MODE_PRIVATE);
                    SharedPreferences.Editor editor = settings.edit();
                    // Stored as the string 1. onCreate reads it into doNotRemindNewApp the next
                    // time the screen is created, and this instance keeps its old value.
                    editor.putString("kDoNotRemindNewApp", "1");
                    editor.apply();
                    dialog.cancel();
                }
            });
            builder.setNeutralButton("Download", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.fendanix.studentvue&pcampaignid=web_share"));
                    startActivity(browserIntent);
                    dialog.cancel();
                }
            });
            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            builder.create().show();
        }
    }

    public void openModule(String module)
    {
        // A null module opens nothing. Names are compared without regard to case, and the result
        // is ignored because onActivityResult has no branch for request code 0.
        if (module != null)
        {
            if (module.equalsIgnoreCase("StudentInfo"))
            {
                intent = new Intent(NavigationActivity.this, StudentInfoActivity.class);
                intent.putExtras(launchExtras);
                startActivityForResult(intent, 0);
            }
            else if (module.equalsIgnoreCase("Attendance"))
            {
                intent = new Intent(NavigationActivity.this, AttendanceActivity.class);
                intent.putExtras(launchExtras);
                startActivityForResult(intent, 0);
            }
            else if (module.equalsIgnoreCase("Health"))
            {
                intent = new Intent(NavigationActivity.this, HealthMainActivity.class);
                intent.putExtras(launchExtras);
                startActivityForResult(intent, 0);
            }
            else if (module.equalsIgnoreCase("Discipline"))

            {
                intent = new Intent(NavigationActivity.this, DisciplineActivity.class);
                intent.putExtras(launchExtras);
                startActivityForResult(intent, 0);
            }
            else if (module.equalsIgnoreCase("ClassSchedule"))
            {
                intent = new Intent(NavigationActivity.this, ClassScheduleActivity.class);
                intent.putExtras(launchExtras);
                startActivityForResult(intent, 0);
            } else if (module.equalsIgnoreCase("GB") )
            {
                // GB and Grades both open the grade book.
                intent = new Intent(NavigationActivity.this, GradeBookActivity.class);
                intent.putExtras(launchExtras);
                startActivityForResult(intent, 0);
            }
            else if (module.equalsIgnoreCase("Grades"))
            {
                intent = new Intent(NavigationActivity.this, GradeBookActivity.class);
                intent.putExtras(launchExtras);
                startActivityForResult(intent, 0);
            }
            else if (module.equalsIgnoreCase("Conference"))
            {
                intent = new Intent(NavigationActivity.this, ConferenceActivity.class);
                intent.putExtras(launchExtras);
                startActivityForResult(intent, 0);
            }
            else
            {
                // Any name not matched above, for example Fee, opens the calendar.
                intent = new Intent(NavigationActivity.this, CalendarActivity.class);
                intent.putExtras(launchExtras);
                startActivityForResult(intent, 0);
            }
        }
    }

    public void logout() {
        final String finalUserName;
        final String finalPassword = AppGlobals.getStudentGuid();

        finalUserName = AppGlobals.getSchoolCode();

        secondaryProgressDialog = ProgressDialog.show(NavigationActivity.this, "Logout..", "", true,
                false);
        secondaryProgressDialog.show();
        Thread th = new Thread(new Runnable() {
            public void run() {
                // Sends an empty body with the LOGOUT operation. Only logoutCode is posted, so the
                // mail branch in mainHandler does not read the reply.
                synergyMailResponse = wsConnection.request(finalUserName, finalPassword, "", "LOGOUT");
                mainHandler.sendEmptyMessage(logoutCode);
            }
        });
        th.start();
    }

    public void requestVideoMeeting(String section_GU, String meeting_GU) {
        // With a section id and no meeting id, the body asks by SectionGU. In every other case,
        // including both values null, it asks by VideoConfGU.
        if (section_GU != null && meeting_GU == null)
            videoRequestBody = "&lt;Parms&gt;&lt;LanguageCode&gt;" + languageCode + "&lt;/LanguageCode&gt;&lt;SectionGU&gt;" + section_GU + "&lt;/SectionGU&gt;&lt;/Parms&gt;";
        else
            videoRequestBody = "&lt;Parms&gt;&lt;LanguageCode&gt;" + languageCode + "&lt;/LanguageCode&gt;&lt;VideoConfGU&gt;" + meeting_GU + "&lt;/VideoConfGU&gt;&lt;/Parms&gt;";


        // The body is written with escaped markup and passed through AppGlobals.unescapeXml before
        // the worker thread sends it.
        final String body = AppGlobals.unescapeXml(videoRequestBody);
        Thread thread = new Thread(new Runnable() {
            public void run() {
                String reply = wsConnection.request(username, password, body, "GetOrJoinStudentVideoMeetings");
                mainHandler.sendMessage(mainHandler.obtainMessage(videoJoinCode, reply));
            }
        });
        thread.start();
    }

    public void loadAllModuleRecords() {
        if (secondaryProgressDialog != null)
            secondaryProgressDialog.dismiss();
        secondaryProgressDialog = ProgressDialog.show(NavigationActivity.this, loadingMessage, "", true, false);
        secondaryProgressDialog.show();
        Thread th = new Thread(new Runnable() {
            public void run() {
                // Runs on the worker thread and reads the child id from launchExtras at send time.
                // The reply to allModuleRecordsCode then starts loadStudentData.
                String xml = "<Parms><childIntID>" + launchExtras.getInt("ChildId") + "</childIntID><LanguageCode>" + languageCode + "</LanguageCode></Parms>";
                allModuleRecordsResponse = wsConnection.getAllModuleRecords(username, password, xml);
                mainHandler.sendEmptyMessage(allModuleRecordsCode);
            }
        });
        th.start();
    }

    protected void promptNamePronunciation() {
        try {
            SharedPreferences prefs = getSharedPreferences("MY_LANGUAGE", MODE_PRIVATE);
            // A missing AskNamePronunciation key counts as true. Only the Never button sets it to
            // false.
            final boolean askNamePronounce = prefs.getBoolean("AskNamePronunciation", true);
            if (askNamePronounce) {
                namePronunciationButton.setBackgroundResource(DrawableIds.namePronunciationPulse);
                // The cast needs the pulse background to be an AnimationDrawable. Any exception
                // here is swallowed by the catch below, and then no dialog appears.
                pulseAnimation = (AnimationDrawable) namePronunciationButton.getBackground();
                pulseAnimation.start();

                prefs = getSharedPreferences("MY_LANGUAGE", MODE_PRIVATE);
                languageDialog = new PronunciationDialog(NavigationActivity.this);
                languageDialog.setContentView(LayoutIds.namePronunciationDialog);
                languageDialog.show();
                TextView nameMessageLabel = (TextView) languageDialog.findViewById(ResourceIds.pronunciationMessageText);
                Button yesButton = (Button) languageDialog.findViewById(ResourceIds.pronunciationYesButton);
                Button noButton = (Button) languageDialog.findViewById(ResourceIds.pronunciationNoButton);
                Button neverButton = (Button) languageDialog.findViewById(ResourceIds.pronunciationNeverButton);

                // Every dialog text comes from the localized preferences, with an English
                // fallback.
                String askMessage = prefs.getString("iOS_NamePronunciation", "Pronunciation of your name is not recorded. Would you like to record it now?");
                String yesTitle = prefs.getString("Yes", "Yes") ;
                String noTitle = prefs.getString("No", "No");
                String neverTitle = prefs.getString("MyNeverAskAgain", "Never Ask Again");

                nameMessageLabel.setText(askMessage);
                yesButton.setText(yesTitle);
                noButton.setText(noTitle);
                neverButton.setText(neverTitle);
                // Yes and No both stop the pulse and restore the default icon. Yes then opens the
                // recording screen with request code 1.
                yesButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        pulseAnimation.stop();
                        namePronunciationButton.setBackgroundResource(DrawableIds.namePronunciationDefault);
                        languageDialog.dismiss();
                        intent = new Intent(NavigationActivity.this, NamePronunciationActivity.class);
                        intent.putExtras(launchExtras);
                        startActivityForResult(intent, 1);
                    }
                });
                noButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        pulseAnimation.stop();
                        namePronunciationButton.setBackgroundResource(DrawableIds.namePronunciationDefault);
                        languageDialog.dismiss();
                    }
                });
                neverButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        SharedPreferences prefs = getSharedPreferences("MY_LANGUAGE", MODE_PRIVATE);
                        SharedPreferences.Editor editor = prefs.edit();
                        // commit writes the value synchronously, so a prompt started right after
                        // this already sees false.
                        editor.putBoolean("AskNamePronunciation", false);
                        editor.commit();
                        pulseAnimation.stop();
                        namePronunciationButton.setBackgroundResource(DrawableIds.namePronunciationDefault);
                        languageDialog.dismiss();
                    }
                });
            }
        } catch (Exception ex) {
        }
    }

    protected void showEmergencyReportDialog(final AppSettings settings) {
        try {
            emergencyDialog = new EmergencyReportDialog(NavigationActivity.this);
            emergencyDialog.setContentView(LayoutIds.emergencyReportDialog);
            emergencyDialog.show();
            // Resetting the Answered flags and answers each time the dialog opens keeps an earlier
            // session's choices from counting.
            areYouSafeAnswered = false;
            atSchoolAnswered = false;
            TextView questionLabel = (TextView) emergencyDialog.findViewById(ResourceIds.emergencyQuestionText);

            final Button atSchoolYesButton = (Button) emergencyDialog.findViewById(ResourceIds.atSchoolYesButton);
            final Button atSchoolNoButton = (Button) emergencyDialog.findViewById(ResourceIds.atSchoolNoButton);
            final Button areYouSafeYesButton = (Button) emergencyDialog.findViewById(ResourceIds.safeYesButton);
            final Button areYouSafeNoButton = (Button) emergencyDialog.findViewById(ResourceIds.safeNoButton);
            final EditText commentEditText = (EditText) emergencyDialog.findViewById(ResourceIds.emergencyCommentEdit);
            Button submitButton = (Button) emergencyDialog.findViewById(ResourceIds.emergencySubmitButton);
            areYouSafeYes = false;
            atSchoolYes = false;
            emergencyComment = "";
            questionLabel.setText(settings.getEmergencyQuestion());

            // The first tap on either at-school button selects that button. After that, each tap
            // on either one flips the choice between Yes and No.
            atSchoolYesButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!atSchoolAnswered) {
                        atSchoolYesButton.setBackgroundResource(DrawableIds.answerSelected);
                        atSchoolYesButton.setTextColor(Color.WHITE);
                        atSchoolNoButton.setBackgroundResource(DrawableIds.answerUnselected);
                        atSchoolNoButton.setTextColor(Color.GRAY);
                        atSchoolYes = true;
                    } else {
                        if (atSchoolYes == false) {
                            atSchoolYesButton.setBackgroundResource(DrawableIds.answerSelected);
                            atSchoolYesButton.setTextColor(Color.WHITE);
                            atSchoolNoButton.setBackgroundResource(DrawableIds.answerUnselected);
                            atSchoolNoButton.setTextColor(Color.GRAY);
                            atSchoolYes = true;
                        } else {
                            atSchoolYesButton.setBackgroundResource(DrawableIds.answerUnselected);
                            atSchoolYesButton.setTextColor(Color.GRAY);
                            atSchoolNoButton.setBackgroundResource(DrawableIds.answerSelected);
                            atSchoolNoButton.setTextColor(Color.WHITE);
                            atSchoolYes = false;
                        }
                    }
                    atSchoolAnswered = true;
                }
            });
            atSchoolNoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!atSchoolAnswered) {
                        atSchoolYesButton.setBackgroundResource(DrawableIds.answerUnselected);
                        atSchoolYesButton.setTextColor(Color.GRAY);
                        atSchoolNoButton.setBackgroundResource(DrawableIds.answerSelected);
                        atSchoolNoButton.setTextColor(Color.WHITE);
                        atSchoolYes = false;
                    } else {
                        if (atSchoolYes == false) {
                            atSchoolYes = true;
                            atSchoolYesButton.setBackgroundResource(DrawableIds.answerSelected);
                            atSchoolYesButton.setTextColor(Color.WHITE);
                            atSchoolNoButton.setBackgroundResource(DrawableIds.answerUnselected);
                            atSchoolNoButton.setTextColor(Color.GRAY);
                        } else {
                            atSchoolYes = false;
                            atSchoolYesButton.setBackgroundResource(DrawableIds.answerUnselected);
                            atSchoolYesButton.setTextColor(Color.GRAY);
                            atSchoolNoButton.setBackgroundResource(DrawableIds.answerSelected);
                            atSchoolNoButton.setTextColor(Color.WHITE);
                        }
                    }
                    atSchoolAnswered = true;
                }
            });


            // This Yes button marks the question answered and flips the choice on every tap. Its
            // first tap therefore selects Yes, because the answer starts as false.
            areYouSafeYesButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    areYouSafeAnswered = true;
                    if (!areYouSafeYes) {
                        areYouSafeYes = true;
                        areYouSafeYesButton.setBackgroundResource(DrawableIds.answerSelected);
                        areYouSafeYesButton.setTextColor(Color.WHITE);
                        areYouSafeNoButton.setBackgroundResource(DrawableIds.answerUnselected);
                        areYouSafeNoButton.setTextColor(Color.GRAY);
                    } else {
                        areYouSafeYes = false;
                        areYouSafeYesButton.setBackgroundResource(DrawableIds.answerUnselected);
                        areYouSafeYesButton.setTextColor(Color.GRAY);
                        areYouSafeNoButton.setBackgroundResource(DrawableIds.answerSelected);
                        areYouSafeNoButton.setTextColor(Color.WHITE);
                    }
                }
            });

            // Same rule as the at-school No button: the first tap selects No, and later taps flip
            // the choice.
            areYouSafeNoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!areYouSafeAnswered) {
                        areYouSafeYesButton.setBackgroundResource(DrawableIds.answerUnselected);
                        areYouSafeYesButton.setTextColor(Color.GRAY);
                        areYouSafeNoButton.setBackgroundResource(DrawableIds.answerSelected);
                        areYouSafeNoButton.setTextColor(Color.WHITE);

                        areYouSafeYes = false;
                    } else {
                        if (areYouSafeYes == false) {
                            areYouSafeYes = true;
                            areYouSafeYesButton.setBackgroundResource(DrawableIds.answerSelected);
                            areYouSafeYesButton.setTextColor(Color.WHITE);
                            areYouSafeNoButton.setBackgroundResource(DrawableIds.answerUnselected);
                            areYouSafeNoButton.setTextColor(Color.GRAY);
                        } else {
                            areYouSafeYes = false;
                            areYouSafeYesButton.setBackgroundResource(DrawableIds.answerUnselected);
                            areYouSafeYesButton.setTextColor(Color.GRAY);
                            areYouSafeNoButton.setBackgroundResource(DrawableIds.answerSelected);
                            areYouSafeNoButton.setTextColor(Color.WHITE);
                        }
                    }
                    areYouSafeAnswered = true;
                }
            });

            submitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Checks in order: the at-school question, then the safety question, then a
                    // non-empty comment. The first check that fails shows its prompt and nothing
                    // is sent.
                    if (atSchoolYes == false && atSchoolAnswered == false) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(NavigationActivity.this);
                        builder.setTitle("StudentVUE");
                        builder.setMessage("Please answer question 'Are you at school today?'");
                        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                        builder.create().show();
                    } else if (areYouSafeYes == false && areYouSafeAnswered == false) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(NavigationActivity.this);
                        builder.setTitle("StudentVUE");
                        builder.setMessage("Please answer question 'Are you safe?'");
                        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                        builder.create().show();
                    } else if (commentEditText.getText().length() == 0) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(NavigationActivity.this);
                        builder.setTitle("StudentVUE");
                        builder.setMessage("Please answer question 'Where are you?'");
                        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                        builder.create().show();
                    } else {
                        final String finalUserName;
                        final String finalPassword = AppGlobals.getStudentGuid();

                        finalUserName = AppGlobals.getSchoolCode();

                        secondaryProgressDialog = ProgressDialog.show(NavigationActivity.this,
                                "Saving..", "", true, false);
                        secondaryProgressDialog.show();
                        Thread th = new Thread(new Runnable() {
                            public void run() {
                                // Each answer is sent as Y or N. The comment text is read on the
                                // worker thread, when the request is built.
                                RequestBuilder data = new RequestBuilder();
                                data.add("EmerReportEvtStuInClsGU", settings.getEmergencyEventGu());
                                data.add("StudentSchoolYearGU", settings.getStudentSchoolYearGu());
                                data.add("AtSchoolToday", (atSchoolYes ? "Y" : "N"));
                                data.add("AreYouSafe", (areYouSafeYes ? "Y" : "N"));
                                data.add("StudentComment", commentEditText.getText().toString());
                                String xml = data.build("EmergencyReportQuestionData", "") ;
                                Logger.log(xml);
                                emergencyResponse = wsConnection.request(finalUserName, finalPassword, xml, "EmergencyEventStudentAnswerData");
                                mainHandler.sendEmptyMessage(emergencyReportCode);
                            }
                        });
                        th.start();
                        // The dialog closes as soon as the request starts, and the
                        // emergencyReportCode reply then shows any error message.
                        emergencyDialog.dismiss();
                    }
                }
            });

        } catch (Exception ex) {
        }
    }

    void openEvents() {
        intent = new Intent(NavigationActivity.this, EventsActivity.class);
        // Passes the mail flag as it stands when the screen opens. Before the mail settings reply
        // arrives, the flag is still false.
        launchExtras.putBoolean("useSMMessage", useSmMessage);
        intent.putExtras(launchExtras);
        startActivityForResult(intent, 1);

    }

    void openStudentId(String lastNotifiedDate) {
        intent = new Intent(NavigationActivity.this, StudentIDActivity.class);
        // Started without a request code, so returning from it does nothing here. The menu passes
        // an empty date, and the button passes the stored last notified date.
        launchExtras.putString("LastNotifiedDate", lastNotifiedDate);
        intent.putExtras(launchExtras);
        startActivity(intent);
    }

    void openMyAccount()
    {
        intent = new Intent(NavigationActivity.this, MyAccountActivity.class);
        // Builds its extras from the activity's launch intent, not from launchExtras, and adds the
        // credentials. The result returns under passwordChangedCode.
        Bundle data = getIntent().getExtras();

        data.putString("username", username);
        data.putString("password", password);
        intent.putExtras(data);
        startActivityForResult(intent, passwordChangedCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result intent must carry a PasswordChanged extra; the value true, in any case, logs
        // out.
        if (requestCode == passwordChangedCode && resultCode == RESULT_OK) {
            if (data.getStringExtra("PasswordChanged").equalsIgnoreCase("true")) {
                logout();
            }
        }

        // Request code 1 is used by the mail folders screen, the events screen and the name
        // prompt. A module name in their result opens that module.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            String module = data.getStringExtra("module");
            openModule(module);
        }

        // Reloads the sound file whatever the result code, so the icon matches any new recording.
        // This only happens when AppGlobals.isAutoLogin is true.
        if(requestCode == namePronunciationRequestCode && AppGlobals.isAutoLogin())
        {
            Thread th = new Thread(new Runnable() {
                public void run() {
                    soundFileResponse = wsConnection.getSoundFile(launchExtras.getInt("ChildId"), username, password);
                    mainHandler.sendEmptyMessage(soundFileCode);
                }
            });
            th.start();
        }
        if (requestCode == velneRexActivityCode) {
            launchExtras = intent.getExtras();
            // RESULT_OK only refreshes the views. velneRexResultCode also sets forceRefresh, so
            // the refresh reopens the active pass when a course is selected.
            if (resultCode == RESULT_OK) {
                forceRefresh = false;
                loadVelneRexData(true);
                return;
            }
            if (resultCode == velneRexResultCode) {
                forceRefresh = true;
                loadVelneRexData(true);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back does not close the screen directly. finish runs only after the logout reply reaches
        // mainHandler.
        logout();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            // The title bar is removed before setContentView.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(LayoutIds.navigationActivity);

            // Every request made later depends on this connection, so it is created before the
            // views are looked up.
            wsConnection = new WsConnection(NavigationActivity.this);
            navigationLabelView = (TextView) findViewById(ResourceIds.navigationTitle);
            studentNameView = (TextView) findViewById(ResourceIds.studentNameText);
            gradeView = (TextView) findViewById(ResourceIds.gradeText);
            orgzView = (TextView) findViewById(ResourceIds.schoolNameText);
            rotationView = (TextView) findViewById(ResourceIds.rotationCodeText);
            studentPhotoView = (ImageView) findViewById(ResourceIds.studentPhoto);
            logoutButton = (Button) findViewById(ResourceIds.logoutButton);
            namePronunciationButton = (ImageButton) findViewById(ResourceIds.namePronunciationButton);
            notificationButton = (ImageButton) findViewById(ResourceIds.notificationButton);
            concurrentSchoolButton = (ImageButton) findViewById(ResourceIds.concurrentSchoolButton);
            menuButton = (ImageButton) findViewById(ResourceIds.menuButton);
            signInButton = (Button) findViewById(ResourceIds.signInButton);
            aboutButton = (ImageButton) findViewById(ResourceIds.aboutButton);
            studentIdButton = (Button) findViewById(ResourceIds.studentIdButton);
            requestVelneRexButton = (Button) findViewById(ResourceIds.requestVelneRexButton);
            velneRexStatusButton = (Button) findViewById(ResourceIds.velneRexStatusButton);
            velneRexActiveLayout = (LinearLayout) findViewById(ResourceIds.activeVelneRexLayout);
            velneRexTextView = (TextView) findViewById(ResourceIds.velneRexRoomText);
            countdownView = (TextView) findViewById(ResourceIds.velneRexTimerText);

            groupListView = (ExpandableListView) findViewById(ResourceIds.moduleListView);
            refreshLayout = (SwipeRefreshLayout) findViewById(ResourceIds.swipeRefreshLayout);
            // The launch intent must carry extras, because the puts below write into this bundle.
            launchExtras = getIntent().getExtras();
            // Screens started from here read the credentials and the server address from the extras.
            launchExtras.putString("username", username);
            launchExtras.putString("password", password);
            launchExtras.putString("urlstring", AppGlobals.loadServerUrl(this));

            // Storage and camera permissions are always requested. POST_NOTIFICATIONS is added
            // only in primary mode.
            List<String> permissions = new ArrayList<String>(Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA));

            if (AppGlobals.isPrimaryMode()) {
                // SDK above 32 means API 33 and later.
                if (Build.VERSION.SDK_INT > 32)
                    permissions.add("android.permission.POST_NOTIFICATIONS");
            }

            // When notifications are already enabled, the token is registered at once, without
            // waiting for the permission result.
            if (AppGlobals.isPrimaryMode() && areNotificationsEnabled())
                registerDeviceToken();

            // Request code 10000 matches the check in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this, permissions.toArray(new String[permissions.size()]), 10000);


            // The children and the district events are both parsed from the same
            // AppGlobals.getDataVersion string.
            String fmt = AppGlobals.getDataVersion();
            children = parser.parseChildren(fmt, this);
            districtEvents = parser.parseDistrictEvents(fmt);
            AppGlobals.setProfileSettings(districtEvents);
            // The first child is the default. The loop picks the last child whose id matches a
            // ChildId extra; without that extra, the first child stays chosen.
            if (children.size() > 0) {
                AppSettings child = (AppSettings) children.get(0);
                // A child chosen in the student list arrives as ChildId and replaces the first one.
                for (Object obj : children) {
                    if (launchExtras.containsKey("ChildId") && ((AppSettings) obj).getChildId() == launchExtras.getInt("ChildId"))
                        child = (AppSettings) obj;
                }
                launchExtras.putString("RotationCode", child.getRotationCode());
                launchExtras.putString("ChildName", child.getChildName());
                launchExtras.putString("OrgzName", child.getOrganizationName());
                launchExtras.putString("Grade", child.getGrade());
                launchExtras.putInt("ChildId", child.getChildId());
                launchExtras.putString("Image", child.getImage());
                launchExtras.putString("ChildPermID", child.getPermId());
                launchExtras.putString("DiscDetHoursServed", child.getDetentionHoursServed());
                launchExtras.putString("DiscDetHoursTotal", child.getDetentionHoursTotal());
                launchExtras.putString("AccessGU", child.getAccessGu());
                // From here on the class reads the chosen child through
                // AppGlobals.getReportSettings, not through this local variable.
                AppGlobals.setReportSettings(child);
                studentGu = child.getStudentGu();
                launchExtras.putString("studentGU", studentGu);
            }


            studentNameView.setText(launchExtras.getString("ChildName"));
            gradeView.setText("Grade: " + launchExtras.getString("Grade"));
            schoolName = launchExtras.getString("OrgzName");
            orgzView.setText(schoolName);
            rotationCode = launchExtras.getString("RotationCode");
            rotationView.setText(launchExtras.getString("RotationCode"));
            // An empty rotation code hides its view but keeps its space in the layout.
            if (rotationView.getText().toString().equals(""))
                rotationView.setVisibility(View.INVISIBLE);
            else
                rotationView.setVisibility(View.VISIBLE);

            // Every label lookup uses the MY_LANGUAGE preferences with an English fallback.
            SharedPreferences prefs = getSharedPreferences("MY_LANGUAGE", MODE_PRIVATE);
            String navigation = prefs.getString("Navigation", "Navigation");
            prefs.getString("LoginLogin", "Login");
            String logout = prefs.getString("Logout", "Logout");
            String grade = prefs.getString("GBGrade", "Grade");
            calendarLabel = prefs.getString("NavCalendar", "Calendar");
            classScheduleLabel = prefs.getString("NavClassSchedule", "Class Schedule");
            attendanceLabel = prefs.getString("NavAttendance", "Attendance");
            gradeBookLabel = prefs.getString("NavGradeBook", "Grade Book");
            studentInfoLabel = prefs.getString("NavStudentInfo", "Student Information");
            schoolInfoLabel = prefs.getString("NavSchoolInformation", "School Information");
            disciplineLabel = prefs.getString("NavDiscipline", "Discipline");
            synergyMailLabel = prefs.getString(StringKeys.navSynergyMail, "Synergy Mail");
            conferenceLabel = prefs.getString("NavConference", "Conference");
            feeLabel = prefs.getString("NavFee", "Fee");
            healthLabel = prefs.getString("NavHealth", "Health");
            classWebsitesLabel = prefs.getString("NavClassWebsites", "Class Websites");
            dailyAssignmentLabel = prefs.getString("iOS_DailyAssignments", "Daily Assignment");
            classNotesLabel = prefs.getString("iOS_ClassNotes", "Class Notes");
            reportCardLabel = prefs.getString("NavReportCard", "Report Card");
            documentsLabel = prefs.getString("NavDocuments", "Documents");
            specialEdLabel = prefs.getString("NavSped", "Special Ed");

            courseHistoryLabel = prefs.getString("NavCourseHistory", "Course History");
            coursePlanLabel = prefs.getString("NavCoursePlan", "Course Plan");
            courseRequestLabel = prefs.getString("NavCourseRequest", StringKeys.courseRequestDefault);
            testHistoryLabel = prefs.getString("NavTestHistory", "Test History");

            customTabLabel = prefs.getString("IOS_CustomTab", "Custom Tab");
            stateTestLabel = prefs.getString("NavStateTests", "State Test");
            mtssLabel = prefs.getString("NavMTSS", "MTSS");
            homeSchoolLabel = prefs.getString("NavHomeSchool", "Home School");
            assessmentLabel = prefs.getString("NavAssessment", "Assessment");
            torveVexLabel = prefs.getString("NavTorveVex", "Flex Schedule");

            messagesLabel = prefs.getString(StringKeys.navMessages, "Messages");
            String preferencesLabel = prefs.getString("iOS_Preferences", "Preferences");
            String myAccountLabel = prefs.getString("MyAccount", "My Account");
            String eventsLabel = prefs.getString("iOS_Events", "Events");

            final String studentIdCard = prefs.getString("NavStudentIdCard", "Student ID Card");
            loadingMessage = prefs.getString("iOS_LoadingPleaseWait", "Loading... Please Wait");
            final String preferencesTitle = preferencesLabel;
            final String myAccountTitle = myAccountLabel;
            final String eventsTitle = eventsLabel;

            // An empty language code is sent as-is in every request body that includes it.
            languageCode = prefs.getString("SELECTED_LANGUAGE_CODE", "");

             doNotRemindNewApp = getSharedPreferences("MyPreferences", MODE_PRIVATE)
                    .getString("kDoNotRemindNewApp", "");

            loadingTitle = loadingMessage;
            navigationLabelView.setText(navigation);
            logoutButton.setText(logout);
            gradeWord = grade;
            // Replaces the text set above with the localized grade word. For example, the word
            // Grade and grade 10 give Grade:10.
            gradeView.setText(gradeWord + ":" + launchExtras.getString("Grade"));
            String photoData = launchExtras.getString("Image");
            // A non-empty Image extra is decoded from Base64 into a bitmap. Otherwise the default
            // photo is used, and both are cropped to a circle.
            if ((photoData == null || photoData.equalsIgnoreCase("")) == false) {
                byte[] decodedString = Base64.decode(photoData, Base64.DEFAULT);
                Bitmap bm = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);

                studentPhotoView.setImageBitmap(AppGlobals.circleCrop(bm));
            } else {
                // The cast needs the default photo resource to be a BitmapDrawable.
                BitmapDrawable bd = (BitmapDrawable) ContextCompat.getDrawable(getBaseContext(), DrawableIds.defaultStudentPhoto);
                Bitmap bm = bd.getBitmap();
                studentPhotoView.setImageBitmap(AppGlobals.circleCrop(bm));
            }

            // Starts the module record request. Its reply triggers loadStudentData and the full
            // module list.
            loadAllModuleRecords();

            // District events not seen yet are shown once and remembered in the preferences.
            final SharedPreferences.Editor editor = prefs.edit();
            ArrayList<DistrictEvent> prefEvents = new ArrayList<DistrictEvent>();
            GradebookSummaryResult resGradebookSummary = districtEvents;
            if (resGradebookSummary != null) {
                // An event counts as unseen when the preferences have no value under its id. Only
                // unseen events appear in the dialog.
                final List events = resGradebookSummary.getDistrictEvents();
                if (events != null) {
                    for (Object obj : events) {
                        DistrictEvent event = (DistrictEvent) obj;
                        String value = prefs.getString(event.getId(), "");
                        if (value == "") {
                            prefEvents.add(event);
                        }
                    }
                    if (!prefEvents.isEmpty()) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(NavigationActivity.this);
                        builder.setTitle("District Events");
                        builder.setPositiveButton("Close", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                        DistrictEventAdapter eventsAdapter = new DistrictEventAdapter(prefEvents);
                        for (Object obj : prefEvents) {
                            DistrictEvent event = (DistrictEvent) obj;
                            // Each shown event id is stored as both key and value and committed
                            // before the dialog appears. Once shown, the events count as seen.
                            editor.putString(event.getId(), event.getId());
                        }
                        editor.commit();
                        builder.setAdapter(eventsAdapter, null);
                        // This blank-labelled button removes the stored ids of every district
                        // event, not just the ones shown, so all of them appear again on the next
                        // start.
                        builder.setNegativeButton("           ", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                SharedPreferences prefs = getSharedPreferences("MY_LANGUAGE", MODE_PRIVATE);
                                SharedPreferences.Editor editor = prefs.edit();
                                for (Object obj : events) {
                                    DistrictEvent event = (DistrictEvent) obj;
                                    editor.remove(event.getId());
                                }
                                editor.commit();
                                dialog.dismiss();
                            }
                        });
                        builder.show();
                    }
                }
            }

            final AppSettings settings = AppGlobals.getReportSettings();
            // All hall pass controls start hidden. Only the velneRexButtonCode reply (through
            // updateVelneRexViews) makes one of them visible.
            concurrentSchoolButton.setVisibility(View.INVISIBLE);
            studentIdButton.setVisibility(View.INVISIBLE);
            // The student ID button appears only when a last notified date is stored, and it opens
            // the card with that date.
            if (settings.getLastNotifiedDate() != null && settings.getLastNotifiedDate().length() > 0) {
                studentIdButton.setVisibility(View.VISIBLE);
                studentIdButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openStudentId(settings.getLastNotifiedDate());
                    }
                });
            }
            requestVelneRexButton.setVisibility(View.INVISIBLE);
            velneRexStatusButton.setVisibility(View.INVISIBLE);
            velneRexActiveLayout.setVisibility(View.INVISIBLE);
            // Hall pass listeners are attached and the first refresh is sent only in online mode.
            // Otherwise every hall pass control stays hidden.
            if (AppGlobals.isOnlineMode()) {

                velneRexActiveLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The refresh and the screen start happen together. The refresh reply
                        // arrives later and updates AppGlobals while the active screen is open.
                        loadVelneRexData(true);
                        openActiveVelneRex();
                    }
                });
                requestVelneRexButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Takes the two-request path, whose reply opens the request screen through
                        // velneRexStatusCode.
                        loadVelneRexData(false);
                    }
                });
                velneRexStatusButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Refreshes the current pass and opens the queue screen at the same time.
                        loadVelneRexData(true);
                        openVelneRexQueue();
                    }
                });
                // The first refresh decides, through updateVelneRexViews, which hall pass control
                // becomes visible.
                loadVelneRexData(true);
            }

            // The concurrent school button appears only when the child has concurrent schools.
            if (settings.getConcurrentSchools() != null && settings.getConcurrentSchools().size() > 0) {
                concurrentSchoolButton.setVisibility(View.VISIBLE);
            }
            // The emergency dialog opens only for a non-empty emergency event id, when all three
            // stored answers exist and are empty.
            if (settings.getEmergencyEventGu() != null && settings.getEmergencyEventGu().length() > 0) {
                if (settings.getAtSchoolAnswer() != null && settings.getSafetyAnswer() != null && settings.getStudentComment() != null) {
                    if (settings.getAtSchoolAnswer().length() == 0 && settings.getSafetyAnswer().length() == 0 && settings.getStudentComment().length() == 0) {
                        showEmergencyReportDialog(settings);
                    }
                }
            }

            // Shows an initial list before the module records arrive. The allModuleRecordsCode
            // reply rebuilds it.
            showModuleList(null);
            notificationButton.setVisibility(View.INVISIBLE);
            // The flag is set to true when the child has events. It is set to false only when the
            // child has none and there are no district events.
            if (!AppGlobals.isOffline()) {
                if (settings.getEventList() != null && !settings.getEventList().isEmpty()){
                    showConcurrentButton = true;
                } else {
                    if (districtEvents.getDistrictEvents() == null || districtEvents.getDistrictEvents().isEmpty()) {

                        showConcurrentButton = false;
                    }
                }
            }

            namePronunciationButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    intent = new Intent(NavigationActivity.this, NamePronunciationActivity.class);
                    intent.putExtras(launchExtras);
                    // Uses namePronunciationRequestCode, so the sound file is reloaded when the
                    // recording screen returns.
                    startActivityForResult(intent, namePronunciationRequestCode);
                }
            });

            concurrentSchoolButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppSettings settings = AppGlobals.getReportSettings();
                    // Reads the settings again at click time and lists one school per line. For
                    // example, A and B give Concurrently Enrolled: then A and B, each on its own
                    // line.
                    if (settings.getConcurrentSchools() != null && settings.getConcurrentSchools().size() > 0) {
                        String someString = "Concurrently Enrolled: \n";
                        for (Object obj : settings.getConcurrentSchools()) {
                            NameValueRecord nvr = (NameValueRecord) obj;
                            someString += nvr.getName() + "\n";
                        }

                        AlertDialog.Builder builder = new AlertDialog.Builder(NavigationActivity.this);
                        builder.setTitle("Concurrent School");
                        builder.setMessage(someString);
                        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                        AlertDialog alert = builder.create();
                        alert.show();
                    }
                }
            });

            logoutButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    logout();
                }
            });

            notificationSettings = parser.parseDisplaySettings(fmt);
            // The menu is hidden only when neither account editing nor primary mode is available.
            // Its entries are built fresh on each tap.
            if (!AppGlobals.supportsMyAccountEdit() && !AppGlobals.isPrimaryMode()) {
                menuButton.setVisibility(View.INVISIBLE);
            }

            menuButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final List menuData = new ArrayList();
                    final List menuIcons = new ArrayList();
                    int index = 0;
                    PopupList popup = new PopupList(v.getContext(), 1);
                    // Preferences appear only in primary mode and outside maintenance. Account,
                    // events and ID card each depend on their own flag.
                    if (AppGlobals.isPrimaryMode() && !AppGlobals.isMaintenanceOn()) {
                        menuData.add(preferencesTitle);
                        menuIcons.add(DrawableIds.preferencesIcon);
                    }
                    if (AppGlobals.supportsMyAccountEdit()) {
                        menuData.add(myAccountTitle);
                        menuIcons.add(DrawableIds.myAccountIcon);
                    }
                    if (showConcurrentButton) {
                        menuData.add(eventsTitle);
                        menuIcons.add(DrawableIds.eventsIcon);
                    }

                    // An ID card entry is added unless ChildPermID is an empty string. The extra
                    // must be present, or equals throws.
                    if (launchExtras.getString("ChildPermID").equals("") == false) {
                        menuData.add(studentIdCard);
                        menuIcons.add(DrawableIds.studentIdIcon);
                    }


                    AppGlobals.measureColumnWidth(NavigationActivity.this, menuData, true);
                    // Titles and icons are added in the same order, so index pairs each title with
                    // its icon and also becomes the item id.
                    for (Object obj : menuData) {
                        String imageName = (String) obj;
                        Drawable dr = ContextCompat.getDrawable(getBaseContext(), (Integer) menuIcons.get(index));
                        ((BitmapDrawable) dr).getBitmap();
                        popup.addItem(new PopupItem(index, imageName, dr));
                        index++;
                    }
                    popup.setOnItemSelectedListener(new PopupList.ActionMenuListener() {

                        @Override
                        public void onSelect(PopupList pop, int position, int flags) {
                            // The selection is matched by title, not position. If two titles were
                            // equal, the first matching branch would run.
                            PopupItem item = pop.getItem(position);
                            if (item.getTitle().equalsIgnoreCase(preferencesTitle)) {
                                openSettings();
                            } else if (item.getTitle().equalsIgnoreCase(myAccountTitle)) {
                                openMyAccount();
                            } else if (item.getTitle().equalsIgnoreCase(eventsTitle)) {
                                openEvents();
                            } else if (item.getTitle().equalsIgnoreCase(studentIdCard)) {
                                openStudentId("");
                            }
                        }
                    });
                    popup.show(v);
                }
            });

            signInButton.setVisibility(View.INVISIBLE);
            // Check if this activity started from the notification.
            final String notificationMessageId = launchExtras.getString("NotificationMessageID");
            final String notificationKey = launchExtras.getString("NotificationKey");
            launchExtras.getString("NotificationArguments");
            launchExtras.getString("NotificationStudentGU");

            // A notification launch picks its screen by key: 2 or 3 opens the grade book, 5
            // discipline, 4 health, and 1 attendance. Any other key opens nothing, and a key extra
            // must be present whenever the message id is.
            if (notificationMessageId != null) {
                if (notificationKey.equalsIgnoreCase("3") || notificationKey.equalsIgnoreCase("2")) {
                    // The message id is removed so later screens started with launchExtras do not
                    // see the notification again.
                    launchExtras.remove("NotificationMessageID");
                    intent = new Intent(NavigationActivity.this, GradeBookActivity.class);
                    intent.putExtras(launchExtras);
                    startActivityForResult(intent, 0);
                } else if (notificationKey.equalsIgnoreCase("5")) {
                    launchExtras.remove("NotificationMessageID");
                    intent = new Intent(NavigationActivity.this, DisciplineActivity.class);
                    intent.putExtras(launchExtras);
                    startActivityForResult(intent, 0);
                } else if (notificationKey.equalsIgnoreCase("4")) {
                    launchExtras.remove("NotificationMessageID");
                    intent = new Intent(NavigationActivity.this, HealthMainActivity.class);
                    intent.putExtras(launchExtras);
                    // Only the health launch adds LaunchNurseVisit, on the intent and not in
                    // launchExtras.
                    intent.putExtra("LaunchNurseVisit", true);
                    startActivityForResult(intent, 0);
                } else if (notificationKey.equalsIgnoreCase("1")) {
                    launchExtras.remove("NotificationMessageID");
                    intent = new Intent(NavigationActivity.this, AttendanceActivity.class);
                    intent.putExtras(launchExtras);
                    startActivityForResult(intent, 0);
                }
            }
            flexMissingCount = settings.getMissingFlexPeriodCount();
            String yes = prefs.getString("Yes", "Yes");
            String no = prefs.getString("No", "No");

            // The flex prompt is skipped once AppGlobals.isDirty returns true.
            if (!AppGlobals.isDirty()) {
                if (flexMissingCount > 0) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    String title = prefs.getString("FLEX_RequiredPeriodsTitle", "Flex Scheduling");
                    String message = prefs.getString("FLEX_RequiredPeriodsContent", "You are missing requests for some flex scheduling periods. Would you like to make them now?");

                    builder.setTitle(title);
                    builder.setMessage(message);
                    // The positive button carries the No label and sets the dirty flag, so later
                    // starts skip the prompt. The negative button carries Yes and opens the flex
                    // screen without setting the flag.
                    builder.setPositiveButton(no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            AppGlobals.setDirty(true);
                        }
                    });
                    builder.setNegativeButton(yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            intent = new Intent(NavigationActivity.this, FlexActivity.class);
                            intent.putExtras(launchExtras);
                            startActivity(intent);
                        }
                    });
                    builder.create().show();
                }
            }
            // A pull to refresh reloads only the video meetings; the module records are not
            // requested again.
            refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    loadVideoMeetings();
                }
            });
        } catch (Exception ex) {
        }

        aboutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The About screen gets a fresh bundle that holds only the After login flag.
                Bundle data = new Bundle();
                intent = new Intent(NavigationActivity.this, AboutActivity.class);
                data.putBoolean("After login", true);
                intent.putExtras(data);
                startActivity(intent);
            }
        });


        // The acknowledgment request has its own dialog, which only acknowledgmentsHandler
        // dismisses after it posts code 0.
        loadingProgressDialog = ProgressDialog.show(NavigationActivity.this, loadingTitle, "", true, false);
        loadingProgressDialog.show();
        Thread th = new Thread(new Runnable() {
            public void run() {
                String xml = "<Parms><LanguageCode>" + languageCode + "</LanguageCode></Parms>";
                acknowledgementsResponse = wsConnection.request(username, password, xml, "GetParentAcknowledgements");
                acknowledgmentsHandler.sendEmptyMessage(0);

            }
        });
        th.start();

        // The new app prompt can open on top of the dialogs shown earlier in onCreate.
        showNewAppPrompt();
    }

    @Override
    protected void onDestroy() {
        // All three dialogs are dismissed through AppGlobals.dismissSafely, and the countdown is
        // cancelled, so no tick writes to the views after destroy.
        AppGlobals.dismissSafely(progressDialog);
        AppGlobals.dismissSafely(secondaryProgressDialog);
        AppGlobals.dismissSafely(loadingProgressDialog);
        if (velneRexCountdown != null)
            velneRexCountdown.cancel();
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 10000 with at least one result is handled, and only POST_NOTIFICATIONS
        // leads to an action.
        if (requestCode == 10000)
            if (grantResults.length > 0) {
                for (int key = 0; key < permissions.length; key++) {
                    String permission = permissions[key];
                    switch (permission) {
                        case "android.permission.POST_NOTIFICATIONS":
                            // Any result other than PERMISSION_DENIED registers the device token.
                            if (grantResults[key] != PackageManager.PERMISSION_DENIED) {
                                registerDeviceToken();
                            }
                            break;
                    }
                }
            }
    }
    @Override
    public void onResume() {
        try {
            super.onResume();
            // The adapter exists only after showModuleList has run, so a resume before that does
            // nothing.
            if (childAdapter != null)
                childAdapter.notifyDataSetChanged();
        } catch (Exception ex) {
            Log.e("Method that broke: ", "onResume()");
        }
    }

    void openSettings()
    {
        // Copies notification switches and cutoffs from AppGlobals, and display flags from
        // notificationSettings, into the launch extras under fixed keys.
        intent = new Intent(NavigationActivity.this, SettingsAndPreferancesActivity.class);
        Bundle data = getIntent().getExtras();

        data.putBoolean("NotificationAssignment", AppGlobals.isOnline());
        data.putBoolean("NotificationGrades", AppGlobals.isDataLoaded());
        data.putBoolean("NotificationHealth", AppGlobals.isSearchEnabled());
        data.putBoolean("NotificationDiscipline", AppGlobals.isFiltered());
        data.putBoolean("NotificationAttendance", AppGlobals.isBound());
        data.putInt("NotificationGradesCutOff", AppGlobals.getPageSize());
        data.putInt("NotificationAssignmentCutOff", AppGlobals.getMaxItems());

        // Passes the same primary mode and account editing flags that control the menu entries.
        data.putBoolean("SupportingPushNotifications", AppGlobals.isPrimaryMode());
        data.putBoolean("SupportingMyAccountEdit", AppGlobals.supportsMyAccountEdit());

        data.putBoolean("Show_Notification_Attendance", notificationSettings.getShowName());
        data.putBoolean("Show_Notification_GB", notificationSettings.getShowPhone());
        data.putBoolean("Show_Notification_Health", notificationSettings.getShowGrade());
        data.putBoolean("Show_Notification_Discipline", notificationSettings.getShowTitle());
        data.putBoolean("Show_Notification_Assignment", notificationSettings.getShowEmail());
        data.putBoolean("Show_Notification_Grade", notificationSettings.getShowExtn());
        data.putBoolean("Use_NewNotification_GradeAndNotification_Assignment", notificationSettings.isDebugMode());
        data.putString("username", username);
        data.putString("password", password);

        intent.putExtras(data);
        startActivity(intent);
    }

    /**
     * A request is sent only when a token is stored. The progress dialog is shown only in that
     * case.
     */
    void registerDeviceToken()
    {
        final String finalUserName;
        final String finalPassword = AppGlobals.getStudentGuid();

        finalUserName = AppGlobals.getSchoolCode();

        SharedPreferences prefs = getSharedPreferences("MY_LANGUAGE", MODE_PRIVATE);
        // The token is read from the MY_LANGUAGE preferences, and an empty value skips
        // registration entirely.
        final String token = prefs.getString("DeviceRegistrationTokenForServer", "");

        if (token.length() > 0) {
            if (progressDialog != null)
                progressDialog.dismiss();
            progressDialog = ProgressDialog.show(this, loadingTitle, "", true, false);
            progressDialog.show();

            Thread th = new Thread(new Runnable() {
                public void run() {
                    // Sends the token and the device model name. The reply reaches
                    // deviceRegistrationCode, which only reports network or server errors.
                    String xml = "<Parms><AndroidDeviceToken>" + token + "</AndroidDeviceToken><AndroidDeviceName>" + Build.MODEL + "</AndroidDeviceName></Parms>";
                    registrationResponse = wsConnection.registerDevice(finalUserName, finalPassword, xml);
                    mainHandler.sendEmptyMessage(deviceRegistrationCode);
                }
            });

            th.start();
        }
    }
}
