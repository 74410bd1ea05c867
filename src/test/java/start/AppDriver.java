package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.Fendanix.StudentVUE.PushNotifications.EduMessagingService;
import com.JallaVex.StudentVUE.MainActivity;
import com.JallaVex.Ws.WsConnection;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;

/**
 * Plays a person's steps on the app under Robolectric: starts MainActivity, follows every screen that a screen starts
 * (Robolectric only records them), taps views by id name, types into fields, picks list rows and goes back.
 * The tests and the start command both drive the app through it.
 */
public class AppDriver {
    static StubServer server;
    final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    // for each screen on the stack, the screen that started it for a result and the request, else null
    final List<Object[]> callers = new ArrayList<>();
    /** Intents for other apps (browser, file viewer, mail, phone), in the order they were sent. */
    public final List<Intent> elsewhere = new ArrayList<>();
    final List<ShadowActivity.PermissionsRequest> answered = new ArrayList<>();

    // A device has AES/ECB/PKCS7Padding (AppGlobals.encryptHex); the host's JVM lacks it, so BouncyCastle supplies it here
    static {
        java.security.Security.addProvider(new org.bouncycastle.jce.provider.BouncyCastleProvider());
    }

    static boolean isOurs(Intent intent) {
        try {
            return Activity.class.isAssignableFrom(Class.forName(intent.getComponent().getClassName()));
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    /** Starts the stand-in server once per JVM and points the app's saved server setting at it. */
    public static StubServer server() {
        if (server == null) {
            server = StubServer.start(0, Paths.get("stubs/server/seed.xml"));
        }
        return server;
    }

    public static String serverUrl() {
        return "http://127.0.0.1:" + server().port();
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Saves the stand-in as the chosen district, as the district screen does. */
    public static void saveDistrict() {
        context().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).edit()
                .putString("URL", serverUrl()).putString("DISTRICTNAME", "Lakeside School District")
                .putString("DistrictLookupURL", serverUrl()).apply();
    }

    public AppDriver start() {
        server();
        // One folder for the device's storage for the whole run: FileProvider keeps its roots for the JVM
        java.nio.file.Path storage = Paths.get("target/device-storage").toAbsolutePath();
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageDirectory(storage);
        org.robolectric.shadows.ShadowEnvironment.setExternalStoragePublicDirectory(storage);
        try {
            java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((java.util.Map<?, ?>) roots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        context().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).edit()
                .putString("DistrictLookupURL", serverUrl()).apply();
        // as on a phone: it can place calls, and the push service has given the app its token before the user signs in
        shadowOf(context().getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        Robolectric.buildService(EduMessagingService.class).create()
                .withIntent(new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "fcm-token")).startCommand(0, 1);
        return launch(new Intent(context(), MainActivity.class));
    }

    public AppDriver launch(Intent intent) {
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            stack.add(Robolectric.buildActivity(type, intent).setup());
            callers.add(null);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        return settle();
    }

    /** Signs in on the sign-in screen; a new driver first saves the stand-in as the district and starts the app. */
    public AppDriver signIn(String user, String password) {
        if (stack.isEmpty()) {
            saveDistrict();
            start();
        }
        return type("user_name_input", user).type("password_input", password).tap("loginButton");
    }

    static List<String> declared() {
        try {
            return Arrays.asList(context().getPackageManager()
                    .getPackageInfo(context().getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        } catch (PackageManager.NameNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** Whether a thread of the app is in a server call: every call goes through WsConnection and returns with the answer. */
    static boolean calling() {
        for (StackTraceElement[] thread : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : thread) {
                if (frame.getClassName().equals(WsConnection.class.getName())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Runs the main looper until the app's pending server calls have answered and what they posted has run, starting each
     * screen that is started, dropping finished ones, and answering permission requests as a user who accepts does.
     */
    public AppDriver settle() {
        long quiet = 0;
        long end = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() < end && quiet < 600) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean changed = false;
            // the system's permission dialog: the permissions that the manifest declares are granted, the others denied
            ShadowActivity.PermissionsRequest asked = stack.isEmpty() ? null : shadowOf(top()).getLastRequestedPermission();
            if (asked != null && !answered.contains(asked)) {
                answered.add(asked);
                int[] results = new int[asked.requestedPermissions.length];
                for (int i = 0; i < results.length; i++) {
                    if (declared().contains(asked.requestedPermissions[i])) {
                        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions[i]);
                        results[i] = PackageManager.PERMISSION_GRANTED;
                    } else {
                        results[i] = PackageManager.PERMISSION_DENIED;
                    }
                }
                top().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results);
                changed = true;
            }
            // Robolectric records every start in one list; a start for a result comes from the top screen
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            Object[] caller = null;
            if (next != null && !stack.isEmpty()) {
                org.robolectric.shadows.ShadowActivity.IntentForResult forResult = shadowOf(top()).getNextStartedActivityForResult();
                if (forResult != null && forResult.requestCode >= 0 && forResult.intent.filterEquals(next)) {
                    caller = new Object[] {top(), forResult.intent};
                }
            }
            if (next != null && (next.getComponent() == null || !isOurs(next))) {
                // the system's permission dialog is answered above
                if (!PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.getAction())) {
                    elsewhere.add(next);
                }
            } else if (next != null) {
                try {
                    @SuppressWarnings("unchecked")
                    Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
                    if (!stack.isEmpty()) {
                        stack.get(stack.size() - 1).pause().stop();
                    }
                    stack.add(Robolectric.buildActivity(type, next).setup());
                    callers.add(caller);
                    changed = true;
                } catch (ClassNotFoundException e) {
                    throw new AssertionError(e);
                }
            }
            while (!stack.isEmpty() && top().isFinishing()) {
                Activity done = top();
                Object[] starter = callers.remove(callers.size() - 1);
                stack.remove(stack.size() - 1).pause().stop().destroy();
                if (starter != null) {
                    shadowOf((Activity) starter[0]).receiveResult((Intent) starter[1],
                            shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
                }
                if (!stack.isEmpty()) {
                    stack.get(stack.size() - 1).restart().resume();
                }
                changed = true;
            }
            if (changed) {
                quiet = 0;
            } else {
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                // a server call that has not answered yet holds the wait
                quiet = calling() ? 0 : quiet + 50;
            }
        }
        return this;
    }

    /** The dialog on top, if one shows. */
    public Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    /** The top screen's window and the windows shown over it (its dialogs and popup menus), bottom first. */
    public List<View> windows() {
        View decor = top().getWindow().getDecorView();
        List<View> out = new ArrayList<>();
        out.add(decor);
        for (View window : android.view.WindowManagerGlobal.getInstance().getWindowViews()) {
            Context owner = window.getContext();
            while (owner instanceof android.content.ContextWrapper && !(owner instanceof Activity)) {
                owner = ((android.content.ContextWrapper) owner).getBaseContext();
            }
            if (window != decor && owner == top() && window.isAttachedToWindow() && window.getVisibility() == View.VISIBLE) {
                out.add(window);
            }
        }
        return out;
    }

    public View root() {
        List<View> windows = windows();
        return windows.get(windows.size() - 1);
    }

    public <T extends View> T view(String idName) {
        View root = root();
        int id = top().getResources().getIdentifier(idName, "id", "com.JallaVex.StudentVUE");
        if (id == 0) {
            id = top().getResources().getIdentifier(idName, "id", "android");
        }
        @SuppressWarnings("unchecked")
        T v = (T) root.findViewById(id);
        if (v == null) {
            v = (T) top().getWindow().getDecorView().findViewById(id);
        }
        if (v == null) {
            throw new AssertionError("no view " + idName + " on " + top().getClass().getSimpleName());
        }
        return v;
    }

    public AppDriver tap(String idName) {
        view(idName).performClick();
        return settle();
    }

    public AppDriver type(String idName, String text) {
        ((TextView) view(idName)).setText(text);
        return settle();
    }

    /** Taps the first shown view whose text is the given one (dialog buttons, menu entries, list rows, rows scrolled out of sight). */
    public AppDriver tapText(String text) {
        View v = find(root(), text);
        if (v == null) {
            v = find(top().getWindow().getDecorView(), text);
        }
        if (v != null) {
            click(v);
            return settle();
        }
        List<AdapterView<?>> found = lists(top().getWindow().getDecorView(), new ArrayList<>());
        // grids last: a calendar grid's adapter moves the focus to today while it makes its cells
        found.sort((a, b) -> Boolean.compare(a instanceof android.widget.GridView, b instanceof android.widget.GridView));
        for (AdapterView<?> list : found) {
            if (list instanceof ExpandableListView) {
                ExpandableListView tree = (ExpandableListView) list;
                for (int g = 0; g < tree.getExpandableListAdapter().getGroupCount(); g++) {
                    tree.expandGroup(g);
                    for (int c = 0; c < tree.getExpandableListAdapter().getChildrenCount(g); c++) {
                        View row = tree.getExpandableListAdapter().getChildView(g, c, false, null, tree);
                        if (find(row, text) != null) {
                            int flat = tree.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c));
                            clickRow(tree, row, find(row, text), flat);
                            return settle();
                        }
                    }
                }
            } else if (list.getAdapter() != null) {
                for (int i = 0; i < list.getAdapter().getCount(); i++) {
                    View row = list.getAdapter().getView(i, null, list);
                    if (find(row, text) != null) {
                        clickRow(list, row, find(row, text), i);
                        return settle();
                    }
                }
            }
        }
        throw new AssertionError("no \"" + text + "\" on " + top().getClass().getSimpleName() + ": " + texts());
    }

    static void click(View v) {
        if (v.isFocusableInTouchMode() && !v.isFocused()) {
            // as a touch does on a device, the first touch of such a view only focuses it
            v.requestFocus();
            return;
        }
        while (!v.isClickable() && v.getParent() instanceof View && !(v.getParent() instanceof AdapterView)) {
            v = (View) v.getParent();
        }
        if (!v.isClickable() && v.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) v.getParent();
            int position = list.getPositionForView(v);
            list.performItemClick(v, position, list.getItemIdAtPosition(position));
        } else {
            v.performClick();
        }
    }

    /** A row made by the adapter: its own clickable view takes the tap, else the list's item click. */
    static void clickRow(AdapterView<?> list, View row, View hit, int position) {
        View v = hit;
        while (!v.isClickable() && v != row && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        if (v.isClickable()) {
            v.performClick();
        } else {
            list.performItemClick(row, position, list.getItemIdAtPosition(position));
        }
    }

    static List<AdapterView<?>> lists(View v, List<AdapterView<?>> out) {
        if (v instanceof AdapterView && v.getVisibility() == View.VISIBLE) {
            out.add((AdapterView<?>) v);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                lists(((ViewGroup) v).getChildAt(i), out);
            }
        }
        return out;
    }

    View find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Picks row "n" of a list, or child "g/c" of an expandable list. */
    public AppDriver row(String idName, String position) {
        AdapterView<?> list = view(idName);
        int flat;
        if (position.contains("/")) {
            ExpandableListView tree = (ExpandableListView) list;
            int group = Integer.parseInt(position.substring(0, position.indexOf('/')));
            int child = Integer.parseInt(position.substring(position.indexOf('/') + 1));
            tree.expandGroup(group);
            flat = tree.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
        } else {
            flat = Integer.parseInt(position);
        }
        View row = list.getAdapter().getView(flat, null, list);
        list.performItemClick(row, flat, list.getItemIdAtPosition(flat));
        return settle();
    }

    public AppDriver back() {
        Dialog d = dialog();
        View over = root();
        if (over != top().getWindow().getDecorView()) {
            over.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
            over.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
        } else if (d != null) {
            d.dismiss();
        } else {
            top().onBackPressed();
        }
        return settle();
    }

    /** The texts that show on the top screen (and its dialog), in view order. */
    public List<String> texts() {
        List<String> out = new ArrayList<>();
        for (View window : windows()) {
            collect(window, out);
        }
        return out;
    }

    static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }
}
