/*
 * Checks the home screen: which module rows each account's login reply turns on, the meetings
 * group built from a meetings reply, navigation from rows, the menu and the about and logout
 * buttons, the prompts shown after sign-in, and pull-to-refresh. modules and rowTitles read titles
 * straight from the ExpandableListView's adapter and build each child view, so rows off screen or
 * in collapsed groups are counted too. Two tests reach private members through reflection: the
 * method that builds the list from a meetings reply, and the refresh layout's listener field.
 */
package tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.Fendanix.Modules.StudentIdentification.StudentIDActivity;
import com.Fendanix.StudentVUE.NamePronunciation.NamePronunciationActivity;
import com.JallaVex.StudentVUE.AboutActivity;
import com.JallaVex.StudentVUE.EventsActivity;
import com.JallaVex.StudentVUE.GradeBookActivity;
import com.JallaVex.StudentVUE.LoginActivity;
import com.JallaVex.StudentVUE.NavigationActivity;

import app.data.XmlParser;
import app.schedule.ScheduleResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import start.AppDriver;

// The home screen: the modules that the login reply turns on, the rows, the menu, the prompts, refresh and logout.
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /** The titles of the module rows, as the list's adapter makes them. */
    static List<String> modules(AppDriver app) {
        return rowTitles(app, "MODULE_TITLE");
    }

    /** The texts of the views with that id in the home list's rows, as its adapter makes them. */
    static List<String> rowTitles(AppDriver app, String idName) {
        // Reads the home list by id, so it works even while a dialog covers the screen.
        ExpandableListView list = app.view("moduleListView");
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        List<String> titles = new ArrayList<>();
        // Every child of every group is visited, whether or not its group is expanded.
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                // Passing a null convertView makes the adapter build a fresh row; the id is looked
                // up by name in the app's package.
                View title = adapter.getChildView(g, c, false, null, list).findViewById(app.top().getResources()
                        .getIdentifier(idName, "id", "com.JallaVex.StudentVUE"));
                // Rows of another layout lack the view with this id and are skipped, so
                // MODULE_TITLE collects module rows and MEETING_SUBTITLE collects meeting rows.
                if (title != null) {
                    titles.add(((android.widget.TextView) title).getText().toString());
                }
            }
        }
        return titles;
    }

    @Test
    public void eachAccountSeesTheModulesItsFlagsTurnOn() {
        // Noah's school asks for an acknowledgment first; it opens over the home screen
        AppDriver noah = new AppDriver().signIn("noah.mensah", "Pinecone!7");
        assertEquals(com.Fendanix.Modules.Acknowledgment.AcknowledgmentActivity.class, noah.top().getClass());
        noah.tap("skipButton");
        assertEquals(NavigationActivity.class, noah.top().getClass());
        List<String> noahs = modules(noah);
        // containsAll ignores order and extra rows, so only the expected modules are pinned down.
        assertTrue(noahs.toString(), noahs.containsAll(Arrays.asList("Grade Book", "Attendance", "Calendar",
                "Class Schedule", "School Information", "Report Card")));
        // Modules whose flags are off in this reply must have no row.
        assertFalse(noahs.toString(), noahs.contains("Flex Schedule"));
        assertFalse(noahs.toString(), noahs.contains("Documents"));

        // The modules are read from the adapter, so the prompt this account sees after sign-in
        // does not get in the way.
        AppDriver ava = new AppDriver().signIn("ava.lindqvist", "Harbor#2024");
        List<String> avas = modules(ava);
        assertTrue(avas.toString(), avas.containsAll(Arrays.asList("Synergy Mail", "Flex Schedule", "Documents",
                "Health", "Discipline", "Fee", "Conference", "Library Books")));
        assertFalse(avas.toString(), avas.contains("Volunteer Hours"));
    }

    @Test
    public void eachListOfMeetingsHasItsOwnGroup() throws Exception {
        // a class meeting now, an open meeting and a later one, as the meetings reply lists them
        AppDriver ava = new AppDriver().signIn("ava.lindqvist", "Harbor#2024");
        // The reply holds one current class that uses video, empty upcoming and past class lists,
        // one open meeting and one upcoming meeting.
        String reply = "<StudentVideoMeetings><ScheduleInfoRightNows><ScheduleInfoRightNow ClassName=\"Algebra II\""
                + " TeacherName=\"Daniel Cho\" UsesVideoConference=\"true\"/></ScheduleInfoRightNows>"
                + "<UpcomingScheduleInfos/><PastScheduleInfos/><VideoMeetingForUsers><VideoMeetingForUser"
                + " MeetingName=\"Course selection meeting\" HostFirstName=\"Priya\" HostLastName=\"Raman\"/>"
                + "</VideoMeetingForUsers><UpcomingVideoMeetingForUsers><VideoMeetingForUser"
                + " MeetingName=\"Winter concert rehearsal\" HostFirstName=\"Elena\" HostLastName=\"Fischer\"/>"
                + "</UpcomingVideoMeetingForUsers></StudentVideoMeetings>";
        // showModuleList is private and takes a ScheduleResponse, so it is called through
        // reflection on the home activity with the parsed reply, bypassing the network.
        Method showModuleList = NavigationActivity.class.getDeclaredMethod("showModuleList", ScheduleResponse.class);
        showModuleList.setAccessible(true);
        showModuleList.invoke(ava.top(), new XmlParser().parseVideoMeetings(reply));
        // Each kind of meeting gives its own row, in the order current class, open meeting,
        // upcoming meeting.
        assertEquals(Arrays.asList("Algebra II", "Course selection meeting", "Winter concert rehearsal"),
                rowTitles(ava, "MEETING_SUBTITLE"));
    }

    @Test
    public void rowsMenuAndAboutOpenTheirScreensAndLogoutReturnsToSignIn() {
        AppDriver app = new AppDriver().signIn("ava.lindqvist", "Harbor#2024");
        // No closes the prompt this account gets after sign-in, so taps reach the module rows.
        app.tapText("No");
        app.tapText("Grade Book");
        assertEquals(GradeBookActivity.class, app.top().getClass());
        app.back();
        // The menu button lists extra screens, and each tap opens one from the home screen.
        app.tap("menuButton").tapText("Events");
        assertEquals(EventsActivity.class, app.top().getClass());
        app.back();
        app.tap("menuButton").tapText("Student ID Card");
        assertEquals(StudentIDActivity.class, app.top().getClass());
        app.back();
        app.tap("aboutButton");
        assertEquals(AboutActivity.class, app.top().getClass());
        app.back();
        app.tap("logoutButton");
        // Logging out returns to LoginActivity.
        assertEquals(LoginActivity.class, app.top().getClass());
    }

    @Test
    public void promptsAskWhatTheReplyAsksAndRefreshEnds() throws Exception {
        AppDriver ava = new AppDriver().signIn("ava.lindqvist", "Harbor#2024");
        // This account's reply asks a question offering Yes; answering Yes opens the name
        // pronunciation screen.
        assertTrue(ava.texts().toString(), ava.texts().contains("Yes"));
        ava.tapText("Yes");
        assertEquals(NamePronunciationActivity.class, ava.top().getClass());
        ava.back();

        SwipeRefreshLayout refresh = ava.view("swipeRefreshLayout");
        // The layout is put into the refreshing state first, as a swipe would do.
        refresh.setRefreshing(true);
        // The listener is held in the private field mListener, so it is read by reflection and
        // called directly in place of a swipe.
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        ava.settle();
        // After the refresh work settles, the app has turned the spinner off.
        assertFalse(refresh.isRefreshing());

        // Noah's school has an open emergency: he is asked, answers, and is not asked again
        AppDriver noah = new AppDriver().signIn("noah.mensah", "Pinecone!7").tap("skipButton");
        assertTrue(noah.texts().toString(), noah.texts().contains("Are you safe?"));
        // Answering both yes-or-no questions without the comment is refused with a request to
        // answer where the student is.
        noah.tap("atSchoolYesButton").tap("safeYesButton").tap("emergencySubmitButton");
        assertTrue(noah.texts().toString(), noah.texts().contains("Please answer question 'Where are you?'"));
        noah.tapText("Ok").type("emergencyCommentEdit", "In the library").tap("emergencySubmitButton");
        // A new sign-in after the full answer no longer shows the emergency question.
        noah = new AppDriver().signIn("noah.mensah", "Pinecone!7").tap("skipButton");
        assertFalse(noah.texts().toString(), noah.texts().contains("Are you safe?"));
    }
}
