/*
 * Shows a ScheduleEntry as ten fixed label/value rows. The constructor builds the rows table once,
 * taking labels from the DisciplineDetailsActivity and values from the entry, so later changes to
 * either are not shown; getView only reads that table. The activity is also the target of the
 * email row's click, which hands it the whole entry.
 */
package app.data;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.JallaVex.StudentVUE.DisciplineDetailsActivity;

import app.resources.ResourceIds;

/**
 * The fields of one discipline incident as label/value rows, labelled with the activity's language
 * labels. Tapping the email row drafts a mail to the incident's staff member.
 */
public class ScheduleEntryAdapter extends BaseAdapter {

    /**
     * Index of the {emailLabel, teacher email} pair in rows. It must move with any reordering of
     * the table, or the mail click would attach to a different row.
     */
    static final int EMAIL_ROW = 3;

    DisciplineDetailsActivity activity;
    int layoutId;
    ScheduleEntry entry;
    String[][] rows;

    public ScheduleEntryAdapter(DisciplineDetailsActivity activity, int layoutId, ScheduleEntry entry) {
        this.activity = activity;
        this.layoutId = layoutId;
        this.entry = entry;
        // The order here is the display order, and each pair is {label, value}; getItem returns
        // the pair itself.
        rows = new String[][] {
            {activity.incidentDateLabel, entry.getIncidentDate()},
            {activity.referredByLabel, entry.getReferredBy()},
            {activity.staffNameLabel, entry.getTeacherName()},
            {activity.emailLabel, entry.getTeacherEmail()},
            {activity.locationLabel, entry.getLocation()},
            {activity.schoolLabel, entry.getSchool()},
            {activity.incidentContextCodeLabel, entry.getContextCode()},
            {activity.roleLabel, entry.getRole()},
            {activity.descriptionLabel, entry.getDescription()},
            {activity.commentsLabel, entry.getComments()}
        };
    }

    @Override
    public int getCount() {
        return rows.length;
    }

    @Override
    public Object getItem(int position) {
        return rows[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            // Only a missing view is inflated, and a recycled row is refilled as is. With no
            // parent given, the layout root's own layout parameters are not applied.
            v = LayoutInflater.from(parent.getContext()).inflate(layoutId, null);
        }
        ((TextView) v.findViewById(ResourceIds.labelText)).setText(rows[position][0]);
        ((TextView) v.findViewById(ResourceIds.valueText)).setText(rows[position][1]);
        // The listener is set or cleared on every call because a recycled view may still carry the
        // email row's listener. An empty email leaves the row with no click action.
        if (position == EMAIL_ROW && entry.getTeacherEmail().length() > 0) {
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    activity.emailTeacher(entry);
                }
            });
        } else {
            v.setOnClickListener(null);
        }
        return v;
    }
}
