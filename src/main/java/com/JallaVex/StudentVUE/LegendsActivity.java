/*
 * Shows the attendance legend screen. The title, the Done button and the four legend labels for
 * tardy, absent, excused and activity all get localized text, and Done closes the screen.
 */
package com.JallaVex.StudentVUE;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import app.resources.LayoutIds;
import app.resources.ResourceIds;

public class LegendsActivity extends Activity {

	Button doneButton;
	TextView legendTitle;
	TextView tardyLabel, absentLabel, excusedLabel, activityLabel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(LayoutIds.legends);

		legendTitle = (TextView) findViewById(ResourceIds.title);
		doneButton = (Button) findViewById(ResourceIds.done_button);

		tardyLabel = (TextView) findViewById(ResourceIds.tardy_label);
		absentLabel = (TextView) findViewById(ResourceIds.absent_label);
		excusedLabel = (TextView) findViewById(ResourceIds.excused_label); 
		activityLabel = (TextView) findViewById(ResourceIds.activity_label);

		// localized messages
		SharedPreferences prefs = this.getSharedPreferences("MY_LANGUAGE", Context.MODE_PRIVATE);
		// Each label reads its key from the "MY_LANGUAGE" preferences and falls back to the
		// English text given here when that key has not been stored.
		String legendTitleLabel = prefs.getString("Legend", "Legend");
		String doneButtonLabel = prefs.getString("iOS_Done", "Done");
		String tardyLabelText = prefs.getString("AttTardy", "Tardy");
		String absentLabelText = prefs.getString("AttAbsent", "Absent");
		String excusedLabelText = prefs.getString("AttExcused", "Excused");
		String activityLabelText = prefs.getString("AttActivity", "Activity");

		legendTitle.setText(legendTitleLabel);
		doneButton.setText(doneButtonLabel);
		tardyLabel.setText(tardyLabelText);
		absentLabel.setText(absentLabelText);
		excusedLabel.setText(excusedLabelText);
		activityLabel.setText(activityLabelText);

		doneButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				// finish returns to whichever screen started this one, because nothing else is
				// launched here.
				finish();
			}
		});
	}
}
