/*
 * Shows one gradebook assignment: student header, photo and localized field labels, plus an
 * expandable list whose adapter shares the attachments list. Attachment listing, deletion and
 * download run on worker threads through WsConnection. Each reply is posted to messageHandler with
 * a what code: 0 for the list, 106 for a delete and 104 for a download. The handler parses the
 * reply on the main thread, refreshes the list or opens the file, and shows server errors in
 * dialogs. Add-document screens chosen from a popup are started for result, and any RESULT_OK
 * reloads the attachments. The same arguments Bundle is extended and forwarded to every screen
 * opened from here.
 */
package com.JallaVex.StudentVUE;

import app.files.AssignDetailsAdapter;
import app.files.DocumentDownloadHandler;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.util.Base64;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.Fendanix.Modules.GBResources.GBAssignmentResourceListActivity;
import com.Fendanix.StudentVUE.AssignmentDropBox.AssignDropbox.DropboxActivity;
import com.Fendanix.StudentVUE.AssignmentDropBox.GB_AssignmentDropBox_AddDocs_Activity;
import com.Fendanix.StudentVUE.AssignmentDropBox.GoogleDriveAccess.GoogleDriveFileChooserDialogActivity;
import com.JallaVex.Ws.WsConnection;

import app.data.AppGlobals;
import app.data.AssignmentDetails;
import app.data.XmlParser;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.ResourceIds;

import popup.PopupItem;
import popup.PopupList;

public class AssignDetailsActivity extends Activity {

    Intent intent;

    // expandable list view
    ExpandableListView expandableList;

    TextView headerView;
    public String detailTitle;
    TextView childNameView;
    TextView gradeView;
    TextView orgNameView;
    TextView periodView;
    TextView courseTitleView;
    String title;
    TextView measureView;
    ImageView imageView;
    Button homeButton;
    Button closeButton;

    //labels
    public String  periodLabel;
    public String  dateLabel ;
    public String  dueDateLabel;
    public String  notesLabel;
    public String  typeLabel ;
    public String  scoreTypeLabel ;
    public String  scoreLabel ;
    public String  measureLabel ;
    public String  pointsLabel ;
    public String  descriptionLabel;

    SharedPreferences sp;
    public Bundle arguments;

    public String imageData;
    ProgressDialog progressDialog;
    WsConnection wsConnection;
    String responseXml;
    String requestUserId;
    String requestToken;

    AssignDetailsAdapter adapter;
    AssignmentDetails currentAssignment;

    /**
     * Request code passed when the Dropbox activity is launched. onActivityResult does not look at
     * the code, so this value does not change what happens on return.
     */
    private final int dropboxRequestCode = 10;
    private final int driveRequestCode = 11;

    /**
     * These labels act both as the popup item titles and as the case labels of the string
     * switches. They must stay compile-time constants for the switches to compile.
     */
    private final String pdfOption = "Generate PDF";
    private final String driveOption = "Use Google Drive";
    private final String dropboxOption = "Dropbox";
    private final String oneDriveOption = "One Drive";

    XmlParser attachmentParser = new XmlParser();
    /**
     * Filled from the courseCutOffValueVal extra in onCreate. It is 0 when that extra is absent.
     */
    float cutOffValue = 0f;

    /**
     * The adapter holds this same list instance. Clearing it and refilling it in place, followed
     * by notifyDataSetChanged, is what updates the view.
     */
    List attachments = new ArrayList();

    /****** Called when Dropbox button is clicked ******/
    public void DropBoxClicked(View v){

        PopupList popup = new PopupList(v.getContext(), 1);

        List options = new ArrayList();

        options.add(pdfOption);

        options.add(driveOption);

        // The Dropbox choice is listed only when AppGlobals reports a saved URL, so the popup
        // shows either two or three items.
        if(AppGlobals.isUrlSavedFlag()){
            options.add(dropboxOption);
        }

        AppGlobals.isExpired();

        AppGlobals.measureColumnWidth(this, options, true);

        for(int i = 0; i < options.size();i++){

            String optionName = (String)options.get(i);

            int itemType = -1;

            // Each label is turned into a type that picks its icon. A label that matches no case
            // keeps type -1 and gets a null icon.
            switch (optionName){
                case pdfOption: {
                    itemType = 0;
                }
                break;
                case driveOption: {
                    itemType = 1;
                }
                break;
                case dropboxOption: {
                    itemType = 2;
                }
                break;
                case oneDriveOption: {
                    itemType = 3;
                }
                break;
            }

            Drawable img = null;

            switch (itemType){
                case 0: {
                    img = this.getResources().getDrawable( DrawableIds.pdf );
                }
                break;
                case 1: {
                    img = this.getResources().getDrawable( DrawableIds.googleDrive );
                }
                break;
                case 2: {
                    img = this.getResources().getDrawable( DrawableIds.dropbox );
                }
                break;
            }

            // The item id is its position in options.
            popup.addItem(new PopupItem(i, (String)options.get(i), img));

        }

        popup.setOnActionItemClickListener(new PopupList.ActionMenuListener() {
            @Override
            public void onItemClick(PopupList popup,int pos,int who) {

                // The action is chosen by matching the clicked item's title against the option
                // constants, the same way the list was built.
                String optionName = popup.getItem(pos).getTitle();

                int itemType = -1;

                switch (optionName){
                    case pdfOption: {
                        itemType = 0;
                    }
                    break;
                    case driveOption: {
                        itemType = 1;
                    }
                    break;
                    case dropboxOption: {
                        itemType = 2;
                    }
                    break;
                    case oneDriveOption: {
                        itemType = 3;
                    }
                    break;
                }

                switch (itemType){
                    case 0: {
                        // Request codes 100, 110 and dropboxRequestCode are all passed to the same
                        // onActivityResult, which treats them alike.
                        launchActivity(arguments, GB_AssignmentDropBox_AddDocs_Activity.class, 100);
                    }
                    break;
                    case 1: {
                        launchActivity(arguments, GoogleDriveFileChooserDialogActivity.class, 110);
                    }
                    break;
                    case 2: {
                        launchActivity(arguments, DropboxActivity.class, dropboxRequestCode);
                    }
                    break;
                }
            }
        });
        popup.show(v);
    }

    /**
     * Writes the assignment and gradebook identifiers into the given Bundle in place. Callers pass
     * the activity's shared arguments, so these keys stay there for every later launch that
     * forwards it.
     */
    private void launchActivity(Bundle bundle, Class activityClass, int requestCode){

        this.intent = new Intent(this, activityClass);

        bundle.putString("Title", title);
        bundle.putString("Measure", currentAssignment.getMeasure());
        // Title and ClassName both carry the course title read in onCreate.
        bundle.putString("ClassName", this.title);

        bundle.putString("GBStudentID", currentAssignment.getGbStudentId());
        bundle.putString("GBTeacherID", currentAssignment.getGbTeacherId());
        bundle.putString("GBGradeBookID", currentAssignment.getGbGradeBookId());

        this.intent.putExtras(bundle);
        startActivityForResult(this.intent, requestCode);
    }

    /**
     * Bound to the main thread's looper because it is created during activity setup. It dismisses
     * the progress dialog first, then branches on the reply carried in msg.obj. Only the
     * document-data branch looks at msg.what.
     */
    Handler messageHandler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Each worker thread posts its reply string as msg.obj. The branches below test for
            // markers in that order, and the first match wins.
            responseXml = (String) msg.obj;

            if(progressDialog != null){
                // Dismissed before the reply is inspected, so the spinner closes even when the
                // reply matches none of the markers and nothing else is shown.
                progressDialog.dismiss();
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(AssignDetailsActivity.this);

            if(responseXml.indexOf("<GBAttachedDocumentData") > -1){//assignment attachments
                if(msg.what == 0){//get attachments
                    // Appends to the list that requestDetails cleared before the fetch began, so a
                    // reload replaces the previous entries instead of adding to them.
                    attachments.addAll(attachmentParser.parseCalendar(responseXml));

                    adapter.notifyDataSetChanged();

                    expandableList.expandGroup(0);expandableList.expandGroup(1);//expand selected attachments item
                }
                else if(msg.what == 106){//delete
                    //on delete success call get Assigned Attachments again.
                    requestDetails(currentAssignment, null, false);
                }
                else if(msg.what == 104){//download file

                    DocumentDownloadHandler ddh = attachmentParser.parseAssignments(AssignDetailsActivity.this, responseXml);

                    // The file is opened only when the parse left a non-empty local path.
                    if(ddh.currentDocument.filePath.length() > 0) {

                        StrictMode.VmPolicy.Builder builder1 = new StrictMode.VmPolicy.Builder();
                        StrictMode.setVmPolicy(builder1.build());

                        File file = new File(ddh.currentDocument.filePath);

                        MimeTypeMap map = MimeTypeMap.getSingleton();
                        String ext = file.getName().substring(file.getName().lastIndexOf(".") + 1);
                        String type = null;

                        Uri path = null;
                        if (Build.VERSION.SDK_INT > 24) {
                            // Applies on API 25 and up. The authority, package name plus
                            // ".provider", has to match a FileProvider declared in the manifest,
                            // or getUriForFile throws.
                            path = FileProvider.getUriForFile(AssignDetailsActivity.this.getApplicationContext(),
                                    AssignDetailsActivity.this.getPackageName() + ".provider", file);

                        } else {
                            path = Uri.fromFile(file);

                        }

                        // To open the file in External App
                        type = map.getMimeTypeFromExtension(ext);

                        if (type == null)
                            type = "*/*";

                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setDataAndType(path, type);
                            // Gives the receiving app temporary read access to the content URI.
                            // Without it, that app cannot open the file.
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                            startActivity(intent);

                        }
                        catch (Exception e){
                            AlertDialog.Builder builder11 = new AlertDialog.Builder(AssignDetailsActivity.this);
                            builder11.setTitle("Error");
                            builder11.setMessage("No program or app found to open attached file");
                            builder11.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });

                            builder11.create().show();
                        }
                    }
                }
            }
            else if(responseXml.indexOf("<Exception>The operation timed out") > -1) {
                builder.setTitle("Error");
                builder.setMessage("The Network is unavailable.");
                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

                builder.create().show();

            }
            else if(responseXml.indexOf("<Exception>")>-1&&responseXml.indexOf("(position:START_TAG <html>")>-1)
            {
                builder.setTitle("Error");
                builder.setMessage("School District Server is unavailable.");
                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

                builder.create().show();
            }
            else if(responseXml.indexOf("<RT_ERROR")>-1)
            {
                String errorMsg = "";

                // Assumes the reply starts with the RT_ERROR tag, because the first '>' anywhere
                // is taken as the tag's end. For <RT_ERROR ERROR_MESSAGE="Bad login"> the start is
                // 10. Adding 15 skips the 14-character key and the opening quote, landing at 25.
                // The '>' is at 35, and subtracting 1 drops the closing quote, so substring(25,34)
                // gives "Bad login".
                int iErrorIndexStart=responseXml.indexOf("ERROR_MESSAGE=");
                int iErrorIndexEnd=responseXml.indexOf(">");

                String sError = responseXml.substring(iErrorIndexStart+15,iErrorIndexEnd-1);

                errorMsg = sError;

                builder.setTitle("Error");
                builder.setMessage(errorMsg);
                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

                builder.create().show();
            }

        }
    };

    /**
     * Shows the progress dialog and starts one worker thread. With isDelete false, it clears the
     * attachments and fetches the list for ad, replying with what 0. With isDelete true, it
     * ignores ad and sends a delete for documentGU, replying with what 106, which triggers a fresh
     * list fetch. The school code and student guid are read here on the main thread, before the
     * thread starts.
     */
    void requestDetails(AssignmentDetails ad, final String documentGU, final boolean isDelete) {

        final String userId = AppGlobals.getSchoolCode();
        final String token = AppGlobals.getStudentGuid();

        // The field is replaced on every call. The handler and onDestroy only ever dismiss the
        // latest dialog.
        progressDialog = ProgressDialog.show(AssignDetailsActivity.this, "Loading..", " ", true, false);

        progressDialog.show();

        if(!isDelete){
            // The list is cleared on the main thread before the worker starts, so the adapter
            // never sees it change from another thread.
            attachments.clear();
            final AssignmentDetails assignment = ad;

            Thread thread = new Thread(new Runnable() {

                @Override
                public void run() {
                    String parms = "<Parms><GBStudentID>" + assignment.getGbStudentId() + "</GBStudentID><GBTeacherID>" + assignment.getGbTeacherId() + "</GBTeacherID><GBGradeBookID>" + assignment.getGbGradeBookId() + "</GBGradeBookID></Parms>";

                    // The network call runs off the main thread. Its reply reaches the UI only
                    // through messageHandler.
                    String reply = wsConnection.getAttachedDocToAssignment(userId, token, parms);

                    messageHandler.sendMessage(messageHandler.obtainMessage(0, reply));
                }
            });

            thread.start();
        }
        else{

            Thread thread = new Thread(new Runnable() {

                @Override
                public void run() {
                    String parms = "<Parms><DocumentGU>" + documentGU + "</DocumentGU><Delete>true</Delete></Parms>";

                    String reply = wsConnection.getGbAttachedDocContent(userId, token, parms);

                    messageHandler.sendMessage(messageHandler.obtainMessage(106, reply));
                }
            });

            thread.start();
        }
    }

    /**
     * When delete is false, it fetches the document content with the identifiers saved in onCreate
     * and replies with what 104; no progress dialog is shown for this. When delete is true, it
     * asks for confirmation and then deletes through requestDetails. It does this only while today
     * falls inside the assignment's availability window; outside that window nothing happens.
     */
    public void downloadAttachment(final String documentGU, String fileName, boolean delete){

        if(delete == false) {
            Thread thread = new Thread(new Runnable() {

                @Override
                public void run() {
                    String parms = "<Parms><DocumentGU>" + documentGU + "</DocumentGU> </Parms>";

                    String reply = wsConnection.getGbAttachedDocContent(requestUserId, requestToken, parms);

                    messageHandler.sendMessage(messageHandler.obtainMessage(104, reply));
                }
            });

            thread.start();
        }
        else{

            AssignmentDetails ad = currentAssignment;
            boolean isDateInRange = AppGlobals.isDateInRange(ad.availableFrom, ad.availableTo);

            if(isDateInRange){
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(AssignDetailsActivity.this);
                alertDialog.setTitle("StudentVUE");
                alertDialog.setMessage("Are you sure you want to delete file " + fileName + "?");
                alertDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        // currentAssignment is passed only to fill the parameter; the delete
                        // branch of requestDetails uses just documentGU.
                        requestDetails(currentAssignment, documentGU, true);
                    }
                });

                alertDialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

                alertDialog.create().show();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){

        super.onCreate(savedInstanceState);
        // Must precede setContentView, as in the other activities.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        this.setContentView(LayoutIds.assignDetails);//set content

        // Created before any request can run, since requestDetails may be called at the end of
        // onCreate.
        wsConnection = new WsConnection(this);

        headerView = (TextView)findViewById(ResourceIds.mainText);
        childNameView = (TextView)findViewById(ResourceIds.childName);
        gradeView = (TextView)findViewById(ResourceIds.grade);
        orgNameView = (TextView)findViewById(ResourceIds.orgName);
        periodView = (TextView)findViewById(ResourceIds.period);
        courseTitleView = (TextView)findViewById(ResourceIds.courseTitle);
        imageView = (ImageView)findViewById(ResourceIds.studentImage);
        homeButton = (Button)findViewById(ResourceIds.homeButton);
        closeButton = (Button)findViewById(ResourceIds.closeButton);

        expandableList = (ExpandableListView)findViewById(ResourceIds.expandableList);

        measureView = (TextView)findViewById(ResourceIds.measure);

        //set Activity labels
        sp = this.getSharedPreferences("MY_LANGUAGE", Context.MODE_PRIVATE);
        // Localized labels come from MY_LANGUAGE, and each falls back to the English literal given
        // here when it is missing.
        String gradeStr = sp.getString("GBGrade", "Grade");
        String detailsStr = sp.getString("iOS_Details", "Details");
        String assignmentStr = sp.getString("GBAssignment", "Assignment");
        String homeStr = sp.getString("Home", "Home");

        String periodStr = sp.getString("Period", "Period");
        String dateStr = sp.getString("Date", "Date");
        String dueDateStr = sp.getString("GBDueDate", "DueDate");
        String notesStr = sp.getString("GBNotes", "Notes");
        String typeStr = sp.getString("GBType", "Type");
        String scoreTypeStr = sp.getString("GBScoreType", "ScoreType");
        String scoreStr = sp.getString("GBScore", "Score");
        String measureStr = sp.getString("iOS_Measure", "Measure");
        String pointsStr = sp.getString("GBPoints", "Points");
        String descriptionStr = sp.getString("GBDescription", "Description");
        this.detailTitle =  sp.getString("GBAssignmentDetail", "Assignment Details");

        headerView.setText(detailsStr);
        homeButton.setText(homeStr);
        closeButton.setText("Back");
        this.periodLabel = periodStr;
        this.dateLabel = dateStr ;
        this.dueDateLabel = dueDateStr;
        this.notesLabel = notesStr;
        this.typeLabel = typeStr ;
        this.scoreTypeLabel=scoreTypeStr ;
        this.scoreLabel = scoreStr ;
        this.measureLabel=measureStr ;
        this.pointsLabel = pointsStr ;
        this.descriptionLabel = descriptionStr;

        // The activity must be started with extras. This Bundle is read at once and then reused,
        // with added keys, for every screen opened from here.
        this.arguments = getIntent().getExtras();
        childNameView.setText(arguments.getString("ChildName"));
        gradeView.setText(gradeStr + ":" + arguments.getString("Grade"));
        orgNameView.setText(arguments.getString("OrgzName"));
        periodView.setText(arguments.getString("SelectedPeriod"));
        courseTitleView.setText(arguments.getString("Title"));
        title = arguments.getString("Title");

        this.cutOffValue = arguments.getFloat("courseCutOffValueVal");

        this.requestUserId = AppGlobals.getSchoolCode();
        this.requestToken = AppGlobals.getStudentGuid();

        String path = arguments.getString("Image");
        imageData = path;

        // A missing or empty Image extra falls back to the bundled default picture. Both paths are
        // circle-cropped the same way.
        if(imageData != null && !imageData.equalsIgnoreCase("")){

            byte[] data = Base64.decode(imageData, Base64.DEFAULT);
            Bitmap bp = BitmapFactory.decodeByteArray(data, 0, data.length);
            imageView.setImageBitmap(AppGlobals.circleCrop(bp));

        }
        else{
            Bitmap bp = ((BitmapDrawable)ContextCompat.getDrawable(getBaseContext(), DrawableIds.defaultStudentImage)).getBitmap();
            imageView.setImageBitmap(AppGlobals.circleCrop(bp));
        }

        // The assignment comes from global state that must be set before this screen opens. The
        // adapter gets the same object.
        this.currentAssignment = AppGlobals.getCurrentRegistration();
        measureView.setText(this.currentAssignment.getMeasure());

        // Sel_Item is 0 when the extra is absent.
        this.adapter = new AssignDetailsAdapter(this, attachments, AppGlobals.getCurrentRegistration(), arguments.getInt("Sel_Item"));
        expandableList.setAdapter(adapter);//bind adapter

        expandableList.expandGroup(0);  //expand first group

        //homebutton listener
        homeButton.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {

                intent = new Intent(AssignDetailsActivity.this, NavigationActivity.class);
                intent.putExtras(arguments);//pass selected child details

                // CLEAR_TOP returns to an existing NavigationActivity in the task and finishes the
                // screens above it, this one included.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                startActivity(intent);

            }
        });

        //for home icon click change listener
        imageView.setOnClickListener(new OnClickListener(){

            @Override
            public void onClick(View v) {

                intent = new Intent(AssignDetailsActivity.this, NavigationActivity.class);
                intent.putExtras(arguments);//pass selected child details

                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                startActivity(intent);
            }
        });

        closeButton.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {

                // The global course list is cleared on both exits, this button and onBackPressed.
                AppGlobals.setCourseList(null);

                finish();
            }

        });

        expandableList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Returning true consumes the tap, so the user cannot collapse or expand groups;
                // only the code expands them.
                return true;
            }
        });

        String currentVersion = AppGlobals.getAppVersion();

        // Attachments are fetched only when the app version compares at or above 10.0 and the
        // assignment is flagged as having attachments.
        if(AppGlobals.compareVersions(currentVersion, "10.0") >= 0){

            if(currentAssignment.hasAttachments==true){
                requestDetails(currentAssignment, null, false);
            }
        }
    }

    @Override
    public void onBackPressed(){

        AppGlobals.setCourseList(null);

        this.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {
            // Any screen started for result that returns RESULT_OK causes a reload, whatever
            // request code it used, the standards and resource screens (code 0) included.
            requestDetails(currentAssignment, null, false);
        }
    }

    //opens the standards or resources screen for the chosen item
    public void openItemDetail(int position, int selectedItem, int resourceItem) {

        if(currentAssignment.getStandards().size() > 0 && position == selectedItem && AppGlobals.isRefreshed() ){

            intent = new Intent(AssignDetailsActivity.this, AssignStandardsDetailsActivity.class);
            arguments.putString("Title", this.title);
            arguments.putInt("AssItemSelected", position);
            intent.putExtras(arguments);
            startActivityForResult(intent, 0);
        }
        else if( position == resourceItem && currentAssignment.getResourceList() != null && currentAssignment.getResourceList().size() > 0 ){
            //resources
            intent = new Intent(AssignDetailsActivity.this, GBAssignmentResourceListActivity.class);
            arguments.putString("Title", this.title);
            arguments.putInt("AssItemSelected", position);
            arguments.putString("Measure", currentAssignment.getMeasure());
            intent.putExtras(arguments);
            startActivityForResult(intent, 0);
        }

    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before super.onDestroy, so a spinner that is still showing does
        // not outlive the window.
        AppGlobals.dismissSafely(progressDialog);
        super.onDestroy();
    }
}
