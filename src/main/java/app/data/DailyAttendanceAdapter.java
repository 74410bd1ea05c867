/*
 * Turns a list of attendance entries into list rows that each show a name, a reason and an icon.
 * The list view sizes itself from getCount and asks getView for each visible position. getView
 * reuses the recycled row it is handed when there is one, and inflates a new row otherwise. The
 * constructor keeps the list it is given as the same object, so getCount and getView read any
 * later changes made to that list.
 */
package app.data;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.ResourceIds;

import com.JallaVex.StudentVUE.DailyAttendactivity;

import java.util.List;

public class DailyAttendanceAdapter extends BaseAdapter {

	
    /**
     * Untyped list. getView casts each element to AttendanceEntry, so any element of another type
     * throws ClassCastException.
     */
    private List items; 
    DailyAttendactivity activity;
    
	Bundle extras;
    
	public DailyAttendanceAdapter(DailyAttendactivity a, int id, List events, Bundle b) {
       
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
        // The id is just the position: the entry at position 3 has id 3.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	   View v = convertView;
           AttendanceEntry child = (AttendanceEntry)items.get(position);        
           
           if (v == null) {
               LayoutInflater vi;
               vi = LayoutInflater.from(parent.getContext());
               v = vi.inflate(LayoutIds.attendanceRow, null);

           }
           
           // A recycled row still holds the previous entry's text, so both text views are set on
           // every call, not only for newly inflated rows.
           TextView  nameView = (TextView) v.findViewById(ResourceIds.attendanceName);
           nameView.setText(child.getName());
           
           TextView  reasonView = (TextView) v.findViewById(ResourceIds.attendanceReason);
           reasonView.setText(child.getReason());
           
         
           
           // Pick the icon by its file name, or by the reason when no icon is given
           ImageView imgView = (ImageView) v.findViewById(ResourceIds.attendanceIcon);
           // Cleared before the checks so that a recycled row does not keep the icon of the entry
           // it showed before.
           imgView.setImageDrawable(null);
           // Icon names are compared ignoring case, and both tardy file names map to the tardy
           // icon. An unmatched name or reason leaves the row with no icon.
           if (child.getIconName() != null) {
        	   
        	   if (child.getIconName().equalsIgnoreCase("icon_activity.gif")) {
        		   imgView.setImageResource(DrawableIds.activityIcon);
        	   }
        	   
        	   else if (child.getIconName().equalsIgnoreCase("icon_excused.gif")) {
        		   imgView.setImageResource(DrawableIds.excusedIcon);
        	   }
        	   
 	   		   else if (child.getIconName().equalsIgnoreCase("icon_unexcused.gif")) {
 	   			 imgView.setImageResource(DrawableIds.unexcusedIcon);
 	   		   }
	   		     
	   		   else if (child.getIconName().equalsIgnoreCase("icon_unxtardy.gif") || child.getIconName().equalsIgnoreCase("icon_tardy.gif")) {
	   			 imgView.setImageResource(DrawableIds.tardyIcon);
	   		   }
	   		  
           }
           
           else {
        	   
        	   // Reached only when the icon name is null. For example, a null icon name with the
        	   // reason "tardy" gets the tardy icon, because case is ignored. getReason must not
        	   // return null here, or equalsIgnoreCase throws NullPointerException.
        	   if (child.getReason().equalsIgnoreCase("Activity")) {
        		   
        		   imgView.setImageResource(DrawableIds.activityIcon);
        	   }
        	   else if (child.getReason().equalsIgnoreCase("Tardy")) {
        		    imgView.setImageResource(DrawableIds.tardyIcon);
        	   }
        	   
 	   		   else if (child.getReason().equalsIgnoreCase("Excused")) {
 	   			   imgView.setImageResource(DrawableIds.excusedIcon);
 	   		   }
	   		     
	   		   else if (child.getReason().equalsIgnoreCase("Absent")) {
	   			   imgView.setImageResource(DrawableIds.unexcusedIcon);
	   		   }
           }      
        
         return v;
    }
   
}
