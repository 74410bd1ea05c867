/*
 * Shows one student's gradebook as a list of assignments grouped by due date. onCreate fills the
 * header from the intent extras and starts a worker thread that fetches gradebook XML through
 * WsConnection into responseXml, then signals responseHandler. The handler parses the XML, stores
 * grades and categories in AppGlobals and builds the list; loadClass repeats the fetch for another
 * grading period. buildGroups turns the categories into date groups using the filterKey,
 * missingOnly and sortAscending state that refreshList and the sort button change. It publishes
 * the groups through AppGlobals, so a child click can look up the matching assignment and open it
 * in AssignDetailsActivity.
 */
package com.JallaVex.StudentVUE.GBDailyAssignment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.JallaVex.StudentVUE.AssignDetailsActivity;
import com.JallaVex.Ws.WsConnection;

import logging.Logger;

import app.data.AppGlobals;
import app.data.AssignmentDetails;
import app.data.CourseEntry;
import app.data.DetailRecord;
import app.data.DistrictResult;
import app.data.GradeItem;
import app.data.XmlParser;

import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.ResourceIds;

import adapter.GradeGroup;
import adapter.GroupAdapter;

import dialogs.GradesDialog;
import dialogs.StandardsDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * This is the Class Screen Gradebook Daily Assignment
 */
public class GBDailyAssignmentActivity extends Activity {
	/**
	 * Raw reply of the last gradebook request, written by a worker thread just before it signals
	 * responseHandler, which reads it on the UI thread.
	 */
	String responseXml;
	WsConnection connection;
	Bundle extras;
	Intent detailsIntent;
	Dialog currentDialog;
	TextView subtitleView, childNameView, gradeView, schoolView,
			titleView;
	DetailRecord gradingPeriod;
	String className;
	public String loadingMessage;
	List categoryList, itemList;
	ExpandableListView assignmentListView;
	RelativeLayout detailsLayout;
	ProgressDialog progressDialog;
	ImageView photoView;
	Button homeButton, navButton;
	ImageButton sortButton, legendButton;
	XmlParser parser = new XmlParser();
	DistrictResult gradebook;
	String noGradesText;
	/**
	 * selectedGroup is the index of today's group after the last buildGroups and is used to scroll
	 * the list there.
	 */
	int selectedGroup, viewMode;
	/**
	 * When missingOnly is true, buildGroups keeps only items whose status is "missing", compared
	 * without case.
	 */
	boolean loaded = false, missingOnly;
	private ArrayList groups;
	/**
	 * An empty filterKey means no category filter; otherwise it must equal a category's
	 * "title-subtitle-dateText" key, compared without case.
	 */
	String filterKey = "";
	/**
	 * Flipped by the sort button and read by buildGroups to choose the sort order and the sort
	 * button's icon.
	 */
	boolean sortAscending = true;

	String cancelText;

	/**
	 * Created during field setup on the main thread, so its messages are handled on the UI thread,
	 * and the view updates below run there even though the fetch runs on a worker thread.
	 */
	Handler responseHandler = new Handler() {
		public void handleMessage(Message message) {
			super.handleMessage(message);
			Logger.log(responseXml);
			// The reply is classified by substring. A gradebook replaces all parsed state and
			// rebuilds the list, while known error shapes only show an alert and leave the current
			// list as it is.
			if (responseXml.contains("<Gradebook")) {
				// Clears any category filter so that a newly loaded gradebook is shown in full.
				filterKey = "";
				gradebook = parser.parseGradebook(responseXml);
				gradingPeriod = gradebook.detail;
				className = gradingPeriod.getPeriodName();
				categoryList = gradebook.getCategories();
				itemList = gradebook.getGradeItems();
				if (AppGlobals.getLastSearch().equalsIgnoreCase("Standards")) {
					viewMode = 0;
				} else {
					viewMode = 1;
				}
				// A non-empty last query is shown to the user as a message before the list is
				// filled.
				if (AppGlobals.getLastQuery().length() > 0) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							GBDailyAssignmentActivity.this);
					builder.setTitle("Message");
					builder.setMessage(AppGlobals.getLastQuery());
					builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					});
					AlertDialog adialog = builder.create();
					adialog.show();
				}
				// Publishes the parsed grades and categories for the dialogs and other screens
				// that read them from AppGlobals.
				AppGlobals.setGrades(itemList);
				AppGlobals.setClasses(categoryList);

				gradingPeriod.getTeacherName();
				String teacherEmail = gradingPeriod.getEmailAddress();
				String tempgrade = getSharedPreferences("MY_LANGUAGE",
						MODE_PRIVATE).getString("GRDEndingOn", "ending on");
				tempgrade += " ";
				// The subtitle is built from the period name, the localized "ending on" text and
				// the value from getEmailAddress, for example "Q1 (ending on X)"; loadClass later
				// matches labels of this shape.
				String classLabel = className + " (" + tempgrade + teacherEmail
						+ ")";

				if (AppGlobals.getSessionKey().length() > 0) {
					progressDialog.dismiss();
				}
				subtitleView.setText(classLabel);
				AppGlobals.setSessionKey(classLabel);

				// The list is rebuilt only after gradebook is set, because buildGroups reads its
				// categories.
				buildGroups();
				GroupAdapter adapter = new GroupAdapter(
						GBDailyAssignmentActivity.this, groups);
				assignmentListView.setAdapter(adapter);
				registerForContextMenu(assignmentListView);

				assignmentListView.setAdapter(adapter);
				// Every group is expanded, and the list is then scrolled to today's group.
				for (int i = 0; i < adapter.getGroupCount(); i++)
					assignmentListView.expandGroup(i);
				assignmentListView.setSelectedGroup(selectedGroup);
			} else if (responseXml.indexOf("<Exception>The operation timed out") > -1) {
				AlertDialog.Builder builder = new AlertDialog.Builder(GBDailyAssignmentActivity.this);
				builder.setTitle("Error");
				builder.setMessage("The Network is unavailable.");
				builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
				AlertDialog adialog = builder.create();
				adialog.show();
			} else if (responseXml.indexOf("<Exception>") > -1 && responseXml.indexOf("(position:START_TAG <html>") > -1) {
				AlertDialog.Builder builder = new AlertDialog.Builder(GBDailyAssignmentActivity.this);
				builder.setTitle("Error");
				builder.setMessage("School District Server is not available.");
				builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
				AlertDialog adialog = builder.create();
				adialog.show();
			} else if (responseXml.indexOf("<RT_ERROR") > -1) {
				// Takes the text from one character past "ERROR_MESSAGE=", skipping the opening
				// quote, up to one character before the first '>', dropping the closing quote.
				String errormsg = responseXml.substring(responseXml.indexOf("ERROR_MESSAGE=") + 15, responseXml.indexOf(">") - 1);
				AlertDialog.Builder builder = new AlertDialog.Builder(GBDailyAssignmentActivity.this);
				builder.setTitle("Error");
				builder.setMessage(errormsg);
				builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
				AlertDialog adialog = builder.create();
				adialog.show();
			}
			// Runs for every branch, including replies that match none of the cases, so the
			// loading dialog never stays open after a reply.
			progressDialog.dismiss();
		}
	};

	/**
	 * Build Standards Dialog box
	 */
	protected void showStandardsDialog() {
		// Republishes categoryList through AppGlobals right before the dialog is created, so the
		// dialog is built after the latest categories are stored.
		AppGlobals.setClasses(categoryList);
		currentDialog = new StandardsDialog(this);
		currentDialog.setContentView(LayoutIds.categorydialog);
		currentDialog.show();
		Button cancel = (Button) currentDialog.findViewById(ResourceIds.PosClassDialogButton);
		cancel.setText(cancelText);
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				currentDialog.dismiss();
			}
		});
	}

	/**
	 * Build Grades Dialog box
	 */
	protected void showGradesDialog() {
		// Like showStandardsDialog, but it publishes the grade items and builds a GradesDialog
		// with the same layout and cancel button.
		AppGlobals.setGrades(itemList);
		currentDialog = new GradesDialog(this);
		currentDialog.setContentView(LayoutIds.categorydialog);
		currentDialog.show();
		Button cancel = (Button) currentDialog
				.findViewById(ResourceIds.PosClassDialogButton);
		cancel.setText(cancelText);
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				currentDialog.dismiss();
			}
		});
	}

	/**
	 * This method loads the Class Screen criteria
	 * 
	 * @param name
	 *            label of the grading period to load
	 */
	public void loadClass(String name) {
		subtitleView.setText(name);
		int selection = 0;
		// Picks the index of the first item whose period name, followed by " (", starts name, or 0
		// if none match. With period names Q1 and Q2 and name "Q2 (ending on X)", the index is 1
		// and is sent as "1".
		for (int i = 0; i < itemList.size(); i++) {
			DetailRecord ar = (DetailRecord) itemList.get(i);
			// Picks the index of the item whose label, "name (ending on date)", is name, or 0 when
			// none match. The index is sent as text to getGradebook.
			if (name.startsWith(ar.getPeriodName() + " (")) {
				selection = i;
				break;
			}
		}
		// The dialog is not cancelable and is closed by responseHandler when the reply arrives.
		progressDialog = ProgressDialog.show(GBDailyAssignmentActivity.this,
				loadingMessage, "", true, false);
		progressDialog.show();
		// Copies into final locals so the anonymous Runnable can capture them.
		final int selItem = selection;
		final String dayname = name;
		new Thread(new Runnable() {
			public void run() {
				responseXml = connection.getGradebook(extras.getInt("ChildId"),
						AppGlobals.getSchoolCode(),
						AppGlobals.getStudentGuid(), selItem + "", "");

				responseHandler.sendEmptyMessage(0);
			}
		}).start();

		// Stored right away, before the reply arrives; responseHandler later overwrites it with
		// the label it builds.
		AppGlobals.setSessionKey(dayname);
	}

	/**
	 * This method refreshs the List
	 * 
	 * @param filter
	 *            class key to filter by
	 * @param clear
	 *            whether to clear the filter
	 * @param missing
	 *            whether to show only missing assignments
	 */
	public void refreshList(String filter, boolean clear, Boolean missing) {
		// Order of precedence: clear resets both filters, otherwise missing wins over filter.
		// missing is unboxed, so it must not be null when clear is false.
		missingOnly = false;
		filterKey = "";
		if (clear) {
			filterKey = "";
		} else {
			if (missing) {
				missingOnly = true;
			} else {
				filterKey = filter;
			}
		}
		// Drops the old rows before the adapter is replaced with one over the rebuilt groups.
		assignmentListView.removeAllViewsInLayout();
		buildGroups();
		GroupAdapter adapter = new GroupAdapter(this, groups);
		assignmentListView.setAdapter(adapter);
		registerForContextMenu(assignmentListView);

		assignmentListView.setAdapter(adapter);
		for (int i = 0; i < adapter.getGroupCount(); i++)
			assignmentListView.expandGroup(i);
		assignmentListView.setSelectedGroup(selectedGroup);
	}

	/**
	 * This method build the groups for Class Screen
	 */
	public void buildGroups() {
		// Starts a new group list on each call, so earlier groups and their item lists are
		// discarded.
		groups = new ArrayList();
		Date datenow = new Date();
		SimpleDateFormat simpledateformat = new SimpleDateFormat("MM/dd/yyyy");
		String today = simpledateformat.format(datenow);
		// A group for today's date is always added first, even if it stays empty, so the list can
		// always scroll to today.
		GradeGroup group = new GradeGroup();
		group.date = datenow;
		group.label = today;
		groups.add(group);
		for (int i = 0; i < gradebook.getCategories().size(); i++) {
			GradeItem courseentry = (GradeItem) gradebook.getCategories()
					.get(i);

			GradeGroup thegroup = null;
			boolean createnew = false;
			// Key that filterKey is matched against, made of the category's title, subtitle and
			// date text joined by "-".
			String tempf = courseentry.getTitle() + "-"
					+ courseentry.getSubtitle() + "-"
					+ courseentry.getDateText();

			if (filterKey.length() <= 0
					|| tempf.toUpperCase().contentEquals(filterKey.toUpperCase())) {
				for (int j = 0; j < courseentry.getEntries().size(); j++) {
					CourseEntry entry = (CourseEntry) courseentry.getEntries()
							.get(j);
					for (int k = 0; k < entry.getItems().size(); k++) {
						AssignmentDetails item = (AssignmentDetails) entry
								.getItems().get(k);
						// Copies the category's names onto each item, changing the shared items on
						// every rebuild, so the list rows and the details screen can show which
						// class an item belongs to.
						item.title = courseentry.getTitle();
						item.courseName = courseentry.getCourseName();
						item.subtitle = courseentry.getSubtitle();
						item.periodName = courseentry.getPeriodName();
						if (!missingOnly
								|| item.getStatus().toLowerCase()
										.contentEquals("missing")) {
							boolean alreadyexists = false;
							// Finds a group whose label equals the item's due date text. When none
							// matches, thegroup is left at the last group checked, so
							// alreadyexists, not thegroup, decides whether a new group is made.
							for (int m = 0; m < groups.size(); m++) {
								thegroup = (GradeGroup) groups.get(m);
								if (item.getDueDate().contentEquals(
										thegroup.label)) {
									alreadyexists = true;
									break;
								}
							}
							if (alreadyexists && thegroup != null) {
								createnew = false;
							} else {
								createnew = true;
							}

							if (createnew) {
								thegroup = new GradeGroup();
								thegroup.label = item.getDueDate();
								// The due date is parsed with the same MM/dd/yyyy pattern used for
								// today's label. If parsing fails the exception is ignored and the
								// group keeps no parsed date, while its label still holds the raw
								// text.
								try {
									thegroup.date = simpledateformat
											.parse(item.getDueDate().toString());
								} catch (ParseException e) {
								}
							}
							thegroup.items.add(item);

							// A new group is added only after its first item, so groups created
							// here are never empty.
							if (createnew) {
								groups.add(thegroup);
							}
						}
					}

				}
			}
		}
		// Sorts by GradeGroup's own ordering: reversed when sortAscending is true, natural
		// otherwise. The icon shows the order the next tap will select.
		if (sortAscending) {
			Collections.sort(groups, Collections.reverseOrder());
			sortButton.setBackgroundResource(DrawableIds.za_en);
		} else {
			Collections.sort(groups);
			sortButton.setBackgroundResource(DrawableIds.az_en);
		}

		// The child click listener reads groups back from here, so positions match the adapter
		// built from the same list.
		AppGlobals.setRecentUrls(groups);
		selectedGroup = 0;
		// Today's group is always in the list, so this always finds it; the 0 set above is only a
		// starting value.
		for (int i = 0; i < groups.size(); i++) {
			GradeGroup ss = (GradeGroup) groups.get(i);
			if (today.equalsIgnoreCase(ss.label)) {
				selectedGroup = i;
				break;
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(LayoutIds.gbmainview);
		connection = new WsConnection(this);
		homeButton = (Button) findViewById(ResourceIds.HomeButton);
		navButton = (Button) findViewById(ResourceIds.NavButton);
		subtitleView = (TextView) findViewById(ResourceIds.PosDetailsScreenSubtitle);
		childNameView = (TextView) findViewById(ResourceIds.PosClassChildName);
		gradeView = (TextView) findViewById(ResourceIds.PosClassChildGrade);
		schoolView = (TextView) findViewById(ResourceIds.PosClassChildSchool);
		photoView = (ImageView) findViewById(ResourceIds.PosClassChildPhoto);
		sortButton = (ImageButton) findViewById(ResourceIds.PosClassCategoryButton);
		legendButton = (ImageButton) findViewById(ResourceIds.PosClassStandardsButton);
		assignmentListView = (ExpandableListView) findViewById(ResourceIds.AssignmentListView);
		detailsLayout = (RelativeLayout) findViewById(ResourceIds.PosClassOtherLayout);
		titleView = (TextView) findViewById(ResourceIds.HeaderTitle);
		// The extras carry ChildId, ChildName, Grade, OrgzName and Image, and the same bundle is
		// later reused for the details screen.
		extras = getIntent().getExtras();
		childNameView.setText(extras.getString("ChildName"));
		gradeView.setText("Grade: " + extras.getString("Grade"));
		schoolView.setText(extras.getString("OrgzName"));
		String img = extras.getString("Image");
		// With no photo a default drawable is used; otherwise the text is decoded from Base64 into
		// a bitmap. Both are then cropped to a circle.
		if (img == null || img.equalsIgnoreCase("")) {
			Bitmap origphoto = ((BitmapDrawable) ContextCompat.getDrawable(getBaseContext(), DrawableIds.personage_deepblue)).getBitmap();
			photoView.setImageBitmap(AppGlobals.circleCrop(origphoto));
		} else {
			byte[] bytes = Base64.decode(img, Base64.DEFAULT);
			Bitmap bm = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
			photoView.setImageBitmap(AppGlobals.circleCrop(bm));
		}

		final String schoolCode = AppGlobals.getSchoolCode();
		final String studentGuid = AppGlobals.getStudentGuid();
		// Localized labels come from the MY_LANGUAGE preferences, with English defaults when a key
		// is absent.
		SharedPreferences lang_pref = getSharedPreferences("MY_LANGUAGE",Context.MODE_PRIVATE);
		String NavigationMenu = lang_pref.getString("Navigation", "Navigation");
		String HomeMenu = lang_pref.getString("Home", "Home");
		lang_pref.getString("iOS_DailyAssignments", "Daily Assignment");
		lang_pref.getString("Teacher", "Teacher");
		lang_pref.getString("Room", "Room");
		lang_pref.getString("Period", "Period");
		String loadingText = lang_pref.getString("iOS_LoadingPleaseWait", "Loading... Please Wait");
		lang_pref.getString("GBGrade", "Grade");
		noGradesText = lang_pref.getString("iOS_NoGradesPosted", "No Grades Posted");
		cancelText = lang_pref.getString("MyCancel", "Cancel");
		String ChangeText = lang_pref.getString("iOS_DailyAssignments", "Daily Assignment");
		lang_pref.getString("iOS_Change", "Change");
		navButton.setText(NavigationMenu);
		homeButton.setText(HomeMenu);
		loadingMessage = loadingText;
		titleView.setText(ChangeText);
		progressDialog = ProgressDialog.show(GBDailyAssignmentActivity.this, loadingMessage, "", true, false);
		progressDialog.show();
		new Thread(new Runnable() {
			public void run() {
				// The first request passes an empty selection, while loadClass passes an item
				// index as text.
				responseXml = connection.getGradebook(extras.getInt("ChildId"), schoolCode, studentGuid, "", "");
				responseHandler.sendEmptyMessage(0);
			}
		}).start();

		detailsLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				showGradesDialog();
			}
		});
		assignmentListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
					public boolean onChildClick(ExpandableListView parent,
							View v, int groupPosition, int childPosition, long id) {
						// Looks the item up in the list published by buildGroups, so it matches
						// the rows currently shown.
						GradeGroup group = (GradeGroup) AppGlobals.getRecentUrls().get(groupPosition);
						AssignmentDetails item = (AssignmentDetails) group.getItems().get(childPosition);
						AppGlobals.setCurrentRegistration(item);
						detailsIntent = new Intent(
								GBDailyAssignmentActivity.this,
								AssignDetailsActivity.class);
						String title = item.periodName + ": " + item.title;
						// Standards mode shows only the item title; other modes prefix it with the
						// period name, as in "Period 2: Quiz".
						if (AppGlobals.getLastSearch().equalsIgnoreCase("Standards")) {
							title = item.title;
						}
						// Writes the title, child position and current period label into the
						// shared extras bundle before it is passed to AssignDetailsActivity.
						extras.putString("Title", title);
						extras.putInt("AssItemSelected", childPosition);
						extras.putString("SelectedPeriod", subtitleView.getText().toString());
						detailsIntent.putExtras(extras);
						startActivityForResult(detailsIntent, 0);
						return true;
					}
				});
		// Flips the order, then rebuilds the groups and the adapter the same way refreshList does,
		// keeping the current filters.
		sortButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (sortAscending) {
					sortAscending = false;
					sortButton.setBackgroundResource(DrawableIds.az_en);
				} else {
					sortAscending = true;
					sortButton.setBackgroundResource(DrawableIds.za_en);
				}
				assignmentListView.removeAllViewsInLayout();
				buildGroups();
				GroupAdapter adapter = new GroupAdapter( GBDailyAssignmentActivity.this, groups);
				assignmentListView.setAdapter(adapter);
				registerForContextMenu(assignmentListView);

				assignmentListView.setAdapter(adapter);
				for (int i = 0; i < adapter.getGroupCount(); i++) {
					assignmentListView.expandGroup(i);
				}
				assignmentListView.setSelectedGroup(selectedGroup);
			}
		});
		legendButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				showStandardsDialog();
			}
		});
		homeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				finish();
			}
		});
		navButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				finish();
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Passes the progress dialog, which can still be open if a request is in flight, to
		// AppGlobals.dismissSafely before the activity is torn down.
		AppGlobals.dismissSafely(progressDialog);
		super.onDestroy();
	}
}
