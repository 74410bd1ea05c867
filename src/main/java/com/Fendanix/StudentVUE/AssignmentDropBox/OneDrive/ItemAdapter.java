package com.Fendanix.StudentVUE.AssignmentDropBox.OneDrive;

import android.app.Activity;
import android.widget.ArrayAdapter;

/**
 * The drive grid's cells (ItemEntry), one text cell per item.
 */
public class ItemAdapter extends ArrayAdapter<ItemEntry> {

    public ItemAdapter(Activity activity) {
        super(activity, android.R.layout.simple_list_item_1);
    }
}
