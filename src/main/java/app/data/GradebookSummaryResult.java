package app.data;

import java.util.ArrayList;
import java.util.List;

/**
 * The district events of the login reply (XmlParser.parseDistrictEvents). NavigationActivity
 * keeps it in AppGlobals.setProfileSettings for the events screen.
 */
public class GradebookSummaryResult {
    List districtEvents = new ArrayList();

    public List getDistrictEvents() {
        return districtEvents;
    }

    public List getEvents() {
        return districtEvents;
    }
}
