package app.data;

import java.util.ArrayList;
import java.util.List;

/**
 * One mark (grading term) of a class in the gradebook: its name, the calculated mark and score,
 * the grade calculation summary, the standards and the assignments of that mark.
 */
public class CourseEntry {
    String name = "";
    String mark = "";
    String score = "";
    List summaries = new ArrayList();
    List standards = new ArrayList();
    List assignments = new ArrayList();

    public String getName() {
        return name;
    }

    /** The calculated mark, e.g. "A". */
    public String getMark() {
        return mark;
    }

    public String getGrade() {
        return mark;
    }

    public String getDetail() {
        return mark;
    }

    /** The calculated score, e.g. "93.5%". */
    public String getScore() {
        return score;
    }

    public String getDescription() {
        return score;
    }

    /** The standards (StandardView) of this mark. */
    public List getStandards() {
        return standards;
    }

    public List getChildren() {
        return standards;
    }

    /** The grade calculation summary rows (GradeCalculation). */
    public List getSummaries() {
        return summaries;
    }

    public List getGradeList() {
        return summaries;
    }

    /** The assignments (AssignmentDetails) of this mark. */
    public List getAssignments() {
        return assignments;
    }

    public List getItems() {
        return assignments;
    }

    public List getId() {
        return assignments;
    }
}
