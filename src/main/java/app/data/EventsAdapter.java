/*
 * Binds EventItem objects to rows that show a short date-and-text line and an icon, and sends row
 * clicks to an EventsFragment. The date is cut at its first 'T' and the text at its first comma. A
 * non-empty message id selects a new or old message icon; otherwise the section name selects the
 * icon. A click opens that message, opens a message with a null id when there is content but no
 * message id, or else opens the section.
 */
package app.data;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.events.EventsFragment;
import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.ResourceIds;

import com.JallaVex.StudentVUE.EventsActivity;

import java.util.List;

public class EventsAdapter extends BaseAdapter {
    List events;
	EventsFragment listener;
	EventsActivity activity;

    /**
     * items is stored as given; getView casts each element to EventItem.
     */
    public EventsAdapter(EventsFragment context, EventsActivity a, int lID, List items) {
	    listener = context;
	    activity = a;
	    events = items;
    }
	
	public int getCount()
	{
		return this.events.size();
	}
		
	public Object getItem(int i)
	{
		return this.events.get(i);
	}
		
	public long getItemId(int i)
	{
		return i;
	}
		
	public View getView(int i, View v, ViewGroup p)
	{
		//Get Event
	    final EventItem item = (EventItem) this.events.get(i);

	    //Get View
	    if (v == null) 
	    {	        
	        // A row view is inflated only when the list offers none to recycle.
	        LayoutInflater vi = (LayoutInflater)p.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        v = vi.inflate(LayoutIds.event_list_row, null);
	    } 
	    
	    //Find text views
	    TextView t1label = (TextView) v.findViewById(ResourceIds.t1label);
	    TextView t2label = (TextView) v.findViewById(ResourceIds.t2label);
	    final ImageView iconView = (ImageView) v.findViewById(ResourceIds.row_icon);
	    
		String student;
		String detailText;
		
		// The 'T' must come after the first character to be cut, so "abcTxyz" becomes "abc: ".
		// With no such 'T', the date is used unchanged and without the ": " separator, and a null
		// date is joined in as the text "null".
		if(item.getDate()!=null && item.getDate().indexOf("T")>0){
			student = item.getDate().substring(0,item.getDate().indexOf("T")) + ": ";
		}else{
			student = item.getDate();
		}
		
		// "Grades posted, see details" becomes "Grades posted"; text with no comma, or a comma at
		// index 0, is shown whole.
		if(item.getText()!=null && item.getText().indexOf(",")>0){
			detailText = student + item.getText().substring(0, item.getText().indexOf(","));
		}else{
			detailText = student + item.getText();
		}
		
		t1label.setText(detailText);
		
		//Add appropriate image to icon
		String iconStr = item.getSection();
		final String status = item.getMessageId();
		
		// A message id takes priority over the section when choosing the icon.
		if(status!=null && !status.isEmpty()){
			if (item.isNew()) {
				iconView.setImageResource(DrawableIds.icon_eventmsg_new);
			} else {
				iconView.setImageResource(DrawableIds.icon_eventmsg_old);
			}
		}else{//check icon
				
			// When there is no message id, the section must be non-null, or this call throws.
			if(iconStr.equalsIgnoreCase("StudentInfo")){
				iconView.setImageResource(DrawableIds.icon_home_newsfeed);
			}else if(iconStr.equalsIgnoreCase("Attendance")){
				iconView.setImageResource(DrawableIds.icon_home_attendace);
			}else if(iconStr.equalsIgnoreCase("Health")){
				iconView.setImageResource(DrawableIds.icon_home_health);
			}else if(iconStr.equalsIgnoreCase("Discipline")){
				iconView.setImageResource(DrawableIds.icon_home_discipline);
			}else if(iconStr.equalsIgnoreCase("ClassSchedule")){
				iconView.setImageResource(DrawableIds.icon_home_classes);
			}else if(iconStr.equalsIgnoreCase("SchoolCalendar")){
				iconView.setImageResource(DrawableIds.icon_home_calendar);
			}else if(iconStr.equalsIgnoreCase("Grades")){
				iconView.setImageResource(DrawableIds.icon_home_grades);
			}else if(iconStr.equalsIgnoreCase("CourseHistory")){
				iconView.setImageResource(DrawableIds.icon_home_coursehistory);
			}else if(iconStr.equalsIgnoreCase("CourseRequest")){
				iconView.setImageResource(DrawableIds.icon_home_courserequests);
			}else if(iconStr.equalsIgnoreCase("Conference")){
				iconView.setImageResource(DrawableIds.icon_home_conferences);
			}else if(iconStr.equalsIgnoreCase("GB")){
				iconView.setImageResource(DrawableIds.icon_home_grades);
			}else if(iconStr.equalsIgnoreCase("blank")){
				iconView.setImageResource(DrawableIds.icon_home);
			}else if(iconStr.equalsIgnoreCase("")){
				// An empty section shows an arrow, and an unknown section clears the image so a
				// recycled row does not keep its old icon.
				iconView.setImageResource(DrawableIds.blue_arrow);
			}else{
				iconView.setImageDrawable(null);
			}
		}
		
		final String section = item.getSection();
		
		// A new listener replaces the old one on every bind, so a recycled view acts on its
		// current item.
		v.setOnClickListener(new View.OnClickListener() {
			 
            @Override
            public void onClick(View v) {
		    	
            	if(status != null && !status.isEmpty()){
            		listener.openMessage(item.getMessageId());

		    	}else if(item.getContent()!= null && !item.getContent().isEmpty()){
		    		listener.openMessage(null);
		    		
		    	}else{
		    			    		
		    		// Only sections reach this branch, for items with neither a message id nor
		    		// content.
		    		listener.openSection(section, null, true);
		    		
		    	}

            }
        });
		
		return v;
	}
}
