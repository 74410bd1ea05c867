/*
 * Binds MailMessage items from the list given at construction into recycled row views and wires
 * each row to open the detail screen. The tapped message is handed over through AppGlobals rather
 * than the intent, while the bundle passed to the constructor is copied into every launch intent.
 */
package app.mail;

import java.util.List;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.JallaVex.StudentVUE.Messages.MessagesDetailsActivity;

import app.data.AppGlobals;
import app.resources.DrawableIds;
import app.resources.ResourceIds;
import mail.MailMessage;

/**
 * Rows of the message list: subject, sender and date, with a new-message icon while unread.
 * Tapping a row opens the message (request code 52).
 */
public class MessageAdapter extends ArrayAdapter<MailMessage> {
    private final Activity activity;
    private final int layoutId;
    private final Bundle extras;

    public MessageAdapter(Activity activity, int layoutId, List messages, Bundle extras) {
        super(activity, layoutId, messages);
        this.activity = activity;
        this.layoutId = layoutId;
        this.extras = extras;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            // Inflated against the parent without attaching, so the row gets the list's layout
            // parameters while the list view adds it itself.
            row = LayoutInflater.from(activity).inflate(layoutId, parent, false);
        }
        final MailMessage message = getItem(position);
        ((TextView) row.findViewById(ResourceIds.subjectText)).setText(message.getSubject());
        ((TextView) row.findViewById(ResourceIds.fromValue)).setText(message.getFrom());
        ((TextView) row.findViewById(ResourceIds.dateText)).setText(message.getBeginDateText());
        ((ImageView) row.findViewById(ResourceIds.mailIcon)).setImageResource(message.isRead() ? DrawableIds.icon_eventmsg_old : DrawableIds.icon_eventmsg_new);
        // Set on every bind, since a recycled row would otherwise keep the listener, and the
        // message, of the position it showed before.
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stored before the activity starts; the intent carries only the shared extras,
                // not the message.
                AppGlobals.setCacheHelper(message);
                Intent intent = new Intent(activity, MessagesDetailsActivity.class);
                intent.putExtras(extras);
                activity.startActivityForResult(intent, 52);
            }
        });
        return row;
    }
}
