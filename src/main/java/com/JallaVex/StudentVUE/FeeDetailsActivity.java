package com.JallaVex.StudentVUE;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.data.AppGlobals;
import app.data.FeeDetailsAdapter;
import app.resources.DrawableIds;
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
        TextView childNameView = (TextView) findViewById(ResourceIds.childNameText);
        TextView gradeView = (TextView) findViewById(ResourceIds.gradeText);
        TextView schoolView = (TextView) findViewById(ResourceIds.schoolText);
        ImageView photoView = (ImageView) findViewById(ResourceIds.childPhoto);
        Button backButton = (Button) findViewById(ResourceIds.backButton);
        Button homeButton = (Button) findViewById(ResourceIds.homeButton);
        ListView listView = (ListView) findViewById(ResourceIds.list);

        SharedPreferences settings = getSharedPreferences("MY_LANGUAGE", MODE_PRIVATE);
        String gradeLabel = settings.getString("GBGrade", "Grade");
        titleView.setText(settings.getString("iOS_FeeDetails", "Fee Details"));
        backButton.setText(settings.getString("NavFees", "Fees"));
        homeButton.setText(settings.getString("Home", "Home"));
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
        childNameView.setText(extras.getString("ChildName"));
        gradeView.setText(gradeLabel + ":" + extras.getString("Grade"));
        schoolView.setText(extras.getString("OrgzName"));
        String img = extras.getString("Image");
        if (img != null && !img.equalsIgnoreCase("")) {
            byte[] b = Base64.decode(img, 0);
            photoView.setImageBitmap(AppGlobals.circleCrop(BitmapFactory.decodeByteArray(b, 0, b.length)));
        } else {
            Bitmap bitmap = ((BitmapDrawable) ContextCompat.getDrawable(
                    getBaseContext(), DrawableIds.defaultStudentPhoto)).getBitmap();
            photoView.setImageBitmap(AppGlobals.circleCrop(bitmap));
        }

        listView.setAdapter(new FeeDetailsAdapter(this, LayoutIds.fee_details_row, AppGlobals.getMessageManager()));

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent navIntent = new Intent(FeeDetailsActivity.this, NavigationActivity.class);
                navIntent.putExtras(extras);
                navIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(navIntent);
            }
        });
    }
}
