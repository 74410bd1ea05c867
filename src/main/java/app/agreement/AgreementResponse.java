/*
 * SAX handler that copies up to four attributes of the AckStatment element into one Content
 * object, which the caller reads after parsing. Attribute names are their qualified names, matched
 * without regard to letter case.
 */
package app.agreement;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads the agreement statement reply (GETACKTEXT): the AckStatment element's Title, SubTitle,
 * ButtonText and Text (the HTML) attributes go into content. Absent ones stay "".
 */
public class AgreementResponse extends DefaultHandler {

    public static class Content {
        public String html = "";
        public String title = "";
        public String subtitle = "";
        public String buttonText = "";
    }

    public Content content = new Content();

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);
        // Matches on localName, which SAX fills in only when the parser is namespace-aware.
        if (localName.equalsIgnoreCase("AckStatment")) {
            for (int i = 0; i < attributes.getLength(); i++) {
                String name = attributes.getQName(i);
                String value = attributes.getValue(i);
                // Unknown attributes are skipped. If AckStatment appears twice, the later values
                // overwrite the earlier ones.
                if (name.equalsIgnoreCase("Title"))
                    content.title = value;
                else if (name.equalsIgnoreCase("SubTitle"))
                    content.subtitle = value;
                else if (name.equalsIgnoreCase("ButtonText"))
                    content.buttonText = value;
                else if (name.equalsIgnoreCase("Text"))
                    content.html = value;
            }
        }
    }
}
