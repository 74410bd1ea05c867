/*
 * SAX handler that turns each Organization element into an Organization object, kept in document
 * order, which getOrganizations returns after the parse.
 */
package app.attendance;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import mail.Organization;

/**
 * Reads the SynergyMailGetOrgList reply: the district's schools
 * (OrganizationList/Organization with Name and OrganizationGU).
 */
public class HolidayHandler extends DefaultHandler {
    private List<Organization> organizations = new ArrayList<Organization>();

    public List<Organization> getOrganizations() {
        return organizations;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        // Any element named Organization counts, whatever its parent, so the enclosing
        // OrganizationList is not checked.
        if (localName.equalsIgnoreCase("Organization")) {
            Organization organization = new Organization();
            organization.name = value(attributes, "Name");
            organization.guid = value(attributes, "OrganizationGU");
            organizations.add(organization);
        }
    }

    /**
     * Missing attributes become "" rather than null, so callers can use name and guid without null
     * checks.
     */
    private static String value(Attributes attributes, String name) {
        String value = attributes.getValue(name);
        return value == null ? "" : value;
    }
}
