package app.data;

import java.util.ArrayList;
import java.util.List;

/**
 * One gradebook assignment: its ids, marks, dates, the standards it is scored against and its
 * resources. DistrictResult fills it; the screens keep the selected one in
 * AppGlobals.setCurrentRegistration.
 */
public class AssignmentDetails {
    String measure = "";
    String gbStudentId = "";
    String gbTeacherId = "";
    String gbGradeBookId = "";
    String score = "";
    String scoreType = "";
    String date = "";
    String dueDate = "";
    String type = "";
    String notes = "";
    String points = "";
    String description = "";
    String status = "";
    List standards = new ArrayList();
    List resources = new ArrayList();

    public boolean hasDropbox;
    public boolean hasAttachments;
    // The window in which documents can be uploaded to the assignment's drop box
    public String availableFrom = "";
    public String availableTo = "";
    public String title = "";
    public String courseName = "";
    public String subtitle = "";
    public String periodName = "";

    public String getMeasure() {
        return measure;
    }

    public String getGbStudentId() {
        return gbStudentId;
    }

    public String getGbTeacherId() {
        return gbTeacherId;
    }

    public String getGbGradeBookId() {
        return gbGradeBookId;
    }

    public String getScore() {
        return score;
    }

    public String getScoreType() {
        return scoreType;
    }

    public String getDate() {
        return date;
    }

    public String getDueDate() {
        return dueDate;
    }

    public String getType() {
        return type;
    }

    public String getNotes() {
        return notes;
    }

    public String getPoints() {
        return points;
    }

    public String getDescription() {
        return description;
    }

    public String getStatus() {
        return status;
    }

    public List getStandards() {
        return standards;
    }

    public List getScores() {
        return standards;
    }

    public List getResources() {
        return resources;
    }

    public List getResourceList() {
        return resources;
    }
}
