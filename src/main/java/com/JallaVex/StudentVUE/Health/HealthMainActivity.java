/*
 * Opens the health screens that the login reply enabled. onCreate labels the screen from the
 * MY_LANGUAGE preferences, shows the student header, and builds two parallel lists: the row titles
 * and the activity classes. Each entry is added only when its AppGlobals flag is set. A tapped row
 * opens the class at the same position and passes on this screen's extras.
 */
package com.JallaVex.StudentVUE.Health;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import com.JallaVex.StudentVUE.StudentHeader;

import app.data.AppGlobals;
import app.resources.LayoutIds;
import app.resources.ResourceIds;

/**
 * The health module's start screen: the student header and a choice between the health
 * conditions and the immunizations screens that the login reply turns on, which get the same
 * student extras.
 */
public class HealthMainActivity extends Activity {

    Bundle extras;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(LayoutIds.healthMain);

        TextView titleView = (TextView) findViewById(ResourceIds.titleText);
        Button backButton = (Button) findViewById(ResourceIds.backButton);
        ListView listView = (ListView) findViewById(ResourceIds.list);

        SharedPreferences settings = getSharedPreferences("MY_LANGUAGE", MODE_PRIVATE);
        String gradeLabel = settings.getString("GBGrade", "Grade");
        titleView.setText(settings.getString("NavHealth", "Health"));
        backButton.setText(settings.getString("Navigation", "Navigation"));
        ((Button) findViewById(ResourceIds.homeButton)).setText(settings.getString("Home", "Home"));
        String conditions = settings.getString("HealthConditionSummary", "Health Condition Summary");
        String immunizations = settings.getString("HealthImmunizations", "Immunizations");

        extras = getIntent().getExtras();
        StudentHeader.show(this, extras, gradeLabel);

        // A row for each part that the login reply turns on: conditions (ShowHealthConditionsModule),
        // immunizations (the immunizations flag)
        final List<String> rows = new ArrayList<>();
        final List<Class<?>> screens = new ArrayList<>();
        // LoginActivity stores ShowHealthConditionsModule in isKeyboardShown and
        // ShowHealthImmunizationModule in isPremium, so these two flags decide which rows appear.
        if (AppGlobals.isKeyboardShown()) {
            // A title and its class are always added together, which keeps rows and screens the
            // same length and in the same order. With both flags off, the list is empty and
            // nothing can be tapped.
            rows.add(conditions);
            screens.add(HealthConditionActivity.class);
        }
        if (AppGlobals.isPremium()) {
            rows.add(immunizations);
            screens.add(HealthImmunizationActivity.class);
        }
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped row's position indexes screens directly, which works because both
                // lists were filled in step. With only immunizations on, position 0 opens
                // HealthImmunizationActivity.
                Intent intent = new Intent(HealthMainActivity.this, screens.get(position));
                // The extras this screen received are forwarded unchanged to the chosen screen.
                intent.putExtras(extras);
                startActivityForResult(intent, 0);
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }
}
