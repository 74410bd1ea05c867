package com.JallaVex.StudentVUE.Health;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.JallaVex.StudentVUE.NavigationActivity;

import app.data.AppGlobals;
import app.resources.DrawableIds;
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
        TextView childNameView = (TextView) findViewById(ResourceIds.childNameText);
        TextView gradeView = (TextView) findViewById(ResourceIds.gradeText);
        TextView schoolView = (TextView) findViewById(ResourceIds.schoolText);
        ImageView photoView = (ImageView) findViewById(ResourceIds.childPhoto);
        Button backButton = (Button) findViewById(ResourceIds.backButton);
        Button homeButton = (Button) findViewById(ResourceIds.homeButton);
        ListView listView = (ListView) findViewById(ResourceIds.list);

        SharedPreferences settings = getSharedPreferences("MY_LANGUAGE", MODE_PRIVATE);
        String gradeLabel = settings.getString("GBGrade", "Grade");
        titleView.setText(settings.getString("NavHealth", "Health"));
        backButton.setText(settings.getString("Navigation", "Navigation"));
        homeButton.setText(settings.getString("Home", "Home"));
        String conditions = settings.getString("HealthConditionSummary", "Health Condition Summary");
        String immunizations = settings.getString("HealthImmunizations", "Immunizations");

        extras = getIntent().getExtras();
        childNameView.setText(extras.getString("ChildName"));
        gradeView.setText(gradeLabel + ":" + extras.getString("Grade"));
        schoolView.setText(extras.getString("OrgzName"));

        String img = extras.getString("Image");
        if (img != null && !img.equalsIgnoreCase("")) {
            byte[] b = Base64.decode(img, 0);
            photoView.setImageBitmap(AppGlobals.circleCrop(BitmapFactory.decodeByteArray(b, 0, b.length)));
        } else {
            Bitmap bitmap = ((BitmapDrawable) ContextCompat.getDrawable(
                    getBaseContext(), DrawableIds.defaultStudentPhoto)).getBitmap();
            photoView.setImageBitmap(AppGlobals.circleCrop(bitmap));
        }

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

        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent navIntent = new Intent(HealthMainActivity.this, NavigationActivity.class);
                navIntent.putExtras(extras);
                navIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(navIntent);
            }
        });
    }
}
