/*
 * Shows one FeeDetail as a list of label and value rows, with labels taken from the activity and
 * the value chosen by position. Positions 0 to 6 show their value in tv1, while positions 7 (note)
 * and 8 (total) switch to tv2 and drop the label's bottom margin. getCount returns 8, or 9 when
 * showTotal is set, so the total row appears only then.
 */
package app.data;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.resources.LayoutIds;
import app.resources.ResourceIds;

import com.JallaVex.StudentVUE.FeeDetailsActivity;

public class FeeDetailsAdapter extends BaseAdapter {
	String[] labels;
	FeeDetail detail;
	FeeDetailsActivity activity;
	
	public FeeDetailsAdapter(FeeDetailsActivity context, int lID, FeeDetail info) {
	    detail = info;
	    activity = context;
	    // The label order must match the position switch in getView: date, fee type, amount,
	    // balance, reference, paid status, payment date, note, total.
	    labels = new String [] {context.dateLabel,context.feeTypeLabel,context.amountLabel,context.balanceLabel,context.referenceLabel,context.paidStatusLabel,context.paymentDateLabel,context.noteLabel,context.totalLabel};
	}

	public int getCount()
	{
		// The array holds nine labels; the ninth, for the total, is reached only when showTotal
		// adds a row.
		int length=8;
		
		if(detail.getShowTotal()){
			length ++;
		}
		
		return length;
	}
		
	public Object getItem(int i)
	{
		return labels[i];
	}
		
	public long getItemId(int i)
	{
		return i;
	}
		
	public View getView(int i, View v, ViewGroup p)
	{
		//Get fee
	    final FeeDetail detail = this.detail;

	    //Get View
	    if (v == null)
	    {
	        LayoutInflater vi = (LayoutInflater)p.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        v = vi.inflate(LayoutIds.fee_details_row, null);
	    }
	    
	    //Find text views
	    TextView label1 = (TextView) v.findViewById(ResourceIds.label1);
	    label1.setText(labels[i]);
	    TextView tv1 = (TextView) v.findViewById(ResourceIds.tv1);
	    TextView tv2 = (TextView) v.findViewById(ResourceIds.tv2);
	    // Every bind resets tv1 to visible and tv2 to gone, which undoes the changes made for rows
	    // 7 and 8 on a recycled view.
	    tv2.setVisibility(View.GONE);
	    tv1.setVisibility(View.VISIBLE);
	    
	    MarginLayoutParams params;
	    // New params are built on each bind, so the zero bottom margin set for rows 7 and 8 does
	    // not carry over to other rows.
	    params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	    
	    // 10 sp converted to pixels, e.g. a scaled density of 2.0 gives 20 px.
	    int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10, activity.getResources().getDisplayMetrics());
	    int pad2 = 0;
	    // Margins are left, top, right, bottom: padded on three sides with no right margin.
	    params.setMargins(pad, pad, pad2, pad);
	    label1.setLayoutParams(params);
	    
		//Pick the value shown in this row
		String item = "";
		if(i == 0){
			item = detail.getDateText();
		}else if(i == 1){
			item = detail.getFeeType();
		}else if(i == 2){
			item = detail.getAmount();
		}else if(i == 3){
			item = detail.getBalance();
		}else if(i == 4){
			item = detail.getReference();
		}else if(i == 5){
			item = detail.getPaidStatus();
		}else if(i == 6){
			item = detail.getPaymentDate();
		}else if(i == 7){
			// The note and total rows drop the bottom margin and show their value in tv2 instead
			// of tv1.
			params.setMargins(pad, pad, pad2, 0);
		    label1.setLayoutParams(params);
			tv1.setVisibility(View.INVISIBLE);
		    tv2.setVisibility(View.VISIBLE);
			item = detail.getNote();
		}else if(i == 8){
			params.setMargins(pad, pad, pad2, 0);
		    label1.setLayoutParams(params);
			tv1.setVisibility(View.INVISIBLE);
		    tv2.setVisibility(View.VISIBLE);
			item = detail.getTotal();
		}
		
		// Both views get the same text; only the visible one is seen.
		tv1.setText(item);
		tv2.setText(item);
		return v;
	}
}
