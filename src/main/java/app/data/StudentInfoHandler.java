/*
 * Parses the attendance reply in one SAX pass into a list of entries, each with its own list of
 * period records, plus five header strings kept in fields. An Absence element opens an entry and
 * appends it to the list at once. Period elements that follow attach to that open entry until the
 * closing Absence clears it, so a Period outside any Absence is ignored. The header fields are
 * stored under names that do not match their content: Type, StartPeriod, PeriodCount, Grade and
 * SchoolName land in studentName, studentId, district, organization and school.
 */
package app.data;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler for the Attendance node of the Attendance reply. The Attendance element gives the
 * display mode (Type), the first period number (StartPeriod), the period count (PeriodCount), the
 * grade and the school name; each Absence becomes one AttendanceEntry, and each Period inside it
 * one AttendanceRecord of that entry.
 */
public class StudentInfoHandler extends DefaultHandler {
    /**
     * Raw list of AttendanceEntry objects in document order; startDocument replaces it, so a
     * reused handler returns only the latest document's entries.
     */
    private List items = new ArrayList();
    /**
     * The Absence being read; null outside one, which is how Period elements are tied to their
     * parent.
     */
    private AttendanceEntry currentEntry;
    /**
     * Header fields start empty and keep their earlier value when an attribute is missing, since
     * startDocument resets only the list.
     */
    private String studentName = "";
    private String studentId = "";
    private String organization = "";
    private String district = "";
    private String school = "";

    public List getItems() {
        return items;
    }

    /** The attendance mode, e.g. "Period" or "Daily". */
    public String getStudentName() {
        return studentName;
    }

    /** The first period number. */
    public String getStudentId() {
        return studentId;
    }

    /** The grade level. */
    public String getOrganization() {
        return organization;
    }

    /** The number of periods. */
    public String getDistrict() {
        return district;
    }

    public String getSchool() {
        return school;
    }

    @Override
    public void startDocument() throws SAXException {
        super.startDocument();
        items = new ArrayList();
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes)
            throws SAXException {
        super.startElement(uri, localName, qName, attributes);
        int len = attributes.getLength();
        // Element names are matched on the local name and attribute names on the qualified name,
        // both ignoring case.
        if (localName.equalsIgnoreCase("Attendance")) {
            for (int i = 0; i < len; i++) {
                String attr = attributes.getQName(i);
                String value = attributes.getValue(i);
                if (attr.equalsIgnoreCase("Type")) {
                    studentName = value;
                } else if (attr.equalsIgnoreCase("StartPeriod")) {
                    studentId = value;
                } else if (attr.equalsIgnoreCase("PeriodCount")) {
                    district = value;
                } else if (attr.equalsIgnoreCase("Grade")) {
                    organization = value;
                } else if (attr.equalsIgnoreCase("SchoolName")) {
                    school = value;
                }
            }
        } else if (localName.equalsIgnoreCase("Absence")) {
            currentEntry = new AttendanceEntry();
            for (int i = 0; i < len; i++) {
                String attr = attributes.getQName(i);
                String value = attributes.getValue(i);
                if (attr.equalsIgnoreCase("AbsenceDate")) {
                    // The date doubles as the entry's name, and Reason below fills both statusText
                    // and reason.
                    currentEntry.date = value;
                    currentEntry.name = value;
                } else if (attr.equalsIgnoreCase("Reason")) {
                    currentEntry.statusText = value;
                    currentEntry.reason = value;
                } else if (attr.equalsIgnoreCase("Note")) {
                    currentEntry.subtitle = value;
                } else if (attr.equalsIgnoreCase("DailyIconName")) {
                    currentEntry.iconName = value;
                } else if (attr.equalsIgnoreCase("CodeAllDayReasonType")) {
                    currentEntry.allDayCodeType = value;
                } else if (attr.equalsIgnoreCase("CodeAllDayDescription")) {
                    currentEntry.allDayCodeDesc = value;
                }
            }
            // Added before its Period children are read; they are appended to the same object, so
            // the listed entry fills in later.
            items.add(currentEntry);
        } else if (localName.equalsIgnoreCase("Period") && currentEntry != null) {
            AttendanceRecord record = new AttendanceRecord();
            // Each record copies the entry's date and all-day code fields, so these must come from
            // the Absence element's own attributes.
            record.setDate(currentEntry.date);
            record.setAllDayCodeType(currentEntry.allDayCodeType);
            record.setAllDayCodeDesc(currentEntry.allDayCodeDesc);
            for (int i = 0; i < len; i++) {
                String attr = attributes.getQName(i);
                String value = attributes.getValue(i);
                if (attr.equalsIgnoreCase("Number")) {
                    record.setPeriodCode(value);
                } else if (attr.equalsIgnoreCase("Name")) {
                    record.setDetail(value);
                } else if (attr.equalsIgnoreCase("Course")) {
                    record.setPeriodTitle(value);
                } else if (attr.equalsIgnoreCase("Reason")) {
                    record.setComment(value);
                } else if (attr.equalsIgnoreCase("PeriodGU")) {
                    record.setPeriodGu(value);
                } else if (attr.equalsIgnoreCase("SchoolName")) {
                    record.setSchoolCode(value);
                }
            }
            currentEntry.records.add(record);
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        super.endElement(uri, localName, qName);
        if (localName.equalsIgnoreCase("Absence")) {
            // Clearing here stops a later stray Period from attaching to the last absence.
            currentEntry = null;
        }
    }
}
