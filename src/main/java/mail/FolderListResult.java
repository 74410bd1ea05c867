/*
 * SAX handler that turns the SynergyMailGetData reply into settings fields and a list of
 * FolderInfo. startElement matches local names case-insensitively and fills objects from
 * attributes. The fields folder and message track the open FolderXML and MessageXML, so nested
 * recipients, attachments and text attach to the right message. characters collects text into one
 * buffer that is cleared at every start and end tag, and endElement reads it for the text
 * children. Set folderName before parsing; read getFolders afterwards.
 */
package mail;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import app.attachments.Attachment;

/**
 * Reads the SynergyMailGetData reply: the student's mail settings (attributes of
 * SynergyMailDataXML), the folders (FolderXML) and the messages of each folder (MessageXML with
 * its RecipientXML, AttachmentXML, Subject and MessageText children). It is kept afterwards as the
 * student's mail settings (signatures, forwarding, which recipient lists may be used).
 * When folderName holds a folder GUID, only that folder's messages are kept.
 */
public class FolderListResult extends DefaultHandler {
    /**
     * Null or empty keeps messages of every folder; otherwise it is compared case-insensitively
     * with each FolderXML's SmFolderGU. Folders themselves are added either way, so a filtered
     * folder appears with empty details.
     */
    public String folderName = "";

    public boolean bccEnabled;
    public boolean useXmlElements;
    public String senderPersonGu = "";
    /** Signature of new messages. */
    public String signature = "";
    public String replySignature = "";
    public boolean forwardEmail;
    public boolean forwardingEnabled;
    public String forwardAddress = "";
    public boolean teachersEnabled;
    public boolean counselorsEnabled;
    public boolean groupsEnabled;
    public boolean staffEnabled;
    public boolean studentsEnabled;
    public boolean contactsEnabled;
    /** SchoolStaff, SchoolStaffAndSchoolStudents or SchoolStaffAndDistrictStudents. */
    public String staffType = "";

    /**
     * Folders stay in document order. folder and message are null outside their elements.
     */
    private List<FolderInfo> folders = new ArrayList<FolderInfo>();
    private FolderInfo folder;
    private DetailItem message;
    /**
     * SAX may deliver one element's text in several characters() calls, so the pieces are appended
     * here.
     */
    private StringBuilder text = new StringBuilder();

    public List<FolderInfo> getFolders() {
        return folders;
    }

    /**
     * Only "true", in any case, counts; a missing attribute gives null, which equalsIgnoreCase
     * treats as false.
     */
    private static boolean flag(Attributes attributes, String name) {
        return "true".equalsIgnoreCase(attributes.getValue(name));
    }

    /**
     * Maps a missing attribute to "", so fields filled by the parse are never null.
     */
    private static String value(Attributes attributes, String name) {
        String value = attributes.getValue(name);
        return value == null ? "" : value;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        // Clearing at each start keeps a parent's text before a child from leaking into the
        // child's value.
        text.setLength(0);
        if (localName.equalsIgnoreCase("SynergyMailDataXML")) {
            bccEnabled = flag(attributes, "BccEnabled");
            useXmlElements = flag(attributes, "UseXmlElements");
            senderPersonGu = value(attributes, "SenderPersonGU");
            signature = value(attributes, "NewSignature");
            replySignature = value(attributes, "ReplySignature");
            forwardEmail = flag(attributes, "ForwardEmailSetting");
            forwardingEnabled = flag(attributes, "ForwardingEnabled");
            forwardAddress = value(attributes, "ForwardAddress");
            teachersEnabled = flag(attributes, "TeachersEnabled");
            counselorsEnabled = flag(attributes, "CounselorsEnabled");
            groupsEnabled = flag(attributes, "GroupsEnabled");
            staffEnabled = flag(attributes, "StaffEnabled");
            studentsEnabled = flag(attributes, "StudentsEnabled");
            contactsEnabled = flag(attributes, "ContactsEnabled");
            staffType = value(attributes, "StaffType");
        } else if (localName.equalsIgnoreCase("FolderXML")) {
            folder = new FolderInfo();
            folder.guid = value(attributes, "SmFolderGU");
            folder.name = value(attributes, "FolderName");
            // Prefixing "0" makes a missing or empty count parse as 0; "12" becomes "012", which
            // parses as 12. A non-numeric value throws NumberFormatException out of the parse.
            folder.unreadCount = Integer.parseInt("0" + value(attributes, "UnreadCount"));
            folder.totalCount = Integer.parseInt("0" + value(attributes, "TotalCount"));
            folder.details = new ArrayList<DetailItem>();
            folders.add(folder);
        } else if (localName.equalsIgnoreCase("MessageXML")) {
            message = new DetailItem();
            message.messageGu = value(attributes, "SmMessageGU");
            message.messagePersonGu = value(attributes, "SmMessagePersonGU");
            message.sentDate = value(attributes, "SentDate");
            message.read = flag(attributes, "Read");
            message.translated = flag(attributes, "Translated");
            message.translatedFrom = value(attributes, "TranslatedFrom");
            message.caption = value(attributes, "Caption");
            message.captionText = value(attributes, "CaptionText");
            message.forwardOnly = flag(attributes, "ForwardOnly");
            message.meetingGu = value(attributes, "VideoConfGU");
            message.meetingTime = value(attributes, "VideoMeetingTime");
            message.meetingOpen = flag(attributes, "VideoMeetingOpen");
            message.meetingClosed = flag(attributes, "VideoMeetingClosed");
            // Fresh lists let the RecipientXML and AttachmentXML branches add without null checks.
            message.fromList = new ArrayList<EmailRecipient>();
            message.toRecipients = new ArrayList<EmailRecipient>();
            message.ccRecipients = new ArrayList<EmailRecipient>();
            message.bccRecipients = new ArrayList<EmailRecipient>();
            message.attachments = new ArrayList<Attachment>();
            // The message is built even when it is not kept, so its children still parse into it
            // but go nowhere. A MessageXML outside any FolderXML is never stored.
            if (folder != null && (folderName == null || folderName.length() == 0 || folderName.equalsIgnoreCase(folder.guid))) {
                folder.details.add(message);
            }
        } else if (localName.equalsIgnoreCase("RecipientXML") && message != null) {
            EmailRecipient recipient = new EmailRecipient();
            recipient.addressType = value(attributes, "RecipientType");
            recipient.staffGu = value(attributes, "GU");
            recipient.groupName = value(attributes, "RecipientList");
            recipient.groupUserTypes = value(attributes, "GroupUserTypes");
            recipient.displayName = value(attributes, "Details1");
            recipient.details2 = value(attributes, "Details2");
            recipient.orgYearGu = value(attributes, "OrganizationYearGU");
            recipient.role = value(attributes, "StaffType");
            // Any type other than From, CC or BCC, including "To" or empty, falls through to
            // toRecipients.
            if (recipient.addressType.equalsIgnoreCase("From")) {
                message.fromList.add(recipient);
            } else if (recipient.addressType.equalsIgnoreCase("CC")) {
                message.ccRecipients.add(recipient);
            } else if (recipient.addressType.equalsIgnoreCase("BCC")) {
                message.bccRecipients.add(recipient);
            } else {
                message.toRecipients.add(recipient);
            }
        } else if (localName.equalsIgnoreCase("AttachmentXML") && message != null) {
            Attachment attachment = new Attachment();
            attachment.attachmentGu = value(attributes, "SmAttachmentGU");
            attachment.documentName = value(attributes, "DocumentName");
            attachment.type = value(attributes, "Type");
            message.attachments.add(attachment);
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        text.append(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        // Text elements are recorded only inside an open message.
        if (message != null) {
            if (localName.equalsIgnoreCase("Subject")) {
                message.subject = text.toString();
            } else if (localName.equalsIgnoreCase("MessageText")) {
                message.body = text.toString();
            } else if (localName.equalsIgnoreCase("OriginalSubject")) {
                message.originalSubject = text.toString();
            } else if (localName.equalsIgnoreCase("OriginalMessageText")) {
                message.originalBody = text.toString();
            } else if (localName.equalsIgnoreCase("MessageXML")) {
                message = null;
            }
        }
        // Ending the folder makes any following MessageXML be dropped by the folder != null test.
        if (localName.equalsIgnoreCase("FolderXML")) {
            folder = null;
        }
        // Clearing at the end keeps text between sibling tags out of the next element's value.
        text.setLength(0);
    }
}
