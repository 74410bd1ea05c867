package app.data;

import java.util.HashMap;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads a reply's Course elements into a GradebookResult: the attributes of each one as a map in its items.
 * XmlParser.parseSchoolInfo returns it; no screen calls that method yet.
 */
public class GradebookHandler extends DefaultHandler {

    private GradebookResult result = new GradebookResult();

    public GradebookResult getResult() {
        return result;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);
        if (localName.equalsIgnoreCase("Course")) {
            Map<String, String> item = new HashMap<String, String>();
            for (int i = 0; i < attributes.getLength(); i++)
                item.put(attributes.getQName(i), attributes.getValue(i));
            result.items.add(item);
        }
    }
}
