package logging;

import android.util.Log;

/**
 * Writes a line (request and reply XML, progress notes) to the device log.
 */
public class Logger {
    private static final String TAG = "StudentVUE";

    public static void log(String message) {
        Log.d(TAG, message == null ? "null" : message);
    }
}
