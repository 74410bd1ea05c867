package mail;

/**
 * A staff member of a school as a mail recipient.
 */
public class Staff {
    public String staffId = "";
    public String staffGuid = "";
    public String staffName = "";
    public String organizationGu = "";
}
