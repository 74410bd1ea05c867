/*
 * Backs a list of picked documents. Each row shows a thumbnail decoded from the file with the same
 * displayName in the public Downloads/StudentVUE folder, or a placeholder, plus a remove button
 * that asks the activity to confirm removing that position. A null list passed in becomes an empty
 * one, so getCount returns 0.
 */
package app.files;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;

import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.ResourceIds;

import com.Fendanix.StudentVUE.AssignmentDropBox.GB_AssignmentDropBox_AddDocs_Activity;
import com.JallaVex.Ws.WsConnection;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DocumentListAdapter extends BaseAdapter
{
	/**
	 * DocumentInfo entries, indexed by list position.
	 */
	List documents;
	GB_AssignmentDropBox_AddDocs_Activity activity;
	WsConnection connection;
	
	public DocumentListAdapter(GB_AssignmentDropBox_AddDocs_Activity activity, List docs)
	{
		this.activity = activity;
		this.documents = docs;
		
		if(docs == null)
		{
			this.documents = new ArrayList();
		}
		
		connection = new WsConnection(activity); 
	}
	
	@Override
	public int getCount()
	{
		return documents.size();
	}

	@Override
	public Object getItem(int position)
	{
		return documents.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// Ids are positions, so they shift after a removal.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		DocumentInfo doc = (DocumentInfo) documents.get(position);
		View v =  convertView;
		
		// Recycled rows are reused safely, because every path below sets both the thumbnail and
		// the remove listener again.
		if (v == null) 
        {
            LayoutInflater vi = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(LayoutIds.documentItem, null);
        } 
		
		ImageView thumbnailView = (ImageView) v.findViewById(ResourceIds.thumbnailView);
		ImageButton removeButton = (ImageButton) v.findViewById(ResourceIds.removeButton);
		
		// The file name (displayName) is resolved inside the downloads folder, which is created if missing. A
		// missing file, or one that is not an image, yields a null bitmap and the placeholder.
		if(doc.displayName != null && !doc.displayName.equalsIgnoreCase("")) 
		{
			//put in thumbnail
			File file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS + "/StudentVUE");
			
			if (!file.exists()) 
			{
				file.mkdirs();
			}
			File f = new File(file, doc.displayName);
			
			Bitmap bitmap = BitmapFactory.decodeFile(f.toString());
			
			if(bitmap != null)
			{
				thumbnailView.setImageBitmap(bitmap);
			}
			else
			{
				thumbnailView.setImageResource(DrawableIds.placeholderIcon);
			}
		}
		else
		{
			thumbnailView.setImageResource(DrawableIds.placeholderIcon);
		}
		
		// The listener captures the position at bind time; a recycled row gets a fresh listener
		// each time it is bound.
		removeButton.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				activity.confirmRemovePicture(position);
			}
		});
		
		return v;
	}

}
