/*
 * Collects SpecialEdItem records while a SAX parser walks the reply. startDocument empties the
 * list, then each matching element start builds one item from its attributes and appends it, so
 * items holds the records of the latest parse in document order.
 */
package app.specialed;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler for the GetSpecialEdData reply. Each SpecialEdItem element (Title, SubTitle,
 * AttachmentPath attributes) becomes one SpecialEdItem in items.
 */
public class SpecialEdData extends DefaultHandler {
    public ArrayList items = new ArrayList();

    @Override
    public void startDocument() throws SAXException {
        super.startDocument();
        // A new list for each parse, so reusing this handler on a second document does not keep
        // the first document's items.
        items = new ArrayList();
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes)
            throws SAXException {
        super.startElement(uri, localName, qName, attributes);
        if (localName.equalsIgnoreCase("SpecialEdItem")) {
            SpecialEdItem item = new SpecialEdItem();
            // Attribute names are matched ignoring case. Unknown attributes are skipped, and a
            // missing one leaves its field at the "" default.
            for (int i = 0; i < attributes.getLength(); i++) {
                String attr = attributes.getQName(i);
                String value = attributes.getValue(i);
                if (attr.equalsIgnoreCase("Title")) {
                    item.title = value;
                } else if (attr.equalsIgnoreCase("SubTitle")) {
                    item.subtitle = value;
                } else if (attr.equalsIgnoreCase("AttachmentPath")) {
                    item.attachment = value;
                }
            }
            items.add(item);
        }
    }
}
