/*
 * Binds DocumentInfo entries to rows and passes row taps back to the owning drop-box activity. A
 * tap on the document area calls viewOrDeleteDocument, and the row's button calls
 * confirmDeleteDocument. The button is shown only while uploadEnabled is true.
 */
package com.Fendanix.StudentVUE.AssignmentDropBox;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import app.files.DocumentInfo;
import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.ResourceIds;

/**
 * The documents in an assignment's drop box: per row the file type icon, name and upload date.
 * Tapping a row opens the document; while uploads are allowed the row's button deletes it.
 */
public class DocListAdapter extends BaseAdapter {
    private GB_AssignmentDropBox_ListAllDocs_Activity activity;
    private List documents;
    private boolean uploadEnabled;

    public DocListAdapter(GB_AssignmentDropBox_ListAllDocs_Activity activity, List documents, Boolean uploadEnabled) {
        this.activity = activity;
        this.documents = documents;
        // The Boolean argument is unboxed here, so passing null throws.
        this.uploadEnabled = uploadEnabled;
    }

    @Override
    public int getCount() {
        return documents.size();
    }

    @Override
    public Object getItem(int position) {
        // Items come back as raw Objects, and getView casts them to DocumentInfo, so the list must
        // hold only that type.
        return documents.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are positions, so they shift when a document is removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Rows are recycled, so every text, icon, visibility and listener is set again on each
        // call to keep a reused row from showing an earlier document.
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(LayoutIds.docRow, parent, false);
        }
        final DocumentInfo doc = (DocumentInfo) documents.get(position);
        // The drop-box part of the shared row layout is always hidden in this list. Only a docType
        // of pdf, ignoring case, gets the PDF icon, and every other type gets the generic document
        // icon.
        convertView.findViewById(ResourceIds.dropboxLayout).setVisibility(View.GONE);
        ((ImageView) convertView.findViewById(ResourceIds.fileIconView))
                .setImageResource(doc.docType.equalsIgnoreCase("pdf") ? DrawableIds.pdfIcon : DrawableIds.docIcon);
        ((TextView) convertView.findViewById(ResourceIds.nameText)).setText(doc.fileName);
        ((TextView) convertView.findViewById(ResourceIds.dateText)).setText(doc.uploadDate);

        ImageButton deleteButton = (ImageButton) convertView.findViewById(ResourceIds.downloadButton);
        // INVISIBLE rather than GONE keeps the button's space, so rows keep the same layout
        // whether or not uploads are allowed.
        deleteButton.setVisibility(uploadEnabled ? View.VISIBLE : View.INVISIBLE);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands the document guid, the row position and the file name to the activity,
                // which runs the confirmation.
                activity.confirmDeleteDocument(doc.documentGu, position, doc.fileName);
            }
        });
        convertView.findViewById(ResourceIds.docLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the document area is clickable for viewing, not the whole row. The same
                // guid and position are passed with false and null as the last two arguments.
                activity.viewOrDeleteDocument(doc.documentGu, position, false, null);
            }
        });
        return convertView;
    }
}
