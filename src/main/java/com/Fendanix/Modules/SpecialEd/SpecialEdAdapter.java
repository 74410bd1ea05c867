/*
 * Supplies ListView rows for the Special Ed screen from a list of SpecialEdItem objects, showing
 * each title and subtitle on alternating backgrounds. A row whose item has a non-empty attachment
 * gets an attachment icon, an arrow and a DocumentClickListener. That listener leads back to
 * SpecialEdActivity.downloadDocument.
 */
package com.Fendanix.Modules.SpecialEd;

import app.specialed.SpecialEdItem;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.ResourceIds;

public class SpecialEdAdapter extends BaseAdapter {
    SpecialEdActivity activity;
    ArrayList items;
    Bundle extras;
    
    public SpecialEdAdapter(SpecialEdActivity activity, ArrayList items, Bundle extras) {
        this.activity = activity;
        this.items = items;
        this.extras = extras;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // Each entry is cast to SpecialEdItem, so the list must hold only that type; a recycled
        // row view is reused when one is given.
        SpecialEdItem item = (SpecialEdItem)items.get(position);
        View v = view;

        if (v == null) {
            LayoutInflater vi = (LayoutInflater)parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(LayoutIds.specialEdRow, null);
        }
        TextView tv = (TextView)v.findViewById(ResourceIds.nameText);
        tv.setText(item.title);

        TextView tv2 = (TextView)v.findViewById(ResourceIds.detailText);
        tv2.setText(item.subtitle);
        RelativeLayout parentRow = (RelativeLayout) v.findViewById(ResourceIds.rowLayout);
        // Position 0 counts as even, so rows run rowEven, rowOdd, rowEven and so on.
        if (position % 2 != 0)
        {
            parentRow.setBackgroundResource(DrawableIds.rowOdd);
        }
        else
        {
            parentRow.setBackgroundResource(DrawableIds.rowEven);
        }
        ImageView arrow = (ImageView)v.findViewById(ResourceIds.arrowImage);
        // The arrow is hidden and the click listener cleared on every call, because a recycled
        // view may still carry them from an attachment row; only the branch below restores them.
        arrow.setVisibility(View.INVISIBLE);
        parentRow.setOnClickListener(null);
        ImageView icon = (ImageView)v.findViewById(ResourceIds.attachmentImage);
        // Null and empty attachments both get the no-attachment icon and leave the row
        // unclickable.
        if (item.attachment != null){
            if (item.attachment.length() > 0) {
                icon.setImageResource(DrawableIds.attachment);
                arrow.setVisibility(View.VISIBLE);

                RelativeLayout layout = (RelativeLayout)v.findViewById(ResourceIds.attachmentLayout);
                parentRow.setOnClickListener(new DocumentClickListener(this, item));
            }
            else {
                icon.setImageResource(DrawableIds.noAttachment);
            }
        }
        else {
            icon.setImageResource(DrawableIds.noAttachment);
        }
        return v;
    }
}
