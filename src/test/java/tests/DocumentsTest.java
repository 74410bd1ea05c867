/*
 * Drives the app through the documents list, the special education screen, a custom module's
 * record list and the acknowledgment prompts, and checks the texts, windows and activities that
 * AppDriver reports. The download helper and the downloaded helper point at the same public
 * Downloads subfolder. A download test therefore calls download first to delete any earlier copy,
 * confirms the app's dialog, and then reads the new file back through opened, which also checks
 * the last intent sent to another app. Three tests start from StudentRecordsTest.home; the
 * acknowledgment test signs in as an account whose reply asks for acknowledgments.
 */
package tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.webkit.WebView;

import com.Fendanix.Modules.Acknowledgment.AcknowledgmentActivity;
import com.Fendanix.Modules.Acknowledgment.AcknowledgmentSignActivity;
import com.Fendanix.Modules.SpecialEd.SpecialEdActivity;
import com.Fendanix.Modules.ViewDocuments.ViewDocumentsItemListActivity;
import com.Fendanix.StudentVUE.PXPCustomModule.PXPCustomModuleItemsListActivity;
import com.JallaVex.StudentVUE.NavigationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import start.AppDriver;

// Documents (list, download), special ed, acknowledgments (decline, sign), custom modules.
@RunWith(RobolectricTestRunner.class)
public class DocumentsTest {

    /** A file in the app's download folder (Downloads/StudentVUE), removed before the app downloads it again. */
    static File download(String name) {
        // The folder is built the same way in downloaded, so a name deleted here is the file that
        // downloaded later reads.
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS + "/StudentVUE"), name);
        // Deleting first means the later read only passes if the app writes the file again; on a
        // first run there is nothing to delete and delete just returns false.
        file.delete();
        return file;
    }

    /**
     * Reads the whole file and decodes it as UTF-8; if the app never wrote it, readAllBytes throws
     * and the test fails there.
     */
    static String downloaded(String name) throws Exception {
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS + "/StudentVUE"), name);
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }

    /** The file the app handed to a viewer app: the last intent for another app views it. */
    static String opened(AppDriver app, File file) throws Exception {
        // app.elsewhere collects intents aimed outside the app, and the newest one is taken as the
        // viewer request made by the download just confirmed.
        Intent view = app.elsewhere.get(app.elsewhere.size() - 1);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The authority check shows the file was shared through the app's content provider and not
        // as a plain file path.
        assertEquals("com.JallaVex.StudentVUE.provider", view.getData().getAuthority());
        // Matching the last path segment ties the intent to this file, e.g. fall_schedule.txt for
        // the schedule row.
        assertEquals(file.getName(), view.getData().getLastPathSegment());
        return downloaded(file.getName());
    }

    @Test
    public void documentsListAndTheChosenOneIsDownloadedAndOpened() throws Exception {
        AppDriver app = StudentRecordsTest.home().tapText("Documents");
        assertEquals(ViewDocumentsItemListActivity.class, app.top().getClass());
        // The list rows hold titles, descriptions and dates, plus one entry that has no file yet.
        StudentRecordsTest.assertShows(StudentRecordsTest.rows(app, "documentList"), "Schedule", "Fall class schedule",
                "08/25/2025", "Immunization record", "Transcript request (being prepared)");
        // a row without a document offers nothing
        app.tapText("Transcript request (being prepared)");
        // One window means tapping the entry without a file opened no dialog.
        assertEquals(app.texts().toString(), 1, app.windows().size());

        // Deleted before the tap, so the schedule text found below can only come from this
        // download.
        File file = download("fall_schedule.txt");
        app.tapText("Fall class schedule");
        StudentRecordsTest.assertShows(app.texts(), "Download the document?");
        app.tapText("Yes");
        // After Yes the confirmation closes and only the screen's own window remains.
        assertEquals(app.texts().toString(), 1, app.windows().size());
        assertTrue(opened(app, file).contains("2 Biology - Room B14"));
    }

    @Test
    public void specialEdListsRecordsAndOpensTheAttachedPlan() throws Exception {
        AppDriver app = StudentRecordsTest.home();
        // the home screen shows no Special Ed row for Ava yet (ShowSpecialEdModule): the Intent its row builds
        Intent intent = new Intent(app.top(), SpecialEdActivity.class)
                .putExtras(app.tapText("Documents").top().getIntent());
        // back() returns to the home screen, so SpecialEdActivity is launched from there with
        // extras copied from the Documents screen's intent.
        app.back().launch(intent);
        StudentRecordsTest.assertShows(app.texts(), "504 Plan", "Reviewed 08/28/2025", "Annual review meeting");
        app.tapText("Annual review meeting");
        // A record without an attached plan opens nothing over the list.
        assertEquals(app.texts().toString(), 1, app.windows().size());

        File file = download("504_plan.txt");
        // The plan row asks the same download question as the documents list, and Yes saves and
        // opens the file.
        app.tapText("504 Plan").tapText("Yes");
        assertEquals(app.texts().toString(), 1, app.windows().size());
        assertTrue(opened(app, file).startsWith("504 Plan summary"));
    }

    @Test
    public void customModuleListsItsRecordsAndShowsTheChosenOnesPage() {
        AppDriver app = StudentRecordsTest.home().tapText("Library Books");
        assertEquals(PXPCustomModuleItemsListActivity.class, app.top().getClass());
        StudentRecordsTest.assertShows(app.texts(), "Library Books", "The Left Hand of Darkness", "A Brief History of Time");
        app.tapText("A Brief History of Time");
        // The record page is loaded with loadDataWithBaseURL, so the shadow's last such call holds
        // the HTML string that is checked.
        String page = shadowOf((WebView) app.view("webView")).getLastLoadDataWithBaseURL().data;
        assertTrue(page, page.contains("Stephen Hawking") && page.contains("Renewals left: 2."));
    }

    @Test
    public void acknowledgmentsAreDeclinedOrSignedOnceAndNotAskedAgain() {
        // This account's reply has pending acknowledgments, so sign-in stops on
        // AcknowledgmentActivity before the home screen.
        AppDriver app = new AppDriver().signIn("mia.santos", "Lantern#58");
        assertEquals(AcknowledgmentActivity.class, app.top().getClass());
        StudentRecordsTest.assertShows(app.texts(), "Field trip photo release", "09/05/2025", "I Agree", "I Decline", "Later");
        // Declining moves on to the next pending acknowledgment.
        app.tapText("I Decline");

        StudentRecordsTest.assertShows(app.texts(), "Student handbook", "I have read the student handbook.");
        // Accepting an acknowledgment that needs a signature asks for one before anything is
        // saved.
        app.tapText("I Accept");
        StudentRecordsTest.assertShows(app.texts(), "Signature needed");
        app.tapText("Sign Acknowledgement");
        assertEquals(AcknowledgmentSignActivity.class, app.top().getClass());
        // only the user's own name signs
        app.type("signatureInput", "Mia").tap("signYesButton");
        // A first name alone is rejected and shown as an error dialog.
        StudentRecordsTest.assertShows(app.texts(), "Invalid Signature");
        // back() closes the error; the full name typed in lower case is accepted and leads on to
        // the home screen.
        app.back().type("signatureInput", "mia santos").tap("signYesButton");
        assertEquals(NavigationActivity.class, app.top().getClass());

        // A fresh sign-in goes straight to the home screen, so the declined and the signed
        // acknowledgments are not asked again.
        assertEquals(NavigationActivity.class, new AppDriver().signIn("mia.santos", "Lantern#58").top().getClass());
    }
}
