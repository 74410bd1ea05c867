/*
 * Lists the detail strings of one ImmunizationSummary. It calls summary.getDetails() on every
 * call, so the count and the rows follow that list as it stands at bind time. Each row shows a
 * number counting from 1 and the detail text at that position.
 */
package adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.JallaVex.StudentVUE.Health.HealthImmunizationDetailsActivity;

import app.resources.ResourceIds;

/**
 * The doses of one immunization: one row per date it was given, numbered from 1.
 */
public class ImmunizationDetailsAdapter extends BaseAdapter {

    HealthImmunizationDetailsActivity activity;
    int layoutId;
    ImmunizationSummary summary;

    public ImmunizationDetailsAdapter(HealthImmunizationDetailsActivity activity, int layoutId, ImmunizationSummary summary) {
        this.activity = activity;
        this.layoutId = layoutId;
        this.summary = summary;
    }

    @Override
    public int getCount() {
        return summary.getDetails().size();
    }

    @Override
    public Object getItem(int position) {
        return summary.getDetails().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            v = LayoutInflater.from(parent.getContext()).inflate(layoutId, null);
        }
        ((TextView) v.findViewById(ResourceIds.labelText)).setText(String.valueOf(position + 1));
        ((TextView) v.findViewById(ResourceIds.valueText)).setText((String) summary.getDetails().get(position));
        return v;
    }
}
