/*
 * Adapts a list of StandardView objects to list rows, filling four text views per row from the
 * standard's getters. Each item is cast to StandardView in getView, so the list must hold only
 * that type. The list is kept by reference and its size and items are read on every call. The
 * cut-off decides the proficiency text colour through isBelowCutOff.
 */
package app.data;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import app.resources.ResourceIds;

/**
 * The standards (StandardView) of one grading term: per row the standard's description, its
 * subject, mark and proficiency. A proficiency below the class's cut-off value is shown in red.
 */
public class StandardsAdapter extends BaseAdapter {
    private Activity activity;
    private int layoutId;
    private List items;
    /**
     * A cut-off of zero or less turns off the red marking.
     */
    private float cutOff;

    public StandardsAdapter(Activity activity, int layoutId, List items, float cutOff) {
        this.activity = activity;
        this.layoutId = layoutId;
        this.items = items;
        this.cutOff = cutOff;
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
            // Inflated with the parent but not attached to it, so the row's layout parameters
            // apply.
            convertView = LayoutInflater.from(activity).inflate(layoutId, parent, false);
        }
        StandardView standard = (StandardView) items.get(position);
        ((TextView) convertView.findViewById(ResourceIds.title_text)).setText(standard.getDescription());
        ((TextView) convertView.findViewById(ResourceIds.subtitle_text)).setText(standard.getSubject());
        ((TextView) convertView.findViewById(ResourceIds.grade_text)).setText(standard.getMark());
        TextView proficiencyView = (TextView) convertView.findViewById(ResourceIds.detail_text);
        proficiencyView.setText(standard.getProficiency());
        // The colour is set on every call, since a recycled row that was red would otherwise stay
        // red.
        proficiencyView.setTextColor(isBelowCutOff(standard.getProficiency()) ? Color.RED : Color.BLACK);
        return convertView;
    }

    private boolean isBelowCutOff(String proficiency) {
        try {
            // With cutOff 2.5, a proficiency of "2" gives red, while "2.5" or "3" gives black. An
            // empty or non-numeric proficiency throws NumberFormatException and counts as not
            // below.
            return cutOff > 0 && Float.parseFloat(proficiency) < cutOff;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
