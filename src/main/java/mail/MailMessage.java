/*
 * Plain holder for one classic list message, filled through setters and read through getters.
 * Several getters expose one field under different names: getMessageId, getPersonGuid and
 * getModuleKey all return id; getType and getModuleType return type; getSubject and getTitle
 * return subject; isDeletable and isAccessible return deletable. The String fields default to "",
 * while beginDate and attachments start null.
 */
package mail;

import java.util.Date;
import java.util.List;

import app.attachments.Attachment;

/**
 * A message of the classic message list (GetPXPMessages), also shown as an event row.
 * id is the message person GUID the server knows the message by.
 */
public class MailMessage {
    private String iconUrl = "";
    /**
     * One value serves as message id, person GUID and module key, so setId changes all three
     * getters at once.
     */
    private String id = "";
    private String beginDateText = "";
    private Date beginDate;
    private String type = "";
    private String subject = "";
    private String content = "";
    private boolean read;
    private boolean deletable;
    private String from = "";
    private String subjectNoHtml = "";
    private String module = "";
    private String email = "";
    private String messageGuid = "";
    private String webContent = "";
    /**
     * Null until setAttachments is called, unlike the String fields; readers must check for null.
     */
    private List<Attachment> attachments;

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Same value as getPersonGuid and getModuleKey.
     */
    public String getMessageId() {
        return id;
    }

    public String getPersonGuid() {
        return id;
    }

    public String getModuleKey() {
        return id;
    }

    public String getBeginDateText() {
        return beginDateText;
    }

    public void setBeginDateText(String beginDateText) {
        this.beginDateText = beginDateText;
    }

    public void setBeginDate(Date beginDate) {
        this.beginDate = beginDate;
    }

    public String getType() {
        return type;
    }

    /**
     * Same field as getType.
     */
    public String getModuleType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSubject() {
        return subject;
    }

    /**
     * The title is the subject itself.
     */
    public String getTitle() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    /**
     * Returns the text stored by setContent.
     */
    public String getTextBody() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public boolean isDeletable() {
        return deletable;
    }

    /**
     * Reports the deletable flag.
     */
    public boolean isAccessible() {
        return deletable;
    }

    public void setDeletable(boolean deletable) {
        this.deletable = deletable;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void setSubjectNoHtml(String subjectNoHtml) {
        this.subjectNoHtml = subjectNoHtml;
    }

    /**
     * Returns the value stored by setModule.
     */
    public String getModuleCode() {
        return module;
    }

    public void setModule(String module) {
        this.module = module;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setMessageGuid(String messageGuid) {
        this.messageGuid = messageGuid;
    }

    public String getWebContent() {
        return webContent;
    }

    public void setWebContent(String webContent) {
        this.webContent = webContent;
    }

    public List<Attachment> getAttachments() {
        return attachments;
    }

    public void setAttachments(List<Attachment> attachments) {
        this.attachments = attachments;
    }
}
