package app.velnerex;

import android.os.Bundle;
import android.view.View;

/**
 * PassActionListener.
 *
 * This interface forwards hall pass fragment button actions back to the
 * host activity.
 */
public interface PassActionListener {
    /** Receives a UI action together with the shared argument bundle. */
    void onAction(View view, Bundle args);
}
