package app.data;

/**
 * The result of XmlParser.parseScheduleInfo (StaffHandler.getResult()). No screen reads its
 * members yet.
 */
public class StaffResult {
    /** One attribute map per Staff element, read by StaffHandler. */
    public java.util.List items = new java.util.ArrayList();
}
