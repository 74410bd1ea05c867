package com.JallaVex.StudentVUE;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.JallaVex.Ws.WsConnection;

import app.data.AppGlobals;
import app.data.FeeAdapter;
import app.data.FeeListHandler;
import app.data.XmlParser;
import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.ResourceIds;

/**
 * The student's required fees as cards, with the total balance above them. A card opens
 * FeeDetailsActivity (see FeeAdapter).
 */
public class FeeActivity extends Activity {

    TextView balanceView;
    ListView listView;
    ProgressDialog progressDialog;
    WsConnection connection;
    String response;
    Bundle extras;

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (response.indexOf("<StudentFeeData") > -1) {
                FeeListHandler fees = new FeeListHandler();
                XmlParser.parse(fees, response);
                balanceView.setText(fees.getTotalBalance());
                listView.setAdapter(new FeeAdapter(FeeActivity.this, LayoutIds.fee_list_row, fees.getFees(), extras));
            } else {
                AppGlobals.showServerError(response, FeeActivity.this);
            }
            progressDialog.dismiss();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(LayoutIds.fees);
        connection = new WsConnection(this);

        TextView titleView = (TextView) findViewById(ResourceIds.titleText);
        TextView childNameView = (TextView) findViewById(ResourceIds.childNameText);
        TextView gradeView = (TextView) findViewById(ResourceIds.gradeText);
        TextView schoolView = (TextView) findViewById(ResourceIds.schoolText);
        ImageView photoView = (ImageView) findViewById(ResourceIds.childPhoto);
        Button backButton = (Button) findViewById(ResourceIds.backButton);
        Button homeButton = (Button) findViewById(ResourceIds.homeButton);
        TextView balanceLabel = (TextView) findViewById(ResourceIds.balanceLabel);
        balanceView = (TextView) findViewById(ResourceIds.balance);
        listView = (ListView) findViewById(ResourceIds.list);

        SharedPreferences settings = getSharedPreferences("MY_LANGUAGE", MODE_PRIVATE);
        String gradeLabel = settings.getString("GBGrade", "Grade");
        titleView.setText(settings.getString("NavFees", "Fees"));
        backButton.setText(settings.getString("Navigation", "Navigation"));
        homeButton.setText(settings.getString("Home", "Home"));
        balanceLabel.setText(settings.getString("iOS_FeeTotalBalance", "Total Balance"));
        String loadingMessage = settings.getString("iOS_LoadingPleaseWait", "Loading... Please Wait");

        extras = getIntent().getExtras();
        childNameView.setText(extras.getString("ChildName"));
        gradeView.setText(gradeLabel + ":" + extras.getString("Grade"));
        schoolView.setText(extras.getString("OrgzName"));
        setPhoto(photoView, extras.getString("Image"));

        final String schoolCode = AppGlobals.getSchoolCode();
        final String studentGuid = AppGlobals.getStudentGuid();
        progressDialog = ProgressDialog.show(this, loadingMessage, "", true, false);
        new Thread(new Runnable() {
            public void run() {
                response = connection.getStudentFee(extras.getInt("ChildId"), schoolCode, studentGuid);
                handler.sendEmptyMessage(0);
            }
        }).start();

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent navIntent = new Intent(FeeActivity.this, NavigationActivity.class);
                navIntent.putExtras(extras);
                navIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(navIntent);
            }
        });
    }

    void setPhoto(ImageView photoView, String img) {
        if (img != null && !img.equalsIgnoreCase("")) {
            byte[] b = Base64.decode(img, 0);
            photoView.setImageBitmap(AppGlobals.circleCrop(BitmapFactory.decodeByteArray(b, 0, b.length)));
        } else {
            Bitmap bitmap = ((BitmapDrawable) ContextCompat.getDrawable(
                    getBaseContext(), DrawableIds.defaultStudentPhoto)).getBitmap();
            photoView.setImageBitmap(AppGlobals.circleCrop(bitmap));
        }
    }
}
