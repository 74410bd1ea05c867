/*
 * Shows one calendar entry, chosen by the "dgu" string extra of the launching Intent. onCreate
 * binds the views, fills the header from the "OrgzName", "Grade", "ChildName" and Base64 "Image"
 * extras, and then branches. School, district and video-conference events are filled straight from
 * the extras with the unused rows hidden. Otherwise a non-empty "dgu" with a non-empty "aId"
 * starts a background fetch of assignment details, and only when that test fails are the holiday
 * and first/last-day texts checked. The fetch thread stores the raw reply in response and signals
 * EventDetailsHandler, which parses it into event and fills the assignment rows; the standards row
 * then opens AssignStandardsDetailsActivity from that event.
 */
package com.JallaVex.StudentVUE;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.JallaVex.Ws.WsConnection;

import app.data.AppGlobals;
import app.data.XmlParser;
import app.data.AssignmentEvent;

import app.resources.DrawableIds;
import app.resources.ResourceIds;
import app.resources.LayoutIds;

/**
 * This activity shows the details of a calendar event.
 */
public class CalendarEventDetailsActivity extends Activity {

	private WsConnection wsConnection;
	private TextView titleView;
	private TextView dateView;
	private TextView timeView;
	private TextView descriptionView;
	private TextView locationView;
	private TextView teacherView;
	private TextView roomView;
	private ImageView standardsIcon;
	private TextView sectionView;
	private TextView statusView;
	private TextView maxPointsView;
	private TextView typeView;

	private Button doneButton;
	private Button backButton;
	/**
	 * Raw reply written by the fetch thread and read by EventDetailsHandler after the thread sends
	 * its message.
	 */
	private String response;
	/**
	 * Stays null until EventDetailsHandler parses a reply, so only assignment entries ever set it.
	 */
	AssignmentEvent event;
	private ProgressDialog progressDialog;

    Intent nextIntent;

	/**
	 * Created during field initialisation, so this Handler is bound to the Looper of the thread
	 * that builds the activity, and handleMessage runs there rather than on the fetch thread.
	 */
	private EventDetailsHandler handler = new EventDetailsHandler();

	private TextView nameLabel, dateLabel, timeLabel, descriptionLabel, extraLabel1,
    extraLabel2,extraLabel3,extraLabel4,extraLabel5, extraLabel6, extraLabel7;
    private TableRow extraRow5, extraRow6, extraRow1, standardsRow, extraRow2, teacherRow, extraRow3, extraRow4;
	private TextView orgzNameView;
	private TextView gradeView;
	private TextView childNameView;
	private ImageView photoView;

	/**
	 * The launching Intent's extras, assigned in onCreate and later reused as the extras for the
	 * standards screen.
	 */
	private Bundle extras;

    private WebView descriptionWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(LayoutIds.calendar_event_details);
		wsConnection = new WsConnection(CalendarEventDetailsActivity.this);
		titleView = (TextView) findViewById(ResourceIds.event_title);
		dateView = (TextView) findViewById(ResourceIds.event_date);
		timeView = (TextView) findViewById(ResourceIds.event_time);
		descriptionView = (TextView) findViewById(ResourceIds.event_description);
		locationView = (TextView) findViewById(ResourceIds.event_location);
		teacherView = (TextView) findViewById(ResourceIds.event_teacher);
		roomView = (TextView) findViewById(ResourceIds.event_room);
		sectionView = (TextView) findViewById(ResourceIds.event_section);
		standardsIcon = (ImageView) findViewById(ResourceIds.standards_icon);
		statusView = (TextView) findViewById(ResourceIds.event_status);
		maxPointsView = (TextView) findViewById(ResourceIds.event_max_points);
		typeView = (TextView) findViewById(ResourceIds.event_type);

		nameLabel = (TextView) findViewById(ResourceIds.name_label);
		dateLabel = (TextView) findViewById(ResourceIds.date_label);
		timeLabel = (TextView) findViewById(ResourceIds.time_label);
		descriptionLabel = (TextView) findViewById(ResourceIds.description_label);
		extraLabel1 = (TextView) findViewById(ResourceIds.extra_label1);
        extraLabel2 = (TextView) findViewById(ResourceIds.extra_label2);
        extraLabel3 = (TextView) findViewById(ResourceIds.extra_label3);
        extraLabel4 = (TextView) findViewById(ResourceIds.extra_label4);
        extraLabel5 = (TextView) findViewById(ResourceIds.extra_label5);
        extraLabel6= (TextView) findViewById(ResourceIds.extra_label6);
        extraLabel7 = (TextView) findViewById(ResourceIds.extra_label7);
        extraRow5 = (TableRow) findViewById(ResourceIds.extra_row5);
        extraRow6 = (TableRow) findViewById(ResourceIds.extra_row6);
        extraRow1 = (TableRow) findViewById(ResourceIds.extra_row1);
        standardsRow = (TableRow) findViewById(ResourceIds.standards_row);
        extraRow2 = (TableRow) findViewById(ResourceIds.extra_row2);
        teacherRow = (TableRow) findViewById(ResourceIds.teacher_row);
        extraRow4 = (TableRow) findViewById(ResourceIds.extra_row4);
        extraRow3 = (TableRow) findViewById(ResourceIds.extra_row3);



		backButton = (Button) findViewById(ResourceIds.back_button);


        descriptionWebView = (WebView)findViewById(ResourceIds.description_web_view);

        // The listener is registered before extras is assigned; this works because extras is only
        // read when a click happens.
        standardsRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click does nothing unless an assignment reply was parsed and it carries at
                // least one standard; this is the same test that makes standardsIcon visible.
                if (event != null && event.getStandards() != null && event.getStandards().size() > 0) {
                    if (AppGlobals.isStandardsEnabled()) {

                        AppGlobals.setStandards(event.getStandards());

                        nextIntent = new Intent(CalendarEventDetailsActivity.this,
                                AssignStandardsDetailsActivity.class);

                        // These keys are written into the Bundle received from the launcher, so
                        // the next activity also gets every original extra, such as "ChildName"
                        // and "dgu".
                        extras.putString("Title", event.getTitle());
                        extras.putInt("AssItemSelected", 0);
                        extras.putFloat("courseCutOffValueVal", 0);
                        extras.putString("MeasureName", event.getMeasureName());
                        extras.putInt("LaunchFromCalender", 1);
                        nextIntent.putExtras(extras);
                        startActivityForResult(nextIntent, 0);
                    }
                }
            }
        });
		doneButton = (Button) findViewById(ResourceIds.done_button);
		doneButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CalendarEventDetailsActivity.this.finish();
			}
		});


		orgzNameView = (TextView) findViewById(ResourceIds.orgz_name);
		gradeView = (TextView) findViewById(ResourceIds.grade);
		childNameView = (TextView) findViewById(ResourceIds.child_name);
		photoView = (ImageView) findViewById(ResourceIds.child_photo);

		// The code below assumes the launching Intent carries extras and a non-null "dgu" string.
		extras = getIntent().getExtras();

		orgzNameView.setText(extras.getString("OrgzName"));
		// Appends the grade to whatever text the layout already gave the view, so that text acts
		// as a prefix.
		gradeView.setText(gradeView.getText() + extras.getString("Grade"));
		childNameView.setText(extras.getString("ChildName"));

		String photoStr = extras.getString("Image");

		// A missing or empty photo string falls back to the default drawable; both paths pass the
		// bitmap through AppGlobals.formatPhoto.
		if(photoStr != null && !photoStr.equalsIgnoreCase("")){
			// BitmapFactory.decodeByteArray returns null when the decoded bytes are not an image,
			// and that null is what reaches formatPhoto.
			byte[] imageAsBytes = Base64.decode(photoStr, Base64.DEFAULT);
			Bitmap thisPhoto = BitmapFactory.decodeByteArray(imageAsBytes, 0,
					imageAsBytes.length);

			photoView.setImageBitmap(AppGlobals.formatPhoto(thisPhoto));
		}
		else{
			Bitmap thisPhoto = ((BitmapDrawable)ContextCompat.getDrawable(getBaseContext(), DrawableIds.default_photo)).getBitmap();
			photoView.setImageBitmap(AppGlobals.formatPhoto(thisPhoto));
		}

		// Applies the global hide-teacher setting up front; every non-assignment branch below
		// hides the row anyway.
		if (AppGlobals.shouldHideTeacher()) {
			teacherRow.setVisibility(View.GONE); // Hide the Teacher row
		}

		// check for school event or assignment
		if (extras.getString("dgu").equals("SCHOOL_EVENTS") || extras.getString("dgu").equals("DISTRICT_EVENTS") ||
				extras.getString("dgu").equals("VIDEO_CONFERENCE")) {

			// Reached only for an exact, case-sensitive match on the three event kinds, while the
			// holiday checks further down ignore case.
			titleView.setText(extras.getString("Title"));
			dateView.setText(extras.getString("Date"));
			timeView.setText(extras.getString("Time"));
			// The description row is shown only for a non-empty description; otherwise label and
			// extraRow5 are cleared and hidden.
			if (extras.getString("EvtDescription") != null && extras.getString("EvtDescription").length() > 0) {
				descriptionLabel.setText("Description:");
                // School and district descriptions are rendered as HTML in the WebView with no
                // base URL, while video-conference descriptions are shown as plain text.
                if(!extras.getString("dgu").equals("VIDEO_CONFERENCE")) {
                    descriptionView.setVisibility(View.GONE);
                    descriptionWebView.setVisibility(View.VISIBLE);
                    descriptionWebView.loadDataWithBaseURL(null, extras.getString("EvtDescription"), "text/html", "UTF-8", null);
                }else {
                    descriptionView.setVisibility(View.VISIBLE);
                    descriptionView.setText(extras.getString("EvtDescription", ""));
                }
			} else {
				descriptionLabel.setText("");
                extraRow5.setVisibility(View.GONE);
			}
			// Only the name, date, time and optional description rows remain; every other label is
			// blanked and its row hidden.
			nameLabel.setText("Name:");
			dateLabel.setText("Date:");
			timeLabel.setText("Time:");
			extraLabel1.setText("");
            extraLabel2.setText("");
            extraLabel3.setText("");
            extraLabel4.setText("");
            extraLabel5.setText("");
            extraLabel6.setText("");
            extraLabel7.setText("");
            extraRow6.setVisibility(View.GONE);
            extraRow1.setVisibility(View.GONE);
            standardsRow.setVisibility(View.GONE);
            extraRow2.setVisibility(View.GONE);
            teacherRow.setVisibility(View.GONE);
            extraRow3.setVisibility(View.GONE);
            extraRow4.setVisibility(View.GONE);
		} else if (extras.getString("dgu").length() > 0
				&& extras.getString("aId").length() > 0) {

			// Indeterminate and not cancelable, so the screen is blocked until the handler
			// dismisses it.
			progressDialog = ProgressDialog.show(
					CalendarEventDetailsActivity.this, "", "", true, false);
			progressDialog.show();

			// The web-service call runs off the UI thread, and its result is passed back only
			// through the response field.
			new Thread(new Runnable() {
				@Override
				public void run() {
					// The child id arrives as an int extra and is sent as its decimal string,
					// along with the stored user name and password.
					response = wsConnection
							.getCalendarAssignmentDetails(String
									.valueOf(extras.getInt("ChildId")),
									AppGlobals.getUserName(), AppGlobals
											.getPassword(), extras.getString("dgu"),
									extras.getString("aId"));

					// The message carries no data; the handler reads response directly.
					handler.sendEmptyMessage(0);
				}
			}).start();
		} else if(extras.getString("dgu").equalsIgnoreCase("Holiday")){
			// Holiday entries get a fixed title and show only the name, date and time rows.
			titleView.setText("Holiday");
			dateView.setText(extras.getString("Date"));
			timeView.setText(extras.getString("Time"));
			nameLabel.setText("Name:");
			dateLabel.setText("Date:");
			timeLabel.setText("Time:");
			descriptionLabel.setText("");
			extraLabel1.setText("");
			extraLabel2.setText("");
			extraLabel3.setText("");
			extraLabel4.setText("");
			extraLabel5.setText("");
			extraLabel6.setText("");
			extraLabel7.setText("");
            extraRow5.setVisibility(View.GONE);
            extraRow6.setVisibility(View.GONE);
            extraRow1.setVisibility(View.GONE);
            standardsRow.setVisibility(View.GONE);
            extraRow2.setVisibility(View.GONE);
            teacherRow.setVisibility(View.GONE);
            extraRow3.setVisibility(View.GONE);
            extraRow4.setVisibility(View.GONE);
		}
		else if(extras.getString("dgu").equalsIgnoreCase("First Day of the School")){
			// The time value is still filled in, but its label is blanked.
			titleView.setText("First Day of the School");
			dateView.setText(extras.getString("Date"));
			timeView.setText(extras.getString("Time"));
			nameLabel.setText("Name:");
			dateLabel.setText("Date:");
			timeLabel.setText("");
			descriptionLabel.setText("");
			extraLabel1.setText("");
			extraLabel2.setText("");
			extraLabel3.setText("");
			extraLabel4.setText("");
			extraLabel5.setText("");
			extraLabel6.setText("");
			extraLabel7.setText("");
            extraRow5.setVisibility(View.GONE);
            extraRow6.setVisibility(View.GONE);
            extraRow1.setVisibility(View.GONE);
            standardsRow.setVisibility(View.GONE);
            extraRow2.setVisibility(View.GONE);
            teacherRow.setVisibility(View.GONE);
            extraRow3.setVisibility(View.GONE);
            extraRow4.setVisibility(View.GONE);
		}
		else if(extras.getString("dgu").equalsIgnoreCase("Last Day of the School")){
			titleView.setText("Last Day of the School");
			dateView.setText(extras.getString("Date"));
			timeView.setText(extras.getString("Time"));
			nameLabel.setText("Name:");
			dateLabel.setText("Date:");
			timeLabel.setText("");
			descriptionLabel.setText("");
			extraLabel1.setText("");
			extraLabel2.setText("");
			extraLabel3.setText("");
			extraLabel4.setText("");
			extraLabel5.setText("");
			extraLabel6.setText("");
			extraLabel7.setText("");
            extraRow5.setVisibility(View.GONE);
            extraRow6.setVisibility(View.GONE);
            extraRow1.setVisibility(View.GONE);
            standardsRow.setVisibility(View.GONE);
            extraRow2.setVisibility(View.GONE);
            teacherRow.setVisibility(View.GONE);
            extraRow3.setVisibility(View.GONE);
            extraRow4.setVisibility(View.GONE);
		}


		// Back button
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CalendarEventDetailsActivity.this.finish();
			}
		});

	}

	/**
	 * Fills the assignment rows from the parsed reply. If parsing yields null, the views keep
	 * their layout text, but the dialog is dismissed either way.
	 */
	public class EventDetailsHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			XmlParser xmlParser = new XmlParser();
			event = xmlParser.parseReportSummary(response);
			if (event != null) {
				titleView.setText(event.getTitle());

				// For assignments the date and time views are reused to show the staff and measure
				// name.
				dateView.setText(event.getStaff());
				timeView.setText(event.getMeasureName());
				descriptionView.setText(event.getDescription());
				locationView.setText(event.getLocation());

				teacherView.setText(event.getTeacher());
				roomView.setText(event.getRoom());

				// The icon is visible only when the event has standards and standards are enabled
				// globally.
				if (event.getStandards() != null && event.getStandards().size() > 0) {
					if (AppGlobals.isStandardsEnabled()) {
						standardsIcon.setVisibility(View.VISIBLE);
					}
					else{
						standardsIcon.setVisibility(View.GONE);
					}


				} else {
					standardsIcon.setVisibility(View.GONE);
				}

				sectionView.setText(event.getSection());

				// When the teacher is hidden, the status text is blanked as well.
				if (AppGlobals.shouldHideTeacher()) {
					teacherRow.setVisibility(View.GONE); // Hide the Teacher
															// row
					statusView.setText("");
				} else {
					statusView.setText(event.getStatus());
				}

				maxPointsView.setText(event.getMaxPoints());
				typeView.setText(event.getType());

			}
			progressDialog.dismiss();

		}
	}

	@Override
	protected void onDestroy() {
		// progressDialog is only created in the assignment branch, so it may still be null here.
		AppGlobals.dismissSafely(progressDialog);
		super.onDestroy();
	}
}
