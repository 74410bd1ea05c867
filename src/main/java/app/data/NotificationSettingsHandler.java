/*
 * Turns the notification attributes of a ChildList element into a DisplaySettings object through
 * SAX callbacks. A fresh settings object is made at the start of each document. Each recognised
 * attribute sets one flag on it, and flags whose attributes never appear keep the values
 * DisplaySettings starts with.
 */
package app.data;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads the notification flags of a ChildList element into display settings
 *
 */
public class NotificationSettingsHandler extends DefaultHandler {

	DisplaySettings settings;
	
	/**
	 * Null until startDocument has run.
	 */
	public DisplaySettings getSettings() {
		return settings;
	}



	/* (non-Javadoc)
	 * @see org.xml.sax.helpers.DefaultHandler#startDocument()
	 */
	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		settings = new DisplaySettings();
		
	}



	/* (non-Javadoc)
	 * @see org.xml.sax.helpers.DefaultHandler#startElement(java.lang.String, java.lang.String, java.lang.String, org.xml.sax.Attributes)
	 */
	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		int namesLength = attributes.getLength();

		// The element is matched by local name, while the attributes below are matched by
		// qualified name.
		if (localName.equalsIgnoreCase( "ChildList" ) ) {
			String name = "";
			String  value = "";
			for (int count = 0;count<namesLength; count++) {
				name = attributes.getQName(count);
				value = attributes.getValue(count);
				
				// Each flag is false only for the value "false", ignoring case; any other value,
				// including empty, sets it true. Setter names differ from the attributes:
				// Attendance sets show-name and GB sets show-phone.
				if (name.equalsIgnoreCase( "Show_Notification_Attendance" )) {
					if (value.equalsIgnoreCase( "false" )) {
						settings.setShowName(false);
					}else {
						settings.setShowName(true);
					}
				}
				
				if (name.equalsIgnoreCase( "Show_Notification_GB" )) {
					if (value.equalsIgnoreCase( "false" )) {
						settings.setShowPhone(false);
					}else {
						settings.setShowPhone(true);
					}
				}
				
				// Unlike the equalsIgnoreCase checks inside, contains is case-sensitive. It turns
				// debug mode on whenever the name includes either text, even for a longer name
				// that sets neither flag below.
				if (name.contains("Show_Notification_Grade") || name.contains("Show_Notification_Assignment")) {
					settings.setDebugMode(true);
					// Grade sets the show-extn flag and Assignment sets the show-email flag.
					if (name.equalsIgnoreCase( "Show_Notification_Grade" )) {
						if (value.equalsIgnoreCase( "false" )) {
							settings.setShowExtn(false);
						}else {
							settings.setShowExtn(true);
						}
					}
					
					if (name.equalsIgnoreCase( "Show_Notification_Assignment" )) {
						if (value.equalsIgnoreCase( "false" )) {
							settings.setShowEmail(false);
						}else {
							settings.setShowEmail(true);
						}
					}
				}
				// Health sets the show-grade flag and Discipline sets the show-title flag.
				if (name.equalsIgnoreCase( "Show_Notification_Health" )) {
					if (value.equalsIgnoreCase( "false" )) {
						settings.setShowGrade(false);
					}else {
						settings.setShowGrade(true);
					}
				}
				
				if (name.equalsIgnoreCase( "Show_Notification_Discipline" )) {
					if (value.equalsIgnoreCase( "false" )) {
						settings.setShowTitle(false);
					}else {
						settings.setShowTitle(true);
					}
				}
			}
		}
		
	}

	
}
