/*
 * Stand-in for the OneDrive SDK (its obfuscated build, which the app calls by these names and
 * which cannot be had here). This stand-in serves a folder on the device as the "drive": the
 * folder OneDrive under the app's external files directory (or internal files directory), with its
 * sub-folders and files as the drive items. Member names follow the ones the app calls.
 */
package c.j.a.d;

import android.content.Context;

import java.io.File;

/**
 * The drive client: b() = its configuration, c() = the request builder of its drive. The drive
 * root is the folder OneDrive under the context's external files directory (internal files
 * directory when there is no external storage); it is created when missing.
 */
public class l {
    private final Config config = new Config();
    private final File root;

    public l(Context context) {
        File base = context.getExternalFilesDir(null);
        if (base == null) {
            base = context.getFilesDir();
        }
        root = new File(base, "OneDrive");
        root.mkdirs();
    }

    public Config b() {
        return config;
    }

    public DriveRequestBuilder c() {
        return new DriveRequestBuilder(root);
    }
}
