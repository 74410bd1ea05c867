package mail;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.Fendanix.Modules.SynergyMail.SynergyMailComposeActivity;
import com.Fendanix.Modules.SynergyMail.SynergyMailSearchActivity;
import com.Fendanix.Modules.SynergyMail.SynergyMessageDetailsActivity;

import app.attachments.Attachment;
import app.resources.DrawableIds;

/**
 * A chip showing one recipient (its display name) or one attachment (its file name) in the mail
 * screens. listType is 0 from, 1 To, 2 CC, 3 BCC, 4 attachments, 5 the "and N more" summary.
 * Unless readOnly, the chip has a remove icon that asks the compose or search screen to drop
 * entry index of that list. Tapping an attachment opens it (compose) or offers to download it
 * (message view).
 */
public class RecipientChipView extends LinearLayout {

    public RecipientChipView(Context context, EmailRecipient recipient, final Attachment attachment, boolean readOnly,
                             final int index, final int listType, final SynergyMessageDetailsActivity detailsActivity,
                             final SynergyMailSearchActivity searchActivity, final SynergyMailComposeActivity composeActivity) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setPadding(12, 4, 12, 4);
        setBackgroundResource(DrawableIds.attachmentRowBackground);

        TextView label = new TextView(context);
        label.setSingleLine(true);
        if (attachment != null) {
            ImageView icon = new ImageView(context);
            icon.setImageResource(DrawableIds.attachment);
            addView(icon, new LayoutParams(40, 40));
            label.setText(attachment.documentName);
        } else if (recipient != null) {
            label.setText(recipient.displayName);
        }
        addView(label, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        if (attachment != null) {
            setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (composeActivity != null) {
                        composeActivity.openAttachment(index);
                    } else if (detailsActivity != null) {
                        detailsActivity.downloadAttachment(index);
                    }
                }
            });
        }

        if (!readOnly) {
            ImageView remove = new ImageView(context);
            remove.setImageResource(DrawableIds.delete_icon_red);
            remove.setPadding(12, 0, 0, 0);
            remove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (composeActivity != null) {
                        composeActivity.removeRecipient(index, listType);
                    } else if (searchActivity != null) {
                        searchActivity.removeRecipient(index, listType);
                    }
                }
            });
            addView(remove, new LayoutParams(52, 40));
        }
    }
}
