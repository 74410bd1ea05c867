package app.lookup;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import app.data.AppGlobals;

/**
 * Reads the account activation result (AcctResult element): its Message goes into AppGlobals as
 * the auth code, which the activation screen passes on to the login screen.
 */
public class LookupListHandler extends DefaultHandler {

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);
        if (localName.equalsIgnoreCase("AcctResult")) {
            for (int i = 0; i < attributes.getLength(); i++) {
                if (attributes.getQName(i).equalsIgnoreCase("Message"))
                    AppGlobals.setAuthCode(attributes.getValue(i));
            }
        }
    }
}
