package resources;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

/**
 * The home screen's prompt to record the name pronunciation. The caller sets the content view and
 * wires the Yes, No and Never buttons; the prompt has no title and closes only through one of them,
 * because each of them also stops the pulsing pronunciation button.
 */
public class PronunciationDialog extends Dialog {

    public PronunciationDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(false);
    }
}
