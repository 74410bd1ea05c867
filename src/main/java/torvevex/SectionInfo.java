/*
 * Holds one section of the listing, filled by TorveVexHandler from a SectionInfo element's
 * attributes and read back through the getters. String fields keep the attribute text as given,
 * while the two counts and six flags arrive already converted by AppGlobals helpers in the
 * handler. Any field whose attribute is absent keeps Java's default: null, 0 or false.
 */
package torvevex;

public class SectionInfo {
    /**
     * Attribute text is stored unchanged, with no trimming or checking here or at the handler's
     * setter calls.
     */
    private String description;
    private String roomName;
    private String roomGU;
    private String sectionID;
    private String period;
    private String date;
    private String sectionGU;
    private String teacherName;
    private String title;
    private String formattedDate;
    private String periodDateKey;
    private String staffGU;
    private String reason;
    /**
     * The two counts are set independently, and no relation between them is enforced here.
     */
    private int maxStudents;
    private int totalStudents;
    /**
     * Flags stay false unless the matching attribute is present in the element.
     */
    private boolean alwaysVisible;
    private boolean isCommon;
    private boolean readOnly;
    private boolean locked;
    private boolean selected;
    private boolean teacherSelected;

    /**
     * Each setter stores its argument as is, so a null string is accepted and replaces an earlier
     * value.
     */
    public void setReadOnly(boolean readOnly) { this.readOnly = readOnly; }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public void setRoomGU(String roomGU) {
        this.roomGU = roomGU;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public void setSectionGU(String sectionGU) {
        this.sectionGU = sectionGU;
    }

    public void setSectionID(String sectionID) {
        this.sectionID = sectionID;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setStaffGU(String staffGU) {
        this.staffGU = staffGU;
    }

    public void setTeacherName(String teacherName) {
        this.teacherName = teacherName;
    }

    public void setTeacherSelected(boolean teacherSelected) {
        this.teacherSelected = teacherSelected;
    }

    public void setTitle(String title) { this.title = title; }

    public void setTotalStudents(int totalStudents) {
        this.totalStudents = totalStudents;
    }

    public String getDate() { return this.date; }

    public String getDescription() { return this.description; }

    public String getFormattedDate() { return this.formattedDate; }

    public int getMaxStudents() { return this.maxStudents; }

    public String getPeriod() { return this.period; }

    public String getReason() { return this.reason; }

    public String getRoomName() { return this.roomName; }

    public String getSectionGU() { return this.sectionGU; }

    public String getTeacherName() {
        return this.teacherName;
    }

    public String getTitle() { return this.title; }

    public int getTotalStudents() { return this.totalStudents; }

    /**
     * Boolean getters are named with get rather than is, so getIsCommon pairs with setIsCommon.
     */
    public boolean getAlwaysVisible() {
        return this.alwaysVisible;
    }

    public boolean getIsCommon() {
        return this.isCommon;
    }

    public boolean getLocked() {
        return this.locked;
    }

    public boolean getReadOnly() {
        return this.readOnly;
    }

    public boolean getSelected() {
        return this.selected;
    }

    public boolean getTeacherSelected() { return this.teacherSelected; }

    public void setAlwaysVisible(boolean alwaysVisible) {
        this.alwaysVisible = alwaysVisible;
    }

    public void setIsCommon(boolean isCommon) { this.isCommon = isCommon; }

    public void setDate(String date) {
        this.date = date;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setFormattedDate(String formattedDate) { this.formattedDate = formattedDate; }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public void setMaxStudents(int maxStudents) {
        this.maxStudents = maxStudents;
    }

    public void setPeriod(String period) {
        this.period = period;
    }

    /**
     * Written from the Period_Date_Key attribute, the same key that FlexPeriodInfo and
     * FlexRequiredItem carry.
     */
    public void setPeriodDateKey(String periodDateKey) {
        this.periodDateKey = periodDateKey;
    }
}
