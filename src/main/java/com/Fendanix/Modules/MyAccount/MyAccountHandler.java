/*
 * Builds a MyAccountData object from an XML account-settings response, driven by SAX callbacks.
 * startDocument creates a fresh result object, its phone and lookup lists and the text buffer, so
 * it must run before any other callback. startElement copies attributes of recognised elements
 * into that object, appends one item per phone or lookup element, and records an error message.
 * For rubric grades, the container's start tag opens a list, each child tag adds an item to it,
 * and endElement hands the list to the result when the container closes. endElement also clears
 * the text gathered by characters at every closing tag.
 */
package com.Fendanix.Modules.MyAccount;

import app.data.AppGlobals;
import app.data.NotifyItem;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * One instance holds one parse's state in its fields: startDocument replaces data and textBuffer,
 * while errorMessage and rubricGrades are only reassigned when their elements appear, so they keep
 * earlier values until then.
 */
public class MyAccountHandler extends DefaultHandler
{
    /**
     * Result of the parse, package-private so code in this package can read it once parsing ends;
     * it is null until startDocument runs and is replaced at each new document.
     */
    MyAccountData data;

    /**
     * Never assigned in this class; whatever value it holds is passed unchanged to
     * AppGlobals.parseLookup for every RubricGradeLookup element.
     */
    NotifyItem gradeContext;
    /**
     * prefixText and suffixText start as empty strings and are not touched here; errorMessage
     * stays null unless an RT_ERROR element carries an ERROR_MESSAGE attribute.
     */
    public String prefixText = "", suffixText = "", errorMessage;
    /**
     * Created in startDocument, appended to by characters and emptied by endElement at each
     * closing tag.
     */
    private StringBuilder textBuffer;
    /**
     * Raw list of the NotifyItem objects built for one RubricGradeLookups block; created at that
     * block's start tag and passed to data at its end tag.
     */
    List rubricGrades;

    /**
     * Does nothing; all per-parse state is set up in startDocument, so an instance is usable only
     * through a parser that calls it.
     */
    public MyAccountHandler() {
    }

    /**
     * The parser may deliver one element's text in several chunks, and each chunk is trimmed on
     * its own before being appended, so spaces at chunk edges are lost: chunks "Hello " and
     * "World" become "HelloWorld".
     */
    public void characters(char ac[], int i, int j) throws SAXException {
        super.characters(ac, i, j);
        // Guard for a null array; returns before any string is built from it.
        if(ac == null) {
            return;
        }
        // i is the start offset and j the count of characters in ac, so only the delivered slice
        // is read, not the whole array.
        String s = new String(ac, i, j);
        // Skips chunks that hold only whitespace, such as indentation between tags, so they add
        // nothing to the buffer.
        if(s.trim().isEmpty()) {
            return;
        }
        textBuffer.append(s.trim());
    }

    /**
     * s1 is the element's local name, compared case-insensitively like the names in startElement.
     */
    public void endElement(String s, String s1, String s2) throws SAXException {
        super.endElement(s, s1, s2);
        // Closing the container hands over every item its RubricGradeLookup children added;
        // setAtRiskMarks receives the list object itself, built up since the matching start tag.
        if (s1.equalsIgnoreCase("RubricGradeLookups")) {
            data.setAtRiskMarks(rubricGrades);
        }

        // Runs for every closing tag, so text gathered inside one element never carries over into
        // the next element's text.
        textBuffer.setLength(0);
    }

    /**
     * Resets the handler for a new document by building a fresh result object and buffer before
     * any element is seen.
     */
    public void startDocument() throws SAXException {
        super.startDocument();
        // The new object replaces any result from an earlier parse, so a caller must read data
        // before reusing this handler.
        data= new MyAccountData();
        // These lists must exist before startElement adds to them; phoneListing, daysLookups and
        // phoneTypeLookups are filled below, while secondaryPhoneListing is only created here.
        data.phoneListing = new ArrayList<PhoneListing>();
        data.secondaryPhoneListing = new ArrayList<PhoneListing>();
        data.daysLookups = new ArrayList<NotifyItem>();
        data.phoneTypeLookups = new ArrayList<NotifyItem>();
        // A fresh buffer per document; characters and endElement both depend on it being non-null.
        textBuffer = new StringBuilder();
    }

    /**
     * Dispatches on the local name s1 with case-insensitive matches; each block tests a different
     * name, so at most one block runs per element, and unknown elements fall through with no
     * effect.
     */
    public void startElement(String s, String s1, String s2, Attributes attributes)
            throws SAXException {
        super.startElement(s, s1, s2, attributes);
        // Attribute count, shared as the loop bound by every block below.
        int i = attributes.getLength();

        // This element carries the whole profile and notification settings as attributes rather
        // than child elements.
        if(s1.equalsIgnoreCase("PXPMyAccountData")) {

            // Each attribute's qualified name is tested against every known name in a plain
            // if-chain; unknown names are ignored, and settings absent from the element keep
            // whatever value MyAccountData gives them.
            for(int j = 0; j < i; j++) {
                String s3 = attributes.getQName(j);
                String s4 = attributes.getValue(j);
                if(s3.equalsIgnoreCase("FirstName"))
                    data.firstName = s4;
                if(s3.equalsIgnoreCase("LastName"))
                    data.lastName = s4;
                if(s3.equalsIgnoreCase("FormattedName"))
                    data.formattedName = s4;
                if(s3.equalsIgnoreCase("UserID"))
                    data.userId = s4;
                if(s3.equalsIgnoreCase("HomeAddress"))
                    data.homeAddress = s4;
                // The attribute name is matched exactly as written here, letter for letter apart
                // from case.
                if(s3.equalsIgnoreCase("MailAddreess"))
                    data.mailAddress= s4;
                if(s3.equalsIgnoreCase("AdultID"))
                    data.adultId= s4;
                if(s3.equalsIgnoreCase("PhoneNumbers"))
                    data.phoneNumbers= s4;
                // Boolean settings use equalsIgnoreCase("true"), so "TRUE" or "True" gives true
                // while "1", "yes" or an empty value gives false.
                if(s3.equalsIgnoreCase("canEditParentDemographicData"))
                    data.canEditParentDemographicData = s4.equalsIgnoreCase("true");
                if(s3.equalsIgnoreCase("EnableParentEmployerUpdates"))
                    data.enableParentEmployerUpdates = s4.equalsIgnoreCase("true");
                if(s3.equalsIgnoreCase("EnableParentPrimaryLanguageUpdates"))
                    data.enableParentPrimaryLanguageUpdates = s4.equalsIgnoreCase("true");
                if(s3.equalsIgnoreCase("EnableParentNameUpdates"))
                    data.enableParentNameUpdates = s4.equalsIgnoreCase("true");
                if(s3.equalsIgnoreCase("FirstNameUpdatePermission"))
                    data.firstNameUpdatePermission = s4;
                if(s3.equalsIgnoreCase("LastNameUpdatePermission"))
                    data.lastNameUpdatePermission = s4;
                if(s3.equalsIgnoreCase("EmployerUpdatePermission"))
                    data.employerUpdatePermission = s4;
                if(s3.equalsIgnoreCase("ParentPrimaryLanguageUpdatePermission"))
                    data.parentPrimaryLanguageUpdatePermission = s4;
                if(s3.equalsIgnoreCase("Employer"))
                    data.employer = s4;
                if(s3.equalsIgnoreCase("PrimaryLanguageCode"))
                    data.primaryLanguageCode = s4;
                if(s3.equalsIgnoreCase("PrimaryLanguage"))
                    data.primaryLanguage = s4;
                if(s3.equalsIgnoreCase("EMail"))
                    data.email = s4;
                if(s3.equalsIgnoreCase("EMail1"))
                    data.email1 = s4;
                if(s3.equalsIgnoreCase("EMail2"))
                    data.email2= s4;
                if(s3.equalsIgnoreCase("EMail3"))
                    data.email3 = s4;
                if(s3.equalsIgnoreCase("EMail4"))
                    data.email4= s4;
                if(s3.equalsIgnoreCase("EMail5"))
                    data.email5 = s4;
                if(s3.equalsIgnoreCase("EMailEnabled"))
                    data.emailEnabled= s4.equalsIgnoreCase("true");
                if(s3.equalsIgnoreCase("EMail1Enabled"))
                    data.email1Enabled= s4.equalsIgnoreCase("true");
                if(s3.equalsIgnoreCase("EMail2Enabled"))
                    data.email2Enabled = s4.equalsIgnoreCase("true");
                if(s3.equalsIgnoreCase("EMail3Enabled"))
                    data.email3Enabled = s4.equalsIgnoreCase("true");
                if(s3.equalsIgnoreCase("EMail4Enabled"))
                    data.email4Enabled = s4.equalsIgnoreCase("true");
                if(s3.equalsIgnoreCase("EMail5Enabled"))
                    data.email5Enabled = s4.equalsIgnoreCase("true");
                if(s3.equalsIgnoreCase("EMailVisible"))
                    data.emailVisible= s4.equalsIgnoreCase("true");
                if(s3.equalsIgnoreCase("EMail1Visible"))
                    data.email1Visible = s4.equalsIgnoreCase("true");
                if(s3.equalsIgnoreCase("EMail2Visible"))
                    data.email2Visible= s4.equalsIgnoreCase("true");
                if(s3.equalsIgnoreCase("EMail3Visible"))
                    data.email3Visible = s4.equalsIgnoreCase("true");
                if(s3.equalsIgnoreCase("EMail4Visible"))
                    data.email4Visible = s4.equalsIgnoreCase("true");
                if(s3.equalsIgnoreCase("EMail5Visible"))
                    data.email5Visible = s4.equalsIgnoreCase("true");
                if(s3.equalsIgnoreCase("HidePaperlessReportcard"))
                    data.hidePaperlessReportcard= s4.equalsIgnoreCase("true");
                if(s3.equalsIgnoreCase("PaperlessReportcardSetting"))
                    data.paperlessReportcardSetting = s4.equalsIgnoreCase("true");
                // The chk* flags and their *Enabled pairs are stored separately, each from its own
                // attribute.
                if(s3.equalsIgnoreCase("chkNotifyAttendance"))
                    data.chkNotifyAttendance = s4.equalsIgnoreCase("true");
                if(s3.equalsIgnoreCase("chkNotifyDiscipline"))
                    data.chkNotifyDiscipline = s4.equalsIgnoreCase("true");
                if(s3.equalsIgnoreCase("chkNotifyGrade"))
                    data.chkNotifyGrade= s4.equalsIgnoreCase("true");
                if(s3.equalsIgnoreCase("chkNotifyHealth"))
                    data.chkNotifyHealth = s4.equalsIgnoreCase("true");
                if(s3.equalsIgnoreCase("chkNotifyGradebook"))
                    data.chkNotifyGradebook = s4.equalsIgnoreCase("true");
                if(s3.equalsIgnoreCase("chkNotifyAttendanceEnabled"))
                    data.chkNotifyAttendanceEnabled = s4.equalsIgnoreCase("true");
                if(s3.equalsIgnoreCase("chkNotifyDisciplineEnabled"))
                    data.chkNotifyDisciplineEnabled = s4.equalsIgnoreCase("true");
                if(s3.equalsIgnoreCase("chkNotifyGradeEnabled"))
                    data.chkNotifyGradeEnabled = s4.equalsIgnoreCase("true");
                if(s3.equalsIgnoreCase("chkNotifyHealthEnabled"))
                    data.chkNotifyHealthEnabled= s4.equalsIgnoreCase("true");
                if(s3.equalsIgnoreCase("chkNotifyGradebookEnabled"))
                    data.chkNotifyGradebookEnabled= s4.equalsIgnoreCase("true");
                if(s3.equalsIgnoreCase("chkNotifyClassGradeEnabled"))
                    data.chkNotifyClassGradeEnabled= s4.equalsIgnoreCase("true");
                if(s3.equalsIgnoreCase("chkNotifyAssignmentScoreEnabled"))
                    data.chkNotifyAssignmentScoreEnabled= s4.equalsIgnoreCase("true");
                // Day and day value are kept as raw strings; no conversion happens during parsing.
                if(s3.equalsIgnoreCase("NotifyGradebookDay"))
                    data.notifyGradebookDay= s4;
                if(s3.equalsIgnoreCase("NotifyGradebookDayValue"))
                    data.notifyGradebookDayValue= s4;
                if(s3.equalsIgnoreCase("chkNotifyGBGradesBelow"))
                    data.chkNotifyGBGradesBelow= s4.equalsIgnoreCase("true");
                // The percentage stays a string here, so a non-numeric value cannot throw while
                // parsing; any conversion is left to the code that reads it.
                if(s3.equalsIgnoreCase("NotifyGradebookPercentage"))
                    data.notifyGradebookPercentage= s4;
                if(s3.equalsIgnoreCase("PhoneNumberRenderAreaVisible"))
                    data.phoneNumberRenderAreaVisible= s4.equalsIgnoreCase("true");
                if(s3.equalsIgnoreCase("ShowPasswordChangeLink"))
                    data.showPasswordChangeLink= s4.equalsIgnoreCase("true");
                // Unlike the other flags, this one is set only when the value is "true"; a "false"
                // value leaves the notify setting as it was instead of clearing it.
                if(s3.equalsIgnoreCase("Supporting_Email_Notification_ForStudentVUE") && s4.equalsIgnoreCase("true"))
                    data.setNotifyEnabled(true);
                // The raw attribute string is handed to setAtRiskMark, not converted here.
                if(s3.equalsIgnoreCase("NotifyGradebookAtRiskMark"))
                    data.setAtRiskMark(s4);
                // Show* flags are grouped by notification kind (attendance, grades, assignment,
                // health, discipline, grade class, gradebook) and channel (email, SMS, voice).
                if(s3.equalsIgnoreCase("ShowNotificationAttendance"))
                    data.showNotificationAttendance= s4.equalsIgnoreCase("true");
                if(s3.equalsIgnoreCase("ShowNotificationAttendanceEmail"))
                    data.showNotificationAttendanceEmail= s4.equalsIgnoreCase("true");
                if(s3.equalsIgnoreCase("ShowNotificationAttendanceSMS"))
                    data.showNotificationAttendanceSms= s4.equalsIgnoreCase("true");
                if(s3.equalsIgnoreCase("ShowNotificationAttendanceVoice"))
                    data.showNotificationAttendanceVoice= s4.equalsIgnoreCase("true");
                if(s3.equalsIgnoreCase("ShowNotificationGrades"))
                    data.showNotificationGrades= s4.equalsIgnoreCase("true");
                if(s3.equalsIgnoreCase("ShowNotificationGradesEmail"))
                    data.showNotificationGradesEmail= s4.equalsIgnoreCase("true");
                if(s3.equalsIgnoreCase("ShowNotificationGradesSMS"))
                    data.showNotificationGradesSms= s4.equalsIgnoreCase("true");
                if(s3.equalsIgnoreCase("ShowNotificationGradesVoice"))
                    data.showNotificationGradesVoice= s4.equalsIgnoreCase("true");
                if(s3.equalsIgnoreCase("ShowNotificationAssignment"))
                    data.showNotificationAssignment= s4.equalsIgnoreCase("true");
                if(s3.equalsIgnoreCase("ShowNotificationAssignmentEmail"))
                    data.showNotificationAssignmentEmail= s4.equalsIgnoreCase("true");
                if(s3.equalsIgnoreCase("ShowNotificationAssignmentSMS"))
                    data.showNotificationAssignmentSms= s4.equalsIgnoreCase("true");
                if(s3.equalsIgnoreCase("ShowNotificationAssignmentVoice"))
                    data.showNotificationAssignmentVoice= s4.equalsIgnoreCase("true");
                if(s3.equalsIgnoreCase("ShowNotificationHealth"))
                    data.showNotificationHealth= s4.equalsIgnoreCase("true");
                if(s3.equalsIgnoreCase("ShowNotificationHealthEmail"))
                    data.showNotificationHealthEmail= s4.equalsIgnoreCase("true");
                if(s3.equalsIgnoreCase("ShowNotificationHealthSMS"))
                    data.showNotificationHealthSms= s4.equalsIgnoreCase("true");
                if(s3.equalsIgnoreCase("ShowNotificationHealthVoice"))
                    data.showNotificationHealthVoice= s4.equalsIgnoreCase("true");
                if(s3.equalsIgnoreCase("ShowNotificationDiscipline"))
                    data.showNotificationDiscipline= s4.equalsIgnoreCase("true");
                if(s3.equalsIgnoreCase("ShowNotificationDisciplineEmail"))
                    data.showNotificationDisciplineEmail= s4.equalsIgnoreCase("true");
                if(s3.equalsIgnoreCase("ShowNotificationDisciplineSMS"))
                    data.showNotificationDisciplineSms= s4.equalsIgnoreCase("true");
                if(s3.equalsIgnoreCase("ShowNotificationDisciplineVoice"))
                    data.showNotificationDisciplineVoice= s4.equalsIgnoreCase("true");
                if(s3.equalsIgnoreCase("ShowNotificationGradeClass"))
                    data.showNotificationGradeClass= s4.equalsIgnoreCase("true");
                if(s3.equalsIgnoreCase("ShowNotificationGradeClassEmail"))
                    data.showNotificationGradeClassEmail= s4.equalsIgnoreCase("true");
                if(s3.equalsIgnoreCase("ShowNotificationGradeClassSMS"))
                    data.showNotificationGradeClassSms= s4.equalsIgnoreCase("true");
                if(s3.equalsIgnoreCase("ShowNotificationGradeClassVoice"))
                    data.showNotificationGradeClassVoice= s4.equalsIgnoreCase("true");
                if(s3.equalsIgnoreCase("ShowNotificationGradebook"))
                    data.showNotificationGradebook= s4.equalsIgnoreCase("true");
                if(s3.equalsIgnoreCase("ShowNotificationGradebookEmail"))
                    data.showNotificationGradebookEmail= s4.equalsIgnoreCase("true");
                if(s3.equalsIgnoreCase("ShowNotificationGradebookSMS"))
                    data.showNotificationGradebookSms= s4.equalsIgnoreCase("true");
                if(s3.equalsIgnoreCase("ShowNotificationGradebookVoice"))
                    data.showNotificationGradebookVoice= s4.equalsIgnoreCase("true");
                // ReadOnly* flags follow the same kind and channel grouping as the Show* flags
                // above.
                if(s3.equalsIgnoreCase("ReadOnlyNotificationAttendance"))
                    data.readOnlyNotificationAttendance= s4.equalsIgnoreCase("true");
                if(s3.equalsIgnoreCase("ReadOnlyNotificationAttendanceEmail"))
                    data.readOnlyNotificationAttendanceEmail= s4.equalsIgnoreCase("true");
                if(s3.equalsIgnoreCase("ReadOnlyNotificationAttendanceSMS"))
                    data.readOnlyNotificationAttendanceSms= s4.equalsIgnoreCase("true");
                if(s3.equalsIgnoreCase("ReadOnlyNotificationAttendanceVoice"))
                    data.readOnlyNotificationAttendanceVoice= s4.equalsIgnoreCase("true");
                if(s3.equalsIgnoreCase("ReadOnlyNotificationGrades"))
                    data.readOnlyNotificationGrades= s4.equalsIgnoreCase("true");
                if(s3.equalsIgnoreCase("ReadOnlyNotificationGradesEmail"))
                    data.readOnlyNotificationGradesEmail= s4.equalsIgnoreCase("true");
                if(s3.equalsIgnoreCase("ReadOnlyNotificationGradesSMS"))
                    data.readOnlyNotificationGradesSms= s4.equalsIgnoreCase("true");
                if(s3.equalsIgnoreCase("ReadOnlyNotificationGradesVoice"))
                    data.readOnlyNotificationGradesVoice= s4.equalsIgnoreCase("true");
                if(s3.equalsIgnoreCase("ReadOnlyNotificationAssignment"))
                    data.readOnlyNotificationAssignment= s4.equalsIgnoreCase("true");
                if(s3.equalsIgnoreCase("ReadOnlyNotificationAssignmentEmail"))
                    data.readOnlyNotificationAssignmentEmail= s4.equalsIgnoreCase("true");
                if(s3.equalsIgnoreCase("ReadOnlyNotificationAssignmentSMS"))
                    data.readOnlyNotificationAssignmentSms= s4.equalsIgnoreCase("true");
                if(s3.equalsIgnoreCase("ReadOnlyNotificationAssignmentVoice"))
                    data.readOnlyNotificationAssignmentVoice= s4.equalsIgnoreCase("true");
                if(s3.equalsIgnoreCase("ReadOnlyNotificationHealth"))
                    data.readOnlyNotificationHealth= s4.equalsIgnoreCase("true");
                if(s3.equalsIgnoreCase("ReadOnlyNotificationHealthEmail"))
                    data.readOnlyNotificationHealthEmail= s4.equalsIgnoreCase("true");
                if(s3.equalsIgnoreCase("ReadOnlyNotificationHealthSMS"))
                    data.readOnlyNotificationHealthSms= s4.equalsIgnoreCase("true");
                if(s3.equalsIgnoreCase("ReadOnlyNotificationHealthVoice"))
                    data.readOnlyNotificationHealthVoice= s4.equalsIgnoreCase("true");
                if(s3.equalsIgnoreCase("ReadOnlyNotificationDiscipline"))
                    data.readOnlyNotificationDiscipline= s4.equalsIgnoreCase("true");
                if(s3.equalsIgnoreCase("ReadOnlyNotificationDisciplineEmail"))
                    data.readOnlyNotificationDisciplineEmail= s4.equalsIgnoreCase("true");
                if(s3.equalsIgnoreCase("ReadOnlyNotificationDisciplineSMS"))
                    data.readOnlyNotificationDisciplineSms= s4.equalsIgnoreCase("true");
                if(s3.equalsIgnoreCase("ReadOnlyNotificationDisciplineVoice"))
                    data.readOnlyNotificationDisciplineVoice= s4.equalsIgnoreCase("true");
                if(s3.equalsIgnoreCase("ReadOnlyNotificationGradeClass"))
                    data.readOnlyNotificationGradeClass= s4.equalsIgnoreCase("true");
                if(s3.equalsIgnoreCase("ReadOnlyNotificationGradeClassEmail"))
                    data.readOnlyNotificationGradeClassEmail= s4.equalsIgnoreCase("true");
                if(s3.equalsIgnoreCase("ReadOnlyNotificationGradeClassSMS"))
                    data.readOnlyNotificationGradeClassSms= s4.equalsIgnoreCase("true");
                if(s3.equalsIgnoreCase("ReadOnlyNotificationGradeClassVoice"))
                    data.readOnlyNotificationGradeClassVoice= s4.equalsIgnoreCase("true");
                if(s3.equalsIgnoreCase("ReadOnlyNotificationGradebook"))
                    data.readOnlyNotificationGradebook= s4.equalsIgnoreCase("true");
                if(s3.equalsIgnoreCase("ReadOnlyNotificationGradebookEmail"))
                    data.readOnlyNotificationGradebookEmail= s4.equalsIgnoreCase("true");
                if(s3.equalsIgnoreCase("ReadOnlyNotificationGradebookSMS"))
                    data.readOnlyNotificationGradebookSms= s4.equalsIgnoreCase("true");
                if(s3.equalsIgnoreCase("ReadOnlyNotificationGradebookVoice"))
                    data.readOnlyNotificationGradebookVoice= s4.equalsIgnoreCase("true");
                // Notify* flags add a push channel to email, SMS and voice for each kind.
                if(s3.equalsIgnoreCase("NotifyAttendanceEmail"))
                    data.notifyAttendanceEmail= s4.equalsIgnoreCase("true");
                if(s3.equalsIgnoreCase("NotifyAttendanceSMS"))
                    data.notifyAttendanceSms= s4.equalsIgnoreCase("true");
                if(s3.equalsIgnoreCase("NotifyAttendanceVoice"))
                    data.notifyAttendanceVoice= s4.equalsIgnoreCase("true");
                if(s3.equalsIgnoreCase("NotifyAttendancePush"))
                    data.notifyAttendancePush= s4.equalsIgnoreCase("true");
                if(s3.equalsIgnoreCase("NotifyDisciplineEmail"))
                    data.notifyDisciplineEmail= s4.equalsIgnoreCase("true");
                if(s3.equalsIgnoreCase("NotifyDisciplineSMS"))
                    data.notifyDisciplineSms= s4.equalsIgnoreCase("true");
                if(s3.equalsIgnoreCase("NotifyDisciplineVoice"))
                    data.notifyDisciplineVoice= s4.equalsIgnoreCase("true");
                if(s3.equalsIgnoreCase("NotifyDisciplinePush"))
                    data.notifyDisciplinePush= s4.equalsIgnoreCase("true");
                if(s3.equalsIgnoreCase("NotifyGradesEmail"))
                    data.notifyGradesEmail= s4.equalsIgnoreCase("true");
                if(s3.equalsIgnoreCase("NotifyGradesSMS"))
                    data.notifyGradesSms= s4.equalsIgnoreCase("true");
                if(s3.equalsIgnoreCase("NotifyGradesVoice"))
                    data.notifyGradesVoice= s4.equalsIgnoreCase("true");
                if(s3.equalsIgnoreCase("NotifyGradesPush"))
                    data.notifyGradesPush= s4.equalsIgnoreCase("true");
                if(s3.equalsIgnoreCase("NotifyHealthEmail"))
                    data.notifyHealthEmail= s4.equalsIgnoreCase("true");
                if(s3.equalsIgnoreCase("NotifyHealthSMS"))
                    data.notifyHealthSms= s4.equalsIgnoreCase("true");
                if(s3.equalsIgnoreCase("NotifyHealthSMS"))
                    data.notifyHealthSms= s4.equalsIgnoreCase("true");
                if(s3.equalsIgnoreCase("NotifyHealthVoice"))
                    data.notifyHealthVoice= s4.equalsIgnoreCase("true");
                if(s3.equalsIgnoreCase("NotifyHealthPush"))
                    data.notifyHealthPush= s4.equalsIgnoreCase("true");
                if(s3.equalsIgnoreCase("NotifyGradeAssignmentEmail"))
                    data.notifyGradeAssignmentEmail= s4.equalsIgnoreCase("true");
                if(s3.equalsIgnoreCase("NotifyGradeAssignmentSMS"))
                    data.notifyGradeAssignmentSms= s4.equalsIgnoreCase("true");
                if(s3.equalsIgnoreCase("NotifyGradeAssignmentVoice"))
                    data.notifyGradeAssignmentVoice= s4.equalsIgnoreCase("true");
                if(s3.equalsIgnoreCase("NotifyGradeAssignmentPush"))
                    data.notifyGradeAssignmentPush= s4.equalsIgnoreCase("true");
                // Threshold kept as a raw string, like NotifyGradebookPercentage.
                if(s3.equalsIgnoreCase("NotifyGradeAssignmentPercentage"))
                    data.notifyGradeAssignmentPercentage= s4;
                if(s3.equalsIgnoreCase("NotifyGradeClassEmail"))
                    data.notifyGradeClassEmail= s4.equalsIgnoreCase("true");
                if(s3.equalsIgnoreCase("NotifyGradeClassSMS"))
                    data.notifyGradeClassSms= s4.equalsIgnoreCase("true");
                if(s3.equalsIgnoreCase("NotifyGradeClassVoice"))
                    data.notifyGradeClassVoice= s4.equalsIgnoreCase("true");
                if(s3.equalsIgnoreCase("NotifyGradeClassPush"))
                    data.notifyGradeClassPush= s4.equalsIgnoreCase("true");
                // Same raw-string handling as the assignment percentage.
                if(s3.equalsIgnoreCase("NotifyGradeClassPercentage"))
                    data.notifyGradeClassPercentage= s4;
                if(s3.equalsIgnoreCase("NotifyGradebookEmail"))
                    data.notifyGradebookEmail= s4.equalsIgnoreCase("true");
                if(s3.equalsIgnoreCase("NotifyGradebookSMS"))
                    data.notifyGradebookSms= s4.equalsIgnoreCase("true");
                if(s3.equalsIgnoreCase("NotifyGradebookVoice"))
                    data.notifyGradebookVoice= s4.equalsIgnoreCase("true");
                if(s3.equalsIgnoreCase("NotifyGradebookPush"))
                    data.notifyGradebookPush= s4.equalsIgnoreCase("true");
            }
        }

        // Each MyAccountPhoneListing element yields one new PhoneListing, appended in document
        // order; attributes it lacks leave the PhoneListing defaults.
        if(s1.equalsIgnoreCase("MyAccountPhoneListing")) {
            PhoneListing phoneListing = new PhoneListing();
            for(int j = 0; j < i; j++) {
                String s3 = attributes.getQName(j);
                String s4 = attributes.getValue(j);
                 // The string fields use an else-if chain and the boolean ones separate ifs; since
                 // each name matches at most one test, both forms set the same fields.
                 if(s3.equalsIgnoreCase("Type"))
                    phoneListing.phoneType= s4;
                 else if(s3.equalsIgnoreCase("TypeCode"))
                    phoneListing.phoneTypeCode = s4;
                 else if(s3.equalsIgnoreCase("Phone"))
                    phoneListing.phoneNumber= s4;
                 else if(s3.equalsIgnoreCase("Extension"))
                    phoneListing.phoneExtension= s4;
                 else if(s3.equalsIgnoreCase("PersonPhoneGU"))
                    phoneListing.personPhoneGu = s4;
                 // Boolean phone flags are true only for a case-insensitive "true".
                 if(s3.equalsIgnoreCase("NotListed"))
                    phoneListing.notListed = s4.equalsIgnoreCase("true");
                 if(s3.equalsIgnoreCase("Primary"))
                    phoneListing.primaryPhone= s4.equalsIgnoreCase("true");
                 if(s3.equalsIgnoreCase("Contact"))
                    phoneListing.contactPhone= s4.equalsIgnoreCase("true");
            }
            // Added even when no attribute matched, so an element with no known attributes still
            // produces an entry.
            data.phoneListing.add(phoneListing);
        }

        // Each language lookup element becomes one NotifyItem holding a description and a value,
        // appended to data.languageLookups in document order.
        if(s1.equalsIgnoreCase("LanguageListookup")) {
            NotifyItem item = new NotifyItem();
            for(int i1 = 0; i1 < i; i1++) {
                String s3 = attributes.getQName(i1);
                String s4 = attributes.getValue(i1);
                // LookupDesc supplies the display text and LookupValue the stored value; other
                // attributes are ignored and a missing one leaves that part of the item unset.
                if (s3.equalsIgnoreCase("LookupDesc"))
                    item.setLookupDesc(s4);
                else if (s3.equalsIgnoreCase("LookupValue"))
                    item.setLookupValue(s4);
            }
            // One item per element, so duplicate lookup elements produce duplicate entries.
            data.languageLookups.add(item);
        }

        // Same description and value mapping as the language lookups, filling the days list
        // created in startDocument.
        if(s1.equalsIgnoreCase("DaysListookup")) {
            NotifyItem item = new NotifyItem();
            for(int i1 = 0; i1 < i; i1++) {
                String s3 = attributes.getQName(i1);
                String s4 = attributes.getValue(i1);
                if (s3.equalsIgnoreCase("LookupDesc"))
                    item.setLookupDesc(s4);
                else if (s3.equalsIgnoreCase("LookupValue"))
                    item.setLookupValue(s4);
            }
            // Appended even if neither attribute was found.
            data.daysLookups.add(item);
        }

        // Phone type options, built the same way and kept in data.phoneTypeLookups.
        if(s1.equalsIgnoreCase("PhoneTypeLookup")) {
            NotifyItem item = new NotifyItem();
            for(int i1 = 0; i1 < i; i1++) {
                String s3 = attributes.getQName(i1);
                String s4 = attributes.getValue(i1);
                if (s3.equalsIgnoreCase("LookupDesc"))
                    item.setLookupDesc(s4);
                else if (s3.equalsIgnoreCase("LookupValue"))
                    item.setLookupValue(s4);
            }
            // Order follows the document, so list positions match the element order in the
            // response.
            data.phoneTypeLookups.add(item);
        }
        // Records the error text without stopping the parse; the caller has to check errorMessage,
        // and if several RT_ERROR elements appear the last one's message is kept.
        if(s1.equalsIgnoreCase("RT_ERROR")) {
            for(int i1 = 0; i1 < i; i1++) {
                String s3 = attributes.getQName(i1);
                String s4 = attributes.getValue(i1);
                // Only this attribute is read; an RT_ERROR element without it leaves errorMessage
                // unchanged.
                if (s3.equalsIgnoreCase("ERROR_MESSAGE")) {
                    errorMessage = s4;
                }
            }
        }

        // The container's start tag creates a fresh list, dropping any list from an earlier block;
        // endElement later passes this list to data.
        if (s1.equalsIgnoreCase("RubricGradeLookups"))
            rubricGrades = new ArrayList();

        // Each child is built by AppGlobals.parseLookup from gradeContext, the attribute count and
        // the attributes, then added to the list opened by the enclosing RubricGradeLookups start
        // tag, so children are expected only inside that container.
        if (s1.equalsIgnoreCase("RubricGradeLookup")) {
            NotifyItem item = AppGlobals.parseLookup(gradeContext
                    , i, attributes);
            rubricGrades.add(item);
        }
    }
}
