package com.Fendanix.StudentVUE.AssignmentDropBox.OneDrive;

import android.app.Activity;

import c.j.a.b.c_2;

/**
 * A OneDrive callback bound to the screen that made the request.
 */
public abstract class ApiCallback<T> implements c_2<T> {
    protected final Activity activity;

    public ApiCallback(Activity activity) {
        this.activity = activity;
    }
}
