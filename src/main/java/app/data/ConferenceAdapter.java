/*
 * Binds ConferenceItem rows showing a title, subtitle and status. Tapping a row stores the item in
 * AppGlobals and opens ConferenceDetailsActivity with the bundle given to the constructor.
 */
package app.data;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.JallaVex.StudentVUE.ConferenceActivity;
import com.JallaVex.StudentVUE.ConferenceDetailsActivity;

import app.resources.LayoutIds;
import app.resources.ResourceIds;

import java.util.List;

public class ConferenceAdapter extends BaseAdapter {

	ConferenceActivity activity;
	List items;

	/**
	 * Bundle forwarded unchanged to every details screen this adapter opens.
	 */
	Bundle extras;
	/**
	 * One Intent field shared by all rows and replaced on each click.
	 */
	Intent intent;
	
	public ConferenceAdapter(ConferenceActivity activity, int rowItem, List items, Bundle appParameters) {
		this.items = items;
		this.activity = activity;
		extras = appParameters;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int arg0) {
		return items.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		final ConferenceItem item = (ConferenceItem) items.get(position);
		
		if (convertView == null) {

			LayoutInflater inflater = (LayoutInflater) parent.getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(LayoutIds.conference_item,
					null);
		}

		TextView title = (TextView) convertView.findViewById(ResourceIds.conference_title);
		
		// getTitle must be non-null. An empty title sets empty text so that a recycled row shows
		// no old title.
		if ( item.getTitle().length() > 0 )
			title.setText(item.getTitle());
		else
			title.setText("");
		
		TextView subtitle = (TextView) convertView.findViewById(ResourceIds.conference_subtitle);
		
		// An empty subtitle is replaced by a single space, not by empty text.
		if ( item.getSubtitle().length() > 0 )
			subtitle.setText(item.getSubtitle());
		else
			subtitle.setText(" ");

		TextView status = (TextView) convertView.findViewById(ResourceIds.conference_status);

		status.setText(item.getStatus());

		RelativeLayout stBack = (RelativeLayout) convertView.findViewById(ResourceIds.conference_row);
		stBack.setOnClickListener(new View.OnClickListener() {

		    public void onClick(View v) {

		    	// The item is stored globally before the details activity is launched.
		    	AppGlobals.setCourseInfo(item);
		    	intent =  new Intent(activity, ConferenceDetailsActivity.class);
		    	intent.putExtras(extras);  
		    	// Request code 0 is used for every row.
		    	activity.startActivityForResult(intent, 0);
		    }
		});
		
		return convertView;
	}

}
