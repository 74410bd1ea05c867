package com.Fendanix.Modules.ViewDocuments;

import android.content.DialogInterface;

/**
 * Runs when the user declines the download. It does nothing; the dialog closes itself.
 */
class DeclineDownloadListener implements DialogInterface.OnClickListener
{
	final DocumentClickListener clickListener;

	DeclineDownloadListener( DocumentClickListener clickListener ) {
		this.clickListener = clickListener;
	}

	public void onClick( DialogInterface dialog, int which ){
	}
}
