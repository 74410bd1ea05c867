/*
 * Lets a student pick a date and time for a future hall pass and hands both to the host activity.
 * The calendar's lower bound is the day the fragment was created. When the pass data gives a
 * nonzero day limit, its upper bound is that many days from now. Date changes update selectedDate,
 * and the time label opens a 12-hour clock dialog that updates selectedTime, selectedHour and
 * selectedMinute together. On continue, a time earlier than now on today's date is raised to now;
 * the arguments bundle then gets action code 1006 and the joined date-time string and goes to
 * PassActionListener.onAction.
 */
package app.velnerex;

import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CalendarView;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import app.data.AppGlobals;
import app.resources.LayoutIds;
import app.resources.ResourceIds;

import com.Fendanix.Modules.StudentVelneRex.StudentVelneRexActivity;

import java.util.Calendar;

/**
 * FutureTimeFragment.
 *
 * This fragment renders the date and time picker used for future hall-pass
 * requests.
 */
public class FutureTimeFragment extends Fragment {

    /** Calendar widget used to choose the hall-pass date. */
    CalendarView calendarView;
    /** Host listener for continue actions. */
    private PassActionListener listener;
    /** Current date used as the lower picker bound. */
    Calendar today;
    /** Original fragment arguments. */
    Bundle args;
    /** Hall pass data providing the future-pass day limit. */
    VelneRexData passData;
    /** Time text field opening the clock picker. */
    TextView timeText;
    /** Selected future date in MM/dd/yyyy form. */
    String selectedDate;
    /** Selected future time in display form. */
    String selectedTime;
    /** Selected hour component used to seed the clock picker. */
    int selectedHour = -1;
    /** Selected minute component used to seed the clock picker. */
    int selectedMinute = -1;
    /** Continue button that submits the chosen date and time. */
    CardView submitButton;

    public FutureTimeFragment() {
        super(LayoutIds.futureTimeContent);
    }

    /** Formats a zero-based month, a day and a year as MM/dd/yyyy. */
    private String formatDate(int month, int day, int year) {
        // The month arrives zero-based, as Calendar and CalendarView report it, so one is added
        // before padding. A single-digit month or day gets a leading zero, so month 2 with day 5
        // yields "03" and "05".
        String monthStr = String.valueOf(month + 1);
        String dayStr = String.valueOf(day);
        if (month + 1 < 10) {
            monthStr = "0" + monthStr;
        }
        if (day < 10) {
            dayStr = "0" + dayStr;
        }
        // Today's date and the picked date both pass through this method, so the continue handler
        // can compare them as plain strings.
        return monthStr + "/" + dayStr + "/" + year;
    }

    /**
     * Applies maximum-date configuration and defaults the selected date.
     */
    private void setupCalendar() {
        // Zero means no upper bound is set on the calendar; zero is also the value used when no
        // pass data is loaded.
        int maxPassDays = 0;
        if (this.passData != null) {
            maxPassDays = this.passData.getMaxDaysForFuturePass();
        }
        if (maxPassDays != 0) {
            Calendar dateMax = Calendar.getInstance();
            // For example, a limit of 7 makes the latest selectable date seven days after the
            // current moment.
            dateMax.add(Calendar.DAY_OF_MONTH, maxPassDays);
            this.calendarView
                    .setMaxDate(dateMax.getTime().getTime());
        }
        // The lower bound is the moment captured in onCreate, so earlier days cannot be chosen.
        this.calendarView
                .setMinDate(this.today.getTime().getTime());
        // selectedDate defaults to the creation day each time the view is built, so continuing
        // without touching the calendar submits that date.
        this.selectedDate =
                this
                        .formatDate(
                            this.today.get(Calendar.MONTH),
                            this.today.get(Calendar.DAY_OF_MONTH),
                            this.today.get(Calendar.YEAR)
                        );
        this.calendarView
                .setOnDateChangeListener(
                        new CalendarView.OnDateChangeListener() {
                            @Override
                            public void onSelectedDayChange(
                                    CalendarView view,
                                    int year,
                                    int month,
                                    int dayOfMonth) {
                                // CalendarView gives a zero-based month, which is what formatDate
                                // expects. Picking the current day therefore yields the same
                                // string the continue handler builds for today.
                                FutureTimeFragment.this.selectedDate =
                                    FutureTimeFragment
                                            .this
                                            .formatDate(
                                                month,
                                                dayOfMonth,
                                                year
                                            );
                            }
                        }
                );
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement PassActionListener, or this cast throws
        // ClassCastException when the fragment attaches.
        this.listener = (PassActionListener) this.requireActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // today is captured once and reused as the calendar minimum and as the fallback hour and
        // minute for the label and the clock dialog.
        this.today = Calendar.getInstance();
        // args is the fragment's own arguments bundle; the continue handler writes into it and
        // hands that same object to the host.
        this.args = this.getArguments();
        // passData may be null, in which case setupCalendar leaves the maximum date unset.
        this.passData = AppGlobals.getAssignments();
    }

    @Override
    public View onCreateView(
        LayoutInflater inflater,
        ViewGroup container,
        Bundle savedInstanceState) {
        View root = inflater.inflate(LayoutIds.futureTime, container, false);
        this.calendarView = root.findViewById(ResourceIds.dateCalendar);
        // setupCalendar needs calendarView assigned first, and it sets selectedDate before any
        // click handler can read it.
        this.setupCalendar();
        this.timeText = root.findViewById(ResourceIds.timeText);
        // The label and selectedTime start at the picked time, or at the time the fragment was
        // created if none was picked.
        String displayTime = AppGlobals
                .formatTime(
                    this.selectedHour != -1
                        ? this.selectedHour : this.today.get(Calendar.HOUR_OF_DAY),
                    this.selectedMinute != -1
                        ? this.selectedMinute : this.today.get(Calendar.MINUTE),
                    true
                );
        this.timeText.setText(displayTime);
        this.selectedTime = displayTime;
        this.timeText
                .setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // A field still at -1 means no time was picked yet. It is seeded
                                // with the creation time so the dialog opens there, and the seeded
                                // value stays even if the dialog is dismissed without a choice.
                                if (
                                    FutureTimeFragment.this.selectedHour
                                        == -1
                                ) {
                                    FutureTimeFragment.this
                                            .selectedHour =
                                        FutureTimeFragment
                                                .this
                                                .today
                                                .get(Calendar.HOUR_OF_DAY);
                                }
                                if (
                                    FutureTimeFragment.this.selectedMinute
                                        == -1
                                ) {
                                    FutureTimeFragment.this
                                            .selectedMinute =
                                        FutureTimeFragment
                                                .this
                                                .today
                                                .get(Calendar.MINUTE);
                                }
                                int hour =
                                    FutureTimeFragment.this.selectedHour;
                                int minute =
                                    FutureTimeFragment.this.selectedMinute;
                                TimePickerDialog mTimePicker;
                                // The final false shows a 12-hour clock, while onTimeSet still
                                // receives the hour as 0 to 23, matching selectedHour and the
                                // comparison done on continue.
                                mTimePicker =
                                    new TimePickerDialog(
                                        FutureTimeFragment.this.requireContext(),
                                        new TimePickerDialog.OnTimeSetListener() {
                                            @Override
                                            public void onTimeSet(
                                                    TimePicker timePicker,
                                                    int selectedHour,
                                                    int selectedMinute) {
                                                // The parameters shadow the fields of the same name,
                                                // which is why the writes below go through
                                                // FutureTimeFragment.this.
                                                String selectedTime =
                                                    AppGlobals
                                                            .formatTime(
                                                                selectedHour,
                                                                selectedMinute,
                                                                true
                                                            );
                                                FutureTimeFragment.this.timeText
                                                        .setText(
                                                            selectedTime
                                                        );
                                                // The label, display string and numeric parts are
                                                // updated together, so the late-time check on
                                                // continue compares the same time the label shows.
                                                FutureTimeFragment.this.selectedTime =
                                                    selectedTime;
                                                FutureTimeFragment.this.selectedHour =
                                                    selectedHour;
                                                FutureTimeFragment.this.selectedMinute =
                                                    selectedMinute;
                                            }
                                        },
                                        hour,
                                        minute,
                                        false
                                    );
                                mTimePicker.show();
                            }
                        }
                );
        this.submitButton = root.findViewById(ResourceIds.continueButton);
        this.submitButton
                .setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Nothing is sent when the fragment has been detached or was
                                // created without arguments, because the result is written into
                                // that bundle.
                                if (
                                    FutureTimeFragment.this.listener
                                            != null
                                        && FutureTimeFragment
                                                .this
                                                .args != null
                                ) {
                                    // A fresh Calendar is read here instead of today, so the check
                                    // uses the moment of the click rather than the moment the
                                    // fragment was created.
                                    Calendar today =
                                        Calendar.getInstance();
                                    String todayStr =
                                        FutureTimeFragment
                                                .this
                                                .formatDate(
                                                    today.get(
                                                        Calendar.MONTH
                                                    ),
                                                    today.get(
                                                        Calendar.DAY_OF_MONTH
                                                    ),
                                                    today.get(
                                                        Calendar.YEAR
                                                    )
                                                );
                                    int chosenHour =
                                        today.get(
                                            Calendar.HOUR_OF_DAY
                                        );
                                    int chosenMin =
                                        today.get(Calendar.MINUTE);
                                    // A time earlier than now on today's date is moved up to now.
                                    if (
                                        todayStr
                                                .equals(
                                                    FutureTimeFragment
                                                            .this
                                                            .selectedDate
                                                )
                                    ) {
                                        // For example, at 14:30 a pick of 14:10 today passes the
                                        // minute test (10 < 30) and becomes 14:30, while 15:00 is
                                        // kept. Any other selected date skips this check. A
                                        // selectedHour still at -1 is below every hour, so an
                                        // unpicked time is always replaced by now.
                                        if (
                                            FutureTimeFragment
                                                        .this
                                                        .selectedHour
                                                        < chosenHour
                                                || (
                                                    chosenHour
                                                            == FutureTimeFragment
                                                            .this
                                                            .selectedHour
                                                    && FutureTimeFragment
                                                            .this
                                                            .selectedMinute
                                                            < chosenMin
                                                )
                                        ) {
                                            // The display string and numeric fields are rewritten
                                            // together, so reopening the dialog afterwards starts
                                            // from the adjusted time.
                                            FutureTimeFragment.this
                                                    .selectedTime =
                                                AppGlobals
                                                        .formatTime(
                                                            chosenHour,
                                                            chosenMin,
                                                            true
                                                        );
                                            FutureTimeFragment.this
                                                    .selectedHour =
                                                chosenHour;
                                            FutureTimeFragment.this
                                                    .selectedMinute =
                                                chosenMin;
                                        }
                                    }
                                    // FutureDateTime is the selected date and time joined by one
                                    // space. VelneRexListFragment treats a non-empty value as the
                                    // future-date flow.
                                    FutureTimeFragment.this.args
                                            .putInt(
                                                "ButtonSelected",
                                                1006
                                            );
                                    FutureTimeFragment.this.args
                                            .putString(
                                                "FutureDateTime",
                                                FutureTimeFragment
                                                        .this
                                                        .selectedDate +
                                                " " +
                                                FutureTimeFragment
                                                        .this
                                                        .selectedTime
                                            );
                                    // The host receives the bundle that was just modified, not a
                                    // copy of it.
                                    FutureTimeFragment.this.listener
                                            .onAction(
                                                v,
                                                FutureTimeFragment.this.args
                                            );
                                }
                            }
                        }
                );
        return root;
    }

    @Override
    public void onDetach() {
        // Clearing the listener makes the continue handler's null check skip sending once the
        // fragment has left its activity.
        this.listener = null;
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume requires a StudentVelneRexActivity host; any other activity causes a
        // ClassCastException here.
        StudentVelneRexActivity context = (StudentVelneRexActivity) this
                .requireActivity();
        context.setSubtitleText("Date and Time");
        context.setTitleText("Hall Pass");
        context.setTitleVisible(true);
    }
}
