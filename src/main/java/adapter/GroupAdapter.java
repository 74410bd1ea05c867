/*
 * Feeds an expandable list from a list of GradeGroup objects. Each group row shows that group's
 * label, and each child row shows one entry of that group's item list, read as AssignmentDetails.
 * Row views are inflated only when no recycled view is passed in. Every call then rewrites all the
 * row's text fields, so a reused view carries no text over from its previous row. Ids are plain
 * positions and hasStableIds reports false, so the list cannot match rows by id after the data
 * changes.
 */
package adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import app.data.AssignmentDetails;
import app.resources.LayoutIds;
import app.resources.ResourceIds;

/**
 * The daily assignments grouped by due date (GradeGroup): a header per date, and per assignment
 * its class, the assignment, its score and status.
 */
public class GroupAdapter extends BaseExpandableListAdapter {
    private Activity activity;
    /**
     * Raw list of GradeGroup. Every accessor below casts its elements, so an element of any other
     * type throws ClassCastException when the list reads it.
     */
    private ArrayList groups;

    public GroupAdapter(Activity activity, ArrayList groups) {
        this.activity = activity;
        this.groups = groups;
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return ((GradeGroup) groups.get(groupPosition)).getItems().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return ((GradeGroup) groups.get(groupPosition)).getItems().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids are unique only within their group; for example, the first child of every
        // group has id 0. That is acceptable because hasStableIds returns false.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // attachToRoot is false because the list attaches the returned row itself.
            convertView = LayoutInflater.from(activity).inflate(LayoutIds.gbDailyGroup, parent, false);
        }
        ((TextView) convertView.findViewById(ResourceIds.headerLabel)).setText(((GradeGroup) groups.get(groupPosition)).label);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(LayoutIds.gbDailyItem, parent, false);
        }
        // getChild returns the raw item from the group's list. This cast needs it to be an
        // AssignmentDetails and throws for anything else.
        AssignmentDetails item = (AssignmentDetails) getChild(groupPosition, childPosition);
        ((TextView) convertView.findViewById(ResourceIds.title_text)).setText(item.title);
        ((TextView) convertView.findViewById(ResourceIds.assignment_title_text)).setText(item.getMeasure());
        ((TextView) convertView.findViewById(ResourceIds.grade_text)).setText(item.getScore());
        ((TextView) convertView.findViewById(ResourceIds.status_text)).setText(item.getStatus());
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
