/*
 * Walks the attendance, calendar, reminder, class schedule and events screens through AppDriver,
 * mostly from the home screen, checking visible texts, list rows, scheduled alarms and intents
 * handed to other apps. Row and text checks reuse StudentRecordsTest's assertShows and rows, plus
 * assertInOrder here for runs that must appear in sequence. Expected strings that depend on the
 * current day are built with Calendar and DateFormat at run time, so they match whatever day the
 * tests run. Each reminder test first clears all saved reminders, since reminders and their alarms
 * otherwise carry into its checks.
 */
package tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tests.StudentRecordsTest.assertShows;
import static tests.StudentRecordsTest.rows;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TimePicker;

import com.Fendanix.Modules.SynergyMail.SynergyMailComposeActivity;
import com.JallaVex.StudentVUE.AttendDetailActivity;
import com.JallaVex.StudentVUE.AttendSummaryActivity;
import com.JallaVex.StudentVUE.CalendarActivity;
import com.JallaVex.StudentVUE.CalendarDayActivity;
import com.JallaVex.StudentVUE.CalendarEventDetailsActivity;
import com.JallaVex.StudentVUE.CalendarReminderActivity;
import com.JallaVex.StudentVUE.ClassScheduleActivity;
import com.JallaVex.StudentVUE.DailyAttendSummaryactivity;
import com.JallaVex.StudentVUE.EventsActivity;
import com.JallaVex.StudentVUE.ReminderActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import start.AppDriver;

// Attendance (periods, days, summaries, other school), calendar (month, day, details, meetings, reminders),
// class schedule with its class meetings, events.
@RunWith(RobolectricTestRunner.class)
public class AttendanceCalendarTest {

    /**
     * indexOfSubList needs the expected strings as one unbroken run, so expecting a,b matches
     * x,a,b,y but not a,x,b; the whole list is the failure message.
     */
    static void assertInOrder(List<String> texts, String... expected) {
        assertTrue(texts.toString(), Collections.indexOfSubList(texts, Arrays.asList(expected)) >= 0);
    }

    /**
     * A shadow of the app context's AlarmManager, used to read the alarms the reminder screens
     * schedule.
     */
    static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) AppDriver.context().getSystemService(Context.ALARM_SERVICE));
    }

    /** Adds a reminder for tomorrow (or days from now, negative for the past) at 08:15 with the text. */
    static void addReminder(AppDriver app, int days, String text) {
        app.tap("add_button");
        // Calendar.add rolls over month and year ends, so one day from the last day of a month
        // gives the first of the next; DatePicker takes the same zero-based month, so no
        // adjustment is needed.
        Calendar when = Calendar.getInstance();
        when.add(Calendar.DATE, days);
        ((DatePicker) app.view("reminder_date")).updateDate(when.get(Calendar.YEAR), when.get(Calendar.MONTH),
                when.get(Calendar.DAY_OF_MONTH));
        ((TimePicker) app.view("reminder_time")).setHour(8);
        ((TimePicker) app.view("reminder_time")).setMinute(15);
        // The text is typed last and a single save stores date, time and text together.
        app.type("reminder_input", text).tap("button_save");
    }

    @Test
    public void periodAttendanceListsAbsencesTheirPeriodsAndTotalsPerPeriod() {
        AppDriver app = StudentRecordsTest.home().tapText("Attendance");
        assertShows(rows(app, "attendanceList"), "09/10/2025", "Bus late", "10/14/2025", "Dentist appointment",
                "11/07/2025", "Science fair", "12/03/2025");
        app.tapText("Dentist appointment");
        assertEquals(AttendDetailActivity.class, app.top().getClass());
        // The detail screen lists each period with its course and reason in sequence, so the order
        // matters as well as the presence.
        assertInOrder(app.texts(), "Period 1", "Course: English 10", "Excused", "Period 2", "Course: Biology", "Excused");
        app.back();
        app.tapText("Summary");
        assertEquals(AttendSummaryActivity.class, app.top().getClass());
        List<String> grid = rows(app, "summaryGrid");
        // excused in periods 1 and 2, then the totals of each period
        assertInOrder(grid, "07", "1", "1", "0", "0", "0", "0", "0");
        assertInOrder(grid, "Total", "1", "2", "1", "0", "0", "2", "0");
    }

    @Test
    public void dailyAttendanceShowsDaysTheirTotalsAndTheOtherSchools() {
        // This account's school records daily attendance, so Summary opens the daily summary
        // screen instead of the per-period one.
        AppDriver app = new AppDriver().signIn("noah.mensah", "Pinecone!7").tap("skipButton").tapText("Attendance");
        assertShows(rows(app, "attendanceList"), "09/24/2025", "Excused", "Illness", "10/20/2025", "Tardy");
        app.tapText("Summary");
        assertEquals(DailyAttendSummaryactivity.class, app.top().getClass());
        // excused, unexcused, tardy, activity, unexcused tardy
        assertInOrder(rows(app, "summaryGrid"), "Total", "1", "0", "1", "0", "0");
        app.back();
        // Choosing the other school replaces the list, which is why the first school's reason must
        // be gone.
        app.tap("yearLayout").tapText("Lakeside Online Academy");
        assertShows(rows(app, "attendanceList"), "10/02/2025", "Absent", "No log-in");
        assertFalse(rows(app, "attendanceList").contains("Illness"));
    }

    @Test
    public void calendarMonthShowsADaysEventsTheirDetailsAndJoinsAMeeting() {
        AppDriver app = StudentRecordsTest.home().tapText("Calendar");
        assertEquals(CalendarActivity.class, app.top().getClass());
        // The calendar opens on the current month, formatted the way its header shows it.
        assertShows(app.texts(), DateFormat.format("MMMM yyyy", Calendar.getInstance()).toString());
        // Steps back at most 60 months so a missing month stops the loop; if the target month is
        // never reached, the day tap below fails instead.
        for (int i = 0; i < 60 && !app.texts().contains("September 2025"); i++) {
            app.tap("previous_month");
        }
        // Tapping 18 selects that day of the shown month and fills the days list below it.
        app.tapText("18");
        assertShows(rows(app, "days"), "Back to School Night", "Meet your teachers in the gym.", "06:00 PM",
                "Course selection meeting", "Hosted by Priya Raman");
        app.tapText("Back to School Night");
        assertEquals(CalendarEventDetailsActivity.class, app.top().getClass());
        assertShows(app.texts(), "Back to School Night", "09/18/2025", "06:00 PM");
        app.back();
        app.tapText("Course selection meeting");
        // Tapping a meeting hands its link to another app, and the last such intent is the one
        // just sent.
        assertEquals("https://meet.lakeside.example/j/482119305", app.elsewhere.get(app.elsewhere.size() - 1).getDataString());

        app.tapText("5").tapText("Biology: Cell Diagram");
        assertShows(app.texts(), "Biology", "Marcus Okafor", "Cell Diagram", "09/05/2025", "9 out of 10", "Homework");
        app.back();

        // The day view opens on today, not on the day tapped in the month, which is why the
        // expected dates are built from now.
        app.tap("eBack");
        assertEquals(CalendarDayActivity.class, app.top().getClass());
        Calendar day = Calendar.getInstance();
        assertShows(app.texts(), DateFormat.format("MMM dd, yyyy", day).toString());
        // The expected date is moved forward before tapping, so it is exactly one day after the
        // date checked above.
        day.add(Calendar.DATE, 1);
        app.tap("nextDayImage");
        assertShows(app.texts(), DateFormat.format("MMM dd, yyyy", day).toString());
    }

    @Test
    public void aReminderIsListedAndItsAlarmShowsIt() {
        AppDriver app = StudentRecordsTest.home();
        // The reminder screen is launched directly and cleared, so getNextScheduledAlarm can only
        // return the alarm this test adds.
        app.launch(new Intent(app.top(), CalendarReminderActivity.class)).tap("clear_all_button");
        addReminder(app, 1, "Bring the lab report");
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        assertShows(app.texts(), DateFormat.format("MM/dd/yyyy", tomorrow) + " 08:15", "Bring the lab report");

        ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
        // Formats the alarm's trigger time with the same pattern as the listed reminder, proving
        // the alarm fires at the chosen minute.
        assertEquals(DateFormat.format("MM/dd/yyyy", tomorrow) + " 08:15",
                DateFormat.format("MM/dd/yyyy HH:mm", alarm.getTriggerAtMs()).toString());
        // send throws a checked exception if the pending intent was cancelled; wrapping it fails
        // the test with the cause attached.
        try {
            alarm.operation.send();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        // settle lets the activity started by the alarm come up before the top screen is read.
        app.settle();
        assertEquals(ReminderActivity.class, app.top().getClass());
        assertShows(app.texts(), "Bring the lab report");
        app.tap("ok_button");
        // Dismissing the reminder also removes its alarm, leaving none scheduled.
        assertNull(alarms().getNextScheduledAlarm());
    }

    @Test
    public void pastRemindersAreDroppedAndADeleteCancelsOnlyItsOwnAlarm() {
        AppDriver app = StudentRecordsTest.home();
        app.launch(new Intent(app.top(), CalendarReminderActivity.class)).tap("clear_all_button");
        addReminder(app, -1, "Yesterday's quiz");
        // A reminder in the past is dropped and never shown.
        assertFalse(app.texts().contains("Yesterday's quiz"));

        addReminder(app, 1, "Field trip form");
        addReminder(app, 2, "Library books");
        // The first Delete on screen belongs to the earliest remaining reminder, the next-day one,
        // as the checks below confirm.
        app.tapText("Delete");
        addReminder(app, 3, "Science fair poster");
        assertShows(app.texts(), "Library books", "Science fair poster");
        assertFalse(app.texts().contains("Field trip form"));
        // both remaining reminders keep an alarm of their own
        assertEquals(2, alarms().getScheduledAlarms().size());
    }

    @Test
    public void classScheduleListsTodaysMeetingsJoinsTheOpenOneAndSwitchesTerms() {
        AppDriver app = StudentRecordsTest.home().tapText("Class Schedule");
        assertEquals(ClassScheduleActivity.class, app.top().getClass());
        // The list's heading is today's date in this pattern, built from now at run time.
        String today = DateFormat.format("EEEE MM/dd/yyyy", Calendar.getInstance()).toString();
        assertShows(app.texts(), "Class Meetings");
        assertShows(rows(app, "classList"), today, "English 10", "Elena Fischer", "12:00 AM - 11:59 PM");
        // only the meeting that is on now, as the home screen passed it, offers to join
        ListView list = app.view("classList");
        // Looks up the row header's id by name in the app's package, since the test has no
        // compile-time reference to the app's R class.
        int header = app.top().getResources().getIdentifier("header_layout", "id", "com.JallaVex.StudentVUE");
        List<View> joinable = new ArrayList<>();
        // Rows are built through the adapter, with no view to reuse, so rows off screen are
        // counted as well as visible ones.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list).findViewById(header);
            if (row.hasOnClickListeners()) {
                joinable.add(row);
            }
        }
        // Exactly one header has a click listener, the meeting that is on now.
        assertEquals(1, joinable.size());
        joinable.get(0).performClick();
        // settle lets the options dialog open before its Join Meeting entry is tapped.
        app.settle().tapText("Join Meeting");
        // With no meeting app installed, a toast says so and the link goes out as a browser
        // intent.
        assertEquals("Zoom has not been installed, opening browser...", ShadowToast.getTextOfLatestToast());
        assertEquals("https://meet.lakeside.example/english-1", app.elsewhere.get(app.elsewhere.size() - 1).getDataString());

        app.tap("termPicker").tapText("Semester 2");
        assertShows(app.texts(), "Semester 2");
        assertShows(rows(app, "classList"), "Chemistry", "Marcus Okafor", "B16", "English 10");
        // The term switch replaces the list; a course only in the first term must be gone.
        assertFalse(rows(app, "classList").contains("Biology"));

        // a switch whose reply names no term leaves the screen open
        ClassScheduleActivity schedule = (ClassScheduleActivity) app.top();
        // Plants an error reply in the field the refresh handler reads, then fires the handler as
        // a finished request would.
        ReflectionHelpers.setField(schedule, "responseXml", "<RT_ERROR ERROR_MESSAGE=\"Term 9 not found.\"/>");
        ((Handler) ReflectionHelpers.getField(schedule, "refreshHandler")).sendEmptyMessage(0);
        assertEquals(schedule, app.settle().top());
        // a meeting's teacher without an email address is still offered a draft
        schedule.showMeetingOptions("English 10", "Elena Fischer", "", "", "");
        // Email Teacher still opens the mail composer with an empty address.
        app.settle().tapText("Email Teacher");
        assertEquals(SynergyMailComposeActivity.class, app.top().getClass());
    }

    @Test
    public void eventsShowTheDistrictsAndTheSchoolsEvents() {
        // Events is reached from the menu, not from a home screen tile.
        AppDriver app = StudentRecordsTest.home().tap("menuButton").tapText("Events");
        assertEquals(EventsActivity.class, app.top().getClass());
        assertShows(app.texts(), "District Events", "School Events", "Early release day");
        // The school tab replaces the district list with the school's own items.
        app.tapText("School Events");
        assertShows(app.texts(), "Tardy recorded", "New grade posted in Biology");
    }
}
