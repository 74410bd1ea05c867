package schedule;

import java.util.ArrayList;
import java.util.List;

/**
 * A teacher of the student (any term) with the sections that can be mailed.
 */
public class TeacherInfo {
    public String teacherName = "";
    public String guid = "";
    public String organizationName = "";
    public String periodNumber = "";
    public String roomNumber = "";
    public List<TeacherSection> sections = new ArrayList<TeacherSection>();
}
