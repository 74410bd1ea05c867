/*
 * Collects PeriodTotal elements from an XML response into a list through SAX callbacks. The start
 * tag creates a PeriodTotal from its Number and Total attributes, and the matching end tag appends
 * it, so totals keep document order. For example, an element with Number 3 and Total 12 yields one
 * entry holding those two strings.
 */
package app.data;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parses PeriodTotal elements into a list of period totals
 *
 */
public class PeriodTotalHandler extends DefaultHandler {
	
	/**
	 * Made fresh in startDocument, so it is empty rather than null for a document without
	 * PeriodTotal elements.
	 */
	private List periodTotals;
	/**
	 * Shared between the start tag that fills it and the end tag that appends it.
	 */
	private PeriodTotal currentPeriodTotal;
	private StringBuilder textBuffer;
	
	public PeriodTotalHandler() {
		super();
	}
	
	public List getPeriodTotals() {
		return periodTotals;
	}
	
	/* (non-Javadoc)
	 * @see org.xml.sax.helpers.DefaultHandler#characters(char[], int, int)
	 */
	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		super.characters(ch, start, length);
		if (ch !=  null) {
			String read = new String(ch, start, length);
			// Whitespace-only chunks are dropped and the rest are trimmed before appending, so
			// text split across chunks loses the spaces at the chunk edges.
			if (read.trim().length() > 0) {
				this.textBuffer.append(read.trim());
			}
		}
	}
	
	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		super.endElement(uri, localName, qName);
		if (periodTotals != null) {
			if (localName.equalsIgnoreCase("PeriodTotal")) {
				this.periodTotals.add(this.currentPeriodTotal);
			}
		}
		// Cleared at every end tag, so the buffer holds only text read since the last one.
		this.textBuffer.setLength(0);
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		this.periodTotals = new ArrayList();
		this.textBuffer = new StringBuilder();
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes)
			throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		int count = 0;
		String name = "";
		String  value = "";
		int namesLength = attributes.getLength();
		if (localName.equalsIgnoreCase("PeriodTotal")) {
			currentPeriodTotal = new PeriodTotal();
			for (count = 0;count<namesLength; count++) {
				name = attributes.getQName(count);
				value = attributes.getValue(count);
				if (name.equalsIgnoreCase( "Number" )) {
					this.currentPeriodTotal.setNumber(value);
				}else if (name.equalsIgnoreCase( "Total" )) {
					this.currentPeriodTotal.setTotal(value);
				}
			}
		}
	}

}
