package app.attachments;

/**
 * A file attached to a mail message: its GUID on the server, its file name and its document type.
 */
public class Attachment {
    public String attachmentGu = "";
    public String documentName = "";
    public String type = "";

    public String getGuid() {
        return attachmentGu;
    }

    public String getName() {
        return documentName;
    }
}
