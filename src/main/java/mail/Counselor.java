package mail;

/**
 * The student's counselor as a mail recipient; counselorId is empty when the student has none.
 */
public class Counselor {
    public String counselorId = "";
    public String counselorGuid = "";
    public String organizationGu = "";
}
