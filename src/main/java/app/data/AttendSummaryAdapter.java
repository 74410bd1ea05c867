/*
 * Builds the cells of a grid-style attendance summary as one flat list of views: a label strip,
 * then five sections that each open with an image header followed by one cell per period, then a
 * text header and a row of per-period sums. The constructor fixes every boundary position from the
 * period count, and getView compares the requested position against those boundaries to choose the
 * kind of cell to build and the list to read. Section lists hold PeriodTotal entries whose totals
 * are numeric strings, and a missing entry yields a blank cell.
 */
package app.data;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.ListView;
import android.widget.TextView;

import app.resources.DrawableIds;

import com.JallaVex.StudentVUE.AttendSummaryActivity;

import java.util.ArrayList;
import java.util.List;

public class AttendSummaryAdapter extends BaseAdapter {

	/**
	 * Number of positions reported to the list. It equals totalRow plus one plus periodCount, so
	 * the last position is the final sum cell.
	 */
	int rowCount;      
	int totalRow;
	/**
	 * Positions of the five image header rows. Each sits periodCount + 1 after the previous one,
	 * leaving exactly periodCount data positions between consecutive headers.
	 */
	int firstHeaderRow;
	int secondHeaderRow;
	int thirdHeaderRow;
	int fourthHeaderRow;
	int fifthHeaderRow;
	/**
	 * Height in pixels given to the layout params of every cell, so all rows have the same size.
	 */
	int rowHeight = 70;
	
	/**
	 * Number of periods per section, parsed from AppGlobals. Every boundary computed in the
	 * constructor depends on it.
	 */
	int periodCount;
	
	AttendSummaryActivity activity;
	
	/**
	 * Texts for positions 0 up to labels.size() - 1. Index 0 is a blank corner cell.
	 */
	List labels = new ArrayList();
	
	List fourthSectionEntries;
	List firstSectionEntries;
	List thirdSectionEntries;
	List secondSectionEntries;
	List fifthSectionEntries;
	
	public AttendSummaryAdapter(AttendSummaryActivity activity, int k, 
								List l, 
								List firstSectionEntries, List thirdSectionEntries, List secondSectionEntries, 
								int showMp, List fifthSectionEntries) {
	
		this.activity = activity;		  
		this.fourthSectionEntries = l;
		this.firstSectionEntries = firstSectionEntries;  
		this.thirdSectionEntries = thirdSectionEntries;
		this.secondSectionEntries = secondSectionEntries;		  
		this.fifthSectionEntries = fifthSectionEntries;	
		
		// The blank first entry keeps label indices equal to list positions, so position 1 shows
		// the first period label.
		labels.add("");
		// Throws NumberFormatException if the global value is not an integer, before any boundary
		// is set.
		periodCount = Integer.parseInt(AppGlobals.getPeriodName());
		
		// A negative showMp leaves only the blank label, so positions 1 to periodCount fall
		// through to the default blank cell in getView.
		if(showMp >= 0) {
			for(int i=0; i<periodCount; i++) {
				// Labels are consecutive numbers padded to two digits. For example, showMp 5 with
				// 3 periods gives "05", "06", "07".
				labels.add(String.format("%02d", showMp));
				showMp++;
			}
		}
		
		// Worked example with periodCount 7: headers at 8, 16, 24, 32 and 40, totalRow at 48, sums
		// at 49 to 55, and rowCount 56.
		firstHeaderRow  = periodCount + 1;
		secondHeaderRow = firstHeaderRow  + periodCount + 1;
		thirdHeaderRow  = secondHeaderRow + periodCount + 1; 
		fourthHeaderRow = thirdHeaderRow  + periodCount + 1;
		fifthHeaderRow  = fourthHeaderRow + periodCount + 1;
		totalRow = fifthHeaderRow + periodCount + 1;
		rowCount = totalRow + 1 + periodCount;
	}

	@Override
	public int getCount() {
		return rowCount;
	}

	@Override
	public Object getItem(int position) {
		return fourthSectionEntries.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressWarnings("unchecked")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView iv;
		TextView tv;
		PeriodTotal entry;

		// Without a recycled view every cell falls through to the default branch
		View v = convertView;


		/*----------  Prepare Label Cells ----------*/

		if (position < labels.size()) {
			// Label cells: the corner at position 0 is white, and each period label is gray.
			tv = new TextView(activity);
			tv.setLayoutParams(new ListView.LayoutParams(ListView.LayoutParams.FILL_PARENT, rowHeight));
			tv.setText((String) labels.get(position));
			tv.setTextColor(Color.BLACK);
			
			if (position == 0) {
				tv.setBackgroundColor(Color.WHITE);
			}else {
				tv.setBackgroundColor(Color.GRAY);
			}
			
			tv.setGravity(Gravity.CENTER);
			return tv;
		}

		/*---------- Prepare Header Rows ----------*/
		else if ((position == firstHeaderRow
						|| position == secondHeaderRow 
						|| position == thirdHeaderRow
						|| position == fourthHeaderRow
						|| position == fifthHeaderRow)) {
			
			// Each header first gets LTGRAY, but each matching branch below overrides it with
			// white and sets the drawable for that section.
			iv = new ImageView(activity);
			iv.setAdjustViewBounds(true);
			iv.setScaleType(ScaleType.CENTER_INSIDE);
			iv.setBackgroundColor(Color.LTGRAY);
			iv.setLayoutParams(new ListView.LayoutParams(ListView.LayoutParams.FILL_PARENT, rowHeight));
			
			if(position == firstHeaderRow) {
				iv.setBackgroundColor(Color.WHITE);
				iv.setImageResource(DrawableIds.firstHeaderDrawable);
			}
		    else if(position == secondHeaderRow){
		    	iv.setBackgroundColor(Color.WHITE);
		    	iv.setImageResource(DrawableIds.secondHeaderDrawable);
			}
			else if(position == thirdHeaderRow){
				iv.setBackgroundColor(Color.WHITE);
				iv.setImageResource(DrawableIds.thirdHeaderDrawable);
			}
			else if(position == fourthHeaderRow){
				iv.setBackgroundColor(Color.WHITE);
				iv.setImageResource(DrawableIds.fourthHeaderDrawable);
			}
			else if(position == fifthHeaderRow){
				iv.setBackgroundColor(Color.WHITE);
				iv.setImageResource(DrawableIds.fifthHeaderDrawable);
			}
			
			return iv;
		}

		/*---------- Prepare Totals Row ----------*/
		else if (position == totalRow) {
			tv = new TextView(activity);
			tv.setLayoutParams(new ListView.LayoutParams(ListView.LayoutParams.FILL_PARENT, rowHeight));
			
			// The totals header text comes from the MY_LANGUAGE preferences under the key Total.
			// It falls back to the literal Total when the key is unset.
			Context context = parent.getContext();
			SharedPreferences prefs = context.getSharedPreferences("MY_LANGUAGE", Activity.MODE_PRIVATE);
			String text = prefs.getString("Total", "Total");
			
			tv.setText(text);
			tv.setTypeface(Typeface.DEFAULT_BOLD);
			tv.setBackgroundColor(Color.TRANSPARENT);
			tv.setTextColor(Color.BLACK);
			tv.setBackgroundColor(Color.WHITE);
			tv.setTextSize(7);
			tv.setGravity(Gravity.CENTER);
			return tv;
		}

		/* --- First Section Data Row --- */
		else if (position > firstHeaderRow
				&& position < secondHeaderRow) {

			// The offset from the header gives the period index. For example, with periodCount 7,
			// position 10 reads entry 1. A list that is too short produces an empty gray cell
			// instead of an IndexOutOfBoundsException.
			if (firstSectionEntries.size() > (position - (firstHeaderRow + 1))) {
				entry = (PeriodTotal) firstSectionEntries.get(position - (firstHeaderRow + 1));
				
				tv = new TextView(activity);
				tv.setLayoutParams(new ListView.LayoutParams(ListView.LayoutParams.FILL_PARENT, rowHeight));
				tv.setText(entry.getTotal());
				tv.setTextColor(Color.BLACK);
				tv.setBackgroundColor(Color.LTGRAY);
				tv.setGravity(Gravity.CENTER);
				return tv;
			} else {
				tv = new TextView(activity);
				tv.setLayoutParams(new ListView.LayoutParams(ListView.LayoutParams.FILL_PARENT, rowHeight));
				tv.setTextColor(Color.BLACK);
				tv.setBackgroundColor(Color.LTGRAY);
				tv.setGravity(Gravity.CENTER);
				return tv;
			}
		}
		
		/* --- Second Section Data Row --- */
		else if (position > secondHeaderRow
				&& position < thirdHeaderRow) {

			// Same offset scheme as the first section, counted from secondHeaderRow + 1.
			if (secondSectionEntries.size() > (position - (secondHeaderRow + 1))) {
				entry = (PeriodTotal) secondSectionEntries.get(position - (secondHeaderRow + 1));
				
				tv = new TextView(activity);
				tv.setLayoutParams(new ListView.LayoutParams(ListView.LayoutParams.FILL_PARENT, rowHeight));
				tv.setText(entry.getTotal());
				tv.setTextColor(Color.BLACK);
				tv.setBackgroundColor(Color.LTGRAY);
				tv.setGravity(Gravity.CENTER);
				return tv;
				
			} else {
				tv = new TextView(activity);
				tv.setLayoutParams(new ListView.LayoutParams(ListView.LayoutParams.FILL_PARENT, rowHeight));
				tv.setTextColor(Color.BLACK);
				tv.setBackgroundColor(Color.LTGRAY);
				tv.setGravity(Gravity.CENTER);
				return tv;
			}
		}
		
		/* --- Third Section Data Row --- */
		else if (position > thirdHeaderRow
				&& position <= fourthHeaderRow) {

			// Same offset scheme, counted from thirdHeaderRow + 1. The position fourthHeaderRow
			// itself is already taken by the header branch above.
			if (thirdSectionEntries.size() > (position - (thirdHeaderRow + 1))) {
				entry = (PeriodTotal) thirdSectionEntries.get(position - (thirdHeaderRow + 1));
				
				tv = new TextView(activity);
				tv.setLayoutParams(new ListView.LayoutParams(ListView.LayoutParams.FILL_PARENT, rowHeight));
				tv.setText(entry.getTotal());
				tv.setTextColor(Color.BLACK);
				tv.setBackgroundColor(Color.LTGRAY);
				tv.setGravity(Gravity.CENTER);
				return tv;
				
			} else {
				tv = new TextView(activity);
				tv.setLayoutParams(new ListView.LayoutParams(ListView.LayoutParams.FILL_PARENT, rowHeight));
				tv.setTextColor(Color.BLACK);
				tv.setBackgroundColor(Color.LTGRAY);
				tv.setGravity(Gravity.CENTER);
				return tv;
			}
		}
		
		/* --- Fourth Section Data Row --- */
		else if (position > fourthHeaderRow
				&& position < fifthHeaderRow) {

			// The fourth and fifth sections follow the same pattern, each reading its own list.
			if (fourthSectionEntries.size() > (position - (fourthHeaderRow + 1))) {
				entry = (PeriodTotal) fourthSectionEntries.get(position - (fourthHeaderRow + 1));
				
				tv = new TextView(activity);
				tv.setLayoutParams(new ListView.LayoutParams(ListView.LayoutParams.FILL_PARENT, rowHeight));
				tv.setText(entry.getTotal());
				tv.setTextColor(Color.BLACK);
				tv.setBackgroundColor(Color.LTGRAY);
				tv.setGravity(Gravity.CENTER);
				return tv;
				
			} else {
				tv = new TextView(activity);
				tv.setLayoutParams(new ListView.LayoutParams(ListView.LayoutParams.FILL_PARENT, rowHeight));
				tv.setTextColor(Color.BLACK);
				tv.setBackgroundColor(Color.LTGRAY);
				tv.setGravity(Gravity.CENTER);
				return tv;
			}
		}
		
		/* --- Fifth Section Data Row --- */
		else if (position > fifthHeaderRow
				&& position < totalRow) {

			if (fifthSectionEntries.size() > (position - (fifthHeaderRow + 1))) {
				entry = (PeriodTotal) fifthSectionEntries.get(position - (fifthHeaderRow + 1));
				
				tv = new TextView(activity);
				tv.setLayoutParams(new ListView.LayoutParams(ListView.LayoutParams.FILL_PARENT, rowHeight));
				tv.setText(entry.getTotal());
				tv.setTextColor(Color.BLACK);
				tv.setBackgroundColor(Color.LTGRAY);
				tv.setGravity(Gravity.CENTER);
				return tv;
				
			} else {
				tv = new TextView(activity);
				tv.setLayoutParams(new ListView.LayoutParams(ListView.LayoutParams.FILL_PARENT, rowHeight));
				tv.setTextColor(Color.BLACK);
				tv.setBackgroundColor(Color.LTGRAY);
				tv.setGravity(Gravity.CENTER);
				return tv;
			}
		}
		
		/* --- Totals Data Row --- */
		else if (position > totalRow && position < rowCount) {

			// A sum is shown only when all five lists have an entry at this period index. If any
			// list is short, the cell stays blank instead of summing partial data.
			if (fourthSectionEntries.size() > (position - (totalRow + 1))
					&& thirdSectionEntries.size() > (position - (totalRow + 1))
					&& secondSectionEntries.size() > (position - (totalRow + 1))
					&& fifthSectionEntries.size() > (position - (totalRow + 1))
					&& firstSectionEntries.size() > (position - (totalRow + 1))) {
				PeriodTotal fourthEntry = (PeriodTotal) fourthSectionEntries.get(position - (totalRow + 1));
				PeriodTotal thirdEntry  = (PeriodTotal) thirdSectionEntries.get(position - (totalRow + 1));
				PeriodTotal secondEntry = (PeriodTotal) secondSectionEntries.get(position - (totalRow + 1));
				PeriodTotal fifthEntry  = (PeriodTotal) fifthSectionEntries.get(position - (totalRow + 1));
				PeriodTotal firstEntry = (PeriodTotal) firstSectionEntries.get(position - (totalRow + 1));

				// Each total is parsed as an int, so a non-numeric total throws
				// NumberFormatException. For example, totals 2, 0, 1, 3, 0 display 6.
				int sum = Integer.parseInt(fourthEntry.getTotal())
						+ Integer.parseInt(thirdEntry.getTotal())
						+ Integer.parseInt(secondEntry.getTotal())
						+ Integer.parseInt(firstEntry.getTotal())
						+ Integer.parseInt(fifthEntry.getTotal());

				tv = new TextView(activity);
				tv.setLayoutParams(new ListView.LayoutParams(ListView.LayoutParams.FILL_PARENT, rowHeight));
				String t = sum + "";
				tv.setText(t);
				tv.setTextColor(Color.BLACK);
				tv.setBackgroundColor(Color.GRAY);
				tv.setGravity(Gravity.CENTER);
				return tv;
				
			} else {
				tv = new TextView(activity);
				tv.setLayoutParams(new ListView.LayoutParams(ListView.LayoutParams.FILL_PARENT, rowHeight));
				String t = "";
				tv.setText(t);
				tv.setTextColor(Color.BLACK);
				tv.setBackgroundColor(Color.GRAY);
				tv.setGravity(Gravity.CENTER);
				return tv;
			}
		}

		/*---------- Prepare Default (Nothing) Rows ----------*/
		else {
			// Reached for label positions when no labels were added, and for any position outside
			// the ranges above. It gives a blank light gray cell, except at the one listed
			// position, which is gray.
			tv = new TextView(activity);
			tv.setLayoutParams(new ListView.LayoutParams(ListView.LayoutParams.FILL_PARENT, rowHeight));
			tv.setText("");
			tv.setTextColor(Color.BLACK);
			tv.setBackgroundColor(Color.LTGRAY);
			tv.setGravity(Gravity.CENTER);

			if (position == 83) {
				tv.setBackgroundColor(Color.GRAY);
			}

			return tv;
		}
	}
}
