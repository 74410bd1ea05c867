/*
 * Shows one child's calendar events for a single selected day, with controls to step back or
 * forward a day or jump to today. The calendar date, formatted as MM/dd/yyyy, is sent to
 * WsConnection on a background thread, which stores the raw reply in a field and posts an empty
 * message to ResponseHandler. The handler parses the reply on the main thread, groups the events
 * by date into eventsByDate and shows the selected day's list. Day navigation reads from that
 * cached map and fetches again only when the month changes. Tapping a row opens
 * CalendarEventDetailsActivity with the child's details from the launching intent's extras.
 */
package com.JallaVex.StudentVUE;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateFormat;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.JallaVex.Ws.WsConnection;

import app.data.AppGlobals;
import app.data.CalendarEvent;
import app.data.XmlParser;

import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.ResourceIds;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class CalendarDayActivity extends Activity implements View.OnClickListener {


	/**
	 * Raw server reply; written by the worker thread in loadEvents and read by ResponseHandler
	 * only after the message sent at the end of that thread.
	 */
	private String response;
	private WsConnection connection;
	private ProgressDialog progressDialog;
	/**
	 * Created during field initialization on the thread that builds the activity, so the
	 * no-argument Handler binds to that thread's Looper and handleMessage runs there.
	 */
	private ResponseHandler handler = new ResponseHandler();
	TextView gradeText;
	private ImageView studentImage;
	TextView nameText;

	TextView schoolText;
	private Bundle extras;

	private ImageView prevImage;
	private ImageView nextImage;

	private ListView eventList;

	private TextView dateText;

	/**
	 * The selected day; both the fetch and the map lookups format it as MM/dd/yyyy.
	 */
	private Calendar calendar;

	/**
	 * Keys are whatever CalendarEvent.getDate returns, and lookups use MM/dd/yyyy strings, so a
	 * day's events are found only when the dates come back in that same form. Each response
	 * replaces the whole map.
	 */
	private HashMap eventsByDate = new HashMap();

	private EventAdapter adapter;

	private Button backButton;
	private ImageView backImage;
	private Button todayButton;

	private Button menuButton;

	private Button detailsButton;

	// Groups the events into lists keyed by their date
	private HashMap groupByDate(List list)
	{
		// A null list yields an empty map, so every later lookup returns null and the day shows no
		// events.
		HashMap map = new HashMap();
		if (list != null)
		{
			Iterator iterator = list.iterator();
			do
			{
				if (!iterator.hasNext())
					break;
				CalendarEvent calendarevent = (CalendarEvent)iterator.next();
				ArrayList arraylist;
				// The first event seen for a date starts a new list and later ones are appended in
				// list order, e.g. A(03/01), B(03/02), C(03/01) gives {03/01: [A, C], 03/02: [B]}.
				if (!map.keySet().contains(calendarevent.getDate()))
				{
					arraylist = new ArrayList();
				} else
				{
					arraylist = (ArrayList)map.get(calendarevent.getDate());
				}
				arraylist.add(calendarevent);
				map.put(calendarevent.getDate(), arraylist);
			} while (true);
		}
		return map;
	}

	private void loadEvents()
	{
		// Arguments are title, message, indeterminate and cancelable, so the spinner cannot be
		// dismissed by the user and stays until ResponseHandler dismisses it.
		progressDialog = ProgressDialog.show(CalendarDayActivity.this, "", "", true, false);
		progressDialog.show();
		Thread thread = new Thread(new Runnable() {

			public void run() {
				// Reads calendar and extras when the thread runs, so it fetches whatever date is
				// selected at that moment.
				response = connection.getStudentCalendar(extras.getInt("ChildId"), DateFormat.format("MM/dd/yyyy", calendar.getTime()).toString(), AppGlobals.getUserId(), AppGlobals.getUserKey());
				// Sent only after response is assigned, which is what lets the handler read it on
				// the main thread.
				handler.sendEmptyMessage(0);
			}
		}
				);
		thread.start();
	}

	public void onClick(View v)
	{
		// Field 2 is Calendar.MONTH, and field 5 below is Calendar.DAY_OF_MONTH. add rolls over
		// month ends, e.g. Mar 31 plus one day becomes Apr 1, the month changes from 2 to 3, and a
		// reload follows.
		int oldMonth = calendar.get(2);
		if (v == prevImage)
			calendar.add(5, -1);
		if (v == nextImage)
			calendar.add(5, 1);
		if (v == todayButton)
			calendar = Calendar.getInstance();
		dateText.setText(DateFormat.format("MMM dd, yyyy", calendar.getTime()));
		// Clears the list first, so a day without events shows an empty list rather than the
		// previous day's rows.
		eventList.setAdapter(new EventAdapter(new ArrayList()));
		// Same pattern as the fetch and the handler, so the key matches the one used when the
		// response was shown.
		java.text.DateFormat dateformat = new SimpleDateFormat("MM/dd/yyyy");
		try
		{
			String date = dateformat.format(calendar.getTime());
			List list = (List)eventsByDate.get(date);
			if (list != null && list.size() > 0)
			{
				adapter = new EventAdapter(list);
				eventList.setAdapter(adapter);
				registerForContextMenu(eventList);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		// Events are loaded per month, so reload when the month changes
		int newMonth = calendar.get(2);
		// On a month change the lookup above still used the previous response; ResponseHandler
		// redraws the list once the new reply arrives.
		if (newMonth != oldMonth)
			loadEvents();
	}

	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Feature 1 is Window.FEATURE_NO_TITLE, which must be requested before setContentView.
		requestWindowFeature(1);
		setContentView(LayoutIds.calendarDay);


		connection = new WsConnection(this);

		// The grade label comes from stored language preferences and falls back to "Grade", so
		// with extra Grade "5" the text reads "Grade:5".
		SharedPreferences prefs = getSharedPreferences("MY_LANGUAGE", MODE_PRIVATE);
		String gradeString = prefs.getString("GBGrade", "Grade");

		calendar = Calendar.getInstance(Locale.getDefault());
		dateText = (TextView)findViewById(ResourceIds.dateText);
		dateText.setText(DateFormat.format("MMM dd, yyyy", calendar.getTime()));
		prevImage = (ImageView)findViewById(ResourceIds.prevDayImage);
		prevImage.setOnClickListener(this);
		nextImage = (ImageView)findViewById(ResourceIds.nextDayImage);
		nextImage.setOnClickListener(this);
		studentImage = (ImageView)findViewById(ResourceIds.studentImage);
		nameText = (TextView)findViewById(ResourceIds.childNameText);
		gradeText = (TextView)findViewById(ResourceIds.gradeText);
		schoolText = (TextView)findViewById(ResourceIds.schoolText);
		eventList = (ListView)findViewById(ResourceIds.eventList);



		// Extras must be present; ChildId, ChildName, Grade, OrgzName and Image are read here, in
		// loadEvents and when a row is tapped.
		extras = getIntent().getExtras();


		nameText.setText(extras.getString("ChildName"));
		gradeText.setText((new StringBuilder(String.valueOf(gradeString))).append(":").append(extras.getString("Grade")).toString());
		schoolText.setText(extras.getString("OrgzName"));
		detailsButton = (Button)findViewById(ResourceIds.detailsButton);
		// 0 is View.VISIBLE.
		detailsButton.setVisibility(0);
		String imageData = extras.getString("Image");
		// A null or empty Image extra falls through to the bundled default picture. Otherwise the
		// string is decoded as Base64 with default flags.
		if (imageData != null && !imageData.equalsIgnoreCase("")) {
			byte[] imageBytes = Base64.decode(imageData, 0);
			Bitmap bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
			studentImage.setImageBitmap(AppGlobals.formatStudentImage(bitmap));
		} else {
			BitmapDrawable DefaultImage = (BitmapDrawable)ContextCompat.getDrawable(getBaseContext(), DrawableIds.defaultStudent);
			studentImage.setImageBitmap(AppGlobals.formatStudentImage(DefaultImage.getBitmap()));
		}
		backButton = (Button)findViewById(ResourceIds.backButton);
		backButton.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		}
				);
		todayButton = (Button)findViewById(ResourceIds.todayButton);
		todayButton.setOnClickListener(this);
		menuButton = (Button)findViewById(ResourceIds.detailsButton);

		backImage = (ImageView)findViewById(ResourceIds.backImage);
		backImage.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		}
				);

		// Runs last because the worker thread and the handler use connection, extras, calendar and
		// eventList, all set above.
		loadEvents();

	}

	public void onDestroy()
	{
		// Drops a pending reply message so handleMessage does not touch views of a destroyed
		// activity, then closes the dialog.
		handler.removeCallbacksAndMessages(null);
		AppGlobals.dismissSafely(progressDialog);
		super.onDestroy();
	}

	/**
	 * Backs the ListView with a list of CalendarEvent, where a row's position is its index in that
	 * list and also its item id.
	 */
	public class EventAdapter extends BaseAdapter
	{

		public int getCount()
		{
			return getEvents().size();
		}

		public Object getItem(int position)
		{
			return getEvents().get(position);
		}

		public long getItemId(int position)
		{
			return (long)position;
		}

		public View getView(int position, View convertView, final ViewGroup parent)
		{
			final View v = convertView;
			// Reuses a recycled row when one is given, otherwise inflates a new one.
			if(v == null) {
				final LayoutInflater vi = (LayoutInflater)parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = vi.inflate(LayoutIds.calendarEventRow, null);
			} else {
				convertView = v;
			}
			final TextView nameText = (TextView)convertView.findViewById(ResourceIds.eventNameText);
			final TextView titleText = (TextView)convertView.findViewById(ResourceIds.eventTitleText);
			final TextView timeText = (TextView)convertView.findViewById(ResourceIds.eventTimeText);
			final ImageView iconImage = (ImageView)convertView.findViewById(ResourceIds.eventIconImage);
			CalendarEvent event = (CalendarEvent)getEvents().get(position);
			nameText.setText(event.getName());
			titleText.setText(event.getTitle());
			timeText.setText(event.getTime());
			// Cleared first because a recycled row may still show the previous event's icon.
			iconImage.setImageDrawable(null);
			// The else belongs to the inner if, so a zoom event gets the active icon for flag
			// "true", the inactive icon for "false", and no icon for any other flag. Non-zoom
			// events get no icon.
			if (event.getIcon().equalsIgnoreCase("zoom"))
				if (event.getZoomFlag().equalsIgnoreCase("true"))
					iconImage.setImageResource(DrawableIds.zoomActive);
				else
				if (event.getZoomFlag().equalsIgnoreCase("false"))
					iconImage.setImageResource(DrawableIds.zoomInactive);
			// Stores the position so the click listener reads the current index back from the
			// view, not from a captured value.
			convertView.setTag(Integer.valueOf(position));
			convertView.setOnClickListener(new android.view.View.OnClickListener() {

				public void onClick(View v) {
					int position = ((Integer)v.getTag()).intValue();
					CalendarEvent selectedEvent = (CalendarEvent)events.get(position);

					// The checks run in order and the first match wins: holiday, then the first
					// and last school days, then school or district events, then assignments by
					// icon name. Any other event does nothing on tap.
					if (selectedEvent.getDayType().equals("Holiday"))
					{
						Intent calendarDetailsIntent = new Intent(CalendarDayActivity.this, CalendarEventDetailsActivity.class);
						Bundle calendarDetailsBundle = new Bundle();
						calendarDetailsBundle.putString("ChildID", String.valueOf(extras.getInt("ChildId")));
						calendarDetailsBundle.putString("ChildName", extras.getString("ChildName"));
						calendarDetailsBundle.putString("OrgzName", extras.getString("OrgzName"));
						calendarDetailsBundle.putString("Grade", extras.getString("Grade"));
						calendarDetailsBundle.putString("Image", extras.getString("Image"));
						// For this and the next two branches, dgu carries a fixed label and aId is
						// empty.
						calendarDetailsBundle.putString("dgu", "Holiday");
						calendarDetailsBundle.putString("aId", "");
						calendarDetailsBundle.putString("Date", selectedEvent.getDate());
						calendarDetailsBundle.putString("Time", selectedEvent.getTime());
						calendarDetailsIntent.putExtras(calendarDetailsBundle);
						startActivityForResult(calendarDetailsIntent, 0);
					} else if (selectedEvent.getDayType().equals("Regular") && selectedEvent.getTitle().equals("First Day of the School"))
					{
						Intent calendarDetailsIntent = new Intent(CalendarDayActivity.this, CalendarEventDetailsActivity.class);
						Bundle calendarDetailsBundle = new Bundle();
						calendarDetailsBundle.putString("ChildID", String.valueOf(extras.getInt("ChildId")));
						calendarDetailsBundle.putString("ChildName", extras.getString("ChildName"));
						calendarDetailsBundle.putString("OrgzName", extras.getString("OrgzName"));
						calendarDetailsBundle.putString("Grade", extras.getString("Grade"));
						calendarDetailsBundle.putString("Image", extras.getString("Image"));
						calendarDetailsBundle.putString("dgu", "First Day of the School");
						calendarDetailsBundle.putString("aId", "");
						calendarDetailsBundle.putString("Date", selectedEvent.getDate());
						calendarDetailsBundle.putString("Time", selectedEvent.getTime());
						calendarDetailsIntent.putExtras(calendarDetailsBundle);
						startActivityForResult(calendarDetailsIntent, 0);
					} else if (selectedEvent.getDayType().equals("Regular") && selectedEvent.getTitle().equals("Last Day of the School"))
					{
						Intent calendarDetailsIntent = new Intent(CalendarDayActivity.this, CalendarEventDetailsActivity.class);
						Bundle calendarDetailsBundle = new Bundle();
						calendarDetailsBundle.putString("ChildID", String.valueOf(extras.getInt("ChildId")));
						calendarDetailsBundle.putString("ChildName", extras.getString("ChildName"));
						calendarDetailsBundle.putString("OrgzName", extras.getString("OrgzName"));
						calendarDetailsBundle.putString("Grade", extras.getString("Grade"));
						calendarDetailsBundle.putString("Image", extras.getString("Image"));
						calendarDetailsBundle.putString("dgu", "Last Day of the School");
						calendarDetailsBundle.putString("aId", "");
						calendarDetailsBundle.putString("Date", selectedEvent.getDate());
						calendarDetailsBundle.putString("Time", selectedEvent.getTime());
						calendarDetailsIntent.putExtras(calendarDetailsBundle);
						startActivityForResult(calendarDetailsIntent, 0);
					} else if (selectedEvent.getEventType().equals("SCHOOL_EVENTS") || selectedEvent.getEventType().equals("DISTRICT_EVENTS"))
					{
						Intent calendarDetailsIntent = new Intent(CalendarDayActivity.this, CalendarEventDetailsActivity.class);
						Bundle calendarDetailsBundle = new Bundle();
						calendarDetailsBundle.putString("ChildID", String.valueOf(extras.getInt("ChildId")));
						calendarDetailsBundle.putString("ChildName", extras.getString("ChildName"));
						calendarDetailsBundle.putString("OrgzName", extras.getString("OrgzName"));
						calendarDetailsBundle.putString("Grade", extras.getString("Grade"));
						calendarDetailsBundle.putString("Image", extras.getString("Image"));
						// For school and district events, dgu carries the event type and the event
						// title is passed as well.
						calendarDetailsBundle.putString("dgu", selectedEvent.getEventType());
						calendarDetailsBundle.putString("aId", "");
						calendarDetailsBundle.putString("Title", selectedEvent.getTitle());
						calendarDetailsBundle.putString("Date", selectedEvent.getDate());
						calendarDetailsBundle.putString("Time", selectedEvent.getTime());
						calendarDetailsIntent.putExtras(calendarDetailsBundle);
						startActivityForResult(calendarDetailsIntent, 0);
					} else if (selectedEvent.getIcon().equals("assignment.png"))
					{
						Intent calendarDetailsIntent = new Intent(CalendarDayActivity.this, CalendarEventDetailsActivity.class);
						Bundle calendarDetailsBundle = new Bundle();
						calendarDetailsBundle.putString("ChildID", String.valueOf(extras.getInt("ChildId")));
						calendarDetailsBundle.putString("ChildName", extras.getString("ChildName"));
						calendarDetailsBundle.putString("OrgzName", extras.getString("OrgzName"));
						calendarDetailsBundle.putString("Grade", extras.getString("Grade"));
						calendarDetailsBundle.putString("Image", extras.getString("Image"));
						// Only the assignment branch also passes ChildId as an int and passes the
						// event's own dgu and assignment id.
						calendarDetailsBundle.putInt("ChildId", extras.getInt("ChildId"));
						calendarDetailsBundle.putString("dgu", selectedEvent.getDgu());
						calendarDetailsBundle.putString("aId", selectedEvent.getAssignmentId());
						calendarDetailsBundle.putString("Date", selectedEvent.getDate());
						calendarDetailsBundle.putString("Time", selectedEvent.getTime());
						calendarDetailsIntent.putExtras(calendarDetailsBundle);
						startActivityForResult(calendarDetailsIntent, 0);
					}
				}

			}
					);
			return convertView;
		}

		public List getEvents()
		{
			return events;
		}

		public void setEvents(List events)
		{
			this.events = events;
		}

		private List events;

		/**
		 * The list is held by reference and is not copied.
		 */
		public EventAdapter(List events)
		{
			setEvents(events);
		}
	}

	/**
	 * Receives the worker thread's message on the Looper the handler was created on, parses the
	 * stored reply and refreshes the day's list.
	 */
	public class ResponseHandler extends Handler
	{

		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			XmlParser xmlParser = new XmlParser();
			List list = xmlParser.parseGradeList(response);
			// Replaces the cached map with the new response, so navigation within the month reads
			// from it without another fetch.
			eventsByDate = groupByDate(list);
			eventList.setAdapter(new EventAdapter(new ArrayList()));
			java.text.DateFormat dateformat = new SimpleDateFormat("MM/dd/yyyy");
			try
			{
				String date = dateformat.format(calendar.getTime());
				List listEvents = (List)eventsByDate.get(date);
				if (listEvents != null && listEvents.size() > 0)
				{
					adapter = new EventAdapter(listEvents);
					eventList.setAdapter(adapter);
					registerForContextMenu(eventList);
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			// Dismissed last, after the list is redrawn, so the spinner covers the whole parse and
			// refresh.
			progressDialog.dismiss();
		}
	}

}
