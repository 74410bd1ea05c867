/*
 * Collects element text into a buffer and keeps the trimmed text of the last AuthToken element to
 * close.
 */
package app.gradebook;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads the token reply ({@code <AuthToken xmlns="...">token</AuthToken>}). authToken stays null
 * when the reply has no AuthToken element.
 */
public class ResponseHandler extends DefaultHandler {

    public String authToken;

    private StringBuilder buffer = new StringBuilder();

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        super.characters(ch, start, length);
        // SAX may deliver one text node in several calls, so pieces are appended rather than
        // assigned.
        buffer.append(ch, start, length);
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);
        // Cleared at each opening tag so only the token element's own text remains when it closes.
        buffer.setLength(0);
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        super.endElement(uri, localName, qName);
        if (localName.equalsIgnoreCase("AuthToken"))
            authToken = buffer.toString().trim();
    }
}
