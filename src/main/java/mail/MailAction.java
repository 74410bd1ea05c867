package mail;

/**
 * What the app does when the student mails a staff member: hand the address to an e-mail app
 * (MailTo), copy it to the clipboard (Copy), nothing (None), or write the mail in the app's own
 * compose screen (SynergyMail; MailSender returns false for it). The login reply names the
 * constant in its SynergyMailComposeActionType attribute.
 */
public enum MailAction {
    MailTo,
    Copy,
    None,
    SynergyMail
}
