/*
 * Activity whose onCreate only calls the superclass, so it shows no layout.
 */
package com.JallaVex.StudentVUE;

import android.app.Activity;
import android.os.Bundle;

public class AssignShowAllStandardsDetailsActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
    }
}
