/*
 * Dialog that lists the reporting periods and loads the picked one into the daily assignment
 * screen. onCreate reads the global grades list and labels each entry with its period name and the
 * localized "ending on" text. A tap dismisses the dialog and passes the tapped label string to the
 * activity's loadClass.
 */
package dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import com.JallaVex.StudentVUE.GBDailyAssignment.GBDailyAssignmentActivity;

import app.data.AppGlobals;
import app.data.DetailRecord;
import app.resources.ResourceIds;

/**
 * Lists the reporting periods (AppGlobals.getGrades()) as "name (ending on end date)"; picking one
 * loads that period's daily assignments. The caller sets the content view before showing it.
 */
public class GradesDialog extends Dialog {
    private GBDailyAssignmentActivity activity;

    public GradesDialog(GBDailyAssignmentActivity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The localized "ending on" word, with an English fallback.
        String endingOn = activity.getSharedPreferences("MY_LANGUAGE", Context.MODE_PRIVATE).getString("GRDEndingOn", "ending on");
        final List<String> labels = new ArrayList<>();
        // A null grades list shows an empty list rather than failing.
        if (AppGlobals.getGrades() != null) {
            for (Object item : AppGlobals.getGrades()) {
                DetailRecord period = (DetailRecord) item;
                // The label is the period name, then a parenthesis holding the "ending on" text
                // and the value of getEmailAddress; a period named Q1 reads "Q1 (ending on …)".
                labels.add(period.getPeriodName() + " (" + endingOn + " " + period.getEmailAddress() + ")");
            }
        }
        // Found in the content view the caller set before show, which is why onCreate can look it
        // up.
        ListView list = (ListView) findViewById(ResourceIds.list);
        list.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, labels));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dismiss();
                // The dialog is dismissed first, then loadClass receives the full label text, not
                // an index.
                activity.loadClass(labels.get(position));
            }
        });
    }
}
