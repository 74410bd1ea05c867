/*
 * Drives the hall-pass and flex screens end to end under Robolectric, each test starting from the
 * signed-in home screen that StudentRecordsTest.home() returns and steering the app by view ids
 * and visible texts through AppDriver. The pass tests follow a request either to an active pass,
 * whose QR image is decoded and compared with a value of the selected course, or to a pending
 * request that is then cancelled. The flex tests choose, save and remove a class, then check
 * hidden, locked and full classes. Two helpers imitate a slider drag and read the drawn QR code
 * back as text.
 */
package tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.Fendanix.Modules.Flex.FlexActivity;
import com.Fendanix.Modules.Flex.FlexClassActivity;
import com.Fendanix.Modules.StudentVelneRex.StudentVelneRexActivity;
import com.Fendanix.Modules.StudentVelneRex.VelneRexActiveActivity;
import com.JallaVex.StudentVUE.NavigationActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

import app.data.AppGlobals;
import start.AppDriver;

// Hall passes (request, active pass with its QR code, approval, cancel, end) and flex periods.
@RunWith(RobolectricTestRunner.class)
public class PassesTest {

    /** Drags the minutes slider, as a finger does. */
    static void minutes(AppDriver app, int minutes) {
        // app.view returns the view found by its id name; the cast to SeekBar is implicit, so a
        // wrong id type fails here with a ClassCastException.
        SeekBar bar = app.view("minutesSeekBar");
        bar.setProgress(minutes);
        // setProgress alone never calls onStopTrackingTouch, so the listener registered on the bar
        // is fetched through the Robolectric shadow and called by hand, letting whatever the
        // screen does when a finger lifts run as after a real drag; with no listener set this
        // throws a NullPointerException.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
    }

    static String qrText(ImageView view) throws Exception {
        // Assumes the image holds a BitmapDrawable; any other drawable fails the cast, and an
        // empty image gives a NullPointerException.
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        // Copies the whole bitmap row by row (stride = width) into one ARGB array, the layout
        // RGBLuminanceSource expects; a 300 by 300 image gives 90000 ints.
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        // a drawn code has no noise: read it as a pure one (the finder search misses about 1% of GUID codes at this size)
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels))),
                Map.of(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
    }

    @Test
    public void passWithoutApprovalStartsShowsItsQrCodeAndEnds() throws Exception {
        // Starts on the request screen of the pass module; the next line checks that the first
        // back press leaves it.
        AppDriver app = StudentRecordsTest.home().tap("requestVelneRexButton");
        assertEquals(StudentVelneRexActivity.class, app.top().getClass());
        // back on its first screen leaves it
        assertEquals(NavigationActivity.class, app.back().top().getClass());
        // Restroom is a pass that starts without approval, so its screen offers "Start Pass"
        // rather than a request form.
        app.tap("requestVelneRexButton").tap("primary_button").tapText("Restroom");
        // "10 min" is the default length shown before anything is changed.
        assertTrue(app.texts().toString(), app.texts().containsAll(List.of("Restroom", "10 min", "Start Pass")));
        app.tapText("Start Pass");
        assertEquals(VelneRexActiveActivity.class, app.top().getClass());
        // The countdown already reads one second under the ten minutes chosen above, so 10:00
        // would fail here.
        assertTrue(app.texts().toString(), app.texts().containsAll(List.of("Restroom", "Ava Lindqvist", "09:59")));
        // The QR text must equal the selected course's getEpcStuVelnerexGu value exactly, with
        // PURE_BARCODE reading in qrText.
        assertEquals(AppGlobals.getSelectedCourse().getEpcStuVelnerexGu(), qrText(app.view("qrImage")));

        // Closing the active-pass screen does not end the pass; home then shows the active-pass
        // layout instead.
        app.tap("close_button");
        assertEquals(NavigationActivity.class, app.top().getClass());
        assertEquals(View.VISIBLE, app.view("activeVelneRexLayout").getVisibility());
        app.tap("activeVelneRexLayout").tap("end_pass_button").tapText("End Pass");
        assertEquals(NavigationActivity.class, app.top().getClass());
        // Ending the pass hides the layout as INVISIBLE, not GONE, and the request button comes
        // back.
        assertEquals(View.INVISIBLE, app.view("activeVelneRexLayout").getVisibility());
        assertEquals(View.VISIBLE, app.view("requestVelneRexButton").getVisibility());
    }

    @Test
    public void passNeedingApprovalAsksForTimeWaitsAndIsCancelled() {
        AppDriver app = StudentRecordsTest.home().tap("requestVelneRexButton").tap("primary_button").tapText("Library");
        // Library needs approval, so the notes field is shown, unlike the Restroom flow.
        assertEquals(View.VISIBLE, app.view("notesInput").getVisibility());
        // Zero minutes is the case the screen must refuse with a message before anything is sent.
        minutes(app, 0);
        app.tapText("Send Request");
        assertTrue(app.texts().contains("Please select time needed"));
        // back() leaves the message the zero minutes raised before the slider is dragged again to
        // 15.
        minutes(app.back(), 15);
        // The notes hold <, > and &; the request must still go through, and the test asserts only
        // that home comes back.
        app.type("notesInput", "Returning <books> & notes").tapText("Send Request");
        assertEquals(NavigationActivity.class, app.top().getClass());

        app.tap("velneRexStatusButton");
        // The status button replaces the request button while the request waits for approval.
        assertTrue(app.texts().toString(), app.texts().containsAll(List.of("Library", "Your hall pass request is pending for approval")));
        // Cancelling asks for confirmation first, so "Yes" is tapped on that question.
        app.tap("cancelButton").tapText("Yes");
        assertEquals(NavigationActivity.class, app.top().getClass());
        assertEquals(View.VISIBLE, app.view("requestVelneRexButton").getVisibility());
        // After cancelling, the status button is INVISIBLE and requesting is offered again.
        assertEquals(View.INVISIBLE, app.view("velneRexStatusButton").getVisibility());
    }

    @Test
    public void flexClassIsChosenSavedAndRemoved() {
        AppDriver app = StudentRecordsTest.home().tapText("Flex Schedule");
        assertEquals(FlexActivity.class, app.top().getClass());
        // The expected text ends with a space, and contains() compares whole strings, so that
        // space must be present.
        assertTrue(app.texts().toString(), app.texts().contains("Missing Selection for 09/29/2025 "));
        app.tap("periodLayout").tapText("09/29/2025 - Period: 4");
        app.tapText("Room: A02");
        assertEquals(FlexClassActivity.class, app.top().getClass());
        // The open-seat count before saving is the base for the check at the second visit.
        assertTrue(app.texts().toString(), app.texts().containsAll(List.of("Art studio", "Open Seats: 18")));
        app.type("commentsEdit", "Portfolio photos").tap("saveButton");
        assertEquals(FlexActivity.class, app.top().getClass());
        // A saved choice hides the missing-selection layout as GONE.
        assertEquals(View.GONE, app.view("missingLayout").getVisibility());

        app.tap("periodLayout").tapText("09/29/2025 - Period: 4").tapText("Room: A02");
        // The seat count dropped by one (18 to 17) for the saved seat, and the saved comment is
        // shown again.
        assertTrue(app.texts().toString(), app.texts().containsAll(List.of("Open Seats: 17", "Portfolio photos")));
        app.tap("removeButton");
        // Removing the class brings the missing-selection text back, still with its trailing
        // space.
        assertTrue(app.texts().toString(), app.texts().contains("Missing Selection for 09/29/2025 "));
    }

    @Test
    public void flexHidesExtraClassesRefusesLockedOnesAndShowsTheServersRefusal() {
        AppDriver app = StudentRecordsTest.home().tapText("Flex Schedule").tap("periodLayout").tapText("09/29/2025 - Period: 4");
        // Some classes of the period are hidden at first; the Library room only appears after
        // "showMoreText".
        assertFalse(app.texts().toString(), app.texts().contains("Room: Library"));
        app.tap("showMoreText");
        assertTrue(app.texts().toString(), app.texts().contains("Room: Library"));

        // Picks a different period, whose AUD class is locked.
        app.tap("periodLayout").tapText("09/22/2025 - Period: 4").tapText("Room: AUD");
        // A locked class is refused with a message instead of opening its class screen.
        assertTrue(app.texts().contains("Class Selection is not available. Please contact teacher."));
        // back() leaves that message, then the full class M07 is opened.
        app.back().tapText("Room: M07");
        assertTrue(app.texts().toString(), app.texts().contains("Open Seats: 0"));
        // The save is still attempted with zero open seats; the refusal text comes back from the
        // save.
        app.tap("saveButton");
        assertTrue(app.texts().toString(), app.texts().contains("This class is full."));
        // A refused save keeps the class screen open instead of returning to the flex list.
        assertEquals(FlexClassActivity.class, app.top().getClass());
    }
}
