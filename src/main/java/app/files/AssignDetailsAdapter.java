/*
 * Feeds an expandable list on the assignment detail screen in one of two layouts: a single group
 * of label/value rows, or, when the assignment has a dropbox, a group with an upload row and the
 * attached documents followed by that same label group. The constructor fixes the row labels and
 * the positions of the score and resources rows once. getChildView then builds each row and hands
 * it to bindRow or bindDocumentRow, which fill values from the shared AssignmentDetails and route
 * taps back to the activity. getGroupCount picks the layout from details.hasDropbox, and the other
 * adapter methods branch on that count.
 */
package app.files;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.data.AppGlobals;
import app.data.AssignmentDetails;
import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.ResourceIds;

import com.JallaVex.StudentVUE.AssignDetailsActivity;

import java.util.ArrayList;
import java.util.List;

public class AssignDetailsAdapter extends BaseExpandableListAdapter
{

	// positions of the rows that open a detail view
	int itemsStart = -1;
	/**
	 * Stays -1 when there is no resources row, so no position matches it in the click test. Under
	 * AppGlobals.isAvailable() with resources, it moves from the leading summary row to the
	 * trailing "Resources" row. For example, the labels then run Resources: N, score, type, date,
	 * due date, score type, notes, Resources, and resourcesIndex ends at 7.
	 */
	int resourcesIndex = -1;

	/**
	 * Row labels in display order, one String per child of the details group. bindRow finds each
	 * row's value by comparing this label, ignoring case, against the activity's label strings.
	 */
	List items = new ArrayList();

	LayoutInflater inflater;
	/**
	 * DocumentInfo entries for the dropbox group; a child at position p above 0 shows
	 * documents.get(p - 1).
	 */
	private List documents;
	/**
	 * Source of every displayed value, and of hasDropbox, availableFrom and availableTo, which set
	 * the group count and control upload access.
	 */
	private AssignmentDetails details;
	int sourceIndex;
	private AssignDetailsActivity activity;

	public AssignDetailsAdapter(AssignDetailsActivity activity, List documents, AssignmentDetails details, int sourceIndex)
	{
		this.activity = activity;
		this.documents = documents;
		this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.details = details;
		this.activity = activity;
		this.sourceIndex = sourceIndex;

		int index = 0;

		// A summary row for attached resources goes first when any exist, which pushes the score
		// row to position 1.
		if(details.getResources() != null && details.getResources().size() > 0)
		{
			items.add("Resources: " + details.getResources().size());
			resourcesIndex = index;
			index++;
		}
		items.add(activity.scoreLabel);
		// itemsStart records the score row's position: 0 without resources, 1 with them.
		itemsStart = index;
		items.add(activity.typeLabel);
		items.add(activity.dateLabel);
		items.add(activity.dueDateLabel);
		// The two modes give different label sets. This branch leaves out points and description
		// and may add a trailing Resources row; the else branch lists points, score type, notes
		// and description.
		if(AppGlobals.isAvailable())
		{
			items.add(activity.scoreTypeLabel);
			items.add(activity.notesLabel);

			// With resources, index is 1 here, so adding 6 gives 7: six labels follow the summary
			// row, and 7 is the position the "Resources" label is about to take.
			index += 6;
			if(details.getResources() != null && details.getResources().size() > 0)
			{
				items.add("Resources");
				resourcesIndex = index;
			}
		}
		else
		{
			items.add(activity.pointsLabel);
			items.add(activity.scoreTypeLabel);
			items.add(activity.notesLabel);
			items.add(activity.descriptionLabel);
		}
	}


	/**
	 * Fills one label/value row at the given child position of the details group. getChildView
	 * inflates a new view for every call, so a value not set here keeps the layout's default and
	 * never an older row's text.
	 */
	private void bindRow(View v, final int position)
	{
		TextView labelView = (TextView) v.findViewById(ResourceIds.labelText);
		TextView valueView = (TextView) v.findViewById(ResourceIds.valueText);
		ImageView checkIcon = (ImageView) v.findViewById(ResourceIds.checkIcon);
		ImageView iconView = (ImageView) v.findViewById(ResourceIds.iconView);
		RelativeLayout itemLayout = (RelativeLayout) v.findViewById(ResourceIds.itemLayout);

		// By default the check icon is hidden and the leading icon is collapsed to zero width;
		// only the score and resources rows turn the check icon back on.
		checkIcon.setVisibility(View.GONE);
		iconView.getLayoutParams().width = 0;

		labelView.setText((String) items.get(position));
		
		// Both branches match on the same labels, but only this one shows the resource count on
		// the summary row; the other leaves that value blank.
		if(AppGlobals.isAvailable())
		{
			if (((String) items.get(position)).equalsIgnoreCase(activity.scoreLabel))
			{
				// The score row gets a check and highlight only when at least one score exists and
				// AppGlobals reports refreshed data.
				if(details.getScores().size() > 0 && AppGlobals.isRefreshed())
				{
					checkIcon.setVisibility(View.VISIBLE);
					itemLayout.setBackgroundResource(DrawableIds.highlightBackground);
				}

				valueView.setText(details.getScore());
			}
			else if (((String) items.get(position)).equalsIgnoreCase(activity.scoreTypeLabel))
			{
				valueView.setText(details.getScoreType());
			}
			else if (((String) items.get(position)).equalsIgnoreCase(activity.dateLabel))
			{
				valueView.setText(details.getDate());
			}
			else if (((String) items.get(position)).equalsIgnoreCase(activity.dueDateLabel))
			{
				valueView.setText(details.getDueDate());
			}
			else if (((String) items.get(position)).equalsIgnoreCase(activity.typeLabel))
			{
				valueView.setText(details.getType());
			}
			else if (((String) items.get(position)).equalsIgnoreCase(activity.notesLabel))
			{
				valueView.setText(details.getNotes());
			}
			else if (((String) items.get(position)).equalsIgnoreCase("Resources: " + details.getResources().size()))
			{
				if(details.getResources() != null)
				{
					if (details.getResources().size() > 0)
					{
						// Shows the count as text, e.g. "3" for three resources.
						valueView.setText("" + details.getResources().size());
						checkIcon.setVisibility(View.VISIBLE);
						itemLayout.setBackgroundResource(DrawableIds.highlightBackground);
					}
					else
					{
						valueView.setText("");
					}
				}
				else
				{
					valueView.setText("");
				}
			}
			else if (((String) items.get(position)).equalsIgnoreCase(activity.descriptionLabel))
			{
				valueView.setText(details.getDescription());
			}
		}
		else
		{
			if (((String) items.get(position)).equalsIgnoreCase(activity.scoreLabel))
			{
				valueView.setText(details.getScore());

				if(details.getScores().size() > 0 && AppGlobals.isRefreshed())
				{
					checkIcon.setVisibility(View.VISIBLE);
					itemLayout.setBackgroundResource(DrawableIds.highlightBackground);
				}
			}
			else if (((String) items.get(position)).equalsIgnoreCase(activity.scoreTypeLabel))
			{
				valueView.setText(details.getScoreType());
			}
			else if (((String) items.get(position)).equalsIgnoreCase(activity.dateLabel))
			{
				valueView.setText(details.getDate());
			}
			else if (((String) items.get(position)).equalsIgnoreCase(activity.dueDateLabel))
			{
				valueView.setText(details.getDueDate());
			}
			else if (((String) items.get(position)).equalsIgnoreCase(activity.pointsLabel))
			{
				// Points can appear only in this mode, because the constructor adds pointsLabel
				// only when AppGlobals.isAvailable() is false.
				valueView.setText(details.getPoints());
			}
			else if (((String) items.get(position)).equalsIgnoreCase(activity.typeLabel))
			{
				valueView.setText(details.getType());
			}
			else if (((String) items.get(position)).equalsIgnoreCase(activity.notesLabel))
			{
				valueView.setText(details.getNotes());
			}
			else if (((String) items.get(position)).equalsIgnoreCase("Resources: " + details.getResources().size()))
			{
				if(details.getResources() != null)
				{
					if (details.getResources().size() > 0)
					{
						valueView.setText("");
						checkIcon.setVisibility(View.VISIBLE);
						itemLayout.setBackgroundResource(DrawableIds.highlightBackground);
					}
					else
					{
						valueView.setText("");
					}
				}
				else
				{
					valueView.setText("");
				}
			}
		}

		// A new listener is attached on every bind. Only the score row (itemsStart) and the
		// resources row (resourcesIndex) open a detail view, and both positions are passed so the
		// activity can tell which row was tapped. A tap on any other row is ignored.
		v.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				if (position == itemsStart)
				{
					activity.openItemDetail(position, itemsStart, resourcesIndex);
				}
				else if (position == resourcesIndex)
				{
					activity.openItemDetail(position, itemsStart, resourcesIndex);
				}
			}
		});
		// Value text is reset to black before the notes check. That check compares with the
		// literal "Notes", not with activity.notesLabel, so red applies only when the label reads
		// Notes in any letter case.
		valueView.setTextColor(Color.BLACK);
		if (((String) items.get(position)).equalsIgnoreCase("Notes"))
		{
			valueView.setTextColor(Color.RED);
		}
		else if (((String) items.get(position)).equalsIgnoreCase(activity.descriptionLabel))
		{
			valueView.setText(details.getDescription());
		}

	}

	/**
	 * Fills a row of the dropbox group. Position 0 is the upload area and each later position p
	 * shows documents.get(p - 1), so a list of two documents gives three rows.
	 */
	private void bindDocumentRow(ViewHolder holder, int position)
	{

		if(position != 0)
		{
			holder.dropboxLayout.setVisibility(View.GONE);
			holder.docLayout.setVisibility(View.VISIBLE);
			final DocumentInfo doc = (DocumentInfo) documents.get(position - 1);
			//populate data
			if(!doc.docType.equalsIgnoreCase("pdf"))
			{
				holder.fileIconView.setImageResource(DrawableIds.docIcon);
			}
			else
			{
				holder.fileIconView.setImageResource(DrawableIds.pdfIcon);
			}
			holder.nameView.setText(doc.fileName);
			holder.dateView.setText(doc.uploadDate);

			// Outside the availability window the download button is set INVISIBLE rather than
			// GONE, so it still takes its space in the row.
			if(AppGlobals.isDateInRange(details.availableFrom, details.availableTo))
			{
				holder.downloadButton.setVisibility(View.VISIBLE);
			}
			else
			{
				holder.downloadButton.setVisibility(View.INVISIBLE);
			}

			// The button passes true and a tap on the row itself passes false; both call
			// downloadAttachment for the same document.
			holder.downloadButton.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					activity.downloadAttachment(doc.documentGu, doc.fileName, true);
				}
			});

			holder.docLayout.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					activity.downloadAttachment(doc.documentGu, doc.fileName, false);
				}
			});
		}
		else
		{
			// The upload row shows the availability window as text: "Upload Available Dates: ",
			// then availableFrom, a dash and availableTo.
			holder.dropboxLayout.setVisibility(View.VISIBLE);
			holder.docLayout.setVisibility(View.GONE);
			//show upload area
			holder.sizeView.setText("Upload Available Dates: " + details.availableFrom + " - " + details.availableTo);
		}

		// This listener is set on every row, including document rows where the dropbox area is
		// hidden. It forwards a tap only while the current date falls between availableFrom and
		// availableTo, so outside that window the upload area does nothing.
		holder.dropboxLayout.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				if (AppGlobals.isDateInRange(details.availableFrom, details.availableTo))
				{
					activity.DropBoxClicked(v);
				}
			}
		});

	}

	/**
	 * Returns the object behind a child: in the dropbox group, a DocumentInfo or null for the
	 * upload row; otherwise, a label String from items.
	 */
	@Override
	public Object getChild(int groupPosition, int childPosition)
	{
		if(getGroupCount() == 2)
		{
			if (groupPosition == 0)
			{
				// Child 0 is the upload row; the documents follow it.
				return childPosition == 0 ? null : documents.get(childPosition - 1);
			}
			else
			{
				return items.get(childPosition);
			}
		}
		else
		{
			return items.get(childPosition);
		}
	}

	@Override
	public long getChildId(int groupPosition, int childPosition)
	{
		return childPosition;
	}

	/**
	 * convertView is ignored and a new row is inflated on every call, so document rows and label
	 * rows, which use different layouts, never receive each other's views.
	 */
	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent)
	{
		View v;
		ViewHolder holder;
		
		if(getGroupCount() == 2)
		{
			// With two groups, every group but the last (that is, group 0) is the dropbox group
			// and gets the document layout.
			if (groupPosition != (getGroupCount() - 1))
			{
				v = inflater.inflate(LayoutIds.docRow, null);
				holder = new ViewHolder();
				holder.docLayout = (RelativeLayout) v.findViewById(ResourceIds.docLayout);
				holder.dropboxLayout = (RelativeLayout) v.findViewById(ResourceIds.dropboxLayout);
				holder.fileIconView = (ImageView) v.findViewById(ResourceIds.fileIconView);
				holder.nameView = (TextView) v.findViewById(ResourceIds.nameText);
				holder.dateView = (TextView) v.findViewById(ResourceIds.dateText);
				holder.sizeView = (TextView) v.findViewById(ResourceIds.sizeText);
				holder.downloadButton = (ImageButton) v.findViewById(ResourceIds.downloadButton);
			}
			else
			{
				v = inflater.inflate(LayoutIds.itemRow, null);
				holder = new ViewHolder();
				holder.itemLayout = (RelativeLayout) v.findViewById(ResourceIds.itemLayout);
				holder.labelView = (TextView) v.findViewById(ResourceIds.labelText);
				holder.valueView = (TextView) v.findViewById(ResourceIds.valueText);
				holder.iconView = (ImageView) v.findViewById(ResourceIds.iconView);
				holder.extraLayout = (RelativeLayout) v.findViewById(ResourceIds.extraLayout);
			}
		}
		else
		{
			v = inflater.inflate(LayoutIds.itemRow, null);
			holder = new ViewHolder();
			holder.itemLayout = (RelativeLayout) v.findViewById(ResourceIds.itemLayout);
			holder.labelView = (TextView) v.findViewById(ResourceIds.labelText);
			holder.valueView = (TextView) v.findViewById(ResourceIds.valueText);
			holder.iconView = (ImageView) v.findViewById(ResourceIds.iconView);
			holder.extraLayout = (RelativeLayout) v.findViewById(ResourceIds.extraLayout);
		}
		v.setTag(holder);
		
		if(getGroupCount() == 2)
		{
			if (groupPosition != (getGroupCount() - 1))
			{
				ImageView dropIcon = (ImageView) v.findViewById(ResourceIds.dropboxIcon);

				// The dropbox icon follows the download button's rule: visible inside the
				// availability window, otherwise invisible but still taking space.
				if (AppGlobals.isDateInRange(details.availableFrom, details.availableTo))
				{
					dropIcon.setVisibility(View.VISIBLE);
				}
				else
				{
					dropIcon.setVisibility(View.INVISIBLE);
				}
				bindDocumentRow(holder, childPosition);
			}
			else
			{
				bindRow(v, childPosition);
			}
		}
		else
		{
			bindRow(v, childPosition);
		}
		
		return v;
	}

	@Override
	public int getChildrenCount(int groupPosition)
	{
		if(getGroupCount() == 2)
		{
			if (groupPosition == 0)
			{
				// One extra child for the upload row ahead of the documents, so an empty document
				// list still yields one row.
				return (documents.size()) + 1;
			}
			else
			{
				return items.size();
			}
		}
		else
		{
			return items.size();
		}
	}

	@Override
	public Object getGroup(int groupPosition)
	{
		if(getGroupCount() == 2) 
		{
			if(groupPosition == 0)
			{
				return documents;
			}
			else
			{
				return items;
			}
		}
		else
		{
			return items;
		}
		
	}
	
	@Override
	public int getGroupCount()
	{
		// hasDropbox alone chooses between one group (labels only) and two groups (dropbox first,
		// labels second).
		if(!details.hasDropbox)
		{
			return 1;
		}
		else
		{
			return 2;
		}
	}

	@Override
	public long getGroupId(int groupPosition)
	{
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent)
	{
		// Header views are recycled through convertView; the holder is stored as the view tag, so
		// the view lookups run only when a header is first inflated.
		View v = convertView;
		ViewHolder holder;
		
		if(v == null)
		{
			v = inflater.inflate(LayoutIds.groupHeader, null);
			holder = new ViewHolder();
			holder.headerLayout = (RelativeLayout) v.findViewById(ResourceIds.headerLayout);
			holder.headerView = (TextView) v.findViewById(ResourceIds.headerLabel);
			v.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) v.getTag();
		}
		v.setTag(holder);
		
		if(getGroupCount() == 2)
		{
			// The dropbox group's header text is set, but the header is hidden, so the dropbox
			// rows appear with no header of their own.
			if (groupPosition != (getGroupCount() - 1))
			{
				holder.headerView.setText("Dropbox documents");
				holder.headerLayout.setVisibility(View.GONE);
			}
			else
			{
				holder.headerView.setText(activity.detailTitle);
				holder.headerLayout.setVisibility(View.VISIBLE);
			}
		}
		else
		{
			holder.headerView.setText(activity.detailTitle);
		}

		return v;
	}

	@Override
	public boolean hasStableIds()
	{
		// Ids are plain positions, which shift whenever the row set changes, so they are not
		// declared stable.
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition)
	{
		return true;
	}
	
	/**
	 * Holds view references for all three row layouts; only the fields of the layout actually
	 * inflated are filled, and the rest stay null.
	 */
	private static final class ViewHolder
	{
		TextView labelView;
		TextView valueView;
		ImageView iconView;
		RelativeLayout itemLayout;
		RelativeLayout extraLayout;
		
		RelativeLayout headerLayout;
		TextView headerView;
		
		RelativeLayout docLayout;
		ImageView fileIconView;
		TextView nameView, dateView, sizeView;
		RelativeLayout dropboxLayout;
		ImageButton downloadButton;
		
	 }
	
}
