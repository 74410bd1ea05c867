/*
 * Builds the notification-settings screen of the account area. It inflates the layout and labels
 * every control from the host activity's preferences, falling back to English text. When the
 * activity holds account data, it fills the checkboxes, gradebook day, threshold and text field
 * from that data and hides the controls of features the data marks as disabled. Any edit, checkbox
 * change or popup choice calls enableUpdateButton. Pressing Update copies the control values back
 * into the MyAccountData object the activity also references, then hands it to the activity's
 * buildSaveRequest and saveData.
 */
package com.Fendanix.Modules.MyAccount;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.JallaVex.Ws.WsConnection;

import app.data.NotifyItem;
import app.data.AppGlobals;

import app.resources.BackgroundRes;
import app.resources.LayoutIds;
import app.resources.ResourceIds;

import popup.PopupItem;
import popup.PopupList;

import java.util.ArrayList;
import java.util.List;

/**
 * Every view field is bound in onCreateView, so each one is null before that call; the listeners
 * and the Update handler read these fields later.
 */
public class MyAccountNotifyFragment extends Fragment {

    WsConnection wsConnection;
    String username;
    String password;
    String serviceUrl;
    Bundle loginBundle;
    /**
     * Cast from getActivity in onCreateView, so the fragment works only inside a
     * MyAccountActivity; any other host makes that cast throw ClassCastException.
     */
    MyAccountActivity activity;
    /**
     * Same object as the activity's accountData, so writes made on Update change the activity's
     * copy in place. When it is null, onCreateView binds no data and attaches no listeners, and
     * the Update button has no click handler.
     */
    MyAccountData myAccountData;

    TextView attendanceDesc, disciplineDesc, nurseDesc, autoNotifyMessage;
    TextView gradesDesc, gradeBookDesc, sendOnLabel, thresholdLabel;
    TextView recipientPicker;
    TextView thresholdValue;
    CheckBox gradeBelowCheckBox;
    Spinner gradeSpinner;
    RelativeLayout staticValueLayout, pickerLayout;

    Button updateButton;
    CheckBox attendanceCheckBox, disciplineCheckBox, nurseCheckBox,gradesCheckBox,gradeBookCheckBox;
    EditText emailEditText;

    /**
     * Shared by the day text view and the edit field. Only onTextChanged reacts, so any change to
     * the text enables Update, including a programmatic setText made after the watcher is
     * registered.
     */
    private TextWatcher textWatcher = new TextWatcher() {

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        // Fires on every character change, whatever its size.
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            enableUpdateButton();
        }

        public void afterTextChanged(Editable s) { }
    };

    public MyAccountNotifyFragment() {
    }

    /**
     * Only ever turns the button on and switches its text colour; nothing in this class disables
     * it again. Calls getResources, so it needs the fragment to be attached.
     */
    private void enableUpdateButton() {
        updateButton.setEnabled(true);
        updateButton.setTextColor(getResources().getColor(BackgroundRes.button_text_enabled));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,   Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment manager adds the returned view to
        // the container itself.
        View rootView = inflater.inflate(LayoutIds.fragment_my_account_notify, container, false);
        // The extras, accountData and preferences read below all come from this activity instance.
        this.activity = (MyAccountActivity)this.getActivity();
        wsConnection= new WsConnection(this.activity);
        updateButton = (Button)rootView.findViewById(ResourceIds.btn_update);
        attendanceCheckBox = (CheckBox)rootView.findViewById(ResourceIds.acc_tardy_check);
        disciplineCheckBox = (CheckBox)rootView.findViewById(ResourceIds.acc_discipline_check);
        nurseCheckBox = (CheckBox)rootView.findViewById(ResourceIds.acc_nurse_check);
        gradesCheckBox = (CheckBox)rootView.findViewById(ResourceIds.acc_grade_check);
        gradeBookCheckBox = (CheckBox)rootView.findViewById(ResourceIds.acc_gradebook_check);
        attendanceDesc = (TextView)rootView.findViewById(ResourceIds.acc_tardy_desc);
        disciplineDesc = (TextView)rootView.findViewById(ResourceIds.acc_discipline_desc);
        nurseDesc = (TextView)rootView.findViewById(ResourceIds.acc_nurse_desc);
        autoNotifyMessage = (TextView)rootView.findViewById(ResourceIds.acc_auto_notify_message);
        gradesDesc = (TextView)rootView.findViewById(ResourceIds.acc_grade_desc);
        gradeBookDesc = (TextView)rootView.findViewById(ResourceIds.acc_gradebook_desc);
        sendOnLabel = (TextView)rootView.findViewById(ResourceIds.acc_send_on_label);
        thresholdLabel = (TextView)rootView.findViewById(ResourceIds.acc_threshold_label);
        recipientPicker = (TextView)rootView.findViewById(ResourceIds.acc_gb_day_picker);
        ImageView imgPicker = (ImageView) rootView.findViewById(ResourceIds.acc_picker_image);
        thresholdValue = (TextView)rootView.findViewById(ResourceIds.acc_threshold_value);
        gradeSpinner = (Spinner)rootView.findViewById(ResourceIds.acc_grade_spinner);
        gradeBelowCheckBox = (CheckBox)rootView.findViewById(ResourceIds.acc_grade_below_check);
        emailEditText = (EditText)rootView.findViewById(ResourceIds.acc_gb_email);
        staticValueLayout = (RelativeLayout)rootView.findViewById(ResourceIds.acc_static_value_layout);
        pickerLayout = (RelativeLayout)rootView.findViewById(ResourceIds.acc_picker_layout);
        // The activity's extras must be non-null here, or the getString calls below throw
        // NullPointerException.
        loginBundle = this.activity.extras;
        username = loginBundle.getString("username");
        password = loginBundle.getString("password");
        serviceUrl = loginBundle.getString("urlstring");

        myAccountData = activity.accountData;
        // Each label is read from preferences under a fixed key; the second argument is the
        // English text shown when the key is absent.
        SharedPreferences prefs = activity.preferences;
        String message = prefs.getString("MyAutoNotifyStuMessage","Auto Notify: Check the events below for which StudentVUE will e-mail information to you when an event occurs.");
        autoNotifyMessage.setText(message);
        String tardy = prefs.getString("MyNotifyAttendance","Attendance");
        String tardyDesc = prefs.getString("MyNotifyStuAttendanceDesc","Notify me when I am tardy or missed a class");
        attendanceCheckBox.setText(tardy);
        attendanceDesc.setText(tardyDesc);
        String disc = prefs.getString("MyNotifyDiscipline","Discipline");
        String discDesc = prefs.getString("MyNotifyStuDisciplineDesc","Notify me when I have a discipline occurrence");
        disciplineCheckBox.setText(disc);
        disciplineDesc.setText(discDesc);
        String nurse = prefs.getString("MyNotifyNurse","Nurse");
        String nurseDesc1 = prefs.getString("MyNotifyStuNurseDesc","Notify me when I visit the school nurse for any reason");
        nurseCheckBox.setText(nurse);
        nurseDesc.setText(nurseDesc1);
        String grades = prefs.getString("Grades","Grades");
        String gradesDesc1 = prefs.getString("MyNotifyStuGradesDesc","Notify me when my current term grades are posted");
        gradesCheckBox.setText(grades);
        gradesDesc.setText(gradesDesc1);
        String gradeBook = prefs.getString("MyNotifyGradeBook","Grade Book");
        String gradeBookDesc1 = prefs.getString("MyNotifyStuGradeBookDesc","Weekly Summary of Grades");
        gradeBookCheckBox.setText(gradeBook);
        gradeBookDesc.setText(gradeBookDesc1);
        String update = prefs.getString("Update","Update");
        updateButton.setText(update);
        String gbOnly =  prefs.getString("MyNotifyGBOnlySendMessages","Only send messages when Grades are below");
        gradeBelowCheckBox.setText(gbOnly);
        String sendOn = prefs.getString("MyNotifyGBSendMessages","Send on");
        sendOnLabel.setText(sendOn);

        // Without account data the screen shows only the labels, with no values, visibility rules
        // or listeners applied.
        if(myAccountData!=null) {
            // At Risk Marks...
            List<NotifyItem> tresholdItems = myAccountData.getAtRiskMarks();
            // A non-empty at-risk mark list replaces the static threshold display with a tappable
            // picker; a null or empty list keeps the static layout.
            if(tresholdItems!=null && !tresholdItems.isEmpty()) { // Picker layout...
                staticValueLayout.setVisibility(RelativeLayout.GONE);
                pickerLayout.setVisibility(RelativeLayout.VISIBLE);
                // The at-risk list is re-read from myAccountData on every tap, so the popup shows
                // the data as it is at click time.
                pickerLayout.setOnClickListener(v->{
                    PopupList popupList = new PopupList(v.getContext());
                    List<String> itemsTemp = new ArrayList<String>();
                    itemsTemp.add("");
                    for (NotifyItem item: myAccountData.getAtRiskMarks()){
                        itemsTemp.add(item.getDescription());
                    }
                    // The list passed for width measurement starts with an extra empty string that
                    // the popup itself does not get.
                    AppGlobals.measureColumnWidth(this.getActivity(),itemsTemp,false);

                    // Popup ids count up from 0 in list order, matching each mark's index in
                    // getAtRiskMarks.
                    int i = 0;
                    for (NotifyItem item: myAccountData.getAtRiskMarks()){
                        popupList.addItem(new PopupItem(i++,item.getDescription()));
                    }

                    popupList.setOnItemSelectedListener(new PopupList.ActionMenuListener() {
                        @Override
                        public void onItemSelected(PopupList menu, int position, int id) {
                            PopupItem menuItem = menu.getItem(position);
                            // Only the description is shown here; it is turned back into a mark
                            // value on Update through findValueByDesc.
                            thresholdValue.setText(menuItem.getTitle());
                            enableUpdateButton();
                        }
                    });
                    popupList.show(v);
                });

            } else {
                staticValueLayout.setVisibility(RelativeLayout.VISIBLE);
                pickerLayout.setVisibility(RelativeLayout.GONE);
            }

            // Disabled features are made INVISIBLE rather than GONE, so their controls keep their
            // space in the layout.
            if(!myAccountData.chkNotifyAttendanceEnabled){
                attendanceCheckBox.setVisibility(View.INVISIBLE);
                attendanceDesc.setVisibility(View.INVISIBLE);
            }
            if(!myAccountData.chkNotifyDisciplineEnabled){
                disciplineCheckBox.setVisibility(View.INVISIBLE);
                disciplineDesc.setVisibility(View.INVISIBLE);
            }
            if(!myAccountData.chkNotifyGradeEnabled){
                gradesCheckBox.setVisibility(View.INVISIBLE);
                gradesDesc.setVisibility(View.INVISIBLE);
            }
            if(!myAccountData.chkNotifyHealthEnabled){
                nurseCheckBox.setVisibility(View.INVISIBLE);
                nurseDesc.setVisibility(View.INVISIBLE);
            }

            // Runs after the picker-or-static choice above and overrides it, so with the gradebook
            // feature off both threshold layouts end up hidden, whichever one was chosen.
            if(!myAccountData.chkNotifyGradebookEnabled){
                gradeBookCheckBox.setVisibility(View.INVISIBLE);
                gradeBookDesc.setVisibility(View.INVISIBLE);
                gradeBelowCheckBox.setVisibility(View.INVISIBLE);
                pickerLayout.setVisibility(RelativeLayout.INVISIBLE);
                staticValueLayout.setVisibility(RelativeLayout.INVISIBLE);

                recipientPicker.setVisibility(View.INVISIBLE);
                emailEditText.setVisibility(View.INVISIBLE);
                thresholdLabel.setVisibility(View.INVISIBLE);
                sendOnLabel.setVisibility(View.INVISIBLE);
                imgPicker.setVisibility(View.INVISIBLE);
                gradeSpinner.setVisibility(View.INVISIBLE);
            }

            // Initial values are set before any listener is attached below, so filling the screen
            // does not call enableUpdateButton. Attaching the listeners first would enable Update
            // every time the screen opens.
            attendanceCheckBox.setChecked(myAccountData.chkNotifyAttendance);
            disciplineCheckBox.setChecked(myAccountData.chkNotifyDiscipline);
            nurseCheckBox.setChecked(myAccountData.chkNotifyHealth);
            gradesCheckBox.setChecked(myAccountData.chkNotifyGrade);
            gradeBookCheckBox.setChecked(myAccountData.chkNotifyGradebook);

            gradeBelowCheckBox.setChecked(myAccountData.chkNotifyGBGradesBelow);
            // The edit field holds notifyGradebookPercentage; Update writes its text back to that
            // same field.
            emailEditText.setText(myAccountData.notifyGradebookPercentage);

            // The text view named recipientPicker shows the gradebook day as its description text,
            // not as a lookup value.
            recipientPicker.setText(myAccountData.notifyGradebookDay);

            // Shows the stored at-risk mark in whichever threshold layout is visible.
            thresholdValue.setText(myAccountData.getAtRiskMark());
            // Add a listener that will notify us when the text changes from the beginning text value.
            recipientPicker.addTextChangedListener(textWatcher);
            // Registered after the setText calls above, for the same reason the checkbox listeners
            // come after setChecked.
            emailEditText.addTextChangedListener(textWatcher);
            // Each checkbox listener only enables Update; the checked states are read back in the
            // Update handler, not stored here.
            attendanceCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    enableUpdateButton();
                }
            });

            disciplineCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    enableUpdateButton();
                }
            });

            nurseCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    enableUpdateButton();
                }
            });

            gradesCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    enableUpdateButton();
                }
            });
            gradeBookCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    enableUpdateButton();
                }
            });

            // The grades-below option behaves like the other checkboxes: it is saved only when
            // Update is pressed.
            gradeBelowCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    enableUpdateButton();
                }
            });

            // Popup positions match daysLookups indices because items are added in list order,
            // with ids starting at 0. The selection handler relies on this to fetch the chosen
            // NotifyItem by position.
            recipientPicker.setOnClickListener(  v-> {
                    PopupList popupList = new PopupList(activity);
                    List<String> itemsTemp = new ArrayList<String>();
                    for (NotifyItem item: myAccountData.daysLookups){
                        itemsTemp.add(item.getDescription());
                    }
                    // The measured list holds the same descriptions, in the same order, as the
                    // popup items added next.
                    AppGlobals.measureColumnWidth(this.getActivity(),itemsTemp,false);

                    int i = 0;
                    for (NotifyItem item: myAccountData.daysLookups){
                        popupList.addItem(new PopupItem(i++,item.getDescription()));
                    }

                    popupList.setOnItemSelectedListener(new PopupList.ActionMenuListener() {
                        @Override
                        public void onItemSelected(PopupList menu, int position, int id) {
                            PopupItem menuItem = menu.getItem(position);
                            // The text shown is the NotifyItem description at that index, which is
                            // the same text as the popup item's title.
                            NotifyItem item = myAccountData.daysLookups.get(position);
                            recipientPicker.setText(item.getDescription());
                            enableUpdateButton();
                        }
                    });
                    popupList.show(v);
                }
            );
            // Attached only when account data exists; without data, pressing the button has no
            // effect.
            updateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Copies every control back into the shared data object before the request is
                    // built. From here on the activity's accountData holds these values, whatever
                    // saveData then does.
                    myAccountData.chkNotifyAttendance = attendanceCheckBox.isChecked();
                    myAccountData.chkNotifyDiscipline = disciplineCheckBox.isChecked();
                    myAccountData.chkNotifyHealth = nurseCheckBox.isChecked();
                    myAccountData.chkNotifyGrade = gradesCheckBox.isChecked();
                    myAccountData.chkNotifyGradebook = gradeBookCheckBox.isChecked();
                    myAccountData.chkNotifyGBGradesBelow = gradeBelowCheckBox.isChecked();

                    // The day is stored by description, and its value is found by a
                    // case-insensitive match. For example, the text "monday" matches an item
                    // described "Monday" and copies that item's value. With no match, the previous
                    // notifyGradebookDayValue is kept.
                    myAccountData.notifyGradebookDay = recipientPicker.getText().toString();
                    for (NotifyItem item: myAccountData.daysLookups){
                        if(myAccountData.notifyGradebookDay.equalsIgnoreCase(item.getDescription())){
                            myAccountData.notifyGradebookDayValue = item.getValue();
                            break;
                        }
                    }
                    // Stored exactly as typed; no parsing or range check happens here.
                    myAccountData.notifyGradebookPercentage = emailEditText.getText().toString();
                    // The threshold is converted only when the at-risk list is non-empty;
                    // otherwise the stored mark stays as it was.
                    if(myAccountData.getAtRiskMarks()!=null && !myAccountData.getAtRiskMarks().isEmpty()) {
                        myAccountData.setAtRiskMark(AppGlobals.findValueByDesc(thresholdValue.getText().toString(),myAccountData.getAtRiskMarks()));
                    }

                    // Building the request and saving it are both left to the activity, and both
                    // use the updated data object.
                    activity.saveData(activity.buildSaveRequest(myAccountData));

                }
            });
        }
        // The view is returned even when no account data was found; in that case it shows only the
        // labels.
        return rootView;
    }

}
