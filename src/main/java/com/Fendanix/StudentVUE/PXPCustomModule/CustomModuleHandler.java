/*
 * Builds a flat list of module sections from SAX events. The handler keeps the module it opened
 * last, and each ModuleRecord that follows is added to that module. Because all state lives in the
 * instance, each parse needs a new handler.
 */
package com.Fendanix.StudentVUE.PXPCustomModule;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import app.data.NameValueRecord;
import app.modules.ModuleSection;

/**
 * Reads the custom module records reply
 * ({@code <AllModuleRecordData><PXPUserDefinedModule ModuleGU Title><ModuleRecord RecordGU Title/></PXPUserDefinedModule></AllModuleRecordData>}):
 * one ModuleSection per module, whose items hold one NameValueRecord per record (label = Title,
 * value = RecordGU).
 */
public class CustomModuleHandler extends DefaultHandler {

    /**
     * Sections are added in document order; getItems returns this same list while parsing or after
     * it.
     */
    private ArrayList items = new ArrayList();
    /**
     * No endElement is handled, so this field stays set after a module's end tag and takes every
     * later ModuleRecord until the next module opens. ModuleRecord elements that come before any
     * module are ignored.
     */
    private ModuleSection section;

    public ArrayList getItems() {
        return items;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);
        if (localName.equalsIgnoreCase("PXPUserDefinedModule")) {
            section = new ModuleSection();
            String title = attributes.getValue("Title");
            // A module with no Title attribute keeps the title that ModuleSection starts with.
            if (title != null)
                section.title = title;
            items.add(section);
        } else if (localName.equalsIgnoreCase("ModuleRecord") && section != null) {
            NameValueRecord record = new NameValueRecord();
            for (int i = 0; i < attributes.getLength(); i++) {
                String name = attributes.getQName(i);
                // Attribute names are matched without regard to case, and other attributes are
                // ignored. A record that lacks Title or RecordGU is still added, with that field
                // unset.
                if (name.equalsIgnoreCase("Title"))
                    record.setLabel(attributes.getValue(i));
                else if (name.equalsIgnoreCase("RecordGU"))
                    record.setValue(attributes.getValue(i));
            }
            section.items.add(record);
        }
    }
}
