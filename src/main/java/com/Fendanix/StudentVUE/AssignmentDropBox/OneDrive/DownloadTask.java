/*
 * Downloads one drive item into Downloads/StudentVUE on a new plain thread, then reports back
 * through the activity's UI thread. The file takes its name from item.b, and its bytes come from
 * the stream that the client chain returns for item.a. Each call to execute starts its own thread.
 */
package com.Fendanix.StudentVUE.AssignmentDropBox.OneDrive;

import android.app.Activity;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import c.j.a.d.l;
import c.j.a.d.u;

/**
 * Copies a drive file into the app's download folder (Downloads/StudentVUE) off the main thread,
 * then reports the saved file, or the error, on the main thread.
 */
public class DownloadTask {

    public interface DownloadCallback {
        void onError(Exception exception);

        void onComplete(File file);
    }

    private final Activity activity;
    private final l client;
    private final u item;
    private final DownloadCallback callback;

    public DownloadTask(Activity activity, l client, u item, DownloadCallback callback) {
        this.activity = activity;
        this.client = client;
        this.item = item;
        this.callback = callback;
    }

    public void execute() {
        new Thread(new Runnable() {
            public void run() {
                try {
                    File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS + "/StudentVUE");
                    // The result of mkdirs is not checked; if the folder is missing, opening the
                    // output stream throws, and onError reports it.
                    folder.mkdirs();
                    // If a file with this name already exists, FileOutputStream truncates it and
                    // writes over it.
                    final File file = new File(folder, item.b);
                    // Both streams are closed when this block ends, which is before any callback
                    // is posted, so onComplete gets a fully written file.
                    try (InputStream in = client.c().c(item.a).b(); OutputStream out = new FileOutputStream(file)) {
                        byte[] buffer = new byte[8192];
                        int n;
                        // Copies up to 8192 bytes per pass and stops once read returns no more
                        // bytes.
                        while ((n = in.read(buffer)) > 0) {
                            out.write(buffer, 0, n);
                        }
                    }
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            callback.onComplete(file);
                        }
                    });
                } catch (final Exception e) {
                    // Every exception raised after the thread starts reaches onError on the UI
                    // thread, including failures to make the folder or open the streams.
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            callback.onError(e);
                        }
                    });
                }
            }
        }).start();
    }
}
