package app.data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads a reply's Profile elements: the attributes of each one as a map in items.
 * XmlParser.parseProfile returns it; no screen calls that method yet.
 */
public class ProfileHandler extends DefaultHandler {

    public List items = new ArrayList();

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);
        if (localName.equalsIgnoreCase("Profile")) {
            Map<String, String> item = new HashMap<String, String>();
            for (int i = 0; i < attributes.getLength(); i++)
                item.put(attributes.getQName(i), attributes.getValue(i));
            items.add(item);
        }
    }
}
