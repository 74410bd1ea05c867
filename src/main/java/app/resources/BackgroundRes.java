/*
 * Gives other code fixed names for ids from the generated R class.
 */
package app.resources;

import com.JallaVex.StudentVUE.R;

// Colours and backgrounds that the code uses, by the names it uses.
public abstract class BackgroundRes
{
    /**
     * Colour ids (R.color) and drawable ids (R.drawable) sit side by side as plain ints, so each
     * must go to the matching resource call; the compiler will not catch a colour passed where a
     * drawable is expected.
     */
    public static final int attachmentTextColor = R.color.attachment_text_color;
    public static final int button_text_enabled = R.color.button_text_enabled;
    public static final int buttonText = R.color.button_text;
    public static final int evenRow = R.drawable.even_row;
    public static final int GROUP_HEADER_PRIMARY = R.color.group_header_primary;
    public static final int GROUP_HEADER_SECONDARY = R.color.group_header_secondary;
    public static final int MODULES_HEADER = R.color.modules_header;
    public static final int notCompliantBackground = R.drawable.not_compliant_background;
    public static final int oddRow = R.drawable.odd_row;
    public static final int ROW_INACTIVE = R.drawable.row_inactive;
    public static final int tabBackground = R.drawable.tab_background;
    public static final int tabUnselected = R.drawable.tab_unselected;
}
