/*
 * Walks the user through acknowledgment records one at a time, sending each answer to the web
 * service and then moving on. showRecord fills the screen from the record at currentIndex. Yes and
 * No call submitAcknowledgment, which first enforces two gates (an attachment that must be viewed,
 * and a signature that must be entered) before posting the answer on a worker thread. Signing
 * happens in AcknowledgmentSignActivity, whose result re-enters submitAcknowledgment; viewing goes
 * through openDocument, which downloads the attachment and opens it in another app. Worker threads
 * hand their reply back through the shared response field and a Handler message.
 */
package com.Fendanix.Modules.Acknowledgment;

import app.files.DocumentDownloadHandler;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.MimeTypeMap;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.JallaVex.Ws.WsConnection;
import com.google.gson.Gson;

import logging.Logger;

import app.data.RequestBuilder;
import app.data.AppGlobals;
import app.data.XmlParser;

import java.io.File;
import java.util.List;

import app.resources.LayoutIds;
import app.resources.ResourceIds;

/**
 * Steps through the records from AppGlobals.getMessages() one at a time. Each record is
 * answered, skipped or signed, and the screen finishes after the last one.
 */
public class AcknowledgmentActivity extends Activity {

    /**
     * This is the raw list from AppGlobals.getMessages(); showRecord casts each element to
     * AcknowledgmentRecord.
     */
    List records;
    AcknowledgmentRecord currentRecord;
    TextView titleView, dateView, descriptionView, attachmentLabel, attachmentNameView,
            signatureLabel, signatureView, yesButton, noButton, skipButton;
    RelativeLayout attachmentLayout, signatureLayout;
    WsConnection connection;
    String response, loadingMessage;
    ProgressDialog progressDialog, viewProgressDialog;
    XmlParser serviceHelper = new XmlParser();
    String username = "", password = "", urlString = "";
    /**
     * Index of the record on screen; only finishHandler and the skip button advance it.
     */
    int currentIndex = 0;
    /**
     * These extras come from the caller and hold username, password and urlstring. The same Bundle
     * is reused to start the sign screen, with the record JSON added under "acknowledgmentRecord".
     */
    Bundle extras;
    /**
     * These hold the arguments of the last openDocument call, so a permission grant for request 5
     * can repeat the same download.
     */
    String pxpCfgAckGu = "", fileName = "", languageCode = "", documentGu = "";
    /**
     * This value is shown in the date view whenever a record has no date.
     */
    String defaultSignature = AppGlobals.getServerVersion();
    /**
     * Runs on the main thread after an answer has been posted. It advances even when the reply was
     * an error, so a failed submission still moves past the record.
     */
    Handler finishHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            progressDialog.dismiss();
            if (response.indexOf("<StudentDocuments") > -1) {

            } else if (response.indexOf("<RT_ERROR") > -1) {
                // Pulls the message out of an RT_ERROR tag. Adding 15 skips ERROR_MESSAGE= and its
                // opening quote, and the first '>' minus one drops the closing quote. For
                // <RT_ERROR ERROR_MESSAGE="Denied"> the start is 10+15=25, '>' sits at 32, and
                // substring(25, 31) gives Denied.
                int returnIndex = response.indexOf("ERROR_MESSAGE=") + 15;
                int endIndex = response.indexOf(">") - 1;
                AppGlobals.showServerError(response.substring(returnIndex, endIndex), AcknowledgmentActivity.this);
            }

            // With 3 records, index 2 is the last, so the screen closes. Otherwise the
            // pre-increment moves the field first and then shows the new index.
            if (currentIndex == records.size() - 1) {
                finish();
            } else {
                showRecord(++currentIndex);
            }
        }
    };

    /**
     * Handles the reply to openDocument. A timeout, an HTML page in place of XML, or an RT_ERROR
     * reply is shown raw as a server error; only message 104 goes on to open the file.
     */
    Handler openFileHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Switch Case Statement to Control Response after Server Call
            viewProgressDialog.dismiss();
            if (response.indexOf("<Exception>The operation timed out") > -1) {
                AppGlobals.showServerError(response, AcknowledgmentActivity.this);
            } else if (response.indexOf("<Exception>") > -1 && response.indexOf("(position:START_TAG <html>") > -1) {
                AppGlobals.showServerError(response, AcknowledgmentActivity.this);
            } else if (response.indexOf("<RT_ERROR") > -1) {
                AppGlobals.showServerError(response, AcknowledgmentActivity.this);
            } else {
                switch (msg.what) {
                    case 104:
                        // parseAssignments turns the reply into a DocumentDownloadHandler whose
                        // currentDocument.filePath names the saved file. An empty path opens
                        // nothing and shows no dialog.
                        DocumentDownloadHandler fileToOpen = serviceHelper.parseAssignments(AcknowledgmentActivity.this, response);

                        if (fileToOpen != null && fileToOpen.currentDocument != null) {
                            if (fileToOpen.currentDocument.filePath.length() > 0) {
                                StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                                StrictMode.setVmPolicy(builder.build());

                                File file = new File(fileToOpen.currentDocument.filePath);
                                String extension = file.getName().substring(file.getName().lastIndexOf(".") + 1);
                                MimeTypeMap mime = MimeTypeMap.getSingleton();
                                String type = mime.getMimeTypeFromExtension(extension);
                                if (type == null)
                                    type = "*/*";

                                Uri path;
                                try {
                                    if (Build.VERSION.SDK_INT > 24) {
                                        // Above SDK 24 a content URI is used. Its authority is the
                                        // package name plus ".provider" and must match a
                                        // FileProvider declared with that authority; otherwise
                                        // getUriForFile throws, and the catch below shows the
                                        // no-app dialog.
                                        path = FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".provider", file);
                                    } else {
                                        path = Uri.fromFile(file);
                                    }
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    intent.setDataAndType(path, type);
                                    // This lets the receiving app read the content URI without
                                    // holding storage permission itself.
                                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    startActivity(intent);
                                } catch (Exception ex) {
                                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(AcknowledgmentActivity.this);
                                    alertDialog.setTitle("Error");
                                    alertDialog.setMessage("No program or app found to open attached file");
                                    alertDialog.setPositiveButton("Ok",
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.cancel();
                                                }
                                            });
                                    AlertDialog alert = alertDialog.create();
                                    alert.show();
                                }
                            }
                        } else {
                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(AcknowledgmentActivity.this);
                            alertDialog.setTitle("Error");
                            alertDialog.setMessage("File is not available");
                            alertDialog.setPositiveButton("Ok",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.cancel();
                                        }
                                    });
                            AlertDialog alert = alertDialog.create();
                            alert.show();
                        }
                        // The record is marked viewed whenever a 104 reply gets past the error
                        // checks, whether or not a file opened. This clears the view gate in
                        // submitAcknowledgment and in the signature tap.
                        currentRecord.viewed = true;
                }
            }
        }
    };

    /**
     * Shown when a signature is required but the signature view is empty. The positive button
     * serializes the current record to JSON and opens the sign screen with request code 10, and
     * onActivityResult then resubmits with the returned answer.
     */
    private void showSignatureDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("StudentVUE");
        builder.setMessage("Signature needed");
        builder.setPositiveButton("Sign Acknowledgement", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Gson gson = new Gson();
                String info = gson.toJson(currentRecord);
                Intent intent = new Intent(AcknowledgmentActivity.this, AcknowledgmentSignActivity.class);
                extras.putString("acknowledgmentRecord", info);
                intent.putExtras(extras);
                startActivityForResult(intent, 10);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Shown when the record requires its attachment to be viewed and it has not been yet; the
     * positive button downloads it with language code "00".
     */
    private void showViewDocumentDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("StudentVUE");
        builder.setMessage("Please view attached document before continuing");
        builder.setPositiveButton("View Document", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openDocument(currentRecord.documentGu, currentRecord.pxpCfgAckGu, currentRecord.fileName, "00");
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Starts the attachment download. The arguments are copied into fields first, both because the
     * worker thread reads them from there and so onRequestPermissionsResult can repeat the call;
     * the credentials go into final locals for the thread.
     */
    void openDocument(String documentGu, String pxpCfgAckGu, String fileName, String languageCode) {

        final String username = this.username;
        final String password = this.password;
        final String urlString = this.urlString;
        this.pxpCfgAckGu = pxpCfgAckGu;
        this.fileName = fileName;
        this.languageCode = languageCode;
        this.documentGu = documentGu;

        viewProgressDialog = ProgressDialog.show(AcknowledgmentActivity.this, loadingMessage, "", true, false);
        viewProgressDialog.show();

        Thread openThread = new Thread(new Runnable() {
            @Override
            public void run() {

                String requestData = "";
                // A record with a document GU is fetched by GU and language code. Otherwise it is
                // fetched by acknowledgment GU and file name, with the file name passed through
                // AppGlobals.escapeXml.
                if (AcknowledgmentActivity.this.documentGu != null && AcknowledgmentActivity.this.documentGu.length() > 0) {
                    StringBuffer sb = new StringBuffer();
                    sb.append("<Parms>");
                    sb.append("<DocumentGU>" + AcknowledgmentActivity.this.documentGu + "</DocumentGU>");
                    sb.append(" <Languagecode>" + AcknowledgmentActivity.this.languageCode + "</Languagecode>");
                    sb.append("</Parms>");
                    requestData = sb.toString();
                } else {
                    StringBuffer sb = new StringBuffer();
                    sb.append("<Parms>");
                    sb.append("<PxpCfgAckGU>" + AcknowledgmentActivity.this.pxpCfgAckGu + "</PxpCfgAckGU>");
                    sb.append("<FileName>" + AppGlobals.escapeXml(AcknowledgmentActivity.this.fileName, false) + "</FileName>");
                    sb.append("<Languagecode>" + AcknowledgmentActivity.this.languageCode + "</Languagecode>");
                    sb.append("</Parms>");
                    requestData = sb.toString();
                }
                // This call blocks; openFileHandler reads response only after message 104 is sent
                // on the next line.
                response = connection.getAttachedDocContent(username, password, urlString, requestData);
                openFileHandler.sendEmptyMessage(104);
            }
        });
        openThread.start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Hide Title Bar
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(LayoutIds.activityAcknowledgment);
        connection = new WsConnection(this);

        // Get Resource ID for All Elements on Screen
        titleView = (TextView) findViewById(ResourceIds.ackTitleText);
        dateView = (TextView) findViewById(ResourceIds.ackHeaderText);
        descriptionView = (TextView) findViewById(ResourceIds.ackDescriptionText);
        attachmentLabel = (TextView) findViewById(ResourceIds.attachmentLabelText);
        attachmentNameView = (TextView) findViewById(ResourceIds.attachmentNameText);
        signatureLabel = (TextView) findViewById(ResourceIds.signatureLabelText);
        signatureView = (TextView) findViewById(ResourceIds.signatureText);
        yesButton = (TextView) findViewById(ResourceIds.yesButton);
        noButton = (TextView) findViewById(ResourceIds.noButton);
        skipButton = (TextView) findViewById(ResourceIds.skipButton);
        attachmentLayout = (RelativeLayout) findViewById(ResourceIds.attachmentLayout);
        signatureLayout = (RelativeLayout) findViewById(ResourceIds.signatureLayout);

        // The loading and signature labels come from the "MY_LANGUAGE" preferences, with English
        // fallbacks.
        SharedPreferences sharedPrefs = getSharedPreferences("MY_LANGUAGE", Context.MODE_PRIVATE);
        loadingMessage = sharedPrefs.getString("iOS_LoadingPleaseWait", "Loading... Please Wait");
        String signatureText = sharedPrefs.getString("Signature", "Signature");
        signatureLabel.setText(signatureText);

        // Get Data Passed From Previous Screen
        extras = getIntent().getExtras();
        // The caller's extras must be present; username, password and urlstring are used for every
        // service call on this screen.
        username = extras.getString("username");
        password = extras.getString("password");
        urlString = extras.getString("urlstring");


        records = AppGlobals.getMessages();

        // With a null or empty list nothing is shown and currentRecord stays null.
        if (records != null && records.size() > 0) {
            showRecord(currentIndex);
        }

        yesButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                submitAcknowledgment("Y", "");
            }
        });

        noButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                submitAcknowledgment("N", "");
            }
        });

        skipButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // This is the same advance-or-finish rule as in finishHandler, but nothing is sent
                // to the server.
                if (currentIndex == records.size() - 1) {
                    finish();
                } else {
                    showRecord(++currentIndex);
                }
            }
        });

        // Tapping the attachment row downloads it, and a reply that passes the error checks marks
        // the record viewed.
        attachmentLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openDocument(currentRecord.documentGu, currentRecord.pxpCfgAckGu, currentRecord.fileName, "00");
            }
        });

        signatureView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Signing is blocked behind the same view gate as in submitAcknowledgment.
                if (currentRecord.viewRequired && !currentRecord.viewed) {
                    showViewDocumentDialog();
                } else {
                    Gson gson = new Gson();
                    String info = gson.toJson(currentRecord);
                    Intent intent = new Intent(AcknowledgmentActivity.this, AcknowledgmentSignActivity.class);
                    extras.putString("acknowledgmentRecord", info);
                    intent.putExtras(extras);
                    startActivityForResult(intent, 10);
                }
            }
        });
    }

    /**
     * Fills every view from one record. The parameter shadows the field, so callers advance the
     * field before calling. INVISIBLE keeps the hidden views' space, so the layout does not shift
     * between records.
     */
    void showRecord(int currentIndex) {
        currentRecord = (AcknowledgmentRecord) records.get(currentIndex);
        if (currentRecord != null) {
            if (currentRecord.hideNo) {
                noButton.setVisibility(View.INVISIBLE);
            } else {
                noButton.setVisibility(View.VISIBLE);
            }

            if (currentRecord.hideSkip) {
                skipButton.setVisibility(View.INVISIBLE);
            } else {
                skipButton.setVisibility(View.VISIBLE);
            }

            if (currentRecord.signatureRequired) {
                // Any signature left from the previous record is cleared, so the signature gate
                // applies again.
                signatureView.setText("");
                signatureLayout.setVisibility(View.VISIBLE);
            } else {
                signatureLayout.setVisibility(View.INVISIBLE);
            }

            attachmentNameView.setText("");
            // A record with an empty file name hides the attachment row and its label.
            if (currentRecord.fileName.length() > 0) {
                attachmentNameView.setText(currentRecord.fileName);
                attachmentLayout.setVisibility(View.VISIBLE);
                attachmentLabel.setVisibility(View.VISIBLE);
            } else {
                attachmentLabel.setVisibility(View.INVISIBLE);
                attachmentLayout.setVisibility(View.INVISIBLE);
            }

            titleView.setText(currentRecord.title);

            if (currentRecord.date != null && currentRecord.date.length() > 0)
                dateView.setText(currentRecord.date);
            else
                dateView.setText(defaultSignature);

            descriptionView.setText(currentRecord.description);

            // Empty or null button texts fall back to Yes, No and Skip.
            if (currentRecord.yesText != null && currentRecord.yesText.length() > 0)
                yesButton.setText(currentRecord.yesText);
            else
                yesButton.setText("Yes");

            if (currentRecord.noText != null && currentRecord.noText.length() > 0)
                noButton.setText(currentRecord.noText);
            else
                noButton.setText("No");

            if (currentRecord.skipText != null && currentRecord.skipText.length() > 0)
                skipButton.setText(currentRecord.skipText);
            else
                skipButton.setText("Skip");
        }
    }

    /**
     * Sends one answer ("Y" or "N") for the current record, identified by its acknowledgment GU if
     * present, else its document GU. The view gate and then the signature gate can each return
     * early with a dialog. After signing, onActivityResult fills signatureView and calls this
     * again, so the second pass gets through.
     */
    void submitAcknowledgment(final String Answer, String langDocGU) {
        RequestBuilder sb = new RequestBuilder();
        if (currentRecord.pxpCfgAckGu.length() > 0) {
            sb.addElement("PxpCfgAckGU", currentRecord.pxpCfgAckGu);
        } else if (currentRecord.documentGu.length() > 0) {
            sb.addElement("PersonAtcDocGU", currentRecord.documentGu);
        }

        if (currentRecord.viewRequired && !currentRecord.viewed) {
            showViewDocumentDialog();
            return;
        }

        if (currentRecord.signatureRequired && signatureView.getText().toString().isEmpty()) {
            showSignatureDialog();
            return;
        }

        // Every caller here passes an empty langDocGU.
        sb.addElement("langDocGU", langDocGU);
        sb.addElement("ButtonIndex", Answer);
        sb.addElement("SignatureText", signatureView.getText().toString());

        final String username = this.username;
        final String password = this.password;
        // The request is built here, and finishHandler handles the reply and moves to the next
        // record.
        final String updateListing = sb.build("AckUpdateListing", "");
        Logger.log(updateListing);
        progressDialog = ProgressDialog.show(AcknowledgmentActivity.this, loadingMessage, "", true, false);
        progressDialog.show();
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                response = connection.callNamedMethod(username, password, updateListing, "UpdateParentAcknowledgementResponse");
                finishHandler.sendEmptyMessage(0);
            }
        });
        thread.start();
    }

    /**
     * Left empty so the back key cannot leave the screen; records are left only by answering or
     * skipping.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request 10 is the sign screen, and only RESULT_OK carries "signature" and "Answer". A
        // cancel leaves the record on screen unchanged.
        if (requestCode == 10) {
            if (resultCode == Activity.RESULT_OK) {
                String signatureValue = data.getStringExtra("signature");
                String setValue = data.getStringExtra("Answer");
                signatureView.setText(signatureValue);
                submitAcknowledgment(setValue, "");
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // For request 5, a grant repeats the last openDocument call using the fields it saved;
        // anything else only shows a toast.
        switch (requestCode) {
            case 5:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openDocument(documentGu, pxpCfgAckGu, fileName, languageCode);
                } else {
                    Toast.makeText(this, "Storage Permission: In order to view  attached files, please enable storage option in Android App permission.", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Both dialogs are dismissed through AppGlobals in case a request is still running when
        // the screen is destroyed.
        AppGlobals.dismissSafely(progressDialog);
        AppGlobals.dismissSafely(viewProgressDialog);
        super.onDestroy();
    }
}
