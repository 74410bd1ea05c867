package app.data;

/**
 * One event of a student's feed (ChildList Child/Events/Event). A set message id marks an event
 * that stands for a message; it opens that message when tapped.
 */
public class EventItem {
    String eventDate;
    String eventDescription;
    String module = "";
    String eventIcon = "";
    String email;
    String staffGu;
    String emailStaff;
    String emailSubject;
    String messageGu;
    String smMsgPersonGu;
    boolean messageRead;

    public String getDate() {
        return eventDate;
    }

    public void setEventDate(String value) {
        eventDate = value;
    }

    public String getText() {
        return eventDescription;
    }

    public void setEventDescription(String value) {
        eventDescription = value;
    }

    // The module the event belongs to; it picks the row icon and the screen opened on a tap
    public String getSection() {
        return module;
    }

    public void setModule(String value) {
        module = value;
    }

    public void setEventIcon(String value) {
        eventIcon = value;
    }

    public String getContent() {
        return email;
    }

    public void setEmail(String value) {
        email = value;
    }

    public String getStaffGu() {
        return staffGu;
    }

    public void setStaffGu(String value) {
        staffGu = value;
    }

    public void setEmailStaff(String value) {
        emailStaff = value;
    }

    public void setEmailSubject(String value) {
        emailSubject = value;
    }

    public String getMessageId() {
        return messageGu;
    }

    public void setMessageGu(String value) {
        messageGu = value;
    }

    public void setSmMsgPersonGu(String value) {
        smMsgPersonGu = value;
    }

    public boolean isNew() {
        return !messageRead;
    }

    public void setMessageRead(boolean value) {
        messageRead = value;
    }

    public void setRead(boolean value) {
        messageRead = value;
    }
}
