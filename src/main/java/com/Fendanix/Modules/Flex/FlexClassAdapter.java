/*
 * Adapts a list of SectionInfo objects for a list view with text filtering. The constructor copies
 * the given items into both allItems and visibleItems. getCount, getItem and getView read only
 * visibleItems, and FlexFilter rebuilds visibleItems from allItems and then calls
 * notifyDataSetChanged. Each row shows the date, teacher name, open seats, room, a common marker,
 * an optional reason and an info icon. Row and icon clicks call back into the FlexActivity passed
 * in, and the filter reads that activity's showAll flag on each run.
 */
package com.Fendanix.Modules.Flex;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.data.AppGlobals;

import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.ResourceIds;

import torvevex.SectionInfo;

import java.util.ArrayList;
import java.util.List;

public class FlexClassAdapter extends BaseAdapter implements Filterable {

	/**
	 * Unfiltered source list. The filter searches this list every time, so filtering again with a
	 * wider constraint can bring back rows that a narrower one dropped.
	 */
	List allItems = new ArrayList();
	/**
	 * Rows currently shown. The positions passed to getView and getItem index into this list, not
	 * into allItems.
	 */
	List visibleItems = new ArrayList();
	private int displayMode;
	boolean allowEnroll;

	private FlexFilter filter = new FlexFilter();
	/**
	 * Scratch values rewritten on each getView call before they are set on the row, so they hold
	 * only the text of the last row bound.
	 */
	String seatsText = "";
	String roomText = "";
	FlexActivity activity;

	public FlexClassAdapter(FlexActivity activity,List items, boolean enrolling) {
		this.activity = activity;
		this.allItems.addAll(items);
		this.visibleItems.addAll(allItems);
		displayMode = AppGlobals.getScreenDiagonal(activity);
		allowEnroll = enrolling;
	}

	@Override
	public int getCount() {
		return visibleItems.size();
	}

	@Override
	public Filter getFilter() {
		return filter;
	}

	@Override
	public Object getItem(int pos) {
		return visibleItems.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		FlexViewHolder holder;
		// The section is read from visibleItems so that the position matches the filtered list
		// that getCount reports.
		final SectionInfo section = (SectionInfo) visibleItems.get(position);

		// New rows are inflated once and their child views are cached in a FlexViewHolder stored
		// as the tag. Recycled rows reuse that holder, so every value below must be set on each
		// call or a recycled row keeps the old row's content.
		if (convertView == null) {

			LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(LayoutIds.flex_class_row, null);
			holder = new FlexViewHolder();

			holder.rowLayout = (RelativeLayout) convertView.findViewById(ResourceIds.flex_row_layout);
			holder.titleView = (TextView) convertView.findViewById(ResourceIds.flex_title_text);
			holder.roomView = (TextView) convertView.findViewById(ResourceIds.flex_teacher_text);
			holder.seatsView = (TextView) convertView.findViewById(ResourceIds.flex_seats_text);
			holder.timeView = (TextView) convertView.findViewById(ResourceIds.flex_room_text);
			holder.capacityView = (TextView) convertView.findViewById(ResourceIds.flex_common_text);
			holder.reasonView = (TextView) convertView.findViewById(ResourceIds.flex_reason_text);
			holder.statusIcon = (ImageView) convertView.findViewById(ResourceIds.flex_status_icon);
			holder.infoIcon = (ImageView) convertView.findViewById(ResourceIds.flex_info_icon);

			convertView.setTag(holder);

		} else {

			holder = (FlexViewHolder) convertView.getTag();

		}

		// fill in value for seats
		int openSeats = section.getMaxStudents() - section.getTotalStudents();

		// Open seats are the maximum minus the total enrolled, and zero or less shows FULL. For
		// example, max 25 and total 22 gives "3", while a total of 25 or 27 gives "FULL".
		String seatText;
		if (openSeats <= 0) seatText = "FULL";
		else seatText = openSeats + "";

		// A diagonal below 7 adds labels, so 3 open seats in room 104 reads "Open: 3" and "Room:
		// 104". At 7 or more the row shows just "3" and "104".
		if (displayMode < 7) {
			seatsText = "Open: " + seatText;
			roomText = "Room: " + section.getRoomName();
		} else {
			seatsText = seatText;
			roomText = section.getRoomName();
		}

		// check if this section is selected for student
		if (section.getSelected()) {
			// Selected rows get the highlighted background and icon. The else branch restores the
			// plain ones, which a recycled row needs.
			holder.rowLayout.setBackgroundResource(DrawableIds.flex_row_selected_bg);
			holder.statusIcon.setImageResource(DrawableIds.icon_selected);

			// if enrolling is allowed and the section is not teacher selected,
			// locked or read-only, offer the selection button
			if (allowEnroll && !section.getTeacherSelected()
					&& !section.getLocked() && !section.getReadOnly()) {
				// The selection button belongs to the activity, not to the row. Each selected,
				// editable row bound here makes it visible and replaces its click listener, which
				// opens the section with true, while a row tap passes false.
				activity.selectionButton.setVisibility(View.VISIBLE);
				activity.selectionButton
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								activity.openClass(section, true);
							}
						});
			}

		} else {
			holder.rowLayout.setBackgroundResource(DrawableIds.flex_row_bg);
			holder.statusIcon.setImageResource(DrawableIds.icon_unselected);
		}

		// class info
		holder.titleView.setText(section.getFormattedDate());
		// roomView receives the teacher name and timeView receives the room text built above.
		holder.roomView.setText(section.getTeacherName());
		holder.seatsView.setText(seatsText);
		holder.timeView.setText(roomText);

		// Hidden views use INVISIBLE rather than GONE, so they keep their space in the row layout.
		if (section.getIsCommon()) {
			holder.capacityView.setVisibility(View.VISIBLE);
		} else {
			holder.capacityView.setVisibility(View.INVISIBLE);
		}
		
		// A null reason hides the line, but an empty non-null reason still shows "Reason: ".
		if (section.getReason() != null) {
			holder.reasonView.setVisibility(View.VISIBLE);
			holder.reasonView.setText("Reason: " + section.getReason());
		} else {
			holder.reasonView.setVisibility(View.INVISIBLE);
		}

		// The info icon appears only when the description is non-null and non-empty, which is the
		// same text its click displays.
		if (section.getDescription() != null && !section.getDescription().isEmpty())
			holder.infoIcon.setVisibility(View.VISIBLE);
		else
			holder.infoIcon.setVisibility(View.INVISIBLE);


		// Listeners are set again on every bind, so a recycled row opens the section now at this
		// position, captured through the final section variable.
		holder.rowLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				activity.openClass(section,false);
			}
		});

		holder.infoIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				AppGlobals.showMessage(section.getFormattedDate(),
						section.getDescription(), activity);
			}
		});

		return convertView;
	}

	/**
	 * Caches a row's child views so recycled rows skip findViewById. There is one instance per
	 * inflated row, kept in that row's tag.
	 */
	private static final class FlexViewHolder {
		TextView titleView;
		TextView roomView;
		TextView seatsView;
		TextView timeView;
		ImageView statusIcon;
		TextView capacityView;
		TextView reasonView;
		ImageView infoIcon;
		RelativeLayout rowLayout;
	}

	// subclass for defining the filter behavior
	// to return sections whose teacher name, room name
	// or date match the user constraint
	private class FlexFilter extends Filter {

		/**
		 * Runs on the Filter's worker thread and only builds a new list, leaving visibleItems
		 * untouched until publishResults. The constraint is lowercased once. Each section in
		 * allItems is then matched as a case-insensitive substring against its teacher name, room
		 * name and formatted date, in that order.
		 */
		protected FilterResults performFiltering(CharSequence constraint) {

			FilterResults results = new FilterResults();
			List filteredArray = new ArrayList();
			String title, teacher, time;

			constraint = constraint.toString().toLowerCase();

			for (int i = 0; i < allItems.size(); i++) {

				SectionInfo classInfo = (SectionInfo) allItems.get(i);

				// title holds the teacher name and teacher holds the room name, and the three
				// checks below use these values.
				title = classInfo.getTeacherName();
				teacher = classInfo.getRoomName();
				time = classInfo.getFormattedDate();

				// The contains check on filteredArray keeps a section that matches in several
				// fields from being added twice. When activity.showAll is false, only sections
				// whose getAlwaysVisible is true are kept, so a constraint "smi" that matches a
				// teacher name still drops that section unless it is always visible.
				if (title.toLowerCase().contains(constraint.toString())
						&& !filteredArray.contains(classInfo)) {
					if(!activity.showAll) {
						if(classInfo.getAlwaysVisible()) {
							filteredArray.add(classInfo);
						}
					} else
						filteredArray.add(classInfo);
				}
				
				if (teacher.toLowerCase().contains(constraint.toString())
						&& !filteredArray.contains(classInfo)) {
					if(!activity.showAll) {
						if(classInfo.getAlwaysVisible()) {
							filteredArray.add(classInfo);
						}
					} else
						filteredArray.add(classInfo);
				}

				if (time.toLowerCase().contains(constraint.toString())
						&& !filteredArray.contains(classInfo)) {
					if(!activity.showAll) {
						if(classInfo.getAlwaysVisible()) {
							filteredArray.add(classInfo);
						}
					} else
						filteredArray.add(classInfo);
				}

			}

			// An empty constraint discards the matches and shows every item in allItems,
			// regardless of showAll.
			if (constraint.toString().isEmpty()) {
				filteredArray.clear();
				filteredArray.addAll(allItems);
			}

			results.count = filteredArray.size();
			results.values = filteredArray;

			return results;
		}

		protected void publishResults(CharSequence constraint,
								FilterResults results) {

			// A non-empty result is copied into the existing visibleItems list, and an empty one
			// swaps in a fresh empty list. notifyDataSetChanged then makes the list view call
			// getCount and getView again.
			if (results.count > 0) {
				visibleItems.clear();
				visibleItems.addAll((List) results.values);
			} else {
				visibleItems = new ArrayList();
			}

			notifyDataSetChanged();
		}
	}
}
