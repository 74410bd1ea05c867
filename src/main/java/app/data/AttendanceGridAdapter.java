/*
 * Lays out one attendance day as numbered period cells, each showing the icon of the record whose
 * period code equals that cell's number. The cell count is the columns value in Period mode and
 * zero otherwise, and a cell's period is its position plus the parsed first period. Both getItem
 * and getView find the record by a linear scan in recordOf, and icons come from
 * AttendanceDetailAdapter.iconFor so the grid and the detail list agree.
 */
package app.data;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import com.JallaVex.StudentVUE.AttendanceActivity;

import app.resources.LayoutIds;
import app.resources.ResourceIds;

/**
 * The period grid of one attendance day: one cell per period, numbered from the first period
 * ("%02d"), showing the icon of that period's record (by its attendance name) when the day has
 * one. A daily-mode day has no period cells.
 */
public class AttendanceGridAdapter extends BaseAdapter {
    private AttendanceActivity activity;
    private List records;
    private String mode;
    private int firstPeriod;
    private int columns;

    public AttendanceGridAdapter(AttendanceActivity activity, int layoutId, List records, String mode, String firstPeriod, int columns, AttendanceEntry entry) {
        this.activity = activity;
        this.records = records;
        this.mode = mode;
        this.columns = columns;
        try {
            this.firstPeriod = Integer.parseInt(firstPeriod);
        } catch (NumberFormatException e) {
            // A first period that is not a whole number, such as "" or "A", falls back to 0, so
            // cells are numbered 00, 01 and onward.
            this.firstPeriod = 0;
        }
    }

    @Override
    public int getCount() {
        return mode.equalsIgnoreCase("Period") ? columns : 0;
    }

    @Override
    public Object getItem(int position) {
        return recordOf(firstPeriod + position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(LayoutIds.attendanceGridCell, parent, false);
        }
        // With first period "1" and 7 columns, position 3 is period 4 and shows "04".
        int period = firstPeriod + position;
        ((TextView) convertView.findViewById(ResourceIds.period_text)).setText(String.format("%02d", period));
        ImageView icon = (ImageView) convertView.findViewById(ResourceIds.status_image);
        AttendanceRecord record = recordOf(period);
        int iconId = record != null ? AttendanceDetailAdapter.iconFor(record.getDetail()) : 0;
        icon.setVisibility(iconId != 0 ? View.VISIBLE : View.INVISIBLE);
        if (iconId != 0) {
            icon.setImageResource(iconId);
        }
        return convertView;
    }

    /**
     * Returns the first record whose period code parses to period, or null; "3" and "03" both
     * match period 3, and codes that are not numbers never match.
     */
    private AttendanceRecord recordOf(int period) {
        for (Object item : records) {
            AttendanceRecord record = (AttendanceRecord) item;
            try {
                if (Integer.parseInt(record.getPeriodCode()) == period) {
                    return record;
                }
            } catch (NumberFormatException e) {
                // a record without a period number has no cell
            }
        }
        return null;
    }
}
