/*
 * Handles the confirm button of the download dialog by asking the activity to open the tapped
 * document.
 */
package com.Fendanix.Modules.ViewDocuments;

import android.content.DialogInterface;

class DownloadConfirmListener implements DialogInterface.OnClickListener
{
	final DocumentClickListener clickListener;
	
	DownloadConfirmListener( DocumentClickListener clickListener ) {
		this.clickListener = clickListener;		
	}

	public void onClick( DialogInterface dialog, int which ){

		try{
			
			// An empty id skips the call, and any exception from openDocument is swallowed.
			if( clickListener.item.documentGU.length() > 0 )
				clickListener.adapter.activity.openDocument( clickListener.item.documentGU );
		}
		
		catch( Exception e ){
		}
	}
}
