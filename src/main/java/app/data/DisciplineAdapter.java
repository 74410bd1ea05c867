/*
 * Lists discipline incidents one per row, showing date, description and school from a
 * ScheduleEntry. A tap stores the incident in AppGlobals and then opens the details screen with
 * the list screen's extras, so the incident travels through that shared slot while the intent
 * carries only those extras.
 */
package app.data;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.JallaVex.StudentVUE.DisciplineActivity;
import com.JallaVex.StudentVUE.DisciplineDetailsActivity;

import app.resources.ResourceIds;

import java.util.List;

/**
 * One row per discipline incident (ScheduleEntry): date, description and school. Tapping a row
 * hands the incident to DisciplineDetailsActivity through AppGlobals.setScheduleEntries.
 */
public class DisciplineAdapter extends BaseAdapter {

    DisciplineActivity activity;
    int layoutId;
    List items;
    Bundle extras;

    public DisciplineAdapter(DisciplineActivity activity, int layoutId, List items, Bundle extras) {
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
        final ScheduleEntry entry = (ScheduleEntry) items.get(position);
        ((TextView) v.findViewById(ResourceIds.date_text)).setText(entry.getIncidentDate());
        ((TextView) v.findViewById(ResourceIds.description_text)).setText(entry.getDescription());
        ((TextView) v.findViewById(ResourceIds.school_text)).setText(entry.getSchool());
        // The listener is set again on every call so a recycled row opens the incident now shown
        // in it, not the one it held before.
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The entry is stored before the activity starts so it is in place when the
                // details screen opens; the result comes back to DisciplineActivity with request
                // code 0.
                AppGlobals.setScheduleEntries(entry);
                Intent intent = new Intent(activity, DisciplineDetailsActivity.class);
                intent.putExtras(extras);
                activity.startActivityForResult(intent, 0);
            }
        });
        return v;
    }
}
