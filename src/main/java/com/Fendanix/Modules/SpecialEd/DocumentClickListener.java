/*
 * Handles a tap on a Special Ed row that has an attachment: it asks for confirmation, then has the
 * owning SpecialEdActivity download the item's attachment. Each nested listener keeps a reference
 * back to this listener to reach its adapter and item.
 */
package com.Fendanix.Modules.SpecialEd;

import app.specialed.SpecialEdItem;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

class DocumentClickListener implements View.OnClickListener {
    final SpecialEdAdapter adapter;
    final SpecialEdItem item;

    DocumentClickListener(SpecialEdAdapter adapter, SpecialEdItem item) {
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        // Yes sits on the negative button and No on the positive one; what counts is the listener,
        // so Yes downloads and No does nothing.
        new AlertDialog.Builder(this.adapter.activity)
                .setTitle("Special Ed")
                .setMessage("Download the document?")
                .setNegativeButton("Yes", new DownloadConfirmListener(this))
                .setPositiveButton("No", new DismissListener(this))
                .show();
    }

    class DismissListener implements DialogInterface.OnClickListener {
        final DocumentClickListener owner;

        DismissListener(DocumentClickListener owner) {
            this.owner = owner;
        }

        /**
         * Does nothing, because AlertDialog buttons already close the dialog when pressed.
         */
        @Override // android.content.DialogInterface.OnClickListener
        public void onClick(DialogInterface dialog, int which) {
        }
    }


    class DownloadConfirmListener implements DialogInterface.OnClickListener {
        final DocumentClickListener owner;

        DownloadConfirmListener(DocumentClickListener owner) {
            this.owner = owner;
        }

        @Override // android.content.DialogInterface.OnClickListener
        public void onClick(DialogInterface dialog, int which) {
            // Hands the item's attachment path to downloadDocument, which fetches the file and
            // opens it in a viewer.
            owner.adapter.activity.downloadDocument(owner.item.attachment);
        }
    }

}
