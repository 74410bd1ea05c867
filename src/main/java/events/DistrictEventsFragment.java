/*
 * Fragment that lists the district events from the global profile settings. onCreateView inflates
 * the tab and takes the event list, or an empty list when no profile settings are loaded. It binds
 * that list through an inline adapter that shows each event with a fixed news icon, its title, and
 * its date and description on two lines.
 */
package events;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import app.data.AppGlobals;
import app.data.DistrictEvent;
import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.ResourceIds;

/**
 * The district events tab of the events screen: the district-wide events of the login reply
 * (AppGlobals.getProfileSettings()), each with its title, date and description.
 */
public class DistrictEventsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds.districtEvents, container, false);
        // Read on each view creation; a null profile settings object gives an empty list, so the
        // tab shows no rows instead of failing.
        final List events = AppGlobals.getProfileSettings() != null ? AppGlobals.getProfileSettings().getDistrictEvents() : new ArrayList();
        ListView list = (ListView) view.findViewById(ResourceIds.list);
        list.setAdapter(new BaseAdapter() {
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
                // The position doubles as the item id.
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Inflates only when the list has no recycled row to reuse; attachToRoot false
                // leaves attaching the row to the list.
                if (convertView == null) {
                    convertView = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.event_list_row, parent, false);
                }
                // Each element is cast to DistrictEvent.
                DistrictEvent event = (DistrictEvent) events.get(position);
                ((ImageView) convertView.findViewById(ResourceIds.row_icon)).setImageResource(DrawableIds.icon_home_newsfeed);
                ((TextView) convertView.findViewById(ResourceIds.t1label)).setText(event.getTitle());
                ((TextView) convertView.findViewById(ResourceIds.t2label)).setText(event.getDate() + "\n" + event.getDescription());
                return convertView;
            }
        });
        return view;
    }
}
