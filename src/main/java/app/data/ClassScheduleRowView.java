/*
 * Builds one teacher line for the schedule grid by inflating a row layout into this LinearLayout.
 * It shows the teacher's name, plus a header only in "displayHeader" mode. When the teacher has an
 * email and debug mode is off, tapping the row tries MailSender and falls back to the activity's
 * composer with the TeacherInfo and term name.
 */
package app.data;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Fendanix.Modules.SynergyMail.MailSender;
import com.JallaVex.StudentVUE.ClassScheduleActivity;

import app.resources.LayoutIds;
import app.resources.ResourceIds;

public class ClassScheduleRowView extends LinearLayout {
    private TextView headerView;
    private ImageView iconView;
    private TextView nameView;
    private String cellText;
    /**
     * Compared without case against "displayHeader". It stays null with the four-argument
     * constructor, which hides the header.
     */
    private String mode;
    private String termName;

    /**
     * The teacher's email. It must be non-null, because bindViews reads its length.
     */
    private String cellLink;
    private TeacherInfo cell;
    ClassScheduleActivity activity;
    RelativeLayout rowLayout;

    public ClassScheduleRowView(Context context, TeacherInfo cellData, String sTermName, ClassScheduleActivity classScheduleActivity) {
        super(context);
        cell = cellData;
        cellText = cellData.name;
        cellLink = cellData.email;
        termName = sTermName;
        activity = classScheduleActivity;

        bindViews();
    }

    public ClassScheduleRowView(Context context, TeacherInfo cellData, String s, String sTermName, ClassScheduleActivity classScheduleActivity) {
        super(context);
        cell = cellData;
        cellText = cellData.name;
        cellLink = cellData.email;
        mode = s;
        termName = sTermName;
        activity = classScheduleActivity;

        bindViews();
    }

    /**
     * Runs from both constructors once the fields are set, because it reads mode, cellText and
     * cellLink.
     */
    private void bindViews() {
        inflate(getContext(), LayoutIds.class_schedule_teacher_row, this);
        rowLayout = (RelativeLayout) findViewById(ResourceIds.teacher_row);
        headerView = (TextView) findViewById(ResourceIds.teacher_header);
        // Hidden by default and shown only for the header mode.
        headerView.setVisibility(View.INVISIBLE);
        if (mode != null && mode.equalsIgnoreCase("displayHeader")) {
            headerView.setVisibility(View.VISIBLE);
        }

        nameView = (TextView) findViewById(ResourceIds.teacher_name);
        nameView.setText(cellText);
        iconView = (ImageView) findViewById(ResourceIds.teacher_mail_icon);

        // An empty email, or debug mode, disables the row and hides the mail icon.
        if (cellLink.length() > 0 && !AppGlobals.isDebugMode()) {
            rowLayout.setEnabled(true);
            iconView.setVisibility(View.VISIBLE);
            // Copied to finals so the anonymous listener can capture them.
            final String link = cellLink;
            final TeacherInfo cellInfo = cell;
            final String termValue = termName;

            rowLayout.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    boolean bret = MailSender.sendMail(activity, AppGlobals.getSelectedSort(), link);
                    if ( !bret )
                    {
                        // The fallback passes the whole TeacherInfo and the term name, unlike the
                        // course-level fallback in the schedule adapter.
                        activity.composeEmailToTeacher("",
                                "",
                                cellInfo,
                                termValue,
                                "",
                                "");
                    }
                }
            });
        } else {
            iconView.setVisibility(View.INVISIBLE);
            rowLayout.setEnabled(false);
        }
    }
}
