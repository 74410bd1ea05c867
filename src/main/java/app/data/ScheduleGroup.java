package app.data;

import java.util.ArrayList;
import java.util.List;

/**
 * One titled group of class meeting rows (EventDetail) in the class schedule's meeting list.
 */
public class ScheduleGroup {
    String name = "";
    List events = new ArrayList();

    public String getName() {
        return name;
    }

    public List getEvents() {
        return events;
    }
}
