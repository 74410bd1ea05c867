/*
 * Runs a compose screen for a mail message: it loads a pending message and the mail settings from
 * AppGlobals, shows recipients and attachments as chips in horizontal grids, and sends the result
 * through a web-service call. Recipient and file pickers are started with startActivityForResult,
 * and when they return, refreshGrids redraws every grid from the shared detail object. The send
 * button goes through validateAndSend, and the cancel popup calls sendMessage directly; both reach
 * submitMessage, which builds the request XML, shows a blocking progress dialog and calls the
 * service on a background thread. That thread stores the reply in the response field and signals
 * responseHandler, which on the main thread either finishes with a refresh result or shows an
 * error.
 */
package com.Fendanix.Modules.SynergyMail;

import app.attachments.Attachment;
import mail.DetailItem;
import mail.EmailRecipient;
import mail.FolderListResult;
import mail.RecipientChipView;
import mail.RecipientSection;

import app.messages.MessageResult;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.text.Html;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.Fendanix.StudentVUE.AssignmentDropBox.GB_AssignmentDropBox_AddDocs_Activity;
import com.JallaVex.Ws.WsConnection;

import logging.Logger;

import encoding.FileEncoder;

import app.data.AppGlobals;
import app.data.RequestBuilder;
import app.data.XmlParser;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.ResourceIds;
import app.resources.StringKeys;

import popup.PopupItem;
import popup.PopupList;

public class SynergyMailComposeActivity extends Activity implements View.OnFocusChangeListener {

    /**
     * Each recipient or attachment grid sits in its own horizontal scroll view. The cc and bcc
     * views are kept at height 0 while that area is collapsed.
     */
    HorizontalScrollView toScroll;
    HorizontalScrollView bccScroll;
    HorizontalScrollView ccScroll;
    HorizontalScrollView attachmentScroll;

    Button cancelButton;
    Button sendButton;
    ImageButton toAddButton;
    ImageButton ccAddButton;
    ImageButton bccAddButton;
    ImageButton attachButton;

    TextView toLabel;
    TextView headerLabel;
    TextView titleLabel;
    TextView subjectLabel;
    TextView bccLabel;
    TextView ccLabel;
    TextView attachmentsLabel;

    GridLayout toGrid;
    GridLayout ccGrid;
    GridLayout bccGrid;
    GridLayout attachmentGrid;

    EditText messageField;
    EditText subjectField;
    Button ccButton;

    /**
     * Bundle taken from this activity's intent extras. attachFile and openRecipientPicker add keys
     * to this one field and pass it on, so keys such as Measure or RecipientSelected stay in it
     * for every later launch.
     */
    Bundle extras;
    ProgressDialog progressDialog;

    Intent searchIntent;
    WsConnection wsRequest;
    String studentGuid;
    String schoolCode;
    String loadingString;
    /**
     * Written by the background send thread and read by responseHandler once that thread posts its
     * empty message.
     */
    String response;
    
    /**
     * Request code for the recipient picker. onActivityResult's first case matches it.
     */
    private final int initialCode = 1;
    /**
     * True while the cc and bcc rows are hidden. It becomes false in onCreate when the message
     * already has cc or bcc recipients, or when the cc button is pressed, and nothing here sets it
     * back to true.
     */
    boolean ccCollapsed = true;
    /**
     * Last touch phase seen by the scroll-view listeners: 0 down, 1 up, 2 move, 3 cancel.
     */
    int touchState;
    /**
     * Recipient list the picker is opened for: 1 To, 2 CC, 3 BCC. These values match the grid
     * types used in refreshGrids and removeRecipient.
     */
    int recipientType;
    /**
     * Inflated layout height of the bcc scroll view, read in onCreate before the collapse sets it
     * to 0. Expanding the cc or bcc rows restores them to this value.
     */
    int expandedHeight;

    XmlParser xml = new XmlParser();

    /**
     * Pending message shared through AppGlobals. Its To, CC, BCC and attachment lists are the
     * model both for the grids and for the request.
     */
    DetailItem detail;
    /**
     * Mail settings. useXmlElements chooses element or attribute encoding of text, bccEnabled
     * controls the bcc row, and senderPersonGu goes into every request.
     */
    FolderListResult settings;

    String discardString;
    String saveDraftString;
    String areYouSureString;
    String youMustEnterTextString;
    String yesString;
    String noString;

    /*
     * wrap text in a CDATA section, splitting any embedded section terminator
     */
    private static String cdataSection(String text) {
        // Each ]]> is split across two sections, so no single section contains the terminator. For
        // example, a]]>b becomes <![CDATA[a]]]]><![CDATA[>b]]>, and a parser joins the two
        // sections back into a]]>b.
        return "<![CDATA[" + text.replace("]]>", "]]]]><![CDATA[>") + "]]>";
    }

    /*
     * build xml for attachment type 
     */
    private String buildAttachmentXml(String uri, String fileName, String encoding) {
        // The file is looked up by fileName in the Downloads subfolder. The uri argument is only
        // the attachment id written into the SmAttachmentGU attribute.
        String value = "";
        String newFileName = "";
        String value64;

        // The folder is created when it is absent, so the path built below points inside an
        // existing directory.
        File myDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS + "/StudentVUE"),"");
        // have the object build the directory structure, if needed.
        if (!myDirectory.exists()) {
            myDirectory.mkdirs();
        }
        newFileName = new File(myDirectory, fileName).getAbsolutePath();

        /*
         * convert file to base64 and return back
         */
        value64 = FileEncoder.encodeFile(newFileName);

        if(encoding.length() == 0)
            encoding = "";

        if(uri.length() == 0)
            uri = "";

        // The id, document name and type are escaped for use as attribute values before they are
        // formatted into the element.
        if(value64 != null)
            value = String.format("<AttachmentXML SmAttachmentGU=\"%s\" DocumentName=\"%s\" Type=\"%s\">  <Base64Code>%s</Base64Code> </AttachmentXML>", AppGlobals.escapeXml(uri, false), AppGlobals.escapeXml(fileName, false), AppGlobals.escapeXml(encoding, false),value64);

        return value;
    }

    /* 
     * display alert messages
     */
    void showAlert (String title, String alertString)
    {
        // title must be non-null because its length is read. An empty title falls back to a fixed
        // default, and the single button only cancels the dialog.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

        if(title.length() == 0)
            alertDialog.setTitle("StudentVUE");
        else
            alertDialog.setTitle(title);

        alertDialog.setMessage(alertString)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alertNoNetWork = alertDialog.create();

        alertNoNetWork.show();
    }


    /*
     * Refresh the recipient and attachment
     * grids
     */
    public void refreshGrids() {

        // The To grid is always rebuilt. When the cc area is expanded, the cc rows are first reset
        // to expandedHeight, and the bcc rows too when settings enable bcc. The grids are refilled
        // with types 1 to 4, the same numbers removeRecipient uses to pick a list.
        populateRecipientGrid(toGrid, detail.toRecipients, 1);
        if (!ccCollapsed){
            if (AppGlobals.getMailRecipients().bccEnabled){
                bccScroll.getLayoutParams().height = expandedHeight;
                bccScroll.requestLayout();
                bccLabel.getLayoutParams().height = expandedHeight;
                bccLabel.requestLayout();
            }
            ccScroll.getLayoutParams().height = expandedHeight;
            ccScroll.requestLayout();
            ccLabel.getLayoutParams().height = expandedHeight;
            ccLabel.requestLayout();
        }
        populateRecipientGrid(ccGrid, detail.ccRecipients, 2);
        populateRecipientGrid(bccGrid, detail.bccRecipients, 3);
        populateAttachmentGrid(attachmentGrid, detail.attachments, 4);
    }

    /**
     * Returns one RecipientXML element for a recipient. recipientType is the text To, CC or BCC
     * that submitMessage passes in. A null groupName is written as Teachers in RecipientList.
     */
    public String buildRecipientXml(EmailRecipient recipient, String recipientType) {
        String value = "";
        String details1 = "";
        String details2 = "";

        if(recipient != null){
            RecipientSection recipientSection = recipient.section;

            if(recipientSection != null) {
                String recipientSectionXml = String.format("<RecipientSection SectionGU=\"%s\" Teacher=\"%s\" Period=\"%s\" Term=\"%s\" SectionID=\"%s\" CourseID=\"%s\" Course=\"%s\" Room=\"%s\"/>",
                        recipientSection.sectionGu,
                        recipientSection.teacher,
                        recipientSection.period,
                        recipientSection.term,
                        recipientSection.sectionId,
                        recipientSection.courseId,
                        AppGlobals.escapeXml(recipientSection.course, false),
                        recipient.section.room);
            }
        }
        // GroupUserTypes is 4 when the group name equals Students, ignoring case, and 1 otherwise,
        // including for a null group. The value is also stored back on the recipient.
        String groupUserTypes = String.format("%d", "Students".equalsIgnoreCase( recipient.groupName )?4:1);
        recipient.groupUserTypes = groupUserTypes;
        /*
         * Get the recipient xml
         */
        if (settings.useXmlElements){
            if (recipient.displayName == null)
                details1 = "";
            else
                details1 = cdataSection(recipient.displayName);

            if (recipient.details2 == null)
                details2 = "";
            else
                details2 = cdataSection(recipient.details2);

            /*
             * Get the recipient xml
             */
            value = String.format(
                    "<RecipientXML GU=\"%s\" RecipientList=\"%s\" GroupUserTypes=\"%s\" RecipientType=\"%s\" OrganizationYearGU=\"%s\" >"+
                            " <Details1Element>%s</Details1Element>"+
                            " <Details2Element>%s</Details2Element>",
                    recipient.staffGu,
                    recipient.groupName != null? recipient.groupName : "Teachers",
                    groupUserTypes,
                    recipientType,
                    recipient.orgYearGu,
                    details1,
                    details2);
        }
        else{
            // In attribute mode each value is escaped, wrapped in CDATA markers, and placed in the
            // Details1 or Details2 attribute. A null value gives an empty attribute.
            if (recipient.displayName == null)
                details1 = "";
            else
                details1 = String.format(
                        "<![CDATA[%s]]>",
                        AppGlobals.escapeXml(recipient.displayName, false));

            if (recipient.details2 == null)
                details2 = "";
            else
                details2 = String.format(
                        "<![CDATA[%s]]>",
                        AppGlobals.escapeXml(recipient.details2, false));

            /*
             * Get the recipient xml
             */
            value = String.format(
                    "<RecipientXML GU=\"%s\" RecipientList=\"%s\" GroupUserTypes=\"%s\" Details1=\"%s\" Details2=\"%s\" RecipientType=\"%s\" OrganizationYearGU=\"%s\" >",
                    recipient.staffGu,
                    recipient.groupName != null? recipient.groupName : "Teachers",
                    groupUserTypes,
                    details1,
                    details2,
                    recipientType,
                    recipient.orgYearGu);        }

        // The section list is written with no children and is then followed by the closing
        // RecipientXML tag. In element mode the opening tag and the two detail elements built
        // above come before it.
        String sectionList = "<RecipientSectionList>";

        sectionList = sectionList + "</RecipientSectionList>";
        value = String.format(
                "%s%s</RecipientXML>",
                value,
                sectionList);

        return value;
    }

    /*
     * Validates the subject and body unless the message is
     * saved as a draft or a draft is discarded
     */
    void validateAndSend(boolean isDraft, boolean deleteDraft) {
        
    	// Saving as a draft skips all validation.
    	if(isDraft == true){
        	sendMessage(isDraft, deleteDraft);
        }
        else {
       	
        	// Discarding a draft also skips validation and goes straight to the request.
        	if(deleteDraft == true){
            	sendMessage(isDraft, deleteDraft);        		
        	}
            else {    
                // When both body and subject are empty, the warning is shown and nothing is sent.
                if(messageField.getText().length() <= 0 && subjectField.getText().length() <= 0){
                	showAlert("", youMustEnterTextString);
                }
                else {
                	// When the body has text but the subject is blank, the user is asked to
                	// confirm, and only Yes sends the message.
                	if (subjectField.getText().length() <= 0){

                		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                		alertDialog.setTitle("StudentVUE");
                		alertDialog.setMessage(areYouSureString)
                		.setPositiveButton(yesString, new DialogInterface.OnClickListener() {
                			public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                
                                // Any exception thrown while the request is built or started is
                                // caught here. The progress dialog is closed and the exception
                                // text is shown.
                                try {
                                    sendMessage(false,false);
                                } catch (Exception e) {
                                    AppGlobals.dismissSafely(progressDialog);
                                    showAlert("", e.toString());
                                }
                			}
                		});
        				alertDialog.setNegativeButton(noString, new DialogInterface.OnClickListener() {
        					public void onClick(DialogInterface dialog, int id) {
        						dialog.cancel();
        					}
        				});

        				alertDialog.create().show();
                	}
                    else {
                    	sendMessage(isDraft, deleteDraft);
                    }
                }    
            }
        }
    }

    /*
     * Submits the message
     */
    void sendMessage(boolean isDraft, boolean deleteDraft) {
        // Single send path shared by validateAndSend and the cancel popup.
        submitMessage(isDraft, deleteDraft);
    }

    /*
     * Open the document picker to attach a file. 
     */
    void attachFile() {
        // Opens the document-add activity in file mode with request code 107. The chosen file name
        // comes back to onActivityResult under that code.
        Intent attachIntent = new Intent(this, GB_AssignmentDropBox_AddDocs_Activity.class);
        extras.putString("Measure", "File");
        extras.putString("ChildName", AppGlobals.getReportSettings().getChildName());
        extras.putString("OrgzName", AppGlobals.getReportSettings().getOrganizationName());
        extras.putBoolean("launchedFromSynergyMail", true);
        attachIntent.putExtras(extras);
        startActivityForResult(attachIntent, 107);
    }

    /*
     *  launch an search envent for the different 
     *  recipient types
     */                        
    void openRecipientPicker(int selection) {
        // Only the values 1, 2 and 3 change recipientType. Any other value reuses the type from
        // the previous call, or 0 if there was none.
        if(selection == 1){
            recipientType = 1;
        }
        else if (selection == 2){
            recipientType = 2;
        }
        else if (selection == 3){
            recipientType = 3;
        }
        // The chosen type is sent as the RecipientSelected extra, and the result comes back under
        // initialCode.
        searchIntent = new Intent(this, SynergyMailSearchActivity.class);
        extras.putInt("RecipientSelected", recipientType);
        searchIntent.putExtras(extras);

        startActivityForResult(searchIntent, initialCode);		
    }

    /**
     * Builds the whole request and starts the call, then returns at once. The outcome is handled
     * later in responseHandler.
     */
    public void submitMessage(boolean isDraft, boolean deleteDraft) {
        RequestBuilder request = new RequestBuilder();

        // The ids of the stored message and message person are added only when detail is present.
        if(detail != null){
            request.addParameter("SmMessageGU", detail.messageGu);
            request.addParameter("SmMessagePersonGU", detail.messagePersonGu);
        }

        // The editor's styled text is turned into HTML. onCreate does the reverse with
        // Html.fromHtml when it loads the body.
        String message = Html.toHtml(messageField.getText());

        request.addParameter("SenderPersonGU", settings.senderPersonGu);

        // Element mode sends the body and subject as CDATA elements through cdataSection.
        // Attribute mode escapes them and sends them as parameters instead.
        if (settings.useXmlElements){
            request.addElement("MessageTextElement", cdataSection(message), true);
            request.addElement("SubjectElement", cdataSection(subjectField.getText().toString()), true);
        }
        else{
            request.addParameter("MessageText", AppGlobals.escapeXml(message, false));
            request.addParameter("Subject", AppGlobals.escapeXml(subjectField.getText().toString(), false));
        }
        /*
         * Fill in the folder, draft and delete values 
         */
        if(isDraft == true){
            request.addParameter("SystemFolder", "2");
            request.addParameter("IsItDraft", "true");
        }
        else{ 
            request.addParameter("SystemFolder", "1");
            if (deleteDraft == true){
                request.addParameter("MarkAsDeleteRecord", "true");
                request.addParameter("IsItDraft", "true");
            } 
            else{
                request.addParameter("IsItDraft", "false");
            }    		
        } 

        // Each list's elements are joined with newlines, so two To recipients give xmlA, a
        // newline, then xmlB. An empty list leaves an empty string.
        String toXml = "";
        Iterator it = detail.toRecipients.iterator();
        while (it.hasNext()){
            EmailRecipient recipient = (EmailRecipient)it.next();
            String xml = buildRecipientXml(recipient, "To");

            if(toXml.length() == 0){
                toXml = xml;
            }
            else{
                toXml = String.format("%s\n%s", toXml, xml);
            }
        }

        String ccXml = "";
        it = detail.ccRecipients.iterator();
        while (it.hasNext()){
            EmailRecipient recipient = (EmailRecipient)it.next();
            String xml = buildRecipientXml(recipient, "CC");

            if(ccXml.length() == 0){
                ccXml = xml;
            }
            else{
                ccXml = String.format("%s\n%s", ccXml, xml );
            }
        }

        String bccXml = "";
        it = detail.bccRecipients.iterator();
        while (it.hasNext()){
            EmailRecipient recipient =(EmailRecipient)it.next();
            String xml = buildRecipientXml(recipient, "BCC");

            if(bccXml.length() == 0){
                bccXml = xml;
            }
            else {
                bccXml = String.format("%s\n%s", bccXml, xml);
            }
        }

        // Each attachment file is read and encoded here, on the main thread, before the background
        // call starts.
        String attachmentXml = "";
        it = detail.attachments.iterator();
        while (it.hasNext()){
            Attachment attachment = (Attachment)it.next();

            String xml = buildAttachmentXml(
                    attachment.attachmentGu,
                    attachment.documentName,
                    attachment.type);

            if(attachmentXml.length() == 0){
                attachmentXml = xml;
            }
            else{
                attachmentXml = String.format("%s\n%s", attachmentXml, xml);
            }        			
        }
        // The To, CC and BCC XML go into one ToListings element, separated by spaces, and the
        // attachments go into AttachmentListings. ChildId comes from extras, and Bundle.getInt
        // gives 0 when that key is missing.
        final String listing = request.buildRequest("SynergyEmailListing", String.format(" <ToListings>%s %s %s</ToListings><AttachmentListings>%s</AttachmentListings>", 
                toXml != null ? toXml:"", 
                ccXml != null ? ccXml:"", 
                bccXml != null ? bccXml:"",
                attachmentXml != null ? attachmentXml:""), 
                new StringBuilder().append("<childIntID>").append(extras.getInt("ChildId")).append("</childIntID>").toString());

        Logger.log(listing);

        // The dialog is indeterminate and cannot be cancelled, so the screen stays blocked until
        // responseHandler dismisses it.
        progressDialog = ProgressDialog.show(this, loadingString,
                "", true,false);	
        progressDialog.show();

        // The web call runs off the main thread. It hands its result back only through the
        // response field and an empty message, so response must be assigned before
        // sendEmptyMessage.
        new Thread(new Runnable() {
            public void run() {

                response = wsRequest.callNamedMethod(schoolCode, studentGuid, listing, "UpdateSynergyMailMessage");
                responseHandler.sendEmptyMessage(0);
            }
        }).start();
    }

    /**
     * A no-argument Handler built during construction is bound to the main looper, so
     * handleMessage runs on the UI thread and may show dialogs or finish the activity.
     */
    Handler responseHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Logger.log(response);
            // The progress dialog is closed first, whatever the outcome.
            AppGlobals.dismissSafely(progressDialog);
            // This one exception text is treated as success. The activity returns RESULT_OK with
            // RESULT set to refresh and then closes.
            if (response.contains("<Exception>org.ksoap2.serialization.SoapObject cannot be cast to org.ksoap2.serialization.SoapPrimitive</Exception>") == true){
                Intent data = getIntent();
                data.putExtra("RESULT", "refresh");
                setResult(Activity.RESULT_OK, data);
                finish();    
            }
            else if(response.contains("<Exception>The operation timed out") == true){
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(SynergyMailComposeActivity.this);
                alertDialog.setTitle("StudentVUE");
                alertDialog.setMessage("The Network is unavailable.")
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                AlertDialog alertNoNetWork = alertDialog.create();

                alertNoNetWork.show();
            }
            else if (response.contains("<Exception>") == true && response.contains("position:START_TAG <html>") == true){
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(SynergyMailComposeActivity.this);
                alertDialog.setTitle("StudentVUE");
                alertDialog.setMessage("School District Server is not available.")
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                AlertDialog alertNoNetWork = alertDialog.create();

                alertNoNetWork.show();
            }
            else if ( response.contains("<RT_ERROR") == true ){
                // The message starts one character after ERROR_MESSAGE=, skipping the opening
                // quote, and ends one character before the first > in the whole reply. For
                // example, <RT_ERROR ERROR_MESSAGE="Bad input"> gives start 25 and end 34, which
                // is Bad input. This depends on the first > in the reply closing this tag.
                int start = response.indexOf("ERROR_MESSAGE=") + 15;
                int end = response.indexOf(">") - 1;
                String errorMsg = response.substring(start, end);
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(SynergyMailComposeActivity.this);
                alertDialog.setTitle("StudentVUE");
                alertDialog.setMessage(errorMsg)
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                AlertDialog alertNoNetWork = alertDialog.create();

                alertNoNetWork.show();
            }
            else{
                // Any other reply is parsed. A non-empty errorMessage is shown and the screen
                // stays open for editing. Otherwise the activity finishes with the same refresh
                // result as above.
                MessageResult result = xml.parseMessageResult(response);
                if(!result.errorMessage.isEmpty()){
                    AppGlobals.showMessageDialog("StudentVUE", result.errorMessage, SynergyMailComposeActivity.this);
                }
                else{
                    Intent data = getIntent();
                    data.putExtra("RESULT", "refresh");
                    setResult(Activity.RESULT_OK, data);
                    finish();    
                }
            }
        }
    };
    
    /*
     * This populates the attachment grid 
     */
    public void populateAttachmentGrid(GridLayout grid, List list, int gridType) {
        // Rebuilds a single row with one chip per attachment, each in its own column. j follows i,
        // so each chip receives its position in the list, and gridType is 4 when called from
        // refreshGrids.
        grid.removeAllViews();

        int count = list.size();

        // Mode 0 is GridLayout.ALIGN_BOUNDS.
        grid.setAlignmentMode(0);
        grid.setColumnCount(count);
        grid.setRowCount(1);
        int j = 0;
        for(int i = 0; i < count; i++){

            Attachment attachment = (Attachment)list.get(i);

            RecipientChipView chipView = new RecipientChipView(this, null, attachment, false, j++, gridType, null, null, this);

            grid.addView(chipView, i);

            GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams();
            layoutParams.rightMargin = 8;      
            layoutParams.topMargin = 1;
            layoutParams.setGravity(Gravity.CENTER);
            layoutParams.columnSpec = GridLayout.spec(i);
            layoutParams.rowSpec = GridLayout.spec(0);

            chipView.setLayoutParams(layoutParams);
        }
    }

    /*
     * This populates the recpient grid 
     */
    public void populateRecipientGrid(GridLayout grid, List list, int gridType) {

        // Shows at most two chips: the first recipient and, when there are more, a summary chip.
        grid.removeAllViews();

        int itemCount = list.size();
        if (list.size() > 2){
            itemCount = 2;
        }
        grid.setAlignmentMode(0);
        grid.setColumnCount(itemCount);
        grid.setRowCount(1);
        for(int i = 0; i < itemCount; i++){
            EmailRecipient recipient = (EmailRecipient)list.get(i);

            RecipientChipView chipView;
            // The second slot is a placeholder recipient labelled with the remaining count, built
            // with grid type 5 and the flag true. Four recipients show the first name and then and
            // 3 more. Exactly two show and 1 more.
            if(i == 1){
                EmailRecipient recipientTemp = new EmailRecipient();
                recipientTemp.displayName = String.format("and %d more", list.size()-1);

                chipView = new RecipientChipView(
                        this, 
                        recipientTemp, 
                        null, 
                        true,
                        i,
                        5,
                        null,
                        null,
                        this);
            }
            else{
                chipView = new RecipientChipView(this, recipient, null, false, i, gridType, null, null, this);
            }

            grid.addView(chipView, i);

            GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams();
            layoutParams.rightMargin = 8;      
            layoutParams.topMargin = 1;
            layoutParams.setGravity(Gravity.CENTER);
            layoutParams.columnSpec = GridLayout.spec(i);
            layoutParams.rowSpec = GridLayout.spec(0);
            chipView.setLayoutParams(layoutParams);
        }
    }

    /*
     * This opens an attachment in a external app
     */
    public void openAttachment(int index){
        // Opens the saved copy of an attachment, found by its document name in the Downloads
        // subfolder. An empty name does nothing.
        Attachment attachment = (Attachment)detail.attachments.get(index);

        if(attachment.documentName.length() > 0){

            // Above Android 10, the path is built from the first storage volume's directory, and
            // the file is shared through the app's FileProvider with a read grant.
            if(android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.Q) {

                StorageManager mStorageManager = (StorageManager)this.getSystemService(STORAGE_SERVICE);
                StorageVolume volume = mStorageManager.getStorageVolumes().get(0);

                File myDirectory = new File(volume.getDirectory() + "/Download/StudentVUE");
                File newFile = new File(myDirectory, attachment.documentName);

                String type = newFile.getName().substring(newFile.getName().lastIndexOf(".") + 1);
                String mimetype = android.webkit.MimeTypeMap.getSingleton().getMimeTypeFromExtension(type);

                if (mimetype == null) {
                    mimetype ="*/*";
                }

                Intent intent = null;

                Uri attachmentUri = FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".provider", newFile);

                // startActivity throws when no app can handle the intent. That case is shown as an
                // error dialog instead of crashing.
                try{                    
                    intent = new Intent(Intent.ACTION_VIEW);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.setDataAndType(attachmentUri, mimetype);
                    startActivity(intent);
                }
                catch (Exception exception){

                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                    alertDialog.setTitle("Error");
                    alertDialog.setMessage("No program or app found to open attached file")
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                }
                        });
                    AlertDialog alertNoNetWork = alertDialog.create();

                    alertNoNetWork.show();
                }
            }
            else {

                // On older versions a default VM policy is installed, replacing any StrictMode
                // policy, so a file Uri can be handed to another app without tripping the exposure
                // check.
                StrictMode.VmPolicy.Builder builder1 = new StrictMode.VmPolicy.Builder();
                StrictMode.setVmPolicy(builder1.build());

                File myDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS + "/StudentVUE"), "");
                // have the object build the directory structure, if needed.

                if (!myDirectory.exists()) {
                    myDirectory.mkdirs();
                }

                File newFile = new File(myDirectory, attachment.documentName);
                String type = newFile.getName().substring(newFile.getName().lastIndexOf(".") + 1);
                String mimetype = android.webkit.MimeTypeMap.getSingleton().getMimeTypeFromExtension(type);

                if (mimetype == null) {
                    mimetype = "*/*";
                }

                try{
                    Intent intent = null;
                    intent = new Intent(Intent.ACTION_VIEW);
                    Uri dataUri = Uri.fromFile(newFile);

                    // Above API level N, the file Uri is replaced by a FileProvider Uri with a
                    // read grant.
                    if(android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.N) {
                        dataUri =  FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".provider", newFile);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }
                    intent.setDataAndType(dataUri, mimetype);
                    startActivity(intent);
                }
                catch (Exception exception){

                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                    alertDialog.setTitle("Error");
                    alertDialog.setMessage("No program or app found to open attached file")
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                }
                        });
                    AlertDialog alertNoNetWork = alertDialog.create();

                    alertNoNetWork.show();
                }
            }
        }
    }

    /*
     * This removes a recipient or an attachment
     */
    public void  removeRecipient(int index, int list){

        // list picks To 1, CC 2, BCC 3 or attachments 4, matching the grid types in refreshGrids.
        // The grids are redrawn afterwards whether or not anything was removed.
        if (list == 1){
            if (detail.toRecipients.size() > 0 && (detail.toRecipients.size() >= index)){
                detail.toRecipients.remove(index);		
            }
        }
        else if (detail.ccRecipients.size() > 0 && list == 2){
            if (detail.ccRecipients.size() >= index){
                detail.ccRecipients.remove(index);		
            }
        }
        else if (detail.bccRecipients.size() > 0 && list == 3){
            if (detail.bccRecipients.size() >= index){
                detail.bccRecipients.remove(index);
            }
        }
        else if (detail.attachments.size() > 0 && list == 4){
            if  (detail.attachments.size() >= index){
                detail.attachments.remove(index);
            }
        }
        refreshGrids();
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data); 
        switch (requestCode) { 
        // For the recipient picker only refreshGrids runs, and the returned intent data is not
        // read.
        case initialCode:
            if (resultCode == RESULT_OK) {  
                refreshGrids();
            }
            break; 
        case 107:
            if (resultCode == RESULT_OK) {  
                // A returned file becomes a new attachment with an empty id and type PDF, whatever
                // its extension. buildAttachmentXml and openAttachment later find it in the
                // Downloads subfolder by this name.
                String fileName = data.getExtras().getString("FileName");
                Attachment attachment = new Attachment();

                attachment.attachmentGu = "";
                attachment.type = "PDF";
                attachment.documentName = fileName;

                detail.attachments.add(attachment);
                refreshGrids();
            } 
            break; 
        } 
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The window feature must be requested before setContentView or the call fails.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(LayoutIds.synergy_mail_compose);

        wsRequest = new WsConnection(this);

        // Labels are read from a language preferences file. Each has an English default that is
        // used when its key is absent.
        SharedPreferences pref = this.getSharedPreferences("MY_LANGUAGE", 0);
        String loadingString = pref.getString("iOS_LoadingPleaseWait", "Loading... Please Wait"); 
        String cancelString = pref.getString(StringKeys.CANCEL, "Cancel");
        String composeString = pref.getString(StringKeys.COMPOSE, "Compose");
        String toString = pref.getString(StringKeys.TO, "To");
        String attachmentString = pref.getString(StringKeys.ATTACHMENTS, "Attachments");
        String subjectString = pref.getString(StringKeys.SUBJECT, "Subject");
        String sendString = pref.getString(StringKeys.SEND, "Send");        
        
        discardString = pref.getString(StringKeys.DISCARD_MESSAGE, "Discard message");
        saveDraftString = pref.getString(StringKeys.SAVE_AS_DRAFT, "Save As Draft");
        areYouSureString = pref.getString(StringKeys.BLANK_SUBJECT_WARNING, "Are you sure you want to send this message with a blank subject?");
        youMustEnterTextString = pref.getString(StringKeys.EMPTY_MESSAGE_WARNING, "You must enter text in the subject or body.");
        yesString = pref.getString("Yes", "Yes");
        noString = pref.getString("No", "No");

        // The local loadingString hides the field of the same name, so it is copied over for
        // submitMessage's progress dialog.
        this.loadingString = loadingString;
        extras = getIntent().getExtras();

        schoolCode = AppGlobals.getSchoolCode();
        studentGuid = AppGlobals.getStudentGuid();

        headerLabel = (TextView) findViewById(ResourceIds.compose_header_label);
        titleLabel = (TextView) findViewById(ResourceIds.compose_title_label);
        subjectLabel = (TextView) findViewById(ResourceIds.subject_label);
        cancelButton = (Button) findViewById(ResourceIds.cancel_button);
        sendButton = (Button) findViewById(ResourceIds.send_button);
        
        toGrid = (GridLayout) findViewById(ResourceIds.to_grid);
        ccGrid = (GridLayout) findViewById(ResourceIds.cc_grid);
        bccGrid = (GridLayout) findViewById(ResourceIds.bcc_grid);
        attachmentGrid = (GridLayout) findViewById(ResourceIds.attachment_grid);
        
        toScroll = (HorizontalScrollView) findViewById(ResourceIds.to_scroll);
        bccScroll = (HorizontalScrollView) findViewById(ResourceIds.bcc_scroll);
        ccScroll = (HorizontalScrollView) findViewById(ResourceIds.cc_scroll);
        attachmentScroll = (HorizontalScrollView) findViewById(ResourceIds.attachment_scroll);
        toScroll.setScrollbarFadingEnabled(false);
        bccScroll.setScrollbarFadingEnabled(false);
        ccScroll.setScrollbarFadingEnabled(false);
        attachmentScroll.setScrollbarFadingEnabled(false);

        toAddButton = (ImageButton) findViewById(ResourceIds.to_add_button);
        ccAddButton = (ImageButton) findViewById(ResourceIds.cc_add_button);
        bccAddButton = (ImageButton) findViewById(ResourceIds.bcc_add_button);
        attachButton = (ImageButton) findViewById(ResourceIds.attach_button);
        
        bccLabel = (TextView) findViewById(ResourceIds.bcc_label);
        ccLabel = (TextView) findViewById(ResourceIds.cc_label);
        toLabel = (TextView) findViewById(ResourceIds.to_label);
        attachmentsLabel = (TextView) findViewById(ResourceIds.attachments_label);
        
        messageField = (EditText) findViewById(ResourceIds.message_field);
        subjectField = (EditText) findViewById(ResourceIds.subject_field);
        ccButton = (Button) findViewById(ResourceIds.cc_button);
        
        cancelButton.setText(cancelString);
        sendButton.setText(sendString);
        titleLabel.setText(composeString);
        subjectLabel.setText(subjectString);
        attachmentsLabel.setText(attachmentString);
        toLabel.setText(toString);
        messageField.setHint(composeString + " Synergy Mail");  
        subjectField.setHint(subjectString); 

        extras = getIntent().getExtras();

        settings = AppGlobals.getMailRecipients();

        // The pending message must already be set in AppGlobals. Its body and subject are HTML and
        // are rendered into the editors.
        detail = AppGlobals.getPendingMail();

        if(detail.body != null)
            messageField.setText(Html.fromHtml(detail.body));

        if(detail.subject != null)
            subjectField.setText(Html.fromHtml(detail.subject));

        // Read before the collapse below sets these heights to 0. Otherwise the expanded height
        // would be lost.
        expandedHeight = bccScroll.getLayoutParams().height;

        subjectField.requestFocus();

        if (AppGlobals.getMailRecipients().bccEnabled){
                    ccButton.setText("CC/BCC");
        }
        else{
                    ccButton.setText("CC");
        }

        // A message that already has cc or bcc recipients starts with that area expanded.
        if (detail.ccRecipients.size() > 0 || detail.bccRecipients.size() > 0){
            ccCollapsed = false;
        }

        // Collapsing sets the heights of the scroll views and labels to 0 instead of changing
        // their visibility, and hides the two add buttons.
        if (ccCollapsed){
            bccScroll.getLayoutParams().height = 0;
            bccScroll.requestLayout();
            bccLabel.getLayoutParams().height = 0;
            bccLabel.requestLayout();
            ccScroll.getLayoutParams().height = 0;
            ccScroll.requestLayout();
            ccLabel.getLayoutParams().height = 0;
            ccLabel.requestLayout();
            bccAddButton.setVisibility(ImageButton.INVISIBLE);
            ccAddButton.setVisibility(ImageButton.INVISIBLE);
        }

        // The add buttons open the picker for To 1, CC 2 and BCC 3.
        toAddButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                openRecipientPicker(1);
            }
        });

        ccAddButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                openRecipientPicker(2);
            }
        });

        bccAddButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                openRecipientPicker(3);
            }
        });

        //Setup grid listener
        toScroll.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // Every ACTION_UP opens the picker, even after a move. Returning false lets the
                // scroll view still handle the event.
                switch(event.getAction()){
                    case MotionEvent.ACTION_DOWN: {
                        touchState = 0;
                    }
                    break;
                    case MotionEvent.ACTION_UP: {

                        openRecipientPicker(1);
                        touchState = 1;
                    }
                    break;
                    case MotionEvent.ACTION_MOVE: {
                        touchState = 2;
                    }
                    break;
                    case MotionEvent.ACTION_CANCEL: {
                        touchState = 3;
                    }
                    break;
                    default:
                        break;
                }
                return false;
            }
        });

        ccScroll.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // Same touch handling as the To row, but it opens the CC picker.
                switch(event.getAction()){
                    case MotionEvent.ACTION_DOWN: {
                        touchState = 0;
                    }
                    break;
                    case MotionEvent.ACTION_UP: {
                        openRecipientPicker(2);
                        touchState = 1;
                    }
                    break;
                    case MotionEvent.ACTION_MOVE: {
                        touchState = 2;
                    }
                    break;
                    case MotionEvent.ACTION_CANCEL: {
                        touchState = 3;
                    }
                    break;
                    default:
                        break;
                }
                return false;
            }
        });

        //Setup grid listener
        bccScroll.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // Same touch handling again, opening the BCC picker.
                switch(event.getAction()){
                    case MotionEvent.ACTION_DOWN: {
                        touchState = 0;
                    }
                    break;
                    case MotionEvent.ACTION_UP: {
                        openRecipientPicker(3);
                        touchState = 1;
                    }
                    break;
                    case MotionEvent.ACTION_MOVE: {
                        touchState = 2;
                    }
                    break;
                    case MotionEvent.ACTION_CANCEL: {
                        touchState = 3;
                    }
                    break;
                    default:
                        break;
                }
                return false;
            }
        });

        //Setup grid listener
        attachmentScroll.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // A tap on the attachment row opens the file picker, just as the attach button
                // does.
                switch(event.getAction()){
                    case MotionEvent.ACTION_DOWN: {
                        touchState = 0;
                    }
                    break;
                    case MotionEvent.ACTION_UP: {
                        attachFile();
                        touchState = 1;
                    }
                    break;
                    case MotionEvent.ACTION_MOVE: {
                        touchState = 2;
                    }
                    break;
                    case MotionEvent.ACTION_CANCEL: {
                        touchState = 3;
                    }
                    break;
                    default:
                        break;
                }
                return false;
            }
        });

        ccButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

               // Expanding works only one way. The button is shrunk to zero size once pressed, and
               // the bcc row shows only when settings enable bcc.
               if (ccCollapsed){
                    ccCollapsed = false;
                    if (AppGlobals.getMailRecipients().bccEnabled){
                        bccScroll.getLayoutParams().height = expandedHeight;
                        bccScroll.requestLayout();
                        bccLabel.getLayoutParams().height = expandedHeight;
                        bccLabel.requestLayout();
                        bccAddButton.setVisibility(ImageButton.VISIBLE);
                    }
                    ccScroll.getLayoutParams().height = expandedHeight;
                    ccScroll.requestLayout();
                    ccLabel.getLayoutParams().height = expandedHeight;
                    ccLabel.requestLayout();
                    ccAddButton.setVisibility(ImageButton.VISIBLE);
                    ccButton.getLayoutParams().height = 0;
                    ccButton.getLayoutParams().width = 0;
                    ccButton.requestLayout();
                }
            }
        });

        attachButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                attachFile();
            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Send runs the full validation path: not a draft and not a discard.
                validateAndSend(false, false);
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // The cancel popup offers Save As Draft as item 0 and Discard as item 1.
                final PopupList popup = new PopupList(v.getContext());
                List<String> strList = new ArrayList();

                strList.add(saveDraftString); 
                strList.add(discardString); 

                AppGlobals.measureColumnWidth(SynergyMailComposeActivity.this, strList, false);
                popup.addItem(new PopupItem(0, strList.get(0)));
                popup.addItem(new PopupItem(1, strList.get(1)));

                popup.setOnItemClickListener(new PopupList.ActionMenuListener(){
                    @Override
                    public void onItemClick(PopupList menu, int item, int sub) {
                        menu.getItem(item);

                        if (item == 0){
                            sendMessage(true, false);
                        }else if (item == 1){
                            // When there is a stored person id, discard sends a delete request.
                            // Otherwise the screen just closes without any request.
                            if(detail.messagePersonGu.length() > 0){
                                sendMessage(false, true);
                            }
                            else{
                                finish();
                            }
                        }
                    }
                });
                popup.show(v);
            }
        });

        // Each editor swaps its background between the focused and normal drawables as its focus
        // changes.
        subjectField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View arg0, boolean arg1) {
            	
            	if(arg1)
            		subjectField.setBackgroundResource(DrawableIds.edit_text_focused);
            	else
            		subjectField.setBackgroundResource(DrawableIds.edit_text_normal);
            }
        });
        messageField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View arg0, boolean arg1) {
            	
            	if(arg1)
            		messageField.setBackgroundResource(DrawableIds.edit_text_focused);
            	else
            		messageField.setBackgroundResource(DrawableIds.edit_text_normal);
            }
        });

        // First draw of all grids from detail, after the collapse state has been set.
        refreshGrids();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 5:
                // When permission is granted for request code 5, the attach is retried. Otherwise
                // a toast explains the storage setting.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    attachFile();
                } else {
                    Toast.makeText(this,
                            "Storage Permission: In order to use attachments, please enable storage option in Android App permission.",
                            Toast.LENGTH_LONG).show();
                }
            break;
        }
    }

    @Override
    protected void onDestroy() {
        // Closing the progress dialog here stops it outliving the activity when the screen is
        // destroyed during a send.
        AppGlobals.dismissSafely(progressDialog);
        super.onDestroy();
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {

        // Each editor gets the focused background only when it is the view gaining focus. Every
        // other call resets it to normal.
        if (v == subjectField && hasFocus) {
            subjectField.setBackgroundResource(DrawableIds.edit_text_focused);
        } else {
            subjectField.setBackgroundResource(DrawableIds.edit_text_normal);
        }

        if (v == messageField && hasFocus) {
            messageField.setBackgroundResource(DrawableIds.edit_text_focused);
        } else {
            messageField.setBackgroundResource(DrawableIds.edit_text_normal);
        }
    }
}
