/*
 * Decides from the folder currently selected in AppGlobals whether Delete means a move to Archive
 * or a permanent delete. It asks for confirmation with the matching prompt, and on Yes calls back
 * into the owning SynergyMessageDetailsActivity to make the request. A null folder setting counts
 * as not being in Archive, so the message is moved.
 */
package com.Fendanix.Modules.SynergyMail;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.View;

import app.data.AppGlobals;
import app.resources.StringKeys;
import mail.DetailItem;
import mail.FolderInfo;

/**
 * Delete button of the message view. After the user confirms, a message is moved to the Archive
 * folder (shown as Trash); a message already there is deleted for good.
 */
public class DeleteClickListener implements View.OnClickListener {
    private final SynergyMessageDetailsActivity activity;
    private final DetailItem mail;

    public DeleteClickListener(SynergyMessageDetailsActivity activity, DetailItem mail) {
        this.activity = activity;
        this.mail = mail;
    }

    @Override
    public void onClick(View v) {
        FolderInfo folder = AppGlobals.getMailSettings();
        final boolean inTrash = folder != null && folder.name.equalsIgnoreCase("Archive");
        SharedPreferences languageSettings = activity.getSharedPreferences("MY_LANGUAGE", 0);
        // The permanent-delete prompt comes from the language settings with an English default.
        // The move prompt is one the activity has already loaded.
        String prompt = inTrash ? languageSettings.getString(StringKeys.DELETE_CONFIRM, "Are you sure you want to delete?")
                : activity.moveToTrashPrompt;
        // As elsewhere in the mail screens, Yes is the negative button.
        new AlertDialog.Builder(activity)
                .setTitle("StudentVUE")
                .setMessage(prompt)
                .setNegativeButton(activity.yesLabel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (inTrash) {
                            activity.markReadOrDelete(true, false);
                        } else {
                            // The move names Archive as its target and identifies the message by
                            // its messagePersonGu.
                            activity.moveToFolder("Archive", mail.messagePersonGu);
                        }
                    }
                })
                .setPositiveButton(activity.noLabel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // No only closes the dialog, and no request is sent.
                        dialog.cancel();
                    }
                })
                .show();
    }
}
