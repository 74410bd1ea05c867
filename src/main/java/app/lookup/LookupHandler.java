package app.lookup;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import app.data.AppGlobals;

/**
 * Reads the activation key reply (ParentOrStudentData element) into AppGlobals: FormattedName as
 * the server version and StudentGU as the student number, which the next activation step reads.
 */
public class LookupHandler extends DefaultHandler {

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);
        if (localName.equalsIgnoreCase("ParentOrStudentData")) {
            for (int i = 0; i < attributes.getLength(); i++) {
                String name = attributes.getQName(i);
                String value = attributes.getValue(i);
                if (name.equalsIgnoreCase("FormattedName"))
                    AppGlobals.setServerVersion(value);
                else if (name.equalsIgnoreCase("StudentGU"))
                    AppGlobals.setStudentNumber(value);
            }
        }
    }
}
