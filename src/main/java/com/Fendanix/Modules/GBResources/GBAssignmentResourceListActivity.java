/*
 * Shows the resources attached to one assignment and opens them on demand. onCreate fills a header
 * from the intent extras and decodes the child photo. It takes the resource list from
 * AppGlobals.getCurrentRegistration and hands it to a GBResourceAdapter, whose row clicks call
 * openAttachment. A link opens in the browser after a confirmation dialog. A file is fetched on a
 * background thread through WsConnection.getGbAttachedDocContent, the reply is left in
 * responseXml, and messageHandler checks it for error markers, parses it into a saved file and
 * launches a viewer. Leaving through the back button or the back key returns RESULT_OK to the
 * caller.
 */
package com.Fendanix.Modules.GBResources;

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
import app.data.AssignmentDetails;
import app.data.XmlParser;

import app.files.DocumentDownloadHandler;

import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.ResourceIds;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class GBAssignmentResourceListActivity extends Activity {

	AssignmentDetails sessionInfo;
	WsConnection connection;
	XmlParser resourceParser = new XmlParser();
	String responseXml = "";
	SharedPreferences prefs;
	ProgressDialog progressDialog;
	ListView listView;

	Bundle extras;
	/**
	 * Starts empty and is replaced in onCreate only when the current registration has at least one
	 * resource.
	 */
	List resourceList = new ArrayList();
	/**
	 * fileName, filePath and fileUrl hold the last file request so that onRequestPermissionsResult
	 * can repeat it. username and password are taken from AppGlobals in onCreate.
	 */
	String username, password, fileName = "", filePath = "", fileUrl = "";
	TextView childNameView, gradeView, orgView, periodView, subtitleView,
			titleView, measureView;
	Button backButton;
	ImageView imageView;

	/**
	 * Callers pass a non-empty file_Url for links and an empty one for files. The branch depends
	 * only on its length, so a link call needs no name or path.
	 */
	void openAttachment(final String file_Name,final String file_Path,
			String file_Url) {

		if (file_Url.length() > 0) {

			new AlertDialog.Builder(this).setTitle("External Link")
					.setMessage("Link will open in external web browser. Do you want to proceed?")
					.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface arg0, int arg1) {

							try {

								// Any failure to start the browser, such as no app handling the
								// link, is caught and ignored, so the dialog simply closes.
								Intent internetIntent = new Intent(
										Intent.ACTION_VIEW);
								internetIntent.setData(Uri.parse(file_Url));
								startActivity(internetIntent);
							} catch (Exception e) {
							}
						}
					}).setNegativeButton("No", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface arg0, int arg1) {

				}
			}).show();

		} else {

			// Final copies of the credentials are captured for the worker thread's Runnable.
			final String userAccount = username;
			final String passwordValue = password;

			fileName = file_Name;
			filePath = file_Path;
			fileUrl = file_Url;

			// The dialog is indeterminate and not cancellable, so it stays up until messageHandler
			// dismisses it when the reply arrives.
			progressDialog = ProgressDialog.show(
					GBAssignmentResourceListActivity.this, "Loading..", "",
					true, false);

			progressDialog.show();

			Thread thread = new Thread(new Runnable() {

				public void run() {

					// The request names the file's path and name in a small Parms XML block. For
					// example, path "docs" and name "a.pdf" give
					// <Parms><GetFileWithPath>docs</GetFileWithPath><FileName>a.pdf</FileName></Parms>.
					String params = "<Parms><GetFileWithPath>"
							+ filePath
							+ "</GetFileWithPath><FileName>"
							+ fileName
							+ "</FileName></Parms>";

					// The network call blocks, so it runs off the main thread. responseXml is
					// written before message 104 is posted, so the handler reads this reply.
					responseXml = connection.getGbAttachedDocContent(
							userAccount, passwordValue, params);
					messageHandler.sendEmptyMessage(104);
				}
			});
			thread.start();
		}
	}

	/**
	 * Returns RESULT_OK with SavingResult set to "100". Both the back key and the back button
	 * leave this way.
	 */
	public void finishWithResult() {

		Intent returnIntent = new Intent();
		returnIntent.putExtra("SavingResult", "100");
		setResult(Activity.RESULT_OK, returnIntent);
		finish();
	}

	@Override
	public void onBackPressed() {

		finishWithResult();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(LayoutIds.gb_assignment_resource_list);

		connection = new WsConnection(this);
		subtitleView = (TextView) findViewById(ResourceIds.header_subtitle_text);
		childNameView = (TextView) findViewById(ResourceIds.child_name_text);
		gradeView = (TextView) findViewById(ResourceIds.grade_text);
		orgView = (TextView) findViewById(ResourceIds.org_name_text);
		periodView = (TextView) findViewById(ResourceIds.period_text);

		imageView = (ImageView) findViewById(ResourceIds.child_photo);
		backButton = (Button) findViewById(ResourceIds.back_button);

		titleView = (TextView) findViewById(ResourceIds.assignment_title_text);
		measureView = (TextView) findViewById(ResourceIds.measure_text);

		// Labels come from the MY_LANGUAGE preferences and fall back to the English defaults given
		// here.
		prefs = getSharedPreferences("MY_LANGUAGE", 0);

		final String gradeLabel = prefs.getString("GBGrade", "Grade");
		final String messageLabel = prefs.getString("iOS_Details", "Details");

		extras = getIntent().getExtras();

		// The school code and the student GUID serve as the user name and password for the web
		// service calls.
		username = AppGlobals.getSchoolCode();
		password = AppGlobals.getStudentGuid();

		sessionInfo = AppGlobals.getCurrentRegistration();

		if (sessionInfo.getResources() != null
				&& sessionInfo.getResources().size() > 0) {
			this.resourceList = sessionInfo.getResources();
		}

		// get extra information for header
		extras = getIntent().getExtras();

		childNameView.setText(extras.getString("ChildName"));
		// Grade is shown as the label, a colon and the value, for example "Grade:5".
		gradeView.setText(gradeLabel + ":" + extras.getString("Grade"));
		orgView.setText(extras.getString("OrgzName"));
		periodView.setText(extras.getString("SelectedPeriod"));
		titleView.setText(extras.getString("Title"));
		listView = (ListView) findViewById(ResourceIds.resource_list);
		measureView.setText(extras.getString("Measure"));
		String imageContent = extras.getString("Image");
		// A non-empty Base64 photo is decoded and circle-cropped. A null or empty one falls back
		// to the default photo drawable, which is circle-cropped too.
		if (imageContent != null && !imageContent.equalsIgnoreCase("")) {

			byte[] decodedString = Base64
					.decode(imageContent, Base64.DEFAULT);
			Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString,
					0, decodedString.length);
			imageView.setImageBitmap(AppGlobals.circleCrop(decodedByte));
		} else {
			Bitmap bm = ((BitmapDrawable) ContextCompat.getDrawable(
					getBaseContext(), DrawableIds.default_photo)).getBitmap();
			imageView.setImageBitmap(AppGlobals.circleCrop(bm));
		}

		// set adapter to the list
		GBResourceAdapter adapter = new GBResourceAdapter(this,
				resourceList);
		// The adapter holds this activity, so its row clicks call back into openAttachment.
		listView.setAdapter(adapter);
		registerForContextMenu(listView);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishWithResult();
			}
		});
	}

	/**
	 * Created on the main thread while the activity is built, so handleMessage runs there and can
	 * touch the dialog and views. The worker thread only posts message 104 to it.
	 */
	Handler messageHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			super.handleMessage(msg);

			// The dialog is dismissed first so that it closes whether the reply is an error or a
			// file.
			progressDialog.dismiss();

			// Three error shapes are checked before the message code: a timeout exception, an
			// exception raised while parsing an HTML page, and an RT_ERROR element. Each one is
			// passed to AppGlobals.showServerError.
			if (responseXml.indexOf("<Exception>The operation timed out") > -1) {

				AppGlobals.showServerError(responseXml,
						GBAssignmentResourceListActivity.this);
			} else if (responseXml.indexOf("<Exception>") > -1
					&& responseXml.indexOf("(position:START_TAG <html>") > -1) {

				AppGlobals.showServerError(responseXml,
						GBAssignmentResourceListActivity.this);
			} else if (responseXml.indexOf("<RT_ERROR") > -1) {

				AppGlobals.showServerError(responseXml,
						GBAssignmentResourceListActivity.this);
			} else if (msg.what == 104) {

				// parseAssignments turns the reply into a DocumentDownloadHandler whose
				// currentDocument.filePath names the saved local file, or is null or empty when no
				// file was produced.
				DocumentDownloadHandler download = resourceParser
						.parseAssignments(
								GBAssignmentResourceListActivity.this,
								responseXml);

				if (download.currentDocument.filePath != null
						&& download.currentDocument.filePath.length() > 0) {

					StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
					StrictMode.setVmPolicy(builder.build());

					File file = new File(download.currentDocument.filePath);
					MimeTypeMap mime = MimeTypeMap.getSingleton();
					// The extension is the text after the saved file's last dot. "report.pdf" gives "pdf".
					String ext = file.getName().substring(
							file.getName().lastIndexOf(".") + 1);
					Uri path = null;

					// From SDK 25 on, the file is shared through the FileProvider whose authority
					// is the package name plus ".provider". SDK 24 and older pass a plain file
					// URI.
					if (Build.VERSION.SDK_INT > 24) {
						path = FileProvider.getUriForFile(
								GBAssignmentResourceListActivity.this
										.getApplicationContext(),
								GBAssignmentResourceListActivity.this
										.getPackageName() + ".provider", file);
					} else {
						path = Uri.fromFile(file);
					}
					String type = mime.getMimeTypeFromExtension(ext);
					if (type == null)
						type = "*/*";

					try {

						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setDataAndType(path, type);
						// The read grant lets the receiving viewer open the provider URI.
						intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
						startActivity(intent);
					} catch (Exception e) {
						// Starting the viewer fails when no installed app handles this URI and
						// type, and the error dialog reports that.
						AlertDialog.Builder builder1 = new AlertDialog.Builder(
								GBAssignmentResourceListActivity.this);
						builder1.setTitle("Error");
						builder1.setMessage("No program or app found to open attached file");
						builder1.setPositiveButton("Ok",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int id) {
										dialog.cancel();
									}
								});
						builder1.create().show();
					}

				} else {

					// Shown when the parsed reply holds no local file path.
					AlertDialog.Builder builder = new AlertDialog.Builder(
							GBAssignmentResourceListActivity.this);
					builder.setTitle("Error");
					builder.setMessage("File is not available");
					builder.setPositiveButton("Ok",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
								}
							});
					builder.create().show();
				}
			}
		}
	};

	/**
	 * Request code 5 is the storage permission. Once it is granted, the last stored request is
	 * repeated through openAttachment; otherwise a toast explains how to enable it.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		switch (requestCode) {
		case 5: {
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				openAttachment(fileName, filePath, fileUrl);
			} else {
				Toast.makeText(
						this,
						"Storage Permission: In order to view attachments, please enable storage option in Android App permission.",
						Toast.LENGTH_LONG).show();
			}
			return;
		}
		}
	}

	@Override
	protected void onDestroy() {
		// progressDialog stays null until a file is requested and may still be showing if the
		// activity closes mid-download. It is handed to AppGlobals.dismissSafely before
		// destruction.
		AppGlobals.dismissSafely(progressDialog);
		super.onDestroy();
	}
}
