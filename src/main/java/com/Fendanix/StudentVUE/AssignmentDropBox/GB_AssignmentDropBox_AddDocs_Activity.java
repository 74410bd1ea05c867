/*
 * Lets a student collect photos from the camera or the gallery and turn them into a PDF with one
 * image per page. The PDF is then saved and uploaded through WsConnection, emailed, or handed back
 * to the caller. Each image is scaled to a fixed width and written as imgN_temp.png into a
 * Downloads subfolder, and a DocumentInfo for it is appended to images, which backs the ListView.
 * Making a PDF runs confirmAction, then promptFileName, then generatePdf, which loads one WebView
 * per image with HTML from buildPageHtml and, after a fixed delay, has renderPages draw each view
 * onto a page. The upload runs on a background thread, leaves its reply in serviceResponse and
 * signals responseHandler, which checks the reply on the main thread.
 */
package com.Fendanix.StudentVUE.AssignmentDropBox;

import app.files.DocumentInfo;
import app.files.DocumentListAdapter;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ImageDecoder;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.pdf.PdfDocument;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.print.PrintAttributes;
import android.print.pdf.PrintedPdfDocument;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.JallaVex.Ws.WsConnection;

import app.data.AppGlobals;
import app.data.XmlParser;

import logging.Logger;
import encoding.FileEncoder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import app.resources.DrawableIds;
import app.resources.ResourceIds;
import app.resources.LayoutIds;

/**
 * The launching intent must carry an extras bundle with a non-null Measure string, because
 * onCreate reads the extras and strips Measure without null checks; the other string extras may be
 * missing and then show as null text.
 */
public class GB_AssignmentDropBox_AddDocs_Activity extends Activity  {

    TextView nameView;
    TextView gradeView;
    TextView orgzView;
    XmlParser dataHelper  = new XmlParser();
    TextView headerView;
    TextView emailButton;
    SharedPreferences sharedPreferences;
    Bundle b;
    String  teacherId;
    String wsUser;
    String wsPassword;
    WsConnection ws;
    Button b1; //back button
    ImageButton b2; //Access Camera
    ImageButton b3; //Access Photo Library
    ImageButton b4; //Save PDF
    ImageButton uploadButton;
    ImageView studentImage;
    String studentId;
    String childName;
    ProgressDialog progressDialog;
    /**
     * Written by the upload thread and read by responseHandler once message 100 arrives. It starts
     * empty, so none of the error substrings match before a reply exists.
     */
    String serviceResponse = "";
    ListView list;
    /**
     * Holds DocumentInfo entries in the order they were added. An index here is both the list row
     * position passed to confirmRemovePicture and the PDF page number minus one.
     */
    List images = new ArrayList<>();
    /**
     * Suffix for the next image file name. It only grows, and only after an image is stored, so
     * removing a picture never frees its number: after img0 and img1, removing img0 still leaves
     * img2 as the next name.
     */
    int nextImageNo = 0;
    Uri pickedImageUri;
    /**
     * Set from the launchedFromSynergyMail extra. When true, upload and email stay hidden and a
     * save returns the PDF name to the caller instead of uploading it.
     */
    boolean fromSynergyMail = false;
    TextView attachLabel;
    String gradeBookId;
    String title;
    String measure;
    /**
     * mHandler1 and r are kept as fields so responseHandler can remove the pending render runnable
     * before it finishes the activity.
     */
    Handler mHandler1;
    Runnable r;
    /**
     * Starts as the Measure extra reduced to letters, digits and spaces. promptFileName appends a
     * timestamp, then the user's edited text replaces it, and generatePdf adds .pdf to get the
     * output file name.
     */
    String baseFileName = "";
    String orgzName = "";

    /**
     * Both the hardware back key and the on-screen back button just finish, so unless setResult
     * ran earlier the caller receives the default RESULT_CANCELED.
     */
    @Override
    public void onBackPressed() {
        closeActivity();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(LayoutIds.addDocsActivity);
        ws = new WsConnection(this);
        nameView = (TextView) findViewById(ResourceIds.childNameText);
        b1 = (Button) findViewById(ResourceIds.backButton);
        headerView = (TextView) findViewById(ResourceIds.headerText);
        b4 = (ImageButton) findViewById(ResourceIds.savePdfButton);
        attachLabel = (TextView) findViewById(ResourceIds.attachLabel);
        list = (ListView) findViewById(ResourceIds.imageList);
        headerView = (TextView) findViewById(ResourceIds.headerText);
        b2 = (ImageButton) findViewById(ResourceIds.cameraButton);
        b3 = (ImageButton) findViewById(ResourceIds.photoLibraryButton);
        uploadButton = (ImageButton) findViewById(ResourceIds.uploadButton);
        emailButton = (TextView) findViewById(ResourceIds.emailButton);
        gradeView = (TextView) findViewById(ResourceIds.gradeText);
        orgzView = (TextView) findViewById(ResourceIds.orgzNameText);
        studentImage = (ImageView) findViewById(ResourceIds.studentImage);
        sharedPreferences = getSharedPreferences("MY_LANGUAGE", Context.MODE_PRIVATE);
        wsUser = AppGlobals.getSchoolCode();
        wsPassword = AppGlobals.getStudentGuid();
        // The same bundle is kept in the field b and used locally. A missing extras bundle would
        // fail on the first getString.
        Bundle extras = b = getIntent().getExtras();
        orgzName = extras.getString("OrgzName");
        studentId = extras.getString("GBStudentID");
        teacherId = extras.getString("GBTeacherID");
        gradeBookId = extras.getString("GBGradeBookID");
        nameView.setText(extras.getString("ChildName"));
        childName = extras.getString("ChildName");
        title = extras.getString("Title");
        measure = extras.getString("Measure");
        orgzView.setText(orgzName);
        gradeView.setText("Grade: " + extras.getString("Grade"));
        // The Image extra is a Base64-encoded picture. When it is absent or empty, the bundled
        // default drawable is used instead, and both paths are cropped to a circle by
        // AppGlobals.circleCrop.
        String imageString = extras.getString("Image");
        if (imageString != null && !imageString.equalsIgnoreCase("")) {
            byte[] imageAsBytes = Base64.decode(imageString, Base64.DEFAULT);
            Bitmap bmpStudentBitmap = BitmapFactory.decodeByteArray(
                    imageAsBytes, 0, imageAsBytes.length);
            studentImage.setImageBitmap(AppGlobals.circleCrop(bmpStudentBitmap));
        } else {
            // This local b hides the Bundle field b only inside this branch.
            Bitmap b = ((BitmapDrawable) ContextCompat.getDrawable(getBaseContext(), DrawableIds.defaultStudentImage)).getBitmap();
            studentImage.setImageBitmap(AppGlobals.circleCrop(b));
        }

        // Launched for mail, the header asks for a photo. Otherwise it shows Title and Measure
        // joined by a dash, for example Homework-Lab 3.
        if(extras.getBoolean("launchedFromSynergyMail")){
            fromSynergyMail = true;
            headerView.setText("Take Photo or Select from Library");
        }
        else {
            headerView.setText(extras.getString("Title") + "-" + extras.getString("Measure"));
        }

        String tempBase = extras.getString("Measure");
        // Every character other than ASCII letters, digits and space is dropped, so a Measure of
        // "Lab #3: Cells!" becomes "Lab 3 Cells".
        baseFileName = tempBase.replaceAll("[^A-Za-z0-9 ]", "");

        // Output controls start hidden and are shown only once images holds at least one entry, by
        // onActivityResult or confirmRemovePicture.
        attachLabel.setVisibility(View.INVISIBLE);
        b4.setVisibility(View.INVISIBLE);
        uploadButton.setVisibility(View.INVISIBLE);
        emailButton.setVisibility(View.INVISIBLE);
        b1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                closeActivity();
            }
        });

        b2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                takePhoto();
            }
        });

        b3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                pickPhoto();
            }
        });

        // Save and email share one confirmation and naming flow and differ only in the boolean
        // passed along.
        b4.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                confirmAction(false);
            }
        });

        emailButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                confirmAction(true);
            }
        });

        if (AppGlobals.isDebugMode()) {
            uploadButton.setVisibility(View.INVISIBLE);
            emailButton.setVisibility(View.INVISIBLE);
        }
    }

    public void closeActivity() {
        finish();
    }

    /**
     * Only Yes continues to promptFileName, carrying the same email flag. No dismisses the dialog
     * and leaves all state unchanged.
     */
    private void confirmAction(final boolean email) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("StudentVUE");
        if(email){
            builder.setMessage("Are you sure you want to email PDF?");
        }
        else  {
            builder.setMessage("Are you sure you want to save?");
        }
        builder.setPositiveButton("Yes",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        try {
                            promptFileName(email);
                        } catch (ActivityNotFoundException exp) {
                        }
                    }
                });
        builder.setNegativeButton("No",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Builds the HTML for one PDF page. The first table shows the image at a fixed 580px width
     * from a file URL in the Downloads subfolder, so the PNG written by onActivityResult must
     * still exist there. The second table is a caption with childName, orgzName and the 1-based
     * page number. When d.fileName is null the body stays empty and only the wrapper document is
     * returned.
     */
    private String buildPageHtml(DocumentInfo d, int pageNo){
        String html  = "";
        String srcUrl = "";
        String content = "";
        String filename = d.fileName;
        String contentStyle = "";
        if(filename != null){
            // The folder is created on demand here and wherever else it is used, so no single
            // method has to run first.
            File sdCard = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS + "/StudentVUE");
            if(!sdCard.exists()) {
                sdCard.mkdirs();
            }
            String absolutePath;
            try {
                File newFile = new File(sdCard, filename);
                absolutePath = newFile.getAbsolutePath();

                contentStyle = "width:580px; height:auto;";

                srcUrl = "file://" + absolutePath;
                content = "<table width=\"600\" height=\"700\" border=\"0\" cellspacing=\"1\" cellpadding=\"1\" class=\"t1\"> <tbody> <tr><td><img src=\"" + srcUrl + "\" alt=\"\" style=\"" + contentStyle + "\"></td></tr></tbody></table>";
                content += "<table width=\"600\" height=\"700\" border=\"0\" cellspacing=\"1\" cellpadding=\"1\" class=\"t1\"> <tbody> <tr><td>" +
                        childName +" " + orgzName + "  Page:"+ pageNo +"</td></tr></tbody></table>";
                html = content;
            }catch(Exception ignored){}
        }

        // The page body is wrapped in a fixed HTML 4.01 document declared as UTF-8, with empty
        // paragraphs before and after it.
        return "<!DOCTYPE html PUBLIC\"-//W3C//DTD HTML 4.01//EN\" \"http://www.w3.org/TR/html4/strict.dtd\"><html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\"> <meta http-equiv=\"Content-Style-Type\" content=\"text/css\"> <title></title><meta name=\"Generator\" content=\"Cocoa HTML Writer\"><meta name=\"CocoaVersion\" content=\"1038.35\"><style type=\"text/css\"> </style> </head><body><p class=\"p1\"></p>" + html + "<p class=\"p1\"><br></p></body></html>".toString();
    }

    private void promptFileName(final boolean email) {
        // A yyyyMMdd_HHmmss stamp is added to whatever baseFileName holds now. After a first
        // prompt that is the previous final name, so stamps build up over repeated saves: "Lab 3
        // Cells" plus eight date digits, an underscore and six time digits.
        baseFileName = baseFileName + new SimpleDateFormat("yyyyMMdd_HHmmss").format(Calendar.getInstance().getTime());
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Enter File Name:");
        builder.setMessage("");

        // The proposed name is shown in an editable field so the user can keep or replace it.
        final EditText input = new EditText(this);
        input.setTextColor(Color.WHITE);
        input.setText(baseFileName);
        builder.setView(input);

        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                // The typed text is taken as it stands and becomes the PDF name once generatePdf
                // appends .pdf. Cancel leaves baseFileName holding the stamped value.
                String val = input.getText().toString();
                Logger.log("Filename : " + val);
                baseFileName = val;
                generatePdf(email);
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        builder.show();
    }

    /**
     * Without camera permission it asks for it under request code 6, and
     * onRequestPermissionsResult calls takePhoto again on grant. With permission it creates the
     * target file, exposes it through the FileProvider authority made of the package name plus
     * ".provider", and starts the camera for request 102. The write-URI grant lets the camera app
     * store the photo straight into that file, where onActivityResult looks for it.
     */
    private void takePhoto(){
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.CAMERA}, 6);
        }
        else {
            // Installs a VmPolicy built with no settings, which replaces any process-wide VM
            // policy set earlier.
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
            Context context = getApplicationContext();
            // The name depends on nextImageNo before the capture. onActivityResult
            // rebuilds the same name to find the file, so nextImageNo must not change while the
            // camera is open.
            String newImageName = "img" + nextImageNo + "_temp.png";

            //image saved to external storage
            File sdCard = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS + "/StudentVUE");
            if(!sdCard.exists()) {
                sdCard.mkdirs();
            }
            // createNewFile only makes an empty file when none exists. A leftover file of the same
            // name is kept and passed to the camera, and an IOException here is swallowed.
            File photo = new File(sdCard, newImageName);
            try {
                photo.createNewFile();
            }catch(IOException ignored){}
            Uri contentUri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", photo);
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            cameraIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, contentUri);
            startActivityForResult(cameraIntent, 102);
        }
    }

    /**
     * Below API 29 the picker is opened only once WRITE_EXTERNAL_STORAGE is granted, which is
     * requested under code 5. From API 29 the gallery opens directly. Either way the pick returns
     * to onActivityResult as request 103.
     */
    private void pickPhoto() {
        if (Build.VERSION.SDK_INT < 29) //scoped storage
        {
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                    PackageManager.PERMISSION_GRANTED) {

                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        5);

            } else {
                Intent gallery = new Intent(
                        Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(gallery, 103);
            }
        }
        else {
            Intent gallery =
                    new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(gallery, 103);
        }
    }

    /**
     * Each code retries the action that asked for permission once it is granted. A denial, or a
     * cancelled request that gives an empty grantResults, only shows a long toast.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 5:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    pickPhoto();

                } else {
                    Toast.makeText(this, "Storage Permission: In order to view pick a file " +
                            "to upload, please enable storage option in Android App permission.", Toast.LENGTH_LONG).show();
                }
                return;
            // Case 6 is the last case, so control leaves the switch without a return.
            case 6:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    takePhoto();

                } else {
                    Toast.makeText(this, "Camera Permission: In order to take a photo, please " +
                            "enable camera option in Android App permission.", Toast.LENGTH_LONG).show();
                }
        }
    }

    /**
     * Asks before removing the entry at position. position must be a valid index into images,
     * since List.remove throws IndexOutOfBoundsException otherwise. The PNG on disk is left in
     * place and nextImageNo is not lowered.
     */
    public void confirmRemovePicture(final int position) {
        final String titleStr = "StudentVUE";
        String msg = "Are you sure you want to remove picture?";
        final String yes = "Yes";
        final String no = "No";
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(titleStr);
        builder.setMessage(msg);
        builder.setPositiveButton(yes,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        try {
                            // Remove the picture and refresh the list
                            images.remove(position);
                            // A new adapter is built over the same list rather than refreshing the
                            // old one, and the list is registered for a context menu again.
                            DocumentListAdapter resourceAdapter = new DocumentListAdapter(GB_AssignmentDropBox_AddDocs_Activity.this, images);
                            list.setAdapter(resourceAdapter);
                            registerForContextMenu(list);
                            // These visibility rules match those at the end of onActivityResult:
                            // an empty list hides every output control, and the mail mode hides
                            // upload and email and relabels the attach text.
                            if(images.size() == 0){
                                b4.setVisibility(View.INVISIBLE);
                                attachLabel.setVisibility(View.INVISIBLE);
                                uploadButton.setVisibility(View.INVISIBLE);
                                emailButton.setVisibility(View.INVISIBLE);
                            }
                            else{
                                b4.setVisibility(View.VISIBLE);
                                attachLabel.setVisibility(View.VISIBLE);
                                if(fromSynergyMail){
                                    uploadButton.setVisibility(View.INVISIBLE);
                                    emailButton.setVisibility(View.INVISIBLE);
                                    attachLabel.setText("Attach");
                                }
                                else{
                                    uploadButton.setVisibility(View.VISIBLE);
                                    emailButton.setVisibility(View.VISIBLE);
                                }
                            }
                        } catch (ActivityNotFoundException exp) {
                        }
                    }
                });
        builder.setNegativeButton(no,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();

                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Adds one WebView per image to the pdfContainer layout and loads each with its page HTML. It
     * then shows a progress dialog and posts the render-and-output runnable for 4000 ms later on
     * the main thread. Nothing waits for the pages to finish loading, so the delay is the only gap
     * between loading and drawing.
     */
    void generatePdf(final boolean sendEmail){
        ArrayList imageViews = new ArrayList(images.size());
        RelativeLayout layout = (RelativeLayout)findViewById(ResourceIds.pdfContainer);
        // US Letter, colour, 72 by 72 resolution and no margins. renderPages then supplies its own
        // page size for each page it starts.
        PrintAttributes attributes = new PrintAttributes.Builder()
                .setColorMode(PrintAttributes.COLOR_MODE_COLOR)
                .setMediaSize(PrintAttributes.MediaSize.NA_LETTER)
                .setResolution(new PrintAttributes.Resolution("key1", Context.PRINT_SERVICE, 72, 72))
                .setMinMargins(PrintAttributes.Margins.NO_MARGINS)
                .build();

        final PrintedPdfDocument document = new PrintedPdfDocument(this, attributes);

        for (int i = 0; i < images.size(); i++) {
            WebView content = new WebView(this);
            // View ids run 0 to n-1 and line up with indices in images and imageViews.
            content.setId(i);
            ViewGroup.LayoutParams l = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

            // The minimum size works out to 611 by 792. The width matches the 611 px width that
            // onActivityResult scales every image to.
            content.setMinimumWidth(792 - 181);
            content.setMinimumHeight(1024 - 232);
            content.setLayoutParams(l);
            layout.addView(content);
            imageViews.add(content);
        }
        try{
            for(int i=0; i < images.size(); i++){
                WebView wv = (WebView)imageViews.get(i);
                DocumentInfo d = (DocumentInfo)images.get(i);
                // Pages are numbered from 1 in the caption, so index 0 prints as Page:1.
                String content = buildPageHtml(d, i+1);
                wv.clearCache(true);
                File sdCard = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS + "/StudentVUE");
                if(!sdCard.exists()) {
                    sdCard.mkdirs();
                }
                // The base URL is the same folder that holds the images, which the page HTML
                // refers to by file URL. File access and the other settings are applied after the
                // load call starts.
                wv.loadDataWithBaseURL(sdCard.getAbsolutePath(), content, "text/html", "charset=UTF-8", null);

                WebSettings setting = wv.getSettings();
                setting.setBuiltInZoomControls(false);
                setting.setUseWideViewPort(true);
                setting.setJavaScriptEnabled(true);
                setting.setSupportMultipleWindows(true);
                setting.setJavaScriptCanOpenWindowsAutomatically(true);
                setting.setLoadsImagesAutomatically(true);
                setting.setDomStorageEnabled(true);
                setting.setLoadWithOverviewMode(true);
                setting.setAllowFileAccess(true);
            }

        }catch (Exception e){}

        progressDialog =  ProgressDialog.show(this, "Generating PDF..", "", true, false);
        progressDialog.show();
        // filename is fixed here and captured by the runnable and the upload thread. For example,
        // a typed name of "Lab 3 Cells" gives "Lab 3 Cells.pdf".
        String filename = baseFileName + ".pdf";

        // The pages are drawn into the PDF after a delay so the WebViews can load their content
        mHandler1 = new Handler();
        // Runs on the main thread after the delay. It renders every page, writes the PDF into the
        // Downloads subfolder, and then does one of three things: opens an email chooser, returns
        // the name to the mail caller, or starts the upload. If creating or writing the file
        // throws, the dialog is dismissed and none of the three happens.
        r = new Runnable() {
            @Override
            public void run() {
                renderPages(imageViews, document);
                File sdCard = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS + "/StudentVUE");
                if(!sdCard.exists()) {
                    sdCard.mkdirs();
                }
                File newFile = null;
                try {
                     newFile = new File(sdCard, filename);
                    if(!sdCard.exists()){
                        sdCard.mkdirs();
                    }
                    FileOutputStream fos = new FileOutputStream(newFile);
                    document.writeTo(fos);
                    document.close();
                    fos.close();
                }catch(Exception e){
                    progressDialog.dismiss();
                    return;
                }

                if(sendEmail){
                    Intent emailIntent = new Intent(Intent.ACTION_SEND);
                    Uri localFile;
                    File file1 = new File(sdCard, filename);
                    // From API 24 the PDF is shared as a FileProvider content URI, and on older
                    // versions as a plain file URI.
                    localFile = Build.VERSION.SDK_INT >= 24 ? FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".provider", file1) : Uri.fromFile(file1);
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Assignment Report");
                    emailIntent.setType("application/pdf");
                    emailIntent.putExtra(Intent.EXTRA_STREAM, localFile);
                    startActivity(Intent.createChooser(emailIntent, "Send email using: "));
                    progressDialog.dismiss();
                }
                else{
                    // For the mail caller the activity's own launching intent is returned with
                    // FileName added, and result code -1 is RESULT_OK. The caller gets only the
                    // name; the PDF stays in the Downloads subfolder.
                    if(fromSynergyMail){
                        // The file name is passed back to the caller through extras
                        Bundle newBundle = new Bundle();
                        newBundle.putString("FileName", filename);
                        Intent intent = getIntent();
                        intent.putExtras(newBundle);
                        setResult(-1, intent);
                        progressDialog.dismiss();
                        finish();
                    }
                    else {
                        progressDialog.dismiss();
                        // A second dialog replaces the first for the upload, and responseHandler
                        // dismisses it when the reply arrives.
                        progressDialog = ProgressDialog.show(GB_AssignmentDropBox_AddDocs_Activity.this, "Saving... Please Wait", "", true, false);
                        progressDialog.show();
                        try {
                            // The network call runs off the main thread. The PDF is read back from
                            // disk and encoded by FileEncoder before it is sent. The reply is
                            // stored in serviceResponse, and message 100 makes responseHandler
                            // examine it on the main thread.
                            Thread thr = new Thread(new Runnable() {

                                @Override
                                public void run() {
                                    File sdCard = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS + "/StudentVUE");
                                    if(!sdCard.exists()) {
                                        sdCard.mkdirs();
                                    }
                                    File file = new File(sdCard, filename);
                                    serviceResponse = ws.uploadGbDocument(
                                            wsUser, wsPassword, studentId, teacherId,
                                            gradeBookId, filename, "Assignment",
                                            "Attachment For:" + AppGlobals.escapeXml(measure, true) + " " + childName + " " + title,
                                            FileEncoder.encode(file.getAbsolutePath()));
                                    responseHandler.sendEmptyMessage(100);
                                }
                            });
                            thr.start();
                            // Hiding the upload, save, email and label controls right after the
                            // thread starts keeps the user from starting another save or upload
                            // while this one runs.
                            uploadButton.setVisibility(View.INVISIBLE);
                            b4.setVisibility(View.INVISIBLE);
                            emailButton.setVisibility(View.INVISIBLE);
                            attachLabel.setVisibility(View.INVISIBLE);
                        } catch (Exception ex) {
                        }
                    }

                }

            }
        };
        // The 4000 ms delay is the time the WebViews get to load their HTML and images before they
        // are drawn.
        mHandler1.postDelayed(r, 4000);
    }


    /**
     * For each WebView it makes the view visible, starts a 792 by 1024 page, lays the view out at
     * its current size, draws it onto the page canvas, finishes the page and hides the view again.
     * Each PageInfo is built with page number 1. The views stay in the layout as GONE, and only
     * the list is cleared. Any exception is rethrown as a RuntimeException, and the calling
     * runnable does not catch it.
     */
    public void renderPages(ArrayList imageViews, PdfDocument document) {
        try {
            for (int i = 0; i < imageViews.size(); i++) {
                WebView content = (WebView) imageViews.get(i);
                content.setVisibility(View.VISIBLE);

                Logger.log("content size: " + content.getWidth() + " / " + content.getHeight());

                PdfDocument.PageInfo info = new PdfDocument.PageInfo.Builder(792, 1024, 1).create();
                PdfDocument.Page page = document.startPage(info);
                // The view keeps the size the container gave it. The logged width and height
                // before and after show whether that size is still zero when drawing happens.
                content.layout(0, 0,content.getWidth(), content.getHeight());

                Logger.log("content size: " + content.getWidth() + " / " + content.getHeight());

                content.draw(page.getCanvas());

                document.finishPage(page);
                content.setVisibility(View.GONE);
            }
            imageViews.clear();
        }catch(Exception ex){
            throw new RuntimeException("Error generating file", ex);
        }


    }

    /**
     * Handles camera results (102) and gallery results (103). On success it gets a Bitmap, scales
     * it to 611 px wide, writes it as PNG to imgN_temp.png, appends a DocumentInfo and increments
     * nextImageNo. The visibility block at the end runs for every request code and result,
     * including a cancelled pick.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data1) {
        super.onActivityResult(requestCode, resultCode, data1);
        if (requestCode == 102 || requestCode == 103){
            if(resultCode == RESULT_OK){
                // nextImageNo is read before it is incremented, so the name matches the one
                // takePhoto chose for this capture. Gallery picks are saved under the same scheme.
                String filename = "img" + nextImageNo + "_temp.png";
                Context context = getApplicationContext();
                DocumentInfo d = new DocumentInfo();
                d.fileName = filename;
                d.displayName = filename;

                Bitmap bitmap = null;
                // Below API 29 the picked image's filesystem path is read from the DATA column and
                // decoded from that path. This assumes the query returns a cursor with at least
                // one row.
                if(requestCode == 103 && resultCode == RESULT_OK && data1 != null)  {
                    if (Build.VERSION.SDK_INT < 29) //scoped storage
                    {
                        Uri selectedImage = data1.getData();
                        String[] filePathColumn = {MediaStore.Images.Media.DATA};
                        Cursor cursor = getContentResolver().query(selectedImage,
                                filePathColumn, null, null, null);
                        cursor.moveToFirst();

                        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                        String picturePath = cursor.getString(columnIndex);
                        cursor.close();

                        bitmap = BitmapFactory.decodeFile(picturePath);
                    }
                    else{
                        // From API 29 the picked image is decoded straight from its content URI.
                        // If that throws an IOException, bitmap stays null and the pick is only
                        // logged.
                        pickedImageUri = data1.getData();
                        ImageDecoder.Source source = ImageDecoder.createSource(getContentResolver(), pickedImageUri);
            try {
                bitmap = ImageDecoder.decodeBitmap(source);
            } catch (IOException e) {
                e.printStackTrace();
            }

                    }
                }else{
                    // For the camera, the photo is read back from the file takePhoto handed out.
                    // If the file is missing, bitmap stays null and nothing is added.
                    if(filename.length() > 0) {
                        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                        StrictMode.setVmPolicy(builder.build());
                        File sdCard = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS + "/StudentVUE");
                        if(!sdCard.exists()) {
                            sdCard.mkdirs();
                        }
                        File file1 = new File(sdCard, filename);
                        String absolutePath = file1.getAbsolutePath();
                        if (file1.exists()) {
                            bitmap = BitmapFactory.decodeFile(absolutePath);
                        }
                    }
                }
                if(bitmap != null) {
                    Bitmap originalBitmap = bitmap;
                    Bitmap resizeBitmap;

                    int width = originalBitmap.getWidth();
                    int height = originalBitmap.getHeight();
                    Bitmap bmpcrop = Bitmap.createBitmap(originalBitmap, 0,0, width,height);

                    // scale to a fixed width, keeping the aspect ratio
                    int maxWidth = 611;
                    // The height is scaled by the aspect ratio and truncated. A 3000 by 4000
                    // portrait photo gives 4000/3000*611 = 814.67, so it becomes 611 by 814; a
                    // 4000 by 3000 landscape photo becomes 611 by 458.
                    int maxHeight = (int)((((double)height)/((double)width)) * ((double)maxWidth));

                    resizeBitmap = Bitmap.createScaledBitmap(bmpcrop, maxWidth, maxHeight, true);

                    String fileName = d.fileName;
                    File sdCard = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS + "/StudentVUE");
                    if(!sdCard.exists()) {
                        sdCard.mkdirs();
                    }
                    try {
                        File newFile = new File(sdCard, fileName);
                        FileOutputStream outStream = new FileOutputStream(newFile);
                        // A gallery pick is also saved under the imgN_temp.png scheme, so
                        // buildPageHtml finds every image in the same folder. PNG is lossless, so
                        // the quality value 90 has no effect.
                        resizeBitmap.compress(Bitmap.CompressFormat.PNG, 90, outStream);
                        outStream.flush();
                        outStream.close();
                    }catch(Exception e){
                        e.printStackTrace();
                    }

                    // nextImageNo changes only here, after a bitmap was decoded, so a cancelled or
                    // failed capture reuses the same name next time.
                    images.add(d);
                    nextImageNo++;
                    DocumentListAdapter resourceAdapter = new DocumentListAdapter(this, images);
                    list.setAdapter(resourceAdapter);
                    registerForContextMenu(list);
                }else{
                    Logger.log("Bitmap is null");
                }
            }
        }
        if(images.size() == 0){
            b4.setVisibility(View.INVISIBLE);
            attachLabel.setVisibility(View.INVISIBLE);
            uploadButton.setVisibility(View.INVISIBLE);
            emailButton.setVisibility(View.INVISIBLE);
        }
        else{
            b4.setVisibility(View.VISIBLE);
            attachLabel.setVisibility(View.VISIBLE);
            if(fromSynergyMail){
                uploadButton.setVisibility(View.INVISIBLE);
                emailButton.setVisibility(View.INVISIBLE);
                attachLabel.setText("Attach");
            }
            else{
                uploadButton.setVisibility(View.VISIBLE);
                emailButton.setVisibility(View.VISIBLE);
            }
        }
    }
    /**
     * Created with the no-argument constructor during activity construction, so it is bound to the
     * main looper and handleMessage runs on the UI thread. A server error is shown when the reply
     * holds a timeout exception, an exception about an unexpected html tag, or RT_ERROR. Any other
     * exception text falls through to the RT_ERROR check. On success for message 100 it removes
     * the pending runnable, returns SavingResult "100" with RESULT_OK and finishes.
     */
    final Handler responseHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            progressDialog.dismiss();
            if (serviceResponse.indexOf("<Exception>The operation timed out") > -1) {
                AppGlobals.showServerError(serviceResponse, GB_AssignmentDropBox_AddDocs_Activity.this);
                return;
            } else if (serviceResponse.indexOf("<Exception>") > -1) {
                if (serviceResponse.indexOf("(position:START_TAG <html>") > -1) {
                    AppGlobals.showServerError(serviceResponse, GB_AssignmentDropBox_AddDocs_Activity.this);
                    return;
                }
            }
            if (serviceResponse.indexOf("<RT_ERROR") > -1) {
                AppGlobals.showServerError(serviceResponse, GB_AssignmentDropBox_AddDocs_Activity.this);
            } else {
                if (msg.what == 100) {
                    mHandler1.removeCallbacks(r);
                    Intent intent = new Intent();
                    intent.putExtra("SavingResult", "100");
                    setResult(-1, intent);
                    finish();
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Passes the progress dialog to AppGlobals.dismissSafely before the window is torn down;
        // the field may still be null if no PDF was ever generated.
        AppGlobals.dismissSafely(progressDialog);
        super.onDestroy();
    }
}
