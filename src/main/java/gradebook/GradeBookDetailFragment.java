/*
 * Shows one gradebook item's header (student name, grade, organization, period, photo) and the
 * assignments of one of its courses, and lets the user switch courses and open the summary,
 * assignment, navigation, web and mail screens. onCreateView reads the host intent's extras and
 * the item at "Sel_Item". It publishes that item's course list through AppGlobals.setSessions and
 * shows course 0. showGradeMenu reads the list back and calls selectCourse, which updates
 * selectedCourseIndex; the summary and row-click listeners read that index when they run. The
 * listeners that start activities share one extras bundle, so keys they add, such as "Title", stay
 * in it for later intents.
 */
package gradebook;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.Fendanix.Modules.GradeBookTabs.GradeBookMainTabFragmentActivity;
import com.Fendanix.Modules.SynergyMail.MailSender;
import com.JallaVex.StudentVUE.AssignDetailsActivity;
import com.JallaVex.StudentVUE.GBSummaryDetailsActivity;
import com.JallaVex.StudentVUE.NavigationActivity;
import com.JallaVex.StudentVUE.WebViewOnlyActivity;

import app.data.AssignmentAdapter;
import app.data.AssignmentDetails;
import app.data.CourseEntry;
import app.data.GradeItem;
import app.data.AppGlobals;
import app.data.XmlParser;

import java.util.ArrayList;
import java.util.List;

import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.ResourceIds;

import popup.PopupItem;
import popup.PopupList;

/**
 * Shows one gradebook item's courses and assignments. Its input comes from the host activity's
 * intent extras, where "Sel_Item" indexes AppGlobals.getClasses().
 */
public class GradeBookDetailFragment extends Fragment {

	List items;
	GradeItem selectedItem;
	/**
	 * Index of the course whose assignments are shown. It starts at 0 to match the course that
	 * onCreateView shows, and the summary and row-click listeners use it as an index into courses.
	 */
	int selectedGradeIndex;
	int selectedCourseIndex = 0;
	/**
	 * Parsed from the item's cut-off near the end of onCreateView, before any listener can run,
	 * and passed to the assignment details screen as "courseCutOffValueVal".
	 */
	float courseCutOff = 0;
	XmlParser dataStore = new XmlParser();
	/**
	 * The selected item's course list; the same list is handed to AppGlobals.setSessions, so menu
	 * positions and indexes here line up.
	 */
	List courses;

	/**
	 * Reassigned by each click that starts an activity.
	 */
	Intent intent;
	TextView labelView, childNameView, orgNameView,gradeView,periodView, itemNameView, classTitleView;
	public String scoreLabel, pointsLabel;
	Button summaryButton,closeButton,webButton;
	ImageView photoView,logoView;
	/**
	 * Bundle read once from the host activity's intent; the listeners add keys to it and pass it
	 * on to every screen they open.
	 */
	Bundle extras;
	String teacherEmail,teacherName;
	RelativeLayout titleLayout;
	ListView assignmentList;

	ImageButton helpButton;
	ImageButton emailButton;

	/**
	 * Lists the courses stored by AppGlobals.setSessions in onCreateView. Each item's id is its
	 * index in that list.
	 */
	protected void showGradeMenu(View v) {

		// Reads back the list that onCreateView stored, which is this fragment's courses list.
		List list = AppGlobals.getSessions();

		PopupList actionMenu = new PopupList(getActivity());

		List singleGradesList = new ArrayList();
		CourseEntry gradeItem;
		String gradeMark;
		for (int index = 0; index < list.size(); index++) {
			gradeItem = (CourseEntry) list.get(index);
			gradeMark = gradeItem.getName() + "(" + gradeItem.getScore() + ")";

			singleGradesList.add(gradeMark);
		}
		// Measured on "name(score)" strings, while the menu titles below use the longer "name:
		// mark(score)" form.
		AppGlobals.measureColumnWidth(getActivity(), singleGradesList, false);
		for (int index = 0; index < list.size(); index++) {
			gradeItem = (CourseEntry) list.get(index);
			// For example, name "Math", mark "A" and score "92.5" give the title "Math: A(92.5)".
			gradeMark = gradeItem.getName() + ": " + gradeItem.getMark() + "(" + gradeItem.getScore() + ")";
			actionMenu.addItem(new PopupItem(index, gradeMark));
		}
		actionMenu.setOnItemSelectedListener(new PopupList.ActionMenuListener() {
			@Override
			public void onItemSelected(PopupList popupList, int index, int idx) {
				PopupItem actionItem = popupList.getItem(index);

				// The menu index is the course's index in courses, which is what selectCourse matches on.
				selectCourse(actionItem.getTitle(), index);
			}
		});
		actionMenu.show(v);
	}

	/**
	 * selectedCourseIndex is stored before matching, so it changes even when no course index
	 * matches sel_Course.
	 */
	public void selectCourse(String title, int sel_Course) {
		selectedCourseIndex = sel_Course;
		// The header shows the full menu title, and AppGlobals.setStudentId receives the same
		// string, as onCreateView does for the first course.
		classTitleView.setText(title);
		CourseEntry selectedCourse;
		for (int index = 0; index < courses.size(); index++) {
			selectedCourse = (CourseEntry) courses.get(index);
			// The course at index sel_Course wins, and the loop stops
			// there.
			if (index == sel_Course) {
				// Existing row views are cleared before the new course's adapter replaces the old
				// one.
				assignmentList.removeAllViewsInLayout();
				AssignmentAdapter adapter = new AssignmentAdapter((GradeBookMainTabFragmentActivity) getActivity(), LayoutIds.assignment_row, selectedCourse);
				assignmentList.setAdapter(adapter);
				registerForContextMenu(assignmentList);
				break;
			}
		}
		AppGlobals.setStudentId(title);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(LayoutIds.gradebook_detail, container, false);

		labelView = (TextView) rootView.findViewById(ResourceIds.assignment_label);
		childNameView = (TextView) rootView.findViewById(ResourceIds.child_name);

		gradeView = (TextView) rootView.findViewById(ResourceIds.grade_text);
		orgNameView = (TextView) rootView.findViewById(ResourceIds.org_name);
		periodView = (TextView) rootView.findViewById(ResourceIds.period_text);
		itemNameView = (TextView) rootView.findViewById(ResourceIds.item_name);

		photoView = (ImageView) rootView.findViewById(ResourceIds.child_photo);
		summaryButton = (Button) rootView
				.findViewById(ResourceIds.summary_button);
		closeButton = (Button) rootView
				.findViewById(ResourceIds.close_button);
		webButton = (Button) rootView.findViewById(ResourceIds.web_button);
		logoView = (ImageView) rootView.findViewById(ResourceIds.logo_image);

		helpButton = (ImageButton) rootView
				.findViewById(ResourceIds.help_button);

		emailButton = (ImageButton) rootView
				.findViewById(ResourceIds.email_button);

		titleLayout = (RelativeLayout) rootView
				.findViewById(ResourceIds.title_layout);

		assignmentList = (ListView) rootView.findViewById(ResourceIds.assignment_list);

		// Labels come from the "MY_LANGUAGE" preferences, with English text as the default for
		// each missing key.
		SharedPreferences prefs = getActivity().getSharedPreferences("MY_LANGUAGE", Context.MODE_PRIVATE);
		String assignments = prefs.getString("GBAssignment", "Assignment");
		String summary = prefs.getString("Summary", "Summary");
		prefs.getString("Home", "Home");
		prefs.getString("NavGradeBook", "Grade Book");
		String grade = prefs.getString("GBGrade", "Grade");
		String score = prefs.getString("GBScore", "Score");
		String points = prefs.getString("GBPoints", "Points");

		classTitleView = (TextView) rootView.findViewById(ResourceIds.class_title);

		labelView.setText(assignments);
		summaryButton.setText(summary);
		scoreLabel = score;
		pointsLabel = points;
		extras = getActivity().getIntent().getExtras();

		childNameView.setText(extras.getString("ChildName"));
		gradeView.setText(grade + ":"+extras.getString("Grade"));
		orgNameView.setText(extras.getString("OrgzName"));
		periodView.setText(extras.getString("SelectedPeriod"));

		// An empty or missing "Image" extra falls back to the bundled default photo. Both paths
		// crop the bitmap to a circle before showing it.
		String im = extras.getString("Image");
		if ((im != null) && (!im.equalsIgnoreCase(""))) {
			// The extra holds the photo as Base64 text, which is decoded to bytes and then to a
			// bitmap.
			byte[] decodedString = Base64.decode(extras.getString("Image"), Base64.DEFAULT);
			Bitmap bm1 = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
			photoView.setImageBitmap(AppGlobals.circleCrop(bm1));
		}
		else
		{
			Bitmap bm1 = ((BitmapDrawable)(ContextCompat.getDrawable(this.getContext(), DrawableIds.default_photo))).getBitmap();
			photoView.setImageBitmap(AppGlobals.circleCrop(bm1));
		}
		items = AppGlobals.getClasses();
		// "Sel_Item" must be a valid index into AppGlobals.getClasses(). getInt returns 0 when
		// the key is absent.
		selectedItem = (GradeItem) items.get(extras.getInt("Sel_Item"));
		// The course list is taken from the same "Sel_Item" entry as selectedItem.
		courses = ((GradeItem) items.get(extras.getInt("Sel_Item"))).getCourses();

		// Stored globally so showGradeMenu can build its menu from the same list.
		AppGlobals.setSessions(courses);

		String title = "";
		if (((GradeItem) items.get(extras.getInt("Sel_Item"))).getTitle() != null) {
			// The item's title is used when present. Otherwise code and name are joined, so
			// "MATH1" and "Algebra" give "MATH1: Algebra".
			title = ((GradeItem) items.get(extras.getInt("Sel_Item"))).getTitle();
		} else {
			title = ((GradeItem) items.get(extras.getInt("Sel_Item")))
					.getCode()
					+ ": "
					+ ((GradeItem) items.get(extras.getInt("Sel_Item"))).getName();
		}
		itemNameView.setText(title);

		// When a teacher name is present, the email is copied as is and may be null. Without a
		// name, a null email becomes "".
		if (((GradeItem) items.get(extras.getInt("Sel_Item"))).getTeacherName() != null) {
			teacherName = ((GradeItem) items.get(extras.getInt("Sel_Item")))
					.getTeacherName();
			teacherEmail = ((GradeItem) items.get(extras.getInt("Sel_Item")))
					.getTeacherEmail();
		} else {
			teacherName = "";
			teacherEmail = ((GradeItem) items.get(extras.getInt("Sel_Item")))
					.getTeacherEmail() != null
					? ((GradeItem) items.get(extras.getInt("Sel_Item")))
					 .getTeacherEmail() : "";
		}

		String course = "";
		// With no courses, the course label stays "" and no adapter is set.
		if (courses.size() > 0) {
			CourseEntry selectedCourse=(CourseEntry)courses.get(0);
			// An empty score drops the parentheses, so "Math" with mark "A" shows "Math: A"
			// instead of "Math: A(92.5)".
			if (selectedCourse.getScore().length() > 0) {
				course = selectedCourse.getName() + ": "
						+ selectedCourse.getMark() + "("
						+ selectedCourse.getScore() + ")";
			} else {
				course = selectedCourse.getName() + ": "
						+ selectedCourse.getMark();
			}
		}
		classTitleView.setText(course);
		AppGlobals.setStudentId(course);
		assignmentList.removeAllViewsInLayout();
		if (courses.size()>0)
		{
			AssignmentAdapter adapter = new AssignmentAdapter(
					(GradeBookMainTabFragmentActivity) getActivity(), LayoutIds.assignment_row,
					(CourseEntry) courses.get(0));
			assignmentList.setAdapter(adapter);
			registerForContextMenu(assignmentList);
		}

		if (!((GradeItem) items.get(extras.getInt("Sel_Item"))).hasWebView()) {
			// Setting the height to 0 collapses the web button in the layout; its click listener
			// is still set below.
			webButton.getLayoutParams().height = 0;
		}

		// A final copy of the item title so the anonymous listeners can capture it.
		final String finalTitle = title;

		titleLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showGradeMenu(v);
			}
		});

		summaryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Uses the summaries of the course picked last. With no courses the list is empty,
				// so the "No Grades Posted" dialog is shown.
				List terms = courses.size() > 0 ? ((CourseEntry) courses.get(selectedCourseIndex)).getSummaries() : new ArrayList();
				
				if (terms.size() < 1) {
					AlertDialog.Builder builder1 = new AlertDialog.Builder(getActivity());
					// Set the Alert Dialog Message
					builder1.setTitle("Message");
					builder1.setMessage("No Grades Posted");
					builder1.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});
					AlertDialog alert11 = builder1.create();
					alert11.show();
				}
				else
				{
					// The term list is handed over through AppGlobals, not through the intent
					// extras.
					AppGlobals.setTermList(terms);
					intent = new Intent(getActivity(), GBSummaryDetailsActivity.class);
					// Writing into the shared bundle means "Title" stays in it for any later
					// intent built from it.
					extras.putString("Title", finalTitle);
					intent.putExtras(extras);
					startActivity(intent);
				}
			}
		});

		assignmentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int rowIndex,
					long id) {
				CourseEntry selectedCourse;
				// rowIndex is used as the index into the shown course's getAssignments list, and
				// the chosen assignment is passed through AppGlobals.setCurrentRegistration.
				selectedCourse = (CourseEntry) courses.get(selectedCourseIndex);
				AssignmentDetails selectedAssignment = (AssignmentDetails) selectedCourse.getAssignments().get(rowIndex);
				AppGlobals.setCurrentRegistration(selectedAssignment);
				intent = new Intent(getActivity(),
						AssignDetailsActivity.class);
				extras.putString("Title", finalTitle);
				extras.putFloat("courseCutOffValueVal", courseCutOff);
				extras.putInt("AssItemSelected", rowIndex);
				intent.putExtras(extras);
				// Started with request code 0.
				startActivityForResult(intent, 0);
			}
		});

		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		photoView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				intent = new Intent(getActivity(), NavigationActivity.class);
				// CLEAR_TOP finishes any activities above an existing NavigationActivity instead
				// of stacking a new copy on them.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtras(extras);
				startActivity(intent);
			}
		});
		if (AppGlobals.isDebugMode()) {
			// INVISIBLE keeps the button's space in the layout, and no click listener is attached
			// in this mode.
			emailButton.setVisibility(View.INVISIBLE);
		} else {
			emailButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// composeMail is called only when MailSender.sendMail returns false, and it
					// receives the selected item and the shared extras.
					if (!MailSender.sendMail(requireContext(), AppGlobals.getSelectedSort(), teacherEmail))
						AppGlobals.composeMail(
								(GradeItem) items.get(extras.getInt("Sel_Item")), "", "",
								getActivity(), extras);
				}
			});
		}

		if (selectedItem.getCutOff() != null) {
			if (selectedItem.getCutOff().length() > 0) {
				// A numeric string such as "70.5" gives 70.5; text that is not a number makes
				// parseFloat throw NumberFormatException.
				courseCutOff = Float.parseFloat(selectedItem.getCutOff());
			} else {
				courseCutOff = 0;
			}
		} else {
			courseCutOff = 0;
		}
		webButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				intent = new Intent(getActivity(), WebViewOnlyActivity.class);
				// "whichScreen" is set to "GRADEBOOK" in the shared bundle before it is passed to
				// WebViewOnlyActivity.
				extras.putString("whichScreen", "GRADEBOOK");
				intent.putExtras(extras);
				startActivity(intent);
			}
		});
		return rootView;
	}
}
