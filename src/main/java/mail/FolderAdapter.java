/*
 * Binds each FolderInfo to a row inflated from layoutId, reusing convertView when the list offers
 * one. The row shows the folder's display label and its unread count. A tap stores the folder
 * through AppGlobals.setMailSettings and then asks the hosting SynergyMailMainFoldersActivity to
 * open the current folder. Labels come from that activity's fields, so the adapter only works
 * inside it.
 */
package mail;

import java.util.List;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.Fendanix.Modules.SynergyMail.SynergyMailMainFoldersActivity;

import app.data.AppGlobals;
import app.resources.ResourceIds;

/**
 * Rows of the mailbox folder list: the folder name and its unread count. Tapping a row makes it
 * the current folder and opens it.
 */
public class FolderAdapter extends ArrayAdapter<FolderInfo> {
    private final Activity activity;
    private final int layoutId;

    /**
     * The activity must be a SynergyMailMainFoldersActivity, because label() and the click handler
     * cast it and would throw ClassCastException otherwise.
     */
    public FolderAdapter(Activity activity, int layoutId, List<FolderInfo> folders, Bundle extras) {
        super(activity, layoutId, folders);
        this.activity = activity;
        this.layoutId = layoutId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            row = LayoutInflater.from(activity).inflate(layoutId, parent, false);
        }
        // A count of 0 shows as an empty cell rather than "0"; 3 shows "3".
        final FolderInfo folder = getItem(position);
        ((TextView) row.findViewById(ResourceIds.nameText)).setText(label(folder.name));
        ((TextView) row.findViewById(ResourceIds.valueText)).setText(folder.unreadCount > 0 ? String.valueOf(folder.unreadCount) : "");
        // A new listener is set on every bind, so a recycled row always opens the folder it shows
        // now. The folder is stored first so openCurrentFolder sees it as current.
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppGlobals.setMailSettings(folder);
                ((SynergyMailMainFoldersActivity) activity).openCurrentFolder();
            }
        });
        return row;
    }

    /** The built-in folders show under the folders screen's labels (Archive is the Trash). */
    private String label(String name) {
        SynergyMailMainFoldersActivity folders = (SynergyMailMainFoldersActivity) activity;
        // The two arrays pair by index and the match ignores case, so "archive" maps to
        // trashLabel. Any other name, such as a custom folder's, is shown unchanged.
        String[] names = {"Inbox", "Sent", "Draft", "Outbox", "Archive", "Alerts"};
        String[] labels = {folders.inboxLabel, folders.sentLabel, folders.draftsLabel, folders.outboxLabel, folders.trashLabel, folders.alertsLabel};
        for (int i = 0; i < names.length; i++) {
            if (names[i].equalsIgnoreCase(name)) {
                return labels[i];
            }
        }
        return name;
    }
}
