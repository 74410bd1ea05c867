package start;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (README): starts the stand-in server, launches MainActivity under Robolectric with the app's
 * server setting pointed at it, plays the steps given as arguments and, after each, prints the top screen with its
 * texts and what it handed to other apps, and saves a PNG of it under target/screens/. Steps: tap:ID, type:ID=TEXT,
 * text:TEXT (tap what shows that text), row:ID=N or row:ID=GROUP/CHILD, back, district (saves the stand-in as the
 * chosen district).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartLauncher {
    public static void main(String[] args) {
        // the test runs in Robolectric's own class loader, so the steps go over as a system property
        System.setProperty("start.steps", String.join(";", args));
        Result result = JUnitCore.runClasses(StartLauncher.class);
        result.getFailures().forEach(f -> System.out.println("FAILED: " + f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void play() throws Exception {
        AppDriver.server();
        System.out.println("Stand-in district server at " + AppDriver.serverUrl());
        int n = 0;
        AppDriver app = null;
        for (String step : System.getProperty("start.steps", "").split(";")) {
            if (step.isEmpty()) {
                continue;
            }
            if (step.equals("district")) {
                AppDriver.saveDistrict();
                continue;
            }
            if (app == null) {
                app = new AppDriver().start();
                show(app, n++, "start");
            }
            String arg = step.contains(":") ? step.substring(step.indexOf(':') + 1) : "";
            String key = arg.contains("=") ? arg.substring(0, arg.indexOf('=')) : arg;
            String value = arg.contains("=") ? arg.substring(arg.indexOf('=') + 1) : "";
            if (step.startsWith("tap:")) {
                app.tap(key);
            } else if (step.startsWith("type:")) {
                app.type(key, value);
            } else if (step.startsWith("text:")) {
                app.tapText(arg);
            } else if (step.startsWith("row:")) {
                app.row(key, value);
            } else if (step.equals("back")) {
                app.back();
            } else {
                throw new IllegalArgumentException("unknown step " + step);
            }
            show(app, n++, step);
        }
        if (app == null) {
            show(new AppDriver().start(), n, "start");
        }
    }

    static int handedOn;

    static void show(AppDriver app, int n, String step) throws Exception {
        Activity top = app.top();
        System.out.println("== " + n + " " + step + " -> " + (top == null ? "(no screen)" : top.getClass().getName()));
        if (top == null) {
            return;
        }
        System.out.println("   " + String.join(" | ", app.texts()));
        for (; handedOn < app.elsewhere.size(); handedOn++) {
            System.out.println("   to another app: " + app.elsewhere.get(handedOn).toUri(0));
        }
        View screen = top.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(screen.getWidth(), 1), Math.max(screen.getHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (View window : app.windows()) {
            // dialogs and popup menus are drawn over the screen where they show
            int[] at = new int[2];
            window.getLocationOnScreen(at);
            if (window != screen && at[0] == 0 && at[1] == 0) {
                at[0] = (screen.getWidth() - window.getWidth()) / 2;
                at[1] = (screen.getHeight() - window.getHeight()) / 2;
            }
            canvas.save();
            canvas.translate(at[0], at[1]);
            window.draw(canvas);
            canvas.restore();
        }
        File dir = new File("target/screens");
        dir.mkdirs();
        File png = new File(dir, String.format("%02d.png", n));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   screen: " + png.getPath());
    }
}
