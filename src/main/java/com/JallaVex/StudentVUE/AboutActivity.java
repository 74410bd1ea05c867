/*
 * Shows a read-only about screen: a fixed description, a version line ending in the current year,
 * a Back button and a help button. The Back label comes from the localized strings in the
 * MY_LANGUAGE preferences, with English as the fallback. When the launching intent carries the
 * "After login" extra set to true, the help button is hidden. Otherwise, tapping it resets a
 * reminder preference and opens URLHelpActivity.
 */
package com.JallaVex.StudentVUE;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.JallaVex.StudentVUE.URLWizard.URLHelpActivity;

import java.util.Calendar;
import java.util.Date;

import app.resources.LayoutIds;
import app.resources.ResourceIds;
import app.resources.StringKeys;

public class AboutActivity extends Activity {

    EditText descriptionTxt;
    EditText versionTxt;
    Button backBtn;
    Intent helpIntent;
    /**
     * Holds the MyPreferences file. The local variable of the same name in onCreate reads the
     * separate MY_LANGUAGE file instead.
     */
    SharedPreferences pref;

    Button helpButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(LayoutIds.about);

        descriptionTxt = (EditText)findViewById(ResourceIds.mainText);
        versionTxt = (EditText)findViewById(ResourceIds.versionText);

        helpButton = (Button) findViewById(ResourceIds.helpButton);

        pref = getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);

        //build description
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());

        int currentYear = calendar.get(Calendar.YEAR);

        String description = "The StudentVUE application helps students stay informed and connected by providing day-to-day insight into their own academic experience.  StudentVUE works with the Synergy Student Information System (Synergy SIS) in much the same way as the StudentVUE web portal, allowing students to view their classroom assignments and scores, attendance, and demographic information. ";
        description = description + "\n\n";
        description = description + "\nRequirements: ";
        description = description + "\n    - Only school districts using the Synergy Student Information System version 6.5 and higher can support the StudentVUE Android application. ";
        description = description + "\n    - Requires wireless or 3G Internet connection.";
        description = description + "\n    - The StudentVUE Android uses same user login as the web-based StudentVUE portal.  Please contact your School District's Administration office to verify Synergy Student Information System version and StudentVUE login information.";

        String version = "Version: 8.14.0 (Build 258)\nCopyright Northwind Schoolware, ";

        version += currentYear;
        //end build

        descriptionTxt.setText(description);
        descriptionTxt.setTextSize(12);
        // Removing the key listener makes the EditText read-only while it still displays the text.
        descriptionTxt.setKeyListener(null);

        versionTxt.setText( version );
        versionTxt.setGravity(Gravity.CENTER);
        versionTxt.setKeyListener(null);

        //Back button
        backBtn = (Button)findViewById(ResourceIds.backButton);

        //set back button
        SharedPreferences pref = getSharedPreferences("MY_LANGUAGE", Context.MODE_PRIVATE);
        // The stored localized label is used when present. On a fresh install the literal "Back"
        // is shown.
        String backStr = pref.getString(StringKeys.back, "Back");
        backBtn.setText(backStr);

        Bundle extra = getIntent().getExtras();
        boolean isHelpNeeded = false;
        if(extra != null){
            // getBoolean returns false when the key is missing, so the help button stays visible
            // unless the caller sets this extra to true.
            isHelpNeeded = extra.getBoolean("After login");
        }

        if(isHelpNeeded){
            // INVISIBLE still reserves the button's space in the layout, unlike GONE.
            helpButton.setVisibility(View.INVISIBLE);
        }

        backBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Finishing returns to whichever screen launched this one.
                finish();
            }
        });

        //listener for help button click
        helpButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                SharedPreferences prefs = null;
                prefs = getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);

                SharedPreferences.Editor editor = prefs.edit();
                // The key is overwritten with an empty string. apply writes it in the background,
                // so the help screen can start without waiting for the write.
                editor.putString("kDoNotRemindNewApp", "");
                editor.apply();

                helpIntent = new Intent(AboutActivity.this, URLHelpActivity.class);
                startActivity(helpIntent);
            }
        });

    }

}
