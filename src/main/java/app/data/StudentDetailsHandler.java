/*
 * Fills one EmergencyContactData during a SAX parse. Staff, doctor, contact and extra-info details
 * are taken from attributes at start tags, and the student's own fields from element text at end
 * tags. Text gathers in buffer, which is emptied at every start and end tag, so at an end tag it
 * holds only the text since the last tag, which for a leaf element is its content. Each InfoItem
 * goes into the InfoGroup opened most recently.
 */
package app.data;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads the student info reply into an EmergencyContactData:
 * {@code <StudentInfo><FormattedName/><PermID/><Gender/><Grade/><Address/><LastNameGoesBy/>
 * <NickName/><BirthDate/><EMail/><Phone/><HomeLanguage/><CurrentSchool/><HomeRoom/><LockerInfo/>
 * <HomeRoomTeacher Name EMail StaffGU/><Counselor Name StaffGU/><Physician Name Hospital Phone/>
 * <Dentist Name Office Phone/>
 * <EmergencyContacts><EmergencyContact Name Relationship HomePhone WorkPhone OtherPhone MobilePhone/></EmergencyContacts>
 * <AdditionalInfo><InfoGroup Title><InfoItem Label Value/></InfoGroup></AdditionalInfo></StudentInfo>}
 */
public class StudentDetailsHandler extends DefaultHandler {

    /**
     * One result per handler. startDocument does not reset it, so a second parse overwrites the
     * same object's fields and adds to its lists.
     */
    private EmergencyContactData result = new EmergencyContactData();
    private SectionGroup currentGroup;
    /**
     * The character data seen since the last start or end tag.
     */
    private StringBuilder buffer = new StringBuilder();

    public EmergencyContactData getResult() {
        return result;
    }

    /**
     * A case-insensitive attribute lookup that returns "" when the attribute is absent, so no
     * result field gets null from a missing attribute.
     */
    private static String value(Attributes attributes, String name) {
        for (int i = 0; i < attributes.getLength(); i++) {
            if (attributes.getQName(i).equalsIgnoreCase(name))
                return attributes.getValue(i);
        }
        return "";
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        super.characters(ch, start, length);
        // SAX may deliver one element's text over several calls, so the pieces are appended rather
        // than assigned.
        buffer.append(ch, start, length);
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);
        // Cleared so that an element's text starts fresh, without the whitespace or text that came
        // before its start tag.
        buffer.setLength(0);
        if (localName.equalsIgnoreCase("HomeRoomTeacher")) {
            result.teacherName = value(attributes, "Name");
            result.teacherEmail = value(attributes, "EMail");
            result.teacherId = value(attributes, "StaffGU");
        } else if (localName.equalsIgnoreCase("Counselor")) {
            result.counselorName = value(attributes, "Name");
            result.counselorId = value(attributes, "StaffGU");
        } else if (localName.equalsIgnoreCase("Physician")) {
            result.physicianName = value(attributes, "Name");
            result.hospitalName = value(attributes, "Hospital");
            result.hospitalPhone = value(attributes, "Phone");
        } else if (localName.equalsIgnoreCase("Dentist")) {
            result.dentistName = value(attributes, "Name");
            result.dentistOffice = value(attributes, "Office");
            result.dentistPhone = value(attributes, "Phone");
        } else if (localName.equalsIgnoreCase("EmergencyContact")) {
            EmergencyContact contact = new EmergencyContact();
            contact.name = value(attributes, "Name");
            contact.relationship = value(attributes, "Relationship");
            contact.homePhone = value(attributes, "HomePhone");
            contact.workPhone = value(attributes, "WorkPhone");
            contact.otherPhone = value(attributes, "OtherPhone");
            contact.mobilePhone = value(attributes, "MobilePhone");
            // Contacts are kept in reply order; each one is a single element with its phones as
            // attributes.
            result.contacts.add(contact);
        } else if (localName.equalsIgnoreCase("InfoGroup")) {
            currentGroup = new SectionGroup();
            currentGroup.setTitle(value(attributes, "Title"));
            currentGroup.setItems(new ArrayList());
            // The group is added before its items, and the InfoItem elements that follow fill its
            // list in place.
            result.additionalInfo.add(currentGroup);
        } else if (localName.equalsIgnoreCase("InfoItem") && currentGroup != null) {
            NameValueRecord item = new NameValueRecord();
            item.setLabel(value(attributes, "Label"));
            item.setValue(value(attributes, "Value"));
            currentGroup.getItems().add(item);
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        super.endElement(uri, localName, qName);
        // Trimmed, so surrounding indentation goes: " 12 " becomes "12", and an element with no
        // text gives "".
        String text = buffer.toString().trim();
        // The Phone and EMail matched here are elements with text. The Phone of Physician and
        // Dentist and the EMail of HomeRoomTeacher are attributes read at the start tag, so they
        // do not collide with these. Container elements such as StudentInfo match no branch.
        if (localName.equalsIgnoreCase("FormattedName"))
            result.name = text;
        else if (localName.equalsIgnoreCase("PermID"))
            result.permId = text;
        else if (localName.equalsIgnoreCase("Gender"))
            result.gender = text;
        else if (localName.equalsIgnoreCase("Grade"))
            result.grade = text;
        else if (localName.equalsIgnoreCase("Address"))
            result.address = text;
        else if (localName.equalsIgnoreCase("LastNameGoesBy"))
            result.lastNameGoesBy = text;
        else if (localName.equalsIgnoreCase("NickName"))
            result.nickName = text;
        else if (localName.equalsIgnoreCase("BirthDate"))
            result.birthDate = text;
        else if (localName.equalsIgnoreCase("EMail"))
            result.email = text;
        else if (localName.equalsIgnoreCase("Phone"))
            result.phone = text;
        else if (localName.equalsIgnoreCase("HomeLanguage"))
            result.homeLanguage = text;
        else if (localName.equalsIgnoreCase("CurrentSchool"))
            result.currentSchool = text;
        else if (localName.equalsIgnoreCase("HomeRoom"))
            result.homeRoom = text;
        else if (localName.equalsIgnoreCase("LockerInfo"))
            result.lockerInfo = text;
        // Cleared after use, so a parent's end tag does not see its last child's text.
        buffer.setLength(0);
    }
}
