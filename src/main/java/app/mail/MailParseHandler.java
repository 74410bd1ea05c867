/*
 * Gathers the trimmed text of every EmailAddress element into mailBody.guids, in document order.
 * It does not call the DefaultHandler super methods; its only state is the text buffer and the
 * current MailBody.
 */
package app.mail;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads the SynergyMailGetRecipientAddressing reply: the e-mail addresses (EmailAddress elements)
 * under which a staff member can be mailed.
 */
public class MailParseHandler extends DefaultHandler {

    public static class MailBody {
        public List<String> guids = new ArrayList<String>();
    }

    /**
     * Null until parsing starts; startDocument replaces it, so each parse yields a new list.
     */
    public MailBody mailBody;
    private StringBuilder text = new StringBuilder();

    @Override
    public void startDocument() throws SAXException {
        mailBody = new MailBody();
    }

    @Override
    public void startElement(String uri, String localName, String qName, org.xml.sax.Attributes attributes) throws SAXException {
        text.setLength(0);
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        text.append(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        // Whitespace-only addresses are dropped; duplicates are kept.
        if (localName.equalsIgnoreCase("EmailAddress") && text.toString().trim().length() > 0) {
            mailBody.guids.add(text.toString().trim());
        }
        text.setLength(0);
    }
}
