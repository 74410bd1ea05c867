package app.attendance;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import mail.FolderListResult;

/**
 * Reads the mail inbox count reply ({@code <SynergyMailInboxCountXML InboxCount="n" .../>}): the
 * InboxCount attribute, and the student's mail settings, which the same element carries with the
 * attributes of the mail data reply's SynergyMailDataXML; the mail settings handler reads them
 * into mailRecipients.
 */
public class AttendanceHandler extends DefaultHandler {

    public int inboxCount;
    public FolderListResult mailRecipients = new FolderListResult();

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);
        if (localName.equalsIgnoreCase("SynergyMailInboxCountXML")) {
            for (int i = 0; i < attributes.getLength(); i++) {
                if (attributes.getQName(i).equalsIgnoreCase("InboxCount")) {
                    try {
                        inboxCount = Integer.parseInt(attributes.getValue(i).trim());
                    } catch (NumberFormatException e) {
                        inboxCount = 0;
                    }
                }
            }
            mailRecipients.startElement(uri, "SynergyMailDataXML", "SynergyMailDataXML", attributes);
        }
    }
}
