/*
 * Collects the result of one schedule XML parse: three lists of ScheduleInfo, two lists of
 * VideoMeetingForUser, and a message taken from an error element.
 */
package app.schedule;

import java.util.List;

public class ScheduleResponse {

	/**
	 * The raw Lists hold ScheduleInfo objects here and in the upcoming and past lists; each list
	 * stays null when its wrapper element did not close in the parsed document.
	 */
	private List scheduleInfoRightNows;

	private List upcomingScheduleInfos;

	private List pastScheduleInfos;

	/**
	 * Starts as an empty string, so a reply with no error gives "" rather than null.
	 */
	private String message = "";

	private List videoMeetings;

	private List upcomingVideoMeetings;

	public String getMessage() {
		return message;
	}

	public List getPastScheduleInfos() {
		return pastScheduleInfos;
	}

	public List getScheduleInfoRightNows() {
		return scheduleInfoRightNows;
	}

	public List getUpcomingScheduleInfos() {
		return upcomingScheduleInfos;
	}

	public List getUpcomingVideoMeetings() {
		return upcomingVideoMeetings;
	}

	public List getVideoMeetings() {
		return videoMeetings;
	}
	
	public void setMessage(String message) {
		this.message = message;
	}
	public void setPastScheduleInfos(List pastScheduleInfos) {
		this.pastScheduleInfos = pastScheduleInfos;
	}

	public void setScheduleInfoRightNows(List scheduleInfoRightNows) {
		this.scheduleInfoRightNows = scheduleInfoRightNows;
	}

	public void setUpcomingScheduleInfos(List upcomingScheduleInfos) {
		this.upcomingScheduleInfos = upcomingScheduleInfos;
	}

	public void setUpcomingVideoMeetings(List upcomingVideoMeetings) {
		this.upcomingVideoMeetings = upcomingVideoMeetings;
	}

	public void setVideoMeetings(List videoMeetings) {
		this.videoMeetings = videoMeetings;
	}

}
