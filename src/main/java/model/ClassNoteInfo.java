package model;

/**
 * One class note (homework note) of the student: the class section, the note's title, text and
 * dates, and the guids that identify it for an update.
 */
public class ClassNoteInfo {
    public String hwNote = "";
    public String hwNoteDateTime = "";
    public String hwNoteTitle = "";
    public String dueDateTime = "";
    public String sectionGu = "";
    public String studentSchoolYearGu = "";
    public String studentSchYrHwnotesGu = "";
}
