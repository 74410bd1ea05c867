/*
 * Feeds a list of district events to a ListView using the platform's two-line row layout. The
 * adapter keeps the caller's own list, so changes to it show once the view is refreshed, and the
 * row position doubles as the item id.
 */
package app.data;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Rows of the home screen's district events dialog: the title, and below it the date and the
 * description.
 */
public class DistrictEventAdapter extends BaseAdapter {

    private final ArrayList<DistrictEvent> events;

    public DistrictEventAdapter(ArrayList<DistrictEvent> events) {
        this.events = events;
    }

    @Override
    public int getCount() {
        return events.size();
    }

    @Override
    public Object getItem(int position) {
        return events.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled; a new one is inflated only when the list has no old row to hand back.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        DistrictEvent event = events.get(position);
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(event.getTitle());
        // Joins date and description with " - " only when both are set: "05/01" and "Picnic" give
        // "05/01 - Picnic", an empty date gives "Picnic", and an empty description leaves the date
        // alone.
        String detail = event.getDate();
        if (event.getDescription().length() > 0) {
            detail = detail.length() > 0 ? detail + " - " + event.getDescription() : event.getDescription();
        }
        ((TextView) convertView.findViewById(android.R.id.text2)).setText(detail);
        return convertView;
    }
}
