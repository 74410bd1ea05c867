/*
 * Holds one discipline incident as plain strings: the course and staff member involved, and the
 * incident's own fields. RoomsHandler fills it through the setters from a DisciplineListing's
 * attributes, and ScheduleEntryAdapter reads it back through the getters to build its rows. Every
 * field starts as "", so a value the reply leaves out reads as an empty string rather than null.
 */
package app.data;

/**
 * The class a discipline incident happened in, with its teacher, for the mail to that teacher.
 */
public class ScheduleEntry {
    /**
     * Filled from the CourseTitle attribute; ScheduleEntryAdapter has no row for it.
     */
    String courseName = "";
    /**
     * Filled from StaffName, not from a teacher attribute; shown under the staff name label.
     */
    String teacherName = "";
    /**
     * Filled from StaffEMail; ScheduleEntryAdapter calls length() on it to decide whether the
     * email row is tappable, so it must stay non-null.
     */
    String teacherEmail = "";
    /**
     * Filled from StaffGU; not shown as a row, but it travels with the whole entry that the email
     * row passes to emailTeacher.
     */
    String staffGu = "";

    public String getCourseName() {
        return courseName;
    }

    public void setCourseName(String value) {
        courseName = value;
    }

    public String getTeacherName() {
        return teacherName;
    }

    public void setTeacherName(String value) {
        teacherName = value;
    }

    public String getTeacherEmail() {
        return teacherEmail;
    }

    public void setTeacherEmail(String value) {
        teacherEmail = value;
    }

    public String getStaffGu() {
        return staffGu;
    }

    public void setStaffGu(String value) {
        staffGu = value;
    }

    // The incident itself (StudentDisciplineInfo reply, read by RoomsHandler)
    String incidentDate = "";
    String referredBy = "";
    String location = "";
    String school = "";
    String contextCode = "";
    String role = "";
    String description = "";
    String comments = "";

    public String getIncidentDate() {
        return incidentDate;
    }

    public void setIncidentDate(String value) {
        incidentDate = value;
    }

    public String getReferredBy() {
        return referredBy;
    }

    public void setReferredBy(String value) {
        referredBy = value;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String value) {
        location = value;
    }

    public String getSchool() {
        return school;
    }

    public void setSchool(String value) {
        school = value;
    }

    public String getContextCode() {
        return contextCode;
    }

    public void setContextCode(String value) {
        contextCode = value;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String value) {
        role = value;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String value) {
        description = value;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String value) {
        comments = value;
    }
}
