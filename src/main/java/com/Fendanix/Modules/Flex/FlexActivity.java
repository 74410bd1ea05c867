/*
 * Shows one child's flex schedule: it fetches the schedule from the web service on a worker
 * thread, then parses it on the main thread through loadHandler and lists the sections for the
 * first flex period. From there the user can switch period, toggle between the always-visible
 * sections and all sections, filter by search text and open a section. openClass hands the section
 * to FlexClassActivity on small screens or FlexClassDialog on larger ones; both end in
 * loadSchedule running again, the activity through onActivityResult and the dialog by calling it
 * directly. scheduleData, periods, selectedPeriod and selectedTerm are the shared state that
 * refreshClassList reads to rebuild the list.
 */
package com.Fendanix.Modules.Flex;

import torvevex.FlexPeriodInfo;
import torvevex.FlexRequiredItem;
import torvevex.TorveVexListing;
import torvevex.SectionInfo;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.JallaVex.Ws.WsConnection;
import com.google.gson.Gson;

import app.data.AppGlobals;
import app.data.AppSettings;
import app.data.XmlParser;

import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.ResourceIds;

import popup.PopupItem;
import popup.PopupList;

import java.util.ArrayList;
import java.util.List;

public class FlexActivity extends Activity implements View.OnClickListener
{
	Bundle extras;
	XmlParser service = new XmlParser();
	WsConnection connection;
	/**
	 * Replaced on every successful load; refreshClassList, openClass and the period popup all read
	 * the latest listing.
	 */
	TorveVexListing scheduleData;
	/**
	 * False shows only sections marked always visible; true shows every section of the selected
	 * period. Toggled by the show-more text.
	 */
	boolean showAll = false;
	RelativeLayout backLayout, periodLayout, missingLayout;
	EditText searchEdit;
	Button closeButton, selectionButton;
	TextView nameText, gradeText, schoolText;
	TextView periodText, showMoreText, missingText;
	ListView classListView;
	ImageView photoView;
	ProgressDialog loadingDialog;
	AppSettings childInfo;
	ArrayList<SectionInfo> visibleClasses = new ArrayList<>();
	List<SectionInfo> selectedClasses = new ArrayList<>();
	FlexClassAdapter classAdapter;
	
	/**
	 * Holds the selected period's date and is compared case-insensitively with each section's
	 * formatted date.
	 */
	String selectedPeriod = "";
	/**
	 * Holds the selected period's period value, compared with each section's period; together with
	 * selectedPeriod it picks the listed sections.
	 */
	String selectedTerm = "";
	/**
	 * Written by the worker thread before it posts to loadHandler, and read only inside the
	 * handler after that message arrives.
	 */
	String scheduleResponse, scheduleRequest;
	String username, sessionToken;
	/**
	 * Reused across calls; checkMissingSelections empties it after each non-empty use.
	 */
	StringBuilder missingBuilder = new StringBuilder();
	
	/**
	 * Kept in the same order as periods, so a popup position indexes both lists. For example,
	 * position 2 selects periods.get(2).
	 */
	List periodLabels;
	List<FlexPeriodInfo> periods;
	
	/**
	 * The no-argument Handler binds to the thread that builds the activity, so handleMessage runs
	 * on the UI thread and can touch views after the worker thread finishes.
	 */
	Handler loadHandler = new Handler()
	{
		@Override public void handleMessage(Message msg)
		{
			if(loadingDialog != null)
				loadingDialog.dismiss();
				
			scheduleData = service.parseTestScores(scheduleResponse);
			
			// A non-empty exception text means the call failed; the message is shown and the
			// screen keeps its previous content.
			if(!scheduleData.getException().isEmpty())
			{
				AppGlobals.showMessage("StudentVUE", scheduleData.getException(), FlexActivity.this);
				return;
			}
			// With no flex periods or no sections, the missing-selection banner is hidden and the
			// method returns before any list is built or any of the three listeners is attached.
			if(scheduleData.getFlexPeriods() == null || scheduleData.getFlexPeriods().isEmpty() || 
					scheduleData.getSections() == null || scheduleData.getSections().isEmpty()) 
			{
				missingLayout.setVisibility(View.GONE);
				return;
			}
			
			periods = scheduleData.getFlexPeriods();
			// The first period in the listing becomes the initial selection, so at least one
			// period is required here, which the check above guarantees.
			selectedPeriod = periods.get(0).getDate();
			
			// Gathers the sections whose formatted date equals the initial period's date.
			for(SectionInfo section : scheduleData.getSections())
				if(section.getFormattedDate().equalsIgnoreCase(selectedPeriod))
					selectedClasses.add(section);
			
			periodLabels = new ArrayList();
			
			for(FlexPeriodInfo period : periods)
				periodLabels.add(period.getDate() + " - Period: " + period.getPeriod());
				
			periodText.setText(selectedPeriod + " - Period: " + periods.get(0).getPeriod());
			selectedTerm = periods.get(0).getPeriod();
			checkMissingSelections();
			refreshClassList();
			
			// These listeners are attached only after a load succeeds, because their handlers read
			// periods, periodLabels and classAdapter, which are set here first.
			showMoreText.setOnClickListener(FlexActivity.this);
			periodLayout.setOnClickListener(FlexActivity.this);
			searchEdit.addTextChangedListener(new TextWatcher()
			{
				@Override public void afterTextChanged(Editable s){}
				@Override public void beforeTextChanged(CharSequence s, int start, int count, int after){}
				// Reads the classAdapter field on each keystroke, so it filters whichever adapter
				// refreshClassList created last.
				@Override public void onTextChanged(CharSequence s, int start, int before, int count)
				{ classAdapter.getFilter().filter(s); }
			});
		}
	};
	
	private void refreshClassList()
	{
		if(!visibleClasses.isEmpty()) visibleClasses.clear();
		
		for(SectionInfo section : scheduleData.getSections())
		{
			// A section must match both selectedPeriod and selectedTerm. For example, with showAll
			// false a matching section whose getAlwaysVisible() is false is skipped, and once
			// showAll is true it is listed.
			if(!showAll)
			{
				if(section.getAlwaysVisible() && section.getFormattedDate().equalsIgnoreCase(selectedPeriod) && section.getPeriod().equalsIgnoreCase(selectedTerm))
					visibleClasses.add(section);
			}
			else
			{
				if(section.getFormattedDate().equalsIgnoreCase(selectedPeriod) && section.getPeriod().equalsIgnoreCase(selectedTerm))
					visibleClasses.add(section);
			}
		}
		selectionButton.setVisibility(View.INVISIBLE);
		// A new adapter is built on every refresh, using the listing's supporting-clear flag, and
		// replaces the one the list showed before.
		classAdapter = new FlexClassAdapter(FlexActivity.this, visibleClasses, scheduleData.getSupportingClearButton());
		classListView.setAdapter(classAdapter);
		registerForContextMenu(classListView);
	}
	
	/**
	 * Collects the date of every period whose key equals a required item's key. A period
	 * matched by several required items is listed once per match.
	 */
	private void checkMissingSelections()
	{	
		for(FlexPeriodInfo period : periods)
		{
			for(FlexRequiredItem item : scheduleData.getRequiredList())
			{
				if(item.getPeriodDateKey().equalsIgnoreCase(period.getPeriodDateKey()))
				{
					missingBuilder.append(period.getDate() + " ");
				}
			}
		}
		
		// An empty builder means no period date matched a required item, so the banner is hidden.
		// If the required keys match periods dated A and B, the text becomes "Missing Selection
		// for A B ".
		if(missingBuilder.length() > 0)
		{
			missingLayout.setVisibility(View.VISIBLE);
			missingText.setText("Missing Selection for " + missingBuilder);
			// Resetting the builder keeps dates from this call out of the next reload's banner.
			missingBuilder.setLength(0);
		}
		else missingLayout.setVisibility(View.GONE);
	}
	
	protected void openClass(SectionInfo section, boolean clearSelection)
	{
		// Small screens open a separate activity, larger ones a dialog
		if(AppGlobals.getScreenDiagonal(this) < 7)
		{
			// Read-only, locked and teacher-selected sections are refused here, so neither editor
			// ever opens for them.
			if(section.getReadOnly() || section.getLocked() || section.getTeacherSelected())
			{
				AppGlobals.showMessage("StudentVUE", "Class Selection is not available. Please contact teacher.", this);
				return;
			}
			
			Intent intent = new Intent(this, FlexClassActivity.class);
			// The section goes across as JSON under "Flex Section", which FlexClassActivity turns
			// back into a section; request code 0 is what onActivityResult checks.
			String sectionJson = new Gson().toJson(section);
			intent.putExtra("Flex Section", sectionJson);
			intent.putExtra("SupportingClearButton", scheduleData.getSupportingClearButton());
			intent.putExtra("ClearSelection", clearSelection);
			// The activity's own extras are passed on, so the class screen gets the same
			// "username" entry.
			intent.putExtras(extras);
			startActivityForResult(intent, 0);
		}
		else
		{
			if(section.getReadOnly() || section.getLocked() || section.getTeacherSelected())
			{
				AppGlobals.showMessage("StudentVUE", "Class Selection is not available. Please contact teacher.", this);
				return;
			}
			
			Point size = new Point();
			
			Dialog dialog = new FlexClassDialog(this, section, scheduleData.getSupportingClearButton(), clearSelection);
			dialog.setContentView(LayoutIds.flexClassDialog);
			getWindowManager().getDefaultDisplay().getSize(size);
			// Sizes the dialog to 80% of the display width and 60% of its height. On a 1000x800
			// display that gives 800x480.
			dialog.getWindow().setLayout((int)(size.x - (size.x * 0.2)), (int)(size.y - (size.y * 0.4)));
			// A transparent window background lets the dialog layout draw its own shape.
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			dialog.show();
		}
	}
	
	protected void loadSchedule()
	{
		// Indeterminate and not cancelable, so the user cannot dismiss it; only loadHandler closes
		// it.
		loadingDialog = ProgressDialog.show(this, "Loading...", "", true, false);
		loadingDialog.show();
		
		// The request carries only the child ID, taken from the report settings read in onCreate.
		scheduleRequest = "<Parms><childIntID>" + childInfo.getChildId() + "</childIntID></Parms>";
		
		new Thread(new Runnable()
		{
			@Override public void run()
			{
				// The blocking web call runs off the UI thread; the empty message then hands
				// control to loadHandler.
				scheduleResponse = connection.callNamedMethod(username, sessionToken, scheduleRequest, "GetTorveVexData");
				loadHandler.sendEmptyMessage(0);
			}
		}).start();
	}
	
	@Override public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		// -1 is the value of RESULT_OK, which FlexClassActivity sets only after its update
		// succeeds. That success triggers a reload, while a back press or cancel does not.
		if(requestCode == 0 && resultCode == -1)
			loadSchedule();
	}
	
	@Override public void onClick(View view)
	{
		int id = view.getId();
		
		if(id == ResourceIds.closeButton)
		{
			finish();
		} 
		else if(id == ResourceIds.backLayout)
		{
			finish();
		}
		else if(id == ResourceIds.showMoreText)
		{
			if(showAll)
			{
				showAll = false;
				showMoreText.setText("+ Show More");
			}
			else
			{
				showAll = true;
				showMoreText.setText("- Show Less");
			}
			refreshClassList();
		}
		else if(id == ResourceIds.periodLayout)
		{
			PopupList popup = new PopupList(this);
			AppGlobals.measureColumnWidth(this, periodLabels, false);
			
			for(int i = 0; i < periodLabels.size(); i++)
				popup.addItem(new PopupItem(i, (String) periodLabels.get(i)));
			popup.setActionMenuListener(new PopupList.ActionMenuListener()
			{
				@Override public void onItemClick(PopupList popup, int position, int itemID)
				{
					PopupItem item = popup.getItem(position);
					
					periodText.setText(item.getTitle());
					
					// Guards the lookup by position into periods, which the same listing's flex
					// periods filled.
					if(scheduleData.getFlexPeriods() != null && !scheduleData.getFlexPeriods().isEmpty())
					{
						selectedPeriod = periods.get(position).getDate();
						selectedTerm = periods.get(position).getPeriod();
						refreshClassList();
					}
				}
			});
			
			popup.show(view);
		}
	}
	
	@Override protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(LayoutIds.flexActivity);

		connection = new WsConnection(this);
		
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		extras = getIntent().getExtras();
		// The extras are expected to include "username"; the same bundle later goes on to
		// FlexClassActivity.
		username = extras.getString("username");
		sessionToken = AppGlobals.getStudentGuid();

		closeButton = (Button)findViewById(ResourceIds.closeButton);
		selectionButton = (Button)findViewById(ResourceIds.selectionButton);
		selectionButton.setVisibility(View.INVISIBLE);
		backLayout = (RelativeLayout)findViewById(ResourceIds.backLayout);
		periodText = (TextView)findViewById(ResourceIds.periodText);
		showMoreText = (TextView)findViewById(ResourceIds.showMoreText);
		missingText = (TextView)findViewById(ResourceIds.missingText);
		periodLayout = (RelativeLayout)findViewById(ResourceIds.periodLayout);
		missingLayout = (RelativeLayout)findViewById(ResourceIds.missingLayout);
		searchEdit = (EditText)findViewById(ResourceIds.searchEdit);
		classListView = (ListView)findViewById(ResourceIds.classListView);
		nameText = (TextView)findViewById(ResourceIds.nameText);
		gradeText = (TextView)findViewById(ResourceIds.gradeText);
		schoolText = (TextView)findViewById(ResourceIds.schoolText);
		photoView = (ImageView)findViewById(ResourceIds.photoView);
		
		childInfo = AppGlobals.getReportSettings();

		nameText.setText(extras.getString("ChildName"));
		gradeText.setText("Grade: " + extras.getString("Grade"));
		schoolText.setText(extras.getString("OrgzName"));

		String byteArrayStr = extras.getString("Image");
		// A non-empty Base64 string is decoded into a bitmap and cropped to a circle. Otherwise
		// the default photo is used, which has to be a BitmapDrawable for the cast below to work.
		if(byteArrayStr != null && !byteArrayStr.equalsIgnoreCase(""))
		{
			byte[] decodedImage = Base64.decode(byteArrayStr, Base64.DEFAULT);
			Bitmap image = BitmapFactory.decodeByteArray(decodedImage, 0, decodedImage.length);
			photoView.setImageBitmap(AppGlobals.circleCrop(image));
		}
		else
		{
			Drawable photoDrawable = ContextCompat.getDrawable(getBaseContext(), DrawableIds.defaultPhoto);
			Bitmap defaultPhoto = ((BitmapDrawable)photoDrawable).getBitmap();
			photoView.setImageBitmap(AppGlobals.circleCrop(defaultPhoto));
		}
		
		// Does the same thing as loadSchedule; the first fetch starts here, before the click
		// listeners are set.
		loadingDialog = ProgressDialog.show(this, "Loading...", "", true, false);
		loadingDialog.show();
		
		scheduleRequest = "<Parms><childIntID>" + childInfo.getChildId() + "</childIntID></Parms>";
		
		new Thread(new Runnable()
		{
			@Override public void run()
			{
				scheduleResponse = connection.callNamedMethod(username, sessionToken, scheduleRequest, "GetTorveVexData");
				loadHandler.sendEmptyMessage(0);
			}
		}).start();
		
		// Only close and back work before the first load; the other listeners wait for
		// loadHandler.
		closeButton.setOnClickListener(this);
		backLayout.setOnClickListener(this);
	}

	@Override
	protected void onDestroy()
	{
		// Dismisses the progress dialog while the activity window still exists, in case the load
		// is still running when the screen closes.
		AppGlobals.dismissSafely(loadingDialog);
		super.onDestroy();
	}
}
