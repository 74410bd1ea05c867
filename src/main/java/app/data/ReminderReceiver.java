package app.data;

import android.content.Context;
import android.content.Intent;

import com.JallaVex.StudentVUE.ReminderActivity;

/**
 * Receives a calendar reminder's alarm and shows the reminder (ReminderActivity) with the text
 * and id the alarm carries.
 */
public class ReminderReceiver extends BaseReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent reminder = new Intent(context, ReminderActivity.class);
        if (intent.getExtras() != null) {
            reminder.putExtras(intent.getExtras());
        }
        reminder.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(reminder);
    }
}
