/*
 * Collects DocumentInfo entries from a document-list XML response with SAX. Each DocumentData
 * element adds one entry filled from its attributes, and an RT_ERROR element stores its
 * ERROR_MESSAGE attribute. Element text is never read. The list is created in startDocument, so
 * getDocuments returns null until parsing begins.
 */
package app.files;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class DocumentListHandler extends DefaultHandler
{
	List documents;
	String errorMessage;
	
	public List getDocuments()
	{
		return documents;
	}
	
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException
	{
		super.characters(ch, start, length);
	}
	
	@Override
	public void endElement(String uri, String localName, String name)
			throws SAXException
	{
		super.endElement(uri, localName, name);
	}
	
	@Override
	public void startDocument() throws SAXException
	{
		super.startDocument();
		documents = new ArrayList();
	}
	
	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException
	{
		super.startElement(uri, localName, name, attributes);
		
		// Attribute names are matched ignoring case. Unrecognized attributes are skipped, and
		// missing ones leave their field at its default. Repeated DocumentData elements each add
		// their own entry.
		if(localName.equalsIgnoreCase("DocumentData"))
		{
			DocumentInfo info = new DocumentInfo();
			int len = attributes.getLength();

			for(int i = 0; i < len; i++)
			{
				String qName = attributes.getQName(i);
				String value = attributes.getValue(i);

				if(qName.equalsIgnoreCase("DocumentGU"))
				{
					info.documentGu = value;
				}
				else if(qName.equalsIgnoreCase("FileName"))
				{
					info.fileName = value;
				}
				else if(qName.equalsIgnoreCase("Category"))
				{
					info.category = value;
				}
				else if(qName.equalsIgnoreCase("DocType"))
				{
					info.docType = value;
				}
				else if(qName.equalsIgnoreCase("UploadDate"))
				{
					info.uploadDate = value;
				}
				else if(qName.equalsIgnoreCase("DocumentID"))
				{
					info.documentId = value;
				}
			}
			documents.add(info);
		}
		
		
		if(localName.equalsIgnoreCase("RT_ERROR"))
		{
			int len = attributes.getLength();

			for(int i = 0; i < len; i++)
			{
				String qName = attributes.getQName(i);
				String value = attributes.getValue(i);

				if(qName.equalsIgnoreCase("ERROR_MESSAGE"))
				{
					errorMessage = value;
				}
			}
			
		}
	}
}
