/*
 * Shows the standards of one class from a gradebook: onCreateView reads the student and class from
 * the host activity's intent extras and AppGlobals, fills the header, and lists the first
 * category's standards through a StandardsAdapter. Two popup menus then drive the list: the
 * category menu calls selectCategory, which swaps in another category's standards, and the filter
 * menu calls filterByCategory, which narrows the current standards by their category text. The
 * fields categories, assignments, filterNames and cutOffValue carry this state between handlers,
 * and each rebuild of the list gets the same cutOffValue.
 */
package gradebook;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.Fendanix.Modules.GradeBookTabs.GradeBookMainTabFragmentActivity;
import com.JallaVex.StudentVUE.AssignShowAllStandardsSingleStdActivity;
import com.JallaVex.StudentVUE.NavigationActivity;

import app.data.AppGlobals;
import app.data.CourseEntry;
import app.data.GradeItem;
import app.data.StandardView;
import app.data.StandardsAdapter;
import app.data.XmlParser;

import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.ResourceIds;

import popup.PopupItem;
import popup.PopupList;

import java.util.ArrayList;
import java.util.List;

public class StandardsFragment extends Fragment {
    public String scoreLabel;
    public String pointsLabel;

    RelativeLayout categoryRow;
    TextView standardView;
    TextView subtitleView;
    ImageView iconView;
    ImageView arrowView;
    TextView filterView;
    RelativeLayout filterRow;
    ListView listView;
    Button closeButton;
    TextView childNameView;
    TextView gradeView;
    public String measureLabel;
    TextView organizationView;
    TextView periodView;
    public String periodLabel;
    TextView titleView;
    public String datelabel;
    public String dueDateLabel;
    public String notesLabel;
    public String typeLabel;
    public String scoreTypeLabel;
    TextView standardsLabel;

    /**
     * The host activity's intent extras; the same Bundle is later written to and forwarded to the
     * detail and navigation activities.
     */
    Bundle extras;
    /**
     * CourseEntry list of the selected class; menu positions from showCategoryMenu are used as
     * indexes into it.
     */
    List categories;
    ImageView logoView;
    GradeItem selectedItem;
    String title;
    int gradeBookType;
    XmlParser helper = new XmlParser();
    Intent intent;
    /**
     * StandardView list currently backing the unfiltered list; replaced by selectCategory and read
     * by filterByCategory.
     */
    List assignments;
    int selectedIndex = 0;
    SharedPreferences preferences;
    /**
     * Parsed from the selected class in onCreateView and handed to every StandardsAdapter and to
     * the detail activity; 0 when the class has none.
     */
    float cutOffValue=0;

    /**
     * Always begins with "All", followed by each distinct category of the current standards.
     */
    List filterNames;

    /**
     * Menu item ids are the positions in filterNames, and the chosen item's title, not its id,
     * decides the filter.
     */
    private void showFilterMenu(View view) {
        PopupList standardMenu = new PopupList(getActivity());
        // Widths are measured from the same strings that become the item titles.
        AppGlobals.measureColumnWidth(getActivity(), filterNames, false);
        for (int i= 0; i<filterNames.size(); i++) {
            String mark = (String)filterNames.get(i);
            PopupItem item = new PopupItem(i, mark);
            standardMenu.addItem(item);
        }
        standardMenu.setActionMenuListener (new PopupList.ActionMenuListener() {
            @Override
            public void onItemSelected(PopupList sender1, int index6, int item_id) {
                PopupItem item = sender1.getItem(index6);
                String column = item.getTitle();
                filterByCategory(column, index6);
            }
        });
        standardMenu.show (view);
    }


    protected void showCategoryMenu(View view) {
        // Reads the list stored by AppGlobals.setSessions in onCreateView, so positions line up
        // with the categories field as long as that stored list is unchanged.
        List categories = AppGlobals.getSessions();
        PopupList categoryMenu = new PopupList(getActivity());
        List<String> courseLabels = new ArrayList<>();
        for (int i = 0; i < categories.size(); i++) {
            CourseEntry category = (CourseEntry)categories.get(i);
            courseLabels.add(category.getName()+ "("+category.getDetail()+")");
        }
        // Widths are measured on "name(detail)" strings while the items show the longer "name:
        // description(detail)" form.
        AppGlobals.measureColumnWidth(getActivity(), courseLabels, false);
        for (int i= 0; i<categories.size(); i++) {

            CourseEntry category = (CourseEntry)categories.get(i);
            // For example, name "ELA", description "Reading" and detail "Q1" give "ELA:
            // Reading(Q1)".
            String courseName = category.getName()+ ": "+category.getDescription()+ "("+category.getDetail()+")";
            PopupItem item = new PopupItem(i, courseName);
            categoryMenu.addItem(item);
        }
        categoryMenu.setActionMenuListener (new PopupList.ActionMenuListener() {
            @Override
            public void onItemSelected(PopupList sender1, int index6, int item_id) {
                PopupItem item = sender1.getItem(index6);
                String column = item.getTitle();
                selectCategory(column, index6);
            }
        });
        categoryMenu.show (view);
    }

    /**
     * The index argument is not used; matching is by title text only.
     */
    public void filterByCategory(String promo, int index) {
        List<StandardView> filteredAssignments = new ArrayList<>();
        filterView.setText(promo);
        for (StandardView assignment : (List<StandardView>)assignments) {
            // Matching ignores case, so "reading" and "Reading" select the same standards.
            if (assignment.getCategory().equalsIgnoreCase(promo)) {
                filteredAssignments.add(assignment);
            }
            // For "All" the full list is shown instead of a filtered copy; an empty standards list
            // yields an empty list either way.
            if (promo.equalsIgnoreCase("All")) {
                filteredAssignments = assignments;
            }
        }
        // The old rows are dropped before a new adapter is attached, so the list is rebuilt from
        // the filtered standards.
        listView.removeAllViewsInLayout();
        StandardsAdapter adapter = new StandardsAdapter((GradeBookMainTabFragmentActivity)getActivity(), LayoutIds.standard_list_item, filteredAssignments, cutOffValue);
        listView.setAdapter(adapter);
        registerForContextMenu(listView);
    }

    /**
     * Matches by position: the entry at the menu index is shown. AppGlobals.setStudentId gets the
     * full title even when nothing matched.
     */
    public void selectCategory(String promo, int index) {
        selectedIndex = index;
        standardView.setText(promo);
        // When index is outside the list, no entry matches and the list and filter are left as
        // they were, though the header text still changes.
        for (int i=0; i<categories.size(); i++) {
            CourseEntry category = (CourseEntry) categories.get(i);
            if (i == index) {
                listView.removeAllViewsInLayout();
                assignments = category.getStandards();
                StandardsAdapter adapter = new StandardsAdapter((GradeBookMainTabFragmentActivity)getActivity(), LayoutIds.standard_list_item, assignments, cutOffValue);
                listView.setAdapter(adapter);
                registerForContextMenu(listView);
                // Picking a new category resets any active filter back to "All".
                filterView.setText("All");
                // Filter names are rebuilt only for gradebook type 0; for type 1 the filter row is
                // collapsed and the list is left as is.
                if (gradeBookType == 0) {
                    filterNames = new ArrayList<String>();
                    filterNames.add("All");
                    for (StandardView assignment: (List<StandardView>)assignments) {
                        if (!filterNames.contains(assignment.getCategory())) {
                            filterNames.add(assignment.getCategory());
                        }
                    }
                }
                break;
            }
        }

        AppGlobals.setStudentId(promo);
    }

    @Override
    public void onCreate(Bundle b) {
        super.onCreate(b);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // View lookups below must run before any listener or text set-up, since those steps use
        // the bound fields.
        View it = inflater.inflate(LayoutIds.fragment_standards, container, false);
        standardsLabel =  (TextView) it.findViewById(ResourceIds.standards_label);
        childNameView = it.findViewById(ResourceIds.child_name);
        gradeView = it.findViewById(ResourceIds.grade);
        organizationView = it.findViewById(ResourceIds.organization_name);
        periodView = it.findViewById(ResourceIds.period);
        titleView = it.findViewById(ResourceIds.title);
        logoView = it.findViewById(ResourceIds.logo);
        closeButton = it.findViewById(ResourceIds.close_button);
        listView = it.findViewById(ResourceIds.list);
        subtitleView = it.findViewById(ResourceIds.subtitle);
        standardView = it.findViewById(ResourceIds.standard_text);
        categoryRow = it.findViewById(ResourceIds.category_row);
        iconView = it.findViewById(ResourceIds.icon);
        arrowView = it.findViewById(ResourceIds.arrow);
        filterView = it.findViewById(ResourceIds.filter_text);
        filterRow = it.findViewById(ResourceIds.filter_row);
        iconView.setImageResource(DrawableIds.category_icon);
        Context  c = getActivity();
        // Mode 0 is MODE_PRIVATE; each label falls back to its English default when the key is
        // missing.
        preferences = c.getSharedPreferences("MY_LANGUAGE", 0);
        String gradeLabel = preferences.getString("GBGrade", "Grade");
        preferences.getString("iOS_Details",  "Details");
        preferences.getString("iOS_Details",  "Details");
        preferences.getString("Home", "Home");
        periodLabel = preferences.getString("Period", "Period");
        datelabel = preferences.getString("Date",  "Date");
        dueDateLabel = preferences.getString("GBDueDate",  "DueDate");
        notesLabel =  preferences.getString("GBNotes",  "Notes");
        typeLabel = preferences.getString("GBType", "Type");
        scoreTypeLabel =  preferences.getString("GBScoreType",  "ScoreType");
        scoreLabel =  preferences.getString("GBScore",  "Score");
        measureLabel = preferences.getString("iOS_Measure",  "Measure");
        pointsLabel = preferences.getString("GBPoints",  "Points");

        standardsLabel.setText("Standards");
        // The host activity's intent must carry extras, as every header value and the class index
        // come from them.
        extras = (Bundle) getActivity().getIntent().getExtras();
        childNameView.setText(extras.getString("ChildName"));
        gradeView.setText(gradeLabel + ":" + extras.getString("Grade"));
        organizationView.setText(extras.getString("OrgzName"));
        periodView.setText(extras.getString("SelectedPeriod"));
        titleView.setText(extras.getString("Title"));
        title = extras.getString("Title");
        // Image for getting from extras
        String image = extras.getString("Image");
        // A missing or empty image falls back to the default photo; either way the bitmap is
        // circle-cropped before display.
        if (image == null || image.equalsIgnoreCase("")) {
            Bitmap bmp = ((BitmapDrawable) (androidx.core.content.ContextCompat.getDrawable(getContext(), DrawableIds.default_photo))).getBitmap();
            logoView.setImageBitmap(AppGlobals.circleCrop(bmp));
        } else {
            // The string is treated as Base64 with default flags and decoded into bitmap bytes.
            byte[] decodedString = Base64.decode(image, 0);
            Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
            logoView.setImageBitmap(AppGlobals.circleCrop(decodedByte));
        }
        List<GradeItem> gradeItems = AppGlobals.getClasses();
        // getInt gives 0 when "Sel_Item" is absent, so the first class is used by default.
        int itemIndex =  extras.getInt("Sel_Item");
        selectedItem = gradeItems.get(itemIndex);

        categories = gradeItems.get(extras.getInt("Sel_Item")).getCategories();
        // The selected class must have at least one category, since the first category's standards
        // are listed initially.
        assignments =((CourseEntry)categories.get(0)).getStandards();

        // Stored globally so showCategoryMenu can rebuild its items from the same list.
        AppGlobals.setSessions(categories);

        // The class's own title replaces the one from extras; without it the title becomes "code:
        // name", e.g. "MATH7: Algebra".
        if (selectedItem.getTitle() != null) {
            title = selectedItem.getTitle();
        } else {
            title = selectedItem.getCode()+ ": "+ selectedItem.getName();
        }
        titleView.setText(title);

        String subtitle ="";
        if (categories.size() > 0) {
            CourseEntry category = (CourseEntry)categories.get(0);
            // "(detail)" is added only when it is non-empty, e.g. "ELA: Reading(Q1)", as in the
            // category menu titles.
            if (category.getDetail().length() > 0) {
                subtitle = category.getName()+ ": " + category.getDescription() + "(" + category.getDetail() + ")";
            } else {
                subtitle = category.getName()+ ": " + category.getDescription();
            }
        } standardView.setText(subtitle);
        // The header text of the first category is also stored through AppGlobals.setStudentId,
        // matching what selectCategory does on later picks.
        AppGlobals.setStudentId(subtitle);
        categoryRow.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                showCategoryMenu(view);
            }
        });
        // For example "2.5" gives 2.5f; null or an empty string gives 0, while non-numeric text
        // makes Float.parseFloat throw.
        if (selectedItem.getCutOffValue() != null) {
            if (selectedItem.getCutOffValue().length() > 0) {
                cutOffValue = Float.parseFloat(selectedItem.getCutOffValue());
            }
            else{
                cutOffValue =0;
            }
        } else{
            cutOffValue =0;
        }
        StandardsAdapter adapter = new StandardsAdapter((GradeBookMainTabFragmentActivity)getActivity(), LayoutIds.standard_list_item, assignments, cutOffValue);
        listView.setAdapter(adapter);
        registerForContextMenu(listView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // For list items click
            List standards = AppGlobals.getCachedClasses();

            @Override
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                    // Clicks do nothing while that cached list is empty.
                    if (standards.size() > 0) {
                        // The tapped standard is handed to the detail activity through AppGlobals,
                        // not through the intent.
                        AppGlobals.setGradebook((StandardView)
                                parent.getItemAtPosition(position));
                        intent = new Intent(getActivity(), AssignShowAllStandardsSingleStdActivity.class);
                        // These writes change the shared extras Bundle, so the values also travel
                        // with any later navigation intent.
                        extras.putString("Title", title);
                        extras.putInt("AssItemSelected", position);
                        extras.putFloat("courseCutOffValueVal", cutOffValue);
                        intent.putExtras(extras);
                        startActivityForResult(intent, 0);
                    }
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        logoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent = new Intent(getActivity(), NavigationActivity.class);
                // CLEAR_TOP finishes any activities above an existing NavigationActivity instance
                // in the task rather than stacking a new one.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtras(extras);
                startActivity(intent);

            }
        });
        filterView.setText("All");
        // Read only now, so gradeBookType is 0 until this point; the menus that depend on it can
        // only open after this method returns.
        gradeBookType =extras.getInt("gradeBookType");
        filterNames =  new ArrayList<String>();
        filterNames.add("All");
        if (gradeBookType == 1) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) filterRow.getLayoutParams();
            // A height of 1 pixel hides the filter row for type 1 without removing it from the
            // layout.
            params.height = 1;
            filterRow.setLayoutParams(params);
        }
        else if (gradeBookType == 0) {
            // For example categories "Reading", "Writing", "Reading" give filter names "All",
            // "Reading", "Writing"; the contains check is case-sensitive.
            for (StandardView assignment: (List<StandardView>)assignments) {
                if (!filterNames.contains(assignment.getCategory())) {
                    filterNames.add(assignment.getCategory());
                }
            }
        }
        filterRow.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showFilterMenu(v);
            }
        });
        return it;
    }


}
