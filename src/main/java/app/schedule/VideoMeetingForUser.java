/*
 * Holds one video meeting that ScheduleXmlHandler builds from the attributes of a
 * VideoMeetingForUser element and places in the current or upcoming meeting list of a
 * ScheduleResponse.
 */
package app.schedule;

public class VideoMeetingForUser {

	/**
	 * Every field is the attribute text as given and stays null when its attribute is absent;
	 * dates and times are not parsed or checked against each other.
	 */
	private String hostFirstName;
	private String hostLastName;
	private String vidConfGu;
	private String meetingName;
	private String meetingId;
	private String startDate;
	private String endDate;
	private String startTime;
	private String endTime;

	public String getEndDate() {
		return endDate;
	}

	public String getEndTime() {
		return endTime;
	}

	public String getHostFirstName() {
		return hostFirstName;
	}

	public String getHostLastName() {
		return hostLastName;
	}

	public String getMeetingName() {
		return meetingName;
	}

	public String getStartTime() {
		return startTime;
	}

	public String getVidConfGu() {
		return vidConfGu;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public void setHostFirstName(String hostFirstName) {
		this.hostFirstName = hostFirstName;
	}

	public void setHostLastName(String hostLastName) {
		this.hostLastName = hostLastName;
	}

	public void setMeetingId(String meetingId) {
		this.meetingId = meetingId;
	}

	public void setMeetingName(String meetingName) {
		this.meetingName = meetingName;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public void setVidConfGu(String vidConfGu) {
		this.vidConfGu = vidConfGu;
	}

}
