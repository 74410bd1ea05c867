/*
 * Turns a response document into a VelneRexData through SAX callbacks. startDocument creates fresh
 * state. startElement builds room types, records and the class-record update from attributes.
 * endElement commits the room-type and record lists to the result when their wrapper closes, and
 * takes Exception text from the character buffer. The handler keeps its state in fields across
 * callbacks, so one instance serves one parse at a time, and getResult returns the last document's
 * data.
 */
package app.velnerex;

import app.data.AppGlobals;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler that builds one VelneRexData per document. Elements are matched by local name
 * ignoring case, so the parser must report local names; attributes are matched by qualified name
 * with exact case.
 */
public class VelneRexXmlParser extends DefaultHandler {
	/**
	 * Null until startDocument runs, so getResult before any parse returns null.
	 */
	VelneRexData result;
	List records;
	List roomTypes;
	/**
	 * Holds character data gathered since the last end tag; endElement clears it.
	 */
	private StringBuilder textBuffer;
	public VelneRexData getResult() {
		return result;
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		super.characters(ch, start, length);
		if (ch != null) {
			// Each chunk is appended as it arrives, whitespace included; the gathered text is
			// trimmed once when the element closes.
			textBuffer.append(ch, start, length);
		}
	}
	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		super.endElement(uri, localName, qName);
		// The buffer holds all text since the previous end tag, including whitespace before the
		// Exception start tag; trim removes it, so "  Timeout " is stored as "Timeout".
		if (localName.equalsIgnoreCase("Exception")){
			result.setErrorMessage(textBuffer.toString().trim());
		}
		else if (localName.equalsIgnoreCase("VelneRexRoomTypes")){
			// The list is set by reference; a later VelneRexRoomTypes start puts a new list in the
			// field and leaves the committed one intact.
			if (result != null) {
				result.setRoomTypes(roomTypes);
			}
		}
		else if (localName.equalsIgnoreCase("StudentVelneRexRecords")){
			if (result != null) {
				result.setRecords(records);
			}
		}
		// Clearing after every end tag keeps one element's text from leaking into the next
		// element's.
		textBuffer.setLength(0);
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		result = new VelneRexData();
		// Fresh lists here give room-type or record elements outside a wrapper a list to append
		// to, but they reach the result only through a closing wrapper tag.
		records = new ArrayList();
		roomTypes = new ArrayList();
		textBuffer = new StringBuilder();
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		int length = attributes.getLength();
		if (localName.equalsIgnoreCase("StudentVelneRexXML")){
			for (int c = 0; c < length; c++) {
				String attrKey = attributes.getQName(c);
				String attrValue = attributes.getValue(c);
				switch (attrKey) {
					case "StudentGU": {
						result.setStudentGu(attrValue);
					}
				}
			}
		}
		else if (localName.equalsIgnoreCase("VelneRexRoomSetup")){
			for (int c = 0; c < length; c++) {
				String attrKey = attributes.getQName(c);
				String attrValue = attributes.getValue(c);
				switch (attrKey) {
					case "VelneRexMaxDaysForFuturePass": {
						result.setMaxDaysForFuturePass(AppGlobals.parseIntSafe(attrValue));
					}
				}
			}
		}
		else if (localName.equalsIgnoreCase("VelneRexRoomTypes")){
			// A new list per wrapper, so two wrappers each commit only their own entries.
			roomTypes = new ArrayList();
		}
		else if (localName.equalsIgnoreCase("VelneRexRoomType")){
			VelneRexRoomType velneRexRoomType = new VelneRexRoomType();
			for (int c = 0; c < length; c++) {
				String attrKey = attributes.getQName(c);
				String attrValue = attributes.getValue(c);
				switch (attrKey) {
					case "RoomGU": {
						velneRexRoomType.setRoomGu(attrValue);
						break;
					}
					case "RoomName": {
						velneRexRoomType.setRoomName(attrValue);
						break;
					}
					case "MaxStudents": {
						velneRexRoomType.setMaxStudents(AppGlobals.parseIntSafe(attrValue));
						break;
					}
					case "VelneRexColor": {
						velneRexRoomType.setColor(AppGlobals.parseColor(attrValue));
						break;
					}
					case "ApprovalRequired": {
						velneRexRoomType.setApprovalRequired(AppGlobals.parseBooleanSafe(attrValue));
						break;
					}
					case "MaxMinutes": {
						velneRexRoomType.setMaxMinutes(AppGlobals.parseIntSafe(attrValue));
						break;
					}
				}
			}
			// Added after all attributes are read; missing attributes keep the VelneRexRoomType
			// defaults of empty strings, 0 and false.
			roomTypes.add(velneRexRoomType);
		}
		else if (localName.equalsIgnoreCase("StudentVelneRexRecords")){
			records = new ArrayList();
		}
		else if (localName.equalsIgnoreCase("StudentVelneRexRecord")){
			VelneRexRecord velneRexRecord = new VelneRexRecord();
			for (int c = 0; c < length; c++) {
				String attrKey = attributes.getQName(c);
				String attrValue = attributes.getValue(c);
				switch (attrKey) {
					case "EpcStuVelnerexGU": {
						velneRexRecord.setEpcStuVelnerexGu(attrValue);
						break;
					}
					case "ChangeDateTimeStamp": {
						velneRexRecord.setChangeDateTimeStamp(AppGlobals.parseDate(attrValue));
						break;
					}
					case "AddIDStamp": {
						velneRexRecord.setAddIdStamp(attrValue);
						break;
					}
					case "CheckOutDatetime": {
						velneRexRecord.setCheckOutDatetime(AppGlobals.parseDate(attrValue));
						break;
					}
					case "StudentSSY": {
						velneRexRecord.setStudentSsy(attrValue);
						break;
					}
					// The attribute name must match exactly as spelled here, so
					// "ApprovedByStaffGU" would be ignored.
					case "ApprovedbyStaffgu": {
						velneRexRecord.setApprovedByStaffGu(attrValue);
						break;
					}
					case "ChangeIDStamp": {
						velneRexRecord.setChangeIdStamp(attrValue);
						break;
					}
					case "AddDateTimeStamp": {
						velneRexRecord.setAddDateTimeStamp(AppGlobals.parseDate(attrValue));
						break;
					}
					case "CheckInDatetime": {
						velneRexRecord.setCheckInDatetime(AppGlobals.parseDate(attrValue));
						break;
					}
					case "CheckInReason": {
						velneRexRecord.setCheckInReason(attrValue);
						break;
					}
					case "VelneRexColor": {
						velneRexRecord.setVelneRexColor(AppGlobals.parseColor(attrValue));
						break;
					}
					case "ApprovalDate": {
						velneRexRecord.setApprovalDate(AppGlobals.parseDate(attrValue));
						break;
					}
					case "ActualEndDate": {
						velneRexRecord.setActualEndDate(AppGlobals.parseDate(attrValue));
						break;
					}
					case "IssueDate": {
						velneRexRecord.setIssueDate(AppGlobals.parseDate(attrValue));
						break;
					}
					case "Status": {
						// Maps the one-letter code to the enum, with exact case; for example "Q"
						// gives IN_QUEUE, while "q" or any other value leaves status unset.
						switch (attrValue){
							case "A": {
								velneRexRecord.setStatus(VelneRexStatus.APPROVED);
								break;
							}
							case "D": {
								velneRexRecord.setStatus(VelneRexStatus.DELETE);
								break;
							}
							case "Q": {
								velneRexRecord.setStatus(VelneRexStatus.IN_QUEUE);
								break;
							}
							case "W": {
								velneRexRecord.setStatus(VelneRexStatus.WAIT);
								break;
							}
							case "P": {
								velneRexRecord.setStatus(VelneRexStatus.PENDING);
								break;
							}
							case "C": {
								velneRexRecord.setStatus(VelneRexStatus.CLOSED);
								break;
							}
							case "R": {
								velneRexRecord.setStatus(VelneRexStatus.REJECT);
								break;
							}
						}
						break;
					}
					case "ProjectedEndDate": {
						velneRexRecord.setProjectedEndDate(AppGlobals.parseDate(attrValue));
						break;
					}
					case "StationName": {
						velneRexRecord.setStationName(attrValue);
						break;
					}
					case "StaffGU": {
						velneRexRecord.setStaffGu(attrValue);
						break;
					}
					case "RoomName": {
						velneRexRecord.setRoomName(attrValue);
						break;
					}
					case "Notes": {
						velneRexRecord.setNotes(attrValue);
						break;
					}
					case "RoomGU": {
						velneRexRecord.setRoomGu(attrValue);
						break;
					}
					case "WhoRequested": {
						velneRexRecord.setWhoRequested(attrValue);
						break;
					}
					case "SectionGU": {
						velneRexRecord.setSectionGu(attrValue);
						break;
					}
				}
			}
			// Records are appended in document order, which is the row order the adapter shows.
			records.add(velneRexRecord);
		}
		else if (localName.equalsIgnoreCase("UpdateClassRecord")){
			// Each UpdateClassRecord element replaces any earlier one on the result.
			ClassRecordUpdate record = new ClassRecordUpdate();
			for (int i = 0; i < length; i++) {
				String attrKey = attributes.getQName(i);
				String attrValue = attributes.getValue(i);
				switch (attrKey) {
					case "Result": {
						record.setResult(attrValue);
						break;
					}
					case "ClassRecord": {
						record.setClassRecord(attrValue);
						break;
					}
				}
			}
			result.setClassRecordUpdate(record);
		}
		else if (localName.equalsIgnoreCase("RT_ERROR")) {
			for (int in = 0; in < length; in++) {
				String attrKey = attributes.getQName(in);
				String attrValue = attributes.getValue(in);
				// Unlike the other attribute switches, this name is compared ignoring case; the
				// value overwrites errorMessage, as a later Exception element would.
				if (attrKey.equalsIgnoreCase("ERROR_MESSAGE")) {
					if (result != null) result.setErrorMessage(attrValue);
				}
			}
		}
	}

}
