/*
 * Flattens a list of ScheduleGroup objects into one list of EventDetail rows for a list view and
 * binds each row. With two or more groups, each group adds a header row (a new EventDetail given
 * only its group name) followed by its events; with one group, only that group's events are shown.
 * getView treats a row with a non-empty title as a header, and otherwise fills in the event fields
 * and decides whether the meeting button, mail button and trash icon are active. A row whose
 * fields match the filter stores its values in the shared selected* fields, which the single
 * clickListener reads when clicked. Other rows get a mail action from bindMailClick, and
 * setUndoIcon picks the trash icon colour.
 */
package app.data;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.ResourceIds;
import app.schedule.ScheduleInfo;

import com.Fendanix.Modules.SynergyMail.MailSender;
import com.JallaVex.StudentVUE.ClassScheduleActivity;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ClassScheduleAdapter extends BaseAdapter {
    /**
     * When true, the trash icon is shown and rows are checked against the filter; when false,
     * every row with a start time gets the mail action.
     */
    private boolean verifiable;
    List periods;
    ClassScheduleActivity activity;
    /**
     * Flattened rows, with headers and events mixed; getView casts every element to EventDetail,
     * so each group's events must hold EventDetail objects.
     */
    List rows;
    /**
     * May be null. When set, its section GU, start date and end date are compared with a row's day
     * type, description and link.
     */
    ScheduleInfo filter;
    /**
     * Written by getView for a row that matches the filter and read by clickListener only at click
     * time, so they hold the values of the matching row bound most recently.
     */
    private String selectedCourse;
    private String selectedPeriod;
    private String selectedTeacher;
    private String selectedLink;

    /**
     * Shared by the mail button and the header layout of matching rows; it is attached only after
     * a filter match, so filter is non-null when it runs.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {//listener for course meetings button
        @Override
        public void onClick(View v) {
            activity.showMeetingOptions(selectedCourse, selectedPeriod, selectedTeacher, selectedLink, filter.getSectionGU());
        }
    };

    /**
     * classes must not be empty, because get(0) is read without a check, and every element must be
     * a ScheduleGroup.
     */
    public ClassScheduleAdapter(ClassScheduleActivity context, List classes, ScheduleInfo filter, boolean verifiable) {
        this.activity = context;
		this.periods = classes;
		rows = new ArrayList();
		EventDetail eventDetail;
		
		//Header Row
		eventDetail = new EventDetail();
		// The header is built before the size check; with a single group it is dropped when rows
		// is replaced below.
		eventDetail.setTitle(((ScheduleGroup) classes.get(0)).getName());
		rows.add(eventDetail);
		
		//Events
		if(classes.size() > 1){ 
			rows.addAll(((ScheduleGroup) classes.get(0)).events);
			for (int i=1; i< classes.size(); i++) {
				eventDetail = new EventDetail();	
				eventDetail.setTitle(((ScheduleGroup) classes.get(i)).getName());
	            rows.add(eventDetail);
	            rows.addAll(((ScheduleGroup) classes.get(i)).getEvents());
	        }
		}else{
			// With one group, rows becomes that group's own events list by reference, so later
			// changes to that list show up in the adapter, and no header row is shown.
			rows = ((ScheduleGroup) classes.get(0)).events;
		}

		this.filter = filter;
		this.verifiable = verifiable;
	}

	@Override
	public int getCount() {
		// Counts header rows as well as event rows.
		return this.rows.size();
	}
	
	@Override
	public Object getItem(int i) {
		return this.rows.get(i);
	}
	
	@Override
	public long getItemId(int i) {
		return i;
	}
	
	@Override
	public View getView(int i, View v, ViewGroup p){
        final EventDetail detail = (EventDetail) this.rows.get(i);

	    // A recycled view may have been either a header or an event row, which is why both
	    // branches set the header_layout height and the title visibility themselves.
	    if (v == null) 
	    {	        
	        LayoutInflater vi = (LayoutInflater)p.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		           v = vi.inflate(LayoutIds.class_list_row, null);
	    } 
	    
	    String header;
	    
	    header = detail.getTitle();
	    TextView t = (TextView) v.findViewById(ResourceIds.class_header);
        RelativeLayout header_layout = (RelativeLayout) v.findViewById(ResourceIds.header_layout);

	    // An empty title marks an event row, so event details must carry an empty, non-null title.
	    if(!header.isEmpty()) //Header row
	    {
	        t.setText(header);
	        t.setVisibility(View.VISIBLE);
            LayoutParams params = header_layout.getLayoutParams();
            // Collapses header_layout to zero height on header rows.
            params.height = 0;

	    } else //Event Row
	    { 
            t.setVisibility(View.GONE);

            LayoutParams params = header_layout.getLayoutParams();
            // Restores the height, since a recycled header row left it at zero.
            params.height = LayoutParams.WRAP_CONTENT;

            TextView dgu_info = (TextView) v.findViewById(ResourceIds.class_dgu);
            TextView dgu_label =(TextView) v.findViewById(ResourceIds.teacher_labelc);
            TextView teacher_info = (TextView) v.findViewById(ResourceIds.class_teacher_info);
            TextView date_label = (TextView) v.findViewById(ResourceIds.date_labelc);
            TextView room_label = (TextView) v.findViewById(ResourceIds.room_labelc);
            TextView room_info = (TextView) v.findViewById(ResourceIds.class_room);
            TextView time_label = (TextView) v.findViewById(ResourceIds.time_labelc);
            TextView time_info = (TextView) v.findViewById(ResourceIds.class_time);
            TextView days_info = (TextView) v.findViewById(ResourceIds.class_day);
            ImageView trashCan = (ImageView) v.findViewById(ResourceIds.trash);
            ImageView calendar = (ImageView) v.findViewById(ResourceIds.calendar);
            TextView email  = (TextView) v.findViewById(ResourceIds.emailclass);
            RelativeLayout email_button = (RelativeLayout) v.findViewById(ResourceIds.email_class_button);

		    // Both start hidden on every bind, so a recycled row never shows the room or email
		    // text.
		    room_info.setVisibility(View.INVISIBLE);
		    email.setVisibility(View.INVISIBLE);

	        dgu_info.setText(detail.getDgu());
	        dgu_label.setText(activity.teacherLabel + ": ");
	        teacher_info.setText(detail.getModule());
	        date_label.setText(detail.getDate() + ": ");
	        room_label.setText(activity.roomLabel + ": ");
		    days_info.setText(detail.getViewType());
		    time_label.setText(activity.timeLabel);
	        time_info.setText(detail.getIcon()+ " - " + detail.getTime());

	        // The calendar icon and mail button are active only when the row has a non-empty start
	        // time and debug mode is off.
	        if (detail.getStartTime().length() > 0 && !AppGlobals.isDebugMode()) {
                calendar.setVisibility(View.VISIBLE);
                // There are three ways to reach bindMailClick: the adapter is not verifiable,
                // there is no filter, or the row does not match the filter.
                if(verifiable) {
                    if (filter != null) {
                        // The three pairs are compared ignoring case, so none of these getters may
                        // return null.
                        if (detail.getDayType().equalsIgnoreCase(filter.getSectionGU()) &&
                                detail.getDescription().equalsIgnoreCase(filter.getStartDate()) &&
                                detail.getLink().equalsIgnoreCase(filter.getEndDate())) {
                            //Show the meetings button
                            header_layout.setEnabled(true);
                            email_button.setEnabled(true);

                            selectedCourse = detail.getDgu();
                            selectedPeriod = detail.getModule();
                            selectedTeacher = detail.getAddLinkData();
                            selectedLink = detail.getStartTime();

                            // On the matching row the mail button opens the meeting options
                            // instead of mail.
                            email_button.setOnClickListener(clickListener);

                        } else {
                            bindMailClick(email_button, header_layout, detail);
                        }
                    } else {
                        bindMailClick(email_button, header_layout, detail);
                    }
                }else{
                    bindMailClick(email_button, header_layout, detail);
                }
	        } else {
                calendar.setVisibility(View.INVISIBLE);
                // Rows without a start time, and all rows in debug mode, get a disabled mail
                // button.
                email_button.setEnabled(false);
            }
	        
	        if(verifiable){
                trashCan.setVisibility(View.VISIBLE);

                if(filter != null){//use the filter
                    // The same three-field match as above, repeated here to choose the trash icon
                    // and the header click.
                    if (detail.getDayType().equalsIgnoreCase(filter.getSectionGU()) &&
                    detail.getDescription().equalsIgnoreCase(filter.getStartDate()) &&
                    detail.getLink().equalsIgnoreCase(filter.getEndDate())) {
                        trashCan.setImageResource(DrawableIds.delete_icon_red);

                        header_layout.setOnClickListener(clickListener);

                    }else{
                        // Clears a listener that a recycled, previously matching row may still
                        // carry.
                        header_layout.setOnClickListener(null);
                        // The row's link is the value parsed as a date and compared with the
                        // filter's start date.
                        setUndoIcon(trashCan, detail.getName(), detail.getLink());

                    }
                }else{
                    trashCan.setImageResource(DrawableIds.black_trashcan);

                }

            } else {
		        trashCan.setVisibility(View.INVISIBLE);

            }
		    
	    } 
       
	    return v;
	}

    /**
     * Only called when filter is non-null. The icon is black if either string fails to parse or
     * the link date is later than the start date. Otherwise the attendance name decides: yellow
     * for Unverified or Unexcused, red for Tardy, gray for Activity, and green for any other name
     * or null. Example: a link one day after the start date gives black, while an equal date goes
     * on to the name check.
     */
    private void setUndoIcon(ImageView view, String name, String link){
        // The pattern uses 12-hour hh, so the AM/PM marker is required. Text is parsed with the
        // US locale, so the English AM/PM markers are read on every device.
        DateFormat formatter = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a", Locale.US);
        Date date = null;
        Date verificationDate = null;

        // If the first parse fails, the second is skipped, so verificationDate stays null and the
        // icon falls to black.
        try {

            date = formatter.parse(link);
            verificationDate = formatter.parse(filter.getStartDate());

        } catch (ParseException e) {
            e.printStackTrace();
        }

        if (date != null && verificationDate != null) {
            // Taken together, the two tests mean the link date is strictly after the start date;
            // equal dates go to the name check.
            if (!date.before(verificationDate) && !date.equals(verificationDate)){
                view.setImageResource(DrawableIds.black_trashcan);

            } else {
            //Choose the icon depending on the attendance name
                if(name != null) {
                    if (!name.equalsIgnoreCase("Unverified") && !name.equalsIgnoreCase("Unexcused")) {
                        if (name.equalsIgnoreCase("Tardy")) {
                            view.setImageResource(DrawableIds.red_trashcan);

                        } else if (name.equalsIgnoreCase("Activity")) {
                            view.setImageResource(DrawableIds.gray_trashcan);

                        } else {
                            view.setImageResource(DrawableIds.green_trashcan);

                        }
                    } else {
                        view.setImageResource(DrawableIds.yellow_trashcan);

                    }
                }else{
                    view.setImageResource(DrawableIds.green_trashcan);

                }
            }
        }else{
            view.setImageResource(DrawableIds.black_trashcan);

        }
    }

    /**
     * Enables the mail layout and disables top_button, which is header_layout at every call site,
     * so only the mail action responds.
     */
    private void bindMailClick(RelativeLayout layout, RelativeLayout top_button, final EventDetail detail){
        layout.setEnabled(true);
        top_button.setEnabled(false);

        // Read at bind time and held in a final local so the anonymous listener can use it.
        final String startTime = detail.getStartTime();

        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If sendMail returns false, a compose screen addressed to the teacher opens
                // instead, using the row's dgu, module and add-link data.
                if(!MailSender.sendMail(activity, AppGlobals.getSelectedSort(), startTime )){
                    activity.composeEmailToTeacher("", "", null, detail.getDgu(), detail.getModule(), detail.getAddLinkData());
                }
            }
        });
    }

}
