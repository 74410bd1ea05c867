package popup;

import android.graphics.drawable.Drawable;

/**
 * One row of a PopupList: an id, its title and an optional icon.
 */
public class PopupItem {
    private int id;
    private String title;
    private Drawable icon;

    public PopupItem(int id, String title) {
        this(id, title, null);
    }

    public PopupItem(int id, String title, Drawable icon) {
        this.id = id;
        this.title = title;
        this.icon = icon;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return title;
    }

    public Drawable getIcon() {
        return icon;
    }
}
