/*
 * Shows the emergency contacts screen: the same child header as the other student screens, built
 * from the launching intent's extras and the "MY_LANGUAGE" captions, above a list fed by the
 * EmergencyContactData held in AppGlobals. When that data has no contacts, an alert with only an
 * OK button appears, but the list adapter is still attached afterwards. Back closes the screen;
 * the photo and the home button both reopen NavigationActivity with the same extras and
 * FLAG_ACTIVITY_CLEAR_TOP.
 */
package com.JallaVex.StudentVUE;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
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
import app.data.EmergencyContactAdapter;
import app.data.EmergencyContactData;

import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.ResourceIds;

public class EmergencyActivity extends Activity {


    // local Vars
    TextView     titleView, childNameView, gradeView, orgzNameView;
    Button       homeButton, backButton;
    ImageView    photoView;
    Bundle       extras;
    Intent       navIntent;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The title bar has to be removed before setContentView adds the layout, or Android
        // throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(LayoutIds.emergency);

        titleView = (TextView) this.findViewById(ResourceIds.headerTitle);
        childNameView = (TextView) this.findViewById(ResourceIds.childName);
        gradeView = (TextView) this.findViewById(ResourceIds.childGrade);
        orgzNameView = (TextView) this.findViewById(ResourceIds.orgzName);
        photoView = (ImageView) this.findViewById(ResourceIds.childPhoto);
        homeButton = (Button) this.findViewById(ResourceIds.homeButton);
        backButton = (Button) this.findViewById(ResourceIds.backToStudentInfo);

        ListView listView;
        listView = (ListView) findViewById(ResourceIds.emergencyList);

        // lang stuff
        SharedPreferences languagePrefs = getSharedPreferences("MY_LANGUAGE", 0);
        String emergency= languagePrefs.getString("iOS_Emergency", "Emergency");
        String gradeLabel = languagePrefs.getString("GBGrade", "Grade");
        String backLabel = languagePrefs.getString("NavStudentInfo", "Student Information");
        String homeLabel = languagePrefs.getString("Home", "Home");

        titleView.setText(emergency);
        // This bare caption is overwritten once the Grade extra is known, for example "Grade:10".
        gradeView.setText(gradeLabel);
        backButton.setText(backLabel);
        homeButton.setText(homeLabel);

        // getExtras() returns null when the intent has no extras, so the screen must be launched
        // with a bundle holding ChildName, Grade, OrgzName and optionally Image.
        extras = getIntent().getExtras();

        childNameView.setText(extras.getString("ChildName"));
        gradeView.setText(gradeLabel + ":" + extras.getString("Grade"));
        orgzNameView.setText(extras.getString("OrgzName"));

        String imageString = extras.getString("Image");
        // A null or empty Image extra shows the default photo, which must be a BitmapDrawable for
        // the cast; any other value is decoded as Base64 image bytes and cropped to a circle.
        if (imageString == null || imageString.equalsIgnoreCase("")) {
            Bitmap imageB = ((BitmapDrawable) ContextCompat.getDrawable(
                    super.getBaseContext(), DrawableIds.defaultPhoto)).getBitmap();
            photoView.setImageBitmap(AppGlobals.circleCrop(imageB));
        } else {
            byte[] decodedString = Base64
                    .decode(imageString, Base64.DEFAULT);
            Bitmap imageB = BitmapFactory.decodeByteArray(decodedString, 0,
                    decodedString.length);
            photoView.setImageBitmap(AppGlobals.circleCrop(imageB));
        }
        EmergencyContactData contactData =AppGlobals.getProfileInfo();
        // The || short-circuits, so size() is never called on a null list; both null and an empty
        // list trigger the alert.
        if((contactData.getContacts()==null) || (contactData.getContacts().size()==0)){
            final AlertDialog.Builder builder = new AlertDialog.Builder(EmergencyActivity.this);
            builder.setTitle("Alert...");
            String reason = "There are no Emergency Lists...";
            builder.setMessage(reason);
            builder.setPositiveButton("OK",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            // The dialog only informs; dismissing it leaves the screen open with
                            // an empty list.
                            dialog.cancel();
                        }
                    });
            // show() does not block, so the adapter below is attached whether or not the alert
            // appeared.
            builder.create().show();
        }

        // The adapter draws one row per contact from the shared data, using the contact row
        // layout.
        EmergencyContactAdapter emergencyContactAdapter = new EmergencyContactAdapter(this ,LayoutIds.contactRow,contactData);

        listView.setAdapter(emergencyContactAdapter);
        this.registerForContextMenu(listView);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // CLEAR_TOP finishes every activity above an existing NavigationActivity, this one
                // included, so the photo acts as a second home button.
                navIntent = new Intent(EmergencyActivity.this, NavigationActivity.class);
                navIntent.putExtras(extras);
                navIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(navIntent);
            }
        });

        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navIntent = new Intent(EmergencyActivity.this, NavigationActivity.class);
                navIntent.putExtras(extras);
                navIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(navIntent);
            }
        });
    }

}
