package app.alerts;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads a reply that is one element holding a text value (e.g. the AuthToken of GenerateAuthToken)
 * and keeps that text.
 */
public class TextHandler extends DefaultHandler {
    private StringBuilder text = new StringBuilder();

    public String getText() {
        return text.toString().trim();
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        text.append(ch, start, length);
    }
}
