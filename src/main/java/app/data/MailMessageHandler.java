/*
 * Builds a MailResponse from a mail-listing XML response through SAX callbacks. Start tags create
 * the containers and fill each message from its attributes, and character data is gathered into a
 * buffer. End tags move finished parts upward: the message list into the current mailbox, the
 * mailbox into the mailbox list, and that list into the response. Error text comes either from an
 * RT_ERROR attribute or from the text of an Exception element. Elements are matched by local name,
 * so the parser must report local names, while attributes are matched by qualified name.
 */
package app.data;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Handles parsing the response from the mail message list
 *
 */
public class MailMessageHandler extends DefaultHandler {
	
	/**
	 * Messages of the current mailbox; a new list is made at each SynergyMailMessageListings start
	 * tag, so each mailbox gets its own.
	 */
	private List messages;
	/**
	 * One SectionGroup per student, created at the SynergyMailMessageListingByStudents start tag.
	 */
	private List mailboxes;
	/**
	 * Holds the text of the current element. It is cleared at every end tag, so only text
	 * read since the previous end tag remains.
	 */
	private StringBuilder textBuffer;
	private mail.MailMessage currentMessage;
	/**
	 * Its title holds the StudentGU attribute and its items hold the message list.
	 */
	private SectionGroup currentMailbox;
	private MailResponse response;
	
	

	/**
	 * Created in startDocument, so it is null only before parsing begins.
	 */
	public MailResponse getResponse() {
		return response;
	}
	
	/* (non-Javadoc)
	 * @see org.xml.sax.helpers.DefaultHandler#characters(char[], int, int)
	 */
	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		super.characters(ch, start, length);
		if (ch !=  null) {
			// Each chunk is appended as delivered, so spaces at chunk edges are kept.
			// The whole text is trimmed where it is used.
			this.textBuffer.append(ch, start, length);
		}
	}

	
	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		super.endElement(uri, localName, qName);
		if (this.response != null) {
			// Takes the trimmed text gathered since the previous end tag, overwriting any message
			// set earlier from RT_ERROR.
			if (localName.equalsIgnoreCase("Exception")) { // error report
				String error = this.textBuffer.toString().trim();
				response.setErrorMessage(error);
			}else if (localName.equalsIgnoreCase("SynergyMailMessageListings")) {
				// Runs at the listings end tag, after every message inside was added at its own
				// start tag.
				this.currentMailbox.setItems(messages);
			}else if (localName.equalsIgnoreCase("SynergyMailMessageListingByStudent")) {
				this.mailboxes.add(this.currentMailbox);
			}else if (localName.equalsIgnoreCase("SynergyMailMessageListingByStudents")) {
				this.response.setMessages(this.mailboxes);
			}
		}
		// Cleared after every end tag, including ones not handled above, so one element's text
		// does not carry into the next.
		this.textBuffer.setLength(0);
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		// The buffer and response are made fresh per document, so each parse starts from an empty
		// buffer and a new result.
		this.textBuffer = new StringBuilder();
		this.response = new MailResponse();
	}
	
	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		int count = 0;
		String name = "";
		String  value = "";
		int namesLength = attributes.getLength();
		if  (localName.equalsIgnoreCase("RT_ERROR")) {
			for (count = 0;count<namesLength; count++) {
				name = attributes.getQName(count);
				value = attributes.getValue(count);
				if (name.equalsIgnoreCase( "ERROR_MESSAGE" )) {
					this.response.setErrorMessage(value);
				}
			}
		}else if  (localName.equalsIgnoreCase("PXPMessagesData")) {
			for (count = 0;count<namesLength; count++) {
				name = attributes.getQName(count);
				value = attributes.getValue(count);
				if (name.equalsIgnoreCase( "SupportingSynergyMail" )) {
					this.response.setSupportingSynergyMail(AppGlobals.parseBooleanSafe(value));
				}
			}
		}else if (localName.equalsIgnoreCase("SynergyMailMessageListingByStudents")) {
			this.mailboxes = new ArrayList();
		}else if (localName.equalsIgnoreCase("SynergyMailMessageListingByStudent")) {
			this.currentMailbox = new SectionGroup();
			for (count = 0;count<namesLength; count++) {
				name = attributes.getQName(count);
				value = attributes.getValue(count);
				if (name.equalsIgnoreCase( "StudentGU" )) {
					this.currentMailbox.setTitle(value);
				}
			}
		}else if (localName.equalsIgnoreCase("SynergyMailMessageListings")) {
			this.messages = new ArrayList();
		}else if (localName.equalsIgnoreCase("SynergyMailMessageListing")) {
			currentMessage = new mail.MailMessage();
			// A message is filled and kept only inside a listings element; otherwise it is created
			// and dropped.
			if (messages !=  null) {
				for (count = 0;count<namesLength; count++) {
					name = attributes.getQName(count);
					value = attributes.getValue(count);
					if (name.equalsIgnoreCase( "IconURL" )) {
						this.currentMessage.setIconUrl(value);
					}else if (name.equalsIgnoreCase( "ID" )) {
						this.currentMessage.setId(value);
					}else if (name.equalsIgnoreCase( "BeginDate" )) {
						// The raw text is always kept, so the message still has a begin value when
						// date parsing fails.
						this.currentMessage.setBeginDateText(value);
						DateFormat formatter = null;
						// Values longer than ten characters, the length of MM/dd/yyyy, are taken
						// to include a time. A 19-character value uses the date-time pattern, and
						// a 10-character one uses the date-only pattern.
						if (value.length() > 10) {
							formatter = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");// sets a formatter to use
						}else {
							formatter = new SimpleDateFormat("MM/dd/yyyy");// sets a formatter to use
						}
						try {
							// On a ParseException the begin date stays unset and parsing
							// continues.
							Date date = formatter.parse(value);
							this.currentMessage.setBeginDate(date);
						} catch (ParseException e) {
						}
						
					}else if (name.equalsIgnoreCase( "Type" )) {
						this.currentMessage.setType(value);
					}else if (name.equalsIgnoreCase( "Subject" )) {
						this.currentMessage.setSubject(value);
					}else if (name.equalsIgnoreCase( "Content" )) {
						this.currentMessage.setContent(value);
					}else if (name.equalsIgnoreCase( "Read" )) {
						this.currentMessage.setRead(AppGlobals.parseBooleanSafe(value));
					}else if (name.equalsIgnoreCase( "Deletable" )) {
						this.currentMessage.setDeletable(AppGlobals.parseBooleanSafe(value));
					}else if (name.equalsIgnoreCase( "From" )) {
						this.currentMessage.setFrom(value);
					}else if (name.equalsIgnoreCase( "SubjectNoHTML" )) {
						this.currentMessage.setSubjectNoHtml(value);
					}else if (name.equalsIgnoreCase( "Module" )) {
						this.currentMessage.setModule(value);
					}else if (name.equalsIgnoreCase( "Email" )) {
						this.currentMessage.setEmail(value);
					}
				}
				messages.add(this.currentMessage);
			}
		}
	}

}
