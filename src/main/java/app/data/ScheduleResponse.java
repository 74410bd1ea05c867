/*
 * Works as a flat state machine: startElement creates objects and files them in whichever list the
 * current flags and pointers select, and endElement clears those pointers so that child elements
 * met outside their parent are ignored. While inConcurrent is set, ClassListing and TermListing go
 * to details instead of the main lists. details exists only when detailed was set before the
 * parse, so without it the concurrent school's classes and terms are dropped. Callers read the
 * results afterwards through the public fields and the getters. Only termInfo's item list is
 * renewed in startDocument, so reusing one handler appends to the other lists.
 */
package app.data;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import schedule.TeacherSection;

/**
 * SAX handler for the class schedule replies, and the result that the callers read.
 * <p>
 * StudentClassSchedule (StudentClassList): the main school's classes (ClassLists/ClassListing,
 * with AdditionalStaffInformationXML teachers), its terms (TermLists/TermListing), the current
 * term (root attributes TermIndex, TermIndexName) and the class meeting list (ClassMeetingLists
 * with ClassMeetingDay groups of ClassMeeting rows). When {@link #detailed} is set, a
 * ConcurrentSchoolStudentClassSchedule fills {@link #details} with the concurrent school's label,
 * org-year guid, current term, terms and classes.
 * <p>
 * StudentClassScheduleForAllTerms (SynergyMailGetTeacherAndClassList): the organizations
 * (Organization Name/OrgYearGU), one entry per teacher with that teacher's sections
 * (TeacherSectionList/TeacherSection) in {@link #entries}, and the root's SelectedIndex.
 */
public class ScheduleResponse extends DefaultHandler {

    /** When true, the concurrent school's schedule is read into {@link #details}. */
    public boolean detailed;
    /** The concurrent school's schedule; null when the reply has none (or not detailed). */
    public ScheduleData details;
    /** The teachers of a StudentClassScheduleForAllTerms reply (schedule.TeacherInfo). */
    public ArrayList entries = new ArrayList();
    /** Index of the preselected teacher of a StudentClassScheduleForAllTerms reply, or "". */
    public String selectedIndex = "";
    /** The main school's current term. */
    public NamedEntry currentTerm;

    /**
     * The main school's classes as ScheduleItem, in reply order; concurrent-school classes go to
     * details.extras instead.
     */
    private List reportCards = new ArrayList();
    /**
     * The main school's terms as NamedEntry, with id from TermIndex and name from TermName.
     */
    private List terms = new ArrayList();
    /**
     * The Organization entries: name and guid set, id left at "".
     */
    private List namedEntries = new ArrayList();
    /**
     * message holds the ClassMeetingLists Label, and items holds one ScheduleGroup per
     * ClassMeetingDay.
     */
    private ResultHolder termInfo = new ResultHolder();

    /**
     * True from the start tag to the end tag of ConcurrentSchoolStudentClassSchedule, whether or
     * not detailed is set.
     */
    private boolean inConcurrent;
    /**
     * The parents of the child elements being read. Each is set at its own start tag and nulled at
     * its end tag, and a child is skipped while its parent is null.
     */
    private ScheduleItem currentClass;
    private ScheduleGroup currentGroup;
    private schedule.TeacherInfo currentTeacher;

    public List getReportCards() {
        return reportCards;
    }

    public List getTerms() {
        return terms;
    }

    public ResultHolder getTermInfo() {
        return termInfo;
    }

    public List getNamedEntries() {
        return namedEntries;
    }

    @Override
    public void startDocument() throws SAXException {
        super.startDocument();
        // A fresh list for each parse. The message is not reset, so it keeps the previous Label
        // unless the new reply has a ClassMeetingLists element.
        termInfo.setItems(new ArrayList());
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);
        if (localName.equalsIgnoreCase("StudentClassSchedule")) {
            // Replaced for each StudentClassSchedule element. A missing TermIndex gives id "". The
            // concurrent school's current term goes to details.description instead.
            currentTerm = new NamedEntry();
            currentTerm.setId(value(attributes, "TermIndex"));
            currentTerm.setName(value(attributes, "TermIndexName"));
        } else if (localName.equalsIgnoreCase("ConcurrentSchoolStudentClassSchedule")) {
            // Set even when detailed is false, so the concurrent school's classes and terms stay
            // out of the main lists.
            inConcurrent = true;
            if (detailed) {
                // ScheduleData's fields are filled by these names: period takes the school name,
                // room the org-year guid and description the term name. entries receives the terms
                // and extras the classes.
                details = new ScheduleData();
                details.period = value(attributes, "SchoolName");
                details.room = value(attributes, "ConSchOrgYearGU");
                details.description = value(attributes, "TermIndexName");
                details.entries = new ArrayList();
                details.extras = new ArrayList();
            }
        } else if (localName.equalsIgnoreCase("ClassListing")) {
            currentClass = new ScheduleItem();
            currentClass.setId(value(attributes, "Period"));
            currentClass.setTitle(value(attributes, "CourseTitle"));
            currentClass.setRoom(value(attributes, "RoomName"));
            currentClass.setTeacher(value(attributes, "Teacher"));
            currentClass.setSubject(value(attributes, "Subject"));
            // The row's mail link and the compose screen's address are both the teacher's email.
            currentClass.setStartTime(value(attributes, "TeacherEmail"));
            currentClass.endTime = value(attributes, "TeacherEmail");
            // Receives one TeacherInfo per AdditionalStaffInformationXML element inside this
            // listing.
            currentClass.items = new ArrayList();
            if (!inConcurrent) {
                reportCards.add(currentClass);
            } else if (details != null) {
                details.extras.add(currentClass);
            }
        } else if (localName.equalsIgnoreCase("AdditionalStaffInformationXML") && currentClass != null) {
            // Unqualified, so this is app.data's TeacherInfo, not the schedule.TeacherInfo that
            // fills entries.
            TeacherInfo teacher = new TeacherInfo();
            teacher.name = value(attributes, "Name");
            teacher.email = value(attributes, "Email");
            currentClass.items.add(teacher);
        } else if (localName.equalsIgnoreCase("TermListing")) {
            NamedEntry term = new NamedEntry();
            term.setId(value(attributes, "TermIndex"));
            term.setName(value(attributes, "TermName"));
            if (!inConcurrent) {
                terms.add(term);
            } else if (details != null) {
                details.entries.add(term);
            }
        } else if (localName.equalsIgnoreCase("ClassMeetingLists")) {
            // The meeting list's Label is kept as termInfo's message.
            termInfo.setMessage(value(attributes, "Label"));
        } else if (localName.equalsIgnoreCase("ClassMeetingDay")) {
            currentGroup = new ScheduleGroup();
            currentGroup.name = value(attributes, "Name");
            // Groups are kept in reply order. A ClassMeeting met before any ClassMeetingDay has no
            // group and is skipped.
            termInfo.getItems().add(currentGroup);
        } else if (localName.equalsIgnoreCase("ClassMeeting") && currentGroup != null) {
            // Fields are filled by these setter names, not by their meaning: CourseTitle goes to
            // dgu, Teacher to module, TeacherEmail to both addLinkData and startTime, Period to
            // date, StartTime to icon, EndTime to time, Days to viewType, SectionGU to dayType,
            // StartDate to description, EndDate to link and AttendanceName to name. Readers of
            // these rows must use the same mapping.
            EventDetail meeting = new EventDetail();
            meeting.setDgu(value(attributes, "CourseTitle"));
            meeting.setModule(value(attributes, "Teacher"));
            meeting.setAddLinkData(value(attributes, "TeacherEmail"));
            meeting.setStartTime(value(attributes, "TeacherEmail"));
            meeting.setDate(value(attributes, "Period"));
            meeting.setIcon(value(attributes, "StartTime"));
            meeting.setTime(value(attributes, "EndTime"));
            meeting.setViewType(value(attributes, "Days"));
            meeting.setDayType(value(attributes, "SectionGU"));
            meeting.setDescription(value(attributes, "StartDate"));
            meeting.setLink(value(attributes, "EndDate"));
            meeting.setName(value(attributes, "AttendanceName"));
            currentGroup.events.add(meeting);
        } else if (localName.equalsIgnoreCase("StudentClassScheduleForAllTerms")) {
            // Stays "" when the attribute is missing or when the reply is a class schedule.
            selectedIndex = value(attributes, "SelectedIndex");
        } else if (localName.equalsIgnoreCase("Organization")) {
            NamedEntry organization = new NamedEntry();
            organization.setName(value(attributes, "Name"));
            organization.setGuid(value(attributes, "OrgYearGU"));
            // Kept in reply order and never cleared by this handler.
            namedEntries.add(organization);
        } else if (localName.equalsIgnoreCase("TeacherSectionList")) {
            currentTeacher = new schedule.TeacherInfo();
            currentTeacher.teacherName = value(attributes, "TeacherName");
            currentTeacher.guid = value(attributes, "StaffGU");
            currentTeacher.organizationName = value(attributes, "OrganizationName");
            currentTeacher.periodNumber = value(attributes, "Period");
            currentTeacher.roomNumber = value(attributes, "Room");
            currentTeacher.sections = new ArrayList<TeacherSection>();
            // Added at its start tag, so the sections read afterwards appear in the entry already
            // in the list.
            entries.add(currentTeacher);
        } else if (localName.equalsIgnoreCase("TeacherSection") && currentTeacher != null) {
            TeacherSection section = new TeacherSection();
            section.sectionId = value(attributes, "SectionID");
            section.sectionGuid = value(attributes, "SectionGU");
            section.courseTitle = value(attributes, "CourseTitle");
            section.period = value(attributes, "Period");
            section.room = value(attributes, "Room");
            currentTeacher.sections.add(section);
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        super.endElement(uri, localName, qName);
        if (localName.equalsIgnoreCase("ConcurrentSchoolStudentClassSchedule")) {
            inConcurrent = false;
        } else if (localName.equalsIgnoreCase("ClassListing")) {
            currentClass = null;
        } else if (localName.equalsIgnoreCase("ClassMeetingDay")) {
            currentGroup = null;
        } else if (localName.equalsIgnoreCase("TeacherSectionList")) {
            currentTeacher = null;
        }
    }

    /** The attribute's value, or "" when it is missing. */
    private static String value(Attributes attributes, String name) {
        // A linear, case-insensitive scan by qualified name, where the first match wins. For the
        // name "termindex", an attribute TermIndex="3" returns "3". A missing attribute returns
        // "", so no field gets null this way.
        for (int i = 0; i < attributes.getLength(); i++) {
            if (attributes.getQName(i).equalsIgnoreCase(name)) {
                return attributes.getValue(i);
            }
        }
        return "";
    }
}
