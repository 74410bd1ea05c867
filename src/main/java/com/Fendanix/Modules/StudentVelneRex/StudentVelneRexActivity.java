/*
 * Runs a hall-pass flow inside one fragment container and answers the calling activity with a
 * result Intent that carries the current args Bundle. Fragments report user actions through
 * onAction, and the int "ButtonSelected" in their Bundle picks the step: swap in another fragment,
 * or start a web-service call. Each call shows a non-cancelable progress dialog and runs
 * callNamedMethod on a new thread. The thread stores the reply in the shared response field and
 * posts a code to responseHandler: 111 for an update, 112 for a date check, 113 for a data load.
 * The handler runs on the main thread, parses the reply, and then shows an error, pops a fragment,
 * or finishes. A recorded or approved pass finishes with velneRexResultCode; other exits use
 * RESULT_OK.
 */
package com.Fendanix.Modules.StudentVelneRex;

import app.velnerex.ClassRecordUpdate;
import app.velnerex.FutureTimeFragment;
import app.velnerex.VelneRexData;
import app.velnerex.VelneRexListFragment;
import app.velnerex.VelneRexRecord;
import app.velnerex.VelneRexRequestFragment;
import app.velnerex.VelneRexRoomType;
import app.velnerex.PassActionListener;
import app.velnerex.PassStatusFragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.data.AppGlobals;
import app.data.AppSettings;
import app.data.XmlParser;
import resources.AnimationIds;
import app.resources.LayoutIds;
import app.resources.ResourceIds;

import com.JallaVex.StudentVUE.NavigationActivity;
import com.JallaVex.Ws.WsConnection;

import java.util.List;

/**
 * Implements PassActionListener so that the hosted fragments can send their button actions and
 * Bundles back to onAction.
 */
public class StudentVelneRexActivity extends AppCompatActivity implements PassActionListener {
    ImageView backButton;
    TextView titleView;
    TextView subtitleView;
    /**
     * Starts as the launching Intent's extras and is replaced by every onAction call. Every result
     * Intent copies its extras from it, so the caller gets the most recent fragment Bundle.
     */
    Bundle args;
    FragmentManager fragmentManager;
    ProgressDialog progressDialog;
    String loadingMessage;
    /**
     * Set only by the submit action (1003). It is kept in a field because the 111 reply arrives
     * later and converts it to milliseconds.
     */
    int minutesSelected;
    WsConnection wsConnection;
    VelneRexRoomType selectedRoom;
    XmlParser parser = new XmlParser();
    boolean processing = false;
    /**
     * Written on a worker thread just before that thread posts its message, so when the handler
     * reads it, it holds the reply of the call that just finished.
     */
    String response;
    /**
     * Registered in onCreate, where AndroidX requires registration to happen. The 111 handler also
     * needs it to be non-null before it treats "Record Added" as a finished pass.
     */
    ActivityResultLauncher<Intent> resultLauncher;
    /**
     * Tied to the main looper so that dialogs, fragment transactions and finish() run on the UI
     * thread even though every request runs on its own background thread.
     */
    Handler responseHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The progress dialog is shown when a request starts and is not cancelable, so once a
            // request is sent this is where it goes away, whatever the outcome.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            // An update reply is either the plain text "Record Updated", which finishes at once,
            // or XML that parseExceptionInfo turns into an error message or a ClassRecordUpdate.
            if (msg.what == 111) { // update hall pass
                if (response != null && response.length() > 0) {
                    if (response.equalsIgnoreCase("Record Updated")) {
                        Intent returnIntent = new Intent();
                        returnIntent.putExtras(args);
                        setResult(NavigationActivity.velneRexResultCode, returnIntent);
                        finish();
                    } else {
                        // If parsing yields null, nothing else happens; the progress dialog is
                        // already gone and the user stays on the current fragment.
                        VelneRexData velneRexData = parser.parseExceptionInfo(response);
                        if (velneRexData != null) {
                            if (velneRexData.getErrorMessage().length() > 0) {
                                AppGlobals.showMessageDialog("StudentVUE", velneRexData.getErrorMessage(), StudentVelneRexActivity.this);
                            } else if (velneRexData.getClassRecordUpdate() != null){
                                ClassRecordUpdate classRecordUpdate =
                                        velneRexData.getClassRecordUpdate();
                                // The attendance record is stored for every parsed update, before
                                // its result is checked.
                                AppGlobals.setAttendanceRecord(classRecordUpdate);
                                if (classRecordUpdate.getResult().equalsIgnoreCase("Record Added") && resultLauncher != null) {
                                    // Minutes become milliseconds here; for example, 15 minutes
                                    // gives 15 * 60000 = 900000. The L suffix makes the product a
                                    // long, so it cannot overflow int.
                                    AppGlobals.setLastSyncTime(
                                            minutesSelected * 60000L);
                                    Intent returnIntent = new Intent();
                                    returnIntent.putExtras(args);
                                    setResult(NavigationActivity.velneRexResultCode, returnIntent);
                                    finish();
                                } else if (classRecordUpdate.getResult().equalsIgnoreCase("Record Updated")) {
                                    if (fragmentManager != null) {
                                        fragmentManager.popBackStack();
                                    }
                                } else if (classRecordUpdate.getResult().equalsIgnoreCase("Record Deleted")) {
                                }
                            }
                        }
                    }
                }
            } else if (msg.what == 112) { // check date time validation
                if (response != null) {
                    // An empty reply or "Success" both count as a valid date, and the flow goes on
                    // to the location list with the same args. A null reply only dismisses the
                    // dialog.
                    if (response.length() == 0 || response.equalsIgnoreCase("Success")) {
                        showNewLocationFragment(args);
                    } else {
                        VelneRexData velneRexData = parser.parseExceptionInfo(response);
                        if (velneRexData != null && velneRexData.getErrorMessage().length() > 0) {
                            AppGlobals.showMessageDialog("StudentVUE", velneRexData.getErrorMessage(), StudentVelneRexActivity.this);
                        }
                    }
                }
            } else if (msg.what == 113) { // data load
                if (response != null && response.length() > 0) {
                    VelneRexData velneRexData = parser.parseExceptionInfo(response);
                    if (velneRexData != null) {
                        if (velneRexData.getErrorMessage().length() > 0) {
                            AppGlobals.showMessageDialog("StudentVUE", velneRexData.getErrorMessage(), StudentVelneRexActivity.this);
                        } else {
                            if (velneRexData.getRecords() != null && velneRexData.getRecords().size() > 0) {
                                // Each record is handled in list order. Queued or pending records
                                // become the current assignment, and the next loadVelneRexData
                                // call adds that record's EpcStuVelnerexGU to its request.
                                for (VelneRexRecord record : (List<VelneRexRecord>) velneRexData.getRecords()) {
                                    switch (record.getStatus()) {
                                        case IN_QUEUE:
                                        case PENDING:
                                            AppGlobals.setCurrentAssignment(record);
                                            break;
                                        // An approved pass returns velneRexResultCode. Rejected
                                        // and closed passes return RESULT_OK.
                                        case APPROVED:
                                            Intent returnIntent = new Intent();
                                            returnIntent.putExtras(args);
                                            setResult(NavigationActivity.velneRexResultCode, returnIntent);
                                            finish();
                                            break;
                                        case REJECT:
                                        case CLOSED:
                                            Intent intent = new Intent();
                                            intent.putExtras(args);
                                            setResult(RESULT_OK, intent);
                                            finish();
                                            break;
                                    }
                                }
                            } else {
                                // A load that returns no records means no active pass, so the
                                // activity ends with RESULT_OK.
                                Intent intent = new Intent();
                                intent.putExtras(args);
                                setResult(RESULT_OK, intent);
                                finish();
                            }
                        }
                    }
                }
            }
        }
    };

    // checks if date is valid
    private void checkDateTimeValid(Bundle args) {
        // Any dialog left over from an earlier request is dismissed first, so only one is ever on
        // screen.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        // The title is the localized loadingMessage and the message is empty. cancelable is false,
        // so the user cannot dismiss the dialog while the request runs.
        progressDialog = ProgressDialog.show(this, loadingMessage, "",
                true, false);
        progressDialog.show();
        if (args != null) {
            // A missing key and an empty value are handled the same way: neither sends a request,
            // and the method falls through to the final dismiss.
            String validDateTime = args.getString("FutureDateTime", "");
            if (validDateTime.length() > 0) {
                // get schoolcode studentguid
                final String schoolCode = AppGlobals.getSchoolCode();
                final String studentGuid = AppGlobals.getStudentGuid();
                // Bundle.getInt returns 0 when "ChildId" is absent, so the request then carries
                // ChildIntID 0.
                int childId = args.getInt("ChildId");
                AppSettings reportSettings = AppGlobals.getReportSettings();
                if (reportSettings != null) {
                    String studentGu = reportSettings.getStudentGu();
                    String studentSchoolYearGu = reportSettings.getStudentSchoolYearGu();
                    // With childId 7, the request starts
                    // "<Parms><ChildIntID>7</ChildIntID><CheckDateTimeValid>true</CheckDateTimeValid>"
                    // and ends with the ValidDateTime element and "</Parms>".
                    final String request =
                            "<Parms><ChildIntID>" + childId + "</ChildIntID>" +
                                    "<CheckDateTimeValid>true</CheckDateTimeValid>" +
                                    "<StudentGU>" + studentGu + "</StudentGU>" +
                                    "<StudentSSY>" + studentSchoolYearGu + "</StudentSSY>" +
                                    "<ValidDateTime>" + validDateTime + "</ValidDateTime></Parms>";
                    new Thread(new Runnable() {
                        public void run() {
                            response = wsConnection.callNamedMethod(schoolCode,
                                    studentGuid, request, "CheckIfDateTimeValid");
                            responseHandler.sendEmptyMessage(112);
                        }
                    }).start();
                    // Returning here skips the dismiss below; the dialog stays up until the
                    // handler receives 112.
                    return;
                }
            }
        }
        // Reached only when no request was sent, so the dialog must be closed here or it would
        // stay on screen.
        progressDialog.dismiss();
    }

    // loads hall pass data
    private void loadVelneRexData() {
        // Same dialog handling as the other requests. The 113 handler closes this dialog when the
        // load finishes.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        progressDialog = ProgressDialog.show(this, loadingMessage, "",
                true, false);
        progressDialog.show();

        // get schoolcode studentguid
        final String schoolCode = AppGlobals.getSchoolCode();
        final String studentGuid = AppGlobals.getStudentGuid();
        AppSettings reportSettings = AppGlobals.getReportSettings();
        String studentGu = reportSettings.getStudentGu();
        String studentSchoolYearGU = reportSettings.getStudentSchoolYearGu();
        int childId = args.getInt("ChildId");
        // The Parms element is left open here so that the optional assignment GU can be added
        // before it is closed.
        String request = "<Parms><ChildIntID>" + childId + "</ChildIntID>" +
                "<StudentGU>" + studentGu + "</StudentGU>" +
                "<StudentSSY>" + studentSchoolYearGU + "</StudentSSY>";
        // include the current hall pass if one is selected
        VelneRexRecord currentAssignment = AppGlobals.getCurrentAssignment();
        // EpcStuVelnerexGU is only sent when a current assignment exists, and it must come before
        // the closing Parms tag added next.
        if (currentAssignment != null) {
            request = request + "<EpcStuVelnerexGU>" +
                    currentAssignment.getEpcStuVelnerexGu() + "</EpcStuVelnerexGU>";
        }
        request = request + "</Parms>";
        final String requestData = request;
        new Thread(new Runnable() {
            public void run() {
                response = wsConnection.callNamedMethod(schoolCode,
                        studentGuid, requestData, "GetVelneRexData");
                // The reply goes to the 113 handler. That handler may store a new current
                // assignment or finish the activity, depending on the record statuses.
                responseHandler.sendEmptyMessage(113);
            }
        }).start();
    }

    // delete hall pass
    private void deleteVelneRex(String eduStuVelneRexGU) {
        // A non-empty GU makes updateVelneRex take its delete branch, so the -1 minutes and the
        // empty future time are never sent.
        updateVelneRex(-1, "", "", eduStuVelneRexGU);
    }

    // show new location fragment
    private void showNewLocationFragment(Bundle args) {
        // Used both for the "new location" action and after a date check succeeds. The fragment
        // receives the same Bundle that triggered the step.
        VelneRexListFragment newLocFragment = new VelneRexListFragment();
        newLocFragment.setArguments(args);
        // replace plus addToBackStack lets the back button, the title tap and popBackStack return
        // to the fragment that was shown before.
        fragmentManager.beginTransaction()
                .setReorderingAllowed(true)
                .setCustomAnimations(AnimationIds.enterAnim,
                        AnimationIds.exitAnim,
                        AnimationIds.exitAnim,
                        AnimationIds.popExitAnim)
                .replace(ResourceIds.fragmentContainer, newLocFragment, "new_loc_fragment")
                .addToBackStack("new_loc_fragment")
                .commit();
        // The title is made visible because tapping it pops back to the previous fragment.
        titleView.setVisibility(View.VISIBLE);
    }

    // show queue status fragment
    private void showQueueFragment(Bundle args) {
        PassStatusFragment queueFragment = new PassStatusFragment();
        queueFragment.setArguments(args);
        // The queue screen uses the queue animations for both the forward and the pop transitions,
        // unlike the other screens.
        fragmentManager.beginTransaction().setReorderingAllowed(true)
                .setCustomAnimations(AnimationIds.queueEnterAnim,
                        AnimationIds.queueExitAnim, AnimationIds.queueEnterAnim,
                        AnimationIds.queueExitAnim)
                .replace(ResourceIds.fragmentContainer, queueFragment, "queue_fragment")
                .addToBackStack("queue_fragment")
                .commit();
    }

    // submit hall pass to server
    private void submitVelneRex(int minutesSelected, String futureDateTime,
                                String description) {
        // An empty GU makes updateVelneRex send TimeNeeded and FutureTimeSelected instead of a
        // delete.
        updateVelneRex(minutesSelected, description, futureDateTime, "");
    }

    // escapes text for use inside an XML attribute value
    private static String escapeXmlAttribute(String text) {
        // "&" must be replaced first, or the entities made by the later replacements would be
        // escaped again. For example, "a<b" gives "a&lt;b", but with "&" last it would give
        // "a&amp;lt;b".
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }

    /**
     * Shared by submit and delete; eduStuVelneRexGU selects the branch. The request is one
     * UpdateStudentVelneRex element whose values are all attributes, sent to "UpdateVelneRexData",
     * with the reply handled under code 111.
     */
    private void updateVelneRex(int minutesSelected, String description,
                                String futureDateTime, String eduStuVelneRexGU) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        progressDialog = ProgressDialog.show(this, loadingMessage, "",
                true, false);
        progressDialog.show();

        // get schoolcode studentguid
        final String schoolCode = AppGlobals.getSchoolCode();
        final String studentGuid = AppGlobals.getStudentGuid();
        AppSettings reportSettings = AppGlobals.getReportSettings();
        // Without report settings or a selected room, no request is built. The dialog just shown
        // is dismissed so it does not stay forever.
        if (reportSettings == null || selectedRoom == null) {
            progressDialog.dismiss();
            return;
        }
        String studentGu = reportSettings.getStudentGu();
        String studentSchoolYearGu = reportSettings.getStudentSchoolYearGu();
        String roomGu = selectedRoom.getRoomGu();
        // Read from the args field, which onAction has just set to the Bundle of the current
        // action.
        int childId = args.getInt("ChildId");
        // The start tag is left open on purpose; the optional attributes are added next, and the
        // closing ">" comes at the end.
        final String request = "<Parms><UpdateStudentVelneRex " +
                "xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" " +
                "xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" " +
                "ChildIntID=\"" + childId + "\" " +
                "StudentGU=\"" + studentGu + "\" " +
                "StudentSchoolYearGU=\"" + studentSchoolYearGu + "\" " +
                "RoomGU=\"" + roomGu + "\" ";
        String requestString = request;
        if (description.length() > 0) {
            // Only the free-text description goes through escapeXmlAttribute. Leaving out the
            // attribute when the text is empty keeps an empty Description out of the request.
            requestString = requestString + "Description=\"" + escapeXmlAttribute(description) + "\" ";
        }
        // Delete and create are exclusive. A delete sends StuVelneRexGU with Delete="true" and no
        // time fields.
        if (eduStuVelneRexGU.length() > 0) {
            // delete hall pass
            requestString = requestString +
                    "StuVelneRexGU=\"" + eduStuVelneRexGU + "\" Delete=\"true\"";
        } else {
            // For example, minutes 10 with an empty future time gives TimeNeeded="10"
            // FutureTimeSelected="" and no Delete attribute.
            requestString = requestString +
                    "TimeNeeded=\"" + minutesSelected +
                    "\" FutureTimeSelected=\"" + futureDateTime + "\"";
        }
        // Closes the start tag and writes an empty element body, which completes the Parms
        // document.
        requestString = requestString + "></UpdateStudentVelneRex></Parms>";
        final String reqString = requestString;
        new Thread(new Runnable() {
            public void run() {
                response = wsConnection.callNamedMethod(schoolCode,
                        studentGuid, reqString, "UpdateVelneRexData");
                responseHandler.sendEmptyMessage(111);
            }
        }).start();
    }

    @Override
    public void onAction(View view, Bundle args) {
        // Stored before the switch so that the handler and every later result Intent use this
        // action's Bundle.
        this.args = args;
        // A missing key gives 0, which matches no case, so the call then does nothing beyond
        // replacing args.
        int buttonSelected = args.getInt("ButtonSelected");
        switch (buttonSelected) {
            case 1000: { // new location
                showNewLocationFragment(args);
            } break;
            case 1001: { // future time
                // Shows the future-time picker as its own back-stack entry. The date it produces
                // comes back later through action 1006 for validation.
                FutureTimeFragment futureFragment = new FutureTimeFragment();
                futureFragment.setArguments(args);
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.setReorderingAllowed(true)
                        .setCustomAnimations(AnimationIds.enterAnim,
                                AnimationIds.exitAnim,
                                AnimationIds.exitAnim,
                                AnimationIds.popExitAnim)
                        .replace(ResourceIds.fragmentContainer, futureFragment, "future_fragment")
                        .addToBackStack("future_fragment")
                        .commit();
                titleView.setVisibility(View.VISIBLE);
            } break;
            case 1002: { // time request fragment
                // Opens the time-request screen. Its submit comes back as action 1003 with
                // MinutesSelected, FutureDateTime and NotesAdded.
                VelneRexRequestFragment hallPassfragment = new VelneRexRequestFragment();
                hallPassfragment.setArguments(args);
                fragmentManager.beginTransaction()
                        .setReorderingAllowed(true)
                        .setCustomAnimations(AnimationIds.enterAnim,
                                AnimationIds.exitAnim,
                                AnimationIds.exitAnim,
                                AnimationIds.popExitAnim)
                        .replace(ResourceIds.fragmentContainer, hallPassfragment, "time_req_fragment")
                        .addToBackStack("time_req_fragment")
                        .commit();
            } break;
            case 1003: { // submit
                // selectedRoom has to be refreshed before submitting, because updateVelneRex sends
                // nothing without it.
                selectedRoom = AppGlobals.getGradeReport();
                minutesSelected = args.getInt("MinutesSelected");
                // Missing future time or notes default to empty strings. An empty description is
                // left out of the request, and an empty future time is sent as an empty attribute.
                String futureDateTime = args.getString("FutureDateTime", "");
                String notesAdded = args.getString("NotesAdded", "");
                submitVelneRex(minutesSelected, futureDateTime, notesAdded);
            } break;
            case 1004: { // queue fragment
                showQueueFragment(args);
            } break;
            case 1005: { // delete
                // The delete only runs when the user taps Yes. The No listener does nothing, so
                // the dialog just closes.
                new AlertDialog.Builder(this)
                        .setTitle("StudentVUE")
                        .setMessage("Are you sure you want to delete?")
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                try {
                                    selectedRoom = AppGlobals.getGradeReport();
                                    // This args is the onAction parameter captured by the
                                    // listener, not the field, so it holds the Bundle from the
                                    // moment the dialog was opened.
                                    String eduVelneRexGU = args.getString("VelneRexGUToDelete", "");
                                    deleteVelneRex(eduVelneRexGU);
                                } catch (Exception e) {
                                }
                            }
                        })
                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }
                        }).show();
            } break;
            case 1006: { // date time validation
                // A successful check opens the location list; a failed one shows the server's
                // error message.
                checkDateTimeValid(args);
            } break;
            case 1007: { // reload data
                // Used to refresh status. Depending on what comes back, the load can finish the
                // activity.
                loadVelneRexData();
            } break;
        }
    }

    /**
     * Fragments can call this. The null check covers calls made before onCreate has found the
     * view. INVISIBLE hides the title but keeps its layout space.
     */
    public void setTitleVisible(boolean visible) {
        if (titleView != null) {
            if (visible) {
                titleView.setVisibility(View.VISIBLE);
            } else {
                titleView.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Does nothing if the title view has not been found yet.
     */
    public void setTitleText(String titleText) {
        if (titleView != null) {
            titleView.setText(titleText);
        }
    }

    /**
     * Does nothing if the subtitle view has not been found yet.
     */
    public void setSubtitleText(String subtitleText) {
        if (subtitleView != null) {
            subtitleView.setText(subtitleText);
        }
    }

    @Override
    public void onBackPressed() {
        // With one fragment or none left, popping would leave the container empty, so the activity
        // finishes with RESULT_OK instead.
        if (fragmentManager != null && fragmentManager.getBackStackEntryCount() <= 1) {
            Intent returnIntent = new Intent();
            returnIntent.putExtras(args);
            setResult(RESULT_OK, returnIntent);
            finish();
            return;
        }
        // super pops the top fragment. After that, if no "main_fragment" is in the manager,
        // RESULT_OK with args is set as the result.
        super.onBackPressed();
        if (fragmentManager != null) {
            // The main fragment is missing when the activity was started directly on the queue
            // screen (ButtonSelected 1004).
            Fragment mainFragment = fragmentManager.findFragmentByTag("main_fragment");
            if (mainFragment == null) {
                Intent returnIntent = new Intent();
                returnIntent.putExtras(args);
                setResult(RESULT_OK, returnIntent);
            }
        } else {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(LayoutIds.velneRexActivity);
        // Only the size bits of screenLayout are kept so they can be compared with the size
        // constants.
        int ssl = getResources().getConfiguration().screenLayout;
        ssl &= Configuration.SCREENLAYOUT_SIZE_MASK;
        // Large and extra-large screens keep the window at wrap content. Smaller screens fill the
        // window and clear its background.
        if (ssl >= Configuration.SCREENLAYOUT_SIZE_LARGE) {
            getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            getWindow().setBackgroundDrawable(null);
        }
        wsConnection = new WsConnection(this);
        // The extras become the first args. onCreate reads "ButtonSelected" from them at once, and
        // every result Intent copies them.
        args = getIntent().getExtras();
        fragmentManager = getSupportFragmentManager();
        // Fragments are added only on first creation. After recreation the FragmentManager
        // restores its own fragments, so adding them again would create duplicates.
        if (savedInstanceState == null) {
            // Starting with 1004 opens the queue screen with no main fragment below it, which the
            // back button and onBackPressed detect through the "main_fragment" tag.
            if (args.containsKey("ButtonSelected") && args.getInt("ButtonSelected") == 1004) {
                PassStatusFragment queueFragment = new PassStatusFragment();
                queueFragment.setArguments(args);
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.setReorderingAllowed(true)
                        .setCustomAnimations(AnimationIds.enterAnim, AnimationIds.exitAnim,
                                AnimationIds.exitAnim,
                                AnimationIds.popExitAnim)
                        .replace(ResourceIds.fragmentContainer, queueFragment, "queue_fragment")
                        .addToBackStack("queue_fragment")
                        .commit();
            } else {
                VelneRexMainFragment mainFragment = new VelneRexMainFragment();
                mainFragment.setArguments(args);
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.setReorderingAllowed(true)
                        .setCustomAnimations(AnimationIds.enterAnim, AnimationIds.exitAnim,
                                AnimationIds.exitAnim,
                                AnimationIds.popExitAnim)
                        .replace(ResourceIds.fragmentContainer, mainFragment, "main_fragment")
                        .addToBackStack("main_fragment")
                        .commit();
            }
        }
        backButton = findViewById(ResourceIds.backButton);
        // When the queue screen sits above the main fragment, back pops to the main fragment.
        // Anywhere else, back leaves the activity with RESULT_OK.
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (fragmentManager != null) {
                    Fragment fragment = fragmentManager.findFragmentById(ResourceIds.fragmentContainer);
                    if (fragment instanceof PassStatusFragment &&
                        fragmentManager.findFragmentByTag("main_fragment") != null) {
                        fragmentManager.popBackStack();
                    } else {
                        Intent returnIntent = new Intent();
                        returnIntent.putExtras(args);
                        setResult(RESULT_OK, returnIntent);
                        finish();
                    }
                } else {
                    finish();
                }
            }
        });
        titleView = findViewById(ResourceIds.titleView);
        // Tapping the title acts as an in-flow back step and pops one fragment without setting a
        // result.
        titleView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (fragmentManager != null) {
                    fragmentManager.popBackStack();
                }
            }
        });
        subtitleView = findViewById(ResourceIds.subtitleView);
        SharedPreferences reportSharedPreferences = getSharedPreferences("MY_LANGUAGE", Context.MODE_PRIVATE);
        // The localized text comes from the "MY_LANGUAGE" preferences, with an English fallback.
        // Every request's progress dialog uses it as the title.
        loadingMessage = reportSharedPreferences.getString("iOS_LoadingPleaseWait", "Loading... Please Wait");
        resultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        // A RESULT_OK from the launched activity also ends this one, passing the
                        // current args on to the caller.
                        if (result.getResultCode() == RESULT_OK) {
                            Intent returnIntent = new Intent();
                            returnIntent.putExtras(args);
                            setResult(RESULT_OK, returnIntent);
                            finish();
                        }
                    }
                });
    }

    @Override
    protected void onDestroy() {
        // A dialog still showing when its activity is destroyed leaks its window, so it is
        // dismissed before super.onDestroy().
        AppGlobals.dismissSafely(progressDialog);
        super.onDestroy();
    }
}
