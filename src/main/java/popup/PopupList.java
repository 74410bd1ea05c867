/*
 * Builds a drop-down from items collected with addItem. Each show() creates new rows in a
 * LinearLayout inside a ScrollView, held by a focusable PopupWindow anchored below a view. The
 * five listener setters all write the same field, so the last call wins. A tap closes the window,
 * then calls all four listener methods in a fixed order with the row position and the item's id.
 */
package popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import app.data.AppGlobals;

/**
 * A drop-down list of PopupItem rows shown below an anchor view. Tapping a row closes the list and
 * reports the row's position and item id to the listener. The list is as wide as the widest label
 * measured last by AppGlobals.measureColumnWidth.
 */
public class PopupList {

    /**
     * Receives the tapped row. Callers override the one method they name; the others do nothing.
     */
    public interface ActionMenuListener {
        /**
         * A tap calls all four methods in this order, so a listener overriding more than one runs
         * each of them.
         */
        default void onActionSelected(PopupList source, int position, int actionId) {
        }

        default void onItemSelected(PopupList source, int position, int actionId) {
        }

        default void onItemClick(PopupList source, int position, int actionId) {
        }

        default void onSelect(PopupList source, int position, int actionId) {
        }
    }

    private Context context;
    private int orientation;
    private List<PopupItem> items = new ArrayList<>();
    private ActionMenuListener listener;
    /**
     * Replaced on every show(). Row taps dismiss whichever window this field holds at tap time.
     */
    private PopupWindow window;

    public PopupList(Context context) {
        this(context, LinearLayout.VERTICAL);
    }

    /**
     * @param orientation LinearLayout.HORIZONTAL (0) or LinearLayout.VERTICAL (1)
     */
    public PopupList(Context context, int orientation) {
        this.context = context;
        this.orientation = orientation;
    }

    public void addItem(PopupItem item) {
        items.add(item);
    }

    public PopupItem getItem(int position) {
        return items.get(position);
    }

    /**
     * This and the four setters below all set the same listener.
     */
    public void setListener(ActionMenuListener listener) {
        this.listener = listener;
    }

    public void setActionMenuListener(ActionMenuListener listener) {
        this.listener = listener;
    }

    public void setOnItemSelectedListener(ActionMenuListener listener) {
        this.listener = listener;
    }

    public void setOnActionItemClickListener(ActionMenuListener listener) {
        this.listener = listener;
    }

    public void setOnItemClickListener(ActionMenuListener listener) {
        this.listener = listener;
    }

    /**
     * Only items added before this call appear; later items show at the next show().
     */
    public void show(View anchor) {
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(orientation);
        list.setBackgroundColor(Color.WHITE);
        // Converts 10 dp to pixels; at density 2.0 this is 20 px, used for row padding and icon
        // gap.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, context.getResources().getDisplayMetrics());
        for (int i = 0; i < items.size(); i++) {
            // The item id is looked up at tap time from items by this captured position.
            final int position = i;
            PopupItem item = items.get(i);
            TextView row = new TextView(context);
            row.setText(item.getTitle());
            row.setTextColor(Color.BLACK);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(padding, padding, padding, padding);
            if (item.getIcon() != null) {
                row.setCompoundDrawablesWithIntrinsicBounds(item.getIcon(), null, null, null);
                row.setCompoundDrawablePadding(padding);
            }
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The window closes before the listener runs. With no listener, a tap only
                    // closes it.
                    window.dismiss();
                    if (listener != null) {
                        int actionId = items.get(position).getId();
                        listener.onActionSelected(PopupList.this, position, actionId);
                        listener.onItemSelected(PopupList.this, position, actionId);
                        listener.onItemClick(PopupList.this, position, actionId);
                        listener.onSelect(PopupList.this, position, actionId);
                    }
                }
            });
            list.addView(row);
        }
        ScrollView content = new ScrollView(context);
        content.addView(list);
        // A positive textWidth is truncated to whole pixels, so 180.7 becomes 180; otherwise the
        // width wraps the content.
        int width = AppGlobals.textWidth > 0 ? (int) AppGlobals.textWidth : ViewGroup.LayoutParams.WRAP_CONTENT;
        // Passing true makes the window focusable, so it takes key input such as Back.
        window = new PopupWindow(content, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // The background together with outside-touchable lets a touch outside the list close it.
        window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        window.setOutsideTouchable(true);
        window.showAsDropDown(anchor);
    }
}
