package com.Fendanix.StudentVUE.ClassWebSites;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads a reply's ClassWebSiteFile elements: the attributes of each one as a map in items.
 * XmlParser.parseClassWebSite returns it; no screen calls that method yet.
 */
public class ClassWebSiteHandler extends DefaultHandler {

    public Context context;
    public List items = new ArrayList();

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);
        if (localName.equalsIgnoreCase("ClassWebSiteFile")) {
            Map<String, String> item = new HashMap<String, String>();
            for (int i = 0; i < attributes.getLength(); i++)
                item.put(attributes.getQName(i), attributes.getValue(i));
            items.add(item);
        }
    }
}
