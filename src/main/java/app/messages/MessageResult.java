package app.messages;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler for replies that only report an error: the ERROR_MESSAGE attribute of RT_ERROR,
 * or the text of an Exception element. Screens read the same message as message, text or
 * errorMessage; all three stay empty when the reply carries no error.
 */
public class MessageResult extends DefaultHandler {

    public String message = "";
    public String text = "";
    public String errorMessage = "";

    private StringBuilder buffer = new StringBuilder();

    private void setError(String value) {
        message = value;
        text = value;
        errorMessage = value;
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        super.characters(ch, start, length);
        buffer.append(ch, start, length);
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);
        buffer.setLength(0);
        if (localName.equalsIgnoreCase("RT_ERROR")) {
            for (int i = 0; i < attributes.getLength(); i++) {
                if (attributes.getQName(i).equalsIgnoreCase("ERROR_MESSAGE"))
                    setError(attributes.getValue(i));
            }
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        super.endElement(uri, localName, qName);
        if (localName.equalsIgnoreCase("Exception"))
            setError(buffer.toString().trim());
        buffer.setLength(0);
    }
}
