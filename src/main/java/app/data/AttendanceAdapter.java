/*
 * Supplies the list rows for AttendanceActivity, one row per AttendanceEntry in items. Each row
 * shows the entry's date and subtitle and holds a GridView whose own AttendanceGridAdapter is
 * built from that entry's records and the configured column count. The display mode decides
 * whether the row shows a status image or status text. In "Period" mode a tap on the row stores
 * the records in AppGlobals and opens AttendDetailActivity, after adding the date, the all-day
 * codes and the school name to the shared args bundle.
 */
package app.data;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.resources.LayoutIds;
import app.resources.ResourceIds;

import com.JallaVex.StudentVUE.AttendDetailActivity;
import com.JallaVex.StudentVUE.AttendanceActivity;

import java.util.List;

public class AttendanceAdapter extends BaseAdapter {
	@SuppressWarnings("rawtypes")
	private List items;
	AttendanceActivity activity;
	Intent detailIntent;
	Bundle args;
	String displayMode;
	String studentGu;
	String schoolName;
	int columnCount;
	@SuppressWarnings("rawtypes")
	public AttendanceAdapter(AttendanceActivity activity, List items, Bundle args, String mode, String studentGu, String columns, String schoolName) {
		this.items = items;
		this.activity = activity;
		this.args = args;
		this.displayMode = mode;
		this.studentGu = studentGu;
		// If columns is null or not an integer, parseInt throws and columnCount keeps its default
		// of 0, which is then passed to setNumColumns and to the grid adapter.
		try{
			this.columnCount = Integer.parseInt(columns);
		} catch (Exception e) {
			
		}
		this.schoolName = schoolName;
	}

	public int getCount() {
		return items.size();
	}

	public Object getItem(int position) {
		return items.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// items is a raw List, so each element must be an AttendanceEntry or this cast throws
		// ClassCastException.
		final AttendanceEntry entry = (AttendanceEntry) items.get(position);
		if (convertView == null) {
			LayoutInflater vi = (LayoutInflater) parent.getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = vi.inflate(LayoutIds.attendance_item, null);
		}
		TextView textView1 = (TextView) convertView.findViewById(ResourceIds.date_text);
		textView1.setText(entry.getDate());
		
		GridView gridView = (GridView) convertView.findViewById(ResourceIds.period_grid);
		gridView.setNumColumns(this.columnCount);
		// A new grid adapter is made on every call, recycled rows included, so the grid always
		// shows the current entry's records.
		gridView.setAdapter(new AttendanceGridAdapter(this.activity, LayoutIds.attendance_item, entry.getRecords(), this.displayMode, this.studentGu, this.columnCount,entry ));
		
		TextView textView2 = (TextView) convertView.findViewById(ResourceIds.subtitle_text);
		textView2.setText(entry.getSubtitle());
		TextView textView3 = (TextView) convertView.findViewById(ResourceIds.status_text);
		ImageView imageView = (ImageView) convertView.findViewById(ResourceIds.status_image);
		// The mode test ignores case, so "period" and "PERIOD" both hide the text and keep the
		// image.
		if (this.displayMode.equalsIgnoreCase("Period") ) {
			textView3.setVisibility(View.GONE);
		} else {
			textView3.setText(entry.getStatusText());
			imageView.setVisibility(View.GONE);
		}
		// the detail screen is only reachable in period mode
		if (this.displayMode.equalsIgnoreCase("Period") ) {
			RelativeLayout mainlayout = (RelativeLayout) convertView.findViewById(ResourceIds.main_layout);
			mainlayout.setOnClickListener(new View.OnClickListener() {
	   			public void onClick(View v) {
	   				AppGlobals.setAttendance(entry.getRecords());
	   				detailIntent = new Intent(activity, AttendDetailActivity.class);
	   				// args is one Bundle shared by every row, so each tap overwrites these keys
	   				// before the bundle is attached to the new intent.
	   				args.putString("Date", entry.getDate());
	   				args.putString("AllDayCodeType", entry.getAllDayCodeType());
	   				args.putString("AllDayCodeDesc", entry.getAllDayCodeDesc());
	   				args.putString("ChosenSchool", schoolName);
					detailIntent.putExtras(args);
					activity.startActivityForResult(detailIntent, 0);
		    	}
		    });
		}
		return convertView;
	}

}
