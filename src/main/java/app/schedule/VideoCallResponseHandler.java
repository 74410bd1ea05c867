/*
 * Reads a video call XML reply into a VideoCallResponse with SAX. startDocument must create the
 * response and the buffer first. The VideoCallResponse_Model start tag fills the result fields
 * from its attributes. Error text comes from an RT_ERROR attribute or an Exception element body,
 * and whichever appears later overwrites the other.
 */
package app.schedule;

import app.data.AppGlobals;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class VideoCallResponseHandler extends DefaultHandler {

	private StringBuilder text;
	private VideoCallResponse response;

	public VideoCallResponseHandler() {
		super();
	}

	public VideoCallResponse getResponse() {
		return this.response;
	}

	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);

		// Text is used only by the Exception branch. Chunks are kept whole and trimmed at the element end.
		if (ch != null) {
			text.append(ch, start, length);
		}
	}

	public void endElement(String uri, String localName, String name)
			throws SAXException {
		super.endElement(uri, localName, name);

		if (localName.equalsIgnoreCase("Exception")) {
			response.setErrorMessage(text.toString().trim());
		}
		// Clearing the buffer at every end tag stops text from earlier elements from leaking into
		// the Exception message.
		text.setLength(0);
	}

	public void startDocument() throws SAXException {
		super.startDocument();
		text = new StringBuilder();
		response = new VideoCallResponse();
	}

	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {

		super.startElement(uri, localName, name, attributes);
		int len = attributes.getLength();

		if (localName.equalsIgnoreCase("RT_ERROR")) {
			for (int index = 0; index < len; index++) {
				String qName = attributes.getQName(index);
				String value = attributes.getValue(index);

				if (qName.equalsIgnoreCase("ERROR_MESSAGE")) {
					response.setErrorMessage(value);
				}
			}
		} else if (localName.equalsIgnoreCase("VideoCallResponse_Model")) {
			for (int index = 0; index < len; index++) {
				String qName = attributes.getQName(index);
				String value = attributes.getValue(index);

				if (qName.equalsIgnoreCase("Success")) {
					// Success and Code are converted with AppGlobals parseBooleanSafe and
					// parseIntSafe; the other attributes are kept as raw strings, and a repeated
					// attribute keeps its last value.
					response.setSuccess(AppGlobals.parseBooleanSafe(value));
				} else if (qName.equalsIgnoreCase("Code")) {
					response.setCode(AppGlobals.parseIntSafe(value));
				} else if (qName.equalsIgnoreCase("Message")) {
					response.setMessage(value);
				} else if (qName.equalsIgnoreCase("WebURI")) {
					response.setWebUri(value);
				} else if (qName.equalsIgnoreCase("MobileURI")) {
					response.setMobileUri(value);
				}
			}
		}
	}
}
