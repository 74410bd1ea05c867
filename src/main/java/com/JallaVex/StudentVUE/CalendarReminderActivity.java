/*
 * Keeps a list of reminders held in AppGlobals, shows it in a ListView and schedules one
 * AlarmManager alarm per reminder. Each reminder is a LabelValuePair whose title is the text,
 * subtitle the "MM/dd/yyyy HH:mm" time and order its id. That id is also the PendingIntent request
 * code, which lets scheduleAlarm and cancelAlarm address the same alarm. New reminders come back
 * from CalendarAddReminderActivity through onActivityResult. Row deletes, clear-all and onResume's
 * removal of past reminders all edit the list the adapter wraps.
 */
package com.JallaVex.StudentVUE;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import app.data.AppGlobals;
import app.data.LabelValuePair;
import app.data.ReminderReceiver;

import app.resources.ResourceIds;
import app.resources.LayoutIds;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

/**
 * This activity lets the user set reminders; the time and text of each
 * reminder are stored and an alarm is scheduled for it
 */
public class CalendarReminderActivity extends Activity {

	private Button closeButton;
	private Button clearAllButton;
	private Button addButton;
	private ListView reminderList;

	private Intent addIntent;
	private final int requestCode = 1;
	/**
	 * Replaced in onCreate by the list held in AppGlobals, so reminders outlive this activity
	 * instance.
	 */
	private List reminders = new ArrayList();

	private ReminderAdapter adapter;

	/**
	 * Wraps the same List object as reminders, so adapter.remove and direct list edits change the
	 * same data.
	 */
	public class ReminderAdapter extends ArrayAdapter {

		private List items;

		public ReminderAdapter(Context context, int textViewResourceId,
				List objects) {
			super(context, textViewResourceId, objects);
			this.items = objects;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			final LabelValuePair reminder = (LabelValuePair) items.get(position);

			View v = convertView;
			if (v == null) {
				LayoutInflater vi;
				vi = (LayoutInflater) parent.getContext().getSystemService(
						Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(LayoutIds.reminder_row, null);
			}

			TextView titleText = (TextView) v.findViewById(ResourceIds.reminder_time);
			TextView descText = (TextView) v.findViewById(ResourceIds.reminder_text);
			Button deleteButton = (Button) v.findViewById(ResourceIds.delete_button);
			// Encodes position and reminder id into the tag, e.g. "2::7", which the click handler
			// splits back apart.
			deleteButton.setTag(position + "::" + reminder.getOrder());
			deleteButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String[] values = ((String) v.getTag()).split("::");
					Integer index = Integer.valueOf(values[0]);
					Integer requestId = Integer.valueOf(values[1]);
					// Removes the row's entry from the shared list, then cancels its alarm by id.
					adapter.remove(reminders.get(index));
					cancelAlarm(requestId);
					adapter.notifyDataSetChanged();
				}
			});

			// The time is shown in the title view and the text below it.
			titleText.setText(reminder.getSubtitle());
			descText.setText(reminder.getTitle());

			return v;
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent intent) {

		super.onActivityResult(requestCode, resultCode, intent);

		if (requestCode == 1) {

			if (resultCode == RESULT_OK) {
				// Reads the "reminderTime" and "reminderText" extras returned by the add screen.
				Bundle extras = intent.getExtras();
				String time = extras.getString("reminderTime");
				String text = extras.getString("reminderText");
				// The new id is one more than the last reminder's id (ids grow in list order), so
				// it stays unique after a delete. The id also serves as the alarm's PendingIntent
				// request code.
				int reminderId = reminders.size() == 0 ? 0 : ((LabelValuePair) reminders.get(reminders.size() - 1)).getOrder() + 1;
				LabelValuePair reminder = new LabelValuePair(text, time,
						reminderId);
	
				reminders.add(reminder);
				scheduleAlarm(reminder);
	
				adapter.notifyDataSetChanged();
			}
		}
	}

	public void scheduleAlarm(LabelValuePair reminder) {
		// The pattern must match the time string produced by the add screen. On a ParseException
		// the reminder stays listed with no alarm scheduled.
		DateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm");
		Calendar alarmDate = Calendar.getInstance();

		try {
			alarmDate.setTime(dateFormat.parse(reminder.getSubtitle()));

			Intent intent = new Intent(getBaseContext(), ReminderReceiver.class);

			Bundle bundle = new Bundle();
			bundle.putString("reminderText", reminder.getTitle());
			bundle.putInt("reminderID", reminder.getOrder());
			intent.putExtras(bundle);
			// FLAG_ONE_SHOT lets the PendingIntent be sent only once, and the request code is the
			// reminder id.
			PendingIntent sender = PendingIntent
					.getBroadcast(getBaseContext(), reminder.getOrder(), intent,
							PendingIntent.FLAG_IMMUTABLE| PendingIntent.FLAG_ONE_SHOT);
			AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
			// RTC_WAKEUP uses wall-clock time and wakes the device when the alarm is due.
			am.set(AlarmManager.RTC_WAKEUP, alarmDate.getTimeInMillis(), sender);
			
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Rebuilds a PendingIntent for the same receiver and request code; extras are not part of
	 * PendingIntent matching, so it identifies the alarm scheduled for that id.
	 */
	public void cancelAlarm(Integer requestId) {
		Intent intent = new Intent(getBaseContext(), ReminderReceiver.class);
		PendingIntent sender = PendingIntent
				.getBroadcast(getBaseContext(), requestId, intent, PendingIntent.FLAG_IMMUTABLE| PendingIntent.FLAG_ONE_SHOT);
		AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
		am.cancel(sender);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(LayoutIds.calendar_reminder);

		// Creates the shared list on first use so the rest of the activity can rely on it being
		// non-null.
		if(AppGlobals.getReminders() == null) {
            AppGlobals.setReminders(new ArrayList<LabelValuePair>());
        }

		reminders = AppGlobals.getReminders();

		closeButton = (Button) findViewById(ResourceIds.close_button);
		closeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CalendarReminderActivity.this.finish();

			}
		});

		reminderList = (ListView) findViewById(ResourceIds.reminder_list);
		clearAllButton = (Button) findViewById(ResourceIds.clear_all_button);
		addButton = (Button) findViewById(ResourceIds.add_button);

		addButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				addIntent = new Intent(CalendarReminderActivity.this,
						CalendarAddReminderActivity.class);

				CalendarReminderActivity.this.startActivityForResult(addIntent,
						requestCode);

			}
		});

		adapter = new ReminderAdapter(getApplicationContext(),
				ResourceIds.reminder_list, reminders);
		reminderList.setAdapter(adapter);

		clearAllButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Cancels each alarm before clearing the list, because the ids are lost once the
				// entries are gone.
				for (Object obj : reminders) {
					final LabelValuePair reminder = (LabelValuePair) obj;
					cancelAlarm(reminder.getOrder());
				}
				reminders.clear();
				adapter.notifyDataSetChanged();
			}
		});

	}

	/**
	 * Drops reminders whose time is before now; entries with unparseable times are logged and
	 * kept.
	 */
	public void removeExpired() {

		DateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm");

		Calendar cal1 = Calendar.getInstance();

		Calendar cal2 = Calendar.getInstance();

		for (Iterator i = reminders.iterator(); i.hasNext();) {

			LabelValuePair reminder = (LabelValuePair) i.next();
			try {
				cal2.setTime(dateFormat.parse(reminder.getSubtitle()));

				if (cal2.before(cal1)) {
					// The iterator removes the entry, so adapter.remove finds it already gone from
					// the shared list, and its effect is the change notification.
					i.remove();
					adapter.remove(reminder);

				}
			} catch (ParseException e) {

				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, including the return from the add screen, because onActivityResult
		// is delivered before onResume.
		removeExpired();
	}

}
