/*
 * Holds one message as FolderListResult builds it from a MessageXML element and its children.
 * Recipients are split by type into four lists, and attachments are kept alongside. The
 * forward-only and video-meeting fields have no public modifier, so only code in package mail can
 * set them; everything else reads them through the getters.
 */
package mail;

import java.util.List;

import app.attachments.Attachment;

/**
 * A mail message of a folder, or the draft being written in the compose screen.
 */
public class DetailItem {
    public String messageGu = "";
    public String messagePersonGu = "";
    /**
     * Gets RecipientXML entries of type "From". toRecipients also gets every entry whose type is
     * not From, CC or BCC.
     */
    public List<EmailRecipient> fromList;
    public List<EmailRecipient> toRecipients;
    public List<EmailRecipient> ccRecipients;
    public List<EmailRecipient> bccRecipients;
    public List<Attachment> attachments;
    public String subject = "";
    public String body = "";
    /** Subject and body before translation. */
    public String originalSubject = "";
    public String originalBody = "";
    public String sentDate = "";
    public boolean read;
    public boolean translated;
    public String translatedFrom = "";
    public String caption = "";
    public String captionText = "";
    /**
     * Package-private so the parser can fill it directly while other packages only read it.
     */
    boolean forwardOnly;
    String meetingGu = "";
    String meetingTime = "";
    boolean meetingOpen;
    boolean meetingClosed;

    public boolean isForwardOnly() {
        return forwardOnly;
    }

    /**
     * A meeting exists exactly when VideoConfGU was non-empty; the parser stores "" when the
     * attribute is missing.
     */
    public boolean hasMeeting() {
        return meetingGu.length() > 0;
    }

    public boolean isMeetingOpen() {
        return meetingOpen;
    }

    public boolean isMeetingClosed() {
        return meetingClosed;
    }

    public String getMeetingGu() {
        return meetingGu;
    }

    public String getMeetingTime() {
        return meetingTime;
    }
}
