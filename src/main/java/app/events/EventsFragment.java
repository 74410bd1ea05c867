/*
 * Shows a student's events list and opens messages, mail folders or other modules chosen from it.
 * Each network call runs on a background thread, stores its reply in the shared response field and
 * posts a numeric code to the handler; the handler parses that reply and updates the list or
 * starts a detail screen. Codes 50, 1005 and messageRequest pick the branch, and request codes 10
 * and 51 return here through onActivityResult. The list is always built from the first entry of
 * the students list, so that list must be non-empty before any branch that reads it.
 */
package app.events;

import mail.DetailItem;
import mail.FolderInfo;
import mail.FolderListResult;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import app.data.AppGlobals;
import app.data.AppSettings;
import app.data.EventItem;
import app.data.EventsAdapter;
import app.data.MailResponse;
import app.data.MenuAdapter;
import app.data.SectionGroup;
import app.data.XmlParser;

import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.ResourceIds;

import com.Fendanix.Modules.SynergyMail.SynergyMessageDetailsActivity;
import com.JallaVex.StudentVUE.EventsActivity;
import com.JallaVex.StudentVUE.Messages.MessagesActivity;
import com.JallaVex.StudentVUE.Messages.MessagesDetailsActivity;
import com.JallaVex.Ws.WsConnection;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import logging.Logger;

import java.lang.reflect.Type;
import java.util.List;

import mail.MailMessage;

public class EventsFragment extends Fragment {
	ProgressDialog progressDialog;
	/**
	 * Runs on the looper of the thread that created the fragment, so list and dialog updates
	 * happen there. Every message first dismisses and clears the progress dialog, so a later
	 * onDestroy finds it null.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			// Code 50 comes from loadData: the message reply is parsed and shown either as mail
			// section groups or as plain events.
			if (msg.what == 50) {
				// setup adapter for events
				MailResponse currentResponse = dataStore.parseTranscript(response);
				if (!currentResponse.getErrorMessage().isEmpty()) {
					// let user know
					AppGlobals.showMessage("StudentVUE", currentResponse.getErrorMessage(), getActivity());
				} else {
					if (currentResponse.isSupportingSynergyMail()) {
						boolean found = false;
						List childEvents = null;
						List<SectionGroup> messageGroups = currentResponse.getMessages();
						// Picks the section group whose title equals the first student's school
						// code, ignoring case; only the first match is used.
						for (SectionGroup item : messageGroups) {
							if (((AppSettings) students.get(0)).getSchoolCode().equalsIgnoreCase(item.getTitle())) {
								childEvents = item.getItems();
								found = true;
								break;
							}
						}
						// If no group matches, or its item list is null or empty, the adapter set
						// earlier stays in place.
						if (found && childEvents != null && !childEvents.isEmpty()) {
							MenuAdapter menuAdapter = new MenuAdapter(EventsFragment.this, childEvents);
							adapter = menuAdapter;
							listView.setAdapter(menuAdapter);
							registerForContextMenu(listView);
						}
					} else {
						populateEvents();
					}
				}
			} else if (response != null && msg.what == 1005) {
				// received parsed data message to start new activity
				Logger.log(response);
				// Code 1005 comes from the Messages menu item; a reply without this tag is ignored
				// and nothing opens.
				if (response.contains("<SynergyMailDataXML")) {
					FolderListResult result = dataStore.parseFolderList(response, "");
					AppGlobals.setMailRecipients(result);
					List folders = result.getFolders();
					if (folders != null && !folders.isEmpty()) {
						FolderInfo folder = (FolderInfo) folders.get(0);
						// The first detail of the first folder becomes the draft shown by the
						// details screen, so that folder must hold at least one detail.
						AppGlobals.setDraftMail((DetailItem) folder.details.get(0));
						intent = new Intent(activity, SynergyMessageDetailsActivity.class);
						// These keys are written into the shared extras bundle, so later intents
						// built from extras carry them too.
						extras.putBoolean("Deletable", deletable);
						extras.putString("Whichscreen", "EventsRegularTab");
						intent.putExtras(extras);
						startActivityForResult(intent, 51);
					}
				}
			} else if (msg.what == messageRequest) {
				// response from open message
				if (response.contains("<PXPMessagesData")) {
					// extract message from history and send to detail activity
					List<MailMessage> messages = dataStore.parseAlerts(response);
					boolean found = false;
					for (MailMessage test : messages) {
						// Message ids are compared without regard to case; the first match is
						// cached and opened with request code 10.
						if (test.getMessageId().equalsIgnoreCase(selectedMessageId)) {
							found = true;
							AppGlobals.setCacheHelper(test);
							intent = new Intent(activity, MessagesDetailsActivity.class);
							intent.putExtras(extras);
							startActivityForResult(intent, messageRequest);
							break;
						}
					}
					// When no message matches, the method returns before the event below is marked
					// as read.
					if (!found) {
						Toast.makeText(activity, "Message not found, Log out and log back in to refresh events.",
								Toast.LENGTH_SHORT).show();
						return;
					}
					// mark the opened event as read
					List<EventItem> events = ((AppSettings) students.get(0)).getEvents();
					for (EventItem test : events) {
						if (test.getMessageId() != null && test.getMessageId().equalsIgnoreCase(selectedMessageId)) {
							test.setRead(true);
							break;
						}
					}
				} else if (response.contains("<Exception>The operation timed out")) {
					AlertDialog.Builder builder = new AlertDialog.Builder(activity);
					builder.setTitle("Error").setMessage("The Network is unavailable.").setPositiveButton("Ok",
							new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});
					AlertDialog alert = builder.create();
					alert.show();
				} else if (response.contains("<Exception>") && response.contains("position:START_TAG <html>")) {
					AlertDialog.Builder builder = new AlertDialog.Builder(activity);
					builder.setTitle("Error").setMessage("School District Server is not available.").setPositiveButton(
							"Ok", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});
					AlertDialog alert = builder.create();
					alert.show();
				} else if (response.contains("<RT_ERROR")) {
					// extract error message and show dialog
					int beginIndex = response.indexOf("ERROR_MESSAGE=");
					int endIndex = response.indexOf(">");
					// Skips the 14 characters of ERROR_MESSAGE= plus its opening quote and ends
					// one character before the first '>' in the reply. For <RT_ERROR
					// ERROR_MESSAGE="Bad"> beginIndex is 10, so the text runs from 25 to 28 and
					// gives Bad.
					String error = response.substring(beginIndex + 15, endIndex - 1);
					AlertDialog.Builder builder = new AlertDialog.Builder(activity);
					builder.setTitle("Error").setMessage(error).setPositiveButton("Ok",
							new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});
					AlertDialog alert = builder.create();
					alert.show();
				}
			}
		}
	};
	EventsActivity activity;
	Intent intent;
	Bundle extras;
	List students;
	/**
	 * This one parser reads the saved students and every network reply.
	 */
	XmlParser dataStore = new XmlParser();
	AppSettings currentStudent;
	FolderInfo currentSession;
	ListView listView;
	/**
	 * Set by openMessage and read later by the handler and onActivityResult to find the same
	 * event.
	 */
	String selectedMessageId;
	ListAdapter adapter;
	/**
	 * Used both as the handler message code and as the request code for the message detail screen.
	 */
	final int messageRequest = 10;
	// view elements
	TextView titleView, childNameView, gradeView, schoolView;
	ImageView photoView;
	Button doneButton;
	ImageButton menuButton;
	// web service
	WsConnection connection;
	/**
	 * Written by background threads and read by the handler once the matching message arrives.
	 */
	String response, password, serviceUrl, username;
	String messageParams;
	String languageCode;
	boolean deletable;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View viewResult = inflater.inflate(LayoutIds.fragmentEvents, container, false);

		activity = (EventsActivity)getActivity();
		connection = new WsConnection(activity);
		languageCode = activity.getSharedPreferences("MY_LANGUAGE", Context.MODE_PRIVATE).getString("SELECTED_LANGUAGE_CODE", "");

		currentStudent = AppGlobals.getReportSettings();
		currentSession = AppGlobals.getMailSettings();

		titleView = viewResult.findViewById(ResourceIds.titleText);
		childNameView = viewResult.findViewById(ResourceIds.childNameText);
		gradeView = viewResult.findViewById(ResourceIds.gradeText);
		schoolView = viewResult.findViewById(ResourceIds.schoolText);
		photoView = viewResult.findViewById(ResourceIds.photoImage);
		doneButton = viewResult.findViewById(ResourceIds.doneButton);
		listView = viewResult.findViewById(ResourceIds.eventsList);
		menuButton = viewResult.findViewById(ResourceIds.menuButton);

		// The host activity's intent must carry extras, or this and the lines below fail; the same
		// bundle is forwarded to every screen opened from here.
		extras = getActivity().getIntent().getExtras();
		childNameView.setText(extras.getString("ChildName"));
		gradeView.setText("Grade:" + extras.getString("Grade"));
		schoolView.setText(extras.getString("OrgzName"));
		username = AppGlobals.getSchoolCode();
		password = AppGlobals.getStudentGuid();
		serviceUrl = extras.getString("urlstring");
		// Show preview image or default one
		String image = extras.getString("Image");
		// Base64 flag 0 is the default alphabet. A null or empty image falls back to the default
		// photo, which has to be a BitmapDrawable for the cast below.
		if (image != null && !image.equalsIgnoreCase("")) {
			byte[] imageBytes = Base64.decode(image, 0);
			Bitmap bm = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
			photoView.setImageBitmap(AppGlobals.circleCrop(bm));
		} else {
			Drawable drawable = ContextCompat.getDrawable(getContext(), DrawableIds.defaultPhoto);
			Bitmap bmi = ((BitmapDrawable)drawable).getBitmap();
			photoView.setImageBitmap(AppGlobals.circleCrop(bmi));
		}

		// load preSaved students
		students = dataStore.parseEmergencyContacts(AppGlobals.getDataVersion(), activity);
		// When isOffline() is false, events come from the saved students, and only if there is at
		// least one. When it is true, they are fetched with loadData.
		if (!AppGlobals.isOffline()) {
			if (students.size() > 0) {
				populateEvents();
			}
		} else {
			// do a live load
			loadData();
		}

		// Closes the host activity with RESULT_OK and an empty intent.
		doneButton.setOnClickListener(new OnClickListener() {
			public void onClick(final View v) {
				intent = new Intent();
				activity.setResult(Activity.RESULT_OK, intent);
				getActivity().finish();
			}
		});
		return viewResult;
	}

	/**
	 * Replaces whatever adapter the list has with the first student's events; the context menu is
	 * registered again each time.
	 */
	private void populateEvents() {
		EventsAdapter eventAdapter;
		eventAdapter = new EventsAdapter(EventsFragment.this, (EventsActivity)getActivity(), LayoutIds.eventListItem,
				(List<EventItem>)((AppSettings) students.get(0)).getEvents());
		adapter = eventAdapter;
		listView.setAdapter(eventAdapter);
		registerForContextMenu(listView);
	}

	private void loadData() {
		// The dialog is indeterminate and cannot be cancelled, so it stays until the handler
		// receives code 50.
		progressDialog = ProgressDialog.show(getActivity(), "Loading... Please Wait", "", true, false);
		progressDialog.show();
		Thread timeThread = new Thread() {
			public void run() {
				response = connection.getPxpMessages(0, username, password);
				handler.sendEmptyMessage(50);
			}
		};
		timeThread.start();
	}

	/**
	 * Request code 0 is started on the activity and is not one of the codes handled in this
	 * fragment's onActivityResult.
	 */
	public void openMessageDetails(MailMessage message) {
		AppGlobals.setCacheHelper(message);
		intent = new Intent(activity, MessagesDetailsActivity.class);
		intent.putExtras(extras);
		activity.startActivityForResult(intent, 0);
	}

	public void openSection(String menuItem, final String personGu, boolean deletable) {
		this.deletable = deletable;
		// Matching ignores case, so grades passes Grades on. An empty name does nothing, and any
		// name not listed falls through to SchoolCalendar.
		if (menuItem.length() > 0) {
			if (menuItem.equalsIgnoreCase("StudentInfo")) {
				activity.returnWithModule("StudentInfo");
			} else if (menuItem.equalsIgnoreCase("Attendance")) {
				activity.returnWithModule("Attendance");
			} else if (menuItem.equalsIgnoreCase("Health")) {
				activity.returnWithModule("Health");
			} else if (menuItem.equalsIgnoreCase("Discipline")) {
				activity.returnWithModule("Discipline");
			} else if (menuItem.equalsIgnoreCase("ClassSchedule")) {
				activity.returnWithModule("ClassSchedule");
			} else if (menuItem.equalsIgnoreCase("Grades")) {
				activity.returnWithModule("Grades");
			} else if (menuItem.equalsIgnoreCase("Conference")) {
				activity.returnWithModule("Conference");
			} else if (menuItem.equalsIgnoreCase("GB")) {
				activity.returnWithModule("GB");
			} else if (menuItem.equalsIgnoreCase("Messages")) {
				// Builds the request parameters from the current student's id, the given person id
				// and the saved language code.
				messageParams = "<Parms><ChildIntID>" + currentStudent.getChildIntId() + "</ChildIntID>"
						+ "<MessagePersonGU>" + personGu + "</MessagePersonGU>" + "<LanguageCode>" + languageCode
						+ "</LanguageCode>" + "</Parms>";
				String methodName = "SynergyMailGetData";
				progressDialog = ProgressDialog.show(getActivity(), "Loading... Please Wait", "", true, false);
				progressDialog.show();
				Thread timeThread = new Thread() {
					public void run() {
						// The reply is handled as code 1005, which opens the first mail folder's
						// draft.
						response = connection.callNamedMethod(username, password, messageParams, methodName);
						handler.sendEmptyMessage(1005);
					}
				};
				timeThread.start();
			} else {
				activity.returnWithModule("SchoolCalendar");
			}
		}
	}

	/**
	 * With an id, every message is fetched and the handler opens the one that matches. With null,
	 * the message list screen opens at once.
	 */
	public void openMessage(final String messageId) {
		if (messageId != null) {
			// load specific message
			progressDialog = ProgressDialog.show(getActivity(), "Loading... Please Wait", "", true, false);
			progressDialog.show();
			selectedMessageId = messageId;
			Thread timeThread = new Thread() {
				public void run() {
					response = connection.getPxpMessages(0, username, password);
					handler.sendEmptyMessage(messageRequest);
				}
			};
			timeThread.start();
		} else {
			// open message list, continue from there
			intent = new Intent(activity, MessagesActivity.class);
			intent.putExtras(extras);
			startActivity(intent);
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			// Returning from a message detail screen: a DeleteMessage flag removes that event
			// before the list is rebuilt.
			case (messageRequest):
				// returned from detail screen
				// check if data was deleted
				if (data != null) {
					Bundle bundle = data.getExtras();
					if (bundle != null && bundle.getBoolean("DeleteMessage", false)) {
						// delete item from list
						List<EventItem> events = ((AppSettings) students.get(0)).getEvents();
						for (EventItem test : events) {
							if (test.getMessageId() != null && test.getMessageId().equalsIgnoreCase(selectedMessageId)) {
								((AppSettings) students.get(0)).getEvents().remove(test);
								break;
							}
						}
						String messagesData = data.getStringExtra("MessageData");
						Gson gson = new Gson();
						Type foundType = new TypeToken<List<MailMessage>>() {
						}.getType();
					}
				}
				// Runs whether or not anything was deleted, so read marks set by the handler show
				// up in the list.
				populateEvents();
				break;
			// Returning from the mail details screen: a RESULT_OK result reloads the data, which
			// resets the list through code 50.
			case 51:
				if (resultCode == Activity.RESULT_OK) {
					loadData();
				}
				break;
		}
	}

	@Override
	public void onDestroy() {
		// Dismisses a dialog still showing if the fragment is destroyed before its reply arrives.
		AppGlobals.dismissSafely(progressDialog);
		super.onDestroy();
	}
}
