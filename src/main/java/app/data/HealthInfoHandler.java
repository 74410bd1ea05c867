/*
 * Reads health conditions and immunizations from SAX events into two lists. startDocument gives
 * each parse fresh lists, and startElement appends one object per listing element.
 * ImmunizationDate children attach, through currentImmunization, to the immunization opened most
 * recently.
 */
package app.data;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import adapters.ImmunizationSummary;

/**
 * SAX handler for the StudentHealthInfo reply. Each HealthConditionListing becomes a
 * HealthCondition; each HealthImmunizationListing an ImmunizationSummary whose details are the
 * dates of its ImmunizationDate children.
 */
public class HealthInfoHandler extends DefaultHandler {
    private List conditions = new ArrayList();
    private List immunizations = new ArrayList();
    /**
     * Set by each HealthImmunizationListing and never cleared, so an ImmunizationDate attaches to
     * the last listing seen, even after it has closed. Before any listing it is null and dates are
     * skipped.
     */
    private ImmunizationSummary currentImmunization;

    public List getConditions() {
        return conditions;
    }

    public List getImmunizations() {
        return immunizations;
    }

    @Override
    public void startDocument() throws SAXException {
        super.startDocument();
        // New lists rather than cleared ones, so lists a caller took from an earlier parse keep
        // their contents.
        conditions = new ArrayList();
        immunizations = new ArrayList();
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes)
            throws SAXException {
        super.startElement(uri, localName, qName, attributes);
        int len = attributes.getLength();
        // Attribute names match in any letter case; unknown attributes are skipped and missing
        // ones leave the field "".
        if (localName.equalsIgnoreCase("HealthConditionListing")) {
            HealthCondition condition = new HealthCondition();
            for (int i = 0; i < len; i++) {
                String attr = attributes.getQName(i);
                String value = attributes.getValue(i);
                if (attr.equalsIgnoreCase("StartDate")) {
                    condition.startDate = value;
                } else if (attr.equalsIgnoreCase("EndDate")) {
                    condition.endDate = value;
                } else if (attr.equalsIgnoreCase("Code")) {
                    condition.conditionCode = value;
                } else if (attr.equalsIgnoreCase("Comment")) {
                    condition.comment = value;
                }
            }
            conditions.add(condition);
        } else if (localName.equalsIgnoreCase("HealthImmunizationListing")) {
            currentImmunization = new ImmunizationSummary();
            for (int i = 0; i < len; i++) {
                String attr = attributes.getQName(i);
                String value = attributes.getValue(i);
                if (attr.equalsIgnoreCase("Name")) {
                    currentImmunization.setHeaderText(value);
                } else if (attr.equalsIgnoreCase("CompliantMessage")) {
                    currentImmunization.setSubText(value);
                } else if (attr.equalsIgnoreCase("Compliant")) {
                    // The Compliant value is passed on as the raw string.
                    currentImmunization.setCompliant(value);
                }
            }
            immunizations.add(currentImmunization);
        } else if (localName.equalsIgnoreCase("ImmunizationDate") && currentImmunization != null) {
            // Looked up by exact name, unlike the case-insensitive matching above, so only an
            // attribute named "Value" counts; a missing one returns null and adds no date.
            String date = attributes.getValue("Value");
            if (date != null) {
                currentImmunization.getDetails().add(date);
            }
        }
    }
}
