/*
 * Exercises the mail module and the older messages screen, each opened from the home screen.
 * mailbox signs in, clears whichever prompt that account's sign-in shows first, and stops on the
 * folders screen. open and backToFolders move between that screen and a single message, and count
 * reads a folder's unread number from the flat list of visible texts. Attachments are saved to the
 * same Downloads subfolder the documents tests use, and savedAndOpened checks both the file and
 * the last intent sent to another app. Mail sent in one test is read back through a second
 * sign-in, so one test can check both the sender's and the recipient's side.
 */
package tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;

import com.Fendanix.Modules.SynergyMail.SynergyMailComposeActivity;
import com.Fendanix.Modules.SynergyMail.SynergyMailMainFoldersActivity;
import com.Fendanix.Modules.SynergyMail.SynergyMailSelectedFolderActivity;
import com.Fendanix.Modules.SynergyMail.SynergyMessageDetailsActivity;
import com.JallaVex.StudentVUE.Messages.MessagesActivity;
import com.JallaVex.StudentVUE.Messages.MessagesDetailsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import start.AppDriver;

// Synergy Mail (folders, messages, compose, recipients, drafts, trash, folders, signatures, attachments) and the
// older Messages screen, opened from the home screen as a student does.
@RunWith(RobolectricTestRunner.class)
public class MailTest {

    /** Signs in and opens Synergy Mail from the home screen's module list. */
    static AppDriver mailbox(String user, String password) {
        AppDriver app = new AppDriver().signIn(user, password);
        // Accounts with pending acknowledgments land on that screen first, and skipping it reaches
        // the home screen.
        if (app.top().getClass().getSimpleName().equals("AcknowledgmentActivity")) {
            app.tap("skipButton");
        }
        // The prompt offering Never Ask Again is answered No so taps reach the module list.
        if (app.texts().contains("Never Ask Again")) {
            app.tapText("No");
        }
        app.tapText("Synergy Mail");
        assertEquals(SynergyMailMainFoldersActivity.class, app.top().getClass());
        return app;
    }

    static AppDriver ava() {
        return mailbox("ava.lindqvist", "Harbor#2024");
    }

    static File downloaded(String name) {
        // Unlike DocumentsTest.download this deletes nothing, so each caller deletes the file
        // itself before downloading.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS + "/StudentVUE"), name);
    }

    /** The file was saved in Downloads/StudentVUE and handed to a viewer app. */
    static void savedAndOpened(AppDriver app, File file, String start) throws Exception {
        // Checks the saved bytes begin with the expected text; a missing file makes readAllBytes
        // throw.
        assertTrue(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).startsWith(start));
        Intent view = app.elsewhere.get(app.elsewhere.size() - 1);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // Only the end of the URI is compared, so any provider authority passes as long as the
        // file name matches.
        assertTrue(view.getData().toString().endsWith(file.getName()));
    }

    /** From the folders screen: opens the folder and the message. */
    static AppDriver open(AppDriver app, String folder, String subject) {
        app.tapText(folder).tapText(subject);
        assertEquals(SynergyMessageDetailsActivity.class, app.top().getClass());
        return app;
    }

    static void backToFolders(AppDriver app) {
        // Pops screens until the folders screen is on top; this relies on that screen being lower
        // on the stack.
        while (app.top().getClass() != SynergyMailMainFoldersActivity.class) {
            app.back();
        }
    }

    /** The text shown right after the folder's name in the folder list (its unread count), as its row shows it. */
    static String count(AppDriver app, String folder) {
        List<String> texts = app.texts();
        // Takes the text right after the folder name in on-screen order; e.g. "1" follows the
        // folder holding one unread message.
        int next = texts.indexOf(folder) + 1;
        // When the folder name is the last text, the count is returned as the empty string.
        return next < texts.size() ? texts.get(next) : "";
    }

    @Test
    public void foldersShowUnreadCountsAndOpeningAMessageMarksItRead() {
        AppDriver app = ava();
        // One unread message before opening it, and no count shown once it has been read.
        assertEquals("1", count(app, "Science Fair"));
        open(app, "Science Fair", "Science fair timeline");
        assertTrue(app.texts().containsAll(List.of("Marcus Okafor", "Science Club", "timeline.txt")));
        backToFolders(app);
        assertEquals("", count(app, "Science Fair"));
    }

    @Test
    public void newMailToAStudentOfAnotherSchoolShowsInSentAndInTheirInbox() {
        AppDriver app = open(ava(), "Inbox", "Welcome back to Algebra II");
        app.tap("newMailButton").tap("to_add_button");
        // The recipient picker first chooses the kind of recipient, then the school, then searches
        // part of a surname.
        app.tap("selectorLabel").tapText("Students");
        app.tap("selectedOrgLabel").tapText("Lakeside Middle School");
        app.type("searchEdit", "mens").tap("searchButton").tapText("Mensah, Noah").tap("doneButton");
        assertTrue(app.texts().contains("Mensah, Noah"));
        // With a recipient, subject and body set, send goes through without further questions.
        app.type("subject_field", "Museum trip").type("message_field", "See you at the museum.").tap("send_button");
        backToFolders(app);
        app.tapText("Sent");
        assertTrue(app.texts().contains("Museum trip"));

        // The recipient signs in separately and finds the message in the inbox with the sender's
        // name.
        AppDriver noah = open(mailbox("noah.mensah", "Pinecone!7"), "Inbox", "Museum trip");
        assertTrue(noah.texts().contains("Ava Lindqvist"));
    }

    @Test
    public void showOriginalShowsTheUntranslatedMessage() throws Exception {
        AppDriver app = open(ava(), "Inbox", "Welcome back to Algebra II").tap("toggleOriginalButton");
        // Show original writes the message page to msg.html in the cache directory as UTF-16, so
        // it is read back with the same charset.
        File page = new File(app.top().getCacheDir(), "msg.html");
        assertTrue(new String(Files.readAllBytes(page.toPath()), StandardCharsets.UTF_16).contains("¡Bienvenidos!"));
    }

    @Test
    public void replyGoesToTheSenderWithTheReplySignature() {
        AppDriver app = open(ava(), "Inbox", "Welcome back to Algebra II").tap("replyButton");
        assertEquals(SynergyMailComposeActivity.class, app.top().getClass());
        // Reply fills in the sender, prefixes the subject with RE: without a space, and appends
        // the reply signature.
        assertTrue(app.texts().contains("Daniel Cho"));
        assertTrue(app.texts().contains("RE:Welcome back to Algebra II"));
        assertTrue(app.texts().toString().contains("Thanks, Ava"));
        app.tap("send_button");
        backToFolders(app);
        // The reply is then found in Sent with the sender as its recipient.
        app.tapText("Sent").tapText("RE:Welcome back to Algebra II");
        assertTrue(app.texts().contains("Daniel Cho"));
    }

    @Test
    public void replyAllAddsTheOtherRecipientsButNotTheStudent() {
        AppDriver app = open(ava(), "Inbox", "Welcome back to Algebra II").tap("replyAllButton");
        List<String> texts = app.texts();
        // Reply all adds the other recipients, including a group, but leaves out the signed-in
        // student.
        assertTrue(texts.toString(), texts.containsAll(List.of("Daniel Cho", "Math Club")));
        assertFalse(texts.toString(), texts.contains("Ava Lindqvist"));
        app.tap("send_button");
        // After sending, the screen returns to the folder the message was opened from.
        assertEquals(SynergyMailSelectedFolderActivity.class, app.top().getClass());
    }

    @Test
    public void forwardCarriesTheAttachmentToTheNewRecipient() {
        AppDriver app = open(ava(), "Inbox", "Lab report").tap("replyForwardButton").tapText("Forward");
        // Forward prefixes FW: and keeps the original attachment on the new message.
        assertTrue(app.texts().containsAll(List.of("FW:Lab report", "rubric.txt")));
        // A staff recipient is picked from the list without searching.
        app.tap("to_add_button").tap("selectorLabel").tapText("Staff").tapText("Elena Fischer").tap("doneButton");
        app.tap("send_button");
        backToFolders(app);
        app.tapText("Sent").tapText("FW:Lab report");
        assertTrue(app.texts().containsAll(List.of("Elena Fischer", "rubric.txt")));
    }

    @Test
    public void aDraftIsSavedReopenedAndDiscarded() {
        AppDriver app = open(ava(), "Inbox", "Welcome back to Algebra II").tap("newMailButton");
        app.type("subject_field", "Robotics parts").type("message_field", "Half written.");
        // Cancelling a filled-in message offers to save it as a draft.
        app.tap("cancel_button").tapText("Save As Draft");
        backToFolders(app);
        app.tapText("Drafts").tapText("Robotics parts");
        assertEquals(SynergyMailComposeActivity.class, app.top().getClass());
        assertTrue(app.texts().toString().contains("Half written."));
        // Discarding a reopened draft removes it from the Drafts folder.
        app.tap("cancel_button").tapText("Discard message");
        assertFalse(app.texts().contains("Robotics parts"));
    }

    @Test
    public void deleteMovesAMessageToTrashAndDeletingItThereRemovesIt() {
        // Deleting from any folder but Trash asks to move the message to Trash.
        AppDriver app = open(ava(), "Sent", "Question about the lab").tap("deleteButton");
        assertTrue(app.texts().contains("Would you like to move email to Trash?"));
        app.tapText("Yes");
        assertFalse(app.texts().contains("Question about the lab"));
        backToFolders(app);
        // Deleting inside Trash asks a different question and removes the message for good.
        open(app, "Trash", "Question about the lab").tap("deleteButton");
        assertTrue(app.texts().contains("Are you sure you want to delete?"));
        app.tapText("Yes");
        assertEquals(SynergyMailSelectedFolderActivity.class, app.top().getClass());
        assertFalse(app.texts().contains("Question about the lab"));
    }

    @Test
    public void aNewFolderIsAddedAndATakenNameIsRefused() {
        AppDriver app = ava().tap("addFolderButton").type("folderNameInput", "Clubs").tap("saveButton");
        assertEquals(SynergyMailMainFoldersActivity.class, app.top().getClass());
        app.tapText("Clubs");
        assertEquals(SynergyMailSelectedFolderActivity.class, app.top().getClass());
        backToFolders(app);
        // A new folder that reuses an existing folder's name is refused with a message.
        app.tap("addFolderButton").type("folderNameInput", "Science Fair").tap("saveButton");
        assertTrue(app.texts().contains("A folder named Science Fair already exists."));
    }

    @Test
    public void theSignatureIsSavedAndComesBackFromTheServer() {
        AppDriver app = ava().tap("editSignatureButton").type("new_signature_edit", "Ava L., class of 2028").tap("save_button");
        // Saving the signature shows a toast, and closing mail then reopening it fetches the
        // signature again.
        assertEquals("Signature Saved!", ShadowToast.getTextOfLatestToast());
        app.tap("closeButton");
        app.tapText("Synergy Mail").tap("editSignatureButton");
        assertTrue(app.texts().toString().contains("Ava L., class of 2028"));
    }

    @Test
    public void anAttachmentIsDownloadedToTheDevice() throws Exception {
        AppDriver app = open(ava(), "Inbox", "Lab report");
        File file = downloaded("rubric.txt");
        // Deleted first, so the check below proves this tap saved the attachment.
        file.delete();
        app.tapText("rubric.txt");
        assertTrue(app.texts().contains("Download the attachment?"));
        app.tapText("Yes");
        savedAndOpened(app, file, "Lab report rubric");
    }

    @Test
    public void theMessagesScreenListsAlertsAndMailAndOpensAttachments() throws Exception {
        AppDriver app = ava();
        File file = downloaded("rubric.txt");
        file.delete();
        // The alerts row on the folders screen opens the older messages screen, which lists alerts
        // and mail together.
        app.tapText("Alerts");
        assertEquals(MessagesActivity.class, app.top().getClass());
        assertTrue(app.texts().containsAll(List.of("Tardy recorded", "New grade posted in Biology")));
        // an assessment's link opens with the sign-in token added
        app.tapText("Reading benchmark is open").tap("webViewButton").back();
        // The link ends with a T parameter carrying the sign-in token.
        assertTrue(app.elsewhere.get(app.elsewhere.size() - 1).getDataString().startsWith(
                "https://assessment.lakeside.example/start?test=reading-fall&T="));
        app.tapText("Lab report");
        assertEquals(MessagesDetailsActivity.class, app.top().getClass());
        assertTrue(app.texts().toString().contains("Your lab report is due Friday."));
        // attachmentName opens a list of the message's attachments, and picking one saves and
        // opens it.
        app.tap("attachmentName").tapText("rubric.txt");
        savedAndOpened(app, file, "Lab report rubric");
    }

    @Test
    public void sendingNeedsTextAndARecipientAndAsksAboutABlankSubject() {
        AppDriver app = open(ava(), "Inbox", "Welcome back to Algebra II").tap("newMailButton");
        // Neither subject nor body filled in: sending is refused outright.
        app.type("message_field", "").tap("send_button");
        assertTrue(app.texts().contains("You must enter text in the subject or body."));
        // back() closes the error; with body text but no subject, the app asks before sending.
        app.back().type("message_field", "Hello?").tap("send_button");
        assertTrue(app.texts().contains("Are you sure you want to send this message with a blank subject?"));
        app.tapText("Yes");
        // the server refuses a mail without recipients; the compose screen stays with the error
        assertTrue(app.texts().contains("Please add at least one recipient."));
        assertEquals(SynergyMailComposeActivity.class, app.top().getClass());
    }

    @Test
    public void aForwardOnlyMessageOffersNoReply() {
        AppDriver app = open(ava(), "Inbox", "Course selection meeting");
        // A message that can only be forwarded keeps the reply and forward button but gives it
        // zero width in its layout params.
        assertEquals(0, app.view("replyForwardButton").getLayoutParams().width);
        // The meeting message shows its date with a start and end time.
        assertTrue(app.texts().contains("09/18/2025 13:00 - 13:30"));
    }
}
