/*
 * Binds FeeDetail objects to card rows and opens a detail screen when a card is tapped. Each bind
 * clears the three title fields. It fills date text, reference, paid status and description,
 * putting a single space in place of an empty value (or an empty string for date text), then sets
 * note and amount as they are. A tap stores the FeeDetail in AppGlobals.setMessageManager before
 * it starts FeeDetailsActivity with the adapter's bundle as extras.
 */
package app.data;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.resources.LayoutIds;
import app.resources.ResourceIds;

import com.JallaVex.StudentVUE.FeeActivity;
import com.JallaVex.StudentVUE.FeeDetailsActivity;

import java.util.List;

public class FeeAdapter extends BaseAdapter {
	List fees;
	FeeActivity activity;
	/**
	 * Rebuilt on every tap, so each launch carries only the extras bundle.
	 */
	Intent detailIntent;
	/**
	 * The bundle given to the constructor, copied into every detail intent.
	 */
	Bundle extras;

    public FeeAdapter(FeeActivity context, int lID, List items, Bundle args) {
	    fees = items;
	    activity = context;
	    extras = args;
    }
	
	public int getCount()
	{
		return fees.size();
	}
		
	public Object getItem(int i)
	{
		return fees.get(i);
	}
		
	public long getItemId(int i)
	{
		return i;
	}
		
	public View getView(int i, View v, ViewGroup p)
	{
		//Get fee
	    final FeeDetail detail = (FeeDetail) this.fees.get(i);

	    //Get View
	    if (v == null) 
	    {
	        LayoutInflater vi = (LayoutInflater)p.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        v = vi.inflate(LayoutIds.fee_list_row, null);
	    }
	    
	    //Find text views
	    TextView mt = (TextView) v.findViewById(ResourceIds.mt);
	    TextView mp = (TextView) v.findViewById(ResourceIds.mp);
        TextView tt = (TextView) v.findViewById(ResourceIds.tt);
        TextView tp = (TextView) v.findViewById(ResourceIds.tp);
	    TextView lt = (TextView) v.findViewById(ResourceIds.lt);
        TextView lp = (TextView) v.findViewById(ResourceIds.lp);
        
        TextView table_top = (TextView) v.findViewById(ResourceIds.table_top);
        TextView table_bottom = (TextView) v.findViewById(ResourceIds.table_bottom);
        TextView note = (TextView) v.findViewById(ResourceIds.fee_note);
        TextView card_ammount = (TextView) v.findViewById(ResourceIds.ammount);
	    
	    //Set fees
	    mt.setText("");
	    
	    // getDateText must be non-null because length() is called on it. FeeDetail fields start
	    // empty, so it can only be null if a setter was given null.
	    if(detail.getDateText().length() > 0)
	        mp.setText(detail.getDateText());
	    else
	        mp.setText("");
	        
	    tt.setText("");
	    
	    if(detail.getReference().length() > 0)
	        tp.setText(detail.getReference());
	    else
	        tp.setText(" ");
	        
	    lt.setText("");
	    
	    if(detail.getPaidStatus().length() > 0)
        	lp.setText(detail.getPaidStatus());
        else
            lp.setText(" ");
	    	        
	    table_top.setText("");
	    
	    if(detail.getDescription().length() > 0)
	        table_bottom.setText(detail.getDescription());
	    else
	        table_bottom.setText(" ");
	    
	    // Note and amount are set without an empty check.
	    note.setText(detail.getNote());
	    card_ammount.setText(detail.getAmount());
	    
	    //Make row tappable
	    RelativeLayout card = (RelativeLayout) v.findViewById(ResourceIds.feecard);
        
        // The listener is replaced on each bind, so a recycled card always opens the detail it
        // shows now.
        card.setOnClickListener(new View.OnClickListener() {
    	 
            @Override
            public void onClick(View v) {
            	//fill object and start new activity
            	AppGlobals.setMessageManager(detail);
            	
        		detailIntent = new Intent(activity, FeeDetailsActivity.class);		
        		detailIntent.putExtras(extras);
        		
        		// The result comes back to the FeeActivity that started it.
        		activity.startActivityForResult(detailIntent, 0); // Activity is started with requestCode 0
        		
            }
        });
		
		return v;
	}
}
