package app.data;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import app.resources.LayoutIds;
import app.resources.ResourceIds;

/**
 * The grade book's class list: one row per class (GradeItem) with its period, title, teacher and
 * the mark of its first grading term. A traditional grade book (type 1) also shows the score; a
 * standards-based one (type 0) only the mark.
 */
public class GradeAdapter extends BaseAdapter {
    private Activity activity;
    private int gradeBookType;
    private List items;

    public GradeAdapter(Activity activity, int gradeBookType, List items, String childName) {
        this.activity = activity;
        this.gradeBookType = gradeBookType;
        this.items = items != null ? items : new ArrayList();
    }

    /** Empties the list shown while another reporting period or school loads. */
    public void clear() {
        items = new ArrayList();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(LayoutIds.gradeRow, parent, false);
        }
        GradeItem item = (GradeItem) items.get(position);
        ((TextView) convertView.findViewById(ResourceIds.period_text)).setText(item.getPeriod());
        ((TextView) convertView.findViewById(ResourceIds.title_text)).setText(item.getTitle());
        ((TextView) convertView.findViewById(ResourceIds.teacher_name)).setText(item.getTeacherName());

        String mark = "";
        String score = "";
        if (item.getEntries().size() > 0) {
            CourseEntry entry = (CourseEntry) item.getEntries().get(0);
            mark = entry.getMark();
            score = entry.getScore();
        }
        ((TextView) convertView.findViewById(ResourceIds.grade_text)).setText(mark);
        TextView scoreView = (TextView) convertView.findViewById(ResourceIds.detail_text);
        scoreView.setText(score);
        scoreView.setVisibility(gradeBookType == 1 ? View.VISIBLE : View.GONE);
        return convertView;
    }
}
