/*
 * Shows a message's attachments as a list of tappable rows in a dialog with no title. Tapping a
 * row asks the owning MessagesDetailsActivity to fetch that attachment by its guid, and the cancel
 * button closes the dialog. The constructor stores the activity and the list and works out the row
 * height and the auto-size text steps. onCreate then inflates the layout and adds one TextView per
 * attachment.
 */
package com.JallaVex.StudentVUE.Messages;

import android.app.Dialog;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.attachments.Attachment;

import app.resources.BackgroundRes;
import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.ResourceIds;

import java.util.List;

public class AttachmentsDialog extends Dialog {
	
	private MessagesDetailsActivity activity;
	/**
	 * Raw list: onCreate casts each element to Attachment, so an element of any other type throws
	 * ClassCastException there.
	 */
	private List attachments;
	
	/**
	 * Row height in pixels is 50 dp scaled by screen density, e.g. 100 px at density 2.0.
	 */
	int rowHeight;
	/**
	 * Preset sp sizes that auto-sizing picks from so that a one-line name fits its row.
	 */
	final int[] textSizes = new int[4];
	
	public AttachmentsDialog(MessagesDetailsActivity activity, List attachments) {
		super(activity);		
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.activity = activity;
		this.attachments = attachments;		
		final float densityValue = activity.getApplication().getBaseContext().getResources().getDisplayMetrics().density;
		this.rowHeight = (int) (50 * densityValue);
		textSizes[0] = 8;
		textSizes[1] = 10;
		textSizes[2] = 12;
		textSizes[3] = 14;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds.attachmentsDialog);
		LinearLayout attachmentliner = (LinearLayout)findViewById(ResourceIds.attachmentsContainer);
		TextView cancelButton  = (TextView)findViewById(ResourceIds.cancelButton);		
		for(int i = 0; i < attachments.size(); i++){
			final Attachment attachment = (Attachment)attachments.get(i);		
			TextView attachmentLabel = new TextView(activity);
			RelativeLayout.LayoutParams attachmentLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rowHeight);
		 	// The one-pixel bottom margin leaves a visible gap between stacked rows.
		 	attachmentLayoutParams.bottomMargin = 1;
		 	attachmentLabel.setLayoutParams(attachmentLayoutParams);
		 	attachmentLabel.setTextColor(activity.getResources().getColor(BackgroundRes.attachmentTextColor));
		 	attachmentLabel.setBackgroundResource(DrawableIds.attachmentRowBackground);
		 	attachmentLabel.setGravity(Gravity.CENTER);
		 	attachmentLabel.setMaxLines(1);
		 	attachmentLabel.setAutoSizeTextTypeUniformWithPresetSizes(textSizes, TypedValue.COMPLEX_UNIT_SP);
		  	attachmentLabel.setText(attachment.getName());
		  	attachmentLabel.setPadding(10, 0, 10, 0);
		    attachmentLabel.setOnClickListener(new View.OnClickListener() {
		    	public void onClick(View v) {	   		
		    		 // Each row's listener captures its own final attachment, so a tap fetches
		    		 // that row's guid and not the last one in the loop.
		    		 activity.fetchAttachment(attachment.getGuid());
	            }
		    });
		    attachmentliner.addView(attachmentLabel);
		}	
		cancelButton.setOnClickListener(new View.OnClickListener() {		    	
	    	public void onClick(View v) {	   		
	    		 cancel();
          }
	    });
	}	

}
