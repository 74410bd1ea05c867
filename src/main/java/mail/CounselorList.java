package mail;

import java.util.ArrayList;
import java.util.List;

/**
 * The student groups the student may mail.
 */
public class CounselorList {
    public List<StudentGroup> groups = new ArrayList<StudentGroup>();
}
