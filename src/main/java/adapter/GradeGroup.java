package adapter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The daily assignments due on one date: the date, its MM/dd/yyyy label and the assignments
 * (AssignmentDetails). Groups sort by date, earliest first; a group whose date could not be read
 * sorts last.
 */
public class GradeGroup implements Comparable<GradeGroup> {
    public Date date;
    public String label = "";
    public List items = new ArrayList();

    public List getItems() {
        return items;
    }

    @Override
    public int compareTo(GradeGroup other) {
        if (date == null) {
            return other.date == null ? 0 : 1;
        }
        if (other.date == null) {
            return -1;
        }
        return date.compareTo(other.date);
    }
}
