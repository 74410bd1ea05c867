/*
 * SAX handler that turns a child-list XML response into a list of AppSettings objects and, along
 * the way, copies account-wide flags into AppGlobals. startElement reads attributes: the root
 * ChildList element feeds AppGlobals and one SharedPreferences entry, a Child element starts a new
 * AppSettings, and the Events, Event, ConcurrentSchools and ConcurrentSchool elements build lists
 * attached to the current child. characters gathers element text, and endElement applies that text
 * to the current child or event; a closing Child tag appends that child to the result. The context
 * field must be set before parsing if the document carries the sync-time attribute.
 */
package app.data;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

@SuppressWarnings("rawtypes")
public class ChildListHandler extends DefaultHandler {
	/**
	 * The result list, replaced by a new ArrayList at each startDocument, so a handler reused for
	 * another parse starts empty.
	 */
	private List children;
    /**
     * The AppSettings being filled; it is replaced at each Child start tag and still points at the
     * last child after that child's end tag.
     */
    private AppSettings currentChild;
    /**
     * Used only to open SharedPreferences for MobileAppLastSyncDateTime; it stays null unless the
     * caller assigns it.
     */
    public Context context;
	/**
	 * The event being filled; it is replaced at each Event start tag and created in endElement if
	 * text arrives before any Event.
	 */
	private EventItem currentEvent;
	/**
	 * The list for the current Events element; it is created at that element's start tag and
	 * handed to the child at its end tag.
	 */
	private List events;
	private List concurrentSchools;
	private NameValueRecord currentSchool;
    private StringBuilder textBuffer;
    private SharedPreferences prefs;
	private SharedPreferences.Editor prefsEditor;
	public List getChildren() {
        return children;
    }
    
	/**
	 * Collects element text into textBuffer. Chunks are appended as they arrive, so whitespace at
	 * chunk boundaries is kept: chunks "Grade " and "5" give "Grade 5". The whole text is trimmed
	 * at the end tag.
	 */
	public void characters(char ac[], int i, int j)
            throws SAXException {
        super.characters(ac, i, j);
        if(ac != null){
            textBuffer.append(ac, i, j);
        }
    }

	public void endElement(String s, String s1, String s2) 
            throws SAXException {
        super.endElement(s, s1, s2);
	String trimmedText = textBuffer.toString().trim();
	textBuffer.setLength(0);
	textBuffer.append(trimmedText);
	// This keeps the text-only event elements from reaching a null event, even when no Event start
	// tag has been seen yet.
	if (currentEvent == null)
		currentEvent = new EventItem();
	// Element text is applied only after a Child has started; before that, these tags are ignored.
	// Names are compared with the local-name argument s1, ignoring case, and the first matching
	// branch wins.
	if (currentChild != null){
	    // A non-numeric ID makes parseInt throw NumberFormatException, which leaves this method
	    // and stops the parse.
	    if (s1.equalsIgnoreCase("ID"))
	        currentChild.setId(Integer.parseInt(textBuffer.toString()));
	    else if (s1.equalsIgnoreCase("ChildName"))
	        currentChild.setChildName(textBuffer.toString());
	    else if (s1.equalsIgnoreCase("OrganizationName"))
	        currentChild.setOrganizationName(textBuffer.toString());
	    else if (s1.equalsIgnoreCase("Grade"))
	        currentChild.setGrade(textBuffer.toString());
	    else if (s1.equalsIgnoreCase("photo"))
	        currentChild.setPhoto(textBuffer.toString());
	    else if (s1.equalsIgnoreCase("EventDate"))
	    	currentEvent.setEventDate(textBuffer.toString());
	    else if (s1.equalsIgnoreCase("EventDescription"))
	    	currentEvent.setEventDescription(textBuffer.toString());
	    else if (s1.equalsIgnoreCase("Module"))
	    	currentEvent.setModule(textBuffer.toString());
	    else if (s1.equalsIgnoreCase("EventIcon"))
	    	currentEvent.setEventIcon(textBuffer.toString());
	    else if (s1.equalsIgnoreCase("Event") ){
	    	// The Event end tag adds the event that its attributes and nested text filled. Events
	    	// must have started first, or events is null.
	    	events.add(currentEvent);
	    } else if (s1.equalsIgnoreCase("Events") )
	    	currentChild.setEvents(events);
	    else if (s1.equalsIgnoreCase("ConcurrentSchools") )
	    	currentSchool = null;
	    else if (s1.equalsIgnoreCase("Child"))
	    	children.add(currentChild);
            // Once a child exists, the buffer is cleared after each end tag, so the next element's
            // text starts fresh.
            textBuffer.setLength(0);
        }
        return;
    }

	public void startDocument() throws SAXException
    {
            super.startDocument();
            children = new ArrayList();
            // The buffer must exist before characters runs; SAX calls startDocument before any
            // other content callback.
            textBuffer = new StringBuilder();
    }
    public void startElement(String s, String s1, String s2, Attributes attributes)
    		throws SAXException   {
    	super.startElement(s, s1, s2, attributes);
    		// The attribute count is reused by every loop below, and attribute names are read with
    		// getQName.
    		int i = attributes.getLength();
    		String attr;
    		String value;
    		// Account-wide settings arrive as attributes of the root ChildList element. Each
    		// matching attribute writes one AppGlobals value, and unknown attributes are ignored.
    		if (s1.equalsIgnoreCase("ChildList")){
    			for (int j = 0; j < i; j++) {
	        			attr = attributes.getQName(j);
					value = attributes.getValue(j);
					// The attributes in this group can only set their global to true; any other
					// value leaves the earlier value in place.
					if (attr.equalsIgnoreCase("UseNewMyAccountSettings") && value.equalsIgnoreCase("true"))
	        				AppGlobals.setSubmitting(true);
					if (attr.equalsIgnoreCase("EnabledParentVUENewApp") && value.equalsIgnoreCase("true"))
						AppGlobals.setLoading(true);
					if (attr.equalsIgnoreCase("EnabledStudentVUENewApp") && value.equalsIgnoreCase("true"))
						AppGlobals.setRefreshing(true);
					if (attr.equalsIgnoreCase("UserFormattedName"))
						AppGlobals.setServerVersion(value);
					// Boolean attributes like this one set the global both ways: "true", in any
					// case, gives true, and every other value gives false.
					if (attr.equalsIgnoreCase("SupportingMyAccountEdit")){
						if (value.equalsIgnoreCase("true"))
							AppGlobals.setMaintenance(true);
						else
							AppGlobals.setMaintenance(false);
					}
					if (attr.equalsIgnoreCase("SupportingPushNotifications")){
						if (value.equalsIgnoreCase("true"))
							AppGlobals.setPrimary(true);
						else
							AppGlobals.setPrimary(false);
					}
					// This attribute can only clear the push flag, so the result depends on where
					// it falls relative to SupportingPushNotifications. Android=false coming after
					// a true sets the flag false, but a later SupportingPushNotifications=true
					// sets it back to true.
					if (attr.equalsIgnoreCase("SupportingPushNotifications_Android")){
						if (value.equalsIgnoreCase("false"))
							AppGlobals.setPrimary(false);
					}
					if (attr.equalsIgnoreCase("Notification_Attendance")){
						if (value.equalsIgnoreCase("true"))
							AppGlobals.setBound(true);
						else
							AppGlobals.setBound(false);
					}
	        			if (attr.equalsIgnoreCase("Notification_Grades")){
	        				if (value.equalsIgnoreCase("true"))
	        					AppGlobals.setDataLoaded(true);
	        				else
	        					AppGlobals.setDataLoaded(false);
	        			}
	        			if (attr.equalsIgnoreCase("Notification_Health")){
	        				if (value.equalsIgnoreCase("true"))
	        					AppGlobals.setSearchEnabled(true);
	        				else
	        					AppGlobals.setSearchEnabled(false);
	        			}
	        			if (attr.equalsIgnoreCase("Notification_Discipline")){
	        				if (value.equalsIgnoreCase("true"))
	        					AppGlobals.setFiltered(true);
	        				else
	        					AppGlobals.setFiltered(false);
	        			}
	        			// Whitespace is trimmed before parsing, so " 30 " gives 30, while an empty
	        			// or non-numeric value falls back to 100.
	        			if (attr.equalsIgnoreCase("Notification_Grades_CutOff")){
	        				try {
	        					AppGlobals.setPageSize(Integer.parseInt(value.trim()));
	        				} catch (NumberFormatException nfe) {
	        					AppGlobals.setPageSize(100);
	        				}
	        			}
	        			if (attr.equalsIgnoreCase("Notification_Assignment_CutOff")){
	        				try {
	        					AppGlobals.setMaxItems(Integer.parseInt(value.trim()));
	        				} catch (NumberFormatException nfe) {
	        					AppGlobals.setMaxItems(100);
	        				}
	        			}
	        			if (attr.equalsIgnoreCase("Notification_Assignment")){
	        				if (value.equalsIgnoreCase("true"))
	        					AppGlobals.setOnline(true);
	        				else
	        					AppGlobals.setOnline(false);
	        			}
	        			if (attr.equalsIgnoreCase("SupportingLMSPages")){
	        				if (value.equalsIgnoreCase("true"))
	        					AppGlobals.setProcessing(true);
	        				else
	        					AppGlobals.setProcessing(false);
	        			}
						if (attr.equalsIgnoreCase("Show_ModuleFlexSchedStu")){
							if (value.equalsIgnoreCase("true"))
								AppGlobals.setKeyUnlocked(true);
							else
								AppGlobals.setKeyUnlocked(false);
						}
						if (attr.equalsIgnoreCase("ShowMTSSModule")){
							AppGlobals.setSaved(AppGlobals.parseBooleanSafe(value));
						}
						if (attr.equalsIgnoreCase("supportingReportCardPassThruAspx")){
							AppGlobals.setSubmitted(AppGlobals.parseBooleanSafe(value));
						}
						if (attr.equalsIgnoreCase("SupportingAndShowCourseRequestModule")){
							AppGlobals.setScrolled(AppGlobals.parseBooleanSafe(value));
						}
						if (attr.equalsIgnoreCase("HasUnansweredDailySurveys")){
							AppGlobals.setCropped(AppGlobals.parseBooleanSafe(value));
						}
						if (attr.equalsIgnoreCase("ShowStateTestModule")){
							AppGlobals.setPasswordSaved(AppGlobals.parseBooleanSafe(value));
						}
						if (attr.equalsIgnoreCase("MobileAppLastSyncDateTime")){
			        		// The value is saved under MobileAppSync in the MyPreferences file
			        		// with apply, which writes to disk asynchronously. context must be
			        		// non-null here, or a NullPointerException ends the parse.
			        		prefs = context.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
			        		prefsEditor = prefs.edit();
			        		prefsEditor.putString("MobileAppSync", value);
			        		prefsEditor.apply();
						}
						if (attr.equalsIgnoreCase("LanguageData")){
							AppGlobals.setDownloading(true);
							AppGlobals.setLastError( AppGlobals.unescapeXml(value) );
						}

			        	if (attr.equalsIgnoreCase("MyLogin"))
			        		AppGlobals.setSchoolCode(value);
						if (attr.equalsIgnoreCase("ShowGBUsingPassThroughASPX"))
							AppGlobals.setEnrolled(AppGlobals.parseBooleanSafe(value));
						if (attr.equalsIgnoreCase("ShowAttendanceUsingPassThroughASPX"))
							AppGlobals.setSignedIn(AppGlobals.parseBooleanSafe(value));
						if (attr.equalsIgnoreCase("ShowCalenderUsingPassThroughASPX"))
							AppGlobals.setDistrictSet(AppGlobals.parseBooleanSafe(value));
						if (attr.equalsIgnoreCase("ShowStudentVelneRex"))
							AppGlobals.setOnlineMode(AppGlobals.parseBooleanSafe(value));
						if (attr.equalsIgnoreCase("EnablePassThroughAuthentication"))
							AppGlobals.setNetworkOk(AppGlobals.parseBooleanSafe(value));
						if (attr.equalsIgnoreCase("SupportingSynergyMail"))
							AppGlobals.setOffline(AppGlobals.parseBooleanSafe(value));
						if (attr.equalsIgnoreCase("ShowDocumentModule"))
							AppGlobals.setTokenValid(AppGlobals.parseBooleanSafe(value));
						if (attr.equalsIgnoreCase("DisableSynergyMailComposeAndReply"))
							AppGlobals.setDebugMode(AppGlobals.parseBooleanSafe(value));
						if (attr.equalsIgnoreCase("SynergyMailComposeActionType"))
							AppGlobals.setSelectedSort(value);
	        			
    			}
    		}
        // A Child start tag always discards the previous AppSettings, so the attributes and nested
        // elements that follow apply only to the newest child.
        if (s1.equalsIgnoreCase("Child")){
        	currentChild = new AppSettings();
    	    for (int j = 0; j < i; j++) {
    	        	attr = attributes.getQName(j);
				value = attributes.getValue(j);
				// Child attributes are tested with independent ifs, so every matching name is
				// applied, and a repeated name leaves the last value.
				if (attr.equalsIgnoreCase("RotationCode"))
	    	        	currentChild.setRotationCode(value);
    	        	if (attr.equalsIgnoreCase("StudentGU"))
				currentChild.setStudentGu(value);
			if (attr.equalsIgnoreCase("ChildFirstName"))
				currentChild.setChildFirstName(value);
			if (attr.equalsIgnoreCase("StudentSSY"))
				currentChild.setStudentSsy(value);
			if (attr.equalsIgnoreCase("ChildPermID"))
				currentChild.setChildPermId(value);
			if (attr.equalsIgnoreCase("OrgYearGU"))
	    	        	currentChild.setOrgYearGu(value);
			if (attr.equalsIgnoreCase("EmerReportEvtStuInClsGU"))
	        		currentChild.setEmerReportEvtStuInClsGu(value);
	        	if (attr.equalsIgnoreCase("EmerReportEvtName"))
	        		currentChild.setEmerReportEvtName(value);
	        	if (attr.equalsIgnoreCase("EmerReportEvtStartDateTime"))
				currentChild.setEmerReportEvtStartDateTime(value);
			if (attr.equalsIgnoreCase("EmerReportEvtEndDateTime"))
				currentChild.setEmerReportEvtEndDateTime(value);
	        	if (attr.equalsIgnoreCase("AreYouAtSchoolToday"))
		        	currentChild.setAreYouAtSchoolToday(value);
	        	if (attr.equalsIgnoreCase("AreYouSafe"))
		        	currentChild.setAreYouSafe(value);
	        	if (attr.equalsIgnoreCase("StudentComments"))
		        	currentChild.setStudentComments(value);
			if (attr.equalsIgnoreCase("DiscDetHoursServed"))
	        		currentChild.setDiscDetHoursServed(value);
			if (attr.equalsIgnoreCase("DiscDetHoursTotal"))
	    	        	currentChild.setDiscDetHoursTotal(value);
			if (attr.equalsIgnoreCase("AccessGU"))
		        	currentChild.setAccessGu(value);
		        // A missing or empty badge count becomes 0; any other text is handed to
		        // AppGlobals.parseIntSafe.
		        if (attr.equalsIgnoreCase("RequiredFlexPeriodBadgeCount")) {
		        	if (value != null && !value.isEmpty())
		        		currentChild.setRequiredFlexPeriodBadgeCount(AppGlobals.parseIntSafe(value));
		        	else
		        		currentChild.setRequiredFlexPeriodBadgeCount(0);
			}
			// The boolean child attributes go through AppGlobals.parseBooleanSafe rather than the
			// equalsIgnoreCase tests used on ChildList.
			if (attr.equalsIgnoreCase("UsingVideoConfData"))
				currentChild.setUsingVideoConfData(AppGlobals.parseBooleanSafe(value));
			if (attr.equalsIgnoreCase("ShowTimeTracker"))
			    currentChild.setShowTimeTracker(AppGlobals.parseBooleanSafe(value));
		        if (attr.equalsIgnoreCase("SupportingCounselorVisitModule"))
				currentChild.setSupportingCounselorVisitModule(AppGlobals.parseBooleanSafe(value));
			if (attr.equalsIgnoreCase("CounselorVisitNthCountInLine"))
	    	        	currentChild.setCounselorVisitNthCountInLine(value);
	    	        // Only the exact uppercase tags are removed, because String.replace is
	    	        // case-sensitive: "3<SUP>rd</SUP>" becomes "3rd", while "<sup>" stays.
	    	        if (attr.equalsIgnoreCase("CounselorVisitNthCountInLineStr")){
	    	        	// strip superscript markup from the ordinal text
	    	        	if (value != null && value.length() > 0)
	    	        		value = value.replace("<SUP>", "").replace("</SUP>", "");
	    	        	currentChild.setCounselorVisitNthCountInLineStr(value);
	    	        }
				if (attr.equalsIgnoreCase("CounselorVisitCreatedByAdmin"))
	    	        	currentChild.setCounselorVisitCreatedByAdmin(AppGlobals.parseBooleanSafe(value));
	    	        if (attr.equalsIgnoreCase("CounselorName"))
	    	        	currentChild.setCounselorName(value);
                    if (attr.equalsIgnoreCase("CounselorNotifiedDateTime"))
                        currentChild.setCounselorNotifiedDateTime(value);
				if (attr.equalsIgnoreCase("CounselorVisitScheduledDateTime"))
	        		currentChild.setCounselorVisitScheduledDateTime(value);
	        	if (attr.equalsIgnoreCase("VelneRexMessageString"))
		        	currentChild.setVelneRexMessageString(value);
		        if (attr.equalsIgnoreCase("StudentVelneRexGU"))
		        	currentChild.setStudentVelneRexGu(value);
			if (attr.equalsIgnoreCase("VelneRexStatus"))
		        	currentChild.setVelneRexStatus(value);
		        if (attr.equalsIgnoreCase("VelneRexRequestDate"))
		        	currentChild.setVelneRexRequestDate(value);
		        if (attr.equalsIgnoreCase("VelneRexEndDate"))
		        	currentChild.setVelneRexEndDate(value);
		        if (attr.equalsIgnoreCase("VelneRexColor"))
		        	currentChild.setVelneRexColor(value);
    	    }
        } else if (s1.equalsIgnoreCase("Events") ){
        	// Each Events element starts a fresh list; Event end tags add to it, and the Events
        	// end tag gives it to the child.
        	events = new ArrayList();
        } else if (s1.equalsIgnoreCase("Event") ){
        	// Unlike Child, event attributes use an else-if chain, so each attribute sets at most
        	// one field.
        	this.currentEvent = new EventItem();
        	for (int j = 0; j < i; j++) {
        		attr = attributes.getQName(j);
        		value = attributes.getValue(j);
        		if (attr.equalsIgnoreCase("Email"))
					this.currentEvent.setEmail(value);
				else if (attr.equalsIgnoreCase("StaffGU"))
					currentEvent.setStaffGu(value);
				else if (attr.equalsIgnoreCase("EmailStaff"))
					this.currentEvent.setEmailStaff(value);
				else if (attr.equalsIgnoreCase("EmailSubject"))
					this.currentEvent.setEmailSubject(value);
				else if (attr.equalsIgnoreCase("MessageGU"))
					this.currentEvent.setMessageGu(value);
				else if (attr.equalsIgnoreCase("SMMsgPersonGU"))
					this.currentEvent.setSmMsgPersonGu(value);
				else if (attr.equalsIgnoreCase("MessageRead"))
					this.currentEvent.setMessageRead(AppGlobals.parseBooleanSafe(value));
        	}
        }else if (s1.equalsIgnoreCase("ConcurrentSchools") ){
        	// A child must already exist here, because the new list is attached to it at once;
        	// ConcurrentSchool elements then add to it through getConcurrentSchools.
        	concurrentSchools = new ArrayList();
        	currentChild.setConcurrentSchools( (ArrayList) concurrentSchools );
        } else if (s1.equalsIgnoreCase("ConcurrentSchool") ){
        	// Each school keeps the school name as its label and the org-year identifier as its
        	// value.
        	currentSchool = new NameValueRecord();
        	for (int j = 0; j < i; j++) {
        		attr = attributes.getQName(j);
        		value = attributes.getValue(j);
        		if (attr.equalsIgnoreCase("ConSchoolName"))
        			currentSchool.setLabel(value);
        		if (attr.equalsIgnoreCase("ConOrgYearGU"))
				currentSchool.setValue(value);
        	}
        	// The school is added at its start tag, so its label and value come only from
        	// attributes.
        	currentChild.getConcurrentSchools().add(currentSchool);
        }
    }
}
