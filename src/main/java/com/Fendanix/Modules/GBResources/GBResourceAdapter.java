/*
 * Binds a list of AssignmentResource items to rows that show a title, a subtitle and an icon
 * chosen from the resource type, and sends row taps back to
 * GBAssignmentResourceListActivity.openAttachment. File rows pass the file name and path with an
 * empty link. Link rows pass only the URL. Rows of any other type do nothing when tapped.
 */
package com.Fendanix.Modules.GBResources;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.JallaVex.Ws.WsConnection;

import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.ResourceIds;

import java.util.ArrayList;
import java.util.List;

public class GBResourceAdapter extends BaseAdapter {

	List items;
	GBAssignmentResourceListActivity activity;
	WsConnection connection;

	public GBResourceAdapter(GBAssignmentResourceListActivity activity,
			List items) {

		this.connection = new WsConnection(activity);
		this.activity = activity;
		this.items = items;
		// A null list becomes an empty one, so getCount returns 0 instead of failing.
		if (this.items == null) {

			this.items = new ArrayList();
		}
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
	public View getView(final int position, View convertView, ViewGroup parent) {

		AssignmentResource resource = (AssignmentResource) items.get(position);

		// Only new rows are inflated. Recycled rows are reused, but their child views are looked
		// up again on every call.
		if (convertView == null) {

			LayoutInflater inflater = (LayoutInflater) parent.getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(LayoutIds.gb_resource_row, null);
		}
		TextView titleView = (TextView) convertView
				.findViewById(ResourceIds.resource_title_text);
		TextView subtitle = (TextView) convertView
				.findViewById(ResourceIds.resource_subtitle_text);
		ImageView iconImage = (ImageView) convertView
				.findViewById(ResourceIds.resource_type_icon);
		titleView.setText(resource.getTitle());
		subtitle.setText(resource.getSubtitle());
		int kind = 0;
		// The type is matched ignoring case, so "file" and "FILE" both count as files. Any other
		// value keeps kind 0 and the generic icon.
		if (resource.resourceType.equalsIgnoreCase("File")) {

			iconImage.setImageResource(DrawableIds.icon_file);
			kind = 1;
		} else if (resource.resourceType.equalsIgnoreCase("URL")) {

			iconImage.setImageResource(DrawableIds.icon_link);
			kind = 2;
		} else {

			iconImage.setImageResource(DrawableIds.icon_resource);
		}

		// Values are copied into finals for the click listener. The listener is replaced on each
		// bind, so a recycled row acts on its current resource.
		final String fileName = resource.fileName, filePath = resource
				.getFilePath(), url = resource.getUrl();
		final int kind_ = kind;

		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// on document press. 1 for attached file. 2 for url
				if (kind_ == 1) {

					activity.openAttachment(fileName, filePath, "");
				} else if (kind_ == 2) {

					activity.openAttachment("", "", url);
				}
			}
		});
		return convertView;
	}
}
