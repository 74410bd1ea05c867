/*
 * Builds a grid of attendance totals from five XML strings, creating a new view for each cell.
 * Positions 0 to 5 hold a blank cell followed by the icons for excused, unexcused, tardy, activity
 * and unexcused tardy. Position 6 is blank, and 7 to 11 show the five totals in that same icon
 * order on light gray. Position 12 shows the localized word for Total, and 13 to 17 repeat the
 * same five totals on gray. Each total is cut from its XML string between an opening tag and a
 * closing tag, so every string must contain its closing tag.
 */
package app.data;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import app.resources.DrawableIds;

import com.JallaVex.StudentVUE.DailyAttendSummaryactivity;

public class SummaryGridAdapter extends BaseAdapter{
	
	String activitiesXml, excusedXml, tardiesXml, unexcusedXml, unexcusedTardiesXml;
	DailyAttendSummaryactivity activity;
	/**
	 * Height in pixels given to each cell through GridView.LayoutParams.
	 */
	int rowHeight = 70;
	
	public SummaryGridAdapter(DailyAttendSummaryactivity a, int id, String activitiesXml, String excusedXml, String tardiesXml, String unexcusedXml, String unexcusedTardiesXml) {
	       
		this.activity = a;
		this.activitiesXml = activitiesXml;
		this.excusedXml = excusedXml;
		this.tardiesXml = tardiesXml;
		this.unexcusedXml = unexcusedXml;
		this.unexcusedTardiesXml  = unexcusedTardiesXml;
	}
	@Override
	public int getCount() {
		// The cell count is fixed: the layout depends on position, not on data, so the grid always
		// asks for positions 0 to 17.
		return 18;
	}

	@Override
	public Object getItem(int position) {
		return activitiesXml;
	}

	@Override
	public long getItemId(int position) {
		
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A new TextView is made on every call instead of reusing convertView, so no cell carries
		// content over from another position.
		TextView tv = new TextView(activity);
    	tv.setLayoutParams(new GridView.LayoutParams(LayoutParams.MATCH_PARENT, rowHeight));
    	ImageView imgView = new ImageView(activity);
    	imgView.setLayoutParams(new GridView.LayoutParams(LayoutParams.MATCH_PARENT, rowHeight));
		
		if (position == 0 || position == 6) {
			
				tv.setText("");
			
        	tv.setGravity(Gravity.CENTER);
        	if (position == 11) {
        		tv.setTextSize(8);
        		tv.setTypeface(Typeface.DEFAULT_BOLD);
            	tv.setBackgroundColor(Color.LTGRAY);
            	tv.setLayoutParams(new GridView.LayoutParams(LayoutParams.MATCH_PARENT, rowHeight));
        	}
           		
        	return tv;
		}
		
        else if(position == 1) {
        	// Icon cells center the drawable at its own size, without scaling it.
        	ImageView iv = new ImageView(activity);
	        iv.setAdjustViewBounds(true);
	        iv.setScaleType(ImageView.ScaleType.CENTER);
	        iv.setImageResource(DrawableIds.excusedIcon);

            return iv;
        }
        else if(position == 2) {
        	ImageView iv = new ImageView(activity);
	        iv.setAdjustViewBounds(true);
	        iv.setScaleType(ImageView.ScaleType.CENTER);
	        iv.setImageResource(DrawableIds.unexcusedIcon);
	        
            return iv;
        }
        else if(position == 3) {
        	ImageView iv = new ImageView(activity);
	        iv.setAdjustViewBounds(true);
	        iv.setScaleType(ImageView.ScaleType.CENTER);
	        iv.setImageResource(DrawableIds.tardyIcon);
	        

            return iv;
        }
        else if(position == 4) {
        	ImageView iv = new ImageView(activity);
	        iv.setAdjustViewBounds(true);
	        iv.setScaleType(ImageView.ScaleType.CENTER);
	        iv.setImageResource(DrawableIds.activityIcon);

            return iv;
        }
        else if(position == 5) {
        	ImageView iv = new ImageView(activity);
	        iv.setAdjustViewBounds(true);
	        iv.setScaleType(ImageView.ScaleType.CENTER);
	        iv.setImageResource(DrawableIds.unexcusedTardyIcon);


           return iv;
        }
      
        else if((position == 7 || position == 13)) {
        	
        	// The offset 14 is the length of "<TotalExcused>", so the text runs from just after
        	// the opening tag up to the closing tag. Example: "<TotalExcused>3</TotalExcused>"
        	// gives "3". If the closing tag is missing, indexOf returns -1 and substring throws
        	// StringIndexOutOfBoundsException.
        	tv.setText(excusedXml.substring((excusedXml.indexOf("<TotalExcused>")+ 14), excusedXml.indexOf("</TotalExcused>")));
        	tv.setGravity(Gravity.CENTER);
        	tv.setTextColor(Color.BLACK);
        	tv.setLayoutParams(new GridView.LayoutParams(LayoutParams.MATCH_PARENT, rowHeight));
        	tv.setTypeface(Typeface.DEFAULT_BOLD);
        	tv.setBackgroundColor(Color.LTGRAY);
        	
        	// Shows the same value as position 7. This copy sits in the Total row and is marked by
        	// the darker gray.
        	if (position == 13) {
        		tv.setBackgroundColor(Color.GRAY);
        	}
            return tv;
            
        }

        else if((position == 8 || position == 14)) {
        	
        	// 16 is the length of "<TotalUnexcused>". The value is cut the same way as the excused
        	// total.
        	tv.setText(unexcusedXml.substring((unexcusedXml.indexOf("<TotalUnexcused>")+16), unexcusedXml.indexOf("</TotalUnexcused>")));
        	tv.setGravity(Gravity.CENTER);
        	tv.setBackgroundColor(Color.LTGRAY);
        	tv.setTypeface(Typeface.DEFAULT_BOLD);
        	tv.setLayoutParams(new GridView.LayoutParams(LayoutParams.MATCH_PARENT, rowHeight));
        	tv.setTextColor(Color.BLACK);
        	if (position == 14) {
        		tv.setBackgroundColor(Color.GRAY);
        	}
        	return tv;
        }
        else if((position == 9 || position == 15)) {
        	
        	// 14 is the length of "<TotalTardies>".
        	tv.setText(tardiesXml.substring((tardiesXml.indexOf("<TotalTardies>")+14), tardiesXml.indexOf("</TotalTardies>")));
        	tv.setGravity(Gravity.CENTER);
        	tv.setLayoutParams(new GridView.LayoutParams(LayoutParams.MATCH_PARENT, rowHeight));
        	tv.setBackgroundColor(Color.LTGRAY);
        	tv.setTypeface(Typeface.DEFAULT_BOLD);
        	tv.setTextColor(Color.BLACK);
        	
        	if (position == 15) {
        		tv.setBackgroundColor(Color.GRAY);
        	}
        	return tv;
        }
      
        else if((position == 10 || position == 16)) {
        	
        	// 17 is the length of "<TotalActivities>".
        	tv.setText(activitiesXml.substring((activitiesXml.indexOf("<TotalActivities>")+17), activitiesXml.indexOf("</TotalActivities>")));
        	
        	tv.setGravity(Gravity.CENTER);
        	tv.setLayoutParams(new GridView.LayoutParams(LayoutParams.MATCH_PARENT, rowHeight));
        	tv.setBackgroundColor(Color.LTGRAY);
        	tv.setTypeface(Typeface.DEFAULT_BOLD);
        	tv.setTextColor(Color.BLACK);
        	if (position == 16) {
        		tv.setBackgroundColor(Color.GRAY);
        	}
        	 return tv;
        }

        else if((position == 11 || position == 17)) {
        	
        	// 23 is the length of "<TotalUnexcusedTardies>".
        	tv.setText(unexcusedTardiesXml.substring((unexcusedTardiesXml.indexOf("<TotalUnexcusedTardies>")+23), unexcusedTardiesXml.indexOf("</TotalUnexcusedTardies>")));
        	tv.setGravity(Gravity.CENTER);
        	tv.setBackgroundColor(Color.LTGRAY);
        	tv.setLayoutParams(new GridView.LayoutParams(LayoutParams.MATCH_PARENT, rowHeight));
        	tv.setTypeface(Typeface.DEFAULT_BOLD);
        	tv.setTextColor(Color.BLACK);
        	if (position == 17) {
        		tv.setBackgroundColor(Color.GRAY);
        	}
        	return tv;
        }
        
        else if(position == 12) {

        	// The label comes from the MY_LANGUAGE preferences under the key Total, falling back
        	// to the English word when no translation is stored.
        	SharedPreferences prefs = parent.getContext().getSharedPreferences("MY_LANGUAGE", 0);
	        String sTotal = prefs.getString("Total", "Total");

        	tv.setText(sTotal);
        	tv.setLayoutParams(new GridView.LayoutParams(LayoutParams.MATCH_PARENT, rowHeight));
        	tv.setGravity(Gravity.CENTER);
        	tv.setTypeface(Typeface.DEFAULT_BOLD);
        	tv.setTextSize(10);
        	tv.setTextColor(Color.BLACK);
        	tv.setBackgroundColor(Color.TRANSPARENT);
        	
        	return tv;
        }
        else if(position == 18) {

        	tv.setText("");
        	tv.setLayoutParams(new GridView.LayoutParams(LayoutParams.MATCH_PARENT, rowHeight));
        	tv.setGravity(Gravity.CENTER);
        	tv.setBackgroundColor(Color.GRAY);
        	return tv;
        }
        
		 return convertView;

	}

}
