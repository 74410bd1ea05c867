/*
 * Shows a reminder's text taken from the launching intent. When OK is tapped, it cancels the
 * matching ReminderReceiver alarm broadcast and closes.
 */
package com.JallaVex.StudentVUE;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.data.ReminderReceiver;

import app.resources.ResourceIds;
import app.resources.LayoutIds;

public class ReminderActivity extends Activity {
	private String reminderText;
	
	private Integer reminderId;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.reminder);
        
        // The intent must carry extras, or getExtras() returns null and this throws. A missing
        // reminderID makes getInt return 0.
        reminderText = getIntent().getExtras().getString("reminderText");
        reminderId = getIntent().getExtras().getInt("reminderID");
        
        TextView reminder = (TextView)findViewById(ResourceIds.reminder_text);
        
        reminder.setText(reminderText);
        
        Button okButton = (Button)findViewById(ResourceIds.ok_button);
        
        okButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
		    	  Intent intent = new Intent(getBaseContext(), ReminderReceiver.class);

		    	  // To cancel, this PendingIntent has to match the one used to schedule the alarm:
		    	  // same request code (reminderId) and an equivalent intent to ReminderReceiver.
		    	  // Extras do not count in that match.
		    	  PendingIntent sender = PendingIntent.getBroadcast(getBaseContext(), reminderId, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

		    	  AlarmManager am = (AlarmManager)getSystemService(ALARM_SERVICE);

		    	  // If no alarm matches, cancel has no effect.
		    	  am.cancel(sender);
				
		    	  // Closes only after the cancel, whether or not an alarm matched.
		    	  finish();			
			}
		});
	}
}
