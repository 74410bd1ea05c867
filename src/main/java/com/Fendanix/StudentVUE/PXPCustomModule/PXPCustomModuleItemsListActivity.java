/*
 * Lists the labels of the stored section's records, with one row per record. A tap starts a worker
 * thread that fetches the record's content and stores the reply in a shared field. The worker then
 * posts to a main-thread handler, which parses the text and loads it as HTML into the web view.
 * Each tap opens a modal dialog, so only one request runs at a time.
 */
package com.Fendanix.StudentVUE.PXPCustomModule;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.JallaVex.Ws.WsConnection;

import app.alerts.TextHandler;
import app.data.AppGlobals;
import app.data.NameValueRecord;
import app.data.XmlParser;
import app.modules.ModuleSection;
import app.resources.LayoutIds;
import app.resources.ResourceIds;

import java.util.ArrayList;
import java.util.List;

/**
 * The records of one custom (district-defined) module, the ModuleSection NavigationAdapter stored
 * in AppGlobals.setLicenseInfo. Tapping a record loads its content (GetContentUserDefinedModule)
 * into the page below the list.
 */
public class PXPCustomModuleItemsListActivity extends Activity {

    WebView webView;
    ProgressDialog progressDialog;
    WsConnection connection;
    /**
     * The worker thread writes this just before posting to handler; only handleMessage reads it.
     */
    String response;

    /**
     * Built while the activity is constructed on the main thread, so handleMessage runs there;
     * each message means one reply has arrived.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            progressDialog.dismiss();
            // A reply counts as content only if it contains a ModuleRecordContent element; any
            // other reply is passed to showServerError.
            if (response.indexOf("<ModuleRecordContent") > -1) {
                TextHandler content = new TextHandler();
                XmlParser.parse(content, response);
                // Passing null for the base URL and history URL shows the parsed text as UTF-8
                // HTML.
                webView.loadDataWithBaseURL(null, content.getText(), "text/html", "UTF-8", null);
            } else {
                AppGlobals.showServerError(response, PXPCustomModuleItemsListActivity.this);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(LayoutIds.customModuleItems);
        connection = new WsConnection(this);

        TextView titleView = (TextView) findViewById(ResourceIds.titleText);
        Button backButton = (Button) findViewById(ResourceIds.backButton);
        ListView listView = (ListView) findViewById(ResourceIds.list);
        webView = (WebView) findViewById(ResourceIds.webView);

        SharedPreferences settings = getSharedPreferences("MY_LANGUAGE", MODE_PRIVATE);
        backButton.setText(settings.getString("Navigation", "Navigation"));
        final String loadingMessage = settings.getString("iOS_LoadingPleaseWait", "Loading... Please Wait");

        ModuleSection section = AppGlobals.getLicenseInfo();
        titleView.setText(section.title);
        // The titles list is built in the same order as records, so the position of a click is
        // also the index into records.
        final List records = section.items;
        List<String> titles = new ArrayList<>();
        for (Object record : records) {
            titles.add(((NameValueRecord) record).getLabel());
        }
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles));

        // The school code and student GUID become the first two arguments of every request made
        // from this list.
        final String userName = AppGlobals.getSchoolCode();
        final String password = AppGlobals.getStudentGuid();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final String recordGu = ((NameValueRecord) records.get(position)).getValue();
                // The dialog cannot be cancelled, so it blocks further taps until handleMessage
                // dismisses it.
                progressDialog = ProgressDialog.show(PXPCustomModuleItemsListActivity.this, loadingMessage, "", true, false);
                new Thread(new Runnable() {
                    public void run() {
                        // The RecordGU is put into the XML as it is; for a value abc, the Parms
                        // become <Parms><RecordGU>abc</RecordGU></Parms>.
                        response = connection.getContentUserDefinedModule(userName, password,
                                "<Parms><RecordGU>" + recordGu + "</RecordGU></Parms>");
                        handler.sendEmptyMessage(0);
                    }
                }).start();
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The dialog is handed to AppGlobals before super.onDestroy runs.
        AppGlobals.dismissSafely(progressDialog);
        super.onDestroy();
    }
}
