/*
 * Fills the shared student header from the caller's extras and wires its Home button. show must
 * run after the activity's content view is set, since it finds the header views by id, and extras
 * must be non-null. The grade row joins the given label and the Grade extra with a colon, so
 * "Grade" and "10" give "Grade:10". The photo is the Base64 Image extra, or a default drawable
 * when that extra is missing or empty, and both are circle-cropped.
 */
package com.JallaVex.StudentVUE;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.data.AppGlobals;
import app.resources.DrawableIds;
import app.resources.ResourceIds;

/**
 * The student header of the fee, conference, school info and health screens: name, grade, school and
 * photo from the extras the home screen passes on, and the Home button back to the home screen.
 */
public class StudentHeader {

    public static void show(final Activity activity, final Bundle extras, String gradeLabel) {
        ((TextView) activity.findViewById(ResourceIds.childNameText)).setText(extras.getString("ChildName"));
        ((TextView) activity.findViewById(ResourceIds.gradeText)).setText(gradeLabel + ":" + extras.getString("Grade"));
        ((TextView) activity.findViewById(ResourceIds.schoolText)).setText(extras.getString("OrgzName"));
        ImageView photoView = (ImageView) activity.findViewById(ResourceIds.childPhoto);
        String img = extras.getString("Image");
        // A null or empty Image extra falls back to the default photo; only a non-empty string is
        // decoded.
        if (img != null && !img.equalsIgnoreCase("")) {
            // Flag 0 is Base64.DEFAULT.
            byte[] b = Base64.decode(img, 0);
            photoView.setImageBitmap(AppGlobals.circleCrop(BitmapFactory.decodeByteArray(b, 0, b.length)));
        } else {
            Bitmap bitmap = ((BitmapDrawable) ContextCompat.getDrawable(
                    activity.getBaseContext(), DrawableIds.defaultStudentPhoto)).getBitmap();
            photoView.setImageBitmap(AppGlobals.circleCrop(bitmap));
        }

        activity.findViewById(ResourceIds.homeButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent navIntent = new Intent(activity, NavigationActivity.class);
                navIntent.putExtras(extras);
                // CLEAR_TOP closes the screens above an existing navigation screen instead of
                // stacking another one on top; the same extras go along.
                navIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(navIntent);
            }
        });
    }
}
