package mail;

/**
 * A contact list as a mail recipient.
 */
public class ContactGroup {
    public String contactId = "";
    public String contactGuid = "";
    public String contactName = "";
    public String organizationGu = "";
}
