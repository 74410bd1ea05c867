/*
 * Turns each DisciplineListing element of a reply into a ScheduleEntry. The attributes it knows
 * are copied through the entry's setters and any others are skipped. The entries collect in a list
 * that getItems returns after the parse. startDocument replaces that list, so a handler reused for
 * a second parse starts empty, while a caller still holding the earlier list keeps the old
 * entries.
 */
package app.data;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler for the StudentDisciplineInfo reply. Each DisciplineListing element inside
 * StudentDisciplineListing becomes one ScheduleEntry (one incident).
 */
public class RoomsHandler extends DefaultHandler {
    private List items = new ArrayList();

    public List getItems() {
        return items;
    }

    @Override
    public void startDocument() throws SAXException {
        super.startDocument();
        // A new list rather than clear(), so a list handed out by an earlier getItems call is left
        // as it was.
        items = new ArrayList();
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes)
            throws SAXException {
        super.startElement(uri, localName, qName, attributes);
        if (localName.equalsIgnoreCase("DisciplineListing")) {
            ScheduleEntry entry = new ScheduleEntry();
            // Attribute names are matched case-insensitively. StaffName and StaffEMail fill the
            // teacher fields, which ScheduleEntryAdapter shows as the staff name and email rows
            // and uses for the mail link.
            for (int i = 0; i < attributes.getLength(); i++) {
                String attr = attributes.getQName(i);
                String value = attributes.getValue(i);
                if (attr.equalsIgnoreCase("IncidentDate")) {
                    entry.setIncidentDate(value);
                } else if (attr.equalsIgnoreCase("ReferredBy")) {
                    entry.setReferredBy(value);
                } else if (attr.equalsIgnoreCase("StaffName")) {
                    entry.setTeacherName(value);
                } else if (attr.equalsIgnoreCase("StaffEMail")) {
                    entry.setTeacherEmail(value);
                } else if (attr.equalsIgnoreCase("StaffGU")) {
                    entry.setStaffGu(value);
                } else if (attr.equalsIgnoreCase("Location")) {
                    entry.setLocation(value);
                } else if (attr.equalsIgnoreCase("SchoolName")) {
                    entry.setSchool(value);
                } else if (attr.equalsIgnoreCase("IncidentContextCode")) {
                    entry.setContextCode(value);
                } else if (attr.equalsIgnoreCase("Role")) {
                    entry.setRole(value);
                } else if (attr.equalsIgnoreCase("Description")) {
                    entry.setDescription(value);
                } else if (attr.equalsIgnoreCase("Comments")) {
                    entry.setComments(value);
                } else if (attr.equalsIgnoreCase("CourseTitle")) {
                    entry.setCourseName(value);
                }
            }
            // The entry is added at the start tag and the element's text and end tag are never
            // read, so attributes are its only source; an attribute the element lacks leaves that
            // field at "".
            items.add(entry);
        }
    }
}
