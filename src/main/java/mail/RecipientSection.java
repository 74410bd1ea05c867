package mail;

/**
 * The class section a teacher recipient was picked for.
 */
public class RecipientSection {
    public String sectionGu;
    public String teacher;
    public String period;
    public String term;
    public String sectionId;
    public String courseId;
    public String course;
    public String room;
}
