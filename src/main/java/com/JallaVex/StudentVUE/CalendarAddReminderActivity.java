/*
 * Lets the user type reminder text and pick a date and time, then returns both to the calling
 * activity as a result. Save builds a Calendar from the pickers and finishes with RESULT_OK and
 * the extras reminderTime and reminderText. Cancel finishes without setting a result, so the
 * caller receives RESULT_CANCELED.
 */
package com.JallaVex.StudentVUE;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TimePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import app.resources.ResourceIds;
import app.resources.LayoutIds;

public class CalendarAddReminderActivity extends Activity {
    /** The app context */
    private Context appContext;

    private EditText reminderInput;

    /** The date picker */
    private DatePicker datePicker;

    /** The time picker */
    private TimePicker timePicker;

    /** The save button */
    private Button saveButton;

    private Button cancelButton;

    /** Formatter for the reminder date-time. */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy hh:mm");

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(LayoutIds.activity_calendar_add_reminder);

        appContext = getApplicationContext();

        reminderInput = findViewById(ResourceIds.reminder_input);
        datePicker = (DatePicker) findViewById(ResourceIds.reminder_date);
        timePicker = (TimePicker) findViewById(ResourceIds.reminder_time);
        saveButton = (Button) findViewById(ResourceIds.button_save);
        cancelButton = (Button) findViewById(ResourceIds.button_cancel);

        saveButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                Calendar calendar = Calendar.getInstance();
                // getCurrentHour is 0 to 23, and only the listed fields are set, so seconds and
                // milliseconds keep the current clock's values; they do not appear in the
                // formatted text.
                calendar.set(datePicker.getYear(), datePicker.getMonth(),
                        datePicker.getDayOfMonth(), timePicker.getCurrentHour(),
                        timePicker.getCurrentMinute());

                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                // HH gives a 24-hour time, so a 2:05 PM pick yields "14:05" after the date in
                // MM/dd/yyyy form.
                bundle.putString("reminderTime",
                        new SimpleDateFormat("MM/dd/yyyy HH:mm").format(calendar.getTime()));
                bundle.putString("reminderText", reminderInput.getText().toString());
                intent.putExtras(bundle);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
    }
}
