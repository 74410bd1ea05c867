/*
 * Declares an empty abstract broadcast receiver for subclasses to extend.
 */
package app.data;

import android.content.BroadcastReceiver;

public abstract class BaseReceiver extends BroadcastReceiver {
}
