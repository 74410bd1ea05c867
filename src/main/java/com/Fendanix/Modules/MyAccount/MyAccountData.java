/*
 * Carries one account's data between the reply parser, the account tabs and the save request. Most
 * fields are read and written directly by classes in the same package; only the notify switch, the
 * at-risk mark list and the selected mark have accessors. Notification data comes in families per
 * category and channel: allow*, show*, showNotification*, readOnlyNotification*, and the notify*
 * and chk* values. Of these families, buildSaveRequest sends only the notify* and chk* values.
 */
package com.Fendanix.Modules.MyAccount;

import java.util.ArrayList;
import java.util.List;

import app.data.NotifyItem;

public class MyAccountData {

    /**
     * Read through isNotifyEnabled. Unless AppGlobals.isSubmitting() is true, showTabs adds the
     * Notify tab only if both this and hasAnyNotifyChecked() are true.
     */
    boolean notifyEnabled;
    /**
     * Text fields start as empty strings, so they are never null unless they are assigned null.
     */
    String firstName = "";
    String lastName = "";
    String middleName = "";
    String address = "";
    String addressLine2 = "";
    /**
     * Raw lists whose element type this class does not fix; they stay null until assigned.
     */
    public List languages;
    public List notifyDayOptions;
    String city = "";
    String state = "";
    String zipCode = "";
    String mailingAddress = "";
    String mailingCity = "";
    String mailingState = "";
    String mailingZipCode = "";
    String employer = "";
    String primaryLanguageCode = "";
    String primaryLanguage = "";
    /**
     * email through email5 are six separate addresses, each sent under its own key, EMail and
     * EMail1 to EMail5.
     */
    String email = "";
    String email1 = "";
    String email2 = "";
    String email3 = "";
    String email4 = "";
    /**
     * The show* and allow* flags each cover seven categories by four channels and are declared in
     * scattered order; buildSaveRequest sends none of them.
     */
    public boolean showGradeAssignmentVoice;
    public boolean showGradeAssignmentPush;
    public boolean showGradeClassEmail;
    public boolean showGradeClassSms;
    public boolean showGradeClassVoice;
    public boolean showGradeClassPush;
    public boolean showGradebookEmail;
    public boolean showGradebookSms;
    public boolean showGradebookVoice;
    public boolean showGradebookPush;
    String email5 = "";
    String notifyGradebookDay = "";
    /**
     * Unlike the other text fields, this one starts as "0", which is what the request sends if
     * nothing sets it.
     */
    String notifyGradebookDayValue = "0";
    /**
     * Sent only when atRiskMarks is null or empty; otherwise the at-risk mark takes its place.
     */
    String notifyGradebookPercentage = "";
    public boolean allowAttendanceEmail;
    public boolean allowAttendanceSms;
    public boolean allowAttendanceVoice;
    public boolean allowAttendancePush;
    public boolean allowDisciplineEmail;
    public boolean allowDisciplineSms;
    public boolean allowDisciplineVoice;
    public boolean allowDisciplinePush;
    public boolean allowGradesEmail;
    public boolean allowGradesSms;
    public boolean allowGradesVoice;
    public boolean allowGradesPush;
    public boolean allowHealthEmail;
    public boolean allowHealthSms;
    public boolean allowHealthVoice;
    public boolean allowHealthPush;
    public boolean allowGradeAssignmentEmail;
    public boolean allowGradeAssignmentSms;
    public boolean allowGradeAssignmentVoice;
    public boolean allowGradeAssignmentPush;
    public boolean allowGradeClassEmail;
    public boolean allowGradeClassSms;
    public boolean allowGradeClassVoice;
    public boolean allowGradeClassPush;
    public boolean allowGradebookEmail;
    /**
     * The two percentage strings have no initializer and stay null until assigned; they are sent
     * only in the per-channel layout.
     */
    public String notifyGradeAssignmentPercentage;
    public boolean allowGradebookSms;
    boolean firstNameEditable = false;
    boolean lastNameEditable = false;
    boolean middleNameEditable = false;
    boolean addressEditable = false;
    boolean addressLine2Editable = false;
    boolean cityEditable = false;
    boolean stateEditable = false;
    boolean zipCodeEditable = false;
    boolean mailingAddressEditable = false;
    boolean mailingCityEditable = false;
    boolean mailingStateEditable = false;
    boolean mailingZipCodeEditable = false;
    boolean employerEditable = false;
    boolean primaryLanguageEditable = false;
    boolean emailEditable = false;
    public boolean allowGradebookVoice;
    public boolean allowGradebookPush;
    public boolean showAttendanceEmail;
    public boolean showAttendanceSms;
    boolean phoneEditable = false;
    boolean paperlessReportcardEditable = false;
    /**
     * Sent as PaperlessReportcardSetting on every save.
     */
    boolean paperlessReportcardSetting = false;
    /**
     * The five chk selections are sent only when AppGlobals.isSubmitting() is false. They are
     * separate from the chk*Enabled flags that hasAnyNotifyChecked reads.
     */
    boolean chkNotifyAttendance = false;
    boolean chkNotifyDiscipline = false;
    boolean chkNotifyGrade = false;
    boolean chkNotifyHealth = false;
    boolean chkNotifyGradebook = false;
    /**
     * The 28 notify* booleans cover seven categories by Email, SMS, Voice and Push, and they are
     * sent only when AppGlobals.isSubmitting() is true.
     */
    public boolean notifyAttendanceEmail;
    public boolean notifyAttendanceSms;
    public boolean notifyAttendanceVoice;
    public boolean notifyAttendancePush;
    public boolean notifyHealthEmail;
    public boolean notifyHealthSms;
    public boolean notifyHealthVoice;

    public boolean showAttendanceVoice;
    public boolean showAttendancePush;
    public boolean showDisciplineEmail;
    public boolean showDisciplineSms;
    public boolean showDisciplineVoice;
    public boolean showDisciplinePush;
    public boolean showGradesEmail;
    public boolean showGradesSms;
    public boolean showGradesVoice;
    public boolean showGradesPush;
    public boolean showHealthEmail;
    public boolean showHealthSms;
    public boolean showHealthVoice;
    public boolean showHealthPush;
    public boolean showGradeAssignmentEmail;
    public boolean showGradeAssignmentSms;
    boolean notifyGradebookDayEnabled = false;
    boolean notifyGradebookPercentageEnabled = false;
    public boolean notifyHealthPush;
    public boolean notifyDisciplineEmail;
    public boolean notifyDisciplineSms;
    public boolean notifyDisciplineVoice;
    public boolean notifyDisciplinePush;
    public boolean notifyGradeClassEmail;
    public boolean notifyGradeClassSms;
    public boolean notifyGradeClassVoice;
    public boolean notifyGradeClassPush;
    public boolean notifyGradebookEmail;
    public boolean notifyGradebookSms;
    public boolean notifyGradebookVoice;
    public boolean notifyGradebookPush;
    public boolean notifyGradeAssignmentEmail;
    public String notifyGradeClassPercentage;
    public boolean notifyGradeAssignmentSms;
    public boolean notifyGradeAssignmentVoice;
    public boolean notifyGradeAssignmentPush;
    public boolean notifyGradesEmail;
    public boolean notifyGradesSms;
    public boolean notifyGradesVoice;
    public boolean notifyGradesPush;
    /**
     * Sent in both notification layouts of the save request.
     */
    boolean chkNotifyGBGradesBelow = false;
    /**
     * Each element must be a PhoneListing, because buildSaveRequest casts every element. Both
     * phone lists must also be non-null when saving, because it iterates them.
     */
    public List phoneListing;
    public List secondaryPhoneListing;
    public List phoneTypes;
    /**
     * Null until setAtRiskMarks is called; a null or empty list makes the save request send the
     * percentage instead of atRiskMark.
     */
    List<NotifyItem> atRiskMarks;

    /**
     * Holds a mark value, which is matched against NotifyItem.getValue() ignoring case.
     */
    String atRiskMark = "";
    boolean gradesBelowNotifyAvailable = false;
    boolean paperlessReportcardAvailable = false;
    boolean phoneListingEditable = false;

    // The account reply's fields as MyAccountHandler reads them (PXPMyAccountData attributes and
    // lookups); the Info and Notify tabs show and edit them.
    public List<NotifyItem> daysLookups = new ArrayList<>();
    /**
     * Like daysLookups and languageLookups, this starts as an empty list rather than null.
     */
    public List<NotifyItem> phoneTypeLookups = new ArrayList<>();
    public String formattedName = "";
    public String userId = "";
    public String homeAddress = "";
    public String mailAddress = "";
    public String adultId = "";
    public String phoneNumbers = "";
    public boolean canEditParentDemographicData;
    public boolean enableParentEmployerUpdates;
    public boolean enableParentPrimaryLanguageUpdates;
    public boolean enableParentNameUpdates;
    public String firstNameUpdatePermission = "";
    public String lastNameUpdatePermission = "";
    public String employerUpdatePermission = "";
    public String parentPrimaryLanguageUpdatePermission = "";
    /**
     * There is one enabled flag and one visible flag per e-mail slot, six of each, matching the
     * six addresses.
     */
    public boolean emailEnabled;
    public boolean email1Enabled;
    public boolean email2Enabled;
    public boolean email3Enabled;
    public boolean email4Enabled;
    public boolean email5Enabled;
    public boolean emailVisible;
    public boolean email1Visible;
    public boolean email2Visible;
    public boolean email3Visible;
    public boolean email4Visible;
    public boolean email5Visible;
    public boolean hidePaperlessReportcard;
    /**
     * Only the first five of these seven flags feed hasAnyNotifyChecked;
     * chkNotifyClassGradeEnabled and chkNotifyAssignmentScoreEnabled do not.
     */
    public boolean chkNotifyAttendanceEnabled;
    public boolean chkNotifyDisciplineEnabled;
    public boolean chkNotifyGradeEnabled;
    public boolean chkNotifyHealthEnabled;
    public boolean chkNotifyGradebookEnabled;
    public boolean chkNotifyClassGradeEnabled;
    public boolean chkNotifyAssignmentScoreEnabled;
    public boolean phoneNumberRenderAreaVisible;
    public boolean showPasswordChangeLink;
    /**
     * The showNotification* and readOnlyNotification* flags each cover seven categories, with one
     * category flag plus Email, SMS and Voice, and have no Push entry.
     */
    public boolean showNotificationAttendance;
    public boolean showNotificationAttendanceEmail;
    public boolean showNotificationAttendanceSms;
    public boolean showNotificationAttendanceVoice;
    public boolean showNotificationGrades;
    public boolean showNotificationGradesEmail;
    public boolean showNotificationGradesSms;
    public boolean showNotificationGradesVoice;
    public boolean showNotificationAssignment;
    public boolean showNotificationAssignmentEmail;
    public boolean showNotificationAssignmentSms;
    public boolean showNotificationAssignmentVoice;
    public boolean showNotificationHealth;
    public boolean showNotificationHealthEmail;
    public boolean showNotificationHealthSms;
    public boolean showNotificationHealthVoice;
    public boolean showNotificationDiscipline;
    public boolean showNotificationDisciplineEmail;
    public boolean showNotificationDisciplineSms;
    public boolean showNotificationDisciplineVoice;
    public boolean showNotificationGradeClass;
    public boolean showNotificationGradeClassEmail;
    public boolean showNotificationGradeClassSms;
    public boolean showNotificationGradeClassVoice;
    public boolean showNotificationGradebook;
    public boolean showNotificationGradebookEmail;
    public boolean showNotificationGradebookSms;
    public boolean showNotificationGradebookVoice;
    public boolean readOnlyNotificationAttendance;
    public boolean readOnlyNotificationAttendanceEmail;
    public boolean readOnlyNotificationAttendanceSms;
    public boolean readOnlyNotificationAttendanceVoice;
    public boolean readOnlyNotificationGrades;
    public boolean readOnlyNotificationGradesEmail;
    public boolean readOnlyNotificationGradesSms;
    public boolean readOnlyNotificationGradesVoice;
    public boolean readOnlyNotificationAssignment;
    public boolean readOnlyNotificationAssignmentEmail;
    public boolean readOnlyNotificationAssignmentSms;
    public boolean readOnlyNotificationAssignmentVoice;
    public boolean readOnlyNotificationHealth;
    public boolean readOnlyNotificationHealthEmail;
    public boolean readOnlyNotificationHealthSms;
    public boolean readOnlyNotificationHealthVoice;
    public boolean readOnlyNotificationDiscipline;
    public boolean readOnlyNotificationDisciplineEmail;
    public boolean readOnlyNotificationDisciplineSms;
    public boolean readOnlyNotificationDisciplineVoice;
    public boolean readOnlyNotificationGradeClass;
    public boolean readOnlyNotificationGradeClassEmail;
    public boolean readOnlyNotificationGradeClassSms;
    public boolean readOnlyNotificationGradeClassVoice;
    public boolean readOnlyNotificationGradebook;
    public boolean readOnlyNotificationGradebookEmail;
    public boolean readOnlyNotificationGradebookSms;
    public boolean readOnlyNotificationGradebookVoice;
    public List<NotifyItem> languageLookups = new ArrayList<>();

    public boolean isNotifyEnabled() {
        return notifyEnabled;
    }

    /**
     * Returns true if any of the five category availability flags (chkNotify*Enabled) is set. The
     * chk* selection flags are not consulted.
     */
    public boolean hasAnyNotifyChecked() {

        return (chkNotifyAttendanceEnabled || chkNotifyDisciplineEnabled || chkNotifyGradeEnabled
                || chkNotifyHealthEnabled || chkNotifyGradebookEnabled);
    }

    /**
     * May return null until setAtRiskMarks is called.
     */
    public List<NotifyItem> getAtRiskMarks() {
        return atRiskMarks;
    }

    public String getAtRiskMark() {
        return atRiskMark;
    }

    public void setNotifyEnabled(boolean notifyEnabled) {
        this.notifyEnabled = notifyEnabled;
    }

    public void setAtRiskMarks(List<NotifyItem> atRiskMarks) {
        this.atRiskMarks = atRiskMarks;
    }

    /**
     * getAtRiskMarkDescription returns "" unless this value matches one of the values in
     * atRiskMarks.
     */
    public void setAtRiskMark(String atRiskMark) {
        this.atRiskMark = atRiskMark;
    }

    /** The description of the chosen at-risk mark in atRiskMarks, or "" when it is not there. */
    public String getAtRiskMarkDescription() {
        // The first item whose value matches, ignoring case, wins; for example, a mark of "d"
        // matches an item valued "D".
        for (NotifyItem item : atRiskMarks) {
            if (item.getValue().equalsIgnoreCase(atRiskMark)) {
                return item.getDescription();
            }
        }
        return "";
    }

}
