/*
 * Drives the account screens through AppDriver under Robolectric, each test starting from a
 * signed-in home screen (StudentRecordsTest.home or a fresh signIn) and checking the top activity
 * class, the visible texts and view state after taps and typing. Saved changes survive into later
 * sign-ins, so the password test restores the old password at its end, and the toggle tests
 * compare against the value read before tapping rather than a fixed one. The push test feeds
 * intents straight into the messaging service and follows the posted notification's content intent
 * through sign-in. The pronunciation test writes the recording file itself and registers its
 * duration with ShadowMediaPlayer.
 */
package tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.Fendanix.Modules.ChangePassword.ChangePasswordActivity;
import com.Fendanix.Modules.MyAccount.MyAccountActivity;
import com.Fendanix.Modules.Settings.SettingsAndPreferancesActivity;
import com.Fendanix.StudentVUE.NamePronunciation.NamePronunciationActivity;
import com.Fendanix.StudentVUE.PushNotifications.EduMessagingService;
import com.JallaVex.StudentVUE.DisciplineActivity;
import com.JallaVex.StudentVUE.LoginActivity;
import com.JallaVex.StudentVUE.NavigationActivity;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import start.AppDriver;

// My account (info, notify tab, password), preferences, push messages and name pronunciation.
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Opens the menu and picks an entry by its visible label, returning the same driver so calls
     * can chain; it relies on tapText finding that label on the open menu.
     */
    static AppDriver menu(AppDriver app, String item) {
        return app.tap("menuButton").tapText(item);
    }

    /**
     * The cast is unchecked, so the id must name a CheckBox; any other view type throws
     * ClassCastException.
     */
    static boolean checked(AppDriver app, String id) {
        return ((CheckBox) app.view(id)).isChecked();
    }

    @Test
    public void myAccountShowsTheAccountAndSavesTheEditedEmail() {
        AppDriver app = menu(StudentRecordsTest.home(), "My Account");
        assertEquals(MyAccountActivity.class, app.top().getClass());
        // The texts list is passed as the failure message so a mismatch prints everything that was
        // on screen.
        assertTrue(app.texts().toString(), app.texts().containsAll(List.of("Ava Lindqvist", "ava.lindqvist")));
        assertTrue(app.texts().toString(), app.texts().contains("18 Birch Lane\nLakeside, WI 54101"));
        // Update starts disabled, and the saved message is only expected after the email field has
        // been edited.
        assertFalse(app.view("updateButton").isEnabled());
        app.type("emailEdit", "ava.l@mail.example").tap("updateButton");
        assertTrue(app.texts().contains("Data successfully saved."));
        app.tapText("Ok");
        // Reopening My Account after the dialog rebuilds the screen, so the email read below must
        // come from what was saved, not from the old field.
        assertEquals(NavigationActivity.class, app.top().getClass());
        menu(app, "My Account");
        assertEquals("ava.l@mail.example", ((TextView) app.view("emailEdit")).getText().toString());
    }

    @Test
    public void notifyTabSavesTheChosenChannels() {
        AppDriver app = menu(StudentRecordsTest.home(), "My Account").tapText("Notify");
        // The starting state is read instead of assumed, because earlier runs may already have
        // flipped it; the check at the end expects the opposite.
        boolean before = checked(app, "health_push_check");
        // Flips the checkbox, opens the grade book picker, chooses F and saves, all before a
        // single update.
        app.tap("health_push_check").tap("grade_book_select_layout").tapText("F").tap("update_button");
        assertTrue(app.texts().contains("Data successfully saved."));
        app.tapText("Ok");
        menu(app, "My Account").tapText("Notify");
        assertEquals(!before, checked(app, "health_push_check"));
        assertEquals("F", ((TextView) app.view("grade_book_value_text")).getText().toString());
    }

    @Test
    public void changedPasswordSignsOutAndTheNewOneSignsIn() {
        AppDriver app = menu(StudentRecordsTest.home(), "My Account").tap("changePasswordButton");
        assertEquals(ChangePasswordActivity.class, app.top().getClass());
        app.type("password_input", "Harbor#2024").type("new_password_input", "Tide#77")
                .type("confirm_password_input", "Tide#77").tap("save_button");
        // The success dialog is followed by a sign-out, so Ok lands on the login screen.
        assertTrue(app.texts().contains("Password successfully changed. Please login using new password."));
        app.tapText("Ok");
        assertEquals(LoginActivity.class, app.top().getClass());
        // No declines the prompt that follows sign-in; the pronunciation test answers the same
        // prompt with Yes.
        app.signIn("ava.lindqvist", "Tide#77").tapText("No");
        assertEquals(NavigationActivity.class, app.top().getClass());
        // back to the seed's password for the other tests
        menu(app, "My Account").tap("changePasswordButton").type("password_input", "Tide#77")
                .type("new_password_input", "Harbor#2024").type("confirm_password_input", "Harbor#2024").tap("save_button");
        // If this second change failed, every later test signing in with the original password
        // would fail too.
        assertTrue(app.texts().contains("Password successfully changed. Please login using new password."));
    }

    @Test
    public void preferencesSavePushChoicesThatTheNextSignInShows() {
        // Noah's school doesn't offer My Account editing, so the menu offers Preferences
        AppDriver app = menu(new AppDriver().signIn("noah.mensah", "Pinecone!7").tap("skipButton"), "Preferences");
        assertEquals(SettingsAndPreferancesActivity.class, app.top().getClass());
        boolean before = checked(app, "attendance_push_check");
        app.tap("attendance_push_check").type("class_grade_percentage_input", "65").tap("update_button");
        // A toast confirms the save and the screen closes back to the home screen.
        assertEquals("Settings saved.", ShadowToast.getTextOfLatestToast());
        assertEquals(NavigationActivity.class, app.top().getClass());

        // A new driver signs in again, so the values checked below can only come from the saved
        // preferences.
        app = menu(new AppDriver().signIn("noah.mensah", "Pinecone!7").tap("skipButton"), "Preferences");
        assertEquals(!before, checked(app, "attendance_push_check"));
        assertEquals("65", ((TextView) app.view("class_grade_percentage_input")).getText().toString());
    }

    @Test
    public void pushTokenIsKeptAndATappedMessageOpensItsModuleAfterSignIn() {
        // Saves the district choice first, as the start command's district step does, since no
        // sign-in happens before the service runs.
        AppDriver.saveDistrict();
        ServiceController<EduMessagingService> service = Robolectric.buildService(EduMessagingService.class).create();
        // The new-token intent makes the service store the token under
        // DeviceRegistrationTokenForServer in the MY_LANGUAGE preferences, read back below.
        service.withIntent(new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "fcm-token-1")).startCommand(0, 1);
        assertEquals("fcm-token-1", AppDriver.context().getSharedPreferences("MY_LANGUAGE", 0)
                .getString("DeviceRegistrationTokenForServer", ""));

        // The message carries key 5 and a student id; the end of the test shows that this pair
        // leads to the discipline screen.
        service.withIntent(new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("message", "A discipline incident was recorded")
                .putExtra("key", "5").putExtra("studentgu", "BEF4CE22-41A0-42C9-96BB-ACDAFB1F0702")).startCommand(0, 2);
        List<Notification> shown = shadowOf((NotificationManager) AppDriver.context()
                .getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // Exactly one notification, so the single message was neither dropped nor posted twice.
        assertEquals(1, shown.size());
        assertEquals("A discipline incident was recorded", shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // The notification's pending intent is unwrapped and launched as a fresh start; nobody is
        // signed in, so login comes first and sign-in then goes straight to the target screen.
        AppDriver app = new AppDriver().launch(shadowOf(shown.get(0).contentIntent).getSavedIntent());
        assertEquals(LoginActivity.class, app.top().getClass());
        app.signIn("ava.lindqvist", "Harbor#2024");
        assertEquals(DisciplineActivity.class, app.top().getClass());
        assertTrue(app.texts().toString(), app.texts().contains("Tardy to class (third time)"));
    }

    @Test
    public void pronunciationIsRecordedSavedPlayedAndDeleted() throws Exception {
        AppDriver app = new AppDriver().signIn("ava.lindqvist", "Harbor#2024").tapText("Yes");
        assertEquals(NamePronunciationActivity.class, app.top().getClass());
        assertTrue(app.texts().contains("Your name pronunciation is not recorded."));
        // with nothing recorded the server refuses the save, and no success is claimed
        app.tap("record_button").tap("record_button").tap("save_button");
        assertTrue(app.texts().toString(), app.texts().contains("The recording is empty."));
        assertFalse(app.texts().contains("Pronunciation sound saved successfully!"));
        app.tapText("Ok").tap("record_button");
        // the microphone: Robolectric's recorder writes no file
        File downloads = app.top().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        // The file must exist under the name the recorder would use before recording stops; its
        // 12-byte length is checked again after the save.
        Files.write(new File(downloads, "ava_lindqvist1.m4a").toPath(), new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p', 'M', '4', 'A', ' '});
        app.tap("record_button").tap("save_button");
        assertTrue(app.texts().contains("Pronunciation sound saved successfully!"));
        app.tapText("OK");
        assertEquals(NavigationActivity.class, app.top().getClass());

        app.tap("namePronunciationButton");
        assertTrue(app.texts().toString(), app.texts().stream().anyMatch(t -> t.startsWith("Your name pronunciation was recorded on ")));
        // The saved copy is named after the student id and keeps the same 12 bytes.
        File saved = new File(downloads, "pronunciation_BEF4CE22-41A0-42C9-96BB-ACDAFB1F0702.m4a");
        assertEquals(12, saved.length());
        // Robolectric's MediaPlayer knows no durations on its own; registering 2000 ms for this
        // file is what makes the duration read 0:02.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(saved.toString()), new ShadowMediaPlayer.MediaInfo(2000, 0));
        app.tap("play_button");
        assertEquals("0:02", ((TextView) app.view("duration_text")).getText().toString());
        // the user leaves the app while it plays and comes back: play starts over
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(app.top());
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(app.top());
        app.tap("play_button");
        assertEquals("0:00", ((TextView) app.view("current_time_text")).getText().toString());
        app.tap("delete_button").tapText("Yes");
        assertTrue(app.texts().contains("Pronunciation sound deleted successfully!"));
        app.tapText("OK");
        // With the recording gone, the delete button is hidden rather than merely disabled.
        assertEquals(View.INVISIBLE, app.view("delete_button").getVisibility());
        app.tap("close_button").tap("namePronunciationButton");
        assertTrue(app.texts().contains("Your name pronunciation is not recorded."));
    }

    @Test
    public void wrongOrMismatchedPasswordsAreRefusedAndClassGradeChannelsFollowTheirOwnFlags() {
        AppDriver app = menu(StudentRecordsTest.home(), "My Account").tapText("Notify");
        // Grade voice and class grade voice follow separate flags, so one check is shown and the
        // other hidden on the same tab.
        assertEquals(View.VISIBLE, app.view("grades_voice_check").getVisibility());
        assertEquals(View.INVISIBLE, app.view("class_grade_voice_check").getVisibility());
        assertEquals(View.VISIBLE, app.view("class_grade_sms_check").getVisibility());

        app.tapText("My Info").tap("changePasswordButton").type("password_input", "Harbor#2024")
                .type("new_password_input", "Tide#77").type("confirm_password_input", "Tide#78").tap("save_button");
        assertTrue(app.texts().contains("The new passwords do not match."));
        // The new password field keeps its earlier entry; retyping the confirmation to match it
        // moves the failure on to the current password check.
        app.tapText("Ok").type("password_input", "not-it").type("confirm_password_input", "Tide#77").tap("save_button");
        assertTrue(app.texts().toString(), app.texts().contains("The current password is not correct."));
        assertEquals(ChangePasswordActivity.class, app.top().getClass());
    }
}
