package com.Fendanix.Modules.MyAccount;

import java.util.List;

/**
 * Holds account, phone and notification fields that MyAccountActivity turns into the save request.
 * String fields start empty, so unset values are sent as empty text rather than "null".
 */
public class MyAccountData {

    /**
     * Together with hasAnyNotifyChecked, this gates the MyAccountNotifyFragment tab.
     */
    boolean notifyEnabled;
    String firstName = "";
    String lastName = "";
    String middleName = "";
    String address = "";
    String addressLine2 = "";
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
    String email = "";
    String email1 = "";
    String email2 = "";
    String email3 = "";
    String email4 = "";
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
     * Defaults to "0", so a day value is always sent even if it was never loaded.
     */
    String notifyGradebookDayValue = "0";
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
     * Unlike most String fields here, it has no default and stays null until assigned. attr is not
     * applied to it.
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
    boolean paperlessReportcardSetting = false;
    boolean chkNotifyAttendance = false;
    boolean chkNotifyDiscipline = false;
    boolean chkNotifyGrade = false;
    boolean chkNotifyHealth = false;
    boolean chkNotifyGradebook = false;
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
    boolean attendanceNotifyAvailable = false;
    boolean disciplineNotifyAvailable = false;
    boolean gradeNotifyAvailable = false;
    boolean healthNotifyAvailable = false;
    boolean gradebookNotifyAvailable = false;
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
    /**
     * Has no default and stays null until assigned.
     */
    public String notifyGradeClassPercentage;
    public boolean notifyGradeAssignmentSms;
    public boolean notifyGradeAssignmentVoice;
    public boolean notifyGradeAssignmentPush;
    public boolean notifyGradesEmail;
    public boolean notifyGradesSms;
    public boolean notifyGradesVoice;
    public boolean notifyGradesPush;
    boolean chkNotifyGBGradesBelow = false;
    /**
     * Both phone lists must be non-null and hold only PhoneListing objects, because
     * buildSaveRequest iterates them and casts each element.
     */
    public List phoneListing;
    public List secondaryPhoneListing;
    public List phoneTypes;
    /**
     * When this list is null or empty, the save request sends notifyGradebookPercentage instead of
     * atRiskMark.
     */
    List atRiskMarks;

    String atRiskMark = "";
    boolean gradesBelowNotifyAvailable = false;
    boolean paperlessReportcardAvailable = false;
    boolean phoneListingEditable = false;

    public boolean isNotifyEnabled() {
        return notifyEnabled;
    }

    /**
     * Returns true if any of the five category availability flags is set. The chk* selection flags
     * are not consulted.
     */
    public boolean hasAnyNotifyChecked() {

        return (attendanceNotifyAvailable || disciplineNotifyAvailable || gradeNotifyAvailable
                || healthNotifyAvailable || gradebookNotifyAvailable);
    }

    public List getAtRiskMarks() {
        return atRiskMarks;
    }

    public String getAtRiskMark() {
        return atRiskMark;
    }

    public void setNotifyEnabled(boolean notifyEnabled) {
        this.notifyEnabled = notifyEnabled;
    }

    public void setAtRiskMarks(List atRiskMarks) {
        this.atRiskMarks = atRiskMarks;
    }

    public void setAtRiskMark(String atRiskMark) {
        this.atRiskMark = atRiskMark;
    }

}
