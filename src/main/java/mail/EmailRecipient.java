package mail;

/**
 * One addressee of a mail message (a teacher, counselor, staff member, student, group or contact
 * list), or the sender of a received one.
 */
public class EmailRecipient {
    /** "To", "CC" or "BCC". */
    public String addressType;
    /** The recipient list it belongs to: Teachers, Counselors, StudentGroups, Staff, Students, ContactGroups. */
    public String groupName;
    public String groupId;
    public String recipientId;
    /** GUID of the addressee (staff member, student, section, group or contact list). */
    public String staffGu;
    public String orgYearGu;
    public String role;
    public String displayName;
    public String details2;
    public String groupUserTypes;
    public String address;
    public RecipientSection section;
}
