package com.Fendanix.Modules.SynergyMail;

import android.view.View;

import app.data.AppGlobals;
import mail.DetailItem;
import mail.EmailRecipient;

/**
 * Reply-all button of the message view: a reply to the sender that is also addressed to the
 * message's other To recipients and copied to its CC recipients (the student's own address left
 * out).
 */
public class ReplyAllClickListener implements View.OnClickListener {
    private final SynergyMessageDetailsActivity activity;
    private final DetailItem mail;

    public ReplyAllClickListener(SynergyMessageDetailsActivity activity, DetailItem mail) {
        this.activity = activity;
        this.mail = mail;
    }

    @Override
    public void onClick(View v) {
        activity.composeReplyOrForward(true, false);
        // The reply draft is stored before the addressing lookup answers, so the compose screen
        // opened afterwards sees these recipients.
        DetailItem reply = AppGlobals.getPendingMail();
        String self = AppGlobals.getMailRecipients().senderPersonGu;
        for (EmailRecipient recipient : mail.toRecipients) {
            if (!self.equalsIgnoreCase(recipient.staffGu)) {
                reply.toRecipients.add(recipient);
            }
        }
        for (EmailRecipient recipient : mail.ccRecipients) {
            if (!self.equalsIgnoreCase(recipient.staffGu)) {
                reply.ccRecipients.add(recipient);
            }
        }
    }
}
