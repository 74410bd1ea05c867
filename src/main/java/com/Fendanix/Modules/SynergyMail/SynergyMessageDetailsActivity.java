/*
 * Shows one mail message taken from AppGlobals.getDraftMail(): onCreate fills sender, recipient
 * and attachment chips, the subject text and HTML body, the translation controls and a
 * video-meeting row, then wires the toolbar buttons. Server actions such as marking read,
 * deleting, moving and joining a meeting build a request, call WsConnection on a new thread, store
 * the reply in the shared response field and post a what code to the main-thread handler. That
 * handler shows errors, opens files or links, and sets a refresh result for the caller. Reply and
 * forward build a pending mail in AppGlobals, fetch recipient addressing through MailSender, then
 * send directly or open the compose screen. onCreate must run first, since it creates the
 * connection and reads the extras and credentials the other methods use.
 */
package com.Fendanix.Modules.SynergyMail;

import app.attachments.Attachment;
import mail.DetailItem;
import mail.EmailRecipient;
import mail.FolderInfo;
import mail.FolderListResult;
import mail.MailAction;
import app.mail.MailParseHandler;
import mail.RecipientChipView;

import app.schedule.VideoCallResponse;

import app.files.DocumentDownloadHandler;
import app.files.DocumentInfo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.StrictMode;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.webkit.MimeTypeMap;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.JallaVex.StudentVUE.NavigationActivity;
import com.JallaVex.Ws.WsConnection;

import app.data.RequestBuilder;
import app.data.AppGlobals;
import app.data.XmlParser;

import logging.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.ResourceIds;
import app.resources.StringKeys;

import popup.PopupItem;
import popup.PopupList;

/**
 * Displays the full contents of a single email message
 */
public class SynergyMessageDetailsActivity extends Activity {

    /**
     * code for a Reply to a message
     */
    private final int replyType = 1;
    /**
     * code for a Forward of a message
     */
    private final int forwardType = 2;
    /**
     * Student Vue logon number or user name
     */
    String username;
    /**
     * Student Vue logon or security password
     */
    String password;
    /**
     * used to call Synergy API methods
     */
    WsConnection connection;
    /**
     * an internal object that parses XML into Synergy mail data objects<br>
     * this object is used to parse the returned XML/SOAP packet into usable mail
     * message objects
     */
    XmlParser parser = new XmlParser();
    /**
     * translation language appended to the links of the message body
     */
    String translationTarget = "";
    /**
     * Shows the "translated from" line; when the mail is not translated, onCreate empties it and
     * shrinks it to a height of one pixel.
     */
    TextView translationView;
    /**
     * Receives the mail's caption text in onCreate when the caption is not empty.
     */
    TextView originalMessageView;
    /**
     * Switches the body between translated and original text through showMessageBody; it is
     * collapsed to one pixel for untranslated mail.
     */
    Button toggleOriginalButton;
    /**
     * flag to indicate if message body view is to show the original language
     */
    Boolean showingOriginal = false;
    /**
     * indicate if message is translated into a different language
     */
    boolean isTranslated;
    /**
     * Localized captions loaded from the MY_LANGUAGE preferences in onCreate, each with an English
     * default; showMessageBody reads them when it swaps the body and the button caption.
     */
    String originalMessageLabel;
    String showOriginalText;
    String hideOriginalText;
    /**
     * What code that markReadOrDelete posts after a delete request; the handler treats it like a
     * move, finishing with a refresh result on success.
     */
    private final int deleteMessageWhat = 300;
    /**
     * What code that moveToFolder posts after its request; it shares the move/delete branch of the
     * handler.
     */
    private final int moveMessageWhat = 200;
    /**
     * These views are bound in onCreate; titleView, backButton and folderButton are looked up
     * twice there with the same ids.
     */
    TextView titleView;
    TextView fromView;
    TextView toView;
    TextView bodyView;
    Button backButton;
    Button folderButton;
    /**
     * flag to indicate if this message can be deleted
     */
    boolean deletable;
    /**
     * screen that opened this message, null when opened from the mail folders
     */
    String whichScreen;
    /**
     * response from the last web service request
     */
    String response;
    /**
     * Intent used to launch new activities in order to return to navigation stack
     */
    Intent launchIntent;
    /**
     * Dialog labels from the language preferences; downloadAttachment places yesLabel on the
     * negative button and noLabel on the positive one.
     */
    String yesLabel;
    String noLabel;
    String moveToTrashPrompt;
    /**
     * text to show while waiting for a background operation to complete
     */
    String loadingText;
    /**
     * a progress message box shown while waiting for a background operation to complete
     */
    ProgressDialog progressDialog;
    /**
     * bundle with values from caller
     */
    Bundle extras;
    /**
     * source of videoConference parameters for control actions such as join, create new, etc.<br/>
     * element contains VideoConfGU for the current meeting
     */
    String videoConfParams;
    /**
     * What code posted by joinVideoMeeting's worker thread; the handler parses the meeting reply
     * only when response is not null.
     */
    private final int videoMeetingWhat = 112;
    /**
     * Attachment position remembered by downloadAttachment, so the storage-permission result for
     * request code 5 can ask about the same attachment again.
     */
    int attachmentIndex;
    /**
     * mark the current message as read, unread or deleted
     *
     * @param bDelete - flag to indicate if the message is marked for deletion
     * @param isRead  - flag to indicate if the message is marked as read or unread
     */
    void markReadOrDelete(final boolean bDelete, boolean isRead) {

        // Works on the shared draft item, so the read flag set below is already in place when the
        // handler redraws the unread icon after the reply.
        DetailItem item = AppGlobals.getDraftMail();
        final String markXml;
        /** element for XML to be posted with web request to Student Vue */
        RequestBuilder builder = new RequestBuilder();

        // The message-person GUID identifies this recipient's copy of the message for both the
        // delete and the read/unread request.
        builder.addParam("SmMessagePersonGUList", item.messagePersonGu);
        // A delete sends the two delete flags and never touches the read flag; otherwise
        // ProcessRead is sent with MarkAsRead set to match isRead.
        if (bDelete) {
            builder.addParam("ProcessDelete", "true");
            builder.addParam("MarkAsDeleteRecord", "true");
        } else {
            builder.addParam("ProcessRead", "true");
            if (isRead) {
                item.read = true;
                builder.addParam("MarkAsRead", "true");
            } else {
                item.read = false;
                builder.addParam("MarkAsRead", "false");
            }
        }
        // get data needed to make call to web server
        final String s_user = username;
        final String s_pass = password;
        // The child id comes from the launch extras; Bundle.getInt returns 0 when the key is
        // absent, so for id 7 the inner XML is "<childIntID>7</childIntID>".
        String innerXml = "<childIntID>" + extras.getInt("ChildId") + "</childIntID>";
        // The built request names SynergyEmailMarkList and carries the parameters added above
        // together with the child id element.
        markXml = builder.build("SynergyEmailMarkList", innerXml);
        Logger.log(markXml);

        // The dialog is shown as indeterminate and not cancelable, so the user waits until the
        // handler dismisses it after the reply arrives.
        progressDialog = ProgressDialog.show(this, loadingText, "", true, false);
        progressDialog.show();
        // The network call runs off the main thread; its reply goes into the shared response field
        // before the message is posted, so the handler reads the finished reply.
        new Thread(new Runnable() {
            @Override
            public void run() {

                response = connection.callNamedMethod(s_user, s_pass, markXml, "SynergyMailReadOrDeleteMsg");
                // A delete reply is routed to the move/delete branch, which closes the screen on
                // success; a read change posts code 0, which only redraws the unread icon and
                // checks for errors.
                if (bDelete) {
                    handler.sendEmptyMessage(deleteMessageWhat);
                } else {
                    handler.sendEmptyMessage(0);
                }
            }
        }).start();
    }


    /**
     * method to handle the transmission of a message for reply, forward or new draft
     * <br/>the recipient addressing is first read back, and then the message is sent
     */
    private void sendMessageAndHandle(EmailRecipient to, String subject, String message) {

        // Final copies let the anonymous handler below use the subject and body after this method
        // has returned.
        final String subj = subject;
        final String finalBody = message;
        // The request carries the current credentials and the addressee, and the handler later
        // reads the recipient lookup reply back from request.response.
        final MailSender.MailRequest request = new MailSender.MailRequest(this.username, this.password, to);
        // This handler is bound to the main looper, so dialogs and activity launches run on the UI
        // thread whichever thread MailSender posts from.
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {

                super.handleMessage(msg);
                // Only the recipient-lookup code is handled; any other message posted here is
                // ignored.
                if (msg.what == MailSender.RECIPIENT_MESSAGE_WHAT) {

                    // An empty reply does nothing, so no send happens and no error is shown.
                    if (request.response.length() > 0) {

                        String text = request.response;
                        // Three error forms are checked in order: a timeout exception, an
                        // exception that reports an HTML page where XML was expected, and an
                        // RT_ERROR element; each shows a dialog and stops before sending.
                        if (text.contains("<Exception>The operation timed out")) {

                            AlertDialog.Builder a = new AlertDialog.Builder(SynergyMessageDetailsActivity.this);
                            a.setTitle("Error");
                            a.setMessage("The Network is unavailable.");
                            a.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            });
                            a.create().show();
                            return;

                        } else if (text.contains("<Exception>") && text.contains("position:START_TAG <html>")) {

                            AlertDialog.Builder a = new AlertDialog.Builder(SynergyMessageDetailsActivity.this);
                            a.setTitle("Error");
                            a.setMessage("School District Server is not available.");
                            a.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            });
                            a.create().show();
                            return;

                        } else if (text.contains("<RT_ERROR")) {

                            // The message text is cut from the reply: "ERROR_MESSAGE=" is 14
                            // characters, so +15 also skips the opening quote, and one less than
                            // the first '>' drops the closing quote; for <RT_ERROR
                            // ERROR_MESSAGE="Bad"> this gives Bad, so the first '>' must close
                            // this element.
                            int iStartPos = text.indexOf("ERROR_MESSAGE=");
                            int iEndPos = text.indexOf(">") - 1;
                            String errorMessage = text.substring(iStartPos + 15, iEndPos);
                            AlertDialog.Builder a = new AlertDialog.Builder(SynergyMessageDetailsActivity.this);
                            a.setTitle("Error");
                            a.setMessage(errorMessage);
                            a.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            });
                            a.create().show();
                            return;
                        }

                        // This local MailParseHandler shadows the activity's handler field inside
                        // this block.
                        MailParseHandler handler = new MailParseHandler();
                        XmlParser.parseWith(handler, text);
                        // Sending goes ahead only when the parsed body holds at least one GUID;
                        // the first GUID in the list is the one used.
                        if (handler.mailBody != null && !handler.mailBody.guids.isEmpty()) {

                            // The selected sort from AppGlobals is passed along as the mail action
                            // for the send.
                            MailAction label = AppGlobals.getSelectedSort();
                            String guid = handler.mailBody.guids.get(0);

                            boolean retVal = MailSender.sendMailWithBody(SynergyMessageDetailsActivity.this, label, guid, subj, finalBody);
                            // A false result opens the compose screen that composeReplyOrForward
                            // stored in launchIntent with request code 1, so launchIntent must be
                            // set before this method is called; its refresh result reaches
                            // onActivityResult.
                            if (retVal == false) {
                                startActivityForResult(launchIntent, 1);
                            }
                        }
                    }
                }
            }
        };
        // fetch the recipient addressing, the handler then sends the message
        MailSender.fetchRecipientAddressing(connection, request, handler);
    }


    /**
     * Method to respond to user request to join a video conference<br/>
     * uses the meeting GU of the message<br/>
     * a progress dialog is shown until the response is returned<br/>
     * there are 3 possible results:<br/> Error Message in response<br/>
     * Missing valid url in response<br/> valid URL<br/>
     * the first two results are only messages sent to the user<br/> the last
     * result opens the meeting in Zoom, or in the browser if Zoom is not installed<br/>
     */
    private void joinVideoMeeting(String meetingGu) {

        // Shown before the worker starts and dismissed by the shared handler after the meeting
        // reply is processed.
        progressDialog = ProgressDialog.show(this, loadingText, "", true, false);
        progressDialog.show();
        // The parameters are written with XML entities and then unescaped; the language code
        // element stays empty and only the meeting GUID is filled in.
        videoConfParams = "&lt;Parms&gt;&lt;Languagecode&gt;&lt;/Languagecode&gt;"
                + "&lt;VideoConfGU&gt;" + meetingGu + "&lt;/VideoConfGU&gt;&lt;/Parms&gt;";

        // The unescaped result is stored in the field, which is what the worker thread sends.
        videoConfParams = AppGlobals.unescapeXml(videoConfParams);

        // now make call to database server to get api call
        new Thread(new Runnable() {
            @Override
            public void run() {

                // The reply overwrites the shared response field; the handler reads it under the
                // video-meeting code.
                response = connection.callNamedMethod(username, password, videoConfParams,
                        "GetOrJoinStudentVideoMeetings");
                handler.sendEmptyMessage(videoMeetingWhat);
            }
        }).start();
    }

    /**
     * handler defined to run on main thread used to handle results returned
     * by the web service calls
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            // Every reply is logged before branching, and the progress dialog is dismissed at the
            // end of every branch.
            super.handleMessage(msg);
            Logger.log(response);

            // Move and delete share one branch; a success text finishes the screen, and an error
            // text shows a dialog and leaves the screen open.
            if (msg.what == moveMessageWhat || msg.what == deleteMessageWhat) {
                // Either the "Message Moved" text or the ksoap cast message counts as success for
                // a move or delete.
                if (response.contains("Message Moved") || (response.contains("org.ksoap2.serialization.SoapObject cannot be cast to org.ksoap2.serialization.SoapPrimitive"))) {
                    // tell the caller to refresh its list
                    Intent intent = getIntent();
                    // The RESULT extra "refresh" is set on the launch intent and returned with
                    // RESULT_OK, so the opening screen knows to reload its list.
                    intent.putExtra("RESULT", "refresh");
                    setResult(RESULT_OK, intent);
                    finish();

                } else if (response.contains("<Exception>The operation timed out")) {
                    AlertDialog.Builder a = new AlertDialog.Builder(SynergyMessageDetailsActivity.this);
                    a.setTitle("Error");
                    a.setMessage("The Network is unavailable.");
                    a.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    a.create().show();

                } else if (response.contains("<Exception>") && response.contains("position:START_TAG <html>")) {
                    AlertDialog.Builder a = new AlertDialog.Builder(SynergyMessageDetailsActivity.this);
                    a.setTitle("Error");
                    a.setMessage("School District Server is not available.");
                    a.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    a.create().show();
                } else if (response.contains("<RT_ERROR")) {
                    int iStartPos = response.indexOf("ERROR_MESSAGE=");
                    int iEndPos = response.indexOf(">") - 1;
                    // The same quote-stripping cut as in sendMessageAndHandle: start 15 characters
                    // after "ERROR_MESSAGE=", end one before the first '>'.
                    String errorMessage = response.substring(iStartPos + 15, iEndPos);
                    AlertDialog.Builder a = new AlertDialog.Builder(SynergyMessageDetailsActivity.this);
                    a.setTitle("Error");
                    a.setMessage(errorMessage);
                    a.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    a.create().show();
                }
            }
            // This chain continues the move/delete check above, so a move or delete response is
            // handled only there.
            else if (msg.what == 100) {

                // What code 100 carries a document reply, which the parser turns into a download
                // handler holding the saved file's path.
                DocumentDownloadHandler handler = parser
                        .parseAssignments(SynergyMessageDetailsActivity.this, response);
                // Nothing is opened when parsing gives no handler, no current document or an empty
                // file path.
                if (handler != null) {

                    DocumentInfo info = handler.currentDocument;
                    if (info != null && info.filePath.length() > 0) {
                        // Installs an empty VM policy, so no StrictMode VM checks, file-URI
                        // exposure among them, run after this point in the process.
                        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                        StrictMode.setVmPolicy(builder.build());

                        // Two paths by platform level: up to 29, a content URI is used above 24
                        // and a file URI at 24 or below; above 29, a content URI is always used.
                        int intBuildVersion = Build.VERSION.SDK_INT;

                        if (intBuildVersion <= 29) {
                            File file = new File(handler.currentDocument.filePath);
                            String mimeType = "*/*";
                            MimeTypeMap mime = MimeTypeMap.getSingleton();
                            // The extension is the text after the last dot of the file name on
                            // disk. For "report.pdf" the offset is 6 + 1 = 7, giving "pdf".
                            // With no dot the offset is 0 and the whole name is used as the
                            // extension.
                            int index = file.getName().lastIndexOf(".") + 1;
                            String ext = file.getName().substring(index);
                            Uri uri;
                            // Level 24 itself still takes Uri.fromFile; a content URI from the
                            // FileProvider is used only from 25 up.
                            if (intBuildVersion > 24) {
                                // The provider authority is the app's package name plus
                                // ".provider", which has to match a FileProvider declared for the
                                // app.
                                uri = FileProvider.getUriForFile(
                                        SynergyMessageDetailsActivity.this.getApplicationContext(),
                                        SynergyMessageDetailsActivity.this.getPackageName() + ".provider",
                                        file);

                            } else {
                                uri = Uri.fromFile(file);
                            }

                            mimeType = mime.getMimeTypeFromExtension(ext);
                            if (mimeType == null) {
                                mimeType = "*/*";
                            }
                            // The read-URI grant lets the receiving app open the content URI; when
                            // no activity can take the intent, the exception is caught and an
                            // alert is shown.
                            try {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setDataAndType(uri, mimeType);
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                startActivity(intent);
                            } catch (Exception e) {

                                // Same alert in both platform branches, shown when startActivity
                                // throws because no installed app handles the file.
                                AlertDialog.Builder a = new AlertDialog.Builder(SynergyMessageDetailsActivity.this);
                                a.setTitle("Error");
                                a.setMessage("No program or app found to open attached file");
                                a.setPositiveButton("Ok",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.cancel();
                                            }
                                        });
                                a.create().show();
                            }

                        } else {
                            File file = new File(handler.currentDocument.filePath);
                            String mimeType = "*/*";
                            MimeTypeMap mime = MimeTypeMap.getSingleton();
                            int index = file.getName().lastIndexOf(".") + 1;
                            String ext = file.getName().substring(index);
                            // This file URI is replaced below by a FileProvider content URI, so
                            // only the content URI is sent.
                            Uri uri = Uri.fromFile(file);
                            mimeType = mime.getMimeTypeFromExtension(ext);
                            if (mimeType == null) {
                                mimeType = "*/*";
                            }
                            uri = FileProvider.getUriForFile(
                                    SynergyMessageDetailsActivity.this.getApplicationContext(),
                                    SynergyMessageDetailsActivity.this.getPackageName() + ".provider",
                                    file);
                            try {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                // setFlags replaces the intent's flags with the read grant; the
                                // new intent has no other flags, so this has the same effect as
                                // addFlags.
                                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                intent.setDataAndType(uri, mimeType);
                                startActivity(intent);
                            } catch (Exception e) {

                                AlertDialog.Builder a = new AlertDialog.Builder(SynergyMessageDetailsActivity.this);
                                a.setTitle("Error");
                                a.setMessage("No program or app found to open attached file");
                                a.setPositiveButton("Ok",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.cancel();
                                            }
                                        });
                                a.create().show();
                            }
                        }
                    }
                }
            } else if (msg.what == videoMeetingWhat && response != null) {
                // The meeting reply becomes a VideoCallResponse, checked in order: a non-empty
                // error message, then a failure flag, then the URIs for a success.
                VideoCallResponse meeting = parser.parseDocuments(response);
                // A server error message takes priority, even when the reply would otherwise count
                // as a success.
                if (!meeting.getErrorMessage().isEmpty()) {

                    AppGlobals.showMessage("StudentVUE", meeting.getErrorMessage(),
                            SynergyMessageDetailsActivity.this);
                } else if (!meeting.isSuccess()) {

                    // When there is no error but the call failed, the server's message is shown
                    // instead.
                    AppGlobals.showMessage("StudentVUE", meeting.getMessage(),
                            SynergyMessageDetailsActivity.this);
                } else {
                    // open the meeting in Zoom, or in the browser if Zoom is not installed
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // The mobile URI is tried first; resolveActivity returns null when no
                    // installed app handles it.
                    intent.setData(Uri.parse(meeting.getMobileUri()));
                    if (intent.resolveActivity(getPackageManager()) != null) {
                        startActivity(intent);
                    } else {
                        Toast.makeText(SynergyMessageDetailsActivity.this, "Zoom has not been installed, opening browser...", Toast.LENGTH_SHORT).show();
                        // The same intent is reused with the web URI, so the browser opens the
                        // meeting instead.
                        intent.setData(Uri.parse(meeting.getWebUri()));
                        startActivity(intent);
                    }
                }
            } else {

                // tell the caller to refresh its list
                Intent intent = getIntent();
                // Code 0 from a read/unread change, and any code not handled above, sets a refresh
                // result but keeps the screen open.
                intent.putExtra("RESULT", "refresh");
                setResult(RESULT_OK, intent);

                // The icon follows the draft item's read flag, which markReadOrDelete set before
                // the request, not anything parsed from the reply.
                ImageView unreadIcon = (ImageView) findViewById(ResourceIds.unreadIcon);
                unreadIcon.setVisibility(View.INVISIBLE);
                DetailItem item = AppGlobals.getDraftMail();
                if (!item.read) {
                    unreadIcon.setVisibility(View.VISIBLE);
                } else {
                    unreadIcon.setVisibility(View.INVISIBLE);
                }

                // A reply holding the "Message updated." element is success; otherwise the three
                // known error texts are checked, and any other reply is passed over without a
                // dialog.
                if (!response.contains("<Update>Message updated.</Update>")) {

                    if (response.contains("<Exception>The operation timed out")) {
                        AlertDialog.Builder a = new AlertDialog.Builder(SynergyMessageDetailsActivity.this);
                        a.setTitle("Error");
                        a.setMessage("The Network is unavailable.");
                        a.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
                        a.create().show();

                    } else if (response.contains("<Exception>") && response.contains("position:START_TAG <html>")) {
                        AlertDialog.Builder a = new AlertDialog.Builder(SynergyMessageDetailsActivity.this);
                        a.setTitle("Error");
                        a.setMessage("School District Server is not available.");
                        a.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
                        a.create().show();
                    } else if (response.contains("<RT_ERROR")) {
                        // The same cut as above: 15 characters past the start of "ERROR_MESSAGE="
                        // up to one before the first '>'.
                        int iStartPos = response.indexOf("ERROR_MESSAGE=");
                        int iEndPos = response.indexOf(">") - 1;
                        String errorMessage = response.substring(iStartPos + 15, iEndPos);
                        AlertDialog.Builder a = new AlertDialog.Builder(SynergyMessageDetailsActivity.this);
                        a.setTitle("Error");
                        a.setMessage(errorMessage);
                        a.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
                        a.create().show();
                    }
                }
            }
            // A check for null protects replies that arrive when no dialog was created.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }
    };

    /**
     * method called to compose the reply or forward message details
     *
     * @param bReply   - flag to indicate a reply
     * @param bForward - flag to indicate a forward
     */
    public void composeReplyOrForward(boolean bReply, boolean bForward) {

        // The compose intent carries the caller's extras and is kept in launchIntent for
        // sendMessageAndHandle to start when direct sending is not possible.
        launchIntent = new Intent(this, SynergyMailComposeActivity.class);
        launchIntent.putExtras(extras);

        // Comma-separated "name-details2" lists of the original To and CC recipients used in the
        // quoted header; both stay empty for a new mail.
        String namesTo = "";
        String namesCC = "";
        DetailItem mail = new DetailItem();
        mail.toRecipients = new ArrayList<>();
        mail.ccRecipients = new ArrayList<>();
        mail.bccRecipients = new ArrayList<>();
        mail.attachments = new ArrayList<>();

        // The open message is the source of recipients, subject and body; settings supply the
        // signature and the reply signature.
        DetailItem content = AppGlobals.getDraftMail();
        FolderListResult settings = AppGlobals.getMailRecipients();
        // A new mail keeps only two line breaks and the signature; reply and forward replace this
        // body with the quoted text below.
        mail.body = String.format("<BR><BR>%s", settings.signature);

        if (bReply || bForward) {

            // set up list of names for recipients of the message
            for (EmailRecipient recipient : content.toRecipients) {

                // The first recipient is written without a separator and the rest are prefixed
                // with ", "; for Ann-7A and Bob-8B the result is "Ann-7A, Bob-8B".
                if (namesTo.length() == 0) {
                    namesTo = String.format("%s-%s", recipient.displayName, recipient.details2);
                } else {
                    namesTo = String.format("%s, %s-%s", namesTo, recipient.displayName, recipient.details2);
                }
            }
            for (EmailRecipient recipient : content.ccRecipients) {

                if (namesCC.length() == 0) {
                    namesCC = String.format("%s-%s", recipient.displayName, recipient.details2);
                } else {
                    namesCC = String.format("%s, %s-%s", namesCC, recipient.displayName, recipient.details2);
                }
            }
        }

        // The quoted block holds the reply signature, a rule line, the first sender, the To list,
        // CC only when there are CC names, and then the original body; fromList must not be empty.
        String boundaryDraftText;
        if (namesCC.length() > 0) {
            boundaryDraftText = String.format("<BR><BR>%s<BR><BR>%s<BR>From:%s<BR>To:%s<BR>CC:%s<BR>%s", settings.replySignature, "______________________________", content.fromList.get(0).displayName, namesTo, namesCC, content.body);
        } else {
            boundaryDraftText = String.format("<BR><BR>%s<BR><BR>%s<BR>From:%s<BR>To:%s<BR><BR>%s", settings.replySignature, "______________________________", content.fromList.get(0).displayName, namesTo, content.body);
        }

        // A reply is addressed to copies of the original senders and keeps the original message
        // GUID; a forward carries copies of the attachments instead.
        if (bReply) {

            mail.toRecipients = new ArrayList<>(content.fromList);
            // Subjects are never prefixed twice: "FW:Hello" becomes "RE:Hello" by dropping three
            // characters, "Hello" becomes "RE:Hello", and "RE:Hello" stays as it is.
            if (!content.subject.startsWith("RE:")) {
                if (content.subject.startsWith("FW:")) {
                    mail.subject = String.format("RE:%s", content.subject.substring(3));
                } else {
                    mail.subject = String.format("RE:%s", content.subject);
                }
            } else {
                mail.subject = String.format("%s", content.subject);
            }
            mail.messageGu = content.messageGu;
            mail.body = boundaryDraftText;

        } else if (bForward) {

            mail.attachments = new ArrayList<>(content.attachments);
            // The forward prefix follows the mirrored rule: "RE:Hi" becomes "FW:Hi", "Hi" becomes
            // "FW:Hi", and "FW:Hi" is kept.
            if (!content.subject.startsWith("FW:")) {
                if (content.subject.startsWith("RE:")) {
                    mail.subject = String.format("FW:%s", content.subject.substring(3));
                } else {
                    mail.subject = String.format("FW:%s", content.subject);
                }
            } else {
                mail.subject = String.format("%s", content.subject);
            }
            mail.body = boundaryDraftText;
        }
        // The built mail is stored as the pending mail in AppGlobals, so it is in place before the
        // send or the compose screen reads it.
        AppGlobals.setPendingMail(mail);

        // In all three modes, new mail included, the first sender of the open message is the
        // addressee passed for the recipient lookup.
        sendMessageAndHandle(content.fromList.get(0), mail.subject, mail.body);
    }

    /**
     * move a message to a different folder
     *
     * @param folder  - string that is the name of the folder
     * @param guidStr - guid used to identify the message
     */
    public void moveToFolder(String folder, String guidStr) {

        // The folder type and the folder GUID are added only while a draft item is present; the
        // folder name is always sent.
        DetailItem content = AppGlobals.getDraftMail();
        RequestBuilder builder = new RequestBuilder();


        // The GUID identifies the recipient's copy of the message that is to be moved.
        builder.addParam("SmMessagePersonGU", guidStr);

        if (content != null) {
            // Names are compared without case; Inbox maps to 0, Sent to 1 and Archive to 3, and
            // any other name sends no FolderType.
            if (folder.equalsIgnoreCase("Inbox")) {
                builder.addParam("FolderType", "0");
            } else if (folder.equalsIgnoreCase("Sent")) {
                builder.addParam("FolderType", "1");
            } else if (folder.equalsIgnoreCase("Archive")) {
                builder.addParam("FolderType", "3");
            }
            // Only the first folder whose name matches is used; for "archive" the request gets
            // FolderType 3 plus the GUID of the folder named Archive, if one exists.
            for (FolderInfo info : AppGlobals.getMailRecipients().getFolders()) {
                if (info.name.equalsIgnoreCase(folder)) {
                    builder.addParam("SmFolderGU", info.guid);
                    break;
                }
            }
        }
        builder.addParam("FolderName", folder);
        // The same child-id element as in markReadOrDelete, taken from the launch extras.
        String innerXml = "<childIntID>" + extras.getInt("ChildId") + "</childIntID>";
        final String moveXml = builder.build("SynergyEmailMoveToFolder", innerXml);

        Logger.log(moveXml);
        // The dialog stays up until the handler processes the move code and dismisses it.
        progressDialog = ProgressDialog.show(this, loadingText, "", true, false);
        progressDialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                response = connection.callNamedMethod(username,
                        password, moveXml, "SynergyMailMoveMessageToFolder");
                // A successful move finishes the screen with a refresh result through the
                // move/delete branch of the handler.
                handler.sendEmptyMessage(moveMessageWhat);
            }
        }).start();
    }

    /**
     * method to change content of message body to show/hide original language text
     *
     * @param bShow - flag to show original message text
     */
    public void showMessageBody(boolean bShow) {

        // Both modes load HTML into the message WebView and the subject into bodyView, and rebuild
        // bodyView's links with UrlClickSpan.
        String draftText = "";
        String subject = "";
        DetailItem mailContent = AppGlobals.getDraftMail();

        // When showing the original, each translated text is followed by a grey table with the
        // label on a dark header row and the original text in italics below.
        if (bShow) {

            // construct the two blocks of text that include the original message
            Object[] obj = new Object[3];
            // The first block pairs the translated body with the original body under the label. It
            // is loaded into the WebView below.
            obj[0] = mailContent.body;
            obj[1] = originalMessageLabel;
            obj[2] = mailContent.originalBody;
            // In these format strings "%%" gives a literal percent sign, so width="100%%" renders
            // as width="100%"; the three array items fill the three %s slots in order.
            String header = String
                    .format("<font face=\"verdana\" size=\"4\">%s <Br><br> <font face=\"verdana\" size=\"3\"> <table style =\"background-color:lightgray;\" width =\"100%%\"> <tr style =\"background-color:#363636; color: white \"> <td> <b>%s</b> </td> </tr><tr><td><i><br>%s</i></td> </tr></table></font></font>",
                            obj);

            obj = new Object[3];
            obj[0] = mailContent.subject;
            obj[1] = originalMessageLabel;
            obj[2] = mailContent.originalSubject;
            // This HTML pairs the translated subject with the original subject and is shown in
            // bodyView, not in the WebView.
            String body = String
                    .format("<font face=\"verdana\" size=\"4\">%s <Br> <br><font face=\"verdana\" size=\"3\">  <table style =\"background-color:lightgray;\" width =\"100%%\"> <tr style =\"background-color:#363636; color: white \"> <td> <b>%s</b> </td> </tr> <tr><td> <i>%s</i> </td> </tr></table> </font></font>",
                            obj);

            // The button caption shows the next action: hide while the original is shown, show
            // while it is hidden.
            toggleOriginalButton.setText(hideOriginalText);
            WebView webView = (WebView) findViewById(ResourceIds.messageWebView);
            webView.setBackgroundColor(0);

            // The header always holds the table markup, so this length test always passes and the
            // page is always reloaded.
            if (header.length() > 0) {
                AppGlobals.loadHtmlPage(SynergyMessageDetailsActivity.this, webView, header);
            }
            // bodyView shows the subject HTML, and LinkMovementMethod lets taps on its links reach
            // the click spans.
            bodyView.setText(Html.fromHtml(body));
            bodyView.setMovementMethod(LinkMovementMethod.getInstance());
            CharSequence text = bodyView.getText();
            // A SpannableStringBuilder copy is scanned for URLSpans, and a UrlClickSpan is set
            // over the range of each one.
            SpannableStringBuilder ssb = new SpannableStringBuilder(text);
            URLSpan[] currentSpans = ssb.getSpans(0, text.length(), URLSpan.class);

            for (URLSpan span : currentSpans) {
                int start = ssb.getSpanStart(span);
                int end = ssb.getSpanEnd(span);
                // SPAN_EXCLUSIVE_INCLUSIVE makes text inserted at the end of a link part of the
                // span, while text inserted at its start is left out.
                ssb.setSpan(new UrlClickSpan(span.getURL()), start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            }
            bodyView.setText(ssb);

        } else {
            // use the translated text
            draftText = mailContent.body;
            // Hiding the original restores the translated body in the WebView and the translated
            // subject in bodyView.
            subject = mailContent.subject;
            toggleOriginalButton.setText(showOriginalText);
            WebView webView = (WebView) findViewById(ResourceIds.messageWebView);
            webView.setBackgroundColor(0);
            // An empty body leaves whatever page the WebView already shows.
            if (draftText.length() > 0) {
                AppGlobals.loadHtmlPage(SynergyMessageDetailsActivity.this, webView, mailContent.body);
            }
            bodyView.setText(Html.fromHtml(subject));
            bodyView.setMovementMethod(LinkMovementMethod.getInstance());
            CharSequence text = bodyView.getText();
            SpannableStringBuilder ssb = new SpannableStringBuilder(text);
            URLSpan[] currentSpans = ssb.getSpans(0, text.length(), URLSpan.class);

            for (URLSpan span : currentSpans) {
                int start = ssb.getSpanStart(span);
                int end = ssb.getSpanEnd(span);
                ssb.setSpan(new UrlClickSpan(span.getURL()), start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            }
            bodyView.setText(ssb);
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * android.app.Activity#onActivityResult(int, int, android.content.Intent)
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only request code 1, the compose screen, is acted on; results for codes 0 and 2 pass
        // through with no action.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {

            // A RESULT_OK result is expected to carry a RESULT extra; "refresh" in any case is
            // passed on to this screen's caller, and this screen closes.
            if (resultCode == RESULT_OK && data.getStringExtra("RESULT").equalsIgnoreCase("refresh")) {
                // tell the caller to refresh its list
                Intent intent = getIntent();
                intent.putExtra("RESULT", "refresh");
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }

    /**
     * Click span set over the links of the message text; it keeps the link's URL, with the
     * translation target added when there is one.
     */
    private class UrlClickSpan extends ClickableSpan {

        private String url;

        /**
         * With translationTarget "es" the URL "page?id=4" is stored as "page?id=4&T=es"; an empty
         * target keeps the URL as it is.
         */
        public UrlClickSpan(String url) {
            super();
            if (translationTarget.length() > 0) {
                this.url = url + "&T=" + translationTarget;
            } else {
                this.url = url;
            }
        }

        @Override
        public void onClick(View widget) {

            // A click only raises the activity's spanClicked flag.
            SynergyMessageDetailsActivity.this.spanClicked = true;
        }
    }

    /**
     * set when a link in the message body is clicked
     */
    private boolean spanClicked = false;

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The no-title feature has to be requested before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(LayoutIds.synergyMessageDetails);
        // The connection is created here, so any method that calls the web service relies on
        // onCreate having run first.
        connection = new WsConnection(this);
        int padding;
        float density;

        // Both the message and the current folder come from AppGlobals, which must be filled
        // before this screen starts.
        DetailItem content = AppGlobals.getDraftMail();
        FolderInfo folder = AppGlobals.getMailSettings();

        ImageButton reply = (ImageButton) findViewById(ResourceIds.replyButton);
        ImageButton replyAll = (ImageButton) findViewById(ResourceIds.replyAllButton);
        ImageButton signature = (ImageButton) findViewById(ResourceIds.signatureButton);
        ImageButton delete = (ImageButton) findViewById(ResourceIds.deleteButton);
        ImageButton replyForward = (ImageButton) findViewById(ResourceIds.replyForwardButton);
        ImageButton newMail = (ImageButton) findViewById(ResourceIds.newMailButton);
        ImageButton joinVideoImgBtn = (ImageButton) findViewById(ResourceIds.joinVideoButton);

        RelativeLayout videoLayout = (RelativeLayout) findViewById(ResourceIds.videoLayout);
        RelativeLayout videoJoinLayout = (RelativeLayout) findViewById(ResourceIds.videoJoinLayout);
        TextView videoDateTime = (TextView) findViewById(ResourceIds.videoDateTime);

        ImageView unreadIcon = (ImageView) findViewById(ResourceIds.unreadIcon);
        translationView = (TextView) findViewById(ResourceIds.translationText);
        toggleOriginalButton = (Button) findViewById(ResourceIds.toggleOriginalButton);
        originalMessageView = (TextView) findViewById(ResourceIds.originalMessageText);

        titleView = (TextView) findViewById(ResourceIds.titleText);
        backButton = (Button) findViewById(ResourceIds.backButton);
        folderButton = (Button) findViewById(ResourceIds.folderButton);
        fromView = (TextView) findViewById(ResourceIds.fromLabel);
        toView = (TextView) findViewById(ResourceIds.toLabel);

        // The extras are kept for child ids and for forwarding to later screens; Deletable
        // defaults to true and Whichscreen to null.
        extras = getIntent().getExtras();
        username = extras.getString("username");
        password = extras.getString("password");
        deletable = extras.getBoolean("Deletable", true);
        whichScreen = extras.getString("Whichscreen", null);

        // A message that cannot be deleted has its delete button hidden but keeping its space,
        // since INVISIBLE still takes part in layout.
        if (deletable == true) {
            delete.setBackgroundResource(DrawableIds.deleteIcon);
        } else {
            delete.setVisibility(View.INVISIBLE);
        }

        // bodyView is bound here for the first time; the other three lookups repeat those above
        // and return the same views.
        titleView = (TextView) findViewById(ResourceIds.titleText);
        backButton = (Button) findViewById(ResourceIds.backButton);
        folderButton = (Button) findViewById(ResourceIds.folderButton);
        bodyView = (TextView) findViewById(ResourceIds.bodyText);
        isTranslated = false;

        // load the localized labels
        SharedPreferences languageSettings = getSharedPreferences("MY_LANGUAGE",
                MODE_PRIVATE);

        // Each label is read from the MY_LANGUAGE preferences under its key, with the English text
        // in strDefaultTitle used when the key is missing.
        String strDefaultTitle = "Message";
        String strWhatLanguage = languageSettings.getString("iOS_Message",
                strDefaultTitle);

        strDefaultTitle = "Messages";
        String strBackButton = languageSettings.getString("NavMessages",
                strDefaultTitle);

        strDefaultTitle = "Home";
        String strForHomeBtn = languageSettings.getString("Home", strDefaultTitle);

        strDefaultTitle = "Loading... Please Wait";
        loadingText = languageSettings
                .getString("iOS_LoadingPleaseWait", strDefaultTitle);

        strDefaultTitle = "Message Translated from language:";
        String headerTranslatedFrom = languageSettings.getString(
                "Mail_MessageTranslatedFrom", strDefaultTitle);

        strDefaultTitle = "Show Original";
        showOriginalText = languageSettings.getString("Mail_ShowOriginalText",
                strDefaultTitle);

        strDefaultTitle = "Hide Original";
        hideOriginalText = languageSettings.getString("Mail_HideOriginalText",
                strDefaultTitle);

        strDefaultTitle = "Original Message";
        originalMessageLabel = languageSettings.getString("Mail_OriginalMessage",
                strDefaultTitle);

        strDefaultTitle = "Inbox";
        String strInbox = languageSettings
                .getString(StringKeys.INBOX, strDefaultTitle);

        strDefaultTitle = "MailBox";
        String strMailbox = languageSettings.getString(StringKeys.MAILBOX,
                strDefaultTitle);

        strDefaultTitle = "Mark As Read";
        String strMarkRead = languageSettings.getString(StringKeys.MARK_AS_READ,
                strDefaultTitle);

        strDefaultTitle = "Mark As Unread";
        String strMarkUnread = languageSettings.getString(StringKeys.MARK_AS_UNREAD,
                strDefaultTitle);

        strDefaultTitle = "Sent";
        String strSentItems = languageSettings.getString(StringKeys.SENT,
                strDefaultTitle);

        strDefaultTitle = "Trash";
        String strTrash = languageSettings.getString(StringKeys.TRASH,
                strDefaultTitle);

        strDefaultTitle = "Reply";
        String strReplyBtn = languageSettings
                .getString(StringKeys.REPLY, strDefaultTitle);

        strDefaultTitle = "Forward";
        String strForwardbtn = languageSettings.getString(StringKeys.FORWARD,
                strDefaultTitle);

        strDefaultTitle = "Archive";
        String strArchiveBtn = languageSettings.getString(StringKeys.ARCHIVE,
                strDefaultTitle);

        strDefaultTitle = "From";
        String strFromLabel = languageSettings
                .getString(StringKeys.FROM, strDefaultTitle);

        strDefaultTitle = "To";
        String strTolabel = languageSettings
                .getString(StringKeys.TO, strDefaultTitle);

        strDefaultTitle = "Back";
        String strBackbtn = languageSettings.getString(StringKeys.BACK,
                strDefaultTitle);

        strDefaultTitle = "Delete";
        String strDeleteLabel = languageSettings.getString(StringKeys.DELETE,
                strDefaultTitle);

        strDefaultTitle = "Are you sure you want to delete?";
        String strDeleteConfirm = languageSettings.getString(StringKeys.DELETE_CONFIRM,
                strDefaultTitle);

        strDefaultTitle = "Yes";
        yesLabel = languageSettings.getString("Yes", strDefaultTitle);

        strDefaultTitle = "No";
        noLabel = languageSettings.getString("No", strDefaultTitle);

        strDefaultTitle = "Would you like to move email to Trash?";
        moveToTrashPrompt = languageSettings.getString(StringKeys.MOVE_TO_TRASH_PROMPT,
                strDefaultTitle);
        // The title shows the localized word for a single message, and the back button starts with
        // the Inbox label until the folder checks below change it.
        titleView.setText(strWhatLanguage);
        backButton.setText(strInbox);

        fromView.setText(strFromLabel);
        toView.setText(strTolabel);

        // A null Whichscreen means the screen was opened from the mail folders; otherwise the
        // screen came from elsewhere and the back and folder buttons lead back and home.
        if (whichScreen == null) {
            if (folder != null && folder.name.length() > 0) {
                // when using Archive folder, Button text should be Trash
                if (folder.name.equalsIgnoreCase("Archive")) {
                    backButton.setText(strTrash);
                } else {
                    backButton.setText(folder.name);
                }
            } else {
                backButton.setText(strBackButton);
            }
            folderButton.setText(strMailbox);
        } else {
            // For these callers, new mail is squeezed to zero width, while reply all, signature,
            // the unread icon and reply are hidden but keep their space.
            backButton.setText(strBackbtn);
            folderButton.setText(strForHomeBtn);
            newMail.getLayoutParams().width = 0;
            replyAll.setVisibility(View.INVISIBLE);
            signature.setVisibility(View.INVISIBLE);
            unreadIcon.setVisibility(View.INVISIBLE);
            reply.setVisibility(View.INVISIBLE);
        }
        // In debug mode, new mail and reply/forward are collapsed to zero width, whichever screen
        // opened this one.
        if (AppGlobals.isDebugMode()) {
            // hide the new mail and reply/forward buttons
            newMail.getLayoutParams().width = 0;
            replyForward.getLayoutParams().width = 0;
        }
        // From here on, the web calls use the school code and student GUID from AppGlobals,
        // replacing the username and password read from the extras above.
        extras = getIntent().getExtras();
        username = AppGlobals.getSchoolCode();
        password = AppGlobals.getStudentGuid();


        // bind XML elements to local objects
        GridLayout fromGrid = (GridLayout) findViewById(ResourceIds.fromGrid);
        GridLayout toGrid = (GridLayout) findViewById(ResourceIds.toGrid);
        GridLayout ccGrid = (GridLayout) findViewById(ResourceIds.ccGrid);
        GridLayout bccGrid = (GridLayout) findViewById(ResourceIds.bccGrid);
        GridLayout attachmentGrid = (GridLayout) findViewById(ResourceIds.attachmentGrid);
        HorizontalScrollView bccContainer = (HorizontalScrollView) findViewById(ResourceIds.bccScroll);
        HorizontalScrollView ccContainer = (HorizontalScrollView) findViewById(ResourceIds.ccScroll);
        HorizontalScrollView attachmentContainer = (HorizontalScrollView) findViewById(ResourceIds.attachmentScroll);
        TextView bccView = (TextView) findViewById(ResourceIds.bccLabel);

        TextView originalLabel = (TextView) findViewById(ResourceIds.originalLabel);

        // check if the text is translated
        final DetailItem mail = content;
        // An untranslated mail gets an empty translation line and toggle button, each shrunk to a
        // height of one pixel.
        if (mail.translated == false) {
            translationView.setText("");
            // disable layout so that box goes away with no extra line
            translationView.getLayoutParams().height = 1;
            // This requests layout on originalLabel, not on translationView, after the height
            // change above.
            originalLabel.requestLayout();

            // The toggle is collapsed the same way, so it cannot be tapped on an untranslated
            // mail.
            toggleOriginalButton.setText("");
            toggleOriginalButton.getLayoutParams().height = 1;
            toggleOriginalButton.requestLayout();
        } else {

            // The label text gets a ": " and the source language appended; an empty label falls
            // back to a fixed English sentence and caption.
            if (headerTranslatedFrom.length() > 0) {
                translationView.setText(String.format("%s: %s",
                        headerTranslatedFrom, mail.translatedFrom));
                toggleOriginalButton.setText(showOriginalText);
            } else {
                translationView.setText(String.format(
                        "This message is translated from: %s", mail.translatedFrom));
                toggleOriginalButton.setText("Show Original");
            }
        }


        // Chip type codes follow addRecipientViews: 0 from, 1 to, 2 cc, 3 bcc, and 4 is passed for
        // attachments.
        addRecipientViews(fromGrid, mail.fromList, 0);
        addRecipientViews(toGrid, mail.toRecipients, 1);

        // An empty CC list leaves the CC grid unfilled but visible; an empty BCC list collapses
        // its grid, scroll view and label to one pixel.
        if (mail.ccRecipients.size() > 0) {
            addRecipientViews(ccGrid, mail.ccRecipients, 2);
        }
        if (mail.bccRecipients.size() > 0) {
            addRecipientViews(bccGrid, mail.bccRecipients, 3);
        } else {
            bccGrid.getLayoutParams().height = 1;
            bccGrid.requestLayout();
            bccContainer.getLayoutParams().height = 1;
            bccContainer.requestLayout();
            bccView.getLayoutParams().height = 1;
            bccView.requestLayout();
        }
        // Attachment chips are added only when the mail has attachments.
        if (mail.attachments.size() > 0) {
            addAttachmentViews(attachmentGrid, mail.attachments, 4);
        }

        // show the caption when there is one
        if (mail.caption.length() > 0) {
            // The caption is tested for length, but captionText is the value shown.
            originalMessageView.setText(mail.captionText);
        }
        // bodyView shows the subject with its links given click spans in the same way as
        // showMessageBody; an empty subject clears the view.
        if (mail.subject.length() > 0) {
            bodyView.setText(Html.fromHtml(mail.subject));
            bodyView.setMovementMethod(LinkMovementMethod.getInstance());
            CharSequence text = bodyView.getText();
            SpannableStringBuilder ssb = new SpannableStringBuilder(text);
            URLSpan[] currentSpans = ssb.getSpans(0, text.length(),
                    URLSpan.class);

            // Each URLSpan found in the parsed subject gets a UrlClickSpan over the same range.
            for (URLSpan span : currentSpans) {
                int start = ssb.getSpanStart(span);
                int end = ssb.getSpanEnd(span);
                ssb.setSpan(new UrlClickSpan(span.getURL()), start, end,
                        Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            }
            bodyView.setText(ssb);

            // The listener reads the text selection of bodyView.
            bodyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    int selectionStart = bodyView.getSelectionStart();
                    if (selectionStart == -1) {
                        bodyView.getSelectionEnd();
                    }
                }
            });
        } else {
            bodyView.setText("");
        }
        // The transparent background lets the layout show through; the body is loaded into the
        // WebView only when it is not empty.
        WebView webView = (WebView) findViewById(ResourceIds.messageWebView);
        webView.setBackgroundColor(0);
        if (mail.body.length() > 0) {
            AppGlobals.loadHtmlPage(SynergyMessageDetailsActivity.this, webView, mail.body);
        }

        // if unread message, show the unread icon and mark it as read
        if (mail.read == false) {
            // An unread mail shows the icon and is marked read at once; markReadOrDelete sets
            // item.read, and the handler hides the icon after the reply.
            unreadIcon.setVisibility(View.VISIBLE);
            markReadOrDelete(false, true);
        } else {
            unreadIcon.setVisibility(View.INVISIBLE);
        }

        // With no meeting, the video row is collapsed to height 0; with a meeting, the time is
        // always shown, and joining is offered only while the meeting is open and not closed.
        if (mail.hasMeeting() == false) {
            videoLayout.getLayoutParams().height = 0;
            joinVideoImgBtn.setVisibility(View.INVISIBLE);
        } else {
            if (mail.isMeetingOpen() && !mail.isMeetingClosed()) {
                // The row height is 35 density-independent pixels converted to pixels; at density
                // 2.0 that is (int)(35.0 * 2.0) = 70.
                density = getApplication().getBaseContext().getResources().getDisplayMetrics().density;
                padding = (int) (35.0f * density);
                videoLayout.getLayoutParams().height = padding;
                videoJoinLayout.setVisibility(View.VISIBLE);
                joinVideoImgBtn.setVisibility(View.VISIBLE);
            } else {
                videoJoinLayout.setVisibility(View.INVISIBLE);
                joinVideoImgBtn.setVisibility(View.INVISIBLE);
            }
            videoDateTime.setText(mail.getMeetingTime());
            // For a forward-only meeting mail, the reply/forward button is collapsed to zero
            // width, on top of the popup offering only Forward.
            if (mail.isForwardOnly()) {
                replyForward.getLayoutParams().width = 0;
            }
        }

        // click listener to return to mail box list of message headers
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // finish() returns to the screen below without setting a result.
                finish();
            }
        });

        // click listener to pop back to the main folders screen or the home screen
        folderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // From the mail folders, the folder list is restarted with CLEAR_TOP under request
                // code 0; from any other screen, navigation is restarted with CLEAR_TOP.
                if (whichScreen == null) {
                    launchIntent = new Intent(SynergyMessageDetailsActivity.this,
                            SynergyMailMainFoldersActivity.class);
                    launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    launchIntent.putExtras(extras);
                    startActivityForResult(launchIntent, 0);
                } else {
                    // Whichscreen is removed first, so the extras passed to navigation no longer
                    // carry it.
                    if (extras.containsKey("Whichscreen")) {
                        extras.remove("Whichscreen");
                    }
                    Intent intent = new Intent(SynergyMessageDetailsActivity.this, NavigationActivity.class);
                    intent.putExtras(extras);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }

            }
        });

        // The signature editor is started with the caller's extras under request code 2.
        signature.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                launchIntent = new Intent(SynergyMessageDetailsActivity.this,
                        SynergyMailEditSignatureActivity.class);
                launchIntent.putExtras(extras);
                // onActivityResult takes no action for request code 2.
                startActivityForResult(launchIntent, 2);
            }
        });

        // click listener to send a reply to current email message
        reply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                composeReplyOrForward(true, false);
            }
        });
        // Reply all is handled by ReplyAllClickListener, given this activity and the open mail.
        replyAll.setOnClickListener(new ReplyAllClickListener(this, mail));
        final String strSecondBtn = strReplyBtn;
        final String strThirdBtn = strForwardbtn;
        // click listener to choose between reply and forward
        replyForward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Builds the Reply/Forward menu at click time, so the forward-only check uses the
                // current mail.
                final PopupList popup = new PopupList(v.getContext());
                List<String> fields = new ArrayList<String>();
                // A forward-only mail offers one entry, Forward; otherwise Reply comes first and
                // Forward second.
                if (mail.isForwardOnly()) {
                    fields.add(strThirdBtn);
                } else {
                    fields.add(strSecondBtn);
                    fields.add(strThirdBtn);
                }
                // Column width is measured over the localized captions before the items are added.
                AppGlobals.measureColumnWidth(SynergyMessageDetailsActivity.this, fields, false);
                if (mail.isForwardOnly()) {
                    popup.addItem(new PopupItem(0, fields.get(0)));
                } else {
                    // The item ids are replyType − 1 = 0 and forwardType − 1 = 1, matching
                    // positions 0 and 1 in the click handler below.
                    popup.addItem(new PopupItem(replyType - 1, fields.get(0)));
                    popup.addItem(new PopupItem(forwardType - 1, fields.get(1)));
                }
                popup.setOnItemClickListener(new PopupList.ActionMenuListener() {
                    @Override
                    public void onItemClick(PopupList parent, int position, int which) {

                        parent.getItem(position);
                        // The position is read by menu layout: in the forward-only menu position 0
                        // means forward, otherwise 0 means reply and 1 means forward.
                        if (mail.isForwardOnly()) {
                            if (position == 0) {
                                composeReplyOrForward(false, true);
                            }
                        } else {
                            if (position == 0) {
                                composeReplyOrForward(true, false);
                            } else if (position == 1) {
                                composeReplyOrForward(false, true);
                            }
                        }
                    }
                });
                popup.show(v);
            }
        });

        // Delete is handled by DeleteClickListener, given this activity and the open mail.
        delete.setOnClickListener(new DeleteClickListener(this, mail));

        toggleOriginalButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Each tap flips showingOriginal and redraws the body, so the first tap shows the
                // original.
                if (showingOriginal == false) {
                    showingOriginal = true;
                } else {
                    showingOriginal = false;
                }
                showMessageBody(showingOriginal);
            }
        });


        newMail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags false builds a new mail that carries only the signature, with no
                // quoted text.
                composeReplyOrForward(false, false);
            }
        });

        // The join row and the join image button both call joinVideoMeeting with the same meeting
        // GUID.
        videoJoinLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                joinVideoMeeting(mail.getMeetingGu());
            }
        });

        joinVideoImgBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                joinVideoMeeting(mail.getMeetingGu());
            }
        });

    }

    /**
     * utility to create views inside of ScrollableGrid elements for recipient list
     *
     * @param container  the grid view that will contain all of the recipients
     * @param recipients list of email recipients
     * @param nType      the type of recipient
     *                   * when nType == 0 this is a from line
     *                   * when nType == 1 this is a to line
     *                   * when nType == 2 this is a CC line
     *                   * when nType == 3 this is a BCC line
     */
    public void addRecipientViews(GridLayout container, List<EmailRecipient> recipients, int nType) {

        // Lays the chips out in one row with one column per recipient, each chip placed in the
        // column matching its list position.
        int iIndex = 0;
        int iColumnsNeeded = 0;
        iColumnsNeeded = recipients.size();

        container.setAlignmentMode(GridLayout.ALIGN_BOUNDS);
        // Column count is set to the list size before any chip is added, so every column index
        // given to a chip below is in range.
        container.setColumnCount(iColumnsNeeded);
        container.setRowCount(1);

        for (EmailRecipient recipient : recipients) {
            // create a view for each recipient and add it to the GridLayout
            RecipientChipView recipientItem = new RecipientChipView(this, recipient, null, true, iIndex, nType, this, null, null);
            // The chip receives this activity, its list position and the type code; for a
            // recipient chip the attachment argument is null.
            container.addView(recipientItem, iIndex);

            // Each chip gets its own parameters: an 8-pixel right margin, a 1-pixel top margin,
            // centred, at column iIndex in row 0.
            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            params.rightMargin = 8;
            params.topMargin = 1;
            params.setGravity(Gravity.CENTER);
            params.columnSpec = GridLayout.spec(iIndex);
            params.rowSpec = GridLayout.spec(0);

            recipientItem.setLayoutParams(params);
            // update the array index for building linear list
            iIndex += 1;
        }
    }

    /**
     * Lays the attachment chips out in one row with one column per attachment; each chip gets the
     * attachment, its index and the type code, and a null recipient.
     */
    public void addAttachmentViews(GridLayout container, List<Attachment> attachments, int nType) {

        int iIndex = 0;
        int iColumnsNeeded = 0;
        // The column count comes from the attachment count, so with three attachments the chips
        // fill columns 0, 1 and 2.
        iColumnsNeeded = attachments.size();

        container.setAlignmentMode(GridLayout.ALIGN_BOUNDS);
        container.setColumnCount(iColumnsNeeded);
        container.setRowCount(1);

        for (Attachment recipient : attachments) {
            // create a view for each attachment and add it to the GridLayout
            RecipientChipView recipientItem = new RecipientChipView(this, null, recipient, true, iIndex, nType, this, null, null);
            container.addView(recipientItem, iIndex);

            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            params.rightMargin = 8;
            params.topMargin = 1;
            params.setGravity(Gravity.CENTER);
            params.columnSpec = GridLayout.spec(iIndex);
            params.rowSpec = GridLayout.spec(0);

            recipientItem.setLayoutParams(params);
            // update the array index for building linear list
            iIndex += 1;
        }
    }

    /**
     * called when a choice changes; nothing to do on this screen
     *
     * @param iOld - current option
     * @param iNew - new option after this is selected
     */
    public void onChoiceChanged(int iOld, int iNew) {
    }

    /**
     * ask the user whether to download an attachment of the message
     *
     * @param position - index in the array of attachments
     */
    public void downloadAttachment(int position) {

        // The prompt is a fixed English text; the title is "Document".
        String msg = "Download the attachment?";
        final String s_file = msg;
        // The position must be a valid index in the draft item's attachment list, or List.get
        // throws before any dialog appears.
        Attachment docInfo = AppGlobals.getDraftMail().attachments.get(position);
        final String s_user = username;
        final String s_pass = password;
        // Saved so that a later storage-permission grant can ask about the same attachment again.
        attachmentIndex = position;
        // The yes label sits on the negative button and starts AttachmentDownloadListener with the
        // attachment and credentials; the no label on the positive button closes without
        // downloading.
        new AlertDialog.Builder(this)
                .setTitle("Document")
                .setMessage(s_file)
                .setNegativeButton(yesLabel, new AttachmentDownloadListener(this, docInfo, s_user, s_pass))
                .setPositiveButton(noLabel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // nothing to do, don't download file
                    }
                })
                .show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Only request code 5 is handled; results for any other code are ignored.
        switch (requestCode) {
            case 5: {
                // An empty result array, as when the request is interrupted, counts as a denial.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // After a grant the download prompt is shown again for the attachment saved in
                    // attachmentIndex.
                    downloadAttachment(attachmentIndex);
                } else {
                    // A denial shows a long toast asking the user to enable storage in the app's
                    // permission settings.
                    Toast.makeText(this,
                            "Storage Permission: In order to view attachments, " +
                                    "please enable storage option in Android App permission.",
                            Toast.LENGTH_LONG).show();
                }
            }
            break;
        }
    }

    @Override
    protected void onDestroy() {
        // The progress dialog is dismissed before the activity goes away, so no dialog stays
        // attached to a destroyed window.
        AppGlobals.dismissSafely(progressDialog);
        super.onDestroy();
    }
}
