/*
 * Lists students, each row showing the name, the organization, a photo decoded from Base64 text
 * and the date of the first event. Both click handlers find the student again by matching the name
 * shown in the row, ignoring case, against every item. They then copy that student's fields into
 * the bundle given to the constructor and start the next screen with it. The events button also
 * hands the student's event list to AppGlobals before starting.
 */
package app.data;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.ResourceIds;

import com.JallaVex.StudentVUE.EventsActivity;
import com.JallaVex.StudentVUE.NavigationActivity;
import com.JallaVex.StudentVUE.StudentListActivity;

import java.util.List;

/**
 * One row per AppSettings. The row's button opens EventsActivity, and tapping the row itself
 * opens NavigationActivity. Both start with request code 1.
 */
public class StudentListAdapter extends BaseAdapter {

	
    private List items; 
    StudentListActivity activity;
    /**
     * Shared by both click handlers and reassigned on each click, so it only holds the intent of
     * the latest click.
     */
    Intent intent;
	/**
	 * The same bundle is written on every click and no key is ever removed, so a key set by an
	 * earlier click stays until a later click overwrites it.
	 */
	Bundle extras;
    
	public StudentListAdapter(StudentListActivity a, int id, List events, Bundle b) {
       
       items = events;     
       this.activity = a; 
       this.extras = b; 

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
           // Every item must be an AppSettings, or this cast throws.
           AppSettings child = (AppSettings)items.get(position);        
           
           if (v == null) {
               LayoutInflater vi;
               vi = LayoutInflater.from(parent.getContext());
               v = vi.inflate(LayoutIds.studentListRow, null);

           }

           
           final TextView  nameView = (TextView) v.findViewById(ResourceIds.childName);
           nameView.setText(child.getChildName());
           
           final TextView  orgzView = (TextView) v.findViewById(ResourceIds.orgName);
           orgzView.setText(child.getOrganizationName());

     
           final Button btnEvents = (Button) v.findViewById(ResourceIds.eventsButton);
           btnEvents.setText(activity.showEventsLabel);
           
           final TextView  eventStartView = (TextView) v.findViewById(ResourceIds.eventStart);
           
           // Show the first event, cut at the first comma
           if (child.getEvents() != null && child.getEvents().size() > 0) {
        	   EventItem event = (EventItem)child.getEvents().get(0);
        	   // The check uses > 0, so a date with no comma, or with a comma at index 0, is shown
        	   // whole. Example: "Mon 3/4, 8:00 AM" has its first comma at index 7, so
        	   // substring(0, 7) shows "Mon 3/4".
        	   if (event.getDate().indexOf(",") > 0) {
        		   eventStartView.setText(event.getDate().substring(0, (event.getDate().indexOf(","))));
        	   }
        	   else {
        		   eventStartView.setText(event.getDate());
        	   }
           }
           else {
        	   // Cleared when there are no events, so a recycled row does not keep another
        	   // student's date.
        	   eventStartView.setText("");
           }
           btnEvents.setOnClickListener(new View.OnClickListener() {
   			public void onClick(View v) {

				intent = new Intent(activity, EventsActivity.class);
				// The student is found by the displayed name, not by position. Two students whose
				// names match ignoring case both resolve to the first of them in the list. If no
				// name matches, the bundle is sent with whatever it already holds.
				String strName = nameView.getText().toString();
				for (int index=0; index < items.size(); index++){
					AppSettings child = (AppSettings)items.get(index);
					if (child.getChildName().equalsIgnoreCase(strName)){
						
						// The events travel through AppGlobals, not through the bundle.
						AppGlobals.setEvents(child.getEvents());
						extras.putString("ChildName", child.getChildName());
						extras.putString("OrgzName", child.getOrganizationName());
						extras.putString("Grade", child.getGrade());
						extras.putInt("ChildId", child.getChildId());
						extras.putString("Image", child.getImage());
						extras.putString("OrgYearGU", child.getOrganizationId());
						extras.putString("ChildPermID", child.getPermId());
						
						break;
					}
				}
				intent.putExtras(extras);
				activity.startActivityForResult(intent, 1);

   			}
           });
           
           ImageView imageView = (ImageView) v.findViewById(ResourceIds.childImage);
           String imageString = child.getImage();
           // A null or empty string shows the default image. Otherwise the text is Base64-decoded
           // and then decoded as a bitmap. BitmapFactory.decodeByteArray returns null for bytes it
           // cannot read, which leaves the image view empty.
           if (imageString != null && !imageString.equalsIgnoreCase("")) {
        	    byte[] decodedString = Base64.decode(imageString, Base64.DEFAULT);
        	    Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
        	    imageView.setImageBitmap(decodedByte);         
           }
           else {
        	   imageView.setImageResource(DrawableIds.defaultChildImage);
           }
           
          RelativeLayout rl = (RelativeLayout) v.findViewById(ResourceIds.childRow);
          // A tap on the row does the same name lookup as the events button. It also passes the
          // detention hours, and it does not set the events in AppGlobals.
          rl.setOnClickListener(new View.OnClickListener() {
  			public void onClick(View v) {

				intent = new Intent(activity, NavigationActivity.class);
				String strName = nameView.getText().toString();
				for (int index=0; index < items.size(); index++){
					AppSettings child = (AppSettings)items.get(index);
					if (child.getChildName().equalsIgnoreCase(strName)){
						
						extras.putString("ChildName", child.getChildName());
						extras.putString("OrgzName", child.getOrganizationName());
						extras.putString("Grade", child.getGrade());
						extras.putInt("ChildId", child.getChildId());
						extras.putString("Image", child.getImage());
						extras.putString("OrgYearGU", child.getOrganizationId());
						extras.putString("ChildPermID", child.getPermId());
						extras.putString("DiscDetHoursServed", child.getDetentionHoursServed());
						extras.putString("DiscDetHoursTotal", child.getDetentionHoursTotal());
						
						
						break;
					}
				}
				intent.putExtras(extras);
				activity.startActivityForResult(intent, 1);

  			}
          });
       
              
        
         return v;
    }
   
}
