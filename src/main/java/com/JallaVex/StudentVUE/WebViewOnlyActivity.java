/*
 * Shows one screen of a web portal inside a WebView, picked by the "whichScreen" extra, with a
 * header built from intent extras and from labels saved in the "MY_LANGUAGE" preferences. onCreate
 * sets up the header and buttons, then calls loadSession, which asks the web service for an auth
 * token on a worker thread. pageHandler turns that token into a screen-specific page URL and loads
 * it in the WebView, or in a browser tab for the grade book. Course history and report card links
 * that carry "docToken=" are fetched through the web service and opened by fileHandler. Other
 * screens hand files to the system DownloadManager and open them when downloadReceiver hears that
 * they are complete. The worker threads and the handlers share the response and progressDialog
 * fields, so each handler reads the reply written just before its message was sent.
 */
package com.JallaVex.StudentVUE;

import app.files.DocumentDownloadHandler;
import app.data.AppGlobals;
import app.data.XmlParser;
import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.ResourceIds;
import app.resources.StringKeys;
import browser.BrowserTab;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.JallaVex.Ws.WsConnection;

import app.gradebook.ResponseHandler;

import java.io.File;
import java.net.URLEncoder;

public class WebViewOnlyActivity extends Activity {

    /**
     * response holds the latest web service reply; it is written on worker threads and read on the
     * main thread by pageHandler and fileHandler. accessGu starts as "" but onCreate overwrites it
     * with the "AccessGU" extra, which may be null and would then appear as "null" in page URLs.
     */
    String screenName, accessGu = "", response;
    Button backButton, navButton;
    WebView webView;
    Bundle extras;
    TextView titleView, childNameView, gradeView, schoolNameView;
    ImageView photoView;
    WsConnection wsConnection;
    ProgressDialog progressDialog;
    /**
     * studentGu is set only for the ATTENDANCE, GRADEBOOK, CALENDAR and MTSS screens, and only
     * those page URLs use it. The download fields are captured by the WebView download listener
     * and read later by confirmDownload. samlUrl and feeUrl are filled only for their own screens.
     */
    private String studentGu, downloadUrl, userAgent, contentDisposition, mimeType, languageCode, documentId, assignmentId, studentId, samlUrl, feeUrl;

    XmlParser responseParser = new XmlParser();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content, otherwise the
        // platform throws, so this call has to stay first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(LayoutIds.activityWebViewOnly);

        wsConnection = new WsConnection(this);

        backButton = findViewById(ResourceIds.backButton);
        navButton = findViewById(ResourceIds.navButton);
        titleView = findViewById(ResourceIds.titleText);
        childNameView = findViewById(ResourceIds.childName);
        gradeView = findViewById(ResourceIds.grade);
        schoolNameView = findViewById(ResourceIds.schoolName);
        photoView = findViewById(ResourceIds.photo);

        RelativeLayout topTabRelLayout = (RelativeLayout) findViewById(ResourceIds.topTabLayout);
        RelativeLayout bottomTabRelLayout = (RelativeLayout) findViewById(ResourceIds.bottomTabLayout);
        // English defaults, used whenever the language preferences hold no entry for a key.
        String navigationStr = "Navigation";
        String grade = "Grade";
        String courseHistoryStr = "Course History";
        String testHistoryStr = "Test History";
        String classWebsitesStr = "Class Websites";
        String reportCardStr = "Report Card";
        String assessmentStr = "Assessment";
        String courseRequestStr = StringKeys.courseRequest;
        String attendanceStr = "Attendance";
        String calendarStr = "Calendar";
        String timeTrackerStr = StringKeys.timeTracker;
        String dailySurveyStr = StringKeys.dailySurvey;
        String logoutStr = "Logout";
        String homeStr = "Home";
        String navGradeBookStr = "Grade Book";
        String coursePlanStr = "Course Plan";
        String mtssStr = "MTSS";

        // Each label is looked up by key and falls back to its English default; for example, with
        // no "NavAttendance" entry, attendanceStr stays "Attendance".
        SharedPreferences sharedPreferences = getSharedPreferences("MY_LANGUAGE", Context.MODE_PRIVATE);;
        navigationStr = sharedPreferences.getString("Navigation", navigationStr);
        sharedPreferences.getString("NavCourseHistory", "Course History");
        sharedPreferences.getString("NavTestHistory", "Test History");
        grade = sharedPreferences.getString("GBGrade", grade);

        courseHistoryStr = sharedPreferences.getString("NavCourseHistory", courseHistoryStr);
        testHistoryStr = sharedPreferences.getString("NavTestHistory", testHistoryStr);
        classWebsitesStr = sharedPreferences.getString("NavClassWebsites", classWebsitesStr);
        reportCardStr = sharedPreferences.getString("NavReportCard", reportCardStr);
        assessmentStr = sharedPreferences.getString("NavAssessment", assessmentStr);
        courseRequestStr = sharedPreferences.getString("NavCourseRequest", courseRequestStr);
        attendanceStr = sharedPreferences.getString("NavAttendance", attendanceStr);
        calendarStr = sharedPreferences.getString("NavCalendar", calendarStr);
        timeTrackerStr = sharedPreferences.getString("TimeTracker", timeTrackerStr);
        dailySurveyStr = sharedPreferences.getString("NavDailySurvey", dailySurveyStr);
        sharedPreferences.getString("OENHeader", "Online Enrollment");
        logoutStr = sharedPreferences.getString("Logout", logoutStr);
        homeStr = sharedPreferences.getString("Home", homeStr);
        navGradeBookStr = sharedPreferences.getString("NavGradeBook", navGradeBookStr);
        sharedPreferences.getString("NavConference", "Conference");
        sharedPreferences.getString("ParentScheduledConferences", "Parent Schedule Conference");
        sharedPreferences.getString("PayFees", "Pay Fees");
        coursePlanStr = sharedPreferences.getString("NavCoursePlan", coursePlanStr);
        mtssStr = sharedPreferences.getString("NavMTSS", mtssStr);
        // "00" is the fallback language code; it is sent as the LNG query parameter for the grade
        // book, attendance, calendar and survey pages.
        languageCode = sharedPreferences.getString("SELECTED_LANGUAGE_CODE", "00");

        backButton.setText(navigationStr);
        navButton.setText(logoutStr);

        // Precondition: the launching intent must carry extras that include "whichScreen", because
        // both extras and screenName are dereferenced without null checks.
        extras = getIntent().getExtras();
        accessGu = extras.getString("AccessGU");

        screenName = extras.getString("whichScreen");

        // The nav button starts hidden; only the ATTENDANCE, GRADEBOOK, CALENDAR and SURVEY cases
        // make it visible again.
        navButton.setVisibility(View.INVISIBLE);
        RelativeLayout.LayoutParams relParams = (RelativeLayout.LayoutParams) topTabRelLayout.getLayoutParams();

        // Matching on the upper-cased name lets "GradeBook" and "GRADEBOOK" select the same case.
        // An unmatched name leaves the title empty, and pageHandler then falls to its default
        // login page.
        String screenNameUpper = screenName.toUpperCase();
        String screenNameText = "";
        switch (screenNameUpper){
            case "DROPBOXGRADER":
                // These three ids are sent in the dropbox token request and are placed again in
                // the grader page URL.
                documentId = extras.getString("DocumentID");
                assignmentId = extras.getString("AssignmentID");
                studentId = extras.getString("StuID");
                screenNameText = "Document";
                break;
            case "STATETEST": screenNameText = "State Test"; break;
            case "ATTENDANCE":
                navButton.setVisibility(View.VISIBLE);
                screenNameText = attendanceStr;
                studentGu = extras.getString("studentGU");
                navButton.setText(homeStr);
                break;
            case "GRADEBOOK":
                navButton.setVisibility(View.VISIBLE);
                screenNameText = navGradeBookStr;
                studentGu = extras.getString("studentGU");
                navButton.setText(homeStr);
                break;
            case "TESTHISTORY": screenNameText = testHistoryStr; break;
            case "COURSEHISTORY": screenNameText = courseHistoryStr; break;
            case "CALENDAR":
                navButton.setVisibility(View.VISIBLE);
                screenNameText = calendarStr;
                studentGu = extras.getString("studentGU");
                navButton.setText(homeStr);
                break;
            case "REPORTCARD": screenNameText = reportCardStr; break;
            case "CLASSWEBSITES": screenNameText = classWebsitesStr; break;
            case "ASSESSMENT": screenNameText = assessmentStr; break;
            case "COURSEREQUEST": screenNameText = courseRequestStr; break;
            case "MTSS":
                screenNameText = mtssStr;
                studentGu = extras.getString("studentGU");
                break;
            case "COURSEPLAN": screenNameText = coursePlanStr; break;
            case "SURVEY":
                // The survey hides the back button and collapses the top bar to height 0. Since
                // this screen is not GRADEBOOK or ATTENDANCE, the visible nav button runs logout.
                backButton.setVisibility(View.INVISIBLE);
                navButton.setVisibility(View.VISIBLE);
                screenNameText = dailySurveyStr;
                relParams = (RelativeLayout.LayoutParams) topTabRelLayout.getLayoutParams();
                relParams.height = 0;
                topTabRelLayout.setLayoutParams(relParams);
                break;
            case "TIMETRACKER":
                screenNameText = timeTrackerStr;
                // Only the label changes; the back button still just finishes this activity.
                backButton.setText(attendanceStr);
                break;
            case "COUNSELOR_VISIT": screenNameText = "Counselor Visit"; break;
            case "SAML_REDIRECT_USERMODULE":
                // The SAML and fee screens hide both bars so the page fills the screen; a missing
                // URL extra falls back to "".
                relParams = (RelativeLayout.LayoutParams) topTabRelLayout.getLayoutParams();
                relParams.height = 0;
                topTabRelLayout.setLayoutParams(relParams);
                bottomTabRelLayout.setVisibility(View.GONE);
                screenNameText = "";
                samlUrl = extras.getString("saml_url", "");
                break;
            case "FEEACTIVITY":
                relParams = (RelativeLayout.LayoutParams) topTabRelLayout.getLayoutParams();
                relParams.height = 0;
                topTabRelLayout.setLayoutParams(relParams);
                bottomTabRelLayout.setVisibility(View.GONE);
                screenNameText = "";
                feeUrl = extras.getString("FeeURL", "");
                break;
        }

        titleView.setText(screenNameText);
        childNameView.setText(extras.getString("ChildName"));
        // For example, a localized label "Grade" and an extra "10" give "Grade: 10"; a missing
        // extra shows "null".
        gradeView.setText(grade + ": " + extras.getString("Grade"));
        schoolNameView.setText(extras.getString("OrgzName"));

        String photoImageStr = extras.getString("Image");

        // A null or empty photo string uses the default drawable; anything else is Base64-decoded
        // into image bytes. Both paths are circle-cropped before display.
        if (photoImageStr == null || photoImageStr.equalsIgnoreCase("")) {
            Bitmap bitmap = ((BitmapDrawable)ContextCompat.getDrawable(getBaseContext(), DrawableIds.defaultPhoto)).getBitmap();
            photoView.setImageBitmap(AppGlobals.circleCrop(bitmap));
        }
        else{
            byte[] b = Base64.decode(photoImageStr, Base64.DEFAULT);
            Bitmap bitmap = BitmapFactory.decodeByteArray(b, 0, b.length);
            photoView.setImageBitmap(AppGlobals.circleCrop(bitmap));
        }

        // Tapping the photo or the back button closes only this activity, returning to whatever
        // launched it.
        photoView.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) { finish(); }});

        backButton.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) { finish(); }});

        // For GRADEBOOK and ATTENDANCE, the button reopens NavigationActivity with the same
        // extras. CLEAR_TOP removes any activities above an existing instance of it. Every other
        // screen's button logs out, including CALENDAR, whose button reads "Home".
        if (screenName.equalsIgnoreCase("GRADEBOOK") || screenName.equalsIgnoreCase("ATTENDANCE")){
            navButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(WebViewOnlyActivity.this, NavigationActivity.class);
                    intent.putExtras(extras);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                }
            });
        }
        else {
            navButton.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) { logout(); }});
        }
        // Only the login type affects loadSession here; "student" makes isParent "0".
        loadSession("","student","");
    }

    @Override
    protected void onDestroy() {
        // The receiver is registered lazily on the application context in confirmDownload, so it
        // is unregistered only when the flag says so. Unregistering a receiver that was never
        // registered would throw.
        if (downloadReceiverRegistered) {
            getApplicationContext().unregisterReceiver(downloadReceiver);
            downloadReceiverRegistered = false;
        }
        // A worker thread may still be pending here, so any open progress dialog is passed to
        // AppGlobals.dismissSafely before the window goes away.
        AppGlobals.dismissSafely(progressDialog);
        super.onDestroy();
    }

    /**
     * Shows a non-cancelable dialog, calls LogOut on a worker thread with the credentials from the
     * extras, then hands off to logoutHandler on the main thread.
     */
    private void logout(){
        progressDialog = ProgressDialog.show(this, "Logout..", "", true, false);
        progressDialog.show();
        final String username = extras.getString("username");
        final String password = extras.getString("password");
        new Thread(new Runnable() {
            public void run() {
                // The reply is stored but not inspected, so logoutHandler moves to the login
                // screen whatever the server answered.
                response = wsConnection.callNamedMethod(username, password, "", "LogOut");
                logoutHandler.sendEmptyMessage(0);
            }
        }).start();
    }

    /**
     * Decides, for every link, whether to load it in this WebView, hand it to email, offer a
     * download, or close the activity. It always returns true, so the WebView never navigates on
     * its own; every page load goes through an explicit loadUrl.
     */
    private class PageWebViewClient extends WebViewClient {
        public boolean shouldOverrideUrlLoading(WebView view, final String url) {
            // On course history and report card screens, links with "docToken=" prompt for a
            // download, mailto links go to email, and any other link loads in place.
            if (screenName.equalsIgnoreCase("COURSEHISTORY") || screenName.equalsIgnoreCase("REPORTCARD"))
            {
                if (url != null)
                {
                    if (!url.startsWith("mailto:"))
                    {
                        if (url.contains("docToken="))
                        {
                            // The button labelled "Yes" runs downloadDocument with the clicked
                            // link; the one labelled "No" does nothing.
                            new AlertDialog.Builder(WebViewOnlyActivity.this)
                                    .setTitle("StudentVUE")
                                    .setMessage("Download the document?")
                                    .setNegativeButton("Yes", new DialogInterface.OnClickListener(){
                                        public void onClick(DialogInterface dialog, int id) {
                                            try{ downloadDocument(url); }
                                            catch (Exception ex){}
                                        }
                                    })
                                    .setPositiveButton("No", new DialogInterface.OnClickListener(){
                                        public void onClick(DialogInterface dialog, int id) {
                                        }
                                    })
                                    .show();
                        }
                        else{ webView.loadUrl(url); }
                    }
                    else{ sendEmail(url); }
                }
            }
            else if (url.startsWith("mailto:")){
                // On other screens, mailto links open the email chooser, and links to the portal
                // home or student login pages close the activity instead of loading.
                sendEmail(url);
            }
            else if (url.contains("Home_PXP2.aspx")){
                // Only the SAML screen keeps loading a home page that also points to the student login
                if (!url.contains("PXP2_Login_Student.aspx")){ finish(); }
                else if (screenName.equalsIgnoreCase("SAML_REDIRECT_USERMODULE")){ webView.loadUrl(url); }
                else { finish(); }
            }
            else if (url.contains("PXP2_Login_Student.aspx")){
                // A link to the student login page closes this activity rather than being shown
                // inside the WebView.
                finish();
            }
            else {
                // Every other link loads in the same WebView, so navigation stays inside this
                // activity.
                webView.loadUrl(url);
            }
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Closes the "Loading Page.." dialog that pageHandler shows before calling loadUrl.
            AppGlobals.dismissSafely(progressDialog);
        }
    }

    /**
     * Configures the WebView, clears its cookies, shows a loading dialog, and then requests a
     * token on a worker thread. The dropbox grader uses GetTokenForDropBoxDoc with its document
     * ids; every other screen uses generateAuthToken. Both paths report back through pageHandler.
     */
    void loadSession(String url, String loginType, String pwd){
        final String username = extras.getString("username");
        final String studentGu = AppGlobals.getStudentGuid();
        // "parent", in any case, gives "1"; any other value gives "0". The result is sent as both
        // Usertype and IsParentStudent.
        final String isParent = (loginType.equalsIgnoreCase("parent")) ? "1" : "0";

        webView = (WebView) findViewById(ResourceIds.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setAllowContentAccess(true);
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new PageWebViewClient());

        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setAllowContentAccess(true);
        // A fixed mobile browser user agent is sent with every page request; onDownloadStart
        // receives it back and reuses it in DownloadManager requests.
        webView.getSettings().setUserAgentString("Mozilla/5.0 (Linux; Android 10; SM-J105H) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/91.0.4472.164 Mobile Safari/537.36");

        // Course history and report card get no download listener, because their document links
        // are handled by shouldOverrideUrlLoading and downloadDocument.
        if (!screenName.equalsIgnoreCase("COURSEHISTORY") && !screenName.equalsIgnoreCase("REPORTCARD")){
            webView.setDownloadListener(new DownloadListener() {
                public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                    // The details are stored in fields because confirmDownload may run later, from
                    // onRequestPermissionsResult, after the permission prompt.
                    downloadUrl = url;
                    WebViewOnlyActivity.this.userAgent = userAgent;
                    WebViewOnlyActivity.this.contentDisposition = contentDisposition;
                    mimeType = mimetype;

                    // Below SDK 29, writing to the public Downloads folder needs
                    // WRITE_EXTERNAL_STORAGE. Request code 5 matches the case handled in
                    // onRequestPermissionsResult.
                    if (Build.VERSION.SDK_INT < 29){
                        if (ContextCompat.checkSelfPermission(WebViewOnlyActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(WebViewOnlyActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 5);
                        }
                        else { confirmDownload(); }
                    }
                    else { confirmDownload(); }
                }
            });
        }

        CookieSyncManager.createInstance(this);
        CookieManager cookieManager = CookieManager.getInstance();
        // Clearing every WebView cookie means the page opened with the new token does not reuse an
        // earlier session's cookies.
        cookieManager.removeAllCookie();
        progressDialog = ProgressDialog.show(this, "Loading..", "", true, false);
        progressDialog.show();

        new Thread(new Runnable() {
            public void run() {
                if (screenName.equalsIgnoreCase("DROPBOXGRADER")){
                    // The grader request carries the document, assignment and student ids taken
                    // from the extras in onCreate.
                    String command = "<Parms><Username>" + username + "</Username><DocumentID>" + documentId + "</DocumentID><AssignmentID>" + assignmentId + "</AssignmentID><IsParentStudent>" + isParent + "</IsParentStudent><StuID>" + studentId + "</StuID></Parms>";
                    response = wsConnection.callNamedMethod(username, studentGu, command, "GetTokenForDropBoxDoc");
                    pageHandler.sendEmptyMessage(0);
                }
                else{
                    // For non-grader screens, DocumentID and AssignmentID are fixed at 1 and
                    // DataString is left empty.
                    String command = "<Parms>" +
                            "<Username>" + username + "</Username>" +
                            "<TokenForClassWebSite>true</TokenForClassWebSite>" +
                            "<Usertype>" + isParent + "</Usertype>" +
                            "<IsParentStudent>" + isParent + "</IsParentStudent>" +
                            "<DataString></DataString>" +
                            "<DocumentID>1</DocumentID>" +
                            "<AssignmentID>1</AssignmentID>" +
                            "</Parms>";
                    response = wsConnection.generateAuthToken(username, studentGu, command);
                    pageHandler.sendEmptyMessage(0);
                }
            }
        }).start();
    }

    /**
     * Runs on the main thread once a token request finishes. A reply without "<AuthToken" shows an
     * error only if it contains "<RT_ERROR"; otherwise it returns silently, leaving the WebView
     * blank.
     */
    Handler pageHandler = new Handler(){
        @SuppressLint("DefaultLocale")
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            progressDialog.dismiss();
            if (!(response.indexOf("<AuthToken") > -1)) {
                if(response.indexOf("<RT_ERROR") > -1) {
                    // The message starts 15 characters after the index of the 14-character
                    // "ERROR_MESSAGE=" key, which skips the opening quote. It ends one character
                    // before the first ">", which drops the closing quote. For example, <RT_ERROR
                    // ERROR_MESSAGE="X"> yields X.
                    if (response.substring(response.indexOf("ERROR_MESSAGE=") + 15, response.indexOf(">") - 1).equalsIgnoreCase("GetTokenFromWebServer is not a valid method.")){
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(WebViewOnlyActivity.this);
                        alertDialog.setTitle("Error");
                        alertDialog.setMessage("Data is not available. Please contact your school.");
                        alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() { public void onClick(DialogInterface dialog, int id) { dialog.cancel(); } });
                        alertDialog.create().show();
                    }
                    else { AppGlobals.showServerError(response, WebViewOnlyActivity.this); }
                }
                return;
            }
            // parseGradeBook is used to pull authToken out of the reply; a null token leaves the
            // screen empty, since the dialog is already dismissed.
            ResponseHandler responseHandler = responseParser.parseGradeBook(response);
            if (responseHandler.authToken != null){
                // Each screen appends its own page path and query to the stored server base URL.
                // Every variant carries the token and the regenerateSessionId, mobile and
                // advancedSession flags.
                String url =  AppGlobals.loadServerUrl(getApplicationContext());
                String authToken = responseHandler.authToken;

                switch (screenName.toUpperCase()){
                    case "GRADEBOOK":
                        // With token T, AGU A, studentgu S and the default language, this gives
                        // base +
                        // "/PXP2_Gradebook.aspx?token=T&AGU=A&studentgu=S&LNG=00&regenerateSessionId=True&mobile=true&advancedSession=true".
                        // studentGu here is the field set in onCreate.
                        url = url + "/PXP2_Gradebook.aspx?token=" + authToken + "&AGU=" + accessGu + "&studentgu=" + studentGu + "&LNG=" + languageCode + "&regenerateSessionId=True&mobile=true&advancedSession=true";
                        break;
                    case "TESTHISTORY":
                        url = url + "/PXP2_TestHistory.aspx?token=" + authToken + "&AGU=" + accessGu + "&regenerateSessionId=True&mobile=true&advancedSession=true";
                        break;
                    case "COURSEHISTORY":
                        url = url + "/PXP2_CourseHistory.aspx?token=" + authToken + "&AGU=" + accessGu + "&regenerateSessionId=True&mobile=true&advancedSession=true";
                        break;
                    case "ATTENDANCE":
                        url = url + "/PXP2_Attendance.aspx?token=" + authToken + "&AGU=" + accessGu + "&studentgu=" + studentGu + "&LNG=" + languageCode + "&regenerateSessionId=True&mobile=true&advancedSession=true";
                        break;
                    case "TIMETRACKER":
                        // The time tracker reuses the attendance page with VDT=1 added.
                        url = url + "/PXP2_Attendance.aspx?VDT=1&token=" + authToken + "&AGU=" + accessGu + "&regenerateSessionId=True&mobile=true&advancedSession=true";
                        break;
                    case "CALENDAR":
                        url = url + "/PXP2_Calendar.aspx?token=" + authToken + "&AGU=" + accessGu + "&studentgu=" + studentGu + "&LNG=" + languageCode + "&regenerateSessionId=True&mobile=true&advancedSession=true";
                        break;
                    case "CLASSWEBSITES":
                        url = url + "/PXP2_ClassWebsite.aspx?token=" + authToken + "&AGU=" + accessGu + "&regenerateSessionId=True&mobile=true&advancedSession=true";
                        break;
                    case "REPORTCARD":
                        url = url + "/PXP2_ReportCard.aspx?token=" + authToken + "&AGU=" + accessGu + "&regenerateSessionId=True&mobile=true&advancedSession=true";
                        break;
                    case "ASSESSMENT":
                        url = url + "/PXP2_Assessment.aspx?token=" + authToken + "&AGU=" + accessGu + "&regenerateSessionId=True&mobile=true&advancedSession=true";
                        break;
                    case "COURSEREQUEST":
                        url = url + "/PXP2_CourseRequest.aspx?token=" + authToken + "&AGU=" + accessGu + "&regenerateSessionId=True&mobile=true&advancedSession=true";
                        break;
                    case "SURVEY":
                        url = url + "/PXP2_DailySurvey.aspx?token=" + authToken + "&AGU=" + accessGu + "&LNG=" + languageCode + "&regenerateSessionId=True&mobile=true&advancedSession=true";
                        break;
                    case "MTSS":
                        url = url  + "/PXP2_MTSS.aspx?token=" + authToken + "&AGU=" + accessGu + "&studentgu=" + studentGu + "&regenerateSessionId=True&mobile=true&advancedSession=true";
                        break;
                    case "COURSEPLAN":
                        url = url  + "/PXP2_CoursePlan.aspx?token=" + authToken + "&AGU=" + accessGu + "&regenerateSessionId=True&mobile=true&advancedSession=true";
                        break;
                    case "COUNSELOR_VISIT":
                        url = url  + "/PXP2_Dialog.aspx?token=" + authToken + "&ID=0" + "&AGU=" + accessGu + "&regenerateSessionId=True&mobile=true&advancedSession=true";
                        break;
                    case "STATETEST":
                        url = url + "/PXP2_StateTests.aspx?token=" + authToken + "&AGU=" + accessGu + "&regenerateSessionId=True&mobile=true&advancedSession=true";
                        break;
                    case "DROPBOXGRADER":
                        // The grader URL has no AGU; it uses the assignment, student and document
                        // ids from the extras.
                        url = url + "/PXP2_Gradebook_DropBoxGrader.aspx?token=" + authToken + "&AID=" + assignmentId + "&SID=" + studentId + "&DID=" + documentId + "&regenerateSessionId=True&mobile=true&advancedSession=true";
                        break;
                    case "SAML_REDIRECT_USERMODULE":
                        // The target URL is percent-encoded so its own "?" and "&" do not split
                        // the outer query; for example, "a b&c" becomes "a+b%26c". If encoding
                        // fails, an error is shown and the raw URL is used.
                        String redirectUrl = samlUrl;
                        try{ redirectUrl = URLEncoder.encode(samlUrl,"utf-8"); }
                        catch (Exception ex){ AppGlobals.showServerError("Unable to open url", WebViewOnlyActivity.this); }
                        url = url + "/PXP2_UserModule.aspx?token=" + authToken + "&redirectUrl=" + redirectUrl + "&regenerateSessionId=True&mobile=true&advancedSession=true";
                        break;
                    case "FEEACTIVITY":
                        String redirectUrl1 = feeUrl;
                        try{ redirectUrl1 = URLEncoder.encode(feeUrl,"utf-8"); }
                        catch (Exception ex){ AppGlobals.showServerError("Unable to open URL", WebViewOnlyActivity.this); }
                        url = url + "/PXP2_Fee.aspx?token=" + authToken + "&redirectUrl=" + redirectUrl1 + "&regenerateSessionId=True&mobile=true&advancedSession=true";
                        break;
                    // Covers any screen name not matched above.
                    default:
                        url = url + "/PXP2_Login.aspx?token=" + authToken + "&AGU=" + accessGu + "&regenerateSessionId=True&mobile=true&advancedSession=true";
                        break;
                }

                // The grade book opens in a browser tab outside this WebView; every other screen
                // shows a new dialog, which onPageFinished closes.
                if (screenName.toUpperCase().equalsIgnoreCase("GRADEBOOK")){
                    new BrowserTab.Builder().build().open(WebViewOnlyActivity.this, Uri.parse(url));
                }
                else{
                    progressDialog = ProgressDialog.show(WebViewOnlyActivity.this, "Loading Page..", "", true, false);
                    webView.loadUrl(url);
                }
            }
        }
    };

    /**
     * Dismisses any dialog, clears the connection's cookies, opens LoginActivity with CLEAR_TOP,
     * and closes this activity.
     */
    Handler logoutHandler = new Handler(){
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (progressDialog != null) { progressDialog.dismiss(); }
            wsConnection.clearCookies();
            Intent intent2 = new Intent(WebViewOnlyActivity.this, LoginActivity.class);
            intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent2);
            finish();
        }
    };

    /**
     * The clicked link is wrapped in CDATA so its "&" and "<" characters reach the server inside
     * the XML as-is. The child id comes from the report settings. The result is handled by
     * fileHandler.
     */
    void downloadDocument(final String url) {
        final String username = extras.getString("username");
        final String studentGu = AppGlobals.getStudentGuid();
        final String baseUrl = AppGlobals.loadServerUrl(getApplicationContext());

        progressDialog = ProgressDialog.show(this, "Loading..", "", true, false);
        progressDialog.show();

        new Thread(new Runnable() {
            public void run() {
                String command = "<Parms>" +
                        "<FilePath><![CDATA[" + url + "]]></FilePath>" +
                        "<ChildIntID>" + AppGlobals.getReportSettings().getChildIntId() + "</ChildIntID>" +
                        "</Parms>";
                response = wsConnection.getAttachedDocContent(username, studentGu, baseUrl, command);
                // 104 is the only message code fileHandler opens files for.
                fileHandler.sendEmptyMessage(104);
            }
        }).start();
    }

    Handler fileHandler = new Handler(){
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            progressDialog.dismiss();
            // Errors are checked in order: a timeout, an exception caused by an HTML reply, then
            // an RT_ERROR. Each is shown through showServerError, and parsing happens only when
            // none match.
            if(response.indexOf("<Exception>The operation timed out") > -1) { AppGlobals.showServerError(response, WebViewOnlyActivity.this); }
            else if(response.indexOf("<Exception>") > -1 && response.indexOf("(position:START_TAG <html>") > -1) { AppGlobals.showServerError(response, WebViewOnlyActivity.this); }
            else if(response.indexOf("<RT_ERROR") > -1) { AppGlobals.showServerError(response, WebViewOnlyActivity.this); }
            else if (msg.what == 104){
                DocumentDownloadHandler documentDownloadHandler = responseParser.parseAssignments(WebViewOnlyActivity.this, response);
                // A null handler or document shows "File is not available"; an empty file path
                // shows nothing.
                if (documentDownloadHandler != null && documentDownloadHandler.currentDocument != null){
                    if (documentDownloadHandler.currentDocument.filePath.length() > 0){
                        // A VmPolicy built with no detections replaces the current one, so the
                        // file Uri branch below is not flagged by StrictMode.
                        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                        StrictMode.setVmPolicy(builder.build());
                        File file = new File(documentDownloadHandler.currentDocument.filePath);
                        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(documentDownloadHandler.currentDocument.fileName.substring(documentDownloadHandler.currentDocument.fileName.lastIndexOf(".") + 1));

                        if (type == null){ type = "*/*"; }

                        Intent intent = new Intent(Intent.ACTION_VIEW);

                        try{
                            // On SDK 25 and up, a content Uri comes from the FileProvider
                            // authority (package name + ".provider"); older versions use a file
                            // Uri. A failure here, or no app able to open the file, shows the same
                            // error dialog.
                            Uri uri = (Build.VERSION.SDK_INT > 24)
                                    ? FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".provider", file)
                                    : Uri.fromFile(file);
                            intent.setDataAndType(uri, type);
                            // The viewer app needs read permission on the Uri to open the file.
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            startActivity(intent);
                        }
                        catch (Exception ex){
                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(WebViewOnlyActivity.this);
                            alertDialog.setTitle("Error");
                            alertDialog.setMessage("No program or app found to open attached file");
                            alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() { public void onClick(DialogInterface dialog, int id) { dialog.cancel(); } });
                            alertDialog.create().show();
                        }
                    }
                }
                else{
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(WebViewOnlyActivity.this);
                    alertDialog.setTitle("Error");
                    alertDialog.setMessage("File is not available");
                    alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() { public void onClick(DialogInterface dialog, int id) { dialog.cancel();} });
                    alertDialog.create().show();
                }
            }
        }
    };

    /**
     * Tracks whether downloadReceiver is registered on the application context. confirmDownload
     * sets it and onDestroy clears it, so the receiver is registered at most once per activity.
     */
    private boolean downloadReceiverRegistered = false;

    BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
                // A missing id extra reads as 0, which matches no enqueued download.
                long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
                onDownloadComplete(context, downloadId);
            }
        }
    };

    /**
     * Looks up the download's row by id and opens the file only if the download succeeded and has
     * a local Uri. The cursor is closed on every path.
     */
    private void onDownloadComplete(final Context context, final long downloadId) {
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Query downloadQuery = new DownloadManager.Query();
        downloadQuery.setFilterById(downloadId);
        Cursor cursor = downloadManager.query(downloadQuery);

        if (cursor.moveToFirst()) {
            @SuppressLint("Range") int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
            @SuppressLint("Range") String downloadUriString = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
            @SuppressLint("Range") String mimeType = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_MEDIA_TYPE));

            if (status == DownloadManager.STATUS_SUCCESSFUL && downloadUriString != null) {
                // The activity itself, not the broadcast's context, is used to start the viewer.
                openDownloadedFile(this, Uri.parse(downloadUriString), mimeType);
            }
        }
        cursor.close();
    }

    private void openDownloadedFile(Context context, Uri uri, String mimeType) {
        if (uri != null) {

            // File-scheme Uris are converted to FileProvider content Uris, because newer platforms
            // refuse to share file Uris with other apps. Content Uris pass through unchanged.
            Uri contentUri = "file".equals(uri.getScheme())
                    ? FileProvider.getUriForFile(WebViewOnlyActivity.this, getPackageName() + ".provider", new File(uri.getPath()))
                    : uri;

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(contentUri, mimeType);
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // If no installed app can view the file, nothing happens.
            try { context.startActivity(intent); }
            catch (ActivityNotFoundException e) { }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 5: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    confirmDownload();
                } else {
                    Toast.makeText(this, "Storage Permission: In order to view or download the document, please enable storage option in Android App permission.", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Asks for confirmation, then enqueues a DownloadManager request built from the fields stored
     * in onDownloadStart. The receiver is registered before enqueue so the completion broadcast is
     * not missed.
     */
    private void confirmDownload() {
        new AlertDialog.Builder(this)
                .setTitle("StudentVUE")
                .setMessage("Download the document?")
                .setNegativeButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downloadUrl));
                        if (!downloadReceiverRegistered) {
                            getApplicationContext().registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE), Context.RECEIVER_EXPORTED);
                            downloadReceiverRegistered = true;
                        }
                        request.setMimeType(mimeType);
                        // The WebView's cookies and user agent for this URL are passed along, so
                        // the server sees the same session that served the page.
                        String cookies = CookieManager.getInstance().getCookie(downloadUrl);
                        request.addRequestHeader("cookie", cookies);
                        request.addRequestHeader("User-Agent", userAgent);
                        request.setDescription("Downloading file...");
                        // The file name is guessed from the URL, Content-Disposition and MIME
                        // type, then given a fixed prefix; for example, "report.pdf" gets the
                        // prefix in front. The same name is used for the title and the saved file.
                        request.setTitle("StudentVUE_" + URLUtil.guessFileName(downloadUrl, contentDisposition, mimeType));
                        request.allowScanningByMediaScanner();
                        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                        // The file is saved in the public Downloads directory.
                        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "StudentVUE_" + URLUtil.guessFileName(downloadUrl, contentDisposition, mimeType));
                        DownloadManager dm = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
                        dm.enqueue(request);
                        Toast.makeText(getApplicationContext(), "Downloading File", Toast.LENGTH_LONG).show();
                    }
                })
                .setPositiveButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                }).show();
    }

    private void sendEmail(final String url){
        // The mailto Uri is the data of an ACTION_SEND intent, offered through a chooser so the
        // user picks the app.
        Intent emailIntent = new Intent(Intent.ACTION_SEND, Uri.parse(url));
        Intent chooserIntent = Intent.createChooser(emailIntent, "Send email using : ");
        startActivity(chooserIntent);
    }

}
