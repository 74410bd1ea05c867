package schedule;

/**
 * One class section a teacher teaches, as offered by the mail recipient search.
 */
public class TeacherSection {
    public String sectionId = "";
    public String sectionGuid = "";
    public String courseTitle = "";
    public String period = "";
    public String room = "";
}
