/*
 * Walks the grade book from the home screen through grading periods, classes, assignment details,
 * standards, resources and the drop box, and also covers report cards, class notes and daily
 * assignments. Assertions read screen texts and list rows through StudentRecordsTest's helpers,
 * and read downloaded files through DocumentsTest.downloaded, so these tests share that Downloads
 * folder. inRowOf and find reach a control that has no text of its own, such as a row's icon
 * button, by first locating a visible text in the same row. The drop box upload is driven by
 * handing a picker result straight to the activity instead of through a picker screen.
 */
package tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tests.StudentRecordsTest.assertShows;
import static tests.StudentRecordsTest.rows;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.Fendanix.Modules.GBResources.GBAssignmentResourceListActivity;
import com.Fendanix.Modules.GradeBookTabs.GradeBookMainTabFragmentActivity;
import com.Fendanix.Modules.ReportCard.ReportCardsItemListActivity;
import com.JallaVex.StudentVUE.AssignDetailsActivity;
import com.JallaVex.StudentVUE.AssignShowAllStandardsSingleStdActivity;
import com.JallaVex.StudentVUE.AssignStandardsDetailsActivity;
import com.JallaVex.StudentVUE.AssignmentActivity;
import com.JallaVex.StudentVUE.ClassNotes.ClassNotesActivity;
import com.JallaVex.StudentVUE.GBSummaryDetailsActivity;
import com.JallaVex.StudentVUE.GradeBookActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import start.AppDriver;

// Grade book, a class's assignments and their details (standards, resources, drop box), report cards, class notes.
@RunWith(RobolectricTestRunner.class)
public class GradebookTest {

    /** The view with the id name in the row that shows the text. */
    static View inRowOf(AppDriver app, String text, String idName) {
        // The id is looked up by name in the app's package at run time; getIdentifier gives 0 for
        // a name that does not exist.
        int id = app.top().getResources().getIdentifier(idName, "id", "com.JallaVex.StudentVUE");
        // Every window is searched, so a row inside a dialog is found as well as one on the screen
        // below it.
        for (View window : app.windows()) {
            // The climb starts at the view that shows the text and moves outward, so the nearest
            // ancestor holding a view with the id is taken as the row. For example, the
            // survey_results.txt label climbs until its row layout, which also holds
            // downloadButton.
            for (View v = find(window, text); v != null; v = (View) v.getParent()) {
                if (v.findViewById(id) != null) {
                    return v.findViewById(id);
                }
            }
        }
        // Reached when no window shows the text, or when no ancestor of it holds the id; the
        // message lists the visible texts.
        throw new AssertionError("no " + text + " in " + app.texts());
    }

    /**
     * Depth-first search that returns the first TextView whose text equals the string exactly, or
     * null. contentEquals compares characters, so styled text still matches.
     */
    static View find(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        // The instanceof test in the loop condition stops at leaf views, which have no children to
        // search.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void gradeBookShowsEachPeriodsMarksAndAnAssignmentWithItsStandards() {
        // Opening the grade book shows the current period; each row holds class, teacher, mark and
        // percent.
        AppDriver app = StudentRecordsTest.home().tapText("Grade Book");
        assertEquals(GradeBookActivity.class, app.top().getClass());
        assertShows(rows(app, "grade_list"), "Biology", "Marcus Okafor", "A-", "91.0%", "Algebra II", "B", "84.0%");
        assertShows(app.texts(), "Quarter 2 (ending on 01/23/2026)");

        // Picking another period in the selector reloads the list with that period's marks.
        app.tap("period_selector").tapText("Quarter 1 (ending on 10/31/2025)");
        assertShows(rows(app, "grade_list"), "Biology", "B+", "88.4%", "Algebra II", "A-", "90.5%");
        // a mark with standards opens the tab screen
        app.tapText("Biology");
        assertEquals(GradeBookMainTabFragmentActivity.class, app.top().getClass());
        assertShows(app.texts(), "Assignment", "Standards", "Quarter 1 (ending on 10/31/2025)", "Quarter 1: B+(88.4%)");
        // An assignment in the tab screen opens its details, with the attached file name shown.
        app.tapText("Cell Diagram");
        assertEquals(AssignDetailsActivity.class, app.top().getClass());
        assertShows(app.texts(), "Cell Diagram", "cell_diagram.pdf");
        assertShows(rows(app, "expandableList"), "Score", "9 out of 10", "DueDate", "09/05/2025", "Notes", "Neat labels");
        // Tapping the score row opens the standards behind that score.
        app.tapText("Score");
        assertEquals(AssignStandardsDetailsActivity.class, app.top().getClass());
        assertShows(app.texts(), "Explains the structure and function of cells", "Science", "3");
    }

    @Test
    public void anAssignmentsResourcesAndDropBoxFilesAreDownloadedAndOpened() throws Exception {
        AppDriver app = StudentRecordsTest.home().tapText("Grade Book");
        // tapText returns the driver, so the path to the assignment is chained tap by tap.
        app.tap("period_selector").tapText("Quarter 1 (ending on 10/31/2025)").tapText("Biology").tapText("Cell Diagram");
        app.tapText("Resources: 2");
        assertEquals(GBAssignmentResourceListActivity.class, app.top().getClass());
        assertShows(app.texts(), "Cell diagram template", "Blank diagram to label", "Cell models", "Interactive cell models");
        // A resource with a file downloads without a dialog; the file is read back at once.
        app.tapText("Cell diagram template");
        assertTrue(DocumentsTest.downloaded("cell_template.txt").contains("Mitochondria"));
        // A resource that is a link asks first, and Yes sends a view intent with the link to
        // another app.
        app.tapText("Cell models").tapText("Yes");
        assertEquals("https://www.lakeside.example/biology/cells", app.elsewhere.get(app.elsewhere.size() - 1).getDataString());
        app.back();
        // The assignment's own attached file also downloads directly, and its bytes begin with the
        // PDF header.
        app.tapText("cell_diagram.pdf");
        assertTrue(DocumentsTest.downloaded("cell_diagram.pdf").startsWith("%PDF"));
    }

    @Test
    public void aDocumentUploadedToTheDropBoxIsListedAndCanBeDeleted() throws Exception {
        // The default period already lists the class with an open drop box.
        AppDriver app = StudentRecordsTest.home().tapText("Grade Book").tapText("Statistics").tapText("Survey Project");
        // The upload dates row opens the choice of where to take the file from.
        app.tapText("Upload Available Dates: 11/03/2025 - 06/30/2027").tapText("Use Google Drive");
        // the drive stand-in lets the user pick a file on the device
        File survey = new File(RuntimeEnvironment.getApplication().getCacheDir(), "survey_results.txt");
        // A real file in the cache directory gives the result URI bytes that the app can copy and
        // upload.
        Files.write(survey.toPath(), "Favourite lunch: pizza 42%".getBytes("UTF-8"));
        Intent pick = new Intent(Intent.ACTION_OPEN_DOCUMENT).addCategory(Intent.CATEGORY_OPENABLE).setType("*/*");
        // The pick intent has to match the one the activity started, with the same action,
        // category and type, so the activity's result handler receives the file URI.
        shadowOf(app.top()).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(survey)));
        // settle runs the work queued by the upload before the details screen is checked.
        app.settle();
        assertEquals(AssignDetailsActivity.class, app.top().getClass());
        assertShows(app.texts(), "survey_results.txt");
        app.tapText("survey_results.txt");
        // Downloading the uploaded file gives back exactly the bytes written above.
        assertEquals("Favourite lunch: pizza 42%", DocumentsTest.downloaded("survey_results.txt"));

        // In an uploaded file's row the view with id downloadButton is the one that asks to
        // delete, so it is clicked directly.
        inRowOf(app, "survey_results.txt", "downloadButton").performClick();
        app.settle();
        assertShows(app.texts(), "Are you sure you want to delete file survey_results.txt?");
        app.tapText("Yes");
        // After the delete is confirmed, the file name is gone from every window.
        assertFalse(app.texts().toString(), app.texts().contains("survey_results.txt"));
    }

    @Test
    public void reportCardsListThePeriodsAndOpenTheChosenCard() throws Exception {
        AppDriver app = StudentRecordsTest.home().tapText("Report Card");
        assertEquals(ReportCardsItemListActivity.class, app.top().getClass());
        // The later period has no card yet and says so in place of a file name.
        assertShows(app.texts(), "Quarter 1 (ending on 10/31/2025)", "Quarter 1 report card",
                "Quarter 2 (ending on 01/23/2026)", "Not yet available");
        app.tapText("Quarter 1 report card");
        // Tapping a card downloads its file without asking first.
        assertTrue(DocumentsTest.downloaded("ReportCard_Q1.pdf").contains("Report Card"));
    }

    @Test
    public void aClassNoteIsEditedAndSaved() {
        AppDriver app = StudentRecordsTest.home().tapText("Class Notes");
        assertEquals(ClassNotesActivity.class, app.top().getClass());
        assertShows(app.texts(), "Biology: lab safety", "12/05/2025 15:10:00", "Bring goggles on Monday.");
        app.tapText("Bring goggles on Monday.");
        // Opening a note shows no Save text; the save control is tapped by its id below.
        assertFalse(app.texts().contains("Save"));
        app.type("note_text", "Bring goggles and gloves on Monday.");
        app.tap("save_button");
        // Advances the main looper two seconds so that work the save posted with a delay runs
        // before settle; without it the notes list would not be on top yet.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        app.settle();
        assertEquals(ClassNotesActivity.class, app.top().getClass());
        assertShows(app.texts(), "Bring goggles and gloves on Monday.");
    }

    @Test
    public void dailyAssignmentsGroupByDueDateAndOpenTheirDetails() {
        AppDriver app = StudentRecordsTest.home().tapText("Daily Assignment");
        // The list puts a due date header before the assignments due that day.
        assertShows(rows(app, "AssignmentListView"), "12/19/2025", "Ecology Poster", "01/21/2026", "Semester 1 Exam");
        app.tapText("Ecology Poster");
        assertEquals(AssignDetailsActivity.class, app.top().getClass());
        assertShows(app.texts(), "Ecology Poster", "Quarter 2 (ending on 01/23/2026)");
        // An ungraded assignment shows Not Graded in place of a score.
        assertShows(rows(app, "expandableList"), "DueDate", "12/19/2025", "Not Graded");
    }

    @Test
    public void thePickedMarkStandardOrSchoolIsTheOneShown() {
        // a class with two marks in the period: the summary follows the mark picked
        AppDriver app = StudentRecordsTest.home().tapText("Grade Book").tapText("Algebra II");
        assertEquals(AssignmentActivity.class, app.top().getClass());
        // The class has two marks in this period; the chooser picks one, and the list and the
        // summary follow it.
        app.tap("chooseCourseLayout").tapText("Semester 1(B+)");
        assertShows(rows(app, "assignmentList"), "Semester 1 Exam");
        app.tapText("Summary");
        assertEquals(GBSummaryDetailsActivity.class, app.top().getClass());
        // The summary breaks the picked mark into quarter grades and the semester exam with its
        // points.
        assertShows(app.texts(), "Quarter Grades", "Semester Exam", "174.50 / 200.00");

        // a standards grade book filtered by category opens the standard tapped
        AppDriver noah = new AppDriver().signIn("noah.mensah", "Pinecone!7").tap("skipButton")
                .tapText("Grade Book").tapText("Social Studies 7");
        assertShows(noah.texts(), "Standards");
        // Filtering by a category limits the standards listed, and tapping one opens that standard
        // with its assignments.
        noah.tap("filter_row").tapText("Geography");
        noah.tapText("Reads and creates maps");
        assertEquals(AssignShowAllStandardsSingleStdActivity.class, noah.top().getClass());
        assertShows(noah.texts(), "Reads and creates maps", "River Valley Map");
        noah.back();
        // Two backs return from the single standard and from the class screen to the grade book
        // list.
        noah.back();

        // the other school's grade book, and a period without marks
        noah.tap("course_selector").tapText("Lakeside Online Academy");
        assertShows(rows(noah, "grade_list"), "Introduction to Coding", "Sofia Marin", "A");
        noah.tap("course_selector").tapText("Lakeside Middle School");
        // Back at the first school, a later period whose class has no assignments shows the empty
        // message.
        noah.tap("period_selector").tapText("Trimester 2 (ending on 03/06/2026)").tapText("Social Studies 7");
        assertShows(noah.texts(), "No Assignments found.");
    }

    @Test
    public void closedDropBoxesCardsWithoutFilesAndEmptiedNotesOfferNothingOrAreRemoved() throws Exception {
        AppDriver app = StudentRecordsTest.home().tapText("Grade Book");
        app.tap("period_selector").tapText("Quarter 1 (ending on 10/31/2025)").tapText("Biology").tapText("Osmosis Lab");
        // A closed drop box keeps the row's button present but INVISIBLE, so its space stays in
        // the layout.
        assertEquals(View.INVISIBLE, inRowOf(app, "osmosis_lab.txt", "downloadButton").getVisibility());
        app.tapText("Upload Available Dates: 09/15/2025 - 09/22/2025");
        // The upload dates row of a closed drop box opens nothing.
        assertEquals(app.texts().toString(), 1, app.windows().size());
        // its file can still be read
        app.tapText("osmosis_lab.txt");
        assertTrue(DocumentsTest.downloaded("osmosis_lab.txt").contains("Potato mass"));

        // A card row without a file stays on the list and opens no dialog.
        app = StudentRecordsTest.home().tapText("Report Card").tapText("Not yet available");
        assertEquals(ReportCardsItemListActivity.class, app.top().getClass());
        assertEquals(app.texts().toString(), 1, app.windows().size());

        app.back();
        app.tapText("Class Notes").tapText("Review chapter 3, odd problems.");
        // Saving a note emptied of text deletes the note instead of saving it.
        app.type("note_text", "").tap("save_button");
        assertTrue(app.texts().contains("Record deleted."));
        app.tapText("Ok");
        assertEquals(ClassNotesActivity.class, app.top().getClass());
        // The deleted note's title is no longer listed once the dialog is closed.
        assertFalse(app.texts().toString(), app.texts().contains("Algebra II: test review"));
    }
}
