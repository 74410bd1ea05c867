/*
 * Merges two term schedules into one flat list and binds each ScheduleItem to a class schedule
 * row. The constructor writes the term name into the color field of only the first item of each
 * term; getView shows that field as a term header whenever it is non-empty. Each bound row can
 * start mail to the teacher: MailSender is tried first and the activity's composer is the
 * fallback. The row also rebuilds a grid with one ClassScheduleRowView per entry in the item's
 * items list.
 */
package app.data;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Fendanix.Modules.SynergyMail.MailSender;
import com.JallaVex.StudentVUE.ClassScheduleActivity;

import app.resources.LayoutIds;
import app.resources.ResourceIds;

import java.util.ArrayList;
import java.util.List;

public class ClassScheduleAdapter2 extends BaseAdapter {

    /**
     * Source of the teacher and room labels and of the fallback mail composer, and the owner
     * passed to every grid tile.
     */
    ClassScheduleActivity activity;

    /**
     * Holds ScheduleItem objects, first-term items followed by second-term items, cast back on
     * every read.
     */
    List items = new ArrayList<>();
    private LayoutInflater inflater;
    GridLayout gridLayout;
    String firstTermName;
    String secondTermName;

    public ClassScheduleAdapter2(ClassScheduleActivity classScheduleActivity, int rowItem, List firstTermSchedule, List secondTermSchedule, String firstTermName, String secondTermName) {

        inflater = (LayoutInflater) classScheduleActivity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Flags whether the current term's first item has already been tagged.
        int cnt = 0;

        // A null or empty list adds nothing, and no term header is tagged for it.
        if ( firstTermSchedule != null && firstTermSchedule.size() > 0 )
        {
            for (Object firstTerm : firstTermSchedule) {
                ScheduleItem item = (ScheduleItem) firstTerm;
                // setColor changes the caller's own ScheduleItem objects, because the list holds
                // the same references. With first-term items [A, B, C] and the name "Fall", only A
                // gets "Fall", so the header appears once, above A.
                if ( cnt == 0 )
                {
                    item.setColor(firstTermName);
                    cnt = 1;
                }
                items.add(item);
            }
        }

        this.activity = classScheduleActivity;
        this.firstTermName = firstTermName;
        this.secondTermName = secondTermName;

        // Reset so the second list's first item is tagged as well.
        cnt = 0;

        if ( secondTermSchedule != null && secondTermSchedule.size() > 0 )
        {
            for (Object secondTerm : secondTermSchedule) {
                ScheduleItem item = (ScheduleItem) secondTerm;
                if ( cnt == 0 )
                {
                    item.setColor(secondTermName);
                    cnt = 1;
                }
                items.add(item);
            }
        }
    }

    public void clearItems()
    {
        // A new empty list replaces the old one, so getCount drops to zero before the view
        // redraws.
        items = new ArrayList<>();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int arg0) {
        return items.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        // The position doubles as the id, so ids follow list order and are not stable across
        // clearItems.
        return arg0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final ScheduleItem item = (ScheduleItem) items.get(position);

        // A recycled view keeps the previous item's state, so every widget below is set again on
        // each call.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) parent.getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(
                    LayoutIds.class_schedule_item, null);
        }

        RelativeLayout row = (RelativeLayout) convertView.findViewById(ResourceIds.schedule_row);

        TextView schedColor = (TextView) convertView.findViewById(ResourceIds.sched_color);

        TextView dashes = (TextView) convertView.findViewById(ResourceIds.dashes);

        TextView dashes2 = (TextView) convertView.findViewById(ResourceIds.dashes2);

        TextView schedName = (TextView) convertView.findViewById(ResourceIds.sched_name);

        TextView lblTeacher = (TextView) convertView.findViewById(ResourceIds.lbl_teacher);

        TextView schedTeacher = (TextView) convertView.findViewById(ResourceIds.sched_teacher);

        TextView lblPeriod = (TextView) convertView.findViewById(ResourceIds.lbl_period);

        TextView lblRoom = (TextView) convertView.findViewById(ResourceIds.lbl_room);

        TextView schedRoom = (TextView) convertView.findViewById(ResourceIds.sched_room);

        ImageView arrow = (ImageView) convertView.findViewById(ResourceIds.arrow);

        ImageView schedImage = (ImageView) convertView.findViewById(ResourceIds.sched_image);

        // The field is overwritten on each call, so it points at the grid of the row bound most
        // recently.
        gridLayout = (GridLayout) convertView.findViewById(ResourceIds.grid_layout);

        String color = item.getColor();

        // getColor must not return null here. A non-empty value is the term header set by the
        // constructor.
        if ( color.length() > 0 )
        {
            schedColor.setText(item.getColor());
            schedColor.setVisibility(View.VISIBLE);
        }
        else
            schedColor.setVisibility(View.GONE);

        // INVISIBLE hides both dash views but keeps the space they take in the layout.
        dashes.setVisibility(View.INVISIBLE);
        dashes2.setVisibility(View.INVISIBLE);

        schedName.setText(item.getTitle());

        lblTeacher.setText(activity.teacherLabel + ": ");

        schedTeacher.setText(item.getTeacher());

        // The label is the item id followed by ": ". For example, id "3" becomes "3: ".
        String period = item.getId();

        period += ": ";

        lblPeriod.setText(period);

        lblRoom.setText(activity.roomLabel + ": ");

        schedRoom.setText(item.getRoom());

        String link = item.getStartTime();

        // The start-time string is used as the mail link. If it is empty, or debug mode is on, the
        // row is disabled and shows no arrow.
        if ( link.length() > 0 && !AppGlobals.isDebugMode() )
        {
            arrow.setVisibility(View.VISIBLE);
            row.setEnabled(true);
            row.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // If MailSender returns false, the activity composes the message from the
                    // course title, the teacher and the end-time string.
                    boolean bret = MailSender.sendMail(activity, AppGlobals.getSelectedSort(), link);
                    if ( !bret )
                    {
                        activity.composeEmailToTeacher("",
                                "",
                                null,
                                item.getTitle(),
                                item.getTeacher(),
                                item.getEndTime());
                    }
                }
            });
        } else
        {
            arrow.setVisibility(View.INVISIBLE);
            // A recycled row may still hold a click listener from an earlier item. Disabling the
            // row keeps that listener from firing.
            row.setEnabled(false);
        }

        // Tiles are cleared first, so recycled rows do not pile up grids from earlier items.
        gridLayout.removeAllViews();

        if ( item.items == null || item.items.size() <= 0 ) {
            gridLayout.setVisibility(View.INVISIBLE);
        }
        else {
            gridLayout.setVisibility(View.VISIBLE);
            gridLayout.setAlignmentMode(GridLayout.ALIGN_BOUNDS);

            // There is one row per entry and two columns, but every tile goes in column 0. For
            // example, three entries fill rows 0 to 2 of the first column.
            gridLayout.setRowCount(item.items.size());
            gridLayout.setColumnCount(2);
            // dynamically create tiles for your list
            for (int i = 0; i < item.items.size(); i++)
            {
                // the first view also shows the header
                ClassScheduleRowView each_unit = null;
                // Only the first tile gets the "displayHeader" mode, so the header is shown once
                // per grid.
                if (i == 0)
                    each_unit = new ClassScheduleRowView(activity, (TeacherInfo)item.items.get(i), "displayHeader", item.getTitle(), activity);
                else
                {
                    // The course title is passed in the tile's term-name argument.
                    each_unit = new ClassScheduleRowView(activity, (TeacherInfo)item.items.get(i), item.getTitle(), activity);
                }

                // add the views to your gridLayout
                gridLayout.addView(each_unit, i);

                // place the view in the first column of its own row
                GridLayout.LayoutParams param =new GridLayout.LayoutParams();
                param.columnSpec = GridLayout.spec(0);
                param.rowSpec = GridLayout.spec(i);
                each_unit.setLayoutParams (param);

            }
        }
        TextView courseLabel = (TextView) convertView.findViewById(ResourceIds.course_label);

        TextView courseSubject = (TextView) convertView.findViewById(ResourceIds.course_subject);

        // A null or empty subject hides both the label and the value. The old text is not cleared,
        // but it stays hidden.
        if ( item.getSubject() == null || item.getSubject().isEmpty() )
        {
            courseLabel.setVisibility(View.INVISIBLE);
            courseSubject.setVisibility(View.INVISIBLE);
        }
        else
        {
            courseLabel.setVisibility(View.VISIBLE);
            courseSubject.setVisibility(View.VISIBLE);
            courseSubject.setText(item.getSubject());
        }

        return convertView;
    }
}
