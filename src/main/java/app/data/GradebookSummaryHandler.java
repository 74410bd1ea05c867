/*
 * Turns each DistrictEvent element into a DistrictEvent and appends it to one result list in
 * document order. Attribute names match in any letter case, unknown ones are skipped, and a
 * missing one leaves that field "".
 */
package app.data;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads the district events of the login reply
 * ({@code <DistrictEvents><DistrictEvent ID Title EventDate Description/></DistrictEvents>})
 * into a GradebookSummaryResult.
 */
public class GradebookSummaryHandler extends DefaultHandler {

    /**
     * Created once per handler and never reset, so parsing a second reply with the same handler
     * adds its events after those of the first.
     */
    private GradebookSummaryResult result = new GradebookSummaryResult();

    public GradebookSummaryResult getResult() {
        return result;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);
        if (localName.equalsIgnoreCase("DistrictEvent")) {
            DistrictEvent event = new DistrictEvent();
            // An element with no attributes still adds an event, with every field "".
            for (int i = 0; i < attributes.getLength(); i++) {
                String name = attributes.getQName(i);
                String value = attributes.getValue(i);
                if (name.equalsIgnoreCase("ID"))
                    event.setId(value);
                else if (name.equalsIgnoreCase("Title"))
                    event.setTitle(value);
                else if (name.equalsIgnoreCase("EventDate"))
                    event.setDate(value);
                else if (name.equalsIgnoreCase("Description"))
                    event.setDescription(value);
            }
            result.getDistrictEvents().add(event);
        }
    }
}
