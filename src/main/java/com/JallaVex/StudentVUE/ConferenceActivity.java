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
import app.data.ConferenceAdapter;
import app.data.ConferenceHandler;
import app.data.XmlParser;
import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.ResourceIds;

/**
 * The student's conferences, one row each; a row opens ConferenceDetailsActivity (see
 * ConferenceAdapter).
 */
public class ConferenceActivity extends Activity {

    ListView listView;
    ProgressDialog progressDialog;
    WsConnection connection;
    String response;
    Bundle extras;

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (response.indexOf("<StudentConferenceData") > -1) {
                ConferenceHandler conferences = new ConferenceHandler();
                XmlParser.parse(conferences, response);
                listView.setAdapter(new ConferenceAdapter(ConferenceActivity.this, LayoutIds.conference_item, conferences.getItems(), extras));
            } else {
                AppGlobals.showServerError(response, ConferenceActivity.this);
            }
            progressDialog.dismiss();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(LayoutIds.conferences);
        connection = new WsConnection(this);

        TextView titleView = (TextView) findViewById(ResourceIds.titleText);
        TextView childNameView = (TextView) findViewById(ResourceIds.childNameText);
        TextView gradeView = (TextView) findViewById(ResourceIds.gradeText);
        TextView schoolView = (TextView) findViewById(ResourceIds.schoolText);
        ImageView photoView = (ImageView) findViewById(ResourceIds.childPhoto);
        Button backButton = (Button) findViewById(ResourceIds.backButton);
        Button homeButton = (Button) findViewById(ResourceIds.homeButton);
        listView = (ListView) findViewById(ResourceIds.list);

        SharedPreferences settings = getSharedPreferences("MY_LANGUAGE", MODE_PRIVATE);
        String gradeLabel = settings.getString("GBGrade", "Grade");
        titleView.setText(settings.getString("NavConference", "Conference"));
        backButton.setText(settings.getString("Navigation", "Navigation"));
        homeButton.setText(settings.getString("Home", "Home"));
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
                response = connection.getStudentConference(extras.getInt("ChildId"), schoolCode, studentGuid);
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
                Intent navIntent = new Intent(ConferenceActivity.this, NavigationActivity.class);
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
