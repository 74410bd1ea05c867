/*
 * Shows the messages of the folder held in AppGlobals, starting from the page already in it, and
 * fetches further pages of pageSize as the list reaches its end. Each fetch runs
 * SynergyMailGetData on a worker thread, stores the raw reply in response and signals handler on
 * the main thread. The handler finds this folder in the parsed reply, updates its counts and
 * appends or replaces messages. The flags loading and allLoaded limit requests to one at a time
 * and stop paging after a short page. A changed child screen triggers a reload from the start.
 */
package com.Fendanix.Modules.SynergyMail;

import java.util.List;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.JallaVex.Ws.WsConnection;

import app.data.AppGlobals;
import app.data.XmlParser;
import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.ResourceIds;
import app.resources.StringKeys;
import mail.DetailItem;
import mail.EmailRecipient;
import mail.FolderInfo;
import mail.FolderListResult;

/**
 * The messages of the current folder (AppGlobals.getMailSettings(), loaded by the folders screen
 * with its first page). Further pages of 20 are loaded when the last row is shown. Tapping a
 * message opens it; when it comes back changed (read, moved, deleted, answered) the folder is
 * loaded again, and the folders screen is told to refresh when this screen closes.
 */
public class SynergyMailSelectedFolderActivity extends Activity {
    /**
     * The Take of every request and the test for the end of the list: a page shorter than this
     * sets allLoaded.
     */
    static final int pageSize = 20;

    WsConnection connection;
    XmlParser parser = new XmlParser();
    Bundle extras;
    FolderInfo folder;
    List<DetailItem> messages;
    MessageListAdapter adapter;
    ListView messageList;
    ProgressDialog progressDialog;
    String loadingMessage;
    String languageCode;
    /**
     * Written by the worker thread just before it signals handler, which reads it.
     */
    String response;
    /**
     * The Skip of the request in flight. A value of 0 makes handler replace the list instead of
     * appending to it.
     */
    int requestedSkip;
    boolean allLoaded;
    /**
     * True while a request is in flight, so getView does not start a second one for the same last
     * row.
     */
    boolean loading;
    /**
     * Set once a child screen reports a change, so onBackPressed returns the refresh result.
     */
    boolean changed;

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The dialog and the loading flag are cleared before the reply is examined, so an
            // error reply does not block a later request.
            AppGlobals.dismissSafely(progressDialog);
            loading = false;
            if (response.contains("<SynergyMailDataXML")) {
                // The reply may describe several folders. The page is taken from the one whose
                // guid and name both match this folder, ignoring case.
                FolderListResult result = parser.parseFolderList(response, folder.guid);
                List<DetailItem> page = null;
                for (FolderInfo item : result.getFolders()) {
                    if (item.guid.equalsIgnoreCase(folder.guid) && item.name.equalsIgnoreCase(folder.name)) {
                        page = item.details;
                        folder.unreadCount = item.unreadCount;
                        folder.totalCount = item.totalCount;
                        break;
                    }
                }
                // If no folder in the reply matches, this is treated as the end of the list, and
                // messages is left as it was.
                if (page == null) {
                    allLoaded = true;
                    return;
                }
                // Skip 0 is a reload, so the old rows go, while later pages are appended. Example:
                // with 20 rows loaded, showing row 19 asks for skip 20. A reply of 7 gives 27 rows
                // and sets allLoaded, since 7 is below 20.
                if (requestedSkip == 0) {
                    messages.clear();
                }
                messages.addAll(page);
                allLoaded = page.size() < pageSize;
                adapter.notifyDataSetChanged();
            } else if (response.contains("<Exception>The operation timed out")) {
                AppGlobals.showMessage("Error", "The Network is unavailable.", SynergyMailSelectedFolderActivity.this);
            } else if (response.contains("<Exception>") && response.contains("position:START_TAG <html>")) {
                AppGlobals.showMessage("Error", "School District Server is not available.", SynergyMailSelectedFolderActivity.this);
            } else if (response.contains("<RT_ERROR")) {
                // The text is cut from one character after ERROR_MESSAGE= up to one character
                // before the first > in the reply, dropping the quotes. Example: <RT_ERROR
                // ERROR_MESSAGE="Bad"> yields Bad. A reply that matches none of these checks is
                // dropped without a message.
                String errorMessage = response.substring(response.indexOf("ERROR_MESSAGE=") + "ERROR_MESSAGE=".length() + 1, response.indexOf(">") - 1);
                AppGlobals.showMessage("Error", errorMessage, SynergyMailSelectedFolderActivity.this);
            }
        }
    };

    /**
     * Asks for the messages of the folder from skip on: by GUID, or by name for the built-in
     * folders, as the folders screen does.
     */
    void loadMessages(int skip) {
        loading = true;
        requestedSkip = skip;
        // LanguageCode is included only when one is stored. When the folder's guid is empty, its
        // name is sent in FolderGU instead.
        final String params = "<Parms><ChildIntID>" + extras.getInt("ChildId") + "</ChildIntID>"
                + (languageCode.length() > 0 ? "<LanguageCode>" + languageCode + "</LanguageCode>" : "")
                + "<GetCountsOnly>false</GetCountsOnly><LoadMessageBody>false</LoadMessageBody><FolderGU>"
                + (folder.guid.length() > 0 ? folder.guid : folder.name) + "</FolderGU><Skip>" + skip
                + "</Skip><Take>" + pageSize + "</Take></Parms>";
        // Captured on the main thread and passed as the two credential arguments of
        // callNamedMethod.
        final String schoolCode = AppGlobals.getSchoolCode();
        final String studentGuid = AppGlobals.getStudentGuid();
        // Not cancelable, so the screen stays blocked until handler dismisses it.
        progressDialog = ProgressDialog.show(this, loadingMessage, "", true, false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                response = connection.callNamedMethod(schoolCode, studentGuid, params, "SynergyMailGetData");
                handler.sendEmptyMessage(0);
            }
        }).start();
    }

    /**
     * Wraps the messages list itself, so the clear and addAll in handler show up after
     * notifyDataSetChanged.
     */
    class MessageListAdapter extends ArrayAdapter<DetailItem> {
        MessageListAdapter(List<DetailItem> items) {
            super(SynergyMailSelectedFolderActivity.this, LayoutIds.messageRow, items);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView;
            if (row == null) {
                row = LayoutInflater.from(getContext()).inflate(LayoutIds.messageRow, parent, false);
            }
            final DetailItem item = getItem(position);
            String from = "";
            // Sent and Draft rows list whom the message went to, and other folders list the
            // senders. The names are joined with ", ", so two recipients A and B show as "A, B".
            List<EmailRecipient> names = folder.name.equalsIgnoreCase("Sent") || folder.name.equalsIgnoreCase("Draft") ? item.toRecipients : item.fromList;
            for (EmailRecipient recipient : names) {
                from = from.length() == 0 ? recipient.displayName : from + ", " + recipient.displayName;
            }
            ((TextView) row.findViewById(ResourceIds.subjectText)).setText(android.text.Html.fromHtml(item.subject));
            ((TextView) row.findViewById(ResourceIds.fromValue)).setText(from);
            ((TextView) row.findViewById(ResourceIds.dateText)).setText(item.sentDate);
            ((ImageView) row.findViewById(ResourceIds.mailIcon)).setImageResource(item.read ? DrawableIds.icon_eventmsg_old : DrawableIds.icon_eventmsg_new);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Drafts reopen in the compose screen through setPendingMail, and other
                    // messages open in the details screen through setDraftMail. Both use request
                    // code 1, which onActivityResult checks.
                    if (folder.name.equalsIgnoreCase("Draft")) {
                        // A draft goes back to the compose screen.
                        AppGlobals.setPendingMail(item);
                        Intent intent = new Intent(SynergyMailSelectedFolderActivity.this, SynergyMailComposeActivity.class);
                        intent.putExtras(extras);
                        startActivityForResult(intent, 1);
                    } else {
                        AppGlobals.setDraftMail(item);
                        Intent intent = new Intent(SynergyMailSelectedFolderActivity.this, SynergyMessageDetailsActivity.class);
                        intent.putExtras(extras);
                        startActivityForResult(intent, 1);
                    }
                }
            });
            // Showing the last row asks for the next page, with skip equal to the rows held.
            // loading prevents a repeat while a page is in flight, and allLoaded stops requests
            // once a short page has come back.
            if (position == getCount() - 1 && !allLoaded && !loading) {
                loadMessages(getCount());
            }
            return row;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(LayoutIds.synergyMailSelectedFolder);
        connection = new WsConnection(this);
        extras = getIntent().getExtras();

        SharedPreferences prefs = getSharedPreferences("MY_LANGUAGE", MODE_PRIVATE);
        loadingMessage = prefs.getString("iOS_LoadingPleaseWait", "Loading... Please Wait");
        languageCode = prefs.getString("SELECTED_LANGUAGE_CODE", "");

        folder = AppGlobals.getMailSettings();
        // messages is the folder's own details list, so each loaded page also grows folder.details
        // in AppGlobals.
        messages = folder.details;
        // The folders screen loaded the first page; a full page means there may be more.
        allLoaded = messages.size() < pageSize;

        ((TextView) findViewById(ResourceIds.titleText)).setText(folder.name);
        Button backButton = (Button) findViewById(ResourceIds.backButton);
        // The back button goes through onBackPressed, so the refresh result is set there as well.
        backButton.setText(prefs.getString(StringKeys.MAILBOX, "MailBox"));
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        messageList = (ListView) findViewById(ResourceIds.messageList);
        adapter = new MessageListAdapter(messages);
        messageList.setAdapter(adapter);
    }

    @Override
    public void onBackPressed() {
        // Only a screen that saw a change returns RESULT_OK with RESULT=refresh. Otherwise no
        // result is set, and the caller gets the default canceled result.
        if (changed) {
            Intent intent = getIntent();
            intent.putExtra("RESULT", "refresh");
            setResult(RESULT_OK, intent);
        }
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A reload happens only for request 1 with RESULT_OK and RESULT equal to refresh, ignoring
        // case. allLoaded is cleared so paging can resume after the new first page.
        if (requestCode == 1 && resultCode == RESULT_OK && data != null && "refresh".equalsIgnoreCase(data.getStringExtra("RESULT"))) {
            changed = true;
            allLoaded = false;
            loadMessages(0);
        }
    }

    @Override
    protected void onDestroy() {
        // Closes a dialog left open by a request still running when the screen goes away.
        AppGlobals.dismissSafely(progressDialog);
        super.onDestroy();
    }
}
