/*
 * SAX handler that fills a CourseRecord from a schedule response. It reuses the record's fields:
 * term index as name, term index name as code, error messages as grade, and the additional-staff
 * flag as comment. startDocument must run first, because it creates both the buffer and the
 * result.
 */
package app.data;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ScheduleXmlHandler extends DefaultHandler {

	/**
	 * Recreated for each parsed document, so getResult returns the latest parse.
	 */
	private CourseRecord result;
	private StringBuilder textBuffer;

	public CourseRecord getResult(){
		return result;
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
		// Text may arrive in several chunks. They are kept whole and trimmed at the element end.
		if(ch!=null){
			textBuffer.append(ch,start,length);
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);
		if(localName.equalsIgnoreCase("Exception")){
			// Text from an Exception element overwrites any grade set from attributes earlier.
			result.setGrade(textBuffer.toString().trim());
		} 

		// The buffer is cleared at every end tag, so it holds only text read since the last
		// element closed.
		textBuffer.setLength(0);
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		textBuffer=new StringBuilder();
		result=new CourseRecord();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		int iCount = attributes.getLength();

		// On an RT_ERROR element, only its ERROR_MESSAGE attribute is kept, in the grade field.
		if ( localName.equalsIgnoreCase("RT_ERROR") )
		{
			for (int i = 0; i < iCount; i++) {
				String qname = attributes.getQName(i);
				String value = attributes.getValue(i);
				
				if(qname.equalsIgnoreCase("ERROR_MESSAGE")){
					result.setGrade(value);
				}
			}			
		}
		else
		{
			// Elements other than StudentClassSchedule and RT_ERROR contribute nothing from their
			// attributes.
			if ( !localName.equalsIgnoreCase("StudentClassSchedule"))
				return;
			for (int i = 0; i < iCount; i++) {
				String qname = attributes.getQName(i);
				String value = attributes.getValue(i);
				
				if(qname.equalsIgnoreCase("TermIndex")){
					result.setName(value);
				} else if(qname.equalsIgnoreCase("TermIndexName")){
					result.setCode(value);
				} else if(qname.equalsIgnoreCase("ErrorMessage")) {
					result.setGrade(value);
				} else if(qname.equalsIgnoreCase("IncludeAdditionalStaffWhenEmailingTeachers")) {
					result.setComment(value);
				}
			}
		}
	}
}
