package app.scheduleinfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads a reply's ScheduleInfo elements: the attributes of each one as a map in items.
 * XmlParser.parseGroups returns it; no screen calls that method yet.
 */
public class ScheduleInfoHandler extends DefaultHandler {

    public List items = new ArrayList();

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);
        if (localName.equalsIgnoreCase("ScheduleInfo")) {
            Map<String, String> item = new HashMap<String, String>();
            for (int i = 0; i < attributes.getLength(); i++)
                item.put(attributes.getQName(i), attributes.getValue(i));
            items.add(item);
        }
    }
}
