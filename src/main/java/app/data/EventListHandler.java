/*
 * Collects calendar events from an XML event list through SAX callbacks. The EventLists start tag
 * creates the result list. Each EventList element becomes one CalendarEvent, filled from its
 * attributes and appended at once, so events keep document order.
 */
package app.data;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parses EventList elements into a list of calendar events
 *
 */
public class EventListHandler extends DefaultHandler {

	/**
	 * Null until an EventLists start tag arrives; a second such tag replaces the list and drops
	 * the events read before it.
	 */
	private List eventLists;

	public List getEventLists() {
		return eventLists;
	}
	

	
	/**
	 * Nothing is finished at end tags, because each event is complete once its start tag's
	 * attributes are read.
	 */
	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		super.endElement(uri, localName, qName);
	}
	


	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) { 
		
		if  (qName.equalsIgnoreCase("EventLists")) { // start items list
			this.eventLists = new ArrayList();
		}else if  (qName.equalsIgnoreCase("EventList")) { // map values
			CalendarEvent item = new CalendarEvent();
			int namesLength = attributes.getLength();
			String name = "";
			String  value = "";
			for (int count = 0;count<namesLength; count++) {
				name = attributes.getQName(count);
				value = attributes.getValue(count);
				if (name.equalsIgnoreCase( "Date" )) {
					item.setDate(value);
				}else if (name.equalsIgnoreCase( "Title" )) {
					item.setTitle(value);
				}else if (name.equalsIgnoreCase( "DayType" )) {
					item.setDayType(value);
				}else if (name.equalsIgnoreCase( "StartTime" )) {
					item.setStartTime(value);
				}else if (name.equalsIgnoreCase( "DGU" )) {
					item.setDgu(value);
				}else if (name.equalsIgnoreCase( "AddLinkData" )) {
					item.setAddLinkData(value);
				}else if (name.equalsIgnoreCase( "Icon" )) {
					item.setIcon(value);
				}else if (name.equalsIgnoreCase( "Link" )) {
					item.setLink(value);
				}else if (name.equalsIgnoreCase( "AGU" )) {
					item.setAgu(value);
				}else if (name.equalsIgnoreCase( "ViewType" )) {
					item.setViewType(value);
				}else if (name.equalsIgnoreCase( "EvtDescription" )) {
					item.setDescription(value);
				}
			}
			// Needs the list created by an earlier EventLists tag. Attribute names match ignoring
			// case, and unknown ones are skipped.
			this.getEventLists().add(item);
		}
	}
	


}
