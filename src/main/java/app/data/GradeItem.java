/*
 * Holds one course read from the gradebook reply. Several getters return the same field under
 * different names so that each screen can use its own name. DistrictResult writes the fields
 * directly: it fills title, label, courseName and name from one Title attribute, period and
 * periodName from Period, and teacherName and subtitle from Staff.
 */
package app.data;

import java.util.ArrayList;
import java.util.List;

/**
 * One course of the gradebook reply. DistrictResult fills the fields directly; entries holds the
 * course's CourseEntry items (its marks).
 */
public class GradeItem {
    String period = "";
    String title = "";
    String code = "";
    String name = "";
    String teacherName = "";
    String teacherEmail = "";
    String staffGu = "";
    String cutOff = "";
    String label = "";
    String subtitle = "";
    String dateText = "";
    String courseName = "";
    String periodName = "";
    boolean scoreVisible;
    /**
     * Starts empty, so a course without Mark elements gives an empty list; GradeAdapter shows the
     * first entry's mark.
     */
    List entries = new ArrayList();

    public String getPeriod() {
        return period;
    }

    public String getTitle() {
        return title;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getTeacherName() {
        return teacherName;
    }

    /**
     * getTeacher and getStaffName both return teacherName, the same value as getTeacherName.
     */
    public String getTeacher() {
        return teacherName;
    }

    public String getStaffName() {
        return teacherName;
    }

    public String getTeacherEmail() {
        return teacherEmail;
    }

    public String getStaffEmail() {
        return teacherEmail;
    }

    public String getStaffGu() {
        return staffGu;
    }

    public String getCutOff() {
        return cutOff;
    }

    /**
     * Returns cutOff, the same value as getCutOff.
     */
    public String getCutOffValue() {
        return cutOff;
    }

    public String getLabel() {
        return label;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getDateText() {
        return dateText;
    }

    public String getCourseName() {
        return courseName;
    }

    public String getPeriodName() {
        return periodName;
    }

    public boolean isScoreVisible() {
        return scoreVisible;
    }

    /**
     * Returns scoreVisible, which holds the course's ScoreVisible attribute.
     */
    public boolean hasWebView() {
        return scoreVisible;
    }

    public List getEntries() {
        return entries;
    }

    /**
     * getCourseEntries, getCourses and getCategories all return the live entries list.
     */
    public List getCourseEntries() {
        return entries;
    }

    public List getCourses() {
        return entries;
    }

    public List getCategories() {
        return entries;
    }
}
