package app.modules;

import java.util.ArrayList;
import java.util.List;

/**
 * One custom module of the module-records reply: its title and its records. NavigationAdapter
 * lists sections that have records and hands the tapped one on through AppGlobals.setLicenseInfo.
 */
public class ModuleSection {
    public String title = "";
    public List items = new ArrayList();
}
