package mail;

/**
 * A student group as a mail recipient.
 */
public class StudentGroup {
    public String groupId = "";
    public String groupGuid = "";
    public String groupName = "";
    public String groupDescription = "";
    public String organizationGu = "";
}
