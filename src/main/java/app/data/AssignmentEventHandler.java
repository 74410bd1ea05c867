/*
 * Reads an assignment-details XML response through SAX callbacks into one AssignmentEvent and its
 * standards. Attributes of the CalendarAssignmentDetails element are written as boolean flags into
 * AppGlobals. The AssignmentEventDetailLists element creates the assignment, and
 * AssignmentEventDetail elements fill its fields. Each StandardView element builds a view that
 * collects its StandardAssignmentView rows as records, and the view's end tag attaches it to the
 * assignment. The handler keeps the assignment and the current view between callbacks, so elements
 * must arrive in that nesting order.
 */
package app.data;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class AssignmentEventHandler extends DefaultHandler {

	/**
	 * Created afresh at each AssignmentEventDetailLists start tag, so a second such element
	 * replaces the first assignment and its standards; null until then.
	 */
	private AssignmentEvent assignment;
	/**
	 * The view being built; it is replaced at each StandardView start tag and stays set after that
	 * view's end tag.
	 */
	private StandardView standardView;
	
	
	/**
	 * Returns null if the parsed document had no AssignmentEventDetailLists element.
	 */
	public AssignmentEvent getAssignment() {
		return assignment;
	}


	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		// A view is attached only at its end tag, after startElement has added all its nested
		// StandardAssignmentView rows.
		if  (qName.equalsIgnoreCase("StandardView")) { // map values
			if (this.standardView != null && this.assignment != null ) {
				this.assignment.standardViews.add(this.standardView);
			}
		}
		super.endElement(uri, localName, qName);
	}


	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) { 
		int namesLength = 0;
		// Each recognised flag becomes true only when its value equals "true", ignoring case. Any
		// other value sets it false, and a missing attribute leaves that global unchanged.
		if  (qName.equalsIgnoreCase("CalendarAssignmentDetails")) { // global settings
			namesLength = attributes.getLength();
			String name = "";
			String  value = "";
			for (int count = 0;count<namesLength; count++) {
				name = attributes.getQName(count);
				value = attributes.getValue(count);
				if (name.equalsIgnoreCase( "HideStandardGraphInd" )) {
					if (value.equalsIgnoreCase( "true" )) {
						AppGlobals.setLandscape(true);
					}else {
						AppGlobals.setLandscape(false);
					}
				}else if (name.equalsIgnoreCase( "HidePointsColumnElementary" )) {
					if (value.equalsIgnoreCase( "true" )) {
						AppGlobals.setAvailable(true);
					}else {
						AppGlobals.setAvailable(false);
					}
				}else if (name.equalsIgnoreCase( "DisplayStandardsData" )) {
					if (value.equalsIgnoreCase( "true" )) {
						AppGlobals.setRefreshed(true);
					}else {
						AppGlobals.setRefreshed(false);
					}
				}
			}
		}else if  (qName.equalsIgnoreCase("AssignmentEventDetailLists")) { // start assignments
			// The standards list is created here because AssignmentEvent leaves it null, and
			// endElement adds to it directly.
			this.assignment = new AssignmentEvent();
			 assignment.standardViews = new ArrayList<>(); 
		}else if  (qName.equalsIgnoreCase("AssignmentEventDetail")) { // map values
			namesLength = attributes.getLength();
			String name = "";
			String  value = "";
			for (int count = 0;count<namesLength; count++) {
				name = attributes.getQName(count);
				value = attributes.getValue(count);
				if (name.equalsIgnoreCase( "ClassName" )) {
					this.assignment.setClassName(value);
				}else if (name.equalsIgnoreCase( "ClassCourseType" )) {
					this.assignment.setClassCourseType(value);
				}else if (name.equalsIgnoreCase( "Period" )) {
					this.assignment.setPeriod(value);
				}else if (name.equalsIgnoreCase( "EmailSubjectLine" )) {
					this.assignment.setEmailSubjectLine(value);
				}else if (name.equalsIgnoreCase( "Staff" )) {
					this.assignment.setStaff(value);
				}else if (name.equalsIgnoreCase( "StaffEmail" )) {
					this.assignment.setStaffEmail(value);
				}else if (name.equalsIgnoreCase( "Measure" )) {
					this.assignment.setMeasure(value);
				}else if (name.equalsIgnoreCase( "MeasureType" )) {
					this.assignment.setMeasureType(value);
				}else if (name.equalsIgnoreCase( "DateAssigned" )) {
					this.assignment.setDateAssigned(value);
				}else if (name.equalsIgnoreCase( "DateDue" )) {
					this.assignment.setDateDue(value);
				}else if (name.equalsIgnoreCase( "ScoreDisplay" )) {
					this.assignment.setScoreDisplay(value);
				}else if (name.equalsIgnoreCase( "ScoreType" )) {
					this.assignment.setScoreType(value);
				}else if (name.equalsIgnoreCase( "Points" )) {
					this.assignment.setPoints(value);
				}else if (name.equalsIgnoreCase( "Notes" )) {
					this.assignment.setNotes(value);
				}else if (name.equalsIgnoreCase( "MeasureDescription" )) {
					this.assignment.setMeasureDescription(value);
				}
			}
		}else if  (qName.equalsIgnoreCase("StandardView")) { // map values
			this.standardView = new StandardView();
			// Starting with an empty list lets the nested StandardAssignmentView rows be appended
			// before this view is attached at its end tag.
			standardView.assignments = new ArrayList<AttendanceRecord>();
			namesLength = attributes.getLength();
			String name = "";
			String  value = "";
			for (int count = 0;count<namesLength; count++) {
				name = attributes.getQName(count);
				value = attributes.getValue(count);
				if (name.equalsIgnoreCase( "Subject" )) {
					this.standardView.setSubject(value);
				}else if (name.equalsIgnoreCase( "Mark" )) {
					this.standardView.setMark(value);
				}else if (name.equalsIgnoreCase( "Description" )) {
					this.standardView.setDescription(value);
				}else if (name.equalsIgnoreCase( "Proficiency" )) {
					this.standardView.setProficiency(value);
				}else if (name.equalsIgnoreCase( "ProfciencyMaxValue" )) {
					this.standardView.setProficiencyMaxValue(value);
				}else if (name.equalsIgnoreCase( "CalValue" )) {
					this.standardView.setCalValue(value);
				}
			}
		}else if  (qName.equalsIgnoreCase("StandardAssignmentView") && this.standardView !=null) { // map values
			AttendanceRecord record = new AttendanceRecord();
			namesLength = attributes.getLength();
			String name = "";
			String  value = "";
			for (int count = 0;count<namesLength; count++) {
				name = attributes.getQName(count);
				value = attributes.getValue(count);
				// Each attribute is stored in an AttendanceRecord field whose name differs from
				// it; for example, Mark goes to the detail field and GradebookID to the all-day
				// code type. Code that reads these records has to use this same mapping.
				if (name.equalsIgnoreCase( "Assignment" )) {
					record.setDate(value);
				}else if (name.equalsIgnoreCase( "Type" )) {
					record.setPeriodTitle(value);
				}else if (name.equalsIgnoreCase( "DueDate" )) {
					record.setComment(value);
				}else if (name.equalsIgnoreCase( "Mark" )) { // score
					record.setDetail(value);
				}else if (name.equalsIgnoreCase( "ProfciencyMaxValue" )) { // max score
					record.setPeriodGu(value);
				}else if (name.equalsIgnoreCase( "GradebookID" )) {
					record.setAllDayCodeType(value);
				}else if (name.equalsIgnoreCase( "MeasureDescription" )) {
					record.setSchoolCode(value);
				}
			}
			this.standardView.assignments.add(record);
		}
	}

	
}
