/*
 * Shows a student's report card periods and opens their attached documents. onCreate labels the
 * header from the MY_LANGUAGE preferences and the intent extras. It then fetches period data on a
 * worker thread, which stores the reply in the shared response field and signals loadHandler; that
 * handler parses the reply into ReportCardsAdapter rows on the main thread. A row tap calls
 * openDocument, which follows the same pattern with documentHandler. The reply is checked for
 * error markers, parsed into a DocumentDownloadHandler, and the local file is passed to a viewer
 * app through an ACTION_VIEW intent.
 */
package com.Fendanix.Modules.ReportCard;

import app.files.DocumentDownloadHandler;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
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
import android.view.Window;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.JallaVex.Ws.WsConnection;

import app.data.AppGlobals;
import app.data.XmlParser;

import java.io.File;
import java.util.ArrayList;

import app.resources.DrawableIds;
import app.resources.ResourceIds;
import app.resources.LayoutIds;

public class ReportCardsItemListActivity extends Activity {

    TextView titleText,childNameText, gradeText, schoolNameText;
    ImageView photoView;
    Button backButton,closeButton;
    Bundle extras;
    ListView reportCardsList;
    WsConnection wsConnection;
    /**
     * Written by whichever worker thread ran last and read by the handler it signals. A request
     * started before the previous reply is handled overwrites this field.
     */
    String response;
    String loadingMessage;
    public String nameLabel,permIdLabel,genderLabel,gradeLabel, currentSchoolLabel;
    XmlParser reportCardParser = new XmlParser();
    ArrayList reportCards;
    ProgressDialog progressDialog;
    /**
     * Kept so that onRequestPermissionsResult can retry the last requested document once storage
     * permission is granted.
     */
    String pendingDocumentGu;

    /**
     * The guid goes into the request XML exactly as given. The message code 104 sent at the end is
     * the only case documentHandler acts on.
     */
    void openDocument(String documentGu) {
        pendingDocumentGu = documentGu;
        // ProgressDialog.show already displays the dialog: indeterminate, and not cancellable by
        // the user because the last argument is false.
        progressDialog = ProgressDialog.show(ReportCardsItemListActivity.this, "Loading..", "", true, false);
        progressDialog.show();

        final String schoolCode = AppGlobals.getSchoolCode();
        final String studentGuid = AppGlobals.getStudentGuid();

        new Thread(new Runnable() {
            public void run() {
                String parms = "<Parms><DocumentGU>" + documentGu + "</DocumentGU> </Parms>";
                response = wsConnection.getReportCardDocumentData(schoolCode,studentGuid,parms);
                documentHandler.sendEmptyMessage(104);
            }
        }).start();
    }

    /**
     * Created while the activity is constructed on the main thread, so its messages run on the
     * main thread, where views can be changed.
     */
    Handler loadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Any reply without the period-data tag is treated as a server error. A parse that
            // yields zero items leaves the list without an adapter.
            if(response.indexOf("<RCReportingPeriodData")>-1) {
                reportCards = reportCardParser.parseReportCards(response);
                if(reportCards.size()>0){
                    ReportCardsAdapter reportCardsAdapter;
                    reportCardsAdapter = new ReportCardsAdapter(ReportCardsItemListActivity.this,reportCards,extras);
                    reportCardsList.setAdapter(reportCardsAdapter);
                    registerForContextMenu(reportCardsList);
                }
            }else{
                AppGlobals.showServerError(response,ReportCardsItemListActivity.this);
            }
            // Runs on both branches, so the dialog opened in onCreate is closed once the reply is
            // handled.
            progressDialog.dismiss();
        }
    };

    Handler documentHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Dismissed first so that each early return below still closes the dialog opened in
            // openDocument.
            progressDialog.dismiss();
            // Three error forms are checked in turn before any parsing: a timeout exception, an
            // exception that mentions an html start tag, and an RT_ERROR element. Each one shows
            // the server error and stops.
            if(response.indexOf("<Exception>The operation timed out")>-1) {
                AppGlobals.showServerError(response,ReportCardsItemListActivity.this);
                return;
            }
            if(response.indexOf("<Exception>")>-1 && response.indexOf("(position:START_TAG <html>")>-1) {
                AppGlobals.showServerError(response,ReportCardsItemListActivity.this);
                return;
            }
            if(response.indexOf("<RT_ERROR")>-1) {
                AppGlobals.showServerError(response,ReportCardsItemListActivity.this);
                return;
            }

            // Only message code 104 is handled; any other code gets past the checks above and does
            // nothing.
            switch (msg.what){
                case 104 :
                    DocumentDownloadHandler listing = reportCardParser.parseAssignments(ReportCardsItemListActivity.this,response);
                    if(listing!=null && listing.currentDocument!=null){

                        // An empty filePath opens nothing and shows no message, unlike a missing
                        // document, which gets the alert below.
                        if( (listing.currentDocument.filePath.length()>0)){

                            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());

                            File file = new File(listing.currentDocument.filePath);
                            MimeTypeMap mime = MimeTypeMap.getSingleton();
                            // Takes the text after the last dot: "card.pdf" gives "pdf". A name
                            // with no dot gives lastIndexOf -1, so the substring starts at 0 and
                            // the whole name is used.
                            String extension = file.getName().substring(file.getName().lastIndexOf(".")+1);
                            Intent intentNew = new Intent(Intent.ACTION_VIEW);

                            Uri u = null;
                            // Versions above N use a content Uri. The authority, packageName plus
                            // ".provider", must match a FileProvider declared in the manifest, or
                            // getUriForFile throws IllegalArgumentException.
                            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N){
                                u = FileProvider.getUriForFile(ReportCardsItemListActivity.this.getApplicationContext(), getPackageName() + ".provider", file);
                            }else{
                                u = Uri.fromFile(file);
                            }

                            String type = mime.getMimeTypeFromExtension(extension);
                            // An unknown extension falls back to a wildcard type, so any viewer
                            // app may accept the intent.
                            if(type == null)
                                type = "*/*";

                            try {
                                intentNew.setDataAndType(u, type);
                                // Lets the receiving app read the content Uri through the granted
                                // permission.
                                intentNew.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                ReportCardsItemListActivity.this.startActivity(intentNew);
                            } catch(Exception e){
                                AlertDialog.Builder builder = new AlertDialog.Builder(ReportCardsItemListActivity.this);
                                builder.setTitle("Error");
                                builder.setMessage("No program or app found to open attached file");
                                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                    }
                                });

                                AlertDialog alert = builder.create();
                                alert.show();
                            }
                        }
                    } else {
                        // Reached when parsing gives no listing or a listing without a current
                        // document.
                        AlertDialog.Builder builder = new AlertDialog.Builder(ReportCardsItemListActivity.this);
                        builder.setTitle("Error");
                        builder.setMessage("File is not available");
                        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });

                        AlertDialog alert = builder.create();
                        alert.show();
                        break;

                    }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Must come before setContentView; requesting a window feature after content is added
        // throws an exception.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(LayoutIds.activity_report_cards_item_list);

        wsConnection = new WsConnection(this);

        titleText = (TextView)findViewById(ResourceIds.title_text);
        childNameText = (TextView)findViewById(ResourceIds.name_text);
        gradeText = (TextView)findViewById(ResourceIds.grade_text);
        schoolNameText = (TextView)findViewById(ResourceIds.school_name_text);

        photoView = (ImageView)findViewById(ResourceIds.photo_image);
        backButton = (Button)findViewById(ResourceIds.back_button);
        closeButton = (Button)findViewById(ResourceIds.home_button);
        reportCardsList = (ListView)findViewById(ResourceIds.report_cards_list);

        // Labels come from the MY_LANGUAGE preferences, with English defaults. Copies of the
        // labels are kept in the public label fields.
        SharedPreferences prefs = getSharedPreferences("MY_LANGUAGE",0);
        String grade = prefs.getString("GBGrade" ,"Grade");
        String navigation = prefs.getString("Navigation" ,"Navigation");
        String home = prefs.getString("Home" ,"Home");

        String name = prefs.getString("MyName" ,"Name");
        String permId = prefs.getString("iOS_PermID" ,"PermID");
        String gender = prefs.getString("iOS_Gender" ,"Gender");
        String currentSchool = prefs.getString("iOS_CurrentSchool" ,"Current School");
        String loadingMsg = prefs.getString("iOS_LoadingPleaseWait" ,"Loading... Please Wait");

        gradeText.setText(grade);
        backButton.setText(navigation);
        closeButton.setText(home);

        nameLabel = name;
        permIdLabel = permId;
        genderLabel = gender;
        gradeLabel = grade;
        currentSchoolLabel = currentSchool;

        loadingMessage = loadingMsg;

        // The launching intent must carry extras, because ChildName, Grade, OrgzName, Image and
        // ChildId are read from them. A missing ChildId reads as 0.
        extras = getIntent().getExtras();
        childNameText.setText(extras.getString("ChildName"));
        // Replaces the text set just above with the label plus the grade from the extras, for
        // example "Grade:5".
        gradeText.setText(gradeLabel + ":" + extras.getString("Grade"));
        schoolNameText.setText(extras.getString("OrgzName"));

        String base64Image = extras.getString("Image");
        // A missing or empty Image extra falls back to the default photo; both paths pass the
        // bitmap through circleCrop.
        if(base64Image==null || base64Image.equalsIgnoreCase("")) {
            Bitmap photoBitmap = ((BitmapDrawable)ContextCompat.getDrawable(getBaseContext(), DrawableIds.default_photo)).getBitmap();
            photoView.setImageBitmap(AppGlobals.circleCrop(photoBitmap));
        } else{
            byte[] decodedString = Base64.decode(base64Image, Base64.DEFAULT);
            // decodeByteArray returns null when the decoded bytes are not an image.
            Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
            photoView.setImageBitmap(AppGlobals.circleCrop(decodedByte));
        }

        final String schoolCode = AppGlobals.getSchoolCode();
        final String studentGuid = AppGlobals.getStudentGuid();

        // The dialog stays on screen until loadHandler dismisses it after the reply arrives.
        progressDialog = ProgressDialog.show(this, this.loadingMessage, "", true, false);
        progressDialog.show();
        new Thread(new Runnable() {
            public void run()
            {
                // Runs off the main thread; the reply goes into response, and loadHandler is
                // signalled to handle it on the main thread.
                response = wsConnection.getReportCardInitialData(extras.getInt("ChildId"),schoolCode,studentGuid);
                loadHandler.sendEmptyMessage(0);
            }
        }).start();

        // The back button, the photo and the home button all just close this activity.
        backButton.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                ReportCardsItemListActivity.this.finish();
            }
        });
        photoView.setOnClickListener(new ImageView.OnClickListener() {
            public void onClick(View v) {
                ReportCardsItemListActivity.this.finish();
            }
        });
        closeButton.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                ReportCardsItemListActivity.this.finish();
            }
        });
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            // Request code 5 resumes the document whose guid was saved by openDocument. A denial
            // shows a toast, and nothing is opened.
            case 5: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    openDocument(pendingDocumentGu);

                } else {
                    Toast.makeText(this, "Storage Permission: In order to view report card, please enable storage option in Android App permission." ,Toast.LENGTH_LONG).show();
                }
                return;
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Closes any dialog that is still showing when the activity is destroyed while a request
        // is pending.
        AppGlobals.dismissSafely(progressDialog);
        super.onDestroy();
    }
}
