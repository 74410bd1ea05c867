package browser;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens a page in the device's browser, outside the app, as the web grade book does.
 * Built with {@code new BrowserTab.Builder().build()}.
 */
public class BrowserTab {

    public static class Builder {
        public BrowserTab build() {
            return new BrowserTab();
        }
    }

    public void open(Context context, Uri uri) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }
}
