package com.Fendanix.StudentVUE.AssignmentDropBox.OneDrive;

import android.app.Activity;

import c.j.a.b.c_2;
import c.j.a.d.l;

/**
 * Holds the OneDrive client of the drive screen. getClient() throws UnsupportedOperationException
 * until signIn has made a client; signOut drops it.
 */
public class OneDriveAuthManager {
    private final Activity activity;
    private l client;

    public OneDriveAuthManager(Activity activity) {
        this.activity = activity;
    }

    public synchronized l getClient() {
        if (client == null) {
            throw new UnsupportedOperationException("Not signed in");
        }
        return client;
    }

    public synchronized void signIn(Activity activity, c_2<Void> callback) {
        client = new l(activity);
        callback.c(null);
    }

    public synchronized void signOut() {
        client = null;
    }
}
