/*
 * Shows a student's Special Ed entries and opens their attached documents. onCreate fills the
 * header from localized preference labels and Intent extras, then loads the data on a worker
 * thread. dataHandler parses the reply and either fills the list through SpecialEdAdapter or shows
 * an empty-state message. A row tap leads through DocumentClickListener to downloadDocument, which
 * fetches the file on another thread. documentHandler then opens the file with an ACTION_VIEW
 * Intent. Both threads share the response field and progressDialog, and each hands control back
 * through its own Handler on the main thread.
 */
package com.Fendanix.Modules.SpecialEd;

import app.files.DocumentDownloadHandler;
import app.files.DocumentInfo;

import app.specialed.SpecialEdData;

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
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.JallaVex.Ws.WsConnection;

import app.data.AppGlobals;
import app.data.XmlParser;

import java.io.File;
import java.util.ArrayList;

import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.ResourceIds;

public class SpecialEdActivity extends Activity {
    TextView titleView;
    TextView childNameView;
    TextView messageView;
    TextView schoolView;
    TextView gradeView;
    ImageView avatarView;
    ImageView emptyIconView;
    ListView listView;
    Button backButton;
    Button homeButton;
    Bundle extras;
    WsConnection connection;
    /**
     * Written by the load thread and the download thread; each then signals its own handler, which
     * reads it on the main thread.
     */
    String response;
    XmlParser parser = new XmlParser();
    SpecialEdData data;

    String noDataMessage;
    ProgressDialog progressDialog;

    /**
     * Despite their names, these fields and loadingText hold localized label strings read in
     * onCreate, not data about the student.
     */
    public String studentName;
    public String permId;
    public String gender;
    public String gradeLabel;
    public String schoolName;
    String loadingText;

    String pendingNote = "";
    String pendingText = "";
    String pendingText2 = "";
    String extraText = "";

    /**
     * Raw list of SpecialEdItem objects; SpecialEdAdapter casts each entry back.
     */
    ArrayList items;

    /**
     * Runs on the main thread after the load thread stores response. A reply matching neither
     * branch only closes the progress dialog.
     */
    Handler dataHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (response.indexOf("SpecialEdData")>-1) {
                data = parser.parseSpecialEdData(response);

                // A missing parse result or a null item list is treated as an empty list, so the
                // empty-state branch handles both.
                if ((data != null) && (data.items != null)) {
                    items = data.items;
                } else {
                    items = new ArrayList();
                }

                if (items.size() > 0) {
                    // Shrinks the empty-state layout to 0 by 0 instead of hiding it, so the list
                    // gets the screen.
                    RelativeLayout layout = (RelativeLayout) findViewById(ResourceIds.emptyLayout);
                    ViewGroup.LayoutParams mParams = layout.getLayoutParams();
                    mParams.width = 0;
                    mParams.height = 0;
                    layout.setLayoutParams(mParams);

                    SpecialEdAdapter ad = new SpecialEdAdapter(SpecialEdActivity.this, items, extras);
                    listView.setAdapter(ad);

                    registerForContextMenu(listView);
                } else {
                    RelativeLayout layout = (RelativeLayout) findViewById(ResourceIds.emptyLayout);

                    // With no items, the empty-state layout keeps its size and shows the
                    // not-a-Special-Ed-student text prepared in onCreate.
                    messageView = (TextView)findViewById(ResourceIds.emptyMessageText);
                    emptyIconView = (ImageView)findViewById(ResourceIds.emptyImage);
                    messageView.setText(noDataMessage);
                }
            }
            else if (response.indexOf("<RT_ERROR")>-1){
                // Skips ERROR_MESSAGE= and its opening quote and ends one before the first > in
                // the reply; ERROR_MESSAGE="X"> yields X.
                int st = response.indexOf("ERROR_MESSAGE=")+15;
                int end = response.indexOf(">")-1;
                String ErrorMessage = response.substring(st, end);
                String checkString ="GetSpecialEdData is not a valid method.";
                // This exact message, compared ignoring case, gets a plain explanation; any other
                // error text goes to AppGlobals.showServerError.
                if (ErrorMessage.equalsIgnoreCase(checkString)) {
                    AlertDialog.Builder builder3 = new AlertDialog.Builder(SpecialEdActivity.this);
                    builder3.setTitle("Error");
                    builder3.setMessage("Data is not available. Please contact your school.");
                    builder3.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    AlertDialog alert3 = builder3.create();
                    alert3.show();
                } else {
                    AppGlobals.showServerError(response, SpecialEdActivity.this);
                }
            }
            // Dismissed after either branch, closing the dialog opened in onCreate.
            progressDialog.dismiss();
        }
    };

    /**
     * Takes a server-side file path, reads the credentials from the Intent extras on each call,
     * and fetches the document on a worker thread. It hands over to documentHandler with what set
     * to 104.
     */
    void downloadDocument(final String path){
        final String username = extras.getString("username");
        final String password = extras.getString("password");
        final String urlString = extras.getString("urlstring");

        // Replaces the reference to any earlier dialog; documentHandler dismisses the one shown
        // here.
        progressDialog = ProgressDialog.show(SpecialEdActivity.this, "Loading..", "", true, false);
        progressDialog.show();
        Thread myThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // CDATA keeps characters such as & or < in the path from breaking the XML
                // parameters.
                String params = "<Parms><FilePath><![CDATA["+path+"]]></FilePath> </Parms>";
                response = connection.getAttachedDocContent(username,password, urlString, params);
                documentHandler.sendEmptyMessage(104);
            }
        });
        myThread.start();
    }

    /**
     * Dismisses the progress dialog first, so it is gone before any error dialog or viewer
     * appears. Timeouts, HTML replies and RT_ERROR replies all go to AppGlobals.showServerError.
     */
    Handler documentHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            progressDialog.dismiss();

            if (response.indexOf("<Exception>The operation timed out")>-1){
                AppGlobals.showServerError(response, SpecialEdActivity.this);
            }
            else if (response.indexOf("<Exception>")>-1 && response.indexOf("(position:START_TAG <html>") > -1 ){
                AppGlobals.showServerError(response, SpecialEdActivity.this);
            }
            else if (response.indexOf("<RT_ERROR")>-1){
                AppGlobals.showServerError(response, SpecialEdActivity.this);
            }
            else {
                // Only 104, the value downloadDocument sends, opens a file; other values show
                // nothing.
                if (msg.what == 104) {
                    DocumentDownloadHandler handler = parser.parseAssignments(SpecialEdActivity.this, response);
                    if ((handler != null) && (handler.currentDocument != null)) {
                        DocumentInfo info = handler.currentDocument;
                        // An empty filePath shows neither a viewer nor a dialog.
                        if (info.filePath.length() > 0) {
                            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                            StrictMode.setVmPolicy(builder.build());

                            File file = new File(handler.currentDocument.filePath);
                            String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                                    handler.currentDocument.fileName.substring(handler.currentDocument.fileName.lastIndexOf(".")+1));
                            if (mime == null) mime = "*/*";

                            try {
                                Uri path = null;
                                // Above API 24, the file is shared through a FileProvider whose
                                // authority is the package name plus .provider. getUriForFile
                                // throws if no such provider covers the file, and that lands in
                                // the catch below.
                                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
                                    path = FileProvider.getUriForFile(SpecialEdActivity.this.getApplicationContext(),
                                            getPackageName() + ".provider", file);
                                }
                                else{
                                    path = Uri.fromFile(file);
                                }
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setDataAndType(path, mime);
                                // Lets the receiving viewer read the content Uri granted by the
                                // FileProvider.
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                startActivity(intent);
                            } catch (Exception e) {
                                // Any failure in the block, including no app that can handle the
                                // type, is reported as no app found.
                                AlertDialog.Builder builder3 = new AlertDialog.Builder(SpecialEdActivity.this);
                                builder3.setTitle("Error");
                                builder3.setMessage("No program or app found to open attached file");
                                builder3.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                    }
                                });
                                AlertDialog alert3 = builder3.create();
                                alert3.show();
                            }
                        }
                    } else {
                        // Shown when parsing yields no handler or no current document.
                        AlertDialog.Builder builder3 = new AlertDialog.Builder(SpecialEdActivity.this);
                        builder3.setTitle("Error");
                        builder3.setMessage("File is not available");
                        builder3.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
                        AlertDialog alert3 = builder3.create();
                        alert3.show();
                    }
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(LayoutIds.specialEd);

        connection = new WsConnection(this);
        titleView = (TextView)findViewById(ResourceIds.titleText);
        childNameView = (TextView)findViewById(ResourceIds.nameText);
        gradeView = (TextView)findViewById(ResourceIds.gradeText);
        schoolView = (TextView)findViewById(ResourceIds.schoolText);
        avatarView = (ImageView)findViewById(ResourceIds.photoImage);
        backButton = (Button)findViewById(ResourceIds.navigationButton);
        homeButton = (Button)findViewById(ResourceIds.homeButton);

        listView = (ListView)findViewById(ResourceIds.specialEdList);

        // Each label comes from the MY_LANGUAGE preferences, with an English default when no
        // translation is stored.
        SharedPreferences prefs = getSharedPreferences(
                "MY_LANGUAGE", Context.MODE_PRIVATE);

        String GBGrade = prefs.getString("GBGrade", "Grade");
        String Navigation = prefs.getString("Navigation", "Navigation");
        String Home= prefs.getString("Home", "Home");
        String MyName = prefs.getString("MyName", "Name");
        String iOS_PermID = prefs.getString("iOS_PermID", "PermID");
        String iOS_Gender = prefs.getString("iOS_Gender", "Gender");
        String iOS_CurrentSchool = prefs.getString("iOS_CurrentSchool", "Current School");
        String iOS_LoadingPleaseWait = prefs.getString("iOS_LoadingPleaseWait", "Loading... Please Wait");

        String NavSped = prefs.getString("NavSped", "Special Ed");
        this.titleView.setText(NavSped);
        String IOS_StudentisnotaSpecialEdStudent = prefs.getString("IOS_StudentisnotaSpecialEdStudent", "Student is not a Special Ed Student");
        this.noDataMessage = IOS_StudentisnotaSpecialEdStudent;

        this.gradeView.setText(GBGrade);
        this.backButton.setText(Navigation);
        this.homeButton.setText(Home);

        this.studentName = MyName; this.permId = iOS_PermID; this.gender = iOS_Gender; this.gradeLabel = GBGrade; this.schoolName = iOS_CurrentSchool; this.loadingText = iOS_LoadingPleaseWait;

        extras = getIntent().getExtras();
        childNameView.setText(extras.getString("ChildName"));
        // Replaces the bare label set above with label, colon and grade extra, e.g. Grade:10.
        this.gradeView.setText(gradeLabel + ":" + extras.getString("Grade"));
        this.schoolView.setText(extras.getString("OrgzName"));

        // A null or empty Image extra uses the default photo; otherwise the extra is Base64 text
        // decoded to bytes, then to a Bitmap. Both paths are circle-cropped.
        String image = extras.getString("Image");
        if (image == null || image.equalsIgnoreCase("")){
            Bitmap bitmap;
            BitmapDrawable bitmapDrawable = ((BitmapDrawable)ContextCompat.getDrawable(getBaseContext(), DrawableIds.defaultPhoto));
            bitmap = bitmapDrawable .getBitmap();

            avatarView.setImageBitmap(AppGlobals.circleCrop(bitmap));
        }
        else {
            byte[] imageAsBytes = Base64.decode(image, Base64.DEFAULT);
            Bitmap bitmap = BitmapFactory.decodeByteArray(imageAsBytes, 0, imageAsBytes.length);
            avatarView.setImageBitmap(AppGlobals.circleCrop(bitmap));
        }

        // Read on the main thread and captured as finals so the load thread can use them.
        final String Value = AppGlobals.getSchoolCode();
        final String Key = AppGlobals.getStudentGuid();

        progressDialog = ProgressDialog.show(SpecialEdActivity.this, loadingText, "", true, false);
        progressDialog.show();
        // ChildId falls back to 0 if it is absent; dataHandler receives what set to 0.
        Thread myThread = new Thread(new Runnable() {
            public void run() {
                response = connection.getSpecialEdData(extras.getInt("ChildId"), Value, Key);
                dataHandler.sendEmptyMessage(0);
            }
        });
        myThread.start();
        // Back, the avatar and Home each just finish this activity.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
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
        // progressDialog may still be showing if the activity is destroyed while a load or
        // download runs.
        AppGlobals.dismissSafely(progressDialog);
        super.onDestroy();
    }
}
