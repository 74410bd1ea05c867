/*
 * Loads the student's fees from the district service and shows the total balance and one card per
 * fee. onCreate labels the screen from the MY_LANGUAGE preferences, shows the student header,
 * opens a non-cancelable progress dialog and starts a worker thread that stores the reply in
 * response. The handler then parses that reply on the main thread with FeeListHandler, fills the
 * balance and the list, and dismisses the dialog. The intent extras are kept in a field because
 * the worker reads ChildId from them and each fee card is given them too.
 */
package com.JallaVex.StudentVUE;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;


import com.JallaVex.Ws.WsConnection;

import app.data.AppGlobals;
import app.data.FeeAdapter;
import app.data.FeeListHandler;
import app.data.XmlParser;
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

    /**
     * The handler is created with the activity on the main thread, so handleMessage runs there and
     * may touch views. It is only reached after the worker has assigned response.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A reply counts as fee data when it contains the StudentFeeData element anywhere. Any
            // other text goes to the shared server error display.
            if (response.indexOf("<StudentFeeData") > -1) {
                FeeListHandler fees = new FeeListHandler();
                XmlParser.parse(fees, response);
                balanceView.setText(fees.getTotalBalance());
                listView.setAdapter(new FeeAdapter(FeeActivity.this, LayoutIds.fee_list_row, fees.getFees(), extras));
            } else {
                AppGlobals.showServerError(response, FeeActivity.this);
            }
            // The dialog is dismissed after either branch, so the screen is not left blocked
            // behind it.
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
        Button backButton = (Button) findViewById(ResourceIds.backButton);
        TextView balanceLabel = (TextView) findViewById(ResourceIds.balanceLabel);
        balanceView = (TextView) findViewById(ResourceIds.balance);
        listView = (ListView) findViewById(ResourceIds.list);

        SharedPreferences settings = getSharedPreferences("MY_LANGUAGE", MODE_PRIVATE);
        String gradeLabel = settings.getString("GBGrade", "Grade");
        titleView.setText(settings.getString("NavFees", "Fees"));
        backButton.setText(settings.getString("Navigation", "Navigation"));
        ((Button) findViewById(ResourceIds.homeButton)).setText(settings.getString("Home", "Home"));
        balanceLabel.setText(settings.getString("iOS_FeeTotalBalance", "Total Balance"));
        String loadingMessage = settings.getString("iOS_LoadingPleaseWait", "Loading... Please Wait");

        extras = getIntent().getExtras();
        StudentHeader.show(this, extras, gradeLabel);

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

    }

    @Override
    protected void onDestroy() {
        // The dialog may still be showing if the activity is destroyed while the worker is
        // waiting, so it is closed here through dismissSafely before the activity goes.
        AppGlobals.dismissSafely(progressDialog);
        super.onDestroy();
    }
}
