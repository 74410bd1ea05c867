package app.records;

import java.util.HashMap;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads a reply's Record elements into a RecordResult: the attributes of each one as a map in its items.
 * XmlParser.parseRecordSet returns it; no screen calls that method yet.
 */
public class RecordHandler extends DefaultHandler {

    private RecordResult result = new RecordResult();

    public RecordResult getResult() {
        return result;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);
        if (localName.equalsIgnoreCase("Record")) {
            Map<String, String> item = new HashMap<String, String>();
            for (int i = 0; i < attributes.getLength(); i++)
                item.put(attributes.getQName(i), attributes.getValue(i));
            result.items.add(item);
        }
    }
}
