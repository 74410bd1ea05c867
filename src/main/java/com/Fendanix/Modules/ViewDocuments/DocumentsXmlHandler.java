/*
 * SAX callback handler that turns a student documents XML reply into a list of DocumentItem
 * objects plus header flags. startDocument must run first, because it creates the list and text
 * buffer that the other callbacks use. StudentDocuments sets the column flags and student ids,
 * each StudentDocumentData adds one item built only from its attributes, and RT_ERROR records a
 * message.
 */
package com.Fendanix.Modules.ViewDocuments;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class DocumentsXmlHandler  extends DefaultHandler {

	/**
	 * Recreated by each startDocument and filled in document order, one entry per
	 * StudentDocumentData element, duplicates included.
	 */
	public ArrayList documents;
	/**
	 * Stays null unless an RT_ERROR element carries an ERROR_MESSAGE attribute.
	 */
	public String errorMessage;
	
	/// boolean status flags
	public boolean showDocName = false;
	public boolean showDate = false;
	public boolean showDocCat = false;

	/// student guid
	public String studentGU = "";
	public String studentSSY = "";

	///  text buffer and the document being read
	private StringBuilder textBuffer;
	DocumentItem currentDocument;

	public DocumentsXmlHandler() {
	}

	@Override
	public void characters( char[] ch, int start, int length ) throws SAXException {
		super.characters(ch, start, length);
		
		if( ch != null ) {
			
			String data = new String(ch, start, length);
			
			// Whitespace-only chunks are dropped and the rest are trimmed, so text split across
			// callbacks as "a " and "b" is buffered as "ab".
			if( data.trim().length() > 0 ){
				
				String s = data.trim();
				
				textBuffer.append(s);
			}
		}
	}

	public void endElement (String uri, String localName, String name) throws SAXException
	{
		super.endElement(uri, localName, name);

		if( localName.equalsIgnoreCase("RCReportingPeriod") ) {
				
		}
		
		// Runs at every end tag, so the buffer never holds text past the element that produced it,
		// and nothing reads it first.
		textBuffer.setLength(0);
	}
		
	public void startDocument() throws SAXException {
		super.startDocument();
		
		documents = new ArrayList();		
		textBuffer = new StringBuilder();
	} 


	public void startElement( String uri, String localName, String name, Attributes attributes ) throws SAXException {
		
		super.startElement(uri, localName, name, attributes);
		
		int attrCount = attributes.getLength();

		///***** process header values here
		if( localName.equalsIgnoreCase("StudentDocuments") ){

			for( int n=0; n < attrCount; n++ ) {

				String attrName = attributes.getQName(n);
				String attrValue = attributes.getValue(n);

				// Only the value "true", in any case, turns a flag on; any other value turns it
				// off, and a missing attribute leaves the previous value.
				if( attrName.equalsIgnoreCase("showDocNameColumn") ) {

					if( attrValue.equalsIgnoreCase("true") )
						showDocName = true;
					else
						showDocName = false;
				}

				else if( attrName.equalsIgnoreCase("showDocCatColumn") ) {

					if( attrValue.equalsIgnoreCase("true") )
						showDocCat = true;
					else
						showDocCat = false;					
				}

				else if( attrName.equalsIgnoreCase("showDateColumn") ) {

					if( attrValue.equalsIgnoreCase("true") )
						showDate = true;
					else
						showDate = false;					
				}
				
				else if( attrName.equalsIgnoreCase("StudentGU") )
					studentGU = attrValue;

				else if( attrName.equalsIgnoreCase("StudentSSY") )
					studentSSY = attrValue;
			}
		}		
		
		///***** initialize a new object
		if( localName.equalsIgnoreCase("StudentDocumentData") ){
			
			// Fields whose attributes are absent stay null.
			currentDocument = new DocumentItem();

			for( int n=0; n < attrCount; n++ ) {

				String attrName = attributes.getQName(n);
				String attrValue = attributes.getValue(n);

				if( attrName.equalsIgnoreCase("DocumentGU") )
					currentDocument.documentGU = attrValue;

				else if( attrName.equalsIgnoreCase("DocumentComment") )
					currentDocument.comment = attrValue;

				else if( attrName.equalsIgnoreCase("DocumentDate") )
					currentDocument.date = attrValue;

				else if( attrName.equalsIgnoreCase("DocumentFileName") )
					currentDocument.fileName = attrValue;

				else if( attrName.equalsIgnoreCase("DocumentType") )
					currentDocument.type = attrValue;
			}

			// The item is added at its start tag, so child elements never feed into it.
			documents.add( currentDocument );
		}
		
		///***** error processor
		else if( localName.equalsIgnoreCase("RT_ERROR") ){

			for( int n=0; n < attrCount; n++ ) {

				String attrName = attributes.getQName(n);
				String attrValue = attributes.getValue(n);

				if( attrName.equalsIgnoreCase("ERROR_MESSAGE") )
					errorMessage = attrValue;
			}
		}
	}
}
