/*
 * Turns a schedule XML reply into a ScheduleResponse through SAX callbacks. startDocument creates
 * the response and the text buffer, so every other callback depends on it running first. A wrapper
 * start tag creates a fresh list and sets the flags, each item start tag builds one ScheduleInfo
 * or VideoMeetingForUser from its attributes and adds it to the list the flags pick, and the
 * wrapper end tag attaches that list to the response. Error text comes from either an RT_ERROR
 * attribute or the body of an Exception element.
 */
package app.schedule;

import app.data.AppGlobals;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ScheduleXmlHandler extends DefaultHandler {

	/**
	 * Holds the text of the current element and is cleared at every end tag.
	 */
	private StringBuilder text;

	private ScheduleResponse response;
	/**
	 * Working lists, each replaced by a new ArrayList at its wrapper start tag; a second wrapper
	 * of the same name starts over, and the later list is the one attached.
	 */
	private List videoMeetings;
	private List upcomingVideoMeetings;
	private List scheduleInfoRightNows;
	private List upcomingScheduleInfos;
	private List pastScheduleInfos;

	private VideoMeetingForUser currentMeeting;

	private ScheduleInfo currentScheduleInfo;

	// Select the list that the next ScheduleInfoRightNow / VideoMeetingForUser goes to
	private boolean upcoming;
	/**
	 * True inside VideoMeetingForUsers and false after UpcomingVideoMeetingForUsers starts; it is
	 * never reset at end tags, so the last wrapper seen still decides where a VideoMeetingForUser
	 * outside any wrapper goes.
	 */
	private boolean inVideoMeetings;
	private boolean past;

	public ScheduleXmlHandler() {
		super();
	}

	/**
	 * Returns null until startDocument has run; after a parse it holds whatever lists and message
	 * the document supplied.
	 */
	public ScheduleResponse getResponse() {
		return this.response;
	}

	/**
	 * Chunks are kept whole, so text that SAX splits across calls keeps its spaces; the
	 * Exception text is trimmed at the element end.
	 */
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);

		// The chunk is appended at the given offset and length, so text accumulates across child
		// elements until the next end tag clears it.
		if (ch != null) {
			text.append(ch, start, length);
		}
	}

	public void endElement(String uri, String localName, String name)
			throws SAXException {
		super.endElement(uri, localName, name);

		// Element names are compared on localName, ignoring case. An Exception body overwrites any
		// message an earlier RT_ERROR set, and the reverse also holds, so the later one in the
		// document wins.
		if (localName.equalsIgnoreCase("Exception")) {
			response.setMessage(text.toString().trim());
		} else if (localName.equalsIgnoreCase("UpcomingVideoMeetingForUsers")) {
			response.setUpcomingVideoMeetings(upcomingVideoMeetings);
		} else if (localName.equalsIgnoreCase("VideoMeetingForUsers")) {
			response.setVideoMeetings(videoMeetings);
		} else if (localName.equalsIgnoreCase("ScheduleInfoRightNows")) {
			response.setScheduleInfoRightNows(scheduleInfoRightNows);
		} else if (localName.equalsIgnoreCase("UpcomingScheduleInfos")) {
			response.setUpcomingScheduleInfos(upcomingScheduleInfos);
		} else if (localName.equalsIgnoreCase("PastScheduleInfos")) {
			response.setPastScheduleInfos(pastScheduleInfos);
		}
		// The buffer is cleared after every end tag, so for <Exception>Bad login</Exception> it
		// holds just "Bad login" when the branch above reads it.
		text.setLength(0);
	}

	public void startDocument() throws SAXException {
		super.startDocument();
		text = new StringBuilder();
		response = new ScheduleResponse();
	}

	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {

		super.startElement(uri, localName, name, attributes);
		// Attribute names are matched on qName, ignoring case; unknown attributes are skipped.
		int len = attributes.getLength();

		if (localName.equalsIgnoreCase("RT_ERROR")) {
			for (int index = 0; index < len; index++) {
				String qName = attributes.getQName(index);
				String value = attributes.getValue(index);

				if (qName.equalsIgnoreCase("ERROR_MESSAGE")) {
					response.setMessage(value);
				}
			}
		} else if (localName.equalsIgnoreCase("VideoMeetingForUsers")) {
			// inVideoMeetings is the only switch between the two meeting lists, so each wrapper's
			// start tag must come before its items.
			videoMeetings = new ArrayList();
			inVideoMeetings = true;
		} else if (localName.equalsIgnoreCase("UpcomingVideoMeetingForUsers")) {
			upcomingVideoMeetings = new ArrayList();
			inVideoMeetings = false;
		} else if (localName.equalsIgnoreCase("VideoMeetingForUser")) {
			// The meeting is built entirely from attributes and added at once; any child text is
			// ignored.
			currentMeeting = new VideoMeetingForUser();
			for (int index = 0; index < len; index++) {
				String qName = attributes.getQName(index);
				String value = attributes.getValue(index);

				if (qName.equalsIgnoreCase("HostFirstName")) {
					currentMeeting.setHostFirstName(value);
				} else if (qName.equalsIgnoreCase("HostLastName")) {
					currentMeeting.setHostLastName(value);
				} else if (qName.equalsIgnoreCase("VidConfGU")) {
					currentMeeting.setVidConfGu(value);
				} else if (qName.equalsIgnoreCase("MeetingName")) {
					currentMeeting.setMeetingName(value);
				} else if (qName.equalsIgnoreCase("MeetingID")) {
					currentMeeting.setMeetingId(value);
				} else if (qName.equalsIgnoreCase("StartDate")) {
					currentMeeting.setStartDate(value);
				} else if (qName.equalsIgnoreCase("EndDate")) {
					currentMeeting.setEndDate(value);
				} else if (qName.equalsIgnoreCase("StartTime")) {
					currentMeeting.setStartTime(value);
				} else if (qName.equalsIgnoreCase("EndTime")) {
					currentMeeting.setEndTime(value);
				}
			}
			// The chosen list exists only if its wrapper start tag came earlier in the document.
			if (inVideoMeetings) {
				videoMeetings.add(currentMeeting);
			} else {
				upcomingVideoMeetings.add(currentMeeting);
			}
		} else if (localName.equalsIgnoreCase("ScheduleInfoRightNows")) {
			// Each wrapper sets both flags. For example, UpcomingScheduleInfos gives upcoming=true
			// and past=false, so its items go to upcomingScheduleInfos.
			scheduleInfoRightNows = new ArrayList();
			upcoming = false;
			past = false;
		} else if (localName.equalsIgnoreCase("UpcomingScheduleInfos")) {
			upcomingScheduleInfos = new ArrayList();
			upcoming = true;
			past = false;
		} else if (localName.equalsIgnoreCase("PastScheduleInfos")) {
			pastScheduleInfos = new ArrayList();
			upcoming = false;
			past = true;
		} else if (localName.equalsIgnoreCase("ScheduleInfoRightNow")) {
			currentScheduleInfo = new ScheduleInfo();
			for (int index = 0; index < len; index++) {
				String qName = attributes.getQName(index);
				String value = attributes.getValue(index);

				if (qName.equalsIgnoreCase("Period")) {
					currentScheduleInfo.setPeriod(value);
				} else if (qName.equalsIgnoreCase("ClassName")) {
					currentScheduleInfo.setClassName(value);
				} else if (qName.equalsIgnoreCase("Independent")) {
					currentScheduleInfo.setIndependent(value);
				} else if (qName.equalsIgnoreCase("SectionGU")) {
					currentScheduleInfo.setSectionGU(value);
				} else if (qName.equalsIgnoreCase("ClassURL")) {
					currentScheduleInfo.setClassURL(value);
				} else if (qName.equalsIgnoreCase("StartTime")) {
					currentScheduleInfo.setStartTime(value);
				} else if (qName.equalsIgnoreCase("StartDate")) {
					currentScheduleInfo.setStartDate(value);
				} else if (qName.equalsIgnoreCase("EndTime")) {
					currentScheduleInfo.setEndTime(value);
				} else if (qName.equalsIgnoreCase("EndDate")) {
					currentScheduleInfo.setEndDate(value);
				} else if (qName.equalsIgnoreCase("TeacherName")) {
					currentScheduleInfo.setTeacherName(value);
				} else if (qName.equalsIgnoreCase("TeacherEmail")) {
					currentScheduleInfo.setTeacherEmail(value);
				} else if (qName.equalsIgnoreCase("EmailSubject")) {
					currentScheduleInfo.setEmailSubject(value);
				} else if (qName.equalsIgnoreCase("StaffGU")) {
					currentScheduleInfo.setStaffGU(value);
				} else if (qName.equalsIgnoreCase("TeacherURL")) {
					currentScheduleInfo.setTeacherURL(value);
				} else if (qName.equalsIgnoreCase("RoomName")) {
					currentScheduleInfo.setRoomName(value);
				} else if (qName.equalsIgnoreCase("TeacherInMeeting")) {
					// The three flags go through AppGlobals.parseBooleanSafe; the other attributes
					// are stored as raw strings.
					currentScheduleInfo.setTeacherInMeeting(AppGlobals
							.parseBooleanSafe(value));
				} else if (qName.equalsIgnoreCase("UsesVideoConference")) {
					currentScheduleInfo.setUsesVideoConference(AppGlobals
							.parseBooleanSafe(value));
				} else if (qName
						.equalsIgnoreCase("VideoConference_TeacherModifiedTime")) {
					currentScheduleInfo
							.setVideoConferenceTeacherModifiedTime(AppGlobals
									.parseBooleanSafe(value));
				}
			}
			// No wrapper sets both flags, so at most one is true; with both false the item goes to
			// the right-now list, which is also where items go after ScheduleInfoRightNows starts.
			if (upcoming) {
				upcomingScheduleInfos.add(currentScheduleInfo);
			} else if (past) {
				pastScheduleInfos.add(currentScheduleInfo);
			} else {
				scheduleInfoRightNows.add(currentScheduleInfo);
			}
		}
	}

}
