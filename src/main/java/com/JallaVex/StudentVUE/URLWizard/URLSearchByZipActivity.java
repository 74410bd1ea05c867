/*
 * Finds the user's school district by zip code and selects it. The search button fetches the
 * district list on a worker thread, and searchHandler lists the result. Tapping a row tests that
 * district's URL on another worker thread, and urlHandler either saves the district and opens
 * sign-in or reports the failure. Both workers write the shared xml_response field before
 * messaging their handler; each handler runs on the main thread and dismisses the progress dialog.
 * districts and the rows on screen stay in step by index, so a tapped position maps to the
 * DistrictInfo it shows.
 */
package com.JallaVex.StudentVUE.URLWizard;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.JallaVex.StudentVUE.LoginActivity;
import com.JallaVex.Ws.WsConnection;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import java.util.ArrayList;
import java.util.List;

import app.data.AppGlobals;
import app.data.DistrictInfo;
import app.data.XmlParser;

import app.resources.LayoutIds;
import app.resources.ResourceIds;

/**
 * District search by zip code. The districts that the district lookup service returns are listed;
 * picking one tests its URL and, when the district's server answers, saves the URL and district
 * name the way MainActivity's handleUrlResult does and goes on to sign-in.
 */
public class URLSearchByZipActivity extends Activity {
    WsConnection ws;
    /**
     * Holds the saved URL and district name ("MyPreferences"), kept apart from the "MY_LANGUAGE"
     * texts.
     */
    SharedPreferences sp;
    SharedPreferences.Editor sp_editor;
    EditText zipCodeInput;
    Button searchButton, helpButton;
    ListView districtListView;
    ProgressDialog progressDialog;
    String xml_response, zip_code, loadingMessage;
    /**
     * Result of parseLoginResult; only element 0, the status, is read.
     */
    String[] url_response;
    /**
     * Raw list of DistrictInfo, replaced whole by each successful search; the item click relies on
     * its order matching the rows shown.
     */
    List districts = new ArrayList();
    /**
     * The district tapped last, read by the URL test worker and again by handleUrlResult.
     */
    DistrictInfo chosen;
    XmlParser xmlParser = new XmlParser();

    /**
     * Runs on the main thread after a search worker has stored its reply.
     */
    Handler searchHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            showDistricts();
            progressDialog.dismiss();
        }
    };

    /**
     * Runs on the main thread after a URL test worker has stored its reply.
     */
    Handler urlHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            handleUrlResult();
            progressDialog.dismiss();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(LayoutIds.url_search_by_zip);
        ws = new WsConnection(this);
        sp = getSharedPreferences("MyPreferences", MODE_PRIVATE);
        loadingMessage = getSharedPreferences("MY_LANGUAGE", MODE_PRIVATE)
                .getString("iOS_LoadingPleaseWait", "Loading... Please Wait");

        zipCodeInput = (EditText) findViewById(ResourceIds.zip_code_input);
        searchButton = (Button) findViewById(ResourceIds.searchButton);
        helpButton = (Button) findViewById(ResourceIds.helpButton);
        districtListView = (ListView) findViewById(ResourceIds.district_list);

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                zip_code = zipCodeInput.getText().toString().trim();
                // A blank or all-space zip code does nothing: no dialog and no request.
                if (zip_code.isEmpty()) {
                    return;
                }
                progressDialog = ProgressDialog.show(URLSearchByZipActivity.this, loadingMessage, "", true, false);
                new Thread(new Runnable() {
                    public void run() {
                        // Only the zip code criterion is sent; the other two arguments are empty.
                        xml_response = ws.getMatchingDistrictList("", "", zip_code);
                        searchHandler.sendEmptyMessage(0);
                    }
                }).start();
            }
        });

        districtListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes districts, which showDistricts filled in the same order as the
                // rows.
                chosen = (DistrictInfo) districts.get(position);
                progressDialog = ProgressDialog.show(URLSearchByZipActivity.this, loadingMessage, "", true, false);
                new Thread(new Runnable() {
                    public void run() {
                        xml_response = ws.testWebServiceUrl(chosen.getDistrictUrl());
                        urlHandler.sendEmptyMessage(0);
                    }
                }).start();
            }
        });

        helpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(URLSearchByZipActivity.this, URLHelpActivity.class));
            }
        });
    }

    /**
     * Lists the DistrictInfo entries (Name, Address, DistrictURL) of the reply; a reply without
     * the DistrictInfos list is an error and shown as one.
     */
    private void showDistricts() {
        // An error reply leaves the earlier list and districts as they were.
        if (xml_response.indexOf("<DistrictInfos") < 0) {
            AppGlobals.showServerError(xml_response, this);
            return;
        }
        final List list = new ArrayList();
        final List<String> rows = new ArrayList<String>();
        // Each DistrictInfo element adds one entry to list and one row to rows, so both grow in
        // step; a row reads the name, a newline, then the address.
        XmlParser.parse(new DefaultHandler() {
            @Override
            public void startElement(String uri, String localName, String qName, Attributes attributes) {
                if (qName.equalsIgnoreCase("DistrictInfo")) {
                    DistrictInfo district = new DistrictInfo();
                    district.setDistrictName(attributes.getValue("Name"));
                    district.setDistrictUrl(attributes.getValue("DistrictURL"));
                    list.add(district);
                    rows.add(attributes.getValue("Name") + "\n" + attributes.getValue("Address"));
                }
            }
        }, xml_response);
        districts = list;
        // The new list is also stored globally, even when empty.
        AppGlobals.setDistrictList(list);
        districtListView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
        // An empty result still replaces the rows on screen with an empty list, then reports the
        // zip code; for example, 12345 gives "No school district found for zip code 12345."
        if (list.isEmpty()) {
            AppGlobals.showMessage("Message", "No school district found for zip code " + zip_code + ".", this);
        }
    }

    /**
     * url_response[0] is "Success" when the chosen district's server answered TestWebServiceURL;
     * anything else clears the server URL and reports the failure.
     */
    private void handleUrlResult() {
        url_response = xmlParser.parseLoginResult(xml_response);
        String url = chosen.getDistrictUrl();
        // A case-insensitive match on "Success"; any other status takes the failure branch.
        if (url_response[0].equalsIgnoreCase("Success")) {
            sp_editor = sp.edit();
            sp_editor.putString("URL", url);
            sp_editor.putString("DISTRICTNAME", chosen.getDistrictName());
            // commit writes synchronously, so the saved URL and name are stored before sign-in
            // starts.
            sp_editor.commit();
            AppGlobals.setServerUrl(url);
            AppGlobals.setDistrictName(chosen.getDistrictName());
            // Also passed to addUrl together with the district name.
            AppGlobals.addUrl(this, url, chosen.getDistrictName());

            // CLEAR_TOP also closes a sign-in screen that started this search, so sign-in opens
            // afresh for the new district.
            Intent intent = new Intent(this, LoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        } else {
            // The global server URL is emptied, and the status and tested URL go to
            // showConnectionResult.
            AppGlobals.setServerUrl("");
            AppGlobals.showConnectionResult(this, url_response[0], url);
        }
    }

    @Override
    protected void onDestroy() {
        // Covers a search or URL test dialog still showing when the screen is destroyed.
        AppGlobals.dismissSafely(progressDialog);
        super.onDestroy();
    }
}
