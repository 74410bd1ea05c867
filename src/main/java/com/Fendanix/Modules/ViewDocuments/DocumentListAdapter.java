/*
 * Binds DocumentItem rows to list views for the documents screen. getView reuses or inflates a
 * row, alternates the backgrounds, fills the type, comment and date labels, and picks an icon from
 * the file name's extension. The click listener it attaches reaches back through this adapter's
 * activity field to show its dialog and open the document.
 */
package com.Fendanix.Modules.ViewDocuments;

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

import util.FileExtensions;

public class DocumentListAdapter extends BaseAdapter {

	/// declare variables
	ArrayList items;

	Bundle extras;
	/**
	 * DocumentClickListener uses this as the dialog context, and DownloadConfirmListener uses it
	 * to call openDocument.
	 */
	ViewDocumentsItemListActivity activity;
	
	/// class constructor
	public DocumentListAdapter( ViewDocumentsItemListActivity activity, ArrayList items, Bundle bundle ) {
		
		// The caller's list is stored by reference, not copied.
		this.items = items;
		this.activity = activity;
		this.extras = bundle;		
	}

	public int getCount() {
		return items.size();
	}

	public Object getItem( int index ) {
		return items.get(index);
	}

	@Override
    public long getItemId( int index ) {
		// Ids are positions, so row 3 has id 3.
		return index;
	}

	public View getView( final int index, View v, ViewGroup parentView ) {
		
		// Every element must be a DocumentItem; any other type throws ClassCastException here.
		DocumentItem item = (DocumentItem)items.get(index);
		
		/// convert to our item control
		if( v==null ) {		
			LayoutInflater inflater = (LayoutInflater)parentView.getContext().getSystemService( Context.LAYOUT_INFLATER_SERVICE );
			// A null convertView means no recycled row is available, so one is inflated; later
			// calls may hand this view back to be refilled.
			v = inflater.inflate(LayoutIds.document_list_item, null);
		}

		/// item row layout
		RelativeLayout itemLayout = (RelativeLayout) v.findViewById(ResourceIds.item_layout);
		
		// Index 0 gets the even background and index 1 the odd one, so rows alternate.
		if( index % 2 != 0 )
			itemLayout.setBackgroundResource( DrawableIds.row_background_odd );
		else
			itemLayout.setBackgroundResource( DrawableIds.row_background_even );
		
		/// doctype
		TextView typeLabel = (TextView) v.findViewById(ResourceIds.name_label);  
		typeLabel.setText( item.type );

		/// comment
		TextView commentLabel = (TextView) v.findViewById(ResourceIds.comment_label);  
		commentLabel.setText( item.comment );
		
		/// date		
		TextView dateLabel = (TextView) v.findViewById(ResourceIds.date_label);  
		dateLabel.setText( item.date );

		/// appicon
		ImageView appIcon = (ImageView) v.findViewById(ResourceIds.file_icon);
		
		// Only rows with a document id get a file icon and a click listener; the others get the
		// no-document icon and no listener.
		if( item.documentGU.length() > 0 ) {

			String ext = FileExtensions.getExtension( item.fileName );

			// Extensions are compared with equalsIgnoreCase, so "PDF" and "pdf" both get the PDF
			// icon; anything unmatched falls through to the generic file icon.
			if( ext.equalsIgnoreCase("pdf") )
				appIcon.setImageResource( DrawableIds.icon_pdf );
			else if( ext.equalsIgnoreCase("docx") || ext.equalsIgnoreCase("doc") )
				appIcon.setImageResource( DrawableIds.icon_word );
			else if(ext.equalsIgnoreCase("png") 
			   || ext.equalsIgnoreCase("jpg") 
			   || ext.equalsIgnoreCase("bmp") 
			   || ext.equalsIgnoreCase("jpeg") 
			   || ext.equalsIgnoreCase("tiff") )
				appIcon.setImageResource( DrawableIds.icon_image );
			else if(ext.equalsIgnoreCase("xls") 
			   || ext.equalsIgnoreCase("xlsx") )
				appIcon.setImageResource( DrawableIds.icon_excel );
			else if( ext.equalsIgnoreCase("ppt")
			   || ext.equalsIgnoreCase("pptx") )
				appIcon.setImageResource( DrawableIds.icon_powerpoint );
			else
				appIcon.setImageResource( DrawableIds.icon_file );

			// details layout
			RelativeLayout detailsLayout = (RelativeLayout) v.findViewById(ResourceIds.details_layout);  
			
			/// attach the click listener
			itemLayout.setOnClickListener( new DocumentClickListener(this, item) );
		}

		else {
			appIcon.setImageResource( DrawableIds.icon_no_document );
			// A recycled view may still carry a listener from an earlier row that had a document,
			// so it is cleared here.
			itemLayout.setOnClickListener( null );
		}
		
		return v;
	}
}
