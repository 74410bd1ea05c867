/*
 * Builds the gradebook from SAX events. The root's flags go into AppGlobals, each ReportPeriod is
 * appended to the period list, and ReportingPeriod replaces the shown period. startElement builds
 * the nested objects and attaches each child to the enclosing object held in the current* fields,
 * while endElement clears those fields as elements close, so a child attaches only while its
 * parent element is open. Every attribute is read through value, which matches names in any letter
 * case and gives "" for a missing one. One handler serves one parse, since nothing resets the
 * lists or current objects between documents.
 */
package app.data;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import com.Fendanix.Modules.GBResources.AssignmentResource;

/**
 * SAX handler for the Gradebook reply, and the gradebook it reads.
 * <p>
 * The root Gradebook carries the display flags (Type, DisplayStandardsData,
 * HidePointsColumnElementary, HideStandardGraphInd, StandardsFirst, Message), which are stored in
 * AppGlobals. ReportingPeriods/ReportPeriod are the reporting periods in request-index order,
 * ReportingPeriod is the period shown. Courses/Course are the classes (GradeItem); each has
 * Marks/Mark (CourseEntry) with a GradeCalculationSummary (AssignmentGradeCalc rows), Standards
 * (StandardView, with StandardAssignmentView children) and Assignments/Assignment
 * (AssignmentDetails, with Resources/Resource and their own Standards).
 */
public class DistrictResult extends DefaultHandler {

    /** The reporting period shown (also read as {@link #detail}). */
    public DetailRecord currentPeriod = new DetailRecord();
    /**
     * Starts as the same object as currentPeriod, and the ReportingPeriod branch reassigns both
     * together, so the two fields always point to one record.
     */
    public DetailRecord detail = currentPeriod;

    /**
     * Stays null until a Courses element opens, and Course elements seen before that are skipped.
     */
    private List classes;
    /**
     * Each ReportPeriod is appended in document order, so the first one has index 0 and the second
     * index 1, matching the request's index.
     */
    private List periods = new ArrayList();

    /**
     * The objects open at this moment. Each is set when its element starts and set back to null
     * when it ends, and the branches below check them so that children outside their parent are
     * dropped.
     */
    private GradeItem currentClass;
    private CourseEntry currentMark;
    private AssignmentDetails currentAssignment;
    private StandardView currentStandard;

    /** The classes (GradeItem); null when the reply has no Courses element. */
    public List getClasses() {
        return classes;
    }

    /**
     * Another name for getClasses, returning the same list.
     */
    public List getCategories() {
        return classes;
    }

    /** The reporting periods (DetailRecord), in the order the request's ReportPeriod index uses. */
    public List getPeriods() {
        return periods;
    }

    /**
     * Another name for getPeriods, returning the same list of DetailRecord items.
     */
    public List getGradeItems() {
        return periods;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);
        // Each flag is true only when its attribute reads "true" in any letter case; a missing
        // attribute gives "" and so false.
        if (localName.equalsIgnoreCase("Gradebook")) {
            AppGlobals.setLastSearch(value(attributes, "Type"));
            AppGlobals.setLastQuery(value(attributes, "Message"));
            AppGlobals.setRefreshed(value(attributes, "DisplayStandardsData").equalsIgnoreCase("true"));
            AppGlobals.setAvailable(value(attributes, "HidePointsColumnElementary").equalsIgnoreCase("true"));
            AppGlobals.setLandscape(value(attributes, "HideStandardGraphInd").equalsIgnoreCase("true"));
            AppGlobals.setUpdating(value(attributes, "StandardsFirst").equalsIgnoreCase("true"));
        } else if (localName.equalsIgnoreCase("ReportPeriod")) {
            periods.add(period(attributes));
        } else if (localName.equalsIgnoreCase("ReportingPeriod")) {
            // Each ReportingPeriod replaces the one before it, so the last one in the reply is the
            // one kept.
            currentPeriod = period(attributes);
            detail = currentPeriod;
        } else if (localName.equalsIgnoreCase("Courses")) {
            // A second Courses element would start a new list and drop the classes read so far.
            classes = new ArrayList();
        } else if (localName.equalsIgnoreCase("Course") && classes != null) {
            // One attribute fills several fields: Period goes to period and periodName, Title to
            // title, label, courseName and name, and Staff to teacherName and subtitle, so every
            // getter name a screen uses returns the course's value. Room is stored in dateText.
            currentClass = new GradeItem();
            currentClass.period = value(attributes, "Period");
            currentClass.periodName = value(attributes, "Period");
            currentClass.title = value(attributes, "Title");
            currentClass.label = value(attributes, "Title");
            currentClass.courseName = value(attributes, "Title");
            currentClass.name = value(attributes, "Title");
            currentClass.code = value(attributes, "CourseCode");
            currentClass.teacherName = value(attributes, "Staff");
            currentClass.subtitle = value(attributes, "Staff");
            currentClass.teacherEmail = value(attributes, "StaffEmail");
            currentClass.staffGu = value(attributes, "StaffGU");
            currentClass.dateText = value(attributes, "Room");
            currentClass.cutOff = value(attributes, "CutOff");
            currentClass.scoreVisible = value(attributes, "ScoreVisible").equalsIgnoreCase("true");
            classes.add(currentClass);
        } else if (localName.equalsIgnoreCase("Mark") && currentClass != null) {
            currentMark = new CourseEntry();
            currentMark.name = value(attributes, "MarkName");
            currentMark.mark = value(attributes, "CalculatedScoreString");
            currentMark.score = value(attributes, "CalculatedScoreRaw");
            currentClass.entries.add(currentMark);
        } else if (localName.equalsIgnoreCase("AssignmentGradeCalc") && currentMark != null) {
            GradeCalculation row = new GradeCalculation();
            row.type = value(attributes, "Type");
            row.weight = value(attributes, "Weight");
            row.points = value(attributes, "Points");
            row.pointsPossible = value(attributes, "PointsPossible");
            row.weightedPct = value(attributes, "WeightedPct");
            row.mark = value(attributes, "CalculatedMark");
            currentMark.summaries.add(row);
        } else if (localName.equalsIgnoreCase("Assignment") && currentMark != null) {
            currentAssignment = new AssignmentDetails();
            currentAssignment.gbStudentId = value(attributes, "GBStudentID");
            currentAssignment.gbTeacherId = value(attributes, "GBTeacherID");
            currentAssignment.gbGradeBookId = value(attributes, "GradebookID");
            currentAssignment.measure = value(attributes, "Measure");
            currentAssignment.type = value(attributes, "Type");
            currentAssignment.date = value(attributes, "Date");
            currentAssignment.dueDate = value(attributes, "DueDate");
            currentAssignment.score = value(attributes, "Score");
            currentAssignment.scoreType = value(attributes, "ScoreType");
            currentAssignment.points = value(attributes, "Points");
            currentAssignment.notes = value(attributes, "Notes");
            currentAssignment.description = value(attributes, "MeasureDescription");
            currentAssignment.status = value(attributes, "Status");
            currentAssignment.hasDropbox = value(attributes, "HasDropBox").equalsIgnoreCase("true");
            currentAssignment.hasAttachments = value(attributes, "HasAttachments").equalsIgnoreCase("true");
            currentAssignment.availableFrom = value(attributes, "DropStartDate");
            currentAssignment.availableTo = value(attributes, "DropEndDate");
            currentMark.assignments.add(currentAssignment);
        } else if (localName.equalsIgnoreCase("Resource") && currentAssignment != null) {
            // Resource elements outside an open Assignment are dropped.
            currentAssignment.resources.add(new AssignmentResource(value(attributes, "ResourceType"),
                    value(attributes, "ResourceName"), value(attributes, "ResourceDescription"),
                    value(attributes, "FileName"), value(attributes, "ServerFileName"), value(attributes, "URL")));
        } else if (localName.equalsIgnoreCase("StandardView") && currentMark != null) {
            currentStandard = new StandardView();
            // The list is created here so that StandardAssignmentView children can always be added
            // to it.
            currentStandard.assignments = new ArrayList<AttendanceRecord>();
            currentStandard.category = value(attributes, "Category");
            currentStandard.setSubject(value(attributes, "Subject"));
            currentStandard.setMark(value(attributes, "Mark"));
            currentStandard.setDescription(value(attributes, "Description"));
            currentStandard.setProficiency(value(attributes, "Proficiency"));
            currentStandard.setProficiencyMaxValue(value(attributes, "ProfciencyMaxValue"));
            currentStandard.setCalValue(value(attributes, "CalValue"));
            // A StandardView inside an open Assignment belongs to that assignment; one that
            // appears after the Assignment has closed goes to the Mark's own standards.
            if (currentAssignment != null) {
                currentAssignment.standards.add(currentStandard);
            } else {
                currentMark.standards.add(currentStandard);
            }
        } else if (localName.equalsIgnoreCase("StandardAssignmentView") && currentStandard != null) {
            // The same reading as AssignmentEventHandler's StandardAssignmentView.
            AttendanceRecord record = new AttendanceRecord();
            record.setDate(value(attributes, "Assignment"));
            record.setPeriodTitle(value(attributes, "Type"));
            record.setComment(value(attributes, "DueDate"));
            record.setDetail(value(attributes, "Mark"));
            record.setPeriodGu(value(attributes, "ProfciencyMaxValue"));
            record.setAllDayCodeType(value(attributes, "GradebookID"));
            record.setSchoolCode(value(attributes, "MeasureDescription"));
            // A StandardAssignmentView outside an open StandardView is dropped.
            currentStandard.assignments.add(record);
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        super.endElement(uri, localName, qName);
        // Only these four elements hold state. Other end tags change nothing, so the lists stay as
        // they are when Courses or ReportingPeriod ends.
        if (localName.equalsIgnoreCase("Course")) {
            currentClass = null;
        } else if (localName.equalsIgnoreCase("Mark")) {
            currentMark = null;
        } else if (localName.equalsIgnoreCase("Assignment")) {
            currentAssignment = null;
        } else if (localName.equalsIgnoreCase("StandardView")) {
            currentStandard = null;
        }
    }

    /**
     * Builds a DetailRecord from a ReportPeriod or ReportingPeriod element: GradePeriod goes to
     * the period name, StartDate to teacherName and EndDate to emailAddress, through those
     * setters.
     */
    private static DetailRecord period(Attributes attributes) {
        DetailRecord record = new DetailRecord();
        record.setPeriodName(value(attributes, "GradePeriod"));
        record.setTeacherName(value(attributes, "StartDate"));
        record.setEmailAddress(value(attributes, "EndDate"));
        return record;
    }

    /** The attribute's value, or "" when it is missing. */
    private static String value(Attributes attributes, String name) {
        // Compares qualified names in any letter case, so "type" matches "Type", and the first
        // match wins.
        for (int i = 0; i < attributes.getLength(); i++) {
            if (attributes.getQName(i).equalsIgnoreCase(name)) {
                return attributes.getValue(i);
            }
        }
        return "";
    }
}
