/*
 * Fills a list with one row per staff member taken from a ClassResult, showing the name, email and
 * title along with call and mail buttons. The constructor takes the staff list out of the group
 * once, so getCount, getItem and getView all read that same list. Each getView call first resets
 * the row's recycled state and picks its background by position parity. It shows the phone button
 * only for a non-empty phone, and the mail button only for a non-empty email outside debug mode.
 */
package app.data;

import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.resources.BackgroundRes;
import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.ResourceIds;

import com.Fendanix.Modules.SynergyMail.MailSender;
import com.JallaVex.StudentVUE.SchoolStaffListActivity;

import java.util.List;

public class SchoolStaffAdapter extends BaseAdapter{

	/**
	 * Untyped list from staffGroup.getStaffList(). getView casts each element to StaffMember.
	 */
	List members;
	ClassResult staffGroup;
	SchoolStaffListActivity activity;
	String[] labels = {
	        "Name",
	        "EMail",
	        "Phone",
	        "Title",
	        "Extn"
	    };
	
	public SchoolStaffAdapter(SchoolStaffListActivity activity, int id, ClassResult group) {
	       
	       staffGroup = group;     
	       this.activity = activity; 
	       members = staffGroup.getStaffList();
	       
	    }
	
	@Override
	 public int getCount() {
	        return members.size();
	    }

	 @Override
	    public Object getItem(int position) {
	        return members.get(position);
	    }

	@Override
	    public long getItemId(int position) {
	        return position;
	    }
	 @Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	    	   View v = convertView;
	    	   
	    	   final StaffMember  staffMember = (StaffMember)members.get(position);
	     
	           if (v == null) {
	               LayoutInflater vi;
	               vi = LayoutInflater.from(parent.getContext());
	               v = vi.inflate(LayoutIds.staffRow, null);
	   
	           }
	           RelativeLayout rl = (RelativeLayout) v.findViewById(ResourceIds.staffRowLayout);
	           // Alternating background: positions 1, 3 and 5 get the odd-row resource, and 0, 2
	           // and 4 get the even one. Both branches set it because a recycled row may still
	           // carry the other color.
	           if(position % 2 != 0) {
	               
	               rl.setBackgroundResource(BackgroundRes.oddRow);
	           } else {
	               
	               rl.setBackgroundResource(BackgroundRes.evenRow);
	           }
	           
	           
	           final TextView  nameView = (TextView) v.findViewById(ResourceIds.staffName);
	           final TextView  emailView = (TextView) v.findViewById(ResourceIds.staffEmail);
	           final TextView  titleView = (TextView) v.findViewById(ResourceIds.staffTitle);

	           final ImageButton phoneButton = (ImageButton) v.findViewById(ResourceIds.phoneButton);
	           final ImageButton mailButton = (ImageButton) v.findViewById(ResourceIds.mailButton);
	           
	           // Both buttons are hidden at the start of every call, since a recycled row may
	           // still show the buttons of a member who had a phone or an email.
	           phoneButton.setVisibility(View.INVISIBLE);
	           mailButton.setVisibility(View.INVISIBLE);
	          
	           SharedPreferences prefs = parent.getContext().getSharedPreferences("MY_LANGUAGE", 0);
		        String sPhone = prefs.getString("iOS_Phone", "Phone");
		        String sEmail = prefs.getString("iOS_email", "Email");

	           nameView.setText(staffMember.getName());
	           // getEmail, getPhone and getTitle must not return null, because length() is called
	           // on each. StaffMember starts all three as the empty string.
	           if (staffMember.getEmail().length() > 0){
	        	   emailView.setText(staffMember.getEmail());
	           }
	           else{
	        	   emailView.setText("");
	           }
	           if (staffMember.getPhone().length() > 0){
	        	   phoneButton.setVisibility(View.VISIBLE);
	        	   phoneButton.setBackgroundResource(DrawableIds.phoneIcon);
	        	   
	        	   phoneButton.setOnClickListener(new View.OnClickListener() {
		           	    @Override
		           	    public void onClick(View v) {
		           	    	
		           	    	// staffMember is final, so this listener dials the member bound in
		           	    	// this call, whatever row the view is later reused for.
		           	    	AppGlobals.callPhone(staffMember.getPhone(), activity);
		           	      
		           	    }
		           	});
	           }
	           // In debug mode the mail button stays hidden even for a member who has an address.
	           if (staffMember.getEmail().length() > 0 && !AppGlobals.isDebugMode()){
	        	 
	        		  mailButton.setVisibility(View.VISIBLE);
	        	 
	        	  
	        	   mailButton.setOnClickListener(new View.OnClickListener() {
		           	    
		           	    public void onClick(View v) {
		           	    	
		           	    	// Fall back to the activity when the mail module cannot send
		           	    	if (!MailSender.sendMail(activity, AppGlobals.getSelectedSort(), staffMember.getEmail())) {
		           	    		// The activity is handed the whole member with two empty strings
		           	    		// whenever MailSender.sendMail returns false.
		           	    		activity.composeMail(staffMember, "", ""); 
		           	    	}
		           	    }
		           	});
	           }
	           
	           if (staffMember.getTitle().length() > 0){
	        	   titleView.setText(staffMember.getTitle());
	           }
	          
	           else{
	        	   titleView.setText("");
	           }
	        return v;
	    }    
}
