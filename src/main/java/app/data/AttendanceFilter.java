package app.data;

/**
 * The attendance filter kept in AppGlobals (setAttendanceFilter). No screen reads its members yet.
 */
public class AttendanceFilter {
}
