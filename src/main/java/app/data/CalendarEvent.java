package app.data;

/**
 * One calendar entry of the StudentCalendar reply, as EventListHandler reads it from an EventList
 * element. The calendar screens read it under two sets of names: the day type is also the
 * category, the view type is also the source/event type (SCHOOL_EVENTS, DISTRICT_EVENTS, ...),
 * the icon is also the icon file name, AGU is the assignment (or video conference) id, and the
 * add-link data carries the video meeting flag ("true"/"false").
 */
public class CalendarEvent extends EventDetail {

    public CalendarEvent() {
        super();
    }

    /**
     * The list rows show the start time that the EventList element carries.
     */
    @Override
    public String getTime() {
        return getStartTime();
    }

    /**
     * The day view's name line shows the event's description.
     */
    @Override
    public String getName() {
        return getDescription();
    }

    public String getIconName() {
        return getIcon();
    }

    public String getCategory() {
        return getDayType();
    }

    public String getSourceType() {
        return getViewType();
    }

    public String getEventType() {
        return getViewType();
    }

    public String getAssignmentId() {
        return getAgu();
    }

    public String getVideoFlag() {
        return getAddLinkData();
    }

    public String getZoomFlag() {
        return getAddLinkData();
    }
}
