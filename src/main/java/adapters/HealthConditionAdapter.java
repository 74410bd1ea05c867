/*
 * Backs a flat list of HealthCondition rows for HealthConditionActivity. Each getView call reuses
 * or inflates the row layout, casts the item at that position and writes its start date, end date
 * and condition code. It then writes a comment line prefixed with the activity's comments label,
 * which is read again on every bind.
 */
package adapters;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.JallaVex.StudentVUE.Health.HealthConditionActivity;

import app.data.HealthCondition;
import app.resources.ResourceIds;

import java.util.List;

/**
 * One row per health condition: start date, end date and condition code under the screen's column
 * headers, and the comment below them.
 */
public class HealthConditionAdapter extends BaseAdapter {

    HealthConditionActivity activity;
    int layoutId;
    List items;
    Bundle extras;

    public HealthConditionAdapter(HealthConditionActivity activity, int layoutId, List items, Bundle extras) {
        this.activity = activity;
        this.layoutId = layoutId;
        this.items = items;
        this.extras = extras;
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
        View v = convertView;
        if (v == null) {
            // Inflated with a null parent, so the layout parameters on the row's root are not
            // taken from the list.
            v = LayoutInflater.from(parent.getContext()).inflate(layoutId, null);
        }
        HealthCondition condition = (HealthCondition) items.get(position);
        ((TextView) v.findViewById(ResourceIds.startDateHeader)).setText(condition.getStartDate());
        ((TextView) v.findViewById(ResourceIds.endDateHeader)).setText(condition.getEndDate());
        ((TextView) v.findViewById(ResourceIds.conditionCodeHeader)).setText(condition.getConditionCode());
        ((TextView) v.findViewById(ResourceIds.description_text)).setText(activity.comments + ": " + condition.getComment());
        return v;
    }
}
