/*
 * Shows a student's grade book. onCreate fills the header from the launching intent's extras and
 * the labels from the "MY_LANGUAGE" preferences, then fetches the grade book on a background
 * thread. Each fetch stores the raw reply in responseXml and signals a main-thread Handler. That
 * handler parses the reply, stores classes and periods in AppGlobals, sets the period caption and
 * rebuilds the list adapter, or shows an error dialog. The period and course pickers start the
 * same fetch with a new period index or course id and use reloadHandler. Tapping a class opens its
 * detail screen with the shared extras bundle.
 */
package com.JallaVex.StudentVUE;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.Fendanix.Modules.GradeBookTabs.GradeBookMainTabFragmentActivity;
import com.JallaVex.Ws.WsConnection;

import app.data.AppGlobals;
import app.data.AppSettings;
import app.data.CourseEntry;
import app.data.DetailRecord;
import app.data.DistrictResult;
import app.data.GradeAdapter;
import app.data.GradeItem;
import app.data.NameValueRecord;
import app.data.XmlParser;

import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.ResourceIds;

import popup.PopupItem;
import popup.PopupList;

import java.util.ArrayList;
import java.util.List;

public class GradeBookActivity extends Activity {

	WsConnection wsConnection;

	String cancelText;

	ListView gradeListView;
	GradeAdapter adapter;
	AppSettings gradeBookManager;
	List courses;
	PopupList pickerDialog;
	NameValueRecord course;

	TextView periodView;
	TextView gradeView;
	TextView orgNameView;
	TextView childNameView;
	TextView subtitleView;
	TextView navTitleView;
	ImageView avatarView;
	Button backButton;
	Button navigationButton;

	/**
	 * Raw reply of the latest grade book request. A worker thread writes it, and updateHandler or
	 * reloadHandler reads it only after that worker has stored it and sent its message.
	 */
	String responseXml;
	String periodTitle;
	public String loadingMessage;
	String noGradesMessage;
	public String teacherName;
	public String roomName;
	public String periodName;
	/**
	 * Course id sent with every request. It starts empty, selectCourse replaces it, and later
	 * period reloads reuse it.
	 */
	String selectedCourseId = "";
	String reportingPeriodsXml;
	String typeAttribute;

	RelativeLayout courseSelectorLayout;
	ProgressDialog progressDialog;

	Bundle extras;
	Intent intent;

	TextView orgNameLabel;
	ImageView indicatorImage;

	XmlParser parser = new XmlParser();

	DistrictResult reportData;
	DetailRecord currentPeriod;
	List gradeList; // to store response
	List periodItems; // to store response
	ListAdapter listAdapter;
	/**
	 * Organization name from the intent extras, set once in onCreate. showCourses matches picker
	 * entries against it; selectCourse changes only the displayed name, not this field.
	 */
	String orgNameText = "";
	boolean isLoading = false;

	int gradeBookType;// 0 = standards based, 1 traditional

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(LayoutIds.grade_book);
		wsConnection = new WsConnection(this);

		childNameView = (TextView) findViewById(ResourceIds.child_name);
		gradeView = (TextView) findViewById(ResourceIds.grade);
		navTitleView = (TextView) findViewById(ResourceIds.title);
		orgNameView = (TextView) findViewById(ResourceIds.org_name);
		subtitleView = (TextView) findViewById(ResourceIds.subtitle);
		avatarView = (ImageView) findViewById(ResourceIds.avatar);
		backButton = (Button) findViewById(ResourceIds.home_button);
		navigationButton = (Button) findViewById(ResourceIds.navigation_button);
		periodView = (TextView) findViewById(ResourceIds.period);
		orgNameLabel = (TextView) findViewById(ResourceIds.org_name_label);
		indicatorImage = (ImageView) findViewById(ResourceIds.org_indicator);
		courseSelectorLayout = (RelativeLayout) findViewById(ResourceIds.course_selector);
		 final RelativeLayout periodButton = (RelativeLayout)
		 findViewById(ResourceIds.period_selector);

		gradeBookManager = AppGlobals.getReportSettings();

		indicatorImage.setVisibility(View.INVISIBLE);
		try {
			// With no course entries there is nothing to pick, so the organization label, its
			// indicator and the course selector are hidden; with entries, the label and indicator
			// become visible. Any exception during this check is ignored and leaves the views as
			// they were.
			if (gradeBookManager.getEntries() == null
					|| gradeBookManager.getEntries().size() <= 0) {
				orgNameLabel.setVisibility(View.GONE);
				indicatorImage.setVisibility(View.GONE);
				courseSelectorLayout.setVisibility(View.GONE);
			} else {
				orgNameLabel.setVisibility(View.VISIBLE);
				indicatorImage.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
		}
		gradeListView = (ListView) findViewById(ResourceIds.grade_list);

		// This bundle is kept for the activity's whole life: each request reads ChildId from it,
		// and each launched screen receives it with keys added.
		extras = getIntent().getExtras();
		childNameView.setText(extras.getString("ChildName"));
		orgNameView.setText(extras.getString("OrgzName"));
		subtitleView.setText("");
		orgNameText = orgNameView.getText().toString();
		orgNameLabel.setText(extras.getString("OrgzName"));

		// get local values
		SharedPreferences prefs = getSharedPreferences("MY_LANGUAGE",
				Context.MODE_PRIVATE);
		String navigationLabel = prefs.getString("Navigation", "Navigation");
		String backLabel = prefs.getString("Home", "Home");
		String gradeBookTitleLabel = prefs.getString("NavGradeBook",
				"Grade Book");
		String teacherLabel = prefs.getString("Teacher", "Teacher");
		String roomLabel = prefs.getString("Room", "Room");
		String periodLabel = prefs.getString("Period", "Period");
		String loadingValue = prefs.getString("iOS_LoadingPleaseWait",
				"Loading... Please Wait");
		String gradeLabelText = prefs.getString("GBGrade", "Grade");
		noGradesMessage = prefs.getString("iOS_NoGradesPosted",
				"No Grades Posted");
		cancelText = prefs.getString("MyCancel", "Cancel");

		navigationButton.setText(navigationLabel);
		backButton.setText(backLabel);
		navTitleView.setText(gradeBookTitleLabel);
		teacherName = teacherLabel;
		roomName = roomLabel;
		periodName = periodLabel;
		loadingMessage = loadingValue; // to show on progress bar
		// The heading joins the localized label and the grade extra, for example "Grade:10".
		gradeView.setText(gradeLabelText + ":" + extras.getString("Grade"));

		String base64 = extras.getString("Image");
		// The avatar is the Base64 "Image" extra decoded with default flags into a bitmap. When
		// the extra is null or empty, the default avatar drawable is used instead; either bitmap
		// goes through circleCrop.
		if (base64 != null && !base64.equalsIgnoreCase("")) {
			byte[] imageAsBytes = Base64.decode(base64, 0);
			Bitmap thumb = BitmapFactory.decodeByteArray(imageAsBytes, 0,
					imageAsBytes.length);
			avatarView.setImageBitmap(AppGlobals.circleCrop(thumb));
		} else {
			Drawable d = ContextCompat.getDrawable(
					getBaseContext(), DrawableIds.default_avatar);
			Bitmap myLogo = ((BitmapDrawable) d).getBitmap();
			avatarView.setImageBitmap(AppGlobals.circleCrop(myLogo));
		}

		String schoolCode = AppGlobals.getSchoolCode();
		String studentGuid = AppGlobals.getStudentGuid();

		// This non-cancelable, indeterminate dialog stays up until updateHandler dismisses it,
		// which happens after every reply branch.
		progressDialog = ProgressDialog.show(GradeBookActivity.this,
				loadingMessage, "", true, false);
		progressDialog.show();
		// The web call runs off the main thread. The first request passes an empty period
		// argument, and the caption then comes from the current period in the reply.
		final Thread t = new Thread(new Runnable() {
			public void run() {
				responseXml = wsConnection.getGradebook(
						extras.getInt("ChildId"), schoolCode, studentGuid, "",
						selectedCourseId);
				updateHandler.sendEmptyMessage(0);
			}
		});
		t.start();

		periodButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				showPeriods(view);
			}
		});

		courseSelectorLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				showCourses(view);
			}
		});

		gradeListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView av, View view, int index,
					long arg3) {
				// Reads the list the handlers last stored in AppGlobals, which is the same list
				// the adapter was built from, so the tapped index lines up.
				gradeList = AppGlobals.getClasses();
				List entries = ((GradeItem) gradeList.get(index)).getEntries();
				AppGlobals.setSessions(entries);
				// classes stays null when the tapped class has no entries or its first entry has
				// no children; either case falls through to AssignmentActivity.
				List classes = null;
				if (entries.size() > 0) {
					classes = ((CourseEntry) entries.get(0)).getChildren();
				}

				if (classes != null) {
					// The tab screen opens only when AppGlobals reports refreshed and the first
					// entry has at least one child. It gets the first entry's id for teachers, the
					// children as cached classes, and gradeBookType, with request code 1. Every
					// other case opens AssignmentActivity with request code 0 and no type.
					if (AppGlobals.isRefreshed() && classes.size() > 0) {
						AppGlobals.setTeachers(((CourseEntry) entries.get(0))
								.getId());
						AppGlobals.setCachedClasses(classes);
						intent = new Intent(GradeBookActivity.this,
								GradeBookMainTabFragmentActivity.class);

						// extras is the bundle from the launching intent and is edited in place,
						// so keys from earlier taps stay in it.
						extras.putInt("Sel_Item", index);
						extras.putInt("gradeBookType", gradeBookType);
						extras.putString("SelectedPeriod", periodView.getText()
								.toString());
						intent.putExtras(extras);
						startActivityForResult(intent, 1);

					} else {
						intent = new Intent(GradeBookActivity.this,
								AssignmentActivity.class);

						extras.putInt("Sel_Item", index);
						extras.putString("SelectedPeriod", periodView.getText()
								.toString());
						intent.putExtras(extras);
						startActivityForResult(intent, 0);
					}
				} else {
					intent = new Intent(GradeBookActivity.this,
							AssignmentActivity.class);

					extras.putInt("Sel_Item", index);
					extras.putString("SelectedPeriod", periodView.getText()
							.toString());
					intent.putExtras(extras);
					startActivityForResult(intent, 0);
				}
			}
		});

		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		avatarView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				intent = new Intent(GradeBookActivity.this,
						NavigationActivity.class);

				intent.putExtras(extras);
				// With CLEAR_TOP, if NavigationActivity is already in the back stack, the
				// activities above it, this one included, are closed.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});

		navigationButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

	}

	/**
	 * Handles the first fetch on the main thread by looking for text markers in the reply. A
	 * <Gradebook element is parsed; timeout, HTML-page and RT_ERROR replies each get an alert; any
	 * other reply only closes the dialog.
	 */
	Handler updateHandler = new Handler() {

		@Override
		public void handleMessage(Message message) {

			super.handleMessage(message);

			if (responseXml.indexOf("<Gradebook") > -1) {
				reportData = parser.parseDistrictInfo(responseXml);
				// typeAttribute runs from "Type=" through the first '>' in the reply. It is empty
				// when "Type=" is absent or appears only after that bracket.
				int typeStart = responseXml.indexOf("Type=");
				int typeEnd = responseXml.indexOf(">") + 1;
				typeAttribute = (typeStart > -1 && typeStart <= typeEnd)
						? responseXml.substring(typeStart, typeEnd) : "";

				// Any Type="Standards" text in the reply selects standards-based (0); everything
				// else, including a reply with no Type at all, is traditional (1).
				if (responseXml.indexOf("Type=\"Standards\"") > -1) {
					gradeBookType = 0;// standard-based
				} else {
					gradeBookType = 1;
				}
				if (responseXml.indexOf("<ReportingPeriods>") > -1) {
					// 19 is the length of "</ReportingPeriods>", so the cut keeps the closing tag.
					reportingPeriodsXml = responseXml.substring(
							responseXml.indexOf("<ReportingPeriods>"),
							responseXml.indexOf("</ReportingPeriods>") + 19);
				}

				currentPeriod = reportData.currentPeriod;
				periodTitle = currentPeriod.getName();
				gradeList = reportData.getClasses();
				periodItems = reportData.getPeriods();

				// A null class list only raises the no-grades alert. Processing continues, and
				// null is stored in AppGlobals and handed to the adapter.
				if (gradeList == null) {
					AlertDialog.Builder builder1 = new AlertDialog.Builder(
							GradeBookActivity.this);
					builder1.setTitle("Message");
					builder1.setMessage(noGradesMessage);
					builder1.setPositiveButton("Ok",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
								}
							});

					AlertDialog alert11 = builder1.create();
					alert11.show();
				}

				// set global variables
				AppGlobals.setGrades(periodItems);
				AppGlobals.setClasses(gradeList);

				currentPeriod.getStartDate();
				String endDate = currentPeriod.getEndDate();

				SharedPreferences prefs = getSharedPreferences("MY_LANGUAGE",
						Context.MODE_PRIVATE);
				String optionLabel = prefs.getString("GRDEndingOn",
						"ending on") + " ";

				// The caption is the period name followed by the localized "ending on" text and
				// the end date in parentheses, so a period named Q2 gives "Q2 (ending on " + end
				// date + ")". selectPeriod later splits this same text at "(".
				String sessionKey = periodTitle + " (" + optionLabel + endDate
						+ ")";

				periodView.setText(sessionKey);
				AppGlobals.setSessionKey(sessionKey);

				if (gradeBookType == 0) {
					adapter = new GradeAdapter(GradeBookActivity.this,
							gradeBookType, gradeList,
							childNameView.getText().toString());
					listAdapter = adapter;
					gradeListView.setAdapter((GradeAdapter) listAdapter);
					registerForContextMenu(gradeListView);
				} else {
					adapter = new GradeAdapter(GradeBookActivity.this,
							gradeBookType, gradeList,
							childNameView.getText().toString());
					listAdapter = adapter;
					gradeListView.setAdapter((GradeAdapter) listAdapter);
					registerForContextMenu(gradeListView);
				}
			} else if (responseXml.indexOf("<Exception>The operation timed out") > -1) {
				// Used when the reply carries an exception whose text begins with the time-out
				// message.
				AlertDialog.Builder builder1 = new AlertDialog.Builder(
						GradeBookActivity.this);
				builder1.setTitle("Error");
				builder1.setMessage("The Network is unavailable.");
				builder1.setPositiveButton("Ok",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});

				AlertDialog alert11 = builder1.create();
				alert11.show();
			} else if ((responseXml.indexOf("<Exception>") > -1)
					&& (responseXml.indexOf("(position:START_TAG <html>") > -1)) {
				// Used for an exception whose text reports an <html> start tag, meaning the reply
				// was a web page rather than XML.
				AlertDialog.Builder builder1 = new AlertDialog.Builder(
						GradeBookActivity.this);
				builder1.setTitle("Error");
				builder1.setMessage("School District Server is unavailable.");
				builder1.setPositiveButton("Ok",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});

				AlertDialog alert11 = builder1.create();
				alert11.show();
			} else if (responseXml.indexOf("<RT_ERROR") > -1) {
				// "ERROR_MESSAGE=" is 14 characters, so +15 also skips the opening quote, and the
				// end index is one before the first '>' in the reply. For <RT_ERROR
				// ERROR_MESSAGE="Bad login"> this yields Bad login.
				String errorMessage = responseXml.substring(
						responseXml.indexOf("ERROR_MESSAGE=") + 15,
						responseXml.indexOf(">") - 1);

				AlertDialog.Builder builder1 = new AlertDialog.Builder(
						GradeBookActivity.this);
				builder1.setTitle("Error");
				builder1.setMessage(errorMessage);
				builder1.setPositiveButton("Ok",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});

				AlertDialog alert11 = builder1.create();
				alert11.show();
			}

			// Runs after every branch, so the loading dialog closes even for a reply that matches
			// no marker.
			progressDialog.dismiss();
		}
	};

	/**
	 * Handles replies to period and course changes. It closes the dialog first. An RT_ERROR reply
	 * clears the period list and caption and stops after the alert; any other reply is parsed as a
	 * grade book without checking for <Gradebook or the exception markers. gradeBookType keeps its
	 * value from the first load, because the Type text is not read again here.
	 */
	Handler reloadHandler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			super.handleMessage(message);
			progressDialog.dismiss();

			if (responseXml.indexOf("<RT_ERROR") > -1) {
				if (periodItems != null)
					periodItems.clear();
				periodView.setText("");
				String errorMessage = responseXml.substring(
						responseXml.indexOf("ERROR_MESSAGE=") + 15,
						responseXml.indexOf(">") - 1);

				AlertDialog.Builder builder1 = new AlertDialog.Builder(
						GradeBookActivity.this);
				builder1.setTitle("Error");
				builder1.setMessage(errorMessage);
				builder1.setPositiveButton("Ok",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});

				AlertDialog alert11 = builder1.create();
				alert11.show();
				return;
			}
			if (responseXml.indexOf("<ReportingPeriods>") > -1) {
				reportingPeriodsXml = responseXml.substring(
						responseXml.indexOf("<ReportingPeriods>"),
						responseXml.indexOf("</ReportingPeriods>") + 19);
			}

			reportData = parser.parseDistrictInfo(responseXml);

			gradeList = reportData.getClasses();
			periodItems = reportData.getPeriods();

			if (gradeList == null) {
				AlertDialog.Builder builder1 = new AlertDialog.Builder(
						GradeBookActivity.this);
				builder1.setTitle("Message");
				builder1.setMessage(noGradesMessage);
				builder1.setPositiveButton("Ok",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});

				AlertDialog alert11 = builder1.create();
				alert11.show();
			}

			AppGlobals.setClasses(gradeList);
			AppGlobals.setGrades(periodItems);

			currentPeriod = reportData.currentPeriod;
			periodTitle = currentPeriod.getName();

			String endDate = currentPeriod.getEndDate();

			SharedPreferences prefs = getSharedPreferences("MY_LANGUAGE",
					Context.MODE_PRIVATE);
			String optionLabel = prefs.getString("GRDEndingOn", "ending on")
					+ " ";

			String sessionKey = periodTitle + " (" + optionLabel + endDate
					+ ")";
			// Unlike updateHandler, this handler does not store the session key. selectPeriod
			// stores it itself, and a course change leaves the previous key in AppGlobals.
			periodView.setText(sessionKey);

			if (gradeBookType == 0) {
				adapter = new GradeAdapter(GradeBookActivity.this,
						gradeBookType, gradeList, childNameView.getText()
								.toString());
				listAdapter = adapter;
				gradeListView.setAdapter((GradeAdapter) listAdapter);
				registerForContextMenu(gradeListView);
			} else {
				adapter = new GradeAdapter(GradeBookActivity.this,
						gradeBookType, gradeList, childNameView.getText()
								.toString());
				listAdapter = adapter;
				gradeListView.setAdapter((GradeAdapter) listAdapter);
				registerForContextMenu(gradeListView);
			}

		}
	};

	/**
	 * Lists every reporting period as "name (ending on end)", and each popup item's id is its
	 * index in periodItems. The labels are built twice: once so measureColumnWidth can size the
	 * popup, and once for the items. When periodItems is null, the popup is empty.
	 */
	protected void showPeriods(View view) {
		pickerDialog = new PopupList(this);

		List<String> columnWidths = new ArrayList<String>();

		if (periodItems != null) {
			for (int i = 0; i < periodItems.size(); i++) {
				DetailRecord record = (DetailRecord) periodItems.get(i);
				SharedPreferences prefs = getSharedPreferences("MY_LANGUAGE",
						Context.MODE_PRIVATE);
				String optionLabel = prefs.getString("GRDEndingOn",
						"ending on") + " ";
				String sessionKey = record.getName() + " (" + optionLabel
						+ record.getEndDate() + ")";
				columnWidths.add(sessionKey);
			}
		}
		AppGlobals.measureColumnWidth(GradeBookActivity.this, columnWidths,
				false);

		if (periodItems != null) {
			for (int i = 0; i < periodItems.size(); i++) {
				DetailRecord record = (DetailRecord) periodItems.get(i);
				SharedPreferences prefs = getSharedPreferences("MY_LANGUAGE",
						Context.MODE_PRIVATE);
				String optionLabel = prefs.getString("GRDEndingOn",
						"ending on") + " ";
				String sessionKey = record.getName() + " (" + optionLabel
						+ record.getEndDate() + ")";
				pickerDialog.addItem(new PopupItem(i, sessionKey));
			}
		}

		// handle period selection
		pickerDialog.setListener(new PopupList.ActionMenuListener() {
			@Override
			public void onActionSelected(PopupList menu, int position, int id) {
				// Passes the displayed label, not the index; selectPeriod maps the label back to a
				// period by name.
				PopupItem item = menu.getItem(position);
				String optionName = item.getText();
				selectPeriod(optionName);
			}
		});

		pickerDialog.show(view); // showing popup menu

	}

	/**
	 * Lists organizations from the report settings, matching each label against orgNameText while
	 * ignoring case. When none matches, an entry with an empty value and that label is inserted at
	 * index 0 of the list returned by getEntries: entries A and B with a current name of C give C,
	 * A, B. An empty list gets no insertion, because the loop never clears blnFound.
	 */
	protected void showCourses(View view) {
		courses = gradeBookManager.getEntries();
		pickerDialog = new PopupList(this);
		List<String> columnWidths = new ArrayList<String>();

		Boolean blnFound = true;
		for (int i = 0; i < courses.size(); i++) {
			course = (NameValueRecord) courses.get(i);
			if (course.getLabel().equalsIgnoreCase(orgNameText)) {
				blnFound = true;
				break;
			} else {
				blnFound = false;
			}
		}
		// the current organization is listed first when it is missing
		if (!blnFound) {
			course = new NameValueRecord();
			course.setValue("");
			course.setLabel(orgNameText);
			courses.add(0, course);
		}
		// Entries with empty labels are left out of both the width list and the popup.
		for (int i = 0; i < courses.size(); i++) {
			course = (NameValueRecord) courses.get(i);
			if (!course.getLabel().isEmpty()) {
				columnWidths.add(course.getLabel());
			}
		}
		AppGlobals.measureColumnWidth(GradeBookActivity.this, columnWidths,
				false);

		for (int i = 0; i < courses.size(); i++) {
			course = (NameValueRecord) courses.get(i);
			if (!course.getLabel().isEmpty()) {
				String optionLabel = course.getLabel();
				pickerDialog.addItem(new PopupItem(i, optionLabel));
			}
		}
		// handle course selection
		pickerDialog.setListener(new PopupList.ActionMenuListener() {
			@Override
			public void onActionSelected(PopupList menu, int position, int id) {
				PopupItem item = menu.getItem(position);
				String optionName = item.getText();
				// The item id is the entry's index (rows with empty labels are skipped).
				selectCourse(optionName, id);
			}
		});

		pickerDialog.show(view); // showing popup menu

	}

	// Select Period, Course
	public void selectPeriod(String optionName) {
		final String sessionKey = optionName;
		// The period name is the text before the first "(", trimmed, so "Q2 (ending on ...)" gives
		// "Q2".
		final String courseName = optionName.substring(0,
				optionName.indexOf("(")).trim();

		this.periodView.setText(optionName);
		// The old rows and adapter data are cleared before the request, so the previous period's
		// grades are not shown while loading.
		gradeListView.removeAllViewsInLayout();
		if (adapter != null) {
			adapter.clear();
		}

		progressDialog = ProgressDialog.show(GradeBookActivity.this,
				loadingMessage, "", true, false);
		progressDialog.show();
		final Thread t = new Thread(new Runnable() {
			public void run() {
				// The worker looks for the first period whose name matches, ignoring case. With no
				// match the index stays 0, so the first period is requested. The index is sent as
				// text together with the current course id.
				int reportingPeriod = 0;

				for (int i = 0; i < periodItems.size(); i++) {
					DetailRecord detail = (DetailRecord) periodItems.get(i);

					boolean isFound = false;
					isFound = courseName.equalsIgnoreCase(detail.getName());

					if (isFound == true) {
						reportingPeriod = i;
						break;
					}
				}

				responseXml = wsConnection.getGradebook(
						extras.getInt("ChildId"), AppGlobals.getSchoolCode(),
						AppGlobals.getStudentGuid(),
						reportingPeriod + "", selectedCourseId);
				reloadHandler.sendEmptyMessage(0);
			}

		});
		t.start();

		// Runs right after the thread starts, so the key is stored before the reply arrives.
		AppGlobals.setSessionKey(sessionKey);
	}

	/**
	 * position is the popup item id, an index into the report settings' entries, and is used to
	 * read the course id; both name views show the chosen label. The request then sends an empty
	 * period, so a course change does not carry over the selected period.
	 */
	public void selectCourse(String optionName, int position) {
		List<NameValueRecord> courseList = AppGlobals.getReportSettings()
				.getEntries();

		this.orgNameView.setText(optionName);

		this.orgNameLabel.setText(optionName);
		selectedCourseId = ((NameValueRecord) courseList.get(position))
				.getValue();

		this.gradeListView.removeAllViewsInLayout();
		if (adapter != null) {
			adapter.clear();
		}

		progressDialog = ProgressDialog.show(GradeBookActivity.this,
				loadingMessage, "", true, false);
		progressDialog.show();
		final Thread t = new Thread(new Runnable() {
			public void run() {
				responseXml = wsConnection.getGradebook(
						extras.getInt("ChildId"), AppGlobals.getSchoolCode(),
						AppGlobals.getStudentGuid(), "", selectedCourseId);
				reloadHandler.sendEmptyMessage(0);
			}

		});
		t.start();
	}

	@Override
	protected void onDestroy() {
		// Closes a loading dialog that is still open, for example when the screen is left before a
		// reply arrives.
		AppGlobals.dismissSafely(progressDialog);
		super.onDestroy();
	}
}
