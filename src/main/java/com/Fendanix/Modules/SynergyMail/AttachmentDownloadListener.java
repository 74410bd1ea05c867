package com.Fendanix.Modules.SynergyMail;

import android.app.ProgressDialog;
import android.content.DialogInterface;

import app.attachments.Attachment;

/**
 * "Yes" of the download prompt in the message view: fetches the attachment from the server
 * (SynergyMailGetAttachment) and hands the reply to the view's handler as message 100, which
 * saves the file and opens it.
 */
public class AttachmentDownloadListener implements DialogInterface.OnClickListener {
    private final SynergyMessageDetailsActivity activity;
    private final Attachment attachment;
    private final String username;
    private final String password;

    public AttachmentDownloadListener(SynergyMessageDetailsActivity activity, Attachment attachment, String username, String password) {
        this.activity = activity;
        this.attachment = attachment;
        this.username = username;
        this.password = password;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        final String params = "<Parms><childIntID>" + activity.extras.getInt("ChildId") + "</childIntID><SmAttachmentGU>"
                + attachment.attachmentGu + "</SmAttachmentGU></Parms>";
        activity.progressDialog = ProgressDialog.show(activity, activity.loadingText, "", true, false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                activity.response = activity.connection.callNamedMethod(username, password, params, "SynergyMailGetAttachment");
                activity.handler.sendEmptyMessage(100);
            }
        }).start();
    }
}
