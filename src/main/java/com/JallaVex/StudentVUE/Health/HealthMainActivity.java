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



import com.JallaVex.StudentVUE.StudentHeader;

import app.resources.LayoutIds;
import app.resources.ResourceIds;

/**
 * The health module's start screen: the student header and a choice between the health
 * conditions and the immunizations screens, which get the same student extras.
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

        // Row 0 opens the conditions, row 1 the immunizations
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1,
                new String[] {conditions, immunizations}));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(HealthMainActivity.this,
                        position == 0 ? HealthConditionActivity.class : HealthImmunizationActivity.class);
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
