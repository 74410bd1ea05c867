/*
 * Lists the documents attached to one gradebook assignment and lets the student add, view or
 * delete them. onCreate fills the header from intent extras, checks whether today falls in the
 * upload window, shows the cached list and wires the add popup. Service calls run on a worker
 * thread that stores the reply in the shared response field and posts a code to messageHandler:
 * 105 rebuilds the list, 104 opens a downloaded file, and 106 follows a delete with a fresh load.
 * Returning from the add screen or the drive chooser with RESULT_OK also reloads the list.
 */
package com.Fendanix.StudentVUE.AssignmentDropBox;

import app.files.DocumentDownloadHandler;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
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

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.Fendanix.StudentVUE.AssignmentDropBox.GoogleDriveAccess.GoogleDriveFileChooserDialogActivity;
import com.JallaVex.StudentVUE.WebViewOnlyActivity;
import com.JallaVex.Ws.WsConnection;

import app.data.AppGlobals;
import app.data.XmlParser;
import app.data.AssignmentDetails;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.resources.DrawableIds;
import app.resources.ResourceIds;
import app.resources.LayoutIds;

import popup.PopupItem;
import popup.PopupList;

public class GB_AssignmentDropBox_ListAllDocs_Activity extends Activity {

	/// declare variables
	TextView headerView, childNameView, gradeView, orgzNameView, titleView;
	TextView periodView, uploadDatesView, measureView;
	ImageView studentImageView;

	Button backButton, addButton;
	ListView listView;

	/// http request
	WsConnection wsConnection;

	ProgressDialog progressDialog;

	/// session values
	String endDate, startDate;
	/**
	 * Read from the GBStudentID, GBTeacherID and GBGradeBookID extras in onCreate and sent in the
	 * list request.
	 */
	String studentId, gradeBookId, teacherId;
	
	/// class objects
	XmlParser xmlParser = new XmlParser();
	
	Bundle extras;
	/**
	 * Its availableFrom and availableTo strings gate the add button and the delete dialog.
	 */
	AssignmentDetails uploadWindow;
	
	/// preference
	SharedPreferences preferences;
	
	/// http response
	String response = "";
	
	/// global variables
	List documents;
	/**
	 * Starts true and stays true unless both window dates parse and today lies outside them.
	 */
	boolean canUpload = true;
	/**
	 * Set true in onCreate only when canUpload is true, and passed to every DocListAdapter built
	 * here.
	 */
	Boolean uploadEnabled = false;
	
	/**
	 * Passes this screen's extras on to the chooser; request code 110 makes onActivityResult
	 * reload the list on RESULT_OK, and a failure to start it is ignored.
	 */
	private void openGoogleDriveChooser() {

		try{
			
			Intent intent = new Intent( this, GoogleDriveFileChooserDialogActivity.class );
			intent.putExtras( extras );

			startActivityForResult( intent, 110 );
		}
		
		catch( Exception e )
		{
		}
	}

	/**
	 * Returns without a dialog when isDateInRange reports false; otherwise Yes deletes through
	 * viewOrDeleteDocument with a null preview URL, so the service path is taken.
	 */
	void confirmDeleteDocument( final String documentGU, final int position, final String docName ) {

		if( !AppGlobals.isDateInRange(uploadWindow.availableFrom, uploadWindow.availableTo) ) {
			
			return;
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder( this );
		builder.setTitle("StudentVUE");
		builder.setMessage( "Are you sure you want to delete file " + docName + "?" );

		builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

			public void onClick( DialogInterface dialog, int which ) {
				
				dialog.cancel();
				
				try{
					viewOrDeleteDocument( documentGU, position, true, null );
				}
				
				catch( Exception e ){
				}
			}
		});
		
		builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
			
			public void onClick( DialogInterface dialog, int which ) {
				dialog.cancel();
				
			}
		});
			
		/// display the confirm message
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * A non-empty previewURL opens the grader web view and skips the service call; otherwise the
	 * document is fetched or deleted on a worker thread, and the reply lands in response before
	 * code 104 or 106 is posted.
	 */
	void viewOrDeleteDocument( final String documentGU, final int position, final boolean delete, final String previewURL )	{
					
		if( previewURL != null && !previewURL.isEmpty() ) {
			
			Intent intent = new Intent(this, WebViewOnlyActivity.class);
			Bundle b = new Bundle();

			// endDate holds the school code, set from AppGlobals in onCreate.
			b.putString("username", endDate);
			b.putString("whichScreen", "DROPBOXGRADER");
			b.putString("DocumentID", previewURL);
			b.putString("AssignmentID", gradeBookId);
			b.putString("StuID", studentId);
			b.putString("ChildName", extras.getString("ChildName"));					
			b.putString("Grade", extras.getString("Grade"));
			b.putString("OrgzName", extras.getString("OrgzName"));
			b.putString("Image", extras.getString("Image"));
			
			intent.putExtras( b );
			
			startActivity( intent );
			
			return;
		}
		
		// Dismissed at the top of handleMessage once the worker posts its code.
		progressDialog = ProgressDialog.show( this, "Loading..", "", true, false );
		progressDialog.show();
		
		// setup parameters required for request
		final String schoolCode = AppGlobals.getSchoolCode();
		final String studentGuid = AppGlobals.getStudentGuid();

		/// run thread to get data from WebReqeust
		new Thread(new Runnable() {

			public void run() {

				String ssl = "";
				
				// Only the Delete element tells the two requests apart; both go to the same
				// service method.
				if( delete )
					ssl = "<Parms>" + "<DocumentGU>" + documentGU + "</DocumentGU>" + "<Delete>true</Delete>" + "</Parms>";
					
				else
					ssl = "<Parms>" + "<DocumentGU>" + documentGU + "</DocumentGU> " + "</Parms>";
				
				/// fetch or delete the document through the web service
				response = wsConnection.getGbAttachedDocContent( schoolCode, studentGuid, ssl );
							
				if( delete )
					messageHandler.sendEmptyMessage( 106 );

				else
					messageHandler.sendEmptyMessage( 104 );
			}

		}).start();
	}
	
	/**
	 * Requests the assignment's attached documents with the student, teacher and gradebook ids
	 * from the extras, then posts 105 so the main thread rebuilds the list.
	 */
	void loadDocumentList(){

		progressDialog = ProgressDialog.show( this, "Loading..", " ", true, false );	
		progressDialog.show();

		// setup parameters required for request
		final String schoolCode = AppGlobals.getSchoolCode();
		final String studentGuid = AppGlobals.getStudentGuid();

		/// run thread to get data from WebReqeust
		new Thread(new Runnable() {

			public void run() {

				String ssl = "";
			
				ssl = "<Parms>" + "<GBStudentID>" + studentId + "</GBStudentID>" + "<GBTeacherID>" + teacherId + "</GBTeacherID>" + "<GBGradeBookID>" + gradeBookId + "</GBGradeBookID>" + "</Parms>";

				/// get the attached document list from the web service
				response = wsConnection.getAttachedDocToAssignment( schoolCode, studentGuid, ssl );

				messageHandler.sendEmptyMessage( 105 );
			}

		}).start();
	}
	
	/**
	 * Created with the activity on the main thread, so handleMessage runs there and may touch
	 * views; the worker writes response before posting, so the reply is in place when the message
	 * is handled.
	 */
	Handler messageHandler = new Handler() {

		@Override
		public void handleMessage( Message msg ) {

			super.handleMessage(msg);

			// Dismissed before the checks below so the spinner closes even on error. Any of the
			// three reply patterns shows the server error and returns before the switch; a reply
			// containing <RT_ERROR, for example, leaves the current list as it was.
			progressDialog.dismiss();

			/**** error handling ****/
			if( response.indexOf("<Exception>The operation timed out") > -1 ) {
				AppGlobals.showServerError( response, GB_AssignmentDropBox_ListAllDocs_Activity.this );				
				return;
			}			
			
			else if( response.indexOf("<Exception>") > -1 && response.indexOf("(position:START_TAG <html>") > -1 ) {
				AppGlobals.showServerError( response, GB_AssignmentDropBox_ListAllDocs_Activity.this );				
				return;
			}
			
			else if( response.indexOf("<RT_ERROR") > -1 ) {
				AppGlobals.showServerError( response, GB_AssignmentDropBox_ListAllDocs_Activity.this );				
				return;
			}

			switch( msg.what ) {
			
				// open the downloaded document
				case 104 :
					// An empty filePath means nothing is opened and no message is shown.
					final DocumentDownloadHandler downloadHandler = xmlParser.parseAssignments( GB_AssignmentDropBox_ListAllDocs_Activity.this, response );
					
					if( downloadHandler.currentDocument.filePath.length() > 0 ){
					
						// Installing an empty VM policy turns off the StrictMode VM checks, file
						// URI exposure among them, before the Uri.fromFile branch can run.
						StrictMode.VmPolicy.Builder vmbuilder = new StrictMode.VmPolicy.Builder();
						StrictMode.setVmPolicy(vmbuilder.build());

						File _file = new File( downloadHandler.currentDocument.filePath );
						
						MimeTypeMap mimeMap = MimeTypeMap.getSingleton();
						// Takes the text after the last dot, so essay.docx gives docx; with no
						// dot, lastIndexOf gives -1, plus 1 is 0, and the whole name is used.
						String extension = _file.getName().substring( _file.getName().lastIndexOf(".") + 1 );

						Uri outputUri = null;
						
						// newer versions need a content uri from the file provider
						if( Build.VERSION.SDK_INT > 24 ) {
							
							// API 25 and up get a content URI whose authority, the package name
							// plus ".provider", must match a FileProvider declared in the
							// manifest; API 24 and below use Uri.fromFile.
							outputUri = FileProvider.getUriForFile(	GB_AssignmentDropBox_ListAllDocs_Activity.this.getApplicationContext(), 
							GB_AssignmentDropBox_ListAllDocs_Activity.this.getPackageName() + ".provider", _file );						
						}
						
						else
							outputUri = Uri.fromFile( _file );	
						
						String mime = mimeMap.getMimeTypeFromExtension( extension );
						
						if( mime == null )
							mime = "*/*";
						
						try {	
							
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setDataAndType(outputUri, mime);
							// Lets the receiving app read the content URI it is handed.
							intent.addFlags( Intent.FLAG_GRANT_READ_URI_PERMISSION);
							
							startActivity(intent);
						}
						catch(Exception e){
							
							// Reached when startActivity throws, as it does when no installed app
							// handles the intent.
							AlertDialog.Builder builder = new AlertDialog.Builder( GB_AssignmentDropBox_ListAllDocs_Activity.this );
							builder.setTitle("Error");
							builder.setMessage("No program or app found to open attached file");

							builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

								public void onClick( DialogInterface dialog, int which ) {
									
									dialog.cancel();									
								}
							});
							
							final AlertDialog alert = builder.create();
							alert.show(); 
						}
					}
					break;
					
				// document deleted, reload the list
				case 106 :
					// The list is fetched again instead of edited locally, so after a delete it
					// matches the server.
					GB_AssignmentDropBox_ListAllDocs_Activity.this.loadDocumentList();
					break;
				
				// document list loaded
				case 105 :

					/**** process new document ****/
					List courseList = new ArrayList();
					
					/**** read the document list ****/
					if( response.indexOf("<GBAttachedDocumentData" ) > -1 ) {

						// parseCalendar is tried only when the reply names GBAttachedDocumentData;
						// otherwise the list stays empty.
						courseList =  xmlParser.parseCalendar( response );

						if( courseList.size() > 0 ) {
							
							int count = courseList.size();
							
							// Every branch stores the result in AppGlobals, so an empty reply also
							// replaces the cached list that onCreate shows first.
							AppGlobals.setCourseList( courseList );
						}
						
						else
							AppGlobals.setCourseList( courseList );
					}
					
					else
						AppGlobals.setCourseList( courseList );

					GB_AssignmentDropBox_ListAllDocs_Activity.this.documents = courseList;

					// A new adapter over the fresh list replaces the old one, and the context menu
					// is registered again on the same view.
					DocListAdapter adapter = new DocListAdapter(GB_AssignmentDropBox_ListAllDocs_Activity.this, GB_AssignmentDropBox_ListAllDocs_Activity.this.documents, uploadEnabled);
					GB_AssignmentDropBox_ListAllDocs_Activity.this.listView.setAdapter(adapter);
					
					GB_AssignmentDropBox_ListAllDocs_Activity.this.registerForContextMenu( GB_AssignmentDropBox_ListAllDocs_Activity.this.listView );
					
					break;
			}
		}
	};
	
	/**
	 * Both the back button and the system back key come here, so the caller receives RESULT_OK
	 * with SavingResult "100" when the screen is left that way.
	 */
	public void finishWithSavedResult( ) {

		Intent returnIntent = new Intent();
		returnIntent.putExtra("SavingResult", "100");
		setResult( Activity.RESULT_OK, returnIntent );

		finish();
	}
	
	protected void onActivityResult( int requestCode, int resultCode, Intent data ) {

		super.onActivityResult( requestCode, resultCode, data );

		// document added
		if( resultCode == Activity.RESULT_OK && requestCode==100 ) {

			// Request 100 is the add-documents screen started from the popup; cancelled results
			// and other codes reload nothing.
			loadDocumentList();							
		}
			
		// google drive chooser
		else if( resultCode == Activity.RESULT_OK && requestCode==110 ){
			
			loadDocumentList();
		}
	}
		
	public void onBackPressed( ){
		
		finishWithSavedResult();
	}
	
	@Override
	protected void onCreate( Bundle savedInstanceState ) {

		// Window features must be requested before the content view is set, so this comes first.
		requestWindowFeature( Window.FEATURE_NO_TITLE );
		super.onCreate( savedInstanceState );
		
		// setup our content view
		setContentView( LayoutIds.dropbox_list_docs );

		/// http connection
		wsConnection = new WsConnection( this );
					
		/// id's
		headerView = (TextView) findViewById(ResourceIds.header_label);
		childNameView = (TextView) findViewById(ResourceIds.name_label);
		gradeView = (TextView) findViewById(ResourceIds.grade_label);
		orgzNameView = (TextView) findViewById(ResourceIds.org_name_label);
		periodView = (TextView) findViewById(ResourceIds.period_label);
		studentImageView = (ImageView) findViewById(ResourceIds.student_image);
		
		backButton = (Button) findViewById(ResourceIds.back_button);
		addButton = (Button) findViewById(ResourceIds.add_button);
		
		uploadDatesView = (TextView) findViewById(ResourceIds.upload_dates_label);
		titleView = (TextView) findViewById(ResourceIds.title_label);
		
		measureView = (TextView) findViewById(ResourceIds.measure_label);
		
		// The MY_LANGUAGE preferences supply translated labels, with the English word as the
		// fallback when a key is missing.
		preferences = getSharedPreferences("MY_LANGUAGE", 0);
		
		String grade = preferences.getString("GBGrade", "Grade");
		String details = preferences.getString("iOS_Details", "Details");
		
		endDate = AppGlobals.getSchoolCode();
		startDate = AppGlobals.getStudentGuid();
		// Must be non-null, since its dates are read below and again by confirmDeleteDocument.
		uploadWindow = AppGlobals.getCurrentRegistration();
		
		/// load up the extras
		extras = getIntent().getExtras();
		
		// The screen must be started with extras; each label and id below reads from them.
		childNameView.setText( extras.getString("ChildName") );
		gradeView.setText( grade + ":" + extras.getString("Grade") );
		orgzNameView.setText( extras.getString("OrgzName") );
		periodView.setText( extras.getString("SelectedPeriod") );
		titleView.setText( extras.getString("Title") );
		
		studentId = extras.getString("GBStudentID");
		teacherId = extras.getString("GBTeacherID");
		gradeBookId = extras.getString("GBGradeBookID");
		
		/// listview
		listView = (ListView) findViewById(ResourceIds.document_list);
		
		measureView.setText( extras.getString("Measure") ); 
		
		// The window is checked only when both dates are non-empty; otherwise canUpload keeps its
		// default of true.
		if( uploadWindow.availableFrom != null && uploadWindow.availableTo != null && !uploadWindow.availableTo.isEmpty() && !uploadWindow.availableFrom.isEmpty() ) {
			
			uploadDatesView.setText("Upload Available Dates: " + uploadWindow.availableFrom + " - " + uploadWindow.availableTo );

			/// create our date format
			SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
			
			try{
			
				Date dt1 = sdf.parse( uploadWindow.availableFrom );
				Date dt2 = sdf.parse( uploadWindow.availableTo );
				// Formatting and re-parsing today drops the time of day, so dates are compared
				// alone and both ends count as inside: today equal to availableTo still allows
				// uploads.
				Date nowDate = sdf.parse( sdf.format( new Date() ) );

				/// if nowDate is in between dt1 and dt2
				if( (nowDate.after(dt1) && nowDate.before(dt2)) || nowDate.equals(dt1) || nowDate.equals(dt2) )
					canUpload = true;
					
				else
					canUpload = false;
			}
			
			catch( ParseException ex ) {
				// A date that does not parse as MM/dd/yyyy leaves canUpload unchanged, which is
				// true at this point.
				ex.printStackTrace();
			}
		}
		
		/// check flag for upload status
		if( !canUpload )
			addButton.setVisibility( Button.INVISIBLE );
			
		/// update and show photo image
		String imageVal1 = extras.getString("Image");
		
		if( imageVal1 != null && !imageVal1.equalsIgnoreCase("") ) {

			// Flag 0 is Base64.DEFAULT; the decoded bytes become the bitmap that is circle-cropped
			// for the photo.
			byte[] decodedString = Base64.decode( imageVal1, 0 );	
			Bitmap bm1 = BitmapFactory.decodeByteArray( decodedString, 0, decodedString.length );
			studentImageView.setImageBitmap( AppGlobals.circleCrop( bm1 ) );
		}
		
		else{

			// A missing or empty Image extra shows the bundled default photo instead.
			Drawable image = ContextCompat.getDrawable( getBaseContext(), DrawableIds.default_student_photo );
			Bitmap bm1 = ((BitmapDrawable)image).getBitmap();

			studentImageView.setImageBitmap( AppGlobals.circleCrop( bm1 ) );
		}
		
		// The list starts from the cached AppGlobals copy, or an empty list when there is none, so
		// rows show before any reload finishes.
		if( (documents = AppGlobals.getCourseList() ) == null )
			documents = new ArrayList();
						
		if( canUpload )
			uploadEnabled = true;
		
		DocListAdapter adapter = new DocListAdapter(this, documents, uploadEnabled);
		listView.setAdapter( adapter );

		registerForContextMenu( listView );

		/// back button pressed
		backButton.setOnClickListener( new View.OnClickListener() {
			public void onClick( View v ) {
				finishWithSavedResult();
			}
		});	

		/// button clicked
		addButton.setOnClickListener( new View.OnClickListener() {
			
			public void onClick( final View v ) {
				
				final PopupList mMenu = new PopupList( v.getContext(), 1 );
				
				// Popup positions follow these indexes: 0 is Generate PDF and 1 is Google Drive,
				// matching both the icon choice and the click handling below.
				final List items = new ArrayList();
				items.add("Generate PDF");
				items.add("Use Google Drive");
				
				AppGlobals.measureColumnWidth( GB_AssignmentDropBox_ListAllDocs_Activity.this, items, false );
				
				for( int n=0; n < items.size(); n++ ) {

					Drawable imageIcon = null;
					
					if( n==0 )					
						imageIcon = GB_AssignmentDropBox_ListAllDocs_Activity.this.getResources().getDrawable( DrawableIds.icon_generate_pdf );

					else
						imageIcon = GB_AssignmentDropBox_ListAllDocs_Activity.this.getResources().getDrawable( DrawableIds.icon_google_drive );
					
					PopupItem actionItem = new PopupItem( n, (String)items.get(n), imageIcon );					
					mMenu.addItem( actionItem );
				}

				/// attach listener for menu
				mMenu.setOnItemClickListener( new PopupList.ActionMenuListener() {

					@Override
					public void onItemClick( PopupList source, int pos, int actionId ) {
						
						if( pos==0 ) {

							Intent intent = new Intent( 
									GB_AssignmentDropBox_ListAllDocs_Activity.this, 
											GB_AssignmentDropBox_AddDocs_Activity.class );
							
							intent.putExtras( extras );							
							// Request code 100 lets onActivityResult reload the list when the add
							// screen returns RESULT_OK.
							startActivityForResult( intent, 100 );
						}
						
						else if( pos==1 )
							openGoogleDriveChooser();
					}
				});

				/// display the popup list
				mMenu.show( v );
			}
		});		
		
		/// perform an immediate refresh
		if( AppGlobals.isVisible() ) {
			// Clearing the flag before loading gives one reload per time it is set; after onCreate
			// clears it, the onResume that follows finds it false and does not load twice.
			AppGlobals.setVisible( false );		
			loadDocumentList(  );			
		}
	}
	
	public void onResume( ) {

		super.onResume();		
		
		// Reloads only when other code has set the flag again since it was last cleared, then
		// clears it the same way onCreate does.
		if( AppGlobals.isVisible() ) {
			AppGlobals.setVisible( false );		
			loadDocumentList(  );			
		}
	}
}
