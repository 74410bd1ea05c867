/*
 * Lists a student's documents fetched from the web service and opens a selected document in
 * another app. onCreate fills the header from intent extras, then loads the document list on a
 * worker thread. That thread's reply passes through the response field to documentsHandler, which
 * builds the list adapter. openDocument fetches one document the same way and posts message 104 to
 * fileHandler, which locates the downloaded file, checks that it lies inside the download folder
 * and starts a viewer. documentGu keeps the last requested document so a granted permission can
 * retry it.
 */
package com.Fendanix.Modules.ViewDocuments;

import app.files.DocumentDownloadHandler;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.JallaVex.Ws.WsConnection;

import app.data.AppGlobals;
import app.data.XmlParser;

import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.ResourceIds;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class ViewDocumentsItemListActivity extends Activity {
	String gu						=	"";								/** the school code **/
	String token					=	"";								/** the student guid **/
	String extraParams				=	"";								/** extra params **/
	Button homeButton;
	Button backButton;
	TextView titleView;
	TextView studentNameView;
	TextView gradeView;
	TextView schoolView;
	ImageView photoView;
    Bundle extras;
    ListView documentList;
    XmlParser documentParser		=	new XmlParser();
    WsConnection wsConnection;
    DocumentsXmlHandler documentData;
    ArrayList documents;
	String loadingMessage;
	String response;
	ProgressDialog progressDialog;
	String documentGu				=	"";

	Handler documentsHandler	=	new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The reply is matched by text: a StudentDocuments element means data, an RT_ERROR
			// means a server error, and anything else only closes the progress dialog.
			if(response.indexOf("<StudentDocuments") > -1) {
				documentData	= documentParser.parseViewDocuments(response);
				// A null parse result or null list becomes an empty list, so the no-documents
				// message is shown instead of failing.
				if(documentData != null && documentData.documents != null) {
					documents	=	documentData.documents;
				} else {
					documents	=	new ArrayList();
				}
				if(documents.size() > 0) {
					DocumentListAdapter documentListAdapter	= new DocumentListAdapter(ViewDocumentsItemListActivity.this,documents,extras);
					documentList.setAdapter(documentListAdapter);
					registerForContextMenu(documentList);
				} else {
					AppGlobals.showMessageDialog("Documents","No documents available",ViewDocumentsItemListActivity.this);					
				}
			} else if(response.indexOf("<RT_ERROR") > -1) {
				String errMsg	=	response;
				// This is the same extraction as in the folder screen: the text between the quote
				// after ERROR_MESSAGE= and the character before the first '>'.
				errMsg	=	errMsg.substring(errMsg.indexOf("ERROR_MESSAGE=")+15,response.indexOf(">")-1);
				// This one server message is replaced by a plainer notice, and every other
				// RT_ERROR goes to the shared server-error dialog.
				if(errMsg.equalsIgnoreCase("GetReportCardInitialData is not a valid method.")) {
					AlertDialog.Builder builder	= new AlertDialog.Builder(ViewDocumentsItemListActivity.this);
					builder.setTitle("Error");
					builder.setMessage("Data is not available. Please contact your school.");
					builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					});
					AlertDialog alert	= builder.create();
					alert.show();
				} else {
					AppGlobals.showServerError(response, ViewDocumentsItemListActivity.this);
				}
			}
			progressDialog.dismiss();
		}
	};
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
	    // Only request code 5 is handled. A grant fetches the saved documentGu again, while a
	    // denial or an empty result array shows the storage toast.
	    switch (requestCode) {
	        case 5 :
	            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
	                openDocument(documentGu);
	            } else {
	            	Toast.makeText(this,"Storage Permission: In order to view document, please enable storage option in Android App permission.", Toast.LENGTH_LONG).show();
	            }
	            break;
	    }
	}	

	Handler fileHandler	=	new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Dismissed first because several branches below return early.
			progressDialog.dismiss();
			// Timeouts, exceptions that mention an html START_TAG, and RT_ERROR replies all go to
			// the shared server-error dialog.
			if(response.indexOf("<Exception>The operation timed out") > -1) {
				AppGlobals.showServerError(response, ViewDocumentsItemListActivity.this);
			} else if(response.indexOf("<Exception>") > -1 && response.indexOf("(position:START_TAG <html>") > -1) {
				AppGlobals.showServerError(response, ViewDocumentsItemListActivity.this);
			} else if(response.indexOf("<RT_ERROR") > -1) {
				AppGlobals.showServerError(response, ViewDocumentsItemListActivity.this);
			} else {
				// Only message 104, sent by openDocument, leads to opening a file.
				if(msg.what==104) {
					DocumentDownloadHandler dl = documentParser.parseAssignments(ViewDocumentsItemListActivity.this,response);
					if(dl!=null) {
						if(dl.currentDocument!=null) {
							// An empty filePath ends here with no message.
							if(dl.currentDocument.filePath.length() > 0) {
								StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
						        StrictMode.setVmPolicy(builder.build());
						        // Files are looked up by name in a fixed subfolder of the public
						        // Downloads directory, which is created here if it does not exist
						        // yet.
						        String root = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS + "/StudentVUE").toString();
						        File rootPath = new File(root);
						        if(!rootPath.exists()) {
						        	rootPath.mkdirs();
						        }
						        File fileWithinMyDir = new File(rootPath, dl.currentDocument.fileName);
						        // The name comes from the parsed reply, so a name such as ../x.pdf
						        // that resolves outside the folder is refused with the same
						        // not-available message.
						        if(!isInsideFolder(rootPath, fileWithinMyDir)) {
									AlertDialog.Builder builder2	= new AlertDialog.Builder(ViewDocumentsItemListActivity.this);
									builder2.setTitle("Error");
									builder2.setMessage("File not available");
									builder2.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											dialog.cancel();
										}
									});
									AlertDialog alert2	= builder2.create();
									alert2.show();
									return;
						        }
						        // A name that passes the folder check but has no file on disk
						        // shows a short toast and stops.
						        if(!fileWithinMyDir.exists()) {
						        	Toast.makeText(ViewDocumentsItemListActivity.this, "file not exist", Toast.LENGTH_SHORT).show();
						        	return;
						        }
				                MimeTypeMap mime = MimeTypeMap.getSingleton();
				                String ext = fileWithinMyDir.getName().substring(fileWithinMyDir.getName().lastIndexOf(".") + 1);
				                String type = mime.getMimeTypeFromExtension(ext);
				                if (type == null) type = "*/*";
						        Uri fileUri;
				                try {
									// Above API 24 the file is shared through the FileProvider
									// authority packageName + ".provider", which must be declared
									// in the manifest; API 24 itself and below use a plain file
									// Uri.
									if (Build.VERSION.SDK_INT > 24) {
										fileUri = FileProvider.getUriForFile(getApplicationContext(),getPackageName() + ".provider", fileWithinMyDir);
									} else {
										fileUri = Uri.fromFile(fileWithinMyDir);
									}
									Intent intent2 = new Intent(Intent.ACTION_VIEW);
									intent2.setDataAndType(fileUri, type);
									// Lets the viewer read the content Uri without holding storage
									// permission itself.
									intent2.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
									startActivity(intent2);
				                } catch (Exception e) {
									AlertDialog.Builder builder1	= new AlertDialog.Builder(ViewDocumentsItemListActivity.this);
									builder1.setTitle("Error");
									builder1.setMessage("No program or app found to open attached file");
									builder1.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											dialog.cancel();
										}
									});
									AlertDialog alert1	= builder1.create();
									alert1.show();
								}
							}
						} else {
							// A parse result without a current document, or a null result below,
							// shows File not available.
							AlertDialog.Builder builder	= new AlertDialog.Builder(ViewDocumentsItemListActivity.this);
							builder.setTitle("Error");
							builder.setMessage("File not available");
							builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.cancel();
								}
							});
							AlertDialog alert	= builder.create();
							alert.show();
						}
					} else {
						AlertDialog.Builder builder	= new AlertDialog.Builder(ViewDocumentsItemListActivity.this);
						builder.setTitle("Error");
						builder.setMessage("File not available");
						builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
							}
						});
						AlertDialog alert	= builder.create();
						alert.show();
					}
				}
			}
		}
	};

	private static boolean isInsideFolder(File base, File file) {
		try {
			// The trailing separator stops a sibling folder with the same prefix from passing:
			// base /d/Docs gives /d/Docs/, so /d/DocsOld/a.pdf fails while /d/Docs/a.pdf passes.
			// Canonical paths resolve .. and symbolic links first, and an IOException counts as
			// outside.
			String basePath = base.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(basePath);
		} catch (IOException e) {
			return false;
		}
	}

	void openDocument(String documentGu) {
		// Saved so the permission callback can retry the same document.
		this.documentGu	=	documentGu;
		progressDialog = ProgressDialog.show(this, "Loading..", "", true, false);
		progressDialog.show();
		final String guValue 	= 	AppGlobals.getSchoolCode();
		final String tokenValue = 	AppGlobals.getStudentGuid();
        // The document GUID is inserted into the XML parameters as given.
        final String request = "<Parms><DocumentGU>"+documentGu+"</DocumentGU> </Parms>";
        Thread td	=	new Thread(new Runnable() {
			public void run() {
		        // The reply goes to the shared response field before message 104 is posted, so
		        // fileHandler reads this download's reply.
		        response = wsConnection.getAttachedDocContent(guValue, tokenValue, "", request);
		        fileHandler.sendEmptyMessage(104);
			}
		});
		td.start();
	}

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(LayoutIds.viewDocumentsItemList);
        wsConnection			=	new WsConnection(this);
    	titleView				= 	(TextView) 	findViewById(ResourceIds.titleText);
    	studentNameView 		= 	(TextView) 	findViewById(ResourceIds.studentNameText);
    	gradeView 				= 	(TextView) 	findViewById(ResourceIds.gradeText);
    	schoolView 				= 	(TextView) 	findViewById(ResourceIds.schoolText);
    	photoView 				= 	(ImageView) findViewById(ResourceIds.studentPhoto);
    	backButton 				= 	(Button) 	findViewById(ResourceIds.backButton);
    	homeButton 				= 	(Button) 	findViewById(ResourceIds.homeButton);
    	documentList			=	(ListView)	findViewById(ResourceIds.documentList);
    	
        SharedPreferences languagePreferences	= getSharedPreferences("MY_LANGUAGE",MODE_PRIVATE);
        String mDocument 						= languagePreferences.getString("NavDocuments","Documents");
        String mGrade 							= languagePreferences.getString("GBGrade","Grade");
        String mHome 							= languagePreferences.getString("Home","Home");
        String mName 							= languagePreferences.getString("MyName","Name");
        String mNavigation 						= languagePreferences.getString("Navigation","Navigation");
        String mPermID 							= languagePreferences.getString("iOS_PermID","PermID");
        String mGender 							= languagePreferences.getString("iOS_Gender","Gender");
        String mCurrentSchool 					= languagePreferences.getString("iOS_CurrentSchool","Current School");
        String mLoadingTitle 					= languagePreferences.getString("iOS_LoadingPleaseWait","Loading... Please Wait");
        
        titleView.setText(mDocument);
        gradeView.setText(mGrade);
        backButton.setText(mNavigation);
        homeButton.setText(mHome);
	
        nameLabel = mName;
        permIdLabel = mPermID;
        genderLabel = mGender;
        gradeLabel = mGrade;
        schoolLabel = mCurrentSchool;
        loadingMessage = mLoadingTitle;
        
        extras = getIntent().getExtras();
        
        studentNameView.setText(extras.getString("ChildName"));
        // Replaces the plain Grade label set above with label and value, for example Grade:10.
        gradeView.setText(gradeLabel+":"+extras.getString("Grade"));
        schoolView.setText(extras.getString("OrgzName"));
        
        String studentPhoto 							= extras.getString("Image");
        // A Base64 photo extra is decoded and circle-cropped, while a missing or empty one uses
        // the default drawable instead.
        if(studentPhoto != null && !studentPhoto.equalsIgnoreCase("")) {
        	byte[] decodedString 					= Base64.decode(studentPhoto, Base64.DEFAULT);
        	Bitmap preImage 						= BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
        	photoView.setImageBitmap(AppGlobals.circleCrop(preImage));
        } else {
        	BitmapDrawable defaultImage 			= (BitmapDrawable) ContextCompat.getDrawable(getBaseContext(),DrawableIds.defaultStudentPhoto);
        	Bitmap defaultPreImage 					= defaultImage.getBitmap();
        	photoView.setImageBitmap(AppGlobals.circleCrop(defaultPreImage));
        }
        // The back button, the photo and the home button all just close this screen.
        backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
        photoView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
        homeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

        gu							= 	AppGlobals.getSchoolCode();														/** set the school code **/
    	token						= 	AppGlobals.getStudentGuid();														/** set the student guid **/
 		extraParams					=	"";
        // The initial list load starts right away, and documentsHandler dismisses this dialog in
        // every branch.
        progressDialog = ProgressDialog.show(this,loadingMessage, "", true, false);
        progressDialog.show();
        Thread td	=	new Thread(new Runnable() {
        	@Override
        	public void run() {
		    	// The ChildId extra from the launching intent selects whose documents are loaded;
		    	// extraParams is always empty here.
		    	response	=	wsConnection.getStudentDocumentInitialData(extras.getInt("ChildId"),gu,token,extraParams);
		    	documentsHandler.sendEmptyMessage(0);
        	}
        });
        td.start();
    }

	public String nameLabel;
	public String permIdLabel;
	public String genderLabel;
	public String gradeLabel;
	public String schoolLabel;

	@Override
	protected void onDestroy() {
		// Closes any progress dialog still open when the screen is destroyed mid-request.
		AppGlobals.dismissSafely(progressDialog);
		super.onDestroy();
	}
}
