// Stand-in for the mail part of the school district's web service (stubs/server): the account's
// mailbox (folders, messages with their recipients and attachments, signatures and forwarding),
// sending and saving drafts, marking, moving and deleting messages, the recipient directory
// (schools, teachers' sections, counselor, groups, staff, students, contact lists), the addressing
// of a staff member, and the message list of the alerts screen (GetPXPMessages).
package stubserver;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.w3c.dom.Element;

/**
 * Store sections: MailSettings (one MailSetting per account: signatures, forwarding, which
 * recipient lists may be used), MailFolders (the account's own folders), MailMessages (one record
 * per copy of a message in an account's mailbox; Folder is Inbox, Sent, Draft, Outbox, Archive or
 * the name of an own folder, whose GUID is in SmFolderGU; Recipient, Attachment, MessageText,
 * OriginalSubject and OriginalMessageText children), MailDirectory (Organization, Staff,
 * DirectoryStudent, Counselor, StudentGroup, ContactGroup, TeacherSection records) and
 * PXPMessages (the alerts of an account).
 */
final class MailMethods {

    static final String[] SYSTEM_FOLDERS = {"Inbox", "Sent", "Draft", "Outbox", "Archive"};
    // FolderType of SynergyMailMoveMessageToFolder: 0 Inbox, 1 Sent, 2 Draft, 3 Archive
    static final String[] FOLDER_TYPES = {"Inbox", "Sent", "Draft", "Archive"};

    static void register(StubServer server) {
        server.method("SynergyMailGetData", MailMethods::getData);
        server.method("UpdateSynergyMailFolder", MailMethods::updateFolder);
        server.method("SynergyMailSaveSignatures", MailMethods::saveSignatures);
        server.method("UpdateSynergyMailMessage", MailMethods::updateMessage);
        server.method("SynergyMailReadOrDeleteMsg", MailMethods::readOrDelete);
        server.method("SynergyMailMoveMessageToFolder", MailMethods::moveToFolder);
        server.method("SynergyMailGetRecipientAddressing", MailMethods::recipientAddressing);
        server.method("SynergyMailGetAttachment", MailMethods::attachment);
        server.method("SynergyMailGetOrgList", MailMethods::organizations);
        server.method("SynergyMailGetTeacherAndClassList", MailMethods::teachersAndClasses);
        server.method("SynergyMailRecipientSearch", MailMethods::recipientSearch);
        server.method("SynergyMailGetStaffList", MailMethods::staffList);
        server.method("SynergyMailGetStudentList", MailMethods::studentList);
        server.method("SynergyMailGetContactsList", MailMethods::contactsList);
        server.method("GetPXPMessages", MailMethods::pxpMessages);
    }

    private static String owner(Call call) {
        return Xml.attr(call.account, "UserName");
    }

    // The ChildIntID of the request must be one of the account's students; 0 or none means the
    // account's mailbox as a whole.
    private static Element student(Call call) throws Fail {
        String id = call.param("ChildIntID");
        if (id == null || id.trim().isEmpty() || id.trim().equals("0")) {
            List<Element> students = call.store.studentsOf(call.account);
            return students.isEmpty() ? null : students.get(0);
        }
        return HomeMethods.student(call, id);
    }

    private static Element settings(Call call) {
        Element setting = call.store.record("MailSettings", "Owner", owner(call));
        if (setting == null) {
            setting = call.store.add("MailSettings", "MailSetting");
            setting.setAttribute("Owner", owner(call));
            List<Element> students = call.store.studentsOf(call.account);
            setting.setAttribute("SenderPersonGU", students.isEmpty() ? Store.newGu() : Xml.attr(students.get(0), "StudentGU"));
            setting.setAttribute("AlertsFolderGU", Store.newGu());
        }
        return setting;
    }

    private static List<Element> messages(Call call) {
        List<Element> list = new ArrayList<>();
        for (Element message : call.store.records("MailMessages")) {
            if (Xml.attr(message, "Owner").equalsIgnoreCase(owner(call))) {
                list.add(message);
            }
        }
        return list;
    }

    private static Element messageByPersonGu(Call call, String personGu) throws Fail {
        for (Element message : messages(call)) {
            if (!personGu.isEmpty() && Xml.attr(message, "SmMessagePersonGU").equalsIgnoreCase(personGu.trim())) {
                return message;
            }
        }
        throw new Fail("The message was not found.");
    }

    private static List<Element> ownFolders(Call call) {
        List<Element> list = new ArrayList<>();
        for (Element folder : call.store.records("MailFolders")) {
            if (Xml.attr(folder, "Owner").equalsIgnoreCase(owner(call))) {
                list.add(folder);
            }
        }
        return list;
    }

    private static String systemFolder(String name) {
        for (String folder : SYSTEM_FOLDERS) {
            if (folder.equalsIgnoreCase(name == null ? "" : name.trim())) {
                return folder;
            }
        }
        return null;
    }

    private static boolean inFolder(Element message, String folderName, String folderGu) {
        if (!folderGu.isEmpty()) {
            return Xml.attr(message, "SmFolderGU").equalsIgnoreCase(folderGu);
        }
        return Xml.attr(message, "SmFolderGU").isEmpty() && Xml.attr(message, "Folder").equalsIgnoreCase(folderName);
    }

    private static Date date(String text) {
        try {
            return new SimpleDateFormat("MM/dd/yyyy HH:mm:ss").parse(text);
        } catch (ParseException e) {
            return new Date(0);
        }
    }

    // The messages of one folder, newest first.
    private static List<Element> folderMessages(Call call, String folderName, String folderGu) {
        List<Element> list = new ArrayList<>();
        for (Element message : messages(call)) {
            if (inFolder(message, folderName, folderGu)) {
                list.add(message);
            }
        }
        Collections.sort(list, (a, b) -> date(Xml.attr(b, "SentDate")).compareTo(date(Xml.attr(a, "SentDate"))));
        return list;
    }

    private static Xml folder(Call call, String name, String gu) {
        int unread = 0;
        List<Element> list = folderMessages(call, name, gu);
        for (Element message : list) {
            if (!Xml.attr(message, "Read").equalsIgnoreCase("true")) {
                unread++;
            }
        }
        return new Xml("FolderXML").attr("SmFolderGU", gu).attr("FolderName", name)
                .attr("UnreadCount", unread).attr("TotalCount", list.size());
    }

    private static Xml alertsFolder(Call call) {
        int unread = 0;
        int total = 0;
        for (Element alert : call.store.records("PXPMessages")) {
            if (Xml.attr(alert, "Owner").equalsIgnoreCase(owner(call))) {
                total++;
                if (!Xml.attr(alert, "Read").equalsIgnoreCase("true")) {
                    unread++;
                }
            }
        }
        return new Xml("FolderXML").attr("SmFolderGU", Xml.attr(settings(call), "AlertsFolderGU"))
                .attr("FolderName", "Alerts").attr("UnreadCount", unread).attr("TotalCount", total);
    }

    private static Xml messageXml(Element message) {
        Xml xml = new Xml("MessageXML").attrs(message, "SmMessageGU", "SmMessagePersonGU", "SentDate", "Read",
                "Translated", "TranslatedFrom", "Caption", "CaptionText", "ForwardOnly", "VideoConfGU",
                "VideoMeetingTime", "VideoMeetingOpen", "VideoMeetingClosed");
        for (Element recipient : Xml.children(message, "Recipient")) {
            Xml r = new Xml("RecipientXML").attrs(recipient, "RecipientType", "GU", "RecipientList", "GroupUserTypes",
                    "Details1", "Details2", "OrganizationYearGU", "StaffType");
            xml.add(r);
        }
        for (Element attachment : Xml.children(message, "Attachment")) {
            xml.add(new Xml("AttachmentXML").attrs(attachment, "SmAttachmentGU", "DocumentName", "Type"));
        }
        xml.add("Subject", Xml.attr(message, "Subject"));
        // The body is always sent: the message view shows the copy of the list it was opened from.
        xml.add("MessageText", text(message, "MessageText"));
        if (Xml.attr(message, "Translated").equalsIgnoreCase("true")) {
            xml.add("OriginalSubject", text(message, "OriginalSubject"));
            xml.add("OriginalMessageText", text(message, "OriginalMessageText"));
        }
        return xml;
    }

    private static String text(Element parent, String child) {
        Element e = Xml.child(parent, child);
        return e == null ? "" : e.getTextContent();
    }

    private static Xml mailData(Call call) {
        Element setting = settings(call);
        Xml data = new Xml("SynergyMailDataXML").attrs(setting, "SenderPersonGU", "NewSignature", "ReplySignature",
                "ForwardEmailSetting", "ForwardingEnabled", "ForwardAddress", "BccEnabled", "UseXmlElements",
                "TeachersEnabled", "CounselorsEnabled", "GroupsEnabled", "StaffEnabled", "StudentsEnabled",
                "ContactsEnabled", "StaffType");
        return data;
    }

    // paramStr <Parms><ChildIntID/>[<LanguageCode/>]then one of: <GetCountsOnly>true</GetCountsOnly>
    // (the folders with their counts); <FolderGU>guid or Inbox|Sent|Draft|Outbox|Archive</FolderGU>
    // with <Skip/><Take/> (the folders, and that page of the folder's messages);
    // <MessagePersonGU/> (the one message, in its folder; an alert comes in the Alerts folder).
    static String getData(Call call) throws Fail {
        student(call);
        Xml data = mailData(call);
        Xml folders = new Xml("FolderListViewXML");
        String personGu = call.param("MessagePersonGU");
        if (personGu != null) {
            Element alert = alert(call, personGu);
            if (alert != null) {
                folders.add(alertsFolder(call).add(new Xml("MessageListXML").add(alertMessage(alert))));
            } else {
                Element message = messageByPersonGu(call, personGu);
                String folderGu = Xml.attr(message, "SmFolderGU");
                folders.add(folder(call, Xml.attr(message, "Folder"), folderGu)
                        .add(new Xml("MessageListXML").add(messageXml(message))));
            }
            return data.add(folders).toString();
        }
        boolean countsOnly = "true".equalsIgnoreCase(trim(call.param("GetCountsOnly")));
        String wanted = trim(call.param("FolderGU"));
        int skip = number(call.param("Skip"), 0);
        int take = number(call.param("Take"), 20);
        boolean found = countsOnly || wanted.isEmpty();
        List<Xml> all = new ArrayList<>();
        for (String name : SYSTEM_FOLDERS) {
            Xml folder = folder(call, name, "");
            if (!countsOnly && name.equalsIgnoreCase(wanted)) {
                folder.add(page(folderMessages(call, name, ""), skip, take));
                found = true;
            }
            all.add(folder);
        }
        for (Element own : ownFolders(call)) {
            String gu = Xml.attr(own, "SmFolderGU");
            Xml folder = folder(call, Xml.attr(own, "FolderName"), gu);
            if (!countsOnly && gu.equalsIgnoreCase(wanted)) {
                folder.add(page(folderMessages(call, Xml.attr(own, "FolderName"), gu), skip, take));
                found = true;
            }
            all.add(folder);
        }
        Xml alerts = alertsFolder(call);
        if (!countsOnly && Xml.attr(settings(call), "AlertsFolderGU").equalsIgnoreCase(wanted)) {
            found = true;
        }
        all.add(alerts);
        if (!found) {
            throw new Fail("The folder was not found.");
        }
        for (Xml folder : all) {
            folders.add(folder);
        }
        return data.add(folders).toString();
    }

    private static Xml page(List<Element> list, int skip, int take) {
        Xml page = new Xml("MessageListXML");
        for (int i = Math.max(skip, 0); i < list.size() && i < skip + take; i++) {
            page.add(messageXml(list.get(i)));
        }
        return page;
    }

    private static String trim(String value) {
        return value == null ? "" : value.trim();
    }

    private static int number(String value, int otherwise) {
        try {
            return Integer.parseInt(trim(value));
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    private static Element alert(Call call, String id) {
        for (Element alert : call.store.records("PXPMessages")) {
            if (Xml.attr(alert, "Owner").equalsIgnoreCase(owner(call)) && Xml.attr(alert, "ID").equalsIgnoreCase(id.trim())) {
                return alert;
            }
        }
        return null;
    }

    private static Xml alertMessage(Element alert) {
        return new Xml("MessageXML").attr("SmMessageGU", Xml.attr(alert, "ID")).attr("SmMessagePersonGU", Xml.attr(alert, "ID"))
                .attr("SentDate", Xml.attr(alert, "BeginDate")).attr("Read", Xml.attr(alert, "Read"))
                .add(new Xml("RecipientXML").attr("RecipientType", "From").attr("Details1", Xml.attr(alert, "From")))
                .add("Subject", Xml.attr(alert, "Subject"))
                .add("MessageText", Xml.attr(alert, "Content"));
    }

    // paramStr <Parms><childIntID/><SynergyEmailFolder SmFolderGU FolderName Delete/></Parms>:
    // adds a folder (no GUID), renames one, or deletes one (its messages go back to the Inbox).
    static String updateFolder(Call call) throws Fail {
        Element request = call.paramElement("SynergyEmailFolder");
        if (request == null) {
            throw new Fail("No folder was given.");
        }
        String gu = Xml.attr(request, "SmFolderGU").trim();
        String name = Xml.attr(request, "FolderName").trim();
        Element folder = null;
        for (Element own : ownFolders(call)) {
            if (!gu.isEmpty() && Xml.attr(own, "SmFolderGU").equalsIgnoreCase(gu)) {
                folder = own;
            }
        }
        if (!gu.isEmpty() && folder == null) {
            throw new Fail("The folder was not found.");
        }
        if ("true".equalsIgnoreCase(Xml.attr(request, "Delete"))) {
            if (folder == null) {
                throw new Fail("The folder was not found.");
            }
            for (Element message : folderMessages(call, Xml.attr(folder, "FolderName"), gu)) {
                message.setAttribute("Folder", "Inbox");
                message.setAttribute("SmFolderGU", "");
            }
            Store.remove(folder);
        } else {
            if (name.isEmpty()) {
                throw new Fail("Please enter a folder name.");
            }
            boolean taken = systemFolder(name) != null || name.equalsIgnoreCase("Alerts");
            for (Element own : ownFolders(call)) {
                if (own != folder && Xml.attr(own, "FolderName").equalsIgnoreCase(name)) {
                    taken = true;
                }
            }
            if (taken) {
                throw new Fail("A folder named " + name + " already exists.");
            }
            if (folder == null) {
                folder = call.store.add("MailFolders", "MailFolder");
                folder.setAttribute("Owner", owner(call));
                folder.setAttribute("SmFolderGU", Store.newGu());
            } else {
                for (Element message : folderMessages(call, Xml.attr(folder, "FolderName"), gu)) {
                    message.setAttribute("Folder", name);
                }
            }
            folder.setAttribute("FolderName", name);
        }
        Xml folders = new Xml("FolderListViewXML");
        for (String system : SYSTEM_FOLDERS) {
            folders.add(folder(call, system, ""));
        }
        for (Element own : ownFolders(call)) {
            folders.add(folder(call, Xml.attr(own, "FolderName"), Xml.attr(own, "SmFolderGU")));
        }
        return folders.toString();
    }

    // paramStr <Parms><childIntID/><SynergyMailSignatureXML NewSignature ReplySignature
    // ForwardEmailSetting/></Parms>: keeps the signatures (HTML) and the forwarding choice.
    static String saveSignatures(Call call) throws Fail {
        Element request = call.paramElement("SynergyMailSignatureXML");
        if (request == null) {
            throw new Fail("No signatures were given.");
        }
        Element setting = settings(call);
        setting.setAttribute("NewSignature", Xml.attr(request, "NewSignature"));
        setting.setAttribute("ReplySignature", Xml.attr(request, "ReplySignature"));
        String forward = Xml.attr(request, "ForwardEmailSetting");
        if (forward.equalsIgnoreCase("true") && Xml.attr(setting, "ForwardAddress").isEmpty()) {
            throw new Fail("No forwarding address is set up.");
        }
        setting.setAttribute("ForwardEmailSetting", forward.equalsIgnoreCase("true") ? "true" : "false");
        return new Xml("SynergyMailSignatureXML")
                .attrs(setting, "NewSignature", "ReplySignature", "ForwardEmailSetting").toString();
    }

    // paramStr <Parms><childIntID/><SynergyEmailListing SmMessageGU SmMessagePersonGU SenderPersonGU
    // MessageText Subject (or MessageTextElement/SubjectElement children) SystemFolder (1 send,
    // 2 draft) IsItDraft [MarkAsDeleteRecord]><ToListings>RecipientXML...</ToListings>
    // <AttachmentListings>AttachmentXML with Base64Code...</AttachmentListings></SynergyEmailListing>:
    // saves a draft, discards one, or sends: a Sent copy for the account, an Inbox copy for each
    // account whose student is a recipient (directly or through a group).
    static String updateMessage(Call call) throws Fail {
        student(call);
        Element request = listing(call);
        if (request == null) {
            throw new Fail("No message was given.");
        }
        String personGu = Xml.attr(request, "SmMessagePersonGU").trim();
        Element draft = null;
        for (Element message : messages(call)) {
            if (!personGu.isEmpty() && Xml.attr(message, "SmMessagePersonGU").equalsIgnoreCase(personGu)
                    && Xml.attr(message, "Folder").equalsIgnoreCase("Draft")) {
                draft = message;
            }
        }
        if ("true".equalsIgnoreCase(Xml.attr(request, "MarkAsDeleteRecord"))) {
            if (draft == null) {
                throw new Fail("The draft was not found.");
            }
            Store.remove(draft);
            return new Xml("SynergyEmailListing").attr("SmMessagePersonGU", personGu).attr("Result", "Deleted").toString();
        }
        String subject = Xml.attr(request, "Subject");
        String body = Xml.attr(request, "MessageText");
        if (Xml.find(request, "SubjectElement") != null) {
            subject = Xml.find(request, "SubjectElement").getTextContent();
        }
        if (Xml.find(request, "MessageTextElement") != null) {
            body = Xml.find(request, "MessageTextElement").getTextContent();
        }
        List<Element> recipients = new ArrayList<>();
        Element listings = Xml.find(request, "ToListings");
        if (listings != null) {
            recipients = Xml.children(listings, "RecipientXML");
        }
        boolean isDraft = "2".equals(Xml.attr(request, "SystemFolder").trim());
        if (!isDraft && recipients.isEmpty()) {
            throw new Fail("Please add at least one recipient.");
        }
        Element sender = student(call);
        Element message = draft != null ? draft : call.store.add("MailMessages", "MailMessage");
        while (message.getFirstChild() != null) {
            message.removeChild(message.getFirstChild());
        }
        String messageGu = draft != null ? Xml.attr(draft, "SmMessageGU") : Store.newGu();
        message.setAttribute("Owner", owner(call));
        message.setAttribute("Folder", isDraft ? "Draft" : "Sent");
        message.setAttribute("SmFolderGU", "");
        message.setAttribute("SmMessageGU", messageGu);
        message.setAttribute("SmMessagePersonGU", draft != null ? personGu : Store.newGu());
        message.setAttribute("SentDate", call.store.now());
        message.setAttribute("Read", "true");
        message.setAttribute("Subject", subject);
        if (!Xml.attr(request, "SmMessageGU").trim().isEmpty() && draft == null) {
            message.setAttribute("InReplyTo", Xml.attr(request, "SmMessageGU").trim());
        }
        Element from = message.getOwnerDocument().createElement("Recipient");
        from.setAttribute("RecipientType", "From");
        from.setAttribute("GU", Xml.attr(settings(call), "SenderPersonGU"));
        from.setAttribute("RecipientList", "Students");
        from.setAttribute("Details1", Xml.attr(call.account, "FormattedName"));
        from.setAttribute("Details2", sender == null ? "" : Xml.attr(sender, "OrganizationName"));
        message.appendChild(from);
        for (Element r : recipients) {
            Element copy = message.getOwnerDocument().createElement("Recipient");
            for (String name : new String[] {"RecipientType", "GU", "RecipientList", "GroupUserTypes", "Details1",
                    "Details2", "OrganizationYearGU"}) {
                copy.setAttribute(name, Xml.attr(r, name));
            }
            if (Xml.find(r, "Details1Element") != null) {
                copy.setAttribute("Details1", Xml.find(r, "Details1Element").getTextContent());
            }
            if (Xml.find(r, "Details2Element") != null) {
                copy.setAttribute("Details2", Xml.find(r, "Details2Element").getTextContent());
            }
            message.appendChild(copy);
        }
        Element attachments = Xml.find(request, "AttachmentListings");
        if (attachments != null) {
            for (Element a : Xml.children(attachments, "AttachmentXML")) {
                message.appendChild(attachmentCopy(call, message, a));
            }
        }
        Element text = message.getOwnerDocument().createElement("MessageText");
        text.setTextContent(body);
        message.appendChild(text);
        if (!isDraft) {
            deliver(call, message);
        }
        return new Xml("SynergyEmailListing").attr("SmMessageGU", messageGu)
                .attr("SmMessagePersonGU", Xml.attr(message, "SmMessagePersonGU"))
                .attr("Result", isDraft ? "Saved" : "Sent").toString();
    }

    // Without UseXmlElements the app writes the Details1/Details2 attributes as
    // Details1="<![CDATA[escaped text]]>", which is no well-formed XML: read them as the text.
    private static Element listing(Call call) {
        Element request = call.paramElement("SynergyEmailListing");
        if (request == null && call.paramStr.contains("SynergyEmailListing")) {
            try {
                request = Xml.find(Xml.parse(call.paramStr.replaceAll("=\"<!\\[CDATA\\[(.*?)\\]\\]>\"", "=\"$1\"")), "SynergyEmailListing");
            } catch (Exception e) {
                request = null;
            }
        }
        return request;
    }

    // An attachment of a message being saved: new files bring their content, forwarded ones are
    // copied from the attachment they name.
    private static Element attachmentCopy(Call call, Element message, Element request) throws Fail {
        Element copy = message.getOwnerDocument().createElement("Attachment");
        String gu = Xml.attr(request, "SmAttachmentGU").trim();
        String content = Xml.find(request, "Base64Code") == null ? "" : Xml.find(request, "Base64Code").getTextContent().trim();
        if (content.isEmpty() && !gu.isEmpty()) {
            Element original = attachmentByGu(call, gu);
            content = original.getTextContent();
        }
        if (content.isEmpty()) {
            throw new Fail("The attachment " + Xml.attr(request, "DocumentName") + " could not be read.");
        }
        copy.setAttribute("SmAttachmentGU", Store.newGu());
        copy.setAttribute("DocumentName", Xml.attr(request, "DocumentName"));
        copy.setAttribute("Type", Xml.attr(request, "Type"));
        copy.setTextContent(content);
        return copy;
    }

    private static Element attachmentByGu(Call call, String gu) throws Fail {
        for (Element message : messages(call)) {
            for (Element attachment : Xml.children(message, "Attachment")) {
                if (Xml.attr(attachment, "SmAttachmentGU").equalsIgnoreCase(gu.trim())) {
                    return attachment;
                }
            }
        }
        throw new Fail("The attachment was not found.");
    }

    // Inbox copies for the accounts of the students among the recipients (Students by StudentGU,
    // StudentGroups by their members); the sender's own account gets none.
    private static void deliver(Call call, Element sent) {
        List<String> studentIds = new ArrayList<>();
        for (Element r : Xml.children(sent, "Recipient")) {
            String list = Xml.attr(r, "RecipientList");
            String gu = Xml.attr(r, "GU");
            if (list.equalsIgnoreCase("Students")) {
                for (Element s : call.store.records("Students")) {
                    if (Xml.attr(s, "StudentGU").equalsIgnoreCase(gu) && !Xml.attr(r, "RecipientType").equalsIgnoreCase("From")) {
                        studentIds.add(Xml.attr(s, "ID"));
                    }
                }
            } else if (list.equalsIgnoreCase("StudentGroups")) {
                for (Element group : Xml.children(call.store.section("MailDirectory"), "StudentGroup")) {
                    if (Xml.attr(group, "GroupGU").equalsIgnoreCase(gu)) {
                        for (String id : Xml.attr(group, "Students").trim().split("\\s+")) {
                            studentIds.add(id);
                        }
                    }
                }
            }
        }
        for (Element account : call.store.records("Accounts")) {
            if (account == call.account) {
                continue;
            }
            boolean addressed = false;
            for (Element s : call.store.studentsOf(account)) {
                addressed |= studentIds.contains(Xml.attr(s, "ID"));
            }
            if (addressed) {
                Element copy = (Element) sent.cloneNode(true);
                copy.setAttribute("Owner", Xml.attr(account, "UserName"));
                copy.setAttribute("Folder", "Inbox");
                copy.setAttribute("SmMessagePersonGU", Store.newGu());
                copy.setAttribute("Read", "false");
                call.store.section("MailMessages").appendChild(copy);
            }
        }
    }

    // paramStr <Parms><childIntID/><SynergyEmailMarkList SmMessagePersonGUList ProcessRead MarkAsRead
    // | ProcessDelete MarkAsDeleteRecord/></Parms>: marks the listed messages read or unread, or
    // deletes them (out of the Trash for good, otherwise into the Trash).
    static String readOrDelete(Call call) throws Fail {
        Element request = call.paramElement("SynergyEmailMarkList");
        if (request == null) {
            throw new Fail("No message was given.");
        }
        List<Element> marked = new ArrayList<>();
        for (String gu : Xml.attr(request, "SmMessagePersonGUList").split("[,;\\s]+")) {
            if (!gu.isEmpty()) {
                marked.add(messageByPersonGu(call, gu));
            }
        }
        if (marked.isEmpty()) {
            throw new Fail("No message was given.");
        }
        if ("true".equalsIgnoreCase(Xml.attr(request, "ProcessDelete"))) {
            for (Element message : marked) {
                if (Xml.attr(message, "Folder").equalsIgnoreCase("Archive")) {
                    Store.remove(message);
                } else {
                    message.setAttribute("Folder", "Archive");
                    message.setAttribute("SmFolderGU", "");
                }
            }
            return new Xml("SynergyEmailMarkList").text("Message Moved").toString();
        }
        boolean read = "true".equalsIgnoreCase(Xml.attr(request, "MarkAsRead"));
        for (Element message : marked) {
            message.setAttribute("Read", read ? "true" : "false");
        }
        return new Xml("SynergyEmailMarkList").add("Update", "Message updated.").toString();
    }

    // paramStr <Parms><childIntID/><SynergyEmailMoveToFolder SmMessagePersonGU [FolderType]
    // [SmFolderGU] FolderName/></Parms>: moves the message into an own folder (by GUID) or a
    // system folder (by type or name).
    static String moveToFolder(Call call) throws Fail {
        Element request = call.paramElement("SynergyEmailMoveToFolder");
        if (request == null) {
            throw new Fail("No message was given.");
        }
        Element message = messageByPersonGu(call, Xml.attr(request, "SmMessagePersonGU"));
        String folderGu = Xml.attr(request, "SmFolderGU").trim();
        String name = Xml.attr(request, "FolderName").trim();
        Element own = null;
        for (Element folder : ownFolders(call)) {
            if ((!folderGu.isEmpty() && Xml.attr(folder, "SmFolderGU").equalsIgnoreCase(folderGu))
                    || (folderGu.isEmpty() && Xml.attr(folder, "FolderName").equalsIgnoreCase(name))) {
                own = folder;
            }
        }
        if (own != null) {
            message.setAttribute("Folder", Xml.attr(own, "FolderName"));
            message.setAttribute("SmFolderGU", Xml.attr(own, "SmFolderGU"));
        } else {
            int type = number(Xml.attr(request, "FolderType"), -1);
            String system = type >= 0 && type < FOLDER_TYPES.length ? FOLDER_TYPES[type] : systemFolder(name);
            if (system == null) {
                throw new Fail("The folder " + name + " was not found.");
            }
            message.setAttribute("Folder", system);
            message.setAttribute("SmFolderGU", "");
        }
        return new Xml("SynergyEmailMoveToFolder").text("Message Moved").toString();
    }

    // paramStr <Parms><StaffGU/><StaffName/><StaffType/></Parms>: the e-mail address(es) of the
    // staff member (or student) the message came from.
    static String recipientAddressing(Call call) throws Fail {
        String gu = trim(call.param("StaffGU"));
        Xml reply = new Xml("SynergyMailRecipientAddressingXML").attr("StaffGU", gu);
        boolean found = false;
        for (Element person : Xml.children(call.store.section("MailDirectory"), null)) {
            String personGu = Xml.attr(person, "StaffGU").isEmpty() ? Xml.attr(person, "StudentGU") : Xml.attr(person, "StaffGU");
            if (!gu.isEmpty() && personGu.equalsIgnoreCase(gu) && !Xml.attr(person, "Email").isEmpty()) {
                reply.add("EmailAddress", Xml.attr(person, "Email"));
                found = true;
            }
        }
        if (!found) {
            throw new Fail("No e-mail address was found for " + trim(call.param("StaffName")) + ".");
        }
        return reply.toString();
    }

    // paramStr <Parms><childIntID/><SmAttachmentGU/></Parms>: the attachment's file, in base64.
    static String attachment(Call call) throws Fail {
        Element attachment = attachmentByGu(call, trim(call.param("SmAttachmentGU")));
        return new Xml("AttachmentXML").attrs(attachment, "SmAttachmentGU", "DocumentName", "Type")
                .add("Base64Code", attachment.getTextContent().trim()).toString();
    }

    private static List<Element> directory(Call call, String kind) {
        return Xml.children(call.store.section("MailDirectory"), kind);
    }

    // paramStr <Parms><ChildIntID/></Parms>: the district's schools.
    static String organizations(Call call) throws Fail {
        student(call);
        Xml list = new Xml("OrganizationList");
        for (Element org : directory(call, "Organization")) {
            list.add(new Xml("Organization").attrs(org, "Name", "OrganizationGU"));
        }
        return list.toString();
    }

    private static boolean forStudent(Element record, Element student) {
        if (student == null) {
            return false;
        }
        for (String id : Xml.attr(record, "Students").trim().split("\\s+")) {
            if (id.equals(Xml.attr(student, "ID"))) {
                return true;
            }
        }
        return false;
    }

    // paramStr <Parms><ChildIntID/></Parms>: the student's teachers (all terms), each with the
    // sections the student takes, and the schools they teach at.
    static String teachersAndClasses(Call call) throws Fail {
        Element student = student(call);
        Xml schedule = new Xml("StudentClassScheduleForAllTerms").attr("SelectedIndex", "0");
        Xml organizations = new Xml("Organizations");
        Xml teachers = new Xml("TeacherSectionLists");
        List<String> orgNames = new ArrayList<>();
        for (Element staff : directory(call, "Staff")) {
            Xml teacher = null;
            for (Element section : directory(call, "TeacherSection")) {
                if (!forStudent(section, student) || !Xml.attr(section, "StaffGU").equalsIgnoreCase(Xml.attr(staff, "StaffGU"))) {
                    continue;
                }
                if (teacher == null) {
                    Element org = organization(call, Xml.attr(staff, "OrganizationGU"));
                    teacher = new Xml("TeacherSectionList").attr("TeacherName", Xml.attr(staff, "StaffName"))
                            .attr("StaffGU", Xml.attr(staff, "StaffGU")).attr("OrganizationName", Xml.attr(org, "Name"))
                            .attrs(section, "Period", "Room");
                    if (!orgNames.contains(Xml.attr(org, "Name"))) {
                        orgNames.add(Xml.attr(org, "Name"));
                        organizations.add(new Xml("Organization").attr("Name", Xml.attr(org, "Name"))
                                .attr("OrgYearGU", Xml.attr(org, "OrganizationGU")));
                    }
                }
                teacher.add(new Xml("TeacherSection").attrs(section, "SectionID", "SectionGU", "CourseTitle", "Period", "Room"));
            }
            if (teacher != null) {
                teachers.add(teacher);
            }
        }
        return schedule.add(organizations).add(teachers).toString();
    }

    private static Element organization(Call call, String gu) {
        for (Element org : directory(call, "Organization")) {
            if (Xml.attr(org, "OrganizationGU").equalsIgnoreCase(gu)) {
                return org;
            }
        }
        return null;
    }

    // paramStr <Parms><ChildIntID/><ListStudentCounselorInfo>true</ListStudentCounselorInfo></Parms>
    // (the student's counselor) or ...<ListGroups>true</ListGroups>... (the student's groups).
    static String recipientSearch(Call call) throws Fail {
        Element student = student(call);
        if ("true".equalsIgnoreCase(trim(call.param("ListStudentCounselorInfo")))) {
            Xml list = new Xml("StudentCounselorDatas");
            for (Element counselor : directory(call, "Counselor")) {
                if (forStudent(counselor, student)) {
                    list.add(new Xml("StudentCounselorData").attrs(counselor, "CounselorID", "CounselorGU", "OrganizationGU"));
                }
            }
            return list.toString();
        }
        if ("true".equalsIgnoreCase(trim(call.param("ListGroups")))) {
            Xml list = new Xml("StudentGroupInfoDatas");
            for (Element group : directory(call, "StudentGroup")) {
                if (forStudent(group, student)) {
                    list.add(new Xml("StudentGroupInfoData").attrs(group, "GroupID", "GroupGU", "GroupName",
                            "GroupDescription", "OrganizationGU"));
                }
            }
            return list.toString();
        }
        throw new Fail("Nothing to search for was given.");
    }

    // paramStr <Parms><ChildIntID/><OrganizationGU/></Parms>: the school's staff.
    static String staffList(Call call) throws Fail {
        student(call);
        String orgGu = trim(call.param("OrganizationGU"));
        if (organization(call, orgGu) == null) {
            throw new Fail("The school was not found.");
        }
        Xml list = new Xml("OrganizationStaffList");
        for (Element staff : directory(call, "Staff")) {
            if (Xml.attr(staff, "OrganizationGU").equalsIgnoreCase(orgGu)) {
                list.add(new Xml("OrganizationStaff").attrs(staff, "StaffID", "StaffGU", "StaffName")
                        .attr("OrganizationGU", orgGu));
            }
        }
        return list.toString();
    }

    // paramStr <Parms><ChildIntID/><OrganizationGU/>[<NameContains/>][<SkipRecords/>
    // <ReadOrTakeRecords/>]</Parms>: one page of the school's students whose name contains the text.
    static String studentList(Call call) throws Fail {
        student(call);
        String orgGu = trim(call.param("OrganizationGU"));
        if (organization(call, orgGu) == null) {
            throw new Fail("The school was not found.");
        }
        String contains = trim(call.param("NameContains")).toLowerCase();
        int skip = number(call.param("SkipRecords"), 0);
        int take = number(call.param("ReadOrTakeRecords"), Integer.MAX_VALUE);
        Xml list = new Xml("OrganizationStudentList");
        int index = 0;
        for (Element student : directory(call, "DirectoryStudent")) {
            if (!Xml.attr(student, "OrganizationGU").equalsIgnoreCase(orgGu)
                    || !Xml.attr(student, "StudentName").toLowerCase().contains(contains)) {
                continue;
            }
            if (index >= skip && index - skip < take) {
                list.add(new Xml("OrganizationStudent").attrs(student, "StudentID", "StudentGU", "StudentName")
                        .attr("OrganizationGU", orgGu));
            }
            index++;
        }
        return list.toString();
    }

    // paramStr <Parms><ChildIntID/><PrivateOnly>false</PrivateOnly></Parms>: the contact lists the
    // student may mail (only the private ones when PrivateOnly is true).
    static String contactsList(Call call) throws Fail {
        student(call);
        boolean privateOnly = "true".equalsIgnoreCase(trim(call.param("PrivateOnly")));
        Xml list = new Xml("ContactGroupList");
        for (Element contact : directory(call, "ContactGroup")) {
            boolean isPrivate = Xml.attr(contact, "Private").equalsIgnoreCase("true");
            if (isPrivate && !Xml.attr(contact, "Owner").equalsIgnoreCase(owner(call)) || privateOnly && !isPrivate) {
                continue;
            }
            list.add(new Xml("ContactGroup").attrs(contact, "ContactGroupID", "ContactGroupGU", "ContactGroupName",
                    "OrganizationGU"));
        }
        return list.toString();
    }

    // paramStr <Parms><ChildIntID>0</ChildIntID></Parms>: per student of the account, its alerts
    // and the account's Inbox messages (Module Messages, ID = message person GUID, their attachments
    // as AttachmentXML children), newest first.
    static String pxpMessages(Call call) {
        Xml byStudents = new Xml("SynergyMailMessageListingByStudents");
        for (Element student : call.store.studentsOf(call.account)) {
            Xml listings = new Xml("SynergyMailMessageListings");
            for (Element alert : call.store.records("PXPMessages")) {
                if (Xml.attr(alert, "Owner").equalsIgnoreCase(owner(call)) && Xml.attr(alert, "StudentID").equals(Xml.attr(student, "ID"))) {
                    Xml listing = new Xml("SynergyMailMessageListing").attrs(alert, "IconURL", "ID", "BeginDate", "Type",
                            "Subject", "Content", "Read", "Deletable", "From", "SubjectNoHTML", "Module", "Email");
                    listings.add(listing);
                }
            }
            for (Element message : folderMessages(call, "Inbox", "")) {
                Element from = null;
                for (Element r : Xml.children(message, "Recipient")) {
                    if (Xml.attr(r, "RecipientType").equalsIgnoreCase("From")) {
                        from = r;
                    }
                }
                String subject = Xml.attr(message, "Subject");
                Xml listing = new Xml("SynergyMailMessageListing");
                for (Element attachment : Xml.children(message, "Attachment")) {
                    listing.add(new Xml("AttachmentXML").attrs(attachment, "SmAttachmentGU", "DocumentName"));
                }
                listings.add(listing.attr("ID", Xml.attr(message, "SmMessagePersonGU"))
                        .attr("BeginDate", Xml.attr(message, "SentDate")).attr("Type", "SynergyMail")
                        .attr("Subject", subject).attr("SubjectNoHTML", subject.replaceAll("<[^>]*>", ""))
                        .attr("Content", text(message, "MessageText")).attr("Read", Xml.attr(message, "Read"))
                        .attr("Deletable", "true").attr("From", Xml.attr(from, "Details1")).attr("Module", "Messages")
                        .attr("Email", ""));
            }
            byStudents.add(new Xml("SynergyMailMessageListingByStudent").attr("StudentGU", Xml.attr(student, "StudentGU"))
                    .add(listings));
        }
        return new Xml("PXPMessagesData").attrs(call.store.section("Organization"), "SupportingSynergyMail")
                .add(byStudents).toString();
    }
}
