/*
 * Lets a student record, play back, save and delete a short audio clip of their name, which a web
 * service stores. On creation the activity fills its header from the first entry XmlParser
 * returns, picks a local .m4a path and starts a background fetch of the stored clip. Each
 * background call (fetch, save, delete) writes responseText and then sends responseHandler a
 * message whose what code (0, 1 or 2) tells which call replied. The handler reads the reply,
 * updates the recorded or not-recorded status area and dismisses the loading dialog. Recording and
 * playback share recordingPath, the recorder and player fields, and two Runnables that uiHandler
 * reposts to poll the record timer and the playback position.
 */
package com.Fendanix.StudentVUE.NamePronunciation;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.documents.DocumentsWithContextResult;

import com.JallaVex.Ws.WsConnection;

import app.data.AppGlobals;
import app.data.AppSettings;
import app.data.XmlParser;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;

import app.resources.DrawableIds;
import app.resources.ResourceIds;
import app.resources.LayoutIds;

public class NamePronunciationActivity extends Activity {
	Button closeButton, saveButton;
	ImageButton recordButton, playButton, deleteButton;
	ImageView avatarView, statusIcon;
	TextView headerView, childNameView, gradeView, schoolView, statusView,
			currentTimeView, durationView, instructionView;
	RelativeLayout statusLayout, recordingLayout;
	Chronometer recordTimer;

	ProgressDialog loadingDialog;
	/**
	 * Static, so shared by every instance of the activity; onCreate sets both only when the parsed
	 * list has at least one entry.
	 */
	private static String childNameLower;
	private static String childIdString;
	Bundle childBundle;
	SharedPreferences prefs;
	SeekBar seekBar;
	WsConnection wsConnection;

	XmlParser parser = new XmlParser();
	List children;
	/**
	 * Parsed result of the latest reply holding SoundFileData; it stays null until such a reply
	 * arrives, and the save button checks for that.
	 */
	DocumentsWithContextResult soundResult;
	/**
	 * responseText is written on a worker thread just before it sends a message, and read by
	 * responseHandler when that message arrives.
	 */
	String responseText, recordedDate;

	/**
	 * Toggle state for the record and play buttons; each click handler flips the flag together
	 * with the button icon.
	 */
	boolean canRecord = true, canPlay = true, paused = false;
	/**
	 * Read once when the activity is built and passed as credentials to every web service call.
	 */
	final String authUser = AppGlobals.getSchoolCode();
	final String authPassword = AppGlobals.getStudentGuid();

	/**
	 * Built with the no-argument constructor, so it is bound to the looper of the thread that
	 * constructs the activity, and handleMessage runs there rather than on the worker threads.
	 */
	Handler responseHandler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				super.handleMessage(msg);
				// A reply holding a SoundFileData element counts as success for any of the three
				// calls. The other branches test known failure markers in order, and a reply that
				// matches none of them shows no message.
				if (responseText.indexOf("<SoundFileData ") > -1) {
					soundResult = parser.parseDocumentsWithContext(responseText, NamePronunciationActivity.this);
					// A non-empty path from the service replaces recordingPath as-is, so later
					// playback reads that path instead of the local name built in onCreate.
					if (soundResult.getFilePath().length() > 0) {
						setRecordingFile(soundResult.getFilePath(), false);
					}
					recordedDate = soundResult.getRecordedDate();
					// An empty file path in the reply means no clip is stored for this child.
					if (soundResult.getFilePath().equalsIgnoreCase(""))
						updateRecordedState(false);
					else {
						updateRecordedState(true);
					}
					// 1 is the reply to a save and 2 to a delete: only a stored record tells of success.
					if (msg.what == 1) {
						// Written to the MY_LANGUAGE preferences file opened in onCreate.
						prefs.edit().putBoolean("UserHasNamePronunciationRecording",
								true).apply();
						showSaveSuccess();
					} else if (msg.what == 2) {
						deleteButton.setVisibility(Button.INVISIBLE);
						showDeleteSuccess();
					}
				} else if (responseText
						.indexOf("<Exception>The operation timed out") > -1) {
					// A timeout reported by the service is shown to the user as a network failure.
					showNetworkError();
				} else if (responseText.indexOf("<Exception>") > -1
						&& responseText.indexOf("(position:START_TAG <html>") > -1) {
					// An exception that mentions an html start tag is reported as the district
					// server being unavailable.
					AlertDialog.Builder ServerError = new AlertDialog.Builder(
							NamePronunciationActivity.this);
					ServerError.setTitle("Error");
					ServerError.setMessage("School District Server is unavailable.");
					ServerError.setPositiveButton("Ok",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.cancel();
								}

							});
					AlertDialog alert = ServerError.create();
					alert.show();
				} else if (responseText.indexOf("<RT_ERROR") > -1) {
					// Example: for <RT_ERROR ERROR_MESSAGE="Bad id"> the start index skips the
					// 14-character key plus the opening quote, and the end index stops one
					// character before the first '>', which drops the closing quote and leaves Bad
					// id.
					String ErrorMessage = responseText.substring(responseText
							.indexOf("ERROR_MESSAGE=") + 15, responseText
							.indexOf(">") - 1);

					AlertDialog.Builder ExceptionDisplay = new AlertDialog.Builder(
							NamePronunciationActivity.this);
					ExceptionDisplay.setTitle("Error");
					ExceptionDisplay.setMessage(ErrorMessage);
					ExceptionDisplay.setPositiveButton("Ok",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.cancel();
								}
							});

					AlertDialog alert = ExceptionDisplay.create();
					alert.show();
				}
				// Runs after every branch, and again in the catch, so the loading dialog is closed
				// even when handling the reply throws.
				loadingDialog.dismiss();
			} catch (Exception e) {
				Log.e("NamePronunciation", "handleMessage()", e);
				loadingDialog.dismiss();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Any exception during setup is logged and closes the activity.
		try {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(LayoutIds.name_pronunciation);

			wsConnection = new WsConnection(this);

			headerView = (TextView) findViewById(ResourceIds.header_text);

			closeButton = (Button) findViewById(ResourceIds.close_button);
			childNameView = (TextView) findViewById(ResourceIds.child_name_text);
			gradeView = (TextView) findViewById(ResourceIds.grade_text);
			schoolView = (TextView) findViewById(ResourceIds.school_text);
			avatarView = (ImageView) findViewById(ResourceIds.avatar_image);
			statusLayout = (RelativeLayout) findViewById(ResourceIds.status_layout);
			statusIcon = (ImageView) findViewById(ResourceIds.status_icon);
			statusView = (TextView) findViewById(ResourceIds.status_text);
			instructionView = (TextView) findViewById(ResourceIds.instruction_text);
			currentTimeView = (TextView) findViewById(ResourceIds.current_time_text);
			durationView = (TextView) findViewById(ResourceIds.duration_text);
			seekBar = (SeekBar) findViewById(ResourceIds.seek_bar);
			playButton = (ImageButton) findViewById(ResourceIds.play_button);
			recordingLayout = (RelativeLayout) findViewById(ResourceIds.recording_layout);
			recordTimer = (Chronometer) findViewById(ResourceIds.record_timer);
			saveButton = (Button) findViewById(ResourceIds.save_button);
			deleteButton = (ImageButton) findViewById(ResourceIds.delete_button);
			recordButton = (ImageButton) findViewById(ResourceIds.record_button);

			prefs = getSharedPreferences("MY_LANGUAGE", MODE_PRIVATE);
			String GradeLabel = prefs.getString("GBGrade", "Grade");

			seekBar.setClickable(false);
			seekBar.setLongClickable(false);

			XmlParser xml = new XmlParser();
			childBundle = new Bundle();
			// Only the first parsed entry is used to fill the header and to give the child id for
			// the web service calls.
			children = xml.parseEmergencyContacts(AppGlobals.getDataVersion(), this);
			if (children.size() > 0) {
				AppSettings child = (AppSettings) children.get(0);
				childBundle.putString("ChildName", child.getChildName());
				childBundle.putString("OrgzName", child.getOrganizationName());
				childBundle.putString("Grade", child.getGrade());
				childBundle.putString("Image", child.getPhoto());
				childNameLower = child.getChildName().toLowerCase();
				childIdString = Integer.toString(child.getChildId());
				childBundle.putInt("ChildId", child.getChildId());
			}
			childNameView.setText(childBundle.getString("ChildName"));
			// Example: label "Grade" and grade "7" show as "Grade:7".
			gradeView.setText(GradeLabel + ":" + childBundle.getString("Grade"));
			schoolView.setText(childBundle.getString("OrgzName"));
			String image = childBundle.getString("Image");
			// With no photo the default avatar is used. Otherwise the photo string is Base64 text
			// decoded with flags 0 (DEFAULT) into a bitmap, and both cases are circle-cropped.
			if (image == null || image.equalsIgnoreCase("")) {
				Bitmap bp = ((BitmapDrawable) ContextCompat.getDrawable(getBaseContext(), DrawableIds.default_avatar)).getBitmap();
				avatarView.setImageBitmap(AppGlobals.circleCrop(bp));
			} else {
				byte[] imageAsBytes = Base64.decode(image.getBytes(), 0);
				Bitmap bp = BitmapFactory.decodeByteArray(imageAsBytes, 0,
						imageAsBytes.length);
				avatarView.setImageBitmap(AppGlobals.circleCrop(bp));
			}

			// Starting state: record icon shown, save and delete hidden, and the player area
			// hidden until a reply reports a stored clip.
			recordButton.setBackgroundResource(DrawableIds.record);
			saveButton.setVisibility(Button.INVISIBLE);
			deleteButton.setVisibility(Button.INVISIBLE);
			recordingLayout.setVisibility(RelativeLayout.INVISIBLE);

			// Local file name: lower-case child name with spaces and dots replaced, followed by the child id
			String recordingFileName = childNameLower.replace(" ", "_")
					.replace(".", "1").toLowerCase() + childIdString + ".m4a";
			// Example: child "Ann B. Lee" with id 42 gives ann_b1_lee42.m4a in the app's external
			// downloads folder. If the parsed list was empty, childNameLower may still be null
			// here, and the call throws into the outer catch.
			setRecordingFile(recordingFileName, true);

			loadPronunciation();

			// When paused, seeking to the player's current position restarts it. startPlayback
			// then builds a player if none exists, or else only refreshes the labels. The icon
			// switches to pause only if a player exists afterwards, because startPlayback leaves
			// player null when it fails.
			playButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					if (canPlay) {
						if (paused) {
							if (player != null) {
								seekPlayback(player.getCurrentPosition());
							}
						}
						startPlayback();
						if (player != null) {
							playButton.setBackgroundResource(DrawableIds.pause);
							canPlay = false;
						}
					} else {
						pausePlayback();
						playButton.setBackgroundResource(DrawableIds.play);
						canPlay = true;
					}
				}
			});

			recordButton.setOnClickListener(new Button.OnClickListener() {
				public void onClick(View v) {
					if (canRecord) {
						// Without microphone permission the click only requests it with code 3 and
						// returns. onRequestPermissionsResult then starts recording if the user
						// grants it.
						if (ContextCompat.checkSelfPermission(NamePronunciationActivity.this, android.Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
							ActivityCompat.requestPermissions(NamePronunciationActivity.this,
									new String[] { android.Manifest.permission.RECORD_AUDIO}, 3);
							Toast.makeText(
									NamePronunciationActivity.this,
									"In order to record name pronunciation, please enable microphone option in Android App permission.",
									Toast.LENGTH_LONG).show();
							return;
						}
						recordButton.setBackgroundResource(DrawableIds.stop);
						canRecord = false;
						saveButton.setVisibility(Button.INVISIBLE);
						startRecording();
					} else {
						// stopRecording sets these same icons, flags and save visibility again
						// after its 500 ms delay.
						playButton.setBackgroundResource(DrawableIds.play);
						stopRecording();
						recordButton.setBackgroundResource(DrawableIds.record);
						canRecord = true;
						saveButton.setVisibility(Button.VISIBLE);
					}
				}
			});

			deleteButton.setOnClickListener(new Button.OnClickListener() {
				public void onClick(View v) {
					confirmDelete();
				}
			});

			saveButton.setOnClickListener(new Button.OnClickListener() {
				public void onClick(View v) {
					// With no parsed reply there is no file id to save against, so no upload is
					// started.
					if (soundResult == null) {
						showNetworkError();
						return;
					}
					loadingDialog = ProgressDialog.show(
							NamePronunciationActivity.this, "Loading... Please Wait", "", true, false);
					loadingDialog.show();
					try {
						// Runs the upload off the main thread: it Base64-encodes the file at
						// recordingPath and sends it with the file id from the fetched result, and
						// the reply reaches the handler as what 1.
						Thread saveFile = new Thread(new Runnable() {
							public void run() {
								responseText = wsConnection.saveSoundFileData(
										childIdString, authUser, authPassword,
										soundResult.getFileId(), ".m4a",
										encodeFileBase64(recordingPath));
								responseHandler.sendEmptyMessage(1);
							}
						});
						saveFile.start();
						// Hides save and releases the player as soon as the thread starts, without
						// waiting for the reply.
						saveButton.setVisibility(Button.INVISIBLE);
						resetPlayback();

					} catch (Exception ex) {

						showNetworkError();
					}
				}
			});

			closeButton.setOnClickListener(new Button.OnClickListener() {
				public void onClick(View v) {
					finish();
				}
			});

		} catch (Exception e) {
			Log.e("Method that broke: ", "onCreate()");
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Deletes whatever file recordingPath names at that point, which may be the local
		// recording or the path taken from the service reply.
		deleteRecordingFile();
	}

	@Override
	public void onPause() {
		// Releases the recorder without calling stop, and releases the player, then resets the
		// playback controls.
		super.onPause();
		if (recorder != null) {
			recorder.reset();
			recorder.release();
			recorder = null;
		}
		if (player != null) {
			player.reset();
			player.release();
			player = null;
			resetPlayback();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String permissions[], int[] grantResults) {
		// Code 3 is the microphone request from the record button, and granting it starts
		// recording just as the click path does. Code 5 reloads the stored clip when it is
		// granted.
		switch (requestCode) {
			case 3: {
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					recordButton.setBackgroundResource(DrawableIds.stop);
					canRecord = false;
					saveButton.setVisibility(Button.INVISIBLE);
					startRecording();
				} else {
					Toast.makeText(
							this,
							"Microphone Permission: In order to record name pronunciation, please enable microphone option in Android App permission.",
							Toast.LENGTH_LONG).show();
				}
				break;
			}
			case 5: {
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					loadPronunciation();
				} else {
					Toast.makeText(
							this,
							"Storage Permission: In order to use name pronunciation, please enable storage option in Android App permission.",
							Toast.LENGTH_LONG).show();
				}
				break;
			}
		}
	}

	/**
	 * Non-null only between a successful startRecording and the delayed release in stopRecording
	 * or in onPause.
	 */
	private MediaRecorder recorder = null;
	/**
	 * Static path shared by recording, playback, upload and file deletion.
	 */
	private static String recordingPath;
	private MediaPlayer player = null;
	/**
	 * Playback position in milliseconds; it drives the current-time label and the seek bar.
	 */
	private int playbackPosition = 0;
	private double durationMs = 0;
	/**
	 * Runs progressUpdater and recordLimitChecker on the thread that built the activity.
	 */
	private Handler uiHandler = new Handler();

	// Stops the recording once the timer reaches ten seconds
	public void checkRecordLimit() {
		// The chronometer's default MM:SS text reads "00:10" at ten seconds. The check is reposted
		// every second for as long as a recorder exists.
		if(recordTimer.getText().equals("00:10")){
			stopRecording();
		}
		if(recorder != null){
			uiHandler.postDelayed(recordLimitChecker, 1000);
		}
	}

	Runnable progressUpdater = new Runnable() {
		public void run() {
			updateProgress();
		}
	};

	Runnable recordLimitChecker = new Runnable() {
		public void run() {
			checkRecordLimit();
		}
	};

	private void startRecording() {
		// Posted before the recorder is built, so if setup fails the check runs once, finds
		// recorder null and does not repost.
		uiHandler.postDelayed(recordLimitChecker, 1000);
		try {
			// If a recorder already exists, nothing here changes it; only the finally block runs.
			if (recorder == null) {
				recorder = new MediaRecorder();
				recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
				recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
				recorder.setOutputFile(recordingPath);
				recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
				// Caps the clip at 10000 ms and about 5 MB, alongside the ten-second timer check.
				recorder.setMaxDuration(10000);
				recorder.setMaxFileSize(5000000);
				recorder.prepare();
				recorder.start();
			}
		} catch (IOException ex) {
			// Only an IOException from setup is caught here; the user then sees the network error
			// dialog.
			recorder.release();
			recorder = null;
			showNetworkError();
		}finally{
			// The player area stays hidden while recording, and the timer starts only if the
			// recorder was set up.
			recordingLayout.setVisibility(RelativeLayout.INVISIBLE);
			if (recorder != null) {
				recordTimer.setVisibility(TextView.VISIBLE);
				recordTimer.setBase(SystemClock.elapsedRealtime());
				recordTimer.start();
			}
		}
	}

	/**
	 * Releases any player and returns the seek bar, time label, play icon and flags to their
	 * starting values.
	 */
	private void resetPlayback() {
		if (player != null) {
			player.reset();
			player.release();
			player = null;
		}
		seekBar.setProgress(0);
		currentTimeView.setText("0:00");
		playButton.setBackgroundResource(DrawableIds.play);
		canPlay = true;
		playbackPosition = 0;
	}

	private void stopRecording() {
		// The timer stops at once, but the recorder is stopped 500 ms later on a new Handler. Any
		// exception from stop is printed, and the finally block still restores the controls and
		// shows the player area.
		recordTimer.stop();
		recordTimer.setVisibility(TextView.INVISIBLE);
		new Handler().postDelayed(new Runnable() {
			public void run() {
				try {
					if (recorder != null) {
						recorder.stop();
						recorder.reset();
						recorder.release();
						recorder = null;
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				} finally {
					playButton.setBackgroundResource(DrawableIds.play);
					recordButton.setBackgroundResource(DrawableIds.record);
					canRecord = true;
					saveButton.setVisibility(Button.VISIBLE);
					showPlayLayout();
				}
			}
		}, 500);
	}

	/**
	 * Requires a non-null player.
	 */
	private void pausePlayback() {
		player.pause();
		paused = true;
	}

	/**
	 * Seeks to n milliseconds and resumes playback from there.
	 */
	private void seekPlayback(int n) {
		player.seekTo(n);
		player.start();
		paused = false;
	}

	// When storage is true the name is placed in the app's external downloads folder, otherwise it is used as a path as-is
	private void setRecordingFile(String recordingFileName, boolean storage) {
		if (storage) {
			File dir = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
			File file = new File(dir, recordingFileName);
			recordingPath = file.toString();
		} else {
			recordingPath = recordingFileName;
		}
	}

	private void showPlayLayout() {
		recordingLayout.setVisibility(RelativeLayout.VISIBLE);

	}
	/**
	 * The local file is deleted right away, while the status area switches to not-recorded only
	 * when OK is pressed.
	 */
	void showDeleteSuccess(){
		AlertDialog.Builder deletedDialog = new AlertDialog.Builder(this);
		deletedDialog.setTitle("Success");
		deletedDialog.setMessage("Pronunciation sound deleted successfully!");
		deletedDialog.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
										int which) {
						updateRecordedState(false);
					}
				});
		deletedDialog.show();
		deleteRecordingFile();
	}

	/**
	 * Pressing OK closes the activity.
	 */
	void showSaveSuccess(){
		AlertDialog.Builder SaveDialog = new AlertDialog.Builder(this);
		SaveDialog.setTitle("Success");
		SaveDialog.setMessage("Pronunciation sound saved successfully!");
		SaveDialog.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
										int which) {
						finish();
					}
				});
		SaveDialog.show();
	}

	/**
	 * A new player is prepared synchronously from recordingPath. On failure it is released and
	 * left null, and the method returns early. With an existing player the method only refreshes
	 * the labels and restarts polling.
	 */
	public void startPlayback() {
		if (player == null) {
			try {
				player = new MediaPlayer();
				player.setDataSource(recordingPath);
				player.prepare();
				player.start();
			} catch (Exception ex) {
				ex.printStackTrace();
				player.release();
				player = null;
				return;
			}
		}
		durationMs = player.getDuration();

		// The stored position only moves forward here.
		if (player.getCurrentPosition() > playbackPosition) {
			playbackPosition = player.getCurrentPosition();
		}

		seekBar.setMax(player.getDuration());

		int timerInt = (int) durationMs;
		// Example: 65000 ms gives sec = 65 % 60 = 5 and min = (65000 - 5) / 1000 / 60 = 1, shown
		// as "1:05". 12345 ms gives "0:12".
		int sec = (int) ((timerInt / 1000) % 60);
		long min = (((timerInt - sec) / 1000) / 60);

		int timerInt2 = playbackPosition;
		int sec2 = (int) ((timerInt2 / 1000) % 60);
		long min2 = (((timerInt2 - sec2) / 1000) / 60);

		if (sec < 10) {
			durationView.setText(String.format("%d:0%d", min, sec));
			currentTimeView.setText(String.format("%d:%02d", min2, sec2));
		} else {
			durationView.setText(String.format("%d:%d", min, sec));
			currentTimeView.setText(String.format("%d:%02d", min2, sec2));
		}

		// Starts polling every 30 ms through updateProgress.
		uiHandler.postDelayed(progressUpdater, 30);

		// When the clip ends, the controls reset and polling stops.
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer arg0) {
				resetPlayback();
				uiHandler.removeCallbacks(progressUpdater);
			}
		});
	}

	public void updateProgress() {
		if (player != null) {
			// If the player reports a position below the stored one, the label jumps to the full
			// duration instead of moving back.
			if (player.getCurrentPosition() >= playbackPosition) {
				playbackPosition = player.getCurrentPosition();
			} else {
				playbackPosition = player.getDuration();
			}
			int timerInt2 = playbackPosition;
			int sec2 = (int) ((timerInt2 / 1000) % 60);
			long min2 = (((timerInt2 - sec2) / 1000) / 60);
			if (sec2 < 10) {
				currentTimeView.setText(String.format("%d:0%d", min2, sec2));
			} else {
				currentTimeView.setText(String.format("%d:%d", min2, sec2));
			}

			// Reposts only while a player exists. Once resetPlayback clears it, one last call sets
			// the seek bar to 0 and stops.
			uiHandler.postDelayed(progressUpdater, 30);

		}
		seekBar.setProgress(playbackPosition);
	}

	/**
	 * Switches the status colour, icon, text and controls between recorded and not-recorded. Any
	 * exception thrown here is swallowed.
	 */
	private void updateRecordedState(boolean recorded) {
		try {
			if (recorded != true) {

				deleteButton.setVisibility(Button.INVISIBLE);
				statusLayout.setBackgroundColor(Color.RED);
				statusView.setBackgroundColor(Color.RED);
				statusView.setText("Your name pronunciation is not recorded.");
				statusIcon.setBackgroundResource(DrawableIds.not_recorded);
				instructionView.setText("Press the record button below, say your name as you want teachers to pronounce your name.");
				recordingLayout.setVisibility(RelativeLayout.INVISIBLE);
			} else {
				recordingLayout.setVisibility(RelativeLayout.VISIBLE);
				playButton.setBackgroundResource(DrawableIds.play);
				deleteButton.setVisibility(Button.VISIBLE);
				statusLayout.setBackgroundColor(Color.rgb(0, 150, 0));
				statusView.setBackgroundColor(Color.rgb(0, 150, 0));
				// Shows recordedDate as taken from the latest parsed reply.
				statusView.setText("Your name pronunciation was recorded on "
						+ recordedDate + ".");
				instructionView
						.setText("To record again, press the record button below, say your name as you want teachers to pronounce your name.");
				statusIcon.setBackgroundResource(DrawableIds.recorded);
			}
		} catch (Exception ex) {

		}
	}

	/**
	 * Shows a non-cancelable progress dialog and fetches the stored clip on a worker thread. The
	 * reply arrives as what 0, so the handler only updates the status and shows no success dialog.
	 */
	private void loadPronunciation() {
		recordButton.setVisibility(Button.VISIBLE);

		loadingDialog = ProgressDialog.show(NamePronunciationActivity.this, "Loading... Please Wait",
				"", true, false);
		loadingDialog.show();
		Thread loadSoundThread = new Thread(new Runnable() {
			public void run() {
				responseText = wsConnection.getSoundFileData(
						childBundle.getInt("ChildId"), authUser, authPassword);
				responseHandler.sendEmptyMessage(0);
			}
		});
		loadSoundThread.start();
	}

	public void showNetworkError() {
		AlertDialog.Builder NetworkError = new AlertDialog.Builder(this);
		NetworkError.setTitle("Error");
		NetworkError.setMessage("The Network is unavailable.");
		NetworkError.setPositiveButton("Ok",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
		NetworkError.show();
	}

	/**
	 * Reads the whole file into one buffer sized from file.length(). It returns an empty string
	 * when the file is missing or any read fails, and that empty string is what the upload then
	 * sends. Base64.DEFAULT breaks the output into lines.
	 */
	String encodeFileBase64(String filePath) {
		try {
			File file = new File(filePath);
			if (file.exists()) {
				byte[] buffer = new byte[(int) file.length()];
				DataInputStream f = new DataInputStream(new FileInputStream(file));
				f.readFully(buffer);
				f.close();
				String encodedString = Base64.encodeToString(buffer, Base64.DEFAULT);
				return encodedString;
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return "";
	}

	void deleteRecordingFile(){
		// Covers the case where no path has been chosen yet.
		if (recordingPath == null) {
			return;
		}
		File recordingFile = new File(recordingPath);
		if (recordingFile.exists()) {
			recordingFile.delete();
		}
	}
	/**
	 * Yes starts the delete on a worker thread with the fetched file id, empty data and a TRUE
	 * flag, and the reply reaches the handler as what 2. No closes the dialog without action. The
	 * delete button is shown only after a reply has set soundResult.
	 */
	void confirmDelete() {
		new AlertDialog.Builder(this)
				.setTitle("Delete Recording")
				.setMessage(
						"Are you sure you want to delete your saved name pronunciation recording?")
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						try {
							new Thread(new Runnable() {
								public void run() {
									responseText = wsConnection.deleteSoundFileData(childIdString, authUser,
											authPassword, soundResult.getFileId(), ".m4a", "", Boolean.TRUE);
									responseHandler.sendEmptyMessage(2);
								}
							}).start();
						} catch (Exception ex) {
							showNetworkError();
						}
					}
				}).setNegativeButton("No", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
			}
		}).show();
	}
}
