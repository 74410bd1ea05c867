/*
 * Lists a day's period attendance records, one row each, with a period line, a course line, the
 * attendance name and a matching icon. The period and course labels come from public fields of the
 * hosting AttendDetailActivity, so that activity must set them before the list first draws.
 * iconFor maps a name to a drawable and is also used by the attendance grid, so both screens show
 * the same icon for a name.
 */
package app.data;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import com.JallaVex.StudentVUE.AttendDetailActivity;

import app.resources.DrawableIds;
import app.resources.ResourceIds;

/**
 * One day's period attendance records (AttendanceRecord), grouped by course by the caller: per
 * row the period, the course, the attendance name (Excused, Unexcused, Tardy, Activity, ...) and
 * its icon.
 */
public class AttendanceDetailAdapter extends BaseAdapter {
    private AttendDetailActivity activity;
    private int layoutId;
    private List items;

    public AttendanceDetailAdapter(AttendDetailActivity activity, int layoutId, List items, Bundle extras) {
        this.activity = activity;
        this.layoutId = layoutId;
        this.items = items;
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
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(layoutId, parent, false);
        }
        AttendanceRecord record = (AttendanceRecord) items.get(position);
        ((TextView) convertView.findViewById(ResourceIds.period_text)).setText(activity.periodLabel + " " + record.getPeriodCode());
        ((TextView) convertView.findViewById(ResourceIds.title_text)).setText(activity.courseLabel + ": " + record.getPeriodTitle());
        ((TextView) convertView.findViewById(ResourceIds.status_text)).setText(record.getDetail());
        ImageView icon = (ImageView) convertView.findViewById(ResourceIds.status_image);
        int iconId = iconFor(record.getDetail());
        // Visibility is reset on every call because a recycled row may still show the previous
        // record's icon; INVISIBLE rather than GONE keeps the row's layout the same whether or not
        // an icon is shown.
        icon.setVisibility(iconId != 0 ? View.VISIBLE : View.INVISIBLE);
        if (iconId != 0) {
            icon.setImageResource(iconId);
        }
        return convertView;
    }

    /** The icon of an attendance name, or 0 when it has none. */
    static int iconFor(String name) {
        // Names match case-insensitively and as whole strings, so "TARDY" gives the tardy icon and
        // "Unexcused Tardy" also gives the tardy icon, not the unexcused one; name must not be
        // null, since equalsIgnoreCase is called on it.
        if (name.equalsIgnoreCase("Excused")) {
            return DrawableIds.iconExcused;
        } else if (name.equalsIgnoreCase("Unexcused") || name.equalsIgnoreCase("Absent")) {
            return DrawableIds.iconUnexcused;
        } else if (name.equalsIgnoreCase("Tardy") || name.equalsIgnoreCase("Unexcused Tardy")) {
            return DrawableIds.iconTardy;
        } else if (name.equalsIgnoreCase("Activity")) {
            return DrawableIds.iconActivity;
        }
        return 0;
    }
}
