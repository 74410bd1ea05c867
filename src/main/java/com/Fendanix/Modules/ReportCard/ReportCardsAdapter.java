/*
 * Supplies the rows of the report card period list. Each row shows the period name with its end
 * date and a description, takes an alternating background by position, and shows an icon that
 * tells whether a document is attached. Rows with a document get a click listener that calls
 * ReportCardsItemListActivity.openDocument with the item's documentGu.
 */
package com.Fendanix.Modules.ReportCard;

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

public class ReportCardsAdapter extends BaseAdapter {

    Bundle extras;
    ReportCardsItemListActivity activity;
    /**
     * Raw list; every element must be a ReportCardItem, or the cast in getView throws
     * ClassCastException.
     */
    ArrayList reportCards;

    public ReportCardsAdapter(ReportCardsItemListActivity activity, ArrayList courses, Bundle extras) {
        this.reportCards = courses;
        this.activity = activity;
        this.extras = extras;
    }

    @Override
    public int getCount() {
        return reportCards.size();
    }

    @Override
    public Object getItem(int position) {
        return reportCards.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they do not stay tied to an item when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RelativeLayout currentRow;
        ImageView docIcon;
        TextView name , typeText;
        ReportCardItem item = (ReportCardItem) reportCards.get(position);

        // Android passes a recycled row as convertView when it has one, so each view inside the
        // row is reset below.
        if (convertView == null) {
            LayoutInflater vi = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = vi.inflate(LayoutIds.report_cards_item_row, null);
        }

        currentRow = (RelativeLayout) convertView.findViewById(ResourceIds.row_layout);
        // Position 0 counts as even, so the rows alternate starting with the even background:
        // position 0 gets even, 1 gets odd, 2 gets even.
        if(position % 2 != 0)
            currentRow.setBackgroundResource(DrawableIds.row_background_odd);
        else
            currentRow.setBackgroundResource(DrawableIds.row_background_even);

        name = (TextView) convertView.findViewById(ResourceIds.name_text);
        // For example, periodName "Q1" and endDate "E" give the text "Q1 (ending on E)".
        name.setText(item.periodName + " (ending on " + item.endDate + ")");
        typeText = (TextView) convertView.findViewById(ResourceIds.description_text);
        typeText.setText(item.description);

        docIcon  = (ImageView)convertView.findViewById(ResourceIds.doc_icon);
        // A click listener is attached only when documentGu is non-empty; a reused row loses the
        // previous item's listener otherwise.
        if( item.documentGu!=null && ( item.documentGu.length()>0)){
            docIcon.setImageResource(DrawableIds.doc_available_icon);
            ((RelativeLayout)convertView.findViewById(ResourceIds.row_layout)).setOnClickListener(new ItemClickListener(ReportCardsAdapter.this, item));
        }else{
            docIcon.setImageResource(DrawableIds.doc_unavailable_icon);
            currentRow.setOnClickListener(null);
        }
        return convertView;
    }

    /**
     * Captures the item when the row is bound; a later rebind replaces the listener, so a click
     * opens the documentGu of the item currently shown in the row.
     */
    class ItemClickListener implements View.OnClickListener {
        private ReportCardsAdapter courseAdapter;
        private ReportCardItem item;

        ItemClickListener(ReportCardsAdapter courseAdapter, ReportCardItem item) {
            this.courseAdapter = courseAdapter;
            this.item = item;
        }

        @Override
        public void onClick(View view) {
            courseAdapter.activity.openDocument(item.documentGu);
        }
    }
}
