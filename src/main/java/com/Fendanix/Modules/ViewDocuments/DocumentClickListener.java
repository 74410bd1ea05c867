/*
 * Shows a Yes/No dialog when a document row is tapped, and passes this listener, with its adapter
 * and item, to DownloadConfirmListener for the Yes choice.
 */
package com.Fendanix.Modules.ViewDocuments;

import android.app.AlertDialog;
import android.view.View;

class DocumentClickListener implements View.OnClickListener {

	final DocumentListAdapter adapter;
	final DocumentItem item;
	
	/// class constructor
	DocumentClickListener( DocumentListAdapter adapter, DocumentItem item ){
		
		this.adapter = adapter;
		this.item = item;
	}
	
	public void onClick( View v ) {
		
		// The "Yes" label sits in the negative-button slot and "No" in the positive one.
		new AlertDialog.Builder( adapter.activity )
		.setTitle("Document")
		.setMessage("Download the document?")
		.setNegativeButton("Yes", new DownloadConfirmListener( this ) )
		.setPositiveButton("No", new DeclineDownloadListener( this ) )
		.show();
	}
}
