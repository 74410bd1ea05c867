/*
 * Collects conference rows while a SAX parser walks the reply, creating one ConferenceItem per
 * listing element and copying known attributes into it by name, ignoring case. Attributes it does
 * not know are skipped, leaving those fields at the item's defaults. Read getItems after parsing.
 */
package app.data;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler for the StudentConference reply: each ConferenceListing (Title, SubTitle, Status)
 * becomes one ConferenceItem.
 */
public class ConferenceHandler extends DefaultHandler {
    private List items = new ArrayList();

    public List getItems() {
        return items;
    }

    @Override
    public void startDocument() throws SAXException {
        super.startDocument();
        // A new list per document keeps a reused handler from returning the previous reply's rows
        // too.
        items = new ArrayList();
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes)
            throws SAXException {
        super.startElement(uri, localName, qName, attributes);
        if (localName.equalsIgnoreCase("ConferenceListing")) {
            ConferenceItem item = new ConferenceItem();
            for (int i = 0; i < attributes.getLength(); i++) {
                String attr = attributes.getQName(i);
                String value = attributes.getValue(i);
                if (attr.equalsIgnoreCase("Title")) {
                    item.setTitle(value);
                } else if (attr.equalsIgnoreCase("SubTitle")) {
                    item.setSubtitle(value);
                } else if (attr.equalsIgnoreCase("Status")) {
                    item.setStatus(value);
                }
            }
            items.add(item);
        }
    }
}
