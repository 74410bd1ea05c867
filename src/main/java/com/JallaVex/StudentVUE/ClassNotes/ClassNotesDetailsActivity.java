/*
 * Shows one class note held in AppGlobals, lets the user edit its text, and sends the edited text
 * to the web service. onCreate fills the date, title and editor from that note and wires the
 * buttons. The TextWatcher shows Save and Reset only while the editor text differs from the note
 * as rendered from HTML. Save builds a GBHWNotesUpdateData request and runs the call on a worker
 * thread, which stores the reply in the shared response field. It then posts an empty message so
 * responseHandler can read the reply on the main thread, show a toast or dialog, and dismiss the
 * progress dialog.
 */
package com.JallaVex.StudentVUE.ClassNotes;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.JallaVex.Ws.WsConnection;

import logging.Logger;

import app.data.RequestBuilder;
import app.data.AppGlobals;
import app.data.XmlParser;

import model.ClassNoteInfo;

import app.resources.LayoutIds;
import app.resources.ResourceIds;

public class ClassNotesDetailsActivity extends Activity {
    TextView titleView;
    Button headerButton, saveButton, resetButton;
    EditText noteEditor;
    ProgressDialog loadingDialog;
    WsConnection wsConnection;
    /**
     * response is written by the worker thread in saveNotes and read by responseHandler only after
     * its message arrives. authUser and authKey hold the school code and student GUID from
     * AppGlobals, which are passed as the user and key of the update call.
     */
    String response, loadingMessage, authUser, authKey;
    /**
     * Assigned once in onCreate and not reassigned afterwards, so the baseline that showNotes
     * restores and the watcher compares against stays the note as first loaded.
     */
    ClassNoteInfo classNote;

    XmlParser helper = new XmlParser();
    /**
     * Created while the Activity is constructed, so its messages are handled on the main thread,
     * where views and dialogs can be touched. The reply is tested with plain substring checks in a
     * fixed order and the first match wins. A reply that matches none of them only dismisses the
     * progress dialog.
     */
    Handler responseHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Logger.log(response);
            // An update reply shows a toast, then closes the screen two seconds later so the toast
            // has time to appear.
            if (response.contains("<Update>StudentNotes updated.</Update>")) {
                Toast.makeText(getBaseContext(), "Notes saved.", 2).show();
                Handler finishHandler = new Handler();
                finishHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 2000);
            } else if (response.contains("<Delete>Record Deleted.</Delete>")) {
                AlertDialog.Builder b = new AlertDialog.Builder(ClassNotesDetailsActivity.this);
                b.setTitle("Success");
                b.setMessage("Record deleted.");
                b.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                AlertDialog dialog = b.create();
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface d) {
                        finish();
                    }
                });
                dialog.show();
            } else if (response.contains("<NewGU>") && response.contains("</NewGU>")) {
                AlertDialog.Builder b = new AlertDialog.Builder(ClassNotesDetailsActivity.this);
                b.setTitle("Success");
                b.setMessage("Notes saved.");
                b.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                AlertDialog dialog = b.create();
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface d) {
                        finish();
                    }
                });
                dialog.show();
            } else if (response.contains("<Exception>The operation timed out.")) {
                AlertDialog.Builder b = new AlertDialog.Builder(ClassNotesDetailsActivity.this);
                b.setTitle("Error");
                b.setMessage("The network is not available.");
                b.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                AlertDialog dialog = b.create();
                dialog.show();
            } else if (response.contains("<Exception>") && response.contains("position:START_TAG <html>")) {
                AlertDialog.Builder b = new AlertDialog.Builder(ClassNotesDetailsActivity.this);
                b.setTitle("Error");
                b.setMessage("School District Server is not available.");
                b.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                AlertDialog dialog = b.create();
                dialog.show();
            } else if (response.contains("<RT_ERROR")) {
                // Takes the text between the quotes after ERROR_MESSAGE=. For example, with the
                // reply <RT_ERROR ERROR_MESSAGE="Bad login">, the start is 14 characters for the
                // key plus 1 for the opening quote. The end is one before the first '>', which is
                // the closing quote, so the result is Bad login.
                String temperr = response.substring(response.indexOf("ERROR_MESSAGE=") + 15, response.indexOf(">") - 1);
                AlertDialog.Builder b = new AlertDialog.Builder(ClassNotesDetailsActivity.this);
                b.setTitle("Error");
                b.setMessage(temperr);
                b.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                AlertDialog dialog = b.create();
                dialog.show();
            }
            // Runs after every branch, including replies that match no branch.
            loadingDialog.dismiss();
        }
    };

    /**
     * beforeTextChanged hides both buttons, and onTextChanged then shows them again only if the
     * text now differs from the stored note. afterTextChanged has nothing to do.
     */
    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            saveButton.setVisibility(View.VISIBLE);
            resetButton.setVisibility(View.VISIBLE);
            // The comparison is against the note as rendered by showNotes, and is case-sensitive.
            if (noteEditor.getText().toString().equals(Html.fromHtml(classNote.hwNote).toString())) {
                saveButton.setVisibility(View.INVISIBLE);
                resetButton.setVisibility(View.INVISIBLE);
            } else {
                saveButton.setVisibility(View.VISIBLE);
                resetButton.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
            saveButton.setVisibility(View.INVISIBLE);
            resetButton.setVisibility(View.INVISIBLE);
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requesting a window feature has to happen before setContentView; Android throws if it is
        // requested after the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(LayoutIds.class_notes_details);
        wsConnection = new WsConnection(this);
        wsConnection = new WsConnection(this);
        titleView = findViewById(ResourceIds.details_title);
        headerButton = findViewById(ResourceIds.back_button);
        saveButton = findViewById(ResourceIds.save_button);
        resetButton = findViewById(ResourceIds.reset_button);
        // Display for selected language
        SharedPreferences sp = getSharedPreferences("MY_LANGUAGE", 0);
        // Each label falls back to its English default when the key is absent from the MY_LANGUAGE
        // preferences.
        String tempDetails = sp.getString("iOS_Details", "Details");
        String tempMessages = sp.getString("NavMessages", "Class Notes");
        sp.getString("Home", "Home");
        sp.getString("MyName", "Name");
        sp.getString("iOS_PermID", "PermID");
        sp.getString("iOS_Gender", "Gender");

        loadingMessage = sp.getString("iOS_LoadingPleaseWait", "Loading... Please Wait");
        titleView.setText(tempDetails);
        headerButton.setText(tempMessages);
        authUser = AppGlobals.getSchoolCode();
        authKey = AppGlobals.getStudentGuid();
        // The note's string fields are dereferenced below without null checks, so they must be
        // non-null; an empty string is handled.
        classNote = AppGlobals.getThemeConfig2();

        //Set Date
        TextView dateView = findViewById(ResourceIds.note_date);
        if (classNote.hwNoteDateTime.length() > 0) {
            dateView.setText(classNote.hwNoteDateTime);
        } else {
            dateView.setText("");
        }

        //Set Title
        TextView hwNoteTitleView = findViewById(ResourceIds.note_title);
        if (classNote.hwNoteTitle.length() > 0) {
            // The title may contain HTML; LinkMovementMethod makes any links in it tappable.
            hwNoteTitleView.setText(Html.fromHtml(classNote.hwNoteTitle));
            hwNoteTitleView.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            hwNoteTitleView.setText("");
        }
        noteEditor = findViewById(ResourceIds.note_text);
        // The watcher is attached before showNotes, so filling the editor runs it and leaves both
        // buttons hidden while the text matches the note.
        noteEditor.addTextChangedListener(textWatcher);
        showNotes();
        resetButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Reset restores the stored note and discards edits; the watcher then sees
                // matching text and hides both buttons.
                showNotes();

            }
        });
        saveButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                saveNotes(false);
            }
        });
        headerButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Re-reads the note from AppGlobals and the editor by id instead of using the fields. Every
     * field is sent as stored except Hwnote, which carries the editor's plain text, so any HTML
     * markup in the original note is replaced by its rendered text.
     */
    void saveNotes(boolean showProgress) {
        EditText noteEditor = findViewById(ResourceIds.note_text);

        //Get Current Class Note:
        ClassNoteInfo classNote = AppGlobals.getThemeConfig2();

        //RequestBuilder
        RequestBuilder requestBuilder = new RequestBuilder();
        requestBuilder.add("DueDateTime", classNote.dueDateTime);
        requestBuilder.add("Hwnote", noteEditor.getText().toString());
        requestBuilder.add("HwnoteDateTime", classNote.hwNoteDateTime);
        requestBuilder.add("HwnoteTitle", classNote.hwNoteTitle);
        requestBuilder.add("SectionGU", classNote.sectionGu);
        requestBuilder.add("StudentSchoolYearGU", classNote.studentSchoolYearGu);
        requestBuilder.add("StudentSchYrHwnotesGU", classNote.studentSchYrHwnotesGu);

        // Copied into final locals so the anonymous Runnable can capture them.
        final String user = authUser;
        final String key = authKey;
        final String requestXml = requestBuilder.build("GBHWNotesUpdateData", "");
        Logger.log(requestXml);

        // Not cancelable, so the user cannot get past the wait until responseHandler dismisses it.
        loadingDialog = ProgressDialog.show(this, loadingMessage, "", true, false);
        loadingDialog.show();

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The network call runs off the main thread; the empty message then hands control
                // to responseHandler on the main thread.
                response = wsConnection.updateStudentHwNotes(user, key, requestXml);
                responseHandler.sendEmptyMessage(0);
            }
        });
        thread.start();
    }

    /**
     * Renders the stored HTML into the editor. An empty note clears the editor and hides both
     * buttons directly, because the watcher sees matching text in that case too.
     */
    private void showNotes() {
        // Display HTML content
        if (classNote.hwNote.length() > 0) {
            noteEditor.setText(Html.fromHtml(classNote.hwNote));
            noteEditor.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            noteEditor.setText("");
            saveButton.setVisibility(View.INVISIBLE);
            resetButton.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        // The progress dialog can still be showing if the Activity is destroyed while a request is
        // in flight, so it goes to AppGlobals.dismissSafely before teardown.
        AppGlobals.dismissSafely(loadingDialog);
        super.onDestroy();
    }
}
