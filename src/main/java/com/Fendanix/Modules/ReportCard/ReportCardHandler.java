/*
 * Builds one ReportCardItem per RCReportingPeriod element, matched ignoring case, as a SAX parser
 * runs. The list is created once with the handler and never reset, so parsing a second document
 * with the same instance appends to the first one's items.
 */
package com.Fendanix.Modules.ReportCard;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads the GetReportCardInitialData reply: one ReportCardItem for each RCReportingPeriod element
 * (attributes ReportingPeriodName, EndDate, Message, DocumentGU), in document order.
 */
public class ReportCardHandler extends DefaultHandler {

    private ArrayList items = new ArrayList();

    /**
     * Returns the handler's own list, not a copy, so callers see later additions.
     */
    public ArrayList getItems() {
        return items;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);
        if (localName.equalsIgnoreCase("RCReportingPeriod")) {
            ReportCardItem item = new ReportCardItem();
            for (int i = 0; i < attributes.getLength(); i++) {
                String name = attributes.getQName(i);
                String value = attributes.getValue(i);
                if (name.equalsIgnoreCase("ReportingPeriodName")) {
                    item.periodName = value;
                } else if (name.equalsIgnoreCase("EndDate")) {
                    item.endDate = value;
                } else if (name.equalsIgnoreCase("Message")) {
                    // The period's Message attribute is stored in description.
                    item.description = value;
                } else if (name.equalsIgnoreCase("DocumentGU")) {
                    item.documentGu = value;
                }
            }
            items.add(item);
        }
    }
}
