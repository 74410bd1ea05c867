package app.compat;

import android.app.NotificationChannel;

/**
 * Builds notification channels (Android 8 and later).
 */
public class NotificationChannels {

    public static NotificationChannel create(String id, CharSequence name, int importance) {
        return new NotificationChannel(id, name, importance);
    }
}
