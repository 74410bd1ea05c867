/*
 * Binds MailMessage entries as striped menu rows, each with a title and a module icon. Tapping a
 * row routes to EventsFragment by module code and type. Most codes open a section with the item's
 * own accessibility flag. StudentInfo items of the enrollment, survey or assessment types open
 * message details instead. Messages always opens as accessible.
 */
package app.data;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.events.EventsFragment;
import mail.MailMessage;
import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.ResourceIds;

import java.util.List;

public class MenuAdapter extends BaseAdapter
{
    /**
     * Receives every open request from row clicks.
     */
    EventsFragment listener;
    /**
     * Items are expected to be MailMessage objects, because getView casts each one.
     */
    List items;
    public MenuAdapter(EventsFragment listener, List items)
    {
        this.listener = listener;
        this.items = items;
    }

    /**
     * Maps a module code to its icon, ignoring case. An empty code shows the default icon and an
     * unmatched one clears the image. The title must be non-null.
     */
    public void setMenuIcon(String title, ImageView imageView)
    {
        if ( title.length() > 0 ) {
            // Codes are checked in order. "GB" reuses the grades icon.
            if ( title.equalsIgnoreCase("StudentInfo"))
                imageView.setImageResource(DrawableIds.icon_student_info);
            else if ( title.equalsIgnoreCase("Attendance"))
                imageView.setImageResource(DrawableIds.icon_attendance);
            else if ( title.equalsIgnoreCase("Health"))
                imageView.setImageResource(DrawableIds.icon_health);
            else if ( title.equalsIgnoreCase("Discipline"))
                imageView.setImageResource(DrawableIds.icon_discipline);
            else if ( title.equalsIgnoreCase("ClassSchedule"))
                imageView.setImageResource(DrawableIds.icon_class_schedule);
            else if ( title.equalsIgnoreCase("SchoolCalendar"))
                imageView.setImageResource(DrawableIds.icon_school_calendar);
            else if ( title.equalsIgnoreCase("Grades"))
                imageView.setImageResource(DrawableIds.icon_grades);
            else if ( title.equalsIgnoreCase("CourseHistory"))
                imageView.setImageResource(DrawableIds.icon_course_history);
            else if ( title.equalsIgnoreCase("CourseRequest"))
                imageView.setImageResource(DrawableIds.icon_course_request);
            else if ( title.equalsIgnoreCase("Conference"))
                imageView.setImageResource(DrawableIds.icon_conference);
            else if ( title.equalsIgnoreCase("GB"))
                imageView.setImageResource(DrawableIds.icon_grades);
            else if ( title.equalsIgnoreCase("blank"))
                imageView.setImageResource(DrawableIds.icon_blank);
            else if ( title.equalsIgnoreCase(""))
                imageView.setImageResource(DrawableIds.icon_default);
            else if ( title.equalsIgnoreCase("Messages") )
                imageView.setImageResource(DrawableIds.icon_messages);
            else
                imageView.setImageDrawable(null);
        }
        else
            imageView.setImageResource(DrawableIds.icon_default);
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
        return arg0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // The cast fails if the list holds anything other than MailMessage.
        final MailMessage item = (MailMessage) items.get(position);

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) parent.getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(LayoutIds.menu_item, null);
        }

        RelativeLayout stBack   = (RelativeLayout) convertView.findViewById(ResourceIds.menu_item_back);
        TextView      stName    = (TextView) convertView.findViewById(ResourceIds.menu_item_name);
        ImageView     ivMessage = (ImageView) convertView.findViewById(ResourceIds.menu_item_icon);

        stName.setText(item.getTitle());
        // getModuleCode must be non-null, both here and in the click handler.
        setMenuIcon(item.getModuleCode(), ivMessage);
        // The stripe is set on every call, so recycled rows take the right color. For example,
        // position 3 gets the odd background.
        if( position % 2 != 0 )
            stBack.setBackgroundResource(DrawableIds.row_background_odd);
        else
            stBack.setBackgroundResource(DrawableIds.row_background_even);

        stBack.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                // StudentInfo is the only code whose module type is checked.
                if ( item.getModuleCode().equalsIgnoreCase("StudentInfo") )
                {
                    if ( item.getModuleType() != null )
                    {
                        // These three types go to message details. Any other type, or a null type,
                        // opens the section.
                        if ( item.getModuleType().equalsIgnoreCase("OnlineEnrollment") || item.getModuleType().equalsIgnoreCase("Survey") || item.getModuleType().equalsIgnoreCase("Assessment"))
                            listener.openMessageDetails(item);
                        else
                        {
                            // The module key and the item's own accessibility flag are passed
                            // through unchanged.
                            listener.openSection(item.getModuleCode(), item.getModuleKey(), item.isAccessible());
                        }
                    }
                    else
                        listener.openSection(item.getModuleCode(), item.getModuleKey(), item.isAccessible());
                }
                else if ( item.getModuleCode().equalsIgnoreCase("Messages") )
                    listener.openSection(item.getModuleCode(), item.getModuleKey(), true);
                else
                    listener.openSection(item.getModuleCode(), item.getModuleKey(), item.isAccessible());
            }
        });

        return convertView;
    }
}
