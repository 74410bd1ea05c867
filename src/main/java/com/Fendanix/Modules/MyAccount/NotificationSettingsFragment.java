/*
 * Builds the notification-settings screen of the account area. It inflates a layout and fills its
 * labels from the host activity's SharedPreferences, using built-in defaults for absent keys. It
 * then mirrors the activity's MyAccountData into checkboxes, text inputs and two popup pickers.
 * Each notification category gets email, push, SMS and voice checkboxes; show flags set their
 * visibility and readOnly flags set their enabled state. Pressing Update copies every widget back
 * into the same MyAccountData object, turns the chosen day and mark descriptions into stored
 * values, and passes the result to the activity's buildSaveRequest and saveData. All wiring
 * happens in onCreateView, and no values or listeners are bound when the account data is null.
 */
package com.Fendanix.Modules.MyAccount;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.JallaVex.Ws.WsConnection;

import app.data.NotifyItem;
import app.data.AppGlobals;
import popup.PopupItem;
import popup.PopupList;
import app.resources.LayoutIds;
import app.resources.ResourceIds;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Keeps a field for every widget it touches, so the Update listener can read the same views that
 * onCreateView filled; all fields are assigned in onCreateView only.
 */
public class NotificationSettingsFragment extends Fragment {
    /**
     * userName, password and urlString are copied from the activity's extras bundle in
     * onCreateView.
     */
    String userName;
    String password;
    String urlString;
    Button updateButton;
    TextView classGradeText;
    TextView classGradeDescText;
    /**
     * Set from getActivity() in onCreateView; the day popup uses it as its context, and the Update
     * listener uses it to build and save the request.
     */
    MyAccountActivity activity;
    Bundle activityArguments;
    WsConnection wsConnection;
    /**
     * Same object as the activity's accountData, not a copy, so the Update listener's assignments
     * change the activity's data directly.
     */
    MyAccountData settings;
    TextView headerText;
    TextView gradeBookDescText;
    TextView attendanceDescText;
    TextView disciplineDescText;
    TextView gradeBookSummaryDescText;
    TextView nurseDescText;
    RelativeLayout attendanceLayout;
    RelativeLayout disciplineLayout;
    RelativeLayout nurseLayout;
    TextView sendOnValueText;
    RelativeLayout gradesLayout;
    ImageView helpIcon;
    TextView endOfTermLabel;
    TextView disciplineLabel;
    /**
     * Bound to the class-grade percentage input; loads and stores notifyGradeClassPercentage.
     */
    EditText messageTextInput;
    RelativeLayout classGradeLayout;
    RelativeLayout gradeBookLayout;
    RelativeLayout gradeBookSelectLayout;
    TextView attendanceLabel;
    /**
     * Wraps the paperless report card option; made invisible when hidePaperlessReportcard is true.
     */
    RelativeLayout hiddenLayout;
    /**
     * Bound to the assignment percentage input; loads and stores notifyGradeAssignmentPercentage.
     */
    EditText emailAddressInput;
    TextView assignmentScoreLabel;
    TextView gradeBookSummaryLabel;
    /**
     * Checkbox mapping by resource id: emailOption1 with notifyOption2, 3 and 4 are attendance
     * email, push, SMS and voice. Discipline, health, grades and assignment pair emailOption2 to
     * emailOption5 with notifyOption5-7, 8-10, 11-13 and 18-20 in the same push, SMS, voice order.
     * Class grade uses notifyOption14-17 and grade book uses notifyOption21-24 for email, push,
     * SMS and voice.
     */
    CheckBox emailOption1;
    CheckBox notifyOption2;
    CheckBox notifyOption3;
    CheckBox notifyOption4;
    RelativeLayout sendOnSectionLayout;
    CheckBox emailOption2;
    CheckBox notifyOption5;
    /**
     * Shows the description of the chosen at-risk mark; used instead of sendToInput whenever the
     * account data has at-risk marks.
     */
    TextView gradeBookValueText;
    CheckBox notifyOption6;
    CheckBox notifyOption7;
    CheckBox emailOption3;
    /**
     * Only its visibility is set here; it is hidden along with the other send-on widgets when the
     * grade book category is not shown.
     */
    Spinner frequencySpinner;
    CheckBox notifyOption8;
    TextView onlySendBelowText1;
    CheckBox notifyOption9;
    TextView onlySendBelowText2;
    CheckBox notifyOption10;
    CheckBox emailOption4;
    TextView nurseLabel;
    CheckBox notifyOption11;
    CheckBox notifyOption12;
    CheckBox notifyOption13;
    TextView onlySendBelowText3;
    CheckBox notifyOption14;
    CheckBox notifyOption15;
    CheckBox notifyOption16;
    CheckBox notifyOption17;
    /**
     * Free-text grade book percentage, loaded and saved only when the account data has no at-risk
     * marks.
     */
    EditText sendToInput;
    CheckBox emailOption5;
    TextView gradesDescText;
    CheckBox notifyOption18;
    CheckBox notifyOption19;
    CheckBox notifyOption20;
    CheckBox notifyOption21;
    /**
     * Label of the send-on row; sendOnValueText beside it holds the chosen day description and
     * opens the day popup when tapped.
     */
    TextView sendOnLabel;
    RelativeLayout thresholdLayout;
    RelativeLayout sendOnLayout;
    CheckBox notifyOption22;
    CheckBox notifyOption23;
    CheckBox notifyOption24;
    /**
     * Paperless report card checkbox, bound to the paperless_check id.
     */
    CheckBox notifyOption25;


    /**
     * Public no-argument constructor, which the Android framework needs to re-create the fragment.
     */
    public NotificationSettingsFragment(){}




    /**
     * Only delegates to the superclass; all view setup happens in onCreateView.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * Inflates the layout, binds widgets and sets label text, then applies visibility, enabled and
     * checked state and installs three click listeners, but only when account data exists. The
     * host must be a MyAccountActivity with non-null extras and preferences, or the cast and later
     * reads throw. The root view is returned either way.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        View rootView = inflater.inflate(LayoutIds.fragment_notification_settings, container, false);

        // Throws ClassCastException if the fragment is hosted by any other activity type.
        activity = (MyAccountActivity) getActivity();
        wsConnection = new WsConnection(activity);

        // No result of findViewById is null-checked. Every id used later must exist in the
        // inflated layout, or the following setText, setVisibility or setChecked calls throw
        // NullPointerException.
        updateButton = rootView.findViewById(ResourceIds.update_button);
        headerText = rootView.findViewById(ResourceIds.header_text);
        attendanceDescText = rootView.findViewById(ResourceIds.attendance_desc_text);
        disciplineDescText = rootView.findViewById(ResourceIds.discipline_desc_text);
        nurseDescText = rootView.findViewById(ResourceIds.nurse_desc_text);
        gradesDescText = rootView.findViewById(ResourceIds.grades_desc_text);
        gradeBookDescText = rootView.findViewById(ResourceIds.grade_book_desc_text);
        gradeBookSummaryDescText = rootView.findViewById(ResourceIds.grade_book_summary_desc_text);
        attendanceLabel = rootView.findViewById(ResourceIds.attendance_label);
        disciplineLabel = rootView.findViewById(ResourceIds.discipline_label);
        nurseLabel = rootView.findViewById(ResourceIds.nurse_label);
        endOfTermLabel = rootView.findViewById(ResourceIds.end_of_term_label);
        assignmentScoreLabel = rootView.findViewById(ResourceIds.assignment_score_label);
        gradeBookSummaryLabel = rootView.findViewById(ResourceIds.grade_book_summary_label);
        classGradeText = rootView.findViewById(ResourceIds.class_grade_text);
        onlySendBelowText3 = rootView.findViewById(ResourceIds.only_send_below_text3);
        classGradeDescText = rootView.findViewById(ResourceIds.class_grade_desc_text);
        attendanceLayout = rootView.findViewById(ResourceIds.attendance_layout);
        emailOption1 = rootView.findViewById(ResourceIds.attendance_email_check);
        notifyOption2 = rootView.findViewById(ResourceIds.attendance_push_check);
        notifyOption3 = rootView.findViewById(ResourceIds.attendance_sms_check);
        notifyOption4 = rootView.findViewById(ResourceIds.attendance_voice_check);
        disciplineLayout = rootView.findViewById(ResourceIds.discipline_layout);
        emailOption2 = rootView.findViewById(ResourceIds.discipline_email_check);
        notifyOption5 = rootView.findViewById(ResourceIds.discipline_push_check);
        notifyOption6 = rootView.findViewById(ResourceIds.discipline_sms_check);
        notifyOption7 = rootView.findViewById(ResourceIds.discipline_voice_check);
        nurseLayout = rootView.findViewById(ResourceIds.nurse_layout);
        emailOption3 = rootView.findViewById(ResourceIds.health_email_check);
        notifyOption8 = rootView.findViewById(ResourceIds.health_push_check);
        notifyOption9 = rootView.findViewById(ResourceIds.health_sms_check);
        notifyOption10 = rootView.findViewById(ResourceIds.health_voice_check);
        gradesLayout = rootView.findViewById(ResourceIds.grades_layout);
        emailOption4 = rootView.findViewById(ResourceIds.grades_email_check);
        notifyOption11 = rootView.findViewById(ResourceIds.grades_push_check);
        notifyOption12 = rootView.findViewById(ResourceIds.grades_sms_check);
        notifyOption13 = rootView.findViewById(ResourceIds.grades_voice_check);
        classGradeLayout = rootView.findViewById(ResourceIds.class_grade_layout);
        notifyOption14 = rootView.findViewById(ResourceIds.class_grade_email_check);
        notifyOption15 = rootView.findViewById(ResourceIds.class_grade_push_check);
        notifyOption16 = rootView.findViewById(ResourceIds.class_grade_sms_check);
        notifyOption17 = rootView.findViewById(ResourceIds.class_grade_voice_check);
        gradeBookLayout = rootView.findViewById(ResourceIds.grade_book_layout);
        emailOption5 = rootView.findViewById(ResourceIds.assignment_email_check);
        notifyOption18 = rootView.findViewById(ResourceIds.assignment_push_check);
        notifyOption19 = rootView.findViewById(ResourceIds.assignment_sms_check);
        notifyOption20 = rootView.findViewById(ResourceIds.assignment_voice_check);
        // The assignment percentage field is stored in emailAddressInput; the class-grade
        // percentage field below is stored in messageTextInput.
        emailAddressInput = rootView.findViewById(ResourceIds.assignment_percentage_input);
        thresholdLayout = rootView.findViewById(ResourceIds.threshold_layout);
        onlySendBelowText1 = rootView.findViewById(ResourceIds.only_send_below_text1);
        messageTextInput = rootView.findViewById(ResourceIds.class_grade_percentage_input);
        sendOnLayout = rootView.findViewById(ResourceIds.send_on_layout);
        sendOnSectionLayout = rootView.findViewById(ResourceIds.send_on_section_layout);
        notifyOption21 = rootView.findViewById(ResourceIds.gradebook_email_check);
        notifyOption22 = rootView.findViewById(ResourceIds.gradebook_push_check);
        notifyOption23 = rootView.findViewById(ResourceIds.gradebook_sms_check);
        notifyOption24 = rootView.findViewById(ResourceIds.gradebook_voice_check);
        sendOnLabel = rootView.findViewById(ResourceIds.send_on_label);
        helpIcon = rootView.findViewById(ResourceIds.help_icon);
        frequencySpinner = rootView.findViewById(ResourceIds.frequency_spinner);
        sendOnValueText = rootView.findViewById(ResourceIds.send_on_value_text);
        gradeBookSelectLayout = rootView.findViewById(ResourceIds.grade_book_select_layout);
        onlySendBelowText2 = rootView.findViewById(ResourceIds.only_send_below_text2);
        gradeBookValueText = rootView.findViewById(ResourceIds.grade_book_value_text);
        sendToInput = rootView.findViewById(ResourceIds.send_to_input);
        // The paperless checkbox is stored in notifyOption25, and its wrapping layout in
        // hiddenLayout.
        notifyOption25 = rootView.findViewById(ResourceIds.paperless_check);
        hiddenLayout = rootView.findViewById(ResourceIds.hidden_layout);


        // Bundle.getString returns null for any absent key, so missing extras leave these strings
        // null rather than failing here.
        this.activityArguments = this.activity.extras;
        this.userName = this.activityArguments.getString("username");
        this.password = this.activityArguments.getString("password");
        this.urlString = this.activityArguments.getString("urlstring");

        // Read once here; both the show/readOnly rules and the Update listener work on this single
        // reference.
        this.settings = this.activity.accountData;

        SharedPreferences preferences = this.activity.preferences;

        // Each label is read from the preferences under a fixed key; the second argument is shown
        // only when that key is absent.
        String headertxt = preferences.getString("MyAutoNotifyStuMessage", "Auto Notify: Check the events below for which StudentVUE will e-mail information to you when an event occurs.");
        this.headerText.setText(headertxt);


        // All five email checkboxes read the same preference key, so they always show the same
        // label.
        String email = preferences.getString("iOS_email", "Email");
        this.emailOption1.setText(email);


        String email1 = preferences.getString("iOS_email", "Email");
        this.emailOption2.setText(email1);
        String email2 = preferences.getString("iOS_email", "Email");
        this.emailOption3.setText(email2);
        String email3 = preferences.getString("iOS_email", "Email");
        this.emailOption4.setText(email3);
        String email4 = preferences.getString("iOS_email", "Email");
        this.emailOption5.setText(email4);


        String attendance = preferences.getString("MyNotifyAttendance", "Attendance");
        this.attendanceLabel.setText(attendance);
        String discipline = preferences.getString("MyNotifyDiscipline", "Discipline");
        this.disciplineLabel.setText(discipline);
        String nurse = preferences.getString("MyNotifyNurse", "Nurse");
        this.nurseLabel.setText(nurse);
        String classGrade = preferences.getString("MyNotifyClassGrade", "Class Grades");
        this.classGradeText.setText(classGrade);
        String grades = preferences.getString("Grades", "End of Term");
        this.endOfTermLabel.setText(grades);
        String assignmentGrade = preferences.getString("MyNotifyAssignmentGrade", "Assignment Score");
        this.assignmentScoreLabel.setText(assignmentGrade);
        String gradeBook = preferences.getString("MyNotifyGradeBook", "Grade Book Summary");
        this.gradeBookSummaryLabel.setText(gradeBook);
        // One stored message fills all three "only send below" texts.
        String gradeMessage = preferences.getString("MyNotifyGBOnlySendMessages", "Only send messages when Grades are below");
        this.onlySendBelowText1.setText(gradeMessage);
        this.onlySendBelowText3.setText(gradeMessage);
        this.onlySendBelowText2.setText(gradeMessage);
        String sendMessage = preferences.getString("MyNotifyGBSendMessages", "Send on");
        this.sendOnLabel.setText(sendMessage);

        String attendanceDesc = preferences.getString("MyNotifyStuAttendanceDesc", "Notify me when I am tardy or missed a class");
        this.attendanceDescText.setText(attendanceDesc);
        String disciplineDesc = preferences.getString("MyNotifyStuDisciplineDesc", "Notify me when I have a discipline occurrence");
        this.disciplineDescText.setText(disciplineDesc);
        String nurseDesc = preferences.getString("MyNotifyStuNurseDesc", "Notify me when I visit the school nurse for any reason");
        this.nurseDescText.setText(nurseDesc);
        String gradesDesc = preferences.getString("MyNotifyStuGradesDesc", "Notify me when my current term grades are posted");
        this.gradesDescText.setText(gradesDesc);
        String gradeBookDesc = preferences.getString("MyNotifyStuGradeBookDesc", "Weekly Summary of Grades");
        this.gradeBookDescText.setText(gradeBookDesc);
        String gradeClassDesc = preferences.getString("MyNotifyClassGradeDesc", "Overall class grade was changed");
        this.classGradeDescText.setText(gradeClassDesc);
        String gradeBookSummaryDesc = preferences.getString("MyNotifyGradeBookDesc", "Weekly Summary of Grades");
        this.gradeBookSummaryDescText.setText(gradeBookSummaryDesc);



        String update = preferences.getString("Update", "Update");
        this.updateButton.setText(update);



        // When settings is null, only the label texts above are applied. The checkboxes keep their
        // layout defaults and no popup or Update listener is installed, so pressing Update does
        // nothing.
        if ((this.settings != null)) {
            // When mark options are supplied they are picked from a popup list; otherwise the free-text input is used.
            if (settings.getAtRiskMarks() != null && !settings.getAtRiskMarks().isEmpty()) {



                // Both the mark picker row and the send-on row are shown only in this branch. The
                // grade book show flag below can still make the send-on row invisible again.
                this.gradeBookSelectLayout.setVisibility(View.VISIBLE);
                this.sendOnLayout.setVisibility(View.VISIBLE);
                // The popup is rebuilt on every tap from the current at-risk marks list, so
                // changes to that list appear on the next tap.
                this.gradeBookSelectLayout.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        PopupList popupList = new PopupList(view.getContext());
                        // This list exists only to be passed to AppGlobals.measureColumnWidth; its
                        // leading empty entry is never added to the popup.
                        List<String> descriptions = new ArrayList();
                        descriptions.add("");

                        Iterator descIterator = NotificationSettingsFragment.this.settings.getAtRiskMarks().iterator();
                        while (descIterator.hasNext())
                            descriptions.add(((NotifyItem) descIterator.next()).getDescription());
                        AppGlobals.measureColumnWidth(NotificationSettingsFragment.this.getActivity(), descriptions, false);
                        // Item ids count from 0 in list order. For example, marks A, B, C become
                        // items (0, A), (1, B), (2, C).
                        int i = 0;
                        Iterator itemIterator = NotificationSettingsFragment.this.settings.getAtRiskMarks().iterator();
                        while (itemIterator.hasNext()) {
                            NotifyItem notifyItem = (NotifyItem) itemIterator.next();
                            popupList.addItem(new PopupItem(i, notifyItem.getDescription()));
                            i++;
                        }

                        popupList.setActionMenuListener(new PopupList.ActionMenuListener() {
                            @Override
                            public void onItemSelected(PopupList source, int position, int actionId) {
                                // Only the title text is stored. On Update, the mark value is
                                // recovered from this text with findValueByDesc, so the shown
                                // description is the only record of the choice.
                                PopupItem popupItem = source.getItem(position);
                                NotificationSettingsFragment.this.gradeBookValueText.setText(popupItem.getTitle());
                            }
                        });

                        // The popup is anchored to the tapped row.
                        popupList.show(view);
                    }
                });
            } else {
                // GONE removes these rows from the layout entirely. The show flags below use
                // INVISIBLE, which hides a view but keeps its space.
                this.gradeBookSelectLayout.setVisibility(View.GONE);
                this.sendOnLayout.setVisibility(View.GONE);
            }
            // A category row is only ever hidden here, never made visible, so each row starts from
            // the layout's own visibility.
            if (!settings.showNotificationAttendance) {
                attendanceLayout.setVisibility(View.INVISIBLE);
            }

            if (!settings.showNotificationDiscipline) {
                disciplineLayout.setVisibility(View.INVISIBLE);
            }

            if (!settings.showNotificationHealth) {
                nurseLayout.setVisibility(View.INVISIBLE);
            }

            if (!settings.showNotificationGrades) {
                gradesLayout.setVisibility(View.INVISIBLE);
            }

            // Hides the whole send-on group. Because this runs after the at-risk branch, it
            // overrides the VISIBLE that branch set on sendOnLayout.
            if (!settings.showNotificationGradebook) {
                sendOnSectionLayout.setVisibility(View.INVISIBLE);
                sendOnLayout.setVisibility(View.INVISIBLE);
                sendOnLabel.setVisibility(View.INVISIBLE);
                sendOnValueText.setVisibility(View.INVISIBLE);
                frequencySpinner.setVisibility(View.INVISIBLE);
            }

            if (!settings.showNotificationGradeClass) {
                classGradeLayout.setVisibility(View.INVISIBLE);
            }

            if (!settings.showNotificationAssignment) {
                gradeBookLayout.setVisibility(View.INVISIBLE);
            }

            // Each channel box has two independent rules: a false show flag hides it, and a true
            // readOnly flag disables it. For example, show true and readOnly true gives a visible,
            // greyed-out box that still shows the stored value.
            if (!settings.showNotificationAttendanceEmail) {
                emailOption1.setVisibility(View.INVISIBLE);
            }

            emailOption1.setEnabled(!settings.readOnlyNotificationAttendanceEmail);

            // The push box follows the category flag showNotificationAttendance, so it hides with
            // the attendance row. Every category's push box uses its category show flag and
            // category readOnly flag the same way.
            if (!settings.showNotificationAttendance) {
                notifyOption2.setVisibility(View.INVISIBLE);
            }

            notifyOption2.setEnabled(!settings.readOnlyNotificationAttendance);

            if (!settings.showNotificationAttendanceSms) {
                notifyOption3.setVisibility(View.INVISIBLE);
            }
            notifyOption3.setEnabled(!settings.readOnlyNotificationAttendanceSms);

            if (!settings.showNotificationAttendanceVoice) {
                notifyOption4.setVisibility(View.INVISIBLE);
            }

            notifyOption4.setEnabled(!settings.readOnlyNotificationAttendanceVoice);


            // Discipline channels follow the same show/readOnly pattern as attendance.
            if (!settings.showNotificationDisciplineEmail) {
                emailOption2.setVisibility(View.INVISIBLE);
            }
            emailOption2.setEnabled(!settings.readOnlyNotificationDisciplineEmail);

            if (!settings.showNotificationDiscipline) {
                notifyOption5.setVisibility(View.INVISIBLE);
            }
            notifyOption5.setEnabled(!settings.readOnlyNotificationDiscipline);

            if (!settings.showNotificationDisciplineSms) {
                notifyOption6.setVisibility(View.INVISIBLE);
            }
            notifyOption6.setEnabled(!settings.readOnlyNotificationDisciplineSms);

            if (!settings.showNotificationDisciplineVoice) {
                notifyOption7.setVisibility(View.INVISIBLE);
            }
            notifyOption7.setEnabled(!settings.readOnlyNotificationDisciplineVoice);

            // Health boxes use the health flags and belong to the nurse row.
            if (!settings.showNotificationHealthEmail) {
                emailOption3.setVisibility(View.INVISIBLE);
            }
            emailOption3.setEnabled(!settings.readOnlyNotificationHealthEmail);

            if (!settings.showNotificationHealth) {
                notifyOption8.setVisibility(View.INVISIBLE);
            }
            notifyOption8.setEnabled(!settings.readOnlyNotificationHealth);

            if (!settings.showNotificationHealthSms) {
                notifyOption9.setVisibility(View.INVISIBLE);
            }
            notifyOption9.setEnabled(!settings.readOnlyNotificationHealthSms);

            if (!settings.showNotificationHealthVoice) {
                notifyOption10.setVisibility(View.INVISIBLE);
            }
            notifyOption10.setEnabled(!settings.readOnlyNotificationHealthVoice);

            // For grades the push box is handled before the email box. Order makes no difference,
            // since each call touches only its own widget.
            if (!settings.showNotificationGrades) {
                notifyOption11.setVisibility(View.INVISIBLE);
            }
            notifyOption11.setEnabled(!settings.readOnlyNotificationGrades);

            if (!settings.showNotificationGradesEmail) {
                emailOption4.setVisibility(View.INVISIBLE);
            }
            emailOption4.setEnabled(!settings.readOnlyNotificationGradesEmail);

            if (!settings.showNotificationGradesSms) {
                notifyOption12.setVisibility(View.INVISIBLE);
            }
            notifyOption12.setEnabled(!settings.readOnlyNotificationGradesSms);

            if (!settings.showNotificationGradesVoice) {
                notifyOption13.setVisibility(View.INVISIBLE);
            }
            notifyOption13.setEnabled(!settings.readOnlyNotificationGradesVoice);

            // The assignment channels sit inside gradeBookLayout, which is hidden when
            // showNotificationAssignment is false.
            if (!settings.showNotificationAssignment) {
                notifyOption18.setVisibility(View.INVISIBLE);
            }

            notifyOption18.setEnabled(!settings.readOnlyNotificationAssignment);

            if (!settings.showNotificationAssignmentEmail) {
                emailOption5.setVisibility(View.INVISIBLE);
            }
            emailOption5.setEnabled(!settings.readOnlyNotificationAssignmentEmail);
            if (!settings.showNotificationAssignmentSms) {
                notifyOption19.setVisibility(View.INVISIBLE);
            }
            notifyOption19.setEnabled(!settings.readOnlyNotificationAssignmentSms);

            if (!settings.showNotificationAssignmentVoice) {
                notifyOption20.setVisibility(View.INVISIBLE);
            }
            notifyOption20.setEnabled(!settings.readOnlyNotificationAssignmentVoice);

            // Class grade has no separate email checkbox field; its email channel is
            // notifyOption14, handled just after the push box.
            if (!settings.showNotificationGradeClass) {
                notifyOption15.setVisibility(View.INVISIBLE);
            }

            notifyOption15.setEnabled(!settings.readOnlyNotificationGradeClass);

            if (!settings.showNotificationGradeClassEmail) {
                notifyOption14.setVisibility(View.INVISIBLE);
            }

            notifyOption14.setEnabled(!settings.readOnlyNotificationGradeClassEmail);

            if (!settings.showNotificationGradeClassSms) {
                notifyOption16.setVisibility(View.INVISIBLE);
            }

            notifyOption16.setEnabled(!settings.readOnlyNotificationGradeClassSms);

            if (!settings.showNotificationGradeClassVoice) {
                notifyOption17.setVisibility(View.INVISIBLE);
            }
            notifyOption17.setEnabled(!settings.readOnlyNotificationGradeClassVoice);

            // Grade book channels use notifyOption21 to notifyOption24, with the push box tied to
            // the category flag showNotificationGradebook.
            if (!settings.showNotificationGradebook) {
                notifyOption22.setVisibility(View.INVISIBLE);
            }
            notifyOption22.setEnabled(!settings.readOnlyNotificationGradebook);

            if (!settings.showNotificationGradebookEmail) {
                notifyOption21.setVisibility(View.INVISIBLE);
            }
            notifyOption21.setEnabled(!settings.readOnlyNotificationGradebookEmail);

            if (!settings.showNotificationGradebookSms) {
                notifyOption23.setVisibility(View.INVISIBLE);
            }
            notifyOption23.setEnabled(!settings.readOnlyNotificationGradebookSms);

            if (!settings.showNotificationGradebookVoice) {
                notifyOption24.setVisibility(View.INVISIBLE);
            }

            notifyOption24.setEnabled(!settings.readOnlyNotificationGradebookVoice);

            // Checked states are set even on hidden or disabled boxes. The Update listener reads
            // every box back, so a value the user cannot see or change is saved unchanged.
            emailOption1.setChecked(settings.notifyAttendanceEmail);
            emailOption4.setChecked(settings.notifyGradesEmail);
            notifyOption4.setChecked(settings.notifyAttendanceVoice);
            notifyOption2.setChecked(settings.notifyAttendancePush);
            emailOption2.setChecked(settings.notifyDisciplineEmail);
            notifyOption6.setChecked(settings.notifyDisciplineSms);
            notifyOption7.setChecked(settings.notifyDisciplineVoice);
            notifyOption5.setChecked(settings.notifyDisciplinePush);
            emailOption3.setChecked(settings.notifyHealthEmail);
            notifyOption10.setChecked(settings.notifyHealthVoice);
            notifyOption9.setChecked(settings.notifyHealthSms);
            notifyOption8.setChecked(settings.notifyHealthPush);
            notifyOption3.setChecked(settings.notifyAttendanceSms);
            notifyOption13.setChecked(settings.notifyGradesVoice);
            notifyOption12.setChecked(settings.notifyGradesSms);
            notifyOption11.setChecked(settings.notifyGradesPush);

            notifyOption18.setChecked(settings.notifyGradeAssignmentPush);
            notifyOption19.setChecked(settings.notifyGradeAssignmentSms);
            notifyOption20.setChecked(settings.notifyGradeAssignmentVoice);
            emailOption5.setChecked(settings.notifyGradeAssignmentEmail);

            notifyOption17.setChecked(settings.notifyGradeClassVoice);
            notifyOption16.setChecked(settings.notifyGradeClassSms);
            // TextView.setText treats null as empty text, so a null percentage shows as blank and
            // is saved back as an empty string on Update.
            emailAddressInput.setText(settings.notifyGradeAssignmentPercentage);

            notifyOption14.setChecked(settings.notifyGradeClassEmail);
            notifyOption15.setChecked(settings.notifyGradeClassPush);
            messageTextInput.setText(settings.notifyGradeClassPercentage);

            notifyOption21.setChecked(settings.notifyGradebookEmail);
            notifyOption24.setChecked(settings.notifyGradebookVoice);
            notifyOption23.setChecked(settings.notifyGradebookSms);
            notifyOption22.setChecked(settings.notifyGradebookPush);
            // Shows the stored day description. Update can turn it back into a value only if it
            // matches one of the daysLookups descriptions.
            sendOnValueText.setText(settings.notifyGradebookDay);
            // Repeats the at-risk test from the top. Exactly one of gradeBookValueText and
            // sendToInput is filled, matching the branch the Update listener takes.
            if (settings.getAtRiskMarks() != null && !settings.getAtRiskMarks().isEmpty()) {
                gradeBookValueText.setText(settings.getAtRiskMarkDescription());
            } else {
                sendToInput.setText(settings.notifyGradebookPercentage);
            }

            // Hiding the section does not stop the paperless checkbox from being loaded below and
            // written back on Update.
            if (settings.hidePaperlessReportcard) {
                hiddenLayout.setVisibility(View.INVISIBLE);
            }

            notifyOption25.setChecked(settings.paperlessReportcardSetting);

            // Rebuilds the day list from settings.daysLookups on each tap; a null daysLookups
            // throws on the first tap.
            sendOnValueText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the activity as the popup context, whereas the mark popup uses the
                    // tapped view's context.
                    PopupList popupList = new PopupList(NotificationSettingsFragment.this.activity);
                    int index = 0;

                    List<String> arrayList = new ArrayList<>();
                    Iterator descIterator = NotificationSettingsFragment.this.settings.daysLookups.iterator();
                    while (descIterator.hasNext())
                        arrayList.add(((NotifyItem) descIterator.next()).getDescription());
                    AppGlobals.measureColumnWidth(NotificationSettingsFragment.this.getActivity(), arrayList, false);
                    // Item ids count from 0 in daysLookups order, which lets the selection index
                    // the lookup list directly.
                    Iterator itemIterator = NotificationSettingsFragment.this.settings.daysLookups.iterator();
                    while (itemIterator.hasNext()) {
                        NotifyItem notifyItem = (NotifyItem) itemIterator.next();
                        popupList.addItem(new PopupItem(index, notifyItem.getDescription()));
                        index++;
                    }
                    popupList.setActionMenuListener(new PopupList.ActionMenuListener() {
                        @Override
                        public void onItemSelected(PopupList source, int which, int actionId) {
                            source.getItem(which);
                            // Reads daysLookups by the selected position. For example, picking the
                            // third entry gives which = 2, and daysLookups.get(2) supplies the
                            // description shown.
                            NotifyItem notifyItem = (NotifyItem) NotificationSettingsFragment.this.settings.daysLookups.get(which);
                            NotificationSettingsFragment.this.sendOnValueText.setText(notifyItem.getDescription());

                        }
                    });
                    popupList.show(v);
                }
            });
            // Copies the edited options back into the account data and submits it.
            this.updateButton.setOnClickListener(new View.OnClickListener() {
                // Copies every checkbox, input and picker text into the shared settings object,
                // then asks the activity to save it.
                public void onClick(View v) {
                    NotificationSettingsFragment.this.settings.notifyAttendanceEmail = emailOption1.isChecked();
                    NotificationSettingsFragment.this.settings.notifyAttendancePush = notifyOption2.isChecked();
                    NotificationSettingsFragment.this.settings.notifyAttendanceSms = notifyOption3.isChecked();
                    NotificationSettingsFragment.this.settings.notifyAttendanceVoice = notifyOption4.isChecked();
                    NotificationSettingsFragment.this.settings.notifyDisciplineEmail = emailOption2.isChecked();
                    NotificationSettingsFragment.this.settings.notifyDisciplinePush = notifyOption5.isChecked();
                    NotificationSettingsFragment.this.settings.notifyDisciplineSms = notifyOption6.isChecked();
                    NotificationSettingsFragment.this.settings.notifyDisciplineVoice = notifyOption7.isChecked();
                    NotificationSettingsFragment.this.settings.notifyHealthEmail = emailOption3.isChecked();
                    NotificationSettingsFragment.this.settings.notifyHealthPush = notifyOption8.isChecked();
                    NotificationSettingsFragment.this.settings.notifyHealthSms = notifyOption9.isChecked();
                    NotificationSettingsFragment.this.settings.notifyHealthVoice = notifyOption10.isChecked();

                    NotificationSettingsFragment.this.settings.notifyGradeClassEmail = notifyOption14.isChecked();
                    NotificationSettingsFragment.this.settings.notifyGradeClassPush = notifyOption15.isChecked();
                    NotificationSettingsFragment.this.settings.notifyGradeClassSms = notifyOption16.isChecked();
                    NotificationSettingsFragment.this.settings.notifyGradeClassVoice = notifyOption17.isChecked();

                    NotificationSettingsFragment.this.settings.notifyGradesEmail = emailOption4.isChecked();
                    NotificationSettingsFragment.this.settings.notifyGradesPush = notifyOption11.isChecked();
                    NotificationSettingsFragment.this.settings.notifyGradesSms = notifyOption12.isChecked();
                    NotificationSettingsFragment.this.settings.notifyGradesVoice = notifyOption13.isChecked();
                    NotificationSettingsFragment.this.settings.notifyGradeAssignmentEmail = emailOption5.isChecked();
                    NotificationSettingsFragment.this.settings.notifyGradeAssignmentPush = notifyOption18.isChecked();
                    NotificationSettingsFragment.this.settings.notifyGradeAssignmentSms = notifyOption19.isChecked();
                    NotificationSettingsFragment.this.settings.notifyGradeAssignmentVoice = notifyOption20.isChecked();

                    NotificationSettingsFragment.this.settings.notifyGradebookEmail = notifyOption21.isChecked();
                    NotificationSettingsFragment.this.settings.notifyGradebookPush = notifyOption22.isChecked();
                    NotificationSettingsFragment.this.settings.notifyGradebookSms = notifyOption23.isChecked();
                    NotificationSettingsFragment.this.settings.notifyGradebookVoice = notifyOption24.isChecked();

                    // Percentages are stored as raw text, with no parsing or range check here.
                    NotificationSettingsFragment.this.settings.notifyGradeClassPercentage = messageTextInput.getText().toString();
                    NotificationSettingsFragment.this.settings.notifyGradeAssignmentPercentage = emailAddressInput.getText().toString();
                    NotificationSettingsFragment.this.settings.paperlessReportcardSetting = notifyOption25.isChecked();
                    // The day is first stored as its description, then matched below to get the
                    // value that is sent.
                    NotificationSettingsFragment.this.settings.notifyGradebookDay = NotificationSettingsFragment.this.sendOnValueText.getText().toString();
                    // Case-insensitive match; the first matching entry wins. For example, the text
                    // "monday" matches a description "Monday" and copies its value. If nothing
                    // matches, such as with blank text, notifyGradebookDayValue keeps its earlier
                    // value.
                    Iterator optionIterator = NotificationSettingsFragment.this.settings.daysLookups.iterator();
                    while (optionIterator.hasNext()) {
                        NotifyItem notifyItem = (NotifyItem) optionIterator.next();
                        if (NotificationSettingsFragment.this.settings.notifyGradebookDay.equalsIgnoreCase(notifyItem.getDescription())) {
                            NotificationSettingsFragment.this.settings.notifyGradebookDayValue = notifyItem.getValue();
                            break;
                        }

                    }
                    // With at-risk marks, the shown description is turned into a mark value and
                    // notifyGradebookPercentage is left as it was. Without them, the free-text
                    // percentage is saved and the at-risk mark is left as it was.
                    if (NotificationSettingsFragment.this.settings.getAtRiskMarks() != null && !NotificationSettingsFragment.this.settings.getAtRiskMarks().isEmpty()) {
                        NotificationSettingsFragment.this.settings.setAtRiskMark(AppGlobals.findValueByDesc(NotificationSettingsFragment.this.gradeBookValueText.getText().toString(), NotificationSettingsFragment.this.settings.getAtRiskMarks()));
                    } else {
                        NotificationSettingsFragment.this.settings.notifyGradebookPercentage = NotificationSettingsFragment.this.sendToInput.getText().toString();
                    }
                    // The request is built from the edited settings, which are already stored in
                    // activity.accountData before saveData runs.
                    activity.saveData(activity.buildSaveRequest(NotificationSettingsFragment.this.settings));

                }
            });
        }
        // Returned whether or not account data was present; without it the screen shows labels
        // only.
        return rootView;

    }

}
