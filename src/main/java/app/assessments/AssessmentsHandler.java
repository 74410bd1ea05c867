/*
 * SAX handler that reads two attributes of the TokenData element into public fields, which the
 * caller checks once parsing ends.
 */
package app.assessments;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads the password-reset result (TokenData element): its Message attribute, and whether its
 * Success attribute is "true".
 */
public class AssessmentsHandler extends DefaultHandler {

    public String message = "";
    /**
     * Stays false unless a Success attribute equal to "true" in any letter case is seen; "True"
     * counts, "yes" does not.
     */
    public boolean success;

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);
        if (localName.equalsIgnoreCase("TokenData")) {
            for (int i = 0; i < attributes.getLength(); i++) {
                String name = attributes.getQName(i);
                String value = attributes.getValue(i);
                if (name.equalsIgnoreCase("Message"))
                    message = value;
                else if (name.equalsIgnoreCase("Success"))
                    success = value.equalsIgnoreCase("true");
            }
        }
    }
}
