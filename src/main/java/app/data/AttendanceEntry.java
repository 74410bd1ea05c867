package app.data;

import java.util.ArrayList;
import java.util.List;

/**
 * One day of the Attendance reply: the date, its all-day code and reason, and the per-period
 * AttendanceRecord entries of that day. name, reason and iconName are the daily-list view of it.
 */
public class AttendanceEntry {
    String date = "";
    String subtitle = "";
    String statusText = "";
    String allDayCodeType = "";
    String allDayCodeDesc = "";
    String name = "";
    String reason = "";
    String iconName = "";
    List records = new ArrayList();

    public String getDate() {
        return date;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getStatusText() {
        return statusText;
    }

    public String getAllDayCodeType() {
        return allDayCodeType;
    }

    public String getAllDayCodeDesc() {
        return allDayCodeDesc;
    }

    public String getName() {
        return name;
    }

    public String getReason() {
        return reason;
    }

    public String getIconName() {
        return iconName;
    }

    public List getRecords() {
        return records;
    }
}
