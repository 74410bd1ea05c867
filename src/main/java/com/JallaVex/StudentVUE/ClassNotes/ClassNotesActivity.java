/*
 * Loads the child's notes with a worker thread and a main-thread handler. The handler parses the
 * reply into ClassNoteInfo objects and replaces the adapter. A tap hands the note over through
 * AppGlobals and opens the details screen for a result. Any return from that screen triggers
 * loadNotes again. The notes and response fields are shared by the worker, the handler, the
 * adapter and the click listener.
 */
package com.JallaVex.StudentVUE.ClassNotes;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import java.util.ArrayList;
import java.util.List;

import com.JallaVex.Ws.WsConnection;

import app.data.AppGlobals;
import app.data.XmlParser;
import app.resources.LayoutIds;
import app.resources.ResourceIds;
import model.ClassNoteInfo;

/**
 * The student's class notes (StudentHWNotes): per note its title, date and text. A row opens the
 * note for editing in ClassNotesDetailsActivity; the list reloads when that screen closes.
 */
public class ClassNotesActivity extends Activity {
    ListView noteList;
    ProgressDialog progressDialog;
    /**
     * The worker thread writes this before posting to loadHandler; only handleMessage reads it.
     */
    String response;
    /**
     * Replaced as a whole on each successful load. The adapter and the click listener both read
     * this field, so their positions always refer to the latest list.
     */
    List notes = new ArrayList();
    Bundle extras;

    /**
     * The Handler is created on the main thread, so handleMessage runs there; SuppressLint hides
     * lint's warning about a non-static inner Handler.
     */
    @SuppressLint("HandlerLeak")
    Handler loadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            progressDialog.dismiss();
            // A reply with notes data is parsed, and a reply with RT_ERROR or Exception is shown
            // as an error. Any other reply only closes the dialog and leaves the old list in
            // place.
            if (response.contains("<StudentHWNotesData")) {
                notes = parseNotes(response);
                // A new adapter is set after notes is replaced, so the rows come from the new
                // list.
                noteList.setAdapter(new NotesAdapter());
            } else if (response.contains("<RT_ERROR") || response.contains("<Exception>")) {
                AppGlobals.showServerError(response, ClassNotesActivity.this);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(LayoutIds.classNotes);
        extras = getIntent().getExtras();

        SharedPreferences language = getSharedPreferences("MY_LANGUAGE", MODE_PRIVATE);
        ((TextView) findViewById(ResourceIds.titleText)).setText(language.getString("NavMessages", "Class Notes"));
        Button backButton = (Button) findViewById(ResourceIds.backButton);
        backButton.setText(language.getString("Home", "Home"));
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        noteList = (ListView) findViewById(ResourceIds.list);
        noteList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped note is handed over through setThemeConfig2, and the extras,
                // including ChildId, go with the Intent.
                AppGlobals.setThemeConfig2((ClassNoteInfo) notes.get(position));
                Intent intent = new Intent(ClassNotesActivity.this, ClassNotesDetailsActivity.class);
                intent.putExtras(extras);
                // Request code 0; onActivityResult checks neither the code nor the result.
                startActivityForResult(intent, 0);
            }
        });
        // The first load happens here; after that, only onActivityResult starts another one.
        loadNotes();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads after every return from the details screen, even one with no changes.
        loadNotes();
    }

    void loadNotes() {
        // Each load opens a new dialog and stores it in progressDialog; loadHandler dismisses it.
        progressDialog = ProgressDialog.show(this, getSharedPreferences("MY_LANGUAGE", MODE_PRIVATE)
                .getString("iOS_LoadingPleaseWait", "Loading... Please Wait"), "", true, false);
        // A missing ChildId reads as 0.
        final int childId = extras.getInt("ChildId");
        final String user = AppGlobals.getSchoolCode();
        final String key = AppGlobals.getStudentGuid();
        new Thread(new Runnable() {
            public void run() {
                // Each load builds its own WsConnection.
                response = new WsConnection(ClassNotesActivity.this).getStudentHwNotes(childId, user, key);
                loadHandler.sendEmptyMessage(0);
            }
        }).start();
    }

    /** One ClassNoteInfo per StudentHWNote element, from its attributes. */
    static List parseNotes(String xml) {
        // The anonymous handler fills this list while XmlParser.parse runs, and it is returned
        // once parsing ends.
        final List result = new ArrayList();
        XmlParser.parse(new DefaultHandler() {
            @Override
            public void startElement(String uri, String localName, String qName, Attributes attributes) {
                // Every element other than StudentHWNote is skipped, including the
                // StudentHWNotesData root.
                if (!localName.equalsIgnoreCase("StudentHWNote")) {
                    return;
                }
                ClassNoteInfo note = new ClassNoteInfo();
                for (int i = 0; i < attributes.getLength(); i++) {
                    String name = attributes.getQName(i);
                    String value = attributes.getValue(i);
                    // Attribute names are matched without regard to case, and unknown attributes
                    // are ignored. A missing attribute leaves that field at its default value.
                    if (name.equalsIgnoreCase("Hwnote")) {
                        note.hwNote = value;
                    } else if (name.equalsIgnoreCase("HwnoteDateTime")) {
                        note.hwNoteDateTime = value;
                    } else if (name.equalsIgnoreCase("HwnoteTitle")) {
                        note.hwNoteTitle = value;
                    } else if (name.equalsIgnoreCase("DueDateTime")) {
                        note.dueDateTime = value;
                    } else if (name.equalsIgnoreCase("SectionGU")) {
                        note.sectionGu = value;
                    } else if (name.equalsIgnoreCase("StudentSchoolYearGU")) {
                        note.studentSchoolYearGu = value;
                    } else if (name.equalsIgnoreCase("StudentSchYrHwnotesGU")) {
                        note.studentSchYrHwnotesGu = value;
                    }
                }
                // Notes keep their order from the document; a StudentHWNote with no known
                // attributes still adds an empty ClassNoteInfo.
                result.add(note);
            }
        }, xml);
        return result;
    }

    class NotesAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return notes.size();
        }

        @Override
        public Object getItem(int position) {
            return notes.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // A recycled row is reused, and all three of its texts are set again below.
                convertView = LayoutInflater.from(ClassNotesActivity.this).inflate(LayoutIds.classNoteRow, parent, false);
            }
            ClassNoteInfo note = (ClassNoteInfo) notes.get(position);
            ((TextView) convertView.findViewById(ResourceIds.title_text)).setText(Html.fromHtml(note.hwNoteTitle));
            ((TextView) convertView.findViewById(ResourceIds.date_text)).setText(note.hwNoteDateTime);
            ((TextView) convertView.findViewById(ResourceIds.description_text)).setText(note.hwNote);
            return convertView;
        }
    }

    @Override
    protected void onDestroy() {
        // The last dialog opened is handed to AppGlobals before super.onDestroy runs.
        AppGlobals.dismissSafely(progressDialog);
        super.onDestroy();
    }
}
