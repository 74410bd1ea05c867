/*
 * Holds the parsed mail listing: an error message, the SynergyMail support flag, and the mailboxes
 * whose items are the messages.
 */
package app.data;

import java.util.List;

/**
 * Wrapper for mail message listings
 *
 */
public class MailResponse {
	/**
	 * Starts empty rather than null, so a response without an error reports an empty string.
	 */
	String errorMessage = "";
	boolean supportingSynergyMail;
	/**
	 * Stays null when the document had no SynergyMailMessageListingByStudents element.
	 */
	List messages;

	public String getErrorMessage() {
		return errorMessage;
	}

	public List getMessages() {
		return messages;
	}

	public boolean isSupportingSynergyMail() {
		return supportingSynergyMail;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public void setMessages(List messages) {
		this.messages = messages;
	}

	public void setSupportingSynergyMail(boolean supportingSynergyMail) {
		this.supportingSynergyMail = supportingSynergyMail;
	}
	
}
