/*
 * When the year row is tapped, builds a popup whose entry 0 is the default year (the OrgzName
 * extra), followed by each org year name. It attaches a YearSelectListener that reloads attendance
 * for the chosen entry.
 */
package com.JallaVex.StudentVUE;

import android.view.View;

import app.data.AppGlobals;
import app.data.NameValueRecord;

import popup.PopupItem;
import popup.PopupList;

import java.util.ArrayList;
import java.util.List;

class YearPickerClickListener implements View.OnClickListener {

    YearPickerClickListener(AttendanceActivity activity, String schoolCode, String studentGuid) {
        this.activity = activity;
        this.schoolCode = schoolCode;
        this.studentGuid = studentGuid;
    }

    @Override
    public void onClick(View v) {

			PopupList yearsPopupList = new PopupList(activity);

        	activity.yearNames = new ArrayList<>();
			// Captured when the popup opens, so the selection listener can tell whether the pick
			// differs from the year that was showing.
			final String currentYear = activity.yearView.getText().toString(); 
			
			activity.yearNames.add(activity.extras.getString("OrgzName"));
			for (NameValueRecord nvr : (List<NameValueRecord>) activity.orgYears.getOrgYears()) {
				activity.yearNames.add(nvr.getName());
			}
			AppGlobals.measureColumnWidth(activity, activity.yearNames, false);

			/* Create Header for years list */
			yearsPopupList.addItem(new PopupItem(0, activity.extras.getString("OrgzName")));
			// Popup ids are 1 for org year index 0, 2 for index 1, and so on, which leaves 0 for
			// the default year.
			int i = 0;
        	while (i < activity.orgYears.getOrgYears().size()) {
            	int j = i + 1;
				yearsPopupList.addItem(new PopupItem(j, ((NameValueRecord) activity.orgYears.getOrgYears().get(i)).getName()));
            	i = j;
            }
			yearsPopupList.setListener(new YearSelectListener(YearPickerClickListener.this, currentYear));
            yearsPopupList.show(v); 
    }

    final AttendanceActivity activity;
    final String schoolCode;
    final String studentGuid;
}
