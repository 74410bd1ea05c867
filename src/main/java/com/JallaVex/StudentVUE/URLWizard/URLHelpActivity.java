/*
 * Shows fixed help text about finding and changing the school district, with a Back button that
 * closes the screen. Only the button text is localized, from the back key of the "MY_LANGUAGE"
 * preferences; the help text is built in English in code.
 */
package com.JallaVex.StudentVUE.URLWizard;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import app.resources.LayoutIds;
import app.resources.ResourceIds;
import app.resources.StringKeys;

/**
 * Help on finding the school district: a fixed text and a Back button. Reached from the district
 * search and from the About screen before sign-in.
 */
public class URLHelpActivity extends Activity {

    TextView helpText;
    Button backBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(LayoutIds.url_help);

        helpText = (TextView) findViewById(ResourceIds.mainText);
        backBtn = (Button) findViewById(ResourceIds.backButton);

        // The paragraphs are joined by blank lines, two newlines each, into one string for the
        // single text view.
        String help = "StudentVUE connects to the server of your school district.";
        help = help + "\n\nTo find it, enter the zip code of your school district on the Find District screen and tap Search. Tap your district in the list to connect to it; the sign-in screen opens next.";
        help = help + "\n\nIf your district is not listed, please contact your school district to verify that it supports the StudentVUE application.";
        help = help + "\n\nTo choose another district later, tap Change District on the sign-in screen.";
        helpText.setText(help);

        SharedPreferences pref = getSharedPreferences("MY_LANGUAGE", Context.MODE_PRIVATE);
        // Falls back to "Back" when the key is not stored.
        backBtn.setText(pref.getString(StringKeys.back, "Back"));
        backBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
