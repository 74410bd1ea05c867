/*
 * SAX handler that fills one CourseInfoResult. The file name or the error message comes from
 * attributes, and the content comes from the text of a Base64Code element. Text is buffered
 * between element boundaries and reset at every start and end tag, so only the characters directly
 * inside Base64Code are kept.
 */
package app.courseinfo;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads the SynergyMailGetAttachment reply: AttachmentXML (DocumentName) with its Base64Code
 * text, or RT_ERROR (ERROR_MESSAGE).
 */
public class CourseInfoHandler extends DefaultHandler {
    private CourseInfoResult result = new CourseInfoResult();
    private StringBuilder text = new StringBuilder();

    public CourseInfoResult getResult() {
        return result;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        // Clearing here drops any text seen before this element opened, such as whitespace between
        // tags.
        text.setLength(0);
        if (localName.equalsIgnoreCase("AttachmentXML") && attributes.getValue("DocumentName") != null) {
            result.fileName = attributes.getValue("DocumentName");
        } else if (localName.equalsIgnoreCase("RT_ERROR") && attributes.getValue("ERROR_MESSAGE") != null) {
            result.errorMessage = attributes.getValue("ERROR_MESSAGE");
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        text.append(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        if (localName.equalsIgnoreCase("Base64Code")) {
            // Trimmed so the whitespace and line breaks around the element's text do not enter the
            // base64 content.
            result.content = text.toString().trim();
        }
        text.setLength(0);
    }
}
