/*
 * Shows the push notification switches and the two percentage cut-offs on the preferences screen,
 * then sends the user's choices back to the hosting activity. onCreateView builds everything at
 * once: label text comes from the "MY_LANGUAGE" preferences, each switch's state and cut-off comes
 * from the activity's start intent extras, and the same extras decide which switches show. On
 * Update, the current state of all five switches goes to saveNotificationSettings, including
 * hidden ones, which keep the state they were given. The hosting activity must be a
 * SettingsAndPreferancesActivity, or the cast fails.
 */
package settings;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.Fendanix.Modules.Settings.SettingsAndPreferancesActivity;

import app.resources.LayoutIds;
import app.resources.ResourceIds;

/**
 * The "Push Notification" tab of the preferences screen: one switch per event the district offers
 * (the Show_Notification_* extras), the grade and assignment cut-offs, and Update, which hands the
 * choices to SettingsAndPreferancesActivity.saveNotificationSettings.
 */
public class NotificationPrefsFragment extends Fragment {

    public NotificationPrefsFragment() {}

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(LayoutIds.notificationPrefs, container, false);
        // The listener created below keeps this reference, so a tap on Update always reaches the
        // activity the view was created under.
        final SettingsAndPreferancesActivity activity = (SettingsAndPreferancesActivity) getActivity();
        Bundle extras = activity.getIntent().getExtras();

        final CheckBox attendanceCheck = rootView.findViewById(ResourceIds.attendance_push_check);
        final CheckBox gradesCheck = rootView.findViewById(ResourceIds.grades_push_check);
        final CheckBox healthCheck = rootView.findViewById(ResourceIds.health_push_check);
        final CheckBox disciplineCheck = rootView.findViewById(ResourceIds.discipline_push_check);
        final CheckBox assignmentCheck = rootView.findViewById(ResourceIds.assignment_push_check);
        final EditText gradesCutOffInput = rootView.findViewById(ResourceIds.class_grade_percentage_input);
        final EditText assignmentCutOffInput = rootView.findViewById(ResourceIds.assignment_percentage_input);
        Button updateButton = rootView.findViewById(ResourceIds.update_button);

        SharedPreferences preferences = activity.getSharedPreferences("MY_LANGUAGE", 0);
        // Each label is read from the saved language preferences under its key, and the English
        // default shows when that key is missing.
        attendanceCheck.setText(preferences.getString("NavAttendance", "Attendance"));
        gradesCheck.setText(preferences.getString("NavGradeBook", "Grades"));
        healthCheck.setText(preferences.getString("NavHealth", "Health"));
        disciplineCheck.setText(preferences.getString("NavDiscipline", "Discipline"));
        assignmentCheck.setText(preferences.getString("NavAssignments", "Assignments"));
        updateButton.setText(preferences.getString("Update", "Update"));

        // Bundle.getBoolean gives false for a missing key and getInt gives 0, so an absent extra
        // shows an unchecked switch and a cut-off of "0".
        attendanceCheck.setChecked(extras.getBoolean("NotificationAttendance"));
        gradesCheck.setChecked(extras.getBoolean("NotificationGrades"));
        healthCheck.setChecked(extras.getBoolean("NotificationHealth"));
        disciplineCheck.setChecked(extras.getBoolean("NotificationDiscipline"));
        assignmentCheck.setChecked(extras.getBoolean("NotificationAssignment"));
        gradesCutOffInput.setText(String.valueOf(extras.getInt("NotificationGradesCutOff")));
        assignmentCutOffInput.setText(String.valueOf(extras.getInt("NotificationAssignmentCutOff")));

        // The newer scheme offers grade and assignment notifications; the older one only the
        // grade book notification, under the grades switch.
        boolean newScheme = extras.getBoolean("Use_NewNotification_GradeAndNotification_Assignment");
        // For example, with the newer scheme off and Show_Notification_GB true, the grades switch
        // and its cut-off show, while the assignment switch and its cut-off stay hidden whatever
        // Show_Notification_Assignment says.
        boolean gradesShown = newScheme ? extras.getBoolean("Show_Notification_Grade") : extras.getBoolean("Show_Notification_GB");
        boolean assignmentShown = newScheme && extras.getBoolean("Show_Notification_Assignment");
        attendanceCheck.setVisibility(extras.getBoolean("Show_Notification_Attendance") ? View.VISIBLE : View.GONE);
        healthCheck.setVisibility(extras.getBoolean("Show_Notification_Health") ? View.VISIBLE : View.GONE);
        disciplineCheck.setVisibility(extras.getBoolean("Show_Notification_Discipline") ? View.VISIBLE : View.GONE);
        gradesCheck.setVisibility(gradesShown ? View.VISIBLE : View.GONE);
        // Each cut-off field follows its own switch's visibility, so a user can never edit a
        // cut-off for a hidden notification.
        gradesCutOffInput.setVisibility(gradesShown ? View.VISIBLE : View.GONE);
        assignmentCheck.setVisibility(assignmentShown ? View.VISIBLE : View.GONE);
        assignmentCutOffInput.setVisibility(assignmentShown ? View.VISIBLE : View.GONE);

        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The argument order is fixed: assignment, grades, health, discipline and
                // attendance states, then the assignment cut-off and the grade cut-off. Swapping
                // any two would save one setting under another.
                activity.saveNotificationSettings(assignmentCheck.isChecked(), gradesCheck.isChecked(),
                        healthCheck.isChecked(), disciplineCheck.isChecked(), attendanceCheck.isChecked(),
                        cutOff(assignmentCutOffInput), cutOff(gradesCutOffInput));
            }
        });
        return rootView;
    }

    /** The cut-off typed in, or 0 when the field holds no number. */
    static int cutOff(EditText input) {
        try {
            // Surrounding spaces are trimmed first, so " 75 " gives 75; a negative value like "-5"
            // parses and is passed on as it is.
            return Integer.parseInt(input.getText().toString().trim());
        } catch (NumberFormatException e) {
            // An empty field, a decimal like "7.5", or a number beyond int range all end here and
            // are saved as 0.
            return 0;
        }
    }
}
