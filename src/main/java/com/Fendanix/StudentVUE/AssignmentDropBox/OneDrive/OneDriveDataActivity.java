/*
 * Lets a signed-in user browse OneDrive folders in a grid, download a chosen file, open it in a
 * viewer and, after a Yes in a prompt, send it as a gradebook assignment attachment to the
 * StudentVUE web service. onCreate reads the student, teacher and gradebook ids from the Intent
 * extras and calls signIn, which reuses an existing client or starts sign-in. loadDrive then
 * creates the adapter, and loadItems fetches the folder held in currentFolderId. Each folder load
 * rebuilds the grid and its click listener: folders change currentFolderId and reload, while files
 * go through downloadItem, openFile and uploadDocument. The upload runs on a worker thread that
 * stores the reply in lastResponse and signals handler on the main thread.
 */
package com.Fendanix.StudentVUE.AssignmentDropBox.OneDrive;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.text.TextUtils;
import android.util.LruCache;
import android.view.View;
import android.view.Window;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import app.data.AppGlobals;
import encoding.FileEncoder;
import c.j.a.b.c_2;
import c.j.a.c.b_2;
import c.j.a.d.a_2;
import c.j.a.d.l;
import c.j.a.d.u;
import c.j.a.e.j;

import com.JallaVex.StudentVUE.R;
import com.JallaVex.Ws.WsConnection;

import java.io.File;
import java.util.List;

public class OneDriveDataActivity extends Activity implements View.OnClickListener{
	/**
	 * Created lazily by getThumbnailCache and passed to every ItemEntry.
	 */
	private LruCache<String, Bitmap> thumbnailCache;
	private OneDriveAuthManager oneDriveAuth;
	private ItemAdapter itemAdapter;
	/**
	 * Id of the folder that loadItems fetches; it starts at the drive root and is changed by
	 * folder clicks and the Back button.
	 */
	private String currentFolderId = "root";
	/**
	 * Null while the loaded item reports no parent reference.
	 */
	private String parentFolderId;
	/**
	 * Built by loadDrive as "One Drive: " plus the drive owner, and shown again whenever the items
	 * callback lands at the root.
	 */
	private String rootTitle;
	private String serviceUserName;
	private String servicePassword;
	private String studentId;
	private String teacherId;
	private String gradeBookId;
	private String assignmentTitle;
	private String measure;
	private String childName;
	Bundle intentExtras;
	ProgressDialog progressDialog;
	TextView txtTitle;
	Button btnBack;
	Button btnSignOut;
	GridView gridView;
	WsConnection wsConnection = new WsConnection(this);
    /**
     * Written by the upload thread before it signals handler, and read only in handleMessage.
     */
    private String lastResponse;	
	/**
	 * Decides whether the sign-out button signs in or signs out; set by the sign-in callback and
	 * by onClick.
	 */
	boolean signedIn = false;
	/**
	 * Created while the activity is constructed on the main thread, so the no-argument Handler
	 * posts to the main looper and its messages can touch dialogs and toasts.
	 */
	Handler handler = new Handler() {
	    public void handleMessage(Message msg) {
	         super.handleMessage(msg);
	         progressDialog.dismiss();
	         // Error markers are checked in this order, and the first match shows the raw reply as
	         // a server error; only a reply with none of them, sent with what 100, reports
	         // success.
	         if(lastResponse.indexOf("<Exception>The operation timed out")>-1){
	     		AppGlobals.showServerError(lastResponse,OneDriveDataActivity.this);
	         }else if(lastResponse.indexOf("<Exception>")>-1&&(lastResponse.indexOf("(position:START_TAG <html>")>-1)){
	        	 AppGlobals.showServerError(lastResponse,OneDriveDataActivity.this);
	         }else if(lastResponse.indexOf("<RT_ERROR")>-1){
	        	 AppGlobals.showServerError(lastResponse,OneDriveDataActivity.this);
	         }else if(msg.what == 100){
	        	Toast.makeText(OneDriveDataActivity.this, "Upload Successful", Toast.LENGTH_SHORT).show();
	         }
	    }
	};
	
	/**
	 * Shows a spinner that cannot be cancelled until the download callback fires; a null file on
	 * completion just closes it.
	 */
	private void downloadItem(final u item) {
		final ProgressDialog dialog = new ProgressDialog(this);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setCancelable(false);
        dialog.setMessage("Downloading");
        dialog.show();
        new DownloadTask(this, oneDriveAuth.getClient(), item, new DownloadTask.DownloadCallback() {
            @Override
            public void onError(Exception exception) {
                dialog.dismiss();
                AppGlobals.showMessage("StudentVUE",exception.getMessage(),OneDriveDataActivity.this);
            }
            @Override
            public void onComplete(File file) {
                dialog.dismiss();
                if (file != null) {
                    // We have a file, view it
                    openFile(file);
                }
            }
        }).execute();
    }
	
	/**
	 * Picks the expansion string for the folder request: the MicrosoftAccount case nests
	 * thumbnails inside the children expansion, and any other value asks for children and
	 * thumbnails side by side.
	 */
	private String getChildrenQuery(l driveClient) {
        final String query;
        switch (driveClient.b().e().a()) {
            case MicrosoftAccount:
                query = "children(expand=thumbnails),thumbnails";
                break;
            default:
                query = "children,thumbnails";
                break;
        }
        return query;
    }
	
    /**
     * Builds a fresh callback for each load; on success it replaces all adapter entries, so
     * itemAdapter must already exist, which loadDrive ensures before its first loadItems.
     */
    private c_2<u> createItemsCallback() {
        return new ApiCallback<u>(this) {
            @Override
            public void c(final u item) {
                itemAdapter.clear();
                            
                final j parentRef = item.c;
                String parentId = "root";
                // Reset first, so a result without a parent reference leaves Back acting as
                // Details, which finishes the activity.
                parentFolderId = null;
                if (parentRef != null) {
                     parentFolderId = parentRef.a;
                     parentId = item.b;
                }
                
                // The title shows item.b unless the item has no parent or its name equals "root",
                // ignoring case. In that case the drive owner title is shown.
                if (parentId.equalsIgnoreCase("root")==false){ 
                   txtTitle.setText(parentId);
                }else{
                   txtTitle.setText(rootTitle);
                }
                
                // A missing or empty child list leaves the grid empty after the clear above.
                if ((item.e != null) && (item.e.b().isEmpty() == false)) {
                    for (final u childItem : item.e.b()) {
                    	itemAdapter.add(new ItemEntry(itemAdapter, childItem, childItem.a, getThumbnailCache(), oneDriveAuth));
                    }
                }

                if (parentFolderId != null) {
                	btnBack.setText("Back"); // alow ability to go back
                } else {
                	btnBack.setText("Details");
                }

                // The listener is replaced on every load and captures this item; adapter entries
                // were added in the same order as item.e.b(), so position indexes that list
                // directly.
                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                	@Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        if ((item.e != null) && (item.e.b().isEmpty() == false)) {
                            final u childItem = item.e.b().get(position);                            
                            // Folders are opened in place, files are downloaded
                            if (childItem.d != null) {
                                currentFolderId = childItem.a;
                                loadItems(oneDriveAuth.getClient());    
                            } else {
                                downloadItem(childItem);
                            }
                        }
                    }
                });
            }

            @Override
            public void b(final b_2 exception) {
            	AppGlobals.showMessage("StudentVUE",exception.getMessage(),OneDriveDataActivity.this);
            }
        };
    }
    
	/**
	 * Requests the drive details and the current folder's items as two separate calls; a failed
	 * drive request is ignored and leaves rootTitle unset.
	 */
	private void loadDrive(l driveClient) {
		// Get the Drive information and title
        driveClient.c().a().b(new c_2<a_2>() {
            @Override
            public void c(final a_2 result) {
            	String driveOwner = result.a.a.a;
            	rootTitle = "One Drive: " + driveOwner;
            	txtTitle.setText(rootTitle);
            }

            @Override
            public void b(b_2 ex) {
                // Do nothing
            }
        });

        // Create the items adapter
        itemAdapter = new ItemAdapter(this);

        // Populate the drive items
        gridView.setAdapter(itemAdapter);
        
        loadItems(driveClient);
	}
	
	/**
	 * Fetches currentFolderId with the children query and hands the result to a new items
	 * callback; folder clicks and Back both reach here after changing currentFolderId.
	 */
	private void loadItems(l driveClient) {
		final c_2<u> itemsCallback = createItemsCallback();

        // Load contents of current folder
        driveClient.c().c(currentFolderId).a().d(getChildrenQuery(driveClient)).b(itemsCallback);
    }
	
	/**
	 * The callback runs only on the sign-in path: success marks the user signed in and loads the
	 * drive, and failure resets the button to Sign In.
	 */
	private void signIn() {
		
		final ApiCallback<Void> callback = new ApiCallback<Void>(this) {
            @Override
            public void c(final Void result) {
            	btnSignOut.setText("Sign Out");
            	signedIn = true;
                loadDrive(oneDriveAuth.getClient());
            }

            @Override
            public void b(final b_2 exception) {
            	btnSignOut.setText("Sign In");
            	signedIn = false;
            }
        };
        
        // Without an existing client this throws and the sign-in flow starts
        try {
        	oneDriveAuth.getClient();
        	loadDrive(oneDriveAuth.getClient());
        }catch(UnsupportedOperationException ex) {
        	oneDriveAuth.signIn(this, callback);
        }
        
	}

	// Escapes a value placed inside an XML attribute
	private static String escapeXml(String value) {
		// Null passes through and concatenates as "null". For example, Tom & "Jo" becomes Tom
		// &amp; &quot;Jo&quot;, which keeps the attribute's quotes intact.
		return value == null ? null : TextUtils.htmlEncode(value);
	}

	/**
	 * Builds the DocumentData request inline; the file name and the comment pass through
	 * escapeXml, so a name like a&b.docx is sent as a&amp;b.docx. The comment is "Attachment For:"
	 * followed by the measure, child name and assignment title, separated by spaces.
	 */
	private void uploadDocument(String filePath){
		File file = new File(filePath);

		final String sDocumentBytes = FileEncoder.encodeFile(filePath);
		
	    final String reqStr = "Attachment For:"+ AppGlobals.escapeXml(measure, true)+" "+ childName+" "+ assignmentTitle;
				     
	     final String xmlResults = 
			 "<Parms>" 
			 +"<GBDocumentData xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\">"
			 +"<DocumentDatas><DocumentData "
		     + "GBStudentID=\""+ studentId +"\" "
		     + "GBTeacherID=\""+ teacherId +"\" "
		     + "GBGradeBookID=\""+ gradeBookId +"\" "
		     + "FileName=\""+ escapeXml(file.getName().toString())  +"\" "
		     + "Category=\"Assignment\" "
		     + "Comment=\""+ escapeXml(reqStr) +"\" "		     		     
		     + "Base64Code=\""+ sDocumentBytes +"\"/>"
			 + "</DocumentDatas></GBDocumentData></Parms>";
						
						
	    progressDialog = ProgressDialog.show(this, "Saving... Please Wait", "", true, false); 
				    
	    progressDialog.show();
				        
	    try { 
		     // The web service call runs on its own thread and stores the reply in lastResponse
		     // before sending message 100, so handleMessage reads the finished reply and closes
		     // progressDialog.
		     final Thread thread = new Thread(new Runnable() { 
			 public void run() { 
				lastResponse = wsConnection.processRequest(
				 serviceUserName,
				 servicePassword, 
				 xmlResults,			
				"UploadGBDocumentDataForStudentAssigment"); 
		
				handler.sendEmptyMessage(100); 
					}
				 });
    	thread.start(); 
		}catch (Exception e) { 
				 
		} 
	 }
	
	/**
	 * Tries a viewer for the file and then always asks whether to upload it, whether or not a
	 * viewer was found.
	 */
	private void openFile(File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
        // The text after the last dot picks the MIME type, so report.pdf gives pdf and then
        // application/pdf; a name without a dot uses the whole name, and an unknown extension
        // gives a null type.
        final String extension = MimeTypeMap.getSingleton()
                                            .getMimeTypeFromExtension(file.getName()
                                                                          .substring(file.getName().lastIndexOf(".") + 1));

        intent.setDataAndType(Uri.fromFile(file), extension);
        final PackageManager pm = getPackageManager();
        final List<ResolveInfo> activities = pm.queryIntentActivities(intent, 0);
        // queryIntentActivities is checked first because startActivity throws
        // ActivityNotFoundException when nothing can handle the intent.
        if (activities.size() > 0) {
            // Open the file
            startActivity(intent);
        } else {
            // No application available to view, inform the user
            Toast.makeText(this, "No program or app found to open file", Toast.LENGTH_SHORT).show();
        }
        
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("StudentVUE");
		builder.setMessage("Would you like to upload " + file.getName()+"?");
	
		builder.setPositiveButton("Yes",
		new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {				
				uploadDocument(file.getAbsolutePath());
				dialog.dismiss();
			}
			});
	
	
			builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
			dialog.cancel();
			}
		});
		
		AlertDialog alertInfo = builder.create();
        alertInfo.show();
	}

	@Override
	public void onClick(View v) {
		Intent i;
		switch (v.getId()){
		case R.id.btn_Back: {
			// Back climbs to the parent folder while one is known; at the top it ends the activity
			// with RESULT_OK and an empty Intent.
			if (parentFolderId != null) {
				currentFolderId = parentFolderId;
				loadItems(oneDriveAuth.getClient());
			}else{
			   i = new Intent();
			   setResult(RESULT_OK,i);
			   finish();
			}			
		    break;
		}
		case R.id.btn_SignOut:
		{
			// One button toggles both ways: when signed out it starts signIn, and when signed in
			// it signs out and only relabels itself, leaving the grid as it was.
			if (signedIn==false){
				signIn();
			}else{
                oneDriveAuth.signOut();
                btnSignOut.setText("Sign In");
                signedIn = false;
			}
			break;
		}
		}
	}	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.onedrive);
		StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
		StrictMode.setVmPolicy(builder.build());

		oneDriveAuth = new OneDriveAuthManager(this);
		ConnectivityManager conMgr = (ConnectivityManager) this.getSystemService (Context.CONNECTIVITY_SERVICE);
		
		serviceUserName = AppGlobals.getUserName();
		servicePassword = AppGlobals.getPassword();
		
		// The launching Intent must carry extras or the next line fails; each id is copied
		// unchanged into the upload request.
		intentExtras = getIntent().getExtras();
		studentId = intentExtras.getString("GBStudentID");
		teacherId = intentExtras.getString("GBTeacherID");
		gradeBookId = intentExtras.getString("GBGradeBookID");
		assignmentTitle = intentExtras.getString("Title");
		measure = intentExtras.getString("Measure");
		childName = intentExtras.getString("ChildName");		
				
		txtTitle = (TextView)findViewById(R.id.tv_Title);
		btnBack = (Button)findViewById(R.id.btn_Back);
		btnSignOut = (Button)findViewById(R.id.btn_SignOut);
		gridView = (GridView)findViewById(R.id.gv_OneDriveData);
		
		// Listeners are attached after signIn, which may already have started loading the drive.
		signIn();
		
		btnBack.setOnClickListener(this);
		btnSignOut.setOnClickListener(this);
	}
	
	/**
	 * Synchronized so concurrent callers share one cache; LruCache's default sizeOf counts
	 * entries, so it holds up to 300 bitmaps.
	 */
	public synchronized LruCache<String, Bitmap> getThumbnailCache() {
		if (thumbnailCache == null) {
			thumbnailCache = new LruCache<String, Bitmap>(300);
		}
		return thumbnailCache;
	}
}
