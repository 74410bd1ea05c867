/*
 * Builds one ClassResult while a SAX parser walks the school-info reply, writing the school's
 * attributes straight into its package-visible fields and adding one StaffMember per staff
 * element. Elements are matched on localName and attributes on their qualified names, both
 * ignoring case; unknown attributes are skipped and their fields keep their empty-string defaults.
 * Call getResult after parsing finishes.
 */
package app.data;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler for the StudentSchoolInfo reply. StudentSchoolInfoListing holds the school's own
 * attributes; each StaffList element inside StaffLists becomes one StaffMember.
 */
public class ClassHandler extends DefaultHandler {
    private ClassResult result = new ClassResult();

    public ClassResult getResult() {
        return result;
    }

    @Override
    public void startDocument() throws SAXException {
        super.startDocument();
        // A fresh result per document keeps a handler reused for a second parse from mixing staff
        // from both replies.
        result = new ClassResult();
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes)
            throws SAXException {
        super.startElement(uri, localName, qName, attributes);
        // Matching on localName relies on the parser reporting local names, which SAX does with
        // namespace processing on; otherwise localName can be empty and nothing is read.
        int len = attributes.getLength();
        if (localName.equalsIgnoreCase("StudentSchoolInfoListing")) {
            for (int i = 0; i < len; i++) {
                String attr = attributes.getQName(i);
                String value = attributes.getValue(i);
                // If the listing element appears more than once, each later value overwrites the
                // earlier one.
                if (attr.equalsIgnoreCase("School")) {
                    result.schoolName = value;
                } else if (attr.equalsIgnoreCase("Principal")) {
                    result.principal = value;
                } else if (attr.equalsIgnoreCase("PrincipalEmail")) {
                    result.principalEmail = value;
                } else if (attr.equalsIgnoreCase("SchoolAddress")) {
                    result.address = value;
                } else if (attr.equalsIgnoreCase("Phone")) {
                    result.phone = value;
                } else if (attr.equalsIgnoreCase("URL")) {
                    result.url = value;
                }
            }
        } else if (localName.equalsIgnoreCase("StaffList")) {
            StaffMember member = new StaffMember();
            for (int i = 0; i < len; i++) {
                String attr = attributes.getQName(i);
                String value = attributes.getValue(i);
                if (attr.equalsIgnoreCase("Name")) {
                    member.setName(value);
                } else if (attr.equalsIgnoreCase("EMail")) {
                    member.setEmail(value);
                } else if (attr.equalsIgnoreCase("Title")) {
                    member.setTitle(value);
                } else if (attr.equalsIgnoreCase("Phone")) {
                    member.setPhone(value);
                } else if (attr.equalsIgnoreCase("Extn")) {
                    member.setExtn(value);
                } else if (attr.equalsIgnoreCase("Fax")) {
                    member.setFax(value);
                } else if (attr.equalsIgnoreCase("StaffGU")) {
                    member.setStaffGu(value);
                }
            }
            // A member is added even when the element carries none of the known attributes, so the
            // staff list has one entry per StaffList element.
            result.staffList.add(member);
        }
    }
}
