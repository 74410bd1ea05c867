/*
 * Shows the details of one fee as a list of labelled rows. onCreate reads the row labels from the
 * MY_LANGUAGE preferences into public fields and shows the student header from the intent extras.
 * It then attaches FeeDetailsAdapter with the object returned by AppGlobals.getMessageManager(),
 * and the back button simply finishes.
 */
package com.JallaVex.StudentVUE;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;


import app.data.AppGlobals;
import app.data.FeeDetailsAdapter;
import app.resources.LayoutIds;
import app.resources.ResourceIds;

/**
 * One fee's details (the FeeDetail FeeAdapter stored in AppGlobals), one labelled row per field.
 */
public class FeeDetailsActivity extends Activity {

    // Row labels, read by FeeDetailsAdapter
    public String dateLabel, feeTypeLabel, amountLabel, balanceLabel, referenceLabel, paidStatusLabel,
            paymentDateLabel, noteLabel, totalLabel;

    Bundle extras;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(LayoutIds.feeDetails);

        TextView titleView = (TextView) findViewById(ResourceIds.titleText);
        Button backButton = (Button) findViewById(ResourceIds.backButton);
        ListView listView = (ListView) findViewById(ResourceIds.list);

        // Each label is read with an English default, so a missing translation still gives a
        // readable label.
        SharedPreferences settings = getSharedPreferences("MY_LANGUAGE", MODE_PRIVATE);
        String gradeLabel = settings.getString("GBGrade", "Grade");
        titleView.setText(settings.getString("iOS_FeeDetails", "Fee Details"));
        // The back button carries the fees title because finishing returns to the fee list that
        // opened this screen.
        backButton.setText(settings.getString("NavFees", "Fees"));
        ((Button) findViewById(ResourceIds.homeButton)).setText(settings.getString("Home", "Home"));
        // These fields are assigned before the adapter is attached below, so any row the adapter
        // builds finds its labels already set.
        dateLabel = settings.getString("iOS_FeeDate", "Date");
        feeTypeLabel = settings.getString("iOS_FeeCode", "Code");
        amountLabel = settings.getString("iOS_FeeCategory", "Category");
        balanceLabel = settings.getString("iOS_FeeCourse", "Course");
        referenceLabel = settings.getString("iOS_Fee", "Fee");
        paidStatusLabel = settings.getString("iOS_FeePayment", "Payment");
        paymentDateLabel = settings.getString("iOS_FeeStatus", "Status");
        noteLabel = settings.getString("GBDescription", "Description");
        totalLabel = settings.getString("iOS_FeeNote", "Note");

        extras = getIntent().getExtras();
        StudentHeader.show(this, extras, gradeLabel);

        listView.setAdapter(new FeeDetailsAdapter(this, LayoutIds.fee_details_row, AppGlobals.getMessageManager()));

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }
}
