/*
 * Shows a student's monthly calendar: a grid of day cells, an icon from each day's first event,
 * and a list of the selected day's events that opens detail screens or video meetings. Loading
 * happens in two steps. loadEvents fetches the month from the web service on a background thread
 * into a shared response field, then CalendarLoadHandler parses it on the main thread, groups the
 * events by date into eventsByDate and installs a fresh CalendarGridAdapter. The grid adapter and
 * the event list both read that shared map, and focusing a day cell refills the list. Video
 * meetings follow the same thread-then-handler pattern through meetingResponse and meetingHandler.
 */
package com.JallaVex.StudentVUE;

import app.schedule.VideoCallResponse;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateFormat;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.JallaVex.Ws.WsConnection;

import app.data.AppGlobals;
import app.data.XmlParser;
import app.data.CalendarEvent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import app.resources.DrawableIds;
import app.resources.ResourceIds;
import app.resources.LayoutIds;

public class CalendarActivity extends Activity implements OnClickListener {

    private ProgressDialog progressDialog;

    private TextView monthLabel;

    /** Calendar object -current month */
    private Calendar calendar;

    private ImageView prevMonthButton;
    private ImageView nextMonthButton;

    /**
     * Zero-based month (0 = January), as Calendar uses it; onClick wraps it at 0 and 11 and
     * adjusts year to match.
     */
    private int month;

    private int year;

    /** Calendar grid object */
    private GridView calendarGrid;

    private Button todayButton;

    private Button backButton;

    /**
     * Intent extras from the launching screen; later code reads ChildId, ChildName, OrgzName,
     * Grade and Image from it and forwards them to child screens.
     */
    private Bundle extras;

    /** ListView -display selected day's events */
    private ListView eventList;

    TextView gradeText;
    TextView orgzNameText;

    private CalendarGridAdapter calendarAdapter;
    /**
     * Raw web-service reply, written by the load thread and read by CalendarLoadHandler once its
     * message arrives.
     */
    private String eventsResponse;

    private WsConnection wsConnection;

    private XmlParser dataService = new XmlParser();

    /** Handler that builds the calendar from loaded data */
    private CalendarLoadHandler loadHandler = new CalendarLoadHandler();

    /** HashMap -Events grouped by date */
    private HashMap eventsByDate = new HashMap();

    /**
     * Reply to the video meeting request, written on a worker thread and parsed by meetingHandler.
     */
    private String meetingResponse;
    /**
     * Request parameters for the meeting call, built in the event list's click listener and read
     * by the worker thread it starts.
     */
    private String videoParams;

    private Intent dayIntent;
    private ImageView dayViewButton;

    private Button hiddenButton;

    private TextView childName;
    private ImageView childImage;
    private Button unusedButton;

    /**
     * Created during field initialisation, so it handles messages on the thread that constructs
     * the activity, where UI calls are allowed. It checks in order: a non-empty error message is
     * shown and nothing else happens; on success the mobile link opens if an installed app can
     * handle it, otherwise the web link opens; failing both, the server's message is shown.
     * getErrorMessage must not return null, because isEmpty is called on it directly.
     */
    Handler meetingHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            VideoCallResponse response = dataService.parseDocuments(meetingResponse);
            if (!response.getErrorMessage().isEmpty()) {
                AppGlobals.showMessage("StudentVUE", response.getErrorMessage(), CalendarActivity.this);
            } else if (response.isSuccess()) {
                Intent sendIntent = new Intent(Intent.ACTION_VIEW);
                sendIntent.setData(Uri.parse(response.getMobileUri()));
                // resolveActivity returns null when no installed app handles the link, and only
                // then is the web link used instead.
                if (sendIntent.resolveActivity(getPackageManager()) != null) {
                    startActivity(sendIntent);
                } else {
                    Toast.makeText(CalendarActivity.this, "Zoom has not been installed, opening browser...", Toast.LENGTH_SHORT).show();
                    sendIntent.setData(Uri.parse(response.getWebUri()));
                    startActivity(sendIntent);
                }
            } else {
                AppGlobals.showMessage("StudentVUE", response.getMessage(), CalendarActivity.this);
            }
        }
    };

    /** Load the month's events using web services */
    private void loadEvents() {
        // The dialog is indeterminate and not cancelable, and it stays up until
        // CalendarLoadHandler dismisses it after parsing.
        progressDialog = progressDialog.show(this, "Loading...", "", true, false);
        progressDialog.show();
        // Only year and month are replaced, so the day of month stays whatever calendar already
        // held. The request date below carries that day: month 2 with a held day of 15 gives
        // "03/15/" followed by the year.
        calendar.set(Calendar.YEAR, getYear());
        calendar.set(Calendar.MONTH, getMonth());
        final String requestDate = DateFormat.format("MM/dd/yyyy", calendar.getTime()).toString();
        Thread loadThread = new Thread(new Runnable() {
            public void run() {
                // The call blocks, so it runs off the main thread. Its result is handed over
                // through the eventsResponse field and the empty message that follows, which lets
                // the handler touch views on the main thread.
                eventsResponse = wsConnection.getStudentCalendar(extras.getInt("ChildId"),
                        requestDate,
                        AppGlobals.getSchoolCode(), AppGlobals.getStudentGuid());
                loadHandler.sendEmptyMessage(0);
            }
        });
        loadThread.start();
    }

    /** Group the Events by date in a HashMap */
    private HashMap groupByDate(List list) {
        // Maps each event's getDate() string to a list of that date's events, keeping input order
        // within a date; a null list yields an empty map. getView and onFocusChange look keys up
        // in MM/dd/yyyy form, so events appear only when getDate() returns that form.
        HashMap eventsByDate = new HashMap();
        if (list != null) {
            for (Object obj : list) {
                CalendarEvent evt = (CalendarEvent) obj;
                List _events = new ArrayList();
                if (!eventsByDate.keySet().contains(evt.getDate())) {
                    _events = new ArrayList();
                } else {
                    // An existing list for the date is reused, so two events on the same date end
                    // up in one list in arrival order.
                    _events = (ArrayList) eventsByDate.get(evt.getDate());
                }
                _events.add(evt);
                eventsByDate.put(evt.getDate(), _events);
            }
        }
        return eventsByDate;
    }

    /**
     * Returns the field itself; the adapter built in CalendarLoadHandler holds this same map
     * object.
     */
    public HashMap getEventsByDate() {
        return eventsByDate;
    }

    /** @return the month */
    public int getMonth() {
        return month;
    }

    /** @return the year */
    public int getYear() {
        return year;
    }

    /** Button event handler */
    public void onClick(View v) {
        // Month steps wrap across years: previous from 0 (January) goes to 11 of the year before,
        // and next from 11 goes to 0 of the year after. Every click routed here reloads the month
        // from the server and rebuilds the grid.
        if (v == prevMonthButton) {
            if (month <= 0) {
                month = 11;
                year--;
            } else {
                month--;
            }
        }

        if (v == nextMonthButton) {
            // month > 10 means December (11).
            if (month > 10) {
                month = 0;
                year++;
            } else {
                month++;
            }
        }
        loadEvents();
    } /** * Create the Calendar Grid */
    /**
     * Adapter for the month grid. Each cell is stored as the string "day-COLOR-Mon-year", where
     * COLOR is GREY for spill-over days from the neighbouring months, BLUE for the selected day
     * and WHITE for other days. getView splits it on '-' to rebuild the date and look up its
     * events.
     */
    public class CalendarGridAdapter extends BaseAdapter implements OnFocusChangeListener {
        private final Context context;

        /** a String representing a cell */
        private final List cells;
        private final String[] monthNames = {"Jan", "Feb", "Mar", "Apr", "May", "Jun",
                "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};
        /**
         * Non-leap month lengths indexed by zero-based month; buildCells adds a day for February
         * in leap years.
         */
        private final int[] daysPerMonth = {31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};

        /** Stores the total amount of days in the month */
        private int daysInMonth;
        private final int month;
        private final int year;

        /** HashMap -Events grouped by date */
        private HashMap eventsByDate;
        /**
         * Day of month, 1 to 31, that is marked BLUE. The constructor sets it to today's day of
         * month whatever month is shown, so in a shorter month it can match no cell, e.g. 31 when
         * February is displayed.
         */
        private int selectedDay;

        /** TextView -display day label */
        private TextView dayLabel;

        /** ImageView -event icons of the day */
        private ImageView eventIcon1;
        private ImageView eventIcon2;
        private ImageView eventIcon3;

        public CalendarGridAdapter(HashMap eventsByDate, Context context, int textViewResourceID,
                int month, int year) {
            this.context = context;
            cells = new ArrayList();
            this.month = month;
            this.year = year;
            this.eventsByDate = eventsByDate;
            // The selected day is set before buildCells runs because buildCells reads it to choose
            // the BLUE cell.
            setSelectedDay(Calendar.getInstance().get(Calendar.DATE));
            buildCells(month, year);
        }

        private String getMonthName(int month) {
            return monthNames[month];
        }

        private int getDaysInMonth(int month) {
            return daysPerMonth[month];
        }

        /** Build array of cells from month and year ints */
        private void buildCells(int month, int year) {
            getMonthName(month);
            daysInMonth = getDaysInMonth(month);
            // Fixed to the 1st of the month so that DAY_OF_WEEK below gives the weekday the month
            // starts on.
            GregorianCalendar cal = new GregorianCalendar(year, month, 1);

            // Used for calculating days for previous and next month
            int prevMonth = 0;
            int nextMonth = 0;
            int prevYear = 0;
            int nextYear = 0;
            // Neighbouring months wrap at year ends: December's next month is January of year + 1,
            // and January's previous month is December of year - 1.
            if (month == 11) {
                prevMonth = month - 1;
                prevYear = year;
                nextYear = year + 1;
                nextMonth = 0;
            } else if (month == 0) {
                prevMonth = 11;
                prevYear = year - 1;
                nextYear = year;
                nextMonth = 1;
            } else {
                prevMonth = month - 1;
                nextMonth = month + 1;
                nextYear = year;
                prevYear = year;
            }
            int prevMonthDays = getDaysInMonth(prevMonth);
            // February of a leap year has one more day
            if (prevMonth == 1 && cal.isLeapYear(prevYear)) {
                ++prevMonthDays;
            }
            // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so this is the number of leading
            // cells before day 1 in a Sunday-first row. A month that starts on Wednesday (4) gets
            // 3.
            int firstDayOfTheMonth = cal.get(Calendar.DAY_OF_WEEK) - 1;

            // Checks if current month is February of a leap year
            if (cal.isLeapYear(cal.get(Calendar.YEAR)) && month == 1) {
                ++daysInMonth;
            }

            // Fill the beginning row of cells with previous month's days
            for (int i = 0; i < firstDayOfTheMonth; i++) {
                // Leading cells count up to the previous month's last day. With 3 leading cells
                // and a 30-day previous month, 30 - 3 + 1 + i gives 28, 29 and 30.
                cells.add(String.valueOf(prevMonthDays - firstDayOfTheMonth + 1 + i) + "-GREY-"
                        + getMonthName(prevMonth) + "-" + prevYear);
            }

            // Fill the middle of the cells with current month's days
            for (int i = 1; i <= daysInMonth; i++) {
                if (i == getSelectedDay()) {
                    cells.add(String.valueOf(i) + "-BLUE-" + getMonthName(month) + "-" + year);
                } else {
                    cells.add(String.valueOf(i) + "-WHITE-" + getMonthName(month) + "-" + year);
                }
            }

            // Fill the end of the cells with next month's days until the last row is complete
            int i = 0;
            // The bound is re-read after each add, so the loop pads until the size reaches a
            // multiple of 7 and numbers the padding from 1. With 33 cells, 33 % 7 = 5 and i = 0;
            // after one add, 34 % 7 = 6 and i = 1; after a second, 35 % 7 = 0 and the loop stops,
            // having added days 1 and 2 of the next month. A size that is already a multiple of 7
            // adds nothing.
            while (i < cells.size() % 7) {
                i++;
                cells.add(String.valueOf(i) + "-GREY-" + getMonthName(nextMonth) + "-"
                        + nextYear);
            }
        }

        private void setSelectedDay(int day) {
            selectedDay = day;
        }

        public int getSelectedDay() {
            return selectedDay;
        }

        @Override
        public String getItem(int position) {
            return (String) cells.get(position);
        }

        @Override
        public int getCount() {
            return cells.size();
        }

        /**
         * create a new grid cell view
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled view is reused when one is passed in; its icons are reset below, so
            // nothing left over from an earlier cell stays visible.
            View view = convertView;
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // set gridcell view
                view = inflater.inflate(LayoutIds.calendar_fragement, parent, false);
            }

            // dayLabel is an adapter field, so after each call it points at the most recently
            // bound cell; onFocusChange uses it to dim the previously highlighted label.
            dayLabel = (TextView) view.findViewById(ResourceIds.date);
            dayLabel.setOnFocusChangeListener(this);

            calendar.get(Calendar.DATE);
            // Index 0 holds the day, 1 the colour, 2 the month abbreviation and 3 the year, e.g.
            // "28-GREY-Feb-" followed by the year.
            String[] day_color = (cells.get(position).toString()).split("-");
            String theDay = day_color[0];
            String theMonth = day_color[2];
            String theYear = day_color[3];
            eventIcon1 = (ImageView) view.findViewById(ResourceIds.event_icon_1);
            eventIcon2 = (ImageView) view.findViewById(ResourceIds.event_icon_2);
            eventIcon3 = (ImageView) view.findViewById(ResourceIds.event_icon_3);
            // All three icons start blank; only the first is changed below, from the first event
            // of the day.
            eventIcon1.setImageResource(DrawableIds.cal_noic);
            eventIcon2.setImageResource(DrawableIds.cal_noic);
            eventIcon3.setImageResource(DrawableIds.cal_noic);

            // MMM with Locale.US parses the English abbreviations in monthNames. The result is
            // reformatted as MM/dd/yyyy to match the map keys, so "Feb/28/" plus the year becomes
            // "02/28/" plus the year.
            java.text.DateFormat dateFormat = new SimpleDateFormat("MMM/dd/yyyy", Locale.US);
            java.text.DateFormat f1 = new SimpleDateFormat("MM/dd/yyyy");

            try {
                // The emptiness and key checks use the adapter's own map, but the events are read
                // from the activity field; both refer to the same map when the adapter is built
                // from getEventsByDate().
                if (eventsByDate != null && !eventsByDate.isEmpty()) {
                    Date theDate = dateFormat.parse(theMonth + "/" + theDay + "/" + theYear);
                    String idx = f1.format(theDate);
                    if (eventsByDate.containsKey(idx)) {
                        List myEvents = (List) CalendarActivity.this.eventsByDate.get(idx);
                        if (myEvents != null && myEvents.size() > 0) {
                            if (myEvents.size() >= 1) {
                                CalendarEvent e = (CalendarEvent) myEvents.get(0);
                                // The icon is chosen by icon name, ignoring case. A video entry
                                // whose flag is neither true nor false keeps the blank icon.
                                if (e.getIconName().equalsIgnoreCase("assignment.png")) {
                                    eventIcon1.setImageResource(DrawableIds.cal_asgnic);
                                } else if (e.getIconName().equalsIgnoreCase("event.png") ||
                                                e.getIconName().equalsIgnoreCase("Event.gif")) {
                                    eventIcon1.setImageResource(DrawableIds.cal_evtic);
                                } else if (e.getIconName().equalsIgnoreCase("ImportAnnouncement.gif")) {
                                    eventIcon1.setImageResource(DrawableIds.cal_grdic);
                                } else if (e.getIconName().equalsIgnoreCase("zoom")) {
                                    if (e.getVideoFlag().equalsIgnoreCase("true")) {
                                        eventIcon1.setImageResource(DrawableIds.cal_zoom);
                                    } else if (e.getVideoFlag().equalsIgnoreCase("false")) {
                                        eventIcon1.setImageResource(DrawableIds.cal_zoomoff);
                                    }
                                } else {
                                    eventIcon1.setImageResource(DrawableIds.cal_otheric);
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // A parse or data error only prints a trace, and the cell keeps its blank icons.
                e.printStackTrace();
            }

            dayLabel.setText(theDay);
            // onFocusChange parses this "Mon d, yyyy" tag back into a date.
            dayLabel.setTag(theMonth + " " + theDay + ", " + theYear);
            // Cells must be focusable in touch mode so that tapping a day moves focus and fires
            // onFocusChange.
            dayLabel.setFocusable(true);
            dayLabel.setFocusableInTouchMode(true);

            // set grid day
            if (day_color[1].equals("GREY")) {
                dayLabel.setTextColor(Color.DKGRAY);
            }
            if (day_color[1].equals("WHITE")) {
                dayLabel.setTextColor(Color.DKGRAY);
            }
            if (day_color[1].equals("BLUE")) {
                // focus the selected day
                dayLabel.setTextColor(Color.DKGRAY);
                // Taking focus here fires onFocusChange, which fills the event list for the
                // selected day when the grid is first drawn.
                dayLabel.requestFocus();
            }
            return view;
        }

        /**
         * hasFocus is not checked, so this runs both for the cell losing focus and for the one
         * gaining it, and each call resets the list. It first empties the event list, so a day
         * with no events shows an empty list. It then dims the previous label, turns this one
         * white, records its day as selected and, if the map has events under the MM/dd/yyyy key,
         * shows them.
         */
        public void onFocusChange(View v, boolean hasFocus) {
            eventList.setAdapter(new EventListAdapter(new ArrayList()));
            String tag = (String) v.getTag();
            dayLabel.setTextColor(Color.DKGRAY);
            dayLabel = (TextView) v;

            java.text.DateFormat dateFormat = new SimpleDateFormat("MMM dd, yyyy", Locale.US);
            java.text.DateFormat f1 = new SimpleDateFormat("MM/dd/yyyy");
            try {
                Date theDate = dateFormat.parse(tag);
                String idx = f1.format(theDate);
                // The middle part of MM/dd/yyyy is the day, so "02/28/" plus the year gives 28.
                setSelectedDay(Integer.parseInt(idx.split("/")[1]));
                dayLabel.setTextColor(Color.WHITE);

                List myEvents = (List) CalendarActivity.this.eventsByDate.get(idx);
                if (myEvents != null && myEvents.size() > 0) {
                    // Set the ListAdapter
                    EventListAdapter adapter = new EventListAdapter(myEvents);
                    eventList.setAdapter(adapter);
                    // The list is registered for a long-press context menu each time events are
                    // shown.
                    registerForContextMenu(eventList);
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    }

    /** Handler that parses the loaded events and refreshes the current month of the calendar */
    public class CalendarLoadHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Runs on the main thread after the load thread posts its message. It parses the raw
            // reply, replaces eventsByDate, builds a new grid adapter for the stored month and
            // year, and points calendar at that month for the header label. The dialog opened by
            // loadEvents is dismissed last.
            super.handleMessage(msg);
            // get events
            XmlParser _dataService = new XmlParser();
            List events = null;
            events = _dataService.parseGradeList(eventsResponse);
            eventsByDate = groupByDate(events);
            calendarAdapter = new CalendarGridAdapter(getEventsByDate(), getApplicationContext(), ResourceIds.date,
                    getMonth(), getYear());
            // Day 1 stays set on calendar, so the next navigation request built by loadEvents
            // carries day 01.
            calendar.set(getYear(), getMonth(), 1);
            monthLabel.setText(DateFormat.format("MMMM yyyy", calendar.getTime()));
            calendarAdapter.notifyDataSetChanged();
            calendarGrid.setAdapter(calendarAdapter);
            progressDialog.dismiss();
        }
    }

    /** List of events to display */
    public class EventListAdapter extends BaseAdapter {
        /**
         * One day's events in display order; the row click listener reads from this same list by
         * position.
         */
        List events;

        public EventListAdapter(List events) {
            this.events = events;
        }

        @Override
        public int getCount() {
            return events.size();
        }

        @Override
        public Object getItem(int i) {
            return events.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            if (v == null) {
                LayoutInflater vi = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(LayoutIds.calendar_list_item, null);
            }

            // Set description, title and time of event
            TextView descText = (TextView) v.findViewById(ResourceIds.desc);
            TextView tText = (TextView) v.findViewById(ResourceIds.teacher);
            TextView timeText = (TextView) v.findViewById(ResourceIds.time);
            ImageView icon = (ImageView) v.findViewById(ResourceIds.imageView1);
            CalendarEvent event = (CalendarEvent) events.get(position);

            descText.setText(event.getDescription());
            tText.setText(event.getTitle());
            timeText.setText(event.getTime());
            // Icon type -depends on category of events
            if (event.getIconName().equalsIgnoreCase("assignment.png")) {
                icon.setImageResource(DrawableIds.cal_asgnic);
            } else if (event.getIconName().equalsIgnoreCase("event.png") ||
                    event.getIconName().equalsIgnoreCase("Event.gif")) {
                icon.setImageResource(DrawableIds.cal_evtic);
            } else if (event.getIconName().equalsIgnoreCase("ImportAnnouncement.gif")) {
                icon.setImageResource(DrawableIds.cal_grdic);
            } else if (event.getIconName().equalsIgnoreCase("zoom")) {
                if (event.getVideoFlag().equalsIgnoreCase("true")) {
                    icon.setImageResource(DrawableIds.cal_zoom);
                } else if (event.getVideoFlag().equalsIgnoreCase("false")) {
                    icon.setImageResource(DrawableIds.cal_zoomoff);
                }
            } else {
                icon.setImageResource(DrawableIds.cal_otheric);
            }
            // The position is stored on the row so the click listener can find its event. Recycled
            // rows get the tag rewritten on each bind.
            v.setTag(Integer.valueOf(position) );
            // when an item is clicked, open Event Details
            v.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    // The checks run in a fixed order and the first match wins: holidays, the
                    // named first and last school days, school or district events, assignments
                    // (exact-case icon name), then video entries. An event that matches none of
                    // them does nothing on click.
                    int position= (Integer) v.getTag();
                    CalendarEvent evt = (CalendarEvent) events.get(position);
                    if (evt.getCategory().equals("Holiday")){
                        openEventDetails("Holiday","","",evt.getDate(),evt.getTime(),"");
                    } else if (evt.getCategory().equals("Regular") && evt.getTitle().equals("First Day of the School")){
                        openEventDetails("First Day of the School","","",evt.getDate(),evt.getTime(),"");
                    } else if (evt.getCategory().equals("Regular") && evt.getTitle().equals("Last Day of the School")){
                        openEventDetails("Last Day of the School","","",evt.getDate(),evt.getTime(),"");
                    } else if (evt.getSourceType().equals("SCHOOL_EVENTS") || evt.getSourceType().equals("DISTRICT_EVENTS")){
                        openEventDetails(evt.getSourceType(),"",evt.getTitle(),evt.getDate(),evt.getTime(),evt.getDescription());
                    } else if (evt.getIconName().equals("assignment.png")){
                        openEventDetails(evt.getDgu(),evt.getAssignmentId(),"",evt.getDate(),evt.getTime(),"");
                    } else if (evt.getIconName().equalsIgnoreCase("zoom")) {
                        if (evt.getVideoFlag().equalsIgnoreCase("true")) {
                             // The meeting id comes from the event's assignment id; the text is
                             // written with XML entities and passed through AppGlobals.unescapeXml
                             // before the call.
                             videoParams = "&lt;Parms&gt;&lt;Languagecode&gt;&lt;/Languagecode&gt;&lt;VideoConfGU&gt;"+evt.getAssignmentId()+"&lt;/VideoConfGU&gt;&lt;/Parms&gt;";
                             videoParams = AppGlobals.unescapeXml(videoParams);
                             Thread loadThread2 = new Thread(new Runnable() {
                                 public void run() {
                                     // Runs off the main thread; the reply reaches meetingHandler
                                     // through meetingResponse and the empty message.
                                     meetingResponse = wsConnection.callNamedMethod(AppGlobals.getSchoolCode(),AppGlobals.getStudentGuid(), videoParams, "GetOrJoinStudentVideoMeetings");
                                     meetingHandler.sendEmptyMessage(0);
                                 }
                             });
                             loadThread2.start();
                        } else if (evt.getVideoFlag().equalsIgnoreCase("false")) {
                            openEventDetails(evt.getSourceType(),evt.getAssignmentId(),evt.getTitle(),evt.getDate(),evt.getTime(),evt.getDescription());
                        }
                    }
                }
            });
            return v;
        }
        /**
         * Starts the detail screen with the child's identity copied from extras plus the event
         * fields. ChildId is sent twice, as a string under ChildID and as an int under ChildId.
         * Callers use the dgu slot for a label such as Holiday or a source type.
         */
        private void openEventDetails(String dgu,String aId,String title,String date,String time,String evtdesc){
            Intent someIntent = new Intent( CalendarActivity.this,  CalendarEventDetailsActivity.class);
            Bundle b = new Bundle();
            b.putString("ChildID",String.valueOf(extras.getInt("ChildId")));
            b.putInt("ChildId",extras.getInt("ChildId"));
            b.putString("ChildName",extras.getString("ChildName"));
            b.putString("OrgzName",extras.getString("OrgzName"));
            b.putString("Grade",extras.getString("Grade"));
            b.putString("Image",extras.getString("Image"));
            b.putString("dgu", dgu);
            b.putString("aId", aId);
            b.putString("Title", title);
            b.putString("Date", date);
            b.putString("Time", time);
            b.putString("EvtDescription", evtdesc);
            someIntent.putExtras(b);
            startActivityForResult(someIntent, 0);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(LayoutIds.activity_calendar);
        wsConnection = new WsConnection(this);

        SharedPreferences settingsLanguage =  getSharedPreferences("MY_LANGUAGE", Context.MODE_PRIVATE);
        String pxp2_Grade = settingsLanguage.getString("GBGrade", "Grade");

        // Initialize calendar for current month
        calendar = Calendar.getInstance(Locale.getDefault());
        // month and year must be set before the loadEvents call at the end, which requests the
        // month they name.
        month = calendar.get(Calendar.MONTH);
        year = calendar.get(Calendar.YEAR);
        // Header month navigation
        prevMonthButton = findViewById(ResourceIds.previous_month);
        prevMonthButton.setOnClickListener(this);
        monthLabel =  findViewById(ResourceIds.current_month);
        String myMonth_Year = DateFormat.format("MMMM yyyy", calendar.getTime()).toString();
        monthLabel.setText(myMonth_Year);

        nextMonthButton =  findViewById(ResourceIds.next_month);
        nextMonthButton.setOnClickListener(this);

        // GridView calendar grid - displays month of events
        calendarGrid = findViewById(ResourceIds.calendar);

        childImage =(ImageView) findViewById(ResourceIds.child_image);
        childName = findViewById(ResourceIds.child_name);

        // Set ListView for selected day's events
        eventList = findViewById(ResourceIds.days);

        gradeText =  findViewById(ResourceIds.child_grade);
        orgzNameText = findViewById(ResourceIds.school_name);

        // getExtras returns null when the intent carries no extras, and the lines that follow read
        // from it directly, so the launching screen must pass a bundle.
        extras = getIntent().getExtras();
        childName.setText(extras.getString("ChildName"));
        gradeText.setText(pxp2_Grade + ":" + extras.getString("Grade"));
        orgzNameText.setText(extras.getString("OrgzName"));

       hiddenButton=(Button)findViewById(ResourceIds.codeButton);
       hiddenButton.setVisibility(View.GONE);

        String encodedImage = extras.getString("Image");
        // With no image, the default drawable is cast to BitmapDrawable, so that resource must be
        // a bitmap; otherwise the string is Base64-decoded into image bytes. Both paths are
        // cropped to a circle by AppGlobals.circleCrop.
        if (encodedImage==null || (encodedImage.equalsIgnoreCase("")) ){
            Drawable d = ContextCompat.getDrawable(getBaseContext(), DrawableIds.default_image);
            BitmapDrawable bitmapDrawable = ((BitmapDrawable) d);
            Bitmap bitmap = bitmapDrawable.getBitmap();
            childImage.setImageBitmap(AppGlobals.circleCrop(bitmap));
        } else {
            byte[] decodedString2 = Base64.decode(encodedImage, Base64.DEFAULT);
            Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString2, 0, decodedString2.length);
            childImage.setImageBitmap(AppGlobals.circleCrop(decodedByte));
        }
        // Back button event handler
        backButton = (Button)findViewById(ResourceIds.bBack);
        backButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
         todayButton = (Button)findViewById(ResourceIds.buttonToday);
        todayButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Resets calendar to the current time, so the request that follows carries today's
                // full date.
                Date dNow = new Date( System.currentTimeMillis() ) ;
                calendar.setTime(dNow);
                month = calendar.get(Calendar.MONTH);
                year = calendar.get(Calendar.YEAR);
                loadEvents();
            }
        });
        unusedButton=(Button)findViewById(ResourceIds.codeButton);

        // Button event handler -Day view
        dayViewButton = (ImageView)findViewById(ResourceIds.eBack);
        dayViewButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                dayIntent = new Intent(CalendarActivity.this, CalendarDayActivity.class);
                Bundle b = new Bundle();
                b.putString("ChildID",String.valueOf(extras.getInt("ChildId")));
                b.putInt("ChildId",extras.getInt("ChildId"));
                b.putString("ChildName",extras.getString("ChildName"));
                b.putString("OrgzName",extras.getString("OrgzName"));
                b.putString("Grade",extras.getString("Grade"));
                b.putString("Image",extras.getString("Image"));

                // The day screen receives the fixed dgu value "Holiday" along with the child
                // extras.
                b.putString("dgu", "Holiday");

                dayIntent.putExtras(b);
                startActivityForResult(dayIntent, 0);
            }
        });

        settingsLanguage.getString("iOS_LoadingPleaseWait", "Loading... Please Wait");

        // The first load runs here, after every view that the load handler touches has been looked
        // up.
        loadEvents();
    }
    @Override
    public void onDestroy() {
        // Dismisses the loading dialog before the window goes away.
        AppGlobals.dismissSafely(progressDialog);
        super.onDestroy();
    }
}
