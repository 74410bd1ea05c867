/*
 * Feeds a list view with one row per assignment of a single grading term, filling five text fields
 * per row from an AssignmentDetails. The constructor reads the three row labels once from the
 * MY_LANGUAGE preferences, falling back to English defaults, so a label saved later shows only in
 * a newly built adapter. Rows are built on demand in getView, which reuses a recycled row when the
 * list supplies one.
 */
package app.data;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import app.resources.ResourceIds;

/**
 * The assignments (AssignmentDetails) of one grading term (CourseEntry): per row the assignment,
 * its type, due date, score and points. The points line stays empty when the server hides the
 * points column (AppGlobals.isAvailable()). Labels come from the saved language strings.
 */
public class AssignmentAdapter extends BaseAdapter {
    private Activity activity;
    private int layoutId;
    /**
     * The term's own assignment list, not a copy, since getAssignments hands back the
     * CourseEntry's field; every element must be an AssignmentDetails or the cast in getView
     * fails.
     */
    private List items;
    private String scoreLabel;
    private String pointsLabel;
    private String dueLabel;

    public AssignmentAdapter(Activity activity, int layoutId, CourseEntry entry) {
        this.activity = activity;
        this.layoutId = layoutId;
        this.items = entry.getAssignments();
        SharedPreferences language = activity.getSharedPreferences("MY_LANGUAGE", Context.MODE_PRIVATE);
        scoreLabel = language.getString("GBScore", "Score");
        pointsLabel = language.getString("GBPoints", "Points");
        dueLabel = language.getString("GBDueDate", "Due Date");
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row is inflated only when none is recycled; passing parent with false takes its layout
        // params without attaching the row, which the list does itself.
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(layoutId, parent, false);
        }
        AssignmentDetails item = (AssignmentDetails) items.get(position);
        ((TextView) convertView.findViewById(ResourceIds.assignment_title_text)).setText(item.getMeasure());
        ((TextView) convertView.findViewById(ResourceIds.description_text)).setText(item.getType());
        ((TextView) convertView.findViewById(ResourceIds.date_text)).setText(dueLabel + ": " + item.getDueDate());
        ((TextView) convertView.findViewById(ResourceIds.grade_text)).setText(scoreLabel + ": " + item.getScore());
        TextView pointsView = (TextView) convertView.findViewById(ResourceIds.detail_text);
        // The points line is set on both branches so a recycled row never keeps the previous
        // assignment's points.
        if (AppGlobals.isAvailable()) {
            pointsView.setText("");
        } else {
            pointsView.setText(pointsLabel + ": " + item.getPoints());
        }
        return convertView;
    }
}
