package resources;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

/**
 * The home screen's emergency report questions. The caller sets the content view and wires the
 * answers and the Submit button; the dialog has no title and is closed by the caller only, on a
 * valid submit or when the server's reply is handled.
 */
public class EmergencyReportDialog extends Dialog {

    public EmergencyReportDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(false);
    }
}
