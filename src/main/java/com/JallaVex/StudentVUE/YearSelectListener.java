/*
 * Handles a pick from the year popup by updating the label and the activity's currentYear. Only
 * when the pick differs from the year shown when the popup opened does it show a new progress
 * dialog and start a fetch thread for that year.
 */
package com.JallaVex.StudentVUE;

import android.app.ProgressDialog;

import app.data.NameValueRecord;

import popup.PopupItem;
import popup.PopupList;

import java.util.List;

class YearSelectListener implements PopupList.ActionMenuListener {

    YearSelectListener(YearPickerClickListener picker, String currentYear) {
        this.picker = picker;
        this.currentYearText = currentYear;
    }

    @Override
    public void onItemClick(PopupList list, int id, int position) {

        PopupItem year = list.getItem(id);
        picker.activity.yearView.setText(year.getTitle());
       	picker.activity.currentYear = year.getTitle();

       	if (!currentYearText.equalsIgnoreCase(year.getTitle())) {
            /* Repopulate list with data from year specified */
			picker.activity.ringProgressDialog = ProgressDialog.show(picker.activity, picker.activity.loadingTitle, " ", true, false);
            picker.activity.ringProgressDialog.show();
   
	    	// Entry 0 is the default year and uses the plain attendance call. Other entries look
	    	// up the year's GUID by name, taking the first case-insensitive match.
	    	if (id == 0){	   		
	    		new Thread(new FetchAttendanceTask(YearSelectListener.this)).start();
	    	}
	    	else {
                String orgYearGUIdString = "";
	  			for (NameValueRecord nvrObj: (List<NameValueRecord>) picker.activity.orgYears.getOrgYears()) {
	  				if (nvrObj.getName().equalsIgnoreCase(year.getTitle())) {
                        orgYearGUIdString = nvrObj.getValue();
	               		break;
	               	}
	   			}
	    		// For ChildId 12 the text is
	    		// <Parms><ChildIntID>12</ChildIntID><OrgYearGU>...</OrgYearGU></Parms>, with the
	    		// GUID in place of the dots.
	    		String parmsXml = "<Parms><ChildIntID>" + picker.activity.extras.getInt("ChildId") + "</ChildIntID><OrgYearGU>" + orgYearGUIdString + "</OrgYearGU></Parms>";    		
	    		new Thread(new FetchAttendanceForYearTask(YearSelectListener.this, parmsXml)).start();	    		
	    	}
       	}
    }   

    final YearPickerClickListener picker;
    final String currentYearText;
}
