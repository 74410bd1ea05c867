package resources;

import java.util.List;

/**
 * The attendance records of one day that belong to one course (grouped by course key).
 */
public class AttendanceGroup {
    private String key;
    private List items;

    public AttendanceGroup(String key, List items) {
        this.key = key;
        this.items = items;
    }

    public String getKey() {
        return key;
    }

    public List getItems() {
        return items;
    }
}
