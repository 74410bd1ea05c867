/*
 * Holds one class period that ScheduleXmlHandler builds from the attributes of a
 * ScheduleInfoRightNow element, whichever of the right-now, upcoming or past lists it lands in.
 * Every value is the attribute text as given, with no date or time parsing, and only three flags
 * are turned into booleans by the handler before they reach the setters.
 */
package app.schedule;

public class ScheduleInfo {

	/**
	 * Each String field stays null when its attribute is absent from the element; a repeated
	 * attribute leaves the last value, since the handler calls the setter once per attribute in
	 * order.
	 */
	private String period;
	private String className;
	private String independent;
	private String sectionGU;
	private String classURL;
	private String startTime;
	private String startDate;
	private String endTime;
	private String endDate;
	private String teacherName;
	private String teacherEmail;
	private String emailSubject;
	private String staffGU;
	private String teacherURL;
	private String roomName;
	/**
	 * The boolean fields stay false when their attribute is missing, so a caller cannot tell an
	 * absent flag from a false one.
	 */
	private boolean teacherInMeeting;
	private boolean usesVideoConference;
	private boolean videoConferenceTeacherModifiedTime;

	public void setUsesVideoConference(boolean usesVideoConference) {
		this.usesVideoConference = usesVideoConference;
	}

	public String getClassName() {
		return className;
	}

	public String getEndDate() {
		return endDate;
	}

	public String getEndTime() {
		return endTime;
	}

	public String getSectionGU() {
		return sectionGU;
	}

	public String getStartDate() {
		return startDate;
	}

	public String getStartTime() {
		return startTime;
	}

	public String getTeacherName() {
		return teacherName;
	}

	public boolean isTeacherInMeeting() {
		return teacherInMeeting;
	}

	public boolean isUsesVideoConference() {
		return usesVideoConference;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public void setClassURL(String classURL) {
		this.classURL = classURL;
	}

	public void setEmailSubject(String emailSubject) {
		this.emailSubject = emailSubject;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public void setIndependent(String independent) {
		this.independent = independent;
	}

	public void setPeriod(String period) {
		this.period = period;
	}

	public void setRoomName(String roomName) {
		this.roomName = roomName;
	}

	public void setSectionGU(String sectionGU) {
		this.sectionGU = sectionGU;
	}

	public void setStaffGU(String staffGU) {
		this.staffGU = staffGU;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public void setTeacherEmail(String teacherEmail) {
		this.teacherEmail = teacherEmail;
	}

	public void setTeacherInMeeting(boolean teacherInMeeting) {
		this.teacherInMeeting = teacherInMeeting;
	}

	/**
	 * Takes a boolean parsed from the VideoConference_TeacherModifiedTime attribute, even though
	 * the name suggests a time.
	 */
	public void setVideoConferenceTeacherModifiedTime(
			boolean videoConferenceTeacherModifiedTime) {
		this.videoConferenceTeacherModifiedTime = videoConferenceTeacherModifiedTime;
	}

	public void setTeacherName(String teacherName) {
		this.teacherName = teacherName;
	}

	public void setTeacherURL(String teacherURL) {
		this.teacherURL = teacherURL;
	}

}
