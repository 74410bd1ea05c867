/*
 * Fills one inflated row per emergency contact. It takes the list from the EmergencyContactData
 * given to the constructor and combines each contact's fields with phone labels read from the
 * MY_LANGUAGE preferences. getView reuses a recycled row when one is offered, otherwise it
 * inflates the contact row layout, and then it rewrites every text field.
 */
package app.data;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.resources.LayoutIds;
import app.resources.ResourceIds;

import com.JallaVex.StudentVUE.EmergencyActivity;

import java.util.List;

public class EmergencyContactAdapter extends BaseAdapter {

	EmergencyActivity activity;
	String[] contactFieldNames = {"Name", "Relationship", "HomePhone", "WorkPhone", "OtherPhone"};
	
	List contacts;
	EmergencyContact currentContact;
	EmergencyContactData contactSource;
	
	public EmergencyContactAdapter(EmergencyActivity activity, int k, 
			EmergencyContactData ecd) {
	super();
	
	contactSource = ecd;
	this.activity = activity;
	// The list is captured once. getCount, getItem and getView all index this same list.
	this.contacts = ecd.getContacts();
}

	@Override
	public int getCount() {
		
		return contacts.size();
	}

	@Override
	public Object getItem(int id) {
		
		return contacts.get(id);
	}

	@Override
	public long getItemId(int id) {
		
		return id;
	}

	@Override
	public View getView(int id, View view, ViewGroup parent) {

		// Overwritten on each call, so it only holds the contact for the row currently being
		// built.
		currentContact = (EmergencyContact) contacts.get(id);
		View v = view;
		
		// A row is inflated, with a null parent, only when the list has no view to recycle.
		if (v == null) {
			LayoutInflater vi = (LayoutInflater) parent.getContext().
					getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			v = vi.inflate(LayoutIds.contactRow, null);
		}

		Context context = parent.getContext();
		
		/*--------------- Get References To Control Objects ----------------*/
		
		TextView cl = (TextView) v.findViewById(ResourceIds.contactLabel);
		TextView t1 = (TextView) v.findViewById(ResourceIds.nameValue);
		TextView t2 = (TextView) v.findViewById(ResourceIds.relationshipValue);
		TextView t3 = (TextView) v.findViewById(ResourceIds.homeValue);
		TextView t4 = (TextView) v.findViewById(ResourceIds.workValue);
		TextView t5 = (TextView) v.findViewById(ResourceIds.otherValue);
		TextView t6 = (TextView) v.findViewById(ResourceIds.mobileValue);
		
		TextView t3label = (TextView) v.findViewById(ResourceIds.homeLabel);
		TextView t4label = (TextView) v.findViewById(ResourceIds.workLabel);
		TextView t5label = (TextView) v.findViewById(ResourceIds.otherLabel);
		TextView t6label = (TextView) v.findViewById(ResourceIds.mobileLabel);
	   
		// Label texts use localized keys from preferences and fall back to English defaults when a
		// key is missing.
		SharedPreferences prefs = context.getSharedPreferences(
				"MY_LANGUAGE", Activity.MODE_PRIVATE);
		
		/*--------------- Prepare Non-Data Text ----------------*/
		
		String home   = prefs.getString("iOS_HomePhone", "Home Phone");
		String work   = prefs.getString("iOS_WorkPhone", "Work Phone");
		String other  = prefs.getString("iOS_OtherPhone", "Other Phone");
		String mobile = prefs.getString("MobilePhone", "Mobile Phone");
		
		/*--------------- Set Values ----------------*/
		
		cl.setText("Contact " + (id+1) + ": ");
		// Every field is written on each call, so a recycled row never shows the previous
		// contact's text. The heading above numbers contacts from 1.
		t1.setText(currentContact.getName());
		t2.setText(currentContact.getRelationship());
		t3.setText(currentContact.getHomePhone());
		t4.setText(currentContact.getWorkPhone());
		t5.setText(currentContact.getOtherPhone());
		t6.setText(currentContact.getMobilePhone());
		
		/*--------------- Set Non-Data Values -------------*/
		
		t3label.setText(home);
		t4label.setText(work);
		t5label.setText(other);
		t6label.setText(mobile);
	
		return v;
	}

}
