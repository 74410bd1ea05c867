package mail;

/**
 * A student of a school as a mail recipient.
 */
public class Student {
    public String studentId = "";
    public String studentGuid = "";
    public String studentName = "";
    public String organizationGu = "";
}
