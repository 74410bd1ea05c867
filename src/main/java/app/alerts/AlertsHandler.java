/*
 * Extends MailMessageHandler's parse. Each time a SynergyMailMessageListing starts, it opens a new
 * attachment list, and every AttachmentXML after that is added to the newest list. getItems
 * flattens the message groups from getResponse() and gives the i-th message the i-th attachment
 * list. Both lists are built during the parse, so getItems belongs after parsing ends.
 */
package app.alerts;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import app.attachments.Attachment;
import app.data.MailMessageHandler;
import app.data.SectionGroup;
import mail.MailMessage;

/**
 * Reads the GetPXPMessages reply (PXPMessagesData) as one flat message list: the messages of
 * every SynergyMailMessageListingByStudent group, in document order, as MailMessageHandler reads
 * them, each with the attachments listed as AttachmentXML children of its listing.
 */
public class AlertsHandler extends MailMessageHandler {
    /**
     * One inner list per listing element, in document order. Index i goes to the i-th message of
     * the flattened result.
     */
    private final List<List<Attachment>> attachments = new ArrayList<List<Attachment>>();

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);
        if (localName.equalsIgnoreCase("SynergyMailMessageListing")) {
            attachments.add(new ArrayList<Attachment>());
        } else if (localName.equalsIgnoreCase("AttachmentXML") && !attachments.isEmpty()) {
            Attachment attachment = new Attachment();
            attachment.attachmentGu = attributes.getValue("SmAttachmentGU");
            attachment.documentName = attributes.getValue("DocumentName");
            attachments.get(attachments.size() - 1).add(attachment);
        }
    }

    public List getItems() {
        List items = new ArrayList();
        if (getResponse() != null && getResponse().getMessages() != null) {
            for (Object group : getResponse().getMessages()) {
                if (((SectionGroup) group).getItems() != null) {
                    items.addAll(((SectionGroup) group).getItems());
                }
            }
        }
        // Pairing is by position and stops at the shorter list. With 3 messages and 2 listings,
        // setAttachments is not called on the third message.
        for (int i = 0; i < items.size() && i < attachments.size(); i++) {
            ((MailMessage) items.get(i)).setAttachments(attachments.get(i));
        }
        return items;
    }
}
