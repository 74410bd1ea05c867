/*
 * Turns each ParentAcknowledgement element of a SAX-parsed reply into an AcknowledgmentRecord
 * appended to items, in document order. startDocument replaces the list so each parse starts
 * empty. Element and attribute names are compared ignoring case. Only the element's attributes are
 * read, so its child elements and text play no part.
 */
package com.Fendanix.Modules.Acknowledgment;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads the acknowledgements reply: one AcknowledgmentRecord in items for each
 * ParentAcknowledgement element inside ParentAcknowledgementMain.
 */
public class AcknowledgmentHandler extends DefaultHandler {

    public List items = new ArrayList();

    @Override
    public void startDocument() throws SAXException {
        super.startDocument();
        // Records from an earlier parse with the same handler are dropped here.
        items = new ArrayList();
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);
        if (localName.equalsIgnoreCase("ParentAcknowledgement")) {
            AcknowledgmentRecord record = new AcknowledgmentRecord();
            // Each attribute matches at most one branch of the else-if chain. Unlisted names are
            // ignored, leaving the record's default of "" or false, and viewed is never set from
            // the reply.
            for (int i = 0; i < attributes.getLength(); i++) {
                String name = attributes.getQName(i);
                String value = attributes.getValue(i);
                // For the four flags, Boolean.parseBoolean gives true only for "true" in any case.
                // So "True" sets a flag, while "1", "yes" or an empty value leave it false.
                if (name.equalsIgnoreCase("Title"))
                    record.title = value;
                else if (name.equalsIgnoreCase("Date"))
                    record.date = value;
                else if (name.equalsIgnoreCase("Description"))
                    record.description = value;
                else if (name.equalsIgnoreCase("FileName"))
                    record.fileName = value;
                else if (name.equalsIgnoreCase("PersonAtcDocGU"))
                    record.documentGu = value;
                else if (name.equalsIgnoreCase("PxpCfgAckGU"))
                    record.pxpCfgAckGu = value;
                else if (name.equalsIgnoreCase("YesText"))
                    record.yesText = value;
                else if (name.equalsIgnoreCase("NoText"))
                    record.noText = value;
                else if (name.equalsIgnoreCase("SkipText"))
                    record.skipText = value;
                else if (name.equalsIgnoreCase("ViewRequired"))
                    record.viewRequired = Boolean.parseBoolean(value);
                else if (name.equalsIgnoreCase("SignatureRequired"))
                    record.signatureRequired = Boolean.parseBoolean(value);
                else if (name.equalsIgnoreCase("HideNo"))
                    record.hideNo = Boolean.parseBoolean(value);
                else if (name.equalsIgnoreCase("HideSkip"))
                    record.hideSkip = Boolean.parseBoolean(value);
            }
            // Added even when no attribute was recognised, so every matching element yields
            // exactly one record.
            items.add(record);
        }
    }
}
