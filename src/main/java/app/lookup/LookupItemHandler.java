package app.lookup;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import app.data.AppGlobals;

/**
 * Reads the privacy statement reply (GETACKTEXT) into AppGlobals: the AckStatment element's
 * Title as the source url (the screen's title) and its Text, the statement HTML, as the
 * encrypted key (the screen's page).
 */
public class LookupItemHandler extends DefaultHandler {

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);
        if (localName.equalsIgnoreCase("AckStatment")) {
            for (int i = 0; i < attributes.getLength(); i++) {
                String name = attributes.getQName(i);
                String value = attributes.getValue(i);
                if (name.equalsIgnoreCase("Title"))
                    AppGlobals.setSourceUrl(value);
                else if (name.equalsIgnoreCase("Text"))
                    AppGlobals.setEncryptedKey(value);
            }
        }
    }
}
