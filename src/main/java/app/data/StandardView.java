/*
 * Carries one standard's strings for StandardsAdapter, which shows the description, subject, mark
 * and proficiency and compares the proficiency numerically with a cut-off. The string fields start
 * as "", so anything unset shows blank. category and assignments have getters only, and
 * assignments stays null until package code assigns it.
 */
package app.data;

import java.util.List;

/**
 * One standard of an assignment or course: its mark and proficiency, with the assignments graded
 * against it (AttendanceRecord items, filled by AssignmentEventHandler).
 */
public class StandardView {
    String category = "";
    String subject = "";
    String mark = "";
    String description = "";
    /**
     * Kept as text. StandardsAdapter parses it as a float, and a value that is not a number never
     * counts as below the cut-off.
     */
    String proficiency = "";
    String proficiencyMaxValue = "";
    /**
     * Has a setter but no getter; nothing here reads it.
     */
    String calValue = "";
    List assignments;

    public String getCategory() {
        return category;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String value) {
        subject = value;
    }

    public String getMark() {
        return mark;
    }

    public void setMark(String value) {
        mark = value;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String value) {
        description = value;
    }

    public String getProficiency() {
        return proficiency;
    }

    public void setProficiency(String value) {
        proficiency = value;
    }

    public String getProficiencyMaxValue() {
        return proficiencyMaxValue;
    }

    public void setProficiencyMaxValue(String value) {
        proficiencyMaxValue = value;
    }

    public void setCalValue(String value) {
        calValue = value;
    }

    public List getAssignments() {
        return assignments;
    }
}
