/*
 * Builds the expandable navigation list: up to five meeting groups, one for each non-empty meeting
 * list in the fixed order past, current class, upcoming class, scheduled and upcoming scheduled,
 * followed by a last group of feature and custom-module rows. The constructor stores the meeting
 * lists, reads the feature flags and gives every enabled feature a row index. getGroupCount then
 * sets the list-presence flags and the index of the modules group, which the lookup and view
 * methods read, so it has to run before them. Row binders fill new views and attach click handlers
 * that either launch screens or request video meetings, and all launches share one Bundle of
 * extras.
 */
package app.data;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Fendanix.Modules.Flex.FlexActivity;
import com.Fendanix.Modules.ReportCard.ReportCardsItemListActivity;
import com.Fendanix.Modules.SpecialEd.SpecialEdActivity;
import com.Fendanix.Modules.SynergyMail.SynergyMailMainFoldersActivity;
import com.Fendanix.Modules.ViewDocuments.ViewDocumentsItemListActivity;
import com.Fendanix.StudentVUE.PXPCustomModule.PXPCustomModuleItemsListActivity;
import com.JallaVex.StudentVUE.AttendanceActivity;
import com.JallaVex.StudentVUE.CalendarActivity;
import com.JallaVex.StudentVUE.ClassNotes.ClassNotesActivity;
import com.JallaVex.StudentVUE.ClassScheduleActivity;
import com.JallaVex.StudentVUE.ConferenceActivity;
import com.JallaVex.StudentVUE.DisciplineActivity;
import com.JallaVex.StudentVUE.FeeActivity;
import com.JallaVex.StudentVUE.GBDailyAssignment.GBDailyAssignmentActivity;
import com.JallaVex.StudentVUE.GradeBookActivity;
import com.JallaVex.StudentVUE.Health.HealthMainActivity;
import com.JallaVex.StudentVUE.Messages.MessagesActivity;
import com.JallaVex.StudentVUE.NavigationActivity;
import com.JallaVex.StudentVUE.SchoolInfoActivity;
import com.JallaVex.StudentVUE.StudentAdditionalInfoActivity;
import com.JallaVex.StudentVUE.StudentInfoActivity;
import com.JallaVex.StudentVUE.WebViewOnlyActivity;
import com.google.gson.Gson;

import app.modules.ModuleSection;
import app.resources.BackgroundRes;
import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.ResourceIds;
import app.schedule.ScheduleInfo;
import app.schedule.ScheduleResponse;
import app.schedule.VideoMeetingForUser;

import java.util.ArrayList;
import java.util.List;

/**
 * Each group n below lastGroupIndex shows the n-th non-empty meeting list in that fixed order, and
 * group lastGroupIndex holds rowCount module rows. For example, with only past and upcoming
 * scheduled meetings, group 0 is past, group 1 is upcoming scheduled and group 2 is modules.
 * getChild, getChildrenCount, getGroup, getGroupView and getChildView each repeat the same
 * decision tree, so a change to the mapping in one of them must be made in all five.
 */
public class NavigationAdapter extends BaseExpandableListAdapter {

    /**
     * Holds the child views looked up from an inflated row. Header rows fill only the group
     * fields, meeting rows only the meeting fields, and module rows the module and detail fields.
     * getGroupView is the only method that reads a holder back from a reused view.
     */
    private static final class ViewHolder {
        ImageView badgeIcon;
        TextView detailLabel;
        TextView detailText;
        ImageView expandIcon;
        ImageView groupIconLeft;
        RelativeLayout groupLayout;
        TextView groupTitle;
        RelativeLayout meetingLayout;
        ImageView meetingIcon;
        TextView meetingSubtitle;
        TextView meetingTime;
        TextView meetingTitle;
        ImageView meetingStatusIcon;
        ImageView meetingStatusIconTwo;
        ImageView moduleIcon;
        TextView moduleCount;
        TextView moduleTitle;
        RelativeLayout moduleLayout;
    }

    /**
     * The class meeting most recently bound by getChildView. This field and
     * selectedScheduledMeeting are overwritten on every meeting row bind, so they hold the last
     * row drawn and not a user choice.
     */
    private ScheduleInfo selectedClassMeeting;
    /**
     * The past, current and upcoming class lists hold ScheduleInfo items, and the two scheduled
     * lists hold VideoMeetingForUser items, as the casts in getChildView require. All five stay
     * null when the constructor gets no ScheduleResponse.
     */
    private List classMeetings;
    private VideoMeetingForUser selectedScheduledMeeting;
    /**
     * Report settings read once in the constructor. Only its counselor flag is used from this
     * copy, because the counselor row fetches fresh settings from AppGlobals each time it is
     * bound.
     */
    AppSettings counselor;
    private NavigationActivity activity;
    private List scheduledMeetings;
    private List upcomingScheduledMeetings;
    private List pastMeetings;
    /**
     * One Bundle is shared by every launch from this adapter and is changed in place. Keys put
     * into it, such as whichScreen or ScheduleMeeting, stay in it, so a later launch also carries
     * keys written by earlier clicks unless it overwrites them.
     */
    private Bundle extras;
    LayoutInflater inflater;
    /**
     * Index of the modules group, equal to the number of non-empty meeting lists. It is 0 until
     * getGroupCount runs, so before that call group 0 is treated as the modules group.
     */
    private int lastGroupIndex;
    private List upcomingClassMeetings;
    /**
     * Each position field holds the child index of one feature row in the modules group, or -1
     * when the feature is off. Child positions start at 0, so a -1 field never matches a row.
     * Enabled fields are all distinct because each one takes the next value of rowCount.
     */
    private int stateTestPosition;
    private int calendarPosition;
    private int gradebookPosition;
    private int healthPosition;
    private int documentsPosition;
    private int classSchedulePosition;
    private int assessmentsPosition;
    private int conferencePosition;
    private int specialEdPosition;
    private int studentInfoPosition;
    private int classNotesPosition;
    private int coursePlanPosition;
    private int mtssPosition;
    private int counselorPosition;
    private int courseRequestPosition;
    private int attendancePosition;
    private int courseHistoryPosition;
    private int testHistoryPosition;
    private int dailyAssignmentsPosition;
    private int flexPosition;
    private int schoolInfoPosition;
    private int messagesPosition;
    private int feesPosition;
    private int disciplinePosition;
    private int classWebsitesPosition;
    private int reportCardsPosition;
    private int currentRequestsPosition;
    /**
     * Presence flags for the five meeting lists. Only getGroupCount sets them, and it only sets
     * them to true; no code here resets them to false.
     */
    private boolean hasUpcomingClassMeetings;
    private boolean hasClassMeetings;
    private boolean hasUpcomingScheduledMeetings;
    private boolean hasScheduledMeetings;
    private boolean hasPastMeetings;
    /**
     * These header flags are written only while headers are drawn or groups are fetched. Groups
     * 2 and 3 pick their lists from the presence flags and do not read them.
     */
    private boolean classHeaderShown;
    private boolean scheduledHeaderShown;
    private boolean upcomingScheduledHeaderShown;
    /**
     * Number of rows in the modules group, which getChildrenCount returns for lastGroupIndex. It
     * counts one row per enabled feature, two or three for the gradebook block, and one per custom
     * section that has items.
     */
    private int rowCount;
    /**
     * Stays false unless the report settings say the counselor feature is enabled. When true, the
     * counselor row takes row 0 ahead of every other feature.
     */
    private boolean counselorEnabled;
    private boolean hasCalendar;
    private boolean hasClassSchedule;
    private boolean hasAttendance;
    private boolean hasGradebookGroup;
    private boolean hasDiscipline;
    private boolean hasHealth;
    private boolean showStudentInfo;
    private boolean hasSchoolInfo;
    private boolean hasConference;
    private boolean hasFees;
    private boolean hasClassNotes;
    private boolean hasMessages;
    private boolean hasClassWebsites;
    /**
     * After the constructor, this holds the custom sections that have at least one item, in their
     * given order. Row moduleStartPosition + k reads element k.
     */
    private ArrayList moduleSections;
    private boolean hasReportCards;
    private boolean hasDocuments;
    private boolean useSynergyMail;
    private boolean hasSpecialEd;
    private boolean hasCourseHistory;
    private boolean hasCoursePlan;
    private boolean hasTestHistory;
    private boolean hasAssessments;
    private boolean hasFlex;
    private boolean hasMtss;
    private boolean useWebReportCards;
    private boolean hasCourseRequests;
    private boolean hasStateTest;
    private int counselorPosition2;
    /**
     * Reused for each click, and the handler replaces it before each launch.
     */
    private Intent intent;
    /**
     * Child index of the first custom-section row. It stays 0 when no sections are passed. Every
     * row below rowCount is then a built-in feature, so the last branches of bindModuleRow and its
     * click handler are not reached for a valid row.
     */
    private int moduleStartPosition = 0;

    /**
     * Stores the meeting lists, reads the feature flags and lays out the modules group. The order
     * of the if blocks below fixes the row order on screen, so moving a block moves its row and
     * renumbers every enabled row after it.
     */
    public NavigationAdapter(NavigationActivity activity, ScheduleResponse scheduleResponse, Bundle extras, boolean showStudentInfo, ArrayList moduleSections) {
        // Every position starts as -1 (off), and only the layout steps below give an enabled
        // feature a real index.
        counselorPosition = -1;
        messagesPosition = -1;
        flexPosition = -1;
        calendarPosition = -1;
        attendancePosition = -1;
        gradebookPosition = -1;
        dailyAssignmentsPosition = -1;
        classNotesPosition = -1;
        disciplinePosition = -1;
        classSchedulePosition = -1;
        healthPosition = -1;
        studentInfoPosition = -1;
        schoolInfoPosition = -1;
        conferencePosition = -1;
        feesPosition = -1;
        classWebsitesPosition = -1;
        reportCardsPosition = -1;
        documentsPosition = -1;
        specialEdPosition = -1;
        courseHistoryPosition = -1;
        coursePlanPosition = -1;
        testHistoryPosition = -1;
        assessmentsPosition = -1;
        mtssPosition = -1;
        stateTestPosition = -1;
        courseRequestPosition = -1;
        currentRequestsPosition = -1;
        counselorPosition2 = -1;
        // The activity supplies the row labels, the flex count, studentGu and requestVideoMeeting,
        // all of which are read later during binds and clicks.
        this.activity = activity;
        this.extras = extras;
        // Used to inflate group headers and child rows.
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        counselor = AppGlobals.getReportSettings();
        // With no response, all five lists stay null and getGroupCount finds none of them, so the
        // list shows only the modules group.
        if(scheduleResponse != null) {
            classMeetings = scheduleResponse.getScheduleInfoRightNows();
            upcomingClassMeetings = scheduleResponse.getUpcomingScheduleInfos();
            pastMeetings = scheduleResponse.getPastScheduleInfos();
            scheduledMeetings = scheduleResponse.getVideoMeetings();
            upcomingScheduledMeetings = scheduleResponse.getUpcomingVideoMeetings();
        }
        // counselorEnabled is written only when the setting is true, so otherwise it keeps its
        // default of false.
        if(counselor.isCounselorEnabled()) {
            counselorEnabled = counselor.isCounselorEnabled();
        }
        // The feature flags are read from AppGlobals only once, here. Later changes there do not
        // add or remove rows until a new adapter is built.
        hasCalendar = AppGlobals.isStarted();
        hasClassSchedule = AppGlobals.isAuthenticated();
        hasAttendance = AppGlobals.isCollapsed();
        hasGradebookGroup = AppGlobals.isConnected();
        hasDiscipline = AppGlobals.isBusy();
        // The health row appears when any one of these three global flags is set.
        hasHealth = AppGlobals.isAdmin() || AppGlobals.isKeyboardShown() || AppGlobals.isPremium();
        this.showStudentInfo = showStudentInfo;
        hasSchoolInfo = AppGlobals.isSaveEnabled();
        hasConference = AppGlobals.isReloading();
        hasFees = AppGlobals.isSynced();
        hasClassNotes = AppGlobals.isMenuOpen();
        hasMessages = AppGlobals.isHelpShown();
        hasClassWebsites = AppGlobals.isMessageSent();
        this.moduleSections = moduleSections;
        hasReportCards = AppGlobals.isNotified();
        hasDocuments = AppGlobals.isTokenValid();
        useSynergyMail = AppGlobals.isOffline();
        hasSpecialEd = AppGlobals.isFinished();
        hasCourseHistory = AppGlobals.isPrinting();
        hasCoursePlan = AppGlobals.isCancelled();
        hasTestHistory = AppGlobals.isDialogShown();
        hasAssessments = AppGlobals.isSyncing();
        hasFlex = AppGlobals.isKeyUnlocked();
        hasMtss = AppGlobals.isSaved();
        useWebReportCards = AppGlobals.isSubmitted();
        hasCourseRequests = AppGlobals.isScrolled();
        hasStateTest = AppGlobals.isPasswordSaved();
        // Each enabled module gets the next row of the modules group
        rowCount = 0;
        // When enabled, the counselor row takes index 0 and sets rowCount to 1, so the next
        // enabled feature starts at 1.
        if(counselorEnabled) {
            rowCount = 1;
            counselorPosition = rowCount - 1;
        }
        if(hasMessages) {
            messagesPosition = rowCount++;
        }
        if(hasFlex) {
            flexPosition = rowCount++;
        }
        if(hasCalendar) {
            calendarPosition = rowCount++;
        }
        if(hasAttendance) {
            attendancePosition = rowCount++;
        }
        // The gradebook block takes two rows in a row, gradebook then daily assignments, and adds
        // the class notes row only when the gradebook is also on. Example: counselor off, messages
        // on, flex, calendar and attendance off, gradebook on and class notes on gives messages 0,
        // gradebook 1, daily assignments 2 and class notes 3.
        if(hasGradebookGroup) {
            gradebookPosition = rowCount++;
            dailyAssignmentsPosition = rowCount++;
            if(hasClassNotes) {
                classNotesPosition = rowCount++;
            }
        }
        // This flag comes from the caller and not from AppGlobals.
        if(showStudentInfo) {
            studentInfoPosition = rowCount++;
        }
        if(hasDiscipline) {
            disciplinePosition = rowCount++;
        }
        if(hasClassSchedule) {
            classSchedulePosition = rowCount++;
        }
        if(hasHealth) {
            healthPosition = rowCount++;
        }
        if(hasSchoolInfo) {
            schoolInfoPosition = rowCount++;
        }
        if(hasFees) {
            feesPosition = rowCount++;
        }
        if(hasConference) {
            conferencePosition = rowCount++;
        }
        if(hasClassWebsites) {
            classWebsitesPosition = rowCount++;
        }
        if(hasReportCards) {
            reportCardsPosition = rowCount++;
        }
        if(hasDocuments) {
            documentsPosition = rowCount++;
        }
        if(hasSpecialEd) {
            specialEdPosition = rowCount++;
        }
        if(hasCourseHistory) {
            courseHistoryPosition = rowCount++;
        }
        if(hasCoursePlan) {
            coursePlanPosition = rowCount++;
        }
        if(hasCourseRequests) {
            courseRequestPosition = rowCount++;
        }
        if(hasTestHistory) {
            testHistoryPosition = rowCount++;
        }
        if(hasMtss) {
            mtssPosition = rowCount++;
        }
        if(hasStateTest) {
            stateTestPosition = rowCount++;
        }
        if(hasAssessments) {
            assessmentsPosition = rowCount++;
        }
        // Custom sections go after every built-in row. Example: with 5 built-in rows and sections
        // A (2 items), B (no items) and C (1 item), moduleStartPosition is 5, rowCount ends at 7,
        // and rows 5 and 6 show A and C.
        if(moduleSections != null && moduleSections.size() > 0) {
            moduleStartPosition = rowCount;
            // Only the sections that have rows are kept, so row n after the built-in rows reads
            // the n-th of them.
            ArrayList shownSections = new ArrayList();
            for(int x=0; x < moduleSections.size(); x++) {
                ModuleSection section = (ModuleSection)moduleSections.get(x);
                // A section with an empty items list gets no row and is left out of the kept list.
                if(section.items.size() > 0) {
                    rowCount++;
                    shownSections.add(section);
                }
            }
            // Replaces the caller's list with the filtered one, so later lookups by index see only
            // sections that have rows. When the passed list is null or empty, the field keeps it
            // as given.
            this.moduleSections = shownSections;
        }
    }

    /**
     * Styles the last group's header with a fixed title and background and hides the left icon and
     * expand arrow, so the modules group shows no expand indicator.
     */
    private void bindModulesHeader(ViewHolder holder) {
        holder.groupLayout.setBackgroundColor(activity.getResources().getColor(BackgroundRes.MODULES_HEADER));
        holder.groupTitle.setText("Modules");
        holder.groupIconLeft.setVisibility(View.INVISIBLE);
        holder.expandIcon.setVisibility(View.INVISIBLE);
    }

    /**
     * Fills one row of the modules group and attaches its click handler. The row is picked by
     * comparing childPosition with the position fields set in the constructor. Disabled features
     * hold -1 and never match, and enabled ones are distinct, so the order of these checks does
     * not change which branch runs.
     */
    private void bindModuleRow(ViewHolder holder, final int childPosition) {
        // Icon size is 40 density-independent pixels converted to pixels. On a screen with density
        // 2.0, px is 80 and the icon is set to 80 by 80.
        float DENSITY = activity.getApplication().getBaseContext().getResources().getDisplayMetrics().density;
        int px = (int) (40 * DENSITY);
        float ratio = activity.getApplication().getBaseContext().getResources().getDisplayMetrics().density;
        holder.badgeIcon.setVisibility(View.VISIBLE);
        holder.moduleCount.setVisibility(View.INVISIBLE);
        // A new LayoutParams object is made for each bind. The daily assignments and class notes
        // branches change its margins and apply it again.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.height = px;
        params.width = px;
        // These margins are raw pixels and are not scaled by density.
        params.setMargins(20, 20, 0, 20);
        holder.moduleIcon.setLayoutParams(params);
        // The badge starts as the empty image with the count hidden. Only the messages, flex and
        // assessments rows replace it, and only when their count is above zero.
        holder.badgeIcon.setImageResource(DrawableIds.BADGE_NONE);
        if(childPosition == counselorPosition) {
            holder.moduleIcon.setImageResource(DrawableIds.COUNSELOR);
            AppSettings office = AppGlobals.getReportSettings();
            // The queue position arrives as a string. Null, empty or non-numeric text leaves
            // intlin at 0, which clears the detail text below. Example: "3" parses to 3 and shows
            // the waiting details, while "abc" is caught and stays 0.
            String lin = office.getQueuePosition();
            int intlin = 0;
            if(lin != null && lin.length() > 0) {
                try {
                    intlin = Integer.parseInt(lin);
                }
                catch(NumberFormatException n) {
                }
            }
            holder.moduleTitle.setText(activity.conferenceLabel);
            // Only a positive parsed queue position shows waiting or appointment details. With an
            // appointment, the title changes from the conference label to fixed text and the
            // detail shows the appointment time. Otherwise the detail is built from
            // getLinePosition, which is read separately from the parsed value; for example, a line
            // position of 3 gives "You are 3 in line".
            if(intlin > 0) {
                if(!office.isAppointmentScheduled()) {
                    holder.detailText.setText("You are " + office.getLinePosition() + " in line");
                }
                else {
                    holder.moduleTitle.setText("Appointment Scheduled");
                    holder.detailText.setText(office.getAppointmentTime());
                }
            }
            else {
                holder.detailText.setText("");
            }
            // The counselor label is filled only when a non-empty name is present, and otherwise
            // cleared. This matters because getChildView made the detail views visible for this
            // row.
            if(office.getCounselorName() != null && office.getCounselorName().length() > 0) {
                holder.detailLabel.setText("Your Counselor : " + office.getCounselorName());
            }
            else {
                holder.detailLabel.setText("");
            }
        }
        else if(childPosition == messagesPosition) {
            holder.badgeIcon.setImageResource(DrawableIds.BADGE_COUNT);
            // The badge count comes from AppGlobals. With SynergyMail it is the sum of two
            // counters, so 2 and 3 give a badge of 5; otherwise it is the selected index alone.
            int selectedIndex;
            if(useSynergyMail) {
                holder.moduleTitle.setText(activity.synergyMailLabel);
                holder.moduleIcon.setImageResource(DrawableIds.SYNERGY_MAIL);
                selectedIndex = AppGlobals.getSelectedPage() + AppGlobals.getSelectedIndex();
            }
            else {
                holder.moduleTitle.setText(activity.messagesLabel);
                holder.moduleIcon.setImageResource(DrawableIds.MESSAGES);
                selectedIndex = AppGlobals.getSelectedIndex();
            }
            holder.moduleCount.setText(Integer.toString(selectedIndex));
            // A count of 0 or below returns to the empty badge and hides the number, even though
            // the number text was already set.
            if(selectedIndex > 0) {
                holder.moduleCount.setVisibility(View.VISIBLE);
            }
            else {
                holder.badgeIcon.setImageResource(DrawableIds.BADGE_NONE);
                holder.moduleCount.setVisibility(View.INVISIBLE);
            }
        }
        else if(childPosition == flexPosition) {
            holder.badgeIcon.setImageResource(DrawableIds.BADGE_COUNT);
            // Flex shows activity.flexMissingCount as its badge with the same rule: a count above
            // zero is shown, and otherwise the empty badge is used.
            holder.moduleCount.setText(Integer.toString(activity.flexMissingCount));
            if(activity.flexMissingCount > 0) {
                holder.moduleCount.setVisibility(View.VISIBLE);
            }
            else {
                holder.badgeIcon.setImageResource(DrawableIds.BADGE_NONE);
                holder.moduleCount.setVisibility(View.INVISIBLE);
            }
            holder.moduleIcon.setImageResource(DrawableIds.FLEX);
            holder.moduleTitle.setText(activity.torveVexLabel);
        }
        else if(childPosition == calendarPosition) {
            holder.moduleIcon.setImageResource(DrawableIds.CALENDAR);
            holder.moduleTitle.setText(activity.calendarLabel);
        }
        else if(childPosition == classSchedulePosition) {
            holder.moduleIcon.setImageResource(DrawableIds.CLASS_SCHEDULE);
            holder.moduleTitle.setText(activity.classScheduleLabel);
        }
        else if(childPosition == attendancePosition) {
            holder.moduleIcon.setImageResource(DrawableIds.ATTENDANCE);
            holder.moduleTitle.setText(activity.attendanceLabel);
        }
        else if(childPosition == gradebookPosition) {
            holder.moduleIcon.setImageResource(DrawableIds.GRADEBOOK);
            holder.moduleTitle.setText(activity.gradeBookLabel);
        }
        else if(childPosition == dailyAssignmentsPosition) {
            holder.moduleIcon.setImageResource(DrawableIds.DAILY_ASSIGNMENTS);
            // Daily assignments and class notes reuse the same params with a 70-pixel left margin
            // instead of 20. This indents them under the gradebook row, which always comes just
            // before them.
            params.height = px;
            params.width = px;
            params.setMargins(70, 20, 0, 20);
            holder.moduleIcon.setLayoutParams(params);
            holder.moduleTitle.setText(activity.dailyAssignmentLabel);
        }
        else if(childPosition == classNotesPosition) {
            holder.moduleIcon.setImageResource(DrawableIds.CLASS_NOTES);
            params.height = px;
            params.width = px;
            params.setMargins(70, 20, 0, 20);
            holder.moduleIcon.setLayoutParams(params);
            holder.moduleTitle.setText(activity.classNotesLabel);
        }
        else if(childPosition == disciplinePosition) {
            holder.moduleIcon.setImageResource(DrawableIds.DISCIPLINE);
            holder.moduleTitle.setText(activity.disciplineLabel);
        }
        else if(childPosition == healthPosition) {
            holder.moduleIcon.setImageResource(DrawableIds.HEALTH);
            holder.moduleTitle.setText(activity.healthLabel);
        }
        else if(childPosition == studentInfoPosition) {
            holder.moduleIcon.setImageResource(DrawableIds.STUDENT_INFO);
            holder.moduleTitle.setText(activity.studentInfoLabel);
        }
        else if(childPosition == schoolInfoPosition) {
            holder.moduleIcon.setImageResource(DrawableIds.SCHOOL_INFO);
            holder.moduleTitle.setText(activity.schoolInfoLabel);
        }
        else if(childPosition == conferencePosition) {
            holder.moduleIcon.setImageResource(DrawableIds.CONFERENCE);
            holder.moduleTitle.setText(activity.conferenceLabel);
        }
        else if(childPosition == feesPosition) {
            holder.moduleIcon.setImageResource(DrawableIds.FEES);
            holder.moduleTitle.setText(activity.feeLabel);
        }
        else if(childPosition == classWebsitesPosition) {
            holder.moduleIcon.setImageResource(DrawableIds.CLASS_WEBSITES);
            holder.moduleTitle.setText(activity.classWebsitesLabel);
        }
        else if(childPosition == reportCardsPosition) {
            holder.moduleIcon.setImageResource(DrawableIds.REPORT_CARDS);
            holder.moduleTitle.setText(activity.reportCardLabel);
        }
        else if(childPosition == documentsPosition) {
            holder.moduleIcon.setImageResource(DrawableIds.DOCUMENTS);
            holder.moduleTitle.setText(activity.documentsLabel);
        }
        else if(childPosition == specialEdPosition) {
            holder.moduleIcon.setImageResource(DrawableIds.SPECIAL_ED);
            holder.moduleTitle.setText(activity.specialEdLabel);
        }
        else if(childPosition == courseHistoryPosition) {
            holder.moduleIcon.setImageResource(DrawableIds.COURSE_HISTORY);
            holder.moduleTitle.setText(activity.courseHistoryLabel);
        }
        else if(childPosition == coursePlanPosition) {
            holder.moduleIcon.setImageResource(DrawableIds.COURSE_PLAN);
            holder.moduleTitle.setText(activity.coursePlanLabel);
        }
        else if(childPosition == courseRequestPosition) {
            holder.moduleIcon.setImageResource(DrawableIds.COURSE_REQUEST);
            holder.moduleTitle.setText(activity.courseRequestLabel);
        }
        else if(childPosition == testHistoryPosition) {
            holder.moduleIcon.setImageResource(DrawableIds.TEST_HISTORY);
            holder.moduleTitle.setText(activity.testHistoryLabel);
        }
        else if(childPosition == mtssPosition) {
            holder.moduleIcon.setImageResource(DrawableIds.MTSS);
            holder.moduleTitle.setText(activity.mtssLabel);
        }
        else if(childPosition == stateTestPosition) {
            holder.moduleIcon.setImageResource(DrawableIds.STATE_TEST);
            holder.moduleTitle.setText(activity.stateTestLabel);
        }
        else if(childPosition == assessmentsPosition) {
            holder.moduleIcon.setImageResource(DrawableIds.ASSESSMENTS);
            holder.moduleTitle.setText(activity.assessmentLabel);
            // The assessment count is read on every bind, so redrawing the row picks up a new
            // value from AppGlobals.
            int assessCount = AppGlobals.getAssessmentCount();
            if(assessCount > 0) {
                holder.badgeIcon.setImageResource(DrawableIds.BADGE_COUNT);
                holder.moduleCount.setVisibility(View.VISIBLE);
                holder.moduleCount.setText(Integer.toString(assessCount));
            }
            else {
                holder.badgeIcon.setImageResource(DrawableIds.BADGE_NONE);
                holder.moduleCount.setVisibility(View.INVISIBLE);
            }
        }
        else if(childPosition >= moduleStartPosition) {
            ModuleSection somesetting = (ModuleSection)moduleSections.get(childPosition - moduleStartPosition);
            holder.moduleIcon.setImageResource(DrawableIds.MODULE_DEFAULT);
            // Every custom section uses the default module icon and shows the section's title.
            holder.moduleTitle.setText(somesetting.title);
        }
        // At click time the handler compares the captured childPosition with the same position
        // fields. They are not changed after the constructor, so the row opens the screen it was
        // drawn as.
        holder.moduleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(childPosition == counselorPosition) {
                    // Web-backed screens open WebViewOnlyActivity and are told which page to show
                    // by the whichScreen extra. Each such branch writes its own value before
                    // putExtras.
                    intent = new Intent(activity, WebViewOnlyActivity.class);
                    extras.putString("whichScreen", "COUNSELOR_VISIT");
                    intent.putExtras(extras);
                    activity.startActivityForResult(intent, 0);
                }
                else if(childPosition == messagesPosition) {
                    if(useSynergyMail) {
                        intent = new Intent(activity, SynergyMailMainFoldersActivity.class);
                        intent.putExtras(extras);
                        activity.startActivityForResult(intent, 0);
                    }
                    else {
                        intent = new Intent(activity, MessagesActivity.class);
                        // This branch writes under the key whichscreen with a lower-case s, which
                        // is a different Bundle key from whichScreen.
                        extras.putString("whichscreen", "NavigationScreen");
                        intent.putExtras(extras);
                        activity.startActivityForResult(intent, 0);
                    }
                }
                else if(childPosition == flexPosition) {
                    // Flex, and the web gradebook below, use startActivity, so no result returns
                    // to the activity from those two screens. The other launches use request code
                    // 0.
                    intent = new Intent(activity, FlexActivity.class);
                    intent.putExtras(extras);
                    activity.startActivity(intent);
                }
                else if(childPosition == calendarPosition) {
                    // The calendar opens in a web view when this global flag is set at click time,
                    // and otherwise in the native CalendarActivity.
                    if(AppGlobals.isDistrictSet()) {
                        intent = new Intent(activity, WebViewOnlyActivity.class);
                        extras.putString("whichScreen", "CALENDAR");
                    }
                    else {
                        intent = new Intent(activity, CalendarActivity.class);
                    }
                    intent.putExtras(extras);
                    activity.startActivityForResult(intent, 0);
                }
                else if(childPosition == classSchedulePosition) {
                    // The first current class meeting, if there is one, is turned into JSON with
                    // Gson and passed as ScheduleMeeting. When there are none, no key is written,
                    // but a value put by an earlier click stays in the shared extras.
                    Gson gson = new Gson();
                    String json = null;
                    if(classMeetings != null && !classMeetings.isEmpty()) {
                        json = gson.toJson(classMeetings.get(0));
                    }

                    intent = new Intent(activity, ClassScheduleActivity.class);
                    if(json != null) {
                        extras.putString("ScheduleMeeting", json);
                    }
                    intent.putExtras(extras);
                    activity.startActivityForResult(intent, 0);
                }
                else if(childPosition == attendancePosition) {
                    // Attendance picks the web view or the native screen from a global flag read
                    // at click time, not in the constructor.
                    if(AppGlobals.isSignedIn()) {
                        intent = new Intent(activity, WebViewOnlyActivity.class);
                        extras.putString("whichScreen", "ATTENDANCE");
                        intent.putExtras(extras);
                    }
                    else {
                        intent = new Intent(activity, AttendanceActivity.class);
                        intent.putExtras(extras);
                    }
                    activity.startActivityForResult(intent, 0);
                }
                else if(childPosition == gradebookPosition) {
                    // The gradebook chooses between the web view and GradeBookActivity from a
                    // global flag read at click time.
                    if(AppGlobals.isEnrolled()) {
                        intent = new Intent(activity, WebViewOnlyActivity.class);
                        extras.putString("whichScreen", "GRADEBOOK");
                        intent.putExtras(extras);
                        activity.startActivity(intent);
                    }
                    else {
                        intent = new Intent(activity, GradeBookActivity.class);
                        intent.putExtras(extras);
                        activity.startActivityForResult(intent, 0);
                    }
                }
                else if(childPosition == dailyAssignmentsPosition) {
                    // Daily assignments, class notes, discipline and health always open native
                    // screens, with no global switch.
                    intent = new Intent(activity, GBDailyAssignmentActivity.class);
                    intent.putExtras(extras);
                    activity.startActivityForResult(intent, 0);
                }
                else if(childPosition == classNotesPosition) {
                    intent = new Intent(activity, ClassNotesActivity.class);
                    intent.putExtras(extras);
                    activity.startActivityForResult(intent, 0);
                }
                else if(childPosition == disciplinePosition) {
                    intent = new Intent(activity, DisciplineActivity.class);
                    intent.putExtras(extras);
                    activity.startActivityForResult(intent, 0);
                }
                else if(childPosition == healthPosition) {
                    intent = new Intent(activity, HealthMainActivity.class);
                    intent.putExtras(extras);
                    activity.startActivityForResult(intent, 0);
                }
                else if(childPosition == studentInfoPosition) {
                    // Student info opens one of two native screens, chosen by a global flag read
                    // at click time.
                    if(AppGlobals.isNetworkOk()) {
                        intent = new Intent(activity, StudentAdditionalInfoActivity.class);
                        intent.putExtras(extras);
                        activity.startActivityForResult(intent, 0);
                    }
                    else {
                        intent = new Intent(activity, StudentInfoActivity.class);
                        intent.putExtras(extras);
                        activity.startActivityForResult(intent, 0);
                    }
                }
                else if(childPosition == schoolInfoPosition) {
                    intent = new Intent(activity, SchoolInfoActivity.class);
                    intent.putExtras(extras);
                    activity.startActivityForResult(intent, 0);
                }
                else if(childPosition == conferencePosition) {
                    intent = new Intent(activity, ConferenceActivity.class);
                    intent.putExtras(extras);
                    activity.startActivityForResult(intent, 0);
                }
                else if(childPosition == feesPosition) {
                    intent = new Intent(activity, FeeActivity.class);
                    intent.putExtras(extras);
                    activity.startActivityForResult(intent, 0);
                }
                else if(childPosition == classWebsitesPosition) {
                    intent = new Intent(activity, WebViewOnlyActivity.class);
                    extras.putString("whichScreen", "CLASSWEBSITES");
                    intent.putExtras(extras);
                    activity.startActivityForResult(intent, 0);
                }
                else if(childPosition == reportCardsPosition) {
                    // Report cards open the native list unless useWebReportCards, read in the
                    // constructor, is set. The web version also passes the activity's studentGu
                    // under studentGU.
                    if(!useWebReportCards) {
                        intent = new Intent(activity, ReportCardsItemListActivity.class);
                        intent.putExtras(extras);
                        activity.startActivityForResult(intent, 0);
                    }
                    else {
                        intent = new Intent(activity, WebViewOnlyActivity.class);
                        extras.putString("whichScreen", "REPORTCARD");
                        extras.putString("studentGU", activity.studentGu);
                        intent.putExtras(extras);
                        activity.startActivityForResult(intent, 0);
                    }
                }
                else if(childPosition == documentsPosition) {
                    intent = new Intent(activity, ViewDocumentsItemListActivity.class);
                    intent.putExtras(extras);
                    activity.startActivityForResult(intent, 0);
                }
                else if(childPosition == specialEdPosition) {
                    intent = new Intent(activity, SpecialEdActivity.class);
                    intent.putExtras(extras);
                    activity.startActivityForResult(intent, 0);
                }
                else if(childPosition == courseHistoryPosition) {
                    // Course history, course plan, course requests, test history, state test and
                    // assessments are all web pages, told apart only by their whichScreen value.
                    intent = new Intent(activity, WebViewOnlyActivity.class);
                    extras.putString("whichScreen", "COURSEHISTORY");
                    intent.putExtras(extras);
                    activity.startActivityForResult(intent, 0);
                }
                else if(childPosition == coursePlanPosition) {
                    intent = new Intent(activity, WebViewOnlyActivity.class);
                    extras.putString("whichScreen", "COURSEPLAN");
                    intent.putExtras(extras);
                    activity.startActivityForResult(intent, 0);
                }
                else if(childPosition == courseRequestPosition) {
                    intent = new Intent(activity, WebViewOnlyActivity.class);
                    extras.putString("whichScreen", "COURSEREQUEST");
                    intent.putExtras(extras);
                    activity.startActivityForResult(intent, 0);
                }
                else if(childPosition == testHistoryPosition) {
                    intent = new Intent(activity, WebViewOnlyActivity.class);
                    extras.putString("whichScreen", "TESTHISTORY");
                    intent.putExtras(extras);
                    activity.startActivityForResult(intent, 0);
                }
                else if(childPosition == mtssPosition) {
                    // MTSS, like the web report card, also passes the activity's studentGu under
                    // studentGU.
                    intent = new Intent(activity, WebViewOnlyActivity.class);
                    extras.putString("whichScreen", "MTSS");
                    extras.putString("studentGU", activity.studentGu);
                    intent.putExtras(extras);
                    activity.startActivityForResult(intent, 0);
                }
                else if(childPosition == stateTestPosition) {
                    intent = new Intent(activity, WebViewOnlyActivity.class);
                    extras.putString("whichScreen", "STATETEST");
                    intent.putExtras(extras);
                    activity.startActivityForResult(intent, 0);
                }
                else if(childPosition == assessmentsPosition) {
                    intent = new Intent(activity, WebViewOnlyActivity.class);
                    extras.putString("whichScreen", "ASSESSMENT");
                    intent.putExtras(extras);
                    activity.startActivityForResult(intent, 0);
                }
                else if(childPosition >= moduleStartPosition) {
                    // The section for this row is handed to AppGlobals.setLicenseInfo before the
                    // launch, and the intent itself carries only the shared extras.
                    ModuleSection matchingModule = (ModuleSection)moduleSections.get(childPosition - moduleStartPosition);
                    AppGlobals.setLicenseInfo(matchingModule);
                    intent = new Intent(activity, PXPCustomModuleItemsListActivity.class);
                    intent.putExtras(extras);
                    activity.startActivityForResult(intent, 0);
                }
            }
        });
    }

    /**
     * Binds a meeting row that can be tapped. With a class meeting and no video meeting, it sets
     * the icons from the meeting's video and teacher state and joins by section id. In every other
     * case it treats the row as a video meeting and joins by that meeting's id. The child flag
     * matters only for class meetings that use video: false shows the available images and true
     * the in-progress images.
     */
    private void bindMeetingRow(final ScheduleInfo classMeeting, final VideoMeetingForUser videoMeeting, ImageView child2, RelativeLayout child1,
                                boolean child, ImageView iconOne, ImageView iconTwo, TextView textViewPrimary,
                                TextView textViewSecondary, TextView textViewTertiary) {
        // The row background is set for both kinds of meeting.
        child1.setBackgroundResource(DrawableIds.MEETING_ROW_BACKGROUND);
        if(classMeeting != null && videoMeeting == null) {
            // A class meeting without video conferencing shows the unavailable image and hides
            // both status icons.
            if(!classMeeting.isUsesVideoConference()) {
                child2.setImageResource(DrawableIds.MEETING_UNAVAILABLE);
                iconOne.setVisibility(View.INVISIBLE);
                iconTwo.setVisibility(View.INVISIBLE);
            }
            else {
                // The second status icon appears only while the teacher is in the meeting.
                if(classMeeting.isTeacherInMeeting()) {
                    iconTwo.setVisibility(View.VISIBLE);
                }
                else {
                    iconTwo.setVisibility(View.INVISIBLE);
                }
                if(!child) {
                    child2.setImageResource(DrawableIds.MEETING_AVAILABLE);
                    iconOne.setImageResource(DrawableIds.BADGE_AVAILABLE);
                    iconOne.setVisibility(View.VISIBLE);
                }
                else {
                    child2.setImageResource(DrawableIds.MEETING_IN_PROGRESS);
                    iconOne.setImageResource(DrawableIds.BADGE_IN_PROGRESS);
                    iconOne.setVisibility(View.VISIBLE);
                }
            }
            // Text is filled the same way for every class meeting, whatever its video state.
            bindMeetingText(classMeeting, null, textViewPrimary, textViewSecondary, textViewTertiary);
            child1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The conditions are checked again at tap time on the captured meeting. If
                    // video is off or the teacher has not joined, it shows a message and returns
                    // without a request.
                    if(!classMeeting.isUsesVideoConference()) {
                        AppGlobals.showMessage("StudentVUE", "Your teacher has disabled class video meetings.", activity);
                        return;
                    }
                    else if(!classMeeting.isTeacherInMeeting()) {
                        AppGlobals.showMessage("StudentVUE", "Your teacher has not started this meeting yet.", activity);
                        return;
                    }
                    else {
                        // Only this path requests a join by section id. The video-meeting path
                        // below passes its id as the second argument instead.
                        activity.requestVideoMeeting(classMeeting.getSectionGU(), null);
                    }
                }
            });
        }
        else {
            // In this branch the icon images and visibility are not changed; only the text and
            // click handler are set.
            bindMeetingText(null, videoMeeting, textViewPrimary, textViewSecondary, textViewTertiary);
            child1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping a video-meeting row always requests that meeting by its id, with no
                    // availability check.
                    activity.requestVideoMeeting(null, videoMeeting.getVidConfGu());
                }
            });
        }
    }

    /**
     * Writes three lines of text: who, what and when. Exactly one of the two meetings should be
     * given; if both or neither are given, nothing is written.
     */
    private void bindMeetingText(ScheduleInfo classMeeting, VideoMeetingForUser videoMeeting,
                                 TextView child1, TextView child2, TextView child3) {
        if(classMeeting != null && videoMeeting == null) {
            child1.setText(classMeeting.getTeacherName());
            child2.setText(classMeeting.getClassName());
            // The time is start and end joined by a hyphen, so start 9:00 and end 9:50 give
            // "9:00-9:50".
            child3.setText(classMeeting.getStartTime() + "-" + classMeeting.getEndTime());
        }
        else if(classMeeting == null && videoMeeting != null) {
            // The host name is the first and last name joined by one space.
            child1.setText(videoMeeting.getHostFirstName() + " " + videoMeeting.getHostLastName());
            child2.setText(videoMeeting.getMeetingName());
            // Video meetings show the end date, then " : ", then the time range, for example date
            // D with times 9:00 and 9:50 gives "D : 9:00-9:50".
            child3.setText(videoMeeting.getEndDate() + " : " + videoMeeting.getStartTime() + "-" + videoMeeting.getEndTime());
        }
    }

    /**
     * Binds a row for a meeting that cannot be joined from the list: it only sets icons and text
     * and makes the row not clickable. child says whether video conferencing is used and child5
     * whether the teacher is in the meeting. Callers pass false for both with video meetings, so
     * those rows always show the unavailable image.
     */
    private void bindScheduledMeetingRow(ImageView scheduledMeetingIcon, RelativeLayout layout,
                                         boolean child, ImageView child4, ImageView meetingStatusIcon,
                                         boolean child5, TextView textView, TextView textView2, TextView textView3,
                                         ScheduleInfo classMeeting, VideoMeetingForUser videoMeeting) {
        // Without video, both status icons are hidden. With video, the available badge shows and
        // the second icon follows child5.
        if(!child) {
            scheduledMeetingIcon.setImageResource(DrawableIds.MEETING_UNAVAILABLE);
            meetingStatusIcon.setVisibility(View.INVISIBLE);
            child4.setVisibility(View.INVISIBLE);
        }
        else {
            scheduledMeetingIcon.setImageResource(DrawableIds.MEETING_AVAILABLE);
            if(!child5) {
                meetingStatusIcon.setVisibility(View.INVISIBLE);
            }
            else {
                meetingStatusIcon.setVisibility(View.VISIBLE);
            }
            child4.setImageResource(DrawableIds.BADGE_AVAILABLE);
            child4.setVisibility(View.VISIBLE);
        }
        // A class meeting is used first, and the video meeting only when no class meeting is
        // given.
        if(classMeeting != null) {
            bindMeetingText(classMeeting, null, textView, textView2, textView3);
        }
        else if(videoMeeting != null) {
            bindMeetingText(null, videoMeeting, textView, textView2, textView3);
        }
        // The inactive background and setClickable(false) mark the row as not actionable, and no
        // click listener is attached here.
        layout.setBackgroundResource(BackgroundRes.ROW_INACTIVE);
        layout.setClickable(false);
    }

    /**
     * Returns the item at childPosition in the list behind groupPosition, using the same mapping
     * as getChildrenCount. The modules group, and any combination no branch covers, return null.
     * The index is not checked, so it must be below the size getChildrenCount gave.
     */
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Each meeting-group branch picks the n-th non-empty list by testing which earlier lists
        // are present, in the order past, class, upcoming class, scheduled, upcoming scheduled.
        if(groupPosition != lastGroupIndex) {
            if(groupPosition == 0) {
                if(hasPastMeetings) {
                    return pastMeetings.get(childPosition);
                }
                else if(hasClassMeetings) {
                    return classMeetings.get(childPosition);
                }
                else if(hasUpcomingClassMeetings) {
                    return upcomingClassMeetings.get(childPosition);
                }
                else if(hasScheduledMeetings) {
                    return scheduledMeetings.get(childPosition);
                }
                else if(hasUpcomingScheduledMeetings) {
                    return upcomingScheduledMeetings.get(childPosition);
                }
            }
            else if(groupPosition == 1) {
                // Group 1 is the second present list. After past it is the first present one of
                // the other four, and without past it is the list after the first present one.
                if(hasPastMeetings) {
                    if(hasClassMeetings) {
                        return classMeetings.get(childPosition);
                    }
                    else if(hasUpcomingClassMeetings) {
                        return upcomingClassMeetings.get(childPosition);
                    }
                    else if(hasScheduledMeetings) {
                        return scheduledMeetings.get(childPosition);
                    }
                    else if(hasUpcomingScheduledMeetings) {
                        return upcomingScheduledMeetings.get(childPosition);
                    }
                }
                else if(hasClassMeetings) {
                    if(hasUpcomingClassMeetings) {
                        return upcomingClassMeetings.get(childPosition);
                    }
                    else if(hasScheduledMeetings) {
                        return scheduledMeetings.get(childPosition);
                    }
                    else if(hasUpcomingScheduledMeetings) {
                        return upcomingScheduledMeetings.get(childPosition);
                    }
                }
                else if(hasUpcomingClassMeetings) {
                    if(hasScheduledMeetings) {
                        return scheduledMeetings.get(childPosition);
                    }
                    else if(hasUpcomingScheduledMeetings) {
                        return upcomingScheduledMeetings.get(childPosition);
                    }
                }
                else if(hasScheduledMeetings && hasUpcomingScheduledMeetings){
                    // Reached when only the two scheduled lists are present, so the second group
                    // is the upcoming scheduled list.
                    return upcomingScheduledMeetings.get(childPosition);
                }
            }
            else if(groupPosition == 2) {
                if(hasPastMeetings && hasClassMeetings) {
                    if(hasUpcomingClassMeetings) {
                        return upcomingClassMeetings.get(childPosition);
                    }
                    else if(hasScheduledMeetings) {
                        return scheduledMeetings.get(childPosition);
                    }
                    else if(hasUpcomingScheduledMeetings) {
                        return upcomingScheduledMeetings.get(childPosition);
                    }
                }
                else if((hasPastMeetings || hasClassMeetings) && hasUpcomingClassMeetings) {
                    if(hasScheduledMeetings) {
                        return scheduledMeetings.get(childPosition);
                    }
                    else if(hasUpcomingScheduledMeetings) {
                        return upcomingScheduledMeetings.get(childPosition);
                    }
                }
                else if(hasScheduledMeetings && hasUpcomingScheduledMeetings){
                    return upcomingScheduledMeetings.get(childPosition);
                }
            }
            else if(groupPosition == 3) {
                if(hasPastMeetings && hasClassMeetings && hasUpcomingClassMeetings) {
                    if(hasScheduledMeetings) {
                        return scheduledMeetings.get(childPosition);
                    }
                    else if(hasUpcomingScheduledMeetings) {
                        return upcomingScheduledMeetings.get(childPosition);
                    }
                }
                else if(hasScheduledMeetings && hasUpcomingScheduledMeetings){
                    return upcomingScheduledMeetings.get(childPosition);
                }
            }
            else if(groupPosition == 4) {
                return upcomingScheduledMeetings.get(childPosition);
            }
        }
        // Reached for the modules group and for any group no branch covers.
        return null;
    }

    /**
     * The id is just the child position, so the same id repeats across groups.
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return (long)childPosition;
    }

    /**
     * Builds a child row. Meeting groups get a meeting layout and one of the three binders, and
     * the last group gets a module layout bound by bindModuleRow. A new view is inflated on every
     * call and the passed-in view is ignored, so no listener or icon state carries over from a
     * reused row.
     */
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean whatever, View view, ViewGroup parent) {
        ViewHolder holder = null;
        // Calling getGroupCount here also refreshes the presence flags and lastGroupIndex before
        // the branches below read them.
        if(groupPosition != getGroupCount()-1) {
            view = inflater.inflate(LayoutIds.MEETING_ITEM, null);
            holder = new ViewHolder();
            holder.meetingLayout = (RelativeLayout)view.findViewById(ResourceIds.MEETING_LAYOUT);
            holder.meetingTitle = (TextView)view.findViewById(ResourceIds.MEETING_TITLE);
            holder.meetingSubtitle = (TextView)view.findViewById(ResourceIds.MEETING_SUBTITLE);
            holder.meetingTime = (TextView)view.findViewById(ResourceIds.MEETING_TIME);
            holder.meetingIcon = (ImageView)view.findViewById(ResourceIds.MEETING_ICON);
            holder.meetingStatusIcon = (ImageView)view.findViewById(ResourceIds.MEETING_STATUS_ICON);
            holder.meetingStatusIconTwo = (ImageView)view.findViewById(ResourceIds.MEETING_STATUS_ICON_TWO);
        }
        else {
            view = inflater.inflate(LayoutIds.MODULE_ITEM, null);
            holder = new ViewHolder();
            holder.detailLabel = (TextView)view.findViewById(ResourceIds.DETAIL_LABEL);
            holder.detailText = (TextView)view.findViewById(ResourceIds.DETAIL_TEXT);
            // Only the counselor row shows the two detail lines. Every other module row removes
            // them from the layout with GONE.
            if(childPosition == counselorPosition) {
                holder.detailLabel.setVisibility(View.VISIBLE);
                holder.detailText.setVisibility(View.VISIBLE);
            }
            else {
                holder.detailLabel.setVisibility(View.GONE);
                holder.detailText.setVisibility(View.GONE);
            }
            holder.moduleTitle = (TextView)view.findViewById(ResourceIds.MODULE_TITLE);
            holder.moduleCount = (TextView)view.findViewById(ResourceIds.MODULE_COUNT);
            holder.moduleIcon = (ImageView)view.findViewById(ResourceIds.MODULE_ICON);
            holder.badgeIcon = (ImageView)view.findViewById(ResourceIds.BADGE_ICON);
            holder.moduleLayout = (RelativeLayout)view.findViewById(ResourceIds.MODULE_LAYOUT);
        }
        // The holder is stored on the view, but this method never reads a holder back.
        view.setTag(holder);
        // The branches follow getChild. Past and current class lists use bindMeetingRow and can be
        // tapped. Upcoming class lists use bindScheduledMeetingRow with the meeting's own video
        // and teacher state. Scheduled meetings use bindMeetingRow, and upcoming scheduled
        // meetings use bindScheduledMeetingRow with both flags false.
        if(groupPosition != lastGroupIndex) {
            if(groupPosition == 0) {
                if(hasPastMeetings) {
                    selectedClassMeeting = (ScheduleInfo)pastMeetings.get(childPosition);
                    // Past meetings pass false for child, so a video-enabled past meeting shows
                    // the available images and not the in-progress ones.
                    bindMeetingRow(selectedClassMeeting, null, holder.meetingIcon, holder.meetingLayout, false, holder.meetingStatusIcon, holder.meetingStatusIconTwo, holder.meetingTitle, holder.meetingSubtitle, holder.meetingTime);
                }
                else if(hasClassMeetings) {
                    selectedClassMeeting = (ScheduleInfo)classMeetings.get(childPosition);
                    // Current class meetings pass true, so a video-enabled one shows the
                    // in-progress images.
                    bindMeetingRow(selectedClassMeeting, null, holder.meetingIcon, holder.meetingLayout, true, holder.meetingStatusIcon, holder.meetingStatusIconTwo, holder.meetingTitle, holder.meetingSubtitle, holder.meetingTime);
                }
                else if(hasUpcomingClassMeetings) {
                    selectedClassMeeting = (ScheduleInfo)upcomingClassMeetings.get(childPosition);
                    // Upcoming class rows show the video and teacher state but get no click
                    // handler.
                    bindScheduledMeetingRow(holder.meetingIcon, holder.meetingLayout, selectedClassMeeting.isUsesVideoConference(),
                            holder.meetingStatusIcon, holder.meetingStatusIconTwo, selectedClassMeeting.isTeacherInMeeting(), holder.meetingTitle,
                            holder.meetingSubtitle, holder.meetingTime, selectedClassMeeting, null);
                }
                else if(hasScheduledMeetings) {
                    selectedScheduledMeeting = (VideoMeetingForUser)scheduledMeetings.get(childPosition);
                    // bindMeetingRow does not read child for video meetings, so the true and false
                    // values passed for scheduled meetings in different groups give the same row.
                    bindMeetingRow(null, selectedScheduledMeeting, holder.meetingIcon, holder.meetingLayout, false, holder.meetingStatusIcon, holder.meetingStatusIconTwo, holder.meetingTitle, holder.meetingSubtitle, holder.meetingTime);
                }
                else if(hasUpcomingScheduledMeetings) {
                    selectedScheduledMeeting = (VideoMeetingForUser)upcomingScheduledMeetings.get(childPosition);
                    // Upcoming scheduled rows always show the unavailable image and cannot be
                    // tapped.
                    bindScheduledMeetingRow(holder.meetingIcon, holder.meetingLayout, false, holder.meetingStatusIcon, holder.meetingStatusIconTwo, false, holder.meetingTitle, holder.meetingSubtitle, holder.meetingTime, null, selectedScheduledMeeting);
                }
            }
            else if(groupPosition == 1) {
                if(hasPastMeetings) {
                    if(hasClassMeetings) {
                        selectedClassMeeting = (ScheduleInfo)classMeetings.get(childPosition);
                        bindMeetingRow(selectedClassMeeting, null, holder.meetingIcon, holder.meetingLayout, true, holder.meetingStatusIcon, holder.meetingStatusIconTwo, holder.meetingTitle, holder.meetingSubtitle, holder.meetingTime);
                    }
                    else if(hasUpcomingClassMeetings) {
                        selectedClassMeeting = (ScheduleInfo)upcomingClassMeetings.get(childPosition);
                        bindScheduledMeetingRow(holder.meetingIcon, holder.meetingLayout, selectedClassMeeting.isUsesVideoConference(), holder.meetingStatusIcon,
                                holder.meetingStatusIconTwo, selectedClassMeeting.isTeacherInMeeting(), holder.meetingTitle, holder.meetingSubtitle,
                                holder.meetingTime, selectedClassMeeting, null);
                    }
                    else if(hasScheduledMeetings) {
                        selectedScheduledMeeting = (VideoMeetingForUser)scheduledMeetings.get(childPosition);
                        bindMeetingRow(null, selectedScheduledMeeting, holder.meetingIcon, holder.meetingLayout, false, holder.meetingStatusIcon, holder.meetingStatusIconTwo, holder.meetingTitle, holder.meetingSubtitle, holder.meetingTime);
                    }
                    else if(hasUpcomingScheduledMeetings) {
                        selectedScheduledMeeting = (VideoMeetingForUser)upcomingScheduledMeetings.get(childPosition);
                        bindScheduledMeetingRow(holder.meetingIcon, holder.meetingLayout, false, holder.meetingStatusIcon, holder.meetingStatusIconTwo, false, holder.meetingTitle, holder.meetingSubtitle, holder.meetingTime, null, selectedScheduledMeeting);
                    }
                }
                else if(hasClassMeetings) {
                    if(hasUpcomingClassMeetings) {
                        selectedClassMeeting = (ScheduleInfo)upcomingClassMeetings.get(childPosition);
                        bindScheduledMeetingRow(holder.meetingIcon, holder.meetingLayout, selectedClassMeeting.isUsesVideoConference(), holder.meetingStatusIcon,
                                holder.meetingStatusIconTwo, selectedClassMeeting.isTeacherInMeeting(), holder.meetingTitle, holder.meetingSubtitle,
                                holder.meetingTime, selectedClassMeeting, null);
                    }
                    else if(hasScheduledMeetings) {
                        selectedScheduledMeeting = (VideoMeetingForUser)scheduledMeetings.get(childPosition);
                        bindMeetingRow(null, selectedScheduledMeeting, holder.meetingIcon, holder.meetingLayout, true, holder.meetingStatusIcon, holder.meetingStatusIconTwo, holder.meetingTitle, holder.meetingSubtitle, holder.meetingTime);
                    }
                    else if(hasUpcomingScheduledMeetings) {
                        selectedScheduledMeeting = (VideoMeetingForUser)upcomingScheduledMeetings.get(childPosition);
                        bindScheduledMeetingRow(holder.meetingIcon, holder.meetingLayout, false, holder.meetingStatusIcon, holder.meetingStatusIconTwo, false, holder.meetingTitle, holder.meetingSubtitle, holder.meetingTime, null, selectedScheduledMeeting);
                    }
                }
                else if(hasUpcomingClassMeetings) {
                    if(hasScheduledMeetings) {
                        selectedScheduledMeeting = (VideoMeetingForUser)scheduledMeetings.get(childPosition);
                        bindMeetingRow(null, selectedScheduledMeeting, holder.meetingIcon, holder.meetingLayout, true, holder.meetingStatusIcon, holder.meetingStatusIconTwo, holder.meetingTitle, holder.meetingSubtitle, holder.meetingTime);
                    }
                    else if(hasUpcomingScheduledMeetings) {
                        selectedScheduledMeeting = (VideoMeetingForUser)upcomingScheduledMeetings.get(childPosition);
                        bindScheduledMeetingRow(holder.meetingIcon, holder.meetingLayout, false, holder.meetingStatusIcon, holder.meetingStatusIconTwo, false, holder.meetingTitle, holder.meetingSubtitle, holder.meetingTime, null, selectedScheduledMeeting);
                    }
                }
                else if(hasScheduledMeetings && hasUpcomingScheduledMeetings) {
                    // With no past, class or upcoming class meetings, group 1 is the upcoming
                    // scheduled list.
                    selectedScheduledMeeting = (VideoMeetingForUser)upcomingScheduledMeetings.get(childPosition);
                    bindScheduledMeetingRow(holder.meetingIcon, holder.meetingLayout, false, holder.meetingStatusIcon, holder.meetingStatusIconTwo, false, holder.meetingTitle, holder.meetingSubtitle, holder.meetingTime, null, selectedScheduledMeeting);
                }
            }
            else if(groupPosition == 2) {
                if(hasPastMeetings && hasClassMeetings) {
                    if(hasUpcomingClassMeetings) {
                        selectedClassMeeting = (ScheduleInfo)upcomingClassMeetings.get(childPosition);
                        bindScheduledMeetingRow(holder.meetingIcon, holder.meetingLayout, selectedClassMeeting.isUsesVideoConference(), holder.meetingStatusIcon, holder.meetingStatusIconTwo, selectedClassMeeting.isTeacherInMeeting(), holder.meetingTitle, holder.meetingSubtitle, holder.meetingTime, selectedClassMeeting, null);
                    }
                    else if(hasScheduledMeetings) {
                        selectedScheduledMeeting = (VideoMeetingForUser)scheduledMeetings.get(childPosition);
                        bindMeetingRow(null, selectedScheduledMeeting, holder.meetingIcon, holder.meetingLayout, true, holder.meetingStatusIcon, holder.meetingStatusIconTwo, holder.meetingTitle, holder.meetingSubtitle, holder.meetingTime);
                    }
                    else if(hasUpcomingScheduledMeetings) {
                        selectedScheduledMeeting = (VideoMeetingForUser)upcomingScheduledMeetings.get(childPosition);
                        bindScheduledMeetingRow(holder.meetingIcon, holder.meetingLayout, false, holder.meetingStatusIcon, holder.meetingStatusIconTwo, false, holder.meetingTitle, holder.meetingSubtitle, holder.meetingTime, null, selectedScheduledMeeting);
                    }
                }
                else if((hasPastMeetings || hasClassMeetings) && hasUpcomingClassMeetings) {
                    if(hasScheduledMeetings) {
                        selectedScheduledMeeting = (VideoMeetingForUser)scheduledMeetings.get(childPosition);
                        bindMeetingRow(null, selectedScheduledMeeting, holder.meetingIcon, holder.meetingLayout, true, holder.meetingStatusIcon, holder.meetingStatusIconTwo, holder.meetingTitle, holder.meetingSubtitle, holder.meetingTime);
                    }
                    else if(hasUpcomingScheduledMeetings) {
                        selectedScheduledMeeting = (VideoMeetingForUser)upcomingScheduledMeetings.get(childPosition);
                        bindScheduledMeetingRow(holder.meetingIcon, holder.meetingLayout, false, holder.meetingStatusIcon, holder.meetingStatusIconTwo, false, holder.meetingTitle, holder.meetingSubtitle, holder.meetingTime, null, selectedScheduledMeeting);
                    }
                }
                else if(hasScheduledMeetings && hasUpcomingScheduledMeetings) {
                    selectedScheduledMeeting = (VideoMeetingForUser)upcomingScheduledMeetings.get(childPosition);
                    bindScheduledMeetingRow(holder.meetingIcon, holder.meetingLayout, false, holder.meetingStatusIcon, holder.meetingStatusIconTwo, false, holder.meetingTitle, holder.meetingSubtitle, holder.meetingTime, null, selectedScheduledMeeting);
                }
            }
            else if(groupPosition == 3) {
                if(hasPastMeetings && hasClassMeetings && hasUpcomingClassMeetings) {
                    if(hasScheduledMeetings) {
                        selectedScheduledMeeting = (VideoMeetingForUser)scheduledMeetings.get(childPosition);
                        bindMeetingRow(null, selectedScheduledMeeting, holder.meetingIcon, holder.meetingLayout, false, holder.meetingStatusIcon, holder.meetingStatusIconTwo, holder.meetingTitle, holder.meetingSubtitle, holder.meetingTime);
                    }
                    else if(hasUpcomingScheduledMeetings) {
                        selectedScheduledMeeting = (VideoMeetingForUser)upcomingScheduledMeetings.get(childPosition);
                        bindScheduledMeetingRow(holder.meetingIcon, holder.meetingLayout, false, holder.meetingStatusIcon, holder.meetingStatusIconTwo, false, holder.meetingTitle, holder.meetingSubtitle, holder.meetingTime, null, selectedScheduledMeeting);
                    }
                }
                else if(hasScheduledMeetings && hasUpcomingScheduledMeetings) {
                    selectedScheduledMeeting = (VideoMeetingForUser)upcomingScheduledMeetings.get(childPosition);
                    bindScheduledMeetingRow(holder.meetingIcon, holder.meetingLayout, false, holder.meetingStatusIcon, holder.meetingStatusIconTwo, false, holder.meetingTitle, holder.meetingSubtitle, holder.meetingTime, null, selectedScheduledMeeting);
                }
            }
            else if(groupPosition == 4) {
                if (hasUpcomingScheduledMeetings) {
                    selectedScheduledMeeting = (VideoMeetingForUser)upcomingScheduledMeetings.get(childPosition);
                    bindScheduledMeetingRow(holder.meetingIcon, holder.meetingLayout, false, holder.meetingStatusIcon, holder.meetingStatusIconTwo, false, holder.meetingTitle, holder.meetingSubtitle, holder.meetingTime, null, selectedScheduledMeeting);
                }
            }
        }
        else {
            // This is the modules group. The layout choice above already matched it through
            // getGroupCount()-1, which equals lastGroupIndex.
            bindModuleRow(holder, childPosition);
        }
        if(groupPosition != lastGroupIndex) {
            // The condition reduces to groupPosition greater than 2. Groups 3 and 4 always show a
            // scheduled list, so the branch above set selectedScheduledMeeting in this same call,
            // and the text written here matches what the binder wrote.
            if(groupPosition != 0 && groupPosition != 1 && groupPosition != 2 && groupPosition > 2) {
                if(hasScheduledMeetings || hasUpcomingScheduledMeetings) {
                    if(selectedScheduledMeeting != null) {
                        bindMeetingText(null, selectedScheduledMeeting, holder.meetingTitle, holder.meetingSubtitle, holder.meetingTime);
                    }
                }
            }
        }
        return view;
    }

    /**
     * Returns the size of the list behind a meeting group, or rowCount for the modules group. The
     * mapping matches getChild and getGroup.
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        if(groupPosition != lastGroupIndex) {
            if(groupPosition == 0) {
                if(hasPastMeetings) {
                    return pastMeetings.size();
                }
                else if(hasClassMeetings) {
                    return classMeetings.size();
                }
                else if(hasUpcomingClassMeetings) {
                    return upcomingClassMeetings.size();
                }
                else if(hasScheduledMeetings) {
                    return scheduledMeetings.size();
                }
                else if(hasUpcomingScheduledMeetings) {
                    return upcomingScheduledMeetings.size();
                }
            }
            else if(groupPosition == 1) {
                if(hasPastMeetings) {
                    if(hasClassMeetings) {
                        return classMeetings.size();
                    }
                    else if(hasUpcomingClassMeetings) {
                        return upcomingClassMeetings.size();
                    }
                    else if(hasScheduledMeetings) {
                        return scheduledMeetings.size();
                    }
                    else if(hasUpcomingScheduledMeetings) {
                        return upcomingScheduledMeetings.size();
                    }
                }
                else if(hasClassMeetings) {
                    if(hasUpcomingClassMeetings) {
                        return upcomingClassMeetings.size();
                    }
                    else if(hasScheduledMeetings) {
                        return scheduledMeetings.size();
                    }
                    else if(hasUpcomingScheduledMeetings) {
                        return upcomingScheduledMeetings.size();
                    }
                }
                else if(hasUpcomingClassMeetings) {
                    if(hasScheduledMeetings) {
                        return scheduledMeetings.size();
                    }
                    else if(hasUpcomingScheduledMeetings) {
                        return upcomingScheduledMeetings.size();
                    }
                }
                else if(hasScheduledMeetings && hasUpcomingScheduledMeetings) {
                    return upcomingScheduledMeetings.size();
                }
            }
            else if(groupPosition == 2) {
                if(hasPastMeetings && hasClassMeetings) {
                    if(hasUpcomingClassMeetings) {
                        return upcomingClassMeetings.size();
                    }
                    else if(hasScheduledMeetings) {
                        return scheduledMeetings.size();
                    }
                    else if(hasUpcomingScheduledMeetings) {
                        return upcomingScheduledMeetings.size();
                    }
                }
                else if((hasPastMeetings || hasClassMeetings) && hasUpcomingClassMeetings) {
                    if(hasScheduledMeetings) {
                        return scheduledMeetings.size();
                    }
                    else if(hasUpcomingScheduledMeetings) {
                        return upcomingScheduledMeetings.size();
                    }
                }
                else if(hasScheduledMeetings && hasUpcomingScheduledMeetings) {
                    return upcomingScheduledMeetings.size();
                }
            }
            else if(groupPosition == 3) {
                if(hasPastMeetings && hasClassMeetings && hasUpcomingClassMeetings) {
                    if(hasScheduledMeetings) {
                        return scheduledMeetings.size();
                    }
                    else if(hasUpcomingScheduledMeetings) {
                        return upcomingScheduledMeetings.size();
                    }
                }
                else if(hasScheduledMeetings && hasUpcomingScheduledMeetings) {
                    return upcomingScheduledMeetings.size();
                }
            }
            else if(groupPosition == 4) {
                return upcomingScheduledMeetings.size();
            }
            // A meeting group that no branch covers has no children.
            return 0;
        }
        // The modules group reports the row total from the constructor. It is the only group whose
        // count does not come from a meeting list.
        return rowCount;
    }

    /**
     * Returns the whole list behind a meeting group, or null for the modules group and uncovered
     * cases, using the same mapping as getChildrenCount.
     */
    @Override
    public Object getGroup(int groupPosition) {
        if(groupPosition != lastGroupIndex) {
            if(groupPosition == 0) {
                if(hasPastMeetings) {
                    return pastMeetings;
                }
                else if(hasClassMeetings) {
                    return classMeetings;
                }
                else if(hasUpcomingClassMeetings) {
                    return upcomingClassMeetings;
                }
                else if(hasScheduledMeetings) {
                    return scheduledMeetings;
                }
                else if(hasUpcomingScheduledMeetings) {
                    return upcomingScheduledMeetings;
                }
            }
            else if(groupPosition == 1) {
                if(hasPastMeetings) {
                    if(hasClassMeetings) {
                        return classMeetings;
                    }
                    else if(hasUpcomingClassMeetings) {
                        return upcomingClassMeetings;
                    }
                    else if(hasScheduledMeetings) {
                        return scheduledMeetings;
                    }
                    else if(hasUpcomingScheduledMeetings) {
                        return upcomingScheduledMeetings;
                    }
                }
                else if(hasClassMeetings) {
                    if(hasUpcomingClassMeetings) {
                        return upcomingClassMeetings;
                    }
                    else if(hasScheduledMeetings) {
                        return scheduledMeetings;
                    }
                    else if(hasUpcomingScheduledMeetings) {
                        return upcomingScheduledMeetings;
                    }
                }
                else if(hasUpcomingClassMeetings) {
                    if(hasScheduledMeetings) {
                        // This getter has a side effect. Asking for group 1 when upcoming class
                        // meetings and scheduled meetings exist, with no past or class meetings,
                        // sets scheduledHeaderShown. No group reads that flag to pick its list.
                        scheduledHeaderShown = true;
                        return scheduledMeetings;
                    }
                    else if(hasUpcomingScheduledMeetings) {
                        return upcomingScheduledMeetings;
                    }
                }
                else if(hasScheduledMeetings && hasUpcomingScheduledMeetings) {
                    return upcomingScheduledMeetings;
                }
            }
            else if(groupPosition == 2) {
                if(hasPastMeetings && hasClassMeetings) {
                    if(hasUpcomingClassMeetings) {
                        return upcomingClassMeetings;
                    }
                    else if(hasScheduledMeetings) {
                        return scheduledMeetings;
                    }
                    else if(hasUpcomingScheduledMeetings) {
                        return upcomingScheduledMeetings;
                    }
                }
                else if((hasPastMeetings || hasClassMeetings) && hasUpcomingClassMeetings) {
                    if(hasScheduledMeetings) {
                        return scheduledMeetings;
                    }
                    else if(hasUpcomingScheduledMeetings) {
                        return upcomingScheduledMeetings;
                    }
                }
                else if(hasScheduledMeetings && hasUpcomingScheduledMeetings) {
                    return upcomingScheduledMeetings;
                }
            }
            else if(groupPosition == 3) {
                if(hasPastMeetings && hasClassMeetings && hasUpcomingClassMeetings) {
                    if(hasScheduledMeetings) {
                        return scheduledMeetings;
                    }
                    else if(hasUpcomingScheduledMeetings) {
                        return upcomingScheduledMeetings;
                    }
                }
                else if(hasScheduledMeetings && hasUpcomingScheduledMeetings) {
                    return upcomingScheduledMeetings;
                }
            }
            else if(groupPosition == 4) {
                // Only reachable with all five lists present.
                return upcomingScheduledMeetings;
            }
        }
        return null;
    }

    /**
     * Counts the groups and, as a side effect, sets the presence flags and lastGroupIndex that the
     * other lookup and view methods read. Example: 2 past meetings, no current or upcoming class
     * meetings, 1 scheduled meeting and no upcoming scheduled meetings give res 3, lastGroupIndex
     * 2, and the groups past, scheduled, modules.
     */
    @Override
    public int getGroupCount() {
        // One group per non-empty meeting list, plus the trailing modules group
        int res = 1;
        // A null list and an empty list both count as absent and leave their flag unchanged.
        if(pastMeetings != null && !pastMeetings.isEmpty()) {
            res = (res + 1);
            hasPastMeetings = true;
        }
        if(classMeetings != null && !classMeetings.isEmpty()) {
            res = (res + 1);
            hasClassMeetings = true;
        }
        if(upcomingClassMeetings != null && !upcomingClassMeetings.isEmpty()) {
            res = (res + 1);
            hasUpcomingClassMeetings = true;
        }
        if(scheduledMeetings != null && !scheduledMeetings.isEmpty()) {
            res = (res + 1);
            hasScheduledMeetings = true;
        }
        if(upcomingScheduledMeetings != null && !upcomingScheduledMeetings.isEmpty()) {
            res = (res + 1);
            hasUpcomingScheduledMeetings = true;
        }
        // The modules group is always last, so its index is the count minus one.
        lastGroupIndex = (res - 1);
        return res;
    }

    /**
     * Returns 20 in some cases for groups 1, 2 and 3, and the group position otherwise. Example:
     * with all five lists present, group 1 and group 3 both return 20, while group 2 returns 2.
     * hasStableIds reports false.
     */
    @Override
    public long getGroupId(int groupPosition) {
        if(groupPosition == 1) {
            // Group 1 gets 20 when class meetings or scheduled meetings exist, whatever list it
            // actually shows.
            if(hasClassMeetings || hasScheduledMeetings ) {
                return 20L;
            }
        }
        else if(groupPosition == 2) {
            // Group 2 gets 20 only when there are no upcoming class meetings and scheduled
            // meetings exist.
            if(!hasUpcomingClassMeetings && hasScheduledMeetings ) {
                return 20L;
            }
        }
        else if(groupPosition == 3) {
            // Group 3 gets 20 whenever scheduled meetings exist.
            if( hasScheduledMeetings ) {
                return 20L;
            }
        }
        return (long)groupPosition;
    }

    /**
     * Builds a group header. Unlike child rows, the header view is reused when the list passes one
     * back, and its holder comes from the view tag. Meeting headers get a title and background
     * from the same list mapping as the other methods, and the modules header is styled by
     * bindModulesHeader. The expand arrow image then follows the expanded state.
     */
    @Override
    public View getGroupView(int groupPosition, boolean expanded, View row, ViewGroup parent) {
        ViewHolder holder = null;
        // Views are inflated and looked up only for a new header. A reused header gets its holder
        // from the tag set here.
        if(row == null) {
            row = inflater.inflate(LayoutIds.GROUP_HEADER, null);
            holder = new ViewHolder();
            holder.groupLayout = (RelativeLayout)row.findViewById(ResourceIds.GROUP_LAYOUT);
            holder.groupTitle = (TextView)row.findViewById(ResourceIds.GROUP_TITLE);
            holder.groupIconLeft = (ImageView)row.findViewById(ResourceIds.GROUP_ICON_LEFT);
            holder.expandIcon = (ImageView)row.findViewById(ResourceIds.EXPAND_ICON);
            row.setTag(holder);
        }
        else {
            holder = (ViewHolder)row.getTag();
        }
        // This test uses lastGroupIndex, so getGroupCount must already have run; before that, the
        // header at position 0 would be drawn as the modules header.
        if(groupPosition != lastGroupIndex) {
            if(groupPosition == 0) {
                if(hasPastMeetings) {
                    // Past, upcoming class and upcoming scheduled headers use the primary
                    // background. Current class and scheduled headers use the secondary one.
                    holder.groupLayout.setBackgroundColor(activity.getResources().getColor(BackgroundRes.GROUP_HEADER_PRIMARY));
                    holder.groupTitle.setText("Past Class Meetings");
                }
                else if(hasClassMeetings) {
                    holder.groupLayout.setBackgroundColor(activity.getResources().getColor(BackgroundRes.GROUP_HEADER_SECONDARY));
                    holder.groupTitle.setText("Class Meetings");
                }
                else if(hasUpcomingClassMeetings) {
                    holder.groupLayout.setBackgroundColor(activity.getResources().getColor(BackgroundRes.GROUP_HEADER_PRIMARY));
                    holder.groupTitle.setText("Upcoming Class Meetings");
                }
                else if(hasScheduledMeetings) {
                    holder.groupLayout.setBackgroundColor(activity.getResources().getColor(BackgroundRes.GROUP_HEADER_SECONDARY));
                    holder.groupTitle.setText("Scheduled Meetings");
                }
                else if(hasUpcomingScheduledMeetings) {
                    holder.groupLayout.setBackgroundColor(activity.getResources().getColor(BackgroundRes.GROUP_HEADER_PRIMARY));
                    holder.groupTitle.setText("Upcoming Scheduled Meetings");
                }
            }
            else if(groupPosition == 1) {
                if(hasPastMeetings) {
                    if(hasClassMeetings) {
                        holder.groupLayout.setBackgroundColor(activity.getResources().getColor(BackgroundRes.GROUP_HEADER_SECONDARY));
                        holder.groupTitle.setText("Class Meetings");
                    }
                    else if(hasUpcomingClassMeetings) {
                        holder.groupLayout.setBackgroundColor(activity.getResources().getColor(BackgroundRes.GROUP_HEADER_PRIMARY));
                        holder.groupTitle.setText("Upcoming Class Meetings");
                    }
                    else if(hasScheduledMeetings) {
                        holder.groupLayout.setBackgroundColor(activity.getResources().getColor(BackgroundRes.GROUP_HEADER_SECONDARY));
                        holder.groupTitle.setText("Scheduled Meetings");
                    }
                    else if(hasUpcomingScheduledMeetings) {
                        holder.groupLayout.setBackgroundColor(activity.getResources().getColor(BackgroundRes.GROUP_HEADER_PRIMARY));
                        holder.groupTitle.setText("Upcoming Scheduled Meetings");
                    }
                }
                else if(hasClassMeetings) {
                    if(hasUpcomingClassMeetings) {
                        holder.groupLayout.setBackgroundColor(activity.getResources().getColor(BackgroundRes.GROUP_HEADER_PRIMARY));
                        holder.groupTitle.setText("Upcoming Class Meetings");
                        // This flag records that group 1 already used the upcoming class list.
                        // That happens when class meetings exist without past meetings. Group 2
                        // picks its list from the presence flags, so it does not depend on this
                        // header having been drawn first.
                        classHeaderShown = true;
                    }
                    else if(hasScheduledMeetings) {
                        holder.groupLayout.setBackgroundColor(activity.getResources().getColor(BackgroundRes.GROUP_HEADER_SECONDARY));
                        holder.groupTitle.setText("Scheduled Meetings");
                        // This is one of two places that set scheduledHeaderShown. The other is
                        // getGroup for group 1. Group 3 picks its list from the presence flags,
                        // so no result depends on which of these calls ran earlier.
                        scheduledHeaderShown = true;
                    }
                    else if(hasUpcomingScheduledMeetings) {
                        holder.groupLayout.setBackgroundColor(activity.getResources().getColor(BackgroundRes.GROUP_HEADER_PRIMARY));
                        holder.groupTitle.setText("Upcoming Scheduled Meetings");
                        upcomingScheduledHeaderShown = true;
                    }
                }
                else if(hasUpcomingClassMeetings) {
                    if(hasScheduledMeetings) {
                        holder.groupLayout.setBackgroundColor(activity.getResources().getColor(BackgroundRes.GROUP_HEADER_SECONDARY));
                        holder.groupTitle.setText("Scheduled Meetings");
                        upcomingScheduledHeaderShown = true;
                    }
                    else if(hasUpcomingScheduledMeetings) {
                        holder.groupLayout.setBackgroundColor(activity.getResources().getColor(BackgroundRes.GROUP_HEADER_PRIMARY));
                        holder.groupTitle.setText("Upcoming Scheduled Meetings");
                        upcomingScheduledHeaderShown = true;
                    }
                }
                else if(hasScheduledMeetings && hasUpcomingScheduledMeetings) {
                    holder.groupLayout.setBackgroundColor(activity.getResources().getColor(BackgroundRes.GROUP_HEADER_PRIMARY));
                    holder.groupTitle.setText("Upcoming Scheduled Meetings");
                }
            }
            else if(groupPosition == 2) {
                if(hasPastMeetings && hasClassMeetings) {
                    if(hasUpcomingClassMeetings) {
                        holder.groupLayout.setBackgroundColor(activity.getResources().getColor(BackgroundRes.GROUP_HEADER_PRIMARY));
                        holder.groupTitle.setText("Upcoming Class Meetings");
                    }
                    else if(hasScheduledMeetings) {
                        holder.groupLayout.setBackgroundColor(activity.getResources().getColor(BackgroundRes.GROUP_HEADER_SECONDARY));
                        holder.groupTitle.setText("Scheduled Meetings");
                    }
                    else if(hasUpcomingScheduledMeetings) {
                        holder.groupLayout.setBackgroundColor(activity.getResources().getColor(BackgroundRes.GROUP_HEADER_PRIMARY));
                        holder.groupTitle.setText("Upcoming Scheduled Meetings");
                    }
                }
                else if((hasPastMeetings || hasClassMeetings) && hasUpcomingClassMeetings) {
                    if(hasScheduledMeetings) {
                        holder.groupLayout.setBackgroundColor(activity.getResources().getColor(BackgroundRes.GROUP_HEADER_SECONDARY));
                        holder.groupTitle.setText("Scheduled Meetings");
                    }
                    else if(hasUpcomingScheduledMeetings) {
                        holder.groupLayout.setBackgroundColor(activity.getResources().getColor(BackgroundRes.GROUP_HEADER_PRIMARY));
                        holder.groupTitle.setText("Upcoming Scheduled Meetings");
                    }
                }
                else if(hasScheduledMeetings && hasUpcomingScheduledMeetings) {
                    holder.groupLayout.setBackgroundColor(activity.getResources().getColor(BackgroundRes.GROUP_HEADER_PRIMARY));
                    holder.groupTitle.setText("Upcoming Scheduled Meetings");
                }
            }
            else if(groupPosition == 3) {
                if(hasPastMeetings && hasClassMeetings && hasUpcomingClassMeetings) {
                    if(hasScheduledMeetings) {
                        holder.groupLayout.setBackgroundColor(activity.getResources().getColor(BackgroundRes.GROUP_HEADER_SECONDARY));
                        holder.groupTitle.setText("Scheduled Meetings");
                    }
                    else if(hasUpcomingScheduledMeetings) {
                        holder.groupLayout.setBackgroundColor(activity.getResources().getColor(BackgroundRes.GROUP_HEADER_PRIMARY));
                        holder.groupTitle.setText("Upcoming Scheduled Meetings");
                    }
                }
                else if(hasScheduledMeetings && hasUpcomingScheduledMeetings) {
                    holder.groupLayout.setBackgroundColor(activity.getResources().getColor(BackgroundRes.GROUP_HEADER_PRIMARY));
                    holder.groupTitle.setText("Upcoming Scheduled Meetings");
                }
            }
            else if(groupPosition == 4) {
                if (hasUpcomingScheduledMeetings) {
                    holder.groupLayout.setBackgroundColor(activity.getResources().getColor(BackgroundRes.GROUP_HEADER_PRIMARY));
                    holder.groupTitle.setText("Upcoming Scheduled Meetings");
                }
            }
            // Every meeting header shows both icons again. This undoes the hiding done by
            // bindModulesHeader when a reused header view last showed the modules group.
            holder.groupIconLeft.setVisibility(View.VISIBLE);
            holder.expandIcon.setVisibility(View.VISIBLE);
        }
        else {
            bindModulesHeader(holder);
        }
        // The arrow image is set for every header. For the modules header it stays hidden, because
        // bindModulesHeader made it invisible.
        if(expanded) {
            holder.expandIcon.setImageResource(DrawableIds.GROUP_EXPANDED);
        }
        else {
            holder.expandIcon.setImageResource(DrawableIds.GROUP_COLLAPSED);
        }
        return row;
    }

    /**
     * Returning false tells the list view not to rely on ids staying tied to items. Ids here
     * repeat, as getGroupId and getChildId show.
     */
    @Override
    public boolean hasStableIds() {
        return false;
    }

    /**
     * Every child, meeting or module, is reported as selectable. Taps are handled by the click
     * listeners set on each row's layout, and upcoming rows get no listener.
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

}
