/*
 * Holds one student's data, filled through setters and read through getters. Until a setter runs,
 * fields keep Java defaults: strings and lists are null, numbers 0 and flags false. A getter can
 * therefore return null for any value whose setter was never called.
 */
package app.data;

import java.util.ArrayList;
import java.util.List;

/**
 * One student of the login reply (ChildList/Child), filled by ChildListHandler. The selected one
 * is kept in AppGlobals.setReportSettings. Several screens read the same value under their own
 * getter name; each such getter reads the one field that holds it.
 */
public class AppSettings {
    /**
     * Set by setId and returned unchanged by both getChildId and getChildIntId.
     */
    int id;
    String childName;
    String childFirstName;
    String organizationName;
    String grade;
    String photo;
    String rotationCode;
    /**
     * Backs both getStudentGu and getSchoolCode, so changing it changes both.
     */
    String studentGu;
    String studentSsy;
    String childPermId;
    String orgYearGu;
    String accessGu;
    /**
     * The very list passed to setEvents, returned by getEvents, getEventList and getNotes alike. A
     * change made through any one of them is seen through the others.
     */
    List events;
    /**
     * Same reference through getConcurrentSchools, getOrgYears and getEntries; null until
     * setConcurrentSchools runs.
     */
    ArrayList<NameValueRecord> concurrentSchools;

    // Emergency report event and the student's answers to it
    String emerReportEvtStuInClsGu;
    /**
     * The event name is what getEmergencyQuestion returns. The GU above is returned by
     * getEmergencyEventGu.
     */
    String emerReportEvtName;
    String emerReportEvtStartDateTime;
    String emerReportEvtEndDateTime;
    String areYouAtSchoolToday;
    String areYouSafe;
    String studentComments;

    /**
     * Detention hours are kept as the strings given to the setters. No number parsing happens
     * here, so "" or non-numeric text passes through unchanged.
     */
    String discDetHoursServed;
    String discDetHoursTotal;
    /**
     * Read back through getMissingFlexPeriodCount; 0 until set.
     */
    int requiredFlexPeriodBadgeCount;
    /**
     * Backs both hasVideoMeetings and getMeetingOption.
     */
    boolean usingVideoConfData;
    boolean showTimeTracker;

    // Counselor visit queue
    boolean supportingCounselorVisitModule;
    /**
     * The queue position as given. Its ordinal text is stored separately in
     * counselorVisitNthCountInLineStr, and neither value is derived from the other here.
     */
    String counselorVisitNthCountInLine;
    String counselorVisitNthCountInLineStr;
    /**
     * Read back through isAppointmentScheduled; false until set.
     */
    boolean counselorVisitCreatedByAdmin;
    String counselorName;
    String counselorNotifiedDateTime;
    String counselorVisitScheduledDateTime;

    // Hall pass
    String velneRexMessageString;
    String studentVelneRexGu;
    String velneRexStatus;
    /**
     * velneRexRequestDate and velneRexEndDate are returned by getStartDate and getEndDate. The
     * other hall pass fields have only setters in this class.
     */
    String velneRexRequestDate;
    String velneRexEndDate;
    String velneRexColor;

    public void setId(int value) {
        id = value;
    }

    public int getChildId() {
        return id;
    }

    public int getChildIntId() {
        return id;
    }

    public String getChildName() {
        return childName;
    }

    public void setChildName(String value) {
        childName = value;
    }

    public void setChildFirstName(String value) {
        childFirstName = value;
    }

    public String getOrganizationName() {
        return organizationName;
    }

    public void setOrganizationName(String value) {
        organizationName = value;
    }

    // The student's GU, as the mail reply titles each student's group of messages
    public String getSchoolCode() {
        return studentGu;
    }

    /**
     * Returns organizationName, the same value as getOrganizationName.
     */
    public String getSavedSchool() {
        return organizationName;
    }

    public String getGrade() {
        return grade;
    }

    public void setGrade(String value) {
        grade = value;
    }

    // Base64 photo of the student
    public String getPhoto() {
        return photo;
    }

    /**
     * Same field as getPhoto.
     */
    public String getImage() {
        return photo;
    }

    public void setPhoto(String value) {
        photo = value;
    }

    public String getRotationCode() {
        return rotationCode;
    }

    public void setRotationCode(String value) {
        rotationCode = value;
    }

    public String getStudentGu() {
        return studentGu;
    }

    public void setStudentGu(String value) {
        studentGu = value;
    }

    /**
     * Reads studentSsy, which setStudentSsy sets.
     */
    public String getStudentSchoolYearGu() {
        return studentSsy;
    }

    public void setStudentSsy(String value) {
        studentSsy = value;
    }

    public String getPermId() {
        return childPermId;
    }

    public void setChildPermId(String value) {
        childPermId = value;
    }

    // The school year's organisation GU, which mail recipients are addressed by
    public String getOrganizationId() {
        return orgYearGu;
    }

    public String getRecipientSource() {
        return orgYearGu;
    }

    /**
     * Despite its name, returns orgYearGu, the same value as getOrganizationId and
     * getRecipientSource.
     */
    public String getEmail() {
        return orgYearGu;
    }

    public void setOrgYearGu(String value) {
        orgYearGu = value;
    }

    public String getAccessGu() {
        return accessGu;
    }

    public void setAccessGu(String value) {
        accessGu = value;
    }

    public List getEvents() {
        return events;
    }

    public List getEventList() {
        return events;
    }

    public List getNotes() {
        return events;
    }

    public void setEvents(List value) {
        events = value;
    }

    // Concurrent schools: label ConSchoolName, value ConOrgYearGU
    public ArrayList<NameValueRecord> getConcurrentSchools() {
        return concurrentSchools;
    }

    public ArrayList<NameValueRecord> getOrgYears() {
        return concurrentSchools;
    }

    public ArrayList<NameValueRecord> getEntries() {
        return concurrentSchools;
    }

    public void setConcurrentSchools(ArrayList<NameValueRecord> value) {
        concurrentSchools = value;
    }

    public String getEmergencyEventGu() {
        return emerReportEvtStuInClsGu;
    }

    public void setEmerReportEvtStuInClsGu(String value) {
        emerReportEvtStuInClsGu = value;
    }

    public String getEmergencyQuestion() {
        return emerReportEvtName;
    }

    public void setEmerReportEvtName(String value) {
        emerReportEvtName = value;
    }

    public void setEmerReportEvtStartDateTime(String value) {
        emerReportEvtStartDateTime = value;
    }

    public void setEmerReportEvtEndDateTime(String value) {
        emerReportEvtEndDateTime = value;
    }

    /**
     * Answers are stored as the strings given to their setters, with no mapping to yes or no.
     */
    public String getAtSchoolAnswer() {
        return areYouAtSchoolToday;
    }

    public void setAreYouAtSchoolToday(String value) {
        areYouAtSchoolToday = value;
    }

    public String getSafetyAnswer() {
        return areYouSafe;
    }

    public void setAreYouSafe(String value) {
        areYouSafe = value;
    }

    public String getStudentComment() {
        return studentComments;
    }

    public void setStudentComments(String value) {
        studentComments = value;
    }

    public String getDetentionHoursServed() {
        return discDetHoursServed;
    }

    public void setDiscDetHoursServed(String value) {
        discDetHoursServed = value;
    }

    public String getDetentionHoursTotal() {
        return discDetHoursTotal;
    }

    public void setDiscDetHoursTotal(String value) {
        discDetHoursTotal = value;
    }

    public int getMissingFlexPeriodCount() {
        return requiredFlexPeriodBadgeCount;
    }

    public void setRequiredFlexPeriodBadgeCount(int value) {
        requiredFlexPeriodBadgeCount = value;
    }

    public boolean hasVideoMeetings() {
        return usingVideoConfData;
    }

    /**
     * Same flag as hasVideoMeetings.
     */
    public boolean getMeetingOption() {
        return usingVideoConfData;
    }

    public void setUsingVideoConfData(boolean value) {
        usingVideoConfData = value;
    }

    public boolean hasTimeTracker() {
        return showTimeTracker;
    }

    public void setShowTimeTracker(boolean value) {
        showTimeTracker = value;
    }

    public boolean isCounselorEnabled() {
        return supportingCounselorVisitModule;
    }

    public void setSupportingCounselorVisitModule(boolean value) {
        supportingCounselorVisitModule = value;
    }

    public String getQueuePosition() {
        return counselorVisitNthCountInLine;
    }

    public void setCounselorVisitNthCountInLine(String value) {
        counselorVisitNthCountInLine = value;
    }

    // The ordinal text of the queue position, e.g. "2nd"
    public String getLinePosition() {
        return counselorVisitNthCountInLineStr;
    }

    public void setCounselorVisitNthCountInLineStr(String value) {
        counselorVisitNthCountInLineStr = value;
    }

    public boolean isAppointmentScheduled() {
        return counselorVisitCreatedByAdmin;
    }

    public void setCounselorVisitCreatedByAdmin(boolean value) {
        counselorVisitCreatedByAdmin = value;
    }

    public String getCounselorName() {
        return counselorName;
    }

    public void setCounselorName(String value) {
        counselorName = value;
    }

    // When the counselor was notified of the student's visit; the student ID screen shows it
    public String getLastNotifiedDate() {
        return counselorNotifiedDateTime;
    }

    public void setCounselorNotifiedDateTime(String value) {
        counselorNotifiedDateTime = value;
    }

    public String getAppointmentTime() {
        return counselorVisitScheduledDateTime;
    }

    public void setCounselorVisitScheduledDateTime(String value) {
        counselorVisitScheduledDateTime = value;
    }

    public void setVelneRexMessageString(String value) {
        velneRexMessageString = value;
    }

    public void setStudentVelneRexGu(String value) {
        studentVelneRexGu = value;
    }

    public void setVelneRexStatus(String value) {
        velneRexStatus = value;
    }

    /**
     * Returns the hall pass request date, not any emergency event start time.
     */
    public String getStartDate() {
        return velneRexRequestDate;
    }

    public void setVelneRexRequestDate(String value) {
        velneRexRequestDate = value;
    }

    public String getEndDate() {
        return velneRexEndDate;
    }

    public void setVelneRexEndDate(String value) {
        velneRexEndDate = value;
    }

    public void setVelneRexColor(String value) {
        velneRexColor = value;
    }
}
