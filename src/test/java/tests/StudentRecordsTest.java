/*
 * Opens each record screen of the signed-in student from home and checks what it lists, either
 * through rows(), which builds every row from the list's adapter, or through the driver's visible
 * texts. Several tests follow links out of a record: to mail compose, where the staff GU handed on
 * is checked in AppGlobals, to a phone call, or, for the ID card, to a QR code and after a swipe a
 * bar code read by decode(). home() is the shared entry point that PassesTest also uses, and the
 * last test sends a ChildId the user may not see to get the server's error.
 */
package tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.Fendanix.Modules.StudentIdentification.StudentIDActivity;
import com.Fendanix.Modules.SynergyMail.SynergyMailComposeActivity;
import com.JallaVex.StudentVUE.ConferenceActivity;
import com.JallaVex.StudentVUE.ConferenceDetailsActivity;
import com.JallaVex.StudentVUE.DisciplineActivity;
import com.JallaVex.StudentVUE.DisciplineDetailsActivity;
import com.JallaVex.StudentVUE.EmergencyActivity;
import com.JallaVex.StudentVUE.FeeActivity;
import com.JallaVex.StudentVUE.FeeDetailsActivity;
import com.JallaVex.StudentVUE.Health.HealthImmunizationDetailsActivity;
import com.JallaVex.StudentVUE.SchoolInfoActivity;
import com.JallaVex.StudentVUE.SchoolStaffListActivity;
import com.JallaVex.StudentVUE.StudentAdditionalInfoActivity;
import com.JallaVex.StudentVUE.StudentInfoActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.data.AppGlobals;
import start.AppDriver;

// Student info (additional info, emergency contacts), health, discipline, fees, conferences, school info and staff,
// the student ID card.
@RunWith(RobolectricTestRunner.class)
public class StudentRecordsTest {

    /**
     * Signs in and answers "No" to the question the home screen shows first, leaving the driver on
     * home.
     */
    static AppDriver home() {
        return new AppDriver().signIn("ava.lindqvist", "Harbor#2024").tapText("No");
    }

    /** The texts of every row of a list, as its adapter makes them (also rows out of sight and collapsed children). */
    static List<String> rows(AppDriver app, String listId) {
        // app.view must give an AdapterView here; any other view type fails the cast.
        AdapterView<?> list = app.view(listId);
        List<View> views = new ArrayList<>();
        // Expandable lists are walked through their own adapter, so collapsed children are built
        // too.
        if (list instanceof ExpandableListView) {
            ExpandableListAdapter tree = ((ExpandableListView) list).getExpandableListAdapter();
            for (int g = 0; g < tree.getGroupCount(); g++) {
                // Groups are built as expanded and children as not last, with no view to reuse, so
                // every row is freshly made.
                views.add(tree.getGroupView(g, true, null, list));
                for (int c = 0; c < tree.getChildrenCount(g); c++) {
                    views.add(tree.getChildView(g, c, false, null, list));
                }
            }
        } else {
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                // Passing null as the convertView forces a new view for each position, including
                // rows outside the screen.
                views.add(list.getAdapter().getView(i, null, list));
            }
        }
        List<String> texts = new ArrayList<>();
        for (View v : views) {
            texts(v, texts);
        }
        return texts;
    }

    static void texts(View v, List<String> out) {
        // Only visible TextViews count, which includes buttons and edit fields since they extend
        // TextView; an invisible group is still walked, so a child's own visibility decides.
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE) {
            out.add(((TextView) v).getText().toString());
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    static void assertShows(List<String> texts, String... expected) {
        // Order is ignored and each expected string must equal one whole text; the failure message
        // lists all texts found.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList(expected)));
    }

    @Test
    public void studentInfoShowsTheRecordAdditionalInfoAndContactsAndDraftsMailToTheTeacher() {
        AppDriver app = home().tapText("Student Information");
        assertEquals(StudentInfoActivity.class, app.top().getClass());
        // The student record and its contacts are in one list, checked through its adapter rather
        // than what is on screen.
        assertShows(rows(app, "infoList"), "100234", "03/14/2010", "Marcus Okafor", "Priya Raman", "2214",
                "Karin Lindqvist (Mother)", "Erik Lindqvist (Father)");

        app.tap("additionalInfoButton");
        assertEquals(StudentAdditionalInfoActivity.class, app.top().getClass());
        assertShows(rows(app, "infoList"), "Transportation", "Bus Stop", "Birch Lane and 4th Street", "Activities", "Cross Country");
        app.back();

        // the emergency button stays hidden; its screen shows the contacts the student info screen loaded
        app.launch(new Intent(app.top(), EmergencyActivity.class).putExtras(app.top().getIntent()));
        // The contacts come from the extras copied from the student info screen's intent above.
        assertShows(rows(app, "emergencyList"), "Karin Lindqvist", "Mother", "(555) 301-1187", "Erik Lindqvist", "(555) 201-5532");
        app.back();

        // "Send Email" opens compose addressed to the teacher with a reply subject built from the
        // student's name.
        app.tapText("Send Email");
        assertEquals(SynergyMailComposeActivity.class, app.top().getClass());
        assertShows(app.texts(), "Marcus Okafor", "RE: Ava Lindqvist");
        app.type("message_field", "About the lab.").tap("send_button");
        // the server got the teacher's GU with the mail
        MailTest.open(MailTest.ava(), "Sent", "RE: Ava Lindqvist");
        // Only the first recipient is checked, so a draft with more recipients would still pass.
        assertEquals("1EF4F3B3-D3C8-4068-9C29-CE9A4FE0D758", AppGlobals.getDraftMail().toRecipients.get(0).staffGu);
    }

    @Test
    public void healthShowsConditionsAndImmunizationsWithTheirDoses() {
        AppDriver app = home().tapText("Health").tapText("Health Condition Summary");
        // Summary lines are matched whole, so "Comments: " must prefix the comment text.
        assertShows(app.texts(), "05/02/2019", "Asthma", "Comments: Inhaler kept in the nurse's office.", "10/20/2023");
        app.back().tapText("Immunizations");
        // Each immunization shows doses given out of doses needed and whether that makes it
        // compliant.
        assertShows(app.texts(), "MMR", "2 of 2 doses", "Compliant", "Meningococcal", "1 of 2 doses", "Not Compliant");
        app.tapText("MMR");
        assertEquals(HealthImmunizationDetailsActivity.class, app.top().getClass());
        assertShows(app.texts(), "Immunization Summary", "MMR", "04/10/2011", "03/20/2014");
    }

    @Test
    public void disciplineShowsIncidentsAndDetentionBalanceAndDraftsMailToTheStaffMember() {
        AppDriver app = home().tapText("Discipline");
        assertEquals(DisciplineActivity.class, app.top().getClass());
        // The incident count and detention balance are read from their own views; the balance is
        // shown with two decimals.
        assertEquals("2", ((TextView) app.view("disciplineCount")).getText().toString());
        assertEquals("1.00", ((TextView) app.view("balance")).getText().toString());
        assertShows(app.texts(), "Tardy to class (third time)", "Phone use during a lab");

        app.tapText("Tardy to class (third time)");
        assertEquals(DisciplineDetailsActivity.class, app.top().getClass());
        // Incident details are in a list, read through its adapter.
        assertShows(rows(app, "disciplineList"), "Daniel Cho", "Room M07", "Classroom", "Lunch detention assigned.");
        // Tapping the staff member's email address opens compose to that staff member instead of a
        // mail app.
        app.tapText("d.cho@lakeside.example");
        assertEquals(SynergyMailComposeActivity.class, app.top().getClass());
        assertShows(app.texts(), "Daniel Cho", "Algebra II");
        // The pending mail, not a draft, carries the staff member's GU as first recipient.
        assertEquals("44DFF766-37F7-4AFE-9AAA-6C8C8800788A", AppGlobals.getPendingMail().toRecipients.get(0).staffGu);
    }

    @Test
    public void feesShowTheBalanceOfRequiredFeesAndEachFeesDetails() {
        AppDriver app = home().tapText("Fee");
        assertEquals(FeeActivity.class, app.top().getClass());
        // the optional yearbook fee is neither listed nor counted
        assertShows(app.texts(), "Total Balance", "$50.00", "Biology lab materials", "Cross country participation");
        // Checked against exact texts, so a longer line mentioning the yearbook would not fail
        // this.
        assertTrue(app.texts().toString(), !app.texts().contains("Yearbook"));

        app.tapText("Cross country participation");
        assertEquals(FeeDetailsActivity.class, app.top().getClass());
        // Fee details show code, type, amount, amount paid, status and the note text as rows.
        assertShows(rows(app, "list"), "ATH", "Activity", "$75.00", "$25.00", "Partially Paid",
                "The balance is due by 10/01/2025.");
    }

    @Test
    public void conferencesListThenShowOnesDetails() {
        AppDriver app = home().tapText("Conference");
        assertEquals(ConferenceActivity.class, app.top().getClass());
        assertShows(app.texts(), "Fall parent-teacher conference", "Scheduled", "Course planning", "Requested");
        app.tapText("Course planning");
        assertEquals(ConferenceDetailsActivity.class, app.top().getClass());
        // Date, time, staff member and place are joined into one text with commas.
        assertShows(app.texts(), "Course planning", "11/06/2025 3:15 PM, Priya Raman, Counseling Office", "Requested");
    }

    @Test
    public void schoolInfoShowsTheSchoolAndStaffRowsCallThePhoneAndMailTheAddress() {
        AppDriver app = home().tapText("School Information");
        assertEquals(SchoolInfoActivity.class, app.top().getClass());
        assertShows(app.texts(), "Lakeside High School", "Dr. Ruth Abernathy", "r.abernathy@lakeside.example");

        app.tapText("Staff");
        assertEquals(SchoolStaffListActivity.class, app.top().getClass());
        assertShows(rows(app, "list"), "Daniel Cho", "d.cho@lakeside.example", "Mathematics Teacher");
        // a phone that may place calls; the first tap only asks for the permission (the user grants it), the second asks to call
        AdapterView<?> list = app.view("list");
        // Position 2 of the adapter is the staff member checked above; the row is built afresh,
        // not taken from the screen, and its buttons keep the listeners the adapter set.
        View daniel = list.getAdapter().getView(2, null, list);
        // Ids are looked up by name in the app's package, since the test has no R class for them.
        View phone = daniel.findViewById(app.top().getResources().getIdentifier("phoneButton", "id", "com.JallaVex.StudentVUE"));
        phone.performClick();
        app.settle();
        // The second click, after settle() let the granted permission take effect, asks to call.
        phone.performClick();
        // The question holds two spaces before the number, and the text must match exactly.
        assertShows(app.settle().texts(), "Do you want to call number  (555) 201-3107?");
        app.tapText("Yes");
        // The call leaves the app, so its intent is taken from the last one the driver recorded in
        // elsewhere.
        Intent call = app.elsewhere.get(app.elsewhere.size() - 1);
        // Action and data are joined into one string so a single assertion checks both.
        assertEquals(Intent.ACTION_CALL + " tel:(555) 201-3107", call.getAction() + " " + call.getData());
        // The mail button of the same fresh row opens compose for that staff member.
        daniel.findViewById(app.top().getResources().getIdentifier("mailButton", "id", "com.JallaVex.StudentVUE")).performClick();
        app.settle();
        assertEquals(SynergyMailComposeActivity.class, app.top().getClass());
        assertShows(app.texts(), "Daniel Cho");
        assertEquals("44DFF766-37F7-4AFE-9AAA-6C8C8800788A", AppGlobals.getPendingMail().toRecipients.get(0).staffGu);
    }

    static Result decode(ImageView code) throws Exception {
        Bitmap b = ((BitmapDrawable) code.getDrawable()).getBitmap();
        int[] pixels = new int[b.getWidth() * b.getHeight()];
        b.getPixels(pixels, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        // MultiFormatReader with no hints tries every format it knows, so the result also reports
        // which format was found.
        return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(b.getWidth(), b.getHeight(), pixels))));
    }

    @Test
    public void studentIdCardShowsThePermIdAsQrCodeAndAfterASwipeAsBarCode() throws Exception {
        // The ID card is reached through the menu, not a home tile.
        AppDriver app = home().tap("menuButton").tapText("Student ID Card");
        assertEquals(StudentIDActivity.class, app.top().getClass());
        assertShows(app.texts(), "Ava Lindqvist", "Lakeside High School", "ID: 100234", "Grade: 10");
        Result qr = decode(app.view("code_image"));
        // Format and text are checked together: a QR code holding the perm ID.
        assertEquals("QR_CODE 100234", qr.getBarcodeFormat() + " " + qr.getText());

        ((GestureDetector.OnGestureListener) app.top()).onFling(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 400, 300, 0),
                MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 100, 300, 0), -1000, 0);
        Result bar = decode(app.view("code_image"));
        // After the swipe the same image holds a CODE_128 bar code with the same perm ID.
        assertEquals("CODE_128 100234", bar.getBarcodeFormat() + " " + bar.getText());
        app.tap("close_button");
        // Closing must leave the ID screen; the message names the activity found instead.
        assertTrue(app.top().getClass().getSimpleName(), !(app.top() instanceof StudentIDActivity));
    }

    @Test
    public void aStudentNotTheUsersGetsTheServersError() {
        AppDriver app = home();
        // Copies the extras of a real student info launch so only ChildId differs.
        Bundle extras = new Bundle(app.tapText("Student Information").top().getIntent().getExtras());
        extras.putInt("ChildId", 2);
        app.launch(new Intent(app.top(), StudentInfoActivity.class).putExtras(extras));
        assertEquals(StudentInfoActivity.class, app.top().getClass());
        // A ChildId the user may not see makes the server's error appear on the info screen.
        assertShows(app.texts(), "Error", "Invalid student ID.");
    }
}
