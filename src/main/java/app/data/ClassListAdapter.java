/*
 * Shows the student's additional information as an expandable list: each group is a titled
 * SectionGroup and each child a label and value pair from that group's items. Counts and children
 * are read from the groups list on each call, so changes to it show only after the list is told to
 * redraw. Children are plain displays and cannot be selected.
 */
package app.data;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import app.resources.LayoutIds;
import app.resources.ResourceIds;

import java.util.List;

/**
 * The cached student profile's additional info: one group per SectionGroup, one label/value child
 * per NameValueRecord in it.
 */
public class ClassListAdapter extends BaseExpandableListAdapter {

    Activity activity;
    List groups;

    public ClassListAdapter(Activity activity, EmergencyContactData info) {
        this.activity = activity;
        // Every element must be a SectionGroup, and each group's items NameValueRecords, for the
        // casts below to hold.
        this.groups = info.getAdditionalInfo();
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return ((SectionGroup) groups.get(groupPosition)).getItems().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return ((SectionGroup) groups.get(groupPosition)).getItems().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are positions, so they change when items move; hasStableIds therefore reports false.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            // Inflating with a null parent attaches nothing and drops the root's layout params
            // from the XML, so the list's defaults size the row.
            v = LayoutInflater.from(activity).inflate(LayoutIds.classListGroup, null);
        }
        SectionGroup group = (SectionGroup) groups.get(groupPosition);
        ((TextView) v.findViewById(ResourceIds.titleText)).setText(group.getTitle());
        return v;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            v = LayoutInflater.from(activity).inflate(LayoutIds.classListItem, null);
        }
        NameValueRecord record = (NameValueRecord) getChild(groupPosition, childPosition);
        ((TextView) v.findViewById(ResourceIds.labelText)).setText(record.getLabel());
        ((TextView) v.findViewById(ResourceIds.valueText)).setText(record.getValue());
        return v;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }
}
