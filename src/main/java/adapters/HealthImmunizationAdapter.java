/*
 * Lists ImmunizationSummary items for HealthImmunizationActivity and opens the details screen for
 * a tapped one. getView binds the header and sub text, plus a compliance label picked from the
 * activity's two label strings. It then installs a click listener that captures that row's
 * summary. On a click, the summary is stored in AppGlobals, the stored extras bundle is copied
 * onto the intent, and the details activity is started for a result with request code 0.
 */
package adapters;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.JallaVex.StudentVUE.Health.HealthImmunizationActivity;
import com.JallaVex.StudentVUE.Health.HealthImmunizationDetailsActivity;

import app.data.AppGlobals;
import app.resources.ResourceIds;

import java.util.List;

/**
 * One row per immunization: its name, its summary line and whether the student is compliant.
 * Tapping a row hands the immunization to HealthImmunizationDetailsActivity through
 * AppGlobals.setDbHelper.
 */
public class HealthImmunizationAdapter extends BaseAdapter {

    HealthImmunizationActivity activity;
    int layoutId;
    List items;
    Bundle extras;

    public HealthImmunizationAdapter(HealthImmunizationActivity activity, int layoutId, List items, Bundle extras) {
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
            v = LayoutInflater.from(parent.getContext()).inflate(layoutId, null);
        }
        // Final so the click listener created below can capture this row's summary.
        final ImmunizationSummary summary = (ImmunizationSummary) items.get(position);
        ((TextView) v.findViewById(ResourceIds.titleText)).setText(summary.getHeaderText());
        ((TextView) v.findViewById(ResourceIds.subtitle)).setText(summary.getSubText());
        ((TextView) v.findViewById(ResourceIds.status_text)).setText(
                summary.getCompliant().equalsIgnoreCase("true") ? activity.compliantLabel : activity.notCompliantLabel);
        // A new listener is set on every bind, replacing the one a recycled view held for its
        // earlier row, so a tap opens the summary the row now shows.
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The summary travels through AppGlobals rather than the intent, and it is stored
                // before the activity is started.
                AppGlobals.setDbHelper(summary);
                Intent intent = new Intent(activity, HealthImmunizationDetailsActivity.class);
                intent.putExtras(extras);
                activity.startActivityForResult(intent, 0);
            }
        });
        return v;
    }
}
