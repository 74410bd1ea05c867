/*
 * Dialog that picks a filter for the daily assignment list and passes it to refreshList. The list
 * holds two fixed entries, All and Missing, then one entry per global class, shown by its title. A
 * parallel keys list holds each label's filter key at the same index, so the tapped position
 * selects both.
 */
package dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import com.JallaVex.StudentVUE.GBDailyAssignment.GBDailyAssignmentActivity;

import app.data.AppGlobals;
import app.data.GradeItem;
import app.resources.ResourceIds;

/**
 * Filters the daily assignments: "All", "Missing" (only assignments whose status is missing), or
 * one class (AppGlobals.getClasses(), keyed "title-subtitle-dateText" as the list builds it). The
 * caller sets the content view before showing it.
 */
public class StandardsDialog extends Dialog {
    private GBDailyAssignmentActivity activity;

    public StandardsDialog(GBDailyAssignmentActivity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final List<String> labels = new ArrayList<>();
        final List<String> keys = new ArrayList<>();
        labels.add("All");
        // All and Missing both have an empty key; the two flags passed to refreshList tell them
        // apart.
        keys.add("");
        labels.add("Missing");
        keys.add("");
        if (AppGlobals.getClasses() != null) {
            for (Object item : AppGlobals.getClasses()) {
                GradeItem course = (GradeItem) item;
                labels.add(course.getTitle());
                // The class key joins title, subtitle and date text with hyphens; for example,
                // title Math, subtitle P1 and date text Fall give "Math-P1-Fall".
                keys.add(course.getTitle() + "-" + course.getSubtitle() + "-" + course.getDateText());
            }
        }
        ListView list = (ListView) findViewById(ResourceIds.list);
        list.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, labels));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dismiss();
                // Position 0 sets the all flag and position 1 the missing flag; any later position
                // sets neither and sends the class key, so the first class, at position 2, sends
                // its key with false, false.
                activity.refreshList(keys.get(position), position == 0, position == 1);
            }
        });
    }
}
